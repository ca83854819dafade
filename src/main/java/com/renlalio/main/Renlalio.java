/*
 * Runs a game-side platform client that logs a player in, then shows a draggable floating logo in
 * a system overlay window that opens a ring of platform shortcuts. The host activity builds one
 * instance, which reads screen and device data and registers a close-game receiver, then forwards
 * onCreate, onResume, onPause and onDestroy to it. Login runs on background threads: a service ID
 * comes from preferences, the SD card or the server, then a verify request. Each outcome reaches
 * THandler as a message code, and THandler reports to IPlatformResult on the constructing thread
 * and builds the overlay. The flags isShow, isAnt, isMove and isClick, with mPoint and
 * mWindowParams, coordinate dragging, opening, closing and the 50 ms delayed relayouts.
 */
package com.renlalio.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renlalio.login.IPlatformResult;
import com.renlalio.login.TP_SDCard;
import com.renlalio.login.TP_SharedPreferences;
import com.renlalio.net.TP_Http;
import com.renlalio.pay.TP_Pay;
import com.renlalio.platform.PlatformActivity;
import com.renlalio.platform.TP_Static;
import com.renlalio.service.TPMessageService;
import com.renlalio.statistics.Statistics;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the six menu icons share one onClick, which maps the tapped
 * view to a page index.
 */
@SuppressLint("HandlerLeak")
public class Renlalio implements View.OnClickListener{

	private Activity mActivity; // 游戏主Activity
	private Context mContext; 	// 游戏Context
	/**
	 * Touch listener attached to the logo in createLogo; it drags the overlay window and turns
	 * short taps into clickLogo2 calls.
	 */
	private Tee mTee = new Tee();
	/**
	 * Registered in the constructor and unregistered in onDestroy, so those two calls must stay
	 * paired.
	 */
	private CloseGame mCloseGame;// 广播接受对象
	private WindowManager mWindowManager; // 窗口管理对象
	/**
	 * Null until createRenlalioUI first runs; dragging, fullScreen, unfullScreen and
	 * clickUnFullScreen all change this same object before pushing it to mWindowManager.
	 */
	private WindowManager.LayoutParams mWindowParams; // LayoutParams容器
	private AbsoluteLayout mRenlalioUI; // 画布
	private RelativeLayout mContentUI; //平台功能按钮

	/**
	 * Set to 1, 2, 3 and 4 by onCreate, onResume, onPause and onDestroy; THandler builds the
	 * overlay after login only while it is 1 or 2.
	 */
	private int mType; // 记录Activity状态
	
	private int screenWidth; // 屏幕宽度
	private int screenHeight; // 屏幕高度
	
	/**
	 * Base size for the whole overlay; initDeviceInfo derives it from the screen, and the logo and
	 * menu icons reuse it.
	 */
	private int showHeight; // 悬浮菜单高度
	private int showWidth; // 悬浮菜单宽度

	/**
	 * Width handed to TP_Static.showUserMessage; it is the screen height in landscape and the
	 * width in portrait.
	 */
	private int showMsgWidth; // 提示信息框宽度
	
	/**
	 * Both logo sides equal showHeight, so the logo and every menu icon are square.
	 */
	private int logoWidth; // LOGO宽度
	private int logoHeight; // LOGO高度
	
	/**
	 * True while the menu is open; while it is true, dragging is disabled and a tap on the logo or
	 * the background closes the menu.
	 */
	private boolean isShow = false; // 标记是否显示
	/**
	 * Cleared when the menu opens; the first closing icon to finish sets it, so the logo's return
	 * animation starts once rather than six times.
	 */
	private boolean isCloseLogo = false; // 检测是否关闭LOGO
	/**
	 * Set on ACTION_MOVE and cleared on ACTION_UP; clickLogo2 ignores calls while it is set.
	 */
	private boolean isMove = false; // 判断是否拖动
	/**
	 * True from the start of an open or close animation until the icons settle; onClick and
	 * clickLogo2 ignore input meanwhile.
	 */
	private boolean isAnt = false; // 判断是否是在执行动画
	/**
	 * Set on ACTION_UP from the half of the screen the overlay was released on; createContentUI
	 * uses it to mirror its bar.
	 */
	private boolean isLeft; // 记录悬浮框是否在屏幕左侧
	/**
	 * Marks that an icon tap already collapsed the menu, so onPause does not collapse it a second
	 * time; onResume and login success clear it.
	 */
	private boolean isClick = false; // 判断是否点击屏幕
	/**
	 * User preference for showing the overlay; onResume re-applies it each time it rebuilds the
	 * window.
	 */
	private boolean isVisible = true; // 判断是否是可见图标：功能起到一个免打扰
	private MySensorEventListener mySensorEventListener = null;
	private SensorManager sensorManager;
	
	private ImageView mLogoUI; // LOGO显示UI
	/**
	 * Overlay position kept across rebuilds: initDeviceInfo starts it at (0, 200), and openMenu
	 * and onResume copy the live window position into it.
	 */
	private Point mPoint = null; // 图标所在位置
	// 平台功能模块
	private ImageView mUser; // 用户管理
	private ImageView mNews; // 平台公告
	private ImageView mGames; // 热门游戏
	private ImageView mPay; // 充值中心
	private ImageView mShop; // 游戏商城
	private ImageView mHelper; // 隐藏到边缘

	/**
	 * appId, coop and protocol come from the host app's string resources; userID, userName,
	 * sessionID and loginText come from a successful login response.
	 */
	private String appId;
	private String userID;
	private String userName;
	private String sessionID;
	private String coop;
	private String mcc;
	private String mnc;
	private String protocol;
	private String deviceid;
	private String android_id;
	private String loginText; //登陆成功提示信息
	
	/**
	 * Bound to the looper of the thread that runs the constructor; background threads send it
	 * message codes, and the UI delays post through it.
	 */
	private THandler mHandler; // 消息处理机制
	
	private Intent mIntent;

	/**
	 * The service ID is kept in both of these stores, and login() copies it from whichever has it
	 * into the other.
	 */
	private TP_SDCard mCard;
	private TP_SharedPreferences mPreferences;
	
	public Renlalio(Activity activity,IPlatformResult result) {
		// When either argument is null the constructor only logs and returns, so no other field is
		// set.
		if(activity == null || result == null){
			LOG("初始化失败，正确设置有效参数");
			return;
		}
		LOG("##############################################");
		LOG("参数设置正确，初始化开始");
		mActivity = activity;
		// The application context is used for resources, system services and overlay views;
		// mActivity is kept for activities, dialogs and broadcasts.
		mContext = activity.getApplicationContext();
		// Created here so that results posted by the login threads are handled on the constructing
		// thread's looper.
		mHandler = new THandler(result);
		mCloseGame = new CloseGame(result);
		mPreferences = new TP_SharedPreferences(mContext);
		mCard = new TP_SDCard();
		// The action string must match the one closeGame() broadcasts exactly, character for
		// character.
		mActivity.registerReceiver(mCloseGame, new IntentFilter("com.renlalio.platform.CLOSE_GMAE"));
		// initDeviceInfo needs mActivity and mContext, so it has to run after they are assigned.
		initDeviceInfo();
		LOG("RENLALIO 对象初始化成功");
		LOG("##############################################");
	}
	
	/**
	 * Runs the full two-argument setup first and only then sets the URL flag in TP_Static.
	 */
	public Renlalio(Activity activity,IPlatformResult result,boolean isRealUrl) {
		this(activity,result);
		TP_Static.setRealUrl(isRealUrl);
	}
	
	public void openUserManager(){
		// Opens page index 10 with the credentials from the last successful login; both are null
		// before login succeeds and after onDestroy.
		PlatformActivity.openPayCenter(mActivity, 10, userID, sessionID);
	}
	
	public void bindFB(){
		// Builds base URL +
		// "/gamecenter/fbnavservice?userid=...&sessionid=...&appid=...&coop=...&uuid=...&os=android&protocol=...&tab=6&time=<current
		// millis>" and opens it in the platform activity.
		StringBuffer sb = new StringBuffer(TP_Static.getBaseUrl());
		sb.append("/gamecenter/fbnavservice?")
		.append("userid=").append(userID)
		.append("&sessionid=").append(sessionID)
		.append("&appid=").append(appId)
		.append("&coop=").append(coop);
		// The uuid is derived from the service ID in preferences, the same source login() reads
		// first.
		sb.append("&uuid=").append(TP_Static.getUUID(mActivity,mPreferences.getServiceID()));
		sb
		.append("&os=android").append("&protocol=").append(protocol)
		.append("&tab=").append("6")
		.append("&time=").append(System.currentTimeMillis());
		PlatformActivity.openFaceBook(mActivity, sb.toString());
	}
	
	public boolean getVisible(){
		// Reads the real visibility and stores it in isVisible; mRenlalioUI is used without a null
		// check, so the overlay must already exist.
		isVisible = mRenlalioUI.getVisibility() == View.VISIBLE;
		return isVisible; 
	}
	
	public void setVisible(boolean visible){
		// The flag is stored even before the overlay exists; onResume hides each rebuilt overlay
		// when it is false.
		isVisible = visible;
		if(mRenlalioUI != null){
			mRenlalioUI.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
	
	private void showUserMessage(String message){
		// A null message falls back to loginText from the login response; THandler passes null on
		// login success.
		TP_Static.showUserMessage(mActivity, showMsgWidth, message == null ? loginText : message);
	}
	
	/**
	 * Static, so one switch covers every instance and the static LOG(String) helper; setOpenLog
	 * writes it.
	 */
	public static boolean LOG = false;
	public static void LOG(String msg){
		if(LOG){
			Log.d("Renlalio SDK",msg);
		}
	}

	/**
	 * 初始化屏幕相关信息
	 */
	private void initDeviceInfo(){
		
		// Window manager from the application context; createRenlalioUI, the drag handler and
		// every relayout use this same instance.
		mWindowManager = (WindowManager) mContext.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		// showHeight is 8% of screenWidth in landscape or of screenHeight in portrait; with any
		// other orientation value both sizes stay 0.
		int type = mActivity.getResources().getConfiguration().orientation;
		if(type == Configuration.ORIENTATION_LANDSCAPE){
			showHeight = (int) (screenWidth * 0.08);
			showMsgWidth = screenHeight;
		}else if(type == Configuration.ORIENTATION_PORTRAIT){
			showHeight = (int) (screenHeight * 0.08);
			showMsgWidth = screenWidth;
		}
		
		// Caps the size when 5.62 logo heights would exceed the width. Example: portrait 480x1280
		// gives 102, and 102 * 5.62 = 573 > 480, so it drops to 480 / 8 = 60.
		if (showHeight*5.620000000000001 > screenWidth) {
			showHeight = screenWidth / 8;
		}
		
		// Bar buttons are 10% wider than tall, for example 102 -> 112.
		showWidth = (int)(showHeight*1.1);

		logoWidth = showHeight;
		logoHeight = showHeight;
		
		// getIdentifier returns 0 when the host package has no such string, and getString(0) then
		// throws Resources.NotFoundException, so "appid", "coop" and "protocol" must exist.
		appId = mContext.getResources().getString(mContext.getResources()
				.getIdentifier("appid", "string", mContext.getPackageName()));

		coop = mContext.getResources().getString(
				mContext.getResources().getIdentifier("coop", "string",
						mContext.getPackageName()));
		protocol = mActivity.getResources().getString(
				mActivity.getResources().getIdentifier("protocol", "string", mActivity.getPackageName()));

		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		deviceid = tm.getDeviceId();
		android_id = Settings.Secure.getString(mContext.getContentResolver(),Settings.Secure.ANDROID_ID);
		String operator = tm.getSimOperator();
		
		// The first three characters of the SIM operator become mcc and the rest mnc, for example
		// "12345" gives "123" and "45"; short strings and any exception use the fixed fallback
		// pair.
		try {
			if (operator.length() > 4 && operator != "" && operator != null) {
				mcc = operator.substring(0, 3);
				mnc = operator.substring(3, operator.length());
			} else {
				mcc = "999";
				mnc = "01";
			}
		} catch (Exception e) {
			e.printStackTrace();
			mcc = "999";
			mnc = "01";
		}
		
		LOG("设备信息获取APPID:"+appId +" 渠道COOP:"+ coop + " 设备DEVICEID:" + deviceid + " ANDROIDID:" + android_id + " MCC:" + mcc 
				+ " MNC:" + mnc +" 当前设备屏幕宽合高screenWidth:screenHeight"+screenWidth+":"+screenHeight);
		
		// Starting overlay position, 200 px down from the top-left corner.
		mPoint = new Point();
		mPoint.x = 0;
		mPoint.y = 200;
	}

	public void setOpenLog(boolean flag){
		LOG = flag;
	}
	
	/**
	 * 关闭游戏广播
	 */
	class CloseGame extends BroadcastReceiver{
		
		/**
		 * Held weakly so the registered receiver does not keep the game callback alive; once it is
		 * collected, close broadcasts are ignored.
		 */
		private final WeakReference<IPlatformResult> reference;

		public CloseGame(IPlatformResult result) {
			reference = new WeakReference<IPlatformResult>(result);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if(reference.get() != null)
			reference.get().closeGame();
		}
		
	}
	
	/* 发送关闭游戏广播 */
	private void closeGame(){
		// Reaches the CloseGame receiver registered in the constructor, which then calls closeGame
		// on the callback; THandler sends it on message 44444.
		mActivity.sendBroadcast(new Intent("com.renlalio.platform.CLOSE_GMAE"));
	}
	
	/**
	 * 游戏Activity生命周期
	 */
	public void onCreate() {
		LOG("##############################################");
		LOG("onCreate() 开始执行");
		// Login success is acted on only while mType is 1 or 2, so this must be set before login
		// can finish.
		mType = 1;
		// Without a network, 88888 is posted so the failure still reaches loginResult on the
		// handler thread.
		if (TP_Static.isNetworkAvailable(mContext)) {
			LOG("onCreate() 网络检查正常，开始登陆");
			TPMessageService.registerTpService(mActivity);
			LOG("onCreate() 网络检查正常，开始登陆");
			login();
		} else {
			LOG("网络连接失败，登录游戏失败");
			mHandler.sendEmptyMessage(88888);
		}
		LOG("##############################################");
	}

	public void onResume() {
		// Marks the activity as resumed so a login success arriving now builds the overlay.
		mType = 2;
		isClick = false;
		// Undoes the hiding done in onPause, unless the user hid the overlay with the helper icon.
		if(mRenlalioUI != null && mRenlalioUI.getVisibility() == View.GONE && isVisible){
			mRenlalioUI.setVisibility(View.VISIBLE);
		}
		// The overlay is rebuilt from scratch; the live window position is copied to mPoint first
		// so the new window opens where the user left it.
		if(mRenlalioUI != null){
			if(mWindowParams != null){
				mPoint.x = mWindowParams.x;
				mPoint.y = mWindowParams.y;
			}
			mWindowManager.removeView(mRenlalioUI);
			createRenlalioUI();
			if(!isVisible){
				mRenlalioUI.setVisibility(View.GONE);
			}
		}
		/*注册传感器*/

		if(mySensorEventListener != null){
			// Only registers when a listener object exists; onPause and onDestroy unregister the
			// same object.
			Sensor sensor_accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER); 
			sensorManager.registerListener(mySensorEventListener, sensor_accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
	}
	
	public void onPause() {
		mType = 3;
		// Hides the overlay while the game is in the background.
		if(mRenlalioUI != null && mRenlalioUI.getVisibility() == View.VISIBLE){
			mRenlalioUI.setVisibility(View.GONE);
		}
		// An open menu is collapsed to the logo at mPoint, unless an icon tap already did so.
		if(isShow && !isClick){
			clickUnFullScreen();
		}
		/*注销传感器*/
		if(mySensorEventListener != null){
			// Paired with the registration in onResume.
			sensorManager.unregisterListener(mySensorEventListener); 
		}
	}

	public void onDestroy() {
		mType = 4;
		// Must be called exactly once after the constructor's registration, since
		// unregisterReceiver throws for a receiver that is not registered.
		mActivity.unregisterReceiver(mCloseGame);
		if(mWindowManager != null && mRenlalioUI != null){
			mWindowManager.removeView(mRenlalioUI);
		}
		// Drops the credentials, so later platform calls pass null user and session values.
		userID = userName = sessionID = null;
		
		/*注销传感器*/
		if(mySensorEventListener != null){
			sensorManager.unregisterListener(mySensorEventListener); 
		}
	}
	
	/**
	 * 服务器获取serviceid存到本地，
	 */
	class GetID implements Runnable {
		/**
		 * Runs on its own thread: posts appid, coop and email to the action=1 verify endpoint and
		 * expects a JSON field "serviceid".
		 */
		HashMap<String, String> map = new HashMap<String, String>();

		public GetID(String appid, String coop) {
			map.put("appid", appid);
			map.put("coop", coop);
			map.put("email", TP_Static.getEmail(mActivity));
		}

		@Override
		public void run() {
			LOG("获取服务器uuid");
			String serviceID = null;
			try {
				String str = TP_Http.post(TP_Static.getURL("/gamecenter/service/client/verify?action=1", map));
				if (!"".equals(str) && str != null) {
					JSONObject jsonObject = new JSONObject(str);
					if (jsonObject.has("serviceid")) {
						serviceID = jsonObject.getString("serviceid");
					}
				} else {
					mHandler.sendEmptyMessage(88888);
				}
			} catch (Exception e) {
				LOG("获取服务器uuid异常");
			} finally {
				// The finally block makes the outcome single-pathed: a service ID is stored and
				// login continues, while a missing ID after an exception, empty body or absent
				// field ends in 88888.
				if (serviceID != null) {
					getIDResult(serviceID, appId, coop);
				} else {
					LOG("请求serviceID失败");
					mHandler.sendEmptyMessage(88888);
				}
			}
		}
	}

	/**
	 * SharedPreferences 具有保存serviceID 登陆功能 可以在首登陆后会轮训3次 广播挟带referrer
	 */
	private void login() {
		// Without an SD card, 77777 shows a prompt and then chains to the login failure message.
		LOG("开始执行登陆");
		StringBuilder serviceID = null;
		if (!mCard.isSDCard()) {
			mHandler.sendEmptyMessage(77777);
		} else {
			// 读取serviceID
			if (mPreferences.containsServiceID()) {
				serviceID = new StringBuilder();
				serviceID.append(mPreferences.getServiceID());
				if (!mCard.containsServiceID())
					mCard.writeServiceID(serviceID.toString());
			} else if (mCard.containsServiceID()) {
				// The card is read only when preferences have nothing; a null read leaves
				// serviceID null and falls through to the server request.
				String cardID = mCard.readServiceID();
				if (cardID != null) {
					serviceID = new StringBuilder();
					serviceID.append(cardID);
					if (!mPreferences.containsServiceID()) {
						mPreferences.setServiceID(cardID);
					}
				}
			}

			LOG("***********************");
			LOG("serviceID:" + serviceID);
			LOG("***********************");

			// With no stored ID the server is asked on a new thread, and GetID then continues
			// through getIDResult.
			if (serviceID == null) {
				// 异步调用
				new Thread(new GetID(appId, coop)).start();
			} else {
				login(serviceID.toString(), appId, coop);
			}

		}
	}

	/**
	 * 登陆网络请求，不进行重试
	 * 
	 * @param serviceID
	 * @param appId
	 * @param coop
	 */
	private void login(String serviceID, String appId, String coop) {
		// Derives the uuid from the service ID and starts a single verify request on a new thread;
		// failures are not retried.
		String uuid = TP_Static.getUUID(mContext,serviceID);
		new Thread(new Login(uuid, appId, coop)).start();
	}

	/**
	 * 获取服务器serviceid,存在本地
	 * 
	 * @param serviceID
	 * @param appId
	 * @param coop
	 */
	private void getIDResult(String serviceID, String appId, String coop) {
		// Saves the new ID to both stores before logging in, so the next start skips the server
		// lookup.
		mPreferences.setServiceID(serviceID);
		mCard.writeServiceID(serviceID);
		login(serviceID, appId, coop);
	}

	/**
	 * 登陆请求类
	 */
	class Login implements Runnable{
		/**
		 * Request parameters are captured when the object is built, including the referrer stored
		 * at that moment.
		 */
		HashMap<String, String> map = new HashMap<String, String>();

		public Login(String uuid, String appId, String coop) {
			map.put("uuid", uuid);
			map.put("appid", appId);
			map.put("coop", coop);
			map.put("mcc", mcc);
			map.put("mnc", mnc);
			map.put("deviceid", deviceid);
			map.put("androidid", android_id);
			map.put("os", "android");
			map.put("protocol", protocol);
			map.put("referrer", mPreferences.getReferrer());
			LOG("Login 登陆");
		}

		@Override
		public void run() {
			try {
				LOG("**************************************");
				LOG("是否有 userid:"+mPreferences.getUserID());
				// On a first login, where the stored user ID is "NONE", it waits while the
				// referrer is still "NONE": at most 3 checks of 1 s each, re-reading it into the
				// map after each sleep.
				if("NONE".equals(mPreferences.getUserID())){
					for (int i = 0; i < 3 && "NONE".equals(mPreferences.getReferrer()); i++) {
						LOG("获取referrer失败，等待1000");
						Thread.sleep(1000);
						map.put("referrer", mPreferences.getReferrer());
					}
					LOG("等待结束 referrer:"+map.get("referrer"));
				}
				LOG("**************************************");
				// Posts the form to the action=2 verify endpoint; the reply must be JSON with a
				// boolean "flag".
				String str = TP_Http.post(TP_Static.getURL("/gamecenter/service/client/verify?action=2", map));
				if (str != null && !"".equals(str)) {
					JSONObject jsonObject = new JSONObject(str);
					boolean flag = jsonObject.getBoolean("flag");
					// On success all four fields must be present, otherwise getString throws and
					// the catch reports failure; userID is saved so the next start is not treated
					// as a first login.
					if (flag) {
						userID = jsonObject.getString("userid");
						userName = jsonObject.getString("username");
						sessionID = jsonObject.getString("sessionid");
						loginText = jsonObject.getString("logintext");
						mPreferences.setUserID(userID);
						mHandler.sendEmptyMessage(99999);
					} else {
						mHandler.sendEmptyMessage(88888);
					}
				} else {
					mHandler.sendEmptyMessage(88888);
				}
			}catch (Exception e) {
				mHandler.sendEmptyMessage(88888);
			}
		}

	}
	
	public AlertDialog dialog(String message){
		 // Builds the dialog but does not show it; THandler shows it on message 222222 with
		 // msg.obj as the text.
		 AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		 // Not cancelable, so only the two buttons, labelled from the "pay_center" and "pay_back"
		 // string resources, dismiss it; the positive one opens page index 2.
		 builder.setMessage(message)
		 .setCancelable(false)
		.setPositiveButton(mContext.getResources().getIdentifier("pay_center", "string", mContext.getPackageName()),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						PlatformActivity.openPayCenter(mActivity, 2, userID, sessionID);
						}
				}).setNegativeButton(mContext.getResources().getIdentifier("pay_back", "string", mContext.getPackageName()),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		 return builder.create();
	}

	/**
	 * 
	 * @param gameTradeId 订单号
	 * @param goodPrice 价格
	 * @param gameServiceName 游戏环境,包括需要详细到服，线，分区等标记
	 * @param gameRoleId 游戏角色唯一标识
	 * @param goodName 充值虚拟货币分。用户选择的充值金额对应的虚拟货币数量
	 * @param pay
	 */
	public void payment(String gameTradeId, int goodPrice, String gameServiceName,
			String gameRoleId, String goodName, TP_Pay pay) {
		// Opens the pay flow as index -2, passing the logged-in credentials together with the
		// device and app values gathered in initDeviceInfo.
		PlatformActivity.openPayCenter(mActivity, -2, userID, sessionID,
				coop, mcc, mnc, appId, protocol, pay, gameTradeId, gameServiceName, gameRoleId, goodPrice, goodName);
	}

	/**
	 * 不建议使用，传入的用户信息不做保存，使用登陆的用户信息
	 * @param userid
	 * @param sessionid
	 * @param gameTradeId
	 * @param goodPrice
	 * @param gameServiceName  游戏环境,包括需要详细到服，线，分区等标记
	 * @param gameRoleId 游戏角色唯一标识
	 * @param goodName 充值虚拟货币分。用户选择的充值金额对应的虚拟货币数量
	 * @param pay
	 */
	@Deprecated
	public void payment(String userid, String sessionid,
			String gameTradeId, int goodPrice, String gameServiceName,
			String gameRoleId, String goodName, TP_Pay pay) {
		// The userid and sessionid arguments are ignored; the credentials from the last login are
		// used instead.
		payment(gameTradeId, goodPrice, gameServiceName, gameRoleId, goodName, pay);
	}

	public void createRenlalioUI() {
		// Each call creates a new root layout, so callers remove the previous one from the window
		// manager first, as onResume and THandler do.
		mRenlalioUI = new AbsoluteLayout(mContext);
		mRenlalioUI.setBackgroundColor(0);
		mWindowParams = new WindowManager.LayoutParams();
		// A system overlay window that is not focusable, so key input keeps going to the game; it
		// wraps the logo and starts at mPoint.
		mWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		mWindowParams.format = PixelFormat.RGBA_8888; //像素格式
		mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mWindowParams.gravity = Gravity.LEFT | Gravity.TOP; //悬浮窗口 
		mWindowParams.x = mPoint.x;//view左上角相对于gravity的偏移量 
		mWindowParams.y = mPoint.y;
		mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// The logo and the six menu icons must exist before the window is added, because the
		// layout is shown at once.
		createLogo();

		mWindowManager.addView(mRenlalioUI, mWindowParams);
		
	}

	private void fullScreen(){
		// The window grows to cover the screen so the icons can fan out anywhere; it stays
		// invisible while it resizes.
		mWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		mWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		mRenlalioUI.setVisibility(View.INVISIBLE);
		mWindowManager.updateViewLayout(mRenlalioUI, mWindowParams);
		// After 50 ms the logo is placed at mPoint inside the full-screen layout, where the small
		// window used to be, and a tap on the background closes the menu.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				//初始位置
				mRenlalioUI.updateViewLayout(mLogoUI, new AbsoluteLayout.LayoutParams(logoWidth,logoHeight, mPoint.x, mPoint.y));
				mRenlalioUI.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						clickLogo2();
					}
				});
				mRenlalioUI.setVisibility(View.VISIBLE);
			}
		}, 50);
	}
	
	
	private void unfullScreen(){
		// Hidden first so the logo does not flash at 0,0 while the window shrinks.
		mRenlalioUI.setVisibility(View.INVISIBLE);
		// 延时50毫秒后还原LOGO位置
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Inside the wrapped window the logo returns to 0,0, and the window itself moves
				// back to mPoint; clicks stay blocked until this runs.
				mRenlalioUI.updateViewLayout(mLogoUI,new AbsoluteLayout.LayoutParams(logoWidth, logoHeight, 0, 0));
				mRenlalioUI.setVisibility(View.VISIBLE);
				isShow = false;
				isAnt = false;
			}
		}, 50);
		
		mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowParams.x = mPoint.x;
		mWindowParams.y = mPoint.y;
		mWindowManager.updateViewLayout(mRenlalioUI, mWindowParams);
	}

	private void openMenu(){
		// 变为全屏
		isAnt = true;
		// The window position is captured before the resize, since fullScreen and the logo
		// animation both measure from mPoint.
		mPoint.x = mWindowParams.x;
		mPoint.y = mWindowParams.y;
		LOG("mPoint.x:"+mPoint.x+"mPoint.y"+mPoint.y);
		fullScreen();
		executeLogoAnt(true);
	}
	
	private void closeMenu(){
		// reLoadMenu commits the icons' open positions to real layout params before closeSubView
		// animates them back to the center.
		isAnt = true;
		reLoadMenu(isShow);
		closeSubView();
	}
	
	private void closeSubView(){
		LOG("closeSubView");
		// 关闭时各图标反向移回中心
		startSubView(mHelper, 0, (int)(logoHeight * 1.2),true);
		startSubView(mPay, 0, (int)(logoHeight * -1.2),true);
		startSubView(mShop, (int)(logoWidth * 1.2), (int)(logoHeight * 0.7),true);
		startSubView(mUser, (int)(logoWidth * -1.2), (int)(logoHeight * 0.7),true);
		startSubView(mNews, (int)(logoWidth * 1.2), (int)(logoHeight * -0.7),true);
		startSubView(mGames, (int)(logoWidth * -1.2), (int)(logoHeight * -0.7),true);
	}
	
	private void executeLogoAnt(boolean isOpen){
		TranslateAnimation translateAnimation;
		if(isOpen){
			// 移到屏幕中间
			int offsetX = screenWidth/2- mLogoUI.getWidth()/2-mLogoUI.getLeft();
			int offsetY = screenHeight/2- mLogoUI.getHeight()/2 - mPoint.y;
			// For a window on the right half the x offset sign is flipped.
			if(mPoint.x > screenWidth/2){
				offsetX*=-1;
			}
			LOG("mscreenWidth:"+offsetX+"screenHeight"+offsetY);
			translateAnimation = new TranslateAnimation(0.0F,offsetX, 0.0F, offsetY);
		}else{
			// 还原
			int offsetX = mPoint.x - mLogoUI.getLeft();
			int offsetY = mPoint.y - mLogoUI.getTop();
			translateAnimation = new TranslateAnimation(0.0F,offsetX, 0.0F,offsetY);
		}
		// Runs for 1 s; setFillAfter keeps the final frame until the listener moves the view for
		// real.
		translateAnimation.setDuration(1000L);
		translateAnimation.setFillAfter(true);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			// Each animation builds its own frame sequence: tp_2 to tp_8, then tp_1, 100 ms each,
			// played once for 800 ms inside the 1 s move.
			private AnimationDrawable animationDrawable = new AnimationDrawable();
			@Override
			public void onAnimationStart(Animation animation) {
				LOG("onAnimationStart");
				animationDrawable.setOneShot(true);
				animationDrawable.addFrame(getDrawable("tp_2"), 100);
				animationDrawable.addFrame(getDrawable("tp_3"), 100);
				animationDrawable.addFrame(getDrawable("tp_4"), 100);
				animationDrawable.addFrame(getDrawable("tp_5"), 100);
				animationDrawable.addFrame(getDrawable("tp_6"), 100);
				animationDrawable.addFrame(getDrawable("tp_7"), 100);
				animationDrawable.addFrame(getDrawable("tp_8"), 100);
				animationDrawable.addFrame(getDrawable("tp_1"), 100);
				mLogoUI.setImageDrawable(animationDrawable);
				if(!animationDrawable.isRunning()){
					animationDrawable.start();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Stops the frame animation and clears the translation, then lays the logo out for
				// real, since a TranslateAnimation moves only the drawing.
				if(animationDrawable.isRunning()){
					animationDrawable.stop();
				}
				mLogoUI.clearAnimation();
				// Opening leaves the logo centered and fans out the icons; closing places it at
				// mPoint and shrinks the window.
				if(isOpen){
					mRenlalioUI.updateViewLayout(mLogoUI, new AbsoluteLayout.LayoutParams(logoWidth,logoHeight, screenWidth/2 - logoWidth/2,screenHeight/2 - logoHeight/2));
					startSubItem();
				}else{
					mLogoUI.layout(mPoint.x, mPoint.y,(mPoint.x+logoWidth), (mPoint.y+logoHeight));
					unfullScreen();
				}
			}
		});
		mLogoUI.setAnimation(translateAnimation);
		translateAnimation.startNow();
		
	}

	public Drawable getDrawable(String str){
		// Looks up a drawable by name in the host package; a missing name gives id 0 and a
		// Resources.NotFoundException.
		return mContext.getResources().getDrawable(mContext.getResources().getIdentifier(str, "drawable", mContext.getPackageName()));
	}
	
	private void startSubItem(){
		// Opening offsets: helper up, pay down, shop up-left, user up-right, news down-left, games
		// down-right. With a 100 px logo that is ±120 px horizontally and ±70 px or ±120 px
		// vertically.
		addSubView();
        startSubView(mHelper, 0, (int)(logoHeight * -1.2),false);
        startSubView(mPay, 0, (int)(logoHeight * 1.2),false);
        startSubView(mShop, (int)(logoWidth * -1.2), (int)(logoHeight * -0.7),false);
        startSubView(mUser, (int)(logoWidth * 1.2), (int)(logoHeight * -0.7),false);
        startSubView(mNews, (int)(logoWidth * -1.2), (int)(logoHeight * 0.7),false);
        startSubView(mGames, (int)(logoWidth * 1.2), (int)(logoHeight * 0.7),false);
	}
	
	private void addSubView() {
		// All six icons start stacked at the screen center at logo size; the addView order sets
		// their drawing order.
		AbsoluteLayout.LayoutParams userParams = new AbsoluteLayout.LayoutParams(logoWidth, logoHeight,screenWidth/2 -logoWidth/2,screenHeight/2 - logoHeight/2);
		AbsoluteLayout.LayoutParams newsParams = new AbsoluteLayout.LayoutParams(logoWidth, logoHeight,screenWidth/2 -logoWidth/2,screenHeight/2 - logoHeight/2);
		AbsoluteLayout.LayoutParams gamesParams = new AbsoluteLayout.LayoutParams(logoWidth, logoHeight,screenWidth/2 -logoWidth/2,screenHeight/2 - logoHeight/2);
		AbsoluteLayout.LayoutParams payParams = new AbsoluteLayout.LayoutParams(logoWidth, logoHeight,screenWidth/2 -logoWidth/2,screenHeight/2 - logoHeight/2);
		AbsoluteLayout.LayoutParams shopParams = new AbsoluteLayout.LayoutParams(logoWidth, logoHeight,screenWidth/2 -logoWidth/2,screenHeight/2 - logoHeight/2);
		AbsoluteLayout.LayoutParams helperParams = new AbsoluteLayout.LayoutParams(logoWidth, logoHeight,screenWidth/2 - logoWidth/2,screenHeight/2 - logoHeight/2);
		mRenlalioUI.addView(mUser, userParams);
		mRenlalioUI.addView(mGames, gamesParams);
		mRenlalioUI.addView(mNews, newsParams);
		mRenlalioUI.addView(mPay, payParams);
		mRenlalioUI.addView(mShop, shopParams);
		mRenlalioUI.addView(mHelper, helperParams);
	}
	
	/**
	 * 启动子控件
	 * @param image 启动对象
	 * @param x	x方向位移
	 * @param y 	y方向位移
	 * @param isClose	是否关闭控件
	 */
	private void startSubView(final ImageView image ,int x,int y,final boolean isClose){
		// Both branches build the same translation; the direction comes only from the signs of x
		// and y.
		TranslateAnimation translateAnimation;
		LOG("Move:getLeft "+image.getLeft()+":toXDelta:"+x+":getTop:"+image.getTop()+":toYDelta:"+y);
		if(isClose){
			//关闭
			translateAnimation = new TranslateAnimation(0.0F,x, 0.0F, y);
		}else{
			translateAnimation = new TranslateAnimation(0.0F,x, 0.0F, y);
		}
		translateAnimation.setFillAfter(true);
		translateAnimation.setDuration(1000L);
		translateAnimation.setFillEnabled(false);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				LOG("startSubView onAnimationStart");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Each closing icon is removed 50 ms after it ends; only the first to get here
				// starts the logo's return, guarded by isCloseLogo.
				if(isClose){
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mRenlalioUI.removeView(image);
							if(!isCloseLogo){
								LOG("isCloseLogo executeLogoAnt 执行一次～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～");
								executeLogoAnt(false);
								isCloseLogo = true;
							}
						}
					}, 50);
				}else{
					// An opened icon becomes clickable and is moved to its slot for real; each one
					// clears isAnt, so input reopens once the first icon ends.
					image.setOnClickListener(Renlalio.this);
					boundOpenSubView(image);
					isAnt = false;
				}
			}
		});
		image.startAnimation(translateAnimation);
	}

	/**
	 * 显示界面子控件绑定
	 * @param image 点击对象
	 */
	private void boundOpenSubView(final ImageView image){
		// Applies the same offsets as startSubItem through View.layout, so the icon's hit area
		// matches where the animation drew it; these values must stay in step with startSubItem
		// and reLoadMenu.
		int right = 0;
		int left = 0;
		int top = 0;
		int bottom = 0;
		// 清除动画
		image.clearAnimation();
		if(image.equals(mHelper)){
			//隐藏控件
			int offset = (int)(logoHeight * -1.2);
			left = image.getLeft();
			top  = image.getTop()+offset;
			right = image.getRight();
			bottom = image.getBottom()+offset;
		}else if(image.equals(mShop)){
			//游戏商城
			left = image.getLeft()+(int)(logoWidth*-1.2);
			top = image.getTop()+(int)(logoHeight*-0.7);
			right = image.getRight()+(int)(logoWidth*-1.2);
			bottom = image.getBottom()+(int)(logoHeight*-0.7);
		}else if(image.equals(mUser)){
			//用户中心
			left = image.getLeft()+(int)(logoWidth*1.2);
			top = image.getTop()+(int)(logoHeight*-0.7);
			right = image.getRight()+(int)(logoWidth*1.2);
			bottom = image.getBottom()+(int)(logoHeight*-0.7);
		}else if(image.equals(mNews)){
			//游戏公告
			left = image.getLeft()+(int)(logoWidth*-1.2);
			top = image.getTop()+(int)(logoHeight*0.7);
			right = image.getRight()+(int)(logoWidth*-1.2);
			bottom = image.getBottom()+(int)(logoHeight*0.7);
		}else if(image.equals(mGames)){
			//热门游戏
			left = image.getLeft()+(int)(logoWidth*1.2);
			top = image.getTop()+(int)(logoHeight*0.7);
			right = image.getRight()+(int)(logoWidth*1.2);
			bottom = image.getBottom()+(int)(logoHeight*0.7);
		}else if(image.equals(mPay)){
			//充值中心
			int offset = (int)(logoHeight * 1.2);
			left = image.getLeft();
			top  = image.getTop()+offset;
			right = image.getRight();
			bottom = image.getBottom()+offset;
		}
		image.layout(left, top, right, bottom);
	}

	/**
	 * 点击子功能按钮，收起悬浮框并打开对应平台页面
	 */
	@Override
	public void onClick(View v) {
		
		// Ignores taps when the menu is closed or still animating; otherwise it first collapses
		// the menu, and isClick keeps onPause from collapsing it again.
		if(!isShow){
			return;
		}
		
		if(isAnt){
			return;
		}
		
		isClick = true;
		clickUnFullScreen();
		
		Intent intent = new Intent(mActivity,PlatformActivity.class);
		
		// Page indexes sent to PlatformActivity: user 3, pay 2, shop 4, games 0, news 7; any other
		// view sends -1.
		int i = -1;
		if(v.equals(mUser)){
			//用户中心
			i = 3;
		}else if(v.equals(mPay)){
			//充值中心
			i = 2;
		}else if(v.equals(mShop)){
			//游戏商城
			i = 4;
		}else if(v.equals(mGames)){
			//热门游戏
			i = 0;
		}else if(v.equals(mHelper)){
			// The helper icon launches nothing: it hides the overlay, stores the hidden preference
			// and shows the "tp_hide_tip" message.
			mRenlalioUI.setVisibility(View.GONE);
			isVisible = false;
			TP_Static.showUserMessage(mActivity, showMsgWidth, mContext.getResources().getString(mContext.getResources().getIdentifier("tp_hide_tip","string",mContext.getPackageName())));
			return;
		}else if(v.equals(mNews)){
			//游戏公告
			i = 7;
		}
		intent.putExtra("index", i);
		intent.putExtra("userid", userID);
		intent.putExtra("sessionid", sessionID);
		// Required because the activity is started with FLAG_ACTIVITY_NEW_TASK added to the
		// intent.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.startActivity(intent);
		
	}
	
	private void clickUnFullScreen(){
		// The window is removed and added again rather than resized, dropping the icons and any
		// running animations in one step.
		mWindowManager.removeView(mRenlalioUI);
		mRenlalioUI.removeAllViews();
		// 延时50毫秒后重新添加LOGO
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The logo is re-added at 0,0 after 50 ms, and the open and animation flags are
				// cleared only then, so no tap lands on an empty overlay.
				mRenlalioUI.addView(mLogoUI,new AbsoluteLayout.LayoutParams(logoWidth, logoHeight, 0, 0));
				isShow = false;
				isAnt = false;
			}
		}, 50);
		mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The window returns to the WRAP_CONTENT size at mPoint.
		mWindowParams.x = mPoint.x;
		mWindowParams.y = mPoint.y;
		mWindowManager.addView(mRenlalioUI, mWindowParams);
	}
	
	
	/**
	 * 点击悬浮框
	 */
	public void clickLogo2() {
		// Taps are ignored during a drag or an animation; otherwise the menu toggles, and opening
		// resets isCloseLogo for the next close.
		LOG("FLAG"+isMove+"::"+isAnt+"::"+isShow);
		if(isMove){
			//被移动
		}else if(isAnt){
			//动画结束前屏蔽点击
		}else{
			if (!isShow) {
				//被点击，显示功能
				isShow = true;
				isCloseLogo = false;
				openMenu();
				LOG("open");
			} else {
				// 关闭
				LOG("close");
				closeMenu();
			}
		}
	}

	private void reLoadMenu(final boolean isOpen){
		// Acts only when the menu is open; the overlay is hidden while the window params are
		// re-applied.
		if(isOpen){
			//　信息框全屏后变小
			mRenlalioUI.setVisibility(View.INVISIBLE);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Same positions as startSubItem, measured from the centered logo. Example:
					// 720x1280 with logo 102 gives center (309, 589), so helper sits at (309, 589
					// - 122 = 467).
					int centerX = screenWidth/2 - logoWidth/2;
					int centerY = screenHeight/2 - logoHeight/2;
					LOG("centerX"+centerX+"centerY"+centerY);
					//初始位置
			        mRenlalioUI.updateViewLayout(mLogoUI,new AbsoluteLayout.LayoutParams(logoWidth, logoHeight, centerX,centerY));
					mRenlalioUI.updateViewLayout(mHelper,new AbsoluteLayout.LayoutParams(logoWidth, logoHeight, centerX, (int)(logoHeight * -1.2) + centerY));
					mRenlalioUI.updateViewLayout(mShop,new AbsoluteLayout.LayoutParams(logoWidth, logoHeight,(int)(logoWidth*-1.2) + centerX,(int)(logoHeight*-0.7) + centerY));
					mRenlalioUI.updateViewLayout(mUser,new AbsoluteLayout.LayoutParams(logoWidth, logoHeight,(int)(logoWidth*1.2) + centerX,(int)(logoHeight*-0.7) + centerY));
					mRenlalioUI.updateViewLayout(mNews,new AbsoluteLayout.LayoutParams(logoWidth, logoHeight,(int)(logoWidth*-1.2) + centerX,(int)(logoHeight*0.7) + centerY));
					mRenlalioUI.updateViewLayout(mGames,new AbsoluteLayout.LayoutParams(logoWidth, logoHeight,(int)(logoWidth*1.2) + centerX,(int)(logoHeight*0.7) + centerY));
					mRenlalioUI.updateViewLayout(mPay,new AbsoluteLayout.LayoutParams(logoWidth, logoHeight, centerX,(int)(logoHeight*1.2) + centerY));
					mRenlalioUI.setVisibility(View.VISIBLE);
				}
			}, 50);
			mWindowManager.updateViewLayout(mRenlalioUI, mWindowParams);
		}
	}
	
	public void createLogo() {
		// The fixed id 6666 lets createContentUI's RelativeLayout rules refer to the logo.
		mLogoUI = new ImageView(mContext);
		mLogoUI.setId(6666);
		mLogoUI.setImageResource(mContext.getResources().getIdentifier("tp_1",
				"drawable", mContext.getPackageName()));
		// The empty click listener makes the logo clickable, so its own touch handling takes
		// ACTION_DOWN and Tee keeps receiving the MOVE and UP events that follow.
		mLogoUI.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				logoWidth, logoHeight);
		mRenlalioUI.addView(mLogoUI, params);
		mLogoUI.setOnTouchListener(mTee);

		// The six icons are created with each overlay but are not attached until the menu opens.
		mUser = new ImageView(mContext);
		mUser.setImageDrawable(getDrawable("tp_user"));
		
		mNews = new ImageView(mContext);
		mNews.setImageDrawable(getDrawable("tp_news"));

		mGames = new ImageView(mContext);
		mGames.setImageDrawable(getDrawable("tp_games"));
		
		mShop = new ImageView(mContext);
		mShop.setImageDrawable(getDrawable("tp_shop"));
		
		mPay = new ImageView(mContext);
		mPay.setImageDrawable(getDrawable("tp_pay"));
		
		mHelper = new ImageView(mContext);
		mHelper.setImageDrawable(getDrawable("tp_helper"));
	}

	/**
	 * 创建平台控件参数
	 */
	public void createContentUI() {
		// Builds a horizontal bar layout instead of the ring: games, news, pay and user buttons
		// plus an edge tag, ordered by isLeft, and toggles isShow between showing the bar and
		// showing only the logo.
		mRenlalioUI.removeAllViews();
		// 创建平台RelativeLayout
		mContentUI = new RelativeLayout(mContext);
		mContentUI.setId(778899);
		mContentUI.setBackgroundColor(0);

		ImageView games = new ImageView(mContext);
		games.setId(5555);
		games.setAdjustViewBounds(true);
		games.setScaleType(ImageView.ScaleType.FIT_XY);
		games.setImageResource(mContext.getResources().getIdentifier(
				"tp_games", "drawable", mContext.getPackageName()));
		// Each bar button opens PlatformActivity with its index (games 0, news 1, user 3, pay 2),
		// then calls createContentUI again to toggle the bar and hides the overlay.
		games.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,PlatformActivity.class);
				intent.putExtra("index", 0);
				intent.putExtra("userid", userID);
				intent.putExtra("sessionid", sessionID);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mActivity.startActivity(intent);
				createContentUI();
				mRenlalioUI.setVisibility(View.GONE);
			}
		});

		ImageView news = new ImageView(mContext);
		news.setAdjustViewBounds(true);
		news.setScaleType(ImageView.ScaleType.FIT_XY);
		news.setId(4444);
		news.setImageResource(mContext.getResources().getIdentifier("tp_news",
				"drawable", mContext.getPackageName()));
		news.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,PlatformActivity.class);
				intent.putExtra("index", 1);
				intent.putExtra("userid", userID);
				intent.putExtra("sessionid", sessionID);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mActivity.startActivity(intent);
				createContentUI();
				mRenlalioUI.setVisibility(View.GONE);
			}
		});

		ImageView user = new ImageView(mContext);
		user.setAdjustViewBounds(true);
		user.setScaleType(ImageView.ScaleType.FIT_XY);
		user.setId(3333);
		user.setImageResource(mContext.getResources().getIdentifier("tp_user",
				"drawable", mContext.getPackageName()));
		user.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,PlatformActivity.class);
				intent.putExtra("index", 3);
				intent.putExtra("userid", userID);
				intent.putExtra("sessionid", sessionID);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mActivity.startActivity(intent);
				createContentUI();
				mRenlalioUI.setVisibility(View.GONE);
			}
		});

		ImageView pay = new ImageView(mContext);
		pay.setAdjustViewBounds(true);
		pay.setScaleType(ImageView.ScaleType.FIT_XY);
		pay.setId(2222);
		pay.setImageResource(mContext.getResources().getIdentifier("tp_pay",
				"drawable", mContext.getPackageName()));
		pay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,PlatformActivity.class);
				intent.putExtra("index", 2);
				intent.putExtra("userid", userID);
				intent.putExtra("sessionid", sessionID);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mActivity.startActivity(intent);
				createContentUI();
				mRenlalioUI.setVisibility(View.GONE);
			}
		});

		ImageView tag = new ImageView(mContext);
		tag.setId(9999);
		tag.setAdjustViewBounds(true);
		tag.setScaleType(ImageView.ScaleType.FIT_XY);
		
		RelativeLayout.LayoutParams gamesParams = new RelativeLayout.LayoutParams(showWidth, showHeight);
		RelativeLayout.LayoutParams newsParams = new RelativeLayout.LayoutParams(showWidth, showHeight);
		RelativeLayout.LayoutParams userParams = new RelativeLayout.LayoutParams(showWidth, showHeight);
		RelativeLayout.LayoutParams payParams = new RelativeLayout.LayoutParams(showWidth, showHeight);
		// The edge tag is 15% of a button width, for example 112 -> 16 px.
		RelativeLayout.LayoutParams tagParams = new RelativeLayout.LayoutParams((int)(showWidth * 0.15), showHeight);
		// On the left the logo comes first and the tag sits at the far end; on the right the tag
		// leads and the logo follows the buttons.
		if (isLeft) {
			// 左边
			gamesParams.addRule(RelativeLayout.CENTER_VERTICAL);
			mContentUI.addView(games,gamesParams);
			
			newsParams.addRule(RelativeLayout.CENTER_VERTICAL);
			newsParams.addRule(RelativeLayout.RIGHT_OF, games.getId());
			mContentUI.addView(news,newsParams);
			
			payParams.addRule(RelativeLayout.CENTER_VERTICAL);
			payParams.addRule(RelativeLayout.RIGHT_OF, news.getId());
			mContentUI.addView(pay, payParams);
			
			userParams.addRule(RelativeLayout.CENTER_VERTICAL);
			userParams.addRule(RelativeLayout.RIGHT_OF, pay.getId());
			mContentUI.addView(user, userParams);
			
			tagParams.addRule(RelativeLayout.CENTER_VERTICAL);
			tagParams.addRule(RelativeLayout.RIGHT_OF, user.getId());
			mContentUI.addView(tag, tagParams);
			tag.setImageResource(mContext.getResources().getIdentifier("tp_b_l",
					"drawable", mContext.getPackageName()));
		} else {
			// 右边
			
			tagParams.addRule(RelativeLayout.CENTER_VERTICAL);
			mContentUI.addView(tag, tagParams);
			tag.setImageResource(mContext.getResources().getIdentifier("tp_b_r",
					"drawable", mContext.getPackageName()));
			
			gamesParams.addRule(RelativeLayout.CENTER_VERTICAL);
			gamesParams.addRule(RelativeLayout.RIGHT_OF, tag.getId());
			mContentUI.addView(games,gamesParams);
			
			newsParams.addRule(RelativeLayout.CENTER_VERTICAL);
			newsParams.addRule(RelativeLayout.RIGHT_OF, games.getId());
			mContentUI.addView(news,newsParams);
			
			userParams.addRule(RelativeLayout.CENTER_VERTICAL);
			userParams.addRule(RelativeLayout.RIGHT_OF, news.getId());
			mContentUI.addView(pay, userParams);
			
			payParams.addRule(RelativeLayout.CENTER_VERTICAL);
			payParams.addRule(RelativeLayout.RIGHT_OF, pay.getId());
			mContentUI.addView(user,payParams);
		}

		// When the bar is not shown, logo and bar are added with side-specific logo images;
		// otherwise the bar collapses to the logo alone.
		if (!isShow) {
			if (!isLeft) {
				LOG("屏幕右侧");
				mRenlalioUI.addView(mContentUI, new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, showHeight));
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						logoWidth,logoHeight);
				params.addRule(RelativeLayout.RIGHT_OF, mContentUI.getId());
				mRenlalioUI.addView(mLogoUI, params);
				mLogoUI.setImageResource(mContext.getResources().getIdentifier(
						"tp_logo_r", "drawable", mContext.getPackageName()));
			} else {
				LOG("屏幕左侧");
				mRenlalioUI.addView(mLogoUI, new RelativeLayout.LayoutParams(logoWidth,logoHeight));
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, showHeight);
				params.addRule(RelativeLayout.RIGHT_OF, mLogoUI.getId());
				mRenlalioUI.addView(mContentUI, params);
				
				mLogoUI.setImageResource(mContext.getResources().getIdentifier("tp_logo_l","drawable", mContext.getPackageName()));
			}
			isShow = true;
		} else {
			isShow = false;
			// On the right side the window snaps to screenWidth - logoWidth so the lone logo stays
			// against the edge.
			if (!isLeft) {
				mWindowParams.x = screenWidth-logoWidth;
				mWindowManager.updateViewLayout(mRenlalioUI, mWindowParams);
			}
			mRenlalioUI.addView(mLogoUI, new RelativeLayout.LayoutParams(logoWidth,logoHeight));
			mLogoUI.setImageResource(mContext.getResources().getIdentifier("tp_logo_m","drawable", mContext.getPackageName()));

			// The logo stays hidden until THandler receives 333333, which it sends to itself on
			// the next pass of its queue.
			mLogoUI.setVisibility(View.GONE);
			mHandler.sendEmptyMessage(333333);
		}

	}

	/**
	 * DOWN records the raw touch point and the window origin; MOVE drags the window by the
	 * finger's delta while the menu is closed; UP either treats the touch as a tap or snaps the
	 * window to the nearest side.
	 */
	class Tee implements View.OnTouchListener {

		float startX;
		float startY;
		int paraX;
		int paraY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				LOG("ACTION_DOWN");
				startX = event.getRawX();
				startY = event.getRawY();
				paraX = mWindowParams.x;
				paraY = mWindowParams.y;
				break;
			case MotionEvent.ACTION_MOVE:
				LOG("ACTION_MOVE");
				if(!isShow){
					isMove = true;
					mWindowParams.x = paraX+ (int) (event.getRawX() - startX);
					mWindowParams.y = paraY+ (int) (event.getRawY() - startY);
					mWindowManager.updateViewLayout(mRenlalioUI, mWindowParams);
				}
				break;
			case MotionEvent.ACTION_UP:
				 // The release position is the window origin plus the finger's total movement.
				 int x = paraX+ (int) (event.getRawX() - startX);
				 int y = paraY+ (int) (event.getRawY() - startY);
				 
				//点击事件放在action_up
				 isMove = false;
				 LOG("click");
				 float mx = event.getRawX() - startX;
				 float my = event.getRawY() - startY;
				 // Movement under 10 px on both axes counts as a tap; isMove is already cleared so
				 // clickLogo2 will act on it.
				 if (Math.abs(mx) < 10.0F && Math.abs(my) < 10.0F) {
					 if(!isShow){
						// Example: on a 720 px screen a release at x 400 is past 360, so x becomes
						// 720 minus the overlay width; 300 would give 0.
						if(x > screenWidth/2){
							// 右边
							x = screenWidth-mRenlalioUI.getWidth();
							isLeft = false;
						}else{
							// 左边
							x = 0;
							isLeft = true;
						}
						// Only written to the params here; openMenu copies them into mPoint before
						// the window resizes.
						mWindowParams.x = x;
						mWindowParams.y = y;
					 }
					 clickLogo2();
					 return false;
				 }
                
				if(!isShow){
					if(x > screenWidth/2){
						// 右边
						x = screenWidth-mRenlalioUI.getWidth();
						isLeft = false;
					}else{
						// 左边
						x = 0;
						isLeft = true;
					}
					mWindowParams.x = x;
					mWindowParams.y = y;
					mWindowManager.updateViewLayout(mRenlalioUI, mWindowParams);
				}
				
				break;
			}
			// Always returns false so the logo's own touch handling, made clickable in createLogo,
			// also sees each event.
			return false;
		}

	}

	public void sendCPUserId(String userId, String sessionId, String gameuserid, String gameserverid, String gameservername){
		// Does nothing without both user and session IDs; otherwise reports the game account and
		// server to the action=4 endpoint.
		if(userId == null || sessionId == null){
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("appid", appId);
		map.put("coop", coop);
		map.put("userid", userId);
		map.put("sessionid", sessionId);
		map.put("os", "android");
		map.put("protocol", protocol);
		map.put("gameuserid", gameuserid);
		map.put("gameserverid", gameserverid);
		map.put("gameservername", gameservername);
		Statistics.sendMessageToRenlalioService("/gamecenter/service/client/verify?action=4", map);
	}
	
	public void sendCPRole(String userId, String sessionId, 
			String gameuserid, String gameserverid, String gameservername,
			String roleid, String rolename){
		// Same null rule as sendCPUserId; also sends role id and name to the action=5 endpoint.
		if(userId == null || sessionId == null){
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("appid", appId);
		map.put("coop", coop);
		map.put("userid", userId);
		map.put("sessionid", sessionId);
		map.put("os", "android");
		map.put("protocol", protocol);
		map.put("gameuserid", gameuserid);
		map.put("gameserverid", gameserverid);
		map.put("gameservername", gameservername);
		map.put("roleid", roleid);
		map.put("rolename", rolename);
		Statistics.sendMessageToRenlalioService("/gamecenter/service/client/verify?action=5", map);
	}
	
	@SuppressLint("HandlerLeak")
	class THandler extends Handler{

		/**
		 * Held weakly; once the callback is collected every message is dropped, including the UI
		 * ones.
		 */
		private WeakReference<IPlatformResult> reference;
		
		public THandler(IPlatformResult result) {
			reference = new WeakReference<IPlatformResult>(result);
		}

		@Override
		public void handleMessage(Message msg) {
			if(reference.get() == null){
				return;
			}
			switch (msg.what) {
			case 44444:
				LOG("关闭游戏广播");
				closeGame();
				break;
				
			case 55555:
				// Starts mIntent, which must already be set when 55555 arrives.
				mActivity.startActivity(mIntent);
				break;
				
			case 66666:
				((TP_Pay)msg.obj).payAfter(msg.arg1==1);
				break;
			case 77777:
				LOG("请检查SDCard读写状态："+ userID +" sessionID:"+ sessionID +" userName"+ userName);
				TP_Static.showUserMessage(mActivity, showMsgWidth, mContext.getResources().getString(mContext.getResources().getIdentifier("tp_prompt","string",mContext.getPackageName())));
				// After the SD card prompt the same failure report as 88888 follows.
				sendEmptyMessage(88888);
				break;
			case 88888:
				LOG("登陆失败userID："+ userID +" sessionID:"+ sessionID +" userName"+ userName);
				reference.get().loginResult(false, null, null, null);
				break;
			
			case 99999:
				isShow = false;
				isClick = false;
				LOG("登陆成功userID："+ userID +" sessionID:"+ sessionID +" userName"+ userName);
				LOG("mType："+ mType +"  TP_Static.ONRESUME:2 TP_Static.ONCREATE1");
				// Success is acted on only while the activity is created or resumed: the welcome
				// message shows, any old overlay is replaced and loginResult reports the user. If
				// it arrives after onPause or onDestroy, neither the overlay nor the callback is
				// produced.
				if(mType == 2 || mType == 1){
					showUserMessage(null);
					if(mWindowManager != null && mRenlalioUI != null){
						mWindowManager.removeView(mRenlalioUI);
					}
					createRenlalioUI();
					reference.get().loginResult(true, userID, sessionID, userName);
				}
				break;
			
			case 222222:
				dialog(String.valueOf(msg.obj)).show();
				break;
				
			case 333333:
				LOG("更新悬浮窗口，设置为可见");
				mLogoUI.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
		
	}
	
	
	/**
	 * Both callbacks are empty; onResume registers it for the accelerometer only when the field is
	 * non-null.
	 */
	private final class MySensorEventListener implements SensorEventListener{
		public void onSensorChanged(SensorEvent event) { 
		} 
			
		@Override 
		public void onAccuracyChanged(Sensor sensor, int accuracy) {} 
	}

}
