package com.synoria.views;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.synoria.CTopWnd;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.utils.GestureHandler;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The map's GL view, shared by the map screens: its renderer has the engine (CTopWnd) draw a
 * frame when asked (CTopWnd.JavaUpdate waits for that frame), and its touches go to a
 * GestureHandler that turns them into the engine's pan, zoom, rotate and click calls.
 */
public class CusGLSurfaceView extends GLSurfaceView {

	/** Draws the engine's map; the flags are shared with CTopWnd.JavaUpdate and the map screens. */
	public static class MapRenderer implements GLSurfaceView.Renderer {
		/** Drawing is allowed (a map screen is in front). */
		public volatile boolean m_bFirst;
		/** The surface is being set up; no frame is asked for meanwhile. */
		public volatile boolean m_isCreated;
		/** The next frame is one that JavaUpdate waits for. */
		public volatile boolean isSysn;
		/** A frame is asked for and not drawn yet. */
		public volatile boolean bRendering;
		/** The last awaited frame was drawn by the engine. */
		public volatile boolean isCorrect;
		/** The engine drew the last frame it was asked for (MapLogic.refreshMap stops when not). */
		public volatile boolean isSuccess;

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// True from surface creation until onSurfaceChanged has given the engine its size.
			m_isCreated = true;
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			gl.glViewport(0, 0, width, height);
			CTopWnd.OnMapGlViewSizeChanged(0, 0, width, height);
			m_isCreated = false;
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			boolean drawn = false;
			// When drawing is not allowed, drawn stays false, so an awaited frame still gets an
			// answer (isCorrect false).
			if (m_bFirst) {
				drawn = CTopWnd.RenderFrame(isSysn);
				isSuccess = drawn;
			}
			if (isSysn) {
				isCorrect = drawn;
				// isCorrect is written before isSysn is cleared, and bRendering is cleared last,
				// so a waiter seeing either flag drop finds the result already set.
				isSysn = false;
			}
			bRendering = false;
		}
	}

	public MapRenderer m_renderer;
	/** The view is paused (no map screen in front). */
	public boolean isPause;
	/** The view's surface exists. */
	public boolean isViewReCreate;

	private GestureHandler gestureHandler;
	/** The renderer (and with it GL's thread) starts when the view is first shown in a window. */
	private boolean rendererSet;

	public CusGLSurfaceView(Context context) {
		this(context, null);
	}

	public CusGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must come before setRenderer.
		setEGLContextClientVersion(2);
		m_renderer = new MapRenderer();
	}

	@Override
	protected void onAttachedToWindow() {
		// setRenderer may be called only once per view, so the flag guards it. A pause requested
		// before attachment is applied once the GL thread exists.
		if (!rendererSet) {
			rendererSet = true;
			setRenderer(m_renderer);
			setRenderMode(RENDERMODE_WHEN_DIRTY);
			if (isPause) {
				super.onPause();
			}
		}
		super.onAttachedToWindow();
	}

	@Override
	public void requestRender() {
		// Requests made before setRenderer are dropped, since GLSurfaceView has no GL thread yet.
		if (rendererSet) {
			super.requestRender();
		}
	}

	/** Sends this view's touches, from now on, to callback through a GestureHandler for activity. */
	public void setGestureCallBack(GestureCallBack callback, Activity activity, boolean isScale) {
		// The old handler is released so only one handler receives touches.
		if (gestureHandler != null) {
			gestureHandler.removeFromHandle();
		}
		gestureHandler = new GestureHandler(callback, activity, isScale);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureHandler != null) {
			return gestureHandler.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
		isViewReCreate = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared before the surface is torn down.
		isViewReCreate = false;
		super.surfaceDestroyed(holder);
	}

	@Override
	public void onPause() {
		// Remembered even before the renderer exists; onAttachedToWindow applies it.
		isPause = true;
		if (rendererSet) {
			super.onPause();
		}
	}

	@Override
	public void onResume() {
		isPause = false;
		if (rendererSet) {
			super.onResume();
		}
	}
}
