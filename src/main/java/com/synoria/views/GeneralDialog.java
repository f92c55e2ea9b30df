/*
 * Shows a bottom-anchored, full-width dialog with an optional title, up to five text rows and an
 * optional cancel row, all from one inflated layout. The constructor sets up the window first and
 * then looks up every row once. The setters then make rows visible and fill in their text. A click
 * on an item row reports that row's index, 0 to 4, to the listener given to setItems. The cancel
 * row, once wired by setCancelStr(int), reports -1 to the listener stored by the latest setItems
 * call. The setters only ever reveal rows, so a row shown once stays visible on later calls.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorlanor.R;

public class GeneralDialog extends Dialog implements View.OnClickListener{

	private View view;
	private View titleLayout;
	private TextView titleTv;
	private View item1Layout;
	private TextView item1Tv;
	private View item2Layout;
	private TextView item2Tv;
	private View item3Layout;
	private TextView item3Tv;
	private View item4Layout;
	private TextView item4Tv;
	private View item5Layout;
	private TextView item5Tv;
	private View cancelLayout;
	private TextView cancelTv;
	/**
	 * Set by every setItems call. The cancel row reads this field when clicked, so it reports to
	 * whatever listener was stored last.
	 */
	private OnDilagItemClickLister lister;
	
	/**
	 * Window setup runs before the layout is inflated, and both steps use the same context.
	 */
	public GeneralDialog(Context context) {
		super(context, R.style.customDialog);
		init(context);
		initView(context);
	}
	
	/**
	 * Casts the context to Activity to read the display width, so the dialog must be built from an
	 * Activity. Bottom gravity, zero decor padding and the full display width together make the
	 * dialog span the screen edge to edge.
	 */
	public void init(Context context){    
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setWindowAnimations(R.style.dialogAnim); 
		WindowManager wm = ((Activity)context).getWindowManager();
		Display disp = wm.getDefaultDisplay();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = disp.getWidth();
		getWindow().setAttributes(params);
	}
	
	private void initView(Context context){
		view = LayoutInflater.from(context).inflate(com.synoria.buz.R.layout.dialog_general_layout, null);
		setContentView(view);
		
		titleTv = (TextView) view.findViewById(R.id.title_tv);
		
		cancelLayout = view.findViewById(com.synoria.buz.R.id.layout_cancel);
		cancelTv = (TextView) view.findViewById(R.id.cancel);
		
		titleLayout = view.findViewById(com.synoria.buz.R.id.layout_title);
		
		item1Tv = (TextView) view.findViewById(com.synoria.buz.R.id.textview_1);
		item2Tv = (TextView) view.findViewById(com.synoria.buz.R.id.textview_2);
		item3Tv = (TextView) view.findViewById(com.synoria.buz.R.id.textview_3);
		item4Tv = (TextView) view.findViewById(com.synoria.buz.R.id.textview_4);
		item5Tv = (TextView) view.findViewById(com.synoria.buz.R.id.textview_5);
		
		item1Layout = view.findViewById(com.synoria.buz.R.id.layout_item_1);
		item2Layout = view.findViewById(com.synoria.buz.R.id.layout_item_2);
		item3Layout = view.findViewById(com.synoria.buz.R.id.layout_item_3);
		item4Layout = view.findViewById(com.synoria.buz.R.id.layout_item_4);
		item5Layout = view.findViewById(com.synoria.buz.R.id.layout_item_5);
	}
	
	
	/**
	 * Left empty because each row gets its own anonymous listener instead.
	 */
	@Override
	public void onClick(View v) {
	}

	/**
	 * A null string leaves the title row as it was.
	 */
	public void setTitleStr(String str){
		if(str != null){
			titleLayout.setVisibility(View.VISIBLE);
			titleTv.setText(str);
		}
	}
	
	/**
	 * Sets the text only and attaches no click handler to the cancel row.
	 */
	public void setCancelStr(String str){
		if(str != null){
			cancelLayout.setVisibility(View.VISIBLE);
			cancelTv.setText(str);
		}
	}
	
	/**
	 * A resource id of 0 is ignored. Only this overload wires the cancel click, which sends -1 to
	 * the stored listener.
	 */
	public void setCancelStr(int strId){
		if(strId != 0){
			cancelLayout.setVisibility(View.VISIBLE);
			cancelLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(lister != null){
						lister.onClick(-1);
					}
				}
			});
			cancelTv.setText(strId);
		}
	}
	
	public void setTitleStr(int strId){
		if(strId != 0){
			titleLayout.setVisibility(View.VISIBLE);
			titleTv.setText(strId);
		}
	}
	
	/**
	 * Row i shows items[i] and reports i when clicked. Positions past 4 have no row.
	 */
	public void setItems(int[] items, OnDilagItemClickLister lister){
		this.lister = lister;
		if(items != null) {
			for(int i=0; i< items.length; i++){
				final int position = i;
				getItemLayoutByPosition(i).setVisibility(View.VISIBLE);
				getItemTvByPosition(i).setText(items[i]);
				getItemLayoutByPosition(i).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This check reads the method parameter captured when the row was bound,
						// not the field.
						if(lister != null){
							lister.onClick(position);
						}
					}
				});
			}
		}
	}
	
	public void setItems(String[] items, OnDilagItemClickLister lister){
		this.lister = lister;
		if(items != null) {
			for(int i=0; i< items.length; i++){
				final int position = i;
				getItemLayoutByPosition(i).setVisibility(View.VISIBLE);
				getItemTvByPosition(i).setText(items[i]);
				getItemLayoutByPosition(i).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(lister != null){
							lister.onClick(position);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Maps positions 0 to 4 onto the five text views. Any other position returns null.
	 */
	private TextView getItemTvByPosition(int position){
		TextView tv = null;
		switch (position) {
		case 0:
			tv = item1Tv;
			break;
		case 1:
			tv = item2Tv;
			break;
		case 2:
			tv = item3Tv;
			break;
		case 3:
			tv = item4Tv;
			break;
		case 4:
			tv = item5Tv;
			break;
		}
		return tv;
	}
	
	/**
	 * Uses the same mapping for the clickable row containers and also returns null outside 0 to 4.
	 */
	private View getItemLayoutByPosition(int position){
		View l = null;
		switch (position) {
		case 0:
			l = item1Layout;
			break;
		case 1:
			l = item2Layout;
			break;
		case 2:
			l = item3Layout;
			break;
		case 3:
			l = item4Layout;
			break;
		case 4:
			l = item5Layout;
			break;
		}
		return l;
	}
	
	
	/**
	 * OnDilagItemClickLister.
	 * Interface definition for callback invoked when an item or cancel is clicked (cancel passes -1).
	 */
	public interface OnDilagItemClickLister{
		public void onClick(int position);
	}
}
