package com.synoria.views;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class CusGLSurfaceView extends GLSurfaceView {
	public CusGLSurfaceView(Context context) {
		super(context);
	}

	public CusGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
