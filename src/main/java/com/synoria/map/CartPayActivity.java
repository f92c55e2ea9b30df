/*
 * Checkout screen for the shared cart: it totals the cart into the price label, lets the user pick
 * a delivery address and a payment mode through child screens, and starts a payment. onCreate must
 * call initView before getIntentData, because the total is written into priceTv, and initData must
 * load userId and balance before onResume uses them. The flag field links the child-screen round
 * trips to onResume: while it is 1, the resume keeps the user's choice instead of reloading the
 * stored default payment, and each resume resets it to 0.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.common.utils.CommonConstant;
import com.synoria.billing.AlipayUtils;
import com.synoria.buz.R;
import com.synoria.buz.login.activitys.ChangeSingleInfoActivity;
import com.synoria.db.PaymentOperDb;
import com.synoria.map.bean.CartBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.activitys.PaymentModeSelectActivity;
import com.synoria.taxi.bean.DefaultPaymentModeBean;
import com.synoria.utils.CartUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;

import java.util.List;

public class CartPayActivity extends BaseActivity implements View.OnClickListener{
	//订单金额
	private TextView priceTv,payTv,addrTv;
	private float price;
	/**
	 * 0 makes the next onResume reload the default payment; 1 keeps the current choice after
	 * returning from the address or payment screen.
	 */
	private int flag=0;
	private DefaultPaymentModeBean payBean;
	private long userId;
	/**
	 * Read once in initData and not refreshed on resume, so labels built from it show the balance
	 * at creation.
	 */
	private float balance;
	
	/**
	 * Request codes that route results in onActivityResult.
	 */
	private final int ADDCODE = 201;// 地址
	private final int PAYCODE=202;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cartpay);
		initView();
		getIntentData();
		initData();
	}

	private void initView() {
		priceTv = (TextView) findViewById(R.id.textview_price);
		payTv=(TextView) findViewById(R.id.pay_by);
		addrTv=(TextView) findViewById(R.id.textview_addr);
		((TextView) findViewById(com.dorlanor.R.id.top_bar_title)).setText(com.dorlanor.R.string.sPayment);
		findViewById(R.id.addr_select_layout).setOnClickListener(this);
		findViewById(R.id.pay_select_layout).setOnClickListener(this);
		findViewById(R.id.pay_btn).setOnClickListener(this);
	}

	private void getIntentData() {
		getIntent();
		// Reads the static cart list held by CartUtils; a null or empty list gives a total of 0.
		List<CartBean> cartBeanList = CartUtils.cartBeanList;
		float totalPrice=0;
		if (cartBeanList != null && cartBeanList.size() > 0) {
			for (int i = 0; i < cartBeanList.size(); i++) {
				CartBean cartBean = cartBeanList.get(i);
				// Line total is unit price times count before unit conversion, e.g. price 2.5 and
				// count 4 give 10, which Tools.getPriceByUnit then converts by the item's unit.
				float fprice=cartBean.getPrice()*cartBean.getCount();
				float price=Tools.getPriceByUnit(fprice, cartBean.getUnit());
				totalPrice+=price;
			}
		}
		String total=totalPrice+"";
		total=Tools.operFloat(total, "0", CommonConstant.FLOATADD);
		priceTv.setText(total+" "+Tools.getShowUnit());	
	}
	
	private void initData(){
		userId=SettingUtil.getInstance().getUserId();
		balance=PaymentOperDb.getInstance().getBalance(userId);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(flag==0){
			payBean=PaymentOperDb.getInstance().getDefaultPayment(userId, true);
			if(payBean==null){
				// With no stored default, a non-zero balance only shows the balance text and
				// leaves payBean null; a zero balance builds a placeholder of style 3 with ids 0,
				// which getShowString renders as its style label alone.
				if(balance!=0){
					payTv.setText(getResources().getString(com.dorlanor.R.string.sBalance) + "  " + balance+" "+Tools.getPriceUnitByLanguage());
				}else{
					payBean=new DefaultPaymentModeBean();
					payBean.setAccountNumber("");
					payBean.setUserId(userId);
					payBean.setAccuontId(0);
					payBean.setStyle(3);
					payBean.setId(0);
					payTv.setText(getShowString(payBean));
				}
			}else{
				// Style 1 is the balance mode; with a zero balance it shows the not-enough text
				// and returns early, so it resets flag itself because the final reset is skipped.
				if (payBean.getStyle() == 1) {
					if (balance == 0) {
						payTv.setText(getResources().getString(com.dorlanor.R.string.sBalance) + "  " + balance + "(" + getString(com.dorlanor.R.string.sBalanceNotEnough)+ ")");
						flag=0;
						return;
					}
				}
				payTv.setText(getShowString(payBean));
			}
			
			
		}
		// Reset so that the next resume reloads the default unless a child screen sets the flag
		// again.
		flag=0;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.pay_btn:
			// The loading dialog stays up until the payment callback dismisses it, and the
			// callback does so whatever isSuccess holds.
			DialogShowLogic.showDialog(this, getString(com.dorlanor.R.string.sLoading),false);
			AlipayUtils.alipayNoService(this, getString(com.dorlanor.R.string.sBoobuz),price,new AlipayUtils.PayCallBack() {
				
				@Override
				public void callback(String resultCode, boolean isSuccess) {
					DialogShowLogic.dimissDialog();
				}
			});
			break;
		// The selection screen learns whether the balance option can be chosen (only when balance
		// is non-zero) and gets the current payBean, which may be null.
		case R.id.pay_select_layout:
			//将余额是否可选传递到支付方式选择页面
			if(balance==0){
				intent.putExtra("isBalanceClickabel", false);
			}else{
				intent.putExtra("isBalanceClickabel", true);
			}
			intent.putExtra("isShowBalance", true);
			intent.setClass(CartPayActivity.this,PaymentModeSelectActivity.class);
			intent.putExtra("data", payBean);
			startActivityForResult(intent,PAYCODE);
			break;
		case R.id.addr_select_layout:
			// Set before launching so that the resume after returning does not overwrite the
			// payment label.
			flag=1;
			intent.setClass(CartPayActivity.this, ChangeSingleInfoActivity.class);
			intent.putExtra("hint", getString(com.dorlanor.R.string.sAddress));
			intent.putExtra("title", getString(com.dorlanor.R.string.sAddress));
			// Pre-fills the editor with the address already shown, if any.
			if(!TextUtils.isEmpty(addrTv.getText())){
				intent.putExtra("content", addrTv.getText().toString());
			}
			startActivityForResult(intent, ADDCODE);
			break;

		default:
			break;
		}
		
	}
	/**
	 * Style 1 reads the balance fresh from the database for the logged-in user; styles 3 and 4
	 * show only their style label; any other style appends the account's number display.
	 */
	public String getShowString(DefaultPaymentModeBean paybean) {
		String paymodestyle; 
		switch (paybean.getStyle()) {
		case 1:
			paymodestyle=getResources().getString(com.dorlanor.R.string.sBalance) + "   " +PaymentOperDb.getInstance().getBalance(SettingUtil.getInstance().getUserId());
			break;
		case 3:
		case 4:
			paymodestyle=getString(paybean.getStyleString());
			break;
		default:
			paymodestyle = getString(paybean.getStyleString()) + "   " + paybean.getNumberDisplay();
			break;
		}
		return  paymodestyle;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		//地址选择
		if (requestCode == ADDCODE && resultCode == RESULT_OK) {
			// Assumes data is non-null whenever the result is RESULT_OK; an empty address leaves
			// the label unchanged.
			String content = data.getStringExtra("content");
			if(!TextUtils.isEmpty(content)){
				addrTv.setText(content);
			}
		}
		//支付方式选择
		else if(requestCode==PAYCODE){
			// The flag is set for any result code, so a cancelled selection also skips the default
			// reload; only code 300 with data replaces payBean.
			flag=1;
			if(resultCode==300&&data!=null){
				payBean=(DefaultPaymentModeBean) data.getSerializableExtra("payment");
				if(payBean!=null){
					payTv.setText(getShowString(payBean));
				}
			}
		}
	}

}
