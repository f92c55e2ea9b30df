/*
 * Shows photo thumbnails in a RecyclerView and puts a play icon over each item that has a video
 * URL. Thumbnails load through one BitmapUtils instance, which the constructor sets up with the
 * photo cache path. The list is read when rows are bound. A tap on a row's picture passes that
 * row's current position to the listener, if one has been set.
 */
package com.synoria.chat.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.synoria.buz.R;
import com.synoria.map.Utils;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.utils.Tools;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class ExperienceRecyclerAdapter extends RecyclerView.Adapter<ExperienceRecyclerAdapter.ViewHolder> {
    private List<PhotoInfo> photoList;
    private BitmapUtils bUtils;
    private Context mContext;
    private ExpOnItemClickListener itemClickListener;

    /** Callers hand in their photo list under its own element type, or a typed null for none. */
    @SuppressWarnings("unchecked")
    public ExperienceRecyclerAdapter(List<?> photoList, Context mContext) {
        // The cast is unchecked, so elements are not checked here. A list that holds other types
        // fails with ClassCastException only when onBindViewHolder reads an item. A null list is
        // allowed and counts as zero items.
        this.photoList = (List<PhotoInfo>) photoList;
        this.mContext = mContext;
        // bUtils is still null at this point, so the instance kept is the one the helper returns.
        bUtils = Utils.configBitmapUtil(mContext, bUtils, true, Tools.getPhotoPath(mContext));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No parent is passed, so the inflater does not apply the layout parameters of the item's
        // root element.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_recyclerview, null);
        ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        PhotoInfo photoInfo = photoList.get(position);
        // Both branches are needed because holders are recycled; without the GONE branch, a play
        // icon from an earlier video item would stay on a photo-only item.
        if (!TextUtils.isEmpty(photoInfo.getVideoUrl())) {
            viewHolder.playImg.setVisibility(View.VISIBLE);
        } else {
            viewHolder.playImg.setVisibility(View.GONE);
        }
        bUtils.display(viewHolder.pictureImg, photoInfo.getThumUrl());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return photoList != null ? photoList.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView pictureImg, playImg;


        public ViewHolder(View itemView) {
            super(itemView);
            pictureImg = (ImageView) itemView.findViewById(R.id.imageview_picture);
            playImg = (ImageView) itemView.findViewById(R.id.imageview_play_video);

            // Only the picture view listens for taps. The listener field is read at tap time, so a
            // listener set after binding still receives taps, and taps are ignored while it is
            // null.
            pictureImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(getPosition());
                    }
                }
            });
        }
    }

    public interface ExpOnItemClickListener {
        void onItemClick(int pos);
    }

    public void setOnItemClickListener(ExpOnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
