/*
 * Posts statistics to a platform URL built from path and map on a new thread per call, so callers
 * never block; a failure is only logged with its path, with no retry.
 */
package com.renlalio.statistics;

import com.renlalio.main.Renlalio;
import com.renlalio.net.TP_Http;
import com.renlalio.platform.TP_Static;

import java.util.HashMap;

public class Statistics {

	/** 在后台线程把统计数据发送到平台 */
	public static void sendMessageToRenlalioService(final String path, final HashMap<String, String> map) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					TP_Http.post(TP_Static.getURL(path, map));
				} catch (Exception e) {
					Renlalio.LOG("统计数据发送失败：" + path);
				}
			}
		}).start();
	}
}
