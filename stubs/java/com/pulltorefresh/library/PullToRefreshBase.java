// Stand-in for the pull-to-refresh library (not served): a view that wraps a scrolling view, shows a
// header (pull from start) or footer (pull from end) while it is dragged past its edge, and calls
// its OnRefreshListener / OnRefreshListener2 when released far enough.
package com.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

		/** Old names of PULL_FROM_START and PULL_FROM_END. */
		public static final Mode PULL_DOWN_TO_REFRESH = PULL_FROM_START;
		public static final Mode PULL_UP_TO_REFRESH = PULL_FROM_END;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The header or footer: one line of text that follows the pull. */
	class LoadingLayout extends TextView implements ILoadingLayout {
		CharSequence pullLabel = "Pull to refresh";
		CharSequence releaseLabel = "Release to refresh";
		CharSequence refreshingLabel = "Loading...";

		LoadingLayout(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			setVisibility(View.GONE);
		}

		@Override
		public void setPullLabel(CharSequence label) {
			pullLabel = label;
		}

		@Override
		public void setReleaseLabel(CharSequence label) {
			releaseLabel = label;
		}

		@Override
		public void setRefreshingLabel(CharSequence label) {
			refreshingLabel = label;
		}

		void show(int height, CharSequence label) {
			LayoutParams lp = (LayoutParams) getLayoutParams();
			lp.height = height;
			setLayoutParams(lp);
			setText(label);
			setVisibility(height > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/** Sets the labels of the header, the footer or both. */
	private class LoadingLayoutProxy implements ILoadingLayout {
		private final boolean start, end;

		LoadingLayoutProxy(boolean start, boolean end) {
			this.start = start;
			this.end = end;
		}

		@Override
		public void setPullLabel(CharSequence label) {
			if (start) mHeader.setPullLabel(label);
			if (end) mFooter.setPullLabel(label);
		}

		@Override
		public void setReleaseLabel(CharSequence label) {
			if (start) mHeader.setReleaseLabel(label);
			if (end) mFooter.setReleaseLabel(label);
		}

		@Override
		public void setRefreshingLabel(CharSequence label) {
			if (start) mHeader.setRefreshingLabel(label);
			if (end) mFooter.setRefreshingLabel(label);
		}
	}

	private Mode mMode = Mode.PULL_FROM_START;
	private Mode mLastEnabledMode = Mode.PULL_FROM_START;
	private T mRefreshableView;
	private LoadingLayout mHeader, mFooter;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private boolean mRefreshing;
	private boolean mScrollingWhileRefreshingEnabled;
	private boolean mBeingDragged;
	private boolean mPullingFromStart;
	private float mInitialY, mLastY;
	private final int mTouchSlop;
	private final int mRefreshHeight;

	public PullToRefreshBase(Context context) {
		this(context, (AttributeSet) null);
	}

	public PullToRefreshBase(Context context, Mode mode) {
		this(context, (AttributeSet) null);
		setMode(mode);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		// Unlike the library, XML attributes such as ptrMode are not read here, so the mode stays
		// PULL_FROM_START until setMode is called.
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshHeight = (int) (56 * context.getResources().getDisplayMetrics().density);
		mHeader = new LoadingLayout(context);
		mFooter = new LoadingLayout(context);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	/** Creates the view that this one wraps. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the wrapped view shows its first item at its top edge. */
	protected abstract boolean isReadyForPullStart();

	/** Whether the wrapped view shows its last item at its bottom edge. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
		if (mode != Mode.DISABLED) {
			mLastEnabledMode = mode;
		}
	}

	/** Gives back the last mode that allowed pulling, after a setMode(DISABLED). */
	public final void setCurrentMode() {
		setMode(mLastEnabledMode);
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	public final void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
		mScrollingWhileRefreshingEnabled = allowScrollingWhileRefreshing;
	}

	/** The indicator arrows are not drawn by this stand-in. */
	public void setShowIndicator(boolean showIndicator) {
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		return new LoadingLayoutProxy(includeStart, includeEnd);
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/** Shows the header as refreshing and calls the listener, as a pull from the start would. */
	public final void autoRefresh() {
		if (!mRefreshing) {
			startRefreshing(true);
		}
	}

	/** Shows the header as refreshing without calling the listener. */
	public final void setRefreshing() {
		// The library's setRefreshing() scrolls the header into view and then calls the refresh
		// listener, which this stub never does.
		mRefreshing = true;
		mHeader.show(mRefreshHeight, mHeader.refreshingLabel);
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeader.show(0, mHeader.pullLabel);
		mFooter.show(0, mFooter.pullLabel);
	}

	private void startRefreshing(boolean fromStart) {
		mRefreshing = true;
		LoadingLayout layout = fromStart ? mHeader : mFooter;
		layout.show(mRefreshHeight, layout.refreshingLabel);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (fromStart) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || mMode == Mode.MANUAL_REFRESH_ONLY) {
			return false;
		}
		if (mRefreshing && mScrollingWhileRefreshingEnabled) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mInitialY = mLastY = event.getY();
				mBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mRefreshing) {
					return true;
				}
				float dy = event.getY() - mInitialY;
				// Only the vertical distance from the down point is checked here. By default, the
				// library also drops a drag that moves further sideways than vertically.
				if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
					mBeingDragged = true;
					mPullingFromStart = true;
				} else if (dy < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
					mBeingDragged = true;
					mPullingFromStart = false;
				}
				mLastY = event.getY();
				break;
			default:
				break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mBeingDragged || mRefreshing) {
			return mBeingDragged;
		}
		float distance = Math.abs(event.getY() - mInitialY) / 2;
		LoadingLayout layout = mPullingFromStart ? mHeader : mFooter;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				layout.show((int) distance, distance >= mRefreshHeight ? layout.releaseLabel : layout.pullLabel);
				return true;
			case MotionEvent.ACTION_UP:
				mBeingDragged = false;
				// Past the threshold this starts refreshing even when no listener is set, and
				// ACTION_CANCEL below never refreshes. The library handles cancel like release,
				// and it refreshes only when a listener is set.
				if (distance >= mRefreshHeight) {
					startRefreshing(mPullingFromStart);
				} else {
					layout.show(0, layout.pullLabel);
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				mBeingDragged = false;
				layout.show(0, layout.pullLabel);
				return true;
			default:
				return true;
		}
	}
}
