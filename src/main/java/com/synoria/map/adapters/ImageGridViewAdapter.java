/*
 * Shows one image per file path in a grid. Each cell first gets a placeholder and is then given
 * whatever bitmap AsyncImageLoader.loadImage returns for its path. The fileList passed to the
 * constructor must be non-null, because getCount reads its length directly.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.synoria.buz.R;
import com.synoria.map.bean.ImageBean;
import com.synoria.views.AsyncImageLoader;

import java.util.List;

public class ImageGridViewAdapter extends BaseAdapter {
	private List<ImageBean> imageList;
	private String[] fileList;
	private Context context;
	AsyncImageLoader imageLoader;
	
	
	public ImageGridViewAdapter(String[] fileList, Context context) {
		super();
		this.context = context;
		this.fileList = fileList;
		imageLoader = new AsyncImageLoader(context);
	}

	@Override
	public int getCount() {
		return fileList.length;
	}

	@Override
	public Object getItem(int position) {
		// No item objects are exposed. Callers must read fileList themselves.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

    class ViewHoder{
    	ImageView imageView;
    }

	@Override   
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoder hoder;
		if(convertView==null){
			hoder = new ViewHoder();
			convertView = LayoutInflater.from(context).inflate(R.layout.show_image_item, null);
			hoder.imageView = (ImageView) convertView.findViewById(R.id.show_image);
			convertView.setTag(hoder);
		}else{
			hoder = (ViewHoder) convertView.getTag();
		}
		String filePath = fileList[position];
		// The tag and placeholder are set before loading, so a recycled cell never keeps its
		// previous image when loadImage returns null.
		hoder.imageView.setTag(filePath);
		hoder.imageView.setImageResource(com.dorlanor.R.drawable.bg);
		// Null or empty paths keep the placeholder and skip the loader.
		if(!TextUtils.isEmpty(fileList[position])){
			Bitmap bitmap = imageLoader.loadImage(filePath);
			if(bitmap!=null){
				hoder.imageView.setImageBitmap(bitmap);
			}
		}
		return convertView;
	}

}
