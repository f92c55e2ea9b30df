package com.common.utils.tools;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The app's WeChat handle: sign-in and pay requests go to WeChat, whose answers arrive in the
 * wxapi entry activities.
 */
public class WxTools {
	private static WxTools instance;
	private final IWXAPI api;
	private final String appId;

	private WxTools(Context context, String appId) {
		this.appId = appId;
		// The application context is given, so the kept handle does not hold an Activity.
		this.api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, false);
		this.api.registerApp(appId);
	}

	/** One handle for the process; the first context and app id are kept. */
	public static synchronized WxTools getInstance(Context context, String appId) {
		// Later calls get the first instance, even when they pass another app id.
		if (instance == null) {
			instance = new WxTools(context, appId);
		}
		return instance;
	}

	public boolean isWXAppInstalled() {
		return api.isWXAppInstalled();
	}

	/** Asks WeChat to sign the user in; the answer comes to WXEntryActivity. */
	public boolean wxLogin() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// WeChat sends the state back with its answer, so the entry activity can match it to this
		// request.
		req.state = "synoria_login";
		return api.sendReq(req);
	}

	/** Sends the signed pay request from the server; the answer comes to WXPayEntryActivity. */
	public boolean pay(String sign) {
		PayReq req = new PayReq();
		req.appId = appId;
		req.sign = sign;
		return api.sendReq(req);
	}
}
