// Stand-in for InMobi (not served by any registry here): it logs what it is given.
package com.inmobi.commons;

import android.app.Activity;
import android.util.Log;

public class InMobi {
	public static void initialize(Activity activity, String key) {
		Log.i("InMobi", "initialize " + key);
	}
}
