/*
 * Shows a public-transport route as a vertical stack of rows, one per PublicRoadbookBean. setDatas
 * clears the stack and calls fillView for each bean. fillView binds the row by mode type and wires
 * its click handlers. Tapping a row either expands it into per-station child rows, built once by
 * fillChildItemView, or opens RoadViewActivity with the whole list converted by RouteLogic. The
 * highlighted row index lives in currLightPos and is moved by notifyHightLight, which reads mList,
 * so setDatas must run first; child-row highlighting matches CTopWnd.GetCurrentPathIndex() against
 * station path indexes through getIds and getPosition.
 */
package com.synoria.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.buz.R;
import com.synoria.jnibean.PublicRoadbookBean;
import com.synoria.jnibean.PublicStationBean;
import com.synoria.map.RoadViewActivity;
import com.synoria.map.logics.RouteLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;

import java.io.Serializable;
import java.util.List;

/**
 * The view is its own container: each segment row is added directly as a child, so child index i
 * and mList index i refer to the same segment.
 */
public class PublicRouteBookListView extends LinearLayout{
	private Context mContext;
	private LayoutInflater mInflater;
	private List<PublicRoadbookBean> mList;
	/**
	 * Index of the highlighted segment row, or -1 for none; set by setDatas, read by the click
	 * handlers and replaced by notifyHightLight.
	 */
	private int currLightPos;
	/**
	 * Clock base in milliseconds for all displayed times; each fillView overwrites it, so child
	 * rows built later on a tap use the time of the last row filled, not the time of the tap.
	 */
	private long now;
	/**
	 * The value 6 makes segment rows expand and collapse on tap instead of opening the road view.
	 */
	private int trafficType;

	/**
	 * Both constructors keep the context for inflation and resource lookups and then apply the
	 * same layout settings.
	 */
	public PublicRouteBookListView(Context context){
		super(context);
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		initView();
	}
	public PublicRouteBookListView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		initView();
	}

	/**
	 * Stacks rows vertically at full parent width, with the height wrapping the rows.
	 */
	private void initView(){
		this.setOrientation(LinearLayout.VERTICAL);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(params);
	}
	/**
	 * Rebuilds every row from scratch; lightPosition is the row to highlight (-1 for none). The
	 * context must be an Activity because of the cast used for the theme lookup.
	 */
	public void setDatas(List<PublicRoadbookBean> list,int lightPosition, int trafficType){
		// Clearing first keeps repeated calls from stacking new rows under the old ones.
		this.removeAllViews();
		this.currLightPos = lightPosition;
		this.trafficType = trafficType;
		mList = list;

		// Themed drawables come from this array by fixed index: 7 for this view's background and
		// 48 for plain row backgrounds in fillView.
		TypedArray typeArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
		setBackgroundDrawable(typeArray.getDrawable(7));
		
		// A null or empty list leaves the view with only its themed background.
		if(mList != null && mList.size() > 0){

			int size = mList.size();
			for(int i = 0; i < size; i++){
				fillView(mList.get(i), i, lightPosition, typeArray);
			}
			// Recycled only after every fillView call, because each row still reads drawables from
			// the array.
			typeArray.recycle();
		}
	}


	/**
	 * Inflates one segment row, appends it at index pos, fills its texts and icons according to
	 * bean.nModeType, and attaches click handlers that capture pos and the row's subviews.
	 */
	private void fillView(PublicRoadbookBean bean, final int pos,int lightPosition, TypedArray typeArray){
		View view = mInflater.inflate(R.layout.public_route_book_list_item, null);
		this.addView(view);
		View itemView = view.findViewById(R.id.item_view);
		View top_item = view.findViewById(R.id.top_item);
		final TextView timeTv =(TextView) view.findViewById(R.id.time_tv);
		ImageView routeImg = (ImageView)view.findViewById(R.id.route_img);//上车，换乘，下车，步行
		TextView disTv = (TextView)view.findViewById(R.id.dis_tv);
		TextView trafficIconTv = (TextView)view.findViewById(R.id.traffic_icon_tv);//轨道颜色图标
		ImageView nextIcon = (ImageView)view.findViewById(R.id.next_icon);//轨道图标
		TextView nextStaticTv = (TextView)view.findViewById(R.id.next_station_tv);//换乘站名等
		TextView stationCountTv = (TextView)view.findViewById(R.id.station_count_tv);//站名车站个数
		final View llStartEnd = view.findViewById(R.id.ll_start_end);
		TextView startTv = (TextView)view.findViewById(R.id.start_tv);//上车站名
		TextView endTv = (TextView)view.findViewById(R.id.end_tv);//下车站名
		final ImageView openCloseImg = (ImageView)view.findViewById(R.id.open_close_img);//展开，隐藏控制按钮
		LinearLayout layout = (LinearLayout)view.findViewById(R.id.metro_view);
		final LinearLayout childItemContainer = (LinearLayout)view.findViewById(R.id.child_item_container);




		llStartEnd.setVisibility(View.VISIBLE);
		if(pos == 0 || pos == (mList.size()-1)){
			timeTv.setVisibility(View.VISIBLE);
		}else{
			timeTv.setVisibility(View.VISIBLE);
		}

		// The row is highlighted only when its index matches and highlighting is on; a true result
		// from DateUtils.isDayNight() selects the day colour, false the night colour.
		if(pos == lightPosition && lightPosition != -1){
			if(DateUtils.isDayNight()){
				itemView.setBackgroundColor(mContext.getResources().getColor(com.dorlanor.R.color.item_click_bg));
			}else{
				itemView.setBackgroundColor(mContext.getResources().getColor(com.dorlanor.R.color.item_click_bg_night));
			}

		}else{
			itemView.setBackgroundDrawable(typeArray.getDrawable(48));
		}
		now = System.currentTimeMillis();
		// nTime is treated as seconds from now: for nTime = 300, the row shows now + 300000 ms,
		// five minutes ahead, in TIME_FORMAT_TREE.
		timeTv.setText(DateUtils.getTimeStr(now + bean.nTime*1000,DateUtils.TIME_FORMAT_TREE));
		int modeType = bean.nModeType;
		String strModePic = Tools.cutPicName(bean.strModePic);
		// The icon is looked up by the resource name cut from strModePic, resolved against the
		// application's package.
		int resId = mContext.getResources().getIdentifier(strModePic, "drawable", SynoriaApplication.getInstance().getPackageName());
		routeImg.setImageResource(resId);
		// Modes 1 and 2 show only the line name. Mode 3 shows a distance and, when stations exist,
		// the first and last station. Modes 4 to 7 show the line badge, direction, stop count and
		// end stations.
		switch (modeType) {
		case 1:
			nextStaticTv.setVisibility(View.VISIBLE);
			nextStaticTv.setText(bean.strlinename);
		case 2:
			nextStaticTv.setVisibility(View.VISIBLE);
			nextStaticTv.setText(bean.strlinename);
			break;
		case 3:
			disTv.setVisibility(View.VISIBLE);
			disTv.setText(UnitConvert.GetDistanceValue(bean.nDistance).m_strNumberWithUnit);
			// Mode 3 is the only branch that checks for an empty stations array before reading its
			// ends.
			if(bean.stations.length>0){
				startTv.setVisibility(View.VISIBLE);
				startTv.setText(bean.stations[0].stationName);
				endTv.setVisibility(View.VISIBLE);
				endTv.setText(bean.stations[bean.stations.length-1].stationName);
			}
			openCloseImg.setVisibility(View.VISIBLE);
			break;
		case 4:
			trafficIconTv.setVisibility(View.VISIBLE);
			trafficIconTv.setText(bean.strlinename);
			nextIcon.setVisibility(View.VISIBLE);
			nextStaticTv.setVisibility(View.VISIBLE);
			nextStaticTv.setText(bean.strDirection);
			stationCountTv.setVisibility(View.VISIBLE);
			// Counts stops as stations minus one, the boarding station excluded. For example, 2
			// stations give "1" with the singular string, and 5 stations give "4" with the plural
			// string. Like modes 5 to 7, this branch reads stations[0] and so needs at least one
			// station.
			if(bean.stations.length-1 == 1){
				stationCountTv.setText((bean.stations.length-1)+" "+mContext.getString(com.dorlanor.R.string.sStation));
			}else{
				stationCountTv.setText((bean.stations.length-1)+" "+mContext.getString(com.dorlanor.R.string.sStations));
			}
			startTv.setVisibility(View.VISIBLE);
			startTv.setText(bean.stations[0].stationName);
			endTv.setVisibility(View.VISIBLE);
			endTv.setText(bean.stations[bean.stations.length-1].stationName);
			openCloseImg.setVisibility(View.VISIBLE);
			break;
		case 5:
			trafficIconTv.setVisibility(View.VISIBLE);
			trafficIconTv.setText(bean.strlinename);
			nextIcon.setVisibility(View.VISIBLE);
			nextStaticTv.setVisibility(View.VISIBLE);
			nextStaticTv.setText(bean.strDirection);
			stationCountTv.setVisibility(View.VISIBLE);
			if(bean.stations.length-1 == 1){
				stationCountTv.setText((bean.stations.length-1)+" "+mContext.getString(com.dorlanor.R.string.sStation));
			}else{
				stationCountTv.setText((bean.stations.length-1)+" "+mContext.getString(com.dorlanor.R.string.sStations));
			}
			startTv.setVisibility(View.VISIBLE);
			startTv.setText(bean.stations[0].stationName);
			endTv.setVisibility(View.VISIBLE);
			endTv.setText(bean.stations[bean.stations.length-1].stationName);
			openCloseImg.setVisibility(View.VISIBLE);
			break;
		case 6:
			trafficIconTv.setVisibility(View.VISIBLE);
			trafficIconTv.setText(bean.strlinename);
			nextIcon.setVisibility(View.VISIBLE);
			nextStaticTv.setVisibility(View.VISIBLE);
			nextStaticTv.setText(bean.strDirection);
			stationCountTv.setVisibility(View.VISIBLE);
			if(bean.stations.length-1 == 1){
				stationCountTv.setText((bean.stations.length-1)+" "+mContext.getString(com.dorlanor.R.string.sStation));
			}else{
				stationCountTv.setText((bean.stations.length-1)+" "+mContext.getString(com.dorlanor.R.string.sStations));
			}
			startTv.setVisibility(View.VISIBLE);
			startTv.setText(bean.stations[0].stationName);
			endTv.setVisibility(View.VISIBLE);
			endTv.setText(bean.stations[bean.stations.length-1].stationName);
			openCloseImg.setVisibility(View.VISIBLE);
			break;
		case 7:
			trafficIconTv.setVisibility(View.VISIBLE);
			trafficIconTv.setText(bean.strlinename);
			nextIcon.setVisibility(View.VISIBLE);
			nextStaticTv.setVisibility(View.VISIBLE);
			nextStaticTv.setText(bean.strDirection);
			stationCountTv.setVisibility(View.VISIBLE);
			if(bean.stations.length-1 == 1){
				stationCountTv.setText((bean.stations.length-1)+" "+mContext.getString(com.dorlanor.R.string.sStation));
			}else{
				stationCountTv.setText((bean.stations.length-1)+" "+mContext.getString(com.dorlanor.R.string.sStations));
			}
			startTv.setVisibility(View.VISIBLE);
			startTv.setText(bean.stations[0].stationName);
			endTv.setVisibility(View.VISIBLE);
			endTv.setText(bean.stations[bean.stations.length-1].stationName);
			openCloseImg.setVisibility(View.VISIBLE);
			break;
		}
	
		// For trafficType 6 the container's visibility is flipped once while the row is built.
		// Whatever visibility the inflated layout gives the container is inverted, and the
		// start/end line, time and toggle icon follow that state.
		if(trafficType == 6){
			if(childItemContainer.getVisibility() == View.VISIBLE){
				llStartEnd.setVisibility(View.VISIBLE);
				timeTv.setVisibility(View.VISIBLE);

				childItemContainer.setVisibility(View.GONE);
				openCloseImg.setImageResource(com.dorlanor.R.drawable.download_showlist);
			}else{
				llStartEnd.setVisibility(View.GONE);
				timeTv.setVisibility(View.INVISIBLE);

				childItemContainer.setVisibility(View.VISIBLE);
				openCloseImg.setImageResource(com.dorlanor.R.drawable.download_hidelist);
			}
			int childCount = childItemContainer.getChildCount();

			// Child rows are built only while the container is empty, so repeated toggles reuse
			// them instead of adding duplicates.
			if(childCount == 0){
				fillChildItemView(bean.stations, childItemContainer,pos);
			}

			childCount = childItemContainer.getChildCount();
			// Child highlighting applies only inside the highlighted segment row and only while
			// its stations are expanded.
			if(currLightPos == pos){
				if(childItemContainer.getVisibility() == View.VISIBLE){
					int[] ids = getIds(bean.stations);
					// Picks the first station whose nPathIndex is at least the current path index.
					// For example, ids {10, 14, 20} with a current index of 15 give child 2, and
					// every other child gets the plain list background.
					int childLightPos = getPosition(ids, CTopWnd.GetCurrentPathIndex());
					if(childLightPos != -1){
						for(int i = 0; i < childCount; i++){
							View currLightItem = childItemContainer.getChildAt(i);
							if(currLightItem != null){
								if(childLightPos == i){
									if(DateUtils.isDayNight()){
										currLightItem.findViewById(R.id.public_item_child_view).setBackgroundColor(getResources().getColor(com.dorlanor.R.color.item_click_bg));
									}else{
										currLightItem.findViewById(R.id.public_item_child_view).setBackgroundColor(getResources().getColor(com.dorlanor.R.color.item_click_bg_night));
									}

								}else{
									if(DateUtils.isDayNight()){
										currLightItem.findViewById(R.id.public_item_child_view).setBackgroundResource(com.dorlanor.R.drawable.list_item_bg);
									}else{
										currLightItem.findViewById(R.id.public_item_child_view).setBackgroundResource(com.dorlanor.R.drawable.list_item_bg_night);
									}
								}
							}
						}
					}
				}
			}
		}

		// A tap on the station list collapses it in trafficType 6. In other modes the tap opens
		// RoadViewActivity with this segment, the whole converted list and the traffic type.
		childItemContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(trafficType == 6) {
					if (childItemContainer.getVisibility() == View.VISIBLE) {
						llStartEnd.setVisibility(View.VISIBLE);
						timeTv.setVisibility(View.VISIBLE);

						childItemContainer.setVisibility(View.GONE);
						openCloseImg.setImageResource(com.dorlanor.R.drawable.download_showlist);
					}
				}else{
					Intent intent = new Intent(mContext, RoadViewActivity.class);
					intent.putExtra("roadBook", RouteLogic.getInstance().publicToRoadbook(mList.get(pos)));
					intent.putExtra("ResultList", (Serializable)RouteLogic.getInstance().publicToRoadbookList(mList));
					intent.putExtra("transport", trafficType);
					mContext.startActivity(intent);
				}
			}
		});
		// Handler wiring depends on the mode. In trafficType 6, top_item toggles the station list.
		// Modes 1 and 2 open the road view from the whole row. Every other mode toggles from the
		// row and opens the road view from top_item.
		if(trafficType == 6){
			top_item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(childItemContainer.getVisibility() == View.VISIBLE){
						llStartEnd.setVisibility(View.VISIBLE);
						timeTv.setVisibility(View.VISIBLE);

						childItemContainer.setVisibility(View.GONE);
						openCloseImg.setImageResource(com.dorlanor.R.drawable.download_showlist);
					}else{
						llStartEnd.setVisibility(View.GONE);
						timeTv.setVisibility(View.INVISIBLE);

						childItemContainer.setVisibility(View.VISIBLE);
						openCloseImg.setImageResource(com.dorlanor.R.drawable.download_hidelist);
					}
					// Same toggle, lazy fill and child highlighting as during row construction,
					// repeated on each tap so the highlight follows the current path index at tap
					// time.
					int childCount = childItemContainer.getChildCount();

					if(childCount == 0){
						fillChildItemView(bean.stations, childItemContainer,pos);
					}

					childCount = childItemContainer.getChildCount();
					if(currLightPos == pos){
						if(childItemContainer.getVisibility() == View.VISIBLE){
							int[] ids = getIds(bean.stations);
							int childLightPos = getPosition(ids, CTopWnd.GetCurrentPathIndex());
							if(childLightPos != -1){
								for(int i = 0; i < childCount; i++){
									View currLightItem = childItemContainer.getChildAt(i);
									if(currLightItem != null){
										if(childLightPos == i){
											if(DateUtils.isDayNight()){
												currLightItem.findViewById(R.id.public_item_child_view).setBackgroundColor(getResources().getColor(com.dorlanor.R.color.item_click_bg));
											}else{
												currLightItem.findViewById(R.id.public_item_child_view).setBackgroundColor(getResources().getColor(com.dorlanor.R.color.item_click_bg_night));
											}

										}else{
											if(DateUtils.isDayNight()){
												currLightItem.findViewById(R.id.public_item_child_view).setBackgroundResource(com.dorlanor.R.drawable.list_item_bg);
											}else{
												currLightItem.findViewById(R.id.public_item_child_view).setBackgroundResource(com.dorlanor.R.drawable.list_item_bg_night);
											}
										}
									}
								}
							}
						}
					}
				}
			});
		}else if(modeType == 1 || modeType == 2){
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, RoadViewActivity.class);
					intent.putExtra("roadBook", RouteLogic.getInstance().publicToRoadbook(mList.get(pos)));
					intent.putExtra("ResultList", (Serializable)RouteLogic.getInstance().publicToRoadbookList(mList));
					intent.putExtra("transport", trafficType);
					mContext.startActivity(intent);
				}
			});
		}else{
			// Registered on itemView, but top_item below gets its own handler, so taps on top_item
			// open the road view instead of toggling.
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(childItemContainer.getVisibility() == View.VISIBLE){
						llStartEnd.setVisibility(View.VISIBLE);
						timeTv.setVisibility(View.VISIBLE);

						childItemContainer.setVisibility(View.GONE);
						openCloseImg.setImageResource(com.dorlanor.R.drawable.download_showlist);
					}else{
						llStartEnd.setVisibility(View.GONE);
						timeTv.setVisibility(View.INVISIBLE);

						childItemContainer.setVisibility(View.VISIBLE);
						openCloseImg.setImageResource(com.dorlanor.R.drawable.download_hidelist);
					}
					int childCount = childItemContainer.getChildCount();

					if(childCount == 0){
						fillChildItemView(bean.stations, childItemContainer,pos);
					}

					childCount = childItemContainer.getChildCount();
					if(currLightPos == pos){
						if(childItemContainer.getVisibility() == View.VISIBLE){
							int[] ids = getIds(bean.stations);
							int childLightPos = getPosition(ids, CTopWnd.GetCurrentPathIndex());
							if(childLightPos != -1){
								for(int i = 0; i < childCount; i++){
									View currLightItem = childItemContainer.getChildAt(i);
									if(currLightItem != null){
										if(childLightPos == i){
											if(DateUtils.isDayNight()){
												currLightItem.findViewById(R.id.public_item_child_view).setBackgroundColor(getResources().getColor(com.dorlanor.R.color.item_click_bg));
											}else{
												currLightItem.findViewById(R.id.public_item_child_view).setBackgroundColor(getResources().getColor(com.dorlanor.R.color.item_click_bg_night));
											}

										}else{
											if(DateUtils.isDayNight()){
												currLightItem.findViewById(R.id.public_item_child_view).setBackgroundResource(com.dorlanor.R.drawable.list_item_bg);
											}else{
												currLightItem.findViewById(R.id.public_item_child_view).setBackgroundResource(com.dorlanor.R.drawable.list_item_bg_night);
											}
										}
									}
								}
							}
						}
					}
				}
			});
			top_item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, RoadViewActivity.class);
					intent.putExtra("roadBook", RouteLogic.getInstance().publicToRoadbook(mList.get(pos)));
					intent.putExtra("ResultList", (Serializable)RouteLogic.getInstance().publicToRoadbookList(mList));
					intent.putExtra("transport", trafficType);
					mContext.startActivity(intent);

				}
			});
		}
	}

	/**
	 * Maps stations to their nPathIndex values in order; a null array gives null, which
	 * getPosition treats like no match.
	 */
	private int[] getIds(PublicStationBean[] beans){
		int[] ids;

		if(beans != null){
			ids = new int[beans.length];
			for(int i = 0; i < beans.length; i++){
				ids[i] = beans[i].nPathIndex;
			}
		}else{
			ids = null;
		}
		return ids;
	}
	/**
	 * 返回第一个不小于nodeIndex的节点位置，找不到时返回0
	 */
	private int getPosition(int[] ids, int nodeIndex){
		// Linear scan, so ascending path indexes give the first station not yet passed. For
		// example, ids {3, 7, 12} with nodeIndex 8 give 2, and nodeIndex 13 finds nothing.
		if(ids != null && ids.length > 0){
			int len = ids.length;
			for(int i = 0; i < len; i++){
				if(ids[i] >= nodeIndex){
					return i;
				}
			}
		}

		return 0;
	}
	/**
	 * Moves the highlight from currLightPos to lightPos. The old row and, if expanded, all its
	 * station rows get the plain list background. Then the new row gets the highlight colour, and
	 * its station rows are re-highlighted from the current path index. A value of -1 changes
	 * nothing, not even the stored position.
	 */
	public void notifyHightLight(int lightPos){
		if(lightPos != -1){
			// getChildAt returns null for an index outside the children, so a stale or -1
			// currLightPos skips the reset step.
			View currLightItem = getChildAt(currLightPos);
			if(currLightItem != null){
				if(DateUtils.isDayNight()){
					currLightItem.findViewById(R.id.item_view).setBackgroundResource(com.dorlanor.R.drawable.list_item_bg);
				}else{
					currLightItem.findViewById(R.id.item_view).setBackgroundResource(com.dorlanor.R.drawable.list_item_bg_night);
				}

				LinearLayout currChildItemContainer = (LinearLayout)currLightItem.findViewById(R.id.child_item_container);
				if(currChildItemContainer.getVisibility() == View.VISIBLE){
					int childCount = currChildItemContainer.getChildCount();
					if(childCount > 0){
						for(int i = 0; i < childCount; i++){
							View childItem = currChildItemContainer.getChildAt(i);
							if(DateUtils.isDayNight()){
								childItem.findViewById(R.id.public_item_child_view).setBackgroundResource(com.dorlanor.R.drawable.list_item_bg);
							}else{
								childItem.findViewById(R.id.public_item_child_view).setBackgroundResource(com.dorlanor.R.drawable.list_item_bg_night);
							}
						}
					}
				}
			}

			// Updated before the lookup below, so the new row is found through the stored index.
			currLightPos = lightPos;

			View nextLightItem = getChildAt(currLightPos);
			if(nextLightItem != null){
				if(DateUtils.isDayNight()){
					nextLightItem.findViewById(R.id.item_view).setBackgroundColor(getResources().getColor(com.dorlanor.R.color.item_click_bg));
				}else{
					nextLightItem.findViewById(R.id.item_view).setBackgroundColor(getResources().getColor(com.dorlanor.R.color.item_click_bg_night));
				}

				LinearLayout nextChildItemContainer = (LinearLayout)nextLightItem.findViewById(R.id.child_item_container);
				if(nextChildItemContainer.getVisibility() == View.VISIBLE){
					int childCount = nextChildItemContainer.getChildCount();
					if(childCount > 0){
						// Safe to index mList here because a child exists at lightPos, and rows
						// were added one per list entry.
						int[] ids = getIds(mList.get(lightPos).stations);
						int childLightPos = getPosition(ids, CTopWnd.GetCurrentPathIndex());
						for(int i = 0; i < childCount; i++){
							View childItem = nextChildItemContainer.getChildAt(i);
							if(childLightPos == i){
								if(DateUtils.isDayNight()){
									childItem.findViewById(R.id.public_item_child_view).setBackgroundColor(getResources().getColor(com.dorlanor.R.color.item_click_bg));
								}else{
									childItem.findViewById(R.id.public_item_child_view).setBackgroundColor(getResources().getColor(com.dorlanor.R.color.item_click_bg_night));
								}

							}else{
								if(DateUtils.isDayNight()){
									childItem.findViewById(R.id.public_item_child_view).setBackgroundResource(com.dorlanor.R.drawable.list_item_bg);
								}else{
									childItem.findViewById(R.id.public_item_child_view).setBackgroundResource(com.dorlanor.R.drawable.list_item_bg_night);
								}
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Appends one station row per station, with its time offset from now, its turn icon found by
	 * resource name, and its name. A null or empty array adds nothing, and the caller's count
	 * check then rebuilds on the next toggle.
	 */
	public void fillChildItemView(PublicStationBean[] stations, LinearLayout childConterView,int partentPos){
		if(stations != null && stations.length > 0){
			int len = stations.length;
			for(int i = 0; i < len; i++){
				PublicStationBean stationBean = stations[i];
				View view = mInflater.inflate(R.layout.public_route_station_list_item, null);
				childConterView.addView(view);
				TextView timeTv =(TextView) view.findViewById(com.dorlanor.R.id.time);
				ImageView img =(ImageView) view.findViewById(R.id.img);
				TextView stationNameTv = (TextView)view.findViewById(R.id.stationName);
				// Uses the shared now, so station times line up with the segment time set by the
				// last fillView rather than the current clock.
				timeTv.setText(DateUtils.getTimeStr(now + stationBean.nTime*1000,DateUtils.TIME_FORMAT_TREE));

				String strTurnPic = Tools.cutPicName(stations[i].strTurnPic);
				int resId = mContext.getResources().getIdentifier(strTurnPic, "drawable", SynoriaApplication.getInstance().getPackageName());
				img.setImageResource(resId);

				stationNameTv.setText(stationBean.stationName);

			}
		}
	}
	public void publicDayNight(TypedArray typeArray)
	{
	}
	public void setPublicTextLanguage()
	{
	}
	public void recycleRouteBook()
	{
	}
}
