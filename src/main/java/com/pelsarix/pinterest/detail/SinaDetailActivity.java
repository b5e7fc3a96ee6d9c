/*
 * Shows one feed status on a detail screen. onCreate reads a category index and a status index
 * from the intent, looks the status up in MainActivity.statuses, and fills in the time, text and
 * picture through ImageViewActivity.showImage, using this activity's own loader. The status index
 * is also stored in the static Configure._position, which stays set after the screen closes. The
 * full-screen button slides the top bar with UpDisappearAnimation, guarded by the static
 * isAnimationFinish flag. The back button and the Back key both finish with the same
 * slide-to-the-right transition.
 */
package com.pelsarix.pinterest.detail;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelsarix.pinterest.MainActivity;
import com.pelsarix.pinterest.R;
import com.pelsarix.pinterest.detail.forwardto.ImageViewActivity;
import com.pelsarix.pinterest.util.Configure;
import com.pelsarix.pinterest.util.ImgAsync_Main;
import com.pelsarix.pinterest.util.MathOperation;
import com.pelsarix.pinterest.util.UpDisappearAnimation;

import weibo4android.Status;

/**
 * Shows status "position" of category "c_position" in MainActivity.statuses: its time, the text
 * and middle-size picture of its retweet where there is one, else its own.
 */
public class SinaDetailActivity extends Activity implements View.OnClickListener {
	/** Cleared by UpDisappearAnimation while it runs, so the full-screen button waits for it. */
	public static boolean isAnimationFinish = true;
	private View rel_disappear;
	private ImgAsync_Main asyncImageLoader = new ImgAsync_Main();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_weibo_detail);
		// A missing "position" extra gives 0, so without it the first status of the category is
		// shown.
		Configure._position = getIntent().getIntExtra("position", 0);
		// A missing "c_position" falls back to 4, the last index in Constants.CLASSFICATIONS and
		// the category MainActivity opens on.
		Status status = MainActivity.statuses.get(getIntent().getIntExtra("c_position", 4))
				.get(Configure._position);
		// The time below comes from the outer status, while the text and picture come from the
		// retweeted one whenever it exists.
		Status shown = status.getRetweeted_status() == null ? status : status.getRetweeted_status();
		((TextView) findViewById(R.id.detail_ptime)).setText(MathOperation
				.getDateDifferFromNow(status.getCreatedAt()));
		((TextView) findViewById(R.id.detail_content)).setText(shown.getText());
		// A bitmap this loader already holds shows at once; otherwise the progress view stays
		// until the download's callback.
		ImageViewActivity.showImage(this, asyncImageLoader, shown.getBmiddle_pic(),
				(ImageView) findViewById(R.id.detail_image),
				(ProgressBar) findViewById(R.id.detail_progress));
		rel_disappear = findViewById(R.id.rel_disappear);
		findViewById(R.id.detail_back).setOnClickListener(this);
		findViewById(R.id.detail_isfull).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_isfull:
			// A click that comes while the animation still runs is dropped, not queued, so the bar
			// is never animated twice at once.
			if (isAnimationFinish) {
				rel_disappear.startAnimation(new UpDisappearAnimation(rel_disappear, 500));
			}
			break;
		case R.id.detail_back:
			finish();
			overridePendingTransition(R.anim.default_fromleft, R.anim.default_toright);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.default_fromleft, R.anim.default_toright);
		}
		// Returns false for every key, Back included, so the framework still gets its own handling
		// after finish.
		return false;
	}
}
