/*
 * Formats values for display according to the user's settings: theme index mapping, clock and
 * remaining-time strings, speeds and distances in metric or imperial form, coordinates as
 * degrees-minutes-seconds, file sizes, social counts and prices. Distance and speed methods read
 * the unit choice from SynoriaApplication on every call, where 0 gives kilometres and metres, 1
 * miles and yards and 2 miles and feet. Price and count methods read currency and language from
 * SettingUtil. The UnitValueBean variants return number and unit separately plus a joined form,
 * built the same way as their string-only twins. All methods are static and the class keeps no
 * state of its own.
 */
package com.synoria.utils;

import android.annotation.SuppressLint;

import com.common.utils.CommonConstant;
import com.common.utils.CommonUnitConvert;
import com.synoria.map.bean.UnitValueBean;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class UnitConvert
{
    /**
     * Maps a list position to a theme number, the inverse of themeToPos: position 0 gives 1, 1
     * gives 3, 2 gives 4 and 3 gives 2, while any other position falls back to theme 1.
     */
    public static int posToTheme(int pos)
    {
        switch(pos)
        {
        case 0:
            return 1;
        case 3:
            return 2;
        case 1:
            return 3;
        case 2:
            return 4;
        }
        return 1;
    }
    /**
     * Inverse of posToTheme; an unknown theme gives position 0, which maps back to theme 1, so the
     * two round-trip exactly for themes 1 to 4.
     */
    public static int themeToPos(int theme)
    {
        switch(theme)
        {
        case 1:
            return 0;
        case 2:
            return 3;
        case 3:
            return 1;
        case 4:
            return 2;
        }
        return 0;
    }
    /**
     * Formats a millisecond epoch time as 24-hour HH:mm in the device's default zone, or in GMT
     * when bMGTtimezone is true; a new formatter is built on each call, so the zone change never
     * carries over to other callers.
     */
    public static String CalTime(long time,boolean bMGTtimezone) {
    	SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
    	if(bMGTtimezone)
    		formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		return formatter.format(new Date(time));
	}
    /**
     * Takes a duration in seconds and shows only its largest non-zero part, with the next smaller
     * part as two digits: 90061 gives "1 d", 3725 gives "1:02 h", 125 gives "2:05 min" and 45
     * gives "45 s". Days are shown alone, without hours.
     */
    public static String CalRemainTime(int time)
	{
		// Each part is what remains after removing the larger ones, so for non-negative input
		// nHours runs 0 to 23 and nMin and nSec run 0 to 59.
		int nDay = time/86400;
		int nHours = (time - nDay*86400)/3600;
    	int nMin = (time - nDay*86400 - nHours*3600)/60;
    	int nSec = time - nDay*86400 - nHours*3600 - nMin*60;
    	String strTime = "";
    	if(nDay > 0)
    	{
    		strTime = nDay + " d";
    	}
    	else if(nHours > 0)
    	{
    		strTime = String.format("%d:%02d h", nHours, nMin);
    	}
    	else if(nMin > 0)
    	{
    		strTime = String.format("%d:%02d min", nMin, nSec);
    	}
    	else
    	{
    		strTime = nSec + " s";
    	}
    	
    	return strTime;
	}
    /**
     * Same split and choice of largest part as CalRemainTime, but number and unit are returned
     * apart; m_strNumberWithUnit joins them with a space, so for 3725 it holds "1:02" and "h" and
     * matches CalRemainTime's "1:02 h".
     */
    @SuppressLint("DefaultLocale")
	public static UnitValueBean GetTimeValue(int time)
	{
    	String strTimeValue = "";
    	String strTimeunit = "";
    	
    	int nDay = time/86400;
    	int nHours = (time - nDay*86400)/3600;
    	int nMin = (time - nDay*86400 - nHours*3600)/60;
    	int nSec = time - nDay*86400 - nHours*3600 - nMin*60;
    	if(nDay > 0)
    	{
    		strTimeValue = nDay + "";
    		strTimeunit = "d";
    	}
    	else if(nHours > 0)
    	{
    		strTimeValue = String.format("%d:%02d", nHours, nMin);
    		strTimeunit = "h";
    	}
    	else if(nMin > 0)
    	{
    		strTimeValue = String.format("%d:%02d", nMin, nSec);
    		strTimeunit = "min";
    	}
    	else
    	{
    		strTimeValue = nSec + "";
    		strTimeunit = "s";
    	}
    	
    	UnitValueBean retValue = new UnitValueBean();
    	retValue.m_strNumber = strTimeValue;
    	retValue.m_strUnit = strTimeunit;
    	retValue.m_strNumberWithUnit = strTimeValue + " " + strTimeunit;
		return retValue;
	}
    /**
     * Speed is taken in km/h; under unit 0 it is shown unchanged, under any other setting it is
     * divided by 1.609 km per mile and rounded up, so 100 km/h becomes 62.15 and then "63 mph".
     */
    public static String ChangeSpeedToMile(int speed)
    {
        int unit=SynoriaApplication.getInstance().getUnit();
        switch(unit)
        {
        case 0:
            return speed+" km/h";
        // default sits before cases 1 and 2 and falls through into them, so any unit value other
        // than 0 is treated as imperial.
        default:
        case 1:
        case 2:
            double dSpeedMi=speed/1.609;
            int nSpeedMi=(int)Math.ceil(dSpeedMi);
            return nSpeedMi+" mph";
        }
    }
    /**
     * Same conversion as ChangeSpeedToMile without the suffix; GetSpeedUnit supplies the matching
     * label by the same 0-versus-other rule.
     */
    public static String ChangeSpeedToMileWithoutUnit(int speed)
    {
        int unit=SynoriaApplication.getInstance().getUnit();
        switch(unit)
        {
        case 0:
            return speed+"";
        default:
        case 1:
        case 2:
            double dSpeedMi=speed/1.609;
            int nSpeedMi=(int)Math.ceil(dSpeedMi);
            return nSpeedMi+"";
        }
    }
    public static String GetSpeedUnit()
    {
        int unit=SynoriaApplication.getInstance().getUnit();
        switch(unit)
        {
            case 0:
                return "km/h";
            default:
            case 1:
            case 2:
                return "mph";
        }
    }
    /**
     * Turns a distance in metres into a short label whose precision drops as the distance grows;
     * an unknown unit setting gives "---".
     */
    public static String ChangeUnit(int mark)
    {
        int unit=SynoriaApplication.getInstance().getUnit();
        int dis=mark;
        switch(unit)
        {
        case 0:
            // length counts whole 10 km, shangk the remaining whole kilometres and xiaok the
            // remaining hundreds of metres. For 12345 they are 1, 2 and 3, shown as "12 km"; for
            // 2345, shangk 2 and xiaok 3 give "2.3 km"; for 2045, xiaok is 0, giving "2 km".
            int length=dis/10000;
            int shangk=(dis%10000)/1000;
            int xiaok=((dis%10000)%1000)/100;
            if(length!=0)
            {
                return length*10+shangk+" km";
            }
            else if(shangk!=0)
            {
                if(xiaok==0)
                {
                    return shangk+" km";
                }
                else
                {
                    return shangk+"."+xiaok+" km";
                }

            }
            else
            {
                // Below 1 km the metres are rounded down to a multiple of 5, so 347 gives "345 m".
                return dis/5*5+" m";
            }
            
        case 1:
            // The imperial split uses 16093 m for ten miles, 1609.35 m per mile and 161 m per
            // tenth of a mile. For 20000 m: mi 1, remainder 3907, xiao 2, giving "12 mi"; for 5000
            // m: mi 0, xiao 3, and the 171 m left give yango 1, so "3.1 mi".
            int mi=dis/16093;
            int xiao=(int)((dis%16093)/1609.35);
            int yango=(int)((dis%16093)%1609.35)/161;
            int yd=(int)(dis/0.914);
            if(mi!=0)
            {
                return mi*10+xiao+" mi";
            }
            else if(xiao!=0 || yango!=0)
            {
                if(yango==0)
                {
                    return xiao+" mi";
                }
                else
                {
                    return xiao+"."+yango+" mi";
                }
            }
            else
            {
                // Under 161 m the yards, 0.914 m each, are rounded down to a multiple of 5: 100 m
                // gives 109 yd, shown as "105 yd".
                return yd/5*5+" yd";
            }
        // Same mile breakdown as case 1; only the short-distance fallback differs, using feet of
        // 0.305 m, so 100 m gives 327 ft and is shown as "325 ft".
        case 2:
            mi=dis/16093;
            xiao=(int)((dis%16093)/1609.35);
            yango=(int)((dis%16093)%1609.35)/161;
            int fiet=(int)(dis/0.305);
            if(mi!=0)
            {
                return mi*10+xiao+" mi";
            }
            else if(xiao!=0 || yango!=0)
            {
                if(yango==0)
                {
                    return xiao+" mi";
                }
                else
                {
                    return xiao+"."+yango+" mi";
                }
            }
            else
            {
                return fiet/5*5+" ft";
            }
        default:
            return "---";
        }
    }
    /**
     * Altitude never switches to km or miles: it is shown in metres, yards or feet, each rounded
     * down to a multiple of 5, so 1234 m gives "1230 m", or "4045 ft" under unit 2 from 4045.9.
     */
    @SuppressLint("DefaultLocale")
	public static String GetAltitudeDisValue(int mark)
    {
        String strDis = "";
        int nUnit=SynoriaApplication.getInstance().getUnit();
        int dis=mark;
        switch(nUnit)
        {
        case 0:
        	strDis = dis/5*5+" m";
        	break;
        case 1:
        	int yd=(int)(dis/0.914);
        	strDis = yd/5*5+" yd";
        	break;
        case 2:
        	int fiet=(int)(dis/0.305);
        	strDis = fiet/5*5+" ft";
            break;
        default:
        	strDis = "---";
        	break;
        }
        return strDis;
    }
    /**
     * Same thresholds and arithmetic as ChangeUnit, but number and unit are returned apart. The
     * unit starts as km or mi and is swapped to m, yd or ft only in the short-distance branch. An
     * unknown unit setting leaves both number and unit empty rather than giving "---".
     */
    public static UnitValueBean GetDistanceValue(int mark)
    {
        String strDisValue = "";
        String strDisUnit = "";
        int nUnit=SynoriaApplication.getInstance().getUnit();
        int dis=mark;
        switch(nUnit)
        {
        case 0:
            strDisUnit = "km";
    
            int length=dis/10000;
            int shangk=(dis%10000)/1000;
            int xiaok=((dis%10000)%1000)/100;
            if(length!=0)
            {
            	strDisValue = "" + (length*10+shangk);
            }
            else if(shangk!=0)
            {
                if(xiaok==0)
                {
                	strDisValue = shangk + "";
                }
                else
                {
                	strDisValue = "" + shangk + "." + xiaok;
                }

            }
            else
            {
            	strDisValue = (mark/5*5)+"";
                strDisUnit = "m";
            }
            break;
        case 1:
            int mi=dis/16093;
            int xiao=(int)((dis%16093)/1609.35);
            int yango=(int)((dis%16093)%1609.35)/161;
            int yd=(int)(dis/0.914);
            strDisUnit = "mi";
            if(mi!=0)
            {
            	strDisValue = (mi*10+xiao)+"";
            }
            else if(xiao!=0 || yango!=0)
            {
                if(yango==0)
                {
                	strDisValue = xiao + "";
                }
                else
                {
                	strDisValue = xiao + "." + yango;
                }
            }
            else
            {
            	strDisValue = yd/5*5 + "";
                strDisUnit = "yd";
            }
            break;
        case 2:
            strDisUnit = "mi";
            mi=dis/16093;
            xiao=(int)((dis%16093)/1609.35);
            yango=(int)((dis%16093)%1609.35)/161;
            int fiet=(int)(dis/0.305);
            if(mi!=0)
            {
            	strDisValue = mi*10+xiao+"";
            }
            else if(xiao!=0 || yango!=0)
            {
                if(yango==0)
                {
                	strDisValue = xiao+"";
                }
                else
                {
                	strDisValue = xiao+"."+yango;
                }
            }
            else
            {
            	strDisValue = fiet/5*5+"";
                strDisUnit = "ft";
            }
            break;
	    default:
	    	strDisValue = "";
	    	strDisUnit = "";
	        break;
	    }
        UnitValueBean retValue = new UnitValueBean();
        retValue.m_strNumber = strDisValue;
        retValue.m_strUnit = strDisUnit;
        retValue.m_strNumberWithUnit = strDisValue + " " + strDisUnit;
        return retValue;
    }
    /**
     * Converts metres to a bare count in the user's unit, truncated but not rounded to 5: under
     * unit 1, 100 m gives 109, and under unit 2 it gives 327. Unit 0 or an unknown unit returns
     * the metres unchanged.
     */
    public static int ChangeWithoutUnit(int mark)
    {
        int unit=SynoriaApplication.getInstance().getUnit();
        int dis=mark;
        switch(unit)
        {
        case 0:
            return dis;
        case 1:
            int yd=(int)(dis/0.914);
            return yd;
        case 2:
            int ft=(int)(dis/0.305);
            return ft;
        }
        return dis;
    }
    /**
     * Numeric twin of ChangeSpeedToMileWithoutUnit: km/h unchanged under unit 0, otherwise divided
     * by 1.609 and rounded up.
     */
    public static int changeSpeedToMiWithoutUnit(int mark)
    {
        int unit=SynoriaApplication.getInstance().getUnit();
        switch(unit)
        {
        case 0:
            return mark;
        default:
        case 1:
        case 2:
            double dSpeedMi=mark/1.609;
            int nSpeedMi=(int)Math.ceil(dSpeedMi);
            return nSpeedMi;
        }
    }
    /**
     * Formats decimal degrees as degrees, minutes and seconds, each truncated. The sign is
     * dropped, so the caller must show the hemisphere. For 48.8566: 48 degrees, then 0.8566*60 =
     * 51.396 gives 51 minutes, then 0.396*60 = 23.76 gives 23 seconds, so "48°51′23″".
     */
    public static String changeNumTODegree(double d)
    {
        if(d<0)
        {
            d=-d;
        }
        int degree=(int)(d);
        double xiaoshu=(d-degree)*60;
        int minute=(int)(xiaoshu);
        int second=(int)((xiaoshu-minute)*60);
        return degree+"°"+minute+"′"+second+"″";
    }
    /**
     * Maps a numeric currency setting to its symbol: 1 gives the dollar sign, 4 the pound sign and
     * 0 the yen sign, while 2 and any other value keep the initial euro sign.
     */
    public static String getPriceUnit(int m_unit)
    {
        String strUnit = "\u20ac";
        switch(m_unit)
        {
        case 2://cy
            break;
        case 1://us
            strUnit="$";
            break;
        case 4://gbp
            strUnit="\u00A3";
            break;
        case 0://china
             strUnit="\u00A5";
            break;
        }
        return strUnit;
    }
    
    /**
     * Maps a three-letter currency code to its symbol; an unmatched code keeps the euro sign, and
     * a null code throws NullPointerException at the first equals call.
     */
    public static String getPriceString(String currency)
    {
        String strUnit = "\u20ac";
        if( currency.equals("USD"))
        	strUnit = "$";
        else if( currency.equals("EUR"))
        	strUnit = "\u20ac";
        else if( currency.equals("CNY"))
        	strUnit = "\u00A5";
        else if( currency.equals("GBP"))
        	strUnit="\u00A3";
        
        return strUnit;
    }

    /**
     * Converts the size to megabytes, rounded to one decimal.
     */
    public static float getDownloadMb(long size)
    {
    	// Uses a binary megabyte, 1024*1024 bytes. The value is rounded to one decimal and then
    	// parsed back to a float.
    	double fSizeMB = (double)size/1024.0/1024.0;
    	// Locale.US fixes the decimal separator as a dot, so Float.parseFloat can read the
    	// formatted text back under any device locale.
    	DecimalFormat myformat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
		return Float.parseFloat(myformat.format(fSizeMB));
    }
    /**
     * The argument is divided by 1024 once before being labelled MB, so it is taken as kilobytes.
     * Above 1024 MB it shows GB with two decimals, so 2097152 gives "2.00 GB". Otherwise it shows
     * MB with two decimals, or whole MB truncated with a floor of 1, so 512 gives "1 MB". The
     * decimal formats use the device locale's separator.
     */
    public static String getFileSizeStr(long size, boolean showDecimal)
    {
        double sizeMB=(double)size/1024.0;
        String strSize="";
        DecimalFormat myformat;
        if(sizeMB>1024)
        {
            double sizeGB=sizeMB/1024.0;
            myformat=new DecimalFormat("0.00");
            strSize=myformat.format(sizeGB)+" GB";
        }
        else
        {
        	if(showDecimal)
        	{
				myformat = new DecimalFormat("0.00");
				String value = myformat.format(sizeMB);
				strSize = value + " MB";
        	}else 
        	{
				// Values under 1 MB, including 0, are raised to 1, so a small file is never shown
				// as "0 MB".
				if (sizeMB < 1)
				{
					sizeMB = 1;
				}
				strSize = (int)sizeMB + " MB";
			}
        }
        return strSize;
    } 
    /**
     * The argument is bytes here: up to 1024 KB is shown in KB and anything larger in MB, both
     * with one decimal in the device locale's format. 1536 gives "1.5 KB", and exactly 1048576
     * still gives "1024.0 KB".
     */
    public static String getVideoSize(long size)
    {
        double sizeKB=(double)size/1024.0;
        String strSize="";
        DecimalFormat myformat;
        myformat=new DecimalFormat("0.0");
        if(sizeKB>1024)
        {
            double sizeMB=sizeKB/1024.0;
            strSize=myformat.format(sizeMB)+" MB";
        }
        else
        {
            strSize=myformat.format(sizeKB)+" KB";
        }
        return strSize;
    }
    /**
     * Shortens a count for display. The language setting is a position looked up in
     * Constant.LANGUAGE_LIST. Language 4 counts in units of 万, ten thousand, from 100000 up, so
     * 123456 gives "12万". Other languages use truncated m and k: 2500000 gives "2m", 123456 gives
     * "123k", and anything under 100000 is shown in full.
     */
    public static String showSocialNumber(int number)
    {
		int languagePos = SettingUtil.getInstance().getLanguage();
		int language = Constant.LANGUAGE_LIST[languagePos];
    	String strShow="";
    	switch (language)
		{
			case 4:
				if(number >= 100000000) {
					strShow += number / 100000000;
				}else if(number >= 100000) {
					strShow += "" + number / 10000;
					strShow += "万";
				}else {
					strShow = ""+number;
				}
			break;
			default:
				if(number >= 1000000) {
					strShow += number / 1000000;
					strShow += "m";
				}else if(number >= 100000) {
					strShow += number / 1000;
					strShow += "k";
				}else {
					strShow = ""+number;
				}
				break;
		}
    	return strShow;
    }
    /**
     * Converts price from currency unit into the user's currency with getShowPrice, then formats
     * it with two decimals when showRmb is set, or as a rounded whole number otherwise. With
     * isHaveCurrency, language position 2 puts the CommonUnitConvert symbol after the number with
     * a space, 0 and 1 put it before without one, and other languages show only the number.
     */
    public static String getShowPriceWithUnit(float price, int unit, boolean showRmb, boolean isHaveCurrency)
	{
		String retString = price + "";
		float showPrice = getShowPrice(price, unit);
		String priceString;
    	if(showRmb)
    	{
    		String strRmb = String.format("%.2f", showPrice);
    		priceString = strRmb;
    	}else 
    	{
    		int reulst = formatPrice(showPrice);
    		priceString = reulst+"";
		}
        
        if(isHaveCurrency)
        {
        	String unitString = CommonUnitConvert.getShowUnit();
        	int languagePos = SettingUtil.getInstance().getLanguage();
        	switch(languagePos)
        	{
        	case 2:
        		retString = priceString + " " +unitString;
        		break;
        	case 0:
        	case 1:
        		retString = unitString +priceString;
        		break;
        	default:
        		retString = priceString;
        		break;
        	}
        }
        else
        {
        	retString = priceString;
        }
        return retString;
	}
	/**
	 * Unlike getShowPriceWithUnit, this does no currency conversion and takes the unit text from
	 * the caller. Language 2 appends it after a space, 0 and 1 put it before with a space, and any
	 * other language returns only the number.
	 */
	public static String getPriceWithUnit(float price, boolean showRmb, String unit)
	{
		String retString = price + "";
        String strRmb = String.format("%.2f", price);
    	if(showRmb)
    	{
    		retString = strRmb;
    	}else 
    	{
    		int reulst = formatPrice(price);
    		retString = reulst+"";
		}
    	int languagePos = SettingUtil.getInstance().getLanguage();
    	switch(languagePos)
    	{
    	case 2:
    		retString = retString + " " +unit;
    		break;
    	case 0:
    	case 1:
    		retString = unit + " " + retString;
    		break;
    	}
    	return retString;
	}
	/**
	 * Converts price from currency unit into the currency in the user's settings. Each pair of
	 * currencies uses one rate constant named after the pair, with FLOATMUL when going from the
	 * first-named currency to the second and FLOATDIV in reverse. So USD to CNY uses USD2CNY with
	 * FLOATMUL, and CNY to USD uses the same rate with FLOATDIV. Equal currencies, or any code
	 * outside the four, return price unchanged.
	 */
	public static float getShowPrice(float price, int unit)
	{
		float result = price;
		int currency = SettingUtil.getInstance().getCurrency();
		switch(unit)
		{
		// RMB 
		case CommonConstant.CHNCURRENCYCODE:
			switch(currency)
			{
			//RMB
			case CommonConstant.CHNCURRENCYCODE:
				result = price;
				break;
			//USD
			case CommonConstant.USDCURRENCYCODE:
				result = Tools.operFloat(price, CommonConstant.USD2CNY, CommonConstant.FLOATDIV);
				break;
			//EUR
			case CommonConstant.EURCURRENCYCODE:
				result =  Tools.operFloat(price, CommonConstant.EUR2CNY, CommonConstant.FLOATDIV);
				break;
			//GBP
			case CommonConstant.GBPCURRENCYCODE:
				result =  Tools.operFloat(price, CommonConstant.GBP2CNY, CommonConstant.FLOATDIV);
				break;
			}
			break;
		// USD
		case CommonConstant.USDCURRENCYCODE:
			switch(currency)
			{
			//RMB
			case CommonConstant.CHNCURRENCYCODE:
				result = Tools.operFloat(price, CommonConstant.USD2CNY, CommonConstant.FLOATMUL);
				break;
			//USD
			case CommonConstant.USDCURRENCYCODE:
				result = price;
				break;
			//EUR
			case CommonConstant.EURCURRENCYCODE:
				result =  Tools.operFloat(price, CommonConstant.EUR2USD, CommonConstant.FLOATDIV);
				break;
			//GBP
			case CommonConstant.GBPCURRENCYCODE:
				result =  Tools.operFloat(price, CommonConstant.GBP2USD, CommonConstant.FLOATDIV);
				break;
			}
			break;
		// EUR
		case CommonConstant.EURCURRENCYCODE:
			switch(currency)
			{
			//RMB
			case CommonConstant.CHNCURRENCYCODE:
				result = Tools.operFloat(price, CommonConstant.EUR2CNY, CommonConstant.FLOATMUL);
				break;
			//USD
			case CommonConstant.USDCURRENCYCODE:
				result =  Tools.operFloat(price, CommonConstant.EUR2USD, CommonConstant.FLOATMUL);
				break;
			//EUR
			case CommonConstant.EURCURRENCYCODE:
				result = price;
				break;
			//GBP
			case CommonConstant.GBPCURRENCYCODE:
				result =  Tools.operFloat(price, CommonConstant.GBP2EUR, CommonConstant.FLOATDIV);
				break;
			}
			break;
		// GBP
		case CommonConstant.GBPCURRENCYCODE:
			switch(currency)
			{
			//RMB
			case CommonConstant.CHNCURRENCYCODE:
				result = Tools.operFloat(price, CommonConstant.GBP2CNY, CommonConstant.FLOATMUL);
				break;
			//USD
			case CommonConstant.USDCURRENCYCODE:
				result =  Tools.operFloat(price, CommonConstant.GBP2USD, CommonConstant.FLOATMUL);
				break;
			//EUR
			case CommonConstant.EURCURRENCYCODE:
				result =  Tools.operFloat(price, CommonConstant.GBP2EUR, CommonConstant.FLOATMUL);
				break;
			//GBP
			case CommonConstant.GBPCURRENCYCODE:
				result = price;
				break;
			}
			break;
		}
		
		return result;
	}
	/**
	 * Same table as getShowPrice, but the target is fixed at RMB (0). Only the CHNCURRENCYCODE
	 * branches are reachable.
	 */
	public static float getShowRmbPrice(float price, int unit)
	{
		float result = price;
		int currency = 0;
		switch(unit)
		{
		// RMB 
		case CommonConstant.CHNCURRENCYCODE:
			switch(currency)
			{
			//RMB
			case CommonConstant.CHNCURRENCYCODE:
				result = price;
				break;
			//USD
			case CommonConstant.USDCURRENCYCODE:
				result = Tools.operFloat(price, CommonConstant.USD2CNY, CommonConstant.FLOATDIV);
				break;
			//EUR
			case CommonConstant.EURCURRENCYCODE:
				result =  Tools.operFloat(price, CommonConstant.EUR2CNY, CommonConstant.FLOATDIV);
				break;
			//GBP
			case CommonConstant.GBPCURRENCYCODE:
				result =  Tools.operFloat(price, CommonConstant.GBP2CNY, CommonConstant.FLOATDIV);
				break;
			}
			break;
		// USD
		case CommonConstant.USDCURRENCYCODE:
			switch(currency)
			{
			//RMB
			case CommonConstant.CHNCURRENCYCODE:
				result = Tools.operFloat(price, CommonConstant.USD2CNY, CommonConstant.FLOATMUL);
				break;
			//USD
			case CommonConstant.USDCURRENCYCODE:
				result = price;
				break;
			//EUR
			case CommonConstant.EURCURRENCYCODE:
				result =  Tools.operFloat(price, CommonConstant.EUR2USD, CommonConstant.FLOATDIV);
				break;
			//GBP
			case CommonConstant.GBPCURRENCYCODE:
				result =  Tools.operFloat(price, CommonConstant.GBP2USD, CommonConstant.FLOATDIV);
				break;
			}
			break;
		// EUR
		case CommonConstant.EURCURRENCYCODE:
			switch(currency)
			{
			//RMB
			case CommonConstant.CHNCURRENCYCODE:
				result = Tools.operFloat(price, CommonConstant.EUR2CNY, CommonConstant.FLOATMUL);
				break;
			//USD
			case CommonConstant.USDCURRENCYCODE:
				result =  Tools.operFloat(price, CommonConstant.EUR2USD, CommonConstant.FLOATMUL);
				break;
			//EUR
			case CommonConstant.EURCURRENCYCODE:
				result = price;
				break;
			//GBP
			case CommonConstant.GBPCURRENCYCODE:
				result =  Tools.operFloat(price, CommonConstant.GBP2EUR, CommonConstant.FLOATDIV);
				break;
			}
			break;
		// GBP
		case CommonConstant.GBPCURRENCYCODE:
			switch(currency)
			{
			//RMB
			case CommonConstant.CHNCURRENCYCODE:
				result = Tools.operFloat(price, CommonConstant.GBP2CNY, CommonConstant.FLOATMUL);
				break;
			//USD
			case CommonConstant.USDCURRENCYCODE:
				result =  Tools.operFloat(price, CommonConstant.GBP2USD, CommonConstant.FLOATMUL);
				break;
			//EUR
			case CommonConstant.EURCURRENCYCODE:
				result =  Tools.operFloat(price, CommonConstant.GBP2EUR, CommonConstant.FLOATMUL);
				break;
			//GBP
			case CommonConstant.GBPCURRENCYCODE:
				result = price;
				break;
			}
			break;
		}
		
		return result;
	}
	/**
	 * Rounds to the nearest whole number through DecimalFormat, whose default HALF_EVEN mode sends
	 * 2.5 to 2 and 3.5 to 4. If the text cannot be parsed as an int, as for values beyond its
	 * range, the truncated cast is returned instead.
	 */
	private static int formatPrice(float price)
	{
		int result = (int)price;
		try
		{
			DecimalFormat myformat = new DecimalFormat("0");
			result = Integer.parseInt(myformat.format(price));
		} catch (Exception e)
		{
			result = (int)price;
		}
		
		return result;
	}
	//type currency
	public static int getCurrentCurrency()
	{
		// Turns the currency code from SettingUtil into the index used by getCurrencyByStr and
		// getPriceWithUnit(float, int): 0 for CNY, 1 for USD, 2 for EUR and 3 for GBP. An unknown
		// code gives 0.
		int retType = 0;
    	int currentType = SettingUtil.getInstance().getCurrency();
    	switch(currentType)
    	{
    	case CommonConstant.CHNCURRENCYCODE:
    		retType = 0;
    		break;
    	case CommonConstant.USDCURRENCYCODE:
    		retType = 1;
    		break;
    	case CommonConstant.EURCURRENCYCODE:
    		retType = 2;
    		break;
    	case CommonConstant.GBPCURRENCYCODE:
    		retType = 3;
    		break;
    	}
    	return retType;
	}
	/**
	 * Compares the index from getCurrentCurrency against the CommonConstant codes to pick a
	 * three-letter code for requests; if none match, the result stays EUR.
	 */
	public static String getRequestCurrencyStr()
	{
		int currentCurrency = getCurrentCurrency();
		String currencyStr = "EUR";
    	switch(currentCurrency)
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
    	}
    	return currencyStr;
	}
	/**
	 * Maps a three-letter code to the index scale of getCurrentCurrency. An unknown code gives 0,
	 * the same as CNY, and a null string throws NullPointerException from the switch.
	 */
	public static int getCurrencyByStr(String strCurrency)
	{
		int retType = 0;
    	switch(strCurrency)
    	{
    	case "CNY":
    		retType = 0;
    		break;
    	case "USD":
    		retType = 1;
    		break;
    	case "EUR":
    		retType = 2;
    		break;
    	case "GBP":
    		retType = 3;
    		break;
    	}
    	return retType;
	}

	/**
	 * Maps a CommonConstant currency code to its three-letter name, defaulting to CNY for unknown
	 * codes.
	 */
	public static String getCurrencySrting(int currency){
		String strCurrency = "CNY";
    	switch(currency)
    	{
    	case CommonConstant.CHNCURRENCYCODE:
    		strCurrency = "CNY";
    		break;
    	case CommonConstant.USDCURRENCYCODE:
    		strCurrency = "USD";
    		break;
    	case CommonConstant.EURCURRENCYCODE:
    		strCurrency = "EUR";
    		break;
    	case CommonConstant.GBPCURRENCYCODE:
    		strCurrency = "GBP";
    		break;
    	}
    	return strCurrency;
	}


	/**
	 * Builds a price label from text. The text is shown as given, while its integer value only
	 * decides a trailing "+", added when it equals 2000 under currency 0 or 300 under currencies 1
	 * to 3. Text that is not an integer leaves productPrice at 0, so no "+" is added. A language
	 * other than 0 to 2, or a currency outside 0 to 3, returns an empty string.
	 */
	public static String getPriceWithUnit(String price) {
		String result = "";
		int productPrice = 0;
		try {
			productPrice = Integer.parseInt(price);
		} catch (Exception e) {
			
		}
		int unit = SettingUtil.getInstance().getCurrency();
		String unitString = CommonUnitConvert.getShowUnit();
		int languagePos = SettingUtil.getInstance().getLanguage();
		switch (languagePos) {
		case 2:
			switch (unit) {
			case 0:
				if(productPrice == 2000) {
					result = price + " " + unitString + "+";
				}else {
					result = price + " " + unitString;
				}
				break;
			case 1:
			case 2:
			case 3:
				if(productPrice == 300) {
					result = price + " " + unitString + "+";
				}else {
					result = price + " " + unitString;
				}
				break;
			}
			break;
		case 0:
		case 1:
			switch (unit) {
			case 0:
				if(productPrice == 2000) {
					result = unitString + price + "+";
				}else {
					result = unitString + price;
				}
				break;
			case 1:
			case 2:
			case 3:
				if(productPrice == 300) {
					result = unitString + price + "+";
				}else {
					result = unitString + price;
				}
				break;
			}
			break;
		}
		return result;
	}

	/**
	 * Takes unit as the index from getCurrentCurrency and formats price with two decimals in the
	 * device locale. Languages 2 and 3 separate symbol and number with a space, while 0 and 1 join
	 * them. Any other language returns an empty string, and an index outside 0 to 3 leaves the
	 * symbol empty.
	 */
	public static  String getPriceWithUnit(float price, int unit)
	{
		String priceString = String.format("%.2f", price);
		String unitString = "";
		switch (unit) {
		case 0:
			unitString = "￥";
			break;
		case 1:
			unitString = "$";
			break;
		case 2:
			unitString = "\u20ac";
			break;
		case 3:
			unitString = "£";
			break;
		}
		
		String result = "";
		int languagePos = SettingUtil.getInstance().getLanguage();
		switch (languagePos) {
		case 2:
		case 3:
			result = unitString + " " + priceString;
			break;
		case 0:
		case 1:
			result = unitString + priceString;
			break;
		}
		return result;
	}
}
