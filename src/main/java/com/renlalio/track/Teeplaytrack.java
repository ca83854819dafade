/*
 * Reads tracking SDK keys and IDs from the app's string resources by name and uses them to start
 * several attribution and ad SDKs, then reports logins, payments, start and resume to some of
 * them. Every key lookup goes through GetTrackAppKey, and the class keeps no state of its own.
 * initTrack is meant to run first at game start, with onLogin and payCallback following as the
 * step comments mark.
 */
package com.renlalio.track;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.appflood.AppFlood;
import com.appsflyer.AppsFlyerLib;
import com.facebook.Settings;
import com.inmobi.commons.InMobi;
import com.sponsorpay.SponsorPay;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyLog;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import it.partytrack.sdk.Track;

import net.metaps.sdk.Factory;
import net.metaps.sdk.InvalidSettingException;
import net.metaps.util.DeviceInfoException;
import net.metaps.util.ServerConnectionException;

/**
 * 负责从字符串资源中获取各种SDK需要的参数
 * 负责SDK的初始化
 *
 */
public class Teeplaytrack {
	/**
	 * Looks up the resource id by name in the app's own package; an unknown name gives id 0, and
	 * getString then throws Resources.NotFoundException, so a missing key aborts the calling
	 * method.
	 */
	static String GetTrackAppKey(Context context, String id){
		String appkey = context.getResources().getString(context.getResources().getIdentifier(id, "string", context.getPackageName()));
		return appkey;
	}
	//第一步：在游戏启动时调用此方法，所有的SDK 在这里进行注册
	public static void initTrack(Activity activity) {
		Context context = activity.getApplicationContext();
		//AF
		AppsFlyerLib.setAppsFlyerKey(GetTrackAppKey(context, "TP_AFYER_DEV_KEY"));
		AppsFlyerLib.sendTracking(context);
		
		String TP_APPCAP_KEY = GetTrackAppKey(context, "TP_APPCAP_KEY");
		Log.i("initTrack", "TP_APPCAP_KEY: " + TP_APPCAP_KEY);
		//TalkingData 渠道默认为 renlalio
		TalkingDataAppCpa.init(activity, TP_APPCAP_KEY, "renlalio");
		//metaps
		String TP_METAPS_USERID = GetTrackAppKey(context, "TP_METAPS_USERID");
		String TP_METAPS_NAME = GetTrackAppKey(context, "TP_METAPS_NAME");
		String TP_METAPS_KEY = GetTrackAppKey(context, "TP_METAPS_KEY");
		Log.i("initTrack", "TP_METAPS_USERID: " + TP_METAPS_USERID);
		Log.i("initTrack", "TP_METAPS_NAME: " + TP_METAPS_NAME);
		Log.i("initTrack", "TP_METAPS_KEY: " + TP_METAPS_KEY);
		// Only these three metaps exceptions are caught and printed, so a metaps failure does not
		// stop the SDKs started after it.
		try {
			Factory.sendAction(activity, TP_METAPS_USERID,
					TP_METAPS_NAME, TP_METAPS_KEY, 0);
		} catch (InvalidSettingException e) {
			e.printStackTrace();
		} catch (ServerConnectionException e) {
			e.printStackTrace();
		} catch (DeviceInfoException e) {
			e.printStackTrace();
		}
		//adways
		String TP_ADWAYS_APPID = GetTrackAppKey(context, "TP_ADWAYS_APPID");
		String TP_ADWAYS_SECRET_KEY = GetTrackAppKey(context, "TP_ADWAYS_SECRET_KEY");
		Log.i("initTrack", "TP_ADWAYS_APPID: " + TP_ADWAYS_APPID);
		// Integer.valueOf throws NumberFormatException unless the resource is a plain decimal
		// number, which ends initTrack before Tapjoy, AppFlood and InMobi are started.
		Track.start(activity, Integer.valueOf(TP_ADWAYS_APPID), TP_ADWAYS_SECRET_KEY);
		//tapjoy
		String TP_TAPJOY_APPID = GetTrackAppKey(context, "TP_TAPJOY_APPID");
		String TP_TAPJOY_SECRET_KEY = GetTrackAppKey(context, "TP_TAPJOY_SECRET_KEY");
		Log.i("initTrack", "TP_TAPJOY_APPID: " + TP_TAPJOY_APPID);
		//开启日志
		TapjoyLog.enableLogging(true);
		TapjoyConnect.requestTapjoyConnect(activity.getApplicationContext(), TP_TAPJOY_APPID, TP_TAPJOY_SECRET_KEY);
		//papaya (AppFlood)
		AppFlood.initialize(context, GetTrackAppKey(context, "TP_PAPAYA_APP_KEY"), GetTrackAppKey(context, "TP_PAPAYA_SECRET_KEY"), 0);
		
        InMobi.initialize(activity, GetTrackAppKey(context, "TP_INMOBI_KEY"));
	}
	//第三步：当有玩家付钱的时候，jave 端调用此方法告诉 SDK 玩家付了多少钱
	public static void payCallback(Context context, String userid, String order, String event, double revenue, String currency){
		//adways
		Track.payment(event, (float)(revenue / 100.0), "CNY", 1);
		//talkingdata 参数需研究
		TalkingDataAppCpa.onPay(userid, order,(int)(revenue / 100.0), "CNY");
		//AF
		AppsFlyerLib.setCurrencyCode("CNY");
		// revenue is divided by 100, so 1999 becomes 19.99 for adways and here, but TalkingData takes
		// a whole amount, 19; the currency argument is not used, "CNY" is sent every time.
		AppsFlyerLib.sendTrackingWithEvent(context, "payCallback", String.valueOf(revenue / 100.0));
	}
	
	//第二步：当有游戏内User，jave 端调用此方法告诉 SDK
	public static void onLogin(Context context, String userid){
		//talkingdata
		TalkingDataAppCpa.onLogin(userid);
		// The user id is set on AppsFlyer before the event is sent, and it is also passed as the
		// event value.
		AppsFlyerLib.setAppUserId(userid);
		AppsFlyerLib.sendTrackingWithEvent(context, "onLogin", userid);	
	}
	
	/**
	 * The key lookup sits inside the try, so a missing TP_SPONSORPAY_APP_KEY, like any other
	 * RuntimeException from SponsorPay.start, is only logged at debug level.
	 */
	public static void onStart(Activity activity){
	    try {
	    	SponsorPay.start(GetTrackAppKey(activity, "TP_SPONSORPAY_APP_KEY"), null, null, activity);
	    } catch (RuntimeException e) {
			Log.d("renlalio", e.toString());
		}
	}
	
	/**
	 * Unlike onStart, nothing here is caught, so a missing TP_FACEBOOK_APPID resource throws out
	 * of this method.
	 */
	public static void onResume(Activity activity){
		String TP_FACEBOOK_APPID = GetTrackAppKey(activity.getApplicationContext(), "TP_FACEBOOK_APPID");
		Log.i("initTrack", "TP_FACEBOOK_APPID: " + TP_FACEBOOK_APPID);
		Settings.publishInstallAsync(activity,TP_FACEBOOK_APPID);
	}
}
