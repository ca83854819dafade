/*
 * Converts requests to JSON and parses JSON replies into Response or VerifyReceipt.
 */
package com.renlalio.pay.tstore.utils;

public interface Converter {
	String toJson(CommandRequest cRequest);

	Response fromJson(String json);

	VerifyReceipt fromJson2VerifyReceipt(String json);
}
