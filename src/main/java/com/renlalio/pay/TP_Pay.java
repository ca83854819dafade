package com.renlalio.pay;

/**
 * 充值回调接口
 */
public interface TP_Pay {

	/**
	 * 充值后回调方法
	 * @param state 充值结果
	 */
	public void payAfter(boolean state);
	
	/**
	 * 充值前回调方法
	 */
	public void payBefore();
	
	
}
