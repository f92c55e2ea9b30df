/*
 * Lists trip entries with a name, summary, distance and either a picture or a POI-type icon. Taps
 * on a row's content area or image area go to a ClickViewListener with the position and the tapped
 * view's id. Distances use the position from CTopWnd.GetPosition taken once in the constructor, so
 * they stay relative to that point until a new adapter is made. Pictures with a positive id are
 * decoded from a zip on the ImageLoadZipUtils pool and posted to mHandler with the row's
 * ViewHolder. The handler applies them only while the row's image view is still tagged with the
 * same position. setData swaps the list and redraws.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.buz.R;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.ImageLoadZipUtils;
import com.synoria.utils.Tools;

import java.io.Serializable;
import java.util.List;

public class TripInfoListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Centre captured at construction; centerx and centery feed SearchLogic.getDis for every row.
     */
    private float centerx;
    private float centery;
    /**
     * Read once here for row backgrounds, while getTripInfo reads DateUtils.isDayNight again for
     * placeholders on each call.
     */
    private boolean isDayNight;

    public TripInfoListAdapter(Context context,
                               List<TripDetailBean> list) {
        mList = list;
        this.context = context;
        mInflater = LayoutInflater.from(context);
        MPoint point = CTopWnd.GetPosition();
        centerx = point.x;
        centery = point.y;
        isDayNight = DateUtils.isDayNight();
    }

    public void setData(List<TripDetailBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    private final int GET_IMGE = 1;
    /**
     * Created with no Looper argument, so it runs on the thread that built the adapter; it handles
     * only GET_IMGE.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_IMGE:
                    Bitmap bmp = (Bitmap) msg.obj;
                    Bundle bundle = msg.getData();
                    ViewHolder holder = (ViewHolder) bundle.getSerializable("holderview");
                    // The int from the bundle is boxed to an Integer, so equals matches the
                    // Integer tag set in getView; a row reused for another position ignores the
                    // stale bitmap.
                    if (holder.tripImg.getTag() != null && holder.tripImg.getTag().equals(bundle.getInt("position"))) {
                        holder.tripImg.setImageBitmap(bmp);
                    }
            }

        }
    };

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.tripinfo_list_item, null);
            holder.tripImg = (ImageView) convertView.findViewById(R.id.trip_img);
            holder.tripName = (TextView) convertView
                    .findViewById(R.id.trip_name);
            holder.cityName = (TextView) convertView
                    .findViewById(com.dorlanor.R.id.city_name);
            holder.descView = (TextView) convertView.findViewById(R.id.desc);
            holder.distanceView = (TextView) convertView
                    .findViewById(com.dorlanor.R.id.distance);
            holder.imgLayout = (LinearLayout) convertView.findViewById(R.id.trip_img_layout);
            holder.tripImgPoi = (ImageView) convertView.findViewById(R.id.trip_img_poi);
            holder.contentlLayout = (LinearLayout) convertView.findViewById(R.id.contentLayout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Listeners are created again on each call so the captured position matches the row now
        // shown; clickViewListener has to be set through setOnClickViewListener before any tap.
        holder.contentlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickViewListener.onClick(position,v.getId());
            }
        });
        holder.imgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickViewListener.onClick(position,v.getId());
            }
        });
        // The tag is set before fillView starts the background load, so the handler's check sees
        // this position.
        holder.tripImg.setTag(position);
        holder.fillView(mList.get(position), position);
        return convertView;
    }

    private ClickViewListener clickViewListener;

    public void setOnClickViewListener(ClickViewListener clickViewListener1) {
        clickViewListener = clickViewListener1;
    }

    /**
     * Resets the picture to the loading placeholder first, clearing the previous trip's bitmap on
     * a recycled row. With a picture id above 0 the photo view is shown and loaded; otherwise the
     * POI-type icon is shown, and it is left unchanged when getPoiTypeImgId returns 0 or less.
     */
    public void getTripInfo(final TripDetailBean tripBean, final ViewHolder holder, final int position) {
        if(DateUtils.isDayNight()){
            holder.tripImg.setImageResource(com.dorlanor.R.drawable.poiphoto_loading_s);
        }else{
            holder.tripImg.setImageResource(com.dorlanor.R.drawable.poiphoto_loading_s_night);
        }
        if(tripBean.getM_nPicId() > 0) {
            holder.tripImgPoi.setVisibility(View.GONE);
            holder.tripImg.setVisibility(View.VISIBLE);
        }else{
            holder.tripImg.setVisibility(View.GONE);
            holder.tripImgPoi.setVisibility(View.VISIBLE);
            int resID = Tools.getPoiTypeImgId(context.getResources(), tripBean.getM_OrigPoitype(), context.getPackageName(), 1);
            if (resID > 0)
                holder.tripImgPoi.setImageDrawable(context.getResources().getDrawable(resID));
        }

        if (tripBean.getM_nPicId() > 0) {
            ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    // Density is truncated to an int as in the other loaders, so 2.625 becomes 2;
                    // a null bitmap is still posted.
                    Bitmap bmp = Tools.getZipPicByZipPath(tripBean.getM_nPicId(),tripBean.getM_sZipFullPath(),(int)context.getResources().getDisplayMetrics().density);
                    Message msg = new Message();
                    msg.obj = bmp;
                    Bundle bundle = new Bundle();
                    msg.what = GET_IMGE;
                    bundle.putInt("position", position);
                    bundle.putSerializable("holderview", holder);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            });

        }
    }

    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    public Object getItem(int position) {
        // Unlike getCount, this reads mList directly, so it needs a non-null list and a valid
        // position.
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder implements Serializable {
        ImageView tripImg;
        TextView tripName;
        TextView cityName;
        TextView descView;
        TextView distanceView;
        LinearLayout imgLayout;
        ImageView tripImgPoi;
        LinearLayout contentlLayout;

        /**
         * Distance runs from this trip's point to the centre captured in the constructor. The
         * picture area is #B4B4B4 when isDayNight was true and #464646 otherwise.
         */
        public void fillView(TripDetailBean tripDetailBean, int position) {
            tripName.setText(tripDetailBean.getSimpleName());
            descView.setText(tripDetailBean.getM_strSummary());
            String distanceStr = SearchLogic.getInstance().getDis(
                    (float) tripDetailBean.getPointx(),
                    (float) tripDetailBean.getPointy(), centerx, centery);
            distanceView.setText(distanceStr);
            if(isDayNight){
                imgLayout.setBackgroundColor(Color.parseColor("#B4B4B4"));
            }else{
                imgLayout.setBackgroundColor(Color.parseColor("#464646"));
            }
            getTripInfo(tripDetailBean, this,position);
        }
    }

    /**
     * Receives the row position and the id of the clicked view, contentLayout or trip_img_layout,
     * so one callback can tell the two areas apart.
     */
    public interface ClickViewListener {
        void onClick(int position,int viewId);
    }

    private List<TripDetailBean> mList;
    private Context context;

}
