/*
 * Feeds a RecyclerView with a mixed list of title rows and landmark rows, choosing each row's
 * layout from the bean's view id. Landmark rows first show a loading drawable, then load the
 * landmark bitmap on a shared thread pool and post it back through the adapter's Handler, together
 * with the picture name and the holder itself. The Handler applies the bitmap only if the image
 * view's tag still equals that picture name, so a recycled row never shows another item's image.
 * Tapping a landmark image opens the virtual city view with the whole list and the item's original
 * position, then finishes the hosting Activity.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.bean.HeliVisitBean;
import com.synoria.utils.ImageLoadZipUtils;
import com.synoria.utils.Tools;
import com.synoria.views.RoundedImageView.RoundedImageView;

import java.io.Serializable;
import java.util.List;

public class MoreLandmarkListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Message code for a finished bitmap load; the Handler ignores messages with any other code.
     */
    private static final int GET_VIRTUAL_CITY_DATA = 2;
    private Context mContext;
    private List<HeliVisitBean> heliVisitBeanList;
    /**
     * Display density cut to an int, so 2.75 becomes 2 and 1.5 becomes 1; it is passed to the
     * bitmap loader.
     */
    private int screenDensity;
    private LayoutInflater mInflater;
    private int cityId;
    /**
     * View-type values returned by HeliVisitBean.getViewID(); onCreateViewHolder treats any value
     * other than LANDMARK as a title row.
     */
    public static final int TITLEVIEW = 0;
    public static final int LANDMARK = 1;
    private HeliVisitBean currentBean;
    private List<HeliVisitBean> selectList;


    public MoreLandmarkListAdapter(Context ctx, List<HeliVisitBean> tagList, int cityId) {
        this.mContext = ctx;
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        this.screenDensity = (int) (metrics.density);
        this.cityId = cityId;
        this.heliVisitBeanList = tagList;
        mInflater = LayoutInflater.from(mContext);
    }


    @Override
    public int getItemViewType(int position) {
        // Also records the bean at this position in currentBean as a side effect; onBindViewHolder
        // calls this method as well.
        currentBean = heliVisitBeanList.get(position);
        return currentBean.getViewID();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == LANDMARK) {
            View view = mInflater.inflate(R.layout.item_travel_book_list, null);
            holder = new ViewHolder(view);
        } else {
            View viewTitle = mInflater.inflate(R.layout.common_sub_title, null);
            holder = new TitleViewHolder(viewTitle);
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == LANDMARK) {
            ViewHolder holderView = (ViewHolder) holder;
            holderView.fillView(heliVisitBeanList.get(position));
        } else {
            TitleViewHolder holderView = (TitleViewHolder) holder;
            holderView.fillView(heliVisitBeanList.get(position));
        }
    }


    @Override
    public int getItemCount() {
        return heliVisitBeanList.size();
    }

    /**
     * A Handler built without a Looper argument belongs to the thread that creates the adapter, so
     * bitmaps are applied on that thread rather than on the loader thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case GET_VIRTUAL_CITY_DATA:
                    Bitmap virtualBitmap = (Bitmap) msg.obj;
                    Bundle virtualData = msg.getData();
                    String picName = virtualData.getString("picName");
                    // The holder travels in the bundle as a Serializable; if it is missing, the
                    // message is dropped.
                    ViewHolder virtualViewHolder = (ViewHolder) virtualData.getSerializable("holderview");
                    if (virtualViewHolder == null) {
                        return;
                    }
                    // Guards against recycling: if a holder bound to "a.jpg" is rebound to "b.jpg"
                    // before the "a.jpg" load finishes, the tag reads "b.jpg" and the stale bitmap
                    // is discarded.
                    String tag = (String) virtualViewHolder.offLineImageView.getTag();
                    if (picName.equals(tag)) {
                        virtualViewHolder.offLineImageView.setImageBitmap(virtualBitmap);
                    }
                    break;
            }
        }

        ;
    };


    class TitleViewHolder extends RecyclerView.ViewHolder {

        public TextView mTextView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(com.dorlanor.R.id.top_bar_title);
        }

        public void fillView(HeliVisitBean bean) {
            // A title row shows the bean's picture name as its text.
            mTextView.setText(bean.getPicName());
        }

    }


    class ViewHolder extends RecyclerView.ViewHolder implements Serializable {


        private RoundedImageView offLineImageView;
        private RoundedImageView onLineImageView;
        private TextView attractionName;
        private TextView attractionNo;


        public ViewHolder(View itemView) {
            super(itemView);

            offLineImageView = (RoundedImageView) itemView.findViewById(R.id.att_img);
            onLineImageView = (RoundedImageView) itemView.findViewById(R.id.online_att_img);
            attractionName = (TextView) itemView.findViewById(R.id.att_name);
            attractionNo = (TextView) itemView.findViewById(R.id.attr_no);


            //for more
            offLineImageView.setVisibility(View.VISIBLE);
            onLineImageView.setVisibility(View.GONE);

        }

        /**
         * Runs on every bind, so the click listener is replaced each time and captures the bean of
         * the current position.
         */
        public void fillView(final HeliVisitBean heliVisitBean) {
            offLineImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the bean's original position rather than the adapter position.
                    Tools.jump2VirtualCityFromMore(mContext, heliVisitBeanList, heliVisitBean.getOriginalPosition(), true);
                    ((Activity) mContext).finish();

                }
            });

            if (!TextUtils.isEmpty(heliVisitBean.getLandMarkName())) {
                attractionName.setVisibility(View.VISIBLE);
                attractionName.setText(heliVisitBean.getLandMarkName());
            } else {
                attractionName.setVisibility(View.GONE);
            }

            attractionNo.setVisibility(View.GONE);

            // The placeholder stays until the Handler delivers a bitmap whose name matches the
            // tag.
            offLineImageView.setImageDrawable(mContext.getResources().getDrawable(com.dorlanor.R.drawable.poiphoto_loading));

            // The tag must be set before the load is submitted, because the Handler compares
            // against it.
            offLineImageView.setTag(heliVisitBean.getPicName());


            // Bitmap decoding runs off the binding thread; the result, possibly null, always comes
            // back as a message.
            ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {

                public void run() {
                    Bitmap pop4Bitmap = Tools.getLandMarkBitmap(heliVisitBean.getPicName(), cityId, screenDensity);
                    Message msg = new Message();
                    msg.obj = pop4Bitmap;
                    Bundle bundle = new Bundle();
                    msg.what = GET_VIRTUAL_CITY_DATA;
                    bundle.putString("picName", heliVisitBean.getPicName());
                    bundle.putSerializable("holderview", ViewHolder.this);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            });
        }
    }
}
