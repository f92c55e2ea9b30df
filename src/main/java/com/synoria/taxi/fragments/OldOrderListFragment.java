/*
 * Lists the current user's orders in a pull-up list and opens a screen chosen by role and order
 * state when an order is tapped. Each onResume re-reads the user id and the driver flag from
 * SettingUtil and reloads page pageNumber with 20 rows. Passenger orders arrive through a listener
 * that replaces the list contents and notifies the adapter; driver orders come from
 * OrderLogic.getDriverOrderList, which is handed the adapter and the list itself. A Handler,
 * mHanler, applies INIT_DATA and LOAD_DATA messages to the view, and the pull-up gesture only ends
 * its refresh animation after one second.
 */
package com.synoria.taxi.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.synoria.buz.R;
import com.synoria.db.TaxiOperDb;
import com.synoria.taxi.activitys.DriverOperMapActivity;
import com.synoria.taxi.activitys.NoticePayActivity;
import com.synoria.taxi.activitys.OrderDetailActivity;
import com.synoria.taxi.activitys.ReadyPayActivity;
import com.synoria.taxi.activitys.ReceiveOrderInfoActivity;
import com.synoria.taxi.adapters.PassengerOrderAdapter;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.interfaces.OrderListListener;
import com.synoria.taxi.logic.OrderLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;
import java.util.List;

public class OldOrderListFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener{
	private PullToRefreshListView refreshListView;	
	private Context context;
	private List<OrderBean> passengerOrderBeanList = new LinkedList<OrderBean>();
	private PassengerOrderAdapter passengerOrderAdapter;
	private TaxiOperDb taxiOperDb;
	private long userId;
	private View view;
	/**
	 * Message codes handled by mHanler.
	 */
	private final int INIT_DATA=0x01;
	private final int LOAD_DATA=0x02;
	private final int NO_MORE_DATA=0x03;
	/**
	 * Page number sent with each reload, and the row offset used to place the selection after a
	 * LOAD_DATA append.
	 */
	private int pageNumber=1;
	private int showItemCount=5;
	private boolean isDriver=false;
	@Override
	public void onResume() {
		super.onResume();
		// Read again on every resume, so a change of account or of role takes effect on return to
		// this screen.
		userId = SettingUtil.getInstance().getUserId();
		isDriver = SettingUtil.getInstance().isDriverUI();
		flushData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_order_list, container, false);	
		TaxiOperDb.getInstance();
		initView(view);
		return view;
	}
	
	private void initView(View view){
		context = getActivity();
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.my_order_flush_list);		
		// Only pulling up at the end of the list triggers onPullUpToRefresh; onPullDownToRefresh
		// is empty.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		refreshListView.setOnRefreshListener(this);		
        // The adapter is built over passengerOrderBeanList, the same list that the loaders and
        // onItemClick use.
        passengerOrderAdapter=new PassengerOrderAdapter(passengerOrderBeanList, context);
		refreshListView.setAdapter(passengerOrderAdapter);
		refreshListView.getLoadingLayoutProxy().setPullLabel("pull up load more");
		refreshListView.getLoadingLayoutProxy(false,true).setReleaseLabel("refresh");
		refreshListView.setOnItemClickListener(this);
	}

		/**
		 * A Handler made with no arguments is bound to the looper of the thread that creates the
		 * fragment, so its messages run there.
		 */
		private Handler mHanler=new  Handler(){
			
			@Override
			public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_DATA:
				if(passengerOrderBeanList.size()==0){
					refreshListView.setVisibility(View.GONE);
				}
				if(passengerOrderBeanList!=null && passengerOrderBeanList.size()>0){
					refreshListView.setVisibility(View.GONE);
			    	passengerOrderAdapter.setData(passengerOrderBeanList);
				}else{
					refreshListView.setVisibility(View.VISIBLE);
				}
				
		        break;
			case LOAD_DATA:
				// currSize is taken before the append. With 20 rows and showItemCount 5, the
				// selection goes to 20 - 5 + 1 = 16, near the end of the old rows.
				int currSize=passengerOrderBeanList.size();
				passengerOrderAdapter.addDatas(loadList);
				refreshListView.setSelection(currSize-showItemCount+1);
	        	break;
			case NO_MORE_DATA:
				break;
		     }
			}
	};
		
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}
		
	public void flushData(){
		if(isDriver){
			// Page size is fixed at 20, and the role flag read in onResume picks the driver or the
			// passenger query.
			getDriverOrderList(userId,pageNumber,20);
		}else {
			getMyOrderList(userId,pageNumber,20);
		}
	}
		
	/**
	 * Filled by loadDriverListData on zorroHandler's thread and then handed to mHanler in a
	 * LOAD_DATA message.
	 */
	private List<OrderBean> loadList=new LinkedList<OrderBean>();

	
	private void loadMyListData(final long userId,final int pageNo,final int count) {
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				mHanler.sendMessage(mHanler.obtainMessage(LOAD_DATA, loadList));
			}
		});
	}

	/**
	 * The fetch runs on zorroHandler, and the result is posted to mHanler so the adapter is
	 * changed on mHanler's thread.
	 */
	private void loadDriverListData(final long userId,final int pageNo,final int count) {
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				loadList=new LinkedList<OrderBean>();
				loadList=getDriverOrderList(userId,pageNo,count);
				mHanler.sendMessage(mHanler.obtainMessage(LOAD_DATA, loadList));
			}
		});
	}
    public void getMyOrderList(long userId, int pageNumber, int pageCount) {
		// OrderLogic takes the page size before the page number. The callback clears the list
		// before adding, so each page replaces the rows shown instead of appending; its return
		// value is null.
		OrderLogic.getPassengerOrderList(context, userId,pageCount , pageNumber ,new OrderListListener() {
			@Override
			public List<OrderBean> getOrderList(List<OrderBean> beanList) {
				passengerOrderBeanList.clear();
				passengerOrderBeanList.addAll(beanList);
				Debuglog.d("!!","passengerOrderbeanList.size-->" + passengerOrderBeanList.size());
				passengerOrderAdapter.notifyDataSetChanged();
				return null;
			}
		});
		
	}
	
	public List<OrderBean> getDriverOrderList(long userId, int pageNumber, int pageCount){
		// OrderLogic is given the adapter and the list so it can fill them itself; its return
		// value is what loadDriverListData keeps in loadList.
		return OrderLogic.getDriverOrderList(context, passengerOrderAdapter, passengerOrderBeanList, userId, pageCount, pageNumber);
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// No data is fetched here; the refresh indicator is just closed after 1000 ms.
		mHanler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				refreshListView.onRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is shifted by one, so list row 1 maps to index 0 of passengerOrderBeanList.
		OrderBean orderBean = passengerOrderBeanList.get(position-1);
		int orderState = orderBean.getState();
		Intent intent = new Intent();
		// The whole OrderBean goes to the next screen as the "orderBean" extra.
		intent.putExtra("orderBean", orderBean);
		if (isDriver) {
			// For drivers, states 11, 12 and 20 open the map screen; 60 opens details with
			// pageCode 4, 61, 62 and 71 with pageCode 5, and 100 and 110 with pageCode 3.
			switch (orderState) {
			case 2:
				intent.setClass(context, ReceiveOrderInfoActivity.class);
				break;
			case 10:
				intent.setClass(context, NoticePayActivity.class);
				break;
			case 11:
			case 12:
				intent.setClass(context, DriverOperMapActivity.class);
				break;
			case 20:
				intent.setClass(context, DriverOperMapActivity.class);
				break;
			case 30:
				intent.setClass(context, ReadyPayActivity.class);
				break;
			case 60:
				intent.setClass(context, OrderDetailActivity.class);
				intent.putExtra("pageCode", 4);
				break;
			case 61:
			case 62:
			case 71:
				intent.setClass(context, OrderDetailActivity.class);
				intent.putExtra("pageCode", 5);
				break;
			case 100:
				intent.setClass(context, OrderDetailActivity.class);
				intent.putExtra("pageCode", 3);
				break;
			case 110:
				intent.setClass(context, OrderDetailActivity.class);
				intent.putExtra("pageCode", 3);
				break;
			// An unknown state has no target class, so no screen is started.
			default:
				return;
			}
			startActivity(intent);
		}else {
			// For passengers, states 2 through 30 open ReceiveOrderInfoActivity, 60 and 61 open
			// ReadyPayActivity, 62 and 71 open details with pageCode 2, and 100 and 110 with
			// pageCode 3.
			switch (orderState) {
			case 2:
				intent.setClass(context, ReceiveOrderInfoActivity.class);
				break;
			case 10:
			case 11:
			case 12:
				intent.setClass(context, ReceiveOrderInfoActivity.class);
				break;
			case 20:
			case 30:
				intent.setClass(context, ReceiveOrderInfoActivity.class);
				break;
			case 60:
			case 61:
				intent.setClass(context, ReadyPayActivity.class);
				break;
			case 62:
				intent.setClass(context, OrderDetailActivity.class);
				intent.putExtra("pageCode", 2);
				break;
			case 71:
				intent.setClass(context, OrderDetailActivity.class);
				intent.putExtra("pageCode", 2);
				break;
			case 100:
				intent.setClass(context, OrderDetailActivity.class);
				intent.putExtra("pageCode", 3);
				break;
			case 110:
				intent.setClass(context, OrderDetailActivity.class);
				intent.putExtra("pageCode", 3);
				break;
			default:
				return;
			}
			startActivity(intent);
		}
		
		
	}
}
