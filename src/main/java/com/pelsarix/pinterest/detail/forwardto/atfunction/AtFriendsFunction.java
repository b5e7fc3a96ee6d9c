/*
 * Shows a full-screen friend picker for choosing users to @-mention, plus a quick dialog of
 * remembered names. show() loads the first page of friends on a worker thread, and UIHandler then
 * builds the popup on the main thread. The footer's more button runs LoadingMoreUsers and
 * pull-to-refresh runs RefreshUsers; each posts its result to its own Handler, which changes the
 * list there. Selection state lives in static fields (users, isChecked, retUserNames, popadapter)
 * that the adapter's checkbox reaches through setClick. The back button passes the picked names to
 * the ListViewClick callback and clears that state. shareDialog links all this to an EditText by
 * inserting "@name " text and saving the last picks in shared preferences.
 */
package com.pelsarix.pinterest.detail.forwardto.atfunction;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsarix.pinterest.R;
import com.pelsarix.pinterest.util.Configure;
import com.pelsarix.pinterest.util.HttpClients;
import com.pelsarix.pinterest.util.MathOperation;
import com.pelsarix.pinterest.widget.MyPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import weibo4android.User;
import weibo4android.UserWapper;
import weibo4android.WeiboException;

public class AtFriendsFunction {
	PopupWindow m_popupWindow;
	ListViewClick mOnclick;
	Context mContext;
	View mView;
	/**
	 * Static so that setClick can reach it. A row position indexes both this list and isChecked.
	 */
	static List<User> users;
	ListView p_listview;
	public static boolean[] isChecked;
	UserWapper userWapper;
	TextView p_mRefreshViewLastUpdated;
	RelativeLayout p_list_footer;
	TextView p_more;
	ProgressDialog progressDialog;
	RelativeLayout p_loading;
	List<User> p_moreUsers = null;
	UserWapper p_moreUserWapper;
	/**
	 * Cursor for the next page, taken from the last response. A value of 0 after a page means no
	 * more pages, and the footer is removed.
	 */
	long next_cursor = 0;
	static AtUserFriendsAdapter popadapter;
	MyPullToRefreshListView p_contain;
	List<User> p_refreshUsers;
	/**
	 * Set before a page fetch and cleared in moreUsersHandler, so repeated taps on the more button
	 * start only one request.
	 */
	boolean isLoadingMore = false;
	/**
	 * Names kept in the order they were picked. Checking a row appends its name, and unchecking
	 * removes the first equal entry.
	 */
	public static ArrayList<String> retUserNames;
	/**
	 * When true, show() still fetches but never posts to UIHandler, so the popup does not open.
	 */
	boolean mIsStop;

	/**
	 * Every new instance replaces the static selection list and flags, which drops any earlier
	 * picker's state. Flags are indexed by list position, and grow with the list past 1000.
	 */
	public AtFriendsFunction(Context context, boolean isStop, View view, ListViewClick onclick) {
		retUserNames = new ArrayList<String>();
		isChecked = new boolean[1000];
		mContext = context;
		mView = view;
		mOnclick = onclick;
		mIsStop = isStop;
	}

	public void show() {
		progressDialog = ProgressDialog.show(mContext, "请稍等片刻...", "小夜正在努力的为您载入内容", true, true);
		new Thread() {
			public void run() {
				users = null;
				// Snapshot of Configure._position taken before the fetch. If it has changed when
				// the request returns, the result is dropped and no popup is built.
				int loadingPosition = Configure._position;
				try {
					// First page: cursor -1, 20 users. On WeiboException userWapper keeps its
					// previous value, which is null for a new instance, and UIHandler treats null
					// as no data.
					userWapper = Configure.getUserWeibo(mContext).getFriendsStatuses(-1, 20);
				} catch (WeiboException e) {
					e.printStackTrace();
				}
				if (loadingPosition == Configure._position && !mIsStop) {
					Message msg = UIHandler.obtainMessage();
					UIHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	public void dismiss() {
		m_popupWindow.dismiss();
	}

	public void RefreshUsers() {
		new Thread() {
			public void run() {
				p_refreshUsers = null;
				try {
					// Fetches only the newest friend; RefreshHandler compares it with the first
					// row shown.
					p_refreshUsers = Configure.getUserWeibo(mContext).getFriendsStatuses("", -1, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = RefreshHandler.obtainMessage();
				// Posted after a one-second delay whether or not the fetch worked; the handler
				// decides by checking for null or empty.
				RefreshHandler.sendMessageDelayed(msg, 1000);
			}
		}.start();
	}

	public void LoadingMoreUsers() {
		isLoadingMore = true;
		// The footer swaps the more text for the loading view until moreUsersHandler swaps them
		// back.
		p_more.setVisibility(View.GONE);
		p_loading.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				p_moreUsers = null;
				try {
					// Requests the next 20 users, starting at the cursor saved from the previous
					// page.
					p_moreUserWapper = Configure.getUserWeibo(mContext).getFriendsStatuses(Integer.parseInt(next_cursor + ""), 20);
					// If the call throws, p_moreUsers stays null from the reset above, and the
					// handler shows the wait toast.
					p_moreUsers = p_moreUserWapper.getUsers();

				} catch (WeiboException e) {
					e.printStackTrace();
				}
				Message msg = moreUsersHandler.obtainMessage();
				moreUsersHandler.sendMessageDelayed(msg, 1000);
			}
		}.start();
	}

	/**
	 * Bound to the looper of the thread that creates this object, so the view work below runs
	 * there and not on the fetch thread.
	 */
	private Handler UIHandler = new Handler() {
		public void handleMessage(Message msg) {
			if ((userWapper != null) && (userWapper.getUsers() != null)) {
				users = userWapper.getUsers();
				next_cursor = userWapper.getNextCursor();
				RelativeLayout v = (RelativeLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.poplist_friends, null);
				p_contain = (MyPullToRefreshListView) v.findViewById(R.id.container);
				p_listview = p_contain.getList();
				p_list_footer = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.listitem_weibolist_footer, null);
				p_more = (TextView) p_list_footer.findViewById(R.id.more);
				p_loading = (RelativeLayout) p_list_footer.findViewById(R.id.loading);
				// The footer is added before setAdapter below, which older Android versions
				// require.
				p_listview.addFooterView(p_list_footer);
				p_mRefreshViewLastUpdated = (TextView) v.findViewById(R.id.pull_to_refresh_time);
				p_mRefreshViewLastUpdated.setText("更新于：12-13 11：00");
				p_listview.setDivider(null);

				// The adapter gets the same array object as the static isChecked, so a toggle
				// through either is seen by both. When the array is replaced, the handlers also
				// reassign popadapter.isCheck.
				popadapter = new AtUserFriendsAdapter(mContext, users, isChecked);
				p_listview.setAdapter(popadapter);

				m_popupWindow = new PopupWindow(v, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
				m_popupWindow.setBackgroundDrawable(new BitmapDrawable());
				m_popupWindow.setAnimationStyle(R.style.mypopwindow_animup_style);
				m_popupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);

				// This empty listener makes the loading view take taps, so they do nothing while a
				// page loads.
				p_loading.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					}
				});
				p_more.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (!isLoadingMore && HttpClients.isConnect(mContext)) {
							LoadingMoreUsers();
						}
					}
				});
				p_contain.setOnChangeStateListener(new MyPullToRefreshListView.OnChangeStateListener() {
					public void onChangeState(MyPullToRefreshListView container, int state) {
						switch (state) {
						case 3:
							RefreshUsers();
							break;
						default:
							break;
						}
					}
				});
				p_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Example: tapping an unchecked row 2 appends its name and sets
						// isChecked[2]; tapping it again removes that name and clears the flag.
						String userName = users.get(position).getName();
						if (isChecked[position]) {
							for (int i = 0; i < retUserNames.size(); i++) {
								if (userName.equals(retUserNames.get(i))) {
									retUserNames.remove(i);
									break;
								}
							}
						} else {
							retUserNames.add(userName);
						}
						isChecked[position] = !isChecked[position];
						popadapter.notifyDataSetChanged();
					}
				});
				ImageButton btn_back = (ImageButton) v.findViewById(R.id.detail_back);
				btn_back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The callback runs before the static fields are nulled, so it gets the
						// live list of names.
						mOnclick.onClick(retUserNames);
						dismiss();
						retUserNames = null;
						isChecked = null;
						popadapter = null;
						users = null;
					}
				});
			} else {
				// If the first page failed, no popup is built, but the progress dialog is still
				// dismissed below.
				Toast.makeText(mContext, "请再等等。", 1000).show();
			}
			progressDialog.dismiss();
		}
	};

	Handler moreUsersHandler = new Handler() {
		public void handleMessage(Message msg) {
			if ((p_moreUsers != null) && (p_moreUsers.size() != 0)) {
				Toast.makeText(mContext, "已经为您载入" + p_moreUsers.size() + "条新数据", 1000).show();
				// New users are appended at the end, so existing positions and their flags stay
				// aligned.
				for (int i = 0; i < p_moreUsers.size(); i++) {
					users.add(p_moreUsers.get(i));
				}
				// The flag array becomes MathOperation.addToArray's result for the new row count,
				// and the adapter gets the same array.
				isChecked = popadapter.isCheck = MathOperation.addToArray(isChecked, p_moreUsers.size());
				popadapter.notifyDataSetChanged();
				next_cursor = p_moreUserWapper.getNextCursor();
				// A cursor of 0 means there is no further page, so the more footer is taken off
				// the list.
				if (next_cursor == 0) {
					p_listview.removeFooterView(p_list_footer);
				}
				p_more.setVisibility(View.VISIBLE);
				p_loading.setVisibility(View.GONE);
			} else {
				Toast.makeText(mContext, "请再等等。", 1000).show();
				p_more.setVisibility(View.VISIBLE);
				p_loading.setVisibility(View.GONE);
			}
			// Cleared in both branches so the more button works again.
			isLoadingMore = false;
		}
	};

	Handler RefreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			p_contain.onRefreshComplete();
			// The newest friend is new only when it is not the first one shown.
			if ((p_refreshUsers == null) || (p_refreshUsers.size() == 0)
					|| (!users.isEmpty() && p_refreshUsers.get(0).getId() == users.get(0).getId())) {
				Toast.makeText(mContext, "请再等等。", 1000).show();
			} else {
				Toast.makeText(mContext, "已经为您载入" + p_refreshUsers.size() + "条新数据", 1000).show();
				// Inserting backwards at index 0 keeps the fetched order at the top: fetched [A,
				// B] over [X] gives [A, B, X].
				for (int i = p_refreshUsers.size() - 1; i >= 0; i--) {
					users.add(0, p_refreshUsers.get(i));
				}
				// The check flags move down with their rows.
				boolean[] moved = new boolean[isChecked.length + p_refreshUsers.size()];
				// Example: old flags [true, false] with one new row become [false, true, false].
				System.arraycopy(isChecked, 0, moved, p_refreshUsers.size(), isChecked.length);
				isChecked = popadapter.isCheck = moved;
				popadapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Same toggle as the row click listener, called by the adapter's checkbox. It is static so the
	 * adapter needs no reference to this instance.
	 */
	public static void setClick(int position) {
		String userName = users.get(position).getName();
		if (isChecked[position]) {
			for (int i = 0; i < retUserNames.size(); i++) {
				if (userName.equals(retUserNames.get(i))) {
					retUserNames.remove(i);
					break;
				}
			}
		} else {
			retUserNames.add(userName);
		}
		isChecked[position] = !isChecked[position];
		popadapter.notifyDataSetChanged();
	}

	/**
	 * List view of the most recently created remembered-names dialog, read by its OK button.
	 */
	static ListView areaCheckListView;

	public static void shareDialog(final Context context, final EditText edit, final boolean isStop, final View share_back) {
		final SharedPreferences atUserName = context.getSharedPreferences("sp_settings", Context.MODE_PRIVATE);
		// Remembered names are stored as "count" plus keys "user0" to "user<count-1>".
		int count = atUserName.getInt("count", 0);
		if (count != 0) {
			final String[] atUserNames = new String[count];
			boolean[] isChecked = new boolean[count];
			for (int i = 0; i < count; i++) {
				atUserNames[i] = atUserName.getString("user" + i, "");
				// Every remembered name starts checked.
				isChecked[i] = true;
			}
			AlertDialog ad = new AlertDialog.Builder(context).setTitle("经常@的用户").setMultiChoiceItems(atUserNames, isChecked, new DialogInterface.OnMultiChoiceClickListener() {
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				}
			}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (areaCheckListView.getCheckedItemPositions().size() > 0) {
						for (int i = 0; i < atUserNames.length; i++) {
							if (areaCheckListView.getCheckedItemPositions().get(i)) {
								// Each checked name is inserted as "@name " at the current cursor
								// position of the edit field.
								int index = edit.getSelectionStart();
								Editable edittext = edit.getEditableText();
								edittext.insert(index, "@" + areaCheckListView.getAdapter().getItem(i) + " ");
							} else {
								areaCheckListView.getCheckedItemPositions().get(i, false);
							}
						}
					}
					dialog.dismiss();
				}
			}).setNegativeButton("去@更多人", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Opens the full friend picker instead of the remembered list.
					new AtFriendsFunction(context, isStop, share_back, new ListViewClick() {
						public void onClick(ArrayList<String> name) {
							int index = edit.getSelectionStart();
							Editable edittext = edit.getEditableText();
							// "count" is overwritten with the new number of picks, so higher
							// "user" keys from earlier saves are no longer read.
							atUserName.edit().putInt("count", name.size()).commit();
							for (int i = 0; i < name.size(); i++) {
								atUserName.edit().putString("user" + i, name.get(i)).commit();
								// index is taken once, so each insert lands before the previous
								// ones: picking A then B gives "@B @A ".
								edittext.insert(index, "@" + name.get(i) + " ");
							}
						}
					}).show();
					dialog.dismiss();
				}
			}).create();
			areaCheckListView = ad.getListView();
			ad.show();
		} else {
			// With no remembered names, the full picker opens straight away.
			new AtFriendsFunction(context, isStop, share_back, new ListViewClick() {
				public void onClick(ArrayList<String> name) {
					int index = edit.getSelectionStart();
					Editable edittext = edit.getEditableText();
					atUserName.edit().putInt("count", name.size()).commit();
					for (int i = 0; i < name.size(); i++) {
						atUserName.edit().putString("user" + i, name.get(i)).commit();
						edittext.insert(index, "@" + name.get(i) + " ");
					}
				}
			}).show();
		}
	}

	/**
	 * 点击事件
	 */
	public static interface ListViewClick {
		/**
		 * Receives the picked names when the picker's back button is pressed.
		 */
		public void onClick(ArrayList<String> name);
	}
}
