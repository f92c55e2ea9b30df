/*
 * Starts PayPalPurchaseActivity with the name, currency and orderList extras it reads, and maps
 * numeric currency codes to currency strings.
 */
package com.synoria.billing;

import android.content.Context;
import android.content.Intent;

import com.synoria.taxi.bean.TradeOrderResultBean;

import java.io.Serializable;
import java.util.List;

public class PayPalUtils {
	
	
	/**
	 * The list is cast to Serializable, so it must be a serializable List such as ArrayList with
	 * serializable elements. It must also be non-empty, because the activity reads its first
	 * order. Pass an Activity context, since no FLAG_ACTIVITY_NEW_TASK is added.
	 */
	public static void singlePay(Context context,String name,int currency,List<TradeOrderResultBean.Order> orderList) 
	{
		Intent intent = new Intent(context, PayPalPurchaseActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("currency", currency);
		intent.putExtra("orderList", (Serializable)orderList);
		context.startActivity(intent);
	}
	
	/**
	 * Uses the same mapping as PayPalBilling: codes 0 to 16 each give a currency code, e.g. 1
	 * gives "USD", and any other code gives null.
	 */
	public static String getCurrency(int nCurrency) 
	{
		String strCurrency=null;
		switch(nCurrency)
		{
			case 0:
				strCurrency = "CNY";break;
			case 1:
				strCurrency = "USD";break;
			case 2:
				strCurrency = "EUR";break;
			case 3:
				strCurrency = "HKD";break;
			case 4:
				strCurrency = "GBP";break;
			case 5:
				strCurrency = "JPY";break;
			case 6:
				strCurrency = "KRW";break;
			case 7:
				strCurrency = "CAD";break;	
			case 8:
				strCurrency = "AUD";break;
			case 9:
				strCurrency = "CHF";break;	
			case 10:
				strCurrency = "SGD";break;		
			case 11:
				strCurrency = "MYR";break;
			case 12:
				strCurrency = "IDR";break;
			case 13:
				strCurrency = "NZD";break;		
			case 14:
				strCurrency = "VND";break;
			case 15:
				strCurrency = "THB";break;
			case 16:
				strCurrency = "PHP";break;
			default:
				break;
		}
		return strCurrency;
	}
	
	
}
