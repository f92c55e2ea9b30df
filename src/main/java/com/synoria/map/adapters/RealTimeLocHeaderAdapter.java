/*
 * Shows one avatar per user id in a RecyclerView, filling each through Tools.fillUserInfo. Only
 * when the context is a MapActivity does tapping an avatar do anything. The tap requests info for
 * the whole id list from ChatLogic and takes the result at the tapped position. Its latitude and
 * longitude are converted to Mercator x and y, passed to CTopWnd.SetPosition, and the map is
 * refreshed through MapLogic.refreshMap.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.buz.R;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.map.MapActivity;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.logics.MapLogic;
import com.synoria.utils.MathLib;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;

import java.util.List;

public class RealTimeLocHeaderAdapter extends RecyclerView.Adapter<RealTimeLocHeaderAdapter.HolderView> {
    private Context mContext;
    private List<Long> mDatas;
    private LayoutInflater inflater;

    public RealTimeLocHeaderAdapter(Context mContext, List<Long> datas) {
        this.mContext = mContext;
        this.mDatas = datas;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        // The list must not be null; size() is called on it without a check.
        return mDatas.size();
    }

    @Override
    public void onBindViewHolder(HolderView holder, final int position) {
        Tools.fillUserInfo(mContext, mDatas.get(position), null, holder.circleImageView, null);
        // No click listener is attached outside MapActivity, so avatars there are display-only.
        if (mContext instanceof MapActivity){
            holder.circleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mContext instanceof MapActivity){
                        // The position captured at bind chooses which result from the full id
                        // lookup is used.
                        getBoobuzUserPoint(mDatas, position);
                    }
                }
            });
        }
    }

    @Override
    public HolderView onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.circle_image_item, null);
        return new HolderView(v);
    }

    class HolderView extends RecyclerView.ViewHolder {

        CircleImageView circleImageView;


        public HolderView(View itemView) {
            super(itemView);
            circleImageView = (CircleImageView) itemView.findViewById(R.id.circleImageView);
        }
    }

    /**
     * Returns at once for a null or empty id list. Otherwise it treats the i-th result of the
     * callback as belonging to the i-th id.
     */
    private void getBoobuzUserPoint(List<Long> boobuzIds, final int position){
        if (boobuzIds == null || boobuzIds.size() == 0){
            return;
        }
        ChatLogic.getInstance();
        ChatLogic.getBoobuzInfo(boobuzIds, new ChatLogic.BoobuzInfoCallBack() {
            @Override
            public void boobuzInfo(List<BoobuzInfoBean> boobuzInfoBeans) {
                // Looks for the entry whose index equals position. If the result list is shorter
                // than that, nothing moves.
                for (int i = 0; i < boobuzInfoBeans.size(); i++) {
                    if (position == i){
                        BoobuzInfoBean boobuzInfoBean = boobuzInfoBeans.get(i);
                        // The latitude is passed first and the longitude second; the Mercator x
                        // and y go to the window position.
                        MPoint mPoint = MathLib.LatLon2Mercat(boobuzInfoBean.getLat(), boobuzInfoBean.getLng());
                        CTopWnd.SetPosition(mPoint.x, mPoint.y);
                        MapLogic.refreshMap();
                        break;
                    }
                }
            }
        });
    }
}
