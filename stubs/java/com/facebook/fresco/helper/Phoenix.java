// Stand-in for the fresco-helper library (not served): readies the served Fresco views and image
// pipeline.
package com.facebook.fresco.helper;

import android.content.Context;

import com.facebook.common.internal.Supplier;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

public class Phoenix {

	private static Context appContext;

	/**
	 * Lets SimpleDraweeViews be inflated. Pictures reach them through ImageLoader, which sets the
	 * decoded bitmap, so they get no controller builder (the pipeline-backed one is not served).
	 */
	public static void init(Context context) {
		appContext = context.getApplicationContext();
		SimpleDraweeView.initialize(new Supplier<AbstractDraweeControllerBuilder>() {
			@Override
			public AbstractDraweeControllerBuilder get() {
				return null;
			}
		});
	}

	/** The image pipeline, started at its first use. */
	static synchronized ImagePipeline getImagePipeline(Context context) {
		if (!ImagePipelineFactory.hasBeenInitialized()) {
			ImagePipelineFactory.initialize(appContext != null ? appContext : context.getApplicationContext());
		}
		return ImagePipelineFactory.getInstance().getImagePipeline();
	}
}
