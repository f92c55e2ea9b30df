/*
 * Shows the device's images and videos in one grid, newest first, and lets the user pick items
 * into the shared Bimp.tempSelectBitmap list within total, photo and video caps. onCreate reads
 * the intent extras, builds the views, then loads the album buckets into the static dataList and
 * attaches the grid adapter, whose taps arrive through albumItemClickListener. Confirming through
 * the ok button, a camera result or a preview result calls getBitmaps, which compresses each
 * non-reedited item, some of them on worker threads. Each item then reports to the synchronized
 * addCount, and when all have reported it posts SUCCESS or FAIL to mHandler. The back paths
 * restore the selection snapshot taken at load and null the static lists.
 */
package com.synoria.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.synoria.chat.activitys.CameraActivity;
import com.synoria.map.adapters.AlbumGridViewAdapter;
import com.synoria.map.bean.ImageBucket;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.AlbumHelper;
import com.synoria.utils.Bimp;
import com.lidroid.xutils.BitmapUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.FileUtils;
import com.synoria.utils.Tools;
import com.example.videouti.video.AsyncResponse;
import com.dorlanor.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocalImageListActivity extends BaseActivity implements View.OnClickListener {
    private GridView gridView;
    private AlbumGridViewAdapter gridImageAdapter;
    private TextView topTitleTv;
    private Button okButton;
    private Button previewTv;

    private boolean isPoi;
    private long poiId;
    private int style;
    private int poiType;
    private int type;

    /**
     * Public static, so they outlive this instance; the exit paths below set them to null, except
     * that an EDIT_CODE result of 29 keeps dataList.
     */
    public static List<ImageBucket> contentList;
    public static ArrayList<ImageItem> dataList;


    /**
     * Request code for a photo capture; a video capture uses VIDEO_CODE, and onActivityResult
     * handles both the same way.
     */
    private final int TAKE_PICTURE = 1;
    private final static int REQUECT_CODE_CAMERA = 1;
    /**
     * Set to 1 in initData when Bimp.isNewImageTextView is on at load; it decides whether
     * onDestroy clears the selection and how ALBUM_CODE results are handled.
     */
    private int flag = 0;
    /**
     * Copy of the selection taken at load, put back into Bimp.tempSelectBitmap when the user backs
     * out so that unconfirmed picks are dropped.
     */
    private ArrayList<ImageItem> oldSelectImage;
    private boolean isChat;
    private String sendType;
    /**
     * Label prefix for the ok button; the text that initView sets is replaced when initData ends
     * with isShowOkBt.
     */
    private String doneStr;


    private TypedArray typedArray;
    private File origifile;//原图数据

    /**
     * Registered in initData and unregistered in onDestroy; any "data.broadcast.action" broadcast
     * only redraws the grid against the current selection.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            gridImageAdapter.notifyDataSetChanged();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.buz.R.layout.activity_camera_local_imglist);
        initStatusBar();
        // Must run before initView, because initView prints Bimp.CAN_ADD_MAX_COUNT, which styles 9
        // and 24 change here; initData then needs gridView from initView and type and doneStr from
        // here.
        initIntentData();
        initView();
        initData();
    }

    private void initIntentData() {
        poiId = getIntent().getLongExtra("poiId", 0L);
        isPoi = getIntent().getBooleanExtra("isPoi", false);

        // The default is the field itself, which is still 0 on a fresh instance.
        poiType = getIntent().getIntExtra("poiType", poiType);
        style = getIntent().getIntExtra("style", 0);
        type = getIntent().getIntExtra("type", 2);//1：导青图里直接发表看图；2：发表导青图里看图;3:单选(选完就进去);4:多选(不带视频和原图)

        sendType = getIntent().getStringExtra("sendType");

        // A "chat" sendType overrides any style extra with 25 and sets isChat, which switches the
        // button label to sSend and is forwarded to the preview screen.
        if (TextUtils.equals("chat", sendType)) {
            style = 25;
            isChat = true;
        }

        if (isChat){
            doneStr = getString(R.string.sSend);
        }else {
            doneStr = getString(R.string.sDone);
        }

        // Raises the global caps to 10 items and 3 videos for these two styles; the Bimp fields
        // are static, so onResume sets them again each time this screen returns.
        if (style == 9 || style == 24){
            Bimp.CAN_ADD_MAX_COUNT = 10;
            Bimp.MAX_VIDEO_COUNT = 3;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (style == 9 || style == 24){
            Bimp.CAN_ADD_MAX_COUNT = 10;
            Bimp.MAX_VIDEO_COUNT = 3;
        }

        // Redraws against Bimp.tempSelectBitmap, which other screens such as the preview can
        // change while this one is paused.
        gridImageAdapter.notifyDataSetChanged();

    }

    private void initData() {
        IntentFilter filter = new IntentFilter("data.broadcast.action");
        registerReceiver(broadcastReceiver, filter);

        // Types 2, 3 and 4 ask AlbumHelper for buckets with true; type 1 and any other value pass
        // false.
        if (type == 2 || type==4){
            contentList = AlbumHelper.getInstance().getImagesBucketList(true);
        }else if (type == 3){
            contentList = AlbumHelper.getInstance().getImagesBucketList(true);
        }else {
            contentList = AlbumHelper.getInstance().getImagesBucketList(false);
        }

        dataList = new ArrayList<>();
        for (int i = 0; i < contentList.size(); i++) {
            dataList.addAll(contentList.get(i).imageList);
        }
        //倒排序,创建时间降序排列
        Collections.sort(dataList, new Comparator<ImageItem>() {

            // Orders by creation time, newest first: with times 100 and 200, compare(100, 200)
            // returns 1, so 200 comes first. Ties return 0, and since Collections.sort is stable,
            // tied items keep their bucket order.
            @Override
            public int compare(ImageItem lhs, ImageItem rhs) {
                File file1 = new File(lhs.getSourcePath());
                File file2 = new File(rhs.getSourcePath());

                if (lhs.getCreateTime() < rhs.getCreateTime()) {
                    return 1;
                } else if (lhs.getCreateTime() == rhs.getCreateTime()) {
                    return 0;
                } else {
                    return -1;
                }

            }
        });

        // Maps the screen type to the adapter's mode: 1 to 1, 3 to 3, 4 to 0, and everything else,
        // including the default 2, to 2. The adapter gets the live Bimp.tempSelectBitmap list, not
        // a copy.
        if (type == 1){
            gridImageAdapter = new AlbumGridViewAdapter(this, dataList, Bimp.tempSelectBitmap,1);
        }else if (type == 3){
            gridImageAdapter = new AlbumGridViewAdapter(this, dataList, Bimp.tempSelectBitmap,3);
        }else if (type == 4){
            gridImageAdapter = new AlbumGridViewAdapter(this, dataList, Bimp.tempSelectBitmap,0);
        }else {
            gridImageAdapter = new AlbumGridViewAdapter(this, dataList, Bimp.tempSelectBitmap,2);
        }
        gridImageAdapter.setOnItemClickListener(albumItemClickListener);
        gridView.setAdapter(gridImageAdapter);
        isShowOkBt();

        // Holds the same ImageItem references as the selection at this moment, so a later restore
        // brings back exactly those objects.
        oldSelectImage = new ArrayList<>();
        oldSelectImage.addAll(Bimp.tempSelectBitmap);


        if(Bimp.isNewImageTextView){
            flag = 1;
        }
    }

    private void initView() {
        typedArray = ThemeChangeLogic.getViewTyped(this);
        gridView = findViewById(com.synoria.buz.R.id.myGrid);

        // Seven columns in landscape and four in portrait; onConfigurationChanged applies the same
        // rule after a rotation.
        if (Tools.isLandscape(this)){
            gridView.setNumColumns(7);
        }else {
            gridView.setNumColumns(4);
        }


        topTitleTv = findViewById(R.id.top_bar_title);
        topTitleTv.setText(R.string.sAllphotos);

        findViewById(R.id.btnBack).setOnClickListener(this);

        okButton = (Button) findViewById(com.synoria.buz.R.id.ok_button);
        okButton.setText(getString(R.string.sDone) + " (" + Bimp.tempSelectBitmap.size() + "/" + Bimp.CAN_ADD_MAX_COUNT
                + ")");

        okButton.setOnClickListener(this);

        previewTv = (Button) findViewById(com.synoria.buz.R.id.preview);
        previewTv.setOnClickListener(this);

        findViewById(com.synoria.buz.R.id.photo_album).setOnClickListener(this);

    }



    private AlbumGridViewAdapter.OnItemClickListener albumItemClickListener = new AlbumGridViewAdapter.OnItemClickListener() {

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onItemClick(ToggleButton toggleButton, int position, boolean isChecked, Button chooseBt,boolean isSelect) {
            // Outside select mode a tap opens the preview at that grid position with isPreview
            // false; a RESULT_OK from it starts compression.
            if (!isSelect){//非选择模式下点击打开预览
                Intent intent = new Intent(LocalImageListActivity.this,
                        AlbumPreviewActivity.class);
                intent.putExtra("isPreview", false);
                intent.putExtra("isChat", isChat);
                intent.putExtra("position", position);
                startActivityForResult(intent, PREVIEW_CODE);
                return;
            }
            // The total cap is checked first and only blocks checking; unchecking always gets past
            // it. With a cap of 10 and 10 selected, checking an 11th reverts the toggle and shows
            // a toast.
            if (Bimp.tempSelectBitmap.size() >= Bimp.CAN_ADD_MAX_COUNT && isChecked) {
                toggleButton.setChecked(false);
                Tools.showToast(R.string.sMaxPicture);
                return;
            }
            ImageItem imageItem = dataList.get(position);
            if (!isChecked){
                // The unchecked item is posted on the default EventBus before any of the checks
                // below run.
                EventBus.getDefault().post(imageItem);

            }

            // Photos are counted as total minus videos: 5 selected with 2 videos gives 3, which is
            // compared with MAX_PHOTO_COUNT.
            int videoCount = Bimp.includeVideoCount(Bimp.tempSelectBitmap);
            if (!imageItem.isVideo()){//图片
                if ((Bimp.tempSelectBitmap.size() - videoCount) >= Bimp.MAX_PHOTO_COUNT && isChecked) {
                    toggleButton.setChecked(false);
                    Tools.showToast(R.string.sMaxPicture);
                    return;
                }


            }else{//视频
                if (videoCount >= Bimp.MAX_VIDEO_COUNT && isChecked) {
                    toggleButton.setChecked(false);
                    Tools.showToast(String.format(getString(R.string.sOnlyOneVideo), Bimp.MAX_VIDEO_COUNT));
                    return;
                }


            }
            // Videos longer than 121000 ms (120 s plus 1 s of slack) are refused with a toast and
            // not added; 121000 passes, 121001 is refused.
            if (imageItem.isVideo() && imageItem.getVideoDuration()>1000*120+1000){
                Tools.showToast(String.format(getString(R.string.sLessThanSecond), "120"));
            }else {
                // Both add and remove use the dataList item at this position; remove drops the
                // first element equal to it. isShowOkBt then refreshes the counters and button
                // states.
                if (isChecked) {
                    chooseBt.setBackground(getResources().getDrawable(R.drawable.gallery_selected));
                    Bimp.tempSelectBitmap.add(dataList.get(position));
                } else {
                    Bimp.tempSelectBitmap.remove(dataList.get(position));
                    chooseBt.setBackground(getResources().getDrawable(R.drawable.gallery_unselected));
                }
                isShowOkBt();
            }


        }

        // The camera is blocked only when the selection is exactly at the cap.
        @Override
        public void takePhoto() {
            if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
                Toast.makeText(LocalImageListActivity.this, getString(R.string.sMaxPicture), Toast.LENGTH_SHORT).show();
            } else {
                checkCameraPermission(false);
            }

        }

        // Only checks the CAMERA permission and shows a toast when it is missing; it does not ask
        // for it. The request code keeps video and photo results apart.
        private void checkCameraPermission(boolean isVideo){
            if(Tools.selfPermissionGranted(LocalImageListActivity.this, Manifest.permission.CAMERA)) {
                Intent intent = new Intent(LocalImageListActivity.this, CameraActivity.class);
                intent.putExtra("sendType", sendType);
                intent.putExtra("isVideo", isVideo);
                if (isVideo)
                    startActivityForResult(intent, VIDEO_CODE);
                else
                    startActivityForResult(intent, TAKE_PICTURE);
            }else{
                Tools.showToast(R.string.sCameraForbidTip);
            }
        }

        @Override
        public void takeVideo() {
            if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
                Toast.makeText(LocalImageListActivity.this, getString(R.string.sMaxPicture), Toast.LENGTH_SHORT).show();
                return;
            }

            // A video capture also has to fit under MAX_VIDEO_COUNT, which the photo path does not
            // check.
            if (Bimp.includeVideoCount(Bimp.tempSelectBitmap) >= Bimp.MAX_VIDEO_COUNT) {
                Toast.makeText(LocalImageListActivity.this, String.format(getString(R.string.sOnlyOneVideo),Bimp.MAX_VIDEO_COUNT), Toast.LENGTH_SHORT).show();
                return;
            }

            checkCameraPermission(true);

        }

        @Override
        public void sharePosition() {
            Debuglog.i("share","share");
            setResult(301);
            dataList = null;
            contentList = null;
            finish();


        }


    };

    // 移除一个数据
    private boolean removeOneData(ImageItem imageItem) {
        boolean isRemove = false;
        if (Bimp.tempSelectBitmap.contains(imageItem)) {
            Bimp.tempSelectBitmap.remove(imageItem);
            okButton.setText(getString(R.string.sDone) + " (" + Bimp.tempSelectBitmap.size() + "/"
                    + Bimp.CAN_ADD_MAX_COUNT + ")");
            isRemove = true;


        }
        return isRemove;
    }

    /**
     * Enables preview and ok only when something is selected and writes "label (n/max)" on both
     * buttons, e.g. 3 selected with a cap of 10 gives "(3/10)". Colors come from the theme's typed
     * array, with opaque black as the fallback.
     */
    public void isShowOkBt() {
        if (Bimp.tempSelectBitmap.size() > 0) {
            previewTv.setClickable(true);
            okButton.setClickable(true);
            previewTv.setTextColor(typedArray.getColor(98, 0xff000000));
            okButton.setTextColor(typedArray.getColor(98, 0xff000000));

        } else {
            okButton.setTextColor(typedArray.getColor(23, 0xff000000));
            previewTv.setTextColor(typedArray.getColor(23, 0xff000000));
            previewTv.setPressed(false);
            previewTv.setClickable(false);
            okButton.setPressed(false);
            okButton.setClickable(false);
        }
        okButton.setText(doneStr + " (" + Bimp.tempSelectBitmap.size() + "/"
                + Bimp.CAN_ADD_MAX_COUNT + ")");
        previewTv.setText(getString(R.string.sPreview) + " (" + Bimp.tempSelectBitmap.size() + "/"
                + Bimp.CAN_ADD_MAX_COUNT + ")");
    }

    @Override
    protected void onRestart() {
        // Refreshes the buttons on return, since the selection may have changed on another screen.
        isShowOkBt();
        super.onRestart();
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                // Puts the load-time snapshot back so that picks made here are undone, then closes
                // without setting a result.
                Bimp.tempSelectBitmap.clear();
                Bimp.tempSelectBitmap.addAll(oldSelectImage);
                dataList = null;
                contentList = null;
                finish();
                break;
            case com.synoria.buz.R.id.ok_button:
                if(style==9){
                }
                // getBitmaps does nothing when the selection is empty; the result comes later
                // through mHandler.
                getBitmaps();

                break;
            case com.synoria.buz.R.id.preview:// 图库的预览
                // Preview opens only with a selection and shows just the selected items (isPreview
                // true), unlike a grid tap.
                if(Bimp.tempSelectBitmap.size()>0){
                    Intent preIntent = new Intent();
                    preIntent.putExtra("isPreview", true);
                    preIntent.putExtra("isChat", isChat);
                    preIntent.setClass(this,
                            AlbumPreviewActivity.class);
                    startActivityForResult(preIntent, PREVIEW_CODE);

                }
                break;
            case com.synoria.buz.R.id.photo_album:
                // Opens the album folder picker with the same poi extras; its result is handled
                // under ALBUM_CODE.
                Intent mIntent = new Intent(this, ImageFileActivity.class);
                mIntent.putExtra("style", style);
                mIntent.putExtra("poiId", poiId);
                mIntent.putExtra("isPoi", isPoi);
                mIntent.putExtra("poiType", poiType);
                startActivityForResult(mIntent, ALBUM_CODE);
                break;
            default:
                break;
        }
    }

    /**
     * The fields are overwritten on each compressFiles call, and getBitmaps calls it once per
     * item, so they hold only the last item's values; the worker threads use captured final locals
     * instead.
     */
    File saveTempFile;
    File tempVideoFile;
    File tempFile;
    ImageItem item;
    private void compressFiles(final ImageItem item) {
        this.item = item;

        try {
            // Pausing 1 ms between calls keeps consecutive currentTimeMillis values, and so the
            // cache file names built from them, distinct.
            Thread.sleep(1);
        } catch (Exception exce) {}

        String fileName;

        if (item.isVideo()){
            fileName = String.valueOf(System.currentTimeMillis()) +".mp4";
            //暂存源文件
            File file = new File(item.getSourcePath());
            // The source video is copied to TempFile on external storage (off the main thread,
            // below), and that copy is what gets compressed. The original file is only read.
            File saveFile = new File(Environment.getExternalStorageDirectory() + File.separator + "TempFile");
            saveFile.mkdirs();
            tempVideoFile = new File(saveFile, file.getName());



        }else {
            fileName = String.valueOf(System.currentTimeMillis()) +".jpg";
        }

        // tempFile and imageFile point at the same cache path; a video's compressed output goes to
        // tempFile and a photo's to imageFile.
        tempFile = new File(Tools.getCachePicPath(this), fileName);
        final File imageFile = new File(Tools.getCachePicPath(this), fileName);


        //压缩
        if (item.isVideo()) {

            // A missing video thumbnail is generated on the calling thread before any compression
            // starts.
            if (TextUtils.isEmpty(item.getVideoThumbPath())){
                String videoThumbPath = FileUtils.saveVedioThumbnail(item, item.getSourcePath(), 70);
                item.setVideoThumbPath(videoThumbPath);
            }
            final String tempFiles = tempFile.getAbsolutePath();
            // Only items with a source path and no zip path yet are processed; any other item
            // reports at once with its source path.
            final String sourceFile = item.getSourcePath();


            //尚未压缩
            if (!TextUtils.isEmpty(item.getSourcePath()) && TextUtils.isEmpty(item.getZipPath())) {

                //compress video
                if (sourceFile.contains(FileUtils.getDCIMPath())) {
                    // A video already under the DCIM path is used unchanged as its own zip path
                    // and counts as done on the calling thread.
                    item.setZipPath(sourceFile);
                    addCount(count, item.getSourcePath());
                }else {
                    // Other videos are copied and compressed on a new thread; a false result from
                    // the compressor reports null, which makes the whole batch FAIL.
                    final File videoFile = tempVideoFile;
                    new Thread() {
                        @Override
                        public void run() {
                            FileUtils.copyFile(sourceFile, videoFile.getAbsolutePath());
                            FileUtils.compassVideoFile(videoFile.getPath(), tempFiles, new AsyncResponse() {
                                @Override
                                public void onDataReceivedSuccess(boolean result) {

                                    if (result) {
                                        item.setZipPath(tempFiles);
                                        addCount(count, item.getSourcePath());
                                    } else {
                                        addCount(count, null);
                                    }
                                }
                            });
                        }
                    }.start();
                }
            }else{
                addCount(count, item.getSourcePath());
            }


        }else { //compass pic
            // A photo is reduced into imageFile on a worker thread, and its zip path then points
            // to that file; this path always reports the source path, so only a null source path
            // makes it count as a failure.
            if (!TextUtils.isEmpty(item.getSourcePath()) && TextUtils.isEmpty(item.getZipPath())) {
                new Thread() {

                    @Override
                    public void run() {
                        super.run();

                        BitmapUtils.generateMiddleBmp(item, item.getSourcePath(), imageFile.getAbsolutePath(), 1024.0, 70);

                        item.setZipPath(imageFile.getAbsolutePath());

                        addCount(count, item.getSourcePath());

                    }
                }.start();
            }else{
                addCount(count, item.getSourcePath());
            }
        }

    }

    /**
     * Collects one entry per finished item, where null marks a failure; getBitmaps clears it
     * before each batch.
     */
    private final List<String> count = new ArrayList<>();
    private final int SUCCESS = 1;
    private final int FAIL = 2;
    /**
     * Synchronized because the worker threads and the main thread both report here. The expected
     * total is counted again on each call as the non-reedited items: with 3 selected and 1
     * reedited, the second report sends the message.
     */
    private synchronized void addCount(List<String> count, String path) {

        count.add(path);

        int finalCount = 0;
        for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
            if (!Bimp.tempSelectBitmap.get(i).ismReedit()){
                finalCount++;
            }
        }



        Debuglog.i("下载图片的解压个数","count" + count.size() + "======" + Bimp.tempSelectBitmap.size()+ "====" + finalCount);
        if (count.size() == finalCount) {
            boolean isFail = false;
            for (int i = 0; i < count.size(); i++) {
                String tmpPath = count.get(i);
                if (tmpPath == null) {
                    isFail = true;
                }
            }
            if (isFail) {
                mHandler.sendEmptyMessage(FAIL);
            } else {
                mHandler.sendEmptyMessage(SUCCESS);
            }
        }
    }

    /**
     * Created on the main thread, so handleMessage runs there even for reports from worker
     * threads; the progress dialog is dismissed for both outcomes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            DialogShowLogic.dimissDialog();
            switch (msg.what) {
                case FAIL:
                    Tools.showToast(R.string.sFailed);
                    break;
                case SUCCESS:
                    // Without the image-text flag the screen returns RESULT_OK to its caller; with
                    // it, the flag is cleared and the editor opens, and its result comes back
                    // under EDIT_CODE.
                    if (!Bimp.isNewImageTextView) {
                        setResult(RESULT_OK);
                        dataList = null;
                        contentList = null;
                        finish();
                    }else {
                        Intent i = new Intent(LocalImageListActivity.this, ImageTextActivity.class);
                        i.putExtra("poiId", poiId);
                        i.putExtra("style", style);
                        i.putExtra("isPoi", isPoi);
                        i.putExtra("poiType", poiType);

                        Bimp.isNewImageTextView = false;
                        startActivityForResult(i, EDIT_CODE);
                    }

                    break;
            }
        }
    };

    private long startTime;

    /**
     * Shows the progress dialog, resets count, and starts compression for each non-reedited
     * selected item; reedited items are neither compressed nor expected by addCount.
     */
    private void getBitmaps() {
        if (Bimp.tempSelectBitmap.size() == 0)
            return;

        DialogShowLogic.showDialog(this, getString(R.string.sCompressVideo), false);

        startTime = System.currentTimeMillis();
        count.clear();
        for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
            if (!Bimp.tempSelectBitmap.get(i).ismReedit()){
                compressFiles(Bimp.tempSelectBitmap.get(i));
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same as the back button, but also clears Bimp.isNewImageTextView.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bimp.tempSelectBitmap.clear();
            Bimp.tempSelectBitmap.addAll(oldSelectImage);
            Bimp.isNewImageTextView = false;
            dataList = null;
            contentList = null;
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When the screen was opened with the image-text flag, leaving it in any way empties the
        // shared selection.
        if(flag==1){
            Bimp.tempSelectBitmap.clear();
            Bimp.isNewImageTextView = false;
        }
        DialogShowLogic.dimissDialog();
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Request codes kept apart from TAKE_PICTURE (1), so each result branch in onActivityResult
     * can tell them apart.
     */
    private static final int ALBUM_CODE = 201;
    private static final int EDIT_CODE = 202;
    private static final int VIDEO_CODE = 203;
    private static final int PREVIEW_CODE = 333;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDIT_CODE) {
            // Passes the editor's result code on to this screen's caller and closes.
            setResult(resultCode);
            // 结果码29时保留dataList
            if (resultCode != 29) {
                dataList = null;
            }
            contentList = null;
            finish();

        } else if (requestCode == TAKE_PICTURE && resultCode != RESULT_CANCELED) {
            // Compression runs over whatever Bimp.tempSelectBitmap holds when the camera returns
            // without cancelling.
            getBitmaps();
        } else if (requestCode == ALBUM_CODE) {
            // The picker's code is always forwarded. With flag 0 the screen closes only on 28;
            // with flag 1 it closes on anything except 29.
            setResult(resultCode);
            if (flag == 0) {
                if(resultCode==28){
                    dataList = null;
                    contentList = null;
                    finish();
                }
            } else {
                if (resultCode != 29) {
                    dataList = null;
                    contentList = null;
                    finish();
                }
            }
        } else if (requestCode == VIDEO_CODE && resultCode != RESULT_CANCELED) {
            getBitmaps();
        }else if (requestCode==PREVIEW_CODE&&resultCode == RESULT_OK){
            getBitmaps();
        }

    }



    /**
     * Applies the same 7-or-4 column rule as initView after a configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (Tools.isLandscape(this)){
            gridView.setNumColumns(7);
        }else {
            gridView.setNumColumns(4);
        }
    }
}
