/*
 * Builds the map screen in code: a drawer whose content layout stacks the map container, the place
 * panel, the transport panel and a column of buttons, with the menu as the drawer's start-side
 * child. Map taps reach the gesture callback and incoming intents reach handleIntent, and both end
 * in showPlace. Route-planning and centring calls are posted to SynoriaApplication.zorroHandler,
 * and anything that touches views is sent back with runOnUiThread. The route and recalculate
 * listeners and the EventBus registration are added in onCreate and removed in onDestroy.
 * clickRouteItem, set from outside through setClilRouteItem, decides which route end a picked
 * place fills.
 */
package com.synoria.map;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.common.CommonApplication;
import com.common.callback.UpdateApkCallBack;
import com.synoria.CTopWnd;
import com.synoria.bean.SearchResultItem;
import com.synoria.bean.SubwayCityItemBean;
import com.synoria.buz.utils.Consts;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.RouteBean;
import com.synoria.map.bean.SubwayCityEvent;
import com.synoria.map.fragments.PublicTransportFragment;
import com.synoria.map.logics.DataChangeListener;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.RecalculateRouteLogic;
import com.synoria.map.logics.RouteLogic;
import com.synoria.utils.HeliModeUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.views.DetailInfoItemView;
import com.synoria.views.DetailInfoView;
import com.synoria.views.MenuView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * The map screen: the shared GL map view fills the screen and the side menu slides in from the
 * left. A place (the "InfoBarItem" extra, with its "InfoBarList", or a tap on the map) is centred
 * and shown in the place panel at the bottom. Buttons open the transport panel (departure,
 * destination, public routes and the route options), the subway and the settings.
 */
public class MapActivity extends BaseMapActivity {
    /**
     * Root view. mapLayout is its content child, and the menu, with START gravity, is its drawer,
     * which onBackPressed closes before anything else.
     */
    private DrawerLayout drawerLayout;
    /**
     * An empty frame handed to the base class through getMapContainer. It is mapLayout's first
     * child, so the panels and buttons added after it draw on top of the map.
     */
    private FrameLayout mapContainer;
    private MenuView menuView;
    /**
     * Created in onCreate. pauseHeliMode unregisters its sensor on every pause.
     */
    private HeliModeUtil heliModeUtil;
    /** Route end being chosen from the transport panel: 0 departure, 1 destination. */
    private int clickRouteItem = -1;
    private RelativeLayout mapLayout;
    private DetailInfoView detailInfoView;
    /**
     * A vertical column. The fragment container is always inserted at index 0, so the options
     * button stays below the transport fragment.
     */
    private LinearLayout transportPanel;
    /**
     * Created lazily by showTransportPanel, or picked up by the tag "transport" after a
     * recreation. While it is null, no fragment container exists in transportPanel.
     */
    private PublicTransportFragment transportFragment;
    /** The subway city that the switch-city list turned on; null while the map shows no subway. */
    private SubwayCityItemBean subwayCity;

    /**
     * Handed to the map view through getMapGestureCallback. Taps, double taps, lifts and scroll
     * ends redraw the map, while dragging or rotating cancels the automatic rotation.
     */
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
        public void callBack(int action, int x, MotionEvent event) {
            // Moving the map by hand ends the automatic rotation.
            if (action == MotionEvent.ACTION_MOVE) {
                stopAutoRotation();
            }
        }

        @Override
        public void callResult(Object object, boolean isFinal) {
            // The engine answers a tap (and a long press) with the map items under the finger.
            if (object instanceof SearchResultItem[] && ((SearchResultItem[]) object).length > 0) {
                // The length check keeps an empty engine answer out of showPlace. The converted
                // list becomes the panel's pages, and its first entry is the place shown.
                List<InfoBarItem> places = PoiLogic.getInstance().searchResult2InforbarList(
                        Arrays.asList((SearchResultItem[]) object), 0L, "");
                showPlace(places.get(0), places, false);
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
        mapLayout = new RelativeLayout(this);
        // The map container is added first, so every later child of mapLayout draws above the map.
        mapLayout.addView(mapContainer, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        drawerLayout.addView(mapLayout, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        menuView = new MenuView(this);
        DrawerLayout.LayoutParams menuParams = new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // START gravity marks the menu as the sliding drawer. DrawerLayout treats a child without
        // gravity as its content, which is why mapLayout gets none.
        menuParams.gravity = Gravity.START;
        drawerLayout.addView(menuView, menuParams);
        setContentView(drawerLayout);
        // The menu is built again on every onResume as well.
        menuView.initMenuView();
        heliModeUtil = new HeliModeUtil(this);
        // The panels must exist before the restore below, which adds into transportPanel, and
        // before handleIntent, which fills detailInfoView.
        initPanels();
        // After a recreation the FragmentManager brings back the transport fragment, but the
        // code-built container is gone. A new frame carrying the fragment's container id is placed
        // at index 0, where showTransportPanel puts it.
        Fragment restored = getFragmentManager().findFragmentByTag("transport");
        if (restored instanceof PublicTransportFragment) {
            transportFragment = (PublicTransportFragment) restored;
            FrameLayout fragmentContainer = new FrameLayout(this);
            fragmentContainer.setId(transportFragment.getId());
            transportPanel.addView(fragmentContainer, 0);
        }
        // Each of these three registrations is undone in onDestroy. EventBus needs the @Subscribe
        // method below to accept the register call.
        RouteLogic.getInstance().addListener(routeListener);
        RecalculateRouteLogic.getInstance().addListener(recalculateListener);
        EventBus.getDefault().register(this);
        // The starting intent is handled last, once the panels exist. Later intents arrive through
        // onNewIntent.
        handleIntent(getIntent());
    }

    /** The place panel at the bottom, the transport panel at the top and the map's buttons. */
    private void initPanels() {
        detailInfoView = new DetailInfoView(this);
        // The panel always stays at least 60 dp short of the screen height. For example, a 1920 px
        // screen at density 3 gives a maximum of 1920 - 180 = 1740 px, so a strip of map stays
        // visible above the panel.
        detailInfoView.setMaxHeight(Tools.getScreenHeight(this) - Tools.dp2Px(this, 60));
        RelativeLayout.LayoutParams detailParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        detailParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Hidden until showPlace makes it visible.
        detailInfoView.setVisibility(View.GONE);
        mapLayout.addView(detailInfoView, detailParams);

        transportPanel = new LinearLayout(this);
        transportPanel.setOrientation(LinearLayout.VERTICAL);
        transportPanel.addView(button(com.dorlanor.R.string.sOption, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The options of the car's route (transport 0 in PathCalcOptionActivity's numbering).
                startActivity(new Intent(MapActivity.this, PathCalcOptionActivity.class).putExtra("transport", 0));
            }
        }));
        // Hidden until the transport button or the place panel's route icon shows it.
        transportPanel.setVisibility(View.GONE);
        // Without position rules it sits at the top of mapLayout, across its full width.
        mapLayout.addView(transportPanel, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        buttons.addView(button(com.dorlanor.R.string.sTransport, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap toggles the panel: it shows the panel when it is hidden or gone and
                // hides it when it is visible.
                showTransportPanel(transportPanel.getVisibility() != View.VISIBLE);
            }
        }));
        buttons.addView(button(com.dorlanor.R.string.sTransportMetro, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap picks the subway city; once its subway is on, the station list opens.
                if (subwayCity == null || !SynoriaApplication.isSubway) {
                    startActivity(new Intent(MapActivity.this, SubwaySwitchCityListActivity.class));
                } else {
                    startActivity(new Intent(MapActivity.this, SubwayListActivity.class)
                            .putExtra("currSubwayCityBean", subwayCity));
                }
            }
        }));
        buttons.addView(button(com.dorlanor.R.string.sPreference, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MapActivity.this, NewSetActivity.class));
            }
        }));
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The button column sits against the right edge, halfway down the screen.
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mapLayout.addView(buttons, buttonParams);
    }

    private Button button(int text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    /** Shows or hides the transport panel; the panel loads the routes for the current points. */
    private void showTransportPanel(boolean show) {
        // The container and fragment are created only on the first show; later calls just toggle
        // visibility. commitNow adds the fragment synchronously, so it is attached before this
        // method returns.
        if (show && transportFragment == null) {
            FrameLayout fragmentContainer = new FrameLayout(this);
            // generateViewId gives an id that no other view uses. The fragment keeps it as its own
            // id, which is what onCreate reads back after a recreation.
            fragmentContainer.setId(View.generateViewId());
            transportPanel.addView(fragmentContainer, 0);
            transportFragment = new PublicTransportFragment();
            getFragmentManager().beginTransaction().add(fragmentContainer.getId(), transportFragment, "transport").commitNow();
        }
        transportPanel.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            // The action is sent on every show, including re-shows of an existing fragment. The
            // same action follows each route-end change in routeListener.
            sendBroadcast(new Intent("com.action.public.transport.type.cahnge"));
        }
    }

    /**
     * A place picked in the search (or a station in the subway list) while the transport panel
     * chooses a route end becomes that end; the panel then recalculates its routes.
     */
    private DataChangeListener routeListener = new DataChangeListener() {
        @Override
        public void onChange(final Object o) {
            // The key is read on the calling thread before posting, so a later setClilRouteItem
            // cannot change which end this pick fills. 0 selects the departure; any other value,
            // including the initial -1, selects the destination.
            final int key = clickRouteItem == 0 ? 0 : 1;
            SynoriaApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A RouteBean sets the end from its map coordinates, and an Integer is passed
                    // to the engine as a subway station id. Any other object only redraws the map
                    // and sends the broadcast.
                    if (o instanceof RouteBean) {
                        RouteBean point = (RouteBean) o;
                        CTopWnd.ProcessClickForRoutePlan(key, (float) point.getX(), (float) point.getY(), 0);
                    } else if (o instanceof Integer) {
                        CTopWnd.ProcessSubwayClickForRoutePlanById((Integer) o, key);
                    }
                    // The map is redrawn and the panel notified only after the engine has taken
                    // the new end, because both run in the same posted task.
                    MapLogic.refreshMap();
                    sendBroadcast(new Intent("com.action.public.transport.type.cahnge"));
                }
            });
        }
    };

    /** A changed route option (PathCalcOptionActivity) has the engine calculate the route again. */
    private RecalculateRouteLogic.RecalculateRouteListener recalculateListener = new RecalculateRouteLogic.RecalculateRouteListener() {
        @Override
        public void onchange() {
            SynoriaApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Recalculation and the redraw run in one posted task, so the redraw shows the
                    // new path.
                    CTopWnd.ReCalculatePath();
                    MapLogic.refreshMap();
                }
            });
        }
    };

    /** The city whose subway SubwaySwitchCityListActivity turned on. */
    @Subscribe
    public void onEventMainThread(SubwayCityEvent event) {
        // Events with anything other than a SubwayCityItemBean are ignored, and the current city
        // and the global flag stay as they were.
        if (event.getCityBean() instanceof SubwayCityItemBean) {
            subwayCity = (SubwayCityItemBean) event.getCityBean();
            // The metro button checks this global flag together with subwayCity, so its next tap
            // opens the station list.
            SynoriaApplication.isSubway = true;
        }
    }

    /**
     * Passed to the place panel by showPlace. Only onClick and onPageSelected act here.
     */
    private DetailViewCallBack detailCallback = new DetailViewCallBack() {
        @Override
        public void routeItemDel(boolean flip) {
        }

        @Override
        public void onClick(int id, Object object) {
            if (id == com.synoria.buz.R.id.poi_back_btn) {
                // The panel's own back button hides it through hideView, while the back key in
                // onBackPressed sets it to GONE.
                detailInfoView.hideView();
            } else if (id == com.synoria.buz.R.id.detail_iconbutton && object instanceof InfoBarItem) {
                // The route icon makes the place the destination and opens the transport panel.
                final InfoBarItem place = (InfoBarItem) object;
                SynoriaApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 1 is the destination end, as in routeListener. The place's coordinates
                        // are narrowed to float for the engine.
                        CTopWnd.ProcessClickForRoutePlan(1, (float) place.m_fx, (float) place.m_fy, 0);
                        // Showing the panel touches views, so it is sent back to the UI thread,
                        // and only after the engine has taken the destination.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showTransportPanel(true);
                            }
                        });
                    }
                });
            }
        }

        @Override
        public void onPageSelected(int position, Object object) {
            if (object instanceof InfoBarItem) {
                final InfoBarItem item = (InfoBarItem) object;
                SynoriaApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Swiping to another page centres the map on that page's place. The
                        // panel's list itself is left as it is.
                        MapLogic.poi2MapSet(item, false);
                        MapLogic.refreshMap();
                    }
                });
            }
        }

        @Override
        public void getInfoBarItem(InfoBarItem infoBarItem) {
        }

        @Override
        public void getChildView(DetailInfoItemView child) {
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return the newest one, not the
        // one that started the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Nothing happens unless the extra is an InfoBarItem. A missing or non-List InfoBarList is
        // passed as null, and showPlace then builds a one-place list.
        Object item = intent.getSerializableExtra("InfoBarItem");
        if (item instanceof InfoBarItem) {
            Object list = intent.getSerializableExtra("InfoBarList");
            showPlace((InfoBarItem) item, list instanceof List ? (List<InfoBarItem>) list : null,
                    intent.getBooleanExtra("isShowFullPoi", false));
        }
    }

    /** Centres the map on the place and shows it in the place panel, among the places of its list. */
    private void showPlace(final InfoBarItem item, List<InfoBarItem> list, boolean isShowFull) {
        // Centring is posted and not awaited, so the panel below updates on the UI thread while
        // the engine moves the map.
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                MapLogic.poi2MapSet(item, false);
                MapLogic.refreshMap();
            }
        });
        // A list that lacks the item is replaced, so the shown place is always among the panel's
        // pages. For example, a null list, or a list of three other places, becomes a list holding
        // only this place.
        if (list == null || list.indexOf(item) < 0) {
            list = new LinkedList<InfoBarItem>();
            list.add(item);
        }
        // The child views of a previous showing are released before the panel is filled again.
        detailInfoView.recycleChildView();
        detailInfoView.setVisibility(View.VISIBLE);
        detailInfoView.showDetail(list, item, detailCallback, isShowFull, true, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The menu is rebuilt on each return to this screen.
        menuView.initMenuView();
        // A search opened to pick a route end (state 1) is over once the map is in front again.
        SynoriaApplication.currState = Consts.STATE_DEFAULT;
        // With GPS off it asks to turn it on; either answer runs the one-time update check, whose
        // offer opens the update page from here.
        CommonApplication.updateApkCallBack = new UpdateApkCallBack() {
            @Override
            public void updateApk() {
                startActivity(new Intent(MapActivity.this, UpdateApkActivity.class));
            }
        };
        // The update callback is set just before this call, so an update offer that follows the
        // dialog opens the update page from this screen.
        DialogShowLogic.showGpsDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The route singletons would otherwise keep calling into this destroyed activity, so both
        // listeners are removed here.
        RouteLogic.getInstance().removeListener(routeListener);
        RecalculateRouteLogic.getInstance().removeListener(recalculateListener);
        EventBus.getDefault().unregister(this);
        // The place panel's views are released last, after every source that could call showPlace
        // has been detached.
        detailInfoView.recycleView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, so the sensor never stays registered while the screen is in the
        // background.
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
        // Asks the engine directly on the calling thread, not through zorroHandler.
        return CTopWnd.IsSubwayEnabled();
    }

    /** Ends a rotation of the map that is under way. */
    public void stopAutoRotation() {
        // Called straight on the gesture's thread, with no post to zorroHandler.
        CTopWnd.OnMapEndRotating();
    }

    public void pauseHeliMode() {
        if (heliModeUtil != null) {
            heliModeUtil.unregisterSensor();
        }
    }

    /**
     * Called from outside with 0 for the departure or another value for the destination.
     * routeListener reads it when a pick arrives.
     */
    public void setClilRouteItem(int item) {
        clickRouteItem = item;
    }

    @Override
    public void onBackPressed() {
        // Each press closes only one layer, in this order: drawer, transport panel, place panel,
        // and then the default back action. For example, with the drawer open and a place shown,
        // the first press closes the drawer and the second hides the place.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (transportPanel.getVisibility() == View.VISIBLE) {
            showTransportPanel(false);
        } else if (detailInfoView.getVisibility() == View.VISIBLE) {
            detailInfoView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
