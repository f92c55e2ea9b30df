/*
 * setMovieResource decodes the resource into the movie field and asks for a new layout and redraw.
 * onMeasure then asks for the movie's own pixel size, and onDraw picks the frame from the time
 * since the first draw after that call. Each draw of a visible view posts the next one, so the
 * animation runs without a timer.
 */
package com.synoria.chat.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * Plays an animated GIF resource (a chat sticker) in a loop, scaled to fit the view.
 */
public class MyGifView extends View {
    private Movie movie;
    private long movieStart;

    public MyGifView(Context context) {
        super(context);
    }

    public MyGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the GIF of raw or drawable resource resId; 0 or an unreadable resource shows nothing. */
    public void setMovieResource(int resId) {
        movie = null;
        if (resId != 0) {
            try {
                InputStream is = getResources().openRawResource(resId);
                movie = Movie.decodeStream(is);
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Zero marks "not started": the next onDraw takes its own time as frame zero, so a new
        // sticker starts from its first frame.
        movieStart = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null && movie.width() > 0 && movie.height() > 0) {
            setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        // A movie that reports no duration gets one second, which keeps the modulo from dividing
        // by zero.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((now - movieStart) % duration));
        // Fits the whole frame: a 200x100 view with a 100x100 movie gives scale min(2, 1) = 1, and
        // the draw below shifts it (200 - 100) / 2 = 50 px right to centre it.
        float scale = Math.min(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
        canvas.save();
        canvas.scale(scale, scale);
        movie.draw(canvas, (getWidth() / scale - movie.width()) / 2, (getHeight() / scale - movie.height()) / 2);
        canvas.restore();
        // 40 ms between redraws gives at most about 25 frames a second.
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(40);
        }
    }
}
