/*
 * Tests the payment screens the platform page opens through its JavaScript bridge: the Google Play
 * billing activity, the TStore plugin and the renlalio test screen. Each test checks the payResult
 * call that the screen loads back into the page. setUp opens page 0 and keeps its bridge. A
 * payment is started through that bridge, the intent it starts is built into the real activity
 * with Robolectric, and the outcome is read after idling the main looper. PaidPlay is bound as the
 * billing service only when a test passes one to buy. tearDown resets the static IapPlugin.store,
 * so one test's store answer cannot reach the next test.
 */
package com.renlalio.pay.googleplay3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.Button;

import com.android.vending.billing.IInAppBillingService;
import com.dravalix.fanxian.Phone;
import com.renlalio.pay.renlalio.RenlalioActivity;
import com.renlalio.platform.PlatformActivity;
import com.renlalio.platform.TP_JavaScript;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
	/**
	 * Page and bridge from setUp; the TStore refusal test replaces both with a fresh page 0.
	 */
	private PlatformActivity page;
	private TP_JavaScript js;

	@Before
	public void setUp() throws Exception {
		Phone.setUp();
		page = Phone.page(0);
		js = (TP_JavaScript) shadowOf(page.mWebView).getJavascriptInterface("renlalio");
	}

	@After
	public void tearDown() {
		// IapPlugin.store is static; restoring UNPAID keeps a lambda set in one test from
		// answering another test's request.
		IapPlugin.store = IapPlugin.UNPAID;
	}

	/** What the page was told of the payment. */
	private String told() {
		// Idles first so a result posted to the main thread has been loaded into the web view
		// before its last address is read.
		shadowOf(Looper.getMainLooper()).idle();
		return Phone.loaded(page.mWebView);
	}

	/** Play's billing service as a test sets it to paid: it owns one item and sells the others. */
	static class PaidPlay extends IInAppBillingService.Stub {
		/**
		 * Tokens passed to consumePurchase, in call order; the owned-item test expects exactly
		 * ["old"].
		 */
		final List<String> consumed = new ArrayList<String>();
		/**
		 * Set on the billing call and read by buy's waitFor, which polls from the test thread,
		 * hence volatile.
		 */
		volatile boolean selling;

		public int isBillingSupported(int api, String pkg, String type) {
			// 0 is the billing API's OK code, so every billing type is reported as supported.
			return 0;
		}

		public Bundle getPurchases(int api, String pkg, String type, String token) {
			// One owned item, gem.owned, whose purchase data holds the token "old"; the three
			// lists are parallel, and index 0 of each describes that same purchase.
			Bundle owned = new Bundle();
			owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(List.of("gem.owned")));
			owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(List.of("{\"purchaseToken\":\"old\"}")));
			owned.putStringArrayList("INAPP_DATA_SIGNATURE", new ArrayList<String>(List.of("")));
			return owned;
		}

		public int consumePurchase(int api, String pkg, String token) {
			consumed.add(token);
			return 0;
		}

		public Bundle getBuyIntent(int api, String pkg, String sku, String type, String payload) {
			Bundle buy = new Bundle();
			// The buy intent wraps an empty intent; raising selling lets buy's wait end once the
			// activity has asked to sell.
			buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(),
					PendingIntent.FLAG_IMMUTABLE));
			selling = true;
			return buy;
		}
	}

	private GooglePlayAPI3 buy(String key, String product, String trade, PaidPlay play) {
		// Starts the purchase through the bridge; the page's next started intent is the one given
		// to GooglePlayAPI3.
		js.startGooglePay(key, product, trade);
		Intent intent = shadowOf(page).getNextStartedActivity();
		// Only when a PaidPlay is given does the test install a com.android.vending package and
		// route its billing bind intent to that object; with null, no store package exists.
		if (play != null) {
			PackageInfo store = new PackageInfo();
			store.packageName = "com.android.vending";
			shadowOf(page.getPackageManager()).installPackage(store);
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
					new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage(store.packageName),
					new ComponentName("com.android.vending", "Billing"), play);
		}
		GooglePlayAPI3 activity = Robolectric.buildActivity(GooglePlayAPI3.class, intent).setup().get();
		if (play != null) {
			// Waits until the activity has asked to sell or has already given up, whichever comes
			// first.
			Phone.waitFor(() -> play.selling || activity.isFinishing());
		}
		return activity;
	}

	@Test
	public void googlePlayEndsUnpaidOnThisHostAndPaidWhenPlaySellsWithAGoodSignature() throws Exception {
		buy("", "gem.1", "T1", null);
		// With no store package the result is failure code 20002, with NameNotFoundException as
		// the message and null as the order.
		assertEquals("javascript:payResult('20002','T1','NameNotFoundException','null')", told());

		// A fresh RSA pair: the public key goes to the activity Base64-encoded, and the purchase
		// data is signed with SHA1withRSA, so the check of INAPP_DATA_SIGNATURE against that key
		// can pass.
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT);
		String data = "{\"orderId\":\"GPA.1\",\"purchaseToken\":\"new\"}";
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(data.getBytes("UTF-8"));
		String signature = Base64.encodeToString(signer.sign(), Base64.DEFAULT);
		PaidPlay play = new PaidPlay();
		// gem.owned is already listed as owned, so the activity consumes its "old" token before
		// selling, as the next assert shows.
		GooglePlayAPI3 activity = buy(key, "gem.owned", "T2", play);
		assertEquals(List.of("old"), play.consumed);
		Intent result = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data);
		// Delivered with request code 1001 and RESULT_OK; the verified purchase gives 20001 with
		// the orderId GPA.1 taken from the purchase data.
		activity.onActivityResult(1001, Activity.RESULT_OK, new Intent(result).putExtra("INAPP_DATA_SIGNATURE", signature));
		assertEquals("javascript:payResult('20001','T2','null','GPA.1')", told());

		activity = buy(key, "gem.2", "T3", new PaidPlay());
		// The same data with the signature "AAAA" does not verify against the key, so the result
		// is failure 20002 with the message shown.
		activity.onActivityResult(1001, Activity.RESULT_OK, new Intent(result).putExtra("INAPP_DATA_SIGNATURE", "AAAA"));
		assertEquals("javascript:payResult('20002','T3','支付失败','null')", told());
	}

	@Test
	public void googlePlayFailsWhenItsOwnedItemsCannotBeRead() {
		// getPurchases answers only RESPONSE_CODE 6 with no lists, and the purchase must end in
		// failure 20002 with the message asserted below.
		buy("", "gem.1", "T1", new PaidPlay() {
			@Override
			public Bundle getPurchases(int api, String pkg, String type, String token) {
				Bundle error = new Bundle();
				error.putInt("RESPONSE_CODE", 6);
				return error;
			}
		});
		assertEquals("javascript:payResult('20002','T1','在API行动的致命错误','null')", told());
	}

	@Test
	public void tStoreRefusesARequestWithoutProductToItsPageAndAnswersTheNextPage() {
		js.startTStore("tstore-app", "", "T1");
		// An empty product id is refused at once with 20002 and null fields.
		assertEquals("javascript:payResult('20002','T1','null','null')", told());
		// A new page 0 and its bridge are taken, and the cancel answer below must reach this new
		// page.
		page = Phone.page(0);
		js = (TP_JavaScript) shadowOf(page.mWebView).getJavascriptInterface("renlalio");
		// A store answering onError with "-101" gives 20003 instead of 20002.
		IapPlugin.store = (id, request, callback) -> callback.onError(id, "-101", "cancel");
		js.startTStore("tstore-app", "gem.1", "T2");
		assertEquals("javascript:payResult('20003','T2','null','null')", told());
	}

	@Test
	public void tStoreSendsTheAppAndProductAndGivesTheStoresAnswer() {
		js.startTStore("tstore-app", "gem.1", "T1");
		// The logged request ends with the app id upper-cased and the product id, with the other
		// fields empty.
		assertTrue(ShadowLog.getLogsForTag("IapPlugin").get(0).msg
				.endsWith("appid=TSTORE-APP&product_id=gem.1&product_name=&tid=&bpinfo="));
		// The store as this test leaves it unset answers failure 20002.
		assertEquals("javascript:payResult('20002','T1','null','null')", told());

		IapPlugin.store = (id, request, callback) -> callback.onError(id, "-101", "cancel");
		js.startTStore("tstore-app", "gem.1", "T2");
		assertEquals("javascript:payResult('20003','T2','null','null')", told());

		// A result code "0000" gives 20001; the message is JSON of the app id as passed (not
		// upper-cased), txid and the receipt as signdata, and txid is also the last field.
		IapPlugin.store = (id, request, callback) -> callback.onResponse(new IapResponse(
				"{\"result\":{\"code\":\"0000\",\"txid\":\"TX1\",\"receipt\":\"R1\"}}".getBytes()));
		js.startTStore("tstore-app", "gem.1", "T3");
		assertEquals("javascript:payResult('20001','T3','{\"appid\":\"tstore-app\",\"txid\":\"TX1\",\"signdata\":\"R1\"}','TX1')",
				told());
	}

	@Test
	public void theRenlalioTestPaymentAnswersWithItsButtonsOrBack() {
		// Per round: the first button gives success with a fixed id, the second gives failure with
		// its text, and the back key gives 20003.
		String[] expected = {"javascript:payResult('20001','T1','null','renlalio00000001')",
				"javascript:payResult('20002','T2','asdflsdf','null')", "javascript:payResult('20003','T3','null','null')"};
		for (int i = 0; i < 3; i++) {
			js.startRenlalio("T" + (i + 1));
			ActivityController<RenlalioActivity> screen = Robolectric.buildActivity(RenlalioActivity.class,
					shadowOf(page).getNextStartedActivity()).setup();
			if (i == 0) {
				// Rebuilding the first screen once checks that the answer still reaches the page
				// after a recreate.
				screen.recreate(); // as a rotation does
			}
			RenlalioActivity pay = screen.get();
			if (i < 2) {
				((Button) pay.findViewById(pay.getResources().getIdentifier("button" + (i + 1), "id", pay.getPackageName())))
						.performClick();
			} else {
				pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
			assertTrue(pay.isFinishing());
			assertEquals(expected[i], told());
		}
		// After three rounds no further activity was started from the page.
		assertNull(shadowOf(page).getNextStartedActivity());
	}
}
