/*
 * Lists the signed-in user's paid trip-sharing orders in a pull-to-refresh list. getData runs when
 * the view is built, on every resume and on each pull-down. It requests up to page orders starting
 * at page number 0, and on a "00" reply replaces the whole shared list, which the adapter then
 * redraws. The adapter reports when the list is scrolled to its end through callback, which shows
 * a loading footer unless an earlier load already marked the end. addFooterView manages that one
 * footer view for both the loading text and the no-more-data text.
 */
package com.synoria.tripsharing.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.tripsharing.adapter.MyOrdersAdapter;
import com.synoria.tripsharing.bean.MyOrdersBean;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpUtiils;
import com.synoria.utils.SettingUtil;
import com.synoria.views.MarqueeTextView;
import com.google.gson.Gson;
import com.dorlanor.R;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own pull-to-refresh listener and click listener.
 */
public class PublicMyOrderFragment extends Fragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>{
    private MarqueeTextView TopBarTitle;
    private ImageView btnBack;
    private PullToRefreshListView refreshListView;
    private Context mContext;
    private ListView refreshableView;
    private String footerTag = "footerview";
    private View footerView;
    /**
     * Handed to the adapter by reference in initData, so loads clear and refill this same list
     * instead of replacing it.
     */
    private List<MyOrdersBean.OrderInfor> mOrderInforList=new ArrayList<>();
    /**
     * Lets callback show the loading footer only once; no shown code sets it back to true.
     */
    private boolean isFooter = true;
    /**
     * Set once a load returns fewer than page orders; from then on callback adds no loading
     * footer.
     */
    private boolean isScrollBottom = false;

    private View noResultView;
    private ProgressBar loadingBar;
    private View loadFailView;
    private LinearLayout linNoMoreResultTip;
    private MyOrdersAdapter mAdapter;
    /**
     * The count argument is not used; only the two flags decide whether the footer appears.
     */
    ScrollToLastCallback callback = new ScrollToLastCallback() {
        @Override
        public void onScrollToLast(Integer counts) {
            if (!isScrollBottom && isFooter) {
                isFooter=false;
                addFooterView(getString(R.string.loading));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(com.synoria.buz.R.layout.fragement_my_oders,container,false);
        mContext = getContext();
        initView(view);
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // On first display this follows the getData call made from initView, so two requests are
        // sent and whichever reply arrives last fills the list.
        getData();
    }
    private void initView(View view) {
        // Inflated without a parent so it can be attached to and detached from the ListView as a
        // footer.
        footerView = LayoutInflater.from(mContext).inflate(com.synoria.buz.R.layout.list_footer_view,
                null);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        refreshListView = (PullToRefreshListView) view.findViewById(com.synoria.buz.R.id.refresh_list_view);
        // Only the pull-down gesture is enabled, which is why onPullUpToRefresh is empty.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(this);
        refreshableView = refreshListView.getRefreshableView();
        noResultView = view.findViewById(R.id.no_result_view);
        loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);
        loadFailView = view.findViewById(com.synoria.buz.R.id.layout_fail);
        loadFailView.setOnClickListener(this);
        linNoMoreResultTip = (LinearLayout) view.findViewById(R.id.lin_no_more_data);
        initData();
        getData();
    }
    private void initData() {
        mAdapter=new MyOrdersAdapter(getActivity(),mOrderInforList,refreshableView);
        mAdapter.setCallback(callback);
        refreshListView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Blanks the footer text, attaching the footer if it is absent, before the reload that may
        // set the text again.
        addFooterView("");
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    }
    private void addFooterView(String countStr) {
        // The footer is found by its tag while shown and removed before it is added, so a second
        // call does not add the same view to the ListView twice. Calls after the first only change
        // its text.
        View footerView1 = refreshableView.findViewWithTag(footerTag);
        if (footerView1 == null) {
            refreshableView.removeFooterView(footerView);
            refreshableView.addFooterView(footerView);
        }
        TextView moreText = (TextView) footerView.findViewById(com.synoria.buz.R.id.more_text);
        // A null argument keeps the current text but still attaches the footer.
        if (countStr != null) {
            moreText.setText(countStr);
        }
    }
    /**
     * Used both as the count sent to the server and as the threshold for deciding that the last
     * page was reached.
     */
    int page;
    private void getData() {
        page = 50;
        String userId = ""+SettingUtil.getInstance().getUserId();
        String loginID = SettingUtil.getInstance().getLoginId()+"";
        Map<String,String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("loginId", loginID);
        // Always asks for page 0, so each load fetches the same first block of at most 50 orders.
        params.put("pageNum", "0");
        // The signature is built from the user id alone.
        params.put("sign", HttpUtiils.getOrderSignSHA1(userId));
        params.put("channel", "order_module");
        params.put("count", page+"");

        params.put("type","TRIPSHARING");
        // Stops the refresh animation after 2 seconds whether or not the request below has
        // answered.
        refreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshListView.onRefreshComplete();
            }
        },2000);
        HttpUtiils.queryTripSharingPaid(params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Debuglog.i("买家自己买的的Sharing的接口数据","onError");
                // Only the spinner changes here; the list, its data and the tips stay as the last
                // successful load left them.
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(String response, int id) {
                Debuglog.i("买家自己买的的Sharing的接口数据",response);
                try {
                    JSONObject json=new JSONObject(response);
                    String code=json.getString("code");
                    // Only the code "00" counts as success; any other code shows the no-more-data
                    // tip and hides the list.
                    if(code.equals("00")){
                        loadingBar.setVisibility(View.GONE);
                        MyOrdersBean mMyOrdersBean=new Gson().fromJson(response,MyOrdersBean.class);
                        if (mMyOrdersBean.orderInfor.size()>0){
                            refreshListView.setVisibility(View.VISIBLE);
                            linNoMoreResultTip.setVisibility(View.GONE);
                            mOrderInforList.clear();
                            mOrderInforList.addAll(mMyOrdersBean.orderInfor);
                            // For example, 30 orders against a page of 50 marks the end and shows
                            // the no-more-data footer; exactly 50 orders leaves isScrollBottom as
                            // it was.
                            if (mMyOrdersBean.orderInfor.size() < page) {
                                isScrollBottom = true;
                                // getText needs the fragment attached to its activity, and the
                                // reply can arrive after it is detached.
                                if (isAdded())
                                    addFooterView((String) getText(R.string.sNoMoreData));
                            }
                        }else{
                            linNoMoreResultTip.setVisibility(View.VISIBLE);
                            loadingBar.setVisibility(View.GONE);
                            refreshListView.setVisibility(View.GONE);
                        }

                        // Runs after both branches above; in the empty branch the list keeps its
                        // old items but is hidden.
                        mAdapter.notifyDataSetChanged();

                    }else{
                        linNoMoreResultTip.setVisibility(View.VISIBLE);
                        refreshListView.setVisibility(View.GONE);
                        loadingBar.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    // A reply that is not JSON or lacks a code field ends here, leaving the
                    // spinner and the views unchanged.
                    e.printStackTrace();
                }
            }
        });
    }
}
