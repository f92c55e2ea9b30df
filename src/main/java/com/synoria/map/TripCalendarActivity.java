package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.synoria.buz.R;
import com.squareup.timessquare.CalendarPickerView;

import java.util.Calendar;
import java.util.Date;

public class TripCalendarActivity extends BaseActivity {
	
	private CalendarPickerView cpv;
	private TextView done;
	private Intent intent;

	private Date date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		setContentView(R.layout.activity_calendar);
		cpv = (CalendarPickerView) findViewById(R.id.calendar_view);
		
		
		cpv.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
			
			@Override
			public void onDateUnselected(Date date) {
				
			}
			
			@Override
			public void onDateSelected(Date date) {
				// The picker's selected date is returned under the same "date" key it was read
				// from, and the screen closes on the first tap.
				Date d = cpv.getSelectedDate();
				intent.putExtra("date", d);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		// Selectable range: from today until one year ahead
		Calendar nextYear = Calendar.getInstance();
		nextYear.add(Calendar.YEAR, 1);
		Calendar lastYear = Calendar.getInstance();
		// Adding zero years leaves this at the current moment, so the earliest selectable date is
		// today.
		lastYear.add(Calendar.YEAR, 0);

		date = (Date)intent.getSerializableExtra("date");
		// A missing date or one at epoch 0 means "not set", and a date before today is out of range,
		// so today is preselected, which keeps the selection inside the range passed to init.
		if (date == null || date.getTime() == 0 || date.before(lastYear.getTime())) {
			date = new Date();
		}

		cpv.init(lastYear.getTime(), nextYear.getTime()).inMode(CalendarPickerView.SelectionMode.SINGLE)
				.withSelectedDate(date);

		TextView tv = (TextView)findViewById(com.dorlanor.R.id.top_bar_title);
		tv.setText(com.dorlanor.R.string.sSetDate);
	}
}
