/*
 * Shows one swipeable tab per point-of-interest type passed in the launching intent, each tab
 * holding a BrandListFragment for that type, and keeps the selected tab's icon highlighted.
 * getIntentData must run before initData, which builds the icon arrays and fragments from poiTypes
 * and position; the page listener then swaps icons using lastPos. A switch image toggles a saved
 * setting: the change goes to CTopWnd through zorroHandler, and mHandler then has every fragment
 * reset. onResume asks CTopWnd through the same handler whether the switch is shown.
 */
package com.synoria.map;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.synoria.CTopWnd;
import com.synoria.map.fragments.BaseSlideTabFragmentActivity;
import com.synoria.map.fragments.BrandListFragment;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.dorlanor.R;

import java.util.ArrayList;
import java.util.List;

public class BrandActivity extends BaseSlideTabFragmentActivity {
    /**
     * Type codes from the "poiTypes" extra; may be null, in which case every per-tab array is
     * built with length 0 and no tabs are created.
     */
    private int[] poiTypes;
    private int titleId;
    /**
     * Normal icon per tab, indexed like poiTypes.
     */
    private int[] imgIds;
    /**
     * Highlighted icon per tab, indexed like poiTypes.
     */
    private int[] lightImgIds;
    private List<Fragment> listFragment;
    private int position;
    /**
     * Index of the tab currently drawn highlighted, so the next page change knows which icon to
     * restore.
     */
    private int lastPos;
    /**
     * Icon set actually handed to the tab strip: the normal icon everywhere except the highlighted
     * one at the selected index.
     */
    private int[] tempImgIds;
    private ImageView localImg;
    /**
     * Written inside the zorroHandler runnable in onResume and read later when mHandler handles
     * LOCAL_IMAGE.
     */
    private boolean isShowLocalButton;

    /**
     * What codes for mHandler: LOCAL_IMAGE refreshes the switch image, LOCAL resets the fragments.
     */
    private final int LOCAL_IMAGE = 3;
    private final int LOCAL = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Must precede initData, which reads poiTypes, titleId and position.
        getIntentData();
        initData();
        setPagerSlidingPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Two-step swap: with lastPos 0 and page 2 selected, tempImgIds[0] goes back to
                // imgIds[0] and tempImgIds[2] becomes lightImgIds[2], then lastPos becomes 2.
                tempImgIds[lastPos] = imgIds[lastPos];
                tempImgIds[position] = lightImgIds[position];
                changeTabIcon(tempImgIds, lastPos, position);
                lastPos = position;
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        localImg = (ImageView) findViewById(R.id.local_img);
        localImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the saved state and the icon at once; the second argument to setPrefValue
                // follows the new state, 0 when switched off and 1 when on.
                if(SettingUtil.getInstance().getShowLocalNameState()) {
                    SettingUtil.getInstance().saveShowLocalNameState(false);
                    localImg.setImageResource(R.drawable.icon_local_switch_off);
                    // LOCAL is sent from the same runnable after setPrefValue, so the fragments
                    // are reset only once the preference value has been passed to CTopWnd.
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.setPrefValue(4, 0,false);
                            mHandler.sendEmptyMessage(LOCAL);
                        }
                    });

                }else {
                    SettingUtil.getInstance().saveShowLocalNameState(true);
                    localImg.setImageResource(R.drawable.icon_local_switch_on);
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.setPrefValue(4, 1,false);
                            mHandler.sendEmptyMessage(LOCAL);
                        }
                    });
                }
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Queries CTopWnd on zorroHandler and hands the result back through mHandler, which then
        // touches localImg.
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                isShowLocalButton = CTopWnd.IsShowLocalAddressBtn();
                mHandler.sendEmptyMessage(LOCAL_IMAGE);
            }
        });
    }
    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * creates the activity.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case LOCAL_IMAGE:
                    if (isShowLocalButton){
                        localImg.setVisibility(View.VISIBLE);
                        if (SettingUtil.getInstance().getShowLocalNameState()) {
                            localImg.setImageResource(R.drawable.icon_local_switch_on);
                        } else {
                            localImg.setImageResource(R.drawable.icon_local_switch_off);
                        }
                    }else {
                        localImg.setVisibility(View.GONE);
                    }
                    break;
                case LOCAL:
                    // Every entry is created as a BrandListFragment in initData, which makes the
                    // cast hold; null entries are skipped.
                    if (listFragment != null && listFragment.size() != 0) {
                        for (Fragment fragment : listFragment) {
                            if (fragment != null) {
                                ((BrandListFragment) fragment).resetData();
                            }
                        }
                    }
                    break;
            }
        }
    };

    private void getIntentData()
    {
        Intent intent = getIntent();
        poiTypes = intent.getIntArrayExtra("poiTypes");
        titleId = intent.getIntExtra("title", 0);
        position = intent.getIntExtra("position", 0);
        // Starting lastPos at the initial tab lets the first page change restore that tab's normal
        // icon.
        lastPos = position;
    }

    private void initData()
    {
        // A title id of 0, the default when the extra is missing, leaves the title text unchanged.
        if(titleId != 0)
            setTitleText(titleId);
        Resources resources = getResources();
        String packageName = getPackageName();
        int[] strIds = new int[poiTypes == null?0:poiTypes.length];
        imgIds = new int[poiTypes == null?0:poiTypes.length];
        lightImgIds = new int[poiTypes == null?0:poiTypes.length];
        tempImgIds = new int[poiTypes == null ? 0 : poiTypes.length];
        for(int i = 0; i < strIds.length; i++) {
            strIds[i] = Tools.getPoiTypeTextId(resources, poiTypes[i], packageName);
            // Sponsor types use the same unsuffixed image for both normal and highlighted, so
            // their icon does not change on selection.
            if (Constant.isSponsorType(poiTypes[i])){
                imgIds[i] = Tools.getPoiTypeImgId(getResources(), poiTypes[i], getPackageName(), "");
                lightImgIds[i] = Tools.getPoiTypeImgId(getResources(), poiTypes[i], getPackageName(), "");;
            }else {
                // Otherwise the suffix pair depends on DateUtils.isDayNight(): "" and "_b" when it
                // returns true, "_w" and "_lb" when false.
                if (DateUtils.isDayNight()) {
                    imgIds[i] = Tools.getPoiTypeImgId(getResources(), poiTypes[i], getPackageName(), "");
                    lightImgIds[i] = Tools.getPoiTypeImgId(getResources(), poiTypes[i], getPackageName(), "_b");
                }else {
                    imgIds[i] = Tools.getPoiTypeImgId(getResources(), poiTypes[i], getPackageName(), "_w");
                    lightImgIds[i] = Tools.getPoiTypeImgId(getResources(), poiTypes[i], getPackageName(), "_lb");
                }
            }
            // Only the tab at the intent's position starts with its highlighted icon.
            if(i == position) {
                tempImgIds[i] = lightImgIds[i];
            }else {
                tempImgIds[i] = imgIds[i];
            }
        }
        listFragment = new ArrayList<Fragment>();
        // One fragment per type, each told its type through the "poiType" argument.
        for(int i = 0; i < strIds.length; i++) {
            BrandListFragment fragment = new BrandListFragment();
            Bundle bundle = new Bundle();

            bundle.putInt("poiType", poiTypes[i]);
            fragment.setArguments(bundle);

            listFragment.add(fragment);
        }
        // Fragments, icons and label ids share the same index, and position selects the tab shown
        // first.
        setFragmentTabs(listFragment, tempImgIds, strIds, null, position);
    }
}
