/*
 * A RecyclerView adapter that shows one landmark picture per HeliVisitBean, sizing each item so a
 * fixed number fit across the list's width. The constructor computes that item width once, from
 * screen width minus 20dp and the current orientation. onBindViewHolder applies the width to each
 * item and loads its bitmap through Tools.getLandMarkBitmap with the city id and density. A tap on
 * an item passes its position to an optional click listener.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.synoria.buz.R;
import com.synoria.map.bean.HeliVisitBean;
import com.synoria.utils.Tools;

import java.util.List;

public class HelicopterVisitAdapter extends RecyclerView.Adapter<HelicopterVisitAdapter.ViewHolder>{
    private List<HeliVisitBean> mDates;
    private Context mContext;
    private OnRecyclerViewItemClickListener itemClickListener=null;
    private int cityID;
    /**
     * Density is cast to int, so a density of 1.5 becomes 1 and 2.75 becomes 2.
     */
    private int screenDensity;
    private int screenWidth;
    private int recyclerWidth;
    /**
     * Item width in pixels, set once in the constructor from the list size at that moment.
     */
    private int itemWidth=0;

    public HelicopterVisitAdapter(Context context, List<HeliVisitBean> mDates,int cityID) {
        this.mContext = context;
        this.mDates = mDates;
        this.cityID=cityID;
        screenDensity=(int) context.getResources().getDisplayMetrics().density;
        screenWidth= Tools.getScreenWidth(context);
        // Width available to items: the screen width less 20dp converted to pixels.
        recyclerWidth=screenWidth-Tools.dp2Px(context,20f);
        // With 1 to 5 items in landscape the width is split evenly; otherwise it is a sixth. For a
        // recyclerWidth of 1000 px, 4 items give 250 each and 10 give 166, the rest scrolling. An
        // empty list takes the else branch, which avoids dividing by zero.
        if(Tools.isLandscape(context)) {
            if (getItemCount() > 0 && getItemCount() < 6) {
                itemWidth = recyclerWidth / getItemCount();
            } else {
                itemWidth = recyclerWidth/6;
            }
        }else
        {
            // Portrait uses the same rule with three slots, so 2 items give 500 each and 5 items
            // give 333.
            if (getItemCount() > 0 && getItemCount() < 3) {
                itemWidth = recyclerWidth / getItemCount();
            } else {
                itemWidth = recyclerWidth/3;
            }
        }
    }

    //define interface
    public static interface OnRecyclerViewItemClickListener {
        void onItemClick(int position);
    }

    /**
     * A null listener turns clicks off, since onClick checks for it before calling.
     */
    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.itemClickListener = listener ;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_heli_visit_recyclerview,null);
        return new ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        View itemView = holder.itemView;
        // Fresh LinearLayout params are set on each bind, so every item gets the precomputed width
        // and wraps its height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(params);
        HeliVisitBean heliVisitBean = mDates.get(position);
        Bitmap bitmap = Tools.getLandMarkBitmap(heliVisitBean.getPicName(),cityID,screenDensity);
        if (bitmap != null) {
            holder.itemImageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public int getItemCount() {
        return mDates==null?0:mDates.size();
    }

    class ViewHolder extends  RecyclerView.ViewHolder{
        private ImageView itemImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            itemImageView = (ImageView) itemView.findViewById(R.id.imageview_picture);
            // The click handler is attached once per holder and asks for the position only when
            // clicked, so it reports the row the holder is bound to at that time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener!=null) {
                        itemClickListener.onItemClick(getPosition());
                    }
                }
            });
        }
    }
}
