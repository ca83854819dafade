/*
 * Connects the game to the Renlalio platform SDK for login, payment, account screens and player
 * reporting, and to ShareSDK for text sharing. getInstance must run first: it stores the Activity
 * context and builds the single instance that initSDK hands to Renlalio as its callback. A game
 * login request sets sIsLogin, so that cached credentials or the next successful loginResult pass
 * a "name,id,session" string to FanXian.startGame. A payment fetches an order id over HTTP on a
 * background thread, with retries, and then calls the Renlalio payment. A loading dialog and the
 * sIsPaying flag stay set until payAfter or a failure path calls hideLoading, and all shared state
 * lives in static fields.
 */
package com.dravalix.xsm.renlalio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.google.GooglePlus;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.dravalix.fanxian.C2Java;
import com.dravalix.fanxian.FanXian;
import com.dravalix.fanxian.Java2C;
import com.dravalix.fanxian.Utils;
import com.renlalio.login.IPlatformResult;
import com.renlalio.main.Renlalio;
import com.renlalio.pay.TP_Pay;
import com.renlalio.platform.TP_Static;
import com.renlalio.track.Teeplaytrack;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the Renlalio login and logout callback, the ShareSDK share listener, and the handler
 * that turns share results into toasts.
 */
public class ThirdPartRenlalio implements IPlatformResult, PlatformActionListener, Handler.Callback {
    /**
     * Created once by initSDK; doLoginRenlalio and pay use it without a null check, while the
     * account and reporting methods skip their work when it is null.
     */
    public static Renlalio mRenlalio;
    public static ThirdPartRenlalio g_instance;
    /**
     * Cast to Activity throughout for runOnUiThread and for the SDK constructors, so getInstance
     * must receive an Activity or a ClassCastException follows.
     */
    public static Context g_context;
    /**
     * sIsLogin records that the game asked for a login, and loginResult starts the game only while
     * it is set. sIsPaying makes doSdkPay return early until payAfter or hideLoading clears it.
     */
    public static boolean sIsInitSDK = false, sIsLogin = false, sIsPaying = false;
    String shareResultStr;
    /**
     * Set by doSdkPay for the 4000 amount, which makes getGoodName return the monthly-card name;
     * it is reset after each payment attempt.
     */
    public boolean mIsYK;//是否月卡支付模式
    /**
     * Values accepted by the platform argument of shareText.
     */
    public static final int PLATFORM_SINA_WB = 0, PLATFORM_TENCENT_WB = 1, PLATFORM_QQZONE = 2, PLATFORM_FB = 3, PLATFORM_GOOGLE_PLUS = 4;

    /**
     * Sent as the platform query parameter of the order-id request.
     */
    public static final String PLAT_ID = "776";

    public final static int PRICE_YK = 300;// 月卡

    /**
     * Cleared at the start of each payment thread and set only by getOrderId when the server
     * answers with retCode 1.
     */
    public static String sOrderId = null;//支付Id

    /**
     * Overwritten by every loginResult, successful or not, and reused by doLoginRenlalio to skip
     * the platform login when all three are non-empty.
     */
    public static String sUserID = null, sSessionID = null, sUserName = null;

    /**
     * Trade id of the latest payment, stored by pay.
     */
    public static String sGameTradeId;
    /**
     * Stored through setParam; sLSID and sGSID become query parameters of the order-id request.
     */
    public static int sLSID;
    public static int sGSID;
    public static long sGameUserID;
    public static long sPlayerID;
    /**
     * Shared between the retry loop in the payment thread and getOrderId, which reads sRetryTime
     * only to log the attempt number.
     */
    public static boolean sIsNeedRetry = false; //获取orderID失败，是否需要重试
    public static int sRetryTime = 0; //重试次数
    /**
     * Created lazily by showLoading and reset to null by hideLoading, so every show after a hide
     * builds a new dialog; it is touched only from posted UI-thread tasks.
     */
    public static ProgressDialog progressDialog;          //圆形进度条

    /**
     * The four-argument form also records the player id; doSdkPay passes the current actor id
     * here.
     */
    public static void setParam(int lsId, int gsId, long userId, long playerId) {
        sLSID = lsId;
        sGSID = gsId;
        sGameUserID = userId;
        sPlayerID = playerId;
    }

    /**
     * The first call fixes the instance and the context for the process; later calls return the
     * same instance and ignore their argument.
     */
    public static ThirdPartRenlalio getInstance(Context activity) {
        if (g_instance == null) {
            g_instance = new ThirdPartRenlalio();
            g_context = activity;
            initSDK();
        }
        return g_instance;
    }

    /**
     * This must run after g_instance is set, because it is passed to Renlalio as the login
     * callback. The flag is set first, so a second call does nothing even if a step below throws.
     */
    public static void initSDK() {
        if (!sIsInitSDK) {
            sIsInitSDK = true;//初始化完成
            boolean isRealUrl = true;//正式地址
            // g_instance is the callback argument, so this object receives loginResult and
            // closeGame.
            mRenlalio = new Renlalio((Activity) g_context, g_instance, isRealUrl);
            if (isRealUrl) {
                Utils.DBG_LOG("----正式地址----");
            } else {
                Utils.DBG_LOG("----测试地址----");
            }
            //调试模式，请更改代码
            mRenlalio.setOpenLog(true);
            mRenlalio.onCreate();
            //Teeplay埋点统计在线时长，数据采集
            Teeplaytrack.initTrack((Activity) g_context);
            ShareSDK.initSDK(g_context);
        }
    }

    /**
     * Always reports success; nothing here checks a login.
     */
    public boolean checkLoginFlagSuc() {
        return true;
    }


    /**
     * 分享
     */
    public void shareText(String info, int platform) {
        // Shown before the platform is chosen; onComplete, onError or onCancel hide it once the
        // platform answers.
        showLoading();
        Utils.DBG_LOG("[分享]平台 = " + platform + " :" + info);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(info);
        // Only the two weibo platforms, Facebook and Google+ get a share request. PLATFORM_QQZONE
        // and unknown values start nothing and hide the dialog again.
        switch (platform) {
            case PLATFORM_SINA_WB: {
                Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                weibo.setPlatformActionListener(this);
                weibo.share(sp);
                break;
            }
            case PLATFORM_TENCENT_WB: {
                Platform tx = ShareSDK.getPlatform(TencentWeibo.NAME);
                tx.setPlatformActionListener(this);
                tx.share(sp);
                break;
            }
            case PLATFORM_FB: {
                Platform fb = ShareSDK.getPlatform(Facebook.NAME);
                fb.setPlatformActionListener(this);
                fb.share(sp);
                break;
            }
            case PLATFORM_GOOGLE_PLUS: {
                Platform gp = ShareSDK.getPlatform(GooglePlus.NAME);
                gp.setPlatformActionListener(this);
                gp.share(sp);
                break;
            }
            case PLATFORM_QQZONE:
            default:
                hideLoading();
                break;
        }
    }

    /**
     * Does nothing before initSDK has run; otherwise it posts the Facebook binding call to the UI
     * thread.
     */
    public void bindFB() {
        if (mRenlalio != null) {
            Utils.DBG_LOG("------------FB绑定--------- ");
            ((Activity) g_context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRenlalio.bindFB();
                }
            });
        }
    }

    /**
     * Same pattern as bindFB, for the user centre.
     */
    public void openUserManager() {
        if (mRenlalio != null) {
            Utils.DBG_LOG("------------打开用户中心--------- ");
            ((Activity) g_context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRenlalio.openUserManager();
                }
            });
        }
    }

    /* 上传当前玩家信息 */
    public void sendCPUserId() {
        // The Java2C values are read when the posted task runs on the UI thread, not when this
        // method is called; the session id is sent but masked in the log.
        if (mRenlalio != null) {
            Utils.DBG_LOG("------------sendCPUserId--------- ");
            ((Activity) g_context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.DBG_LOG("sUserID=" + sUserID);
                    Utils.DBG_LOG("sSessionID=***");
                    Utils.DBG_LOG("GameUserID=" + Java2C.getUserId());
                    Utils.DBG_LOG("GSID=" + Java2C.getGSId());
                    Utils.DBG_LOG("GSName=" + Java2C.getServerName());
                    mRenlalio.sendCPUserId(sUserID, sSessionID, "" + Java2C.getUserId(), "" + Java2C.getGSId(), Java2C.getServerName());
                }
            });

        }
    }

    /* 上传当前玩家角色等级信息 */
    public void sendCPRole(final String roleName) {
        // Sends the same identity as sendCPUserId, plus the actor id as the role id and the given
        // role name.
        if (mRenlalio != null) {
            Utils.DBG_LOG("------------sendCPRole--------- ");
            ((Activity) g_context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.DBG_LOG("sUserID=" + sUserID);
                    Utils.DBG_LOG("sSessionID=***");
                    Utils.DBG_LOG("GameUserID=" + Java2C.getUserId());
                    Utils.DBG_LOG("GSID=" + Java2C.getGSId());
                    Utils.DBG_LOG("GSName=" + Java2C.getServerName());
                    Utils.DBG_LOG("RoleID=" + Java2C.getActorId());
                    Utils.DBG_LOG("RoleName=" + roleName);
                    mRenlalio.sendCPRole(sUserID, sSessionID, "" + Java2C.getUserId(), "" + Java2C.getGSId(), Java2C.getServerName(), "" + Java2C.getActorId(), roleName);
                }
            });

        }
    }

    /**
     * 平台登陆
     */
    public void doLoginRenlalio() {
        // Set before the check, so a loginResult that arrives after the platform login knows the
        // game requested it.
        sIsLogin = true;
        Utils.DBG_LOG("------------登陆--------- ");
        // All three cached values must be non-null and non-empty; after one successful login this
        // path starts the game without the platform UI.
        if (sUserName != null && !sUserName.equals("") && sUserID != null && !sUserID.equals("") && sSessionID != null && !sSessionID.equals("")) {
            // Example: name "u1", id "42" and session "s1" give "u1,42,s1"; no value is escaped.
            String loginJsonString = sUserName + "," + sUserID + "," + sSessionID;
            Utils.DBG_LOG("[Logindata]=" + sUserName + "," + sUserID + ",***");
            // Teeplay埋点统计，玩家登陆成功后调用
            Teeplaytrack.onLogin(g_context, sUserID);
            try {
                FanXian.startGame(loginJsonString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even when startGame throws, because the exception is caught above.
            sIsLogin = false;
        } else {
            // With any value missing, the request goes back to the Renlalio SDK; sIsLogin stays
            // set so that a successful loginResult starts the game.
            mRenlalio.onCreate();
        }
    }


    /**
     * Names the purchased item; monthly-card mode ignores the computed count.
     */
    public String getGoodName(int money) {
        // Integer steps in this order: 1000 gives 1000/10 = 100, times 75 = 7500, divided by 100 =
        // 75, so "75元寶"; 1005 also gives 75 because the first division drops the remainder.
        int yb = money / 10 * 75 / 100;
        if (mIsYK) {//月卡模式
            return "月卡";
        } else {
            return yb + "元寶";
        }
    }

    /**
     * orderId only has to be non-null, because the order id actually paid is fetched by
     * getOrderId; lsId, gsId and userId are stored through setParam for that request.
     */
    public void doSdkPay(final int money, String orderId, final int lsId, final int gsId, final long userId) {
        // While a payment is in flight, further calls return at once and show no message.
        if (sIsPaying) {
            return;
        }
        int tMoney = money;

        // 4000 is charged as 6000 and switches on monthly-card mode.
        if (money == 4000) {
            tMoney = 6000;
            mIsYK = true;
        }
        // The user id and session id stored by loginResult must both be non-null, so no payment
        // starts before a login result.
        if (tMoney > 0 && orderId != null && sUserID != null && sSessionID != null) {
            sIsPaying = true;
            setParam(lsId, gsId, userId, Java2C.getActorId());
            final int finalTMoney = tMoney;
            showLoading();
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 清除上一次支付留下的订单号
                        sOrderId = null;
                        // On four failures sRetryTime goes 1, 2, 3, 4, and the loop stops once it
                        // passes 3, so at most four requests are made. A 200 answer ends the loop
                        // even if it carried no order id.
                        do {
                            int status = getOrderId(g_context);
                            if (status == 200) {
                                sIsNeedRetry = false;
                                sRetryTime = 0;
                            } else {
                                //失败，需要重试
                                sIsNeedRetry = true;
                                sRetryTime++;
                            }
                        } while (sIsNeedRetry && sRetryTime <= 3);//重试
                        // Reset so the next payment counts its attempts from zero.
                        sRetryTime = 0;
                        sIsNeedRetry = false;
                        // pay receives finalTMoney and a good name computed while mIsYK is still
                        // set; the mode is cleared only after pay returns.
                        if (sOrderId != null) {
                            pay(sUserID, sSessionID, sOrderId, finalTMoney,
                                    Java2C.getServerName(),
                                    "" + Java2C.getActorId(),
                                    getGoodName(finalTMoney));
                            mIsYK = false;
                        } else {
                            ((Activity) g_context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(g_context, "訂單號獲取失敗！請稍後再試！", Toast.LENGTH_LONG).show();
                                }
                            });
                            // Without an order id, pay is never reached, so this is the only place
                            // the loading dialog, sIsPaying and the monthly-card mode are released.
                            mIsYK = false;
                            hideLoading();
                        }

                    }

                }).start();
            } catch (Exception e) {
                // Starting the thread failed, so the dialog and sIsPaying are released here.
                e.printStackTrace();
                hideLoading();
            }
        } else {
            // A refused payment leaves no monthly-card mode behind for the next one.
            mIsYK = false;
        }

    }

    /**
     * 登录平台结果回调
     */
    @Override
    public void loginResult(boolean flag, String userid, String sessionid, String username) {
        Utils.DBG_LOG("－－－－－－loginResult－－－－－－ ");
        Utils.DBG_LOG("flag = " + flag);
        Utils.DBG_LOG("userid = " + userid);
        Utils.DBG_LOG("sessionid = ***");
        Utils.DBG_LOG("username = " + username);
        Utils.DBG_LOG("－－－－－－loginResult－－－ＥＮＤ－－－ ");
        // Stored before the flag is checked, so a failed result also replaces the cached
        // credentials.
        sUserID = userid;
        sSessionID = sessionid;
        sUserName = username;
        if (flag) {
            //判断是不是真实登陆
            if (sIsLogin) {
                // Teeplay埋点统计，玩家登陆成功后调用
                Teeplaytrack.onLogin(g_context, userid);
                // Cleared before startGame, so a later callback does not start the game a second
                // time.
                sIsLogin = false;
                String loginJsonString = sUserName + "," + sUserID + "," + sSessionID;
                Utils.DBG_LOG("[Logindata]=" + sUserName + "," + sUserID + ",***");
                try {
                    FanXian.startGame(loginJsonString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            //登录失败处理
            Utils.DBG_LOG("------------登陆失败-----------");
        }
    }

    /**
     * 当玩家在平台注销角色后的回调，游戏应该关闭当前界面
     */
    @Override
    public void closeGame() {
        Utils.DBG_LOG("------------closeGame--------- ");
        sIsLogin = false;
        // Clearing sIsLogin first means the restarted game must call doLoginRenlalio again before a
        // login result starts it.
        C2Java.restartGame();
    }

    /**
     * payAfter is where a payment normally ends: it clears sIsPaying, sends a Teeplay purchase
     * event and a toast on success, and hides the dialog in either outcome. payBefore does
     * nothing.
     */
    void pay(final String userid, final String sessionid, final String gameTradeId, final int goodPrice, final String gameServiceName, final String gameRoleId, final String goodName) {
        Utils.DBG_LOG("-----doSdkPay----");
        Utils.DBG_LOG("userid=" + userid);
        Utils.DBG_LOG("sessionid=***");
        Utils.DBG_LOG("gameTradeId=" + gameTradeId);
        Utils.DBG_LOG("goodPrice=" + goodPrice);
        Utils.DBG_LOG("gameServiceName=" + gameServiceName);
        Utils.DBG_LOG("gameRoleId=" + gameRoleId);
        Utils.DBG_LOG("goodName=" + goodName);
        // Replaces the cached user id with the one passed in, which doSdkPay took from sUserID
        // itself.
        sUserID = userid;
        sGameTradeId = gameTradeId;
        mRenlalio.payment(gameTradeId, goodPrice, gameServiceName, gameRoleId, goodName, new TP_Pay() {
            @Override
            public void payBefore() {

            }

            @Override
            public void payAfter(boolean flag) {
                /**
                 * 支付回调
                 * flag true:支付成功
                 * flag false:支付失败
                 */
                sIsPaying = false;
                if (flag) {
                    // Teeplay埋点统计，玩家支付成功后调用
                    Teeplaytrack.payCallback(g_context, userid, gameTradeId, "purchase", goodPrice, "TB");
                    //支付成功处理
                    final String msg = "儲值成功！";
                    ((Activity) g_context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(g_context, msg, Toast.LENGTH_LONG).show();
                        }
                    });
                }
                hideLoading();
            }

        });

    }


    /**
     * The three-argument form leaves sPlayerID as it was.
     */
    public static void setParam(int lsId, int gsId, long userId) {
        sLSID = lsId;
        sGSID = gsId;
        sGameUserID = userId;
    }


    /**
     * Returns 200 when the server answers 200, even if the body is missing, empty or not valid
     * JSON, and returns -1 for any other status or a transport exception. sOrderId is set only for
     * retCode 1, cleared for any other retCode, and left unchanged when parsing fails.
     */
    public static int getOrderId(Context context) {
        int result = -1;
        if (sRetryTime > 0) {
            Utils.DBG_LOG("getOrderId重试第 " + sRetryTime + " 次....");
        }
        HttpClient httpclient = new DefaultHttpClient();
        // The player id is read from Java2C.getActorId at request time, while both server ids come
        // from the values stored by setParam.
        String httpUrl = TP_Static.getBaseUrl() + "/?md=renlalio&ac=order&lsid=" + sLSID + "&gsid=" + sGSID + "&playerid=" + Java2C.getActorId() + "&platform=" + PLAT_ID;
        Utils.DBG_LOG("checkBalance URL=" + httpUrl);
        HttpGet httpGet = new HttpGet(httpUrl);
        HttpResponse response;
        try {
            response = httpclient.execute(httpGet);
            Utils.DBG_LOG("response.StatusCode() = " + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    InputStream instream = entity.getContent();
                    if (instream != null) {
                        String jsonString = convertStreamToString(instream);
                        if (!TextUtils.isEmpty(jsonString)) {
                            try {
                                Utils.DBG_LOG("jsonString=" + jsonString);

                                JSONObject jsonObj = new JSONObject(jsonString);

                                if (jsonObj != null) {
                                    // getInt throws JSONException when retCode is missing; the
                                    // catch below logs it and leaves sOrderId as it was.
                                    if (jsonObj.getInt("retCode") == 1) {
                                        sOrderId = jsonObj.getString("orderid");
                                    } else {
                                        sOrderId = null;
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // The status is read again here and is always 200 on this branch.
                result = response.getStatusLine().getStatusCode();
            } else {
                Utils.DBG_LOG("请求错误！！！");
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Each call builds its own client and shuts down its connection manager, so retries share
        // no connection.
        httpclient.getConnectionManager().shutdown();
        return result;
    }

    /**
     * Lines are joined without their line breaks; on a read error the text read so far is
     * returned, and closing the stream is attempted in every case.
     */
    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }


    /**
     * If the dialog is already showing, nothing changes and its earlier message stays.
     */
    public static void showLoading() {
        ((Activity) g_context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(g_context);
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.setMessage("請稍後...");
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }
        });
    }

    // 显示特殊信息
    public static void showLoading(final String tips) {
        ((Activity) g_context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same as showLoading but with the caller's text; a dialog that is already showing
                // keeps its old message.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(g_context);
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.setMessage(tips);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }
        });
    }

    /**
     * Each caller, including the share callbacks and the unsupported platforms in shareText,
     * clears sIsPaying through this method.
     */
    public static void hideLoading() {
        // Cleared at once on the calling thread, while the dialog is closed later on the UI
        // thread.
        sIsPaying = false;
        ((Activity) g_context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                    // Dropping the reference makes the next showLoading create a new dialog.
                    progressDialog = null;
                }
            }
        });
    }


    /**
     * The three listener methods set arg1 to 1, 2 or 3 for success, error and cancel, put the
     * action in arg2 and the platform in obj, then send the message through UIHandler to
     * handleMessage.
     */
    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = plat;
        // Hidden before the message is sent, so the dialog also closes for a cancel, which shows
        // no toast.
        hideLoading();
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onCancel(Platform plat, int action) {
        Message msg = new Message();
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = plat;
        hideLoading();
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform plat, int action, Throwable t) {
        // 操作失败的处理代码
        t.printStackTrace();
        Message msg = new Message();
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = plat;
        hideLoading();
        UIHandler.sendMessage(msg, this);
    }

    /**
     * shareResultStr is read when the posted toast runs, so the toast shows the text of the latest
     * success or failure; the method returns false in every case.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // A cancel (3) hits the default case, which shows no toast.
        switch (msg.arg1) {
            case 1: {
                // 成功
                shareResultStr = "分享成功！";
            }
            break;
            case 2: {
                // 失败
                shareResultStr = "分享失敗！請稍後重試！";
            }
            break;
            default:
                return false;

        }
        // 完成并显示
        ((Activity) g_context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(g_context, shareResultStr, Toast.LENGTH_LONG).show();


            }
        });
        return false;
    }

    /**
     * Turns a ShareSDK action code into its name; 3, 4 and any other unlisted value give
     * "UNKNOWN".
     */
    public static String actionToString(int action) {
        switch (action) {
            case 1:
                return "ACTION_AUTHORIZING";
            case 2:
                return "ACTION_GETTING_FRIEND_LIST";
            case 6:
                return "ACTION_FOLLOWING_USER";
            case 5:
                return "ACTION_SENDING_DIRECT_MESSAGE";
            case 7:
                return "ACTION_TIMELINE";
            case 8:
                return "ACTION_USER_INFOR";
            case 9:
                return "ACTION_SHARE";
        }
        return "UNKNOWN";
    }
}
