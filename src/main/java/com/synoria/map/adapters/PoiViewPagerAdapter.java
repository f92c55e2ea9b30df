/*
 * Shows a pager of photos and videos, with local photo ids on the first pages and PhotoInfo
 * entries after them; with noPic set it shows a single placeholder page instead. Pages for local
 * ids decode a thumbnail from a zip in the background while the online image loads over it.
 * PhotoInfo pages load a preview image, can download the original or a video, and open videos in
 * an external player. Decoded bitmaps are kept per position in a soft-reference cache that the
 * long-press save dialog reads. Failed loads are counted per URL, and retries work by calling
 * notifyDataSetChanged, which rebuilds every page because getItemPosition returns POSITION_NONE.
 */
package com.synoria.map.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.chat.views.RoundProgressBar;
import com.synoria.map.BaseActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.FileUtils;
import com.synoria.utils.Tools;
import com.synoria.views.DoubleClickView;
import com.synoria.views.PictureDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Every setter only stores its value, so the setters must be called before the pager instantiates
 * pages, or before notifyDataSetChanged, for pages to pick the values up.
 */
public class PoiViewPagerAdapter extends PagerAdapter {

    /**
     * Click, tap and scale handlers cast this to Activity, and configImageView casts it to
     * BaseFragmentActivity, so the host must be one of those wherever those paths run.
     */
    private Context mContext;
    /**
     * Ids for the first pages; a null array counts as zero pages, and the linePictures pages start
     * after them.
     */
    private long[] m_localPhotoIds;
    /**
     * When true, getCount is 1 and instantiateItem builds only the placeholder page.
     */
    private boolean noPic = false;
    /**
     * Resource for the placeholder page; -1 selects the day or night loading drawable instead. It
     * only changes when setNoPic is called with true.
     */
    private int resId;
    /**
     * Picks the zoomable fragment_show_image layout with a PhotoViewAttacher over the
     * item_snap_viewpage layout, which has single and double click callbacks.
     */
    private boolean bZoom = false;
    /**
     * Keyed by pager position. Soft references let the garbage collector reclaim bitmaps under
     * memory pressure, so every lookup must handle null and fall back to loading again.
     */
    private Map<Integer, SoftReference<Bitmap>> imageCache =  new HashMap<>();
    /**
     * Passed to each PhotoViewAttacher that configImageView creates.
     */
    private PhotoViewAttacher.ImageTouchListener imageTouchListener;
    /**
     * Online path used for every local photo when onlineRelativePaths is null.
     */
    private String onlineRelativePath;
    /**
     * Pages after the local ids; page position p maps to index p minus the local id count.
     */
    private List<PhotoInfo> linePictures;
    private int pakgId;
    private Map<Integer, HttpHandler<File>> handlerMap = new HashMap<>();
    /**
     * Built in the constructor; its disk cache is also queried to tell whether a URL's file has
     * already been downloaded.
     */
    private BitmapUtils bUtils;
    /**
     * When set, it takes precedence over onlineRelativePath and is indexed by page position, so it
     * needs at least one entry per local id.
     */
    private String[] onlineRelativePaths;
    /**
     * When set, it is indexed by position like onlineRelativePaths; otherwise zipFullPath is used
     * for every local photo.
     */
    private String[] paths;
    /**
     * One-shot flag: the first non-placeholder page instantiated after setAutoPlayPosition clears
     * it, so autoplay happens only if that first page is the requested position.
     */
    private boolean isAutoPlay = false;
    private int autoPlayPosition = -1;

    private String zipFullPath;
    /**
     * Failure count per URL, shared by all positions that load the same URL; entries are added and
     * incremented but not removed here.
     */
    private Map<String, Integer> failRecordMap = new HashMap<>();
    /**
     * Set by the caller to the visible page; a video only opens in the player if its page is still
     * this one.
     */
    private int currentPosition;
    /**
     * Retry cap. A URL's first failure stores 1, later failures increment while the count is at
     * most 5, and each of these triggers a refresh, so six reloads happen and the seventh failure
     * shows the tap-to-retry image.
     */
    private final int TYR_TIME = 5;

    /**
     * photoIds and linePictures are kept as given, not copied, so changing them later changes the
     * pages after the next refresh.
     */
    public PoiViewPagerAdapter(Context c, long[] photoIds, int pakgId, List<PhotoInfo> linePictures) {
        mContext = c;
        m_localPhotoIds = photoIds;
        this.pakgId = pakgId;
        this.linePictures = linePictures;
        bUtils = Utils.configBitmapUtil(SynoriaApplication.getInstance(),bUtils,false, Tools.getPhotoPath(SynoriaApplication.getInstance()));
    }

    /**
     * Replaces any earlier bitmap for the same position.
     */
    public void addBitmapToCache(int position, Bitmap bitmap){
        SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(bitmap);
        imageCache.put(position, softBitmap);
    }

    public void setOnlineRelativePath(String onlineRelativePath) {
        this.onlineRelativePath = onlineRelativePath;
    }

    public void setAutoPlayPosition(int position){
        isAutoPlay = true;
        autoPlayPosition = position;
    }

    public void setOnlineRelativePaths(String[] onlineRelativePaths) {
        this.onlineRelativePaths = onlineRelativePaths;
    }

    public void setLocalPhotoPaths(String[] paths) {
        this.paths = paths;
    }

    public void setZipFullPath(String zipFullPath) {
        this.zipFullPath = zipFullPath;
    }

    /**
     * resId is only updated when noPic is true, so a call with false keeps the previous resource.
     */
    public void setNoPic(boolean noPic, int resId) {
        this.noPic = noPic;
        if (noPic) {
            this.resId = resId;
        }
    }

    public void setCanZoom(boolean bZoom) {
        this.bZoom = bZoom;
    }

    @Override
    public int getCount() {
        // For example, 3 photo ids and 2 line pictures give 5 pages; with noPic the count is 1
        // whatever the data holds.
        return noPic ? 1 : (m_localPhotoIds == null ? 0 : m_localPhotoIds.length) + (linePictures != null ? linePictures.size() : 0);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page view itself as the key object.
        return view == object;
    }
    /**
     * The container is cast to ViewPager, so this adapter only works attached to one.
     */
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        if(view instanceof ImageView) {
        }
        ((ViewPager) container).removeView((View)object);
    }

    /**
     * Builds one page: it picks the layout, sets loading placeholders, then starts the loads for a
     * local id page or a PhotoInfo page, wires play and autoplay, and adds the view to the
     * container.
     */
    @SuppressLint("NewApi")
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = null;
        ImageView imageView = null;
        ImageView loadFailImage = null;
        ImageView thumbnailImage = null;
        if (noPic) {
            // This layout's root is itself the ImageView.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_default_imageview, null);
            imageView = (ImageView) view;
        } else {
            if (bZoom) {
                view = LayoutInflater.from(mContext).inflate(R.layout.fragment_show_image, null);
                imageView = (ImageView) view.findViewById(R.id.fragment_show_image);
                loadFailImage = (ImageView) view.findViewById(R.id.imageview_load_fail);
                thumbnailImage = (ImageView) view.findViewById(R.id.fragment_show_image_thumb);
                // On zoomable pages a tap on the image or thumbnail closes the host activity.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Activity) mContext).finish();
                    }
                });

                thumbnailImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Activity) mContext).finish();
                    }
                });
            } else {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_snap_viewpage, null);
                loadFailImage = (ImageView) view.findViewById(R.id.imageview_load_fail);

                DoubleClickView doubleView = (DoubleClickView) view.findViewById(R.id.view);
                thumbnailImage = (ImageView) view.findViewById(R.id.fragment_show_image_thumb);
                doubleView.setOnSingleClickListener(new DoubleClickView.OnSingeLeClickListener() {
                    @Override
                    public void singleClick() {
                        // The callbacks fire only for non-zoom pages that have a linePictures
                        // list. The position passed is the pager position, which counts local ids
                        // first, so a receiver indexing the list must subtract that count.
                        if (onImageClickListener != null && !noPic && !bZoom && linePictures != null) {
                            onImageClickListener.imageClick(false, position, linePictures);
                        }
                    }
                });
                doubleView.setOnDoubleClickListener(new DoubleClickView.OnDoubleClickListener() {
                    @Override
                    public void doubleClick() {
                        if (onImageClickListener != null && !noPic && !bZoom && linePictures != null) {
                            onImageClickListener.imageClick(true, position, linePictures);
                        }
                    }
                });
                imageView = (ImageView) view.findViewById(R.id.fragment_show_image);
            }
        }

        if (noPic) {
            // -1 means no explicit resource, so the theme decides between the day and night
            // loading drawables.
            if (resId != -1)
                imageView.setImageResource(resId);
            else
                if(DateUtils.isDayNight())
                    imageView.setImageDrawable(mContext.getResources().getDrawable(com.dorlanor.R.drawable.poiphoto_loading));
                else
                    imageView.setImageDrawable(mContext.getResources().getDrawable(com.dorlanor.R.drawable.poiphoto_loading_night));
        } else {
            // playImg and progressBar can be missing from the inflated layout, hence the null
            // checks on playImg below.
            final ImageView playImg = (ImageView)view.findViewById(R.id.imageview_play);
            final RoundProgressBar progressBar = (RoundProgressBar) view.findViewById(R.id.progressBar);
            // Positions below the local id count are local photo pages; the rest are PhotoInfo
            // pages.
            if (position < (m_localPhotoIds == null ? 0 : m_localPhotoIds.length)) {
                if(DateUtils.isDayNight()) {
                    thumbnailImage.setImageDrawable(mContext.getResources().getDrawable(com.dorlanor.R.drawable.poiphoto_loading));
                    imageView.setImageDrawable(mContext.getResources().getDrawable(com.dorlanor.R.drawable.poiphoto_loading));
                }else {
                    thumbnailImage.setImageDrawable(mContext.getResources().getDrawable(com.dorlanor.R.drawable.poiphoto_loading_night));
                    imageView.setImageDrawable(mContext.getResources().getDrawable(com.dorlanor.R.drawable.poiphoto_loading));
                }
                // The thumbnail covers the page until display succeeds and swaps the visibility,
                // or until ImageDownloadTask fails and shows imageView instead.
                thumbnailImage.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                String onlinePath;
                if (onlineRelativePaths == null)
                    onlinePath = onlineRelativePath;
                else
                    onlinePath = onlineRelativePaths[position];
                // The network load starts in parallel with the zip decode below; whichever
                // finishes later does not undo the other, because each callback only changes its
                // own view and visibility.
                display(Tools.getOnlinePicUrl(onlinePath, m_localPhotoIds[position] + "", false), imageView, position, loadFailImage, bZoom, false, thumbnailImage);
                // The id tag lets ImageDownloadTask drop its result if this thumbnail view has
                // been reused for another photo by then.
                thumbnailImage.setTag(m_localPhotoIds[position]);
                String path;
                if (paths == null)
                    path = zipFullPath;
                else
                    path = paths[position];
                // A bitmap cached by an earlier display or decode for this position skips the zip
                // decode.
                Bitmap bitmap = getBitmapByPath(position);
                if (bitmap != null)
                    thumbnailImage.setImageBitmap(bitmap);
                else {
                    new ImageDownloadTask(thumbnailImage, m_localPhotoIds[position], position, path, imageView, bZoom).
                            execute(m_localPhotoIds[position]);
                }
                if (bZoom)
                    configImageView(imageView, position);
            } else {
                // For example, with 3 local ids, position 4 reads linePictures.get(1).
                PhotoInfo photoInfo = linePictures.get(position - (m_localPhotoIds == null ? 0 : m_localPhotoIds.length));
                // The play icon shows only for entries with a video URL; its visibility later
                // selects the video fallback image in display.
                if (!TextUtils.isEmpty(photoInfo.getVideoUrl())) {
                    if(playImg != null)
                        playImg.setVisibility(View.VISIBLE);
                }else {
                    if (playImg != null)
                        playImg.setVisibility(View.GONE);
                }
                // If the original photo is already in the disk cache it is shown at once;
                // otherwise a download label with the file size is offered, and tapping it starts
                // the same load.
                if (!TextUtils.isEmpty(photoInfo.getFullPhotoUrl())){
                    File file = bUtils.getBitmapFileFromDiskCache(photoInfo.getFullPhotoUrl());
                    TextView downloadTv = (TextView)view.findViewById(R.id.textview_download);
                    ImageView fullPhotoImg = (ImageView)view.findViewById(R.id.imageview_full_photo);
                    if (file != null && file.exists()) {
                        imageView.setVisibility(View.GONE);
                        displayFullPhoto(fullPhotoImg, imageView,photoInfo.getFullPhotoUrl(), position,downloadTv,progressBar);
                    } else {
                        // imageView is reassigned above, so a final copy is needed to capture it
                        // in the click listener.
                        final ImageView placeholderImage = imageView;
                        if (downloadTv != null){
                            downloadTv.setVisibility(View.VISIBLE);
                            downloadTv.setText(String.format(mContext.getString(com.dorlanor.R
                                    .string.sDownloadOriginalPicture), FileUtils.getFormatSize(photoInfo.getFullPhotoSize())));
                            downloadTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    displayFullPhoto(fullPhotoImg, placeholderImage, photoInfo.getFullPhotoUrl(), position, downloadTv, progressBar);
                                }
                            });
                        }
                    }
                }
                // This placeholder is on imageView; the original photo loads into fullPhotoImg, so
                // the two do not overwrite each other.
                if(DateUtils.isDayNight())
                    imageView.setImageDrawable(mContext.getResources().getDrawable(com.dorlanor.R.drawable.poiphoto_loading));
                else
                    imageView.setImageDrawable(mContext.getResources().getDrawable(com.dorlanor.R.drawable.poiphoto_loading_night));
                // A cached bitmap is shown at once and gets zoom here, since display, which
                // otherwise attaches zoom on success, is skipped.
                Bitmap bitmap = getBitmapByPath(position);
                if(bitmap != null){
                    imageView.setImageBitmap(bitmap);
                    if(bZoom)
                        configImageView(imageView, position);
                }else{
                    if (!TextUtils.isEmpty(photoInfo.getUrl())) {
                        display(photoInfo.getUrl(), imageView, position, loadFailImage, bZoom, playImg != null && playImg.getVisibility() == View.VISIBLE, thumbnailImage);
                    }
                }
            }

            if(playImg != null) {
                playImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playVideo(position, playImg, progressBar);
                    }
                });
            }

            // Runs after the play listener is set; playVideo needs a PhotoInfo page, so
            // autoPlayPosition must not be a local id position.
            if (isAutoPlay){
                if (autoPlayPosition == position){
                    playVideo(position, playImg, progressBar);
                }
                isAutoPlay = false;
            }
        }

        container.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every notifyDataSetChanged destroys and rebuilds all pages, which is how the retry logic
        // in display reloads a failed URL.
        return POSITION_NONE;
    }

    private OnImageClickListener onImageClickListener;

    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    public void recycleView() {
    }

    public void setOnImageTouchListener(PhotoViewAttacher.ImageTouchListener imageTouchListener) {
        this.imageTouchListener = imageTouchListener;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public static interface OnImageClickListener {
        void imageClick(boolean isDoubleClick, int position, List<PhotoInfo> photos);
    }

    /**
     * Returns null both when nothing was cached for the position and when the garbage collector
     * has cleared the bitmap.
     */
    public Bitmap getBitmapByPath(int position){
        SoftReference<Bitmap> softBitmap = imageCache.get(position);
        return softBitmap == null ? null : softBitmap.get();
    }

    private OnVideoPlayListener onVideoPlayListener;

    public void setOnVideoPlayListener(OnVideoPlayListener onVideoPlayListener){
        this.onVideoPlayListener = onVideoPlayListener;
    }

    /**
     * Opens a video for a PhotoInfo page: local videos open directly, remote ones open from the
     * video folder if already downloaded, otherwise they are downloaded there first with progress
     * shown on the page. The position must be at or past the local id count.
     */
    private void playVideo(final int position, final ImageView playImg, final RoundProgressBar progressBar){
        final PhotoInfo photoInfo = linePictures.get(position - (m_localPhotoIds == null ? 0 : m_localPhotoIds.length));
        // The listener is notified before any check, even when the entry has no video URL.
        if(onVideoPlayListener != null)
            onVideoPlayListener.play();
        if (!TextUtils.isEmpty(photoInfo.getVideoUrl())) {
            if (photoInfo.isbLocal()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse("file://" + photoInfo.getVideoUrl());
                intent.setDataAndType(uri, "video/*");
                mContext.startActivity(intent);
            } else {
                if(photoInfo.getVideoUrl() != null){
                    // The cache file is named after the last URL segment; for example, a URL
                    // ending in "/clips/a.mp4" maps to the video folder path plus "a.mp4", so two
                    // URLs with the same last segment share one file.
                    final String path = Tools.getVideoPath(mContext) + photoInfo.getVideoUrl().substring(photoInfo.getVideoUrl().lastIndexOf("/") + 1);
                    File file = new File(path);
                    if (file.exists()) {
                        // A video that is already downloaded opens only if its page is the current
                        // one.
                        if (position == currentPosition) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri uri = Uri.parse("file://" + path);
                            intent.setDataAndType(uri, "video/*");
                            mContext.startActivity(intent);
                        }
                    } else {
                        playImg.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setMax(100);
                        // The bar starts at 4 of 100 and keeps that until onLoading passes the
                        // same 4% threshold and switches to kilobyte units.
                        progressBar.setProgress(4);
                        // The third argument asks xUtils to resume an existing partial target
                        // file, so an interrupted download continues into the same flag file.
                        HttpUtils httpUtils = new HttpUtils();
                        // downloads to a temporary "flag" file, renamed once complete
                        httpUtils.download(photoInfo.getVideoUrl(), path + "flag", true, new RequestCallBack<File>() {
                            @Override
                            public void onSuccess(ResponseInfo<File> responseInfo) {
                                try {
                                    File file = new File(path + "flag");
                                    file.renameTo(new File(path));
                                    // The early returns leave the progress bar showing and open
                                    // nothing when the host is gone or not resumed; the rename has
                                    // already happened, so the next tap finds the file and opens
                                    // it directly.
                                    if (mContext == null)
                                        return;
                                    Activity activity = (Activity) mContext;
                                    if (activity instanceof BaseActivity) {
                                        BaseActivity baseActivity = (BaseActivity) activity;
                                        if (!baseActivity.isResume())
                                            return;
                                    }
                                    if (activity instanceof BaseFragmentActivity) {
                                        BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) activity;
                                        if (!baseFragmentActivity.isResume())
                                            return;
                                    }
                                } catch (Exception e) {
                                }
                                // If the user has moved to another page, the player is not opened
                                // and the play icon comes back instead.
                                if (position == currentPosition) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    Uri uri = Uri.parse("file://" + path);
                                    intent.setDataAndType(uri, "video/*");
                                    mContext.startActivity(intent);
                                } else {
                                    try {
                                        progressBar.setVisibility(View.GONE);
                                        playImg.setVisibility(View.VISIBLE);
                                    } catch (Exception e) {
                                    }
                                }
                            }

                            @Override
                            public void onLoading(long total, long current, boolean isUploading) {
                                super.onLoading(total, current, isUploading);
                                try {
                                    progressBar.setVisibility(View.VISIBLE);
                                    // With total 0 the ratio is NaN or infinite and not a thrown
                                    // error; progress is in kilobytes, so for example 512000 of
                                    // 1024000 bytes shows 500 of 1000.
                                    if (current * 1f / total > 0.04) {
                                        progressBar.setMax((int) total / 1024);
                                        progressBar.setProgress((int) current / 1024);
                                    }
                                    // When current reaches total the bar hides before onSuccess
                                    // runs the rename.
                                    if (total == current) {
                                        progressBar.setVisibility(View.GONE);
                                        playImg.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onFailure(HttpException arg0, String arg1) {
                                // Restores the play icon so the user can start the download again.
                                playImg.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                Tools.showToast(com.dorlanor.R.string.download_failed_try_again);
                            }
                        });
                    }
                }
            }
        }
    }

    public static interface OnVideoPlayListener{
        void play();
    }

    private PictureDialog dialog;
    /**
     * Only affects the dialog made by the latest long press; it is null until one has shown.
     */
    public void switchScreen() {
        if (dialog != null)
            dialog.setWindow();
    }

    /**
     * Decodes a local photo from its zip off the main thread and puts it into the thumbnail view;
     * on failure it reveals the online image view instead.
     */
    class ImageDownloadTask extends AsyncTask<Long, Integer, Bitmap> {
        private ImageView imageView;
        private Long picId;
        private Integer position;
        private String path;
        private ImageView sourceImageView;
        private boolean bZoom;

        public ImageDownloadTask(ImageView imageView, Long picId, int position, String path, ImageView sourceImageView, boolean bZoom) {
            this.imageView = imageView;
            this.picId = picId;
            this.position = position;
            this.path = path;
            this.sourceImageView = sourceImageView;
            this.bZoom = bZoom;
        }

        @Override
        protected Bitmap doInBackground(Long... params) {
            Bitmap bitmap = null;
            try {
                // The display density is truncated to an int, so 1.5 becomes 1 and 2.75 becomes 2.
                // Any exception gives a null result.
                bitmap = Tools.getZipPicByZipPath(picId, path, (int) SynoriaApplication.getInstance().getResources().getDisplayMetrics().density);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // The tag check skips results for a view that now shows another photo id; a failed
            // decode hides the thumbnail and shows the image view that display fills.
            if (imageView.getTag() != null && imageView.getTag().equals(picId)) {
                if (result != null) {
                    imageView.setImageBitmap(result);
                    addBitmapToCache(position, result);
                } else {
                    imageView.setVisibility(View.GONE);
                    sourceImageView.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Makes the view pinch-zoomable: a tap or a zoom-out below scale 1 closes the host activity,
     * and a long press offers to save the photo or downloaded video to the DCIM folder.
     */
    public void configImageView(ImageView imageView, final int position) {
        imageView.setAdjustViewBounds(false);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
        if (imageTouchListener != null)
            attacher.setOnImageTouchListener(imageTouchListener);
        attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

            @Override
            public void onViewTap(View view, float x, float y) {

                // This cast throws ClassCastException if the host is not a BaseFragmentActivity.
                BaseFragmentActivity baseActivity = (BaseFragmentActivity) mContext;
                baseActivity.finish();
            }
        });
        attacher.setOnScaleChangeListener(new PhotoViewAttacher.OnScaleChangeListener() {
            @Override
            public void scale(float scale) {
                if (scale < 1) {
                    BaseFragmentActivity baseActivity = (BaseFragmentActivity) mContext;
                    baseActivity.finish();
                }
            }
        });

        attacher.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The save dialog is offered only when there is something to save: a downloaded
                // video file for video pages, or a cached bitmap for other pages.
                boolean isVideo = false;
                PhotoInfo photoInfo = null;
                if (position >= (m_localPhotoIds == null ? 0 : m_localPhotoIds.length)) {
                    photoInfo = linePictures.get(position - (m_localPhotoIds == null ? 0 : m_localPhotoIds.length));
                    if (!TextUtils.isEmpty(photoInfo.getVideoUrl())) {
                        isVideo = true;
                    }
                }
                boolean isShowDialog = false;
                if (isVideo){
                    String path = Tools.getVideoPath(mContext) + photoInfo.getVideoUrl().substring(photoInfo.getVideoUrl().lastIndexOf("/") + 1);
                    File file = new File(path);
                    if (file.exists())
                        isShowDialog = true;
                }else {
                    Bitmap bitmap = getBitmapByPath(position);
                    if (bitmap != null)
                        isShowDialog = true;
                }
                if (isShowDialog) {
                    dialog = new PictureDialog(mContext);
                    dialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click recomputes the page type, so it does not depend on the
                            // values from the long press.
                            boolean isVideo = false;
                            PhotoInfo photoInfo = null;
                            if (position >= (m_localPhotoIds == null ? 0 : m_localPhotoIds.length)) {
                                photoInfo = linePictures.get(position - (m_localPhotoIds == null ? 0 : m_localPhotoIds.length));
                                if (!TextUtils.isEmpty(photoInfo.getVideoUrl())) {
                                    isVideo = true;
                                }
                            }
                            boolean succees = false;
                            // For pictures it first copies the original file from the disk cache
                            // when the page has a PhotoInfo; local id pages have none and fall
                            // back to saving the cached bitmap, whose name is the current time in
                            // milliseconds.
                            if (!isVideo) {
                                if (photoInfo != null && !TextUtils.isEmpty(photoInfo.getFullPhotoUrl())){
                                    File originalFile = bUtils.getBitmapFileFromDiskCache(photoInfo.getFullPhotoUrl());
                                    if (Tools.isFile(originalFile)) {
                                        File targetPath = new File(FileUtils.getDCIMPath(), System.currentTimeMillis() + ".jpg");
                                        succees = FileUtils.saveImageOrVideo(originalFile, targetPath);
                                    }
                                }
                                if (!succees){
                                    Bitmap bitmap = getBitmapByPath(position);
                                    succees = FileUtils.saveBitmapToFile(mContext, FileUtils.getDCIMPath(), bitmap, System.currentTimeMillis() + ".jpg");
                                }
                            } else {
                                // Videos are copied with an .mp4 name and announced to the media
                                // scanner so gallery apps list the file.
                                String path = Tools.getVideoPath(mContext) + photoInfo.getVideoUrl().substring(photoInfo.getVideoUrl().lastIndexOf("/") + 1);
                                try {
                                    File targetFile = new File(FileUtils.getDCIMPath(), System.currentTimeMillis() + ".mp4");
                                    com.synoria.worldlist.cityinfo.FileUtils.copyFile(new File(path), targetFile);
                                    succees = true;
                                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    Uri uri = Uri.fromFile(targetFile);
                                    intent.setData(uri);
                                    mContext.sendBroadcast(intent);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    succees = false;
                                }
                            }
                            if (succees) {
                                // The success message is formatted with a fixed path string, not
                                // with the path that was written.
                                Tools.showToast(String.format(SynoriaApplication.getInstance().getApplicationContext().getString(com.dorlanor.R.string.sSavedSusscess), "/storage/emulated/0/DCIM/boobuz"));
                            } else {
                                Tools.showToast(com.dorlanor.R.string.sFailed);
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    /**
     * Loads a URL into imageView through xUtils; on success it decodes the cached file itself,
     * rotating and caching the result, and on failure it clears the URL's caches, shows the fail
     * image and retries by refreshing the pager up to the TYR_TIME cap.
     */
    public synchronized void display(final String url, final ImageView imageView, final int position, final ImageView loadFialImg, final boolean bZoom, final boolean isVideo, final ImageView thumbImage){

        // Runs before every load, which is why the method is synchronized.
        bUtils.flushCache();

        bUtils.display(imageView, url, new BitmapLoadCallBack<ImageView>() {
            @Override
            public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                // A completed load without a disk-cache file is handled like a failure, the same
                // as onLoadFailed.
                File file = bUtils.getBitmapFileFromDiskCache(uri);
                if(file != null){
                    if (thumbImage != null){
                        thumbImage.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                    }
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inDensity = Tools.getScreenDensity(mContext);
                    // Equal source and target density means BitmapFactory decodes without scaling.
                    opts.inTargetDensity = opts.inDensity;
                    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    opts.inPurgeable = true;
                    opts.inInputShareable = true;
                    try {
                        Bitmap realImage = BitmapFactory.decodeStream(new FileInputStream(file), null, opts);
                        // The decoded bitmap is rotated only when the reported degree is positive;
                        // the rotated bitmap replaces the decoded one on screen and in the cache.
                        int bitmapDegree = com.synoria.utils.BitmapUtils.getBitmapDegree(file.getAbsolutePath());
                        if (bitmapDegree > 0)
                            realImage = com.synoria.utils.BitmapUtils.rotateBitmapByDegree(realImage, bitmapDegree);
                        container.setImageBitmap(realImage);
                        addBitmapToCache(position, realImage);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (bZoom)
                        configImageView(imageView, position);
                }else{
                    Debuglog.i("tester", "fial1");

                    try {
                        // Clearing every cache for the URL makes the retry fetch it again instead
                        // of reusing a bad entry.
                        bUtils.clearCache(uri);
                        bUtils.clearDiskCache(uri);
                        bUtils.clearMemoryCache(uri);
                        // The fail image appears only when no thumbnail is visible, so a decoded
                        // zip thumbnail stays on screen after a network failure.
                        if (thumbImage == null || thumbImage.getVisibility() != View.VISIBLE){
                            loadFialImg.setVisibility(View.VISIBLE);
                        }
                        if (failRecordMap.containsKey(url)){
                            int failTimes = failRecordMap.get(url);
                            if (failTimes <= TYR_TIME){
                                failRecordMap.put(url, ++failTimes);
                                notifyDataSetChanged();
                            }else{
                                // Once the cap is passed, the themed drawable for a picture or a
                                // video replaces the fail image, and tapping it refreshes all
                                // pages without resetting the count.
                                TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
                                if(!isVideo)
                                    loadFialImg.setImageDrawable(typedArray.getDrawable(355));
                                else
                                    loadFialImg.setImageDrawable(typedArray.getDrawable(356));
                                typedArray.recycle();
                                loadFialImg.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                        }else{
                            // The first failure of a URL records 1 and refreshes at once.
                            failRecordMap.put(url, 1);
                            notifyDataSetChanged();
                        }
                    }catch (Exception e){}
                }
            }

            @Override
            public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {
                super.onLoading(container, uri, config, total, current);
            }

            @Override
            public void onLoadFailed(ImageView container, String uri, Drawable drawable) {

                try {
                    bUtils.clearCache(uri);
                    bUtils.clearDiskCache(uri);
                    bUtils.clearMemoryCache(uri);

                    if (thumbImage == null || thumbImage.getVisibility() != View.VISIBLE){
                        loadFialImg.setVisibility(View.VISIBLE);
                    }

                    if (failRecordMap.containsKey(url)){
                        int failTimes = failRecordMap.get(url);
                        if (failTimes <= TYR_TIME){
                            failRecordMap.put(url, ++failTimes);
                            notifyDataSetChanged();
                        }else{
                            TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
                            if(!isVideo)
                                loadFialImg.setImageDrawable(typedArray.getDrawable(355));
                            else
                                loadFialImg.setImageDrawable(typedArray.getDrawable(356));
                            typedArray.recycle();
                            loadFialImg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    }else{
                        failRecordMap.put(url, 1);
                        notifyDataSetChanged();
                    }
                }catch (Exception e){

                }
            }
        });
    }

    /**
     * Downloads the original photo into fullPhotoImg with kilobyte progress; on success it hides
     * the preview, adds zoom and hides the download label, and on failure it shows a toast and the
     * label again so the user can retry.
     */
    private void displayFullPhoto(ImageView fullPhotoImg, final ImageView hideImageView, final String url, final int position, final TextView downloadTv, final RoundProgressBar roundProgressBar) {
        // The bar starts at 4 of 100 for the same reason as in playVideo.
        roundProgressBar.setVisibility(View.VISIBLE);
        roundProgressBar.setMax(100);
        roundProgressBar.setProgress(4);
        roundProgressBar.setVisibility(View.VISIBLE);
        bUtils.display(fullPhotoImg, url, new BitmapLoadCallBack<ImageView>() {
            @Override
            public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                File file = bUtils.getBitmapFileFromDiskCache(uri);
                roundProgressBar.setVisibility(View.GONE);
                if (file != null) {
                    if (hideImageView != null) {
                        hideImageView.setVisibility(View.GONE);
                        container.setVisibility(View.VISIBLE);
                    }
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inDensity = Tools.getScreenDensity(mContext);
                    opts.inTargetDensity = opts.inDensity;
                    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    opts.inPurgeable = true;
                    opts.inInputShareable = true;
                    try {
                        Bitmap realImage = BitmapFactory.decodeStream(new FileInputStream(file), null, opts);
                        int bitmapDegree = com.synoria.utils.BitmapUtils.getBitmapDegree(file.getAbsolutePath());
                        if (bitmapDegree > 0)
                            realImage = com.synoria.utils.BitmapUtils.rotateBitmapByDegree(realImage, bitmapDegree);
                        container.setImageBitmap(realImage);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Zoom is attached whether or not the adapter is in zoom mode, so tapping an
                    // original photo closes the activity in either layout.
                    configImageView(fullPhotoImg, position);
                    downloadTv.setVisibility(View.GONE);
                } else {
                    Debuglog.i("tester", "fial1");
                    try {
                        bUtils.clearCache(uri);
                        bUtils.clearDiskCache(uri);
                        bUtils.clearMemoryCache(uri);
                        // Unlike onLoadFailed, this path does not show the download label again.
                        Tools.showToast(com.dorlanor.R.string.sFailed);
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {
                super.onLoading(container, uri, config, total, current);
                Debuglog.i("@@@",  current + "," + total);
                // Same 4% threshold and kilobyte units as the video download progress.
                if (current * 1f / total > 0.04) {
                    roundProgressBar.setMax((int) total / 1024);
                    roundProgressBar.setProgress((int) current / 1024);
                }
            }

            @Override
            public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                try {
                    bUtils.clearCache(uri);
                    bUtils.clearDiskCache(uri);
                    bUtils.clearMemoryCache(uri);
                    Tools.showToast(com.dorlanor.R.string.sFailed);
                    // The label is shown again so the user can retry the download.
                    downloadTv.setVisibility(View.VISIBLE);
                } catch (Exception e) {

                }
            }
        });
    }
}
