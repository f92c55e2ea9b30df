/*
 * fitCenter computes a base scale and resets the shared matrix whenever the frame or the drawable
 * changes, which also drops any zoom. Pinches go through the ScaleGestureDetector listener and
 * one-finger moves through onTouchEvent. Each posts its change onto the same matrix, calls
 * keepInside to correct the translation, and then pushes the matrix with setImageMatrix. The
 * current zoom is read back from the matrix itself, so the matrix is the only record of it.
 */
package com.synoria.views.camera.album;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its picture in the middle and lets it be zoomed (pinch, from 1x to 4x)
 * and moved about while zoomed.
 */
public class MatrixImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private float baseScale = 1f;
	private float lastX, lastY;
	private boolean dragging;

	public MatrixImageView(Context context) {
		this(context, null);
	}

	public MatrixImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float current = getCurrentScale();
				float factor = detector.getScaleFactor();
				// Clamps the resulting scale to between baseScale and 4 × baseScale, then turns it
				// back into a factor. For example, base 0.5, current 1.8 and pinch 1.5 give target
				// min(2, 2.7) = 2 and factor 2/1.8 ≈ 1.11.
				float target = Math.max(baseScale, Math.min(baseScale * MAX_SCALE, current * factor));
				factor = target / current;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepInside();
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean changed = super.setFrame(l, t, r, b);
		fitCenter();
		return changed;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitCenter();
	}

	/** Scales the picture to fit the view and centres it. */
	private void fitCenter() {
		Drawable d = getDrawable();
		int width = getWidth(), height = getHeight();
		// the ImageView constructor may set a picture before the fields exist
		if (matrix == null || d == null || width == 0 || height == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		// The smaller ratio makes the whole picture fit. For example, a 1000x500 view and a
		// 2000x2000 picture give min(0.5, 0.25) = 0.25: a 500x500 image offset by (250, 0).
		baseScale = Math.min((float) width / dw, (float) height / dh);
		matrix.reset();
		matrix.postScale(baseScale, baseScale);
		matrix.postTranslate((width - dw * baseScale) / 2f, (height - dh * baseScale) / 2f);
		setImageMatrix(matrix);
	}

	private float getCurrentScale() {
		// Reading the x scale alone is enough because every scale posted here uses the same factor
		// on both axes.
		float[] values = new float[9];
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** Keeps the picture covering the view where it is bigger, and centred where it is smaller. */
	private void keepInside() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		float dx = 0, dy = 0;
		int width = getWidth(), height = getHeight();
		// For example, with a view width of 1000 and a mapped rect from 100 to 1600, the picture
		// is wider than the view and its left edge is above 0, so dx = -100 pulls that edge to 0.
		if (rect.width() <= width) {
			dx = (width - rect.width()) / 2f - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < width) {
			dx = width - rect.right;
		}
		if (rect.height() <= height) {
			dy = (height - rect.height()) / 2f - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < height) {
			dy = height - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				dragging = true;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// A second finger stops panning until the next ACTION_DOWN, so lifting one finger
				// after a pinch does not make the picture jump.
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (dragging && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
					matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
					keepInside();
					setImageMatrix(matrix);
				}
				// Updated on every move, even when not panning, so the next pan step starts from
				// the latest finger position.
				lastX = event.getX();
				lastY = event.getY();
				break;
			default:
				break;
		}
		// Claims every event so that the detector and the panning keep receiving the rest of the
		// gesture.
		return true;
	}
}
