/*
 * Shows a paged list of orders for the type field, loading pages of ten through HttpServicesImp
 * and saving each received page into OrderOperDb. Network callbacks and a background database read
 * do not update views themselves; they post coded messages to mHandler, whose handleMessage
 * updates mList, the adapter and the loading, failure and empty views. initData starts a new
 * request generation by bumping requestFlag and fetching page 0, while loadMore appends the next
 * page when the adapter's scroll-to-last callback fires. Responses from an older generation are
 * dropped, and the flags isLoadingMore, isScrollBottom and isNotMoreData decide when another page
 * may be requested.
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

import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.db.OrderOperDb;
import com.synoria.map.AttractionOrderDetailActivity;
import com.synoria.map.HotelOrderDetailActivity;
import com.synoria.map.adapters.OrderAdapter;
import com.synoria.map.bean.MyOrderBean;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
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

public class AllOrderFragment extends Fragment implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ListView> {

    private  ListView refreshableView;
    private PullToRefreshListView refreshListView;
    private View footerView;
    /**
     * Tag that addFooterView uses to tell whether the footer is currently attached to the list.
     */
    private String footerTag="footerview";
    /**
     * Zero-based page index sent to the server; count is the page size, so page 2 asks for orders
     * 20 to 29.
     */
    private int page=0;
    private int count=10;
    private List<MyOrderBean> mList=new ArrayList<>();
    private OrderAdapter mAdapter;
    /**
     * Generation counter that only initData increments; each callback compares its captured value
     * against it and ignores its result once a newer initData has started.
     */
    private int requestFlag=0;
    /**
     * Starts true so the scroll-to-last callback requests nothing until the first server answer
     * clears it.
     */
    private boolean isLoadingMore=true;
    private View loadFailView,noResultView;
    private  ProgressBar loadingBar;
    private String type=null;
    private TextView firstToolTipTv;
    private TextView secondToolTipTv;
    private Activity mActivity;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mActivity=getActivity();
        View view= inflater.inflate(com.synoria.buz.R.layout.fragment_ticket_view,null);
        initView(view);

        return view;
    }

    private void initView(View view){
        footerView = LayoutInflater.from( mActivity).inflate( com.synoria.buz.R.layout.list_footer_view, null);  //加载listview底部布局
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        refreshListView=(PullToRefreshListView)view.findViewById(com.synoria.buz.R.id.refresh_list_view);
        // Only pull-from-start is enabled, so paging comes from the adapter's scroll callback
        // rather than from onPullUpToRefresh.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(this);
        refreshableView = refreshListView.getRefreshableView();
        noResultView = view.findViewById(R.id.no_result_view);
		firstToolTipTv = (TextView)view.findViewById(R.id.first_tooltip_tv);
		secondToolTipTv = (TextView)view.findViewById(R.id.second_tooltip_tv);
		firstToolTipTv.setText(R.string.sNoOrder);

        loadingBar=(ProgressBar) view.findViewById(R.id.progress_img);
        loadFailView = view.findViewById(com.synoria.buz.R.id.layout_fail);
        loadFailView.setOnClickListener(this);
        refreshableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions are one ahead of mList indexes, so position 1 maps to
                // mList.get(0); the offset accounts for one row placed before the orders.
                MyOrderBean myOrderBean =mList.get(position-1);
                String type=myOrderBean.getType();
                myOrderBean.getPayStatus();
                Intent intent=new Intent();
                // Ecab orders, and Viator orders without a voucher key, do nothing when tapped;
                // the Viator check calls getViator() and so needs it to be non-null.
                if(TextUtils.equals(type, "Ecab")){
                    // Ecab 订单不打开详情页
                }else if(TextUtils.equals(type,"Expedia")){
                    intent.setClass(mActivity, HotelOrderDetailActivity.class);
                    intent.putExtra("MyOrderBean",myOrderBean);
                    startActivity(intent);
                }else if(TextUtils.equals(type,"Viator") && !TextUtils.isEmpty(myOrderBean.getViator().getVoucherKey())){
                    intent.setClass(mActivity, AttractionOrderDetailActivity.class);
                    intent.putExtra("MyOrderBean",myOrderBean);
                    startActivity(intent);
                }

            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity=getActivity();
        // The adapter is given the same mList instance, so every change to mList must be followed
        // by notifyDataSetChanged for the rows to update.
        mAdapter = new OrderAdapter(getActivity(), mList);
        refreshListView.setAdapter(mAdapter);
        mAdapter.setCallback(callback);
        mAdapter.setListView(refreshableView);
        initData();
        // The local load runs after the network request starts. LOCAL_DATA is dropped once the
        // server has answered, and INIT_DATA clears the list, so cached rows only last until then.
        getLocalList();
    }

    /**
     * Puts the screen back into its first-load state, with only the spinner visible, and then
     * starts a fresh page-0 request; the failure view's click calls it.
     */
    private void resetData(){
        isLoadingMore=true;
        isScrollBottom = false;
        isNotMoreData=false;
        page=0;
        loadingBar.setVisibility(View.VISIBLE);
        loadFailView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.GONE);
        noResultView.setVisibility(View.GONE);
        initData();
    }

    private void addFooterView(String text) {
        // The footer is looked up by its tag; one scrolled off the list is not found, so it is
        // removed before it is added, and repeated loads do not stack duplicate footers.
        View view = refreshableView.findViewWithTag(footerTag);
        if (view == null) {
            refreshableView.removeFooterView(footerView);
            refreshableView.addFooterView(footerView);
        }
        // A null text leaves whatever the footer showed before, such as the loading text.
        TextView textView = (TextView) footerView
                .findViewById(com.synoria.buz.R.id.more_text);
        if (text != null) {
            textView.setText(text);
        }
    }

    /**
     * Message codes that the HTTP callbacks and the database thread send to mHandler; each case
     * below owns the view changes for one outcome.
     */
    private final int LOAD_FAIL = 1, INIT_DATA = 2,LOAD_MORE_FAIL=4,LOAD_MORE_DATA=5,NO_MORE_DATA=6,NO_DATA=3,LOCAL_DATA=7;
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case LOAD_FAIL:
                refreshListView.onRefreshComplete();
                loadingBar.setVisibility(View.GONE);
                // The failure view replaces the list only when nothing is shown; cached rows or
                // earlier pages stay visible after a failed refresh.
                if(mList.size()==0){
                    loadFailView.setVisibility(View.VISIBLE);
                    refreshListView.setVisibility(View.GONE);
                }
                noResultView.setVisibility(View.GONE);
                break;
            // A successful page 0 replaces everything in mList, including any cached rows, and
            // drops any footer left by earlier paging.
            case INIT_DATA:
            	isLoadingMore = false;
                isServerDataShown=true;
                refreshableView.removeFooterView(footerView);
                loadingBar.setVisibility(View.GONE);
                refreshListView.onRefreshComplete();
                mList.clear();
                List<MyOrderBean> newList = (List<MyOrderBean>) msg.obj;
                if (newList != null) {
                    mList.addAll(newList);
                    // Each received page is written to the local store, which getLocalList reads
                    // back on a later start.
                    OrderOperDb.getInstance().saveOrUpdateAll(newList);
                    mAdapter.notifyDataSetChanged();
                }
                loadFailView.setVisibility(View.GONE);
                refreshListView.setVisibility(View.VISIBLE);
                noResultView.setVisibility(View.GONE);
                break;
            case NO_DATA:
                isServerDataShown=true;
                loadingBar.setVisibility(View.GONE);
                loadFailView.setVisibility(View.GONE);
                refreshListView.setVisibility(View.GONE);
                noResultView.setVisibility(View.VISIBLE);
                // Setting this blocks the scroll-to-last callback, so an empty result never
                // triggers loadMore. Only a reload through initData clears this flag again.
                isScrollBottom=true;
                break;
            // Clearing isLoadingMore without touching page lets the next scroll to the end retry,
            // since loadMore has already rolled page back.
            case LOAD_MORE_FAIL:
                refreshListView.onRefreshComplete();
                isLoadingMore=false;
                addFooterView(mActivity.getString(R.string.sLoadFailed));
                break;
            case LOAD_MORE_DATA:
                refreshListView.onRefreshComplete();
                isLoadingMore=false;
                List<MyOrderBean> moreList = (List<MyOrderBean>) msg.obj;
                if (moreList != null) {
                    // New rows are appended after the existing ones; the list is not cleared,
                    // because this page continues the current generation.
                    mList.addAll(moreList);
                    mAdapter.notifyDataSetChanged();
                    OrderOperDb.getInstance().saveOrUpdateAll(moreList);
                }
                break;
            case NO_MORE_DATA:
                // isLoadingMore is left true here, and these two flags also block the scroll
                // callback; only initData or resetData clears them.
                isNotMoreData=true;
                isScrollBottom=true;
                refreshListView.onRefreshComplete();
                addFooterView(mActivity.getString(R.string.sNoMoreData));
                break;
            case LOCAL_DATA:
                List<MyOrderBean> localList = (List<MyOrderBean>) msg.obj;
                // Cached rows are shown only before any server answer; isServerDataShown is never
                // set back to false in this class, so later local loads are ignored.
                if (localList != null && localList.size()!=0 && !isServerDataShown) {
                     loadFailView.setVisibility(View.GONE);
                     loadingBar.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    mList.addAll(localList);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;

            }
        }
    };
    /**
     * Set once an empty page arrives during paging, which stops any further load-more request.
     */
    private boolean isNotMoreData;
    /**
     * Becomes true after the first INIT_DATA or NO_DATA, so cached rows cannot be added after
     * server data.
     */
    private boolean isServerDataShown;
    private boolean isScrollBottom;
    /**
     * Example: requestFlag goes from 3 to 4 on a pull refresh, so a page-2 response captured with
     * 3 is discarded when it arrives.
     */
    private void initData(){
        isNotMoreData=false;
        isScrollBottom=false;
        requestFlag++;
        final int request=requestFlag;
        isLoadingMore=true;
        page=0;
         HttpServicesImp.getInstance().getOrderByTypeByPage(page, count, type, new HttpServicesImp.HttpRequestCallBack() {
             @Override
             public void onSuccess(String result, boolean isSuccess) {
                 try {
                     JSONObject object = new JSONObject(result);
                     // A missing orderInfor array or bad JSON throws and goes to the catch block.
                     JSONArray orderarray = object.getJSONArray("orderInfor");
                     List<MyOrderBean> orderList = new Gson().fromJson(orderarray.toString(), new TypeToken<List<MyOrderBean>>() {
                     }.getType());
                     if (request == requestFlag) {
                         Message message = mHandler.obtainMessage();
                         if (orderList == null || orderList.size()==0) { //没有数据
                             message.what = NO_DATA;
                         }else{
                             message.what = INIT_DATA;
                             message.obj = orderList;
                         }
                         mHandler.sendMessage(message);
                     }

                 } catch (Exception e) {
                     e.printStackTrace();
                     if(request==requestFlag){
                         // A response that arrived but could not be parsed counts as an empty
                         // result; only a failed transport shows the failure view.
                         if(isSuccess){
                             mHandler.sendEmptyMessage(NO_DATA);
                         }else{
                             mHandler.sendEmptyMessage(LOAD_FAIL);
                         }
                     }
                 }
             }

             @Override
             public void onFailure(HttpException exception, String result) {
                 if(request==requestFlag){
                     mHandler.sendEmptyMessage(LOAD_FAIL);
                 }
             }
         });
     }

    ScrollToLastCallback callback = new ScrollToLastCallback() {
        @Override
        public void onScrollToLast(Integer pos) {
            // Any one flag stops the request: a page is already loading, the result was empty, or
            // the last page was reached.
            if (isLoadingMore || isScrollBottom || isNotMoreData) {
                return;
            }
            isLoadingMore = true;
            addFooterView(mActivity.getString(R.string.loading));
            loadMore();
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
         // The refresh starts one second after the pull; the pull indicator stays until a handler
         // case calls onRefreshComplete.
         mHandler.postDelayed(new Runnable() {
             @Override
             public void run() {
                 initData();
             }
         },1000);
        
    }

    /**
     * Never called, because the list is set to pull from the start only.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    private void loadMore(){
        // The page is incremented before the request and rolled back when the request fails.
        // After LOAD_MORE_FAIL, the next scroll asks for the same page again.
        page+=1;
        // loadMore only reads the generation and does not bump it, so a refresh started while it
        // is in flight makes its result stale.
        final  int request= requestFlag;
        HttpServicesImp.getInstance().getOrderByTypeByPage(page, count, type, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                Debuglog.i("@@@",result);
                try {
                    JSONObject object = new JSONObject(result);
                    JSONArray orderarray = object.getJSONArray("orderInfor");
                    List<MyOrderBean> orderList = new Gson().fromJson(orderarray.toString(), new TypeToken<List<MyOrderBean>>() {
                    }.getType());
                    if (request == requestFlag) {
                        Message message = mHandler.obtainMessage();
                        // Paging stops only at an empty page: with 25 orders, pages 0 to 2 return
                        // 10, 10 and 5, and only the request for page 3 gives NO_MORE_DATA.
                        if (orderList == null||orderList.size()==0) { //已经没有更多数据
                            message.what = NO_MORE_DATA;
                        } else {
                            message.what = LOAD_MORE_DATA;
                        }
                        // The list is attached in both cases, but the NO_MORE_DATA case never
                        // reads it.
                        message.obj=orderList;
                        mHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (request ==requestFlag) {
                        // A parse failure on a response that arrived ends paging and keeps the
                        // page number; only a failed transport rolls page back for a retry.
                        if(isSuccess){
                            mHandler.sendEmptyMessage(NO_MORE_DATA);
                        }else{
                            page-=1;
                            mHandler.sendEmptyMessage(LOAD_MORE_FAIL);
                        }

                    }
                }
            }

            @Override
            public void onFailure(HttpException exception, String result) {
                // The page is rolled back only for the current request generation; a stale
                // load-more failure still reaches the handler and shows the failed footer.
                if (request == requestFlag) {
                    page -= 1;
                }
                mHandler.sendEmptyMessage(LOAD_MORE_FAIL);
                Debuglog.i("@@@",result);
            }
        });

    }

    /**
     * 加载本地数据
     */
    private void getLocalList(){
        // The database read runs on its own thread, and its result reaches the views only through
        // a LOCAL_DATA message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This local list hides the mList field; an empty or null result sends no message
                // at all.
                List<MyOrderBean> mList= OrderOperDb.getInstance().findAllOrderByType(type);
                if(mList!=null && mList.size()!=0){
                    Message message=mHandler.obtainMessage();
                    message.what=LOCAL_DATA;
                    message.obj=mList;
                    mHandler.sendMessage(message);
                }
            }
        }).start();
        
    }

}
