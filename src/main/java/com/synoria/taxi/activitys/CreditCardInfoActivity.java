/*
 * Shows one stored payment account, given by the "number" and "style" extras, and lets the user
 * unbind it. initView picks the title by style. For styles 6, 9 and 10 it adds a space after every
 * fourth digit of the number, while styles 5 and 8 show the number unchanged. The unbind button
 * opens a MenuDialog. Confirming deletes the stored record and the default-payment entry and then
 * closes the screen. The dialog is kept in a field so that onConfigurationChanged can reapply its
 * window.
 */
package com.synoria.taxi.activitys;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.db.PaymentOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.map.DialogCallBackInterface;
import com.synoria.taxi.bean.CreditCardBean;
import com.synoria.taxi.bean.OrangePayBean;
import com.synoria.utils.SettingUtil;
import com.synoria.views.MarqueeTextView;
import com.synoria.views.MenuDialog;

public class CreditCardInfoActivity extends BaseActivity implements View.OnClickListener{
	private TextView cardNumTv;
	private int style;
	private String cardNum;
	private MenuDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creditcardinfo);
		cardNum = getIntent().getStringExtra("number");
		style = getIntent().getIntExtra("style", 0);
		initView();
	}
	private void initView() {
		findViewById(com.dorlanor.R.id.btnBack).setOnClickListener(this);
		cardNumTv = (TextView) findViewById(R.id.cardNumTv);
		String forametCard = "";
		// Styles not listed here leave the title and number as the layout defines them.
		switch(style) {
		case 10:
			((MarqueeTextView) findViewById(com.dorlanor.R.id.top_bar_title)).setText(com.dorlanor.R.string.sAMEX);
			// A space follows the characters at indexes 3, 7, 11 and 15. For example
			// "1234567812345678" becomes "1234 5678 1234 5678 " with a trailing space.
			for (int i = 0; i < cardNum.length(); i++) {
				forametCard += cardNum.charAt(i);
				if (i == 3 || i == 7 || i == 11 ||i == 15) {
					forametCard += " ";
				}
			}
			cardNumTv.setText(forametCard + "");
			break;
		case 9:
			((MarqueeTextView) findViewById(com.dorlanor.R.id.top_bar_title)).setText(com.dorlanor.R.string.sMasterCard);
			forametCard = "";
			for (int i = 0; i < cardNum.length(); i++) {
				forametCard += cardNum.charAt(i);
				if (i == 3 || i == 7 || i == 11 ||i == 15) {
					forametCard += " ";
				}
			}
			cardNumTv.setText(forametCard + "");
			break;
		case 6:
			((MarqueeTextView) findViewById(com.dorlanor.R.id.top_bar_title)).setText(com.dorlanor.R.string.sVisaCard);
			for (int i = 0; i < cardNum.length(); i++) {
				forametCard += cardNum.charAt(i);
				if (i == 3 || i == 7 || i == 11 ||i == 15) {
					forametCard += " ";
				}
			}
			cardNumTv.setText(forametCard + "");
			break;
		case 5:
			((MarqueeTextView) findViewById(com.dorlanor.R.id.top_bar_title)).setText(com.dorlanor.R.string.sPaypal);
			cardNumTv.setText(cardNum);
			break;
		case 8:
			((MarqueeTextView) findViewById(com.dorlanor.R.id.top_bar_title)).setText(com.dorlanor.R.string.sOrangeCash);
			cardNumTv.setText(cardNum);
			break;
		}
		
		View unBind = findViewById(R.id.unBind);
		unBind.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch(id) {
		case com.dorlanor.R.id.btnBack:
			finish();
			break;
		case R.id.unBind:
			dialog = new MenuDialog(this);
			dialog.show();
			// The callback overload registers the handler that receives the id of the dialog
			// button pressed.
			dialog.show(new DialogCallBackInterface() {
				@Override
				public void dialogClickId(int id) {
					if( id == R.id.unbind) {
						// Styles 1 to 4 and 8 are removed through OrangePayBean and 5 to 7, 9 and 10
						// through CreditCardBean; any other style only loses its default-payment entry
						// below.
						switch (style) {
						case 1:
						case 2:
						case 3:
						case 4:
						case 8:
							OrangePayBean bean = new OrangePayBean();
							bean.setUserId(SettingUtil.getInstance().getUserId());
							bean.setAccountNumber(cardNum);
							bean.setStyle(style);
							PaymentOperDb.getInstance().delPaymentFormLocalDB(bean);
							break;
						case 5:
						case 6:
						case 7:
						case 9:
						case 10:
							CreditCardBean cardBean = new CreditCardBean();
							cardBean.setUserId(SettingUtil.getInstance().getUserId());
							cardBean.setCardNum(cardNum);
							cardBean.setStyle(style);
							cardBean.setUserId(SettingUtil.getInstance().getUserId());
							PaymentOperDb.getInstance().delPayment2FormLocalDB(cardBean);
							break;
						default:
							break;
						}
						// The default-payment entry is removed for every style, including those
						// the switch above ignores.
						PaymentOperDb.getInstance().deleteDefaultPayment(SettingUtil.getInstance().getUserId(), style, cardNum);
						finish();
					} else if (id == com.dorlanor.R.id.cancel) {
						dialog.dismiss();
					}
				}
			});
			break;
		}
		
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The dialog stays null until the first unbind click, and configuration changes before
		// that do nothing here.
		if (dialog != null) {
			dialog.setWindow(this);
		}
	}
}
