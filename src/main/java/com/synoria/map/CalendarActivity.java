/*
 * Shows a date-range picker that runs from now to one year ahead, with a two-date range already
 * selected from the "firstdate"/"lastdate" extras or, failing those, tomorrow and the day after. A
 * "firstdate" whose time is 0 counts as no date. Once the picker holds more than one selected
 * date, that list is returned to the caller as the "dates" result, posted to the default EventBus,
 * and the activity finishes.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.synoria.buz.R;
import com.squareup.timessquare.CalendarPickerView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class CalendarActivity extends BaseActivity {
	private List<Date> dates;
	private Intent intent;
	private CalendarPickerView calendar;
	private ArrayList<Date> datess;
	private boolean isEventBus;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		if(intent != null){
			isEventBus = intent.getBooleanExtra("isEventBus", false);
		}
		setContentView(R.layout.activity_calendar);
		final Calendar nextYear = Calendar.getInstance();
		// Upper bound of the picker: the same moment one year from now.
		nextYear.add(Calendar.YEAR, 1);

		calendar = (CalendarPickerView) findViewById(R.id.calendar_view);
		calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener(){

			// In RANGE mode a single tap leaves one date selected, so the result is sent only
			// after a second tap closes the range.
			@Override
			public void onDateSelected(Date date) {
				/**如果事件为跨天选择**/
					if(calendar.getSelectedDates().size()>1){
						dates = calendar.getSelectedDates();
					// The same list goes to the caller through setResult and to EventBus
					// subscribers, so both get identical dates.
					intent.putExtra("dates", (Serializable)dates);
					setResult(RESULT_OK, intent);
					EventBus.getDefault().post(dates);
					finish();
				}
				
			}
			@Override
			public void onDateUnselected(Date date) {
			}
			
		});
		datess = new ArrayList<Date>();
		Date firstdate = (Date) intent.getSerializableExtra("firstdate");
		Date lastdate;
		// Epoch time 0 means "no date": if today is day 10 of a month, the range becomes day 11 to
		// day 12, and GregorianCalendar.add rolls over month and year ends.
		if(firstdate!=null && firstdate.getTime()==0){
			Date date = new Date();
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(date);
			gc.add(GregorianCalendar.DAY_OF_MONTH,1);
			firstdate = gc.getTime();//第二天的日期
			gc.add(GregorianCalendar.DAY_OF_MONTH, 1);
			lastdate = gc.getTime();
		}else{
			// Either extra may be missing, and a null here falls through to the default range
			// below.
			lastdate = (Date) intent.getSerializableExtra("lastdate");
		}

		if(firstdate!=null && lastdate!=null){
			datess.add(firstdate);
			datess.add(lastdate);
			calendar.setDecorators(Collections.emptyList());
			// The library rejects selected dates outside the init window, so passed-in dates must
			// lie between now and the one-year bound.
			calendar.init(new Date(), nextYear.getTime())
			.inMode(CalendarPickerView.SelectionMode.RANGE)
			.withSelectedDates(datess);
		}else{
			// Same default as the epoch case, built with Calendar: tomorrow and the day after.
			Calendar cal = Calendar.getInstance();
			cal.add( Calendar.DAY_OF_MONTH, 1 );
			Date date1 = cal.getTime();//利用Calendar 实现 Date日期+1天
			datess.add(date1);
			cal.add( Calendar.DAY_OF_MONTH, 1 );
			Date date2 = cal.getTime();
			datess.add(date2);
			calendar.setDecorators(Collections.emptyList());
			calendar.init(new Date(), nextYear.getTime())
			.inMode(CalendarPickerView.SelectionMode.RANGE)
			.withSelectedDates(datess);
		}
		TextView tvTitle =  (TextView) findViewById(com.dorlanor.R.id.top_bar_title);
		tvTitle.setText(com.dorlanor.R.string.sSetDate);
	}
	
}
