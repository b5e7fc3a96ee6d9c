package com.pelsarix.pinterest.util;

import java.util.Date;

public class MathOperation {
	/**
	 * A view id for a status id: its low 30 bits, so it stays below every resource id (0x7f......).
	 */
	public static int getIdFromLong(long id) {
		return (int) (id & 0x3fffffff);
	}

	public static String getDateDifferFromNow(Date date) {
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		}
		return minutes / (24 * 60) + "天前";
	}

	/** The array lengthened by n false entries. */
	public static boolean[] addToArray(boolean[] array, int n) {
		boolean[] longer = new boolean[array.length + n];
		System.arraycopy(array, 0, longer, 0, array.length);
		return longer;
	}
}
