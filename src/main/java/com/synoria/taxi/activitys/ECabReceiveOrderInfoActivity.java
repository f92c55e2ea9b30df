/*
 * Shows a booked taxi ride on the map, from waiting for a driver until the ride ends. The order
 * bean comes in through the intent. Once onResume runs, a timer polls the ride status every five
 * seconds. Each successful reply updates the bean and sends a REFRESH_VIEW_STATE message to
 * mHandler. On the UI thread that message runs showEcabOrderViewByState, which swaps panels and
 * the map mode for each phase; for end states it opens the pay or detail screen and then finishes.
 * Map engine calls are posted to SynoriaApplication.zorroHandler. A second timer pans back to the
 * taxi while pickup is pending. Dragging the map pauses that timer and lifting the finger restarts
 * it.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.GuidanceInfoBean;
import com.synoria.bean.MPoint;
import com.synoria.bean.MrIconBean;
import com.synoria.buz.R;
import com.synoria.map.BaseMapActivity;
import com.synoria.map.DialogCallBackInterface;
import com.synoria.map.ImageTextActivity;
import com.synoria.map.LocalImageListActivity;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.bean.UnitValueBean;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.receivers.GPSBroadcastReceiver;
import com.synoria.receivers.GpsStatusChangeReceiver;
import com.synoria.runnable.RotateMapRunnable;
import com.synoria.taxi.bean.ECabQueryOrderBean;
import com.synoria.taxi.ecabbean.ECabOrderBean;
import com.synoria.taxi.logic.ECabUtils;
import com.synoria.taxi.logic.OrderLogic;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.Bimp;
import com.synoria.utils.Debuglog;
import com.synoria.utils.DireSensorUtil;
import com.synoria.utils.GestureHandler;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.MathLib;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.CircleImageView;
import com.synoria.views.CustomCameraDialog;
import com.lidroid.xutils.exception.HttpException;

import java.io.File;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements View.OnClickListener so that initView can register this activity for every tappable
 * control, and onClick tells them apart by id. The overrides at the end give BaseMapActivity the
 * map container, the gesture callback and the scale setting.
 */
public class ECabReceiveOrderInfoActivity extends BaseMapActivity implements View.OnClickListener{
	private static final String TAG = "ECabReceiveOrderInfoAct";
	private FrameLayout mapContainer;
	private View llCompass, naviImg, llDriverInfo,btmDisInfoView,distanceInfoView, driverInfoView,showInfoBtn, llRouteInfoView, navDistanceInfoView,topWaitView;
	private TextView taxiDisTv, taxiDisUnitTv, taxiTimeTv,taxiWaitTimeTv, taxiWaitTimeUnitTv,arriveInTimeTv,arriveDistanceTv,arriveDisUnitTv,topTitle,routeDepTv,routeDesTv;
	private DireSensorUtil sensorUtil;
	/**
	 * Touch-down point recorded by the gesture callback; the distance to this point decides
	 * whether a later move counts as a drag.
	 */
	float lastX;
	float lastY;
	private ImageView compassImg;
	private  View bottomView,recenterImg;
	private ScrollView topInfoScrollView;
	private TextView carBrand, carColor,driverNameTv,driverLicensePlateTv,driverCarryPassCountTv,driverScoreTv;
	private RatingBar driverStarRatingBar;
	private CircleImageView driverPhotoImg;
	private ECabOrderBean mECabOrderBean;
	/**
	 * Phase guards for showEcabOrderViewByState. Each one is set when its phase's view setup runs,
	 * so repeated polls that report the same state skip that setup. Entering the waiting phase
	 * clears pickUpFlag, entering the pickup phase clears waittingFlag, and goingFlag is only ever
	 * set.
	 */
	private boolean waittingFlag = false;
	private boolean pickUpFlag = false;
	private boolean goingFlag = false;
	/**
	 * Incremented once for every successful poll that reports a pickup-phase state.
	 */
	private int arriveralNum = 0;
	private int waittingNum = 0;
	private boolean isWaitting = false;
	/**
	 * Guidance snapshot that arriedInfoRunn reads on the map handler and setBottomInfo draws.
	 * setBottomInfo dereferences it without a null check, so it must be assigned before a
	 * REFRESH_DIANTANCE_INFO message reaches mHandler.
	 */
	private GuidanceInfoBean guidanceInfo;
	/**
	 * Becomes true once any poll reports a pickup-phase state. The START_TIMER message only
	 * restarts the re-centre timer when this is true.
	 */
	private boolean isStartGusterTimer = false;
	/**
	 * Stops the status callback from starting the re-centre timer again on every pickup-phase
	 * poll. It is cleared when the waiting phase is entered.
	 */
	private boolean isGusterTimerStart  = false;
	private Timer mapGusterTimer;
	private Timer orderStateTimer;
	/**
	 * Mercator position of the taxi from the latest poll. The re-centre task pans the map to it.
	 */
	private float lastPosX,lastPosY;
	/**
	 * Set in onResume so that the first taxi position after a resume also pans the map to the
	 * taxi; later polls only move the icon.
	 */
	private boolean isShowTaxiPos = false;
	private final int REQUEST_CODE_PASSENGER_CANCEL_ORDER = 501;
	/**
	 * Request code that onActivityResult checks for a result that should close this screen.
	 */
	private final int JUMP_NAV_PAGE = 2;
	
	private File file;
	private String filePathStr;
	/**
	 * Dialog opened by the camera button. It is dismissed after five seconds unless the user picks
	 * an option first.
	 */
	private CustomCameraDialog cameraDialog;

	private GPSBroadcastReceiver gpsReceiver;
	private GpsStatusChangeReceiver gpsStatusChangeReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taxi_receive_order_info_ecab);
		// Must run before getIntentData, because showEcabOrderViewByState reads and changes the
		// views bound here.
		initView();
		// Status broadcasts reach gpsStatueListener, which swaps the compass icon. This receiver
		// is unregistered in onDestroy.
		gpsStatusChangeReceiver = new GpsStatusChangeReceiver(gpsStatueListener);
		IntentFilter gpsStatusFilter = new IntentFilter();
		gpsStatusFilter.addAction("com.synoria.buz.action.gps.status.change");
		registerReceiver(gpsStatusChangeReceiver, gpsStatusFilter);
		
		//gps position change   for taxi
		gpsReceiver = new GPSBroadcastReceiver(gpsListener);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.synoria.action.service.position");
		registerReceiver(gpsReceiver, filter);
		// Reads the order last, once the views exist and both receivers are registered.
		getIntentData();
	}
	

	/**
	 * Takes the serialized order from the "eCabOrderBean" extra and draws the view for the state
	 * stored in it. It then sizes the top info panel for the current orientation, as landscape()
	 * and portrait() do on rotation. In landscape the panel is capped at 80 dp and a visible
	 * driver panel is collapsed.
	 */
	private void getIntentData() {
		mECabOrderBean = (ECabOrderBean) getIntent().getSerializableExtra("eCabOrderBean");
		if(mECabOrderBean!=null){
			showEcabOrderViewByState(mECabOrderBean.geteCabOrderState());
			if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE){
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topInfoScrollView.getLayoutParams();
				params.height = Tools.dp2Px(this, 80);
				topInfoScrollView.setLayoutParams(params);
				if(llDriverInfo.getVisibility()== View.VISIBLE){
					llDriverInfo.setVisibility(View.GONE);
					String state = mECabOrderBean.geteCabOrderState();
					if(state.equals("ASSIGNED")|| state.equals("APPROACHING")
							|| state.equals("IMMINENT") ||state.equals("ARRIVED")||state.equals("ONBOARD") && showInfoBtn.getVisibility() == View.GONE){
						showInfoBtn.setVisibility(View.VISIBLE);
					}
				}
			}else{
				// In portrait the panel height goes back to wrap content, so the driver info shows
				// in full.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topInfoScrollView.getLayoutParams();
				params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				topInfoScrollView.setLayoutParams(params);
			}
		}
	}
	
	/**
	 * Binds the view fields and registers this activity as the click listener for the buttons.
	 */
	private void initView() {
		mapContainer = (FrameLayout) findViewById(R.id.map_container);
		topWaitView = findViewById(R.id.wait_view);
		topTitle = (TextView) findViewById(com.dorlanor.R.id.top_bar_title);
		showInfoBtn = findViewById(R.id.show_info_btn);
		topInfoScrollView = (ScrollView) findViewById(R.id.top_info_scroll_view);
		llDriverInfo = findViewById(R.id.ll_driver_info);
		driverInfoView = findViewById(R.id.driver_info_view);
		driverInfoView.setOnClickListener(this);
		
		
		llRouteInfoView = findViewById(R.id.ll_route_info_view);
		routeDepTv = (TextView) findViewById(R.id.route_dep_tv);
		routeDesTv = (TextView) findViewById(R.id.route_des_tv);
		llCompass = findViewById(R.id.taxi_ll_compass);
		compassImg = (ImageView) findViewById(R.id.taxi_compass);
		bottomView = findViewById(R.id.bottom_view);
		btmDisInfoView = findViewById(R.id.bottom_distance_into_view);
		
		//bottom distance info view
		distanceInfoView = findViewById(R.id.distance_info_view);
		//navi distance info view
		navDistanceInfoView = findViewById(R.id.nav_distance_info_view);
		// The field names differ from the ids. setBottomInfo writes remaining distance into
		// taxiDisTv (taxi_speed_tv) and remaining time into taxiWaitTimeTv (taxi_distance_tv).
		taxiDisTv = (TextView) findViewById(R.id.taxi_speed_tv);
		taxiDisUnitTv = (TextView) findViewById(R.id.taxi_speed_unit_tv);
		taxiWaitTimeTv = (TextView) findViewById(R.id.taxi_distance_tv);
		taxiWaitTimeUnitTv = (TextView) findViewById(R.id.taxi_distance_unit_tv);
		taxiTimeTv = (TextView) findViewById(R.id.taxi_time_tv);
		arriveInTimeTv  = (TextView) findViewById(R.id.arrive_in_info_tv);
		// Placeholder until the first poll supplies an arrival estimate.
		arriveInTimeTv.setText("Getting driver's position...");
		arriveDistanceTv = (TextView) findViewById(R.id.distance_tv);
		arriveDisUnitTv = (TextView) findViewById(R.id.unit_tv);
		recenterImg= findViewById(R.id.recenter_img);
		naviImg = findViewById(R.id.navi_img);
		naviImg.setOnClickListener(this);
		
		findViewById(R.id.camera_img).setOnClickListener(this);
		findViewById(R.id.taxi_pay_btn).setOnClickListener(this);
		findViewById(R.id.pay_btn).setOnClickListener(this);
		// Both pay buttons start hidden; nothing in this screen shows them again.
		findViewById(R.id.pay_btn).setVisibility(View.GONE);
		findViewById(R.id.taxi_pay_btn).setVisibility(View.GONE);
		findViewById(com.dorlanor.R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.cancel_order_btn).setOnClickListener(this);
		compassImg.setOnClickListener(this);
		showInfoBtn.setOnClickListener(this);
		recenterImg.setOnClickListener(this);
		// The car and driver widgets are looked up inside driverInfoView, not in the whole layout.
		initDriverView(driverInfoView);
	}
	private void initDriverView(View view) {
		carBrand = (TextView) view.findViewById(R.id.car_brand);
		carColor = (TextView) view.findViewById(R.id.car_color);
		driverStarRatingBar = (RatingBar) view.findViewById(R.id.show_star);
		driverScoreTv = (TextView) view.findViewById(R.id.score_tv);
		driverLicensePlateTv = (TextView) view.findViewById(R.id.license_plate_tv);
		driverCarryPassCountTv = (TextView) view.findViewById(R.id.carry_passenger_count_tv);
		
	}
	/**
	 * Fills in the plate, the colour and the brand; ECabUtils turns the colour and brand codes
	 * into display text. The call and SMS rows are wired only when the phone number is non-empty
	 * and is not the literal text "null"; otherwise both rows are hidden. The click listeners
	 * capture the bean passed in, so they use the number it held at that moment.
	 */
	private void fillDriverInfo(final ECabOrderBean order) {
		if (order != null) {
			driverLicensePlateTv.setText(order.getCarRegistration());
			
			String eCabCarColor = ECabUtils.getECabCarColor(this, order.getCarColor());
			String eCabCarBrand = ECabUtils.getECabCarBrand(this, order.getCarBrand());
			carBrand.setText(eCabCarBrand);
			carColor.setText(eCabCarColor);
			
			if(order.getDriverPhone()!=null && !TextUtils.isEmpty(order.getDriverPhone()) && !order.getDriverPhone().equals("null")){
				findViewById(R.id.rl_call).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PhoneUtils.callPhoneNumber(ECabReceiveOrderInfoActivity.this, order.getDriverPhone());
					}
				});
				findViewById(R.id.rl_send_msg).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						PhoneUtils.sendSMS(ECabReceiveOrderInfoActivity.this, order.getDriverPhone());
						
					}
				});
			}else{
				findViewById(R.id.rl_call).setVisibility(View.GONE);
				findViewById(R.id.rl_send_msg).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Writes the arrival estimate into the sArriveIn string. An ETA of 7 gives "7 min" and an ETA
	 * of 0 gives "<1 min". The distance runs from the order's departure point to the taxi's polled
	 * position. Both are converted to Mercator and measured with SearchLogic.getDis.
	 */
	private void fillDistanceAndPrice(ECabQueryOrderBean order) {
		if (order != null) {
			if(order.getEstimatedTimeOfArrival() !=0){
				String formateString = Tools.formateString(com.dorlanor.R.string.sArriveIn, new String[]{order.getEstimatedTimeOfArrival()+" min"});
				arriveInTimeTv.setText(formateString);
			}else{
				String formateString = Tools.formateString(com.dorlanor.R.string.sArriveIn, new String[]{"<1 min"});
				arriveInTimeTv.setText(formateString);
			}
			
			MPoint depPoint =MathLib.LatLon2Mercat(mECabOrderBean.getDepLat(), mECabOrderBean.getDepLng());
			MPoint endPoint =MathLib.LatLon2Mercat(order.getTaxiLat(), order.getTaxiLng());
			String dis = SearchLogic.getInstance().getDis(depPoint.x, depPoint.y, endPoint.x, endPoint.y);
			arriveDistanceTv.setText(dis);
		
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Allows route recalculation and shows the path on the map thread. onPause turns
		// recalculation off again.
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				CTopWnd.SetRecalculateAllowed(true);  //重新算路
				CTopWnd.ShowNavigationPath();
			}
		});
		
		isShowTaxiPos =true;
		calcutRoute(true);
		// A new sensor helper is made on each resume because onPause unregisters the old one and
		// drops it.
		sensorUtil =new DireSensorUtil(this);
		sensorUtil.registerSensorListener(direListener);
		// onPause cancels the timer and sets it to null, so each resume starts fresh polling.
		if(orderStateTimer ==null){
			orderStateTimer =new Timer();
			// A new task is needed because onPause cancelled the old one, and java.util.Timer
			// refuses to schedule a cancelled TimerTask.
			initGetOrderTask();
			// The first poll runs at once and later polls follow every 5000 ms.
			orderStateTimer.schedule(getOrderStatetask, 0, 5000);
		}
		MapLogic.refreshMap();
	}
	
	/**
	 * Maps the order state to a screen layout. REGISTERED, VALIDATED, PENDING and SEARCHING mean
	 * waiting for a driver. ASSIGNED through ARRIVED mean waiting for pickup. ONBOARD means
	 * riding. The cancel states open ECabPayActivity and FINISHED opens ECabOrderDetailActivity;
	 * both then finish this screen. Unknown states change nothing apart from showing the recenter
	 * button.
	 */
	private void showEcabOrderViewByState(final String orderState){
		if(recenterImg.getVisibility()==View.GONE){
			recenterImg.setVisibility(View.VISIBLE);
		}
		if(mECabOrderBean!=null){
			switch (orderState) {
				case "REGISTERED":
				case "VALIDATED":
				case "PENDING":
				case "SEARCHING":
					if("REGISTERED".equals(orderState)||"VALIDATED".equals(orderState)||"PENDING".equals(orderState)||
							"SEARCHING".equals(orderState)){
						if(waittingFlag ==false){
							pickUpFlag = false;
							isGusterTimerStart = false;
							Log.i(TAG, "showEcabOrderViewByState: set Waitting State");
							waittingFlag = true;
							// Leaving the pickup phase stops the re-centre timer.
							// isGusterTimerStart was cleared just above, so the next pickup-phase
							// poll starts the timer again.
							pauseMapGusterTimer();
							SetTitleText(com.dorlanor.R.string.sWaitingForResponse);
							llDriverInfo.setVisibility(View.GONE);
							
							if(driverInfoView.getVisibility()==View.VISIBLE){
								driverInfoView.setVisibility(View.GONE);
								btmDisInfoView.setVisibility(View.GONE);
								distanceInfoView.setVisibility(View.GONE);
							
							}
							
							
							if(llRouteInfoView.getVisibility() ==View.VISIBLE){
								llRouteInfoView.setVisibility(View.GONE);
								btmDisInfoView.setVisibility(View.GONE);
								navDistanceInfoView.setVisibility(View.GONE);
							}
							
							
							// Map engine calls are posted to the map handler, not made on the UI
							// thread.
							SynoriaApplication.zorroHandler.post(new Runnable() {  //等待地图 状态
								@Override
								public void run() {
									CTopWnd.SetNaviModeAndIcon(9);
								}
							});
							recenterImg.setVisibility(View.VISIBLE);
							showInfoBtn.setVisibility(View.GONE);
							// set view to FOllow  PAss   Map
							MPoint pointDep = MathLib.LatLon2Mercat(mECabOrderBean.getDepLat(), mECabOrderBean.getDepLng());
							// Moves the map to the departure point, where the passenger waits.
							OrderLogic.backToDefault(2, pointDep.x, pointDep.y,true,compassImg);
							
							CTopWnd.SetCarType(0);
						}else{
							Log.i(TAG, "showEcabOrderViewByState: Already  set  Waitting State");
						}
					}
					break;
					
				case "ASSIGNED":  //accepted
				case "APPROACHING":
				case "IMMINENT":
				case "ARRIVED":
					if("ASSIGNED".equals(orderState) ||"APPROACHING".equals(orderState)||"IMMINENT".equals(orderState)||"ARRIVED".equals(orderState)){
						if(pickUpFlag==false){
							waittingFlag = false;
							// Called before the panel is shown. When the state comes from a poll,
							// the status callback has already copied the polled driver details
							// into the bean.
							fillDriverInfo(mECabOrderBean);
							pickUpFlag =true;
							Log.i(TAG, "showEcabOrderViewByState: set Wait Pick up State");
							PositionLogic.hideAllIconOnMap();
							SetTitleText(com.dorlanor.R.string.sWaitingForPickup);
							llDriverInfo.setVisibility(View.VISIBLE);
							naviImg.setVisibility(View.GONE);
							
							// Swaps the bottom area from route info to the distance-to-pickup
							// view.
							if(driverInfoView.getVisibility()==View.GONE){
								driverInfoView.setVisibility(View.VISIBLE);
								llRouteInfoView.setVisibility(View.GONE);
								
								btmDisInfoView.setVisibility(View.VISIBLE);
								distanceInfoView.setVisibility(View.VISIBLE);
								navDistanceInfoView.setVisibility(View.GONE);
							}
							
							
							if(showInfoBtn.getVisibility()==View.VISIBLE){
								showInfoBtn.setVisibility(View.GONE);
							}
							
						
							SynoriaApplication.zorroHandler.post(new Runnable() {
								@Override
								public void run() {
									CTopWnd.SetNaviMode(9);  //等待地图 状态
								}
							});
							
							MathLib.LatLon2Mercat(mECabOrderBean.getDepLat(), mECabOrderBean.getDepLng());
							CTopWnd.SetCarType(0);
						}else{
							Log.i(TAG, "showEcabOrderViewByState: Already set Wait Pick up State");
						}
					}
					break;
				case "ONBOARD":
					if("ONBOARD".equals(orderState)){
						if(goingFlag==false){
							goingFlag = true;
							SetTitleText(com.dorlanor.R.string.sOnGoing);
							llDriverInfo.setVisibility(View.VISIBLE);
							naviImg.setVisibility(View.VISIBLE);
							recenterImg.setVisibility(View.GONE);
							
							// Swaps the bottom area to the route and navigation distance views for
							// the ride.
							if(llRouteInfoView.getVisibility()==View.GONE){
								llRouteInfoView.setVisibility(View.VISIBLE);
								driverInfoView.setVisibility(View.GONE);
								
								btmDisInfoView.setVisibility(View.VISIBLE);
								distanceInfoView.setVisibility(View.GONE);
								navDistanceInfoView.setVisibility(View.VISIBLE);
							}
							
							
							//xml for route address
							
							
							if(!mECabOrderBean.getDepStreetNum().equals("0")){
								// A street number of "0" is left out. Number "12" gives "12, "
								// plus the address, while "0" gives the address alone. The same
								// rule is applied to the destination below.
								routeDepTv.setText(mECabOrderBean.getDepStreetNum()+", "+CTopWnd.GetAddressFromDBstr(mECabOrderBean.getDepStreetName()));
							}else{
								routeDepTv.setText(CTopWnd.GetAddressFromDBstr(mECabOrderBean.getDepStreetName()));
							}
							
							//目的地
							
							if(!mECabOrderBean.getDesStreetNum().equals("0")){
								routeDesTv.setText(mECabOrderBean.getDesStreetNum()+", " +CTopWnd.GetAddressFromDBstr(mECabOrderBean.getDesStreetName()));
							}else{
								routeDesTv.setText(CTopWnd.GetAddressFromDBstr(mECabOrderBean.getDesStreetName()));
							}
							
							
							if(showInfoBtn.getVisibility()==View.VISIBLE){
								showInfoBtn.setVisibility(View.GONE);
							}
							
							
							// Posted so that the mode change and the route recalculation to the
							// destination run in order on the map thread.
							SynoriaApplication.zorroHandler.post(new Runnable() {
								@Override
								public void run() {
									CTopWnd.SetNaviMode(11);  //goint to Des   map   
									calcutRoute(true);
								}
							});
							
							
							PositionLogic.hideAllIconOnMap();
							
							MPoint point =CTopWnd.GetCarPosition();
						
							//follow car 
							OrderLogic.backToDefault(1, point.x, point.y,true,compassImg);
							CTopWnd.SetCarType(1);
						}
						// Sits outside the goingFlag guard, so every ONBOARD poll refreshes the
						// remaining distance and time.
						SynoriaApplication.zorroHandler.post(arriedInfoRunn);
					}
					break;
				// Every cancel or no-show outcome goes to the pay screen with the current bean.
				// finish() takes this screen off the back stack.
				case "CUSTOMERCANCELLED": //cancelled
				case "NOSHOW":
				case "NOTSERVED":
				case "ABORTED":
					//  pay for money
					Intent cancelIntent = new Intent(this, ECabPayActivity.class);
					cancelIntent.putExtra("eCabOrderBean", mECabOrderBean);
					startActivity(cancelIntent);
					finish();
					break;
				case "FINISHED":
					Intent intent = new Intent(this, ECabOrderDetailActivity.class);
					intent.putExtra("eCabOrderBean", mECabOrderBean);
					startActivity(intent);
					finish();
					break;
				default:
					break;
			}
		}
	}
	
	TimerTask getOrderStatetask;
	/**
	 * Builds the polling task only when none exists; onPause sets it to null so a resume builds a
	 * new one.
	 */
	private void initGetOrderTask(){
		if(getOrderStatetask ==null){
			
			getOrderStatetask = new TimerTask() {
				@Override
				public void run() {
					if(mECabOrderBean !=null){
						// Queries the ride by user id and order id. The reply is parsed by
						// ECabUtils into an ECabQueryOrderBean.
						HttpServicesImp.getInstance().queryECabRide(mECabOrderBean.getUserId(),mECabOrderBean.getOid()+"", new HttpServicesImp.HttpRequestCallBack() {
							@Override
							public void onSuccess(String result, boolean isSuccess) {
								Debuglog.i("@@##", "EcabReceiveOrderInfo-->"+mECabOrderBean.getOrderID()+"-->onSuccess-->"+result);
								ECabUtils.getECabOrderBean(result, new ECabQueryOrderBean.QueryEcabStateCallBack() {
									
									@Override
									public void getQueryStateCallBack(ECabQueryOrderBean queryorder) {
										// Only a successful parse goes on. Otherwise the stored
										// state stays as it was and the next tick tries again.
										if(queryorder.isSuccess()){
											switch (queryorder.getOrderState()) {
												case "ASSIGNED":
												case "APPROACHING":
												case "IMMINENT":
												case "ARRIVED":
													 isStartGusterTimer = true;
													 if(!isGusterTimerStart){
														 isGusterTimerStart = true;
														 startMapGusterTimer();
													 }
													arriveralNum ++;
													// The driver and car details are copied into the
													// bean before the state message is sent, so the
													// pickup branch of showEcabOrderViewByState renders
													// the fresh values.
													mECabOrderBean.setCarColor(queryorder.getCarColor());
													mECabOrderBean.setCarId(queryorder.getCarID());
													mECabOrderBean.setDriverPhone(queryorder.getDriverPhone());
													mECabOrderBean.setDriverId(queryorder.getDriverId());
													mECabOrderBean.setCarBrand(queryorder.getCarBrand());
													showTaxiPosition(queryorder);
													fillDistanceAndPrice(queryorder);
													break;
												case "ONBOARD":
												case "FINISHED":
													// The re-centre timer is not needed once the
													// passenger is on board or the ride is done.
													pauseMapGusterTimer();
													break;
												case "REGISTERED":
												case "VALIDATED":
												case "PENDING":
													break;
												default:
													break;
											}
											// The state is stored in the bean first, so the touch
											// handler, gpsListener and calcutRoute read the new
											// value.
											mECabOrderBean.seteCabOrderState(queryorder.getOrderState());
											// The view change goes through mHandler so that it
											// runs on the UI thread, not on the callback's thread.
											mHandler.sendMessage(mHandler.obtainMessage(REFRESH_VIEW_STATE, queryorder.getOrderState()));
										}
									}
								});
							}
							@Override
							public void onFailure(HttpException exception, String result) {
								// Failures are only logged; the timer's next tick is the retry.
								Debuglog.i("@@##", "queryECabRide-->"+mECabOrderBean.getOrderID()+"-->onSuccess-->"+result);
							}
						});
					}
				}
			};
		}
	}
	/**
	 * Shows the assigned taxi's position on the map.
	 * @param eCabOrderBean  queried order with the taxi location
	 */
	public void showTaxiPosition(ECabQueryOrderBean eCabOrderBean){
		
		//车辆图标位置
		MPoint point =MathLib.LatLon2Mercat(eCabOrderBean.getTaxiLat(), eCabOrderBean.getTaxiLng());
		
		// A one-element final array lets the posted runnable read the icon built on this thread.
		final	MrIconBean[] taxiIcons = new MrIconBean[1];
		taxiIcons[0] =  new MrIconBean();
		taxiIcons[0].x = point.x;
		taxiIcons[0].y = point.y;
		// Stored for the re-centre task, which pans back to this point every five seconds.
		lastPosX =point.x;
		lastPosY = point.y;
		taxiIcons[0].angle =0.0f;
		taxiIcons[0].nIconType =1;  //使用默认图标
		
		SynoriaApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// Only the first position after a resume pans the map. The flag is cleared on the
				// map thread, and each call still updates the icon.
				if(isShowTaxiPos){
					isShowTaxiPos =false;
					CTopWnd.ShowPickingTaxiOnMap(taxiIcons[0].x, taxiIcons[0].y);
				}
				
				CTopWnd.SetTaxiIcon(taxiIcons);
			}
		});
	}
	
	/**
	 * Reads the path distance and time on the map thread, then sends them to mHandler in a bundle
	 * under "distance" and "time".
	 */
	private void setTransportView() {
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				int distance = CTopWnd.GetPathDistance();
				int pathTime = CTopWnd.GetPathTime();
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("distance", distance);
				bundle.putInt("time", pathTime);
				msg.setData(bundle);
				msg.what = REFRESH_DIANTANCE_INFO;
				mHandler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * Runs on the map handler. It copies the guidance snapshot and then asks the UI thread to
	 * redraw the bottom panel. It is posted from the ONBOARD branch and by gpsListener.
	 */
	private Runnable arriedInfoRunn = new Runnable() {
		
		@Override
		public void run() {
			guidanceInfo = CTopWnd.GetGuidanceInfo();
			Message msg = new Message();
			msg.what = REFRESH_DIANTANCE_INFO;
			mHandler.sendMessage(msg);
		}
	};
	

	private GPSBroadcastReceiver.GpsListener gpsListener = new GPSBroadcastReceiver.GpsListener() {

		@Override
		public void onGpsReceive(Context context, Intent intent) {
			if (SynoriaApplication.zorroHandler != null) {
				String state = mECabOrderBean.geteCabOrderState();
				// TextUtils.isEmpty covers a null state, so equals is only called on a real
				// string.
				if (!TextUtils.isEmpty(state) && state.equals("ONBOARD")) {
					SynoriaApplication.zorroHandler.post(arriedInfoRunn);
				}
			}
		}

	};

	private final int CHANGE_COMPASS_IMG = 1;
	private final int REFRESH_DIANTANCE_INFO = 2;
	private final int REFRESH_VIEW_STATE = 3;
	private final int REFRESH_ARRINED_INFO = 4;
	private final int REMOVE_TIMER = 5;
	private final int START_TIMER = 6;
	
	/**
	 * Created during field initialization on the main thread, so handleMessage runs on the UI
	 * thread. This lets timer and map-thread code update views through it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_COMPASS_IMG:
				TypedArray typedArray = ThemeChangeLogic.getViewTyped(ECabReceiveOrderInfoActivity.this);
				compassImg.setImageDrawable(typedArray.getDrawable(85));
				// The themed TypedArray is recycled right after one drawable is read from it.
				typedArray.recycle();
				break;
			case REFRESH_DIANTANCE_INFO:
				setBottomInfo();
				break;
			case REFRESH_VIEW_STATE:
				String state = (String) msg.obj;
				showEcabOrderViewByState(state);
				break;
			case REFRESH_ARRINED_INFO:
				// Reads the same "distance" and "time" keys that setTransportView writes, and
				// formats them with UnitConvert.
				Bundle arrBundle = msg.getData();
				int arrDistance = arrBundle.getInt("distance");
				int arrTime = arrBundle.getInt("time");
				
				
				UnitValueBean arrDisUnitBean =UnitConvert.GetDistanceValue(arrDistance);
				arriveDistanceTv.setText(arrDisUnitBean.m_strNumber);
				arriveDisUnitTv.setText(arrDisUnitBean.m_strUnit);

				
				UnitValueBean arrTimeUnitBean = UnitConvert.GetTimeValue(arrTime);
				arriveInTimeTv.setText(Tools.formateString(com.dorlanor.R.string.sArriveIn, new String[]{arrTimeUnitBean.m_strNumber+" "+arrTimeUnitBean.m_strUnit}));
				break;
			case REMOVE_TIMER:
				pauseMapGusterTimer();
				break;
			case START_TIMER:
				// Restarts the re-centre timer only after a poll has reported a pickup-phase
				// state.
				if(isStartGusterTimer){
					startMapGusterTimer();
				}
				break;
			}
		};
	};
	
	private int lastGpsStatue = 4;
	private GpsStatusChangeReceiver.GpsStatueChangeListener gpsStatueListener =new GpsStatusChangeReceiver.GpsStatueChangeListener() {
		
		@Override
		public void gpsStatueChange(int statue) {
			// lastGpsStatue holds the last status received, so only a change of status counts.
			if(lastGpsStatue!=statue){
				lastGpsStatue = statue;
				// Status 1 sets the icon straight away on the calling thread; any other status
				// swaps it through the CHANGE_COMPASS_IMG message.
				if(statue == 1){
					TypedArray typedArray = ThemeChangeLogic.getViewTyped(ECabReceiveOrderInfoActivity.this);
					compassImg.setImageDrawable(typedArray.getDrawable(84));
					typedArray.recycle();
				}else{
					mHandler.sendEmptyMessage(CHANGE_COMPASS_IMG);
				}
			}
			
		}
	};
	@Override
    protected void onPause() {
		super.onPause();
		// The poll task and its timer are cancelled and set to null, so onResume rebuilds both;
		// polling stops while the screen is hidden.
		if(getOrderStatetask !=null){
			getOrderStatetask.cancel();
			getOrderStatetask = null;
		}
		if(orderStateTimer !=null){
			orderStateTimer.cancel();
			orderStateTimer.purge();
			orderStateTimer =null;
		}
		pauseMapGusterTimer();
		
		// Undoes the recalculation permission granted in onResume.
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				CTopWnd.SetRecalculateAllowed(false);
			}
		});
		if (sensorUtil != null) {
			sensorUtil.unregisterSensorListener();
			sensorUtil = null;
		}
	}
	
	/**
	 * Can be called repeatedly: both fields are null-checked and then cleared. Clearing
	 * mapGestureTask also makes any pan the task has already posted skip its work, because that
	 * runnable checks the field.
	 */
	public void pauseMapGusterTimer(){
		if(mapGestureTask != null){
			mapGestureTask.cancel();
			mapGestureTask =null;
		}
		
		if(mapGusterTimer !=null){
			mapGusterTimer.cancel();
			mapGusterTimer.purge();
			mapGusterTimer =null;
		}
	}
	/**
	 * Does nothing if a timer already runs. The first pan comes after 5 s and later pans every 5
	 * s; the 5*1000 figures are milliseconds.
	 */
	public void startMapGusterTimer(){
		if(mapGusterTimer ==null){
			mapGusterTimer =new Timer();
			initMapGusterTask();
			mapGusterTimer.schedule(mapGestureTask, 5*1000, 5*1000);
		}
	}
	
	TimerTask mapGestureTask ;
	/**
	 * Each tick posts the pan to the map handler, because map engine calls run on that thread.
	 */
	public void initMapGusterTask(){
		if(mapGestureTask ==null){
			mapGestureTask = new TimerTask() {
				@Override
				public void run() {
					SynoriaApplication.zorroHandler.post(new Runnable() {
						@Override
						public void run() {
							if(mapGestureTask !=null){
								CTopWnd.ShowPickingTaxiOnMap(lastPosX, lastPosY);
							}
							
						}
					});
				}
			};
		}
	}

	@Override
	public void portrait() {
		super.portrait();
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topInfoScrollView.getLayoutParams();
		params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		topInfoScrollView.setLayoutParams(params);
	}

	@Override
	public void landscape() {
		super.landscape();
		// In landscape the top panel is capped at 80 dp and a visible driver panel is collapsed.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topInfoScrollView.getLayoutParams();
		params.height = Tools.dp2Px(this, 80);
		topInfoScrollView.setLayoutParams(params);
		if(llDriverInfo.getVisibility()== View.VISIBLE){
			llDriverInfo.setVisibility(View.GONE);
			String state = mECabOrderBean.geteCabOrderState();
			if(state.equals("ASSIGNED") || state.equals("ONBOARD") && showInfoBtn.getVisibility() == View.GONE){
				showInfoBtn.setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case com.dorlanor.R.id.btnBack:
				finish();
				break;
			case R.id.recenter_img:
				// Turns the map back to zero rotation and the default style. The button hides
				// until the next drag or state change shows it.
				MapLogic.setMapRoate2Zero((int) Tools.radia2Degree(CTopWnd.GetAngle()), compassImg);
				MapLogic.backToDefaultStyle();
				recenterImg.setVisibility(View.GONE);
				break;
			case R.id.cancel_order_btn:
				OrderLogic.cancelECalOrder(this,mECabOrderBean);
				break;
			case R.id.taxi_compass:
				// If the map is rotated, this tap sets it north-up and leaves compass mode. If it
				// is already north-up, the tap toggles compass mode, which direListener reads;
				// turning the mode off also resets the rotation.
				float angle = CTopWnd.GetAngle();
				if(Math.abs(angle) > 0) {  //当改地图转向 时
					int degree = (int) Tools.radia2Degree(CTopWnd.GetAngle());
					MapLogic.setMapRoate2Zero(degree,compassImg);
					isCompassMode = false;
				} else{
					if(isCompassMode){
						isCompassMode = false;
						int degree = (int) Tools.radia2Degree(CTopWnd.GetAngle());
						MapLogic.setMapRoate2Zero(degree,compassImg);
					} else {
						isCompassMode = true;
					}
				}
				
				break;
			case R.id.show_info_btn:
				showInfoBtn.setVisibility(View.GONE);
				llDriverInfo.setVisibility(View.VISIBLE);
				break;
			case R.id.camera_img:
				 // Removing the pending dismiss first means repeated taps do not queue several
				 // timeouts; the newest dialog closes after 5 s.
				 cameraDialog =new CustomCameraDialog(this);
				 cameraDialog.show(cameraDialogCallback);
				 mHandler.removeCallbacks(dismissCameraDialogRunn);
				 mHandler.postDelayed(dismissCameraDialogRunn, 5*1000);
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only the JUMP_NAV_PAGE result with data is checked; isFinished set to true closes this
		// screen as well.
		if(requestCode == JUMP_NAV_PAGE && data != null){
			boolean isFinished =data.getBooleanExtra("isFinished", false);
			if(isFinished){
				finish();
			}
		}
	}
	private Runnable dismissCameraDialogRunn = new Runnable() {
		
		@Override
		public void run() {
			// The dialog may already be closed by an option, so it is only dismissed while still
			// showing.
			if(cameraDialog !=null && cameraDialog.isShowing()){
				cameraDialog.dismiss();
			}
		}
	};
	
	private DialogCallBackInterface cameraDialogCallback = new DialogCallBackInterface() {
		
		@Override
		public void dialogClickId(int id) {
			// Any choice in the dialog cancels the five-second auto-dismiss.
			mHandler.removeCallbacks(dismissCameraDialogRunn);
			Intent intent =new Intent();
			switch (id) {
				case R.id.layoutMapAlbum:  // photo album
					Intent albumIntent = new Intent(ECabReceiveOrderInfoActivity.this, LocalImageListActivity.class);
					// The Bimp flag is set before the album list starts.
					Bimp.isNewImageTextView = true;
					startActivity(albumIntent);
					overridePendingTransition(com.dorlanor.R.anim.activity_translate_in, com.dorlanor.R.anim.activity_translate_out);
					cameraDialog.dismiss();
					break;
				case R.id.layoutMaptext:
					intent.setClass(ECabReceiveOrderInfoActivity.this,ImageTextActivity.class);
					intent.putExtra("isClickText", true);
					startActivity(intent);
					cameraDialog.dismiss();
					break;
				case R.id.layoutMapphoto:
					cameraDialog.dismiss();
				break;
				default:
					break;
			}
		}
	};

	private DireSensorUtil.DirectionListener direListener = new DireSensorUtil.DirectionListener() {
		@Override
		public void onDirection(int degree) {
			// Sensor readings only turn the map while compass mode is on. When the map is already
			// rotated, changes of 1 degree or less are ignored. Going from 90 to 91 does nothing
			// and going to 92 rotates, but an unrotated map follows every reading.
			if (isCompassMode) {
				int disdegree = degree - lastDegree;
				CTopWnd.SetCompassMode(1);
				if (CTopWnd.GetAngle() > 0) {
					if (Math.abs(disdegree) > 1) {
						RotateMapRunnable.removeFromHandle();
						RotateMapRunnable runnable = new RotateMapRunnable(degree, compassImg, 0);
						SynoriaApplication.zorroHandler.post(runnable);
					}
				} else {
					RotateMapRunnable.removeFromHandle();
					RotateMapRunnable runnable = new RotateMapRunnable(degree, compassImg, 0);
					SynoriaApplication.zorroHandler.post(runnable);
				}
				// Updated even when a small change was skipped, so the next difference is measured
				// from the latest reading.
				lastDegree = degree;
			}
		}
	};
	
	//for rotate map
	private int lastDegree;
	/**
	 * Toggled by the compass button and cleared when the map is dragged.
	 */
	private boolean isCompassMode;
	/**
	 * Set when a drag passes the threshold; on finger-up it brings back the overlays that the drag
	 * hid.
	 */
	private boolean isMove = false;
	/**
	 * Handed to BaseMapActivity through getMapGestureCallback. It keeps the compass icon in line
	 * with the map angle during and after a rotation.
	 */
	private GestureCallBack mapGesture = new GestureCallBack(){
		
		@Override
		public void onRotating() {
			float angle = CTopWnd.GetAngle();
			Tools.setIconRotate(Tools.compassDegree(angle), compassImg);
		}

		@Override
		public void doubleClick() {
			
		}

		@Override
		public void onScrollEnd() {
			
		}

		@Override
		public void upCallBack(int mode) {
			if(mode == GestureHandler.ROTATE){ //地图 旋转结束后
				float angle = CTopWnd.GetAngle();   //获取 角度  
				Tools.setIconRotate(Tools.compassDegree(angle), compassImg);
			}
		}

		@Override
		public void clickSubway() {
			
		}

		@Override
		public void callResult(Object object, boolean success) {
			
		}
		
		@Override
		public void callBack(int action, int mode, MotionEvent event) {
			// A touch-down records the point and hides the driver panel. A move counts as a drag
			// only in the listed modes and past the dp2Px value for 3 dp. For example, from
			// (100,100) to (103,104) is 5 px, which is no drag if 3 dp comes to 6 px. A drag hides
			// the overlays, leaves compass mode and stops the re-centre timer through mHandler.
			switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
					lastX = event.getX();
					lastY = event.getY();
					if(llDriverInfo.getVisibility() == View.VISIBLE){
						llDriverInfo.setVisibility(View.GONE);
					}
					
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == 3 || mode == 5
						|| mode == 4 || mode == 2) {
						float X = event.getX();
						float Y = event.getY();
						float dis = (float) Math.sqrt((X - lastX) * (X - lastX) + (Y - lastY) * (Y - lastY));
		            	 if(dis>Tools.dp2Px(ECabReceiveOrderInfoActivity.this, 3)){
		            			 Debuglog.d("zhangyue", "MotionEvent.ACTION_MOVE>10");
							
							CTopWnd.SetPosStyle(2);
		            		 
		            		 isMove = true;
						     if(llCompass.getVisibility()==View.VISIBLE){
						    	 llCompass.setVisibility(View.GONE);
						     }
						     bottomView.setVisibility(View.GONE);
						     topWaitView.setVisibility(View.GONE);
						     showInfoBtn.setVisibility(View.GONE);
						     llDriverInfo.setVisibility(View.GONE);
						     isCompassMode=false;
						     
						     mHandler.sendEmptyMessage(REMOVE_TIMER);
		            		 
		            	 }
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
				// Brings back the overlays hidden by a drag, including the recenter button,
				// because the map is no longer centred.
				if(isMove){
					llCompass.setVisibility(View.VISIBLE);
					bottomView.setVisibility(View.VISIBLE);
					topWaitView.setVisibility(View.VISIBLE);
					recenterImg.setVisibility(View.VISIBLE);
					isMove = false;
				}
				
				
				String state = mECabOrderBean.geteCabOrderState();
				// Only in the pickup and ONBOARD states does lifting the finger offer the info
				// button and ask for the re-centre timer; START_TIMER still needs a pickup-phase
				// poll first.
				if (state.equals("ASSIGNED")|| state.equals("APPROACHING")
						|| state.equals("IMMINENT") ||state.equals("ARRIVED")||state.equals("ONBOARD")) {
					
					if(showInfoBtn.getVisibility() == View.GONE){
						showInfoBtn.setVisibility(View.VISIBLE);
					}
					mHandler.sendEmptyMessage(START_TIMER);
				}
				
				
				break;

			}
		}
	};

	/**
	 * 计算路线
	 */
	private void calcutRoute(final boolean isCurrLoc) {
		// When isCurrLoc is true, it computes a path to the order's destination and starts
		// simulation on the map thread; every call in this file passes true. When false and the
		// ride is ONBOARD, it sets the route plan ends from departure and destination; for any
		// state it then resends the state to redraw the view.
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				if(isCurrLoc){
					MPoint pointDes = MathLib.LatLon2Mercat(mECabOrderBean.getDesLat(), mECabOrderBean.getDesLng());
					CTopWnd.CalculatePath(pointDes.x, pointDes.y, 0,7);
					CTopWnd.OnNaviSimu(true, true);
				} else {
					String state = mECabOrderBean.geteCabOrderState();
					if (state.equals("ONBOARD")) {
						MPoint pointDep = MathLib.LatLon2Mercat(mECabOrderBean.getDepLat(), mECabOrderBean.getDepLng());
						MPoint pointDes = MathLib.LatLon2Mercat(mECabOrderBean.getDesLat(), mECabOrderBean.getDesLng());
						CTopWnd.ProcessClickForRoutePlan(0,pointDep.x,pointDep.y,0);
						CTopWnd.ProcessClickForRoutePlan(1,pointDes.x,pointDes.y,0);
					}

					mHandler.sendMessage(mHandler.obtainMessage(REFRESH_VIEW_STATE, state));
				}
			}
		});
		// Runs right away on the calling thread, while the posted route work runs later on the map
		// handler.
		MapLogic.refreshMap();
	}
	private void setBottomInfo() {
		// A value of -1 means no figure. Distance text is then blanked, while the time fields keep
		// their previous text.
		if(guidanceInfo.nRemainDis !=-1){
			UnitValueBean distancevalue = UnitConvert.GetDistanceValue(guidanceInfo.nRemainDis);
			taxiDisTv.setText(distancevalue.m_strNumber);
			taxiDisUnitTv.setText(distancevalue.m_strUnit);
		}else{
			taxiDisTv.setText("");
			taxiDisUnitTv.setText("");
		}
		
		
		if(guidanceInfo.nRemainTime !=-1){
			UnitValueBean timeUnitBean = UnitConvert.GetTimeValue(guidanceInfo.nRemainTime);
			taxiWaitTimeTv.setText(timeUnitBean.m_strNumber);
			taxiWaitTimeUnitTv.setText(timeUnitBean.m_strUnit);
			// The arrival clock time is now plus the remaining seconds. With nRemainTime 600 it is
			// now + 600000 ms, which UnitConvert.CalTime then formats.
			Long nowTime = Calendar.getInstance().getTimeInMillis();
			Long arrTime =nowTime+ guidanceInfo.nRemainTime*1000;
			taxiTimeTv.setText(UnitConvert.CalTime(arrTime, false));
		}
		

	}		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// Clears the taxi icons from the shared map before the default back handling closes
			// the screen.
			PositionLogic.hideAllIconOnMap();
		}
		return super.onKeyDown(keyCode, event);

	}			
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropping the listener stops sensor callbacks that arrive late from reaching this
		// activity.
		direListener = null;
		unregisterReceiver(gpsReceiver);
		// The listener field is set to null after unregistering, so this block runs at most once.
		if(gpsStatueListener!=null){
			unregisterReceiver(gpsStatusChangeReceiver);
			gpsStatueListener = null;
		}
		// Puts the car type back to 0 and leaves navigation simulation, which calcutRoute started,
		// on the map thread.
		CTopWnd.SetCarType(0);
		SynoriaApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				CTopWnd.ExitNaviSimu(true);
				MapLogic.refreshMap();
			}
		});
	}
	@Override
	public FrameLayout getMapContainer() {
		return mapContainer;
	}

	@Override
	public GestureCallBack getMapGestureCallback() {
		return mapGesture;
	}
	@Override
	public boolean isScale() {
		// Returns false to BaseMapActivity for its scale setting.
		return false;
	}
}
