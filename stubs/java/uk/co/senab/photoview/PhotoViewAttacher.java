// Replacement of the modified photoview library the app was written against (not served): pinch-zoom, double-tap zoom and drag of an ImageView through its image matrix.
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable. The view's scale type at attach time gives the base fit of the
 * drawable (scale 1; FIT_XY, CENTER, CENTER_CROP and CENTER_INSIDE are kept, any other is fitted
 * centred); pinching scales between {@link #MIN_SCALE} (a pinch may go a little below
 * it, and springs back when it ends) and {@link #MAX_SCALE}, a double tap steps through 1, the
 * middle scale and the maximum, and one finger drags the zoomed image within the view. A drag that
 * reaches the image's left or right edge hands the gesture on to the parent (e.g. a ViewPager).
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    /**
     * These scales are fixed in this stub, while the library's attacher lets callers set the
     * minimum, middle and maximum scale.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3f;
    /** How far below MIN_SCALE a pinch may shrink the image before it springs back. */
    private static final float PINCH_FLOOR = 0.75f;

    /** Told of a tap on the image, with the tap's position as fractions (0..1) of the image. */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    /** Told of a tap anywhere in the view that no OnPhotoTapListener took, in view pixels. */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    /** Told of the new scale (1 = base fit) after every change of zoom. */
    public interface OnScaleChangeListener {
        void scale(float scale);
    }

    /** Told of the MotionEvent action (ACTION_DOWN, ACTION_MOVE, ACTION_UP, ...) of each touch. */
    public interface ImageTouchListener {
        void onTouch(int action);
    }

    private static final int EDGE_NONE = 0, EDGE_LEFT = 1, EDGE_RIGHT = 2, EDGE_BOTH = 3;

    private final ImageView imageView;
    private final ImageView.ScaleType baseScaleType;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];
    private final RectF rect = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;
    private OnScaleChangeListener scaleChangeListener;
    private ImageTouchListener imageTouchListener;
    private View.OnLongClickListener longClickListener;

    private int edge = EDGE_BOTH;
    // What the base matrix was computed for; a change of any of them recomputes it.
    private Drawable lastDrawable;
    private int lastDrawableWidth, lastDrawableHeight, lastViewWidth, lastViewHeight;

    private final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            Drawable d = imageView.getDrawable();
            boolean newDrawable = d != lastDrawable;
            if (newDrawable || imageView.getWidth() != lastViewWidth || imageView.getHeight() != lastViewHeight
                    || (d != null && (d.getIntrinsicWidth() != lastDrawableWidth || d.getIntrinsicHeight() != lastDrawableHeight))) {
                updateBase(newDrawable);
            }
            return true;
        }
    };

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        ImageView.ScaleType type = imageView.getScaleType();
        baseScaleType = type == ImageView.ScaleType.MATRIX ? ImageView.ScaleType.FIT_CENTER : type;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);

        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                if (Float.isNaN(factor) || Float.isInfinite(factor)) return false;
                float scale = getScale();
                float target = Math.max(MIN_SCALE * PINCH_FLOOR, Math.min(MAX_SCALE, scale * factor));
                if (target != scale) {
                    zoom(target / scale, detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (getScale() < MIN_SCALE) setScale(MIN_SCALE, imageView.getWidth() / 2f, imageView.getHeight() / 2f);
            }
        });

        // This stub has no onFling, so a drag stops as soon as the finger lifts; the library's
        // attacher keeps the image moving with a scroller.
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scaleDetector.isInProgress()) return false;
                suppMatrix.postTranslate(-dx, -dy);
                apply();
                // Nothing left to drag towards: let the parent take the gesture.
                if (edge == EDGE_BOTH || (edge == EDGE_LEFT && dx < 0) || (edge == EDGE_RIGHT && dx > 0)) {
                    ViewParent parent = PhotoViewAttacher.this.imageView.getParent();
                    if (parent != null) parent.requestDisallowInterceptTouchEvent(false);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF r = getDisplayRect();
                if (photoTapListener != null && r != null && r.contains(e.getX(), e.getY())) {
                    photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView,
                            (e.getX() - r.left) / r.width(), (e.getY() - r.top) / r.height());
                    return true;
                }
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(PhotoViewAttacher.this.imageView, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                float target = scale < MID_SCALE ? MID_SCALE : scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE;
                // The zoom jumps straight to the target here, while the library animates a
                // double-tap zoom.
                setScale(target, e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) longClickListener.onLongClick(PhotoViewAttacher.this.imageView);
            }
        });

        imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            }
        });
        if (imageView.getWindowToken() != null) {
            imageView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
        updateBase(true);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    public void setOnScaleChangeListener(OnScaleChangeListener listener) {
        scaleChangeListener = listener;
    }

    public void setOnImageTouchListener(ImageTouchListener listener) {
        imageTouchListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    /** Fits the current drawable to the view again and resets the zoom; call after changing the drawable. */
    public void update() {
        updateBase(true);
    }

    /** The current zoom, 1 being the base fit. */
    private float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Zooms to the given scale about the point (x, y) of the view. */
    private void setScale(float scale, float x, float y) {
        float current = getScale();
        if (scale != current) zoom(scale / current, x, y);
    }

    /** The drawable's bounds as shown in the view, or null with no drawable. */
    private RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) return null;
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        return rect;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        if (imageTouchListener != null) imageTouchListener.onTouch(action);
        if (imageView.getDrawable() == null) return false;
        if (action == MotionEvent.ACTION_DOWN) {
            // Keep the parent from stealing the gesture until a drag reaches an edge.
            ViewParent parent = v.getParent();
            if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void zoom(float factor, float x, float y) {
        suppMatrix.postScale(factor, factor, x, y);
        apply();
        if (scaleChangeListener != null) scaleChangeListener.scale(getScale());
    }

    private void updateBase(boolean resetZoom) {
        Drawable d = imageView.getDrawable();
        lastDrawable = d;
        lastViewWidth = imageView.getWidth();
        lastViewHeight = imageView.getHeight();
        lastDrawableWidth = d == null ? 0 : d.getIntrinsicWidth();
        lastDrawableHeight = d == null ? 0 : d.getIntrinsicHeight();
        if (resetZoom) suppMatrix.reset();
        baseMatrix.reset();
        float vw = lastViewWidth, vh = lastViewHeight;
        float dw = lastDrawableWidth, dh = lastDrawableHeight;
        if (d != null && vw > 0 && vh > 0 && dw > 0 && dh > 0) {
            RectF src = new RectF(0, 0, dw, dh);
            RectF dst = new RectF(0, 0, vw, vh);
            switch (baseScaleType) {
                case CENTER:
                    baseMatrix.postTranslate((vw - dw) / 2f, (vh - dh) / 2f);
                    break;
                case CENTER_CROP:
                case CENTER_INSIDE: {
                    float s = baseScaleType == ImageView.ScaleType.CENTER_CROP
                            ? Math.max(vw / dw, vh / dh) : Math.min(1f, Math.min(vw / dw, vh / dh));
                    baseMatrix.postScale(s, s);
                    baseMatrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
                    break;
                }
                case FIT_XY:
                    baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
                    break;
                default:
                    baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
                    break;
            }
        }
        apply();
    }

    /** Keeps the image inside the view (centred on an axis where it is smaller) and shows it. */
    private void apply() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        RectF r = getDisplayRect();
        if (r != null) {
            float vw = imageView.getWidth(), vh = imageView.getHeight();
            float dx = 0, dy = 0;
            if (r.height() <= vh) {
                dy = (vh - r.height()) / 2f - r.top;
            } else if (r.top > 0) {
                dy = -r.top;
            } else if (r.bottom < vh) {
                dy = vh - r.bottom;
            }
            if (r.width() <= vw) {
                dx = (vw - r.width()) / 2f - r.left;
                edge = EDGE_BOTH;
            } else if (r.left >= -0.5f) {
                dx = -r.left;
                edge = EDGE_LEFT;
            } else if (r.right <= vw + 0.5f) {
                dx = vw - r.right;
                edge = EDGE_RIGHT;
            } else {
                edge = EDGE_NONE;
            }
            if (dx != 0 || dy != 0) {
                suppMatrix.postTranslate(dx, dy);
                drawMatrix.set(baseMatrix);
                drawMatrix.postConcat(suppMatrix);
            }
        }
        imageView.setImageMatrix(drawMatrix);
    }
}
