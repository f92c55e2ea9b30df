/*
 * A relative layout that acts as a drag panel: vertical swipes change its height between a
 * collapsed height (defaultShowHeight in dp) and showMaxHeight, with an optional middle height.
 * onInterceptTouchEvent decides whether to take a mostly vertical drag away from child views.
 * onTouch then resizes the layout params on each move and, on release, picks a target height. An
 * AsyncTask steps toward that target on a worker thread and applies each step on the UI thread.
 * The touch handler and the tasks share contentLayoutParams, slideState, isSliding and
 * isFullVisible, and the listener hears onOpen or onClose after a full animation and
 * onAssignHeight before a middle snap.
 */
package com.synoria.views;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.synoria.map.adapters.UpAndDownListener;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.Tools;

public class UpAndDownRelativeLayout extends RelativeLayout implements View.OnTouchListener{
	private Context mContext;
	private UpAndDownListener upAndDownListener;
	/**
	 * In dp. Once vertical travel passes this, onInterceptTouchEvent compares vertical and
	 * horizontal travel.
	 */
	private int moveMinValue=20;
	/**
	 * Raw screen coordinates used by onTouch. onInterceptTouchEvent resets xDown and yDown to zero
	 * on each down, and onTouch reads that as "no start point yet".
	 */
	private float xDown, 
	              yDown, 
                  xMove, 
                  yMove, 
                  yUp;
	/**
	 * Expanded height in pixels, set through setMaxHeight. Drags and UpMenuScrollTask clamp to it.
	 */
	private int showMaxHeight;
	private int defaultShowHeight=60;
	/**Whether the layout is supported assign a height**/
	private boolean isSupportAssignHeight=false;
	/**
	 * Params of this view, changed in place and re-applied with setLayoutParams. Both tasks reload
	 * it from getLayoutParams before animating.
	 */
	private RelativeLayout.LayoutParams contentLayoutParams;
	private boolean isFullVisible=false;				//Whether the pop-up window is fully visible
	private VelocityTracker mVelocityTracker;
	private int screenHeigh;
	/**
	 * Holds DO_NOTHING, SHOWING, HIDEING or HIDEING_2. checkSlideState sets it once a drag passes
	 * touchSlop, and it returns to DO_NOTHING on down and at the end of each task.
	 */
	private int slideState;			//Slide state
	public static final int DO_NOTHING = 0;                //Standby
    public static final int SHOWING = 1;                  //Showing
    private boolean isSliding;                            //Slip or not
    private int touchSlop;                                //System constants: return touch event can be understood as the sliding distance, exceed this distance if interpreted as sliding
    public static final int SNAP_VELOCITY = 200;                        //synthesis velocity 
    /**
     * While false, the next measure pass forces the collapsed height. isOnce(false, ...) makes
     * that happen again.
     */
    private boolean once=false;	
    public static final int HIDEING = 3;//Hide state
    public static final int HIDEING_2 = 4;
    
    private boolean isShowMid=false;                    //Whether to display the height of the middle 
    /**
     * Raw y at the gesture start. Unlike yDown it is not moved during HIDEING drags, so release
     * decisions use the whole drag distance.
     */
    public float downY;
    private boolean isSlide=true;
    
    
	public void setListener(UpAndDownListener upAndDownListener) {
		this.upAndDownListener = upAndDownListener;
	}
	
	
	
	
	public void setDefaultShowHeight(int defaultShowHeight) {
		this.defaultShowHeight = defaultShowHeight;
	}
	public void isOnce(boolean once, boolean isFullVisible) {
		this.once = once;
		this.isFullVisible = isFullVisible;
	}
	
	public void setIsSupportAssignHeight(boolean isSupportAssignHeight){
		this.isSupportAssignHeight=isSupportAssignHeight;
	}
	
	public boolean isSupportAssignHeight(){
		return this.isSupportAssignHeight;
	}

	/**
	 * When the panel is open, the new height is applied through a Handler 10 ms later rather than
	 * directly. The Handler binds to the calling thread, so that thread needs a Looper, as the UI
	 * thread has.
	 */
	public void setMaxHeight(int h) {
		this.showMaxHeight = h;
		if (this.isFullVisible && contentLayoutParams!=null) {
			contentLayoutParams.height=h;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					setLayoutParams(contentLayoutParams);
				}
			},10);
		}
		
	}
	
	public int getShowMaxH() {
		return this.showMaxHeight;
	}
	
	
	public boolean isShowMid() {
		return this.isShowMid;
	}
	
	int measureCount=0;
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Debuglog.i("jdoe", "我调用了"+measureCount+++"次");
		// On the first measure only, the layout collapses to defaultShowHeight and reports the
		// stored open state to the listener. Setting once afterwards lets later passes measure
		// normally.
		if (!once) {
			if (contentLayoutParams==null) {
				contentLayoutParams=(RelativeLayout.LayoutParams)getLayoutParams();
			}
			if (contentLayoutParams!=null) {
				contentLayoutParams.height=Tools.dip2px(mContext, defaultShowHeight);
				setLayoutParams(contentLayoutParams);
			}
			if(null != upAndDownListener){
				if (isFullVisible) {
					upAndDownListener.onOpen();
				} else {
					upAndDownListener.onClose();
				}
			}
			this.once=true;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// contentLayoutParams is cached here, and also on the first measure pass.
		contentLayoutParams=(RelativeLayout.LayoutParams)getLayoutParams();
		super.onLayout(changed, left, top, right, bottom);
	}

	public UpAndDownRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext=context;
		init();
	}
	
	public UpAndDownRelativeLayout(Context context) {
		super(context);
		this.mContext=context;
		init();
	}

	/**
	 * The screen height feeds the quarter-screen release threshold, and touchSlop is the movement
	 * needed before a drag starts.
	 */
	private void init() {
		this.screenHeigh=Tools.getScreenHeight(mContext);
		setOnTouchListener(this);
		ViewConfiguration configuration = ViewConfiguration.get(mContext);
        touchSlop = configuration.getScaledTouchSlop();
	}
	
	public void isSlide(boolean isSlide){
		this.isSlide=isSlide;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// While sliding is enabled, every event is consumed. With isSlide false the method returns
		// false and leaves the touch to other handlers.
		boolean isHandler=true;
		if (!isSlide) {
			return false;
		}
		// Every event, including DOWN, is added so the velocity read on UP covers the whole
		// gesture.
		createVelocityTracker(event);//calculate touch event speed
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDown = event.getRawX();
			yDown=event.getRawY();
			downY=event.getRawY();
			slideState=DO_NOTHING;
			break;
		case MotionEvent.ACTION_UP:
			yUp=event.getRawY();
			// Nothing snaps unless checkSlideState marked a drag, so a tap only recycles the
			// tracker.
			if (isSliding) {
				Debuglog.i("upandDown","slidestate=="+slideState);
				switch (slideState) {
				// Upward drag started while not fully open. Example: on a 1920 px screen, a drag
				// of more than 480 px upward or a fling faster than 200 px/s opens fully. In
				// assign mode, a panel still below the middle height stops at the middle instead.
				case HIDEING:
					if (shouldScrollToContentFromUpMenu()) {
						if(isSupportAssignHeight){
				    		int midHeight=Tools.dp2Px(mContext,Constant.POI_DEFAULT_SHOW_HEIGHT_MID);
				    		if(midHeight > contentLayoutParams.height){
				    			scrollToMid(Tools.dp2Px(mContext,Constant.POI_DEFAULT_SHOW_HEIGHT_MID));
				    		}else{
				    			scrollToContentFromUpMenu();
				    		}
				    	}else{
				    		scrollToContentFromUpMenu();
				    	}
					} else {
						// The drag was too short and slow to open. In assign mode, a height above
						// half the middle stays at the middle unless flung; otherwise the panel
						// collapses.
						if(isSupportAssignHeight){
				    		int midHeight=Tools.dp2Px(mContext,Constant.POI_DEFAULT_SHOW_HEIGHT_MID);
				    		if(contentLayoutParams.height > midHeight/2 && getScrollVelocity()<SNAP_VELOCITY){
				    			scrollToMid(Tools.dp2Px(mContext,Constant.POI_DEFAULT_SHOW_HEIGHT_MID));
				    		}else{
				    			scrollToUpMenu();
				    		}
				    	}else{
				    		scrollToUpMenu();
				    	}
					}
					
					break;
				// Downward drag, either from fully open (SHOWING) or from a partly open panel
				// (HIDEING_2).
				case SHOWING:
				case HIDEING_2:
					if (shouldScrollToUpMenu()) {
						if(isSupportAssignHeight){
				    		int midHeight=Tools.dp2Px(mContext,Constant.POI_DEFAULT_SHOW_HEIGHT_MID);
				    		if(midHeight/2 < contentLayoutParams.height){
				    			// From a partly open panel, a fling faster than 200 px/s collapses
				    			// the panel, and a slower release settles at the middle.
				    			if (slideState==HIDEING_2) {
					    			if (getScrollVelocity()>SNAP_VELOCITY) {
					    				scrollToUpMenu();
									}else if (midHeight/2<contentLayoutParams.height) {
										scrollToMid(Tools.dp2Px(mContext,Constant.POI_DEFAULT_SHOW_HEIGHT_MID));
									}else{
										scrollToUpMenu();
									}
				    			}else{
				    				scrollToMid(Tools.dp2Px(mContext,Constant.POI_DEFAULT_SHOW_HEIGHT_MID));
				    			}
				    			
				    		}else{
				    			scrollToUpMenu();
				    		}
				    	}else{
				    		scrollToUpMenu();
				    	}
					} else {
						// A release 8 px or less below the start reopens the panel fully.
						scrollToContentFromUpMenu();
					}
					break;
				}
			}
			recycleVelocityTracker();
			break;

		case MotionEvent.ACTION_MOVE:
			// Zero coordinates mean onInterceptTouchEvent saw the DOWN but this handler did not,
			// so the first MOVE only records the start point.
			if (xDown==0 && yDown==0) {
				xDown = event.getRawX();
				yDown=event.getRawY();
				downY=event.getRawY();
				return isHandler;
			}
			xMove = event.getRawX();
			yMove=event.getRawY();
			int moveDistanceX = (int) (xMove - xDown);
			int moveDistanceY=(int) (yMove-yDown);
			// MATCH_PARENT is a negative constant that would break the height arithmetic, so it is
			// replaced with showMaxHeight.
			if(contentLayoutParams.height==LayoutParams.MATCH_PARENT){
				contentLayoutParams.height=showMaxHeight;
			}
			int tempheight=contentLayoutParams.height;
			// A move is ignored at either bound: at or above max while the finger moves up, or at
			// or below the collapsed height while it moves down.
			if (!(tempheight>=showMaxHeight&&moveDistanceY<0)) {
				if (tempheight<=Tools.dp2Px(mContext, defaultShowHeight)&&moveDistanceY>0) {
					break;
				}
			}else{
				break;
			}
			
			checkSlideState(moveDistanceX, moveDistanceY);
			// SHOWING measures from showMaxHeight with the total drag: max 1000 and 150 px down
			// gives 850. The hide states use per-move deltas, because yDown is rebased each move:
			// a height of 300 and 20 px up gives 320.
			switch (slideState) {
			case SHOWING:
				int tHeight=showMaxHeight-moveDistanceY;
	            contentLayoutParams.height = tHeight;
	            setLayoutParams(contentLayoutParams);
				break;
			case HIDEING:
			case HIDEING_2:
				int t=contentLayoutParams.height;
				contentLayoutParams.height = t - moveDistanceY;
				yDown = event.getRawY();
				setLayoutParams(contentLayoutParams);
			}
			break;
		default:
			break;
		}
		return isHandler;
	}
	
	/**
	 * slide back to Content
	 */
	public void scrollToContentFromUpMenu() {
		new UpMenuScrollTask().execute(new Integer[] {300 });
	}
	
	/**
	 * The finger must end more than 8 px below where it started.
	 */
	private boolean shouldScrollToUpMenu() {
		float temp=yUp-downY;
        return temp>8;
    }
	
	private boolean shouldScrollToContentFromUpMenu() {
		float tY=yUp-downY;
        return ((downY-yUp>screenHeigh/4) || getScrollVelocity()>SNAP_VELOCITY)&&tY<0;
    }
	
	/**
	 * Must run before recycleVelocityTracker, because the tracker is null afterwards.
	 */
	private int getScrollVelocity() {
		// Units are pixels per second. Only the absolute vertical velocity is returned.
		mVelocityTracker.computeCurrentVelocity(1000);
        int velocity = (int) mVelocityTracker.getYVelocity();
        return Math.abs(velocity);
    }
	
	public void scrollToUpMenu() {
		new UpMenuScrollTask().execute(new Integer[] { -300 });
	}
	
	/**
	 * The listener learns the target height before the animation starts.
	 */
	public void scrollToMid(int height) {
		if (null != upAndDownListener) {
			upAndDownListener.onAssignHeight(height);
		}
		new ScrollMidTask(height).execute(new Integer[] {300 });
	}
	
	/**
	 * Steps the height by speed every 10 ms on a worker thread, and publishProgress applies each
	 * step on the UI thread. Example: from 1000 with speed -300 and a collapsed height of 180 px,
	 * the steps are 700 and 400, then 100 clamps to 180, which only onPostExecute applies.
	 */
	class UpMenuScrollTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... speed) {
			isShowMid=false;
			contentLayoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
			int height = contentLayoutParams.height;
			while (true) {
				height = height + speed[0]; 
                if (height >= showMaxHeight) {
                	height=showMaxHeight;
                	break;
                }
                if (height <=Tools.dp2Px(mContext, defaultShowHeight)) {
    				height=Tools.dp2Px(mContext, defaultShowHeight);
    				break;
    			}
                isScrolling=true;
                publishProgress(new Integer[]{height});
                sleep(10L);
			}
			// The sign of speed decides the resulting state: positive means opened, negative means
			// closed.
			if (speed[0]>0) {
				isFullVisible=true;
				isScrolling=false;
			} else {
				isFullVisible=false;
			}
			slideState=DO_NOTHING;
            isSliding = false;
			return height;
		}
		
		@Override
		protected void onProgressUpdate(Integer... height) {
			contentLayoutParams.height = height[0];
			setLayoutParams(contentLayoutParams);
			unFocusBindView();
		}
		
		@Override
		protected void onPostExecute(Integer height) {
			contentLayoutParams.height = height;
			setLayoutParams(contentLayoutParams);
			if (null==upAndDownListener) {
				return;
			}
			if(isFullVisible){
				upAndDownListener.onOpen();
			} else {
				upAndDownListener.onClose();
			}
		}

	}
	/**
	 * Animates only upward, since speed is added until the height reaches scrollHeight. Example:
	 * starting at 900 with a target of 600, the first step jumps straight to 600 with no
	 * intermediate frames.
	 */
	class ScrollMidTask extends AsyncTask<Integer, Integer, Integer>{
		private int scrollHeight;
		public ScrollMidTask(int scrollHeight) {
			this.scrollHeight=scrollHeight;
		}
		@Override
		protected Integer doInBackground(Integer... speed) {
			isShowMid=true;
			contentLayoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
			int height = contentLayoutParams.height;
			// An open panel laid out as MATCH_PARENT is treated as showMaxHeight so the step
			// arithmetic starts from real pixels.
			if(height==LayoutParams.MATCH_PARENT && isFullVisible){
				height=showMaxHeight;
			}
			isFullVisible=false;
			while (true) {
				height = height + speed[0]; 
                if (height >= scrollHeight) {
                	height=scrollHeight;
                	break;
                }
                publishProgress(new Integer[]{height});
                sleep(10L);
			}
			slideState=DO_NOTHING;
			isSliding = false;
			return height;
		}
		
		@Override
		protected void onProgressUpdate(Integer... height) {
			contentLayoutParams.height = height[0];
			setLayoutParams(contentLayoutParams);
			unFocusBindView();
		}
		
		@Override
		protected void onPostExecute(Integer height) {
			contentLayoutParams.height = height;
			setLayoutParams(contentLayoutParams);
		}
	}
	
	
	/**
	 * Whether to allow scroll menu
	 */
	private void checkSlideState(int moveDistanceX, int moveDistanceY) {
		// When not fully open, any vertical move past touchSlop starts a drag: up gives HIDEING,
		// down gives HIDEING_2. When open, only a downward move with horizontal travel under
		// touchSlop starts SHOWING, and it re-anchors the layout to the parent's bottom. isSliding
		// blocks re-evaluation until a task clears it.
		if (!isFullVisible) {
			if (!isSliding&&Math.abs(moveDistanceY)>=touchSlop&&moveDistanceY<0) {
				isSliding = true;
				slideState = HIDEING;
			}else if (!isSliding&&Math.abs(moveDistanceY)>=touchSlop&&moveDistanceY>0) {
				isSliding = true;
				slideState=HIDEING_2;
			}
		}else if (!isSliding&&Math.abs(moveDistanceY) >= touchSlop
                && moveDistanceY > 0 && (Math.abs(moveDistanceX) < touchSlop)) {
            isSliding = true;
            slideState = SHOWING;
            contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            setLayoutParams(contentLayoutParams);
        }
	}
	private void createVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            // get a dynamic velocity tracker entity
            mVelocityTracker = VelocityTracker.obtain();
        }
        // joined in the current event time maneuvers List
        mVelocityTracker.addMovement(event);
    }
	
	
	public boolean isShow(){
		return isFullVisible;
	}
	
	/**
	 * Opens more slowly than a released drag, at 50 px per 10 ms step instead of 300.
	 */
	public void showView() {
		new UpMenuScrollTask().execute(new Integer[] {50 });
		
	}

	public void hideView() {
		new UpMenuScrollTask().execute(new Integer[] { -50 });
	}
	
	public void toggle(){
		if (isFullVisible) {
			hideView();
		} else {
			showView();
		}
	}
	
	
	/**
	 * Perform a mobile will cause the effect of visual elements in the animation could not be focused 
	 */
	private void unFocusBindView() {
		this.setPressed(false);
		this.setFocusable(false);
		this.setFocusableInTouchMode(false);
	}
	
	/**sleep**/
	private void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	private void recycleVelocityTracker() {
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }
	
	/**
	 * Is there swipe event
	 */
	  private boolean isScrolling = false; 

	  /** Start moving the coordinates of the page */  
	  float xDown1 = 0;  
	  /**
	   * Local coordinates of the gesture start, kept apart from the raw ones onTouch uses.
	   */
	  float yDown1 = 0;   
	  boolean bScrollUpDown = false; 
	/**
	 * Intercept or deliver
	 **/
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;  
	  switch (ev.getAction()) {  
	    case MotionEvent.ACTION_DOWN:  
	         isScrolling = false;   
	         xDown = 0;  
	         yDown = 0;   
	         xDown1 = ev.getX();  
	         yDown1 = ev.getY(); 
	         bScrollUpDown=false;
	         result = super.onInterceptTouchEvent(ev);  
	         break;    
	    case MotionEvent.ACTION_MOVE: 
		         float disX, disY;    
		         float xMove = ev.getX();  
		         float yMove = ev.getY();       
		         disX = xMove - xDown1; 
		         disY = yMove - yDown1; 
		         
		        if(Math.abs((int) disY) > Tools.dp2Px(mContext, moveMinValue)) {
		        	bScrollUpDown  = Math.abs(disX*1000) < Math.abs(disY*1000);
		        }
		        result = bScrollUpDown; 
		        break;    
	  case MotionEvent.ACTION_UP:  
	  default:
	  result = super.onInterceptTouchEvent(ev);  
	  break; 
	  } 
	return result;
	}
}
