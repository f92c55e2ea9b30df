package com.synoria.chat.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A round image view. For a group it shows the avatars of up to four members together
 * ({@link #setImageBitmaps}): one fills the circle, two sit side by side, three or four share it
 * in quarters (the first of three takes the top half). Serializable only so that a screen can
 * hand the view itself to its handler in a Bundle.
 */
public class CircularImageView extends ImageView implements Serializable {
    private final Path clip = new Path();
    private final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    private final Rect src = new Rect();
    private final RectF dst = new RectF();

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows these avatars (the first four that are not null) instead of the image. */
    public void setImageBitmaps(List<Bitmap> list) {
        bitmaps.clear();
        if (list != null) {
            for (Bitmap bitmap : list) {
                // Null and recycled bitmaps are skipped, since drawing a recycled bitmap throws.
                // Only the first four that pass are kept.
                if (bitmap != null && !bitmap.isRecycled() && bitmaps.size() < 4) {
                    bitmaps.add(bitmap);
                }
            }
        }
        // ImageView does not know about this list, so the redraw has to be requested here.
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Clearing the list makes onDraw show the normal image again.
        bitmaps.clear();
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageResource(int resId) {
        // Cleared for the same reason as in setImageBitmap.
        bitmaps.clear();
        super.setImageResource(resId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        clip.reset();
        // The circle is centred and its radius is half the shorter side, so a non-square view is
        // clipped to the largest circle that fits.
        clip.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        if (bitmaps.isEmpty()) {
            super.onDraw(canvas);
        } else {
            canvas.drawColor(Color.LTGRAY);
            int n = bitmaps.size();
            for (int i = 0; i < n; i++) {
                if (n == 1) {
                    dst.set(0, 0, w, h);
                } else if (n == 2) {
                    dst.set(i * w / 2, 0, (i + 1) * w / 2, h);
                } else if (n == 3 && i == 0) {
                    dst.set(0, 0, w, h / 2);
                } else {
                    // cell % 2 gives the column and cell / 2 gives the row. With three avatars the
                    // cell index is shifted by one, so avatars 2 and 3 take the bottom quarters.
                    // For example, n = 3, i = 2 gives cell 3, the bottom right.
                    int cell = n == 3 ? i + 1 : i;
                    dst.set((cell % 2) * w / 2, (cell / 2) * h / 2, (cell % 2 + 1) * w / 2, (cell / 2 + 1) * h / 2);
                }
                drawCentreCrop(canvas, bitmaps.get(i), dst);
            }
        }
        canvas.restore();
    }

    private void drawCentreCrop(Canvas canvas, Bitmap bitmap, RectF target) {
        // The larger scale is used so that the target is fully covered and the overflow is cropped
        // evenly. For example, a 200x100 bitmap into a 50x50 target gives scale 0.5 and src (50,
        // 0, 150, 100), the middle square.
        float scale = Math.max(target.width() / bitmap.getWidth(), target.height() / bitmap.getHeight());
        int cw = (int) (target.width() / scale);
        int ch = (int) (target.height() / scale);
        int left = (bitmap.getWidth() - cw) / 2;
        int top = (bitmap.getHeight() - ch) / 2;
        src.set(left, top, left + cw, top + ch);
        canvas.drawBitmap(bitmap, src, target, null);
    }
}
