/*
 * Shows a numbered list of trip points followed by an optional footer row; the bean's isFooterView
 * flag selects view type 1 for the footer and type 2 for every other row. Each content row shows
 * name, like, read and review counts (each hidden when it is -1), rating, summary, distance from
 * the map position captured once in the constructor, and either a zipped picture or a POI-type
 * icon. Row clicks, image clicks, long clicks and delete taps are passed on with the row position
 * to the listeners set through the setters and to the DeleteTripCallBack given at construction.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.buz.R;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;

import java.util.List;

public class MyTripAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Map center read once from CTopWnd.GetPosition() in the constructor; every distance shown
     * uses this fixed point until a new adapter is built.
     */
    private float centerx;
    private float centery;
    private List<TripPoiInfoBean> mList;
    private DeleteTripCallBack callBack;

    private OnItemClickListener mItemOnClickListener;
    private OnLongClickListener onItemLongClickListener;
    private LayoutInflater mInflater;


    public MyTripAdapter(Context context, List<TripPoiInfoBean> list, DeleteTripCallBack callBack) {
        this.mContext=context;
        MPoint curPos = CTopWnd.GetPosition();
        centerx = curPos.x;
        centery = curPos.y;

        this.mList=list;
        this.callBack = callBack;

        mInflater = LayoutInflater.from(mContext);

    }




    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Types come from getItemViewType: 1 for the footer, 2 for content rows.
        if (viewType == 1) {
            View footerView = mInflater.inflate(R.layout.review_container, null);
            holder = new FooterViewHolder(footerView);

        } else {
            // Content rows are inflated against the parent with attachToRoot false, so the
            // RecyclerView's layout params apply; the footer is inflated with no parent.
            View view = mInflater.inflate(R.layout.item_trip_layout, parent,false);
            holder = new MainContentViewHolder(view);

        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Checks the same bean flag as getItemViewType, so each cast matches the holder type that
        // was created.
        if (mList.get(position).isFooterView){
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            footerViewHolder.fillFooterView();
        }else{
            MainContentViewHolder contentViewHolder = (MainContentViewHolder) holder;
            contentViewHolder.fillView(position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so getItemViewType and onBindViewHolder are never reached
        // for it.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        boolean isFooterView = mList.get(position).isFooterView;
        return isFooterView ? 1:2;
    }


    class MainContentViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private TextView tripName;
        private TextView descView;
        private TextView timeView;
        private TextView distanceView;
        private CircleImageView tripImg;

        private View deleteTripView;
        private TextView likeNumber;
        private TextView readNumber;
        private TextView avisNumber;
        private TextView textNumber;
        private RatingBar ratingBar;
        private View contentLayout;
        private View imgLayout;
        private View bottomDividerLine;
        private View topDashLine;
        private View bottomDashLine;
        private View likeLayout;
        private View readLayout;

        public MainContentViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        public void initView(View itemView) {
            this.tripName = (TextView) itemView.findViewById(com.dorlanor.R.id.textview_title);
            this.descView = (TextView) itemView.findViewById(com.dorlanor.R.id.textview_content);
            this.timeView = (TextView) itemView.findViewById(com.dorlanor.R.id.textview_time);
            this.distanceView = (TextView) itemView.findViewById(com.dorlanor.R.id.textview_distance);
            this.tripImg = (CircleImageView) itemView.findViewById(R.id.img);
            this.contentLayout = itemView.findViewById(R.id.layout_fooptprint_info);
            // imgLayout and tripImg are the same view (R.id.img), so the image's click and
            // long-click listeners are set on the picture itself.
            this.imgLayout = itemView.findViewById(R.id.img);
            this.likeNumber = (TextView) itemView.findViewById(com.dorlanor.R.id.textview_like);
            this.readNumber = (TextView) itemView.findViewById(com.dorlanor.R.id.textview_read);
            this.avisNumber = (TextView) itemView.findViewById(com.dorlanor.R.id.textview_avis);
            this.textNumber = (TextView) itemView.findViewById(R.id.text_number);
            this.ratingBar = (RatingBar) itemView.findViewById(com.dorlanor.R.id.footprint_rating);
            this.bottomDividerLine = itemView.findViewById(R.id.item_divider);
            this.bottomDashLine = itemView.findViewById(R.id.bottom_dashline);
            this.topDashLine = itemView.findViewById(R.id.top_dashline);
            this.likeLayout = itemView.findViewById(com.dorlanor.R.id.layout_like);
            this.readLayout = itemView.findViewById(com.dorlanor.R.id.layout_read);
            this.deleteTripView = itemView.findViewById(R.id.delete_trip);
            this.rootView = itemView.findViewById(R.id.relativeLayout1);
        }

        /**
         * pos is the adapter position at bind time and is captured by every listener below; rows
         * inserted or removed without rebinding make clicks report the old position.
         */
        public void fillView(final int pos){
            TripPoiInfoBean bean = mList.get(pos);

            // Dash lines are hidden at the ends of the list; the last index counts the footer, so
            // with three points plus a footer, mList.size()-1 is 3 and the point at index 2 keeps
            // its bottom dash line.
            if (pos == 0){
                topDashLine.setVisibility(View.GONE);
            }else {
                topDashLine.setVisibility(View.VISIBLE);
            }

            if (pos == mList.size()-1){
                bottomDashLine.setVisibility(View.GONE);
            }else{
                bottomDashLine.setVisibility(View.VISIBLE);
            }

            rootView.setTag(bean.simpleName);
            bottomDividerLine.setVisibility(View.VISIBLE);
            tripName.setText(bean.simpleName);
            timeView.setVisibility(View.GONE);

            // A count of -1 means no value and hides its view; otherwise the number is shown as
            // plain text.
            if (bean.m_nLikeNumber != -1) {
                likeNumber.setText(bean.m_nLikeNumber + "");
                likeLayout.setVisibility(View.VISIBLE);
            } else {
                likeLayout.setVisibility(View.GONE);
            }

            if (bean.m_nReadNumber != -1) {
                readLayout.setVisibility(View.VISIBLE);
                readNumber.setText(bean.m_nReadNumber + "");
            } else {
                readLayout.setVisibility(View.GONE);
            }

            if (bean.m_nReviewNumber != -1) {
                // The review count is followed directly by the localized sAvis string.
                avisNumber.setText(bean.m_nReviewNumber + mContext.getString(com.dorlanor.R.string.sAvis));
                avisNumber.setVisibility(View.VISIBLE);
            } else {
                avisNumber.setVisibility(View.GONE);
            }


            // One-based numbering, with a "#" prefix only below 10: position 0 shows "#1",
            // position 8 shows "#9", position 9 shows "10".
            int no = pos+1;
            if (no < 10) {
                textNumber.setText("#" + (no));
            } else {
                textNumber.setText((pos + 1) + "");
            }

            ratingBar.setRating(bean.m_fRank);

            // trim() requires a non-null summary on every content bean.
            descView.setText(bean.m_strSummary.trim());

            double dTargetPointx = bean.pointx;
            double dTargetPointy = bean.pointy;
            // Coordinates are narrowed to float before the distance string is formatted against
            // the stored center.
            String sDistance = SearchLogic.getInstance().getDis((float) dTargetPointx, (float) dTargetPointy, centerx, centery);
            distanceView.setText(sDistance);

            long nPicId = bean.m_lPicId;
            // A positive picture id loads from the zip at m_sZipFullPath, synchronously on the
            // binding thread; a null bitmap, or an id of 0 or less, falls back to the POI-type
            // icon, and then to z_poi_image when that lookup returns 0.
            if(nPicId > 0) {
                final String sFileName = nPicId + ".jpg";
                Bitmap bitmap = Tools.getZipPicByZipPath(nPicId, bean.m_sZipFullPath, (int) mContext.getResources().getDisplayMetrics().density);
                if (bitmap != null) {
                    tripImg.setImageBitmap(bitmap);
                } else {
                    int imgResId = Tools.getPoiTypeImgId(mContext.getResources(), bean.m_OrigPoitype, mContext.getPackageName(), 1);
                    if (imgResId != 0)
                        tripImg.setImageDrawable(mContext.getResources().getDrawable(imgResId));
                    else
                        tripImg.setImageResource(com.dorlanor.R.drawable.z_poi_image);
                }
            }else{
                int imgResId = Tools.getPoiTypeImgId(mContext.getResources(), bean.m_OrigPoitype, mContext.getPackageName(), 1);
                if (imgResId != 0)
                    tripImg.setImageDrawable(mContext.getResources().getDrawable(imgResId));
                else
                    tripImg.setImageResource(com.dorlanor.R.drawable.z_poi_image);
            }

            // The delete control is shown per bean, so each row decides this on its own.
            if (bean.isShowDeleteView) {
                deleteTripView.setVisibility(View.VISIBLE);
            } else {
                deleteTripView.setVisibility(View.GONE);
            }

            // Always returns true, consuming the long press even when no listener is set, so no
            // click follows it.
            View.OnLongClickListener rowLongClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onItemLongClickListener != null) {
                        onItemLongClickListener.onItemLongClick(v, pos);
                    }

                    return true;
                }
            };
            itemView.setOnLongClickListener(rowLongClickListener);
            contentLayout.setOnLongClickListener(rowLongClickListener);
            imgLayout.setOnLongClickListener(rowLongClickListener);

            // Delete taps pass the bound position to callBack.deletePoint; nothing happens if the
            // callback is null.
            deleteTripView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        callBack.deletePoint(pos);
                    }
                }
            });

            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemOnClickListener != null) {
                        // The third argument is false for a tap on the text area and true for a
                        // tap on the picture.
                        mItemOnClickListener.onItemClick(v, pos, false);
                    }
                }
            });

            imgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemOnClickListener != null) {
                        mItemOnClickListener.onItemClick(v, pos, true);
                    }
                }
            });
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder{
        private LinearLayout container;

        public FooterViewHolder(View itemView) {
            super(itemView);
            this.container = (LinearLayout) itemView.findViewById(R.id.reviews_container);
        }

        /**
         * A loading view is inflated on every bind, but it is added only when the container holds
         * no view tagged "footerView", so rebinding the same holder never stacks duplicates.
         */
        public void fillFooterView(){
            final View loadingView = mInflater.inflate(com.dorlanor.R.layout.footer_view, null,false);
            loadingView.setTag("footerView");
            View footerView = container.findViewWithTag("footerView");
            if (footerView == null){
                container.addView(loadingView);
            }
        }
    }


    /**
     * isPicClick is true when the picture was tapped and false when the content area was tapped.
     */
    public interface OnItemClickListener {
        //isPicClick
        void onItemClick(View view, int pos, boolean isPicClick);
    }

    /**
     * Receives the bound position of a long-pressed row, its content area or its picture.
     */
    public interface OnLongClickListener {
        void onItemLongClick(View view, int pos);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mItemOnClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(OnLongClickListener itemLongClickListener) {
        onItemLongClickListener = itemLongClickListener;
    }


}
