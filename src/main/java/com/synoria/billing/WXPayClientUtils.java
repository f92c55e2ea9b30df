package com.synoria.billing;

import android.content.Context;

import com.common.utils.tools.WxTools;
import com.synoria.taxi.bean.NewOrderBean;
import com.synoria.taxi.bean.NewOrderInfoBean;
import com.synoria.utils.SettingUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * WeChat pay of an amount: the app's server makes the prepay order, WeChat takes the payment,
 * and WXPayEntryActivity hears how it ended. The callback here only says whether the request
 * reached WeChat; it never stands for a payment.
 */
public class WXPayClientUtils {

	/** The deployment sets its own WeChat app id. */
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	public interface CallBack {
		void callback(boolean result);
	}

	/** Registers the app with WeChat. */
	public static void init(Context context) {
		WxTools.getInstance(context, APP_ID);
	}

	/** Asks WeChat to pay price (yuan) for the goods described by body. */
	public static void pay(float price, String body, final CallBack callBack) {
		NewOrderInfoBean bean = new NewOrderInfoBean();
		// Always two decimals with a dot, whatever the locale; for example, 9.9f gives "9.90".
		// Total and receipt get the same string.
		String amount = String.format(Locale.ENGLISH, "%.2f", price);
		bean.setUserId(SettingUtil.getInstance().getUserId());
		bean.setCurrency("CNY");
		bean.setOrderType(body);
		bean.setTotalAmount(amount);
		bean.setReceiptAmount(amount);
		// An empty item list: the order carries only the amount and body.
		bean.setList(new ArrayList<NewOrderBean>());
		WeChatPay.pay(bean, new AlipayUtils.PayCallBack() {
			@Override
			public void callback(String string, boolean bsuccess) {
				// The caller may pass null when it doesn't need the answer.
				if (callBack != null) {
					// Only says whether the request reached WeChat. How the payment ended comes to
					// WXPayEntryActivity.
					callBack.callback(bsuccess);
				}
			}
		});
	}
}
