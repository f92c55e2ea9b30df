/*
 * Shows nearby points of interest as swipeable tabs, one NearFragment per POI type. The type list
 * comes from the launching intent when it holds matching "poitypes" and "brandIds" arrays;
 * otherwise it is fetched by category through a Runnable posted to SynoriaApplication.zorroHandler
 * and handed back through mHandler. fillFragment builds the fragments, the normal and highlighted
 * tab icons and the names, then selects the tab matching subType or brandId. A local-name toggle
 * reads its visibility from CTopWnd on resume, and switching it makes every fragment reset its
 * data.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.bean.SearchResultItem;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.fragments.BaseSlideTabFragmentActivity;
import com.synoria.map.fragments.NearFragment;
import com.synoria.map.logics.PoiHistoryLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.dorlanor.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewNearbyFragmentActivity extends BaseSlideTabFragmentActivity implements View.OnClickListener{
	/**
	 * Stays null until the intent or the category lookup fills it; initView uses null to decide
	 * whether to load, and onPageSelected indexes it by page position.
	 */
	private List<Integer> poiTypeList = null;
	private List<Fragment> fragmentList;
	private int mPoiType;
	private int mCategory;
	private int subType;
    private int subBrandType = 0;
    /**
     * Starts at 0, matching fillFragment, which lights tab 0 first.
     */
    private int lastPos;
	/**
	 * imgIds holds normal icons and lightimgIds highlighted ones; tempImgIds is the set on screen:
	 * highlighted for the selected tab, normal for the rest.
	 */
	private int[] imgIds;
	private int[] lightimgIds;
	private int[] tempImgIds;
	private ImageView localImg;
	private boolean isShowLocalButton;

	private final int SET_NEARBY_TITLE = 1;
	private final int LOAD_POI_TYPE_DATA = 2;
	private final int LOCAL_IMAGE = 3;
	private final int LOCAL = 4;
	/**
	 * Created in a field initializer, so it is bound to the thread that builds the activity; work
	 * posted to zorroHandler reports back here to touch views.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_NEARBY_TITLE:
				String name = (String) msg.obj;
				setNearTitleText(name);
				break;
			case LOAD_POI_TYPE_DATA:
				// A text id of 0 means no resource was found, so the title stays unchanged.
				final int res = Tools.getPoiTypeTextId(getResources(), mCategory, getPackageName());
				if(res != 0) {
					setTitleText(res);
				}
				fillFragment((List<Integer>) msg.obj,null,null,null);
				break;
			case LOCAL_IMAGE:
				if(isShowLocalButton)
				{
					localImg.setVisibility(View.VISIBLE);
					if (SettingUtil.getInstance().getShowLocalNameState()) {
						localImg.setImageResource(R.drawable.icon_local_switch_on);
					}else {
						localImg.setImageResource(R.drawable.icon_local_switch_off);
					}
				}
				else
					localImg.setVisibility(View.GONE);
			break;
			case LOCAL:
				// Fragments may not exist yet if the toggle fires before the type list has loaded.
				if(fragmentList==null||fragmentList.size()==0)
					break;
				for(Fragment fragment:fragmentList)
				{
					if(fragment!=null)
						((NearFragment)fragment).resetDate();
				}
			break;
			}
		}

	};
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Moving from tab 0 to tab 2 sets tempImgIds[0]=imgIds[0] and
			// tempImgIds[2]=lightimgIds[2], so only one tab stays highlighted.
			tempImgIds[lastPos] = imgIds[lastPos];
			tempImgIds[position] = lightimgIds[position];
			changeTabIcon(tempImgIds, lastPos, position);
			lastPos = position;
			PoiHistoryLogic.insertPoiHistory(poiTypeList.get(position));
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before getIntentData, which may already build the tabs and change the
		// selected item.
		setPagerSlidingPageChangeListener(onPageChangeListener);
		// Must run before initView, which loads types by category only when the intent left
		// poiTypeList null.
		getIntentData();
		initView();
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				MPoint point = CTopWnd.GetPosition();
				CTopWnd.SetSearchCenter(point.x, point.y);
				CTopWnd.SetCurAdmin(point.x, point.y);
			}
		});
	}

	private void getIntentData() {
		Intent intent = getIntent();
		mCategory = intent.getIntExtra("category", 0);
		subType = intent.getIntExtra("subType", 0);
		subBrandType = intent.getIntExtra("brandId", 0);
		mPoiType = intent.getIntExtra("poitype", 0);
		int[] poiTypes = intent.getIntArrayExtra("poitypes");
		int[] BrandIds = intent.getIntArrayExtra("brandIds");
		// The intent path needs both arrays non-empty and of equal length; any other case leaves
		// poiTypeList null.
		if(poiTypes != null && poiTypes.length > 0 && BrandIds != null && BrandIds.length == poiTypes.length) {
			poiTypeList = new ArrayList<Integer>();
			List<Integer> brandIds = new ArrayList<Integer>();
			for(int i:poiTypes) {
				poiTypeList.add(i);
			}
			for(int i:BrandIds) {
				brandIds.add(i);
			}
			int res1 = Tools.getPoiTypeTextId(getResources(), mCategory, getPackageName());
            if(res1 != 0) {
                setTitleText(res1);
            }
			String[] brandNames = intent.getStringArrayExtra("brandNames");
			int[] brandPics = intent.getIntArrayExtra("brandPics");
			// brandNames and brandPics are optional; with null names the tab labels come from type
			// text resources.
			fillFragment(poiTypeList,brandIds,brandNames,brandPics);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		SynoriaApplication.zorroHandler.post(new Runnable(){
    		@Override
    		public void run()
    		{
    			isShowLocalButton=CTopWnd.IsShowLocalAddressBtn();
    			// The flag is read on zorroHandler, but the image is changed on mHandler.
    			mHandler.sendEmptyMessage(LOCAL_IMAGE);
    		}
    	});
	}
	private void initView(){
		localImg=(ImageView) findViewById(R.id.local_img);
		localImg.setOnClickListener(this);
		if (poiTypeList == null) {
			SynoriaApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					int[] temp = CTopWnd.GetPoiTypesByCategory(mCategory);
					poiTypeList = new ArrayList<Integer>();
					for (int i : temp) {
						poiTypeList.add(i);
					}
					// The list goes out as the message object and reaches fillFragment unchanged.
					mHandler.sendMessage(mHandler.obtainMessage(LOAD_POI_TYPE_DATA, poiTypeList));
				}
			});
		}

	}
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch(view.getId()){
		case R.id.btnBack:
			finish();
			break;
		case R.id.map_btn:
			// Uses the fragment under the current pager item; an empty result list makes the
			// button do nothing, otherwise the first item becomes the info bar and the trimmed
			// list its entries.
			NearFragment nearby = (NearFragment) fragmentList.get(getCurrItem());
			List<SearchResultItem> list = nearby.getNearbyList();
			if(list.size() > 0){
				Intent intent = new Intent(this, MapActivity.class);
				intent.setAction("search_result");
				List<SearchResultItem> trimList = SearchLogic.getInstance().getTrimList(list);
				InfoBarItem infoBarItem = PoiLogic.getInstance().searchResult2Inforbar(list.get(0), 0L,"");
				intent.putExtra("InfoBarItem", infoBarItem);
				intent.putExtra("InfoBarList", (Serializable) PoiLogic.getInstance().searchResult2InforbarList(trimList, 0L, ""));
				intent.putExtra("mode", 1);
				intent.putExtra("poiHighLight", 2);
				intent.putExtra("clickMapBtn", true);
				startActivity(intent);
			}
			break;
		case R.id.local_img:
			// The saved setting and icon flip at once; the preference update runs on zorroHandler,
			// then LOCAL makes every fragment reload.
			if (SettingUtil.getInstance().getShowLocalNameState()) {
				SettingUtil.getInstance().saveShowLocalNameState(false);
				localImg.setImageResource(R.drawable.icon_local_switch_off);
				SynoriaApplication.zorroHandler.post(new Runnable() {
					@Override
					public void run() {
						CTopWnd.setPrefValue(4,0,false);
						mHandler.sendEmptyMessage(LOCAL);
					}
				});


			}else {
				SettingUtil.getInstance().saveShowLocalNameState(true);
				localImg.setImageResource(R.drawable.icon_local_switch_on);
				SynoriaApplication.zorroHandler.post(new Runnable() {
					@Override
					public void run() {
						CTopWnd.setPrefValue(4,1,false);
						mHandler.sendEmptyMessage(LOCAL);
					}
				});

			}
			break;
		}
	}

	/**
	 * The poiTypeList parameter shadows the field; both callers pass the field's own list.
	 */
	private void fillFragment(final List<Integer> poiTypeList,List<Integer> brandIds,String[] brandNames,int[] brandPics) {
		fragmentList = new ArrayList<Fragment>();
		int count = poiTypeList.size();
		int imgCount = count;
		lightimgIds = new int[imgCount];
		imgIds = new int[imgCount];
		tempImgIds = new int[imgCount];
		// An entry stays 0 when brand names are given or the type has no text id.
		int names[] = new int[count];
		for (int i = 0; i < count; i++) {
			int res = 0;
			int poiType = poiTypeList.get(i);
			int imgId = 0;
			int lightImgId = 0;
			if(brandNames == null) {
				res = Tools.getPoiTypeTextId(getResources(), poiType,getPackageName());
				if(res != 0) {
					names[i] = res;
				}
			}
			// Sponsor types use the same unsuffixed image as normal and highlighted, so selecting
			// them leaves the icon unchanged.
			if(Constant.isSponsorType(poiType)){
				imgId = Tools.getPoiTypeImgId(getResources(),poiType, getPackageName(),"");
				lightImgId = Tools.getPoiTypeImgId(getResources(),poiType, getPackageName(),"");
			}else{
				int type = poiType;
				// brandPics[i] replaces the type only for image lookup; the fragment still gets
				// poiType.
				if(brandPics != null && i < brandPics.length) {
					type = brandPics[i];
				}
				// isDayNight true picks suffixes "" and "_b"; false picks "_w" and "_lb".
				if(DateUtils.isDayNight()) {
					imgId = Tools.getPoiTypeImgId(getResources(), type, getPackageName(), "");
					lightImgId = Tools.getPoiTypeImgId(getResources(), type, getPackageName(), "_b");
				} else {
					imgId = Tools.getPoiTypeImgId(getResources(), type, getPackageName(), "_w");
					lightImgId = Tools.getPoiTypeImgId(getResources(), type, getPackageName(), "_lb");
				}
			}
			if(imgId != 0) {
				imgIds[i] = imgId;
				// Tab 0 starts highlighted; an imgId of 0 leaves all three entries for that tab at
				// 0.
				if (i == 0){
					tempImgIds[i] = lightImgId;
				}else {
					tempImgIds[i] = imgId;
				}
			}
			if(lightImgId != 0) {
				lightimgIds[i] = lightImgId;
			}
			NearFragment nearby = new NearFragment();
			nearby.setPoiType(poiType);
			if(brandIds != null && i < brandIds.size()) {
				nearby.setBrandId(brandIds.get(i));
			}
			// If the type has no text id and brandNames is null, no category name is set.
			if(res != 0 && brandNames == null) {
				nearby.setCategoryName(getString(res));
			} else if(brandNames != null) {
				nearby.setCategoryName(brandNames[i]);
			}
			fragmentList.add(nearby);
		}
		setFragmentTabs(fragmentList, tempImgIds,names,brandNames, 0);
		// Records the first type, since tab 0 is shown first.
		if(this.poiTypeList != null && this.poiTypeList.size() > 0) {
			PoiHistoryLogic.insertPoiHistory(this.poiTypeList.get(0));
		}
		int pos = getPoiPos(subType, subBrandType, poiTypeList,brandIds);
		// A position of 0 keeps the first tab, which is already selected.
		if(pos > 0){
			setCurrItem(pos);
		}
	}

	/**
	 * With brandType above 0 it searches brandIds, otherwise poiTypeList for subType; the last
	 * match wins and no match gives 0, e.g. brandIds [7,9,7] with brandType 7 gives 2.
	 */
	private int getPoiPos(int subType,int brandType,List<Integer> poiTypeList,List<Integer>brandIds){
		int position = 0;
		if(brandType>0){
            for (int i = 0; i < brandIds.size(); i++) {
                if(brandType == brandIds.get(i)){
                    position = i;
                }
            }
		}else{
            for (int i = 0; i < poiTypeList.size(); i++) {
                if(subType == poiTypeList.get(i)){
                    position = i;
                }
            }
        }

		return position;
	}


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Finishes the activity and still passes the key to the superclass.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
