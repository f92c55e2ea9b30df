/*
 * Shows route book steps, one row per step, with distance, turn icon, next road and city, and
 * highlights the row at the selected index. Rows are cached per position in mViewLists instead of
 * using convertView, so each position keeps its own inflated view until setData replaces the list
 * and index and clears the cache.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.bean.RoadbookInfoBean;
import com.synoria.buz.R;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteBookAdapter extends BaseAdapter{
	private List<RoadbookInfoBean> mList;
	private LayoutInflater mInflater;
	/**
	 * Position-to-row cache; it holds one view per position shown and is emptied only by setData.
	 */
	private Map<Integer , View> mViewLists;
	private Context context;
	/**
	 * Position of the highlighted row; -1 means none.
	 */
	private int index;
	
	public RouteBookAdapter(Context context,List<RoadbookInfoBean> list,int index){
		this.context = context;
		this.index = index;
		mList = list;
		mInflater = LayoutInflater.from(context);
		mViewLists = new HashMap<Integer, View>();
	}
	public void setData(List<RoadbookInfoBean> list,int index){
		mList = list ;
		this.index = index;
		mViewLists.clear();
		notifyDataSetChanged();
	}
	public void themeChangeNoti(){
		
		notifyDataSetChanged();
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = mViewLists.get(position);
		viewHolder vHodler ;
		if(view == null){
			view = mInflater.inflate(R.layout.item_route_book, null) ; 
			vHodler = new viewHolder();
			vHodler.textleft = (TextView) view.findViewById(R.id.headtext);
			vHodler.imageView = (ImageView) view.findViewById(R.id.imagemindle);
			vHodler.textright = (TextView) view.findViewById(R.id.imageright);
			vHodler.imageViewdel = (ImageView) view.findViewById(R.id.imagedel);
			vHodler.rellayout = (RelativeLayout) view.findViewById(R.id.titlerel);
			view.setTag(vHodler);
			mViewLists.put(position, view);
		}else{
			vHodler = (viewHolder) view.getTag();
		}
		
		// The context must be an Activity for this cast. Text color comes from the theme attribute
		// at index 23, falling back to black, and the TypedArray is recycled right after use.
		TypedArray themeTyped =ThemeChangeLogic.getViewTyped((Activity)context);
		vHodler.textleft.setTextColor(themeTyped.getColor(23, Color.BLACK));
		vHodler.textright.setTextColor(themeTyped.getColor(23, Color.BLACK));
		themeTyped.recycle();
		
		// Every field is reset before filling because a cached row is rebound on each call.
		vHodler.imageViewdel.setVisibility(View.GONE);	
		vHodler.imageView.setImageBitmap(null);
		vHodler.textleft.setVisibility(View.VISIBLE);
		vHodler.textleft.setText("");
		vHodler.textright.setText("");
		RoadbookInfoBean info = mList.get(position);
		// -1 marks a missing distance and leaves the left text blank; traffic flow length below
		// uses the same rule.
		if(info.nDistance != -1){
			String dis = UnitConvert.ChangeUnit(info.nDistance);
			vHodler.textleft.setText(dis);
		}
		// The turn icon is found by the drawable name that Tools.cutPicName derives from sTurnPic.
		vHodler.imageView.setImageResource(context.getResources().getIdentifier(Tools.cutPicName(info.sTurnPic), "drawable", context.getPackageName()));
		if(info.nTrafficFlowLength != -1){
			vHodler.textright.setText(UnitConvert.ChangeUnit(info.nTrafficFlowLength)+" ");
		}
		// Road and city are appended after any traffic length already set, so both appear in one
		// line.
		vHodler.textright.append(info.sNextRoadName+" - "+ info.sCityName);
		
		// The highlight color is chosen by DateUtils.isDayNight between the day and night
		// variants.
		if(position == index&&index!=-1){
			if(DateUtils.isDayNight())
				vHodler.rellayout.setBackgroundColor(context.getResources().getColor(com.dorlanor.R.color.item_click_bg));
			else
				vHodler.rellayout.setBackgroundColor(context.getResources().getColor(com.dorlanor.R.color.item_click_bg_night));
		}
		else{
			vHodler.rellayout.setBackgroundResource(com.dorlanor.R.drawable.list_item_bg);
		}
		
		return view;
	}
	public void remove(RoadbookInfoBean object)
    {
    	mList.remove(object);
    	notifyDataSetChanged(); 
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
	public long getItemId(int id) {
		return id;
	}
	
	class viewHolder{
		TextView textleft,textright ;
		ImageView imageView , imageViewdel;	
		RelativeLayout rellayout;
	}
}
