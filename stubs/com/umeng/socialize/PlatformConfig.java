// Stands in for Umeng social's PlatformConfig: platform keys are accepted and not used.
package com.umeng.socialize;

public class PlatformConfig {

	public static void setWeixin(String appId, String appSecret) {
	}

	public static void setSinaWeibo(String appKey, String appSecret) {
	}

	public static void setQQZone(String appId, String appKey) {
	}
}
