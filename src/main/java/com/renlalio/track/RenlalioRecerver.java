package com.renlalio.track;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.appflood.AFReferralReceiver;
import com.appsflyer.AppsFlyerLib;
import com.inmobi.commons.analytics.androidsdk.IMAdTrackerReceiver;
import com.mobileapptracker.Tracker;
import com.sponsorpay.advertiser.InstallReferrerReceiver;
import com.tendcloud.appcpa.ReferralReceiver;

import it.partytrack.sdk.ReferrerReceiver;

/**
 * Forwards the install broadcast to each tracking SDK's own receiver, then keeps a trimmed
 * referrer in the "renlalio" preferences.
 */
public class RenlalioRecerver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		//向 AF 发送广播
		new AppsFlyerLib().onReceive(context, intent);
		//向 inmobi 发送广播
		new IMAdTrackerReceiver().onReceive(context, intent);
		//向 sponsorpay 发送广播
		new InstallReferrerReceiver().onReceive(context, intent);
		//向 appflood 发送广播
		new AFReferralReceiver().onReceive(context, intent);
		//向 mobileapptracker 发送广播
		Tracker tracker = new Tracker();
		tracker.onReceive(context, intent);
		//向 talkingdata 发送广播
		new ReferralReceiver().onReceive(context, intent);
		//向 partytrack 发送广播
		new ReferrerReceiver().onReceive(context, intent);
		
		//获取所有的promotionId
		String referrer = intent.getStringExtra("c");
		// Logged before the fallbacks run, so this shows only the "c" extra.
		Log.i("initTrack", "referrer: " + referrer);
		// An empty "c" falls back to "pid", then to "referrer"; an empty final value is still
		// stored below.
		if (referrer == null || referrer.length() == 0) {
			referrer = intent.getStringExtra("pid");
			if (referrer == null || referrer.length() == 0) {
				referrer = intent.getStringExtra("referrer");
			}
		}

		if (referrer != null) {
			//存储获取的promotionId，最多保留前30个字符
			SharedPreferences pref = context.getSharedPreferences("renlalio", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			// Keeps at most the first 30 characters; a 45-character referrer is stored as its
			// first 30, a 12-character one unchanged.
			editor.putString("referrer", referrer.substring(0, Math.min(30, referrer.length())));
			// commit writes synchronously and blocks until the preferences are on disk.
			editor.commit();
		}
	}

}
