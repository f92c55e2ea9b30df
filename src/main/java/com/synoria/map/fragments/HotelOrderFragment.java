/*
 * Lists the user's orders of one type page by page in a pull-to-refresh list. initData fetches
 * page 0 and loadMore fetches the following pages through HttpServicesImp. Each reply's
 * "orderInfor" array is parsed with Gson and passed to mHandler as a message code, and the handler
 * then updates the list, the visible views and the local order store. requestFlag ties each reply
 * to the request that sent it, and three flags gate the adapter's scroll-to-last callback. Tapping
 * an order opens a payment screen or a detail screen, the latter after native place lookups.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.db.OrderOperDb;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.CreditCardPayActivity;
import com.synoria.map.HotelOrderDetailActivity;
import com.synoria.map.adapters.OrderAdapter;
import com.synoria.map.bean.MyOrderBean;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.common.utils.tools.ToastUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.dorlanor.R;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * mList is the one list the adapter displays; the code below changes it only inside mHandler's
 * handleMessage.
 */
public class HotelOrderFragment extends Fragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView refreshListView;
    private ListView refreshableView;
    private View noResultView;
    private ProgressBar loadingBar;
    private View loadFailView;
    private Activity mActivity;
    private OrderAdapter mAdapter;
    private View footerView;
    /**
     * addFooterView looks for this tag to tell whether the footer is already attached to the list.
     */
    private String footerTag = "footerview";
    /**
     * page is zero-based: initData asks for page 0 and each loadMore asks for the next, count
     * orders at a time.
     */
    private int page = 0;
    private int count = 10;
    private boolean isLoadingMore;
    private List<MyOrderBean> mList = new ArrayList<MyOrderBean>();
    /**
     * Each initData raises this counter, and a reply is acted on only if the counter still equals
     * the value captured when its request was sent.
     */
    private int requestFlag = 0;
    private boolean isNotMoreData;
    /**
     * Sent to the server and used for the local store lookup, so only orders of this type are
     * listed.
     */
    private String type="Expedia";
    /**
     * Written by getNativeData from the first recommended POI's picture path and id.
     */
    String hotelThumUrl="";
    /**
     * Message codes for mHandler; they must stay distinct because handleMessage switches on them.
     */
    private final int LOAD_FAIL = 1;
    private final int INIT_DATA = 2;
    private final int LOAD_MORE_FAIL = 4;
    private final int LOAD_MORE_DATA = 5;
    private final int NO_MORE_DATA = 6;
    private final int NO_DATA = 3;
    private final int LOCAL_DATA = 7;
    /**
     * Set once the server reports no orders or no more orders; it stops onScrollToLast from
     * starting another page.
     */
    private boolean isScrollBottom;
    private TextView firstToolTipTv;
    private TextView secondToolTipTv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mActivity = getActivity();
        View view = inflater.inflate(com.synoria.buz.R.layout.fragment_ticket_view, null);
        initView(view);
        return view;
    }
    private void initView(View view){
        // The footer is inflated once and reused; addFooterView attaches it and INIT_DATA detaches
        // it.
        footerView = LayoutInflater.from(mActivity).inflate(com.synoria.buz.R.layout.list_footer_view, null);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        refreshListView = (PullToRefreshListView) view.findViewById(com.synoria.buz.R.id.refresh_list_view);
        // Only pull-down refresh is enabled, so onPullUpToRefresh never does anything; further
        // pages come from the adapter's scroll callback.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(this);
        refreshableView = refreshListView.getRefreshableView();
        noResultView = view.findViewById(R.id.no_result_view);
        firstToolTipTv = (TextView) view.findViewById(R.id.first_tooltip_tv);
        firstToolTipTv.setText(R.string.sNoOrder);
        secondToolTipTv = (TextView) view.findViewById(R.id.second_tooltip_tv);
        loadingBar = (ProgressBar)view.findViewById(R.id.progress_img);
        loadFailView = view.findViewById(com.synoria.buz.R.id.layout_fail);
        loadFailView.setOnClickListener(this);
        refreshableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The subtraction assumes one header row sits before the orders, so position 1 is
                // mList index 0.
                final MyOrderBean myOrderBean = mList.get(position-1);
                String type = myOrderBean.getType();
                myOrderBean.getPayStatus();
                Intent intent = new Intent();
                // Taps on orders of the "Ecab" and "Viator" types do nothing.
                if (TextUtils.equals(type, "Ecab")) {
                } else if (TextUtils.equals(type,"Expedia")) {
                    if (myOrderBean.getExpedia().getItineraryId() == -1||myOrderBean.getExpedia().getItineraryId() == 0) {//进入确认支付的界面
                        intent.setClass(mActivity, CreditCardPayActivity.class);
                        intent.putExtra("orderInfor", myOrderBean);
                        intent.putExtra("Expedia", true);
                        intent.putExtra("FromOrderList", true);
                        // Price and currency come from the Expedia chargeable rate, with the
                        // currency string converted by UnitConvert.
                        intent.putExtra("price", myOrderBean.getExpedia().getChargeableRate());
                        intent.putExtra("unit",UnitConvert.getCurrencyByStr(myOrderBean.getExpedia().getChargeableCurrency()));
                        startActivity(intent);
                        // Returning here keeps an unpaid order from also opening the detail screen
                        // below.
                        return;
                    }
                    if (myOrderBean.getExpedia().getItineraryId() == 0) {
                        ToastUtils.showToast(mActivity, getString(R.string.sWrongExpediaOrderTip));
                        return;
                    }
                    intent.setClass(mActivity, HotelOrderDetailActivity.class);
                    intent.putExtra("expediaOrderBean", myOrderBean.getExpedia());
                    // With stored place info, the hotel is looked up natively by name and
                    // coordinates, and getNativeData starts the activity once the address is
                    // known.
                    if (myOrderBean.getExpedia() != null&&myOrderBean.getExpedia().getAdditionalInfo()!=null) {
                        StaticPOIInfo staticPOIInfo = new StaticPOIInfo();
                        staticPOIInfo.m_sStaticName = myOrderBean.getExpedia().getAdditionalInfo().getStaticName();
                        // The cast drops the fraction, so 12.9 becomes 12.
                        staticPOIInfo.m_nStaticLat = (int)myOrderBean.getExpedia().getAdditionalInfo().getStaticLat();
                        staticPOIInfo.m_nStaticLng = (int)myOrderBean.getExpedia().getAdditionalInfo().getStaticLng();
                        getNativeData(staticPOIInfo, intent);
                    } else {
                        // Without place info the detail screen opens at once with an empty
                        // thumbnail and address.
                        intent.putExtra("orderThumb","");
                        intent.putExtra("hotelWholeAddress","");
                        startActivity(intent);
                    }
                }else if (TextUtils.equals(type,"Viator")){

                }
            }
        });
    }

    /**
     * Runs the native lookups on zorroHandler's thread, adds the address to the given intent and
     * starts it from there, so the caller must not start the intent itself.
     */
    public void getNativeData(final StaticPOIInfo staticPOIInfo,final Intent intent){
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // The POI id found from the static info selects the recommendation, whose item id,
                // point and type then select the detail record.
                int poiId = CTopWnd.GetPoiIDByStaticInfo(staticPOIInfo);
                int[]poiIds = {poiId};
                RecommendPOIBean[] recommendPOIBeen = CTopWnd.GetRecommendInfoByPoiIds(poiIds);
                // Index 0 is read without a length check, so the lookup must return at least one
                // recommendation.
                hotelThumUrl = Tools.getOnlinePicUrl(recommendPOIBeen[0].m_sOnlineRelativePath, recommendPOIBeen[0].m_lPicId+"", false);

                // m_fPtX and m_fPtY are passed as the coordinate arguments.
                POIDetailInfoBean poiDetailInfoBean = CTopWnd.GetPoiDetailById((int) recommendPOIBeen[0].m_lItemId, recommendPOIBeen[0].m_fPtX, recommendPOIBeen[0].m_fPtY, 0, recommendPOIBeen[0].m_OrigPoitype, 0, 0);
                intent.putExtra("hotelWholeAddress", poiDetailInfoBean.m_strAddress);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        // The adapter is built on the same mList instance, so the handler's changes appear after
        // notifyDataSetChanged.
        mAdapter = new OrderAdapter(getActivity(), mList);
        refreshListView.setAdapter(mAdapter);
        mAdapter.setCallback(callback);
        // The adapter gets the list view and callback so it can report when the last row is
        // reached.
        mAdapter.setListView(refreshableView);
        initData();
    }

    /**
     * Clears the paging flags and shows only the loading bar before fetching page 0 again; the
     * fail view's click listener calls it.
     */
    private void resetData() {
        isLoadingMore = false;
        isScrollBottom =false;
        isNotMoreData = false;
        page = 0;
        loadingBar.setVisibility(View.VISIBLE);
        loadFailView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.GONE);
        noResultView.setVisibility(View.GONE);
        initData();
    }
    private void addFooterView(String text) {
        // The tag lookup keeps the footer from being added twice; removing first clears any stale
        // attachment.
        View viewWithTag = refreshableView.findViewWithTag(footerTag);
        if (viewWithTag == null) {
            refreshableView.removeFooterView(footerView);
            refreshableView.addFooterView(footerView);
        }
        TextView  textView = (TextView) footerView.findViewById(com.synoria.buz.R.id.more_text);
        // A null text leaves the footer's current message in place.
        if (text != null) {
            textView.setText(text);
        }
    }
    /**
     * Loads page 0 to replace the whole list, and is used for first load, retry and pull-down
     * refresh.
     */
    private void initData(){
        isNotMoreData = false;
        isScrollBottom = false;
        requestFlag++;
        // Capturing the new counter value means any older initData or loadMore reply still in
        // flight is ignored.
        final int request = requestFlag;
        // isLoadingMore stays true until the handler answers, so scrolling cannot start loadMore
        // during the first load.
        isLoadingMore = true;
        page = 0;
        HttpServicesImp.getInstance().getOrderByTypeByPage(page, count, type, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray orderarray = jsonObject.getJSONArray("orderInfor");
                    Gson gson = new Gson();
                    List<MyOrderBean> orderList = gson.fromJson(orderarray.toString(), new TypeToken<List<MyOrderBean>>() {
                    }.getType());
                    if (request == requestFlag) {
                        Message message = mHandler.obtainMessage();
                        // An empty or missing array shows the no-orders view; otherwise the parsed
                        // list travels in message.obj.
                        if (orderList == null || orderList.size() == 0) {
                            message.what = NO_DATA;
                        } else {
                            message.what = INIT_DATA;
                            message.obj = orderList;
                        }
                        mHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (request == requestFlag) {
                        // A reply the server marked successful that fails to parse is shown as no
                        // orders; any other failure shows the fail view.
                        if(isSuccess) {
                            mHandler.sendEmptyMessage(NO_DATA);
                        }else {
                            mHandler.sendEmptyMessage(LOAD_FAIL);
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException exception, String result) {
                if (request == requestFlag) {
                    mHandler.sendEmptyMessage(LOAD_FAIL);
                }
            }
        });
    }
    /**
     * Created without a looper argument, so messages are handled on the thread that built the
     * fragment, which is where the views are changed.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case LOAD_FAIL:
                    isLoadingMore = false;
                    refreshListView.onRefreshComplete();
                    loadingBar.setVisibility(View.GONE);
                    // The fail view replaces the list only when nothing is shown yet; otherwise
                    // the existing orders stay visible.
                    if (mList.size() == 0) {
                        loadFailView.setVisibility(View.VISIBLE);
                        refreshListView.setVisibility(View.GONE);
                    }
                    noResultView.setVisibility(View.GONE);
                    break;
                case INIT_DATA:
                    isLoadingMore = false;
                    // A fresh first page removes any footer left by earlier paging.
                    refreshableView.removeFooterView(footerView);
                    loadingBar.setVisibility(View.GONE);
                    refreshListView.onRefreshComplete();
                    // The list is replaced, not extended, so a refresh never shows duplicate
                    // orders.
                    mList.clear();
                    List<MyOrderBean> newList = (List<MyOrderBean>) msg.obj;
                    if (newList != null) {
                        mList.addAll(newList);
                        // Each page received from the server is also written to OrderOperDb.
                        OrderOperDb.getInstance().saveOrUpdateAll(newList);
                        mAdapter.notifyDataSetChanged();
                    }
                    loadFailView.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    noResultView.setVisibility(View.GONE);
                    break;
                case NO_DATA:
                    loadingBar.setVisibility(View.GONE);
                    loadFailView.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.GONE);
                    noResultView.setVisibility(View.VISIBLE);
                    // With no orders at all, scrolling must not request page 1.
                    isScrollBottom = true;
                    break;
                case LOAD_MORE_FAIL:
                    refreshListView.onRefreshComplete();
                    isLoadingMore = false;
                    // The footer shows the load-failed text; isLoadingMore is cleared so the next
                    // scroll to the end retries.
                    addFooterView(mActivity.getString(R.string.sLoadFailed));
                    break;
                case LOAD_MORE_DATA:
                    refreshListView.onRefreshComplete();
                    isLoadingMore = false;
                    List<MyOrderBean> moreList = (List<MyOrderBean>) msg.obj;
                    if(moreList != null) {
                        mList.addAll(moreList);
                        mAdapter.notifyDataSetChanged();
                        OrderOperDb.getInstance().saveOrUpdateAll(moreList);
                    }
                    break;
                case NO_MORE_DATA:
                    // Both flags are set, so onScrollToLast stops paging until initData clears
                    // them.
                    isNotMoreData = true;
                    isScrollBottom = true;
                    refreshListView.onRefreshComplete();
                    addFooterView(mActivity.getString(R.string.sNoMoreData));
                    break;
                case LOCAL_DATA:
                    List<MyOrderBean> localList = (List<MyOrderBean>) msg.obj;
                    // Cached orders are appended only when some exist, and they then replace the
                    // loading or fail state with the list.
                    if(localList != null&&localList.size()!=0){
                        loadFailView.setVisibility(View.GONE);
                        loadingBar.setVisibility(View.GONE);
                        refreshListView.setVisibility(View.VISIBLE);
                        mList.addAll(localList);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case com.synoria.buz.R.id.layout_fail:
                resetData();
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The refresh starts after a 1000 ms delay on mHandler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }, 1000);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }
    ScrollToLastCallback callback = new ScrollToLastCallback() {
        @Override
        public void onScrollToLast(Integer pos) {
            // A new page is requested only when no load is running, the list has not ended and no
            // empty result has been seen.
            if (!isLoadingMore && !isScrollBottom && !isNotMoreData) {
                isLoadingMore = true;
                addFooterView(mActivity.getString(R.string.loading));
                loadMore();
            }
        }
    };

    private void loadMore() {
        // page advances before the request; if the request fails it is stepped back, so a failed
        // page 1 returns page to 0 and the next scroll asks for page 1 again.
        page += 1;
        // loadMore keeps the current counter instead of raising it, so a refresh started meanwhile
        // makes this reply stale.
        final int request = requestFlag;
        HttpServicesImp.getInstance().getOrderByTypeByPage(page, count, type, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                Debuglog.i("@@@", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray orderarray = jsonObject.getJSONArray("orderInfor");
                    Gson gson = new Gson();
                    List<MyOrderBean> orderList = gson.fromJson(orderarray.toString(), new TypeToken<List<MyOrderBean>>() {
                    }.getType());
                    if (request == requestFlag) {
                        Message message = mHandler.obtainMessage();
                        if (orderList == null || orderList.size() == 0) {
                            message.what = NO_MORE_DATA;
                        } else {
                            message.what = LOAD_MORE_DATA;
                        }
                        // obj is set in both cases, but the NO_MORE_DATA branch of the handler
                        // ignores it.
                        message.obj = orderList;
                        mHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (request == requestFlag) {
                        // A successful reply that cannot be parsed ends paging; a failed one rolls
                        // page back for a retry.
                        if(isSuccess) {
                            mHandler.sendEmptyMessage(NO_MORE_DATA);
                        }else {
                            page -= 1;
                            mHandler.sendEmptyMessage(LOAD_MORE_FAIL);
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException exception, String result) {
                if (request == requestFlag) {
                    page -= 1;
                }
                mHandler.sendEmptyMessage(LOAD_MORE_FAIL);
                Debuglog.i("@@@", result);
            }
        });
    }

    /**
     * Reads the stored orders of this type on a new thread and posts LOCAL_DATA only when the
     * result is not empty.
     */
    private void getLocalList(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This local variable hides the field of the same name, so the shown list is
                // changed only by the handler.
                List<MyOrderBean> mList = OrderOperDb.getInstance().findAllOrderByType(type);
                if(mList!=null&&mList.size()!=0){
                    Message message = mHandler.obtainMessage();
                    message.what = LOCAL_DATA;
                    message.obj = mList;
                    mHandler.sendMessage(message);
                }
            }
        }).start();
    }

}
