/*
 * Lists points of interest near a given POI, either general places or partners depending on the
 * "isPlaceNearby" flag, and opens the map on a tapped entry. onCreate reads the POI and the
 * current position, binds an empty adapter, shows a processing dialog and posts the native lookup
 * to SynoriaApplication.zorroHandler. When the lookup finishes, a message to mHandler moves the
 * result array into mList, switches the no-result view and dismisses the dialog. The tap handler
 * passes both the chosen entry and the whole list on to MapActivity.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.buz.R;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.adapters.PlaceNearbyAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.MarqueeTextView;
import com.synoria.views.SwipeBackActivity;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class PlaceNearbyActivity extends SwipeBackActivity implements View.OnClickListener {

	private InfoBarItem mInfoItem;
	private View noResultView;
	private ListView listView;
	private Context mContext;
	private String titleStr;
	private boolean isPlaceNearby = false;
	private PlaceNearbyAdapter mAdapter;
	private List<RecommendPOIBean> mList;
	/**
	 * Raw lookup results; only the array matching isPlaceNearby is filled and read.
	 */
	private RecommendPOIBean[] placeNearby;
	private RecommendPOIBean[] partnerNearby;
	/**
	 * The only message mHandler acts on.
	 */
	private final int GET_DATA_SUCCESS = 1;
	/**
	 * Current position, taken once in onCreate, used as the search centre when the POI has no
	 * coordinates.
	 */
	private MPoint mPoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_place_nearby);
		mContext = this;
		mPoint = CTopWnd.GetPosition();
		getIntentData();
		mList = new LinkedList<RecommendPOIBean>();
		initView();
		initData();
		// Dismissed in mHandler once results are in, whether or not any were found.
		DialogShowLogic.showDialog(mContext, mContext.getString(com.dorlanor.R.string.sProcessing), false);
	}

	private void getIntentData() {
		Intent intent = getIntent();
		mInfoItem = (InfoBarItem) intent.getSerializableExtra("infoItem");
		isPlaceNearby = intent.getBooleanExtra("isPlaceNearby", false);
		if (mInfoItem != null)
			titleStr = mInfoItem.m_strSimpleName;
	}

	private void initView() {
		MarqueeTextView titleText = (MarqueeTextView) findViewById(com.dorlanor.R.id.top_bar_title);
		noResultView = findViewById(com.dorlanor.R.id.no_result_view);
		listView = (ListView) findViewById(R.id.listView);
		findViewById(com.dorlanor.R.id.btnBack).setOnClickListener(this);

		TextView titleView = (TextView) findViewById(R.id.txt_title);
		if (isPlaceNearby) {
			titleText.setText(com.dorlanor.R.string.sPlaceNearby);
			titleView.setText(mContext.getString(com.dorlanor.R.string.sPlaceNearby));
		} else {
			titleText.setText(com.dorlanor.R.string.sPartnerNearby);
			titleView.setText(mContext.getString(com.dorlanor.R.string.sPartnerNearby));
		}

		mAdapter = new PlaceNearbyAdapter(this, mList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(onItemclick);
	}

	private void initData() {
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				// without POI coordinates, search around the current position
				if (mInfoItem.m_fx == 0 || mInfoItem.m_fy == 0) {
					// The last argument is 6 for places and 13 for partners, and the coordinate
					// branch below uses the same split. Example: m_fx 0 with m_fy 31.2 counts as
					// missing, so the search uses mPoint.
					if (isPlaceNearby)
						placeNearby = CTopWnd.GetPOINearbyInfo(mInfoItem.m_nPoiId, mPoint.x, mPoint.y, 6);
					else
						partnerNearby = CTopWnd.GetPOINearbyInfo(mInfoItem.m_nPoiId, mPoint.x, mPoint.y, 13);
				} else {
					if (isPlaceNearby)
						placeNearby = CTopWnd.GetPOINearbyInfo(mInfoItem.m_nPoiId, (float) mInfoItem.m_fx, (float) mInfoItem.m_fy, 6);
					else
						partnerNearby = CTopWnd.GetPOINearbyInfo(mInfoItem.m_nPoiId, (float) mInfoItem.m_fx, (float) mInfoItem.m_fy, 13);
				}

				// Results are stored in fields and handed back by message, so the list and views
				// are touched only in handleMessage.
				mHandler.sendEmptyMessage(GET_DATA_SUCCESS);
			}
		});
	}

	private AdapterView.OnItemClickListener onItemclick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View contentView, int position, long arg3) {
			// Clears an existing map-to-map stack before another MapActivity is launched.
			if (ActivityUtils.isExist2Map()) {
				ActivityUtils.clearMap2Map();
			}
			
			// This list has no header row, so position indexes mList directly.
			RecommendPOIBean placeNearbyBean = mList.get(position);
			Intent intent = new Intent(PlaceNearbyActivity.this, MapActivity.class);
			intent.setAction("search_result");
			// The whole list is sent so the map can show all results, with the tapped one passed
			// as "InfoBarItem".
			List<InfoBarItem> tempList = PoiLogic.getInstance().recommendPOI2InfoBarList(mList, null, "", false);
			intent.putExtra("InfoBarItem", PoiLogic.getInstance().recommendPOI2InfoBar(placeNearbyBean, null, "", false));
			intent.putExtra("InfoBarList", (Serializable)tempList);
			intent.putExtra("mode", 1);
			intent.putExtra("poiHighLight", 2);
			startActivity(intent);
			
		}
	};

	/**
	 * Created with the no-argument constructor while the activity is being constructed, so it is
	 * bound to the main looper and handleMessage runs on the UI thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DATA_SUCCESS:
				if (isPlaceNearby) {
					if (placeNearby != null && placeNearby.length > 0) {
						List<RecommendPOIBean> poiBeans = Arrays.asList(placeNearby);
						// Appended, not replaced; initData posts one lookup, so the list holds one
						// batch. Arrays.asList wraps the array, and addAll copies its elements in.
						mList.addAll(poiBeans);
					}
				} else {
					if (partnerNearby != null && partnerNearby.length > 0) {
						List<RecommendPOIBean> poiBeans = Arrays.asList(partnerNearby);
						mList.addAll(poiBeans);
					}
				}

				// An empty list, e.g. from a null or zero-length result, shows the no-result view.
				if (mList == null || mList.size() == 0) {
					noResultView.setVisibility(View.VISIBLE);
				} else {
					noResultView.setVisibility(View.GONE);
				}

				DialogShowLogic.dimissDialog();
				if(mList != null && mList.size() > 0){
					// mList is the same list given to the adapter in initView, handed again here
					// now that it holds the new rows.
					mAdapter.setData(mList);
				}else{
					mAdapter.setData(mList);
				}

				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case com.dorlanor.R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}

}
