/*
 * Polls a notification endpoint on a repeating alarm and turns each positive reply into either a
 * status-bar notification or a full-screen activity. registerTpService schedules the alarm, and
 * each alarm start runs onStartCommand, which checks connectivity and calls notificationMessage on
 * a worker thread, then requestData and show. show posts the parsed TPMessageParams to mHandler,
 * which wakes the screen and dispatches on the message type. notificationMessage must run before
 * requestData and notificationShow, because it is what assigns mPreferences, which both read and
 * which also stores the server version.
 */
package com.renlalio.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.renlalio.login.TP_SharedPreferences;
import com.renlalio.main.Renlalio;
import com.renlalio.net.TP_Http;
import com.renlalio.platform.TP_Static;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class TPMessageService extends Service {
	private static final String TAG = "TPMessageService";
	/**
	 * 1000 * 60 * 30 = 1,800,000 ms, so the service is started every 30 minutes, and the
	 * registration log prints 1800 seconds.
	 */
	private static final int VISIT_INTERVAL = 1000 * 60 * 30;
	public static final boolean isTest = false; // 开关
	public static int TYPE = 1;
	/**
	 * The service instance is constructed on the main thread, so this handler is bound to the main
	 * looper, and show, which runs on a worker thread, uses it to get the UI work onto the main
	 * thread.
	 */
	private TPMessageHandler mHandler = new TPMessageHandler(this);
	@SuppressLint("HandlerLeak")
	private class TPMessageHandler extends Handler {
		/**
		 * Held weakly so that queued messages do not keep the service alive; handleMessage drops a
		 * message if the service is gone.
		 */
		private final WeakReference<TPMessageService> reference;

		public TPMessageHandler(TPMessageService service) {
			reference = new WeakReference<TPMessageService>(service);
		}

		@Override
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			if (reference.get() == null) {
				return;
			}
			// 唤醒手机屏幕 Wake up the phone screen
			LOG("UI通知相应，激活当前屏幕");
			PowerManager pm = (PowerManager) reference.get().getSystemService(
					Context.POWER_SERVICE);
			// ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is taken; the lock is held
			// only for the dispatch below, and it is taken even for an unmatched type.
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.FULL_WAKE_LOCK, "Gank");
			wl.acquire();
			// The message code is tp_type from the server: 1 shows a notification, 2 opens
			// TPMessageActivity, and any other value is only logged.
			switch (msg.what) {
			case 1:
				notificationShow((TPMessageParams) msg.obj);
				break;
			case 2:
				activityShow((TPMessageParams) msg.obj);
				break;
			default:
				LOG("没有匹配");
				break;
			}
			// The screen has been woken; it may sleep again as it usually does.
			wl.release();
		}
	}

	private String appid;
	private String coop;
	private String clientPassWordKey;
	private TP_SharedPreferences mPreferences;

	/**
	 * 注冊定时启动服务(VISIT_INTERVAL)
	 * Register a repeating alarm that starts this service every VISIT_INTERVAL
	 */
	public static void registerTpService(Context context) {
		LOG("调用注册 registerTpService");
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(context, TPMessageService.class);
		// The same request code and the same target intent give the same PendingIntent, so calling
		// this again replaces the existing alarm rather than adding a second one.
		int requestCode = 0;
		PendingIntent pendIntent = PendingIntent.getService(context,
				requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Set the AlarmManager service
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
				(int) SystemClock.elapsedRealtime(), VISIT_INTERVAL, pendIntent);
		LOG("全局闹钟设置完毕，每隔" + VISIT_INTERVAL / 1000 + "秒执行TPMessageService 一次");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		LOG("TPMessageService 被启动");
		// The request does network I/O, so it runs on a new thread; with no connected network this
		// start does nothing and the next alarm tries again.
		if (isNetworkAvailable()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					LOG("TPMessageService 通知线程，被执行");
					// 启动通知推送
					notificationMessage(intent);
				}
			}).start();
		} else {
			LOG("因网络未连接，取消这次获取数据定时。");
		}
		// Not restarted if killed; the repeating alarm is what starts it again.
		return START_NOT_STICKY;
	}

	/**
	 * 推送通知(push notification)
	 */
	private void notificationMessage(Intent intent) {
		// The alarm intent carries no extras, so on alarm starts this is null and the stored user
		// ID is used instead.
		String userName = intent.getStringExtra("name");
		mPreferences = new TP_SharedPreferences(getApplicationContext());
		String loginName = mPreferences.getUserID();
		LOG("TPMessageService 当前用户是" + loginName);
		if (userName == null) {
			userName = loginName;
		}
		requestData(userName);
	}

	/**
	 * Returns true as soon as any network reports CONNECTED; a missing service or any exception
	 * gives false.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivity;
		NetworkInfo info[];
		boolean isok = false;
		try {
			connectivity = (ConnectivityManager) getApplication()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				info = connectivity.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							isok = true;
							break;
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isok;
	}

	/**
	 * 发送数据请求(Send a data request)
	 */

	private void requestData(String userName) {
		// These three values are looked up by resource name at runtime, so each string resource
		// must exist or getString throws, and nothing is shown for that start.
		appid = getResources().getString(
				getResources().getIdentifier("appid", "string",
						getPackageName()));
		coop = getResources().getString(
				getResources().getIdentifier("coop", "string", getPackageName()));
		clientPassWordKey = getResources().getString(getResources().getIdentifier("clientPassWordKey", "string", getPackageName()));
		StringBuilder url = new StringBuilder(TP_Static.getNOTIFICATION());
		// For example appid A, channel C, user U and stored version 5 give
		// "...appId=A&channel=C&userName=U&version=5&sign=" followed by the digest of "AU" under
		// clientPassWordKey.
		url.append("appId=").append(appid).append("&channel=").append(coop)
				.append("&userName=").append(userName).append("&version=")
				.append(mPreferences.getPushServiceNumber()).append("&sign=")
				.append(TP_Static.getDigest(appid + userName,clientPassWordKey));
		LOG("发送数据请求地址详细：" + url.toString());
		try {
			String response = TP_Http.post(url.toString());

			JSONObject object = new JSONObject(response);
			// The version is saved before flag is checked, so a reply with flag false still
			// advances the version sent in the next request.
			mPreferences.setPushServiceNumber(object.getLong("version"));
			boolean flag = object.getBoolean("flag");
			if (flag) {
				// "open" is optional and defaults to 0, which means the notification opens the
				// click URL rather than an app.
				int open = 0;
				if (object.has("open")) {
					open = object.getInt("open");
				}
				Log.d("TPMessageService", "open" + open);
				// Every other key is read with a getter that throws JSONException when it is
				// missing, and the catch below then swallows it, so an incomplete reply shows
				// nothing.
				TPMessageParams mParams = new TPMessageParams(
						object.getInt("type"), object.getString("pricture"),
						object.getString("title"),
						object.getString("content"), object.getString("click"),
						open, object.getString("package"));
				 show(mParams);
			}
		} catch (Exception ex) {
			// Network, parse and image-saving failures all end here, so a failed cycle just waits
			// for the next alarm.
			Log.d("TPMessageService", "requestData 数据解析错误");
		}
	}

	/**
	 * 发送UI消息(Send UI messages)
	 * 类型2先下载图片保存到外部存储，标题替换为图片文件名；失败则不发送
	 */
	private void show(TPMessageParams params) throws IOException {
		// Only type 2 with a picture URL downloads an image; every other reply goes straight to
		// the handler.
		if (2 == params.tp_type && params.tp_picture != null) {
			FileOutputStream fos = null;
			try {
				byte[] bytes = readStream(getImageStream(params.tp_picture));
				Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0,
						bytes.length);
				Random rnd = new Random();
				// The title is replaced by the saved file name, which activityShow passes on as
				// the "picture" extra.
				params.tp_title = "message" + rnd.nextLong() + ".jpg";
				File file = new File(Environment.getExternalStorageDirectory(),
						params.tp_title);
				if (file.exists()) {
					file.delete();
				}
				fos = new FileOutputStream(new File(
						Environment.getExternalStorageDirectory(),
						params.tp_title));
				// A non-200 response gives a null stream and undecodable bytes give a null bitmap;
				// either one throws here or earlier and is caught below.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} catch (Exception e) {
				e.printStackTrace();
				// On any failure the message is not sent, so no activity opens without its image
				// file.
				return;
			} finally {
				if (fos != null) {
					fos.close();
				}
			}
		}
		Message msg = new Message();
		msg.what = params.tp_type;
		msg.obj = params;
		mHandler.sendMessage(msg);
		LOG("发送UI通知");
	}

	/**
	 * 跳转至Activty 界面(Jump to the Activty interface)
	 */
	private void activityShow(TPMessageParams params) {
		// tp_title here holds the image file name that show set, not the server's title.
		Intent it = new Intent(TPMessageService.this, TPMessageActivity.class);
		it.putExtra("click", params.tp_click);
		it.putExtra("picture", params.tp_title);
		it.putExtra("openGame", params.tp_openGame);
		it.putExtra("package", params.tp_package);
		// A service has no task of its own, so the new activity needs NEW_TASK to be started from
		// it.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(it);
	}

	/**
	 * A non-static inner class, so each instance is tied to its service; it only carries a parsed
	 * reply to the handler.
	 */
	class TPMessageParams implements Serializable{
		private static final long serialVersionUID = 8356350333208937696L;
		
		public TPMessageParams(int type, String picture, String title,
				String content, String click, int open, String packagename) {
			super();
			this.tp_type = type;
			this.tp_picture = picture;
			this.tp_title = title;
			this.tp_content = content;
			this.tp_click = click;
			this.tp_openGame = open;
			this.tp_package = packagename;
		}

		public int tp_type;// 通知类型 type = 1 (Notification 类型) type = 2 (Activity类型)
		public String tp_picture;// 图片url(类型为2 为必须属性) type = 2 (Activity必须属性)
		public String tp_title; // 标题(type = 1 必须)
		public String tp_content; // 说明
		public String tp_click; // 跳转url
		public int tp_openGame;
		public String tp_package;
		public String tp_packlink;
	}

	/**
	 * 跳转至Notification 推送
	 */
	private void notificationShow(TPMessageParams params) {
		LOG("Notification 通知类型确定");
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notif = new Notification();
		// The icon is looked up by drawable name, so the app must ship a drawable called tp_state.
		notif.icon = getResources().getIdentifier("tp_state", "drawable",getPackageName());
		// 根据Android SDK文档 这个字段已经过时，但是如果不设置这个字段部分的手机就不会出现气泡提醒
		// According to the Android SDK documentation is deprecated, but if you do not set this section will not be the phone bubble prompt
		notif.tickerText = params.tp_title;
		// AUTO_CANCEL clears the notification on tap; -1 matches Notification.STREAM_DEFAULT for
		// the default sound.
		notif.flags = Notification.FLAG_AUTO_CANCEL;
		notif.defaults = Notification.DEFAULT_SOUND;
		notif.audioStreamType = -1;
		Intent intent;
		// An app is launched only when open is 1 and the package is both installed and launchable;
		// otherwise tp_click is opened as a VIEW URI.
		if (params.tp_openGame == 1) {
			LOG("open = 1");
			if (params.tp_package != null
					&& isAvailable(getApplicationContext(), params.tp_package)
					&& getPackageManager().getLaunchIntentForPackage(params.tp_package) != null) {
				intent = getPackageManager().getLaunchIntentForPackage(
						params.tp_package);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				LOG("打开指定游戏");
			} else {
				intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(params.tp_click);
				intent.setData(content_url);
				LOG("打开指定地址");
			}
		} else {
			intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(params.tp_click);
			intent.setData(content_url);
			LOG("打开指定地址");
		}
		// FLAG_ONE_SHOT lets the tap intent fire only once.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_ONE_SHOT);
		notif.setLatestEventInfo(this, params.tp_title, params.tp_content,
				contentIntent);
		// The id is the stored version, with 0 mapped to 1; for example version 42 gives id 42,
		// and a later notification with the same version replaces it. The long goes through text
		// to parseInt, so it has to fit in int range.
		mNotificationManager
				.notify(Integer
						.parseInt(String
								.valueOf(mPreferences.getPushServiceNumber() == 0 ? 1
										: mPreferences.getPushServiceNumber())),
						notif);
		LOG("Notification 通知成功");
	}

	/**
	 * Waits up to 5 seconds to connect and returns null for any status other than 200.
	 */
	public InputStream getImageStream(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() == 200) {
			return conn.getInputStream();
		}
		return null;
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outstream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outstream.write(buffer, 0, len);
		}
		outstream.close();
		inStream.close();
		return outstream.toByteArray();
	}

	/**
	 * Builds the list of every installed package name and checks whether it contains the one
	 * given.
	 */
	private boolean isAvailable(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
		// 从pinfo中将包名字逐一取出，压入pName list中
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
	}

	/**
	 * Forwards to the app-wide logger so that this service logs the same way as the rest of the
	 * app.
	 */
	public static void LOG(String log) {
		Renlalio.LOG(log);
	}
}
