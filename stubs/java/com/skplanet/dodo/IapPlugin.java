// Stand-in for T-Store's in-app payment plug-in (the T-Store SDK and its store app are not here).
// A billing stand-in answers unpaid: each request gets an id, then an error on the main thread.
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class IapPlugin {
	public static final String UNPAID = "9100";
	private static int requests;

	public interface RequestCallback {
		void onError(String reqid, String errcode, String errmsg);

		void onResponse(IapResponse data);
	}

	public static IapPlugin getPlugin(Context context) {
		return new IapPlugin();
	}

	public Bundle sendPaymentRequest(String request, final RequestCallback callback) {
		final String id = "req" + (++requests);
		Log.i("IapPlugin", "sendPaymentRequest " + id + " " + request);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onError(id, UNPAID, "T-Store is not available");
			}
		});
		Bundle bundle = new Bundle();
		bundle.putString("req.id", id);
		return bundle;
	}

	public void exit() {
	}
}
