/*
 * Either adds to the user's balance or takes money out of it, depending on the isCharge extra,
 * using an amount typed in a price field and a payment method read from PaymentOperDb. The payment
 * method is loaded in onResume, except right after the selector returns a choice: onActivityResult
 * sets flag to 1, which runs before onResume, so the chosen method is kept instead of being
 * replaced by the stored default. Confirming calls upDateBalance and closes the screen, or shows a
 * toast and stays if the amount cannot be parsed or the update is refused.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.buz.R;
import com.synoria.db.PaymentOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.taxi.bean.DefaultPaymentModeBean;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;

public class ChargeActivity extends BaseActivity implements View.OnClickListener{
	private boolean isCharge,isHasPayment;
	private TextView topTitle,paymentName, paymentNo;
	private Button chargeBtn;
	private View paymentLayout;
	private Context mContext;
	private DefaultPaymentModeBean payment;
	private long userId;
	private EditText enterPay;
	/**
	 * Set to 1 by onActivityResult to skip one reload in onResume, then reset to 0 there.
	 */
	private int flag = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_layout);
		Intent intent = getIntent();
		if(intent != null){
			isCharge = intent.getBooleanExtra("isCharge", false);
		}
		initView();
	}
    
	private void initView(){
		userId=SettingUtil.getInstance().getUserId();
		topTitle=(TextView)findViewById(com.dorlanor.R.id.top_bar_title);
		chargeBtn=(Button)findViewById(R.id.charge_btn);
		// Withdraw mode also shows the current balance, followed by the unit text from
		// UnitConvert.getPriceUnit(2).
		if(isCharge){
			topTitle.setText(com.dorlanor.R.string.sCharge);
		}else{
			findViewById(R.id.account_balance).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.txt_balance)).setText(PaymentOperDb.getInstance().getBalance(userId)+" "+UnitConvert.getPriceUnit(2));
			chargeBtn.setText(com.dorlanor.R.string.sConfirmTransferOut);
			topTitle.setText(com.dorlanor.R.string.sBalanceOut);
		}
		
		paymentLayout=findViewById(R.id.payment_layout);
		paymentLayout.setOnClickListener(this);
		chargeBtn.setOnClickListener(this);
		paymentName=(TextView)findViewById(R.id.payment_name);
		paymentNo=(TextView)findViewById(R.id.payment_num);
		mContext=this;
		enterPay = (EditText) findViewById(R.id.enter_pay);
		// Focuses the amount field with the cursor at the end of its text so typing starts right
		// away.
		enterPay.setFocusable(true);
		enterPay.setFocusableInTouchMode(true);
		enterPay.requestFocus();
		String text = enterPay.getText().toString();
		enterPay.setSelection(text.length());
		Tools.setPricePoint(enterPay);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume and on returns that set no result, the bound-method flag and default
		// payment are reloaded from the database.
		if(flag == 0){
			initData();
			if(payment != null){
				setPayment(payment);
			}
		}
		flag = 0;
	}

	private void initData(){
		isHasPayment=PaymentOperDb.getInstance().hasBindPaymentMode(userId);
		 payment=PaymentOperDb.getInstance().getDefaultPayment(userId,false);
		setPayment(payment);
	}
	@Override
	public void onClick(View view) {
		int id=view.getId();
		switch(id){
		case R.id.payment_layout:
			Intent paymentIntent=new Intent();
			// Charge mode always opens the selector with the Ali option shown; withdraw mode opens
			// it only when a method is bound, otherwise it opens the settings screen without
			// waiting for a result, and the next onResume reloads.
			if(isCharge){
				paymentIntent.setClass(this, PaymentModeSelectActivity.class);
				paymentIntent.putExtra("isBalanceClickabel", true);
				paymentIntent.putExtra("isShowBalance", false);
				paymentIntent.putExtra("data", payment);
				paymentIntent.putExtra("isShowAli", true);
				startActivityForResult(paymentIntent, 2000);
			}else{
				if(isHasPayment){
					paymentIntent.setClass(this, PaymentModeSelectActivity.class);
					paymentIntent.putExtra("isBalanceClickabel", true);
					paymentIntent.putExtra("isShowBalance", false);
					paymentIntent.putExtra("data", payment);
					paymentIntent.putExtra("isShowAli", false);
					startActivityForResult(paymentIntent, 2000);
				}else{
					paymentIntent.setClass(this, PaymentModeSettingActivity.class);
					paymentIntent.putExtra("isSelect", true);
					startActivity(paymentIntent);
				}
				
			}
			
			break;
		case R.id.charge_btn:
			 // This local userId hides the field and is read again from settings.
			 long userId=SettingUtil.getInstance().getUserId();
			 float chargeValue = 0;
			 try{
				 // Text Float.parseFloat rejects, e.g. "" or ".", shows the price toast and the
				 // break leaves the switch without changing the balance.
				 chargeValue = Float.parseFloat(enterPay.getText().toString());
			 }catch(Exception ex){
				 Toast.makeText(mContext, getText(com.dorlanor.R.string.sAlertInputPrice), Toast.LENGTH_SHORT).show();
				 break;
			 }
			if(isCharge){
				if(payment!=null){
					PaymentOperDb.getInstance().upDateBalance(userId, chargeValue, 1);
					finish();
				}else{
					Toast.makeText(mContext, getText(com.dorlanor.R.string.sSelectBankCard), Toast.LENGTH_SHORT).show();
				}
			}else{
				if(payment!=null){
					
					 // A false return shows the not-enough toast and keeps the screen open; only a
					 // true return closes it.
					 boolean deducted = PaymentOperDb.getInstance().upDateBalance(userId, chargeValue, 0);
					 if(!deducted){
						 Toast.makeText(mContext, getText(com.dorlanor.R.string.sBalanceNotEnough), Toast.LENGTH_SHORT).show();
						 break;
					 }
					finish();
				}else{
					Toast.makeText(mContext, getText(com.dorlanor.R.string.sSelectBankCard), Toast.LENGTH_SHORT).show();
				}
			}
			
			break;
		}
		
	}
	
	/**
	 * In charge mode a null payment is replaced by a default bean (empty account number, account
	 * id 0, style 3), which is stored in the field. In withdraw mode with no bound method, only
	 * the add prompt is shown and the method returns before touching payment.
	 */
	private void setPayment(DefaultPaymentModeBean payment){
		if(isCharge){
			if(payment==null){
				payment=new DefaultPaymentModeBean();
				payment.setAccountNumber("");
				payment.setUserId(userId);
				payment.setAccuontId(0L);
				payment.setStyle(3);
				this.payment=payment;
			}
		}else{
			if(!isHasPayment){
			paymentName.setText(com.dorlanor.R.string.sClickToAddPaymentMethord);
			return;
		}
		}
		
		
		 paymentName.setText(payment.getStyleString());
		 // Style 3 hides the number line; every other style shows its display number.
		 if(payment.getStyle()==3||payment.getStyle()==3){
			paymentNo.setVisibility(View.GONE);
		 }else{
			paymentNo.setText(payment.getNumberDisplay());
		 	paymentNo.setVisibility(View.VISIBLE);
		 }
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 300 is handled: it marks the next onResume to keep this choice and
		// shows the "payment" extra when one is present.
		if(resultCode==300){
			flag = 1;
			if(data!=null){
				payment=(DefaultPaymentModeBean)data.getSerializableExtra("payment");
				setPayment(payment);
			}
			
		}
	};
}
