/*
 * Builds a POI's review section: a score panel with per-star bars, plus up to five review rows
 * with their replies, likes, photos and send state. fillReview chooses a key from the InfoBarItem
 * (trip, product, user, moment, travel book, online POI or static POI). It then loads the user's
 * saved reviews from the local database at once, native rank data on the application's worker
 * handler, and the first page of server reviews on a background thread. Each source posts a
 * message to mHandler, which builds the views on the thread that created the view. reviewBeanList
 * gathers every loaded review, and the score fields merge native and online star counts. A
 * RecListener registered at construction updates rows as sends finish or reviews are deleted;
 * removeLoadRunnable cancels pending work, drops the lists and unregisters, so it must be the last
 * call.
 */
package com.synoria.views.PoiDetailViews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.LikeRecordBean;
import com.synoria.bean.OnLineRecBean;
import com.synoria.bean.OnLineRecoJsonBean;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.RecommendationBean;
import com.synoria.bean.SendReviewBean;
import com.synoria.buz.R;
import com.synoria.chat.adapters.ExperienceRecyclerAdapter;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.logic.ExperienceUtils;
import com.synoria.db.LikeOperDb;
import com.synoria.db.SendReviewOperDb;
import com.synoria.jnibean.ReviewRankInfo;
import com.synoria.map.ImageTextActivity;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.RecommendationsActivity;
import com.synoria.map.Utils;
import com.synoria.map.adapters.RecShowNativePicAdapter;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.ReviewJumpBean;
import com.synoria.map.logics.RecListener;
import com.synoria.map.logics.RecommendationLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.adapters.PoiInfoPhotoAdapter;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.RecommendationUtils;
import com.synoria.utils.SendReviewUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SocketServiceImp;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.views.CustomUrlTextView;
import com.synoria.views.DelDialog;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the title row, the score container and the write-review
 * row, which initView binds to this instance.
 */
public class ReviewsView extends LinearLayout implements View.OnClickListener {
	private Context mContext;
	/**
	 * Holds the POI type, trip id, product id, moment type and ids that decide which loading
	 * branch fillReview and getOnlineData take.
	 */
	private InfoBarItem mInfoItem;
	private LinearLayout reviewsItemContainer;
	private LinearLayout reviewsScoreContainer;
	/**
	 * Set only when initView adds the inflated layout; it is made visible once at least five
	 * reviews are known.
	 */
	private View viewMore;
	private View dividerReviews;
    /**
     * Assigned in setPoiInfoBeanData and replaced by an empty bean when null, so the loading
     * branches can read its fields.
     */
    private POIDetailInfoBean poiDetailInfoBean;
	private View progressReviews;
	private View view;
	private TextView recoScoreTextView;
	private TextView excellentText;
	private TextView excellentNum;
	private TextView goodText;
	private TextView goodNum;
	private TextView averageText;
	private TextView averageNum;
	private TextView poorText;
	private TextView poorNum;
	private TextView terribleText;
	private TextView terribleNum;
	private ProgressBar excellentRating;
	private ProgressBar goodRating;
	private ProgressBar averageRating;
	private ProgressBar poorRating;
	private ProgressBar terribleRating;
	private RatingBar ratingBar;
	/**
	 * Both flags make their inflation steps one-shot: initReviewScoreView builds the score panel
	 * once and initView builds the section once.
	 */
	private boolean isInitScoreView = false;
	private boolean isInitView = false;

	/**
	 * When true, fillOnLineReview redraws the score from merged counts and the listener adds a
	 * newly sent review to the totals. NO_OFFLINE_REVIEW and most fillReview branches set it.
	 */
	private boolean isFlushScoreView = false;
	private boolean bProduct = false;
	/**
	 * True when the original POI type is POI_TYPE_BOOBUZ; it selects reply-page style 21 in
	 * jump2ReplyPage.
	 */
	private boolean bBoobuz = false;// 悦界特殊风格

	//review
	private List<RecommendationBean> reviewBeanList = new LinkedList<RecommendationBean>();
	/**
	 * Native reviews from rankInfo, sorted newest first. getNativeReview replaces this list
	 * outright, and its entries are also appended to reviewBeanList.
	 */
	private List<RecommendationBean> offLineBeanList = new LinkedList<RecommendationBean>();
	/**
	 * First page of server reviews; it is cleared and refilled on each successful response before
	 * being appended to reviewBeanList.
	 */
	private List<RecommendationBean> onLineBeanList = new LinkedList<RecommendationBean>();
	/**
	 * Top-level reviews from the local database, each inserted at index 0, so the list holds them
	 * in reverse of the query order.
	 */
	private List<RecommendationBean> dataBaseBeanList = new LinkedList<RecommendationBean>();
	/**
	 * Replies from the local database; after a server page arrives each one is attached to the
	 * review whose m_nCommentId equals its parentId.
	 */
	private List<RecommendationBean> dataBaseReplys = new LinkedList<RecommendationBean>();
	/**
	 * Native rank result; it becomes an empty ReviewRankInfo when the native lookup returns null.
	 */
	private ReviewRankInfo rankInfo;
	private LayoutInflater mInflater;
	/**
	 * Keeps the last runnable posted to zorroHandler so removeLoadRunnable can take it off the
	 * queue.
	 */
	private Runnable loadOfflineRunnable;
	/**
	 * Parsed server response; its rank1..rank5 counts are added to the native counts in
	 * fillScoreView.
	 */
	private OnLineRecoJsonBean onLineRecommendations;
	/**
	 * Makes setPoiInfoBeanData load only once until flushReview resets it.
	 */
	private boolean isLoaded = false;
	/**
	 * True for every branch keyed by a server id and false for static POIs. It gates like and
	 * unlike in rows and selects resource type 1 on delete.
	 */
	private boolean isOnLine = false;
	private long productId;

	/**
	 * Native totals copied from rankInfo in getNativeReview; fillScoreView adds them to the server
	 * counts so both sources count together.
	 */
	private int nativeReviewNumber = 0;
	private int nativeRank1 = 0;
	private int nativeRank2 = 0;
	private int nativeRank3 = 0;
	private int nativeRank4 = 0;
	private int nativeRank5= 0;
	
	/**
	 * Public score state drawn by showScore, adjusted by flushScoreView and passed to the review
	 * list screen through ReviewJumpBean.
	 */
	public float m_fRank = 0; 
	public int m_nReviewNum = 0;
	public int m_nRank1Total = 0;
	public int m_nRank2Total = 0;
	public int m_nRank3Total = 0;
	public int m_nRank4Total = 0;
	public int m_nRank5Total = 0;
	/**
	 * Number of native rows fillRecommendation may still add after the database rows have taken
	 * their slots.
	 */
	int offlineReviewCount = 0;

	private boolean isOnLinePoi;
	
    /**
     * Message codes posted by the loaders; each case in mHandler maps one code to one UI step.
     */
    private final int GET_ONLINE_RECOMMENDATION_SUCCESS = 1;
    private final int GET_OFFLINE_REVIEW = 2;
    private final int FILL_DATABASE_REVIEW = 3;
    private final int NO_OFFLINE_REVIEW = 4;

    /**
     * Created without a Looper, so it binds to the looper of the thread that constructs the view;
     * every view change from the loaders runs here.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what) {
                // initView runs first because a server response can arrive before any other path
                // has inflated the layout; fillReviewItemView needs mInflater and
                // reviewsItemContainer.
                case GET_ONLINE_RECOMMENDATION_SUCCESS:
                	initView();// 初始化控件
                	//增加在线点评
                    fillOnLineReview();// 显示在线点评
                    break;

                case GET_OFFLINE_REVIEW:
                	initView();// 初始化控件
                	//增加native review
                	fillOfflineReview();// 显示native review
                	break;
                	
                // Each database review is inserted at index 0. dataBaseBeanList already holds them
                // reversed, so they end up in query order above any rows present: query A,B,C
                // gives list C,B,A, inserted in turn as C, then B above it, then A on top.
                case FILL_DATABASE_REVIEW:
                	if(dataBaseBeanList != null){
                		int size = dataBaseBeanList.size();
                		for(int i = 0; i< size; i++){
                			fillReviewItemView( dataBaseBeanList.get(i),reviewsItemContainer,false,true,-1);
                		}
                	}
                	break;
                // Only sets the flag, so a later server response redraws the score from its own
                // counts.
                case  NO_OFFLINE_REVIEW:
                	isFlushScoreView = true;
                	break;
            }
        }
    };

	/**
	 * Registers the RecListener here, before any data is loaded, so send and delete callbacks can
	 * arrive before setPoiInfoBeanData runs.
	 */
	public ReviewsView(Context context, InfoBarItem mInfoItem) {
		super(context);
		this.mContext = context;
		this.mInfoItem = mInfoItem;
		bProduct = this.mInfoItem.bProduct;
		productId = this.mInfoItem.productId;
		if(mInfoItem.m_OrigPoitype == Constant.POI_TYPE_BOOBUZ)
			bBoobuz = true;
		registerListener();
	}

	/**
	 * Inflates the section at once; mInfoItem stays null and no listener is registered on this
	 * path.
	 */
	public ReviewsView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.mContext = context;
		initView();
	}
	
	/**
	 * Clears every list and the list of shown items, then resets isLoaded so the following
	 * setPoiInfoBeanData call reloads from scratch with the current bean.
	 */
	public void flushReview(){
		reviewsItemContainer.removeAllViews();
		isLoaded = false;
		// onLineBeanList is left alone here because getOnlineData clears it before refilling it on
		// each response.
		offLineBeanList.clear();
		reviewBeanList.clear();
		dataBaseBeanList.clear();
		dataBaseReplys.clear();
		setPoiInfoBeanData(poiDetailInfoBean);
	}
	
	/**
	 * One-shot until flushReview: later calls are ignored while isLoaded is true.
	 */
	public void setPoiInfoBeanData(POIDetailInfoBean poiDetailInfoBean) {
		if(!isLoaded){
			isLoaded = true;
			this.poiDetailInfoBean = poiDetailInfoBean;
			if(this.poiDetailInfoBean == null){
				this.poiDetailInfoBean = new POIDetailInfoBean();
			}
			fillReview();
		}
	}

	/**
	 * Branches are tested in priority order and only the first match loads. Each branch reads the
	 * local database synchronously, then starts the server and/or native loads. Resource types
	 * used: trip 6, product 4, user 3, moment or snapshot the item's momentType, travel book 7,
	 * online POI 2. A static POI reads the offline database only. When no branch matches, nothing
	 * is inflated or loaded.
	 */
	public void fillReview(){
		if(mInfoItem.m_lTripId > 0){
			initView();// 初始化控件
			isFlushScoreView = true;
			//进view的时候请求远程点评
			isOnLine = true;
			// Trips also run the native lookup, which itself asks the server when it finds fewer
			// than five native reviews.
			getDatabaseReview(true,mInfoItem.m_lTripId,6);
			getNativeReview();
		}else if(mInfoItem.bProduct){
			initView();// 初始化控件
			isFlushScoreView = true;
			getDatabaseReview(true,mInfoItem.productId,4);//先显示数据库点评
			// 进view的时候请求远程点评
			isOnLine = true;
			getOnlineData();
		}else if (Constant.POI_TYPE_BOOBUZ == mInfoItem.m_OrigPoitype){
			isOnLine = true;
			// A user POI with a zero user id sets isOnLine but loads nothing and inflates no
			// section.
			if (poiDetailInfoBean.m_lBoobuzUserId != 0)
			{
				initView();// 初始化控件
				isFlushScoreView = true;
				getDatabaseReview(true,poiDetailInfoBean.m_lBoobuzUserId,3);
				getOnlineData();
			}
		}else if(Constant.POI_TYPE_SNAPSHOT == mInfoItem.m_OrigPoitype || Constant.POI_TYPE_MOMENT == mInfoItem.m_OrigPoitype){
			initView();// 初始化控件
			int poiResourceType = mInfoItem.momentType;
			getDatabaseReview(true, mInfoItem.experienceId, poiResourceType);
			isFlushScoreView = true;
			isOnLine = true;
			getOnlineData();
		}else if (Constant.POI_TYPE_TRAVELBOOK == mInfoItem.m_OrigPoitype){
			initView();// 初始化控件
			getDatabaseReview(true,poiDetailInfoBean.m_lServerPoiId,7);
			isOnLine = true;
			isFlushScoreView = true;
			getOnlineData();
	}else if(poiDetailInfoBean.m_bOnlinePOI ){
			initView();// 初始化控件
		
			getDatabaseReview(true,poiDetailInfoBean.m_lServerPoiId,2);
			isOnLine = true;
			isFlushScoreView = true;
			getOnlineData();
	}else if(mInfoItem.m_nPoiId != 0 || !TextUtils.isEmpty(mInfoItem.m_sStaticName)){
			initView();// 初始化控件
			
			getDatabaseReview(false,0,0);
			isOnLine = false;
			// dataBaseBeanList was filled synchronously just above, so the count is current. For
			// example, five saved reviews already use every slot and the native lookup is skipped.
			if(dataBaseBeanList.size() < 5){			
				getNativeReview();
			}
		}
	}
	
	/**
	 * Runs the database query on the caller's thread. Replies go to dataBaseReplys and reviews go
	 * to the front of dataBaseBeanList, which is then appended to reviewBeanList. The online path
	 * is keyed by id and resource type; the offline path is keyed by the detail bean.
	 */
	public void getDatabaseReview(boolean isOnline,long poiId,int poiType){
		if(isOnline){
			List<SendReviewBean> onLineReviewBean = SendReviewOperDb.getInstance().getOnLineReviewBean(poiId, poiType);
			if(onLineReviewBean != null){
				dataBaseBeanList.clear();
				dataBaseReplys.clear();
				for(int i = 0; i< onLineReviewBean.size();i++){
					RecommendationBean recommendationBean = SendReviewUtils.sendReviewBean2RecBean(onLineReviewBean.get(i));
					if(!recommendationBean.isRecReply){
						dataBaseBeanList.add(0,recommendationBean);
					}else {
						dataBaseReplys.add(recommendationBean);
					}
				}
				reviewBeanList.addAll(dataBaseBeanList);
			}
			// Posted even when the query returned null, in which case the handler draws whatever
			// dataBaseBeanList already holds.
			mHandler.sendEmptyMessage(FILL_DATABASE_REVIEW);
		}else{
			if(poiDetailInfoBean != null){
				List<SendReviewBean> offlineReviewBean = SendReviewOperDb.getInstance().getOfflineReviewBean(poiDetailInfoBean);
				if(offlineReviewBean != null){
					dataBaseBeanList.clear();
					dataBaseReplys.clear();
					for(int i = 0; i< offlineReviewBean.size();i++){
						RecommendationBean recommendationBean = SendReviewUtils.sendReviewBean2RecBean(offlineReviewBean.get(i));
						if(!recommendationBean.isRecReply){
							dataBaseBeanList.add(0,recommendationBean);
						}else{
							dataBaseReplys.add(recommendationBean);
						}
					}
				}
				reviewBeanList.addAll(dataBaseBeanList);
			}
			// Also posted when poiDetailInfoBean is null, so the handler still runs over the
			// current database list.
			mHandler.sendEmptyMessage(FILL_DATABASE_REVIEW);
		}
	}
	
    /**
     * Reads native rank data on the application's worker handler. A null result or a zero count
     * asks the server and posts NO_OFFLINE_REVIEW. A positive count stores the per-star totals
     * for later merging with online counts and posts GET_OFFLINE_REVIEW.
     */
    public void getNativeReview () {
    	// Runs on zorroHandler's thread; the fields it writes are read later by mHandler, which is
    	// why every result is handed over by message.
    	loadOfflineRunnable = new Runnable() {
            public void run() {
                // Looked up by the native POI id and the original POI type.
                rankInfo = CTopWnd.GetReviewRankInfo(mInfoItem.m_nPoiId,mInfoItem.m_OrigPoitype);
                // An empty instance keeps later reads of rankInfo in fillOfflineReview and
                // jump2ReviewList from finding null.
                if(rankInfo == null){
                	rankInfo = new ReviewRankInfo();
                	getOnlineData();
                	mHandler.sendEmptyMessage(NO_OFFLINE_REVIEW);
                	return;
                }
                // A zero count leaves the native totals at zero; the server page becomes the only
                // source.
                if(rankInfo.m_nReviewNum == 0){
                	getOnlineData();
                	mHandler.sendEmptyMessage(NO_OFFLINE_REVIEW);
                	return;
                }
                if(rankInfo.m_nReviewNum > 0){
                	//赋值native
                	nativeReviewNumber = rankInfo.m_nReviewNum;
                	nativeRank1 = rankInfo.m_nRank1Total;
                	nativeRank2 = rankInfo.m_nRank2Total;
                	nativeRank3 = rankInfo.m_nRank3Total;
                	nativeRank4 = rankInfo.m_nRank4Total;
                	nativeRank5 = rankInfo.m_nRank5Total;
                	// The native counts must reach the score even when a server page arrives
                	// later, so the flag is raised here.
                	isFlushScoreView = true;
                	
                	if (rankInfo != null &&rankInfo.m_reviews != null && reviewBeanList != null ){
    	            	// Fewer than five native reviews leaves slots free, so a server page is
    	            	// requested as well; three native reviews, for example, leave two slots
    	            	// for server rows.
    	            	if (rankInfo.m_reviews.length < 5){
    	            		getOnlineData();
    	            	}
    	                offLineBeanList = RecommendationUtils.reviewBean2RecBean(rankInfo.m_reviews);
    	                // Orders the native reviews newest first by comparing m_lDateTime in
    	                // descending order.
    	                Collections.sort(offLineBeanList, new Comparator<RecommendationBean>() {
    	    				@Override
    	    				public int compare(RecommendationBean lhs,
    	    						RecommendationBean rhs) {
    	    					long m_lDateTime0 = lhs.m_lDateTime;
    	    					long m_lDateTime1 = rhs.m_lDateTime;
    	    					return (int)(m_lDateTime1 - m_lDateTime0);
    	    				}
    	                	
    	                });

    	                if(reviewBeanList != null){
    	                	reviewBeanList.addAll(offLineBeanList);
    	                }
                	}else{
                    	getOnlineData();
	                }
                	
                	 // Posted whenever the count is positive, even when m_reviews is null, so the
                	 // score panel is still drawn.
                	 mHandler.sendEmptyMessage(GET_OFFLINE_REVIEW);
                }
            }
        };
        // postAtFrontOfQueue makes this lookup run before work already queued on the shared worker
        // handler.
        SynoriaApplication.zorroHandler.postAtFrontOfQueue(loadOfflineRunnable);
    }
     
    
    /**
     * Alternative loader: snapshots skip the native lookup and go straight to the server, and a
     * null native result also asks the server. GET_OFFLINE_REVIEW is posted in every case.
     */
    public void getData(){
    	loadOfflineRunnable = new Runnable() {
            public void run() {
            	if (mInfoItem.m_OrigPoitype!=Constant.POI_TYPE_SNAPSHOT){
            		rankInfo = CTopWnd.GetReviewRankInfo(mInfoItem.m_nPoiId,mInfoItem.m_OrigPoitype);
                    if(rankInfo == null){
                    	//此处本地点评分为空,接着去请求资源点评列表
                    	getOnlineData();
                    }
            	}else{
            		rankInfo = new ReviewRankInfo();
            		getOnlineData();
            	}
        	
            	mHandler.sendEmptyMessage(GET_OFFLINE_REVIEW);
            }
        };
        SynoriaApplication.zorroHandler.postAtFrontOfQueue(loadOfflineRunnable);
    }
    
    private void fillOfflineReview(){
		// The score is drawn from native data only when native reviews exist; otherwise it waits
		// for the server counts.
		if (rankInfo != null && rankInfo.m_nReviewNum > 0){
			fillScoreView(rankInfo, null);
		}
		// getNativeReview has normally appended these already; the containsAll check keeps them
		// from being added twice.
		if(reviewBeanList != null && !reviewBeanList.containsAll(offLineBeanList)){
			reviewBeanList.addAll(offLineBeanList);
		}
		if(offLineBeanList != null){
			if(offLineBeanList.size() >= 5) {
				viewMore.setVisibility(View.VISIBLE);
			}
		}
    	fillRecommendation(offLineBeanList,false);
    }
    private void fillOnLineReview(){
    	// Merges native and server counts only when some loader has asked for a score refresh.
    	if(isFlushScoreView ){
			fillScoreView(rankInfo, onLineRecommendations);
        }
		
		if(onLineBeanList != null&& offLineBeanList != null){
			// The "view more" link counts native and server reviews together; three of each, for
			// example, shows it.
			if(onLineBeanList.size() + offLineBeanList.size() >= 5) {
				viewMore.setVisibility(View.VISIBLE);
			}
		}
    	fillRecommendation(onLineBeanList, true);
    }
    
    /**
	 * 显示review信息
	 * @param reviewBeans
	 * @param isOnLineReview 是否来至服务器
	 */
	public void fillRecommendation(List<RecommendationBean> reviewBeans, boolean isOnLineReview) {
		// Server reviews and their replies are budgeted in fillOnlineReviewIitem; native reviews
		// only fill the slots the database rows leave.
		if(isOnLineReview){
			fillOnlineReviewIitem(reviewBeans);
		}else{
			offlineReviewCount = reviewBeans.size();
			// Slots left after database reviews: two saved reviews leave three native rows. With
			// more than five saved reviews the value is negative and the loop adds nothing.
			offlineReviewCount = 5 - dataBaseBeanList.size();
			if(offlineReviewCount > 5){
				offlineReviewCount = 5;
			}
			for(int i = 0;i < offlineReviewCount; i++){
				// Guards against having fewer native reviews than free slots.
				if(i < reviewBeans.size()){
					fillReviewItemView( reviewBeans.get(i),reviewsItemContainer,false,isOnLineReview,-1);
				}
			}
		}
	}
    
	/**
	 * Shares five slots among database, native and server rows. Example with one native, one
	 * database and four server reviews: 4 > 5-1-1 = 3, so three server rows are shown and no
	 * replies. With no native, one database and two server reviews: 2 <= 4, so replyCount = 5-2-1
	 * = 2 and up to two replies are shown across both reviews.
	 */
	public void fillOnlineReviewIitem(List<RecommendationBean> onLineBeanList){
		if(offLineBeanList != null && dataBaseBeanList != null){
			int onLineReviewSizes = 0;
			int replyCount = 0;
			if(onLineBeanList != null){
				onLineReviewSizes = onLineBeanList.size();
			}else{
				// With this empty list onLineReviewSizes stays 0, so no server rows are added.
				onLineBeanList  = new LinkedList<RecommendationBean>();//避免出现空指针
			}
			if(onLineReviewSizes > 5 -offLineBeanList.size() -dataBaseBeanList.size()){
				onLineReviewSizes = 5 -offLineBeanList.size() -dataBaseBeanList.size();
			} else {
				replyCount = 5 - onLineReviewSizes - dataBaseBeanList.size();
			}
			// Counts replies across all reviews, so replyCount is a budget for the whole list
			// rather than per review.
			int showReplyCount = 0;
			for(int i = 0; i < onLineReviewSizes; i++){
				RecommendationBean recommendationBean = onLineBeanList.get(i);
				// Server reviews are appended below any database and native rows.
				fillReviewItemView(recommendationBean, reviewsItemContainer, false, false, -1);
				List<OnLineRecBean.ReplyBean> replies = recommendationBean.replies;
				if(replies != null && replies.size()> 0){
					// Both branches stop at the shared reply budget; the first avoids reading past
					// replyCount and the second past the reply list.
					if(replies.size() > replyCount){
						for(int j =0;j < replyCount;j ++){
							if(showReplyCount < replyCount){
								showReplyCount ++;
								fillReviewItemView(RecommendationUtils.replyBean2RecoBean(replies.get(j)), reviewsItemContainer, true, false, -1);
							}
						}
					}else{
						for(int j = 0; j< replies.size();j ++){
							if(showReplyCount < replyCount){
								showReplyCount ++;
								fillReviewItemView(RecommendationUtils.replyBean2RecoBean(replies.get(j)), reviewsItemContainer, true, false, -1);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Inflates one row and tags it with the bean's m_lDateTime, so later code finds it with
	 * findViewWithTag using the same long value. pos -1 adds at the top when isAddFirst is set and
	 * at the bottom otherwise; a pos from 0 to the child count inserts at that index. A larger pos
	 * adds nothing and binds no listeners.
	 */
	private void fillReviewItemView(final RecommendationBean bean, final LinearLayout container,final boolean isReply, boolean isAddFirst,final int pos) {
        // The divider is shown before the null check, so it appears even when the bean is null.
        dividerReviews.setVisibility(VISIBLE);
		if (bean != null) {
			final View recommView = mInflater.inflate(R.layout.recommendations_item_layout, null);
			final long dateTag = bean.m_lDateTime;
			recommView.setTag(dateTag);
			int childCount = container.getChildCount();
			if( pos <= childCount){
				if(pos != -1) {
					container.addView(recommView, pos);
				}
				else {
					if (isAddFirst) {
						container.addView(recommView, 0);
					} else {
						container.addView(recommView);
					}
				}

				View sendView = recommView.findViewById(R.id.state_layout);
				TextView sendStateText = (TextView) recommView.findViewById(R.id.send_state);
				showSendState(sendView, sendStateText,bean);
				TextView titleView = (TextView) recommView.findViewById(R.id.rec_title);
				TextView nameView = (TextView) recommView.findViewById(R.id.rec_name);
				TextView timeView = (TextView) recommView.findViewById(R.id.rec_time);
				final CustomUrlTextView tecInfoView = (CustomUrlTextView) recommView.findViewById(R.id.rec_info);
				// Forwards taps on the text to the row, so the row's click handler also runs when
				// the text itself is tapped.
				tecInfoView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						recommView.performClick();
					}
				});
				// Two lines with an end ellipsis keep each row short; the full text is reached
				// through the row click.
				tecInfoView.setMaxLines(2);
				tecInfoView.setMovementMethod();
				tecInfoView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
				CircleImageView imageView = (CircleImageView) recommView.findViewById(R.id.rec_image);
				RatingBar ratingBar = (RatingBar) recommView.findViewById(R.id.rec_score);
				ratingBar.setRating(bean.m_fRank);
				titleView.setText(bean.m_strTitle);
				nameView.setText(bean.m_strUser);
				RecyclerView recyclerView = (RecyclerView) recommView.findViewById(R.id.rec_recycler);
				final View replyLikeView = recommView.findViewById(R.id.reply_like_view);
				// Reply rows show the left divider and hide the stars and the like/reply bar.
				if (isReply){
					recommView.findViewById(R.id.left_divider_layout).setVisibility(View.VISIBLE);
					ratingBar.setVisibility(View.GONE);
					replyLikeView.setVisibility(View.GONE);
				} else {
					replyLikeView.setVisibility(View.VISIBLE);
				}
				// Server timestamps are divided by 1000 before formatting, while local ones are
				// passed as they are.
				if (bean.isOnLineReco) {
					timeView.setText(Tools.getChatShowTimeStr(SynoriaApplication.getInstance(),bean.m_lDateTime / 1000));
				} else {
					timeView.setText(Tools.getChatShowTimeStr(SynoriaApplication.getInstance(),bean.m_lDateTime));
				}
				if(TextUtils.isEmpty(bean.m_strContent)) {
					tecInfoView.setVisibility(GONE);
				} else {
					tecInfoView.setVisibility(VISIBLE);
					tecInfoView.setText(bean.m_strContent);
					tecInfoView.setTextLongClick(bean.m_strContent);
				}

				// Only a server review with a positive user id opens the contact page; every other
				// case shows the no-personal-page toast.
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (bean.isOnLineReco) {
							if (bean.m_nUserId > 0) {
								ContactLogic.getInstance().jump2contactInfoPage(mContext, bean.m_nUserId, null, null, 0);
							} else {
								Tools.showToast(com.dorlanor.R.string.sNoPersoanlPage);
							}
						} else {
							Tools.showToast(com.dorlanor.R.string.sNoPersoanlPage);
						}
					}
				});

				// Reply and like counts are taken from the bean; the like handler below updates
				// the like text in place.
				final TextView replyView = (TextView) recommView.findViewById(R.id.comment_text_view);
				replyView.setText(bean.replyNum + "");
				final TextView correctText = (TextView) recommView.findViewById(R.id.correct_text_view);
				correctText.setText(bean.m_nLikeNum + "");

				final ImageView likeImg = (ImageView) recommView.findViewById(R.id.like_iamge);
				if(bean.m_bLikeByMe){
					likeImg.setSelected(true);
				}else{
					likeImg.setSelected(false);
				}
				View correctView = recommView.findViewById(R.id.correct_view);
				// Liking is allowed only when isOnLine. The star and count change before the
				// request returns; unliking never shows a count below 0, and a count that fails to
				// parse is left unchanged.
				correctView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(bean.m_bLikeByMe){
							if(isOnLine){
								//请求服务器取消点赞接口
								bean.m_bLikeByMe = false;
								likeImg.setSelected(false);
								String toString = correctText.getText().toString();
								try {
									int i = Integer.parseInt(toString);
									i--;
									if(i>= 0){
										correctText.setText(i+"");
									}else{
										correctText.setText("0");
									}
								} catch (Exception e) {
								}
								HttpServicesImp.getInstance()
												.dislikeComment(bean.m_nCommentId, new HttpServicesImp.HttpRequestCallBack() {

													@Override
													public void onSuccess(String result,boolean isSuccess) {
														try {
															JSONObject jsonObj = new JSONObject(result);
															// A code of 1 means success; only then is the like
															// record for this comment id, with resource type -1,
															// deleted from LikeOperDb.
															if (jsonObj.getInt("code") == 1) {
																//请求成功
																LikeRecordBean recordBean = new LikeRecordBean();
																recordBean.setPoiId(bean.m_nCommentId);
																recordBean.setPoiResourceType(-1);
																recordBean.setUserId(SettingUtil.getInstance().getUserId());
																LikeOperDb.getInstance().deleteLikeRecord(recordBean );
															} else {
																Tools.showToast(com.dorlanor.R.string.sSendFail);
															}
														} catch (JSONException e) {
															Tools.showToast(com.dorlanor.R.string.sSendFail);
															e.printStackTrace();
														}
													}

													@Override
													public void onFailure(HttpException exception, String result) {
														Tools.showToast(com.dorlanor.R.string.sSendFail);
													}
												});
							}else{
								//提示不能取消
								Tools.showToast(mContext.getString(com.dorlanor.R.string.sNotOfflineReviewLike));
							}
						}else{
							if(isOnLine){
								//点赞提交到服务器
								bean.m_bLikeByMe = true;
								likeImg.setSelected(true);
								String toString = correctText.getText().toString();
								try {
									int i = Integer.parseInt(toString);
									i++;
									correctText.setText(i+"");
								} catch (Exception e) {
								}
								HttpServicesImp.getInstance().likeComment(bean.m_nCommentId,new HttpServicesImp.HttpRequestCallBack2() {
												@Override
												public void onSuccess(String result,boolean isSuccess) {
													try {
														JSONObject jsonObj = new JSONObject(result);
														// On a code of 1 a like record with resource type -1
														// is stored; the listener's like branch later reads
														// it back with hasLikeRecord.
														if (jsonObj.getInt("code") == 1) {
															//请求成功
															LikeRecordBean likeRecordBean = new LikeRecordBean();
															likeRecordBean.setUserId(SettingUtil.getInstance().getUserId());
															likeRecordBean.setPoiId(bean.m_nCommentId);
															likeRecordBean.setPoiResourceType(-1);
															LikeOperDb.getInstance().addLikeRecord(likeRecordBean );
														} else {
															Tools.showToast(com.dorlanor.R.string.sSendFail);
														}
													} catch (JSONException e) {
														Tools.showToast(com.dorlanor.R.string.sSendFail);
														e.printStackTrace();
													}
												}

												@Override
												public void onFailure(HttpException exception, String result) {
												}
											});
							}else{
								//提示离线呢不能点赞
								Tools.showToast(mContext.getString(com.dorlanor.R.string.sNotOfflineReviewLike));
							}
						}
						
					}
				});
				// Server reviews load the name and avatar by user id; local ones load the avatar
				// picture from the zip path.
				if(bean.isOnLineReco){
					Tools.fillUserInfo(SynoriaApplication.getInstance().getApplicationContext(), bean.m_nUserId, nameView, imageView, null);
				}else{
					Tools.getPoiZipPicByPathInTask(imageView,Tools.getTourUserPicName(bean.m_nUserPhotoPicId),
							bean.m_sUserPhotoZipFullPath, (int)SynoriaApplication.getInstance().getResources().getDisplayMetrics().density, com.dorlanor.R.drawable.poiphoto_loading_s);
				}
				// 加载点评图片
				fillReviewPicture(mContext, recyclerView, bean);
				// Long-press delete is offered only on server reviews written by the signed-in
				// user.
				if(bean.isOnLineReco && bean.m_nUserId == SettingUtil.getInstance().getUserId()){
					recommView.setOnLongClickListener(new OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View arg0) {
							final DelDialog delDialog = new DelDialog(mContext);
							delDialog.showDelReviewDialog(new DelDialog.DelDialogCallback() {
								
								@Override
								public void onClickBack(int id) {
									switch (id) {
									case com.dorlanor.R.id.cancel_view:
										delDialog.dismiss();
										break;
									case R.id.del_view:
										// The row is found through its date tag, so a row
										// re-tagged with a new time is still found by the bean's
										// current m_lDateTime.
										View viewWithTag = container.findViewWithTag(bean.m_lDateTime);
										if(viewWithTag != null){
											container.removeView(viewWithTag);
										}
										for(int i = 0;i< reviewBeanList.size();i++){
											if(reviewBeanList.get(i).m_lDateTime == bean.m_lDateTime){
												reviewBeanList.remove(i);
												break;
											}
										}
										
										// Deleting the last review also removes the score panel
										// tagged "rating".
										if (reviewBeanList.size() == 0 && reviewsScoreContainer != null) {
											View rating = reviewsScoreContainer.findViewWithTag("rating");
											if (rating != null) {
												reviewsScoreContainer.removeView(rating);
											}
										}
										// Send statuses above 1 are deleted from the local
										// database only; statuses 0 and 1 are deleted through the
										// socket service.
										if(bean.sendStatus > 1){
											SendReviewOperDb.getInstance().deleteReviewByTime(bean.m_lDateTime);
										}else{
	                                           // Deleting a reply leaves the score untouched, since
	                                           // replies carry no rank.
	                                           if(isReply){
	                                        	    SocketServiceImp.deleteReply(SynoriaApplication.getInstance(),bean.parentId,bean.id, new SocketServiceImp.SendServiceCallBack3(){
		                                               @Override
		                                               public void callback(boolean isSuccess) {
		                                                   
		                                               }
	                                        	    });
	                                           }else{
	                                           // Reply rows are tagged with their createTime, so
	                                           // each one is found and removed together with its
	                                           // parent.
	                                           if(bean.replies!=null&&bean.replies.size()>0){
	                                        	   for(int i=0;i<bean.replies.size();i++){
	                                        		   View view=container.findViewWithTag(bean.replies.get(i).getCreateTime());
	                                        		   if(view!=null){
	                                        			   container.removeView(view);
	                                        		   }
	                                        	   }
	                                           }
	                                           SynoriaApplication.isExperienceChanged = true;
											// Decrements the total and the star bucket of this
											// review before the server request is sent.
											flushScoreView(bean, false);
											// Static POIs are deleted with resource type 1, the
											// same default getOnlineData uses for them.
											if(!isOnLine){
												bean.poiResourceType = 1;
											}                                     
											SocketServiceImp.deleteReview(SynoriaApplication.getInstance(),(int) bean.poiResourceType,bean.m_nCommentId, bean.parentId,poiDetailInfoBean.m_sStaticName,poiDetailInfoBean.m_nStaticLat,poiDetailInfoBean.m_nStaticLng,new SocketServiceImp.SendServiceCallBack3() {														
                                                @Override
                                                public void callback(boolean isSuccess) {
                                                    
                                                }
                                            });
	                                           }
										}
										delDialog.dismiss();
										break;
									default:
										break;
									}
								}
							},isReply);
							return true;
						}
					});
				}
				// Server replies and local reviews open the full list at pos (-1 for rows added
				// without a position); server top-level reviews open the reply page.
				recommView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						if(bean.isOnLineReco) {
							if (bean.isRecReply) {
								jump2ReviewList(false, pos);
							} else {
								jump2ReplyPage(bean);
							}
						} else {
							jump2ReviewList(false, pos);
						}
					};
				});
			}
		}

	}
	
	/**
	 * Chooses the picture source by state. sendStatus above 0 parses photoString and videoString
	 * from a local send; otherwise server photoInfos are used; otherwise a local review's native
	 * photo ids are used. With none of these an empty adapter is set and the list is hidden.
	 */
	public void fillReviewPicture(Context mContext,RecyclerView recyclerView, RecommendationBean bean) {
		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		if (bean.sendStatus > 0) {
			if (TextUtils.isEmpty(bean.photoString)) {
				recyclerView.setLayoutManager(layoutManager);
				ExperienceRecyclerAdapter additionImgAdapter = new ExperienceRecyclerAdapter((ArrayList<ImageItem>) null, mContext);
				recyclerView.setAdapter(additionImgAdapter);
				recyclerView.setHasFixedSize(true);
				recyclerView.setVisibility(View.GONE);
			} else {
				List<ImageItem> imageItems = ExperienceUtils.photoString2ImageItem(bean.photoString, bean.videoString);
				if (imageItems.size() > 0) {
					recyclerView.setVisibility(View.VISIBLE);
					PoiInfoPhotoAdapter photoAdapter = new PoiInfoPhotoAdapter(mContext, imageItems,null);
					photoAdapter.setMaxCount(imageItems.size());
					recyclerView.setLayoutManager(layoutManager);
					recyclerView.setAdapter(photoAdapter);
				} else {
					recyclerView.setLayoutManager(layoutManager);
					ExperienceRecyclerAdapter additionImgAdapter = new ExperienceRecyclerAdapter((ArrayList<ImageItem>) null,mContext);
					recyclerView.setAdapter(additionImgAdapter);
					recyclerView.setHasFixedSize(true);
					recyclerView.setVisibility(View.GONE);
				}
			}
		} else {
			if (bean.photoInfos != null && bean.photoInfos.size() > 0) {
				ExperienceRecyclerAdapter photoAdapter = new ExperienceRecyclerAdapter(bean.photoInfos,mContext);
				recyclerView.setLayoutManager(layoutManager);
				photoAdapter.setOnItemClickListener(new ExperienceRecyclerAdapter.ExpOnItemClickListener() {
					@Override
					public void onItemClick(int position) {
						// The preview receives the clicked index, the server photo list and the
						// POI's online relative path.
						Intent intent = new Intent(mContext, ImgPreviewActivity.class);
						intent.putExtra("clickPos", position);
						intent.putExtra("linePictures", (Serializable) bean.photoInfos);
						intent.putExtra("OnlineRelativePath", poiDetailInfoBean.m_sOnlineRelativePath);
						intent.putExtra("title", mContext.getString(com.dorlanor.R.string.sExperienceDetail));
						mContext.startActivity(intent);
					}
				});
				recyclerView.setAdapter(photoAdapter);
				recyclerView.setHasFixedSize(true);
				recyclerView.setVisibility(View.VISIBLE);
			} else {
				if (!bean.isOnLineReco && bean.m_localPhotoIds != null && bean.m_localPhotoIds.length > 0) {
					recyclerView.setLayoutManager(layoutManager);
					recyclerView.setHasFixedSize(true);
					RecShowNativePicAdapter localPicAdapter = new RecShowNativePicAdapter(mContext,bean.m_localPhotoIds, 0);
					localPicAdapter.setOnLinePath(bean.m_sOnlineRelativePath);
					localPicAdapter.setZipFullPath(bean.m_sZipFullPath);
					localPicAdapter.setOnItemClickListener(new RecShowNativePicAdapter.RvOnItemClickListener() {
						@Override
						public void onItemClick(int position) {
							// Native pictures are previewed from their ids, zip path and online
							// relative path rather than from a photo list.
							Intent intent = new Intent(mContext, ImgPreviewActivity.class);
							intent.putExtra("clickPos", position);
							intent.putExtra("isSnap", false);
							intent.putExtra("localPictures", bean.m_localPhotoIds);
							intent.putExtra("title", "");
							intent.putExtra("zipFullPath", bean.m_sZipFullPath);
							intent.putExtra("OnlineRelativePath", bean.m_sOnlineRelativePath);
							mContext.startActivity(intent);
						}
					});
					recyclerView.setVisibility(View.VISIBLE);
					recyclerView.setAdapter(localPicAdapter);
				} else {
					recyclerView.setLayoutManager(layoutManager);
					ExperienceRecyclerAdapter additionImgAdapter = new ExperienceRecyclerAdapter((ArrayList<ImageItem>) null, mContext);
					recyclerView.setAdapter(additionImgAdapter);
					recyclerView.setHasFixedSize(true);
					recyclerView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Derives the same key as fillReview in the same priority order. Static POIs keep id 0 and
	 * type 1, and they are fetched by static name and coordinates instead of by id. Both requests
	 * ask for page 1 with five items. A failed request does nothing.
	 */
	private void getOnlineData(){
		long poiId = 0;
		int poiResourceType = 1;
		if (mInfoItem.m_lTripId > 0) {
			poiId = mInfoItem.m_lTripId;
			poiResourceType = 6;
		} else if(mInfoItem.bProduct){
			poiId = mInfoItem.productId;
			poiResourceType = 4;
		}else if (mInfoItem.m_OrigPoitype == Constant.POI_TYPE_BOOBUZ) { // 悦界用户的攻略和评论也在这进行
			poiId = poiDetailInfoBean.m_lBoobuzUserId;
			poiResourceType = 3;
		} else if (Constant.POI_TYPE_SNAPSHOT == mInfoItem.m_OrigPoitype || Constant.POI_TYPE_MOMENT == mInfoItem.m_OrigPoitype) {
			poiId = mInfoItem.experienceId;
			poiResourceType = mInfoItem.momentType;
		} else if (Constant.POI_TYPE_TRAVELBOOK == mInfoItem.m_OrigPoitype) {
			poiId = poiDetailInfoBean.m_lServerPoiId;
			poiResourceType = 7;
		} else if(poiDetailInfoBean.m_bOnlinePOI ){
			poiId = poiDetailInfoBean.m_lServerPoiId;
			poiResourceType = 2;
		}
		// Recorded so the log line can report how long the request took.
		final long startTime = System.currentTimeMillis();
		final long parentId = poiId;
		final long poiType = poiResourceType;
		HttpServicesImp.HttpRequestCallBack2 callBack = new HttpServicesImp.HttpRequestCallBack2() {
			
			@Override
			public void onSuccess(final String result, final boolean isSuccess) {
				// Parsing and list merging run on a new thread; only the final message touches
				// views.
				new Thread(new Runnable() {
					@Override
					public void run() {
						long endTime = System.currentTimeMillis();
						long timeSub = endTime - startTime;
						Utils.logCatTime("REVIEW",mInfoItem.m_lOnlinePoiId+" get Review End", startTime,endTime);
						// When the request is not successful, or the detail bean is gone, nothing
						// is posted and the section keeps what it has.
						if (poiDetailInfoBean == null||!isSuccess)
			            {
			                return;
			            }
			            String strCommentList = null;
			            if (result != null){
			            	strCommentList = CTopWnd.RevertJSONPhotoSequence(result);
			            }
			            onLineRecommendations = RecommendationUtils.getOnLineRecommendations(strCommentList);
			            // An empty comment list posts no message, so the score is not redrawn from
			            // server counts.
			            if (onLineRecommendations == null || onLineRecommendations.getComments() == null || onLineRecommendations.getComments().size() == 0)
			            {
			                return;
			            }
			            RecommendationBean[] recommendations = RecommendationUtils.onLineRec2Rev(onLineRecommendations.getComments(),false);
			            if(recommendations != null && onLineBeanList != null){
			            	onLineBeanList.clear();
			            	List<RecommendationBean> recList = Arrays.asList(recommendations);
			            	for(int i = 0 ; i < recList.size();i++){
			            		// Each server review carries the request key, which the delete
			            		// handler sends back through parentId and poiResourceType.
			            		recList.get(i).parentId=(int)parentId;
			            		recList.get(i).poiResourceType=poiType;
			            	}
			                onLineBeanList.addAll(recList);
			                reviewBeanList.addAll(onLineBeanList);
			            }
			            // Database replies are matched against every loaded review, including
			            // database and native ones, and placed first in the parent's reply list.
			            if(dataBaseReplys != null){
			            	for(int i = 0; i< dataBaseReplys.size(); i ++){
			            		RecommendationBean recommendationBean = dataBaseReplys.get(i);		            		
								for(int j = 0; j< reviewBeanList.size(); j++){
										if(reviewBeanList.get(j).m_nCommentId == recommendationBean.parentId){
											OnLineRecBean.ReplyBean replyBean = SendReviewUtils.sendReview2ReplyBean(recommendationBean);
											if(reviewBeanList.get(j).replies != null){
												reviewBeanList.get(j).replies.add(0,replyBean);
											}else {
												List<OnLineRecBean.ReplyBean> beans = new LinkedList<OnLineRecBean.ReplyBean>();
												beans.add(replyBean);
												reviewBeanList.get(j).replies = beans;
											}
											break;
										}
								}
			            	}
			            }
			            mHandler.sendEmptyMessage(GET_ONLINE_RECOMMENDATION_SUCCESS);
					}
				}).start();
			}
			
			@Override
			public void onFailure(HttpException exception, String result) {
			}
		};
		if(poiResourceType == 1) {
			HttpServicesImp.getInstance().getOfflinePoiCommentByPage(poiDetailInfoBean.m_sStaticName, poiDetailInfoBean.m_nStaticLat, poiDetailInfoBean.m_nStaticLng, (int)poiType, 1, 5,callBack);
		} else {
			HttpServicesImp.getInstance().getOnlinePoiCommentByPage(poiId, (int)poiType, 1, 1, 5, true, callBack);
		}


	}
	
	/**
	 * Marks a review that was sent from the local database as delivered. Replies are matched by
	 * createTime and receive the server photos and reply id; top-level reviews are matched by
	 * m_lDateTime and receive the server photos and comment id. Only the first match is updated.
	 */
	public void updateDataBaseReview(RecommendationBean recommendationBean){
		for(int i = 0; i< reviewBeanList.size(); i++){
				RecommendationBean listedBean = reviewBeanList.get(i);
				if(recommendationBean.isRecReply){
					if(listedBean.replies != null && listedBean.replies.size() > 0){
						for (int j = 0;j < listedBean.replies.size() ;j++ ){
							if(listedBean.replies.get(j).getCreateTime() == recommendationBean.m_lDateTime){
								reviewBeanList.get(i).replies.get(j).setSendStatus(0);
								reviewBeanList.get(i).replies.get(j).setPhotos(recommendationBean.photoInfos);
								reviewBeanList.get(i).replies.get(j).setId((int) recommendationBean.replyId);
								break;
							}
						}
					}
				}else{
					if(listedBean.m_lDateTime == recommendationBean.m_lDateTime){
						reviewBeanList.get(i).sendStatus = 0;
						reviewBeanList.get(i).photoInfos = recommendationBean.photoInfos;
						reviewBeanList.get(i).m_nCommentId = recommendationBean.m_nCommentId;
						break;
					}
				}
			}
	}
	// 刷新点评总分
	public void flushScoreView(RecommendationBean recommendationBean, boolean isPlus) {
		// The star bucket is the rank truncated to int; ranks outside 1..5 change only the total.
		// The mean is recomputed from all buckets: two 5-star reviews and one 4-star review give
		// (10+4)/3 = 4.67.
		if (isPlus) {
			m_nReviewNum++;
			switch ((int) recommendationBean.m_fRank) {
				case 3:
					m_nRank3Total++;
					break;
				case 4:
					m_nRank4Total++;
					break;
				case 5:
					m_nRank5Total++;
					break;
				case 2:
					m_nRank2Total++;
					break;
				case 1:
					m_nRank1Total++;
					break;
				default:
					break;
			}
		} else {
			m_nReviewNum--;
			switch ((int) recommendationBean.m_fRank) {
				case 3:
					m_nRank3Total--;
					break;
				case 4:
					m_nRank4Total--;
					break;
				case 5:
					m_nRank5Total--;
					break;
				case 2:
					m_nRank2Total--;
					break;
				case 1:
					m_nRank1Total--;
					break;
				default:
					break;
			}
		}
		float rank = m_nRank5Total * 5 + m_nRank4Total * 4 + m_nRank3Total * 3 + m_nRank2Total * 2 + m_nRank1Total * 1;
		m_fRank = rank / m_nReviewNum;
		showScore();
	}
	
	/**
	 * A new top-level review goes to the top of the rows and the front of reviewBeanList. Beyond
	 * five reviews, the rows of the oldest extra entries and their replies are removed, while the
	 * beans stay in the list. Example: five reviews plus one new review gives six, so the last
	 * review's row and its reply rows are removed.
	 */
	public void addReview(RecommendationBean reviewBean){
		if(!reviewBean.isRecReply){
			if(reviewBean != null){
				fillReviewItemView(reviewBean, reviewsItemContainer, false, true, -1);
			}
			reviewBeanList.add(0, reviewBean);
			if (reviewBeanList != null && reviewBeanList.size()> 5) {
				int i = reviewBeanList.size() - 5;
				for (int j = 0; j < i; j++) {
					RecommendationBean recommendationBean = reviewBeanList
							.get(reviewBeanList.size() - 1 - j);
					long m_lDateTime = recommendationBean.m_lDateTime;
					View viewWithTag = reviewsItemContainer.findViewWithTag(m_lDateTime);
					if (viewWithTag != null) {
						reviewsItemContainer.removeView(viewWithTag);
					}
					if(recommendationBean.replies != null){
						if(recommendationBean.replies.size()> 0){
							for (int k = 0;k < recommendationBean.replies.size(); k++){
								long createTime = recommendationBean.replies.get(k).getCreateTime();
								View replyRow = reviewsItemContainer.findViewWithTag(createTime);
								if(replyRow != null){
									reviewsItemContainer.removeView(replyRow);
								}
							}
						}
					}
				}
				
			}else{
				// With five or fewer reviews, rows and replies are counted together; above five,
				// only the last reply row of the last review that has one is removed.
				int showCount = reviewBeanList.size();
				for (int i = 0; i < reviewBeanList.size(); i++) {
					if(reviewBeanList.get(i).replies != null){
						showCount += reviewBeanList.get(i).replies.size();
					}
				}
				if(showCount > 5){
					for (int i = reviewBeanList.size() - 1; i >= 0 ;i--){
						if(reviewBeanList.get(i).replies != null){
								if(reviewBeanList.get(i).replies.size() > 0){
									List<OnLineRecBean.ReplyBean> replies = reviewBeanList.get(i).replies;
									View replyRow = reviewsItemContainer.findViewWithTag(replies.get(replies.size()-1).getCreateTime());
										if(replyRow != null){
											reviewsItemContainer.removeView(replyRow);
											return;
										}
								}
						}
					}
				}
			}
			
		}else{
			// Replies are placed only while at most five reviews are loaded. The parent is found
			// by comment id and the row is inserted at the parent's index plus its reply count: a
			// parent at index 1 with two replies after this one puts the row at index 3.
			int len = reviewBeanList.size();
			if(len <= 5){
				long parentId = reviewBean.parentId;
				int reviewPos = -1;
				int locPos = -1;
				OnLineRecBean.ReplyBean replyBean = SendReviewUtils.sendReview2ReplyBean(reviewBean);
				for(int i = 0;i < len;i ++){
					int m_nCommentId = reviewBeanList.get(i).m_nCommentId;
					if(m_nCommentId == parentId){
						reviewPos = i;
						break;
					}
				}
				if(reviewPos != -1 && reviewPos < reviewBeanList.size() ){
					List<OnLineRecBean.ReplyBean> replies = reviewBeanList.get(reviewPos).replies;
					if(replies != null){
						reviewBeanList.get(reviewPos).replies.add(replyBean);
					}else{
						List<OnLineRecBean.ReplyBean> replyBeanList = new LinkedList<OnLineRecBean.ReplyBean>();
						replyBeanList.add(replyBean);
						reviewBeanList.get(reviewPos).replies = replyBeanList;
					}
					if(reviewBeanList.get(reviewPos).replies != null){
						locPos = reviewPos  + reviewBeanList.get(reviewPos).replies.size();
					}
				}
				if(locPos != -1){
					fillReviewItemView(RecommendationUtils.replyBean2RecoBean(replyBean),reviewsItemContainer,true,false,locPos);
				}
			}
		}
	}
	
	/**
	 * Removes all four message codes and the posted runnable, so no loader result reaches the
	 * views after this call. It then drops the lists and unregisters the listener; loading methods
	 * and listener callbacks rely on those lists, so call this only when the view is being
	 * discarded.
	 */
	public void removeLoadRunnable() {
	    mHandler.removeMessages(GET_ONLINE_RECOMMENDATION_SUCCESS);
	    mHandler.removeMessages(GET_OFFLINE_REVIEW);
	    mHandler.removeMessages(FILL_DATABASE_REVIEW);
	    mHandler.removeMessages(NO_OFFLINE_REVIEW);
	    if (loadOfflineRunnable != null) SynoriaApplication.zorroHandler.removeCallbacks(loadOfflineRunnable);
	    
	    reviewBeanList = null;
	    offLineBeanList = null;
	    onLineBeanList = null;
	    if(dataBaseBeanList != null){
	    	dataBaseBeanList.clear();
	    	dataBaseBeanList = null;
	    }
	    if(dataBaseReplys != null){
	    	dataBaseReplys.clear();
	    	dataBaseReplys = null;
	    }
	    onLineRecommendations = null;

		removeListener();
    }

	/**
	 * Each bar's maximum is the total review count and its progress is that star's count. Stars
	 * with no reviews are greyed; the others use the theme colour read from the typed array, with
	 * black as the fallback. mContext must be an Activity for the theme lookup.
	 */
	private void showScore(){
		initReviewScoreView();
		ratingBar.setRating(m_fRank);
		String avis = mContext.getString(com.dorlanor.R.string.sAvis);
		recoScoreTextView.setText(m_nReviewNum + avis);
        terribleRating.setMax(m_nReviewNum);
        goodRating.setMax(m_nReviewNum);
        averageRating.setMax(m_nReviewNum);
        poorRating.setMax(m_nReviewNum);
        excellentRating.setMax(m_nReviewNum);
        TypedArray typedArray =  ThemeChangeLogic.getViewTyped((Activity)mContext);
        if (m_nRank1Total == 0) {
            terribleText.setTextColor(getResources().getColor(com.dorlanor.R.color.gray2));
            terribleNum.setTextColor(getResources().getColor(com.dorlanor.R.color.gray2));
        } else {
            terribleNum.setTextColor(typedArray.getColor(23, Color.BLACK));
            terribleText.setTextColor(typedArray.getColor(23, Color.BLACK));
        }
        if (m_nRank2Total == 0) {
            poorText.setTextColor(getResources().getColor(com.dorlanor.R.color.gray2));
            poorNum.setTextColor(getResources().getColor(com.dorlanor.R.color.gray2));
        } else {
            poorText.setTextColor(typedArray.getColor(23, Color.BLACK));
            poorNum.setTextColor(typedArray.getColor(23, Color.BLACK));
        }
        if (m_nRank3Total == 0) {
            averageText.setTextColor(getResources().getColor(com.dorlanor.R.color.gray2));
            averageNum.setTextColor(getResources().getColor(com.dorlanor.R.color.gray2));
        } else {
            averageText.setTextColor(typedArray.getColor(23, Color.BLACK));
            averageNum.setTextColor(typedArray.getColor(23, Color.BLACK));
        }
        if (m_nRank4Total == 0) {
            goodText.setTextColor(getResources().getColor(com.dorlanor.R.color.gray2));
            goodNum.setTextColor(getResources().getColor(com.dorlanor.R.color.gray2));
        } else {
            goodNum.setTextColor(typedArray.getColor(23, Color.BLACK));
            goodText.setTextColor(typedArray.getColor(23, Color.BLACK));
        }
        if (m_nRank5Total == 0) {
            excellentText.setTextColor(getResources().getColor(com.dorlanor.R.color.gray2));
            excellentNum.setTextColor(getResources().getColor(com.dorlanor.R.color.gray2));
        } else {
            excellentNum.setTextColor(typedArray.getColor(23, Color.BLACK));
            excellentText.setTextColor(typedArray.getColor(23, Color.BLACK));
        }
        // The typed array is recycled only after every colour has been read from it.
        typedArray.recycle();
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
	 * Status 0 hides the state line; 1 shows sSending, 2 shows sSendFailClickAgain and 3 shows
	 * s3G4GSendTip. Only status 2 binds a tap that resends the review.
	 */
	public void showSendState(View sendView,final TextView sendStateText,RecommendationBean bean){
		if(sendStateText != null && sendView != null && bean != null){
			if(bean.sendStatus != 0){
				sendView.setVisibility(VISIBLE);
				sendStateText.setVisibility(VISIBLE);
				if(bean.sendStatus == 1){
					sendStateText.setText(mContext.getString(com.dorlanor.R.string.sSending));
				}else if(bean.sendStatus == 2){
					sendStateText.setText(mContext.getString(com.dorlanor.R.string.sSendFailClickAgain));
				}else if(bean.sendStatus == 3){
					sendStateText.setText(mContext.getString(com.dorlanor.R.string.s3G4GSendTip));
				}
				
			}else{
				sendView.setVisibility(GONE);
				sendStateText.setVisibility(GONE);
			}
			// Converted back to a SendReviewBean so a failed review can be resent with its stored
			// photos and video.
			final SendReviewBean sendReviewBean = SendReviewUtils.sendReviewBean2RecBean(bean);
			if(bean.sendStatus == 2){
				sendStateText.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Resends only when Wi-Fi is available, or when a network is connected and
						// the setting allows sending over it.
						if(sendReviewBean != null && (Utils.isWifiOk() || Utils.isNetworkConnected()&&SettingUtil.getInstance().getSnapshotTrafficshotShowState() )){
							if(!TextUtils.isEmpty(sendReviewBean.getPhotosString()) || !TextUtils.isEmpty(sendReviewBean.getVideoThumString())){
								sendReviewBean.setHavePicture(true);
							}else{
								sendReviewBean.setHavePicture(false);
							}
							sendStateText.setText(mContext.getString(com.dorlanor.R.string.sSending));
							SendReviewUtils.sendReview(sendReviewBean, false);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Inflates the score panel once and tags it "rating" so the delete paths can find and remove
	 * it.
	 */
	private void initReviewScoreView(){
		if (!isInitScoreView) {
			isInitScoreView = true;
			reviewsScoreContainer.setVisibility(VISIBLE);
			View ratingView = mInflater.inflate(R.layout.rating_layout, null);
			ratingView.setTag("rating");
			reviewsScoreContainer.addView(ratingView);
			ratingBar = (RatingBar) ratingView.findViewById(R.id.rec_score);
			recoScoreTextView = (TextView) ratingView.findViewById(R.id.rec_score_text);
			excellentText = (TextView) ratingView.findViewById(R.id.excellent_text);
			excellentNum = (TextView) ratingView.findViewById(R.id.excellent_num);
			goodText = (TextView) ratingView.findViewById(R.id.good_text);
			goodNum = (TextView) ratingView.findViewById(R.id.good_num);
			averageText = (TextView) ratingView.findViewById(R.id.average_text);
			averageNum = (TextView) ratingView.findViewById(R.id.average_num);
			poorText = (TextView) ratingView.findViewById(R.id.poor_text);
			poorNum = (TextView) ratingView.findViewById(R.id.poor_num);
			terribleText = (TextView) ratingView.findViewById(R.id.terrible_text);
			terribleNum = (TextView) ratingView.findViewById(R.id.terrible_num);
			excellentRating = (ProgressBar) ratingView.findViewById(R.id.excellent_progressBar);
			goodRating = (ProgressBar) ratingView.findViewById(R.id.good_progressBar);
			averageRating = (ProgressBar) ratingView.findViewById(R.id.average_progressBar);
			poorRating = (ProgressBar) ratingView.findViewById(R.id.poor_progressBar);
			terribleRating = (ProgressBar) ratingView.findViewById(R.id.terrible_progressBar);
		}
	}
	
	/**
	 * 进入回复页面
	 * @param bean
	 */
	public void jump2ReplyPage(RecommendationBean bean){
		// Style 21 is used for user POIs, 22 for products and 17 otherwise; the parent comment id
		// is always passed.
		Intent intent = new Intent(mContext, ImageTextActivity.class);
		intent.putExtra("poiType", mInfoItem.m_OrigPoitype);
		intent.putExtra("momentType", mInfoItem.momentType);
		if(bBoobuz)
			intent.putExtra("style", 21);
		else if(bProduct)
			intent.putExtra("style", 22);
		else
			intent.putExtra("style", 17);
		intent.putExtra("poiDetailBean", poiDetailInfoBean);
		String content = bean.m_strContent;
		intent.putExtra("isReply", true);
		if(!TextUtils.isEmpty(content)){
			// Content over 50 characters is cut to its first 49 for the title; a 60-character
			// review becomes 49 characters.
			if(content.length() > 50){
				content = content.substring(0, 49);
			}
			intent.putExtra("title", content);
			intent.putExtra("parentId", (long)bean.m_nCommentId);
			mContext.startActivity(intent);
		}else{
			intent.putExtra("recUserId", bean.m_nUserId);
			intent.putExtra("parentId", (long) bean.m_nCommentId);
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * 跳转查询所有点评的页面
	 * @param isClickTitle 时候是点击title
	 */
	public void jump2ReviewList(boolean isClickTitle, int pos){
		// All state goes through the static SynoriaApplication.reviewJumpBean, set before the
		// activity starts; the intent itself carries no extras.
		Intent reviewIntent = new Intent(mContext, RecommendationsActivity.class);


        ReviewJumpBean reviewJumpBean = new ReviewJumpBean();

        reviewJumpBean.setClickTitle(isClickTitle);
		reviewJumpBean.setReviewRankInfo(rankInfo);
		reviewJumpBean.setOffLineBeanList(offLineBeanList);
		
		reviewJumpBean.setM_fRank(m_fRank);
		reviewJumpBean.setM_nRank1Total(m_nRank1Total);
		reviewJumpBean.setM_nRank2Total(m_nRank2Total);
		reviewJumpBean.setM_nRank3Total(m_nRank3Total);
		reviewJumpBean.setM_nRank4Total(m_nRank4Total);
		reviewJumpBean.setM_nRank5Total(m_nRank5Total);
		reviewJumpBean.setM_nReviewNum(m_nReviewNum);
		reviewJumpBean.setTripId(mInfoItem.m_lTripId);
		reviewJumpBean.setOnLine(isOnLine);

		if (bProduct) {
			reviewJumpBean.setbProduct(bProduct);
			reviewJumpBean.setProductId(productId);
		}

		// Tapping the title always starts the list at position 0.
		if(isClickTitle){
            reviewJumpBean.setClickPos(0);
		}else{
			reviewJumpBean.setClickPos(pos);
		}
		reviewJumpBean.setmInfoBarItem(mInfoItem);
		reviewJumpBean.setPoiDetailInfoBean(poiDetailInfoBean);
		SynoriaApplication.reviewJumpBean = reviewJumpBean;
		mContext.startActivity(reviewIntent);
	}
	
	/**
	 * The title row and score container open the full list; the write row opens the editor for
	 * result with request code 206.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.reviews_layout://查询所有点评
		case R.id.reviews_score_container:
			jump2ReviewList(true, 0);
			break;
		case R.id.write_reviews_layout://写评论
			boolean isCanSend = Tools.isSendReview(SynoriaApplication.getInstance(), mInfoItem);
			// When Tools.isSendReview refuses, the sTooFar toast is shown and no editor is opened.
			if (!isCanSend){
				Tools.showToast(com.dorlanor.R.string.sTooFar);
				return;
			}
			Intent intent = new Intent();
			intent.setClass(mContext, ImageTextActivity.class);
			intent.putExtra("momentType", mInfoItem.momentType);
			intent.putExtra("isPoi",true);
			intent.putExtra("poiType",mInfoItem.m_OrigPoitype);//origPoiType，为了判断资源跟poi以及资源的消失
			intent.putExtra("tripId", mInfoItem.m_lTripId);
			// Snapshots pass their experience id and style 23. A later style extra with the same
			// key replaces it when the detail bean is present, which is the case once
			// setPoiInfoBeanData has run.
			if (Constant.POI_TYPE_SNAPSHOT == mInfoItem.m_OrigPoitype) {
				intent.putExtra("poiId", mInfoItem.experienceId);//如果是资源类型的poi,需要使用资源type
				intent.putExtra("style", 23);
			} else {
				intent.putExtra("poiId", (long) mInfoItem.m_nPoiId);
			}
			if(mInfoItem.bProduct){
				intent.putExtra("bProduct",true);
				intent.putExtra("productId", mInfoItem.productId);
			}
			if(poiDetailInfoBean != null){
				intent.putExtra("poiDetailBean", poiDetailInfoBean);
				if(poiDetailInfoBean.m_bOnlinePOI){
					intent.putExtra("style", 19);
				}else{
					intent.putExtra("style", 6);
				}
			}
			((Activity) mContext).startActivityForResult(intent, 206);
			break;
		}
	}
	
	/**
	 * Called from the InfoBarItem constructor; removeListener reverses it.
	 */
	public void registerListener() {
        addRecListener();
	}
	/**
	 * Reacts to reviews sent or changed elsewhere, but only when expand2 is empty. expand8 == 1
	 * updates a like count, expand10 removes a review, a delivered reply reloads the section, and
	 * other reviews are matched to this POI by server key or by static name and coordinates.
	 */
	RecListener recListener = new RecListener() {
        @Override
        public void addSendReview(SendReviewBean reviewBean) {
            // 行程跟poi点评信息同步刷新
            if (reviewBean != null) {
                if(TextUtils.isEmpty(reviewBean.getExpand2())){//行程的更新支持
                    if (reviewBean.expand8==1) {
                    	//此点评是点赞或取消点赞的点评，修改点赞总数
						View viewWithTag = reviewsItemContainer.findViewWithTag(reviewBean.getSendTime());
						if(viewWithTag != null){
							TextView correctText = (TextView) viewWithTag.findViewById(R.id.correct_text_view);
							if(correctText != null){
								correctText.setText(reviewBean.getExpand3() + "");
							}
							LikeRecordBean likeRecordBean = new LikeRecordBean();
							likeRecordBean.setPoiResourceType(-1);
							likeRecordBean.setPoiId(reviewBean.getCommentId());
							likeRecordBean.setUserId(SettingUtil.getInstance().getUserId());
							boolean hasLike = LikeOperDb.getInstance().hasLikeRecord(likeRecordBean);
								ImageView likeImg = (ImageView) viewWithTag.findViewById(R.id.like_iamge);
								if(likeImg != null){
									if(hasLike){
										likeImg.setSelected(true);
									}else{
										likeImg.setSelected(false);
									}
								}
							}

						}else if(reviewBean.isExpand10()){
                    	if(reviewsItemContainer != null){                    		
                    		// Looks up the row by send time first and then by comment id, covering
                    		// rows tagged either way.
                    		View viewWithTag = reviewsItemContainer.findViewWithTag(reviewBean.getSendTime());
                    		if(viewWithTag != null){
								reviewsItemContainer.removeView(viewWithTag);
							}else{
								viewWithTag = reviewsItemContainer.findViewWithTag(reviewBean.getCommentId());
                    			if(viewWithTag != null){
                    				reviewsItemContainer.removeView(viewWithTag);
                    			}
							}
                    		// A reply needs only its own row removed; the list and score are left
                    		// as they are.
                    		if(reviewBean.isReply){
                                return;
                    		}
                    		for(int i = 0;i < reviewBeanList.size();i++){
                    			if(reviewBeanList.get(i).m_lDateTime == reviewBean.getSendTime()){
                    				List<OnLineRecBean.ReplyBean> replies = reviewBeanList.get(i).replies;
                    				if(replies != null && replies.size() > 0){
                    					for (int j = 0; j < replies.size(); j++) {
                    						if (reviewsItemContainer != null) {
                    							viewWithTag = reviewsItemContainer.findViewWithTag(replies.get(j).getCreateTime());
                    							if (viewWithTag != null) {
                    								reviewsItemContainer.removeView(viewWithTag);
                    							}
                    						}
                    					}
                    				}
                    				// The score is decremented before the bean is removed, because
                    				// flushScoreView reads its rank.
                    				flushScoreView(reviewBeanList.get(i), false);
                    				reviewBeanList.remove(i);
                    				break;
                    			}
                    		}
                    		if (reviewBeanList.size() == 0 && reviewsScoreContainer != null) {
                    			View rating = reviewsScoreContainer.findViewWithTag("rating");
                    			if (rating != null) {
                    				reviewsScoreContainer.removeView(rating);
                    			}
                    		}
                    	}
                    }else if(reviewBean.isReply){
						RecommendationBean recommendationBean=SendReviewUtils.sendReviewBean2RecBean(reviewBean);
						// A delivered reply reloads the whole section when fewer than five reviews
						// are loaded, so the reply appears under its parent.
						if(recommendationBean.sendStatus == 0){
							if(reviewBeanList.size() < 5){
								if(reviewsItemContainer != null){
									reviewsItemContainer.removeAllViews();
								}
								reviewBeanList.clear();
								fillReview();
							}
						}
					}else if(reviewBean.isOnline){
                        long poiId = 0;
                        // Same key priority as getOnlineData, except that the type starts at 0, so
                        // a static POI never matches this branch.
                        int poiType = 0;
                        if (mInfoItem.m_lTripId > 0) {
                            poiId = mInfoItem.m_lTripId;
                            poiType = 6;
                        } else if (bProduct) {
                            poiId = productId;
                            poiType = 4;
                        } else if (Constant.POI_TYPE_SNAPSHOT == mInfoItem.m_OrigPoitype || Constant.POI_TYPE_MOMENT == mInfoItem.m_OrigPoitype) {
                            poiId = mInfoItem.experienceId;
                            poiType = mInfoItem.momentType;
                        } else if (Constant.POI_TYPE_BOOBUZ == mInfoItem.m_OrigPoitype) {
                            if (poiDetailInfoBean != null) {
                                poiId = poiDetailInfoBean.m_lBoobuzUserId;
                            }
                            poiType = 3;
                        } else if (Constant.POI_TYPE_TRAVELBOOK == mInfoItem.m_OrigPoitype) {
                            poiId = poiDetailInfoBean.m_lServerPoiId;
                            poiType = 7;
                        }else if(poiDetailInfoBean.m_bOnlinePOI){
                            poiId = poiDetailInfoBean.m_lServerPoiId;
                            poiType = 2;
                        }
                        // Only a review for this POI's id and type is handled here; anything else
                        // is ignored.
                        if (poiId != 0 && poiId == reviewBean.getPoiId() && poiType == reviewBean.getnType()) {
                            final RecommendationBean recommendationBean = SendReviewUtils.sendReviewBean2RecBean(reviewBean);
                            long dateTag = recommendationBean.m_lDateTime;
                            final View view = reviewsItemContainer.findViewWithTag(dateTag);
                            if (view != null) {
                                // A delivered review that was auto-sent reloads everything. A
                                // delivered manual one refreshes its pictures, state and list
                                // entry and adds to the score; any other status refreshes only the
                                // state line.
                                if (recommendationBean.sendStatus == 0) {
                                	if(recommendationBean.isAutoSend){
                                		if(reviewsItemContainer != null){
                                			reviewsItemContainer.removeAllViews();
                                		}
                                		reviewBeanList.clear();
                                		fillReview();
                                	}else{	
                                		View sendView = view.findViewById(R.id.state_layout);
                                		TextView sendStateText = (TextView) view.findViewById(R.id.send_state);
                                		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rec_recycler);
                                		if (recyclerView != null) {
                                			fillReviewPicture(mContext, recyclerView, recommendationBean);
                                		}
                                		showSendState(sendView, sendStateText, recommendationBean);
                                		updateDataBaseReview(recommendationBean);
                                		if(isFlushScoreView){
                                			flushScoreView(recommendationBean, true);
                                		}
                                	}
                                } else {
                                    View sendView = view.findViewById(R.id.state_layout);
                                    TextView sendStateText = (TextView) view.findViewById(R.id.send_state);
                                    showSendState(sendView, sendStateText, recommendationBean);
                                }
                            } else {
                                // No row exists yet for this send time, so the review is added as
                                // a new top row.
                                addReview(recommendationBean);
                            }
                        }

                    } else {//行程点评添加列表
                        // Static-POI reviews are matched by static name and exact coordinates, and
                        // only while at most five native reviews are loaded.
                        if (offLineBeanList.size() <= 5
                                && reviewBean.getPoiName().equals(poiDetailInfoBean.m_sStaticName)
                                && reviewBean.getLat() == poiDetailInfoBean.m_nStaticLat
                                && reviewBean.getLng() == poiDetailInfoBean.m_nStaticLng) {
                            final RecommendationBean recommendationBean = SendReviewUtils.sendReviewBean2RecBean(reviewBean);
                            long dateTag = recommendationBean.m_lDateTime;
                            final View view = reviewsItemContainer.findViewWithTag(dateTag);
                            if (view != null) {
                                if (recommendationBean.sendStatus == 0) {
                                    for (int i = 0; i < reviewBeanList.size(); i++) {
                                        if (reviewBeanList.get(i).m_lDateTime == dateTag) {
                                            // On delivery the list entries take the server show
                                            // time and comment id, and the row is re-tagged with
                                            // the show time so later lookups by that time find it.
                                            reviewBeanList.get(i).m_lDateTime = reviewBean.getShowTime();
                                            reviewBeanList.get(i).id = reviewBean.getCommentId();
                                            reviewBeanList.get(i).m_nCommentId = (int) reviewBean.getCommentId();
                                        }
                                    }
                                    if (reviewBean.getShowTime() != 0) {
                                        view.setTag(reviewBean.getShowTime());
                                    }
                                    if(recommendationBean.isAutoSend){
                                    	if(reviewsItemContainer != null){
                                    		reviewsItemContainer.removeAllViews();
                                    	}
                                    	reviewBeanList.clear();
                                    	fillReview();
                                    }else{                              
                                    	View sendView = view.findViewById(R.id.state_layout);
                                    	TextView sendStateText = (TextView) view.findViewById(R.id.send_state);
                                    	RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rec_recycler);
                                    	if (recyclerView != null) {
                                    		fillReviewPicture(mContext, recyclerView, recommendationBean);
                                    	}
                                    	showSendState(sendView, sendStateText, recommendationBean);
                                    	updateDataBaseReview(recommendationBean);
                                    	if(isFlushScoreView){
                                    		flushScoreView(recommendationBean, true);
                                    	}
                                    }
                                } else {
                                    View sendView = view.findViewById(R.id.state_layout);
                                    TextView sendStateText = (TextView) view.findViewById(R.id.send_state);
                                    showSendState(sendView, sendStateText, recommendationBean);
                                }
                            } else {
                                addReview(recommendationBean);
                            }

                        }
                    }
                }
            }

        }

        @Override
        public void flushRecList(long poiId, boolean isReply) {
        }
    };

	public void addRecListener() {
        RecommendationLogic.getInstance().addRecListener(recListener);
	}

    /**
     * Clears the reference after unregistering, so a second call does nothing.
     */
    public void removeListener() {
        if (recListener != null) {
            RecommendationLogic.getInstance().removeRecListener(recListener);
            recListener = null;
        }

    }
	
	/**
	 * Inflates the section once and sets mInflater, which fillReviewItemView needs, so every
	 * loading path calls this before adding rows.
	 */
	private void initView() {
		if (!isInitView) {
			isInitView = true;
			mInflater = LayoutInflater.from(mContext);
			view = mInflater.inflate(R.layout.poi_reviews_layout, null);
			TextView textView = (TextView) view.findViewById(R.id.title_text);
			textView.setText(mContext.getString(com.dorlanor.R.string.sReviews));
			view.findViewById(R.id.reviews_layout).setOnClickListener(this);
			progressReviews = view.findViewById(R.id.progress_reviews);
			dividerReviews = view.findViewById(R.id.divider_review);
			reviewsItemContainer = (LinearLayout) view.findViewById(R.id.reviews_item_container);
			reviewsScoreContainer = (LinearLayout) view.findViewById(R.id.reviews_score_container);
			reviewsScoreContainer.setOnClickListener(this);
			view.findViewById(R.id.write_reviews_layout).setOnClickListener(this);
			// 悦界用户未绑定时不显示点评区
			if (poiDetailInfoBean == null || Constant.POI_TYPE_BOOBUZ != mInfoItem.m_OrigPoitype || poiDetailInfoBean.m_lBoobuzUserId != 0)
			{
				viewMore = view.findViewById(R.id.view_more);
				addView(view);
			}
			
		}
	}
	
	/**
	 * 点评总分
	 * @param rankInfo
	 */
	public void fillScoreView(ReviewRankInfo rankInfo ,OnLineRecoJsonBean onLineRecommendations) {
		// Native counts are drawn first, and server counts then replace them with merged sums when
		// present. Example: two native reviews (one 5, one 4) plus server counts rank5 = 1 and
		// rank3 = 1 give a total of 4 and a sum of 5*2 + 4 + 3 = 17, so the mean is 4.25.
		initReviewScoreView();
		if(rankInfo != null){
			// The native total and mean come from rankInfo directly, while the per-star counts
			// come from the copies stored by getNativeReview.
			m_nReviewNum = rankInfo.m_nReviewNum;
			m_nRank1Total = nativeRank1;
			m_nRank2Total = nativeRank2;
			m_nRank3Total = nativeRank3;
			m_nRank4Total = nativeRank4;
			m_nRank5Total = nativeRank5;
			m_fRank = rankInfo.m_fRank ;
			showScore();
		}
		
		if(onLineRecommendations != null){
			m_nReviewNum = onLineRecommendations.getRank1() + onLineRecommendations.getRank2() 
						+ onLineRecommendations.getRank3() + onLineRecommendations.getRank4()
						+ onLineRecommendations.getRank5() + nativeReviewNumber;
			
			m_nRank1Total = onLineRecommendations.getRank1() + nativeRank1;
			m_nRank2Total = onLineRecommendations.getRank2() + nativeRank2;
			m_nRank3Total = onLineRecommendations.getRank3() + nativeRank3;
			m_nRank4Total = onLineRecommendations.getRank4() + nativeRank4;
			m_nRank5Total = onLineRecommendations.getRank5() + nativeRank5;
			float rank = m_nRank5Total * 5 + m_nRank4Total * 4 + m_nRank3Total * 3 + m_nRank2Total * 2 + m_nRank1Total * 1;
			m_fRank = rank / m_nReviewNum;
			showScore();
		}
	}
	
}
