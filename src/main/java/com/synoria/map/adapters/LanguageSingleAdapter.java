/*
 * Lists the strings in nameArrs as rows with a check box, and only the row at currCheckedPos is
 * checked. Tapping a row reports its position to the ClickCallBack, moves the check to that row
 * and redraws the list. In currency mode, rows 0 to 3 get a localized currency name appended.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.synoria.buz.R;

public class LanguageSingleAdapter extends BaseAdapter {
	private String[] nameArrs;
	private LayoutInflater mInflate;
	/**
	 * The two-argument constructor leaves this at 0, so row 0 starts checked. It also leaves the
	 * callback null, so taps only move the check.
	 */
	private int currCheckedPos ;
	private ClickCallBack mCallBack;
	private boolean isCurrency = false;
	private Context mContext;
	
	public LanguageSingleAdapter(Context context,String[] nameArrs){
		this.nameArrs=nameArrs;
		this.mContext = context;
		mInflate = LayoutInflater.from(mContext);
	}
	
	public LanguageSingleAdapter(Context context,String[] nameArrs,int currCheckedPos,boolean isCurrency,ClickCallBack callback){
		this.mContext = context;
		this.nameArrs=nameArrs;
		this.mCallBack=callback;
		this.currCheckedPos=currCheckedPos;
		mInflate = LayoutInflater.from(mContext);
		this.isCurrency = isCurrency;
	}

	/**
	 * Replaces both the rows and the checked row, then redraws.
	 */
	public void setData(String[] nameArrs,int currCheckedPos){
		this.nameArrs=nameArrs;
		this.currCheckedPos = currCheckedPos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return nameArrs==null?0:nameArrs.length;
	}
	
	@Override
	public Object getItem(int postion) {
		return nameArrs[postion];
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(final int position, View contentView,
			ViewGroup parent) {
		if (contentView == null) {
			contentView = mInflate.inflate(R.layout.language_list_view_item, null);
		}
		
		View itemLayout = contentView.findViewById(R.id.item_layout);
		TextView nameView = (TextView) contentView.findViewById(R.id.name);
		// Positions 0 to 3 map to fixed currency strings in that order. Any higher position keeps
		// showName empty, so for example row 4 shows blank text.
		if(isCurrency){
			String nameArr= nameArrs[position];
			String showName = "";
			switch (position) {
			case 0://人民币
				showName = nameArr+" - "+mContext.getString(com.dorlanor.R.string.sCurrencyCNY);
				break;
			case 1://美元
				showName = nameArr+" - "+mContext.getString(com.dorlanor.R.string.sCurrencyUSD);
				break;
			case 2://欧元
				showName = nameArr+" - "+mContext.getString(com.dorlanor.R.string.sCurrencyEUR);
				break;
			case 3://英镑
				showName = nameArr+" - "+mContext.getString(com.dorlanor.R.string.sCurrencyGBP);
				break;
			default:
				break;
			}
			nameView.setText(showName);
		}else{
			nameView.setText(nameArrs[position]);
		}
		
		final CheckBox checkBox = (CheckBox)contentView.findViewById(R.id.check_box);
		// Both branches are needed because recycled rows would otherwise keep a stale check.
		if(currCheckedPos==position){
			checkBox.setChecked(true);
		}else{
			checkBox.setChecked(false);
		}
		
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The callback runs before currCheckedPos changes, so while it runs the adapter
				// still holds the old selection.
				if(mCallBack!=null){
					mCallBack.onCallBack(position);
					
				}
				checkBox.setChecked(true);
				currCheckedPos = position;
				notifyDataSetChanged();
			}
		};
		itemLayout.setOnClickListener(listener);
		
		return contentView;
	}

}
