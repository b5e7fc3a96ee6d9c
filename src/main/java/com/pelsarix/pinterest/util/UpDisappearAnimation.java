/*
 * Slides a view inside a LinearLayout by animating its bottom margin. The view is hidden when the
 * margin starts at 0 and revealed otherwise. Height and margin are captured once in the
 * constructor, so the view should already be laid out. SinaDetailActivity.isAnimationFinish is
 * held false while frames run and set true on the last one.
 */
package com.pelsarix.pinterest.util;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.pelsarix.pinterest.detail.SinaDetailActivity;

public class UpDisappearAnimation extends Animation{
	private View mView;
	private LinearLayout.LayoutParams mParam;
	private int viewHeight;
	private int viewBottomMargin;
	private boolean isVisible = false;
	
	public UpDisappearAnimation(View view2Show, long duration) {
		setDuration(duration);
		setInterpolator(new AccelerateInterpolator());
		mView = view2Show;
		mParam = (LinearLayout.LayoutParams) mView
				.getLayoutParams();
		viewHeight = mView.getHeight();
		viewBottomMargin = mParam.bottomMargin;
		isVisible = viewBottomMargin == 0;
		mView.setVisibility(View.VISIBLE);
	}
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1.0f) {
			SinaDetailActivity.isAnimationFinish = false;
			// Starting from 0 the margin moves toward -height; otherwise height is added. E.g.
			// height 120 from 0 gives -60 at 0.5, and from -120 it also gives -60 and ends at 0.
			mParam.bottomMargin = viewBottomMargin + (int) ((viewBottomMargin == 0 ? -viewHeight
					: viewHeight) * interpolatedTime);
			mView.requestLayout();
		} else {
			mParam.bottomMargin = viewBottomMargin == 0 ? -viewHeight : 0;
			mView.requestLayout();
			// A view that started shown is set GONE once its margin reaches -height.
			if(isVisible){
				mView.setVisibility(View.GONE);
			}
			SinaDetailActivity.isAnimationFinish = true;
		}
	}

}
