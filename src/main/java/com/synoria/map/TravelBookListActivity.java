/*
 * Shows a grid of travel book entries (virtual city visits or popular destinations) built from
 * data in the launching Intent. It uses 2 columns in portrait and 4 in landscape. getIntentData
 * must run before initView, which picks the title by whether heliVisitBeanList is present and
 * hands the book, the list and cityId to TravelBookListAdapter.
 */
package com.synoria.map;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.map.adapters.TravelBookListAdapter;
import com.synoria.map.bean.HeliVisitBean;
import com.synoria.views.SwipeBackActivity;

import java.util.List;

public class TravelBookListActivity extends SwipeBackActivity {
	private TravelBookDetailBean travelBookDetailBean;
	GridView gridView;
	/**
	 * Stays empty when the Intent carries no title.
	 */
	String title = "";
	private List<HeliVisitBean> heliVisitBeanList;
	private int cityId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_book_list);
		getIntentData();
		initView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (gridView != null) {
				gridView.setNumColumns(2);
			}
		} else {
			if (gridView != null) {
				gridView.setNumColumns(4);
			}
		}
	}

	public void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			travelBookDetailBean = (TravelBookDetailBean) intent
					.getSerializableExtra("travelBookbean");
			title = intent.getStringExtra("title");
			heliVisitBeanList = (List<HeliVisitBean>) intent
					.getSerializableExtra("heliVisitBeanList");
			// Defaults to -1 when the launching Intent gives no city id.
			cityId = intent.getIntExtra("cityId", -1);
		}
	}

	public void initView() {
		TextView titleText = (TextView) findViewById(com.dorlanor.R.id.top_bar_title);
		// A non-null heliVisitBeanList selects the virtual city title, and its absence selects
		// popular destinations.
		if (heliVisitBeanList != null) {
			titleText.setText(com.dorlanor.R.string.sVirtualCity);
		} else {
			titleText.setText(com.dorlanor.R.string.sPopularDestinations);
		}

		gridView = (GridView) findViewById(R.id.trip_gridView);
		Configuration configuration = this.getResources().getConfiguration();
		// Here only landscape gets 4 columns, and any other orientation gets 2.
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			gridView.setNumColumns(4);
		} else {
			gridView.setNumColumns(2);
		}
		TravelBookListAdapter adapter = new TravelBookListAdapter(this,
				travelBookDetailBean, heliVisitBeanList, cityId);
		gridView.setAdapter(adapter);
	}

}
