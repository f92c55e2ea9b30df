/*
 * Fills a list of travel-book rows in one of two modes. When a heliVisitBeanList is given, each
 * row shows only a landmark picture, and tapping it opens a virtual-city view. Otherwise each row
 * shows a popular destination's name, its rank and a picture, and tapping it opens the map on that
 * point. Pictures are decoded off the UI thread on a shared pool and posted back through mHandler
 * with the row's ViewHolder and a key. They are applied only if the row's image view still carries
 * that key as its tag. In destination mode Glide also requests an online picture, and its outcome
 * decides which of the two image views is visible.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.synoria.CTopWnd;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.buz.R;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.jnibean.TravelBookLinkBean;
import com.synoria.map.MapActivity;
import com.synoria.map.bean.HeliVisitBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.ImageLoadZipUtils;
import com.synoria.utils.Tools;
import com.synoria.views.RoundedImageView.RoundedImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TravelBookListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Destinations shown in book mode, taken from the detail bean at construction; stays null when
     * no bean was given.
     */
    private TravelBookLinkBean[] m_5PopularDestinations;
    private static final int GET_DATA = 1;
    /**
     * Display density truncated to an int, so 2.75 becomes 2 and 1.5 becomes 1; passed to both
     * bitmap loaders.
     */
    private int screenDensity;
    private TravelBookDetailBean travelBookDetailBean;
    private static final int GET_VIRTUAL_CITY_DATA = 2;
    private List<HeliVisitBean> heliVisitBeanList;
    /**
     * Fixes the row mode for the adapter's lifetime; set only in the constructor, when
     * heliVisitBeanList is non-null.
     */
    private boolean isVirtualCity = false;
    private int cityId;

    /**
     * Handler() binds to the Looper of the thread that creates the adapter, so handleMessage runs
     * there and can touch views; the background loaders only send messages to it.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_DATA:
                    Bitmap pop4Bitmap = (Bitmap) msg.obj;
                    Bundle bundle = msg.getData();
                    int itemId = bundle.getInt("itemId");
                    ViewHolder holder = (ViewHolder) bundle.getSerializable("holderview");
                    // A recycled row may now show a different destination, so the bitmap is
                    // applied only when the tag set in getView still equals this message's item
                    // id.
                    if(holder != null && ((Integer)holder.offLineImageView.getTag())==itemId){
                        holder.offLineImageView.setImageBitmap(pop4Bitmap);
                    }
                    break;
                case GET_VIRTUAL_CITY_DATA:
                    Bitmap virtualCityBitmap = (Bitmap) msg.obj;
                    Bundle virtualCityBundle = msg.getData();
                    String picName = virtualCityBundle.getString("picName");
                    ViewHolder viewHolder = (ViewHolder) virtualCityBundle.getSerializable("holderview");
                    // Same recycling guard for landmark pictures, keyed by picture name instead of
                    // item id.
                    if(viewHolder != null && ((String)viewHolder.offLineImageView.getTag())==picName){
                        viewHolder.offLineImageView.setImageBitmap(virtualCityBitmap);
                    }
                    break;
            }
        }
    };


    public TravelBookListAdapter(Context context, TravelBookDetailBean _travelBookDetailBean, List<HeliVisitBean> heliVisitBeen, int cityId) {
        this.mContext = context;
        travelBookDetailBean = _travelBookDetailBean;
        mInflater = LayoutInflater.from(context);
        heliVisitBeanList = heliVisitBeen;
        // Any non-null list, even an empty one, switches to virtual-city mode; an empty list then
        // gives zero rows.
        if(heliVisitBeanList !=null){
            isVirtualCity=true;
        }

        if (travelBookDetailBean != null) {
            m_5PopularDestinations = travelBookDetailBean.m_5PopularDestinations;

        }
        this.cityId = cityId;
        screenDensity = (int) context.getResources().getDisplayMetrics().density;
    }

    /**
     * In virtual-city mode the count is the size of the heli list; otherwise it is the number of
     * destinations, or 0 without a detail bean.
     */
    public int getCount() {
        if(isVirtualCity){
            return heliVisitBeanList.size();
        }
        return travelBookDetailBean == null ? 0 : travelBookDetailBean.m_5PopularDestinations.length;
    }

    /**
     * No items or ids are exposed here; callers have to work from the position and the adapter's
     * own data.
     */
    public Object getItem(int arg0) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * A reused convertView keeps its old holder, so every call sets the row's visibility, tags and
     * listeners again.
     */
    public View getView(final int position, View convertView, ViewGroup arg2) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_travel_book_list, null);
            holder.offLineImageView = (RoundedImageView) convertView.findViewById(R.id.att_img);
            holder.onLineImageView = (RoundedImageView) convertView.findViewById(R.id.online_att_img);
            holder.attractionName = (TextView) convertView.findViewById(R.id.att_name);
            holder.attractionNo = (TextView) convertView.findViewById(R.id.attr_no);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Virtual-city rows hide the online image, name and rank; fillVirtualCityData then shows
        // the name again when there is one.
        if(isVirtualCity){
            holder.onLineImageView.setVisibility(View.GONE);
            holder.attractionName.setVisibility(View.GONE);
            holder.attractionNo.setVisibility(View.GONE);
            // The tag is set before the load starts, so the handler's picture-name check compares
            // against this row.
            holder.offLineImageView.setTag(heliVisitBeanList.get(position).getPicName());
            holder.fillVirtualCityData(heliVisitBeanList.get(position),position);
        }else {
            holder.fillData(m_5PopularDestinations[position], position);
            // The item-id tag marks which destination this image view now belongs to, for the
            // GET_DATA check.
            holder.offLineImageView.setTag(m_5PopularDestinations[position].m_nItemId);
        }
        return convertView;
    }

    /**
     * Serializable so the holder can go into a Bundle with the loaded bitmap; the handler uses it
     * to reach this row's image view.
     */
    public class ViewHolder implements Serializable {
        private TextView attractionName;
        private TextView attractionNo;
        private RoundedImageView offLineImageView;
        private RoundedImageView onLineImageView;

        /**
         * Sets the name and a 1-based rank (position 0 shows #1), starts the offline zip decode,
         * requests the online picture and wires both image views to the same destination.
         */
        public void fillData(final TravelBookLinkBean bean, int position) {
            attractionName.setText(bean.m_strName);
            attractionNo.setText("#" + (position + 1));
            // Runs on the shared ImageLoadZipUtils pool; the decoded bitmap, even when null, is
            // posted as GET_DATA with the item id and this holder.
            ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap pop4Bitmap = Tools.getZipPicByZipPath(bean.m_photoId, bean.m_sZipFullPath, screenDensity);
                    Message msg = new Message();
                    msg.obj = pop4Bitmap;
                    Bundle bundle = new Bundle();
                    msg.what = GET_DATA;
                    bundle.putInt("itemId", bean.m_nItemId);
                    bundle.putSerializable("holderview", ViewHolder.this);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            });

            // The URL is built from the relative path and photo id; the listener swaps visibility,
            // showing the offline view on failure and the online one on success.
            String onlinePicUrl = Tools.getOnlinePicUrl(bean.m_sOnlineRelativePath, bean.m_photoId, false);
            try {
                Glide.with(mContext).load(onlinePicUrl).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        offLineImageView.setVisibility(View.VISIBLE);
                        onLineImageView.setVisibility(View.GONE);
                        // Returning false leaves Glide to carry on with its normal failure
                        // handling.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        offLineImageView.setVisibility(View.GONE);
                        onLineImageView.setVisibility(View.VISIBLE);
                        // Returning false lets Glide put the drawable into onLineImageView itself.
                        return false;
                    }
                }).into(onLineImageView);
            } catch (Exception e) {
            }
            // Both image views get the same click action because only one of them is visible at a
            // time.
            offLineImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener(bean);
                }
            });
            onLineImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener(bean);
                }
            });
        }

        /**
         * Tapping passes the whole heli list and this row's position to the virtual-city screen.
         */
        public void fillVirtualCityData(final HeliVisitBean heliVisitBean, final int pos){
            offLineImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tools.jump2VirtualCity(mContext, heliVisitBeanList, pos);
                }
            });
            if (!TextUtils.isEmpty(heliVisitBean.getLandMarkName())) {
                attractionName.setVisibility(View.VISIBLE);
                attractionName.setText(heliVisitBean.getLandMarkName());
            }else{
                attractionName.setVisibility(View.GONE);
            }

            // Row 0 is the label entry that TravelBookView puts first, with no picture, so only rows
            // from index 1 on start a bitmap load; row 0 drops the image a recycled row showed.
            if(pos!=0) {
                ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {    //异步加载图片
                    @Override
                    public void run() {
                        // Decodes by picture name and the adapter's cityId; the result is posted
                        // as GET_VIRTUAL_CITY_DATA, keyed by that name.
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
            }else{
                offLineImageView.setImageDrawable(null);
            }
        }


    }

    /**
     * The work is posted to SynoriaApplication.zorroHandler. It looks up the tour point by item
     * id, wraps it as one InfoBarItem and starts MapActivity with it as both the selected item and
     * a one-element list.
     */
    public void clickListener(final TravelBookLinkBean bean) {
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // When ActivityUtils reports an existing map screen, clearMap2Map runs before the
                // new one is started.
                if(ActivityUtils.isExist2Map()){
                    ActivityUtils.clearMap2Map();
                }
                List<InfoBarItem> infoBarItems = new ArrayList<>();
                TripPoiInfoBean tripPoiInfoBean = CTopWnd.GetTourPoiDescById(bean.m_nItemId);
                InfoBarItem infoBarItem = PoiLogic.getInstance().tripPoiInfo2InfoBar(tripPoiInfoBean, "");
                infoBarItems.add(infoBarItem);
                Intent intent = new Intent(mContext, MapActivity.class);
                intent.setAction("search_result");
                intent.putExtra("InfoBarItem", infoBarItem);
                intent.putExtra("InfoBarList", (Serializable) infoBarItems);
                intent.putExtra("mode", 1);
                intent.putExtra("poiHighLight", 1);
                mContext.startActivity(intent);
            }
        });
    }
}
