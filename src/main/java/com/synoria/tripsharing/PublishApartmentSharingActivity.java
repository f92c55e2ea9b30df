/*
 * Drives the screen that publishes a new apartment share, or edits an existing one, and sends it
 * to the server. onCreate builds the views. When the launching intent's isModify extra is "yes"
 * and the application holds a previous share, it fills the form and the request map
 * additionStringMap from that share. While the user works, pickers, option dialogs and EventBus
 * events (map position, upload results, removed images) write into additionStringMap and the photo
 * lists. The publish button validates the form, serializes the extra fields as a SharingJsonBean
 * under additionInfo, builds the photo list and calls the update or release request; a good
 * response opens the share-success screen. The static selection list Bimp.tempSelectBitmap is
 * shared with the image grid and the pickers, and onDestroy clears it.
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
 * 发布公寓 的类
 */
public class PublishApartmentSharingActivity extends PublishBaseActivity implements View.OnClickListener {
    private Context mContext;
    private DelEditText editName;
    private DelEditText editAddress;
    private DelEditText editApartmentPrice;
    private DelEditText editSharingPrice;
    private DelEditText editSurface;
    private DelEditText editYourOffer;
    private EditText editShareInformation;
    private TextView tvLocation;
    private TextView tvCheckInDate;
    private TextView tvCheckOutDate;
    private TextView tvTotalPriceUnit;
    private TextView tvSharePriceUnit;
    private TextView tvCapacity;
    private TextView tvPlaceNumber;
    private TextView tvRoomToSleepValue;
    private TextView tvBedType;
    private TextView tvFreeBreakfast;
    private TextView btnPublish;

    /**
     * Holds the last date returned by the calendar, for check-in or for check-out. Both date
     * fields open the calendar with this value, so whichever date was picked last seeds the next
     * pick.
     */
    private Date date;

    private MarqueeTextView topTitle;
    /**
     * Read from the settings in initView and used only to choose the symbol on the two price unit
     * labels.
     */
    private int currencyID;

    private RadioGroup rediogroup_resort_guest_type;
    private RadioGroup rediogroup_resort_room_surface;
    private MyRadioButtonView femaleRadioButton;
    private MyRadioButtonView maleRadioButton;
    private MyRadioButtonView noRadioButton;
    private MyRadioButtonView roomSurfaceM2RadioButton;
    private MyRadioButtonView roomSurfaceFT2RadioButton;
    /**
     * Area unit sent with a surface value: 1 for square meters, 2 for square feet, set by the
     * surface radio group. It starts at 1, so a surface entered without touching the group is sent
     * with unit 1.
     */
    private int surfaceUnitID = 1;
    public String sharingTypeKey = "sharingType";  //公寓
    public String nameKey = "sharingName";   //分享名称
    public String addressKey = "address";  //公寓地址
    public String locationXKey = "posX";   //公寓所在地址
    public String locationYKey = "posY";
    public String checkInDateKey = "checkInDate";  //入住时间
    public String checkOutDateKey = "checkOutDate"; //离住时间
    public String apartmentPriceKey = "totalPrice";  //公寓价格
    public String apartmentPriceCurrencyKey = "totalPriceCurrency";   //公寓价格货币单位
    public String sharingPriceKey = "sharingPrice";    //分享价格
    public String sharingPriceCurrencyKey = "currency";     //分享价格货币单位
    private String roomToSleepKey = "roomNumber";     //想住的房间数
    private String apartmentCapacityKey = "totalGuest";   //公寓容量
    private String offeredPlacesNbKey = "offerPlace";  //提供的地点数量
    private String guestTypeKey = "gender";  //用户性别
    private String bedTypeKey = "bedtype";   //床类型
    private String apartmentSurfaceKey = "roomSurface";  //公寓表面积
    private String apartmentSurfaceUnitKey = "roomSurfaceUnit";   //公寓表面积单位
    private String freeBreakfastKey = "freeBreakfast";   //免费早餐
    private String yourOfferKey = "yourOffer"; //个人提供
    public String shareInformationKey = "detailedInfo";    //分享信息

    private HotelSharingDialog hotelSharingDialog;
    /**
     * Upload results delivered as PhotoReturnBean events, one per uploaded picture or video. At
     * publish time it is filtered against cancelPhotoReturnBeanList and de-duplicated by id.
     */
    private List<PhotoReturnBean> photoReturnBeanList = new ArrayList<PhotoReturnBean>();
    private List<PhotoReturnBean.PhotoReturnUploadBean> mOidPictureDataList;
    private PhotoReturnBean.PhotoReturnUploadBean mPhotoReturnUploadBean;
    /**
     * Request parameters, keyed by the server field names declared above. It is created in
     * initView, so nothing may put into it before initView has run. It is also passed to the exit
     * dialog on back.
     */
    private Map<String, String> additionStringMap;
    private CustomGridView mCustomGridView;
    private ImgGridViewAdapter mAdapter;
    private List<PhotoReturnBean.PhotoReturnUploadBean> photoBeanList;
    /**
     * Check-in and check-out dates as "yyyy-MM-dd" strings, set by the calendar result or by the
     * stored share. They are only read to build the share text after a successful request.
     */
    String dateStrIn;
    String dateStrOut;
    private PhotoReturnBean.PhotoReturnUploadBean photoReturnUploadBean;
    private MysharingBean.SharingObjs msharingObjsBean; //解析询问发布数据的 bean 类
    /**
     * Images that came from the stored share and are still kept. The ImageItem event removes
     * server images from it or adds them back, and each entry becomes one upload bean on an edit.
     */
    private ArrayList<ImageItem> oldSelectImage;
    private String userId;
    private String loginId;
    /**
     * Locally chosen images the user has removed. Each is stored once, and publish drops any
     * upload result whose old url equals one of their zip paths.
     */
    private List<ImageItem> cancelPhotoReturnBeanList = new ArrayList<>();

    //修改时原分享的附加信息
    private MysharingBean.AdditionInfo mAdditionInfo;

    /**
     * Message code used to hand the reverse-geocoded address to handler; it must match the case 99
     * there.
     */
    public int GET_ADDRESS = 99;
    /**
     * One bean per activity, reused across publish presses. For most fields the setter is skipped
     * when the map value is empty, so the field keeps whatever an earlier press stored in it.
     */
    private SharingJsonBean sharingJsonBean = new SharingJsonBean();


    /**
     * Created on the thread that builds the activity, so handleMessage runs there and may touch
     * views. It receives the address string that initModifyView computes on zorroHandler.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A null obj (no address found) leaves the location label unchanged.
                case 99:
                    if (msg.obj != null) {
                        String address = msg.obj.toString();
                        tvLocation.setText(address);

                    }


                    break;

            }
        }
    };

    private float downY;
    /**
     * Records the vertical position of each press on the image grid.
     */
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = motionEvent.getY();

                    break;

            }

            // Returning false leaves the event unconsumed, so the grid still handles its own item
            // clicks.
            return false;
        }

    };
    /**
     * "yes" when editing a stored share; read from the launching intent in onCreate and checked
     * again at publish to choose update or release.
     */
    private String isModify;

    /**
     * Setup order matters: initView must run before anything puts into additionStringMap, because
     * that map is created there, and before initModifyView, which fills the views initView looked
     * up.
     */
    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_apartment_sharing);
        mContext = PublishApartmentSharingActivity.this;
        // Needed for the SelectPosBean, PhotoReturnBean and ImageItem handlers below; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        //获取缓存数据的 用户id 和 登陆id
        userId = SettingUtil.getInstance().getUserId() + "";
        loginId = SettingUtil.getInstance().getLoginId() + "";
        //获取修改是否是之前的数据 如果是 数据会被赋值
        msharingObjsBean = SynoriaApplication.getmApplicationSharingObjsBean();
        oldSelectImage = new ArrayList<>();
        initView();
        // The intent must carry extras holding a non-null isModify string; otherwise the equals
        // call here throws.
        isModify = getIntent().getExtras().getString("isModify");
        if (isModify.equals("yes")) {
            if (msharingObjsBean != null) {
                Debuglog.i("发布者修改", "发布者修改");
                Gson gson = new Gson();
                // The stored share keeps its hotel-style fields as a JSON string; Gson turns it
                // into an AdditionInfo that both initModifyView and the puts below read.
                mAdditionInfo = gson.fromJson(msharingObjsBean.additionInfo, MysharingBean.AdditionInfo.class);
                // Fills the views first; the explicit puts that follow then load the stored values
                // into the map, so a publish without changes resends them.
                initModifyView();
                // The stored currency codes go in here, and the publish step leaves them in place
                // on an edit instead of the current setting.
                additionStringMap.put(sharingTypeKey, msharingObjsBean.sharingType);
                additionStringMap.put(nameKey, msharingObjsBean.sharingName);
                additionStringMap.put(addressKey, mAdditionInfo.address);
                additionStringMap.put(locationXKey, msharingObjsBean.x);
                additionStringMap.put(locationYKey, msharingObjsBean.y);
                additionStringMap.put(checkInDateKey, msharingObjsBean.checkInDate);
                additionStringMap.put(checkOutDateKey, msharingObjsBean.checkOutDate);
                additionStringMap.put(apartmentPriceKey, mAdditionInfo.totalPrice);
                additionStringMap.put(apartmentPriceCurrencyKey, mAdditionInfo.totalPriceCurrency);
                additionStringMap.put(sharingPriceKey, msharingObjsBean.sharingPrice);
                additionStringMap.put(sharingPriceCurrencyKey, msharingObjsBean.currency);
                additionStringMap.put(freeBreakfastKey, mAdditionInfo.freeBreakfast);
                additionStringMap.put(apartmentCapacityKey, mAdditionInfo.totalGuest);
                additionStringMap.put(offeredPlacesNbKey, mAdditionInfo.offerPlace);
                additionStringMap.put(guestTypeKey, mAdditionInfo.gender);
                additionStringMap.put(yourOfferKey, mAdditionInfo.yourOffer);
                additionStringMap.put(shareInformationKey, msharingObjsBean.detailedInfo);
                additionStringMap.put(roomToSleepKey, mAdditionInfo.roomNumber);
                additionStringMap.put(bedTypeKey, mAdditionInfo.bedtype);
                additionStringMap.put(apartmentSurfaceUnitKey, mAdditionInfo.roomSurfaceUnit);
                // Kept so that the share text after an update can show the check-in date even if
                // the calendar was never opened.
                dateStrIn = msharingObjsBean.checkInDate;
                dateStrOut = msharingObjsBean.checkOutDate;
            }
        }
        // Runs after the edit branch, so the sharing type sent is "3" in every case, whatever the
        // stored share had.
        additionStringMap.put(sharingTypeKey, "3");

    }

    //修改用户之前的数据的进行复制
    private void initModifyView() {
        // Each field is copied inside its own try block: a null stored value throws on equals and
        // is caught, leaving that view as the layout set it, and an empty string is skipped. One
        // missing field therefore never stops the rest from loading.
        try {
            if (!msharingObjsBean.sharingName.equals("")) {
                editName.setText(msharingObjsBean.sharingName);
            }
        } catch (NullPointerException e) {
        }
        try {
            if (!mAdditionInfo.address.equals("")) {
                editAddress.setText(mAdditionInfo.address);
            }
        } catch (NullPointerException e) {
        }

        //获取地址
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reverse geocoding runs on zorroHandler, and the result goes back through handler
                // to reach the view. Float.parseFloat throws on a null or non-numeric coordinate,
                // and nothing here catches it.
                String address = CTopWnd.GetAddressByPosition(Float.parseFloat(msharingObjsBean.x), Float.parseFloat(msharingObjsBean.y));
                // obtainMessage puts GET_ADDRESS in what and the address in obj; a null address
                // arrives as a null obj, which handleMessage ignores.
                handler.sendMessage(handler.obtainMessage(GET_ADDRESS, address));
            }
        });


        try {
            if (!msharingObjsBean.checkInDate.equals("")) {
                tvCheckInDate.setText(msharingObjsBean.checkInDate);
            }
        } catch (NullPointerException e) {
        }
        try {
            if (!msharingObjsBean.checkOutDate.equals("")) {
                tvCheckOutDate.setText(msharingObjsBean.checkOutDate);
            }
        } catch (NullPointerException e) {
        }
        try {
            if (!mAdditionInfo.totalPrice.equals("")) {
                editApartmentPrice.setText(mAdditionInfo.totalPrice);
            }
        } catch (NullPointerException e) {
        }
        try {
            if (!msharingObjsBean.sharingPrice.equals("")) {
                editSharingPrice.setText(msharingObjsBean.sharingPrice);
            }
        } catch (NullPointerException e) {
        }
        // Both unit labels show the stored share-price currency, because only one currency code is
        // read here.
        try {
            if (!msharingObjsBean.currency.equals("")) {
                tvSharePriceUnit.setText(UnitConvert.getPriceString(msharingObjsBean.currency));
                tvTotalPriceUnit.setText(UnitConvert.getPriceString(msharingObjsBean.currency));
            }
        } catch (NullPointerException e) {
        }
        try {
            if (!mAdditionInfo.roomNumber.equals("")) {
                tvRoomToSleepValue.setText(mAdditionInfo.roomNumber);
            }
        } catch (NullPointerException e) {
        }
        try {
            if (!mAdditionInfo.totalGuest.equals("")) {
                tvCapacity.setText(mAdditionInfo.totalGuest);
            }
        } catch (NullPointerException e) {
        }
        try {
            if (!mAdditionInfo.offerPlace.equals("")) {
                tvPlaceNumber.setText(mAdditionInfo.offerPlace);
            }
        } catch (NullPointerException e) {
        }
        // Same coding as the guest-type radio listener: "0" no limit, "1" male, "2" female. Any
        // other value leaves the group as it was.
        try {
            if (!mAdditionInfo.gender.equals("")) {
                if (TextUtils.equals(mAdditionInfo.gender, "0")) {
                    noRadioButton.setChecked(true);
                }
                if (TextUtils.equals(mAdditionInfo.gender, "1")) {
                    maleRadioButton.setChecked(true);
                }
                if (TextUtils.equals(mAdditionInfo.gender, "2")) {
                    femaleRadioButton.setChecked(true);
                }
            }
        } catch (NullPointerException e) {
        }


        // Codes "1" to "5" map to twin, queen, king, sofa and bunk-style bed strings. Any other
        // code leaves the label unchanged.
        try {
            if (!mAdditionInfo.bedtype.equals("")) {
                if (mAdditionInfo.bedtype != null && mAdditionInfo.bedtype.equals("1")) {
                    tvBedType.setText(getResources().getText(com.dorlanor.R.string.sBedTypeTwinBed));
                }
                if (mAdditionInfo.bedtype != null && mAdditionInfo.bedtype.equals("2")) {
                    tvBedType.setText(getResources().getText(com.dorlanor.R.string.sBedTypeQueenBed));
                }
                if (mAdditionInfo.bedtype != null && mAdditionInfo.bedtype.equals("3")) {
                    tvBedType.setText(getResources().getText(com.dorlanor.R.string.sBedTypeKingBed));
                }
                if (mAdditionInfo.bedtype != null && mAdditionInfo.bedtype.equals("4")) {
                    tvBedType.setText(getResources().getText(com.dorlanor.R.string.sBedTypeSofa));
                }
                if (mAdditionInfo.offerPlace != null && mAdditionInfo.bedtype.equals("5")) {
                    tvBedType.setText(getResources().getText(com.dorlanor.R.string.sBedTypeSuperposedBed));
                }
            }
        } catch (NullPointerException e) {
        }
        try {
            if (!mAdditionInfo.roomSurface.equals("")) {
                editSurface.setText(mAdditionInfo.roomSurface);
            }
        } catch (NullPointerException e) {
        }

        // Unit "1" checks square meters and "2" square feet, matching the values the surface group
        // gives surfaceUnitID.
        try {
            if (!mAdditionInfo.roomSurfaceUnit.equals("")) {
                if (TextUtils.equals(mAdditionInfo.roomSurfaceUnit, "1")) {
                    roomSurfaceM2RadioButton.setChecked(true);
                }
                if (TextUtils.equals(mAdditionInfo.roomSurfaceUnit, "2")) {
                    roomSurfaceFT2RadioButton.setChecked(true);
                }
            }
        } catch (NullPointerException e) {
        }
        try {
            if (!mAdditionInfo.freeBreakfast.equals("")) {
                tvFreeBreakfast.setText(mAdditionInfo.freeBreakfast);
            }
        } catch (NullPointerException e) {
        }
        try {
            if (!mAdditionInfo.yourOffer.equals("")) {
                editYourOffer.setText(mAdditionInfo.yourOffer);
            }
        } catch (NullPointerException e) {
        }
        try {
            if (!msharingObjsBean.detailedInfo.equals("")) {
                editShareInformation.setText(msharingObjsBean.detailedInfo);
            }
        } catch (NullPointerException e) {
        }
        // A fresh upload bean and list are made for each edit load.
        mPhotoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
        mOidPictureDataList = new ArrayList<PhotoReturnBean.PhotoReturnUploadBean>();
        // photos is a JSON array string. Each element turns into an ImageItem flagged as
        // re-edited, so later events and the publish step treat it as a server image.
        if (msharingObjsBean.photos != null) {
            String photoId = "";
            try {
                // A JSONException, such as a missing key in any element, ends the loop. Items
                // parsed before it stay in oldSelectImage, and the rest are lost.
                JSONArray photos = new JSONArray(msharingObjsBean.photos);
                for (int i = 0; i < photos.length(); i++) {
                    ImageItem mImageItem = new ImageItem();
                    JSONObject jsonObject = photos.getJSONObject(i);
                    // The cast needs a string value; jsonObject.get throws JSONException when the
                    // key is absent.
                    String url = (String) jsonObject.get("url");
                    String thumUrl = (String) jsonObject.get("url");
                    String videoUrl = (String) jsonObject.get("videoUrl");
                    mImageItem.setUrl(url);
                    mImageItem.setThumUrl(thumUrl);
                    // Every server image gets an empty photo id, which the edit branch of publish
                    // replaces with a fixed id when it builds upload beans.
                    mImageItem.setPhotoId(photoId);
                    mImageItem.setVideoUrl(videoUrl);
                    // Re-edit items are routed to oldSelectImage by the ImageItem event handler
                    // rather than to the cancel list.
                    mImageItem.setmReedit(true);
                    // A non-empty videoUrl marks the item as a video.
                    if (!videoUrl.equals("")) {
                        mImageItem.setVideo(true);
                    }
                    oldSelectImage.add(mImageItem);//之前 用户添加的旧的照片资源进行赋值
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Putting the stored images into the shared selection list makes the grid show them and
        // counts them toward Bimp.CAN_ADD_MAX_COUNT.
        Bimp.tempSelectBitmap.addAll(oldSelectImage);
        // A new adapter replaces the one from initView so the grid picks up the images just added.
        mAdapter = new ImgGridViewAdapter(this, 1);
        mCustomGridView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Looks up every view, wires the radio groups and focus listeners, and creates
     * additionStringMap. It then sets up the photo grid, whose clicks open the preview or the
     * local picker.
     */
    private void initView() {
        // The title views come from the resource class of a different package, unlike the layout
        // ids.
        topTitle = (MarqueeTextView) findViewById(com.dorlanor.R.id.top_bar_title);
        topTitle.setText(com.dorlanor.R.string.sApartmentSharing);
        editShareInformation = (EditText) findViewById(R.id.edit_share_information);
        editName = (DelEditText) findViewById(R.id.edit_name);
        editAddress = (DelEditText) findViewById(R.id.edit_address);
        // The map entry is written only while the field is empty, which stores an empty name.
        // Publish later overwrites nameKey with the field text, so the final value comes from
        // there.
        editName.setOnEditTextFocusListener(new DelEditText.OnEditTextFocusListener() {
            @Override
            public void onEditTextFocus(View v, boolean hasFocus) {
                if (TextUtils.isEmpty(editName.getText().toString())) {
                    additionStringMap.put(nameKey, editName.getText().toString());
                }
            }
        });
        // Same rule as the name field: only an empty text is stored here, and publish writes the
        // address field text under addressKey.
        editAddress.setOnEditTextFocusListener(new DelEditText.OnEditTextFocusListener() {
            @Override
            public void onEditTextFocus(View v, boolean hasFocus) {
                if (TextUtils.isEmpty(editAddress.getText().toString())) {
                    additionStringMap.put(addressKey, editAddress.getText().toString());
                }
            }
        });
        editApartmentPrice = (DelEditText) findViewById(R.id.edit_total_price);
        editSharingPrice = (DelEditText) findViewById(R.id.edit_sharing_price);
        editSurface = (DelEditText) findViewById(R.id.edit_surface);
        editYourOffer = (DelEditText) findViewById(R.id.edit_your_offer);
        tvLocation = (TextView) findViewById(R.id.tv_loation_value);
        tvCheckInDate = (TextView) findViewById(R.id.tv_check_in_date_value);
        tvCheckOutDate = (TextView) findViewById(R.id.tv_check_out_date_value);
        tvRoomToSleepValue = (TextView) findViewById(R.id.tv_room_to_sleep_value);
        tvCapacity = (TextView) findViewById(R.id.tv_capacity_value);
        tvPlaceNumber = (TextView) findViewById(R.id.tv_offered_places_nb_value);
        tvBedType = (TextView) findViewById(R.id.tv_bed_type_value);
        tvFreeBreakfast = (TextView) findViewById(R.id.tv_free_breakfast_value);
        tvTotalPriceUnit = (TextView) findViewById(R.id.tv_total_price_unit);
        tvSharePriceUnit = (TextView) findViewById(R.id.tv_share_price_unit);
        btnPublish = (TextView) findViewById(R.id.btn_publish);
        // The currency id from the settings picks the symbol for both price unit labels. Ids 0 to
        // 3 each set one symbol, and any other id leaves the layout's labels.
        currencyID = SettingUtil.getInstance().getCurrency();

        if (currencyID == 0) {
            tvTotalPriceUnit.setText("\uffe5");
            tvSharePriceUnit.setText("\uffe5");
        } else if (currencyID == 1) {
            tvTotalPriceUnit.setText("$");
            tvSharePriceUnit.setText("$");
        } else if (currencyID == 2) {
            tvTotalPriceUnit.setText("€");
            tvSharePriceUnit.setText("€");
        } else if (currencyID == 3) {
            tvTotalPriceUnit.setText("\uffe1");
            tvSharePriceUnit.setText("\uffe1");
        }

        femaleRadioButton = (MyRadioButtonView) findViewById(R.id.female_btn);
        maleRadioButton = (MyRadioButtonView) findViewById(R.id.male_btn);
        noRadioButton = (MyRadioButtonView) findViewById(R.id.no_limit);

        // Maps the checked button to the gender code: male "1", female "2", and any other id, such
        // as no limit, "0". The value goes straight into the map.
        rediogroup_resort_guest_type = (RadioGroup) findViewById(R.id.redioGroup_guest_type);
        rediogroup_resort_guest_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.male_btn) {
                    additionStringMap.put(guestTypeKey, "1");
                } else if (checkedId == R.id.female_btn) {
                    additionStringMap.put(guestTypeKey, "2");
                } else {
                    additionStringMap.put(guestTypeKey, "0");
                }
            }
        });
        roomSurfaceM2RadioButton = (MyRadioButtonView) findViewById(R.id.square_meter);
        roomSurfaceFT2RadioButton = (MyRadioButtonView) findViewById(R.id.square_ft);
        // Only updates surfaceUnitID; the map receives the unit at publish, and only when a
        // surface was entered.
        rediogroup_resort_room_surface = (RadioGroup) findViewById(R.id.redioGroup_surface);
        rediogroup_resort_room_surface.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.square_meter) {
                    surfaceUnitID = 1;
                } else if (checkedId == R.id.square_ft) {
                    surfaceUnitID = 2;
                }
            }
        });

        // Must run before any code that writes the map, including the edit puts in onCreate that
        // come after initView.
        additionStringMap = new HashMap<String, String>();
        setClickListeners();
        mCustomGridView = (CustomGridView) findViewById(R.id.img_gridview);
        // The touch listener only records where a press starts and returns false, so item clicks
        // still arrive.
        mCustomGridView.setOnTouchListener(listTouchListener);
        //上传多个文件
        if (Tools.isLandscape(this)) {
            // Seven columns in landscape, four in portrait.
            mCustomGridView.setNumColumns(7);
        } else {
            mCustomGridView.setNumColumns(4);
        }
        mAdapter = new ImgGridViewAdapter(this, 1);
        mCustomGridView.setAdapter(mAdapter);
        // The chosen cell decides the action by position and by how full the shared selection list
        // is.
        mCustomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override

            public void onItemClick(AdapterView<?> parent, View view,

                                    int position, long id) {

                // When the selection has reached Bimp.CAN_ADD_MAX_COUNT, every cell, the last one
                // included, opens the preview at its position, so no picker can be opened.
                if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {

                    Intent intent = new Intent(
                            PublishApartmentSharingActivity.this,
                            AlbumPreviewActivity.class);

                    intent.putExtra("position", position);

                    intent.putExtra("isPreview", true);


                    startActivity(intent);

                } else {


                    // Below the limit, the last cell opens the local image list with style 9 and a
                    // slide animation; any other cell opens the preview at its position.
                    if (position == mAdapter.getCount() - 1) {

                        Intent intent = new Intent(
                                PublishApartmentSharingActivity.this,
                                LocalImageListActivity.class);

                        intent.putExtra("style", 9);

                        startActivity(intent);
                        overridePendingTransition(com.dorlanor.R.anim.activity_translate_in, com.dorlanor.R.anim.activity_translate_out);

                    } else {

                        Intent intent = new Intent(
                                PublishApartmentSharingActivity.this,
                                AlbumPreviewActivity.class);

                        intent.putExtra("position", position);

                        intent.putExtra("isPreview", true);

                        startActivity(intent);
                    }

                }
            }

        });

    }

    /**
     * Every selectable label and the publish button share this activity's onClick, which tells
     * them apart by view id. The edit texts and radio groups are handled elsewhere.
     */
    private void setClickListeners() {
        tvLocation.setOnClickListener(this);
        tvCapacity.setOnClickListener(this);
        tvPlaceNumber.setOnClickListener(this);

        tvCheckInDate.setOnClickListener(this);
        tvCheckOutDate.setOnClickListener(this);
        btnPublish.setOnClickListener(this);
        tvBedType.setOnClickListener(this);
        tvFreeBreakfast.setOnClickListener(this);

        tvRoomToSleepValue.setOnClickListener(this);
    }

    /**
     * Pickers and the preview change the shared selection list while this screen is hidden, so the
     * grid is refreshed each time it comes back.
     */
    @Override

    public void onResume() {
        super.onResume();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Receives the place chosen in SelectFromMapActivity. It shows the name, stores the
     * coordinates as strings and marks the location as set.
     */
    @Subscribe
    public void onEventMainThread(SelectPosBean selectPosBean) {
        if (selectPosBean != null) {
            tvLocation.setText(selectPosBean.getName());
            additionStringMap.put(locationXKey, selectPosBean.getX() + "");
            additionStringMap.put(locationYKey, selectPosBean.getY() + "");
            isLocationSet = true;
        }
        // Resets the global state that onClick set to STATE_ADDEXPERIENCE before opening the map,
        // even when the event carries null.
        SynoriaApplication.currState = Consts.STATE_DEFAULT;
    }

    /**
     * Each finished upload adds one PhotoReturnBean. Duplicates and cancelled ones stay in the
     * list until the publish step filters them.
     */
    @Subscribe
    public void onEventMainThread(PhotoReturnBean mPhotoReturnBean) {

        if (mPhotoReturnBean != null) {
            if (!mPhotoReturnBean.isVideo()) {
                // A picture gets an empty compressed-video value, so its upload bean is sent with
                // an empty videoUrl.
                mPhotoReturnBean.setVideoCompression("");
            }
            photoReturnBeanList.add(mPhotoReturnBean);
        }

        SynoriaApplication.currState = Consts.STATE_DEFAULT;
    }


    /**
     * Called when an image is removed or restored in the preview. Server images (re-edit) move out
     * of or back into oldSelectImage according to mReServer; newly picked images go to the cancel
     * list.
     */
    @Subscribe
    public void onEventMainThread(ImageItem imageItem) {
        if (imageItem != null) {
            if (imageItem.ismReedit()) {
                if (imageItem.ismReServer()) {
                    Debuglog.i("取消的回传的照片", "用户修改++这个原来服务器的照片减少" + imageItem.getUrl());
                    // remove and add here rely on ImageItem equality, so the event must carry an
                    // object equal to the one in oldSelectImage.
                    oldSelectImage.remove(imageItem);
                } else {
                    Debuglog.i("取消的回传的照片", "用户修改++这个原来服务器的照片增加" + imageItem.getUrl());
                    oldSelectImage.add(imageItem);
                }
            } else {
                Debuglog.i("取消的回传的照片", "这个你上传的照片取消的回传的照片" + imageItem.getSourcePath());
                // contains keeps the cancel list free of duplicates when the same image is removed
                // more than once.
                if (!cancelPhotoReturnBeanList.contains(imageItem)) {
                    cancelPhotoReturnBeanList.add(imageItem);
                }

            }

        }

        SynoriaApplication.currState = Consts.STATE_DEFAULT;
    }

    private boolean isLocationSet = false;
    private boolean isCheckInDateSet = false;
    private boolean isCheckOutDateSet = false;

    /**
     * Dispatches on the clicked view's id. The pickers write into additionStringMap and the
     * labels; the publish case validates the form, builds the request and sends it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_loation_value:
                // Tells the shared app state that a position is being picked; the SelectPosBean
                // handler resets it.
                SynoriaApplication.currState = Consts.STATE_ADDEXPERIENCE;
                Intent intent = new Intent(mContext, SelectFromMapActivity.class);
                intent.putExtra("isCanSearch", true);
                startActivity(intent);
                break;
            case R.id.tv_check_in_date_value:
                Intent checkInIntent = new Intent(mContext, TripCalendarActivity.class);
                // Request code 0 marks a check-in result and 1 a check-out result in
                // onActivityResult.
                checkInIntent.putExtra("date", date);
                startActivityForResult(checkInIntent, 0);
                break;
            case R.id.tv_check_out_date_value:
                Intent checkOutIntent = new Intent(mContext, TripCalendarActivity.class);
                checkOutIntent.putExtra("date", date);
                startActivityForResult(checkOutIntent, 1);
                break;
            case R.id.tv_room_to_sleep_value:
                // Each option dialog follows the same pattern: OK shows the display text in the
                // label and stores the integer value as a string in the map, and Cancel only
                // closes. A new dialog object replaces hotelSharingDialog on each click.
                hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_ROOM_TO_SLEEP);
                hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                    @Override
                    public void onClickCallback(int id) {
                        switch (id) {
                            case R.id.btn_cancel:
                                hotelSharingDialog.dismiss();
                                break;
                            case R.id.btn_ok:
                                tvRoomToSleepValue.setText(hotelSharingDialog.getSelectedValue());
                                // The map gets the dialog's integer value, not the shown text; for
                                // example, a selection whose int value is 2 is sent as "2".
                                additionStringMap.put(roomToSleepKey, hotelSharingDialog.getSelectedIntValue() + "");
                                hotelSharingDialog.dismiss();
                                break;
                        }
                    }
                });
                break;
            case R.id.tv_capacity_value:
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
                                additionStringMap.put(apartmentCapacityKey, hotelSharingDialog.getSelectedIntValue() + "");
                                hotelSharingDialog.dismiss();
                                break;
                        }
                    }
                });
                break;
            case R.id.tv_offered_places_nb_value:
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
                                additionStringMap.put(offeredPlacesNbKey, hotelSharingDialog.getSelectedIntValue() + "");
                                hotelSharingDialog.dismiss();
                                break;
                        }
                    }
                });
                break;
            case R.id.tv_bed_type_value:
                hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_BED_TYPE);
                hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                    @Override
                    public void onClickCallback(int id) {
                        switch (id) {
                            case R.id.btn_cancel:
                                hotelSharingDialog.dismiss();
                                break;
                            case R.id.btn_ok:
                                tvBedType.setText(hotelSharingDialog.getSelectedValue());
                                additionStringMap.put(bedTypeKey, hotelSharingDialog.getSelectedIntValue() + "");
                                hotelSharingDialog.dismiss();
                                break;
                        }
                    }
                });

                break;
            case R.id.tv_free_breakfast_value:
                hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_BREAKFAST);
                hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                    @Override
                    public void onClickCallback(int id) {
                        switch (id) {
                            case R.id.btn_cancel:
                                hotelSharingDialog.dismiss();
                                break;
                            case R.id.btn_ok:
                                tvFreeBreakfast.setText(hotelSharingDialog.getSelectedValue());
                                additionStringMap.put(freeBreakfastKey, hotelSharingDialog.getSelectedIntValue() + "");
                                hotelSharingDialog.dismiss();
                                break;
                        }
                    }
                });

                break;
            case R.id.btn_publish:
                 // A fresh upload list on each press, so beans from an earlier failed attempt are
                 // not sent twice.
                 photoBeanList = new ArrayList<>();
                // Checks run in this order, and the first failure shows a toast and returns before
                // the map is touched: name, location label, check-in, check-out, apartment price,
                // sharing price, then the price comparison.
                if (TextUtils.isEmpty(editName.getText().toString())) {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseInput) + " " + mContext.getString(com.dorlanor.R.string.sApartmentName));
                    return;
                }
                if (TextUtils.isEmpty(tvLocation.getText().toString())) {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet) + " " + mContext.getString(com.dorlanor.R.string.sApartmentLocation));
                    return;
                }
                if (TextUtils.isEmpty(tvCheckInDate.getText().toString())) {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet) + " " + mContext.getString(com.dorlanor.R.string.sCheckInDate));
                    return;
                }
                if (TextUtils.isEmpty(tvCheckOutDate.getText().toString())) {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet) + " " + mContext.getString(com.dorlanor.R.string.sCheckOutDate));
                    return;
                }
                if (TextUtils.isEmpty(editApartmentPrice.getText().toString())) {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseInput) + " " + mContext.getString(com.dorlanor.R.string.sApartmentPrice));
                    return;
                }
                if (TextUtils.isEmpty(editSharingPrice.getText().toString())) {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseInput) + " " + mContext.getString(com.dorlanor.R.string.sSharingPrice));
                    return;
                }
                // When the base-class comparison of sharing price against total price returns
                // true, the tip is shown and publishing stops.
                if (sharingPriceVSOriginalPrice(editSharingPrice.getText().toString(), editApartmentPrice.getText().toString())) {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sSharingPriceTip));
                    return;
                }
                // Values typed by the user are copied into the map only now, overwriting anything
                // the focus listeners or the edit load stored.
                additionStringMap.put(nameKey, editName.getText().toString());
                additionStringMap.put(addressKey, editAddress.getText().toString());
                additionStringMap.put(apartmentPriceKey, editApartmentPrice.getText().toString());
                additionStringMap.put(sharingPriceKey, editSharingPrice.getText().toString());
                // Both price currencies come from the app's current currency setting; an edit keeps
                // the stored ones, whose unit is shown on screen.
                if (!(isModify.equals("yes") && msharingObjsBean != null)) {
                    additionStringMap.put(apartmentPriceCurrencyKey, UnitConvert.getRequestCurrencyStr());
                    additionStringMap.put(sharingPriceCurrencyKey, UnitConvert.getRequestCurrencyStr());
                }
                // An empty surface field sends neither surface nor unit on a new share; an edit
                // keeps the stored unit that onCreate put.
                if (!TextUtils.isEmpty(editSurface.getText().toString())) {
                    additionStringMap.put(apartmentSurfaceKey, editSurface.getText().toString());
                    additionStringMap.put(apartmentSurfaceUnitKey, surfaceUnitID + "");
                }
                additionStringMap.put(yourOfferKey, editYourOffer.getText().toString());
                additionStringMap.put(shareInformationKey, editShareInformation.getText().toString());
                //用户删掉的，回传服务器的 照片删除 不上传 判断
                for (int i = photoReturnBeanList.size() - 1; i >= 0; i--) {
                    // Walks backward so that removing index i does not shift entries still to be
                    // checked. An upload is dropped when its old url equals the zip path of any
                    // cancelled image, for example one cancelled image that matches two uploads
                    // removes both.
                    for (int j = 0; j < cancelPhotoReturnBeanList.size(); j++) {
                        if (photoReturnBeanList.get(i).getOldUrl().equals(cancelPhotoReturnBeanList.get(j).getZipPath())) {
                            photoReturnBeanList.remove(i);
                            break;
                        }
                    }
                }
                //处理重复的 照片 问题
                for (int i = 0; i < photoReturnBeanList.size(); i++) {
                    // For each i, scans later entries from the end. When a later entry has the
                    // same id, the earlier one at i is removed and i is stepped back, so only the
                    // last copy of each id is kept. For example, ids A, B, A become B, A.
                    for (int j = photoReturnBeanList.size() - 1; j > i; j--) {
                        if (photoReturnBeanList.get(i).getId().equals(photoReturnBeanList.get(j).getId())) {
                            // getId must be non-null for every entry, or equals throws here; the
                            // exception is not caught.
                            photoReturnBeanList.remove(i);
                            i--;
                            break;
                        }
                    }
                }
                Debuglog.i("最终回传的照片", "最终回传的照片" + photoReturnBeanList.size());


                // Each field follows the same rule: a non-empty map value is copied, an empty one
                // leaves the bean field unchanged, and a missing key makes get return null so
                // equals throws NullPointerException and the catch sets "".
                try {

                    if (!additionStringMap.get("address").equals("")) {
                        sharingJsonBean.setAddress(additionStringMap.get("address").toString());
                    }

                } catch (NullPointerException e) {
                    sharingJsonBean.setAddress("");
                }
                try {
                    if (!additionStringMap.get("totalPrice").equals("")) {
                        sharingJsonBean.setTotalPrice(additionStringMap.get("totalPrice").toString());
                    }
                } catch (NullPointerException e) {
                    sharingJsonBean.setTotalPrice("");
                }
                try {
                    if (!additionStringMap.get("totalPriceCurrency").equals("")) {
                        sharingJsonBean.setTotalPriceCurrency(additionStringMap.get("totalPriceCurrency").toString());
                    }
                } catch (NullPointerException e) {
                    sharingJsonBean.setTotalPriceCurrency("");
                }

                // When the map has no star or roomName entry, the catch sets those bean fields to
                // "".
                try {
                    if (!additionStringMap.get("star").equals("")) {
                        sharingJsonBean.setStar(additionStringMap.get("star").toString());
                    }

                } catch (NullPointerException e) {
                    sharingJsonBean.setStar("");
                }
                try {
                    if (!additionStringMap.get("totalGuest").equals("")) {
                        sharingJsonBean.setTotalGuest(additionStringMap.get("totalGuest").toString());
                    }
                } catch (NullPointerException e) {
                    sharingJsonBean.setTotalGuest("");
                }

                try {
                    if (!additionStringMap.get("gender").equals("")) {
                        sharingJsonBean.setGender(additionStringMap.get("gender").toString());
                    }
                } catch (NullPointerException e) {
                    sharingJsonBean.setGender("");
                }

                try {
                    if (!additionStringMap.get("bedtype").equals("")) {
                        sharingJsonBean.setBedtype(additionStringMap.get("bedtype").toString());
                    }

                } catch (NullPointerException e) {
                    sharingJsonBean.setBedtype("");
                }

                try {
                if (!additionStringMap.get("roomName").equals("")) {
                    sharingJsonBean.setRoomName(additionStringMap.get("roomName").toString());
                }

                    } catch (NullPointerException e) {
                        sharingJsonBean.setRoomName("");
                    }

                try {
                if (!additionStringMap.get("offerPlace").equals("")) {
                    if (additionStringMap.containsKey("offerPlace")) {
                        sharingJsonBean.setOfferPlace(additionStringMap.get("offerPlace").toString());
                    }
                }
                    } catch (NullPointerException e) {
                        sharingJsonBean.setOfferPlace("");
                    }
                try {
                    if (additionStringMap.containsKey("roomSurface")) {
                        if (!additionStringMap.get("roomSurface").equals("")) {
                        sharingJsonBean.setRoomSurface(additionStringMap.get("roomSurface").toString());
                    }
                    }

                } catch (NullPointerException e) {
                    sharingJsonBean.setRoomSurface("");
                }
                // These two blocks check the key instead of emptiness, so a present empty value is
                // copied as "". A missing key skips the setter, so the catch does not run.
                try {
                    if (additionStringMap.containsKey("roomSurfaceUnit")) {
                    sharingJsonBean.setRoomSurfaceUnit(additionStringMap.get("roomSurfaceUnit").toString());
                }
                } catch (NullPointerException e) {
                sharingJsonBean.setRoomSurfaceUnit("");
                }
                try {

                    if (additionStringMap.containsKey("roomNumber")) {
                    sharingJsonBean.setRoomNumber(additionStringMap.get("roomNumber").toString());
                }
                } catch (NullPointerException e) {
                    sharingJsonBean.setRoomNumber("");
                }

                try {
                    if (!additionStringMap.get("freeBreakfast").equals("")) {
                        sharingJsonBean.setFreeBreakfast(additionStringMap.get("freeBreakfast").toString());
                    }

                } catch (NullPointerException e) {
                    sharingJsonBean.setFreeBreakfast("");
                }
                try {
                    if (!additionStringMap.get("yourOffer").equals("")) {
                        sharingJsonBean.setYourOffer(additionStringMap.get("yourOffer").toString());
                    }

                } catch (NullPointerException e) {
                    sharingJsonBean.setYourOffer("");
                }


                // The serialized bean becomes the single additionInfo parameter, which is how the
                // apartment-specific fields reach the server.
                Gson gson = new Gson();
                String str = gson.toJson(sharingJsonBean);
                additionStringMap.put("additionInfo", str);
                // sharingId is added whenever the application holds a previous share, whichever
                // branch follows.
                if (msharingObjsBean!=null){
                    additionStringMap.put("sharingId", msharingObjsBean.oid);
                }
                additionStringMap.put("additionInfo", str);
                // The loading dialog is shown before the branches. Every path below closes it,
                // either directly or in the request callback.
                DialogShowLogic.showDialog(this, "", false);


                // The edit branch sends new uploads plus the kept server images; the new-share
                // branch below sends uploads only.
                if (isModify.equals("yes")) {
                    for (int i = 0; i < photoReturnBeanList.size(); i++) {

                        photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                        String photoId = photoReturnBeanList.get(i).getId();
                        // Long.parseLong throws NumberFormatException unless the upload id is a
                        // decimal number, and nothing catches it.
                        photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
                        photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
                        photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
                        photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
                        photoBeanList.add(photoReturnUploadBean);
                    }
                    // Kept server images were parsed with an empty photo id, so they are sent with
                    // the fixed id below instead of being parsed.
                    for (int i = 0; i < oldSelectImage.size(); i++) {
                        photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                        String photoId = oldSelectImage.get(i).getPhotoId();
                        if(photoId.equals("")){
                            photoReturnUploadBean.setPhotoId(2222L);
                        }else{
                            photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
                        }
                        photoReturnUploadBean.setUrl(oldSelectImage.get(i).getUrl());
                        photoReturnUploadBean.setThumUrl(oldSelectImage.get(i).getThumUrl());
                        photoReturnUploadBean.setVideoUrl(oldSelectImage.get(i).getVideoUrl());
                        photoBeanList.add(photoReturnUploadBean);

                    }
                    Debuglog.i("旅程分享修改", "photoReturnBeanList.size()" + photoReturnBeanList.size() + "====oldSelectImage.size()" + oldSelectImage.size());
                    additionStringMap.put("userId", userId);
                    additionStringMap.put("loginId", loginId);
                    if (msharingObjsBean!=null){
                        additionStringMap.put("sharingId", msharingObjsBean.oid);
                    }
                    additionStringMap.put("photos", new Gson().toJson(photoBeanList));
                    // picNum counts new uploads plus kept images, with 10 counted as 9. For
                    // example, 4 uploads and 6 kept images give 10, so picNum is 9.
                    int picNum = 0;
                    if ((photoReturnBeanList.size() + oldSelectImage.size()) == 10) {
                        picNum = 9;
                    } else {
                        picNum = photoReturnBeanList.size() + oldSelectImage.size();
                    }
                    // With no pictures at all, a toast asks for a photo and the dialog is closed
                    // without a request.
                    if (picNum < 1) {  //没有照片
                        com.common.utils.tools.ToastUtils.showToast(mContext, getResources().getString(com.dorlanor.R.string.sPleaseSet) + getResources().getString(com.dorlanor.R.string.sOnlyPhoto));
                        DialogShowLogic.dimissDialog();
                    } else if (picNum == (mCustomGridView.getCount() - 1)) {
                        // Sent only when picNum equals the grid count minus one. For example, 3
                        // pictures against a grid of 4 cells sends; any other count shows the
                        // loading toast below and closes the dialog.
                        HttpUtiils.queryTripSharingUpdate(additionStringMap, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                DialogShowLogic.dimissDialog();
                                Debuglog.i("酒店分享修改", "失敗");
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                DialogShowLogic.dimissDialog();
                                Debuglog.i("酒店分享修改", "成功" + response);
                                try {
                                    String webPageURL = "";
                                    JSONObject jsonObject = new JSONObject(response);
                                    // Only code "1" opens the success screen; any other code just
                                    // closes the dialog. A missing code or a body that is not JSON
                                    // throws JSONException, which is only printed.
                                    String code = jsonObject.getString("code");
                                    if (code.equals("1")) {//success
                                        webPageURL = jsonObject.getString("webPageURL");
                                        String shareContent = "";
                                        if (editYourOffer.getText().toString().equals("")) {
                                            shareContent = getString(com.dorlanor.R.string.sHotelCheckIn) + ": " + dateStrIn;
                                        } else {
                                            shareContent = getString(com.dorlanor.R.string.sHotelCheckIn) + ": " + dateStrIn + "\n" + editYourOffer.getText().toString();
                                        }
                                        WechatShareBean mWechatShareBean = new WechatShareBean();
                                        mWechatShareBean.setWebPageURL(webPageURL);
                                        mWechatShareBean.setSharingName(editName.getText().toString());
                                        // The picNum check guaranteed at least one of the two
                                        // lists had an entry when the request went out, so one of
                                        // these first elements exists unless the lists changed
                                        // meanwhile.
                                        if (photoReturnBeanList.size() > 0) {
                                            mWechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                        } else {
                                            mWechatShareBean.setUri(oldSelectImage.get(0).getUrl());
                                        }
                                        mWechatShareBean.setSharingContent(shareContent);


                                        // Registers this activity under the "sharing" tag so it
                                        // can be closed later as part of that group.
                                        SynoriaApplication.addDestoryActivity(PublishApartmentSharingActivity.this, "sharing");
                                        Intent intent = new Intent(PublishApartmentSharingActivity.this, PublishShareSuccessActivity.class);
                                        intent.putExtra("wechatShareBean", mWechatShareBean);
                                        startActivity(intent);

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                        });
                    } else {
                        com.common.utils.tools.ToastUtils.showToast(PublishApartmentSharingActivity.this, getResources().getString(com.dorlanor.R.string.sAlertLoading));
                        DialogShowLogic.dimissDialog();
                    }
                } else {
                    // Same counting as the edit branch but over uploads alone: 10 uploads count as
                    // 9, and fewer count as they are.
                    int picNum = 0;
                    if (photoReturnBeanList.size() == 10) {
                        picNum = 9;
                    } else {
                        picNum = photoReturnBeanList.size();
                    }
                    if (picNum < 1) {  //没有照片
                        com.common.utils.tools.ToastUtils.showToast(mContext, getResources().getString(com.dorlanor.R.string.sPleaseSet) + getResources().getString(com.dorlanor.R.string.sOnlyPhoto));
                        DialogShowLogic.dimissDialog();
                    } else if (picNum == (mCustomGridView.getCount() - 1)) {
                        // Read again from the settings here instead of using the fields set in
                        // onCreate; both come from the same getters.
                        String userId = SettingUtil.getInstance().getUserId() + "";
                        String loginId = SettingUtil.getInstance().getLoginId() + "";

                        for (int i = 0; i < photoReturnBeanList.size(); i++) {

                            photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                            String photoId = photoReturnBeanList.get(i).getId();
                            photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
                            photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
                            photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
                            photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
                            photoBeanList.add(photoReturnUploadBean);
                        }

                        additionStringMap.put("userId", userId);
                        additionStringMap.put("loginId", loginId);

                        additionStringMap.put("photos", new Gson().toJson(photoBeanList));
                        // The release call carries the map with userId, loginId and the serialized
                        // photo list. On error the dialog closes and the screen stays as it was.
                        HttpUtiils.queryTripSharingRelease(additionStringMap, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Debuglog.i("PublishApartmentSharingActivity", "onError");
                                DialogShowLogic.dimissDialog();
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                DialogShowLogic.dimissDialog();
                                Debuglog.i("PublishApartmentSharingActivity", "response" + response);

                                // The share text lists check-in and check-out, then the offer text
                                // on its own line when one was entered.
                                String shareContent = "";
                                if (editYourOffer.getText().toString().equals("")) {
                                    shareContent = getString(com.dorlanor.R.string.sHotelCheckIn) + dateStrIn + "," + getString(com.dorlanor.R.string.sHotelCheckOut) + dateStrOut + "\n";
                                } else {
                                    shareContent = getString(com.dorlanor.R.string.sHotelCheckIn) + dateStrIn + "," + getString(com.dorlanor.R.string.sHotelCheckOut) + dateStrOut + "\n" + editYourOffer.getText().toString();
                                }


                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // Any non-JSON body or missing webPageURL lands in the catch,
                                    // which shows a retry toast and leaves the screen open.
                                    String webPageURL = jsonObject.getString("webPageURL");

                                    WechatShareBean mWechatShareBean = new WechatShareBean();
                                    mWechatShareBean.setWebPageURL(webPageURL);
                                    mWechatShareBean.setSharingName(editName.getText().toString());
                                    // picNum was at least 1 when the request was sent, so the
                                    // first upload is used as the share image.
                                    mWechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                    mWechatShareBean.setSharingContent(shareContent);


                                    SynoriaApplication.addDestoryActivity(PublishApartmentSharingActivity.this, "sharing");
                                    Intent intent = new Intent(PublishApartmentSharingActivity.this, PublishShareSuccessActivity.class);
                                    intent.putExtra("wechatShareBean", mWechatShareBean);
                                    startActivity(intent);

                                    // The new-share path finishes once the success screen opens;
                                    // when the JSON cannot be parsed it stays here.
                                    finish();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtils.showToast(PublishApartmentSharingActivity.this, getString(com.dorlanor.R.string.sSendFailClickAgain));
                                }
                            }

                        });

                    } else {
                        // Shown when the number of uploaded pictures does not yet match the grid
                        // count minus one.
                        ToastUtils.showToast(PublishApartmentSharingActivity.this, "正在上传照片，请稍候。");
                        DialogShowLogic.dimissDialog();
                    }
                }
                break;
        }
    }

    /**
     * The shared selection list is static, so clearing it here keeps this screen's images out of
     * the next one that uses it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        Bimp.tempSelectBitmap.clear();
    }

    /**
     * Only the calendar results use this; a null data, such as a cancelled pick, changes nothing.
     * Request code 0 fills check-in and 1 fills check-out, each formatted as "yyyy-MM-dd" in the
     * app locale.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (data != null) {
            switch (requestCode) {
                case 0:

                    // The returned Date is kept in date so the next calendar opens on it. It is
                    // formatted before the null check below, so that check only guards the map
                    // entry and the flag.
                    date = (Date) data.getSerializableExtra("date");
                    SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Tools.getAppLocale());
                     dateStrIn = sdfDate.format(date);
                    tvCheckInDate.setText(sdfDate.format(date));
                // The map gets the same string as the label and dateStrIn, for example 2 March
                // shown and sent as "…-03-02".
                if (date != null) {
                        additionStringMap.put(checkInDateKey, dateStrIn);
                    isCheckInDateSet = true;
                }
                    break;
                // Same steps as check-in, writing dateStrOut, the check-out label and
                // checkOutDateKey.
                case 1:
                    date = (Date) data.getSerializableExtra("date");
                    SimpleDateFormat sdfDate1 = new SimpleDateFormat("yyyy-MM-dd", Tools.getAppLocale());
                     dateStrOut = sdfDate1.format(date);
                    tvCheckOutDate.setText(sdfDate1.format(date));
                if (date != null) {
                        additionStringMap.put(checkOutDateKey, dateStrOut);
                    isCheckOutDateSet = true;
                }
                    break;
            }
        }


    }

    /**
     * The toolbar back button asks the base class to show its exit dialog with the current map.
     */
    @Override
    public void onClickBack(View view) {
        switch (view.getId()) {
            case com.dorlanor.R.id.btnBack:
                createExitDialog(mContext, additionStringMap);
                break;
        }
    }

    /**
     * If the loading dialog is open, back only closes it. Otherwise it opens the same exit dialog
     * as the toolbar button instead of leaving straight away.
     */
    @Override
    public void onBackPressed() {
        if (DialogShowLogic.isDialogShowing()) {
            DialogShowLogic.dimissDialog();
        } else {
            createExitDialog(mContext, additionStringMap);
        }
    }
}
