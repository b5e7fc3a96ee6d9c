/*
 * Hub screen for the signed-in user. It shows the stored user name and has three rows, which start
 * the attentions, followers and comments activities. Every screen opened from here slides in from
 * the right, while the back button finishes with the slide to the right.
 */
package com.pelsarix.pinterest.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelsarix.pinterest.R;
import com.pelsarix.pinterest.usercenter.forwardto.NewAttentionsActivity;
import com.pelsarix.pinterest.usercenter.forwardto.NewCommentsActivity;
import com.pelsarix.pinterest.usercenter.forwardto.NewFollowersActivity;
import com.pelsarix.pinterest.util.Configure;

/** The signed-in user's name and the rows that open the user's three lists. */
public class UserCenterActivity extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_usercenter);
		findViewById(R.id.detail_back).setOnClickListener(this);
		findViewById(R.id.li_new_follow).setOnClickListener(this);
		findViewById(R.id.li_new_fans).setOnClickListener(this);
		findViewById(R.id.li_new_mes).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Done in onResume rather than onCreate, so a name that was saved while another screen was
		// on top shows when the user comes back.
		Configure.init(this);
		((TextView) findViewById(R.id.user_name)).setText(Configure.N_USER_NAME);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_back:
			finish();
			overridePendingTransition(R.anim.default_fromleft, R.anim.default_toright);
			// Uses return, not break, so the slide-in transition at the end is not applied over
			// the exit transition.
			return;
		case R.id.li_new_follow:
			startActivity(new Intent(this, NewAttentionsActivity.class));
			break;
		case R.id.li_new_fans:
			startActivity(new Intent(this, NewFollowersActivity.class));
			break;
		case R.id.li_new_mes:
			startActivity(new Intent(this, NewCommentsActivity.class));
			break;
		}
		// Runs after any of the three startActivity calls, and also for a click on a view id that
		// no case matches.
		overridePendingTransition(R.anim.default_fromright, R.anim.default_toleft);
	}
}
