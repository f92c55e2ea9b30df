/*
 * Sets up a two-tab pager screen, customers and orders, on top of the tab framework in
 * DriverOrderListActivity. onCreate lets the parent build the views, then fillTab creates both
 * fragments, picks a day or night icon set, and hooks page changes so each page refreshes its data
 * when selected. The tab row is captured afterwards and resized on configuration changes.
 */
package com.synoria.taxi.activitys;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.synoria.taxi.fragments.DriverCustomerListFragment;
import com.synoria.taxi.fragments.OrderListFragment;
import com.synoria.utils.DateUtils;
import com.dorlanor.R;

import java.util.ArrayList;
import java.util.List;

public class DriverMainListActivity extends DriverOrderListActivity {
	private List<Fragment> flist;

	private DriverCustomerListFragment driverFragment;
	private OrderListFragment orderListFragment;
	private LinearLayout tabLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.sCustomerAndOrder);
		// Must follow super.onCreate, which inflates the layout and looks up the tab row and pager
		// that setFragmentTabs uses.
		fillTab();		
		tabLayout = getTabLayout();
	}
	
	private void fillTab(){
		driverFragment = new DriverCustomerListFragment();
		orderListFragment = new OrderListFragment();
		
		flist = new ArrayList<Fragment>();
		flist.add(driverFragment);
		flist.add(orderListFragment);
		
		// The two branches differ only in the icon arrays; both use the same labels and open on
		// tab 0.
		if(DateUtils.isDayNight()){
			setFragmentTabs(flist,new int[]{com.synoria.buz.R.drawable.selector_hotel,com.synoria.buz.R.drawable.selector_hotel_fly},new int[]{R.string.sCustomer,R.string.sOrder},0);
		}else{
			setFragmentTabs(flist,new int[]{com.synoria.buz.R.drawable.selector_hotel_night,com.synoria.buz.R.drawable.selector_hotel_fly_night},new int[]{R.string.sCustomer,R.string.sOrder},0);
		}

		View backView = findViewById(R.id.btnBack);
		// Replaces the parent's listener on the same button, whose onClick does nothing, so back
		// finishes the activity here.
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		
		setPagerSlidingPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Position follows flist order: 0 is the customer fragment, and any other index is
				// the order fragment.
				if (position == 0) {
					driverFragment.flushData();
				} else {
					orderListFragment.updateData();					
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	@Override  
	public void onConfigurationChanged(Configuration newConfig) {  
		super.onConfigurationChanged(newConfig);
		getWindow();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();  
		WindowManager.LayoutParams p = getWindow().getAttributes(); 
		int nTabWidth = d.getWidth();
		p.width = d.getWidth();	
		getWindow().setAttributes(p);
		// Each tab gets an equal share of the display width, e.g. 1080 px over 2 tabs gives 540 px
		// each; integer division drops any remainder.
		for(int i = 0 ; i < tabLayout.getChildCount();i++){
			tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(nTabWidth / tabLayout.getChildCount(), LinearLayout.LayoutParams.MATCH_PARENT));
		}

	}
}
