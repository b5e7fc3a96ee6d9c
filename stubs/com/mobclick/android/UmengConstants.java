/*
 * Stand-in for the analytics and update SDK's settings (com.mobclick.android): a plain stand-in
 * that lets the app run.
 */
package com.mobclick.android;

public class UmengConstants {
	public static boolean enableCacheInUpdate = true;
}
