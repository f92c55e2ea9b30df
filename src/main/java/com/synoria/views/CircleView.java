/*
 * Draws a circle with a centred label, either as an outlined ring with text in the circle's colour
 * or as a filled disc with white text. Colour comes from the colorT RGB triple when one is given,
 * otherwise from colorId through Tools.toRGb. setCircle changes the text, colour id and style and
 * redraws. Size comes straight from the parent's measure spec, and drawing uses only the width for
 * both centre coordinates, so the view expects a square layout.
 */
package com.synoria.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.synoria.utils.Tools;

public class CircleView extends View {

	private Context context;
	private String text;
	private boolean isStartT;
	private int color;
	private int measuredHeight;
	private int measuredWidth;
	private Paint mPaint;
	private Paint textPaint;
	/**
	 * When non-null, colorT overrides colorId, even after setCircle, which leaves colorT
	 * untouched; it needs at least three entries, read as red, green and blue.
	 */
	private int[] colorT;

	public CircleView(Context context, String text, int colorId,
			boolean isStartT, int[] colorT) {
		super(context);
		this.context = context;
		this.text = text;
		this.isStartT = isStartT;
		this.color = colorId;
		this.colorT = colorT;
		init();
	}

	private void init() {
		mPaint = new Paint();
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(5f);

		textPaint = new Paint();
		textPaint.setTextSize(Tools.dip2px(context, 12));
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measuredHeight = measureHeight(heightMeasureSpec);
		measuredWidth = measureWidth(widthMeasureSpec);
		// Replaces the size super.onMeasure just set; under UNSPECIFIED both helpers return 0.
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = 0;
		if (specMode == MeasureSpec.AT_MOST) {
			// AT_MOST takes the full available width, as measureHeight does for the height.
			result = specSize;
		} else if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		}
		return result;
	}

	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = 0;
		if (specMode == MeasureSpec.AT_MOST) {
			result = specSize;
		} else if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (colorT != null) {
			// Full opacity, with colorT[0], [1] and [2] as red, green and blue.
			mPaint.setARGB(255, colorT[0], colorT[1], colorT[2]);
			textPaint.setARGB(255, colorT[0], colorT[1], colorT[2]);
		} else {
			mPaint.setColor(Tools.toRGb(color));
			textPaint.setColor(Tools.toRGb(color));
		}
		if (isStartT) {
			mPaint.setStyle(Paint.Style.STROKE);
		} else {
			mPaint.setStyle(Paint.Style.FILL);
			// A filled disc overrides the text colour with white.
			textPaint.setColor(Color.WHITE);
		}
		// The radius is half the width minus 1 dp; a 60 px wide view at 1 dp = 2 px gets radius 28
		// centred at (30, 30).
		canvas.drawCircle(measuredWidth / 2, measuredWidth / 2, measuredWidth
				/ 2 - Tools.dip2px(context, 1), mPaint);
		// The baseline sits 4 dp below the centre, lowering the 12 dp text so it sits roughly in
		// the middle of the circle.
		canvas.drawText(text, measuredWidth / 2, measuredWidth / 2
				+ Tools.dip2px(context, 4), textPaint);
		super.onDraw(canvas);
	}

	/**
	 * Uses invalidate, so it must be called on the UI thread.
	 */
	public void setCircle(String text, int colorId, boolean isStartT) {
		this.text = text;
		this.isStartT = isStartT;
		this.color = colorId;
		invalidate();
	}
}
