/*
 * Renders a shop's weekly opening hours from a JSON string in two alternative panels: a compact
 * one with today's status and hours, and a seven-row table that starts at today. setOpenCloseTime
 * parses the "shop" array into recordMap, keyed by array position with position 0 as Monday, then
 * calls showShopTime to fill every text view. The isOpen flag is the one piece of state shared by
 * the click handlers and showShopTime. openLayout is visible exactly when isOpen is true, and each
 * click path updates the flag and both visibilities together.
 */
package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.bean.OpenOrCloseBean;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SettingUtil;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.common.utils.CommonConstant;

public class OpenOrCloseShopTimeView extends LinearLayout implements View.OnClickListener{

    public OpenOrCloseShopTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public OpenOrCloseShopTimeView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private Context mContext;
    /**
     * Labels and hour texts for the seven table rows. Row 0 always shows today and later rows
     * follow in calendar order, so a row is not tied to a fixed weekday.
     */
    private TextView week1Tv,week2Tv,week3Tv,week4Tv,week5Tv,week6Tv,week7Tv;
    private TextView openTime1Tv,openTime2Tv,openTime3Tv,openTime4Tv,openTime5Tv,openTime6Tv,openTime7Tv;
    
    /**
     * Stays false until a click expands the view, so the first showShopTime call shows the compact
     * panel.
     */
    private boolean isOpen;
    private TextView openStatuTv;
    private TextView closeStatuTv;
    private TextView closeValue;
    private View openLayout,closeLayout;
    
    /**
     * Maps a day index to that day's open intervals, where 0 is Monday and 6 is Sunday, matching
     * the position in the JSON "shop" array. A day with no "time" entries, or past the end of the
     * array, reads back as null and is shown as closed.
     */
    private Map<Integer, List<OpenOrCloseBean>> recordMap = new LinkedTreeMap<Integer, List<OpenOrCloseBean>>();
    
    
    private void initView(){
        // Inflated without a parent, so the root's own layout params are dropped; addView below
        // supplies MATCH_PARENT instead.
        View view = LayoutInflater.from(mContext).inflate(R.layout.open_close_shop_time_view, null);
        week1Tv = (TextView) view.findViewById(R.id.textview_week1);
        week2Tv = (TextView) view.findViewById(R.id.textview_week2);
        week3Tv = (TextView) view.findViewById(R.id.textview_week3);
        week4Tv = (TextView) view.findViewById(R.id.textview_week4);
        week5Tv = (TextView) view.findViewById(R.id.textview_week5);
        week6Tv = (TextView) view.findViewById(R.id.textview_week6);
        week7Tv = (TextView) view.findViewById(R.id.textview_week7);
        
        openTime1Tv = (TextView) view.findViewById(R.id.textview_week1_value);
        openTime2Tv = (TextView) view.findViewById(R.id.textview_week2_value);
        openTime3Tv = (TextView) view.findViewById(R.id.textview_week3_value);
        openTime4Tv = (TextView) view.findViewById(R.id.textview_week4_value);
        openTime5Tv = (TextView) view.findViewById(R.id.textview_week5_value);
        openTime6Tv = (TextView) view.findViewById(R.id.textview_week6_value);
        openTime7Tv = (TextView) view.findViewById(R.id.textview_week7_value);
        openStatuTv = (TextView) view.findViewById(R.id.textview_open_stuta);
        closeStatuTv = (TextView) view.findViewById(R.id.textview_close_stuta);
        closeValue = (TextView) view.findViewById(R.id.textview_close_value);
        
        openLayout = view.findViewById(R.id.layout_open);
        openLayout.setOnClickListener(this);
        closeLayout = view.findViewById(R.id.layout_close);
        closeLayout.setOnClickListener(this);
        
        view.findViewById(R.id.imageview_close).setOnClickListener(this);
        view.findViewById(R.id.imageview_show).setOnClickListener(this);
        
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Clicks that no clickable child consumes land here and flip between the two panels. The
        // flag is inverted after the visibilities are set, so the branch tests the state being
        // left.
        setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                if(isOpen){
                    openLayout.setVisibility(View.GONE);
                    closeLayout.setVisibility(View.VISIBLE);
                }else{
                    openLayout.setVisibility(View.VISIBLE);
                    closeLayout.setVisibility(View.GONE);
                }
                isOpen = !isOpen;
            }
            
        });
    }
    
    

    
    /**
     * Expects {"shop":[{"time":[{"open":..,"close":..},...]},...]}. The map is cleared first so
     * days missing from the new JSON do not keep old hours. If the string is not valid JSON the
     * exception is logged and showShopTime is skipped, so the previous text stays on screen while
     * recordMap is already empty.
     */
    public void setOpenCloseTime(String jsonStr){
        try {
            recordMap.clear();
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONArray jsonArrs = jsonObj.optJSONArray("shop");
            // A missing or empty "shop" array leaves the map empty, and showShopTime then renders
            // every row as closed.
            if(jsonArrs != null && jsonArrs.length() > 0){
                int len = jsonArrs.length();
                for(int i = 0; i < len; i++){
                    JSONObject tmpObj = jsonArrs.optJSONObject(i);
                    JSONArray indexArrs = tmpObj.optJSONArray("time");
                    if(indexArrs != null && indexArrs.length() > 0){

                        List<OpenOrCloseBean> closeBeanList = new ArrayList<OpenOrCloseBean>();
                        int indexLen = indexArrs.length();
                        for(int j = 0; j < indexLen; j++){
                            JSONObject timeObj = indexArrs.optJSONObject(j);
                            
                            OpenOrCloseBean bean = new OpenOrCloseBean();
                            // optInt yields 0 for a missing field, so an interval lacking "open"
                            // or "close" still produces a bean with 0 in that field.
                            bean.close = timeObj.optInt("close");
                            bean.open = timeObj.optInt("open");
                            closeBeanList.add(bean);
                        }
                        // The key is the array position i, not a value read from the JSON, so the
                        // order of entries in "shop" decides which weekday each one belongs to.
                        recordMap.put(i, closeBeanList);
                    }else{
                        
                        recordMap.put(i, null);
                    }
                }
            }
            
            showShopTime();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Fills both panels from recordMap for the device's current date, after restoring panel
     * visibility from isOpen.
     */
    private void showShopTime(){
        if(isOpen){
            openLayout.setVisibility(View.VISIBLE);
            closeLayout.setVisibility(View.GONE);
        }else{
            openLayout.setVisibility(View.GONE);
            closeLayout.setVisibility(View.VISIBLE);
        }
        
        
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so intWeek is 0 for Sunday
        // through 6 for Saturday, the same indexing getWeekValue uses.
        int intWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
        // Record keys start at Monday, so Sunday maps to key 6
        List<OpenOrCloseBean> curList = recordMap.get((intWeek + 6) % 7);
        // With no intervals today, both status texts show the closed-today string and the hours
        // text is emptied.
        if(curList == null || curList.size() == 0){
            closeValue.setText("");
            closeStatuTv.setText(com.dorlanor.R.string.sCloseToday);
            openStatuTv.setText(com.dorlanor.R.string.sCloseToday);
        }else{
            closeStatuTv.setText(mContext.getString(com.dorlanor.R.string.sOpenToday) + ":");
            closeValue.setText("");
            openStatuTv.setText(com.dorlanor.R.string.sOpenToday);
            // Each interval becomes one line, so two beans give "open-close\nopen-close" with no
            // trailing newline.
            for(int i = 0; i < curList.size(); i++){
                closeValue.append(showCloseOrOpenTime(curList.get(i)));
                if(i != curList.size()-1){
                    closeValue.append("\n");
                }
            }
        }
        // record walks forward from today. The label uses record % 7 (Sunday-based) and the map
        // key uses (record + 6) % 7 (Monday-based). On a Wednesday, intWeek = 3, so row 0 gets
        // label 3 and key 2, and row 4 has record 7, label 0 (Sunday) and key 6.
        int record = intWeek;
        
        
        for(int i = 0; i < 7; i++){
            int key = (record + 6) % 7;
            List<OpenOrCloseBean> list = recordMap.get(key);
            
            int index = record%7;
            getWeekTv(i).setText(getWeekValue(index));
            if(list != null && list.size() > 0){
                // Cleared before appending because the same text views are reused on every call.
                getOpenTimeTv(i).setText("");
                for(int j = 0; j < list.size(); j++){
                    OpenOrCloseBean bean = list.get(j);
                    getOpenTimeTv(i).append(showCloseOrOpenTime(list.get(j)));
                    if(j!= list.size()-1){
                        getOpenTimeTv(i).append("\n");
                    }
                }
            }else{
                getOpenTimeTv(i).setText(com.dorlanor.R.string.sClosed);
            }
            record++;
        }
    }
    
    
    /**
     * Formats one interval as open-close using DateUtils.getHourStr for both ends; a null bean is
     * rendered as the closed string instead.
     */
    private String showCloseOrOpenTime(OpenOrCloseBean bean){
        return bean == null 
                ? mContext.getString(com.dorlanor.R.string.sClosed) 
                        : DateUtils.getHourStr(bean.open) + "-" + DateUtils.getHourStr(bean.close);
    }
    
    /**
     * Compresses an ascending list of Sunday-based day indexes into ranges. A day is written when
     * it starts a run, and a run's last day is added after a dash. For [1,2,3,5]: 1 starts the
     * text, 2 is mid-run and skipped, 3 ends the run and adds "-" plus its label, and 5 breaks the
     * run and adds ", " plus its label, giving Monday-Wednesday, Friday in the active language's
     * form. An empty list gives "".
     */
    private String getDisplayWeeks(List<Integer> weeks) {
        String result = "";
        for (int i = 0; i < weeks.size(); i++) {
            int week = weeks.get(i);
            if (i == 0) {
                result += getWeekValue(week);
            } else {
                int preWeek = weeks.get(i - 1);
                if (preWeek != week - 1) {
                    result += ", " + getWeekValue(week);
                } else {
                    if (i == weeks.size() - 1) {
                        result += "-" + getWeekValue(week);
                    } else {
                        int nextWeek = weeks.get(i + 1);
                        if (nextWeek != week + 1) {
                            result += "-" + getWeekValue(week);
                        }
                    }
                }
            }
        }

        return result;
    }
    /**
     * Maps 0 = Sunday through 6 = Saturday to the localized day name; any other index returns ""
     * before the language check.
     */
    private String getWeekValue(int index){
        String result = "";
        switch (index) {
        case 0:
            result = mContext.getString(com.dorlanor.R.string.sSunday);
            break;
        case 1:
            result = mContext.getString(com.dorlanor.R.string.sMonday);
            break;
        case 2:
            result = mContext.getString(com.dorlanor.R.string.sTuesday);
            break;
        case 3:
            result = mContext.getString(com.dorlanor.R.string.sWednesday);
            break;
        case 4:
            result = mContext.getString(com.dorlanor.R.string.sThursday);
            break;
        case 5:
            result = mContext.getString(com.dorlanor.R.string.sFriday);
            break;
        case 6:
            result = mContext.getString(com.dorlanor.R.string.sSaturday);
            break;
        default:
            return "";
        }

        // For French and English the name is cut to its first three characters plus a dot. A name
        // shorter than three characters makes substring throw, and the empty catch then keeps the
        // full name.
        int nLanOptionPos = SettingUtil.getInstance().getLanguage();
        int nLan = Constant.LANGUAGE_LIST[nLanOptionPos];
        if (nLan == CommonConstant.langFrench || nLan == CommonConstant.langEnglish) {
            try {
                result = result.substring(0, 3) + ".";
            } catch (Exception e) {
            }
        }
        return result;
    }
    
    /**
     * Maps a table row 0..6 to its label view; any other index falls back to row 0's view.
     */
    public TextView getWeekTv(int i){
        TextView tv = null;
        switch(i){
        case 0:
            tv = week1Tv;
            break;
        case 1:
            tv = week2Tv;
            break;
        case 2:
            tv = week3Tv;
            break;
        case 3:
            tv = week4Tv;
            break;
        case 4:
            tv = week5Tv;
            break;
        case 5:
            tv = week6Tv;
            break;
        case 6:
            tv = week7Tv;
            break;
        default :
            tv = week1Tv;
            break;
        }
        return tv;
    }
    
    /**
     * Same row mapping as getWeekTv, for the hours column, with the same fallback to row 0.
     */
    public TextView getOpenTimeTv(int i){
        TextView tv = null;
        switch(i){
        case 0:
            tv = openTime1Tv;
            break;
        case 1:
            tv = openTime2Tv;
            break;
        case 2:
            tv = openTime3Tv;
            break;
        case 3:
            tv = openTime4Tv;
            break;
        case 4:
            tv = openTime5Tv;
            break;
        case 5:
            tv = openTime6Tv;
            break;
        case 6:
            tv = openTime7Tv;
            break;
        default :
            tv = openTime1Tv;
            break;
        }
        return tv;
    }


    /**
     * Child clicks set the state directly instead of toggling. layout_open and imageview_show set
     * isOpen false and show closeLayout; layout_close and imageview_close set it true and show
     * openLayout. Any other id does nothing.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.layout_open:
        case R.id.imageview_show:
            isOpen = false;
            openLayout.setVisibility(View.GONE);
            closeLayout.setVisibility(View.VISIBLE);
            break;
        case R.id.layout_close:
        case R.id.imageview_close:
            isOpen = true;
            openLayout.setVisibility(View.VISIBLE);
            closeLayout.setVisibility(View.GONE);
            break;
        }
    }
    
 

}
