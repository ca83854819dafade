/*
 * Holds a receipt check reply: the numeric status plus detail and message text, built by
 * ConverterFactory.
 */
package com.renlalio.pay.tstore.utils;

/**
 * T-Store收据验证回复
 */
public class VerifyReceipt {
	public final int status;
	public final String detail;
	public final String message;

	public VerifyReceipt(int status, String detail, String message) {
		this.status = status;
		this.detail = detail;
		this.message = message;
	}
}
