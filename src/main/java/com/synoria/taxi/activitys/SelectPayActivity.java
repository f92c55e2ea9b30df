/*
 * Lets the user pay for a named purchase through Alipay or WeChat Pay, then returns the outcome to
 * the calling screen as a boolean "result" extra with RESULT_OK and finishes. onCreate reads the
 * "name" and "price" extras before the buttons are wired, and onClick starts the chosen payment.
 * Alipay reports back through its callback. The WeChat outcome is instead read in onResume from a
 * value kept in SettingUtil, and bWechatPay switches that check on.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.billing.AlipayUtils;
import com.synoria.billing.WXPayClientUtils;
import com.synoria.buz.R;
import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;

/**
 * 选择支付的类型
 *
 */
public class SelectPayActivity extends BaseActivity implements View.OnClickListener{
	private TextView title;
	private TextView alipay;
	private TextView wechatpay;
	private String name;
	private Context context = this;
	/**
	 * Set only when WeChat Pay is chosen; it tells onResume that coming back to this screen ends a
	 * WeChat payment.
	 */
	private boolean bWechatPay;
	private float price;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pay);
		getIntentData();
		initView();
		
	}
	
	private void initView() {
		title = (TextView) findViewById(com.dorlanor.R.id.top_bar_title);
		title.setText(getString(com.dorlanor.R.string.sSelectPayment));
		alipay = (TextView) findViewById(R.id.alipay);
		wechatpay = (TextView) findViewById(R.id.wechatpay);
		
		clicklistener();
	}
	
	// 获取到意图数据
	private void getIntentData(){
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		// Defaults to 0 when the extra is missing.
		price = intent.getFloatExtra("price", 0);
	
	} 

	private void clicklistener(){
		alipay.setOnClickListener(this);
		wechatpay.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Without a name nothing is charged, and the tap is ignored with no message.
		if (TextUtils.isEmpty(name)) {
			return;
		}
		if (!Tools.isNetworkConnected()) {
			Toast.makeText(context, getString(com.dorlanor.R.string.sGPRSNetException), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (v.getId()) {
		// 选中微信支付
		case R.id.wechatpay:
			bWechatPay = true;
			wechatpay(0.01f, name);
			break;

		case R.id.alipay:
			bWechatPay = false;
			// Success and failure are returned the same way: RESULT_OK in both cases, with the
			// outcome only in the boolean extra.
			AlipayUtils.alipayNoService(this, name, price, new AlipayUtils.PayCallBack() {
				@Override
				public void callback(String result, boolean isSuccess) {
					Intent intent = new Intent();
					intent.putExtra("result", isSuccess);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			break;
		default:
			break;
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// This is false on the first resume after onCreate, so the screen stays open until a
		// WeChat payment has been started.
		if (bWechatPay) {
			DialogShowLogic.dimissDialog();
			String weChat = SettingUtil.getInstance().getWeChatPayResult();
			// Resets the stored value so a later WeChat payment cannot read this outcome again;
			// only "0" counts as success.
			SettingUtil.getInstance().setWeChatPayResult("01");
			boolean result = weChat.equals("0") ? true : false;
			Intent intent = new Intent ();
			intent.putExtra("result", result);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private void wechatpay(float price, String body) {
		WXPayClientUtils.init(context);
		WXPayClientUtils.pay(price, body, new WXPayClientUtils.CallBack() {
			@Override
			public void callback(boolean result) {
				// On success nothing happens here; the outcome is picked up in onResume once the
				// user returns to this screen.
				if (!result) {
					DialogShowLogic.dimissDialog();
				}
			}
		});
	}
}
