// Stand-in for Metaps (not served by any registry here): it logs what it is given.
package net.metaps.sdk;

import android.app.Activity;
import android.util.Log;

import net.metaps.util.DeviceInfoException;
import net.metaps.util.ServerConnectionException;

public class Factory {
	public static void sendAction(Activity activity, String userId, String name, String key, int scenario)
			throws InvalidSettingException, ServerConnectionException, DeviceInfoException {
		Log.i("Metaps", "sendAction " + userId + " " + name + " " + key + " " + scenario);
	}
}
