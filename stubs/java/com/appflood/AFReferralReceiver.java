// Stand-in for AppFlood's install referrer receiver (not served by any registry here): it logs what it is given.
package com.appflood;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AFReferralReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("AppFlood", "onReceive " + intent.getExtras());
	}
}
