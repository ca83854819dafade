// Stand-in for Tapjoy (not served by any registry here): it logs what it is given.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TapjoyConnect {
	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		Log.i("Tapjoy", "requestTapjoyConnect " + appId + " " + secretKey);
	}
}
