/*
 * Shows one trip-sharing entry as a page of a detail panel: the constructor finds the matching
 * TripSharBean in SynoriaApplication.tripSharBeanList by the item's experienceId, inflates the
 * layout, and builds a RecyclerView whose header is a photo pager. The rows below the header are
 * two placeholder rows, then place and partner rows that are loaded lazily, then a footer. The
 * item's detailed text is fetched over HTTP. The header switches between a transparent look and an
 * opaque themed look, either from scroll position or from setTopInfoAlpha. The photo pager
 * auto-advances through a Timer whose task posts to mHandler, and any touch or arrow tap stops it.
 * The chat and checkout buttons open a chat screen or run a purchase request that ends in
 * PayActivity, and recycleView releases the adapters, the timer and the partner loader.
 */
package com.synoria.views.PoiDetailViews;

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

import com.synoria.map.logics.DialogShowLogic;
import com.synoria.CTopWnd;
import com.synoria.bean.DetailInfoBean;
import com.synoria.bean.MPoint;
import com.synoria.buz.login.activitys.LoginActivity;
import com.synoria.chat.activitys.SingleChatActivity;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.views.expression.NewExpressionUtil;
import com.synoria.db.ContactOperDb;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.BaseMapActivity;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.PayActivity;
import com.synoria.map.ShowImageGridViewActivity;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.adapters.LoadDataCallBack;
import com.synoria.map.adapters.PoiViewPagerAdapter;
import com.synoria.map.adapters.TripShareingDetailAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.bean.NewOrderBean;
import com.synoria.tripsharing.bean.BuyerBuyBean;
import com.synoria.tripsharing.bean.MysharingBean;
import com.synoria.tripsharing.bean.TripSharBean;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpUtiils;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.SettingUtil;
import com.common.utils.tools.ToastUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.DetailInfoItemView;
import com.synoria.views.InnerScrollView;
import com.synoria.views.PlacePatnerView;
import com.synoria.views.RecyclerView.LRecyclerViewAdapter;
import com.synoria.views.RoundedImageView.RoundedImageView;
import com.synoria.views.UpAndDownRelativeLayout;
import com.google.gson.Gson;
import com.dorlanor.R;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class TripSharingItemView extends LinearLayout implements View.OnClickListener {
    /**
     * Cast to Activity whenever theme drawables are read, so the view must be built with an
     * Activity context or those casts throw ClassCastException.
     */
    private Context mContext;
    /**
     * Supplies the experienceId used to pick the bean, the simple name used for titles and image
     * screens, and the coordinates checked by isHavePosition.
     */
    private InfoBarItem mInfoItem;
    /**
     * detailNameTv and boldPoiTitle get the same text in fillTopView; the header looks show one
     * and hide the other.
     */
    private TextView detailNameTv;
    private TextView boldPoiTitle;
    private InnerScrollView innerScrollView;
    private ImageView leftBtn;
    private ImageView rightBtn;
    /**
     * Root of the inflated layout, added as this view's only child in initView.
     */
    private View view;
    private LayoutInflater mInflater;
    private RoundedImageView poiImg;
    /**
     * 是否显示左箭头
     */
    private boolean isShowLeftBtn;
    /**
     * 是否显示右箭头
     */
    private boolean isShowRightBtn;
    /**
     * Wraps tripShareingDetailAdapter and holds photoView as its header, so list refreshes go
     * through this wrapper's notifyDataSetChanged.
     */
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private RecyclerView tripShareRecycler;
    private TripShareingDetailAdapter tripShareingDetailAdapter;
    /**
     * Header view built in addPhotoView; the pager and both arrow images are looked up inside it,
     * not inside this view's own layout.
     */
    private TripSharingPhotoView photoView;
    private ImageView hideImg;
    private View bottomView;

    /**
     * Chooses the header look from the vertical scroll offset t, in the same way as
     * setTopInfoAlpha with 0 and 255 but driven by scrolling.
     */
    private InnerScrollView.ScrollViewListener innerScrollListener  = new InnerScrollView.ScrollViewListener(){

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            // Reacts only when a pager exists and the scroll view's current height equals the
            // showMaxHeight last passed to setViewPagerMargTop, scrollToTop or initViewP; until
            // one of those runs, showMaxHeight is 0.
            if (viewPager != null && innerScrollView.getHeight() == showMaxHeight) {
                // defH is the switch threshold: if it comes out as 40, then t = 41 selects the
                // opaque look, t = 39 the transparent look, and t = 40 leaves the current look
                // unchanged.
                int defH = Tools.dp2Px(mContext,20);
                if ( t > defH )
                {
                    if ( topInfoView.getAlpha() != 255 )
                    {
                        // The typed array is read by index for the theme's drawables and must be
                        // recycled only after the last getDrawable call, which is why recycle
                        // comes at the end of the block.
                        TypedArray ta = ThemeChangeLogic.getViewTyped((Activity)mContext);
                        // Unlike setTopInfoAlpha(255), this scroll path hides the right arrow and
                        // keeps the back button visible.
                        rightBtn.setVisibility(GONE);
                        poiBackBtn.setVisibility(VISIBLE);
                        poiBackBtn.setImageDrawable(ta.getDrawable(31));
                        leftBtn.setImageDrawable(ta.getDrawable(94));
                        rightBtn.setImageDrawable(ta.getDrawable(95));
                        hideImg.setImageDrawable(ta.getDrawable(97));
                        poiImgBg.setBackgroundDrawable(ta.getDrawable(341));
                        if(boldPoiTitle.getVisibility() == VISIBLE){
                            boldPoiTitle.setVisibility(GONE);
                        }
                        if(detailNameTv.getVisibility() == GONE){
                            detailNameTv.setVisibility(VISIBLE);
                        }
                        // Drawable alpha runs from 0 (invisible) to 255 (fully drawn); here the
                        // header background and the divider are made fully opaque.
                        topInfoView.getBackground().setAlpha(255);
                        topFl.setBackgroundColor(Color.TRANSPARENT);
                        topDivider.getBackground().setAlpha(255);
                        topDivider.setVisibility(VISIBLE);
                        ta.recycle();
                    }
                }
                else
                {
                    if ( t < defH )
                    {
                        if ( topInfoView.getAlpha() != 0 )
                        {
                            // Transparent look: both arrows hidden, night-style back and hide
                            // icons, the large title shown instead of the small one, and the
                            // divider hidden.
                            leftBtn.setVisibility(GONE);
                            rightBtn.setVisibility(GONE);
                            poiBackBtn.setVisibility(VISIBLE);
                            poiBackBtn.setImageResource(R.drawable.z_back_night);
                            poiImgBg.setBackgroundResource(R.drawable.shape_poiicon_bg_night);
                            hideImg.setImageResource(R.drawable.poi_hide_night);
                            if(boldPoiTitle.getVisibility() == GONE){
                                boldPoiTitle.setVisibility(VISIBLE);
                            }
                            if(detailNameTv.getVisibility() == VISIBLE){
                                detailNameTv.setVisibility(GONE);
                            }
                            topInfoView.getBackground().setAlpha(0);
                            topFl.setBackgroundResource(R.drawable.poi_top_transparent_bg);
                            topDivider.getBackground().setAlpha(0);
                            topDivider.setVisibility(GONE);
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
     * A cancelled Timer cannot schedule again, so stopAutoPlayThread drops it to null and
     * startAutoPlayThread builds a new one.
     */
    private Timer playTimer;
    private PlayTask playTask;
    /**
     * Written by showBottomView.
     */
    private boolean isOpen=false;
    /**
     * Keeps startAutoPlayThread from scheduling a second task while one is running.
     */
    private boolean isPlaying = false;
    private ViewPager viewPager;
    private PoiViewPagerAdapter adapter;
    /**
     * Height the scroll view must have for the scroll listener to switch header looks.
     */
    private int showMaxHeight;
    /**
     * 图片总数
     */
    private int numPicture;
    /**
     * 当前图片位置
     */
    private int picturePos;
    /**
     * nextImg and preImg are the pager's arrow images; their visibility follows the selected page.
     */
    private ImageView nextImg;
    private ImageView preImg;

    private LinearLayout llChat;
    private LinearLayout llcheckout;
    /**
     * Photo list of the current bean, set in the constructor and again in fillPhotoView; the image
     * click handler does nothing while it is null or empty.
     */
    private List<PhotoInfo> linePictures;
    /**
     * Current map position, read once at construction.
     */
    private MPoint point;
    private TripSharBean tripSharBean;
    private ImageView poiBackBtn;
    /**
     * position is this page's index in the panel and currPos the index shown when it was built;
     * when they match, auto-play and the lazy partner load start at once.
     */
    private int position;
    private DetailInfoItemView.DetailItemClickListener clickListener;
    private View topInfoView;
    private View poiImgBg;
    /**
     * Passed on to photoView and notified when the back button is tapped.
     */
    private DetailViewCallBack detailCallBack;
    private View topFl;
    private View topDivider;
    private  int currPos;


    /**
     * Shows the arrows that can move from the selected page: with 3 photos, page 0 shows only
     * next, page 1 shows both, and page 2 shows only previous.
     */
    private ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (position == numPicture -1) {
                nextImg.setVisibility(GONE);
                preImg.setVisibility(VISIBLE);
            } else if (position == 0){
                nextImg.setVisibility(VISIBLE);
                preImg.setVisibility(GONE);
            } else {
                nextImg.setVisibility(VISIBLE);
                preImg.setVisibility(VISIBLE);
            }
            if(adapter != null){
                // Keeps the pager adapter informed of the selected page.
                adapter.setCurrentPosition(position);
            }

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };
    /**
     * Any touch on the pager stops auto-play, which stays stopped until startAutoPlayThread is
     * called again; returning false lets the pager still handle the swipe.
     */
    private OnTouchListener viewPageTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View arg0, MotionEvent arg1) {
            stopAutoPlayThread();
            return false;
        }
    };

    /**
     * Builds the full page: bean lookup, views, placeholder rows, the detailed-info request, and
     * for the current page the partner load.
     */
    public TripSharingItemView(Context mContext, InfoBarItem mInfoBarItem, boolean isShowLeftBrn, boolean isShowRightBtn, int currPos, boolean isSlide, int position, DetailInfoItemView.DetailItemClickListener detailItemClickListener,DetailViewCallBack detailCallBack) {
        super(mContext);
        this.mContext = mContext;
        mInfoItem = mInfoBarItem;
        mInflater = LayoutInflater.from(mContext);
        this.isShowLeftBtn = isShowLeftBrn;
        this.isShowRightBtn = isShowRightBtn;
        this.position = position;
        this.currPos = currPos;
        this.clickListener = detailItemClickListener;
        this.detailCallBack = detailCallBack;
        point = CTopWnd.GetPosition();
        // Linear scan in which the first bean whose oid equals experienceId wins; if the list is
        // null or has no match, tripSharBean stays null, so there is no photo header, no request
        // and no lazy load.
        long experienceId = mInfoBarItem.experienceId;
        //获取当前tripsharbean
        if(SynoriaApplication.tripSharBeanList!=null) {
            for (int i = 0; i < SynoriaApplication.tripSharBeanList.size(); i++) {
                if(experienceId == SynoriaApplication.tripSharBeanList.get(i).getOid()){
                    tripSharBean = SynoriaApplication.tripSharBeanList.get(i);
                    break;
                }
            }
        }
        // Runs after the lookup because initView and the photo setup it triggers read
        // tripSharBean.
        initView();
        if(tripSharBean != null){
            linePictures = tripSharBean.getPhotos();
        }
        //placeinfo
        DetailInfoBean mTravelBookDetailBean = new DetailInfoBean();
        // Both placeholder rows use viewType 22; what they show is decided by
        // TripShareingDetailAdapter.
        mTravelBookDetailBean.viewType = 22;
        tripShareingDetailAdapter.getDataList().add(mTravelBookDetailBean);

        //userinfo
        DetailInfoBean informationBean = new DetailInfoBean();
        informationBean.viewType = 22;
        tripShareingDetailAdapter.getDataList().add(informationBean);

        lRecyclerViewAdapter.notifyDataSetChanged();

        if(this.tripSharBean != null){
            Map<String,String> request = new HashMap<String,String>();
            // The server takes the id list as a JSON array text, so an oid of 57 is sent as
            // "[57]".
            String sharingJson = "["+this.tripSharBean.getOid()+"]";
            request.put("sharingIds", sharingJson);
            request.put("needDetailedInfo","true");
            HttpUtiils.queryTripSharingByIds(request, new StringCallback() {
                // Request failures are ignored, so the rows keep whatever the bean already held.
                @Override
                public void onError(Call call, Exception e, int id) {
                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        Gson mGson = new Gson();
                        MysharingBean mobject = mGson.fromJson(response, MysharingBean.class);
                        // The field is checked again because the response arrives later, after the
                        // view may have changed.
                        if(TripSharingItemView.this.tripSharBean == null){
                            return;
                        }
                        // Only the first returned object is used; its detailedInfo is copied into
                        // the bean, and the adapter receives the updated bean. fillTopView is not
                        // run again, so the titles keep their earlier text.
                        if(mobject.sharingObjs.size()>0){
                            String detailedInfo = mobject.sharingObjs.get(0).detailedInfo;
                            TripSharingItemView.this.tripSharBean.setDetailedInfo(detailedInfo);
                            tripShareingDetailAdapter.setTripSharingBean(TripSharingItemView.this.tripSharBean);
                        }

                    } catch (Exception e) {
                       // Parse failures, such as malformed JSON or a missing sharingObjs list, are
                       // caught here and only printed.
                       e.printStackTrace();
                    }
                }

            });
        }
        // Pages other than the current one load partner data only when lazyData is called on them
        // from outside.
        if(currPos == position){
            lazyData(0);
        }
    }

    /**
     * Finds the views, wires the click and scroll listeners, and builds the recycler with its
     * adapters; addPhotoView comes last because it adds a header to lRecyclerViewAdapter.
     */
    public void initView()
    {
        // Inflating with a null root drops the layout attributes of the XML root, so addView gives
        // the child default layout parameters.
        view = mInflater.inflate(com.synoria.buz.R.layout.poi_trip_shareing_item, null);
        addView(view);
        detailNameTv = (TextView)view.findViewById(com.synoria.buz.R.id.detail_TextView);
        boldPoiTitle = (TextView)view.findViewById(com.synoria.buz.R.id.poi_title);
        innerScrollView = (InnerScrollView)view.findViewById(com.synoria.buz.R.id.poi_scroll);
        leftBtn = (ImageView)view.findViewById(com.synoria.buz.R.id.detail_slide_left_button);
        rightBtn = (ImageView)view.findViewById(com.synoria.buz.R.id.detail_slide_right_button);
        // The arrows start from the flags passed to the constructor; the header looks may hide
        // them later.
        leftBtn.setVisibility(isShowLeftBtn?View.VISIBLE:View.GONE);
        rightBtn.setVisibility(isShowRightBtn?View.VISIBLE:View.GONE);
        poiBackBtn = (ImageView)view.findViewById(com.synoria.buz.R.id.poi_back_btn);
        poiBackBtn.setOnClickListener(this);
        topDivider =  view.findViewById(com.synoria.buz.R.id.top_divider);
        hideImg = (ImageView)view.findViewById(com.synoria.buz.R.id.hide_img);
        poiImg = (RoundedImageView)view.findViewById(com.synoria.buz.R.id.poi_img);
        topInfoView = view.findViewById(com.synoria.buz.R.id.poi_top_view);
        poiImgBg = view.findViewById(com.synoria.buz.R.id.poi_img_bg);
        poiImgBg.setVisibility(VISIBLE);
        topFl  = view.findViewById(com.synoria.buz.R.id.top_fl);
        innerScrollView.setScrollViewListener(innerScrollListener);
        bottomView =  view.findViewById(com.synoria.buz.R.id.trip_share_bottom_view);
        llChat = (LinearLayout) view.findViewById(com.synoria.buz.R.id.ll_chat);
        llcheckout = (LinearLayout) view.findViewById(com.synoria.buz.R.id.ll_checkd);
        Debuglog.i("tripSharBean.getStatus",(tripSharBean == null ? null : tripSharBean.getStatus())+"===================");
        // Checkout is clickable only when a bean exists and belongs to another user; otherwise it
        // gets the gray background and no listener.
        if(tripSharBean != null && tripSharBean.getUserId()!= SettingUtil.getInstance().getUserId()) {
            llcheckout.setOnClickListener(this);
            llcheckout.setBackground(getResources().getDrawable(R.drawable.selector_bg_round_corner_dark_blue_btn));
        }else{
            llcheckout.setBackground(getResources().getDrawable(R.drawable.bg_round_corner_gray_btn_normal));

        }

        llChat.setOnClickListener(this);
        topFl.setOnClickListener(this);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        detailNameTv.setOnClickListener(this);
        boldPoiTitle.setOnClickListener(this);
        innerScrollView = (InnerScrollView)findViewById(com.synoria.buz.R.id.poi_scroll);
        innerScrollView.setScrollViewListener(innerScrollListener);
        tripShareRecycler = (RecyclerView)findViewById(com.synoria.buz.R.id.trip_share_recycler);

        //layoutmanager
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        tripShareRecycler.setLayoutManager(manager);

        //adapter
        tripShareingDetailAdapter = new TripShareingDetailAdapter(mContext,mInfoItem);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(tripShareingDetailAdapter,mContext);
        tripShareRecycler.setAdapter(lRecyclerViewAdapter);
        addPhotoView();
    }

    /**
     * photoView is built even when tripSharBean is null; the top text and the pager are filled
     * only for a bean.
     */
    public void addPhotoView(){
        photoView = new TripSharingPhotoView(mContext,mInfoItem,this.tripSharBean);
        photoView.setDetailCallBack(detailCallBack);
        viewPager = (ViewPager)photoView.findViewById(com.synoria.buz.R.id.poi_pager);
        nextImg = (ImageView)photoView.findViewById(com.synoria.buz.R.id.nextImg);
        preImg = (ImageView)photoView.findViewById(com.synoria.buz.R.id.preImg);
        nextImg.setOnClickListener(this);
        preImg.setOnClickListener(this);
        // fillTopView reads tripSharBean without a null check of its own, so it is called only
        // when a bean exists.
        if(tripSharBean != null){
            // Requires a non-null bean.
            fillTopView();
        }
        fillPhotoView();
    }



    /**
     * Does nothing without a bean, so in that case the pager gets no adapter and no header is
     * added.
     */
    private void fillPhotoView(){
        if(tripSharBean != null){
            adapter = new PoiViewPagerAdapter(mContext,null,0,tripSharBean.getPhotos());
            // Starting a video in the pager stops the auto-advance.
            adapter.setOnVideoPlayListener(new PoiViewPagerAdapter.OnVideoPlayListener() {
                @Override
                public void play() {
                    stopAutoPlayThread();
                }
            });
            // Tap handling is set only when there are photos; otherwise the adapter is switched to
            // a placeholder image.
            if(tripSharBean.getPhotos() != null && tripSharBean.getPhotos().size() != 0){
                setViewPageClickEvent();
            }else{
                adapter.setNoPic(true, R.drawable.poiphoto_1005);
            }
            linePictures = tripSharBean.getPhotos();
            // numPicture is the modulus for the arrows and the auto-play, and 0 when the list is
            // null.
            numPicture = linePictures == null ? 0 : linePictures.size();
            if(numPicture != 0){
                // Clears the placeholder mode again whenever photos exist.
                adapter.setNoPic(false,0);
                adapter.notifyDataSetChanged();
            }
            viewPager.setAdapter(adapter);
            viewPager.setOnPageChangeListener(changeListener);
            viewPager.setOnTouchListener(viewPageTouchListener);
            // Auto-play needs at least two photos and starts only on the current page; the next
            // arrow is shown because page 0 is selected first.
            if (numPicture > 1) {
                nextImg.setVisibility(VISIBLE);
                if(currPos == position){
                    startAutoPlayThread();
                }
            }
            // The photo view becomes the recycler header only here, so a page without a bean has
            // no header.
            lRecyclerViewAdapter.addHeaderView(photoView);
        }
    }
    /**
     * Fills the titles from the simple name, or from the bean's detailedInfo when the name is
     * empty, then uses the first photo's thumbnail or hides the thumbnail and its background.
     */
    private void fillTopView() {
       if(!TextUtils.isEmpty(mInfoItem.m_strSimpleName)){
           SpannableString spannableString = NewExpressionUtil.getText(mContext, mInfoItem.m_strSimpleName, 0.5f);
           detailNameTv.setText(spannableString);
           boldPoiTitle.setText(spannableString);
       }else{
           SpannableString spanString = NewExpressionUtil.getText(mContext, this.tripSharBean.getDetailedInfo(), 0.5f);
           detailNameTv.setText(spanString);
           boldPoiTitle.setText(spanString);
       }

        // The thumbnail comes only from the first photo of the list.
        if(tripSharBean.getPhotos() != null && tripSharBean.getPhotos().size() != 0){
            List<PhotoInfo>  photoList =  tripSharBean.getPhotos();
            if(photoList != null && photoList.size()>0){
                PhotoInfo photoInfo = photoList.get(0);
                Tools.setImageViewBitmap(mContext,poiImg,photoInfo.getThumUrl());
            }
        }else{
            poiImg.setVisibility(GONE);
            poiImgBg.setVisibility(GONE);
        }

    }
    /**
     * These constructors only call super; none of the child views are set, so the methods here
     * that touch views can only be used on instances made by the main constructor.
     */
    public TripSharingItemView(Context context) {
        super(context);
    }

    public TripSharingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public TripSharingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            //交给clickListener处理的点击
            case com.synoria.buz.R.id.detail_slide_left_button:
            case com.synoria.buz.R.id.detail_slide_right_button:
            case com.synoria.buz.R.id.top_fl:
            case com.synoria.buz.R.id.detail_TextView:
            case com.synoria.buz.R.id.poi_title:
                if(clickListener != null){
                    clickListener.onClick(view.getId());
                }
                break;

            case com.synoria.buz.R.id.ll_chat:
                // A loginSuccess() result of -1 is treated as not logged in and only shows a
                // toast.
                if(SettingUtil.getInstance().loginSuccess() == -1){
                    Tools.showToast(R.string.sFriendLogin);
                }else if(tripSharBean != null){
                    // Without a stored contact for the owner, jump2BoobuzPage is opened with the
                    // owner's id; with one, the chat screen opens with the owner's id and
                    // nickname.
                    ContactBean contactc = ContactOperDb.getInstance().getContact(tripSharBean.getUserId(), SettingUtil.getInstance().getUserId());
                    if(contactc == null){
                        Tools.jump2BoobuzPage(mContext,tripSharBean.getUserId());
                    }else{
                        Intent intent = new Intent();
                        intent.setClass(mContext, SingleChatActivity.class);
                        intent.putExtra("toUserId", tripSharBean.getUserId());
                        if(tripSharBean != null){
                            intent.putExtra("toUserNickname", tripSharBean.getBoobuzInfoBean().getNickname());
                        }
                        mContext.startActivity(intent);
                    }
                }
                break;
            case com.synoria.buz.R.id.preImg:
                stopAutoPlayThread();
                // Moves one page back and stops auto-play: from page 2 of 3 it goes to page 1.
                viewPager.setCurrentItem((viewPager.getCurrentItem() - 1) % numPicture);
                break;
            case com.synoria.buz.R.id.nextImg:
                stopAutoPlayThread();
                // Moves one page forward and wraps: with 3 photos, (2 + 1) % 3 = 0 returns to the
                // first page.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % numPicture);
                break;
            case com.synoria.buz.R.id.poi_back_btn:
                if(detailCallBack != null){
                    detailCallBack.onClick(view.getId(),mInfoItem);
                }

                break;
            // Starts a purchase: users who are not logged in are sent to LoginActivity, and the
            // owner's own sharing is left unbought; otherwise an order request is sent and its
            // result opens the payment screen.
            case com.synoria.buz.R.id.ll_checkd:
            {
                // A negative user id is treated as not logged in; return skips the purchase
                // request.
                if(SettingUtil.getInstance().getUserId() < 0) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.putExtra("showPos", 0);
                    intent.putExtra("finish", true);
                    mContext.startActivity(intent);
                    return;
                }
                //if yourself
                if(tripSharBean.getUserId() == SettingUtil.getInstance().getUserId()){
                    llcheckout.setBackground(getResources().getDrawable(R.drawable.bg_round_corner_gray_btn_normal));
                    return;
                }
                BuyerBuyBean mBuyerBuyBean =  new BuyerBuyBean();
                mBuyerBuyBean.setId(""+tripSharBean.getOid());
                mBuyerBuyBean.setOrderType("TRIPSHARING");
                Map<String,String> params = new HashMap<String,String>();
                // The ids are sent as text, and the order details go as the JSON form of
                // BuyerBuyBean with the sharing id and type TRIPSHARING.
                String userId =  "" + SettingUtil.getInstance().getUserId();
                String loginId = "" + SettingUtil.getInstance().getLoginId();
                params.put("userId", userId);
                params.put("loginId", loginId);
                params.put("orderInfo", new Gson().toJson(mBuyerBuyBean));
                // The progress dialog shown here is dismissed in both onError and onResponse.
                DialogShowLogic.showDialog(mContext, "", true);
                HttpUtiils.queryTripSharingBuyerBuy(params, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showToast(mContext,getResources().getString(R.string.sGetBuyInfoFail));
                        DialogShowLogic.dimissDialog();
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        DialogShowLogic. dimissDialog();
                        // The bean is stored in the application before the response code is
                        // checked, so this happens for failing codes too.
                        SynoriaApplication.setTripSharBean(tripSharBean);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            // Only a code of "1" leads to payment; any other code shows a failure
                            // toast, and a missing code field ends in the JSONException handler
                            // with no toast.
                            if(code.equals("1")){
                                String receiptAmount = tripSharBean.getSharingPrice()+"";
                                ArrayList<NewOrderBean> list = new ArrayList<>();
                                NewOrderBean mNewOrderBean =  new NewOrderBean();
                                mNewOrderBean.setId(tripSharBean.getOid());
                                // totalAmount is the sharing price converted from the bean's
                                // currency by UnitConvert and labelled CNY, while receiptAmount
                                // keeps the price as it was.
                                float real_actual_price = UnitConvert.getShowRmbPrice(Float.parseFloat(receiptAmount), UnitConvert.getCurrencyByStr(tripSharBean.getCurrency()));
                                mNewOrderBean.setTotalAmount(real_actual_price+"");
                                mNewOrderBean.setCurrency("CNY");
                                mNewOrderBean.setOrderType("TRIPSHARING");
                                mNewOrderBean.setReceiptAmount(tripSharBean.getSharingPrice()+"");

                                list.add(mNewOrderBean);
                                Intent intent = new Intent(mContext, PayActivity.class);
                                intent.putExtra("list", list);
                                mContext.startActivity(intent);
                            }else{
                                com.common.utils.tools.ToastUtils.showToast(mContext, mContext.getString(R.string.sAlertGetInforFail));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

                break;
        }
    }

    /**
     * 设置viewpager margintop
     * @param showMaxHeight
     */
    public void setViewPagerMargTop(int marginTop,int showMaxHeight){
        if(viewPager!=null){
            this.showMaxHeight = showMaxHeight;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)viewPager.getLayoutParams();
            layoutParams.topMargin = marginTop;
            viewPager.setLayoutParams(layoutParams);
        }
    }

    /**
     * 滑动到头部
     * @param showMaxHeight
     */
    public void scrollToTop(int showMaxHeight){
        // Scrolling to 0 puts t below the threshold, so when the height condition holds, the
        // scroll listener switches to the transparent look.
        this.showMaxHeight = showMaxHeight;
        innerScrollView.smoothScrollTo(0,0);
    }


    /**
     * 设置innscrollparent
     *
     * @param upAndDownRelativeLayout
     */
    public void setInnerScrollParent(UpAndDownRelativeLayout upAndDownRelativeLayout) {
        innerScrollView.parentView = upAndDownRelativeLayout;
    }
    /**
     * 移除innscrollparent
     *
     */
    public void removeInnerScrollParent() {
        innerScrollView.parentView = null;
    }

    /**
     * 是否展开
     * @param isOpen
     */
    public void showBottomView(boolean isOpen){
        // Only toggles bottomView when the layout provided it.
        this.isOpen = isOpen;
        if (bottomView != null){
            if (isOpen){
                bottomView.setVisibility(VISIBLE);
            } else {
                bottomView.setVisibility(GONE);
            }
        }
    }

    /**
     * 设置透明度
     * @param value
     */
    public void setTopInfoAlpha(int value) {
        // Every value sets the alpha of the header background and the divider; only 0 and 255 also
        // swap icons and visibility, so 128 makes the header half-drawn with the icons unchanged.
        if (topInfoView != null) {
            Drawable drawable = topInfoView.getBackground();
            drawable.setAlpha(value);
            topDivider.getBackground().setAlpha(value);
        }
        if( value == 0 ){// transparent color
            topFl.setBackgroundResource(R.drawable.poi_top_transparent_bg);
            leftBtn.setImageResource(R.drawable.z_slide_to_left_night);
            rightBtn.setImageResource(R.drawable.z_slide_to_right_night);
            poiImgBg.setBackgroundResource(R.drawable.shape_poiicon_bg_night);
            leftBtn.setVisibility(GONE);
            rightBtn.setVisibility(GONE);
            poiBackBtn.setImageResource(R.drawable.z_back_night);
            poiBackBtn.setVisibility(VISIBLE);
            hideImg.setImageResource(R.drawable.poi_hide_night);
            detailNameTv.setVisibility(GONE);
            boldPoiTitle.setVisibility(VISIBLE);
            topDivider.getBackground().setAlpha(0);
            topDivider.setVisibility(GONE);
        }
        else if( value == 255 ) {// not transparent color
            // Opaque look: themed icons, arrows shown only where the constructor flags allow, back
            // button hidden, and the small title in place of the large one; the typed array is
            // recycled after its last read.
            TypedArray ta = ThemeChangeLogic.getViewTyped((Activity)mContext);
            leftBtn.setImageDrawable(ta.getDrawable(94));
            rightBtn.setImageDrawable(ta.getDrawable(95));
            hideImg.setImageDrawable(ta.getDrawable(97));
            poiImgBg.setBackgroundDrawable(ta.getDrawable(341));
            if(isShowLeftBtn){
                leftBtn.setVisibility(VISIBLE);
            }
            if(isShowRightBtn){
                rightBtn.setVisibility(VISIBLE);
            }
            detailNameTv.setVisibility(VISIBLE);
            poiBackBtn.setVisibility(GONE);
            topFl.setBackgroundDrawable(ta.getDrawable(3));
            ta.recycle();
            boldPoiTitle.setVisibility(GONE);
            detailNameTv.setVisibility(VISIBLE);
            topDivider.getBackground().setAlpha(255);
            topDivider.setVisibility(VISIBLE);
        }
    }

    public void setHideImg(int imgId){
        hideImg.setImageResource(imgId);
    }
    public void setHideImg(Drawable drawable){
        hideImg.setImageDrawable(drawable);
    }
    /**
     * 开始自动播放
     */
    public void startAutoPlayThread() {
        // Needs at least two photos; picturePos restarts at 0, and with a delay of 0 and a period
        // of 1500 ms the first tick shows page 0 at once.
        if (numPicture > 1) {
            if(isPlaying){
                return;
            }
            isPlaying = true;
            picturePos = 0;
            playTask = new PlayTask();
            // Needed because stopAutoPlayThread sets the timer to null after cancelling it.
            if(playTimer == null){
                playTimer = new Timer();
            }
            playTimer.schedule(playTask, 0, 1500);
        }
    }

    /**
     * 停止自动播放
     */
    public void stopAutoPlayThread() {
        // cancel drops every task of this timer and purge clears its queue; the next start builds
        // a fresh Timer.
        isPlaying = false;
        if (playTimer != null) {
            playTimer.cancel();
            playTimer.purge();
            playTimer = null;
        }
    }

    /**
     * Runs on the Timer's own thread, so it only posts a message and mHandler changes the page on
     * the thread that built the view.
     */
    public class PlayTask extends TimerTask {

        @Override
        public void run() {
            // do-while(false) serves as a block that break can leave early.
            do {
                // Ticks are skipped unless the context is a resumed BaseMapActivity; picturePos
                // does not advance on skipped ticks, so the slideshow resumes where it paused.
                if(mContext==null || !((Activity)mContext instanceof BaseMapActivity)){
                    break;
                }
                BaseMapActivity activity = (BaseMapActivity) mContext;
                if(!activity.isResume()){
                    break;
                }
                try {
                    // With 3 photos, successive ticks send pages 0, 1, 2, 0, and so on.
                    mHandler.sendMessage(mHandler.obtainMessage(PIC_CHANGE, picturePos % numPicture, 0));
                    picturePos ++;

                } catch (Exception ex) {
                }
            }while (false);
        }
    }



    public int getInnerScrollY(){
        return innerScrollView.getScrollY();
    }

    /**
     * 设置详情页的back按钮
     * @param isShow
     */
    public void setBackShow(boolean isShow){
        // Showing the back button hides both arrows; hiding it leaves the arrows as they are.
        if (poiBackBtn!=null) {
            poiBackBtn.setVisibility(isShow?VISIBLE:GONE);
            if (isShow) {
                leftBtn.setVisibility(GONE);
                rightBtn.setVisibility(GONE);
            }

        }

    }

    private static final int PIC_CHANGE = 3;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PIC_CHANGE:
                    viewPager.setCurrentItem(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sets the pager height to 0.5625 of the screen width, a 16:9 frame: a width of 1080 gives
     * 607.5, truncated to 607.
     */
    public void initViewP(int screenW,int showMaxHeight) {
        if (null!=viewPager) {
            {
                this.showMaxHeight = showMaxHeight;
                FrameLayout.LayoutParams pagerParams = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
                pagerParams.height = (int) (screenW * 0.5625);
                viewPager.setLayoutParams(pagerParams);
            }

        }
    }

    /**
     * poi详情页图片点击事件
     */
    private void setViewPageClickEvent() {
        adapter.setOnImageClickListener(new PoiViewPagerAdapter.OnImageClickListener() {

            @Override
            public void imageClick(boolean bDoubleClick, int position,
                                   List<PhotoInfo> onlinePictures) {
                // Checks the field list, while the screens are given the list passed in by the
                // adapter.
                if(linePictures==null||linePictures.size()==0){
                    return;
                }
                stopAutoPlayThread();
                if (!bDoubleClick) {
                    Intent LPoiImg = new Intent(mContext,ImgPreviewActivity.class);
                    LPoiImg.putExtra("clickPos", position);
                    LPoiImg.putExtra("title",mInfoItem.m_strSimpleName);
                    LPoiImg.putExtra("linePictures", (Serializable)onlinePictures);
                    mContext.startActivity(LPoiImg);
                } else {
                    Intent flIntent = new Intent(mContext,ShowImageGridViewActivity.class);
                    flIntent.putExtra("title",mInfoItem.m_strSimpleName);
                    flIntent.putExtra("linePictures", (Serializable)onlinePictures);
                    mContext.startActivity(flIntent);
                }

            }
        });

    }

    /**
     * 释放资源
     */
    public void recycleView() {
        if(adapter != null){
            adapter.recycleView();
            adapter = null;
        }

        if(tripShareingDetailAdapter != null){
            tripShareingDetailAdapter.destroyAdapterView();
            tripShareingDetailAdapter = null;
        }

        if(tripShareRecycler != null){
            tripShareRecycler.destroyDrawingCache();
            tripShareRecycler.removeAllViews();
            tripShareRecycler = null;
        }

        changeListener = null;

        if(playTimer != null){
            playTimer.cancel();
            playTimer = null;
            playTask = null;
        }

        if(placePartnerView != null){
            placePartnerView.removeLoadRunnable();
            placePartnerView = null;
        }

        removeAllViews();
        System.gc();
    }

    /**
     * 加载placeamdpartner view
     */
    private PlacePatnerView placePartnerView;
    private Runnable lazyLoadRunn = new Runnable() {
        @Override
        public void run() {
            // isLazyData lets the partner load run once, however many times lazyData is called.
            if(!isLazyData){
                isLazyData = true;
                fillPartnerNearbyView();
            }
        }
    };
    boolean isLazyData=false;

    /**
     * delay is in milliseconds; without a bean nothing is posted.
     */
    public void lazyData(long delay) {
        if(this.tripSharBean != null){
            mHandler.postDelayed(lazyLoadRunn,delay);
        }
    }
    private void fillPartnerNearbyView() {
        // The callback expects exactly two arrays: the first becomes place rows and the second
        // partner rows, passed to PoiUtils with 1 and 2. Both are appended after the existing
        // rows, then a footer row of viewType 25 is added.
        placePartnerView = new PlacePatnerView(mContext, mInfoItem, new LoadDataCallBack() {
            @Override
            public void loadDataSuccess(List<RecommendPOIBean[]> mPatnerList) {
                if(mPatnerList != null && mPatnerList.size() == 2){
                    List<DetailInfoBean> placeList = PoiUtils.placeNearby2DetailInfoBean(mPatnerList.get(0), 1, 0);
                    List<DetailInfoBean> partnerList = PoiUtils.placeNearby2DetailInfoBean(mPatnerList.get(1), 2, 0);
                    placeList.addAll(partnerList);
                    // The adapter is null after recycleView, so a result arriving later is
                    // dropped.
                    if(tripShareingDetailAdapter != null){
                        tripShareingDetailAdapter.getDataList().addAll(placeList);
                        DetailInfoBean footerBean = new DetailInfoBean();
                        footerBean.viewType = 25;
                        tripShareingDetailAdapter.getDataList().add(footerBean);
                        lRecyclerViewAdapter.notifyDataSetChanged();
                    }

                }
            }
        });

    }

    /**
     * False when either coordinate is exactly 0, so m_fx = 116.4 with m_fy = 0 gives false; true
     * when there is no item.
     */
    public boolean isHavePosition(){
        boolean flag = true;
        if(mInfoItem != null && (mInfoItem.m_fx == 0 || mInfoItem.m_fy == 0))
            flag = false;
        return flag;
    }
}
