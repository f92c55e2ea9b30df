/*
 * Hosts the travel book screen as a slide-tab activity with one recommended tab, a search entry
 * and a toggle for showing local place names. Work that touches CTopWnd is posted to zorroHandler,
 * and the results come back to the views through mHandler messages. LOCAL_IMAGE follows the
 * onResume check of whether the toggle should show, and LOCAL follows a preference change so the
 * fragments reload. isShowLocalButton is written on the zorroHandler thread before LOCAL_IMAGE is
 * sent, and it is read when that message is handled.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.synoria.CTopWnd;
import com.synoria.map.fragments.BaseSlideTabFragmentActivity;
import com.synoria.map.fragments.FriendsFragment;
import com.synoria.map.fragments.PartnerFragment;
import com.synoria.map.fragments.RecommendFragment;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.dorlanor.R;

import java.util.ArrayList;
import java.util.List;

public class TravelBookFragmentActivity extends BaseSlideTabFragmentActivity  {
	private RecommendFragment recommend;
	private FriendsFragment friends;
	private PartnerFragment partner;
    private ImageView localImg;
    /**
     * These are message codes for mHandler; LOCAL_IMAGE and LOCAL must stay distinct.
     */
    private final int LOCAL_IMAGE = 5;
    private final int LOCAL = 6;
    /**
     * Set from CTopWnd in the runnable that onResume posts, and read only in the LOCAL_IMAGE case.
     */
    private boolean isShowLocalButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
        setRightBtnGone();
        setTitleText(R.string.sTravelBook);
        searchIcon.setVisibility(View.VISIBLE);
        titleTv.setOnClickListener(this);
        setRightBtnGone();

		// The tabs are built before the tab layout is set to gone.
		fillTab();
		setTabLayoutGone();
	}
	
    private void fillTravelBookTab() {
    	localImg = (ImageView) findViewById(R.id.local_img);
        localImg.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        setOffscreenPageLimit(3);
        List<Fragment> mFragmentList = new ArrayList<Fragment>();
        recommend = new RecommendFragment();
        recommend.setFlagType(2);
        mFragmentList.add(recommend);
        // DateUtils.isDayNight picks the day or night variant of the tab icon, and the label is
        // the same in both cases.
        if (DateUtils.isDayNight()) {
        	setFragmentTabs(mFragmentList, new int[] {R.drawable.selector_recommended_trip }, new int[] { R.string.sRecommended }, null, 0);
		} else {
			 setFragmentTabs(mFragmentList, new int[] {R.drawable.selector_recommended_trip_night }, new int[] { R.string.sRecommended }, null, 0);
		}
    }
    
    private void fillTab() {
    	localImg = (ImageView) findViewById(R.id.local_img);
        localImg.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        setOffscreenPageLimit(3);
        List<Fragment> mFragmentList = new ArrayList<Fragment>();
        recommend = new RecommendFragment();
        recommend.setFlagType(2);
        mFragmentList.add(recommend);
        if (DateUtils.isDayNight()) {
        	setFragmentTabs(mFragmentList, new int[] {R.drawable.selector_recommended_trip }, new int[] { R.string.sRecommended }, null, 0);
		} else {
			 setFragmentTabs(mFragmentList, new int[] {R.drawable.selector_recommended_trip_night }, new int[] { R.string.sRecommended }, null, 0);
		}
    }
    
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Tapping the title or the search icon opens RecomendSearchActivity with category 1 and
		// the current mPoint.
		case R.id.title:
		case R.id.search_icon:
			Intent intent = new Intent(this, RecomendSearchActivity.class);
			intent.putExtra("category", 1);
			intent.putExtra("point", mPoint);
			startActivity(intent);
			break;
		case R.id.btnBack:
			finish();
			break;
		case R.id.local_img:
			// Flips the saved local-name state and updates the icon at once. It then sets engine
			// preference 4 to the new value on zorroHandler and sends LOCAL so the fragments
			// reload with it.
			if (SettingUtil.getInstance().getShowLocalNameState()) {
				SettingUtil.getInstance().saveShowLocalNameState(false);
				localImg.setImageResource(R.drawable.icon_local_switch_off);
	            SynoriaApplication.zorroHandler.post(new Runnable() {
					@Override
					public void run() {
						CTopWnd.setPrefValue(4, 0, false);
						mHandler.sendEmptyMessage(LOCAL);
					}
				});
			}else {
				SettingUtil.getInstance().saveShowLocalNameState(true);
				localImg.setImageResource(R.drawable.icon_local_switch_on);
	            SynoriaApplication.zorroHandler.post(new Runnable() {
					@Override
					public void run() {
						CTopWnd.setPrefValue(4, 1, false);
						mHandler.sendEmptyMessage(LOCAL);
					}
				});
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The button's visibility depends on CTopWnd, so it is queried on every resume and then
		// applied on the UI thread through LOCAL_IMAGE.
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				isShowLocalButton = CTopWnd.IsShowLocalAddressBtn();
				mHandler.sendEmptyMessage(LOCAL_IMAGE);
			}
		});
	}
	
	/**
	 * Created with the default constructor while the activity object is constructed, so it is
	 * bound to the main thread's looper and its cases may change views.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOCAL_IMAGE:
				// When the button is shown, its icon follows the saved local-name state. Otherwise
				// it is set to gone and takes no space.
				if (isShowLocalButton) {
					localImg.setVisibility(View.VISIBLE);
		        	if (SettingUtil.getInstance().getShowLocalNameState()) {
						localImg.setImageResource(R.drawable.icon_local_switch_on);
					}else {
						localImg.setImageResource(R.drawable.icon_local_switch_off);
					}
				}else {
					localImg.setVisibility(View.GONE);
				}
				break;
                case LOCAL:
                    // fillTab always creates recommend, while friends and partner are reset only
                    // when they are set.
                    recommend.resetData();
                    if(friends != null){
                    	friends.resetData();
                    }
                    if(partner != null){
                    	partner.resetData();
                    }
                    break;
			default:
				break;
			}
		}
	};
}
