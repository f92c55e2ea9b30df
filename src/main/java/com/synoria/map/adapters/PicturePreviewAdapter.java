/*
 * A ViewPager adapter that pages through online photos first and then local images and videos,
 * both in one sequence. instantiateItem splits each pager position between the two lists:
 * positions below the online count index linePictures, and the rest index localPictures after
 * subtracting that count. Each page gets PhotoViewAttacher zoom. A tap is reported through
 * OnItemClickListener. Zooming out below the base scale finishes the hosting Activity. Video
 * entries show a play button that hands the video URI to an external player through an ACTION_VIEW
 * intent.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.synoria.buz.R;
import com.synoria.map.Utils;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.utils.Bimp;
import com.synoria.utils.FileUtils;
import com.synoria.utils.Tools;
import com.facebook.fresco.helper.ImageLoader;
import com.facebook.fresco.helper.listener.IResult;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PicturePreviewAdapter extends PagerAdapter {

    private Context context;
    /**
     * Must be non-null, because getCount and instantiateItem call it without a check.
     */
    private List<ImageItem> localPictures;
    /**
     * May be null, and is then counted as zero entries everywhere it is read.
     */
    private List<PhotoInfo> linePictures;
    public interface OnItemClickListener{
        void onItemClick(int pos, boolean isVideo);
    }
    /**
     * Set through setOnItemClickListener; while it is null, photo taps are ignored.
     */
    private OnItemClickListener onItemClickListener;
    private BitmapUtils bUtils;

    public PicturePreviewAdapter(Context context, List<ImageItem> localPictures, List<PhotoInfo> linePictures) {
        this.context = context;
        this.localPictures = localPictures;
        this.linePictures = linePictures;
        // The field is still null when it is passed in, so the instance that configBitmapUtil
        // returns is the loader stored and used for every online picture.
        this.bUtils = Utils.configBitmapUtil(context, bUtils, false, Tools.getPhotoPath(context));
    }

    @Override
    public void destroyItem(View container, final int position, Object object) {
        // The object is the page view that instantiateItem added and returned, so its picture view
        // is looked up in the same layout.
        View view = (View) object;
        ImageView iv = (ImageView) view.findViewById(R.id.imageview_pic);
        releaseImageViewResourse(iv);
        ((ViewPager) container).removeView(view); // 删除页卡
    }

    private void releaseImageViewResourse(ImageView iv) {
    }

    @Override
    public int getCount() { // 获得size
        // For example, 3 online and 2 local pictures give 5 pages, with online at positions 0 to 2
        // and local at 3 to 4.
        int localSize = localPictures.size();
        int lineSize = linePictures == null ? 0 : linePictures.size();
        return localSize + lineSize;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager destroy and re-create every page on
        // notifyDataSetChanged, so edits to either list always show.
        return POSITION_NONE;
    }

    @Override
    public void finishUpdate(View arg0) {
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated without a parent, so the view is attached to the container explicitly just
        // before it is returned.
        View view = LayoutInflater.from(context).inflate(R.layout.item_local_preview, null);
        final ImageView pictureImg = (ImageView) view.findViewById(R.id.imageview_pic);
        // The attacher adds pinch-zoom, pan and tap detection on top of the picture view.
        PhotoViewAttacher attacher = new PhotoViewAttacher(pictureImg);
        attacher.setOnScaleChangeListener(new PhotoViewAttacher.OnScaleChangeListener() {
            @Override
            public void scale(float scale) {
                // A scale below 1 means the picture was pinched smaller than its fitted size; this
                // closes the screen, so context must be an Activity.
                if(scale < 1){
                    ((Activity)context).finish();
                }
            }
        });
        attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                if(onItemClickListener != null){
                    // Uses the position captured when the page was built, and always reports
                    // isVideo as false, even for video items.
                    onItemClickListener.onItemClick(position, false);
                }
            }
        });
        final int linePicSize = this.linePictures == null ? 0 : this.linePictures.size();
        final ImageView playImg = (ImageView) view.findViewById(R.id.imageview_play);
        // Online pictures occupy the lowest positions, so this branch covers indices 0 to
        // linePicSize - 1.
        if (position < linePicSize) {
            ViewGroup.LayoutParams params = pictureImg.getLayoutParams();
            // Online pictures wrap their content, while local ones below fill the page.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            pictureImg.setLayoutParams(params);

            final PhotoInfo photoInfo = linePictures.get(position);
            if (!TextUtils.isEmpty(photoInfo.getVideoUrl())) {
                playImg.setVisibility(View.VISIBLE);
                playImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        String type = "video/*";
                        Uri uri = Uri.parse(photoInfo.getVideoUrl());
                        intent.setDataAndType(uri, type);
                        context.startActivity(intent);
                    }
                });
            }else{
                playImg.setVisibility(View.GONE);
            }
            // The bitmap handed to the callback is not used; instead the disk-cached file for the
            // same URI is decoded again and shown.
            bUtils.display(pictureImg, photoInfo.getUrl(), new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView imageView, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    File bitmapFile = bUtils.getBitmapFileFromDiskCache(uri);
                    if(bitmapFile != null){
                        BitmapFactory.Options o = new BitmapFactory.Options();
                        // Setting the target density equal to the source density stops
                        // BitmapFactory from rescaling the decoded image.
                        o.inDensity = Tools.getScreenDensity(context);
                        o.inTargetDensity = o.inDensity;
                        o.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        o.inPurgeable = true;
                        o.inInputShareable = true;
                        try {
                            Bitmap mbitmap = BitmapFactory.decodeStream(new FileInputStream(bitmapFile), null, o);
                            imageView.setImageBitmap(mbitmap);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
                }
            });
        }else{
            try {
                    ViewGroup.LayoutParams params = pictureImg.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    pictureImg.setLayoutParams(params);

                    // Local pictures follow the online ones, so with 3 online items page 4 maps to
                    // local index 1.
                    final ImageItem imageItem = localPictures.get(position - linePicSize);
                    if (imageItem.isVideo()) {
                        // Items with this flag are loaded from their URL through the Fresco helper
                        // with a 40 by 40 size request; the others come from their source path on
                        // disk.
                        if (imageItem.ismReedit()) {
                            ImageLoader.loadImage(context, imageItem.getUrl(), 40, 40, new IResult<Bitmap>() {
                                @Override
                                public void onResult(Bitmap bitmap) {
                                    pictureImg.setImageBitmap(bitmap);
                                }
                            });
                            playImg.setVisibility(View.VISIBLE);
                            playImg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    String type = "video/mp4";
                                    Uri uri = Uri.parse(imageItem.getVideoUrl());
                                    intent.setDataAndType(uri, type);
                                    context.startActivity(intent);
                                }
                            });
                        } else {
                            // A 400 by 400 frame grabbed from the local video file is shown right
                            // away, and then the shared ImageLoader loads the item into the same
                            // view.
                            Bitmap videoThumbnail = FileUtils.getVideoThumbnail(imageItem.getSourcePath(), 400, 400, 1);
                            pictureImg.setImageBitmap(videoThumbnail);
                            com.synoria.utils.ImageLoader.getInstance().loadImage(imageItem, pictureImg);
                            playImg.setVisibility(View.VISIBLE);
                            playImg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    String type = "video/mp4";
                                    Uri uri = Uri.parse("file://" + imageItem.getSourcePath());
                                    intent.setDataAndType(uri, type);
                                    context.startActivity(intent);
                                }
                            });
                        }
                    } else {
                        if (imageItem.ismReedit()) {
                            ImageLoader.loadImage(context, imageItem.getUrl(), 40, 40, new IResult<Bitmap>() {
                                @Override
                                public void onResult(Bitmap bitmap) {
                                    pictureImg.setImageBitmap(bitmap);
                                }
                            });
                        } else {
                            // A plain local image is decoded from its source path by Bimp; the
                            // IOException it can raise is caught below.
                            pictureImg.setImageBitmap(Bimp.revitionImageSize(imageItem.getSourcePath()));
                        }
                    }
            } catch (IOException e) {
                // On an IO failure the page is still added, with whatever image was already set.
                e.printStackTrace();
            }
        }

        // Every page is added to the container here, whichever branch filled it, so destroyItem
        // can later remove it.
        container.addView(view);
        return view;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }
}
