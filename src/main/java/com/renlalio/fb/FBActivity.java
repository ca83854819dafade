/*
 * Shows a web page full screen, taken from the intent's "path" extra, with a small close image
 * pinned to the top right corner. WebView cookies are wiped when the page opens, when the close
 * image is tapped, when page script calls the exposed close method, and when the activity is
 * destroyed. Script in the page reaches TP_PayJavaScript under the name "renlalio". Its close
 * method also finishes the activity and sends a CLOSE_GMAE broadcast for other components to act
 * on.
 */
package com.renlalio.fb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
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

public class FBActivity extends Activity{

	private WebView mWebView = null;
	private int screenWidth;
	private int screenHeight;
	@SuppressLint("SetJavaScriptEnabled") @SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which happens at the end of this method; requesting a
		// window feature after content is set throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager windowManager = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm); 
	    // Raw pixel size of the display; the WebView below is given exactly this size rather than
	    // MATCH_PARENT.
	    screenWidth = dm.widthPixels;
	    screenHeight = dm.heightPixels;
		path = this.getIntent().getStringExtra("path");
		// Without a URL there is nothing to load, so the activity closes at once and no views are
		// built.
		if(path == null || "".equals(path)){
			finish();
			return;
		}
		RelativeLayout root = new RelativeLayout(getApplicationContext());
		mImageView = new ImageView(getApplicationContext());
		mImageView.setAdjustViewBounds(true);
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// These 48s, like those in imageParams, are pixels, not dp, so the close button is
		// physically smaller on denser screens.
		mImageView.setMaxWidth(48);
		mImageView.setMaxHeight(48);
		mImageView.setMinimumWidth(48);
		mImageView.setMinimumHeight(48);
		mImageView.setImageResource(getResources().getIdentifier("tp_close", "drawable", getPackageName()));
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// createInstance has to come before getInstance, which fails when no instance
				// exists; the same three steps recur wherever cookies are cleared.
				CookieSyncManager.createInstance(FBActivity.this);
				CookieSyncManager.getInstance().startSync();
				CookieManager.getInstance().removeAllCookie();
				finish();
			}
		}); 
		mWebView = new WebView(this);
		CookieSyncManager.createInstance(FBActivity.this);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeAllCookie();
		WebSettings settings = mWebView.getSettings();
		// This plain client is replaced by the next setWebViewClient call, so only the
		// SSL-handling client stays in effect.
		mWebView.setWebViewClient(new WebViewClient());
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDefaultTextEncodingName("UTF-8");
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancelling stops the load of any page whose certificate check fails, instead of
				// showing it.
				handler.cancel();
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		
		// Page script calls this object's methods as window.renlalio followed by the method name.
		mWebView.addJavascriptInterface(new TP_PayJavaScript(),"renlalio");
		Renlalio.LOG("pay"+path);
		mWebView.loadUrl(path);
		mWebView.requestFocus();
		root.addView(mWebView, new RelativeLayout.LayoutParams(screenWidth,screenHeight));
		// The close button draws over the WebView because it is added to the same RelativeLayout
		// after it.
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(48, 48);
		imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		root.addView(mImageView,imageParams);
		setContentView(root);
	}

	private String path;
	private ImageView mImageView;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeAllCookie();
	}
	
	//js通信接口
	class TP_PayJavaScript{
		public void sendCloseGameBroadcast(){
			Renlalio.LOG("JavaScript sendCloseGameBroadcast");
				// Taken before finish() so that the broadcast goes out through the application
				// context, which outlives this activity.
				final Context currentContext = getApplicationContext();
				CookieSyncManager.createInstance(FBActivity.this);
				CookieSyncManager.getInstance().startSync();
				CookieManager.getInstance().removeAllCookie();
				finish();
				// Receivers elsewhere must match this action string exactly as spelled.
				Intent intent = new Intent("com.renlalio.platform.CLOSE_GMAE");
				currentContext.sendBroadcast(intent);
		}
		
	}
	
}
