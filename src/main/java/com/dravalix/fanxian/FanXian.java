/*
 * Main Cocos2d-x activity that connects Android services to the native game library. At startup it
 * chooses a storage root, starts crash reporting and a thread that reports memory every two
 * seconds, and places a tappable cover image over the game. Static helpers run the asset-list copy
 * on a thread pool while another thread pushes progress to native code, work out why a copy
 * failed, show or hide an in-page WebView, play video, report the network type and start an APK
 * install. Most state lives in static fields, so `context` must be set by onCreate before any
 * helper runs. The lifecycle methods hold a wake lock while the activity is resumed and pass
 * events on to ThirdPartRenlalio.mRenlalio when it exists.
 */
package com.dravalix.fanxian;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dravalix.xsm.renlalio.ThirdPartRenlalio;
import com.renlalio.track.Teeplaytrack;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxActivity;

public class FanXian extends Cocos2dxActivity {
	/**
	 * Set to this activity in onCreate. The static helpers cast it to Activity for runOnUiThread
	 * and use it for assets, toasts and system services, so none of them may run before onCreate.
	 */
	public static Context context;
	public static WebView sWebView;
	public static ProgressBar mProgressBar;
	public static ImageView s_coverImageView;
	public static native void exit();

	public static native void startGame(String lang);

	public static native void setUsedMemory(int value);

	public static native void setFreeMemory(int value);

	public static native void setPlatform(int platform);

	public static native void setPercent(int percent);//设置解压百分比。

	public static native void setFailTag(int tag);// 失败标志。
	// 判断网络连接变化用的
	public static final int MOBILE = 0;// 移动网络连接
	/**
	 * MOBILE and WIFI have the same values as ConnectivityManager.TYPE_MOBILE (0) and TYPE_WIFI
	 * (1), so the raw type that getConnectedType returns can be compared with them. NO_NET is
	 * returned when no network is available.
	 */
	public static final int WIFI = 1;// WIFI连接
	public static final int NO_NET = -1;// 此时无网络
	// 失败标记
	public static final int FILEERROR = 4;
	public static final int NOSPACE = 12;
	public static final int NOSDCARD = 13;
	public static final int UNKNOWN = 15;
	/**
	 * Filled once in onCreate by initSdcardPath. An empty string means no external storage was
	 * mounted.
	 */
	public static String sdcardPath;
	public static String sdRoot = "/xiaoshimei_tw/Release_Res/";
	public static String DEFAULT_PATH = "default_tw";// 默认路径
	public static int s_platformID = 3372;
	public static Platform m_platform;
	/**
	 * Stays null until onCreate sets it. Both memory getters return 0 while it is null.
	 */
	private static ActivityManager mActivityManager = null;
	public static RelativeLayout sRLContent;
	/**
	 * Counts taps on the cover and is never reset, so only the fifth tap turns on repair mode.
	 */
	public static int g_clickCount = 0;
	static View publicView;
	SharedPreferences preferences;
	String readedPath;

	/**
	 * Returns the storage root, or "" when external storage is not mounted. On older API levels
	 * the first call measures every volume, keeps the one with the most free space and stores it
	 * in preferences, and later launches reuse that stored choice.
	 */
	public static String initSdcardPath(Context context) {

		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {

			String tempSdcardPath = Environment.getExternalStorageDirectory()
					.toString();
			// Above API 18 (JELLY_BEAN_MR2) the primary external directory is returned directly,
			// with no saved choice and no volume scan.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
				return tempSdcardPath;
			}
			SharedPreferences sharedPreferences = context
					.getSharedPreferences(DEFAULT_PATH, Context.MODE_APPEND);

			String temp_path = sharedPreferences.getString("path", "");
			// An empty stored value means no choice has been saved yet. Once "path" is written,
			// this branch is skipped on every later launch.
			if ("".equals(temp_path)) {
				// The context must be an Activity for this cast. StorageList returns null when the
				// reflective lookup fails.
				String[] pathes = StorageList((Activity) context);
				if (TextUtils.isEmpty(tempSdcardPath)
						&& (pathes == null || !(pathes.length > 0))) {
					return "";
				}
				// Picks the volume with the most free MB, starting from the primary one. Example:
				// primary 500 MB and a second volume 2000 MB gives the second volume. On a tie the
				// primary is kept, because the comparison is strict.
				long tempNum = getAvailableMemoryByPath(tempSdcardPath);
				long maxNum = tempNum;
				String maxStr = tempSdcardPath;
				if (pathes != null) {
					for (String string : pathes) {
						tempNum = getAvailableMemoryByPath(string);
						if (tempNum > maxNum) {
							maxNum = tempNum;
							maxStr = string;
						}
					}
				}
				try {
					InputStream is = context.getResources().getAssets()
							.open(FanXian.s_listFile);
					// The bytes the list's first line declares ("total,neededBytes"), in whole MB.
					// 300 MB warns when the best volume has under 330 MB free. The warning does not
					// stop the path from being saved.
					String[] infoString = new BufferedReader(new InputStreamReader(is)).readLine().split(",");
					int size = (int) (Long.parseLong(infoString[1]) / 1024 / 1024);
					if (maxNum < size * 1.1) {
						Toast.makeText(context,
								"存储空间不足,可能会造成游戏安装不完全，请清理存储空间!",
								Toast.LENGTH_LONG).show();
					}
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The chosen path is saved even when the low-space toast was shown.
				SharedPreferences.Editor editor = context.getSharedPreferences(DEFAULT_PATH,
						Context.MODE_APPEND).edit();
				editor.putString("path", maxStr).commit();
				tempSdcardPath = maxStr;
			} else {
				tempSdcardPath = temp_path;
			}
			return tempSdcardPath;
		} else {
			return "";
		}

	}

	/**
	 * Looks up the hidden StorageManager.getVolumePaths by reflection and keeps the manager and
	 * the Method in statics for getVolumePaths. Returns null when activity is null or the method
	 * does not exist.
	 */
	@SuppressWarnings("unchecked")
	public static String[] StorageList(Activity activity) {
		if (activity != null) {
			mStorageManager = (StorageManager) activity
					.getSystemService(Context.STORAGE_SERVICE);
			try {
				mMethodGetPaths = mStorageManager.getClass().getMethod(
						"getVolumePaths");
				return getVolumePaths();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private static StorageManager mStorageManager;
	private static Method mMethodGetPaths;

	/**
	 * Depends on StorageList having set mStorageManager and mMethodGetPaths first. Failures of the
	 * reflective call are logged, and null is returned.
	 */
	public static String[] getVolumePaths() {
		String[] paths = null;
		try {
			paths = (String[]) mMethodGetPaths.invoke(mStorageManager);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return paths;
	}

	/**
	 * Returns free space in MB, or 0 when the path does not exist. Example: 25600 free blocks of
	 * 4096 bytes is 104857600 bytes, which gives 100.
	 */
	public static long getAvailableMemoryByPath(String path) {
		long size = 0;
		File file = new File(path);
		if (file.exists()) {
			StatFs sf = new StatFs(path);
			long blockSize = sf.getBlockSize();
			long freeBlocks = sf.getAvailableBlocks();
			size = freeBlocks * blockSize / 1024 / 1024;
		}
		return size;
	}

	public static String getSdcardPath() {
		return sdcardPath;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Assigned first because initSdcardPath casts it to Activity and the later helpers read
		// it.
		context = this;
		UnCaughtException unCaughtException = UnCaughtException.getInstance();
		unCaughtException.init(getApplicationContext());
		// The storage root is resolved before the threads and helpers below that read sdcardPath.
		sdcardPath = initSdcardPath(this);

		Java2C.InitCrashReport();

		// Runs C2Java.dumpFileExit on its own thread so onCreate does not wait for it.
		Thread dumpFileThread = new Thread(new Runnable() {
			public void run() {
				C2Java.dumpFileExit();
			}
		});
		dumpFileThread.start();

		if (TextUtils.isEmpty(sdcardPath)) {
			Toast.makeText(this, "当前无SD卡，可能无法进行游戏。请检查SD卡状态！",
					Toast.LENGTH_LONG).show();
		}
		sIsShieldDevice = isShieldDevice();
		new ThirdPartSdk(this);

		// 获取ActivityManager
		mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		powerManager = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		// The wake lock is only created here. onResume acquires it and onStop releases it.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"My Lock");

		// Runs until this activity is destroyed. Every 2 s it sends this process's PSS and the
		// system's available memory to native code, both converted from KB to MB.
		mem_thread = new Thread(new Runnable() {
			public void run() {
				while (true) {
					try {
						Thread.sleep(2000);

						// 每两秒上报本进程占用内存和系统可用内存（MB）
						int usedMemory = getUseMemoryBySelf() / 1024;
						int freeMemory = getSystemFreeMemory() / 1024;

						setUsedMemory(usedMemory);
						setFreeMemory(freeMemory);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}

			}
		});
		mem_thread.start();
		// The cover sits over the whole game view until the game clears it.
		s_coverImageView = new ImageView(this);
		s_coverImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		s_coverImageView.setImageResource(getResources().getIdentifier("cover", "drawable", getPackageName()));
		// Added to framelayout after super.onCreate, so it draws over the views already in that
		// layout.
		framelayout.addView(s_coverImageView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		if (s_coverImageView != null) {
			s_coverImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					g_clickCount++;
					// Checks for exactly 5, so repair mode is sent once and later taps do nothing
					// more.
					if (g_clickCount == 5) {
						Java2C.setRepair(1);
						Toast.makeText(FanXian.context, "开启修复模式",
								Toast.LENGTH_LONG).show();
					}
				}
			});
		}
		suitScreenSize();
		int freeMemory = getSystemFreeMemory() / 1024;
		// The threshold is in MB. Example: 180 MB available shows the text returned by
		// Java2C.lowRam as a toast and logs it.
		if (freeMemory <= 200) {
			String info = Java2C.lowRam();
			Toast.makeText(context, info, Toast.LENGTH_LONG).show();
			Log.e("存储卡的大小不能流畅玩游戏", info);
		}
	}

	public static int getPlatformID() {
		return s_platformID;
	}

	/**
	 * Runs on every clearCoverImage call and sends s_platformID to native code again each time.
	 */
	private static void checkPlatform() {
		m_platform = Platform.Platform91;
		setPlatform(s_platformID);
	}

	/**
	 * The first call hides the cover. A later call that finds it already hidden shows it once
	 * more, which sets hasShowed. After that the cover stays hidden. The change runs on the UI
	 * thread.
	 */
	public static void clearCoverImage() {
		checkPlatform();
		if (s_coverImageView != null) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (s_coverImageView.getVisibility() != View.GONE) {
						s_coverImageView.setVisibility(View.GONE);
					} else {
						if (!hasShowed) {
							s_coverImageView.setVisibility(View.VISIBLE);
							hasShowed = true;
						}
					}
				}
			});
		}
	}

	static boolean hasShowed = false;

	/**
	 * Returns true when the file exists on storage, or, failing that, when it opens from assets
	 * under fileName. Returns false only when both checks fail.
	 */
	public static boolean isFileExistInAssets(String filePath, String fileName) {
		boolean fileState = true;
		// No separator is added between filePath and fileName, so filePath must end with "/".
		// Example: "res/" + "a.png" gives "<root>/res/a.png". A fileName starting with "/" is used
		// as an absolute path.
		String path = getSdcardPath() + File.separator + filePath;
		if (fileName.startsWith("/")) {
			path = fileName;
		} else {
			path += fileName;
		}
		File file = new File(path);
		if (!file.exists()) {
			try {
				InputStream is = context.getResources().getAssets()
						.open(fileName);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				fileState = false;
			}
		} // end if (!file.exists())
		return fileState;
	}

	/**
	 * Returns this process's total PSS in KB, or 0 when mActivityManager is null or the query
	 * throws.
	 */
	public static int getUseMemoryBySelf() {
		if (mActivityManager == null) {
			return 0;
		}
		int Pss_memory = 0;
		try {
			// 获得该应用程序的内存信息
			Debug.MemoryInfo[] memoryInfo = mActivityManager
					.getProcessMemoryInfo(new int[] { android.os.Process
							.myPid() });
			// Only one pid is requested, so entry 0 is this process.
			if (memoryInfo != null && memoryInfo[0] != null) {
				Pss_memory = memoryInfo[0].getTotalPss();
				// 如果想得到其它,可以查看 MemoryInfo
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return Pss_memory;
	}

	public static int getSystemFreeMemory() {
		if (mActivityManager == null) {
			return 0;
		}

		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		mActivityManager.getMemoryInfo(outInfo);
		// availMem is in bytes, so the result is KB in an int.
		int availMem = (int) (outInfo.availMem / 1024);

		return availMem;
	}

	public static String getDeviceInfo() {
		return android.os.Build.MODEL;
	}

	static {
		// Runs when the class is initialized, so both libraries are loaded before any native
		// method here is called, with iconv loaded before game.
		System.loadLibrary("iconv");
		System.loadLibrary("game");
	}

	public static boolean sIsShieldDevice = false;
	/**
	 * Each entry is compared with Build.MODEL for an exact, case-sensitive match.
	 */
	public static final String SHIELD_DEVICES[] = { "GT-I9100", "K00E" };

	public static boolean isShieldDevice() {
		System.out.println("=====[checkShieldDevice]=====");
		int size = SHIELD_DEVICES.length;
		for (int i = 0; i < size; i++) {
			System.out.println("=====[checkShieldDevice]["
					+ getDeviceInfo() + "]->" + SHIELD_DEVICES[i]);
			// Returns on the first match. Every comparison is printed to stdout.
			if (getDeviceInfo().equals(SHIELD_DEVICES[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens the package installer for the file at APKPath, then kills this process at once, so
	 * nothing after the call runs in this process.
	 */
	public static void setupAPK(String APKPath) {
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		install.setDataAndType(Uri.fromFile(new File(APKPath)),
				"application/vnd.android.package-archive");
		context.startActivity(install);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Returns the type of the active network when one is available (for example WIFI), otherwise
	 * NO_NET. NO_NET is also returned when context is still null.
	 */
	public static int getConnectedType() {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
				return mNetworkInfo.getType();
			}
		}
		return NO_NET;
	}

	public static void openWiFiSettingActivity() {
		context.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Wakes mem_thread from its sleep. The InterruptedException then ends its loop.
		mem_thread.interrupt();
		if (ThirdPartRenlalio.mRenlalio != null) {
			ThirdPartRenlalio.mRenlalio.onDestroy();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Teeplaytrack.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Releases only a held lock, and any exception is swallowed.
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
		} catch (Exception e) {
		}
	}

	PowerManager powerManager = null;
	PowerManager.WakeLock wakeLock = null;
	Thread mem_thread;

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (wakeLock != null && !wakeLock.isHeld()) {
				wakeLock.acquire();
			}
			// The Teeplaytrack resume and hideLoading also run only when mRenlalio exists.
			if (ThirdPartRenlalio.mRenlalio != null) {
				ThirdPartRenlalio.mRenlalio.onResume();
				Teeplaytrack.onResume(this);
				ThirdPartRenlalio.hideLoading();
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (ThirdPartRenlalio.mRenlalio != null) {
			ThirdPartRenlalio.mRenlalio.onPause();
		}
	}

	/**
	 * Sends the tag to native code first, then raises s_isFail.
	 */
	public static void setFail(int tag) {
		setFailTag(tag);
		s_isFail = true;
	}

	/**
	 * Checks in this order: storage not mounted gives NOSDCARD, too little space gives NOSPACE,
	 * and anything else gives FILEERROR.
	 */
	public static void CheckFailReason() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (!sdCardExist) // 先判断SD卡
		{
			setFail(FanXian.NOSDCARD);
			return;
		}

		long tempSDspace = getAvailableMemoryByPath(sdcardPath);
		// The need in MB is compared with 1.1 times the free MB. Example: 524288000 bytes needed
		// is 500 MB against 450 MB free; 450 × 1.1 = 495, so NOSPACE.
		if (s_needSpace / 1024 / 1024 > tempSDspace * 1.1) {
			setFail(FanXian.NOSPACE);
			return;
		}
		setFail(FanXian.FILEERROR);
	}

	/**
	 * Copy progress as sent to native code. The value 500 marks success and ends progressThread's
	 * loop.
	 */
	public static int s_percent = 0;
	public static int s_total = 0;
	public static int s_count = 0;
	public static boolean s_isFail = false;
	public static final String s_listFile = "base_res";
	public static long s_needSpace = 0;

	/**
	 * Resets the shared counters, reads the asset list and queues one task for each line, waits
	 * for the pool, then sets 500 unless a failure was recorded. progressThread runs alongside and
	 * keeps sending s_percent.
	 */
	public static void startCopyFiles() {
		Thread copyThread = new Thread(new Runnable() {
			public void run() {
				s_isFail = false;
				s_percent = 0;
				s_count = 0;

				boolean sdCardExist = Environment.getExternalStorageState()
						.equals(android.os.Environment.MEDIA_MOUNTED);
				if (!sdCardExist) // 先判断SD卡
				{
					setFail(FanXian.NOSDCARD);
					return;
				}

				long nowtime = System.currentTimeMillis();
				ThreadPool pool = new ThreadPool(10);
				InputStream is = null;
				InputStreamReader inputReader = null;
				BufferedReader bufferedReader = null;
				try {
					is = context.getAssets().open(s_listFile);
					inputReader = new InputStreamReader(is);
					bufferedReader = new BufferedReader(inputReader);
					// The first line holds "total,neededBytes". s_total takes the first field and
					// s_needSpace the second, in bytes.
					String firstLine = bufferedReader.readLine();
					String[] infoString = firstLine.split(",");
					s_total = Integer.parseInt(infoString[0]);
					s_needSpace = Long.parseLong(infoString[1]);

					String lineText = bufferedReader.readLine();

					long tempSDspace = getAvailableMemoryByPath(sdcardPath);
					if (s_needSpace / 1024 / 1024 > tempSDspace * 1.1) {

						setFail(FanXian.NOSPACE);
						// This return runs the finally block that closes the streams. It skips
						// waitFinish and leaves s_percent below 500.
						return;

					}

					// Every line after the first becomes a Temp run on the 10-thread pool. execute
					// does not wait for it to finish.
					while (lineText != null) {
						Temp t = new Temp(lineText);
						pool.execute(t);
						lineText = bufferedReader.readLine();
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Tasks already queued still finish, because waitFinish runs afterward. The
					// failure flag then keeps s_percent from becoming 500.
					setFail(FanXian.UNKNOWN);
				} finally {
					// If opening the asset failed, the readers are still null, and the exception
					// from the first close is caught just below.
					try {
						bufferedReader.close();
						inputReader.close();
						is.close();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}

				pool.waitFinish();
				// The completion marker is set only while s_isFail is still false once every
				// pooled task has ended.
				if (!s_isFail) {
					s_percent = 500;
					long endtime = System.currentTimeMillis();
					Log.e("fanxian", "total : " + (endtime - nowtime));
				}
			}
		});

		copyThread.start();

		Thread progressThread = new Thread(new Runnable() {
			public void run() {
				// Sends the current value over and over until it reaches 500, then sends the final
				// value once.
				while (s_percent < 500) {
					setPercent(s_percent);
				}
				setPercent(s_percent);
			}
		});
		progressThread.start();
	}

	public static int getCopyFilePercent() {
		return s_percent;
	}

	/**
	 * Warns only when both width ≤ 480 and height ≤ 800. Example: 480×800 warns, 540×960 does not,
	 * and landscape 800×480 does not, because its width is over 480.
	 */
	public void suitScreenSize() {
		/** 获取窗口管理器 */
		Display mDisplay = getWindowManager().getDefaultDisplay();
		/** 获取屏幕的宽和高 */
		int width = mDisplay.getWidth();
		int height = mDisplay.getHeight();
		if (width <= 480 && height <= 800) {
			String info = Java2C.lowGreem();
			Toast.makeText(context, info, Toast.LENGTH_LONG).show();
			Log.e("屏幕的大小不能流畅玩游戏", info);
		}
	}

	/**
	 * Kept in statics so the UI-thread runnable reads the values of the latest openWeb call.
	 */
	static String openWeb_url;
	static int openWeb_x, openWeb_y, openWeb_width, openWeb_height;

	// 打开网页
	public static void openWeb(String url, final int x, final int y,
			final int width, final int height) {
		// Creates the container, WebView and spinner on the first call and reuses them later,
		// moving and resizing the container to x, y, width and height before it loads url.
		openWeb_url = url;
		openWeb_x = x;
		openWeb_y = y;
		openWeb_width = width;
		openWeb_height = height;
		System.out.println("openWeb url = " + url);
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The first call adds the container to framelayout. Later calls only update its
				// size and margins.
				if (sRLContent == null) {
					sRLContent = new RelativeLayout(context);
					FrameLayout.LayoutParams rll = new FrameLayout.LayoutParams(
							openWeb_width, openWeb_height,
							Gravity.LEFT | Gravity.TOP);
					rll.leftMargin = openWeb_x;
					rll.topMargin = openWeb_y;
					sRLContent.setLayoutParams(rll);
					framelayout.addView(sRLContent);
				} else {
					FrameLayout.LayoutParams rll = (FrameLayout.LayoutParams) sRLContent
							.getLayoutParams();
					rll.width = openWeb_width;
					rll.height = openWeb_height;
					rll.leftMargin = openWeb_x;
					rll.topMargin = openWeb_y;
					sRLContent.setLayoutParams(rll);
				}
				sRLContent.setVisibility(View.VISIBLE);
				if (sWebView == null) {
					sWebView = new WebView(context);

					RelativeLayout.LayoutParams rll = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
					sRLContent.addView(sWebView, rll);
					sWebView.setWebViewClient(new WebViewClient() {
						@Override
						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);
							System.out.println("onPageFinished URL=! " + url);
							// The spinner is shown for each load and hidden when a page finishes.
							if (mProgressBar != null && mProgressBar.isShown()) {
								mProgressBar.setVisibility(View.INVISIBLE);
							}
						}
					});
					WebSettings mWebSetting = sWebView.getSettings();
					mWebSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);

					mWebSetting.setJavaScriptEnabled(true);
					sWebView.setHorizontalScrollBarEnabled(false);
					sWebView.setVerticalScrollBarEnabled(false);
				}
				if (mProgressBar == null) {
					mProgressBar = new ProgressBar(context);
					RelativeLayout.LayoutParams rll = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					rll.alignWithParent = true;
					rll.addRule(RelativeLayout.CENTER_IN_PARENT);
					sRLContent.addView(mProgressBar, rll);
				}
				mProgressBar.setVisibility(View.VISIBLE);

				sWebView.loadUrl(openWeb_url);

			}
		});
	}

	/**
	 * Only hides the container. The WebView and its page stay, and the next openWeb shows the
	 * container again and loads the new url.
	 */
	public static void closeWebView() {

		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (sRLContent != null && framelayout != null) {
					sRLContent.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Plays a video over the game (see VideoHelper), which gives the game its layout back when it
	 * ends. Without a source the game layout stays.
	 */
	public static void playVideo(final String path) {
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Casts context to FanXian to reach mGLSurfaceView, so context must be this
				// activity.
				VideoHelper video = new VideoHelper(context, path, ((FanXian) context).mGLSurfaceView, framelayout);
				if (!video.noSource) {
					((Activity) context).setContentView(video.surfaceView);
				}
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
