/*
 * Builds a day, hour and minute picker out of three wheel views and reads the chosen time back
 * from them. getWheelView inflates the layout, styles the wheels and installs listeners. The day
 * wheel's listener swaps the hour and minute adapters; for today it calls today(), which limits
 * choices to times at least CURR_MIN_INCREARMENT minutes ahead, rounded up to a ten-minute step.
 * The hour listener narrows the minute list the same way for the first hour of today. The wheel
 * and adapter fields are shared state that is replaced on each change, and they are only assigned
 * inside getWheelView, so getDayy, getHour and getMin depend on it having run first.
 * setTextViewColor restyles the visible item texts after every change or finished scroll.
 */
package com.synoria.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.buz.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import com.common.utils.views.wheelview.OnWheelChangedListener;
import com.common.utils.views.wheelview.OnWheelScrollListener;
import com.common.utils.views.wheelview.WheelView;
import com.common.utils.views.wheelview.adapters.AbstractWheelTextAdapter;

public class GetWheelView
{

	/**
	 * Passed as style: STYLE_WITH_NOW puts an extra "now" row before today on the day wheel and
	 * starts with the hour and minute wheels hidden, while other values start the day wheel at
	 * today.
	 */
	public static int STYLE_WITHOUT_NOW = 2;
	public static int STYLE_WITH_NOW =1;
	WheelView day;
	WheelView hours;
	WheelView mins;
	HourAdapter hourAdapter;
	MinAdapter minAdapter;
	private DayArrayAdapter dayAdapter;
	
	private Context context;
	private int style;
	/**
	 * Text sizes for the selected row and the other rows, given to the day and minute adapters and
	 * applied again by setTextViewColor.
	 */
	private int maxSize = 18;
	private int minSize  = 18 ;
	private int currentColor;
	private int defaultColor;
	/**
	 * Full list of ten-minute steps, used for any hour that is not the earliest allowed hour of
	 * today.
	 */
	private Integer[] minArr = {0,10,20,30,40,50};
	
	
    /**
     * Lead time in minutes added to the clock before rounding, so the earliest time offered for
     * today is at least this far ahead.
     */
    private int CURR_MIN_INCREARMENT = 30;
    Calendar c = Calendar.getInstance();
    private boolean isPublicTransportation = false;
    
    /**
     * Number of day rows when the style has no "now" row.
     */
    private int displayDays = 14;

    /**
     * The highlight color is chosen once from DateUtils.isDayNight(); unselected rows use a fixed
     * grey.
     */
    public GetWheelView(Context context, int style){
    	this.context = context;
    	this.style = style;
    	if(DateUtils.isDayNight()){
    		currentColor = Color.parseColor("#464646");
    	}else{
    		currentColor = Color.parseColor("#ffffff");
    	}
    	defaultColor = Color.parseColor("#898989");
    }
    public void setIsPublicTransportation( boolean isPublicTrans) 
    {
    	isPublicTransportation = isPublicTrans;
    }
	
	
	public View getWheelView(){
		View v = LayoutInflater.from(context).inflate(R.layout.resturant_filter_date, null);

		hours = (WheelView) v.findViewById(R.id.hour);
		hours.setWheelBackground(com.dorlanor.R.drawable.wheel_bg);
		hours.setShadowColor(Color.argb(0, 255, 255, 255), Color.argb(0, 255, 255, 255), Color.argb(0, 255, 255, 255));
		hours.setWheelForeground(com.dorlanor.R.drawable.wheel_val);
		hours.setCyclic(false);
		hours.setVisibleItems(3);
		// When the hour wheel is on its first row and the day wheel shows today, that row is the
		// earliest allowed hour, so the minutes are cut to those after now plus the lead time;
		// otherwise the full minute list is restored and the chosen minute is kept.
		hours.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int currentItem = hours.getCurrentItem();
				setTextViewColor(hourAdapter.getItemText(wheel.getCurrentItem()).toString(), hourAdapter);
				
				if( currentItem== 0 &&
						dayAdapter.getItemText(day.getCurrentItem()).toString().equals( context.getResources().getString( com.dorlanor.R.string.sToday)))
				{
					Calendar mCalendar = Calendar.getInstance();
					// Same lead and rounding as today() but without touching the hour: minute 47
					// gives 77, wraps to 17 and rounds up to 20, so the array gets (50-20)/10+1 =
					// 4 entries: 20, 30, 40, 50.
					int currentMin = mCalendar.get(Calendar.MINUTE) + CURR_MIN_INCREARMENT;            
					if( currentMin >= 60)
					{
							currentMin = currentMin - 60;
					}
				
					int remainder = currentMin%10;
					if( remainder > 0 )
					{
						currentMin = (currentMin/10) * 10 + 10;
					}				
					if( currentMin >= 60)
						currentMin = currentMin - 60;
					
					Integer[] minArray = new Integer[(50 - currentMin)/10 + 1];
					
					for( int index = 0; index < minArray.length ; index++){
						minArray[index] = currentMin;
						currentMin = currentMin + 10;
					}
					
					minAdapter = new MinAdapter(context, currentItem,minArray);
					minAdapter.setItemResource(R.layout.wheel_day);
					minAdapter.setItemTextResource(R.id.wheel_day_date);
					mins.setViewAdapter(minAdapter);
					mins.setCurrentItem(0);
					setTextViewColor(minAdapter.getItemText(mins.getCurrentItem()).toString(), minAdapter);
					
				}else{
					// Keeps the minute value across the adapter swap: the full list runs 0 to 50
					// in steps of ten, so value / 10 is its row, and 30 selects row 3.
					int minCurrentValue = Integer.parseInt("" +  minAdapter.getItemText(mins.getCurrentItem()));
					int minNum = minCurrentValue/10;
					minAdapter = new MinAdapter(context, minNum,minArr);
					minAdapter.setItemResource(R.layout.wheel_day);
					minAdapter.setItemTextResource(R.id.wheel_day_date);
					mins.setCyclic(false);
					mins.setVisibleItems(3);
					mins.setViewAdapter(minAdapter);
					mins.setCurrentItem(minNum);
					setTextViewColor(minAdapter.getItemText(mins.getCurrentItem()).toString(), minAdapter);
				}
			}
		});
		
		// When a scroll settles, the selected hour text is re-highlighted.
		hours.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				setTextViewColor(hourAdapter.getItemText(wheel.getCurrentItem()).toString(), hourAdapter);
			}
		});
		
		
		mins = (WheelView) v.findViewById(R.id.mins);
		mins.setWheelBackground(com.dorlanor.R.drawable.wheel_bg);
		mins.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {

			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				setTextViewColor(minAdapter.getItemText(wheel.getCurrentItem()).toString(), minAdapter);
			}
		});
		
		mins.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				setTextViewColor(minAdapter.getItemText(wheel.getCurrentItem()).toString(), minAdapter);
			}
		});
		
		mins.setShadowColor(Color.argb(0, 255, 255, 255), Color.argb(0, 255, 255, 255), Color.argb(0, 255, 255, 255));
		mins.setWheelForeground(com.dorlanor.R.drawable.wheel_val);
		mins.setCyclic(false);
		mins.setVisibleItems(3);
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		// Starts the hour wheel on the current hour of day.
		hours.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
		
		day = (WheelView) v.findViewById(R.id.day);
		// In this style the first day row is "now", so the time wheels are hidden and given full
		// lists (0 to 23 and every ten minutes); in the other style today() below fills them.
		if( style == STYLE_WITH_NOW){		
			hours.setVisibility(View.INVISIBLE);
			mins.setVisibility(View.INVISIBLE);
			
			minAdapter = new MinAdapter(context, 0,minArr); 
			minAdapter.setItemResource(R.layout.wheel_day);
			minAdapter.setItemTextResource(R.id.wheel_day_date);  
			mins.setViewAdapter(minAdapter);
			
			hourAdapter = new HourAdapter(context, 0, 0, 23);
			hourAdapter.setItemResource(R.layout.wheel_day);
			hourAdapter.setItemTextResource(R.id.wheel_day_date);
			hours.setViewAdapter(hourAdapter);
		}
		
		day.setWheelBackground(com.dorlanor.R.drawable.wheel_bg);
		day.setShadowColor(Color.argb(0, 255, 255, 255), Color.argb(0, 255, 255, 255), Color.argb(0, 255, 255, 255));
		day.setWheelForeground(com.dorlanor.R.drawable.wheel_val);
		
		dayAdapter = new DayArrayAdapter(context,calendar, 0);
		dayAdapter.setItemResource(R.layout.wheel_day);
		dayAdapter.setItemTextResource(R.id.wheel_day_date);  
		day.setViewAdapter(dayAdapter);
		day.setCurrentItem(0);
		// Without a "now" row the first day row is today, so the hour and minute lists are cut to
		// upcoming times right away.
		if( style != STYLE_WITH_NOW){
			today(day);
		}
		day.setVisibleItems(3);
		// The text of the chosen day row picks the behaviour: "now" hides the time wheels, today
		// reapplies today()'s limits, and any later day gets the full 0 to 23 and 0 to 50 lists.
		day.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				setTextViewColor(dayAdapter.getItemText(wheel.getCurrentItem()).toString(), dayAdapter);
				String text = dayAdapter.getItemText(wheel.getCurrentItem())+"";
				if(text.equals(context.getResources().getString(com.dorlanor.R.string.sNow))){
					hours.setVisibility(View.INVISIBLE);
					mins.setVisibility(View.INVISIBLE);
				}else if( text.equals( context.getResources().getString( com.dorlanor.R.string.sToday)) )
				{
					hours.setVisibility(View.VISIBLE);
					mins.setVisibility(View.VISIBLE);
					today(wheel);
				}else{
					hours.setVisibility(View.VISIBLE);
					mins.setVisibility(View.VISIBLE);
					// Both values are read before the adapters are replaced so the selection
					// survives; the new hour list starts at 0, so the hour value is also its row
					// index.
					int hourCurrentValue = Integer.parseInt("" +  hourAdapter.getItemText(hours.getCurrentItem()));
					int minCurrentValue = Integer.parseInt("" +  minAdapter.getItemText(mins.getCurrentItem()));
					hourAdapter = new HourAdapter(context, hourCurrentValue, 0, 23);
					hourAdapter.setItemResource(R.layout.wheel_day);
					hourAdapter.setItemTextResource(R.id.wheel_day_date);  
					hours.setViewAdapter(hourAdapter);
					 Integer[] minArr ={0,10,20,30,40,50};
					hours.setCurrentItem(hourCurrentValue);
					setTextViewColor(hourCurrentValue+"", hourAdapter);
					
					minAdapter = new MinAdapter(context, minCurrentValue/10,minArr);
					minAdapter.setItemResource(R.layout.wheel_day);
					minAdapter.setItemTextResource(R.id.wheel_day_date);  
					mins.setViewAdapter(minAdapter);
					mins.setCurrentItem(minCurrentValue/10);
					setTextViewColor(minAdapter.getItemText(mins.getCurrentItem()).toString(), minAdapter);
				}
			}
		});
		
		day.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				String text = dayAdapter.getItemText(wheel.getCurrentItem())+"";
				setTextViewColor(text, dayAdapter);
			}
		});
		return v;
	}
	
	/**
	 * Limits the wheels to times from now plus the lead time, rounded up to the next ten minutes.
	 * For example, 14:47 becomes 15:17 and then 15:20, giving hours 15 to 23 and minutes 20, 30,
	 * 40, 50. The wheel argument is the day wheel, which is moved forward when the hour passes
	 * midnight.
	 */
	private void today(WheelView wheel){
		
		Calendar mCalendar = Calendar.getInstance();
		int currentHour = mCalendar.get(Calendar.HOUR_OF_DAY);
		int currentMin = mCalendar.get(Calendar.MINUTE) ;
		
		currentMin = currentMin + CURR_MIN_INCREARMENT;
		if( currentMin >= 60)//the next hour
		{			
			// Crossing midnight wraps the hour to 0 and moves the day wheel to tomorrow's row:
			// index 2 when row 0 is "now", otherwise 1. For example, 23:40 plus 30 is 70, which
			// becomes 0:10 on tomorrow's row.
			currentHour ++;
			if( currentHour  == 24 )
			{
				currentHour = 0;
				if( style == STYLE_WITH_NOW)
					wheel.setCurrentItem(2);
				else
					wheel.setCurrentItem(1);
			}
			
			currentMin = currentMin - 60;
		}
		
		int remainder = currentMin%10;
		if( remainder > 0 )
		{
			// Rounding can itself reach the next hour: minute 25 plus 30 is 55, which rounds to 60
			// and becomes minute 0 of the next hour.
			currentMin = (currentMin/10) * 10 + 10;
			
			//round up to the next ten minutes
			if( currentMin >= 60)//the next hour
			{
				currentMin = currentMin - 60;
				
				currentHour ++;
				if( currentHour  == 24 )
				{
					currentHour = 0;
					if( style == STYLE_WITH_NOW)
						wheel.setCurrentItem(2);
					else
						wheel.setCurrentItem(1);
				}
			}
		}else{
			currentMin = (currentMin/10) * 10;
		}
		
		if( currentMin >= 60)//the next hour
		{
			currentHour ++;
			if( currentHour  == 24 )
			{
				currentHour = 0;
				if( style == STYLE_WITH_NOW)
					wheel.setCurrentItem(2);
				else
					wheel.setCurrentItem(1);
			}
			
			currentMin = currentMin - 60;
		}
		
		// Minutes from the first allowed value up to 50 in steps of ten; a first value of 0 gives
		// six entries.
		Integer[] minArray = new Integer[(50 - currentMin)/10 + 1];
		
		for( int index = 0; index < minArray.length ; index++){
			minArray[index] = currentMin;
			currentMin = currentMin + 10;
		}
		
		// The hour list starts at the earliest allowed hour, so row 0 is that hour; the hour
		// listener depends on row 0 meaning "earliest" while today is shown.
		hourAdapter = new HourAdapter(context, 0, currentHour, 23);
		hours.setViewAdapter(hourAdapter);
		hours.setCyclic(false);
		hours.setCurrentItem(0);
		setTextViewColor(hourAdapter.getItemText(hours.getCurrentItem()).toString(), hourAdapter);
		
		minAdapter = new MinAdapter(context, 0, minArray);
		minAdapter.setItemResource(R.layout.wheel_day);
		minAdapter.setItemTextResource(R.id.wheel_day_date);
		mins.setViewAdapter(minAdapter);
		mins.setCurrentItem(0);
		setTextViewColor(minAdapter.getItemText(0).toString(), minAdapter);
	}
    public void setDisplayDays(int displayDays)
    {
    	this.displayDays = displayDays;
    }
	/**
	 * Encodes the day choice. The "now" row gives -1, today gives -2 and tomorrow gives -3. A
	 * later row gives its day offset from today: the index minus 1 when the "now" row is present,
	 * otherwise the index itself, so row 4 is 3 or 4 days ahead.
	 */
	public int getDayy(){
		int day;
		if( this.day.getCurrentItem() == 0 ){
			day = -2;
			if( style == STYLE_WITH_NOW){
				day = -1;
			}
		}else if( this.day.getCurrentItem() == 1  ){
			if( style == STYLE_WITH_NOW){
				day = -2;
			}else{
				day = -3;
			}
			
		}else if(this.day.getCurrentItem() == 2 &&  style == STYLE_WITH_NOW){
			day = -3;
		}else{
			if( style == STYLE_WITH_NOW){
				day = this.day.getCurrentItem() - 1;
				
			}else{
				day = this.day.getCurrentItem();
			}
			
		}
		return day;
	}
	/**
	 * When "now" is chosen this returns the live clock hour; otherwise it parses the hour wheel's
	 * row text, which is the hour number itself.
	 */
	public int getHour(){
		if( dayAdapter.getItemText(day.getCurrentItem()).equals( context.getResources().getString( com.dorlanor.R.string.sNow)) )
		{
			Calendar mCalendar = Calendar.getInstance(Locale.getDefault());
			return mCalendar.get(Calendar.HOUR_OF_DAY);
		}
		
      	   return Integer.parseInt("" +  hourAdapter.getItemText(hours.getCurrentItem()));
      	  
	}
	/**
	 * When "now" is chosen this returns the live clock minute; otherwise it parses the minute row
	 * text.
	 */
	public int getMin(){
		if( dayAdapter.getItemText(day.getCurrentItem()).equals( context.getResources().getString( com.dorlanor.R.string.sNow)) )
		{
			Calendar mCalendar = Calendar.getInstance(Locale.getDefault());
			return  mCalendar.get(Calendar.MINUTE);
		}
		
		return Integer.parseInt("" +   minAdapter.getItemText(mins.getCurrentItem()) );
	}
	
	/**
	 * Matches by text rather than by index: every view the adapter reports whose text equals
	 * currentItem gets the highlight color and maxSize, and all the others get grey and minSize.
	 */
	private void setTextViewColor(String currentItem, AbstractWheelTextAdapter adapter) {	
		ArrayList<View> views = new ArrayList<View>();
		views.addAll(adapter.getTestViews());	
		
		for( int i=0; i< views.size();i++){
			TextView mTextView = (TextView) views.get(i);
			String currentText = mTextView.getText().toString();	
			if(currentItem.equals(currentText)){
				mTextView.setTextColor(currentColor);  
				mTextView.setTextSize(maxSize);
			}else{
				mTextView.setTextColor(defaultColor); 
				mTextView.setTextSize(minSize);
			}
		}
	
		
	}
	
	
	/**
	 * The first rows are fixed labels and the later rows are dates, computed by adding the row's
	 * day offset to a clone of the calendar passed in, so that calendar is never changed.
	 */
	private class DayArrayAdapter extends AbstractWheelTextAdapter
	{
		Calendar calendar;
		private ArrayList<String> datas = new ArrayList<String>();
	
		
		protected DayArrayAdapter(Context context, Calendar calendar,int currentItem) {
			super(context,R.layout.wheel_day,0,currentItem,maxSize,minSize,currentColor,defaultColor);
			
			this.calendar = calendar;
			
			setItemTextResource(R.id.wheel_day_date);  
		}
		
		@Override  
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			 Calendar calendar = (Calendar) this.calendar.clone();  
     		TextView date = (TextView) view.findViewById(R.id.wheel_day_date); 
			date.setText(getItemText(index));
			return view;
		}
		

		@Override
		public int getItemsCount() {
			// With the "now" row this is 365 rows if setIsPublicTransportation(true) was called,
			// or 4 otherwise; in the other style it is displayDays. The fields are read on every
			// call.
			return style == STYLE_WITH_NOW ? (isPublicTransportation ? 365:4) : displayDays;
		}
		@Override
		protected CharSequence getItemText(int index) {	
			// Rows 0 to 2 map to "now", today and tomorrow when the "now" row is present, or to
			// today, tomorrow and a formatted date when it is not.
			String str = "";
			if( index == 0 )
			{
				str = style == STYLE_WITH_NOW ? context.getResources().getString(com.dorlanor.R.string.sNow): context.getResources().getString(com.dorlanor.R.string.sToday);
			}else if( index == 1  )
			{
				str =  style == STYLE_WITH_NOW ? context.getResources().getString(com.dorlanor.R.string.sToday) : context.getResources().getString(com.dorlanor.R.string.sTomorrow);
			}else if ( index == 2 ){
				if( style == STYLE_WITH_NOW)
				{
					str = context.getResources().getString(com.dorlanor.R.string.sTomorrow);
				}else{
					Calendar newCalendar = (Calendar) calendar.clone();
					newCalendar.add(Calendar.DAY_OF_YEAR, index);
					str = foramteDateByLanguage(newCalendar.getTime());
				}
				
			}else{
				Calendar newCalendar = (Calendar) calendar.clone();
				// The "now" row shifts the dates by one, so with it row 3 is 2 days after the
				// calendar, and without it row n is n days after.
				if( style == STYLE_WITH_NOW)
				{
					newCalendar.add(Calendar.DAY_OF_YEAR, index - 1);
				}else{
					newCalendar.add(Calendar.DAY_OF_YEAR, index);
				}
				
				DateFormat formate = null;
				// A language setting of 4 selects year-first ordering; any other setting gives
				// day-first ordering.
				if(SettingUtil.getInstance().getLanguage() == 4)
				{
					formate = new SimpleDateFormat("yyyy-MM-dd");
				}else{
					formate = new SimpleDateFormat("dd-MM-yyyy");
				}
				
				str = style == STYLE_WITH_NOW ?	formate.format(newCalendar.getTime()) : foramteDateByLanguage(newCalendar.getTime());
			}
			return str ;

		}
	}
	
	/**
	 * Formats a date as the weekday abbreviation in the app locale followed by the numeric date.
	 * The layout is chosen by the language code found in Constant.LANGUAGE_LIST at the setting's
	 * position. Codes other than 8, 10 and 4 return the initial two-space string.
	 */
	public static String foramteDateByLanguage( Date myDate)
	{
		SimpleDateFormat sdfWeek = new SimpleDateFormat("E", Tools.getAppLocale());
		int nLanOptionPos = SettingUtil.getInstance().getLanguage();
		int nLan = Constant.LANGUAGE_LIST[nLanOptionPos];
		String s = "  ";
		switch( nLan )
		{
			case 8:
			{
				DateFormat formate = new SimpleDateFormat("dd-MM-yyyy");
				s = sdfWeek.format(myDate ) + ". " + formate.format(myDate);
			}
			break;
			case 10:
			{
				DateFormat formate = new SimpleDateFormat("dd-MM-yyyy");
				String week  = sdfWeek.format(myDate);
				// For code 10, a first character above 'Z' is shifted down by 32 to the ASCII
				// upper-case letter; replace changes every occurrence of that character in the
				// weekday text.
				if( week.charAt(0) > 'Z' )
				{
					s = week.replace(""+week.charAt(0),""+(char)(week.charAt(0)-32) )+" "+formate.format(myDate);
				}
				else
				{
					s = sdfWeek.format(myDate) + " " +formate.format(myDate);
				}
			}
			break;
			case 4:
			{
				DateFormat formate = new SimpleDateFormat("yyyy-MM-dd");
				s = sdfWeek.format(myDate) + " " +formate.format(myDate);
			}
			break;	
		}
		return s;
	}
	
	
	/**
	 * Holds the hour strings from minNum to maxNum inclusive, so row index equals hour minus
	 * minNum; the selected and other text sizes are fixed at 24 and 16.
	 */
	private class HourAdapter extends AbstractWheelTextAdapter{
		ArrayList<String> datas = new ArrayList<String>();
		
		protected HourAdapter(Context context,int currentItem, int minNum, int maxNum) {
			super(context, R.layout.wheel_day, 0, currentItem, 24, 16, currentColor,Color.parseColor("#898989"));
			setItemTextResource(R.id.wheel_day_date);  
			for( int i=minNum; i<=maxNum; i++){
				datas.add(i+"");
			}
			
		}
		@Override
		public int getItemsCount() {
			return  datas.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return datas.get(index);
		}
		
			@Override  
			public View getItem(int index, View convertView, ViewGroup parent) {
				View view = super.getItem(index, convertView, parent);
	     		TextView date = (TextView) view.findViewById(R.id.wheel_day_date); 
				date.setText(datas.get(index).toString());
				return view;
			}
	}
	
	/**
	 * Holds one string per given minute value, in the given order; currentItem is the row that
	 * starts selected.
	 */
	private class MinAdapter extends AbstractWheelTextAdapter{
		private ArrayList<String> datas = new ArrayList<String>();
		protected MinAdapter(Context context,int currentItem, Integer[] mins) {
			super(context, R.layout.wheel_day, 0, currentItem, maxSize, minSize, currentColor,defaultColor);
			setItemTextResource(R.id.wheel_day_date);  
			for(int i=0;i<mins.length;i++){
				datas.add(mins[i]+"");
			}
			
		}
		@Override
		public int getItemsCount() {
			return  datas.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			
			return  datas.get(index)+"";
		}

		@Override  
		public View getItem(int index, View convertView, ViewGroup parent) {
			View view = super.getItem(index, convertView, parent);
     		TextView date = (TextView) view.findViewById(R.id.wheel_day_date); 
			date.setText(datas.get(index).toString());
			return view;
		}

	}
}
