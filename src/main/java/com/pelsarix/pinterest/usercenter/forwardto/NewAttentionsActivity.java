/*
 * Lists the accounts the signed-in user follows in a pull-to-refresh list that has a tap-to-load
 * footer. onCreate shows a progress dialog and starts a worker thread that fetches the first page
 * of 20 users and the followed IDs, then messages UIHandler, which builds NewFollowersAdapter.
 * Tapping the footer runs LoadingMoreUsers, which fetches the page at next_cursor and hands it to
 * moreUsersHandler to append. A pull-to-refresh in state 3 runs RefreshUsers, which only compares
 * one fetched user with the first row and shows a toast. Worker threads hand results over through
 * fields that the handlers then read on the main thread.
 */
package com.pelsarix.pinterest.usercenter.forwardto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsarix.pinterest.R;
import com.pelsarix.pinterest.util.Configure;
import com.pelsarix.pinterest.util.HttpClients;
import com.pelsarix.pinterest.util.MathOperation;
import com.pelsarix.pinterest.util.ToastAndDialog;
import com.pelsarix.pinterest.widget.MyPullToRefreshListView;
import com.mobclick.android.MobclickAgent;

import java.util.List;

import weibo4android.IDs;
import weibo4android.User;
import weibo4android.UserWapper;
import weibo4android.WeiboException;

public class NewAttentionsActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,MyPullToRefreshListView.OnChangeStateListener{
	private ImageButton btn_back;
	private ImageButton btn_close;
	private UserWapper userWapper;
	private List<User> p_moreUsers = null;
	private UserWapper p_moreUserWapper;
	/**
	 * Page cursor read by LoadingMoreUsers and set from the wrapper after each successful page; a
	 * value of 0 makes the handlers remove the footer.
	 */
	private long next_cursor = 0;
	/**
	 * Filled only by the first fetch and passed with users to the adapter.
	 */
	long[] friendsIds;
	ProgressDialog progressDialog;
	NewFollowersAdapter popadapter;
	private MyPullToRefreshListView p_contain;
	private ListView p_listview;
	private RelativeLayout p_list_footer;
	private TextView p_more;
	private RelativeLayout p_loading;
	private TextView p_mRefreshViewLastUpdated;
	/**
	 * Set by LoadingMoreUsers and cleared at the end of moreUsersHandler on success and on
	 * failure, so onClick starts at most one page fetch at a time.
	 */
	boolean isLoadingMore = false;
	private List<User> p_refreshUsers;
	/**
	 * Rows of the list; moreUsersHandler adds new users to it and then calls notifyDataSetChanged.
	 */
	private List<User> users;
	
	/**
	 * Runs on the main thread after the first fetch. The dialog is dismissed even if the fetch
	 * threw; in that case userWapper or friendsIds is null and no adapter is set.
	 */
	private Handler UIHandler = new Handler(){
		public void handleMessage(Message msg){
			progressDialog.dismiss();
			if(userWapper != null && friendsIds != null){
				users = userWapper.getUsers();
				next_cursor = userWapper.getNextCursor();
				popadapter = new NewFollowersAdapter(NewAttentionsActivity.this, users,friendsIds);
				p_listview.setAdapter(popadapter);
				// A cursor of 0 after the first page means nothing more can be loaded, so the more
				// button goes away with its footer.
				if(next_cursor == 0){
					p_listview.removeFooterView(p_list_footer);
				}
			}
		}
	};
	
	/**
	 * Runs one second after the worker posts; an empty or failed page only restores the more text
	 * and leaves the list unchanged.
	 */
	Handler moreUsersHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 更新结束
			if (p_moreUsers == null || p_moreUsers.size() == 0) {
				ToastAndDialog.Toast(NewAttentionsActivity.this, "请再等等。", 1000);
				p_more.setVisibility(View.VISIBLE);
				p_loading.setVisibility(View.GONE);
			} else {
				ToastAndDialog.Toast(NewAttentionsActivity.this, "已经为您载入"+p_moreUsers.size()+"个新粉",1000);
				for (int i = 0; i < p_moreUsers.size(); i++) {
					users.add(p_moreUsers.get(i));
				}
				popadapter.notifyDataSetChanged();
				// The cursor moves only when a page arrived; after a failure the next tap asks for
				// the same page again.
				next_cursor = p_moreUserWapper.getNextCursor();
				// Called with the number of users just appended, so a second page of 20 passes 20
				// for each static array.
				NewFollowersAdapter.isFriends = MathOperation.addToArray(NewFollowersAdapter.isFriends, p_moreUsers.size());
				NewFollowersAdapter.isCheck = MathOperation.addToArray(NewFollowersAdapter.isCheck, p_moreUsers.size());
				if(next_cursor == 0)
					p_listview.removeFooterView(p_list_footer);
				p_more.setVisibility(View.VISIBLE);
				p_loading.setVisibility(View.GONE);
			}
			isLoadingMore = false;
		}

	};

	
	/**
	 * Ends the refresh animation first; it never changes the list, and only the message differs.
	 */
	Handler RefreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			p_contain.onRefreshComplete();
			if (p_refreshUsers == null || p_refreshUsers.size() == 0) {
				ToastAndDialog.Toast(NewAttentionsActivity.this, "去关注更多的人吧。", 3000);
			}
			else if (users != null && !users.isEmpty() && p_refreshUsers.get(0).getId() == users.get(0).getId()){
				ToastAndDialog.Toast(NewAttentionsActivity.this, "去关注更多的人吧。", 3000);
			} else {
				ToastAndDialog.Toast(NewAttentionsActivity.this, "有新粉丝咯，退出重新进入", 3000);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_friends);
		MobclickAgent.onError(this);
		
		btn_back = (ImageButton) this.findViewById(R.id.detail_back);
		btn_back.setOnClickListener(this);
		btn_close = (ImageButton) this.findViewById(R.id.detail_close);
		btn_close.setOnClickListener(this);
		((TextView)findViewById(R.id.today_title)).setText("我关注的人");
		
		p_contain = (MyPullToRefreshListView) findViewById(R.id.container);
		p_listview = p_contain.getList();
		p_list_footer = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.listitem_weibolist_footer, null);
		p_more = (TextView) p_list_footer.findViewById(R.id.more);
		p_loading = (RelativeLayout) p_list_footer.findViewById(R.id.loading);
		// The footer is added here, before UIHandler calls setAdapter, which older Android list
		// views require.
		p_listview.addFooterView(p_list_footer);
		p_mRefreshViewLastUpdated = (TextView) findViewById(R.id.pull_to_refresh_time);
		// Fixed text that no refresh in this class updates.
		p_mRefreshViewLastUpdated.setText("更新于：12-12 12：12");
		p_listview.setDivider(null);
		p_listview.setOnItemClickListener(this);
		p_loading.setOnClickListener(this);
		p_more.setOnClickListener(this);
		p_contain.setOnChangeStateListener(this);

		// The dialog is cancelable, and UIHandler still calls dismiss when the fetch ends.
		progressDialog = ProgressDialog.show(this, "请稍等片刻...", "小夜正在努力的为您与服务端通信", true, true);
		new Thread() {
			public void run() {
				try {
					// The cursor here is -1, whereas later pages pass next_cursor; 20 is the page
					// size that LoadingMoreUsers also uses.
					userWapper = Configure.getUserWeibo(NewAttentionsActivity.this).getFriendsStatuses(-1, 20);
					
					// Skipped if the call above throws, leaving friendsIds null so UIHandler sets
					// no adapter.
					IDs ids = Configure.getUserWeibo(NewAttentionsActivity.this).getFriendsIDSByScreenName(Configure.N_USER_NAME, -1, 5000);
					friendsIds = ids.getIDs();
				} catch (WeiboException e) {
					e.printStackTrace();
				}
				// Sent whether or not the fetch succeeded, so the dialog always closes.
				Message msg = UIHandler.obtainMessage();
				UIHandler.sendMessage(msg);
			}
		}.start();
	};
	
	public void RefreshUsers() {
		new Thread() {
			public void run() {
				// Cleared so that a failed call reaches RefreshHandler as an empty result.
				p_refreshUsers = null;
				try {
					// Asks for only one entry, because RefreshHandler looks at nothing but the
					// first ID.
					p_refreshUsers = Configure.getUserWeibo(NewAttentionsActivity.this).getFriendsStatuses("", -1, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
					Message msg = RefreshHandler.obtainMessage();
					// The one-second delay keeps the refresh indicator showing before
					// onRefreshComplete.
					RefreshHandler.sendMessageDelayed(msg, 1000);
			}
		}.start();
	}
	
	public void LoadingMoreUsers(){
		isLoadingMore = true;
		p_more.setVisibility(View.GONE);
		p_loading.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				// Cleared first, so a failed page shows as empty and the more text comes back.
				p_moreUsers = null;
				try {
					// The long cursor is turned into an int through its decimal string to fit this
					// overload.
					p_moreUserWapper = Configure.getUserWeibo(NewAttentionsActivity.this).getFriendsStatuses(Integer.parseInt(next_cursor + ""), 20);
					p_moreUsers = p_moreUserWapper.getUsers();
				} catch (WeiboException e) {
					e.printStackTrace();
				}
				Message msg = moreUsersHandler.obtainMessage();
				moreUsersHandler.sendMessageDelayed(msg, 1000);
			}
		}.start();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_back:
			finish();
			overridePendingTransition(R.anim.default_fromleft, R.anim.default_toright);
			break;
		case R.id.detail_close:
			finish();
			overridePendingTransition(R.anim.default_hold, R.anim.default_down);
			break;
		case R.id.more:
			// Ignored while a page is loading or when HttpClients reports no connection.
			if (!isLoadingMore)
				if(HttpClients.isConnect(this)){
					LoadingMoreUsers();
				}
			break;
		default:
			break;
		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes with the same slide animation as the back button; false is returned for
		// every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.default_fromleft, R.anim.default_toright);
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onChangeState(MyPullToRefreshListView container, int state) {
		switch (state) {
		// Only state 3 starts a refresh; all other states are ignored.
		case 3:
			RefreshUsers();
			break;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Configure.init(this);
	}
}
