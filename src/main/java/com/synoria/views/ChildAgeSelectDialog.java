/*
 * Builds a full-width picker dialog from a three-wheel birth-date layout with only its first wheel
 * visible, offering child ages "<1" and 1 to 17. The constructor sets the highlight and default
 * text colours before initView runs, because the inner WheelAdapter reads both when it is built.
 * show(callback, age) stores the callback and scrolls the wheel to the given age, and getAge reads
 * the current item's text back. Each finished scroll recolours the item views so only the centred
 * one uses the highlight colour, while button clicks go to the callback by view id without
 * dismissing the dialog.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.synoria.utils.DateUtils;
import com.dorlanor.R;

import java.util.ArrayList;

import com.common.utils.views.wheelview.OnWheelChangedListener;
import com.common.utils.views.wheelview.OnWheelScrollListener;
import com.common.utils.views.wheelview.WheelView;
import com.common.utils.views.wheelview.adapters.AbstractWheelTextAdapter;

public class ChildAgeSelectDialog extends Dialog implements View.OnTouchListener,View.OnClickListener{
	
	private Context mContext;
	private View view;
	private WheelView wheelView;
	private WheelAdapter mAdapter;
	private SelectDialogCallback sdCallback;
	private int currentColor;
	private int defaultColor;
	
	public ChildAgeSelectDialog(Context context) {
		super(context, R.style.customDialog);
		mContext = context;
		// The highlight colour depends on DateUtils.isDayNight(): dark grey when it returns true,
		// white otherwise; unselected items use the mid grey set below.
		if(DateUtils.isDayNight()){
			currentColor = Color.parseColor("#464646");
		}else {
			currentColor = Color.parseColor("#ffffff");
		}
		defaultColor = Color.parseColor("#898989");
		initView();
	}
	
	private void initView(){
		Window win=getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		win.setWindowAnimations(R.style.dialogAnim);
		// Casting the context to Activity means the dialog must be created with an Activity; the
		// window is then stretched to the full display width.
		WindowManager m=((Activity)mContext).getWindowManager();
		Display d=m.getDefaultDisplay();
		WindowManager.LayoutParams p=getWindow().getAttributes();
		p.width=d.getWidth();
		getWindow().setAttributes(p);
		view=LayoutInflater.from(mContext).inflate(com.synoria.buz.R.layout.dialog_birth_select, null);
		// Touches on the root view go to onTouch, which dismisses on a release above the content
		// panel.
		view.setOnTouchListener(this);
		view.findViewById(com.synoria.buz.R.id.btn_cancel).setOnClickListener(this);
		view.findViewById(com.synoria.buz.R.id.btn_ok).setOnClickListener(this);
		wheelView=(WheelView) view.findViewById(com.synoria.buz.R.id.wheelview_year);
		view.findViewById(com.synoria.buz.R.id.wheelview_month).setVisibility(View.GONE);
		view.findViewById(com.synoria.buz.R.id.wheelview_day).setVisibility(View.GONE);
		((TextView)view.findViewById(R.id.textview_title)).setText(R.string.sAgeOfChild);
		setWheelView(wheelView);
		wheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});
        mAdapter=new WheelAdapter(mContext);
        wheelView.setViewAdapter((mAdapter));
        wheelView.addScrollingListener( new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Recolours once scrolling stops, using the text of the item that ended in the
				// centre.
				setTextViewColor(mAdapter.getItemText(wheel.getCurrentItem())+"",mAdapter);
			}
		});
        setContentView(view);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int h = view.findViewById(com.synoria.buz.R.id.poplll).getTop();
		final int y = (int) event.getY();
		// y is relative to the root view, so a release anywhere above the top of poplll, outside
		// the panel, closes the dialog; the touch is consumed either way.
		if (event.getAction() == MotionEvent.ACTION_UP && y < h) {
			dismiss();
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		// Only forwards the id of the cancel or OK button; the receiver decides whether to read
		// getAge and dismiss.
		if(sdCallback!=null){
			sdCallback.onClickCallback(view.getId());
		}
	}
	
	/**
	 * Matches by text, so every view from getTestViews showing the chosen string, e.g. "5", gets
	 * currentColor and every other view gets defaultColor.
	 */
	private void setTextViewColor(String currentItem, WheelAdapter adapter) {
		ArrayList<View> arrayList = new ArrayList<View>();
		arrayList.addAll(adapter.getTestViews());
		int size = arrayList.size();
		for (int i = 0; i < size; i++) {

			TextView mTextView = (TextView) arrayList.get(i);

			String currentText = mTextView.getText().toString();

			if (currentItem.equals(currentText)) {
				mTextView.setTextColor(currentColor);
			} else {
				mTextView.setTextColor(defaultColor);
			}
		}

	}
   
	private void setWheelView(WheelView wheelview) {
		wheelview.setWheelBackground(R.drawable.wheel_bg);
		wheelview.setShadowColor(Color.argb(0, 255, 255, 255),
				Color.argb(0, 255, 255, 255), Color.argb(0, 255, 255, 255));
		wheelview.setWheelForeground(R.drawable.wheel_val);
		wheelview.setCyclic(false);
		wheelview.setVisibleItems(3);
	}
	
	public String getAge(){
		return mAdapter.getItemText(wheelView.getCurrentItem()).toString();
	}
	
	public class WheelAdapter extends AbstractWheelTextAdapter {
		protected WheelAdapter(Context context) {
			super(context,0, 24 , 14,currentColor,defaultColor);
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Index 0 stands for under one year; every other index is its own age, so index 7
			// reads "7".
			if (index == 0) {
				return "<1";
			}
			return index + "";
		}

		@Override
		public int getItemsCount() {
			// Eighteen items give indices 0 to 17, so the highest age offered is 17.
			return 18;
		}
	}
	
	public void show(SelectDialogCallback sdCallback,String currentAge){
		this.sdCallback=sdCallback;
		try{
			// Empty and "<1" both select item 0; those paths skip the recolouring call.
			if(TextUtils.isEmpty(currentAge)){
				wheelView.setCurrentItem(0);
			}else if(currentAge.equals("<1")){
				wheelView.setCurrentItem(0);
			}else{
				// A numeric age is used directly as the index, so "12" selects item 12; a
				// non-numeric string makes parseInt throw NumberFormatException, which the catch
				// swallows, leaving the wheel unchanged, and the dialog still shows.
				wheelView.setCurrentItem(Integer.parseInt(currentAge));
				setTextViewColor(currentAge, mAdapter);
			}
		}catch(Exception e){
		}
		show();
	}
	
	
	/**
	 * Receives the clicked button's view id.
	 */
	public interface SelectDialogCallback{
		public void onClickCallback(int id);
	}

}
