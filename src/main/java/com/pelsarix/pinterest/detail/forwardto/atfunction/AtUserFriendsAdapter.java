/*
 * Binds friends to list rows, showing each avatar, name, a shortened description and a checkbox
 * whose state comes from a flag array it shares with AtFriendsFunction. A checkbox click goes to
 * AtFriendsFunction.setClick, which toggles the flag and the name list and then calls
 * notifyDataSetChanged on this adapter.
 */
package com.pelsarix.pinterest.detail.forwardto.atfunction;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsarix.pinterest.R;
import com.pelsarix.pinterest.util.ImgAsync_Detail_User;

import java.net.URL;
import java.util.List;

import weibo4android.User;

public class AtUserFriendsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	List<User> users;
	ImgAsync_Detail_User asyncImageLoader_user;
	Context context;
	ProgressDialog progressDialog;
	/**
	 * Indexed by row position. AtFriendsFunction replaces it whenever the list grows.
	 */
	public boolean[] isCheck;

	public AtUserFriendsAdapter(Context c, List<User> u, boolean[] isChecked) {
		mInflater = LayoutInflater.from(c);
		context = c;
		users = u;
		asyncImageLoader_user = new ImgAsync_Detail_User();
		isCheck = isChecked;
	}

	public int getCount() {
		return users.size();
	}

	public Object getItem(int position) {
		return users.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View contentView, ViewGroup parent) {
		// Recycled rows are reused, so each field below is set on every bind.
		if (contentView == null) {
			contentView = mInflater.inflate(R.layout.listitem_atfriends, null);
		}
		final User user = users.get(position);

		final ImageView img = (ImageView) contentView.findViewById(R.id.user_img);
		URL user_url = user.getProfileImageURL();
		if (user_url != null) {
			// A cached drawable comes back at once; otherwise the no_head placeholder shows until
			// the callback sets the loaded image.
			Drawable cachedImage = asyncImageLoader_user.loadDrawable(context, user.getId() + "", user_url, new ImgAsync_Detail_User.ImageCallback_DU() {
				public void imageLoaded(Drawable imageDrawable, URL imageUrls) {
					img.setBackgroundDrawable(imageDrawable);
				}
			});
			if (cachedImage == null) {
				img.setBackgroundResource(R.drawable.no_head);
			} else {
				img.setBackgroundDrawable(cachedImage);
			}
		}

		TextView name = (TextView) contentView.findViewById(R.id.user_name);
		name.setText(user.getName());
		TextView des = (TextView) contentView.findViewById(R.id.user_des);
		// The description is cut to its first 12 characters: a 14-character text "abcdefghijklmn"
		// shows "abcdefghijkl".
		des.setText(user.getDescription().length() > 12 ? user.getDescription().substring(0, 12) : user.getDescription());
		CheckBox cb = (CheckBox) contentView.findViewById(R.id.user_check);
		// Set from the flag on every bind, so a recycled row does not keep an old check state.
		if (!isCheck[position]) {
			cb.setChecked(false);
		} else {
			cb.setChecked(true);
		}
		cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click goes through setClick, which updates the flags and then redraws this
				// row from isCheck.
				AtFriendsFunction.setClick(position);
			}
		});
		return contentView;
	}
}
