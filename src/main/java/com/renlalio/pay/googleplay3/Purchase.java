/*
 * Keeps only the purchaseToken string from the purchase JSON; text that doesn't parse or lacks
 * that key makes the constructor throw JSONException.
 */
package com.renlalio.pay.googleplay3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 谷歌返回的购买信息（INAPP_PURCHASE_DATA 的JSON）
 */
public class Purchase {
	private final String mToken;

	public Purchase(String purchaseData, String signature) throws JSONException {
		mToken = new JSONObject(purchaseData).getString("purchaseToken");
	}

	public String getToken() {
		return mToken;
	}
}
