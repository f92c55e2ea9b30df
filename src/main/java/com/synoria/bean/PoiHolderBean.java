/*
 * Keeps two ImageViews and a Context together behind getters and setters. The fields are
 * package-private, so code in the same package can also reach them directly.
 */
package com.synoria.bean;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

public class PoiHolderBean implements Serializable {
	ImageView netImageView;
    public ImageView getNetImageView() {
		return netImageView;
	}

	public void setNetImageView(ImageView netImageView) {
		this.netImageView = netImageView;
	}
	ImageView imgView;
    
    Context mContext;

    

	public ImageView getImgView() {
		return imgView;
	}

	public void setImgView(ImageView imgView) {
		this.imgView = imgView;
	}

	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context context) {
		this.mContext = context;
	}        
}
