/*
 * Launches the system capture app and turns the outcome into an ImageItem for a shared static
 * list. For a photo it first inserts an empty MediaStore row, asks the camera to write into that
 * uri, and keeps the uri across recreation through the saved state. For a video it uses the uri
 * the camera returns. onActivityResult resolves a file path through pathOf, reads the size,
 * records the file length, appends the item and finishes.
 */
package com.synoria.chat.activitys;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.synoria.map.bean.ImageItem;
import com.synoria.utils.Bimp;

/**
 * Takes a photo (or, with the extra "isVideo", a video) with the camera app. The result is added
 * to Bimp.tempSelectBitmap as an ImageItem and the screen returns result code 300; cancelled, it
 * returns RESULT_CANCELED. "sendType" tells who asked (e.g. "chat").
 */
public class CameraActivity extends Activity {
    /**
     * Returned on success; callers must test for this value, not RESULT_OK.
     */
    public static final int RESULT_TAKEN = 300;
    private static final int REQUEST_CAPTURE = 1;
    private boolean isVideo;
    private Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isVideo = getIntent().getBooleanExtra("isVideo", false);
        // When recreated, e.g. after the system killed the process while the camera app was in
        // front, only the uri is restored and the camera is not launched a second time; the
        // pending result still arrives in onActivityResult.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
            return;
        }
        Intent capture;
        if (isVideo) {
            capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        } else {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "IMG_" + System.currentTimeMillis());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // The row is created before capture so the camera writes the photo there; it is
            // deleted again if no path comes back.
            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            capture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        }
        try {
            startActivityForResult(capture, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, photoUri would be lost when the process is recreated during capture.
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A video takes its uri from the returned intent; a photo uses the one created up front,
        // since its output location was fixed by EXTRA_OUTPUT.
        Uri uri = isVideo ? (data == null ? null : data.getData()) : photoUri;
        // A path is sought only on RESULT_OK, so a cancelled capture falls into the null branch
        // below.
        String path = resultCode == RESULT_OK ? pathOf(uri) : null;
        if (path == null) {
            // Removes the placeholder row made in onCreate, so a cancelled photo leaves no empty
            // MediaStore entry.
            if (!isVideo && photoUri != null) {
                getContentResolver().delete(photoUri, null, null);
            }
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ImageItem item = new ImageItem();
        item.setCreateTime(System.currentTimeMillis());
        if (isVideo) {
            item.setVideo(true);
            item.setZipPath(path);
            item.setSourcePath(path);
            // Metadata comes back as strings or null, and a null becomes 0. A data-source or parse
            // failure is logged and stops the remaining fields from being filled.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                item.setVideoDuration(duration == null ? 0 : Long.parseLong(duration));
                item.setWidth(width == null ? 0 : Integer.parseInt(width));
                item.setHeight(height == null ? 0 : Integer.parseInt(height));
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            item.setSourcePath(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode reads the width and height without allocating pixels, so a
            // large photo costs no bitmap memory; if decoding fails, the out fields are -1.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            item.setWidth(options.outWidth);
            item.setHeight(options.outHeight);
        }
        // File.length gives 0 for a missing file, so the item is still added in that case.
        item.setLength(new java.io.File(path).length());
        // The result carries no data, so the new item is reachable only through this static list.
        Bimp.tempSelectBitmap.add(item);
        setResult(RESULT_TAKEN);
        finish();
    }

    /** The file path of a media content uri, or of a file uri; null if there is none. */
    private String pathOf(Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file uri already holds the path; any other uri is looked up in the DATA column of its
        // content provider.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty cursor yields null, and the cursor is closed on every path.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
