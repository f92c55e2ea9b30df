/*
 * Base activity for a tabbed pager screen with a top title, a nearby-search title and a right-hand
 * map button. onCreate inflates the layout and looks up the views. It then queues work on the
 * application's shared handler that takes the current map position as search center and admin area
 * and builds a search-around title. That title comes back through mHandler into the nearby title
 * view. Subclasses call setFragmentTabs to add one title view per fragment and bind the pager,
 * adapter and sliding strip, and use the setters to change the titles and the right button.
 */
package com.synoria.taxi.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.buz.R;
import com.synoria.map.adapters.PagerSlidingTabAdapter;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.views.PagerSlidingTabStrip;

import java.util.List;

public class DriverOrderListActivity extends BaseFragmentActivity  implements View.OnClickListener {
private LayoutInflater mInflater;
private LinearLayout tabLayout;
private PagerSlidingTabStrip pagerTabStrip;
private ViewPager viewPager;
private PagerSlidingTabAdapter slidTabAdapter;
private TextView   nearbyTitleTv,titleTv;
private ImageView nearLeftImg,rightBtn;
private View llNearbyTitle;
/**
 * Message code that mHandler uses to set the nearby title text carried in msg.obj.
 */
private final int SET_NEARBY_TITLE = 1;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_new_nearby_fragment_view);
	mInflater = LayoutInflater.from(this);
	tabLayout = (LinearLayout)findViewById(com.dorlanor.R.id.tab_layout);
	pagerTabStrip = (PagerSlidingTabStrip)findViewById(com.dorlanor.R.id.slidingTabStrip);
    viewPager = (ViewPager)findViewById(R.id.viewpager);
    findViewById(com.dorlanor.R.id.btnBack).setOnClickListener(this);
    rightBtn =(ImageView)findViewById(com.dorlanor.R.id.map_btn);
    rightBtn.setOnClickListener(this);
    titleTv = (TextView)findViewById(com.dorlanor.R.id.title);
    nearLeftImg = (ImageView)findViewById(com.dorlanor.R.id.near_left_img);
    llNearbyTitle = findViewById(com.dorlanor.R.id.ll_nearby_title);
	nearbyTitleTv = (TextView) findViewById(com.dorlanor.R.id.nearby_title);
	// Runs on the thread that owns zorroHandler's looper; the result is sent back as a message
	// instead of touching views here.
	SynoriaApplication.zorroHandler.post(new Runnable() {
		@Override
		public void run() {
			MPoint point=CTopWnd.GetPosition();
			CTopWnd.SetSearchCenter(point.x, point.y);//当前点设为查找中心点
			CTopWnd.SetCurAdmin(point.x, point.y);
			String searchTitle=Tools.formateString(com.dorlanor.R.string.sSearchAroundxxx,new String[]{CTopWnd.GetSearchCenterName()});
			// obtainMessage puts the title into msg.obj, which handleMessage casts back to String.
			mHandler.sendMessage(mHandler.obtainMessage(SET_NEARBY_TITLE, searchTitle));
		}
	});
}

public void setPagerSlidingPageChangeListener(ViewPager.OnPageChangeListener listener){
	// The listener is set on the sliding strip, not on the pager directly.
	pagerTabStrip.setOnPageChangeListener(listener);
}

public void setTitleText(int id){
	titleTv.setText(id);
}
public void setTitleText(String text){
	titleTv.setText(text);
}
public void setNearTitleText(int id){
	nearbyTitleTv.setText(id);
}
public void setNearTitleText(String text){
	nearbyTitleTv.setText(text);
}
public void setNearTitleGone(){
	nearbyTitleTv.setVisibility(View.GONE);
	nearLeftImg.setVisibility(View.GONE);
}

public void setRightBtnShow(){
	rightBtn.setVisibility(View.VISIBLE);
}
public void setRightBtnGone(){
	rightBtn.setVisibility(View.GONE);
}
public void setRightBtnImg(int id){
	rightBtn.setImageResource(id);
}
public void setOffscreenPageLimit(int limit) {
	viewPager.setOffscreenPageLimit(limit);
}
/**
 * 设置标签列表
 */
public void setFragmentTabs(List<Fragment> flist,int[] imgs,int[] strs,int showPos){
	// strs must have at least flist.size() entries; tabs are appended to tabLayout without
	// clearing, so calling twice duplicates the title views.
	int size = flist.size();
	for(int i = 0 ; i < size; i++){
		View v = mInflater.inflate(R.layout.driver_tab_title_item, null) ;
		TextView tv = (TextView)v.findViewById(com.dorlanor.R.id.tab_name);
		tv.setText(strs[i]);
		tabLayout.addView(v);
	}
	// A new adapter over the support fragment manager is created on each call.
	slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), flist);
	viewPager.setAdapter(slidTabAdapter);
	pagerTabStrip.setViewPager(viewPager);
	// showPos must be a valid index into flist; the switch is animated.
	viewPager.setCurrentItem(showPos, true);
}

public void setFragmentTabs(List<Fragment> flist, int[] imgs, String[] strs, int showPos) {
	int size = flist.size();
	for (int i = 0; i < size; i++) {
		View v = mInflater.inflate(com.dorlanor.R.layout.nearby_tab_title_item, null);
		TextView tv = (TextView) v.findViewById(com.dorlanor.R.id.tab_name);
		ImageView img = (ImageView) v.findViewById(com.dorlanor.R.id.tab_img);
			// Text width is set to wrap content so the label sizes to its text next to the icon.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv.getLayoutParams();
			params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			tv.setLayoutParams(params);
		tv.setText(strs[i]);
		// imgs also needs one resource per fragment.
		img.setImageResource(imgs[i]);
		tabLayout.addView(v);
	}
	slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), flist);
	viewPager.setAdapter(slidTabAdapter);
	pagerTabStrip.setViewPager(viewPager);
	viewPager.setCurrentItem(showPos, true);
}


public int getCurrItem(){
	return viewPager.getCurrentItem();
}

@Override
public void onClick(View v){

}
/**
 * 改变指定的item图标
 */
public void changeTabIcon(int[] newImgs,int lastPos,int targetPos){
	 // The tabs at lastPos and targetPos must each be a LinearLayout whose first child is an
	 // ImageView; newImgs is indexed by the same positions, so it must cover both.
	 LinearLayout ll = (LinearLayout) tabLayout.getChildAt(lastPos);
	 ImageView iv = (ImageView)ll.getChildAt(0);
	 iv.setImageResource(newImgs[lastPos]);
	 ll = (LinearLayout) tabLayout.getChildAt(targetPos);
	 iv = (ImageView)ll.getChildAt(0);
	 iv.setImageResource(newImgs[targetPos]);
}

public LinearLayout getTabLayout(){
	return tabLayout;
}
/**
 * Created without a looper argument, so it handles messages on the looper of the thread that
 * builds the activity.
 */
private Handler mHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case SET_NEARBY_TITLE:
				// Views are touched only here, on that thread.
				setNearTitleText((String)msg.obj);
				break;
			default:
				break;
		}
	}
};
}
