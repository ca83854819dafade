// Stand-in for T-Store's in-app payment plug-in (the T-Store SDK and its store app are not here).
// A billing stand-in answers unpaid: each request gets an id, then the store's answer on the main
// thread, which is an error unless a test sets another store.
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class IapPlugin {
	private static int requests;

	public interface RequestCallback {
		void onError(String reqid, String errcode, String errmsg);

		void onResponse(IapResponse data);
	}

	/** How the store answers a payment request. */
	public interface Store {
		void answer(String reqid, String request, RequestCallback callback);
	}

	public static final Store UNPAID = (reqid, request, callback) -> callback.onError(reqid, "9100", "no T-Store here");
	public static Store store = UNPAID;

	public static IapPlugin getPlugin(Context context) {
		return new IapPlugin();
	}

	public Bundle sendPaymentRequest(final String request, final RequestCallback callback) {
		final String id = "req" + (++requests);
		Log.i("IapPlugin", "sendPaymentRequest " + id + " " + request);
		new Handler(Looper.getMainLooper()).post(() -> store.answer(id, request, callback));
		Bundle bundle = new Bundle();
		bundle.putString("req.id", id);
		return bundle;
	}

	public void exit() {
	}
}
