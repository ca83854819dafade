package com.dravalix.fanxian;

import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * Calls from the Java side into the game's own flows.
 */
public class C2Java {

	/**
	 * Hands the crash logs that CrashHandler left in the dump folder to the game for upload.
	 */
	public static void dumpFileExit() {
		File[] logs = new File(FanXian.sdcardPath + FanXian.sdRoot + "dump").listFiles();
		if (logs != null && logs.length > 0) {
			Java2C.upLoadDump();
		}
	}

	/**
	 * Starts the game afresh from its launch intent and ends this process, as setupAPK does.
	 */
	public static void restartGame() {
		Context context = FanXian.context;
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
