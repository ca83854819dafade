/*
 * Native hooks for battery state and for pausing or resuming all game sound.
 */
package com.dravalix.fanxian;

public class Java2C2 {
	public native static void updateBattery(int capacity, int isCharging);//跟新电量。
	public native static void pauseAllGameSound();
	public native static void resumeAllGameSound();
}
