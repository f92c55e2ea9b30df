/*
 * Draws a background bitmap, then paints a red pie wedge over it that starts at 12 o'clock and
 * sweeps clockwise by progress degrees. The wedge uses SRC_IN, so red appears only where the
 * bitmap has already put pixels. The constructor puts the view on a software layer so that this
 * blend acts on the bitmap drawn in the same pass. setProgress stores the angle and requests a
 * redraw through postInvalidate, which can be called from any thread.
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

public class RoundRectProgressBar extends View {
	private int width, height;
	private float progress;
	private int paintWidth = 10;
	private RectF arcBound;
	private RectF roundRectBound;
	private PorterDuffXfermode porterduffXferMode;
	private Bitmap bitmap;
	private Paint paint;
	private int centerX ;
	private int centerY;
	private int roundRectCorner = 20;
	public RoundRectProgressBar(Context context) {
		this(context, null);
	}

	public RoundRectProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundRectProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		porterduffXferMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		arcBound = new RectF();
		roundRectBound = new RectF();
		initView();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public void setProgress(float progress) {
		this.progress = progress;
		postInvalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
		
		centerX = width / 2;
		centerY = width / 2;
		// The arc bound is a square with sides of 2 × width, centred on (width/2, width/2). The
		// wedge radius therefore equals the width, which reaches past every corner of a square
		// view. For a width of 200, the bound spans -100 to 300 on both axes.
		arcBound.left = centerX - width;
		arcBound.right = centerX + width;
		arcBound.top = centerY - width;
		arcBound.bottom = centerY + width;
		

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void initView() {
		bitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.z_204_111_bg)).getBitmap();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The xfermode is cleared before the bitmap, so the bitmap is copied plainly and unscaled
		// at the top-left corner. The mode is set again only for the wedge.
		paint.setXfermode(null);
		paint.setColor(Color.RED);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		paint.setXfermode(porterduffXferMode);
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawArc(arcBound, -90f, progress, true, paint);
	}

}
