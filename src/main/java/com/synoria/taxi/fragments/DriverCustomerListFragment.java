/*
 * Shows a driver the orders near the car's current position in a pull-to-refresh list, and opens
 * the map screen for the order the driver picks. onCreateView builds the shared order list and the
 * adapter that renders it. onResume reads the driver ID, converts the car's Mercator position to
 * latitude and longitude, and asks OrderLogic for orders within radius 10000, with this fragment
 * as the callback. getAroundOrderList then refills the shared list in place, adds or removes a "no
 * order" header, and tells the adapter to redraw. Pulling down repeats the request with the stored
 * ID and position, and tapping an order converts it to an OrderBean and starts
 * DriverOperMapActivity.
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
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.bean.MRect;
import com.synoria.buz.R;
import com.synoria.taxi.activitys.DriverOperMapActivity;
import com.synoria.taxi.adapters.DriverOrderListViewAdapter;
import com.synoria.taxi.bean.AroundOrderBean;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.interfaces.AroundOrderListener;
import com.synoria.taxi.interfaces.DriverOrderListClickListener;
import com.synoria.taxi.logic.OrderLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.pulltorefresh.library.ILoadingLayout;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;
import java.util.List;

public class DriverCustomerListFragment extends Fragment implements
        DriverOrderListClickListener, AdapterView.OnItemClickListener ,PullToRefreshBase.OnRefreshListener2<ListView> ,AroundOrderListener{

    private Context context;
    private PullToRefreshListView refreshView;
    private   List<AroundOrderBean> loadList;
    private DriverOrderListViewAdapter driverOrderListViewAdapter;
    /**
     * The adapter is constructed with this list instance, and getAroundOrderList refills it with
     * clear and addAll rather than replacing it; both click handlers index into it by position.
     */
    private List<AroundOrderBean> driverOrderBeans;
    private long driverId;
    /**
     * Set only in onResume; flushData reuses it, so a refresh asks for orders around the position
     * recorded at the last resume, not where the car is at refresh time.
     */
    private LatLngPoint latLngPt;
    private MRect rect;
    private final int INIT_DATA = 1;
    private final int LOAD_DATA = 2;
    private final int NO_MORE_DATA = 3;
    private final int FLUSH_DATA = 4;
    // tag of the "no order" header view
    private final int NOVIEWID = 120;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * the delayed pull-to-refresh runnables run on that thread.
     */
    private Handler mHanler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_DATA:
                    if (driverOrderBeans.size() == 0) {
                    }
                    if (driverOrderBeans != null && driverOrderBeans.size() > 0) {
                        refreshView.setVisibility(View.GONE);
                        driverOrderListViewAdapter.setData(driverOrderBeans);
                    } else {
                        refreshView.setVisibility(View.VISIBLE);
                    }
                    break;
                case LOAD_DATA:
                    driverOrderListViewAdapter.loadData(loadList);
                    break;

                case FLUSH_DATA:
                    driverOrderListViewAdapter.flushData(loadList);
                    break;
                default:
                    break;

            }
        }
    };

    public DriverCustomerListFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so the driver ID and position used by later refreshes follow the
        // current setting and car location.
        driverId = SettingUtil.getInstance().getUserId();
        latLngPt = MathLib.Mercat2LatLon((CTopWnd.GetCarPosition()));
        // Uses context set in onCreateView, which the fragment lifecycle runs before onResume.
        getOrdersFromOrder(driverId, latLngPt.dlat, latLngPt.dlng, 10000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_driver_customer_list, container, false);
        driverOrderBeans = new LinkedList<AroundOrderBean>();
        context = getActivity();
        initView(view);
        return view;
    }

    private void initView(View view) {
        refreshView = (PullToRefreshListView) view.findViewById(R.id.driver_order_list);
        // Only the pull-down gesture is enabled, so onPullDownToRefresh is the refresh path in
        // use.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshView.setOnRefreshListener(this);
        driverOrderListViewAdapter = new DriverOrderListViewAdapter(driverOrderBeans, context, this);
        refreshView.setAdapter(driverOrderListViewAdapter);
        refreshView.setOnItemClickListener(this);

        ILoadingLayout loadingLayout = refreshView.getLoadingLayoutProxy();
        loadingLayout.setPullLabel(context.getString(com.dorlanor.R.string.pull_to_refresh_pull));
        loadingLayout.setReleaseLabel(context.getString(com.dorlanor.R.string.pull_to_refresh_release));
        loadingLayout.setRefreshingLabel(context.getString(com.dorlanor.R.string.pull_to_refresh_refreshing));
    }

    public void flushData() {
        getOrdersFromOrder(driverId, latLngPt.dlat, latLngPt.dlng, 10000);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshBase) {
        // Waits 500 ms, then re-requests orders and ends the refresh animation; onRefreshComplete
        // follows the request call directly rather than the getAroundOrderList callback.
        mHanler.postDelayed(new Runnable() {
            @Override
            public void run() {
                flushData();
                refreshView.onRefreshComplete();
            }
        }, 500);
    }

    @Override
    public void driverOrderListClick(long id,int pos) {
        // pos is used directly as an index here, unlike onItemClick, so the adapter has to pass
        // the data position rather than the ListView position.
        AroundOrderBean aroundOrderBean = driverOrderBeans.get(pos);
        ActivityUtils.clearDriverOrderRepeatPage();
        Intent intent = new Intent();
        OrderBean orderBean = OrderLogic.changeDriBean2OrderBean(aroundOrderBean, driverId);
        // The converted order, built with this driver's ID, is passed to the map screen under the
        // extra key "orderBean".
        intent.putExtra("orderBean", orderBean);
        intent.setClass(getActivity(), DriverOperMapActivity.class);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        // the pull-to-refresh header takes position 0
        AroundOrderBean aroundOrderBean = driverOrderBeans.get(pos - 1);
        ActivityUtils.clearDriverOrderRepeatPage();
        Intent intent = new Intent();
        OrderBean orderBean = OrderLogic.changeDriBean2OrderBean(aroundOrderBean, driverId);
        intent.putExtra("orderBean", orderBean);
        intent.setClass(getActivity(), DriverOperMapActivity.class);
        startActivity(intent);
    }

    public void getOrdersFromOrder(long userId, double lat, double lng, int radius) {
        // Both callers pass latitude then longitude with radius 10000; results come back through
        // getAroundOrderList because this fragment is the listener.
        OrderLogic.getAroundOrder(context, userId, lat, lng, radius, this);

    }


    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshBase) {
        mHanler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 1000);
    }

    private void loadMoreData() {
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
    private boolean isShowNoView;
    @Override
    public void getAroundOrderList(List<AroundOrderBean> aroundOrderBeans) {
        // A null result leaves the current list and header unchanged; a non-null result, even an
        // empty one, replaces the contents.
        if (aroundOrderBeans != null) {
            driverOrderBeans.clear();
            driverOrderBeans.addAll(aroundOrderBeans);
            ListView lv =  refreshView.getRefreshableView();
            // A fresh header view is inflated on every callback, but it is attached only when the
            // list is empty and no header is already showing.
            View view = LayoutInflater.from(context).inflate(R.layout.no_item_layout, null);
            view.setBackgroundDrawable(null);
            view.setOnClickListener(null);
            if (driverOrderBeans.size() == 0) {
                // The flag stops repeated empty results from stacking headers: two empty callbacks
                // add one header, and a following result of 3 orders finds it by tag, removes it
                // and clears the flag.
                if (!isShowNoView) {
                    TextView tipsText = (TextView) view.findViewById(R.id.no_order);
                    tipsText.setText(com.dorlanor.R.string.sNoOrderAround);
                    view.setTag(NOVIEWID);
                    lv.addHeaderView(view);
                    isShowNoView = true;
                }
            } else {
                // findViewWithTag compares tags with equals, so the boxed 120 set as the tag above
                // matches here.
                View NoView = lv.findViewWithTag(NOVIEWID);
                if (NoView != null) {
                    NoView.setVisibility(View.GONE);
                    lv.removeHeaderView(NoView);
                }

                isShowNoView = false;
            }
            // Runs after any header change, so the adapter redraws from the refilled shared list.
            driverOrderListViewAdapter.notifyDataSetChanged();
        }
    }
}
