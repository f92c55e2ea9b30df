package com.synoria.taxi.logic;

import com.synoria.utils.PayUtils;

/**
 * Hands a payment result back to whoever started the payment: PayUtils.pay stores its callback in
 * back, and the WeChat and PayPal result screens report through it. order is the trade id of the
 * WeChat payment in progress, which WXPayEntryActivity queries once WeChat answers.
 */
public class PayResultLogic {
	/**
	 * These fields are static, so they hold one payment at a time; starting another replaces both
	 * values.
	 */
	public static PayUtils.PayCallBack back;
	public static long order;
}
