/*
 * Draws a track with two round thumbs that pick a sub-range [left, right] of [min, max] by touch.
 * toX maps values across the width less a thumb radius at each end, and toValue maps a touch back,
 * snapping to cells steps and clamping to the range. On touch down the nearer thumb is chosen and
 * then follows the finger, held at least reserve from the other thumb.
 */
package com.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.common.utils.R;

/**
 * A bar with two thumbs that pick a range between min and max. The range moves in steps of
 * (max - min) / cells, and the two thumbs stay at least reserve apart.
 */
public class RangeSeekBar extends View {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float min = 0;
    private float max = 100;
    private float reserve = 0;
    private int cells = 0;
    /**
     * The values under the two thumbs, within [min, max].
     */
    private float left = 0;
    private float right = 100;
    /**
     * Chosen on ACTION_DOWN and kept for the rest of the gesture.
     */
    private boolean draggingLeft;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        linePaint.setColor(context.getResources().getColor(R.color.gray4));
        linePaint.setStrokeWidth(3 * density);
        thumbPaint.setColor(context.getResources().getColor(R.color.blue));
    }

    /** Sets the range of values; both thumbs go to the ends. */
    public void setRules(float min, float max, float reserve, int cells) {
        this.min = min;
        // A max below min is raised to min, giving an empty range drawn at the left end.
        this.max = max > min ? max : min;
        this.reserve = Math.max(0, reserve);
        this.cells = Math.max(0, cells);
        this.left = this.min;
        this.right = this.max;
        invalidate();
    }

    private float radius() {
        // Thumbs are half as tall as the view.
        return getHeight() / 4f;
    }

    private float toX(float value) {
        float r = radius();
        float width = getWidth() - 2 * r;
        // With width 220 and height 40, r is 10 and the track 200, so on 0..100 the value 25 maps
        // to 10 + 50 = 60.
        return r + (max == min ? 0 : (value - min) / (max - min) * width);
    }

    private float toValue(float x) {
        float r = radius();
        float width = getWidth() - 2 * r;
        float v = width <= 0 ? min : min + (x - r) / width * (max - min);
        if (cells > 0) {
            float step = (max - min) / cells;
            // Snaps to the nearest step: with 4 cells on 0..100 the step is 25, and a raw 37 gives
            // round(1.48) = 1, so 25.
            v = min + Math.round((v - min) / step) * step;
        }
        return Math.max(min, Math.min(max, v));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        canvas.drawLine(toX(min), cy, toX(max), cy, linePaint);
        canvas.drawLine(toX(left), cy, toX(right), cy, thumbPaint);
        canvas.drawCircle(toX(left), cy, radius(), thumbPaint);
        canvas.drawCircle(toX(right), cy, radius(), thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float value = toValue(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A tie goes to the left thumb.
                draggingLeft = Math.abs(value - left) <= Math.abs(value - right);
                // fall through: the thumb follows the finger at once
            case MotionEvent.ACTION_MOVE:
                if (draggingLeft) {
                    // The left thumb stops reserve short of the right one: with reserve 10 and
                    // right at 30, a finger at 50 puts left at 20.
                    left = Math.min(value, right - reserve);
                    // min wins when right - reserve is below it.
                    left = Math.max(min, left);
                } else {
                    right = Math.max(value, left + reserve);
                    right = Math.min(max, right);
                }
                invalidate();
                return true;
            default:
                // Up and other actions get the View's default handling.
                return super.onTouchEvent(event);
        }
    }
}
