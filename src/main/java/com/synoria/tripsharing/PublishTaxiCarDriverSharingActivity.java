/*
 * Runs the form that publishes a new taxi or car driver trip sharing, or edits an existing one,
 * and sends it to the server. onCreate builds the views and, in edit mode (the "isModify" extra is
 * "yes" and the application holds a sharing bean), parses the stored additionInfo JSON, fills
 * every widget and seeds additionStringMap with the stored values. After that, radio listeners,
 * selection dialogs, the calendar result and EventBus events from the map picker and photo pages
 * each write into that one map and into the photo lists. The publish click validates the form,
 * copies the text fields into the map, filters the uploaded-photo list and packs the optional
 * fields into a SharingJsonBean stored as "additionInfo". It then posts either an update or a
 * release request, and on success opens PublishShareSuccessActivity. Bimp.tempSelectBitmap is a
 * static selection list that this screen seeds in edit mode and clears in onDestroy.
 */
package com.synoria.tripsharing;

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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Publish form for the taxi/car driver sharing type; it handles its own view clicks through
 * onClick and inherits the price check, the exit dialog and onClickBack wiring from
 * PublishBaseActivity.
 */
public class PublishTaxiCarDriverSharingActivity extends PublishBaseActivity implements View.OnClickListener{
    private Context mContext;
    private TextView tvCapacityValue, tvPlaceNumber, tvDepartureLoationValue, tvDoorValue, tvLocation;
    private TextView tvCheckInDate, tvCheckInTime, tvTotalPriceUnit, tvSharePriceUnit, tvPublish;
    private DelEditText editName, editAddress, editCategory, editDepartureAddress, editKm, editTotalPrice, editSharePrice, editYourOffer;
    private RadioGroup radioGroupTaxiCarDriverAirConditioning, radioGroupTaxiCarDriverSuitcase, radioGroupTaxiCarDriverGuestType;
    private MyRadioButtonView suitcaseYesRadioButton, suitcaseNoRadioButton, airConditionYesRadioButton, airConditionNoRadioButton, femaleRadioButton, maleRadioButton, noRadioButton;

    /**
     * Currency id read from settings in initView; only used to pick the unit label shown next to
     * both price fields on a new publication.
     */
    private int currencyID;
    /**
     * Check-in date last returned by TripCalendarActivity; it is null until the first pick and is
     * passed back to the calendar as the "date" extra so a reopened calendar gets the previous
     * choice.
     */
    private Date date;
    private EditText  editShareInformation;
    private HotelSharingDialog hotelSharingDialog;
    private CustomGridView mCustomGridView;
    private ImgGridViewAdapter mAdapter;
    /**
     * Request parameters for the update or release call, keyed by the constants below plus
     * "userId", "loginId", "sharingId", "photos" and "additionInfo"; it is created in initView and
     * must exist before any radio listener, dialog or event writes to it.
     */
    private Map<String, String> additionStringMap;
    private MysharingBean.AdditionInfo mAdditionInfo;
    private MysharingBean.SharingObjs msharingObjsBean;
    private MarqueeTextView topTitle;
    /**
     * Photos already stored on the server for an edited sharing; filled from the stored JSON in
     * initModifyView and then shrunk or grown by ImageItem events when the user removes or
     * restores them.
     */
    private ArrayList<ImageItem> oldSelectImage;
    /**
     * Upload descriptors sent as the "photos" parameter; rebuilt as a new list on every publish
     * click so repeated taps do not accumulate entries.
     */
    private List<PhotoReturnBean.PhotoReturnUploadBean> photoBeanList;
    /**
     * Mode flag from the intent extras ("yes" means edit), plus the user and login ids read from
     * settings in onCreate and sent with an update request.
     */
    private String isModify, loginId, userId;
    /**
     * Check-in date as a yyyy-MM-dd string, taken from the stored bean in edit mode or from the
     * calendar result, and used in the share text after a successful publish.
     */
    String dateStrIn;

    /**
     * Keys under which each form value is kept in additionStringMap; the same map is handed whole
     * to the request methods, so these strings are also what those methods receive.
     */
    public final String sharingTypeKey = "sharingType", nameKey = "sharingName", addressKey = "address", locationXKey = "posX", locationYKey = "posY", checkInDateKey = "checkInDate", checkInTimeKey = "checkInTime",
            originalPriceKey = "totalPrice", originalCurrencyKey = "totalPriceCurrency", sharePriceKey = "sharingPrice", sharePriceCurrencyKey = "currency", carCategoryKey = "carCategory", capacityKey = "totalGuest",
            offeredPlaceNBKey = "offerPlace", guestTypeKey = "gender", suitcaseKey = "suitcase", airConditionKey = "airCondition", doorKey = "door", yourOfferKey = "yourOffer",
            shareInformationKey = "detailedInfo", departureAddressKey = "depAddress", departureLocationXKey = "depLocationX", departureLocationYKey = "depLocationY", kmKey = "distanceInKM";
    /**
     * Current radio choices, with defaults of no gender limit ("0"), suitcase allowed ("1") and
     * air conditioning ("1"); the release path writes these into the map, so the defaults are sent
     * when the user never touches a group.
     */
    private String typeGuestType = "0", suitcase = "1", airConditioning = "1";

    /**
     * Message codes used by handler to tell the destination address reply from the departure
     * address reply.
     */
    public final int GET_ADDRESS = 99;
    public final int GET_DEP_ADDRESS = 100;

    /**
     * Builder for the additionInfo JSON; it is a field, so it is created once per activity and
     * filled again on each publish click.
     */
    private SharingJsonBean sharingJsonBean = new SharingJsonBean();
    private PhotoReturnBean.PhotoReturnUploadBean photoReturnUploadBean;

    private List<PhotoReturnBean.PhotoReturnUploadBean> mOidPictureDataList;
    private PhotoReturnBean.PhotoReturnUploadBean mPhotoReturnUploadBean;

    /**
     * Handler created while the activity is constructed on the main thread, so the address strings
     * produced on zorroHandler's thread are applied to the text views on the UI thread; a null
     * address leaves the view unchanged.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case GET_ADDRESS:
                    if (msg.obj != null) {
                        String address = msg.obj.toString();
                        tvLocation.setText(address);
                    }
                    break;
                case GET_DEP_ADDRESS:
                    if (msg.obj != null) {
                        String address = msg.obj.toString();
                        tvDepartureLoationValue.setText(address);
                    }
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: initView must run before the edit branch because that branch writes
        // into the views and into additionStringMap, which initView creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_taxi_car_driver_sharing);
        mContext = this;
        // Registration is needed before the map picker or photo pages are opened so their
        // SelectPosBean, PhotoReturnBean and ImageItem posts reach the onEventMainThread handlers;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        userId = "" + SettingUtil.getInstance().getUserId();
        loginId = "" + SettingUtil.getInstance().getLoginId();
        msharingObjsBean = SynoriaApplication.getmApplicationSharingObjsBean();
        oldSelectImage = new ArrayList<>();
        initView();
        // Edit mode needs both the "yes" extra and a sharing bean held by the application; with
        // either missing the screen behaves as a new publication.
        isModify = getIntent().getExtras().getString("isModify");
        if ((isModify.equals("yes")) && (msharingObjsBean != null)) {
            Debuglog.i("发布者修改", "发布者修改");
            // The stored extra fields come as a JSON string in additionInfo and are parsed with
            // Gson into the AdditionInfo bean used by initModifyView and by the map seeding below.
            mAdditionInfo = new Gson().fromJson(msharingObjsBean.additionInfo, MysharingBean.AdditionInfo.class);
            // initModifyView runs before the map is seeded; its setChecked calls fire the radio
            // listeners, which put codes into the map, and the explicit puts that follow then
            // overwrite those keys with the stored strings.
            initModifyView();
            additionStringMap.put(sharingTypeKey, msharingObjsBean.sharingType);
            additionStringMap.put(nameKey, msharingObjsBean.sharingName);
            additionStringMap.put(addressKey, mAdditionInfo.address);
            // The destination coordinates come from the top-level x and y of the stored bean,
            // while the departure coordinates below come from additionInfo.
            additionStringMap.put(locationXKey, msharingObjsBean.x);
            additionStringMap.put(locationYKey, msharingObjsBean.y);
            additionStringMap.put(checkInDateKey, msharingObjsBean.checkInDate);
            dateStrIn = msharingObjsBean.checkInDate;
            additionStringMap.put(checkInTimeKey, mAdditionInfo.checkInTime);
            additionStringMap.put(originalPriceKey, mAdditionInfo.totalPrice);
            additionStringMap.put(originalCurrencyKey, mAdditionInfo.totalPriceCurrency);
            additionStringMap.put(sharePriceKey, msharingObjsBean.sharingPrice);
            // Both currencies are seeded from the stored sharing here, which is why the publish
            // click skips writing the request currency in edit mode.
            additionStringMap.put(sharePriceCurrencyKey, msharingObjsBean.currency);
            additionStringMap.put(carCategoryKey, mAdditionInfo.carCategory);
            additionStringMap.put(capacityKey, mAdditionInfo.totalGuest);
            additionStringMap.put(offeredPlaceNBKey, mAdditionInfo.offerPlace);
            additionStringMap.put(guestTypeKey, mAdditionInfo.gender);

            additionStringMap.put(departureAddressKey, mAdditionInfo.depAddress);
            additionStringMap.put(departureLocationXKey, mAdditionInfo.depLocationX);
            additionStringMap.put(departureLocationYKey, mAdditionInfo.depLocationY);
            additionStringMap.put(kmKey, mAdditionInfo.distanceInKM);
            additionStringMap.put(suitcaseKey, mAdditionInfo.suitcase);
            additionStringMap.put(airConditionKey, mAdditionInfo.airCondition);
            additionStringMap.put(doorKey, mAdditionInfo.door);
            additionStringMap.put(yourOfferKey, mAdditionInfo.yourOffer);
            additionStringMap.put(shareInformationKey, msharingObjsBean.detailedInfo);
            // An edited sharing already has a location, date and time, so the flags are set to let
            // the publish checks pass without the user picking them again.
            isLocationSet = isCheckInDateSet = isCheckInTimeSet = true;
        }
    }
    /**
     * Fills every widget from the stored sharing; each optional additionInfo field is read inside
     * its own try block, so a null field throws, is caught and leaves only that widget at its
     * default.
     */
    private void initModifyView() {
        //初始化页面
        editName.setText(msharingObjsBean.sharingName);
        editAddress.setText(mAdditionInfo.address);
        // Reverse-geocodes the stored destination on zorroHandler's thread; the coordinates are
        // stored as strings and parsed to float, and the result comes back through handler as
        // GET_ADDRESS.
        SynoriaApplication.zorroHandler.post(new Runnable()
        {
            @Override
            public void run() {
                String address = CTopWnd.GetAddressByPosition(Float.parseFloat(msharingObjsBean.x), Float.parseFloat(msharingObjsBean.y));
                handler.sendMessage(handler.obtainMessage(GET_ADDRESS, address));
            }
        });
        // The same lookup for the departure point, answered as GET_DEP_ADDRESS so handler writes
        // it to the departure view instead.
        SynoriaApplication.zorroHandler.post(new Runnable()
        {
            @Override
            public void run() {
                String depAddress = CTopWnd.GetAddressByPosition(Float.parseFloat(mAdditionInfo.depLocationX), Float.parseFloat(mAdditionInfo.depLocationY));
                handler.sendMessage(handler.obtainMessage(GET_DEP_ADDRESS, depAddress));
            }
        });
        tvCheckInDate.setText(msharingObjsBean.checkInDate);
        tvCheckInTime.setText(mAdditionInfo.checkInTime);
        editTotalPrice.setText(mAdditionInfo.totalPrice);
        editSharePrice.setText(msharingObjsBean.sharingPrice);
        // Both unit labels come from the sharing's currency field, replacing the settings-based
        // units that initView set.
        tvSharePriceUnit.setText(UnitConvert.getPriceString(msharingObjsBean.currency));
        tvTotalPriceUnit.setText(UnitConvert.getPriceString(msharingObjsBean.currency));
        try
        {
            if (!mAdditionInfo.carCategory.isEmpty())
            {
                editCategory.setText(mAdditionInfo.carCategory);
            }
        }
        catch (Exception e)
        {
        }
        try
        {
            if (!mAdditionInfo.totalGuest.isEmpty())
            {
                // Capacity and offered places are stored as bare numbers, so the localized people
                // word is appended for display; for example "4" shows as "4" plus a space and the
                // people string.
                tvCapacityValue.setText(mAdditionInfo.totalGuest + " " + getString(com.dorlanor.R.string.sPeople));
            }
        }
        catch (Exception e)
        {
        }
        try
        {
            if (!mAdditionInfo.offerPlace.isEmpty())
            {
                tvPlaceNumber.setText(mAdditionInfo.offerPlace + " " + getString(com.dorlanor.R.string.sPeople));
            }
        }
        catch (Exception e)
        {
        }
        try
        {
            // Gender codes match the guest type listener: "1" male, "2" female, "0" no limit; any
            // other value leaves the group unchecked.
            if (mAdditionInfo.gender.equals("1"))
            {
                maleRadioButton.setChecked(true);
            }
            if (mAdditionInfo.gender.equals("2"))
            {
                femaleRadioButton.setChecked(true);
            }
            if (mAdditionInfo.gender.equals("0"))
            {
                noRadioButton.setChecked(true);
            }
        }
        catch (NullPointerException e)
        {
        }
        try
        {
            // Suitcase and air conditioning use "1" for yes and "0" for no, the same codes their
            // radio listeners write.
            if (mAdditionInfo.suitcase.equals("1"))
            {
                suitcaseYesRadioButton.setChecked(true);
            }
            if (mAdditionInfo.suitcase.equals("0"))
            {
                suitcaseNoRadioButton.setChecked(true);
            }
        }
        catch (NullPointerException e)
        {
        }
        try
        {
            if (mAdditionInfo.airCondition.equals("1"))
            {
                airConditionYesRadioButton.setChecked(true);
            }
            if (mAdditionInfo.airCondition.equals("0"))
            {
                airConditionNoRadioButton.setChecked(true);
            }
        }
        catch (NullPointerException e)
        {
        }
        try
        {
            if (!mAdditionInfo.depAddress.isEmpty())
            {
                editDepartureAddress.setText(mAdditionInfo.depAddress);
            }
        }
        catch (Exception e)
        {
        }
        try
        {
            if (!mAdditionInfo.distanceInKM.isEmpty())
            {
                editKm.setText(mAdditionInfo.distanceInKM);
            }
        }
        catch (Exception e)
        {
        }
        try
        {
            if (!mAdditionInfo.door.isEmpty())
            {
                tvDoorValue.setText(mAdditionInfo.door);
            }
        }
        catch (Exception e)
        {
        }
        editYourOffer.setText(mAdditionInfo.yourOffer);
        editShareInformation.setText(msharingObjsBean.detailedInfo);

        mPhotoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
        mOidPictureDataList = new ArrayList<>();
        // The stored photos are a JSON array of objects; a missing "url" or "videoUrl" key throws
        // JSONException, which stops the loop but keeps the items already added to oldSelectImage.
        if (msharingObjsBean.photos != null)
        {
            String photoId = "";
            try {
                JSONArray photos = new JSONArray(msharingObjsBean.photos);
                for (int i = 0; i < photos.length(); i++)
                {
                    ImageItem mImageItem = new ImageItem();
                    JSONObject jsonObject = photos.getJSONObject(i);
                    String url = (String) jsonObject.get("url");
                    String thumUrl = (String) jsonObject.get("url");
                    String videoUrl = (String) jsonObject.get("videoUrl");

                    //path是原图路径
                    mImageItem.setUrl(url);
                    //thumPath是缩略图
                    mImageItem.setThumUrl(thumUrl);
                    // photoId holds an empty string here, and at publish an empty id is sent as
                    // the fixed value 888 rather than being parsed.
                    mImageItem.setPhotoId(photoId);
                    mImageItem.setVideoUrl(videoUrl);
                    // The reedit mark tells the ImageItem event handler that this is a server
                    // photo, so removing or restoring it updates oldSelectImage instead of
                    // cancelPhotoReturnBeanList.
                    mImageItem.setmReedit(true);
                    // An entry with a non-empty videoUrl is flagged as a video.
                    if (!(videoUrl.equals("")))
                    {
                        mImageItem.setVideo(true);
                    }
                    oldSelectImage.add(mImageItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //选中的图片
        Bimp.tempSelectBitmap.clear();
        Bimp.tempSelectBitmap.addAll(oldSelectImage);
        //放到适配器
        mAdapter = new ImgGridViewAdapter(this, 1);
        mCustomGridView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }
    /**
     * Binds every view, sets the currency units, registers the three radio listeners and the click
     * listeners, creates additionStringMap and sets up the photo grid; onCreate calls it before
     * any edit-mode filling.
     */
    private void initView() {
        topTitle = (MarqueeTextView) findViewById(com.dorlanor.R.id.top_bar_title);
        topTitle.setText(com.dorlanor.R.string.sTaxiCarDriverSharing);
        editName = (DelEditText) findViewById(R.id.edit_name);
        editAddress = (DelEditText) findViewById(R.id.edit_address);
        editTotalPrice = (DelEditText) findViewById(R.id.edit_total_price);
        editSharePrice = (DelEditText) findViewById(R.id.edit_share_price);
        editCategory = (DelEditText) findViewById(R.id.edit_category);
        editKm = (DelEditText) findViewById(R.id.edit_km);
        editDepartureAddress = (DelEditText) findViewById(R.id.edit_departure_address);
        editYourOffer = (DelEditText) findViewById(R.id.edit_your_offer);
        editShareInformation = (EditText) findViewById(R.id.edit_share_information);

        tvLocation = (TextView) findViewById(R.id.tv_loation_value);
        tvCheckInDate = (TextView) findViewById(R.id.tv_check_in_date_value);
        tvCheckInTime = (TextView) findViewById(R.id.tv_check_in_time_value);
        tvCapacityValue = (TextView) findViewById(R.id.tv_capacity_value);
        tvPlaceNumber = (TextView) findViewById(R.id.tv_places_number_value);
        tvDepartureLoationValue = (TextView) findViewById(R.id.tv_departure_loation_value);
        tvDoorValue = (TextView) findViewById(R.id.door_value);
        tvTotalPriceUnit = (TextView) findViewById(R.id.tv_total_price_unit);
        tvSharePriceUnit = (TextView) findViewById(R.id.tv_share_price_unit);
        tvPublish = (TextView) findViewById(R.id.btn_publish);
        // 获取货币单位
        currencyID = SettingUtil.getInstance().getCurrency();
        // 设置货币值
        tvTotalPriceUnit.setText(UnitConvert.getPriceUnit(currencyID));
        tvSharePriceUnit.setText(UnitConvert.getPriceUnit(currencyID));

        femaleRadioButton = (MyRadioButtonView) findViewById(R.id.female_btn);
        maleRadioButton = (MyRadioButtonView) findViewById(R.id.male_btn);
        noRadioButton = (MyRadioButtonView)findViewById(R.id.no_limit);
        radioGroupTaxiCarDriverGuestType = (RadioGroup) findViewById(R.id.radioGroup_guest_type);
        // Any checked id other than the male or female button, including the no-limit button, maps
        // to "0"; each choice updates both the field and the map entry.
        radioGroupTaxiCarDriverGuestType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.male_btn) {
                    typeGuestType = "1";
                    additionStringMap.put(guestTypeKey, typeGuestType);
                } else if (checkedId == R.id.female_btn) {
                    typeGuestType = "2";
                    additionStringMap.put(guestTypeKey, typeGuestType);

                } else {
                    typeGuestType = "0";
                    additionStringMap.put(guestTypeKey, typeGuestType);
                }
            }
        });

        suitcaseYesRadioButton = (MyRadioButtonView) findViewById(R.id.suitcase_yes);
        suitcaseNoRadioButton = (MyRadioButtonView) findViewById(R.id.suitcase_no);
        radioGroupTaxiCarDriverSuitcase = (RadioGroup) findViewById(R.id.radioGroup_suitcase);
        // Only the two known buttons change the value; an unexpected id leaves suitcase and the
        // map entry as they were. The air conditioning group below follows the same rule.
        radioGroupTaxiCarDriverSuitcase.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.suitcase_yes) {
                    suitcase = "1";
                    additionStringMap.put(suitcaseKey, suitcase);
                } else if (checkedId == R.id.suitcase_no) {
                    suitcase = "0";
                    additionStringMap.put(suitcaseKey, suitcase);
                }
            }
        });

        airConditionYesRadioButton = (MyRadioButtonView) findViewById(R.id.air_conditioning_yes);
        airConditionNoRadioButton = (MyRadioButtonView) findViewById(R.id.air_conditioning_no);
        radioGroupTaxiCarDriverAirConditioning = (RadioGroup) findViewById(R.id.radioGroup_air_conditioning);
        radioGroupTaxiCarDriverAirConditioning.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.air_conditioning_yes) {
                    airConditioning = "1";
                    additionStringMap.put(airConditionKey, airConditioning);
                } else if (checkedId == R.id.air_conditioning_no) {
                    airConditioning = "0";
                    additionStringMap.put(airConditionKey, airConditioning);
                }
            }
        });
        // Created after the listeners are attached but before any code checks a radio button, so
        // no listener can run against a null map.
        additionStringMap = new HashMap<>();
        setClickListeners();
        /************************** 照片视频相关 ************************/
        mCustomGridView = (CustomGridView) findViewById(R.id.img_gridview);
        // The touch listener only records where a press starts and returns false, so the grid
        // still scrolls and reports item clicks.
        mCustomGridView.setOnTouchListener(listTouchListener);
        // Seven columns in landscape and four in portrait.
        if (Tools.isLandscape(this))
        {
            mCustomGridView.setNumColumns(7);
        }
        else
        {
            mCustomGridView.setNumColumns(4);
        }
        mAdapter = new ImgGridViewAdapter(this, 1);
        mCustomGridView.setAdapter(mAdapter);
        mCustomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Once the selection reaches Bimp.CAN_ADD_MAX_COUNT every tile opens the preview;
                // below that the last tile opens the local image picker and the others open the
                // preview at their position, so with 3 photos and 4 tiles position 3 opens the
                // picker.
                if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
                    Intent intent = new Intent(PublishTaxiCarDriverSharingActivity.this, AlbumPreviewActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("isPreview", true);
                    startActivity(intent);
                } else if (position == mAdapter.getCount() - 1) {
                    Intent intent = new Intent(PublishTaxiCarDriverSharingActivity.this, LocalImageListActivity.class);
                    intent.putExtra("style", 9);
                    startActivity(intent);
                    overridePendingTransition(com.dorlanor.R.anim.activity_translate_in, com.dorlanor.R.anim.activity_translate_out);
                } else {
                    Intent intent = new Intent(PublishTaxiCarDriverSharingActivity.this, AlbumPreviewActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("isPreview", true);
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * Routes taps on the selectable values and the publish button to onClick; calling
     * setOnClickListener again on a view just replaces the same listener.
     */
    private void setClickListeners() {
        tvCapacityValue.setOnClickListener(this);
        tvDepartureLoationValue.setOnClickListener(this);
        tvDepartureLoationValue.setOnClickListener(this);
        tvDoorValue.setOnClickListener(this);
        tvLocation.setOnClickListener(this);
        tvPlaceNumber.setOnClickListener(this);
        tvCheckInDate.setOnClickListener(this);
        tvCheckInTime.setOnClickListener(this);
        tvDepartureLoationValue.setOnClickListener(this);
        tvDoorValue.setOnClickListener(this);
        tvPublish.setOnClickListener(this);

    }
    @Override
    protected void onResume() {
        super.onResume();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 事件处理方法
     * @param selectPosBean
     */
    @Subscribe
    public void onEventMainThread(SelectPosBean selectPosBean)
    {
        // Routes the picked place by its type flag: true fills the departure coordinates and
        // label, false fills the destination ones, and either branch sets isLocationSet. currState
        // is then reset to the default value that onClick changed before opening the picker.
        if (selectPosBean != null)
        {
            if (selectPosBean.isType())
            {
                additionStringMap.put(departureLocationXKey, "" + selectPosBean.getX());
                additionStringMap.put(departureLocationYKey, "" + selectPosBean.getY());
                tvDepartureLoationValue.setText(selectPosBean.getName());
                isLocationSet = true;
            } else
            {
                tvLocation.setText(selectPosBean.getName());
                additionStringMap.put(locationXKey, "" + selectPosBean.getX());
                additionStringMap.put(locationYKey, "" + selectPosBean.getY());
                isLocationSet = true;
            }
        }
        SynoriaApplication.currState = Consts.STATE_DEFAULT;
    }
    @Subscribe

    public void onEventMainThread(PhotoReturnBean mPhotoReturnBean)
    {
        if (mPhotoReturnBean != null)
        {
            if (!mPhotoReturnBean.isVideo())
            {
                mPhotoReturnBean.setVideoCompression("");
            }
            photoReturnBeanList.add(mPhotoReturnBean);
        }
        SynoriaApplication.currState = Consts.STATE_DEFAULT;
    }


    @Subscribe
    public void onEventMainThread(ImageItem imageItem)
    {
        if (imageItem != null)
        {
            if (imageItem.ismReedit())
            {
                if (imageItem.ismReServer())
                {
                    Debuglog.i("取消的回传的照片", "用户修改++这个原来服务器的照片减少" + imageItem.getUrl());
                    oldSelectImage.remove(imageItem);

                } else
                {
                    Debuglog.i("取消的回传的照片", "用户修改++这个原来服务器的照片增加" + imageItem.getUrl());
                    oldSelectImage.add(imageItem);

                }
            } else
            {
                Debuglog.i("取消的回传的照片", "这个你上传的照片取消的回传的照片" + imageItem.getSourcePath());
                if (!cancelPhotoReturnBeanList.contains(imageItem))
                {
                    cancelPhotoReturnBeanList.add(imageItem);
                }

            }

        }
        SynoriaApplication.currState = Consts.STATE_DEFAULT;
    }


    @Override
    public void onClick(View v) {
        Intent intentLocation;
        switch (v.getId()) {
            // currState is set before the map picker opens and is put back to the default by the
            // SelectPosBean handler; the search extra lets the picker search.
            case R.id.tv_loation_value:
                SynoriaApplication.currState = Consts.STATE_ADDEXPERIENCE;

                intentLocation = new Intent(mContext, SelectFromMapActivity.class);
                intentLocation.putExtra("isCanSearch", true);
                startActivity(intentLocation);

                break;
            case R.id.tv_check_in_date_value:

                // Request code 0 is the one onActivityResult handles; the last chosen date, null
                // the first time, goes along as the "date" extra.
                Intent checkInIntent = new Intent(mContext, TripCalendarActivity.class);
                checkInIntent.putExtra("date",date);
                startActivityForResult(checkInIntent, 0);
                break;
            case R.id.tv_capacity_value:
                // The dialog's display text goes to the view, while its integer value is what is
                // stored under capacityKey; cancel only closes the dialog.
                hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_CARCAPACITY);
                hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                    @Override
                    public void onClickCallback(int id) {
                        switch (id) {
                            case R.id.btn_cancel:
                                hotelSharingDialog.dismiss();
                                break;
                            case R.id.btn_ok:
                                tvCapacityValue.setText(hotelSharingDialog.getSelectedValue());
                                additionStringMap.put(capacityKey, "" + hotelSharingDialog.getSelectedIntValue());
                                hotelSharingDialog.dismiss();
                                break;
                        }
                    }
                });
                break;
            case R.id.btn_publish:

                 photoBeanList = new ArrayList<>();
                // The checks run in a fixed order, and the first one that fails shows its toast
                // and returns before the loading dialog is shown, so nothing needs dismissing on
                // these paths.
                if(TextUtils.isEmpty(editName.getText().toString()))
                {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseInput) + " " + mContext.getString(com.dorlanor.R.string.sTripSharingName));
                    return;
                }
                if (!isLocationSet)
                {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet) + " " + mContext.getString(com.dorlanor.R.string.sDestinationLocation));
                    return ;
                }

                if (!isCheckInDateSet) {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet) + " " + mContext.getString(com.dorlanor.R.string.sSportCheckInDate));
                    return;
                }

                if (!isCheckInTimeSet) {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet) + " " + mContext.getString(com.dorlanor.R.string.sSportCheckInTime));
                    return;
                }
                if(TextUtils.isEmpty(editTotalPrice.getText().toString()))
                {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseInput) + " " + mContext.getString(com.dorlanor.R.string.sDriverPrice));
                    return;
                }

                if(TextUtils.isEmpty(editSharePrice.getText().toString()))
                {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseInput) + " " + mContext.getString(com.dorlanor.R.string.sSharingPrice));
                    return;
                }
                // The comparison is done by the base class; a true result blocks publishing and
                // shows the sharing-price tip.
                if(sharingPriceVSOriginalPrice(editSharePrice.getText().toString(), editTotalPrice.getText().toString()))
                {
                    com.common.utils.tools.ToastUtils.showToast(mContext,mContext.getString(com.dorlanor.R.string.sSharingPriceTip));
                    return;
                }
                // Text fields are copied even when empty; empty values are later left out of
                // additionInfo but still sent as top-level parameters.
                additionStringMap.put(nameKey, editName.getText().toString());
                additionStringMap.put(addressKey, editAddress.getText().toString());
                additionStringMap.put(originalPriceKey, editTotalPrice.getText().toString());
                additionStringMap.put(sharePriceKey, editSharePrice.getText().toString());
                additionStringMap.put(departureAddressKey, editDepartureAddress.getText().toString());
                additionStringMap.put(kmKey, editKm.getText().toString());
                additionStringMap.put(yourOfferKey, editYourOffer.getText().toString());
                additionStringMap.put(shareInformationKey, editShareInformation.getText().toString());
                additionStringMap.put(carCategoryKey, editCategory.getText().toString());
                // Both prices are sent in the same request currency; an edit keeps the stored ones.
                if (!(isModify.equals("yes") && msharingObjsBean != null)) {
                    additionStringMap.put(sharePriceCurrencyKey, UnitConvert.getRequestCurrencyStr());
                    additionStringMap.put(originalCurrencyKey, UnitConvert.getRequestCurrencyStr());
                }
                //防止重复，正确得到图片张数

                for(int i = 0; i < photoReturnBeanList.size(); i++)
                {
                    for(int j = 0; j < cancelPhotoReturnBeanList.size(); j++)
                    {
                        if(photoReturnBeanList.get(i).getOldUrl().equals(cancelPhotoReturnBeanList.get(j).getZipPath()))
                        {
                            photoReturnBeanList.remove(i--);
                            break;
                        }
                    }
                }
                // Removes an entry when a later one has the same id, so only the last copy
                // survives; for ids [5, 7, 5], index 0 is removed, i returns to 0, and [7, 5]
                // remains.
                for(int i = 0; i < photoReturnBeanList.size(); i++)
                {
                    for(int j = photoReturnBeanList.size()-1; j > i ; j--)
                    {
                        if(photoReturnBeanList.get(i).getId().equals(photoReturnBeanList.get(j).getId()))
                        {
                            photoReturnBeanList.remove(i--);
                            break;
                        }
                    }
                }

                Debuglog.i("最终回传的照片", "最终回传的照片" + photoReturnBeanList.size());

                // Each optional field is written to the JSON bean only when the map holds a
                // non-empty value, so empty fields are left unset there; name, price and
                // coordinates travel as top-level parameters instead.
                if (additionStringMap.get(carCategoryKey) != null && !additionStringMap.get(carCategoryKey).equals(""))
                {
                    sharingJsonBean.setCarCategory(additionStringMap.get(carCategoryKey).toString());
                }

                if (additionStringMap.get(checkInTimeKey) != null && !additionStringMap.get(checkInTimeKey).equals(""))
                {
                    sharingJsonBean.setCheckInTime(additionStringMap.get(checkInTimeKey).toString());
                }
                if (additionStringMap.get(addressKey) != null && !additionStringMap.get(addressKey).equals(""))
                {
                    sharingJsonBean.setAddress(additionStringMap.get(addressKey).toString());
                }
                if (additionStringMap.get(originalPriceKey) != null && !additionStringMap.get(originalPriceKey).equals(""))
                {
                    sharingJsonBean.setTotalPrice(additionStringMap.get(originalPriceKey).toString());
                }
                if (additionStringMap.get(originalCurrencyKey) != null && !additionStringMap.get(originalCurrencyKey).equals(""))
                {
                    sharingJsonBean.setTotalPriceCurrency(additionStringMap.get(originalCurrencyKey).toString());
                }
                if (additionStringMap.get(capacityKey) != null && !additionStringMap.get(capacityKey).equals(""))
                {
                    sharingJsonBean.setTotalGuest(additionStringMap.get(capacityKey).toString());
                }
                if (additionStringMap.get(offeredPlaceNBKey) != null && !additionStringMap.get(offeredPlaceNBKey).equals(""))
                {
                    sharingJsonBean.setOfferPlace(additionStringMap.get(offeredPlaceNBKey).toString());
                }
                if (additionStringMap.get(guestTypeKey) != null && !additionStringMap.get(guestTypeKey).equals(""))
                {
                    sharingJsonBean.setGender(additionStringMap.get(guestTypeKey).toString());
                }
                if (additionStringMap.get(suitcaseKey) != null && !additionStringMap.get(suitcaseKey).equals(""))
                {
                    sharingJsonBean.setSuitcase(additionStringMap.get(suitcaseKey).toString());
                }
                if (additionStringMap.get(airConditionKey) != null && !additionStringMap.get(airConditionKey).equals(""))
                {
                    sharingJsonBean.setAirCondition(additionStringMap.get(airConditionKey).toString());
                }
                if (additionStringMap.get(departureAddressKey) != null && !additionStringMap.get(departureAddressKey).equals(""))
                {
                    sharingJsonBean.setDepAddress(additionStringMap.get(departureAddressKey).toString());
                }
                if (additionStringMap.get(departureLocationXKey) != null && !additionStringMap.get(departureLocationXKey).equals(""))
                {
                    sharingJsonBean.setDepLocationX(additionStringMap.get(departureLocationXKey).toString());
                }
                if (additionStringMap.get(departureLocationYKey) != null && !additionStringMap.get(departureLocationYKey).equals(""))
                {
                    sharingJsonBean.setDepLocationY(additionStringMap.get(departureLocationYKey).toString());
                }
                if (additionStringMap.get(kmKey) != null && !additionStringMap.get(kmKey).equals(""))
                {
                    sharingJsonBean.setDistanceInKM(additionStringMap.get(kmKey).toString());
                }
                if (additionStringMap.get(doorKey) != null && !additionStringMap.get(doorKey).equals(""))
                {
                    sharingJsonBean.setDoor(additionStringMap.get(doorKey).toString());
                }
                if (additionStringMap.get(yourOfferKey) != null && !additionStringMap.get(yourOfferKey).equals(""))
                {
                    sharingJsonBean.setYourOffer(additionStringMap.get(yourOfferKey).toString());
                }

                // The bean is serialized with Gson and sent as one "additionInfo" string next to
                // the flat parameters.
                additionStringMap.put("additionInfo", new Gson().toJson(sharingJsonBean));
                // From here on every early return and every response path that finishes the
                // request dismisses this loading dialog.
                DialogShowLogic.showDialog(this, "", false);
                if (isModify.equals("yes"))
                {
                    // New uploads become upload descriptors; Long.parseLong needs each id to be
                    // numeric, and the compressed URL becomes the thumbnail URL.
                    for (int i = 0; i < photoReturnBeanList.size(); i++)
                    {
                        photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                        String photoId = photoReturnBeanList.get(i).getId();
                        photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
                        photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
                        photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
                        photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
                        photoBeanList.add(photoReturnUploadBean);

                    }

                    // Kept server photos are added after the new uploads; an empty id is sent as
                    // 888, and the video URL comes from videoThumbPath when that is non-null,
                    // otherwise from videoUrl.
                    for (int i = 0; i < oldSelectImage.size(); i++)
                    {
                        photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                        String photoId = oldSelectImage.get(i).getPhotoId();
                        if (photoId.equals(""))
                        {
                            photoReturnUploadBean.setPhotoId(888L);
                        } else
                        {
                            photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
                        }

                        photoReturnUploadBean.setUrl(oldSelectImage.get(i).getUrl());
                        photoReturnUploadBean.setThumUrl(oldSelectImage.get(i).getThumUrl());


                        if (oldSelectImage.get(i).getVideoThumbPath() == null)
                        {
                            photoReturnUploadBean.setVideoUrl(oldSelectImage.get(i).getVideoUrl());
                        } else
                        {
                            photoReturnUploadBean.setVideoUrl(oldSelectImage.get(i).getVideoThumbPath());
                        }

                        photoBeanList.add(photoReturnUploadBean);

                    }





                    Debuglog.i("酒店分享修改","photoReturnBeanList.size()"+photoReturnBeanList.size()+"===="+"oldSelectImage.size()"+oldSelectImage.size());


                    additionStringMap.put("userId", userId);
                    additionStringMap.put("loginId", loginId);
                    // The update is tied to the stored sharing's oid; "photos" carries the
                    // combined new and kept photos as a JSON array.
                    additionStringMap.put("sharingId", msharingObjsBean.oid);
                    additionStringMap.put("photos",new Gson().toJson(photoBeanList));

                    int picNum;
                    // The photo count is the new uploads plus the kept photos, with a total of 10
                    // counted as 9; for example 6 new and 4 kept gives 9.
                    if ((photoReturnBeanList.size() + oldSelectImage.size()) == 10)
                    {
                        picNum = 9;
                    } else
                    {
                        picNum = photoReturnBeanList.size() + oldSelectImage.size();
                    }
                    // With no photos at all the user is asked to add one and nothing is sent.
                    if (picNum < 1)
                    {
                        ToastUtils.showToast(mContext, getResources().getString(com.dorlanor.R.string.sPleaseSet) + " " + getResources().getString(com.dorlanor.R.string.sOnlyPhoto));
                        DialogShowLogic.dimissDialog();
                        return;
                    } else
                    {
                        // The request is sent only when the count equals the grid's item count
                        // minus one; for example 2 new and 3 kept give 5, which goes ahead when
                        // the grid reports 6 items. Otherwise the loading alert is shown and the
                        // user has to tap publish again.
                        if (picNum == mCustomGridView.getCount() - 1)
                        {
                            HttpUtiils.queryTripSharingUpdate(additionStringMap, new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    Debuglog.i("PublishSportSharingActivity修改", "失敗");
                                    DialogShowLogic.dimissDialog();
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    DialogShowLogic.dimissDialog();
                                    Debuglog.i("PublishSportSharingActivity修改", "成功" + response);
                                    // The share text is the check-in label followed by the date,
                                    // with the offer added after a comma and a line break when one
                                    // was entered.
                                    String shareContent ;
                                    if (editYourOffer.getText().toString().equals("")){
                                        shareContent = getString(com.dorlanor.R.string.sHotelCheckIn) + dateStrIn;
                                    } else{
                                        shareContent = getString(com.dorlanor.R.string.sHotelCheckIn) + dateStrIn + ","+"\n" + editYourOffer.getText().toString();
                                    }
                                    try {
                                        JSONObject object = new JSONObject(response);
                                        String webPageURL = object.getString("webPageURL");
                                        WechatShareBean mWechatShareBean = new WechatShareBean();
                                        mWechatShareBean.setWebPageURL(webPageURL);
                                        mWechatShareBean.setSharingName(editName.getText().toString());

                                        // The count check guarantees at least one photo, so when
                                        // there are no new uploads the first kept photo's URL is
                                        // used instead.
                                        if (photoReturnBeanList.size() > 0)
                                        {
                                            mWechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                        } else
                                        {
                                            mWechatShareBean.setUri(oldSelectImage.get(0).getUrl());
                                        }
                                        // This activity is registered under the "sharing" tag
                                        // before the success page starts.
                                        SynoriaApplication.addDestoryActivity(PublishTaxiCarDriverSharingActivity.this, "sharing");
                                        mWechatShareBean.setSharingContent(shareContent);
                                        Intent intent = new Intent(PublishTaxiCarDriverSharingActivity.this, PublishShareSuccessActivity.class);
                                        intent.putExtra("wechatShareBean", mWechatShareBean);
                                        startActivity(intent);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else
                        {
                            ToastUtils.showToast(this, getResources().getString(com.dorlanor.R.string.sAlertLoading));
                            DialogShowLogic.dimissDialog();
                            return;
                        }
                    }
                } else
                {
                    // A new publication counts only the uploads, again treating 10 as 9; for
                    // example 3 uploads with 4 grid items passes the check below.
                    int picNum;
                    if (photoReturnBeanList.size() == 10)
                    {
                        picNum = 9;
                    } else
                    {
                        picNum = photoReturnBeanList.size();
                    }
                    if (picNum < 1)
                    {
                        ToastUtils.showToast(mContext, getResources().getString(com.dorlanor.R.string.sPleaseSet) + getResources().getString(com.dorlanor.R.string.sOnlyPhoto));
                        DialogShowLogic.dimissDialog();
                        return;
                    } else
                    {
                        if (picNum == mCustomGridView.getCount() - 1)
                        {
                            // The uploads are converted to descriptors only after the count check
                            // passes, so a blocked attempt adds nothing to photoBeanList.
                            for (int i = 0; i < photoReturnBeanList.size(); i++)
                            {
                                photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                                String photoId = photoReturnBeanList.get(i).getId();
                                photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
                                photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
                                photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
                                photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
                                photoBeanList.add(photoReturnUploadBean);
                            }

                            // These locals shadow the fields and are read again from settings for
                            // this request.
                            String userId = "" + SettingUtil.getInstance().getUserId();
                            String loginId = "" + SettingUtil.getInstance().getLoginId();
                            // The current radio values are written explicitly, so the defaults
                            // "1", "1" and "0" are sent for groups the user never changed.
                            additionStringMap.put(suitcaseKey, suitcase);
                            additionStringMap.put(airConditionKey, airConditioning);
                            additionStringMap.put(guestTypeKey, typeGuestType);
                            // A new release always uses sharing type "9"; an edit keeps the type
                            // seeded from the stored sharing.
                            additionStringMap.put(sharingTypeKey, "9");
                            additionStringMap.put("userId", userId);
                            additionStringMap.put("loginId", loginId);
                            additionStringMap.put("photos", new Gson().toJson(photoBeanList));

                            HttpUtiils.queryTripSharingRelease(additionStringMap, new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    Debuglog.i("PublishTaxiCarDriverSharingActivity", "onError");
                                    DialogShowLogic.dimissDialog();
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    Debuglog.i("PublishTaxiCarDriverSharingActivity上传", "response" + response);
                                    String shareContent;
                                    if (editYourOffer.getText().toString().equals("")){
                                        shareContent = getString(com.dorlanor.R.string.sHotelCheckIn) + dateStrIn;
                                    } else{
                                        shareContent = getString(com.dorlanor.R.string.sHotelCheckIn) + dateStrIn + "\n" + editYourOffer.getText().toString();
                                    }
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // Only a "code" of "1" leads to the success page; any
                                        // other code ends the callback without navigating.
                                        if (jsonObject.getString("code").equals("1")) {
                                            String webPageURL = jsonObject.getString("webPageURL");
                                            WechatShareBean mWechatShareBean = new WechatShareBean();
                                            mWechatShareBean.setWebPageURL(webPageURL);
                                            mWechatShareBean.setSharingName(editName.getText().toString());

                                            // The count check already guarantees at least one
                                            // upload on this path, so the share image is the first
                                            // upload's compressed URL.
                                            if (photoReturnBeanList.size() > 0)
                                            {
                                                mWechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                                }
                                            mWechatShareBean.setSharingContent(shareContent);
                                            SynoriaApplication.addDestoryActivity(PublishTaxiCarDriverSharingActivity.this, "sharing");
                                            Intent intent = new Intent(PublishTaxiCarDriverSharingActivity.this, PublishShareSuccessActivity.class);
                                            intent.putExtra("wechatShareBean", mWechatShareBean);
                                            startActivity(intent);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else
                        {
                            // Shown when fewer uploads have come back than the grid holds, asking
                            // the user to wait for the photo upload to finish.
                            com.common.utils.tools.ToastUtils.showToast(this, "正在上传照片，请稍候。");
                            DialogShowLogic.dimissDialog();
                            return;
                        }
                    }
                }

                break;
            case R.id.tv_check_in_time_value:
                // A time can be chosen only after a date; isToday, computed from the calendar
                // result, is handed to the time dialog.
                if (isCheckInDateSet)
                {
                    hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_SELECT_TIME, isToday);
                    hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                        @Override
                        public void onClickCallback(int id) {
                            if (id == R.id.btn_ok) {
                                tvCheckInTime.setText(hotelSharingDialog.getDateTextInfo());
                                additionStringMap.put(checkInTimeKey, hotelSharingDialog.getDateTextInfo());
                            }
                            hotelSharingDialog.dismiss();
                            isCheckInTimeSet = true;
                        }
                    });
                } else
                {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet) + " " + mContext.getString(com.dorlanor.R.string.sSportCheckInDate));
                    return;
                }



                break;
            case R.id.tv_places_number_value:
                // Same pattern as capacity: the dialog's text is displayed and its integer value
                // is stored, here under offeredPlaceNBKey.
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
                        }
                    }
                });
                break;

            case R.id.tv_departure_loation_value:
                SynoriaApplication.currState = Consts.STATE_ADDEXPERIENCE;
                // Opens the same map picker as the destination but with "beanType" set; the
                // SelectPosBean handler routes the reply by its isType flag.
                Intent departureIntent = new Intent(mContext, SelectFromMapActivity.class);
                departureIntent.putExtra("beanType",true);
                departureIntent.putExtra("isCanSearch", true);
                startActivity(departureIntent);
                break;


            case R.id.door_value:
                // Door choice follows the same pattern: the text is shown and the integer value is
                // stored under doorKey.
                hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_CAR_DOOR);
                hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                    @Override
                    public void onClickCallback(int id) {
                        switch (id) {
                            case R.id.btn_cancel:
                                hotelSharingDialog.dismiss();
                                break;
                            case R.id.btn_ok:
                                tvDoorValue.setText(hotelSharingDialog.getSelectedValue());
                                additionStringMap.put(doorKey, "" + hotelSharingDialog.getSelectedIntValue());

                                hotelSharingDialog.dismiss();
                                break;
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result, such as backing out of the calendar, changes nothing.
        if (data != null) {
            switch (requestCode) {
                case 0:
                    // check-in
                    Calendar calendar;
                    calendar = Calendar.getInstance();
                    date = (Date) data.getSerializableExtra("date");
                    // The date is formatted as yyyy-MM-dd with the app locale; isToday compares
                    // that string with today's, so year, month and day must all match, for example
                    // a picked date equal to today's string gives true.
                    SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Tools.getAppLocale());
                    dateStrIn = sdfDate.format(date);
                    // 年月日都相同才算今天
                    isToday = sdfDate.format(calendar.getTime()).equals(dateStrIn);
                    tvCheckInDate.setText(sdfDate.format(date));
                    if (date != null) {
                        // Only a non-null date marks the date as set and stores it under
                        // checkInDateKey.
                        additionStringMap.put(checkInDateKey, dateStrIn);
                        isCheckInDateSet = true;
                    }
                    break;

            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus and clears the static selection list so the next screen that
        // uses it starts empty.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        Bimp.tempSelectBitmap.clear();
    }
    /**
     * Set by any location pick (departure or destination) or by edit mode, and checked by the
     * publish click.
     */
    private boolean isLocationSet;
    /**
     * Uploads reported by PhotoReturnBean events; it may contain cancelled or repeated entries
     * until the publish click filters it.
     */
    private List<PhotoReturnBean> photoReturnBeanList = new ArrayList<>();
    //已取消的新上传图片
    private List<ImageItem> cancelPhotoReturnBeanList = new ArrayList<>();
    /**
     * Date and time flags gate the check-in time dialog and the publish click; isToday is
     * refreshed on every calendar result.
     */
    private boolean isCheckInDateSet, isCheckInTimeSet, isToday = false;



    @Override
    public void onClickBack(View view) {
        switch (view.getId()) {
            case com.dorlanor.R.id.btnBack:
                createExitDialog(mContext, additionStringMap);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While the loading dialog is up, back only dismisses it; otherwise the same exit dialog
        // as the toolbar button is shown.
        if (DialogShowLogic.isDialogShowing()) {
            DialogShowLogic.dimissDialog();
        } else {
            createExitDialog(mContext, additionStringMap);
        }
    }
    private float downY;
    /**
     * Records the y position of each press on the grid; returning false lets the grid's own
     * scrolling and item clicks go on.
     */
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    break;
            }
            return false;
        }
    };
}
