/*
 * Builds one page of a detail pager for a map item that is tied to a user id. The page has a
 * header with avatar, name and route icon, five scrollable tabs (page, moment, place, review,
 * setting) that share one movable top view, and a bottom bar of friend actions. The long
 * constructor stores the caller's item and callbacks, then initView builds the layout and
 * fillBottomButton picks which action buttons show, based on local contact, chat and invite
 * records. getDetailInfo runs a lookup on the map handler and posts FILL_TOP_VIEW, which feeds the
 * top view and calls loadData; loadData's network results come back through mHanler. Shared fields
 * such as poiDetailInfoBean, boobuzInfoBean and profileBean collect those results, and
 * fillBottomView copies whatever has arrived into the bottom view once.
 */
package com.synoria.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.buz.R;
import com.synoria.buz.login.activitys.LoginActivity;
import com.synoria.chat.activitys.SingleChatActivity;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.db.ChatOperDb;
import com.synoria.db.ContactOperDb;
import com.synoria.db.DbUtilDao;
import com.synoria.db.InvitedFriendOperDb;
import com.synoria.db.InvitedFriendsBean;
import com.synoria.db.NotificationOperDb;
import com.synoria.map.ImageTextActivity;
import com.synoria.map.TalksListActivity;
import com.synoria.map.Utils;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.adapters.SetUserInfoCallBack;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.BoobuzParamInfo;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.PoiGenInfoBean;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.bean.ProfileBean;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.map.logics.TrafficTypeChangeListener;
import com.synoria.map.logics.TrafficTypeChangeLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.ViewHolder;
import com.synoria.views.PoiDetailViews.BoobuzMomentView;
import com.synoria.views.PoiDetailViews.BoobuzPlaceView;
import com.synoria.views.PoiDetailViews.BoobuzSettingView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every clickable child it wires, so all taps go through the one
 * onClick switch.
 */
public class BoobuzItemView extends LinearLayout implements View.OnClickListener {
    private LayoutInflater mInflater;
    private View view;
    private Context mContext;
    private TextView boldPoiTitle, detailNameTv, addTv;
    private ImageView detailIconBtn, hideImg, leftBtn, rightBtn, countryImg, genderImg,
            poiImg, detailIconSocial, poiBackBtn;
    private View topFl;
    private InfoBarItem mInfoItem;
    private DetailViewCallBack detailCallBack;
    private View topInfoView, topDivider;
    private View contentView;
    private ContactBean contactBean;
    private CircleImageView userImage, userPhoto;
    private LinearLayout pageContainer, placeContainer, momentContainer, reviewContainer, placeTopContainer,
            pageTopContainer, reviewTopContainer, momentTopContainer, settingTopContainer;
    private BoobuzTopView boobuzTopView;
    private BoobuzPlaceView boobuzReviewView, boobuzPlaceView;
    private BoobuzMomentView boobuzMomentView;
    private BoobuzSettingView boobuzSettingView;
    private InnerScrollView placeScrollView, reviewScrollView, momentScrollView, innerScrollView, settingScrollView;
    private View noPermissionView, progressView;
    private BoobuzBottomView boobuzBottomView;
    /**
     * Set by the constructor; fillTopBar uses it to show or hide hideImg.
     */
    private boolean isSlide = true;

    private boolean isShowLeftBtn, isShowRightBtn;
    private DetailInfoItemView.DetailItemClickListener clickListener;
    /**
     * Pager position this page was created for. It is compared with getTag(), cast to Integer and
     * unboxed, to decide whether this page is the one on screen. The tag must therefore hold an
     * Integer before loadData, getDetailInfo or getBoobuzInfoSuccess runs, or the cast or unboxing
     * throws.
     */
    private int currPos;
    /**
     * Collects photos from each loadBoobuzInfo call and passes them to the top view. recycleView
     * sets it to null, and loadBoobuzInfo checks for null before adding.
     */
    private List<PhotoInfo> onlinePictures = new ArrayList<PhotoInfo>();
    /**
     * True when the item has bAlwaysShowPosition; otherwise copied from the item's showPosition.
     * It gates the route-icon callbacks and the map jump in getBoobuzInfoSuccess.
     */
    private boolean showPosition = false;
    private PoiOnlineInfoBean onlinePoiInfoBean;
    /**
     * Header restyling in the scroll listener only happens while innerScrollView's height equals
     * this value. initViewP, scrollToTop and setViewPagerMargTop keep it current.
     */
    private int showMaxHeight;
    private ProfileBean profileBean;
    private PoiGenInfoBean poiGenInfoBean;
    private ChatSessionBean chatSessionBean;
    private View bottomView;
    private View chatBottomView, positionBottomView, addBottomView, reviewBottomView, agreeBottomView,
            refuseBottomView, myPageBottomView;

    private BoobuzInfoBean boobuzInfoBean;
    private String avartUrl;

    private int nPoiId;
    private float centerx, centery;
    private MPoint point;
    private int selectBtnId;
    /**
     * Cleared when the space check returns code "01"; showBottom then keeps the bottom bar hidden
     * even if asked to show it.
     */
    private boolean isHavePermission = true;

    /**
     * Handed to BoobuzTopView, which reports tab and taxi-icon taps here. The taxi id is forwarded
     * as a click on detailIconBtn, so it goes through onClick's detail_iconbutton branch with the
     * same showPosition check.
     */
    ClickCallBack clickCallBack = new ClickCallBack() {

        @Override
        public void onCallBack(int pos) {
            if (pos == R.id.taxi_icon_btn) {
                detailIconBtn.performClick();
            } else {
                // Selecting the tab that is already current returns early, so a repeated tap
                // neither resets scroll positions nor moves the header.
                if(selectBtnId == pos){
                    return;
                }
                selectBtnId = pos;
                if(boobuzTopView != null){
                    boobuzTopView.changeSelectBar(pos);
                }
                // Every scroll view is reset, hidden ones included, so whichever tab becomes
                // visible starts at the top.
                innerScrollView.scrollTo(0, 0);
                momentScrollView.scrollTo(0, 0);
                placeScrollView.scrollTo(0, 0);
                reviewScrollView.scrollTo(0, 0);
                settingScrollView.scrollTo(0, 0);
                switch (pos) {
                    // Each case first detaches boobuzTopView from all five top containers and then
                    // adds it to the chosen one. A view may have only one parent; adding it while
                    // still attached elsewhere throws IllegalStateException.
                    case R.id.action_page:
                        removeHeaderViews();
                        pageTopContainer.addView(boobuzTopView);
                        placeScrollView.setVisibility(View.GONE);
                        momentScrollView.setVisibility(View.GONE);
                        innerScrollView.setVisibility(View.VISIBLE);
                        reviewScrollView.setVisibility(View.GONE);
                        settingScrollView.setVisibility(View.GONE);
                        break;
                    case R.id.action_moment:
                        removeHeaderViews();
                        momentTopContainer.addView(boobuzTopView);
                        innerScrollView.setVisibility(View.GONE);
                        momentScrollView.setVisibility(View.VISIBLE);
                        reviewScrollView.setVisibility(View.GONE);
                        placeScrollView.setVisibility(View.GONE);
                        settingScrollView.setVisibility(View.GONE);
                        break;
                    case R.id.action_place:
                        removeHeaderViews();
                        placeTopContainer.addView(boobuzTopView);
                        innerScrollView.setVisibility(View.GONE);
                        reviewScrollView.setVisibility(View.GONE);
                        momentScrollView.setVisibility(View.GONE);
                        placeScrollView.setVisibility(View.VISIBLE);
                        settingScrollView.setVisibility(View.GONE);
                        break;
                    case R.id.action_review:
                        removeHeaderViews();
                        reviewTopContainer.addView(boobuzTopView);
                        innerScrollView.setVisibility(View.GONE);
                        momentScrollView.setVisibility(View.GONE);
                        placeScrollView.setVisibility(View.GONE);
                        reviewScrollView.setVisibility(View.VISIBLE);
                        settingScrollView.setVisibility(View.GONE);
                        break;
                    case R.id.action_setting:
                        removeHeaderViews();
                        settingTopContainer.addView(boobuzTopView);
                        innerScrollView.setVisibility(View.GONE);
                        momentScrollView.setVisibility(View.GONE);
                        placeScrollView.setVisibility(View.GONE);
                        settingScrollView.setVisibility(View.VISIBLE);
                        reviewScrollView.setVisibility(View.GONE);
                        break;
                    // An unknown id still updates selectBtnId and the top bar, but leaves
                    // visibility unchanged.
                    default:
                        break;
                }
            }
        }

    };
    /**
     * Read by getPositionInformation as its first field. getBoobuzInfo sets 1,
     * getBoobuzInfoSuccess sets 2 and the failure message sets 3. A successful reply whose
     * "boobuzInfo" array is missing or empty sends no message, so the flag stays at 1.
     */
    public int getBoobuzInfoFlag = 0;// 0 nothing；1 getting;2 success;3 failed

    public BoobuzItemView(Context context) {
        super(context);
    }

    public BoobuzItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Map coordinates of the user. They start as the item's m_fx/m_fy in the constructor and are
     * replaced by the converted latitude and longitude in getBoobuzInfoSuccess.
     */
    double userFx = 0;
    double userFy = 0;
    /**
     * What codes mHanler's switch on; only their being distinct matters.
     */
    private final int ONLINE_INFO = 9;
    private final int BOOBUZ_INFO = 12;
    private final int GET_BOOBUZ_INFO_FAINED = 15;
    private final int FILL_TOP_VIEW = 14;
    private final int REFUSE_SUCCESS = 18;
    private final int REFUSE_FAIL = 19;
    private final int AGREE_SUCCESS = 20;
    private final int AGREE_FAIL = 21;
    private final int ADD_FAIL = 22;
    private final int ADD_SUCCESS = 23;

    @SuppressLint("HandlerLeak")
    Handler mHanler = new Handler() {
        public void handleMessage(Message msg) {
            String ss = (String) msg.obj;
            switch (msg.what) {
                case ONLINE_INFO:
                    // onlinePoiInfoBean is written by the worker thread in getOnlinePoiInfor just
                    // before this message is sent.
                    loadBoobuzInfo(onlinePoiInfoBean);
                    break;
                case BOOBUZ_INFO:
                    getBoobuzInfoSuccess();
                    break;
                case FILL_TOP_VIEW:
                    if (boobuzTopView != null) {
                        // Sent after getDetailInfo's lookup on the map handler has filled
                        // poiDetailInfoBean. Calling loadData here means network loading starts
                        // only once the detail bean exists.
                        boobuzTopView.setPoiDetailInfoBean(poiDetailInfoBean);
                    }
                    loadData();
                    break;
                case GET_BOOBUZ_INFO_FAINED:
                    getBoobuzInfoFlag = 3;
                    break;
                case REFUSE_SUCCESS:
                    // Switches to the layout for a non-friend: add button visible and clickable,
                    // review visible, request buttons hidden. Any exception while touching the
                    // bottom views is ignored; those views are only looked up by initBottomView
                    // for non-zero user ids.
                    try {
                        positionBottomView.setVisibility(View.GONE);
                        chatBottomView.setVisibility(View.GONE);
                        addBottomView.setVisibility(View.VISIBLE);
                        addBottomView.setOnClickListener(BoobuzItemView.this);
                        reviewBottomView.setVisibility(View.VISIBLE);
                        agreeBottomView.setVisibility(View.GONE);
                        refuseBottomView.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                    break;
                // All three failed friend actions share the same toast.
                case REFUSE_FAIL:
                case AGREE_FAIL:
                case ADD_FAIL:
                    Tools.showToast(com.dorlanor.R.string.sSendFail);

                    break;
                case AGREE_SUCCESS:
                    // After accepting, the top view is switched to the setting tab and the setting
                    // view gets the contactBean that agreeFriend built on its worker thread. The
                    // bar then shows chat and review only.
                    showSettingView();
                    boobuzSettingView.setContactBean(contactBean);
                    positionBottomView.setVisibility(View.GONE);
                    chatBottomView.setVisibility(View.VISIBLE);
                    addBottomView.setVisibility(View.GONE);
                    reviewBottomView.setVisibility(View.VISIBLE);
                    agreeBottomView.setVisibility(View.GONE);
                    refuseBottomView.setVisibility(View.GONE);
                    break;
                case ADD_SUCCESS:
                    // Gives the add button the same disabled gray "added" look that initBottomView
                    // uses when an invitation was already recorded.
                    addBottomView.setClickable(false);
                    addTv.setText(com.dorlanor.R.string.sAdded);
                    addBottomView.setBackgroundDrawable(getResources().getDrawable(
                            com.dorlanor.R.drawable.bg_round_corner_gray_btn_normal));
                    Tools.showToast(com.dorlanor.R.string.sSendSuccess);
                    break;

                default:
                    break;
            }
        }

        ;
    };

    /**
     * Both auto-play methods simply delegate; after recycleView has nulled the top view they do
     * nothing.
     */
    public void startAutoPlayThread() {
        if (boobuzTopView != null) {
            boobuzTopView.startAutoPlayThread();
        }
    }

    public void stopAutoPlayThread() {
        if (boobuzTopView != null) {
            boobuzTopView.stopAutoPlayThread();
        }
    }

    /**
     * 取消通知栏，将未读记录标示 为已读
     */
    public void cancelNoticAndToReaded() {
        // Only positive user ids are handled. Both notification database calls run on a new
        // thread, in order: unread entries are marked read, then the notifications are cancelled.
        if (mInfoItem.m_lBoobuzUserId > 0) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    NotificationOperDb.getInstance().unreadToReadedByMsgId(mInfoItem.m_lBoobuzUserId);
                    NotificationOperDb.getInstance().cancelNotificationByMsgId(mInfoItem.m_lBoobuzUserId);
                }
            }).start();
        }
    }

    /**
     * Stores showMax first so that scroll-listener comparisons use the same height the top view is
     * laid out with.
     */
    public void initViewP(int width, int showMax) {
        showMaxHeight = showMax;
        if (boobuzTopView != null) {
            boobuzTopView.initViewP(width, showMax);
        }
    }

    /**
     * Order matters here. The layout is inflated and attached first, because ViewHolder.get and
     * findViewById search that tree. The contact is read before the place, review and setting
     * views are created so they can receive it. The header goes into the page tab last, so the
     * page tab is shown first.
     */
    @SuppressLint("NewApi")
    private void initView() {
        // Inflating with a null root ignores the root element's layout parameters, and addView
        // then applies this LinearLayout's defaults.
        view = mInflater.inflate(R.layout.my_poi_boobuz_item, null);
        addView(view);
        topInfoView = ViewHolder.get(view, R.id.poi_top_view);
        topFl = ViewHolder.get(view, R.id.top_fl);
        topFl.setOnClickListener(this);
        topDivider = ViewHolder.get(view, R.id.top_divider);
        poiBackBtn = (ImageView) view.findViewById(R.id.poi_back_btn);
        // The back button starts hidden; the scroll listener, setTopInfoAlpha and setBackShow show
        // it later.
        poiBackBtn.setVisibility(View.GONE);
        poiBackBtn.setOnClickListener(this);
        innerScrollView = (InnerScrollView) ViewHolder.get(view, R.id.poi_scroll);
        momentScrollView = (InnerScrollView) ViewHolder.get(view, R.id.moment_scroll);
        placeScrollView = (InnerScrollView) ViewHolder.get(view, R.id.place_scroll);
        reviewScrollView = (InnerScrollView) ViewHolder.get(view, R.id.review_scroll);
        settingScrollView = (InnerScrollView) ViewHolder.get(view, R.id.setting_scroll);

        innerScrollView.setScrollViewListener(innerScrollListener);
        momentScrollView.setScrollViewListener(innerScrollListener);
        reviewScrollView.setScrollViewListener(innerScrollListener);
        placeScrollView.setScrollViewListener(innerScrollListener);
        settingScrollView.setScrollViewListener(innerScrollListener);
        fillTopBar();
        hideImg = (ImageView) ViewHolder.get(view, R.id.hide_img);
        noPermissionView = view.findViewById(R.id.no_permission_view);
        progressView = view.findViewById(R.id.progress_view);
        countryImg = (ImageView) view.findViewById(R.id.img_country);
        genderImg = (ImageView) view.findViewById(R.id.img_gender);
        // Contact lookup is keyed by the item's user id together with the logged-in user's id.
        // Null means no contact record; for a zero id it is never looked up.
        if (mInfoItem.m_lBoobuzUserId != 0) {
            contactBean = ContactOperDb.getInstance().getContact(mInfoItem.m_lBoobuzUserId,
                    SettingUtil.getInstance().getUserId());
        }
        // findViewById on this works because the inflated tree has just been added as a child.
        pageContainer = (LinearLayout) findViewById(R.id.page_content_layout);
        boobuzTopView = new BoobuzTopView(mContext, mInfoItem, clickCallBack);
        pageTopContainer = (LinearLayout) findViewById(R.id.page_top_container);
        momentTopContainer = (LinearLayout) findViewById(R.id.moment_top_container);
        reviewTopContainer = (LinearLayout) findViewById(R.id.review_top_container);
        placeTopContainer = (LinearLayout) findViewById(R.id.place_top_container);
        settingTopContainer = (LinearLayout) findViewById(R.id.setting_top_container);
        // The tab views are built only for a non-zero user id. For id 0 the bottom containers stay
        // empty, though clickCallBack still switches the scroll views.
        if (mInfoItem.m_lBoobuzUserId != 0) {
            momentContainer = (LinearLayout) findViewById(R.id.moment_bottom_container);
            boobuzMomentView = new BoobuzMomentView(mContext, mInfoItem.m_lBoobuzUserId);
            momentContainer.addView(boobuzMomentView);

            placeContainer = (LinearLayout) findViewById(R.id.place_bottom_container);
            // Place and review tabs use the same class; the 0 and 1 passed to the constructor and
            // to setUserId are what differ between them.
            boobuzPlaceView = new BoobuzPlaceView(mContext, 0, mInfoItem.m_lBoobuzUserId);
            boobuzPlaceView.setUserId(mInfoItem.m_lBoobuzUserId, 0);
            boobuzPlaceView.setContactBean(contactBean);
            placeContainer.addView(boobuzPlaceView);

            reviewContainer = (LinearLayout) findViewById(R.id.review_bottom_container);
            boobuzReviewView = new BoobuzPlaceView(mContext, 1, mInfoItem.m_lBoobuzUserId);
            boobuzReviewView.setUserId(mInfoItem.m_lBoobuzUserId, 1);
            boobuzReviewView.setContactBean(contactBean);
            reviewContainer.addView(boobuzReviewView);

            LinearLayout setttingBottom = (LinearLayout) findViewById(R.id.setting_bottom_container);
            boobuzSettingView = new BoobuzSettingView(mContext);
            if (contactBean != null) {
                boobuzSettingView.setContactBean(contactBean);
            }
            boobuzSettingView.hideSetingTitle();
            setttingBottom.addView(boobuzSettingView);
        }
        // The containers are still empty at this point, so clearing them only keeps the one-parent
        // rule the same as in clickCallBack.
        removeHeaderViews();
        pageTopContainer.addView(boobuzTopView);

        // fillTopBar has already set detailIconBtn. transToolType is read here, so the constructor
        // must assign it before calling initView.
        if (detailIconBtn != null) {
            showDetailIconImage(transToolType);
        }
        setShowTaxiImage(transToolType);
    }

    /**
     * Passes the transport type on to the top view's own route icon; both icon updates are needed
     * whenever the type changes.
     */
    public void setShowTaxiImage(int transToolType) {
        if (boobuzTopView != null) {
            boobuzTopView.showDetailIconImage(transToolType);
        }
    }

    /**
     * onClick checks this before forwarding detail_iconbutton taps; both branches of the scroll
     * listener set it to true.
     */
    private boolean isDetailIconshow = true;

    /**
     * Shared by all five scroll views, but the height test always uses innerScrollView. Content
     * scrolled past the threshold gets the opaque header style; content near the top gets the
     * transparent style drawn over the photos.
     */
    private InnerScrollView.ScrollViewListener innerScrollListener = new InnerScrollView.ScrollViewListener() {

        @Override
        public void scrollBottom() {

        }

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            if (innerScrollView.getHeight() == showMaxHeight) {
                // Worked example: if dp2Px gives 40 here, t = 41 selects the opaque branch, t = 39
                // the transparent one, and t = 40 matches neither, so the header keeps its current
                // look.
                int defH = Tools.dp2Px(mContext, 20);
                // The typed array is recycled after its last read in the first branch.
                TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
                if (t > defH) {
                    // Opaque style: themed arrow, back and hide icons; slide buttons hidden and
                    // back shown; the bold title is swapped for the small name; backgrounds at
                    // full alpha; country flag hidden; and the top view's taxi icon set to 0.
                    leftBtn.setImageDrawable(typedArray.getDrawable(94));
                    rightBtn.setImageDrawable(typedArray.getDrawable(95));
                    leftBtn.setVisibility(View.GONE);
                    rightBtn.setVisibility(View.GONE);
                    poiBackBtn.setVisibility(View.VISIBLE);
                    poiBackBtn.setImageDrawable(typedArray.getDrawable(31));
                    hideImg.setImageDrawable(typedArray.getDrawable(97));
                    userImage.setBorderColor(typedArray.getColor(351, Color.BLACK));
                    typedArray.recycle();
                    if (boldPoiTitle.getVisibility() == View.VISIBLE) {
                        boldPoiTitle.setVisibility(View.GONE);
                    }
                    if (detailNameTv.getVisibility() == View.GONE) {
                        detailNameTv.setVisibility(View.VISIBLE);
                    }
                    topFl.setBackgroundColor(Color.TRANSPARENT);
                    topInfoView.getBackground().setAlpha(255);
                    topDivider.getBackground().setAlpha(255);
                    if (isShowTaxiImage) {
                        detailIconBtn.setAlpha(255);
                    }
                    isDetailIconshow = true;
                    countryImg.setVisibility(View.GONE);

                    if (boobuzTopView != null) {
                        boobuzTopView.showTaxiIcon(0);
                    }
                } else if (t < defH) {
                    // Transparent style: fixed night drawables and a white avatar border, clear
                    // backgrounds, route icon at alpha 0, flag shown. The top view's taxi icon
                    // gets 255 unless this is the logged-in user's own page.
                    leftBtn.setImageResource(com.dorlanor.R.drawable.z_slide_to_left_night);
                    rightBtn.setImageResource(com.dorlanor.R.drawable.z_slide_to_right_night);
                    leftBtn.setVisibility(View.GONE);
                    rightBtn.setVisibility(View.GONE);
                    poiBackBtn.setVisibility(View.VISIBLE);
                    poiBackBtn.setImageResource(com.dorlanor.R.drawable.z_back_night);
                    hideImg.setImageResource(com.dorlanor.R.drawable.poi_hide_night);
                    userImage.setBorderColor(getResources().getColor(com.dorlanor.R.color.white));
                    boldPoiTitle.setVisibility(View.VISIBLE);
                    detailNameTv.setVisibility(View.GONE);
                    topInfoView.getBackground().setAlpha(0);
                    topFl.setBackgroundResource(com.dorlanor.R.drawable.poi_top_transparent_bg);
                    topDivider.getBackground().setAlpha(0);
                    detailIconBtn.setAlpha(0);
                    countryImg.setVisibility(View.VISIBLE);
                    isDetailIconshow = true;
                    if (isShowTaxiImage && boobuzTopView != null) {
                        boobuzTopView.showTaxiIcon(255);
                    }
                }

            }
        }
    };

    /**
     * Starts all data loading for the page. The online-info request checks the zero id itself,
     * while getBoobuzInfo is guarded here. The bottom view is built now only for the page on
     * screen; other pages wait for lazyData or a later fillBottomView call.
     */
    public void loadData() {
        if (mInfoItem.bAlwaysShowPosition) {
            noPermissionView.setVisibility(View.GONE);
        }
        getOnlinePoiInfor();
        if (mInfoItem.m_lBoobuzUserId != 0) {
            getBoobuzInfo();
        }
        getBoobuzNickAndAvar();
        if (currPos == (Integer) getTag()) {
            fillBottomView();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Marks loading, then fetches the user's info list. The first parsed entry is stored in
     * boobuzInfoBean, and the view updates are left to getBoobuzInfoSuccess on the handler's
     * thread.
     */
    private void getBoobuzInfo() {
        getBoobuzInfoFlag = 1;
        HttpServicesImp.getInstance().getBoobuzInforList(mInfoItem.m_lBoobuzUserId + "",
                new HttpServicesImp.HttpRequestCallBack() {

                    @Override
                    public void onSuccess(String result, boolean isSuccess) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONArray jsonArrs = jsonObject.optJSONArray("boobuzInfo");
                            if (jsonArrs != null && jsonArrs.length() > 0) {
                                Gson gson = new Gson();
                                List<BoobuzInfoBean> allBoobuzList = gson.fromJson(jsonArrs.toString(),
                                        new TypeToken<List<BoobuzInfoBean>>() {
                                        }.getType());
                                if (allBoobuzList != null && allBoobuzList.size() > 0) {
                                    // Only the first entry of the array is used; any further
                                    // entries are ignored.
                                    boobuzInfoBean = allBoobuzList.get(0);
                                    mHanler.sendEmptyMessage(BOOBUZ_INFO);
                                }
                            }
                        } catch (JSONException e) {
                            // Only JSONException is caught here; it is reported as a failure
                            // through the handler so the flag becomes 3.
                            e.printStackTrace();
                            mHanler.sendEmptyMessage(GET_BOOBUZ_INFO_FAINED);
                        }

                    }

                    @Override
                    public void onFailure(HttpException exception, String strMsg) {
                        mHanler.sendEmptyMessage(GET_BOOBUZ_INFO_FAINED);
                    }
                });
    }

    public boolean isShowPosition() {
        return showPosition;
    }

    /**
     * Returns "flag;userId;x;y;isClickJump2Boobuz;showPosition", for example
     * "2;1001;1.2E7;4.5E6;true;false". It is an empty string until poiDetailInfoBean exists.
     */
    public String getPositionInformation() {
        StringBuilder stringBuilder = new StringBuilder();
        if (poiDetailInfoBean != null && mInfoItem != null) {
            stringBuilder.append(getBoobuzInfoFlag).append(";").append(poiDetailInfoBean.m_lBoobuzUserId).append(";")
                    .append(userFx).append(";").append(userFy).append(";").append(mInfoItem.isClickJump2Boobuz)
                    .append(";").append(isShowPosition());
        }
        return stringBuilder.toString();
    }

    /**
     * Only users with a non-zero id get the action bar. While the constructor runs, isOpen is
     * still false, so the bar's visibility is left to the layout until showBottom is called.
     */
    private void fillBottomButton() {
        if (mInfoItem.m_lBoobuzUserId != 0) {
            bottomView = view.findViewById(R.id.layout_bottom);
            if (isOpen) {
                bottomView.setVisibility(View.VISIBLE);
            }
            initBottomView();
        }
    }

    /**
     * Changes visibility only when the current state differs, so repeated calls don't trigger
     * needless relayouts.
     */
    public void setDetailIconIsShow(boolean isShow) {
        if (isShow) {
            if (detailIconBtn.getVisibility() == View.GONE) {
                detailIconBtn.setVisibility(View.VISIBLE);
            }
        } else {
            if (detailIconBtn.getVisibility() == View.VISIBLE) {
                detailIconBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Title priority: remark, then simple name, then result text, then the default string. For a
     * real user, the name from getBoobuzNickAndAvar's callback replaces it later.
     */
    private void fillTopBar() {
        hideImg = (ImageView) ViewHolder.get(view, R.id.hide_img);
        if (isSlide) {
            hideImg.setVisibility(View.VISIBLE);
        } else {
            hideImg.setVisibility(View.GONE);
        }
        poiImg = (ImageView) ViewHolder.get(view, R.id.poi_img);
        poiImg.setVisibility(View.GONE);
        userImage = (CircleImageView) ViewHolder.get(view, R.id.boobuz_user_img);
        userImage.setVisibility(View.VISIBLE);
        userImage.setOnClickListener(this);

        detailNameTv = (TextView) ViewHolder.get(view, R.id.detail_TextView);
        boldPoiTitle = (TextView) ViewHolder.get(view, R.id.poi_title);
        detailNameTv.setOnClickListener(this);
        boldPoiTitle.setOnClickListener(this);

        detailIconBtn = (ImageView) ViewHolder.get(view, R.id.detail_iconbutton);
        // A user item whose coordinates are both exactly 0 after the float cast has nowhere to
        // route to. The icon is made INVISIBLE rather than GONE, so it keeps its space in the
        // header.
        boolean isNotShowRouteImg = mInfoItem.isBoobuz
                && Float.compare((float) mInfoItem.m_fx, 0f) == 0
                && Float.compare((float) mInfoItem.m_fy, 0f) == 0;
        detailIconBtn.setVisibility(isNotShowRouteImg ? View.INVISIBLE : View.VISIBLE);
        detailIconBtn.setOnClickListener(this);

        leftBtn = (ImageView) ViewHolder.get(view, R.id.detail_slide_left_button);
        rightBtn = (ImageView) ViewHolder.get(view, R.id.detail_slide_right_button);
        leftBtn.setVisibility(isShowLeftBtn ? View.VISIBLE : View.GONE);
        rightBtn.setVisibility(isShowRightBtn ? View.VISIBLE : View.GONE);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);

        if (!TextUtils.isEmpty(mInfoItem.remark)) {
            detailNameTv.setText(mInfoItem.remark);
            boldPoiTitle.setText(mInfoItem.remark);
        } else if (!TextUtils.isEmpty(mInfoItem.m_strSimpleName)) {
            detailNameTv.setText(mInfoItem.m_strSimpleName);
            boldPoiTitle.setText(mInfoItem.m_strSimpleName);
        } else if (!TextUtils.isEmpty(mInfoItem.m_strResultText)) {
            detailNameTv.setText(mInfoItem.m_strResultText);
            boldPoiTitle.setText(mInfoItem.m_strResultText);
        } else {
            detailNameTv.setText(mContext.getString(com.dorlanor.R.string.sBoobuz));
            boldPoiTitle.setText(mContext.getString(com.dorlanor.R.string.sBoobuz));
        }
    }

    /**
     * Dispatches by view id. The route ids go to detailCallBack only while showPosition is true
     * and otherwise show the "invisible" toast. Navigation-style ids go to clickListener. Friend
     * actions start background threads or activities.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.detail_slide_left_button:
            case R.id.detail_slide_right_button:
                if (clickListener != null) {
                    clickListener.onClick(id);
                }
                break;
            case R.id.taxi_icon_btn:
            case R.id.detail_iconbutton_social:
                if (showPosition) {
                    if (detailCallBack != null) {
                        detailCallBack.onClick(id, mInfoItem);
                    }
                } else {
                    Tools.showToast(com.dorlanor.R.string.sBoobuzInvisible);
                }
                break;
            case R.id.detail_iconbutton:
                if (isDetailIconshow) {
                    if (showPosition) {
                        if (detailCallBack != null) {
                            detailCallBack.onClick(id, mInfoItem);
                        }
                    } else {
                        Tools.showToast(com.dorlanor.R.string.sBoobuzInvisible);
                    }
                }
                break;
            case R.id.modifyInfoLayout:
            case R.id.layout_bottom_personal:
                if (Tools.isNetworkConnected()) {
                    Tools.jumpToPersonalPage(mContext);
                } else {
                    Tools.showToast(com.dorlanor.R.string.sGPRSNetException);
                }
                break;
            case R.id.layout_bottom_add:
                // A negative stored user id is treated as logged out and opens the login screen.
                // Otherwise a friend request is sent.
                if (SettingUtil.getInstance().getUserId() < 0) {
                    Intent loginIntent = new Intent(mContext, LoginActivity.class);
                    loginIntent.putExtra("showPos", 0);
                    loginIntent.putExtra("finish", true);
                    mContext.startActivity(loginIntent);
                } else {
                    addFriend();
                }
                break;
            case R.id.layout_bottom_chat:
            case R.id.layoutPrivate:
                // A loginSuccess() value of -1 stops the chat from opening. nickName may still be
                // empty if the user-info callback has not yet returned.
                if (SettingUtil.getInstance().loginSuccess() == -1) {
                    Tools.showToast(com.dorlanor.R.string.sFriendLogin);
                    break;
                }
                Intent intent = new Intent();
                intent.setClass(mContext, SingleChatActivity.class);
                intent.putExtra("toUserId", mInfoItem.m_lBoobuzUserId);
                intent.putExtra("toUserNickname", nickName);
                mContext.startActivity(intent);
                break;
            case R.id.layout_bottom_review:
                // Started for a result with request code 206, so the hosting activity's
                // onActivityResult receives the outcome. The detail bean and style (19 for online
                // points, 6 otherwise) are only added when the bean has loaded.
                Intent imageTextIntent = new Intent();
                imageTextIntent.setClass(mContext, ImageTextActivity.class);
                imageTextIntent.putExtra("isPoi", true);
                imageTextIntent.putExtra("poiType", mInfoItem.m_OrigPoitype);
                imageTextIntent.putExtra("poiId", (long) mInfoItem.m_nPoiId);
                if (poiDetailInfoBean != null) {
                    imageTextIntent.putExtra("poiDetailBean", poiDetailInfoBean);
                    if (poiDetailInfoBean.m_bOnlinePOI)
                        imageTextIntent.putExtra("style", 19);
                    else
                        imageTextIntent.putExtra("style", 6);
                }
                ((Activity) mContext).startActivityForResult(imageTextIntent, 206);
                break;
            case R.id.layout_bottom_position:
            case R.id.detail_TextView:
            case R.id.poi_title:
                // clickListener is called only when Tools.guide returns true.
                boolean guide = Tools.guide(mContext);
                if (guide && clickListener != null)
                    clickListener.onClick(id);
                break;
            case R.id.layout_bottom_refuse:
                refuseFriend();
                break;
            case R.id.layout_bottom_agree:
                agreeFriend();
                break;
            case R.id.talks_layout:
                Intent talkIntent = new Intent(mContext, TalksListActivity.class);
                mContext.startActivity(talkIntent);
                break;
            case R.id.top_fl:
                if (clickListener != null) {
                    clickListener.onClick(id);
                }
                break;
            case R.id.poi_back_btn:
                if (detailCallBack != null) {
                    detailCallBack.onClick(id, mInfoItem);
                }
                break;
            case R.id.boobuz_user_img:
                if (clickListener != null)
                    clickListener.onClick(id);
                break;
            default:
                break;
        }
    }

    /**
     * The network call runs on a new thread. On success the pending request is removed from the
     * chat store, the unread broadcast is sent, and only then is REFUSE_SUCCESS posted.
     * chatSessionBean is set by initBottomView in the branch that shows the agree and refuse
     * buttons.
     */
    private void refuseFriend() {
        new Thread() {
            public void run() {
                boolean isSuccess = ContactLogic.getInstance().refuseAddFriend(mInfoItem.m_lBoobuzUserId);
                if (isSuccess) {
                    ChatOperDb.getInstance().delNewFriend(chatSessionBean.getFromUserId());
                    Intent unreadIntent = new Intent();
                    unreadIntent.setAction("db.chat.action.unread.msg");
                    SynoriaApplication.getInstance().sendBroadcast(unreadIntent);
                    mHanler.sendEmptyMessage(REFUSE_SUCCESS);
                } else {
                    mHanler.sendEmptyMessage(REFUSE_FAIL);
                }
            }
        }.start();
    }

    /**
     * Filled by the user-info callback; used as the chat title and in the friend request and
     * invitation record.
     */
    String nickName = "";

    /**
     * On success the pending request is deleted and a contact record of type 0 is built from the
     * session's sender data. The record is saved and broadcast only when no local contact exists
     * yet. contactBean is replaced before AGREE_SUCCESS is sent, and the handler reads it there.
     */
    private void agreeFriend() {
        new Thread() {
            public void run() {
                boolean isSuccess = ContactLogic.getInstance().agreedToBeFriends(chatSessionBean);
                if (isSuccess) {
                    ChatOperDb.getInstance().delNewFriend(chatSessionBean.getFromUserId());
                    contactBean = new ContactBean();
                    contactBean.setOwnerId(SettingUtil.getInstance().getUserId());
                    contactBean.setUserId(mInfoItem.m_lBoobuzUserId);
                    contactBean.setType(0);
                    contactBean.setNickName(chatSessionBean.getFromUserNickName());
                    contactBean.setAvatarUrl(chatSessionBean.getFromUserAvatarUrl());
                    ContactBean localContact = ContactOperDb.getInstance().getContact(contactBean.getUserId(),
                            SettingUtil.getInstance().getUserId());
                    if (localContact == null) {
                        ContactOperDb.getInstance().save(contactBean);
                        Intent unreadIntent = new Intent();
                        unreadIntent.setAction("db.chat.action.unread.msg");
                        unreadIntent.setAction("db.chat.action.contact");
                        SynoriaApplication.getInstance().sendBroadcast(unreadIntent);
                    }
                    mHanler.sendEmptyMessage(AGREE_SUCCESS);
                } else {
                    mHanler.sendEmptyMessage(AGREE_FAIL);
                }
            }
        }.start();
    }

    /**
     * ADD_SUCCESS is posted before the invitation is stored, so the button updates at once. The
     * stored record is what makes initBottomView show "added" the next time this page is built.
     * Database errors are only printed.
     */
    private void addFriend() {
        new Thread() {
            public void run() {
                boolean isSuccess = ContactLogic.getInstance().addFriend(mInfoItem.m_lBoobuzUserId, nickName,
                        "你好，我们成为好朋友吧", SettingUtil.getInstance().getUserNick());
                if (isSuccess) {
                    mHanler.sendEmptyMessage(ADD_SUCCESS);
                    try {
                        if (!InvitedFriendOperDb.getInstance().isExist(mInfoItem.m_lBoobuzUserId)) {
                            InvitedFriendsBean friendsBean = new InvitedFriendsBean();
                            friendsBean.setAvatar(avartUrl);
                            friendsBean.setNickName(nickName);
                            friendsBean.setUserId(mInfoItem.m_lBoobuzUserId);
                            friendsBean.setOwnerId(SettingUtil.getInstance().getUserId());
                            DbUtilDao.getDb().save(friendsBean);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                } else {
                    mHanler.sendEmptyMessage(ADD_FAIL);
                }
            }
        }.start();
    }

    /**
     * Delegates to the top view, which switches to its setting tab.
     */
    public void showSettingView() {
        if (boobuzTopView != null) {
            boobuzTopView.showActionSetting();
        }
    }

    /**
     * Runs on the handler's thread after getBoobuzInfo succeeds. It marks the flag 2, converts
     * latitude and longitude to map coordinates, and writes them into the shared item and
     * userFx/userFy. Then it updates the flag, gender and profile fields. A detail bean is created
     * if the lookup has not produced one yet.
     */
    public void getBoobuzInfoSuccess() {
        getBoobuzInfoFlag = 2;
        if (poiDetailInfoBean == null) {
            poiDetailInfoBean = new POIDetailInfoBean();
        }
        if (boobuzInfoBean != null) {
            // 设置界面信息
            MPoint mPoint = MathLib.LatLon2Mercat(boobuzInfoBean.getLat(), boobuzInfoBean.getLng());
            mInfoItem.m_fx = mPoint.x;
            mInfoItem.m_fy = mPoint.y;
            if (detailCallBack != null) {
                detailCallBack.getInfoBarItem(mInfoItem);
            }
            userFx = mPoint.x;
            userFy = mPoint.y;

            // Both coordinates must be non-zero, so a position exactly on the equator or the zero
            // meridian never moves the map. Centering happens only for the page on screen, with
            // position visible and the item's jump flag set.
            if (boobuzInfoBean.getLat() != 0 && boobuzInfoBean.getLng() != 0) {
                if (currPos == (Integer) getTag() && showPosition && mInfoItem.isClickJump2Boobuz) {
                    // The map calls are posted to SynoriaApplication.zorroHandler, the same
                    // handler that getDetailInfo's lookup runs on.
                    SynoriaApplication.zorroHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            CTopWnd.SetPosition((float) userFx, (float) userFy);
                            MapLogic.poi2MapSet(mInfoItem, false);
                            MapLogic.setFlagPosition(true, 8, (float) userFx, (float) userFy);

                        }
                    });
                }
            }
            try {
                // The country code must parse as an integer. The drawable is found by the name
                // "country_" plus that number, and any failure leaves the flag as it was.
                int nCountry = Integer.parseInt(boobuzInfoBean.getCountry());
                countryImg.setImageResource(mContext.getResources().getIdentifier("country_" + nCountry, "drawable",
                        mContext.getPackageName()));
                countryImg.setVisibility(View.VISIBLE);
            } catch (Exception e) {

            }
            int gender = boobuzInfoBean.getGender();
            if (genderImg != null) {
                // Gender 0 hides the icon, 2 shows the female icon, and any other value shows the
                // male icon.
                if (gender == 0) {
                    genderImg.setVisibility(View.GONE);
                } else {
                    genderImg.setVisibility(View.VISIBLE);
                    if (gender == 2) {
                        genderImg.setImageDrawable(getResources().getDrawable(com.dorlanor.R.drawable.icon_female));
                    } else {
                        genderImg.setImageDrawable(getResources().getDrawable(com.dorlanor.R.drawable.icon_male));
                    }
                }
            }
            poiDetailInfoBean.m_nBoobuzMilesValue = boobuzInfoBean.getMiles();
            try {
                poiDetailInfoBean.m_bBoobuzMale = boobuzInfoBean.getGender() == 1 ? true : false;
                // A category that is not numeric throws here; the catch leaves the profile type
                // unchanged.
                poiDetailInfoBean.m_nBoobuzProfileType = Integer.parseInt(boobuzInfoBean.getCategory());
            } catch (Exception e) {
            }
            poiDetailInfoBean.m_nBoobuzHatType = Constant.GetBoobuzHatByMile(boobuzInfoBean.getMiles());
            // This holds the same object as poiDetailInfoBean, so later changes from
            // loadBoobuzInfo are also visible through it.
            boobuzProfilebean = poiDetailInfoBean;
            if (boobuzBottomView != null) {
                boobuzBottomView.setProfileDetailBean(boobuzProfilebean, boobuzInfoBean);
            }
        }

    }

    private POIDetailInfoBean poiDetailInfoBean;
    /**
     * The pending runnable builds the bottom view at most once, even if lazyData is called several
     * times.
     */
    private boolean isLazyData = false;// 懒加载
    private Runnable lazyLoadRunn = new Runnable() {

        @Override
        public void run() {
            if (!isLazyData) {
                isLazyData = true;
                fillBottomView();
            }
        }
    };
    private POIDetailInfoBean boobuzProfilebean;
    /**
     * Ensures only one BoobuzBottomView is ever created and added to pageContainer.
     */
    private boolean isFillBottom = false;

    /**
     * Marks notifications read for the page on screen. The detail lookup is then posted to the map
     * handler. There the item gets hover type 3 and is sent on EventBus, and FILL_TOP_VIEW hands
     * control back to this view's handler.
     */
    public void getDetailInfo() {
        if (currPos == (Integer) getTag()) {
            cancelNoticAndToReaded();
        }
        SynoriaApplication.zorroHandler.post(new Runnable() {

            @Override
            public void run() {
                poiDetailInfoBean = CTopWnd.GetPoiDetailById(mInfoItem.m_nPoiId, (float) mInfoItem.m_fx,
                        (float) mInfoItem.m_fy, mInfoItem.m_nTripId, mInfoItem.m_OrigPoitype, mInfoItem.m_lOnlinePoiId,
                        0);
                if(mInfoItem.isBoobuz){
                    // Only user items carry their id into the bean; getPositionInformation reads
                    // it from there.
                    poiDetailInfoBean.m_lBoobuzUserId = mInfoItem.m_lBoobuzUserId;
                }
                mInfoItem.hoverType = 3;
                mInfoItem.isShowHoverBtn = true;
                EventBus.getDefault().post(mInfoItem);
                mHanler.sendEmptyMessage(FILL_TOP_VIEW);
            }
        });
    }

    /**
     * Delays the bottom-view build; removeLazyRunn cancels it if the page leaves the screen before
     * the delay ends.
     */
    public void lazyData(long delayTime) {
        mHanler.postDelayed(lazyLoadRunn, delayTime);
    }

    public void removeLazyRunn() {
        if (lazyLoadRunn != null) {
            mHanler.removeCallbacks(lazyLoadRunn);
        }
    }

    /**
     * Skipped for id 0, and also when Wi-Fi is unavailable and the 4G setting is off. The request
     * sends a one-element JSON list with the user id and resource type 3.
     */
    private void getOnlinePoiInfor() {
        if (mInfoItem.m_lBoobuzUserId == 0) {
            return;
        }
        if (!Utils.isWifiOk() && !SettingUtil.getInstance().is4GLiveFuncOpen()) {
            return;
        }

        List<BoobuzParamInfo> infoList = new ArrayList<BoobuzParamInfo>();
        BoobuzParamInfo info = new BoobuzParamInfo();
        info.setPoiId(mInfoItem.m_lBoobuzUserId);
        info.setPoiResourceType(3);
        infoList.add(info);
        HttpServicesImp.getInstance().getOnlinePoiInfoList3(SettingUtil.getInstance().getUserId(),
                new Gson().toJson(infoList), new HttpServicesImp.HttpRequestCallBack2() {

                    @Override
                    public void onSuccess(final String result, boolean isSuccess) {
                        if (isSuccess) {
                            // On a reported success the reply is reordered by
                            // CTopWnd.RevertJSONPhotoSequence and parsed on a new thread. Only the
                            // first element of "infor" is kept; parse errors are printed and
                            // nothing is posted. Request failures are ignored.
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    String resultStr = CTopWnd.RevertJSONPhotoSequence(result);
                                    try {
                                        JSONArray array = new JSONObject(resultStr).optJSONArray("infor");
                                        if (array != null && array.length() != 0) {
                                            JSONObject object = array.getJSONObject(0);
                                            onlinePoiInfoBean = new Gson().fromJson(object.toString(),
                                                    PoiOnlineInfoBean.class);
                                            mHanler.sendEmptyMessage(ONLINE_INFO);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // 失败
                    }
                });
    }

    /**
     * Merges the online reply into the shared detail bean and the top and bottom views. Text
     * fields are copied only when non-empty, so existing local values stay. Any exception stops
     * the merge silently, which can leave a partial update.
     */
    private void loadBoobuzInfo(PoiOnlineInfoBean bean) {
        if (bean == null) {
            return;
        }
        try {
            if (poiDetailInfoBean == null) {
                poiDetailInfoBean = new POIDetailInfoBean();
            }
            if (boobuzTopView != null) {
                boobuzTopView.setPoiOnlineInfoBean(bean);
            }
            poiDetailInfoBean.m_nLikeNum = bean.getLikeNum();
            poiDetailInfoBean.m_nReadNum = bean.getReadNum();
            poiDetailInfoBean.m_nTalkNum = bean.getTalkNum();
            if (bean.getPhotos() != null) {
                // removeAll with a singleton null strips every null entry from the photo list in
                // place before it is counted or copied.
                bean.getPhotos().removeAll(Collections.singleton(null));
                if (bean.getPhotos().size() > 0) {
                    if (onlinePictures != null) {
                        onlinePictures.addAll(bean.getPhotos());
                    }
                    if (boobuzTopView != null) {
                        boobuzTopView.getPicture(poiDetailInfoBean, onlinePictures);
                    }
                }
            }
            poiGenInfoBean = bean.getGenInfo();
            if (poiGenInfoBean != null) {
                if (boobuzBottomView != null) {
                    boobuzBottomView.setOnlineBaseData(poiGenInfoBean);
                }
                if (poiGenInfoBean == null || poiDetailInfoBean == null) {
                    return;
                }

                if (!TextUtils.isEmpty(poiGenInfoBean.getTelephone())) {
                    poiDetailInfoBean.m_telephone = poiGenInfoBean.getTelephone();
                }
                if (!TextUtils.isEmpty(poiGenInfoBean.getEmail())) {
                    poiDetailInfoBean.m_strEmail = poiGenInfoBean.getEmail();
                }
                if (!TextUtils.isEmpty(poiGenInfoBean.getWebSite())) {
                    poiDetailInfoBean.m_strWebsite = poiGenInfoBean.getWebSite();
                }
            }
            profileBean = bean.getProfile();
            if (profileBean != null) {
                if (boobuzBottomView != null) {
                    boobuzBottomView.setOnlinePhotoData(profileBean);
                }
                if (poiDetailInfoBean != null) {
                    if (!TextUtils.isEmpty(profileBean.getContent())) {
                        poiDetailInfoBean.m_strDescription = profileBean.getContent();
                        poiDetailInfoBean.m_bLocalInfo = false;
                    }

                    if (!TextUtils.isEmpty(profileBean.getSummary())) {
                        poiDetailInfoBean.m_strSummary = profileBean.getSummary();
                    }
                    if (profileBean.getPhotos()!=null && profileBean.getPhotos().size() > 0) {
                        poiDetailInfoBean.m_onlineInfoPhoto = profileBean.getPhotos();
                    }
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Creates the bottom view once and seeds it with whatever data has already arrived. Data that
     * arrives later reaches it through getBoobuzInfoSuccess and loadBoobuzInfo, which check
     * boobuzBottomView for null.
     */
    public void fillBottomView() {
        if (!isFillBottom) {
            isFillBottom = true;
            boobuzBottomView = new BoobuzBottomView(mContext, mInfoItem, true);
            if (profileBean != null) {
                boobuzBottomView.setOnlinePhotoData(profileBean);
            }
            if (poiDetailInfoBean != null) {
                boobuzBottomView.setPoiDetailInfoBean(poiDetailInfoBean);
            }
            if (poiGenInfoBean != null) {
                boobuzBottomView.setOnlineBaseData(poiGenInfoBean);
            }
            // Either bean alone is enough; the other may be passed as null.
            if (boobuzProfilebean != null || boobuzInfoBean != null) {
                boobuzBottomView.setProfileDetailBean(boobuzProfilebean, boobuzInfoBean);
            }
            pageContainer.addView(boobuzBottomView);
        }
    }

    /**
     * The only child these containers receive in this class is boobuzTopView, so clearing all five
     * detaches it wherever it is.
     */
    public void removeHeaderViews() {
        pageTopContainer.removeAllViews();
        momentTopContainer.removeAllViews();
        placeTopContainer.removeAllViews();
        reviewTopContainer.removeAllViews();
        settingTopContainer.removeAllViews();
    }

    /**
     * Checks whether the current user may view this user's space, showing a spinner meanwhile.
     * Code "00" and unknown codes show the content; "01" shows the no-permission overlay and hides
     * the bottom bar. An empty reply, a parse error or a request failure just hides the overlay.
     */
    public void isHavePermission() {
        if (!Utils.isNetworkConnected()) {
            return;
        }
        if (mInfoItem.m_lBoobuzUserId == 0) {
            return;
        }
        progressView.setVisibility(VISIBLE);
        noPermissionView.setVisibility(GONE);
        HttpServicesImp.getInstance().getViewBoobuzSpace(mInfoItem.m_lBoobuzUserId,
                new HttpServicesImp.HttpRequestCallBack() {

            @Override
            public void onSuccess(String result, boolean isSuccess) {
                progressView.setVisibility(GONE);
                if (TextUtils.isEmpty(result)) {
                    noPermissionView.setVisibility(View.GONE);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    if (code.equals("00")) {
                        // 显示内容
                        noPermissionView.setVisibility(GONE);
                    } else if (code.equals("01")) {
                        // 没有权限
                        isHavePermission = false;
                        noPermissionView.setVisibility(VISIBLE);
                        if (bottomView != null) {
                            bottomView.setVisibility(View.GONE);
                        }
                    } else {
                        // 显示内容
                        contentView.setVisibility(VISIBLE);
                        noPermissionView.setVisibility(GONE);
                    }
                } catch (Exception e) {
                    noPermissionView.setVisibility(View.GONE);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                progressView.setVisibility(GONE);
                noPermissionView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Id 0 gets a themed placeholder avatar. Otherwise Tools.fillUserInfo loads the avatar into
     * userImage, and its callback updates both titles and stores the name and photo URL that chat
     * and addFriend use.
     */
    private void getBoobuzNickAndAvar() {
        if (mInfoItem.m_lBoobuzUserId == 0) {
            TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
            userImage.setImageBitmap(null);
            userImage.setImageDrawable(typedArray.getDrawable(238));
            typedArray.recycle();
            return;
        }
        Tools.fillUserInfo(mContext, mInfoItem.m_lBoobuzUserId, null, userImage, new SetUserInfoCallBack() {

            @Override
            public void setUserInfo(String userName, String photoUrl, long userId) {

                detailNameTv.setText(userName);
                boldPoiTitle.setText(userName);
                avartUrl = photoUrl;
                nickName = userName;

            }
        });

    }

    public InfoBarItem getInfoBaritem() {
        return mInfoItem;
    }

    /**
     * 显示地图详情界面的按钮 界面
     */
    public void showDetailIconImage(int transToolTyp) {
        TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
        switch (transToolTyp) {
            case 0:
                detailIconBtn.setImageDrawable(typedArray.getDrawable(75));
                break;
            case 1:
                detailIconBtn.setImageDrawable(typedArray.getDrawable(77));
                break;
            case 2:
                detailIconBtn.setImageDrawable(typedArray.getDrawable(76));
                break;
            case 4:
                detailIconBtn.setImageDrawable(typedArray.getDrawable(79));
                break;
            case 6:
                detailIconBtn.setImageDrawable(typedArray.getDrawable(78));
                break;
            case 9:
                detailIconBtn.setImageDrawable(typedArray.getDrawable(74));
                break;
            default:
                break;
        }
        typedArray.recycle();
    }

    /**
     * Sets the header style from outside. 0 gives the transparent look and 255 the opaque look
     * with slide buttons restored from their flags. Any value in between only sets the background
     * and icon alpha; for example, 128 fades both to half while the divider stays at 255.
     */
    public void setTopInfoAlpha(int value) {
        TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
        if (topInfoView != null) {
            Drawable background = topInfoView.getBackground();
            background.setAlpha(value);
            topDivider.getBackground().setAlpha(255);
            detailIconBtn.setAlpha(value);
        }
        if (value == 0) {
            topDivider.getBackground().setAlpha(0);
            topFl.setBackgroundResource(com.dorlanor.R.drawable.poi_top_transparent_bg);
            leftBtn.setImageResource(com.dorlanor.R.drawable.z_slide_to_left_night);
            rightBtn.setImageResource(com.dorlanor.R.drawable.z_slide_to_right_night);
            leftBtn.setVisibility(View.GONE);
            rightBtn.setVisibility(View.GONE);
            poiBackBtn.setImageResource(com.dorlanor.R.drawable.z_back_night);
            poiBackBtn.setVisibility(View.VISIBLE);
            hideImg.setImageResource(com.dorlanor.R.drawable.poi_hide_night);
            userImage.setBorderColor(getResources().getColor(com.dorlanor.R.color.white));
            setDetailIconIsShow(true);
            detailNameTv.setVisibility(View.GONE);
            boldPoiTitle.setVisibility(View.VISIBLE);
        } else {
            if (value == 255) {
                leftBtn.setImageDrawable(typedArray.getDrawable(94));
                rightBtn.setImageDrawable(typedArray.getDrawable(95));
                hideImg.setImageDrawable(typedArray.getDrawable(97));
                userImage.setBorderColor(typedArray.getColor(351, Color.BLACK));
                setDetailIconIsShow(false);
                if (isShowLeftBtn) {
                    leftBtn.setVisibility(View.VISIBLE);
                }
                if (isShowRightBtn) {
                    rightBtn.setVisibility(View.VISIBLE);
                }
                poiBackBtn.setVisibility(View.GONE);
                topFl.setBackgroundDrawable(typedArray.getDrawable(3));
                typedArray.recycle();

                boldPoiTitle.setVisibility(View.GONE);
                if (isShowCountryImg) {
                    countryImg.setVisibility(View.VISIBLE);
                }
                detailNameTv.setVisibility(View.VISIBLE);
                detailIconBtn.setClickable(true);

            }
            topDivider.getBackground().setAlpha(255);
        }
    }

    /**
     * Updates showMaxHeight first, then smooth-scrolls the page, moment, place and review views.
     */
    public void scrollToTop(int showMaxHeight) {
        this.showMaxHeight = showMaxHeight;
        innerScrollView.smoothScrollTo(0, 0);
        momentScrollView.smoothScrollTo(0, 0);
        placeScrollView.smoothScrollTo(0, 0);
        reviewScrollView.smoothScrollTo(0, 0);
    }

    public int getInnerScrollY() {
        return innerScrollView.getScrollY();
    }

    /**
     * Showing the back button always hides both slide buttons; hiding it leaves them as they are.
     */
    public void setBackShow(boolean isShow) {
        if (poiBackBtn != null) {
            poiBackBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
            if (isShow) {
                leftBtn.setVisibility(View.GONE);
                rightBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Removes pending ONLINE_INFO and BOOBUZ_INFO messages so late results don't reach released
     * fields. It then unregisters the traffic listener, nulls the picture list, recycles the child
     * views, empties the containers and this layout, and asks for garbage collection.
     */
    public void recycleView() {
        mHanler.removeMessages(ONLINE_INFO);
        mHanler.removeMessages(BOOBUZ_INFO);
        bitmapUtils = null;
        if (trafficTypeChangeListener != null) {
            TrafficTypeChangeLogic.getInstance().removeListener(trafficTypeChangeListener);
            trafficTypeChangeListener = null;
        }
        if (onlinePictures != null) {
            onlinePictures = null;
        }
        if (boobuzTopView != null) {
            boobuzTopView.recyclerView();
            boobuzTopView = null;
        }
        if (boobuzBottomView != null) {
            boobuzBottomView.recyclerView();
            boobuzBottomView.removeAllViews();
        }
        if (boobuzReviewView != null) {
            boobuzReviewView.recyclerView();
            boobuzReviewView = null;
        }
        if (boobuzMomentView != null) {
            boobuzMomentView.recyclerView();
            boobuzMomentView = null;
        }
        removeHeaderViews();
        poiDetailInfoBean = null;
        removeAllViews();
        System.gc();
    }

    /**
     * A transport-type change updates both the header route icon and the top view's taxi icon.
     */
    TrafficTypeChangeListener trafficTypeChangeListener = new TrafficTypeChangeListener() {

        @Override
        public void tranficTypeChanged(int transToolType) {
            showDetailIconImage(transToolType);
            setShowTaxiImage(transToolType);
        }
    };

    /**
     * Register and unregister as a pair; recycleView also unregisters and nulls the listener.
     */
    public void addTrafficToolChangeListener() {
        TrafficTypeChangeLogic.getInstance().addListener(trafficTypeChangeListener);
    }

    public void removeTrafficChangeListener() {
        TrafficTypeChangeLogic.getInstance().removeListener(trafficTypeChangeListener);
    }

    /**
     * Gives every scroll view a reference to the outer layout; removeInnerScrollParent clears them
     * all.
     */
    public void setInnerScrollParent(UpAndDownRelativeLayout view) {
        if (innerScrollView != null) {
            innerScrollView.parentView = view;
        }
        if (momentScrollView != null) {
            momentScrollView.parentView = view;
        }
        if (placeScrollView != null) {
            placeScrollView.parentView = view;
        }
        if (reviewScrollView != null) {
            reviewScrollView.parentView = view;
        }
        if (settingScrollView != null) {
            settingScrollView.parentView = view;
        }
    }

    public void removeInnerScrollParent() {
        if (innerScrollView != null) {
            innerScrollView.parentView = null;
        }
        if (momentScrollView != null) {
            momentScrollView.parentView = null;
        }
        if (placeScrollView != null) {
            placeScrollView.parentView = null;
        }
        if (reviewScrollView != null) {
            reviewScrollView.parentView = null;
        }
        if (settingScrollView != null) {
            settingScrollView.parentView = null;
        }
    }

    /**
     * Stores the new maximum height before passing both values to the top view, keeping the scroll
     * listener's height test consistent.
     */
    public void setViewPagerMargTop(int topValue, int showMaxHeight) {
        this.showMaxHeight = showMaxHeight;// 重置最大高度
        if (boobuzTopView != null) {
            boobuzTopView.setViewPagerMargTop(topValue, showMaxHeight);
        }
    }

    public void setHideImg(int resId) {
        hideImg.setImageResource(resId);
    }

    public void setHideImg(Drawable drawable) {
        hideImg.setImageDrawable(drawable);
    }

    private int transToolType;
    private boolean isOpen;

    /**
     * isOpen is stored for fillBottomButton. The bar shows only when it is open and the space
     * check has not denied permission.
     */
    public void showBottom(boolean isShow) {
        isOpen = isShow;
        if (bottomView != null) {
            if (isShow && isHavePermission) {
                bottomView.setVisibility(View.VISIBLE);
            } else {
                bottomView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * isShowCountryImg is false for id 0, so a flag is never shown for those items.
     */
    public void showCountryImg(boolean isShow) {
        if (countryImg != null) {
            if (isShow) {
                if (countryImg.getVisibility() == View.GONE && isShowCountryImg) {
                    countryImg.setVisibility(View.VISIBLE);
                }
            } else {
                if (countryImg.getVisibility() == View.VISIBLE) {
                    countryImg.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The density is truncated to an int; for example, 1.5 becomes 1.
     */
    private int density;
    private BitmapUtils bitmapUtils;
    private boolean isShowCountryImg = true;
    private boolean isShowTaxiImage = true;

    /**
     * Only this constructor inflates and wires the content; the two framework constructors create
     * an empty layout.
     */
    public BoobuzItemView(Context context, InfoBarItem mInfoItem, DetailViewCallBack detailCallBack,
                          DetailInfoItemView.DetailItemClickListener clickListener, boolean isShowLeftBrn,
                          boolean isShowRightBtn, int currPos, boolean isSlide, int transToolType) {
        super(context);
        this.mContext = context;
        this.mInfoItem = mInfoItem;
        this.detailCallBack = detailCallBack;
        this.clickListener = clickListener;
        this.isShowLeftBtn = isShowLeftBrn;
        this.isShowRightBtn = isShowRightBtn;
        this.currPos = currPos;
        this.isSlide = isSlide;

        mInflater = LayoutInflater.from(context);

        // Stores the map's current position as point, centerx and centery when the page is
        // created.
        point = CTopWnd.GetPosition();
        centerx = point.x;
        centery = point.y;
        nPoiId = mInfoItem.m_nPoiId;
        this.transToolType = transToolType;
        density = (int) mContext.getResources().getDisplayMetrics().density;
        bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils, true, Tools.getPhotoPath(mContext));

        // bAlwaysShowPosition overrides the item's own showPosition flag.
        if (mInfoItem.bAlwaysShowPosition) {
            showPosition = true;
        } else {
            showPosition = mInfoItem.showPosition;
        }
        if (mInfoItem.m_lBoobuzUserId == 0) {
            isShowCountryImg = false;
        }
        // On the logged-in user's own page the taxi icon stays hidden in the transparent header
        // style.
        if (SettingUtil.getInstance().getUserId() == mInfoItem.m_lBoobuzUserId) {
            isShowTaxiImage = false;
        }
        userFx = mInfoItem.m_fx;
        userFy = mInfoItem.m_fy;
        // initView must run first, because fillBottomButton uses view and the contactBean that
        // initView loads.
        initView();
        fillBottomButton();

    }

    /**
     * The branches are checked in order and the first match wins: own page, always-show-position,
     * existing contact, pending incoming request, and finally a stranger with the add button.
     */
    private void initBottomView() {
        chatBottomView = view.findViewById(R.id.layout_bottom_chat);
        reviewBottomView = view.findViewById(R.id.layout_bottom_review);
        positionBottomView = view.findViewById(R.id.layout_bottom_position);
        addBottomView = view.findViewById(R.id.layout_bottom_add);
        agreeBottomView = view.findViewById(R.id.layout_bottom_agree);
        refuseBottomView = view.findViewById(R.id.layout_bottom_refuse);
        myPageBottomView = view.findViewById(R.id.layout_bottom_personal);
        addTv = (TextView) view.findViewById(R.id.textview_chat_add);
        chatBottomView.setOnClickListener(this);
        reviewBottomView.setOnClickListener(this);
        refuseBottomView.setOnClickListener(this);
        agreeBottomView.setOnClickListener(this);
        myPageBottomView.setOnClickListener(this);
        if (mInfoItem.m_lBoobuzUserId == SettingUtil.getInstance().getUserId()) {
            // 自己的页面
            positionBottomView.setOnClickListener(this);
            reviewBottomView.setVisibility(View.VISIBLE);
            myPageBottomView.setVisibility(View.VISIBLE);
            chatBottomView.setVisibility(View.GONE);
        } else if (mInfoItem.bAlwaysShowPosition) {
            positionBottomView.setOnClickListener(this);
            chatBottomView.setVisibility(View.GONE);
            addBottomView.setVisibility(View.GONE);
            reviewBottomView.setVisibility(View.GONE);
            agreeBottomView.setVisibility(View.GONE);
            refuseBottomView.setVisibility(View.GONE);
            chatBottomView.setVisibility(View.GONE);
        } else if (contactBean != null) {
            // 已是好友
            boolean isShowPosition = ContactOperDb.getInstance().isShowPosition(contactBean.getPermission());
            if (isShowPosition) {
                positionBottomView.setOnClickListener(this);
            } else {
                positionBottomView.setClickable(false);
                positionBottomView.setBackgroundDrawable(getResources().getDrawable(
                        com.dorlanor.R.drawable.bg_round_corner_gray_btn_normal));
            }
            chatBottomView.setVisibility(View.VISIBLE);
            addBottomView.setVisibility(View.GONE);
            reviewBottomView.setVisibility(View.VISIBLE);
            agreeBottomView.setVisibility(View.GONE);
            refuseBottomView.setVisibility(View.GONE);
        } else if ((chatSessionBean = ChatOperDb.getInstance().isNewFriends(mInfoItem.m_lBoobuzUserId)) != null) {
            // 对方请求加好友
            positionBottomView.setVisibility(View.GONE);
            chatBottomView.setVisibility(View.GONE);
            addBottomView.setVisibility(View.GONE);
            reviewBottomView.setVisibility(View.VISIBLE);
            agreeBottomView.setVisibility(View.VISIBLE);
            refuseBottomView.setVisibility(View.VISIBLE);
        } else {
            // An invitation already recorded by addFriend makes the add button disabled and
            // labelled "added".
            boolean isAdded = InvitedFriendOperDb.getInstance().isExist(mInfoItem.m_lBoobuzUserId);
            addBottomView.setVisibility(View.VISIBLE);
            if (isAdded) {
                addTv.setText(com.dorlanor.R.string.sAdded);
                addBottomView.setClickable(false);
                addBottomView.setBackgroundDrawable(getResources().getDrawable(
                        com.dorlanor.R.drawable.bg_round_corner_gray_btn_normal));
            } else {
                addBottomView.setOnClickListener(this);
            }
            chatBottomView.setVisibility(View.GONE);
            reviewBottomView.setVisibility(View.VISIBLE);
            agreeBottomView.setVisibility(View.GONE);
            refuseBottomView.setVisibility(View.GONE);
            // A stranger's position button is always grayed out and unclickable.
            positionBottomView.setClickable(false);
            positionBottomView.setBackgroundDrawable(getResources().getDrawable(
                    com.dorlanor.R.drawable.bg_round_corner_gray_btn_normal));
        }
    }
}
