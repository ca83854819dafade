// Stand-in for ShareSDK's TencentWeibo platform (the SDK is not served by any registry here).
package cn.sharesdk.tencent.weibo;

public class TencentWeibo {
	public static final String NAME = "TencentWeibo";
}
