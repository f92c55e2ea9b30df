/*
 * Draws a background bitmap, then a red pie wedge clipped to that bitmap's non-transparent pixels,
 * starting at the top and sweeping clockwise by the progress value. setProgress stores the sweep
 * and requests a redraw through postInvalidate, which may be called off the UI thread. onMeasure
 * precomputes the arc bounds from the measured width before any drawing.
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

public class CircleProgressbar extends View {
	
	private int paintWidth = 10;
	private int width,height;
	private Bitmap bitmap;
	private int centerX,centerY;
	private int roundRectCorner = 20;
	private float progress = 0.7f;
	private PorterDuffXfermode porterduffXferMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF arcBound = new RectF();
	private RectF roundRectBound = new RectF();

	public CircleProgressbar(Context context) {
		this(context, null);
	}

	public CircleProgressbar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The value is a sweep angle in degrees, so 90 fills a quarter and 360 the whole circle; the
	 * default 0.7 draws under one degree.
	 */
	public void setProgress(float progress){
		this.progress = progress;
		postInvalidate();
	}
	
	public CircleProgressbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
		    // software layer so the SRC_IN xfermode applies to the drawn bitmap
		    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		this.width = MeasureSpec.getSize(widthMeasureSpec);
        this.height = MeasureSpec.getSize(heightMeasureSpec);
        // Both centre coordinates come from the width, so the centre sits at (width/2, width/2)
        // whatever the height; for width 200 it is (100, 100).
        centerX = width / 2;centerY = width/2;
        // The radius equals the full width, so the wedge reaches past the view edges and only the
        // part over the bitmap shows; for width 200 the box runs from -100 to 300 on both axes.
        int radius = width;
        arcBound.left = centerX - radius;
		arcBound.right = centerX + radius;
		arcBound.top = centerY - radius;
		arcBound.bottom = centerY + radius;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	private void initView(){
		// The resource must decode to a BitmapDrawable or this cast throws ClassCastException.
		BitmapDrawable drawable =(BitmapDrawable) getResources().getDrawable(R.drawable.z_204_101_cn_bg)  ;
		bitmap = drawable.getBitmap();
	}


	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setXfermode(null);
		paint.setColor(Color.RED);
		canvas.drawBitmap(bitmap, 0, 0, paint);		

		// SRC_IN keeps the red fill only where the bitmap already drew non-transparent pixels, so
		// the wedge takes the bitmap's shape.
		paint.setXfermode(porterduffXferMode);
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.FILL);
		// -90 degrees is twelve o'clock; useCenter true closes the arc into a filled pie slice.
		canvas.drawArc(arcBound, -90, progress, true, paint);

	}
}
