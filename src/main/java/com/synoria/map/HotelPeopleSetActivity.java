/*
 * Edits a list of per-room HotelPeopleSetBean entries, up to MAXROOM rooms, in a ListView with a
 * footer row that appends a room. The list arrives as the "list" extra; if it is missing or empty,
 * one default room is created. The adapter works on this same list object, so rows appear by
 * appending to the list and calling notifyDataSetChanged. The send button returns the list by
 * EventBus post or as the "people" result extra, depending on the "isEventBus" extra, and then
 * closes the screen.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.adapters.HotelPeopleSetAdapter;
import com.synoria.map.bean.HotelPeopleSetBean;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HotelPeopleSetActivity extends BaseActivity implements View.OnClickListener {
	private ListView mListView;
	private View footView;
	private HotelPeopleSetAdapter mAdapter;
	private final int MAXROOM = 8;
	private List<HotelPeopleSetBean> hotelPeopleSetBeanList;
	private boolean isEventBus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_people_set);
		initView();
		getIntentData();
		initData();
	}

	private void initView() {
		TextView title = (TextView) findViewById(com.dorlanor.R.id.top_bar_title);
		title.setText(com.dorlanor.R.string.sSelectPeople);
		View sendBtn = findViewById(com.dorlanor.R.id.send_btn);
		sendBtn.setVisibility(View.VISIBLE);
		sendBtn.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.listview);
		footView = LayoutInflater.from(HotelPeopleSetActivity.this).inflate(R.layout.footview_hotel_people_set, null);
		footView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HotelPeopleSetBean hotelPeopleSetBean = new HotelPeopleSetBean();
				hotelPeopleSetBeanList.add(hotelPeopleSetBean);
				mAdapter.notifyDataSetChanged();
				// The footer hides as soon as the list reaches eight rooms, so no more can be
				// added from it.
				if(hotelPeopleSetBeanList.size() == MAXROOM)
					footView.setVisibility(View.GONE);
				mListView.setSelection(mListView.getChildCount() - 1);
			}
		});
	}

	private void getIntentData() {
		Intent intent = getIntent();
		// Null when the extra is missing; initData replaces null or empty with a single default
		// room.
		hotelPeopleSetBeanList = (List<HotelPeopleSetBean>) intent.getSerializableExtra("list");
		isEventBus = intent.getBooleanExtra("isEventBus", false);
	}

	private void initData() {
		if(hotelPeopleSetBeanList == null || hotelPeopleSetBeanList.size() == 0){
			hotelPeopleSetBeanList = new ArrayList<HotelPeopleSetBean>();
			HotelPeopleSetBean hotelPeopleSetBean = new HotelPeopleSetBean();
			hotelPeopleSetBeanList.add(hotelPeopleSetBean);
		}
		// The footer is attached only while under the limit, so a list that already holds eight
		// rooms shows no add row. It is added before setAdapter, as older ListView versions
		// require.
		if(hotelPeopleSetBeanList.size() < MAXROOM)
			mListView.addFooterView(footView);

		mAdapter = new HotelPeopleSetAdapter(hotelPeopleSetBeanList, this);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case com.dorlanor.R.id.send_btn:
			Intent intent = new Intent();
			// The intent is used only when isEventBus is false; otherwise the list goes out on the
			// EventBus.
			intent.putExtra("people", (Serializable) hotelPeopleSetBeanList);
			if(isEventBus){
				EventBus.getDefault().post(hotelPeopleSetBeanList);
			} else {
				setResult(RESULT_OK, intent);
			}
			finish();
			break;
			
		case R.id.layout_add_room:
			
			HotelPeopleSetBean bean = new HotelPeopleSetBean();
			hotelPeopleSetBeanList.add(bean);
			mAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Counts blank entries, where TextUtils.isEmpty is true for both null and "". A null array
	 * counts as one blank. For example, {"3", "", null} gives 2.
	 */
	private int emptyCount(String[] ages){
		if(ages == null)
			return 1;
		int ret = 0;
		for(int i=0; i < ages.length; i++){
			if(TextUtils.isEmpty(ages[i])){
				ret++;
			}
		}
		return ret;
	}

}
