// Stand-in for AppFlood (not served by any registry here): it logs what it is given.
package com.appflood;

import android.content.Context;
import android.util.Log;

public class AppFlood {
	public static void initialize(Context context, String appKey, String secretKey, int type) {
		Log.i("AppFlood", "initialize " + appKey + " " + secretKey + " " + type);
	}
}
