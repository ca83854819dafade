/*
 * Opens a web page in a dialog that is 20 pixels smaller than the screen on each axis, with a
 * close image at its top-right corner. Each of the two public entry points measures the screen,
 * builds its content with the matching create method, then resizes the window and shows it. The FB
 * variant also clears every WebView cookie in three places: when the view is built, when the close
 * image is tapped, and when the page calls the "renlalio" object it exposes. That call also
 * dismisses the dialog and sends a close broadcast. No state is kept between calls; each call
 * makes a new dialog and a new WebView.
 */
package com.renlalio.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renlalio.main.Renlalio;

public class TP_PayDialog {

	
	/**
	 * Does nothing when the path is null or empty. Otherwise it creates and shows views, so it
	 * runs on the UI thread.
	 */
	public static void openDialog(Activity activity,String path){
		if(path == null || "".equals(path)){
			return;
		}		
		WindowManager mWindowManager = (WindowManager) activity.getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		Dialog dialog = new Dialog(activity);
		// Dialog only accepts this request before its content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);/**--隐藏标题--*/
		// The dialog is passed in so that the close image can dismiss it.
		dialog.setContentView(createView(activity,path,screenWidth,screenHeight,dialog));
		Window dialogWindow = dialog.getWindow();/**---获取Dialog窗口---*/

		// The sizes are changed after the content is set and take effect through setAttributes.
		// For example, a 1080x1920 screen gives a 1060x1900 window.
		android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes(); /**--获取窗口属性--*/
		dialogWindow.setGravity(Gravity.CENTER); /**--设置对话框居中--*/
		// 设置窗口宽度
		lp.width = screenWidth-20; /**--为获取Dialog属性值重新赋值--*/
		// 设置窗口高度
		lp.height = screenHeight-20;
		// //将属性设置给窗口
		dialogWindow.setAttributes(lp);
		dialog.show();
	}

	/**
	 * 创建view
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private static View createView(Activity activity,String path,int screenWidth,	int screenHeight,final Dialog dialog){
		// Builds the same layout as TP_PayActivity, but the close image dismisses the given dialog
		// instead of finishing an activity.
		RelativeLayout root = new RelativeLayout(activity);
		
		ImageView mImageView = new ImageView(activity);
		mImageView.setAdjustViewBounds(true);
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		mImageView.setMaxWidth(48);
		mImageView.setMaxHeight(48);
		mImageView.setMinimumWidth(48);
		mImageView.setMinimumHeight(48);
		// The icon is looked up by the name tp_close at run time, so the drawable has to exist
		// under that name.
		mImageView.setImageResource(activity.getResources().getIdentifier("tp_close", "drawable", activity.getPackageName()));
		mImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//关闭
				dialog.dismiss();
			}
		});
		
		WebView mWebView = new WebView(activity);
		WebSettings webSettings = mWebView.getSettings();// 得到浏览器的一些特性设定的实例
		mWebView.setWebViewClient(new WebViewClient());// //不使用系统浏览器
		webSettings.setJavaScriptEnabled(true);// 设定浏览器能处理JAVASCRIPT的功能
		// 支持中文显示
		webSettings.setDefaultTextEncodingName("UTF-8");
		// 设定滚动条依然显示
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// 隐藏Client的水平滚动条
		mWebView.setHorizontalScrollBarEnabled(false);
		// Replaces the plain client set above; any certificate error cancels the load.
		mWebView.setWebViewClient(new WebViewClient() {  
                @Override  
                public void onReceivedSslError(WebView view,  
                        SslErrorHandler handler, SslError error) {  
                        handler.cancel();  
                }
		});
		
		mWebView.setWebChromeClient(new WebChromeClient() {  
            @Override  
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {  
                return super.onJsAlert(view, url, message, result);  
            }  
        });
		
		Renlalio.LOG("pay"+path);
		mWebView.loadUrl(path);
		mWebView.requestFocus();
		
		// The WebView is one pixel smaller than the window on each axis: a 1080x1920 screen gives
		// a 1060x1900 window holding a 1059x1899 WebView.
		root.addView(mWebView, new RelativeLayout.LayoutParams(screenWidth-21, screenHeight-21));
		
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(48,48);
		imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		root.addView(mImageView, imageParams);
		return root;
	}

	/**
	 * Uses the same window sizing as openDialog, but its content comes from createFBView, which
	 * clears cookies and exposes a script bridge.
	 */
	public static void openDialogFB(Activity activity,String path){
		if(path == null || "".equals(path)){
			return;
		}		
		WindowManager mWindowManager = (WindowManager) activity.getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);/**--隐藏标题--*/
		dialog.setContentView(createFBView(activity,path,screenWidth,screenHeight,dialog));
		Window dialogWindow = dialog.getWindow();/**---获取Dialog窗口---*/

		android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes(); /**--获取窗口属性--*/
		dialogWindow.setGravity(Gravity.CENTER); /**--设置对话框居中--*/
		// 设置窗口宽度
		lp.width = screenWidth-20; /**--为获取Dialog属性值重新赋值--*/
		// 设置窗口高度
		lp.height = screenHeight-20;
		// //将属性设置给窗口
		dialogWindow.setAttributes(lp);
		dialog.show();
	}
	
	/**
	 * 创建view
	 */
	private static View createFBView(final Activity activity,String path,int screenWidth,	int screenHeight,final Dialog dialog){
		// Builds the same layout as createView, but starts every page load, and ends every close,
		// with no stored cookies.
		RelativeLayout root = new RelativeLayout(activity);
		
		ImageView mImageView = new ImageView(activity);
		mImageView.setAdjustViewBounds(true);
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		mImageView.setMaxWidth(48);
		mImageView.setMaxHeight(48);
		mImageView.setMinimumWidth(48);
		mImageView.setMinimumHeight(48);
		mImageView.setImageResource(activity.getResources().getIdentifier("tp_close", "drawable", activity.getPackageName()));
		// Before dismissing, removes every cookie held by the app's WebViews, so the next dialog
		// starts without the earlier session.
		mImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				/***** 清空cookie *****/
				CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(activity);
				cookieSyncManager.startSync();
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.removeAllCookie();
				
				//关闭
				dialog.dismiss();
			}
		});
		
		// The WebView is created before the cookies are cleared, and all cookies are gone before
		// loadUrl below runs, so the page never sees an earlier session.
		WebView mWebView = new WebView(activity);
		
		/***** 清空cookie *****/
		CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(activity);
		cookieSyncManager.startSync();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		
		WebSettings webSettings = mWebView.getSettings();// 得到浏览器的一些特性设定的实例
		mWebView.setWebViewClient(new WebViewClient());// //不使用系统浏览器
		webSettings.setJavaScriptEnabled(true);// 设定浏览器能处理JAVASCRIPT的功能
		// With caching off, the page is fetched fresh each time the dialog opens.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 支持中文显示
		webSettings.setDefaultTextEncodingName("UTF-8");
		// 设定滚动条依然显示
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// 隐藏Client的水平滚动条
		mWebView.setHorizontalScrollBarEnabled(false);
		// Replaces the plain client set above; any certificate error cancels the load.
		mWebView.setWebViewClient(new WebViewClient() {  
                @Override  
                public void onReceivedSslError(WebView view,  
                        SslErrorHandler handler, SslError error) {  
                        handler.cancel();  
                }
		});
		
		mWebView.setWebChromeClient(new WebChromeClient() {  
            @Override  
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {  
                return super.onJsAlert(view, url, message, result);  
            }  
        });
		// 供页面调用的"renlalio"接口
		mWebView.addJavascriptInterface(new Object()    
		{    
		  // Script in the page reaches this as renlalio.sendCloseGameBroadcast(). It clears all
		  // cookies, dismisses the dialog, then sends the close broadcast, in that order.
		  public void sendCloseGameBroadcast() {    
			  Renlalio.LOG("JavaScript sendCloseGameBroadcast");
			  // The broadcast is sent through the application context, not through the activity
			  // itself.
			  Context context = activity.getApplicationContext();  
			  
			  /***** 清空cookie *****/
			  CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(activity);
			  cookieSyncManager.startSync();
			  CookieManager cookieManager = CookieManager.getInstance();
			  cookieManager.removeAllCookie();
			  
			  //关闭
			  dialog.dismiss();
			  
			  // 发送关闭游戏广播
			  Intent intent = new Intent("com.renlalio.platform.CLOSE_GMAE");
			  // Any receiver registered for this exact action string gets the broadcast; the
			  // string has to match the receiver's filter character for character.
			  context.sendBroadcast(intent);
		  }    
		}, "renlalio");		
		
		Renlalio.LOG("pay"+path);
		mWebView.loadUrl(path);
		mWebView.requestFocus();
		
		// Unlike createView, this WebView gets the full screen size. On a 1080x1920 screen it is
		// 1080x1920 inside a 1060x1900 window.
		root.addView(mWebView, new RelativeLayout.LayoutParams(screenWidth, screenHeight));
		
		// Added last so that it sits above the WebView at the top-right corner.
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(48,48);
		imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		root.addView(mImageView, imageParams);
		return root;
	}
}
