/*
 * Shows the detail page for one moment, identified by the item's experienceId and momentType. The
 * page is a RecyclerView whose header is a photo pager, with a top bar that changes style as the
 * inner scroll view moves. The constructor first looks for a cached MomentBean in the shared
 * application list and renders it at once, then fetches the moment from the server. Network
 * callbacks and slideshow ticks only post messages to mHandler, which switches between the
 * progress, content, load-failed and deleted states on the thread that built the view. Review and
 * nearby rows are added later by lazyData, and callers pair addListener with removeListener or
 * recycleView to register and release the global listeners.
 */
package com.synoria.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.DetailInfoBean;
import com.synoria.bean.MPoint;
import com.synoria.bean.RecommendationBean;
import com.synoria.bean.SendReviewBean;
import com.synoria.chat.views.expression.NewExpressionUtil;
import com.synoria.db.NotificationOperDb;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.BaseMapActivity;
import com.synoria.map.ImageTextActivity;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.ShowImageGridViewActivity;
import com.synoria.map.Utils;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.adapters.ExperienceDetailAdapter;
import com.synoria.map.adapters.LoadDataCallBack;
import com.synoria.map.adapters.PoiViewPagerAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.MomentBean;
import com.synoria.map.bean.MomentId;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.MomentUtils;
import com.synoria.map.logics.RecListener;
import com.synoria.map.logics.RecommendationLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.map.logics.TrafficTypeChangeListener;
import com.synoria.map.logics.TrafficTypeChangeLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.SendReviewUtils;
import com.synoria.utils.Tools;
import com.synoria.views.PoiDetailViews.ExperienceTopView;
import com.synoria.views.RecyclerView.LRecyclerViewAdapter;
import com.synoria.views.RoundedImageView.RoundedImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.dorlanor.R;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A LinearLayout that inflates item_experience into itself and is its own click listener for the
 * header, arrow, back and review controls.
 */
public class ExperienceItemView extends LinearLayout implements View.OnClickListener {

    private LayoutInflater mInflater;
    private InfoBarItem mInfoItem;
    private TextView detailNameTv;
    private TextView boldPoiTitle;
    private View topInfoView;
    /**
     * Height the inner scroll view must match before the scroll listener restyles the top bar; set
     * by setViewPagerMargTop, initViewP and scrollToTop.
     */
    private int showMaxHeight;
    /**
     * Filled only when a GET_SCREEN_HEIGHT message is handled.
     */
    private int screenHeight;
    private InnerScrollView innerScrollView;
    private ImageView leftBtn;
    private ImageView rightBtn;
    private ImageView poiBackBtn;
    private RoundedImageView poiImg;
    private boolean isShowLeftBtn, isShowRightBtn;
    private View poiImgBg,topFl,topDivider;
    private Context mContext;
    private DetailViewCallBack detailCallBack;
    private ImageView detailIconBtn;
    private ImageView hideImg;
    /**
     * position is compared with currPos to decide whether this page is the one on screen, which
     * gates marking notifications read and starting the slideshow.
     */
    private int position;//索引
    private int currPos;//当前页
    private MPoint point;
    private View view;
    private ExperienceDetailAdapter dataAdapter;
    private RecyclerView recyclerView;
    private LRecyclerViewAdapter recyclerViewAdapter;
    private ViewPager viewPager;
    private ImageView nextImg, preImg;
    /**
     * Number of attachments, used as the modulo divisor for arrow navigation and slideshow ticks.
     */
    private int numPicture;
    private PoiViewPagerAdapter adapter;
    private DetailInfoItemView.DetailItemClickListener clickListener;
    private LinearLayout scrollLayout;
    private int transToolType;
    private ImageView taxiImage;
    private MomentBean momentBean;
    BitmapUtils bitmapUtils;
    private View progressView, deleteView,contentView,loadFailedView;
    private boolean isSlide = true;
    private boolean isExperienceDelete = false;
    /**
     * Set when no cached moment existed, so fillView loads the lazy rows at once instead of
     * waiting for a lazyData call.
     */
    private boolean isFromNotification = false;
    private boolean isLoadFailed = false;
    /**
     * True when cached data was rendered first; a later load failure then keeps the cached content
     * instead of showing the failure screen.
     */
    private boolean isCacheExisted = false;
    private List<PhotoInfo> linePictures ;
    private TextView timeText;
    private ExperienceTopView photoView;
    private View sendReviewLayout;
    private View snapshotBottomView;
    /**
     * When a review for this moment is sent online with sendStatus 0, folds its rank into the
     * moment's running average and saves it to cache and database.
     */
    RecListener recListener = new RecListener() {
        @Override
        public void addSendReview(SendReviewBean sendReviewBean) {
            if(sendReviewBean != null && sendReviewBean.isOnline && momentBean!=null){

                RecommendationBean recommendationBean = SendReviewUtils.sendReviewBean2RecBean(sendReviewBean);
                if(sendReviewBean.poiId == momentBean.getMomentId() && recommendationBean.sendStatus == 0){
                    int num = momentBean.getCommentNum();
                    num ++;
                    // The total is rebuilt from the old count before it is replaced, e.g. rank 4.0
                    // over 3 comments gives 12.0, and a new 5 gives (12 + 5) / 4 = 4.25.
                    float totalRank = momentBean.getRank() * momentBean.getCommentNum();
                    float rank = (totalRank + sendReviewBean.getRank()) / num;
                    momentBean.setRank(rank);
                    momentBean.setCommentNum(num);
                    MomentUtils.updateMomentCacheAndDb(momentBean);
                }

            }
        }

        @Override
        public void flushRecList(long poiId, boolean isMySelf) {

        }
    };



    /**
     * What codes for mHandler; the failure and deleted codes decide which placeholder view
     * replaces the content.
     */
    private final int PIC_CHANGE = 3;
    private final int GET_SCREEN_HEIGHT = 6;
    private final int GET_EXPERIENCE_SUCCESS = 7;
    private final int LOAD_EXPERIENCE_FAILED = 8;
    private final int EXPERIENCE_DELETEED = 9;



    /**
     * Builds the page and starts loading: it resolves the cached moment, inflates the views, then
     * either renders the cache and refreshes it, or shows the progress view and fetches. currPos
     * -1 dismisses any open dialog, and currPos equal to position marks the related notifications
     * read.
     */
    public ExperienceItemView(Context mContext, InfoBarItem mInfoItem, boolean isShowLeftBtn, boolean isShowRightBtn, int currPos, boolean isSlide, DetailViewCallBack detailCallBack, DetailInfoItemView.DetailItemClickListener itemClickListener, int transToolType, int position) {
        super(mContext);
        this.mContext = mContext;
        this.mInfoItem = mInfoItem;
        this.mInflater = LayoutInflater.from(mContext);
        this.clickListener = itemClickListener;
        this.detailCallBack = detailCallBack;
        this.isShowLeftBtn = isShowLeftBtn;
        this.isShowRightBtn = isShowRightBtn;
        this.position = position;
        this.currPos = currPos;
        point = CTopWnd.GetPosition();
        long lExperienceId = mInfoItem.experienceId;
        long momentType = mInfoItem.momentType;

        // Linear scan of the shared moment list; the first entry whose id matches experienceId is
        // used.
        if(SynoriaApplication.momentBeanList!=null){
            for(int i=0; i<SynoriaApplication.momentBeanList.size(); i++){
                if( lExperienceId == SynoriaApplication.momentBeanList.get(i).getMomentId()){
                    momentBean = (SynoriaApplication.momentBeanList.get(i));
                    break;
                }
            }
        }

        this.transToolType = transToolType;
        bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils, true, Tools.getPhotoPath(mContext));

        // initView must run before fillView or the Handler cases, since they write to the views it
        // looks up.
        initView();
        // Cached path: render immediately, then refetch so the handler can refresh like and read
        // counts.
        if(momentBean != null){
            isCacheExisted = true;
            linePictures = momentBean.getAttachments();
            fillView();
            getMoments();
        }else{
            // No cache: the progress view replaces the content while fetching; offline, the
            // failure state is posted at once without a request.
            if(Tools.isNetworkConnected()){
                isFromNotification = true;
                progressView.setVisibility(VISIBLE);
                contentView.setVisibility(GONE);
                getMoments();
            }else{
                isFromNotification = true;
                mHandler.sendEmptyMessage(LOAD_EXPERIENCE_FAILED);
            }

        }

        if(currPos == -1 && DialogShowLogic.isDialogShowing())
            DialogShowLogic.dimissDialog();
        if(currPos == position){
            cancelNoticAndToReaded();
        }

    }

    /**
     * The framework constructors only call super: they skip initView, so every view field stays
     * null.
     */
    public ExperienceItemView(Context context) {
        super(context);
    }

    public ExperienceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExperienceItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public InfoBarItem getInfoBaritem() {
        return mInfoItem;
    }

    /**
     * Returns false only when the item exists and either coordinate is exactly zero; a null item
     * counts as having a position.
     */
    public boolean isHavePosition(){
        boolean isHavePos = true;
        if(mInfoItem != null && (mInfoItem.m_fx == 0 || mInfoItem.m_fy == 0)){
            isHavePos = false;
        }
        return isHavePos;
    }

    /**
     * Runs the database work on a new thread: marks unread rows for this id as read, cancels its
     * notification, and for the two publish message types also deletes the publish notification
     * row.
     */
    public void cancelNoticAndToReaded(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                NotificationOperDb.getInstance().unreadToReadedByMsgId(mInfoItem.experienceId);
                NotificationOperDb.getInstance().cancelNotificationByMsgId(mInfoItem.experienceId);
                if("snapshot published".equals(mInfoItem.notificationMsgType) || "experience published".equals(mInfoItem.notificationMsgType)){
                    NotificationOperDb.getInstance().deletePublishMomentNotification(mInfoItem.experienceId);
                }
            }
        }).start();
    }

    /**
     * Requests this single moment by id and type; every outcome is turned into a message, so UI
     * changes happen on mHandler's thread and not on the HTTP callback thread.
     */
    public void getMoments(){
        List<MomentId> momentIds = new LinkedList<>();
        MomentId momentId = new MomentId();
        momentId.momentId = mInfoItem.experienceId;
        momentId.momentType = mInfoItem.momentType;
        momentIds.add(momentId);
        HttpServicesImp.getInstance().getMomentsByUserlist(momentIds, new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                if(isSuccess){
                    // An empty body counts as a failure, not as a deletion.
                    if(TextUtils.isEmpty(result)){
                        mHandler.sendEmptyMessage(LOAD_EXPERIENCE_FAILED);
                    }else{
                        // The raw response passes through CTopWnd.RevertJSONPhotoSequence before
                        // it is parsed.
                        String reJsonString = CTopWnd.RevertJSONPhotoSequence(result);
                        getMomentSuccess(reJsonString);
                    }
                }else{
                    Message msg = mHandler.obtainMessage();
                    msg.what = LOAD_EXPERIENCE_FAILED;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Message message = mHandler.obtainMessage();
                message.what = LOAD_EXPERIENCE_FAILED;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Parses momentObjs into MomentBean objects with Gson. An empty array is reported as a deleted
     * moment; a non-empty one is handed to the handler as msg.obj.
     */
    public void getMomentSuccess(String result){
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray momentArray = jsonObject.optJSONArray("momentObjs");
            if(momentArray.length() == 0){

                Message msg = mHandler.obtainMessage();
                msg.what = EXPERIENCE_DELETEED;
                mHandler.sendMessage(msg);

            }else{
                List<MomentBean> momentBeans = new Gson().fromJson(momentArray.toString(),new TypeToken<List<MomentBean>>(){}.getType());
                Message msg = mHandler.obtainMessage();
                msg.obj = momentBeans;
                msg.what = GET_EXPERIENCE_SUCCESS;
                mHandler.sendMessage(msg);

            }
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = mHandler.obtainMessage();
            msg.what = LOAD_EXPERIENCE_FAILED;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * One-shot guard so the review and nearby rows are appended at most once, however often
     * lazyLoadRunn is posted.
     */
    boolean isLazyData = false;
    private Runnable lazyLoadRunn = new Runnable() {
        @Override
        public void run() {
            if(!isLazyData) {
                isLazyData = true;
                fillReview();
                fillPartnerNearbyView();
            };
        }
    };

    /**
     * With a known moment, schedules the lazy rows after delayTime milliseconds on mHandler;
     * without one, it fetches again, and the lazy load is left to fillView.
     */
    public void lazyData(long delayTime){
        if(momentBean != null){
            mHandler.postDelayed(lazyLoadRunn, delayTime);
        }else{
            getMoments();
        }
    }

    /**
     * Inflates the layout, looks up the views, and attaches the recycler adapter chain
     * (ExperienceDetailAdapter wrapped in LRecyclerViewAdapter) and all click and scroll
     * listeners.
     */
    private void initView(){
        // Inflated with a null root and then added to this layout.
        view = mInflater.inflate(com.synoria.buz.R.layout.item_experience, null);
        addView(view);
        progressView  = findViewById(com.synoria.buz.R.id.progress_view);
        scrollLayout = (LinearLayout) findViewById(com.synoria.buz.R.id.scroll_linearlayout);
        recyclerView = (RecyclerView) view.findViewById(com.synoria.buz.R.id.experience_recycler);
        LinearLayoutManager mLM = new LinearLayoutManager(mContext);
        mLM.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLM);
        dataAdapter = new ExperienceDetailAdapter(mContext,mInfoItem);
        recyclerViewAdapter = new LRecyclerViewAdapter(dataAdapter,mContext);
        recyclerView.setAdapter(recyclerViewAdapter);
        detailNameTv = (TextView) view.findViewById(com.synoria.buz.R.id.detail_TextView);
        boldPoiTitle = (TextView) view.findViewById(com.synoria.buz.R.id.poi_title);
        innerScrollView = (InnerScrollView) view.findViewById(com.synoria.buz.R.id.poi_scroll);
        detailIconBtn = (ImageView) view.findViewById(com.synoria.buz.R.id.detail_iconbutton_social);
        detailIconBtn.setVisibility(GONE);
        leftBtn = (ImageView) view.findViewById(com.synoria.buz.R.id.detail_slide_left_button);
        rightBtn = (ImageView) view.findViewById(com.synoria.buz.R.id.detail_slide_right_button);
        // Arrow visibility comes from the constructor flags; setTopInfoAlpha and the scroll
        // listener change it later.
        leftBtn.setVisibility(isShowLeftBtn?VISIBLE:GONE);
        rightBtn.setVisibility(isShowRightBtn?VISIBLE:GONE);
        poiBackBtn = (ImageView) view.findViewById(com.synoria.buz.R.id.poi_back_btn);
        poiBackBtn.setOnClickListener(this);
        topDivider = view.findViewById(com.synoria.buz.R.id.top_divider);
        hideImg = (ImageView) view.findViewById(com.synoria.buz.R.id.hide_img);
        poiImg = (RoundedImageView) view.findViewById(com.synoria.buz.R.id.poi_img);
        topInfoView = view.findViewById(com.synoria.buz.R.id.poi_top_view);
        poiImgBg = view.findViewById(com.synoria.buz.R.id.poi_img_bg);
        poiImgBg.setVisibility(VISIBLE);
        topFl = view.findViewById(com.synoria.buz.R.id.top_fl);
        innerScrollView.setScrollViewListener(innerScrollListener);
        view.findViewById(com.synoria.buz.R.id.layout_bottom_review).setOnClickListener(this);
        view.findViewById(com.synoria.buz.R.id.view_bottom).setVisibility(VISIBLE);
        detailIconBtn.setOnClickListener(this);
        topFl.setOnClickListener(this);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        detailNameTv.setOnClickListener(this);
        boldPoiTitle.setOnClickListener(this);

        // The context must be an Activity; showDetailIconImage recycles this typed array.
        TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
        showDetailIconImage(transToolType, typedArray);
        deleteView = view.findViewById(com.synoria.buz.R.id.experience_delete_layout);
        contentView = view.findViewById(com.synoria.buz.R.id.content_view);
        loadFailedView = view.findViewById(com.synoria.buz.R.id.load_failed_view);
        snapshotBottomView = view.findViewById(com.synoria.buz.R.id.layout_snapshot_bottom);
        if(isOpen){
            snapshotBottomView.setVisibility(VISIBLE);
        }
        // The header is created here even if momentBean is still null; it gets the data later
        // through getExpSuccess in fillView.
        initPhotoView();
    }

    /**
     * Renders the moment once, guarded by isFillView: time text, adapter data, header, title and
     * photos. A later refresh goes through updateView instead.
     */
    public void fillView(){
        if(momentBean != null && !isFillView){
            isFillView = true;
            if(momentBean.getCreateTime()!=0 ){
                // Create time is divided by 1000, so it is held in milliseconds and shown from
                // seconds, e.g. 1,500,000,000,000 becomes 1,500,000,000.
                timeText.setText(Tools.getChatShowTimeStr(mContext,momentBean.getCreateTime()/1000));
            }
            if(dataAdapter != null){
                dataAdapter.setMomentBean(momentBean);
            }
            if(photoView!=null)
                photoView.getExpSuccess(momentBean);
            fillTopView();
            fillPhotoView();
            // On the no-cache path, a page whose tag equals its position loads the lazy rows
            // immediately; getTag must hold an Integer here.
            if(isFromNotification && position == (int) getTag()){
                lazyData(0);
            }
            recyclerViewAdapter.notifyDataSetChanged();
        }

    }
    /**
     * Refreshes only the like and read counts on the header; it does not rebuild the page.
     */
    public void updateView(MomentBean moment){
        if(photoView != null){
            photoView.updateLikeAndReadNum(moment);
        }
    }
    /**
     * Builds the header view and takes its time text, pager and arrow views from it; these fields
     * are null until this runs.
     */
    private void initPhotoView(){
        photoView = new ExperienceTopView(mContext,mInfoItem,momentBean);
        photoView.setDetailCallBack(detailCallBack);
        timeText = (TextView) photoView.findViewById(com.synoria.buz.R.id.time_tv);
        viewPager = (ViewPager) photoView.findViewById(com.synoria.buz.R.id.poi_pager);
        nextImg = (ImageView)photoView.findViewById(com.synoria.buz.R.id.nextImg);
        preImg = (ImageView) photoView.findViewById(com.synoria.buz.R.id.preImg);
        nextImg.setOnClickListener(this);
        preImg.setOnClickListener(this);

    }

    /**
     * Builds the pager adapter from the attachments. With none, it shows a placeholder image and
     * adds no click handling; with more than one, it shows the next arrow and starts the slideshow
     * if this is the current page.
     */
    private void fillPhotoView(){
        if(momentBean!=null){
            adapter = new PoiViewPagerAdapter(mContext, null,0,momentBean.getAttachments());
            adapter.setOnVideoPlayListener(new PoiViewPagerAdapter.OnVideoPlayListener() {
                @Override
                public void play() {
                    // A video starting playback stops the slideshow so it does not page away.
                    stopAutoPlayThread();
                }
            });
            if(momentBean.getAttachments() == null || momentBean.getAttachments().size() == 0){
                adapter.setNoPic(true, R.drawable.poiphoto_1005);
            } else {
                setViewPageClickEvent();
            }
            linePictures = momentBean.getAttachments();
            numPicture = (linePictures == null ? 0 : linePictures.size());
            if(numPicture != 0) {
                adapter.setNoPic(false, 0);
                adapter.notifyDataSetChanged();
            }
            viewPager.setAdapter(adapter);
            viewPager.setOnPageChangeListener(changeListener);
            viewPager.setOnTouchListener(viewPageTouchListener);
            if(numPicture > 1){
                nextImg.setVisibility(VISIBLE);
                if(currPos == position){
                    startAutoPlayThread();
                }
            }
            // The header is added only from here, and the isFillView guard in fillView keeps it
            // from being added twice.
            recyclerViewAdapter.addHeaderView(photoView);
        }

    }

    /**
     * The title falls back to the moment content when the item name is empty, both rendered
     * through NewExpressionUtil at scale 0.5. The small image is the first attachment's thumbnail,
     * or hidden along with its background when there are none.
     */
    private void fillTopView(){
        if(!TextUtils.isEmpty(mInfoItem.m_strSimpleName)){
            SpannableString spannableStringName = NewExpressionUtil.getText(mContext,mInfoItem.m_strSimpleName,0.5f);
            detailNameTv.setText(spannableStringName);
            boldPoiTitle.setText(spannableStringName);
        }else{
            SpannableString spannableStringContent = NewExpressionUtil.getText(mContext,momentBean.getContent(),0.5f);
            detailNameTv.setText(spannableStringContent);
            boldPoiTitle.setText(spannableStringContent);
        }
        if(momentBean.getAttachments() == null || momentBean.getAttachments().size() == 0){
            poiImg.setVisibility(GONE);
            poiImgBg.setVisibility(GONE);
        }else{
            List<PhotoInfo> pictures = momentBean.getAttachments();
            if(pictures!=null && pictures.size() > 0){
                PhotoInfo info = pictures.get(0);
                Tools.setImageViewBitmap(mContext,poiImg,info.getThumUrl());
            }
        }
    }

    /**
     * Appends a row of viewType 5 to the adapter list. When the network is up, it also raises the
     * view count by one locally and saves it, e.g. 10 becomes 11.
     */
    private void fillReview(){
        DetailInfoBean bean = new DetailInfoBean();
        bean.viewType = 5;
        if(dataAdapter!=null && dataAdapter.getDataList()!=null){
            dataAdapter.getDataList().add(bean);
            recyclerViewAdapter.notifyDataSetChanged();
        }

        if(Utils.isNetworkConnected()){
            int viewNum = momentBean.getViewNum();
            viewNum = viewNum+1;
            momentBean.setViewNum(viewNum);
            MomentUtils.updateMomentCacheAndDb(momentBean);
        }
    }


    private PlacePatnerView placePartnerView;

    /**
     * Creating PlacePatnerView starts a load whose callback turns the two result arrays into rows
     * of type 1 and type 2 and appends them after the existing rows.
     */
    private void fillPartnerNearbyView(){

        placePartnerView = new PlacePatnerView(mContext, mInfoItem, new LoadDataCallBack() {
            @Override
            public void loadDataSuccess(List<RecommendPOIBean[]> poiList) {
                // first entry: places nearby, second entry: partners
                if(poiList!=null && poiList.size()== 2){
                    List<DetailInfoBean> placeNearbyList = PoiUtils.placeNearby2DetailInfoBean(poiList.get(0),1, 0);
                    List<DetailInfoBean> patnerBeans = PoiUtils.placeNearby2DetailInfoBean(poiList.get(1),2, 0);
                    // Partner rows are appended after the nearby rows, so nearby places are listed
                    // first.
                    placeNearbyList.addAll(patnerBeans);
                    if(dataAdapter!=null){
                        dataAdapter.getDataList().addAll(placeNearbyList);
                        recyclerViewAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }
    /**
     * Title, header and arrow clicks go to clickListener by id; transport, back and social clicks
     * go to detailCallBack with the item; photo arrows stop the slideshow and step the pager.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.synoria.buz.R.id.detail_slide_left_button:
            case com.synoria.buz.R.id.detail_slide_right_button:
            case com.synoria.buz.R.id.top_fl:
            case com.synoria.buz.R.id.detail_TextView:
            case com.synoria.buz.R.id.poi_title:
                if (clickListener != null) {
                    clickListener.onClick(view.getId());
                }
                break;
            case com.synoria.buz.R.id.preImg:
                stopAutoPlayThread();
                // Java's % keeps the sign, so from page 0 this gives -1, which ViewPager clamps to
                // the first page.
                viewPager.setCurrentItem((viewPager.getCurrentItem() -1)%numPicture);
                break;
            case com.synoria.buz.R.id.nextImg:
                stopAutoPlayThread();
                // Wraps forward, e.g. with 4 pictures on page 3, (3 + 1) % 4 = 0 returns to the
                // first picture.
                viewPager.setCurrentItem((viewPager.getCurrentItem() +1)%numPicture);
                break;
            case com.synoria.buz.R.id.taxi_icon_btn:
            case com.synoria.buz.R.id.confirm_text:
            case com.synoria.buz.R.id.poi_back_btn:
            case com.synoria.buz.R.id.detail_iconbutton_social:
                if (detailCallBack != null) {
                    detailCallBack.onClick(view.getId(), mInfoItem);
                }
                break;
            // Opens the review editor for this moment with request code 206 and extras that
            // identify it as a POI of style 6.
            case com.synoria.buz.R.id.layout_bottom_review:
                Intent intent = new Intent();
                intent.setClass(mContext, ImageTextActivity.class);
                intent.putExtra("isPoi",true);
                intent.putExtra("poiType",mInfoItem.m_OrigPoitype);
                intent.putExtra("momentType",mInfoItem.momentType);
                intent.putExtra("poiId",mInfoItem.experienceId);
                intent.putExtra("style",6);
                (((Activity) mContext)).startActivityForResult(intent, 206);
                break;
            default:
                break;
        }
    }

    /**
     * Moves the pager down by topMargin and records showMaxHeight. The pager's layout params must
     * be FrameLayout.LayoutParams or the cast throws.
     */
    public void setViewPagerMargTop(int topMargin, int showMaxHeight) {
        if (viewPager != null) {
            this.showMaxHeight = showMaxHeight;
            FrameLayout.LayoutParams lpadParams = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
            lpadParams.topMargin = topMargin;
            viewPager.setLayoutParams(lpadParams);
        }
    }

    /**
     * Any alpha sets the background transparency of the top bar and divider. Only 0 (transparent
     * overlay with night icons and back button) and 255 (themed bar with arrows and name) also
     * restyle the controls; other values change transparency alone.
     */
    public void setTopInfoAlpha(int alpha) {
        if (topInfoView != null) {
            Drawable topInfo = topInfoView.getBackground();
            topInfo.setAlpha(alpha);
            topDivider.getBackground().setAlpha(alpha);
        }
        if (alpha==0) {
            topFl.setBackgroundResource(R.drawable.poi_top_transparent_bg);
            leftBtn.setImageResource(R.drawable.z_slide_to_left_night);
            rightBtn.setImageResource(R.drawable.z_slide_to_right_night);
            poiImgBg.setBackgroundResource(R.drawable.shape_poiicon_bg_night);
            leftBtn.setVisibility(GONE);
            rightBtn.setVisibility(GONE);
            poiBackBtn.setImageResource(R.drawable.z_back_night);
            poiBackBtn.setVisibility(View.VISIBLE);
            detailIconBtn.setClickable(false);
            detailIconBtn.setVisibility(INVISIBLE);
            hideImg.setImageResource(R.drawable.poi_hide_night);
            detailNameTv.setVisibility(GONE);
            boldPoiTitle.setVisibility(VISIBLE);
            topDivider.getBackground().setAlpha(0);
            topDivider.setVisibility(GONE);
        } else if (alpha==255) {
            // Themed drawables are read by index from the theme's typed array, which is recycled
            // further down once they are read.
            TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
            leftBtn.setImageDrawable(typedArray.getDrawable(94));
            rightBtn.setImageDrawable(typedArray.getDrawable(95));
            hideImg.setImageDrawable(typedArray.getDrawable(97));
            poiImgBg.setBackgroundDrawable(typedArray.getDrawable(341));
            if (isShowLeftBtn) {
                leftBtn.setVisibility(View.VISIBLE);
            }
            if (isShowRightBtn) {
                rightBtn.setVisibility(View.VISIBLE);
            }
            detailNameTv.setVisibility(View.VISIBLE);
            detailIconBtn.setClickable(true);
            poiBackBtn.setVisibility(View.GONE);

            topFl.setBackgroundDrawable(typedArray.getDrawable(3));
            typedArray.recycle();
            boldPoiTitle.setVisibility(View.GONE);
            detailNameTv.setVisibility(View.VISIBLE);
            topDivider.getBackground().setAlpha(255);
            topDivider.setVisibility(VISIBLE);

        }
    }

    /**
     * Showing the back button hides both arrows; hiding it leaves the arrows as they are.
     */
    public void setBackShow(boolean show) {
        if (poiBackBtn != null) {
            poiBackBtn.setVisibility(show ? VISIBLE : GONE);
            if (show) {
                leftBtn.setVisibility(GONE);
                rightBtn.setVisibility(GONE);
            }
        }
    }

    /**
     * Releases the page: pager and detail adapters, slideshow timer, pending partner load, the
     * global listeners, and all child views. dataAdapter is null afterwards, so lazy rows added
     * later are skipped by their null checks.
     */
    public void recycleView(){
        if(adapter!= null)
            adapter.recycleView();
        if(dataAdapter != null){
            dataAdapter.destroyExperienceView();
            dataAdapter = null;
        }
        if(playTimer!=null){
            playTimer.cancel();
            playTimer=null;
            playTask=null;
        }
        if(placePartnerView!=null){
            placePartnerView.removeLoadRunnable();
            placePartnerView = null;
        }
        removeListener();
        removeAllViews();
        // System.gc only requests a collection.
        System.gc();
    }

    /**
     * Sets the pager height and records showMaxHeight; the int cast truncates, e.g. 1080 × 0.5625
     * = 607.5 gives 607.
     */
    public void initViewP(int viewPagerHeight, int showMaxHeight) {
        if (viewPager != null) {
            this.showMaxHeight = showMaxHeight;
            FrameLayout.LayoutParams pagerParams = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
            // 16:9 pager
            pagerParams.height = (int) (viewPagerHeight * 0.5625);
            viewPager.setLayoutParams(pagerParams);
        }
    }

    public void setHideImg(int resId) {
        hideImg.setImageResource(resId);
    }

    public void setHideImg(Drawable drawable) {
        hideImg.setImageDrawable(drawable);
    }

    public void scrollToTop(int showMaxHeight) {
        this.showMaxHeight = showMaxHeight;
        innerScrollView.smoothScrollTo(0, 0);
    }

    /**
     * The inner scroll view keeps this reference as parentView; removeInnerScrollParent clears it.
     */
    public void setInnerScrollParent(UpAndDownRelativeLayout parent) {
        innerScrollView.parentView = parent;
    }

    public void removeInnerScrollParent() {
        innerScrollView.parentView = null;
    }

    public int getInnerScrollY(){
        return innerScrollView.getScrollY();
    }

    /**
     * Registers with the global traffic-type and recommendation logic; removeListener or
     * recycleView undoes this.
     */
    public void addListener() {
        TrafficTypeChangeLogic.getInstance().addListener(trafficTypeChangeListener);
        RecommendationLogic.getInstance().addRecListener(recListener);
    }

    /**
     * Both fields are nulled after unregistering, so each listener is removed at most once per
     * instance.
     */
    public void removeListener() {
        if (trafficTypeChangeListener != null) {
            TrafficTypeChangeLogic.getInstance().removeListener(trafficTypeChangeListener);
            trafficTypeChangeListener = null;
        }
        if(recListener!=null){
            RecommendationLogic.getInstance().removeRecListener(recListener);
            recListener = null;
        }
    }

    /**
     * Maps transport types 0, 1, 2, 4, 6 and 9 to theme drawables for the detail icon; other types
     * leave the icon unchanged. The typed array is recycled here, so callers must not read it
     * afterwards.
     */
    public void showDetailIconImage(int transToolType, TypedArray typedArray){
        switch (transToolType) {
            case 0:
                detailIconBtn.setImageDrawable(typedArray.getDrawable(75));
                if (taxiImage != null) {
                    taxiImage.setImageDrawable(typedArray.getDrawable(75));
                }
                break;
            case 1:
                detailIconBtn.setImageDrawable(typedArray.getDrawable(77));
                if (taxiImage != null) {
                    taxiImage.setImageDrawable(typedArray.getDrawable(77));
                }
                break;
            case 2:
                detailIconBtn.setImageDrawable(typedArray.getDrawable(76));
                if (taxiImage != null) {
                    taxiImage.setImageDrawable(typedArray.getDrawable(76));
                }
                break;
            case 4:
                detailIconBtn.setImageDrawable(typedArray.getDrawable(79));
                if (taxiImage != null) {
                    taxiImage.setImageDrawable(typedArray.getDrawable(79));
                }
                break;
            case 6:
                detailIconBtn.setImageDrawable(typedArray.getDrawable(78));
                if (taxiImage != null) {
                    taxiImage.setImageDrawable(typedArray.getDrawable(78));
                }
                break;
            case 9:
                detailIconBtn.setImageDrawable(typedArray.getDrawable(74));
                if (taxiImage != null) {
                    taxiImage.setImageDrawable(typedArray.getDrawable(74));
                }
                break;
            default:
                break;
        }
        typedArray.recycle();
    }

    /**
     * Only switches between GONE and VISIBLE; an icon left INVISIBLE by setTopInfoAlpha is not
     * changed by either branch.
     */
    public void setDetailIconIsShow(boolean isShow) {
        if (isShow) {
             if(detailIconBtn.getVisibility() == GONE){
                 detailIconBtn.setVisibility(VISIBLE);
             }
        } else {
            if(detailIconBtn.getVisibility() == VISIBLE){
                detailIconBtn.setVisibility(GONE);
            }
        }
    }

    /**
     * Remembers the request in isOpen, but the snapshot bar is shown only while the moment is
     * neither deleted nor failed to load.
     */
    public void showBottomView(boolean isShow){
        isOpen = isShow;
        if(snapshotBottomView!=null){
            if(isShow && !isExperienceDelete && !isLoadFailed){
                snapshotBottomView.setVisibility(VISIBLE);
            }else{
                snapshotBottomView.setVisibility(GONE);
            }
        }
    }

    private boolean isOpen = false;
    /**
     * A single tap opens the preview at the tapped picture; a double tap opens the grid of all
     * pictures. Both stop the slideshow and do nothing when linePictures is empty.
     */
    private void setViewPageClickEvent(){
        adapter.setOnImageClickListener(new PoiViewPagerAdapter.OnImageClickListener() {
            @Override
            public void imageClick(boolean bDoubleClick, int clickPos,List<PhotoInfo> onlinePictures) {
                if(linePictures==null || linePictures.size() == 0){
                    return;
                }
                stopAutoPlayThread();
                Intent intent;
                if(!bDoubleClick){
                    intent = new Intent(mContext, ImgPreviewActivity.class);
                    intent.putExtra("clickPos",clickPos);
                    intent.putExtra("title",mInfoItem.m_strSimpleName);
                    intent.putExtra("linePictures",(Serializable)onlinePictures);
                    mContext.startActivity(intent);
                }else {
                    intent = new Intent(mContext, ShowImageGridViewActivity.class);
                    intent.putExtra("title",mInfoItem.m_strSimpleName);
                    intent.putExtra("linePictures",(Serializable)onlinePictures);
                    mContext.startActivity(intent);
                }

            }
        });
    }
    private boolean isFillView = false;
    /**
     * Acts only when the pager exists and the scroll view is at its full showMaxHeight. Scrolling
     * more than 20dp down switches to the opaque themed bar, and less than 20dp switches to the
     * transparent one, e.g. at 3x density the threshold is 60px, so t = 61 and t = 59 switch
     * styles while t = 60 changes nothing.
     */
    private InnerScrollView.ScrollViewListener innerScrollListener = new InnerScrollView.ScrollViewListener() {
        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            if (viewPager != null&& innerScrollView.getHeight()==showMaxHeight) {
                int halfHeight = Tools.dp2Px(mContext, 20);
                if (t > halfHeight) {
                    if (topInfoView.getAlpha() != 255) {
                        TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
                        rightBtn.setVisibility(View.GONE);
                        poiBackBtn.setVisibility(View.VISIBLE);
                        poiBackBtn.setImageDrawable(typedArray.getDrawable(31));
                        leftBtn.setImageDrawable(typedArray.getDrawable(94));
                        rightBtn.setImageDrawable(typedArray.getDrawable(95));
                        hideImg.setImageDrawable(typedArray.getDrawable(97));
                        poiImgBg.setBackgroundDrawable(typedArray.getDrawable(341));
                        if (boldPoiTitle.getVisibility() == VISIBLE) {
                            boldPoiTitle.setVisibility(GONE);
                        }
                        if (detailNameTv.getVisibility() == GONE) {
                            detailNameTv.setVisibility(VISIBLE);
                        }
                        detailIconBtn.setClickable(true);
                        // The detail icon stays hidden for traffic-sign POI types.
                        if(!Constant.IsTrafficSignPoi(mInfoItem.m_OrigPoitype)){
                            detailIconBtn.setVisibility(View.VISIBLE);
                        }
                        topInfoView.getBackground().setAlpha(255);
                        topFl.setBackgroundColor(Color.TRANSPARENT);
                        topDivider.getBackground().setAlpha(255);
                        topDivider.setVisibility(VISIBLE);
                        detailIconBtn.setAlpha(255);
                        if (taxiImage != null) {
                            taxiImage.setAlpha(0);
                        }
                        typedArray.recycle();
                    }

                } else if (t < halfHeight) {
                    if (topInfoView.getAlpha() != 0) {
                        leftBtn.setVisibility(GONE);
                        rightBtn.setVisibility(GONE);
                        poiBackBtn.setVisibility(View.VISIBLE);
                        poiBackBtn.setImageResource(R.drawable.z_back_night);
                        poiImgBg.setBackgroundResource(R.drawable.shape_poiicon_bg_night);
                        hideImg.setImageResource(R.drawable.poi_hide_night);
                        if (boldPoiTitle.getVisibility() == GONE) {
                            boldPoiTitle.setVisibility(VISIBLE);
                        }
                        if (detailNameTv.getVisibility() == VISIBLE) {
                            detailNameTv.setVisibility(GONE);
                        }
                        detailIconBtn.setClickable(false);
                        topInfoView.getBackground().setAlpha(0);
                        topFl.setBackgroundResource(R.drawable.poi_top_transparent_bg);
                        topDivider.getBackground().setAlpha(0);
                        topDivider.setVisibility(GONE);
                        detailIconBtn.setAlpha(0);
                        if (taxiImage != null) {
                            taxiImage.setAlpha(255);
                        }
                    }
                }
            }
        }

        @Override
        public void scrollBottom() {

        }
    };
    /**
     * Starts the slideshow from the first picture, with a tick at once and then every 1500 ms. It
     * does nothing with one or no picture, or while already playing.
     */
    public void startAutoPlayThread(){
        if(numPicture <= 1 || isPlaying){
            return;
        }
        isPlaying = true;
        picturePos = 0;
        playTask = new PlayTask();
        // stopAutoPlayThread nulls a cancelled Timer because a cancelled java.util.Timer cannot
        // schedule again, so a new one is made here.
        if (null == playTimer) {
            playTimer = new Timer();
        }
        playTimer.schedule(playTask, 0, 1500);
    }

    /**
     * Cancels and discards the timer; the pending tasks die with it.
     */
    public void stopAutoPlayThread(){
        isPlaying = false;
        if(null != playTimer){
            playTimer.cancel();
            playTimer.purge();
            playTimer = null;
        }
    }


    private Timer playTimer;
    private PlayTask playTask;
    private int picturePos; // 播放位置
    private boolean isPlaying = false;

    /**
     * Runs on the Timer thread and only posts PIC_CHANGE to mHandler. It ticks only while the
     * context is a resumed BaseMapActivity, so paused screens do not advance.
     */
    public class PlayTask extends TimerTask {

        public void run() {
            if(mContext!= null && mContext instanceof BaseMapActivity){
                BaseMapActivity baseMapActivity = (BaseMapActivity) mContext;
                if(baseMapActivity.isResume()){
                    try {
                        // The modulo cycles the page, e.g. with 3 pictures picturePos 0, 1, 2, 3
                        // gives pages 0, 1, 2, 0.
                        mHandler.sendMessage(mHandler.obtainMessage(PIC_CHANGE,  (picturePos % numPicture), 0));
                        picturePos++;
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    private ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        // Hides the next arrow on the last page and the previous arrow on the first, with the
        // last-page check done first. It also tells the adapter the current page.
        @Override
        public void onPageSelected(int pagePosition) {
            if (pagePosition == numPicture - 1) {
                nextImg.setVisibility(View.GONE);
                preImg.setVisibility(View.VISIBLE);
            }else if (pagePosition == 0) {
                nextImg.setVisibility(View.VISIBLE);
                preImg.setVisibility(View.GONE);
            } else {
                nextImg.setVisibility(View.VISIBLE);
                preImg.setVisibility(View.VISIBLE);
            }
            if(adapter != null)
                adapter.setCurrentPosition(pagePosition);
        }
    };

    /**
     * Reloads the detail icon when the global transport type changes.
     */
    TrafficTypeChangeListener trafficTypeChangeListener = new TrafficTypeChangeListener() {
        @Override
        public void tranficTypeChanged(int transportType) {
            TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
            showDetailIconImage(transportType, typedArray);
        }
    };

    /**
     * Any touch on the pager stops the slideshow; returning false leaves the gesture to the pager.
     */
    private View.OnTouchListener viewPageTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            stopAutoPlayThread();
            return false;
        }
    };
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this view, so all
     * state changes below run there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PIC_CHANGE:
                    viewPager.setCurrentItem(msg.arg1);
                    break;
                case GET_SCREEN_HEIGHT:
                    screenHeight = Tools.getScreenHeight(mContext);
                    break;
                case GET_EXPERIENCE_SUCCESS:
                    isLoadFailed = false;
                    progressView.setVisibility(GONE);
                    contentView.setVisibility(VISIBLE);
                    // Only the first returned moment is used; it replaces momentBean and
                    // overwrites the item's name and user id.
                    List<MomentBean> momentBeanList = (List<MomentBean>) msg.obj;
                    if(momentBeanList != null && momentBeanList.size() > 0){
                        MomentBean firstMoment = momentBeanList.get(0);
                        momentBean = firstMoment;
                        mInfoItem.m_strSimpleName = firstMoment.getContent();
                        mInfoItem.m_lBoobuzUserId = firstMoment.getUserId();
                        // Coordinates are copied only when the item lacks them, and the map flag
                        // and CTopWnd position are set only when the moment's own coordinates are
                        // non-zero.
                        if(mInfoItem.m_fx == 0 || mInfoItem.m_fy == 0){
                            mInfoItem.m_fx = momentBean.getPosX();
                            mInfoItem.m_fy = momentBean.getPosY();
                            if(momentBean.getPosX() !=0 && momentBean.getPosY()!=0){
                                MapLogic.setFlagPosition(true,8,momentBean.getPosX(),momentBean.getPosY());
                                SynoriaApplication.zorroHandler.post(new Runnable(){
                                    @Override
                                    public void run() {
                                        // CTopWnd.SetPosition is posted to zorroHandler rather
                                        // than called on this thread.
                                        CTopWnd.SetPosition(momentBean.getPosX(), momentBean.getPosY());
                                    }
                                });
                            }
                        }
                        // A page already filled from cache only saves the fresh moment and
                        // refreshes its counts; otherwise this is the first render.
                        if(isFillView){
                            MomentUtils.updateMomentCacheAndDb(firstMoment);
                            updateView(momentBean);
                        }else{
                            fillView();
                        }
                    }
                    break;
                case LOAD_EXPERIENCE_FAILED:
                    // With cached content on screen, a failure is ignored and the cached page
                    // stays.
                    if(!isCacheExisted){
                        isLoadFailed = true;
                        progressView.setVisibility(GONE);
                        contentView.setVisibility(GONE);
                        loadFailedView.setVisibility(VISIBLE);
                        if(DateUtils.isDayNight()){
                            poiImg.setImageResource(R.drawable.icon_snapshot);
                        }else{
                            poiImg.setImageResource(R.drawable.icon_snapshot_night);
                        }
                        showBottomView(false);
                        // Tapping the failure view shows progress and fetches again.
                        loadFailedView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                progressView.setVisibility(VISIBLE);
                                loadFailedView.setVisibility(GONE);
                                getMoments();
                            }
                        });
                    }
                    break;
                // Marks the moment deleted, which also keeps showBottomView from showing the
                // snapshot bar from now on.
                case EXPERIENCE_DELETEED:
                    isExperienceDelete = true;
                    progressView.setVisibility(GONE);
                    contentView.setVisibility(GONE);
                    deleteView.setVisibility(VISIBLE);
                    if(DateUtils.isDayNight()){
                        poiImg.setImageResource(R.drawable.icon_snapshot);
                    }else{
                        poiImg.setImageResource(R.drawable.icon_snapshot_night);
                    }
                    showBottomView(false);
                    break;
            }
        }
    };




}
