/*
 * Shows a list of comments, each row with the author's avatar, name, comment text, and the text of
 * either the commented status or the comment it replies to. A tap on a row's control bar opens or
 * closes a hidden panel with an ExpandAndCollapseAnimation. The open or closed state is kept per
 * comment id in a static map, so it outlives recycled rows and adapter instances. The
 * isAnimationEnd flag blocks new toggles while an animation runs. A tap on the panel opens
 * UserCommentActivity for that status and comment.
 */
package com.pelsarix.pinterest.usercenter.forwardto;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsarix.pinterest.R;
import com.pelsarix.pinterest.detail.forwardto.UserCommentActivity;
import com.pelsarix.pinterest.util.ExpandAndCollapseAnimation;
import com.pelsarix.pinterest.util.ImgAsync_Detail_User;

import java.net.URL;
import java.util.HashMap;
import java.util.List;

import weibo4android.Comment;

public class NewCommentsAdapter extends BaseAdapter {
	/**
	 * Keyed by comment id and true when that comment's panel is open. getView reads it to restore
	 * each row, and the click handler flips it, so every adapter instance shares the same state.
	 */
	public static HashMap<Long,Boolean> isShowingHideView = new HashMap<Long,Boolean>();
	Context mContext;
	ImgAsync_Detail_User asyncImageLoader_user;
	List<Comment> comments;
	/**
	 * The constructor sets this to true so the first click can animate. It stays false from
	 * onAnimationStart to onAnimationEnd, and clicks in between are ignored. There is one flag for
	 * all rows, so only one panel animates at a time.
	 */
	private boolean isAnimationEnd = false;
	
	public NewCommentsAdapter(Context c,List<Comment> u){
		mContext = c;
		comments = u;
		asyncImageLoader_user = new ImgAsync_Detail_User();
		isAnimationEnd = true;
	}
	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView( final int position, View contentView, ViewGroup parent) {
		if(contentView == null){
			// A recycled row is reused as is, so every view and listener below is set again for
			// the current position.
			contentView = LayoutInflater.from(mContext).inflate(R.layout.listitem_manager_comments, null);
		}
		
		final Comment comment = comments.get(position);
		final ImageView img =(ImageView)contentView.findViewById(R.id.user_img);
		URL user_url = comment.getUser().getProfileImageURL();
		if(user_url != null){
			// loadDrawable returns a cached drawable at once or null, keyed by the user id as
			// text. The callback sets the image when the download finishes.
			Drawable cachedImage = asyncImageLoader_user.loadDrawable(mContext, comment.getUser().getId()+"", user_url, new ImgAsync_Detail_User.ImageCallback_DU() {
				public void imageLoaded(Drawable imageDrawable, URL imageUrls) {
					img.setBackgroundDrawable(imageDrawable);
				}
			});
			if(cachedImage == null){
				// The placeholder head stays until the callback supplies the real avatar.
				img.setBackgroundResource(R.drawable.no_head);
			}else{
				img.setBackgroundDrawable(cachedImage);
			}
		}
		
		TextView name = (TextView)contentView.findViewById(R.id.user_name);
		name.setText(comment.getUser().getName());
		
		TextView content = (TextView)contentView.findViewById(R.id.user_content);
		content.setText(comment.getText());
		
		final TextView status = (TextView)contentView.findViewById(R.id.status);
		// A plain comment shows its status text; a reply shows the text of the comment it answers.
		if(comment.getReplyComment() == null){
			status.setText(comment.getStatus().getText());			
		}else{
			status.setText(comment.getReplyComment().getText());
		}
		
		RelativeLayout controll= (RelativeLayout) contentView.findViewById(R.id.rel_concroll);
		final LinearLayout hideview_LL = (LinearLayout) contentView.findViewById(R.id.linear_dis);
		// The state is restored from the map because a recycled row may still show another
		// comment's panel. An open panel gets margin 0 and VISIBLE; a closed one gets margin -450
		// and GONE.
		if (isShowingHideView.get(comment.getId())) {
			((LinearLayout.LayoutParams) hideview_LL.getLayoutParams()).bottomMargin = 0;
			hideview_LL.setVisibility(View.VISIBLE);
		} else {
			((LinearLayout.LayoutParams) hideview_LL.getLayoutParams()).bottomMargin = -450;
			hideview_LL.setVisibility(View.GONE);
		}
			/**
			 * 控制栏,收缩/伸展动画
			 */
			controll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if(isAnimationEnd){
						ExpandAndCollapseAnimation expandAni = new ExpandAndCollapseAnimation(hideview_LL, 380);
						expandAni.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								isAnimationEnd = false;
							}
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							@Override
							public void onAnimationEnd(Animation animation) {
								isAnimationEnd = true;
							}
						});

						hideview_LL.startAnimation(expandAni);
						// The map is flipped as soon as the animation starts, so a redraw during
						// or after it shows the new state.
						isShowingHideView.put(comment.getId(),!isShowingHideView.get(comment.getId()));
					}
				}
			});
		hideview_LL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, UserCommentActivity.class);
				// The status id and comment id go to UserCommentActivity as strings under "w_id"
				// and "c_id".
				intent.putExtra("w_id", comment.getStatus().getId()+"");
				intent.putExtra("c_id", comment.getId()+"");
				mContext.startActivity(intent);
			}
		});
		return contentView;
	}
}
