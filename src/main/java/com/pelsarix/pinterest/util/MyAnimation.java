/*
 * A factory for a fade-in animation lasting the given number of milliseconds, built fresh on each
 * call so callers can start it independently.
 */
package com.pelsarix.pinterest.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class MyAnimation {
	/** Fades in from alpha 0 to 1. */
	public static Animation getAlp21Animation(long duration) {
		Animation animation = new AlphaAnimation(0, 1);
		animation.setDuration(duration);
		return animation;
	}
}
