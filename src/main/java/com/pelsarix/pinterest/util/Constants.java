package com.pelsarix.pinterest.util;

public class Constants {
	/**
	 * The picture categories; MainActivity shows index 4 until another is picked.
	 */
	public static final String[] CLASSFICATIONS = { "美食", "旅行", "家居", "萌宠", "热门" };
	/**
	 * The access token of each category's account, by the same index.
	 */
	public static final String[] TOKENS = { "sys-meishi", "sys-lvxing", "sys-jiaju", "sys-mengchong",
			"sys-remen" };
}
