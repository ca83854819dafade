/*
 * Runs the push message service, the boot and install referrer receivers and the game's tracking
 * calls under Robolectric, and checks what they leave behind: notifications, started activities,
 * scheduled alarms, shared preferences, and log lines that the SDK classes on the test classpath
 * write under their own tags. Each test starts from Phone.setUp, which supplies the local
 * PlatformServer that the client talks to. Tests fill the server's push queue and read back its
 * request log.
 */
package com.renlalio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.dravalix.fanxian.FanXian;
import com.dravalix.fanxian.Phone;
import com.dravalix.fanxian.ThirdPartSdk;
import com.dravalix.xsm.renlalio.ThirdPartRenlalio;
import com.renlalio.track.Teeplaytrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import stubs.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class PushAndTrackingTest {
	private PlatformServer server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		// The server returned here is the one whose message queue the tests fill and whose request
		// lines they assert on.
		server = Phone.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Hands the intent straight to every receiver the application has registered for it, on the
	 * calling thread, so the assertions right after see the receivers' effects.
	 */
	private void receive(Intent intent) {
		for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(intent)) {
			receiver.onReceive(app, intent);
		}
	}

	/**
	 * Builds a push message in the shape the server hands out; the picture address goes under the
	 * key "pricture", and open and package choose what a click does.
	 */
	private static JSONObject message(int type, String picture, int open, String game) throws Exception {
		return new JSONObject().put("type", type).put("pricture", picture).put("title", "活動").put("content", "新活動開始")
				.put("click", "http://127.0.0.1/event").put("open", open).put("package", game);
	}

	@Test
	public void pushMessagesAreAskedAtTheSignedAddressAndShownAsNotificationOrPicture() throws Exception {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Type 1 with no picture is expected to end as a plain notification.
		server.queueMessage(message(1, "", 0, ""));
		Robolectric.buildService(TPMessageService.class).create().startCommand(0, 1);
		Phone.waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("活動", shown.tickerText.toString());
		// The service must have released its wake lock by the time the notification is shown.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Worked example: the sign is MD5 of appId, userName and key run together, "1001" + "NONE"
		// + "fanxian-client-key", and version 0 is sent before any answer has been seen.
		assertEquals("POST /gamecenter/service/push/message?appId=1001&channel=1&userName=NONE&version=0&sign="
				+ ThirdPartSdk.MD5("1001NONEfanxian-client-key"), server.requests.get(0));

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Type 2 names a PNG served by the server and a package that is not installed, so the
		// click should fall back to the URL.
		server.queueMessage(message(2, server.putFile("news.png", png.toByteArray()), 1, "no.such.game"));
		Robolectric.buildService(TPMessageService.class).create().startCommand(0, 2);
		Intent started = Phone.nextActivity();
		// The server answered the first request with version 1, since it counts up on each push
		// request, and the client sends that back.
		assertTrue(server.requests.get(1).contains("&version=1&"));
		assertEquals(TPMessageActivity.class.getName(), started.getComponent().getClassName());
		// The picture extra is a path under external storage; a non-empty file there shows the
		// image was downloaded.
		assertTrue(new File(Environment.getExternalStorageDirectory(), started.getStringExtra("picture")).length() > 0);

		TPMessageActivity picture = Robolectric.buildActivity(TPMessageActivity.class, started).setup().get();
		((android.view.ViewGroup) picture.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertEquals(Uri.parse("http://127.0.0.1/event"), shadowOf(picture).getNextStartedActivity().getData());
		// The same intent with this app's own package makes the click start the game activity
		// instead of opening the URL.
		picture = Robolectric.buildActivity(TPMessageActivity.class,
				new Intent(started).putExtra("package", app.getPackageName())).setup().get();
		((android.view.ViewGroup) picture.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertEquals(FanXian.class.getName(), shadowOf(picture).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theBootReceiverSetsThePushAlarmAgain() {
		receive(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// 30 * 60 * 1000 = 1,800,000 ms, a repeating alarm every 30 minutes.
		assertEquals(30 * 60 * 1000, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());
	}

	@Test
	public void theInstallReferrerIsKeptCutAndSentWithTheNextLogin() {
		String campaign = "utm_source=ads&utm_medium=banner&utm_campaign=winter";
		receive(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("pid", "p1").putExtra("referrer", campaign));
		// With both pid and referrer present, pid is what gets stored.
		assertEquals("p1", app.getSharedPreferences("renlalio", 0).getString("referrer", null));
		receive(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("c", "c1").putExtra("pid", "p1"));
		// c takes precedence over pid.
		assertEquals("c1", app.getSharedPreferences("renlalio", 0).getString("referrer", null));
		receive(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", campaign));
		// With only a referrer, the first 30 characters are kept:
		// "utm_source=ads&utm_medium=bann".
		assertEquals(campaign.substring(0, 30), app.getSharedPreferences("renlalio", 0).getString("referrer", null));
		// Seven receivers on the classpath log "onReceive" for an install referrer, so three
		// broadcasts give 3 * 7 log lines.
		assertEquals(3 * 7, ShadowLog.getLogs().stream().filter(log -> log.msg.startsWith("onReceive")).count());

		Phone.launch();
		// The login request (action=2) must carry the shortened referrer, URL-encoded.
		assertTrue(server.requests.stream().anyMatch(line -> line.contains("action=2") && line.contains("referrer="
				+ Uri.encode(campaign.substring(0, 30)))));
	}

	@Test
	public void theTrackingCallsReachTheirSdks() {
		ActivityController<FanXian> game = Robolectric.buildActivity(FanXian.class).create();
		ThirdPartSdk.doSdkLogin();
		game.start().resume();
		// Two login answers are awaited before the user id is read.
		Phone.waitFor(() -> Phone.loginAnswers() == 2);
		String user = ThirdPartRenlalio.sUserID;
		// 1999 is given in cents; the AppsFlyer event below expects it as "19.99".
		Teeplaytrack.payCallback(app, user, "O1", "purchase", 1999, "TB");
		String[] expected = {"AppsFlyer:setAppsFlyerKey af-dev-key", "AppsFlyer:sendTracking", "TalkingData:init appcpa-key renlalio",
				"Metaps:sendAction metaps-user metaps-name metaps-key 0", "PartyTrack:start 1000 adways-secret",
				"Tapjoy:requestTapjoyConnect tapjoy-app tapjoy-secret", "AppFlood:initialize papaya-key papaya-secret 0",
				"InMobi:initialize inmobi-key", "SponsorPay:start sponsorpay-key null null", "Facebook:publishInstallAsync facebook-app",
				"TalkingData:onLogin " + user, "AppsFlyer:setAppUserId " + user, "AppsFlyer:sendTrackingWithEvent onLogin " + user,
				"AppsFlyer:sendTrackingWithEvent payCallback 19.99"};
		for (String call : expected) {
			// The limit of 2 splits only at the first colon, so a message that contains a colon
			// stays whole.
			String[] tagAndMessage = call.split(":", 2);
			List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tagAndMessage[0]);
			// Only presence is checked, not order, and the call itself is the failure message.
			assertTrue(call, logs.stream().anyMatch(log -> log.msg.equals(tagAndMessage[1])));
		}
	}
}
