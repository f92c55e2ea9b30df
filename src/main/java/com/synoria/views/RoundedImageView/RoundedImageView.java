/*
 * Clips all drawing to a rounded rectangle the size of the view, then lets ImageView draw the
 * picture inside that clip. The rect and path are reused and rebuilt on each draw, so a new size
 * or radius takes effect on the next frame.
 */
package com.synoria.views.RoundedImageView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture with rounded corners (8 dp unless setCornerRadius says).
 */
public class RoundedImageView extends ImageView {

	private final Path clipPath = new Path();
	private final RectF rect = new RectF();
	private float cornerRadius;

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The default of 8 dp converted to pixels for this screen.
		cornerRadius = 8 * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Takes pixels, not dp: unlike the default, no density conversion is applied here.
	 */
	public void setCornerRadius(float radius) {
		cornerRadius = radius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
		// save and restore limit the clip to the picture's drawing, leaving the canvas unclipped
		// for whatever is drawn after this view.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
