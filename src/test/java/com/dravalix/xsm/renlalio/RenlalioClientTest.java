/*
 * Drives the game's SDK calls for login, pay, share, Facebook binding, the user center, user and
 * role reports, and the platform's logout, and checks what reaches the game, the screen, the
 * server's request and report lists, and the log. Before each test, setUp takes a fresh
 * PlatformServer from Phone.setUp and the application's shadow. Most tests then call
 * Phone.loggedIn, or Phone.launch and later ThirdPartSdk.doSdkLogin, before the call under test.
 * Results are read from ThirdPartRenlalio's static fields, toasts, started activities and the
 * lines Phone records as printed. The asserts therefore depend on the order of calls and on
 * letting the main looper run.
 */
package com.dravalix.xsm.renlalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;

import com.dravalix.fanxian.FanXian;
import com.dravalix.fanxian.Phone;
import com.dravalix.fanxian.ThirdPartSdk;
import com.renlalio.platform.PlatformActivity;
import com.renlalio.platform.TP_JavaScript;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stubs.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class RenlalioClientTest {
	/**
	 * Server returned by Phone.setUp; its requests and reports lists record what the client sent,
	 * and its url() is the base every platform address is checked against.
	 */
	private PlatformServer server;
	/**
	 * Shadow of the application, used to read the activities the code started.
	 */
	private ShadowApplication app;

	@Before
	public void setUp() throws Exception {
		server = Phone.setUp();
		app = shadowOf(RuntimeEnvironment.getApplication());
	}

	/**
	 * True once any recorded printed line starts with the game's startGame call, whatever its
	 * arguments; the login tests use it to tell whether the game was entered.
	 */
	private static boolean gameStarted() {
		return Phone.printed.stream().anyMatch(line -> line.startsWith("game: startGame("));
	}

	@Test
	public void theLoginReachesTheGameOnceTheGameAsksAndIsTracked() throws Exception {
		// A marker on the card that was made but never written holds no id; the login fetches one.
		new File(Environment.getExternalStorageDirectory(), ".tee").createNewFile();
		// Launching alone shows the welcome-back toast but must not enter the game; the game is
		// entered only after doSdkLogin below.
		Phone.launch();
		assertFalse(gameStarted());
		assertTrue(ShadowToast.showedToast(ThirdPartRenlalio.sUserName + "，歡迎回來！"));
		ThirdPartSdk.doSdkLogin();
		// The game receives name, user id and session id in that order, comma-joined, exactly as
		// ThirdPartRenlalio's statics hold them after the login.
		assertTrue(Phone.printed("game: startGame(" + ThirdPartRenlalio.sUserName + "," + ThirdPartRenlalio.sUserID
				+ "," + ThirdPartRenlalio.sSessionID + ")"));
		// The login is also written under the tracking log tag as "onLogin " plus the user id.
		assertTrue(ShadowLog.getLogsForTag("TalkingData").stream()
				.anyMatch(log -> log.msg.equals("onLogin " + ThirdPartRenlalio.sUserID)));
	}

	@Test
	public void withoutNetworkTheLoginFails() {
		Phone.setNetwork(false);
		Phone.loggedIn();
		// Polled rather than asserted at once, because the failure line may come after loggedIn
		// returns.
		Phone.waitFor(() -> Phone.printed("------------登陆失败-----------"));
		assertNull(ThirdPartRenlalio.sUserID);
		assertFalse(gameStarted());
		// The empty request list shows the login failed before anything was sent to the server.
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void payOpensThePayPageWithTheOrderIdAndItsPayAfterToastsTheSuccess() {
		Phone.loggedIn();
		ThirdPartSdk.doSdkPay("name", "", "", 6000, (short) 1, (short) 2, 10001L);
		// The second identical call comes while the first payment is in progress; the count of 1
		// below shows it sent no second order request.
		ThirdPartSdk.doSdkPay("name", "", "", 6000, (short) 1, (short) 2, 10001L);
		Intent pay = Phone.nextActivity();
		String order = pay.getStringExtra("gameTradeId");
		// For an amount of 6000 the pay page gets index -2 and goodName 450元寶, and its loaded
		// address carries the same trade id as the intent.
		assertEquals(-2, pay.getIntExtra("index", 0));
		assertEquals("450元寶", pay.getStringExtra("goodName"));
		assertEquals(1, server.requests.stream().filter(line -> line.contains("ac=order&lsid=1&gsid=2")).count());
		PlatformActivity page = Phone.page(pay);
		assertTrue(Phone.loaded(page.mWebView).startsWith(server.url() + "/gamecenter/service/logic/buyservlet?"));
		assertTrue(Phone.loaded(page.mWebView).contains("gametradeid=" + order));

		((TP_JavaScript) shadowOf(page.mWebView).getJavascriptInterface("renlalio")).payAfter(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast("儲值成功！"));
		// The pay flag is cleared after payAfter, so a later payment can start.
		assertFalse(ThirdPartRenlalio.sIsPaying);
		// The 6000 passed to doSdkPay is expected as "60 CNY" in the tracking log, after the user
		// id and the order id.
		assertTrue(ShadowLog.getLogsForTag("TalkingData").stream()
				.anyMatch(log -> log.msg.equals("onPay " + ThirdPartRenlalio.sUserID + " " + order + " 60 CNY")));
	}

	@Test
	public void aRefusedPaymentLeavesTheNextOneFree() {
		// With the network off the login fails, so the 4000 payment below is made with no
		// logged-in user.
		Phone.setNetwork(false);
		Phone.launch();
		ThirdPartSdk.doSdkPay("name", "", "", 4000, (short) 1, (short) 2, 10001L); // a month card before the login
		Phone.setNetwork(true);
		ThirdPartSdk.doSdkLogin();
		Phone.waitFor(() -> ThirdPartRenlalio.sUserID != null);
		// The 6000 call still opens its page with 450元寶 after the earlier refused payment and a
		// 0-amount one, so neither of those blocks it.
		ThirdPartSdk.doSdkPay("name", "", "", 0, (short) 1, (short) 2, 10001L);
		ThirdPartSdk.doSdkPay("name", "", "", 6000, (short) 1, (short) 2, 10001L);
		assertEquals("450元寶", Phone.nextActivity().getStringExtra("goodName"));
	}

	@Test
	public void withoutOrderIdThePayToastsTheFailureAndFreesTheLockAndTheMonthCard() throws Exception {
		Phone.loggedIn();
		// A stopped server gives an address where nothing answers; pointing renlalio.platform.url
		// at it makes the order request fail.
		PlatformServer down = new PlatformServer();
		down.stop();
		System.setProperty("renlalio.platform.url", down.url());
		ThirdPartSdk.doSdkPay("name", "", "", 4000, (short) 1, (short) 2, 10001L);
		Phone.waitFor(() -> ShadowToast.showedToast("訂單號獲取失敗！請稍後再試！"));
		// The failure clears the pay flag and starts no pay page.
		assertFalse(ThirdPartRenlalio.sIsPaying);
		assertNull(app.getNextStartedActivity());
		// Back on the live server, a 300 payment must open its page, with 22元寶 and the price 300
		// unchanged, so the failed 4000 payment left nothing behind.
		System.setProperty("renlalio.platform.url", server.url());
		ThirdPartSdk.doSdkPay("name", "", "", 300, (short) 1, (short) 2, 10001L);
		Intent pay = Phone.nextActivity();
		assertEquals("22元寶", pay.getStringExtra("goodName"));
		assertEquals(300, pay.getIntExtra("goodPrice", 0));
	}

	@Test
	public void eachPlatformsShareToastsItsResultAndQQZoneStartsNoneAndHidesTheDialog() {
		Phone.loggedIn();
		// Each of these four platforms must toast the same success text; resetting the toast
		// shadow every round makes getTextOfLatestToast read only that round's toast.
		for (int platform : new int[] {ThirdPartRenlalio.PLATFORM_SINA_WB, ThirdPartRenlalio.PLATFORM_TENCENT_WB,
				ThirdPartRenlalio.PLATFORM_FB, ThirdPartRenlalio.PLATFORM_GOOGLE_PLUS}) {
			ShadowToast.reset();
			ThirdPartSdk.shareText("hello", platform);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
		}
		ShadowToast.reset();
		// Empty text on the same platform gives the failure toast instead.
		ThirdPartSdk.shareText("", ThirdPartRenlalio.PLATFORM_FB);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("分享失敗！請稍後重試！", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// QQ zone shows no toast, and once the looper has run, the latest dialog is no longer
		// showing.
		ThirdPartSdk.shareText("hello", ThirdPartRenlalio.PLATFORM_QQZONE);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void bindingFacebookOpensItsPlatformPage() {
		Phone.loggedIn();
		ThirdPartSdk.bindFB();
		Intent facebook = Phone.nextActivity();
		// The Facebook page is opened with index -3, and its "facebook" extra holds the server's
		// fbnavservice address with the user id and a session id; the page loads exactly that
		// address.
		assertEquals(-3, facebook.getIntExtra("index", 0));
		String path = facebook.getStringExtra("facebook");
		assertTrue(path.startsWith(server.url() + "/gamecenter/fbnavservice?userid=" + ThirdPartRenlalio.sUserID + "&sessionid="));
		assertEquals(path, Phone.loaded(Phone.page(facebook).mWebView));
	}

	@Test
	public void theUserCenterOpensItsTab() {
		Phone.loggedIn();
		ThirdPartSdk.openUserManager();
		Intent center = Phone.nextActivity();
		// The user center opens with index 10, and its page address also carries tab=10.
		assertEquals(10, center.getIntExtra("index", 0));
		String page = Phone.loaded(Phone.page(center).mWebView);
		assertTrue(page.startsWith(server.url() + "/gamecenter/platform?") && page.contains("tab=10"));
	}

	@Test
	public void theUserAndRoleReportsReachThePlatform() {
		Phone.loggedIn();
		// Each report is awaited before the next is sent, so reports.get(0) is the user report and
		// get(1) the role report.
		ThirdPartSdk.sendCPUserId();
		Phone.waitFor(() -> server.reports.size() == 1);
		ThirdPartSdk.sendCPRole("hero");
		Phone.waitFor(() -> server.reports.size() == 2);
		Map<String, String> user = server.reports.get(0), role = server.reports.get(1);
		// The user report is action 4 with the user id, game user 10001, server 2 and the server
		// name; the role report is action 5 with role 20001 and the name given to sendCPRole.
		assertEquals("4", user.get("action"));
		assertEquals(ThirdPartRenlalio.sUserID, user.get("userid"));
		assertEquals("10001", user.get("gameuserid"));
		assertEquals("2", user.get("gameserverid"));
		assertEquals("一服", user.get("gameservername"));
		assertEquals("5", role.get("action"));
		assertEquals("20001", role.get("roleid"));
		assertEquals("hero", role.get("rolename"));
	}

	@Test
	public void reportsBeforeALoginAreNotSent() throws Exception {
		Phone.setNetwork(false);
		Phone.launch();
		ThirdPartSdk.sendCPUserId();
		ThirdPartSdk.sendCPRole("hero");
		// The login failed offline, so both reports have no user; the fixed one-second sleep gives
		// any background send time to arrive before the empty-list check.
		Thread.sleep(1000);
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void thePlatformsLogoutRestartsTheGame() {
		FanXian game = Phone.loggedIn();
		// The platform's close broadcast, sent from the game; after the looper runs, FanXian is
		// started again and the current process is marked killed.
		game.sendBroadcast(new Intent("com.renlalio.platform.CLOSE_GMAE"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FanXian.class.getName(), Phone.nextActivity().getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
