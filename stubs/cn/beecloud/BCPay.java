// Stands in for BeeCloud's BCPay: no payment service here, so every payment answers unpaid (FAIL).
package cn.beecloud;

import android.content.Context;

import cn.beecloud.async.BCCallback;
import cn.beecloud.entity.BCPayResult;

public class BCPay {

	private static volatile boolean paidForTest;

	/** 没有微信支付，返回 null */
	public static String initWechatPay(Context context, String wechatAppId) {
		return null;
	}

	// the one payment request (the app makes none yet): answers the callback at once, FAIL, or SUCCESS with the bill number while setPaidForTest(true)
	public static void reqPayment(String billTitle, int billTotalFee, String billNum, BCCallback callback) {
		callback.done(paidForTest ? new BCPayResult("SUCCESS", 0, "OK", "", billNum)
				: new BCPayResult("FAIL", -1, "NO_PAY_SERVICE", "本机没有支付服务", null));
	}

	/** 仅供测试：为 true 时 reqPayment 答已支付 */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}
}
