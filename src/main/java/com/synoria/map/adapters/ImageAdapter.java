/*
 * Shows two kinds of pictures in one adapter. Positions below photoIDs.length are local photo IDs,
 * and the positions after them map to linePictures. For a local ID, a thumbnail is decoded from a
 * zip file in an AsyncTask while a larger image is fetched online through BitmapUtils. Both
 * results are checked against the position tag on the view, so a recycled row is never given
 * another row's picture. The setters for paths, zip path and online paths should be called before
 * the list is drawn, because getView reads those fields directly.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.synoria.buz.R;
import com.synoria.map.Utils;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.List;

public class ImageAdapter extends BaseAdapter
{
	private Context context;
	private long[] photoIDs;
	private String[] paths;
	private String zipFullPath;
	/**
	 * This is the shared online base path, used when onlinePaths is null.
	 */
	private String OnlineRelativePathString;
	private String[] onlinePaths;
	private BitmapUtils bUtils;
    private List<PhotoInfo> linePictures;
    private int packageId;
	
	
	public void setOnlineRelativePathString(String onlineRelativePathString) {
		OnlineRelativePathString = onlineRelativePathString;
	}

	public void setOnlinePaths(String[] onlinePaths) {
		this.onlinePaths = onlinePaths;
	}

	public ImageAdapter(Context c, long[] photoIDs, List<PhotoInfo>linePictures, int packageId) 
	{  
		context = c;
		this.photoIDs = photoIDs;
        this.packageId = packageId;
		mInflater = LayoutInflater.from(context);
		// bUtils is still null when it is passed here. The configured instance that comes back is
		// stored.
		bUtils = Utils.configBitmapUtil(context, bUtils, true, Tools.getPhotoPath(context));
        this.linePictures = linePictures;
	}
    public void setZipFullPath(String zipPath){
        this.zipFullPath = zipPath;
    }
	public void setPaths(String[] paths) {
		this.paths = paths;
	}
	private LayoutInflater mInflater;

	@Override
	public int getCount() 
	{
		// For example, 3 IDs and 2 line pictures give 5 rows.
		return (photoIDs==null?0:photoIDs.length) + (linePictures!=null?linePictures.size():0);
	}

	@Override
	public Object getItem(int position) 
	{
        int idLength = photoIDs == null?0:photoIDs.length;
		// With 3 IDs, position 4 returns linePictures.get(1).
		return position<idLength?photoIDs[position]:linePictures.get(position - idLength);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;	 
	}

	class ViewHolder
	{
		ImageView pictureImg;
        ImageView thumbnailImg;
		ImageView playImg;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
        final ViewHolder viewHolder ;
		if (convertView == null)
		{
            viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.show_image_item, null);
            viewHolder.pictureImg = (ImageView) convertView.findViewById(R.id.show_image);
            viewHolder.playImg = (ImageView) convertView.findViewById(R.id.imageview_play_video);
            viewHolder.thumbnailImg = (ImageView) convertView.findViewById(R.id.show_image_thumb);
			convertView.setTag(viewHolder);
		}else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // Visibility and tags are reset on every bind because a recycled view still carries the
        // previous row's state. The Integer position tag is what the load callbacks compare
        // against.
        viewHolder.pictureImg.setVisibility(View.VISIBLE);
        viewHolder.thumbnailImg.setVisibility(View.GONE);
        viewHolder.pictureImg.setTag(position);
        viewHolder.thumbnailImg.setTag(position);
        int idsLength = photoIDs == null?0:photoIDs.length;
		// For local IDs, the thumbnail is shown with a placeholder until a load finishes.
		// DateUtils.isDayNight() chooses between the day and night placeholder.
		if(position < idsLength){
            viewHolder.playImg.setVisibility(View.GONE);
            viewHolder.pictureImg.setVisibility(View.GONE);
            viewHolder.thumbnailImg.setVisibility(View.VISIBLE);
            //资源没有加载去之前 设置默认图标
            if(DateUtils.isDayNight()){
                viewHolder.pictureImg.setImageDrawable(context.getResources().getDrawable(com.dorlanor.R.drawable.poiphoto_loading_s));
                viewHolder.thumbnailImg.setImageDrawable(context.getResources().getDrawable(com.dorlanor.R.drawable.poiphoto_loading_s));
            }else{
                viewHolder.pictureImg.setImageDrawable(context.getResources().getDrawable(com.dorlanor.R.drawable.poiphoto_loading_s_night));
                viewHolder.thumbnailImg.setImageDrawable(context.getResources().getDrawable(com.dorlanor.R.drawable.poiphoto_loading_s_night));
            }
            final ImageView thumbImageView = viewHolder.thumbnailImg;
            // A per-position online path takes priority over the shared relative path.
            String head = onlinePaths == null?OnlineRelativePathString:onlinePaths[position];
            String s="";
            try {
                // The last character is replaced with "s/", so "img/" becomes "imgs/". If head is
                // null or empty, the exception is swallowed and s stays "".
                s = head.substring(0,head.length()-1)+"s/";
            }catch (Exception e){}
            bUtils.display(viewHolder.pictureImg, Tools.getOnlinePicUrl(s,photoIDs[position]+"",false),new BitmapLoadCallBack<ImageView>() {
                @Override
                public void  onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                    // The online image replaces the thumbnail only if it loaded and the view still
                    // shows this position.
                    if(bitmap!=null&&((int)imageView.getTag())==position) {
                        thumbImageView.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap(bitmap);
                    }
                }
                @Override
                public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {

                }
            });
            // The zip thumbnail is decoded at the same time as the online load. Its path comes
            // from the per-position array when one was set, otherwise from the shared zip path.
            if(paths == null){
                //资源中图片
                String zipPath = zipFullPath;

                new ImageDownloadTask(viewHolder.thumbnailImg, photoIDs[position], zipPath).execute(position);
            }else{
                //资源中图片
                String zipPath = paths[position];
                new ImageDownloadTask(viewHolder.thumbnailImg, photoIDs[position], zipPath).execute(position);
            }
		}else{
			//网络图片web picture
            PhotoInfo photoInfo = linePictures.get(position-idsLength);
            // The play icon marks pictures that have a video URL.
            if(!TextUtils.isEmpty(photoInfo.getVideoUrl())){
                viewHolder.playImg.setVisibility(View.VISIBLE);
            }else{
                viewHolder.playImg.setVisibility(View.GONE);
            }
			bUtils.display(viewHolder.pictureImg, photoInfo.getThumUrl());
		}
		return convertView;
	}
	
	/**
	 * Decodes one photo from a zip file off the main thread and posts it to the view only if the
	 * view is still bound to the same position.
	 */
	class ImageDownloadTask extends AsyncTask<Integer, Integer, Bitmap>{
		private Integer position;
		private String path;
		private ImageView pitureImg;
		private Long picId;
		public ImageDownloadTask(ImageView pitureImg, Long picId, String path){
			super();
			this.path = path;
			this.pitureImg = pitureImg;
			this.picId = picId;
		}
		@Override
		protected Bitmap doInBackground(Integer... params) {
			Bitmap zipBitmap = null;
			try {
				// The position is stored here so onPostExecute can compare it with the view's tag.
				position = params[0];

				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				// The display density is truncated to an int, so 2.75 becomes 2, before it is
				// passed to the zip decoder.
				int w = (int) dm.density;
				zipBitmap = Tools.getZipPicByZipPath(picId, path, w);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return zipBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// Integer.equals compares values, so this matches the autoboxed position tag set in
			// getView.
			if(pitureImg.getTag()!=null && pitureImg.getTag().equals(position) && result!=null){
				pitureImg.setImageBitmap(result);
			}
		}
		
	}

}
