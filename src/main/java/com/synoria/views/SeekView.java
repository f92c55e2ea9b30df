/*
 * Provides a seek bar with minus and plus buttons that drives either map rotation (mode 5, range 0
 * to 360) or map zoom (mode 3, range 0 to 26), chosen through setBarStyle. Each progress change,
 * apart from the one skipped after setBarStyle, becomes a RotateRunnable or ScaleRunnable posted
 * to SynoriaApplication.zorroHandler. Before posting, the runnables registered in the static
 * mRunnList are removed from that handler. A tap on a button moves the bar one step. Pressing a
 * button and then moving starts a Timer that repeats the step every 500 ms until the touch ends. A
 * drag on the bar saves the map position at touch-down and sets it again on release.
 */
package com.synoria.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.buz.R;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.ScaleCallBack;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.runnable.RotateRunnable;
import com.synoria.runnable.ScaleRunnable;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SeekView extends LinearLayout implements View.OnClickListener {

    private SeekBar sBar;// 控制点
    /**
     * Rotation moves 30 per button step within 0..360. Zoom moves 2 per step within 0..26.
     */
    private final int MAX_ROTATE_SEEK = 360;
    private final int ROTATE_MIN_SEEK = 30;
    public final int MAX_ZOOM_SEEK = 26;
    private final int ZOOM_MIN_SEEK = 2;
    // 5 = rotate mode, 3 = zoom mode
    private int currMode = 5;

    private ImageView descView, incrView;
    /**
     * While true, the next onProgressChanged is swallowed. setBarStyle sets it from isResume, so
     * restoring a saved progress posts no rotate or scale.
     */
    private boolean isFirst = true;
    private CTopWnd topWnd;
    private long lastOperTime = DateUtils.getCurrTime();
    private View llSeekView;
    private Context context;
    private ClickCallBack callback;
    private android.view.View.OnTouchListener listener;
    /**
     * Static and shared by every SeekView. addRunnable and removeRunnable update it under the
     * class lock.
     */
    public static List<Runnable> mRunnList = new ArrayList<Runnable>();

    private ScaleCallBack scaleCallBack;

    public SeekView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public synchronized static void addRunnable(Runnable runn){
        SeekView.mRunnList.add(runn);
    }

    public synchronized static void removeRunnable(Runnable runn){
        SeekView.mRunnList.remove(runn);
    }

    /**
     * Removes each registered runnable from zorroHandler and then empties the list, so a pending
     * rotate or scale registered there is dropped before a newer one is posted.
     */
    public synchronized void removeFromHandle(){
        Iterator<Runnable> iterator = SeekView.mRunnList.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                SeekView.mRunnList.clear();
                return;
            }
            Runnable runnable = iterator.next();
            SynoriaApplication.zorroHandler.removeCallbacks(runnable);
        }
    }



    @SuppressLint("NewApi")
    public void setSeekBackgroud(Drawable drawable) {
        llSeekView.setBackgroundDrawable(drawable);
    }

    public void setBarStyle(int mode, int currProgress, CTopWnd topWnd, boolean isResume, ScaleCallBack scaleCallBack) {
        this.currMode = mode;
        this.isFirst = isResume;
        this.topWnd = topWnd;
        this.scaleCallBack = scaleCallBack;
        // The context must be an Activity, because the themed drawables are read through it.
        TypedArray typeArray = ThemeChangeLogic.getViewTyped((Activity) context);
        // The max is set before setProgress because SeekBar clamps progress to its max: restoring
        // 300 while the zoom max of 26 is still set would give 26. A mode other than 3 or 5 is
        // stored, but the max and the icons keep their previous values.
        if (mode == 3) {
            sBar.setMax(MAX_ZOOM_SEEK);
            descView.setImageDrawable(typeArray.getDrawable(33));
            incrView.setImageDrawable(typeArray.getDrawable(34));
        } else if (mode == 5) {
            sBar.setMax(MAX_ROTATE_SEEK);
            descView.setImageDrawable(typeArray.getDrawable(291));
            incrView.setImageDrawable(typeArray.getDrawable(290));
        }
        this.isFirst = isResume;
        sBar.setProgress(currProgress);

    }

    public int getProgress() {
        return sBar.getProgress();
    }

    public void setRouteCallback(ClickCallBack callback) {
        this.callback = callback;
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View contentView = inflater.inflate(R.layout.seek_view, null);
        descView = (ImageView) contentView.findViewById(R.id.desc_btn);
        incrView = (ImageView) contentView.findViewById(R.id.incr_btn);
        llSeekView = contentView.findViewById(R.id.ll_seek);
        descView.setOnClickListener(this);
        incrView.setOnClickListener(this);
        sBar = (SeekBar) contentView.findViewById(R.id.sBar);
        sBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Every change refreshes lastOperTime, including the swallowed first one.
                lastOperTime = DateUtils.getCurrTime();
                if (isFirst) {
                    isFirst = false;
                } else {

                    if (currMode == 3) {
                        // Zoom runs opposite to the bar: progress 0 gives level 27 and progress 26
                        // gives level 1, so moving right lowers the value passed to ScaleRunnable.
                        int prog = MAX_ZOOM_SEEK - progress + 1;
                        setScale(prog);
                    } else if (currMode == 5) {
                        // Rotation uses the progress directly as degrees, and the route callback
                        // receives the same value.
                        setRotate(progress);
                        if (callback != null) {
                            callback.onCallBack(progress);
                        }


                    }
                }

            }
        });
        descView.setOnTouchListener(new OnTouchListener() {
            private boolean isStart = false;
            private Timer timer = null;
            private long clickTime = 0;

            public boolean onTouch(View v, MotionEvent event) {
                // The extra listener from setNewOntouchListener sees each event first. Returning
                // false leaves the event unconsumed, so a tap still reaches onClick.
                if (listener != null)
                    listener.onTouch(v, event);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        clickTime = DateUtils.getCurrTime();
                        isStart = true;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // Repeat starts only on a move event that arrives more than 500 ms after
                        // touch-down. Clearing isStart makes sure a single press starts at most
                        // one timer.
                        if (isStart && DateUtils.getCurrTime() - clickTime > 500) {
                            isStart = false;
                            timer = longDesc(currMode);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        // A cancel event is handled like an up event, so a repeat timer started by
                        // a hold stops when the gesture ends or is cancelled.
                        if (timer != null)
                            timer.cancel();
                        MapLogic.refreshMap();
                        break;
                    }
                }
                return false;
            }
        });
        incrView.setOnTouchListener(new OnTouchListener() {
            Timer timer = null;
            boolean isStart = false;
            private long clickTime = 0;

            // Works like the minus button's handler, but its held repeat steps upward through
            // longIncr.
            public boolean onTouch(View v, MotionEvent event) {
                if (listener != null)
                    listener.onTouch(v, event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        clickTime = DateUtils.getCurrTime();
                        isStart = true;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (isStart && DateUtils.getCurrTime() - clickTime > 500) {
                            isStart = false;
                            timer = longIncr(currMode);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        if (timer != null)
                            timer.cancel();
                        MapLogic.refreshMap();
                        break;
                    }
                }
                return false;
            }
        });
        sBar.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (listener != null)
                    listener.onTouch(v, event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Saves the map position at the start of a touch on the bar.
                        point = CTopWnd.GetPosition();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                        // On release, the saved position is set again on the handler thread. This
                        // is queued behind any scale or rotate runnables posted during the drag,
                        // so the map returns to where it was at touch-down.
                        SynoriaApplication.zorroHandler.post(new Runnable() {
                            public void run() {
                                CTopWnd.SetPosition(point.x, point.y);
                            }
                        });
                        MapLogic.refreshMap();
                        break;
                }
                return false;
            }
        });
        addView(contentView);
    }
    /**
     * The map position captured on the bar's ACTION_DOWN and set again on its ACTION_UP.
     */
    MPoint point = null;

    /**
     * Time of the last progress change or setLastOperTime call, from DateUtils.getCurrTime.
     */
    public long getLastOperTime() {
        return lastOperTime;
    }

    public void setLastOperTime() {
        lastOperTime = DateUtils.getCurrTime();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.desc_btn: {
                desc(currMode);
                break;
            }
            case R.id.incr_btn: {
                incr(currMode);

                break;
            }
        }
    }

    /**
     * Moves the bar one step down. Rotation: 45 becomes 15, 20 becomes 0, and 0 wraps to 360.
     * Zoom: 10 becomes 8, 1 becomes 0, and 0 stays 0 because no branch matches. Each setProgress
     * goes through onProgressChanged, which posts the map change.
     */
    private void desc(int mode) {
        int currProgress = sBar.getProgress();
        if (mode == 5) {
            if (currProgress < ROTATE_MIN_SEEK && currProgress > 0) {
                sBar.setProgress(0);
            } else if (currProgress >= ROTATE_MIN_SEEK) {
                currProgress -= ROTATE_MIN_SEEK;
                sBar.setProgress(currProgress);
            } else if (currProgress == 0) {
                sBar.setProgress(MAX_ROTATE_SEEK);
            }

        } else if (mode == 3) {
            if (currProgress < ZOOM_MIN_SEEK && currProgress > 0) {
                sBar.setProgress(0);
            } else if (currProgress >= ZOOM_MIN_SEEK) {
                currProgress -= ZOOM_MIN_SEEK;
                sBar.setProgress(currProgress);
            }
        }
    }

    /**
     * Moves the bar one step up. Rotation: 300 becomes 330, 340 is capped at 360, and 360 wraps to
     * 0. Zoom: 10 becomes 12, 25 is capped at 26, and 26 is left unchanged.
     */
    private void incr(int mode) {
        int currProgress = sBar.getProgress();
        if (mode == 5) {
            if (currProgress == MAX_ROTATE_SEEK) {
                sBar.setProgress(0);
            } else if ((MAX_ROTATE_SEEK - currProgress) >= ROTATE_MIN_SEEK) {
                currProgress += ROTATE_MIN_SEEK;
                sBar.setProgress(currProgress);
            } else if ((MAX_ROTATE_SEEK - currProgress) < ROTATE_MIN_SEEK) {
                sBar.setProgress(MAX_ROTATE_SEEK);
            }
        } else if (mode == 3) {
            if (currProgress == MAX_ZOOM_SEEK) {
            } else if ((MAX_ZOOM_SEEK - currProgress) >= ZOOM_MIN_SEEK) {
                currProgress += ZOOM_MIN_SEEK;
                sBar.setProgress(currProgress);
            } else if ((MAX_ZOOM_SEEK - currProgress) < ZOOM_MIN_SEEK) {
                sBar.setProgress(MAX_ZOOM_SEEK);
            }
        }
    }

    public int getMode() {
        return currMode;
    }

    /**
     * Both this method and setScale first clear the registered pending runnables, then post a new
     * runnable that carries the topWnd given to setBarStyle.
     */
    private void setRotate(int degree) {
        removeFromHandle();
        RotateRunnable rotateRunnable = new RotateRunnable(degree, topWnd);
        SynoriaApplication.zorroHandler.post(rotateRunnable);
    }

    private void setScale(int prog) {
        removeFromHandle();
        ScaleRunnable scaleRunnable = new ScaleRunnable(prog, topWnd, scaleCallBack);
        SynoriaApplication.zorroHandler.post(scaleRunnable);
    }

    /**
     * The first step runs at once (delay 0), then once every 500 ms on the Timer's own background
     * thread. Holding minus from 90 in rotate mode gives 60, 30, 0, then 360. The touch handler
     * cancels the returned timer on up or cancel.
     */
    private Timer longDesc(final int mode) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                desc(mode);
            }
        }, 0, 500);
        return timer;
    }

    /**
     * Works like longDesc with the same timing, but steps upward through incr.
     */
    private Timer longIncr(final int mode) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                incr(mode);
            }
        }, 0, 500);
        return timer;
    }

    /**
     * Sets an extra listener that is told first about touches on the minus button, the plus button
     * and the bar. Its return value is ignored, so it cannot consume those events.
     */
    public void setNewOntouchListener(View.OnTouchListener l) {
        this.listener = l;
    }

}
