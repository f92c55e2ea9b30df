/*
 * Shows the detail page for one point of interest, built from an InformationJumpBean passed in the
 * launching Intent. onCreate reads the Intent through getIntentData, binds views in initView
 * (which also inflates the first recommended trip, restaurant and coffee rows), and then fills
 * open hours, description, photos and contact rows in initData. The description appears either as
 * plain text or as HTML in a WebView; getData rewrites the WebView's image tags to online URLs,
 * and a JavaScript bridge opens a picture preview from them. Text-to-speech events arrive through
 * a listener registered in onCreate and removed in onDestroy. Those events, the speaker button and
 * online data updates post message codes to mRefreshHandler, which changes the views.
 */
package com.synoria.map;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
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
import com.synoria.buz.R;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.PoiFlushBean;
import com.synoria.map.logics.InformationTTSListener;
import com.synoria.map.logics.InformationTTSLogic;
import com.synoria.map.logics.OnLineDataListener;
import com.synoria.map.logics.POIOnlineDataLogic;
import com.synoria.map.logics.PoiFragmentLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.map.logics.TourWebViewClient;
import com.synoria.taxi.activitys.OwnPlaceEditActivity;
import com.synoria.taxi.adapters.PoiInfoPhotoAdapter;
import com.synoria.taxi.bean.GetPOIFullInforBean;
import com.synoria.taxi.bean.GetPOIGenInforBean;
import com.synoria.taxi.bean.POIGenInforBean;
import com.synoria.taxi.bean.PoiInfoBean;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.ViewHolder;
import com.synoria.views.CustomScrollView;
import com.synoria.views.CustomUrlTextView;
import com.synoria.views.DelDialog;
import com.synoria.views.OpenOrCloseShopTimeView;
import com.synoria.views.SlideBackRecyclerView;
import com.synoria.views.SwipeBackActivity;
import com.synoria.views.TranslateDialog;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 新的Information界面
 *
 */
public class InformationActivity extends SwipeBackActivity implements OnClickListener {

    /**
     * Message code posted when the speech engine reports that the text for travelBookId has
     * finished; it is handled the same way as STOP_PLAY.
     */
    private static final int TTS_COMPLETE = 2;

    /**
     * Holds the activity itself; dialogs, intents and string lookups use it, so they go through
     * the getResources override at the bottom.
     */
    private Context mContext;
    /**
     * Position taken once at creation; each recommended item row measures its distance from this
     * point.
     */
    private MPoint mPoint;

    /**
     * Everything shown on the page comes from this bean; when the Intent lacks it, onCreate skips
     * all view setup.
     */
    private InformationJumpBean informationJumpBean;

    private LinearLayout resContainer;//附近美食，我的行程,周边小吃3个地方使用这个容器
    private LinearLayout coffeeContainer;
    private LayoutInflater mInflater;

    private WebView mWebView;

    /**
     * files and records are parallel lists filled together in getData: for each rewritten image
     * tag, files gets the online URL and records gets "<id>.jpg" at the same index, so openImage
     * can map a tapped file name to a position in files.
     */
    private List<String> files = new ArrayList<String>();
    private List<String> records=new ArrayList<String>();
    private boolean isTripPoi=false;//行程点不显示网址、电话、邮件和周边入口

    private View everyHotel;
    private TextView everyHotelText;

    private int poiId;
    private String title;
    private int packageId;
    private String webSiteString;
    private String emailString;
    private String telString;
    /**
     * Picks the nearby button label in initView and the list types in onClick; the two switches
     * must stay in step when a type is added.
     */
    private int m_nRecommendedType;
    /**
     * Original POI type; passed to the POI list page and used to build the default nearby label.
     */
    private int m_nOrigPoiType;
    private View back2Top;
    private CustomScrollView scrollView;

    private View telView;
    private CustomUrlTextView telText;

    private SlideBackRecyclerView poiInfoRecyclerView;
    private PoiInfoPhotoAdapter poiInfoPhotoAdapter;

    private TextView informationText;

    private View email;
    private TextView emailTv;

    private View webSite;
    private TextView webTv;

    /**
     * Set when the resource type is 171; it switches the nearby button to its own list and enables
     * the long-press copy and translate menu on the description.
     */
    private boolean bBoobuz;

    private InfoBarItem mInfoItem;

    private View shareInformationView;

    /**
     * Copied from the bean; onCreate uses it to show or hide the share row.
     */
    private boolean isShowShareInformation;


    private View openTimeLayout;

    private OpenOrCloseShopTimeView openOrCloseShopTimeView;

    private ImageView informationVoice;

    private AnimationDrawable voiceAnimation;

    /**
     * Replaced by the INFO message and cleaned of null entries in fillPoiInfoPhotos.
     */
    private List<PhotoInfo> onLinePhoto;//在线图片
    /**
     * isOnLinePhoto and isPhoto are set in initView and choose which page of PhotoFragmentActivity
     * the nearby button opens (selectPage 2 or 3).
     */
    private boolean isOnLinePhoto = false;
    private boolean isPhoto = false;
    /**
     * Zip holding the local pictures; passed to the photo preview and used by the unzip thread.
     */
    public String m_sZipFullPath = "";
    /**
     * Folder prefix handed to Tools.getOnlinePicUrl when getData rewrites image tags.
     */
    public String m_sOnlineFolderPath = "";
    private RecommendPOIBean[] coffeeBean;
    private String staticName;
    private RecommendPOIBean[] somethingBean;
    /**
     * Ties this page to the speech engine: incoming events are matched against it, and playback
     * starts only when it is non-zero. It is 0 when the Intent has no "travelBookId" extra.
     */
    private int travelBookId;
    private String ttsString;
    /**
     * Starts as the bean's resource type and is remapped in getIntentData (171 becomes 3), so
     * every later check sees the remapped value.
     */
    private int poiResourType;
    private long boobuzId;
    private long serverId;
    /**
     * Created by the first item row that needs an online thumbnail and reused by later rows.
     */
    private BitmapUtils bitmapUtils;
    private String offLineInfoContent;
    /**
     * When true, and bBoobuz is false, the offline content is treated as HTML and shown in the
     * WebView; otherwise it is shown as plain text.
     */
    private boolean bLocalInfo = true;
    /**
     * Static coordinates as ints; passed unchanged to the share screen.
     */
    public int m_nStaticLat=0;
    public int m_nStaticLng=0;
    private boolean bSnapShot;
    private boolean m_bOnlinePOI=false;
    /**
     * POIOnlineDataLogic calls this listener, which is registered in onCreate and removed in
     * onDestroy. Each flag on the flush bean triggers a refetch of the matching data, and a null
     * bean is ignored.
     */
    private OnLineDataListener dataListener = new OnLineDataListener(){

        @Override
        public void flushOnLineData(Object object) {
            PoiFlushBean poiFlushBean = (PoiFlushBean) object;
            if(poiFlushBean!=null){
                if (poiFlushBean.isbPoiGeneInfoModify())
	            {
	            	getPoiGeneInfo();
	            }
	            if (poiFlushBean.isbPoiInfoModify())
	            {
	            	getPoiInfo();
	            }
            }
        }

    };
    /**
     * Message codes for mRefreshHandler; code 0 is the picture reload request, and TTS_COMPLETE
     * above is handled here too.
     */
    private final int GENINFO = 201;
    private final int INFO = 202;
    private final int START_PLAY = 3;
    private final int STOP_PLAY = 4;
    private final int START_ANIM = 5;
    private final int STOP_ANIM = 6;
    /**
     * Built on the thread that creates the activity, so its messages run there and may touch
     * views. Listeners and background work post messages here instead of changing views
     * themselves.
     */
    private final Handler mRefreshHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //让WebView重新加载图片
                case 0:
                    // Assigning each image its own src again makes the WebView fetch it once more,
                    // which picks up pictures unzipped after the page first loaded; display:block
                    // also unhides images that an onerror handler had hidden.
                    mWebView.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\");for(var i=0;i<objs.length;i++)  {    var imgSrc =objs[i].getAttribute(\"src\");     objs[i].setAttribute(\"src\",imgSrc);    objs[i].setAttribute(\"style\",\"display:block;\");}})()");
                    Debuglog.i("pic", "加载图片");
                    break;

                // JSON with general info. Each contact row is shown only when its value is
                // non-empty, and an empty value never hides a row that is already visible.
                case GENINFO:
                    String str=(String)msg.obj;
                    if(str!=null){
                        // Gson maps the JSON into GetPOIGenInforBean; a null bean or a missing
                        // information object leaves every row unchanged.
                        Gson gson = new Gson();
                        GetPOIGenInforBean genInforBean = gson.fromJson(str, GetPOIGenInforBean.class);
                        POIGenInforBean infoBean=null;
                        if(genInforBean!=null){
                            infoBean=genInforBean.information;
                        }
                        if(infoBean!=null){
                            if(!TextUtils.isEmpty(infoBean.getTelephone())){
                                telText.setText(infoBean.getTelephone());
                                telView.setVisibility(View.VISIBLE);
                            }
                            if(!TextUtils.isEmpty(infoBean.getWebsite())){
                                webTv.setText(infoBean.getWebsite());
                                // Stored so that onClick opens the updated site and not the one
                                // from the Intent.
                                webSiteString = infoBean.getWebsite();
                                webSite.setVisibility(View.VISIBLE);
                            }

                            if(!TextUtils.isEmpty(infoBean.getEmail())){
                                emailString = infoBean.getEmail();
                                email.setVisibility(View.VISIBLE);
                                emailTv.setText(infoBean.getEmail());
                            }
                        }
                    }
                    break;

                //触发播放语音，并启动文字语音播放动画
                case START_PLAY:
                    startPlayInfoVoice();
                    break;

                //触发停止播放语音，并停止语音播放动画
                case STOP_PLAY:
                    stopPlayInfoVoice();
                    break;

                case START_ANIM:
                    startVoiceAnim();
                    break;

                case STOP_ANIM:
                    stopVoiceAnim();
                    break;

                case TTS_COMPLETE:
                    stopPlayInfoVoice();
                    break;

                // JSON with full info: first the open-time object under
                // information.property.openTime, then the description and the photo list.
                case INFO:
                    String infoJson=(String)msg.obj;
                    GetPOIFullInforBean inforBean=null;
                    if(infoJson!=null){
                        try {
                            // getJSONObject throws JSONException when a key is missing; execution
                            // then lands in the catch and leaves the open-time row as it was.
                            // Parsing of the description still continues after the catch.
                            JSONObject josn = new JSONObject(infoJson);
                            josn = josn.getJSONObject("information");
                            josn = josn.getJSONObject("property");
                            josn = josn.getJSONObject("openTime");
                            if(josn!=null){
                                openTimeLayout.setVisibility(View.VISIBLE);
                                openOrCloseShopTimeView.setOpenCloseTime(josn.toString());
                            }else{
                                // The row is hidden only when there is no offline open time to
                                // fall back on.
                                if(informationJumpBean.offlineOpentime==null){
                                    openTimeLayout.setVisibility(View.GONE);
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        Gson gson = new Gson();
                        inforBean = gson.fromJson(infoJson, GetPOIFullInforBean.class);

                        PoiInfoBean informationBean = null;
                        if(inforBean!=null){
                            informationBean = inforBean.information;
                        }
//                            简介
                        if(informationBean!=null){
                            // Online content always replaces the WebView with plain text, and
                            // empty content hides both views.
                            if(!TextUtils.isEmpty(informationBean.getContent())){
                                mWebView.setVisibility(View.GONE);
                                informationText.setVisibility(View.VISIBLE);
                                informationText.setText(informationBean.getContent());
                            }else{
                                mWebView.setVisibility(View.GONE);
                                informationText.setVisibility(View.GONE);
                            }
                            //图像
                            onLinePhoto = informationBean.getPhoto();
                            fillPoiInfoPhotos();
                        }
                    }
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView looks up views by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        // Both listeners are registered before the Intent is read and stay registered even when
        // the bean is missing; onDestroy removes them.
        InformationTTSLogic.getInstance().addTTSListener(ttsListener);
        mContext = this;
        mPoint = CTopWnd.GetPosition();
        POIOnlineDataLogic.getInstance().addRecListener(dataListener);

        getIntentData();
        // Every call that touches views sits inside this check, because initView runs only when
        // the bean is present.
        if (informationJumpBean != null) {
            initView();
            initData();
            // This runs after initData because initData can make the website, email and phone rows
            // visible; it hides them again for trip points.
            if(isTripPoi)
            {
                webSite.setVisibility(View.GONE);
                everyHotel.setVisibility(View.GONE);
                telView.setVisibility(View.GONE);
                email.setVisibility(View.GONE);
            }
            if(isShowShareInformation){
                shareInformationView.setVisibility(View.VISIBLE);
            }else{
                shareInformationView.setVisibility(View.GONE);
            }
            shareInformationView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent shareIntent = new Intent();
                    shareIntent.setClass(mContext, OwnPlaceEditActivity.class);
                    // The cast stores the extra as a long rather than an int.
                    shareIntent.putExtra("poiId", (long)poiId);
                    shareIntent.putExtra("poiName", title);
                    shareIntent.putExtra("staticPoiName", staticName);
                    shareIntent.putExtra("staticLng", m_nStaticLng);
                    shareIntent.putExtra("staticLat", m_nStaticLat);
                    shareIntent.putExtra("bShowProduct", false);
                    shareIntent.putExtra("poiOnlineInfo", informationJumpBean.getPoiOnlineInfoBean());
                    ((Activity) mContext).startActivityForResult(shareIntent, 206);
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        // Removing both listeners stops the shared singletons from calling back into this
        // destroyed page.
        super.onDestroy();
        InformationTTSLogic.getInstance().removeTTSListener(ttsListener);
        POIOnlineDataLogic.getInstance().removeRecListener(dataListener);
    }



    /**
     * Runs for every speech event. Events for other ids are ignored, and each case only posts a
     * message, so the view work happens on the handler's thread.
     */
    InformationTTSListener ttsListener = new InformationTTSListener() {
        @Override
        public void ttsStatusChanged(DetailInfoEventBean detailInfoEventBean) {
            if (detailInfoEventBean == null) {
                return;
            }
            if (detailInfoEventBean.getPoiId() == travelBookId) {
                if (detailInfoEventBean.isComplete()) {
                    mRefreshHandler.sendEmptyMessage(TTS_COMPLETE);
                } else if (detailInfoEventBean.isPlaying()) {
                    mRefreshHandler.sendEmptyMessage(START_ANIM);
                } else {
                    // An event that is neither complete nor playing means playback stopped, so
                    // STOP_PLAY halts the engine and restores the idle icon.
                    mRefreshHandler.sendEmptyMessage(STOP_PLAY);
                }
            }
        }
    };

    /**
     * 获取通过Intent传递过来的信息
     */
    private void getIntentData() {
        // Created even when the bean is missing, so mInfoItem is non-null after this method.
        mInfoItem = new InfoBarItem();
        Intent intent = getIntent();
        informationJumpBean = (InformationJumpBean) intent.getSerializableExtra("informationJumpBean");
        if (informationJumpBean != null) {
            poiId = informationJumpBean.getPoiId();
            serverId = informationJumpBean.getServerId();
            title = informationJumpBean.getTitle();
            if(informationJumpBean.getTripId()>0)
            {
                isTripPoi=true;
            }
            poiResourType = informationJumpBean.getReourceType();
            // Type 171 sets bBoobuz and is remapped to 3 below. Type 174 sets bSnapShot and keeps
            // its value through the final else branch.
            if(poiResourType==171){
                bBoobuz=true;
            }
            if(poiResourType==174){
                bSnapShot=true;
            }
            isShowShareInformation=informationJumpBean.isShowShare();
            if (bBoobuz) {
                boobuzId = informationJumpBean.getBoobuzUserId();
                poiResourType = 3;
            }else if(poiResourType==2){
            	serverId=informationJumpBean.getServerId();
            	poiResourType=2;
            }else{
                poiResourType=informationJumpBean.getReourceType();
            }
            if(informationJumpBean.getOffLineInfoContent()!=null){
            	// Strips literal "(null)" markers; for example, "Open(null) daily" becomes "Open
            	// daily".
            	offLineInfoContent = informationJumpBean.getOffLineInfoContent().replace("(null)", "");
            }
            bLocalInfo = informationJumpBean.isbLocalInfo();
            packageId = informationJumpBean.getPackageId();
            onLinePhoto = informationJumpBean.getOnLinePhotoList();
            m_nRecommendedType = informationJumpBean.getM_nRecommendedType();
            m_nOrigPoiType = informationJumpBean.getM_nOrigPoiType();
            coffeeBean = informationJumpBean.getCoffeeBean();
            somethingBean = informationJumpBean.getSomethingBean();
            telString=informationJumpBean.getTel();
            emailString=informationJumpBean.getEmail();
            webSiteString=informationJumpBean.getWebSite();
            staticName=informationJumpBean.getStaticPoiName();
            m_nStaticLat=informationJumpBean.getM_nStaticLat();
            m_nStaticLng=informationJumpBean.getM_nStaticLng();
            m_bOnlinePOI = informationJumpBean.isM_bOnlinePOI();
            m_sZipFullPath = informationJumpBean.getM_sZipFullPath();
            m_sOnlineFolderPath = informationJumpBean.getM_sOnlineFolderPath();
            float x = informationJumpBean.getX();
            float y = informationJumpBean.getY();
            // mInfoItem gets the remapped type, so a bBoobuz entry carries 3, not 171.
            mInfoItem.m_nPoiId=poiId;
            mInfoItem.m_OrigPoitype=poiResourType;
            mInfoItem.m_fx=x;
            mInfoItem.m_fy=y;

            // These two values come straight from the Intent, not from the bean; a missing
            // "travelBookId" gives 0, which disables playback.
            travelBookId = intent.getIntExtra("travelBookId", 0);
            ttsString = intent.getStringExtra("ttsString");
        }
    }

    /**
     * 填充数据
     */
    private void initData() {
        // Precedence: an offline open time that contains "shop" wins, then a non-empty open-time
        // JSON; otherwise the row is hidden. An offline value without "shop" falls through to the
        // JSON check.
        if(informationJumpBean.offlineOpentime!=null && informationJumpBean.offlineOpentime.contains("shop")){
            openTimeLayout.setVisibility(View.VISIBLE);
            openOrCloseShopTimeView.setOpenCloseTime(informationJumpBean.offlineOpentime);
        }else{
            if(!TextUtils.isEmpty(informationJumpBean.getOpenTimeJson())){
                openTimeLayout.setVisibility(View.VISIBLE);
                openOrCloseShopTimeView.setOpenCloseTime(informationJumpBean.getOpenTimeJson().toString());
            }else{
                openTimeLayout.setVisibility(View.GONE);
            }
        }




        // The description has three display modes. Photo-text types show plain text. Local content
        // that is not bBoobuz is wrapped as HTML and loaded into the WebView. Everything else is
        // plain text, with a copy and translate menu on long press for bBoobuz or snapshot points.
        // Empty content leaves both views as the layout set them.
        if (!TextUtils.isEmpty(offLineInfoContent)) {
            if(Constant.IsPhotoTextPOIType(poiResourType))
            {
                informationText.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
                informationText.setText(offLineInfoContent);
            }
            else if (bLocalInfo && (!bBoobuz)) {
                // The content is wrapped with an HTML header before getData rewrites its image
                // tags.
                offLineInfoContent=Tools.convertHtmlWithHeader(offLineInfoContent);
                informationText.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                getData(offLineInfoContent,packageId);
                // JavaScript must be enabled for the page to call the bridge; "imagelistner" is
                // the object name the page's script uses to reach openImage.
                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
                mWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                        return super.onJsAlert(view, url, message, result);
                    }
                });
            } else {
                informationText.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
                informationText.setText(offLineInfoContent);
                if(bBoobuz || bSnapShot){
                    // A long press opens a dialog with cancel, translate and copy actions;
                    // returning true consumes the press.
                    informationText.setOnLongClickListener(new OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View arg0) {
                            final DelDialog delDialog = new DelDialog(mContext);
                            delDialog.showCopyView(new DelDialog.DelDialogCallback() {

                                @Override
                                public void onClickBack(int id) {
                                    switch (id) {
                                        case com.dorlanor.R.id.cancel_view:
                                            delDialog.dismiss();
                                            break;

                                        case R.id.translate_view:
                                            // The target language label is picked by exact match
                                            // on the locale string, so "en_US" matches none of the
                                            // three checks and the default label is kept.
                                            Locale locale = Tools.getAppLocale();
                                            String toLan = "自动";
                                            if (locale.toString().equals("en")) {
                                                toLan = "英文";
                                            }
                                            if (locale.toString().equals("zh_CN")) {
                                                toLan = "中文";
                                            }
                                            if (locale.toString().equals("fr_FR")) {
                                                toLan = "法文";
                                            }
                                            // The translation runs asynchronously: success shows
                                            // the result in a dialog, and failure shows nothing.
                                            // The menu is dismissed right away without waiting for
                                            // the result.
                                            YouDaoTranslate.translate(offLineInfoContent.trim(), "自动", toLan, new YouDaoTranslateListener() {

                                                @Override
                                                public void translateSuccess(String translateContent) {
                                                    TranslateDialog dialog = new TranslateDialog(mContext, translateContent);
                                                    dialog.show();
                                                }

                                                @Override
                                                public void translateFailure() {

                                                }
                                            });
                                            delDialog.dismiss();
                                            break;
                                        case R.id.copy_view:
                                            ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                            // Copies the trimmed content and confirms with a
                                            // toast.
                                            cm.setText(offLineInfoContent.trim());
                                            Tools.showToast(com.dorlanor.R.string.sCopySuccess);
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
        }
        //图片
        fillPoiInfoPhotos();
        //网址
        if (!TextUtils.isEmpty(webSiteString)) {
            webSite.setVisibility(View.VISIBLE);
            webTv.setText(webSiteString);
        }

        //电子邮件
        if (!TextUtils.isEmpty(emailString)) {
            email.setVisibility(View.VISIBLE);
            emailTv.setText(emailString);
        }

        //电话
        if (TextUtils.isEmpty(telString)) {
            telView.setVisibility(View.GONE);
        } else {
            telView.setVisibility(View.VISIBLE);
            telText.setText(telString);
            telView.setOnClickListener(this);
        }

    }

    /**
     * 初始化View
     */
    private void initView() {
        // Views are looked up first, because fillInformation further down needs the containers and
        // the inflater.
        openTimeLayout=findViewById(R.id.layout_horaire);
        openOrCloseShopTimeView= ((OpenOrCloseShopTimeView)findViewById(R.id.opentime_view));

        resContainer = (LinearLayout) findViewById(R.id.restaurant_container);
        coffeeContainer = (LinearLayout) findViewById(R.id.coffee_container);
        mInflater = LayoutInflater.from(mContext);

        back2Top = findViewById(R.id.back2top_img);
        back2Top.setOnClickListener(this);
        scrollView = (CustomScrollView) findViewById(R.id.information_scroll);
        scrollView.setOnScrollChangedListener(new CustomScrollView.ScrollChangedListener() {

            @Override
            public void onScollChanged(int l, int t, int oldl, int oldt) {
                // Shows the back-to-top button once the scroll offset passes 10 pixels and hides
                // it at 10 or less; for example, t=40 shows it and t=8 hides it. Checking the
                // current visibility first avoids redundant updates.
                if (t != oldt && t > 10) {
                    if (back2Top.getVisibility() == View.GONE) {
                        back2Top.setVisibility(View.VISIBLE);
                    }
                } else if (t != oldt && t <= 10) {
                    if (back2Top.getVisibility() == View.VISIBLE) {
                        back2Top.setVisibility(View.GONE);
                    }
                }

            }
        });
        mWebView = (WebView) findViewById(R.id.webview);
        TextView titleView = (TextView) findViewById(com.dorlanor.R.id.top_bar_title);
        // The bar shows a fixed string resource; title only decides whether that string is set.
        if (title != null) {
            titleView.setText(com.dorlanor.R.string.sInformation);
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new TourWebViewClient(this));
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        informationText=(TextView)findViewById(R.id.information_desc);
        shareInformationView=findViewById(R.id.share_information);
        webSite = findViewById(R.id.webSite);
        webSite.setOnClickListener(this);
        webTv = (TextView) findViewById(R.id.textview_webSite);
        email = findViewById(R.id.email);
        emailTv = (TextView) findViewById(R.id.textview_email);
        email.setOnClickListener(this);

        telView = findViewById(R.id.tel);
        telText = (CustomUrlTextView) telView.findViewById(R.id.tel_text);

        poiInfoRecyclerView = (SlideBackRecyclerView) findViewById(com.dorlanor.R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        poiInfoRecyclerView.setLayoutManager(layoutManager);
        // An empty adapter is attached first, so the list has one before fillPoiInfoPhotos swaps
        // in a real one.
        poiInfoRecyclerView.setAdapter(new PoiInfoPhotoAdapter(mContext, null, null));
        fillInformation();//如果没有就不执行

        everyHotel = findViewById(R.id.every_hotel_nearby_layout);
        everyHotel.setOnClickListener(this);
        everyHotelText = (TextView) findViewById(R.id.every_hotel_text);

        // The nearby label is chosen by recommended type. For other types, the button is hidden
        // for traffic signs, the bBoobuz type and photo-text types; otherwise the label is built
        // from the POI type's name when a string id is found. A poiId of 0 hides the button.
        if (poiId != 0) {
            switch (m_nRecommendedType) {
                case 10://行程tour
                    everyHotelText.setText(com.dorlanor.R.string.sEveryTourNearby);
                    break;
                case 11://hotel
                case 16:
                case 17:
                case 18:
                case 19:
                    everyHotelText.setText(com.dorlanor.R.string.sEveryHotelNearby);
                    break;
                case 12://美食
                    everyHotelText.setText(com.dorlanor.R.string.sEveryRestNearby);
                    break;
                case 13://玩乐
                    everyHotelText.setText(com.dorlanor.R.string.sEveryPlayNearby);
                    break;
                case 14://购物
                case 22:
                case 20:
                case 21:
                    everyHotelText.setText(com.dorlanor.R.string.sEveryShoppingNearby);
                    break;
                case 15://体育
                    everyHotelText.setText(com.dorlanor.R.string.sEverySportNearby);
                    break;
                default:
                    if(Constant.IsTrafficSignPoi(m_nOrigPoiType) || m_nOrigPoiType==Constant.POI_TYPE_BOOBUZ || Constant.IsPhotoTextPOIType(poiResourType)){
                        everyHotel.setVisibility(View.GONE);
                    }else{
                        int id = Tools.getPoiTypeTextId(getResources(), m_nOrigPoiType, getPackageName());
                        if(id!=0){
                            everyHotelText.setText(String.format(mContext.getString(com.dorlanor.R.string.sEveryNearby),mContext.getString(id)));
                        }
                    }
                    break;
            }
        } else {
            everyHotel.setVisibility(View.GONE);
        }
        // The checks below run in order and later ones win: bBoobuz, then online photo or photo,
        // then road-related types hide the button, and trip points hide it last.
        if(bBoobuz){
            everyHotel.setVisibility(View.VISIBLE);
            everyHotelText.setText(String.format(mContext.getString(com.dorlanor.R.string.sEveryNearby),mContext.getString(com.dorlanor.R.string.sBoobuz)));
        }
        // Online photo-text takes priority over plain photo-text; these flags pick the
        // PhotoFragmentActivity page in onClick.
        if(Constant.IsOnlinePhotoTextPOI(poiResourType, poiId, serverId)){
            isOnLinePhoto = true;
            everyHotel.setVisibility(View.VISIBLE);
            everyHotelText.setText(String.format(mContext.getString(com.dorlanor.R.string.sEveryNearby),mContext.getString(com.dorlanor.R.string.sMoments)));
        } else if(Constant.IsPhotoTextPOIType(poiResourType)){
            isPhoto = true;
            everyHotel.setVisibility(View.VISIBLE);
            everyHotelText.setText(String.format(mContext.getString(com.dorlanor.R.string.sEveryNearby),mContext.getString(com.dorlanor.R.string.sPhotoNearby)));
        }

        if(Constant.IsRoadRelatedPoiType(poiResourType)){
            everyHotel.setVisibility(View.GONE);
        }

        if(isTripPoi)
        {
            everyHotel.setVisibility(View.GONE);
        }
        informationVoice= (ImageView)findViewById(com.dorlanor.R.id.infor_tts_btn);
        // The speaker button appears only when there is text to read.
        if(!TextUtils.isEmpty(ttsString)){
            informationVoice.setVisibility(View.VISIBLE);
            informationVoice.setOnClickListener(this);
            //初始化的时候如果有语音播放，就需要显示语音播放动画
            if(SynoriaApplication.informationTTSPlayId!=0 ){
                startVoiceAnim();
            }

            //如果有其他语音播放，那么就需要动画播放
            SynoriaApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    final boolean isSpeaking=SynoriaApplication.m_topWnd.JavaIsSpeaking();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isSpeaking){
                                startVoiceAnim();
                            }else{
                                stopVoiceAnim();
                            }
                        }
                    });
                }
            });

        }

    }

    /**
     * 添加“我的行程”
     */
    private void addMyTrip(final RecommendPOIBean newTripBean, LinearLayout infoResCoffTripContainer) {
        // Inflates one trip row, appends it to resContainer and wires its taps to open the trip.
        // The local zip picture is shown first, and an online thumbnail replaces it when it loads.
        View itemView = mInflater.inflate(R.layout.item_list_general, null);
        resContainer.addView(itemView);
        TextView title = (TextView) itemView.findViewById(com.dorlanor.R.id.textview_title);
        TextView content = (TextView) itemView.findViewById(com.dorlanor.R.id.textview_content);
        final ImageView imgView = (ImageView) itemView.findViewById(R.id.img);
        TextView distance = (TextView) itemView.findViewById(com.dorlanor.R.id.textview_distance);
        RatingBar rating = (RatingBar) itemView.findViewById(com.dorlanor.R.id.footprint_rating);
        TextView likeNumber = (TextView) itemView.findViewById(com.dorlanor.R.id.textview_like);
        TextView readNumber = (TextView) itemView.findViewById(com.dorlanor.R.id.textview_read);
        likeNumber.setText(newTripBean.m_nLikeNumber+"");
        readNumber.setText(newTripBean.m_nReadNumber+"");

        TextView couponText = (TextView) itemView.findViewById(com.dorlanor.R.id.percentage);
        couponText.setVisibility(View.VISIBLE);
        itemView.findViewById(com.dorlanor.R.id.textview_time).setVisibility(View.GONE);
        rating.setRating(newTripBean.m_fRank);
        TextView textAvis = (TextView) itemView.findViewById(com.dorlanor.R.id.textview_avis);
        textAvis.setText(newTripBean.m_nReviewNumber + mContext.getString(com.dorlanor.R.string.sAvis));
        final ImageView netImageView=(ImageView)itemView.findViewById(com.dorlanor.R.id.img_net);
        // The shared loader is created on first use, with Tools.getPhotoPath passed as its folder
        // argument.
        if(bitmapUtils==null){
            bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils, true, Tools.getPhotoPath(mContext));
        }
        if(newTripBean.m_lPicId!=0){
            // Swaps the last character of the relative path for "s/", so "photo/" becomes
            // "photos/"; the path must be non-empty.
            String pathStr=newTripBean.m_sOnlineRelativePath.substring(0,newTripBean.m_sOnlineRelativePath.length()-1)+"s/";
            bitmapUtils.display(netImageView, Tools.getOnlinePicUrl(pathStr, newTripBean.m_lPicId + "", false),
                    new BitmapLoadCallBack<ImageView>() {

                        @Override
                        public void onLoadFailed(ImageView arg0, String arg1,
                                                 Drawable arg2) {
                        }

                        @Override
                        public void onLoadCompleted(ImageView imageView, String arg1,
                                                    Bitmap bitmap,BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom arg3)

                        {
                            // On success, the zip image is hidden and the online one shown; a
                            // failed load keeps the zip image.
                            if (bitmap != null) {
                                imgView.setVisibility(View.GONE);
                                netImageView.setVisibility(View.VISIBLE);
                                netImageView.setImageBitmap(bitmap);
                            }
                        }
                    });
        }
        // Taps on the online image are forwarded to imgView, so both images share its click
        // handler.
        netImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                imgView.performClick();
            }
        });
        // m_nCoupon is a percentage of the full price: 100 means no discount, and 80 shows "-20%".
        if(newTripBean.m_nCoupon!=100){
            couponText.setVisibility(View.VISIBLE);
            couponText.setText("-" + (100 - newTripBean.m_nCoupon) + "%");
        }else{
            couponText.setVisibility(View.GONE);
        }
        TextView priceView = (TextView) itemView.findViewById(com.dorlanor.R.id.price);
        priceView.setVisibility(View.VISIBLE);
        Tools.setPrice(mContext, priceView, newTripBean.m_nPrice,newTripBean.m_nUnit, true, true, true);
        title.setText(newTripBean.m_strTitle);
        content.setText((newTripBean.m_strSummary).trim());
        String disStr = SearchLogic.getInstance().getDis(newTripBean.m_fPtX, newTripBean.m_fPtY, mPoint.x, mPoint.y);
        distance.setText(disStr);
        Bitmap bitmap=Tools.getZipPicByZipPath(newTripBean.m_lPicId, newTripBean.m_sZipFullPath, (int)mContext.getResources().getDisplayMetrics().density);
        if (bitmap != null) {
            imgView.setImageBitmap(bitmap);
        }

        // A single-element list built once and reused by both click handlers.
        final List<RecommendPOIBean> tripBeanList = new LinkedList<>();
        tripBeanList.add(newTripBean);
        // An image tap goes through clickItemIntentLogic, while the info block below goes through
        // clickItemShowFullPoiInfo.
        imgView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SearchLogic.getInstance().clickItemIntentLogic((Activity) mContext,
                        PoiLogic.getInstance().recommendPOI2InfoBarList(tripBeanList, null, "", false),
                        PoiLogic.getInstance().recommendPOI2InfoBar(newTripBean, null, "", false), 1, -1);
            }
        });

        itemView.findViewById(R.id.layout_fooptprint_info).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext, PoiLogic.getInstance().recommendPOI2InfoBarList(tripBeanList, null, "", false), PoiLogic.getInstance().recommendPOI2InfoBar(newTripBean, null, "", false), 1, -1);

            }
        });
    }

    private void fillInformation() {

        // Only the first element of each array is shown; the section header appears when either
        // array is non-empty.
        if((coffeeBean!=null && coffeeBean.length>0) || (somethingBean!=null && somethingBean.length>0)){
            findViewById(R.id.recommendation_title).setVisibility(View.VISIBLE);
        }

        if (somethingBean != null && somethingBean.length > 0) {
            RecommendPOIBean recommendPOIBean = somethingBean[0];
            // The first "something" item becomes a trip row or a restaurant row depending on its
            // original POI type.
            if (recommendPOIBean.m_OrigPoitype == Constant.POI_TYPE_TRIP) {
                addMyTrip(recommendPOIBean, resContainer);
            } else {
                addRestaurant(recommendPOIBean, resContainer);
            }
        }
        if (coffeeBean != null && coffeeBean.length > 0) {
            addCoffee(coffeeBean[0], coffeeContainer);
        }
    }

    /**
     * 将内容中的图片替换为在线图片地址后加载到WebView
     * @param sourcecontent
     * @param nPackageId
     */
    private void getData(String sourcecontent, int nPackageId) {
        // The theme's text colour is applied before scanning, so the scan works on the themed
        // markup.
        sourcecontent = ThemeChangeLogic.setWebviewTextColor(sourcecontent);
        int nPicIdStart = 0, nPicMiddle = 0, nPicIdEnd = 0;
        // Folder for this package's unzipped pictures; a local path is built from it for each
        // picture.
        String unzippicfolder = Tools.getTourUnzipPath(InformationActivity.this.getExternalFilesDir(null).getAbsolutePath(), nPackageId);
        String sPicIdStartTag = "<img src";//大家一定要放在<img标签里面
        String sPicIdMiddleTag = "\"";
        String sPicIdEndTag = ".jpg\"/>";
        String strPicId = "";
        String strPicIdString;
        ArrayList<String> TourPicIdList = new ArrayList<String>();
        // Finds each <img src ... .jpg"/> tag, takes the text between the first quote and ".jpg"
        // as the picture id, records it, and replaces the whole tag with one that points at the
        // online URL. Example: for <img src="123.jpg"/> at index 0, the quote is at 9, the id
        // starts at 10 and the end tag at 13, so the id is "123"; records gets "123.jpg" and files
        // gets the URL for "123".
        while (true) {
            nPicIdStart = sourcecontent.indexOf(sPicIdStartTag, nPicIdStart);

            if (nPicIdStart >= 0) {
                nPicMiddle = sourcecontent.indexOf(sPicIdMiddleTag, nPicIdStart);
                nPicMiddle += 1;
                nPicIdEnd = sourcecontent.indexOf(sPicIdEndTag, nPicIdStart);//这里是为了截取src的内容
                // When no end tag remains after this start tag, the scan steps one character
                // forward and keeps looking.
                if (nPicMiddle >= 0 && nPicIdEnd >= 0) {
                    strPicId = sourcecontent.substring(nPicMiddle, nPicIdEnd);

                    strPicIdString = strPicId + ".jpg";
                    records.add(strPicIdString);
                    String picfilepathnamestring = unzippicfolder + strPicIdString;
                    File picfile = new File(picfilepathnamestring);

                    files.add(Tools.getOnlinePicUrl(m_sOnlineFolderPath, strPicId, false));
                    String imghtml = "<img src=\""+Tools.getOnlinePicUrl(m_sOnlineFolderPath, strPicId, false)+"\" width=100% " + " onerror=\"this.style.display='none';\"/>";
                    // Everything from the tag start through the end tag is replaced. width=100%
                    // fits the image to the page, and onerror hides it when the URL fails to load.
                    sourcecontent = sourcecontent.substring(0, nPicIdStart) + imghtml + sourcecontent.substring(nPicIdEnd + sPicIdEndTag.length());
                    // Moving past the inserted tag stops the loop from matching that tag's own
                    // "<img src" again.
                    nPicIdStart += imghtml.length();

                } else {
                    nPicIdStart += 1;
                }
            } else {
                // The page is loaded only once every tag has been rewritten.
                mWebView.loadDataWithBaseURL("", sourcecontent, "text/html", "UTF-8", "");
                break;
            }
        }
    }


    @Override
    public void onClick(View v) {
        // One click handler serves every view registered with this in initView and initData; the
        // phone, website and email rows pass their stored strings to PhoneUtils.
        switch (v.getId()) {
            case R.id.tel:
                PhoneUtils.callPhoneNumber(mContext, this.telString);
                break;
            case R.id.webSite:
                PhoneUtils.openWebPage(mContext, this.webSiteString);
                break;
            case R.id.email:
                PhoneUtils.sendEmail(mContext, this.emailString);
                break;
            case R.id.every_hotel_nearby_layout:
                // Precedence: bBoobuz opens its own list, online photo opens page 2, photo opens
                // page 3; otherwise the recommended type picks a second and third type for the POI
                // list, and an unlisted type sends 0 and 0.
                if (bBoobuz) {
                    mContext.startActivity(new Intent(mContext, BoobuzFragmentActivity.class));
                } else if (isOnLinePhoto) {
                    Intent photoIntent = new Intent(mContext, PhotoFragmentActivity.class);
                    photoIntent.putExtra("selectPage", 2);
                    mContext.startActivity(photoIntent);
                } else if (isPhoto) {
                    Intent photoIntent = new Intent(mContext, PhotoFragmentActivity.class);
                    photoIntent.putExtra("selectPage", 3);
                    mContext.startActivity(photoIntent);
                } else {
                    int secondType = 0;
                    int thirdType = 0;
                    switch (m_nRecommendedType) {
                        case 10://行程tour
                            secondType = 3001;
                            thirdType = 100;
                            break;
                        case 11://hotel
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                            secondType = 3002;
                            thirdType = 50;
                            break;
                        case 12://美食
                            secondType = 3003;
                            thirdType = 51;
                            break;
                        case 13://玩乐
                            secondType = 3004;
                            thirdType = 62;
                            break;
                        case 14://购物
                        case 22:
                        case 20:
                        case 21:
                            secondType = 3005;
                            thirdType = 71;
                            break;
                        // Type 15 shares second type 3004 with type 13 but uses a different third
                        // type.
                        case 15://体育
                            secondType = 3004;
                            thirdType = 4401;
                            break;
                        default:
                            break;
                    }
                    PoiFragmentLogic.getInstance().JumpToPoiListPage(mContext, m_nOrigPoiType, secondType, thirdType);
                }
                break;
            case R.id.back2top_img:
                // Jumping to the top also hides the button right away instead of waiting for the
                // scroll listener.
                scrollView.scrollTo(0, 0);
                if(back2Top.getVisibility()==View.VISIBLE){
                    back2Top.setVisibility(View.GONE);
                }
                break;

            case com.dorlanor.R.id.infor_tts_btn:
                // The speaking state is read on zorroHandler's thread. If this page's intro is
                // playing, the tap stops it; otherwise, whether the engine is idle or playing
                // another intro, it starts this one.
                SynoriaApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (SynoriaApplication.m_topWnd.JavaIsSpeaking()) {
                            if (SynoriaApplication.informationTTSPlayId == travelBookId) {
                                mRefreshHandler.sendEmptyMessage(STOP_PLAY);
                            }
                            else{
                                mRefreshHandler.sendEmptyMessage(START_PLAY);
                            }
                        }
                        else{
                            mRefreshHandler.sendEmptyMessage(START_PLAY);
                        }
                    }
                });

                break;
            default:
                break;
        }
    }

    /**
     * poi的在线图片
     */
    private void fillPoiInfoPhotos() {
        // Removes null entries in place from the list held in onLinePhoto, then shows the strip
        // only if anything is left; a null or emptied list hides it.
        if (onLinePhoto != null) {
            onLinePhoto.removeAll(Collections.singleton(null));
            if(onLinePhoto.size()>0){
                poiInfoPhotoAdapter = new PoiInfoPhotoAdapter(mContext, null, onLinePhoto);
                poiInfoRecyclerView.setVisibility(View.VISIBLE);
                // Each refill builds a new adapter with its own click listener.
                poiInfoPhotoAdapter.setMaxCount(0);
                poiInfoPhotoAdapter.setOnItemClickListener(new PoiInfoPhotoAdapter.RvOnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The preview gets the whole list and the tapped index, plus the zip path
                        // for local pictures.
                        Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                        intent.putExtra("clickPos", position);
                        intent.putExtra("linePictures", (Serializable) onLinePhoto);
                        intent.putExtra("title", title);
                        intent.putExtra("zipFullPath", m_sZipFullPath);
                        mContext.startActivity(intent);
                    }
                });
                poiInfoRecyclerView.setAdapter(poiInfoPhotoAdapter);
            }else{
                poiInfoRecyclerView.setVisibility(View.GONE);
            }
        } else {
            poiInfoRecyclerView.setVisibility(View.GONE);
        }
    }

    private void addRestaurant(final RecommendPOIBean restaurantBean, LinearLayout infoResCoffTripContainer) {
        // A restaurant row in the shared general layout; the local zip picture is shown first, and
        // an online thumbnail replaces it when it loads.
        View itemView = mInflater.inflate(R.layout.item_list_general, null);

        infoResCoffTripContainer.addView(itemView);
        itemView.findViewById(com.dorlanor.R.id.textview_time).setVisibility(View.GONE);
        TextView resLikeNumber = (TextView) itemView.findViewById(com.dorlanor.R.id.textview_like);
        TextView readNumber = (TextView) itemView.findViewById(com.dorlanor.R.id.textview_read);
        TextView cuisineTv = (TextView) itemView.findViewById(com.dorlanor.R.id.textview_owner);
        TextView resTitle = (TextView) itemView.findViewById(com.dorlanor.R.id.textview_title);
        TextView resPrice = (TextView) itemView.findViewById(com.dorlanor.R.id.price);
        resPrice.setVisibility(View.VISIBLE);
        RatingBar resRating = (RatingBar) itemView.findViewById(com.dorlanor.R.id.footprint_rating);
        TextView resCoupon = (TextView) itemView.findViewById(com.dorlanor.R.id.percentage);
        resCoupon.setVisibility(View.VISIBLE);
        TextView resDistance = (TextView) itemView.findViewById(com.dorlanor.R.id.textview_distance);
        TextView resContent = (TextView) itemView.findViewById(com.dorlanor.R.id.textview_content);
        final ImageView imgView = (ImageView) itemView.findViewById(R.id.img);
        TextView avisText = (TextView) itemView.findViewById(com.dorlanor.R.id.textview_avis);
        final ImageView netImageView=(ImageView)itemView.findViewById(com.dorlanor.R.id.img_net);
        if(bitmapUtils==null){
            bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils, true, Tools.getPhotoPath(mContext));
        }
        if(restaurantBean.m_lPicId!=0){
            // Same path rule as in addMyTrip: "photo/" becomes "photos/".
            String pathStr=restaurantBean.m_sOnlineRelativePath.substring(0,restaurantBean.m_sOnlineRelativePath.length()-1)+"s/";
            bitmapUtils.display(netImageView, Tools.getOnlinePicUrl(pathStr, restaurantBean.m_lPicId + "", false),
                    new BitmapLoadCallBack<ImageView>() {

                        @Override
                        public void onLoadFailed(ImageView arg0, String arg1,
                                                 Drawable arg2) {
                        }

                        @Override
                        public void onLoadCompleted(ImageView imageView, String arg1,
                                                    Bitmap bitmap,BitmapDisplayConfig arg2, BitmapLoadFrom arg3)

                        {
                            if (bitmap != null) {
                                imgView.setVisibility(View.GONE);
                                netImageView.setVisibility(View.VISIBLE);
                                netImageView.setImageBitmap(bitmap);
                            }
                        }
                    });
        }
        netImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                imgView.performClick();
            }
        });
         avisText.setText(restaurantBean.m_nReviewNumber + mContext.getString(com.dorlanor.R.string.sAvis));
        resLikeNumber.setText(restaurantBean.m_nLikeNumber + "");
        readNumber.setText(restaurantBean.m_nReadNumber + "");
        resTitle.setText(restaurantBean.m_strTitle);
        // The raw price is set first, then passed with its unit to Tools.setPrice on the same
        // view.
        resPrice.setText("" + restaurantBean.m_nPrice);
        resRating.setRating(restaurantBean.m_fRank);

        Tools.setPrice(mContext, resPrice, restaurantBean.m_nPrice, restaurantBean.m_nUnit,true,true,true);
        // The cuisine label is the string resource named "s" plus the number, so 5 looks up "s5".
        // If no such resource exists, the exception is logged and the label stays empty.
        if(restaurantBean.m_bHasStarCuisine){
            String strCusineString = "";
            try {
            	strCusineString += mContext.getString(mContext.getResources().getIdentifier("s"+restaurantBean.m_nStarCuisine, "string",mContext.getPackageName()));
			} catch (Exception e) {
				 Debuglog.d("zorro1", "s"+restaurantBean.m_nStarCuisine);
			}
           
            cuisineTv.setText(strCusineString);
        }
        // Same discount rule as the trip row: 100 hides the badge, and 75 shows "-25%".
        if (restaurantBean.m_nCoupon != 100) {
            resCoupon.setVisibility(View.VISIBLE);
            resCoupon.setText("-" + (100 - restaurantBean.m_nCoupon) + "%");
        }else{
            resCoupon.setVisibility(View.GONE);
        }


        // Windows line breaks become spaces, so the summary flows on one paragraph.
        resContent.setText((restaurantBean.m_strSummary).replace("\r\n", " "));
        String disStr = SearchLogic.getInstance().getDis(restaurantBean.m_fPtX, restaurantBean.m_fPtY, mPoint.x, mPoint.y);
        resDistance.setText(disStr);

        Bitmap bitmap=Tools.getZipPicByZipPath(restaurantBean.m_lPicId, restaurantBean.m_sZipFullPath, (int)mContext.getResources().getDisplayMetrics().density);

        // The image gets its tap handler only when a local zip picture exists; the info block
        // below always gets one.
        if (bitmap != null) {
            imgView.setImageBitmap(bitmap);
            imgView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    List<RecommendPOIBean> mList = new LinkedList<RecommendPOIBean>();
                    mList.add(restaurantBean);
                    SearchLogic.getInstance().clickItemIntentLogic((Activity) mContext, PoiLogic.getInstance().recommendPOI2InfoBarList(mList, new FilterConditionBean(), "",false), PoiLogic.getInstance().recommendPOI2InfoBar(restaurantBean, new FilterConditionBean(), "",false), 1, -1);
                }
            });
        }

        itemView.findViewById(R.id.layout_fooptprint_info).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                List<RecommendPOIBean> mList = new LinkedList<RecommendPOIBean>();
                mList.add(restaurantBean);
                SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext, PoiLogic.getInstance().recommendPOI2InfoBarList(mList, new FilterConditionBean(), "",false), PoiLogic.getInstance().recommendPOI2InfoBar(restaurantBean, new FilterConditionBean(), "",false), 1, -1);
            }
        });
    }


    private void addCoffee(final RecommendPOIBean coffeeBean, LinearLayout infoResCoffTripContainer) {
        // The coffee row uses its own layout with a visible divider; its coupon badge is always
        // hidden, and the cuisine line shows a fixed string.
        View itemView = mInflater.inflate(R.layout.restaurant_list_item, null);
        infoResCoffTripContainer.addView(itemView);
        itemView.findViewById(R.id.item_divider).setVisibility(View.VISIBLE);

        TextView resTitle = (TextView) itemView.findViewById(R.id.name);
        TextView resPrice = (TextView) itemView.findViewById(com.dorlanor.R.id.price);
        RatingBar resRating = (RatingBar) itemView.findViewById(R.id.hotel_rating);
        TextView resCusName = (TextView) itemView.findViewById(R.id.cuisine_tv);
        TextView resCoupon = (TextView) itemView.findViewById(com.dorlanor.R.id.coupon_text);
        TextView resDistance = (TextView) itemView.findViewById(com.dorlanor.R.id.distance);
        TextView resContent = (TextView) itemView.findViewById(R.id.content);
        final ImageView imageView = (ImageView) itemView.findViewById(R.id.img);
        TextView view1 = (TextView) itemView.findViewById(R.id.avisNum);

        resCoupon.setVisibility(View.GONE);
        resTitle.setText(coffeeBean.m_strTitle);
        resRating.setRating(coffeeBean.m_fRank);

        Tools.setPrice(mContext, resPrice, coffeeBean.m_nPrice, coffeeBean.m_nUnit,true,true,true);
        resCusName.setText(mContext.getText(com.dorlanor.R.string.s53));

        resContent.setText((coffeeBean.m_strSummary).replace("\r\n", " "));

        Bitmap bitmap = Tools.getZipPicByZipPath(coffeeBean.m_lPicId, coffeeBean.m_sZipFullPath, (int)mContext.getResources().getDisplayMetrics().density);

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            imageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    List<RecommendPOIBean> mList = new LinkedList<RecommendPOIBean>();
                    mList.add(coffeeBean);
                    SearchLogic.getInstance().clickItemIntentLogic((Activity) mContext, PoiLogic.getInstance().recommendPOI2InfoBarList(mList, null, "",false), PoiLogic.getInstance().recommendPOI2InfoBar(coffeeBean, null, "",false), 1, -1);
                }
            });
        }

        // Distance is measured from the position taken in onCreate.
        String disStr = SearchLogic.getInstance().getDis(coffeeBean.m_fPtX, coffeeBean.m_fPtY, mPoint.x, mPoint.y);
        resDistance.setText(disStr);

        // ViewHolder.get looks up the info block, whose tap opens the full info page.
        ViewHolder.get(itemView, R.id.ll_restaurant_info).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                List<RecommendPOIBean> mList = new LinkedList<RecommendPOIBean>();
                mList.add(coffeeBean);
                SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext, PoiLogic.getInstance().recommendPOI2InfoBarList(mList, null, "",false), PoiLogic.getInstance().recommendPOI2InfoBar(coffeeBean, null, "",false), 1, -1);
            }
        });
    }

    private void getPoiInfo(){
    }

    public void getPoiGeneInfo()
	    {
	    	if (!Utils.isWifiOk() && SettingUtil.getInstance().is4GLiveFuncOpen()) {
	    	}
	    }

    /**
     * The bridge is exposed to the page's script as "imagelistner"; only methods carrying the
     * JavascriptInterface annotation can be called from the page.
     */
    public class JavascriptInterface
    {
        private Context context;
        public JavascriptInterface(Context context) {
            this.context=context;
        }

        @android.webkit.JavascriptInterface
        public void openImage(String img)
        {
            if (img != null){
                // The file name after the last slash is looked up in records; for example,
                // ".../pics/123.jpg" gives "123.jpg". Its index is also the URL's index in files,
                // so the preview opens at the tapped picture, and names not found in records do
                // nothing.
                String fileName = img.substring(img.lastIndexOf("/") + 1, img.length());
                if (fileName != null){
                    int position = records.indexOf(fileName);
                    if (position != -1){
                        Intent intent = new Intent(InformationActivity.this, WebViewPicturePreviewActivity.class);
                        intent.putExtra("files", (Serializable) files);
                        intent.putExtra("position", position);
                        intent.putExtra("title", title);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Unzips the named pictures from m_sZipFullPath into a folder, then asks the WebView three
     * times to reload its images.
     */
    private class unzipThread extends Thread {
        private String m_unzippicfolder;
        private ArrayList<String> m_picnames;
        private int m_nPackageId;

        public unzipThread(ArrayList<String> picnames, String unzippicfolder, int nPackageId) {
            this.m_picnames = picnames;
            this.m_unzippicfolder = unzippicfolder;
            this.m_nPackageId = nPackageId;
        }

        @Override
        public void run() {
            Debuglog.i("pic", "进入解压图片");
            Tools.UnZipPicturesByPath(m_picnames,m_unzippicfolder,m_sZipFullPath);
            try {
                // Reload requests go out about 100 ms, 600 ms and 1600 ms after unzipping ends;
                // each sends message 0, which re-assigns every image source in the page.
                Thread.sleep(100);
                mRefreshHandler.sendEmptyMessage(0);
                Thread.sleep(500);
                mRefreshHandler.sendEmptyMessage(0);
                Thread.sleep(1000);
                mRefreshHandler.sendEmptyMessage(0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Debuglog.i("pic", "完成解压图片");
        }
    }

    /**
     * Every resource lookup through this activity, including getString on mContext, returns
     * resources for the app's chosen locale.
     */
    @Override
    public Resources getResources()
	{
		return Tools.getResource(Tools.getAppLocale());
	}


    public void startVoiceAnim(){
        // Picks the day or the night animation list according to DateUtils.isDayNight. The
        // drawable must be an AnimationDrawable for the cast to work, and it is kept in
        // voiceAnimation so stopVoiceAnim can halt it.
        if(DateUtils.isDayNight()){
            informationVoice.setImageResource(com.dorlanor.R.drawable.information_voice_anim);
            voiceAnimation = (AnimationDrawable)informationVoice.getDrawable();
            voiceAnimation.start();
        }else{
            informationVoice.setImageResource(com.dorlanor.R.drawable.information_voice_anim_night);
            voiceAnimation = (AnimationDrawable)informationVoice.getDrawable();
            voiceAnimation.start();
        }

    }

    //开始播放文字简介语音
    public void startPlayInfoVoice() {
        // Without a travelBookId nothing plays and the animation does not start.
        if(travelBookId!=0){
            startVoiceAnim();
            PoiUtils.startInformationTTS(travelBookId, ttsString);
        }
    }

    public void stopVoiceAnim(){
        // voiceAnimation stays null until the animation has started once.
        if (voiceAnimation != null) {
            voiceAnimation.stop();
        }
        // The idle icon comes from the theme's typed array; the array is recycled only after the
        // drawable has been read, since it cannot be used after recycle.
        final TypedArray typeArrayed = ThemeChangeLogic.getViewTyped(InformationActivity.this);
        informationVoice.setImageDrawable(typeArrayed.getDrawable(478));
        typeArrayed.recycle();
    }

    //停止播放文字简介语音
    public void stopPlayInfoVoice() {
        // The icon is reset before the engine is told to stop; both TTS_COMPLETE and STOP_PLAY end
        // up here.
        stopVoiceAnim();
        PoiUtils.stopInformationTTS();
    }
}
