/*
 * Lists the user's payment modes so that one can be picked, then returns the pick to the caller
 * with result code 300. Each onResume rebuilds the list from the database in a fixed order. An
 * optional balance entry comes first, then saved credit cards, then saved OrangePay accounts.
 * Three fixed entries of styles 4, 3 and 5 follow when isShowAli is set. The caller's current
 * choice, passed as "data", decides which row starts selected. Tapping "add" opens
 * PaymentModeSettingActivity in select mode, and any mode bound there is forwarded to the caller
 * with the same code 300.
 */
package com.synoria.taxi.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.db.PaymentOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.taxi.adapters.PaymentModeSelectAdapter;
import com.synoria.taxi.bean.CreditCardBean;
import com.synoria.taxi.bean.DefaultPaymentModeBean;
import com.synoria.taxi.bean.OrangePayBean;
import com.synoria.utils.SettingUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PaymentModeSelectActivity extends BaseActivity implements View.OnClickListener {

	private List<OrangePayBean> paymentList ;  //orangepay
	private List<CreditCardBean> payment2List; //creditCard
	private List<DefaultPaymentModeBean> datas ;  //所有数据源
	private ListView modelList ;
	/**
	 * Index of the row shown as selected. It survives between onResume rebuilds and is recomputed
	 * from dpmBean when one was passed.
	 */
	private int selectPos = 0 ; 
	private DefaultPaymentModeBean dpmBean ;
	private final int CREATPAYMENT = 201;
	/**
	 * The three flags are read from the launching intent in onCreate, and each defaults to true
	 * when its extra is absent.
	 */
	private boolean isShowAli = true;
	private boolean isBalanceClickabel;
	private boolean isShowBalance;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paymentmode_select);
		dpmBean =(DefaultPaymentModeBean) this.getIntent().getSerializableExtra("data");
		initView();
		// Read after initView but before onResume, which is the first place that uses them.
		isBalanceClickabel = getIntent().getBooleanExtra("isBalanceClickabel", true);
		isShowBalance = getIntent().getBooleanExtra("isShowBalance", true);
		isShowAli = getIntent().getBooleanExtra("isShowAli", true);
	}
	
	private void initView()
	{
		this.findViewById(com.dorlanor.R.id.btnBack).setOnClickListener(this);
		TextView title = (TextView)findViewById(com.dorlanor.R.id.top_bar_title);
        title.setText(com.dorlanor.R.string.sPaymentMode);
        modelList = (ListView)findViewById(R.id.pay_model_list);
        findViewById(R.id.layout_add).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.dorlanor.R.id.btnBack:
			this.finish();
			break ;
		case R.id.layout_add:
			Intent intent = new Intent();
			intent.setClass(this,  PaymentModeSettingActivity.class);
			intent.putExtra("isSelect", true);
			startActivityForResult(intent, CREATPAYMENT);
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding here rather than in onCreate picks up modes bound while this screen was in
		// the background.
		initBindPaymentStyle();
	}
	
	
	//初始化绑定的支付方式
		private void initBindPaymentStyle()
		{
			long userId =  SettingUtil.getInstance().getUserId();
		    datas = new ArrayList<DefaultPaymentModeBean>();
		    // When present, the balance row (style 1) always sits at index 0, which the selectPos
		    // adjustment below relies on.
		    if(isShowBalance){
		    	DefaultPaymentModeBean balanceBean = new DefaultPaymentModeBean();
			    balanceBean.setUserId(userId);
			    balanceBean.setStyle(1);
			    datas.add(balanceBean);
		    }
			payment2List = PaymentOperDb.getInstance().getAllPayment2(userId);
		    paymentList = PaymentOperDb.getInstance().getAllPayment(userId);
		    if(payment2List != null)
			{
				for(int i = 0;i<payment2List.size();i++)
				{
					 CreditCardBean cardBean = payment2List.get(i);
					 DefaultPaymentModeBean bean = new DefaultPaymentModeBean();
					 bean.setAccountNumber(cardBean.getCardNum());
					 bean.setStyle(cardBean.getStyle());
					 bean.setUserId(userId);
					 bean.setAccuontId(cardBean.getId());
					 datas.add(bean);
				}
			}
			if(paymentList != null)
			{
				for(int i=0;i<paymentList.size();i++)
				{
					 OrangePayBean gBean = paymentList.get(i);
					 DefaultPaymentModeBean bean = new DefaultPaymentModeBean();
					 bean.setAccountNumber(gBean.getAccountNumber());
					 bean.setStyle(gBean.getStyle());
					 bean.setUserId(userId);
					 bean.setAccuontId(gBean.getId());
					 datas.add(bean);
				}
			}
			if(isShowAli){
				DefaultPaymentModeBean weChatBean = new DefaultPaymentModeBean();
		        weChatBean.setStyle(4);
		        weChatBean.setUserId(userId);
		        weChatBean.setId(0);
		        weChatBean.setAccuontId(0L);
		        weChatBean.setAccountNumber("");
		        datas.add(weChatBean);
		        
				DefaultPaymentModeBean aliBean = new DefaultPaymentModeBean();
		        aliBean.setStyle(3);
		        aliBean.setUserId(userId);
		        aliBean.setId(0);
		        aliBean.setAccuontId(0L);
		        aliBean.setAccountNumber("");
		        datas.add(aliBean);
		        
				DefaultPaymentModeBean paypalBean = new DefaultPaymentModeBean();
				paypalBean.setStyle(5);
				paypalBean.setUserId(userId);
				paypalBean.setId(0);
				paypalBean.setAccuontId(0L);
				paypalBean.setAccountNumber("");
				datas.add(paypalBean);
			}
			if(dpmBean != null)
			{
				// indexOf uses DefaultPaymentModeBean's equals, so the match depends on how that
				// class compares beans. It yields -1 when no row matches.
				selectPos = datas.indexOf(dpmBean);
			}
			//余额不可选时，默认选中下一项
			if(selectPos == 0 && !isBalanceClickabel)
			{
				// When index 0 is selected and balance cannot be chosen, the highlight moves to
				// index 1. For example, with a balance row and one card, selectPos 0 becomes 1,
				// the card.
				selectPos = 1 ;
			}
			PaymentModeSelectAdapter adapter = new PaymentModeSelectAdapter(this, datas, selectPos, new ClickCallBack()
			{
				@Override
				public void onCallBack(int pos) {
					Intent intent = new Intent() ;
					// The chosen bean travels back as a Serializable extra under "payment", with
					// result code 300 rather than RESULT_OK.
					intent.putExtra("payment", (Serializable)datas.get(pos));
					setResult(300, intent);
					PaymentModeSelectActivity.this.finish();
				}
			}, isBalanceClickabel);
			modelList.setAdapter(adapter); 
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if(requestCode == CREATPAYMENT && resultCode == RESULT_OK)
			{
				// Passes the bind screen's intent through unchanged, so the caller receives the
				// new mode as if it had been picked here.
				setResult(300, data);
				this.finish();
			}
		}

}
