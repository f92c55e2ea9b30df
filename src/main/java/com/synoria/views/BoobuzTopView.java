/*
 * Builds and drives the header of a user or place detail screen: a 16:9 photo pager that
 * auto-rotates, previous/next arrows, a row of action tabs, a follow/share/like bar and the
 * signed-in user's name, avatar, gender and country flag. The three-argument constructor is the
 * one that inflates and wires everything through initView, which in turn builds the action bar and
 * the share bar. Callers then hand in data with setPoiDetailInfoBean (photos and auto-play) and
 * setPoiOnlineInfoBean (read and like counts), so initView must run first because both use the
 * views it finds. Network results for like and dislike, and the auto-play Timer's page changes,
 * are all posted to the mHanler handler, so the view updates happen on the thread that built the
 * view. recyclerView stops the timer and drops the pager, adapter and data, after which the pager
 * methods can no longer be used.
 */
package com.synoria.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoria.bean.FollowerBean;
import com.synoria.bean.LikeRecordBean;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.buz.R;
import com.synoria.chat.activitys.CreateGroupActivity;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.db.ContactOperDb;
import com.synoria.db.FollowerOperDb;
import com.synoria.db.LikeOperDb;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.ShowImageGridViewActivity;
import com.synoria.map.Utils;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.PoiViewPagerAdapter;
import com.synoria.map.adapters.SetUserInfoCallBack;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.logics.BoobuzLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToJsonUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.ViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own child clicks and sends them either to local logic (arrows, like, follow,
 * share, edit profile) or out through the ClickCallBack (transport icon and action tabs).
 */
public class BoobuzTopView extends LinearLayout implements View.OnClickListener {
    private ViewPager mViewPager;
    private POIDetailInfoBean poiDetailInfoBean;
    private PoiOnlineInfoBean onlinePoiInfoBean;
    private boolean showPosition = true;
    private PoiViewPagerAdapter poiAdapter;
    boolean isInit = false;
    /**
     * Online photos shown after the local ones; replaced by the list passed to getPicture and set
     * to null by recyclerView.
     */
    private List<PhotoInfo> onlinePictures = new ArrayList<>();
    private Context mContext;
    private int screenHeight;
    private ImageView nextImg;
    private LikeRecordBean likeRecordBean;
    /**
     * Set by initViewP and setViewPagerMargTop and only stored here.
     */
    private int showMaxHeight;

    private View view;

    private boolean isFollowed;
    private ImageView followImg;

    private ImageView taxiImage;
    private ImageView preImg;
    private View likeView;
    private boolean isLike;
    private ImageView likeImg;
    private ProgressBar likeProgress;
    private TextView likeValueTv;
    private TextView showLikeNumberText;

    /**
     * Task of the current auto-play Timer; a new one is made on each start because a cancelled
     * Timer cannot be scheduled again.
     */
    private AutoPlayTask autoTask;
    /**
     * Pager height minus 60dp, worked out in initViewP.
     */
    private int viewPagerHeight;
    /**
     * Total of local plus online photos; used as the modulus for arrow and auto-play paging, so
     * paging only runs after getPicture has set it above zero.
     */
    private int numPicture;
    /**
     * Auto-play counter that only grows; the page shown is this value modulo numPicture.
     */
    private int picturePos;
    private int currpos;

    private int tag;
    /**
     * Compared with 51 before a like is sent; when it equals 51 the like is refused with a toast.
     */
    private int informationCode;

    /**
     * Item this header was built for; its owner id decides which bars appear and it is serialized
     * when sharing.
     */
    private InfoBarItem mInfoItem;
    private ClickCallBack callBack;

    private View actionPage;
    private View actionMoment;
    private View actionPlace;
    private View actionReview;
    private View actionSetting;

    /**
     * Contact record between the shown user and the signed-in user; when absent the setting tab is
     * hidden.
     */
    private ContactBean contactBean;

    private ImageView genderImg, nationImg;
    private TextView selfName;
    private SimpleDraweeView selfHeadImg;

    /**
     * Layout-inflation constructor: it only stores the context and does not call initView, so
     * mInfoItem stays null and no content is built.
     */
    public BoobuzTopView(Context context, AttributeSet attrs) {

        super(context, attrs);
        mContext = context;
    }

    public BoobuzTopView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Programmatic constructor that builds the whole view at once; bAlwaysShowPosition forces
     * showPosition to true, otherwise the item's own showPosition is copied.
     */
    public BoobuzTopView(Context context, InfoBarItem infoItem, ClickCallBack callBack) {
        super(context);
        mContext = context;
        this.mInfoItem = infoItem;
        if (infoItem.bAlwaysShowPosition)
            showPosition = true;
        else
            showPosition = infoItem.showPosition;
        this.callBack = callBack;
        initView();
    }

    /**
     * Stores the detail bean and loads its photos right away, replacing the empty bean that
     * initView created.
     */
    public void setPoiDetailInfoBean(POIDetailInfoBean poiDetailInfoBean) {
        this.poiDetailInfoBean = poiDetailInfoBean;
        getPicture(poiDetailInfoBean, onlinePictures);
    }

    /**
     * One-shot setup guarded by isInit, so later calls do nothing; it inflates the layout, sizes
     * and wires the pager, picks the title, sets the transport icon and then builds the action and
     * share bars.
     */
    public void initView() {
        if (!isInit) {
            isInit = true;

            view = LayoutInflater.from(mContext).inflate(R.layout.boobuz_top_layout, null);
            addView(view);
            mViewPager = ViewHolder.get(view, R.id.poi_pager);
            // This first listener is replaced a few lines below by viewPageTouchListener, which is
            // the one that stays attached.
            mViewPager.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    return false;
                }
            });
            // The cast holds only because the pager's parent in the inflated layout is a
            // FrameLayout; another parent type would throw ClassCastException here.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mViewPager.getLayoutParams();

            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            // Height is width times 0.5625, that is 9/16; a 1080-pixel-wide display gives 607.5,
            // cast down to 607.
            int width = wm.getDefaultDisplay().getWidth();
            // 16:9 pager height
            params.height = (int) (width * 0.5625);
            mViewPager.setLayoutParams(params);
            mViewPager.setOnTouchListener(viewPageTouchListener);
            mViewPager.setOnPageChangeListener(viewPageChangeListener);
            // At this point poiAdapter has not been built yet; getPicture sets the real adapter
            // later.
            mViewPager.setAdapter(poiAdapter);

            preImg = ViewHolder.get(view, R.id.preImg);
            preImg.setOnClickListener(this);

            nextImg = ViewHolder.get(view, R.id.nextImg);
            nextImg.setOnClickListener(this);

            // Title used by the image preview and grid screens: the remark first, then the simple
            // name, then the result text, then a fixed string, each picked only if not empty.
            if (!TextUtils.isEmpty(mInfoItem.remark))
                title = mInfoItem.remark;
            else if (!TextUtils.isEmpty(mInfoItem.m_strSimpleName))
                title = mInfoItem.m_strSimpleName;
            else if (!TextUtils.isEmpty(mInfoItem.m_strResultText))
                title = mInfoItem.m_strResultText;
            else
                title = mContext.getString(com.dorlanor.R.string.sBoobuz);

            taxiImage = ViewHolder.get(view, R.id.taxi_icon_btn);
            taxiImage.setOnClickListener(this);
            // The icon is hidden when the item is a boobuz at exactly (0,0), or when it belongs to
            // the signed-in user; in every other case it is visible.
            boolean showTaxi = mInfoItem.isBoobuz && Float.compare((float) mInfoItem.m_fx, 0.0f) == 0 && Float.compare((float) mInfoItem.m_fy, 0.0f) == 0;
            if (mInfoItem.m_lBoobuzUserId == SettingUtil.getInstance().getUserId()) {
                showTaxi = true;
            }
            if (taxiImage != null) {
                taxiImage.setVisibility(showTaxi ? View.INVISIBLE : View.VISIBLE);
                taxiImage.setOnClickListener(this);
            }
            initActionBar();
            initShareBar();
            // An empty bean keeps poiDetailInfoBean non-null before setPoiDetailInfoBean supplies
            // the real one, since the like and follow clicks read fields from it.
            poiDetailInfoBean = new POIDetailInfoBean();

            selfHeadImg = (SimpleDraweeView) findViewById(R.id.boobuz_user_img);
            genderImg = (ImageView) findViewById(R.id.img_gender);
            nationImg = (ImageView) findViewById(R.id.img_country);
            selfName = (TextView) findViewById(R.id.tv_user_name);
        }
    }

    /**
     * Fills the user block from the signed-in user's stored profile, not from mBoobuzInfoBean,
     * which only supplies the country code for the flag.
     */
    public void showTopInfoView(BoobuzInfoBean mBoobuzInfoBean) {
            findViewById(R.id.ll_top_info).setVisibility(VISIBLE);
            UserInfoBean userInfoBean = SettingUtil.getInstance().getUserInfoBean();
            if (userInfoBean != null) {
                // An empty image URL falls back to the built-in no-photo drawable rather than
                // loading an empty address.
                if (TextUtils.isEmpty(userInfoBean.getImage()))
                    ImageLoader.loadDrawable(selfHeadImg, com.dorlanor.R.drawable.login_nophoto);
                else
                    ImageLoader.loadImage(selfHeadImg, userInfoBean.getImage());
                if (TextUtils.isEmpty(userInfoBean.getNickName()))
                    selfName.setText(com.dorlanor.R.string.sNickname);
                else
                    selfName.setText(userInfoBean.getNickName());

                    // Gender 1 shows the male icon, 2 the female icon and any other value also the
                    // male icon.
                    if (userInfoBean.getGender() == 1)
                        genderImg.setImageResource(com.dorlanor.R.drawable.icon_male);
                    else if(userInfoBean.getGender() == 2)
                        genderImg.setImageResource(com.dorlanor.R.drawable.icon_female);
                    else
                        genderImg.setImageResource(com.dorlanor.R.drawable.icon_male);
            }
            else{
                selfName.setText(com.dorlanor.R.string.sNickname);
                ImageLoader.loadDrawable(selfHeadImg, com.dorlanor.R.drawable.login_nophoto);
                genderImg.setImageResource(com.dorlanor.R.drawable.icon_male);
            }

            // The country string must parse as an int; for a code of 12 this looks up the drawable
            // named country_12. A bad or null code throws and is swallowed, leaving the flag as it
            // was, and a missing drawable gives id 0.
            try {
                int nCountry = Integer.parseInt(mBoobuzInfoBean.getCountry());
                nationImg.setImageResource(mContext.getResources().getIdentifier("country_" + nCountry, "drawable", mContext.getPackageName()));
                nationImg.setVisibility(VISIBLE);
            }catch (Exception e){}
    }

    /**
     * ImageView.setAlpha(int) takes 0 (transparent) to 255 (opaque).
     */
    public void showTaxiIcon(int alpha) {
        if (taxiImage != null) {
            taxiImage.setAlpha(alpha);
        }
    }

    /**
     * Chooses the transport icon from a fixed index in the theme's typed array for each supported
     * type (0, 1, 2, 4, 6, 9); any other type leaves the icon as it is. The array is recycled
     * afterwards in every case.
     */
    public void showDetailIconImage(int transToolTyp) {
        if (taxiImage != null) {
            // The cast requires the view to have been built with an Activity context, not the
            // application context.
            TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
            switch (transToolTyp) {
                case 0:
                    taxiImage.setImageDrawable(typedArray.getDrawable(75));
                    break;
                case 1:
                    taxiImage.setImageDrawable(typedArray.getDrawable(77));
                    break;
                case 2:
                    taxiImage.setImageDrawable(typedArray.getDrawable(76));
                    break;
                case 4:
                    taxiImage.setImageDrawable(typedArray.getDrawable(79));
                    break;
                case 6:
                    taxiImage.setImageDrawable(typedArray.getDrawable(78));
                    break;
                case 9:
                    taxiImage.setImageDrawable(typedArray.getDrawable(74));
                    break;
            }
            typedArray.recycle();
        }
    }

    /**
     * Recomputes the 16:9 pager height for a given width and stores viewPagerHeight as that height
     * minus 60dp; for width 1080 the height is 607, and if 60dp converts to 180 pixels the result
     * is 427.
     */
    public void initViewP(int width, int showMax) {
        showMaxHeight = showMax;
        screenHeight = Tools.getScreenHeight(mContext);
        // The params are read before the null check below, so this method needs initView to have
        // run and recyclerView not to have run.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mViewPager.getLayoutParams();
        params.height = (int) (width * 0.5625);
        int dis = Tools.dp2Px(mContext, 60);
        viewPagerHeight = params.height - dis;
        if (mViewPager != null)
            mViewPager.setLayoutParams(params);
    }

    /**
     * Moves the pager down by topValue pixels and records the new maximum height; it does nothing
     * after recyclerView has cleared the pager.
     */
    public void setViewPagerMargTop(int topValue, int showMaxHeight) {
        if (mViewPager != null) {
            this.showMaxHeight = showMaxHeight;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mViewPager.getLayoutParams();
            params.topMargin = topValue;
            mViewPager.setLayoutParams(params);
        }
    }

    /**
     * With a known owner id the tab row is shown and its five tabs are wired to onClick, which
     * passes them to the callback; with owner id 0 the row, its bar and its background are made
     * invisible and the tab fields stay null.
     */
    private void initActionBar() {
        View buttonView = view.findViewById(R.id.actionbar_second);
        if ((mInfoItem.m_lBoobuzUserId != 0)) {
            // Looks up the contact between the shown user and the signed-in user;
            // showActionSetting can reveal the setting tab later.
            contactBean = ContactOperDb.getInstance().getContact(mInfoItem.m_lBoobuzUserId, SettingUtil.getInstance().getUserId());
            buttonView.setVisibility(View.VISIBLE);
            actionPage = buttonView.findViewById(R.id.action_page);
            actionMoment = buttonView.findViewById(R.id.action_moment);
            actionPlace = buttonView.findViewById(R.id.action_place);
            actionReview = buttonView.findViewById(R.id.action_review);
            actionSetting = buttonView.findViewById(R.id.action_setting);
			if (contactBean == null){
                actionSetting.setVisibility(View.GONE);
            }

            actionPage.setOnClickListener(this);
            actionMoment.setOnClickListener(this);
            actionPlace.setOnClickListener(this);
            actionReview.setOnClickListener(this);
            actionSetting.setOnClickListener(this);
        } else {
            buttonView.setVisibility(View.INVISIBLE);

            view.findViewById(R.id.layout_bar).setVisibility(INVISIBLE);
            view.findViewById(R.id.actionbar_bg_view).setVisibility(INVISIBLE);
        }
    }

    /**
     * Keeps the online info for sharing and shows its counts in the share bar.
     */
    public void setPoiOnlineInfoBean(PoiOnlineInfoBean onlinePoiInfoBean) {
        this.onlinePoiInfoBean = onlinePoiInfoBean;
        fillShareBar(onlinePoiInfoBean);
    }

    /**
     * Builds a new adapter from the local photo ids, the package id and the online list, then
     * counts them; e.g. 2 local ids and 3 online photos give numPicture 5. With no photos it shows
     * a category placeholder instead.
     */
    public void getPicture(POIDetailInfoBean poiDetailInfoBean, List<PhotoInfo> onlinePictures) {
        this.onlinePictures = onlinePictures;
        // The adapter is always rebuilt, so a second call drops the old adapter's click and video
        // listeners along with it.
        poiAdapter = new PoiViewPagerAdapter(mContext, poiDetailInfoBean.m_lLocalPhotoIds,
                poiDetailInfoBean.m_nPackageId, onlinePictures);
        int number = poiDetailInfoBean.m_lLocalPhotoIds == null ? 0 : poiDetailInfoBean.m_lLocalPhotoIds.length;
        numPicture = number + (onlinePictures == null ? 0 : onlinePictures.size());

        if (numPicture == 0) {
            noPicture(poiDetailInfoBean);
        } else {

            // A non-empty nickname on the detail bean replaces the title picked in initView.
            if (!TextUtils.isEmpty(poiDetailInfoBean.getNickname()))
                title = poiDetailInfoBean.getNickname();
            mViewPager.setAdapter(poiAdapter);
            // Starting a video stops auto-play so the pager does not slide away from the playing
            // video.
            poiAdapter.setOnVideoPlayListener(new PoiViewPagerAdapter.OnVideoPlayListener() {
                @Override
                public void play() {
                    stopAutoPlayThread();
                }
            });
            poiAdapter.setOnImageClickListener(new PoiViewPagerAdapter.OnImageClickListener() {

                @Override
                public void imageClick(boolean bDoubleClick, int position, List<PhotoInfo> onlinePictures) {
                    // A single tap opens the full preview at the tapped position; a double tap
                    // opens the grid of all photos. Both receive the title, package id, local ids
                    // and the online list.
                    if (!bDoubleClick) {
                        Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                        intent.putExtra("clickPos", position);
                        intent.putExtra("title", title);
                        if (poiDetailInfoBean != null) {
                            intent.putExtra("packageId", poiDetailInfoBean.m_nPackageId);
                            intent.putExtra("localPictures", poiDetailInfoBean.m_lLocalPhotoIds);
                        }
                        // The online list is passed as Serializable, so the List implementation
                        // handed to getPicture must be serializable.
                        intent.putExtra("linePictures", (Serializable) onlinePictures);
                        mContext.startActivity(intent);
                    } else {
                        Intent flIntent = new Intent(mContext, ShowImageGridViewActivity.class);
                        flIntent.putExtra("title", title);
                        flIntent.putExtra("packageId", poiDetailInfoBean.m_nPackageId);
                        flIntent.putExtra("localPictures", poiDetailInfoBean.m_lLocalPhotoIds);
                        flIntent.putExtra("linePictures", (Serializable) onlinePictures);
                        mContext.startActivity(flIntent);
                    }
                }
            });
            // Arrows and auto-play only make sense with two or more photos; with one the next
            // arrow keeps its layout visibility.
            if (numPicture > 1) {
                nextImg.setVisibility(View.VISIBLE);
                startAutoPlayThread();
            }
        }
    }

    /**
     * Negative categories are clamped to 0, so category -3 looks for poiphoto_0; an unknown
     * category gives id 0 from getIdentifier and the adapter receives that.
     */
    private void noPicture(POIDetailInfoBean detailInfoBean) {
        if (detailInfoBean.m_nPoiCategory < 0)
            detailInfoBean.m_nPoiCategory = 0;
        int resId = getResources().getIdentifier("poiphoto_" + detailInfoBean.m_nPoiCategory, "drawable", mContext.getPackageName());
        poiAdapter.setNoPic(true, resId);
        mViewPager.setAdapter(poiAdapter);
    }

    /**
     * Sets isInitSharebar first so fillShareBar does not build the bar twice. For the signed-in
     * user's own item it shows the edit-profile entry; for someone else's it shows the follow
     * button and asks whether the signed-in user already follows them.
     */
    public void initShareBar() {
        isInitSharebar = true;
        TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
        if (mInfoItem.m_lBoobuzUserId == SettingUtil.getInstance().getUserId()) {
            View likeView = ViewHolder.get(view, R.id.weight1); // only for the user's own boobuz poi
            likeView.setVisibility(View.VISIBLE);
            View modityInfoView = ViewHolder.get(view, R.id.modifyInfoLayout);
            modityInfoView.setOnClickListener(this);
            modityInfoView.setVisibility(View.VISIBLE);
            // complete the user information
        } else {
            View layoutFollow = ViewHolder.get(view, R.id.layoutFollow);
            layoutFollow.setVisibility(View.VISIBLE);
            layoutFollow.setOnClickListener(this);
            followImg = ViewHolder.get(view, R.id.ivFollow);
            ViewHolder.get(view, R.id.weight1).setVisibility(View.VISIBLE);
            // The follow state is only queried when logged in; isGetFollowersFinish becomes true
            // only inside that callback, and the follow click waits on it.
            if (SettingUtil.getInstance().loginSuccess() != -1) {
                BoobuzLogic.getInstance().isHasFollow(SettingUtil.getInstance().getUserId(), mInfoItem.m_lBoobuzUserId, new BoobuzLogic.FollowCallBack() {
                    @Override
                    public void onCallback(Object o) {
                        // The callback result is cast straight to Boolean, so the follow query
                        // must always return a Boolean here.
                        isFollowed = (Boolean) o;
                        if (isFollowed) {
                            if (followImg != null) {
                                followImg.setImageResource(com.dorlanor.R.drawable.icon_followed_night);
                            }
                        } else {
                            if (followImg != null) {
                                followImg.setImageResource(com.dorlanor.R.drawable.icon_follow_night);
                            }
                        }
                        isGetFollowersFinish = true;
                    }
                });
            }
        }
        View shareView = ViewHolder.get(view, R.id.layoutShare);
        if (shareView != null) {
            shareView.setVisibility(View.VISIBLE);
            shareView.setOnClickListener(this);
        }

        // The like record keys the like on the signed-in user, the owner id used as the place id
        // and the item's original place type; the local database then tells whether it is already
        // liked.
        likeRecordBean = new LikeRecordBean();
        likeRecordBean.setUserId(SettingUtil.getInstance().getUserId());
        likeRecordBean.setPoiId(mInfoItem.m_lBoobuzUserId);
        likeRecordBean.setPoiResourceType(mInfoItem.m_OrigPoitype);
        isLike = LikeOperDb.getInstance().hasLikeRecord(likeRecordBean);
        likeView = ViewHolder.get(view, R.id.photo_like_layout);
        likeImg = ViewHolder.get(view, R.id.photo_ivLike);
        likeProgress = ViewHolder.get(view, R.id.like_progress);
        showLikeNumberText = ViewHolder.get(view, R.id.photo_tvLike);
        likeView.setVisibility(View.VISIBLE);
        likeView.setOnClickListener(this);
        likeView.setVisibility(View.VISIBLE);
        if (isLike) {
            likeImg.setImageResource(com.dorlanor.R.drawable.icon_like_selected_night);
        }

        typedArray.recycle();
    }

    /**
     * Shows read and like counts from the online info, building the share bar first if needed. A
     * like count of 0 leaves the text as it was, so the label or spinner state is not overwritten
     * with "0".
     */
    public void fillShareBar(PoiOnlineInfoBean bean) {
        if (!isInitSharebar)
            initShareBar();
        ViewHolder.get(view, R.id.view_number_layout).setVisibility(View.VISIBLE);
        ViewHolder.get(view, R.id.weight1).setVisibility(View.GONE);
        TextView readValueTv = ViewHolder.get(view, R.id.view_number_text);
        // Numbers are turned into text by concatenating with an empty string.
        readValueTv.setText("" + bean.getReadNum());
        if (bean.getLikeNum() != 0)
            showLikeNumberText.setText("" + bean.getLikeNum());
        ViewHolder.get(view, R.id.view_number_layout).setVisibility(View.VISIBLE);
        ViewHolder.get(view, R.id.weight1).setVisibility(View.GONE);
    }

    /**
     * Flags for a like or dislike request in flight; the like click refuses new requests while
     * either is set, and the handler callbacks clear them.
     */
    private boolean isSendingLike = false;
    private boolean isSendingDislike = false;

    /**
     * Runs on the handler thread once the dislike request ends; a null result means the request
     * failed. Only a JSON reply with code 1 removes the local like record, resets the icon and
     * lowers the count.
     */
    public void dislikeOnLineNumber(String directSocketFunction) {
        likeProgress.setVisibility(View.GONE);
        showLikeNumberText.setVisibility(View.VISIBLE);
        isSendingDislike = false;
        // The spinner is hidden and the flag cleared before the result is checked, so a failure
        // still lets the user try again.
        if (directSocketFunction == null) {
            Tools.showToast(com.dorlanor.R.string.sSendFail);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(directSocketFunction);
                if (jsonObject.getInt("code") == 1) {
                    LikeOperDb.getInstance().deleteLikeRecord(likeRecordBean);
                    TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
                    likeImg.setImageResource(com.dorlanor.R.drawable.icon_like_night);
                    typedArray.recycle();
                    isLike = false;
                    if (showLikeNumberText == null)
                        showLikeNumberText = ViewHolder.get(view, R.id.tvLike);
                    // The count is read back from the label: "5" becomes 4; "1" becomes 0, which
                    // shows the plain like label; text that is not a number also falls back to
                    // that label.
                    String likeValue = showLikeNumberText.getText().toString();
                    try {
                        int likeInt = Integer.parseInt(likeValue);
                        --likeInt;
                        if (likeInt > 0)
                            showLikeNumberText.setText("" + likeInt);
                        else
                            showLikeNumberText.setText(mContext.getString(com.dorlanor.R.string.sLike));
                    } catch (Exception e) {
                        showLikeNumberText.setText(mContext.getString(com.dorlanor.R.string.sLike));
                    }
                } else {
                    Tools.showToast(com.dorlanor.R.string.sSendFail);
                }
            } catch (JSONException e) {
                Tools.showToast(com.dorlanor.R.string.sSendFail);
                e.printStackTrace();
            }
        }
    }

    /**
     * Counterpart of dislikeOnLineNumber for a like: on code 1 it stores the like record locally,
     * sets the selected icon, marks isLike and raises the shown count.
     */
    public void fillOnLineLikeNumber(String directSocketFunction) {
        likeProgress.setVisibility(View.GONE);
        showLikeNumberText.setVisibility(View.VISIBLE);
        isSendingLike = false;
        if (directSocketFunction == null) {
            Tools.showToast(com.dorlanor.R.string.sSendFail);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(directSocketFunction);
                int code = jsonObject.getInt("code");
                if (code == 1) {
                    LikeOperDb.getInstance().addLikeRecord(likeRecordBean);
                    TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
                    likeImg.setImageResource(com.dorlanor.R.drawable.icon_like_selected_night);
                    typedArray.recycle();
                    isLike = true;
                    if (showLikeNumberText == null)
                        showLikeNumberText = ViewHolder.get(view, R.id.tvLike);
                    // Text such as "5" becomes 6; if the label holds a word instead of a number,
                    // parsing fails and the count is set to "1".
                    String likeValue = showLikeNumberText.getText().toString();
                    try {
                        int likeInt = Integer.parseInt(likeValue);
                        ++likeInt;
                        showLikeNumberText.setText("" + likeInt);
                    } catch (Exception e) {
                        showLikeNumberText.setText("1");
                    }
                } else {
                    Tools.showToast(com.dorlanor.R.string.sSendFail);
                }
            } catch (JSONException e) {
                Tools.showToast(com.dorlanor.R.string.sSendFail);
                e.printStackTrace();
            }
        }
    }


    /**
     * Keeps the arrows in step with the page: the last page hides next, the first hides previous,
     * middle pages show both. The adapter is also told the current position.
     */
    private ViewPager.OnPageChangeListener viewPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (position == numPicture - 1) {
                nextImg.setVisibility(View.GONE);
                preImg.setVisibility(View.VISIBLE);
            } else if (position == 0) {
                nextImg.setVisibility(View.VISIBLE);
                preImg.setVisibility(View.GONE);
            } else {
                nextImg.setVisibility(View.VISIBLE);
                preImg.setVisibility(View.VISIBLE);
            }
            if (poiAdapter != null)
                poiAdapter.setCurrentPosition(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    /**
     * Stops auto-play, then advances one page and wraps with the modulus, so on 3 photos page 2
     * goes to 0.
     */
    public void clickNextImg() {
        stopAutoPlayThread();
        mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % numPicture);
    }

    /**
     * Stops auto-play and goes back one page using the same modulus as clickNextImg.
     */
    public void clickPreImg() {
        stopAutoPlayThread();
        mViewPager.setCurrentItem((mViewPager.getCurrentItem() - 1) % numPicture);
    }

    /**
     * Title passed to the preview and grid screens; set in initView and maybe replaced in
     * getPicture.
     */
    private String title;

    @Override
    public void onClick(View view) {
        // Dispatch by view id; the like, follow and share branches check the network or the login
        // before doing anything.
        switch (view.getId()) {
            case R.id.preImg:
                stopAutoPlayThread();
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() - 1) % numPicture);
                break;
            case R.id.nextImg:
                stopAutoPlayThread();
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % numPicture);
                break;
            case R.id.taxi_icon_btn:
                if (callBack != null)
                    callBack.onCallBack(view.getId());
                break;
            case R.id.photo_like_layout:
                // Checks are done in order: network, a request already in flight, then the code 51
                // case; each failure shows a toast and sends nothing.
                if (!Utils.isNetworkConnected()) {
                    Tools.showToast(com.dorlanor.R.string.sAlertNetError);
                    return;
                }
                if (isSendingLike || isSendingDislike) {
                    Tools.showToast(com.dorlanor.R.string.sProcessing);
                    return;
                }
                if (informationCode == 51) {
                    Tools.showToast(com.dorlanor.R.string.sNoPersoanlPage);
                    return;
                }
                // The spinner replaces the count until the handler receives the result and
                // restores them.
                likeProgress.setVisibility(View.VISIBLE);
                showLikeNumberText.setVisibility(View.GONE);
                if (isLike) {
                    isSendingDislike = true;
                    // The callback may run off the UI thread, so the result is posted to mHanler;
                    // a reply flagged as failed is turned into null, which the handler shows as a
                    // send failure.
                    HttpServicesImp.getInstance().dislikeOnLinePoi(poiDetailInfoBean.m_lBoobuzUserId, 3, new HttpServicesImp.HttpRequestCallBack2() {
                        @Override
                        public void onSuccess(String result, boolean success) {
                            String s = !success ? null : result;
                            mHanler.sendMessage(mHanler.obtainMessage(ONLINE_DISLIKENUMBER, s));
                        }

                        @Override
                        public void onFailure(HttpException exception, String result) {
                            mHanler.sendMessage(mHanler.obtainMessage(ONLINE_DISLIKENUMBER, null));
                        }
                    });
                } else {
                    isSendingLike = true;
                    HttpServicesImp.getInstance().likeOnlinePoi(mInfoItem.m_lBoobuzUserId, 3, new HttpServicesImp.HttpRequestCallBack2() {
                        @Override
                        public void onSuccess(String result, boolean success) {
                            String s = !success ? null : result;
                            mHanler.sendMessage(mHanler.obtainMessage(ONLINE_LIKENUMBER, s));
                        }

                        @Override
                        public void onFailure(HttpException exception, String result) {
                            mHanler.sendMessage(mHanler.obtainMessage(ONLINE_LIKENUMBER, null));
                        }
                    });
                }
                break;
            case R.id.modifyInfoLayout:
                if (Tools.isNetworkConnected()) {
                    Tools.jumpToPersonalPage(mContext);
                } else {
                    Tools.showToast(com.dorlanor.R.string.sGPRSNetException);
                }
                break;
            case R.id.layoutFollow:
                if (!Utils.isNetworkConnected()) {
                    Tools.showToast(com.dorlanor.R.string.sAlertNetError);
                    return;
                }
                long userId = SettingUtil.getInstance().loginSuccess();
                // A profile type of 0 means no personal page can be followed; otherwise the user
                // must be logged in and the initial follow query must have finished.
                if (poiDetailInfoBean.m_nBoobuzProfileType == 0) {
                    Tools.showToast(com.dorlanor.R.string.sNoPersoanlPage);
                } else if (userId > 0) {
                    if (!isGetFollowersFinish) {
                        Tools.showToast(com.dorlanor.R.string.sProcessing);
                    } else {
                        // The typed array is handed to the follow helpers, which recycle it in
                        // both their success and failure callbacks.
                        TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
                        if (isFollowed)
                            cancelFolloewr(typedArray);
                        else
                            addMyFollower(typedArray);
                    }
                } else {
                    Tools.showToast(com.dorlanor.R.string.sFriendLogin);
                }
                break;
            case R.id.layoutShare:
                if (mInfoItem != null) {
                    if (SettingUtil.getInstance().getUserId() <= 0L) {
                        Tools.showToast(com.dorlanor.R.string.sFriendLogin);
                    } else {
                        // The profile content of the online info is copied into the item's address
                        // before the share message is built from it.
                        if (onlinePoiInfoBean != null && onlinePoiInfoBean.getProfile() != null) {
                            String content = onlinePoiInfoBean.getProfile().getContent();
                            mInfoItem.poiAddress = content;
                        }
                        // fillUserInfo's callback writes nickname and avatar onto mInfoItem, the
                        // same object serialized by getShareMsgJson below.
                        Tools.fillUserInfo(mContext, mInfoItem.m_lBoobuzUserId, null, null, new SetUserInfoCallBack() {
                            @Override
                            public void setUserInfo(String nickName, String userAvatar, long boobuzId) {
                                mInfoItem.nickName = nickName;
                                mInfoItem.userAvatar = userAvatar;
                            }
                        });
                        String info = ToJsonUtils.getShareMsgJson(mInfoItem);
                        // The share is sent by opening the group creation screen with the JSON
                        // message and the bPoi flag.
                        Intent intent = new Intent(mContext, CreateGroupActivity.class);
                        intent.putExtra("bPoi", true);
                        intent.putExtra("content", info);
                        mContext.startActivity(intent);
                    }
                }
                break;
              case R.id.action_page:
              case R.id.action_moment:
              case R.id.action_place:
              case R.id.action_review:
              // The five action tabs are only reported to the callback; the caller can then
              // highlight the tab with changeSelectBar.
              case R.id.action_setting:
                  if (callBack != null) {
                      callBack.onCallBack(view.getId());
                  }
                  break;
        }
    }

    /**
     * Lets a caller set the followed icon after a follow done elsewhere; the isFollowed field is
     * left unchanged.
     */
    public void followSuccess() {
        if (followImg != null) {
            followImg.setImageResource(com.dorlanor.R.drawable.icon_followed_night);
        }
    }

    public void cancelFollow() {
        if (followImg != null) {
            followImg.setImageResource(com.dorlanor.R.drawable.icon_follow_night);
        }
    }

    /**
     * Sends the unfollow request for the shown owner; only a successful reply removes that owner
     * from the local follower table, clears isFollowed and resets the icon.
     */
    private void cancelFolloewr(final TypedArray typedArray) {
        final long userId = poiDetailInfoBean.m_lBoobuzUserId;
        HttpServicesImp.getInstance().cancelFollow(SettingUtil.getInstance().getUserId(),
                poiDetailInfoBean.m_lBoobuzUserId, new HttpServicesImp.HttpRequestCallBack() {
                    @Override
                    public void onSuccess(String result, boolean success) {
                        if (success) {
                            FollowerOperDb.getInstance().removeFollower(userId);
                            isFollowed = false;
                            Tools.showToast(com.dorlanor.R.string.sUnfollowSuccess);
                            if (followImg != null)
                                followImg.setImageResource(com.dorlanor.R.drawable.icon_follow_night);
                        }
                        typedArray.recycle();
                    }

                    @Override
                    public void onFailure(HttpException exception, String result) {
                        typedArray.recycle();
                    }
                });
    }

    /**
     * Sends the follow request; on success it broadcasts the follower.action.change intent, marks
     * the state, sets the icon and reloads the whole follower list into the local table.
     */
    private void addMyFollower(final TypedArray typedArray) {
        HttpServicesImp.getInstance().addAsMyFollower(SettingUtil.getInstance().getUserId(),
                poiDetailInfoBean.m_lBoobuzUserId, new HttpServicesImp.HttpRequestCallBack() {

                    @Override
                    public void onSuccess(String result, boolean success) {
                        if (success) {
                            Tools.showToast(com.dorlanor.R.string.sFollowSuccess);

                            Intent intent = new Intent();
                            intent.setAction("follower.action.change");
                            SynoriaApplication.getInstance().sendBroadcast(intent);

                            isFollowed = true;
                            if (followImg != null)
                                followImg.setImageResource(com.dorlanor.R.drawable.icon_followed_night);
                            BoobuzLogic.getInstance().getMyFollowers(new BoobuzLogic.FollowCallBack() {
                                @Override
                                public void onCallback(Object o) {
                                    // A null follower list leaves the local table as it was.
                                    if (o != null) {
                                        List<FollowerBean> followers = (List<FollowerBean>) o;
                                        FollowerOperDb.getInstance().saveOrUpdateAll(followers);
                                    }
                                }
                            });
                        }
                        typedArray.recycle();
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        typedArray.recycle();
                    }
                });
    }

    /**
     * Message codes for mHanler: a page change from auto-play, and the results of the like and
     * dislike requests.
     */
    private final int PIC_CHANGE = 10;
    private final int ONLINE_LIKENUMBER = 11;
    private final int ONLINE_DISLIKENUMBER = 17;
    /**
     * A Handler built with no Looper binds to the thread that creates this view, so the timer
     * thread and network callbacks reach the views through it.
     */
    Handler mHanler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only the like and dislike messages carry a string; the page change message carries
            // the page index in arg1 and a null obj.
            String result = (String) msg.obj;
            switch (msg.what) {
                case PIC_CHANGE:
                    mViewPager.setCurrentItem(msg.arg1);
                    break;
                case ONLINE_LIKENUMBER:
                    fillOnLineLikeNumber(result);
                    break;
                case ONLINE_DISLIKENUMBER:
                    dislikeOnLineNumber(result);
                    break;
            }
        }
    };

    /**
     * Any touch on the pager stops auto-play for good; returning false lets the pager still handle
     * the swipe itself.
     */
    private OnTouchListener viewPageTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View arg0, MotionEvent arg1) {

            isPlaying = false;
            stopAutoPlayThread();
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            return false;
        }
    };
    /**
     * Set only by the follow-state callback in initShareBar; until then follow clicks show the
     * processing toast.
     */
    private boolean isGetFollowersFinish = false;
    private boolean isInitSharebar = false;
    private boolean isPlaying = false;

    /**
     * Each run posts the next page: with 3 photos, picturePos 0, 1, 2, 3 shows pages 0, 1, 2, 0,
     * one step every 1500 ms.
     */
    public class AutoPlayTask extends TimerTask {

        @Override
        public void run() {
            mHanler.sendMessage(mHanler.obtainMessage(PIC_CHANGE, picturePos % numPicture, 0));
            picturePos++;
        }
    }

    /**
     * A fresh Timer is made on each start because a cancelled one cannot be scheduled again;
     * isPlaying prevents two timers running at once. picturePos resets, so playback restarts from
     * the first page with no delay.
     */
    public void startAutoPlayThread() {
        if (numPicture > 1 && !isPlaying) {
            isPlaying = true;
            picturePos = 0;
            timer = new Timer();
            autoTask = new AutoPlayTask();
            timer.schedule(autoTask, 0, 1500);
        }
    }

    private Timer timer = new Timer();

    /**
     * Cancelling the timer ends its thread and drops the pending task; restarting needs
     * startAutoPlayThread.
     */
    public void stopAutoPlayThread() {
        isPlaying = false;
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * Teardown: the timer is set to null so the later stop and touch null checks do nothing, and
     * pending page-change messages are removed so the handler does not touch the cleared pager.
     */
    public void recyclerView() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        autoTask = null;
        mViewPager = null;
        if (poiAdapter != null) {
            poiAdapter.recycleView();
            poiAdapter = null;
        }
        onlinePoiInfoBean = null;
        onlinePictures = null;
        poiDetailInfoBean = null;
        mHanler.removeMessages(PIC_CHANGE);
    }

    /**
     * Highlights one action tab by giving it the theme drawable at index 114 and the others the
     * one at index 115; an unknown id changes nothing. The tab fields must have been set by
     * initActionBar, which only happens for a non-zero owner id.
     */
    public void changeSelectBar(int id){
        TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
        
        switch (id){
            case R.id.action_page:
                actionMoment.setBackgroundDrawable(typedArray.getDrawable(115));
                actionPage.setBackgroundDrawable(typedArray.getDrawable(114));
                actionPlace.setBackgroundDrawable(typedArray.getDrawable(115));
                actionReview.setBackgroundDrawable(typedArray.getDrawable(115));
                actionSetting.setBackgroundDrawable(typedArray.getDrawable(115));
                break;
            case R.id.action_moment:
                actionMoment.setBackgroundDrawable(typedArray.getDrawable(114));
                actionPage.setBackgroundDrawable(typedArray.getDrawable(115));
                actionPlace.setBackgroundDrawable(typedArray.getDrawable(115));
                actionReview.setBackgroundDrawable(typedArray.getDrawable(115));
                actionSetting.setBackgroundDrawable(typedArray.getDrawable(115));
                break;
            case R.id.action_place:
                actionPage.setBackgroundDrawable(typedArray.getDrawable(115));
                actionMoment.setBackgroundDrawable(typedArray.getDrawable(115));
                actionPlace.setBackgroundDrawable(typedArray.getDrawable(114));
                actionReview.setBackgroundDrawable(typedArray.getDrawable(115));
                actionSetting.setBackgroundDrawable(typedArray.getDrawable(115));
                break;
            case R.id.action_review:
                actionMoment.setBackgroundDrawable(typedArray.getDrawable(115));
                actionPage.setBackgroundDrawable(typedArray.getDrawable(115));
                actionPlace.setBackgroundDrawable(typedArray.getDrawable(115));
                actionReview.setBackgroundDrawable(typedArray.getDrawable(114));
                actionSetting.setBackgroundDrawable(typedArray.getDrawable(115));
                break;
            case R.id.action_setting:
                actionMoment.setBackgroundDrawable(typedArray.getDrawable(115));
                actionPage.setBackgroundDrawable(typedArray.getDrawable(115));
                actionPlace.setBackgroundDrawable(typedArray.getDrawable(115));
                actionReview.setBackgroundDrawable(typedArray.getDrawable(115));
                actionSetting.setBackgroundDrawable(typedArray.getDrawable(114));
                break;
            default :
                break;
        }
        typedArray.recycle();
    }

    /**
     * Shows the setting tab that initActionBar hid when no contact record existed; it does nothing
     * when the action bar was never built.
     */
    public void showActionSetting(){
        if (actionSetting != null)
            actionSetting.setVisibility(VISIBLE);
    }

}
