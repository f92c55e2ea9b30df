/*
 * Lists the public-transport routes for the current path and opens a chosen route on the map
 * screen. Route loading runs on SynoriaApplication.zorroHandler: getData reads the routes from
 * CTopWnd, and regetData first recalculates the path. Either one then sends FILL_DATA or NO_DATA
 * to mHandler, which updates the adapter and the empty prompt and dismisses the processing dialog
 * on the UI thread. mList is written by those posted runnables and read by the handler and by
 * onItemClick. A broadcast of the change action, which the date picker sends after posting a new
 * start time, reaches the receiver registered in onCreate and triggers regetData.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.buz.R;
import com.synoria.jnibean.PublicRouteBean;
import com.synoria.map.adapters.PublicTransportAdapter;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.receivers.PublicTransportTypeChangeReceiver;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.SelectDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PublicTransportActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener{
	
	private TextView	timeTv;
	private ListView listView;
	private PublicTransportAdapter mAdapter;
	private List<PublicRouteBean> mList;
	private PublicTransportTypeChangeReceiver changeReceiver;
	/**
	 * Start time picked in the date dialog, kept in a field so the runnable posted to zorroHandler
	 * can read it.
	 */
	private long currTime;
	/**
	 * Any broadcast of the change action reloads the routes, recalculating the path first.
	 */
	private PublicTransportTypeChangeReceiver.ChangeListener changeListener=new PublicTransportTypeChangeReceiver.ChangeListener() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			regetData();
		}
	};
	private View noDataView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_transport);
		SetTitleText(com.dorlanor.R.string.sPublicTransPath);
		changeReceiver=new PublicTransportTypeChangeReceiver(changeListener);
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.action.public.transport.type.cahnge");
		// Registered for the whole life of the activity and unregistered in onDestroy.
		registerReceiver(changeReceiver, filter);
		initView();
		// The first load reads the routes without recalculating the path.
		getData();
	}
	
	/**
	 * The processing dialog is shown only if one is not already open, so overlapping loads share
	 * one dialog. A null or empty array from GetPublicRoutes sends NO_DATA and leaves mList
	 * unchanged. Otherwise the array is copied into an ArrayList that the adapter and the map
	 * screen's extra both use.
	 */
	private void getData(){
		if(!DialogShowLogic.isDialogShowing()){
			DialogShowLogic.showDialog(PublicTransportActivity.this, getString(com.dorlanor.R.string.sProcessing),true);
		}
		SynoriaApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				PublicRouteBean[] publicBeans=CTopWnd.GetPublicRoutes();
				if(publicBeans!=null && publicBeans.length>0){
					mList=new ArrayList<PublicRouteBean>(Arrays.asList(publicBeans));
					mHandler.sendEmptyMessage(FILL_DATA);
				}else{
					mHandler.sendEmptyMessage(NO_DATA);
				}
			}
		});
	}
	
	// Recalculates the path (e.g. after the transport type or start time changed) and reloads the routes
	private void regetData(){
		if(!DialogShowLogic.isDialogShowing()){
			DialogShowLogic.showDialog(PublicTransportActivity.this, getString(com.dorlanor.R.string.sProcessing),true);
		}
		// Posted behind any work already waiting on zorroHandler, such as the SetPathStartTime
		// call posted just before the broadcast, so the recalculation sees it.
		SynoriaApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				CTopWnd.ReCalculatePath();
				PublicRouteBean[] publicBeans=CTopWnd.GetPublicRoutes();
				if(publicBeans!=null && publicBeans.length>0){
					mList=new ArrayList<PublicRouteBean>(Arrays.asList(publicBeans));
					mHandler.sendEmptyMessage(FILL_DATA);
				}else{
					mHandler.sendEmptyMessage(NO_DATA);
				}
			}
		});
	}
	
	/**
	 * The adapter is built while mList is still null; rows appear only once FILL_DATA passes the
	 * loaded list through setData.
	 */
	private void initView(){
		listView=(ListView) findViewById(R.id.list_view);
		noDataView=findViewById(R.id.no_data_prompt_tv);
		listView.setOnItemClickListener(this);
		// The header is not selectable and takes list position 0, which shifts every route row
		// down by one.
		listView.addHeaderView(getHeardView(), null, false);
		mAdapter=new PublicTransportAdapter(PublicTransportActivity.this, mList);
		listView.setAdapter(mAdapter);
	}
	
	/**
	 * Wires the date row and the transport type row to onClick and keeps timeTv so the chosen date
	 * can be shown.
	 */
	public View getHeardView(){
		View heardView=getLayoutInflater().inflate(R.layout.public_transport_select_view, null);
		heardView.findViewById(R.id.date_select_view).setOnClickListener(this);
		heardView.findViewById(R.id.transport_type_view).setOnClickListener(this);
		timeTv=(TextView) heardView.findViewById(R.id.time_tv);
		return heardView;
	}
	@Override
	public void onClickBack(View v) {
		switch (v.getId()) {
		case com.dorlanor.R.id.btnBack:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if(position!=0){
			Intent datatIntent = new Intent(PublicTransportActivity.this, PublicTransportMapActivity.class);
			datatIntent.putExtra("publicRouteDatas", (Serializable)mList);
			// position 0 is the header view
			datatIntent.putExtra("showPos", position-1);
			startActivity(datatIntent);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Posts ShowNavigationPath to zorroHandler and still returns the default handling, so
			// back also closes the screen.
			SynoriaApplication.zorroHandler.post(new Runnable() {
				
				@Override
				public void run() {
					CTopWnd.ShowNavigationPath();
				}
			});
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private final int FILL_DATA=1;
	private final int NO_DATA=2;
	/**
	 * Created on the main thread during activity construction, so handleMessage runs on the UI
	 * thread while the loading runnables only set mList and send messages.
	 */
	private Handler mHandler =new Handler(){
		public void handleMessage(Message msg) {
		   switch(msg.what){
		       case FILL_DATA:
		    	   mAdapter.setData(mList);
		    	   noDataView.setVisibility(View.GONE);
		    	   DialogShowLogic.dimissDialog();
		    	   break;
		       case NO_DATA:
		    	   // NO_DATA falls through to default, which only breaks. FILL_DATA hides the
		    	   // prompt again when a later reload succeeds.
		    	   noDataView.setVisibility(View.VISIBLE);
		    	   DialogShowLogic.dimissDialog();
		       default:
		    	   break;
		  }
		};
		
	};
	@Override
	public void onDestroy(){
		super.onDestroy();
		changeListener=null;
		unregisterReceiver(changeReceiver);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.date_select_view:{
			final SelectDialog dateDialog=new SelectDialog(PublicTransportActivity.this, SelectDialog.STYLE_DATE);
			dateDialog.setIsPublicTransportation(true);
			dateDialog.showDialog(new SelectDialog.SelectDialogCallback() {
				
				@Override
				public void onClickCallback(int id) {
					if(id==R.id.btn_ok){
						long datetime=dateDialog.getDateTime();
						// A value of 1 from getDateTime is replaced by the current time; any other
						// value is used as the start time directly.
						if(datetime==1){
							currTime=System.currentTimeMillis();
						}else{
							currTime=datetime;
						}
						timeTv.setText(dateDialog.getDateTextInfo());
						SynoriaApplication.zorroHandler.post(new Runnable() {
							
							@Override
							public void run() {
								CTopWnd.SetPathStartTime(currTime);
							}
						});
						Intent changeIntent=new Intent();
						changeIntent.setAction("com.action.public.transport.type.cahnge");
						SynoriaApplication.getInstance().sendBroadcast(changeIntent);
						dateDialog.dismiss();
					}else if(id==R.id.btn_cancel){
						dateDialog.dismiss();
					}
				}
			});
			break;
		}
		// Type selection opens in a separate activity that slides in from the top.
		case R.id.transport_type_view:{
			Intent intent=new Intent(PublicTransportActivity.this, TransportSelectActivity.class);
			startActivity(intent);
			overridePendingTransition(com.dorlanor.R.anim.slide_in_from_top, com.dorlanor.R.anim.slide_out_to_top);
			break;
		}

		default:
			break;
		}
	}
}
