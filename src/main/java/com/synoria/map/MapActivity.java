package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.synoria.CTopWnd;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.MapLogic;
import com.synoria.utils.HeliModeUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.MenuView;

/**
 * The map screen: the shared GL map view fills the screen and the side menu slides in from the
 * left. Started with an "InfoBarItem" extra, it centres the map on that place.
 */
public class MapActivity extends BaseMapActivity {
    private DrawerLayout drawerLayout;
    private FrameLayout mapContainer;
    private MenuView menuView;
    private HeliModeUtil heliModeUtil;
    /** Route end being chosen from the transport panel: 0 departure, 1 destination. */
    private int clickRouteItem = -1;

    private GestureCallBack gesture = new GestureCallBack() {
        @Override
        public void doubleClick() {
            MapLogic.refreshMap();
        }

        @Override
        public void upCallBack(int distance) {
            MapLogic.refreshMap();
        }

        @Override
        public void clickSubway() {
            MapLogic.refreshMap();
        }

        @Override
        public void callBack(int w, int x, MotionEvent event) {
            // Moving the map by hand ends the automatic rotation.
            if (w == 2) {
                stopAutoRotation();
            }
        }

        @Override
        public void callResult(Object object, boolean isFinal) {
            if (object instanceof InfoBarItem) {
                showPlace((InfoBarItem) object);
            }
        }

        @Override
        public void onRotating() {
            stopAutoRotation();
        }

        @Override
        public void onScrollEnd() {
            MapLogic.refreshMap();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawerLayout = new DrawerLayout(this);
        mapContainer = new FrameLayout(this);
        drawerLayout.addView(mapContainer, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        menuView = new MenuView(this);
        DrawerLayout.LayoutParams menuParams = new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        menuParams.gravity = Gravity.START;
        drawerLayout.addView(menuView, menuParams);
        setContentView(drawerLayout);
        menuView.initMenuView();
        heliModeUtil = new HeliModeUtil(this);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Object item = intent.getSerializableExtra("InfoBarItem");
        if (item instanceof InfoBarItem) {
            showPlace((InfoBarItem) item);
        }
    }

    private void showPlace(final InfoBarItem item) {
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                MapLogic.poi2MapSet(item, false);
                MapLogic.refreshMap();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        menuView.initMenuView();
        // With GPS off it asks to turn it on; either answer runs the one-time update check, whose
        // offer opens the update page from here.
        com.common.CommonApplication.updateApkCallBack = new com.common.callback.UpdateApkCallBack() {
            @Override
            public void updateApk() {
                startActivity(new Intent(MapActivity.this, UpdateApkActivity.class));
            }
        };
        com.synoria.map.logics.DialogShowLogic.showGpsDialog(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseHeliMode();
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

    public boolean isShowSubway() {
        return CTopWnd.IsSubwayEnabled();
    }

    /** Ends a rotation of the map that is under way. */
    public void stopAutoRotation() {
        CTopWnd.OnMapEndRotating();
    }

    public void pauseHeliMode() {
        if (heliModeUtil != null) {
            heliModeUtil.unregisterSensor();
        }
    }

    public void setClilRouteItem(int item) {
        clickRouteItem = item;
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }
}
