/*
 * Manages payment modes in two ways, chosen by the "isSelect" extra. Without that extra, the
 * screen lists the user's saved cards and OrangePay accounts plus three fixed entries of styles 4,
 * 3 and 5. It rebuilds that list on every onResume and opens a card detail screen on tap. With the
 * extra, the list is never set up, and the screen only offers the bind options. It launches the
 * bind activity for a result and passes a successful result back to its own caller. Each bind
 * option sends a "style" number that tells the bind activity which payment type to bind.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.db.PaymentOperDb;
import com.synoria.taxi.adapters.PaymentModeAdapter;
import com.synoria.taxi.bean.CreditCardBean;
import com.synoria.taxi.bean.DefaultPaymentModeBean;
import com.synoria.taxi.bean.OrangePayBean;
import com.synoria.utils.SettingUtil;
import com.synoria.views.CustomListView;
import com.synoria.views.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

public class PaymentModeSettingActivity extends SwipeBackActivity implements  View.OnClickListener{

	private Context mContext ;
	private CustomListView mListView ;
	private List<OrangePayBean> paymentList ;  //orangepay
	private List<CreditCardBean> payment2List; //creditCard
	private List<DefaultPaymentModeBean> datas ;  //所有数据源
	private PaymentModeAdapter adapter ;
	/**
	 * Set once in onCreate. mListView is assigned only when this is false, and
	 * initBindPaymentStyle is called only in that same case, so the two must stay in step.
	 */
	private boolean isSelect = false ;
	private final int PAYMENT_CODE = 201;
    private LinearLayout mLinearLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paymentmode_setting);
		isSelect  = getIntent().getBooleanExtra("isSelect", false);
		initView();
	}
	
	private void initView()
	{
		mContext = this ;
		this.findViewById(com.dorlanor.R.id.btnBack).setOnClickListener(this);
		TextView title = (TextView)findViewById(com.dorlanor.R.id.top_bar_title);
        title.setText(com.dorlanor.R.string.sPaymentMode);
        mLinearLayout = (LinearLayout) findViewById(R.id.mLinearLayoutId);
        if(!isSelect)
        {
        	// Assigned only in management mode, so in select mode mListView stays null.
        	mListView = (CustomListView)findViewById(R.id.mListView);
    		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    			@Override
    			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
    					long arg3) {
    				// Reads the tapped row from the same datas list that initBindPaymentStyle last
    				// handed to the adapter.
    				DefaultPaymentModeBean bean = datas.get(position);
    				int style = bean.getStyle();
    				//支付宝、微信、PayPal 没有详情页
    				if(style != 3 &&
						style != 4 &&
						style != 5){
    					//打开已绑定卡的详情，并传递类型过去
    					Intent intent = new Intent(PaymentModeSettingActivity.this, CreditCardInfoActivity.class);
    					intent.putExtra("number", bean.getAccountNumber());
    					intent.putExtra("style", style);
    					PaymentModeSettingActivity.this.startActivity(intent); 
    				}
    			}
    		});
    		// The container is made visible only in management mode.
    		mLinearLayout.setVisibility(View.VISIBLE);
        }
		findViewById(R.id.layout_orange_pay).setOnClickListener(this);
		findViewById(R.id.layout_paypal).setVisibility(View.GONE);
		findViewById(R.id.layout_visacard).setOnClickListener(this);
		findViewById(R.id.layout_mastercard).setOnClickListener(this);
		findViewById(R.id.layout_amex).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if(view.getId() ==com.dorlanor.R.id.btnBack)
			this.finish();
		else if(view.getId() == R.id.layout_orange_pay)
		{
			Intent intent = new Intent(mContext, OrangePayBindActivity.class);
			// OrangePay passes style 8 to OrangePayBindActivity. The card layouts pass 6, 9 or 10
			// to CreditCardBindActivity.
			intent.putExtra("style", 8);
			// In select mode the bind screen is started for a result, so the new mode comes back
			// through onActivityResult. Otherwise it is simply opened, and the list refreshes in
			// onResume on return.
			if(isSelect)
			{
				intent.putExtra("isSelect", isSelect);
				startActivityForResult(intent, PAYMENT_CODE);
			}else
			{
				startActivity(intent);
			}
		}else if(view.getId() == R.id.layout_paypal)
		{
			Intent intent = new Intent(mContext, OrangePayBindActivity.class);
			intent.putExtra("style", 5);
			if(isSelect)
			{
				intent.putExtra("isSelect", isSelect);
				startActivityForResult(intent, PAYMENT_CODE);
			}else
			{
				startActivity(intent);
			}
		}else if(view.getId() == R.id.layout_visacard)
		{
			Intent intent = new Intent(mContext, CreditCardBindActivity.class);
			intent.putExtra("style", 6);
			if(isSelect)
			{
				intent.putExtra("isSelect", isSelect);
				startActivityForResult(intent, PAYMENT_CODE);
			}else
			{
				startActivity(intent);
			}
		}else if(view.getId() == R.id.layout_mastercard)
		{
			Intent intent = new Intent(mContext, CreditCardBindActivity.class);
			intent.putExtra("style", 9);
			if(isSelect)
			{
				intent.putExtra("isSelect", isSelect);
				startActivityForResult(intent, PAYMENT_CODE);
			}else
			{
				startActivity(intent);
			}
		}else if(view.getId() == R.id.layout_amex)
		{
			Intent intent = new Intent(mContext, CreditCardBindActivity.class);
			intent.putExtra("style", 10);
			if(isSelect)
			{
				intent.putExtra("isSelect", isSelect);
				startActivityForResult(intent, PAYMENT_CODE);
			}else
			{
				startActivity(intent);
			}
		}
	}
	
	
	//初始化绑定的支付方式
	private void initBindPaymentStyle()
	{
		long userId =  SettingUtil.getInstance().getUserId();
	    datas = new ArrayList<DefaultPaymentModeBean>();
		// Read from the database on each call, so a mode bound in another screen appears on
		// return.
		paymentList = PaymentOperDb.getInstance().getAllPayment(userId);
		payment2List = PaymentOperDb.getInstance().getAllPayment2(userId);
		// Cards are added before OrangePay accounts, the same order PaymentModeSelectActivity
		// uses.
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
		// These fixed entries are not read from the database. They are appended after the saved
		// ones with id 0, account id 0 and an empty account number.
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

		adapter = new PaymentModeAdapter(this, datas); 
		mListView.setAdapter(adapter); 
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped in select mode, because mListView was never looked up there.
		if(!isSelect){
		    initBindPaymentStyle();
		} 
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == PAYMENT_CODE && resultCode == RESULT_OK)
		{
			// Forwards RESULT_OK and the bind activity's data to the caller. When the caller is
			// PaymentModeSelectActivity, it passes them on with code 300.
			this.setResult(resultCode, data);
			this.finish();
		}
	}
	
	

}
