// Stand-in for ShareSDK's SinaWeibo platform (the SDK is not served by any registry here).
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
