/*
 * Lists purchasable map items, each with a title, a price and a check box. When the bean is marked
 * for Google Play, the price text comes from its stored price string. Otherwise the numeric price
 * is formatted to two decimals and followed by a fixed currency character.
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
import com.synoria.map.bean.MapPriceBean;

import java.text.DecimalFormat;
import java.util.List;

public class NewMapPriceAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;
	private List<MapPriceBean> datas;

	public NewMapPriceAdapter(Context mContext, List<MapPriceBean> datas) {
		mInflater = LayoutInflater.from(mContext);
		this.mContext = mContext;
		this.datas = datas;
	}
	
	
	@Override
	public int getCount() {
		return datas == null ? 0 :datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		// A recycled view that lacks a holder tag is inflated again.
		if(convertView == null || convertView.getTag() == null){
			holderView = new HolderView();
			convertView = mInflater.inflate(R.layout.map_price_list_item, null);
			holderView.priceTitleTv = (TextView) convertView.findViewById(R.id.price_title_tv);
			holderView.priceValueTv = (TextView) convertView.findViewById(R.id.price_value_tv);
			holderView.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
			convertView.setTag(holderView);
		}else{
			holderView = (HolderView)convertView.getTag();
		}
		MapPriceBean bean = datas.get(position);
		// Null titles and null store prices are shown as empty text, so a recycled row never keeps
		// stale values.
		if(bean.getOrderName() != null){
			holderView.priceTitleTv.setText(bean.getOrderName());
		}else{
			holderView.priceTitleTv.setText("");
		}
		if(bean.isGooglePlay()){
			if(bean.getGooglePrice() != null){
				holderView.priceValueTv.setText(bean.getGooglePrice());
			}else{
				holderView.priceValueTv.setText("");
			}
			
		}else{
			// Pattern ".00" gives two decimals with no forced leading zero; e.g. 12.5 gives
			// "12.50" and 0.5 gives ".50".
			DecimalFormat df = new DecimalFormat(".00");
			holderView.priceValueTv.setText(df.format(bean.getPrice())+"\uffe5");
		}
		// The box is checked when the item can no longer be bought.
		holderView.checkBox.setChecked(!bean.isbCanBuy());
		return convertView;
	}
	
	
	class HolderView{
		TextView priceTitleTv,priceValueTv;
		CheckBox checkBox;
		
	}
	
	
	

}
