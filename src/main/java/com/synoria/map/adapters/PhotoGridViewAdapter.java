/*
 * Feeds a photo-picking grid from two lists: online PhotoInfo entries come first, then local
 * ImageItem entries picked on the device. While the local count differs from maxCount, one extra
 * trailing cell shows a themed camera image instead of a photo. Thumbnails load through an xUtils
 * BitmapUtils set up once with the app's photo path, and video entries get a play overlay.
 * maxCount starts at 0 until setMaxCount is called. With no local photos and maxCount still 0, the
 * grid therefore has no camera cell.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.synoria.buz.R;
import com.synoria.map.Utils;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Tools;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class PhotoGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private List<ImageItem> localPhotos;//底部图片
    /**
     * Online entries, shown at positions 0 to photoNum - 1 ahead of the local ones.
     */
    private List<PhotoInfo> linePhotos;
    /**
     * Cap on local photos. Once the local list size equals it, the trailing camera cell is
     * dropped.
     */
    private int maxCount;
    private BitmapUtils bUtils;

    public PhotoGridViewAdapter(Context context, List<ImageItem> bottomPhotos, List<PhotoInfo> mPhotos) {
        this.mContext = context;
        this.localPhotos = bottomPhotos;
        this.linePhotos = mPhotos;
        // The loader is built once per adapter, with the app's photo directory from
        // Tools.getPhotoPath.
        bUtils = Utils.configBitmapUtil(context, bUtils, true, Tools.getPhotoPath(context));

    }

    @Override
    public int getCount() {
        int localSize = localPhotos == null ? 0 : localPhotos.size();
        int photoNum = linePhotos == null ? 0 : linePhotos.size();
        // Example: 2 online, 3 local and maxCount 9 give 6 cells, the last one the camera. With 9
        // local, the grid has 11 cells and no camera.
        if (localSize == maxCount) {
            return photoNum + localSize;
        } else {
            return photoNum + localSize + 1;
        }

    }

    public void setMaxCount(int max) {
        this.maxCount = max;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_published_grida, parent, false);
            holder.cameraImg = convertView.findViewById(R.id.imageview_camera);
            holder.pictureImg = convertView.findViewById(R.id.imageview_picture);
            holder.playImg = convertView.findViewById(R.id.imageview_play);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Sizes are re-read on every call, so the branch chosen always matches the current list
        // contents.
        int localSize = localPhotos == null ? 0 : localPhotos.size();
        int photoNum = linePhotos == null ? 0 : linePhotos.size();


        String url;
        // The local list is full, so every position is a photo and the camera view stays hidden.
        if (localSize == maxCount) {
            holder.pictureImg.setVisibility(View.VISIBLE);
            holder.cameraImg.setVisibility(View.GONE);
            // Positions past the online entries are offset into the local list. With photoNum 2,
            // position 4 reads localPhotos index 2.
            if (position < photoNum) {
                PhotoInfo photoInfo = linePhotos.get(position);
                // A non-empty video URL marks the entry as a video, which turns on the play
                // overlay.
                if (!TextUtils.isEmpty(photoInfo.getVideoUrl())) {
                    holder.playImg.setVisibility(View.VISIBLE);
                } else {
                    holder.playImg.setVisibility(View.GONE);
                }
                // This branch always uses the thumb URL, while the branch below falls back to the
                // photo path when that URL is empty.
                bUtils.display(holder.pictureImg, photoInfo.getThumUrl());
            } else {
                // Any exception while reading the local item is printed, and the cell is returned
                // without a new image.
                try {
                    ImageItem image = localPhotos.get(position - photoNum);
                    // Videos show their thumbnail file and pictures show their zip path.
                    if (image.isVideo()) {
                        url = image.getVideoThumbPath();
                        holder.playImg.setVisibility(View.VISIBLE);
                    } else {
                        url = image.getZipPath();
                        holder.playImg.setVisibility(View.GONE);

                    }
                    bUtils.display(holder.pictureImg, url);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else if (position == getCount() - 1) {
            // last cell is the "add photo" button
            TypedArray ta = ThemeChangeLogic.getViewTyped((Activity) mContext);
            // getViewTyped above needs mContext to be an Activity, so this adapter must be built
            // with one. The cell then hides the picture and play views and shows the themed
            // drawable.
            holder.pictureImg.setVisibility(View.GONE);
            holder.cameraImg.setVisibility(View.VISIBLE);
            holder.cameraImg.setImageDrawable(ta.getDrawable(197));
            holder.playImg.setVisibility(View.GONE);
            // Recycled only after getDrawable has read from it, since the array can't be used once
            // recycled.
            ta.recycle();
        } else {
            // The local list is below its cap and this isn't the last cell, so it's a photo cell,
            // mapped the same way as in the full branch.
            holder.pictureImg.setVisibility(View.VISIBLE);
            holder.cameraImg.setVisibility(View.GONE);
            if (position < photoNum) {
                PhotoInfo photoInfo = linePhotos.get(position);
                if (!TextUtils.isEmpty(photoInfo.getVideoUrl())) {
                    holder.playImg.setVisibility(View.VISIBLE);
                } else {
                    holder.playImg.setVisibility(View.GONE);
                }
                // An empty thumb URL falls back to the entry's photo path, so entries without a
                // server thumbnail still show.
                if (TextUtils.isEmpty(photoInfo.getThumUrl())) {
                    bUtils.display(holder.pictureImg, photoInfo.getPhotoPath());
                } else {
                    bUtils.display(holder.pictureImg, photoInfo.getThumUrl());
                }
            } else {
                try {
                    ImageItem image = localPhotos.get(position - photoNum);
                    if (image.isVideo()) {
                        url = image.getVideoThumbPath();
                        holder.playImg.setVisibility(View.VISIBLE);
                    } else {
                        url = image.getZipPath();
                        holder.playImg.setVisibility(View.GONE);

                    }
                    bUtils.display(holder.pictureImg, url);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return convertView;
    }

    /**
     * Cached child views of one cell, stored in the cell's tag so findViewById runs once per
     * inflated cell.
     */
    public class ViewHolder {
        public ImageView cameraImg;
        public ImageView pictureImg;
        public ImageView playImg;
    }

}
