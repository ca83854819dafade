/*
 * Static native methods implemented in the game library. FanXian calls InitCrashReport at startup,
 * setRepair(1) after five cover taps, and shows the strings returned by lowRam and lowGreem as
 * warnings.
 */
package com.dravalix.fanxian;

public class Java2C {
	public native static void upLoadDump();
	public native static void InitCrashReport();
	public native static void uploadLog();
	public native static void wirteLog();
	public native static int  getIntegerForKey(String key);
	public native static void setRepair(int repair);
	public native static long getUserId();
	public native static long getActorId();
	public native static String getHeroName();
	public native static String getServerName();
	public native static int getLSId();
	public native static int getGSId();
	public native static String  lowRam();
	public native static String  lowGreem();//屏幕过小警告。
}
