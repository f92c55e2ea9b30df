/*
 * Shows a pickable list of cuisine types, built from consecutive type ids and their resource
 * names, and returns the choice to the caller with result code 201. The mode comes from the
 * intent. A non-empty "selectedCuisines" list gives multi-select, otherwise a radio-style adapter
 * seeded from "selectedCuisinesRadio" is used. The list is sorted by the current language and
 * indexed by first letter so the side letter bar can jump within it. The static isAllSelected flag
 * is shared by the select-all row, the adapter's click callback and the send button, and decides
 * whether the full list is returned.
 */
package com.synoria.map;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.CuisineMultiChoiceAdapter;
import com.synoria.map.bean.CuisineFilterBean;
import com.synoria.utils.Constant;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.LetterListView;
import com.synoria.views.SortListView.LetterUtil;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class CuisineListActivity extends BaseActivity implements View.OnClickListener{	
	private List<CuisineFilterBean> mList = new ArrayList<CuisineFilterBean>();
	private TextView topTitle;
	private CheckBox allCheckbox;
	private View selectAllView;
	private TextView send_btn;
	private ListView cuisineListView;
	/**
	 * Static, so its value is shared by every instance of this activity and outlives any one of
	 * them.
	 */
	public static boolean isAllSelected = false;
	private boolean isRadio;
	private List<CuisineFilterBean> selectedList = new ArrayList<CuisineFilterBean>();
	private List<CuisineFilterBean> selectedCuisinesRadio = new ArrayList<CuisineFilterBean>();
	private CuisineMultiChoiceAdapter multiAdapter;
	private LetterListView mLetterListView;
	/**
	 * Maps each header letter to the index in mList of the first cuisine starting with it.
	 */
	private HashMap<Character, Integer> letterMap = new HashMap<Character, Integer>();
	private LinearLayout topLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cuisine_list);
		// Order matters: initView builds the adapter from isRadio and the selected lists, and
		// initData uses allCheckbox and multiAdapter created in initView.
		getIntentData();
		initView();
		initData();
	}
	private void getIntentData() {
		// Null or empty here leaves selectedList unusable for multi mode, so radio mode is chosen
		// below.
		selectedList =   (List<CuisineFilterBean>)getIntent().getSerializableExtra("selectedCuisines");
		if (getIntent().hasExtra("selectedCuisinesRadio"))
			selectedCuisinesRadio =   (List<CuisineFilterBean>)getIntent().getSerializableExtra("selectedCuisinesRadio");
		if(selectedList != null && selectedList.size() > 0) {
			isRadio = false;
		} else {
			isRadio = true;
		}
	}
	private void initView() {
		View topAllView = getLayoutInflater().inflate(R.layout.all_view, null);
		topTitle = (TextView)findViewById(com.dorlanor.R.id.top_bar_title);
		topTitle.setText(com.dorlanor.R.string.sCuisines);
		allCheckbox = (CheckBox)topAllView.findViewById(R.id.all_check_box);
		selectAllView = topAllView.findViewById(R.id.rl_select_all);
		cuisineListView = (ListView)findViewById(R.id.cuisine_listview);
		// The header row takes list position 0, so every mList index is one less than its ListView
		// position.
		cuisineListView.addHeaderView(topAllView);
		if(isRadio) {
			multiAdapter = new CuisineMultiChoiceAdapter(this, mList, selectedCuisinesRadio, clickCallback, true);
		} else {
			multiAdapter = new CuisineMultiChoiceAdapter(this, mList, selectedList, clickCallback);
		}
		cuisineListView.setAdapter(multiAdapter);
		selectAllView.setOnClickListener(this);
		findViewById(com.dorlanor.R.id.btnBack).setOnClickListener(this);
		send_btn = (TextView)findViewById(com.dorlanor.R.id.send_btn);
		send_btn.setOnClickListener(this);
		send_btn.setVisibility(View.VISIBLE);
		mLetterListView = (LetterListView) findViewById(R.id.view_contacts_fitting_lettersview);
		// Passes the current height and whether the screen is portrait so the letter bar can size
		// itself.
		mLetterListView.setHeight(mLetterListView.getHeight(), getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT, false);
		mLetterListView.setOnTouchingLetterChangedListener(letterChangedListener);
	}
	
    private LetterListView.OnTouchingLetterChangedListener letterChangedListener = new LetterListView.OnTouchingLetterChangedListener() {
        @Override
        public void onTouchingLetterChanged(Character s) {
        	Tools.hideKeyBoard(CuisineListActivity.this);
        	// This marker character scrolls to the very top, including the select-all header.
        	if(s.charValue() == (char)8593) {
				cuisineListView.setSelection(0);
			} else {
				if (letterMap.containsKey(s)) {
					int pos = letterMap.get(s);
					// The +1 skips the header row added in initView.
					cuisineListView.setSelection(pos + 1);
				}
			}
        }
    };
	private void initData() {
		int nLanOptionPos = SettingUtil.getInstance().getLanguage();
		int nLan = Constant.LANGUAGE_LIST[nLanOptionPos];// 当前语言
		// Covers ids 10001 to 10104; three are skipped, leaving 101 entries.
		for (int i = 0; i < 104; i++) {
			int typeId = i + 10001 ;
			if(typeId == 10017 || typeId == 10090 || typeId == 10094) {
				continue;
			}
			CuisineFilterBean downloadInfo = new CuisineFilterBean();
			// The name comes from a resource id looked up by type id, and any "Cuisine " text is
			// removed from the displayed name.
			String name = getString(Tools.getPoiTypeTextId(getResources(), typeId, getPackageName()));
			downloadInfo.setName(name.replace("Cuisine ", ""));
			downloadInfo.setId(typeId);
			downloadInfo.setIdStr("s"+typeId);
			mList.add(downloadInfo);
		}
		// The language code picks the sort: 8 uses plain String order, 4 and 10 use locale
		// collators for China and France, and any other value keeps id order.
		switch (nLan) {
		case 8:
			Collections.sort(mList, new Comparator<CuisineFilterBean>() {
				@Override
				public int compare(CuisineFilterBean lhs, CuisineFilterBean rhs) {
					// If either bean or name is null, the result stays 1.
					int ret = 1;
					if (null != lhs && null != rhs &&
							null != lhs.getName() && null != rhs.getName()) {
						String countryName1 = lhs.getName();
						String countryName2 = rhs.getName();
						ret = countryName1.compareTo(countryName2);
					}
					return ret;
				}
			});
			break;

		case 4: {
			Collator cmp = java.text.Collator.getInstance(java.util.Locale.CHINA);
			Collections.sort(mList,new Comparator<CuisineFilterBean>(){
				public int compare(CuisineFilterBean lhs, CuisineFilterBean rhs) {
					if (cmp.compare(lhs.getName(), rhs.getName())>0) {
						return 1;
					} else if (cmp.compare(lhs.getName(), rhs.getName())<0){
						return -1;  
					}
					return 0; 
				}
			});
			break;
		}
		case 10: {
			Collator cmp = java.text.Collator.getInstance(java.util.Locale.FRANCE);
			Collections.sort(mList,new Comparator<CuisineFilterBean>(){
				public int compare(CuisineFilterBean lhs, CuisineFilterBean rhs) {
					if (cmp.compare(lhs.getName(), rhs.getName())>0) {
						return 1;
					} else if (cmp.compare(lhs.getName(), rhs.getName())<0){
						return -1;  
					}
					return 0; 
				}
			});
			break;
		}
		default:
			break;
		}
		// Because mList is already sorted, only the first index per letter is stored. For example,
		// with 'A' names at 0 to 2 and a 'B' name at 3, the map holds A->0 and B->3.
		for (int i = 0; i < mList.size(); i++) {
			CuisineFilterBean info = mList.get(i);
			char pinyi = LetterUtil.getHeaderLetter(info.getName());
			if (!letterMap.containsKey(pinyi)) {
				letterMap.put(pinyi, i);
			}
		}
		if(!isRadio) {
			// A selection the same size as mList (101 of 101) counts as all selected and ticks the
			// box; any partial selection clears it.
			if(!(selectedList.size() == mList.size()) && selectedList.size() != 0) {
				isAllSelected = false;
				allCheckbox.setChecked(false);
			} else {
				isAllSelected = true;
				allCheckbox.setChecked(true);
			}
			multiAdapter.setDatas(mList, selectedList);
		} else {
			// Radio mode hides the top layout and always starts with the all flag off.
			topLayout = (LinearLayout)findViewById(R.id.lin_top);
			topLayout.setVisibility(View.GONE);
			if(!(selectedCuisinesRadio.size() == mList.size()) && selectedCuisinesRadio.size() != 0) {
				isAllSelected = false;
				allCheckbox.setChecked(false);
			} else {
				isAllSelected = false;
				allCheckbox.setChecked(false);
			}
			multiAdapter.setDatas(mList, selectedCuisinesRadio);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.dorlanor.R.id.btnBack:
			finish();
			break;
		case R.id.rl_select_all:
			// The select-all row flips the checkbox itself and clears or fills the adapter's
			// choices to match.
			if(allCheckbox.isChecked()) {
				allCheckbox.toggle();
				multiAdapter.removeAll();
				isAllSelected = false;
			} else {
				allCheckbox.toggle();
				multiAdapter.addAll();
				isAllSelected = true;
			}	
			break;
		case com.dorlanor.R.id.send_btn:
			Intent intent = new Intent();
			// All selected, every item chosen, or nothing chosen each send the whole mList with
			// isSelectedAllCuisine true. For example, 5 of 101 chosen sends just those 5 with the
			// flag false.
			if(!(isAllSelected || multiAdapter.getChoseCount() == mList.size() || multiAdapter.getChoseCount() == 0)) {
				intent.putExtra("selectedCuisines", (Serializable)multiAdapter.getChosedList());
				intent.putExtra("isSelectedAllCuisine", false);
			} else {
				intent.putExtra("selectedCuisines", (Serializable)mList);
				intent.putExtra("isSelectedAllCuisine", true);
			}
			setResult(201, intent);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sets only the checkbox, leaving isAllSelected unchanged.
	 */
	public void setCheckbox(boolean isSelected) {
		allCheckbox.setChecked(isSelected);
	}
	
	private ClickCallBack clickCallback = new ClickCallBack(){
		@Override
		public void onCallBack(int position) {
			// Runs after an item click. It drops the all state if it was on, and returns to it
			// when the adapter reports zero chosen items.
			if(isAllSelected) {
				allCheckbox.setChecked(false);
				isAllSelected = false;
			} else if(multiAdapter.getChoseCount() == 0) {
				isAllSelected = true;
				allCheckbox.setChecked(true);
			}
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        // After a rotation the letter bar is resized for the new orientation.
        if(mLetterListView != null) {
        	mLetterListView.setHeight(mLetterListView.getHeight(), getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT, false);
        }
	}
}
