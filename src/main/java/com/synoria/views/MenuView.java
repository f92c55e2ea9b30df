/*
 * A RelativeLayout side menu that inflates a settings and profile layout and turns taps on its
 * rows into Activity launches, setting changes, server updates and usage records. The constructors
 * inflate the layout and wire the rows to this view through initView and initListener; callers
 * then refresh the header and labels with initMenuView, setLanguage, setUseName and setUseAvatar.
 * initData fills listData on a background thread with unread chat sessions and notifications,
 * newest first, and onItemClick and onItemLongClick index that same list with a one-slot offset.
 * Notification taps go through clickNotification and replyAndLikeComm, which parse the JSON body
 * and hand off to jumpToMap or jump2BoobuzPage to open MapActivity with a highlighted item plus a
 * related list. The public-visibility switch is a two-request server update in setIsVisible, and
 * its callbacks own the switch image, the saved setting and the loading dialog the caller showed.
 */
package com.synoria.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.utils.tools.SwitchAppUtils;
import com.synoria.CTopWnd;
import com.synoria.bean.SearchResultItem;
import com.synoria.buz.login.activitys.LoginActivity;
import com.synoria.chat.activitys.CallcenterChatActivity;
import com.synoria.chat.activitys.MultiChatActivity;
import com.synoria.chat.activitys.NewChatActivity;
import com.synoria.chat.activitys.SingleChatActivity;
import com.synoria.chat.logic.PermissionSetLogic;
import com.synoria.chat.logic.SessionLogic;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.utils.Const;
import com.synoria.db.ContactOperDb;
import com.synoria.db.NotificationOperDb;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.BoobuzMatchActivity;
import com.synoria.map.DownloadMoreBoobuzAppActivity;
import com.synoria.map.LanguageActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.OrderFragmentActivity;
import com.synoria.map.QrPreviewActivity;
import com.synoria.map.ShareActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.MenuBean;
import com.synoria.map.bean.NotificationBean;
import com.synoria.map.bean.StartAppStateBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.NotificationLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.StaticRecordLogic;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.DialogUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.worldlist.MapDownloadActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.lidroid.xutils.exception.HttpException;
import com.dorlanor.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuView extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    /**
     * Context given to the constructor; used for inflation, string lookups and the startActivity
     * calls, and cast to Activity in HideDrawerMenu and showDrawerMenu, which throw
     * ClassCastException if it is not an Activity.
     */
    private Context mContext;
    /**
     * Public-visibility row; hidden when the stored user id is negative in initView, and when it
     * is not above 0 in initMenuView.
     */
    private LinearLayout buz_public_view;
    /**
     * Contact-visibility row; same visibility rules as buz_public_view. setIsVisible also calls
     * performClick on it, which works even while it is GONE.
     */
    private LinearLayout buz_contact_view;
    private ImageView isPublicImg;
    private ImageView isContactImg;
    /**
     * Label views found in initView; setLanguage reloads their text from string resources so they
     * follow a language change without re-inflating.
     */
    private TextView downloadMapTv, downloadMoreAppTv, shareAppTv, publilcTv, contactTv, contactTipTv,
            questionTv, currencyTv, currencyValueTv, languageTv, languageValueTv;
    public TextView userNameView;
    /**
     * Indexed directly with the saved language and currency settings, so those settings must be
     * valid indices; an out-of-range value throws ArrayIndexOutOfBoundsException in initView and
     * setLanguage.
     */
    private String[] languageArr, currencyArrs;
    /**
     * Copies of the saved language and currency indices, refreshed in initView and setLanguage
     * just before they index languageArr and currencyArrs.
     */
    private int language, currency;
    public SimpleDraweeView userPhotoView;
    private ImageView mapImg;//切换到地图
    private ImageView bookingImg;//切换到Booking
    private ImageView tripImg;//切换到trip
    private ImageView QRCodeImg;//二维码
    private View switchToMap, switchToBooking, switchToTrip;
    private ImageView nextImg;//下一步
    private TextView menu_personal_page;    //专场介绍页
    private View topView;
    private SimpleDraweeView topImageView;
    /**
     * Written later by the runnable each constructor posts to zorroHandler, so it reads 0 until
     * that runnable has run; the map-download paths query CTopWnd.GetMapCenterPackageId again when
     * tapped instead.
     */
    private int mapPackageID = 0;
    private View menuLayoutView;
    /**
     * Reused by the top_view branch of onClick for the login Intent; other branches build their
     * own local Intents.
     */
    private Intent intent;
    /**
     * Rows behind onItemClick and onItemLongClick, replaced wholesale by the initData background
     * task; adapter position p maps to index p - 1.
     */
    List<MenuBean> listData;
    /**
     * Stored by setTopImageContent together with the top image URL.
     */
    private RecommendPOIBean recommendPOIBean;
    /**
     * Local copy of SettingUtil.isShowMeOnMap: seeded in initView, flipped and written back by the
     * contact row, and read by setIsVisible to decide whether the contact row must be switched on
     * too.
     */
    private boolean isShowMeOnMap;
    /**
     * Set to true the first time setUseAvatar receives a non-null bitmap; nothing here sets it
     * back to false.
     */
    private boolean ishavePhoto;
    /**
     * Root of the inflated menu_view layout, attached as this layout's child at the end of
     * initView.
     */
    View view = null;
    /**
     * Latest checkbox state reported by MapVisibleTipDialog; saved with setVisibleTip only when
     * the dialog's agree button is tapped.
     */
    private boolean visibletip;

    /**
     * Constructor used when the view is inflated from XML; the package id lookup is posted to
     * zorroHandler so it runs on that handler's thread, and initView runs at once without waiting
     * for it.
     */
    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                mapPackageID = CTopWnd.GetMapCenterPackageId();
            }
        });
        initView();
    }

    /**
     * Constructor used when the view is created in code; it follows the same path as the XML
     * constructor, just without attributes.
     */
    public MenuView(Context context) {
        super(context);
        mContext = context;
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                mapPackageID = CTopWnd.GetMapCenterPackageId();
            }
        });
        initView();
    }

    /**
     * Builds the whole menu: looks up every view it needs by id, sets click listeners, shows or
     * hides the login-only rows, seeds both switch images and the language and currency values
     * from SettingUtil, then attaches the inflated tree.
     */
    private void initView() {
        languageArr = getResources().getStringArray(R.array.language_type);
        currencyArrs = getResources().getStringArray(R.array.currency_type);
        // Inflated with a null parent, so the root layout's own layout params are not applied
        // during inflation; the tree is attached by addView at the end of this method.
        view = LayoutInflater.from(mContext).inflate(com.synoria.buz.R.layout.menu_view, null);
        menuLayoutView = view.findViewById(com.synoria.buz.R.id.menu_layout);
        topView = view.findViewById(com.synoria.buz.R.id.top_view);
        topImageView = (SimpleDraweeView) view.findViewById(com.synoria.buz.R.id.buz_menu_top_image);
        userPhotoView = (SimpleDraweeView) view.findViewById(com.synoria.buz.R.id.user_photo);
        userNameView = (TextView) view.findViewById(com.synoria.buz.R.id.user_name);
        mapImg = (ImageView) view.findViewById(com.synoria.buz.R.id.img_switch_to_map);
        bookingImg = (ImageView) view.findViewById(com.synoria.buz.R.id.img_switch_to_booking);
        tripImg = (ImageView) view.findViewById(com.synoria.buz.R.id.img_switch_to_trip);
        switchToMap = view.findViewById(com.synoria.buz.R.id.ll_switch_to_map);
        switchToTrip = view.findViewById(com.synoria.buz.R.id.ll_switch_to_trip);
        switchToBooking = view.findViewById(com.synoria.buz.R.id.ll_switch_to_booking);
        QRCodeImg = (ImageView) view.findViewById(com.synoria.buz.R.id.imageview_qr);
        nextImg = (ImageView) view.findViewById(com.synoria.buz.R.id.user_next);
        menu_personal_page = (TextView) view.findViewById(com.synoria.buz.R.id.menu_personal_page);
        // These rows have no field of their own; onClick tells them apart by view id.
        view.findViewById(com.synoria.buz.R.id.buz_map_download_view).setOnClickListener(this);
        view.findViewById(com.synoria.buz.R.id.buz_question_view).setOnClickListener(this);
        view.findViewById(com.synoria.buz.R.id.buz_language_view).setOnClickListener(this);
        view.findViewById(com.synoria.buz.R.id.buz_download_more_app_view).setOnClickListener(this);
        view.findViewById(com.synoria.buz.R.id.buz_share_and_update_view).setOnClickListener(this);
        view.findViewById(com.synoria.buz.R.id.buz_currency_view).setOnClickListener(this);
        view.findViewById(com.synoria.buz.R.id.buz_order_view).setOnClickListener(this);

        buz_public_view = (LinearLayout) view.findViewById(com.synoria.buz.R.id.buz_public_view);
        buz_contact_view = (LinearLayout) view.findViewById(com.synoria.buz.R.id.buz_contact_view);
        // A user id of 0 passes this test and shows the rows, while initMenuView requires an id
        // above 0, so the two can disagree for id 0.
        if (SettingUtil.getInstance().getUserId() < 0) {
            buz_public_view.setVisibility(View.GONE);
            buz_contact_view.setVisibility(View.GONE);
        } else {
            buz_public_view.setVisibility(View.VISIBLE);
            buz_contact_view.setVisibility(View.VISIBLE);
        }
        // Listeners are set even when the rows are GONE; the rows cannot be tapped while hidden,
        // but performClick from setIsVisible still reaches onClick.
        buz_public_view.setOnClickListener(this);
        buz_contact_view.setOnClickListener(this);
        isPublicImg = (ImageView) view.findViewById(com.synoria.buz.R.id.buz_public_switch_img);
        isContactImg = (ImageView) view.findViewById(com.synoria.buz.R.id.buz_contact_switch_img);
        // Seeded from the saved isPublic flag; afterwards this image is changed only by the
        // setIsVisible callbacks after the server answers.
        if (SettingUtil.getInstance().getIsPublic()) {
            isPublicImg.setImageResource(R.drawable.assist_setting_switcher_on);
        } else {
            isPublicImg.setImageResource(R.drawable.assist_setting_switcher_off);
        }

        // Image and isShowMeOnMap are set together here so the first tap on the contact row flips
        // from the saved state.
        if (SettingUtil.getInstance().isShowMeOnMap()) {
            isContactImg.setImageResource(R.drawable.assist_setting_switcher_on);
            isShowMeOnMap = true;
        } else {
            isContactImg.setImageResource(R.drawable.assist_setting_switcher_off);
            isShowMeOnMap = false;
        }

        downloadMapTv = (TextView) view.findViewById(com.synoria.buz.R.id.buz_map_download_tv);
        downloadMoreAppTv = (TextView) view.findViewById(com.synoria.buz.R.id.buz_download_more_app_tv);
        questionTv = (TextView) view.findViewById(com.synoria.buz.R.id.buz_question_tv);
        currencyTv = (TextView) view.findViewById(com.synoria.buz.R.id.buz_currency_tv);
        currencyValueTv = (TextView) view.findViewById(com.synoria.buz.R.id.buz_currency_value_tv);
        languageTv = (TextView) view.findViewById(com.synoria.buz.R.id.buz_language_tv);
        languageValueTv = (TextView) view.findViewById(com.synoria.buz.R.id.buz_language_value);
        shareAppTv = (TextView) view.findViewById(com.synoria.buz.R.id.buz_share_and_update_tv);
        publilcTv = (TextView) view.findViewById(com.synoria.buz.R.id.buz_public_tv);
        contactTv = (TextView) view.findViewById(com.synoria.buz.R.id.buz_contact_tv);
        contactTipTv = (TextView) view.findViewById(com.synoria.buz.R.id.buz_contact_tip_tv);
        // Indexes read here drive the value labels, e.g. a saved language of 2 shows
        // languageArr[2].
        language = SettingUtil.getInstance().getLanguage();
        currency = SettingUtil.getInstance().getCurrency();
        languageValueTv.setText(languageArr[language]);
        currencyValueTv.setText(currencyArrs[currency]);
        if (SettingUtil.getInstance().isShowMeOnMap()) {
            isContactImg.setImageResource(R.drawable.assist_setting_switcher_on);
            isShowMeOnMap = true;
        } else {
            isContactImg.setImageResource(R.drawable.assist_setting_switcher_off);
            isShowMeOnMap = false;
        }

        // initListener dereferences views found above, so it must run after the findViewById calls
        // or it throws NullPointerException; addView comes last so the tree is complete when
        // attached.
        initListener();
        addView(view);
    }

    /**
     * Sets the top image to a 16:9 height for width w using integer math, e.g. w = 1080 gives 1080
     * * 9 / 16 = 9720 / 16 = 607 (607.5 truncated). It needs topImageView to already have layout
     * params.
     */
    public void initTopImageHeight(int w) {
        int height = w * 9 / 16;
        ViewGroup.LayoutParams imageParam = topImageView.getLayoutParams();
        imageParam.height = height;
        topImageView.setLayoutParams(imageParam);
    }

    /**
     * Starts an asynchronous image load of sURL into the top image with Fresco's helper and keeps
     * the bean passed with it.
     */
    public void setTopImageContent(String sURL, RecommendPOIBean recommendPOIBean) {
        ImageLoader.loadImage(topImageView, sURL);
        this.recommendPOIBean = recommendPOIBean;
    }

    /**
     * synchronized here locks this view only while the task is created and started; the work runs
     * later in doInBackground, which synchronizes on the AsyncTask object itself, not on this
     * view.
     */
    public synchronized void initData() {
        new AsyncTask<String, Void, List<MenuBean>>() {
            @Override
            protected synchronized List<MenuBean> doInBackground(String... params) {
                // listData is replaced at the start of the background run, so a tap while the task
                // runs sees an empty or partly filled list.
                listData = new ArrayList<>();
                List<MenuBean> notices = new ArrayList<>();
                // Both queries return unread items; null or empty results are skipped by the
                // checks below, leaving listData empty.
                List<ChatSessionBean> chatDatas = SessionLogic.getInstance().getTop6UnreadSessionMsgs();
                List<NotificationBean> notifications = NotificationOperDb.getInstance().getTop6UnreadNotifications();
                //数据排序
                notices.clear();
                if (chatDatas != null && chatDatas.size() > 0) {
                    notices.addAll(chatDatas);
                }

                if (notifications != null && notifications.size() > 0) {
                    notices.addAll(notifications);
                }

                if (notices != null && notices.size() > 0) {
                    // Sorts newest first by comparing rhs to lhs, e.g. times 5, 9 and 7 come out
                    // as 9, 7, 5; Long.compare avoids the overflow a subtraction could give.
                    Collections.sort(notices, new Comparator<MenuBean>() {
                        @Override
                        public int compare(MenuBean lhs, MenuBean rhs) {
                            return Long.compare(rhs.getTime(), lhs.getTime());
                        }
                    });
                    listData.addAll(notices);
                }

                if (listData != null && listData.size() > 0) {
                    // A list longer than 100 is cut to its first 99 entries (indices 0 to 98), and
                    // subList returns a view backed by the ArrayList; a list of exactly 100 is
                    // kept whole.
                    if (listData.size() > 100) {
                        listData = listData.subList(0, 99);
                    }
                }
                return listData;
            }

            // The result list goes no further than super here; the field listData, already
            // assigned in doInBackground, is what the click handlers read.
            @Override
            protected synchronized void onPostExecute(final List<MenuBean> listData) {
                super.onPostExecute(listData);
            }
        }.execute("hkjshk");
    }

    /**
     * Opens the target of a tapped row: chat sessions open the chat screen for their type,
     * notifications navigate and are then cleared, and StartAppStateBean rows run the action for
     * their message code and record it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listData != null && listData.size() > 0) {
            // Position 0 has no row in listData; position 1 maps to listData.get(0), position 3 to
            // listData.get(2).
            if (position - 1 < 0) {
                return;
            }
            MenuBean menuBean = listData.get(position - 1);
            if (menuBean instanceof ChatSessionBean) {
                ChatSessionBean bean = (ChatSessionBean) menuBean;
                // getChatType() must not be null or equals throws; a chat type other than the
                // three handled ones does nothing.
                if (bean.getChatType().equals("chat")) {
                    Intent intent = new Intent(mContext, SingleChatActivity.class);
                    // Single chat is opened with the sender's id and nickname; the group and
                    // call-center branches pass the whole bean instead.
                    intent.putExtra("toUserId", bean.getFromUserId());
                    intent.putExtra("toUserNickname", bean.getFromUserNickName());
                    mContext.startActivity(intent);
                } else if (bean.getChatType().equals("groupChat")) {
                    Intent intent = new Intent(mContext, MultiChatActivity.class);
                    intent.putExtra("ChatSessionBean", bean);
                    mContext.startActivity(intent);
                } else if (bean.getChatType().equals("callcenterChat")) {
                    // The Intent names its component through the application context, but it is
                    // still started with mContext.
                    Intent intent = new Intent(SynoriaApplication.getInstance(), CallcenterChatActivity.class);
                    intent.putExtra("ChatSessionBean", bean);
                    mContext.startActivity(intent);
                }
            } else if (menuBean instanceof NotificationBean) {
                NotificationBean bean = (NotificationBean) menuBean;
                // Navigation runs first; then the system notification is cancelled, the related
                // moment record deleted and the row marked read, so these steps run even when
                // clickNotification fails to parse the body.
                clickNotification(bean.getMsgBody());
                Tools.cancelNotification(bean.getNotificationId(), mContext);
                NotificationOperDb.getInstance().deletePublishMoment(bean.getMsgTypeId(), bean.getMsgBody());
                NotificationOperDb.getInstance().unreadToReaded(bean.getId(), bean.getMsgType());
            } else if (menuBean instanceof StartAppStateBean) {
                StartAppStateBean startAppStateBean = (StartAppStateBean) menuBean;
                int msgType = startAppStateBean.getMsgType();
                // 0 means nothing is recorded; each handled code sets state to its own value and
                // is recorded after the switch.
                int state = 0;
                switch (msgType) {
                    case 100000003: {
                        state = 100000003;
                        Intent mapIntent = new Intent(mContext, MapActivity.class);
                        mapIntent.putExtra("fromMenuView", 1);
                        mContext.startActivity(mapIntent);
                        break;
                    }
                    // This code is only recorded; no screen is opened.
                    case 100000004:
                        state = 100000004;
                        break;
                    case 100000005:
                        state = 100000005;
                        // clickback may be null, in which case only the usage record happens.
                        if (clickback != null) {
                            clickback.onClick(100000005);
                        }
                        break;
                    case 100000006:
                        state = 100000006;
                        if (clickback != null) {
                            clickback.onClick(100000006);
                        }
                        break;
                    case 100000007: {//分享好友
                        state = 100000007;
                        Intent shareIntent = new Intent(mContext, ShareActivity.class);
                        mContext.startActivity(shareIntent);
                        break;
                    }
                    case 100000008: {
                        // not logged in: open login, otherwise open the call center chat
                        if (SettingUtil.getInstance().getUserId() < 0) {
                            Intent loginIntent = new Intent(mContext, LoginActivity.class);
                            loginIntent.putExtra("showPos", 1);
                            mContext.startActivity(loginIntent);
                        } else {
                            // The call-center room is built in code with fixed values; onClick's
                            // buz_question_view branch builds the same room and session the same
                            // way, so a change to one should be made to both.
                            CallCenterRoomBean bean = new CallCenterRoomBean();
                            bean.setCallcenterID(1L);
                            bean.setCallcenterJID("team@callcenter.chat.example");
                            bean.setCallcenterName("sCallCenterGroup1");
                            bean.setCallcenterRole(Const.CALLCENTER_ROLE_VISTOR);
                            bean.setCallcenterType(Const.CALLCENTER_TYPE_WORLD);
                            bean.setToUserId(3378404L);

                            Intent chatIntent = new Intent(mContext, CallcenterChatActivity.class);

                            ChatSessionBean sessionBean = new ChatSessionBean();
                            sessionBean.setRoomJid(bean.getCallcenterJID());
                            sessionBean.setRoomName(bean.getCallcenterName());
                            // The session carries the current user's id as toUserId, while the
                            // room bean carries its own fixed target id.
                            sessionBean.setToUserId(SettingUtil.getInstance().getUserId());
                            sessionBean.setRoomID(bean.getCallcenterID());
                            sessionBean.setContent("");
                            sessionBean.setType("msg_type_text");
                            sessionBean.setIsdispose("0");
                            sessionBean.setChatType("callcenterChat");
                            sessionBean.setNotReadCount(0);
                            sessionBean.setTime(DateUtils.getCurrTime());

                            chatIntent.putExtra("ChatSessionBean", sessionBean);
                            chatIntent.putExtra("CallCenterRoomBean", bean);
                            chatIntent.putExtra("softinput", true);
                            mContext.startActivity(chatIntent);
                        }
                        // Recorded whether the login screen or the chat was opened.
                        state = 100000008;
                        break;
                    }
                    case 100000012: {//下载离线地图
                        state = 100000012;
                        // The package id is read again at tap time instead of using mapPackageID,
                        // so it reflects the current map center.
                        int centerPackageId = CTopWnd.GetMapCenterPackageId();
                        Intent downloadIntent = new Intent(mContext, MapDownloadActivity.class);
                        downloadIntent.putExtra("mapPackageId", centerPackageId);
                        mContext.startActivity(downloadIntent);
                        break;
                    }
                    default:
                        break;
                }
                if (state != 0) {
                    StaticRecordLogic.getInstance().addRecord(state);
                }
            }
        }
    }

    /**
     * Set language and re-display text.
     */
    public void setLanguage() {
        // Re-applies each label from its string resource so a changed language shows without
        // rebuilding the view; the user name is reset to the login prompt only when the stored id
        // is below 1, leaving a real nickname untouched.
        downloadMapTv.setText(R.string.sMapDownload);
        downloadMoreAppTv.setText(R.string.sDownloadMoreBoobuzApp);
        questionTv.setText(R.string.sQuestions);
        shareAppTv.setText(R.string.sShareTheApp);
        publilcTv.setText(R.string.sShowMyAvatarOnMap);
        contactTv.setText(R.string.sShowMyAvatarOnMapContact);
        contactTipTv.setText(R.string.sShowMeOnMapTip1);
        if (SettingUtil.getInstance().getUserId() < 1) {
            userNameView.setText(R.string.sTipTop1Login);
        }
        languageTv.setText(R.string.sLanguage);
        currencyTv.setText(R.string.sCurrency);

        // Reloads both indexes because LanguageActivity may have changed either one; they index
        // the arrays read in initView.
        this.language = SettingUtil.getInstance().getLanguage();
        this.currency = SettingUtil.getInstance().getCurrency();
        this.languageValueTv.setText(languageArr[language]);
        this.currencyValueTv.setText(currencyArrs[currency]);
    }

    /**
     * Each switch target has an icon and its enclosing layout; both get this listener and share
     * one case in onClick.
     */
    private void initListener() {
        topView.setOnClickListener(this);
        QRCodeImg.setOnClickListener(this);
        mapImg.setOnClickListener(this);
        bookingImg.setOnClickListener(this);
        tripImg.setOnClickListener(this);
        switchToMap.setOnClickListener(this);
        switchToTrip.setOnClickListener(this);
        switchToBooking.setOnClickListener(this);
    }

    public void hideQRCodeImg() {
        // Null checks allow calls before initView has run; after construction the field is set.
        if (QRCodeImg != null) QRCodeImg.setVisibility(View.GONE);
    }

    public void showQRCodeImg() {
        if (QRCodeImg != null) QRCodeImg.setVisibility(View.VISIBLE);
    }

    public void hideMenuPersonalPage() {
        if (menu_personal_page != null) menu_personal_page.setVisibility(View.GONE);
    }

    public void showMenuPersonalPage() {
        if (menu_personal_page != null) menu_personal_page.setVisibility(View.VISIBLE);
    }

    private void HideDrawerMenu() {
        final Activity activity = (Activity) mContext;
        if (activity instanceof NewChatActivity) {
        }
    }

    private void showDrawerMenu() {
        final Activity activity = (Activity) mContext;
        if (activity instanceof NewChatActivity) {
        }
    }

    /**
     * A null bitmap is ignored, leaving the previous image and ishavePhoto unchanged.
     */
    public void setUseAvatar(Bitmap bmp) {
        if (null != bmp) {
            ishavePhoto = true;
            userPhotoView.setImageBitmap(bmp);
        }
    }

    /**
     * Setting a name also reveals the QR button, so callers should use this only for a logged-in
     * user.
     */
    public void setUseName(String userName) {
        userNameView.setText(userName);
        QRCodeImg.setVisibility(VISIBLE);
    }

    /**
     * Receives codes 100000005 and 100000006 from StartAppStateBean rows in onItemClick; may be
     * null.
     */
    private MenuClickCallBack clickback;

    public void setClickCallback(MenuClickCallBack clickback) {
        this.clickback = clickback;
    }

    /**
     * Routes a tap by view id to a screen, another app, a setting change or a server call; cases
     * that set optionCode are recorded once after the switch.
     */
    @Override
    public void onClick(View v) {
        int optionCode = 0;
        switch (v.getId()) {
            case com.synoria.buz.R.id.top_view:
                // When loginSuccess() is above 0 the login screen opens at the position
                // Tools.getGuidePosition2 returns; otherwise it opens at position 0.
                if (SettingUtil.getInstance().loginSuccess() > 0) {
                    intent = new Intent(mContext, LoginActivity.class);
                    int showPos = Tools.getGuidePosition2();
                    intent.putExtra("showPos", showPos);
                    mContext.startActivity(intent);
                } else {
                    intent = new Intent(mContext, LoginActivity.class);
                    intent.putExtra("showPos", 0);
                    mContext.startActivity(intent);
                }
                break;
            case com.synoria.buz.R.id.imageview_qr: {
                optionCode = 100004004;
                Intent qrIntent = new Intent(mContext, QrPreviewActivity.class);
                qrIntent.putExtra("userId", SettingUtil.getInstance().getUserId());
                mContext.startActivity(qrIntent);
                break;
            }
            case com.synoria.buz.R.id.ll_switch_to_map:
            case com.synoria.buz.R.id.img_switch_to_map:
                // Each switch target names the package id handed to
                // SwitchAppUtils.jump2OtherBoobuApp.
                SwitchAppUtils.jump2OtherBoobuApp(mContext, "com.synoria.worldlist");
                break;
            case com.synoria.buz.R.id.ll_switch_to_trip:
            case com.synoria.buz.R.id.img_switch_to_trip:
                SwitchAppUtils.jump2OtherBoobuApp(mContext, "com.synoria.trip");
                break;
            case com.synoria.buz.R.id.ll_switch_to_booking:
            case com.synoria.buz.R.id.img_switch_to_booking:
                SwitchAppUtils.jump2OtherBoobuApp(mContext, "com.synoria.booking");
                break;
            case com.synoria.buz.R.id.buz_public_view:
                // The loading dialog shown here is dismissed only inside the setIsVisible
                // callbacks; the target state is the opposite of the saved isPublic, which itself
                // changes only after the server confirms.
                DialogShowLogic.showDialog(mContext, mContext.getString(R.string.sLoading), true);
                if (SettingUtil.getInstance().getIsPublic()) {
                    setIsVisible(false);
                } else {
                    setIsVisible(true);
                }
                break;
            case com.synoria.buz.R.id.buz_contact_view: {

                // Unlike the public switch, this one flips and is saved at once, before any
                // contact is updated.
                isShowMeOnMap = !isShowMeOnMap;
                if (isShowMeOnMap) {
                    isContactImg.setImageResource(R.drawable.assist_setting_switcher_on);
                } else {
                    isContactImg.setImageResource(R.drawable.assist_setting_switcher_off);
                    // Turning contact visibility off while public is on also starts turning public
                    // off; setIsVisible(true) in turn clicks this row when it is off, which links
                    // the two switches.
                    if (SettingUtil.getInstance().getIsPublic()) {
                        DialogShowLogic.showDialog(mContext, mContext.getString(R.string.sLoading), true);
                        setIsVisible(false);
                    }
                }
                SettingUtil.getInstance().setShowMeOnMap(isShowMeOnMap);

                // Contacts are read on the UI thread, then one new thread per contact sends its
                // permission update, e.g. 30 contacts start 30 threads.
                List<ContactBean> contactBeanList = ContactOperDb.getInstance().getAllContacts(SettingUtil.getInstance().getUserId());
                if (contactBeanList != null && contactBeanList.size() > 0) {
                    // Copied to a final local so every thread sends the value from this tap, even
                    // if the switch is flipped again before they run.
                    final boolean isShow = isShowMeOnMap;
                    for (int i = 0; i < contactBeanList.size(); i++) {
                        final ContactBean bean = contactBeanList.get(i);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                /* bAllowChat       : whether you can chat
                                 * bAllowExperience : experience permission
                                 * bAllowPosition   : position permission
                                 * bSeeExperience   : other's experience permission
                                 */
                                boolean bAllowChat = true;
                                boolean bAllowExperience = true;
                                boolean bAllowPosition = false;
                                boolean bSeeExperience = true;
                                boolean bSeeMapPhoto = true;
                                String permission = bean.getPermissionToRoster();
                                // Null or "default" permission text keeps the defaults set above;
                                // otherwise the stored JSON is parsed.
                                if (permission != null && !permission.equals("default")) {
                                    JSONObject jsonObject = null;
                                    try {
                                        jsonObject = new JSONObject(permission);
                                        // getBoolean throws for a missing or non-boolean key, so
                                        // keys parsed before the failure keep their parsed values
                                        // and later ones keep the defaults; isSeeMapPhoto uses
                                        // optBoolean with a default of true and cannot fail this
                                        // way.
                                        bAllowChat = jsonObject.getBoolean("isCanChat");
                                        bAllowExperience = jsonObject.getBoolean("isCanSeeExperience");
                                        bAllowPosition = jsonObject.getBoolean("isCanSeePos");
                                        bSeeExperience = jsonObject.getBoolean("isSeeOtherExperience");
                                        bSeeMapPhoto = jsonObject.optBoolean("isSeeMapPhoto", true);
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }

                                } else {
                                    bAllowChat = true;
                                    bAllowExperience = true;
                                    bAllowPosition = false;
                                    bSeeExperience = true;
                                }

                                try {
                                    // The stored permissions are sent back unchanged except
                                    // isAllowContactsGetPosition, which carries the new switch
                                    // state.
                                    JSONObject permissionJson = new JSONObject();
                                    permissionJson.put("isCanChat", bAllowChat);
                                    permissionJson.put("isCanSeeExperience", bAllowExperience);
                                    permissionJson.put("isCanSeePos", bAllowPosition);
                                    permissionJson.put("isSeeOtherExperience", bSeeExperience);
                                    permissionJson.put("isSeeMapPhoto", bSeeMapPhoto);
                                    permissionJson.put("isAllowContactsGetPosition", isShow);
                                    PermissionSetLogic.getInstance().updatePermission(bean.getUserId(), permissionJson.toString());
                                } catch (Exception e) {
                                    // A failure is logged per contact and not retried; the switch
                                    // and saved setting stay as changed.
                                    Debuglog.i("userpermission", bean.getNickName() + "  失败 " + e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
                break;
            }
            case com.synoria.buz.R.id.buz_map_download_view: {
                optionCode = 100004005;
                // Same download launch as StartAppStateBean code 100000012 in onItemClick, with
                // the package id read at tap time.
                int centerPackageId = CTopWnd.GetMapCenterPackageId();
                Intent downloadIntent = new Intent(mContext, MapDownloadActivity.class);
                downloadIntent.putExtra("mapPackageId", centerPackageId);
                mContext.startActivity(downloadIntent);
                break;
            }
            case com.synoria.buz.R.id.buz_order_view:
                // Orders need a user id of 0 or more; otherwise login opens with the finish flag
                // set.
                if (SettingUtil.getInstance().getUserId() < 0) {
                    Intent loginIntent = new Intent(mContext, LoginActivity.class);
                    loginIntent.putExtra("showPos", 0);
                    loginIntent.putExtra("finish",true);
                    mContext.startActivity(loginIntent);
                } else {
                    mContext.startActivity(new Intent(mContext, OrderFragmentActivity.class));
                }
                break;
            case com.synoria.buz.R.id.buz_download_more_app_view:
                optionCode = 100004009;
                mContext.startActivity(new Intent(mContext, DownloadMoreBoobuzAppActivity.class));
                break;
            case com.synoria.buz.R.id.buz_share_and_update_view:
                mContext.startActivity(new Intent(mContext, ShareActivity.class));
                break;
            case com.synoria.buz.R.id.buz_currency_view: {
                optionCode = 100002010;
                // Currency is chosen in LanguageActivity too, told apart by the isCurrency extra.
                Intent currencyIntent = new Intent(mContext, LanguageActivity.class);
                currencyIntent.putExtra("isCurrency", true);
                mContext.startActivity(currencyIntent);
                break;
            }
            case com.synoria.buz.R.id.buz_language_view:
                optionCode = 100004010;
                mContext.startActivity(new Intent(mContext, LanguageActivity.class));
                break;

            case com.synoria.buz.R.id.buz_question_view:
                // Recorded for both branches, whether login or the call-center chat is opened.
                optionCode = 100004011;
                if (SettingUtil.getInstance().getUserId() < 0) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.putExtra("showPos", 0);
                    intent.putExtra("finish", true);
                    mContext.startActivity(intent);
                } else {
                    CallCenterRoomBean bean = new CallCenterRoomBean();
                    bean.setCallcenterID(1L);
                    bean.setCallcenterJID("team@callcenter.chat.example");
                    bean.setCallcenterName("sCallCenterGroup1");
                    bean.setCallcenterRole(Const.CALLCENTER_ROLE_VISTOR);
                    bean.setCallcenterType(Const.CALLCENTER_TYPE_WORLD);
                    bean.setToUserId(3378404L);

                    Intent intent = new Intent(mContext, CallcenterChatActivity.class);

                    ChatSessionBean sessionBean = new ChatSessionBean();
                    sessionBean.setRoomJid(bean.getCallcenterJID());
                    sessionBean.setRoomName(bean.getCallcenterName());
                    sessionBean.setToUserId(SettingUtil.getInstance().getUserId());
                    sessionBean.setRoomID(bean.getCallcenterID());
                    sessionBean.setContent("");
                    sessionBean.setType("msg_type_text");
                    sessionBean.setIsdispose("0");
                    sessionBean.setChatType("callcenterChat");
                    sessionBean.setNotReadCount(0);
                    sessionBean.setTime(DateUtils.getCurrTime());

                    intent.putExtra("ChatSessionBean", sessionBean);
                    intent.putExtra("CallCenterRoomBean", bean);
                    intent.putExtra("softinput", true);
                    mContext.startActivity(intent);
                }

                break;
        }
        if (optionCode != 0) {
            StaticRecordLogic.getInstance().addRecord(optionCode);
        }
    }

    /**
     * Updates the public visibility in two requests: getBoobuzInfor fetches the profile, then
     * editBoobuzInfor sends the same profile fields back with the flag as the text "true" or
     * "false". The caller shows the loading dialog first; these callbacks dismiss it.
     */
    public void setIsVisible(final boolean isVisible) {
        HttpServicesImp httpServicesImp = HttpServicesImp.getInstance();
        httpServicesImp.getBoobuzInfor(SettingUtil.getInstance().getUserId(),
                new HttpServicesImp.HttpRequestCallBack() {

                    @Override
                    public void onSuccess(String result, boolean isSuccess) {
                        try {
                            // The body is parsed before isSuccess is checked, so a body that is
                            // not JSON goes straight to the catch at the end.
                            JSONObject profileJson = new JSONObject(result);

                            // When isSuccess is false the loading dialog shown by the caller is
                            // dismissed and a failure toast is shown.
                            if (isSuccess) {
                                // getString throws for a missing key; city is saved before the
                                // other fields are read, so a missing later field leaves city
                                // saved and no edit request sent.
                                String city = profileJson.getString("city");
                                SettingUtil.getInstance().setBoobuz(city);
                                String country = profileJson.getString("country");
                                String language = profileJson.getString("language");
                                String avatar = profileJson.getString("avatar");
                                String category = profileJson.getString("category");
                                HttpServicesImp.getInstance().editBoobuzInfor(SettingUtil.getInstance()
                                                .getUserId(), language, city, country, avatar, category,
                                        isVisible + "", new HttpServicesImp.HttpRequestCallBack() {

                                            @Override
                                            public void onSuccess(
                                                    String result,
                                                    boolean isSuccess) {
                                                if (isSuccess) {
                                                    // The switch image changes only after the edit
                                                    // succeeds; the native map update is posted to
                                                    // zorroHandler like the other CTopWnd calls here,
                                                    // with 4 for visible and 3 for hidden.
                                                    if (isVisible) {
                                                        isPublicImg.setImageResource(R.drawable.assist_setting_switcher_on);
                                                        SynoriaApplication.zorroHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                CTopWnd.ModifyMyselfBoobuz(SettingUtil.getInstance().getUserId(), 4);
                                                            }
                                                        });
                                                        Tools.showToast(R.string.sSetVisibleSuccess);
                                                        //如果是第一次，就弹窗提示
                                                        if (!SettingUtil.getInstance().getVisibleTip()) {
                                                            final MapVisibleTipDialog mapVisibleTipDialog = new MapVisibleTipDialog(mContext);
                                                            mapVisibleTipDialog.show();
                                                            mapVisibleTipDialog.setOnDialogCheckedChangeListener(new MapVisibleTipDialog.OnDialogCheckedChangeListener() {
                                                                @Override
                                                                public void onChecked(boolean check) {
                                                                    visibletip = check;
                                                                }
                                                            });
                                                            mapVisibleTipDialog.setOnDialogClickListener(new MapVisibleTipDialog.OnDialogClickListener() {
                                                                @Override
                                                                public void onClick(int id) {
                                                                    switch (id) {
                                                                        case com.synoria.buz.R.id.agree:
                                                                            SettingUtil.getInstance().setVisibleTip(visibletip);
                                                                            mapVisibleTipDialog.dismiss();
                                                                            break;
                                                                    }
                                                                }
                                                            });
                                                        }
                                                        // Being public also needs contact visibility, so the
                                                        // contact row is clicked to switch it on; that click
                                                        // toggles it, which is why it runs only when it is
                                                        // off.
                                                        if (!isShowMeOnMap) {
                                                            buz_contact_view.performClick();
                                                        }
                                                    } else {
                                                        isPublicImg.setImageResource(R.drawable.assist_setting_switcher_off);
                                                        SynoriaApplication.zorroHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                CTopWnd.ModifyMyselfBoobuz(SettingUtil.getInstance().getUserId(), 3);
                                                            }
                                                        });
                                                        Tools.showToast(R.string.sSetInVisibleSuccess);
                                                    }
                                                    // The saved flag follows the server result, so a
                                                    // failed edit leaves both the setting and the image
                                                    // at their old values.
                                                    SettingUtil.getInstance().setIsPublic(isVisible);
                                                    DialogShowLogic.dimissDialog();
                                                } else {
                                                    Tools.showToast(R.string.sAlertModifyFail);
                                                    DialogShowLogic.dimissDialog();
                                                }

                                            }

                                            @Override
                                            public void onFailure(
                                                    HttpException exception,
                                                    String result) {
                                                // Network failure on the edit request: the dialog is
                                                // dismissed and the switch keeps its old state.
                                                DialogShowLogic.dimissDialog();
                                                Tools.showToast(R.string.sGPRSNetException);
                                            }
                                        });
                            } else {
                                Tools.showToast(R.string.sAlertModifyFail);
                                DialogShowLogic.dimissDialog();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception,
                                          String result) {
                        // Network failure on the profile fetch: the same handling as a failed
                        // edit, and no edit request is sent.
                        DialogShowLogic.dimissDialog();
                        Tools.showToast(R.string.sGPRSNetException);
                    }
                });
    }

    /**
     * Shows a dialog for marking or deleting the pressed row; it returns true on every path, so
     * the long press is consumed and no item click follows it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (listData != null && listData.size() > 0) {
            // Position 0 and StartAppStateBean rows get no dialog, using the same p - 1 mapping as
            // onItemClick.
            if (position - 1 < 0) {
                return true;
            }
            final MenuBean menuBean = listData.get(position - 1);
            if (menuBean instanceof StartAppStateBean) {
                return true;
            } else {
                final LongPressNotifiDialog notifiDialog = new LongPressNotifiDialog(mContext, mContext.getString(R.string.sMenuNotification));
                notifiDialog.showDelDialog(new LongPressNotifiDialog.NotificationDialogCallback() {
                    @Override
                    public void onClickBack(int id) {
                        switch (id) {
                            case R.id.cancel_view:
                                notifiDialog.dismiss();
                                break;
                            case com.synoria.buz.R.id.marked_as_read_view:
                                // Database work runs on new threads; the system notification is
                                // cancelled on the UI thread first. listData is not changed here,
                                // so the rows stay until initData runs again.
                                if (menuBean instanceof ChatSessionBean) {
                                    final ChatSessionBean sessionBean = (ChatSessionBean) menuBean;
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            NotificationLogic.getInstance().chatUnreadToRead(mContext, sessionBean);
                                        }
                                    }).start();
                                } else if (menuBean instanceof NotificationBean) {
                                    final NotificationBean notificationBean = (NotificationBean) menuBean;
                                    Tools.cancelNotification(notificationBean.getNotificationId(), mContext);
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            NotificationOperDb.getInstance().unreadToReaded(notificationBean.getId(), notificationBean.getMsgType());
                                        }
                                    }).start();
                                }
                                notifiDialog.dismiss();
                                break;
                            // Cancels all system notifications, then marks every notification read
                            // on a background thread.
                            case com.synoria.buz.R.id.mark_all_as_read_view:
                                Tools.cancelAllNotification(mContext);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        NotificationLogic.getInstance().markAllNotificationToReaded();
                                    }
                                }).start();
                                notifiDialog.dismiss();
                                break;
                            case com.synoria.buz.R.id.del_view:
                                // For a chat session, delete does the same as mark-as-read; a
                                // notification is deleted synchronously on the UI thread.
                                if (menuBean instanceof ChatSessionBean) {
                                    final ChatSessionBean sessionBean = (ChatSessionBean) menuBean;
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            NotificationLogic.getInstance().chatUnreadToRead(mContext, sessionBean);
                                        }
                                    }).start();
                                } else if (menuBean instanceof NotificationBean) {
                                    final NotificationBean notificationBean = (NotificationBean) menuBean;
                                    NotificationOperDb.getInstance().deleteNotification(notificationBean.getId());
                                }
                                notifiDialog.dismiss();
                                break;
                            case com.synoria.buz.R.id.delete_all_view:
                                // Deletes unread notifications and marks chat notifications read,
                                // both in one background thread.
                                Tools.cancelAllNotification(mContext);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        NotificationOperDb.getInstance().deleteAllUnreadNotification();
                                        NotificationLogic.getInstance().markAllChatNotificationToReaded();
                                    }
                                }).start();
                                notifiDialog.dismiss();
                                break;
                        }
                    }
                });
            }
        }
        return true;
    }

    /**
     * Click adapter notification bar information, jump to the app interface
     */
    private void clickNotification(String msgBody) {
        // Missing from or to fields read as 0 through optLong, and an unknown msgType matches no
        // branch and does nothing.
        try {
            JSONObject jsonObj = new JSONObject(msgBody);
            long fromId = jsonObj.optLong("from");
            long toId = jsonObj.optLong("to");
            String nickName = jsonObj.optString("nickName");
            String msgType = jsonObj.optString("msgType");
            // A match opens the match screen with the sender's id, nickname and image URL from the
            // body.
            if ("match boobuz".equals(msgType)) {//match boobuz
                String imgUrl = jsonObj.optString("image");
                Intent intent = new Intent(mContext, BoobuzMatchActivity.class);
                intent.putExtra("userId", fromId);
                intent.putExtra("nickName", nickName);
                intent.putExtra("imgUrl", imgUrl);
                mContext.startActivity(intent);

            } else if ("like boobuz".equals(msgType)) {//jump to boobuz page
                // Opens the sender's page; jump2BoobuzPage decides whether that is allowed.
                jump2BoobuzPage(mContext, fromId, "notifi_boobuz");

            } else if ("like snapshot".equals(msgType)) {//like moment jump to map
                // The second argument follows the object type the body refers to: 2 for snapshot
                // types and 8 for experience types, the same values replyAndLikeComm switches on.
                final InfoBarItem infoBarItem = NotificationLogic.getInstance().moment2InfoBarItem(msgBody, 2);
                List<InfoBarItem> infoBarList = new LinkedList<>();
                // The related list comes from stored notifi_moment notifications, keeping the
                // first of each msgTypeId, e.g. ids 7, 3, 7 give two items for 7 and 3; the tapped
                // item is added only when none are stored.
                List<NotificationBean> notificationList = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_moment");
                if (notificationList != null && notificationList.size() > 0) {
                    List<NotificationBean> filterList = new ArrayList<>();
                    Set<Long> set = new HashSet<>();
                    for (Iterator<NotificationBean> iter = notificationList.iterator(); iter.hasNext(); ) {
                        NotificationBean element = iter.next();
                        if (set.add(element.getMsgTypeId())) {//every element.getMsgTypeId() have only one record
                            filterList.add(element);
                        }
                    }
                    for (NotificationBean notificationBean : filterList) {
                        infoBarList.add(NotificationLogic.getInstance().moment2InfoBarItem(notificationBean.getMsgBody(), 2));
                    }
                } else {
                    infoBarList.add(infoBarItem);
                }
                jumpToMap(mContext, infoBarItem, infoBarList);

            } else if ("like experience".equals(msgType)) {//like experience jump to map
                final InfoBarItem infoBarItem = NotificationLogic.getInstance().moment2InfoBarItem(msgBody, 8);
                List<InfoBarItem> infoBarList = new LinkedList<>();
                List<NotificationBean> notificationList = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_moment");
                if (notificationList != null && notificationList.size() > 0) {
                    List<NotificationBean> filterList = new ArrayList<>();
                    Set<Long> set = new HashSet<>();
                    for (Iterator<NotificationBean> iter = notificationList.iterator(); iter.hasNext(); ) {
                        NotificationBean element = iter.next();
                        if (set.add(element.getMsgTypeId())) {//every element.getMsgTypeId() have only one record
                            filterList.add(element);
                        }
                    }
                    for (NotificationBean notificationBean : filterList) {
                        infoBarList.add(NotificationLogic.getInstance().moment2InfoBarItem(notificationBean.getMsgBody(), 8));
                    }
                } else {
                    infoBarList.add(infoBarItem);
                }
                jumpToMap(mContext, infoBarItem, infoBarList);

            } else if ("comment boobuz".equals(msgType)) {//comment boobuz jump to boobuz page
                // Opens the current user's own page, which jump2BoobuzPage allows even when
                // getBoobuzFilled is false.
                jump2BoobuzPage(mContext, SettingUtil.getInstance().getUserId(), "notifi_boobuz");

            } else if ("comment snapshot".equals(msgType)) { //comment moment
                final InfoBarItem infoBarItem = NotificationLogic.getInstance().moment2InfoBarItem(msgBody, 2);
                List<InfoBarItem> infoBarList = new LinkedList<>();
                List<NotificationBean> notificationList = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_moment");
                if (notificationList != null && notificationList.size() > 0) {
                    List<NotificationBean> filterList = new ArrayList<>();
                    Set<Long> set = new HashSet<>();
                    for (Iterator<NotificationBean> iter = notificationList.iterator(); iter.hasNext(); ) {
                        NotificationBean element = iter.next();
                        if (set.add(element.getMsgTypeId())) {//every element.getMsgTypeId() have only one record
                            filterList.add(element);
                        }
                    }
                    for (NotificationBean notificationBean : filterList) {
                        infoBarList.add(NotificationLogic.getInstance().moment2InfoBarItem(notificationBean.getMsgBody(), 2));
                    }
                } else {
                    infoBarList.add(infoBarItem);
                }
                jumpToMap(mContext, infoBarItem, infoBarList);

            } else if ("comment experience".equals(msgType)) {//comment experience
                final InfoBarItem infoBarItem = NotificationLogic.getInstance().moment2InfoBarItem(msgBody, 8);
                List<InfoBarItem> infoBarList = new LinkedList<>();
                List<NotificationBean> notificationList = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_moment");
                if (notificationList != null && notificationList.size() > 0) {
                    List<NotificationBean> filterList = new ArrayList<>();
                    Set<Long> set = new HashSet<>();
                    for (Iterator<NotificationBean> iter = notificationList.iterator(); iter.hasNext(); ) {
                        NotificationBean element = iter.next();
                        if (set.add(element.getMsgTypeId())) {//every element.getMsgTypeId() have only one record
                            filterList.add(element);
                        }
                    }
                    for (NotificationBean notificationBean : filterList) {
                        infoBarList.add(NotificationLogic.getInstance().moment2InfoBarItem(notificationBean.getMsgBody(), 8));
                    }
                } else {
                    infoBarList.add(infoBarItem);
                }
                jumpToMap(mContext, infoBarItem, infoBarList);

            } else if ("experience published".equals(msgType)) {//published experience
                final InfoBarItem infoBarItem = NotificationLogic.getInstance().moment2InfoBarItem(msgBody, 8);
                List<InfoBarItem> infoBarList = new LinkedList<>();
                List<NotificationBean> notificationList = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_moment");
                if (notificationList != null && notificationList.size() > 0) {
                    List<NotificationBean> filterList = new ArrayList<>();
                    Set<Long> set = new HashSet<>();
                    for (Iterator<NotificationBean> iter = notificationList.iterator(); iter.hasNext(); ) {
                        NotificationBean element = iter.next();
                        if (set.add(element.getMsgTypeId())) {//every element.getMsgTypeId() have only one record
                            filterList.add(element);
                        }
                    }
                    for (NotificationBean notificationBean : filterList) {
                        infoBarList.add(NotificationLogic.getInstance().moment2InfoBarItem(notificationBean.getMsgBody(), 8));
                    }
                } else {
                    infoBarList.add(infoBarItem);
                }
                jumpToMap(mContext, infoBarItem, infoBarList);

            } else if ("boobuz update".equals(msgType)) {//updated boobuz page
                jump2BoobuzPage(mContext, fromId, "notifi_boobuz");

            } else if ("snapshot published".equals(msgType)) {//published snapshot
                final InfoBarItem infoBarItem = NotificationLogic.getInstance().moment2InfoBarItem(msgBody, 2);
                List<InfoBarItem> infoBarList = new LinkedList<>();
                List<NotificationBean> notificationList = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_moment");
                if (notificationList != null && notificationList.size() > 0) {
                    List<NotificationBean> filterList = new ArrayList<>();
                    Set<Long> set = new HashSet<>();
                    for (Iterator<NotificationBean> iter = notificationList.iterator(); iter.hasNext(); ) {
                        NotificationBean element = iter.next();
                        if (set.add(element.getMsgTypeId())) {//every element.getMsgTypeId() have only one record
                            filterList.add(element);
                        }
                    }
                    for (NotificationBean notificationBean : filterList) {
                        infoBarList.add(NotificationLogic.getInstance().moment2InfoBarItem(notificationBean.getMsgBody(), 2));
                    }
                } else {
                    infoBarList.add(infoBarItem);
                }
                jumpToMap(mContext, infoBarItem, infoBarList);

            } else if ("famous boobuz".equals(msgType)) {//famous boobuz
                // This type goes to the map with object type 2, while famous snapshot below goes
                // to the sender's page.
                final InfoBarItem infoBarItem = NotificationLogic.getInstance().moment2InfoBarItem(msgBody, 2);
                List<InfoBarItem> infoBarList = new LinkedList<>();
                List<NotificationBean> notificationList = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_moment");
                if (notificationList != null && notificationList.size() > 0) {
                    List<NotificationBean> filterList = new ArrayList<>();
                    Set<Long> set = new HashSet<>();
                    for (Iterator<NotificationBean> iter = notificationList.iterator(); iter.hasNext(); ) {
                        NotificationBean element = iter.next();
                        if (set.add(element.getMsgTypeId())) {//every element.getMsgTypeId() have only one record
                            filterList.add(element);
                        }
                    }
                    for (NotificationBean notificationBean : filterList) {
                        infoBarList.add(NotificationLogic.getInstance().moment2InfoBarItem(notificationBean.getMsgBody(), 2));
                    }
                } else {
                    infoBarList.add(infoBarItem);
                }
                jumpToMap(mContext, infoBarItem, infoBarList);

            } else if ("famous snapshot".equals(msgType)) {//famous snapshot
                jump2BoobuzPage(mContext, fromId, "notifi_boobuz");
            } else if ("reply comment".equals(msgType)) {
                // Reply and like on a comment are routed by the commented object's type in
                // replyAndLikeComm.
                replyAndLikeComm(mContext, msgBody);
            } else if ("like comment".equals(msgType)) {
                replyAndLikeComm(mContext, msgBody);
            } else if ("read boobuz".equals(msgType)) {
                jump2BoobuzPage(mContext, fromId, "notifi_boobuz");
            }
        } catch (JSONException e) {
            // A body that is not JSON only prints the stack trace; onItemClick still cancels and
            // marks the notification afterwards.
            e.printStackTrace();
        }
    }

    /**
     * Routes by the objType in the body: 2 and 8 open the map with that type, 3 opens the page of
     * objId, and a missing objType reads as 0 and does nothing.
     */
    private void replyAndLikeComm(Context context, String msgBody) {
        try {
            JSONObject jsonObj = new JSONObject(msgBody);
            int objType = jsonObj.optInt("objType");
            long objId = jsonObj.optLong("objId");
            switch (objType) {
                case 2: {
                    final InfoBarItem infoBarItem = NotificationLogic.getInstance().moment2InfoBarItem(msgBody, 2);
                    List<InfoBarItem> infoBarList = new LinkedList<>();
                    List<NotificationBean> snapshotNotificationList = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_moment");
                    if (snapshotNotificationList != null && snapshotNotificationList.size() > 0) {
                        List<NotificationBean> filterList = new ArrayList<>();
                        Set<Long> set = new HashSet<>();
                        for (Iterator<NotificationBean> iter = snapshotNotificationList.iterator(); iter.hasNext(); ) {
                            NotificationBean element = iter.next();
                            if (set.add(element.getMsgTypeId())) {//every element.getMsgTypeId() have only one record
                                filterList.add(element);
                            }
                        }
                        for (NotificationBean notificationBean : filterList) {
                            infoBarList.add(NotificationLogic.getInstance().moment2InfoBarItem(notificationBean.getMsgBody(), 2));
                        }
                    } else {
                        infoBarList.add(infoBarItem);
                    }
                    jumpToMap(mContext, infoBarItem, infoBarList);
                    break;
                }
                case 3:
                    jump2BoobuzPage(mContext, objId, "notifi_boobuz");
                    break;
                case 8: {
                    final InfoBarItem exeprienceInfoBarItem = NotificationLogic.getInstance().moment2InfoBarItem(msgBody, 8);
                    List<InfoBarItem> exeprienceBarList = new LinkedList<>();
                    List<NotificationBean> experienceNotificationList = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_moment");
                    if (experienceNotificationList != null && experienceNotificationList.size() > 0) {
                        List<NotificationBean> filterList = new ArrayList<>();
                        Set<Long> set = new HashSet<>();
                        for (Iterator<NotificationBean> iter = experienceNotificationList.iterator(); iter.hasNext(); ) {
                            NotificationBean element = iter.next();
                            if (set.add(element.getMsgTypeId())) {//every element.getMsgTypeId() have only one record
                                filterList.add(element);
                            }
                        }
                        for (NotificationBean notificationBean : filterList) {
                            exeprienceBarList.add(NotificationLogic.getInstance().moment2InfoBarItem(notificationBean.getMsgBody(), 8));
                        }
                    } else {
                        exeprienceBarList.add(exeprienceInfoBarItem);
                    }
                    jumpToMap(mContext, exeprienceInfoBarItem, exeprienceBarList);
                    break;
                }
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses one of three outcomes: a login toast when the stored id is -1, the map with the
     * user's page when the own profile is filled or the page is the user's own, and otherwise a
     * dialog asking to fill the profile first.
     */
    private void jump2BoobuzPage(final Context context, final long userId, final String msgType) {
        if (SettingUtil.getInstance().getUserId() == -1) {
            Tools.showToast(R.string.sFriendLogin);

        } else if (SettingUtil.getInstance().getBoobuzFilled() ||
                SettingUtil.getInstance().getUserId() == userId) { //jump to Boobuz page
            // The lookup and jumpToMap run on zorroHandler, so MapActivity is started from that
            // handler's thread.
            SynoriaApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    SearchResultItem item = CTopWnd.GetBoobuzInfoByUserId(userId);
                    final InfoBarItem barItem = PoiLogic.getInstance().searchResult2Inforbar(item, userId, "");
                    List<NotificationBean> notificationList = NotificationOperDb.getInstance().getNotificationByMsgType(msgType);
                    List<NotificationBean> filterList = new ArrayList<>();
                    Set<Long> set = new HashSet<>();
                    // Notifications are kept once per msgTypeId, and each kept id is looked up as
                    // a user id, e.g. ids 12, 12, 40 give two related items.
                    for (Iterator<NotificationBean> iter = notificationList.iterator(); iter.hasNext(); ) {
                        NotificationBean element = iter.next();
                        if (set.add(element.getMsgTypeId())) {//every element.getMsgTypeId() have only one record
                            filterList.add(element);
                        }
                    }
                    List<InfoBarItem> infoBarItems = new LinkedList<InfoBarItem>();
                    for (NotificationBean notification : filterList) {
                        SearchResultItem notiResultItem = CTopWnd.GetBoobuzInfoByUserId(notification.getMsgTypeId());
                        InfoBarItem notiBarItem = PoiLogic.getInstance().searchResult2Inforbar(notiResultItem, notification.getMsgTypeId(), "");
                        infoBarItems.add(notiBarItem);
                    }
                    jumpToMap(mContext, barItem, infoBarItems);
                }
            });
        } else {
            int[] ids = {com.synoria.buz.R.id.cancel_boobuz, com.synoria.buz.R.id.fill_boobuz};
            final DialogUtil dialogUtil = new DialogUtil(mContext, com.synoria.buz.R.layout.dialog_isfilled_boobuz, ids, Gravity.CENTER, 50, 0, 50, 0);
            dialogUtil.showDialog(new DialogUtil.DialogCallback() {
                @Override
                public void onClickBack(int id) {
                    switch (id) {
                        case com.synoria.buz.R.id.cancel_boobuz:
                            dialogUtil.dismiss();
                            break;
                        case com.synoria.buz.R.id.fill_boobuz:
                            // Fill opens the personal page through Tools; both buttons dismiss the
                            // dialog.
                            Tools.jumpToPersonalPage(mContext);
                            dialogUtil.dismiss();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Opens MapActivity in search-result mode with barItem highlighted and infoBarItems as the
     * related list, after clearing any earlier map stack, highlight and flags.
     */
    private void jumpToMap(Context mContext, InfoBarItem barItem, List<InfoBarItem> infoBarItems) {
        if (ActivityUtils.isExist2Map()) {
            ActivityUtils.clearMap2Map();
        }
        MapLogic.cancelHighLight();//Clear all the previous POI collection records
        MapLogic.removeAllFlags();

        Intent intent = new Intent(mContext, MapActivity.class);
        // NEW_TASK lets the launch work from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isShowFullPoi", true);
        intent.setAction("search_result");
        intent.putExtra("InfoBarItem", barItem);
        // The cast is needed for putExtra; callers here pass LinkedList, which is Serializable, so
        // other list types must be Serializable too.
        intent.putExtra("InfoBarList", (Serializable) infoBarItems);
        intent.putExtra("mode", 1);
        intent.putExtra("poiHighLight", 1);
        mContext.startActivity(intent);
    }


    public void setMenuShowOrientation() {

    }

    /**
     * Refreshes the header and login-only rows from SettingUtil; a user id above 0 counts as
     * logged in, and a missing profile, image or nickname falls back to the default photo and
     * login prompt.
     */
    public void initMenuView() {
        if (SettingUtil.getInstance().getUserId() > 0) {
            QRCodeImg.setVisibility(VISIBLE);
            buz_public_view.setVisibility(VISIBLE);
            buz_contact_view.setVisibility(VISIBLE);
            menu_personal_page.setVisibility(VISIBLE);
            // The profile can be null even with a valid id; then the same placeholders as the
            // logged-out branch are shown, but the login-only rows stay visible.
            UserInfoBean userInfoBean = SettingUtil.getInstance().getUserInfoBean();
            if (null != userInfoBean) {
                if (TextUtils.isEmpty(userInfoBean.getImage())) {
                    ImageLoader.loadDrawable(userPhotoView, R.drawable.login_nophoto);
                } else {
                    ImageLoader.loadImage(userPhotoView, userInfoBean.getImage());
                }
                if (TextUtils.isEmpty(userInfoBean.getNickName())) {
                    userNameView.setText(R.string.sTipTop1Login);
                } else {
                    userNameView.setText(userInfoBean.getNickName());
                }
            } else {
                userNameView.setText(R.string.sTipTop1Login);
                ImageLoader.loadDrawable(userPhotoView, R.drawable.login_nophoto);
            }
        } else {
            buz_public_view.setVisibility(GONE);
            buz_contact_view.setVisibility(GONE);
            userNameView.setText(R.string.sTipTop1Login);
            ImageLoader.loadDrawable(userPhotoView, R.drawable.login_nophoto);
            QRCodeImg.setVisibility(GONE);
            menu_personal_page.setVisibility(GONE);
        }
    }

    /**
     * Callback for StartAppStateBean rows that the host handles itself; onItemClick passes the
     * row's code, 100000005 or 100000006.
     */
    public interface MenuClickCallBack {
        public void onClick(int boobuzInteger);
    }

}
