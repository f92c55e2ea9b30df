/*
 * setMax and setProgress store their values under the object's lock and call postInvalidate, so a
 * worker thread can post progress. onDraw reads the values under the same lock and redraws the
 * grey track, the blue arc and the percentage each time.
 */
package com.synoria.chat.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress of an upload or download, with the percentage
 * written in its middle.
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private long max = 100;
    private long progress;

    public RoundProgressBar(Context context) {
        super(context);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void setMax(long max) {
        this.max = max;
        postInvalidate();
    }

    public synchronized void setMax(int max) {
        setMax((long) max);
    }

    public synchronized long getMax() {
        return max;
    }

    /** Sets the progress, kept between 0 and max. */
    public synchronized void setProgress(long progress) {
        // With max 200, a progress of 250 becomes 200 and -5 becomes 0. A max of 0 or less only
        // stops negative values.
        this.progress = Math.max(0, max > 0 ? Math.min(progress, max) : progress);
        postInvalidate();
    }

    public synchronized void setProgress(int progress) {
        setProgress((long) progress);
    }

    public synchronized long getProgress() {
        return progress;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the shorter side, and at least 2 px. A 120 px view gets
        // stroke 10 and radius 50, so the ring's outer edge at 55 stays inside the view.
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 12f);
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        // The percent is an integer, rounded down: 37 of 200 gives 18, an arc of 64.8 degrees
        // starting at the top (-90).
        int percent = max > 0 ? (int) (progress * 100 / max) : 0;
        paint.setColor(Color.rgb(0, 105, 210));
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(oval, -90, 360f * percent / 100, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setTextSize(radius * 0.6f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Moving the baseline by half of ascent plus descent centres the digits vertically on cy.
        canvas.drawText(percent + "%", cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
