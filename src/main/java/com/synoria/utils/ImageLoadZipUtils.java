/*
 * Loads pictures stored as entries of a zip archive into ImageViews without blocking the caller.
 * Each request runs on a shared four-thread pool. The task reuses an open ZipFile cached in Tools,
 * decodes the entry, and posts the bitmap with its target view to a Handler created on the first
 * caller's thread, where the view is updated. The list variant also tags the view with the picture
 * id, so a result that arrives after the view was rebound to another id is dropped.
 */
package com.synoria.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ImageLoadZipUtils
{
	
    /**
     * 队列的调度方式
     * 
     */
    public enum Type
    {
        FIFO, LIFO
    }

    /**
     * Carries a decoded bitmap and its target view from a pool thread to a handler; only the list
     * variant fills picId.
     */
    private class ImgBeanHolder
    {
        Bitmap bitmap;
        ImageView imageView;
        int position;
        int picId;
    }
    
    /**
     * 单例获得该实例对象
     * 
     * @return
     */
    public static ImageLoadZipUtils getInstance()
    {
        // Creates the single instance lazily; the second null check inside the lock stops two
        // racing first callers from each creating one.
        if (mInstance == null)
        {
            synchronized (ImageLoadZipUtils.class)
            {
                if (mInstance == null)
                {
                    mInstance = new ImageLoadZipUtils();
                }
            }
        }
        return mInstance;
    }

    private volatile Semaphore mPoolSemaphore;
    
    public void loadImage(ImageView imageView,String picname,int nPackageId, int nScreenDensity, int defaultImgRes)
    {
    	
    }
    /**
     * Creates the pool on first use with four threads, so at most four decodes run at once and
     * further requests wait in its queue.
     */
    public ExecutorService getThreadPool()
    {
        if (mThreadPool == null)
        {
            synchronized (ExecutorService.class)
            {
                if (mThreadPool == null)
                {
                    mThreadPool = Executors.newFixedThreadPool(4);
                }
            }
        }
        return mThreadPool;
    }
    /**
     * Decodes picname from the archive at zipPicPath off the calling thread; defaultImgRes is not
     * applied here, so a failed load leaves the view as it was.
     */
    public void loadImageByPath(ImageView imageView, String picname,String zipPicPath, int nScreenDensity,int defaultImgRes)
    {
        if (mHandler == null){
            // The handler is created on the first call's thread and then reused by later calls of
            // this method, so that first call must come from a Looper thread (normally the main
            // thread).
            mHandler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    ImgBeanHolder holder = (ImgBeanHolder) msg.obj;
                    ImageView imageView = holder.imageView;
                    Bitmap bm = holder.bitmap;
                    // A failed decode arrives as null and is skipped, so the view keeps whatever
                    // it showed before.
                    if (bm != null){
                        imageView.setImageBitmap(bm);
                    }
                }
            };
        }
        getThreadPool().execute(new Runnable()
        {
            @Override
            public void run()
            {
                ImgBeanHolder holder = new ImgBeanHolder();
                // A null path, an archive that cannot be opened or a missing entry ends the task
                // without posting, so the handler never runs for that request.
                if(zipPicPath != null){
                    ZipFile zipFile = sharedZipFile(zipPicPath);
                    if (zipFile != null){
                        ZipEntry zippic = null;
                        try{
                            zippic = zipFile.getEntry(picname);
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        Bitmap result = null;
                        if (zippic != null){
                            try{
                                BitmapFactory.Options opts = new BitmapFactory.Options();
                                opts.inDensity = nScreenDensity;
                                opts.inTargetDensity = opts.inDensity;
                                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                opts.inPurgeable = true;     
                                opts.inInputShareable = true;
                                InputStream is = zipFile.getInputStream(zippic);
                                // decodeStream returns null for data it cannot decode, and an
                                // exception also leaves result null; in both cases the holder is
                                // still posted.
                                result = BitmapFactory.decodeStream(is, null, null);
                                is.close();
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                            holder.bitmap = result;
                            holder.imageView = imageView;
                            Message message = Message.obtain();
                            message.obj = holder;
                            // The message is handled on the thread the handler was created on, and
                            // the view is touched only there.
                            mHandler.sendMessage(message);
                        }
                    }
                }
            }
        });
    }

    /**
     * Like loadImageByPath, but for views that get reused: the Long tag set here is checked when
     * the result arrives, and a null bitmap shows defaultImgRes.
     */
    public void loadListImageByPath(ImageView imageView,long nPicId, String zipPicPath, int nScreenDensity,int defaultImgRes){
    	// The id is narrowed to int here and for picId, and the handler narrows the Long tag the
    	// same way, so both sides compare the same 32-bit value.
    	String picname = Tools.getTourUserPicName((int)nPicId);
    	imageView.setTag(nPicId);
        // This method uses its own handler, separate from the one loadImageByPath creates, so
        // results here always go through the tag check and defaultImgRes.
        if (mListHandler == null){
            mListHandler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    ImgBeanHolder holder = (ImgBeanHolder) msg.obj;
                    ImageView imageView = holder.imageView;
                    int picId = holder.picId;
                    Bitmap bm = holder.bitmap;
                    
                    // the tag holds the Long pic id set when the load was requested
                    if (imageView != null && imageView.getTag() instanceof Long && ((Long)imageView.getTag()).intValue() == picId) {
                        if (bm != null){
                            imageView.setImageBitmap(bm);
                        }else{
                            // Reached only when an entry was found but could not be decoded; a
                            // missing entry posts nothing.
                            imageView.setImageResource(defaultImgRes);
                        }
                    }
                }
            };
        }
        getThreadPool().execute(new Runnable(){
            @Override
            public void run()
            {
                ImgBeanHolder holder = new ImgBeanHolder();
                if(zipPicPath != null){
                    ZipFile zipFile = sharedZipFile(zipPicPath);
                    if (zipFile != null){
                        ZipEntry zippic = null;
                        try{
                            zippic = zipFile.getEntry(picname);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        Bitmap result = null;
                        if (zippic != null){
                            try{
                                BitmapFactory.Options opts = new BitmapFactory.Options();
                                opts.inDensity = nScreenDensity;
                                opts.inTargetDensity = opts.inDensity;
                                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                opts.inPurgeable = true;     
                                opts.inInputShareable = true;
                                InputStream is = zipFile.getInputStream(zippic);
                                result = BitmapFactory.decodeStream(is, null, null);
                                is.close();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            holder.bitmap = result;
                            holder.imageView = imageView;
                            holder.picId = (int) nPicId;
                            Message message = Message.obtain();
                            message.obj = holder;
                            mListHandler.sendMessage(message);
                        }
                    }
                }
            }
        });
    }
    private volatile Semaphore mSemaphore = new Semaphore(0);

    /**
     * Reuses the ZipFile shared through Tools while the path is unchanged, so repeated loads from
     * one archive skip reopening it. The shared field is read and written under the lock of Tools'
     * own zip reads; each load then reads from the ZipFile returned here.
     */
    private static ZipFile sharedZipFile(String zipPicPath){
        synchronized (Tools.class){
            // Opens a new archive when none is cached or the path differs; otherwise the already
            // open file is reused across requests.
            if (Tools.sLastZipPath == null || !zipPicPath.equals(Tools.sLastZipPath) || Tools.lastZipFileFile == null){
                try{
                    // If opening fails and nothing was cached, null is returned and the calling
                    // task skips the request.
                    Tools.lastZipFileFile = new ZipFile(zipPicPath);
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
            Tools.sLastZipPath = zipPicPath;
            return Tools.lastZipFileFile;
        }
    }

    /**
     * Created by the first loadImageByPath call and kept for the life of the instance.
     */
    private Handler mHandler;

    /**
     * Separate handler for loadListImageByPath results, created on that method's first call.
     */
    private Handler mListHandler;

    private ExecutorService mThreadPool;
	private Handler mPoolThreadHander;
	private Thread mPoolThread;
	private static ImageLoadZipUtils mInstance;


}
