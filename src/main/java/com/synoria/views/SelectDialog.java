/*
 * Builds a full-width picker dialog whose content is chosen by the style passed to the
 * constructor. STYLE_DATE and STYLE_DATE_WITHOUT_NOW add a GetWheelView date/time wheel.
 * STYLE_PEOPLE and STYLE_PASSERGER add one count wheel, and STYLE_ADULT_CHILD adds paired adult
 * and child wheels. initData runs once per instance and leaves only that style's wheel fields
 * non-null, so each getter must match the style it reads. The ok and cancel buttons report their
 * view id through the callback set by showDialog, after which the caller reads the chosen values.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.utils.GetWheelView;
import com.synoria.utils.Tools;
import com.dorlanor.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SelectDialog extends Dialog implements View.OnClickListener, View.OnTouchListener
{

	private TextView submitTv,cancelTv, titleTv;
	private LinearLayout mLinearLayout;
	private View view;
	private SelectDialogCallback sdCallback;
	/**
	 * Style codes are compared with == against the style field. Any other value builds a dialog
	 * with only a title bar and buttons.
	 */
	public static int STYLE_PEOPLE=1;
	public static int STYLE_DATE=2;
	public static int STYLE_DATE_WITHOUT_NOW=3;
	public static int STYLE_ADULT_CHILD=4;
	public static int STYLE_PASSERGER = 5;
	private GetWheelView mGetWheelView;
	private int wheelIndex;
	private MyWheelView wheel,adultWheel,childWheel;
	private Context context;
	private int style;
	private int min,hour;
	/**
	 * Sets how many rows each count wheel gets. It is read by addWheelView during initData.
	 */
	private int maxPeople = 6;//默认设置6人
	/**
	 * Formats an abbreviated weekday name in the app locale. Only getDateInfo uses it, and only
	 * for STYLE_DATE_WITHOUT_NOW.
	 */
	SimpleDateFormat sdfWeek=new SimpleDateFormat("E",Tools.getAppLocale());
	/**默认显示14天*/
	private int disPlayDays=14;

	private boolean isPublicTransportation = false;

	public SelectDialog(Context context , int style) {
		super(context, R.style.customDialog);
		this.context = context;
		this.style = style;
		initData(context,style);
	}

	public SelectDialog(Context context, int style, int maxpeople) {
		super(context, R.style.customDialog);
		this.context = context;
		this.style = style;
		// Assigned before initData so the count wheels are sized with the caller's maximum instead
		// of the default of 6.
		this.maxPeople = maxpeople;
		initData(context,style);
	}

	public void setDisPlayDays(int disPlayDays) {
		this.disPlayDays = disPlayDays;
		// initData has already passed the constructor-time value to the wheel, so later changes
		// must be forwarded. For other styles the value is only stored.
		if (style == STYLE_DATE_WITHOUT_NOW && mGetWheelView != null)
			mGetWheelView.setDisplayDays(disPlayDays);
	}


	public void setIsPublicTransportation(boolean isPublicTransportation) {
		this.isPublicTransportation = isPublicTransportation;
		// Requires a date style, because mGetWheelView stays null for the count styles.
		mGetWheelView.setIsPublicTransportation(isPublicTransportation);
	}

	private void initData(Context context, int style)
	{

		Window dialogWindow = getWindow();
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		dialogWindow.setWindowAnimations(R.style.dialogAnim);
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = d.getWidth();  //设置宽度
		getWindow().setAttributes(p);
		view = LayoutInflater.from(context).inflate(com.synoria.buz.R.layout.popupwindow, null);
		view.setOnTouchListener(this);
		titleTv = (TextView) view.findViewById(com.synoria.buz.R.id.popTitle);
		submitTv = (TextView) view.findViewById(com.synoria.buz.R.id.btn_ok);
		submitTv.setOnClickListener(this);
		cancelTv = (TextView) view.findViewById(com.synoria.buz.R.id.btn_cancel);
		cancelTv.setOnClickListener(this);
		mLinearLayout = (LinearLayout) view.findViewById(com.synoria.buz.R.id.popll);
		// Each branch sets the title and fills popll with the style's wheel.
		if (style==STYLE_DATE) {
			mGetWheelView = new GetWheelView(context, GetWheelView.STYLE_WITH_NOW);
			mLinearLayout.addView(mGetWheelView.getWheelView());
			titleTv.setText(R.string.sSelectTime);
		}
		else if (style==STYLE_PEOPLE) {
			titleTv.setText(R.string.sSelectPeople);
			wheel = new MyWheelView(context);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			wheel.setOverScrollMode(View.OVER_SCROLL_NEVER);
			wheel.setLayoutParams(params);
			// addWheelView fills the same instance with items and returns it, so the reassignment
			// keeps the reference unchanged.
			wheel=addWheelView(wheel,context.getResources().getString(R.string.sPeople),context.getResources().getString(R.string.sPeople));
			mLinearLayout.addView(wheel);
		}
		else if (style == STYLE_PASSERGER) {
			titleTv.setText(R.string.sSelectPeople);
			wheel = new MyWheelView(context);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			wheel.setOverScrollMode(View.OVER_SCROLL_NEVER);
			wheel.setLayoutParams(params);
			wheel=addWheelView(wheel,context.getResources().getString(R.string.sPassenger),context.getResources().getString(R.string.sPassengers));
			mLinearLayout.addView(wheel);
		}  
		else if (style== STYLE_ADULT_CHILD) 
		{
			titleTv.setText(R.string.sSelectPeople);
			// Both wheels come from one inflated layout that is added as a single child.
			View v=LayoutInflater.from(context).inflate(com.synoria.buz.R.layout.hotel_filter_peoplewheel, null);
			
			adultWheel=(MyWheelView) v.findViewById(com.synoria.buz.R.id.aldut);
			adultWheel=addWheelView(adultWheel,context.getResources().getString(R.string.sAdult),context.getResources().getString(R.string.sAdults));
			
			childWheel=(MyWheelView) v.findViewById(com.synoria.buz.R.id.child);
			childWheel=addWheelView(childWheel,context.getResources().getString(R.string.sChild),context.getResources().getString(R.string.sChildren));
			mLinearLayout.addView(v);
		}
		else if(style==STYLE_DATE_WITHOUT_NOW)
		{
			mGetWheelView = new GetWheelView(context, GetWheelView.STYLE_WITHOUT_NOW);
			mGetWheelView.setDisplayDays(disPlayDays);
			mLinearLayout.addView(mGetWheelView.getWheelView());
			titleTv.setText(R.string.sSelectTime);
		}


		setContentView(view);
	}

	public void showDialog(SelectDialogCallback sd) 
	{
		this.sdCallback = sd;
		show();
	}



	@Override
	public void onClick(View v) 
	{
		if(sdCallback != null) {
			sdCallback.onClickCallback(v.getId());
		}
	}

	/*返回选择的日期和时间*/
	public String getDateInfo() 
	{	String weekDay = "";
		String time;
		// getDayy codes: -1 means now, -2 today, -3 tomorrow, and any other value is a day offset
		// from today. Month is 1-based and fields are unpadded, so today at 9:05 gives
		// year-month-day followed by "- 9:5". The tomorrow branch separates every field with
		// spaces.
		if(mGetWheelView.getDayy() == -1){
			time = "now";
		}
		else if(mGetWheelView.getDayy() == -2){
			Calendar calendar = new GregorianCalendar();
			calendar.add(Calendar.DAY_OF_MONTH, 0);
			time=calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.DAY_OF_MONTH)+"- "+mGetWheelView.getHour()+":"+mGetWheelView.getMin();
		}
		else if(mGetWheelView.getDayy() == -3){
			Calendar calendar = new GregorianCalendar();
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			time=calendar.get(Calendar.YEAR)+" "+(calendar.get(Calendar.MONTH)+1)+" "+calendar.get(Calendar.DAY_OF_MONTH)+" "+mGetWheelView.getHour()+" "+mGetWheelView.getMin();
		}
		else{
			Calendar calendar = new GregorianCalendar();
			calendar.add(Calendar.DAY_OF_MONTH, mGetWheelView.getDayy());
			// Other styles leave weekDay empty, so two spaces separate the date and the time.
			if (style == STYLE_DATE_WITHOUT_NOW)
				weekDay = sdfWeek.format(calendar.getTime());
			time=calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.DAY_OF_MONTH)+" "+weekDay+ " "+mGetWheelView.getHour()+":"+mGetWheelView.getMin();
		}
		return time;
	}
	public long getDateTime()
	{
		long times = 0;
		if(mGetWheelView.getDayy() == -1){
			// "Now" returns 1 as a marker instead of a timestamp.
			times = 1;
		}
		else{

			Calendar calendar = new GregorianCalendar();
			if(mGetWheelView.getDayy() == -2){
				calendar.add(Calendar.DAY_OF_MONTH, 0);
			}
			else if(mGetWheelView.getDayy() == -3){
				calendar .add(Calendar.DAY_OF_MONTH, 1);
			}
			else{
				calendar.add(Calendar.DAY_OF_MONTH, mGetWheelView.getDayy());

			}
			// Only hour and minute are overwritten, so seconds and milliseconds keep the current
			// clock's values.
			calendar.set(Calendar.HOUR_OF_DAY, mGetWheelView.getHour());
			calendar.set(Calendar.MINUTE, mGetWheelView.getMin());
			times = calendar.getTimeInMillis();
		}
		return times ;
	}
    public long getDate(){
        Calendar calendar = new GregorianCalendar();
        // "now" (-1) is treated like today, giving today at midnight.
        if(mGetWheelView.getDayy() == -1 || mGetWheelView.getDayy() == -2){
            calendar.add(Calendar.DAY_OF_MONTH, 0);
        }
        else if(mGetWheelView.getDayy() == -3){
            calendar .add(Calendar.DAY_OF_MONTH, 1);
        }
        else{
            calendar.add(Calendar.DAY_OF_MONTH, mGetWheelView.getDayy());

        }
        // Seconds and milliseconds are not reset, so the result is the day's midnight plus the
        // current clock's seconds and milliseconds.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        return calendar.getTimeInMillis();
    }
	/**
	 * 获取所选时分对应的毫秒值
	 */
	
	public long getTime()
	{
		String hourMin=mGetWheelView.getHour()+":"+mGetWheelView.getMin();
		// The pattern has no explicit locale. Lenient parsing accepts unpadded input such as
		// "9:5".
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		Date date = null;
		try {date = sdf.parse(hourMin);} 
		catch (ParseException e) {e.printStackTrace();}
		// The parsed Date holds only a time of day, so the result is milliseconds from the epoch
		// day's midnight in the default time zone.
		long time =date.getTime();
		return time;
	}
	/**返回选择的人数info 如2 people*/
	public String getPeopelInfo(){
		// Only STYLE_PEOPLE and STYLE_PASSERGER set wheel.
		return wheel.getSelectedItemText();
	}
	/**返回选择的人数count int*/
	public int getPeopleCount()
	{
		
		return wheel.getSeletedItem();
	}
	/*返回选择的日期和时间文本*/
	public String getDateTextInfo(){
		String time;
		// The text is the localized label or date, four spaces, and a zero-padded time. For
		// example, today with hour 9 and minute 5 gives the today label followed by "09:05". This
		// method also stores hour and min into the fields.
		int disdays=mGetWheelView.getDayy();
		if(disdays == -1){
			time = context.getResources().getString(R.string.sNow);
		}
		else{
			if(disdays == -2){
				time =  getContext().getResources().getString(R.string.sToday);
			}
			else if(disdays == -3){
				time =  getContext().getResources().getString(R.string.sTomorrow);
			}
			else{
				Calendar calendar = new GregorianCalendar();
				calendar.add(Calendar.DAY_OF_MONTH, disdays);
				// STYLE_DATE shows dd-MM-yyyy, while STYLE_DATE_WITHOUT_NOW uses GetWheelView's
				// language-based formatting.
				DateFormat sdf=new SimpleDateFormat("dd-MM-yyyy");
				if (style== STYLE_DATE_WITHOUT_NOW)
					time=GetWheelView.foramteDateByLanguage(calendar.getTime());
				else
					time=sdf.format(calendar.getTime());
			}
			min = mGetWheelView.getMin();
			hour = mGetWheelView.getHour();
			String	hourStr = pad(hour)+"";
			String	minStr = pad(min)+"";
			
			time = time +"    "+hourStr+":"+minStr;
		}
		return time;
	}
	private static String pad(int c) {
		// Adds a leading zero below 10: 7 becomes "07", and 12 stays "12".
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}
	

	@Override
	public boolean onTouch(View arg0, MotionEvent event) 
	{
		// Releases above the top of the poplll content block dismiss the dialog. Every touch on
		// the root is consumed.
		int h = view.findViewById(com.synoria.buz.R.id.poplll).getTop(); 
		int y = (int) (event.getY()); 
		if (event.getAction() == MotionEvent.ACTION_UP && y < h) { 
			dismiss();
		}
		return true;
	}
	
	public interface SelectDialogCallback{
		void onClickCallback(int viewId);
	}
	
	private MyWheelView addWheelView(MyWheelView wheel,String singleUnit,String pluralUnit){
		// Builds maxPeople values. A wheel whose singular unit equals the localized child text
		// starts at 0, and all others start at 1. With the default of 6, children get 0 to 5 and
		// adults get 1 to 6.
		Integer[] arrPeople=new Integer[maxPeople];//修改要显示的行数
		for (int i = 0; i < arrPeople.length; i++) {
			if(i==0){
				if(singleUnit.equals(context.getResources().getString(R.string.sChild))){
					arrPeople[i]=i;
				}else{
					arrPeople[i]=i+1;
				}
			}else{
				if(singleUnit.equals(context.getResources().getString(R.string.sChild))){
					arrPeople[i]=i;
				}else{
					arrPeople[i]=i+1;
				}
			}
			
		}
		// Passes both unit strings so the wheel can label counts in singular or plural form.
		wheel.setItems(Arrays.asList(arrPeople),singleUnit, pluralUnit);
		return wheel;
	}

	/**返回选择的人数info 如2 people*/
	public String getAdultInfo(){
		return adultWheel.getSelectedItemText();
	}
	/**返回选择的人数info 如2 people*/
	public String getChildInfo(){
		return childWheel.getSelectedItemText();
	}

	/**返回选择的人数count int*/
	public int getAdultCount()
	{
		return adultWheel.getSeletedItem();
	}
	/**返回选择的人数count int*/
	public int getChildCount()
	{
		return childWheel.getSeletedItem();
	}
	public void setCurrentItem(int adultCount,int childCount){
	    // In the single-wheel styles only the first argument is used and childCount is ignored.
	    // The date styles do nothing.
	    if (style== STYLE_ADULT_CHILD) {
			adultWheel.setCurrentItem(adultCount);
			childWheel.setCurrentItem(childCount);
	    } else if (style==STYLE_PEOPLE || style==STYLE_PASSERGER) {
			wheel.setCurrentItem(adultCount);
	    }
	}
	public void setWindow(Context context){
		// Repeats the window sizing and animation setup that initData already applies. It has the
		// same Activity cast on the context.
		Window dialogWindow = getWindow();  
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);   
		dialogWindow.setWindowAnimations(R.style.dialogAnim); 
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay();  
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = d.getWidth();  //设置宽度
		getWindow().setAttributes(p);
	}
}
