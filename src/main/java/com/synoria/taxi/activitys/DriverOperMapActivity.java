/*
 * Shows one taxi order to the driver on the map and moves it through order states 2, 12 and 20,
 * each with its own set of panels, title and buttons. The order comes in as a serialized intent
 * extra and is reloaded from TaxiOperDb on every onResume. showViewByOrderState then picks the
 * visible panels and posts map-engine work to SynoriaApplication.zorroHandler; guidance results
 * come back to the UI through mHandler. Button taps send the order forward through OrderLogic and
 * HttpServicesImp and then redraw. Push, payment, cancel and arrival callbacks close the screen,
 * and GPS broadcasts refresh the remaining distance and time. Receivers and listeners registered
 * in onCreate are released in onDestroy, and those from onResume are released in onPause.
 */
package com.synoria.taxi.activitys;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.CTopWnd;
import com.synoria.bean.DriverTimer;
import com.synoria.bean.GuidanceInfoBean;
import com.synoria.bean.MPoint;
import com.synoria.buz.R;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.db.TaxiOperDb;
import com.synoria.map.BaseMapActivity;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.bean.UnitValueBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.receivers.GPSBroadcastReceiver;
import com.synoria.receivers.GpsStatusChangeReceiver;
import com.synoria.receivers.PushReceiver;
import com.synoria.runnable.RotateMapRunnable;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.taxi.interfaces.UserInfoListener;
import com.synoria.taxi.logic.OrderLogic;
import com.synoria.taxi.logic.PaymentLogic;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.DireSensorUtil;
import com.synoria.utils.GestureHandler;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.MathLib;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.CircleImageView;
import com.lidroid.xutils.exception.HttpException;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.util.Calendar;

/**司机订单操作地图界面
 */
public class DriverOperMapActivity extends BaseMapActivity implements View.OnClickListener {
    /**
     * Created and registered in onCreate for the GPS status change action, and unregistered in
     * onDestroy.
     */
    private GpsStatusChangeReceiver gpsStatusChangeReceiver;
    /**
     * Starting value for the change check in gpsStatueChange, so a first reported status of 4 does
     * nothing to the compass icon.
     */
    private int lastGpsStatue = 4;
    private TextView topTitleTv;
    /**
     * The order on screen. showViewByOrderState replaces it with the stored copy, and pushListener
     * replaces it with a pushed copy whose order id matches. Its state drives the view switch and
     * every state check in onClick and gpsListener.
     */
    private OrderBean mOrderBean;
    /**乘客信息布局*/
    private View passengerInfoView;
    /**订单基本信息布局*/
    private View orderInfoView;
    /**车辆信息和其他信息布局*/
    private View orderDistanceInfoView;
    /**
     * Shown whenever showViewByOrderState runs and when a drag ends. Hidden after it is tapped and
     * in state 20.
     */
    private View recenterImg;
    private View cancelOrderBtn;
    private View llBottomBtn;
    private Button wantButton;
    private Button pickedUpBtn;
    /**
     * Reopens the collapsed top panel. Shown in landscape and after each touch ends, and hidden by
     * each of the three state branches and by a drag.
     */
    private View showInfoBtn;
    /**司机点击接人按钮后出现按钮布局*/
    private View llPickedUpPassenger;
    private View menuBtn;
    private CircleImageView passengerPhotoImg;
    private TextView passengerName;
    private ImageView passengerGenderImg;
    private TextView taxiDisTv;
    private TextView taxiDisUnitTv;
    private TextView taxiWaitTimeTv;
    private TextView taxiWaitTimeUnitTv;
    private TextView taxiTimeTv;
    private TextView passengerDesTv;
   private TextView passengerDepTv;
    private View llOrderDistanceInfoView;
    private TextView orderDepTv;
    private TextView orderDesTv;
    private TextView orderPeopleCountTv;
    private TextView orderTimeTv;
    private TextView leaveMsgTv;
    private View llLeaveMsg;
    private ImageView leaveMsgImg;
    /**呼叫和发短信控件布局*/
    private View passengerPhotoInfo;
    /**司机等待时间布局*/
    private View driverTimerView;
    private ImageView callImg;
    private ImageView sendMsgImg;
    /**
     * Country code joined to the mobile number, set from the stored profile or the server reply in
     * initPassengerInfo. The call and SMS taps use it, and it stays null until one of those fills
     * it.
     */
    private String passengerMobile;
    /**
     * Its height is fixed at 80 dp in landscape and set to wrap content in portrait, both at
     * creation and on later orientation changes.
     */
    private ScrollView topInfoScrollView;
    private View llTopInfo;
    private View driverTopView;
    private View bottomView;
    private View llCompass;
    private ImageView compassImg;
    /**
     * A new receiver is made in each onResume and unregistered in onPause, so one is registered
     * only while the screen is resumed.
     */
    private PushReceiver pushReceiver;


    /**
     * Passed to OrderLogic.driverTakeOrder. onActivityResult treats a result as a taken order only
     * when both the request code and the result code equal this value.
     */
    private final int REQUEST_PAY_CODE = 301;
    /**
     * Request code for CancelOrderActivity. The screen closes only when the result code equals it
     * as well.
     */
    private final int REQUEST_DRIVER_CANCEL_ORDER = 601;
    /**
     * Gets position broadcasts from the action registered in onCreate. Each one leads gpsListener
     * to refresh the guidance panel in states 20 and 30.
     */
    private GPSBroadcastReceiver gpsReceiver;
    /**
     * This field and distanceText are written only by onEventMainThread, from DriverTimer events.
     */
    private TextView timerText;
    private TextView distanceText;
    /**
     * Handed to BaseMapActivity through getMapContainer.
     */
    private FrameLayout mapContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxi_driver_oper_map);
        // Registers for EventBus so DriverTimer events reach onEventMainThread. onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        // Reads the order first. initView does not use it, and the order is only drawn later in
        // onResume.
        getIntentData();
        initView();
        // Status changes from this receiver swap the compass icon in gpsStatueListener.
        gpsStatusChangeReceiver = new GpsStatusChangeReceiver(gpsStatueListener);
        IntentFilter gpsStatusFilter = new IntentFilter();
        gpsStatusFilter.addAction("com.synoria.buz.action.gps.status.change");
        registerReceiver(gpsStatusChangeReceiver, gpsStatusFilter);
        // These three process-wide listeners close the screen on payment, cancel or arrival.
        // onDestroy removes them again.
        PaymentLogic.addPaymentListener(paymentListener);
        OrderLogic.addCancelOrderListener(cancelOrderListener);
        OrderLogic.addArrivedListener(arrivedListener);
        gpsReceiver = new GPSBroadcastReceiver(gpsListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.synoria.action.service.position");
        registerReceiver(gpsReceiver, filter);

        //Adjust the top info height to the initial orientation
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            // Landscape start follows landscape(): an 80 dp top panel, collapsed, with showInfoBtn
            // shown to reopen it.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topInfoScrollView.getLayoutParams();
            params.height = Tools.dp2Px(this,80);
            topInfoScrollView.setLayoutParams(params);
            if (llTopInfo.getVisibility() == View.VISIBLE){
                llTopInfo.setVisibility(View.GONE);
            }
            if (showInfoBtn.getVisibility() == View.GONE){
                showInfoBtn.setVisibility(View.VISIBLE);
            }
        } else {
            // Portrait start follows portrait(): the panel wraps its content, and its visibility
            // is left as the layout sets it.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topInfoScrollView.getLayoutParams();
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            topInfoScrollView.setLayoutParams(params);
        }

    }

    /**
     * Yields null when the extra is missing, in which case showViewByOrderState changes nothing.
     */
    private void getIntentData() {
        mOrderBean = (OrderBean) getIntent().getSerializableExtra("orderBean");
    }


    /**
     * Binds every view field and click target. onCreate runs it before the receivers that touch
     * these views are registered.
     */
    private void initView() {
        mapContainer = (FrameLayout) findViewById(R.id.map_container);
        topTitleTv = (TextView) findViewById(com.dorlanor.R.id.top_bar_title);
        topTitleTv.setText(com.dorlanor.R.string.sOrderInfor);
        driverTopView = findViewById(R.id.driver_top_view);
        llCompass = findViewById(R.id.taxi_ll_compass);
        compassImg = (ImageView) findViewById(R.id.taxi_compass);
        bottomView = findViewById(R.id.bottom_view);
        //司机接到乘客后，点击接客或送到目的地点击按钮所在整个布局
        llBottomBtn = findViewById(R.id.ll_bottom_btn);
        llOrderDistanceInfoView = findViewById(R.id.ll_order_distance_info_view);
        orderDistanceInfoView = findViewById(R.id.order_distance_info_view);
        llPickedUpPassenger = findViewById(R.id.ll_picked_up_passenger);
        topInfoScrollView = (ScrollView) findViewById(R.id.top_info_scroll_view);
        llTopInfo = findViewById(R.id.ll_top_info);
        orderInfoView = findViewById(R.id.order_info_view);
        orderDepTv = (TextView) findViewById(R.id.order_dep_tv);
        orderDesTv = (TextView) findViewById(R.id.order_des_tv);
        orderPeopleCountTv = (TextView) findViewById(R.id.order_people_count_tv);
        orderTimeTv = (TextView) findViewById(R.id.order_time_tv);
        llLeaveMsg = findViewById(R.id.ll_leave_msg);
        leaveMsgTv = (TextView) findViewById(R.id.leave_msg_tv);
        leaveMsgImg = (ImageView) findViewById(R.id.leave_msg_img);
        cancelOrderBtn = findViewById(R.id.cancel_order_btn);
        passengerInfoView = findViewById(R.id.passengers_info_view);
        driverTimerView = findViewById(R.id.driver_timer_layout);
        passengerPhotoInfo = findViewById(R.id.driver_info_view);
        passengerPhotoImg = (CircleImageView) findViewById(R.id.passenger_photo);
        passengerName = (TextView) findViewById(R.id.passenger_name);
        passengerGenderImg = (ImageView) findViewById(R.id.passenger_gender_img);
        passengerDepTv = (TextView) findViewById(R.id.depatture_adress_tv);
        passengerDesTv = (TextView) findViewById(R.id.destination_adress_tv);
        // In setBottomInfo, taxiDisTv and taxiDisUnitTv show the remaining distance, and
        // taxiWaitTimeTv and taxiWaitTimeUnitTv show the remaining time, whatever their layout
        // ids.
        taxiDisTv = (TextView) findViewById(R.id.taxi_speed_tv);
        taxiDisUnitTv = (TextView) findViewById(R.id.taxi_speed_unit_tv);
        taxiWaitTimeTv = (TextView) findViewById(R.id.taxi_distance_tv);
        taxiWaitTimeUnitTv = (TextView) findViewById(R.id.taxi_distance_unit_tv);
        taxiTimeTv = (TextView) findViewById(R.id.taxi_time_tv);
        callImg = (ImageView) findViewById(R.id.call_img);
        sendMsgImg = (ImageView) findViewById(R.id.send_msg_img);

        cancelOrderBtn = findViewById(R.id.cancel_order_btn);
        showInfoBtn = findViewById(R.id.show_info_btn);

        pickedUpBtn = (Button) findViewById(R.id.picked_up_passenger_btn);
        pickedUpBtn.setOnClickListener(this);
        wantButton = (Button) findViewById(R.id.taxi_pay_btn);
        // Label starts as sIWant and becomes sArrived in state 20. Taps act only in state 20.
        wantButton.setText(com.dorlanor.R.string.sIWant);
        wantButton.setOnClickListener(this);
        findViewById(R.id.navi_img).setOnClickListener(this);
        recenterImg = findViewById(R.id.recenter_img);
        recenterImg.setOnClickListener(this);
        menuBtn = findViewById(R.id.order_menu_btn);
        menuBtn.setOnClickListener(this);
        findViewById(com.dorlanor.R.id.btnBack).setOnClickListener(this);
        cancelOrderBtn.setOnClickListener(this);
        wantButton.setOnClickListener(this);

        compassImg.setOnClickListener(this);
        wantButton.setOnClickListener(this);
        showInfoBtn.setOnClickListener(this);
        callImg.setOnClickListener(this);
        sendMsgImg.setOnClickListener(this);

        timerText = (TextView) findViewById(R.id.driver_text_view);
        distanceText = (TextView) findViewById(R.id.driver_distance_text);

    }

    /**
     * Reads the path distance and time on the map-engine thread and sends them to mHandler in a
     * bundle, under the keys "distance" and "time", with the REFRESH_DIANTANCE_INFO code.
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
                bundle.putInt("time",pathTime);
                msg.setData(bundle);
                msg.what = REFRESH_DIANTANCE_INFO;
                mHandler.sendMessage(msg);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Route recalculation is allowed only while the screen is resumed. onPause turns it off
        // again on the same engine thread.
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetRecalculateAllowed(true);
                CTopWnd.ShowNavigationPath();
            }
        });
        // A fresh receiver is needed because onPause unregisters the previous one.
        pushReceiver = new PushReceiver(pushListener);
        IntentFilter filterIntent = new IntentFilter();
        filterIntent.addAction("push.action.order.canceled");
        filterIntent.addAction("push.action.passenger.success.pay.trip");
        registerReceiver(pushReceiver, filterIntent);
        // The direction sensor lives from resume to pause. onPause unregisters it and nulls the
        // field.
        sensorUtil = new DireSensorUtil(this);
        sensorUtil.registerSensorListener(direListener);
        // Redraws on every resume, so a state change stored in TaxiOperDb while the screen was
        // away shows up here.
        showViewByOrderState();
    }



    /**
     * 按订单状态显示界面
     */
    private void showViewByOrderState() {
        if (mOrderBean != null) {
            // Both addresses come from the bean as it is before the database lookup below replaces
            // it.
            passengerDepTv.setText(CTopWnd.GetAddressFromDBstr(mOrderBean.getDepAdd()));
            passengerDesTv.setText(CTopWnd.GetAddressFromDBstr(mOrderBean.getDesAdd()));
            // Looks the order up by its id and the current user's id. When a stored copy exists it
            // replaces the bean, so the stored state wins; for example, an intent copy in state 2
            // whose stored copy is in state 12 draws the state 12 view.
            OrderBean orderBean =TaxiOperDb.getInstance().getOrderById(mOrderBean.getOrderId(), SettingUtil.getInstance().getUserId());
            if(orderBean!=null){
                mOrderBean = orderBean;
            }
            if (recenterImg.getVisibility() == View.GONE) {
                recenterImg.setVisibility(View.VISIBLE);
            }
            // States other than 2, 12 and 20 change only the addresses, the recenter button and
            // the top panel.
            int orderState = mOrderBean.getState();
            llTopInfo.setVisibility(View.VISIBLE);
            switch (orderState) {
                //司机去接人地操作界面
                case 2:
                    // State 2 shows the order detail panel and the pick-up row. It hides the
                    // passenger panel, the distance panel, cancel and the bottom buttons.
                    passengerInfoView.setVisibility(View.GONE);
                    orderInfoView.setVisibility(View.VISIBLE);
                    orderDistanceInfoView.setVisibility(View.GONE);
                    llPickedUpPassenger.setVisibility(View.VISIBLE);
                    cancelOrderBtn.setVisibility(View.GONE);
                    llBottomBtn.setVisibility(View.GONE);
                    pickedUpBtn.setText(com.dorlanor.R.string.sIWant);
                    topTitleTv.setText(com.dorlanor.R.string.sOrderInfor);
                    if (showInfoBtn.getVisibility() == View.VISIBLE) {
                        showInfoBtn.setVisibility(View.GONE);
                    }
                    //初始化整个订单信息
                    PositionLogic.showTaxiAround();
                    // Fills the order detail panel from the bean that is now current, possibly the
                    // stored copy.
                    initOrderInfo();
                    // One engine task sets departure (argument 0) and destination (argument 1),
                    // then the level, position style, mode and angle, and only then calls Apply
                    // and JavaUpdate.
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // LatLon2Mercat gets the Y getter first, so Y holds latitude and X
                            // holds longitude here and in calcutRoute.
                            MPoint pointDep = MathLib.LatLon2Mercat(mOrderBean.getDepY(),mOrderBean.getDepX());
                            MPoint pointDes = MathLib.LatLon2Mercat(mOrderBean.getDesY(),mOrderBean.getDesX());
                            CTopWnd.ProcessClickForRoutePlan(0, pointDep.x, pointDep.y, 0);
                            CTopWnd.ProcessClickForRoutePlan(1, pointDes.x, pointDes.y, 0);
                            CTopWnd.SetLevelCenterForRouteplan();
                            CTopWnd.SetPosStyle(2);
                            CTopWnd.SetMode(0);
                            CTopWnd.SetAngle(0);
                            CTopWnd.Apply();
                            SynoriaApplication.m_topWnd.JavaUpdate(0);
                        }
                    });
                    break;
                //司机已接到乘客，显示的界面
                case 12:
                    // From state 12 on, this button reports the pick-up to the server in onClick.
                    pickedUpBtn.setText(com.dorlanor.R.string.sPickedUp);
                    if (passengerPhotoInfo.getVisibility() == View.GONE) {
                        passengerPhotoInfo.setVisibility(View.VISIBLE);
                    }
                    passengerInfoView.setVisibility(View.VISIBLE);
                    orderInfoView.setVisibility(View.GONE);
                    orderDistanceInfoView.setVisibility(View.GONE);
                    llPickedUpPassenger.setVisibility(View.VISIBLE);
                    cancelOrderBtn.setVisibility(View.VISIBLE);
                    llBottomBtn.setVisibility(View.VISIBLE);
                    topTitleTv.setText(com.dorlanor.R.string.sPickUP);
                    if (showInfoBtn.getVisibility() == View.VISIBLE){
                        showInfoBtn.setVisibility(View.GONE);
                    }
                    // Clears all map icons so that only the passenger's departure marker drawn
                    // below remains.
                    PositionLogic.hideAllIconOnMap();
                    initPassengerInfo(SettingUtil.getInstance().getUserId(),mOrderBean.getFromUserId());
                    MPoint pointDep = MathLib.LatLon2Mercat(mOrderBean.getDepY(),mOrderBean.getDepX());
                    // Order id and user id are narrowed from long to int here, so values beyond
                    // the int range wrap.
                    PositionLogic.showPassengerPos((int) mOrderBean.getOrderId(),(int) mOrderBean.getFromUserId(),true,pointDep.x,pointDep.y);
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Leaves navigation simulation. onDestroy makes the same call.
                            CTopWnd.ExitNaviSimu(true);
                        }
                    });
                    // Mode 2 centered on the departure point. State 20 passes mode 1 with the car
                    // position instead.
                    OrderLogic.backToDefault(2,pointDep.x,pointDep.y,true,compassImg);
                    break;
                //乘客去目的地操作界面
                case 20:
                    // In state 20, a tap on this button calls OrderLogic.arrivedDes from onClick.
                    wantButton.setText(com.dorlanor.R.string.sArrived);
                    llBottomBtn.setVisibility(View.VISIBLE);
                    if (passengerPhotoInfo.getVisibility() == View.VISIBLE) {
                        passengerPhotoInfo.setVisibility(View.GONE);
                    }
                    passengerInfoView.setVisibility(View.VISIBLE);
                    orderInfoView.setVisibility(View.GONE);
                    orderDistanceInfoView.setVisibility(View.VISIBLE);
                    llPickedUpPassenger.setVisibility(View.GONE);
                    cancelOrderBtn.setVisibility(View.VISIBLE);
                    topTitleTv.setText(com.dorlanor.R.string.sOnGoing);
                    if (showInfoBtn.getVisibility() == View.VISIBLE) {
                        showInfoBtn.setVisibility(View.GONE);
                    }
                    if(recenterImg.getVisibility()==View.VISIBLE){
                        recenterImg.setVisibility(View.GONE);
                    }
                    // Car position is read directly on this thread, not posted to the engine
                    // handler.
                    MPoint point = CTopWnd.GetCarPosition();
                    OrderLogic.backToDefault(1,point.x,point.y,true,compassImg);
                    PositionLogic.hideAllIconOnMap();
                    // calcutRoute and the next line both post to zorroHandler, so the path request
                    // is queued ahead of the guidance read that fills the bottom panel.
                    calcutRoute(false);
                    SynoriaApplication.zorroHandler.post(arriedInfoRunn);

                    break;
            }
        }
    }

    /**
     * With true it only plans a path to the departure point. With false it plans a path to the
     * destination and starts simulation, both with the same 0 and 7 arguments.
     */
    private void calcutRoute(final boolean isDep) {
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                if(isDep){
                    MPoint point = MathLib.LatLon2Mercat(mOrderBean.getDepY(), mOrderBean.getDepX());
                    CTopWnd.CalculatePath(point.x,point.y,0,7);
                }else{
                    MPoint point = MathLib.LatLon2Mercat(mOrderBean.getDesY(), mOrderBean.getDesX());
                    CTopWnd.CalculatePath(point.x,point.y, 0, 7);
                    CTopWnd.OnNaviSimu(true,true);
                }
            }
        });
    }

    @Subscribe
    public void onEventMainThread(DriverTimer event) {
        // Null events are skipped. The distance comes from the shared
        // SynoriaApplication.taxiDistance, not from the event.
        if (event != null) {
            long time = event.getTime();
            timerText.setText(Tools.formatMiss(time));
            distanceText.setText(UnitConvert.ChangeUnit(SynoriaApplication.taxiDistance));
        }
    }

    private void initOrderInfo() {
        if (mOrderBean != null) {
            orderDepTv.setText(CTopWnd.GetAddressFromDBstr(mOrderBean.getDepAdd()));
            orderDesTv.setText(CTopWnd.GetAddressFromDBstr(mOrderBean.getDesAdd()));
            // Counts above 1 take the plural label, for example 3 gives "3 " plus sPassengers.
            // Counts of 0 or 1, and a null count, fall to the singular branch.
            if (mOrderBean.getPassengerNum() != null && mOrderBean.getPassengerNum() > 1) {
                orderPeopleCountTv.setText(mOrderBean.getPassengerNum() + " " + getString(com.dorlanor.R.string.sPassengers));
            } else {
                orderPeopleCountTv.setText(mOrderBean.getPassengerNum() + " " + getString(com.dorlanor.R.string.sPassenger));
            }
            long time = mOrderBean.getTime();
            // Order type 0 shows sNow. Any other type shows the booked time, formatted with the
            // two DateUtils patterns.
            orderTimeTv.setText(mOrderBean.getOrderType() == 0 ? getString(com.dorlanor.R.string.sNow) : DateUtils.longToStr(time, DateUtils.ZH_TIME_FORMAT_ONE, DateUtils.TIME_FORMAT_ONE));

            String leaveStr = mOrderBean.getMessage();
            // The message row is hidden for a null or empty message.
            if (TextUtils.isEmpty(leaveStr)) {
                llLeaveMsg.setVisibility(View.GONE);
            } else {
                llLeaveMsg.setVisibility(View.VISIBLE);
                leaveMsgTv.setText(leaveStr);
            }
        }
    }

    private void initPassengerInfo(long driverId, long passengerId) {
        // Chooses the stored profile of the logged-in user when that user's id equals passengerId,
        // and null otherwise.
        final UserInfoBean dbUserInfo = SettingUtil.getInstance().getUserId() == passengerId ? SettingUtil.getInstance().getUserInfoBean() : null;
        if (dbUserInfo != null) {
            // The stored user profile fills in first only when it is the passenger's, then the
            // server response overwrites it. The avatar is downloaded only when no local image
            // file exists.
            passengerMobile = dbUserInfo.getCountryCode()+dbUserInfo.getMobile();
            passengerName.setText(dbUserInfo.getNickName());
            // Gender 1 shows the male icon and 2 the female icon. Any other value leaves the image
            // as it was.
            if (dbUserInfo.getGender() == 1) {
                passengerGenderImg.setImageResource(com.dorlanor.R.drawable.icon_male);
            } else if (dbUserInfo.getGender() == 2) {
                passengerGenderImg.setImageResource(com.dorlanor.R.drawable.icon_female);
            }
            String nativeImgUrl = dbUserInfo.getNativeImageUrl();
            if (!TextUtils.isEmpty(nativeImgUrl)) {
                File file = new File(nativeImgUrl);
                if (file.exists()) {
                    passengerPhotoImg.setImageBitmap(BitmapFactory.decodeFile(nativeImgUrl));
                }
            }
        }



        // The server reply overwrites the name, gender and mobile taken from the stored profile.
        // driverId is used only in this query.
        UserLogic.getPassengerInfo(this,driverId,passengerId, new UserInfoListener() {
            @Override
            public void getUserInfo(Object obj) {
                UserInfoBean userBean = (UserInfoBean)obj;
                if (userBean != null){
                    passengerMobile = userBean.getCountryCode()+userBean.getMobile();
                    passengerName.setText(userBean.getNickName());
                    if (userBean.getGender() == 1) {
                        passengerGenderImg.setImageResource(com.dorlanor.R.drawable.icon_male);
                    } else if (userBean.getGender() == 2) {
                        passengerGenderImg.setImageResource(com.dorlanor.R.drawable.icon_female);
                    }
                    String nativeImageUrl = null;
                    if(dbUserInfo!=null){
                        nativeImageUrl = dbUserInfo.getNativeImageUrl();
                    }
                    String imageUrl = userBean.getImage();
                    if(TextUtils.isEmpty(nativeImageUrl)||!new File(nativeImageUrl).exists()){
                        if (!TextUtils.isEmpty(imageUrl)){
                            UserLogic.downloadAvatar(DriverOperMapActivity.this, imageUrl, userBean, passengerPhotoImg);
                        }
                    }
                } else {
                    // A null reply leaves whatever the stored profile filled in and only shows a
                    // toast.
                    Toast.makeText(DriverOperMapActivity.this,"获取乘客信息失败",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Turns off the recalculation that onResume allowed.
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetRecalculateAllowed(false);
            }
        });
        // Matches the registration made in each onResume.
        unregisterReceiver(pushReceiver);
        // The null check plus nulling the field keep unregistration to once per resume.
        if (sensorUtil != null){
            sensorUtil.unregisterSensorListener();
            sensorUtil = null;
        }
    }

    @Override
    public void portrait() {
        super.portrait();
        // Restores the wrap-content height. It does not reopen the top panel that landscape()
        // collapsed.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topInfoScrollView.getLayoutParams();
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        topInfoScrollView.setLayoutParams(params);
    }

    @Override
    public void landscape() {
        super.landscape();
        // Landscape keeps the panel at 80 dp, collapses it and shows showInfoBtn so the driver can
        // reopen it.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topInfoScrollView.getLayoutParams();
        params.height = Tools.dp2Px(this,80);
        topInfoScrollView.setLayoutParams(params);
        if (llTopInfo.getVisibility() == View.VISIBLE){
            llTopInfo.setVisibility(View.GONE);
        }
        if (showInfoBtn.getVisibility() == View.GONE){
            showInfoBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must equal REQUEST_PAY_CODE. Any other pair, except the cancel pair below, is
        // ignored.
        if (requestCode == REQUEST_PAY_CODE && resultCode == REQUEST_PAY_CODE) {
            passengerInfoView.setVisibility(View.VISIBLE);
            orderInfoView.setVisibility(View.GONE);
            orderDistanceInfoView.setVisibility(View.GONE);
            llPickedUpPassenger.setVisibility(View.VISIBLE);
            menuBtn.setVisibility(View.VISIBLE);
            cancelOrderBtn.setVisibility(View.VISIBLE);
            topTitleTv.setText(com.dorlanor.R.string.sPickUP);
            // State 12 is set only in memory. showViewByOrderState then reloads from TaxiOperDb,
            // so whenever a stored copy exists the state drawn is the stored one.
            mOrderBean.setState(12);
            showViewByOrderState();
        } else if (requestCode == REQUEST_DRIVER_CANCEL_ORDER && resultCode == REQUEST_DRIVER_CANCEL_ORDER){
            // Map icons are cleared before the screen closes, as on the back button.
            PositionLogic.hideAllIconOnMap();
            finish();
        }
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Same cleanup as onKeyDown before the screen closes.
            case com.dorlanor.R.id.btnBack:
                PositionLogic.hideAllIconOnMap();
                finish();
                break;
            case R.id.recenter_img:
                // Turns the map back to north, converting the engine angle from radians to
                // degrees, and restores the default map style. The button stays hidden until the
                // next drag ends.
                MapLogic.setMapRoate2Zero((int) Tools.radia2Degree(CTopWnd.GetAngle()), compassImg);
                MapLogic.backToDefaultStyle();
                recenterImg.setVisibility(View.GONE);
                break;
            //正在导航页面取消订单
            case R.id.cancel_order_btn:
                // CancelOrderActivity gets the order and a driver flag. Its result comes back in
                // onActivityResult with REQUEST_DRIVER_CANCEL_ORDER.
                Intent cancelIntent = new Intent(this, CancelOrderActivity.class);
                cancelIntent.putExtra("orderBean",mOrderBean);
                cancelIntent.putExtra("isDriver",true);
                startActivityForResult(cancelIntent,REQUEST_DRIVER_CANCEL_ORDER);
                break;
            case R.id.taxi_compass:
                // Three cases. A map turned to any nonzero angle is turned back to north and
                // compass mode ends. An unturned map in compass mode leaves compass mode. An
                // unturned map outside compass mode enters it. For example, at angle 0 with the
                // mode off, the first tap turns it on and the next tap turns it off.
                float angle = CTopWnd.GetAngle();
                if (Math.abs(angle) > 0) {
                    int degree = (int) Tools.radia2Degree(CTopWnd.GetAngle());
                    MapLogic.setMapRoate2Zero(degree,compassImg);
                    isCompassMode = false;
                } else if (isCompassMode) {
                    isCompassMode = false;
                    int degree = (int) Tools.radia2Degree(CTopWnd.GetAngle());
                    MapLogic.setMapRoate2Zero(degree,compassImg);
                } else {
                    isCompassMode = true;
                }
                break;
            case R.id.show_info_btn:
                showInfoBtn.setVisibility(View.GONE);
                llTopInfo.setVisibility(View.VISIBLE);
                break;
            case R.id.order_menu_btn:
                // Opens the order list on top of this screen without finishing it.
                Intent orderIntent = new Intent(this,DriverMainListActivity.class);
                startActivity(orderIntent);
                break;
            //司机去接乘客操作界面按钮
            case R.id.picked_up_passenger_btn:
                // State 2 takes the order through OrderLogic, then draws state 12 on success, the
                // same steps onActivityResult performs.
                if(mOrderBean.getState()==2){
                    DialogShowLogic.showDialog(this, getString(com.dorlanor.R.string.sProcessing),false);
                    OrderLogic.driverTakeOrder(this, mOrderBean, REQUEST_PAY_CODE, new HttpServicesImp.HttpRequestCallBack() {
                        @Override
                        public void onSuccess(String result, boolean isSuccess) {
                            if(isSuccess){
                                passengerInfoView.setVisibility(View.VISIBLE);
                                orderInfoView.setVisibility(View.GONE);
                                orderDistanceInfoView.setVisibility(View.GONE);
                                llPickedUpPassenger.setVisibility(View.VISIBLE);
                                menuBtn.setVisibility(View.VISIBLE);
                                cancelOrderBtn.setVisibility(View.VISIBLE);
                                topTitleTv.setText(com.dorlanor.R.string.sPickUP);
                                mOrderBean.setState(12);
                                showViewByOrderState();
                                // Only success reaches this callback. OrderLogic.driverTakeOrder
                                // dismisses the processing dialog itself once it returns, and on
                                // failure.
                            }
                        }

                        @Override
                        public void onFailure(HttpException exception, String result) {

                        }
                    });
                    // Clears map icons as soon as the request is sent, without waiting for the
                    // reply.
                    PositionLogic.hideAllIconOnMap();

                }else if(mOrderBean.getState()==12){
                    DialogShowLogic.showDialog(this,getString(com.dorlanor.R.string.sProcessing),false);
                    HttpServicesImp.getInstance().pickUpPassenger(mOrderBean.getToUserId(),mOrderBean.getOrderId(), Tools.getOrderServerState(20),new HttpServicesImp.HttpRequestCallBack() {
                        @Override
                        public void onSuccess(String result, boolean isSuccess) {
                            if (isSuccess){
                                // The new state is written to TaxiOperDb before the redraw, so the
                                // redraw's database reload keeps state 20.
                                mOrderBean.setState(20);
                                TaxiOperDb.getInstance().updateOrderState(mOrderBean);
                                PositionLogic.hideAllIconOnMap();
                                showViewByOrderState();
                                MapLogic.refreshMap();
                            } else {
                                // Reads the server return code. Code "94" suppresses the failure
                                // toast, and every other code shows it.
                                String errStr = HttpServicesImp.getInstance().getServerRetCode(result);
                                if(!errStr.equals("94")){
                                    Toast.makeText(DriverOperMapActivity.this,com.dorlanor.R.string.sAlertOperateFail,Toast.LENGTH_SHORT).show();
                                }
                            }
                            // Dismissed after both success and a server-side failure. onFailure
                            // below dismisses it for network errors.
                            DialogShowLogic.dimissDialog();
                        }

                        @Override
                        public void onFailure(HttpException exception, String result) {
                            Toast.makeText(DriverOperMapActivity.this,com.dorlanor.R.string.sAlertNetError,Toast.LENGTH_SHORT).show();
                            DialogShowLogic.dimissDialog();
                        }
                    });
                }
                break;
            case R.id.call_img:
                PhoneUtils.callPhoneNumber(this,passengerMobile);
                break;
            case R.id.taxi_pay_btn:
                // Taps in other states do nothing.
                if(mOrderBean.getState()==20){
                    OrderLogic.arrivedDes(this,mOrderBean);
                }
                break;
            case R.id.send_msg_img:
                PhoneUtils.sendSMS(this,passengerMobile);
                break;
        }
    }

    /******************compass direction**************************************/
    private DireSensorUtil sensorUtil;
    /**
     * Set and cleared by compass taps and cleared by a map drag. direListener rotates the map only
     * while it is true.
     */
    private boolean isCompassMode;
    /**
     * Heading of the previous sensor reading while compass mode is on. It starts at 0.
     */
    private int lastDegree;

    private DireSensorUtil.DirectionListener direListener = new DireSensorUtil.DirectionListener() {

        @Override
        public void onDirection(int degree) {
            if (isCompassMode) {
                // Change since the previous reading. lastDegree is updated below even when no
                // rotation is posted.
                int disdegree = degree - lastDegree;
                CTopWnd.SetCompassMode(1);

                // With the map already turned, a rotation is posted only for changes above 1
                // degree: lastDegree 90 and a reading of 91 is skipped, while 93 is posted. At
                // angle 0 or below, every reading is posted.
                if (CTopWnd.GetAngle() > 0) {
                    if (Math.abs(disdegree) > 1) {
                        // RotateMapRunnable.removeFromHandle runs before each new rotation is
                        // queued on the engine handler.
                        RotateMapRunnable.removeFromHandle();
                        RotateMapRunnable runnable= new RotateMapRunnable(degree, compassImg, 0);
                        SynoriaApplication.zorroHandler.post(runnable);
                    }
                } else {
                    RotateMapRunnable.removeFromHandle();
                    RotateMapRunnable runnable = new RotateMapRunnable(degree, compassImg, 0);
                    SynoriaApplication.zorroHandler.post(runnable);
                }
                lastDegree = degree;
            }
        }
    };

    /**
     * 订单取消和乘客支付推送监听
     */
    private PushReceiver.PushListener pushListener = new PushReceiver.PushListener() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts without an order bean are ignored.
            OrderBean orderBean = (OrderBean) intent.getSerializableExtra("orderBean");
            if (orderBean != null) {
                // A push for another order forwards its wrapped realIntent, but only when that
                // intent resolves to an activity of this app.
                if (orderBean.getOrderId() != mOrderBean.getOrderId()) {
                    Intent realIntent = intent.getParcelableExtra("realIntent");
                    if (resolveOwnActivity(realIntent)) {
                        startActivity(realIntent);
                    }
                } else {
                    // Same order: the pushed copy replaces the current one before it is passed on.
                    mOrderBean = orderBean;
                    if ("push.action.order.canceled".equals(action)) {
                        // Cancel opens OrderDetailActivity with page code 3, tells OrderLogic
                        // about the cancel and closes this screen.
                        Intent cancelOrder = new Intent(DriverOperMapActivity.this, OrderDetailActivity.class);
                        cancelOrder.putExtra("pageCode", 3);
                        cancelOrder.putExtra("orderBean",mOrderBean);
                        startActivity(cancelOrder);
                        OrderLogic.notifyCancelOrderChange(mOrderBean.getOrderId());
                        DriverOperMapActivity.this.finish();
                    } else if ("push.action.passenger.success.pay.trip".equals(action)) {
                        Intent realIntent = intent.getParcelableExtra("realIntent");
                        if (resolveOwnActivity(realIntent)) {
                            // setFlags replaces all flags, so only FLAG_ACTIVITY_SINGLE_TOP
                            // remains on the forwarded intent.
                            realIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(realIntent);
                            finish();
                        }
                    }
                }
            }
        }
    };

    /**
     * Returns false for a null intent, for one that resolves to no activity, or for one that
     * resolves to another package. Otherwise it makes the intent explicit and clears the four URI
     * grant flags, so starting it passes on no URI permission.
     */
    private boolean resolveOwnActivity(Intent target) {
        if (target == null) {
            return false;
        }
        ComponentName component = target.resolveActivity(getPackageManager());
        if (component == null || !getPackageName().equals(component.getPackageName())) {
            return false;
        }
        target.setComponent(component);
        target.setFlags(target.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        return true;
    }

    /**
     * Message codes for mHandler. Code 2 also comes from setTransportView and arriedInfoRunn.
     */
    private static final int CHANGE_COMPASS_IMG = 1;
    private static final int REFRESH_DIANTANCE_INFO = 2;
    /**
     * Built without a Looper argument, so it runs on the thread that creates the activity. Views
     * change there, not on the engine thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHANGE_COMPASS_IMG:
                    // The themed array is recycled right after the one drawable is read.
                    TypedArray typedArray = ThemeChangeLogic.getViewTyped(DriverOperMapActivity.this);
                    compassImg.setImageDrawable(typedArray.getDrawable(85));
                    typedArray.recycle();
                    break;
                case REFRESH_DIANTANCE_INFO:
                    // Draws the guidanceInfo that arriedInfoRunn stored just before sending this
                    // message.
                    setBottomInfo();
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Clears map icons before the default back handling.
            PositionLogic.hideAllIconOnMap();
        }
        return super.onKeyDown(keyCode, event);
    }

    /*****************check GPS***********/
    private GpsStatusChangeReceiver.GpsStatueChangeListener gpsStatueListener = new GpsStatusChangeReceiver.GpsStatueChangeListener() {
        @Override
        public void gpsStatueChange(int statue) {
            // lastGpsStatue holds the last status received. Status 1 sets drawable index 84 right
            // away. Other statuses go through the handler, which sets index 85.
            if (lastGpsStatue != statue) {
                lastGpsStatue = statue;
                if (statue == 1) {
                    TypedArray typedArray = ThemeChangeLogic.getViewTyped(DriverOperMapActivity.this);
                    compassImg.setImageDrawable(typedArray.getDrawable(84));
                    typedArray.recycle();
                } else {
                    // Statuses other than 1 reach the icon through mHandler instead of directly.
                    mHandler.sendEmptyMessage(CHANGE_COMPASS_IMG);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        direListener = null;
        // Ends the EventBus registration made in onCreate.
        EventBus.getDefault().unregister(this);
        if (gpsStatueListener != null){
            unregisterReceiver(gpsStatusChangeReceiver);
            gpsListener = null;
        }
        // Removes the process-wide listeners added in onCreate, so later arrivals, cancels or
        // payments no longer call finish on this instance.
        OrderLogic.removeArrivedListener(arrivedListener);
        OrderLogic.removeCancelOrderListener(cancelOrderListener);
        PaymentLogic.removePaymentListener(paymentListener);
        // Unregisters the position receiver registered in onCreate.
        unregisterReceiver(gpsReceiver);
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // Leaves navigation simulation on the engine thread, which state 20 had started.
                CTopWnd.ExitNaviSimu(true);
            }
        });
    }

    private PaymentLogic.PaymentListener paymentListener = new PaymentLogic.PaymentListener() {
        @Override
        public void onPaySuccess(Object obj) {
            if (obj != null) {
                // The payload must be a Long order id, or the cast throws. Only the order on
                // screen closes the screen.
                long orderId = (Long) obj;
                if (orderId == mOrderBean.getOrderId()) {
                    finish();
                }
            }
        }
    };

    private OrderLogic.ArrivedListener arrivedListener = new OrderLogic.ArrivedListener() {
        @Override
        public void onArrived(Object obj) {
            // Closes the screen for every arrival, with no order id check.
            DriverOperMapActivity.this.finish();
        }
    };



    private OrderLogic.CancelOrderListener cancelOrderListener = new OrderLogic.CancelOrderListener() {
        @Override
        public void onCancel(Object obj) {
            if (obj != null) {
                // Same order id check as paymentListener. The payload must be a Long.
                long orderId = (Long) obj;
                if (orderId == mOrderBean.getOrderId()) {
                    DriverOperMapActivity.this.finish();
                }
            }
        }
    };

    private Runnable arriedInfoRunn = new Runnable() {
        @Override
        public void run() {
            // Runs on the engine thread. It stores the guidance in the shared field and then
            // signals mHandler, which reads that field on its own thread.
            guidanceInfo = CTopWnd.GetGuidanceInfo();
            Message msg = new Message();
            msg.what = REFRESH_DIANTANCE_INFO;
            mHandler.sendMessage(msg);
        }
    };

    private GPSBroadcastReceiver.GpsListener gpsListener = new GPSBroadcastReceiver.GpsListener(){
        @Override
        public void onGpsReceive(Context context, Intent intent) {
            // Refreshes only in states 20 and 30, and only once the engine handler exists.
            if (SynoriaApplication.zorroHandler != null && (mOrderBean.getState() == 20 || mOrderBean.getState() == 30)){
                SynoriaApplication.zorroHandler.post(arriedInfoRunn);
            }
        }
    };
    private GuidanceInfoBean guidanceInfo;
    /**
     * A value of -1 means not available. No distance blanks both distance views, while no time
     * leaves the previous time and arrival text in place.
     */
    private void setBottomInfo() {
        if(guidanceInfo.nRemainDis != -1) {
            UnitValueBean value = UnitConvert.GetDistanceValue(guidanceInfo.nRemainDis);
            taxiDisTv.setText(value.m_strNumber);
            taxiDisUnitTv.setText(value.m_strUnit);
        } else {
            taxiDisTv.setText("");
            taxiDisUnitTv.setText("");
        }
        if(guidanceInfo.nRemainTime != -1) {
            UnitValueBean unitValueBean = UnitConvert.GetTimeValue(guidanceInfo.nRemainTime);
            taxiWaitTimeTv.setText(unitValueBean.m_strNumber);
            taxiWaitTimeUnitTv.setText(unitValueBean.m_strUnit);

            /*************set arrive time******************/
            Long nowTime = Calendar.getInstance().getTimeInMillis();
            // Remaining time is treated as seconds: 600 gives now plus 600,000 ms, an arrival ten
            // minutes ahead.
            Long arrTime = nowTime + guidanceInfo.nRemainTime * 1000;
            taxiTimeTv.setText(UnitConvert.CalTime(arrTime, false));

        }
    }

    /**
     * Set once a drag passes the 3 dp threshold. It is cleared when the touch ends, after the
     * hidden views are shown again.
     */
    private boolean isMove = false;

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
        // Returns false to BaseMapActivity.
        return false;
    }

    private GestureCallBack mapGesture = new GestureCallBack() {
        @Override
        public void callBack(int what, int mode, MotionEvent event) {
            switch (what) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Stores the touch-down point. ACTION_MOVE measures from here, because moves
                    // do not update it. Any touch collapses the top panel.
                    lastX = event.getX();
                    lastY = event.getY();
                    if (llTopInfo.getVisibility() == View.VISIBLE){
                        llTopInfo.setVisibility(View.GONE);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP:
                    // Shows again only what a drag hid. A tap without a drag leaves those views
                    // alone.
                    if (isMove) {
                        llCompass.setVisibility(View.VISIBLE);
                        bottomView.setVisibility(View.VISIBLE);
                        driverTopView.setVisibility(View.VISIBLE);
                        recenterImg.setVisibility(View.VISIBLE);
                        isMove = false;
                    }
                    // Every touch end offers the button that reopens the top panel.
                    showInfoBtn.setVisibility(View.VISIBLE);
                    if (showInfoBtn.getVisibility() == View.GONE){
                        showInfoBtn.setVisibility(View.VISIBLE);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only gesture modes 2, 3, 4 and 5 can count as a drag.
                    if (mode == 2 || mode == 3 || mode == 5 || mode == 4) {
                        float disx = event.getX() - lastX;
                        float disy = event.getY() - lastY;
                        // Straight-line distance from the touch-down point: 4 px across and 3 px
                        // down gives 5 px, which is compared with 3 dp converted by Tools.dp2Px.
                        float dis = (float) Math.sqrt(disx * disx + disy * disy);
                        if (dis > Tools.dp2Px(DriverOperMapActivity.this, 3)) {
                            Debuglog.d("driverop", "MotionEvent.ACTION_MOVE>10");
                            // A drag sets position style 2 and hides the compass, the top and
                            // bottom bars and the info panel. It also ends compass mode, so sensor
                            // readings stop turning the map.
                            CTopWnd.SetPosStyle(2);
                            isMove = true;
                            if (llCompass.getVisibility() == View.VISIBLE){
                                llCompass.setVisibility(View.GONE);
                            }
                            bottomView.setVisibility(View.GONE);
                            driverTopView.setVisibility(View.GONE);
                            showInfoBtn.setVisibility(View.GONE);
                            llTopInfo.setVisibility(View.GONE);
                            isCompassMode = false;
                        }
                    }
                    break;

            }

        }

        @Override
        public void onRotating() {
            // Keeps the compass icon turned with the map while a rotation gesture runs. upCallBack
            // does the same once a rotate gesture ends.
            float angle = CTopWnd.GetAngle();
            Tools.setIconRotate(Tools.compassDegree(angle), compassImg);
        }

        @Override
        public void onScrollEnd() {

        }

        @Override
        public void callResult(Object obj, boolean b) {

        }

        @Override
        public void doubleClick() {

        }

        @Override
        public void clickSubway() {

        }

        @Override
        public void upCallBack(int mode) {
            // Only the end of a rotate gesture updates the icon. Other gesture ends do nothing
            // here.
            if (mode == GestureHandler.ROTATE) {
                float angle = CTopWnd.GetAngle();
                Tools.setIconRotate(Tools.compassDegree(angle), compassImg);
            }
        }
    };

    /**
     * Touch-down coordinates in view pixels, written on ACTION_DOWN and ACTION_POINTER_DOWN.
     */
    float lastX = 0;
    float lastY = 0;
}
