// Stand-in for ShareSDK's Facebook platform (the SDK is not served by any registry here).
package cn.sharesdk.facebook;

public class Facebook {
	public static final String NAME = "Facebook";
}
