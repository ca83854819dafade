package com.renlalio.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * UI消息广播接收器（开机自动启动接收器） UI message broadcast receiver (the machine will automatically start the
 * receiver)
 */
public class TPMessageBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("devtag", "开机广播");
		TPMessageService.registerTpService(context);
	}
}
