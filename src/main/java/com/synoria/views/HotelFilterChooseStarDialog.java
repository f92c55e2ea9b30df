/*
 * Shows a dialog with five checkboxes for star ratings 1 to 5. When the done row is tapped, it
 * dismisses itself and passes the checked ratings to the callback in ascending order. The views
 * are looked up in onCreate, after the layout has been set.
 */
package com.synoria.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.synoria.buz.R;
import com.synoria.map.CustomWheelDialogCallbackInterface;

import java.util.ArrayList;
import java.util.List;

public class HotelFilterChooseStarDialog extends Dialog implements View.OnClickListener {
	private List<Integer> selectList = new ArrayList<Integer>();
	private CheckBox first;
	private CheckBox second;
	private CheckBox third;
	private CheckBox fourth;
	private CheckBox fifth;
	private CustomWheelDialogCallbackInterface callbackInterface;
	public HotelFilterChooseStarDialog(Context context, int theme, CustomWheelDialogCallbackInterface callback) {
		super(context, theme);
		this.callbackInterface = callback;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_hotel_filter_star_choose);
		initView();
	}
	
	private void initView(){
		first = (CheckBox) findViewById(R.id.first_check);
		second = (CheckBox) findViewById(R.id.second_check);
		third = (CheckBox) findViewById(R.id.third_check);
		fourth = (CheckBox) findViewById(R.id.fourth_check);
		fifth = (CheckBox) findViewById(R.id.fifth_check);
		
		View done = findViewById(R.id.done_layout);
		done.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		this.dismiss();
		// Builds a fresh list on each tap, so lists already handed to the callback do not change.
		// Nothing checked gives an empty list, and the second and fourth boxes checked give [2,
		// 4].
		selectList = new ArrayList<Integer>();
		if(first.isChecked()){
			selectList.add(1);
		}
		if(second.isChecked()){
			selectList.add(2);
		}
		if(third.isChecked()){
			selectList.add(3);
		}
		if(fourth.isChecked()){
			selectList.add(4);
		}
		if(fifth.isChecked()){
			selectList.add(5);
		}
		
		// With a null callback, the selection is discarded.
		if(callbackInterface != null){
			callbackInterface.getSelectedIndex(selectList);
		}
	}
}
