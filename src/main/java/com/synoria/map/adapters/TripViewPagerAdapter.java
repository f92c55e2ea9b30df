/*
 * Shows a trip's photos as ViewPager pages, or one placeholder page when no-picture mode is on.
 * instantiateItem inflates one of three layouts depending on noPic and bZoom, then fills it from a
 * zipped trip photo through ImageDownloadTask or from an online PhotoInfo through BitmapUtils.
 * Each created page is kept in imageCache by position. destroyItem and recycleView free the
 * bitmaps held by those pages. Taps, double taps and touches are passed to listeners the caller
 * registers before pages are built.
 */
package com.synoria.map.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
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

import com.synoria.bean.TripPhotoBean;
import com.synoria.buz.R;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.views.DoubleClickView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoViewAttacher;

public class TripViewPagerAdapter extends PagerAdapter {

	/**
	 * Live pages keyed by pager position; filled in instantiateItem, emptied in destroyItem and
	 * walked by recycleView.
	 */
	private Map<Integer, View> imageCache;
	private Context mContext;
	private List<TripPhotoBean> tripPhotoBeans;
	private boolean bZoom = false;
	private PhotoViewAttacher.ImageTouchListener imageTouchListener;
	private String zipFullPath;
	private int pakgId;
	private int onLineCount;
	/**
	 * Online pictures addressed by positions past the end of tripPhotoBeans, at index position
	 * minus the trip list size.
	 */
	private List<PhotoInfo> linePictures;
	private final int ONLINEPICTURE = 1;
	private OnImageClickListener onImageClickListener;
	private BitmapUtils bUtils;
	/**
	 * When true the pager shows exactly one placeholder page, whatever the photo list holds.
	 */
	private boolean noPic = false;
	private int resId;
	
	/**
	 * Keeps the caller's list reference, so changes made to it later appear after
	 * notifyDataSetChanged.
	 */
	public TripViewPagerAdapter(Context context,List<TripPhotoBean> tripDetailBeans){
		imageCache = new HashMap<Integer, View>();
		tripPhotoBeans = new LinkedList<TripPhotoBean>();
		mContext = context;
		this.tripPhotoBeans = tripDetailBeans;
	}
	
	
	/**
	 * resId is stored only when noPic is true; passing -1 selects the day or night loading
	 * drawable instead of a fixed resource.
	 */
	public void setNoPic(boolean noPic,int resId) {
		this.noPic = noPic;
		if(noPic) {
			this.resId = resId;
		}
	}


	public void setCanZoom(boolean bZoom) {
		this.bZoom = bZoom;
	}


	@Override
	public int getCount() {
		// Only trip photos are counted; for example three beans give three pages, and null gives
		// zero.
		return noPic ? 1 : (tripPhotoBeans == null ? 0 : tripPhotoBeans.size());
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}


	@SuppressWarnings("deprecation")
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The no-picture page is a bare ImageView with no child to look up, so only the other
		// layouts have their bitmap released.
		View view = (View) object;
		if(!(view instanceof ImageView)) {
			ImageView img = (ImageView)view.findViewById(R.id.fragment_show_image);
	        Drawable drawable = img.getDrawable();
	        if (drawable instanceof BitmapDrawable) {  
	            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;  
	            Bitmap bitmap = bitmapDrawable.getBitmap();  
	            if ( bitmap != null && ! bitmap.isRecycled() ){  
	            	// The view is detached from the bitmap before recycling so it never draws a
	            	// recycled bitmap.
	            	img.setImageBitmap(null);
	                bitmap.recycle();  
	            }  
	        }  
		}

		// Keeps recycleView from touching pages the pager has already dropped.
		this.imageCache.remove(position);
		((ViewPager)container).removeView((View)object);
	}

	@SuppressLint("NewApi") @Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view; 
		ImageView img = null;
		ImageView imgPlay = null;
		if(noPic) {
			// In this layout the root view is the ImageView itself, which destroyItem and
			// recycleView rely on.
			view = LayoutInflater.from(mContext).inflate(R.layout.item_default_imageview, null);	
			img = (ImageView) view;
		} else if(bZoom) {
			 view = LayoutInflater.from(mContext).inflate(R.layout.fragment_show_image, null);
		     img = (ImageView)view.findViewById(R.id.fragment_show_image);
		     // Adds pinch and zoom handling to the image; the touch listener is attached only if
		     // it was set before this page is built.
		     PhotoViewAttacher mAttacher = new PhotoViewAttacher(img);
		     
		     imgPlay = (ImageView)view.findViewById(R.id.imageview_play);
		     if (imageTouchListener!=null) {
					mAttacher.setOnImageTouchListener(imageTouchListener);
			}
		     
		} else {
		     view = LayoutInflater.from(mContext).inflate(R.layout.item_snap_viewpage, null);
		     DoubleClickView doubleView = (DoubleClickView) view.findViewById(R.id.view);
		     // Single and double taps report position and linePictures, with a flag that tells the
		     // two apart.
		     doubleView.setOnSingleClickListener(new DoubleClickView.OnSingeLeClickListener() {
				
				@Override
				public void singleClick() {
					if(onImageClickListener!=null && !noPic) {
						if(!bZoom) {
							if(tripPhotoBeans!=null && tripPhotoBeans.size()>0)
								onImageClickListener.imageClick(false, position,linePictures);
						}
					}
				}
			 });

 		     ImageView imgV = (ImageView)view.findViewById(R.id.imageview_play);
		     doubleView.setOnDoubleClickListener(new DoubleClickView.OnDoubleClickListener() {
				
				@Override
				public void doubleClick() {
					if(onImageClickListener!=null && !noPic) {
						if(!bZoom) {
							if(tripPhotoBeans!=null && tripPhotoBeans.size()>0)
								onImageClickListener.imageClick(true, position,linePictures);
						}
					}
				}
			 });
		    
		     imgPlay = (ImageView)view.findViewById(R.id.imageview_play);
		     img = (ImageView)view.findViewById(R.id.fragment_show_image);
		}
		
		if(noPic) {
			// For example, setNoPic(true, -1) shows the loading placeholder chosen by
			// DateUtils.isDayNight.
			if(resId!=-1) {
				img.setImageResource(resId);
			} else {
				if(DateUtils.isDayNight()) {
					img.setImageDrawable(mContext.getResources().getDrawable(com.dorlanor.R.drawable.poiphoto_loading));
				} else {
					img.setImageDrawable(mContext.getResources().getDrawable(com.dorlanor.R.drawable.poiphoto_loading_night));
				}
			}
		} else {
			if(position<(tripPhotoBeans == null ? 0 : tripPhotoBeans.size())) {
				// The tag records which photo id this view expects; ImageDownloadTask checks it
				// before showing its result.
				img.setTag(tripPhotoBeans.get(position).getId());
				new ImageDownloadTask(img, tripPhotoBeans.get(position)).execute(tripPhotoBeans.get(position).getId());
			} else {
				// Maps the pager position into linePictures; with 4 trip photos, position 5 reads
				// linePictures index 1.
				PhotoInfo photoInfo = linePictures.get(position-(tripPhotoBeans == null ? 0 : tripPhotoBeans.size()));
				// The play button is visible only for pictures that have a video URL.
				if(!TextUtils.isEmpty(photoInfo.getVideoUrl())){
					if(imgPlay!=null)
						imgPlay.setVisibility(View.VISIBLE);
				}else {
					if(imgPlay!=null)
						imgPlay.setVisibility(View.GONE);
				}
			    // When loading succeeds, the image BitmapUtils provides is replaced by one decoded
			    // again from its disk cache file.
			    bUtils.display(img, photoInfo.getUrl(), new BitmapLoadCallBack < ImageView >() {

					@SuppressWarnings("deprecation")
					@Override
					public void onLoadCompleted(ImageView container,
							String uri, Bitmap bitmap,
							BitmapDisplayConfig config, BitmapLoadFrom from) {
						File f = bUtils.getBitmapFileFromDiskCache(uri);
						BitmapFactory.Options options = new BitmapFactory.Options();
						// Equal source and target densities stop BitmapFactory from scaling the
						// decoded image.
						options.inDensity = Tools.getScreenDensity(mContext); 
						options.inTargetDensity = options.inDensity;
						options.inPreferredConfig = Bitmap.Config.ARGB_8888;
						options.inPurgeable = true;
						options.inInputShareable = true;
						try {
							if(f!=null){
								Bitmap bitmapResult = BitmapFactory.decodeStream(new FileInputStream(f), null, options);
								container.setImageBitmap(bitmapResult);
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}

					// On failure the view keeps whatever it showed before.
					@Override
					public void onLoadFailed(ImageView container, String uri,
							Drawable drawable) {}
			     });
			}
		}

	    if (imgPlay!=null) {
	    	imgPlay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PhotoInfo photoInfo = linePictures.get(position-(tripPhotoBeans == null ? 0 : tripPhotoBeans.size()));
					Intent intent = new Intent(Intent.ACTION_VIEW);   
		            Uri playvideo = Uri.parse(photoInfo.getVideoUrl()); 
		            intent.setDataAndType(playvideo, "video/*"); 
		            mContext.startActivity(intent);
				}
			});
	    }
	    // Stores the page so recycleView can release its bitmap later.
	    imageCache.put(position, view);
		container.addView(view);
		return view;
	}

	@Override
	public int getItemPosition(Object object) {
		// Makes the pager rebuild every page on notifyDataSetChanged rather than reuse current
		// pages.
		return POSITION_NONE;
	}
	
	public interface OnImageClickListener{
    	/**
    	 * bDoubleClick is true for a double tap and false for a single tap.
    	 */
    	void imageClick(boolean bDoubleClick,int position,List<PhotoInfo> pictures);
    }
	
	public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
		this.onImageClickListener = onImageClickListener;
	}

	 /**
	  * Reads one trip photo from its zip file off the UI thread; the id and zip path come from the
	  * bean given to the constructor.
	  */
	 class ImageDownloadTask extends AsyncTask<Integer, Integer, Bitmap> {
			private ImageView imageView;
			private Integer picId;
			private String zipFullPath;
			private Integer position;
			
			public ImageDownloadTask(ImageView imageView, TripPhotoBean tripPhotoBean) {
				this.imageView = imageView;
				if(tripPhotoBean!=null){
					this.picId = tripPhotoBean.getId();
					this.zipFullPath = tripPhotoBean.getM_sZipFullPath();
				}
			}

			@Override
			protected Bitmap doInBackground(Integer... params) {
				Bitmap res = null;
				try {
					// The id passed to execute is kept to compare with the view's tag in
					// onPostExecute.
					position = params[0];
					// The display density is cut to an int, so 2.75 becomes 2; any exception
					// leaves the result null.
					res = Tools.getZipPicByZipPath(picId, zipFullPath,(int)mContext.getResources().getDisplayMetrics().density);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return res;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				// The bitmap is shown only if the load succeeded and the view still carries the
				// same photo id.
				if(result!=null && imageView.getTag()!=null && imageView.getTag().equals(position))
					imageView.setImageBitmap(result);
			}
		}


	/**
	 * Frees the bitmaps of every page in imageCache but leaves the map's entries in place.
	 */
	public void recycleView() {
		Iterator<Integer> iterator = imageCache.keySet().iterator();
		while(iterator.hasNext()) {
			int pos = iterator.next();
			View view = imageCache.get(pos);
			if(!(view instanceof ImageView)) {
				ImageView img = (ImageView)view.findViewById(R.id.fragment_show_image);
				Drawable drawable = img.getDrawable();
				if (drawable instanceof BitmapDrawable) {  
					BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;  
					Bitmap bitmap = bitmapDrawable.getBitmap();  
					if ( bitmap != null && ! bitmap.isRecycled() ) {  
						img.setImageBitmap(null);
						bitmap.recycle();  
					}  
				}  
			}
		}
		// Only asks the runtime for a collection; the call does not guarantee one.
		System.gc();
	}


	public void setOnImageTouchListener(PhotoViewAttacher.ImageTouchListener imageTouchListener) {
		this.imageTouchListener = imageTouchListener;
	}
	
}
