/*
 * Loads bitmaps from the app's assets under "testimages/" and keeps them in an in-memory LRU cache
 * keyed by file name. loadImage checks the cache, decodes the asset on the calling thread on a
 * miss, and stores the result. The inner AsyncTask does the same decode on a background thread,
 * puts the bitmap in the same cache, and sets it on an ImageView only if the view's tag still
 * names that file.
 */
package com.synoria.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.synoria.utils.Debuglog;

import java.io.IOException;
import java.io.InputStream;

public class AsyncImageLoader {
    /**
     * Keyed by asset file name relative to "testimages/"; both loadImage and ImageLoaderTask fill
     * it.
     */
    private LruCache<String, Bitmap> memCache;

    /**
     * 5 * 1024 * 1024 = 5,242,880; the unit is bytes because sizeOf below measures entries by
     * their byte count, so eviction starts once the cached bitmaps add up to more than this.
     */
    static final int MEM_CACHE_DEFAULT_SIZE = 5 * 1024 * 1024;

    private Context  context;

    public AsyncImageLoader(Context context){
        this.context = context;
        initMemCache();
    }

    private void initMemCache() {
        memCache = new LruCache<String, Bitmap>(MEM_CACHE_DEFAULT_SIZE) {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                //这里需要注意我们使用的LruCache是sdk v12以上的（兼容到sdk v4），
                // 而getByteCount方法是sdk 12以上才有的，所以在低版本的上的兼容会出现问题
                return bitmap.getByteCount();
            }
        };
    }

    public Bitmap getBitmapFromMem(String fileName) {
        Bitmap bitmap = memCache.get(fileName);
        return bitmap;
    }

    public void putBitmapToMem(String fileName, Bitmap bitmap) {
        memCache.put(fileName, bitmap);
    }

    /**
     * Runs on the caller's thread; a cache hit returns at once, a miss opens and decodes the asset
     * before returning.
     */
    public Bitmap loadImage(String fileName){
        Bitmap ret = null;

        //从内存缓存中找
        ret = getBitmapFromMem(fileName);

        if(ret == null){
            AssetManager manager = context.getResources().getAssets();
            try {
                InputStream inputStream = manager.open("testimages/" + fileName);
                // The stream is not closed here. If decoding fails, ret is null and is not
                // cached.
                ret = BitmapFactory.decodeStream(inputStream);

                if (ret != null) putBitmapToMem(fileName, ret);
            } catch (IOException e) {
                // A missing or unreadable asset ends up here, and the method returns null without
                // caching anything.
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Not static, so it can call putBitmapToMem on the enclosing loader and share its cache.
     */
    class ImageLoaderTask extends AsyncTask<String, Integer, Bitmap> {
        private String fileName;
        private AssetManager manager;

        private ImageView imageView;

        public ImageLoaderTask(AssetManager manager, ImageView imageView, String fileName){
            this.manager = manager;
            this.fileName = fileName;
            this.imageView = imageView;
        }



        private Context context;



        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap ret = null;
            // Decodes the name passed to execute, while onPostExecute compares against the name
            // given to the constructor, so both should be the same string.
            String fileName = strings[0];

            try {
                InputStream inputStream = manager.open("testimages/" + fileName);
                ret = BitmapFactory.decodeStream(inputStream);

                if (ret != null) putBitmapToMem(fileName, ret);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return ret;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The tag check skips the update if the view has been given another file name since
            // the task started, so a late result does not overwrite a newer image.
            if(imageView.getTag().equals(fileName)){
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Writes msg to the debug log under the tag "**" with a "-->" prefix.
     */
    public void showLog(String msg) {
        Debuglog.d("**", "-->" + msg);
    }
}
