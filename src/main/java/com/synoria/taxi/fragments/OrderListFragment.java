/*
 * Shows the signed-in user's taxi orders in a list. The rows come from the local order database,
 * and the orders are kept in sync with the server. Every load path ends in flushListView, which
 * rereads unfinished and finished orders through OrderLogic and rebuilds the adapter's rows as
 * unfinished orders, then a separator row, then finished orders. On each resume the fragment
 * registers a receiver for order-state pushes and runs the driver or passenger load path. That
 * path either replaces the user's cached orders with a fresh server page or refreshes only the
 * locally unfinished ones. The passenger path reports results through mHandler messages that
 * switch between the list, empty, loading and failed views. Taps open a screen chosen by order
 * state, and long presses offer to delete a finished order.
 */
package com.synoria.taxi.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.db.TaxiOperDb;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.receivers.PushReceiver;
import com.synoria.taxi.activitys.DriverOperMapActivity;
import com.synoria.taxi.activitys.NoticePayActivity;
import com.synoria.taxi.activitys.OrderDetailActivity;
import com.synoria.taxi.activitys.ReadyPayActivity;
import com.synoria.taxi.activitys.ReceiveOrderInfoActivity;
import com.synoria.taxi.adapters.PassengerOrderAdapter;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.bean.OrderJson;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.taxi.interfaces.OrderBeanListener;
import com.synoria.taxi.interfaces.OrderListListener;
import com.synoria.taxi.logic.OrderLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.DelDialog;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.dorlanor.R;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The click handlers index passengerOrderBeanList with the list position minus one and locate the
 * separator row from the size of unFinfishedList, so both fields must describe what flushListView
 * last put on screen.
 */
public class OrderListFragment extends Fragment implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,View.OnClickListener{
    private ListView listView;
    private Context context;
    private PullToRefreshListView refreshListView;
    /**
     * Rows shown by PassengerOrderAdapter. flushListView lays them out as unfinished orders, then
     * an orderId -1 separator when finished orders exist, then finished orders.
     */
    private List<OrderBean> passengerOrderBeanList= new LinkedList<>();
    /**
     * Replaced on every flushListView with a fresh result from OrderLogic and reversed in place.
     */
    private List<OrderBean> finishedList;
    private TaxiOperDb taxiOperDb;
    private List<OrderBean> unFinfishedList;
    private View view;
    private PassengerOrderAdapter passengerOrderAdapter;
    private long userId;
    private View noOrderView;
    private final int INIT_DATA = 1;//获取第一页数据
    private final int LOAD_DATA = 2;//获取下一页数据
    private final int NO_MORE_DATA = 3;
    /**
     * Only read in this class, never reassigned, so every load asks for page 1 with 20 orders.
     */
    private int pageNumber = 1;
    private int showItemCount = 5;
    private boolean isDriver = false;
    private List<OrderBean> loadList=new LinkedList<>();
    /**
     * Handoff from the passenger fetch callback to mHandler: a non-empty server result is copied
     * here before INIT_DATA_SUCCES is sent, and the handler saves it.
     */
    private List<OrderBean> requestOrderbeans = new LinkedList<>();
    private PushReceiver pushReceiver;
    private View loadFailedView;
    private View loadingProgressBar;

    /**
     * Codes sent to mHandler. They reuse the values of INIT_DATA, LOAD_DATA and NO_MORE_DATA, but
     * only these five names are passed to sendEmptyMessage.
     */
    private final int LOAD_DATA_SUCCESS = 1;
    private final int LOAD_DATA_FAILED = 2;
    private final int NO_RESULT = 3;
    private final int INIT_DATA_SUCCES = 4;
    private final int INIT_DATA_FAILED = 5;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * fragment. The passenger load callbacks post here so that all view changes happen on that
     * thread.
     */
    Handler mHandler = new Handler(){
        public void handleMessage(Message message){
            int what = message.what;
            switch(what){
                case LOAD_DATA_SUCCESS:
                    // A successful refresh of unfinished orders shows the list, hides every other
                    // state view, and then rebuilds the rows from the database.
                    loadingProgressBar.setVisibility(View.GONE);
                    noOrderView.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    loadFailedView.setVisibility(View.GONE);
                    flushListView();
                    break;
                case LOAD_DATA_FAILED:
                    // context is null only before onCreateView has run; the toast itself uses the
                    // application context.
                    if(context!=null)
                        Toast.makeText(SynoriaApplication.getInstance(), SynoriaApplication.getInstance().getString(R.string.sAlertNetError), Toast.LENGTH_SHORT).show();
                    // After a failed status refresh the rows are still rebuilt, so cached orders
                    // stay visible with their stored states.
                    noOrderView.setVisibility(View.GONE);
                    loadingProgressBar.setVisibility(View.GONE);
                    flushListView();
                    break;
                // Only reveals the empty view and hides the spinner; the list and failed view keep
                // their visibility.
                case NO_RESULT:
                    loadingProgressBar.setVisibility(View.GONE);
                    noOrderView.setVisibility(View.VISIBLE);
                    break;
                case INIT_DATA_SUCCES:
                    loadingProgressBar.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    // The first page is written to the database here, on the UI thread, before
                    // flushListView reads it back. requestOrderbeans holds only the orders of the
                    // latest successful request.
                    TaxiOperDb.getInstance().saveOrderList(requestOrderbeans);
                    flushListView();
                    break;
                case INIT_DATA_FAILED:
                    if(context!=null)
                        Toast.makeText(SynoriaApplication.getInstance(), SynoriaApplication.getInstance().getString(R.string.sAlertNetError), Toast.LENGTH_SHORT).show();
                    // A failed first-page fetch swaps the list for the failed view, which onClick
                    // treats as a retry button.
                    refreshListView.setVisibility(View.GONE);
                    noOrderView.setVisibility(View.GONE);
                    loadFailedView.setVisibility(View.VISIBLE);
                    loadingProgressBar.setVisibility(View.GONE);
                    break;
            }
        }
    };
    /**
     * Runs for each order-state push while the fragment is resumed. It fetches the order named by
     * the "orderId" extra; getLong yields 0 if the key is absent.
     */
    private PushReceiver.PushListener pushListener = new PushReceiver.PushListener() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if(bundle!=null){
                long orderId = bundle.getLong("orderId");
                DialogShowLogic.showDialog(context,context.getString(R.string.sProcessing),true);
                 OrderLogic.getOrderBeanByOrderId(context, SettingUtil.getInstance().getUserId(), orderId, new OrderBeanListener() {
                     @Override
                     public OrderBean setOrderBean(OrderBean orderBean) {
                             // The server state is converted with Tools.getOrderUIState, and the
                             // stored copy is then replaced by deleting, saving and updating it,
                             // in that order, before the rows are rebuilt.
                             orderBean.setState(Tools.getOrderUIState(orderBean.getState()));
                             TaxiOperDb.getInstance().delOrder(orderBean.getOrderId());
                             TaxiOperDb.getInstance().saveOrder(orderBean);
                             TaxiOperDb.getInstance().updateOrder(orderBean);
                             flushListView();
                         return null;
                     }
                 });
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(com.synoria.buz.R.layout.fragment_order_list,container,false);
        context = getActivity();
        // userId and isDriver are read once per view creation, so every later load and click uses
        // these values until the view is recreated.
        userId = SettingUtil.getInstance().getUserId();
        isDriver = SettingUtil.getInstance().isDriverUI();//标记是哪种用户进入乘客或者司机
        initView(view);
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

        // A new receiver is built and registered on each resume and unregistered in onPause,
        // keeping exactly one registration while the fragment is resumed.
        pushReceiver = new PushReceiver(pushListener);
        IntentFilter filterIntent = new IntentFilter();
        filterIntent.addAction("push.action.order_state_change");
        context.registerReceiver(pushReceiver,filterIntent);

        // Every resume reloads, asking for page 1 with 20 orders per page.
        if(isDriver){//司机
            getDriverOrderList(userId,pageNumber,20);
        }else{//乘客
            getPassengerOrderList(userId,pageNumber,20);
        }
    }

    private void initView(View view) {
        context = getActivity();
        noOrderView = view.findViewById(com.synoria.buz.R.id.no_result);
        TextView textView = (TextView) view.findViewById(com.synoria.buz.R.id.no_order);
        textView.setText(getText(R.string.sNoOrder));
        refreshListView = (PullToRefreshListView) view.findViewById(com.synoria.buz.R.id.my_order_flush_list);
        // Mode DISABLED turns off the pull gestures, so refreshing happens only on resume, on a
        // push, or through the retry view.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        passengerOrderAdapter = new PassengerOrderAdapter(passengerOrderBeanList, context);
        refreshListView.setAdapter(passengerOrderAdapter);
        refreshListView.setOnItemClickListener(this);
        // Long clicks are set on the inner ListView and item clicks on the PullToRefreshListView.
        // Both handlers treat position 1 as index 0 of passengerOrderBeanList.
        listView = refreshListView.getRefreshableView();
        listView.setOnItemLongClickListener(this);
        loadFailedView = view.findViewById(com.synoria.buz.R.id.load_failed);
        loadingProgressBar = view.findViewById(com.synoria.buz.R.id.loading_progress);
        // Only the failed view gets a click listener, so it is the one id onClick handles.
        loadFailedView.setOnClickListener(this);
    }

    /** 获取司机的订单列表
     * @param userId
     * @param pageNumber
     * @param pageCount
     */
    public void getDriverOrderList(final long userId, int pageNumber, final int pageCount){
        // SettingUtil.isReq(100) decides between a full reload from the server and a refresh of
        // only the locally unfinished orders.
        boolean is =  SettingUtil.getInstance().isReq(100);
        if(is){
            //清空该用户之前的所有缓存，再保存从服务器上获取到的新的订单
            TaxiOperDb.getInstance().deleteDriverOrderById(userId);
            OrderLogic.getDriverOrderList(context, userId, pageNumber, pageCount, new OrderListListener() {
                @Override
                public List<OrderBean> getOrderList(List<OrderBean> beanList) {
                    // Each state is converted with Tools.getOrderUIState before saving, so the
                    // database and the click routing work with the converted codes.
                    for(int i=0;i<beanList.size();i++){
                        OrderBean orderBean = beanList.get(i);
                        beanList.get(i).setState(Tools.getOrderUIState(orderBean.getState()));
                    }
                    TaxiOperDb.getInstance().saveOrderList(beanList);
                    flushListView();
                    return null;
                }
            });
        }else{
            // Local path: rows are drawn from the database at once, and unfinished orders are then
            // re-synced with the server.
            passengerOrderBeanList.clear();
            finishedList = OrderLogic.getFinishedOrders();
            unFinfishedList = OrderLogic.getUnFinishedOrders();
            flushListView();
            if(unFinfishedList!=null&&unFinfishedList.size()>0){//如果未完成订单里面有记录则需要去服务器上同步订单状态
                // The blocking dialog stays up until the update callback dismisses it, on success
                // and on failure alike.
                DialogShowLogic.showDialog(context,getString(R.string.sProcessing),true);
                // The driver path passes 2 as the third argument of OrderLogic.updateOrders, where
                // the passenger path passes 1.
                OrderLogic.updateOrders(userId, unFinfishedList, 2, new HttpServicesImp.HttpRequestCallBack() {
                    @Override
                    public void onSuccess(String result,boolean isSuccess) {
                      if(isSuccess){//当获取订单列表成功的时候
                          Gson gson = new Gson();
                          OrderJson orderJson = gson.fromJson(result,OrderJson.class);
                          List<OrderBean> updateOrderBeans = orderJson.getOrders();
                          if(updateOrderBeans!=null){
                              for(int i=0;i<updateOrderBeans.size();i++){
                                   // Each returned order replaces its stored copy: delete by
                                   // orderId, convert the state, then save. Orders the server
                                   // leaves out keep their stored state.
                                   TaxiOperDb.getInstance().delOrder(updateOrderBeans.get(i).getOrderId());
                                  updateOrderBeans.get(i).setState(Tools.getOrderUIState(updateOrderBeans.get(i).getState()));
                                  TaxiOperDb.getInstance().saveOrder(updateOrderBeans.get(i));
                              }
                          }
                      }else{//获取订单列表失败
                          // An unsuccessful reply only shows a toast; the rows are still rebuilt
                          // and the dialog dismissed below.
                          Toast.makeText(SynoriaApplication.getInstance(),SynoriaApplication.getInstance().getString(R.string.sAlertGetOrderFail),Toast.LENGTH_SHORT).show();
                      }
                        flushListView();
                        DialogShowLogic.dimissDialog();
                    }
                    @Override
                    public void onFailure(HttpException e, String s) {
                        DialogShowLogic.dimissDialog();
                        flushListView();
                        Toast.makeText(SynoriaApplication.getInstance(),SynoriaApplication.getInstance().getString(R.string.sAlertNetError),Toast.LENGTH_SHORT).show();
                    }
                });
            }else{//如果是本地以前完成过的订单以前已被处理倒已完成的订单列表里面去了不需要再向服务器获取
                // With no unfinished orders, the flush above has already drawn the rows and set
                // the empty view. This second flush repeats it only when finished orders exist.
                if(finishedList!=null&&finishedList.size()>0){//如果列表不为空则可以通过调用刷新逻辑在ui类刷新
                    flushListView();
                }
            }
        }
    }
    /** 获取乘客的订单列表
     * @param userId
     * @param pageNumber
     * @param pageCount
     */
    public void getPassengerOrderList(final long userId, int pageNumber, final int pageCount){
        boolean isReq = SettingUtil.getInstance().isReq(100);
        if(isReq){
            // Rows are rebuilt from the cache before it is deleted, so the old rows stay on screen
            // while the request runs.
            flushListView();
            TaxiOperDb.getInstance().deletePassengerOrderById(userId);
            OrderLogic.getPassengerOrderList(context, userId, pageCount, pageNumber, new OrderListListener() {
                @Override
                public List<OrderBean> getOrderList(List<OrderBean> beanList) {
                    // A null list is treated as a failed request and an empty list as a user with
                    // no orders. Only a non-empty list is kept and saved through the handler.
                    if(beanList==null){
                        mHandler.sendEmptyMessage(INIT_DATA_FAILED);
                    }else if(beanList.size()==0){
                        mHandler.sendEmptyMessage(NO_RESULT);
                    }else{
                        requestOrderbeans.clear();
                        requestOrderbeans.addAll(beanList);
                        mHandler.sendEmptyMessage(INIT_DATA_SUCCES);
                    }
                    return null;
                }
            });
        }else{
            passengerOrderBeanList.clear();
            finishedList = OrderLogic.getFinishedOrders();
            unFinfishedList = OrderLogic.getUnFinishedOrders();
            flushListView();
            if(unFinfishedList!=null&&unFinfishedList.size()>0){//如果未完成订单里面有记录则需要去服务器上同步订单状态
                // Unlike the driver path, no dialog is shown here, and every outcome goes through
                // mHandler rather than touching views from the callback.
                OrderLogic.updateOrders(userId, unFinfishedList, 1, new HttpServicesImp.HttpRequestCallBack() {
                    @Override
                    public void onSuccess(String result,boolean isSuccess) {
                        // An unsuccessful or unparsable result is reported as a load failure.
                        Gson gson = new Gson();
                        OrderJson orderJson = isSuccess ? gson.fromJson(result,OrderJson.class) : null;
                        if(orderJson==null){
                            mHandler.sendEmptyMessage(LOAD_DATA_FAILED);
                            return;
                        }
                        // A parsed reply without an orders list is sent as NO_RESULT, not as a
                        // failure.
                        List<OrderBean> updateOrderBeans = orderJson.getOrders();
                        if(updateOrderBeans!=null){
                            for(int i=0;i<updateOrderBeans.size();i++){
                                TaxiOperDb.getInstance().delOrder(updateOrderBeans.get(i).getOrderId());
                                OrderBean orderBean = updateOrderBeans.get(i);
                                updateOrderBeans.get(i).setState(Tools.getOrderUIState(orderBean.getState()));
                                TaxiOperDb.getInstance().saveOrder(updateOrderBeans.get(i));
                            }
                            mHandler.sendEmptyMessage(LOAD_DATA_SUCCESS);
                        }else{
                            mHandler.sendEmptyMessage(NO_RESULT);
                        }
                    }
                    @Override
                    public void onFailure(HttpException e, String s) {
                        mHandler.sendEmptyMessage(LOAD_DATA_FAILED);
                    }
                });
            }else{//如果是本地以前完成过的订单以前已被处理倒已完成的订单列表里面去了不需要再向服务器获取
                if(finishedList!=null&&finishedList.size()>0){//如果列表不为空则可以通过调用刷新逻辑在ui类刷新
                    flushListView();
                }
            }
        }
    }


    /**
     * Re-syncs unfinished orders like the driver's local path, passing 2, but shows no dialog and
     * draws no rows first. Rows are rebuilt only once the sync finishes, or straight away when
     * only finished orders exist. With no orders at all it changes nothing on screen.
     */
    public void updateData(){
        passengerOrderBeanList.clear();
        finishedList = OrderLogic.getFinishedOrders();
        unFinfishedList = OrderLogic.getUnFinishedOrders();
        if(unFinfishedList!=null&&unFinfishedList.size()>0){//如果未完成订单里面有记录则需要去服务器上同步订单状态
            OrderLogic.updateOrders(userId, unFinfishedList, 2, new HttpServicesImp.HttpRequestCallBack() {
                @Override
                public void onSuccess(String result,boolean isSuccess) {
                    Gson gson = new Gson();
                    // An unsuccessful or unparsable reply leaves the database unchanged, but the
                    // rows are still rebuilt and the dialog dismissed.
                    OrderJson orderJson = isSuccess ? gson.fromJson(result,OrderJson.class) : null;
                    List<OrderBean> updateOrderBeans = orderJson!=null ? orderJson.getOrders() : null;
                    if(updateOrderBeans!=null) {
                        for (int i = 0; i < updateOrderBeans.size(); i++) {
                            TaxiOperDb.getInstance().delOrder(updateOrderBeans.get(i).getOrderId());
                            updateOrderBeans.get(i).setState(Tools.getOrderUIState(updateOrderBeans.get(i).getState()));
                            TaxiOperDb.getInstance().saveOrder(updateOrderBeans.get(i));
                        }
                    }
                    flushListView();
                    DialogShowLogic.dimissDialog();
                }
                @Override
                public void onFailure(HttpException e, String s) {
                    DialogShowLogic.dimissDialog();
                    flushListView();
                    Toast.makeText(SynoriaApplication.getInstance(),SynoriaApplication.getInstance().getString(R.string.sAlertNetError),Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            if(finishedList!=null&&finishedList.size()>0){//如果列表不为空则可以通过调用刷新逻辑在ui类刷新
                flushListView();
            }
        }
    }

    /**
     * Rebuilds the rows from the database through OrderLogic on every call, so any change saved
     * before it is reflected. Example: with 2 unfinished and 3 finished orders the rows become U,
     * U, separator, F, F, F, and the separator sits at index 2.
     */
    public void flushListView(){
        passengerOrderBeanList.clear();
        if(unFinfishedList!=null)
            unFinfishedList.clear();
        if(finishedList!=null)
            finishedList.clear();
        finishedList = OrderLogic.getFinishedOrders();
        unFinfishedList =OrderLogic.getUnFinishedOrders();

        // Both lists are reversed in place, so rows appear in the opposite order to what
        // OrderLogic returns.
        if(finishedList!=null&&finishedList.size()>0)
            Collections.reverse(finishedList);
        if(unFinfishedList!=null&&unFinfishedList.size()>0)
            Collections.reverse(unFinfishedList);
        //根据是否有订单显示或隐藏没有订单的提示
        if(unFinfishedList != null && finishedList != null ){
            if(unFinfishedList.size()==0&&finishedList.size()==0){//说明没有订单　需要显示没有订单
                noOrderView.setVisibility(View.VISIBLE);
            }else{
                noOrderView.setVisibility(View.GONE);
                refreshListView.setVisibility(View.VISIBLE);
            }
        }
        // The separator is added only when finished orders exist, so it never appears alone.
        if(finishedList!=null){//已完成订单前加一个orderId为-1的分隔头，它不保存到数据库中
            if(finishedList.size()!=0){
                OrderBean orderBean = new OrderBean();
                orderBean.setOrderId(-1L);
                passengerOrderBeanList.add(orderBean);
            }
            passengerOrderBeanList.addAll(finishedList);
        }
        if(unFinfishedList!=null){
            // Unfinished orders are inserted at index 0 after the finished part is built, which
            // puts them above the separator.
            passengerOrderBeanList.addAll(0,unFinfishedList);
        }
        passengerOrderAdapter.setData(passengerOrderBeanList);
        passengerOrderAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the receiver created in the matching onResume.
        context.unregisterReceiver(pushReceiver);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long l) {
        // Positions run one ahead of passengerOrderBeanList. With 2 unfinished orders the
        // separator is index 2, which is pos 3, equal to the size plus one, so the check below
        // ignores it.
        final OrderBean orderBean =passengerOrderBeanList.get(pos-1);
        if((pos) != unFinfishedList.size() + 1){
        int orderState = orderBean.getState();
        Intent intent= new Intent();
        intent.putExtra("orderBean",orderBean);
            // For a driver the target screen depends on the order state; the order itself travels
            // in the "orderBean" extra.
            if(isDriver){
                switch(orderState){
                    case 2:
                        intent.setClass(context, ReceiveOrderInfoActivity.class);
                        break;
                    case 10:
                        intent.setClass(context, NoticePayActivity.class);
                        break;
                    case 11:
                    case 12:
                        // ActivityUtils.clearDriverOrderRepeatPage runs before the map screen
                        // opens for states 11, 12 and 20.
                        ActivityUtils.clearDriverOrderRepeatPage();
                        intent.setClass(context, DriverOperMapActivity.class);
                        break;
                    case 20:
                        ActivityUtils.clearDriverOrderRepeatPage();//清除重复页面
                        intent.setClass(context, DriverOperMapActivity.class);
                        break;
                    case 30:
                        intent.setClass(context, ReadyPayActivity.class);
                        break;
                    case 60:
                        intent.setClass(context, OrderDetailActivity.class);
                        // Detail screens get a pageCode extra: 4 for state 60, 5 for 61, 62 and
                        // 71, and 3 for 100 and 110.
                        intent.putExtra("pageCode",4);
                        break;
                    case 61:
                    case 62:
                    case 71:
                        intent.setClass(context, OrderDetailActivity.class);
                        intent.putExtra("pageCode",5);
                        break;
                    case 100:
                        intent.setClass(context, OrderDetailActivity.class);
                        intent.putExtra("pageCode",3);
                        break;
                    case 110:
                        intent.setClass(context, OrderDetailActivity.class);
                        intent.putExtra("pageCode",3);
                        break;
                }
                startActivity(intent);
            }else{
                // For a passenger, states 2, 10, 11, 12, 20 and 30 all open
                // ReceiveOrderInfoActivity. States 60 and 61 open ReadyPayActivity. States 62 and
                // 71 open the detail screen with pageCode 2, and 100 and 110 open it with pageCode
                // 3.
                switch(orderState){
                        case 2:
                            intent.setClass(context, ReceiveOrderInfoActivity.class);
                            break;
                        case 10:
                        case 11:
                        case 12:
                            intent.setClass(context,ReceiveOrderInfoActivity.class);
                            break;
                        case 20:
                        case 30:
                            intent.setClass(context, ReceiveOrderInfoActivity.class);
                            break;
                        case 60:
                        case 61:
                            intent.setClass(context,ReadyPayActivity.class);
                            break;
                        case 62:
                            intent.setClass(context,OrderDetailActivity.class);
                            intent.putExtra("pageCode",2);
                            break;
                        case 71:
                            intent.setClass(context,OrderDetailActivity.class);
                            intent.putExtra("pageCode",2);
                            break;
                        case 100:
                            intent.setClass(context,OrderDetailActivity.class);
                            intent.putExtra("pageCode",3);
                            break;
                        case 110:
                            intent.setClass(context,OrderDetailActivity.class);
                            intent.putExtra("pageCode",3);
                            break;
                    }
                startActivity(intent);
            }

        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long l) {
        // Only rows after the separator, the finished orders, can be deleted. With 2 unfinished
        // orders pos must be 4 or more, which is index 3 or later. Returning true consumes every
        // long press, so onItemClick does not also fire.
        if(pos>unFinfishedList.size()+1){
            final OrderBean orderBean = passengerOrderBeanList.get(pos-1);
            final DelDialog delDialog = new DelDialog(context);
            delDialog.showDelDialog(getString(R.string.deletemap_tip1), new DelDialog.DelDialogCallback() {
                @Override
                public void onClickBack(int id) {
                    switch(id){
                        case R.id.cancel_view:
                            delDialog.dismiss();
                            break;
                        case com.synoria.buz.R.id.del_view:
                            // deleteOrder only starts an asynchronous request, so the dialog
                            // closes before the server answers.
                            deleteOrder(orderBean);
                            delDialog.dismiss();
                            break;
                    }
                }
            });
        }
        return true;
    }

    /**
     * Deletes the order on the server first, and removes the local copy only when the server
     * reports success. It then deletes the cached avatar of the other party to the order if no
     * other local order is left.
     */
    private void deleteOrder(final OrderBean orderBean) {
        DialogShowLogic.showDialog(context,context.getString(R.string.sProcessing),true);
        HttpServicesImp.getInstance().deleteOrder(userId, orderBean.getOrderId(), new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result,boolean isSuccess) {
                if(isSuccess){
                    TaxiOperDb.getInstance().delOrder(orderBean.getOrderId());
                    flushListView();
                    // OrderLogic.isHaveOtherOrder is asked only after the local delete and the row
                    // rebuild.
                    boolean isHaveOtherOrder = OrderLogic.isHaveOtherOrder(orderBean);
                    if(!isHaveOtherOrder){//表明本地没有改人的任何订单　所以就不需要在本地再这么保存头像了　删除
                        if(isDriver){//由于是在司机端的界面　所以就不需要去删除司机的头像任然保留
                            UserInfoBean userInfoBean = SettingUtil.getInstance().getUserInfoBean();
                            // The avatar file is removed only when the signed-in user's info has a
                            // non-empty native image url.
                            if(userInfoBean!=null&&!TextUtils.isEmpty(userInfoBean.getNativeImageUrl())){
                                // The avatar path is the avatar directory under the app's external
                                // files dir, plus SHA1Util.Md5 of the id as a string, plus ".png".
                                // The driver side keys it on fromUserId.
                                String avatarPath = Tools.getAvatarPath(context.getExternalFilesDir(null).getAbsolutePath())+ SHA1Util.Md5(orderBean.getFromUserId()+"")+".png";
                                File decFileDir = new File(avatarPath);
                                if(decFileDir.exists()){
                                    decFileDir.delete();
                                }
                            }
                        }else{//由于是在乘客端所以需要删除对应查看的司机的头像
                            UserInfoBean userInfoBean = SettingUtil.getInstance().getUserInfoBean();
                            if(userInfoBean!=null&&!TextUtils.isEmpty(userInfoBean.getNativeImageUrl())){
                                // The passenger side keys the avatar path on toUserId.
                                String avatarPath = Tools.getAvatarPath(context.getExternalFilesDir(null).getAbsolutePath())+ SHA1Util.Md5(orderBean.getToUserId()+"")+".png";
                                File decFileDir = new File(avatarPath);
                                if(decFileDir.exists()){
                                    decFileDir.delete();
                                }
                            }
                        }
                    }
                }
                // The dialog is dismissed whether or not the server reported success; an
                // unsuccessful reply leaves the order in place with no message.
                DialogShowLogic.dimissDialog();
            }
            @Override
            public void onFailure(HttpException e, String s) {
                DialogShowLogic.dimissDialog();
                Toast.makeText(SynoriaApplication.getInstance(),SynoriaApplication.getInstance().getString(R.string.sAlertNetError),Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch(id){
            case com.synoria.buz.R.id.load_failed:
                if(isDriver){//司机
                    getDriverOrderList(userId,pageNumber,20);
                }else{//乘客
                    // Only the passenger retry shows the spinner and hides the failed view first;
                    // its handler messages hide the spinner again. The driver retry leaves these
                    // views as they are.
                    loadingProgressBar.setVisibility(View.VISIBLE);
                    loadFailedView.setVisibility(View.GONE);
                    getPassengerOrderList(userId,pageNumber,20);
                }
                break;
        }
    }
}
