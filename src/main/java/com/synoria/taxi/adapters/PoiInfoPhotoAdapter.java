/*
 * Shows a grid that combines remote PhotoInfo thumbnails with locally picked ImageItem files.
 * While fewer than maxCount local items exist, a trailing "add" cell follows them. Positions run
 * remote first (0..lineCount-1), then local items, then the add cell, and getItemCount and
 * onBindViewHolder both work from the same two list sizes. A tap on a picture sends its adapter
 * position to RvOnItemClickListener, so the receiver has to map that index back using the same
 * ordering.
 */
package com.synoria.taxi.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.synoria.buz.R;
import com.synoria.map.Utils;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Bimp;
import com.synoria.utils.Tools;
import com.lidroid.xutils.BitmapUtils;

import java.io.IOException;
import java.util.List;

public class PoiInfoPhotoAdapter  extends RecyclerView.Adapter<PoiInfoPhotoAdapter.ViewHolder>
{
    private Context mContext;
    private List<ImageItem> localPhotos;
    private List<PhotoInfo> linePhotos;
    /**
     * Limit on local items: when localPhotos.size() equals it, the add cell is left out. It starts
     * at 0, so if setMaxCount is never called and there are no local photos, there is no add cell.
     */
    private int maxCount;
    private BitmapUtils bUtils;

    public PoiInfoPhotoAdapter(Context mContext, List<ImageItem> localPhotos, List<PhotoInfo> linePhotos) {
        this.mContext = mContext;
        this.localPhotos = localPhotos;
        this.linePhotos = linePhotos;
        // Remote thumbnails load through this BitmapUtils, which is configured with the app's
        // photo path; local files are decoded separately through Bimp.
        bUtils = Utils.configBitmapUtil(mContext, bUtils, true, Tools.getPhotoPath(mContext));
    }

    private RvOnItemClickListener itemClickListener;
    public void setOnItemClickListener(RvOnItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        int localPhotoCount = localPhotos == null ? 0 : localPhotos.size();
        int lineCount = linePhotos == null ? 0 : linePhotos.size();
        // Example: 2 local, 3 remote and maxCount 9 give 6 cells (5 pictures plus the add cell); 9
        // local and 3 remote give 12 cells and no add cell.
        int count = localPhotoCount == maxCount ? localPhotoCount + lineCount : localPhotoCount + lineCount + 1;
        return count;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int localPhotoCount = localPhotos == null ? 0 : localPhotos.size();
        int lineCount = linePhotos == null ? 0 : linePhotos.size();
        // Full case: there is no add cell, so each position is either remote (below lineCount) or
        // local.
        if(localPhotoCount == maxCount) {
            if (position < lineCount) {
                PhotoInfo photoInfo = linePhotos.get(position);
                if (!TextUtils.isEmpty(photoInfo.getVideoUrl())) {
                    holder.playImg.setVisibility(View.VISIBLE);
                } else {
                    holder.playImg.setVisibility(View.GONE);
                }
                bUtils.display(holder.pictureImg, photoInfo.getThumUrl());
            } else {
                try {
                    // Local items follow the remote ones, so lineCount is subtracted: position 4
                    // with 3 remote items maps to local index 1.
                    ImageItem imageItem = localPhotos.get(position - lineCount);
                    String shownPath = null;
                    if (imageItem.isVideo()) {
                        shownPath = imageItem.getVideoThumbPath();
                        holder.playImg.setVisibility(View.VISIBLE);
                    } else {
                        shownPath = imageItem.getZipPath();
                        holder.playImg.setVisibility(View.GONE);
                    }
                    // A video shows its thumbnail file and an image shows its zip path. If
                    // decoding throws, the exception is printed and the view keeps whatever bitmap
                    // it already held.
                    holder.pictureImg.setImageBitmap(Bimp.revitionImageSize(shownPath));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // The last position is the add cell only in this branch, where local items are below
            // maxCount.
            if (position == getItemCount() - 1) {
                // getViewTyped casts mContext to Activity, so this adapter needs an Activity
                // context. The TypedArray is recycled once the drawable has been read.
                TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
                holder.pictureImg.setVisibility(View.VISIBLE);
                // Themed drawable for the trailing "add" item
                holder.pictureImg.setImageDrawable(typedArray.getDrawable(197));
                // The play icon is hidden so that a reused video cell does not carry it onto the
                // add cell.
                holder.playImg.setVisibility(View.GONE);
                typedArray.recycle();
            } else if (position < lineCount) {
                PhotoInfo photoInfo = linePhotos.get(position);
                if (!TextUtils.isEmpty(photoInfo.getVideoUrl())) {
                    holder.playImg.setVisibility(View.VISIBLE);
                } else {
                    holder.playImg.setVisibility(View.GONE);
                }
                bUtils.display(holder.pictureImg, photoInfo.getThumUrl());
            } else {
                try {
                    ImageItem imageItem = localPhotos.get(position - lineCount);
                    String shownPath = null;
                    if (imageItem.isVideo()) {
                        shownPath = imageItem.getVideoThumbPath();
                        holder.playImg.setVisibility(View.VISIBLE);
                    } else {
                        shownPath = imageItem.getZipPath();
                        holder.playImg.setVisibility(View.GONE);
                    }
                    holder.pictureImg.setImageBitmap(Bimp.revitionImageSize(shownPath));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's layout params are not taken from the
        // RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_recyclerview,null);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView pictureImg;
        public ImageView playImg;
        public ViewHolder(View itemView) {
            super(itemView);
            pictureImg = (ImageView) itemView.findViewById(R.id.imageview_picture);
            playImg = (ImageView) itemView.findViewById(R.id.imageview_play_video);
            pictureImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener!=null){
                        // getPosition is read when the tap happens, so the index reflects the
                        // holder's current place in the list.
                        itemClickListener.onItemClick(getPosition());
                    }
                }
            });
        }
    }

    public interface RvOnItemClickListener{
        void onItemClick(int position);
    }
}
