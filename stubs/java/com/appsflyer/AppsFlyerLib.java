// Stand-in for AppsFlyer's tracking library and its install referrer receiver (not served by any registry here): it logs what it is given.
package com.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AppsFlyerLib extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("AppsFlyer", "onReceive " + intent.getExtras());
	}

	public static void setAppsFlyerKey(String key) {
		Log.i("AppsFlyer", "setAppsFlyerKey " + key);
	}

	public static void sendTracking(Context context) {
		Log.i("AppsFlyer", "sendTracking");
	}

	public static void setCurrencyCode(String code) {
		Log.i("AppsFlyer", "setCurrencyCode " + code);
	}

	public static void setAppUserId(String userId) {
		Log.i("AppsFlyer", "setAppUserId " + userId);
	}

	public static void sendTrackingWithEvent(Context context, String event, String value) {
		Log.i("AppsFlyer", "sendTrackingWithEvent " + event + " " + value);
	}
}
