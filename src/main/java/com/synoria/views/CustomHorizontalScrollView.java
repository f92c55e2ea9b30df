/*
 * Horizontal scroller that steps through items and shows or hides outside left and right indicator
 * views depending on scroll position. setLeftView, setRightView and setItemNum must be called
 * before any scrolling, since onScrollChanged and the step methods use them. The float scrollX
 * tracks the step target and is reset to the exact edge offsets in onScrollChanged. When the user
 * drags while at either edge, parentView is allowed to intercept touches again, so the enclosing
 * ViewPager can take over.
 */
package com.synoria.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView extends HorizontalScrollView {

	public CustomHorizontalScrollView(Context context) {
		super(context);
	}
	
	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		
		
	}
	
	public ViewPager parentView;
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		// The right end is child width minus own width, e.g. a 1200-pixel child in a 400-pixel
		// view ends at scroll offset 800.
		int width = getChildAt(0).getWidth();
		
		int distance = getScrollX();
		
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			
			if (getParent() != null) {
				
				if ((width - getWidth()) == distance) {    //右边滑到头
					
					setParentScroll();
				}
				if (distance == 0) {    //左边滑到头
					
					setParentScroll();
				}
				
			}
			
			
		}
		
		return super.onTouchEvent(ev);
	}
	
	/**
	 * Passing false lets parentView and its ancestors intercept touch events again.
	 */
	public void setParentScroll() {      
		if (null != parentView) {

			parentView.requestDisallowInterceptTouchEvent(false); 
		}
		
	}
	
   float  scrollX =0;
	private View leftView;
	private View rightView;
	private int itemNum;
	private int itemWidth;
	

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		int currentX = getScrollX();
		int w = getChildAt(0).getWidth();
		// Only the exact edge offsets hide an indicator; any position in between shows both.
		if (currentX == 0) {
			scrollX = 0;
			leftView.setVisibility(View.GONE);
			rightView.setVisibility(View.VISIBLE);
		}else if (currentX == (w - getWidth())) {
			scrollX = w - getWidth();
			leftView.setVisibility(View.VISIBLE);
			rightView.setVisibility(View.GONE);
	
		}else {
			leftView.setVisibility(View.VISIBLE);
			rightView.setVisibility(View.VISIBLE);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	
	public void scrollLeft() {
		int left = getScrollX();
		if (left >= itemWidth) {
			left   = left -itemWidth;
			smoothScrollTo(left, 0);
			rightView.setVisibility(View.VISIBLE);
		}
		
		if (left ==0) {
			leftView.setVisibility(View.GONE);
		}
		
		
		int w = getChildAt(0).getWidth();
		// The step is child width divided by itemNum, e.g. 1000 pixels over 5 items moves 200 per
		// call. An itemNum of zero throws ArithmeticException.
		int imWidth = w/itemNum;
				scrollX -=imWidth;
				smoothScrollTo((int)scrollX, 0);
				
				if (scrollX == 0) {
					leftView.setVisibility(View.GONE);
				}
		
	}
	
	public void scrollRight() {
		int w = getChildAt(0).getWidth();
		int imWidth = w/itemNum;
		scrollX +=imWidth;
		smoothScrollTo((int)scrollX, 0);
		leftView.setVisibility(View.VISIBLE);

		// The right indicator hides only when scrollX lands exactly on the maximum offset.
		if (scrollX == getChildAt(0).getWidth() - getWidth()) {
			rightView.setVisibility(View.GONE);
		}
	}
	
	
	public void setItemNum(int item){
		itemNum = item;
	}
	


	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}




	public void setLeftView(View leftView) {
		this.leftView = leftView;
	}

	public void setRightView(View rightView) {
		this.rightView = rightView;
	}

	
	

	
}
