/*
 * Runs one in-app purchase for the Synoria activity and sends the outcome back to it. onCreate
 * accepts only intents marked with the key_ibilling pair and queues their extras to mHandler. The
 * handler records the provider in mBillingProvider and starts either the Google Play flow or the
 * Unionpay path. Results come back through onActivityResult, which uses mBillingProvider to decide
 * how to read them: Google Play results go through the shared GooglePlayBilling helper and its
 * listeners, and Unionpay results through a pay_result extra. Reporting is done by returnToCaller,
 * which starts Synoria with the result and finishes this activity.
 */
package com.synoria.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Purchase;
import com.synoria.map.Synoria;
import com.synoria.utils.Debuglog;

public class PurchaseActivity extends Activity {
	private final static String TAG = "PurchaseActivity";	
	private final static int PLUGIN_NOT_INSTALLED = -1;
	private final static int PLUGIN_VALID = 0;
	private final static int PLUGIN_NEED_UPGRADE = 2;
	
	public static final String KEY_PRODUCTID = "productid"; // For Google Play Store
	public static final String KEY_PROVIDER = "provider"; // int BillingProvider
	public static final String KEY_CHINESE_PROVIDER = "chinese_provider"; // String Provider name

	public static final String KEY_PURCHASE_RESULT = "purchase_result"; // boolean, true:success, false:failed
	
	/**
	 * Stays -1 until mHandler picks a provider; while it is -1, onActivityResult reports nothing.
	 */
	private int mBillingProvider = -1; 
	
	/**
	 * The provider comes from KEY_PROVIDER. A bundle without that key reads as 0 and lands in the
	 * default case, so the activity finishes without reporting. Because onCreate posts here
	 * instead of calling directly, the purchase starts only after onCreate has returned.
	 */
	private Handler mHandler = new Handler() {    	
    	public void handleMessage(Message msg) {
 			super.handleMessage(msg);
 			
 			Bundle bundle = msg.getData();
 			
 			switch ( bundle.getInt(KEY_PROVIDER) )
 			{
 			case 1: // Google Play Store
 			{
 				mBillingProvider = 1;
 				googlePlayStorePurchase(bundle);
 			}
 			break;
 			
 			case 2: // Unionpay
 			{
 				mBillingProvider = 2;
 				unionpayPurchase(bundle);
 			}
 			break;
 			
 			default:
 			{
 				finish();
 			}
 			break;
 			}
 		}
    };
    
    /**
     * Holds the requested SKU so the failure branches can report which product failed without
     * reading the Purchase.
     */
    String mGooglePlayStoreSKUID = "";
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
	= new IabHelper.OnIabPurchaseFinishedListener() {
    // Reached through the helper from onActivityResult. A failed result, or a payload other than
    // the launch payload, reports false for the requested SKU. On success, the three listed
    // subscription SKUs are consumed first and then reported by mConsumeFinishedListener; any
    // other SKU is reported as true at once.
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
    	Debuglog.d(TAG, "In-app billing: Purchase finished: " + result + ", purchase: " + purchase);
		
		if (result.isFailure()) {
			Debuglog.e(TAG, "In-app billing: Error purchasing: " + result);
			
			returnToCaller(1, mGooglePlayStoreSKUID, false);
			return;
		}
		else if (!verifyDeveloperPayload(purchase)) {
			Debuglog.e(TAG, "In-app billing: Error purchasing. Authenticity verification failed.");

			returnToCaller(1, mGooglePlayStoreSKUID, false);
			return;
		}

		Debuglog.d(TAG, "In-app billing: Purchase successful.");
		
		String skuid = purchase.getSku();
		if(skuid.equals("navigation_threemonths") || 
		   skuid.equals("navigation_twelvemonths") ||
		   skuid.equals("trafficinfo_twelvemonths"))
		{
			// Consume immediately for auto-renewable subscription
			GooglePlayBilling.mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		}
		else
		{
			// Return result directly for non-consumable item
			returnToCaller(1, skuid, true);
		}
	}
    };
    
	/**
	 * Reports the purchase as successful only if consumption succeeded, so a bought subscription
	 * whose consume fails still returns false.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Debuglog.d(TAG, "In-app billing: Consumption finished. Purchase: " + purchase + ", result: " + result);
			
			returnToCaller(1, purchase.getSku(), result.isSuccess());
		}
	};
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Debuglog.d(TAG, "In-app billing: onCreate");
		
		// Only extras carrying key_ibilling equal to value_ibilling start a purchase. Anything
		// else, including a missing intent or missing extras, falls through to finish().
		if(getIntent() != null) 
		{	
			Bundle bundle= getIntent().getExtras();
			if(bundle != null)
			{
				String validationString = bundle.getString("key_ibilling");
				if(validationString != null && validationString.equals("value_ibilling"))
				{
					Message msg = mHandler.obtainMessage(); 
					msg.setData(bundle); 
					mHandler.sendMessage(msg);			
					
					// Returning here keeps the activity open so it can receive the purchase
					// result.
					return;
				}
			}
		}

		finish();		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Debuglog.d(TAG, "In-app billing: onActivityResult: " + requestCode + "," + resultCode + "," + data);

		// Provider 1 hands the result to the helper, which calls mPurchaseFinishedListener when
		// the result belongs to its purchase flow.
		if(mBillingProvider == 1)
		{	
			// Pass on the activity result to the helper for handling
			if (!GooglePlayBilling.mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled, so handle it ourselves (here's where you'd
				// perform any handling of activity results not related to in-app
				// billing...
				super.onActivityResult(requestCode, resultCode, data);
			}
			else {
				Debuglog.d(TAG, "In-app billing: onActivityResult handled by IABUtil.");
			}
		}
		else if(mBillingProvider == 2)
		{
			// A pay_result of "success" in any letter case reports true, and any other value
			// reports false. If the data, its extras or pay_result is missing, nothing is reported
			// and the activity stays open.
			if(data != null)
			{
				Bundle bundle = data.getExtras();
				if(bundle != null)
	            {
					String str = bundle.getString("pay_result");
					if(str != null) 
					{
						if(str.equalsIgnoreCase("success"))
							returnToCaller(mBillingProvider, "", true);
						else
							returnToCaller(mBillingProvider, "", false);
					}
	            }
			}
		}
	}
	
	private void googlePlayStorePurchase(Bundle bundle) {
		mGooglePlayStoreSKUID = bundle.getString(KEY_PRODUCTID);
		// A missing helper or a missing product id is reported as a failure right away; in the
		// second case the reported product id is null.
		if ( null == GooglePlayBilling.mHelper || null == mGooglePlayStoreSKUID ) { 
			returnToCaller(1, mGooglePlayStoreSKUID, false);
			return;
		}
		Debuglog.d(TAG, "In-app billing: googlePlayStorePurchase: " + mGooglePlayStoreSKUID);
		
		try {
			// The payload given here must match the string verifyDeveloperPayload checks, or a
			// completed purchase is reported as failed. Any exception thrown while launching is
			// reported as a failure.
			GooglePlayBilling.mHelper.launchPurchaseFlow(this, mGooglePlayStoreSKUID, 157543, 
					mPurchaseFinishedListener, "synoriaBuyProduct");
		}
		catch (Exception e)
		{
			returnToCaller(1, mGooglePlayStoreSKUID, false);
		}
	}

	/**
	 * Accepts a purchase only if its developer payload is exactly the string passed to
	 * launchPurchaseFlow.
	 */
	boolean verifyDeveloperPayload(Purchase p) {

		if(p.getDeveloperPayload().equals("synoriaBuyProduct")) {
			Debuglog.d(TAG, "In-app billing: verifyDeveloperPayload successful.");

			return true;
		}
		
		Debuglog.d(TAG, "In-app billing: verifyDeveloperPayload failed.");		
		return false;
	}
	
	private String mMode = "01";
	private void unionpayPurchase(Bundle bundle) {
		// An empty or missing transaction number is reported to the caller as a failed Unionpay
		// purchase.
		final String tn = bundle.getString("tn");
		if(tn == null || tn.length() == 0)
		{
			returnToCaller(2, "", false);
		}
		
		int ret = 0;
		if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
			Debuglog.e(TAG, " plugin not found or need upgrade!!!");
			
			// 显示插件安装提示
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
			
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
	
			builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
	
			builder.create().show();
		}
    }

	/**
	 * Starts Synoria with the same key_ibilling marker this activity checks on entry, plus the
	 * provider, the product id (empty for Unionpay) and the result, then finishes this activity.
	 */
	private void returnToCaller(int nProvider, String productid, Boolean bResult) {
		Intent intent = new Intent(this, Synoria.class);
		Bundle bundle = new Bundle();
		
		// this is only one way to identify the IBilling message among all the message passed to this activity.
		bundle.putString("key_ibilling", "value_ibilling");	
		
		// billing provider
		bundle.putInt(KEY_PROVIDER, nProvider);
		
		// productid
		bundle.putString(KEY_PRODUCTID, productid);
		
		// result
		bundle.putBoolean(KEY_PURCHASE_RESULT, bResult);
		
		intent.putExtras(bundle);
		
		startActivity(intent);
		finish();
	}
}
