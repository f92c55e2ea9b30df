/*
 * Supplies the seven day-of-week rows for a wheel view, using the wheel_day layout and writing a
 * localized weekday name into each row's wheel_day_date text.
 */
package com.synoria.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.buz.R;

import com.common.utils.views.wheelview.adapters.AbstractWheelTextAdapter;

class WeekAdapter extends AbstractWheelTextAdapter {
	
	/**
	 * getItem later overwrites whatever the base class writes into the wheel_day_date text view
	 * set here.
	 */
	protected WeekAdapter(Context context,int currentBackgroundColor, int currentTextColor){
		super(context, R.layout.wheel_day, 0, 0, 20, 20, currentBackgroundColor, currentTextColor);
    	setItemTextResource(R.id.wheel_day_date);
	}


	@Override
	public int getItemsCount() {
		return 7;
	}

	@Override
	protected CharSequence getItemText(int index) {
		// Gives "1" to "7" for index 0 to 6; getItem then replaces this number with the weekday
		// name.
		return index+1+"";
	}
	
	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = super.getItem(index, cachedView, parent);
    	TextView tv = (TextView) view.findViewById(R.id.wheel_day_date);
    	// index is 0-based while getStringId is 1-based, so index 0 shows sMonday and index 6
    	// shows sSunday.
    	tv.setText(getStringId(index+1));
		return view;
	}
    
    // 1 = Monday ... 7 = Sunday
    public int getStringId(int weekDay){
    	// Stays 0 for any weekDay outside 1 to 7. getItem only passes 1 to 7, because
    	// getItemsCount returns 7.
    	int idResStr = 0;
		switch (weekDay) {
		case 1:
			idResStr = com.dorlanor.R.string.sMonday;
			break;
		case 2:
			idResStr = com.dorlanor.R.string.sTuesday;
			break;
		case 3:
			idResStr = com.dorlanor.R.string.sWednesday;
			break;
		case 4:
			idResStr = com.dorlanor.R.string.sThursday;
			break;
		case 5:
			idResStr = com.dorlanor.R.string.sFriday;
			break;
		case 6:
			idResStr = com.dorlanor.R.string.sSaturday;
			break;
		case 7:
			idResStr = com.dorlanor.R.string.sSunday;
			break;
		default:
			break;
		}
		
		return idResStr;
    }

}
