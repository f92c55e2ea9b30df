/*
 * Lists NewTripBean entries in restaurant_list_item rows. A per-row ViewHolder fills in the text,
 * rating, coupon badge, distance and a thumbnail read from a zip file. Distances are measured from
 * the position CTopWnd reported when the adapter was built, so they do not follow later moves.
 * Taps on the image or on the info block convert the whole current list and the tapped bean for
 * SearchLogic, together with the row position, and require the context to be an Activity.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.bean.NewTripBean;
import com.synoria.buz.R;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.Tools;

import java.util.List;

public class PartnersAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<NewTripBean> mList;
    private Context context;
    /**
     * Holds the reference point for every row's distance, fixed at construction time.
     */
    private float centerx;
    private float centery;
    public PartnersAdapter(Context context,List<NewTripBean> list){
        mList = list;
        this.context = context;
        mInflater = LayoutInflater.from(context);
        MPoint point = CTopWnd.GetPosition();
        centerx = point.x;
        centery = point.y;
    }
    /**
     * Replaces the list reference instead of copying it, so later changes the caller makes to that
     * list show up in the adapter.
     */
    public void setData(List<NewTripBean> list){
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields an empty ListView instead of an exception.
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.restaurant_list_item, null);
            holder.imgView = (ImageView)convertView.findViewById(R.id.img);
            holder.ll_restaurant_info = convertView.findViewById(R.id.ll_restaurant_info);

            holder.nameView = (TextView)convertView.findViewById(R.id.name);
            holder.priceView = (TextView)convertView.findViewById(com.dorlanor.R.id.price);
            holder.cuisineView = (TextView)convertView.findViewById(R.id.cuisine_tv);
            holder.contentDescView = (TextView)convertView.findViewById(R.id.content);
            holder.distanceView = (TextView)convertView.findViewById(com.dorlanor.R.id.distance);
            holder.resRating = (RatingBar)convertView.findViewById(R.id.hotel_rating);
            holder.resCouTextView = (TextView)convertView.findViewById(com.dorlanor.R.id.coupon_text);
            holder.llRating = (RelativeLayout)convertView.findViewById(R.id.llRating);
            holder.avisTextView = (TextView)convertView.findViewById(R.id.avisNum);
            holder.cuisineTv = (TextView)convertView.findViewById(R.id.textview_cuisine);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.fillView(mList.get(position), position);
        return convertView;
    }

    public class ViewHolder{
        ImageView imgView;
        View ll_restaurant_info;

        TextView nameView;
        TextView priceView;
        TextView cuisineView;
        TextView contentDescView;
        TextView distanceView;
        RatingBar resRating;
        TextView resCouTextView;
        RelativeLayout llRating;
        TextView avisTextView;
        TextView cuisineTv;
        public void fillView(final NewTripBean bean, final int position){
            cuisineView.setVisibility(View.VISIBLE);
            // The review count is followed directly by the sAvis string, with no separator added.
            avisTextView.setText(bean.m_nReviewNumber + context.getString(com.dorlanor.R.string.sAvis));
            // cuisineView shows the locomotion label, and cuisineTv is hidden on every bind.
            String cuisineString = getLocomotionString(bean.m_nLocomotion);
            cuisineView.setText(cuisineString);
            contentDescView.setMaxLines(2);


            // A coupon of 100 hides the badge. Otherwise the badge shows the difference from 100,
            // for example 80 gives "-20%".
            if(bean.m_nCoupon == 100)
            {
                resCouTextView.setVisibility(View.GONE);
            }else
            {
                resCouTextView.setVisibility(View.VISIBLE);
                resCouTextView.setText("-"+(100-bean.m_nCoupon)+"%");
            }
            cuisineTv.setVisibility(View.GONE);
            resRating.setRating(bean.m_fRank);
            nameView.setText(bean.m_strTitle);
            Tools.setPrice(context, priceView, bean.m_nPrice, bean.m_nUnit,true,true,true );
            contentDescView.setText(bean.m_strSummary);
            // The distance runs from the bean's point to the position stored at construction.
            String strDistanceString = SearchLogic.getInstance().getDis(bean.m_fPtX, bean.m_fPtY, centerx, centery);
            distanceView.setText(strDistanceString);
			// The zip image is read on the UI thread during getView. The density cast truncates,
			// for example 1.5 becomes 1.
			Bitmap b = Tools.getZipPicByZipPath(bean.m_lPicId, bean.m_sZipFullPath, (int)context.getResources()
					.getDisplayMetrics().density);
			// When no bitmap is found, the image view keeps whatever it already showed.
			if(b!=null)
				imgView.setImageBitmap(b);
            imgView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Both listeners cast the context to Activity, so a non-Activity context fails
                    // only when a row is tapped.
                    SearchLogic.getInstance().clickItemIntentLogic((Activity) context, PoiLogic.getInstance().newTrip2InfoBarList(mList), PoiLogic.getInstance().newTrip2InfoBar(bean), 1, position);
                }
            });
            ll_restaurant_info.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) context, PoiLogic.getInstance().newTrip2InfoBarList(mList), PoiLogic.getInstance().newTrip2InfoBar(bean), 1, position);
                }
            });
		}

    }
    /**
     * Looks up a string resource by building its name, for example locomotion 3 gives
     * "sTripFilter3".
     */
    public String getLocomotionString(int m_nLocomotion) {
		String text = "";
		String strLocomotionID = "sTripFilter" + m_nLocomotion;
		int nID = Tools.getStringByName(context.getResources(),strLocomotionID,
				context.getPackageName());
		// A zero id means no such resource exists, and the method then returns an empty string.
		if (nID != 0) {
			text = context.getString(nID);
		}
		return text;
	}
}
