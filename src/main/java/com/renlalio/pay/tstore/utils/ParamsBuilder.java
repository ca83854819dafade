/*
 * Collects key/value pairs in insertion order and joins them into a query-style string; putting a
 * key again replaces its value but keeps its first position.
 */
package com.renlalio.pay.tstore.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * T-Store支付请求参数，build() 生成 key=value&key=value 形式的请求串
 */
public class ParamsBuilder {
	private final LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();

	public ParamsBuilder put(String key, String value) {
		mParams.put(key, value);
		return this;
	}

	public String build() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : mParams.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Nothing is encoded: put("a","1").put("b","x y") builds "a=1&b=x y".
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return sb.toString();
	}
}
