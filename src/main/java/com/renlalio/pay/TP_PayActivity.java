/*
 * Shows a web page, whose address comes from the "path" intent extra, full screen in a WebView
 * with JavaScript turned on, and pins a 48-pixel close image to the top-right corner. All the work
 * happens in onCreate: it reads the screen size, leaves at once when the address is missing or
 * empty, builds the layout in code and loads the page. Tapping the image finishes the activity.
 */
package com.renlalio.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renlalio.main.Renlalio;

@SuppressLint("SetJavaScriptEnabled")
public class TP_PayActivity extends Activity {
	
	/**
	 * Display size in pixels, read once in onCreate; the WebView is given exactly this size
	 * instead of matching its parent.
	 */
	private int screenWidth;
	private int screenHeight ;
	
	private ImageView mImageView;
	private WebView mWebView;
	private String path;
	
	
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Has to run before setContentView, which is called at the end of onCreate, or the window
		// feature request is refused.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		WindowManager mWindowManager = (WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		//传递层面的地址

		path = getIntent().getStringExtra("path");
		// With no address there is nothing to load, so the activity closes before any view is
		// built.
		if(path == null || "".equals(path)){
			finish();
			return;
		}
		
		RelativeLayout root = new RelativeLayout(getApplicationContext());
		
		mImageView = new ImageView(getApplicationContext());
		mImageView.setAdjustViewBounds(true);
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		mImageView.setMaxWidth(48);
		mImageView.setMaxHeight(48);
		mImageView.setMinimumWidth(48);
		mImageView.setMinimumHeight(48);
		// The close icon is looked up by name at run time, so a drawable named tp_close has to be
		// packaged with the app.
		mImageView.setImageResource(getResources().getIdentifier("tp_close", "drawable", getPackageName()));
		mImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//关闭activity
				TP_PayActivity.this.finish();
			}
		});
		
		mWebView = new WebView(this);
		WebSettings webSettings = mWebView.getSettings();// 得到浏览器的一些特性设定的实例
		mWebView.setWebViewClient(new WebViewClient());// //不使用系统浏览器
		webSettings.setJavaScriptEnabled(true);// 设定浏览器能处理JAVASCRIPT的功能
		// 支持中文显示
		webSettings.setDefaultTextEncodingName("UTF-8");
		// 设定滚动条依然显示
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// 隐藏Client的水平滚动条
		mWebView.setHorizontalScrollBarEnabled(false);
		// Replaces the plain client set a few lines above; on any certificate error the load is
		// cancelled instead of going ahead.
		mWebView.setWebViewClient(new WebViewClient() {  
                @Override  
                public void onReceivedSslError(WebView view,  
                        SslErrorHandler handler, SslError error) {  
                        handler.cancel();  
                }
		});
		
		// Passes alerts on to the default handling unchanged.
		mWebView.setWebChromeClient(new WebChromeClient() {  
            @Override  
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {  
                return super.onJsAlert(view, url, message, result);  
            }  
        });
		
		Renlalio.LOG("pay"+path);
		mWebView.loadUrl(path);
		mWebView.requestFocus();
		
		// The WebView is added first and the close image after it, so the image is drawn on top of
		// the page.
		root.addView(mWebView, new RelativeLayout.LayoutParams(screenWidth, screenHeight));
		
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(48,48);
		imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		root.addView(mImageView, imageParams);
		
		setContentView(root);
	}
	
	

}
