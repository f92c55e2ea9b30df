/*
 * Shows public-transport routes between a departure and a destination, fetching them from CTopWnd
 * on SynoriaApplication.zorroHandler and posting results to mHandler, which fills the adapter or
 * shows the empty prompt. A receiver registered in onActivityCreated and removed in onDestroy
 * listens for the transport-change action and calls regetData. regetData refreshes the endpoint
 * labels, recalculates the path and reloads the routes. The departure and destination rows open
 * the search screen. The time row opens a date dialog that sets the start time on the worker and
 * then sends that broadcast. Tapping a route opens the map at its position.
 */
package com.synoria.map.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.buz.R;
import com.synoria.buz.utils.Consts;
import com.synoria.jnibean.PublicRouteBean;
import com.synoria.map.MapActivity;
import com.synoria.map.PublicTransportMapActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.TransportSelectActivity;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.adapters.PublicTransportAdapter;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.receivers.PublicTransportTypeChangeReceiver;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.SelectDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PublicTransportFragment extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener{

	private ListView listView;
	private View noDataView;
	private PublicTransportAdapter mAdapter;
	private List<PublicRouteBean> mList;
	private View dateSelectView;
	private View transportTypeView;
	private MapActivity mActivity;
	private long currTime;
	private PublicTransportTypeChangeReceiver changeReceiver;
	/**
	 * Each transport-change broadcast reloads the routes without opening the map; onDestroy clears
	 * this listener together with the receiver.
	 */
	private PublicTransportTypeChangeReceiver.ChangeListener changeListener = new PublicTransportTypeChangeReceiver.ChangeListener() {

		@Override
		public void onReceive(Context context, Intent intent) {
			regetData(false);
		}
	};
	private View publicTransportLayout;
	private View llDepView;
	private View llDesView;
	private TextView timeTv;//出发时间
	private TextView transportTypeTv;//交通方式
	private TextView depTv;//出发地
	private TextView desTv;//目的地
	private ImageView depImg;//出发地左边图标
	private ImageView desImg;//目的地左边图标
	private ImageView timeIconImg;
	private ImageView transportTypeImg;
	private DetailViewCallBack detailClickback;
	/**
	 * Message codes for mHandler: FILL_DATA shows mList, NO_DATA shows the empty prompt, and
	 * LOAD_ROUTE_DATA sets the endpoint labels from a String[] in msg.obj.
	 */
	private final int FILL_DATA=1;
	private final int NO_DATA = 2;
	private final int LOAD_ROUTE_DATA = 3;
	/**
	 * Bound to the looper of the thread that constructs the fragment, so results posted from the
	 * worker touch the views on that thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case FILL_DATA: 
				mAdapter.setData(mList);
				listView.setVisibility(View.VISIBLE);
				noDataView.setVisibility(View.GONE);
				// When the Boolean is true, the first route (showPos 0) opens on the map as soon
				// as the list is filled.
				if ((Boolean) msg.obj) {
					Intent datatIntent = new Intent(mActivity, PublicTransportMapActivity.class);
					datatIntent.putExtra("publicRouteDatas", (Serializable) mList);
					datatIntent.putExtra("showPos", 0);
					startActivity(datatIntent);
				}
				// Both the filled and the empty outcome dismiss the progress dialog shown by
				// getData or regetData.
				DialogShowLogic.dimissDialog();
				break;
			case NO_DATA:
				noDataView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				DialogShowLogic.dimissDialog();
				break;
			case LOAD_ROUTE_DATA:
				String[] nameArrs = (String[])msg.obj;
				// Index 0 is the departure label and index 1 the destination label; extra entries
				// are ignored, and a null or empty array leaves both labels as they were.
				if (nameArrs !=null && nameArrs.length >0) {
					for (int i = 0; i < nameArrs.length; i++) {
						if (i ==0) {
							depTv.setText(nameArrs[i]);
						}else if (i==1) {
							desTv.setText(nameArrs[i]);
						}
					}
				}
				break;

			default:
				break;
			}
		};
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = (MapActivity) getActivity();
		View view = inflater.inflate(R.layout.fragment_public_transport, container, false);
		initView(view);
		return view;
	}


	/**
	 * Runs on the worker inside regetData; it only reads the names there and hands them to
	 * mHandler, so the TextViews are set on the handler's thread.
	 */
	private void initRouteListData() {
		//获取出发地点和目的地点
		String[] nameArrs = CTopWnd.GetRoutePlanList();
		Message msg = new Message();
		msg.what = LOAD_ROUTE_DATA;
		msg.obj =nameArrs;
		mHandler.sendMessage(msg);
	}


	/**
	 * Reapplies theme resources by fixed index from the given TypedArray, with black as the
	 * text-colour fallback; invalidateViews redraws the existing rows so they pick up the change.
	 */
	public void switchDayAndNight(TypedArray typedArray) {
		publicTransportLayout.setBackgroundDrawable(typedArray.getDrawable(3));
		llDepView.setBackgroundDrawable(typedArray.getDrawable(48));
		llDesView.setBackgroundDrawable(typedArray.getDrawable(48));
		desTv.setTextColor(typedArray.getColor(23, Color.BLACK));
		depTv.setTextColor(typedArray.getColor(23, Color.BLACK));
		transportTypeTv.setTextColor(typedArray.getColor(23, Color.BLACK));
		timeTv.setTextColor(typedArray.getColor(23, Color.BLACK));
		timeIconImg.setImageDrawable(typedArray.getDrawable(213));
		transportTypeImg.setImageDrawable(typedArray.getDrawable(143));
		listView.setBackgroundDrawable(typedArray.getDrawable(3));
		listView.invalidateViews();
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mList is only assigned by the worker loads, so the adapter receives its rows later
		// through setData in FILL_DATA.
		mAdapter=new PublicTransportAdapter(mActivity,mList);
		listView.setAdapter(mAdapter);
		changeReceiver = new PublicTransportTypeChangeReceiver(changeListener);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.action.public.transport.type.cahnge");
		// Registered on the activity, so onDestroy must unregister it from that same activity.
		mActivity.registerReceiver(changeReceiver, filter);
	}

	/**
	 * Loads routes without recalculating the path. The dialog is shown only if none is open, so
	 * back-to-back loads share one dialog.
	 */
	private void getData(){
		if(!DialogShowLogic.isDialogShowing()){
			DialogShowLogic.showDialog(mActivity, getString(com.dorlanor.R.string.sProcessing), true);
		}
		SynoriaApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				PublicRouteBean[] publicBeans = CTopWnd.GetPublicRoutes();
				if (publicBeans !=null && publicBeans.length >0) {
					mList = new ArrayList<PublicRouteBean>(Arrays.asList(publicBeans));
					mHandler.sendEmptyMessage(FILL_DATA);
				}else {
					mHandler.sendEmptyMessage(NO_DATA);
				}
			}
		});
	}

	/**
	 * isJumpPublicMap travels as msg.obj, so FILL_DATA can decide whether to open the map after
	 * the list is filled.
	 */
	public void regetData(final boolean isJumpPublicMap){
		if(!DialogShowLogic.isDialogShowing()){
			DialogShowLogic.showDialog(mActivity, getString(com.dorlanor.R.string.sProcessing), true);
		}
		// Posted behind any work already waiting on the worker, such as the SetPathStartTime call
		// posted just before the broadcast, so the recalculation sees it.
		SynoriaApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				initRouteListData();
				CTopWnd.ReCalculatePath();
				PublicRouteBean[] publicBeans = CTopWnd.GetPublicRoutes();
				if (publicBeans !=null && publicBeans.length >0) {
					// Each load replaces mList with a new list, and the adapter and later intents
					// then use that list.
					mList = new ArrayList<PublicRouteBean>(Arrays.asList(publicBeans));
					mHandler.sendMessage(mHandler.obtainMessage(FILL_DATA,isJumpPublicMap));
				}else {
					mHandler.sendEmptyMessage(NO_DATA);
				}
			}
		});
	}
	/**
	 * Binds the views of fragment_public_transport and wires the four clickable rows to onClick
	 * and the list rows to onItemClick; switchDayAndNight and the handler messages depend on these
	 * fields being set.
	 */
	private void initView(View view) {
		listView =  (ListView) view.findViewById(R.id.list_view);

		publicTransportLayout = view.findViewById(R.id.public_transport_layout);
		noDataView = view.findViewById(R.id.no_data_prompt_tv);
		listView.setOnItemClickListener(this);
		dateSelectView = view.findViewById(R.id.date_select_view);
		dateSelectView.setOnClickListener(this);
		transportTypeView  = view.findViewById(R.id.transport_type_view);
		transportTypeView.setOnClickListener(this);
		llDepView = view.findViewById(R.id.ll_dep_view);
		llDepView.setOnClickListener(this);
		llDesView = view.findViewById(R.id.ll_des_view);
		llDesView.setOnClickListener(this);
		timeTv = (TextView) view.findViewById(R.id.time_tv);
		transportTypeTv = (TextView) view.findViewById(R.id.transport_type_tv);
		depTv = (TextView) view.findViewById(R.id.route_dep_tv);
		desTv = (TextView) view.findViewById(R.id.route_des_tv);
		depImg = (ImageView) view.findViewById(R.id.dep_img);
		desImg = (ImageView) view.findViewById(R.id.des_img);
		timeIconImg= (ImageView) view.findViewById(R.id.time_icon_img);
		transportTypeImg = (ImageView) view.findViewById(R.id.transport_type_img);
	}
	/**
	 * Sends the whole route list plus the tapped index, so the map screen receives every route and
	 * knows which one to show.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent datatIntent = new Intent(mActivity, PublicTransportMapActivity.class);
		datatIntent.putExtra("publicRouteDatas", (Serializable) mList);
		datatIntent.putExtra("showPos", position);
		startActivity(datatIntent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		changeListener = null;
		// Paired with the registration in onActivityCreated; the receiver field is nulled
		// afterwards.
		mActivity.unregisterReceiver(changeReceiver);
		changeReceiver = null;
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_dep_view:
			// Index 0 is passed for the departure row and 1 for the destination row below, and the
			// global state is switched to route planning before search opens.
			mActivity.setClilRouteItem(0);
			SynoriaApplication.currState= Consts.STATE_ROUTEPLAN;
			Intent depRouteIntent = new Intent(mActivity, SearchActivity.class);
			depRouteIntent.putExtra("isShowMapSelectedBtn", true);
			startActivity(depRouteIntent);
			break;

		case R.id.ll_des_view:
			mActivity.setClilRouteItem(1);
			SynoriaApplication.currState= Consts.STATE_ROUTEPLAN;
			Intent desRouteIntent = new Intent(mActivity, SearchActivity.class);
			desRouteIntent.putExtra("isShowMapSelectedBtn", true);
			startActivity(desRouteIntent);
			break;

		case R.id.date_select_view:
			final SelectDialog dateDialog = new SelectDialog(mActivity, SelectDialog.STYLE_DATE);
			dateDialog.setIsPublicTransportation(true);
			dateDialog.showDialog(new SelectDialog.SelectDialogCallback() {

				@Override
				public void onClickCallback(int id) {
					if (id == R.id.btn_ok) {
						long datetime = dateDialog.getDateTime();
						// A dialog value of 1 is replaced by the current clock time; any other
						// value is used directly as the start time.
						if (datetime == 1) {
							currTime = System.currentTimeMillis();
						}else {
							currTime = datetime;
						}
						timeTv.setText(dateDialog.getDateTextInfo());
						// The start time is set on the worker, and the broadcast is sent after it;
						// that broadcast's reload is queued behind it, so it sees the new time.
						SynoriaApplication.zorroHandler.post(new Runnable() {
							
							@Override
							public void run() {
								// currTime is read when this runnable runs, not when it is posted.
								CTopWnd.SetPathStartTime(currTime);
							}
						});
						Intent changeIntent= new Intent();
						changeIntent.setAction("com.action.public.transport.type.cahnge");
						SynoriaApplication.getInstance().sendBroadcast(changeIntent);
						dateDialog.dismiss();
					} else if (id == R.id.btn_cancel) {
						dateDialog.dismiss();
					} 
				}
			});
			break;

		case R.id.transport_type_view:
			Intent intent = new Intent(mActivity, TransportSelectActivity.class);
			startActivity(intent);
			break;
		}
	}

}
