/*
 * Shows a city's landmarks as four swipeable tabs, each a MoreLandmarkFragment filtered by one
 * landmark type. onCreate sets the title, reads cityId and showPos from the launching Intent, and
 * then builds the tabs, so both fields are set before fillTabs uses them. The tab order is visit,
 * stadium, transport, other. The icon and title arrays passed to setFragmentTabs follow that same
 * order.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.synoria.map.fragments.BaseSlideTabFragmentActivity;
import com.synoria.map.fragments.MoreLandmarkFragment;
import com.synoria.utils.DateUtils;
import com.dorlanor.R;

import java.util.ArrayList;
import java.util.List;

public class MoreLandmarkActivity extends BaseSlideTabFragmentActivity{
	final int TITLEVIEW = 0;
	final int LANDMARK = 1;
	private List<Fragment> mFragmentList;
	private Fragment visitFragment;
	private Fragment transportFragment;
	private Fragment stadiumFragment;
    private Fragment otherFragment;
    private int cityId;
    private int showPos;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setTitleText(R.string.sVirtualCity);
        getIntentData();
		fillTabs();
	}

    /**
     * Missing extras fall back to -1 for cityId and 0 for showPos; a null Intent leaves both at
     * their field default of 0.
     */
    public void getIntentData(){
        Intent intent = getIntent();
        if(intent != null){
            cityId = intent.getIntExtra("cityId",-1);
            showPos = intent.getIntExtra("showPos",0);
        }
    }

    /**
     * Every fragment gets the same city under "cityID" and its own type under "typeID"; the key's
     * capitalisation differs from the Intent's "cityId". The list is filled in typeID order 1, 3,
     * 2, 0, so index i of the fragment list, the icon array and the title array all describe the
     * same tab, and reordering one without the others pairs labels with the wrong fragment.
     */
    private void fillTabs(){
        Bundle visitBundle = new Bundle();
        visitBundle.putInt("cityID", cityId);
        visitBundle.putInt("typeID", 1);
        Bundle transportBundle = new Bundle();
        transportBundle.putInt("cityID", cityId);
        transportBundle.putInt("typeID", 2);
        Bundle stadiumBundle = new Bundle();
        stadiumBundle.putInt("cityID", cityId);
        stadiumBundle.putInt("typeID", 3);
        Bundle otherBundle = new Bundle();
        otherBundle.putInt("cityID", cityId);
        otherBundle.putInt("typeID", 0);
        mFragmentList = new ArrayList<>();
        visitFragment = new MoreLandmarkFragment();
        visitFragment.setArguments(visitBundle);
        transportFragment = new MoreLandmarkFragment();
        transportFragment.setArguments(transportBundle);
        stadiumFragment = new MoreLandmarkFragment();
        stadiumFragment.setArguments(stadiumBundle);
        otherFragment = new MoreLandmarkFragment();
        otherFragment.setArguments(otherBundle);
        mFragmentList.add(visitFragment);
        mFragmentList.add(stadiumFragment);
        mFragmentList.add(transportFragment);
        mFragmentList.add(otherFragment);
        // isDayNight only chooses between the day and night icon selectors; the title ids are the
        // same in both branches, and showPos is handed to setFragmentTabs unchanged.
        if(DateUtils.isDayNight()) {
            setFragmentTabs(mFragmentList, new int[]{R.drawable.selector_more_landmark_visit, R.drawable.selector_more_landmark_stadium, R.drawable.selector_more_landmark_transport, R.drawable.selector_more_landmark_other},
                    new int[]{R.string.sLandmarkType1, R.string.sLandmarkType3, R.string.sLandmarkType2, R.string.sLandmarkType0}, null, showPos);
        }else{
            setFragmentTabs(mFragmentList, new int[]{R.drawable.selector_more_landmark_visit_night, R.drawable.selector_more_landmark_stadium_night, R.drawable.selector_more_landmark_transport_night, R.drawable.selector_more_landmark_other_night},
                    new int[]{R.string.sLandmarkType1, R.string.sLandmarkType3, R.string.sLandmarkType2, R.string.sLandmarkType0}, null, showPos);
        }
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first; here only btnBack is handled, and it closes the activity.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            default:
                break;
        }
    }
}
