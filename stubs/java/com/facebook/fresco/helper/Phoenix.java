// Stand-in for the fresco-helper library (not served): starts the served Fresco image pipeline.
package com.facebook.fresco.helper;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineFactory;

public class Phoenix {

	public static void init(Context context) {
		if (!ImagePipelineFactory.hasBeenInitialized()) {
			ImagePipelineFactory.initialize(context.getApplicationContext());
		}
	}
}
