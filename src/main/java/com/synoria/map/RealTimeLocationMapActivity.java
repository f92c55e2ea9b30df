/*
 * Hosts the app-wide map surface in a real-time location screen and toggles the overlay views
 * around map gestures. The gesture callback hides the top bar and compass while the map is dragged
 * past a 3 dp threshold and restores them shortly after the touch lifts, revealing the recenter
 * button after a drag. After gestures in mode 3 it shows a seek view, which a polling timer hides
 * after 5 seconds without interaction. GPS status broadcasts are passed on only when they change,
 * and UI updates from other threads go through mHandle. Calls into the map engine (CTopWnd) are
 * mostly posted to SynoriaApplication.zorroHandler.
 */
package com.synoria.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.buz.R;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.adapters.RealTimeLocHeaderAdapter;
import com.synoria.map.adapters.ViewPagerAdapter;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.receivers.GpsStatusChangeReceiver;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.views.CusGLSurfaceView;
import com.synoria.views.CustomRelativeLayout;
import com.synoria.views.HorizontalListView;
import com.synoria.views.SeekView;

import java.util.Timer;
import java.util.TimerTask;

public class RealTimeLocationMapActivity extends BaseMapActivity implements View.OnClickListener {
    /**
     * Set once a drag passes the threshold. The delayed ACTION_UP runnable reads it to show the
     * recenter button once and then resets it.
     */
    private boolean isMove = false;
    private GestureCallBack gesture = new GestureCallBack() {
        // Polls the seek view's idle time. The next touch-down cancels it, and each upCallBack
        // starts a new one.
        private Timer seekTimer;

        @Override
        public void callBack(int action, int mode, MotionEvent event) {
            switch(action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Every down event, including a second pointer going down, resets the start
                    // point, so ACTION_MOVE measures distance from the most recent pointer-down.
                    RealTimeLocationMapActivity.this.lastX = event.getX();
                    RealTimeLocationMapActivity.this.lastY = event.getY();
                    // A new touch cancels any pending hide timer, refreshes the last operation
                    // time and hides the seek view at once, so it never lingers during a new
                    // gesture.
                    if(this.seekTimer != null) {
                        this.seekTimer.cancel();
                        this.seekTimer = null;
                        RealTimeLocationMapActivity.this.seekView.setLastOperTime();
                    }

                    if(RealTimeLocationMapActivity.this.seekView.getVisibility() == View.VISIBLE) {
                        RealTimeLocationMapActivity.this.seekView.setVisibility(View.GONE);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    (new Handler()).postDelayed(new Runnable() {
                        public void run() {
                            if(RealTimeLocationMapActivity.this.topView.getVisibility() == View.GONE) {
                                RealTimeLocationMapActivity.this.topView.setVisibility(View.VISIBLE);
                            }

                            if(RealTimeLocationMapActivity.this.llCompass.getVisibility() == View.GONE) {
                                RealTimeLocationMapActivity.this.llCompass.setVisibility(View.VISIBLE);
                            }

                            if(RealTimeLocationMapActivity.this.isMove) {
                                RealTimeLocationMapActivity.this.rectnterView.setVisibility(View.VISIBLE);
                                RealTimeLocationMapActivity.this.isMove = false;
                            }
                        }
                    }, 100L);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only modes 2, 3, 4 and 5 count as map movement. ACTION_MOVE in any other
                    // mode changes nothing.
                    if(mode == 3 || mode == 5 || mode == 4 || mode == 2) {
                        float disx = event.getX() - RealTimeLocationMapActivity.this.lastX;
                        float disy = event.getY() - RealTimeLocationMapActivity.this.lastY;
                        // Straight-line distance from the last down point. For example, offsets of
                        // 3 px and 4 px give 5 px, which counts as a drag only if it exceeds the
                        // pixel value of Tools.dp2Px(3).
                        float dis = (float)Math.sqrt(disx * disx + disy * disy);
                        // only a drag beyond a small threshold counts as moving the map
                        if(dis > Tools.dp2Px(RealTimeLocationMapActivity.this, 3.0F)) {
                            RealTimeLocationMapActivity.this.isMove = true;
                            CTopWnd.SetPosStyle(2);
                            if(RealTimeLocationMapActivity.this.topView.getVisibility() == View.VISIBLE) {
                                RealTimeLocationMapActivity.this.topView.setVisibility(View.GONE);
                            }

                            if(RealTimeLocationMapActivity.this.llCompass.getVisibility() == View.VISIBLE) {
                                RealTimeLocationMapActivity.this.llCompass.setVisibility(View.GONE);
                            }
                        }
                    }
                    break;
            }

        }

        @Override
        public void upCallBack(int mode) {
            // For mode 5 the compass icon is re-rotated to the engine's current angle, and for
            // mode 3 the seek view is shown. In every mode the idle clock then restarts and a new
            // hide timer begins.
            if(mode == 5) {
                float angle = CTopWnd.GetAngle();
                Tools.setIconRotate(Tools.compassDegree(angle), RealTimeLocationMapActivity.this.compassImg);
            } else if(mode == 3) {
                // The level is truncated to int before the subtraction. A level of 10.7 becomes
                // 10, and 26 − 10 + 1 gives 17.
                int scale = 26 - (int)CTopWnd.GetLevel() + 1;
                RealTimeLocationMapActivity.this.seekView.setBarStyle(3, scale, SynoriaApplication.m_topWnd, true, null);
                RealTimeLocationMapActivity.this.seekView.setVisibility(View.VISIBLE);
            }

            RealTimeLocationMapActivity.this.seekView.setLastOperTime();
            // Polls every 50 ms starting at once. The TimerTask runs on the Timer's own thread, so
            // hiding is requested through mHandle rather than by touching the view directly, and
            // the task cancels its timer after sending.
            this.seekTimer = new Timer();
            // hide the seek view after 5 seconds without interaction
            this.seekTimer.schedule(new TimerTask() {
                public void run() {
                    if(DateUtils.getCurrTime() - RealTimeLocationMapActivity.this.seekView.getLastOperTime() > 5000L) {
                        RealTimeLocationMapActivity.this.mHandle.sendEmptyMessage(HIDE_SEEKVIEW);
                        if(seekTimer != null) {
                            seekTimer.cancel();
                        }
                    }

                }
            }, 0L, 50L);
        }

        @Override
        public void callResult(Object o, boolean bLongPress) {
        }

        @Override
        public void doubleClick() {
        }

        @Override
        public void onScrollEnd() {
        }

        @Override
        public void clickSubway() {
        }

        @Override
        public void onRotating() {
        }
    };
    float lastX;
    float lastY;
    private FrameLayout mapContainer;
    private View topView;
    private View rlDetailView;
    private View rectnterView;
    private GpsStatusChangeReceiver gpsStatusChangeReceiver;
    /**
     * Starting at 4 means the first reported status other than 4 triggers an update.
     */
    private int lastGpsStatue = 4;
    private GpsStatusChangeReceiver.GpsStatueChangeListener GpsListener = new GpsStatusChangeReceiver.GpsStatueChangeListener() {
        public void gpsStatueChange(int statue) {
            // Repeated statuses are dropped. The message carries true only for status 1, and false
            // for every other status.
            if(RealTimeLocationMapActivity.this.lastGpsStatue != statue) {
                RealTimeLocationMapActivity.this.lastGpsStatue = statue;
                RealTimeLocationMapActivity.this.mHandle.sendMessage(RealTimeLocationMapActivity.this.mHandle.obtainMessage(CHANGE_COMPASS_ICON, statue == 1));
            }

        }
    };
    private View llCompass;
    /**
     * Message codes handled by mHandle, which runs view changes requested from the GPS listener
     * and the seek timer.
     */
    private final int HIDE_SEEKVIEW = 1;
    private final int CHANGE_COMPASS_ICON = 2;
    private Handler mHandle = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case HIDE_SEEKVIEW:
                    if(RealTimeLocationMapActivity.this.seekView.getVisibility() == View.VISIBLE) {
                        RealTimeLocationMapActivity.this.seekView.setVisibility(View.GONE);
                    }
                    break;
                case CHANGE_COMPASS_ICON:
                    TypedArray typedArray = ThemeChangeLogic.getViewTyped(RealTimeLocationMapActivity.this);
                    if((Boolean)msg.obj) {
                        RealTimeLocationMapActivity.this.compassImg.setImageDrawable(typedArray.getDrawable(84));
                    } else {
                        RealTimeLocationMapActivity.this.compassImg.setImageDrawable(typedArray.getDrawable(84));
                    }
                    break;
            }

        }
    };
    private SeekView seekView;
    private ViewPagerAdapter pagerAdapter;
    private HorizontalListView horizontalListView;
    private RealTimeLocHeaderAdapter realTimeLocHeaderAdapter;
    private float mapAngle;
    private ImageView compassImg;
    private RealTimeLocationMapActivity.RealTimeLocUserIdReceiver realTimeLocUserIdReceiver;
    int currItem = 0;
    /**
     * Request code checked in onActivityResult. A matching RESULT_OK is passed on to this
     * activity's caller and the screen closes.
     */
    private final int ADDR_SET = 113;

    public RealTimeLocationMapActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both receivers are registered here, before the layout is set, and unregistered in
        // onDestroy.
        this.realTimeLocUserIdReceiver = new RealTimeLocationMapActivity.RealTimeLocUserIdReceiver();
        IntentFilter realTimeLocUserIdFilter = new IntentFilter();
        realTimeLocUserIdFilter.addAction("real_time_loc_userid");
        this.registerReceiver(this.realTimeLocUserIdReceiver, realTimeLocUserIdFilter);
        this.setContentView(R.layout.activity_real_time_location_map);
        this.SetTitleText(com.dorlanor.R.string.sChatRealTimeLocation);
        this.gpsStatusChangeReceiver = new GpsStatusChangeReceiver(this.GpsListener);
        IntentFilter gpsStatusFilter = new IntentFilter();
        gpsStatusFilter.addAction("com.synoria.buz.action.gps.status.change");
        this.registerReceiver(this.gpsStatusChangeReceiver, gpsStatusFilter);
        // The angle at entry is kept. Tapping the compass restores the map to it, and onResume
        // rotates the icon to match it.
        this.mapAngle = CTopWnd.GetAngle();
        this.fillView();
        this.initListener();
        // Centres the map on the car position, running on the engine's handler rather than the UI
        // thread.
        SynoriaApplication.zorroHandler.post(new Runnable() {
            public void run() {
                MPoint pt = CTopWnd.GetCarPosition();
                CTopWnd.SetPosition(pt.x, pt.y);
            }
        });
    }

    private void initListener() {
        this.rectnterView.setOnClickListener(this);
    }

    private void fillView() {
        this.topView = this.findViewById(R.id.top_view);
        CustomRelativeLayout cusLayout = (CustomRelativeLayout)this.findViewById(R.id.set_view);
        // After a layout size change, the map refresh waits 100 ms before it runs.
        cusLayout.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                RealTimeLocationMapActivity.this.mHandle.postDelayed(new Runnable() {
                    public void run() {
                        MapLogic.refreshMap();
                    }
                }, 100L);
            }
        });
        this.rlDetailView = this.findViewById(R.id.rl_detail_layout);
        this.seekView = (SeekView)this.findViewById(R.id.seekView);
        this.rectnterView = this.findViewById(R.id.recenter);
        this.findViewById(R.id.detail_set_tv).setOnClickListener(this);
        this.findViewById(com.dorlanor.R.id.btnBack).setOnClickListener(this);
        this.mapContainer = (FrameLayout)this.findViewById(R.id.fl_map_container);
        this.llCompass = this.findViewById(R.id.ll_compass);
        this.compassImg = (ImageView)this.findViewById(R.id.compass);
        this.compassImg.setOnClickListener(this);
        // The map surface is shared across the app. It is attached at index 0 so the overlay views
        // in the container draw above it, and this activity's gesture callback is bound to it.
        CusGLSurfaceView surfaceView = SynoriaApplication.getInstance().getSurfaceView();
        surfaceView.setGestureCallBack(this.gesture, this, false);
        this.mapContainer.addView(surfaceView, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every resume the compass drawable is chosen by whether GPS is currently enabled.
        boolean isGpsEnable = Tools.isGpsEnable();
        if(isGpsEnable) {
            this.compassImg.setImageResource(com.dorlanor.R.drawable.map_compass_green);
        } else {
            this.compassImg.setImageResource(com.dorlanor.R.drawable.map_compass_red);
        }

        MapLogic.enterSelectPointStyle(true);
        // Sets the engine view style to 2 on the engine's handler, after the select-point style
        // has been entered.
        SynoriaApplication.zorroHandler.post(new Runnable() {
            public void run() {
                CTopWnd.OnMapViewStyleChanged(2);
            }
        });
        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                Tools.setIconRotate(Tools.compassDegree(RealTimeLocationMapActivity.this.mapAngle), RealTimeLocationMapActivity.this.compassImg);
            }
        }, 100L);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == ADDR_SET && resultCode == RESULT_OK) {
            this.setResult(RESULT_OK);
            this.finish();
        }

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case com.dorlanor.R.id.btnBack:
                this.finish();
                break;
            case R.id.compass:
                // Only acts when the engine angle has moved away from the entry angle. The engine
                // update is posted to its handler, while the icon rotates immediately on the UI
                // thread.
                float angle = CTopWnd.GetAngle();
                if(angle != this.mapAngle) {
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        public void run() {
                            CTopWnd.SetAngle(RealTimeLocationMapActivity.this.mapAngle);
                            CTopWnd.Apply();
                            SynoriaApplication.m_topWnd.JavaUpdate(0);
                        }
                    });
                    Tools.setIconRotate(Tools.compassDegree(this.mapAngle), this.compassImg);
                }
                break;
            case R.id.recenter:
                // Hides the recenter button, rotates the map back to zero from its current angle
                // (converted with Tools.radia2Degree and truncated to int), restores the default
                // style and redraws.
                this.rectnterView.setVisibility(View.GONE);
                MapLogic.setMapRoate2Zero((int)Tools.radia2Degree(CTopWnd.GetAngle()), this.compassImg);
                MapLogic.backToDefaultStyle();
                MapLogic.refreshMap();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // GpsListener is nulled to mark the GPS receiver as unregistered, so a repeat pass skips
        // unregisterReceiver.
        if(this.GpsListener != null) {
            this.unregisterReceiver(this.gpsStatusChangeReceiver);
            this.GpsListener = null;
        }

        // The receiver field is nulled after unregistering for the same reason.
        if(this.realTimeLocUserIdReceiver != null) {
            this.unregisterReceiver(this.realTimeLocUserIdReceiver);
            this.realTimeLocUserIdReceiver = null;
        }

    }

    /**
     * The same callback instance that is bound to the map surface in fillView.
     */
    @Override
    public GestureCallBack getMapGestureCallback() {
        return this.gesture;
    }

    @Override
    public boolean isScale() {
        return false;
    }

    /**
     * The container that holds the map surface at index 0.
     */
    @Override
    public FrameLayout getMapContainer() {
        return this.mapContainer;
    }

    public class RealTimeLocUserIdReceiver extends BroadcastReceiver {
        public RealTimeLocUserIdReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
