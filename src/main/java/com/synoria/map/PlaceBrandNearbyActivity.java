/*
 * Hosts a single-tab fragment screen that lists either nearby places or nearby brands, chosen by
 * the "isPlaceNearby" intent flag. onCreate reads the flag before building the view, so the title
 * and the one fragment placed by fillTab agree. It then hides the search icon, the right button
 * and the tab strip, since a single tab needs no switching.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.synoria.map.fragments.BaseSlideTabFragmentActivity;
import com.synoria.map.fragments.NearbyBrandFragment;
import com.synoria.map.fragments.NearbyPlaceFragment;
import com.dorlanor.R;

import java.util.ArrayList;
import java.util.List;

public class PlaceBrandNearbyActivity extends BaseSlideTabFragmentActivity{
	List<Fragment> mFragmentList = new ArrayList<Fragment>();
	private boolean isPlaceNearby;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentData();
		initView();
		if(isPlaceNearby){
			setTitleText(R.string.sSearchPlace);
		}else{
			setTitleText(R.string.sSearchBrand);
		}

		searchIcon.setVisibility(View.VISIBLE);
		setRightBtnGone();
		fillTab();
		hideSearchIcon();
		setTabLayoutGone();
	}
	
	private void initView(){
		View btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
	}
	
	public void getIntentData() {
		Intent intent = getIntent();
		if(intent != null){
			// A missing extra defaults to false, which gives the brand screen.
			isPlaceNearby = intent.getBooleanExtra("isPlaceNearby", false);
		}
	}
	

	public void fillTab(){
		if(isPlaceNearby){
			NearbyPlaceFragment placeFragment = new NearbyPlaceFragment();
			mFragmentList.add(placeFragment);
		}else{
			NearbyBrandFragment brandFragment = new NearbyBrandFragment();
			mFragmentList.add(brandFragment);
		}

		// The single icon and the single label line up with the one fragment in mFragmentList.
		setFragmentTabs(mFragmentList, new int[]{R.drawable.selector_recommended_trip},
				new int[]{R.string.sRecommended}, null, 0);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}

}
