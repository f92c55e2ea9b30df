/*
 * Builds the form for publishing or editing a tour guide sharing: the user enters a name, an
 * address, a map location, a check-in date, prices, a guest count, a gender limit, up to four
 * languages, an offer text, details and pictures, and the activity sends them to the server. Field
 * values collect in additionStringMap under the key strings declared below; on publish the
 * optional values are also copied into sharingJsonBean and serialized into one "additionInfo"
 * entry. Picked locations, uploaded photos and cancelled pictures arrive through EventBus
 * subscribers. Dates and languages come back through onActivityResult. When the extra "isModify"
 * is "yes", the activity edits the sharing held by SynoriaApplication: it pre-fills the views and
 * map and merges the stored pictures with new uploads. A success response opens
 * PublishShareSuccessActivity with a WechatShareBean.
 */
package com.synoria.tripsharing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.buz.R;
import com.synoria.buz.login.activitys.SelectSingleActivty;
import com.synoria.buz.utils.Consts;
import com.synoria.chat.bean.SelectPosBean;
import com.synoria.map.AlbumPreviewActivity;
import com.synoria.map.LocalImageListActivity;
import com.synoria.map.SelectFromMapActivity;
import com.synoria.map.TripCalendarActivity;
import com.synoria.map.adapters.ImgGridViewAdapter;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.tripsharing.bean.MysharingBean;
import com.synoria.tripsharing.bean.PhotoReturnBean;
import com.synoria.tripsharing.bean.SharingJsonBean;
import com.synoria.tripsharing.bean.WechatShareBean;
import com.synoria.tripsharing.dialogs.HotelSharingDialog;
import com.synoria.utils.Bimp;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpUtiils;
import com.synoria.utils.SettingUtil;
import com.common.utils.tools.ToastUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.CustomGridView;
import com.synoria.views.DelEditText;
import com.synoria.views.MarqueeTextView;
import com.synoria.views.MyRadioButtonView;
import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishTourGuideSharingActivity extends PublishBaseActivity implements View.OnClickListener {

    private TextView tvPublish;
    private Context mContext;
    private HotelSharingDialog hotelSharingDialog;

    private RadioGroup rediogroupTourGuideGuestType;
    private MyRadioButtonView noRadioButton, maleRadioButton, femaleRadioButton;
    private EditText editShareInformation;

    /**
     * Check-in date text that goes into the share message after a successful send; it is set
     * either from the stored sharing in edit mode or from the calendar result in onActivityResult.
     */
    String dateStrIn;
    /**
     * Holds every request parameter under the key strings below; it is created in initView, so
     * nothing may write to it before initView has run.
     */
    private Map<String, String> additionStringMap;

    private MarqueeTextView topTitle;
    /**
     * Map keys for the request parameters; the publish handler also reads several of the same keys
     * back by their literal strings when it fills sharingJsonBean, so renaming a key value means
     * changing those literals too.
     */
    private String sharingTypeKey = "sharingType";
    private String nameKey = "sharingName";
    private String addressKey = "address";
    private String locationXKey = "posX";
    private String locationYKey = "posY";
    private String checkInDateKey = "checkInDate";
    private String sharingPriceKey = "sharingPrice";
    private String totalPriceKey = "totalPrice";
    private String totalPriceCurrencyKey = "totalPriceCurrency";
    private String sharePriceCurrencyKey = "currency";
    private String totalguestKey = "totalGuest";
    private String offerPlaceKey = "offerPlace";
    private String guestTypeKey = "gender";
    private String language1ValueKey = "language1";
    private String language2ValueKey = "language2";
    private String language3ValueKey = "language3";
    private String language4ValueKey = "language4";
    private String yourOfferKey = "yourOffer";
    private String shareInformationKey = "detailedInfo";

    /**
     * Last date returned by the calendar; it is passed back into the calendar intent so the picker
     * opens on the previous choice, and it is null until the first pick.
     */
    private Date date;
    private TextView tvLocation;
    private TextView tvCheckInDate;

    private TextView tvLanguage1Value;
    private TextView tvLanguage2Value;
    private TextView tvLanguage3Value;
    private TextView tvLanguage4Value;
    private TextView tvTotalGuestValue;

    private TextView tvSharePriceUnit;
    private TextView tvTotalPriceUnit;
    /**
     * Currency id from the user settings, used only to label the two price units of a new sharing.
     */
    private int currencyID;

    private DelEditText editName;
    private DelEditText editAddress;
    private DelEditText editTotalPrice;
    private DelEditText editSharePrice;
    private DelEditText editYourOffer;

    private String userId;
    private String loginId;

    /**
     * Index of the chosen entry in the language_type array for each of the four language slots;
     * each stays 0 until its picker returns a position.
     */
    int typeLanguage1;
    int typeLanguage2;
    int typeLanguage3;
    int typeLanguage4;
    /**
     * Gender limit sent as "gender": 0 for no limit, 1 for the male button, 2 for the female
     * button, kept in step with the radio group listener.
     */
    private int typeGuestType=0;
    private CustomGridView mCustomGridView;
    private ImgGridViewAdapter mAdapter;
    /**
     * Photos whose uploads finished, in arrival order from the PhotoReturnBean subscriber; publish
     * filters out cancelled entries and repeated ids before it builds the photo list.
     */
    private List<PhotoReturnBean> photoReturnBeanList = new ArrayList<PhotoReturnBean>();
    /**
     * Newly picked images that the user removed again, collected without duplicates; publish
     * matches their zip path against each upload's old URL to drop those uploads.
     */
    private List<ImageItem> cancelPhotoReturnBeanList = new ArrayList<ImageItem>();

    /**
     * Sharing under edit, taken from the application at creation; in edit mode its fields fill the
     * form and its oid and currency go into the update request.
     */
    private MysharingBean.SharingObjs msharingObjsBean;
    /**
     * Mode string read from the intent extras; the value "yes" selects edit mode and the update
     * request, and any other value selects a new release.
     */
    private String isModify;
    /**
     * The sharing's additionInfo JSON parsed into fields; it holds the values that are not
     * top-level columns of the stored sharing, such as address, total price, guests and languages.
     */
    private MysharingBean.AdditionInfo mAdditionInfo;
    private PhotoReturnBean.PhotoReturnUploadBean mPhotoReturnUploadBean;
    private List<PhotoReturnBean.PhotoReturnUploadBean> mOidPictureDataList;
    /**
     * Pictures already on the server for a sharing under edit; the ImageItem subscriber removes or
     * re-adds entries, and the update request sends whatever is left next to the new uploads.
     */
    private ArrayList<ImageItem> oldSelectImage;

    private String[] languageArr;
    private PhotoReturnBean.PhotoReturnUploadBean photoReturnUploadBean;
    private List<PhotoReturnBean.PhotoReturnUploadBean> photoBeanList;
    /**
     * Message code that hands a resolved address to the handler; the handler matches the same
     * value as the literal 99.
     */
    public  int GET_ADDRESS=99;
    /**
     * Receives the address worked out in the background and writes it into the location label; the
     * handler is created with the activity, so handleMessage runs on the main looper where
     * touching views is allowed.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 99:
                    if(msg.obj!=null){
                       String address=msg.obj.toString();
                        tvLocation.setText(address);
                    }
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Built up across publish taps; a field is only set when its map value is non-empty, so a
     * value set on an earlier tap stays in this object.
     */
    private SharingJsonBean sharingJsonBean = new SharingJsonBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_tour_guide_sharing);
        mContext = this;
        // Registers the three onEventMainThread subscribers; onDestroy unregisters them.
        EventBus.getDefault().register(this);
        userId = SettingUtil.getInstance().getUserId()+"";
        loginId = SettingUtil.getInstance().getLoginId()+"";
        msharingObjsBean=SynoriaApplication.getmApplicationSharingObjsBean();
        oldSelectImage= new  ArrayList<>();
        initView();

        // getExtras() and the "isModify" string are both used without a null check, so every
        // caller must supply the extra.
        isModify=getIntent().getExtras().getString("isModify");
        if(isModify.equals("yes")){

            if(msharingObjsBean!=null){
                Debuglog.i("发布者修改","发布者修改");
                // additionInfo is parsed with Gson into the field read by the puts below and by
                // initModifyView.
                mAdditionInfo=new Gson().fromJson(msharingObjsBean.additionInfo,MysharingBean.AdditionInfo.class);
                initModifyView();
                additionStringMap.put(sharingTypeKey, msharingObjsBean.sharingType);
                additionStringMap.put(nameKey, msharingObjsBean.sharingName);
                additionStringMap.put(addressKey,mAdditionInfo.address );
                additionStringMap.put(locationXKey, msharingObjsBean.x);
                additionStringMap.put(locationYKey, msharingObjsBean.y);
                additionStringMap.put(checkInDateKey, msharingObjsBean.checkInDate);
                additionStringMap.put(sharingPriceKey, msharingObjsBean.sharingPrice);
                additionStringMap.put(totalPriceKey, mAdditionInfo.totalPrice);
                additionStringMap.put(totalguestKey, mAdditionInfo.totalGuest);
                additionStringMap.put(offerPlaceKey, mAdditionInfo.offerPlace);
                additionStringMap.put(guestTypeKey,mAdditionInfo.gender);
                additionStringMap.put(yourOfferKey, mAdditionInfo.yourOffer);
                additionStringMap.put(shareInformationKey, msharingObjsBean.detailedInfo);
                additionStringMap.put(language1ValueKey, mAdditionInfo.language1);
                additionStringMap.put(language2ValueKey, mAdditionInfo.language2);
                additionStringMap.put(language3ValueKey, mAdditionInfo.language3);
                additionStringMap.put(language4ValueKey, mAdditionInfo.language4);


            }

        }

    }
    /**
     * Copies the stored sharing into the views, starts the address lookup and rebuilds the picture
     * grid from the stored photo JSON. It reads both msharingObjsBean and mAdditionInfo, so
     * onCreate sets both before calling it.
     */
    private void initModifyView() {
        editName.setText(msharingObjsBean.sharingName);
        editAddress.setText(mAdditionInfo.address);
        // The address lookup runs on zorroHandler instead of the main thread, and its result comes
        // back through handler as message GET_ADDRESS. Float.parseFloat throws if the stored x or
        // y is null or not a number.
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                String address = CTopWnd.GetAddressByPosition( Float.parseFloat(msharingObjsBean.x), Float.parseFloat(msharingObjsBean.y));
                handler.sendMessage(handler.obtainMessage(GET_ADDRESS, address));

            }
        });
        // The stored check-in date is shown as-is and kept in dateStrIn for the share text.
        tvCheckInDate.setText(msharingObjsBean.checkInDate);
        dateStrIn = msharingObjsBean.checkInDate;
        editTotalPrice.setText(mAdditionInfo.totalPrice);
        editSharePrice.setText(msharingObjsBean.sharingPrice);
        // Both unit labels show the currency stored with the sharing, not the user's current
        // setting.
        tvSharePriceUnit.setText(UnitConvert.getPriceString(msharingObjsBean.currency));
        tvTotalPriceUnit.setText(UnitConvert.getPriceString(msharingObjsBean.currency));
        // The guest count is shown as the number, a space and the localized people word.
        if(mAdditionInfo.totalGuest!=null) {
            tvTotalGuestValue.setText(mAdditionInfo.totalGuest+" "+getResources().getText(com.dorlanor.R.string.sPeople));
        }
        // The stored gender string checks one of the three radio buttons; the radio group listener
        // then writes the matching number back into the map.
        if (TextUtils.equals(mAdditionInfo.gender, "0")){
            noRadioButton.setChecked(true);
        }
        if (TextUtils.equals(mAdditionInfo.gender, "1")){
            maleRadioButton.setChecked(true);
        }
        if (TextUtils.equals(mAdditionInfo.gender, "2")){
            femaleRadioButton.setChecked(true);
        }
        // Each stored language is an index into languageArr. A value that does not parse or lies
        // out of range is caught and ignored, so that label stays empty.
        try {
            if(mAdditionInfo.language1!=null)
                tvLanguage1Value.setText(languageArr[Integer.valueOf(mAdditionInfo.language1)]);

        }catch (Exception e){}
        try {
            if(mAdditionInfo.language2!=null)
                tvLanguage2Value.setText(languageArr[Integer.valueOf(mAdditionInfo.language2)]);

        }catch (Exception e){}
        try {
            if(mAdditionInfo.language3!=null)
                tvLanguage3Value.setText(languageArr[Integer.valueOf(mAdditionInfo.language3)]);

        }catch (Exception e){}
        try {
            if(mAdditionInfo.language4!=null)
                tvLanguage4Value.setText(languageArr[Integer.valueOf(mAdditionInfo.language4)]);

        }catch (Exception e){}
        editYourOffer.setText(mAdditionInfo.yourOffer);
        editShareInformation.setText(msharingObjsBean.detailedInfo);

        //图片处理
        mPhotoReturnUploadBean=new PhotoReturnBean.PhotoReturnUploadBean();
        mOidPictureDataList = new ArrayList<>();
        // photos is a JSON array of objects. Each object is read for "url" and "videoUrl", and
        // "url" serves as both the full and the thumbnail address.
        if(msharingObjsBean.photos!=null) {

            String photoId = "";
            try {
                JSONArray photos = new JSONArray(msharingObjsBean.photos);

                // If an entry lacks one of the keys, get throws JSONException. The loop stops
                // there, and the entries added before it stay in oldSelectImage.
                for (int i = 0; i < photos.length(); i++) {
                    ImageItem mImageItem = new ImageItem();
                    JSONObject jsonObject = photos.getJSONObject(i);
                    String url = (String) jsonObject.get("url");
                    String thumUrl = (String) jsonObject.get("url");
                    String videoUrl = (String) jsonObject.get("videoUrl");
                    mImageItem.setUrl(url);
                    mImageItem.setThumUrl(thumUrl);
                    if(photoId.equals("")){
                        mImageItem.setPhotoId("688" );
                    }
                    // photoId is never changed inside the loop, so every item ends with an empty
                    // photo id. The update request sends an empty id as 888.
                    mImageItem.setPhotoId(photoId);
                    mImageItem.setVideoUrl(videoUrl);
                    // The re-edit flag lets the ImageItem subscriber tell a removed server picture
                    // from a removed new upload.
                    mImageItem.setmReedit(true);
                    // A non-empty videoUrl marks the item as a video.
                    if(!videoUrl.equals("")){
                        mImageItem.setVideo(true);
                    }
                    oldSelectImage.add(mImageItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Bimp.tempSelectBitmap is a static list shared with the image picker and preview screens,
        // so it is cleared before the stored pictures are loaded. Otherwise images left from an
        // earlier screen would show in this grid.
        Bimp.tempSelectBitmap.clear();
        Bimp.tempSelectBitmap.addAll(oldSelectImage);
        // A fresh adapter is attached so the grid is drawn from the refilled selection.
        mAdapter = new ImgGridViewAdapter(PublishTourGuideSharingActivity.this,1);
        mCustomGridView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears the shared picture selection so the next publish screen does not start with this
        // one's pictures.
        Bimp.tempSelectBitmap.clear();
    }

    /**
     * Binds the views, sets the title and the unit labels, wires the gender radio group and click
     * listeners, creates the parameter map and sets up the picture grid. onCreate calls it before
     * any edit-mode filling.
     */
    private void initView() {
        // Languages are stored and sent by their index in this array; initModifyView uses it to
        // turn a stored index back into a label.
        languageArr=getResources().getStringArray(com.dorlanor.R.array.language_type);
        topTitle = (MarqueeTextView)findViewById(com.dorlanor.R.id.top_bar_title);
        topTitle.setText(com.dorlanor.R.string.sTourGuideSharing);
        editShareInformation = (EditText)findViewById(R.id.edit_share_information);
        editName = (DelEditText)findViewById(R.id.edit_name);
        editAddress = (DelEditText)findViewById(R.id.edit_address);
        tvCheckInDate = (TextView)findViewById(R.id.tv_check_in_date_value);
        editSharePrice = (DelEditText)findViewById(R.id.edit_share_price);
        editTotalPrice = (DelEditText)findViewById(R.id.edit_total_price);
        tvTotalGuestValue = (TextView)findViewById(R.id.tv_total_guest_value);
        tvPublish = (TextView)findViewById(R.id.btn_publish);
        tvLocation = (TextView)findViewById(R.id.tv_loation_value);

        tvTotalPriceUnit = (TextView)findViewById(R.id.tv_total_price_unit);
        tvSharePriceUnit = (TextView)findViewById(R.id.tv_share_price_unit);

        // A new sharing shows the unit of the user's setting. In edit mode these labels are
        // replaced by the stored currency, which the request then keeps.
        currencyID = SettingUtil.getInstance().getCurrency();
        tvTotalPriceUnit.setText(UnitConvert.getPriceUnit(currencyID));
        tvSharePriceUnit.setText(UnitConvert.getPriceUnit(currencyID));

        femaleRadioButton = (MyRadioButtonView)findViewById(R.id.female_btn);
        maleRadioButton = (MyRadioButtonView)findViewById(R.id.male_btn);
        noRadioButton = (MyRadioButtonView)findViewById(R.id.no_limit);
        rediogroupTourGuideGuestType = (RadioGroup)findViewById(R.id.rediogroup_tour_guide_guest_type);
        // Every change of the radio group stores the gender number in the map right away: male 1,
        // female 2, anything else 0. Publish writes typeGuestType again as well.
        rediogroupTourGuideGuestType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.male_btn) {
                    typeGuestType = 1;
                    additionStringMap.put(guestTypeKey, typeGuestType+"");
                } else if(checkedId == R.id.female_btn){
                    typeGuestType = 2;
                    additionStringMap.put(guestTypeKey, typeGuestType+"");
                }else {
                    typeGuestType = 0;
                    additionStringMap.put(guestTypeKey, typeGuestType+"");
                }
            }
        });

        tvLanguage1Value = (TextView)findViewById(R.id.tv_language_1_value);
        tvLanguage2Value = (TextView)findViewById(R.id.tv_language_2_value);
        tvLanguage3Value = (TextView)findViewById(R.id.tv_language_3_value);
        tvLanguage4Value = (TextView)findViewById(R.id.tv_language_4_value);
        editYourOffer = (DelEditText)findViewById(R.id.edit_your_offer);

        // Created after the radio listener is attached, but before any radio button is checked;
        // the listener only fires on a check change, which happens later in initModifyView.
        additionStringMap = new HashMap<>();
        setClickListeners();

        mCustomGridView = (CustomGridView) findViewById(R.id.img_gridview);
        // The touch listener only records where a touch started and returns false, so the grid
        // keeps its normal scrolling and item clicks.
        mCustomGridView.setOnTouchListener(listTouchListener);
        boolean isLandscape= Tools.isLandscape(this);
        // Seven columns in landscape and four in portrait.
        if(isLandscape){
            mCustomGridView.setNumColumns(7);
        }else{
            mCustomGridView.setNumColumns(4);
        }
        mAdapter = new ImgGridViewAdapter(PublishTourGuideSharingActivity.this,1);
        mCustomGridView.setAdapter(mAdapter);
        mCustomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // When the shared selection holds Bimp.CAN_ADD_MAX_COUNT items, every cell opens
                // the preview. Below that limit the last cell opens the local image list, and any
                // other cell opens the preview at its position.
                if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
                    Intent intent = new Intent(PublishTourGuideSharingActivity.this,
                            AlbumPreviewActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("isPreview", true);
                    startActivity(intent);
                } else if (position == mAdapter.getCount() - 1) {
                    Intent intent = new Intent(PublishTourGuideSharingActivity.this, LocalImageListActivity.class);
                    // The picker is opened with style 9 and the slide-in animation set right after
                    // it.
                    intent.putExtra("style", 9);
                    startActivity(intent);
                    overridePendingTransition(com.dorlanor.R.anim.activity_translate_in, com.dorlanor.R.anim.activity_translate_out);
                } else {
                    Intent intent = new Intent(PublishTourGuideSharingActivity.this,
                            AlbumPreviewActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("isPreview", true);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * The title click targets all route to onClick below and are told apart there by view id.
     */
    private void setClickListeners() {
        tvLocation.setOnClickListener(this);
        tvCheckInDate.setOnClickListener(this);
        tvTotalGuestValue.setOnClickListener(this);
        tvLanguage1Value.setOnClickListener(this);
        tvLanguage2Value.setOnClickListener(this);
        tvLanguage3Value.setOnClickListener(this);
        tvLanguage4Value.setOnClickListener(this);
        tvPublish.setOnClickListener(this);
    }

    /**
     * Redraws the grid on return from the picker or preview, since those screens change the shared
     * Bimp selection that the grid shows.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Location picked on the map screen: its name goes to the label and its coordinates go into
     * the map as strings. The app state is reset to default even for a null event, which undoes
     * the state set before the map was opened.
     */
    @Subscribe
    public void onEventMainThread(SelectPosBean messageEvent) {
        if (messageEvent != null) {
            tvLocation.setText(messageEvent.getName());
            additionStringMap.put(locationXKey, ""+messageEvent.getX());
            additionStringMap.put(locationYKey,""+ messageEvent.getY());
            isLocationSet = true;
        }
        SynoriaApplication.currState = Consts.STATE_DEFAULT;
    }

    @Subscribe
    public void onEventMainThread(PhotoReturnBean mPhotoReturnBean) {
        if(mPhotoReturnBean!=null){
            if(!mPhotoReturnBean.isVideo()){
                mPhotoReturnBean.setVideoCompression("");
            }
            photoReturnBeanList.add(mPhotoReturnBean);
        }
        SynoriaApplication.currState = Consts.STATE_DEFAULT;
    }

    /**
     * 取消原有图片
     */
    @Subscribe
    public void onEventMainThread(ImageItem imageItem) {
        if(imageItem!=null){
            if(imageItem.ismReedit()){
                if(imageItem.ismReServer()){
                    Debuglog.i("取消的回传的照片","用户修改++这个原来服务器的照片减少"+imageItem.getUrl());
                    oldSelectImage.remove(imageItem);
                }else{
                    Debuglog.i("取消的回传的照片","用户修改++这个原来服务器的照片增加"+imageItem.getUrl());
                    oldSelectImage.add(imageItem);
                }

            }else {
                Debuglog.i("取消的回传的照片","这个你上传的照片取消的回传的照片"+imageItem.getSourcePath());
                if(!cancelPhotoReturnBeanList.contains(imageItem)){
                    cancelPhotoReturnBeanList.add(imageItem);
                }
            }
        }
        SynoriaApplication.currState = Consts.STATE_DEFAULT;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_loation_value:
                // Sets the app state before opening the map; the SelectPosBean subscriber sets it
                // back to default when a location comes back.
                SynoriaApplication.currState = Consts.STATE_ADDEXPERIENCE;
                Intent intent = new Intent(mContext,SelectFromMapActivity.class);
                intent.putExtra("isCanSearch", true);
                startActivity(intent);
                break;
            case R.id.tv_check_in_date_value:
                Intent checkInIntent = new Intent(mContext,TripCalendarActivity.class);
                checkInIntent.putExtra("date", date);
                // Request code 0 is the calendar, handled in onActivityResult.
                startActivityForResult(checkInIntent, 0);
                break;
            // Publish: the checks run in order and the first empty required field stops the send
            // with a toast. Then the map is filled from the views, pictures are filtered,
            // additionInfo is built, and either the update or the release request is sent. The
            // edit and release branches differ in how they count pictures and build the photo
            // list.
            case R.id.btn_publish:
                photoBeanList = new ArrayList<>();
                if (TextUtils.isEmpty(editName.getText().toString())) {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseInput) + " " + mContext.getString(com.dorlanor.R.string.sHotelName));
                    return;
                }
                if (TextUtils.isEmpty(tvLocation.getText().toString())) {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet) + " " + mContext.getString(com.dorlanor.R.string.sHotelLocation));
                    return;
                }
                if (TextUtils.isEmpty(tvCheckInDate.getText().toString())) {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet) + " " + mContext.getString(com.dorlanor.R.string.sCheckInDate));
                    return;
                }
                if (TextUtils.isEmpty(editTotalPrice.getText().toString())){
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet) + " " + mContext.getString(com.dorlanor.R.string.sGuidePrice));
                    return;
                }
                // The price comparison is made on the raw texts of the share and total price
                // fields; when it returns true, the tip is shown and nothing is sent.
                if (sharingPriceVSOriginalPrice(editSharePrice.getText().toString(), editTotalPrice.getText().toString())) {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sSharingPriceTip));
                    return;
                }
                // 构建请求参数以及json对象
                additionStringMap.put(nameKey,editName.getText().toString());
                additionStringMap.put(addressKey,editAddress.getText().toString());
                additionStringMap.put(sharingPriceKey,editSharePrice.getText().toString());
                additionStringMap.put(totalPriceKey,editTotalPrice.getText().toString());

                additionStringMap.put(shareInformationKey, editShareInformation.getText().toString());
                // A language key is written only when its label shows text. The value is the index
                // from the picker, or 0 if that slot was never picked in this session.
                if(!tvLanguage1Value.getText().toString().isEmpty()){
                    additionStringMap.put(language1ValueKey, typeLanguage1+"");
                }
                if(!tvLanguage2Value.getText().toString().isEmpty()){
                    additionStringMap.put(language2ValueKey, typeLanguage2+"");
                }
                if(!tvLanguage3Value.getText().toString().isEmpty()){
                    additionStringMap.put(language3ValueKey, typeLanguage3+"");
                }
                if(!tvLanguage4Value.getText().toString().isEmpty()){
                    additionStringMap.put(language4ValueKey, typeLanguage4+"");
                }

                additionStringMap.put(yourOfferKey, editYourOffer.getText().toString());

                additionStringMap.put(guestTypeKey, typeGuestType+"");

                // Both the share price and the total price go out in the request currency, or in
                // edit mode in the stored currency that the labels show.
                String currency = isModify.equals("yes") && msharingObjsBean != null ? msharingObjsBean.currency : UnitConvert.getRequestCurrencyStr();
                additionStringMap.put(sharePriceCurrencyKey,currency);
                additionStringMap.put(totalPriceCurrencyKey,currency);

                //获取删除的原有图片
                for(int i=0;i<photoReturnBeanList.size();i++){
                    for(int j=0;j<cancelPhotoReturnBeanList.size();j++){
                        if(photoReturnBeanList.get(i).getOldUrl().equals(cancelPhotoReturnBeanList.get(j).getZipPath())){
                            photoReturnBeanList.remove(i);
                            i--;
                            break;
                        }
                    }
                }

                //去掉图片的去掉重复photoId
                for (int i = 0; i < photoReturnBeanList.size() ; i++) {
                    for (int j = photoReturnBeanList.size() - 1 ; j > i; j--) {
                        if (photoReturnBeanList.get(i).getId().equals(photoReturnBeanList.get(j).getId())) {
                            photoReturnBeanList.remove(i);
                            i--;
                            break;
                        }
                    }
                }

                // Only keys with a non-empty value reach the JSON object; the whole object is then
                // stored as one string under "additionInfo".
                if ((additionStringMap.get("shareCategory") != null) && !(additionStringMap.get("shareCategory").equals(""))) {
                    sharingJsonBean.setShareCategory(additionStringMap.get("shareCategory").toString());
                }
                if ((additionStringMap.get("address") != null) && !(additionStringMap.get("address").equals(""))) {
                    sharingJsonBean.setAddress(additionStringMap.get("address").toString());
                }
                if ((additionStringMap.get("totalPrice") != null)&& !(additionStringMap.get("totalPrice").equals(""))) {
                    sharingJsonBean.setTotalPrice(additionStringMap.get("totalPrice").toString());
                }

                if ((additionStringMap.get("totalPriceCurrency") != null)&& !(additionStringMap.get("totalPriceCurrency").equals(""))) {
                    sharingJsonBean.setTotalPriceCurrency(additionStringMap.get("totalPriceCurrency").toString());
                }


                if ((additionStringMap.get("totalGuest") != null)&& !(additionStringMap.get("totalGuest").equals(""))) {
                    sharingJsonBean.setTotalGuest(additionStringMap.get("totalGuest").toString());
                }
                if ((additionStringMap.get("offerPlace") != null)&& !(additionStringMap.get("offerPlace").equals(""))) {
                    sharingJsonBean.setOfferPlace(additionStringMap.get("offerPlace").toString());
                }
                if ((additionStringMap.get("gender") != null)&& !(additionStringMap.get("gender").equals(""))) {
                    sharingJsonBean.setGender(additionStringMap.get("gender").toString());
                }
                if ((additionStringMap.get("yourOffer") != null)&& !(additionStringMap.get("yourOffer").equals(""))) {
                    sharingJsonBean.setYourOffer(additionStringMap.get("yourOffer").toString());
                }
                if ((additionStringMap.get("language1") != null)&& !(additionStringMap.get("language1").equals(""))) {
                    sharingJsonBean.setLanguage1(additionStringMap.get("language1").toString());
                }
                if ((additionStringMap.get("language2") != null)&& !(additionStringMap.get("language2").equals(""))) {
                    sharingJsonBean.setLanguage2(additionStringMap.get("language2").toString());
                }
                if ((additionStringMap.get("language3") != null)&& !(additionStringMap.get("language3").equals(""))) {
                    sharingJsonBean.setLanguage3(additionStringMap.get("language3").toString());
                }
                if ((additionStringMap.get("language4") != null) && !(additionStringMap.get("language4").equals(""))) {
                    sharingJsonBean.setLanguage4(additionStringMap.get("language4").toString());
                }
                String additionInfo = new Gson().toJson(sharingJsonBean);
                additionStringMap.put("additionInfo", additionInfo);
                Debuglog.i("最终回传的照片","最终回传的照片"+photoReturnBeanList.size());
                // The loading dialog stays up until a response, an error or a failed picture check
                // dismisses it.
                DialogShowLogic.showDialog(this, "", false);
                if(isModify.equals("yes")){
                    //图片处理
                    for (int i = 0; i < photoReturnBeanList.size(); i++) {
                        photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                        String photoId = photoReturnBeanList.get(i).getId();
                        photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
                        photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
                        photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
                        photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
                        photoBeanList.add(photoReturnUploadBean);
                    }

                    for (int i = 0; i < oldSelectImage.size(); i++) {
                        photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                        String photoId = oldSelectImage.get(i).getPhotoId();
                        // A server picture with an empty id is sent with the fixed id 888, and
                        // every other id is parsed as a long.
                        if(photoId.equals("")){
                            photoReturnUploadBean.setPhotoId(888L);
                        }else {
                            photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
                        }

                        photoReturnUploadBean.setUrl(oldSelectImage.get(i).getUrl());
                        photoReturnUploadBean.setThumUrl(oldSelectImage.get(i).getThumUrl());
                        // The item's video URL is sent, with an empty string when it is null.
                        if(oldSelectImage.get(i).getVideoUrl()==null){
                            photoReturnUploadBean.setVideoUrl("");
                        }else {
                            photoReturnUploadBean.setVideoUrl(oldSelectImage.get(i).getVideoUrl());
                        }

                        photoBeanList.add(photoReturnUploadBean);
                    }
                    Debuglog.i("酒店分享修改","photoReturnBeanList.size()"+photoReturnBeanList.size()+"===="+"oldSelectImage.size()"+oldSelectImage.size());
                    additionStringMap.put("userId",userId);
                    additionStringMap.put("loginId",loginId);
                    // The update request names the sharing by the stored oid and carries the
                    // merged picture list as a JSON array string.
                    additionStringMap.put("sharingId",msharingObjsBean.oid);
                    additionStringMap.put("photos", new Gson().toJson(photoBeanList));
                    DialogShowLogic.showDialog(this, "", false);
                    int picNum=0;
                    // The picture count is new plus kept pictures, and a total of 10 is counted as
                    // 9. A count below 1 stops the send with a toast that asks for a photo.
                    if((photoReturnBeanList.size()+oldSelectImage.size())==10){
                        picNum=9;
                    }else {
                        picNum=photoReturnBeanList.size()+oldSelectImage.size();
                    }
                    if(picNum<1){

                        com.common.utils.tools.ToastUtils.showToast(mContext, getResources().getString(com.dorlanor.R.string.sPleaseSet) + getResources().getString(com.dorlanor.R.string.sOnlyPhoto));
                        DialogShowLogic.dimissDialog();
                        return;
                    }
                    // The request is sent only when the picture count is one less than the grid's
                    // cell count. For example, 3 new and 2 kept pictures need a grid count of 6.
                    // Any other count shows the still-loading alert and sends nothing.
                    if (picNum == mCustomGridView.getCount() - 1) {

                        HttpUtiils.queryTripSharingUpdate(additionStringMap,new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e,int id) {
                                Debuglog.i("PublishSportSharingActivity修改", "失敗");
                                DialogShowLogic.dimissDialog();
                            }

                            @Override
                            public void onResponse(String response,int id) {
                                // The share text is the localized check-in label followed by
                                // dateStrIn, plus a comma, a line break and the offer text when
                                // the offer is not empty.
                                DialogShowLogic.dimissDialog();
                                Debuglog.i("PublishSportSharingActivity修改", "成功" + response);
                                String shareContent="";
                                if(editYourOffer.getText().toString().equals("")){
                                    shareContent=getString(com.dorlanor.R.string.sHotelCheckIn) + dateStrIn;
                                }else {
                                    shareContent=getString(com.dorlanor.R.string.sHotelCheckIn) + dateStrIn + ",\n" + editYourOffer.getText().toString();
                                }
                                try {
                                    // A missing "webPageURL" throws JSONException, which is
                                    // printed, and no success screen opens.
                                    JSONObject j = new JSONObject(response);
                                    String webPageURL = j.getString("webPageURL");

                                    WechatShareBean mWechatShareBean=new WechatShareBean();
                                    mWechatShareBean.setWebPageURL(webPageURL);
                                    mWechatShareBean.setSharingName(editName.getText().toString());
                                    // The share image is the first new upload's compressed URL,
                                    // otherwise the first kept server picture.
                                    if(photoReturnBeanList.size()>0){
                                        mWechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                    }else {
                                        mWechatShareBean.setUri(oldSelectImage.get(0).getUrl());
                                    }
                                    // Registers this activity under the "sharing" group, with the
                                    // application, before the success screen starts.
                                    SynoriaApplication.addDestoryActivity(PublishTourGuideSharingActivity.this, "sharing");
                                    mWechatShareBean.setSharingContent(shareContent);
                                    Intent intent = new Intent(PublishTourGuideSharingActivity.this, PublishShareSuccessActivity.class);
                                    intent.putExtra("wechatShareBean", mWechatShareBean);
                                    startActivity(intent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        com.common.utils.tools.ToastUtils.showToast(PublishTourGuideSharingActivity.this, getResources().getString(com.dorlanor.R.string.sAlertLoading));
                        DialogShowLogic.dimissDialog();
                    }

                    // Returning here keeps the edit path from reaching the release branch.
                    return;
                }else {
                    int picNum=0;
                    // A new release counts only uploaded pictures, with 10 counted as 9, and needs
                    // at least one.
                    if(photoReturnBeanList.size()==10){
                        picNum=9;
                    }else {
                        picNum=photoReturnBeanList.size();
                    }
                    if(picNum<1){
                        com.common.utils.tools.ToastUtils.showToast(mContext, getResources().getString(com.dorlanor.R.string.sPleaseSet) + getResources().getString(com.dorlanor.R.string.sOnlyPhoto));
                        DialogShowLogic.dimissDialog();
                        return;
                    }
                    // As in edit mode, the send waits until the picture count equals the grid
                    // count minus one; otherwise the still-loading alert is shown.
                    if (picNum == mCustomGridView.getCount() - 1) {
                        //图片处理
                        for (int i = 0; i < photoReturnBeanList.size(); i++) {
                            photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                            String photoId = photoReturnBeanList.get(i).getId();
                            photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
                            photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
                            photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
                            photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
                            photoBeanList.add(photoReturnUploadBean);
                        }
                        String userId = SettingUtil.getInstance().getUserId()+"";
                        String loginId = SettingUtil.getInstance().getLoginId()+"";

                        // A new release is sent with sharing type "5", and the user and login ids
                        // are read fresh from the settings.
                        additionStringMap.put("sharingType", "5");
                        additionStringMap.put("userId",userId);
                        additionStringMap.put("loginId",loginId);
                        additionStringMap.put("photos", new Gson().toJson(photoBeanList));

                        HttpUtiils.queryTripSharingRelease(additionStringMap,new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e,int id) {
                                DialogShowLogic.dimissDialog();
                                Debuglog.i("PublishApartmentSharingActivity", "onError");
                            }

                            @Override
                            public void onResponse(String response,int id) {
                                DialogShowLogic.dimissDialog();
                                Debuglog.i("PublishApartmentSharingActivity", "response"+response);
                                String shareContent = "";
                                if(editYourOffer.getText().toString().equals("")){
                                    shareContent = getString(com.dorlanor.R.string.sHotelCheckIn) + dateStrIn;
                                }else {
                                    // The release share text joins the date and the offer with a
                                    // line break only, without the comma used in the update path.
                                    shareContent = getString(com.dorlanor.R.string.sHotelCheckIn) + dateStrIn + "\n" + editYourOffer.getText().toString();
                                }
                                try {
                                    JSONObject j = new JSONObject(response);
                                    String webPageURL = j.getString("webPageURL");
                                    // The success screen opens only when the response "code" is
                                    // "1". A missing "webPageURL" or "code" throws JSONException
                                    // before that check.
                                    String code = j.getString("code");
                                    if(code.equals("1")){
                                        WechatShareBean mWechatShareBean=new WechatShareBean();
                                        mWechatShareBean.setWebPageURL(webPageURL);
                                        mWechatShareBean.setSharingName(editName.getText().toString());
                                        // If no upload exists, the share bean is sent without an
                                        // image URI.
                                        if (photoReturnBeanList.size()>0){
                                            mWechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                        }
                                        mWechatShareBean.setSharingContent(shareContent);
                                        SynoriaApplication.addDestoryActivity(PublishTourGuideSharingActivity.this, "sharing");
                                        Intent intent = new Intent(PublishTourGuideSharingActivity.this, PublishShareSuccessActivity.class);
                                        intent.putExtra("wechatShareBean", mWechatShareBean);
                                        startActivity(intent);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        com.common.utils.tools.ToastUtils.showToast(PublishTourGuideSharingActivity.this, getResources().getString(com.dorlanor.R.string.sAlertLoading));
                        DialogShowLogic.dimissDialog();
                    }
                }
                break;

            case R.id.tv_total_guest_value:
                // The guest count dialog shows a room-capacity list. OK stores the text in the
                // label and the integer in the map, and cancel only closes the dialog.
                hotelSharingDialog = new HotelSharingDialog(mContext,HotelSharingDialog.TYPE_ROOM_CAPACITY);
                hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                    @Override
                    public void onClickCallback(int id) {

                        switch (id) {
                            case R.id.btn_cancel:
                                hotelSharingDialog.dismiss();
                                break;

                            case R.id.btn_ok:
                                tvTotalGuestValue.setText(hotelSharingDialog.getSelectedValue());
                                additionStringMap.put(totalguestKey, hotelSharingDialog.getSelectedIntValue()+"");
                                hotelSharingDialog.dismiss();
                                break;

                            default:
                                break;
                        }

                    }

                });
                break;
            case R.id.tv_language_1_value:
                // Each language slot opens the single-choice list with the full language array.
                // The slot's own code, 999 down to 996, is passed both as "position" and as the
                // request code, so onActivityResult can tell the slots apart.
                Intent mIntent = new Intent(this, SelectSingleActivty.class);
                mIntent.putExtra("position", 999);
                mIntent.putExtra("title", getString(com.dorlanor.R.string.sLanguage));
                mIntent.putExtra("list", (Serializable)Arrays.asList(getResources().getStringArray(com.dorlanor.R.array.language_type)));
                startActivityForResult(mIntent, 999);

                break;
            case R.id.tv_language_2_value:

                Intent mIntent1 = new Intent(this, SelectSingleActivty.class);
                mIntent1.putExtra("position", 998);
                mIntent1.putExtra("title", getString(com.dorlanor.R.string.sLanguage));
                mIntent1.putExtra("list", (Serializable)Arrays.asList(getResources().getStringArray(com.dorlanor.R.array.language_type)));
                startActivityForResult(mIntent1, 998);


                break;
            case R.id.tv_language_3_value:

                Intent mIntent2 = new Intent(this, SelectSingleActivty.class);
                mIntent2.putExtra("position", 997);
                mIntent2.putExtra("title", getString(com.dorlanor.R.string.sLanguage));
                mIntent2.putExtra("list", (Serializable)Arrays.asList(getResources().getStringArray(com.dorlanor.R.array.language_type)));
                startActivityForResult(mIntent2, 997);


                break;
            case R.id.tv_language_4_value:

                Intent mIntent3 = new Intent(this, SelectSingleActivty.class);
                mIntent3.putExtra("position", 996);
                mIntent3.putExtra("title", getString(com.dorlanor.R.string.sLanguage));
                mIntent3.putExtra("list", (Serializable)Arrays.asList(getResources().getStringArray(com.dorlanor.R.array.language_type)));
                startActivityForResult(mIntent3, 996);


                break;
            default:
                break;
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (data != null) {
            switch (requestCode) {
                case 0:
                    date = (Date) data.getSerializableExtra("date");
                    // The date is formatted as year-month-day in the app locale. The same string
                    // goes to the label, the share text and the map, and the map and flag are
                    // written only when a date came back.
                    SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Tools.getAppLocale());
                    dateStrIn = sdfDate.format(date);
                    tvCheckInDate.setText(sdfDate.format(date));
                    if (date != null) {
                        additionStringMap.put(checkInDateKey, dateStrIn);
                        isCheckInDateSet = true;
                    }
                    break;

                case 999:
                    // The picker returns the chosen index as "position" and its text as "content".
                    // A missing index becomes 0.
                    typeLanguage1 = data.getIntExtra("position", 0);
                    tvLanguage1Value.setText(data.getStringExtra("content").toString());
                    break;
                case 998:
                    typeLanguage2 = data.getIntExtra("position", 0);
                    tvLanguage2Value.setText(data.getStringExtra("content").toString());
                    break;
                case 997:
                    typeLanguage3= data.getIntExtra("position", 0);
                    tvLanguage3Value.setText(data.getStringExtra("content").toString());
                    break;
                case 996:
                    typeLanguage4= data.getIntExtra("position", 0);
                    tvLanguage4Value.setText(data.getStringExtra("content").toString());
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Vertical position of the last touch-down on the picture grid, written by listTouchListener.
     */
    private float downY;
    /**
     * Set true when a map location or a check-in date has been picked.
     */
    private boolean isLocationSet = false;
    private boolean isCheckInDateSet = false;
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    @Override
    public void onClickBack(View view) {
        switch (view.getId()) {
            case com.dorlanor.R.id.btnBack:
                createExitDialog(mContext, additionStringMap);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (DialogShowLogic.isDialogShowing()) {
            DialogShowLogic.dimissDialog();
        } else {
            createExitDialog(mContext, additionStringMap);
        }
    }
}
