/*
 * Hosts the order screen, which has three swipeable tabs built on the base slide-tab activity:
 * sharings, my orders and hotel bookings. onCreate reads the starting tab from the intent, hides
 * and relabels the shared title bar, then builds the fragment list and passes it, with matching
 * icon and title arrays, to setFragmentTabs. Both the startup check and a page-change listener
 * look at the type of fragment at a position to decide whether the floating button is shown or the
 * alert image is hidden. The startup check always looks at index 0, whatever tab is selected.
 */
package com.synoria.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.fragments.AllOrderFragment;
import com.synoria.map.fragments.AttractionOrderFragment;
import com.synoria.map.fragments.BaseSlideTabFragmentActivity;
import com.synoria.map.fragments.CartFragment;
import com.synoria.map.fragments.GeneralOrderFragment;
import com.synoria.map.fragments.HotelOrderFragment;
import com.synoria.tripsharing.fragment.PublicMyOrderFragment;
import com.synoria.tripsharing.fragment.PublicMyshringsFragment;

import java.util.ArrayList;
import java.util.List;

public class OrderFragmentActivity extends BaseSlideTabFragmentActivity implements
       View.OnClickListener{
	/**
	 * Tab to open first, read from the "selectPage" extra with 0 as the default, and passed
	 * through to setFragmentTabs.
	 */
	private int selectedPage=0;
	private AllOrderFragment allFragment;
	
	private GeneralOrderFragment foodDeliveryFragment;
	private GeneralOrderFragment shoppingFragment;
	private HotelOrderFragment hotelFragment;
	private HotelOrderFragment hotelFragment1;
	private HotelOrderFragment hotelFragment2;
	private GeneralOrderFragment restaurantFragment;
	/**
	 * Position in this list is the tab index, so it must stay aligned with the drawable and title
	 * arrays built in initData.
	 */
	private List<Fragment> fragmentList;
	private CartFragment cartFragment;
	private PublicMyOrderFragment myOrderFragment;
	private AttractionOrderFragment attractionFragment;
	private PublicMyshringsFragment mPublicMyshringsFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getIntentData must run before initData, which passes selectedPage on. initData must run
		// before the get(0) below, because it creates fragmentList.
		getIntentData();
		initView();
		initData();
		Fragment fragment=fragmentList.get(0);
		if(fragment instanceof HotelOrderFragment){
			showFloatButton(true);
		}else if(fragment instanceof AttractionOrderFragment){
			showFloatButton(false);
		}else{
			// Index 0 holds the sharings fragment, so this branch is the one taken at startup. It
			// stores the alert button that the listener's else-branch later hides; that branch
			// would dereference null if this lookup were skipped.
			alertWinImg=(ImageButton)findViewById(R.id.alert_window_imagebtn);
		}
	}
	private void getIntentData(){
		selectedPage=getIntent().getIntExtra("selectPage",0);
	}
	
	private void initView() {
		findViewById(com.dorlanor.R.id.common_top_title_layout).setVisibility(View.GONE);
		findViewById(com.dorlanor.R.id.common_top_title).setVisibility(View.VISIBLE);
		TextView titleTv=(TextView)findViewById(com.dorlanor.R.id.top_bar_title);
		titleTv.setText(com.dorlanor.R.string.sOrder);
		llNearbyTitle.setVisibility(View.GONE);
		findViewById(com.dorlanor.R.id.search_icon).setVisibility(View.INVISIBLE);
		findViewById(com.dorlanor.R.id.btnBack).setOnClickListener(this);
		setOffscreenPageLimit(1);
	}

	private void initData() {
		fragmentList=new ArrayList<Fragment>();
        hotelFragment=new HotelOrderFragment();
        mPublicMyshringsFragment= new PublicMyshringsFragment();
        myOrderFragment= new PublicMyOrderFragment();
        fragmentList.add(mPublicMyshringsFragment);
        fragmentList.add(myOrderFragment);
        fragmentList.add(hotelFragment);
		
		// Each array has one entry per fragment, in fragmentList order.
		int[] drawable= new int[]{com.dorlanor.R.drawable.selector_order_my_sharing,com.dorlanor.R.drawable.selector_order_my_orders,com.dorlanor.R.drawable.selector_order_sleep};
		int[] title= new int[]{com.dorlanor.R.string.sMySharings,com.dorlanor.R.string.sSharingMyOrder,com.dorlanor.R.string.sMyBooking};
		setFragmentTabs(fragmentList, drawable, title,null,selectedPage);
		this.setPagerSlidingPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Fragment fragment=fragmentList.get(position);
				// For example, swiping to position 2 (the hotel fragment) calls
				// showFloatButton(true), while positions 0 and 1 hide the alert image.
				if(fragment instanceof HotelOrderFragment){
					showFloatButton(true);
				}else if(fragment instanceof AttractionOrderFragment){
					showFloatButton(false);
				}else{
					alertWinImg.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}


	@Override
	public void onClick(View v) {
		// The switch has no cases of its own, so every click, including the back button wired in
		// initView, goes only to the superclass handler.
		super.onClick(v);
		switch (v.getId()) {
		default:
			break;
		}
	}
}
