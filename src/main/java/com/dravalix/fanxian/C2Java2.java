package com.dravalix.fanxian;

/**
 * State shared with the game's voice chat; startRecord clears the error code.
 */
public class C2Java2 {
	public static int g_errorCode = 0;
}
