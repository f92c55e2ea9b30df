/*
 * Formats file sizes and prices for display, and converts amounts between the four currency ids of
 * CommonConstant. The currency symbol and the word order come from the static
 * CommonApplication.currentCurrency and currentLanguage, which are read on every call, so results
 * follow any change to those fields. getCurrentCurrency derives a currency id from the language
 * index alone, and getRequestCurrencyStr turns that id into an ISO code. getShowRmbPrice converts
 * an amount into CNY with the fixed rates in CommonConstant through CommonTools.operFloat.
 */
package com.common.utils;

import com.common.CommonApplication;
import com.common.utils.tools.CommonTools;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CommonUnitConvert
{
	//返回货币单位符号
	public static String getShowUnit()
	{
		// Reads currentCurrency directly, not the language-based getCurrentCurrency. Any id
		// outside 0 to 3 gives an empty string. The yuan sign here is the full-width form, which
		// differs from the one in getPriceString.
		String strUnit = "";
		int unit = CommonApplication.currentCurrency;
		switch (unit)
		{
		case CommonConstant.CHNCURRENCYCODE:
			strUnit = "￥";
			break;
		case CommonConstant.USDCURRENCYCODE:
			strUnit = "$";
			break;
		case CommonConstant.EURCURRENCYCODE:
			strUnit = "€";
			break;
		case CommonConstant.GBPCURRENCYCODE:
			strUnit = "£";
			break;

		default:
			break;
		}
		return strUnit;
		
	}
	/**
	 * 字节转mb
	 */
	public static String getVideoSize(long bit){
		// The argument is divided by 1024 once for KB and again for MB. For example, 3,000,000
		// gives 2929.7, which is over 1024, so the result is "2.9 MB", while 500,000 gives "488.3
		// KB". Exactly 1024 stays in KB because the test is strict. The decimal separator follows
		// the default locale.
		double fKb = bit / 1024.0;
		DecimalFormat format = new DecimalFormat("0.0");	
        if (fKb > 1024.0)
			return (format.format(fKb / 1024.0)+ " MB");
		else
			return (format.format(fKb) +  " KB");
	}


	public static String getFileSizeStr(long nSizeInKB,boolean bShowDecimal)
	{
		// The input is taken as KB. For example, 2,097,152 gives 2048 MB, which is over 1024, so
		// "2.00 GB". Without decimals, 1536 becomes "1 MB" because the cast truncates, and 512
		// (0.5 MB) is raised to "1 MB" by the clamp below.
		double fMB = nSizeInKB / 1024.0;
		String sMB = "";
		DecimalFormat format = new DecimalFormat("0.00");	
        if (fMB > 1024.0)
			sMB = format.format(fMB / 1024.0)+ " GB";
		else
		{
			if (bShowDecimal)
			{
				sMB = format.format(fMB)+ " MB";				
			}else
			{
				if (fMB < 1.0)
					fMB = 1.0;
				sMB = ((int)fMB)+ " MB";	
			}
		}
		return sMB;
	}

	/**
	 * 字节转mb ,只保留一位位小数
	 * @param nSizeInKB
	 * @return float类型 存储大小
	 */
	public static float getDownloadMb(long nSizeInKB){
		// Divides by 1024 twice and keeps one decimal; for example, 1,572,864 gives 1.5. The US
		// locale makes the separator a dot so that Float.parseFloat can read it back. If parsing
		// fails, the method returns 0.
		double fMB = nSizeInKB / 1024.0/1024.0;
		DecimalFormat format = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
		String size = format.format(fMB);
		float mb = 0;
		try{
			mb = Float.parseFloat(size);
		}catch(Exception ex){

		}
		return mb;

	}
	
	public static String getPriceString(String strCurrency)
	{
		// Maps an ISO code to a symbol, and any unknown code falls back to the euro sign. A null
		// argument throws NullPointerException, because Java switches on String call hashCode.
		String curLink = "€";/**<   货币符号   */ 
		
		switch (strCurrency)
		{
		case "EUR":
			curLink = "€";/**<   欧元   */
			break;

		case "USD":
			curLink = "$";/**<   美元   */
			break;
		case "GBP":
			curLink = "£";/**<   英镑   */
			break;
		case "CNY":
			curLink = "¥";/**<   人民币   */
			break;
		default:
			curLink = "€";/**<   欧元   */
			break;
		}
		return curLink;
	}
	
	public static String getPriceWithUnit(String value)
	{
		// An unparseable value is treated as 0 only for the threshold check; the raw string is
		// still written into the result.
		String price = "";
		int priceInt = 0;
		try
		{
			priceInt = Integer.parseInt(value);			
		} catch (Exception e)
		{
			priceInt = 0;
		}
		int priceUnit = CommonApplication.currentCurrency;
		String  strUnit = getShowUnit();
		// Languages 0 and 1 put the symbol first and language 2 puts it after a space. Any other
		// language returns an empty string. A "+" is added only when the amount equals the cap
		// exactly: 2000 for CNY, 300 otherwise. For example, EUR with language 2 and "300" gives
		// "300 €+", while USD with language 0 and "150" gives "$150".
		switch (CommonApplication.currentLanguage)
		{
		case 0:
		case 1:
			switch (priceUnit)
			{
			case CommonConstant.CHNCURRENCYCODE:
				if (priceInt==2000)
				{
					price = strUnit +value + "+";
				}else
				{
					 price = strUnit+value;
				}
				break;
			case CommonConstant.USDCURRENCYCODE:
			case CommonConstant.EURCURRENCYCODE:
			case CommonConstant.GBPCURRENCYCODE:
				if (priceInt==300)
				{
					price = strUnit +value + "+";
				}else
				{
					price = strUnit+value;
				}
				break;

			default:
				break;
			}
			break;
		case 2:
			switch (priceUnit)
			{
			case CommonConstant.CHNCURRENCYCODE:
				if (priceInt==2000)
				{
					price =value + " "+ strUnit + "+";
				}else
				{
					price =value + " "+ strUnit;
				}
				break;
			case CommonConstant.USDCURRENCYCODE:
			case CommonConstant.EURCURRENCYCODE:
			case CommonConstant.GBPCURRENCYCODE:
				if (priceInt==300)
				{
					price =value + " "+ strUnit + "+";
				}else
				{
					price =value + " "+ strUnit;
				}
				break;

			default:
				break;
			}
			break;
			
		default:
			break;
		}
		return price;
	}
	
	public static String getPriceWithUnit(float fPrice,int priceUnit)
	{
		// Always two decimals, using the default locale's separator.
		String price = String.format("%.2f", fPrice);

		String  strUnit = "";
		switch (priceUnit)
		{
		case CommonConstant.CHNCURRENCYCODE:
			strUnit = "￥";
			break;
		case CommonConstant.USDCURRENCYCODE:
			strUnit = "$";
			break;
		case CommonConstant.EURCURRENCYCODE:
			strUnit = "€";
			break;
		case CommonConstant.GBPCURRENCYCODE:
			strUnit = "£";
			break;

		default:
			break;
		}
		// Unlike the String overload, this one always puts the symbol first. Languages 2 and 3 add
		// a space, so 12.5 in EUR gives "€ 12.50", and languages 0 and 1 give "€12.50". Any other
		// language gives an empty string.
		switch (CommonApplication.currentLanguage)
		{
		case 0:
		case 1:
			price = strUnit+price;
			break;
		case 2:
		case 3:
			price = strUnit + " " + price;
			break;

			
		default:
			price = "";
			break;
		}
		return price;
	}
	
	public static String getCurrencySrting(int currencyType)
	{
		// Any unrecognised id falls back to "CNY".
		String currencyCode = "";
		switch (currencyType)
		{
		case CommonConstant.CHNCURRENCYCODE:
			currencyCode ="CNY";
			break;
		case CommonConstant.USDCURRENCYCODE:
			currencyCode ="USD";
			break;
		case CommonConstant.EURCURRENCYCODE:
			currencyCode ="EUR";
			break;
		case CommonConstant.GBPCURRENCYCODE:
			currencyCode ="GBP";
			break;

		default:
      		currencyCode ="CNY";
			break;
		}
		return currencyCode;	
	}

     public static String getRequestCurrencyStr()
	 {
		 // getCurrentCurrency returns 0 for any unknown language, so such languages map to "CNY"
		 // here.
		 int currencyCode = getCurrentCurrency();
		 String currencyStr = CommonConstant.ISO_EUR;
		 switch (currencyCode)
		 {
			 case CommonConstant.CHNCURRENCYCODE:
				 currencyStr = "CNY";
				 break;
			 case CommonConstant.USDCURRENCYCODE:
				 currencyStr = "USD";
				 break;
			 case CommonConstant.EURCURRENCYCODE:
				 currencyStr = "EUR";
				 break;
			 case CommonConstant.GBPCURRENCYCODE:
				 currencyStr = "GBP";
				 break;
			 default:
				 break;
		 }
		return currencyStr;
	 }

	 public static int getCurrentCurrency()
	 {
		 // Language index 0 to 3 maps one-to-one onto currency ids 0 to 3, and any other index
		 // falls back to the CNY id 0.
		 int currencyCode = 0;
		 switch(CommonApplication.currentLanguage)
		 {
			 case 0:
				 currencyCode = CommonConstant.CHNCURRENCYCODE;/**<   人民币货币id   */
				 break;
			 case 1:
				 currencyCode = CommonConstant.USDCURRENCYCODE;/**<   美元货币id   */
				 break;
			 case 2:
				 currencyCode = CommonConstant.EURCURRENCYCODE;/**<   欧元货币id   */
				 break;
			 case 3:
				 currencyCode = CommonConstant.GBPCURRENCYCODE;/**<   英镑货币id   */
				 break;
			 default:
				 break;
		 }
		 return currencyCode;
	 }

	private static int formatPrice(float fPrice)
	{
		// The truncated cast is the fallback for when parsing fails.
		int price = (int)fPrice;
		try
		{
			// The "0" pattern rounds half-even, so 2.5 gives 2 and 3.5 gives 4. A value beyond the
			// int range, such as 1e10, formats as "10000000000". parseInt then throws, and the
			// method returns the cast value, Integer.MAX_VALUE.
			DecimalFormat decimalFormat = new DecimalFormat("0");
			String strPrice = decimalFormat.format(fPrice);
			price = Integer.parseInt(strPrice);
		}catch (Exception e)
		{

		}
        return price;
	}

	public static float getShowRmbPrice(float fPrice, int currencyCode)
	{
		// With showCurrency fixed at the CNY id, only the first inner case of each branch runs.
		// CNY stays unchanged, USD is multiplied by 6.9175, EUR by 7.2834 and GBP by 8.6022, so 10
		// GBP gives about 86.022. An unknown currencyCode returns fPrice unchanged.
		float realPrice = fPrice;
		// target currency is always RMB
		int showCurrency = CommonConstant.CHNCURRENCYCODE;
		switch(currencyCode)
		{
			case CommonConstant.CHNCURRENCYCODE:
				// The inner cases for other target currencies run only if showCurrency is changed.
				// In that case a source currency is multiplied into a target currency and divided
				// out of one.
				switch (showCurrency)
				{
					case CommonConstant.CHNCURRENCYCODE:
						realPrice = fPrice;
						break;
					case CommonConstant.USDCURRENCYCODE:
						// Converting CNY to USD divides by USD2CNY, so 69.175 yuan becomes 10
						// dollars.
						realPrice = CommonTools.operFloat(fPrice, CommonConstant.USD2CNY, CommonConstant.FLOATDIV);
						break;
					case CommonConstant.EURCURRENCYCODE:
						realPrice = CommonTools.operFloat(fPrice, CommonConstant.EUR2CNY, CommonConstant.FLOATDIV);
						break;
					case CommonConstant.GBPCURRENCYCODE:
						realPrice = CommonTools.operFloat(fPrice, CommonConstant.GBP2CNY, CommonConstant.FLOATDIV);
						break;
					default:break;

				}
				break;

			case CommonConstant.USDCURRENCYCODE:
				switch (showCurrency)
				{
					case CommonConstant.CHNCURRENCYCODE:
						realPrice = CommonTools.operFloat(fPrice, CommonConstant.USD2CNY, CommonConstant.FLOATMUL);
						break;
					case CommonConstant.USDCURRENCYCODE:
						realPrice = fPrice;
						break;
					case CommonConstant.EURCURRENCYCODE:
						// Converting USD to EUR divides by EUR2USD, because that rate counts
						// dollars per euro.
						realPrice = CommonTools.operFloat(fPrice, CommonConstant.EUR2USD, CommonConstant.FLOATDIV);
						break;
					case CommonConstant.GBPCURRENCYCODE:
						realPrice = CommonTools.operFloat(fPrice, CommonConstant.GBP2USD, CommonConstant.FLOATDIV);
						break;
					default:break;

				}
				break;

			case CommonConstant.EURCURRENCYCODE:
				switch (showCurrency)
				{
					case CommonConstant.CHNCURRENCYCODE:
						realPrice = CommonTools.operFloat(fPrice, CommonConstant.EUR2CNY, CommonConstant.FLOATMUL);
						break;
					case CommonConstant.USDCURRENCYCODE:
						realPrice = CommonTools.operFloat(fPrice, CommonConstant.EUR2USD, CommonConstant.FLOATMUL);
						break;
					case CommonConstant.EURCURRENCYCODE:
						realPrice = fPrice;
						break;
					case CommonConstant.GBPCURRENCYCODE:
						// Converting EUR to GBP divides by GBP2EUR, so 11.574 euros becomes 10
						// pounds.
						realPrice = CommonTools.operFloat(fPrice, CommonConstant.GBP2EUR, CommonConstant.FLOATDIV);
						break;
					default:break;
				}
				break;

			case CommonConstant.GBPCURRENCYCODE:
				switch (showCurrency)
				{
					case CommonConstant.CHNCURRENCYCODE:
						realPrice = CommonTools.operFloat(fPrice, CommonConstant.GBP2CNY, CommonConstant.FLOATMUL);
						break;
					case CommonConstant.USDCURRENCYCODE:
						realPrice = CommonTools.operFloat(fPrice, CommonConstant.GBP2USD, CommonConstant.FLOATMUL);
						break;
					case CommonConstant.EURCURRENCYCODE:
						// Converting GBP to EUR multiplies by GBP2EUR, so 10 pounds becomes 11.574
						// euros.
						realPrice = CommonTools.operFloat(fPrice, CommonConstant.GBP2EUR, CommonConstant.FLOATMUL);
						break;
					case CommonConstant.GBPCURRENCYCODE:
						realPrice = fPrice;
						break;
					default:break;
				}
				break;

			default:
				break;
		}

		return realPrice;
	}


}
