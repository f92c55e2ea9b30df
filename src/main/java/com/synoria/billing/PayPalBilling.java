/*
 * Implements IBilling by starting PayPalPurchaseActivity with a bundle of purchase data and then
 * waiting for a broadcast on INTENTFILTER_RESULT. init stores the activity and handler and
 * registers the receiver. buy requires init to have run, and uninit unregisters the receiver and
 * clears both fields. The receiver turns each broadcast into one BILLING_BUY_RESULT_* message on
 * the handler given to init.
 */
package com.synoria.billing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class PayPalBilling implements IBilling {
	private Activity mActivity = null;
	private Handler mNotifyHandler = null;
	/**
	 * Guards against registering the receiver twice and makes buy refuse calls before init or
	 * after uninit.
	 */
	private boolean mIsInited = false;
	private String mTotalFee;
	private String mMapName = null;

	public static final String KEY_RESULT = "key_result";
	public static final String KEY_CURRENCY = "key_currency";
	public static final String KEY_TOTALFEE = "key_totalfee";
	public static final String KEY_MAPNAME = "key_mapname";
	public static final String KEY_CONFIRM = "key_confirm";
	public static final String INTENTFILTER_RESULT = "intentfilter_result";

	/**
	 * Returns false only for a null argument. A second call while already inited returns true but
	 * keeps the first activity and handler.
	 */
	@Override
	public boolean init(Activity activity, Handler resultHandler) {
		boolean result = true;
		if (null == activity || null == resultHandler) {
			result = false;
		} else {
			if (false == mIsInited) {
				mActivity = activity;
				mNotifyHandler = resultHandler;
				mIsInited = true;

				IntentFilter filter = new IntentFilter(INTENTFILTER_RESULT);
				mActivity.registerReceiver(mBroadcastReceiver, filter);
			}
		}

		return result;
	}

	/**
	 * Always returns true and does nothing when not inited. The receiver is unregistered before
	 * mActivity is cleared because it was registered on that activity.
	 */
	@Override
	public boolean uninit() {
		if (true == mIsInited) {
			mNotifyHandler = null;
			mIsInited = false;

			mActivity.unregisterReceiver(mBroadcastReceiver);
			mActivity = null;
		}

		return true;
	}

	/**
	 * Returns false when not inited, when price is exactly 0, when name is null, or when the code
	 * has no currency mapping. A true result only means the activity was started; the outcome
	 * arrives later through the receiver. The price is sent as text, e.g. 9.9f becomes "9.9".
	 */
	@Override
	public boolean buy(String name, float price, int currencyCode) {
		boolean result = true;

		String currency = getCurrency(currencyCode);
		if (false == mIsInited || 0 == price || null == name
				|| null == currency) {
			result = false;
		} else {
			Bundle bundle = new Bundle();
			Intent intent = new Intent(mActivity, PayPalPurchaseActivity.class);
			bundle.putString(IBilling.VALIDATION_KEY_IBILLING,
					IBilling.VALIDATION_VALUE_IBILLING);
			bundle.putString(KEY_CURRENCY, currency);
			bundle.putString(KEY_TOTALFEE, "" + price);
			bundle.putString(KEY_MAPNAME, name);
			intent.putExtras(bundle);
			mActivity.startActivity(intent);
		}

		return result;
	}

	@Override
	public boolean consume(int productId) {
		return true;
	}

	@Override
	public void onMessage(Intent intent) {
		if (null != intent) {
			mTotalFee = intent.getStringExtra(KEY_TOTALFEE);
			mMapName = intent.getStringExtra(KEY_MAPNAME);;
		} 
	}
	
	/**
	 * "successed" maps to BILLING_BUY_RESULT_OK and "networkerror" maps to
	 * BILLING_BUY_RESULT_NETWORKERROR. Any other result, a missing result, a missing or different
	 * validation value, or a null intent sends BILLING_BUY_RESULT_ERROR.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Message msgResult = null;
			if (null != intent) {
				String validationValue = intent
						.getStringExtra(IBilling.VALIDATION_KEY_IBILLING);
				if (null != validationValue && //
						validationValue
								.equals(IBilling.VALIDATION_VALUE_IBILLING)) {
					String result = intent.getStringExtra(KEY_RESULT);
					if (null != result) {
						if (result.equals("successed")) {
							msgResult = mNotifyHandler
									.obtainMessage(IBilling.BILLING_BUY_RESULT_OK);

						} else if (result.equals("networkerror")) {
							msgResult = mNotifyHandler
									.obtainMessage(IBilling.BILLING_BUY_RESULT_NETWORKERROR);

						} else {
							msgResult = mNotifyHandler
									.obtainMessage(IBilling.BILLING_BUY_RESULT_ERROR);

						}
					} else {
						msgResult = mNotifyHandler
								.obtainMessage(IBilling.BILLING_BUY_RESULT_ERROR);
					}
				} else {
					msgResult = mNotifyHandler
							.obtainMessage(IBilling.BILLING_BUY_RESULT_ERROR);
				}
			} else {
				msgResult = mNotifyHandler
						.obtainMessage(IBilling.BILLING_BUY_RESULT_ERROR);
			}

			mNotifyHandler.sendMessage(msgResult);
		}
	};

	/**
	 * Maps codes 0 to 16 to ISO 4217 currency codes, e.g. 2 gives "EUR". Any other code yields
	 * null, which buy rejects.
	 */
	private String getCurrency(int nCurrency) {
		String strCurrency = null;
		switch (nCurrency) {
		case 0:
			strCurrency = "CNY";
			break;
		case 1:
			strCurrency = "USD";
			break;
		case 2:
			strCurrency = "EUR";
			break;
		case 3:
			strCurrency = "HKD";
			break;
		case 4:
			strCurrency = "GBP";
			break;
		case 5:
			strCurrency = "JPY";
			break;
		case 6:
			strCurrency = "KRW";
			break;
		case 7:
			strCurrency = "CAD";
			break;
		case 8:
			strCurrency = "AUD";
			break;
		case 9:
			strCurrency = "CHF";
			break;
		case 10:
			strCurrency = "SGD";
			break;
		case 11:
			strCurrency = "MYR";
			break;
		case 12:
			strCurrency = "IDR";
			break;
		case 13:
			strCurrency = "NZD";
			break;
		case 14:
			strCurrency = "VND";
			break;
		case 15:
			strCurrency = "THB";
			break;
		case 16:
			strCurrency = "PHP";
			break;
		}

		return strCurrency;
	}
}
