// Stand-in for ShareSDK's GooglePlus platform (the SDK is not served by any registry here).
package cn.sharesdk.google;

public class GooglePlus {
	public static final String NAME = "GooglePlus";
}
