/*
 * Turns payment requests into JSON text and JSON replies into Response and VerifyReceipt objects,
 * through the one converter that getConverter returns. Each method returns null instead of
 * throwing when the JSON can't be built or read.
 */
package com.renlalio.pay.tstore.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConverterFactory {

	public static Converter getConverter() {
		return new JsonConverter();
	}

	/** 以JSON转换T-Store的请求与回复，无法解析时返回null */
	static class JsonConverter implements Converter {

		@Override
		public String toJson(CommandRequest cRequest) {
			try {
				JSONObject param = new JSONObject();
				param.put("appid", cRequest.param.appid);
				param.putOpt("action", cRequest.param.action);
				param.put("product_id", new JSONArray(cRequest.param.product_id));
				// The request comes out as
				// {"method":...,"param":{"appid":...,"action":...,"product_id":[...]}}, with
				// product_id always written as an array.
				return new JSONObject().put("method", cRequest.method).put("param", param).toString();
			} catch (JSONException e) {
				return null;
			}
		}

		@Override
		public Response fromJson(String json) {
			try {
				JSONObject result = new JSONObject(json).getJSONObject("result");
				// code is required, so a reply without it gives null; a missing txid or receipt
				// becomes an empty string.
				return new Response(new Response.Result(result.getString("code"), result.optString("txid"),
						result.optString("receipt")));
			} catch (JSONException e) {
				return null;
			}
		}

		@Override
		public VerifyReceipt fromJson2VerifyReceipt(String json) {
			try {
				JSONObject object = new JSONObject(json);
				// status must be numeric or the whole result is null; detail and message default
				// to empty strings.
				return new VerifyReceipt(object.getInt("status"), object.optString("detail"), object.optString("message"));
			} catch (JSONException e) {
				return null;
			}
		}
	}
}
