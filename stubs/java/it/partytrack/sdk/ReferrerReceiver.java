// Stand-in for PartyTrack's install referrer receiver (not served by any registry here): it logs what it is given.
package it.partytrack.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReferrerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("PartyTrack", "onReceive " + intent.getExtras());
	}
}
