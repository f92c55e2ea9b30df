/*
 * Extends RecyclerView with scroll-position, size-change and simple tap or long-press callbacks
 * for a chat list. Scrolling reports on every step whether the list sits at the bottom. Touch
 * handling times the press itself: a timer started on press posts a message to a handler, which
 * invokes the long-click listener, while movement beyond 10 pixels or release cancels the timer,
 * and a release under 500 ms counts as a click.
 */
package com.synoria.buz.chat.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.synoria.utils.Debuglog;

import java.util.Timer;
import java.util.TimerTask;

public class ChatRecyclerView extends RecyclerView {
    private final String TAG = "ChatRecyclerView";

    private OnBottomCallback mOnBottomCallback;
    private long start;
    private float startX ,startY;
    private Timer timer;
    private final int HANDLER_LONGCLICK = 1;
    public OnLongClickListener onLongClickListener;
    public OnClickListener onClickListener;
    public SizeChangedListener sizeChangedListener;

    public interface OnBottomCallback {
        void onBottom();
        void onMiddle();
    }

    public interface OnLongClickListener {
        void onLongClick();
    }

    public interface OnClickListener {
        void onClick();
    }

    public interface SizeChangedListener{
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    public void setOnBottomCallback(OnBottomCallback onBottomCallback) {
        mOnBottomCallback = onBottomCallback;
    }

    public ChatRecyclerView(final Context context){
        this(context,null);
    }


    public ChatRecyclerView(final Context context, final  @Nullable AttributeSet attrs){
        this(context,attrs,0);
    }

    public ChatRecyclerView(final Context context,final @Nullable AttributeSet attrs, final int defStyle){
        super(context,attrs,defStyle);
    }

    /**
     * Runs on each scroll step, so the callback fires repeatedly: onBottom while at the end,
     * onMiddle otherwise.
     */
    @Override
    public void onScrolled(int dx, int dy) {

        if (mOnBottomCallback != null) {
            if (isSlideToBottom()) mOnBottomCallback.onBottom();
            else mOnBottomCallback.onMiddle();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Debuglog.i(TAG,"onSizeChanged:"+Math.abs(h-oldh));
        if (sizeChangedListener!=null){
            sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    /**
     * Bottom means visible extent plus scrolled offset reaches the total range, e.g. extent 800,
     * offset 1200, range 2000 gives 2000 >= 2000, so true; offset 1100 gives false.
     */
    public boolean isSlideToBottom() {
        return ChatRecyclerView.this != null && (ChatRecyclerView.this.computeVerticalScrollExtent() + ChatRecyclerView.this.computeVerticalScrollOffset() >= ChatRecyclerView.this.computeVerticalScrollRange());
    }


    /**
     * The timer fires on its own background thread; routing through this handler, bound to the
     * looper of the thread that creates the view, runs the long-click listener on that thread
     * instead.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case HANDLER_LONGCLICK:
                    onLongClickListener.onLongClick();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()){
            // Returning true here claims the gesture so the later move and up events for it reach
            // this method.
            case MotionEvent.ACTION_DOWN:
                start = System.currentTimeMillis();
                startX = e.getX();
                startY = e.getY();

                // a press held for 500 ms without moving counts as a long click
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(HANDLER_LONGCLICK);
                    }
                },500);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Straight-line distance from the press point; e.g. moving 6 px across and 8 px
                // down gives 10, which is not over the limit, so the long press survives.
                double distance = Math.sqrt((e.getX() - startX) * (e.getX() - startX) + (e.getY() - startY) * (e.getY() - startY));
                if (distance>10&&timer!=null){
                    timer.cancel();
                    timer = null;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (timer!=null){
                    timer.cancel();
                    timer = null;
                }
                // Measured from the press time, so a release under 500 ms counts as a click even
                // if the finger moved; onClickListener must be set by then.
                if (System.currentTimeMillis()-start<500){
                    onClickListener.onClick();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }

    public void setOnLongClickListener(OnLongClickListener onLongClickListener){
        this.onLongClickListener = onLongClickListener;
    }

    public void setOnClickListener(OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    public void setSizeChangedListener(SizeChangedListener sizeChangedListener){
        this.sizeChangedListener = sizeChangedListener;
    }
}
