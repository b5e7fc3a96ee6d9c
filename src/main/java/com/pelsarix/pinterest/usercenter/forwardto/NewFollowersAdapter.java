/*
 * Binds follower rows with an avatar, a name, the first 12 characters of the description, and a
 * follow or unfollow button. isFriends holds each position's follow state. getView seeds it from
 * friendsIds until isCheck marks that position as set by a successful button action. Both arrays
 * are static so NewFollowersActivity can extend them when it appends pages. A button tap shows a
 * dialog and calls destroy or create friendship on a worker thread. friendshipHandler then records
 * the result on the main thread.
 */
package com.pelsarix.pinterest.usercenter.forwardto;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsarix.pinterest.R;
import com.pelsarix.pinterest.util.Configure;
import com.pelsarix.pinterest.util.ImgAsync_Detail_User;

import java.net.URL;
import java.util.List;

import weibo4android.User;
import weibo4android.WeiboException;

public class NewFollowersAdapter extends BaseAdapter {

	Context context;
	List<User> users;
	private LayoutInflater mInflater;
	/**
	 * Indexed by list position and sized to the list in the constructor. Building a new adapter
	 * replaces the arrays for every reader, NewFollowersActivity included.
	 */
	public static boolean []isFriends;
	/**
	 * True once a follow or unfollow has succeeded for that position. From then on getView stops
	 * consulting friendsIds, which is never updated after an action.
	 */
	public static boolean[]isCheck;
	private long [] friendsIds;
	/**
	 * Each tap replaces this dialog, and the handler dismisses whichever dialog is current.
	 */
	ProgressDialog progressDialog;
	ImgAsync_Detail_User asyncImageLoader_user;
	
	/**
	 * Runs on the main thread after a follow or unfollow request; arg2 is 1 when the service took
	 * it. Only then it flips the stored state for that position and restyles the button that was
	 * pressed.
	 */
	private Handler friendshipHandler = new Handler(){
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if(msg.arg2 == 0) return;
			isCheck[msg.arg1] = true;
			isFriends[msg.arg1] = !isFriends[msg.arg1];
			// A button that another row has taken over meanwhile is left alone; the rows are redrawn.
			if(!((Button)msg.obj).getTag().equals(msg.arg1)){
				notifyDataSetChanged();
				return;
			}
			if(isFriends[msg.arg1]){
				((Button)msg.obj).setText("取消");
				((Button)msg.obj).setBackgroundResource(R.drawable.follower);
			}else{
				((Button)msg.obj).setText("关注");
				((Button)msg.obj).setBackgroundResource(R.drawable.unfollower);
			}
		}
	};
	
	public NewFollowersAdapter(Context c,List<User> u,long[]fis){
		mInflater = LayoutInflater.from(c);
		context = c;
		users = u;
		friendsIds = fis;
		asyncImageLoader_user = new ImgAsync_Detail_User();
		isFriends = new boolean[u.size()];
		isCheck = new boolean[u.size()];
	}
	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView( final int position, View contentView, ViewGroup parent) {
		if(contentView == null){
			contentView = mInflater.inflate(R.layout.listitem_friends, null);
		}
		final User user = users.get(position);
		final ImageView img =(ImageView)contentView.findViewById(R.id.user_img);
		URL user_url = user.getProfileImageURL();
		if(user_url != null){
			Drawable cachedImage = asyncImageLoader_user.loadDrawable(context, user.getId()+"", user_url, new ImgAsync_Detail_User.ImageCallback_DU() {
				public void imageLoaded(Drawable imageDrawable, URL imageUrls) {
					img.setBackgroundDrawable(imageDrawable);
				}
			});
			if(cachedImage == null){
				img.setBackgroundResource(R.drawable.no_head);
			}else{
				img.setBackgroundDrawable(cachedImage);
			}
		}
		
		TextView name = (TextView)contentView.findViewById(R.id.user_name);
		name.setText(user.getName());
		
		TextView des = (TextView)contentView.findViewById(R.id.user_des);
		// For example, a 20-character description shows only its first 12 characters; one of 12 or
		// fewer shows in full.
		des.setText(user.getDescription().length()>12?user.getDescription().substring(0, 12):user.getDescription());			
		
		final Button btn = (Button)contentView.findViewById(R.id.user_btn);
		// The tag records which position this possibly recycled button now draws.
		// friendshipHandler reads it to tell whether the button still belongs to the same row.
		btn.setTag(position);
		// The scan can only set true, never false, so a position already marked stays marked.
		// After a user action, isCheck stops the scan from overriding isFriends.
		if(isCheck[position] == false){
			for(int i=0;i<friendsIds.length;i++){
				if(user.getId() == friendsIds[i]){
					isFriends[position] = true;
					break;
				}
			}
		}
		if(isFriends[position]){
			btn.setText("取消");
			btn.setBackgroundResource(R.drawable.follower);
		}else{
			btn.setText("关注");
			btn.setBackgroundResource(R.drawable.unfollower);
		}		
		btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(context, "请稍等片刻...", "小夜正在努力的为您与服务端通信", true, true);		
				new Thread(){
					public void run(){
						Message msg = friendshipHandler.obtainMessage();
						try {
							// The state is read at click time: a followed user is unfollowed, and
							// anyone else is followed.
							if(isFriends[position]){
								Configure.getUserWeibo(context).destroyFriendshipByUserid(user.getId()+"");
							}else{
								Configure.getUserWeibo(context).createFriendshipByUserid(user.getId()+"");
							}	
							// arg2 becomes 1 only when the call returns normally. A fresh Message
							// from obtainMessage has arg2 0, so after an exception the handler
							// changes nothing.
							msg.arg2 = 1;
						} catch (WeiboException e) {
							e.printStackTrace();
						}
						// Position and button are attached even on failure, so the handler can
						// dismiss the dialog in every case.
						msg.arg1 = position;
						msg.obj = btn;
						friendshipHandler.sendMessage(msg);
					}
				}.start();	
			}
		});
		return contentView;
	}
}
