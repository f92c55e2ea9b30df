/*
 * Binds a list of option strings to a grid of text cells with single selection. getView fills each
 * cell, tags it with its position and marks it selected when that position equals selectPosition.
 * A click clears the cell whose tag equals prePosition, selects the clicked cell, stores its
 * position and text, and reports both through OnOptionsClick. setSelectPosition should run before
 * the grid binds, so that the preselected cell and prePosition agree.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.buz.R;

import java.util.ArrayList;
import java.util.List;

public class ProductOptionItemAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private List<String> datas;
	
	public ProductOptionItemAdapter(Context context,List<String> datas){
		this.mContext = context;
		this.datas = datas;
		
		mInflater = LayoutInflater.from(mContext);
		textViews = new ArrayList<TextView>();
	}
	
	@Override
	public int getCount() {
		return datas == null?0:datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * TextViews in inflation order; the click handler deselects the ones whose tag equals
	 * prePosition.
	 */
	private List<TextView> textViews;
	/**
	 * Text of the selected cell. It is set when the selected position is bound or clicked, and
	 * stays "" until either happens.
	 */
	private String selectStrig = "";
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_product_spec_sub, null);
			viewHolder = new ViewHolder();
			viewHolder.textview = (TextView)convertView.findViewById(R.id.textview_spec);
			textViews.add(viewHolder.textview);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		String product_name = datas.get(position);
		
		// A null entry writes no text, so a recycled cell keeps the text it showed before.
		if(product_name != null){
			viewHolder.textview.setText(product_name);
		}
		if(position == selectPosition){
			selectStrig = product_name;
			viewHolder.textview.setSelected(true);
		}
		// The tag is rewritten on every bind, so the click handler and the deselect loop read the
		// row the cell shows now, not the row it was first inflated for.
		viewHolder.textview.setTag(position);
		viewHolder.textview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				for (TextView textView : textViews) {
					// The value is boxed because getTag returns an Object. With prePosition 2,
					// only cells currently tagged 2 are cleared; other cells keep their state.
					if (Integer.valueOf(prePosition).equals(textView.getTag())) {
						textView.setSelected(false);
					}
				}
				v.setSelected(true);
				// Recorded so the next click knows which cell to clear.
				prePosition = (Integer)v.getTag();
				selectPosition = (Integer)v.getTag();
				selectStrig = ((TextView)v).getText().toString();
				if(onOptionsClick != null){
					onOptionsClick.optionsClick((Integer)v.getTag(), selectStrig);
				}
			}
		});
		return convertView;
	}
	
	public class ViewHolder{
		private TextView textview;
	}
	
	public interface OnOptionsClick{
		public void optionsClick(int position,String optionsString);
	}

	private OnOptionsClick onOptionsClick;
	
	public int getSelectPosition() {
		return selectPosition;
	}
	
	public void setOnOptiosClick(OnOptionsClick onOptionsClick){
		this.onOptionsClick = onOptionsClick;
	}
	
	public String getSelectString(){
		return selectStrig;
	}
	
	/**
	 * Position of the last selected cell. It is used only to find the cell to deselect on the next
	 * click.
	 */
	private int prePosition = 0;
	
	private int selectPosition = 0;
	
	/**
	 * Sets both fields so the first click clears this preselected cell. A value such as -1 matches
	 * no tag, so no cell is marked.
	 */
	public void setSelectPosition(int position){
		this.selectPosition = position;
		this.prePosition = position;
	}
}
