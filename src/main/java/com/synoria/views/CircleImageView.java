package com.synoria.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture cropped to the largest circle that fits (user photos),
 * with an optional coloured ring.
 */
public class CircleImageView extends ImageView {

	private final Path clipPath = new Path();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int borderColor = 0;

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius comes from the shorter side, so on a non-square view the longer side's ends
		// are cut off.
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		clipPath.reset();
		clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		// save/restore confines the circular clip to the picture, leaving the ring and later
		// drawing unclipped.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
		// 0 is fully transparent, so it doubles as "no ring".
		if (borderColor != 0) {
			// The ring is 2dp wide, and the radius is pulled in by half that so the stroke stays
			// inside the circle. At density 3: width 6px, drawn at radius minus 3.
			float width = 2 * getResources().getDisplayMetrics().density;
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(width);
			borderPaint.setColor(borderColor);
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - width / 2, borderPaint);
		}
	}

	/** The colour of a ring drawn round the picture; 0 (the default) for none. */
	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
		invalidate();
	}
}
