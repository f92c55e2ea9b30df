/*
 * Loads the brands for a POI type on SynoriaApplication.zorroHandler, gives each a sort key, sorts
 * them case-insensitively, and groups them as sponsored, regular and special-letter brands,
 * concatenated in that order into allList. The worker then sends INIT_DATA to mHandler, which
 * hides the loading view and shows either the list or the no-result view. The side letter bar
 * moves the list through letterMap, which maps a header letter to a row in allList. resetData
 * clears the lists and reruns the same load, and onDestroy drops pending work and messages.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.synoria.CTopWnd;
import com.synoria.buz.R;
import com.synoria.jnibean.BrandInfoBean;
import com.synoria.map.adapters.BrandListAdapter;
import com.synoria.map.logics.PoiFragmentLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.LetterListView;
import com.synoria.views.SortListView.LetterUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class BrandListFragment extends Fragment{

	private LetterListView mLetterListView;
	private ListView mListView;
	private Activity mActivity;
	private List<BrandInfoBean> allList;
	private List<BrandInfoBean> unSponsorList;
	private List<BrandInfoBean> sponsorList;
	/**
	 * Maps a header letter to the allList row of the first regular brand with that letter. It is
	 * filled by creatLetterMap on the worker thread.
	 */
	private HashMap<Character, Integer> letterMap;
	private int poiType;
	private BrandInfoBean[] brands;
	private View noResultView;
	private View loadingView;
	private View listLayout;
	private BrandListAdapter adapter;
	private List<BrandInfoBean> specialList;
	private Collator collator;
	private final int INIT_DATA=1;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The runnable reads poiType, so it must be set before the post.
		poiType=getArguments().getInt("poiType");
		SynoriaApplication.zorroHandler.post(runnable);
	}
	private Runnable runnable=new Runnable() {
		@Override
		public void run() {
			// This runs on zorroHandler and not on the UI thread, so views are touched only after
			// INIT_DATA reaches mHandler. When brands is null allList stays empty, so the
			// no-result view is shown.
			brands=CTopWnd.GetBrandTypeByPoiType(poiType);
			allList=new ArrayList<BrandInfoBean>();
			if(brands!=null){	
				int nLanOptionPos=SettingUtil.getInstance().getLanguage();
				int mLanguage=Constant.LANGUAGE_LIST[nLanOptionPos];

				for(int i=0;i<brands.length;i++){
					BrandInfoBean brand=brands[i];
					// The sort key is the pinyin of names whose first character
					// LetterUtil.isChinese accepts, or an empty string if no pinyin is returned;
					// otherwise it is the name itself.
					if(LetterUtil.isChinese(brand.m_sName.charAt(0))){
						String sortName=Tools.getPinYin(brand.m_sName);
						if(sortName==null){
							brand.m_sSortName="";
						}else{
							brand.m_sSortName=Tools.getPinYin(brand.m_sName);
						}
					}else{
						brand.m_sSortName=brand.m_sName;
					}
				}
				// Arrays.asList is backed by brands, so this sorts the array in place. Each group
				// filled below therefore keeps the sorted order.
				Collections.sort(Arrays.asList(brands), new Comparator<BrandInfoBean>() {
					@Override
					public int compare(BrandInfoBean lhs, BrandInfoBean rhs) {
						return lhs.m_sSortName.toLowerCase().compareTo(rhs.m_sSortName.toLowerCase());
						
					}
				});
				allList=new ArrayList<BrandInfoBean>();
				sponsorList=new ArrayList<BrandInfoBean>();
				unSponsorList=new ArrayList<BrandInfoBean>();
				specialList=new ArrayList<BrandInfoBean>();


				for(int i=0;i<brands.length;i++){
					BrandInfoBean brand=brands[i];
					// The sponsor flag is checked first, so a sponsored brand stays in sponsorList
					// even if its name starts with a special letter.
					if(brand.m_bSponsor){
						sponsorList.add(brand);
					}else{
					if(!LetterUtil.isSpecialLetter(brand.m_sName.charAt(0))){
							unSponsorList.add(brand);
					}else{
							specialList.add(brand);
						}
					}
				}
				
				// This needs sponsorList and unSponsorList already filled, because the row indexes
				// are offset by the sponsor count.
				creatLetterMap();
				allList.addAll(sponsorList);
				allList.addAll(unSponsorList);
				allList.addAll(specialList);
				adapter=new BrandListAdapter(mActivity, allList);
			}
			mHandler.sendEmptyMessage(INIT_DATA);
		}
	};
	
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// This runs on the looper mHandler was created on, so the view changes happen off the
			// worker thread.
			if(msg.what==INIT_DATA){
				loadingView.setVisibility(View.GONE);
				if(allList==null|| allList.size()==0){
					noResultView.setVisibility(View.VISIBLE);
				}else{
					listLayout.setVisibility(View.VISIBLE);
				mListView.setAdapter(adapter);
				}
			}
		};
	};
	
	/**
	 * Clears all groups, shows only the loading view and queues the same load again. Any
	 * exception, such as views not yet inflated, is swallowed.
	 */
	public void resetData(){
		try {
			if(sponsorList!=null)
				sponsorList.clear();
			if(unSponsorList!=null)
				unSponsorList.clear();
			if(specialList!=null)
				specialList.clear();
			if(allList!=null)
				allList.clear();
			noResultView.setVisibility(View.GONE);
			listLayout.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			if(mListView.isStackFromBottom()){
				mListView.setStackFromBottom(true);
			}
			// The list always ends up anchored to the top after a reset.
			mListView.setStackFromBottom(false);
			SynoriaApplication.zorroHandler.post(runnable);
		} catch (Exception e) {

		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity=getActivity();
		View view = inflater.inflate(R.layout.fragment_brand_list, null);
		mLetterListView = (LetterListView) view
				.findViewById(R.id.listview_let);
		noResultView=view.findViewById(com.dorlanor.R.id.no_result_view);
		loadingView=view.findViewById(com.dorlanor.R.id.progress_img);
		listLayout=view.findViewById(R.id.layout_list);
		mLetterListView.setHeight(mLetterListView.getHeight(), mActivity
				.getResources().getConfiguration().orientation ==Configuration.ORIENTATION_PORTRAIT,true);
		mListView=(ListView) view.findViewById(R.id.listview_brand);
		mLetterListView
		.setOnTouchingLetterChangedListener(new LetterListView.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(Character s) {

				if (letterMap != null) {		
					// '↑' jumps to the first row. '#' jumps to the first special-letter row: with
					// 3 sponsors and 10 regular brands, that is row 13.
					if (s.charValue() == '↑') {
						mListView.setSelection(0);
					} else if (s.charValue() == '#') {
						mListView.setSelection(sponsorList.size()+unSponsorList.size());
					} else if (letterMap.containsKey(s)) {
						mListView.setSelection(letterMap.get(s));
					}
				}
			}

		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// position indexes allList directly, which matches the adapter because both use the
				// same list.
				BrandInfoBean brand=allList.get(position);
				PoiFragmentLogic.getInstance().ClickBrandJump(mActivity, poiType, brand.m_nSponsorId, brand.m_nBrandId, brand.m_sName);
			}
		});

		return view;
	}
	
	/**
	 * Uses the first occurrence of each header letter, so in sorted order it gets the earliest
	 * row. For example, with 2 sponsors and regular brands "Audi", "BMW", "Benz", A maps to 2 and
	 * B maps to 3.
	 */
	public void creatLetterMap() {
		if (unSponsorList != null) {
			if (letterMap == null) {
				letterMap = new HashMap<Character, Integer>();
			}
			letterMap.clear();
			char l;
			int index = 0;
			for (int i = 0; i < unSponsorList.size(); i++) {
				l = LetterUtil.getHeaderLetter( unSponsorList.get(i).m_sName);
				// A later brand with the same letter does not overwrite the earlier, smaller row.
				if (!letterMap.containsKey(l)) {
					letterMap.put(Character.valueOf(l), index + sponsorList.size());
				}
				index++;

			}
		}

	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A configuration change can arrive before onCreateView has set the letter bar, hence the
		// null check.
		if(mLetterListView!=null){
			mLetterListView.setHeight(mLetterListView.getHeight(),mActivity
					.getResources().getConfiguration().orientation ==Configuration.ORIENTATION_PORTRAIT,true);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes a queued load and a queued INIT_DATA message, so neither reaches views after the
		// fragment is destroyed.
		SynoriaApplication.zorroHandler.removeCallbacks(runnable);
		mHandler.removeMessages(INIT_DATA);
	}
}
