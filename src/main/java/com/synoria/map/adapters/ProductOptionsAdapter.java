/*
 * Shows one grid of choices per map entry, each backed by a new ProductOptionItemAdapter, and
 * remembers the chosen string for every row in a position-keyed map. The first bind of a row
 * stores its first string, and each later bind selects the stored string again by its index. When
 * a child grid reports a click, that row's entry is replaced and the listener receives getOptions,
 * which joins the entries for keys 0 to size-1 with semicolons.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.synoria.buz.R;
import com.synoria.views.CustomGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductOptionsAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private Map<Integer, List<String>> datas;
	private Context context;
	
	public ProductOptionsAdapter(Map<Integer,List<String>> datas,Context context){
		this.datas = datas;
		this.context = context;
		
		mInflater = LayoutInflater.from(context);
		adapters = new HashMap<Integer, String>();
	}
	
	@Override
	public int getCount() {
		return datas == null?0:datas.size();
	}

	@Override
	public Object getItem(int position) {
		// The position is used directly as the map key. Rows line up only when the keys run from 0
		// to size-1; a missing key gives null.
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_product_spec, null);
			viewHolder.mGridView = (CustomGridView)convertView.findViewById(R.id.griview_specification);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// A new child adapter is made on every bind, so the selection survives only through the
		// adapters map.
		ProductOptionItemAdapter mAdapter = new ProductOptionItemAdapter(context, datas.get(position));
		// The first bind defaults the group to its first choice; later binds keep an earlier pick
		// and show it selected; an empty list throws here.
		if(!adapters.containsKey(position)){
			adapters.put(position, datas.get(position).get(0));
		}
		// indexOf returns -1 when the stored string is not in the list, and then no cell is shown
		// selected.
		mAdapter.setSelectPosition(datas.get(position).indexOf(adapters.get(position)));
		mAdapter.setOnOptiosClick(new ProductOptionItemAdapter.OnOptionsClick() {
			
			@Override
			public void optionsClick(int posotion, String optionsString) {
				// Keys the choice by the outer row position captured at bind, not by the cell
				// position the child passes in.
				adapters.put(position, optionsString);
				if(changedListener != null){
					changedListener.changed(getOptions());
				}
			}
		});
		viewHolder.mGridView.setAdapter(mAdapter);
		return convertView;
	}
	
	public class ViewHolder{
		CustomGridView mGridView;
	}
	
	/**
	 * Maps each row position to its chosen string. Only rows that have been bound at least once
	 * have an entry.
	 */
	private Map<Integer, String> adapters;
	
	public String getOptions(){
		String selectString = "";
		if(adapters == null){
			return null;
		}
		// Reads keys 0 to size-1 in order. For example, {0:"Red", 1:"L"} gives "Red;L", and an
		// empty map gives "".
		for (int i = 0; i < adapters.size(); i++) {
			if(i == adapters.size() - 1){
				selectString += adapters.get(i);
			}else{
				selectString += adapters.get(i) + ";";
			}
		}
		return selectString;
	}
	
	private OnOptionsChangedListener changedListener;
	
	public void setOnOptionsChangedListener(OnOptionsChangedListener changedListener){
		this.changedListener = changedListener;
	}
	
	public interface OnOptionsChangedListener{
		public void changed(String selectString);
	}
}
