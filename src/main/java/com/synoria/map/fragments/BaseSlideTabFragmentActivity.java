/*
 * Hosts a tabbed screen in which a horizontal row of inflated tab views sits above a ViewPager
 * whose pages are fragments, with helpers that subclasses call to set titles, tabs, icons and
 * unread badges. onCreate looks up the views and registers a size listener on the root layout,
 * then setMapCenterPoint fetches a position and place name on SynoriaApplication.zorroHandler and
 * hands the formatted title back to mHandler. Tab widths are computed from the screen width and
 * the portrait or landscape tab limit, both when tabs are built and again in changeWidth on each
 * configuration change. showFloatButton adds a draggable button that is clamped to the last
 * measured layout size; a press that moves no more than 5 pixels opens UserAgreementActivity. The
 * drag state fields (lastX, downX, clickormove, alertImgBtnParams) are shared between that touch
 * listener, its click listener and onConfigurationChanged.
 */
package com.synoria.map.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.buz.R;
import com.synoria.buz.login.activitys.UserAgreementActivity;
import com.synoria.map.adapters.PagerSlidingTabAdapter;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.views.CustomRelativeLayout;
import com.synoria.views.PagerSlidingTabStrip;

import java.util.List;

public class BaseSlideTabFragmentActivity extends BaseFragmentActivity implements View.OnClickListener {
    public ImageView searchIcon;
    private TextView searchTitle;
    public View halfTransparentView;
    private LinearLayout fragmentContainer;
    public PagerSlidingTabAdapter slidTabAdapter;
    /**
     * Tab counts at which each tab gets a fixed width of screen width divided by this number
     * instead of an even share; in portrait the limit is portraitNumber, in landscape
     * landspaceNumber.
     */
    public int landspaceNumber = 8;
    public int portraitNumber = 5;
    public ViewPager viewPager;
    public TextView titleTv;
    private ImageView nearLeftImg;
    public View llNearbyTitle;
    private TextView nearbyTitleTv;
    private LayoutInflater mInflater;
    public LinearLayout tabLayout;
    private ViewPager.OnPageChangeListener listener;
    public View filterBtn;
    public View sortBtn;
    private ImageView rightBtn;
    private final int SET_NEARBY_TITLE = 1;
    public View filterLayout;
    public String centerName;
    public MPoint mPoint;
    private PagerSlidingTabStrip pagerTabStrip;
    public MPoint mapCenterPoint;
    /**
     * Updated only by the root layout's size listener and used to keep the dragged float button
     * inside the layout.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Raw screen coordinates of the previous touch event, so each move shifts the button by the
     * distance since the last event rather than since the press.
     */
    private int lastX, lastY;
    public View sendMomentBtn;
    public ImageButton alertWinImg;
    /**
     * Largest margins that still keep a 60 dp button inside the layout; recomputed on every size
     * change and used to pull the button back after rotation.
     */
    private int maxLeftMargin;
    private int maxTopMargin;
    /**
     * Stays null until the float button is released at least once; onConfigurationChanged skips
     * the clamp while it is null.
     */
    private RelativeLayout.LayoutParams alertImgBtnParams;
    /**
     * True when the last press ended within 5 pixels of where it started, which the click listener
     * reads to tell a tap from a drag.
     */
    private boolean clickormove;
    private int downX;
    private int downY;
    /**
     * Built with the no-argument constructor during field initialisation, so it is bound to the
     * looper of the thread that creates the activity; this lets the background lookup in
     * setMapCenterPoint update the nearby title on that thread.
     */
    private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			case SET_NEARBY_TITLE:
				setNearTitleText((String)msg.obj);
				break;
			default:
				break;
			}
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_nearby_fragment_view);
        
        halfTransparentView = findViewById(com.dorlanor.R.id.viewId);
        searchTitle = (TextView) findViewById(com.dorlanor.R.id.search_textview);
        fragmentContainer = (LinearLayout) findViewById(com.dorlanor.R.id.fragment_container);
        // The size listener is the only place screenWidth, screenHeight and the two max margins
        // are set, so they stay 0 until the root layout has been measured. Example: w = 1080 and
        // Tools.dip2px returning 120 gives maxLeftMargin = 960.
        CustomRelativeLayout customRelativeLayout = (CustomRelativeLayout)findViewById(com.dorlanor.R.id.fragment_layout);
        customRelativeLayout.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
        	public void onSizeChanged(int w, int h, int oldw, int oldh)
        	{
        		screenWidth = w;
        		screenHeight = h;
        		maxLeftMargin = w - Tools.dip2px(BaseSlideTabFragmentActivity.this, 60);
        		maxTopMargin = h - Tools.dip2px(BaseSlideTabFragmentActivity.this, 60) ;
        	}
		});

        mInflater = LayoutInflater.from(this);
        tabLayout = (LinearLayout) findViewById(com.dorlanor.R.id.tab_layout);
        pagerTabStrip = (PagerSlidingTabStrip) findViewById(com.dorlanor.R.id.slidingTabStrip);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        findViewById(com.dorlanor.R.id.btnBack).setOnClickListener(this);
        rightBtn = (ImageView) findViewById(com.dorlanor.R.id.map_btn);
        rightBtn.setOnClickListener(this);
        titleTv = (TextView) findViewById(com.dorlanor.R.id.title);
        nearLeftImg = (ImageView) findViewById(com.dorlanor.R.id.near_left_img);
        llNearbyTitle = findViewById(com.dorlanor.R.id.ll_nearby_title);
        nearbyTitleTv = (TextView) findViewById(com.dorlanor.R.id.nearby_title);
        filterLayout = findViewById(com.dorlanor.R.id.filterLayout);
        searchIcon = (ImageView) findViewById(com.dorlanor.R.id.search_icon);
        filterBtn = findViewById(com.dorlanor.R.id.layout_filter);
        sendMomentBtn = findViewById(R.id.ll_send_moment);
        sortBtn = findViewById(com.dorlanor.R.id.layout_sort);
        // Runs last so every view is already found before the asynchronous title update can
        // arrive.
        setMapCenterPoint();
    }

    /**
     * The lookup runs on SynoriaApplication.zorroHandler, not on the UI thread; mPoint and
     * centerName are written there, so reading them right after this call may still see old
     * values.
     */
    public void setMapCenterPoint()
    {
    	SynoriaApplication.zorroHandler.post(new Runnable()
		{
			public void run()
			{
	        	mPoint = CTopWnd.GetPosition();
	        	CTopWnd.SetSearchCenter(mPoint.x, mPoint.y);
	        	CTopWnd.SetCurAdmin(mPoint.x, mPoint.y);
	        	centerName = CTopWnd.GetSearchCenterName();
	        	// Only the formatted string crosses back to the UI thread, through a
	        	// SET_NEARBY_TITLE message that mHandler passes to setNearTitleText.
	        	String str = Tools.formateString(com.dorlanor.R.string.sSearchAroundxxx, new String[]{centerName});
	        	mHandler.sendMessage(mHandler.obtainMessage(SET_NEARBY_TITLE, str));
			}
		});

    }
    /**
     * Replaces the normal title with the search text; the two views share the title slot, so only
     * one is shown at a time.
     */
    public void showSearchTitle(String title)
    {
        titleTv.setVisibility(View.GONE);
        searchTitle.setVisibility(View.VISIBLE);
        searchTitle.setText(title);
    }

    public void hideSearchIcon()
    {
        // INVISIBLE rather than GONE keeps the icon's space, so the surrounding layout does not
        // shift.
        if (searchIcon != null)
            searchIcon.setVisibility(View.INVISIBLE);
    }
    /**
     * Each call adds another fragment to fragment_container rather than replacing one, so repeated
     * calls stack fragments; commit is asynchronous, so the fragment is not attached when this
     * returns.
     */
    public void addFragment(Fragment fragment)
    {
        if (fragmentContainer.getVisibility() == View.GONE)
            fragmentContainer.setVisibility(View.VISIBLE);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(com.dorlanor.R.id.fragment_container, fragment);
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Hides the view with id slidingTabStrip, the same view held in pagerTabStrip; the tabLayout
     * field is left as it is.
     */
    public void setTabLayoutGone()
    {
        View tabLayout = findViewById(com.dorlanor.R.id.slidingTabStrip);
        if (tabLayout != null)
            tabLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records the position when the screen leaves the foreground, separately from mPoint,
        // which is set only by setMapCenterPoint.
        mapCenterPoint = CTopWnd.GetPosition();

    }

    /**
     * Page changes are observed through pagerTabStrip rather than by adding a listener to
     * viewPager directly.
     */
    public void setPagerSlidingPageChangeListener(ViewPager.OnPageChangeListener listener)
    {
        this.listener = listener;
        pagerTabStrip.setOnPageChangeListener(listener);
    }

    public void setTitleText(int resId)
    {
        titleTv.setText(resId);
    }

    public void setTitleText(String titleStr)
    {
        titleTv.setText(titleStr);
    }

    public void setNearTitleText(int resId)
    {
        nearbyTitleTv.setText(resId);
    }

    public void setNearTitleText(String str)
    {
        nearbyTitleTv.setText(str);
    }

    public void setNearTitleGone()
    {
        nearbyTitleTv.setVisibility(View.GONE);
        nearLeftImg.setVisibility(View.GONE);
    }

    public void setRightBtnShow()
    {
        rightBtn.setVisibility(View.VISIBLE);
    }

    public void setRightBtnGone()
    {
        rightBtn.setVisibility(View.GONE);
    }

    public void setRightBtnImg(int resId)
    {
        rightBtn.setImageResource(resId);
    }

    public void setOffscreenPageLimit(int count)
    {
        viewPager.setOffscreenPageLimit(count);
    }

    /**
     * strs must hold at least as many entries as listFragments. Example in portrait on a
     * 1080-pixel display: 7 fragments reach portraitNumber, so each tab is 1080 / 5 = 216 wide and
     * the row is wider than the screen; 3 fragments give 1080 / 3 = 360 each.
     */
    public void setFragmentTabs(List<Fragment> listFragments, String [] strs)
    {
        int size = listFragments.size();
        for (int i = 0; i < size; i++)
        {
            View view =  mInflater.inflate(R.layout.driver_tab_title_item, null);
            int widthSize;
            if (size >= portraitNumber && !isLandspace())
            {
                widthSize = getScreenWidth() / portraitNumber;
                view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth() / portraitNumber, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            else if (size >= landspaceNumber && isLandspace())
            {
                widthSize = getScreenWidth() / landspaceNumber;
                view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth() / landspaceNumber, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            else
            {
                // Dividing by size is reached only when size is at least 1, because the loop body
                // does not run for an empty list.
                widthSize = getScreenWidth() / size;
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }

            TextView tabName = (TextView)view.findViewById(com.dorlanor.R.id.tab_name);
            // Empty or null titles leave the text and size from the inflated layout; the 13 is in
            // scaled pixels, the TextView default unit.
            if (!TextUtils.isEmpty(strs[i]))
            {
                tabName.setText(strs[i]);
                tabName.setTextSize(13);
            }

            // The params passed to addView are the ones the child keeps, so widthSize, not the
            // params set on the view above, decides the tab width.
            tabLayout.addView(view, new LinearLayout.LayoutParams(widthSize, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        // Tabs must be built before the adapter is attached so tab i lines up with fragment i.
        slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), listFragments);
        viewPager.setAdapter(slidTabAdapter);
        pagerTabStrip.setViewPager(viewPager);
    }

    /**
     * imgIds and strIds must hold at least as many entries as listFragments, and showPos is
     * scrolled to with animation after the adapter is attached.
     */
    public void setFragmentTabs(List<Fragment> listFragments, int[] imgIds, int[] strIds, String[] brandNames, int showPos)
    {
        int size = listFragments.size();
        for (int i = 0; i < size; i++)
        {
            View view =  mInflater.inflate(com.dorlanor.R.layout.nearby_tab_title_item, null);

            int widthSize;
            if (size >= portraitNumber && !isLandspace())
            {
                widthSize = getScreenWidth() / portraitNumber;
                view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth() / portraitNumber, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            else if (size >= landspaceNumber && isLandspace())
            {
                widthSize = getScreenWidth() / landspaceNumber;
                view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth() / landspaceNumber, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            else
            {
                widthSize = getScreenWidth() / size;
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }

            TextView tabName = (TextView)view.findViewById(com.dorlanor.R.id.tab_name);
            ImageView tabImg = (ImageView)view.findViewById(com.dorlanor.R.id.tab_img);
            // Brand names win where present. Example with 4 tabs and 2 brand names: tabs 0 and 1
            // show the names, tabs 2 and 3 fall back to strIds, and a strIds entry of 0 leaves the
            // layout's own text.
            if (brandNames != null && i < brandNames.length)
                tabName.setText(brandNames[i]);
            else if (strIds[i] != 0)
                tabName.setText(strIds[i]);

            tabImg.setImageResource(imgIds[i]);

            tabLayout.addView(view, new LinearLayout.LayoutParams(widthSize, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), listFragments);
        viewPager.setAdapter(slidTabAdapter);
        pagerTabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(showPos, true);
    }

    /**
     * tabPos must be a valid child index of tabLayout and that tab's view must contain
     * unread_msg_number; a count of 0 or less clears and hides the badge.
     */
    public void setUnreadCount(int tabPos, long count)
    {
        TextView unreadNumTv = (TextView) tabLayout.getChildAt(tabPos).findViewById(com.dorlanor.R.id.unread_msg_number);
        if( count > 0) {
            unreadNumTv.setText( "" + count);
            unreadNumTv.setVisibility(View.VISIBLE);
        } else {
            unreadNumTv.setText("");
            unreadNumTv.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the other overloads, widths are set only when the tab count reaches the portrait or
     * landscape limit; below it, addView gives each tab the default params of tabLayout.
     */
    public void setFragmentTabs(List<Fragment> listFragments, int [] imgIds, String [] strs, int showPos)
    {
        int size = listFragments.size();
        for (int i = 0; i < size; i++)
        {
            View view =  mInflater.inflate(com.dorlanor.R.layout.nearby_tab_title_item, null);
            if (size >= portraitNumber && !isLandspace())
            {
                view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth() / portraitNumber, LinearLayout.LayoutParams.MATCH_PARENT));
            }

            if (size >= landspaceNumber && isLandspace())
            {
                view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth() / landspaceNumber, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            TextView tabName = (TextView)view.findViewById(com.dorlanor.R.id.tab_name);
            ImageView tabImg = (ImageView)view.findViewById(com.dorlanor.R.id.tab_img);
            tabName.setText(strs[i]);
            tabImg.setImageResource(imgIds[i]);
            tabLayout.addView(view);
        }

        slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), listFragments);
        viewPager.setAdapter(slidTabAdapter);
        pagerTabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(showPos, true);
    }


    public int getCurrItem()
    {
        return viewPager.getCurrentItem();
    }

    /**
     * -1 is treated as no position and leaves the current page unchanged.
     */
    public void setCurrItem(int pos)
    {
        if (pos != -1)
            viewPager.setCurrentItem(pos);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * newImgIds is indexed by tab position, so it normally holds both icon states side by side.
     * Only the two named tabs are updated, e.g. moving from 0 to 2 resets tab 0 and highlights tab
     * 2, leaving the rest as they were.
     */
    public void changeTabIcon(int [] newImgIds, int lastPos, int targetPos)
    {
        LinearLayout lastLL = (LinearLayout) tabLayout.getChildAt(lastPos);
        ImageView lastImgView = (ImageView)lastLL.findViewById(com.dorlanor.R.id.tab_img);
        lastImgView.setImageResource(newImgIds[lastPos]);

        LinearLayout targetLL = (LinearLayout) tabLayout.getChildAt(targetPos);
        ImageView targetImgView = (ImageView) targetLL.findViewById(com.dorlanor.R.id.tab_img);
        targetImgView.setImageResource(newImgIds[targetPos]);

    }

    public PagerSlidingTabStrip getTabStrip()
    {
        return pagerTabStrip;
    }

    public LinearLayout getTabLayout()
    {
        return tabLayout;
    }

    /**
     * Reads the default display's width in pixels each time, so after a rotation it reports the
     * new width.
     */
    public int getScreenWidth()
    {
        getWindow();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        return display.getWidth();
    }

    public boolean isLandspace()
    {
        Configuration mConfiguration = getResources().getConfiguration();
        int ori = mConfiguration.orientation;

        if (ori == Configuration.ORIENTATION_LANDSCAPE)
            return true;
        else
            return false;

    }

    /**
     * Tabs are resized at once, but the float button clamp is delayed 100 ms, which gives layout
     * time to run the size listener that recomputes maxLeftMargin and maxTopMargin for the new
     * orientation.
     */
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        changeWidth();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(null != alertImgBtnParams){
                    int leftMargin= alertImgBtnParams.leftMargin ;
                    int topMargin = alertImgBtnParams.topMargin;
                    Debuglog.i("buttonmargin", "leftMargin="+leftMargin+",topMargin="+topMargin);
                    // Only the upper bound is clamped. Example: after rotating, a button saved
                    // with topMargin 1500 and a new maxTopMargin of 960 moves up to 960; a margin
                    // below the limit is kept.
                    if(maxTopMargin <= topMargin){
                        alertImgBtnParams.topMargin = maxTopMargin;
                    }else{
                        alertImgBtnParams.topMargin = topMargin;
                    }
                    if(maxLeftMargin <= leftMargin){
                        alertImgBtnParams.leftMargin = maxLeftMargin;
                    }else{
                        alertImgBtnParams.leftMargin = leftMargin;
                    }
                    Debuglog.i("buttonmargin", "maxLeft="+maxLeftMargin+",maxTop="+maxTopMargin+",leftMargin="+ alertImgBtnParams.leftMargin+",topMargin="+ alertImgBtnParams.topMargin);
                    alertImgBtnParams.setMargins( alertImgBtnParams.leftMargin,alertImgBtnParams.topMargin, 0, 0);
                    alertWinImg.setLayoutParams(alertImgBtnParams);
                }

            }
        },100);
    }
    
    /**
     * Makes the window as wide as the display, then applies the same width rule as setFragmentTabs
     * to every existing tab, using the child count as the tab count. The else branch splits the
     * width evenly, whereas tabs from the third setFragmentTabs keep their default width until
     * this runs.
     */
    private void changeWidth()
    {
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
        int size = tabLayout.getChildCount();
        for (int i = 0; i < size; i++)
        {
            if (size >= portraitNumber && !isLandspace())
            {
                tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth() / portraitNumber, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            else if (size >= landspaceNumber && isLandspace())
            {
                tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth() / landspaceNumber, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            else
            {
                tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth() / size, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }
    }
    
    /**
     * Starts at 60 and becomes the top of the window's visible frame the first time the window
     * gains focus, so callers that read it earlier get 60.
     */
    private int titleHeight = 60;
    public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    if(hasFocus){
	        Rect frame = new Rect();     
	        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
	        titleHeight = frame.top;
	    }
	}
    public int getTitleHeight(){
        return titleHeight;
    }
    
    /**
     * Looks up the button each time, so repeated calls reuse the same view and replace its
     * listeners. The flag picks one of two partner backgrounds and is captured for the click
     * listener.
     */
    public void showFloatButton(final boolean bExpedia){
        alertWinImg = (ImageButton) findViewById(R.id.alert_window_imagebtn);
        alertWinImg.setVisibility(View.VISIBLE);
        alertWinImg.setBackgroundResource(bExpedia ? R.drawable.partner_expedia : R.drawable.partner_viator);
        alertWinImg.setOnTouchListener(new View.OnTouchListener() {
            int l;
            int r;
            int t;
            int b;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getAction is compared without masking, so only single-pointer down, move and up
                // events reach the cases below.
                int ea = event.getAction();
                switch (ea) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    downX = lastX;
                    downY = lastY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    
                    // The button is moved with layout() directly, which lasts only until the next
                    // layout pass; ACTION_UP turns the result into margins so the position
                    // survives.
                    int dx =(int)event.getRawX() - lastX;
                    int dy =(int)event.getRawY() - lastY;
                    l = v.getLeft() + dx;
                    t = v.getTop() + dy;
                    r = v.getRight() + dx;
                    b = v.getBottom() + dy;
                    // Each edge is clamped and the opposite edge rebuilt from the view size.
                    // Example: width 120, screenWidth 1080, left 1000 gives right 1120, so right
                    // becomes 1080 and left 960.
                    if (l < 0) {
                        l = 0;
                        r = l + v.getWidth();
                    }
                    if (r > screenWidth) {
                        r =  screenWidth;
                        l = r - v.getWidth();
                    }
                    if (t < 0) {
                        t = 0;
                        b = t + v.getHeight();
                    }
                    if (b > screenHeight) {
                        b = screenHeight;
                        t = b - v.getHeight();
                    }
                    v.layout(l,t,r,b);

                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    
                    int x = (int) (event.getRawX() - downX);
                    int y = (int) (event.getRawY() - downY);
                    // Up to 5 pixels of travel in each direction still counts as a tap; anything
                    // more is a drag and suppresses the click.
                    if (Math.abs(x) <= 5 && Math.abs(y) <= 5) {
                        clickormove = true;
                    }else{
                        clickormove = false;
                    }
                    // Fresh 60 dp square params carry the dragged position as margins, so later
                    // layout passes keep the button where it was dropped; onConfigurationChanged
                    // reuses these same params.
                    alertImgBtnParams = new RelativeLayout.LayoutParams(
                           Tools.dip2px(BaseSlideTabFragmentActivity.this, 60), Tools.dip2px(BaseSlideTabFragmentActivity.this, 60));
                    alertImgBtnParams.leftMargin = v.getLeft();
                    alertImgBtnParams.topMargin = v.getTop();
                    Debuglog.i("buttonmargin", "onTounch leftMargin="+v.getLeft()+",topMargin="+v.getTop());
                    alertImgBtnParams.setMargins(v.getLeft(), v.getTop(), 0, 0);
                    v.setLayoutParams(alertImgBtnParams);
                    break;
                default:
                    break;
                }
                // Returning false lets the view's own touch handling run, which is what fires the
                // click listener after ACTION_UP has already set clickormove.
                return false;
            }
        });
        alertWinImg.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                if (clickormove) {
                    Intent intent = new Intent(BaseSlideTabFragmentActivity.this,
                            UserAgreementActivity.class);
                    // The type extra is 5 when the flag passed to showFloatButton is true and 6
                    // otherwise.
                    intent.putExtra("type",
                            bExpedia?5:6);
                    BaseSlideTabFragmentActivity.this.startActivity(intent);
                }
            }
        });
    }
}
