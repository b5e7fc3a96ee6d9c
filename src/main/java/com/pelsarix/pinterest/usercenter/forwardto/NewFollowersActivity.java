/*
 * Lists the signed-in user's followers in a pull-to-refresh list. onCreate shows a progress dialog
 * and starts a thread that fetches the first 20 followers and up to 5000 ids of accounts the user
 * follows. UIHandler then builds a NewFollowersAdapter from them on the main thread. Tapping the
 * footer's "more" text runs LoadingMoreUsers, which fetches the page at next_cursor.
 * moreUsersHandler appends that page and grows the adapter's static isFriends and isCheck arrays.
 * Pull-to-refresh fetches only the newest follower and compares it with the first loaded one; it
 * reports the result in a toast and never changes the list. Worker threads write the result fields
 * before posting, and the handlers read them on the main thread.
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

public class NewFollowersActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,MyPullToRefreshListView.OnChangeStateListener{

	private MyPullToRefreshListView p_contain;
	private List<User> p_refreshUsers;
	private RelativeLayout p_list_footer;
	private TextView p_mRefreshViewLastUpdated;
	private TextView p_more;
	private RelativeLayout p_loading;
	private ListView p_listview;
	
	private ImageButton btn_back;
	private ImageButton btn_close;
	private List<User> users;
	private List<User> p_moreUsers = null;
	/**
	 * This is the paging cursor returned by the service, and 0 means no further page. Both
	 * UIHandler and moreUsersHandler remove the footer when they see 0.
	 */
	private long next_cursor = 0;
	private UserWapper userWapper;
	private UserWapper p_moreUserWapper;
	
	NewFollowersAdapter popadapter;
	/**
	 * These are the ids of accounts the signed-in user follows. The adapter matches them against
	 * each follower to show the follow or unfollow button.
	 */
	long [] friendsIds;
	ProgressDialog progressDialog;
	/**
	 * Set by LoadingMoreUsers and cleared by moreUsersHandler. onClick checks it so a second tap
	 * on "more" cannot start a parallel fetch.
	 */
	boolean isLoadingMore = false;
	
	/**
	 * Runs on the main thread after the first load finishes. It dismisses the dialog even when the
	 * load failed. If userWapper or friendsIds is null, no adapter is set.
	 */
	private Handler UIHandler = new Handler(){
		public void handleMessage(Message msg){
			progressDialog.dismiss();
			if(userWapper!= null && friendsIds != null){
				users = userWapper.getUsers();
				next_cursor = userWapper.getNextCursor();
				popadapter = new NewFollowersAdapter(NewFollowersActivity.this, users,friendsIds);
				p_listview.setAdapter(popadapter);
				if(next_cursor == 0) p_listview.removeFooterView(p_list_footer);
			}
		}
	};

	Handler moreUsersHandler = new Handler(){
		public void handleMessage(Message msg) {
			// On an empty or failed page, the spinner gives way to the more text again.
			if(p_moreUsers == null || p_moreUsers.size()==0){
				ToastAndDialog.Toast(NewFollowersActivity.this, "请再等等。", 1000);
				p_more.setVisibility(View.VISIBLE);
				p_loading.setVisibility(View.GONE);
			}else{
				ToastAndDialog.Toast(NewFollowersActivity.this, "已经为您载入"+p_moreUsers.size()+"个新粉", 1000);
				// The page is appended to the same list the adapter holds, so notifyDataSetChanged
				// is enough to show the new rows.
				for(int i=0;i<p_moreUsers.size();i++){
					users.add(p_moreUsers.get(i));
				}
				popadapter.notifyDataSetChanged();
				next_cursor = p_moreUserWapper.getNextCursor();
				//数组扩容
				NewFollowersAdapter.isFriends = MathOperation.addToArray(NewFollowersAdapter.isFriends, p_moreUsers.size());
				NewFollowersAdapter.isCheck = MathOperation.addToArray(NewFollowersAdapter.isCheck, p_moreUsers.size());
				if(next_cursor == 0) p_listview.removeFooterView(p_list_footer);
				p_more.setVisibility(View.VISIBLE);
				p_loading.setVisibility(View.GONE);
			}
			isLoadingMore = false;
		}
	};
	
	Handler RefreshHandler = new Handler(){
		public void handleMessage(Message msg) {
			p_contain.onRefreshComplete();
			if(p_refreshUsers == null || p_refreshUsers.size() == 0){
				ToastAndDialog.Toast(NewFollowersActivity.this, "没有新粉丝，再努力点哦", 3000);
			}else{
				// If the newest follower's id matches the current top row, nobody new has arrived.
				// A different id means new followers, which are not merged here; the toast asks
				// the user to re-enter instead.
				if(users != null && !users.isEmpty() && p_refreshUsers.get(0).getId() == users.get(0).getId()){
					ToastAndDialog.Toast(NewFollowersActivity.this, "没有新粉丝，再努力点哦", 3000);
				}else{
					ToastAndDialog.Toast(NewFollowersActivity.this, "有新粉丝咯，退出重新进入", 3000);
				}
			}
		}
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_user_friends);
		
		MobclickAgent.onError(this);
		
		btn_back = (ImageButton) findViewById(R.id.detail_back);
		btn_back.setOnClickListener(this);
		btn_close = (ImageButton) findViewById(R.id.detail_close);
		btn_close.setOnClickListener(this);
		((TextView) findViewById(R.id.today_title)).setText("粉丝团");
		p_contain = (MyPullToRefreshListView)findViewById(R.id.container);
		p_listview = p_contain.getList();
		p_list_footer = (RelativeLayout) LayoutInflater.from(NewFollowersActivity.this).inflate(R.layout.listitem_weibolist_footer, null);
		p_more = (TextView) p_list_footer.findViewById(R.id.more);
		p_loading = (RelativeLayout) p_list_footer.findViewById(R.id.loading);
		p_listview.addFooterView(p_list_footer);
		p_mRefreshViewLastUpdated = (TextView)findViewById(R.id.pull_to_refresh_time);
		p_mRefreshViewLastUpdated.setText("更新于："+"12-12 12：12");
		p_listview.setDivider(null);
		
		p_listview.setOnItemClickListener(this);
		p_loading.setOnClickListener(this);
		p_more.setOnClickListener(this);
		p_contain.setOnChangeStateListener(this);
		
		 progressDialog = ProgressDialog.show(NewFollowersActivity.this, "请稍等片刻...", "小夜正在努力的为您与服务端通信", true, true);
		 new Thread(){
			 public void run(){
				 try {
					 Configure.getUserWeibo(NewFollowersActivity.this).resetCount(4);
					// Cursor -1 and count 20 request the first page of followers.
					userWapper = Configure.getUserWeibo(NewFollowersActivity.this).getFollowersStatuses(-1,20);
					// This fetches the first 5000 ids of accounts followed by
					// Configure.N_USER_NAME.
					IDs ids = Configure.getUserWeibo(NewFollowersActivity.this).getFriendsIDSByScreenName(Configure.N_USER_NAME,-1, 5000);
					friendsIds = ids.getIDs();
				 } catch (WeiboException e) {
						e.printStackTrace();
				 }
				// The message is sent even after an exception so the dialog is always dismissed;
				// UIHandler skips setup when either result is null.
				Message msg = UIHandler.obtainMessage();
				UIHandler.sendMessage(msg);
			 }
		 }.start();
	}

	/**
	 * 刷新的方式是重新获取最新的第一页，然后和当前第一页对比，如果不认识就是新的。
	 */
	public void RefreshUsers() {
		new Thread() {
			public void run() {
				// Clearing the field first means a failed request leaves null, which
				// RefreshHandler reports as no new followers.
				p_refreshUsers = null;
				try {
					// Only one follower is requested, because only the newest id is needed for the
					// comparison.
					p_refreshUsers = Configure.getUserWeibo(NewFollowersActivity.this).getFollowersStatuses("",-1, 1);		
				} catch (Exception e) {
					e.printStackTrace();
				}

				Message msg = RefreshHandler.obtainMessage();
				// RefreshHandler runs 1000 ms after the fetch ends, and it also ends the
				// pull-to-refresh animation.
				RefreshHandler.sendMessageDelayed(msg, 1000);
			}
		}.start();
	}

	public void LoadingMoreUsers() {
		isLoadingMore = true;
		// The footer swaps its "more" text for the loading view until moreUsersHandler swaps them
		// back.
		p_more.setVisibility(View.GONE);
		p_loading.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				p_moreUsers = null;
				try {
					// This requests the next 20 followers after next_cursor, which is passed as an
					// int via its decimal string.
					p_moreUserWapper = Configure.getUserWeibo(NewFollowersActivity.this).getFollowersStatuses(Integer.parseInt(next_cursor+""), 20);
					p_moreUsers = p_moreUserWapper.getUsers();
				} catch (WeiboException e) {
					e.printStackTrace();
				}
				// As with the first load, the message is posted whether or not the request failed,
				// so the handler can restore the footer and clear isLoadingMore.
				Message msg = moreUsersHandler.obtainMessage();
				moreUsersHandler.sendMessageDelayed(msg, 1000);
			}
		}.start();
	}
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.detail_back:
			this.finish();
			this.overridePendingTransition(R.anim.default_fromleft, R.anim.default_toright);
			break;
		case R.id.detail_close:
			this.finish();
			this.overridePendingTransition(R.anim.default_hold, R.anim.default_down);
			break;
		case R.id.more:
			// The tap is ignored while a page is already loading or when HttpClients reports no
			// connection.
			if(!isLoadingMore && HttpClients.isConnect(NewFollowersActivity.this)){
				LoadingMoreUsers();
			}
			break;
		case R.id.loading:
			break;
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the same slide as the back button. The method returns false
		// for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {			
			this.finish();
			this.overridePendingTransition(R.anim.default_fromleft, R.anim.default_toright);
		} 
		return false;
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onChangeState(MyPullToRefreshListView container, int state) {
		switch(state){
			// refreshing state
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
