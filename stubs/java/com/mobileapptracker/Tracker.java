// Stand-in for MobileAppTracker's install referrer receiver (not served by any registry here): it logs what it is given.
package com.mobileapptracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Tracker extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("MobileAppTracker", "onReceive " + intent.getExtras());
	}
}
