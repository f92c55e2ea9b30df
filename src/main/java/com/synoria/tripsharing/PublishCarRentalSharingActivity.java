/*
 * Drives the form for publishing a car rental sharing post, or for editing one when the intent's
 * "isModify" extra is "yes" and the application holds a post bean. onCreate builds the views and,
 * in edit mode, fills them and copies the stored values into additionStringMap. After that, radio
 * listeners, selection dialogs, the map picker and upload EventBus events, and calendar results
 * each write their value into that same map. A publish tap validates the form, filters the
 * uploaded photo list against removed items, folds the car details into a JSON "additionInfo"
 * entry and sends the whole map as a release or an update request. The image grid is backed by the
 * static Bimp.tempSelectBitmap list, which this activity fills in edit mode and clears on destroy.
 */
package com.synoria.tripsharing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.common.utils.tools.ToastUtils;
import com.synoria.CTopWnd;
import com.synoria.buz.R;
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
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.ClearEditText;
import com.synoria.views.CustomGridView;
import com.synoria.views.DelEditText;
import com.synoria.views.MarqueeTextView;
import com.synoria.views.MyRadioButtonView;
import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on PublishBaseActivity for sharingPriceVSOriginalPrice and createExitDialog, and handles
 * taps on the pickers and the publish button itself through onClick.
 */
public class PublishCarRentalSharingActivity extends PublishBaseActivity implements View.OnClickListener {
    private MarqueeTextView topTitle;
    private TextView btnPublish;
    private EditText editShareInformation, editMileage;
    private ClearEditText editName;
    private DelEditText editAddress, editCarCategory, editCO2Emission;
    /**
     * Request parameter names: each constant is a key of additionStringMap, which is passed whole
     * to the release or update request. Edit mode fills the same keys from the stored post. Values
     * are strings throughout, and choice fields use codes such as "1" for yes and "0" for no.
     */
    public final String sharingTypeKey = "sharingType";
    public final String nameKey = "sharingName";
    public final String addressKey = "address";
    public final String locationXKey = "posX";
    public final String locationYKey = "posY";
    public final String checkInDateKey = "checkInDate";
    public final String checkOutDateKey = "checkOutDate";
    public final String originalPriceKey = "totalPrice";
    public final String originalCurrencyKey = "totalPriceCurrency";
    public final String sharePriceKey = "sharingPrice";
    public final String sharePriceCurrencyKey = "currency";
    public final String carCategoryKey = "carCategory";
    public final String capacityKey = "totalGuest";
    public final String offeredPlaceNBKey = "offerPlace";
    public final String guestTypeKey = "gender";
    public final String speedBoxKey = "speedbox";
    public final String suitcaseKey = "suitcase";
    public final String airConditionKey = "airCondition";
    public final String doorKey = "door";
    public final String co2EmissionKey = "co2Emission";
    public final String co2EmissionUnitKey = "co2EmissionUnit";
    public final String mileageKey = "mileage";
    public final String basicProtectionKey = "basicProtection";
    /**
     * This key and the next two end with a space. The map and the requests use them exactly as
     * written, so any lookup must go through these constants rather than retyped strings.
     */
    public final String personalAccidentKey = "personalAccident ";
    public final String theftProtectionKey = "theftProtection ";
    public final String freeGPSKey = "freeGPS ";
    public final String yourOfferKey = "yourOffer";
    public final String shareInformationKey = "detailedInfo";


    /**
     * The buttons are kept as fields so initModifyView can check the one that matches a stored
     * code. The groups' listeners, not these fields, write the codes into additionStringMap.
     */
    private MyRadioButtonView femaleRadioButton, maleRadioButton;
    private MyRadioButtonView noRadioButton;
    private MyRadioButtonView speedboxAutoRadioButton, speedboxManuRadioButton;
    private MyRadioButtonView suitcaseYesRadioButton, suitcaseNoRadioButton;
    private MyRadioButtonView airConditionYesRadioButton, airConditionNoRadioButton;
    private MyRadioButtonView mileageYesRadioButton, mileageNoRadioButton;
    private MyRadioButtonView co2EmissiongkmRadioButton, co2EmissionkmlRadioButton;
    private MyRadioButtonView basicProtectionYesRadioButton, basicProtectionNoRadioButton;
    private MyRadioButtonView persionalAccidentYesRadioButton, persionalAccidentNoRadioButton;
    private MyRadioButtonView theftProtectionYesRadioButton, theftProtectionNoRadioButton;
    private MyRadioButtonView freeGPSYesRadioButton, freeGPSNoRadioButton;

    private RadioGroup radioGroupGuestType, radioGroupSpeedBox, radioGroupSuitcase,radioGroupAirConditioning,radioGroupCO2Emission,radioGroupMileage,radioGroupBasicProtection,radioGroupPersionalInsurance,radioGroupTheftProtection, radioGroupFreeGPS;
    /**
     * Every value waiting to be published, keyed by the constants above. It is created near the
     * end of initView; the listeners and initModifyView only run later, so the map exists whenever
     * they write to it.
     */
    private Map<String, String> additionStringMap;
    private TextView tvLocation,   tvTotalPriceUnit, tvSharePriceUnit;
    private TextView tvCheckInDate, tvCheckOutDate, tvCapacity, tvPlaceNumber, tvDoor;
    private DelEditText editOriginalPrice, editSharePrice, editYourOffer;
    private HotelSharingDialog hotelSharingDialog;
    /**
     * Kept as a field, so the same bean collects car details over every publish tap. Because a
     * setter is called only for a non-empty map value, a value set on an earlier tap stays until a
     * later non-empty value overwrites it.
     */
    private SharingJsonBean sharingJsonBean = new SharingJsonBean();
    private Context mContext;
    /**
     * Currency code from settings, used for the default unit labels in initView. Edit mode
     * replaces those labels with the stored currency.
     */
    private int currencyID;
    /**
     * Last date returned by the calendar, for either check-in or check-out. It is passed back as
     * the "date" extra when the next calendar opens.
     */
    private Date date;
    /**
     * isModify holds the intent's "isModify" extra. The value "yes" selects the edit path both in
     * onCreate and at publish.
     */
    private String userId, loginId, isModify;
    private MysharingBean.AdditionInfo mAdditionInfo;
    private MysharingBean.SharingObjs msharingObjsBean;
    /**
     * Server photos of the post being edited. They are filled from its JSON in initModifyView,
     * then grown or shrunk by ImageItem events, and sent again at publish.
     */
    private ArrayList<ImageItem> oldSelectImage;
    private CustomGridView mCustomGridView;
    private ImgGridViewAdapter mAdapter;
    private PhotoReturnBean.PhotoReturnUploadBean photoReturnUploadBean;
    /**
     * Payload for the "photos" parameter. It is recreated on each publish tap before it is filled.
     */
    private List<PhotoReturnBean.PhotoReturnUploadBean> photoBeanList;
    /**
     * Upload results received as PhotoReturnBean events, in arrival order. They are filtered and
     * deduplicated at publish.
     */
    private List<PhotoReturnBean> photoReturnBeanList = new ArrayList<>();
    /**
     * New images that the user removed before publishing. Uploads whose old url equals one of
     * their zip paths are dropped at publish.
     */
    private List<ImageItem> cancelPhotoReturnBeanList = new ArrayList<>();
    private List<PhotoReturnBean.PhotoReturnUploadBean> mOidPictureDataList; //上传到我们服务器图片的具体信息
    private PhotoReturnBean.PhotoReturnUploadBean mPhotoReturnUploadBean; // 修改的时候上传到我们服务器图片的具体的实体bean
    /**
     * The message code posted by the address lookup in initModifyView. handleMessage matches it as
     * the literal 99.
     */
    public int GET_ADDRESS = 99;
    /**
     * These three flags gate publishing. Each is set from the stored values in edit mode, or by
     * the location event and the calendar results.
     */
    private boolean isCheckInDateSet;
    private boolean isCheckOutDateSet;
    private boolean isLocationSet;
    private RadioButton radioButtonMileageKM;
    /**
     * yyyy-MM-dd strings from the calendar, or the stored check-in date in edit mode. The success
     * screen's share text is built from them.
     */
    String dateStrIn, dateStrOut;

    /**
     * Order matters here. initView must run first because it creates additionStringMap and binds
     * the views. initModifyView then fills the views. Only after that are the stored values copied
     * into the map, so they replace whatever any listener wrote while buttons were being checked.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_car_rental_sharing);
        mContext = this;
        // Registered here and unregistered in onDestroy. The three onEventMainThread methods
        // receive the map picker result, the upload results and the removed or restored images.
        EventBus.getDefault().register(this);
        // Prefixing "" turns the stored ids into strings for the request map.
        userId = "" + SettingUtil.getInstance().getUserId();
        loginId = "" + SettingUtil.getInstance().getLoginId();
        // In edit mode the post comes from the application object, not from the intent. When it is
        // null, the form opens blank even if isModify is "yes".
        msharingObjsBean = SynoriaApplication.getmApplicationSharingObjsBean();//用户送过来的我的发布详情bean
        oldSelectImage = new ArrayList<ImageItem>();//用户添加的旧的图片
        initView();
        // The extras bundle and its "isModify" string are read here without a null check, and
        // isModify is compared again at publish.
        isModify = getIntent().getExtras().getString("isModify");
        if (isModify.equals("yes") && null != msharingObjsBean) {//修改
            Debuglog.i("发布者修改","发布者修改");
            // additionInfo is a JSON string with the car details. Gson leaves fields that it lacks
            // as null, and the try blocks in initModifyView absorb those nulls.
            mAdditionInfo = new Gson().fromJson(msharingObjsBean.additionInfo, MysharingBean.AdditionInfo.class);//用户送过来的我的发布详情bean 的内嵌bean
            initModifyView();
            additionStringMap.put(sharingTypeKey, msharingObjsBean.sharingType);
            additionStringMap.put(nameKey, msharingObjsBean.sharingName);
            additionStringMap.put(addressKey, mAdditionInfo.address);
            additionStringMap.put(locationXKey, msharingObjsBean.x);
            additionStringMap.put(locationYKey, msharingObjsBean.y);
            additionStringMap.put(checkInDateKey, msharingObjsBean.checkInDate);
            additionStringMap.put(checkOutDateKey, msharingObjsBean.checkOutDate);
            // A loaded post counts as having its location and dates only when the stored strings
            // are non-empty, so publish still asks for any that are missing.
            isLocationSet = !TextUtils.isEmpty(msharingObjsBean.x) && !TextUtils.isEmpty(msharingObjsBean.y);
            isCheckInDateSet = !TextUtils.isEmpty(msharingObjsBean.checkInDate);
            isCheckOutDateSet = !TextUtils.isEmpty(msharingObjsBean.checkOutDate);
            // Prices go into the map with their stored currencies, and the publish step leaves
            // these currencies untouched in edit mode.
            additionStringMap.put(originalPriceKey, mAdditionInfo.totalPrice);
            additionStringMap.put(originalCurrencyKey, mAdditionInfo.totalPriceCurrency);
            additionStringMap.put(sharePriceKey, msharingObjsBean.sharingPrice);
            additionStringMap.put(sharePriceCurrencyKey, msharingObjsBean.currency);
            additionStringMap.put(carCategoryKey, mAdditionInfo.carCategory);
            additionStringMap.put(capacityKey, mAdditionInfo.totalGuest);
            additionStringMap.put(offeredPlaceNBKey, mAdditionInfo.offerPlace);
            additionStringMap.put(guestTypeKey, mAdditionInfo.gender);
            additionStringMap.put(speedBoxKey, mAdditionInfo.speedbox);
            additionStringMap.put(suitcaseKey, mAdditionInfo.suitcase);
            additionStringMap.put(airConditionKey, mAdditionInfo.airCondition);
            additionStringMap.put(doorKey, mAdditionInfo.door);
            additionStringMap.put(co2EmissionKey, mAdditionInfo.co2Emission);
            additionStringMap.put(co2EmissionUnitKey, mAdditionInfo.co2EmissionUnit);
            additionStringMap.put(mileageKey, mAdditionInfo.mileage);
            additionStringMap.put(basicProtectionKey, mAdditionInfo.basicProtection);
            additionStringMap.put(personalAccidentKey, mAdditionInfo.personalAccident);
            additionStringMap.put(theftProtectionKey, mAdditionInfo.theftProtection);
            additionStringMap.put(freeGPSKey, mAdditionInfo.freeGPS);
            additionStringMap.put(yourOfferKey, mAdditionInfo.yourOffer);
            additionStringMap.put(shareInformationKey, msharingObjsBean.detailedInfo);
        }
        // Runs in both modes and after the edit copy, so the sharing type in the map ends as "7".
        additionStringMap.put(sharingTypeKey, "7");

    }

    /**
     * Fills the form from msharingObjsBean and mAdditionInfo, both of which onCreate sets before
     * calling this. Each optional field sits in its own try block, so a null field only leaves its
     * control as laid out, and the remaining fields still load.
     */
    private void initModifyView() {
        // The list is created here and created again at each publish tap, which replaces it before
        // it is used.
        photoBeanList = new ArrayList<>();//这是保存请求后数据信息的 包括原来以前的和后面新增加的实体类,单纯用来传给服务器的
        editName.setText(msharingObjsBean.sharingName);
        editAddress.setText(mAdditionInfo.address);
        // The stored x and y are turned into a place name on zorroHandler's looper rather than
        // inline. The result goes to handler, whose handleMessage shows it in tvLocation, while
        // editAddress shows the stored address text.
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                String address = CTopWnd.GetAddressByPosition(Float.parseFloat(msharingObjsBean.x), Float.parseFloat(msharingObjsBean.y));
                handler.sendMessage(handler.obtainMessage(GET_ADDRESS, address));

            }
        });
        tvCheckInDate.setText(msharingObjsBean.checkInDate);
        tvCheckOutDate.setText(msharingObjsBean.checkOutDate);
        // Kept for the share text after an edit, because the update response handler uses
        // dateStrIn only.
        dateStrIn = msharingObjsBean.checkInDate;
        editOriginalPrice.setText(mAdditionInfo.totalPrice);
        editSharePrice.setText(msharingObjsBean.sharingPrice);
        // Both unit labels show the sharing currency, which replaces the settings currency set in
        // initView.
        tvSharePriceUnit.setText(UnitConvert.getPriceString(msharingObjsBean.currency));
        tvTotalPriceUnit.setText(UnitConvert.getPriceString(msharingObjsBean.currency));
        try {
            if (!mAdditionInfo.carCategory.isEmpty()) {
                editCarCategory.setText(mAdditionInfo.carCategory);
            }
        } catch (Exception e1) {}
        // Capacity and places are shown with the people suffix after a space, while the map keeps
        // the bare stored number.
        try {
            if (!mAdditionInfo.totalGuest.isEmpty()) {
                tvCapacity.setText(mAdditionInfo.totalGuest + " " + getString(com.dorlanor.R.string.sPeople));
            }
        } catch (Exception e) {
           
        }
        try {
            if (!mAdditionInfo.offerPlace.isEmpty()) {
                tvPlaceNumber.setText(mAdditionInfo.offerPlace + " " + getString(com.dorlanor.R.string.sPeople));
            }
        } catch (Exception e) {
          
        }
        try {
            // Gender codes are "1" for male, "2" for female and "0" for no limit, the same codes
            // the guest type listener writes. Any other value checks no button.
            if (mAdditionInfo.gender.equals("1")) {
                maleRadioButton.setChecked(true);
            }
            if (mAdditionInfo.gender.equals("2")) {
                femaleRadioButton.setChecked(true);
            }
            if (mAdditionInfo.gender.equals("0")) {
                noRadioButton.setChecked(true);
            }
        } catch (NullPointerException e) {
         
        }
        try {
            if (mAdditionInfo.speedbox.equals("1")) {
                speedboxAutoRadioButton.setChecked(true);
            }
            if (mAdditionInfo.speedbox.equals("0")) {
                speedboxManuRadioButton.setChecked(true);
            }
        } catch (NullPointerException e) {
           
        }
        try {
            if (mAdditionInfo.suitcase.equals("1")) {
                suitcaseYesRadioButton.setChecked(true);
            }
            if (mAdditionInfo.suitcase.equals("0")) {
                suitcaseNoRadioButton.setChecked(true);
            }
        } catch (NullPointerException e) {

        }
        try {
            if (mAdditionInfo.airCondition.equals("1")) {
                airConditionYesRadioButton.setChecked(true);
            }
            if (mAdditionInfo.airCondition.equals("0")) {
                airConditionNoRadioButton.setChecked(true);
            }
        } catch (NullPointerException e) {

        }
        try {
            // Mileage "0" means unlimited. Any other value checks the km button and puts that
            // value in the mileage field; for example "300" checks km and shows 300.
            if (mAdditionInfo.mileage.equals("0")) {
                mileageNoRadioButton.setChecked(true);
            } else {
                mileageYesRadioButton.setChecked(true);
                editMileage.setText(mAdditionInfo.mileage);
            }
        } catch (NullPointerException e) {

        }
        try {
            // The unit is read after the amount, so a null amount throws before the unit is
            // checked and both are skipped. Unit codes are "1" for the g/km button and "2" for the
            // other unit button.
            if (!mAdditionInfo.co2Emission.isEmpty()) {
                editCO2Emission.setText(mAdditionInfo.co2Emission);
            }
            if (mAdditionInfo.co2EmissionUnit.equals("1")) {
                co2EmissiongkmRadioButton.setChecked(true);
            }
            if (mAdditionInfo.co2EmissionUnit.equals("2")) {
                co2EmissionkmlRadioButton.setChecked(true);
            }
        } catch (NullPointerException e) {

        }
        try {
            if (mAdditionInfo.basicProtection.equals("1")) {
                basicProtectionYesRadioButton.setChecked(true);
            }
            if (mAdditionInfo.basicProtection.equals("0")) {
                basicProtectionNoRadioButton.setChecked(true);
            }
        } catch (NullPointerException e) {

        }
        try {
            if (mAdditionInfo.personalAccident.equals("1")) {
                persionalAccidentYesRadioButton.setChecked(true);
            }
            if (mAdditionInfo.personalAccident.equals("0")) {
                persionalAccidentNoRadioButton.setChecked(true);
            }
        } catch (NullPointerException e) {

        }
        try {
            if (mAdditionInfo.theftProtection.equals("1")) {
                theftProtectionYesRadioButton.setChecked(true);
            }
            if (mAdditionInfo.theftProtection.equals("0")) {
                theftProtectionNoRadioButton.setChecked(true);
            }
        } catch (NullPointerException e) {

        }
        try {
            if (mAdditionInfo.freeGPS.equals("1")) {
                freeGPSYesRadioButton.setChecked(true);
            }
            if (mAdditionInfo.freeGPS.equals("0")) {
                freeGPSNoRadioButton.setChecked(true);
            }
        } catch (NullPointerException e) {

        }


        // The door count is shown as the bare stored text, without the people suffix that capacity
        // and places get.
        try {
            if (!mAdditionInfo.door.isEmpty()) {
                tvDoor.setText(mAdditionInfo.door );
            }
        } catch (Exception e1) {}
        editYourOffer.setText(mAdditionInfo.yourOffer);
        editShareInformation.setText(msharingObjsBean.detailedInfo);

        mPhotoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();//修改的时候从自己服务器拿到图片的具体bean
        mOidPictureDataList = new ArrayList<>();//自己服务器返回的图片信息列表,用来修改
        if (msharingObjsBean.photos != null) {
            // photoId stays empty for every loaded item, so at publish each kept server image is
            // sent with the id 888.
            String photoId = "";
            try {
                // The string is a JSON array of objects with "url" and "videoUrl", and url feeds
                // both the full and the thumbnail address. A missing key or a string that is not
                // an array throws JSONException, which ends the loop; items added before it
                // remain.
                JSONArray photos = new JSONArray(msharingObjsBean.photos);//从我的发布接口拿到的图片列表
                for (int i = 0; i < photos.length(); i++) {
                    ImageItem mImageItem = new ImageItem();
                    JSONObject jsonObject = photos.getJSONObject(i);
                    String url = (String) jsonObject.get("url");
                    String thumUrl = (String) jsonObject.get("url");
                    String videoUrl = (String) jsonObject.get("videoUrl");
                    mImageItem.setUrl(url);
                    mImageItem.setThumUrl(thumUrl);
                    mImageItem.setPhotoId(photoId);
                    mImageItem.setVideoUrl(videoUrl);
                    // Marking the item as re-edit makes a later ImageItem event for it take the
                    // edit branch of onEventMainThread.
                    mImageItem.setmReedit(true);
                    // A non-empty videoUrl marks the item as a video.
                    if (!videoUrl.equals("")) {
                        mImageItem.setVideo(true);
                    }
                    oldSelectImage.add(mImageItem);

                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }
        // The shared list is reset to exactly the loaded server images, which drops anything left
        // from another screen, and a fresh adapter is then bound to the grid.
        Bimp.tempSelectBitmap.clear();
        Bimp.tempSelectBitmap.addAll(oldSelectImage);
        mAdapter = new ImgGridViewAdapter(this,1);
        mCustomGridView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Binds every view, attaches one listener per radio group that writes its code to
     * additionStringMap, creates that map and sets up the image grid. This runs before
     * initModifyView.
     */
    private void initView() {
        topTitle = (MarqueeTextView) findViewById(com.dorlanor.R.id.top_bar_title);
        topTitle.setText(com.dorlanor.R.string.sCarRentalSharing);
        editShareInformation = (EditText) findViewById(R.id.edit_share_information);
        editName = (ClearEditText) findViewById(R.id.edit_name);
        editAddress = (DelEditText) findViewById(R.id.edit_address);
        editOriginalPrice = (DelEditText) findViewById(R.id.edit_total_price);
        editSharePrice = (DelEditText) findViewById(R.id.edit_share_price);
        editYourOffer = (DelEditText) findViewById(R.id.edit_your_offer);

        editCarCategory = (DelEditText) findViewById(R.id.edit_car_category);
        editMileage = (EditText) findViewById(R.id.edit_mileage_km);
        editCO2Emission = (DelEditText) findViewById(R.id.edit_co2_emission);

        tvLocation = (TextView) findViewById(R.id.tv_loation_value);
        tvCheckInDate = (TextView) findViewById(R.id.check_in_date_value);
        tvCheckOutDate = (TextView) findViewById(R.id.check_out_date_value);
        tvCapacity = (TextView) findViewById(R.id.tv_capacity_value);
        tvPlaceNumber = (TextView) findViewById(R.id.tv_places_number_value);
        tvDoor = (TextView) findViewById(R.id.tv_door_value);

        btnPublish = (TextView) findViewById(R.id.btn_publish);
        tvTotalPriceUnit = (TextView) findViewById(R.id.tv_total_price_unit);
        tvSharePriceUnit = (TextView) findViewById(R.id.tv_share_price_unit);

        // The default unit labels follow the currency in settings; edit mode overrides them.
        currencyID = SettingUtil.getInstance().getCurrency();
        tvTotalPriceUnit.setText(UnitConvert.getPriceUnit(currencyID));
        tvSharePriceUnit.setText(UnitConvert.getPriceUnit(currencyID));

        femaleRadioButton = (MyRadioButtonView) findViewById(R.id.female_btn);
        maleRadioButton= (MyRadioButtonView) findViewById(R.id.male_btn);
        noRadioButton= (MyRadioButtonView) findViewById(R.id.no_limit);
        radioGroupGuestType = (RadioGroup) findViewById(R.id.radioGroup_guest_type);
        // Any checked id other than male or female, the no limit button included, writes "0".
        radioGroupGuestType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.male_btn) {
                    additionStringMap.put(guestTypeKey, "1");
                } else if (checkedId == R.id.female_btn) {
                    additionStringMap.put(guestTypeKey, "2");
                } else {//不限
                    additionStringMap.put(guestTypeKey, "0");
                }
            }
        });

        speedboxAutoRadioButton = (MyRadioButtonView) findViewById(R.id.automatic);
        speedboxManuRadioButton = (MyRadioButtonView) findViewById(R.id.manual);
        radioGroupSpeedBox = (RadioGroup) findViewById(R.id.radioGroup_speed_box);
        radioGroupSpeedBox.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.automatic) {
                    additionStringMap.put(speedBoxKey, "1");
                } else if (checkedId == R.id.manual) {
                    additionStringMap.put(speedBoxKey, "0");
                }
            }
        });

        suitcaseYesRadioButton = (MyRadioButtonView) findViewById(R.id.suitcase_yes);
        suitcaseNoRadioButton = (MyRadioButtonView) findViewById(R.id.suitcase_no);
        radioGroupSuitcase = (RadioGroup) findViewById(R.id.radioGroup_suitcase);
        radioGroupSuitcase.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.suitcase_yes) {
                    additionStringMap.put(suitcaseKey, "1");
                } else if (checkedId == R.id.suitcase_no) {
                    additionStringMap.put(suitcaseKey, "0");
                }
            }
        });

        airConditionYesRadioButton = (MyRadioButtonView) findViewById(R.id.air_conditioning_yes);
        airConditionNoRadioButton = (MyRadioButtonView) findViewById(R.id.air_conditioning_no);
        radioGroupAirConditioning = (RadioGroup) findViewById(R.id.radioGroup_air_conditioning);
        radioGroupAirConditioning.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.air_conditioning_yes) {
                    additionStringMap.put(airConditionKey, "1");
                } else if (checkedId == R.id.air_conditioning_no) {
                    additionStringMap.put(airConditionKey, "0");
                }
            }
        });

        co2EmissiongkmRadioButton = (MyRadioButtonView) findViewById(R.id.co2_emission_gkm);
        co2EmissionkmlRadioButton = (MyRadioButtonView) findViewById(R.id.co2_emission_kml);
        radioGroupCO2Emission = (RadioGroup) findViewById(R.id.radioGroup_co2_emission);
        radioGroupCO2Emission.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.co2_emission_gkm) {
                    additionStringMap.put(co2EmissionUnitKey, "1");
                } else if (checkedId == R.id.co2_emission_kml) {
                    additionStringMap.put(co2EmissionUnitKey, "2");
                }
            }
        });

        mileageNoRadioButton = (MyRadioButtonView) findViewById(R.id.mileage_unlimited);
        mileageYesRadioButton = (MyRadioButtonView) findViewById(R.id.mileage_km);

        radioGroupMileage = (RadioGroup) findViewById(R.id.radioGroup_mileage);
        // Only the unlimited choice writes to the map here; the km value is taken from editMileage
        // at publish time. Picking unlimited also drops focus from the mileage field and hides the
        // keyboard.
        radioGroupMileage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.mileage_unlimited) {
                    additionStringMap.put(mileageKey, "0");
                    // If the field had focus, clearing it runs the focus listener set in
                    // setClickListeners, which unchecks the km button.
                    editMileage.clearFocus();
                    closeInputMethod();
                }
            }
        });

        basicProtectionYesRadioButton = (MyRadioButtonView) findViewById(R.id.basic_protection_package_yes);
        basicProtectionNoRadioButton = (MyRadioButtonView) findViewById(R.id.basic_protection_package_no);
        radioGroupBasicProtection = (RadioGroup) findViewById(R.id.radioGroup_basic_protection);
        radioGroupBasicProtection.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.basic_protection_package_yes) {
                    additionStringMap.put(basicProtectionKey, "1");
                } else if (checkedId == R.id.basic_protection_package_no) {
                    additionStringMap.put(basicProtectionKey, "0");
                }
            }
        });

        persionalAccidentYesRadioButton = (MyRadioButtonView) findViewById(R.id.insurance_yes);
        persionalAccidentNoRadioButton = (MyRadioButtonView) findViewById(R.id.insurance_no);
        radioGroupPersionalInsurance = (RadioGroup) findViewById(R.id.radioGroup_insurance);
        radioGroupPersionalInsurance.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.insurance_yes) {
                    additionStringMap.put(personalAccidentKey, "1");
                } else if (checkedId == R.id.insurance_no) {
                    additionStringMap.put(personalAccidentKey, "0");
                }
            }
        });

        theftProtectionYesRadioButton = (MyRadioButtonView) findViewById(R.id.theft_protection_yes);
        theftProtectionNoRadioButton = (MyRadioButtonView) findViewById(R.id.theft_protection_no);
        radioGroupTheftProtection = (RadioGroup) findViewById(R.id.radioGroup_theft_protection);
        radioGroupTheftProtection.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.theft_protection_yes) {
                    additionStringMap.put(theftProtectionKey, "1");
                } else if (checkedId == R.id.theft_protection_no) {
                    additionStringMap.put(theftProtectionKey, "0");
                }
            }
        });

        freeGPSYesRadioButton = (MyRadioButtonView) findViewById(R.id.free_gps_yes);
        freeGPSNoRadioButton = (MyRadioButtonView) findViewById(R.id.free_gps_no);
        radioGroupFreeGPS = (RadioGroup) findViewById(R.id.radioGroup_free_gps);
        radioGroupFreeGPS.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.free_gps_yes) {
                    additionStringMap.put(freeGPSKey, "1");
                } else if (checkedId == R.id.free_gps_no) {
                    additionStringMap.put(freeGPSKey, "0");
                }
            }
        });

        // Created after the radio listeners are attached but before any user input, so the
        // listeners find it in place.
        additionStringMap = new HashMap<>();
        setClickListeners();

        mCustomGridView = (CustomGridView) findViewById(R.id.img_gridview);
        mCustomGridView.setOnTouchListener(listTouchListener);
        // The grid uses seven columns in landscape and four in portrait.
        if(Tools.isLandscape(this))
        {
            mCustomGridView.setNumColumns(7);
        }else
        {
            mCustomGridView.setNumColumns(4);
        }
        mAdapter = new ImgGridViewAdapter(this,1);
        mCustomGridView.setAdapter(mAdapter);
        // When the shared list holds the maximum count, any cell opens the preview at that
        // position. Below the maximum, the last cell opens LocalImageListActivity with style 9 to
        // add more images, and every other cell opens the preview.
        mCustomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT){
                    Intent intent=new Intent(PublishCarRentalSharingActivity.this,AlbumPreviewActivity.class);
                    intent.putExtra("position",position);
                    intent.putExtra("isPreview",true);
                    startActivity(intent);
                }else{
                    if (position == mAdapter.getCount()-1){//选择拍摄或者相册
                        Intent intent = new Intent(PublishCarRentalSharingActivity.this, LocalImageListActivity.class);
                         intent.putExtra("style", 9);
                         startActivity(intent);
                         overridePendingTransition(com.dorlanor.R.anim.activity_translate_in, com.dorlanor.R.anim.activity_translate_out);
                    }else {
                        Intent intent=new Intent(PublishCarRentalSharingActivity.this,AlbumPreviewActivity.class);
                        intent.putExtra("position",position);
                        intent.putExtra("isPreview",true);
                        startActivity(intent);
                    }
                }
            }
        });
       
    }

    //记录按下时的位置,不消费事件
    private float downY;
    /**
     * Records the y position of each press in downY and returns false, so the touch is not
     * consumed and the grid's item clicks still fire.
     */
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = motionEvent.getY();
                        break;
            }

            return false;
        }
    };

    /**
     * All the text pickers and the publish button route to onClick.
     */
    private void setClickListeners() {
        tvLocation.setOnClickListener(this);
        tvCapacity.setOnClickListener(this);
        tvPlaceNumber.setOnClickListener(this);
        tvCheckInDate.setOnClickListener(this);
        tvCheckOutDate.setOnClickListener(this);
        tvDoor.setOnClickListener(this);

        btnPublish.setOnClickListener(this);

        // Focusing the mileage field checks the km button and losing focus unchecks it, so typing
        // a mileage selects km without a separate tap.
        editMileage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                mileageYesRadioButton.setChecked(hasFocus);
            }
        });
    }

    /**
     * Refreshes the grid each time this screen returns, after the picker or preview screens close.
     */
    @Override
    public void onResume() {
        super.onResume();
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Result of the map picker opened from the location field. The name is shown, x and y go into
     * the map as strings, and the location check at publish then passes. The app state, set to
     * STATE_ADDEXPERIENCE before the picker opened, is reset even when the bean is null.
     */
    @Subscribe
    public void onEventMainThread(SelectPosBean selectPosBean){
        if (selectPosBean != null) {
            tvLocation.setText(selectPosBean.getName());
            additionStringMap.put(locationXKey, "" + selectPosBean.getX());
            additionStringMap.put(locationYKey, "" + selectPosBean.getY());
            isLocationSet = true;
        }
        SynoriaApplication.currState = Consts.STATE_DEFAULT;
    }

    /**
     * Each finished upload arrives here and is appended to photoReturnBeanList; the publish step
     * removes duplicates and cancelled items later. A non-video gets an empty videoCompression, so
     * its videoUrl is sent empty.
     */
    @Subscribe
    public void onEventMainThread(PhotoReturnBean mPhotoReturnBean){
        if (mPhotoReturnBean != null) {
            if(!mPhotoReturnBean.isVideo()){
                mPhotoReturnBean.setVideoCompression("");
            }
            photoReturnBeanList.add(mPhotoReturnBean);
        }
        SynoriaApplication.currState = Consts.STATE_DEFAULT;
    }
	
    /**
     * Reports an image that the user removed or restored. For a server image in edit mode, the
     * ReServer flag decides between removing it from oldSelectImage and adding it back. A new
     * image is remembered once in cancelPhotoReturnBeanList, so that its upload can be dropped at
     * publish.
     */
    @Subscribe
    public void onEventMainThread(ImageItem imageItem){
        if (imageItem != null) {
            //修改的情况
            if(imageItem.ismReedit()){
                if(imageItem.ismReServer()){
                    Debuglog.i("取消的回传的照片","用户修改++这个原来服务器的照片减少"+imageItem.getUrl());
                    oldSelectImage.remove(imageItem);
                }else{
                    Debuglog.i("取消的回传的照片","用户修改++这个原来服务器的照片增加"+imageItem.getUrl());
                    oldSelectImage.add(imageItem);
                }
            }else{//正常发布
                Debuglog.i("取消的回传的照片","这个你上传的照片取消的回传的照片"+imageItem.getSourcePath());
                if(!cancelPhotoReturnBeanList.contains(imageItem)){
                    cancelPhotoReturnBeanList.add(imageItem);
                }
            }
           
           
        }
        SynoriaApplication.currState = Consts.STATE_DEFAULT;
    }



    /**
     * Routes taps on the pickers and the publish button, and every picker stores its result in
     * additionStringMap.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_loation_value:
                // Set before the map picker opens; onEventMainThread(SelectPosBean) resets it to
                // STATE_DEFAULT.
                SynoriaApplication.currState = Consts.STATE_ADDEXPERIENCE;
                Intent intent = new Intent(mContext, SelectFromMapActivity.class);
                intent.putExtra("isCanSearch", true);
                startActivity(intent);
                break;
            case R.id.tv_capacity_value:
                // Each selection dialog follows the same pattern. OK shows the dialog's text value
                // in the field and stores its integer value as a string, for example 4 stored as
                // "4", while cancel only dismisses. The dialog is kept in a field so that the
                // callback can read it.
                hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_ROOM_CAPACITY);
                hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                    @Override
                    public void onClickCallback(int id) {
                        switch (id) {
                            case R.id.btn_cancel:
                                hotelSharingDialog.dismiss();
                                break;
                            case R.id.btn_ok:
                                tvCapacity.setText(hotelSharingDialog.getSelectedValue());
                                additionStringMap.put(capacityKey, "" + hotelSharingDialog.getSelectedIntValue());
                                hotelSharingDialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });
                break;

            case R.id.tv_places_number_value:
                hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_PLACE_NUMBER);
                hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                    @Override
                    public void onClickCallback(int id) {
                        switch (id) {
                            case R.id.btn_cancel:
                                hotelSharingDialog.dismiss();
                                break;
                            case R.id.btn_ok:
                                tvPlaceNumber.setText(hotelSharingDialog.getSelectedValue());
                                additionStringMap.put(offeredPlaceNBKey, "" + hotelSharingDialog.getSelectedIntValue());
                                hotelSharingDialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });
                break;

            case R.id.tv_door_value:
                hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_CAR_DOOR);
                hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                    @Override
                    public void onClickCallback(int id) {
                        switch (id) {
                            case R.id.btn_cancel:
                                hotelSharingDialog.dismiss();
                                break;
                            case R.id.btn_ok:
                                tvDoor.setText(hotelSharingDialog.getSelectedValue());
                                additionStringMap.put(doorKey, "" + hotelSharingDialog.getSelectedIntValue());
                                hotelSharingDialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });
                break;


            case R.id.btn_publish:
                // Rebuilt on every tap, so a second publish attempt does not send the photos
                // twice.
                photoBeanList=new ArrayList<PhotoReturnBean.PhotoReturnUploadBean>();
                // The checks run in this order, and the first failure shows its toast and returns
                // before any request or progress dialog: car name, pickup location, check-in date,
                // check-out date, rental price, sharing price, then the price comparison.
                if(TextUtils.isEmpty(editName.getText().toString())) {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseInput )+" "+ mContext.getString(com.dorlanor.R.string.sCarName));
                    return;
                }
                if(!isLocationSet) {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet) + " " + mContext.getString(com.dorlanor.R.string.sPickupLocation));
                    return;
                }
                if(!isCheckInDateSet) {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet) + " " + mContext.getString(com.dorlanor.R.string.sCampingCheckInDate));
                    return;
                }
                if(!isCheckOutDateSet) {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet) + " " + mContext.getString(com.dorlanor.R.string.sCampingCheckOutDate));
                    return;
                }
                if(TextUtils.isEmpty(editOriginalPrice.getText().toString())) {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseInput )+" "+  mContext.getString(com.dorlanor.R.string.sCarRentalPrice));
                    return;
                }
                if(TextUtils.isEmpty(editSharePrice.getText().toString())) {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseInput)+" "+ mContext.getString(com.dorlanor.R.string.sSharingPrice));
                    return;
                }
                // sharingPriceVSOriginalPrice takes the sharing price first. When it returns true,
                // the sharing price tip is shown and nothing is sent.
                if (sharingPriceVSOriginalPrice(editSharePrice.getText().toString(), editOriginalPrice.getText().toString())) {
                    com.common.utils.tools.ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sSharingPriceTip));
                    return;
                }
                
                // Text fields are copied into the map only at this point, so anything typed after
                // a picker choice is still included. Empty fields are stored as empty strings.
                additionStringMap.put(nameKey, editName.getText().toString());
                additionStringMap.put(addressKey, editAddress.getText().toString());
                additionStringMap.put(originalPriceKey, editOriginalPrice.getText().toString());
                additionStringMap.put(sharePriceKey, editSharePrice.getText().toString());
                additionStringMap.put(carCategoryKey, editCarCategory.getText().toString());
                additionStringMap.put(co2EmissionKey, editCO2Emission.getText().toString());
                // Unless the unlimited button is checked, the typed text is used. An empty field
                // leaves an empty value, and an empty value is not copied into sharingJsonBean
                // below.
                if (radioGroupMileage.getCheckedRadioButtonId() != R.id.mileage_unlimited) {
                    additionStringMap.put(mileageKey, editMileage.getText().toString());
                }
                additionStringMap.put(yourOfferKey, editYourOffer.getText().toString());
                additionStringMap.put(shareInformationKey, editShareInformation.getText().toString());

                // Both prices are sent in the app's current request currency. In edit mode, the
                // stored currencies, whose unit is shown, are kept.
                if (!(isModify.equals("yes") && msharingObjsBean != null)) {
                    additionStringMap.put(sharePriceCurrencyKey, UnitConvert.getRequestCurrencyStr());
                    additionStringMap.put(originalCurrencyKey, UnitConvert.getRequestCurrencyStr());
                }

                // Drops every upload whose old url matches the zip path of an image the user
                // removed. The loop runs backwards, so removing index i never shifts an item that
                // is still to be visited.
                for (int i = photoReturnBeanList.size() - 1; i >= 0; i--) {
                    for (int j = 0; j < cancelPhotoReturnBeanList.size(); j++) {
                        if (photoReturnBeanList.get(i).getOldUrl().equals(cancelPhotoReturnBeanList.get(j).getZipPath())) {
                            photoReturnBeanList.remove(i);
                            break;
                        }
                    }
                }
                // Removes repeated upload ids and keeps the last occurrence, because an item is
                // removed when a later item shares its id. For example, ids A, B, A give a match
                // at i = 0 and j = 2, so the list becomes B, A.
                for (int i = photoReturnBeanList.size() - 1; i >= 0; i--) {
                    for (int j = photoReturnBeanList.size() - 1; j > i; j--) {
                        if (photoReturnBeanList.get(i).getId().equals(photoReturnBeanList.get(j).getId())) {
                            photoReturnBeanList.remove(i);
                            break;
                        }
                    }
                }
                // From here, photoReturnBeanList holds the uploads to send, and it is read again
                // for the photos payload and the share image.
                Debuglog.i("最终回传的照片","最终回传的照片"+photoReturnBeanList.size());
                //上传sharingJsonBean到服务器
                if(additionStringMap.get(addressKey)!=null&&!additionStringMap.get(addressKey).equals(""))
                    sharingJsonBean.setAddress(additionStringMap.get(addressKey).toString());

                // Each car detail is copied into sharingJsonBean only when the map holds a
                // non-null, non-empty value. The name, location coordinates, dates, sharing price,
                // its currency and the detailed info are not copied and stay top-level parameters.
                if(additionStringMap.get(originalPriceKey)!=null&&!additionStringMap.get(originalPriceKey).equals(""))
                    sharingJsonBean.setTotalPrice(additionStringMap.get(originalPriceKey).toString());

                if(additionStringMap.get(originalCurrencyKey)!=null&&!additionStringMap.get(originalCurrencyKey).equals(""))
                    sharingJsonBean.setTotalPriceCurrency(additionStringMap.get(originalCurrencyKey).toString());

                if(additionStringMap.get(capacityKey)!=null&&!additionStringMap.get(capacityKey).equals(""))
                    sharingJsonBean.setTotalGuest(additionStringMap.get(capacityKey).toString());

                if(additionStringMap.get(carCategoryKey)!=null&&!additionStringMap.get(carCategoryKey).equals(""))
                    sharingJsonBean.setCarCategory(additionStringMap.get(carCategoryKey).toString());

                if(additionStringMap.get(offeredPlaceNBKey)!=null&&!additionStringMap.get(offeredPlaceNBKey).equals(""))
                    sharingJsonBean.setOfferPlace(additionStringMap.get(offeredPlaceNBKey).toString());

                if(additionStringMap.get(guestTypeKey)!=null&&!additionStringMap.get(guestTypeKey).equals(""))
                    sharingJsonBean.setGender(additionStringMap.get(guestTypeKey).toString());

                if(additionStringMap.get(speedBoxKey)!=null&&!additionStringMap.get(speedBoxKey).equals(""))
                    sharingJsonBean.setSpeedbox(additionStringMap.get(speedBoxKey).toString());

                if(additionStringMap.get(suitcaseKey)!=null&&!additionStringMap.get(suitcaseKey).equals(""))
                    sharingJsonBean.setSuitcase(additionStringMap.get(suitcaseKey).toString());

                if(additionStringMap.get(airConditionKey)!=null&&!additionStringMap.get(airConditionKey).equals(""))
                    sharingJsonBean.setAirCondition(additionStringMap.get(airConditionKey).toString());

                if(additionStringMap.get(doorKey)!=null&&!additionStringMap.get(doorKey).equals(""))
                    sharingJsonBean.setDoor(additionStringMap.get(doorKey).toString());

                if(additionStringMap.get(co2EmissionKey)!=null&&!additionStringMap.get(co2EmissionKey).equals(""))
                    sharingJsonBean.setCo2Emission(additionStringMap.get(co2EmissionKey).toString());

                if(additionStringMap.get(co2EmissionUnitKey)!=null&&!additionStringMap.get(co2EmissionUnitKey).equals(""))
                    sharingJsonBean.setCo2EmissionUnit(additionStringMap.get(co2EmissionUnitKey).toString());

                if(additionStringMap.get(mileageKey)!=null&&!additionStringMap.get(mileageKey).equals(""))
                    sharingJsonBean.setMileage(additionStringMap.get(mileageKey).toString());

                if(additionStringMap.get(basicProtectionKey)!=null&&!additionStringMap.get(basicProtectionKey).equals(""))
                    sharingJsonBean.setBasicProtection(additionStringMap.get(basicProtectionKey).toString());

                if(additionStringMap.get(personalAccidentKey)!=null&&!additionStringMap.get(personalAccidentKey).equals(""))
                    sharingJsonBean.setPersonalAccident(additionStringMap.get(personalAccidentKey).toString());

                if(additionStringMap.get(theftProtectionKey)!=null&&!additionStringMap.get(theftProtectionKey).equals(""))
                    sharingJsonBean.setTheftProtection(additionStringMap.get(theftProtectionKey).toString());

                if(additionStringMap.get(freeGPSKey)!=null&&!additionStringMap.get(freeGPSKey).equals(""))
                    sharingJsonBean.setFreeGPS(additionStringMap.get(freeGPSKey).toString());

                if(additionStringMap.get(yourOfferKey)!=null&&!additionStringMap.get(yourOfferKey).equals(""))
                    sharingJsonBean.setYourOffer(additionStringMap.get(yourOfferKey).toString());

                // The bean's JSON is added under "additionInfo" next to the flat keys, so the car
                // details appear in this map both flat and nested.
                additionStringMap.put("additionInfo",new Gson().toJson(sharingJsonBean));


                // The progress dialog opens here. Each early return below, and each response or
                // error callback, dismisses it.
                DialogShowLogic.showDialog(PublishCarRentalSharingActivity.this,"",false);
                // Edit mode sends the new uploads first and the kept server images after them, and
                // posts an update that carries sharingId.
                if (isModify.equals("yes")) {
                    for (int i = 0; i < photoReturnBeanList.size(); i++) {//正常发布的从回传接口上传拿到的实体类
                        photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                        String photoId = photoReturnBeanList.get(i).getId();
                        photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
                        photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
                        photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
                        photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
                        photoBeanList.add(photoReturnUploadBean);
                    }

                    // An empty photoId, as for every image loaded in initModifyView, becomes 888.
                    // A video thumb path takes precedence over the stored videoUrl, and a null
                    // videoUrl becomes empty.
                    for (int i = 0; i < oldSelectImage.size(); i++) {//修改的用户以前的照片实体类
                        photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                        String photoId = oldSelectImage.get(i).getPhotoId();
                        if (photoId.equals("")) {
                            photoReturnUploadBean.setPhotoId(888L);
                        } else {
                            photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
                        }

                        photoReturnUploadBean.setUrl(oldSelectImage.get(i).getUrl());
                        photoReturnUploadBean.setThumUrl(oldSelectImage.get(i).getThumUrl());
                        if (oldSelectImage.get(i).getVideoThumbPath() == null) {
                            String oldVideoUrl = oldSelectImage.get(i).getVideoUrl();
                            photoReturnUploadBean.setVideoUrl(oldVideoUrl == null ? "" : oldVideoUrl);
                        } else {
                            photoReturnUploadBean.setVideoUrl(oldSelectImage.get(i).getVideoThumbPath());
                        }
                        photoBeanList.add(photoReturnUploadBean);
                    }
                    Debuglog.i("酒店分享修改","photoReturnBeanList.size()"+photoReturnBeanList.size()+"===="+"oldSelectImage.size()"+oldSelectImage.size());
                    additionStringMap.put("userId", userId);
                    additionStringMap.put("loginId", loginId);
                    additionStringMap.put("sharingId", msharingObjsBean.oid);
                    additionStringMap.put("photos", new Gson().toJson(photoBeanList));
                    int picNum ;
                    // A total of exactly 10 is counted as 9, and any other total is used as is.
                    // For example, 7 uploads and 3 kept images give 10, so picNum is 9.
                    if((photoReturnBeanList.size()+oldSelectImage.size())==10){//这里的10是限制加到9张图,多传了一张不作处理
                        picNum = 9;
                    }else{
                        picNum = photoReturnBeanList.size()+oldSelectImage.size();
                    }
                    // With no photo at all, the request is refused and the progress dialog is
                    // closed.
                    if(picNum<1){
                        ToastUtils.showToast(mContext,getResources().getString(com.dorlanor.R.string.sPleaseSet)+getResources().getString(com.dorlanor.R.string.sOnlyPhoto));
                        DialogShowLogic.dimissDialog();
                        return;
                    }
                   // The request is sent only when picNum equals the grid's item count minus one.
                   // Otherwise the loading toast is shown, nothing is sent, and the user has to
                   // tap publish again. For example, 3 photos with a grid count of 4 are sent,
                   // while 2 photos with a grid count of 4 are not.
                   if(picNum==(mCustomGridView.getCount()-1)){
                        HttpUtiils.queryTripSharingUpdate(additionStringMap, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // A failed request only closes the progress dialog, and the form
                                // stays as filled.
                                Debuglog.i("PublishSportSharingActivity修改", "失敗");
                                DialogShowLogic.dimissDialog();
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                DialogShowLogic.dimissDialog();
                                Debuglog.i("PublishSportSharingActivity修改", "成功" + response);
                                String shareContent = "";
                                // After an edit, the share text shows only the pickup date and the
                                // offer.
                                if (editYourOffer.getText().toString().equals("")) {
                                    shareContent = getString(com.dorlanor.R.string.sHotelCheckIn) + dateStrIn ;
                                } else {
                                    shareContent = getString(com.dorlanor.R.string.sHotelCheckIn) + dateStrIn + "," + "\n" + editYourOffer.getText().toString();
                                }
                                // The response must be JSON containing "webPageURL". A missing key
                                // or bad JSON is printed, and the success screen is not opened.
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String webPageURL = jsonObject.getString("webPageURL");
                                    WechatShareBean mWechatShareBean = new WechatShareBean();
                                    mWechatShareBean.setWebPageURL(webPageURL);
                                    mWechatShareBean.setSharingName(editName.getText().toString());
                                    // The share image is the first new upload's compressed url, or
                                    // else the first kept server image.
                                    if (photoReturnBeanList.size() > 0) {
                                        mWechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                    } else {
                                        mWechatShareBean.setUri(oldSelectImage.get(0).getUrl());
                                    }
                                    // The activity is registered with the application under
                                    // "sharing" before the success screen opens, and the share
                                    // bean is passed as "wechatShareBean".
                                    SynoriaApplication.addDestoryActivity(PublishCarRentalSharingActivity.this, "sharing");
                                    mWechatShareBean.setSharingContent(shareContent);
                                    Intent intent = new Intent(PublishCarRentalSharingActivity.this, PublishShareSuccessActivity.class);
                                    intent.putExtra("wechatShareBean", mWechatShareBean);
                                    startActivity(intent);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }else{
                       ToastUtils.showToast(this,getResources().getString(com.dorlanor.R.string.sAlertLoading));
                       DialogShowLogic.dimissDialog();
                    }

                } else {
                    int picNum ;
                    // A new post counts only uploads. Exactly 10 counts as 9, any other size
                    // counts as is, and zero stops with the photo toast.
                    if((photoReturnBeanList.size())==10){//这里的10是限制加到9张图,多传了一张不作处理
                        picNum = 9;
                    }else{
                        picNum = photoReturnBeanList.size();
                    }
                    if(picNum<1){
                        ToastUtils.showToast(mContext,getResources().getString(com.dorlanor.R.string.sPleaseSet)+getResources().getString(com.dorlanor.R.string.sOnlyPhoto));
                        DialogShowLogic.dimissDialog();
                        return;
                    }
                    // Same grid count check as in the edit path: the uploads must equal the grid's
                    // item count minus one before anything is sent.
                    if(picNum==(mCustomGridView.getCount()-1)){
                        for (int i = 0; i < photoReturnBeanList.size(); i++) {
                            photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                            String photoId = photoReturnBeanList.get(i).getId();
                            photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
                            photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
                            photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
                            photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
                            photoBeanList.add(photoReturnUploadBean);
                        }

                        // Read again from settings into locals that have the same names as the
                        // fields, using the same calls as onCreate.
                        String userId = "" + SettingUtil.getInstance().getUserId();
                        String loginId = "" + SettingUtil.getInstance().getLoginId();
                        additionStringMap.put("userId", userId);
                        additionStringMap.put("loginId", loginId);
                        additionStringMap.put("photos", new Gson().toJson(photoBeanList));
                        // Unlike the update, the release map carries no sharingId.
                        HttpUtiils.queryTripSharingRelease(additionStringMap, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Debuglog.i("PublishApartmentSharingActivity", "onError");
                                DialogShowLogic.dimissDialog();
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                DialogShowLogic.dimissDialog();
                                Debuglog.i("PublishApartmentSharingActivity上传", "response" + response);
                                String shareContent = "";
                                // The share text for a new post holds both dates followed by a
                                // line break, then the offer when one was typed. dateStrOut comes
                                // only from the calendar result.
                                if (editYourOffer.getText().toString().equals("")) {
                                    shareContent = getString(com.dorlanor.R.string.sHotelCheckIn) + dateStrIn + "," + getString(com.dorlanor.R.string.sHotelCheckOut) + dateStrOut + "\n";
                                } else {
                                    shareContent = getString(com.dorlanor.R.string.sHotelCheckIn) + dateStrIn + "," + getString(com.dorlanor.R.string.sHotelCheckOut) + dateStrOut + "\n" + editYourOffer.getText().toString();
                                }

                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // Only a code of "1" leads to the success screen; any other
                                    // code leaves the form open with the dialog closed. When there
                                    // are no uploads, no image uri is set.
                                    if (jsonObject.getString("code").equals("1")) {
                                        String webPageURL = jsonObject.getString("webPageURL");
                                        WechatShareBean mWechatShareBean = new WechatShareBean();
                                        mWechatShareBean.setWebPageURL(webPageURL);
                                        mWechatShareBean.setSharingName(editName.getText().toString());
                                        if (photoReturnBeanList.size() > 0) {
                                            mWechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                        }

                                        mWechatShareBean.setSharingContent(shareContent);
                                        SynoriaApplication.addDestoryActivity(PublishCarRentalSharingActivity.this, "sharing");
                                        Intent intent = new Intent(PublishCarRentalSharingActivity.this, PublishShareSuccessActivity.class);
                                        intent.putExtra("wechatShareBean", mWechatShareBean);
                                        startActivity(intent);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }else{
                        ToastUtils.showToast(this,getResources().getString(com.dorlanor.R.string.sAlertLoading));
                        DialogShowLogic.dimissDialog();
                    }
                }
                break;
            // Both dates use TripCalendarActivity. The request code, 0 for check-in and 1 for
            // check-out, tells onActivityResult which field to fill.
            case R.id.check_in_date_value:
                Intent checkInIntent = new Intent(mContext, TripCalendarActivity.class);
                checkInIntent.putExtra("date", date);
                startActivityForResult(checkInIntent, 0);
                break;
            case R.id.check_out_date_value:
                Intent checkOutIntent = new Intent(mContext, TripCalendarActivity.class);
                checkOutIntent.putExtra("date", date);
                startActivityForResult(checkOutIntent, 1);
                break;
            default:
                break;
        }

    }

    /**
     * Reads the "date" extra and formats it as yyyy-MM-dd in the app locale. The string is shown,
     * kept for the share text and stored in the map, and the matching flag lets publish pass. A
     * null data intent changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SimpleDateFormat sdfDate;
        if (data != null) {
            switch (requestCode) {
                case 0:
                    date = (Date) data.getSerializableExtra("date");
                    sdfDate = new SimpleDateFormat("yyyy-MM-dd", Tools.getAppLocale());
                    dateStrIn = sdfDate.format(date);
                    tvCheckInDate.setText(sdfDate.format(date));
                    if (date != null) {
                        additionStringMap.put(checkInDateKey, dateStrIn);
                        isCheckInDateSet = true;
                    }
                    break;
                case 1:
                    date = (Date) data.getSerializableExtra("date");
                    sdfDate = new SimpleDateFormat("yyyy-MM-dd", Tools.getAppLocale());
                    dateStrOut = sdfDate.format(date);
                    tvCheckOutDate.setText(sdfDate.format(date));
                    if (date != null) {
                        additionStringMap.put(checkOutDateKey, dateStrOut);
                        isCheckOutDateSet = true;
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from reaching this activity after it is destroyed. Clearing
        // the static image list removes this post's images from the list that the grid shares.
        EventBus.getDefault().unregister(this);
        Bimp.tempSelectBitmap.clear();
    }

    /**
     * Hides the soft keyboard from the mileage field's window, but only when the input method
     * reports that it is active.
     */
    private void closeInputMethod(){
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen=imm.isActive();
        if(isOpen)
        {
            imm.hideSoftInputFromWindow(editMileage.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    /**
     * The top bar back button and the system back both end in createExitDialog with the current
     * map.
     */
    @Override
    public void onClickBack(View v) {
        switch (v.getId()) {
            case com.dorlanor.R.id.btnBack:
                createExitDialog(mContext,additionStringMap);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A showing progress dialog is closed first, so a back press during a request closes the
        // dialog without leaving the form.
        if(DialogShowLogic.isDialogShowing()){
            DialogShowLogic.dimissDialog();
        }else{
            createExitDialog(mContext,additionStringMap);
        }
    }

    /**
     * Created in a field initializer on the main thread, so it delivers on the main looper. It
     * receives the address lookup posted from initModifyView.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 99 equals GET_ADDRESS. A null address leaves tvLocation unchanged.
                case 99:
                    if (msg.obj != null) {
                        String address = msg.obj.toString();
                        tvLocation.setText(address);
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
