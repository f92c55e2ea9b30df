/*
 * Builds the list of nearby place categories for a fragment hosted by either SearchActivity or
 * PlaceBrandNearbyActivity. onCreateView attaches an empty PlaceNearbyListAdapter right away.
 * onActivityCreated clears placeNearbyBeans and calls initData, which posts a task to
 * SynoriaApplication.zorroHandler. That task reads the POI type codes for seven categories from
 * CTopWnd and wraps each set, with its display name and category code, in a SearchPlaceNearbyBean.
 * It then sends LOAD_POI_TYPE_DATA to mHandler, which hands the filled list to the adapter.
 */
package com.synoria.map.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.synoria.CTopWnd;
import com.synoria.buz.R;
import com.synoria.map.PlaceBrandNearbyActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.adapters.PlaceNearbyListAdapter;
import com.synoria.map.bean.SearchPlaceNearbyBean;
import com.synoria.utils.SynoriaApplication;

import java.util.LinkedList;
import java.util.List;

public class NearbyPlaceFragment extends Fragment
{
	private ListView mListView;
	/**
	 * Filled by the worker thread and then handed to the adapter on the handler thread; initData
	 * appends, so the list is emptied before each run.
	 */
	private List<SearchPlaceNearbyBean> placeNearbyBeans=new LinkedList<SearchPlaceNearbyBean>();
	private PlaceNearbyListAdapter adapter;
	private PlaceBrandNearbyActivity mActivity;
	private SearchActivity mSearchActivity;
	private Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view;
		// Both branches create the adapter immediately, so the list stays empty until
		// LOAD_POI_TYPE_DATA arrives; only a SearchActivity host adds its touch listener, and any
		// other host is cast to PlaceBrandNearbyActivity.
		if (getActivity() instanceof SearchActivity)
		{
			mSearchActivity=(SearchActivity) getActivity();
			mContext=mSearchActivity;
			view = inflater.inflate(R.layout.fragment_search_placenearby, container, false);
			mListView=(ListView) view.findViewById(R.id.listView);
			mListView.setOnTouchListener(mSearchActivity.getTounchListener());
			adapter=new PlaceNearbyListAdapter(mSearchActivity);
			mListView.setAdapter(adapter);
		} else 
		{
			mActivity=(PlaceBrandNearbyActivity) getActivity();
			mContext=mActivity;
			view = inflater.inflate(R.layout.fragment_search_placenearby, container, false);
			mListView=(ListView) view.findViewById(R.id.listView);
			adapter=new PlaceNearbyListAdapter(mActivity);
			mListView.setAdapter(adapter);
		}
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		placeNearbyBeans.clear();
		initData();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The only message code that mHandler handles.
	 */
	private final int LOAD_POI_TYPE_DATA=1;
	private void initData()
	{
		SynoriaApplication.zorroHandler.post(new Runnable()
		{
			
			@Override
			public void run()
			{
				// These six-slot arrays are filled only when the combined list is valid; the
				// fallback branch replaces them with whatever each per-category call returns.
				int[] hotelTypeArrays=new int[6];
				int[] resTypeArrays=new int[6];
				int[] visitTypeArrays= new int[6];
				int[] playTypeArrays=new int[6];
				int[] shopTypeArrays=new int[6];
				int[] travelArrays=new int[6];
				int[] serviceArrays=new int[6];
				// combined list: 6 types for each of the 7 categories
				int[] arrays = CTopWnd.GetPoiTypesByCategory(0);
				// Anything other than exactly 7 × 6 = 42 entries, including null, makes the code
				// request each category code separately instead of slicing the combined list.
				if (arrays==null || arrays.length!=42) 
				{
					travelArrays=CTopWnd.GetPoiTypesByCategory(3006);
					serviceArrays=CTopWnd.GetPoiTypesByCategory(3007);
					visitTypeArrays=CTopWnd.GetPoiTypesByCategory(3001);
					playTypeArrays= CTopWnd.GetPoiTypesByCategory(3004);
					shopTypeArrays=CTopWnd.GetPoiTypesByCategory(3005);
					resTypeArrays=CTopWnd.GetPoiTypesByCategory(3003);
					hotelTypeArrays=CTopWnd.GetPoiTypesByCategory(3002);
				} else 
				{
					// Category k occupies slots 6k to 6k+5 in the order hotel, res, visit, play,
					// shop, travel, service; for example, with i = 2, resTypeArrays[2] takes
					// arrays[8] and serviceArrays[2] takes arrays[38].
					for (int i = 0; i < 6; i++)
					{
						hotelTypeArrays[i]=arrays[i];
						resTypeArrays[i]=arrays[i+6];
						visitTypeArrays[i]=arrays[i+12];
						playTypeArrays[i]=arrays[i+18];
						shopTypeArrays[i]=arrays[i+24];
						travelArrays[i]=arrays[i+30];
						serviceArrays[i]=arrays[i+36];
					}
				}
				
				// Beans are appended in this fixed order, and each one pairs an array with the
				// same category code that the fallback call used to fetch it.
				SearchPlaceNearbyBean placeNearbyBean=new SearchPlaceNearbyBean();
				placeNearbyBean.setPlaceNearbyName(mContext.getString(com.dorlanor.R.string.s3002));
				placeNearbyBean.setTypeArrays(hotelTypeArrays);
				placeNearbyBean.setPlaceNearbyType(3002);
				placeNearbyBeans.add(placeNearbyBean);
				
				placeNearbyBean=new SearchPlaceNearbyBean();
				placeNearbyBean.setPlaceNearbyName(mContext.getString(com.dorlanor.R.string.s3003));
				placeNearbyBean.setTypeArrays(resTypeArrays);
				placeNearbyBean.setPlaceNearbyType(3003);
				placeNearbyBeans.add(placeNearbyBean);
				
				placeNearbyBean=new SearchPlaceNearbyBean();
				placeNearbyBean.setPlaceNearbyName(mContext.getString(com.dorlanor.R.string.s3001));
				placeNearbyBean.setTypeArrays(visitTypeArrays);
				placeNearbyBean.setPlaceNearbyType(3001);
				placeNearbyBeans.add(placeNearbyBean);
				
				placeNearbyBean=new SearchPlaceNearbyBean();
				placeNearbyBean.setPlaceNearbyName(mContext.getString(com.dorlanor.R.string.s3004));
				placeNearbyBean.setTypeArrays(playTypeArrays);
				placeNearbyBean.setPlaceNearbyType(3004);
				placeNearbyBeans.add(placeNearbyBean);
				
				placeNearbyBean=new SearchPlaceNearbyBean();
				placeNearbyBean.setPlaceNearbyName(mContext.getString(com.dorlanor.R.string.s3005));
				placeNearbyBean.setTypeArrays(shopTypeArrays);
				placeNearbyBean.setPlaceNearbyType(3005);
				placeNearbyBeans.add(placeNearbyBean);
				
				 placeNearbyBean=new SearchPlaceNearbyBean();
				placeNearbyBean.setPlaceNearbyName(mContext.getString(com.dorlanor.R.string.s3006));
				placeNearbyBean.setTypeArrays(travelArrays);
				placeNearbyBean.setPlaceNearbyType(3006);
				placeNearbyBeans.add(placeNearbyBean);
				
				placeNearbyBean=new SearchPlaceNearbyBean();
				placeNearbyBean.setPlaceNearbyName(mContext.getString(com.dorlanor.R.string.s3007));
				placeNearbyBean.setTypeArrays(serviceArrays);
				placeNearbyBean.setPlaceNearbyType(3007);
				placeNearbyBeans.add(placeNearbyBean);
				
				// The message carries the list as obj, but the handler reads the same
				// placeNearbyBeans field directly.
				mHandler.sendMessage(mHandler.obtainMessage(LOAD_POI_TYPE_DATA, placeNearbyBeans));
			}
		});
	}
	
	/**
	 * Declared after initData but initialized with the fragment, so it exists before any task
	 * posts to it.
	 */
	private Handler mHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) 
			{
				case LOAD_POI_TYPE_DATA:
					
					// Runs on the thread that constructed the fragment, so the adapter receives
					// the seven beans there rather than on the zorroHandler thread.
					adapter.setData(placeNearbyBeans);
					
					break;

				default:
					break;
			}
			
		}
	};
}
