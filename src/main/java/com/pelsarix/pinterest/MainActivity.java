/*
 * Shows a vertical feed of timeline statuses for one selected category, indexed by weibo_position,
 * inside a pull-to-refresh scroll view. onCreate fetches the first page on a worker thread, and
 * UIHandler then builds the rows. Pulls call onRefresh or onLoadingMore. Their threads write
 * refreshStatuses or moreStatuses and post to refreshHandler or MoreHandler, which update the
 * shared static statuses map and iviewPositions on the main thread. The category popup, built from
 * More_Adapter, feeds onItemClick, which switches category and either redraws the cached list or
 * refetches; onDestroy saves the category and the first and last ids of its list to preferences.
 */
package com.pelsarix.pinterest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.feedback.NotificationType;
import com.feedback.UMFeedbackService;
import com.pelsarix.pinterest.detail.SinaDetailActivity;
import com.pelsarix.pinterest.detail.forwardto.ImageViewActivity;
import com.pelsarix.pinterest.usercenter.UserCenterActivity;
import com.pelsarix.pinterest.util.Configure;
import com.pelsarix.pinterest.util.Constants;
import com.pelsarix.pinterest.util.FileOpration;
import com.pelsarix.pinterest.util.ImgAsync_Main;
import com.pelsarix.pinterest.util.ImgAsync_Main.ImageCallback_DW;
import com.pelsarix.pinterest.util.MathOperation;
import com.pelsarix.pinterest.util.MyAnimation;
import com.pelsarix.pinterest.widget.MyTextView;
import com.pelsarix.pinterest.widget.PullToRefreshScrollView;
import com.pelsarix.pinterest.widget.PullToRefreshScrollView.OnLoadingMoreListener;
import com.pelsarix.pinterest.widget.PullToRefreshScrollView.OnRefreshListener;
import com.pelsarix.pinterest.widget.PullToRefreshScrollView.OnScrollListener;
import com.mobclick.android.MobclickAgent;
import com.mobclick.android.UmengConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import weibo4android.Paging;
import weibo4android.Status;

public class MainActivity extends Activity implements OnClickListener,
		OnRefreshListener, OnScrollListener, OnLoadingMoreListener,
		OnItemClickListener {
	/**
	 * Index of the current category, used both as the key into statuses and into
	 * Constants.CLASSFICATIONS; 4 applies until InitData reads the saved value.
	 */
	private int weibo_position = 4;
	/**
	 * Set by onItemClick on a category switch. It makes onRefresh show the loading panel and
	 * request a latest page, and makes refreshHandler replace the cached list instead of
	 * prepending to it.
	 */
	private boolean isPositionChanged = false;
	private LinearLayout linear_loading;
	private ImageView iv_more, isTop, iv_relate;
	private TextView tv_title;
	private List<Status> moreStatuses, refreshStatuses;
	/**
	 * Static, so each category's cached list outlives this activity instance and is reused when
	 * switching back.
	 */
	public static HashMap<Integer, ArrayList<Status>> statuses = new HashMap<Integer, ArrayList<Status>>();
	private PullToRefreshScrollView waterfall_scroll;
	private LinearLayout waterfall_items;
	/**
	 * Maps a row's view id, derived from its status id by MathOperation.getIdFromLong, to that
	 * status's index in the current category's list; onClick sends this index to the detail
	 * screen.
	 */
	private HashMap<Integer, Integer> iviewPositions;
	/**
	 * True for two seconds after a first back press; a second press within that window finishes
	 * the activity.
	 */
	private boolean finishCount = false;
	/**
	 * Null when no popup exists. The touch listener and onItemClick both null it after dismissing,
	 * so popwindow builds a fresh popup whose adapter marks the current category.
	 */
	private PopupWindow m_popupWindow;
	Bitmap[] bitmaps = new Bitmap[1000];
	boolean[] isLoading = new boolean[1000];

	private ImgAsync_Main asyncImageLoader_Weibo = new ImgAsync_Main();

	// 初始化
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main);
		// 配置信息
		Configure.init(this);
		// 统计模块
		MobclickAgent.onError(this);
		MobclickAgent.setDebugMode(true);
		MobclickAgent.setSessionContinueMillis(1000);
		MobclickAgent.onError(this);
		MobclickAgent.setAutoLocation(false);
		UmengConstants.enableCacheInUpdate = false;
		UMFeedbackService.enableNewReplyNotification(this,
				NotificationType.AlertDialog);
		MobclickAgent.setUpdateOnlyWifi(false);
		MobclickAgent.update(this);
		// 策略
		MobclickAgent.setDefaultReportPolicy(this, 1);
		MobclickAgent.updateOnlineConfig(this);
		// 数据加载
		InitData();
		// InitData must run first, because InitLayout reads weibo_position for the title and adds
		// waterfall_items, which InitData creates, to the scroll view.
		InitLayout();

		linear_loading.setVisibility(View.VISIBLE);
		waterfall_scroll.setVisibility(View.GONE);

		new Thread() {
			@Override
			public void run() {
				try {
					// On failure the exception is only printed and the map keeps any list it
					// already had. The message is sent either way, so UIHandler always hides the
					// loading panel.
					statuses.put(weibo_position, (ArrayList<Status>) Configure
							.getSysWeibo(weibo_position).getHomeTimeline(0, 2,
									new Paging()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = UIHandler.obtainMessage();
				UIHandler.sendMessage(msg);
			}
		}.start();
	}

	// 初始化一些数据
	private void InitData() {
		// Restores the category saved in onDestroy, defaulting to 4.
		weibo_position = getSharedPreferences("sp_settings",
				Context.MODE_PRIVATE).getInt("weibo_position", 4);

		iviewPositions = new HashMap<Integer, Integer>();
		waterfall_items = new LinearLayout(this);
		waterfall_items.setOrientation(LinearLayout.VERTICAL);
	}

	// 初始化控件、添加监听器
	private void InitLayout() {
		iv_more = (ImageView) findViewById(R.id.main_more);
		iv_more.setOnClickListener(this);

		iv_relate = (ImageView) findViewById(R.id.main_relation);
		iv_relate.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.main_title);
		tv_title.setText(Constants.CLASSFICATIONS[weibo_position]);
		isTop = (ImageView) findViewById(R.id.home_istop);
		isTop.setOnClickListener(this);

		linear_loading = (LinearLayout) findViewById(R.id.linear_main_loading);
		waterfall_scroll = (PullToRefreshScrollView) findViewById(R.id.waterfall_scroll);
		waterfall_scroll.getView();
		waterfall_scroll.setonRefreshListener(this);
		waterfall_scroll.setonLoadingMoreListener(this);
		waterfall_scroll.setOnScrollListener(this);
		// waterfall_items is the single child holding every feed row; refreshes clear and refill
		// it, and loading more appends to it.
		waterfall_scroll.addChild(waterfall_items);
	}

	// 动态加载布局
	private View AddLinearLayout(final Status status) {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.listitem_weibolist, null);
		// The row id comes from the status id, so onClick can find the row's list index in
		// iviewPositions.
		contentView.setId(MathOperation.getIdFromLong(status.getId()));

		String img_url = status.getThumbnail_pic();
		// A retweet without its own thumbnail falls back to the retweeted status's thumbnail,
		// while the text always comes from the retweeted status when there is one.
		if (status.getRetweeted_status() != null
				&& (img_url == null || img_url.equals(""))) {
			img_url = status.getRetweeted_status().getThumbnail_pic();
		}
		String content = null;
		if (status.getRetweeted_status() != null) {
			content = status.getRetweeted_status().getText();
		} else {
			content = status.getText();
		}

		// 图片
		final ImageView img = (ImageView) contentView
				.findViewById(R.id.weibo_img);
		final ProgressBar pb = (ProgressBar) contentView
				.findViewById(R.id.weibo_loading);
		pb.setVisibility(View.VISIBLE);
		LinearLayout linear = (LinearLayout) contentView
				.findViewById(R.id.weibo_linear);

		Date time = status.getCreatedAt();
		if (img_url != null) {
			linear.setBackgroundResource(img_url.endsWith("gif") ? R.drawable.isgif
					: R.drawable.imageviewer_toolbar_background);

			img.setTag(img_url);
			// A non-null return is shown at once and the progress bar is hidden; otherwise the
			// callback later hides the bar and sets any non-null bitmap it receives.
			Bitmap cachedImage = asyncImageLoader_Weibo.loadDrawable(this,
					img_url, new ImageCallback_DW() {
						@Override
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							pb.setVisibility(View.GONE);
							if (imageDrawable != null) {
								img.setImageBitmap(imageDrawable);
							}
						}
					}, pb);

			if (cachedImage != null) {
				img.setImageBitmap(cachedImage);
				pb.setVisibility(View.GONE);
			}
		} else {
			// Without a thumbnail URL the whole image area is hidden.
			linear.setVisibility(View.GONE);
		}

		TextView tv_time = (TextView) contentView.findViewById(R.id.weibo_time);
		TextView tv_from = (TextView) contentView.findViewById(R.id.weibo_from);
		MyTextView tv_content = (MyTextView) contentView
				.findViewById(R.id.weibo_content);

		tv_from.setText(status.getUser().getName());
		tv_content.SetText(content);
		tv_time.setText(MathOperation.getDateDifferFromNow(time));

		// The row goes to onClick, whose default branch opens the detail screen by row id; the
		// image has its own listener that opens the image viewer instead.
		contentView.setOnClickListener(this);
		img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MainActivity.this,
						ImageViewActivity.class);
				// Uses the middle-size picture of the retweeted status when there is one,
				// otherwise the status's own.
				String content_url = status.getRetweeted_status() == null ? status
						.getBmiddle_pic() : status.getRetweeted_status()
						.getBmiddle_pic();
				intent.putExtra("imgUrl", content_url);
				Configure.DetailWeiboImages = null;
				MainActivity.this.startActivity(intent);
				overridePendingTransition(R.anim.default_fromright,
						R.anim.default_toleft);
			}
		});
		return contentView;
	}

	// 监听器
	@Override
	public void onTop() {

	}

	@Override
	public void onBottom() {

	}

	@Override
	public void onAutoScroll() {

	}

	@Override
	public void onScroll() {

	}

	/**
	 * Builds the category popup on first use, then shows it below parent. Touching the popup
	 * content dismisses it and drops the instance.
	 */
	public void popwindow(View parent, final int i) {
		if (m_popupWindow == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			LinearLayout v = (LinearLayout) mLayoutInflater.inflate(
					R.layout.share_popwindow, null);
			ListView share_list = (ListView) v.findViewById(R.id.poplist);
			More_Adapter popadapter = new More_Adapter(this, weibo_position);
			share_list.setAdapter(popadapter);
			share_list.setOnItemClickListener(this);
			m_popupWindow = new PopupWindow(v, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			m_popupWindow.setFocusable(true);
			// With a background set, a focusable PopupWindow closes on an outside touch or the
			// back key.
			m_popupWindow.setBackgroundDrawable(new BitmapDrawable());
			m_popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
			v.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (m_popupWindow != null) {
						m_popupWindow.dismiss();
						m_popupWindow = null;
					}
					return false;
				}
			});
		}
		m_popupWindow.showAsDropDown(parent, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// Rows use status-derived ids, so any id other than the three buttons is treated as a feed
		// row.
		switch (v.getId()) {
		case R.id.main_more:
			popwindow(iv_more, 0);
			break;
		case R.id.main_relation:
			Intent intent1 = new Intent();
			intent1.setClass(this, UserCenterActivity.class);
			startActivity(intent1);
			overridePendingTransition(R.anim.default_fromright,
					R.anim.default_toleft);
			break;
		case R.id.home_istop:
			waterfall_scroll.smoothScrollTo(0, 0);
			break;
		default:
			Intent intent = new Intent();
			intent.setClass(this, SinaDetailActivity.class);
			intent.putExtra("c_position", weibo_position);
			System.out.println("--" + iviewPositions.get(v.getId()));
			// Passes the current category together with the row's index in that category's list.
			intent.putExtra("position", iviewPositions.get(v.getId()));
			startActivity(intent);
			overridePendingTransition(R.anim.default_fromright,
					R.anim.default_toleft);
			break;
		}
	}

	@Override
	public void onLoadingMore() {
		// The category the page is fetched for; MoreHandler drops it if another is shown by then.
		final int position = weibo_position;
		new Thread() {
			@Override
			public void run() {
				// Cleared first, so a failed request reaches MoreHandler as null rather than as
				// the previous page.
				moreStatuses = null;
				try {
					long id_max = getSharedPreferences("sp_settings",
							Context.MODE_PRIVATE).getLong("max_weibo", 0);
					long id_min = getSharedPreferences("sp_settings",
							Context.MODE_PRIVATE).getLong("min_weibo", Long.MAX_VALUE);
					// Pick the max_id for the next page. If the oldest loaded id minus one is
					// above the stored min_weibo, the stored max_weibo is used instead. Example:
					// oldest id 500, min_weibo 300 gives 499 > 300, so max_weibo is sent. With
					// nothing stored yet, the oldest loaded id minus one is sent. A
					// missing or empty list throws here, the catch swallows it, and MoreHandler
					// sees null.
					long id = statuses.get(weibo_position)
							.get(statuses.get(weibo_position).size() - 1)
							.getId() - 1 > id_min ? id_max : statuses
							.get(weibo_position).get(
									statuses.get(weibo_position).size() - 1)
							.getId() - 1;
					// Requests page 1 with a count of 20 and the chosen id as the last Paging
					// argument.
					moreStatuses = Configure.getSysWeibo(weibo_position)
							.getHomeTimeline(
									0,
									2,
									new Paging(1, 20, 1, id));
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = MoreHandler.obtainMessage(position);
				MoreHandler.sendMessage(msg);
			};
		}.start();
	}

	@Override
	public void onRefresh() {
		// Only a category switch hides the list behind the loading panel; an ordinary pull keeps
		// the list visible with its pull indicator.
		if (isPositionChanged) {
			linear_loading.setVisibility(View.VISIBLE);
			waterfall_scroll.setVisibility(View.GONE);
		}
		final int position = weibo_position;
		new Thread() {
			@Override
			public void run() {
				// Cleared first, so a failed fetch reaches refreshHandler as null and the current
				// list is kept.
				refreshStatuses = null;
				try {
					// After a switch, or with no cached list, a default Paging fetches the latest
					// page. Otherwise the first, newest cached id is passed to Paging, and
					// refreshHandler places the result in front of the cache.
					refreshStatuses = Configure.getSysWeibo(weibo_position)
							.getHomeTimeline(
									0,
									2,
									isPositionChanged
											|| statuses.get(weibo_position) == null
											|| statuses.get(weibo_position)
													.size() == 0 ? new Paging()
											: new Paging(statuses.get(
													weibo_position).get(0)
													.getId()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// -1 marks a finished network refresh, arg1 its category. 0, sent from onItemClick,
				// only redraws the cached list.
				refreshHandler.obtainMessage(-1, position, 0).sendToTarget();
			}
		}.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Choosing the category already shown only closes the popup.
		if (position != weibo_position) {
			isPositionChanged = true;
			weibo_position = position;
			tv_title.setText(Constants.CLASSFICATIONS[position]);
			// A cached list is redrawn at once with message 0 and no fetch. Otherwise onRefresh
			// fetches with isPositionChanged set, so the fetched page replaces the list.
			if (statuses.get(position) != null
					&& statuses.get(position).size() != 0) {
				refreshHandler.sendEmptyMessage(0);
			} else {
				onRefresh();
			}
		}
		// Dropping the popup makes the next open build an adapter that marks the new category.
		m_popupWindow.dismiss();
		m_popupWindow = null;
	}

	Handler UIHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs on the main thread once the first fetch ends, whether it succeeded or not; the
			// loading panel is hidden either way.
			linear_loading.setVisibility(View.GONE);
			waterfall_scroll.setVisibility(View.VISIBLE);
			if (statuses.get(weibo_position) == null
					|| statuses.get(weibo_position).size() <= 0) {
				return;

			}
			Toast.makeText(
					MainActivity.this,
					"加载完毕，" + statuses.get(weibo_position).size() + "朵新花瓣已经入库",
					1000).show();
			// Rows are appended in list order, and each status id is mapped to its index for
			// onClick.
			for (int i = 0; i < statuses.get(weibo_position).size(); i++) {
				iviewPositions.put(MathOperation.getIdFromLong(statuses
						.get(weibo_position).get(i).getId()), i);
				waterfall_items.addView(AddLinearLayout(statuses.get(
						weibo_position).get(i)));
			}
		}
	};

	Handler MoreHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The loading-more indicator ends even when the result is discarded.
			waterfall_scroll.onLoadingMoreComplete();
			if (msg.what != weibo_position) {
				return;
			}
			if (moreStatuses == null || moreStatuses.size() == 0) {
				Toast.makeText(MainActivity.this, "没有咯", 1000)
						.show();
			} else {
				Toast.makeText(
						MainActivity.this,
						"加载完毕，" + moreStatuses.size() + "朵新花瓣已经入库",
						1000).show();

				// New rows continue numbering after the existing list. With 20 cached statuses,
				// the first new one maps to index 20. Each status is added to both the view and
				// the cached list, so indexes stay in step.
				int count = statuses.get(weibo_position).size();
				for (int i = 0; i < moreStatuses.size(); i++) {
					iviewPositions.put(
							MathOperation.getIdFromLong(moreStatuses.get(i)
									.getId()), i + count);
					waterfall_items.addView(AddLinearLayout(moreStatuses.get(i)));
					statuses.get(weibo_position).add(moreStatuses.get(i));
				}
			}
		}
	};

	final Handler refreshHandler = new Handler() {
		public void handleMessage(Message message) {
			// A refresh of a category that is no longer shown only ends the pull.
			if (message.what == -1 && message.arg1 != weibo_position) {
				waterfall_scroll.onRefreshComplete();
				return;
			}
			// A failed or empty fetch keeps the current list and rows. Any other case rebuilds
			// every row from the list, where statuses newer than the cached first go in front.
			if (message.what == -1
					&& (refreshStatuses == null || refreshStatuses.size() == 0)) {
				Toast.makeText(MainActivity.this, "请再等等。", 1000)
						.show();
			} else {
				if (message.what == -1) {
					Toast.makeText(
							MainActivity.this,
							"已经为您采集了" + refreshStatuses.size() + "新的花瓣",
							1000).show();
					// After a switch the fetched page replaces the cache. Otherwise the cached
					// list is appended after the newer statuses, so with 20 cached and 3 new the
					// list becomes 23 items with the 3 new first.
					if (!isPositionChanged && statuses.get(weibo_position) != null) {
						refreshStatuses.addAll(statuses.get(weibo_position));
					}
					statuses.put(weibo_position, (ArrayList<Status>) refreshStatuses);
				}
				// Every row is rebuilt, because prepending shifts each index; iviewPositions is
				// rewritten with the new positions.
				waterfall_items.removeAllViews();
				for (int i = 0; i < statuses.get(weibo_position).size(); i++) {
					iviewPositions.put(MathOperation.getIdFromLong(statuses.get(
							weibo_position).get(i).getId()), i);
					waterfall_items.addView(AddLinearLayout(statuses.get(
							weibo_position).get(i)));
				}
				waterfall_scroll.smoothScrollTo(0, 0);
			}
			// A switch ends by hiding the loading panel and fading the list in; a pull ends the
			// refresh indicator instead.
			if (isPositionChanged) {
				linear_loading.setVisibility(View.GONE);
				waterfall_scroll.setVisibility(View.VISIBLE);
				waterfall_scroll.startAnimation(MyAnimation
						.getAlp21Animation(1000));
			} else {
				waterfall_scroll.onRefreshComplete();
			}
			isPositionChanged = false;
		}

	};

	/**
	 * A first back press sets finishCount and shows a toast, and a posted Runnable clears it after
	 * 2000 ms; only a second press in that time finishes. Back key-up and repeat events, like all
	 * other keys, go to the superclass.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isDispatch = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			if (finishCount) {
				finish();
				overridePendingTransition(R.anim.default_hold,
						R.anim.default_down);
			} else {
				finishCount = true;
				Toast.makeText(this, "再按一次返回键退出", 2000).show();
				new Handler().postDelayed(new Runnable() {
					public void run() {
						finishCount = false;
					}
				}, 2000);
			}
		} else {
			isDispatch = super.dispatchKeyEvent(event);
		}
		return isDispatch;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics agent's pause and resume calls are paired with the activity lifecycle.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saves the category for InitData. Then, if its list is not empty, it saves the list's
		// first id as min_weibo and its last id as max_weibo, which onLoadingMore reads.
		getSharedPreferences("sp_settings", Context.MODE_PRIVATE).edit()
				.putInt("weibo_position", weibo_position).commit();
		if (statuses.get(weibo_position) != null
				&& statuses.get(weibo_position).size() > 0) {
			getSharedPreferences("sp_settings", Context.MODE_PRIVATE).edit()
					.putLong("min_weibo",
							statuses.get(weibo_position).get(0).getId())
					.commit();
			getSharedPreferences("sp_settings", Context.MODE_PRIVATE)
					.edit()
					.putLong(
							"max_weibo",
							statuses.get(weibo_position)
									.get(statuses.get(weibo_position).size() - 1)
									.getId()).commit();
		}
		// On a background thread, empties the directory at the relative path sdcard/a_candelete
		// through FileOpration.deleteFile and then deletes the directory itself.
		new Thread() {
			public void run() {
				if (new File("sdcard/a_candelete").isDirectory()) {
					File f = new File("sdcard/a_candelete");
					FileOpration.deleteFile(f);
					f.delete();
					System.out.println("删除文件夹");
				}
			}
		}.start();
	}
}
