/*
 * Full-screen viewer for the single url passed as "imgUrl", with a progress view until the picture
 * arrives. Its static showImage is also used by SinaDetailActivity, which passes its own loader
 * and views, so both screens share one load-and-show path. The return control finishes with the
 * slide-to-the-right transition.
 */
package com.pelsarix.pinterest.detail.forwardto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pelsarix.pinterest.R;
import com.pelsarix.pinterest.util.ImgAsync_Main;
import com.pelsarix.pinterest.util.ImgAsync_Main.ImageCallback_DW;

/** Shows the picture at "imgUrl", with a progress view until it comes. */
public class ImageViewActivity extends Activity implements View.OnClickListener {
	private ImgAsync_Main asyncImageLoader = new ImgAsync_Main();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_weibo_imageview);
		showImage(this, asyncImageLoader, getIntent().getStringExtra("imgUrl"),
				(ImageView) findViewById(R.id.imageviewer_multitouchimageview),
				(ProgressBar) findViewById(R.id.image_loading));
		findViewById(R.id.imageviewer_linearlayout_return).setOnClickListener(this);
	}

	/** Shows the picture in the view, and the progress view until it comes. */
	public static void showImage(Context context, ImgAsync_Main loader, String url,
			final ImageView image, final ProgressBar pb) {
		// The progress view is made visible first, so it shows during the download; the callback
		// and the cache branch below each hide it.
		pb.setVisibility(View.VISIBLE);
		// loadDrawable returns a held bitmap right away or null, and in the null case starts a
		// download whose callback runs on the main thread. A failed read calls back with null,
		// which hides the progress view and leaves the image unchanged.
		Bitmap cachedImage = loader.loadDrawable(context, url, new ImageCallback_DW() {
			@Override
			public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
				pb.setVisibility(View.GONE);
				if (imageDrawable != null) {
					image.setImageBitmap(imageDrawable);
				}
			}
		}, pb);
		// A cache hit never calls the callback, so this branch has to show the bitmap and hide the
		// progress view itself.
		if (cachedImage != null) {
			image.setImageBitmap(cachedImage);
			pb.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		finish();
		overridePendingTransition(R.anim.default_fromleft, R.anim.default_toright);
	}
}
