/*
 * Feeds a RecyclerView grid of pictures where the online PhotoInfo entries take the first
 * positions and the native picture ids take the rest. Online entries are loaded by URL through the
 * shared BitmapUtils, with a play icon when the entry has a video URL. Native entries are decoded
 * from the zip set by setZipFullPath. Once setOnLinePath has been called, a remote copy is also
 * loaded into a second image, which replaces the local one if the load succeeds. Both images in a
 * row pass taps to the registered listener with the row position.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.List;

public class RecShowNativePicAdapter extends RecyclerView.Adapter<RecShowNativePicAdapter.ViewHolder> {

    /**
     * Ids of the pictures shown after the online entries; a null array counts as zero items.
     */
    private long[] nativePicIds;
    private Context mContext;
    /**
     * Online entries shown first; the second constructor leaves this null, so every position is
     * then a native picture.
     */
    private List<PhotoInfo> onLineBeans;
    private RvOnItemClickListener itemClickListener;
    /**
     * Read on every native bind, so it must be set before native rows are bound.
     */
    private String zipFullPath;
    private int packageId;
    /**
     * When null or empty, native rows show only the zip picture and no remote load starts.
     */
    private String onlineRelativePaths;

    private BitmapUtils bUtils;
    public RecShowNativePicAdapter(Context context , long[] nativePicIds, List<PhotoInfo> onLineBeans)
    {
        this.mContext = context;
        this.nativePicIds = nativePicIds;
        this.onLineBeans = onLineBeans;
        bUtils = Utils.configBitmapUtil(context, bUtils,true, Tools.getPhotoPath(mContext));
    }

    public void setOnLinePath(String onLinePath){
        this.onlineRelativePaths = onLinePath;
    }

    public void setZipFullPath(String zipFullPath) {
        this.zipFullPath = zipFullPath;
    }

    public RecShowNativePicAdapter(Context context , long[] nativePicIds, int packageId)
    {
        this.mContext = context;
        this.nativePicIds = nativePicIds;
        this.packageId = packageId;
        bUtils = Utils.configBitmapUtil(context, bUtils, true, Tools.getPhotoPath(mContext));
    }

    public  interface RvOnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(RvOnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    @Override
    public int getItemCount() {
        int natLength=0;
        if(nativePicIds!=null){
            natLength = nativePicIds.length;
        }
        int onLinePicLength=0;
        if(onLineBeans!=null){
            onLinePicLength = onLineBeans.size();
        }
        return natLength+onLinePicLength;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        int onlineLength = onLineBeans==null ? 0 :onLineBeans.size();
        // native pictures follow the online ones
        final int nativeIndex = position - onlineLength;
        // Visibility is reset on every bind because holders are reused; a row that last showed a
        // remote image would otherwise keep pictureImg hidden.
        holder.pictureImg.setVisibility(View.VISIBLE);
        holder.onLineImg.setVisibility(View.GONE);
        // With 3 online entries, position 2 is bound here, while position 4 falls through with
        // nativeIndex 1.
        if(position < onlineLength)
        {
            bUtils.display(holder.pictureImg,onLineBeans.get(position).getThumUrl());
            if(!TextUtils.isEmpty(onLineBeans.get(position).getVideoUrl())){
                holder.playImg.setVisibility(View.VISIBLE);
            }else {
                holder.playImg.setVisibility(View.GONE);
            }
        }
        else if(nativeIndex < (nativePicIds==null ? 0:nativePicIds.length))
        {
            // The density is cast to int, so 1.5 is passed as 1 and 2.75 as 2.
            Bitmap bitmap = Tools.getZipPicByZipPath(nativePicIds[nativeIndex],zipFullPath, (int)mContext.getResources().getDisplayMetrics().density);
            holder.pictureImg.setImageBitmap(bitmap);
            if(!TextUtils.isEmpty(onlineRelativePaths)){
                // The remote URL is built from the relative path and the native id as text.
                String onlinePicUrl=Tools.getOnlinePicUrl(onlineRelativePaths,""+nativePicIds[nativeIndex],true);
                bUtils.display(holder.onLineImg, onlinePicUrl, new BitmapLoadCallBack<ImageView>() {
                    @Override
                    public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                        // On success the remote bitmap takes the place of the zip picture in the
                        // row.
                        holder.onLineImg.setImageBitmap(bitmap);
                        holder.pictureImg.setVisibility(View.GONE);
                        holder.onLineImg.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
                        // On failure the zip picture stays visible and only the remote image is
                        // hidden.
                        holder.onLineImg.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    @Override
    public RecShowNativePicAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_recyclerview,null);
        return new ViewHolder(view);
    }


    class ViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView pictureImg;
        public  ImageView playImg;
        public ImageView onLineImg;

        public ViewHolder(View itemView) {
            super(itemView);
            pictureImg = (ImageView) itemView.findViewById(R.id.imageview_picture);
            playImg = (ImageView) itemView.findViewById(R.id.imageview_play_video);
            onLineImg = (ImageView) itemView.findViewById(R.id.imageview_online_picture);
            // Both images report the same position, since a bind leaves only one of them visible;
            // without a listener, taps are ignored.
            onLineImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener!=null){
                        itemClickListener.onItemClick(getPosition());
                    }
                }
            });

            pictureImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener!=null){
                        itemClickListener.onItemClick(getPosition());
                    }
                }
            });
        }
    }
}
