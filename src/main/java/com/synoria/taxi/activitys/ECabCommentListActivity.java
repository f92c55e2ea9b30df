/*
 * Shows a driver card and a paged list of passenger comments for the driver of a cab order passed
 * in the launching intent. onCreate reads the order, builds the list with an empty header
 * container, requests page 1, then inflates the driver card into that header. Each successful
 * response sets the average rating and review total, passes that page's comments to the adapter
 * and, once, adds the per-rank breakdown. Scrolling to the last row asks for the next page, and
 * the isLoadingMore and isScrollBottom flags gate those requests.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.BaseActivity;
import com.synoria.taxi.adapters.ECabCommentListAdapter;
import com.synoria.taxi.bean.ECabCommentBean;
import com.synoria.taxi.ecabbean.ECabOrderBean;
import com.synoria.taxi.logic.ECabUtils;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.Tools;
import com.lidroid.xutils.exception.HttpException;
import com.dorlanor.R;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ECabCommentListActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>{
    private Context mContext;
    private PullToRefreshListView refreshListView;
    private ListView refreshableView;
    private ECabCommentListAdapter adapter;
    private String footerTag = "footerview";
    private boolean isScrollBottom = false;
    private boolean isLoadingMore = false;
    private View footerView;
    /**
     * Empty list the adapter is built with; each page's parsed comments go to the adapter through
     * setData rather than into this list.
     */
    private List<ECabCommentBean> beans = new LinkedList<>();
    private ECabOrderBean mEcabOrderBean;
    private LinearLayout headerView;
    /**
     * Page size sent with every request, so each call asks for up to 5 comments.
     */
    private int pageCount = 5;
    /**
     * One-based page number, raised before each scroll-triggered load and lowered again when that
     * load fails.
     */
    private int page = 1;
    private View driverInfoView;
    /**
     * Set once the rank breakdown is in the header, so later pages do not add a second copy.
     */
    private boolean isAddScoreView = false;
    private TextView carBrand;
    private TextView carColor;
    private RatingBar driverStarRatingBar;
    private TextView  driverScoreTv;
    private TextView driverLicensePlateTv;
    private TextView driverCarryPassCountTv;
    private static final String TAG = "ECabCommentListActivity";
    private float avisScore;
    /**
     * Counts read from the rank1 to rank5 keys of a response; their sum is the review total and
     * they feed the breakdown view.
     */
    private int rank1;
    private int rank2;
    private int rank3;
    private int rank4;
    private int rank5;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.buz.R.layout.activity_ecab_comment_list);
        mContext = this;
        // Must run before initData, because loadData reads the driver id from the order this sets.
        getIntentData();
        // Creates headerView, which addDriverView later fills.
        initView();
        initData();
        addDriverView();
    }

    /**
     * Builds the driver card and adds it to the list header only when an order was received. The
     * call and SMS buttons are wired only for a non-empty phone that is not the literal text
     * "null"; otherwise both are hidden.
     */
    public void addDriverView(){
        driverInfoView = LayoutInflater.from(mContext).inflate(com.synoria.buz.R.layout.driver_info_layout_ecab , null);
        driverInfoView.setOnClickListener(this);
        carBrand = (TextView)driverInfoView.findViewById(com.synoria.buz.R.id.car_brand);
        carColor = (TextView)driverInfoView.findViewById(com.synoria.buz.R.id.car_color);
        driverStarRatingBar = (RatingBar)driverInfoView.findViewById(com.synoria.buz.R.id.show_star);
        driverScoreTv = (TextView)driverInfoView.findViewById(com.synoria.buz.R.id.score_tv);
        driverLicensePlateTv = (TextView)driverInfoView.findViewById(com.synoria.buz.R.id.license_plate_tv);
        driverCarryPassCountTv = (TextView)driverInfoView.findViewById(com.synoria.buz.R.id.carry_passenger_count_tv);
        if(mEcabOrderBean != null){
            if(mEcabOrderBean.getDriverPhone() != null && !TextUtils.isEmpty(mEcabOrderBean.getDriverPhone()) && !mEcabOrderBean.getDriverPhone().equals("null")){
                driverInfoView.findViewById(com.synoria.buz.R.id.rl_call).setOnClickListener(this);
                driverInfoView.findViewById(com.synoria.buz.R.id.rl_send_msg).setOnClickListener(this);
            }else{
                driverInfoView.findViewById(com.synoria.buz.R.id.rl_call).setVisibility(View.GONE);
                driverInfoView.findViewById(com.synoria.buz.R.id.rl_send_msg).setVisibility(View.GONE);
            }
            driverLicensePlateTv.setText(mEcabOrderBean.getCarRegistration());
            carBrand.setText(ECabUtils.getECabCarBrand(mContext ,mEcabOrderBean.getCarBrand()));
            carColor.setText(ECabUtils.getECabCarColor(mContext ,mEcabOrderBean.getCarColor()));
            headerView.addView(driverInfoView);
        }
    }

    public void initData(){
        loadData(page);

    }

    /**
     * Requests one page of the driver's comments. On failure page is stepped back, so the next
     * scroll-to-last asks for the same page again: if page 2 fails, page returns to 1 and the next
     * scroll raises it to 2 once more.
     */
    public void loadData(int pageNumber){
        HttpServicesImp.getInstance().getECabDriverComment(mEcabOrderBean.getDriverId() , pageNumber, pageCount, new HttpServicesImp.HttpRequestCallBack() {


            @Override
            public void onSuccess(String result ,boolean isSuccess) {
                isLoadingMore = false;
                parseCommentJson(result);
            }

            @Override
            public void onFailure(HttpException exception ,String result) {
                isLoadingMore = false;
                page--;
            }
        });
    }

    /**
     * Parses one page response. Only code "00" is read; any other code leaves the list empty,
     * which ends paging as if no more data existed. createDate, fromUserId and oid use the
     * throwing getters, so an item missing one ends the loop, and the items already parsed before
     * it are still passed to the adapter.
     */
    public void parseCommentJson(String result){
        List<ECabCommentBean> commentBeen = new LinkedList<>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.optString("code");
            if(code.equals("00")){
                JSONArray jsonArray = jsonObject.optJSONArray("comments");
                float avgRank = (float)jsonObject.optDouble("avgRank");
                driverStarRatingBar.setRating(avgRank);
                rank1 = jsonObject.optInt("rank1");
                rank2 = jsonObject.optInt("rank2");
                rank3 = jsonObject.optInt("rank3");
                rank4 = jsonObject.optInt("rank4");
                rank5 = jsonObject.optInt("rank5");
                // Total reviews is the sum of the five counts: 1, 0, 2, 3 and 4 give 10, shown as
                // "10" followed by the sAvis text.
                int totalRank = rank1 + rank2 + rank3 + rank4 + rank5;
                driverScoreTv.setText(totalRank + mContext.getString(R.string.sAvis));
                if(jsonArray != null && jsonArray.length() > 0){
                    for(int i=0 ; i<jsonArray.length(); i++){
                        ECabCommentBean eCabCommentBean = new ECabCommentBean();
                        JSONObject obj = (JSONObject)jsonArray.get(i);
                        String content = obj.optString("content");
                        String createDate = obj.getString("createDate");
                        int fromUserId = obj.getInt("fromUserId");
                        int oid = obj.getInt("oid");
                        String orderId = obj.optString("orderId");
                        String resouce = obj.optString("resouce");
                        String toUserId = obj.optString("toUserId");
                        int grade = obj.optInt("grade");
                        eCabCommentBean.setGrade(grade);
                        eCabCommentBean.setContent(content);
                        eCabCommentBean.setCreateDate(createDate);
                        eCabCommentBean.setFromUserId(fromUserId);
                        eCabCommentBean.setOid(oid);
                        eCabCommentBean.setOrderId(orderId);
                        eCabCommentBean.setResource(resouce);
                        eCabCommentBean.setToUserId(toUserId);
                        commentBeen.add(eCabCommentBean);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter.setData(commentBeen);
        // An empty page, whether from no results, a non-"00" code or a parse error before any
        // item, sets isScrollBottom so the scroll callback stops loading and the footer shows the
        // no-more-data text.
        if(commentBeen == null || commentBeen.size() == 0){
            isScrollBottom = true;
            addFooterView(mContext.getString(R.string.sNoMoreData));
        }
        // Runs on the first response; if the driver card did not exist yet, the flag stays false
        // and a later response tries again.
        if(!isAddScoreView){
            addScoreView();
        }
    }

   /**
    * Inflates the rank breakdown from the five stored counts and places it in the card's score
    * container, marking it added only when the card exists.
    */
   public void addScoreView(){
       if(driverInfoView != null) {
           isAddScoreView = true;
           LinearLayout scoreContainer = (LinearLayout) driverInfoView.findViewById(com.synoria.buz.R.id.reviews_score_container);
           View addView = Tools.getScoreView(mContext ,rank1,rank2,rank3,rank4,rank5 , false);
           addView.setOnClickListener(null);
           View scrollLayout =addView.findViewById(com.synoria.buz.R.id.score_layout);
           scrollLayout.setOnClickListener(null);
           // A transparent background lets the breakdown take the header's background.
           // Clearing the click listeners keeps taps on it from triggering any action.
           scrollLayout.setBackgroundColor(Color.TRANSPARENT);
           // Adds 5 dp of top padding, converted to pixels for the screen density.
           scrollLayout.setPadding(0, Tools.dip2px(mContext, 5), 0, 0);
           scoreContainer.addView(addView);
       }
   }

    public void initView(){
        TextView title = (TextView)findViewById(R.id.top_bar_title);
        title.setText(mContext.getString(R.string.sDriver));
        refreshListView = (PullToRefreshListView)findViewById(com.synoria.buz.R.id.refresh_list_view);
        footerView = LayoutInflater.from(mContext).inflate(com.synoria.buz.R.layout.list_footer_view ,null);
        // The tag lets addFooterView tell whether the footer is currently attached and visible.
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);

        // Pull gestures are turned off; more pages are loaded through the adapter's scroll-to-last
        // callback instead.
        refreshListView.setMode(PullToRefreshListView.Mode.DISABLED);
        refreshListView.setOnRefreshListener(this);
        refreshableView = refreshListView.getRefreshableView();
        adapter = new ECabCommentListAdapter(mContext , beans);
        refreshableView.setAdapter(adapter);
        adapter.setCallback(callback);
        adapter.setListView(refreshableView);
        // A vertical container registered as the single list header, so the driver card and
        // breakdown scroll with the comments.
        headerView = new LinearLayout(mContext);
        headerView.setOrientation(LinearLayout.VERTICAL);
        refreshableView.addHeaderView(headerView);
    }

    private void addFooterView(String text) {
        // A footer scrolled off is not found by its tag, so it is removed before it is added, never
        // twice. Later calls only change its text, and a null text leaves the current text in
        // place.
        View view = refreshableView.findViewWithTag(footerTag);
        if (view == null) {
            refreshableView.removeFooterView(footerView);
            refreshableView.addFooterView(footerView);
        }
        TextView textView = (TextView) footerView.findViewById(com.synoria.buz.R.id.more_text);
        if (text != null) {
            textView.setText(text);
        }
    }

    public void getIntentData(){
        Intent intent = getIntent();
        if(intent != null){
            // Null when the intent lacks the "eCabOrderBean" extra.
            mEcabOrderBean = (ECabOrderBean)intent.getSerializableExtra("eCabOrderBean");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case com.synoria.buz.R.id.rl_call:
                // The phone is checked again at tap time before calling or texting.
                if (mEcabOrderBean != null && !TextUtils.isEmpty(mEcabOrderBean.getDriverPhone())){
                    PhoneUtils.callPhoneNumber(mContext, mEcabOrderBean.getDriverPhone());
                }
                break;

            case com.synoria.buz.R.id.rl_send_msg:
                if (mEcabOrderBean != null && !TextUtils.isEmpty(mEcabOrderBean.getDriverPhone())){
                    PhoneUtils.sendSMS(mContext, mEcabOrderBean.getDriverPhone());
                }
                break;
        }
    }

    /**
     * Left empty; with the mode DISABLED these pull callbacks do nothing here.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    // Loads the next page when the list is scrolled to its last item
    ScrollToLastCallback callback = new ScrollToLastCallback() {
        @Override
        public void onScrollToLast(Integer pos) {
            if(isLoadingMore || isScrollBottom)
                return;
            isLoadingMore = true;
            addFooterView(mContext.getString(R.string.loading));
            page++;
            loadData(page);
        }
    };
}
