/*
 * Shows the reviews for one place, product, trip or moment as an expandable list, with a
 * star-score header and paged loading from the server. The caller leaves its data in the static
 * SynoriaApplication.reviewJumpBean. onCreate copies it, then initView builds the list and
 * fillReview merges three sources into the shared recList: reviews saved on the device by
 * SendReviewOperDb, bundled offline reviews from ReviewRankInfo, and server pages. Server
 * callbacks parse on a worker thread, store the page in recommendationBeans and post a message
 * code to mHandler, which rebuilds recList on the main thread and hands it to the adapter. The
 * RecListener updates the list as sent reviews change status, and the sort popup re-sorts locally
 * and then fetches page 1 again in the new order.
 */
package com.synoria.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.OnLineRecBean;
import com.synoria.bean.OnLineRecoJsonBean;
import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.RecommendationBean;
import com.synoria.bean.RecommendationBeans;
import com.synoria.bean.SendReviewBean;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.db.SendReviewOperDb;
import com.synoria.jnibean.ReviewRankInfo;
import com.synoria.map.adapters.RecommendationListAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.RecommendationItem;
import com.synoria.map.bean.ReviewJumpBean;
import com.synoria.map.logics.RecListener;
import com.synoria.map.logics.RecommendationLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.RecommendationUtils;
import com.synoria.utils.SendReviewUtils;
import com.synoria.utils.SocketServiceImp;
import com.synoria.utils.Tools;
import com.synoria.views.SwipeBackActivity;
import com.lidroid.xutils.exception.HttpException;
import com.dorlanor.R;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshExpandableListView;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * @description 点评列表
 */
public class RecommendationsActivity extends SwipeBackActivity implements View.OnClickListener {

	/**
	 * Layout views found in initView; contentView and failedView are shown by the network-error
	 * case depending on whether anything was loaded.
	 */
	private View contentView, footerView;
	private TextView sortTv;
	private View textView;
	private ExpandableListView refreshableView;

    private ReviewJumpBean reviewJumpBean;

    private InfoBarItem mInfobarItem;
    private POIDetailInfoBean poiDetailBean;
    private View progressView;
    private PullToRefreshExpandableListView recoListView;
    private RecommendationListAdapter adapter;
    /**
     * Set in getIntentData only when the caller marked the jump as online. Of these, isBoobuz is
     * read when a list row is tapped, to choose the style extra.
     */
    private boolean isBoobuz = false, isTravelBook = false, isTrip = false, isExperience = false;
    private RecommendationBeans recommendationBeans;
    private boolean bProduct = false;
    private long productId;
    private long tripId;
    private String fullZipPath;
    private OnLineRecoJsonBean onLineRecommendations;
    /**
     * The one list the adapter shows. Every path changes it and then calls adapter.setData or
     * notifyDataSetChanged. Its order is the on-screen group order, which selectPos and
     * setSelectedGroup index into.
     */
    private List<RecommendationItem> recList = new LinkedList<RecommendationItem>();
    private boolean isgetonLineRec = false;
    /**
     * Group to scroll to after the first page loads. It starts at the caller's click position; 0
     * means no scrolling. After a successful offline send it is replaced by the index of the first
     * online item.
     */
    int selectPos = 0;

    /**
     * These counters start from the caller's values. flushScoreView either overwrites them with
     * server totals or moves them one review at a time, and showScore draws whatever they hold.
     */
    public float m_fRank = 0;                //评价星级
    public int m_nReviewNum = 0;               //评价数
    public int m_nRank1Total = 0;			//一星级用户数
    public int m_nRank2Total = 0;			//二星级用户数
    public int m_nRank3Total = 0;			//三星级用户数
    public int m_nRank4Total = 0;			//四星级用户数
    public int m_nRank5Total = 0;			//五星级用户数
    private  int momentType , poiType;
    private long poiId;
    /**
     * Passed as the poiId extra when a row is tapped; no shown code assigns it, so it keeps its
     * default of 0.
     */
    private long flushPoiId;
    private RatingBar recRatingBar;
	private TextView recoScoreTextView, excellentText,excellentNum, goodText,goodNum, averageText,averageNum;
	private TextView poorText,poorNum, terribleText,terribleNum, nameTv;
	private ProgressBar excellentRating,goodRating,averageRating,poorRating,terribleRating;

    /**
     * True for every fillReview branch that loads by server id and type; false only for the
     * offline POI branch.
     */
    private boolean isOnLine = false;
    private TextView popTv;
    private TextView rankDownTv, rankUpTv, recentTv;
    private Context mContext;

    /**
     * Message codes for mHandler. getOnlineData is passed INIT_ONLINE_DATA, LOAD_MORE_DATA or
     * SORT_DATA and posts that same code once a page has been parsed, so the code decides how the
     * page is merged.
     */
    private static final int NO_OFFLINE_REVIEW=1, NET_NOT_AVAILABLE=2, INIT_ONLINE_DATA = 4, MORE_REPLY=5, LOAD_MORE_DATA=8
            , SORT_DATA=9 , GET_FAILED = 10, NO_MORE_DATA = 11;

    /**
     * Locally saved replies; INIT_ONLINE_DATA places each one under the list item whose id equals
     * its parentId.
     */
    private List<RecommendationBean> dataBaseBeanList = new LinkedList<RecommendationBean>();
    /**
     * Bundled offline reviews converted from ReviewRankInfo in getNativeReview.
     */
    private List<RecommendationBean> offLineBeanList = new LinkedList<RecommendationBean>();
    /**
     * Locally saved top-level reviews. They are kept apart so INIT_ONLINE_DATA can put them back
     * at the top after it clears recList.
     */
    private List<RecommendationItem> dataBaseRecList = new LinkedList<RecommendationItem>();
    /**
     * Theme attributes, fetched and recycled within each method that uses them; it is never held
     * across calls.
     */
    private TypedArray typedArray;
    private long clickCommentId;

    private PopupWindow sortPopWindow;
    private View scoreView;
    /**
     * When true, the first server page replaces the counters with the server's rank totals. It is
     * false only while bundled offline reviews have already supplied the counts.
     */
    private boolean isFlushScoreView=false;

    private View llSendToastView;
    private ImageView sendToastImg;
    /**
     * Reply paging state set by the "more comments" callback and read by loadMoreReply when the
     * socket answer arrives.
     */
    private int pageNumber;
    private int replyNumber;
    private View failedView;
    /**
     * Y offset for the sort popup, computed the first time it is built and reused on later shows.
     */
    private int top;

    /**
     * The listener is registered before the layout exists and removed in onDestroy. All further
     * setup happens in getIntentData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecommendationLogic.getInstance().addRecListener(recListener);
        setContentView(com.synoria.buz.R.layout.activity_recommendations);
        mContext = this;
        getIntentData();
    }

    /**
     * Copies what the caller left in the shared SynoriaApplication.reviewJumpBean into this
     * activity, then clears the shared field so a later launch cannot read stale data. Nothing is
     * set up unless both the intent and the shared bean are present.
     */
    public void getIntentData() {
        Intent intent = getIntent();
        if (null != intent && null != SynoriaApplication.reviewJumpBean) {
            reviewJumpBean = new ReviewJumpBean();
            reviewJumpBean.setClickTitle(SynoriaApplication.reviewJumpBean.isClickTitle());
            mInfobarItem = SynoriaApplication.reviewJumpBean.getmInfoBarItem();
            poiDetailBean = SynoriaApplication.reviewJumpBean.getPoiDetailInfoBean();
            reviewJumpBean.setTitle(SynoriaApplication.reviewJumpBean.getTitle());
            reviewJumpBean.setRecommendationBeans(SynoriaApplication.reviewJumpBean.getRecommendationBeans());
            reviewJumpBean.setExperienceId(SynoriaApplication.reviewJumpBean.getExperienceId());
            reviewJumpBean.setReviewRankInfo(SynoriaApplication.reviewJumpBean.getReviewRankInfo());
            reviewJumpBean.setOnLineBeanList(SynoriaApplication.reviewJumpBean.getOnLineBeanList());
            reviewJumpBean.setOffLineBeanList(SynoriaApplication.reviewJumpBean.getOffLineBeanList());
            reviewJumpBean.setDataBaseBeanList(SynoriaApplication.reviewJumpBean.getDataBaseBeanList());

            m_fRank = SynoriaApplication.reviewJumpBean.getM_fRank();
            m_nRank1Total = SynoriaApplication.reviewJumpBean.getM_nRank1Total();
            m_nRank2Total = SynoriaApplication.reviewJumpBean.getM_nRank2Total();
            m_nRank3Total = SynoriaApplication.reviewJumpBean.getM_nRank3Total();
            m_nRank4Total = SynoriaApplication.reviewJumpBean.getM_nRank4Total();
            m_nRank5Total = SynoriaApplication.reviewJumpBean.getM_nRank5Total();
            m_nReviewNum = SynoriaApplication.reviewJumpBean.getM_nReviewNum();
            selectPos = SynoriaApplication.reviewJumpBean.getClickPos();

            bProduct = SynoriaApplication.reviewJumpBean.bProduct;
            productId = SynoriaApplication.reviewJumpBean.productId;
            tripId = SynoriaApplication.reviewJumpBean.getTripId();
            boolean isOnline = SynoriaApplication.reviewJumpBean.isOnLine();
            SynoriaApplication.reviewJumpBean = null;
            // If either bean is missing, initView and fillReview are skipped, so the layout shows
            // with no list wired up.
            if (mInfobarItem != null && poiDetailBean != null) {
                title = reviewJumpBean.getTitle();
                int poiType = mInfobarItem.m_OrigPoitype;
                momentType = mInfobarItem.momentType;
                // These flags change only for an online jump; an offline jump leaves all four
                // false.
                if (isOnline) {
                	if(Constant.POI_TYPE_TRAVELBOOK==poiType){
                		isTravelBook = true;
                	}
                	if(Constant.POI_TYPE_TRIP==poiType){
                		isTrip = true;
                	}
                	if(Constant.POI_TYPE_BOOBUZ == poiType){
                		isBoobuz = true;
                	}
                	if(Constant.POI_TYPE_SNAPSHOT == poiType){
                		isExperience = true;
                	}
                }
                fullZipPath =  poiDetailBean.m_sZipFullPath;
                initView();
                fillReview();
            }
        }
    }

    /**
     * Chooses an id/type pair by priority: tripId, product, boobuz with a nonzero user id,
     * snapshot or moment, travel book, online POI, and finally offline by POI bean. Each server
     * branch first loads saved reviews for that pair and then asks for page 1. For example, with
     * productId 42 and no trip, it calls getDatabaseReview(true, 42, 4) and then
     * getOnlineData(INIT_ONLINE_DATA). It runs again after sends, so callers reset currentPage
     * before calling it.
     */
    public void fillReview() {
        // A trip goes through getNativeReview so that bundled reviews are placed before the server
        // request is made.
        if (tripId > 0) {
            isFlushScoreView = true;
            isOnLine = true;
            getDatabaseReview(true, tripId, 6);
            getNativeReview();
        } else if (bProduct) {
            isFlushScoreView = true;
            isOnLine = true;
            getDatabaseReview(true, productId, 4);
            getOnlineData(INIT_ONLINE_DATA);
        } else if (Constant.POI_TYPE_BOOBUZ == mInfobarItem.m_OrigPoitype && poiDetailBean.m_lBoobuzUserId != 0) {//boobuz
            isFlushScoreView = true;
            isOnLine = true;
            getDatabaseReview(true, poiDetailBean.m_lBoobuzUserId, 3);
            getOnlineData(INIT_ONLINE_DATA);
        } else if (mInfobarItem.m_OrigPoitype == Constant.POI_TYPE_SNAPSHOT || mInfobarItem.m_OrigPoitype == Constant.POI_TYPE_MOMENT) {
            getDatabaseReview(true, mInfobarItem.experienceId, momentType);
            isFlushScoreView = true;
            isOnLine = true;
            getOnlineData(INIT_ONLINE_DATA);
        } else if (mInfobarItem.m_OrigPoitype == Constant.POI_TYPE_TRAVELBOOK) {
            poiId = poiDetailBean.m_lServerPoiId;
            getDatabaseReview(true, poiId, 7);
            isFlushScoreView = true;
            poiType = 7;
            isOnLine = true;
            getOnlineData(INIT_ONLINE_DATA);
        } else if (poiDetailBean.m_bOnlinePOI) {
            getDatabaseReview(true, poiDetailBean.m_lServerPoiId, 2);
            isOnLine = true;
            isFlushScoreView = true;
            getOnlineData(INIT_ONLINE_DATA);
        } else {
            // Offline POI: getDatabaseReview matches saved reviews by the POI bean instead of an
            // id, and only the bundled reviews and the page lookup by name and coordinates follow.
            getDatabaseReview(false, 0, 0);
            isOnLine = false;
            getNativeReview();
        }
    }

    /**
     * Handles three cases. With no rank info it only turns on the score flush and sends no
     * request. With a positive count it shows the bundled reviews newest first, draws the score
     * from the caller's counters and requests page 1. With a count of 0 it requests page 1 and
     * lets the server totals fill the header. A negative count does nothing.
     */
    public void getNativeReview() {
        ReviewRankInfo rankInfo = reviewJumpBean.getReviewRankInfo();
        if (null == rankInfo) {
            isFlushScoreView = true;
        } else if (rankInfo != null && rankInfo.m_nReviewNum != 0) {
            if (rankInfo.m_nReviewNum > 0) {
                isFlushScoreView = false;
                offLineBeanList = RecommendationUtils.reviewBean2RecBean(rankInfo.m_reviews);
                List<RecommendationItem> offlineReview = RecommendationUtils.recoBean2RecoItemBean(offLineBeanList, poiDetailBean.m_sStaticName, poiDetailBean.m_nStaticLat, poiDetailBean.m_nStaticLng);

                // Newest first: a positive difference places rhs ahead.
                Collections.sort(offlineReview, new Comparator<RecommendationItem>() {
                    @Override
                    public int compare(RecommendationItem lhs, RecommendationItem rhs) {
                        return (int) (rhs.getCreateTime() - lhs.getCreateTime());
                    }
                });

                // Only index 0, the newest bundled review, ends up flagged as first offline; all
                // others are cleared.
                for (int i = 0; i < offlineReview.size(); i++) {
                    if (i == 0) {
                        offlineReview.get(i).setFirstOffline(true);
                    } else {
                        offlineReview.get(i).setFirstOffline(false);
                    }
                }
                // This replaces anything getDatabaseReview appended to recList. Those items
                // survive in dataBaseRecList, and INIT_ONLINE_DATA restores them.
                recList.clear();
                recList.addAll(offlineReview);
                adapter.setData(recList);
                nativeRecList.clear();
                nativeRecList.addAll(offlineReview);
                // isFlushScoreView was just set to false, so these counters from the caller stay
                // in the header when the server page arrives.
                showScore();
                if (null != progressView) {
                    progressView.setVisibility(View.GONE);
                }
                getOnlineData(INIT_ONLINE_DATA);
            }
        } else {
            getOnlineData(INIT_ONLINE_DATA);
            isFlushScoreView=true;
        }

    }

    /**
     * Created as a field on the main thread, so handleMessage runs there. Worker threads only set
     * recommendationBeans and post a code; all list and view changes happen here. msg.obj is a
     * String only for MORE_REPLY; for empty messages it is null.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            switch (msg.what) {
                case NO_OFFLINE_REVIEW:
                    isFlushScoreView = true;
                    break;
                // Shows the error in the footer and as a toast. The list stays visible if it
                // already holds items; otherwise the failure view replaces it.
                case NET_NOT_AVAILABLE:
                    addFooterView(mContext.getString(R.string.sAlertNetError));
                	Tools.showToast(R.string.sAlertNetError);
                    progressView.setVisibility(View.GONE);
                    if (recList.size() > 0 || dataBaseBeanList.size() > 0) {
                        contentView.setVisibility(View.VISIBLE);
                    } else {
                        failedView.setVisibility(View.VISIBLE);
                    }
                    recoListView.onRefreshComplete();
                    break;
                // Appends the next server page to the end. An empty or missing page sets
                // isScrollBottom, so onScrollToLast stops asking for more.
                case LOAD_MORE_DATA:
                    if (null != recommendationBeans && null != recommendationBeans.getComments() && recommendationBeans.getComments().size() != 0) {
                        isLoadingMore = false;
                        // Selects the row just past the current end before the new page is
                        // appended, so the view stays where the user scrolled to.
                        recoListView.setSelection(recList.size() + 1);
                        recList.addAll(recommendationBeans.getComments());
                        adapter.setData(recList);
                        recoListView.onRefreshComplete();
                        int groupCount = adapter.getGroupCount();
                        // Every group is expanded so that each review's replies show without a
                        // tap.
                        for (int i=0;i<groupCount;i++){
                            refreshableView.expandGroup(i);
                        }
                    } else {
                        isScrollBottom = true;
                        addFooterView(mContext.getString(R.string.sNoMoreData));
                        recoListView.onRefreshComplete();
                    }
                    break;
                // The second step of a sort. sortListener has already put the sorted bundled
                // reviews in recList, and this appends page 1 fetched with the new sort code.
                case SORT_DATA:
                    if (null != progressView) {
                        progressView.setVisibility(View.GONE);
                    }
                    // As in the other cases, recommendationBeans is null-checked here.
                    if (null != recommendationBeans && null != recommendationBeans.getComments()) {
                        recList.addAll(recommendationBeans.getComments());
                    }
                    adapter.setData(recList);
                    int groupCount = adapter.getGroupCount();
                    for (int i=0;i<groupCount;i++){
                        refreshableView.expandGroup(i);
                    }
                    break;
                // First online page. The list is rebuilt in this order: locally saved reviews,
                // bundled offline reviews, then the online comments, with the first online
                // comment flagged.
                case INIT_ONLINE_DATA:
                    // The list is cleared, so locally saved top-level reviews that
                    // getDatabaseReview kept in dataBaseRecList are put back first, followed by
                    // nativeRecList and the server page.
                    recList.clear();
                    recList.addAll(dataBaseRecList);
                    progressView.setVisibility(View.GONE);
                    if (null != recommendationBeans && null != recommendationBeans.getComments() && recommendationBeans.getComments().size() != 0) {
                        isLoadingMore = false;
                        recList.addAll(nativeRecList);
                        // The beans argument makes flushScoreView take the server's per-star
                        // totals.
                        if (isFlushScoreView){
                            flushScoreView(null, recommendationBeans,true);
                        }
                        if (recommendationBeans.getComments().size() == 0){
                            break;
                        }else {
                            recommendationBeans.getComments().get(0).setFirstOnLine(true);
                        }
                        recoListView.setSelection(recList.size() + 1);
                        recList.addAll(recommendationBeans.getComments());
                        // Each saved reply is placed at the front of the replies of the first item
                        // whose id equals its parentId, and a reply list is created when the item
                        // has none. Example: a saved reply with parentId 17 and an item with id 17
                        // at index 3 gives that item the reply at position 0. Replies with no
                        // match are not shown.
                        if (null != dataBaseBeanList && dataBaseBeanList.size() > 0) {
                            for (int i = 0; i < dataBaseBeanList.size(); i++) {
                            	RecommendationBean recommendationBean = dataBaseBeanList.get(i);
                                for (int j = 0; j < recList.size(); j++) {
                                    if (recommendationBean.parentId != recList.get(j).getId()) {
                                        continue;
                                    }
                                    OnLineRecBean.ReplyBean replyBean = SendReviewUtils.sendReview2ReplyBean(recommendationBean);
                                    if (recList.get(j).getReplies() != null) {
                                        recList.get(j).getReplies().add(0,replyBean);
                                    } else {
                                        List<OnLineRecBean.ReplyBean> replyBeans = new LinkedList<OnLineRecBean.ReplyBean>();
                                        replyBeans.add(replyBean);
                                        recList.get(j).setReplies(replyBeans);
                                    }
                                    break;
                                }
                            }
                        }
                    } else {
                        // With no server comments, the list still shows the saved and bundled
                        // reviews, and paging is marked finished.
                        recList.addAll(nativeRecList);
                        isScrollBottom = true;
                        addFooterView(mContext.getString(R.string.sNoMoreData));
                    }
                    recoListView.onRefreshComplete();
                    adapter.setData(recList);
                    int moreCount = adapter.getGroupCount();
                    for (int i=0;i<moreCount;i++){
                        refreshableView.expandGroup(i);
                    }
                    // Set by the offline-send path before fillReview, and used once here to scroll
                    // to the first online comment.
                    if (isSendReviewSuccess){
                        isSendReviewSuccess = false;
                        for (int i=0;i<recList.size();i++){
                            if (recList.get(i).isFirstOnLine()){
                                selectPos = i;
                                break;
                            }
                        }
                    }
                    if (selectPos != 0){
                        refreshableView.setSelectedGroup(selectPos);
                    }
                    break;
                case MORE_REPLY:
                    loadMoreReply(result);
                    break;
                // Clearing isLoadingMore lets the next scroll to the end retry the request.
                case GET_FAILED:
                    if (null != progressView) {
                        progressView.setVisibility(View.GONE);
                    }
                    isLoadingMore = false;
                    break;
                // Posted when the server answers with code 51; isScrollBottom blocks further page
                // requests.
                case NO_MORE_DATA:
                    isScrollBottom = true;
                    addFooterView(mContext.getString(R.string.sNoMoreData));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Bundled offline review items. Every local sort starts from this list, so saved reviews and
     * earlier server pages are not part of a re-sort.
     */
    List<RecommendationItem> nativeRecList = new LinkedList<RecommendationItem>();

    /**
     * Receives SendReviewBean updates through RecommendationLogic while this activity is
     * registered. Each update is matched to a list item by parent id or by create time equal to
     * the send time, and then either patches that item or reloads through fillReview.
     */
    RecListener recListener = new RecListener() {
        @Override
        public void flushRecList(long poiId, boolean isReply) {

        }

        @Override
        public void addSendReview(SendReviewBean sendReviewBean) {
            // A null bean or one with expand8 equal to 1 is ignored.
            if (sendReviewBean == null || sendReviewBean.getExpand8() == 1) {

            } else {
                // "noReview" removes the score header and clears isScoreViewInit, so the next
                // showScore builds and adds a new one.
                if (!TextUtils.isEmpty(sendReviewBean.getExpand2()) && sendReviewBean.getExpand2().equals("noReview")) {
                    if (refreshableView != null && scoreView != null) {
                        refreshableView.removeHeaderView(scoreView);
                        isScoreViewInit = false;
                    }
                    return;
                }
                // Finds the item whose create time equals the send time and subtracts its rank
                // from the counters. Example: an item ranked 4.0 lowers m_nReviewNum and
                // m_nRank4Total by one each, and the average is recomputed.
                if (sendReviewBean.isExpand10()){
                    for (int i=0;i<recList.size();i++){
                        if (recList.get(i).getCreateTime()==sendReviewBean.getSendTime()){
                            RecommendationBean recommendationBean = new RecommendationBean();
                            recommendationBean.m_fRank = recList.get(i).getRank();
                            flushScoreView(recommendationBean, null, false);
                            break;
                        }
                    }
                    return;
                }
                // Reply branch. A nonzero status updates the reply with a matching create time
                // under its parent, or appends the reply as new. A zero status from a manual send
                // marks the existing reply as sent, and an auto-send reloads everything.
                if (sendReviewBean.isReply) {//此时为回复
                    RecommendationBean recommendationBean = SendReviewUtils.sendReviewBean2RecBean(sendReviewBean);
                    if (recommendationBean.sendStatus != 0){
                        for (int i = 0; i < recList.size(); i++) {
                            if (recList.get(i).getId() == sendReviewBean.parentId) {
                                if (recList.get(i).getReplies() == null){
                                    List<OnLineRecBean.ReplyBean> replys = new LinkedList<OnLineRecBean.ReplyBean>();
                                    recList.get(i).setReplies(replys);
                                }
                                boolean isReplyExist = false;
                                for (int j=0;j<recList.get(i).getReplies().size();j++){
                                    if (recList.get(i).getReplies().get(j).getCreateTime() == recommendationBean.m_lDateTime){
                                        recList.get(i).getReplies().get(j).setSendStatus(recommendationBean.sendStatus);
                                        isReplyExist = true;
                                        break;
                                    }
                                }
                                if (!isReplyExist){
                                    OnLineRecBean.ReplyBean replyBean=SendReviewUtils.sendReview2ReplyBean(recommendationBean);
                                    recList.get(i).getReplies().add(replyBean);
                                }
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    if (!sendReviewBean.isAutoSend()){
                        for (int i = 0; i < recList.size(); i++){
                            if (recList.get(i).getId() == sendReviewBean.parentId){
                                // The parent's reply count goes up by one, and the matching reply
                                // gets status 0, the server's photos and the server's reply id.
                                int replyNum = recList.get(i).getReplyNum();
                                replyNum++;
                                recList.get(i).setReplyNum(replyNum);
                                List<OnLineRecBean.ReplyBean> replies = recList.get(i).getReplies();
                                boolean isFinded = false;
                                if (replies != null && replies.size() > 0){
                                    for (int j=0;j<replies.size();j++){
                                        if (replies.get(j).getCreateTime() == sendReviewBean.getSendTime()){
                                            recList.get(i).getReplies().get(j).setSendStatus(0);
                                            recList.get(i).getReplies().get(j).setPhotos(recommendationBean.photoInfos);
                                            recList.get(i).getReplies().get(j).setId((int)recommendationBean.replyId);
                                            isFinded = true;
                                            break;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }else {
                        recList.clear();
                        currentPage = 0;
                        fillReview();
                    }
                    return;
                }
                // Recomputes the id/type pair this screen shows and ignores updates for any other
                // target or when the id is 0. The order differs slightly from fillReview: only the
                // snapshot type uses experienceId here, and the trip POI type maps to 2.
                if (sendReviewBean.isOnline == true) {
                    long poiId = 0;
                    int poiType = 0;
                    if (tripId > 0) {
                        poiId = tripId;
                        poiType = 6;
                    } else if (bProduct) {
                        poiId = productId;
                        poiType = 4;
                    } else if (Constant.POI_TYPE_SNAPSHOT == mInfobarItem.m_OrigPoitype) {
                        poiId = mInfobarItem.experienceId;
                        poiType = momentType;
                    } else if (Constant.POI_TYPE_BOOBUZ == mInfobarItem.m_OrigPoitype) {
                        if (poiDetailBean != null) {
                            poiId = poiDetailBean.m_lBoobuzUserId;
                        }
                        poiType = 3;
                    } else if (Constant.POI_TYPE_TRAVELBOOK == mInfobarItem.m_OrigPoitype) {
                        poiId = poiDetailBean.m_lServerPoiId;
                        poiType = 7;
                    } else if(Constant.POI_TYPE_TRIP == mInfobarItem.m_OrigPoitype){
                        poiId = poiDetailBean.m_lServerPoiId;
                        poiType = 2;
                    } else if (poiDetailBean.m_bOnlinePOI){
                        poiId = poiDetailBean.m_lServerPoiId;
                        poiType = 2;
                    }else {
                        return;
                    }
                    if (poiId==0){
                        return;
                    }
                    if (poiId == sendReviewBean.getPoiId() && poiType == sendReviewBean.getnType()) {
                        List<RecommendationBean> recs = new LinkedList<RecommendationBean>();
                        RecommendationBean recommendationBean = SendReviewUtils.sendReviewBean2RecBean(sendReviewBean);
                        recs.add(recommendationBean);
                        // Nonzero status: if an item with the same create time is already listed,
                        // only its status changes. Otherwise the review is added at the top as the
                        // only first-online item.
                        if (sendReviewBean.getStatus() != 0) {
                            int pos = -1;
                            for (int i=0;i<recList.size();i++){
                                if (recList.get(i).getCreateTime() == recommendationBean.m_lDateTime){
                                    pos = i;
                                    break;
                                }
                            }
                            if (pos != -1){
                                recList.get(pos).setSendStatus(sendReviewBean.getStatus());
                                adapter.notifyDataSetChanged();
                                return;
                            }
                            List<RecommendationItem> items = RecommendationUtils.recoBean2RecoItemBean(recs, poiDetailBean.m_sStaticName, poiDetailBean.m_nStaticLat, poiDetailBean.m_nStaticLng);
                            for (int i=0;i<recList.size();i++){
                                if (recList.get(i).isFirstOnLine()){
                                    recList.get(i).setFirstOnLine(false);
                                }
                            }
                            for (int i=0;i<items.size();i++){
                                items.get(i).setFirstOnLine(true);
                            }
                            recList.addAll(0,items);
                            adapter.setData(recList);
                            int groupCount = adapter.getGroupCount();
                            for (int i=0;i<groupCount;i++){
                                refreshableView.expandGroup(i);
                            }
                            if (selectPos != 0){
                                refreshableView.setSelectedGroup(selectPos);
                            }
                            return;
                        }
                        // Manual send confirmed: the item matching the send time takes status 0,
                        // the server's comment id and photos, and is counted into the score with
                        // isPlus true.
                        if (!sendReviewBean.isAutoSend()){
                            for (int i = 0; i < recList.size(); i++) {
                                if (recList.get(i).getCreateTime() == sendReviewBean.getSendTime()) {
                                    recList.get(i).setSendStatus(0);
                                    recList.get(i).setPhotos(recommendationBean.photoInfos);
                                    recList.get(i).setId(recommendationBean.m_nCommentId);
                                    break;
                                }
                            }
                            adapter.setData(recList);
                            int count = adapter.getGroupCount();
                            for (int i=0;i<count;i++){
                                refreshableView.expandGroup(i);
                            }
                            if (selectPos != 0){
                                refreshableView.setSelectedGroup(selectPos);
                            }
                            if (isFlushScoreView){
                                flushScoreView(recommendationBean, null, true);
                            }
                            return;
                        }
                        // Any other case restarts paging from page 1 and rebuilds the list.
                        isLoadingMore = false;
                        isScrollBottom = false;
                        currentPage = 0;
                        fillReview();
                    }
                } else {
                    // An offline POI is matched by exact name and exact stored coordinates, not by
                    // id.
                    if (sendReviewBean.getPoiName().equals(poiDetailBean.m_sStaticName)
                            && sendReviewBean.getLat() == poiDetailBean.m_nStaticLat && sendReviewBean.getLng() == poiDetailBean.m_nStaticLng) { //同一个poi
                        List<RecommendationBean> recs = new LinkedList<RecommendationBean>();
                        RecommendationBean recommendationBean = SendReviewUtils.sendReviewBean2RecBean(sendReviewBean);
                        recs.add(recommendationBean);
                        if (sendReviewBean.getStatus() != 0) {
                            int pos = -1;
                            for (int i=0;i<recList.size();i++){
                                if (recList.get(i).getCreateTime() == recommendationBean.m_lDateTime){
                                    pos = i;
                                    break;
                                }
                            }
                            if (pos != -1){
                                recList.get(pos).setSendStatus(sendReviewBean.getStatus());
                                adapter.setData(recList);
                                return;
                            }
                            List<RecommendationItem> items = RecommendationUtils.recoBean2RecoItemBean(recs, poiDetailBean.m_sStaticName, poiDetailBean.m_nStaticLat, poiDetailBean.m_nStaticLng);
                            recList.addAll(0,items);
                            adapter.setData(recList);
                            return;
                        }
                        // A successful offline send sets the sort back to recent, reloads, and
                        // tells INIT_ONLINE_DATA to scroll to the first online item.
                        isSendReviewSuccess = true;
                        isLoadingMore = false;
                        isScrollBottom = false;
                        resetSort();
                        fillReview();
                    }
                }
            }
        }
    };

    /**
     * Requests the next page for the current target and posts flag to mHandler once the page is
     * parsed. Without a network, NET_NOT_AVAILABLE is posted at once and no request is made.
     * currentPage is incremented before the call, so a caller that resets it to 0 gets page 1. The
     * result is stored in the shared recommendationBeans field, so a slower earlier response can
     * overwrite a newer one before its message is handled.
     */
    private void getOnlineData(final int flag) {
        if (!Utils.isNetworkConnected()) {
            mHandler.sendEmptyMessage(NET_NOT_AVAILABLE);
        } else {
            long poiId = 0;
            // Stays 1 when no branch matches, and then the offline endpoint is used, keyed by name
            // and coordinates with no id.
            int poiType = 1;
            if (tripId != 0) {
                poiId = tripId;
                poiType = 6;
            } else if (bProduct) {
                poiId = productId;
                poiType = 4;
            } else if (mInfobarItem.m_OrigPoitype == Constant.POI_TYPE_BOOBUZ) {
                poiId = poiDetailBean.m_lBoobuzUserId;
                poiType = 3;
            } else if (mInfobarItem.m_OrigPoitype == Constant.POI_TYPE_TRAVELBOOK) {
                poiId = poiDetailBean.m_lServerPoiId;
                poiType = 7;
            } else if (mInfobarItem.m_OrigPoitype == Constant.POI_TYPE_SNAPSHOT || mInfobarItem.m_OrigPoitype == Constant.POI_TYPE_MOMENT) {
                poiId = mInfobarItem.experienceId;
                poiType = momentType;
            } else if (poiDetailBean.m_bOnlinePOI) {
                poiId = poiDetailBean.m_lServerPoiId;
                poiType = 2;
            }
            final long parentId = poiId;
            final int parentType = poiType;
            HttpServicesImp.HttpRequestCallBack2 callBack = new HttpServicesImp.HttpRequestCallBack2() {
                @Override
                public void onSuccess(final String result, final boolean isSuccess) {
                    // Parsing runs on a new thread. The handler message is sent only after
                    // recommendationBeans has been assigned, so handleMessage sees the parsed
                    // page.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // With no POI bean, nothing is posted for this response.
                            if (null != poiDetailBean) {
                                if (!TextUtils.isEmpty(result)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        // Code 51 means no more data, and the page is not parsed.
                                        // A body that fails to parse as JSON goes on to the normal
                                        // path.
                                        int code = jsonObject.optInt("code");
                                        if (code == 51) {
                                            mHandler.sendEmptyMessage(NO_MORE_DATA);
                                            return;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (!isSuccess) {
                                    mHandler.sendEmptyMessage(GET_FAILED);
                                } else {
                                    String socketFunction = null;
                                    if (result != null) {
                                        socketFunction = CTopWnd.RevertJSONPhotoSequence(result);
                                    }
                                    recommendationBeans = RecommendationUtils.getRecommendationBeans(socketFunction);
                                    // The page is passed through CTopWnd.RevertJSONPhotoSequence,
                                    // then parsed and formatted. Each comment is stamped with the
                                    // target id and type so later taps and sends can match it.
                                    recommendationBeans = RecommendationUtils.formatRecommendation(recommendationBeans, 1);
                                    if (recommendationBeans != null && recommendationBeans.getComments() != null) {
                                        for (int i = 0; i < recommendationBeans.getComments().size(); i++) {
                                            recommendationBeans.getComments().get(i).setParentId(parentId);
                                            recommendationBeans.getComments().get(i).setPoiResourceType(parentType);
                                        }
                                    }
                                    mHandler.sendEmptyMessage(flag);
                                }
                            }
                        }
                    }).start();
                }

                @Override
                public void onFailure(HttpException t, String strMsg) {
                    mHandler.sendEmptyMessage(GET_FAILED);
                }
            };
            if (poiType == 1) {
                currentPage += 1;
                HttpServicesImp.getInstance().getOfflinePoiCommentByPage(poiDetailBean.m_sStaticName, poiDetailBean.m_nStaticLat, poiDetailBean.m_nStaticLng
                        , sort, currentPage, pageCount, callBack);
            } else {
                currentPage += 1;
                HttpServicesImp.getInstance().getOnlinePoiCommentByPage(poiId, poiType, sort, currentPage, pageCount, false, callBack);
            }
            // Set once any request has gone out. The sort options refetch from the server only
            // after this is true.
            isgetonLineRec = true;
        }
    }

    private boolean isSendReviewSuccess = false;

    /**
     * Loads reviews saved on the device. Online lookups use id and type; offline lookups use the
     * POI bean. Replies go to dataBaseBeanList to be attached later. Top-level reviews are
     * converted one at a time and appended both to recList, so they show at once, and to
     * dataBaseRecList. dataBaseRecList is always cleared first, while dataBaseBeanList is cleared
     * only when the database returns a list.
     */
    public void getDatabaseReview(boolean isOnline, long poiId, int poiType) {
        dataBaseRecList.clear();
        if (isOnline) {
            List<SendReviewBean> onLineReviewBean = SendReviewOperDb.getInstance().getOnLineReviewBean(poiId, poiType);
            if (onLineReviewBean != null) {
                dataBaseBeanList.clear();
                for (int i = 0; i < onLineReviewBean.size(); i++) {
                    RecommendationBean recommendationBean = SendReviewUtils.sendReviewBean2RecBean(onLineReviewBean.get(i));
                    if (recommendationBean.isRecReply) {
                        dataBaseBeanList.add(recommendationBean);
                    } else {
                        List<RecommendationBean> recommendationBeen = new LinkedList<RecommendationBean>();
                        recommendationBeen.add(0,recommendationBean);
                        List<RecommendationItem> dataBaseList = RecommendationUtils.recoBean2RecoItemBean(recommendationBeen, poiDetailBean.m_sStaticName, poiDetailBean.m_nStaticLat, poiDetailBean.m_nStaticLng);
                        recList.addAll(dataBaseList);
                        dataBaseRecList.addAll(dataBaseList);
                    }
                }
            }
        } else {
            if (poiDetailBean != null) {
                List<SendReviewBean> offlineReviewBean = SendReviewOperDb.getInstance().getOfflineReviewBean(poiDetailBean);
                if (offlineReviewBean != null) {
                    dataBaseBeanList.clear();
                    for (int i = 0; i < offlineReviewBean.size(); i++) {
                        RecommendationBean recommendationBean = SendReviewUtils.sendReviewBean2RecBean(offlineReviewBean.get(i));
                        if (recommendationBean.isRecReply) {
                            dataBaseBeanList.add(recommendationBean);
                        } else {
                            List<RecommendationBean> recommendationBeen = new LinkedList<RecommendationBean>();
                            recommendationBeen.add(0,recommendationBean);
                            List<RecommendationItem> dataBaseList = RecommendationUtils.recoBean2RecoItemBean(recommendationBeen, poiDetailBean.m_sStaticName, poiDetailBean.m_nStaticLat, poiDetailBean.m_nStaticLng);
                            recList.addAll(dataBaseList);
                            dataBaseRecList.addAll(dataBaseList);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the server sort to 1, as the recent option does, and restarts paging. The highlight
     * moves to the recent option only if the popup has been built; before that getTextView returns
     * null, so only sortTv is recolored.
     */
    public void resetSort() {
        sort = 1;
        currentPage = 0;
        if (preSortPosition != 3) {
            typedArray= ThemeChangeLogic.getViewTyped((Activity) mContext);
            sortTv.setTextColor(typedArray.getColor(23,0xff000000));
            TextView textView = getTextView(preSortPosition);
            if (null != textView) {
                textView.setTextColor(typedArray.getColor(23, 0xff000000));
                preSortPosition = 3;
                textView = getTextView(preSortPosition);
                textView.setTextColor(typedArray.getColor(98, 0xff000000));
            }
            typedArray.recycle();
        }
    }

    /**
     * Two modes. With a single review, the counters move by one for its rank truncated to an int
     * (a rank outside 1 to 5 changes only the total). With beans, all counters are replaced by the
     * server totals. The average is the star-weighted sum divided by the total. Example: counts
     * 5★=2, 4★=1, 1★=1 give 15/4 = 3.75, and adding a 3 gives 18/5 = 3.6. With a total of 0 the
     * float division yields NaN or infinity.
     */
    public void flushScoreView(RecommendationBean recommendationBean, RecommendationBeans beans,  boolean isPlus) {
        if (recommendationBean != null) {
            if (isPlus) {
                m_nReviewNum++;
                switch ((int) recommendationBean.m_fRank) {
                    case 1:
                        m_nRank1Total++;
                        break;
                    case 2:
                        m_nRank2Total++;
                        break;
                    case 3:
                        m_nRank3Total++;
                        break;
                    case 4:
                        m_nRank4Total++;
                        break;
                    case 5:
                        m_nRank5Total++;
                        break;
                }
            } else {
                m_nReviewNum--;
                switch ((int) recommendationBean.m_fRank) {
                    case 1:
                        m_nRank1Total--;
                        break;
                    case 2:
                        m_nRank2Total--;
                        break;
                    case 3:
                        m_nRank3Total--;
                        break;
                    case 4:
                        m_nRank4Total--;
                        break;
                    case 5:
                        m_nRank5Total--;
                        break;
                }
            }
            float rank = m_nRank5Total * 5 + m_nRank4Total * 4 + m_nRank3Total * 3 + m_nRank2Total * 2+ m_nRank1Total *1;
            m_fRank = rank / m_nReviewNum;
            showScore();
        }
        // Reads the totals from the recommendationBeans field; the only caller in the activity
        // passes that same field.
        if(beans != null) {
            m_nReviewNum=recommendationBeans.getRank1()+recommendationBeans.getRank2()+recommendationBeans.getRank3()+recommendationBeans.getRank4()+recommendationBeans.getRank5();
            m_nRank1Total =  recommendationBeans.getRank1();
            m_nRank2Total =  recommendationBeans.getRank2();
            m_nRank3Total =  recommendationBeans.getRank3();
            m_nRank4Total =  recommendationBeans.getRank4();
            m_nRank5Total =  recommendationBeans.getRank5();
            float rank = m_nRank5Total * 5 + m_nRank4Total * 4 + m_nRank3Total * 3 + m_nRank2Total * 2+ m_nRank1Total *1;
            m_fRank = rank / m_nReviewNum;
            showScore();
        }
    }

    /**
     * Parses one page of replies and appends it to the item whose id matches the tapped comment.
     * The "show more" marker on that item's current last reply is turned off first, so the marker
     * can move to the end of the new page. The item is expected to already have at least one
     * reply.
     */
    private void loadMoreReply(String directSocketFunction){
        List<OnLineRecBean.ReplyBean> replyBeans = RecommendationUtils.getReplyByPage(directSocketFunction,pageNumber,replyNumber);
        for (int i=0; i<recList.size(); i++){
            RecommendationItem recommendationItem=recList.get(i);
            if(recommendationItem.getId() == clickCommentId) {
                int size=recList.get(i).getReplies().size();
                recList.get(i).getReplies().get(size-1).setShowMoreComments(false);
                recList.get(i).getReplies().addAll(replyBeans);
            }
        }
        adapter.setData(recList);
    }

    /**
     * The adapter calls this with the comment id, the reply page already shown and the reply
     * count, when more replies are requested.
     */
    public interface ClickMoreCommentsCallBack{
        void showMoreComment(long commentId, int pageNumber, int replyNumber);
    }

    private String title;
    /**
     * Stores the next page number and target comment, then asks the socket service. The answer is
     * posted as MORE_REPLY so loadMoreReply runs on the main thread.
     */
    ClickMoreCommentsCallBack callBack = new ClickMoreCommentsCallBack() {
        @Override
        public void showMoreComment(long commentId, int pageNum, int replyNum) {
            pageNumber = pageNum + 1;
            replyNumber = replyNum;
            clickCommentId = commentId;
            SocketServiceImp.loadMoreReply(commentId, pageNumber, new SocketServiceImp.SendServiceCallBack() {
                @Override
                public void callback(String directSocketFunction) {
                    mHandler.sendMessage(mHandler.obtainMessage(MORE_REPLY, directSocketFunction));
                }
            });
        }
    };

    /**
     * Wires up the list. Pull-to-refresh is disabled, so paging comes only from the
     * ScrollToLastCallback given to the adapter. A header row opens the compose screen. The footer
     * is inflated once and tagged so that addFooterView can tell whether it is attached. A tapped
     * row opens ImageTextActivity with a style extra of 21, 22 or 17, and the review content as
     * title, or the reviewer's user id when the content is empty.
     */
    @SuppressLint("ResourceAsColor")
    private void initView() {
        findViewById(R.id.btnBack).setOnClickListener(this);
        contentView = findViewById(com.synoria.buz.R.id.content_view);
        progressView = findViewById(com.synoria.buz.R.id.progress_view);

        failedView = findViewById(com.synoria.buz.R.id.load_failed_view);

        TextView title = (TextView) findViewById(R.id.top_bar_title);
        title.setText(R.string.sReviews);
        recoListView = (PullToRefreshExpandableListView) findViewById(com.synoria.buz.R.id.reco_listview);
        recoListView.setShowIndicator(false);
        recoListView.setOnRefreshListener(expandListener);
        recoListView.setMode(PullToRefreshBase.Mode.DISABLED);
        recoListView.setScrollingWhileRefreshingEnabled(true);
        adapter = new RecommendationListAdapter(RecommendationsActivity.this, recList, mInfobarItem.m_strSimpleName, callBack);
        adapter.setOnParentClickListener(new RecommendationListAdapter.OnParentItemClickListener() {
            @Override
            public void click(int poisition) {
                Intent intent=new Intent(mContext, ImageTextActivity.class);
                intent.putExtra("momentType", momentType);
                intent.putExtra("poiId", flushPoiId);
                intent.putExtra("poiType", poiType);
                if (isBoobuz) {
                    intent.putExtra("style", 21);
                } else if (bProduct) {
                    intent.putExtra("style", 22);
                } else {
                    intent.putExtra("style", 17);
                }
                intent.putExtra("poiDetailBean", poiDetailBean);
                String content = recList.get(poisition).getContent();
                if (!TextUtils.isEmpty(content)){
                    intent.putExtra("title", content);
                    intent.putExtra("parentId", recList.get(poisition).getId());
                    mContext.startActivity(intent);
                }else{
                    intent.putExtra("recUserId", recList.get(poisition).getUserId());
                    intent.putExtra("parentId", recList.get(poisition).getId());
                    mContext.startActivity(intent);
                }
            }
        });
        refreshableView = recoListView.getRefreshableView();
        refreshableView.setGroupIndicator(null);
        adapter.setListView(refreshableView);
        adapter.setCallBack(callback);
        recoListView.setClickable(false);
        View view = LayoutInflater.from(this).inflate(com.synoria.buz.R.layout.recommendation_bottom_view_layout, null);
        refreshableView.addHeaderView(view);
        footerView = LayoutInflater.from(mContext).inflate(com.synoria.buz.R.layout.list_footer_view, null);
        footerView.findViewById(R.id.bottom_divider).setVisibility(View.VISIBLE);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        refreshableView.setAdapter(adapter);
        textView = view.findViewById(com.synoria.buz.R.id.text_layout);
        textView.setOnClickListener(this);
        llSendToastView = findViewById(com.synoria.buz.R.id.ll_send_success_toast);
        sendToastImg = (ImageView) findViewById(com.synoria.buz.R.id.send_toast_img);
        sortTv = (TextView) findViewById(R.id.sort_tv);
        sortTv.setVisibility(View.VISIBLE);
        sortTv.setOnClickListener(this);
        findViewById(com.synoria.buz.R.id.send_review).setOnClickListener(this);
    }

    /**
     * Neither pull direction loads anything; pulling up only posts an empty task after 1000 ms.
     */
    PullToRefreshBase.OnRefreshListener2 expandListener = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 1000);
        }
    };

    /**
     * The footer is added only if the tag lookup does not find it, and the removal before the add
     * keeps a single copy. A null message keeps the current text.
     */
    private void addFooterView(String toastMsg) {
        View view = refreshableView.findViewWithTag(footerTag);
        if (view == null) {
            refreshableView.removeFooterView(footerView);
            refreshableView.addFooterView(footerView);
        }
        TextView tv_more = (TextView) footerView.findViewById(com.synoria.buz.R.id.more_text);
        if (null != toastMsg) {
            tv_more.setText(toastMsg);
        }
    }

    private boolean isScoreViewInit = false;
    /**
     * Builds the score header once and adds it as a non-selectable list header. isScoreViewInit is
     * cleared only by the "noReview" update, which also removes the header.
     */
    private void initScoreView(){
        if (!isScoreViewInit){
            isScoreViewInit = true;
            scoreView=LayoutInflater.from(mContext).inflate(com.synoria.buz.R.layout.rating_layout,null);
            isScoreViewInit = true;
            scoreView.setClickable(false);
            recRatingBar=(RatingBar)scoreView.findViewById(com.synoria.buz.R.id.rec_score);
            recoScoreTextView=(TextView)scoreView.findViewById(com.synoria.buz.R.id.rec_score_text);
            excellentText=(TextView)scoreView.findViewById(com.synoria.buz.R.id.excellent_text);
            excellentNum=(TextView)scoreView.findViewById(com.synoria.buz.R.id.excellent_num);
            goodText=(TextView)scoreView.findViewById(com.synoria.buz.R.id.good_text);
            goodNum=(TextView)scoreView.findViewById(com.synoria.buz.R.id.good_num);
            averageText=(TextView)scoreView.findViewById(com.synoria.buz.R.id.average_text);
            averageNum=(TextView)scoreView.findViewById(com.synoria.buz.R.id.average_num);
            poorText=(TextView)scoreView.findViewById(com.synoria.buz.R.id.poor_text);
            poorNum=(TextView)scoreView.findViewById(com.synoria.buz.R.id.poor_num);
            terribleText=(TextView)scoreView.findViewById(com.synoria.buz.R.id.terrible_text);
            terribleNum=(TextView)scoreView.findViewById(com.synoria.buz.R.id.terrible_num);
            excellentRating=(ProgressBar)scoreView.findViewById(com.synoria.buz.R.id.excellent_progressBar);
            goodRating=(ProgressBar)scoreView.findViewById(com.synoria.buz.R.id.good_progressBar);
            averageRating=(ProgressBar)scoreView.findViewById(com.synoria.buz.R.id.average_progressBar);
            poorRating=(ProgressBar)scoreView.findViewById(com.synoria.buz.R.id.poor_progressBar);
            terribleRating=(ProgressBar)scoreView.findViewById(com.synoria.buz.R.id.terrible_progressBar);
            scoreView.setClickable(false);
            scoreView.setBackgroundDrawable(null);
            recoListView.getRefreshableView().addHeaderView(scoreView,null,false);
        }
    }

    /**
     * Compose is allowed only when Tools.isSendReview passes; otherwise the sTooFar toast shows.
     * The snapshot style 23 is replaced by 19 or 6 whenever poiDetailBean is present, because a
     * later putExtra with the same key overwrites it. The result comes back with request code 206.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btnBack:
                finish();
                break;
            case com.synoria.buz.R.id.text_layout:
            case com.synoria.buz.R.id.send_review:
                boolean isSendReview = Tools.isSendReview(mContext, mInfobarItem);
                if (!isSendReview){
                    Tools.showToast(R.string.sTooFar);
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(mContext, ImageTextActivity.class);
                intent.putExtra("isPoi", true);
                intent.putExtra("poiType", mInfobarItem.m_OrigPoitype);
                intent.putExtra("momentType", momentType);
                if (Constant.POI_TYPE_SNAPSHOT == mInfobarItem.m_OrigPoitype){
                    intent.putExtra("poiId", mInfobarItem.experienceId);
                    intent.putExtra("style", 23);
                }else {
                    intent.putExtra("poiId", (long)mInfobarItem.m_nPoiId);
                }
                if (bProduct) {
                    intent.putExtra("bProduct", true);
                    intent.putExtra("productId", productId);
                }
                if(poiDetailBean != null){
                    intent.putExtra("poiDetailBean", poiDetailBean);
                    if (poiDetailBean.m_bOnlinePOI){
                        intent.putExtra("style", 19);
                    }else {
                        intent.putExtra("style", 6);
                    }
                }
                startActivityForResult(intent, 206);
                break;
            // The first tap builds and shows the popup; later taps show the same popup again at
            // the stored offset.
            case R.id.sort_tv:
                if (sortPopWindow == null){
                    sortPopWindow();
                    return;
                }
                sortPopWindow.showAtLocation(sortTv, Gravity.RIGHT | Gravity.TOP, 5, top);
                break;
            default:
                break;
        }
    }

    /**
     * For request codes 205, 206 or 207 with RESULT_OK, the banner shows a different theme
     * drawable for each code and is hidden 5000 ms later by toastRunn. The theme array is fetched
     * and recycled for every result, including ones that are not handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        typedArray= ThemeChangeLogic.getViewTyped(this);
        if (requestCode == 207 && resultCode ==RESULT_OK){
            if (llSendToastView.getVisibility() == View.GONE){
                llSendToastView.setVisibility(View.VISIBLE);
            }
            sendToastImg.setImageDrawable(typedArray.getDrawable(186));
            mHandler.postDelayed(toastRunn, 5000);
        }else if (requestCode == 206 && resultCode == RESULT_OK){
            if (llSendToastView.getVisibility() == View.GONE){
                llSendToastView.setVisibility(View.VISIBLE);
            }
            sendToastImg.setImageDrawable(typedArray.getDrawable(225));
            mHandler.postDelayed(toastRunn,5000);
        }else if (requestCode == 205 && resultCode == RESULT_OK){
            if (llSendToastView.getVisibility() == View.GONE){
                llSendToastView.setVisibility(View.VISIBLE);
            }
            sendToastImg.setImageDrawable(typedArray.getDrawable(109));
            mHandler.postDelayed(toastRunn,5000);
        }
        typedArray.recycle();
    }
   private  Runnable toastRunn=new Runnable() {
        @Override
        public void run() {
            if(llSendToastView.getVisibility()==View.VISIBLE){
                llSendToastView.setVisibility(View.GONE);
            }
        }
    };
    /**
     * The server sort code sent with each page request. sortListener sets recent to 1, popular to
     * 2, rank ascending to 3 and rank descending to 4; the name sort leaves it unchanged.
     */
    private int sort = 1;

    /**
     * Builds the popup 160 dp wide, shows it 70 dp from the top, and highlights the recent option
     * with preSortPosition set to 3, matching the default sort of 1.
     */
    private void sortPopWindow(){
        sortPopWindow=new PopupWindow(this);
        View view=LayoutInflater.from(this).inflate(com.synoria.buz.R.layout.popupwindow_recomendation,null);
        sortPopWindow.setContentView(view);
        sortPopWindow.setWidth(Tools.dip2px(this, 160));
        sortPopWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        sortPopWindow.setFocusable(true);
        sortPopWindow.setTouchable(true);
        sortPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_transparent));
        sortPopWindow.setOutsideTouchable(true);
        top = Tools.dip2px(this, 70);
        sortPopWindow.showAtLocation(sortTv, Gravity.RIGHT | Gravity.TOP, 5, top);
        view.findViewById(com.synoria.buz.R.id.ll_popular).setOnClickListener(sortListener);
        view.findViewById(com.synoria.buz.R.id.ll_rank_down).setOnClickListener(sortListener);
        view.findViewById(com.synoria.buz.R.id.ll_rank_up).setOnClickListener(sortListener);
        view.findViewById(com.synoria.buz.R.id.ll_recent).setOnClickListener(sortListener);
        view.findViewById(com.synoria.buz.R.id.ll_name).setOnClickListener(sortListener);

        popTv=(TextView)view.findViewById(com.synoria.buz.R.id.popTv);
        rankDownTv=(TextView)view.findViewById(com.synoria.buz.R.id.rankdownTv);
        rankUpTv=(TextView)view.findViewById(com.synoria.buz.R.id.rankupTv);
        recentTv=(TextView)view.findViewById(com.synoria.buz.R.id.recentTv);
        nameTv=(TextView)view.findViewById(com.synoria.buz.R.id.nameTv);
        preSortPosition = 3;
        typedArray= ThemeChangeLogic.getViewTyped(this);
        recentTv.setTextColor(typedArray.getColor(98,0xff000000));
        typedArray.recycle();
    }

    /**
     * Each option except name sort works the same way. If it differs from the current one, recList
     * is rebuilt from nativeRecList alone with both first flags cleared, sorted locally, and, once
     * the server has been queried, page 1 is fetched again with the new code through SORT_DATA.
     * The name sort reorders the current recList in place without fetching. Picking the current
     * option only repaints the highlight.
     */
    private View.OnClickListener sortListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sortPopWindow.dismiss();
            typedArray= ThemeChangeLogic.getViewTyped(RecommendationsActivity.this);
            TextView textView1 = getTextView(preSortPosition);
            textView1.setTextColor(typedArray.getColor(23,0xff000000));
            switch (v.getId()) {
                case com.synoria.buz.R.id.ll_popular://popular
                    if (preSortPosition != 0){
                        if (progressView != null){
                            progressView.setVisibility(View.VISIBLE);
                        }
                        isLoadingMore = false;
                        isScrollBottom = false;
                        List<RecommendationItem> list = new LinkedList<RecommendationItem>();
                        if (nativeRecList != null && nativeRecList.size() >0){
                            for (int i=0;i<nativeRecList.size();i++){
                                nativeRecList.get(i).setFirstOffline(false);
                                nativeRecList.get(i).setFirstOnLine(false);
                            }
                            list.addAll(nativeRecList);
                        }
                        Collections.sort(list, new Comparator<RecommendationItem>() {
                            @Override
                            public int compare(RecommendationItem lhs, RecommendationItem rhs) {
                                // Most likes first.
                                return rhs.getLikeNum() - lhs.getLikeNum();
                            }
                        });
                        recList.clear();
                        recList.addAll(list);
                        sort = 2;
                        if (null != recList && recList.size() > 0) {
                            adapter.setData(recList);
                            if (null != progressView) {
                                progressView.setVisibility(View.GONE);
                            }
                        }
                        if (isgetonLineRec){
                            currentPage = 0;
                            getOnlineData(SORT_DATA);
                        }
                        recoListView.setSelection(0);
                        preSortPosition = 0;
                    }
                    break;
                case com.synoria.buz.R.id.ll_rank_down://rank_down
                    if (preSortPosition != 1) {
                        if (progressView != null) {
                            progressView.setVisibility(View.VISIBLE);
                        }
                        isLoadingMore = false;
                        isScrollBottom = false;
                        preSortPosition = 1;
                        List<RecommendationItem> list = new LinkedList<RecommendationItem>();
                        if (list != null && nativeRecList.size() > 0) {
                            for (int i=0;i<nativeRecList.size();i++){
                                nativeRecList.get(i).setFirstOffline(false);
                                nativeRecList.get(i).setFirstOnLine(false);
                            }
                            list.addAll(nativeRecList);
                            if (null != progressView) {
                                progressView.setVisibility(View.GONE);
                            }
                        }
                        Collections.sort(list, new Comparator<RecommendationItem>() {
                            @Override
                            public int compare(RecommendationItem lhs, RecommendationItem rhs) {
                                BigDecimal b1 = new BigDecimal(Float.toString(lhs.getRank()));
                                BigDecimal b2 = new BigDecimal(Float.toString(rhs.getRank()));
                                // Orders by rank, highest first; ranks are compared through
                                // BigDecimal built from the float text.
                                return b2.compareTo(b1);
                            }
                        });
                        recList.clear();
                        recList.addAll(list);
                        sort = 4;
                        adapter.setData(recList);
                        recoListView.setSelection(0);
                        if (isgetonLineRec){
                            currentPage = 0;
                            getOnlineData(SORT_DATA);
                        }
                    }
                    break;
                case com.synoria.buz.R.id.ll_rank_up://rank_up
                    if (preSortPosition != 2) {
                        if (progressView != null) {
                            progressView.setVisibility(View.VISIBLE);
                        }
                        isLoadingMore = false;
                        isScrollBottom = false;
                        preSortPosition = 2;
                        List<RecommendationItem> list = new LinkedList<RecommendationItem>();
                        if (nativeRecList != null && nativeRecList.size() > 0) {
                            for (int i=0;i<nativeRecList.size();i++){
                                nativeRecList.get(i).setFirstOffline(false);
                                nativeRecList.get(i).setFirstOnLine(false);
                            }
                            list.addAll(nativeRecList);
                            if (null != progressView) {
                                progressView.setVisibility(View.GONE);
                            }
                        }
                        Collections.sort(list, new Comparator<RecommendationItem>() {
                            @Override
                            public int compare(RecommendationItem lhs, RecommendationItem rhs) {
                                BigDecimal b1 = new BigDecimal(Float.toString(lhs.getRank()));
                                BigDecimal b2 = new BigDecimal(Float.toString(rhs.getRank()));
                                // Ascending rank, using the sign of the BigDecimal difference.
                                float difference = b1.subtract(b2).floatValue();
                                return difference > 0 ? 1 : (difference == 0 ? 0 : -1);
                            }
                        });
                        recList.clear();
                        recList.addAll(list);
                        sort = 3;
                        adapter.setData(recList);
                        recoListView.setSelection(0);
                        if (isgetonLineRec){
                            currentPage = 0;
                            getOnlineData(SORT_DATA);
                        }
                    }
                    break;
                case com.synoria.buz.R.id.ll_recent: //recently
                    if (preSortPosition != 3) {
                        if (progressView != null) {
                            progressView.setVisibility(View.VISIBLE);
                        }
                        isLoadingMore = false;
                        isScrollBottom = false;
                        preSortPosition = 3;
                        List<RecommendationItem> recentList = new LinkedList<RecommendationItem>();
                        if (nativeRecList != null && nativeRecList.size() > 0) {
                            for (int i=0;i<nativeRecList.size();i++){
                                nativeRecList.get(i).setFirstOffline(false);
                                nativeRecList.get(i).setFirstOnLine(false);
                            }
                            recentList.addAll(nativeRecList);
                            if (progressView != null) {
                                progressView.setVisibility(View.GONE);
                            }
                        }
                        Collections.sort(recentList, new Comparator<RecommendationItem>() {
                            @Override
                            public int compare(RecommendationItem lhs, RecommendationItem rhs) {
                                // Newest first, as getNativeReview first lists them.
                                return Long.compare(rhs.getCreateTime(), lhs.getCreateTime());
                            }
                        });
                        recList.clear();
                        recList.addAll(recentList);
                        sort = 1;
                        adapter.setData(recList);
                        recoListView.setSelection(0);
                        if (isgetonLineRec){
                            currentPage = 0;
                            getOnlineData(SORT_DATA);
                        }
                    }
                    break;
                case com.synoria.buz.R.id.ll_name://sort by user name
                    if (preSortPosition != 4){
                        preSortPosition = 4;
                        Collections.sort(recList, new Comparator<RecommendationItem>() {
                            @Override
                            public int compare(RecommendationItem lhs, RecommendationItem rhs) {
                                // If either user name is null the comparator returns -1, whichever
                                // side is null.
                                if (lhs.getStrUser() != null && rhs.getStrUser() != null){
                                    return lhs.getStrUser().compareTo(rhs.getStrUser());
                                }else {
                                    return -1;
                                }
                            }
                        });
                        adapter.notifyDataSetChanged();
                        recoListView.setSelection(0);
                    }
                    break;
                default:
                    break;
            }
            // The selected option is highlighted. sortTv keeps the plain color only for recent,
            // the default order, so any other choice is visibly marked.
            textView1 = getTextView(preSortPosition);
            textView1.setTextColor(typedArray.getColor(98,0xff000000));
            if (preSortPosition==3){
                sortTv.setTextColor(typedArray.getColor(23,0xff000000));
            }else {
                sortTv.setTextColor(typedArray.getColor(98,0xff000000));
            }
            typedArray.recycle();
        }
    };
	/**
	 * Index of the highlighted popup option, 0 to 4 as mapped by getTextView. It stays 0 until the
	 * popup is first built, which sets it to 3.
	 */
	private int preSortPosition;

    /**
     * Returns null before the popup has been built and for any value outside 0 to 4.
     */
    private TextView getTextView(int type) {
        TextView textView = null;
        switch (type) {
        case 0:
            textView = popTv;
            break;
        case 1:
            textView = rankDownTv;
            break;
        case 2:
            textView = rankUpTv;
            break;
        case 3:
            textView = recentTv;
            break;
        case 4:
            textView = nameTv;
            break;
        default:
            break;
        }
        return textView;
    }

    private POIDetailBookInfoBean bookInfoBean;

    /**
     * Replaces poiDetailBean with a new bean and copies the summary, rank and review fields from
     * bookInfoBean when it is set. Without bookInfoBean the new bean keeps its defaults.
     */
    private void bookToPoi(){
        poiDetailBean=new POIDetailInfoBean();
        if (null != bookInfoBean) {
            poiDetailBean.m_strSummary = bookInfoBean.m_Summary;
            poiDetailBean.m_fRank = bookInfoBean.m_fRank;
            poiDetailBean.m_recommendationBeans = bookInfoBean.m_recommendationBeans;
            poiDetailBean.m_nRank1Total = bookInfoBean.m_nRank1Total;
            poiDetailBean.m_nRank2Total = bookInfoBean.m_nRank2Total;
            poiDetailBean.m_nRank3Total = bookInfoBean.m_nRank3Total;
            poiDetailBean.m_nRank4Total = bookInfoBean.m_nRank4Total;
            poiDetailBean.m_nRank5Total = bookInfoBean.m_nRank5Total;
            poiDetailBean.m_nReviewNum = bookInfoBean.m_nReviewNumber;
        }
    }

    /**
     * Unregisters the listener so RecommendationLogic stops calling into this finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RecommendationLogic.getInstance().removeRecListener(recListener);
    }


    /**
     * Makes sure the header exists, then draws the counters. Each bar's maximum is the total
     * review count and its progress is one star count. Example: 10 reviews with four 5-star gives
     * the excellent bar 4 of 10. A star level with a count of 0 is shown in gray2 instead of the
     * theme color.
     */
    private void showScore(){
    	initScoreView();
        recRatingBar.setRating(m_fRank);
        String avis = mContext.getString(R.string.sAvis);
        recoScoreTextView.setText(m_nReviewNum + avis);
        terribleRating.setMax(m_nReviewNum);
        goodRating.setMax(m_nReviewNum);
        averageRating.setMax(m_nReviewNum);
        poorRating.setMax(m_nReviewNum);
        excellentRating.setMax(m_nReviewNum);

        TypedArray typeArrayed= ThemeChangeLogic.getViewTyped((Activity) mContext);
        if(m_nRank1Total == 0){
            terribleText.setTextColor(getResources().getColor(R.color.gray2));
            terribleNum.setTextColor(getResources().getColor(R.color.gray2));
        }else {
            terribleNum.setTextColor(typeArrayed.getColor(23, 0xff000000));
            terribleText.setTextColor(typeArrayed.getColor(23,0xff000000));
        }
        if(m_nRank2Total == 0){
            poorText.setTextColor(getResources().getColor(R.color.gray2));
            poorNum.setTextColor(getResources().getColor(R.color.gray2));
        }else {
            poorText.setTextColor(typeArrayed.getColor(23,0xff000000));
            poorNum.setTextColor(typeArrayed.getColor(23, 0xff000000));
        }
        if(m_nRank3Total == 0){
            averageText.setTextColor(getResources().getColor(R.color.gray2));
            averageNum.setTextColor(getResources().getColor(R.color.gray2));
        }else {
            averageText.setTextColor(typeArrayed.getColor(23,0xff000000));
            averageNum.setTextColor(typeArrayed.getColor(23, 0xff000000));
        }
        if(m_nRank4Total == 0){
            goodText.setTextColor(getResources().getColor(R.color.gray2));
            goodNum.setTextColor(getResources().getColor(R.color.gray2));
        }else {
            goodNum.setTextColor(typeArrayed.getColor(23, 0xff000000));
            goodText.setTextColor(typeArrayed.getColor(23,0xff000000));
        }
        if(m_nRank5Total == 0){
            excellentText.setTextColor(getResources().getColor(R.color.gray2));
            excellentNum.setTextColor(getResources().getColor(R.color.gray2));
        }else {
            excellentNum.setTextColor(typeArrayed.getColor(23, 0xff000000));
            excellentText.setTextColor(typeArrayed.getColor(23,0xff000000));
        }
        typeArrayed.recycle();

        excellentNum.setText(m_nRank5Total + "");
        goodNum.setText(m_nRank4Total + "");
        averageNum.setText(m_nRank3Total + "");
        poorNum.setText(m_nRank2Total + "");
        terribleNum.setText(m_nRank1Total + "");

        excellentRating.setProgress(m_nRank5Total);
        goodRating.setProgress(m_nRank4Total);
        averageRating.setProgress(m_nRank3Total);
        poorRating.setProgress(m_nRank2Total);
        terribleRating.setProgress(m_nRank1Total);
    }

    /**
     * Paging state. isScrollBottom stops requests once no more data exists, isLoadingMore allows
     * one page request at a time, currentPage is the last page requested, and pageCount asks for 5
     * comments per page.
     */
    private boolean isScrollBottom = false;
    private boolean isLoadingMore = false;
    private int currentPage = 0;
    private int pageCount = 5;
    private String footerTag = "footerview";
    /**
     * The adapter calls this when the last row is reached. Online, it starts one LOAD_MORE_DATA
     * request unless one is already running or the end was reached; offline, it only shows the
     * network error in the footer.
     */
    ScrollToLastCallback callback = new ScrollToLastCallback() {
        @Override
        public void onScrollToLast(Integer position) {
            if (Utils.isNetworkConnected()) {
                if (!isLoadingMore && !isScrollBottom) {
                    isLoadingMore = true;
                    addFooterView(mContext.getString(R.string.sLoading));
                    getOnlineData(LOAD_MORE_DATA);
                }
            } else {
                addFooterView(mContext.getString(R.string.sAlertNetError));
            }
        }
    };
}
