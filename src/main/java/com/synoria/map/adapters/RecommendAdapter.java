/*
 * Fills a ListView with trip entries, one restaurant_list_item row per NewTripBean, and reuses
 * rows through a ViewHolder kept in the view tag. The map center is read once from CTopWnd when
 * the adapter is built, and each row's distance text is measured from it through SearchLogic. Each
 * bind sets the title, rating, price, review count, locomotion label, coupon and zip picture. It
 * then rebinds two tap handlers that hand the whole list and the tapped entry to SearchLogic.
 * setData swaps the list and refreshes the view.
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
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.Tools;

import java.util.List;

public class RecommendAdapter extends BaseAdapter {
    private List<NewTripBean> mList = null;
    private Context context = null;
    private LayoutInflater mInflater = null;
    /**
     * Center captured at construction; setData does not update it, so distances stay relative to
     * that first position.
     */
    private float centerx;
    private float centery;
    private FilterConditionBean filterBean;
    public RecommendAdapter(Context ctx,final List<NewTripBean> list, FilterConditionBean filterBean){
        mList = list;
        context = ctx;
        mInflater = LayoutInflater.from(ctx);
        MPoint centerPoint = CTopWnd.GetPosition();
        centerx = centerPoint.x;
        centery = centerPoint.y;
        this.filterBean = filterBean;
    }

    public void setData(List<NewTripBean> list, FilterConditionBean filterBean) {
        // The caller's list is kept by reference, not copied.
        mList = list;
        this.notifyDataSetChanged();
        this.filterBean = filterBean;
    }

    public class ViewHolder {
        ImageView imgView;
        TextView nameView;//地点名字
        TextView priceView;//地点价格
        TextView cuisineView;//出行方式
        TextView contentDescView;//内容
        TextView distanceView;//距离
        TextView cuisineTv;
        RatingBar resRating;//评分
        TextView resCouTextView;//优惠劵
        RelativeLayout llRating;//评分
        TextView avisTextView;//评论条目
        View ll_restaurant_info;
        /**
         * Every field is written on each call, because the holder may have shown another entry
         * before.
         */
        public void fillView (final NewTripBean bean, final int position){
            cuisineView.setVisibility(View.VISIBLE);
            // The review count is joined with a localized suffix string.
            avisTextView.setText(bean.m_nReviewNumber+context.getString(com.dorlanor.R.string.sAvis));
            String strCusineString = getLocomotionString(bean.m_nLocomotion);
            cuisineView.setText(strCusineString);
            cuisineTv.setVisibility(View.GONE);
            contentDescView.setMaxLines(2);

            // A coupon of 100 hides the badge; any other value shows the difference, so 80
            // displays -20%.
            if(bean.m_nCoupon == 100) {
               resCouTextView.setVisibility(View.GONE);
            }
            else {
                resCouTextView.setVisibility(View.VISIBLE);
                resCouTextView.setText("-"+(100-bean.m_nCoupon)+"%");
            }

            resRating.setRating(bean.m_fRank);
            nameView.setText(bean.m_strTitle);

            Tools.setPrice(context, priceView, bean.m_nPrice, bean.m_nUnit, true, true, true);
            contentDescView.setText(bean.m_strSummary);
            String disStr =SearchLogic.getInstance().getDis(bean.m_fPtX, bean.m_fPtY, centerx, centery);
            distanceView.setText(disStr);
            // The screen density is truncated to an int before the picture lookup, so 1.5 is
            // passed as 1.
            Bitmap bitmap = Tools.getZipPicByZipPath(bean.m_lPicId, bean.m_sZipFullPath,(int)context.getResources().getDisplayMetrics().density);
            // With a null bitmap the image is cleared, so a recycled row does not show the previous
            // item's picture.
            if(bitmap != null) {
                imgView.setImageBitmap(bitmap);
            } else {
                imgView.setImageDrawable(null);
            }

            // Listeners are replaced on every bind so that the captured bean and position match
            // the row's current entry.
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // PoiLogic converts both the whole list and the tapped entry before
                    // SearchLogic receives them; a null or empty list makes the tap do nothing.
                    if(mList != null && mList.size()>0) {
                        SearchLogic.getInstance().clickItemIntentLogic((Activity)context, PoiLogic.getInstance().newTrip2InfoBarList(mList), PoiLogic.getInstance().newTrip2InfoBar(bean), 1,position);
                    }
                }
            });

            // Taps on the info area go to clickItemShowFullPoiInfo instead, with the same
            // arguments.
            ll_restaurant_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mList != null && mList.size()>0) {
                        SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)context, PoiLogic.getInstance().newTrip2InfoBarList(mList), PoiLogic.getInstance().newTrip2InfoBar(bean), 1,position);
                    }
                }
            });

        }
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Child views are looked up once per inflated row and cached in the tag, so recycled rows
        // skip the lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.restaurant_list_item, null);

            holder.imgView = (ImageView) convertView.findViewById(R.id.img);
            holder.ll_restaurant_info =  convertView.findViewById(R.id.ll_restaurant_info);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            // Some ids come from com.dorlanor.R rather than the app's R.
            holder.priceView = (TextView) convertView.findViewById(com.dorlanor.R.id.price);
            holder.cuisineView = (TextView) convertView.findViewById(R.id.cuisine_tv);
            holder.contentDescView = (TextView) convertView.findViewById(R.id.content);
            holder.distanceView = (TextView) convertView.findViewById(com.dorlanor.R.id.distance);
            holder.resRating = (RatingBar) convertView.findViewById(R.id.hotel_rating);
            holder.resCouTextView = (TextView) convertView.findViewById(com.dorlanor.R.id.coupon_text);
            holder.llRating = (RelativeLayout) convertView.findViewById(R.id.llRating);
            holder.avisTextView = (TextView) convertView.findViewById(R.id.avisNum);
            holder.cuisineTv = (TextView) convertView.findViewById(R.id.textview_cuisine);

            convertView.setTag(holder);
        } else {
            holder =(ViewHolder)convertView.getTag();
        }

        // Binding runs for new and recycled rows alike.
        holder.fillView(mList.get(position),position);
        return convertView;
    }
    @Override
    public int getCount() {
        return (mList == null) ? 0 : mList.size();
    }
    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id refers to whatever entry sits at that position
        // after setData.
        return position;
    }

    /**
     * Resolves the label by resource name: locomotion 2 looks up sTripFilter2, and a lookup result
     * of 0, meaning no such string, yields an empty string.
     */
    public String getLocomotionString(int nLocomotion){
    	String strs = null;
    	String strId = "sTripFilter"+nLocomotion;
    	int nLanguage = Tools.getStringByName(context.getResources(), strId, context.getPackageName());
    	if(nLanguage != 0) {
    		strs = context.getString(nLanguage);
    	} else {
    		return "";
    	}
    	
    	return strs;
    }
}
