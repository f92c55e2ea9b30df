/*
 * A row of route-mode tabs (car, bicycle, walking, bus, subway and the view with id motorcycle),
 * built from the switch_option layout, that keeps one icon and its underline marked selected and
 * reports the chosen mode as an integer code through a ClickCallBack. Every constructor runs
 * init(), which inflates the layout and caches all child views, so every other method relies on
 * those fields. Callers attach a callback with setClickCallBack, can show the view with id
 * motorcycle with setIsShowTaxi, and can restore a selection without firing the callback via
 * init(int). Clicking subway first checks map data for the package at the map centre.
 */
package com.synoria.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.common.download.DownloadMapUtils;
import com.synoria.CTopWnd;
import com.synoria.buz.R;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.utils.Tools;
import com.synoria.worldlist.MapDownloadActivity;

public class SwitchOptionView extends RelativeLayout implements View.OnClickListener {
	/**
	 * Optional listener; while it is null, clicks still change the selection but report nothing,
	 * because callBack skips the call.
	 */
	private ClickCallBack mCallback;
	private ImageView carImg, motorcycleImg, subwayImg, bicycleImg, busImg, pedestrianImg;
	private View car_line, motorcycle_line, subway_line, bicycle_line, bus_line, walk_line;
	private View rl_subway;
	private View dividerView;
	/**
	 * Holds the view with id motorcycle, so clicks on it arrive at the R.id.motorcycle case and
	 * report code 9.
	 */
	private View taxiView;

	public SwitchOptionView(Context context) {
		super(context);
		init();
	}

	public SwitchOptionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwitchOptionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Sets the listener and shows or hides the subway tab and the divider together. Passing false
	 * uses GONE, so both take no space in the row.
	 */
	public void setClickCallBack(ClickCallBack callback, boolean isShowSubWay) {
		this.mCallback = callback;
		rl_subway.setVisibility(isShowSubWay ? View.VISIBLE : View.GONE);
		dividerView.setVisibility(isShowSubWay ? View.VISIBLE : View.GONE);
	}

	/**
	 * The view starts GONE from init(), so it stays hidden until this is called with true.
	 */
	public void setIsShowTaxi(boolean isShowTaxi) {
		taxiView.setVisibility(isShowTaxi ? View.VISIBLE : View.GONE);
	}

	private void init() {
		// Inflated with no parent and then attached to this layout by the addView call at the end,
		// so the whole row becomes this view's only child.
		View contentview = LayoutInflater.from(getContext()).inflate(R.layout.switch_option, null);
		car_line = contentview.findViewById(R.id.car_line);
		carImg = (ImageView) contentview.findViewById(R.id.img_car_mode);
		bicycle_line = contentview.findViewById(R.id.bicycle_line);
		bicycleImg = (ImageView) contentview.findViewById(R.id.img_bicycle_mode);
		walk_line = contentview.findViewById(R.id.walk_line);
		pedestrianImg = (ImageView) contentview.findViewById(R.id.img_pedestrian_mode);
		motorcycle_line = contentview.findViewById(R.id.motorcycle_line);
		motorcycleImg = (ImageView) contentview.findViewById(R.id.img_moto_mode);
		busImg = (ImageView) contentview.findViewById(R.id.img_bus_mode);
		bus_line = contentview.findViewById(R.id.bus_line);
		rl_subway = contentview.findViewById(R.id.rl_subway);
		subway_line = contentview.findViewById(R.id.subway_line);
		subwayImg = (ImageView) contentview.findViewById(R.id.img_subway_mode);
		dividerView = contentview.findViewById(R.id.divider);
		// Hidden by default; setIsShowTaxi is the only shown code that makes it visible again.
		taxiView = contentview.findViewById(R.id.motorcycle);
		taxiView.setOnClickListener(this);
		taxiView.setVisibility(View.GONE);
		// The five tabs and taxiView all share this as their listener, and onClick tells them
		// apart by view id.
		contentview.findViewById(R.id.rl_subway).setOnClickListener(this);
		contentview.findViewById(R.id.bicycle).setOnClickListener(this);
		contentview.findViewById(R.id.walking).setOnClickListener(this);
		contentview.findViewById(R.id.rl_car).setOnClickListener(this);
		View rlBus = contentview.findViewById(R.id.rl_bus);
		rlBus.setVisibility(View.VISIBLE);
		rlBus.setOnClickListener(this);
		// Only the car underline starts selected, so the car tab shows as current before any click
		// or init(int) call.
		car_line.setSelected(true);
		addView(contentview);
		
	}
	
	/**
	 * Replaces the six icons from the given themed array and gives all six underlines the same
	 * drawable at index 125. The caller must pass an array that has items at these indices.
	 */
	public void setDayNight(TypedArray typedArray) {
        carImg.setImageDrawable(typedArray.getDrawable(53));
        motorcycleImg.setImageDrawable(typedArray.getDrawable(54));
        subwayImg.setImageDrawable(typedArray.getDrawable(55));
        bicycleImg.setImageDrawable(typedArray.getDrawable(56));
        pedestrianImg.setImageDrawable(typedArray.getDrawable(57));
        busImg.setImageDrawable(typedArray.getDrawable(59));
        car_line.setBackgroundDrawable(typedArray.getDrawable(125));
        bicycle_line.setBackgroundDrawable(typedArray.getDrawable(125));
        walk_line.setBackgroundDrawable(typedArray.getDrawable(125));
        motorcycle_line.setBackgroundDrawable(typedArray.getDrawable(125));
        subway_line.setBackgroundDrawable(typedArray.getDrawable(125));
        bus_line.setBackgroundDrawable(typedArray.getDrawable(125));
    }

	@Override
	public void onClick(View v) {

		// Each tab case reports its code first and then selects exactly that tab's icon and
		// underline and clears the other five pairs. Clicking car, for example, calls callBack(0)
		// and leaves only carImg and car_line selected.
		switch (v.getId()) {
		case R.id.rl_car:
			callBack(0);
			carImg.setSelected(true);
			motorcycleImg.setSelected(false);
			subwayImg.setSelected(false);
			bicycleImg.setSelected(false);
			pedestrianImg.setSelected(false);

			car_line.setSelected(true);
			motorcycle_line.setSelected(false);
			subway_line.setSelected(false);
			bicycle_line.setSelected(false);
			walk_line.setSelected(false);

			busImg.setSelected(false);
			bus_line.setSelected(false);
			break;
		case R.id.bicycle:
			callBack(2);
			carImg.setSelected(false);
			motorcycleImg.setSelected(false);
			subwayImg.setSelected(false);
			bicycleImg.setSelected(true);
			pedestrianImg.setSelected(false);

			car_line.setSelected(false);
			motorcycle_line.setSelected(false);
			subway_line.setSelected(false);
			bicycle_line.setSelected(true);
			walk_line.setSelected(false);

			busImg.setSelected(false);
			bus_line.setSelected(false);
			break;
		case R.id.walking:
			callBack(1);
			carImg.setSelected(false);
			motorcycleImg.setSelected(false);
			subwayImg.setSelected(false);
			bicycleImg.setSelected(false);
			pedestrianImg.setSelected(true);

			car_line.setSelected(false);
			motorcycle_line.setSelected(false);
			subway_line.setSelected(false);
			bicycle_line.setSelected(false);
			walk_line.setSelected(true);

			busImg.setSelected(false);
			bus_line.setSelected(false);
			break;
		// Case for taxiView, which reports 9 and marks the motorcycle icon and underline.
		case R.id.motorcycle:
			callBack(9);
			carImg.setSelected(false);
			motorcycleImg.setSelected(true);
			subwayImg.setSelected(false);
			bicycleImg.setSelected(false);
			pedestrianImg.setSelected(false);

			car_line.setSelected(false);
			motorcycle_line.setSelected(true);
			subway_line.setSelected(false);
			bicycle_line.setSelected(false);
			walk_line.setSelected(false);

			busImg.setSelected(false);
			bus_line.setSelected(false);
			break;
		// The same clearing as the other cases, in a different order. Only busImg and bus_line end
		// up selected.
		case R.id.rl_bus:
			callBack(4);
			carImg.setSelected(false);
			motorcycleImg.setSelected(false);
			subwayImg.setSelected(false);
			bicycleImg.setSelected(false);
			pedestrianImg.setSelected(false);
			walk_line.setSelected(false);

			car_line.setSelected(false);
			motorcycle_line.setSelected(false);
			subway_line.setSelected(false);
			bicycle_line.setSelected(false);

			busImg.setSelected(true);
			bus_line.setSelected(true);
			break;
		// Subway mode needs map data for the package under the map centre, so it is gated before
		// anything is selected or reported.
		case R.id.rl_subway:
			int mapcenterpackageId = CTopWnd.GetMapCenterPackageId();
			// Package id 0 means no package is under the map centre. A toast is shown and the
			// current selection and callback stay as they were.
			if (mapcenterpackageId == 0) {
				Tools.showToast(com.dorlanor.R.string.sNoFunctionTip);
				break;
			}
			boolean isMapDownloaded = DownloadMapUtils.isMapDownloaded(mapcenterpackageId);
			// Without downloaded map data, the download screen opens instead. No code is reported
			// and the previous tab stays selected.
			if (!isMapDownloaded) {
				Intent intent = new Intent(getContext(), MapDownloadActivity.class);
				getContext().startActivity(intent);
			} else {
				// Only when map data exists is 6 reported and the subway tab marked.
				callBack(6);
				carImg.setSelected(false);
				motorcycleImg.setSelected(false);
				subwayImg.setSelected(true);
				bicycleImg.setSelected(false);
				pedestrianImg.setSelected(false);

				car_line.setSelected(false);
				motorcycle_line.setSelected(false);
				subway_line.setSelected(true);
				bicycle_line.setSelected(false);
				walk_line.setSelected(false);

				busImg.setSelected(false);
				bus_line.setSelected(false);
			}
			break;
		}

	}

	/**
	 * Null-safe forwarder used by every onClick branch that changes the selection.
	 */
	private void callBack(int routeTYpe) {
		if (mCallback != null) {
			mCallback.onCallBack(routeTYpe);
		}
	}
	
	// route type codes: 0 car, 1 pedestrian, 2 bicycle, 4 bus, 6 subway, 9 motorbike
	public void init(int type)
	{
		// Mirrors onClick's selection for the given code but never calls the callback and skips
		// the subway map check. A code outside 0, 1, 2, 4, 6 and 9 (for example 3) matches no case
		// and leaves the current selection unchanged.
		switch (type) {
        case 1:
			carImg.setSelected(false);
			motorcycleImg.setSelected(false);
			subwayImg.setSelected(false);
			bicycleImg.setSelected(false);
			pedestrianImg.setSelected(true);

			car_line.setSelected(false);
			motorcycle_line.setSelected(false);
			subway_line.setSelected(false);
			bicycle_line.setSelected(false);
			walk_line.setSelected(true);

			busImg.setSelected(false);
			bus_line.setSelected(false);
            break;
        case 2:
			carImg.setSelected(false);
			motorcycleImg.setSelected(false);
			subwayImg.setSelected(false);
			bicycleImg.setSelected(true);
			pedestrianImg.setSelected(false);

			car_line.setSelected(false);
			motorcycle_line.setSelected(false);
			subway_line.setSelected(false);
			bicycle_line.setSelected(true);
			walk_line.setSelected(false);

			busImg.setSelected(false);
			bus_line.setSelected(false);
            break;
        case 0:
			carImg.setSelected(true);
			motorcycleImg.setSelected(false);
			subwayImg.setSelected(false);
			bicycleImg.setSelected(false);
			pedestrianImg.setSelected(false);

			car_line.setSelected(true);
			motorcycle_line.setSelected(false);
			subway_line.setSelected(false);
			bicycle_line.setSelected(false);
			walk_line.setSelected(false);

			busImg.setSelected(false);
			bus_line.setSelected(false);
            break;
        // As in onClick's bus case, only the bus icon and underline end up selected, although the
        // clears come in a different order.
        case 4:
			carImg.setSelected(false);
			motorcycleImg.setSelected(false);
			subwayImg.setSelected(false);
			bicycleImg.setSelected(false);

			car_line.setSelected(false);
			motorcycle_line.setSelected(false);
			subway_line.setSelected(false);
			bicycle_line.setSelected(false);

			pedestrianImg.setSelected(false);
			walk_line.setSelected(false);

			busImg.setSelected(true);
			bus_line.setSelected(true);
            break;
        // Code 9 selects the motorcycle icon and underline even when taxiView is GONE, so the
        // selected pair may not be visible.
        case 9:
			carImg.setSelected(false);
			subwayImg.setSelected(false);
			bicycleImg.setSelected(false);
			pedestrianImg.setSelected(false);

			car_line.setSelected(false);
			motorcycleImg.setSelected(true);
			motorcycle_line.setSelected(true);
			subway_line.setSelected(false);
			bicycle_line.setSelected(false);
			walk_line.setSelected(false);

			busImg.setSelected(false);
			bus_line.setSelected(false);
            break;
        case 6:
        	carImg.setSelected(false);
			motorcycleImg.setSelected(false);
			subwayImg.setSelected(true);
			bicycleImg.setSelected(false);
			pedestrianImg.setSelected(false);

			car_line.setSelected(false);
			motorcycle_line.setSelected(false);
			subway_line.setSelected(true);
			bicycle_line.setSelected(false);
			walk_line.setSelected(false);

			busImg.setSelected(false);
			bus_line.setSelected(false);
            break;
		}
		
	}
}
