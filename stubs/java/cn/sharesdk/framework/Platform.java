// Stand-in for ShareSDK's Platform (the SDK is not served by any registry here). A share with
// text reports success (ACTION_SHARE, 9) to the listener, one without text an error.
package cn.sharesdk.framework;

import android.text.TextUtils;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_SHARE = 9;
	private final String name;
	private PlatformActionListener listener;

	public Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		if (listener == null) {
			return;
		}
		if (params != null && !TextUtils.isEmpty(params.text)) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		} else {
			listener.onError(this, ACTION_SHARE, new IllegalArgumentException(name + ": nothing to share"));
		}
	}

	public static class ShareParams {
		String text;

		public void setText(String text) {
			this.text = text;
		}
	}
}
