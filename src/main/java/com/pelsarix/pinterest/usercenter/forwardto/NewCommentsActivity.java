/*
 * Lists comments addressed to the signed-in user in a pull-to-refresh list that has a tap-to-load
 * footer. onCreate shows a progress dialog and fetches the comments on a worker thread; UIHandler
 * builds NewCommentsAdapter and records the IDs of the first and last rows. Tapping the footer
 * runs LoadingMoreComments, which asks for older comments below the last row and hands them to
 * moreCommentsHandler to append. A pull-to-refresh in state 3 runs RefreshComments, which checks
 * for newer comments and only shows a toast. Each comment ID shown gets a false entry in the
 * adapter's static isShowingHideView map before its row is added.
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
import com.pelsarix.pinterest.util.ToastAndDialog;
import com.pelsarix.pinterest.widget.MyPullToRefreshListView;
import com.mobclick.android.MobclickAgent;

import java.util.List;

import weibo4android.Comment;
import weibo4android.Paging;
import weibo4android.WeiboException;

public class NewCommentsActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,MyPullToRefreshListView.OnChangeStateListener{
	ImageButton btn_back;
	ImageButton btn_close;
	private List<Comment> comments;
	private List<Comment> p_moreComments = null;
	/**
	 * ID of the last row; older pages ask for IDs up to maxId-1, so a last ID of 5000 requests
	 * 4999 and below and that row is not fetched twice.
	 */
	long maxId;
	/**
	 * ID of the first row, used as the lower bound of the refresh query; it stays 0 if the first
	 * load failed.
	 */
	long sinceId;
	ProgressDialog progressDialog;
	NewCommentsAdapter popadapter;
	private MyPullToRefreshListView p_contain;
	private ListView p_listview;
	private RelativeLayout p_list_footer;
	private TextView p_more;
	private RelativeLayout p_loading;
	private TextView p_mRefreshViewLastUpdated;
	boolean isLoadingMore = false;
	private List<Comment> p_refreshComments;

	
	private Handler UIHandler = new Handler(){
		public void handleMessage(Message msg){
			progressDialog.dismiss();
			// A failed (null) or empty load sets no adapter and leaves the footer in place.
			if(comments != null && comments.size() != 0){
				for (int i = 0; i < comments.size(); i++) {
					NewCommentsAdapter.isShowingHideView.put(comments.get(i).getId(), false);
				}
				popadapter = new NewCommentsAdapter(NewCommentsActivity.this, comments);
				sinceId = comments.get(0).getId();
				maxId = comments.get(comments.size()-1).getId();
				p_listview.setAdapter(popadapter);
				// A first load of 9 or fewer comments removes the footer; 10 or more keeps it.
				if(comments.size() < 10){
					p_listview.removeFooterView(p_list_footer);
				}
			}
		}
	};
	
	Handler moreCommentsHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 更新结束
			if (p_moreComments == null || p_moreComments.size() == 0) {
				ToastAndDialog.Toast(NewCommentsActivity.this, "请再等等。", 1000);
				p_more.setVisibility(View.VISIBLE);
				p_loading.setVisibility(View.GONE);
			} else {
				ToastAndDialog.Toast(NewCommentsActivity.this, "已经为您载入"+p_moreComments.size()+"条新评论",1000);
				for (int i = 0; i < p_moreComments.size(); i++) {
					NewCommentsAdapter.isShowingHideView.put(p_moreComments.get(i).getId(), false);
					// The map entry is written before the comment joins the list, so every row has
					// an entry.
					comments.add(p_moreComments.get(i));
				}
				popadapter.notifyDataSetChanged();
				// Appended rows go at the end, so sinceId keeps its value and only maxId moves to
				// the new last ID.
				sinceId = comments.get(0).getId();
				maxId = comments.get(comments.size()-1).getId();
				// A short page of under 10 comments removes the footer; a full page of 20 keeps
				// it.
				if(p_moreComments.size() < 10)
					p_listview.removeFooterView(p_list_footer);
				p_more.setVisibility(View.VISIBLE);
				p_loading.setVisibility(View.GONE);
			}
			isLoadingMore = false;
		}

	};

	
	/**
	 * Ends the refresh animation and never changes the list; only the message differs.
	 */
	Handler RefreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			p_contain.onRefreshComplete();
			if (p_refreshComments == null || p_refreshComments.size() == 0) {
				ToastAndDialog.Toast(NewCommentsActivity.this, "没有新评论，再努力点哦", 3000);
			}
			else if (comments != null && !comments.isEmpty() && p_refreshComments.get(0).getId() == comments.get(0).getId()){
				ToastAndDialog.Toast(NewCommentsActivity.this, "没有新评论，再努力点哦", 3000);
			} else {
				ToastAndDialog.Toast(NewCommentsActivity.this, "有新评论咯，退出重新进入", 3000);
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
		
		((TextView)findViewById(R.id.today_title)).setText("我的评论");
		
		p_contain = (MyPullToRefreshListView) findViewById(R.id.container);
		p_listview = p_contain.getList();
		p_list_footer = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.listitem_weibolist_footer, null);
		p_more = (TextView) p_list_footer.findViewById(R.id.more);
		p_loading = (RelativeLayout) p_list_footer.findViewById(R.id.loading);
		p_listview.addFooterView(p_list_footer);
		p_mRefreshViewLastUpdated = (TextView) findViewById(R.id.pull_to_refresh_time);
		p_mRefreshViewLastUpdated.setText("更新于：12-13 11：00");
		p_listview.setDivider(null);
		p_listview.setOnItemClickListener(this);
		p_loading.setOnClickListener(this);
		p_more.setOnClickListener(this);
		p_contain.setOnChangeStateListener(this);
		p_listview.setDivider(null);
		
		progressDialog = ProgressDialog.show(this, "请稍等片刻...", "小夜正在努力的为您与服务端通信", true, true);
		new Thread() {
			public void run() {
				try {
					// Done inside the same try as the fetch, so if it throws, comments stays null
					// and no list is shown.
					Configure.getUserWeibo(NewCommentsActivity.this).resetCount(1);
					comments = Configure.getUserWeibo(NewCommentsActivity.this).getCommentsToMe();
				} catch (WeiboException e) {
					e.printStackTrace();
				}
				// Sent whether or not the fetch succeeded, so the dialog always closes.
				Message msg = UIHandler.obtainMessage();
				UIHandler.sendMessage(msg);
			}
		}.start();
	};
	
	public void RefreshComments() {
		new Thread() {
			public void run() {
				// Cleared so that a failed call reaches RefreshHandler as an empty result.
				p_refreshComments = null;
				try {
					// Paging with only sinceId asks for comments newer than the first row.
					p_refreshComments = Configure.getUserWeibo(NewCommentsActivity.this).getCommentsToMe(new Paging(sinceId));
				} catch (Exception e) {
					e.printStackTrace();
				}
					Message msg = RefreshHandler.obtainMessage();
					RefreshHandler.sendMessageDelayed(msg, 1000);
			}
		}.start();
	}
	
	public void LoadingMoreComments(){
		// Set before the worker starts, so onClick ignores taps until moreCommentsHandler clears it.
		isLoadingMore = true;
		p_more.setVisibility(View.GONE);
		p_loading.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				p_moreComments = null;
				try {
					// Page 1, 20 per page, a since ID of 1, and a max ID one below the last row,
					// so each tap walks further back.
					p_moreComments = Configure.getUserWeibo(NewCommentsActivity.this).getCommentsToMe(new Paging(1, 20, 1L, maxId-1));
				} catch (WeiboException e) {
					e.printStackTrace();
				}
				Message msg = moreCommentsHandler.obtainMessage();
				// The one-second delay keeps the loading view showing briefly before the rows
				// appear.
				moreCommentsHandler.sendMessageDelayed(msg, 1000);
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
					LoadingMoreComments();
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
			RefreshComments();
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
