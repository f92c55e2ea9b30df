/*
 * Turns raw touches on a frame layout into single-tap and double-tap callbacks. onTouchEvent
 * counts a tap when a down is followed within 250 ms by an up that is no more than 100 px away on
 * either axis, and it hands each tap to onSingleClick. The first tap arms a 500 ms timer: a second
 * tap before the timer fires reports a double click, and otherwise the timer reports a single
 * click. Both timers are posted to and removed from the view's own queue with postDelayed and
 * removeCallbacks. Every event is still passed on to the superclass.
 */
package com.synoria.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.synoria.utils.Debuglog;

public class DoubleClickView extends FrameLayout
{
	@SuppressLint("NewApi")
	public DoubleClickView(Context context, AttributeSet attrs,  int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public DoubleClickView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public DoubleClickView(Context context)
	{
		super(context);
	}

	/**
	 * Position of the last down. Later moves and the up are measured against it.
	 */
	int mDownX = 0;
	int mDownY = 0;
	int mTempX = 0;
	int mTempY = 0;
	private final static int MAX_INTERVAL_FOR_CLICK = 250;
	private final static int MAX_DISTANCE_FOR_CLICK = 100;
	private final static int MAX_DOUBLE_CLICK_INTERVAL = 500;
	/**
	 * True from a down until the up arrives, the finger strays too far, the gesture is cancelled,
	 * or 250 ms pass.
	 */
	boolean mIsWaitUpEvent = false;
	/**
	 * Fires 250 ms after a down. Clearing the flag sends a later up through the outer else branch,
	 * so a long press never counts as a tap.
	 */
	Runnable mTimerForUpEvent = new Runnable()
	{
		public void run()
		{
			if (mIsWaitUpEvent)
			{
				Debuglog.d(LOG_TAG, "The mTimerForUpEvent has executed, so set the mIsWaitUpEvent as false");
				mIsWaitUpEvent = false;
			}
			else
			{
				Debuglog.d(LOG_TAG, "The mTimerForUpEvent has executed, mIsWaitUpEvent is false,so do nothing");
			}
		}
	};

	String LOG_TAG = "click";

	@Override
	@SuppressWarnings("deprecation")
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean bRet = false;
		// Only a pending gesture or a fresh down enters the tap logic. Any other event goes
		// straight to the superclass.
		if (mIsWaitUpEvent || event.getAction() == MotionEvent.ACTION_DOWN)
		{

			switch (event.getAction())
			{
			case MotionEvent.ACTION_MOVE:
				mTempX = (int) event.getX();
				mTempY = (int) event.getY();
				// Distance is checked per axis, not as a straight line. For example, moving from a
				// down at (20, 20) to (150, 20) differs by 130 on x and cancels the tap.
				if (Math.abs(mTempX - mDownX) > MAX_DISTANCE_FOR_CLICK || Math.abs(mTempY - mDownY) > MAX_DISTANCE_FOR_CLICK)
				{
					mIsWaitUpEvent = false;
					removeCallbacks(mTimerForUpEvent);
					Debuglog.d(LOG_TAG, "The move distance too far:cancel the click");
				}
				bRet = super.onTouchEvent(event);
				break;

			case MotionEvent.ACTION_DOWN:
				mDownX = (int) event.getX();
				mDownY = (int) event.getY();
				mIsWaitUpEvent = true;
				this.postDelayed(mTimerForUpEvent, MAX_INTERVAL_FOR_CLICK);
				bRet = super.onTouchEvent(event);
				break;
			case MotionEvent.ACTION_UP:
				mTempX = (int) event.getX();
				mTempY = (int) event.getY();
				if (Math.abs(mTempX - mDownX) > MAX_DISTANCE_FOR_CLICK || Math.abs(mTempY - mDownY) > MAX_DISTANCE_FOR_CLICK)
				{
					mIsWaitUpEvent = false;
					removeCallbacks(mTimerForUpEvent);
					Debuglog.d(LOG_TAG, "The touch down and up distance too far:cancel the click");
					bRet = super.onTouchEvent(event);
				}
				else
				{
					mIsWaitUpEvent = false;
					removeCallbacks(mTimerForUpEvent);
					// The up came within 250 ms and stayed within 100 px, so it counts as one tap.
					onSingleClick();
					bRet = super.onTouchEvent(event);
				}

				break;
			case MotionEvent.ACTION_CANCEL:
				mIsWaitUpEvent = false;
				removeCallbacks(mTimerForUpEvent);
				Debuglog.d(LOG_TAG, "The touch cancel state:cancel the click");
				bRet = super.onTouchEvent(event);
				break;
			default:
				Debuglog.d(LOG_TAG, "irrelevant MotionEvent state:" + event.getAction());
				bRet = super.onTouchEvent(event);
				break;

			}
			return bRet;
		}
		else
		{
			bRet = super.onTouchEvent(event);
		}
		return bRet;
	}

	/**
	 * True between a first tap and either a second tap or the 500 ms timeout.
	 */
	boolean mIsWaitDoubleClick = false;
	Runnable mTimerForSecondClick = new Runnable()
	{
		public void run()
		{
			if (mIsWaitDoubleClick)
			{
				Debuglog.d(LOG_TAG, "The mTimerForSecondClick has executed,so as a singleClick");
				if (onSingeLeClickListener != null)
				{
					onSingeLeClickListener.singleClick();
				}
				mIsWaitDoubleClick = false;
			}
			else
			{
				Debuglog.d(LOG_TAG, "The mTimerForSecondClick has executed, the doubleclick has executed ,so do thing");
			}
		}
	};

	/**
	 * Decides between a single and a double click. Taps at 0 ms and 300 ms give one doubleClick
	 * and remove the timer. A lone tap gives singleClick when the timer fires at 500 ms. A null
	 * listener drops the event, but the flag still resets.
	 */
	public void onSingleClick()
	{
		if (mIsWaitDoubleClick)
		{
			if (onDoubleClickListener != null)
			{
				onDoubleClickListener.doubleClick();
			}
			mIsWaitDoubleClick = false;
			removeCallbacks(mTimerForSecondClick);
		}
		else
		{
			mIsWaitDoubleClick = true;
			this.postDelayed(mTimerForSecondClick, MAX_DOUBLE_CLICK_INTERVAL);
		}
	}

	private OnSingeLeClickListener onSingeLeClickListener;
	private OnDoubleClickListener onDoubleClickListener;

	public void setOnSingleClickListener(OnSingeLeClickListener onSingeLeClickListener)
	{
		this.onSingeLeClickListener = onSingeLeClickListener;
	}

	
	public void setOnDoubleClickListener(OnDoubleClickListener onDoubleClickListener)
	{
		this.onDoubleClickListener = onDoubleClickListener;
	}

	public interface OnSingeLeClickListener
	{
		public void singleClick();
	}
	public interface OnDoubleClickListener
	{
		public void doubleClick();
	}
}
