/*
 * Static wrapper that forwards login, sharing, bindFB, the user manager, sendCPUserId, sendCPRole
 * and payment calls to the ThirdPartRenlalio singleton, fetching it on every call with the stored
 * context. doSdkPay builds a bill number from the device ID and current time before forwarding the
 * payment. MD5 is a standalone helper that turns a string's UTF-8 bytes into a lowercase hex
 * digest.
 */
package com.dravalix.fanxian;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.dravalix.xsm.renlalio.ThirdPartRenlalio;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Static front for ThirdPartRenlalio. The constructor must run first, because every static call
 * uses the context it stores.
 */
public class ThirdPartSdk {
	
	static  ThirdPartSdk thirdPartSdk = null;
	static Context context = null;
	public static boolean sIsDoRecharge = false;
	
	public static final long RECHARGE_TIME_DELAY = 60000; //充值间隔1分钟 
	public static long sRechargeTimeRecord = 0;
	/**
	 * Each construction overwrites the static context and instance, and creates or fetches the
	 * ThirdPartRenlalio singleton with this context.
	 */
	public ThirdPartSdk(Context context) {
		ThirdPartSdk.context = context;
		thirdPartSdk = this;
		
		ThirdPartRenlalio.getInstance(context);
	}
	
	public static void doSdkLogin(){
		ThirdPartRenlalio.getInstance(context).doLoginRenlalio();		
	}
	
	public static void doSdkLogout(){
	}
	
	public static String getImei(){
		// getDeviceId needs the READ_PHONE_STATE permission at runtime.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		return imei;
	}
	
	public static boolean checkLoginFlagSuc(){
		return ThirdPartRenlalio.getInstance(context).checkLoginFlagSuc();
	}
	
	public static void  shareText(String shareInfo, int platformId){
		ThirdPartRenlalio.getInstance(context).shareText(shareInfo, platformId);	
	}
	public static void bindFB(){
		ThirdPartRenlalio.getInstance(context).bindFB();	
	}
	public static void openUserManager(){
		ThirdPartRenlalio.getInstance(context).openUserManager();	
	}
	public static void sendCPUserId(){
		ThirdPartRenlalio.getInstance(context).sendCPUserId();	
	}	
	public static void sendCPRole(String roleId){
		ThirdPartRenlalio.getInstance(context).sendCPRole(roleId);	
	}	
	public static void doRecharge(){
	}	
	public static void doSdkPay(String username, String aToken, String rToken, //userName-loginName
			             int totalFee, short lsId, short serverId, long roleId){
		
		String imei = getImei();
		// The bill number is the device ID followed by the current time in milliseconds, e.g. ID
		// 35 and time 1000 give 351000.
		String billno = imei + System.currentTimeMillis();
		// Only the fee, bill number, lsId, serverId and roleId are passed on.
		ThirdPartRenlalio.getInstance(context).doSdkPay(totalFee, billno, lsId, serverId, roleId);
		
		}
	
	public static final String MD5(final String s) {
	     final String MD5 = "MD5";
	     try {
	         // Create MD5 Hash
	         MessageDigest digest = java.security.MessageDigest
	                 .getInstance(MD5);
	         byte[] bytes = null;
			try {
				bytes = digest.digest(s.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("Huh, UTF-8 should be supported?", e);
			}
	         // Each byte becomes two hex digits, so the 16-byte MD5 digest yields 32 characters.
	         StringBuilder hashString = new StringBuilder(bytes.length * 2);
	         for (byte b : bytes) {
	             // toHexString drops leading zeros, so bytes below 16 get a 0 first: 0x0A gives
	             // 0a, while -1 masks to 255 and gives ff.
	             if ((b & 0xFF) < 16) {
	                 hashString.append("0");
	             }
	             hashString.append(Integer.toHexString(b & 0xFF));
	         }
	         return hashString.toString();
	     } catch (NoSuchAlgorithmException e) {
	         throw new RuntimeException("Huh, MD5 should be supported?", e);
	     }
	}
	
	 
}
