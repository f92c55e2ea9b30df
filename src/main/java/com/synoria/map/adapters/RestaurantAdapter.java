/*
 * Binds recommended POI beans to ListView rows, reusing each inflated row through a ViewHolder
 * kept in the row's tag. Data comes in through the constructor, setData or addDatas; addDatas
 * appends a page or replaces the list and also stores the center point that every row's distance
 * text is measured from. getView fills the row, asks the callback for more data once the last
 * visible position is within 20 of the end, and installs a long-press share dialog. A tap on a
 * row's image or info area converts the whole list to InfoBarItems with distances and hands the
 * selection to SearchLogic, together with the adapter's type.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.bean.MPoint;
import com.synoria.buz.R;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.Utils;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.views.GeneralDialog;
import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;
import java.util.List;

public class RestaurantAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so addDatas clears and appends to the caller's own list; that
     * list must therefore accept addAll and clear.
     */
    private List<RecommendPOIBean> mList;
    private LayoutInflater mInflater;
    private Context context;
    private BitmapUtils bitmapUtils;
    /**
     * Only read when a row is tapped, where it is passed to each POI-to-InfoBarItem conversion.
     */
    private FilterConditionBean filterBean;
    private int type;
    private String typeName;
    /** record center point of search result */
    private float centerx, centery;
    /**
     * Called with the bound position to request the next page; it fires only when both this and
     * mListView have been set.
     */
    private ScrollToLastCallback callback;
    private ListView mListView;

    /**
     * Needed for the load-more check, which reads the last visible position from this view.
     */
    public void setListView(ListView listView) {
        this.mListView = listView;
    }

    public void setCallback(ScrollToLastCallback callback) {
        this.callback = callback;
    }

    /**
     * The type and typeName given here are forwarded unchanged to the click handoffs and
     * conversions.
     */
    public RestaurantAdapter(Context context, List<RecommendPOIBean> list, FilterConditionBean filterBean, int type, final String typeName) {
        super();
        this.type = type;
        this.mList = list;
        this.typeName = typeName;
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.filterBean = filterBean;
        // The field is still null here, so the helper is handed null and the instance it returns
        // is the one kept.
        bitmapUtils = Utils.configBitmapUtil(context, bitmapUtils, true, Tools.getPhotoPath(context));
    }

    /**
     * Replaces the list reference wholesale; filterBean is read only by later taps, so setting it
     * after the notify still affects them.
     */
    public void setData(List<RecommendPOIBean> list, FilterConditionBean filterBean) {
        this.mList = list;
        this.notifyDataSetChanged();
        this.filterBean = filterBean;
    }

    /**
     * record center point of search result
     */
    public void setCenter(float x, float y) {
        centerx = x;
        centery = y;
    }

    /**
     * The point must be non-null because its x and y are read first. With 20 rows and 10 new
     * items, isMoreData true gives 30 rows and false gives 10; null or empty datas leaves the rows
     * unchanged when appending, or empty when replacing.
     */
    public void addDatas(List<RecommendPOIBean> datas, boolean isMoreData, FilterConditionBean filterBean, MPoint point) {
        this.filterBean = filterBean;
        // center point
        centerx = point.x;
        centery = point.y;
        if (isMoreData) {
            if (datas != null && datas.size() > 0) {
                mList.addAll(datas);
            }
        } else {
            mList.clear();
            if (datas != null && datas.size() > 0) {
                mList.addAll(datas);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list instead of throwing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // No bounds check; the framework passes positions below getCount.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across setData or addDatas.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are inflated and looked up only for a new row; recycled rows reuse the holder's
        // references.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the framework attaches the row itself.
            convertView = mInflater.inflate(R.layout.item_list_general,
                    null);
            holder.imgView = (ImageView) convertView.findViewById(R.id.img);
            holder.ll_restaurant_info = convertView.findViewById(R.id.layout_fooptprint_info);
            holder.nameView = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_title);
            holder.priceView = (TextView) convertView.findViewById(com.dorlanor.R.id.price);
            holder.priceView.setVisibility(View.VISIBLE);
            holder.contentDescView = (TextView) convertView
                    .findViewById(com.dorlanor.R.id.textview_content);
            holder.distanceView = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_distance);

            holder.resRating = (RatingBar) convertView
                    .findViewById(com.dorlanor.R.id.footprint_rating);
            holder.resCouTextView = (TextView) convertView.findViewById(com.dorlanor.R.id.percentage);
            holder.resCouTextView.setVisibility(View.VISIBLE);
            holder.resRating = (RatingBar) convertView.findViewById(com.dorlanor.R.id.footprint_rating);
            holder.avisTextView = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_avis);
            holder.cuisineTv = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_owner);
            // The time field is hidden once per inflated row and never shown again by this
            // adapter.
            convertView.findViewById(com.dorlanor.R.id.textview_time).setVisibility(View.GONE);
            holder.readNumber = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_read);
            holder.likeNumber = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_like);
            holder.netImageView = (ImageView) convertView.findViewById(com.dorlanor.R.id.img_net);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Re-tagged on every bind so a recycled image view carries its current position.
        holder.imgView.setTag(position);
        holder.fillView(mList.get(position), position);
        // 加载更多
        if (mListView != null && callback != null) {
            // Worked check: with 50 rows and last visible position 35, 30 <= 35 <= 50 holds and
            // the callback fires; with 10 rows the lower bound is -10, so any visible position up
            // to 10 triggers it. It runs on every bind while true, so it can fire several times
            // per page.
            int end = mListView.getLastVisiblePosition();
            if ((this.getCount() - 20) <= end && end <= this.getCount()) {

                callback.onScrollToLast(position);
            }
        }
        // Installed on each bind so the handler captures this row's current position rather than
        // one from before recycling.
        holder.ll_restaurant_info.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                final GeneralDialog dialog = new GeneralDialog(context);
                dialog.setCancelStr(com.dorlanor.R.string.sCancel);
                dialog.setItems(new int[]{com.dorlanor.R.string.sShare}, new GeneralDialog.OnDilagItemClickLister() {

                    @Override
                    public void onClick(int which) {

                        switch (which) {
                            case -1://cancel
                                dialog.dismiss();
                                break;
                            case 0://share
                                // The bean is read from mList at tap time with the captured
                                // position, so it reflects the list as it is then.
                                RecommendPOIBean bean = mList.get(position);
                                InfoBarItem mInfoBarItem = new InfoBarItem();
                                mInfoBarItem.m_OrigPoitype = bean.m_OrigPoitype;
                                mInfoBarItem.m_nStaticLat = bean.m_nStaticLat;
                                mInfoBarItem.m_nStaticLng = bean.m_nStaticLng;
                                mInfoBarItem.m_sStaticName = bean.m_sStaticName;
                                mInfoBarItem.m_strSimpleName = bean.m_strTitle;
                                mInfoBarItem.m_fx = bean.m_fPtX;
                                mInfoBarItem.m_fy = bean.m_fPtY;
                                mInfoBarItem.poiAddress = bean.m_strAddress;
                                Tools.sharePoi(context, mInfoBarItem);
                                dialog.dismiss();
                                break;
                        }

                    }
                });
                dialog.show();

                // Returning true consumes the long press, so no normal click follows the dialog.
                return true;
            }
        });
        return convertView;
    }


    public class ViewHolder implements Serializable {
        ImageView imgView, netImageView;
        TextView priceView;
        TextView distanceView;
        TextView nameView;
        TextView contentDescView;
        RatingBar resRating;
        TextView resCouTextView, cuisineTv, avisTextView, readNumber, likeNumber;
        View ll_restaurant_info;

        public void fillView(final RecommendPOIBean bean, final int position) {
            // Called on every bind, including recycled rows, so each view's text, visibility and
            // listeners are set here.
            avisTextView.setText(bean.m_nReviewNumber + context.getString(com.dorlanor.R.string.sAvis));
            readNumber.setText(bean.m_nReadNumber + "");
            likeNumber.setText(bean.m_nLikeNumber + "");
            if (bean.m_bHasStarCuisine) {
                String strCusineString = "";
                try {
                    // The string resource is looked up by building a name from the cuisine number;
                    // if no such resource exists the lookup throws, the error is logged, and the
                    // text stays empty.
                    strCusineString += context.getString(context.getResources().getIdentifier("s" + bean.m_nStarCuisine, "string", context.getPackageName()));
                } catch (Exception e) {
                    Debuglog.d("devtag1", "s" + bean.m_nStarCuisine);
                }
                cuisineTv.setVisibility(View.VISIBLE);
                cuisineTv.setText(strCusineString);
                contentDescView.setMaxLines(2);
            } else {
                cuisineTv.setVisibility(View.GONE);
                contentDescView.setMaxLines(2);
            }

            cuisineTv.setVisibility(View.VISIBLE);
            // Shows the 1-based rank, for example "#1" for position 0.
            cuisineTv.setText("#" + (position + 1));

            // A coupon of 100 means no discount and hides the badge; 80 shows "-20%".
            if (bean.m_nCoupon == 100) {
                resCouTextView.setVisibility(View.GONE);
            } else {
                resCouTextView.setVisibility(View.VISIBLE);
                resCouTextView.setText("-" + (100 - bean.m_nCoupon) + "%");
            }
            resRating.setRating(bean.m_fRank);
            nameView.setText(bean.m_strTitle);

            Tools.setPrice(context, priceView, bean.m_nPrice, bean.m_nUnit, true, true, true);

            // Windows line breaks are flattened to spaces so the two-line summary does not wrap
            // early.
            contentDescView.setText(bean.m_strSummary.replace("\r\n", " "));
            // Measured from the bean's point to the stored center and captured for both tap
            // handlers.
            final String disStr =SearchLogic.getInstance().getDis(bean.m_fPtX, bean.m_fPtY, centerx, centery);
            distanceView.setText(disStr);

            // Reset before the image helper runs, because a recycled row may still have the
            // network image showing from its last bean.
            imgView.setVisibility(View.VISIBLE);
            netImageView.setVisibility(View.GONE);

            PoiUtils.setPoiListImage(context, bitmapUtils, position, bean, imgView, netImageView);

            // Saves the tapped item to history, then passes the full converted list, the tapped
            // item, its position and the type to the highlight handoff.
            imgView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    InfoBarItem infoBarItem = PoiLogic.getInstance().recommendPOI2InfoBar(bean, filterBean, typeName, false);
                    infoBarItem.poiDistance = disStr;
                    SearchLogic.getInstance().saveHistoryItem(infoBarItem);
                    infoBarItem.m_strResultText = bean.m_strTitle + ", " + bean.m_strAddress;
                    // Every converted item gets its own distance from the center.
                    List<InfoBarItem> infoBarItems = PoiLogic.getInstance().recommendPOI2InfoBarList(mList, filterBean, typeName, false);
                    // Each converted item is paired with the bean at the same index in mList.
                    for (int i = 0; i < infoBarItems.size(); i++) {
                        infoBarItems.get(i).poiDistance = SearchLogic.getInstance().getDis(mList.get(i).m_fPtX, mList.get(i).m_fPtY, centerx, centery);
                    }
                    SearchLogic.getInstance().clickHightItemIntentLogic((Activity) context, infoBarItems, infoBarItem, 2, position, 0, type);
                }
            });
            // Does the same conversion and history save as the image tap but hands off to the
            // full-info view instead.
            ll_restaurant_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InfoBarItem infoBarItem = PoiLogic.getInstance().recommendPOI2InfoBar(
                            bean, filterBean, typeName, false);
                    SearchLogic.getInstance().saveHistoryItem(infoBarItem);
                    infoBarItem.m_strResultText = bean.m_strTitle + ", " + bean.m_strAddress;
                    infoBarItem.poiDistance = disStr;
                    List<InfoBarItem> infoBarItems = PoiLogic.getInstance().recommendPOI2InfoBarList(mList, filterBean, typeName, false);
                    for (int i = 0; i < infoBarItems.size(); i++) {
                        infoBarItems.get(i).poiDistance = SearchLogic.getInstance().getDis(mList.get(i).m_fPtX, mList.get(i).m_fPtY, centerx, centery);
                    }
                    SearchLogic.getInstance().clickItemHightShowFullPoiInfo((Activity) context, infoBarItems, infoBarItem, 2, position, 0, type);
                }
            });
            // Routes taps on the network image to the local image view so both open the same view.
            netImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    imgView.performClick();
                }
            });
        }

    }
}
