/*
 * Passes the raw push JSON to DealPushMsgService as the "jsonResult" extra, starting it through
 * the application instance so no activity is needed.
 */
package com.synoria.taxi.logic;

import android.content.Intent;

import com.synoria.services.DealPushMsgService;
import com.synoria.utils.SynoriaApplication;

public class PushLogic {
	/**
	 * 传入推送JSON数据，启动Service处理
     */
	public static void startPushMsgServiec(String jsonResult){
		Intent serviceIntent = new Intent(SynoriaApplication.getInstance(), DealPushMsgService.class);
		serviceIntent.putExtra("jsonResult", jsonResult);
		SynoriaApplication.getInstance().startService(serviceIntent);
	}
}
