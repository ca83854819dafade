// Stand-in for TalkingData (not served by any registry here): it logs what it is given.
package com.tendcloud.appcpa;

import android.app.Activity;
import android.util.Log;

public class TalkingDataAppCpa {
	public static void init(Activity activity, String appKey, String channel) {
		Log.i("TalkingData", "init " + appKey + " " + channel);
	}

	public static void onLogin(String userId) {
		Log.i("TalkingData", "onLogin " + userId);
	}

	public static void onPay(String userId, String orderId, int amount, String currency) {
		Log.i("TalkingData", "onPay " + userId + " " + orderId + " " + amount + " " + currency);
	}
}
