// Stand-in for the Facebook SDK's Settings (not served by any registry here): it logs what it is given.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class Settings {
	public static void publishInstallAsync(Context context, String appId) {
		Log.i("Facebook", "publishInstallAsync " + appId);
	}
}
