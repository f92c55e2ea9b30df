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

/**
 * Grid adapter for one row of spec strings; at most one cell is shown selected, tracked by
 * selectPosition.
 */
public class ProductMultiPriceSpecAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private String[] spec;
	private Context context;
	
	public ProductMultiPriceSpecAdapter(Context context,String[] spec){
		this.context = context;
		this.spec = spec;
		
		mInflater = LayoutInflater.from(context);
		textViews = new ArrayList<TextView>();
	}
	
	@Override
	public int getCount() {
		return spec == null?0:spec.length;
	}

	@Override
	public Object getItem(int position) {
		return spec[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds every TextView inflated by this adapter, in creation order, so a click can clear the
	 * selection on every cell.
	 */
	private List<TextView> textViews;
	private String selectStrig = "";
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_product_spec_sub, null);
			viewHolder = new ViewHolder();
			viewHolder.textview = (TextView)convertView.findViewById(R.id.textview_spec);
			// Only newly inflated views are added; a click clears the selection on all of them.
			textViews.add(viewHolder.textview);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		if(spec[position] != null){
			viewHolder.textview.setText(spec[position]);
		}
		// Selection is only ever turned on here, never off, so a recycled view keeps its selected
		// state from an earlier position.
		if(position == selectPosition){
			selectStrig = spec[position];
			viewHolder.textview.setSelected(true);
		}
		viewHolder.textview.setTag(position);
		viewHolder.textview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears every inflated cell before marking the new one.
				for (TextView textView : textViews) {
					textView.setSelected(false);
				}
				v.setSelected(true);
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
	
	private int selectPosition = 0;
	
	/**
	 * Sets the position that getView marks selected.
	 */
	public void setSelectPosition(int position){
		this.selectPosition = position;
	}
}
