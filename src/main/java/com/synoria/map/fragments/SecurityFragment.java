/*
 * Shows a fixed menu of seven nearby-place categories in a SecurityAdapter list, built from string
 * resources and numeric type codes. onCreateView hands mList to the adapter, and onActivityCreated
 * clears and refills that same list, so a recreated fragment does not show entries twice. Every
 * category gets a display name and placeNearbyType 3001. All but the first also get three type
 * codes and three sub-type name keys.
 */
package com.synoria.map.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.synoria.buz.R;
import com.synoria.map.SearchActivity;
import com.synoria.map.adapters.FavoriteAdapter;
import com.synoria.map.adapters.SecurityAdapter;
import com.synoria.map.bean.SearchPlaceNearbyBean;

import java.util.LinkedList;
import java.util.List;

public class SecurityFragment extends Fragment{

	private SearchActivity mActivity;
	private ListView mListView;
	private List<SearchPlaceNearbyBean> mList = new LinkedList<SearchPlaceNearbyBean>();
	private SecurityAdapter  adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = (SearchActivity) getActivity();
		View view = inflater.inflate(R.layout.fragment_search_placenearby, container, false);
		mListView = (ListView)view.findViewById(R.id.listView);
		// Touches on the list are passed to the activity's listener.
		mListView.setOnTouchListener(mActivity.getTounchListener());
		adapter = new SecurityAdapter(mActivity);
		
		
		// mList is handed over here and filled in onActivityCreated, which runs after this method.
		adapter.setData(mList);
		mListView.setAdapter(adapter);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mList.clear();
		initData();
	}



	/**
	 * After a configuration change, re-initialises the shared rename dialogs of FavoriteAdapter
	 * with this activity, for each one that exists.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(FavoriteAdapter.renameDelDialog!=null)
			FavoriteAdapter.renameDelDialog.init(mActivity);
		if(FavoriteAdapter.renameDialog!=null)
			FavoriteAdapter.renameDialog.init(mActivity);
	}

	/**
	 * Appends the seven categories in display order; callers must clear mList first, as
	 * onActivityCreated does, or the entries repeat.
	 */
	private void initData() {
		
		// The first entry carries a single type name and no type codes or sub-type names.
		SearchPlaceNearbyBean bean1 = new SearchPlaceNearbyBean();
		bean1.setPlaceNearbyName(mActivity.getString(com.dorlanor.R.string.sPolice));
		List<String> typeName = new LinkedList<String>();
		typeName.add(mActivity.getString(com.dorlanor.R.string.sTelephone));
		bean1.setTypeNames(typeName);
		bean1.setPlaceNearbyType(3001);
		mList.add(bean1);
		
		SearchPlaceNearbyBean bean2 = new SearchPlaceNearbyBean();
		// Arrays of three, filled one slot at a time below; the same pattern repeats for each
		// later category.
		int[] securityType = new int[3];
		String [] nameType = new  String[3];
		{
			nameType[0] = "s177";
			nameType[1]="s137";
			nameType[2]="s132";
			bean2.setSubTypeName(nameType);
		}
		bean2.setPlaceNearbyName(mActivity.getString(com.dorlanor.R.string.sSecurity));
		securityType[0] = 177;//police office
		securityType[1] =137;//cuttoms office
		securityType[2]=132;//city office -TRAFFIC POLICE
		bean2.setPlaceNearbyType(3001);
		bean2.setTypeArrays(securityType);
		mList.add(bean2);
		
		SearchPlaceNearbyBean bean3 = new SearchPlaceNearbyBean();
		int[] hostType = new int[3];
		String [] hostName = new  String[3];
		{
			hostName[0]="s110";
			hostName[1]="s250";
			hostName[2]="s111";
			bean3.setSubTypeName(hostName);
		}
		bean3.setPlaceNearbyName(mActivity.getString(com.dorlanor.R.string.sHealth));
		hostType[0]=110;// pharmacy
		hostType[1]=250;// hospital 
		hostType[2]=111;//doctor
		bean3.setTypeArrays(hostType);
		bean3.setPlaceNearbyType(3001);
		mList.add(bean3);

		SearchPlaceNearbyBean bean4 = new SearchPlaceNearbyBean();
		int[] mapType=new int[3];
		String [] mName=new String[3];
		{
			bean4.setSubTypeName(mName);
		}
		bean4.setPlaceNearbyName(mActivity.getString(com.dorlanor.R.string.sTransport));
		mapType[0]=22;//ID_TYPE_VEHICL_RENTAL//myCar
		mapType[1]=23;//ID_TYPE_TAXI_STAND//taxi 
		mapType[2]=20;//ID_TYPE_BUS_STATION//bus_stop busStop
		mName[0]="s922";
		mName[1]="s923";
		mName[2]="s920";
		bean4.setTypeArrays(mapType);
		bean4.setPlaceNearbyType(3001);
		mList.add(bean4);
		//5
		SearchPlaceNearbyBean bean5 = new SearchPlaceNearbyBean();
		String [] subName = new String[]{"s25","s212","s306"};//airline/airplane//subway
		bean5.setSubTypeName(subName);
		int[]mType =new int[3];
		bean5.setPlaceNearbyName(mActivity.getString(com.dorlanor.R.string.sAirport));
		mType[0] = 25;//airport
		mType[1] = 212;//airplane
		mType[2] = 306;//subway
		bean5.setTypeArrays(mType);
		bean5.setPlaceNearbyType(3001);
		mList.add(bean5);
		
		//6
		SearchPlaceNearbyBean bean6 = new SearchPlaceNearbyBean();
		String [] subName6 = new String[]{"s381","s216","s181"};//iBank(equal bank)//petrolstation//mail
		bean6.setSubTypeName(subName6);
		int[] pType = new int[3];
		bean6.setPlaceNearbyName(mActivity.getString(com.dorlanor.R.string.sConvenient));
	
		pType[0] = 102;//bank 
		pType[1] = 216;//petrolStation
		pType[2] = 181;//iPost
		bean6.setTypeArrays(pType);
		bean6.setPlaceNearbyType(3001);
		mList.add(bean6);
		//7
		SearchPlaceNearbyBean bean7 = new SearchPlaceNearbyBean();
		String [] subName7 = new String[]{"s219","s972","s51"};//iWellness//ICAMP//ibeach(equal beach)
		bean7.setSubTypeName(subName7);
		int[]mType7=new int[3];
		bean7.setPlaceNearbyName(mActivity.getString(com.dorlanor.R.string.sPleasure));
		mType7[0] = 219;//wellness
		mType7[1] = 72; //camp
		mType7[2] = 51;//beach
		bean7.setPlaceNearbyType(3001);
		bean7.setTypeArrays(mType7);
		mList.add(bean7);
		
	}



}
