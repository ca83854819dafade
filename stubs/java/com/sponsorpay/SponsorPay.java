// Stand-in for SponsorPay (not served by any registry here): it logs what it is given.
package com.sponsorpay;

import android.app.Activity;
import android.util.Log;

public class SponsorPay {
	public static String start(String appId, String userId, String securityToken, Activity activity) {
		Log.i("SponsorPay", "start " + appId + " " + userId + " " + securityToken);
		return appId;
	}
}
