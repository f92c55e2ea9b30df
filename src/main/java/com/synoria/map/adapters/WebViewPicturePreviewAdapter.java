/*
 * Shows full-screen zoomable previews of images given as paths or URLs, one ViewPager page each.
 * Each page loads its image through BitmapUtils, decodes it again from the disk cache, and records
 * that bitmap under its path in the bitmaps map. A long press on a page looks up that map to offer
 * saving the image. A tap, or zooming out below scale 1, closes the host activity, so the context
 * has to be an Activity. destroyItem recycles a page's bitmap and drops it from the map.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.synoria.buz.R;
import com.synoria.map.BaseActivity;
import com.synoria.map.Utils;
import com.synoria.utils.Bimp;
import com.synoria.utils.FileUtils;
import com.synoria.utils.Tools;
import com.synoria.views.PictureDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoViewAttacher;

public class WebViewPicturePreviewAdapter extends PagerAdapter{
	
	/**
	 * Decoded bitmaps by source path; a long press can save only pages whose image is here.
	 */
	private Map<String,Bitmap> bitmaps = new HashMap<String,Bitmap>(); 
	private List<String> files;
	private Context mContext;
	private PictureDialog dialog;
	private BitmapUtils bUtils;
	
	public WebViewPicturePreviewAdapter(Context context,List<String> files) {
		this.files = files;
		this.mContext = context;
		// The BitmapUtils instance is built from the context and the photo path that Tools returns
		// for it.
		bUtils = Utils.configBitmapUtil(context,bUtils,false,Tools.getPhotoPath(context));
	}

	@Override
	public int getCount() {
		return files==null ? 0 : files.size();
	}
	
	@Override
	public int getItemPosition(Object object){
		// Makes the pager rebuild every page on notifyDataSetChanged.
		return POSITION_NONE;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void destroyItem(ViewGroup container, int arg1, Object object) {
		View view = (View) object;
		// Every page uses the fragment_show_image layout, so the lookup finds the image in each
		// one.
		ImageView img = (ImageView)view.findViewById(R.id.fragment_show_image);
        Drawable drawable = img.getDrawable();	
        if (drawable instanceof BitmapDrawable) {  
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;  
            Bitmap bitmap = bitmapDrawable.getBitmap();  
            if ( bitmap != null && ! bitmap.isRecycled() ){  
            	// The view is detached before recycling so it never draws a recycled bitmap.
            	img.setImageBitmap(null);
                bitmap.recycle();  
                // Removes the first map entry holding this bitmap, so a later long press finds
                // nothing for that path.
                bitmaps.values().remove(bitmap);
            }  
        }  
		
		((ViewPager)container).removeView((View)object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_show_image, null);
	    final ImageView imageView = (ImageView)view.findViewById(R.id.fragment_show_image);
	    // FIT_XY stretches the image to fill the view.
	    imageView.setAdjustViewBounds(false);
	    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	    final PhotoViewAttacher mAttacher = new PhotoViewAttacher(imageView);
		final String path = files.get(position);
	    // A single tap closes the preview; the context must be a BaseActivity or the cast throws.
	    mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			
			@Override
			public void onViewTap(View view, float x, float y) {
				((BaseActivity)mContext).finish();
			}
		});
		mAttacher.setOnScaleChangeListener(new PhotoViewAttacher.OnScaleChangeListener() {
			
			@Override
			public void scale(float scale) {
				// Zooming out below the original size, for example to 0.8, also closes the
				// preview.
				if(scale < 1f) {
					((Activity)mContext).finish();
				}
			}
		});
	    
		mAttacher.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Nothing is offered until onLoadCompleted has stored this path's bitmap.
				final Bitmap bitmap = bitmaps.get(path);
				if(bitmap!=null){
					dialog = new PictureDialog(mContext);
					dialog.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Saves to the DCIM folder under the current time in milliseconds plus
							// ".jpg", then reports success or failure in a toast.
							boolean succees = FileUtils.saveBitmapToFile(mContext, FileUtils.getDCIMPath(),bitmap, System.currentTimeMillis()+".jpg");
							if(succees){
								Toast.makeText(mContext, String.format(mContext.getString(com.dorlanor.R.string.sSavedSusscess), "/storage/emulated/0/DCIM/boobuz"), Toast.LENGTH_SHORT).show();
							}else {
								Toast.makeText(mContext, mContext.getString(com.dorlanor.R.string.sFailed), Toast.LENGTH_SHORT).show();
							}
							dialog.dismiss();
						}
					});
					dialog.show();
				}
				// Returning false leaves the long-press event unconsumed.
				return false;
			}
		});
	    bUtils.display(imageView, path, new BitmapLoadCallBack < ImageView >() {

			@SuppressWarnings("deprecation")
			@Override
			public void onLoadCompleted(ImageView container,
					String uri, Bitmap bitmap,
					BitmapDisplayConfig config, BitmapLoadFrom from) {
				File f = bUtils.getBitmapFileFromDiskCache(uri);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Equal source and target densities stop BitmapFactory from scaling the decoded
				// image.
				options.inDensity = Tools.getScreenDensity(mContext); 
				options.inTargetDensity = options.inDensity;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				options.inPurgeable = true;
				options.inInputShareable = true;
				try {
					if(f!=null){
						Bitmap bitmapResult = BitmapFactory.decodeStream(new FileInputStream(f), null, options);
						container.setImageBitmap(bitmapResult);
						// Stores the re-decoded bitmap that the view now shows, which is what the
						// long-press save writes out.
						bitmaps.put(path, bitmapResult);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onLoadFailed(ImageView container, String uri,
					Drawable drawable) {}
	     });
		container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	 /**
	  * Decodes a local path off the UI thread with Bimp.revitionImageSize and records the result
	  * in the bitmaps map.
	  */
	 class ImageDownloadTask extends AsyncTask<Integer, Integer, Bitmap> {
			private ImageView imageView;
			private String path;
			
			public ImageDownloadTask(ImageView imageView, String path) {
				this.imageView = imageView;
				this.path = path;
			}

			@Override
			protected Bitmap doInBackground(Integer... params) {
				Bitmap res = null;
				try {
					res = Bimp.revitionImageSize(path,(int)mContext.getResources().getDisplayMetrics().density);
					// The map is written from the background thread here, while the UI thread
					// writes it elsewhere.
					bitmaps.put(path,res);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return res;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				// The bitmap is shown only when decoding succeeded and the view's tag still equals
				// this path.
				if(result!=null && imageView.getTag()!=null && imageView.getTag().equals(path))
					imageView.setImageBitmap(result);
			}
		}
	/**
	 * Passes a screen change on to the open save dialog, if one has been created.
	 */
	public void switchScreen() {
		if(dialog!=null)
			dialog.setWindow();
	}
}
