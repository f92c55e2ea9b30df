/*
 * Drives the picture only through an image matrix. Each new drawable is fitted and centred, and
 * touches then rebuild the matrix from a snapshot taken when the gesture started. mode records the
 * gesture: a first finger starts a drag, and a second finger far enough from it switches to pinch
 * zoom about their midpoint. Lifting any finger ends the gesture. The fit uses the display size
 * given to the constructor, not the view's measured size.
 */
package com.synoria.chat.activitys;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A full-screen picture that one finger drags and two fingers zoom (between the fitted size and
 * four times it). Hosted by ViewArea.
 */
class TouchView extends ImageView {
    private static final float MAX_ZOOM = 4f;
    private final int displayW;
    private final int displayH;
    private final Matrix matrix = new Matrix();
    /**
     * Snapshot of matrix at gesture start; each move reapplies the total offset or scale to it, so
     * errors do not build up across move events.
     */
    private final Matrix startMatrix = new Matrix();
    private final PointF start = new PointF();
    private final PointF mid = new PointF();
    private float startDistance;
    /**
     * Zero until a drawable with a positive size is fitted; zoom clamping is skipped while it is
     * 0.
     */
    private float fitScale;
    private int mode; // 0 none, 1 drag, 2 zoom

    public TouchView(Context context, int displayW, int displayH) {
        super(context);
        this.displayW = displayW;
        this.displayH = displayH;
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Refitting on every new drawable drops the previous picture's zoom and offset.
        fit();
    }

    /** Scales the picture to fit the display and centres it. */
    private void fit() {
        Drawable d = getDrawable();
        matrix.reset();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            // Example: a 1000x500 picture on a 720x1280 display gives min(0.72, 2.56) = 0.72, so
            // it draws 720x360 and is shifted down by (1280-360)/2 = 460 px.
            fitScale = Math.min(displayW / (float) d.getIntrinsicWidth(), displayH / (float) d.getIntrinsicHeight());
            matrix.postScale(fitScale, fitScale);
            matrix.postTranslate((displayW - d.getIntrinsicWidth() * fitScale) / 2, (displayH - d.getIntrinsicHeight() * fitScale) / 2);
        }
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance(event);
                // Fingers under 10 px apart are ignored, which keeps the later division by
                // startDistance away from near-zero values; mode stays as it was.
                if (startDistance > 10f) {
                    startMatrix.set(matrix);
                    mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    mode = 2;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == 1) {
                    matrix.set(startMatrix);
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                } else if (mode == 2 && event.getPointerCount() > 1) {
                    float[] values = new float[9];
                    startMatrix.getValues(values);
                    float current = values[Matrix.MSCALE_X];
                    // The scale is relative to the start matrix and is clamped so current*scale
                    // stays between fitScale and four times fitScale; e.g. fitScale 0.5 and
                    // current 1.0 allow a scale from 0.5 to 2.0.
                    float scale = distance(event) / startDistance;
                    if (fitScale > 0) {
                        scale = Math.max(fitScale / current, Math.min(scale, fitScale * MAX_ZOOM / current));
                    }
                    matrix.set(startMatrix);
                    matrix.postScale(scale, scale, mid.x, mid.y);
                }
                setImageMatrix(matrix);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                mode = 0;
                break;
        }
        // Every event is consumed so the view keeps receiving the rest of the gesture.
        return true;
    }

    private static float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
