/*
 * Lists the trip sharings the signed-in user has released, in a pull-to-refresh list. Loads start
 * from onResume and from each pull-down, since initView only sets up the views and the adapter.
 * Each load asks for up to page items at page number 1 and, when the reply code is "1", refills
 * the shared list in place and tells the adapter to redraw. The adapter's end-of-list callback and
 * the load result both write to a single footer, which shows either a loading text or a
 * no-more-data text.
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

import com.amazonaws.com.google.gson.Gson;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.tripsharing.adapter.MysharingAdapter;
import com.synoria.tripsharing.bean.MysharingBean;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpUtiils;
import com.synoria.utils.SettingUtil;
import com.synoria.views.MarqueeTextView;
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

public class PublicMyshringsFragment extends Fragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>{
    private MarqueeTextView TopBarTitle;
    private ImageView btnBack;
    private Context mContext;
    private PullToRefreshListView refreshListView;
    private ListView refreshableView;
    private String footerTag = "footerview";
    private View footerView;
    /**
     * Shared with MysharingAdapter by reference; loads clear and refill it rather than replace it.
     */
    private List<MysharingBean.SharingObjs> mysharingList=new ArrayList<>();
    /**
     * Allows callback to add the loading footer only once; nothing here sets it back to true.
     */
    private boolean isFooter = true;
    /**
     * True after a load fills fewer than page items, which stops callback from showing the loading
     * footer.
     */
    private boolean isScrollBottom = false;
    private View noResultView;
    private ProgressBar loadingBar;
    private View loadFailView;
    private LinearLayout linNoMoreResultTip;
    private MysharingAdapter mAdapter;
    /**
     * The adapter calls this when the list reaches its end; counts is ignored.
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
        View view=inflater.inflate(com.synoria.buz.R.layout.fragment_ticket_view,container,false);
        mContext = getContext();
        initView(view);
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // This is the only load on first display, as initView here does not call getData; it also
        // reloads each time the fragment comes back to the foreground.
        getData();
    }
    private void initView(View view) {
        // Inflated without a parent so it can later be added as a ListView footer.
        footerView = LayoutInflater.from(mContext).inflate(com.synoria.buz.R.layout.list_footer_view,
                null);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        refreshListView = (PullToRefreshListView) view.findViewById(com.synoria.buz.R.id.refresh_list_view);
        // Pull-down is the only gesture enabled, so onPullUpToRefresh has nothing to do.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(this);
        refreshableView = refreshListView.getRefreshableView();
        noResultView = view.findViewById(R.id.no_result_view);
        loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);
        loadFailView = view.findViewById(com.synoria.buz.R.id.layout_fail);
        loadFailView.setOnClickListener(this);
        linNoMoreResultTip = (LinearLayout) view.findViewById(R.id.lin_no_more_data);
        initData();
    }
    private void initData() {
        mAdapter=new MysharingAdapter(getActivity(),mysharingList,refreshableView);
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
        // Empties the footer text, attaching the footer if needed, before reloading.
        addFooterView("");
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    }
    private void addFooterView(String countStr) {
        // A footer scrolled off is not found by its tag, so it is removed before it is attached again.
        View footerView1 = refreshableView.findViewWithTag(footerTag);
        if (footerView1 == null) {
            refreshableView.removeFooterView(footerView);
            refreshableView.addFooterView(footerView);
        }
        TextView moreText = (TextView) footerView.findViewById(com.synoria.buz.R.id.more_text);
        // With null the footer is still attached but its text is kept.
        if (countStr != null) {
            moreText.setText(countStr);
        }
    }
    /**
     * Serves as the requested count and as the threshold compared against the refilled list.
     */
    int page;
    private void getData() {
        page = 50;
        String userId = ""+SettingUtil.getInstance().getUserId();
        String loginID = SettingUtil.getInstance().getLoginId()+"";
        Map<String,String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("loginId", loginID);
        // Always page number 1, so each load returns the same first block of at most 50 items;
        // unlike the orders query, no sign or type is sent.
        params.put("pageNum", "1");
        params.put("count", page+"");
        Debuglog.i("卖家发布的Sharing的接口数据参数",userId);
        // Ends the refresh animation after 2 seconds regardless of when the request answers.
        refreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshListView.onRefreshComplete();
            }
        },2000);
        HttpUtiils.queryTripSharingObtainRelease(params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed request hides the list and shows the no-more-data tip, the same view
                // that an error code in the reply produces.
                Debuglog.i("卖家发布的Sharing的接口数据","onError");
                loadingBar.setVisibility(View.GONE);
                linNoMoreResultTip.setVisibility(View.VISIBLE);
                refreshListView.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(String response, int id) {
                Debuglog.i("卖家发布的Sharing的接口数据",response);
                try {
                    JSONObject json=new JSONObject(response);
                    String code=json.getString("code");
                    // Success here is the code "1"; any other code falls to the else branch.
                    if(code.equals("1")){
                        loadingBar.setVisibility(View.GONE);
                        linNoMoreResultTip.setVisibility(View.GONE);
                        refreshListView.setVisibility(View.VISIBLE);
                        MysharingBean mMysharingBean=new Gson().fromJson(response,MysharingBean.class);
                        mysharingList.clear();
                        // Copies item by item into the shared list after clearing it, so the
                        // adapter's reference stays current.
                        for (int i=0;i<mMysharingBean.sharingObjs.size();i++){
                            mysharingList.add(mMysharingBean.sharingObjs.get(i));
                        }
                        // Checked on the refilled list: 12 items against a page of 50 marks the
                        // end and shows the no-more-data footer, while 50 items leaves the flag
                        // unchanged.
                        if (mysharingList.size() <page) {
                            isScrollBottom = true;
                            // getText needs an attached fragment, and the reply may arrive after
                            // the fragment is detached.
                            if (isAdded())
                                addFooterView((String) getText(R.string.sNoMoreData));
                        }
                        mAdapter.notifyDataSetChanged();
                    }else{
                        loadingBar.setVisibility(View.GONE);
                        linNoMoreResultTip.setVisibility(View.VISIBLE);
                        refreshListView.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    // Unparsable replies or a missing code field stop here with no view changes,
                    // so the spinner stays as it was.
                    e.printStackTrace();
                }
            }
        });
    }
}
