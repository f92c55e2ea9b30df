/*
 * Shows a list of trip points of interest as rows, each with a number badge, name, summary,
 * rating, optional like/read/review counts, distance from the map position, and a picture. The
 * constructor captures the current map position once, and every row measures its distance against
 * that point. getView creates or reuses a ViewHolder, and fillView fills it from the
 * TripPoiInfoBean at that index. fillView also wires two click targets that hand the whole list,
 * converted by PoiLogic, to SearchLogic. showDelDialog shows a confirmation dialog on its own and
 * does not touch the list.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.buz.R;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.views.DelDialog;

import java.util.List;

public class TripListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<TripPoiInfoBean> mList;

    /**
     * Reference point for every row's distance text, read from CTopWnd.GetPosition() in the
     * constructor; nothing in this adapter changes it afterwards.
     */
    private float centerx;
    private float centery;

    /**
     * mList is read without a null check, so the constructor and setData must always receive a
     * non-null list.
     */
    @Override
    public int getCount() {
        return mList.size();
    }

    public TripListAdapter(Context context, List<TripPoiInfoBean> list, String zipFullPath) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);

        MPoint point = CTopWnd.GetPosition();
        centerx = point.x;
        centery = point.y;
    }

    /**
     * Keeps the caller's list reference rather than copying it, then asks the attached list view
     * to rebind all visible rows.
     */
    public void setData(List<TripPoiInfoBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * Neither getItem nor getItemId exposes the bean, so a caller that needs the row's data must
     * index the list it supplied.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Standard holder reuse: the findViewById lookups run only when a row is first inflated,
        // and recycled rows get their holder back from the view tag.
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with no parent, so the root layout parameters from the XML are not applied
            // against the list.
            convertView = mInflater.inflate(R.layout.item_trip_layout, null);
            viewHolder.tripName = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_title);
            viewHolder.descView = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_content);
            viewHolder.timeView = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_time);
            viewHolder.distanceView = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_distance);
            viewHolder.tripImg = (CircleImageView) convertView.findViewById(R.id.img);
            viewHolder.contentLayout = convertView.findViewById(R.id.layout_fooptprint_info);
            viewHolder.imgLayout = convertView.findViewById(R.id.img);
            viewHolder.likeNumber = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_like);
            viewHolder.readNumber = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_read);
            viewHolder.avisNumber = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_avis);
            viewHolder.textNumber = (TextView) convertView.findViewById(R.id.text_number);
            viewHolder.ratingBar = (RatingBar) convertView.findViewById(com.dorlanor.R.id.footprint_rating);
            viewHolder.bottomDividerLine = convertView.findViewById(R.id.item_divider);
            viewHolder.bottomDashLine = convertView.findViewById(R.id.bottom_dashline);
            viewHolder.topDashLine = convertView.findViewById(R.id.top_dashline);
            viewHolder.likeLayout = convertView.findViewById(com.dorlanor.R.id.layout_like);
            viewHolder.readLayout = convertView.findViewById(com.dorlanor.R.id.layout_read);
            // Stores the holder on the row so the else branch can recover it when the list view
            // recycles this row.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // position must be a valid index into mList; getCount guarantees this as long as the list
        // is not changed without calling setData.
        TripPoiInfoBean tripPoiInfo = mList.get(position);
        viewHolder.fillView(tripPoiInfo, position);

        return convertView;
    }

    class ViewHolder {
        TextView tripName;
        TextView descView;
        TextView timeView;
        TextView distanceView;
        CircleImageView tripImg;
        View contentLayout;
        View imgLayout;
        TextView likeNumber;
        TextView readNumber;
        TextView avisNumber;
        TextView textNumber;
        RatingBar ratingBar;

        View bottomDividerLine;
        View bottomDashLine;
        View topDashLine;

        View likeLayout;
        View readLayout;

        private void fillView(final TripPoiInfoBean tripPoiInfo, final int pos) {
            // The top and bottom dash lines join neighbouring rows, so the first row hides its top
            // line and the last hides its bottom line; a single-item list hides both.
            if (pos == 0) {
                topDashLine.setVisibility(View.GONE);
            } else {
                topDashLine.setVisibility(View.VISIBLE);
            }
            if (pos == mList.size() - 1) {
                bottomDashLine.setVisibility(View.GONE);
            } else {
                bottomDashLine.setVisibility(View.VISIBLE);
            }
            tripName.setText(tripPoiInfo.simpleName);
            timeView.setVisibility(View.GONE);
            // -1 in the like, read and review counts means "no value", and the whole counter block
            // is hidden rather than showing -1.
            if (tripPoiInfo.m_nLikeNumber != -1) {
                likeNumber.setText("" + tripPoiInfo.m_nLikeNumber);
                likeLayout.setVisibility(View.VISIBLE);
            } else {
                likeLayout.setVisibility(View.GONE);
            }
            if (tripPoiInfo.m_nReadNumber != -1) {
                readLayout.setVisibility(View.VISIBLE);
                readNumber.setText("" + tripPoiInfo.m_nReadNumber);
            } else {
                readLayout.setVisibility(View.GONE);
            }
            if (tripPoiInfo.m_nReviewNumber != -1) {
                avisNumber.setText(tripPoiInfo.m_nReviewNumber + mContext.getString(com.dorlanor.R.string.sAvis));
                avisNumber.setVisibility(View.VISIBLE);
            } else {
                avisNumber.setVisibility(View.GONE);
            }
            // Badge is one-based, and a '#' prefix is added only for single digits: position 0
            // shows "#1", position 8 shows "#9", position 9 shows "10".
            if (pos + 1 < 10) {
                textNumber.setText("#" + (pos + 1));
            } else {
                textNumber.setText("" + (pos + 1));
            }
            ratingBar.setRating(tripPoiInfo.m_fRank);
            // trim() is called directly, so m_strSummary must never be null.
            descView.setText(tripPoiInfo.m_strSummary.trim());
            // Distance text runs from the item's point to the center captured in the constructor,
            // not to the live map position.
            String distanceStr = SearchLogic.getInstance().getDis(tripPoiInfo.pointx, tripPoiInfo.pointy, centerx, centery);
            distanceView.setText(distanceStr);
            final long nPicId = tripPoiInfo.m_lPicId;
            // A non-zero picture id means the image comes from the item's zip archive; zero falls
            // back to an icon chosen by POI type.
            if (nPicId != 0) {
                String picname = nPicId + ".jpg";
                // The screen density is cast to int, which truncates it: a density of 2.75 is
                // passed as 2 and 0.75 as 0.
                Bitmap bitmap = Tools.getZipPicByZipPath(nPicId, tripPoiInfo.m_sZipFullPath, (int) mContext.getResources().getDisplayMetrics().density);
                // If the zip lookup returns no bitmap, the default POI image is shown so a
                // recycled row never keeps the previous item's picture.
                if (bitmap != null) {
                    tripImg.setImageBitmap(bitmap);
                } else {
                    tripImg.setImageDrawable(mContext.getResources().getDrawable(com.dorlanor.R.drawable.z_poi_image));
                }
            } else {
                // A resource id of 0 means no icon exists for this POI type, so the default image
                // is used instead.
                int resImgId = Tools.getPoiTypeImgId(mContext.getResources(), tripPoiInfo.m_OrigPoitype, mContext.getPackageName(), 1);
                if (resImgId != 0) {
                    tripImg.setImageDrawable(mContext.getResources().getDrawable(resImgId));
                } else {
                    tripImg.setImageResource(com.dorlanor.R.drawable.z_poi_image);
                }
            }

            // Casts mContext to Activity, so the adapter must be built with an Activity context or
            // this click throws. The full list and this item are converted to info-bar form on
            // each click, so the data always matches the current mList.
            imgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchLogic.getInstance().clickItemIntentLogic((Activity) mContext, PoiLogic.getInstance().tripPoiInfo2InfoBarList(mList, mContext.getString(com.dorlanor.R.string.sMyTrip)),
                            PoiLogic.getInstance().tripPoiInfo2InfoBar(tripPoiInfo, mContext.getString(com.dorlanor.R.string.sMyTrip)), 1, -1);

                }
            });

            // Same conversion as the image click, but routed to clickItemShowFullPoiInfo to open
            // the full details view instead.
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext, PoiLogic.getInstance().tripPoiInfo2InfoBarList(mList, mContext.getString(com.dorlanor.R.string.sMyTrip)),
                            PoiLogic.getInstance().tripPoiInfo2InfoBar(tripPoiInfo, mContext.getString(com.dorlanor.R.string.sMyTrip)), 1, -1);
                }
            });
        }
    }

    /**
     * Both the delete and cancel buttons only dismiss the dialog; nothing in mList is changed and
     * position is not read.
     */
    public void showDelDialog(int position) {
        final DelDialog delDialog = new DelDialog(mContext);
        delDialog.showDelDialog(mContext.getString(com.dorlanor.R.string.sDelete), new DelDialog.DelDialogCallback() {
            @Override
            public void onClickBack(int viewId) {
                switch (viewId) {
                    case R.id.del_view:
                        delDialog.dismiss();
                        break;
                    case com.dorlanor.R.id.cancel_view:
                        delDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
    }

}
