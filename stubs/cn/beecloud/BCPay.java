// Stands in for BeeCloud's BCPay: no payment service here; the app only initialises it.
package cn.beecloud;

import android.content.Context;

public class BCPay {

	/** 没有微信支付，返回 null */
	public static String initWechatPay(Context context, String wechatAppId) {
		return null;
	}
}
