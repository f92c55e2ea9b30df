/*
 * Inflates a profile layout into this LinearLayout and fills it from a POIDetailInfoBean. It shows
 * the GPS address, a miles value or hat image, and profile text, or hides the last-visit, GPS and
 * miles rows when the bean's user id is 0. The InfoBarItem constructor decides whether the
 * position row may show and inflates the layout. setPoiDetailBean stores a bean and refills the
 * views. fillMile can also take a BoobuzInfoBean for the city and last-visit text.
 */
package com.synoria.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.bean.POIDetailInfoBean;
import com.synoria.buz.R;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.utils.Tools;
import com.synoria.utils.ViewHolder;

public class BoobuzProfileView extends LinearLayout {
	private POIDetailInfoBean poiDetailInfoBean;
	private View profileView;
	private boolean showPosition = false;
	private Context mContext;
	private LayoutInflater mInflater;
	private InfoBarItem mInfoItem;
    public BoobuzProfileView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public BoobuzProfileView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BoobuzProfileView(Context context, InfoBarItem infoBarItem) {
		super(context);
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.mInfoItem = infoBarItem;
		// The item's bAlwaysShowPosition flag forces the position row on; otherwise the item's own
		// showPosition decides.
		if(infoBarItem.bAlwaysShowPosition)
			showPosition = true;
		else
			showPosition = infoBarItem.showPosition;
		// profileView must exist before setPoiDetailBean, because fillProfile and fillMile look up
		// their views inside it.
		initView();
	}
	public void setPoiDetailBean(POIDetailInfoBean poiDetailBean){
		this.poiDetailInfoBean = poiDetailBean;
		// Every new bean refills the views; a null bean leaves the current views unchanged.
		fillProfile(profileView);
	}

	private void initView(){
		profileView = mInflater.inflate(R.layout.boobuz_profile_layout, null, false);
		addView(profileView);
	}
	public void fillProfile(View view) {
		if(poiDetailInfoBean != null) {
			// A user id of 0 is treated as no user, so the user-specific rows are hidden instead
			// of filled.
			if(poiDetailInfoBean.m_lBoobuzUserId != 0){
				View gpsLayout = ViewHolder.get(view, R.id.gps_layout);
				if(showPosition)
					gpsLayout.setVisibility(View.VISIBLE);
				else
					gpsLayout.setVisibility(View.GONE);
				TextView lastGPSTv = (TextView) ViewHolder.get(view, R.id.gps_value);
				lastGPSTv.setText(poiDetailInfoBean.m_strAddress);
				// Passing null for the BoobuzInfoBean leaves the city and last-visit text as they
				// are, so this call only updates the miles and profile fields.
				fillMile(poiDetailInfoBean, null);
			} else {
				view.findViewById(R.id.layout_last_visit).setVisibility(View.GONE);
				view.findViewById(R.id.gps_layout).setVisibility(View.GONE);
				view.findViewById(R.id.like_miles).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Either bean may be null. City and last-visit text change only for a non-empty city or a
	 * nonzero update time. Miles and profile change only for a non-null POI bean.
	 */
	public void fillMile(POIDetailInfoBean poiDetailInfoBean, BoobuzInfoBean boobuzInfoBean){
		TextView mileValue = (TextView) ViewHolder.get(profileView, R.id.boobuz_miles_value);
		TextView cityValueTv = (TextView)profileView.findViewById(R.id.textview_city_value);
		TextView lastVisitTv = (TextView)profileView.findViewById(R.id.textview_last_visit);
		if(boobuzInfoBean != null){
			if(!TextUtils.isEmpty(boobuzInfoBean.getCity())){
				cityValueTv.setText(boobuzInfoBean.getCity());
			}
			if(boobuzInfoBean.getUpdateTime() != 0){
				// The update time is divided by 1000 before formatting, so 90000 becomes 90.
				lastVisitTv.setText(Tools.getChatShowTimeStr(mContext, boobuzInfoBean.getUpdateTime()/1000));
			}
		}

		if(poiDetailInfoBean != null){
			// hat type 0 shows the miles value as text, other types show a hat image
			if(poiDetailInfoBean.m_nBoobuzHatType == 0)
				mileValue.setText(poiDetailInfoBean.m_nBoobuzMilesValue+"");
			else {
				mileValue.setVisibility(View.GONE);
				ImageView mileImg = (ImageView) ViewHolder.get(profileView, R.id.boobuz_miles_img);
				mileImg.setVisibility(View.VISIBLE);
				// The hat picture name is resolved in the app package's drawable resources. If the
				// name has no match, getIdentifier gives 0 and the lookup throws, which the catch
				// absorbs, so the image keeps its previous drawable.
				String mileImgString = Tools.getBoobuzHatPic(poiDetailInfoBean.m_bBoobuzMale, poiDetailInfoBean.m_nBoobuzHatType);
				try{
				mileImg.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(mileImgString, "drawable", mContext.getPackageName())));
				} catch (Exception e) {
				}
			}
			TextView profileTv = (TextView) ViewHolder.get(profileView, R.id.profile_value);
			// The profile type is turned into display text by Tools, using this package's
			// resources.
			profileTv.setText(Tools.getBoobuzProfileTextId(getResources(), poiDetailInfoBean.m_nBoobuzProfileType, mContext.getPackageName()));
		}
	}

}
