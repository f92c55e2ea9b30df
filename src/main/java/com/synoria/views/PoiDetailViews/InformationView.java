/*
 * Builds and fills the information section of a place-detail screen. initView inflates one layout
 * and attaches it only when the item identifies a place. setOffineData then fills the views from
 * the offline detail bean and, for most place types, starts a background nearby lookup. The online
 * setters later overwrite website, email, phone, hours, description and photos in that same bean
 * and in the views. Work posted to SynoriaApplication.zorroHandler never touches views; it sends
 * message codes to mHandler, which makes every view change. setOffineData must run with a bean
 * before the online setters and before any row is tapped, because those paths read
 * mPoiDetailInfoBean.
 */
package com.synoria.views.PoiDetailViews;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.utils.youdao.YouDaoTranslate;
import com.common.utils.youdao.YouDaoTranslateListener;
import com.synoria.CTopWnd;
import com.synoria.bean.DetailInfoEventBean;
import com.synoria.bean.InformationJumpBean;
import com.synoria.bean.MPoint;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.buz.R;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.BoobuzFragmentActivity;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.InformationActivity;
import com.synoria.map.TbWebViewActivity;
import com.synoria.map.TripShareInformationActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.PoiGenInfoBean;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.bean.ProfileBean;
import com.synoria.map.logics.InformationTTSListener;
import com.synoria.map.logics.InformationTTSLogic;
import com.synoria.map.logics.PoiFragmentLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.activitys.OwnPlaceEditActivity;
import com.synoria.taxi.adapters.PoiInfoPhotoAdapter;
import com.synoria.tripsharing.bean.TripSharBean;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.ViewHolder;
import com.synoria.views.CustomLayoutManager;
import com.synoria.views.CustomUrlTextView;
import com.synoria.views.DelDialog;
import com.synoria.views.OpenOrCloseShopTimeView;
import com.synoria.views.TranslateDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail section of a POI page. It shows the description, photos, website, email, phone, opening
 * hours, a "nearby" link and one or two recommended places. Data arrives in separate steps:
 * setOffineData first, then the online setters. Background lookups run on
 * SynoriaApplication.zorroHandler, and every view change is routed back through mHandler.
 */
public class InformationView extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private LayoutInflater mInflater;
    private CustomUrlTextView infoDescTv;
    private View telView, webSiteView, emailView;
    private CustomUrlTextView telValueTv;

    private TextView webValueTv, emailValueTv, everyHotelTv;
    /**
     * Nearby result from getData whose first entry becomes the restaurant or trip card. It is
     * written on the background handler's thread and read on the handler thread once
     * GET_DATA_SUCCESS arrives. The whole array is also forwarded to InformationActivity.
     */
    private RecommendPOIBean[] somethingBean;
    /**
     * Second nearby result from getData; its first entry becomes the coffee card, and the whole
     * array is forwarded to InformationActivity as well.
     */
    private RecommendPOIBean[] coffeeBean;
    /**
     * Speech text loaded in initView. Until GET_TTS_STRING delivers it, or when it is empty,
     * startPlayInfoVoice does nothing. It is also passed to the web view and InformationActivity
     * on click.
     */
    private String ttsString;
    /**
     * Created lazily by the first card that needs a network thumbnail, then reused by later cards
     * in the same view.
     */
    private BitmapUtils bitmapUtils;

    private InfoBarItem mInfoItem;
    private FilterConditionBean mFilterBean;
    private POIDetailInfoBean mPoiDetailInfoBean;
    private MPoint mPoint;
    private TripSharBean tripSharBean;
    private View dividerLine;
    private View shareInfoView;
    private View informationLayout;
    private View openTimeLayout;
    /**
     * Online opening-hours string read from the property JSON. It is cleared to null when online
     * hours are rejected and is sent to InformationActivity only when non-null.
     */
    private String openTimeJson;
    private PoiOnlineInfoBean poiOnlineInfoBean;
    private RecyclerView poiInfoRecyclerView;
    /**
     * Last online profile given to fillOnlineInfoPhotos; its photo list is forwarded to
     * InformationActivity.
     */
    private ProfileBean onLinePoiInfoBean;
    private View recyclerviewLayout;

    private View everyHotelLayout;
    private ImageView informationVoice;
    /**
     * Set by the first setOffineData call, so the offline fill and the nearby lookup happen once
     * and later calls are ignored.
     */
    private boolean isLoaded;
    /**
     * Mirrors the share button's visibility as set by fillOffineView and setIsShowShareInfo, and
     * is passed to InformationActivity so that screen can match it.
     */
    private boolean isShowShare;
    private AnimationDrawable voiceAnimation;

    private OpenOrCloseShopTimeView openOrCloseShopTimeView;

    /**
     * Root inflated by initView. Every child lookup goes through it, even when it was never
     * attached to this layout.
     */
    private View view;

    /**
     * Message codes for mHandler. GET_DATA_SUCCESS follows the nearby lookup and GET_TTS_STRING
     * carries the speech text in obj. START_PLAY and STOP_PLAY start or stop speech together with
     * its animation, and TTS_COMPLETE also stops both. START_ANIM and STOP_ANIM change only the
     * animation.
     */
    private final int GET_DATA_SUCCESS = 1;
    private final int TTS_COMPLETE = 2;
    private final int START_PLAY = 3;
    private final int STOP_PLAY = 4;
    private final int GET_TTS_STRING = 5;
    private final int START_ANIM = 6;
    private final int STOP_ANIM = 7;


    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the view. Background runnables and the speech listener post here instead of
     * changing views themselves.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case GET_DATA_SUCCESS:
                    // Cards are appended to this container, the coffee card first and the
                    // restaurant or trip card second. Each message therefore adds at most two
                    // cards.
                    LinearLayout infoResCoffTripContainer = (LinearLayout) view.findViewById(R.id.information_res_coff_trip_container);
                    // The recommendation heading appears when either lookup returned at least one
                    // entry. It is never hidden here, only in setTripShareBean.
                    if ((coffeeBean != null && coffeeBean.length > 0) || (somethingBean != null && somethingBean.length > 0)) {
                        view.findViewById(R.id.recommendation_place).setVisibility(View.VISIBLE);
                    }
                    if (coffeeBean != null && coffeeBean.length > 0)
                    {
                        addCoffee(coffeeBean[0], infoResCoffTripContainer);
                    }
                    if (somethingBean != null && somethingBean.length > 0) {
                        RecommendPOIBean recommendPOIBean = somethingBean[0];
                        // An entry whose original type is a trip gets addMyTrip; any other type
                        // gets addRestaurant. Both use the same general card layout but fill
                        // different fields.
                        if (recommendPOIBean.m_OrigPoitype == Constant.POI_TYPE_TRIP) {// my
                            // trips
                            addMyTrip(recommendPOIBean, infoResCoffTripContainer);
                        } else {
                            addRestaurant(recommendPOIBean,
                                    infoResCoffTripContainer);
                        }
                    }
                    break;

                case TTS_COMPLETE:
                    stopPlayInfoVoice();
                    break;
                case START_PLAY:
                    startPlayInfoVoice();
                    break;
                case STOP_PLAY:
                    stopPlayInfoVoice();
                    break;
                case GET_TTS_STRING:
                    // obj is always the String built in initView's runnable. An empty string,
                    // which is what a missing speech array produces, leaves the button's
                    // visibility as the layout set it.
                    ttsString = (String) msg.obj;
                    if (!TextUtils.isEmpty(ttsString)) {
                        informationVoice.setVisibility(View.VISIBLE);
                    }
                    break;
                case START_ANIM:
                    startVoiceAnim();
                    break;
                case STOP_ANIM:
                    stopVoiceAnim();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered only by the InfoBarItem constructor and removed by removeListener. Events for
     * another place id are ignored. A complete event stops playback and animation, a playing event
     * starts only the animation, and any other event stops only the animation. It only sends
     * messages, so it works from whatever thread reports the event.
     */
    InformationTTSListener ttsListener = new InformationTTSListener() {
        @Override
        public void ttsStatusChanged(DetailInfoEventBean detailInfoBean) {
            if (detailInfoBean != null && detailInfoBean.getPoiId() == mInfoItem.m_nPoiId) {
                if (detailInfoBean.isComplete()) {
                    mHandler.sendEmptyMessage(TTS_COMPLETE);
                } else if (detailInfoBean.isPlaying()) {
                    mHandler.sendEmptyMessage(START_ANIM);
                } else {
                    mHandler.sendEmptyMessage(STOP_ANIM);
                }
            }
        }
    };

    /**
     * A view inflated from a layout has no place yet: it gets an empty item, which initView reads
     * and, having no id, name or type, leaves unshown.
     */
    public InformationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mInfoItem = new InfoBarItem();
        initView();
    }

    /**
     * Unlike the layout constructor, this one subscribes ttsListener to the shared speech logic,
     * so the owner has to call removeListener to unsubscribe it.
     */
    public InformationView(Context context, InfoBarItem info) {
        super(context);
        mContext = context;
        mInfoItem = info;
        initView();

        InformationTTSLogic.getInstance().addTTSListener(ttsListener);
    }

    /**
     * Inflates the section with a null parent so it is not attached automatically. It wires the
     * fixed children and an empty photo strip, decides whether to attach the section, and queues
     * the speech-text lookup.
     */
    private void initView() {
        mInflater = LayoutInflater.from(mContext);
        view = mInflater.inflate(R.layout.poi_information_layout_temp, null);
        informationVoice = (ImageView) view.findViewById(R.id.infor_tts_btn);
        informationVoice.setOnClickListener(this);
        dividerLine = view.findViewById(R.id.information_divider);
        // BOOBUZ places hide the divider above the section. Experience places hide the nearby link
        // a few steps later.
        if (mInfoItem.m_OrigPoitype == Constant.POI_TYPE_BOOBUZ) {
            dividerLine.setVisibility(View.GONE);
        }
        openTimeLayout = view.findViewById(R.id.layout_horaire);
        openTimeLayout.setOnClickListener(this);
        openOrCloseShopTimeView = (OpenOrCloseShopTimeView) view.findViewById(R.id.opentime_view);
        informationLayout = view.findViewById(R.id.ll_information_desc);
        infoDescTv = (CustomUrlTextView) view.findViewById(R.id.information_desc);

        poiInfoRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_info_photo);
        recyclerviewLayout = view.findViewById(R.id.recyclerview_ll);

        CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        poiInfoRecyclerView.setLayoutManager(layoutManager);
        // An empty adapter with max count 0 is installed so the strip has an adapter before any
        // data arrives. fillOnlineInfoPhotos replaces it with a filled one.
        PoiInfoPhotoAdapter poiInfoPhotoAdapter = new PoiInfoPhotoAdapter(mContext, null, null);
        poiInfoPhotoAdapter.setMaxCount(0);
        poiInfoRecyclerView.setAdapter(poiInfoPhotoAdapter);
        if (mInfoItem.m_OrigPoitype == Constant.POI_TYPE_EXPERIENCE) {
            view.findViewById(R.id.every_hotel_nearby_layout).setVisibility(View.GONE);
        }
        // The section is attached only when the item names a place: a non-zero id, a static name,
        // online loading, or the BOOBUZ or experience type. When nothing is attached, the children
        // still exist, so later setters can update them without null checks even though nothing is
        // visible.
        if (mInfoItem.m_nPoiId != 0 || Constant.POI_TYPE_BOOBUZ == mInfoItem.m_OrigPoitype
                || !TextUtils.isEmpty(mInfoItem.m_sStaticName) || mInfoItem.m_OrigPoitype == Constant.POI_TYPE_EXPERIENCE || mInfoItem.isLoadOnLineInfo) {
            addView(view);
        }

        // get tts string
        SynoriaApplication.zorroHandler.post(new Runnable() {

            @Override
            public void run() {
                byte[] array = CTopWnd.GetPoiTTSIntroById(mInfoItem.m_nPoiId);
                // A null array becomes an empty string so the handler can test for no speech with
                // isEmpty. Bytes are decoded with the platform default charset.
                String ttsText = array == null ? "" : new String(array);
                Message message = new Message();
                message.what = GET_TTS_STRING;
                message.obj = ttsText;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Starts the animation first, then hands the place id and text to the speech helper. That id
     * is what ttsListener later compares against when status events arrive.
     */
    public void startPlayInfoVoice() {
        if (!TextUtils.isEmpty(ttsString)) {
            startVoiceAnim();
            PoiUtils.startInformationTTS(mInfoItem.m_nPoiId, ttsString);
        }
    }

    public void startVoiceAnim() {
        // The day-night check picks the day or night frame animation. The drawable is read back
        // after setImageResource so voiceAnimation is the instance the button now shows, which is
        // the one stopVoiceAnim stops. The cast requires the resource to be an AnimationDrawable.
        if (DateUtils.isDayNight()) {
            informationVoice.setImageResource(R.drawable.information_voice_anim);
            voiceAnimation = (AnimationDrawable) informationVoice.getDrawable();
            voiceAnimation.start();
        } else {
            informationVoice.setImageResource(R.drawable.information_voice_anim_night);
            voiceAnimation = (AnimationDrawable) informationVoice.getDrawable();
            voiceAnimation.start();
        }
    }

    public void stopVoiceAnim() {
        if (voiceAnimation != null) {
            voiceAnimation.stop();
        }
        // Restores the idle icon from the current theme's typed array. The context must be an
        // Activity for this cast, and the array is recycled right after the one read.
        TypedArray typeArrayed = ThemeChangeLogic.getViewTyped((android.app.Activity) mContext);
        informationVoice.setImageDrawable(typeArrayed.getDrawable(478));
        typeArrayed.recycle();
    }

    /**
     * Stops the animation and the speech output together. It handles both the completion event and
     * a second tap while this place is speaking.
     */
    public void stopPlayInfoVoice() {
        stopVoiceAnim();
        PoiUtils.stopInformationTTS();
    }

    /**
     * Only stores the bean. It is read later when the share button or the description opens
     * another screen.
     */
    public void setPoiOnlineInfo(PoiOnlineInfoBean poiOnlineInfoBean) {
        this.poiOnlineInfoBean = poiOnlineInfoBean;
    }

    /**
     * Only the first call has any effect. It stores the detail bean, filter and reference point
     * and fills the offline views. It then starts the nearby lookup unless the place is BOOBUZ,
     * experience or marked for online loading. mPoint must be non-null, because every card
     * measures its distance from it when GET_DATA_SUCCESS is handled.
     */
    public void setOffineData(POIDetailInfoBean poiDetailBean,
                              FilterConditionBean filterBean, MPoint mPoint) {
        if (!isLoaded) {
            isLoaded = true;
            this.mPoiDetailInfoBean = poiDetailBean;
            this.mFilterBean = filterBean;
            this.mPoint = mPoint;
            fillOffineView();
            if (Constant.POI_TYPE_BOOBUZ != mInfoItem.m_OrigPoitype
                    && Constant.POI_TYPE_EXPERIENCE != mInfoItem.m_OrigPoitype
                    && !mInfoItem.isLoadOnLineInfo)// get nearby info
            {
                getData();
            }
        }
    }

    /**
     * Posted at the front of the background queue, so it runs ahead of work already waiting there.
     * Three lookups pass the place id and its coordinates narrowed to float, each with a different
     * code argument.
     */
    public void getData() {
        SynoriaApplication.zorroHandler.postAtFrontOfQueue(new Runnable() {

            @Override
            public void run() {
                // The original type picks which of two codes fills somethingBean; coffeeBean
                // always uses its own code.
                if (InformationView.this.mInfoItem.m_OrigPoitype == 15243) {
                    somethingBean = CTopWnd.GetPOINearbyInfo(
                            InformationView.this.mInfoItem.m_nPoiId,
                            (float) InformationView.this.mInfoItem.m_fx,
                            (float) InformationView.this.mInfoItem.m_fy, 7);
                } else {
                    somethingBean = CTopWnd.GetPOINearbyInfo(
                            InformationView.this.mInfoItem.m_nPoiId,
                            (float) InformationView.this.mInfoItem.m_fx,
                            (float) InformationView.this.mInfoItem.m_fy, 9);
                }
                coffeeBean = CTopWnd.GetPOINearbyInfo(
                        InformationView.this.mInfoItem.m_nPoiId,
                        (float) InformationView.this.mInfoItem.m_fx,
                        (float) InformationView.this.mInfoItem.m_fy, 8);
                // Both fields are written before this single message, so the handler sees both
                // results together.
                mHandler.sendEmptyMessage(GET_DATA_SUCCESS);
            }
        });
    }

    /**
     * Drops a queued GET_DATA_SUCCESS so no cards are added. A lookup that is still running will
     * send a fresh one when it finishes.
     */
    public void removeLoadRunnable() {
        mHandler.removeMessages(GET_DATA_SUCCESS);
    }

    /**
     * Pairs with the subscription in the InfoBarItem constructor. Calling it for a view built from
     * a layout removes a listener that was never added.
     */
    public void removeListener() {
        InformationTTSLogic.getInstance().removeTTSListener(ttsListener);
    }

    /**
     * A null bean is ignored and leaves the offline values in place.
     */
    public void setOnlineBaseData(PoiGenInfoBean onlineGenBean) {
        if (onlineGenBean != null) {
            fillOnlineBaseInfo(onlineGenBean);
        }
    }

    /**
     * For website, email and phone alike: a non-empty online value replaces the text if the
     * offline pass already built that row, or else shows and wires the row now. The value is also
     * written into mPoiDetailInfoBean so the click handlers and InformationActivity see it. An
     * empty online value leaves the offline row as it was.
     */
    private void fillOnlineBaseInfo(PoiGenInfoBean onlineGenBean) {
        if (onlineGenBean != null) {
            String text = onlineGenBean.getWebSite();
            if (!TextUtils.isEmpty(text)) {
                if (webSiteView != null) {
                    webValueTv.setText(text);
                } else {
                    // The local named view shadows the field, so this.view is used for lookups
                    // here. The row field itself stays unassigned on this path.
                    View view = this.view.findViewById(R.id.webSite);
                    view.setOnClickListener(this);
                    view.setVisibility(View.VISIBLE);
                    webValueTv = (TextView) this.view
                            .findViewById(R.id.textview_website);
                    webValueTv.setText(text);
                }
                mPoiDetailInfoBean.m_strWebsite = text;
            }

            text = onlineGenBean.getEmail();
            if (!TextUtils.isEmpty(text)) {
                if (emailView != null) {
                    emailValueTv.setText(text);
                } else {
                    View view = this.view.findViewById(R.id.email);
                    view.setOnClickListener(this);
                    view.setVisibility(View.VISIBLE);
                    emailValueTv = (TextView) this.view
                            .findViewById(R.id.textview_email);
                    emailValueTv.setText(text);
                }
                mPoiDetailInfoBean.m_strEmail = text;
            }

            text = onlineGenBean.getTelephone();
            if (!TextUtils.isEmpty(text)) {
                if (telView != null) {
                    telValueTv.setText(text);
                } else {
                    // The online phone row is shown even when m_bShowTelOnTop kept the offline
                    // pass from building it, because that flag is only checked in fillOffineView.
                    View view = this.view.findViewById(R.id.tel);
                    view.setVisibility(View.VISIBLE);
                    telValueTv = (CustomUrlTextView) this.view.findViewById(R.id.tel_text);
                    telValueTv.setText(text);
                    view.setOnClickListener(this);
                }
                mPoiDetailInfoBean.m_telephone = text;
            }

            // Online opening hours are used only when the offline value is missing or lacks the
            // "shop" marker, so offline "shop"-format hours take priority. With a null property and
            // no offline "shop" hours, the hours row is hidden and openTimeJson is cleared.
            if (onlineGenBean.getProperty() != null
                    && (TextUtils.isEmpty(mPoiDetailInfoBean.m_sOpeningTime)
                    || !mPoiDetailInfoBean.m_sOpeningTime.contains("shop"))) {
                // The property's toString is parsed as JSON and openTime is read with optString,
                // which gives an empty string when the key is missing. In that case the row stays
                // as it was. A parse failure is only logged, leaving the earlier state unchanged.
                try {
                    JSONObject object = new JSONObject(onlineGenBean.getProperty()
                            .toString());
                    openTimeJson = object.optString("openTime");

                    if (!TextUtils.isEmpty(openTimeJson)) {
                        openTimeLayout.setVisibility(View.VISIBLE);
                        openOrCloseShopTimeView.setOpenCloseTime(openTimeJson);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (TextUtils.isEmpty(mPoiDetailInfoBean.m_sOpeningTime)
                    || !mPoiDetailInfoBean.m_sOpeningTime.contains("shop")) {
                openTimeLayout.setVisibility(View.GONE);
                openTimeJson = null;
            }

        }
    }

    /**
     * JSON errors from the photo fill are caught and logged. Any views already changed before the
     * error keep their new state.
     */
    public void setOnlinePhotoData(ProfileBean onlinePoiInfoBean) {
        try {
            fillOnlineInfoPhotos(onlinePoiInfoBean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the section to shared-trip mode, and the recommendation container is hidden even
     * for a null bean. With a bean, the description shows its trimmed text or, if it is empty, the
     * description area and its neighbouring headings are hidden. Both the text and its layout then
     * open TripShareInformationActivity with the untrimmed text, replacing any listener set on
     * them earlier.
     */
    public void setTripShareBean(final TripSharBean bean) {
        this.tripSharBean = bean;
        view.findViewById(R.id.information_res_coff_trip_container).setVisibility(View.GONE);
        if (bean != null) {

            if (!TextUtils.isEmpty(bean.getDetailedInfo())) {
                informationLayout.setVisibility(View.VISIBLE);
                infoDescTv.setVisibility(View.VISIBLE);
                infoDescTv.setText(bean.getDetailedInfo().trim());
                infoDescTv.setTextLongClick(bean.getDetailedInfo().trim());
            } else {
                view.findViewById(R.id.top_divider).setVisibility(View.GONE);
                view.findViewById(R.id.recommendation_place).setVisibility(View.GONE);
                view.findViewById(R.id.information_desc_layout).setVisibility(View.GONE);
                informationLayout.setVisibility(View.GONE);
            }
            view.findViewById(R.id.every_hotel_nearby_layout).setVisibility(View.GONE);

            infoDescTv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, TripShareInformationActivity.class);
                    intent.putExtra("tripShareInformation", bean.getDetailedInfo());
                    mContext.startActivity(intent);
                }
            });

            view.findViewById(R.id.information_desc_layout).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, TripShareInformationActivity.class);
                    intent.putExtra("tripShareInformation", bean.getDetailedInfo());
                    mContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * Non-empty online content replaces the description and is copied into mPoiDetailInfoBean with
     * m_bLocalInfo set false, so InformationActivity is told the text is not local. A null profile
     * changes nothing and keeps the previous onLinePoiInfoBean.
     */
    private void fillOnlineInfoPhotos(ProfileBean onlinePoiInfoBean) throws JSONException {
        if (null != onlinePoiInfoBean) {
            onLinePoiInfoBean = onlinePoiInfoBean;
            String summary = onlinePoiInfoBean.getContent();
            if (!TextUtils.isEmpty(summary)) {

                informationLayout.setVisibility(View.VISIBLE);
                infoDescTv.setVisibility(View.VISIBLE);
                infoDescTv.setText(summary.trim());
                infoDescTv.setTextLongClick(summary.trim());

                // The summary field takes getSummary while the view and the description field take
                // getContent. The two can therefore differ, and the trip-share branch of onClick
                // sends the summary.
                mPoiDetailInfoBean.m_strSummary = onLinePoiInfoBean.getSummary();
                mPoiDetailInfoBean.m_strDescription = onLinePoiInfoBean.getContent();
                mPoiDetailInfoBean.m_bLocalInfo = false;
            }

            List<PhotoInfo> listPhoto = onlinePoiInfoBean.getPhotos();
            if (listPhoto != null && listPhoto.size() > 0) {
                // Null entries are removed from the list in place. If only nulls were present, the
                // strip is neither shown nor hidden and keeps its earlier state.
                listPhoto.removeAll(Collections.singleton(null));
                if (listPhoto.size() > 0) {
                    recyclerviewLayout.setVisibility(View.VISIBLE);
                    PoiInfoPhotoAdapter poiInfoPhotoAdapter = new PoiInfoPhotoAdapter(mContext, null, listPhoto);
                    poiInfoPhotoAdapter.setMaxCount(0);
                    poiInfoRecyclerView.setAdapter(poiInfoPhotoAdapter);
                    poiInfoPhotoAdapter.setOnItemClickListener(new PoiInfoPhotoAdapter.RvOnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                            intent.putExtra("clickPos", position);
                            // The cast requires the list returned by getPhotos to be Serializable
                            // at runtime. The tapped index and the place name and zip path go
                            // along with it.
                            intent.putExtra("linePictures", (Serializable) listPhoto);
                            intent.putExtra("title", mInfoItem.m_strSimpleName);
                            intent.putExtra("zipFullPath", mInfoItem.m_sZipFullPath);
                            mContext.startActivity(intent);
                        }
                    });
                    poiInfoRecyclerView.setAdapter(poiInfoPhotoAdapter);
                }
            } else {
                recyclerviewLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the offline views from mPoiDetailInfoBean; a null bean leaves everything untouched.
     * The share button, description, nearby link, website, email, phone and hours each appear only
     * when their data exists. The nearby link and all contact and hours rows are skipped for a
     * place inside a trip, meaning a non-zero m_lTripId.
     */
    private void fillOffineView() {

        if (mPoiDetailInfoBean != null) {

            infoDescTv = (CustomUrlTextView) view.findViewById(R.id.information_desc);
            infoDescTv.setOnClickListener(this);
            view.findViewById(R.id.information_desc_layout).setOnClickListener(this);

            shareInfoView = view.findViewById(R.id.share_information);
            // show the share button when this poi allows sharing its information
            if (Constant.isShowShareInformationBtn(mPoiDetailInfoBean.m_lServerPoiId, mInfoItem.m_OrigPoitype, mInfoItem.m_lTripId,
                    !TextUtils.isEmpty(mPoiDetailInfoBean.m_strSummary) || (!TextUtils.isEmpty(mPoiDetailInfoBean.m_sOpeningTime) && mPoiDetailInfoBean.m_sOpeningTime.contains("shop")))) {
                shareInfoView.setVisibility(View.VISIBLE);
                isShowShare = true;
            }
            // A code of 22 stored earlier by setIsShowShareInfo overrides the check above and
            // hides the button. The default of -1 keeps the check's result.
            if (updatePoiCode == 22) {
                shareInfoView.setVisibility(View.GONE);
                isShowShare = false;
            }
            shareInfoView.setOnClickListener(this);
            if (!TextUtils.isEmpty(mPoiDetailInfoBean.m_strSummary)) {
                infoDescTv.setText(mPoiDetailInfoBean.m_strSummary.trim());
                infoDescTv.setVisibility(View.VISIBLE);
                informationLayout.setVisibility(View.VISIBLE);
                // Only BOOBUZ and moment places get the long-press dialog for translating or
                // copying the summary. Returning true consumes the press so no click follows it.
                if (mInfoItem.m_OrigPoitype == Constant.POI_TYPE_BOOBUZ || mInfoItem.m_OrigPoitype == Constant.POI_TYPE_MOMENT) {
                    infoDescTv.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            final DelDialog delDialog = new DelDialog(mContext);
                            delDialog.showCopyView(new DelDialog.DelDialogCallback() {
                                @Override
                                public void onClickBack(int id) {
                                    switch (id) {
                                        case R.id.translate_view:
                                            String toLan;
                                            // The app locale picks the target-language argument
                                            // from exact matches on en, zh_CN and fr_FR. Any other
                                            // locale keeps the same value that is passed as the
                                            // source. For example, en_US does not equal en, so it
                                            // falls through to that default. A failed translation
                                            // shows nothing.
                                            Locale locale = Tools.getAppLocale();
                                            toLan = "自动";
                                            if (locale.toString().equals("en"))
                                                toLan = "英文";
                                            if (locale.toString().equals("zh_CN"))
                                                toLan = "中文";
                                            if (locale.toString().equals("fr_FR"))
                                                toLan = "法文";
                                            YouDaoTranslate.translate(mPoiDetailInfoBean.m_strSummary.trim(),
                                                    "自动", toLan, new YouDaoTranslateListener() {
                                                        @Override
                                                        public void translateSuccess(String translateInfo) {
                                                            TranslateDialog translateDialog = new TranslateDialog(mContext, translateInfo);
                                                            translateDialog.show();
                                                        }

                                                        @Override
                                                        public void translateFailure() {

                                                        }
                                                    });
                                            // The copy dialog closes right after the request is
                                            // sent, without waiting for a result. A successful
                                            // result opens a separate TranslateDialog.
                                            delDialog.dismiss();
                                            break;
                                        case R.id.copy_view:
                                            ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                            // 将文本内容放到系统剪贴板里。
                                            cm.setText(mPoiDetailInfoBean.m_strSummary.trim());
                                            Tools.showToast(R.string.sCopySuccess);
                                            delDialog.dismiss();
                                            break;
                                        case R.id.cancel_view:
                                            delDialog.dismiss();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                            return true;
                        }
                    });
                }
            }

            if (mInfoItem.m_lTripId != 0) {
                view.findViewById(R.id.every_hotel_nearby_layout).setVisibility(View.GONE);
            } else {
                everyHotelLayout = view.findViewById(R.id.every_hotel_nearby_layout);
                // The && operators bind tighter than ||. The link therefore shows for BOOBUZ
                // places regardless of id, and for other places only with a non-zero id whose type
                // is neither a traffic sign nor a photo-text type.
                if (mInfoItem.m_nPoiId != 0
                        && !Constant.IsTrafficSignPoi(mInfoItem.m_OrigPoitype) && !Constant.IsPhotoTextPOIType(mInfoItem.m_OrigPoitype) || Constant.POI_TYPE_BOOBUZ == mInfoItem.m_OrigPoitype) {
                    everyHotelLayout.setVisibility(View.VISIBLE);
                    everyHotelLayout.setOnClickListener(this);
                    everyHotelTv = (TextView) view.findViewById(R.id.every_hotel_text);
                    setEveryHotelText(mPoiDetailInfoBean);
                } else {
                    everyHotelLayout.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(mPoiDetailInfoBean.m_strWebsite)) {
                    webSiteView = view.findViewById(R.id.webSite);
                    webSiteView.setOnClickListener(this);
                    webSiteView.setVisibility(View.VISIBLE);
                    webValueTv = (TextView) view
                            .findViewById(R.id.textview_website);
                    webValueTv.setText(mPoiDetailInfoBean.m_strWebsite);
                }

                if (!TextUtils.isEmpty(mPoiDetailInfoBean.m_strEmail)) {
                    emailView = view.findViewById(R.id.email);
                    emailView.setOnClickListener(this);
                    emailView.setVisibility(View.VISIBLE);
                    emailValueTv = (TextView) view.findViewById(R.id.textview_email);
                    emailValueTv.setText(mPoiDetailInfoBean.m_strEmail);
                }

                // The phone row is skipped when the bean asks for the phone on top. Only this pass
                // assigns telView, which lets the online fill update the row in place instead of
                // rebuilding it.
                if (!mPoiDetailInfoBean.m_bShowTelOnTop
                        && !TextUtils.isEmpty(mPoiDetailInfoBean.m_telephone)) {
                    telView = view.findViewById(R.id.tel);
                    telView.setVisibility(View.VISIBLE);
                    telValueTv = (CustomUrlTextView) view.findViewById(R.id.tel_text);
                    telValueTv.setText(mPoiDetailInfoBean.m_telephone);
                    telView.setOnClickListener(this);
                }

                // Offline hours are shown only in the shop format, and any other value hides the
                // row. fillOnlineBaseInfo may then show online hours in the same row.
                if (!TextUtils.isEmpty(mPoiDetailInfoBean.m_sOpeningTime) && mPoiDetailInfoBean.m_sOpeningTime.contains("shop")) {
                    openTimeLayout.setVisibility(View.VISIBLE);
                    openOrCloseShopTimeView.setOpenCloseTime(mPoiDetailInfoBean.m_sOpeningTime.toString());
                } else {
                    openTimeLayout.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Picks the nearby-link label. BOOBUZ places get the generic pattern filled with the BOOBUZ
     * name. Other places map groups of m_nRecommendedType codes to fixed labels, so 17 gives the
     * hotel label and 21 the shopping label. Unlisted codes fall back to a label built from the
     * original type.
     */
    private void setEveryHotelText(POIDetailInfoBean poiDetailBean) {
        int recomType = poiDetailBean.m_nRecommendedType;
        everyHotelLayout.setVisibility(View.VISIBLE);
        if (mInfoItem.m_OrigPoitype == Constant.POI_TYPE_BOOBUZ) {
            everyHotelTv.setText(String.format(
                    mContext.getString(R.string.sEveryNearby),
                    mContext.getString(R.string.sBoobuz)));
            return;
        }
        switch (recomType) {

            case 10:
                everyHotelTv.setText(R.string.sEveryTourNearby);
                break;
            case 11:
            case 16:
            case 17:
            case 18:
            case 19:
                everyHotelTv.setText(R.string.sEveryHotelNearby);
                break;
            case 12:
                everyHotelTv.setText(R.string.sEveryRestNearby);
                break;
            case 13:
                everyHotelTv.setText(R.string.sEveryPlayNearby);
                break;
            case 14:
            case 20:
            case 21:
            case 22:
                everyHotelTv.setText(R.string.sEveryShoppingNearby);
                break;
            case 15:
                everyHotelTv.setText(R.string.sEverySportNearby);
                break;
            default:
                // Photo-text types keep the label the layout provides, and traffic signs hide only
                // the text while the row stays visible. A type with no matching string (resId 0)
                // also keeps the layout's label.
                int nNearbyPoiType = poiDetailBean.m_nOrigPoiType;
                if (Constant.IsPhotoTextPOIType(nNearbyPoiType)) {
                    break;
                } else if (Constant.IsTrafficSignPoi(nNearbyPoiType)) {
                    everyHotelTv.setVisibility(View.GONE);
                    break;
                }
                int resId = Tools.getPoiTypeTextId(getResources(),
                        nNearbyPoiType, mContext.getPackageName());
                if (resId != 0) {
                    everyHotelTv.setText(String.format(
                            mContext.getString(R.string.sEveryNearby),
                            mContext.getString(resId)));
                }
                break;
        }
    }

    /**
     * Inflates a general list card, appends it to the container and fills it from one nearby
     * entry. It shows counts, rating, price, discount, the summary with CRLF turned into spaces,
     * the distance from mPoint and a local zip thumbnail. Tapping the image opens the place
     * through clickItemIntentLogic, and tapping the info block opens the full info.
     */
    private void addRestaurant(final RecommendPOIBean infoBean,
                               LinearLayout container) {
        View resView = mInflater.inflate(R.layout.item_list_general, null);
        container.addView(resView);

        resView.findViewById(R.id.textview_time).setVisibility(GONE);
        TextView resLike = (TextView) resView.findViewById(R.id.textview_like);
        TextView resRead = (TextView) resView.findViewById(R.id.textview_read);
        TextView resCuisine = (TextView) resView.findViewById(R.id.textview_owner);
        TextView resTitle = (TextView) resView.findViewById(R.id.textview_title);

        TextView resPrice = (TextView) resView.findViewById(R.id.price);
        resPrice.setVisibility(View.VISIBLE);
        RatingBar resRank = (RatingBar) resView.findViewById(R.id.footprint_rating);

        TextView resCoupon = (TextView) resView.findViewById(R.id.percentage);
        resCoupon.setVisibility(View.VISIBLE);
        TextView resDistance = (TextView) resView.findViewById(R.id.textview_distance);
        TextView resContent = (TextView) resView.findViewById(R.id.textview_content);
        final ImageView img = (ImageView) resView.findViewById(R.id.img);
        final ImageView netImageView = (ImageView) resView.findViewById(R.id.img_net);
        TextView resAvis = (TextView) resView.findViewById(R.id.textview_avis);
        resAvis.setText(infoBean.m_nReviewNumber + mContext.getString(R.string.sAvis));
        if (bitmapUtils == null) {
            bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils, true, Tools.getPhotoPath(mContext));
        }
        if (infoBean.m_lPicId != 0) {
            // Drops the last character of the online relative path and appends "s/", so "a/b/"
            // becomes "a/bs/". The path must be non-empty when the picture id is non-zero.
            String tempOnlineRelativePath = infoBean.m_sOnlineRelativePath.substring(0, infoBean.m_sOnlineRelativePath.length() - 1) + "s/";
            bitmapUtils.display(netImageView, Tools.getOnlinePicUrl(tempOnlineRelativePath, infoBean.m_lPicId + "", false), new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView view, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                    if (bitmap != null) {
                        img.setVisibility(View.GONE);
                        netImageView.setVisibility(View.VISIBLE);
                        netImageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadFailed(ImageView view, String s, Drawable drawable) {

                }
            });
        }
        // Taps on the network image are forwarded to the local image, so both images share one
        // navigation handler, including after the network image has replaced the local one.
        netImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                img.performClick();
            }
        });
        resLike.setText(infoBean.m_nLikeNumber + "");
        resRead.setText(infoBean.m_nReadNumber + "");
        resTitle.setText(infoBean.m_strTitle);
        resPrice.setText(infoBean.m_nPrice + "");
        resRank.setRating(infoBean.m_fRank);
        Tools.setPrice(mContext, resPrice, infoBean.m_nPrice, infoBean.m_nUnit, true, true, true);// price
        // The label is the string resource named "s" followed by the star-cuisine number, so a
        // value of 3 looks up s3. If no such resource exists, getIdentifier returns 0 and
        // getString throws. The catch then logs the name and leaves the label empty.
        if (infoBean.m_bHasStarCuisine) {
            String strCusineString = "";
            try {
                strCusineString += mContext.getString(mContext.getResources()
                        .getIdentifier("s" + infoBean.m_nStarCuisine,
                                "string", mContext.getPackageName()));
            } catch (Exception e) {
                Debuglog.d("devtag1", "s" + infoBean.m_nStarCuisine);
            }

            resCuisine.setText(strCusineString);
        }

        // A coupon value of 100 hides the badge; any other value shows the difference from 100, so
        // 80 shows -20%.
        if (infoBean.m_nCoupon == 100) {
            resCoupon.setVisibility(View.GONE);
        } else {
            resCoupon.setVisibility(View.VISIBLE);
            resCoupon.setText("-" + (100 - infoBean.m_nCoupon) + "%");
        }
        resContent.setText(infoBean.m_strSummary.replace("\r\n", " "));
        String dis = SearchLogic.getInstance().getDis(infoBean.m_fPtX,
                infoBean.m_fPtY, mPoint.x, mPoint.y);
        resDistance.setText(dis);
        Tools.getPoiZipPicByPathInTask(img, infoBean.m_lPicId,
                infoBean.m_sZipFullPath,
                (int) mContext.getResources().getDisplayMetrics().density,
                R.drawable.poiphoto_loading_s);
        img.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A one-entry list is built on each tap, and the same entry is passed both as the
                // list and as the selected item. The current filter goes along with it.
                java.util.List<RecommendPOIBean> mList = new LinkedList<RecommendPOIBean>();
                mList.add(infoBean);
                SearchLogic.getInstance().clickItemIntentLogic(
                        (Activity) mContext,
                        PoiLogic.getInstance().recommendPOI2InfoBarList(mList, mFilterBean, "", false),
                        PoiLogic.getInstance().recommendPOI2InfoBar(infoBean, mFilterBean, "", false),
                        1, -1);
            }
        });
        resView.findViewById(R.id.layout_fooptprint_info).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                java.util.List<RecommendPOIBean> mList = new LinkedList<RecommendPOIBean>();
                mList.add(infoBean);
                SearchLogic.getInstance().clickItemShowFullPoiInfo(
                        (Activity) mContext,
                        PoiLogic.getInstance().recommendPOI2InfoBarList(mList, mFilterBean, "", false),
                        PoiLogic.getInstance().recommendPOI2InfoBar(infoBean, mFilterBean, "", false),
                        1, -1);
            }
        });
    }

    /**
     * Fills the simpler restaurant card from the coffee entry with a fixed cuisine label, no
     * discount badge and no network image. Both tap handlers pass a null filter, whereas
     * addRestaurant passes mFilterBean.
     */
    private void addCoffee(final RecommendPOIBean infoBean,
                           LinearLayout container) {
        View resView = mInflater.inflate(R.layout.restaurant_list_item, null);
        container.addView(resView);

        TextView resTitle = (TextView) resView.findViewById(R.id.name);
        TextView resPrice = (TextView) resView.findViewById(R.id.price);
        RatingBar resRank = (RatingBar) resView.findViewById(R.id.hotel_rating);
        TextView resCusName = (TextView) resView.findViewById(R.id.cuisine_tv);
        TextView resCoupon = (TextView) resView.findViewById(R.id.coupon_text);
        TextView resDistance = (TextView) resView.findViewById(R.id.distance);
        TextView resContent = (TextView) resView.findViewById(R.id.content);
        final ImageView img = (ImageView) resView.findViewById(R.id.img);
        resCoupon.setVisibility(View.GONE);
        resTitle.setText(infoBean.m_strTitle);
        resRank.setRating(infoBean.m_fRank);
        Tools.setPrice(mContext, resPrice, infoBean.m_nPrice, infoBean.m_nUnit,
                true, true, true);// price
        resCusName.setText(mContext.getText(R.string.s53));
        resContent.setText(infoBean.m_strSummary.replace("\r\n", " "));
        Tools.getPoiZipPicByPathInTask(img, infoBean.m_lPicId,
                infoBean.m_sZipFullPath,
                (int) mContext.getResources().getDisplayMetrics().density,
                R.drawable.poiphoto_loading_s);
        img.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<RecommendPOIBean> mList = new LinkedList<RecommendPOIBean>();
                mList.add(infoBean);
                SearchLogic.getInstance().clickItemIntentLogic(
                        (Activity) mContext,
                        PoiLogic.getInstance().recommendPOI2InfoBarList(mList,
                                null, "", false),
                        PoiLogic.getInstance().recommendPOI2InfoBar(infoBean,
                                null, "", false), 1, -1);
            }
        });
        String dis = SearchLogic.getInstance().getDis(infoBean.m_fPtX,
                infoBean.m_fPtY, mPoint.x, mPoint.y);
        resDistance.setText(dis);
        View infoContainer = ViewHolder.get(view, R.id.ll_restaurant_info);
        infoContainer.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                java.util.List<RecommendPOIBean> mList = new LinkedList<RecommendPOIBean>();
                mList.add(infoBean);
                SearchLogic.getInstance().clickItemShowFullPoiInfo(
                        (Activity) mContext,
                        PoiLogic.getInstance().recommendPOI2InfoBarList(mList,
                                null, "", false),
                        PoiLogic.getInstance().recommendPOI2InfoBar(infoBean,
                                null, "", false), 1, -1);
            }
        });
    }

    /**
     * Uses the same general card as addRestaurant but without the cuisine label. The summary is
     * trimmed instead of having CRLF replaced, and both tap handlers pass a null filter.
     */
    private void addMyTrip(final RecommendPOIBean infoBean,
                           LinearLayout container) {
        View resView = mInflater.inflate(R.layout.item_list_general, null);
        container.addView(resView);

        TextView resTitle = (TextView) resView.findViewById(R.id.textview_title);
        TextView resContent = (TextView) resView.findViewById(R.id.textview_content);
        final ImageView img = (ImageView) resView.findViewById(R.id.img);
        TextView resDistance = (TextView) resView
                .findViewById(R.id.textview_distance);
        RatingBar resRank = (RatingBar) resView
                .findViewById(R.id.footprint_rating);
        TextView resLike = (TextView) resView.findViewById(R.id.textview_like);
        TextView resRead = (TextView) resView.findViewById(R.id.textview_read);
        resLike.setText(infoBean.m_nLikeNumber + "");
        resRead.setText(infoBean.m_nReadNumber + "");
        TextView resCoupon = (TextView) resView.findViewById(R.id.percentage);
        resCoupon.setVisibility(View.VISIBLE);
        resView.findViewById(R.id.textview_time).setVisibility(View.GONE);
        resRank.setRating(infoBean.m_fRank);
        TextView resAvis = (TextView) resView.findViewById(R.id.textview_avis);
        resAvis.setText(infoBean.m_nReviewNumber + mContext.getString(R.string.sAvis));

        if (infoBean.m_nCoupon == 100) {
            resCoupon.setVisibility(View.GONE);
        } else {
            resCoupon.setVisibility(View.VISIBLE);
            resCoupon.setText("-" + (100 - infoBean.m_nCoupon) + "%");
        }
        final ImageView netImageView = (ImageView) resView.findViewById(R.id.img_net);
        if (bitmapUtils == null) {
            bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils, true, Tools.getPhotoPath(mContext));
        }
        if (infoBean.m_lPicId != 0) {
            // Same path rule as in addRestaurant: the last character is dropped and "s/" is
            // appended, so the path must be non-empty.
            String tempOnlineRelativePath = infoBean.m_sOnlineRelativePath.substring(0, infoBean.m_sOnlineRelativePath.length() - 1) + "s/";
            bitmapUtils.display(netImageView, Tools.getOnlinePicUrl(tempOnlineRelativePath, infoBean.m_lPicId + "", false), new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView view, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                    if (bitmap != null) {
                        img.setVisibility(View.GONE);
                        netImageView.setVisibility(View.VISIBLE);
                        netImageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadFailed(ImageView view, String s, Drawable drawable) {

                }
            });
        }
        netImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                img.performClick();
            }
        });
        TextView resPrice = (TextView) resView.findViewById(R.id.price);
        resPrice.setVisibility(View.VISIBLE);
        Tools.setPrice(mContext, resPrice, infoBean.m_nPrice, infoBean.m_nUnit,
                true, true, true);// price
        resTitle.setText(infoBean.m_strTitle);
        resContent.setText(infoBean.m_strSummary.trim());
        String dis = SearchLogic.getInstance().getDis(infoBean.m_fPtX,
                infoBean.m_fPtY, mPoint.x, mPoint.y);
        resDistance.setText(dis);
        Tools.getPoiZipPicByPathInTask(img, infoBean.m_lPicId,
                infoBean.m_sZipFullPath,
                (int) mContext.getResources().getDisplayMetrics().density,
                R.drawable.poiphoto_loading_s);
        // Built once per card and shared by both tap handlers, rather than rebuilt on each tap.
        final List<RecommendPOIBean> tripBeanList = new LinkedList<RecommendPOIBean>();
        tripBeanList.add(infoBean);
        img.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchLogic.getInstance().clickItemIntentLogic(
                        (Activity) mContext,
                        PoiLogic.getInstance().recommendPOI2InfoBarList(tripBeanList, null, "", false),
                        PoiLogic.getInstance().recommendPOI2InfoBar(infoBean, null, "", false), 1, -1);
            }
        });
        resView.findViewById(R.id.layout_fooptprint_info).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext,
                        PoiLogic.getInstance().recommendPOI2InfoBarList(tripBeanList,
                                null, "", false), PoiLogic.getInstance().recommendPOI2InfoBar(infoBean,
                                null, "", false), 1, -1);
            }
        });
    }

    /**
     * Code 1 shows the share button and any other code hides it. The code is also kept so that
     * fillOffineView hides the button when it is 22. If this runs before fillOffineView, only the
     * flags change, and fillOffineView's own check may then show the button for any code other
     * than 22.
     */
    public void setIsShowShareInfo(int code) {
        this.updatePoiCode = code;
        if (code == 1) {
            this.isShowShare = true;
            if (shareInfoView != null) {
                shareInfoView.setVisibility(View.VISIBLE);
            }
        } else {
            this.isShowShare = false;
            if (shareInfoView != null) {
                shareInfoView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Stays -1 until setIsShowShareInfo runs, and only the value 22 changes what fillOffineView
     * does.
     */
    private int updatePoiCode = -1;

    /**
     * Handles every view that was given this as its listener. The description, its layout and the
     * hours row open one of three screens, checked in order. Online info opens the trip-share
     * text, a description containing href= opens the web view, and anything else opens
     * InformationActivity with everything gathered so far.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_information:
                Intent shareIntent = new Intent();
                shareIntent.setClass(mContext, OwnPlaceEditActivity.class);
                shareIntent.putExtra("poiId", mPoiDetailInfoBean.m_lServerPoiId);
                shareIntent.putExtra("poiDetail", mPoiDetailInfoBean);
                shareIntent.putExtra("poiName", mInfoItem.m_strSimpleName);
                shareIntent.putExtra("staticPoiName", mPoiDetailInfoBean.m_sStaticName);
                shareIntent.putExtra("staticLng", mPoiDetailInfoBean.m_nStaticLng);
                shareIntent.putExtra("staticLat", mPoiDetailInfoBean.m_nStaticLat);
                shareIntent.putExtra("poiOnlineInfo", poiOnlineInfoBean);
                shareIntent.putExtra("bShowProduct", false);
                ((Activity) mContext).startActivityForResult(shareIntent, 206);
                break;
            case R.id.information_desc:
            case R.id.layout_horaire:
            case R.id.information_desc_layout:
                // Every branch reads mPoiDetailInfoBean, so these rows need setOffineData to have
                // run with a bean.
                if (mPoiDetailInfoBean.isOnLineInfo) {
                    Intent intent = new Intent(mContext, TripShareInformationActivity.class);
                    if (mPoiDetailInfoBean != null) {
                        intent.putExtra("tripShareInformation", mPoiDetailInfoBean.m_strSummary);
                    }

                    mContext.startActivity(intent);
                } else if (!TextUtils.isEmpty(mPoiDetailInfoBean.m_strDescription)
                        && mPoiDetailInfoBean.m_strDescription.contains("href=")) {
                    //goto travelbook detail activity
                    Intent intent = new Intent(mContext, TbWebViewActivity.class);
                    intent.putExtra("title", mInfoItem.m_strSimpleName);
                    intent.putExtra("packageId", mPoiDetailInfoBean.m_nPackageId);
                    intent.putExtra("zipFullPath", mPoiDetailInfoBean.m_sZipFullPath);
                    intent.putExtra("onlinefolderPath", mPoiDetailInfoBean.m_sOnlineRelativePath);
                    intent.putExtra("text", mPoiDetailInfoBean.m_strDescription);
                    intent.putExtra("travelBookId", mInfoItem.m_nPoiId);
                    intent.putExtra("ttsString",ttsString);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, InformationActivity.class);
                    InformationJumpBean informationJumpBean = new InformationJumpBean();
                    informationJumpBean.setTitle(mInfoItem.m_strSimpleName);
                    // openTimeJson is null unless online hours were accepted. Offline hours travel
                    // separately in offlineOpentime.
                    if (openTimeJson != null) {
                        informationJumpBean.setOpenTimeJson(openTimeJson.toString());
                    }
                    informationJumpBean.setShowShare(isShowShare);
                    informationJumpBean.offlineOpentime = mPoiDetailInfoBean.m_sOpeningTime;
                    informationJumpBean.setCoffeeBean(coffeeBean);
                    informationJumpBean.setSomethingBean(somethingBean);
                    informationJumpBean.setReourceType(mInfoItem.m_OrigPoitype);
                    informationJumpBean.setTripId(mInfoItem.m_lTripId);
                    informationJumpBean.setOffLineInfoContent(mPoiDetailInfoBean.m_strDescription);
                    informationJumpBean.setbLocalInfo(mPoiDetailInfoBean.m_bLocalInfo);
                    informationJumpBean.setPackageId(mPoiDetailInfoBean.m_nPackageId);
                    if (onLinePoiInfoBean != null) {
                        informationJumpBean.setOnLinePhotoList(onLinePoiInfoBean.getPhotos());
                    }
                    informationJumpBean.setM_nOrigPoiType(mPoiDetailInfoBean.m_nOrigPoiType);
                    informationJumpBean.setM_nRecommendedType(mPoiDetailInfoBean.m_nRecommendedType);
                    // The phone is read from the text view, so it reflects the latest online
                    // value. It is left unset when neither pass built the row.
                    if (telValueTv != null) {
                        informationJumpBean.setTel(telValueTv.getText().toString());
                    }
                    informationJumpBean.setWebSite(mPoiDetailInfoBean.m_strWebsite);
                    informationJumpBean.setEmail(mPoiDetailInfoBean.m_strEmail);
                    informationJumpBean.setPoiId(mInfoItem.m_nPoiId);
                    informationJumpBean.setServerId(mInfoItem.m_lOnlinePoiId);
                    informationJumpBean.setStaticPoiName(mPoiDetailInfoBean.m_sStaticName);
                    informationJumpBean.setM_nStaticLat(mPoiDetailInfoBean.m_nStaticLat);
                    informationJumpBean.setM_nStaticLng(mPoiDetailInfoBean.m_nStaticLng);
                    informationJumpBean.setM_bOnlinePOI(mPoiDetailInfoBean.m_bOnlinePOI);
                    informationJumpBean.setM_sZipFullPath(mPoiDetailInfoBean.m_sZipFullPath);
                    // This replaces the package id set from the detail bean earlier, so the item's
                    // own package id is the one sent.
                    informationJumpBean.setPackageId(mInfoItem.m_nPackageId);
                    informationJumpBean.setX((float) mInfoItem.m_fx);
                    informationJumpBean.setY((float) mInfoItem.m_fy);
                    informationJumpBean.setPoiOnlineInfoBean(poiOnlineInfoBean);
                    intent.putExtra("travelBookId",mInfoItem.m_nPoiId);
                    intent.putExtra("ttsString",ttsString);
                    intent.putExtra("informationJumpBean", informationJumpBean);
                    mContext.startActivity(intent);
                }
                break;
            case R.id.tel:
                // Each contact row acts on the text currently shown, so after an online update the
                // new number, address or link is the one used.
                PhoneUtils.callPhoneNumber(mContext,telValueTv.getText().toString());
                break;
            case R.id.webSite:
                PhoneUtils.openWebPage(mContext,webValueTv.getText().toString());
                break;
            case R.id.email:
                PhoneUtils.sendEmail(mContext,emailValueTv.getText().toString());
                break;
            case R.id.every_hotel_nearby_layout:
                // BOOBUZ places open their own list screen and stop here. All other places go on
                // to the type mapping below.
                if (Constant.POI_TYPE_BOOBUZ == mInfoItem.m_OrigPoitype) {
                    mContext.startActivity(new Intent(mContext,
                            BoobuzFragmentActivity.class));
                    return;
                }
                int nPoiType = 0;
                int nPoiSubType = 0;
                int recomType = mPoiDetailInfoBean.m_nRecommendedType;

                // Maps the recommended type to a type and subtype pair for the list page. An
                // unlisted code, such as 5, leaves both at 0, and the original type is still
                // passed.
                switch (recomType) {
                    case 10:
                        nPoiType = 3001;
                        nPoiSubType = 100;
                        break;
                    case 11:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                        nPoiType = 3002;
                        nPoiSubType = 50;
                        break;
                    case 12:
                        nPoiType = 3003;
                        nPoiSubType = 51;
                        break;
                    case 13:
                        nPoiType = 3004;
                        nPoiSubType = 62;
                        break;
                    case 14:
                    case 20:
                    case 21:
                    case 22:
                        nPoiType = 3005;
                        nPoiSubType = 71;
                        break;
                    case 15:
                        nPoiType = 3004;
                        nPoiSubType = 4401;
                        break;

                    default:
                        break;
                }
                PoiFragmentLogic.getInstance().JumpToPoiListPage(mContext,
                        mPoiDetailInfoBean.m_nOrigPoiType, nPoiType,
                        nPoiSubType);
                break;
            case R.id.infor_tts_btn:
                // The speaking check runs on the background handler. A tap while this place is
                // speaking stops it, and a tap while another place is speaking or nothing is
                // speaking starts this one. Results return as messages so the views change on the
                // handler's thread.
                SynoriaApplication.zorroHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (SynoriaApplication.m_topWnd.JavaIsSpeaking()) {
                            if (SynoriaApplication.informationTTSPlayId == mInfoItem.m_nPoiId) {
                                mHandler.sendEmptyMessage(STOP_PLAY);
                            } else {
                                mHandler.sendEmptyMessage(START_PLAY);
                            }
                        } else {
                            mHandler.sendEmptyMessage(START_PLAY);
                        }
                    }
                });

                break;
            default:
                break;
        }
    }

}
