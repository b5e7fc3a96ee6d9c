package com.pelsarix.pinterest.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import weibo4android.Weibo;

public class Configure {
	/** The keys under which a sign-in stores the user's token and screen name in sp_settings. */
	public static final String KEY_TOKEN = "user_token";
	public static final String KEY_USER_NAME = "user_name";

	public static String N_USER_NAME;
	/** The index of the status that the detail screen shows. */
	public static int _position;
	public static Bitmap[] DetailWeiboImages;
	private static String token;

	public static void init(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sp_settings", Context.MODE_PRIVATE);
		token = sp.getString(KEY_TOKEN, null);
		N_USER_NAME = sp.getString(KEY_USER_NAME, null);
	}

	/** The account behind the category at this index. */
	public static Weibo getSysWeibo(int position) {
		return new Weibo(Constants.TOKENS[position]);
	}

	/** The signed-in user's account. */
	public static Weibo getUserWeibo(Context context) {
		init(context);
		return new Weibo(token);
	}
}
