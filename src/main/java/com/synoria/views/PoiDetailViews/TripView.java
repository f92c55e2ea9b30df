/*
 * Shows a trip's places as a numbered list, below a summary line of all place names, inside a
 * vertical LinearLayout. setData acts only once: it stores the trip array, detail bean, info item
 * and reference point. It then inflates the layout with initView and builds at most five rows with
 * fillView and fillItemView. Taps on the header, name line or show-all link open
 * TripDetailInfoActivity for the whole trip, and row taps open the single place. The route button
 * draws the trip on the map through the shared background handler before opening MapActivity.
 */
package com.synoria.views.PoiDetailViews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.buz.R;
import com.synoria.map.MapActivity;
import com.synoria.map.TripDetailInfoActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TripView extends LinearLayout implements View.OnClickListener{
	private final int FILL_TRIP = 1;
	private Context mContext;
	private POIDetailInfoBean poiDetailBean;
	private LinearLayout tripItemContainer;
	private View clickShowAllView;
    private LayoutInflater mInflater;
	private TextView tripDescTv;
	private InfoBarItem mInfoBarItem;
	private MPoint mPoint;
	private View viewMore;
    private TripPoiInfoBean[] mTripInfoBeans;
    /**
     * Set on the first setData call even when the array is null, so every later call is ignored.
     */
    private boolean isLoad;


	public TripView(Context context) {
		super(context);
        mContext = context;
	}

	public TripView(Context context, AttributeSet attrs) {
		super(context, attrs);
        mContext = context;
	}
	/**
	 * Rebuilds rows from mTripInfoBeans when FILL_TRIP arrives on the looper of the thread that
	 * created the view.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
                case FILL_TRIP:
				fillView(mTripInfoBeans);
				break;
			}
		}
	};
	private void initView() {
        mInflater = LayoutInflater.from(mContext);
		View view = mInflater.inflate(R.layout.poi_trip_layout_model_temp, null);
		addView(view);
		view.findViewById(R.id.trip_top_layout).setOnClickListener(this);
		view.findViewById(R.id.route_plan_view).setOnClickListener(this);
		tripDescTv = (TextView)view.findViewById(R.id.trip_name);
		tripDescTv.setOnClickListener(this);
		tripItemContainer = (LinearLayout) view.findViewById(R.id.trip_item_container);
		clickShowAllView = view.findViewById(R.id.click_show_all);
		clickShowAllView.setOnClickListener(this);
		// viewMore and the title are looked up on this view rather than on the inflated one; this
		// finds them because the inflated view was added just above.
		viewMore = findViewById(R.id.view_more);
        TextView textTitle = (TextView) findViewById(R.id.title_text);
        textTitle.setText(mContext.getString(com.dorlanor.R.string.sTrip));
	}

    public void setData(final TripPoiInfoBean[] tripInfos, POIDetailInfoBean poiDetailBean, InfoBarItem infoBarItem, MPoint point) {
        // With a null array, nothing is inflated and the view stays empty, although the fields are
        // still stored.
        if (!isLoad) {
            isLoad = true;
            mTripInfoBeans = tripInfos;
            this.poiDetailBean = poiDetailBean;
            mInfoBarItem = infoBarItem;
            mPoint = point;
            if (tripInfos != null) {
                initView();
                fillView(tripInfos);
            }
        }
    }
	private void fillView(final TripPoiInfoBean[] tripInfos) {
		if (tripInfos != null && tripInfos.length > 0) {
			int len = tripInfos.length;
            // viewMore appears at five or more trips, while clickShowAllView is hidden at five or
            // fewer. With exactly five, both happen; with seven, viewMore shows, the link stays
            // and five rows are built.
            if (len >= 5) {
                viewMore.setVisibility(VISIBLE);
            }
            // The name line lists every trip, not only the rows, joined by commas with none after
            // the last, e.g. "A, B, C".
            StringBuffer sb = new StringBuffer();
            for(int i = 0; i < len; i++){
                if(i != len -1){
                    sb.append(tripInfos[i].simpleName).append(", ");
                }else{
                    sb.append(tripInfos[i].simpleName);
                }
            }
            tripDescTv.setMaxLines(5);
            tripDescTv.setVisibility(View.VISIBLE);
            tripDescTv.setText(sb.toString());

            if (len > 5) {
                len = 5;
			}else {
                clickShowAllView.setVisibility(View.GONE);
			}

            // Each row gets the first len items of a copy, so its tap handlers page only among the
            // places shown.
            List<TripPoiInfoBean> mlist = new ArrayList<>(Arrays.asList(tripInfos));
            mlist = mlist.subList(0,len);

			for (int i = 0;i < len; i++) {
				fillItemView(mlist, tripInfos[i], i, tripItemContainer);
			}
		}
	}

	private void fillItemView(final List<TripPoiInfoBean> list, final TripPoiInfoBean tripBean, int position, final LinearLayout container){
			// The row is added before it is filled. Comparing position with the list size hides
			// the connector lines at the ends, so a single row loses its top dash, bottom dash and
			// divider.
			final View tripItemView = mInflater.inflate(R.layout.item_trip_layout, null);
			tripItemContainer.addView(tripItemView);
            if (position == list.size() - 1) {
                tripItemView.findViewById(R.id.bottom_dashline).setVisibility(GONE);
                tripItemView.findViewById(R.id.item_divider).setVisibility(GONE);
            }

            if (position == 0) {
                tripItemView.findViewById(R.id.top_dashline).setVisibility(GONE);
            }
            View contentLayout = tripItemView.findViewById(R.id.layout_fooptprint_info);
			CircleImageView tripImg = (CircleImageView)tripItemView.findViewById(R.id.img);
			TextView tripName = (TextView)tripItemView.findViewById(com.dorlanor.R.id.textview_title);
			TextView descView = (TextView) tripItemView.findViewById(com.dorlanor.R.id.textview_content);
			TextView timeView = (TextView) tripItemView.findViewById(com.dorlanor.R.id.textview_time);
			TextView distanceView = (TextView) tripItemView.findViewById(com.dorlanor.R.id.textview_distance);
			TextView likeNumber = (TextView) tripItemView.findViewById(com.dorlanor.R.id.textview_like);
			TextView readNumber = (TextView) tripItemView.findViewById(com.dorlanor.R.id.textview_read);
			RatingBar ratingBar = (RatingBar) tripItemView.findViewById(com.dorlanor.R.id.footprint_rating);
			TextView avisNumber = (TextView) tripItemView.findViewById(com.dorlanor.R.id.textview_avis);

			avisNumber.setText(tripBean.m_nReviewNumber +  mContext.getString(com.dorlanor.R.string.sAvis));
			likeNumber.setText(tripBean.m_nLikeNumber + "");
			readNumber.setText(tripBean.m_nReadNumber + "");
			ratingBar.setRating(tripBean.m_fRank);
            tripName.setText(tripBean.simpleName);
            timeView.setVisibility(GONE);

            TextView ownerText = (TextView) tripItemView.findViewById(R.id.text_number);
            // Rows are numbered from 1.
            ownerText.setText("#" + (position + 1));

            // m_strSummary must be non-null.
            descView.setText(tripBean.m_strSummary.trim());
            String dis = SearchLogic.getInstance().getDis(tripBean.pointx, tripBean.pointy, mPoint.x, mPoint.y);
            distanceView.setText(dis);

			long nPicId = tripBean.m_lPicId;
			if(nPicId != 0){
				// Density is truncated to int for the zip lookup, e.g. 2.75 becomes 2; a missing
				// bitmap falls back to the default POI image.
				float zoom = mContext.getResources().getDisplayMetrics().density;
				Bitmap bitmap = Tools.getZipPicByZipPath(nPicId, tripBean.m_sZipFullPath, (int)zoom);
				if(null != bitmap)
					tripImg.setImageBitmap(bitmap);
				else
					tripImg.setImageDrawable(mContext.getResources().getDrawable(com.dorlanor.R.drawable.z_poi_image));
			}else{
				// Without a picture, an icon is looked up from the place type; an id of 0 means
				// none was found, and the default image is used.
				int id = Tools.getPoiTypeImgId(mContext.getResources(), tripBean.m_OrigPoitype, mContext.getPackageName(), 1);
				if(id != 0)
					tripImg.setImageDrawable(mContext.getResources().getDrawable(id));
				else
					tripImg.setImageResource(com.dorlanor.R.drawable.z_poi_image);
			}
            // Both tap targets convert the shown list and this place to InfoBarItems labelled with
            // the sMyTrip string at tap time. The image opens the place through
            // clickItemIntentLogic and the text block through clickItemShowFullPoiInfo.
            tripImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchLogic.getInstance().clickItemIntentLogic((Activity)mContext, PoiLogic.getInstance().tripPoiInfo2InfoBarList(list, mContext.getString(com.dorlanor.R.string.sMyTrip))
                            , PoiLogic.getInstance().tripPoiInfo2InfoBar(tripBean, mContext.getString(com.dorlanor.R.string.sMyTrip)), 1, -1);
                }
            });

            contentLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext, PoiLogic.getInstance().tripPoiInfo2InfoBarList(list, mContext.getString(com.dorlanor.R.string.sMyTrip)), PoiLogic.getInstance().tripPoiInfo2InfoBar(tripBean, mContext.getString(com.dorlanor.R.string.sMyTrip)), 1, -1);
                }
            });
    }
    @Override
    public void onClick(View v) {
        // The three trip entries share one target and read mInfoBarItem and poiDetailBean, which
        // only setData assigns.
        switch(v.getId()){
            case R.id.trip_name:
            case R.id.click_show_all:
            case R.id.trip_top_layout:
                Intent trip = new Intent(mContext, TripDetailInfoActivity.class);
                trip.putExtra("title", mInfoBarItem.m_strSimpleName);
                trip.putExtra("newTripBean", poiDetailBean.m_tripBean);
                trip.putExtra("zipFullPath", poiDetailBean.m_sZipFullPath);
                mContext.startActivity(trip);
                break;
            case R.id.route_plan_view:
                clickRoutePlan();
                break;
        }
    }

    /**
     * The loading dialog is shown on the calling thread, and the posted runnable dismisses it on
     * both branches. With no POI ids, the map style and icons are still changed but no map opens.
     * Otherwise the trip is drawn, and MapActivity starts with showRoute and the my_trip action.
     */
    public void clickRoutePlan(){
        DialogShowLogic.showDialog(mContext, getResources().getString(com.dorlanor.R.string.sLoading), false);
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.OnMapViewStyleChanged(3);
                PositionLogic.hideAllIconOnMap();
                Intent mapintent = new Intent(mContext, MapActivity.class);
                if(poiDetailBean.m_tripBean.m_nPoiIds == null){
                    DialogShowLogic.dimissDialog();
                }else {
                    CTopWnd.ShowTripOnMap(poiDetailBean.m_tripBean.m_nPoiIds);
                    mapintent.putExtra("showRoute", true);
                    mapintent.setAction("my_trip");
                    mContext.startActivity(mapintent);
                    DialogShowLogic.dimissDialog();
                }
            }
        });
    }
}
