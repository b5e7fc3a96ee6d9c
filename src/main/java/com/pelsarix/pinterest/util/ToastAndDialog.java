/*
 * A shortcut that builds an android Toast with the given text and duration and shows it at once.
 */
package com.pelsarix.pinterest.util;

import android.content.Context;

public class ToastAndDialog {
	public static void Toast(Context context, String text, int duration) {
		android.widget.Toast.makeText(context, text, duration).show();
	}
}
