/*
 * Adds the point of interest passed in the "infoBarItem" extra to one of the user's saved trips,
 * or starts CreateMyTripActivity and adds it once a CreateTripSuccessEvent names the new trip.
 * Both paths set recordBean and tripDetailBeans, then call addPoint2Trip, which works on
 * SynoriaApplication.zorroHandler. That work fills saveTripDetailBean from CTopWnd recommendation
 * and static data, appends it to tripDetailBeans and posts TRIP_CHANGE to mHandler. The handler
 * replaces the trip's stored details with that list, shows the result and closes the screen.
 * mInfobarItem, tripDetail and recordBean must be set before addPoint2Trip runs, because its
 * background code reads them without a null check.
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
import android.widget.Toast;

import com.synoria.CTopWnd;
import com.synoria.bean.CreateTripSuccessEvent;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.db.OperDb;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.adapters.MyTripListAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.map.bean.TripRecordBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.dorlanor.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.LinkedList;
import java.util.List;

public class AddToMyTripActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Context mContext;
	private MyTripListAdapter mAdapter;
	List<TripRecordBean> tripList;
	private ListView listView;
	private View noTripView;
	private View tripContentView;
	private InfoBarItem mInfobarItem;

	private TripDetailBean tripDetail;// 获取传过来的参数包装成tripdetail

	private List<TripDetailBean> tripDetailBeans = new LinkedList<TripDetailBean>();

	// 把获取到的推荐信息封装到该对象中
	private TripDetailBean saveTripDetailBean = new TripDetailBean();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.synoria.buz.R.layout.activity_add_to_my_trip);
		EventBus.getDefault().register(this);
		// mContext must be set before initView, which reads a string through it.
		mContext = this;
		initView();
		// initData runs after initView because it toggles views that initView looks up, and the
		// adapter is built afterwards so it receives the loaded trip list.
		initData();
		mAdapter = new MyTripListAdapter(mContext, tripList);
		listView.setAdapter(mAdapter);
		getIntentData();
	}
	@Subscribe
	public void onEventMainThread(CreateTripSuccessEvent event) {
		if(event!=null){
			if (recordBean == null){
				recordBean = new TripRecordBean();
			}
			// The trip is re-read by the id carried in the event, so whatever was assigned just
			// above is replaced.
			recordBean = OperDb.getInstance().getOneTripRecordBean(event.getTripId());
			// A newly created trip has no details yet, so the list starts empty and ends up
			// holding only the added point.
			tripDetailBeans = new LinkedList<TripDetailBean>();
			addPoint2Trip();
			// addPoint2Trip only posts its work, so this finish can run before that work
			// completes.
			if (event.isFinish()) {
				finish();
			}
		}
	}

	public void initData() {
		tripList = OperDb.getInstance().geTripRecordBeans();

		// A null or empty trip list shows the empty-state view instead of the list.
		if (tripList == null || tripList.size() == 0) {
			noTripView.setVisibility(View.VISIBLE);
			tripContentView.setVisibility(View.GONE);
		} else {
			noTripView.setVisibility(View.GONE);
			tripContentView.setVisibility(View.VISIBLE);
		}
	}

	public void initView() {
		TextView top_bar_title = (TextView) findViewById(R.id.top_bar_title);
		top_bar_title.setText(mContext.getString(R.string.sAddToMyTrip));
		listView = (ListView) findViewById(com.synoria.buz.R.id.trip_list_view);
		listView.setOnItemClickListener(this);
		noTripView = findViewById(com.synoria.buz.R.id.no_trip_view);
		tripContentView = findViewById(com.synoria.buz.R.id.trip_content);

		findViewById(com.synoria.buz.R.id.create_trip_btn).setOnClickListener(this);
		findViewById(com.synoria.buz.R.id.create_trip_layout).setOnClickListener(this);
	}

	public void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			InfoBarItem realItem = (InfoBarItem) intent.getSerializableExtra("infoBarItem");
			mInfobarItem = realItem;
			tripDetail = new TripDetailBean();
			// These copied fields give tripDetail the identity that addPoint2Trip checks against
			// the stored details with List.contains, which relies on TripDetailBean equality.
			tripDetail.setName(realItem.m_strResultText);
			/***************************
			 * 如果在此之前经纬度没有传过来，这里就不能包装到tripDetailBean里
			 **************************/
			tripDetail.setPointx(realItem.m_fx);
			tripDetail.setPointy(realItem.m_fy);
			tripDetail.setM_PoiId(realItem.m_nPoiId);
			tripDetail.setM_OrigPoitype(realItem.m_OrigPoitype);
			tripDetail.setM_poiRecommendedType(realItem.m_poiRecommendedType);
			tripDetail.setM_poiSponsorType(realItem.m_poiSponsorType);
			tripDetail.setSimpleName(realItem.m_strSimpleName);
			tripDetail.setM_nPackageId(realItem.m_nPackageId);
			tripDetail.setM_sZipFullPath(realItem.m_sZipFullPath);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.synoria.buz.R.id.create_trip_btn:
		// The button and the surrounding layout both open trip creation, and the addPoint flag is
		// passed along to CreateMyTripActivity.
		case com.synoria.buz.R.id.create_trip_layout:
			Intent intent = new Intent(mContext, CreateMyTripActivity.class);
			intent.putExtra("addPoint", true);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the register call in onCreate, so events stop reaching the activity
		// after it is destroyed.
		EventBus.getDefault().unregister(this);
	}

	final private int TRIP_CHANGE = 1;
	TripRecordBean recordBean;
	/**
	 * The Handler is built with no Looper during construction, so it runs on the main thread; this
	 * keeps the database write, the toasts and finish off the zorroHandler thread.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TRIP_CHANGE:
				if(recordBean != null){
					// The stored details are deleted before the whole list is saved, so entries
					// that were loaded and saved again are not duplicated.
					OperDb.getInstance().delAllTripDetail(recordBean.getId());
					OperDb.getInstance().saveAllTripDetail(tripDetailBeans);
					DialogShowLogic.dimissDialog();
					if(recordBean != null){
						// The success text is formatted with the trip's place name.
						String success = String.format(AddToMyTripActivity.this.getString(R.string.sAddToMyTripOK), recordBean.gettPlaceName());
						Tools.showToast(success);
					}
					AddToMyTripActivity.this.finish();
				}else{
					DialogShowLogic.dimissDialog();
					Tools.showToast(R.string.sFailed);
				}
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		recordBean = tripList.get(position);
		if (recordBean == null || mInfobarItem == null) {
			Tools.showToast(R.string.sFailed);
		} else {
			// The trip's current details are loaded so the new point is appended to them, not
			// saved alone.
			tripDetailBeans = OperDb.getInstance().getTripDetailBeans(recordBean.getId());
			boolean isAddedToTrip = false;
			if (tripDetailBeans != null && mInfobarItem != null) {
				for (int i = 0; i < tripDetailBeans.size(); i++) {
					// The match is made on POI id only; for a trip holding ids 12 and 40 and an
					// item with id 40, the already-added toast is shown and nothing is written.
					if (tripDetailBeans.get(i).getM_PoiId() == mInfobarItem.m_nPoiId) {
						isAddedToTrip = true;
						break;
					}
				}
			} else {
				// A null result from the database is replaced by an empty list so that
				// addPoint2Trip can append to it.
				tripDetailBeans = new LinkedList<TripDetailBean>();
			}
			if (isAddedToTrip) {
				Tools.showToast(R.string.sAddedToTrip);
				DialogShowLogic.dimissDialog();
			} else {
					addPoint2Trip();
			}
		}
	}

	public void addPoint2Trip() {
		SynoriaApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// The single id is wrapped in an array because the recommendation lookup takes a
				// list of ids.
				int[] poiId = new int[] { mInfobarItem.m_nPoiId };
				// 先判断是不是选中的trip中已经存在该点，如果存在就提示，如果不存在就获取相关信息存入数据库
				List<TripDetailBean> tripDetails = OperDb.getInstance().getTripDetailBeans(recordBean.getId());
				if (tripDetails != null && tripDetails.contains(tripDetail)) {
					Toast.makeText(AddToMyTripActivity.this, R.string.sAddedToTrip, Toast.LENGTH_SHORT).show();
				} else {
					RecommendPOIBean[] recommendPOIBeans = CTopWnd.GetRecommendInfoByPoiIds(poiId);
					saveTripDetailBean.setM_PoiId(mInfobarItem.m_nPoiId);
					saveTripDetailBean.setParentID(recordBean.getId());
					if (recommendPOIBeans != null && recommendPOIBeans.length > 0) {
						if (recommendPOIBeans != null && recommendPOIBeans.length > 0) {
							// Only the first recommendation result is used, even though the lookup
							// can return several.
							RecommendPOIBean recommendPOIBean = recommendPOIBeans[0];
							saveTripDetailBean.setM_strSummary(recommendPOIBean.m_strSummary);
							saveTripDetailBean.setPointy(recommendPOIBean.m_fPtY);
							saveTripDetailBean.setM_nPicId(recommendPOIBean.m_nPicId);
							saveTripDetailBean.setM_OrigPoitype(recommendPOIBean.m_OrigPoitype);
							saveTripDetailBean.setM_poiRecommendedType(recommendPOIBean.m_poiRecommendedType);
							saveTripDetailBean.setM_poiSponsorType(recommendPOIBean.m_poiSponsorType);
							saveTripDetailBean.setM_sZipFullPath(recommendPOIBean.m_sZipFullPath);
							saveTripDetailBean.setPointx(recommendPOIBean.m_fPtX);
							saveTripDetailBean.setPointy(recommendPOIBean.m_fPtY);
							saveTripDetailBean.setSimpleName(recommendPOIBean.m_strTitle);
							// Static data is looked up by the POI id just stored, and its fields
							// are copied only when a result is found.
							StaticPOIInfo staticPOIInfo = CTopWnd.GetStaticInfoByPoiID(saveTripDetailBean.getM_PoiId());
							if (staticPOIInfo != null) {
								saveTripDetailBean.setM_nStaticLng(staticPOIInfo.m_nStaticLng);
								saveTripDetailBean.setM_nStaticLat(staticPOIInfo.m_nStaticLat);
								saveTripDetailBean.setM_sStaticName(staticPOIInfo.m_sStaticName);
							}
						}
					}
					// The point is appended even when no recommendation data came back, in which
					// case only the trip id, POI id and fields set on earlier runs are present.
					tripDetailBeans.add(saveTripDetailBean);
					// The message hands the finished list back to mHandler, which persists it and
					// updates the UI.
					Message msg = mHandler.obtainMessage();
					msg.what = TRIP_CHANGE;
					mHandler.sendMessage(msg);
				}
			}
		});
	}
}
