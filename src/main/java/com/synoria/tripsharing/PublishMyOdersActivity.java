/*
 * Lists the user's paid trip-sharing orders in a pull-to-refresh list. Each load asks for page 0
 * with a count of 50 and replaces the list contents in place. Loads start from initView in
 * onCreate, from onResume and from a pull down, so opening the screen sends two requests. No
 * further pages are requested. The footer only shows a loading or no-more-data label, driven by
 * the adapter's scroll-to-last callback and by short replies.
 */
package com.synoria.tripsharing;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.BaseActivity;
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

public class PublishMyOdersActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private Context mContext;
    private ImageView btnBack;
    private MarqueeTextView TopBarTitle;
    private ProgressBar loadingBar;
    private View loadFailView;
    private LinearLayout linNoMoreResultTip;
    private MyOrdersAdapter mAdapter;
    private View footerView;
    private boolean isFooterAdded = false;

    private List<MyOrdersBean.OrderInfor> mOrderInforList = new ArrayList<>();
    private PullToRefreshListView refreshListView;
    private ListView refreshableView;
    /**
     * Set false the first time the last row is reached and never reset, so the loading label is
     * shown at most once per activity.
     */
    private boolean isFooter = true;
    /**
     * Set true when a reply holds fewer rows than requested and never reset; once true, the scroll
     * callback does nothing.
     */
    private boolean isScrollBottom = false;
    /**
     * The requested row count, set to 50 by each getData and compared with the reply size to
     * detect the last page.
     */
    int page;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.buz.R.layout.activity_my_oders);
        mContext = this;
        initView();
    }


    private void initView() {
        // The footer is added once; isFooterAdded records it, so addFooterView does not add it twice.
        footerView = LayoutInflater.from(mContext).inflate(com.synoria.buz.R.layout.list_footer_view, null);
        footerView.setOnClickListener(null);

        btnBack = (ImageView) findViewById(R.id.btnBack);
        TopBarTitle = (MarqueeTextView) findViewById(R.id.top_bar_title);
        TopBarTitle.setText(getResources().getText(R.string.sSharingMyOrder));
        refreshListView = (PullToRefreshListView) findViewById(com.synoria.buz.R.id.refresh_list_view);
        // Only pulling from the start is enabled, so onPullDownToRefresh is the only refresh
        // callback the gesture triggers.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(this);
        refreshableView = refreshListView.getRefreshableView();
        loadingBar = (ProgressBar) findViewById(R.id.progress_img);
        loadFailView = findViewById(com.synoria.buz.R.id.layout_fail);
        loadFailView.setOnClickListener(this);
        linNoMoreResultTip = (LinearLayout) findViewById(R.id.lin_no_more_data);

        btnBack.setOnClickListener(this);
        // The adapter must exist before getData, because the reply handler calls
        // mAdapter.notifyDataSetChanged.
        initData();
        getData();
    }

    private void initData() {
        // The adapter holds this same list instance, which getData clears and refills in place, so
        // a notify is enough to show new rows.
        mAdapter = new MyOrdersAdapter(this, mOrderInforList, refreshableView);
        mAdapter.setCallback(callback);
        refreshListView.setAdapter(mAdapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            default:
                //now nothing todo
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Attaches the footer if not yet attached and blanks its label before reloading.
        addFooterView("");
        getData();


    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    /**
     * 添加尾部加载View
     */
    private void addFooterView(String str) {
        View footerView = this.footerView;

        if (!isFooterAdded) {
            refreshableView.addFooterView(footerView);
            isFooterAdded = true;
        }
        TextView textView = (TextView) footerView.findViewById(com.synoria.buz.R.id.more_text);
        // A null label leaves the current text; an empty string clears it.
        if (str != null) {
            textView.setText(str);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getData();
        // Runs at once with the current list, before the new reply arrives.
        mAdapter.notifyDataSetChanged();
    }



    private void getData() {
        String type = "TRIPSHARING";
        int pageNum = 0;
        page=50;
        // Prefixing "" turns the ids into strings; the sign is computed from the user id alone.
        String userId = "" + SettingUtil.getInstance().getUserId();
        String loginId = "" + SettingUtil.getInstance().getLoginId();
        String sign = HttpUtiils.getOrderSignSHA1(userId);

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("loginId", loginId);
        params.put("pageNum", pageNum + "");
        params.put("sign", sign);
        params.put("channel", "order_module");
        params.put("count", page + "");
        params.put("type", type);

        // The refresh indicator closes after 2000 ms whether or not the reply has arrived.
        refreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshListView.onRefreshComplete();
            }
        }, 2000);
        HttpUtiils.queryTripSharingPaid(params, new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                Debuglog.i("买家自己买的的Sharing的接口数据", "onError");
                // On error only the spinner is hidden; the list keeps its previous rows.
                loadingBar.setVisibility(View.GONE);
            }
            @Override
            public void onResponse(String response, int id) {
                Debuglog.i("买家自己买的的Sharing的接口数据", response);
                loadingBar.setVisibility(View.GONE);
                try{
                    JSONObject jobject = new JSONObject(response);
                    // A reply without "code" throws JSONException, which is caught below, leaving
                    // the views unchanged apart from the hidden spinner.
                    String code = jobject.getString("code");
                    if (code.equals("00")) {
                        MyOrdersBean mMyOrdersBean = new Gson().fromJson(response, MyOrdersBean.class);
                        if (mMyOrdersBean.orderInfor.size() > 0) {
                            refreshListView.setVisibility(View.VISIBLE);
                            linNoMoreResultTip.setVisibility(View.GONE);
                            mOrderInforList.clear();
                            mOrderInforList.addAll(mMyOrdersBean.orderInfor);
                            // Example: 12 rows < 50 marks the last page and sets the footer to "no
                            // more data"; exactly 50 rows leaves the footer label as it was.
                            if(mMyOrdersBean.orderInfor.size()<page){
                                isScrollBottom = true;
                                addFooterView((String) getText(R.string.sNoMoreData));
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // An empty result shows the no-data tip in place of the list, just as
                            // a non-"00" code does below.
                            linNoMoreResultTip.setVisibility(View.VISIBLE);
                            refreshListView.setVisibility(View.GONE);
                        }
                    } else {
                        linNoMoreResultTip.setVisibility(View.VISIBLE);
                        refreshListView.setVisibility(View.GONE);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Called by the adapter when the last row is reached. Until the last page has been seen, it
     * shows the loading label once. It sends no request of its own.
     */
    ScrollToLastCallback callback = new ScrollToLastCallback() {
        @Override
        public void onScrollToLast(Integer pos) {
            if (!isScrollBottom) {
                if (isFooter) {
                    isFooter = false;
                    addFooterView(getString(R.string.loading));
                }
            }
        }
    };
}
