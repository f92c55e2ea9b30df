/*
 * Shows a bottom, full-width wheel picker that asks for either a week day or a time of day and
 * passes the result to a callback. Each showDialog call picks the mode. Week mode shows one wheel
 * of week days and reports the chosen item index. Time mode shows an hour wheel and a minute wheel
 * in 10-minute steps and reports the total minutes from getCurrentMin. Listeners on both wheels
 * recolour and resize the visible labels so the one matching the current item stands out. In
 * close-time mode, changing the hour swaps in a new minute adapter and records its first minute in
 * minStartValue, which getCurrentMin adds back. Tapping above the panel dismisses the dialog.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorlanor.R;

import java.util.ArrayList;

import com.common.utils.views.wheelview.OnWheelChangedListener;
import com.common.utils.views.wheelview.OnWheelScrollListener;
import com.common.utils.views.wheelview.adapters.AbstractWheelTextAdapter;

public class HoraireSetDialog extends Dialog implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Root of the inflated layout. onTouch measures touches against one of its children.
	 */
	private View view ;
	private Context mContext;
	private TimeAdapter minAdapter,hourAdapter;
	private WeekAdapter weekAdapter;
	/**
	 * Minute wheel step. Minute item i stands for minStartValue + i * 10 minutes.
	 */
	private int minIntervalValue = 10;
	/**
	 * Minute value of minute item 0. It is 30 when the close-time hour wheel is on item 0 and 0
	 * otherwise.
	 */
	private int minStartValue = 0;
	private com.common.utils.views.wheelview.WheelView hourWl;
	private com.common.utils.views.wheelview.WheelView minWl;
	/**
	 * Mode of the latest showDialog call. The hour-wheel listeners and the done button read it at
	 * event time.
	 */
	private boolean bWeek;
	private OnButtonClickListener onButtonClickListener;
	private TextView titleTv; //title
	private TextView doneTv;//done
	/**
	 * Colors used by setTextViewColor: currentColor for the label that matches the current item,
	 * defaultColor for all the others.
	 */
	private int defaultColor;
	private int currentColor;
	private int currentValue;
	
	
	public HoraireSetDialog(Context context) {
		super(context,R.style.customDialog );
		mContext = context;
		initView();
	}
	
	
	private void initView(){
		setWindow(mContext);
		// text colors for the selected and the other wheel items
		currentColor = mContext.getColor(R.color.blue_day);
		defaultColor = mContext.getColor(R.color.gray4);
		
		view = LayoutInflater.from(mContext).inflate(com.synoria.buz.R.layout.dialog_birth_select, null);
		titleTv = (TextView) view.findViewById(R.id.textview_title);
		doneTv = (TextView) view.findViewById(com.synoria.buz.R.id.btn_ok);
		doneTv.setOnClickListener(this);
		titleTv.setText(R.string.sSelectTime);
		view.findViewById(com.synoria.buz.R.id.btn_cancel).setOnClickListener(this);
		 //hide the year wheel
		view.findViewById(com.synoria.buz.R.id.wheelview_year).setVisibility(View.GONE);
		view.setOnTouchListener(this);
		// The layout's month wheel holds hours or week days, and its day wheel holds minutes.
		hourWl = (com.common.utils.views.wheelview.WheelView) view.findViewById(com.synoria.buz.R.id.wheelview_month);
		minWl = (com.common.utils.views.wheelview.WheelView) view.findViewById(com.synoria.buz.R.id.wheelview_day);
		setWheelView(minWl);
		setWheelView(hourWl);
		setContentView(view);
		// Restyles the labels as the wheel moves. It chooses the adapter from bWeek when the event
		// arrives, so one listener serves both modes.
		hourWl.addChangingListener( new OnWheelChangedListener()
				{
					@Override
					public void onChanged(final com.common.utils.views.wheelview.WheelView wheel, final int oldValue, final int newValue)
					{
						if (bWeek) {
							setTextViewColor(weekAdapter.getItemText(wheel.getCurrentItem()).toString(), weekAdapter);
						} else {
							setTextViewColor(hourAdapter.getItemText(wheel.getCurrentItem()).toString(), hourAdapter);
						}
					}
				});
		
		
		// Runs the same restyling once scrolling ends, so the settled item ends up highlighted.
		hourWl.addScrollingListener(new OnWheelScrollListener() 
		{
			@Override
			public void onScrollingStarted(com.common.utils.views.wheelview.WheelView wheel) 
			{
			}
			
			@Override
			public void onScrollingFinished(com.common.utils.views.wheelview.WheelView wheel) {
				if (bWeek) {
					setTextViewColor(weekAdapter.getItemText(wheel.getCurrentItem()).toString(), weekAdapter);
				} else {
					setTextViewColor(hourAdapter.getItemText(wheel.getCurrentItem()).toString(), hourAdapter);
				}
			}
		});
		
		
		// The minute wheel restyles through whichever minAdapter is current, which may have been
		// replaced by the close-time hour listener.
		minWl.addChangingListener( new OnWheelChangedListener()
		{
			@Override
			public void onChanged(final com.common.utils.views.wheelview.WheelView wheel, final int oldValue, final int newValue)
			{
				setTextViewColor(minAdapter.getItemText(wheel.getCurrentItem()).toString(), minAdapter);
			}
	});
	
	
	minWl.addScrollingListener(new OnWheelScrollListener() {
		
		@Override
		public void onScrollingStarted(com.common.utils.views.wheelview.WheelView wheel) 
		{
		}
		
		@Override
		public void onScrollingFinished(com.common.utils.views.wheelview.WheelView wheel) 
		{
			setTextViewColor(minAdapter.getItemText(wheel.getCurrentItem()).toString(), minAdapter);
		}
	});
	}
	
	/**
	 * Reads mContext rather than the argument, so mContext must already be set, as the constructor
	 * ensures. The cast requires an Activity context, and the width is set to the full default
	 * display width.
	 */
	public void setWindow(Context context){
		Window window = getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setWindowAnimations(R.style.dialogAnim); 
		WindowManager wm = ((Activity)mContext).getWindowManager();
		Display disp = wm.getDefaultDisplay();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = disp.getWidth();
		getWindow().setAttributes(params);
	}
	
	private void setWheelView(com.common.utils.views.wheelview.WheelView wheel){
		wheel.setWheelBackground(R.drawable.wheel_bg);
		// All three shadow colors have alpha 0, so the wheel shows no fade. Three items are
		// visible, and the wheel does not wrap around.
		wheel.setShadowColor(Color.argb(0,255,255,255), Color.argb(0,255,255,255), Color.argb(0,255,255,255));
		wheel.setWheelForeground(R.drawable.wheel_val);
		wheel.setCyclic(false);
		wheel.setVisibleItems(3);
	}
	/**
	 * Adapters are rebuilt on every call so the wheels match the chosen mode. Week mode starts at
	 * item 0, open time at hour item 8 and close time at hour item 9.
	 */
	public void showDialog(boolean bWeek,boolean bOpen,OnButtonClickListener onButtonClickListener){
		this.bWeek = bWeek;
		if(bWeek){
			minWl.setVisibility(View.GONE);
			weekAdapter = new WeekAdapter(mContext, currentColor, defaultColor);
			hourWl.setViewAdapter(weekAdapter);
			hourWl.setCurrentItem(0);
		}else{
			minWl.setVisibility(View.VISIBLE);
			// Open time uses hours 0 to 23 and minutes built with the 10-minute step, starting at
			// minute 0.
			if(bOpen){
				titleTv.setText(R.string.sOpenTime);
				minAdapter = new TimeAdapter(mContext, 0, 59, minIntervalValue,false, currentColor, defaultColor, 0);
				minStartValue = 0;
				hourAdapter = new TimeAdapter(mContext, 0, 23, 1,true, currentColor, defaultColor, 8);
				doneTv.setText(R.string.sNext);
			}else{
				titleTv.setText(R.string.sCloseTime);
				hourAdapter = new TimeAdapter(mContext, 0, 30, 1,true, currentColor, defaultColor, 9);
				minAdapter = new TimeAdapter(mContext, 0, 59, minIntervalValue,false, currentColor, defaultColor, 0);
				// In close-time mode only, hour item 0 builds the minute adapter from 30 with
				// minStartValue 30. Item 30 and every other item use a start of 0. The minute
				// wheel then resets to its first item. Example: hour item 0 with minute item 1
				// gives 0 * 60 + 30 + 10 = 40.
				hourWl.addChangingListener(new OnWheelChangedListener() {
					@Override
					public void onChanged(com.common.utils.views.wheelview.WheelView wheel,
							int oldValue, int newValue) {
						if(wheel.getCurrentItem() == 0){
							if(bOpen == false){
								minAdapter = new TimeAdapter(mContext, 30, 59, minIntervalValue,false, currentColor, defaultColor, 0);
								minStartValue = 30;
							}
						}else if(wheel.getCurrentItem() == 30){
							minAdapter = new TimeAdapter(mContext, 0, 30, minIntervalValue,false, currentColor, defaultColor, 0);
							minStartValue = 0;
						}else{
							minAdapter = new TimeAdapter(mContext, 0, 59, minIntervalValue,false, currentColor, defaultColor, 0);
							minStartValue = 0;
						}
						minWl.setViewAdapter(minAdapter);
						minWl.setCurrentItem(0);
					}
				});
			}
			// Adapters are attached after both branches so that either mode's choices take effect
			// before the starting hour is set.
			hourWl.setViewAdapter(hourAdapter);
			minWl.setViewAdapter(minAdapter);
			if(bOpen){
				hourWl.setCurrentItem(8);
			}else{
				hourWl.setCurrentItem(9);
			}
		}
		this.onButtonClickListener = onButtonClickListener;
		show();
	}
	
	@Override
	public void onClick(View v) {
		// Cancel dismisses the dialog. Done passes the result to the listener given to showDialog
		// without dismissing, so closing is up to that listener.
		switch (v.getId()) {
		case com.synoria.buz.R.id.btn_cancel:
			dismiss();
			break;
		case com.synoria.buz.R.id.btn_ok:
			if(bWeek){
				onButtonClickListener.click(hourWl.getCurrentItem());
			}else{
				onButtonClickListener.click(getCurrentMin());
			}
			
			break;
		default:
			break;
		}
		

	}
	
	/**
	 * Hour item * 60 + minute start + minute item * 10, e.g. items 9 and 3 give 9 * 60 + 3 * 10 = 570.
	 */
	public int getCurrentMin(){
		return hourWl.getCurrentItem()*60 + minStartValue + minWl.getCurrentItem()*minIntervalValue;
	}
	
	public interface OnButtonClickListener{
		public void click(long id);
	}
	
	/**
	 * Compares the touch y with the top of poplll. An up above that top dismisses the dialog; for
	 * example, with the top at 400, an up at y 250 closes it. The method always consumes the event
	 * by returning true.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		int h = view.findViewById(com.synoria.buz.R.id.poplll).getTop();
		int y = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if(y < h)dismiss();
		}
		return true;
	}

	/**
	 * Highlights every label whose text equals currentItem at size 25 in the current color and
	 * sets all others to size 20 in the default color. Matching is by text, so two identical
	 * labels would both be highlighted.
	 */
	public void setTextViewColor( String currentItem, AbstractWheelTextAdapter adapter){

		ArrayList<View> views = new ArrayList<View>();
		views.addAll(adapter.getTestViews());
		for (int i = 0; i < views.size(); i++) {
			TextView mTextView = (TextView) views.get(i);
			String currentText = mTextView.getText().toString();
			if (currentItem.equals(currentText)) {
				mTextView.setTextColor(currentColor);
				mTextView.setTextSize(25);
			} else {
				mTextView.setTextColor(defaultColor);
				mTextView.setTextSize(20);
			}
		}

	}
	
}
