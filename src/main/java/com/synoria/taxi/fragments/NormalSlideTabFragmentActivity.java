/*
 * Hosts a set of fragments in a ViewPager under a row of inflated tab views, with a title bar, a
 * send button and a back button. Subclasses call setFragmentTabs to inflate one tab view per
 * fragment into tabLayout, give the pager a PagerSlidingTabAdapter and link the tab strip to that
 * pager. Later calls move between pages, swap tab icons or scroll the strip to center a tab. On a
 * configuration change the tab views are resized so that a long row fits a fixed number of tabs
 * across the screen. Clicks on send and back reach an onClick that is empty unless a subclass
 * overrides it.
 */
package com.synoria.taxi.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.adapters.PagerSlidingTabAdapter;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.views.PagerSlidingTabStrip;

import java.util.List;

public class NormalSlideTabFragmentActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	public ViewPager viewPager;
	public View filterLayout;
	public View sortBtn;
	public View filterBtn;
	private LayoutInflater mInflater ;
	private PagerSlidingTabStrip pagerTabStrip;
	private TextView titleTv;
	private TextView send_btn;
	private LinearLayout tabLayout;
	/**
	 * Tab counts at which onConfigurationChanged stops giving each tab full width and gives it a
	 * fixed share of the screen width, for landscape and for portrait.
	 */
	public int landspaceNumber = 8;
	public int portraitNumber = 5;
	private PagerSlidingTabAdapter slidTabAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_normal_slide_tabfragment);
		mInflater = LayoutInflater.from(this);
		tabLayout = (LinearLayout)findViewById(com.dorlanor.R.id.tab_layout);
		pagerTabStrip = (PagerSlidingTabStrip)findViewById(com.dorlanor.R.id.slidingTabStrip);
		viewPager = (ViewPager)findViewById(R.id.viewpager);
		titleTv = (TextView)findViewById(com.dorlanor.R.id.top_bar_title);
		send_btn = (TextView)findViewById(com.dorlanor.R.id.send_btn);
		// The send button is shown and routed to this activity's onClick, as is the back button
		// below.
		send_btn.setOnClickListener(this);
		send_btn.setVisibility(View.VISIBLE);
		findViewById(com.dorlanor.R.id.btnBack).setOnClickListener(this);
	}
	
	public void setPagerSlidingPageChangeListener(ViewPager.OnPageChangeListener listen){
		pagerTabStrip.setOnPageChangeListener(listen);
	}

	public void setTitleText(int resId){
		titleTv.setText(resId);
	}
	public void setTitleText(String titleStr){
		titleTv.setText(titleStr);
	}
	public void setOffscreenPageLimit(int limit){
		viewPager.setOffscreenPageLimit(limit);
	}

	/**
	 * strs holds string resource ids, and an entry of 0 leaves that tab's name as inflated; strs
	 * must have at least frags.size() entries. Each call appends its tab views to those already in
	 * tabLayout. The pager gets its adapter before the strip is linked to it, and showPos is
	 * selected last, with smooth scrolling.
	 */
	public void setFragmentTabs(List<Fragment> frags,int[] imgsId,int[] strs,int showPos){
		int fragSize = frags.size();
		for (int i = 0; i < fragSize; i++) {
			View tabView = mInflater.inflate(R.layout.activity_normal_tab, null);
			TextView textView = (TextView)tabView.findViewById(com.dorlanor.R.id.tab_name);
			if (strs[i] != 0) {
				textView.setText(strs[i]);
			}
			tabLayout.addView(tabView);
		}
		slidTabAdapter= new PagerSlidingTabAdapter(getSupportFragmentManager(), frags);
		viewPager.setAdapter(slidTabAdapter);
		pagerTabStrip.setViewPager(viewPager);
		viewPager.setCurrentItem(showPos, true);
	}
	
	/**
	 * Same steps as the resource-id overload, but every entry of strs is set as literal tab text,
	 * so none is skipped.
	 */
	public void setFragmentTabs(List<Fragment> frags,int[] imgsId,String[] strs,int showPos){
		int fragSize = frags.size();
		for (int i = 0; i < fragSize; i++) {
			View tabView = mInflater.inflate(R.layout.activity_normal_tab, null);
			TextView textView = (TextView)tabView.findViewById(com.dorlanor.R.id.tab_name);
			textView.setText(strs[i]);
			tabLayout.addView(tabView);
		}
		slidTabAdapter= new PagerSlidingTabAdapter(getSupportFragmentManager(), frags);
		viewPager.setAdapter(slidTabAdapter);
		pagerTabStrip.setViewPager(viewPager);
		viewPager.setCurrentItem(showPos, true);
	}
	
	public int getCurrItem(){
		return viewPager.getCurrentItem();
	}
	public void setCurrItem(int pos){
		// -1 means leave the page unchanged; any other value goes to ViewPager, which clamps it
		// into the adapter's range.
		if (pos!= -1) {
			viewPager.setCurrentItem(pos);
		}
	}
	@Override
	public void onClick(View v) {
	}
	/**
	 * 变更tab图标
	 * @param imgIds
	 * @param oldPos
	 * @param newPos
	 */
	public void changeTabIcon(int[] imgIds,int oldPos,int newPos){
		// Each tab view must be a LinearLayout whose first child is an ImageView. Both the old and
		// the new tab take the icon at their own index in imgIds, so the caller chooses which
		// array, selected or normal icons, is passed.
		LinearLayout oldView =(LinearLayout) tabLayout.getChildAt(oldPos);
		ImageView oldImgView = (ImageView) oldView.getChildAt(0);
		oldImgView .setImageResource(imgIds[oldPos]);
		LinearLayout newView =(LinearLayout) tabLayout.getChildAt(newPos);
		ImageView newImgView = (ImageView) newView.getChildAt(0);
		newImgView  .setImageResource(imgIds[newPos]);
	}
	
	public PagerSlidingTabStrip getTabStrip(){
		return pagerTabStrip;
	}
	public LinearLayout getTabLayout(){
		return tabLayout;
	}

	protected void selectMode(int index)
	{
		LinearLayout titleview = (LinearLayout)tabLayout.getChildAt(index);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int fromX = titleview.getLeft();
		// Centers the tab on screen: with a 1080 px screen, a tab at left 600 and width 200,
		// scroll = 600 - 540 + 100 = 160.
		int scroll = fromX - (screenWidth / 2) + (titleview.getWidth()/2);
		pagerTabStrip.smoothScrollTo(scroll,0);
	}

	public int getScreenWidth(){
		getWindow();
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Display.getWidth gives the width in pixels for the current orientation.
		int screenWidth = display.getWidth();
		return screenWidth;
	}
	
	public boolean isLandspace(){
		Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息  
		if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return true;
		}else {
			return false;
		}
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		android.view.WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		int width = display.getWidth();
		// The window is stretched to the current display width before the tabs are resized against
		// that width.
		lp.width = width;
		this.getWindow().setAttributes(lp);
		int childSize = tabLayout.getChildCount();
		for (int i = 0; i < childSize; i++) {
			// Any orientation other than landscape counts as portrait. Example: 6 tabs in portrait
			// on a 1080 px screen give each tab 1080 / 5 = 216 px, so the row scrolls; landscape
			// needs 8 or more tabs, and with fewer each tab gets MATCH_PARENT.
			if ((childSize >= portraitNumber) && (!isLandspace())) {
				tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams((getScreenWidth()/portraitNumber), LinearLayout.LayoutParams.MATCH_PARENT));
			}else if((childSize >=landspaceNumber) && isLandspace()){
				tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams((getScreenWidth()/landspaceNumber), LinearLayout.LayoutParams.MATCH_PARENT));
			}else {
				tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			}
		}
		super.onConfigurationChanged(newConfig);
	}
}
