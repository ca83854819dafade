// Stand-in for InMobi's install referrer receiver (not served by any registry here): it logs what it is given.
package com.inmobi.commons.analytics.androidsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IMAdTrackerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("InMobi", "onReceive " + intent.getExtras());
	}
}
