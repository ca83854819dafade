// Stand-in for TalkingData's install referrer receiver (not served by any registry here): it logs what it is given.
package com.tendcloud.appcpa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReferralReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("TalkingData", "onReceive " + intent.getExtras());
	}
}
