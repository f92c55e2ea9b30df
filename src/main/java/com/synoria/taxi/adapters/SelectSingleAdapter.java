/*
 * Single-choice list of strings: each row has a name and a check box, and tapping a row moves
 * currCheckedPos, redraws, and reports the position and text to SelectSingleCallBack. The
 * two-argument constructor leaves currCheckedPos at 0 and the callback null, so row 0 starts
 * ticked and taps are not reported.
 */
package com.synoria.taxi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.synoria.buz.R;

import java.util.List;

public class SelectSingleAdapter extends BaseAdapter {

	private List<String> list;
	private Context mContext;
	private LayoutInflater mInflate;
	private SelectSingleCallBack mCallBack;
	private int currCheckedPos;
	
	public SelectSingleAdapter(Context context, List<String> datas, int currCheckedPos, SelectSingleCallBack callBack){
		this.mContext = context;
		this.list = datas;
		this.mCallBack = callBack;
		this.currCheckedPos = currCheckedPos;
		mInflate = LayoutInflater.from(mContext);
	}
	
	
	
	public SelectSingleAdapter(Context context, List<String> datas) {
		this.list = datas;
		this.mContext = context;
		mInflate = LayoutInflater.from(mContext);
	}




	/**
	 * The checked position is replaced together with the list, so checkPos must fit the new data.
	 */
	public void setData(List<String> datas,int checkPos){
		this.list = datas;
		this.currCheckedPos = checkPos;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {
		// No holder is kept, so the row's views are looked up again on every bind.
		if(contentView == null){
			contentView = mInflate.inflate(R.layout.language_list_view_item, null);
		}
		View itemLayout = contentView.findViewById(R.id.item_layout);
		final TextView nameView = (TextView) contentView.findViewById(R.id.name);
		nameView.setText(list.get(position));
		final CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.check_box);
		if(currCheckedPos == position)
			checkBox.setChecked(true);
		else
			checkBox.setChecked(false);
		// A fresh listener is set on each bind, and it captures this row's position and views.
		itemLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tap ticks the box at once; the redraw that follows unticks every other row.
				checkBox.setChecked(true);
				currCheckedPos = position;
				SelectSingleAdapter.this.notifyDataSetChanged();
				if(mCallBack != null){
					// The reported name is nameView's text, which was set from list.get(position)
					// above.
					mCallBack.onCallBack(position, nameView.getText().toString());
				}
			}
		});
		return contentView;
	}
   
	public interface SelectSingleCallBack{
	
		public void onCallBack(int position, String name);
		
	}
}
