/*
 * Rewrites a hotel search url so that its stay dates and party size match a FilterConditionBean.
 * getExpediaUrl passes only hotel-type urls to getHotelUrl. getHotelUrl turns the bean's check-in
 * and check-out times into zero-padded, slash-encoded dates and builds the guest text. It then
 * swaps these into whichever of two parameter layouts the url carries. A url with neither layout
 * comes back unchanged.
 */
package com.synoria.utils;

import com.synoria.map.bean.FilterConditionBean;

import java.util.Calendar;
import java.util.Date;

public class ExpediaUrlUtils {
    /**
     * Static, so each getHotelUrl call overwrites the values the previous call left, and
     * concurrent calls share them.
     */
    private static String checkIn;
    private static String checkOut;
    private static String rm1;
    public static String getExpediaUrl(int type,FilterConditionBean bean,String url){
        Debuglog.i("url",url);
        if (Constant.IsRecom_HOTEL(type)){
            Debuglog.i("url",getHotelUrl(bean,url));
            return getHotelUrl(bean,url);
        }
        return url;
    }
    public static String getHotelUrl(FilterConditionBean bean,String url){
        String head = url.substring(0,url.indexOf("?")+1);
        Debuglog.i("head",head);
        Calendar cal = Calendar.getInstance();
        // getCheckIn is read as epoch milliseconds and split in the device's default time zone;
        // the +1 turns Calendar's zero-based month into 1 to 12.
        cal.setTime(new Date(bean.getCheckIn()));
        int startYear = cal.get(Calendar.YEAR);
        int startMonth = cal.get(Calendar.MONTH)+1;
        int startDay = cal.get(Calendar.DAY_OF_MONTH);
        cal.setTime(new Date(bean.getCheckOut()));
        int endYear = cal.get(Calendar.YEAR);
        int endMonth = cal.get(Calendar.MONTH)+1;
        int endDay = cal.get(Calendar.DAY_OF_MONTH);

        String startDayString = getIntegetString(startDay);
        String startMonthString = getIntegetString(startMonth);
        String endDayString = getIntegetString(endDay);
        String endMonthString = getIntegetString(endMonth);

        // %2F is an encoded '/', so month 3 and day 5 give year%2F03%2F05.
        checkIn = startYear+"%2F"+startMonthString+"%2F"+startDayString;
        checkOut = endYear+"%2F"+endMonthString+"%2F"+endDayString;
        // Two adults and two children give a2:c10:c10.
        rm1 = "a"+bean.getAdultCount();
        for (int i=0;i<bean.getChildCount();i++){
            rm1 += ":c10";
        }
        int checkInIndex = url.indexOf("chkin=");
        int checkOutIndex = url.indexOf("chkout=");
        int rm1Index = url.indexOf("rm1=");
        // This layout is used only when chkin, chkout and rm1 are all present; chkin and chkout
        // must each be followed by '&', since their values are cut at the next one.
        if (checkInIndex != -1 && checkOutIndex != -1 && rm1Index != -1){
            String oldCheckInString = url.substring(checkInIndex,url.indexOf("&",checkInIndex));
            String oldCheckOutString = url.substring(checkOutIndex,url.indexOf("&",checkOutIndex));
            // The old rm1 value runs up to the next '&', or to the end of the url; e.g.
            // rm1=a2 matches whole.
            int rm1End = url.indexOf("&",rm1Index);
            String oldRm1String = url.substring(rm1Index,rm1End == -1 ? url.length() : rm1End);
            // String.replace swaps every occurrence of each old name=value pair, not just the
            // first.
            url = url.replace(oldCheckInString,"chkin="+checkIn).replace(oldCheckOutString,"chkout="+checkOut).replace(oldRm1String,"rm1="+rm1);
        } else if (url.indexOf("fromDate") != -1 && url.indexOf("toDate") != -1){
            String fromDate = startYear+"%2F"+startMonthString+"%2F"+startDayString;
            String toDate = endYear+"%2F"+endMonthString+"%2F"+endDayString;
            int count = bean.getAdultCount();
            int toDateIndex = url.indexOf("toDate=");
            int fromDateIndex = url.indexOf("fromDate=");
            int countgIndex = url.indexOf("adults");

            String oldFromDate = url.substring(fromDateIndex,url.indexOf("&",fromDateIndex));
            String oldToDate = url.substring (toDateIndex,url.indexOf("&",toDateIndex));
            String oldCount = url.substring (countgIndex,url.indexOf("&",countgIndex));
            url.replace(oldToDate,"toDate="+toDate).replace(oldCount,"&adultsPerRoom%5B1%5D="+count+getChildCount(bean.getChildCount())).replace(oldFromDate,"fromDate="+fromDate);
            // The adults parameter is replaced with encoded adultsPerRoom[1] plus the child
            // parameters from getChildCount.
            url = url.replace(oldToDate,"toDate="+toDate).replace(oldCount,"&adultsPerRoom%5B1%5D="+count+getChildCount(bean.getChildCount())).replace(oldFromDate,"fromDate="+fromDate);
        }
        return url;
    }

    /**
     * Pads to two digits: 7 becomes 07, and 12 stays 12.
     */
    private static String getIntegetString(int number){
        if (number <= 9){
            return "0"+number;
        }else{
            return number+"";
        }
    }

    /**
     * Zero yields an empty string; 2 yields
     * &childrenPerRoom[1]=2&childAges[1][1]=10&childAges[1][2]=10, with each child aged 10.
     */
    private static String getChildCount(int childCount){
        String child = "";
        if (childCount == 0){
            child = "";
        }else{
            child = "&childrenPerRoom[1]="+childCount;
            for (int i=1;i<=childCount;i++){
                child += "&childAges[1]["+i+"]=10";
            }
        }
        return  child;
    }
}
