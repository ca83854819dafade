package com.dravalix.fanxian;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not part of the test run): FanXian on the Robolectric host as a phone runs it, with
 * the platform stand-in on loopback. It asks for the login as the game does, lets it finish, and
 * prints what the screen shows and what reached the native game library stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneStart {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Request.method(PhoneStart.class, "start"));
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		System.out.println("platform stand-in at " + Phone.setUp().url());
		FanXian game = Phone.loggedIn();

		System.out.println("---- what the screen shows ----");
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		for (Toast toast : app.getShownToasts()) {
			System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			System.out.println("dialog: " + (dialog.isShowing() ? "showing " : "closed ") + dialog.getClass().getSimpleName());
		}
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
			if (view != game.getWindow().getDecorView()) {
				System.out.println("floating logo: " + (view.getVisibility() == View.VISIBLE ? "shown" : "hidden")
						+ " with " + ((ViewGroup) view).getChildCount() + " image(s)");
			}
		}
		Intent started;
		while ((started = app.getNextStartedActivity()) != null) {
			System.out.println("activity started: " + started);
		}
		System.out.println("---- what reached the game library ----");
		for (String line : Phone.printed.toArray(new String[0])) {
			if (line.startsWith("game: startGame(")) {
				System.out.println(line);
			}
		}
	}
}
