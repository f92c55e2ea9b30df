/*
 * Binds a list of UpProductInfoBean items to list rows, each showing a name, a description, the
 * first detail's price and the first middle image. The constructor builds one BitmapUtils loader
 * with disk caching turned off and a loading placeholder chosen by DateUtils.isDayNight(). getView
 * reuses a recycled row when it gets one, reading its child views from the ViewHolder kept in the
 * view's tag, and then fills the row from the item at that position. The list is kept by
 * reference, not copied, so the adapter reads whatever the caller's list holds when it is asked.
 */
package com.synoria.taxi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.taxi.bean.ProductDetail;
import com.synoria.taxi.bean.UpProductInfoBean;
import com.synoria.utils.DateUtils;
import com.lidroid.xutils.BitmapUtils;
import com.dorlanor.R;

import java.util.List;

public class UpDIFMAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater mInflater;
	private List<UpProductInfoBean> datas;
	private BitmapUtils bUtils;
	public UpDIFMAdapter(Context mContext, List<UpProductInfoBean> datas) {
		super();
		this.mContext = mContext;
		this.datas = datas;
		mInflater = LayoutInflater.from(mContext);
		bUtils = new BitmapUtils(mContext);
		bUtils.configDiskCacheEnabled(false);
		// The placeholder is picked once, here, so the adapter keeps the old one after a day/night
		// change until it is built again.
		if(DateUtils.isDayNight()){
			bUtils.configDefaultLoadingImage(mContext.getResources().getDrawable(R.drawable.poiphoto_loading));
		}else{
			bUtils.configDefaultLoadingImage(mContext.getResources().getDrawable(R.drawable.poiphoto_loading_night));
		}
	}

	@Override
	public int getCount() {
		// The list given to the constructor must not be null, because the count, item and row
		// methods all read it directly.
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids are not stable if items are added or moved.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its views are looked up only when there is no recycled view,
		// and the holder is stored as the tag so later reuse skips the lookups.
		if(convertView == null){
			holder = new ViewHolder();
			// Inflated with no parent, so the row is not attached here; the list attaches the
			// returned view.
			convertView = mInflater.inflate(com.synoria.buz.R.layout.product_option_item, null);
			holder.name = (TextView) convertView.findViewById(com.synoria.buz.R.id.name);
			holder.des = (TextView) convertView.findViewById(com.synoria.buz.R.id.descip);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.photo = (ImageView) convertView.findViewById(com.synoria.buz.R.id.pic);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		UpProductInfoBean info = datas.get(position);
		if(info!=null){
			if(info.getProductName()!=null)
			holder.name.setText(info.getProductName());
			if(info.getDescription()!=null)
			holder.des.setText(info.getDescription());
			// The details list must not be null, and only its first entry's price is used. The
			// float is turned into text by string concatenation, so 12.5f shows "12.5" and 12f
			// shows "12.0".
			List<ProductDetail> detailList = info.getProductDetails();
			// A price of exactly 0 is not shown. The row then shows no price text.
			if(detailList.size()!=0&&detailList.get(0).getPrice()!=0.f)
			holder.price.setText(detailList.get(0).getPrice()+"");
			else
			holder.price.setText("");
			// An image is loaded only when the first middle path is present and non-empty.
			// Otherwise the drawable is cleared so a recycled row does not keep the previous
			// item's photo.
			if(info.getMiddleImgPaths().size()!=0&&!"".equals(info.getMiddleImgPaths().get(0)))
			bUtils.display(holder.photo, info.getMiddleImgPaths().get(0));
			else
			holder.photo.setImageDrawable(null);
		}
		
		return convertView;
	}
	
	/**
	 * Holds the four child views found once per inflated row.
	 */
	public class ViewHolder{
		private TextView name;
		private TextView des;
		private ImageView photo;
		private TextView price;
	}

}
