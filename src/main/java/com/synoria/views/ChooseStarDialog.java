/*
 * Lets the user pick a contiguous range of star ratings from a list running 5 down to 1, or the
 * buxian row instead of a range. clickPos holds up to two list positions as the range ends,
 * smaller first. changeState edits it on each tap, and selectRange rewrites each StarBean's
 * checked flag from it, re-checking the buxian box when nothing is left selected. initData seeds
 * clickPos from the lowStar and highStar passed in, and the done button turns clickPos back into
 * star numbers for ChooseStarCallback.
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
import android.widget.AdapterView;
import android.widget.ListView;

import com.synoria.map.ChooseStarCallback;
import com.synoria.map.adapters.StarFilterAdapter;
import com.synoria.map.bean.StarBean;
import com.dorlanor.R;

import java.util.LinkedList;
import java.util.List;

public class ChooseStarDialog extends Dialog implements View.OnClickListener,View.OnTouchListener,AdapterView.OnItemClickListener{

	private List<StarBean> starList;
	private ListView starListView;
	private StarFilterAdapter adapter;
	private Context context;
	private View buxianView,doneView;
	private View cancelView;
	private boolean isUnSelectAll;
	private boolean isSelectAll;
	/**
	 * List positions, not star numbers: index 0 is five stars and index 4 is one star.
	 */
	List<Integer> clickPos=new LinkedList<Integer>();
	private StarCheckBox buxianCheckBox;
	private int lowStar;
	private int highStar;
	private ChooseStarCallback callback;
	private int style;
	public ChooseStarDialog(Context context,int style,int lowStar,int highStar,boolean isChoosed,ChooseStarCallback callback) {
		super(context,style);
		this.style=style;
		this.context=context;
		this.lowStar=lowStar;
		this.highStar=highStar;
		this.isSelectAll=isChoosed;
		this.callback=callback;
		initView(context);
		initData();
	}
	
	private void initData(){
		int lowPos=-1;
		int highPos=-1;
		if(isSelectAll){
			buxianCheckBox.setChecked(true);
			clickPos.clear();
		}else{
			buxianCheckBox.setChecked(false);
			// With lowStar 2 and highStar 4, lowPos is 3 and highPos is 1, giving clickPos [1, 3]
			// and checking the 4, 3 and 2 star rows; equal lowStar and highStar give the same
			// position twice, which selectRange collapses to one entry.
			for(int i=0;i<starList.size();i++){
				if(starList.get(i).getStarNum()==lowStar){
					lowPos=i;
				}
				if(starList.get(i).getStarNum()==highStar){
					highPos=i;
				}
			}
			if(highPos!=-1){
				// The high star sits at the lower list position because the list runs 5 down to 1,
				// so it goes first; lowPos follows it, or is the only entry when highPos is missing.
				clickPos.add(0,highPos);
			}
			if(lowPos!=-1){
				clickPos.add(lowPos);
			}
			selectRange();
			
		}
	}
	
	
	
	private void initView(Context context){
		Window win=getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		win.setWindowAnimations(R.style.dialogAnim);
		WindowManager m=((Activity)context).getWindowManager();
		Display d=m.getDefaultDisplay();
		WindowManager.LayoutParams p=getWindow().getAttributes();
		p.width=d.getWidth();
		getWindow().setAttributes(p);
		View view = LayoutInflater.from(context).inflate(com.synoria.buz.R.layout.activity_hotel_filter_choose_star, null);
		view.setOnTouchListener(this);
		setContentView(view);
		buxianView = view.findViewById(com.synoria.buz.R.id.buxain_layout);
		buxianView.setOnClickListener(this);
		buxianCheckBox=(StarCheckBox) view.findViewById(com.synoria.buz.R.id.buxian_check);
		doneView=view.findViewById(com.synoria.buz.R.id.star_done);
		cancelView=view.findViewById(com.synoria.buz.R.id.star_cancel);
		doneView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		// Five beans with star numbers 5 to 1 in list order, so list position p holds star 5 - p;
		// listViewPos gets i - 5, from 0 down to -4.
		starList = new LinkedList<StarBean>();
		for (int i = 5; i > 0; i--) {
			StarBean starBean = new StarBean();
			starBean.setStarNum(i);
			starBean.setListViewPos(i - 5);
			starList.add(starBean);
		}
		starListView=(ListView) view.findViewById(com.synoria.buz.R.id.star_listView);
		if(starListView!=null){
			adapter=new StarFilterAdapter(starList, context);
			starListView.setAdapter(adapter);
			starListView.setOnItemClickListener(this);
		}
		
	}

	@Override
	public void onClick(View view) {
		int id=view.getId();
		switch(id){
		case com.synoria.buz.R.id.star_cancel:
			dismiss();
			break;
		case com.synoria.buz.R.id.star_done:
			int low=0;
			int high=0;
			// Two positions turn into low and high star numbers. low comes from the smaller
			// position, which is the larger star; the callback gets every star from high to low.
			if(clickPos.size()==2){
				low= starList.get(clickPos.get(0)).getStarNum();
				high= starList.get(clickPos.get(1)).getStarNum();
			}else if(clickPos.size()==1){
				low= starList.get(clickPos.get(0)).getStarNum();
				high= starList.get(clickPos.get(0)).getStarNum();
			}else if(clickPos.size()==0){
				
			}
			if(callback!=null){
				List<Integer> stars=new LinkedList<Integer>();
				// For positions 1 and 3, low is 4 and high is 2, so the callback receives [2, 3,
				// 4]; with clickPos empty both stay 0 and the star>0 test yields an empty list.
				for(int star=high;star>0&&star<=low;star++){
					stars.add(star);
				}
				callback.chooseStarCallback(stars);
			}
			dismiss();
			break;
		case com.synoria.buz.R.id.buxain_layout:
			// Choosing buxian clears every star's checked flag but sets clickPos to the full span
			// [0, 4], so pressing done afterwards reports stars 1 to 5; tapping it while already
			// checked changes nothing.
			if (!buxianCheckBox.isChecked()) {
				isSelectAll = true;
				buxianCheckBox.setChecked(true);
				for (int i = 0; i < starList.size(); i++) {
					starList.get(i).setIsChecked(false);
					clickPos.clear();
				}
				clickPos.add(0, 0);
				clickPos.add(1, starList.size() - 1);
			}
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// v is the root view this listener was set on, so a release above poplll's top dismisses;
		// every touch is consumed.
		int h = v.findViewById(com.synoria.buz.R.id.poplll).getTop();
		final int y = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_UP && y < h) {
			dismiss();
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long position) {
		// The first star tap after buxian drops the full-span clickPos so the tap starts a new
		// range.
		if(buxianCheckBox.isChecked()){
			isSelectAll=false;
			clickPos.clear();
			buxianCheckBox.setChecked(false);
		}
		if (isSelectAll) {
			clickPos.clear();
			changeState(pos);
		} else {
			changeState(pos);
		}
	}
	
	/**
	 * Taps at an end of a two-position range shrink it inward: with [1, 3], tapping 1 gives [2, 3]
	 * and tapping 3 gives [1, 2]; a tap outside moves the end on that side, and tapping 2 changes
	 * nothing. With one entry, tapping it again removes it.
	 */
	public void changeState(int pos){
		int size=clickPos.size();
		if(size==0){
			clickPos.add(pos);
		}else if(size==1){
			if(pos>clickPos.get(0)){
				clickPos.add(pos);
			}else if(pos<clickPos.get(0)){
				clickPos.add(0,pos);
			}else if(pos==clickPos.get(0)){
				clickPos.remove(0);
			}
		}else if(size==2){
			if(pos<clickPos.get(0)){
				clickPos.set(0, pos);
			}else if(pos>clickPos.get(1)){
				clickPos.set(1, pos);
			}else if(pos==clickPos.get(0)){
				if(clickPos.get(0)!=clickPos.get(1)){
					clickPos.set(0, pos+1);
				}	
			}else if(pos==clickPos.get(1)){
				if(clickPos.get(0)!=clickPos.get(1)){
					clickPos.set(1, pos-1);
				}
			}
		}
		selectRange();
		adapter.notifyDataSetChanged();
	}
	
	public void selectRange(){
		if (clickPos.size() == 1) {
			starList.get(clickPos.get(0)).setIsChecked(true);
		} else if (clickPos.size() == 2) {
			int begin = clickPos.get(0);
			int endPos = clickPos.get(1);
			// When shrinking makes both ends equal, either branch leaves a single entry, and the
			// loops below still mark that position checked, so [2, 2] ends as [2] with row 2
			// checked.
			if(begin==endPos){
				if(starList.get(begin).isChecked()){
					starList.get(begin).setIsChecked(false);
					clickPos.remove(0);
				}else{
					starList.get(begin).setIsChecked(true);
					clickPos.clear();
					clickPos.add(begin);
				}
			}
			for (int i = 0; i < begin; i++) {
				starList.get(i).setIsChecked(false);
			}
			for (int i = begin; i <= endPos; i++) {
				starList.get(i).setIsChecked(true);
			}
			for (int i = endPos + 1; i < starList.size(); i++) {
				starList.get(i).setIsChecked(false);
			}
		} else if (clickPos.size() == 0) {
			for (int i = 0; i < starList.size(); i++) {
				starList.get(i).setIsChecked(false);
			}
		}
		// With no star checked the buxian box is checked again and isSelectAll set, so an emptied
		// selection falls back to buxian.
		int selectCount=0;
		for(int i=0;i<starList.size();i++){
			if(starList.get(i).isChecked()){
				selectCount++;
			}
		}
		if(selectCount==0){
			buxianCheckBox.setChecked(true);
			isSelectAll=true;
		}
		adapter.notifyDataSetChanged();
	}

}
