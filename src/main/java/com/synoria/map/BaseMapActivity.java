/*
 * Base class for screens that host the single map surface held by SynoriaApplication. Subclasses
 * supply the container, the gesture callback and the scale flag. onResume attaches the shared
 * CusGLSurfaceView to an empty container, or refreshes the map when the container already has
 * children; onPause pauses the GL view and clears the rendering flags. Map refreshes run
 * immediately, after 100 ms and after 1000 ms, both on resume and on configuration change. A
 * receiver for the "re_runn_surface" broadcast is registered in onCreate and unregistered in
 * onDestroy; it re-adds the surface to a container that already has children.
 */
package com.synoria.map;

import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.logics.MapLogic;
import com.synoria.receivers.ReRunnSurfaceReceiver;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.CusGLSurfaceView;

public abstract class BaseMapActivity extends BaseActivity {
    private ReRunnSurfaceReceiver surfaceReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // m_bFirst is false after create, true on resume and false again on pause.
        SynoriaApplication.mGLSurfaceview.m_renderer.m_bFirst = false;
        SynoriaApplication.isMap = true;
        surfaceReceiver = new ReRunnSurfaceReceiver(surfaceListener);
        IntentFilter surfaceFilter = new IntentFilter();
        surfaceFilter.addAction("re_runn_surface");
        registerReceiver(surfaceReceiver, surfaceFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SynoriaApplication.isMap = true;
        SynoriaApplication.mGLSurfaceview.m_renderer.m_bFirst = true;
        SynoriaApplication.mGLSurfaceview.onResume();
        // The surface is added only to an empty container, so the shared view is not attached
        // twice, and its gesture callback is set only at attach time. Otherwise the map is
        // refreshed immediately.
        if (getMapContainer() != null && getMapContainer().getChildCount() == 0) {
            CusGLSurfaceView surfaceView = SynoriaApplication.getInstance().getSurfaceView();
            getMapContainer().addView(surfaceView, 0);
            surfaceView.setGestureCallBack(getMapGestureCallback(), this, isScale());
        } else {
            MapLogic.refreshMap();
        }
        // onResume runs on the main thread, so these handlers post the extra refreshes to the main
        // looper, 100 ms and 1000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MapLogic.refreshMap();
            }
        }, 100);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MapLogic.refreshMap();
            }
        }, 1000);
    }

    public abstract boolean isScale();

    public abstract GestureCallBack getMapGestureCallback();

    public abstract ViewGroup getMapContainer();

    @Override
    protected void onPause() {
        super.onPause();
        SynoriaApplication.isMap = false;
        SynoriaApplication.mGLSurfaceview.onPause();
        // Besides pausing the GL view, rendering is switched off and MapLogic.isRunn is cleared;
        // onResume sets m_bFirst back to true.
        SynoriaApplication.mGLSurfaceview.m_renderer.bRendering = false;
        SynoriaApplication.mGLSurfaceview.m_renderer.m_bFirst = false;
        MapLogic.isRunn = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MapLogic.refreshMap();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MapLogic.refreshMap();
            }
        }, 100);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MapLogic.refreshMap();
            }
        }, 1000);
    }

    private ReRunnSurfaceReceiver.ReRunnSurfaceListener surfaceListener = new ReRunnSurfaceReceiver.ReRunnSurfaceListener() {
        @Override
        public void onReRefresh() {
            // Runs only when the container already has children, and inserts the shared surface
            // view again at index 0.
            if (getMapContainer() != null && getMapContainer().getChildCount() > 0) {
                CusGLSurfaceView mGlSurfaceView = SynoriaApplication.getInstance().getSurfaceView();
                getMapContainer().addView(mGlSurfaceView, 0);
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(surfaceReceiver);
    }
}
