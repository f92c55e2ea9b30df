/*
 * Builds the pay screen in code for the order passed as "orderBean", with one of two button sets.
 * On the driver side the fare field is checked, written into the order and wrapped in a
 * PaymentBean with the ride's time and distance. That bean is then sent through OrderLogic either
 * as a fare request (UI state 60) or as cash received (UI state 62). On the passenger side every
 * path ends in OrderLogic.passengerStartPay with a payment mode of the chosen style. For the
 * balance this happens after a local balance check; for WeChat or Alipay it happens after PayUtils
 * reports success.
 */
package com.synoria.taxi.activitys;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.CTopWnd;
import com.synoria.db.PaymentOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.bean.DefaultPaymentModeBean;
import com.synoria.taxi.bean.NewOrderBean;
import com.synoria.taxi.bean.NewOrderInfoBean;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.bean.PaymentBean;
import com.synoria.taxi.logic.OrderLogic;
import com.synoria.utils.PayUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.dorlanor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Payment of a taxi order at the destination. The driver (order state 30) enters the fare and
 * sends it, or records that the passenger paid in cash. The passenger (isPassengerPay, or the
 * passenger UI) pays the fare from the balance, with WeChat or with Alipay; the order is marked
 * paid only after the balance sufficed or the payment service reported success.
 */
public class ReadyPayActivity extends BaseActivity {
	/**
	 * The order passed in; driverPayment overwrites its price and currency before a driver request
	 * is sent.
	 */
	private OrderBean orderBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderBean = (OrderBean) getIntent().getSerializableExtra("orderBean");
		if (orderBean == null) {
			finish();
			return;
		}
		setTitle(R.string.sPay);
		// The extra forces the passenger buttons even in the driver UI; without it the UI setting
		// decides.
		boolean passenger = getIntent().getBooleanExtra("isPassengerPay", false) || !SettingUtil.getInstance().isDriverUI();

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		TextView route = new TextView(this);
		route.setText(CTopWnd.GetAddressFromDBstr(orderBean.getDepAdd()) + "\n" + CTopWnd.GetAddressFromDBstr(orderBean.getDesAdd()));
		layout.addView(route);
		if (passenger) {
			TextView fare = new TextView(this);
			// The fare comes from the order's stored price and its int currency code.
			fare.setText(getString(R.string.sFare) + ": " + UnitConvert.getShowPriceWithUnit(orderBean.getPrice(), orderBean.getCurrency(), true, true));
			layout.addView(fare);
			addButton(layout, getString(R.string.sBalance), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					payByBalance();
				}
			});
			addButton(layout, getString(R.string.sWeChatPay), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					payByService(4);
				}
			});
			addButton(layout, getString(R.string.sAlipay), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					payByService(3);
				}
			});
		} else {
			final EditText fareEt = new EditText(this);
			fareEt.setHint(R.string.sFare);
			fareEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			// A positive stored price is prefilled; a price of 0 leaves the field empty so the
			// hint shows.
			if (orderBean.getPrice() > 0) {
				fareEt.setText(String.valueOf(orderBean.getPrice()));
			}
			layout.addView(fareEt, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			addButton(layout, getString(R.string.sSend), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					float price = readFare(fareEt);
					// readFare has already shown a toast when the price is not positive, so
					// nothing else happens here.
					if (price > 0) {
						DialogShowLogic.showDialog(ReadyPayActivity.this, getString(R.string.sProcessing), true);
						// 60 is a UI state, mapped to the server's order state by
						// Tools.getOrderServerState inside driverPayment.
						OrderLogic.driverSendPrice(ReadyPayActivity.this, driverPayment(price, 60), orderBean);
					}
				}
			});
			addButton(layout, getString(R.string.sPayInCash), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					float price = readFare(fareEt);
					if (price > 0) {
						// 62 marks cash received; unlike sending the fare, this path shows no
						// progress dialog.
						OrderLogic.payByCrash(ReadyPayActivity.this, driverPayment(price, 62), orderBean);
					}
				}
			});
		}
		setContentView(layout);
	}

	private void addButton(LinearLayout layout, String text, View.OnClickListener listener) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(listener);
		layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Parses the field as a float; empty or unparseable text leaves 0. A result of 0 or below
	 * shows the price toast, so callers only need to test for a positive value. For example,
	 * "12.5" gives 12.5, while "abc" gives 0 and a toast.
	 */
	private float readFare(EditText fareEt) {
		float price = 0;
		try {
			price = Float.parseFloat(fareEt.getText().toString().trim());
		} catch (NumberFormatException e) {
		}
		if (price <= 0) {
			Toast.makeText(this, R.string.sPriceNotEmpty, Toast.LENGTH_SHORT).show();
		}
		return price;
	}

	/**
	 * The fare the driver asks, with the time and distance of the ride, in the given UI state.
	 */
	private PaymentBean driverPayment(float price, int uiState) {
		// Changes the shared order itself, so the order handed to OrderLogic carries the driver's
		// fare and the current currency.
		orderBean.setPrice(price);
		orderBean.setCurrency(UnitConvert.getCurrentCurrency());
		PaymentBean paymentBean = new PaymentBean();
		paymentBean.setOrderId(orderBean.getOrderId());
		// The payment is made out to the order's driver (toUserId), unlike passengerPayment.
		paymentBean.setUserId(orderBean.getToUserId());
		// Ride time and distance are read from application-wide fields at the moment of sending.
		paymentBean.setDriverTime(SynoriaApplication.driverTime);
		paymentBean.setDriverDistance(SynoriaApplication.taxiDistance);
		paymentBean.setPrice(price);
		paymentBean.setCurrency(UnitConvert.getCurrentCurrency());
		paymentBean.setState(Tools.getOrderServerState(uiState));
		return paymentBean;
	}

	/**
	 * Builds the payment for the passenger (fromUserId) at the order's stored price and currency;
	 * no time, distance or state is set.
	 */
	private PaymentBean passengerPayment() {
		PaymentBean paymentBean = new PaymentBean();
		paymentBean.setOrderId(orderBean.getOrderId());
		paymentBean.setUserId(orderBean.getFromUserId());
		paymentBean.setPrice(orderBean.getPrice());
		paymentBean.setCurrency(orderBean.getCurrency());
		return paymentBean;
	}

	/**
	 * Builds a payment mode with an empty account number; this screen uses style 1 for the
	 * balance, 3 for Alipay and 4 for WeChat.
	 */
	private DefaultPaymentModeBean payMode(int style) {
		DefaultPaymentModeBean payBean = new DefaultPaymentModeBean();
		payBean.setUserId(SettingUtil.getInstance().getUserId());
		payBean.setStyle(style);
		payBean.setAccountNumber("");
		return payBean;
	}

	private void payByBalance() {
		// The balance is read from the local database. An equal balance passes: with a price of
		// 20, a balance of 20 pays and 19.5 is refused.
		float balance = PaymentOperDb.getInstance().getBalance(SettingUtil.getInstance().getUserId());
		if (balance < orderBean.getPrice()) {
			Toast.makeText(this, R.string.sBalanceNotEnough, Toast.LENGTH_SHORT).show();
			return;
		}
		DialogShowLogic.showDialog(this, getString(R.string.sProcessing), true);
		OrderLogic.passengerStartPay(this, passengerPayment(), orderBean, payMode(1));
	}

	/**
	 * Pays with WeChat (4) or Alipay (3); the order is marked paid only on the service's success
	 * result (3).
	 */
	private void payByService(final int payType) {
		// The float price becomes text, so 25 is sent as "25.0". The line and the request carry
		// the same total and receipt amount.
		String amount = String.valueOf(orderBean.getPrice());
		NewOrderBean line = new NewOrderBean();
		line.setId(orderBean.getOrderId());
		line.setOrderType("TAXI");
		// The currency is fixed to "CNY" here, whatever the order's currency code is.
		line.setCurrency("CNY");
		line.setTotalAmount(amount);
		line.setReceiptAmount(amount);
		List<NewOrderBean> lines = new ArrayList<NewOrderBean>();
		lines.add(line);
		NewOrderInfoBean info = new NewOrderInfoBean();
		info.setUserId(SettingUtil.getInstance().getUserId());
		info.setOrderType("TAXI");
		info.setCurrency("CNY");
		info.setTotalAmount(amount);
		info.setReceiptAmount(amount);
		info.setList(lines);
		PayUtils.pay(this, payType, info, new PayUtils.PayCallBack() {
			@Override
			public void payResult(int type, int payResult) {
				// The order is marked paid with a payment mode whose style is the payType that was
				// used.
				if (payResult == 3) {
					OrderLogic.passengerStartPay(ReadyPayActivity.this, passengerPayment(), orderBean, payMode(payType));
				} else {
					// Other results map to a message resource, and 0 means no toast is shown.
					int msg = PayUtils.showTipByResult(payResult);
					if (msg != 0) {
						Toast.makeText(ReadyPayActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
}
