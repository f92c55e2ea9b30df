/*
 * Shows public transport guidance over a map while a route is followed. onCreate lays out a
 * full-size map frame with a guidance text on top, shows the route's first line and end stations,
 * and switches the engine into public mode with the intent's trafficType. Between onResume and
 * onPause the refresh runnable runs once a second. Each run asks the engine thread for guidance
 * and hands the answer back to the main thread for showGuidance. Map gestures come back through
 * the gesture callback, where a double tap and the end of a scroll redraw the map.
 */
package com.synoria.map;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.jnibean.PublicRouteBean;
import com.synoria.jnibean.SubwayGuidanceInfo;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.logics.MapLogic;
import com.synoria.utils.SynoriaApplication;

/**
 * Guidance along a public transport route ("routeBean", with its "trafficType", 6 subway by
 * default): the map with the current line, next station and time to it, refreshed every second.
 */
public class SubwayNavigationActivity extends BaseMapActivity {
    private static final long REFRESH_MS = 1000;
    private FrameLayout mapContainer;
    private TextView guidanceTv;
    private PublicRouteBean routeBean;
    /**
     * Bound to the thread that constructs the activity, the main thread, so runnables posted here
     * may touch views.
     */
    private final Handler handler = new Handler();

    /**
     * Each tick only queues the engine query and reschedules itself; it does not wait for the
     * answer. A slow engine can therefore leave several queries queued on zorroHandler.
     */
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            SynoriaApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    final SubwayGuidanceInfo info = CTopWnd.GetSubwayGuidanceInfo(false);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread through handler, because guidanceTv may only
                            // be changed there.
                            showGuidance(info);
                        }
                    });
                }
            });
            // Self-rescheduling keeps the loop going until onPause removes it with
            // removeCallbacks.
            handler.postDelayed(this, REFRESH_MS);
        }
    };

    /**
     * Only a double tap and the end of a scroll redraw the map; every other callback is
     * deliberately empty.
     */
    private final GestureCallBack gesture = new GestureCallBack() {
        public void doubleClick() {
            MapLogic.refreshMap();
        }

        public void upCallBack(int distance) {
        }

        public void clickSubway() {
        }

        public void callBack(int w, int x, MotionEvent event) {
        }

        public void callResult(Object object, boolean isFinal) {
        }

        public void onRotating() {
        }

        public void onScrollEnd() {
            MapLogic.refreshMap();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        routeBean = (PublicRouteBean) getIntent().getSerializableExtra("routeBean");
        // 6 is used when the caller gives no type.
        final int trafficType = getIntent().getIntExtra("trafficType", 6);
        FrameLayout root = new FrameLayout(this);
        mapContainer = new FrameLayout(this);
        // Added first, so the map frame is drawn beneath the guidance text that follows in the
        // same FrameLayout.
        root.addView(mapContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        guidanceTv = new TextView(this);
        guidanceTv.setBackgroundColor(0xcc000000);
        guidanceTv.setTextColor(Color.WHITE);
        guidanceTv.setPadding(24, 24, 24, 24);
        root.addView(guidanceTv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setContentView(root);
        if (routeBean != null) {
            // Placeholder text from the route itself, shown until the first guidance answer
            // replaces it.
            guidanceTv.setText(routeBean.sFirstLine + ": " + routeBean.sFirstStation + " - " + routeBean.sLastStation);
        }
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // The mode switch goes to the engine thread like every other CTopWnd call here. It
                // is queued before onResume's first refresh can query guidance.
                CTopWnd.OnNaviPublicMode(trafficType);
            }
        });
    }

    private void showGuidance(SubwayGuidanceInfo info) {
        // The engine may return null, for example before guidance is ready; the previous text is
        // kept then.
        if (info == null) {
            return;
        }
        // Remaining time is divided by 60 with integer division, so 150 reads as "2 min" and 59 as
        // "0 min".
        guidanceTv.setText(info.m_sSubwayGuideName + "  " + info.m_sSubwayStationName1 + " → "
                + info.m_sSubwayStationName2 + "\n" + info.m_nRemainStation + " / " + (info.m_nRemainTime / 60) + " min");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the loop at once rather than after one interval.
        handler.post(refresh);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops further ticks. An answer already posted to handler can still arrive and update the
        // text after this.
        handler.removeCallbacks(refresh);
    }

    @Override
    public void onBackPressed() {
        // Leaving by back always reports RESULT_OK to the caller.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public boolean isScale() {
        return true;
    }

    @Override
    public GestureCallBack getMapGestureCallback() {
        return gesture;
    }

    @Override
    public ViewGroup getMapContainer() {
        return mapContainer;
    }
}
