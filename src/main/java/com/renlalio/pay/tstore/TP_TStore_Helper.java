/*
 * Wraps the T-Store IapPlugin as a single shared instance that carries one payment at a time.
 * getInstance creates the instance once and fixes both the activity and the result callback.
 * sendPayment stores the trade id and sends a request built by makeRequest. The plugin answers
 * through onError or onResponse. Each outcome goes to payResult, and free() then drops the
 * singleton, so the next getInstance builds a fresh plugin. A request the plugin rejects at once
 * is reported as FAIL without waiting for a callback.
 */
package com.renlalio.pay.tstore;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.renlalio.main.Renlalio;
import com.renlalio.pay.tstore.utils.Converter;
import com.renlalio.pay.tstore.utils.ConverterFactory;
import com.renlalio.pay.tstore.utils.ParamsBuilder;
import com.renlalio.pay.tstore.utils.Response;
import com.renlalio.platform.TP_JavaScript;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class TP_TStore_Helper implements IapPlugin.RequestCallback{
	//单例模式
	private static TP_TStore_Helper mHelper;
	/**
	 * Set only when the singleton is created; a later getInstance with another callback leaves it
	 * unchanged until free() resets mHelper.
	 */
	private static TP_JavaScript mJavaScript;
	//T-Store插件对象
	private IapPlugin mIapPlugin = null;
	/** tstore的appid */
	private String mTStoreID;
	/** Activity对象 */
	private WeakReference<Activity> reference;
	private String paycenterTradeId;
	
	private TP_TStore_Helper(Activity context){
		// The activity is held weakly; the plugin is obtained from it once, here.
		reference = new WeakReference<Activity>(context);
		mIapPlugin = IapPlugin.getPlugin(reference.get());
	}
	public static TP_TStore_Helper getInstance(Activity context,TP_JavaScript javaScript) {
		Renlalio.LOG("TP_TStore_Helper getInstance");
		// Only the first call's context and callback are used; later calls return the same
		// instance.
		if (mHelper == null) {
			mJavaScript = javaScript;
			mHelper = new TP_TStore_Helper(context);
		}
		return mHelper;
	}
	/**
	 * After this, mIapPlugin is null, so sendPayment on a reference still held fails at once;
	 * mHelper is null, so getInstance creates a new helper.
	 */
	public void free() {
		mIapPlugin.exit();
		reference.clear();
		mIapPlugin = null;
		reference = null;
		mHelper = null;
	}
	public static boolean hasInstance() {
		if (mHelper == null) {
			return false;
		}
		return true;
	}
	
	public boolean sendPayment(String tStoreAppid,String productId,String paycenterTradeId) {
		Renlalio.LOG("TP_TStore_Helper sendPayment");
		// Stored before the checks so that even an immediate failure report carries this trade id.
		this.paycenterTradeId = paycenterTradeId;
		// A freed plugin or a blank app id or product id is reported as FAIL without contacting
		// the plugin.
		if (mIapPlugin != null && !TextUtils.isEmpty(tStoreAppid) && !TextUtils.isEmpty(productId)) {
			Renlalio.LOG("TP_TStore_Helper 开始支付");
			mTStoreID = tStoreAppid;
			Bundle req = mIapPlugin.sendPaymentRequest(makeRequest(tStoreAppid, productId), this);
			Renlalio.LOG("TP_TStore_Helper 返回结果req："+req);
			// A null bundle or an empty "req.id" means the request was not accepted, and no
			// callback is awaited.
			if(req == null) {
				sendFlagFail(TP_JavaScript.FAIL);
				return false;
			}else {
				String requestId = req.getString("req.id");
				Renlalio.LOG("TP_TStore_Helper 返回结果requestId："+requestId);
				if(requestId == null || requestId.length() == 0){
					sendFlagFail(TP_JavaScript.FAIL);
					return false;
				}
			}
		}else {
			sendFlagFail(TP_JavaScript.FAIL);
			return false;
		}
		return true;
	}
	private String makeRequest(String appId,String productId) {
		ParamsBuilder pb = new ParamsBuilder();
		// The app id is trimmed and upper-cased (" ab1 " becomes "AB1"); the product id is only
		// trimmed; the remaining three keys are sent empty.
		pb.put("appid", appId.trim().toUpperCase())
		.put("product_id", productId.trim());
		pb.put("product_name", "");
		pb.put("tid", "");
		pb.put("bpinfo", "");
		return pb.build();
	}
	
	/**
	 * 支付回调
	 */
	@Override
	public void onError(String reqid, String errcode, String errmsg) {
		// Error code "-101" maps to status 20003; every other code maps to FAIL.
		if ("-101".equals(errcode)) {
			sendFlagFail(20003);
		}else {
			sendFlagFail(TP_JavaScript.FAIL);
		}
	}

	@Override
	public void onResponse(IapResponse data) {
		// An absent or empty body fails before any conversion is tried.
		if (data == null || data.getContentLength() <= 0) {
			sendFlagFail(TP_JavaScript.FAIL);
			return;
		}
		Converter converter = ConverterFactory.getConverter();
		Response response = converter
				.fromJson(data.getContentToString());
		if (response == null) {
			sendFlagFail(TP_JavaScript.FAIL);
			return;
		}else {
			// Only result code "0000" is success; the JSON then carries the stored app id, the
			// txid, and the receipt under "signdata".
			if(response.result.code.equals("0000")){
				JSONObject json = new JSONObject();
				try {
					json.put("appid", mTStoreID);
					json.put("txid", response.result.txid);
					json.put("signdata", response.result.receipt);
				} catch (JSONException e) {
					e.printStackTrace();
					sendFlagFail(TP_JavaScript.FAIL);
				}
                Renlalio.LOG("TP_TStore_Helper 支付成功");
                mJavaScript.payResult(TP_JavaScript.SUCCESS, paycenterTradeId, json.toString(),response.result.txid);
                // The singleton is released after success as well as after failure.
                free();
			}else{
				sendFlagFail(TP_JavaScript.FAIL);
				return;
			}
		}
	}
	/**
	 * Reports the given flag with the stored trade id and null data, then releases the singleton.
	 */
	private void sendFlagFail(int flag){
		Renlalio.LOG("TP_TStore_Helper 支付失败");
		mJavaScript.payResult(flag, paycenterTradeId, null, null);
		free();
	}
	
}
