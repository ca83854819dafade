/*
 * Builds platform URLs on a base URL read from system properties on every call, so setRealUrl or a
 * property change applies to the next URL built. It also gathers device helpers: an MD5 hex digest
 * that forms the device id, the first email-like account name, a widened toast, a connectivity
 * check and JPEG shrinking of a bitmap.
 */
package com.renlalio.platform;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * 平台地址与公共工具。The platform's base URL is the system property renlalio.platform.url (the
 * test platform's renlalio.platform.test.url), so that a run can point it at another host.
 */
public class TP_Static {

	/**
	 * Process-wide switch read by getBaseUrl; true until setRealUrl(false) selects the test base.
	 */
	private static boolean sRealUrl = true;

	public static void setRealUrl(boolean isRealUrl) {
		sRealUrl = isRealUrl;
	}

	public static String getBaseUrl() {
		return sRealUrl ? System.getProperty("renlalio.platform.url", "https://platform.example")
				: System.getProperty("renlalio.platform.test.url", "https://test.platform.example");
	}

	/** 平台页面地址，tab 由 map 指定 */
	public static String getURL(HashMap<String, String> map) {
		return getURL("/gamecenter/platform?", map);
	}

	public static String getURL(String path, HashMap<String, String> map) {
		StringBuilder sb = new StringBuilder(getBaseUrl()).append(path);
		// The first parameter joins with "?" when the path has no query, with nothing when it ends
		// in "?", else with "&": "/a?x=1" plus {k:v} gives base + "/a?x=1&k=v".
		String separator = path.indexOf('?') < 0 ? "?" : path.endsWith("?") ? "" : "&";
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// A null value is sent as "k=", keys and values are percent-encoded, and the order is
			// the HashMap's iteration order, not insertion order.
			String value = entry.getValue() == null ? "" : entry.getValue();
			sb.append(separator).append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(value));
			separator = "&";
		}
		return sb.toString();
	}

	/** 推送消息地址，调用者接着添加 appId=... */
	public static String getNOTIFICATION() {
		return getBaseUrl() + "/gamecenter/service/push/message?";
	}

	/** 设备在平台上的唯一标识：平台给的serviceID加上设备的ANDROID_ID */
	public static String getUUID(Context context, String serviceId) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return getDigest(serviceId, androidId);
	}

	/** text 加 key 的 MD5 签名，小写十六进制 */
	public static String getDigest(String text, String key) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest((text + key).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Each of the 16 MD5 bytes becomes two lowercase hex digits, so the result is 32
				// characters long.
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getEmail(Context context) {
		for (Account account : AccountManager.get(context).getAccounts()) {
			// Takes accounts in the order AccountManager lists them; with no match the result is
			// "".
			if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
				return account.name;
			}
		}
		return "";
	}

	public static void showUserMessage(final Activity activity, final int width, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Built inside runOnUiThread so callers on any thread can use it; getView() can be
				// null for text toasts, so the width is only set when a view exists.
				Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
				View view = toast.getView();
				if (view != null) {
					view.setMinimumWidth(width);
				}
				toast.show();
			}
		});
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 按JPEG质量逐步压缩，直到不超过 kb 千字节 */
	public static Bitmap compressImage(Bitmap bitmap, int kb) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Lowers quality by 10 from 100 while the JPEG exceeds kb*1024 bytes, stopping at 10; if
		// even quality 10 is larger, that larger image is still returned.
		while (out.size() > kb * 1024 && quality > 10) {
			out.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		// The result is decoded from the compressed bytes, so it carries JPEG loss; the input
		// bitmap is left as it was.
		return BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
	}
}
