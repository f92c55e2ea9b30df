/*
 * Lets the user pick a contiguous range of star ratings from a five-row list, or the buxian option
 * that unchecks every star. clickPos holds at most two list positions, the ends of the range, in
 * ascending order. changeState updates it on each tap, and selectRange turns it into checked flags
 * on starList before the adapter redraws. initView must run before getIntentData, which maps the
 * incoming lowStar and highStar extras to positions through starList. If no star ends up checked,
 * the buxian box is checked again.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.adapters.StarFilterAdapter;
import com.synoria.map.bean.StarBean;
import com.synoria.views.StarCheckBox;

import java.util.LinkedList;
import java.util.List;

public class HotelFilterStarChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener{
	private ListView starListView;
	private List<StarBean> starList;
	List<Integer> clickPos = new LinkedList<Integer>(); 
	private StarFilterAdapter adapter;
	private View buxianView;
	private StarCheckBox buxianCheckBox;
	private boolean isBuxian = false;
	private TextView done;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_filter_choose_star);
		initView();
		getIntentData();
	}
	
	private void getIntentData(){
		
		Intent intent = getIntent();
		if(intent != null){
			// -1 stands for a missing extra. No row matches it, so that end of the range is not
			// added.
			int lowStar = intent.getIntExtra("lowStar", -1);
			int highStar = intent.getIntExtra("highStar", -1);
			isBuxian = intent.getBooleanExtra("isBuxian", false);
			int highPostion = -1;
			int lowPostion = -1;
			if(isBuxian){
				buxianCheckBox.setChecked(true);
				clickPos.clear();
			}else{
				buxianCheckBox.setChecked(false);
				for (int i = 0; i < starList.size(); i++) {
					if(starList.get(i).getStarNum() == lowStar){
						lowPostion = i;
					}

					if(starList.get(i).getStarNum() == highStar){
						highPostion = i;
					}
				}
				// Because positions run from five stars down to one, the higher star has the
				// smaller position and goes to the front, which keeps clickPos ascending. For
				// example, lowStar 3 and highStar 5 give positions 2 and 0, so clickPos becomes
				// [0, 2].
				if(highPostion != -1)
					clickPos.add(0,highPostion);
				
				if(lowPostion != -1)
					clickPos.add(lowPostion);

				selectRange();
			}
		}
	}

	private void initView() {
		buxianView = findViewById(R.id.buxain_layout);
		buxianView.setOnClickListener(this);
		buxianCheckBox = (StarCheckBox) findViewById(R.id.buxian_check);
		// Positions 0 to 4 hold stars 5 to 1.
		starList = new LinkedList<StarBean>();
		for (int i = 5; i > 0; i--) {
			StarBean starBean = new StarBean();
			starBean.setStarNum(i);
			starBean.setListViewPos(i - 5);
			starList.add(starBean);
		}
		starListView = (ListView) findViewById(R.id.star_listView);
		adapter = new StarFilterAdapter(starList, this);
		starListView.setAdapter(adapter);
		starListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos,
			long id) {
		// Tapping a star while buxian is checked unchecks that box and starts a fresh selection
		// from this tap.
		if(buxianCheckBox.isChecked()){
			isBuxian = false;
			clickPos.clear();
			buxianCheckBox.setChecked(false);
		}
		if(isBuxian){
			clickPos.clear();
			changeState(pos);
		}else{
			changeState(pos);
		}
			
		
	}
	
	/**
	 * With no ends, the tap becomes the single end. With one end, a different position extends the
	 * range on its side, and the same position removes it. With two ends, a tap outside the range
	 * moves the nearer end outward, and a tap on an end pulls that end in by one. For example, [1,
	 * 3] with a tap on 1 gives [2, 3]; a tap on 4 then gives [2, 4].
	 */
	public void changeState(int pos){
		int size = clickPos.size();
		if(size == 0){
			clickPos.add(pos);
		}else if(size == 1){
			if(pos > clickPos.get(0)){
				clickPos.add(pos);
			}else if(pos < clickPos.get(0)){
				clickPos.add(0, pos);
			}else if(pos == clickPos.get(0)){
				clickPos.remove(0);
			}
		}else if(size == 2){
			if(pos < clickPos.get(0)){
				clickPos.set(0, pos);
			}else if(pos > clickPos.get(1)){
				clickPos.set(1, pos);
			}else if(pos == clickPos.get(0)){
				if(clickPos.get(0) != clickPos.get(1))
					clickPos.set(0, pos + 1);
			}else if(pos == clickPos.get(1)){
				if(clickPos.get(0) != clickPos.get(1))
					clickPos.set(1, pos - 1);
			}
		}
		selectRange();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * A single entry checks only that row. Two entries check every row from i to j and uncheck the
	 * rest. An empty list unchecks all rows.
	 */
	public void selectRange(){
		
		if(clickPos.size() == 1){
			starList.get(clickPos.get(0)).setIsChecked(true);
		}else if(clickPos.size() == 2){
			int i = clickPos.get(0);
			int j = clickPos.get(1);
			if(i == j){
				if(starList.get(i).isChecked()){
					starList.get(i).setIsChecked(false);
					clickPos.remove(0);
				}else{
					starList.get(i).setIsChecked(true);
					clickPos.clear();
					clickPos.add(i);
				}
				
			}
			for (int k = 0; k < i; k++) {
				starList.get(k).setIsChecked(false);
			}
			
			for (int k = i; k <= j; k++) {
				starList.get(k).setIsChecked(true);
			}
			
			for (int k = j + 1; k < starList.size(); k++) {
				starList.get(k).setIsChecked(false);
			}
		}else if(clickPos.size() == 0){
			for (int i = 0; i < starList.size(); i++) {
				starList.get(i).setIsChecked(false);
			}
		}
		
		// The count is taken after the update. Zero checked rows puts the screen back into the
		// buxian state.
		int checkedCount = 0;
		for (int i = 0; i < starList.size(); i++) {
			if(starList.get(i).isChecked())
				checkedCount ++;
		}
		if(checkedCount == 0){
			buxianCheckBox.setChecked(true);
			isBuxian = true;
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.buxain_layout:
			// Checking buxian unchecks every row and sets clickPos to the full span 0 to 4. The
			// next star tap clears that span, because the box is then checked. Tapping this layout
			// while the box is already checked only redraws.
			if(!buxianCheckBox.isChecked()){
				isBuxian = true;
				buxianCheckBox.setChecked(true);
				for (int i = 0; i < starList.size(); i++) {
					starList.get(i).setIsChecked(false);
					clickPos.clear();
				}
				clickPos.add(0,0);
				clickPos.add(1,starList.size()-1);
			}
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

}
