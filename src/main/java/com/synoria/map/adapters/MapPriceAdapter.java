/*
 * Lists PriceDataBean entries held by BaseListAdapter. Each row shows a localized purchase label
 * with the second dash-separated part of extendParam, and the price prefixed with a ￥ sign.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.bean.PriceDataBean;

public class MapPriceAdapter extends BaseListAdapter<PriceDataBean> {
	
	private Context mContext;
	private LayoutInflater mInflater;
	
	public MapPriceAdapter(Context c){
		this.mContext=c;
		mInflater=LayoutInflater.from(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder = null;
		// A recycled view without a holder tag is inflated again rather than reused.
		if(convertView == null || convertView.getTag() == null){
			holder = new HolderView();
			convertView = mInflater.inflate(R.layout.map_price_list_item, null);
			holder.priceTitleTv = (TextView)convertView.findViewById(R.id.price_title_tv);
			holder.priceValueTv = (TextView)convertView.findViewById(R.id.price_value_tv);
			convertView.setTag(holder);
		}else{
			holder = (HolderView)convertView.getTag();
		}
		PriceDataBean bean = getItem(position);
		
		// For extendParam "x-12-y" the title is "12". A value with no dash throws
		// ArrayIndexOutOfBoundsException here.
		String title = bean.getExtendParam().split("-")[1];
		holder.priceTitleTv.setText(mContext.getString(com.dorlanor.R.string.sBuy)+title+":");
		holder.priceValueTv.setText("￥"+bean.getPrice());
		return convertView;
	}
	
	class HolderView{
		TextView priceTitleTv;
		TextView priceValueTv;
	}

}
