/*
 * Buys a Unionpay product for a host activity and reports the outcome to the host's handler. init
 * stores the activity and the result handler. onMessage must first receive a 16-character device
 * id; after that, buy starts a BuyThread that fetches a transaction number over HTTP. The thread
 * posts that number to mHandler, which either shows an error and reports failure or launches
 * PurchaseActivity with provider 2. The final result comes back as an intent passed to onMessage,
 * which turns it into message 4 (success) or 5 (failure) on the result handler, with arg1 carrying
 * mProduct before it is reset to 0.
 */
package com.synoria.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UnionpayBilling implements IBilling {
	private static final String TAG = "UnionpayBilling";
	
	private Activity mActivity = null;
	private Handler mNotifyHandler = null;
	private boolean mIsInited = false;
	
	private int mProduct = 0;
	private String mDeviceID = null;
	private final static String TN_URL = "http://192.168.16.169/zh_cn/unionpay!purchaseInterface";
	@Override
	public boolean init(Activity activity, Handler resultHandler) {
		if(activity == null || resultHandler == null)
			return false;
		if(mIsInited)
			return true;
		
		mActivity = activity;
		mNotifyHandler = resultHandler;
		mIsInited = true;
		
		return false;
	}
	
    @Override
	public boolean uninit() {
    	if(mIsInited)
    	{
    		mActivity = null;
    		mNotifyHandler = null;
    		mIsInited = false;
    		mDeviceID = null;
    	}

    	return true;
	}

	/**
	 * Runs off the calling thread so the HTTP request does not block it. Unless no device id is
	 * set, the outcome is posted to mHandler, where a null tn means failure.
	 */
	class BuyThread extends Thread {
		
		@Override
		public void run() {
			String tn = null;
			boolean success = false;
			try {
				// without a device id no request is sent and no result is posted
				if (mDeviceID == null)
					return;
				String strUrl = TN_URL + "?upmpID=" + mProduct + "&deviceID=" + mDeviceID;
				// send http request to get tn
				URL url = null;
				url = new URL(strUrl);

				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				InputStream inputStream = conn.getInputStream();
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				while (true) {
					int ch = inputStream.read();
					if (ch == -1)
						break;
					byteArrayOutputStream.write(ch);
				}
				// Splitting on double quotes puts each value two tokens after its key. For
				// example, {"eType":"success","transNumber":"123"} gives eType at i, ":" at i+1
				// and success at i+2, and likewise 123 two tokens after transNumber.
				String[] strs = byteArrayOutputStream.toString().split("\"");
				for (int i=0;i<strs.length;i++) {
					if (strs[i].equals("eType")) {
						if ((i+2) < strs.length) {
							if (strs[i+2].equals("success")) {
								success = true;
							}
						}
					}
					if (strs[i].equals("transNumber")) {
						if ((i+2) < strs.length) {
							tn = strs[i+2];
						}
					}
				}
				inputStream.close();
				byteArrayOutputStream.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// A transaction number is kept only when eType was success. A network or parse
			// exception leaves success false, so tn also ends up null.
			if (!success)
				tn = null;
			
			Message msg = mHandler.obtainMessage();
			msg.obj = tn;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Created on the thread that constructs this object, so handleMessage runs there rather than
	 * in BuyThread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.obj == null || ((String)msg.obj).length() == 0)
			{
	        	// 网络连接错误,请尝试重新支付
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle("错误提示");
				builder.setMessage("网络连接失败,请重试!");
	
				builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();

			    Message msgError = mNotifyHandler.obtainMessage(5);
			    msgError.arg1 = mProduct;
			    mProduct = 0;
			    mNotifyHandler.sendMessage(msgError);
			}
			else
			{
				Intent intent = new Intent(mActivity, PurchaseActivity.class);
				
				Bundle bundle = new Bundle();
		
				// this is only one way to identify the IBilling message among all the message passed to this activity.
				bundle.putString("key_ibilling", "value_ibilling");	
				
				bundle.putInt(PurchaseActivity.KEY_PROVIDER, 2);
				bundle.putString("tn", (String)msg.obj);

				intent.putExtras(bundle);
				mActivity.startActivity(intent);
			}
		}
	}; 
	
	@Override
	public boolean buy(String name, float price, int currency) {
		// Only one purchase may run at a time: buy refuses before init and while mProduct is
		// nonzero.
		if(!mIsInited || mProduct != 0)
			return false;
		
		new BuyThread().start();
	
		return true;
	}

	@Override
	public boolean consume(int nProductID) {
		return false;
	}
	
	@Override
	public void onMessage(Intent intent) {
		if(intent == null)
			return;
		
		String deviceID = intent.getStringExtra("deviceid");
		// Any 16-character deviceid extra is taken as the device id. Other intents are checked for
		// the key_ibilling marker set by PurchaseActivity.returnToCaller.
		if((deviceID !=null) && (deviceID.length() == 16))
		{
			mDeviceID = deviceID;
		}
		else
		{		
			Bundle bundle= intent.getExtras();
			if(bundle != null)
			{
				String validationString = bundle.getString("key_ibilling");
				if(validationString != null && validationString.equals("value_ibilling"))
				{
				    Message msg = null;
				    // A missing KEY_PURCHASE_RESULT reads as false and is reported as a failure
				    // (message 5).
				    if(bundle.getBoolean(PurchaseActivity.KEY_PURCHASE_RESULT))
				    	msg = mNotifyHandler.obtainMessage(4);
				    else
				    	msg = mNotifyHandler.obtainMessage(5);
				    msg.arg1 = mProduct;
				    mProduct = 0;
				    mNotifyHandler.sendMessage(msg);
				}
			}
		}
	}
}
