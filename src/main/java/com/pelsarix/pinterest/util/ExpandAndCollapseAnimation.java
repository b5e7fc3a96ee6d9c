package com.pelsarix.pinterest.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Slides a view's bottom margin: a collapsed view (margin below zero) is shown and opened to 0, a
 * shown one (margin 0) is closed to minus its height and then hidden.
 */
public class ExpandAndCollapseAnimation extends Animation {
	private View mView;
	private LinearLayout.LayoutParams mParam;
	private int marginStart;
	private int marginEnd;

	public ExpandAndCollapseAnimation(View view, int duration) {
		setDuration(duration);
		mView = view;
		mParam = (LinearLayout.LayoutParams) view.getLayoutParams();
		marginStart = mParam.bottomMargin;
		marginEnd = marginStart == 0 ? -view.getHeight() : 0;
		view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1.0f) {
			mParam.bottomMargin = marginStart + (int) ((marginEnd - marginStart) * interpolatedTime);
		} else {
			mParam.bottomMargin = marginEnd;
			if (marginEnd != 0) {
				mView.setVisibility(View.GONE);
			}
		}
		mView.requestLayout();
	}
}
