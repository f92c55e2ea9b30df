// Stand-in for the fresco-helper library (not served): loads pictures through the served Fresco image
// pipeline into the served SimpleDraweeView, or hands a decoded Bitmap to a callback.
package com.facebook.fresco.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.listener.IResult;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class ImageLoader {

	public static void loadImage(SimpleDraweeView view, String url) {
		loadImage(view, url, 0);
	}

	/** Shows placeholderResId (when not 0) until the picture at url has loaded. */
	public static void loadImage(final SimpleDraweeView view, final String url, int placeholderResId) {
		view.setTag(url);
		if (placeholderResId != 0) {
			view.setImageResource(placeholderResId);
		}
		if (TextUtils.isEmpty(url)) {
			return;
		}
		loadImage(view.getContext(), url, view.getWidth(), view.getHeight(), new IResult<Bitmap>() {
			@Override
			public void onResult(Bitmap result) {
				// the view may have been given another picture meanwhile
				if (result != null && url.equals(view.getTag())) {
					view.setImageBitmap(result);
				}
			}
		});
	}

	public static void loadDrawable(SimpleDraweeView view, int resId) {
		view.setTag(null);
		view.setImageResource(resId);
	}

	/**
	 * Decodes the picture at url, scaled down to about width x height when both are above 0, and
	 * hands a copy of it (or null when it fails) to result on the main thread.
	 */
	public static void loadImage(Context context, String url, int width, int height, final IResult<Bitmap> result) {
		DataSource<CloseableReference<CloseableImage>> dataSource;
		try {
			ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
			if (width > 0 && height > 0) {
				builder.setResizeOptions(new ResizeOptions(width, height));
			}
			ImageRequest request = builder.build();
			dataSource = Phoenix.getImagePipeline(context).fetchDecodedImage(request, context);
		} catch (RuntimeException | LinkageError e) {
			// a bad address, or a pipeline that cannot start here (its native memory pools)
			result.onResult(null);
			return;
		}
		dataSource.subscribe(new BaseBitmapDataSubscriber() {
			@Override
			protected void onNewResultImpl(Bitmap bitmap) {
				// the pipeline recycles its bitmap after this call
				result.onResult(bitmap == null ? null : bitmap.copy(bitmap.getConfig(), false));
			}

			@Override
			protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
				result.onResult(null);
			}
		}, UiThreadImmediateExecutorService.getInstance());
	}
}
