/*
 * Draws a fan-shaped progress indicator: first a fixed bitmap, then a red pie wedge from 12
 * o'clock clockwise through progress degrees. The wedge is blended with SRC_IN, so red shows only
 * over the bitmap's own pixels. The software layer set in the constructor lets this blend act on
 * the bitmap just drawn. onMeasure fixes the size of the wedge, while setProgress changes its
 * angle and schedules a redraw that can be requested from any thread.
 */
package com.synoria.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.dorlanor.R;

/**
 * A custom progress bar which indicates the progress with fan
 */
public class SanjiaoProgressBar extends View {
	private int width;
	private int height;

	private float progress;
	private RectF arcBound;
	private Bitmap bitmap;
	private PorterDuffXfermode porterduffXferMode;
	private Paint paint;

	/**
	 * The centerX mean the central coordinates of x
	 */
	private int centerX;

	/**
	 * The centerY mean the central coordinates of y
	 */
	private int centerY;

	public SanjiaoProgressBar(Context context) {
		this(context, null);
	}

	public SanjiaoProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SanjiaoProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// progress is the sweep angle in degrees that drawArc receives, so meaningful values run
		// from 0 to 360. The starting value is 0.7 degrees.
		this.progress = 0.7f;
		this.porterduffXferMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.arcBound = new RectF();
		initView();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public void setProgress(float progress) {
		this.progress = progress;
		this.postInvalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
		centerX = width / 2;
		centerY = height / 2;

		// The centre is (width/2, height/2), and the bound extends by width in every direction, so
		// the wedge radius is the width. For a 200×100 view, the bound spans x from -100 to 300
		// and y from -150 to 250.
		arcBound.left = centerX - width;
		arcBound.right = centerX + width;
		arcBound.top = centerY - width;
		arcBound.bottom = centerY + width;

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void initView() {
		bitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.z_204_110_bg)).getBitmap();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With no xfermode, the bitmap is a plain copy at the top-left. SRC_IN is applied only
		// afterwards, for the wedge.
		paint.setXfermode(null);
		paint.setColor(Color.RED);
		canvas.drawBitmap(bitmap, 0, 0, paint);

		paint.setXfermode(porterduffXferMode);
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawArc(arcBound, -90f, progress, true, paint);
	}

}
