package com.dravalix.fanxian;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.dravalix.xsm.renlalio.ThirdPartRenlalio;
import com.renlalio.platform.PlatformActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import stubs.PlatformServer;

/** Sets the Robolectric host up as a phone, with the platform stand-in on loopback; for the start and the tests. */
public class Phone {
	/** The lines that System.out took, those of the native game library stand-in among them. */
	public static final List<String> printed = Collections.synchronizedList(new ArrayList<String>());
	public static PlatformServer server;

	public static PlatformServer setUp() throws IOException {
		newProcess();
		if (!(System.out instanceof Recorder)) {
			System.setOut(new Recorder(System.out));
		}
		printed.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File card = Environment.getExternalStorageDirectory();
		card.mkdirs();
		ShadowStatFs.registerStats(card, 262144, 131072, 131072);
		Context app = RuntimeEnvironment.getApplication();
		// The install referrer has come, so the first login does not wait for it.
		app.getSharedPreferences("renlalio", Context.MODE_PRIVATE).edit().putString("referrer", "phone").commit();
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 1L << 30;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		RuntimeEnvironment.setQualifiers("w854dp-h480dp-land");
		setNetwork(true);
		if (server != null) {
			server.stop();
		}
		server = new PlatformServer();
		System.setProperty("renlalio.platform.url", server.url());
		return server;
	}

	/** Clears the statics that a new process of the game starts without. */
	public static void newProcess() {
		ThirdPartRenlalio.g_instance = null;
		ThirdPartRenlalio.mRenlalio = null;
		ThirdPartRenlalio.sIsInitSDK = ThirdPartRenlalio.sIsLogin = ThirdPartRenlalio.sIsPaying = false;
		ThirdPartRenlalio.sUserID = ThirdPartRenlalio.sSessionID = ThirdPartRenlalio.sUserName = null;
		ThirdPartRenlalio.progressDialog = null;
		FanXian.sRLContent = null;
		FanXian.sWebView = null;
		FanXian.mProgressBar = null;
		FanXian.g_clickCount = 0;
	}

	public static void setNetwork(boolean connected) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true) : null);
	}

	/** Launches the game; returns once the platform's login, which its start begins, has answered. */
	public static FanXian launch() {
		int answers = loginAnswers();
		FanXian game = Robolectric.buildActivity(FanXian.class).setup().get();
		waitFor(() -> loginAnswers() > answers);
		return game;
	}

	public static int loginAnswers() {
		return (int) printed.stream().filter(line -> line.startsWith("－－－－－－loginResult－－－ＥＮＤ")).count();
	}

	/** Launches the game and asks for the login as the game does. */
	public static FanXian loggedIn() {
		FanXian game = launch();
		ThirdPartSdk.doSdkLogin();
		return game;
	}

	/** Opens a platform page and lets it load, as it does 500 ms after its start. */
	public static PlatformActivity page(Intent intent) {
		PlatformActivity page = Robolectric.buildActivity(PlatformActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return page;
	}

	public static PlatformActivity page(int index) {
		return page(new Intent(RuntimeEnvironment.getApplication(), PlatformActivity.class).putExtra("index", index));
	}

	/** Waits for the next activity that the app starts. */
	public static Intent nextActivity() {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0];
	}

	public static String loaded(WebView view) {
		return shadowOf(view).getLastLoadedUrl();
	}

	/** Runs the main looper until the condition holds, 10 s at the most. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static boolean printed(String line) {
		return printed.contains(line);
	}

	/** Copies System.out and keeps each line. */
	static class Recorder extends PrintStream {
		Recorder(final PrintStream out) {
			super(new OutputStream() {
				private final ByteArrayOutputStream line = new ByteArrayOutputStream();

				@Override
				public synchronized void write(int b) {
					out.write(b);
					if (b == '\n') {
						printed.add(new String(line.toByteArray(), StandardCharsets.UTF_8));
						line.reset();
					} else {
						line.write(b);
					}
				}
			}, true, StandardCharsets.UTF_8);
		}
	}
}
