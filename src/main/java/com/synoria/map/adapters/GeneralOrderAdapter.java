/*
 * Binds a list of GeneralOrderBean records to ListView rows, each built from the
 * item_general_order layout. getView inflates a row once and caches its child views in a
 * ViewHolder stored as the row's tag, or takes that holder back when the list hands in a recycled
 * row. ViewHolder.fillView then writes the bean's address, name, times, images and price into
 * those cached views. The order type decides which check-in and check-out blocks show, which date
 * format they use and which drawables are looked up by name.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.bean.GeneralOrderBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;

import java.util.List;

public class GeneralOrderAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	/**
	 * Held by reference; getCount reports a null list as zero rows.
	 */
	private List<GeneralOrderBean> datas;
	private Context mContext;
	
	public GeneralOrderAdapter(List<GeneralOrderBean> datas, Context context)
	{
		this.datas = datas;
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount()
	{		
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position)
	{		
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) 
	{		
		// The id is just the row position, so it changes whenever earlier entries are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		// A null convertView means the list has no row to recycle, so a new one is inflated and
		// its children are looked up once; otherwise the holder saved in the tag is reused without
		// any findViewById calls.
		if (convertView == null) 
		{
			convertView = mInflater.inflate(R.layout.item_general_order, null);
			holder = new ViewHolder();
			holder.addrTv = (TextView) convertView.findViewById(R.id.textview_addr);
			holder.timeTv = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_time);
			holder.checkInTv = (TextView) convertView.findViewById(R.id.textview_checkIn);
			holder.checkOutTv = (TextView) convertView.findViewById(R.id.textview_checkOut);
			holder.nameTv = (TextView) convertView.findViewById(R.id.textview_name);
			holder.payTv = (TextView) convertView.findViewById(R.id.textview_paid);
			holder.checkInView = convertView.findViewById(R.id.layout_checkIn);
			holder.checkOutView = convertView.findViewById(R.id.layout_checkOut);
			holder.img1 = (ImageView) convertView.findViewById(R.id.image1);
			holder.img2 = (ImageView) convertView.findViewById(R.id.image2);
			holder.poiImg = (ImageView) convertView.findViewById(R.id.imageview_poi);
			convertView.setTag(holder);
		}else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.fillView(datas.get(position));
		return convertView;
	}
	
	/**
	 * Inner rather than static so that fillView can reach the adapter's mContext for resources and
	 * price formatting.
	 */
	class ViewHolder
	{
		public TextView addrTv;
		public TextView timeTv;
		public TextView checkInTv;
		public TextView checkOutTv;
		public TextView nameTv;
		public TextView payTv;
		public View checkInView;
		public View checkOutView;
		public ImageView img1;
		public ImageView img2;
		public ImageView poiImg;
		
		public void fillView(GeneralOrderBean bean)
		{
			int orderType = bean.getOrderType();
			// recycled rows may have been hidden for a previous order type
			checkInView.setVisibility(View.VISIBLE);
			checkOutView.setVisibility(View.VISIBLE);
			// Types 2 to 5 hide check-out and types 3 and 4 also hide check-in, so type 3 or 4
			// shows neither block, type 2 or 5 shows only check-in, and any other type shows both.
			if(orderType == 2 || orderType == 3 || orderType == 4 || orderType == 5 || orderType == 3)
			{
				checkOutView.setVisibility(View.GONE);
			}
			if(orderType == 4 || orderType == 3)
			{
				checkInView.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(bean.getPoiAddr()))
				addrTv.setText(bean.getPoiAddr());
			if(!TextUtils.isEmpty(bean.getPoiName()))
				nameTv.setText(bean.getPoiName());
			// The top time line always uses the first format, whatever the order type.
			timeTv.setText(DateUtils.longToStr(bean.getTime(), DateUtils.TIME_FORMAT_ONE));
			// Type 6 writes the check-out date with the second time format. Other types use the first.
			if(orderType == 6)
			{
				checkOutTv.setText(DateUtils.longToStr(bean.getCheckOut(), DateUtils.TIME_FORMAT_TWO));
			}else
				checkOutTv.setText(DateUtils.longToStr(bean.getCheckOut(), DateUtils.TIME_FORMAT_ONE));
			// This reads the visibility just set above in this same call, so those steps must stay
			// before it; a hidden check-in block gets no text.
			if(checkInView.getVisibility() == View.VISIBLE){
				if(orderType == 6)
				{
					checkInTv.setText(DateUtils.longToStr(bean.getCheckIn(), DateUtils.TIME_FORMAT_TWO));
				}else
					checkInTv.setText(DateUtils.longToStr(bean.getCheckIn(), DateUtils.TIME_FORMAT_ONE));
			}
				
			// The icon drawable is resolved by name at runtime in the app's own package, so order
			// type 6 looks up "order_6".
			poiImg.setImageDrawable(mContext.getResources().getDrawable(mContext.getResources()
					.getIdentifier("order_" + orderType, "drawable", mContext.getPackageName())));
			int resId1 = mContext.getResources().getIdentifier("order2_" + orderType, "drawable", mContext.getPackageName());
			// getIdentifier returns 0 when no drawable has that name, so types without an
			// "order2_" image hide img1 instead of showing a stale one.
			if(resId1 != 0)
			{
				img1.setVisibility(View.VISIBLE);
				img1.setImageResource(resId1);
			}
			else
				img1.setVisibility(View.GONE);
			int resId2 = mContext.getResources().getIdentifier("order3_" + orderType, "drawable", mContext.getPackageName());
			// Same lookup as img1 with the "order3_" prefix, e.g. type 6 shows img2 only if
			// "order3_6" exists.
			if(resId2 != 0)
			{
				img2.setVisibility(View.VISIBLE);
				img2.setImageResource(resId2);
			}
			else
				img2.setVisibility(View.GONE);
			Tools.setPrice(mContext, payTv, bean.getPrice(),0,false, true, true);
		}
	}
}
