/*
 * Drives the passenger's screen for an accepted taxi order: it reads the order from the launching
 * intent, then lays out the title, driver panel, route panel and map mode for the order's current
 * state. State changes arrive through push broadcasts, the local order database and the payment
 * and cancellation listeners. Terminal events hand off to a payment or order-detail screen and
 * finish this one. Map engine work through CTopWnd is posted to SynoriaApplication.zorroHandler,
 * and view updates that depend on its results come back through mHandler messages. Receivers and
 * listeners registered in onCreate are released in onDestroy, and those registered in onResume are
 * released in onPause, so each pair must stay balanced.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.CTopWnd;
import com.synoria.bean.GuidanceInfoBean;
import com.synoria.bean.MPoint;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.db.TaxiOperDb;
import com.synoria.map.BaseMapActivity;
import com.synoria.map.DialogCallBackInterface;
import com.synoria.map.ImageTextActivity;
import com.synoria.map.LocalImageListActivity;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.bean.UnitValueBean;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.receivers.GPSBroadcastReceiver;
import com.synoria.receivers.GpsStatusChangeReceiver;
import com.synoria.receivers.PushReceiver;
import com.synoria.receivers.TaxiPosReceiver;
import com.synoria.runnable.RotateMapRunnable;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.taxi.interfaces.UserInfoListener;
import com.synoria.taxi.logic.OrderLogic;
import com.synoria.taxi.logic.PaymentLogic;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.Bimp;
import com.synoria.utils.Debuglog;
import com.synoria.utils.DireSensorUtil;
import com.synoria.utils.GestureHandler;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.MathLib;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.CircleImageView;
import com.synoria.views.CustomCameraDialog;
import com.dorlanor.R;

import java.io.File;
import java.util.Calendar;

/**
 * 接入单之后的订单相关信息页面
 */
public class ReceiveOrderInfoActivity extends BaseMapActivity implements View.OnClickListener {
    /**
     * Returned by getMapContainer so the base map activity can place its map view inside this
     * layout.
     */
    private FrameLayout mapContainer;
    private View topWaitView, showInfoBtn;
    private ScrollView topInfoScrollView;
    private View llDriverInfo;
    private View driverInfoView;
    private View llRouteInfoView;
    private TextView routeDepTv, routeDesTv;
    /**
     * Current order, replaced by fresher copies from the local database in showViewByOrderState
     * and from push payloads; the listeners, gesture handler and calcutRoute read it without a
     * null check.
     */
    private OrderBean mOrderBean;
    private View llCompass;
    private ImageView compassImg;
    private View bottomView;
    private View btmDisInfoView, distanceInfoView, navDistanceInfoView;
    private TextView taxiDisTv, taxiDisUnitTv;
    private TextView taxiWaitTimeTv, taxiWaitTimeUnitTv;
    private TextView taxiTimeTv;
    private CircleImageView driverPhotoImg;
    private TextView driverNameTv;
    private RatingBar driverStarRatingBar;
    private TextView driverScoreTv, driverLicensePlateTv;
    private TextView driverCarryPassCountTv, arriveInTimeTv, arriveDistanceTv, arriveDisUnitTv;
    private View recenterImg, naviImg;
    /**
     * Only set when the launching intent carried no serialized order; it is 0 when the "orderId"
     * extra is absent as well.
     */
    private long mOrderId;
    /**
     * Country code and number joined as one string by getDriverInfo and dialled by the call and
     * SMS buttons; it stays null until driver info has been filled in.
     */
    private String driverMobile;
    /**
     * Most recent camera dialog; the auto-dismiss runnable and the dialog callback both act on
     * this instance.
     */
    private CustomCameraDialog cameraDialog;
    private File file;
    private String filePathStr;
    private GPSBroadcastReceiver gpsReceiver;
    /**
     * Used both as the request code for CancelOrderActivity and as the result code that
     * onActivityResult treats as a successful cancellation.
     */
    private final int REQUEST_CODE_PASSENGER_CANCEL_ORDER = 501;
    //处理推送的相关
    private PushReceiver pushReceiver;
    /**
     * Recreated on every onResume and unregistered in onPause, as is pushReceiver.
     */
    private TaxiPosReceiver taxiPosReceiver;
    /**
     * Written by arriedInfoRunn on the zorroHandler queue just before it sends
     * REFRESH_DIANTANCE_INFO; setBottomInfo dereferences it directly when that message is handled.
     */
    private GuidanceInfoBean guidanceInfo;
    /**
     * isCompassMode lets the direction sensor drive map rotation; isMove records that the current
     * touch passed the drag threshold, so the overlays hidden during the drag are restored on
     * release.
     */
    private boolean isCompassMode, isMove = false;
    /**
     * Touch-down coordinates that the drag distance is measured from.
     */
    float lastX, lastY;
    private DireSensorUtil sensorUtil;
    /**
     * Sensor heading from the previous compass-mode callback, used to skip rotations of one degree
     * or less.
     */
    private int lastDegree;

    /**
     * Sets up what must live for the whole activity: the GPS status, payment, cancellation and
     * position listeners are registered here and released in onDestroy. The top scroll area is
     * then sized for the current orientation, matching what landscape() and portrait() do on later
     * rotations.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.buz.R.layout.activity_taxi_receive_order_info);
        // Must run before anything reads mOrderBean; initView follows so the orientation code
        // below can use the views.
        getIntentData();
        initView();
        // gpsStatusChangeReceiver is declared near the bottom of the class and swaps the compass
        // icon when the GPS status changes.
        gpsStatusChangeReceiver = new GpsStatusChangeReceiver(gpsStatueListener);
        IntentFilter gpsStatusFilter = new IntentFilter();
        gpsStatusFilter.addAction("com.synoria.buz.action.gps.status.change");
        registerReceiver(gpsStatusChangeReceiver, gpsStatusFilter);
        //支付常规
        PaymentLogic.addPaymentListener(paymentListener);
        //注册取消订单监听
        OrderLogic.addCancelOrderListener(cancelOrderListener);
        // Each position broadcast from the service refreshes the remaining-distance panel, but
        // only while the passenger is on board (states 20 and 30).
        gpsReceiver = new GPSBroadcastReceiver(gpsListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.synoria.action.service.position");
        registerReceiver(gpsReceiver, filter);
        // Landscape caps the info scroll area at 80dp and collapses the driver panel, leaving
        // showInfoBtn to reopen it.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topInfoScrollView.getLayoutParams();
            params.height = Tools.dp2Px(this, 80);
            topInfoScrollView.setLayoutParams(params);

            if (llDriverInfo.getVisibility() == View.VISIBLE) {
                llDriverInfo.setVisibility(View.GONE);
                int state = mOrderBean.getState();
                // With Java precedence this reads as 12, or 20, or (30 with the button currently
                // hidden); in all three states the button ends up visible.
                if (state == 12 || state == 20 || state == 30 && showInfoBtn.getVisibility() == View.GONE) {
                    showInfoBtn.setVisibility(View.VISIBLE);
                }
            }
        }else {
            // Portrait lets the scroll area size to its content.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topInfoScrollView.getLayoutParams();
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            topInfoScrollView.setLayoutParams(params);
        }
    }

    /**
     * Reads the order passed by the launching screen under "orderBean"; the "orderId" extra is
     * only consulted when no order object was sent.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        mOrderBean = (OrderBean) intent.getSerializableExtra("orderBean");
        if (mOrderBean == null) {
            mOrderId = intent.getLongExtra("orderId", 0);
        }
    }


    /**
     * Binds views; every setOnClickListener here passes this activity, so those clicks all arrive
     * in onClick.
     */
    private void initView() {
        mapContainer = (FrameLayout) findViewById(com.synoria.buz.R.id.map_container);
        topWaitView = findViewById(com.synoria.buz.R.id.wait_view);
        showInfoBtn = findViewById(com.synoria.buz.R.id.show_info_btn);
        topInfoScrollView = (ScrollView) findViewById(com.synoria.buz.R.id.top_info_scroll_view);
        llDriverInfo = findViewById(com.synoria.buz.R.id.ll_driver_info);
        driverInfoView = findViewById(com.synoria.buz.R.id.driver_info_view);
        driverInfoView.setOnClickListener(this);
        llRouteInfoView = findViewById(com.synoria.buz.R.id.ll_route_info_view);
        routeDepTv = (TextView) findViewById(com.synoria.buz.R.id.route_dep_tv);
        routeDesTv = (TextView) findViewById(com.synoria.buz.R.id.route_des_tv);
        llCompass = findViewById(com.synoria.buz.R.id.taxi_ll_compass);
        compassImg = (ImageView) findViewById(com.synoria.buz.R.id.taxi_compass);
        bottomView = findViewById(com.synoria.buz.R.id.bottom_view);
        btmDisInfoView = findViewById(com.synoria.buz.R.id.bottom_distance_into_view);
        distanceInfoView = findViewById(com.synoria.buz.R.id.distance_info_view);
        navDistanceInfoView = findViewById(com.synoria.buz.R.id.nav_distance_info_view);
        // In setBottomInfo, taxiDisTv and taxiDisUnitTv receive the remaining distance,
        // taxiWaitTimeTv and taxiWaitTimeUnitTv the remaining time, and taxiTimeTv the arrival
        // clock time.
        taxiDisTv = (TextView) findViewById(com.synoria.buz.R.id.taxi_speed_tv);
        taxiDisUnitTv = (TextView) findViewById(com.synoria.buz.R.id.taxi_speed_unit_tv);
        taxiWaitTimeTv = (TextView) findViewById(com.synoria.buz.R.id.taxi_distance_tv);
        taxiWaitTimeUnitTv = (TextView) findViewById(com.synoria.buz.R.id.taxi_distance_unit_tv);
        taxiTimeTv = (TextView) findViewById(com.synoria.buz.R.id.taxi_time_tv);
        driverPhotoImg = (CircleImageView) findViewById(com.synoria.buz.R.id.user_photo);
        driverNameTv = (TextView) findViewById(com.synoria.buz.R.id.name_tv);
        driverStarRatingBar = (RatingBar) findViewById(com.synoria.buz.R.id.show_star);
        driverScoreTv = (TextView) findViewById(com.synoria.buz.R.id.score_tv);
        driverLicensePlateTv = (TextView) findViewById(com.synoria.buz.R.id.license_plate_tv);
        driverCarryPassCountTv = (TextView) findViewById(com.synoria.buz.R.id.carry_passenger_count_tv);
        arriveInTimeTv = (TextView) findViewById(com.synoria.buz.R.id.arrive_in_info_tv);
        // Placeholder until posListener or a REFRESH_ARRINED_INFO message writes an arrival
        // estimate.
        arriveInTimeTv.setText("Getting driver's position...");
        arriveDistanceTv = (TextView) findViewById(com.synoria.buz.R.id.distance_tv);
        arriveDisUnitTv = (TextView) findViewById(com.synoria.buz.R.id.unit_tv);
        recenterImg = findViewById(com.synoria.buz.R.id.recenter_img);
        naviImg = findViewById(com.synoria.buz.R.id.navi_img);
        naviImg.setOnClickListener(this);
        findViewById(com.synoria.buz.R.id.camera_img).setOnClickListener(this);
        findViewById(com.synoria.buz.R.id.rl_call).setOnClickListener(this);
        findViewById(com.synoria.buz.R.id.rl_send_msg).setOnClickListener(this);
        findViewById(com.synoria.buz.R.id.taxi_pay_btn).setOnClickListener(this);
        findViewById(com.synoria.buz.R.id.pay_btn).setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(com.synoria.buz.R.id.cancel_order_btn).setOnClickListener(this);
        compassImg.setOnClickListener(this);
        showInfoBtn.setOnClickListener(this);
        recenterImg.setOnClickListener(this);
    }

    /**
     * Re-enables route recalculation and redraws the path on the engine queue, registers the push
     * and taxi-position receivers that onPause removes, and starts the direction sensor.
     * calcutRoute(false) ends by sending REFRESH_VIEW_STATE, which is how the screen is first laid
     * out for the order's state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetRecalculateAllowed(true);
                CTopWnd.ShowNavigationPath();
            }
        });
        // A fresh receiver each resume; onPause unregisters it, so the two calls must stay paired.
        pushReceiver = new PushReceiver(pushListener);
        //注册广播 -- 推送
        IntentFilter filterIntent = new IntentFilter();
        filterIntent.addAction("push.action.driver.grap.order");
        filterIntent.addAction("push.action.picked_up_passenger");
        filterIntent.addAction("push.action.driver.input.trip.price");
        filterIntent.addAction("push.action.order.canceled");
        filterIntent.addAction("push.action.driver.has.cash.receipts");
        registerReceiver(pushReceiver, filterIntent);
        //注册广播 -- service位置信息
        taxiPosReceiver = new TaxiPosReceiver(posListener);
        IntentFilter taxiPosIntent = new IntentFilter();
        taxiPosIntent.addAction("com.synoria.action.taxiposition");
        registerReceiver(taxiPosReceiver, taxiPosIntent);
        calcutRoute(false);

        // The sensor listener only moves the map while isCompassMode is set; the sensor is
        // released and nulled in onPause.
        sensorUtil = new DireSensorUtil(this);
        sensorUtil.registerSensorListener(direListener);
    }

    /**
     * Re-reads the order from the local database for the current user and lays out the screen for
     * its state: 2 waits for a driver, 12 shows the responding driver approaching the pickup
     * point, 20 and 30 show the trip route and start guidance, and 62 hands off to
     * OrderDetailActivity with pageCode 5 and finishes. Other states leave the views as they are.
     * It runs from REFRESH_VIEW_STATE and from grab-order and picked-up pushes.
     */
    private void showViewByOrderState() {
        if (mOrderBean != null) {
            // If the lookup returns null the in-memory order is kept.
            OrderBean orderBean = TaxiOperDb.getInstance().getOrderById(mOrderBean.getOrderId(), SettingUtil.getInstance().getUserId());
            //再读取是为了更新Order状态
            if (orderBean != null)
                mOrderBean = orderBean;
            int orderState = mOrderBean.getState();
            if (recenterImg.getVisibility() == View.GONE)
                recenterImg.setVisibility(View.VISIBLE);
            switch (orderState) {
                case 2://乘客已下单
                    SetTitleText(R.string.sWaitingForResponse);
                    llDriverInfo.setVisibility(View.GONE);
                    // The guarded blocks only touch sibling panels when the panel of another state
                    // is still showing, so repeated calls in the same state leave them alone.
                    if (driverInfoView.getVisibility() == View.VISIBLE) {
                        driverInfoView.setVisibility(View.GONE);
                        btmDisInfoView.setVisibility(View.GONE);
                        distanceInfoView.setVisibility(View.GONE);
                    }
                    if (llRouteInfoView.getVisibility() == View.VISIBLE) {
                        llRouteInfoView.setVisibility(View.GONE);
                        btmDisInfoView.setVisibility(View.GONE);
                        navDistanceInfoView.setVisibility(View.GONE);
                    }

                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.SetNaviModeAndIcon(9);
                        }
                    });
                    recenterImg.setVisibility(View.VISIBLE);
                    showInfoBtn.setVisibility(View.GONE);
                    // LatLon2Mercat takes latitude first, so the order's Y coordinate is passed
                    // before X; the pickup point is converted for backToDefault.
                    MPoint pointDep = MathLib.LatLon2Mercat(mOrderBean.getDepY(), mOrderBean.getDepX());
                    OrderLogic.backToDefault(2, pointDep.x, pointDep.y, true, compassImg);
                    CTopWnd.SetCarType(0);
                    break;
                case 12://司机已响应
                    PositionLogic.hideAllIconOnMap();
                    SetTitleText(R.string.sWaitingForPickup);
                    llDriverInfo.setVisibility(View.VISIBLE);
                    naviImg.setVisibility(View.GONE);
                    if (driverInfoView.getVisibility() == View.GONE) {
                        driverInfoView.setVisibility(View.VISIBLE);
                        llRouteInfoView.setVisibility(View.GONE);
                        btmDisInfoView.setVisibility(View.VISIBLE);
                        distanceInfoView.setVisibility(View.VISIBLE);
                        navDistanceInfoView.setVisibility(View.GONE);
                    }

                    if (showInfoBtn.getVisibility() == View.VISIBLE) {
                        showInfoBtn.setVisibility(View.GONE);
                    }
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.SetNaviMode(9);
                        }
                    });
                    // Shows only this order's taxi on the map; both ids are narrowed to int for
                    // the call.
                    PositionLogic.showSingleTaxiPos((int) mOrderBean.getOrderId(), (int) mOrderBean.getToUserId());

                    MPoint dep = MathLib.LatLon2Mercat(mOrderBean.getDepY(), mOrderBean.getDepX());
                    OrderLogic.backToDefault(2, dep.x, dep.y, true, compassImg);
                    CTopWnd.SetCarType(0);
                    // Fills the driver panel, passing fromUserId as the passenger and toUserId as
                    // the driver.
                    getDriverInfo(mOrderBean.getFromUserId(), mOrderBean.getToUserId());
                    break;
                case 20:  //乘客上车
                case 30:
                    SetTitleText(R.string.sOnGoing);
                    llDriverInfo.setVisibility(View.VISIBLE);
                    naviImg.setVisibility(View.VISIBLE);
                    recenterImg.setVisibility(View.GONE);
                    if (llRouteInfoView.getVisibility() == View.GONE) {
                        llRouteInfoView.setVisibility(View.VISIBLE);
                        driverInfoView.setVisibility(View.GONE);
                        btmDisInfoView.setVisibility(View.VISIBLE);
                        distanceInfoView.setVisibility(View.GONE);
                        navDistanceInfoView.setVisibility(View.VISIBLE);
                    }
                    routeDepTv.setText(CTopWnd.GetAddressFromDBstr(mOrderBean.getDepAdd()));
                    routeDesTv.setText(CTopWnd.GetAddressFromDBstr(mOrderBean.getDesAdd()));
                    if (showInfoBtn.getVisibility() == View.VISIBLE) {
                        showInfoBtn.setVisibility(View.GONE);
                    }
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.SetNaviMode(11);
                            // calcutRoute(true) is used here because its false branch sends
                            // REFRESH_VIEW_STATE, which would re-enter this method.
                            calcutRoute(true);
                        }
                    });
                    PositionLogic.hideAllIconOnMap();
                    // Once the passenger is on board the map is reset around the car's position
                    // instead of the pickup point.
                    MPoint point = CTopWnd.GetCarPosition();
                    OrderLogic.backToDefault(1, point.x, point.y, true, compassImg);
                    CTopWnd.SetCarType(1);
                    // Seeds guidanceInfo and the bottom distance and time panel at once; later
                    // updates come from gpsListener on each position broadcast.
                    SynoriaApplication.zorroHandler.post(arriedInfoRunn);
                    break;
                case 62:
                    // Same hand-off as the cash-receipt push except for pageCode, which is 5 here
                    // and 2 there.
                    Intent crashIntent = new Intent(this, OrderDetailActivity.class);
                    crashIntent.putExtra("orderBean", mOrderBean);
                    crashIntent.putExtra("pageCode", 5);
                    startActivity(crashIntent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The locally stored user info is shown first only when it belongs to the driver. The server
     * result then overwrites the same fields when it arrives.
     */
    private void getDriverInfo(long passengerId, long driverId) {
        //从本地读取驾驶员信息
        final UserInfoBean dbUserInfo = SettingUtil.getInstance().getUserId() == driverId ? SettingUtil.getInstance().getUserInfoBean() : null;
        if (dbUserInfo != null) {
            driverNameTv.setText(dbUserInfo.getNickName());
            float mRank = Tools.format2Decimal(dbUserInfo.getRank());
            driverScoreTv.setText("" + mRank);
            int count = dbUserInfo.getTrades();
            // Counts above 1 use the plural string, while 0 and 1 both use the singular one: 1
            // gives sTrade, 3 gives sTrades.
            driverCarryPassCountTv.setText(count > 1 ? Tools.formateString(R.string.sTrades, count) : Tools.formateString(R.string.sTrade, count));
            driverLicensePlateTv.setText(dbUserInfo.getPlateNum());
            // Concatenated directly with no separator; the call and SMS buttons use this joined
            // value.
            driverMobile = dbUserInfo.getCountryCode() + dbUserInfo.getMobile();
            driverStarRatingBar.setRating(dbUserInfo.getRank());
            //本地头像文件存在时才显示
            String nativeImgUrl = dbUserInfo.getNativeImageUrl();
            if (!TextUtils.isEmpty(nativeImgUrl)) {
                if (new File(nativeImgUrl).exists()) {
                    driverPhotoImg.setImageBitmap(BitmapFactory.decodeFile(nativeImgUrl));
                }
            }
        }
        // The server is always asked, even when local data was already shown.
        UserLogic.getDriverInfo(passengerId, driverId, new UserInfoListener() {
            @Override
            public void getUserInfo(Object obj) {
                final UserInfoBean userBean = (UserInfoBean) obj;
                if (userBean != null) {
                    driverNameTv.setText(userBean.getNickName());
                    driverScoreTv.setText("" + Tools.format2Decimal(userBean.getRank()));
                    int count = userBean.getTrades();
                    driverCarryPassCountTv.setText(count > 1 ? Tools.formateString(R.string.sTrades, count) : Tools.formateString(R.string.sTrade, count));
                    driverLicensePlateTv.setText(userBean.getPlateNum());
                    driverMobile = userBean.getCountryCode() + userBean.getMobile();
                    driverStarRatingBar.setRating(userBean.getRank());
                    // The avatar check uses the local record captured before the request, not the
                    // server bean.
                    String nativeImageUrl = null;
                    if (dbUserInfo != null)
                        nativeImageUrl = dbUserInfo.getNativeImageUrl();
                    String imageUrl = userBean.getImage();
                    // Downloads only when no local avatar file exists and the server gave a
                    // non-empty URL; otherwise the local image set above stays.
                    if ((TextUtils.isEmpty(nativeImageUrl) || !(new File(nativeImageUrl).exists()))//如果本地文件不存在
                            && !TextUtils.isEmpty(imageUrl)) {//且网络Url不为空才去下载
                        //下载头像
                        UserLogic.downloadAvatar(ReceiveOrderInfoActivity.this, imageUrl, userBean, driverPhotoImg);
                    }
                }else {
                    // A null result leaves whatever the local record put on screen and only shows
                    // a toast.
                    Toast.makeText(ReceiveOrderInfoActivity.this,R.string.sAlertGetUserInforFail,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Reads the total path distance and time on the engine queue and sends them to mHandler in a
     * bundle under the keys "distance" and "time".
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
     * Runs on the zorroHandler queue: it snapshots guidance from the engine into guidanceInfo,
     * then asks mHandler to redraw the bottom panel from it. It is posted from
     * showViewByOrderState and gpsListener while the trip is in progress.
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

    //推送接受监听
    private PushReceiver.PushListener pushListener = new PushReceiver.PushListener() {
        // Handles order pushes. A push for a different order leaves this screen as it is; unless
        // it is a picked-up push, its wrapped "realIntent" is started when it resolves to an
        // activity in this app. A push for this order replaces mOrderBean and then either re-lays
        // out the view, or moves to payment, to the cancelled detail (pageCode 3) or to the
        // cash-receipt detail (pageCode 2) and finishes.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Pushes without an order payload are ignored.
            OrderBean intentOrder = (OrderBean) intent.getSerializableExtra("orderBean");
            if (intentOrder != null) {
                if (intentOrder.getOrderId() != mOrderBean.getOrderId()) {
                    if (!action.equals("push.action.picked_up_passenger")) {
                        Intent realIntent = intent.getParcelableExtra("realIntent");
                        if (isOwnActivity(realIntent)) {
                            startActivity(realIntent);
                        }
                    }
                    return;
                }
                mOrderBean = intentOrder;
                if (action.equals("push.action.driver.grap.order")) {
                    showViewByOrderState();
                } else if (action.equals("push.action.picked_up_passenger")) {
                    showViewByOrderState();
                } else if (action.equals("push.action.driver.input.trip.price")) {
                    Intent payIntent = new Intent(ReceiveOrderInfoActivity.this, ReadyPayActivity.class);
                    // SINGLE_TOP reuses a ReadyPayActivity that is already on top of the stack
                    // instead of stacking a second one.
                    payIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    payIntent.putExtra("orderBean", mOrderBean);
                    startActivity(payIntent);
                    finish();
                } else if (action.equals("push.action.order.canceled")) {
                    // Tells the registered cancel listeners about this order before opening the
                    // cancelled-order detail page.
                    OrderLogic.notifyCancelOrderChange(mOrderBean.getOrderId());
                    Intent cancelIntent = new Intent(ReceiveOrderInfoActivity.this, OrderDetailActivity.class);
                    cancelIntent.putExtra("pageCode", 3);
                    cancelIntent.putExtra("orderBean", mOrderBean);
                    startActivity(cancelIntent);
                    finish();
                } else if (action.equals("push.action.driver.has.cash.receipts")) {
                    Intent crashIntent = new Intent(ReceiveOrderInfoActivity.this, OrderDetailActivity.class);
                    crashIntent.putExtra("orderBean", mOrderBean);
                    crashIntent.putExtra("pageCode", 2);
                    startActivity(crashIntent);
                    finish();
                }
            }
        }
    };

    /**
     * Returns true only when the intent resolves to an activity in this app's own package; a null
     * intent, or one nothing can handle, gives false.
     */
    private boolean isOwnActivity(Intent target) {
        if (target == null) {
            return false;
        }
        ComponentName component = target.resolveActivity(getPackageManager());
        return component != null && getPackageName().equals(component.getPackageName());
    }

    /**
     * The "what" values for mHandler: CHANGE_COMPASS_IMG swaps the compass drawable,
     * REFRESH_DIANTANCE_INFO redraws the bottom panel from guidanceInfo, REFRESH_VIEW_STATE
     * re-lays out by order state, and REFRESH_ARRINED_INFO writes a bundled distance and time into
     * the arrival fields.
     */
    private final int CHANGE_COMPASS_IMG = 0x01;
    private final int REFRESH_DIANTANCE_INFO = 0x02;
    private final int REFRESH_VIEW_STATE = 0x03;
    private final int REFRESH_ARRINED_INFO = 0x04;
    //TaxiPosReceiver 监听
    private TaxiPosReceiver.TaxiPosListener posListener = new TaxiPosReceiver.TaxiPosListener() {

        // Estimates the driver's approach from each taxi position broadcast: it takes the
        // straight-line metres from the reported position to the pickup point and a time at 5
        // metres per second. For example, 1500 m gives 300 seconds, which is five minutes; both
        // values go into the arrival fields of the driver panel.
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            float posx = bundle.getFloat("posx");
            float posy = bundle.getFloat("posy");
            MPoint point = MathLib.LatLon2Mercat(mOrderBean.getDepY(), mOrderBean.getDepX());
            int pathDis = Tools.CalMeterDist(posx, posy, point.x, point.y);
            // Integer division, so distances under 5 m give 0.
            int pathTime = pathDis / 5;
            UnitValueBean arrDisUnitBean = UnitConvert.GetDistanceValue(pathDis);
            arriveDistanceTv.setText(arrDisUnitBean.m_strNumber);
            arriveDisUnitTv.setText(arrDisUnitBean.m_strUnit);
            UnitValueBean arrTimeUnitBean = UnitConvert.GetTimeValue(pathTime);
            arriveInTimeTv.setText(Tools.formateString(R.string.sArriveIn, new String[]{arrTimeUnitBean.m_strNumber + " " + arrTimeUnitBean.m_strUnit}));
        }
    };
    //支付完成关闭当前页
    private PaymentLogic.PaymentListener paymentListener = new PaymentLogic.PaymentListener() {
        // Closes the screen only when the paid order is the one shown, and ignores payments for
        // other orders. The object is unboxed to long, so it must carry a Long.
        @Override
        public void onPaySuccess(Object obj) {
            if (obj != null) {
                long orderId = (long) obj;
                if (orderId == mOrderBean.getOrderId()) {
                    finish();
                }
            }
        }
    };
    private OrderLogic.CancelOrderListener cancelOrderListener = new OrderLogic.CancelOrderListener() {
        // Same filter as paymentListener: it finishes only for this order's id.
        @Override
        public void onCancel(Object obj) {
            if (obj != null) {
                long orderId = (long) obj;
                if (orderId == mOrderBean.getOrderId()) {
                    finish();
                }
            }
        }
    };
    private GPSBroadcastReceiver.GpsListener gpsListener = new GPSBroadcastReceiver.GpsListener() {
        // On each service position broadcast, queues a guidance refresh while the passenger is on
        // board; in other states the bottom panel is not driven from here.
        @Override
        public void onGpsReceive(Context context, Intent intent) {
            // Nothing is posted while zorroHandler is null.
            if (SynoriaApplication.zorroHandler == null)
                return;
            if (mOrderBean.getState() == 20
                    || mOrderBean.getState() == 30) {
                SynoriaApplication.zorroHandler.post(arriedInfoRunn);
            }
        }
    };

    /**
     * Undoes onResume: it stops route recalculation on the engine queue, unregisters the two
     * receivers registered there and releases the direction sensor. The receivers from onCreate
     * stay registered until onDestroy.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetRecalculateAllowed(false);
            }
        });
        unregisterReceiver(pushReceiver);
        unregisterReceiver(taxiPosReceiver);
        // Nulling sensorUtil lets the next onResume build a new one.
        if(sensorUtil != null) {
            sensorUtil.unregisterSensorListener();
            sensorUtil = null;
        }
    }

    /**
     * Called on rotation to portrait and restores the content-sized height; the driver panel is
     * not reopened here, because showInfoBtn does that.
     */
    @Override
    public void portrait() {
        super.portrait();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topInfoScrollView.getLayoutParams();
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        topInfoScrollView.setLayoutParams(params);
    }

    /**
     * Same layout step as the landscape branch of onCreate, applied on later rotations.
     */
    @Override
    public void landscape() {
        super.landscape();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topInfoScrollView.getLayoutParams();
        params.height = Tools.dp2Px(this, 80);
        topInfoScrollView.setLayoutParams(params);

        if (llDriverInfo.getVisibility() == View.VISIBLE) {
            llDriverInfo.setVisibility(View.GONE);
            int state = mOrderBean.getState();
            if (state == 12 || state == 20 || state == 30 && showInfoBtn.getVisibility() == View.GONE) {
                showInfoBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Handles all clicks wired in initView. The pay buttons open ReadyPayActivity with
     * isPassengerPay set, the camera button opens a dialog that closes itself after 5 seconds, and
     * call and SMS use driverMobile from getDriverInfo.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 20:
            case 30:
            case com.synoria.buz.R.id.recenter_img: //恢复默认地图
                // Rotates the map and compass back to north from the current angle, converted from
                // radians, then restores the default map style; the button stays hidden until a
                // drag ends or the state layout runs again.
                MapLogic.setMapRoate2Zero((int) Tools.radia2Degree(CTopWnd.GetAngle()), compassImg);
                MapLogic.backToDefaultStyle();
                recenterImg.setVisibility(View.GONE);
                break;
            case R.id.btnBack:
                finish();
                break;
            case com.synoria.buz.R.id.pay_btn:
                Intent payIntent = new Intent(this, ReadyPayActivity.class);
                payIntent.putExtra("isPassengerPay", true);
                payIntent.putExtra("orderBean", mOrderBean);
                startActivity(payIntent);
                break;
            case com.synoria.buz.R.id.driver_info_view: //跳转到司机的评星列表
                Intent intent = new Intent(this, DriverEvaListActivity.class);
                intent.putExtra("orderBean", mOrderBean);
                startActivity(intent);
                break;
            case com.synoria.buz.R.id.cancel_order_btn:   //取消订单
                // Cancelling is not offered before a driver responds (state 2) or when there is no
                // order.
                if (mOrderBean == null || mOrderBean.getState() == 2)
                    return;
                Intent cancelIntent = new Intent(this, CancelOrderActivity.class);
                cancelIntent.putExtra("orderBean", mOrderBean);
                // onActivityResult checks the result against the same constant.
                startActivityForResult(cancelIntent, REQUEST_CODE_PASSENGER_CANCEL_ORDER);
                break;
            case com.synoria.buz.R.id.taxi_compass://指南针
                // A rotated map is reset to north and compass mode is left. At zero angle a tap
                // toggles compass mode, and leaving the mode also resets rotation. Once the sensor
                // has turned the map, the angle is no longer zero, so the next tap goes through
                // the first branch.
                float angle = CTopWnd.GetAngle();
                if (Math.abs(angle)>0) {
                    int degree = (int) Tools.radia2Degree(CTopWnd.GetAngle());
                    MapLogic.setMapRoate2Zero(degree, compassImg);
                    isCompassMode = false;
                } else {
                    if (isCompassMode) {
                        isCompassMode = false;
                        int degree = (int) Tools.radia2Degree(CTopWnd.GetAngle());
                        MapLogic.setMapRoate2Zero(degree, compassImg);
                    } else {
                        isCompassMode = true;
                    }
                }
                break;
            case com.synoria.buz.R.id.show_info_btn:
                showInfoBtn.setVisibility(View.GONE);
                llDriverInfo.setVisibility(View.VISIBLE);
                break;
            case com.synoria.buz.R.id.camera_img:
                cameraDialog = new CustomCameraDialog(this);
                cameraDialog.show(cameraDialogCallback);
                // Removing the pending runnable first restarts the 5 s timer when the button is
                // tapped again.
                mHandler.removeCallbacks(dismissCameraDialogRunn);
                mHandler.postDelayed(dismissCameraDialogRunn, 5 * 1000);
                break;
            case com.synoria.buz.R.id.rl_send_msg: //发短信的分享
                PhoneUtils.sendSMS(this, driverMobile);
                break;
            case com.synoria.buz.R.id.rl_call:   //打电话
                PhoneUtils.callPhoneNumber(this, driverMobile);
                break;
            case com.synoria.buz.R.id.taxi_pay_btn: //时间到之后再支付的钱
                Intent readyPayIntent = new Intent(this, ReadyPayActivity.class);
                readyPayIntent.putExtra("orderBean", mOrderBean);
                readyPayIntent.putExtra("isPassengerPay", true);
                startActivity(readyPayIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Finishes only when CancelOrderActivity returned the same 501 constant as its result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PASSENGER_CANCEL_ORDER && resultCode == REQUEST_CODE_PASSENGER_CANCEL_ORDER) {
            finish(); //  如果取消订单成功就将当页关闭
        }
    }

    /**
     * Queues route work on the map engine. With isCurrLoc set, it computes a path to the
     * destination and calls OnNaviSimu, which onDestroy ends with ExitNaviSimu. Otherwise, for
     * states other than 20 and 30, it sets the departure (index 0) and destination (index 1) as
     * route-plan points, and in either case it then sends REFRESH_VIEW_STATE so
     * showViewByOrderState runs through mHandler. The map refresh below is issued right away by
     * the caller.
     */
    private void calcutRoute(final boolean isCurrLoc) {
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isCurrLoc) {
                    MPoint pointDes = MathLib.LatLon2Mercat(mOrderBean.getDesY(), mOrderBean.getDesX());
                    CTopWnd.CalculatePath(pointDes.x, pointDes.y, 0, 7);
                    CTopWnd.OnNaviSimu(true, true);
                } else {
                    int state = mOrderBean.getState();
                    if (state != 20 && state != 30) {
                        MPoint pointDep = MathLib.LatLon2Mercat(mOrderBean.getDepY(), mOrderBean.getDepX());
                        MPoint pointDes = MathLib.LatLon2Mercat(mOrderBean.getDesY(), mOrderBean.getDesX());
                        CTopWnd.ProcessClickForRoutePlan(0, pointDep.x, pointDep.y, 0);
                        CTopWnd.ProcessClickForRoutePlan(1, pointDes.x, pointDes.y, 0);
                    }
                    mHandler.sendEmptyMessage(REFRESH_VIEW_STATE);
                }
            }
        });
        MapLogic.refreshMap();
    }

    /**
     * Built with the no-argument Handler constructor during field initialisation, so it delivers
     * on the main thread's looper; the engine-queue runnables use it to bring results back to the
     * views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHANGE_COMPASS_IMG:
                    TypedArray typedArray = ThemeChangeLogic.getViewTyped(ReceiveOrderInfoActivity.this);
                    // Reads index 85 of the theme's typed array; the array is recycled right after
                    // reading, as TypedArray requires.
                    compassImg.setImageDrawable(typedArray.getDrawable(85));
                    typedArray.recycle();
                    break;
                case REFRESH_DIANTANCE_INFO:
                    setBottomInfo();
                    break;
                case REFRESH_VIEW_STATE:
                    showViewByOrderState();
                    break;
                case REFRESH_ARRINED_INFO:
                    Bundle arrBundle = msg.getData();
                    int arrDistance = arrBundle.getInt("distance");
                    int arrTime = arrBundle.getInt("time");
                    UnitValueBean arrDisUnitBean = UnitConvert.GetDistanceValue(arrDistance);
                    arriveDistanceTv.setText(arrDisUnitBean.m_strNumber);
                    arriveDisUnitTv.setText(arrDisUnitBean.m_strUnit);
                    UnitValueBean arrTimeUnitBean = UnitConvert.GetTimeValue(arrTime);
                    arriveInTimeTv.setText(Tools.formateString(R.string.sArriveIn, new String[]{arrTimeUnitBean.m_strNumber + " " + arrTimeUnitBean.m_strUnit}));
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * A value of -1 from the engine means unknown: an unknown distance blanks both distance
     * fields, while an unknown time leaves the old time values in place. The arrival clock time is
     * now plus the remaining seconds, so 600 s remaining shows a time ten minutes ahead.
     */
    private void setBottomInfo() {
        if (guidanceInfo.nRemainDis != -1) {
            UnitValueBean distancevalue = UnitConvert.GetDistanceValue(guidanceInfo.nRemainDis);
            taxiDisTv.setText(distancevalue.m_strNumber);
            taxiDisUnitTv.setText(distancevalue.m_strUnit);
        } else {
            taxiDisTv.setText("");
            taxiDisUnitTv.setText("");
        }
        if (guidanceInfo.nRemainTime != -1) {
            UnitValueBean timeUnitBean = UnitConvert.GetTimeValue(guidanceInfo.nRemainTime);
            taxiWaitTimeTv.setText(timeUnitBean.m_strNumber);
            taxiWaitTimeUnitTv.setText(timeUnitBean.m_strUnit);
            Long nowTime = Calendar.getInstance().getTimeInMillis();
            Long arrTime = nowTime + guidanceInfo.nRemainTime * 1000;
            taxiTimeTv.setText(UnitConvert.CalTime(arrTime, false));
        }
    }

    /***
     * 获取指南针方向监听
     */
    private DireSensorUtil.DirectionListener direListener = new DireSensorUtil.DirectionListener() {
        // Acts only in compass mode. While the map angle is positive, a heading within 1 degree of
        // the previous one is skipped; at a zero or negative angle every heading is applied. Each
        // applied heading calls RotateMapRunnable.removeFromHandle before posting a new runnable.
        // For example, with lastDegree 90, a heading of 91 is skipped and 92 rotates.
        @Override
        public void onDirection(int degree) {
            if(isCompassMode){
                final int disdegree = degree - lastDegree;
                CTopWnd.SetCompassMode(1);
                if (CTopWnd.GetAngle()>0){
                    if (Math.abs(disdegree)>1) {
                        RotateMapRunnable.removeFromHandle();
                        RotateMapRunnable runnable = new RotateMapRunnable(degree, compassImg, 0);
                        SynoriaApplication.zorroHandler.post(runnable);
                    }
                }else {
                    RotateMapRunnable.removeFromHandle();
                    RotateMapRunnable runnable = new RotateMapRunnable(degree, compassImg, 0);
                    SynoriaApplication.zorroHandler.post(runnable);
                }
                lastDegree = degree;
            }
        }
    };
    //gps状态监听
    private int lastGpsStatue = 4;
    /**
     * Reacts only to a change from the last seen status, which starts at 4. Status 1 sets drawable
     * 84 directly; any other status goes through CHANGE_COMPASS_IMG on mHandler, which sets
     * drawable 85.
     */
    private GpsStatusChangeReceiver.GpsStatueChangeListener gpsStatueListener = new GpsStatusChangeReceiver.GpsStatueChangeListener() {
        @Override
        public void gpsStatueChange(int statue) {
            if(lastGpsStatue != statue){
                lastGpsStatue = statue;
                if(statue == 1){
                    TypedArray typedArray = ThemeChangeLogic.getViewTyped(ReceiveOrderInfoActivity.this);
                    compassImg.setImageDrawable(typedArray.getDrawable(84));
                    typedArray.recycle();
                }else{
                    mHandler.sendEmptyMessage(CHANGE_COMPASS_IMG);
                }
            }
        }
    };
    private GpsStatusChangeReceiver gpsStatusChangeReceiver;
    //拍照，相册，文字
    private Runnable dismissCameraDialogRunn = new Runnable() {
        // Posted 5 s after the camera dialog opens; the isShowing check leaves alone a dialog that
        // a choice has already closed.
        @Override
        public void run() {
            if (cameraDialog != null && cameraDialog.isShowing()) {
                cameraDialog.dismiss();
            }
        }
    };
    /**
     * Any choice first cancels the auto-dismiss timer. Photo just closes the dialog, text opens
     * ImageTextActivity with isClickText, and album sets Bimp.isNewImageTextView before opening
     * LocalImageListActivity with a slide transition.
     */
    private DialogCallBackInterface cameraDialogCallback = new DialogCallBackInterface() {
        @Override
        public void dialogClickId(int id) {
            mHandler.removeCallbacks(dismissCameraDialogRunn);
            Intent intent = new Intent();
            switch (id) {
                case com.synoria.buz.R.id.layoutMapphoto:
                    cameraDialog.dismiss();
                    break;
                case com.synoria.buz.R.id.layoutMaptext:
                    intent.setClass(ReceiveOrderInfoActivity.this, ImageTextActivity.class);
                    intent.putExtra("isClickText", true);
                    startActivity(intent);
                    cameraDialog.dismiss();
                    break;
                case com.synoria.buz.R.id.layoutMapAlbum:   //跳转相册
                    intent.setClass(ReceiveOrderInfoActivity.this, LocalImageListActivity.class);
                    Bimp.isNewImageTextView = true;
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
                    cameraDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Back clears the taxi icons from the map before the key is passed on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回键
            PositionLogic.hideAllIconOnMap();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Releases what onCreate set up: the position and GPS-status receivers and the payment and
     * cancel listeners. It also resets the car type to 0 and ends the navigation simulation on the
     * engine queue.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // onPause has already released the sensor that used this listener.
        direListener = null;
        unregisterReceiver(gpsReceiver);
        // gpsStatueListener is nulled after unregistering, so this block runs at most once.
        if (gpsStatueListener != null) {
            unregisterReceiver(gpsStatusChangeReceiver);
            gpsStatueListener = null;
        }
        PaymentLogic.removePaymentListener(paymentListener);
        OrderLogic.removeCancelOrderListener(cancelOrderListener);
        CTopWnd.SetCarType(0);
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.ExitNaviSimu(true);
            }
        });
    }

    /**
     * Hands the base map activity the frame this layout reserves for the map.
     */
    @Override
    public FrameLayout getMapContainer() {
        return mapContainer;
    }

    /**
     * Map touches are reported to mapGesture below.
     */
    @Override
    public GestureCallBack getMapGestureCallback() {
        return mapGesture;
    }

    /**
     * Always returns false to the base class.
     */
    @Override
    public boolean isScale() {
        return false;
    }

    /**
     * Hides the overlays while the map is dragged and restores them on release; the empty methods
     * ignore those events.
     */
    private GestureCallBack mapGesture = new GestureCallBack() {
        @Override
        public void onScrollEnd() {

        }

        @Override
        public void doubleClick() {

        }

        @Override
        public void callBack(int message, int finger, MotionEvent event) {
            switch (message) {
                // The values 5 and 6 match MotionEvent.ACTION_POINTER_DOWN and ACTION_POINTER_UP,
                // so extra fingers are handled like the first.
                case MotionEvent.ACTION_DOWN:
                case 5:
                    lastX = event.getX();
                    // A new finger also resets the drag origin and collapses the driver panel.
                    lastY = event.getY();
                    if (llDriverInfo.getVisibility() == View.VISIBLE) {
                        llDriverInfo.setVisibility(View.GONE);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (finger == 3 || finger == 5 || finger == 4||finger == 2) {
                        float xx = event.getX() - lastX;
                        float yy = event.getY() - lastY;
                        float dis = (float) Math.sqrt(xx * xx + yy * yy);
                        // The drag threshold is 3dp from the touch-down point. At a density of 2
                        // that is 6 px, so a move of (4, 5) px, about 6.4 px, counts as a drag.
                        if (dis > Tools.dp2Px(ReceiveOrderInfoActivity.this, 3)) {
                            Debuglog.d("devuser","MotionEvent.ACTION_MOVE>10");
                            // Once dragging starts, the top, bottom and compass overlays hide and
                            // compass mode ends, so the sensor stops rotating a map the user is
                            // moving.
                            CTopWnd.SetPosStyle(2);
                            isMove = true;
                            if(llCompass.getVisibility() == View.VISIBLE){
                                llCompass.setVisibility(View.GONE);
                            }
                            bottomView.setVisibility(View.GONE);
                            topWaitView.setVisibility(View.GONE);
                            showInfoBtn.setVisibility(View.GONE);
                            llDriverInfo.setVisibility(View.GONE);
                            isCompassMode = false;
                        }

                    }
                    break;
                case MotionEvent.ACTION_UP:
                case 6:
                case MotionEvent.ACTION_CANCEL:
                    // Restores only what a real drag hid; recenterImg is shown so the user can
                    // return to the default view.
                    if (isMove) {
                        llCompass.setVisibility(View.VISIBLE);
                        bottomView.setVisibility(View.VISIBLE);
                        topWaitView.setVisibility(View.VISIBLE);
                        recenterImg.setVisibility(View.VISIBLE);
                        isMove = false;
                    }
                    int state = mOrderBean.getState();
                    // Same grouping as in onCreate: states 12 and 20, or 30 with the button
                    // hidden; the button ends up visible in all three.
                    if (state == 12 || state == 20 || state == 30 && (showInfoBtn.getVisibility() == View.GONE)) {
                        showInfoBtn.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void upCallBack(int mode) {
            // ROTATE ends a gesture that may have rotated the map, so the compass icon is synced
            // to the final angle.
            if( mode == GestureHandler.ROTATE){
                float angle = CTopWnd.GetAngle();
                Tools.setIconRotate(Tools.compassDegree(angle),compassImg);
            }
        }

        @Override
        public void callResult(Object object, boolean isLongPress) {

        }

        @Override
        public void clickSubway() {

        }

        @Override
        public void onRotating() {
            float angle = CTopWnd.GetAngle();
            Tools.setIconRotate(Tools.compassDegree(angle),compassImg);
        }
    };
}
