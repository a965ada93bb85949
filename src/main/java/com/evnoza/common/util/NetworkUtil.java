/*
 * Connectivity helpers. One reports whether the active network is connected over Wi-Fi or mobile
 * data; the other returns the MAC address string that the Wi-Fi manager reports.
 */
package com.evnoza.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class NetworkUtil {

	/**
	 * True only when an active network exists, is connected, and is of Wi-Fi or mobile type. Other
	 * connected types, such as Ethernet, return false, as does having no active network.
	 */
	public static boolean checkNetworkConnection(Context context) {
		boolean wifiConnected = false;
		boolean mobileConnected = false;
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			wifiConnected = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
			mobileConnected = networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
			if (wifiConnected) {
				Log.i("appdebug", "The active connection is wifi.");
				return true;
			} else if (mobileConnected) {
				Log.i("appdebug", "The active connection is mobile.");
				return true;
			} else {
				Log.i("appdebug", "No wireless or mobile connection.");
				return false;
			}
		} else {
			Log.i("appdebug", "No wireless or mobile connection.");
			return false;
		}
	}

	/**
	 * Returns the value from WifiManager's connection info unchanged.
	 */
	public static String getMACAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wInfo = wifiManager.getConnectionInfo();
		return wInfo.getMacAddress();
	}

}
