// Stand-in for PartyTrack (not served by any registry here): it logs what it is given.
package it.partytrack.sdk;

import android.app.Activity;
import android.util.Log;

public class Track {
	public static void start(Activity activity, int appId, String key) {
		Log.i("PartyTrack", "start " + appId + " " + key);
	}

	public static void payment(String item, float price, String currency, int count) {
		Log.i("PartyTrack", "payment " + item + " " + price + " " + currency + " " + count);
	}
}
