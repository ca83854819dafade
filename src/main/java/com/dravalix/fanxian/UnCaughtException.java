package com.dravalix.fanxian;

import android.content.Context;
import android.content.Intent;

/**
 * Default handler of uncaught exceptions: it starts CrashHandler in a new task to write the log,
 * then hands the crash on to the handler that was there before, which ends the process.
 */
public class UnCaughtException implements Thread.UncaughtExceptionHandler {
	private static UnCaughtException sInstance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	public static synchronized UnCaughtException getInstance() {
		if (sInstance == null) {
			sInstance = new UnCaughtException();
		}
		return sInstance;
	}

	public void init(Context context) {
		mContext = context;
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		Intent intent = new Intent(mContext, CrashHandler.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
