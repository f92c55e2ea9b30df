/*
 * Shows hotel orders as list rows, one HotelOrderBean per row, with order summary, name, price,
 * booking time, address and a gift amount. The list is held by reference with no setter, so
 * callers change it and call notifyDataSetChanged themselves.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.utils.CommonConstant;
import com.synoria.buz.R;
import com.synoria.map.bean.HotelOrderBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;

import java.util.List;

public class HotelOrderAdapter extends BaseAdapter {
	/**
	 * Protected, so subclasses can read or replace the rows directly.
	 */
	protected List<HotelOrderBean> mList;
	private Context mContext;

	public HotelOrderAdapter(Context context, List<HotelOrderBean> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are looked up once per inflated row and kept in its tag for when the row is
		// recycled.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_attraction_order, null);
			holder = new ViewHolder();
			holder.contentTv = (TextView) convertView.findViewById(R.id.textview_content);
			holder.titleTv = (TextView) convertView.findViewById(R.id.textview_title);
			holder.statusTv = (TextView) convertView.findViewById(R.id.textview_stutas);
			holder.priceTv = (TextView) convertView.findViewById(R.id.textview_price);
			holder.timeTv = (TextView)convertView.findViewById(R.id.textview_time);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
			// The address row is made visible once, at inflate time, and never hidden afterwards.
			convertView.findViewById(R.id.layout_address).setVisibility(View.VISIBLE);
			holder.addressTv = (TextView) convertView.findViewById(R.id.textview_address);
			holder.giftTv = (TextView) convertView.findViewById(R.id.textview_boobuz_gift);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.fillView(mList.get(position));
		return convertView;
	}

	public class ViewHolder {
		public TextView addressTv;
		public TextView titleTv;
		public TextView statusTv;
		public TextView priceTv;
		public TextView timeTv;
		public ImageView imageView;
		public TextView contentTv;
		public TextView giftTv;

		public void fillView(HotelOrderBean bean) {
			
			// Every row gets the same paid status and the same image, a drawable looked up by the
			// name order_6 at run time.
			contentTv.setText(bean.getSimpleOrderInfo(mContext));
			
			titleTv.setText(bean.getHotelName());
			
			// The price uses the currency from UnitConvert.getCurrentCurrency, while the gift
			// below uses the one from SettingUtil.
			Tools.setPrice(mContext, priceTv, bean.getPrice(), UnitConvert.getCurrentCurrency(), false, true, true);
					
			imageView.setImageDrawable(mContext.getResources().getDrawable(mContext.getResources().getIdentifier("order_6", "drawable", mContext.getPackageName())));

			
			timeTv.setText(DateUtils.getTimeStr(bean.getBookingDate(), DateUtils.TIME_FORMAT_ONE));
			
			statusTv.setText(R.string.sPaid);
			
			addressTv.setText(bean.getAddress());
			
			//gift
			String value = UnitConvert.getShowPriceWithUnit(Tools.operFloat(bean.getPrice(), 0.13f, CommonConstant.FLOATMUL), SettingUtil.getInstance().getCurrency(), false, true);
			// Gift amount derived from the price and 0.13 through Tools.operFloat with FLOATMUL,
			// and always shown.
			giftTv.setText(String.format(mContext.getString(R.string.sBoobuzGift), value));
			giftTv.setVisibility(View.VISIBLE);
		}
	}
}
