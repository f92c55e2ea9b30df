/*
 * Shows an image in an ImageView, given either a Bitmap or an int.
 */
package com.synoria.views.camera.imageloader.displayer;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface BitmapDisplayer {

	void display(Bitmap bitmap, ImageView imageAware);
	
	void display(int bitmap, ImageView imageAware);
}
