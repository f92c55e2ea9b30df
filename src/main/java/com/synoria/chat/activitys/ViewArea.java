/*
 * A FrameLayout holding a single TouchView sized to the whole display. BitmapUtils loads the image
 * at path into it, caching under the "chat" directory, with the loading and failed placeholder
 * chosen by DateUtils.isDayNight.
 */
package com.synoria.chat.activitys;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.synoria.chat.utils.FileUtil;
import com.synoria.utils.DateUtils;
import com.lidroid.xutils.BitmapUtils;
import com.dorlanor.R;

class ViewArea extends FrameLayout {
	private BitmapUtils bitmapUtils;
	private DisplayMetrics dm;
	private TouchView touchView;
	private int imgDisplayW;
	private int imgDisplayH;
	
	public ViewArea(Context context,String path) {
		super(context);
		bitmapUtils = new BitmapUtils(context, FileUtil.getChatCachePath(context, "chat"));
		if(DateUtils.isDayNight()) {
			bitmapUtils.configDefaultLoadingImage(R.drawable.poiphoto_loading);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.poiphoto_loading);
		} else {
			bitmapUtils.configDefaultLoadingImage(R.drawable.poiphoto_loading_night);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.poiphoto_loading_night);
		}

		// The context must be an Activity, or this cast throws a ClassCastException.
		imgDisplayW = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
		imgDisplayH = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
		
		touchView = new TouchView(context, imgDisplayW, imgDisplayH);
		// Loading is asynchronous; the placeholder shows until the image at path arrives or fails.
		bitmapUtils.display(touchView, path);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				imgDisplayW, imgDisplayH);
		// Centers the full-display TouchView inside the frame.
		params.gravity = Gravity.CENTER_VERTICAL|Gravity.CENTER;
		touchView.setLayoutParams(params);
		addView(touchView);
	}
}
