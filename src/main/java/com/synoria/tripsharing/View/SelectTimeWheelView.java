/*
 * Builds a two-wheel picker for an hour and a minute in ten-minute steps, and reads the chosen
 * time back. getWheelView inflates the layout, styles both wheels, fills them through the two
 * inner adapters and attaches listeners, so getHour and getMin work only after it has run. For
 * today, setMinuteToday starts the hour wheel at the earliest allowed hour and gives that first
 * hour a shortened minute list. The hour listener swaps that list with the full one when the
 * selection moves onto or off the first hour. Each listener re-runs setTextViewColor so the
 * selected entry is drawn large in the current color and the rest small and grey; a static helper
 * also formats a date with a weekday prefix by the app language.
 */
package com.synoria.tripsharing.View;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import com.common.utils.views.wheelview.OnWheelChangedListener;
import com.common.utils.views.wheelview.OnWheelScrollListener;
import com.common.utils.views.wheelview.WheelView;
import com.common.utils.views.wheelview.adapters.AbstractWheelTextAdapter;

public class SelectTimeWheelView {

	WheelView hours;
	WheelView mins;
	HourAdapter hourAdapter;
	MinAdapter minAdapter;
	
	/**
	 * Text sizes for the selected entry and for all others, used by setTextViewColor and passed to
	 * MinAdapter.
	 */
	private int maxSize =25;
	private int minSize =18;
	/**
	 * Full minute list for any hour after the first, set by the instance initializer to 0 through
	 * 50 in steps of ten.
	 */
	private Integer []minArr;
	/**
	 * Minutes offered for the first hour when isToday is set; filled by setMinuteToday and left
	 * null otherwise.
	 */
	private Integer []todayMinArr;
	Calendar c = Calendar.getInstance();
	private boolean isToday = false;
	/**
	 * Minutes added to the current time to get the earliest time offered for today.
	 */
	private int CURR_MIN_INCREARMENT = 30;
	
	/**
	 * Color of the selected entry, chosen in the constructor from DateUtils.isDayNight() and read
	 * by both adapters when they are built, so it must be set before getWheelView.
	 */
	private int currentColor;
	private int defaultColor;
	
	private Context mContext;
	
	public static int STYLE_WITH_NOW = 1;
	public static int STYLE_WITHOUT_NOW = 2;
	{
		minArr = new Integer[]{0,10,20,30,40,50};
	}
	
	/**
	 * Only stores settings and colors; no wheel or adapter exists until getWheelView is called.
	 */
	public SelectTimeWheelView(Context context,boolean isToday)
	{
		this.isToday = isToday;
		mContext = context;
		if (DateUtils.isDayNight())
			this.currentColor = Color.parseColor("#464646");
		else
			this.currentColor = Color.parseColor("#ffffff");
		
		this.defaultColor = Color.parseColor("#898989");
	}
	
	public View getWheelView()
	{
		View v = LayoutInflater.from(mContext).inflate(R.layout.trip_sharing_select_time_wheel, null);
		
		hours = (WheelView) v.findViewById(R.id.hour);
		mins = (WheelView)v.findViewById(R.id.mins);
		setWheelView(hours);
		setWheelView(mins);
		
		if (isToday){
			setMinuteToday();
		}else{
			// Outside today every hour from 0 to 23 and the full minute list are offered, each
			// starting at its first item.
			hourAdapter = new HourAdapter(mContext, 0, 0, 23);
			hourAdapter.setItemResource(R.layout.wheel_day);
			hourAdapter.setItemTextResource(R.id.wheel_day_date);
			hours.setViewAdapter(hourAdapter);
			hours.setCurrentItem(0);
			
			minAdapter = new MinAdapter(mContext, 0, minArr);
			minAdapter.setItemResource(R.layout.wheel_day);
			minAdapter.setItemTextResource(R.id.wheel_day_date);
	        mins.setViewAdapter(minAdapter);
	        mins.setCurrentItem(0);
		}
		
		
		hours.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				hours.getCurrentItem();
				String currentText = (String)hourAdapter.getItemText(wheel.getCurrentItem());
				setTextViewColor(currentText,hourAdapter);
				// oldValue and newValue are item indices, so 0 is the first listed hour, which for
				// today is the earliest allowed one. Moving onto it brings back the short list and
				// moving off it the full list; either way the minute wheel resets to its first
				// entry, so a chosen minute is not kept.
				if (isToday && (oldValue == 0 || newValue == 0)){
					minAdapter = new MinAdapter(mContext, 0, newValue == 0 ? todayMinArr : minArr);
					mins.setViewAdapter(minAdapter);
					mins.setCurrentItem(0);
					setTextViewColor((String)minAdapter.getItemText(0),minAdapter);
				}
				
			}
		});
		
		hours.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				String currentText = (String)hourAdapter.getItemText(wheel.getCurrentItem());
				setTextViewColor(currentText,hourAdapter);
			}
		});
		
		mins.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				String currentText = (String)minAdapter.getItemText(wheel.getCurrentItem());
				setTextViewColor(currentText,minAdapter);
			}
		});
		
		mins.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				String currentText = (String)minAdapter.getItemText(wheel.getCurrentItem());
				setTextViewColor(currentText,minAdapter);
				
			}
		});
		
		return v;
	}
	
	/**
	 * Parses the text of the selected hour item, so the result is the hour itself, not its index;
	 * with hours starting at 15, item 2 gives 17.
	 */
	public int getHour()
	{
		return Integer.parseInt(""+hourAdapter.getItemText(hours.getCurrentItem()));
	}
	
	/**
	 * Likewise for minutes, so the result is a multiple of ten from 0 to 50.
	 */
	public int getMin()
	{
		return Integer.parseInt(""+minAdapter.getItemText(mins.getCurrentItem()));
	}
	
	/**
	 * Restyles each view the adapter returns from getTestViews by comparing texts: the one whose
	 * text equals currentItem gets currentColor and size 25, each other one defaultColor and size
	 * 18.
	 */
	private void setTextViewColor(String currentItem,AbstractWheelTextAdapter adapter)
	{
		ArrayList<View> views = new ArrayList<View>();
		views.addAll(adapter.getTestViews());
		for (int i=0;i<views.size();i++){
			TextView mTextView = (TextView) views.get(i);
			String currentText = mTextView.getText().toString();
			if (currentItem.equals(currentText))
			{
				mTextView.setTextColor(currentColor);
				mTextView.setTextSize(maxSize);
			}else
			{
				mTextView.setTextColor(defaultColor);
				mTextView.setTextSize(minSize);
			}
		}
	}
	
	private void setWheelView(WheelView wheel)
	{
		wheel.setWheelBackground(com.dorlanor.R.drawable.wheel_bg);
        wheel.setShadowColor(Color.argb(0, 255, 255, 255), Color.argb(0, 255, 255, 255), Color.argb(0, 255, 255, 255));
        wheel.setWheelForeground(com.dorlanor.R.drawable.wheel_val);
        // Not cyclic, so the wheel cannot wrap from the last item back to the first, which for
        // today is the earliest time; three rows are visible.
        wheel.setCyclic(false);
        wheel.setVisibleItems(3);
	}
	
	// Earliest selectable time is now plus the increment, rounded up to the next ten minutes, and
	// at the latest 23:50.
	private void setMinuteToday()
	{
		Calendar mCalendar = Calendar.getInstance();
		int currentHour = mCalendar.get(Calendar.HOUR_OF_DAY);
		int currentMin = mCalendar.get(Calendar.MINUTE);
		if(currentMin + CURR_MIN_INCREARMENT >= 60){
			currentHour ++;
			if(currentHour == 24) currentHour =0;
			currentMin = (currentMin + CURR_MIN_INCREARMENT) - 60;
		}else{
			currentMin = currentMin + CURR_MIN_INCREARMENT;
		}
		// A minute that is not a multiple of ten is rounded up to the next one, which can carry
		// into the next hour. For example, 14:47 plus 30 gives 15:17, which rounds to 15:20. At
		// 23:35 the result is 00:05, which rounds to 00:10 (the next day, see below).
		if(currentMin%10 > 0){
			currentMin = (currentMin/10 * 10) + 10;
			if(currentMin >= 60){
				currentMin = currentMin - 60;
				currentHour ++;
				if(currentHour == 24) currentHour = 0;
			}
		}else{
			currentMin = currentMin/10 * 10;
		}
		
		if(currentMin >= 60){
			currentHour ++;
			if(currentHour == 24) currentHour = 0;
			currentMin = currentMin - 60;
		}
		// From 23:21 on, the earliest time falls on the next day and its hour wrapped to 0, which
		// would offer every hour of today; today's last time, 23:50, is offered instead.
		if(currentHour < mCalendar.get(Calendar.HOUR_OF_DAY)){
			currentHour = 23;
			currentMin = 50;
		}
		
		// One entry per ten minutes from currentMin up to 50; currentMin 20 gives (50 - 20)/10 + 1
		// = 4 entries, 20, 30, 40 and 50, while 23:50 gives the single entry 50.
		Integer[] minArray = new Integer[(50 - currentMin)/10 + 1];
		int j = currentMin;
		for(int i = 0; i < minArray.length; i++){
			minArray[i] = j;
			j += 10;
		}
		todayMinArr = minArray;
		// The hour wheel starts at the earliest allowed hour. This minute list is used for that
		// first hour; later hours get the full list when the hour changes.
		hourAdapter = new HourAdapter(mContext, 0, currentHour, 23);
		hours.setViewAdapter(hourAdapter);
		hours.setCurrentItem(0);
		// The first selection is highlighted here because the listeners only fire on later
		// changes.
		setTextViewColor((String)hourAdapter.getItemText(hours.getCurrentItem()),hourAdapter);
		
		minAdapter = new MinAdapter(mContext, 0, minArray);
        mins.setViewAdapter(minAdapter);
        mins.setCurrentItem(0);

		setTextViewColor((String)minAdapter.getItemText(0),minAdapter);

	}
	
	
	/**
	 * Lists the hours from minNum to maxNum inclusive as strings; minNum 15 and maxNum 23 give
	 * nine items, with index 0 being 15.
	 */
	private class HourAdapter extends AbstractWheelTextAdapter
	{
		ArrayList<String> datas =new ArrayList<String>();
        protected HourAdapter(Context ctx, int selectItem,int minNum,int maxNum) {
            super(ctx, R.layout.wheel_day, 0,selectItem,30,20,currentColor,Color.parseColor("#898989"));
            setItemTextResource(R.id.wheel_day_date);
            for(int i=minNum;i<=maxNum;i++)
            {
            	datas.add(""+i);
            }
        }
 
        @Override public int getItemsCount() {
            return datas.size();
        }
 
        @Override
        protected CharSequence getItemText(int index) {
            return datas.get(index);
        }
        @Override
        public View getItem(int index,
                View cachedView, ViewGroup parent)
        {
            View view = super.getItem(index,cachedView, parent);
            TextView date = (TextView) view
                   .findViewById(R.id.wheel_day_date);
            date.setText(datas.get(index).toString());
            // Each row is drawn at size 18 when built; setTextViewColor later enlarges the
            // selected one.
            date.setTextSize(18);
            return view;
        }
	}
	
	/**
	 * Lists the given minutes as strings in array order; the array must not be null.
	 */
	private class MinAdapter extends AbstractWheelTextAdapter
	{
		private ArrayList<String> datas =new ArrayList<String>();
		 protected MinAdapter(Context ctx, int selectItem,Integer []minArray) {
	            super(ctx, R.layout.wheel_day, 0,selectItem,maxSize,minSize,currentColor,defaultColor);
	            setItemTextResource(R.id.wheel_day_date);
	            for(int i=0;i<minArray.length;i++)
	            {
	            	datas.add(""+minArray[i]);
	            }
	     }
		
		@Override
		public int getItemsCount() {
			return datas.size();
		}
		
	    @Override
        protected CharSequence getItemText(int index) {
            return ""+datas.get(index);
        }
	    
		@Override
	    public View getItem(int index,
                View cachedView, ViewGroup parent)
		{
			View view = super.getItem(index,cachedView, parent);
	    	TextView date = (TextView) view
	                   .findViewById(R.id.wheel_day_date);
	         date.setText(datas.get(index).toString());
	         date.setTextSize(18);
	         return view;
		}
	}
	
	/**
	 * Joins the weekday abbreviation in the app locale with the date, picking pattern and
	 * separator by the language code found at the saved language position. Codes other than the
	 * three handled here give two spaces. The date part uses the default locale.
	 */
	public static String foramteDateByLanguage(Date date) {
		SimpleDateFormat sdfWeek = new SimpleDateFormat("E", Tools.getAppLocale());
		int nLanOptionPos = SettingUtil.getInstance().getLanguage();
		int nLan = Constant.LANGUAGE_LIST[nLanOptionPos];
		String s = "  ";
		SimpleDateFormat formate;
		String week;
		switch(nLan)
		{
			case 4:
				formate = new SimpleDateFormat("yyyy-MM-dd");
				s = sdfWeek.format(date) + " " +formate.format(date);
			break;
			case 8:
				formate = new SimpleDateFormat("dd-MM-yyyy");
				s = sdfWeek.format(date) + ". " +formate.format(date);
				
			break;
			case 10:
				formate = new SimpleDateFormat("dd-MM-yyyy");
				week = sdfWeek.format(date);
				// capitalize the first letter of the weekday name
				if(week.charAt(0) > 'Z') week = week.replace("" + week.charAt(0), "" +(char)(week.charAt(0) - 32));
				s = week + " " + formate.format(date);			
			break;
		}
		return s;
	}

}
