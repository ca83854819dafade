/*
 * Covers the platform screens: the floating logo and its menu, the page's JavaScript bridge,
 * downloads through TP_DownLoadService, photo uploads, the side popup menu, the recharge dialog,
 * and the pay and Facebook dialogs. Each test gets a fresh server from Phone.setUp and opens pages
 * through Phone. Outcomes are read from started intents, toasts, a web view's last loaded address,
 * files on the external storage card and the server's request list. Background work is awaited
 * with Phone.waitFor, and main-thread work by idling the main looper. The helpers find and
 * assertGameRestarted are shared by several tests, for view lookup and for the restart a
 * close-game call must cause.
 */
package com.renlalio.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.dravalix.fanxian.FanXian;
import com.dravalix.fanxian.Phone;
import com.dravalix.xsm.renlalio.ThirdPartRenlalio;
import com.renlalio.fb.FBActivity;
import com.renlalio.main.Renlalio;
import com.renlalio.menu.MyPopupWindow;
import com.renlalio.pay.TP_PayActivity;
import com.renlalio.pay.TP_PayDialog;
import com.renlalio.platform.download.TP_DownLoadService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import stubs.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class PlatformScreensTest {
	/**
	 * External storage root; downloads are checked under renlalio/download and the copies of
	 * picked photos under .teeimages.
	 */
	private final File card = Environment.getExternalStorageDirectory();
	private PlatformServer server;
	private ShadowApplication app;

	@Before
	public void setUp() throws Exception {
		server = Phone.setUp();
		app = shadowOf(RuntimeEnvironment.getApplication());
	}

	/**
	 * The object the page registered under the JavaScript name "renlalio".
	 */
	private static TP_JavaScript bridge(PlatformActivity page) {
		return (TP_JavaScript) shadowOf(page.mWebView).getJavascriptInterface("renlalio");
	}

	/**
	 * Depth-first in pre-order: the root itself is returned if it matches, otherwise the first
	 * match in child order, or null when none; a view that is not a ViewGroup stops the loop at
	 * once.
	 */
	private static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private void assertGameRestarted() {
		// Lets the close broadcast be handled before the started-activity queue is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent restart;
		// Drops started intents that have no component, stopping at the first one that has one;
		// that intent must start FanXian.
		while ((restart = app.getNextStartedActivity()) != null && restart.getComponent() == null) {
		}
		assertEquals(FanXian.class.getName(), restart.getComponent().getClassName());
	}

	@Test
	public void theFloatingLogoOpensTheMenuWhoseButtonsOpenThePlatformPagesAndHidesUntilShownAgain() {
		FanXian game = Phone.loggedIn();
		Renlalio renlalio = ThirdPartRenlalio.mRenlalio;
		// The private floating UI, read by reflection; it must be attached to the game's window
		// manager and visible.
		View ui = ReflectionHelpers.getField(renlalio, "mRenlalioUI");
		assertTrue(((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews().contains(ui));
		assertEquals(View.VISIBLE, ui.getVisibility());
		String[] buttons = {"mUser", "mPay", "mShop", "mGames", "mNews", "mHelper"};
		// Six buttons but five page indexes: the first five clicks each start PlatformActivity
		// with the index at the same position (mUser 3, mPay 2, mShop 4, mGames 0, mNews 7), and
		// the sixth, mHelper, is checked only by what follows the loop.
		int[] pages = {3, 2, 4, 0, 7};
		for (int i = 0; i < buttons.length; i++) {
			View logo = ReflectionHelpers.getField(renlalio, "mLogoUI");
			long now = SystemClock.uptimeMillis();
			logo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
			// Down and up at the same point and time make a tap at (5,5) on the logo.
			logo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
			// The host runs a view animation only if its start time stays as set; the logo's is
			// started right after, so it is set again, as a phone's next frame would draw it.
			logo.setAnimation(logo.getAnimation());
			// Three seconds of looper time let the menu open, after which each button must be
			// attached to the floating UI.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			View button = ReflectionHelpers.getField(renlalio, buttons[i]);
			assertEquals(ui, button.getParent());
			button.performClick();
			// 100 ms lets the work posted by the click start its page.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (i < pages.length) {
				Intent page = app.getNextStartedActivity();
				assertEquals(PlatformActivity.class.getName(), page.getComponent().getClassName());
				assertEquals(pages[i], page.getIntExtra("index", -1));
			}
		}
		// After the loop no page is left unread, the floating UI is gone and the hidden-icon toast
		// was shown.
		assertNull(app.getNextStartedActivity());
		assertEquals(View.GONE, ui.getVisibility());
		assertTrue(ShadowToast.showedToast("懸浮圖示已隱藏"));
		// setVisible(true) is reported back by getVisible, and setVisible(false) sets the UI to
		// GONE again.
		renlalio.setVisible(true);
		assertTrue(renlalio.getVisible());
		renlalio.setVisible(false);
		assertEquals(View.GONE, ui.getVisibility());
	}

	@Test
	public void thePageBridgeOpensItemsPagesAndAppsAndClosesTheGame() {
		Phone.loggedIn();
		PlatformActivity page = Phone.page(0);
		TP_JavaScript js = bridge(page);
		js.openItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		// openItem(2) changes the page's private index field once the looper has run.
		assertEquals(2, (int) ReflectionHelpers.getField(page, "index"));
		js.alert("hello");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast("hello"));

		ShadowActivity screen = shadowOf(page);
		// The ftp address starts nothing, so the first activity started is the http one's, with
		// the address as its data.
		js.openURL("ftp://127.0.0.1/a");
		js.openURL("http://127.0.0.1/a");
		assertEquals(Uri.parse("http://127.0.0.1/a"), screen.getNextStartedActivity().getData());
		js.openPayDialog("/pay?id=1");
		Intent pay = screen.getNextStartedActivity();
		// A relative path is prefixed with the server address, and the pay activity's web view
		// loads the full address.
		assertEquals(server.url() + "/pay?id=1", pay.getStringExtra("path"));
		TP_PayActivity payPage = Robolectric.buildActivity(TP_PayActivity.class, pay).setup().get();
		assertEquals(server.url() + "/pay?id=1", Phone.loaded(find(payPage.getWindow().getDecorView(), WebView.class)));
		js.openWebView("http://127.0.0.1/web");
		// An absolute address is passed on unchanged.
		assertEquals("http://127.0.0.1/web", screen.getNextStartedActivity().getStringExtra("path"));

		String self = page.getPackageName();
		// checkApp answers "none" for a missing package and the version name for an installed one;
		// the test app's is 1.0.
		assertEquals("none", js.checkApp("no.such.game"));
		assertEquals("1.0", js.checkApp(self));
		js.startApp(self);
		assertEquals(FanXian.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
		js.startApp("no.such.game");
		assertNull(screen.getNextStartedActivity());
		assertTrue(js.checkAvailableSDCardSpace(1024));
		// 1024 bytes fit, but 1L << 40 bytes (1 TiB) is more than the card reports as free.
		assertFalse(js.checkAvailableSDCardSpace(1L << 40));

		js.sendCloseGameBroadcast();
		// Closing the game from the page finishes the page and restarts FanXian.
		assertTrue(page.isFinishing());
		assertGameRestarted();
	}

	@Test
	public void aPageDownloadIsSavedOrResumedWithRangeFollowedByTheBarAndNotTakenTwice() throws Exception {
		PlatformActivity page = Phone.page(0);
		byte[] data = new byte[3000];
		// All 3000 bytes are 7, so the byte compare below catches any misplaced or missing data.
		Arrays.fill(data, (byte) 7);
		String url = server.putFile("game.apk", data);
		// A download of the server's file with a declared length of 3000; the service intent it
		// starts is taken from the application.
		shadowOf(page.mWebView).getDownloadListener().onDownloadStart(url, "", "", "application/vnd.android.package-archive", 3000);
		Intent start = app.getNextStartedService();
		ServiceController<TP_DownLoadService> service = Robolectric.buildService(TP_DownLoadService.class, start).create();
		synchronized (server) { // the stand-in answers no request until both have come
			// Two starts for the same address: the first is queued and the second is reported as
			// already downloading, per the two toasts below.
			service.startCommand(0, 1);
			service.startCommand(0, 2);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast("已加入下載隊列"));
		assertTrue(ShadowToast.showedToast("該檔案已在下載中"));
		File saved = new File(card, "renlalio/download/game.apk");
		// Waits until the file holds all 3000 bytes and the service's newPath is cleared.
		Phone.waitFor(() -> saved.length() == 3000 && service.get().newPath == null);
		assertTrue(Arrays.equals(data, Files.readAllBytes(saved.toPath())));
		View bar = ReflectionHelpers.getField(page, "mBarLayout");
		// The page's progress bar is hidden once the download is done.
		assertEquals(View.GONE, bar.getVisibility());
		// installApp for the same address starts an activity with the saved file's URI as data.
		bridge(page).installApp(url);
		assertEquals(Uri.fromFile(saved), shadowOf(page).getNextStartedActivity().getData());

		// The file is cut to its first 1000 bytes and the server copy's last byte set to 9, so
		// only a download that resumes from byte 1000 ends with matching data; the request must
		// carry Range bytes=1000-3000.
		Files.write(saved.toPath(), Arrays.copyOf(data, 1000));
		data[2999] = 9;
		server.putFile("game.apk", data);
		service.startCommand(0, 3);
		Phone.waitFor(() -> saved.length() == 3000 && service.get().newPath == null);
		service.destroy();
		assertTrue(Arrays.equals(data, Files.readAllBytes(saved.toPath())));
		assertTrue(server.requests.contains("GET /files/game.apk Range: bytes=1000-3000"));
		assertEquals(View.GONE, bar.getVisibility()); // the bytes the file held count, so the bar ends full
	}

	@Test
	public void aFailedDownloadCanBeAskedAgain() throws Exception {
		Phone.page(0);
		String url = server.url() + "/files/late.apk";
		ServiceController<TP_DownLoadService> service = Robolectric.buildService(TP_DownLoadService.class,
				new Intent().putExtra(TP_DownLoadService.KEY, url)).create().startCommand(0, 1);
		Phone.waitFor(() -> server.requests.stream().filter(line -> line.contains("late.apk")).count() == 2
				&& service.get().newPath == null);
		byte[] data = new byte[3000];
		server.putFile("late.apk", data);
		ShadowToast.reset();
		// After the file is added, a new start for the same address is queued again and completes,
		// so the failure did not leave it marked as in progress.
		service.startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast("已加入下載隊列"));
		File saved = new File(card, "renlalio/download/late.apk");
		Phone.waitFor(() -> saved.length() == 3000 && service.get().newPath == null);
		service.destroy();
	}

	private static void photo(File file) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A 64 by 64 bitmap written as JPEG at quality 90 under a parent directory created
			// first.
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Picks the photo from the gallery, as the page asks. */
	private static void pick(PlatformActivity page, File photo) {
		ShadowActivity screen = shadowOf(page);
		bridge(page).openPhoto();
		// Answers the pick intent the page started with the photo's file URI, as a gallery would.
		screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
	}

	@Test
	public void aPhotoFromTheGalleryOrTheCameraIsPostedAndThePageGetsItsAddress() throws Exception {
		PlatformActivity page = Phone.page(0);
		ShadowActivity screen = shadowOf(page);
		// Named .png but written as JPEG; the copy in .teeimages must carry the PNG signature in
		// bytes 1 to 3, so the copy is PNG-encoded.
		File gallery = new File(card, "DCIM/gallery.png");
		photo(gallery);
		pick(page, gallery);
		// The page is told the photo's server address through javascript:tpref, with a cid query
		// starting with C.
		Phone.waitFor(() -> Phone.loaded(page.mWebView).startsWith("javascript:tpref('" + server.url() + "/images/gallery.png?cid=C"));
		byte[] sent = Files.readAllBytes(new File(card, ".teeimages/gallery.png").toPath());
		assertEquals("PNG", new String(sent, 1, 3, "US-ASCII"));

		bridge(page).openCAMERA();
		Intent capture = screen.getNextStartedActivityForResult().intent;
		// The camera intent's EXTRA_OUTPUT URI is looked up in the content resolver for the file
		// path in its DATA column; the test writes the photo there.
		Cursor taken = page.getContentResolver().query((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), null, null, null, null);
		taken.moveToFirst();
		File camera = new File(taken.getString(taken.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
		photo(camera);
		// The camera answers RESULT_OK with no data, so the photo is read from the output path
		// given above.
		screen.receiveResult(capture, Activity.RESULT_OK, null);
		Phone.waitFor(() -> Phone.loaded(page.mWebView).startsWith("javascript:tpref('" + server.url() + "/images/" + camera.getName() + "?cid=C"));
		assertTrue(new File(card, ".teeimages/" + camera.getName()).length() > 0);

		bridge(page).openPhoto();
		screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(page.getContentResolver().query((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), null, null, null, null)
				.moveToFirst()); // a cancelled pick leaves the camera's photo
	}

	@Test
	public void aFailedUploadLetsTheNextPhotoThrough() throws Exception {
		PlatformActivity page = Phone.page(0);
		File gallery = new File(card, "DCIM/again.jpg");
		photo(gallery);
		// A stopped server makes the first upload fail after the photo has been copied into
		// .teeimages.
		PlatformServer down = new PlatformServer();
		down.stop();
		System.setProperty("renlalio.platform.url", down.url());
		pick(page, gallery);
		// Waits for the copy and for the upload flag to be cleared; the second pick, on the live
		// server, must then reach the page.
		Phone.waitFor(() -> new File(card, ".teeimages/again.jpg").exists() && !page.isUpLoadImage());
		System.setProperty("renlalio.platform.url", server.url());
		pick(page, gallery);
		Phone.waitFor(() -> Phone.loaded(page.mWebView).startsWith("javascript:tpref('" + server.url() + "/images/again.jpg?cid=C"));
	}

	@Test
	public void theSideMenuCallsThePageAndTheRechargeDialogOpensThePayCenter() {
		Phone.loggedIn();
		PlatformActivity page = Phone.page(0);
		String[] calls = {"gotoAppManager", "gotoRecommend", "gotoHelpCenter"};
		for (int item = 0; item < calls.length; item++) {
			// The menu is shown again every round because a click hides it; the items clicked are
			// children 1 to 3, which call the page functions in that order.
			MyPopupWindow.showPopupWindows(page, page.mWebView, page.mWebView, 800, 480, 1f);
			// The static field holds the menu shown last.
			PopupWindow menu = ReflectionHelpers.getStaticField(MyPopupWindow.class, "popupWindow");
			((ViewGroup) menu.getContentView()).getChildAt(item + 1).performClick();
			assertEquals("javascript:" + calls[item] + "()", Phone.loaded(page.mWebView));
			assertFalse(menu.isShowing());
		}
		// A page that ends with its menu open takes the menu along; the next page's menu calls that page.
		ActivityController<PlatformActivity> closing = Robolectric.buildActivity(PlatformActivity.class, page.getIntent()).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		MyPopupWindow.showPopupWindows(closing.get(), closing.get().mWebView, closing.get().mWebView, 800, 480, 1f);
		closing.destroy();
		MyPopupWindow.showPopupWindows(page, page.mWebView, page.mWebView, 800, 480, 1f);
		PopupWindow menu = ReflectionHelpers.getStaticField(MyPopupWindow.class, "popupWindow");
		((ViewGroup) menu.getContentView()).getChildAt(1).performClick();
		assertEquals("javascript:gotoAppManager()", Phone.loaded(page.mWebView));

		// Confirming the recharge dialog opens PlatformActivity with index 2 and the logged-in
		// user id.
		AlertDialog recharge = ThirdPartRenlalio.mRenlalio.dialog("餘額不足");
		recharge.show();
		recharge.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent center = app.getNextStartedActivity();
		assertEquals(PlatformActivity.class.getName(), center.getComponent().getClassName());
		assertEquals(2, center.getIntExtra("index", -1));
		assertEquals(ThirdPartRenlalio.sUserID, center.getStringExtra("userid"));
	}

	@Test
	public void thePayDialogsShowTheirPageAndTheFacebookPagesCloseGameCallsReachTheGame() throws Exception {
		FanXian game = Phone.loggedIn();
		// The pay dialog loads the given address, and clicking the first ImageView found in it
		// dismisses the dialog.
		TP_PayDialog.openDialog(game, "http://127.0.0.1/pay");
		Dialog pay = ShadowDialog.getLatestDialog();
		assertEquals("http://127.0.0.1/pay", Phone.loaded(find(pay.getWindow().getDecorView(), WebView.class)));
		find(pay.getWindow().getDecorView(), android.widget.ImageView.class).performClick();
		assertFalse(pay.isShowing());

		TP_PayDialog.openDialogFB(game, "http://127.0.0.1/fb");
		Dialog facebook = ShadowDialog.getLatestDialog();
		WebView view = find(facebook.getWindow().getDecorView(), WebView.class);
		assertEquals("http://127.0.0.1/fb", Phone.loaded(view));
		// The dialog's bridge is reached by reflection on whatever object the web view registered,
		// so no type for it is needed here; closing dismisses the dialog and restarts the game.
		Object js = shadowOf(view).getJavascriptInterface("renlalio");
		java.lang.reflect.Method close = js.getClass().getMethod("sendCloseGameBroadcast");
		close.setAccessible(true);
		close.invoke(js);
		assertFalse(facebook.isShowing());
		assertGameRestarted();

		// FBActivity opened with a path extra loads that address; its bridge's close call finishes
		// the activity and restarts the game.
		FBActivity page = Robolectric.buildActivity(FBActivity.class,
				new Intent(game, FBActivity.class).putExtra("path", "http://127.0.0.1/fbnav")).setup().get();
		view = find(page.getWindow().getDecorView(), WebView.class);
		assertEquals("http://127.0.0.1/fbnav", Phone.loaded(view));
		js = shadowOf(view).getJavascriptInterface("renlalio");
		close = js.getClass().getMethod("sendCloseGameBroadcast");
		close.setAccessible(true);
		close.invoke(js);
		assertTrue(page.isFinishing());
		assertGameRestarted();
	}
}
