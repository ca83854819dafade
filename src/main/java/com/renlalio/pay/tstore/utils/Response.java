/*
 * Holds a parsed payment reply: one Result carrying the code, transaction id and receipt strings
 * that ConverterFactory fills in.
 */
package com.renlalio.pay.tstore.utils;

/**
 * T-Store支付回复
 */
public class Response {
	public final Result result;

	public Response(Result result) {
		this.result = result;
	}

	public static class Result {
		public final String code;
		public final String txid;
		public final String receipt;

		public Result(String code, String txid, String receipt) {
			this.code = code;
			this.txid = txid;
			this.receipt = receipt;
		}
	}
}
