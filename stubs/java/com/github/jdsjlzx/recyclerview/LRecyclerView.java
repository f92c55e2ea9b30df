// Stand-in for the LRecyclerView library (not served): a RecyclerView that refreshes when pulled down
// at its top and loads more when scrolled to its end, through an LRecyclerViewAdapter.
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnNetWorkErrorListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

public class LRecyclerView extends RecyclerView {

	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;
	private boolean mPullRefreshEnabled = true;
	private boolean mLoadMoreEnabled = true;
	private boolean mRefreshing;
	private boolean mLoadingMore;
	private boolean mNoMore;
	private float mLastY = -1;
	private final int mRefreshHeight;
	private TextView mRefreshHeader;
	private TextView mFooter;

	public LRecyclerView(Context context) {
		this(context, null);
	}

	public LRecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mRefreshHeight = (int) (56 * context.getResources().getDisplayMetrics().density);
		mRefreshHeader = new TextView(context);
		mRefreshHeader.setGravity(Gravity.CENTER);
		mRefreshHeader.setText("Loading...");
		mRefreshHeader.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mFooter.setPadding(0, mRefreshHeight / 4, 0, mRefreshHeight / 4);
		mFooter.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (adapter instanceof LRecyclerViewAdapter) {
			LRecyclerViewAdapter lAdapter = (LRecyclerViewAdapter) adapter;
			// The pull header goes in as header view 0 of the wrapping adapter, so that adapter's
			// getHeaderViewsCount and item positions count it as one more header.
			// LRecyclerViewAdapter keeps its refresh header apart from the header views.
			lAdapter.addHeaderViewAt(0, mRefreshHeader);
			lAdapter.setFooterView(mFooter);
		}
		super.setAdapter(adapter);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	public void setPullRefreshEnabled(boolean enabled) {
		mPullRefreshEnabled = enabled;
	}

	public void setLoadMoreEnabled(boolean enabled) {
		mLoadMoreEnabled = enabled;
		if (!enabled) {
			mFooter.setVisibility(View.GONE);
		}
	}

	/** Ends a refresh or a load of more items. */
	public void refreshComplete() {
		if (mRefreshing) {
			mRefreshing = false;
			setHeaderHeight(0);
		}
		if (mLoadingMore) {
			mLoadingMore = false;
			if (!mNoMore) {
				mFooter.setVisibility(View.GONE);
			}
		}
	}

	/** With true, scrolling to the end loads nothing more and the footer says so. */
	public void setNoMore(boolean noMore) {
		mLoadingMore = false;
		mNoMore = noMore;
		mFooter.setOnClickListener(null);
		if (noMore) {
			mFooter.setText("No more");
			mFooter.setVisibility(View.VISIBLE);
		} else {
			mFooter.setVisibility(View.GONE);
		}
	}

	/** Shows a "network error" footer; tapping it calls the listener. */
	public void setOnNetWorkErrorListener(final OnNetWorkErrorListener listener) {
		mLoadingMore = false;
		mFooter.setText("Network error, tap to retry");
		mFooter.setVisibility(View.VISIBLE);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mFooter.setOnClickListener(null);
				mFooter.setText("Loading...");
				mLoadingMore = true;
				listener.reload();
			}
		});
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mRefreshHeader.getLayoutParams();
		lp.height = Math.max(0, height);
		mRefreshHeader.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mLastY == -1) {
			mLastY = event.getRawY();
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = event.getRawY() - mLastY;
				mLastY = event.getRawY();
				if (mPullRefreshEnabled && !mRefreshing && mRefreshListener != null && !canScrollVertically(-1)
						&& (dy > 0 || mRefreshHeader.getHeight() > 0)) {
					setHeaderHeight(mRefreshHeader.getHeight() + (int) (dy / 2));
					return true;
				}
				break;
			default:
				mLastY = -1;
				if (mPullRefreshEnabled && !mRefreshing && mRefreshListener != null) {
					if (mRefreshHeader.getHeight() >= mRefreshHeight) {
						mRefreshing = true;
						mNoMore = false;
						mFooter.setVisibility(View.GONE);
						setHeaderHeight(mRefreshHeight);
						mRefreshListener.onRefresh();
					} else {
						setHeaderHeight(0);
					}
				}
				break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
		if (state == SCROLL_STATE_IDLE && mLoadMoreEnabled && mLoadMoreListener != null && !mLoadingMore
				&& !mRefreshing && !mNoMore && !canScrollVertically(1)) {
			mLoadingMore = true;
			mFooter.setText("Loading...");
			mFooter.setVisibility(View.VISIBLE);
			mLoadMoreListener.onLoadMore();
		}
	}
}
