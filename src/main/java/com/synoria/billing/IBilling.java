package com.synoria.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

/**
 * Contract for a billing backend. Results reach the caller as Handler messages whose what is one
 * of the BILLING_* codes.
 */
public interface IBilling {

	/**
	 * Key/value pair carried in billing intents so receivers can tell their own messages from
	 * others.
	 */
	final static String VALIDATION_KEY_IBILLING = "key_ibilling";// billing API Validation key
	final static String VALIDATION_VALUE_IBILLING = "value_ibilling";// billing API Validation value

	final static int BILLING_INIT_RESULT_OK = 1;// successful inited
	final static int BILLING_INIT_RESULT_ERROR = 2;// failed to init
	final static int BILLING_HAS_CONSUMABLES = 3;// unconsumed consumables found
	final static int BILLING_BUY_RESULT_OK = 4;// buy successed
	final static int BILLING_BUY_RESULT_ERROR = 5;// buy failed
	final static int BILLING_BUY_RESULT_NETWORKERROR = 6;// buy failed by network error 

	/**
	 * 
	 * @param activity: Activity object used by the purchase flow
	 * @param resultHandler: Handler object that receives the purchase result messages
	 * @return
	 */
	boolean init(Activity activity, Handler resultHandler);
	
	boolean uninit();
	
	/** 
	 * @param name: map name
	 * @param price: price
	 * @param currency: currency
	 * @return
	 */
	boolean buy(String name, float price, int currency);
	
	boolean consume(int productId);
	
	void onMessage(Intent msg); // save purchase params
	
}
