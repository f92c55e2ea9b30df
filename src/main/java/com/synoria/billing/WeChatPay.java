/*
 * Starts a WeChat payment for an order. It asks the server for prepay data, records the returned
 * trade id in PayResultLogic.order, hands the sign value to WxTools to open the payment, and tells
 * the caller through PayCallBack. An HTTP failure, or a response missing any of sign, prepayid,
 * code or tradeId, reports false.
 */
package com.synoria.billing;

import com.common.utils.tools.WxTools;
import com.synoria.taxi.bean.NewOrderInfoBean;
import com.synoria.taxi.logic.PayResultLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatPay {

	public static void pay(NewOrderInfoBean bean,
			final AlipayUtils.PayCallBack callBack) {
		HttpServicesImp.getInstance().getPrepayId(bean, new HttpServicesImp.HttpRequestCallBack() {

			@Override
			public void onSuccess(String result , boolean isSuccess) {
			       JSONObject json = null;
					try {
						json = new JSONObject(result);
						String sign = json.getString("sign");
						// required fields; a missing one fails the payment
						json.getString("prepayid");
						json.getString("code");
						// tradeId must parse as a long; it is stored in the static field before
						// the payment is opened.
						long tradeid = json.getLong("tradeId");
						PayResultLogic.order = tradeid;
						WxTools.getInstance(SynoriaApplication.getInstance(), "YOUR_WECHAT_APP_ID").pay(sign);
						// A true result means the payment was handed to WxTools, not that it was
						// completed.
						callBack.callback("", true);
					} catch (JSONException e) {
						e.printStackTrace();
						callBack.callback("", false);
					}
			}

			@Override
			public void onFailure(HttpException exception, String result) {
				callBack.callback("", false);
			}
		});
	}
	
	
}
