package com.renlalio.platform;

public interface TP_I_JavaSctipt {
	public void startGooglePay(String rsaPublicKey,final String inputJson,String paycenterTradeId);
	/**
	 * 
	 * @param statuscode 返回状态  20001 支付成功  20002支付失败  20003用户取消 
	 * @param paycenterTradeId 平台交易号
	 * @param signdata google返回的json
	 * @param txid 谷歌交易号
	 */
	public void payResult(int statuscode,String paycenterTradeId,String signdata, String txid);
}
