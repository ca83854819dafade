// Stand-in for SponsorPay's install referrer receiver (not served by any registry here): it logs what it is given.
package com.sponsorpay.advertiser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallReferrerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("SponsorPay", "onReceive " + intent.getExtras());
	}
}
