/*
 * A single connectivity check that asks ConnectivityManager for the active network.
 */
package com.pelsarix.pinterest.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class HttpClients {
	/** Whether a network is connected. */
	public static boolean isConnect(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// A null result means no network is active; a network that exists but is not yet connected
		// also counts as false.
		return info != null && info.isConnected();
	}
}
