/*
 * Runs the form for publishing a new resort sharing, or editing an existing one, and submits it to
 * the trip-sharing service. Input collects in additionStringMap as the user works: dialogs, radio
 * groups, calendar results and EventBus events all write to it. On the publish click, the text
 * fields are copied in and the detail fields are folded into a Gson-serialized SharingJsonBean
 * under "additionInfo". The map is then sent through HttpUtiils, as an update or as a release
 * depending on the "isModify" extra. Photos take their own path: upload results arrive as
 * PhotoReturnBean events and removals as ImageItem events, and in edit mode the stored photos seed
 * oldSelectImage and the shared Bimp.tempSelectBitmap list. A response with code "1" builds a
 * WechatShareBean and opens the success screen.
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick switch serves the location, date,
 * picker-dialog and publish views. The exit dialog and the sharing-price check are inherited from
 * PublishBaseActivity.
 */
public class PublishResortSharingActivity extends PublishBaseActivity implements View.OnClickListener {
    
    /**
     * Keys of additionStringMap, each value becoming a request parameter. The detail keys are also
     * read back by the same literal strings when SharingJsonBean is filled on publish, so a key
     * renamed here without its literal there silently sends an empty field.
     */
    public String sharingTypeKey = "sharingType";
    public String nameKey = "sharingName";
    public String addressKey = "address";
    public String locationXKey = "posX";
    public String locationYKey = "posY";
    public String checkInDateKey = "checkInDate";
    public String checkOutDateKey = "checkOutDate";
    public String resortPriceKey = "totalPrice";
    public String resortPriceCurrencyKey = "totalPriceCurrency";
    public String sharingPriceKey = "sharingPrice";
    public String sharingPriceCurrencyKey = "currency";
    private String starKey = "star";
    private String resortCapacityKey = "totalGuest";
    private String offeredPlacesNbKey = "offerPlace";
    private String guestTypeKey = "gender";
    private String bedTypeKey = "bedtype";
    private String roomSurfaceUnitKey = "roomSurfaceUnit";
    private String roomSurfaceKey = "roomSurface";
    private String freeBreakfastKey = "freeBreakfast";
    private String freeLunchKey = "freeLunch";
    private String freeDinnerkey = "freeDinner";
    private String freeAnimationKey = "freeAnimation";
    private String yourOfferKey = "yourOffer";
    public String shareInformationKey = "detailedInfo";
    /**
     * Request parameters gathered over the activity's life. The map is created inside initView, so
     * the edit-mode seeding in onCreate and every listener that writes to it depend on initView
     * having run first.
     */
    private Map<String, String> additionStringMap;
    private CustomGridView mCustomGridView;
    private ImgGridViewAdapter mAdapter;
    /**
     * This activity, used as the Context for intents, dialogs and toasts.
     */
    private Context mContext;
    private TextView tvLocation;
    /**
     * Message code for the reverse-geocoded address; the handler's case 99 has to stay equal to
     * this value.
     */
    public int GET_ADDRESS = 99;
    /**
     * Kept across publish presses. A setter is skipped when its map value is empty, so that bean
     * field keeps whatever an earlier press set.
     */
    private SharingJsonBean sharingJsonBean = new SharingJsonBean();
    /**
     * Created while the activity instance is constructed on the main thread, so handleMessage runs
     * there and may update tvLocation whichever thread sends the message.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 99:
                    // A null address leaves the location text as it was.
                    if (msg.obj != null) {
                        String addressSite=msg.obj.toString();
                        tvLocation.setText(addressSite);
                    }

                    break;
                default:
                    break;

            }
        }
    };
    private MarqueeTextView topTitle;
    private TextView tvCheckInDate;
    private TextView tvCheckOutDate;
    private EditText editShareInformation;
    private TextView btnPublish;
    /**
     * Currency id from SettingUtil; initView gives a symbol only to ids 0 to 3.
     */
    private int currencyID;
    private DelEditText editResortPrice, editSharingPrice, editRoomSurface, editYourOffer, editName, editAddress;
    private TextView tvStar, tvCapacity, tvPlaceNumber, tvFreeBreakfast, tvBedType, tvSharePriceUnit, tvTotalPriceUnit;
    private HotelSharingDialog hotelSharingDialog;
    private Date date;
    private MyRadioButtonView femaleRadioButton, maleRadioButton, noRadioButton;
    private MyRadioButtonView roomSurfaceM2RadioButton, roomSurfaceFT2RadioButton;
    private RadioGroup rediogroup_resort_guest_type, rediogroup_resort_room_surface;
    /**
     * Guest gender as an int, set by the group listener: 0 for no limit, 1 male, 2 female. A new
     * publish writes it into the map as text.
     */
    private int typeGuestType = 0;
    /**
     * 1 for square metres, 2 for square feet. The default of 1 is the unit sent when a surface is
     * typed without touching the unit buttons.
     */
    private int roomSurfaceUnit = 1;
    private RadioGroup radiogroup_resort_free_lunch, radiogroup_resort_free_dinner, radiogroup_resort_free_animation;
    private MyRadioButtonView freeLunchYesRadioButton, freeLunchNoRadioButton;
    private MyRadioButtonView freeDinnerYesRadioButton, freeDinnerNoRadioButton;
    private MyRadioButtonView freeAnimationYesRadioButton, freeAnimationNoRadioButton;
    /**
     * Meal and animation flags as "1" or "0", each set by its radio group. Every publish that
     * passes validation copies them into the map, so the defaults of "1" are sent when no button
     * was touched.
     */
    private String freeLunch = "1";
    private String freeDinner = "1";
    private String freeAnimation = "1";
    /**
     * Value of the "isModify" extra; only "yes" selects the edit path, both here and in the
     * publish branch.
     */
    private String isModify;
    private String userId;
    private String loginId;
    /**
     * The sharing being edited, taken from SynoriaApplication. Its additionInfo string is JSON
     * that onCreate decodes into mAdditionInfo.
     */
    private MysharingBean.SharingObjs msharingObjsBean;
    private MysharingBean.AdditionInfo mAdditionInfo;
    /**
     * Records the y of each press in downY and returns false, so the grid still receives the event
     * for scrolling and item clicks.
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
    private float downY;
    /**
     * Formatted calendar picks; dateStrIn is also appended to the share text of a new publish.
     */
    String dateStrIn;
    String dateStrOut;
    private PhotoReturnBean.PhotoReturnUploadBean mPhotoReturnUploadBean;
    
    /**
     * Photos already on the server when editing. ImageItem events add and remove entries, and
     * every entry left is resent in the update's photos list.
     */
    private ArrayList<ImageItem> oldSelectImage;
    private List<PhotoReturnBean.PhotoReturnUploadBean> photoBeanList;
    private List<PhotoReturnBean.PhotoReturnUploadBean> mOidPictureDataList;
    private PhotoReturnBean.PhotoReturnUploadBean photoReturnUploadBean;
    /**
     * Upload results received as events, in arrival order. Publish filters and deduplicates them
     * before turning them into upload beans.
     */
    private List<PhotoReturnBean> photoReturnBeanList = new ArrayList<PhotoReturnBean>();
    /**
     * Newly picked images that the user removed. On publish they are matched against upload
     * results by zip path, and the matching uploads are dropped.
     */
    private List<ImageItem> cancelPhotoReturnBeanList = new ArrayList<ImageItem>();
    private boolean isLocationSet = false;
    private boolean isCheckInDateSet = false;
    private boolean isCheckOutDateSet = false;
    

    /**
     * Order matters here: initView creates additionStringMap and binds the views, so edit-mode
     * seeding and initModifyView must follow it. The EventBus registration is paired with the
     * unregister in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_resort_sharing);
        mContext = PublishResortSharingActivity.this;
        EventBus.getDefault().register(this);
        // Prefixing "" turns the ids into strings for the request map.
        userId = "" + SettingUtil.getInstance().getUserId();
        loginId = "" + SettingUtil.getInstance().getLoginId();
        msharingObjsBean = SynoriaApplication.getmApplicationSharingObjsBean();
        oldSelectImage = new ArrayList<>();
        initView();

        isModify = getIntent().getExtras().getString("isModify");

        // Edit mode needs both the flag and a stored sharing. With the flag but no sharing the
        // form starts empty, yet publish still takes the update branch because that branch checks
        // only the flag.
        if (isModify.equals("yes") && msharingObjsBean != null) {

            Debuglog.i("发布者修改", "发布者修改");

            // The detail values are stored as one JSON string on the sharing, so they are decoded
            // here before the views and the map are filled.
            mAdditionInfo = new Gson().fromJson(msharingObjsBean.additionInfo, MysharingBean.AdditionInfo.class);

            // Seeding the map with every stored value means that fields the user leaves alone,
            // such as star, bed type, coordinates or currencies, are still sent on update.
            initModifyView();
            additionStringMap.put(sharingTypeKey, msharingObjsBean.sharingType);
            additionStringMap.put(nameKey, msharingObjsBean.sharingName);
            additionStringMap.put(addressKey, mAdditionInfo.address);
            additionStringMap.put(locationXKey, msharingObjsBean.x);
            additionStringMap.put(locationYKey, msharingObjsBean.y);
            additionStringMap.put(checkInDateKey, msharingObjsBean.checkInDate);
            additionStringMap.put(checkOutDateKey, msharingObjsBean.checkOutDate);
            additionStringMap.put(resortPriceKey, mAdditionInfo.totalPrice);
            additionStringMap.put(resortPriceCurrencyKey, mAdditionInfo.totalPriceCurrency);
            additionStringMap.put(sharingPriceKey, msharingObjsBean.sharingPrice);
            additionStringMap.put(sharingPriceCurrencyKey, msharingObjsBean.currency);
            additionStringMap.put(starKey, mAdditionInfo.star);
            additionStringMap.put(resortCapacityKey, mAdditionInfo.totalGuest);
            additionStringMap.put(offeredPlacesNbKey, mAdditionInfo.offerPlace);
            additionStringMap.put(guestTypeKey, mAdditionInfo.gender);
            additionStringMap.put(bedTypeKey, mAdditionInfo.bedtype);
            additionStringMap.put(roomSurfaceKey, mAdditionInfo.roomSurface);
            additionStringMap.put(roomSurfaceUnitKey, mAdditionInfo.roomSurfaceUnit);
            additionStringMap.put(freeBreakfastKey, mAdditionInfo.freeBreakfast);
            additionStringMap.put(freeLunchKey, mAdditionInfo.freeLunch);
            additionStringMap.put(freeDinnerkey, mAdditionInfo.freeDinner);
            additionStringMap.put(freeAnimationKey, mAdditionInfo.freeAnimation);
            additionStringMap.put(yourOfferKey, mAdditionInfo.yourOffer);
            additionStringMap.put(shareInformationKey, msharingObjsBean.detailedInfo);

        }
        // Set after the edit seeding, so the sharing type sent is "2" in both modes, whatever
        // value was stored.
        additionStringMap.put(sharingTypeKey, "2");

    }

    /**
     * Fills the form from msharingObjsBean and mAdditionInfo. Each field has its own try block
     * that swallows NullPointerException, so a null stored value is skipped like an empty one and
     * the remaining fields still load. The method then asks for the address of the stored
     * coordinates off the main thread. It ends by loading the stored photos into oldSelectImage
     * and the shared Bimp list and rebuilding the grid adapter.
     */
    private void initModifyView() {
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
        
        // Runs the coordinate-to-address lookup on zorroHandler. The result comes back to the
        // activity handler as a GET_ADDRESS message, which sets the location text.
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                String address = CTopWnd.GetAddressByPosition(Float.parseFloat(msharingObjsBean.x),Float.parseFloat(msharingObjsBean.y));
                handler. sendMessage(handler.obtainMessage(GET_ADDRESS,address));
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


        // Prices are shown as the stored text, with no conversion between currencies.
        try {
            if (!mAdditionInfo.totalPrice.equals("")) {
                editResortPrice.setText(mAdditionInfo.totalPrice);
            }
        } catch (NullPointerException e) {

        }


        try {
            if (!msharingObjsBean.sharingPrice.equals("")) {
                editSharingPrice.setText(msharingObjsBean.sharingPrice);
            }
        } catch (NullPointerException e) {

        }


        // Both unit labels take the symbol of the stored sharing currency, replacing the symbol
        // that initView set from the user's setting.
        try {
            if (!msharingObjsBean.currency.equals("")) {
                tvSharePriceUnit.setText(UnitConvert.getPriceString(msharingObjsBean.currency));
                tvTotalPriceUnit.setText(UnitConvert.getPriceString(msharingObjsBean.currency));
            }
        } catch (NullPointerException e) {

        }

        // Star values "1" to "5" each pick a label; any other value leaves tvStar as the layout
        // shows it.
        try {
            if (!mAdditionInfo.star.equals("")) {

                if (mAdditionInfo.star != null && mAdditionInfo.star.equals("1")) {
                    tvStar.setText(getResources().getText(com.dorlanor.R.string.sOneStarHotel));
                }

                if (mAdditionInfo.star != null && mAdditionInfo.star.equals("2")) {
                    tvStar.setText(getResources().getText(com.dorlanor.R.string.sTwoStarHotel));
                }

                if (mAdditionInfo.star != null && mAdditionInfo.star.equals("3")) {
                    tvStar.setText(getResources().getText(com.dorlanor.R.string.sThreeStarHotel));
                }

                if (mAdditionInfo.star != null && mAdditionInfo.star.equals("4")) {
                    tvStar.setText(getResources().getText(com.dorlanor.R.string.sFourStarHotel));
                }

                if (mAdditionInfo.star != null && mAdditionInfo.star.equals("5")) {
                    tvStar.setText(getResources().getText(com.dorlanor.R.string.sFiveStarHotel));
                }

            }
        } catch (NullPointerException e) {

        }


        // A count is shown as the stored number, a space and the people label; for example, "4"
        // appears as "4 " followed by the label.
        try {
            if (!mAdditionInfo.totalGuest.equals("")) {
                tvCapacity.setText(mAdditionInfo.totalGuest + " " + getString(com.dorlanor.R.string.sPeople));
            }
        } catch (NullPointerException e) {

        }

        try {
            if (!mAdditionInfo.offerPlace.equals("")) {
                tvPlaceNumber.setText(mAdditionInfo.offerPlace + " " + getString(com.dorlanor.R.string.sPeople));
            }
        } catch (NullPointerException e) {

        }

        // Bed type values "1" to "5" each pick a label; other values leave the text unchanged.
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

                if (mAdditionInfo.bedtype != null && mAdditionInfo.bedtype.equals("5")) {
                    tvBedType.setText(getResources().getText(com.dorlanor.R.string.sBedTypeSuperposedBed));
                }
            }
        } catch (NullPointerException e) {

        }


        try {
            if (!mAdditionInfo.roomSurface.equals("")) {
                editRoomSurface.setText(mAdditionInfo.roomSurface);
            }

        } catch (NullPointerException e) {

        }

        // "1" checks square metres and "2" square feet; any other value leaves the surface group
        // untouched.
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
                tvFreeBreakfast.setText(mAdditionInfo.freeBreakfast + getString(com.dorlanor.R.string.sPeople));
            }
        } catch (NullPointerException e) {

        }

        // Codes "0", "1" and "2" check no-limit, male and female, the same codes the guest-type
        // listener writes.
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

        try {
            if (!mAdditionInfo.freeLunch.equals("")) {
                if (TextUtils.equals(mAdditionInfo.freeLunch, "1")) {
                    freeLunchYesRadioButton.setChecked(true);
                }
                if (TextUtils.equals(mAdditionInfo.freeLunch, "0")) {
                    freeLunchNoRadioButton.setChecked(true);
                }


            }
        } catch (NullPointerException e) {

        }

        try {
            if (!mAdditionInfo.freeDinner.equals("")) {
                if (TextUtils.equals(mAdditionInfo.freeDinner, "1")) {
                    freeDinnerYesRadioButton.setChecked(true);
                }
                if (TextUtils.equals(mAdditionInfo.freeDinner, "0")) {
                    freeDinnerNoRadioButton.setChecked(true);
                }

            }
        } catch (NullPointerException e) {

        }

        try {
            if (!mAdditionInfo.freeAnimation.equals("")) {
                if (TextUtils.equals(mAdditionInfo.freeAnimation, "1")) {
                    freeAnimationYesRadioButton.setChecked(true);
                }
                if (TextUtils.equals(mAdditionInfo.freeAnimation, "0")) {
                    freeAnimationNoRadioButton.setChecked(true);
                }
            }
        } catch (NullPointerException e) {

        }
        // Offer and detailed info are set without the empty-value check used above.
        editYourOffer.setText(mAdditionInfo.yourOffer);
        editShareInformation.setText(msharingObjsBean.detailedInfo);


        //照片
        mPhotoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
        mOidPictureDataList = new ArrayList<>();
        // photos holds a JSON array of objects that carry url and videoUrl. If a later entry fails
        // to parse, the catch stops the loop but keeps the items already added.
        if (msharingObjsBean.photos != null) {
            String photoId = "";
            try {
                JSONArray photos = new JSONArray(msharingObjsBean.photos);
                for (int i = 0; i < photos.length(); i++) {
                    ImageItem mImageItem = new ImageItem();
                    JSONObject jsonObject = photos.getJSONObject(i);
                    String url = (String) jsonObject.get("url");
                    String thumUrl = (String) jsonObject.get("url");
                    String videoUrl = (String) jsonObject.get("videoUrl");
                    mImageItem.setUrl(url);
                    mImageItem.setThumUrl(thumUrl);
                    // Every stored photo gets an empty photoId, so on an update publish sends each
                    // of them with the fixed id chosen there.
                    mImageItem.setPhotoId(photoId);
                    mImageItem.setVideoUrl(videoUrl);
                    // The reedit flag marks the item as coming from the stored sharing.
                    // onEventMainThread(ImageItem) uses it to tell server photos from new picks.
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

        // Replaces the shared selection list with the stored photos, so the grid and the picker
        // screens start from what the sharing already holds.
        Bimp.tempSelectBitmap.clear();
        Bimp.tempSelectBitmap.addAll(oldSelectImage);
        // A fresh adapter is set so the grid rebuilds against the refilled list.
        mAdapter = new ImgGridViewAdapter(this, 1);
        mCustomGridView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Binds the views, shows the currency symbol for the user's setting, and wires each radio
     * group to mirror its choice into a field and into additionStringMap. The map is created near
     * the end; the group listeners refer to it but run only on later check changes, after it
     * exists. Finally the grid gets its touch listener, column count, adapter and click routing.
     */
    private void initView() {
        topTitle = (MarqueeTextView) findViewById(com.dorlanor.R.id.top_bar_title);
        topTitle.setText(com.dorlanor.R.string.sResortSharing);
        editShareInformation = (EditText) findViewById(R.id.edit_share_information);
        editName = (DelEditText) findViewById(R.id.edit_name);
        editAddress = (DelEditText) findViewById(R.id.edit_address);
        // Runs on focus changes and writes the field's text into the map only when the field is
        // empty. Publish later writes both name and address from the fields directly.
        editName.setOnEditTextFocusListener(new DelEditText.OnEditTextFocusListener() {
            @Override
            public void onEditTextFocus(View v, boolean hasFocus) {
                if (TextUtils.isEmpty(editName.getText().toString())) {
                    additionStringMap.put(nameKey, editName.getText().toString());
                }
            }
        });
        editAddress.setOnEditTextFocusListener(new DelEditText.OnEditTextFocusListener() {
            @Override
            public void onEditTextFocus(View v, boolean hasFocus) {
                if (TextUtils.isEmpty(editAddress.getText().toString())) {
                    additionStringMap.put(addressKey, editAddress.getText().toString());
                }
            }
        });
        editResortPrice = (DelEditText) findViewById(R.id.edit_total_price);
        editSharingPrice = (DelEditText) findViewById(R.id.edit_sharing_price);
        editRoomSurface = (DelEditText) findViewById(R.id.edit_surface);
        editYourOffer = (DelEditText) findViewById(R.id.edit_your_offer);
        tvLocation = (TextView) findViewById(R.id.tv_loation_value);
        tvCheckInDate = (TextView) findViewById(R.id.tv_check_in_date_value);
        tvCheckOutDate = (TextView) findViewById(R.id.tv_check_out_date_value);
        tvStar = (TextView) findViewById(R.id.tv_star_value);
        tvCapacity = (TextView) findViewById(R.id.tv_capacity_value);
        tvPlaceNumber = (TextView) findViewById(R.id.tv_places_number_value);
        tvBedType = (TextView) findViewById(R.id.tv_bed_type_value);
        tvFreeBreakfast = (TextView) findViewById(R.id.tv_free_breakfast_value);
        tvTotalPriceUnit = (TextView)findViewById(R.id.tv_total_price_unit);
        tvSharePriceUnit = (TextView)findViewById(R.id.tv_share_price_unit);
        btnPublish = (TextView)findViewById(R.id.btn_publish);

        // Ids 0 to 3 map to ¥, $, € and £; any other id leaves the layout's unit text.
        currencyID = SettingUtil.getInstance().getCurrency();
        if (currencyID == 0) {
            tvTotalPriceUnit.setText("￥");
            tvSharePriceUnit.setText("￥");
        } else if (currencyID == 1) {
            tvTotalPriceUnit.setText("$");
            tvSharePriceUnit.setText("$");
        } else if (currencyID == 2) {
            tvTotalPriceUnit.setText("€");
            tvSharePriceUnit.setText("€");
        } else if (currencyID == 3) {
            tvTotalPriceUnit.setText("￡");
            tvSharePriceUnit.setText("￡");

        }

        femaleRadioButton = (MyRadioButtonView) findViewById(R.id.female_btn);
        maleRadioButton = (MyRadioButtonView) findViewById(R.id.male_btn);
        noRadioButton = (MyRadioButtonView) findViewById(R.id.no_limit);
        rediogroup_resort_guest_type = (RadioGroup) findViewById(R.id.rediogroup_guest_type);
        // Any checked id other than male or female, including the no-limit button, maps to 0.
        rediogroup_resort_guest_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.male_btn) {
                    typeGuestType = 1;
                    additionStringMap.put(guestTypeKey, "1");
                } else if (checkedId == R.id.female_btn) {
                    typeGuestType = 2;
                    additionStringMap.put(guestTypeKey, "2");
                } else {
                    typeGuestType = 0;
                    additionStringMap.put(guestTypeKey, "0");
                }
            }
        });

        roomSurfaceM2RadioButton = (MyRadioButtonView) findViewById(R.id.square_meter);
        roomSurfaceFT2RadioButton = (MyRadioButtonView) findViewById(R.id.square_ft);
        rediogroup_resort_room_surface = (RadioGroup) findViewById(R.id.rediogroup_surface);
        // Only the two unit ids are handled; any other id leaves the unit as it was.
        rediogroup_resort_room_surface.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.square_meter) {
                    roomSurfaceUnit = 1;
                    additionStringMap.put(roomSurfaceUnitKey, "1");
                } else if (checkedId == R.id.square_ft) {
                    roomSurfaceUnit = 2;
                    additionStringMap.put(roomSurfaceUnitKey, "2");
                }
            }
        });

        freeLunchYesRadioButton = (MyRadioButtonView) findViewById(R.id.free_lunch_yes);
        freeLunchNoRadioButton = (MyRadioButtonView) findViewById(R.id.free_lunch_no);
        radiogroup_resort_free_lunch = (RadioGroup) findViewById(R.id.radioGroup_free_lunch);
        radiogroup_resort_free_lunch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.free_lunch_yes) {
                    freeLunch = "1";
                    additionStringMap.put(freeLunchKey, "1");
                } else if (checkedId == R.id.free_lunch_no) {
                    freeLunch = "0";
                    additionStringMap.put(freeLunchKey, "0");
                }
            }
        });


        freeDinnerYesRadioButton = (MyRadioButtonView) findViewById(R.id.free_dinner_yes);
        freeDinnerNoRadioButton = (MyRadioButtonView) findViewById(R.id.free_dinner_no);
        radiogroup_resort_free_dinner = (RadioGroup) findViewById(R.id.radioGroup_free_dinner);
        radiogroup_resort_free_dinner.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.free_dinner_yes) {
                    freeDinner = "1";
                    additionStringMap.put(freeDinnerkey, "1");
                } else if (checkedId == R.id.free_dinner_no) {
                    freeDinner = "0";
                    additionStringMap.put(freeDinnerkey, "0");
                }
            }
        });


        freeAnimationYesRadioButton = (MyRadioButtonView) findViewById(R.id.free_animation_yes);
        freeAnimationNoRadioButton = (MyRadioButtonView) findViewById(R.id.free_animation_no);
        radiogroup_resort_free_animation = (RadioGroup) findViewById(R.id.radioGroup_free_animation);
        radiogroup_resort_free_animation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.free_animation_yes) {
                    freeAnimation = "1";
                    additionStringMap.put(freeAnimationKey, "1");
                } else if (checkedId == R.id.free_animation_no) {
                    freeAnimation = "0";
                    additionStringMap.put(freeAnimationKey, "0");
                }
            }
        });

        // Created here, after the listeners that use it are attached and before setClickListeners
        // and any edit-mode seeding.
        additionStringMap = new HashMap<String, String>();
        setClickListeners();

        mCustomGridView = (CustomGridView) findViewById(R.id.img_gridview);
        mCustomGridView.setOnTouchListener(listTouchListener);
        // 7 columns in landscape and 4 in portrait.
        if (Tools.isLandscape(this)) {
            // 横屏时每行显示更多列
            mCustomGridView.setNumColumns(7);
        } else {
            mCustomGridView.setNumColumns(4);
        }
        // Grid adapter; initModifyView replaces it when editing.
        mAdapter = new ImgGridViewAdapter(this, 1);
        mCustomGridView.setAdapter(mAdapter);

        mCustomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Once the selection reaches Bimp.CAN_ADD_MAX_COUNT, every cell opens the preview.
                // Otherwise the last cell opens the local picker and every other cell previews the
                // tapped position.
                if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
                    Intent intent = new Intent(PublishResortSharingActivity.this,
                            AlbumPreviewActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("isPreview", true);
                    startActivity(intent);
                } else if (position == mAdapter.getCount() - 1) {
                    Intent intent = new Intent(PublishResortSharingActivity.this,
                            LocalImageListActivity.class);
                    // style 9 and the slide animation are handed to the picker unchanged.
                    intent.putExtra("style", 9);
                    startActivity(intent);

                    overridePendingTransition(com.dorlanor.R.anim.activity_translate_in,
                            com.dorlanor.R.anim.activity_translate_out);
                } else {
                    Intent intent = new Intent(PublishResortSharingActivity.this,
                            AlbumPreviewActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("isPreview", true);
                    startActivity(intent);
                }
            
            
            }
        });
    }
    
    /**
     * All of these views are routed to onClick; the text fields and radio groups have their own
     * listeners.
     */
    private void setClickListeners() {
        tvLocation.setOnClickListener(this);
        tvCapacity.setOnClickListener(this);
        tvPlaceNumber.setOnClickListener(this);
        tvCheckInDate.setOnClickListener(this);
        tvCheckOutDate.setOnClickListener(this);
        btnPublish.setOnClickListener(this);
        tvStar.setOnClickListener(this);
        tvBedType.setOnClickListener(this);
        tvFreeBreakfast.setOnClickListener(this);
    }

    /**
     * Upload result delivered by EventBus on the main thread. For a photo, the video compression
     * is set to "" so its upload bean later carries an empty videoUrl. Each arrival is appended,
     * duplicates included; publish removes them by id. A null event only resets the app state.
     */
    @Subscribe
    public void onEventMainThread(PhotoReturnBean mPhotoReturnBean) {
        if (mPhotoReturnBean != null) {
            if(!mPhotoReturnBean.isVideo()){
                mPhotoReturnBean.setVideoCompression("");
            }
            photoReturnBeanList.add(mPhotoReturnBean);
        }
        // The shared app state is reset for every event, null or not.
        SynoriaApplication.currState = Consts.STATE_DEFAULT;

    }

    /**
     * Picture change sent by the picker or preview screens. Items from the stored sharing (reedit)
     * are removed from oldSelectImage or added back to it according to the reServer flag. Other
     * items are recorded once in cancelPhotoReturnBeanList so publish can drop their uploads. A
     * null event only resets the app state.
     */
    @Subscribe
    public void onEventMainThread(ImageItem imageItem) {

        if (imageItem != null) {
            //判断是修改还是新发布
            if (imageItem.ismReedit()) {
                //判断原来服务器的照片是减少还是再次增加
                if (imageItem.ismReServer()) {
                    Debuglog.i("取消的回传的照片", "用户修改++这个原来服务器的照片减少" + imageItem.getUrl());
                    oldSelectImage.remove(imageItem);
                } else {
                    Debuglog.i("取消的回传的照片", "用户修改++这个原来服务器的照片增加" + imageItem.getUrl());
                    oldSelectImage.add(imageItem);
                }
            } else {
                Debuglog.i("取消的回传的照片", "这个你上传的照片取消的回传的照片" + imageItem.getSourcePath());
                //记录取消上传的照片
                if (!cancelPhotoReturnBeanList.contains(imageItem)) {
                    cancelPhotoReturnBeanList.add(imageItem);
                }
            }

        }

        SynoriaApplication.currState = Consts.STATE_DEFAULT;
    }

    /**
     * The picker and preview are separate activities that change the shared selection, so the grid
     * is refreshed each time this screen comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Position chosen on the map screen. The name goes to the location text, and x and y go into
     * the map as strings; this is how a new sharing gets its coordinates.
     */
    @Subscribe
    public void onEventMainThread(SelectPosBean selectPosBean) {
        if (selectPosBean != null) {
            tvLocation.setText(selectPosBean.getName());
            additionStringMap.put(locationXKey, "" + selectPosBean.getX());
            additionStringMap.put(locationYKey, "" + selectPosBean.getY());
            isLocationSet = true;
        }
        SynoriaApplication.currState = Consts.STATE_DEFAULT;
    }

    /**
     * Unregisters from EventBus and clears the shared selection, so the next publish screen does
     * not inherit these pictures.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        Bimp.tempSelectBitmap.clear();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_loation_value:
                // Marks the app state before the map picker opens; the SelectPosBean handler sets
                // it back to the default.
                SynoriaApplication.currState = Consts.STATE_ADDEXPERIENCE;
                Intent selectIntent = new Intent(mContext, SelectFromMapActivity.class);
                selectIntent.putExtra("isCanSearch", true);
                startActivity(selectIntent);
                break;
            // onActivityResult treats request code 0 as check-in and 1 as check-out. Both requests
            // pass the last chosen date so the calendar can open at it.
            case R.id.tv_check_in_date_value:
                Intent checkInIntent = new Intent(mContext,
                        TripCalendarActivity.class);
                checkInIntent.putExtra("date", date);
                startActivityForResult(checkInIntent, 0);
                break;
            case R.id.tv_check_out_date_value:
                Intent checkOutIntent = new Intent(mContext,
                        TripCalendarActivity.class);
                checkOutIntent.putExtra("date", date);
                startActivityForResult(checkOutIntent, 1);
                break;
            // Each dialog click creates a new hotelSharingDialog. OK writes the display text to
            // the view and the selected int, as a string, to the map; cancel only dismisses.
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
                                additionStringMap.put(resortCapacityKey, "" + hotelSharingDialog.getSelectedIntValue());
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
                                additionStringMap.put(bedTypeKey, "" + hotelSharingDialog.getSelectedIntValue());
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
                                additionStringMap.put(freeBreakfastKey, "" + hotelSharingDialog.getSelectedIntValue());
                                hotelSharingDialog.dismiss();
                                break;
                        }
                    }
                });
                break;
            // Validates the required fields in order and stops at the first missing one with a
            // toast. It then copies the text inputs into the map, filters the photo uploads and
            // builds additionInfo. The edit or new-publish branch is chosen by isModify.
            case R.id.btn_publish:
                
                // Rebuilt on every press, so an earlier attempt that stopped at a check does not
                // leave entries behind.
                photoBeanList = new ArrayList<PhotoReturnBean.PhotoReturnUploadBean>();
                if (TextUtils.isEmpty(editName.getText().toString())) {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseInput) + " " + mContext.getString(com.dorlanor.R.string.sResortName));
                    return;
                }
                // Location is checked by its displayed text, so in edit mode the reverse-geocoded
                // address satisfies this check.
                if (TextUtils.isEmpty(tvLocation.getText().toString())) {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet) + " " + mContext.getString(com.dorlanor.R.string.sResortLocation));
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
                if (TextUtils.isEmpty(editResortPrice.getText().toString())) {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseInput) + " " + mContext.getString(com.dorlanor.R.string.sResortPrice));
                    return;
                }
                if (TextUtils.isEmpty(editSharingPrice.getText().toString())) {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseInput) + " " + mContext.getString(com.dorlanor.R.string.sSharingPrice));
                    return;
                }
                // Inherited comparison of the sharing price against the total price; a true result
                // blocks publishing and shows the price tip.
                if (sharingPriceVSOriginalPrice(editSharingPrice.getText().toString(), editResortPrice.getText().toString())) {
                    com.common.utils.tools.ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sSharingPriceTip));
                    return;
                }


                additionStringMap.put(nameKey, editName.getText().toString());
                additionStringMap.put(addressKey, editAddress.getText().toString());
                additionStringMap.put(resortPriceKey, editResortPrice.getText().toString());
                additionStringMap.put(sharingPriceKey, editSharingPrice.getText().toString());
                // Both prices are sent in the request currency; an edit keeps the stored
                // currencies, whose symbol the form shows.
                if (!(isModify.equals("yes") && msharingObjsBean != null)) {
                    additionStringMap.put(resortPriceCurrencyKey, UnitConvert.getRequestCurrencyStr());
                    additionStringMap.put(sharingPriceCurrencyKey, UnitConvert.getRequestCurrencyStr());
                }

                // Surface and unit are sent only when a surface is typed. Otherwise, in edit mode,
                // the stored values seeded in onCreate stay in the map.
                if (!TextUtils.isEmpty(editRoomSurface.getText().toString())) {
                    additionStringMap.put(roomSurfaceKey, editRoomSurface.getText().toString());
                    additionStringMap.put(roomSurfaceUnitKey, "" + roomSurfaceUnit);
                }

                additionStringMap.put(yourOfferKey, editYourOffer.getText().toString());
                additionStringMap.put(shareInformationKey, editShareInformation.getText().toString());

                additionStringMap.put(freeLunchKey, freeLunch);
                additionStringMap.put(freeDinnerkey, freeDinner);
                additionStringMap.put(freeAnimationKey, freeAnimation);

                // Drops each upload whose old URL equals the zip path of a cancelled image. After
                // a removal, i steps back so the element that slid into slot i is checked too. The
                // inner loop breaks because that slot now holds a different upload.
                for (int i = 0; i < photoReturnBeanList.size(); i++) {
                    for (int j = 0; j < cancelPhotoReturnBeanList.size(); j++) {
                        if (photoReturnBeanList.get(i).getOldUrl().equals(cancelPhotoReturnBeanList.get(j).getZipPath())) {
                            photoReturnBeanList.remove(i);
                            i--;
                            break;
                        }
                    }
                }
                //数组去重
                for (int i = 0; i < photoReturnBeanList.size(); i++) {
                    // Keeps the last entry for each id: slot i is removed whenever a later entry
                    // has the same id. For example, ids [A, B, A]: at i=0 the match at j=2 removes
                    // the first A, giving [B, A]; i returns to 0, B has no later match, and [B, A]
                    // remains.
                    for (int j = photoReturnBeanList.size() - 1; j > i; j--) {
                        if (photoReturnBeanList.get(i).getId().equals(photoReturnBeanList.get(j).getId())) {
                            photoReturnBeanList.remove(i);
                            i--;
                            break;
                        }
                    }
                }


                // In each copy below, a missing key raises NullPointerException and the catch sets
                // "". A present but empty value calls no setter at all.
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


                    // get comes before containsKey, so a missing key still throws and ends in the
                    // catch with "".
                    if (!additionStringMap.get("offerPlace").equals("") && additionStringMap.containsKey("offerPlace")) {
                        sharingJsonBean.setOfferPlace(additionStringMap.get("offerPlace").toString());
                    }
                } catch (NullPointerException e) {
                    sharingJsonBean.setOfferPlace("");
                }

                try {
                    if (additionStringMap.containsKey("roomSurface") && !additionStringMap.get("roomSurface").equals("")) {
                        sharingJsonBean.setRoomSurface(additionStringMap.get("roomSurface").toString());
                    }
                } catch (NullPointerException e) {
                    sharingJsonBean.setRoomSurface("");
                }
                try {
                    // The unit is copied whenever its key exists, even when it is empty.
                    if (additionStringMap.containsKey("roomSurfaceUnit")) {
                        sharingJsonBean.setRoomSurfaceUnit(additionStringMap.get("roomSurfaceUnit").toString());
                    }
                } catch (NullPointerException e) {
                    sharingJsonBean.setRoomSurfaceUnit("");
                }
                try {
                    if (!additionStringMap.get("freeBreakfast").equals("")) {
                        sharingJsonBean.setFreeBreakfast(additionStringMap.get("freeBreakfast").toString());
                    }
                } catch (NullPointerException e) {
                    sharingJsonBean.setFreeBreakfast("");
                }
                try {
                    if (!additionStringMap.get("freeLunch").equals("")) {
                        sharingJsonBean.setFreeLunch(additionStringMap.get("freeLunch").toString());
                    }
                } catch (NullPointerException e) {
                    sharingJsonBean.setFreeLunch("");
                }
                try {
                    if (!additionStringMap.get("freeDinner").equals("")) {
                        sharingJsonBean.setFreeDinner(additionStringMap.get("freeDinner").toString());
                    }
                } catch (NullPointerException e) {
                    sharingJsonBean.setFreeDinner("");
                }
                try {
                    if (!additionStringMap.get("freeAnimation").equals("")) {
                        sharingJsonBean.setFreeAnimation(additionStringMap.get("freeAnimation").toString());
                    }
                } catch (NullPointerException e) {
                    sharingJsonBean.setFreeAnimation("");
                }
                try {
                    if (!additionStringMap.get("yourOffer").equals("")) {
                        sharingJsonBean.setYourOffer(additionStringMap.get("yourOffer").toString());
                    }
                } catch (NullPointerException e) {
                    sharingJsonBean.setYourOffer("");
                }

                // All detail fields travel as one JSON string under "additionInfo", alongside the
                // flat keys already in the map.
                additionStringMap.put("additionInfo", new Gson().toJson(sharingJsonBean));

                // Loading dialog; each branch below closes it, either directly or in the request
                // callbacks.
                DialogShowLogic.showDialog(this, "", false);


                // Update branch: new uploads go first in the photos list, followed by the stored
                // photos that remain.
                if (isModify.equals("yes")) {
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
                        String photoId = (oldSelectImage.get(i)).getPhotoId();
                        // 原有照片没有id时使用固定占位id
                        if (photoId.equals("")) {
                            photoReturnUploadBean.setPhotoId(2222L);
                        } else {
                            photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
                        }
                        photoReturnUploadBean.setUrl((oldSelectImage.get(i)).getUrl());
                        photoReturnUploadBean.setThumUrl((oldSelectImage.get(i)).getThumUrl());
                        photoReturnUploadBean.setVideoUrl((oldSelectImage.get(i)).getVideoUrl());
                        photoBeanList.add(photoReturnUploadBean);
                    }
                    Debuglog.i("旅程分享修改", "photoReturnBeanList.size()" + photoReturnBeanList.size() + "====oldSelectImage.size()" + oldSelectImage.size());
                    additionStringMap.put("userId", userId);
                    additionStringMap.put("loginId", loginId);
                    // Without a stored sharing, no sharingId is added.
                    if (msharingObjsBean != null) {
                        additionStringMap.put("sharingId", msharingObjsBean.oid);
                    }
                    // Gson serializes the upload beans into the JSON array sent as "photos".
                    additionStringMap.put("photos", new Gson().toJson(photoBeanList));

                    int picNum;
                    // Photo count for the grid check, with a total of 10 counted as 9. For
                    // example, 2 uploads and 3 stored photos give 5, which submits only when the
                    // grid reports 6 cells; any other count shows the loading toast and sends
                    // nothing.
                    if (photoReturnBeanList.size() + oldSelectImage.size() == 10) {
                        picNum = 9;
                    } else {
                        picNum = photoReturnBeanList.size() + oldSelectImage.size();
                    }
                    //至少需要一张照片，且全部上传完成后才提交
                    if (picNum < 1) {
                        ToastUtils.showToast(mContext, getResources().getString(com.dorlanor.R.string.sPleaseSet) + getResources().getString(com.dorlanor.R.string.sOnlyPhoto));
                        DialogShowLogic.dimissDialog();
                    } else if (picNum == mCustomGridView.getCount() - 1) {
                        // Update request; a network error only closes the dialog and logs.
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
                                    String shareContent;
                                    JSONObject jsonObject = new JSONObject(response);
                                    // Code "1" opens the success screen; any other code only
                                    // closes the dialog. A response missing code or webPageURL
                                    // throws JSONException, which is printed.
                                    if (jsonObject.getString("code").equals("1")) {
                                        String webPageURL = jsonObject.getString("webPageURL");
                                        // Share text is the check-in label alone when no offer is
                                        // typed; otherwise it is the label, the displayed date and
                                        // the offer on a second line.
                                        if (editYourOffer.getText().toString().equals("")) {
                                            shareContent = getString(com.dorlanor.R.string.sHotelCheckIn);
                                        } else {
                                            shareContent = getString(com.dorlanor.R.string.sHotelCheckIn) + ": " + tvCheckInDate.getText().toString()
                                                    + "\n" + editYourOffer.getText().toString();
                                        }

                                        WechatShareBean mWechatShareBean = new WechatShareBean();
                                        mWechatShareBean.setWebPageURL(webPageURL);
                                        mWechatShareBean.setSharingName(editName.getText().toString());
                                        // Cover image is the first new upload's compressed URL, or
                                        // else the first stored photo's URL.
                                        if (photoReturnBeanList.size() > 0) {
                                            mWechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                        } else {
                                            mWechatShareBean.setUri(oldSelectImage.get(0).getUrl());
                                        }
                                        mWechatShareBean.setSharingContent(shareContent);
                                        // Registers this screen with the app under "sharing"
                                        // before the success screen opens.
                                        SynoriaApplication.addDestoryActivity(PublishResortSharingActivity.this, "sharing");
                                        Intent intent = new Intent(PublishResortSharingActivity.this, PublishShareSuccessActivity.class);
                                        intent.putExtra("wechatShareBean", mWechatShareBean);
                                        startActivity(intent);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    } else {

                        // The loading toast shows and nothing is sent; the map keeps its values
                        // for the next press.
                        ToastUtils.showToast(this, getResources().getString(com.dorlanor.R.string.sAlertLoading));
                        DialogShowLogic.dimissDialog();

                    }
                } else {
                    // A new publish counts only uploads, again with 10 counted as 9, and submits
                    // only when the count equals the grid's cell count minus one.
                    int picNum;
                    if (photoReturnBeanList.size() == 10) {
                        picNum = 9;
                    } else {
                        picNum = photoReturnBeanList.size();
                    }

                    //至少需要一张照片，且全部上传完成后才提交
                    if (picNum < 1) {
                        ToastUtils.showToast(mContext, getResources().getString(com.dorlanor.R.string.sPleaseSet) + getResources().getString(com.dorlanor.R.string.sOnlyPhoto));
                        DialogShowLogic.dimissDialog();
                    } else if (picNum == mCustomGridView.getCount() - 1) {

                        // Local copies shadow the fields and are read fresh from the settings.
                        String userId = "" + SettingUtil.getInstance().getUserId();
                        String loginId = "" + SettingUtil.getInstance().getLoginId();
                        // Guest type and sharing type are written here for a new publish only; the
                        // update branch sends what the map already holds.
                        additionStringMap.put(guestTypeKey, "" + typeGuestType);
                        additionStringMap.put(sharingTypeKey, "2");
                        additionStringMap.put("userId", userId);
                        additionStringMap.put("loginId", loginId);
                        for (int i = 0; i < photoReturnBeanList.size(); i++) {
                            photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                            String photoId = photoReturnBeanList.get(i).getId();
                            photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
                            photoReturnUploadBean.setUrl((photoReturnBeanList.get(i)).getPhotoUrl());
                            photoReturnUploadBean.setThumUrl((photoReturnBeanList.get(i)).getPhotoCompressUrl());
                            photoReturnUploadBean.setVideoUrl((photoReturnBeanList.get(i)).getVideoCompression());
                            photoBeanList.add(photoReturnUploadBean);

                        }
                        additionStringMap.put("photos", new Gson().toJson(photoBeanList));

                        // Release request for a new sharing; its callbacks follow the update ones.
                        HttpUtiils.queryTripSharingRelease(additionStringMap, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                DialogShowLogic.dimissDialog();
                                Debuglog.i("PublishVisitTourSharingActivity", "onError");
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                DialogShowLogic.dimissDialog();
                                Debuglog.i("PublishVisitTourSharingActivity发布", "response" + response);
                                String shareContent;
                                // Here the label and dateStrIn are joined with no separator, and
                                // the offer follows on a new line when it is typed.
                                if (editYourOffer.getText().toString().equals("")) {
                                    shareContent = getString(com.dorlanor.R.string.sHotelCheckIn) + dateStrIn;
                                } else {
                                    shareContent = getString(com.dorlanor.R.string.sHotelCheckIn) + dateStrIn
                                            + "\n" + editYourOffer.getText().toString();
                                }

                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // webPageURL is read before the code check, so a response
                                    // without it skips the success screen even with code "1".
                                    String webPageURL = jsonObject.getString("webPageURL");
                                    if (jsonObject.getString("code").equals("1")) {
                                        WechatShareBean mWechatShareBean = new WechatShareBean();
                                        mWechatShareBean.setWebPageURL(webPageURL);
                                        mWechatShareBean.setSharingName(editName.getText().toString());
                                        // With no uploads, the share bean gets no image URI.
                                        if (photoReturnBeanList.size() > 0) {
                                            mWechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                        }
                                        SynoriaApplication.addDestoryActivity(PublishResortSharingActivity.this, "sharing");
                                        mWechatShareBean.setSharingContent(shareContent);
                                        Intent intent = new Intent(PublishResortSharingActivity.this, PublishShareSuccessActivity.class);
                                        intent.putExtra("wechatShareBean", mWechatShareBean);
                                        startActivity(intent);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }
                        });
                    } else {
                        DialogShowLogic.dimissDialog();
                        ToastUtils.showToast(this, getResources().getString(com.dorlanor.R.string.sAlertLoading));
                    }
                }
                break;
            case R.id.tv_places_number_value:
                // Places-offered dialog, using the same OK and cancel handling as the capacity
                // dialog but writing the offerPlace key.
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
                                additionStringMap.put(offeredPlacesNbKey, "" + hotelSharingDialog.getSelectedIntValue());

                                hotelSharingDialog.dismiss();
                                break;
                        }
                    }
                });
               
                break;
            case R.id.tv_star_value:
                
                hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_STAR);
                hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                    @Override
                    public void onClickCallback(int id) {
                        switch (id) {
                            case R.id.btn_cancel:
                                hotelSharingDialog.dismiss();
                                break;
                            case R.id.btn_ok:
                                // Stars 1 to 5 pick their label and any other value picks the
                                // no-star label. The number is stored as text; for example, 3
                                // becomes "3".
                                int hotelStar = hotelSharingDialog.getRatingStar();
                                if (hotelStar == 1)
                                    tvStar.setText(com.dorlanor.R.string.sOneStarHotel);
                                else if (hotelStar == 2)
                                    tvStar.setText(com.dorlanor.R.string.sTwoStarHotel);
                                else if (hotelStar == 3)
                                    tvStar.setText(com.dorlanor.R.string.sThreeStarHotel);
                                else if (hotelStar == 4)
                                    tvStar.setText(com.dorlanor.R.string.sFourStarHotel);
                                else if (hotelStar == 5)
                                    tvStar.setText(com.dorlanor.R.string.sFiveStarHotel);
                                else
                                    tvStar.setText(com.dorlanor.R.string.sNoStarHotel);
                                additionStringMap.put(starKey, "" + hotelStar + "");

                                hotelSharingDialog.dismiss();
                                break;
                        }
                    }
                });
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result that carries data is applied, whatever its resultCode; without data nothing
        // changes. Request 0 sets check-in and 1 sets check-out.
        if (data != null) {
            switch (requestCode) {
                case 0:
                    // Both cases share date, so the next calendar opens at whichever day was
                    // picked last.
                    date = (Date) data.getSerializableExtra("date");
                    // Dates are formatted as yyyy-MM-dd in the app locale and stored under the
                    // date keys as well as shown.
                    SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Tools.getAppLocale());
                    dateStrIn = sdfDate.format(date);
                    tvCheckInDate.setText(sdfDate.format(date));
                    if (date != null) {
                        additionStringMap.put(checkInDateKey, dateStrIn);
                        isCheckInDateSet = true;
                    }
                    break;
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

    @Override
    public void onClickBack(View view) {
        switch (view.getId()) {
            case com.dorlanor.R.id.btnBack:
                // Opens the inherited exit dialog with the current map.
                createExitDialog(mContext,additionStringMap);
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // The back key first closes a loading dialog that is showing; only when none is showing
        // does it open the exit dialog.
        if (DialogShowLogic.isDialogShowing()) {
            DialogShowLogic.dimissDialog();
        } else {
            createExitDialog(mContext,additionStringMap);
        }
    }

}
