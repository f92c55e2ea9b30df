/*
 * Binds a list of TripRecordBean rows to item_mytrip views for a ListView. getView inflates a row
 * or reuses one, caches its child views in a ViewHolder, and calls ViewHolder.fillView. fillView
 * sets the name, date and colours, then calls getTripInfo, which reads the trip's detail rows from
 * OperDb on the calling thread. Distances are measured from a map position read once in the
 * constructor, and the day/night choice is also fixed there; setData refreshes neither. Tapping a
 * row's delete view removes the record and its details from the database, then from mList.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.buz.R;
import com.synoria.db.OperDb;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.map.bean.TripRecordBean;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;

import java.io.Serializable;
import java.util.List;

public class MyTripListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private boolean isShowDel;
	private List<TripRecordBean> mList;
	/**
	 * Map position captured at construction; every distance label is computed against it.
	 */
	private float centerx,centery;
	/**
	 * Day or night theme flag, chosen once at construction; it selects drawables and colours in
	 * getTripInfo and fillView.
	 */
	private boolean isDayNight;
	public MyTripListAdapter(Context context, List<TripRecordBean> list) {
		mList = list;
		this.context = context;
		mInflater = LayoutInflater.from(context);
		MPoint point = CTopWnd.GetPosition();
		centerx = point.x;
		centery = point.y;
		isDayNight = DateUtils.isDayNight();
	}
	
	/**
	 * Stores the given list reference itself and redraws; passing null makes getCount return 0.
	 */
	public void setData(List<TripRecordBean> list){
		mList = list;
		notifyDataSetChanged();
	}
	/**
	 * Toggles the delete view on every row; the redraw makes each fillView apply the new
	 * visibility.
	 */
	public void setShowDel(boolean isShow){
		isShowDel = isShow;
		notifyDataSetChanged();
	}

	private final int GET_IMGE = 1;
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			case GET_IMGE:
				Bundle bundle = msg.getData();
				ViewHolder viewHolder = (ViewHolder) bundle.getSerializable("holderview");
				break;

			default:
				break;
			}
			
		}
	};
	
	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (contentView == null) {
			viewHolder = new ViewHolder();
			contentView = mInflater.inflate(R.layout.item_mytrip, parent, false);
			viewHolder.firstChildImg = (ImageView) contentView.findViewById(R.id.trip_first_img);
			viewHolder.textTripName = (TextView) contentView.findViewById(R.id.trip_name);
			viewHolder.textDate = (TextView) contentView.findViewById(R.id.record_time);
			viewHolder.childListName = (TextView) contentView.findViewById(R.id.child_name_list);
			viewHolder.delView = contentView.findViewById(R.id.del_view);
			viewHolder.firstChildPoiImg = (ImageView) contentView.findViewById(R.id.trip_img_poi);
			viewHolder.imgLayout = (LinearLayout) contentView.findViewById(R.id.trip_img_layout);
			viewHolder.childListDistance = (TextView) contentView.findViewById(R.id.child_distance_list);
			contentView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contentView.getTag();
		}
		// Tags the image views with the row index on every bind, including for recycled views.
		viewHolder.firstChildImg.setTag(position);
		viewHolder.firstChildPoiImg.setTag(position);
		// mList.get throws if position is out of range; getCount keeps positions within mList's
		// size.
		viewHolder.fillView(mList.get(position),position);
		return contentView;
	}

	/**
	 * Reads the detail rows for tripBean.getId() from the database and fills the image, name list
	 * and distance views. A loading placeholder is set first so a recycled row does not keep the
	 * previous trip's picture. With details, the first detail's picture id chooses between a zip
	 * picture (id > 0) and a POI type icon. With no details, the row falls back to bg_trip and
	 * hides the distance.
	 */
	public void getTripInfo(TripRecordBean tripBean,final ViewHolder viewHolder,final int position){
    	List<TripDetailBean> tripList = OperDb.getInstance().getTripDetailBeans(tripBean.getId());
    	if(isDayNight){
    		viewHolder.firstChildImg.setImageResource(com.dorlanor.R.drawable.poiphoto_loading_s);
        }else{
        	viewHolder.firstChildImg.setImageResource(com.dorlanor.R.drawable.poiphoto_loading_s_night);
        }
		if(tripList!= null && tripList.size()>0){
			viewHolder.childListDistance.setVisibility(View.VISIBLE);
			StringBuffer detailNames = new StringBuffer();
			TripDetailBean detailBean = tripList.get(0);
			detailNames.append(detailBean.getSimpleName());
			// Starts at 1 because the first name was appended without a separator; e.g. names A,
			// B, C give "A, B, C".
			for (int i = 1; i < tripList.size(); i++) {
				detailNames.append(", "+tripList.get(i).getSimpleName());
			}
			viewHolder.childListName.setText(detailNames.toString());
			// Distance runs from the first detail's point to the position stored at construction.
			String dis = SearchLogic.getInstance().getDis((float) tripList.get(0).getPointx(), (float)tripList.get(0).getPointy(), centerx, centery);
			viewHolder.childListDistance.setText(dis);
			long nPicId = detailBean.getM_nPicId();
			if(nPicId>0){
				viewHolder.firstChildImg.setVisibility(View.VISIBLE);
				viewHolder.firstChildPoiImg.setVisibility(View.GONE);
				 float density = context.getResources().getDisplayMetrics().density;
				// Display density, truncated to int, is passed as the scale argument; a null
				// bitmap leaves the loading placeholder showing.
				Bitmap  bitmap = Tools.getZipPicByZipPath(nPicId,detailBean.getM_sZipFullPath(),(int)density);
				if(bitmap!=null)
					viewHolder.firstChildImg.setImageBitmap(bitmap);
				
			}else{
				viewHolder.firstChildImg.setVisibility(View.GONE);
				viewHolder.firstChildPoiImg.setVisibility(View.VISIBLE);
				int resId = Tools.getPoiTypeImgId(context.getResources(), tripList.get(0).getM_OrigPoitype(), context.getPackageName(), 1);
        		// A resource id of 0 means no icon for that POI type, so bg_trip is shown instead.
        		if(resId!=0){
        			viewHolder.firstChildPoiImg.setImageDrawable(context.getResources().getDrawable(resId));
        		}else{
        			viewHolder.firstChildPoiImg.setImageResource(com.dorlanor.R.drawable.bg_trip);
        		}
			}
		}else{
			viewHolder.childListDistance.setVisibility(View.GONE);
			viewHolder.firstChildImg.setVisibility(View.VISIBLE);
			viewHolder.firstChildPoiImg.setVisibility(View.GONE);
			viewHolder.childListName.setText("");
			viewHolder.firstChildImg.setImageResource(com.dorlanor.R.drawable.bg_trip);
		}
    	
	}

	/**
	 * Holds one row's child views; being an inner class, fillView reads the adapter's isShowDel,
	 * isDayNight and context.
	 */
	public class ViewHolder implements Serializable{
		ImageView firstChildImg;
		ImageView firstChildPoiImg;
		TextView textTripName;
		TextView textDate;
		TextView childListDistance;
		TextView childListName;
		TextView cityName;
		View delView;
		
		LinearLayout imgLayout;
		
		public void fillView(final TripRecordBean bean,final int position){
			delView.setVisibility(isShowDel?View.VISIBLE:View.GONE);
			// The result picks the blue title colour over the normal title colour in both themes.
			boolean isShowBule = DateUtils.compareCurrTimeSize(bean.getTripTime());
			textTripName.setText(bean.gettPlaceName());
			textDate.setText(DateUtils.longToStr(bean.getTripTime(),DateUtils.ZH_TIME_FORMAT_TWO, DateUtils.TIME_FORMAT_TWO));
			if(isDayNight){
				imgLayout.setBackgroundColor(Color.parseColor("#d9d7d7"));
    			textTripName.setTextColor(isShowBule ?context.getResources().getColor(com.dorlanor.R.color.blue_day):context.getResources().getColor(com.dorlanor.R.color.title_text_day));
    			
    		}else{
    			imgLayout.setBackgroundColor(Color.parseColor("#464646"));
    			textTripName.setTextColor(isShowBule ?context.getResources().getColor(com.dorlanor.R.color.blue_night):context.getResources().getColor(com.dorlanor.R.color.title_text_night));
    		}
    		
			getTripInfo(bean,this,position);
			delView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Deletes the record, then its detail rows by id, then drops the bean from
					// mList. The listener is replaced on each bind, so it refers to the bean
					// currently shown in that row.
					OperDb.getInstance().delTripRecord(bean);
					OperDb.getInstance().delAllTripDetail(bean.getId());
					remove(bean);
					
				}
			});
		}
	}

    /**
     * Removes by equals from the shared list and redraws; mList must be non-null here.
     */
    public void remove(TripRecordBean bean){
    	
    	mList.remove(bean);
		this.notifyDataSetChanged();
    }
	

	

	@Override
	public int getCount() {
		return mList == null?0:mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so ids shift when a row is removed.
		return position;
	}

}
