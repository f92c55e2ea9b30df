/*
 * Previews a captured photo or video and lets the user either keep it or discard it. A video is
 * read from its path and loops; an image is decoded from the byte array passed in the intent.
 * Back, the back key and cancel discard the capture: for any type other than image, the file is
 * deleted and the media scanner is notified. Done runs on a worker thread. It re-saves an image as
 * a compressed JPEG in DCIM, builds an ImageItem, and then either adds it to the shared
 * Bimp.tempSelectBitmap selection or broadcasts it to chat, depending on sendType.
 */
package com.synoria.chat.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.synoria.buz.R;
import com.synoria.chat.utils.BitmapTools;
import com.synoria.map.BaseActivity;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.Bimp;
import com.synoria.utils.FileUtils;
import com.synoria.utils.Tools;
import com.synoria.views.camera.FileOperateUtil;
import com.synoria.views.camera.album.MatrixImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PreViewPhotoActivity extends BaseActivity implements View.OnClickListener {
    private MatrixImageView matrixImageView;
    private VideoView video;
    private ImageView img_cancel, img_done, btnBack;
    private Bitmap bitmap;
    private Context context = this;
    private String path, sendType, fileType;
    /**
     * Result codes returned to the caller: BACK means nothing new to take, and OK carries the path
     * and fileType extras.
     */
    private final int RESULT_PREVIEW_BACK = 901, RESULT_PREVIEW_OK = 702;
    /**
     * The image data passed by the caller. It is decoded once for display and again in the done
     * handler for saving.
     */
    private byte[] bytes;
    /**
     * The launching intent is kept so the done handler can add the result extras to it and hand it
     * back through setResult.
     */
    private  Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preview_photo);
        initView();
        getData();
    }

    private void initView() {
        matrixImageView = (MatrixImageView) findViewById(com.dorlanor.R.id.image);
        video = (VideoView) findViewById(R.id.videoview);
        img_cancel = (ImageView) findViewById(R.id.img_cancel);
        img_done = (ImageView) findViewById(R.id.img_done);
        btnBack = (ImageView) findViewById(com.dorlanor.R.id.btnBack);
        clickListener();
    }

    private void clickListener() {
        img_done.setOnClickListener(this);
        img_cancel.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }

    private void getData() {
        intent = getIntent();
        bytes = intent.getByteArrayExtra("bytes");
        path = intent.getStringExtra("path");
        sendType = intent.getStringExtra("sendType");
        fileType = intent.getStringExtra("fileType");
        // Only the exact value "video" selects the video player; any other fileType, including a
        // missing one, is shown as an image from the bytes extra.
        if (fileType != null && fileType.equals("video")) {
            matrixImageView.setVisibility(View.GONE);
            video.setVisibility(View.VISIBLE);
            video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    // Returning true marks the playback error as handled, so VideoView shows no
                    // error dialog of its own.
                    return true;
                }
            });
            video.setVideoPath(path);
            video.start();
            video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Resetting the path and starting again on completion makes the preview loop
                    // until the user leaves.
                    video.setVideoPath(path);
                    video.start();
                }
            });
        } else {
            matrixImageView.setVisibility(View.VISIBLE);
            video.setVisibility(View.GONE);
            BitmapFactory.decodeFile(path);
            Bitmap pictureBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            matrixImageView.setImageBitmap(pictureBitmap);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.dorlanor.R.id.btnBack://返回 关闭界面
                // Image captures only free the bitmap here. Any other fileType has its file at
                // path deleted, and the scan broadcast updates the media store to match.
                if(fileType.equals("image")) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                }else{
                    Tools.deleteFile(path);
                    scanFileAsync(context, path);
                }
                setResult(RESULT_PREVIEW_BACK);
                finish();
                break;
            // Same cleanup as the back button, but no result code is set, so the caller receives
            // whatever default result the activity has.
            case R.id.img_cancel://文件不要了，执行返回操作
                if(fileType.equals("image")) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                }else{
                    Tools.deleteFile(path);
                    scanFileAsync(context, path);
                }
                finish();
                break;
            // Saving and building the item are done off the main thread while the loading dialog
            // is shown. The dialog is dismissed and the activity finished at the end of the
            // worker.
            case R.id.img_done://文件要了，准备传给调用者
                DialogShowLogic.showDialog(this, getString(com.dorlanor.R.string.loading), true);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(fileType.equals("image")) {
                            // A separate copy is decoded from the passed bytes for saving, so the
                            // displayed preview is left untouched.
                            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            if (bitmap != null) {

                                // The bitmap is recycled as soon as it has been written, since
                                // only the saved path is used from here on.
                                String imgPath = saveBitmap(bitmap);
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    bitmap.recycle();
                                    bitmap = null;
                                }
                                // Any sendType other than "chat", including none, adds to the
                                // shared Bimp selection; "chat" sends the item by broadcast
                                // instead.
                                if (TextUtils.isEmpty(sendType) || !sendType.equals("chat")) {
                                    ImageItem bean = getImageItem(imgPath);
                                    Bimp.tempSelectBitmap.add(bean);
                                    // When this addition fills the selection to exactly
                                    // CAN_ADD_MAX_COUNT, BACK is returned without extras.
                                    // Otherwise OK is returned with the new path.
                                    if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
                                        setResult(RESULT_PREVIEW_BACK);
                                    } else {
                                        intent.putExtra("path", imgPath);
                                        intent.putExtra("fileType", fileType);
                                        setResult(RESULT_PREVIEW_OK, intent);
                                    }
                                }else {
                                    ImageItem bean = getImageItem(imgPath);
                                    // The chat screen receives the item through the
                                    // "single_chat_send_image" broadcast. The same intent, with
                                    // path and fileType added, also becomes the activity result.
                                    Intent i = new Intent("single_chat_send_image");
                                    i.putExtra("imageItem", bean);
                                    PreViewPhotoActivity.this.context.sendBroadcast(i);

                                    i.putExtra("path", imgPath);
                                    i.putExtra("fileType", fileType);
                                    setResult(RESULT_PREVIEW_OK,i);
                                }
                            }
                        }else {
                            // Non-image files are not copied: the original path is used, and the
                            // media scanner is told about it only if the file exists.
                            if(TextUtils.isEmpty(sendType) || !sendType.equals("chat")) {
                                ImageItem imageItem = getImageItem(path);
                                File testFile = new File(path);
                                if (testFile != null && testFile.exists()) {
                                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);//这个广播的目的就是更新图库，发了这个广播进入相册就可以找到你保存的图片了，记得要传你更新的file哦
                                    Uri uri = Uri.fromFile(testFile);
                                    intent.setData(uri);
                                    PreViewPhotoActivity.this.sendBroadcast(intent);
                                }
                                Bimp.tempSelectBitmap.add(imageItem);
                                if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
                                    setResult(RESULT_PREVIEW_BACK);
                                } else {
                                    intent.putExtra("path", path);
                                    intent.putExtra("fileType", fileType);
                                    setResult(RESULT_PREVIEW_OK, intent);
                                }
                            }else {
                                ImageItem imageItem = getImageItem(path);
                                Intent i = new Intent("single_chat_send_image");
                                i.putExtra("imageItem", imageItem);
                                PreViewPhotoActivity.this.context.sendBroadcast(i);
                                i.putExtra("path", path);
                                i.putExtra("fileType", fileType);
                                setResult(RESULT_PREVIEW_OK,i);
                            }
                        }
                        DialogShowLogic.dimissDialog();
                        finish();
                    }
                }).start();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key does the same discard as the back button, and it is consumed here
        // so the default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//点击手机的返回 关闭预览
            if(fileType.equals("image")) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    bitmap = null;
                }
            }else{
                Tools.deleteFile(path);
                scanFileAsync(context, path);
            }
            setResult(RESULT_PREVIEW_BACK);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Writes the bitmap as a JPEG with a generated name into the DCIM folder and returns its
     * absolute path. If opening or writing fails, the initial empty string is returned.
     */
    private String saveBitmap(Bitmap bitmap) {
        String name = FileOperateUtil.createFileNmae(".jpg");
        String filePath = "";
        File file = new File(FileUtils.getDCIMPath() + File.separator + name);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            ByteArrayOutputStream baos = compress(bitmap);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
            filePath = file.getAbsolutePath();

            //更新相册
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(filePath));
            intent.setData(uri);
            this.sendBroadcast(intent);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * Starts at quality 100 and lowers the quality in steps of 3 (96, 93, ... 0) until the output
     * is at most 200 KB by integer division. For example, 205,824 bytes gives 201 and another
     * pass, while 205,823 gives 200 and stops. After quality 0 the next step goes below 0, and the
     * last output is returned whatever its size.
     */
    private ByteArrayOutputStream compress(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 99;
        while (baos.toByteArray().length / 1024 > 200) {
            options -= 3;
            if (options < 0) {
                break;
            }
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        return baos;

    }

    /**
     * Asks the media scanner to rescan one file path, so a newly saved or deleted file shows up,
     * or disappears, in the gallery.
     */
    public void scanFileAsync(Context ctx, String filePath) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(filePath)));
        ctx.sendBroadcast(scanIntent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_PREVIEW_BACK);
        finish();
    }

    //编写一个ImageItem
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private ImageItem getImageItem(String path) {
        ImageItem item = new ImageItem();

        // Videos get their duration in milliseconds from the metadata, their file length, and the
        // width and height of a thumbnail frame. That frame is written twice to the cache
        // directory, once as the first-frame image and once as a "thumb_" file with a smaller last
        // argument.
        if (fileType != null && fileType.equals("video")) {
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            retr.setDataSource(path);
            String duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            item.setVideoDuration(Long.parseLong(duration));
            item.setVideo(true);
            item.setSourcePath(path);
            item.setZipPath(path);

            File file = new File(path);
            item.setLength(file.length());
            Bitmap bitmap = BitmapTools.getVideoThumbnail(path, 2);
            item.setWidth(bitmap.getWidth());
            item.setHeight(bitmap.getHeight());


            // Both cache names use the current time in milliseconds; the "thumb_" prefix keeps the
            // two files apart even when they are created in the same millisecond.
            String firstFramePath = Tools.getCachePicPath(context) + System.currentTimeMillis() + ".jpeg";
            BitmapTools.compressBitmap2File(bitmap, firstFramePath, 200);

            item.setFirstFramePath(firstFramePath);

            String VideoThumbPath = Tools.getCachePicPath(context) + "thumb_" + System.currentTimeMillis() + ".jpeg";
            BitmapTools.compressBitmap2File(bitmap, VideoThumbPath, 50);
            item.setVideoThumbPath(VideoThumbPath);

        }else {
            // Images use the same path as both source and zip path, and only the file length is
            // filled in.
            item.setSourcePath(path);
            item.setZipPath(path);
            File file = new File(path);
            item.setLength(file.length());
        }
        return item;
    }
}
