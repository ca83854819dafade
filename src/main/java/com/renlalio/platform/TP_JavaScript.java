/*
 * Bridges calls from the web page shown in PlatformActivity to native Android actions: opening
 * payment screens, links and camera or photo pickers, installing, removing, checking and launching
 * other packages, and reading device state. Most methods act through the one activity passed to
 * the constructor, which starts every screen they open. Payment results return to the page as a
 * JavaScript payResult call run in that activity's WebView. Closing clears cookies, finishes the
 * activity and then broadcasts a close action.
 */
package com.renlalio.platform;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.renlalio.main.Renlalio;
import com.renlalio.pay.TP_PayActivity;
import com.renlalio.pay.googleplay3.GooglePlayAPI3;
import com.renlalio.pay.renlalio.RenlalioActivity;
import com.renlalio.pay.tstore.TP_TStore_Helper;

import java.io.File;

public class TP_JavaScript implements TP_I_JavaSctipt{
	
	/**
	 * The activity that starts every screen opened here and whose WebView receives payResult
	 * calls.
	 */
	private PlatformActivity mActivity;
	public static final int SUCCESS=20001;
	public static final int FAIL=20002;
	public static final int GOOGLE_RESULT_CODE = 9998;
	public static final int GOOGLE_CODE = 9999;

	public TP_JavaScript(PlatformActivity activity) {
		mActivity=activity;
	}
	
	@Override
	public void startGooglePay(String base64, String productId, String paycenterTradeId) {
		Renlalio.LOG("JavaScript startGooglePay");
		Intent intent=new Intent(mActivity, GooglePlayAPI3.class);
		intent.putExtra("base64",base64);
		intent.putExtra("productId",productId);
		intent.putExtra("paycenterTradeId",paycenterTradeId);
		// Registered before the activity starts, so it is in place by the time that screen runs.
		GooglePlayAPI3.setJavaScript(this);
		mActivity.startActivity(intent);
	}
	
	public void payAfter(int value) {
		Renlalio.LOG("payAfter");
		// Only 1 counts as success, so 0 or 2 both give payAfter(false). The pending callback is
		// cleared afterwards, so each one fires at most once.
		if(PlatformActivity.mPay!=null){
			PlatformActivity.mPay.payAfter(value==1);
			PlatformActivity.mPay=null;
		}
	}
	
	@Override
	public void payResult(int code,String paycenterTradeId,String message,String promoterTradeId) {
		Renlalio.LOG("JavaScript payResult");
		// code is an int and needs no escaping. A null string is concatenated as the text null, so
		// the page receives 'null' in that position.
		mActivity.mWebView.loadUrl("javascript:payResult('"+code+"','"+escapeJs(paycenterTradeId)+"','"+escapeJs(message)+"','"+escapeJs(promoterTradeId)+"')");
	}

	// Escapes a value for use inside a single-quoted JavaScript string literal
	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first; the backslashes added for quotes would otherwise be
		// doubled too. For example, it's becomes it\'s and a\b becomes a\\b.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}
	
	public void startRenlalio(String renlalioBarcode) {
		Renlalio.LOG("JavaScript startRenlalio");
		RenlalioActivity.startRenlalio(mActivity, renlalioBarcode, this);
	}

	public void sendCloseGameBroadcast() {
		Renlalio.LOG("JavaScript sendCloseGameBroadcast");
		Context context=mActivity.getApplicationContext();
		CookieManager.getInstance().removeAllCookie();
		// The activity finishes before the broadcast goes out, so the broadcast uses the
		// application context, which isn't tied to the finishing activity.
		closeSDK();
		Intent intent = new Intent("com.renlalio.platform.CLOSE_GMAE");
		context.sendBroadcast(intent);
	}

	public void startTStore(String code, String productId, String paycenterTradeId) {
		TP_TStore_Helper.getInstance(mActivity, this).sendPayment(code, productId, paycenterTradeId);
	}

	public void closeSDK() {
		Renlalio.LOG("JavaScript closeSDK");
		mActivity.finish();
	}

	public void openPayDialog(String path) {
		Intent intent=new Intent(mActivity,TP_PayActivity.class);
		// Here path is relative to the base URL, while openWebView passes its path on unchanged.
		intent.putExtra("path", TP_Static.getBaseUrl()+path);
		mActivity.startActivity(intent);
	}
	
	public void openWebView(String path) {
		Intent intent=new Intent(mActivity,TP_PayActivity.class);
		intent.putExtra("path", path);
		mActivity.startActivity(intent);
	}
	
	public void openItem(int index) {
		Renlalio.LOG("JavaScript openItem"+index);
		// Negative indexes are ignored.
		if(index>=0){
			mActivity.clickItem(index);
		}
	}

	public void alert(String message) {
		Renlalio.LOG("JavaScript alert"+message);
		if(!TextUtils.isEmpty(message)){
			TP_Static.showUserMessage(mActivity, mActivity.getScreenWidth(), message);
		}
	}
	
	public void openURL(String url) {
		// The check looks for either scheme anywhere in the text, not only at its start.
		if (!TextUtils.isEmpty(url)&&(url.contains("http://")||(url.contains("https://")))) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			mActivity.startActivity(intent);	
		}
	}

	public String getEmail() {
		return TP_Static.getEmail(mActivity);
	}

	public void openCAMERA() {
		mActivity.openCAMERA();
		
	}

	public void openPhoto() {
		mActivity.openPhoto();
	}

	public void installApp(String loadUrl) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		
		// Keeps the text after the last slash, so .../files/game.apk gives game.apk. With no
		// slash, lastIndexOf returns -1 and the whole string is kept.
		String newPath =  loadUrl.substring(loadUrl.lastIndexOf("/")+1);
		
		String path;
		// With storage mounted, this is the same renlalio/download folder that the download
		// service writes to.
		if(checkExternalStorageState()){
			path = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"renlalio"+File.separator+"download";
		}else{
			path = Environment.getDataDirectory().getAbsolutePath()+File.separator+"data"+File.separator+mActivity.getPackageName()+File.separator+"download";
		}
		newPath = path + File.separator+newPath;

		intent.setDataAndType(Uri.fromFile(new File(newPath)), "application/vnd.android.package-archive");
		mActivity.startActivity(intent);
	}
	
	public void unstallApp(String gamePackage) {    
		 Uri uri = Uri.parse("package:"+gamePackage);    
		 Intent intent = new Intent(Intent.ACTION_DELETE,uri);
		 mActivity.startActivity(intent);
	}

	public String checkApp(String gamePackage) {
		String version = "none";
		// The literal text "null" is treated like empty text, and both give "none", as does a
		// package that isn't installed.
		if (!gamePackage.equals("null") && !TextUtils.isEmpty(gamePackage)) {
			PackageInfo info = null;
			try {
				info = mActivity.getPackageManager().getPackageInfo(gamePackage, 0);
			} catch (PackageManager.NameNotFoundException e) {

			}
			if (info == null) {
				version = "none";
			} else {
				version = info.versionName;
			}
		}
		return version;
	}

	public void startApp(String gamePackage) {
		PackageManager packageManager = mActivity.getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage(gamePackage);
		// A package that isn't installed, or has no launcher, has nothing to start.
		if (intent != null) {
			mActivity.startActivity(intent);
		}
	}
	
	public boolean checkExternalStorageState(){
		boolean state = false;
		// Only MEDIA_MOUNTED counts, so storage mounted read-only returns false.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			state = true;
		}
		return state;
	}
	
	public boolean checkAvailableSDCardSpace(long updateSize) {
 
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
 
		// Computed in long bytes. For example, 1000 free blocks of 4096 bytes give 4,096,000, so
		// an update of that size or smaller returns true.
		long freeSize = availableBlocks * blockSize;
		return updateSize <= freeSize;
	}

	public int isUpLoad() {
		// Reported as 1 or 0 rather than a boolean.
		if(mActivity.isUpLoadImage()){
			return 1;
		}else{
			return 0;
		}
	}

	public void bindFB() {
		mActivity.bindFB();
	}
	
	
}
