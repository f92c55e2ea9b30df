/*
 * Receives payment results from the WeChat SDK and reports them through
 * PayResultLogic.back.payResult. Only type-5 responses are handled. An errCode of 0 starts a
 * server check through queryTradeStatus for PayResultLogic.order, which reports (4,3) when the
 * server confirms payment. Every other case reports (4,4), either at once or from the check's
 * failure paths.
 */
package com.synoria.buz.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.BaseActivity;
import com.synoria.taxi.logic.PayResultLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.exception.HttpException;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
    private TextView pay_result;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		pay_result = (TextView)findViewById(R.id.pay_result);
    	
		// The API is not registered here; handleIntent dispatches the launch intent straight to
		// onResp or onReq.
		api = WXAPIFactory.createWXAPI(this, "asdfazsdfadsfadfs");
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}
    
	
   
	@Override
	public void onResp(BaseResp resp) {
		Debuglog.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		
		// 5: WeChat pay response
		if (resp.getType() == 5) {
			
			String sInfo;

			// The error code is compared as text: "0" means success, "-1" error, "-2" cancel, and
			// anything else counts as failure.
			String errCode = String.valueOf(resp.errCode);
			if(errCode.equals("0")){
				sInfo = getString(R.string.sPaymentSucceed);
				// PayResultLogic.order is turned into text and parsed with Long.parseLong, which
				// throws NumberFormatException if it is not numeric; PayResultLogic.back must
				// already be set, because every branch calls it.
				HttpServicesImp.getInstance().queryTradeStatus(SettingUtil.getInstance().getUserId(), Long.parseLong(""+PayResultLogic.order),
						new HttpServicesImp.HttpRequestCallBack() {

							@Override
							public void onSuccess(String result, boolean isSuccess) {
								if(isSuccess){
									//user pay successful
									PayResultLogic.back.payResult(4,3);
								}else{
									//pay failed
									PayResultLogic.back.payResult(4,4);

								}
							}

							@Override
							public void onFailure(HttpException failCode, String errorMsg) {
								PayResultLogic.back.payResult(4,4);
							}
						});
			}else if(errCode.equals("-1")){
				PayResultLogic.back.payResult(4,4);
				sInfo = getString(R.string.sPaymentFail);
			}else if(errCode.equals("-2")){
				PayResultLogic.back.payResult(4,4);
				sInfo = getString(R.string.sPaymentCancel);
			}else{
				PayResultLogic.back.payResult(4,4);
				sInfo = getString(R.string.sPaymentFail);
			}
			// The activity finishes after every type-5 response; the success report still arrives
			// later from the callback.
			finish();
		}
	}

	/**
	 * Requests are ignored; only responses matter here.
	 */
	@Override
	public void onReq(BaseReq req) {
		
	}
	
}
