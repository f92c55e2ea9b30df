/*
 * Shows the photos and videos held in Bimp.tempSelectBitmap as grid cells, followed by one add
 * cell while the selection is below Bimp.CAN_ADD_MAX_COUNT. For an adapter built with type 1,
 * binding a cell whose item is not re-edited also uploads that item to S3. getView starts
 * uploadFile on a new thread, and uploadFile uses the item's upload status so that only the first
 * call for an item starts a transfer. Transfer callbacks post messages to handler, which updates
 * the progress ring and error icon of the cell at that position. A completed upload marks the item
 * done and posts a PhotoReturnBean on the default EventBus.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.synoria.buz.R;
import com.synoria.chat.views.RoundProgressBar;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.tripsharing.bean.PhotoReturnBean;
import com.synoria.utils.AmazonS3Util;
import com.synoria.utils.Bimp;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.ImageLoader;
import com.common.utils.tools.ToastUtils;
import com.synoria.utils.Tools;
import com.lidroid.xutils.BitmapUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImgGridViewAdapter extends BaseAdapter {
    /**
     * Holds -1 until setSelectedPosition is called.
     */
    private int selectedPosition = -1;
    private boolean shape;

    public boolean isShape() {
        return shape;
    }

    public void setShape(boolean shape) {
        this.shape = shape;
    }

    private Context mContext;
    private int type;
    private LayoutInflater inflater;

    /**
     * Only this constructor sets type, so an adapter built with the other one never uploads.
     */
    public ImgGridViewAdapter(Context context, int type) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.type = type;
        bitmapUtils = new BitmapUtils(context);
    }

    public ImgGridViewAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        bitmapUtils = new BitmapUtils(context);
    }

    @Override
    public int getCount() {
        // The add cell takes one extra slot only while there is room. With 4 items selected and
        // room left, the count is 5 and position 4 is the add cell. Once the selection reaches the
        // limit, the count equals the limit and no add cell is shown.
        return (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) ? (Bimp.CAN_ADD_MAX_COUNT)
                : (Bimp.tempSelectBitmap.size() + 1);
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public class ViewHolder {
        public ImageView cameraImg;
        public ImageView pictureImg;
        public ImageView playImg;
        public ImageView imageviewError;
        RoundProgressBar mRoundProgressBar;
    }

    private GridView gustomGridView;


    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // The handler finds cells through this field, so it is set here before any upload that
        // this call starts can report progress.
        gustomGridView = (GridView) parent;
        // Read once per bind. It decides whether this bind starts an upload or shows the error
        // icon and a toast.
        final boolean hasConnectivity = Tools.isNetworkConnected();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_published_grida, parent,
                    false);
            holder = new ViewHolder();
            holder.cameraImg = (ImageView) convertView
                    .findViewById(R.id.imageview_camera);
            holder.pictureImg = (ImageView) convertView
                    .findViewById(R.id.imageview_picture);
            holder.playImg = (ImageView) convertView
                    .findViewById(R.id.imageview_play);
            holder.imageviewError = (ImageView) convertView
                    .findViewById(R.id.imageview_error);
            holder.mRoundProgressBar = (RoundProgressBar) convertView.findViewById(R.id.put_roundProgressBar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Below the limit, the last position is the add cell, which has no ImageItem behind it.
        if (Bimp.tempSelectBitmap.size() != Bimp.CAN_ADD_MAX_COUNT && position == getCount() - 1) {
            TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
            holder.cameraImg.setVisibility(View.VISIBLE);
            holder.pictureImg.setVisibility(View.GONE);
            holder.playImg.setVisibility(View.GONE);
            holder.cameraImg.setImageDrawable(typedArray.getDrawable(197));
            typedArray.recycle();
        } else {
            holder.cameraImg.setVisibility(View.GONE);
            holder.pictureImg.setVisibility(View.VISIBLE);
            final ImageItem item = Bimp.tempSelectBitmap.get(position);
            if (item.isVideo()) {
                holder.playImg.setVisibility(View.VISIBLE);
            } else {
                holder.playImg.setVisibility(View.GONE);
            }
            final ViewHolder finalHolder = holder;
            // Re-edited items show their remote thumbnail URL through BitmapUtils; all other items
            // are loaded from the ImageItem by ImageLoader.
            if (item.ismReedit() && position < Bimp.tempSelectBitmap.size()) {
                bitmapUtils.display(finalHolder.pictureImg, item.getThumUrl());
            } else {
                ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(item, finalHolder.pictureImg);
            }
            // Each bind of a new item calls uploadFile again. Its status check turns a repeat call
            // into nothing (status 1 or 3) or the failure path (status 2).
            if (type == 1) {
                if (!item.ismReedit()) {
                    if (hasConnectivity) {
                        holder.imageviewError.setVisibility(View.GONE);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                uploadFile(item,position);
                            }
                        }).start();
                    } else {
                        // The item stays at status 0, so a later online bind or a tap on the error
                        // icon still starts its first upload. The toast repeats on every such
                        // bind.
                        holder.imageviewError.setVisibility(View.VISIBLE);
                        ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sAlertNetError));
                    }
                }
            }
        }

      // The item is looked up at click time, not at bind time, so the retry uses whatever item
      // occupies that position when the icon is tapped.
      holder.imageviewError.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              final ImageItem items = Bimp.tempSelectBitmap.get(position);
              new Thread(new Runnable() {
                  @Override
                  public void run() {
                      uploadFile(items, position);
                  }
              }).start();
          }
      });

        return convertView;
    }

    /**
     * Shared by all getView calls and reassigned on each one, so it is only meaningful inside the
     * call that set it.
     */
    ViewHolder holder = null;
    /**
     * Created with no Looper, so it runs on the looper of the thread that constructs the adapter.
     * Transfer callbacks arrive from other threads, and routing them here keeps view changes on
     * that thread. Message 1 carries the position in arg1, bytes sent in arg2 and the total in
     * obj; message 2 carries the position in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg==null) return;
            switch (msg.what) {
                case 1:
                    // Progress is drawn only for positions that are not yet in list. Positions are
                    // added to list only when message 2 arrives.
                    if (!list.contains(msg.arg1)) {
                        try {
                            ViewHolder mainHolder = (ViewHolder) gustomGridView.getChildAt(msg.arg1).getTag();
                            mainHolder.mRoundProgressBar.setVisibility(View.VISIBLE);
                            // arg2 carries the bytes sent so far, obj the total size
                            mainHolder.mRoundProgressBar.setMax((int) msg.obj);
                            mainHolder.mRoundProgressBar.setProgress(msg.arg2);
                        } catch (NullPointerException e) {
                            System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
                        }
                    }
                    break;
                case 2:
                    // obj is the boxed Integer passed to obtainMessage(2, position).
                    int mposition = (int) msg.obj;
                    // The finished position is recorded, then every finished cell hides its
                    // progress and error icons. Cells that are not on screen are skipped.
                    list.add(mposition);
                    for (int i = 0; i < list.size(); i++) {
                        View child = gustomGridView.getChildAt(list.get(i));
                        if (child == null) {
                            continue;
                        }
                        ViewHolder mainHolder = (ViewHolder) child.getTag();
                        mainHolder.mRoundProgressBar.setVisibility(View.INVISIBLE);
                        mainHolder.imageviewError.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Replaced by a new bean on every completed upload, so it only ever refers to the latest one.
     */
    PhotoReturnBean mPhotoReturnBean;
    /**
     * Positions whose upload completed. They are appended on each message 2 and never removed in
     * this class.
     */
    List<Integer> list = new ArrayList<>();
    /**
     * Transfer id reported by the most recent failure of each item.
     */
    private final Map<ImageItem, Integer> failedTransferIds = new ConcurrentHashMap<>();

    /**
     * The file name is the current time in milliseconds, so two calls within the same millisecond
     * return the same path. The returned path is what gets uploaded as the video's extra
     * thumbnail.
     */
    public String thumbPath(String basePic) {
        String thumbPath = Tools.getCachePicPath(SynoriaApplication.getInstance()) + System.currentTimeMillis() + ".jpg";
        com.synoria.utils.BitmapUtils.generateMiddleBmp(basePic, thumbPath, 200.0, 10);
        return thumbPath;
    }

    /**
     * The status is read and moved from 0 to 1 under the item's monitor, so when two threads call
     * this method only one of them sees 0 and starts the transfer. The codes used here are 0 not
     * started, 1 running, 2 failed and 3 done. Status 1 falls to default, so a call during an
     * upload does nothing.
     */
    public void uploadFile(final ImageItem imgeItem, final int position) {
        Debuglog.i("ImgGridViewAdapter_onStateChanged", "状态" + imgeItem.getS3UploadStatus()+"============="+position);
        final int status;
        synchronized (imgeItem) {
            status = imgeItem.getS3UploadStatus();
            if (status == 0) {
                imgeItem.setS3UploadStatus(1);
            }
        }
        switch (status) {
            case 0://初始化
                Debuglog.i("ImgGridViewAdapter_onStateChanged", "进度-->");
                String keyFirst;
                // These keys are looked up again in netUrlMap when the upload completes, so a key
                // renamed here must also be renamed there.
                Map<String, File> fileMaps = new HashMap<>();

                if (imgeItem.isVideo()) {
                    File zipFile = new File(imgeItem.getZipPath());
                    File videoFile = new File(imgeItem.getVideoThumbPath());
                    // thumbPath writes this file synchronously on the calling thread, before the
                    // upload starts.
                    File videoFileThumb = new File(thumbPath(imgeItem.getVideoThumbPath()));
                    fileMaps.put("zipPath", zipFile);
                    fileMaps.put("videoThumbPath", videoFile);
                    fileMaps.put("videoThumbPathThumbPath", videoFileThumb);
                    keyFirst = "zipPath";
                } else {
                    File picFile = new File(imgeItem.getSourcePath());
                    File thumbFile = new File(imgeItem.getZipPath());
                    fileMaps.put("sourcePath", picFile);
                    fileMaps.put("zipPath", thumbFile);
                    keyFirst = "sourcePath";
                }
                AmazonS3Util.transferUtiluploadFiles(fileMaps, keyFirst, "snapshot", new AmazonS3Util.MyTransferListener() {
                    @Override
                    public void onStateChanged(int id, TransferState state, boolean hasMixed, String url) {

                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                        Debuglog.i("ImgGridViewAdapter_onStateChanged", "进度-->" + id + "," + bytesCurrent + "========" + bytesTotal);
                        int sentBytes = (int) bytesCurrent;
                        int totalBytes = (int) bytesTotal;
                        // The ring shows these values directly. With 40960 of 102400 bytes sent,
                        // its max is 102400 and its progress 40960. The total is boxed into obj,
                        // which the handler unboxes with (int) msg.obj.
                        Message msg = handler.obtainMessage(1, position, sentBytes, totalBytes);
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(int id, Exception ex) {
                        Debuglog.i("ImgGridViewAdapter_onStateChanged", "进度-->onError");
                        // The id is stored before the status becomes 2, so a retry that sees
                        // status 2 can already find it.
                        failedTransferIds.put(imgeItem, id);
                        imgeItem.setS3UploadStatus(2);
                    }

                    @Override
                    public void onStateChanged(int id, TransferState state, boolean hasMixed, Map<String, String> netUrlMap, String oldUrl) {
                        // Only COMPLETED is acted on; every other state is ignored.
                        if (state == TransferState.COMPLETED) {
                            mPhotoReturnBean = new PhotoReturnBean();
                            // The message only needs the position, so it is sent before the bean
                            // is filled.
                            Message msg = handler.obtainMessage(2, position);
                            handler.sendMessage(msg);
                            if (imgeItem.isVideo()) {
                                mPhotoReturnBean.setId(id + "");
                                mPhotoReturnBean.setVideo(true);
                                mPhotoReturnBean.setVideoCompression(netUrlMap.get("zipPath"));
                                mPhotoReturnBean.setPhotoUrl(netUrlMap.get("videoThumbPath"));
                                mPhotoReturnBean.setPhotoCompressUrl(netUrlMap.get("videoThumbPathThumbPath"));
                                mPhotoReturnBean.setOldUrl(oldUrl);
                                Debuglog.i("ImgGridViewAdapter_onStateChanged", "网址-->" + id + "," + netUrlMap.get("zipPath") + " 视屏第一帧" + netUrlMap.get("videoThumbPath") + "视屏第一帧缩略图" + netUrlMap.get("videoThumbPathThumbPath") + "原来的网址" + oldUrl);
                            } else {
                                mPhotoReturnBean.setVideo(false);
                                mPhotoReturnBean.setId("" + id);
                                mPhotoReturnBean.setPhotoUrl(netUrlMap.get("sourcePath"));
                                mPhotoReturnBean.setPhotoCompressUrl(netUrlMap.get("zipPath"));
                                mPhotoReturnBean.setOldUrl(oldUrl);
                                Debuglog.i("ImgGridViewAdapter_onStateChanged", "网址-->" + id + "," + netUrlMap.get("sourcePath") + "===" + netUrlMap.get("zipPath") + "原来的网址" + oldUrl);
                            }
                            // Status 3 is set before the post, so later uploadFile calls for this
                            // item only log.
                            imgeItem.setS3UploadStatus(3);
                            EventBus.getDefault().post(mPhotoReturnBean);
                        }
                    }
                });

                break;
            // Reached by a bind or a tap on the error icon after onError. The observer gets a new
            // listener only when its state is FAILED, WAITING_FOR_NETWORK or IN_PROGRESS.
            case 2://失败
                TransferUtility transferUtility = AmazonS3Util.getTransferUtility();
                // Looks up the transfer by the id reported when the item's upload failed.
                Integer failedId = failedTransferIds.get(imgeItem);
                TransferObserver transferObserver = failedId == null ? null : transferUtility.getTransferById(failedId);
                if (transferObserver != null && (TransferState.FAILED.equals(transferObserver.getState()) || TransferState.WAITING_FOR_NETWORK.equals(transferObserver.getState()) || TransferState.IN_PROGRESS.equals(transferObserver.getState()))) {
                    transferObserver.setTransferListener(new TransferListener() {
                        @Override
                        public void onStateChanged(int id, TransferState state) {
                        }

                        @Override
                        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                        }

                        @Override
                        public void onError(int id, Exception ex) {
                        }
                    });
                }
                break;
            case 3:
                Debuglog.i("ImgGridViewAdapter_onStateChanged", "上传成功");
                break;
            default:
                break;
        }
    }

    /**
     * Created by both constructors and used only for re-edited items.
     */
    private BitmapUtils bitmapUtils;
}
