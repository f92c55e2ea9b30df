/*
 * Shows one grid per inner array of option strings, each backed by a new
 * ProductMultiPriceSpecAdapter, and keeps the chosen string for each row in a position-keyed map.
 * A row's first bind defaults its entry to the first string. Each later bind looks up the stored
 * string to mark the same cell again. A click in a child grid replaces that row's entry and passes
 * the comma-joined result of getOptions to the registered listener.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.synoria.buz.R;
import com.synoria.views.CustomGridView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ProductSinglePriceSpeAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private String[][] multiOption;
	private Context context;
	
	public ProductSinglePriceSpeAdapter(Context context,String[][] multiOption){
		this.context = context;
		
		mInflater = LayoutInflater.from(context);
		adapters = new HashMap<Integer, String>();
		
		this.multiOption = multiOption;
	}
	
	@Override
	public int getCount() {
		return multiOption == null?0:multiOption.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the whole inner array for the row, not a single option.
		return multiOption[position];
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
		
		// A new child adapter is made on every bind, so the remembered choice lives only in the
		// adapters map.
		ProductMultiPriceSpecAdapter mAdapter = new ProductMultiPriceSpecAdapter(context,multiOption[position]);
		// The first bind defaults this group to its first entry; later binds keep an earlier pick
		// and show it selected; an empty inner array throws here.
		if(!adapters.containsKey(position)){
			adapters.put(position, multiOption[position][0]);
		}
		// Arrays.asList wraps the row so indexOf can find the stored string. If the string is
		// absent, indexOf gives -1 and no cell is marked.
		mAdapter.setSelectPosition(Arrays.asList(multiOption[position]).indexOf(adapters.get(position)));
		mAdapter.setOnOptiosClick(new ProductMultiPriceSpecAdapter.OnOptionsClick() {
			
			@Override
			public void optionsClick(int posotion, String optionsString) {
				// Uses the outer row position captured at bind, not the cell position passed in.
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
	 * Chosen string per row position. A row gets an entry the first time it is bound.
	 */
	private Map<Integer, String> adapters;
	
	public String getOptions(){
		String selectString = "";
		if(adapters == null){
			return null;
		}
		// Joins keys 0 to size-1 in order. For example, {0:"500g", 1:"Spicy"} gives "500g,Spicy",
		// and an empty map gives "".
		for (int i = 0; i < adapters.size(); i++) {
			if(i == adapters.size() - 1){
				selectString += adapters.get(i);
			}else{
				selectString += adapters.get(i) + ",";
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
