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
	private static TP_JavaScript mJavaScript;
	//T-Store插件对象
	private IapPlugin mIapPlugin = null;
	/** tstore的appid */
	private String mTStoreID;
	/** Activity对象 */
	private WeakReference<Activity> reference;
	private String paycenterTradeId;
	
	private TP_TStore_Helper(Activity context){
		reference = new WeakReference<Activity>(context);
		mIapPlugin = IapPlugin.getPlugin(reference.get());
	}
	public static TP_TStore_Helper getInstace(Activity context,TP_JavaScript javaScript) {
		Renlalio.LOG("TP_TStore_Helper getInstace");
		if (mHelper == null) {
			mJavaScript = javaScript;
			mHelper = new TP_TStore_Helper(context);
		}
		return mHelper;
	}
	public void free() {
		mIapPlugin.exit();
		reference.clear();
		mIapPlugin = null;
		reference = null;
		mHelper = null;
	}
	public static boolean clickInstace() {
		if (mHelper == null) {
			return false;
		}
		return true;
	}
	
	public boolean sendPayment(String tStroeAppid,String productId,String paycenterTradeId) {
		Renlalio.LOG("TP_TStore_Helper sendPayment");
		this.paycenterTradeId = paycenterTradeId;
		if (mIapPlugin != null && !TextUtils.isEmpty(tStroeAppid) && !TextUtils.isEmpty(productId)) {
			Renlalio.LOG("TP_TStore_Helper 开始支付");
			mTStoreID = tStroeAppid;
			Bundle req = mIapPlugin.sendPaymentRequest(makeRequest(tStroeAppid, productId), this);
			Renlalio.LOG("TP_TStore_Helper 返回结果req："+req);
			if(req == null) {
				sendFlagFail(20002);
				return false;
			}else {
				String mRequestId = req.getString("req.id");
				Renlalio.LOG("TP_TStore_Helper 返回结果mRequestId："+mRequestId);
				if(mRequestId == null || mRequestId.length() == 0){
					sendFlagFail(20002);
					return false;
				}
			}
		}else {
			sendFlagFail(20002);
			return false;
		}
		return true;
	}
	private String makeRequest(String mAppId,String mProductId) {
		ParamsBuilder pb = new ParamsBuilder();
		pb.put("appid", mAppId.trim().toUpperCase())
		.put("product_id", mProductId.toString().trim());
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
		if ("-101".equals(errcode)) {
			sendFlagFail(20003);
		}else {
			sendFlagFail(20002);
		}
	}

	@Override
	public void onResponse(IapResponse data) {
		if (data == null || data.getContentLength() <= 0) {
			sendFlagFail(20002);
			return;
		}
		Converter converter = ConverterFactory.getConverter();
		Response response = converter
				.fromJson(data.getContentToString());
		if (response == null) {
			sendFlagFail(20002);
			return;
		}else {
			if(response.result.code.equals("0000")){
				JSONObject json = new JSONObject();
				try {
					json.put("appid", mTStoreID);
					json.put("txid", response.result.txid);
					json.put("signdata", response.result.receipt);
				} catch (JSONException e) {
					e.printStackTrace();
					sendFlagFail(20002);
				}
                Renlalio.LOG("TP_TStore_Helper 支付成功");
                mJavaScript.payResult(20001, paycenterTradeId, json.toString(),response.result.txid);
                free();
			}else{
				sendFlagFail(20002);
				return;
			}
		}
	}
	private void sendFlagFail(int flag){
		Renlalio.LOG("TP_TStore_Helper 支付失败");
		mJavaScript.payResult(flag, paycenterTradeId, null, null);
		free();
	}
	
}
