/*
 * Shows a web-based platform screen, such as a pay page, a footer tab page or a Facebook path,
 * inside a WebView, and builds the whole layout in code: a header with close and menu buttons, a
 * content area, a footer with a thin progress strip above a four-column tab grid, and a centered
 * percentage label. The static openers put launch values into Intent extras, onCreate reads them,
 * and the layout is built 500 ms later when PlatformHandler receives its init message.
 * PlatformHandler also takes bar progress as "done_total" strings, toasts, tab changes from
 * clickItem, and image upload results, which it hands back to the page through a JavaScript call.
 * Camera and gallery picks return through onActivityResult, are resolved to file paths and passed
 * to TP_Image, whose start flag blocks new picks until the upload callback clears it.
 */
package com.renlalio.platform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlalio.fb.FBActivity;
import com.renlalio.login.TP_SharedPreferences;
import com.renlalio.main.Renlalio;
import com.renlalio.menu.MyPopupWindow;
import com.renlalio.pay.TP_Pay;
import com.renlalio.platform.download.TP_DownLoadService;
import com.renlalio.platform.download.TP_Refresh;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

@SuppressLint("HandlerLeak")
public class PlatformActivity extends Activity {
    /**
     * View ids that let initViews place the content BELOW the header and ABOVE the footer.
     */
    private static final int HEADER_ID = 9966;
    private static final int FOOT_ID = 99778;
    // 头部元素
    private RelativeLayout mHeader;
    private ImageButton mBack;
    private ImageButton mTitle;
    // 进度条
    private RelativeLayout mProgressView;
    private TextView mTextView;
    // 内容
    private RelativeLayout mContent;
    public WebView mWebView;
    private TP_JavaScript mJavaScript;
    // 脚部
    private RelativeLayout mFoot;
    private TP_FootAdapter mAdapter;

    private RelativeLayout mRoot;
    private RelativeLayout mBarLayout;

    /**
     * Created during field initialisation, so it exists before onCreate hands it to TP_Image and
     * before onResume hands it to TP_Refresh.
     */
    private Handler mHandler = new PlatformHandler(this);


    // bar运动
    private RelativeLayout fLayout;

    private int screenWidth;
    private int screenHeight;
    /**
     * Set in onCreate to the longer screen side in either orientation. The header, footer and
     * button sizes are fractions of this value.
     */
    private int topHeight;
    private float screenDensity;

    /**
     * The shorter screen side, returned by getScreenWidth.
     */
    private int showMsgWidth;

    // 打开平台调用的属性
    private String userid;
    private String sessionid;
    private String jsessionid;
    private String coop;
    private String protocol;
    private String appid;
    /**
     * initContent treats -2 as the pay page, -3 as the Facebook path and any other value as a
     * footer tab position. Grid taps and clickItem later overwrite it with the selected tab.
     */
    private int index = 0;

    private String mnc;
    private String mcc;

    private TP_Image imageManager;

    private TP_SharedPreferences mPreferences;

    private Uri photoUri;

    private String gameTradeId;
    private String gameServiceName;
    private String gameRoleId;
    private int goodPrice;
    private String goodName;

    /**
     * Static so the long openPayCenter can hand the object to the new instance without putting it
     * in the Intent. It is shared by every instance of this activity.
     */
    public static TP_Pay mPay;

    private String mFaceBookPath;


    //侧滑菜单
    private void leftSlide(View view) {

        // Passes the WebView, the clicked view and the screen metrics to MyPopupWindow. onDestroy
        // dismisses the popup.
        MyPopupWindow.showPopupWindows(getApplicationContext(), mWebView, view, screenWidth, screenHeight, screenDensity);
    }

    private void createBar() {
        // A white strip 5 px tall. initFoot places the tab grid below it using this id.
        mBarLayout = new RelativeLayout(getApplicationContext());
        mBarLayout.setBackgroundColor(Color.WHITE);
        mBarLayout.setId(7758991);
        // fLayout begins with zero width. setBarProgress later resizes it to a fraction of the
        // screen width, which is how it works as a progress bar.
        RelativeLayout.LayoutParams fLayoutParams = new RelativeLayout.LayoutParams(0, 5);
        fLayout = new RelativeLayout(getApplicationContext());
        fLayout.setBackgroundColor(Color.GREEN);
        mBarLayout.addView(fLayout, fLayoutParams);
        mBarLayout.setVisibility(View.VISIBLE);
    }

    private void setBarProgress(float fraction) {

        Renlalio.LOG("setBarProgress:" + fraction + ":res:" + ((int) (screenWidth * fraction)));

        // Sets the green strip's bounds directly. Example: screenWidth 1080 and fraction 0.25 give
        // a right edge of 270 px.
        fLayout.layout(0, 0, (int) (screenWidth * fraction), 5);
    }

    /**
     * True while TP_Image is uploading. openCAMERA and openPhoto refuse to start a new pick while
     * this holds.
     */
    public boolean isUpLoadImage() {
        return imageManager.isStart();
    }

    /**
     * Short form: only index, userid and sessionid are sent, so onCreate reads the other string
     * extras as null and goodPrice as 0.
     */
    public static void openPayCenter(Activity ac, int index, String userid, String sessionid) {
        Intent intent = new Intent(ac, PlatformActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("userid", userid);
        intent.putExtra("sessionid", sessionid);
        ac.startActivity(intent);
    }

    public static void openPayCenter(Activity ac, int index, String userid, String sessionid, String coop, String mcc, String mnc, String appid, String protocol, TP_Pay pay,
                                     String gameTradeId, String gameServiceName, String gameRoleId, int goodPrice, String goodName) {
        // Stored before startActivity, so it is already set when the new instance runs onCreate.
        mPay = pay;
        Intent intent = new Intent(ac, PlatformActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("userid", userid);
        intent.putExtra("sessionid", sessionid);
        intent.putExtra("coop", coop);
        intent.putExtra("mcc", mcc);
        intent.putExtra("mnc", mnc);
        intent.putExtra("appid", appid);
        intent.putExtra("protocol", protocol);
        intent.putExtra("gameTradeId", gameTradeId);
        intent.putExtra("gameServiceName", gameServiceName);
        intent.putExtra("gameRoleId", gameRoleId);
        intent.putExtra("goodPrice", goodPrice);
        intent.putExtra("goodName", goodName);
        ac.startActivity(intent);
    }

    public static void openFaceBook(Activity ac, String path) {
        Intent intent = new Intent(ac, PlatformActivity.class);
        // Index -3 makes initContent load the "facebook" extra as given, instead of a tab URL or
        // the pay URL.
        intent.putExtra("index", -3);
        intent.putExtra("facebook", path);
        ac.startActivity(intent);
    }

    public int getScreenWidth() {
        // Returns showMsgWidth, the shorter screen side, not screenWidth.
        return showMsgWidth;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 is the default when the Intent has no index extra.
        index = getIntent().getIntExtra("index", -1);
        userid = getIntent().getStringExtra("userid");
        sessionid = getIntent().getStringExtra("sessionid");
        appid = getIntent().getStringExtra("appid");
        protocol = getIntent().getStringExtra("protocol");
        mcc = getIntent().getStringExtra("mcc");
        mnc = getIntent().getStringExtra("mnc");
        coop = getIntent().getStringExtra("coop");
        gameTradeId = getIntent().getStringExtra("gameTradeId");
        gameServiceName = getIntent().getStringExtra("gameServiceName");
        gameRoleId = getIntent().getStringExtra("gameRoleId");
        goodName = getIntent().getStringExtra("goodName");
        goodPrice = getIntent().getIntExtra("goodPrice", 0);
        mFaceBookPath = getIntent().getStringExtra("facebook");
        mPreferences = new TP_SharedPreferences(this);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        screenDensity = metrics.density;

        // Example: a 1080x1920 portrait screen gives topHeight 1920 and showMsgWidth 1080. The
        // same device in landscape reports 1920x1080, which gives the same two values. If the
        // orientation is neither constant, both stay 0.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.topHeight = screenWidth;
            this.showMsgWidth = screenHeight;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.topHeight = screenHeight;
            this.showMsgWidth = screenWidth;
        }

        Renlalio.LOG("启动SDKuserid" + userid);
        // An Intent without an index extra ends the activity.
        if (index == -1) finish();
        imageManager = new TP_Image(mHandler);

        // All cookies are removed each time the screen opens, so pages start with no cookie state
        // from earlier visits.
        CookieSyncManager syncManager = CookieSyncManager.createInstance(this);
        syncManager.startSync();
        CookieManager.getInstance().removeAllCookie();
        // 延时初始化界面
        mHandler.sendEmptyMessageDelayed(78090691, 500);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // TP_Refresh holds this handler only between onResume and onPause.
        TP_Refresh.setHandler(mHandler);
    }

    @Override
    protected void onPause() {
        TP_Refresh.setHandler(null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The download service started by downLoad is stopped when this screen is destroyed.
        stopService(new Intent(this, TP_DownLoadService.class));
        Renlalio.LOG("TP_DownLoadService 停止");
        MyPopupWindow.dismissPopupWindows();
        super.onDestroy();
    }

    private void initViews() {
        // Build order matters. initFoot must run before initContent, because initContent asks
        // mAdapter for the tab URL.
        mRoot = new RelativeLayout(this);
        // 初始化头部
        this.initHeader();
        // The header is 8% of the longer side. Example: 1920 * 0.08 = 153.6, truncated to 153 px.
        RelativeLayout.LayoutParams hParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (topHeight * 0.08));
        hParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mRoot.addView(mHeader, hParams);

        // 初始化脚部选择
        this.initFoot();
        // The footer is the header height plus the 5 px progress strip. Example: 153 + 5 = 158 px.
        RelativeLayout.LayoutParams fParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (topHeight * 0.08) + 5);

        fParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mRoot.addView(mFoot, fParams);

        // 初始化内容显示区域
        this.initContent();
        // 从头部结束
        RelativeLayout.LayoutParams cParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // These rules depend on the ids set in initHeader and initFoot. Both views have to be
        // added to mRoot before this so that the content fills exactly the space between them.
        cParams.addRule(RelativeLayout.BELOW, HEADER_ID);
        cParams.addRule(RelativeLayout.ABOVE, FOOT_ID);

        mRoot.addView(mContent, cParams);

        // 进度条显示区域
        this.initProgress();
        // The progress label is added last, so it is drawn above the header, content and footer.
        RelativeLayout.LayoutParams pParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRoot.addView(mProgressView, pParams);

        // 设置显示
        setContentView(mRoot);
    }

    /**
     * 添加头部元素
     */
    @SuppressLint("UseValueOf")
    private void initHeader() {
        // Drawables are looked up by name at runtime with getIdentifier. A name missing from the
        // app package yields 0 instead of a resource id.
        mHeader = new RelativeLayout(this);
        mHeader.setId(HEADER_ID);
        mHeader.setBackgroundResource(getResources().getIdentifier("tp_top", "drawable", getPackageName()));
        // 添加返回键
        mBack = new ImageButton(getApplicationContext());
        mBack.setBackgroundResource(getResources().getIdentifier("tp_close", "drawable", getPackageName()));
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTitle = new ImageButton(getApplicationContext());
        mTitle.setBackgroundResource(getResources().getIdentifier("tp_title", "drawable", getPackageName()));
        mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftSlide(v);
            }
        });
        // The menu button starts hidden. Its click opens the side menu through leftSlide.
        mTitle.setVisibility(View.GONE);
        // Example with topHeight 1920: the menu button is 144 px square, the close button 115 px
        // and the logo 384x307 px.
        RelativeLayout.LayoutParams bParams = new RelativeLayout.LayoutParams((int) (topHeight * 0.075), (int) (topHeight * 0.075));
        bParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bParams.leftMargin = 10;
        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams((int) (topHeight * 0.06), (int) (topHeight * 0.06));
        rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rParams.rightMargin = 20;

        ImageView imageHolder = new ImageView(this.getApplicationContext());
        imageHolder.setImageResource(getResources().getIdentifier("tp_logo", "drawable", getPackageName()));
        RelativeLayout.LayoutParams imageHolderParams = new RelativeLayout.LayoutParams((int) (topHeight * 0.2), (int) (topHeight * 0.16));
        imageHolderParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageHolderParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The menu button uses the left-aligned params and the close button uses the right-aligned
        // ones.
        mHeader.addView(mTitle, bParams);
        mHeader.addView(mBack, rParams);
        mHeader.addView(imageHolder, imageHolderParams);
        Renlalio.LOG("启动SDK头部初始化成功");
    }

    private void initFoot() {
        mFoot = new RelativeLayout(this);
        mFoot.setId(FOOT_ID);
        // Alpha 0 makes the footer background transparent. The grid's own black background shows
        // instead.
        mFoot.setBackgroundColor(Color.argb(0, 0xA9, 0x46, 0xBA));
        this.createBar();
        RelativeLayout.LayoutParams barlayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 5);
        barlayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mFoot.addView(mBarLayout, barlayout);
        GridView gridView = new GridView(this.getApplicationContext());
        gridView.setBackgroundColor(Color.BLACK);
        // A transparent selector, so tapping a cell shows no highlight.
        gridView.setSelector(new ColorDrawable(Color.argb(0, 0xA9, 0x46, 0xBA)));
        gridView.setNumColumns(4);
        gridView.setGravity(Gravity.CENTER);
        gridView.setVerticalSpacing(0);
        gridView.setHorizontalSpacing(1);

        // The last argument makes each cell as tall as the header.
        mAdapter = new TP_FootAdapter(this, -1, userid, sessionid, jsessionid, (int) (topHeight * 0.08));
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the current tab does nothing. Otherwise the adapter marks the tab,
                // index is updated and the page's itemClick function is called with the position.
                // The page switches its content itself; no new URL is loaded.
                if (position == index) return;
                mAdapter.clickTab(position);
                index = position;
                mWebView.loadUrl("javascript:itemClick(" + position + ")");
            }
        });
        RelativeLayout.LayoutParams gParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        gParams.addRule(RelativeLayout.BELOW, 7758991);
        gridView.setLayoutParams(gParams);
        mFoot.addView(gridView, gParams);
        Renlalio.LOG("启动SDK脚步初始化成功");
        mFoot.setVisibility(View.GONE);
    }

    /**
     * Posts the position through mHandler, so index and the adapter change on the handler's
     * thread, the main thread where the activity was created. Message 333333 only marks the tab;
     * unlike a grid tap, it does not call the page's itemClick.
     */
    public void clickItem(int index) {
        Message msg = new Message();
        msg.obj = index;
        msg.what = 333333;
        mHandler.sendMessage(msg);
    }

    /**
     * 初始化内容
     */
    private void initContent() {
        mContent = new RelativeLayout(this);
        mContent.setBackgroundColor(Color.WHITE);

        mJavaScript = new TP_JavaScript(this);

        String path = null;

        if (index == -2) {
            path = initPayUrl();
        } else if (index == -3) {
            path = mFaceBookPath;
        } else {
            // A tab URL comes from the adapter, which also receives the game service, role and
            // trade values.
            path = (String) mAdapter.getItem(index, gameServiceName, gameRoleId, gameTradeId);
        }
        initWebView(path);
        RelativeLayout.LayoutParams cParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        cParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mContent.addView(mWebView, cParams);

        Renlalio.LOG("启动SDK内容区域初始化成功");
    }

    private String initPayUrl() {
        // The map carries the launch values. "tab" holds the current index, which is -2 when this
        // is called, and "act" is fixed to "before".
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userid", userid);
        map.put("sessionid", sessionid);
        map.put("appid", appid);
        map.put("coop", coop);
        map.put("uuid", TP_Static.getUUID(this, mPreferences.getServiceID()));
        map.put("os", "android");
        map.put("mnc", mnc);
        map.put("mcc", mcc);
        map.put("protocol", protocol);
        map.put("tab", String.valueOf(index));
        map.put("gametradeid", gameTradeId);
        map.put("servicename", gameServiceName);
        map.put("gameroleid", gameRoleId);
        map.put("goodprice", String.valueOf(goodPrice));
        map.put("goodname", goodName);
        map.put("act", "before");
        // TP_Static builds the full URL from this path and the map.
        return TP_Static.getURL("/gamecenter/service/logic/buyservlet?", map);
    }

    /**
     * 初始化进度条
     */
    public void initProgress() {
        // The label shows the percent reported by onProgressChanged. TP_WebViewClient shows it
        // when a page starts and hides it when the page finishes.
        mProgressView = new RelativeLayout(getApplicationContext());
        mTextView = new TextView(getApplicationContext());
        mTextView.setTextColor(Color.argb(0XFF, 0x00, 0x82, 0xFF));
        RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mProgressView.addView(mTextView, tParams);
        mProgressView.setVisibility(View.GONE);
    }

    /**
     * 初始化WEBView
     *
     * @param path 加载的网络路径
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(String path) {
        mWebView = new WebView(this);
        WebSettings settings = mWebView.getSettings();// 获得设置属性
        settings.setJavaScriptEnabled(true);// 设置启用Javascript
        settings.setDefaultTextEncodingName("UTF-8");
        // LOAD_NO_CACHE makes each load fetch from the network instead of the WebView cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.setWebViewClient(new TP_WebViewClient());
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setHorizontalScrollBarEnabled(false);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, final String url, String message, final JsResult result) {

                // Uses the default alert handling.
                return super.onJsAlert(view, url, message, result);
            }
            // 获得当前的进度
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The percent text is updated while the label may be hidden, so it is current when
                // onPageStarted shows it again.
                super.onProgressChanged(view, newProgress);
                // 显示当前加载进度
                mTextView.setText(new StringBuilder().append(newProgress).append("%").toString());
            }
        });
        // Pages loaded here reach TP_JavaScript as the JavaScript object "renlalio".
        mWebView.addJavascriptInterface(mJavaScript, "renlalio");
        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (TextUtils.isEmpty(url) || (!url.contains("http://") && !url.contains("https://"))) return;

                downLoad(url);
            }
        });

        // 加载网络路径
        mWebView.loadUrl(path);
        mWebView.requestFocus();
        Renlalio.LOG("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝");
        Renlalio.LOG("WebView开始Loader：" + path);
        Renlalio.LOG("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝");
    }

    private void downLoad(String url) {
        Renlalio.LOG("downLoad函数启动" + url);
        Intent intent = new Intent(this, TP_DownLoadService.class);
        // The URL travels to TP_DownLoadService under the extra key "GAMEID".
        intent.putExtra("GAMEID", url);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 comes from openCAMERA and 1 from openPhoto. A camera result is read from
        // photoUri, because the photo was written to the uri passed as EXTRA_OUTPUT. A gallery
        // result is read from the returned data uri.
        if (resultCode == Activity.RESULT_OK && (requestCode == 0 || requestCode == 1)) {
            String[] allPath = new String[1];
            if (requestCode == 0) {
                allPath[0] = getRealPath(photoUri);
            } else {
                Uri fileUrl = data.getData();
                allPath[0] = getRealPath(fileUrl);
            }
            if (allPath.length > 0) {
                // TP_Image receives a one-element path array and later reports back through
                // handler message 444444.
                imageManager.upImage(allPath);
            }
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == 0) {
            // A cancelled capture deletes the row that openCAMERA inserted beforehand, so no empty
            // MediaStore entry is left.
            if (photoUri != null) {
                getContentResolver().delete(photoUri, null, null);
            }
        }
    }

    public void openCAMERA() {
        // While an upload runs, a "tp_wait" toast is shown instead of starting the camera.
        if (!imageManager.isStart()) {
            String pattern = "yyyyMMdd_hhmmss";
            // "hh" is the 12-hour field with no AM/PM marker, so a morning time and an evening
            // time can give the same name. The name is used only as the image title.
            String fileName = DateFormat.format(pattern, Calendar.getInstance(Locale.CHINA)) + ".jpg";
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, fileName);
            values.put(MediaStore.Images.Media.DESCRIPTION, "Image from RenlalioSDK");
            // Inserts an empty image row first, so the camera app writes the photo into that uri.
            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Renlalio.LOG("openCAMERA" + photoUri);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(cameraIntent, 0);
        } else {
            Toast.makeText(this.getApplicationContext(), this.getResources().getString(this.getResources().getIdentifier("tp_wait", "string", getPackageName())), Toast.LENGTH_SHORT).show();
        }

    }

    public void openPhoto() {
        // The same upload guard as openCAMERA. A picked image returns with request code 1.
        if (!imageManager.isStart()) {
            Intent intent = new Intent();
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, 1);
        } else {
            Toast.makeText(this.getApplicationContext(), this.getResources().getString(this.getResources().getIdentifier("tp_wait", "string", getPackageName())), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 通过Uri获取拍照的文件
     *
     * @param fileUrl
     * @return
     */
    private String getRealPath(Uri fileUrl) {
        String fileName = null;
        if (fileUrl != null) {
            // A content uri is resolved through the DATA column of the first row returned by the
            // query. A provider without that column makes getColumnIndexOrThrow throw
            // IllegalArgumentException. A file uri only has its prefix stripped. A null uri, any
            // other scheme or an empty cursor returns null.
            if (fileUrl.getScheme().compareTo("content") == 0) {
                Renlalio.LOG("getRealPath getScheme = content");
                // content://开头的uri
                Cursor cursor = getContentResolver().query(fileUrl, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    // 取出文件路径
                    fileName = cursor.getString(column_index);
                }
                if (cursor != null) {
                    cursor.close();
                }
                Renlalio.LOG("getRealPath getScheme1 = content" + fileName);
            }
            else if (fileUrl.getScheme().compareTo("file") == 0) // file:///开头的uri
            {
                Renlalio.LOG("getRealPath getScheme1 = file");
                fileName = fileUrl.toString().replace("file://", "");

                Renlalio.LOG("getRealPath getScheme1 = file" + fileName);

            }
        }
        Renlalio.LOG("getRealPath fileName = " + fileName);
        return fileName;
    }

    /**
     * 处理界面初始化、进度条、提示和图片上传回调的消息
     */
    class PlatformHandler extends Handler {
        /**
         * The handler holds its activity weakly. handleMessage drops messages once that reference
         * is cleared.
         */
        private final WeakReference<PlatformActivity> reference;

        public PlatformHandler(PlatformActivity activity) {
            reference = new WeakReference<PlatformActivity>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            if (reference.get() == null) return;
            switch (msg.what) {
                case 7758991:
                    // msg.obj is a "done_total" string. Example: "30_120" gives 0.25, which is 270
                    // px of a 1080 px bar. When both parts are equal, such as "120_120", the bar
                    // is hidden. Any other value shows the bar again.
                    String arrayStr = String.valueOf(msg.obj);
                    String[] viewMsg = arrayStr.split("_");
                    if (viewMsg == null) return;
                    if (Integer.parseInt(viewMsg[0]) == Integer.parseInt(viewMsg[1])) {
                        mBarLayout.setVisibility(View.GONE);
                        return;
                    } else {
                        if (mBarLayout.getVisibility() == View.GONE) {
                            mBarLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    float b = Float.parseFloat(viewMsg[0]) / Float.parseFloat(viewMsg[1]);

                    // Small fractions are raised to 0.02 so the strip stays visible. Example:
                    // "1_100" gives 0.01, which is drawn as 0.02, or 21 px of 1080.
                    setBarProgress(b <= 0.02f ? 0.02f : b);
                    break;
                // Shows the "tp_addmessage" string resource as a toast.
                case 7758993:
                    Toast.makeText(PlatformActivity.this.getApplicationContext(), PlatformActivity.this.getResources().getString(PlatformActivity.this.getResources().getIdentifier("tp_addmessage", "string", getPackageName())), Toast.LENGTH_SHORT).show();
                    break;
                // The delayed init message sent from onCreate. The whole layout and the WebView
                // are built here.
                case 78090691:
                    PlatformActivity.this.initViews();
                    break;
                // Shows the "tp_message" string resource as a toast.
                case 7758992:
                    Toast.makeText(PlatformActivity.this.getApplicationContext(), PlatformActivity.this.getResources().getString(PlatformActivity.this.getResources().getIdentifier("tp_message", "string", getPackageName())), Toast.LENGTH_SHORT).show();
                    break;
                // The upload result is handed to the page's tpref function.
                case 444444:
                    String imageUrl = String.valueOf(msg.obj);
                    // imageUrl is inserted into the JavaScript string unescaped, so a quote inside it
                    // ends the literal. After the callback the upload flag is cleared so that new
                    // picks are allowed again.
                    mWebView.loadUrl("javascript:tpref('" + imageUrl + "');");
                    Renlalio.LOG("图片上穿回调" + imageUrl);
                    imageManager.setStart(false);
                    break;
                // Sent by clickItem. It changes index and the adapter's marked tab only; the page
                // is not told.
                case 333333:
                    index = (Integer) msg.obj;
                    mAdapter.clickTab(index);
                    break;
                default:
                    break;
            }
        }
    }

    // 页面加载时显示/隐藏进度
    class TP_WebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the percentage label once the page has loaded.
            if (mProgressView.getVisibility() == View.VISIBLE) mProgressView.setVisibility(View.GONE);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shows the percentage label again for each new page load.
            if (mProgressView.getVisibility() == View.GONE) mProgressView.setVisibility(View.VISIBLE);

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

            // Any SSL error cancels the load, so a page with a certificate problem is not shown.
            handler.cancel();
        }


    }

    public void bindFB() {
        // These locals shadow the launch-value fields. Their values come from the app's string
        // resources, not from the Intent.
        String appid = this.getResources().getString(getResources().getIdentifier("appid", "string", getPackageName()));
        String coop = this.getResources().getString(getResources().getIdentifier("coop", "string", getPackageName()));
        String protocol = this.getResources().getString(this.getResources().getIdentifier("protocol", "string", getPackageName()));
        Intent intent = new Intent(this, FBActivity.class);
        StringBuffer sBuffer = new StringBuffer(TP_Static.getBaseUrl());
        sBuffer.append("/gamecenter/fbnavservice?");
        sBuffer.append("userid=").append(userid);
        sBuffer.append("&sessionid=").append(sessionid);
        sBuffer.append("&appid=").append(appid);
        sBuffer.append("&coop=").append(coop);
        sBuffer.append("&uuid=").append(TP_Static.getUUID(this, mPreferences.getServiceID()));
        sBuffer.append("&os=").append("android");
        sBuffer.append("&protocol=").append(protocol);
        sBuffer.append("&tab=").append("6");
        // Appends the current time, so each generated URL differs. The tab is fixed to "6".
        sBuffer.append("&time=").append(System.currentTimeMillis());
        intent.putExtra("path", sBuffer.toString());
        this.startActivity(intent);
        // This screen closes once FBActivity starts, so going back does not return here.
        finish();
    }


}
