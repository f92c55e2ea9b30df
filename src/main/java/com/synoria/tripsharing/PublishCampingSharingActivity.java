/*
 * Collects a camping sharing listing through a form and sends it to the server, either as a new
 * sharing or as an edit of one held by the application class. onCreate runs initView to bind the
 * views and listeners; when the "isModify" extra is "yes" and a stored sharing exists,
 * initModifyView fills the form and the stored values are copied into additionStringMap. That map
 * is the shared state of the screen: radio listeners, selection dialogs, calendar results and the
 * map-position event all write request parameters into it. Newly uploaded photos arrive as
 * PhotoReturnBean events and cancelled or restored ones as ImageItem events. Tapping publish
 * validates the form, cleans the photo lists and packs the extra fields into a JSON "additionInfo"
 * value. The request is sent only when the photo count matches the grid, and success opens
 * PublishShareSuccessActivity.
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
 * Implementing View.OnClickListener lets one onClick switch serve every tappable field registered
 * in setClickListeners. createExitDialog and sharingPriceVSOriginalPrice are called without a
 * receiver, so they come from PublishBaseActivity.
 */
public class PublishCampingSharingActivity extends PublishBaseActivity implements View.OnClickListener {
    private MarqueeTextView topTitle;
    private EditText editShareInformation;
    private DelEditText editName;
    private DelEditText editAddress;
    private TextView tvLocation;
    private TextView tvCheckInDate;
    private TextView tvCheckOutDate;
    private DelEditText editCamingPrice;
    private DelEditText editSharingPrice;
    private TextView tvTotalPriceUnit;
    private TextView tvSharePriceUnit;
    private TextView tvStar;

    private TextView tvCapacity;
    private TextView  tvOfferedPlacesNb;
    private MyRadioButtonView noRadioButton;
    private MyRadioButtonView maleRadioButton;
    private MyRadioButtonView femaleRadioButton;
    private TextView tvBedType;

    private DelEditText editCamingSurface;
    private MyRadioButtonView roomSurfaceM2RadioButton;
    private MyRadioButtonView roomSurfaceFT2RadioButton;

    private TextView tvFreeBreakfastValue;
    private MyRadioButtonView freeLunchYesRadioButton;
    private MyRadioButtonView freeLunchNoRadioButton;

    private MyRadioButtonView freeDinnerYesRadioButton;
    private MyRadioButtonView freeDinnerNoRadioButton;

    private MyRadioButtonView freeAnimationYesRadioButton;
    private MyRadioButtonView freeAnimationNoRadioButton;

    private DelEditText editYourOffer;
    private TextView tvPlaceNumber;

    private TextView btnPublish;
    private HotelSharingDialog hotelSharingDialog;
    /**
     * Read from the settings in initView. Values 0 to 3 pick the symbol shown next to both price
     * fields, and the value is first stored as the camping price currency at publish. It is then
     * replaced by the currency string a few lines later.
     */
    private int  currencyID;

    private String userId;
    private String loginId;
    /**
     * The values of these key fields are the request parameter names. The publish step reads
     * several of them back by literal string, such as "totalPrice" or "gender", when it fills
     * SharingJsonBean. Changing a key's value therefore also means changing the matching literal
     * there.
     */
    public String sharingTypeKey = "sharingType";
    public String nameKey = "sharingName";
    public String addressKey = "address";
    public String locationXKey = "posX";
    public String locationYKey = "posY";
    public String checkInDateKey = "checkInDate";
    public String checkOutDateKey = "checkOutDate";
    public String campingPriceKey = "totalPrice";
    public String campingPriceCurrencyKey = "totalPriceCurrency";
    public String sharingPriceKey = "sharingPrice";
    private String starKey = "star";
    private String resortCapacityKey = "totalGuest";
    private String offeredPlacesNbKey = "offerPlace";
    private String guestTypeKey = "gender";
    private String bedTypeKer = "bedtype";
    private String roomSurfaceUnitKey="roomSurfaceUnit";
    private String roomSurfaceKey="roomSurface";
    private String freeBreakfastKey = "freeBreakfast";
    private String freeLunchKey = "freeLunch";
    private String freeDinnerkey = "freeDinner";
    private String freeAnimationKey = "freeAnimation";
    private String yourOfferKey = "yourOffer";
    public String shareInformationKey = "detailedInfo";
    private String sharePriceCurrencyKey = "currency";

    private RadioGroup rediogroup_resort_guest_type;
    private RadioGroup rediogroupCamingSurface;
    private RadioGroup radiogroup_resort_free_animation;
    private RadioGroup rediogroupCamingFreeLunch;
    private RadioGroup radiogroupCamingFreeDinner;
    /**
     * Holds every request parameter as a string. It is created in initView, so nothing may put
     * into it before initView has run. Existing keys are simply overwritten by later choices,
     * which is how an edited field replaces the stored value seeded in onCreate.
     */
    private Map<String,String> additionStringMap;
    /**
     * Used as the Message.what when the address lookup posts its result, and it must stay equal to
     * the case 99 in handler.
     */
    public int GET_ADDRESS=99;
    private TextView tvComingcapaCityvalue;
    /**
     * One bean lives for the whole activity and is filled at each publish tap only from non-empty
     * map values. A value set on an earlier tap is therefore still present if that map entry is
     * empty on a later tap.
     */
    private SharingJsonBean sharingJsonBean=new SharingJsonBean();
    /**
     * Built with the no-argument Handler constructor, so it delivers on the looper of the thread
     * that creates the activity. Message 99 carries the resolved address in obj, and a null obj
     * leaves the location text as it was.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 99:
                    if (msg.obj != null) {
                        String address = msg.obj.toString();
                        tvLocation.setText(address);
                    }
                    break;
            }
        }
    };
    /**
     * Photos already stored on the server for the sharing being edited. They are parsed in
     * initModifyView, trimmed or restored by ImageItem events, and sent back with the new uploads
     * when an edit is published. Other code in this activity only reads the list, so in new mode
     * it stays empty.
     */
    private ArrayList<ImageItem> oldSelectImage;
    private int typeGuestType = 0;
    /**
     * roomSurfaceUnit, freeLunch, freeDinner and freeAnimation keep the last radio choice as an
     * int. Each listener writes the same value into the map as a string.
     */
    private int roomSurfaceUnit = 0;
    private int freeLunch = 0;
    private int freeDinner = 0;
    private int freeAnimation = 0;
    private MysharingBean.AdditionInfo mAdditionInfo;

    private ImgGridViewAdapter mAdapter;
    /**
     * One field serves both the check-in and the check-out result. Whichever date was picked last
     * is passed as the "date" extra to the next calendar launch, whichever of the two fields is
     * tapped.
     */
    private Date date;
    /**
     * These strings use the yyyy-MM-dd pattern and go into the share text after a successful
     * publish. When editing, only dateStrIn is seeded from the stored sharing.
     */
    String dateStrIn;
    String dateStrOut;
    private Context mContext;
    private CustomGridView mCustomGridView;
    /**
     * Taken from the intent extras in onCreate. The string "yes" selects the edit path in both
     * onCreate and publish.
     */
    private String isModify;
    private MysharingBean.SharingObjs msharingObjsBean;
    /**
     * Records the Y position of each finger-down on the photo grid. Returning false lets the event
     * continue to the grid, so item clicks still work.
     */
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    downY = event.getY();
                    break;
            }
            return false;
        }
    };
    private float downY;
    private PhotoReturnBean.PhotoReturnUploadBean mPhotoReturnUploadBean;
    private List<PhotoReturnBean.PhotoReturnUploadBean> mOidPictureDataList;




    /**
     * Photos uploaded during this session, as delivered by PhotoReturnBean events. At publish,
     * entries whose old URL matches a cancelled item are dropped here, and entries with duplicate
     * ids are collapsed.
     */
    private List<PhotoReturnBean> photoReturnBeanList=new ArrayList<PhotoReturnBean>();
    /**
     * Locally picked items the user cancelled. The publish step matches their zip path against
     * each upload's old URL.
     */
    private List<ImageItem> cancelPhotoReturnBeanList=new ArrayList<ImageItem>();

    /**
     * A fresh list is made on every publish tap and then serialized with Gson as the "photos"
     * parameter.
     */
    private List<PhotoReturnBean.PhotoReturnUploadBean> photoBeanList;
    private PhotoReturnBean.PhotoReturnUploadBean photoReturnUploadBean;
    /**
     * These flags flip to true when a position or a date comes back from its picker.
     */
    private boolean isLocationSet=false;
    private boolean isCheckInDateSet=false;
    private boolean isCheckOutDateSet=false;

    /**
     * Registers for bus events, binds the views, then on the edit path loads the stored sharing.
     * The order matters: initView must create additionStringMap and the widgets before
     * initModifyView or the seeding code uses them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_camping_sharing);
        mContext = this;
        // The three onEventMainThread subscribers only receive events while registered; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        //获取用户id loginid
        userId = SettingUtil.getInstance().getUserId() + "";
        // Both ids become strings through + "" so they can go into the string map on the edit
        // path.
        loginId = SettingUtil.getInstance().getLoginId() + "";
        // The sharing chosen for editing, held by the application class; it may be null, which
        // keeps the screen in new mode.
        msharingObjsBean = SynoriaApplication.getmApplicationSharingObjsBean();
        // Created before initView and before any bus event can arrive, because the ImageItem
        // handler adds to and removes from it.
        oldSelectImage = new ArrayList<ImageItem>();
        initView();
        // Callers must pass an "isModify" extra. Without it isModify is null and the equals call
        // on the next line throws.
        isModify = getIntent().getExtras().getString("isModify");
        if (isModify.equals("yes") && msharingObjsBean != null) {
            Debuglog.i("发布者修改", "发布者修改");
            // additionInfo is a JSON string that Gson turns into AdditionInfo. initModifyView
            // reads mAdditionInfo, so this parse has to come first.
            mAdditionInfo = new Gson().fromJson(msharingObjsBean.additionInfo,MysharingBean.AdditionInfo.class);
            initModifyView();

            // Seeding every stored value means fields the user leaves untouched are still sent on
            // update. Listeners, dialogs and the publish step overwrite individual keys later.
            additionStringMap.put(sharingTypeKey, msharingObjsBean.sharingType);
            additionStringMap.put(nameKey, msharingObjsBean.sharingName);
            additionStringMap.put(addressKey, mAdditionInfo.address);
            additionStringMap.put(locationXKey, msharingObjsBean.x);
            additionStringMap.put(locationYKey, msharingObjsBean.y);
            additionStringMap.put(checkInDateKey, msharingObjsBean.checkInDate);
            additionStringMap.put(checkOutDateKey, msharingObjsBean.checkOutDate);
            additionStringMap.put(campingPriceKey, mAdditionInfo.totalPrice);
            additionStringMap.put(campingPriceCurrencyKey, mAdditionInfo.totalPriceCurrency);
            additionStringMap.put(sharingPriceKey, msharingObjsBean.sharingPrice);
            additionStringMap.put(sharePriceCurrencyKey, msharingObjsBean.currency);
            additionStringMap.put(starKey, mAdditionInfo.star);
            additionStringMap.put(resortCapacityKey, mAdditionInfo.totalGuest);
            additionStringMap.put(offeredPlacesNbKey, mAdditionInfo.offerPlace);
            additionStringMap.put(guestTypeKey, mAdditionInfo.gender);
            additionStringMap.put(bedTypeKer, mAdditionInfo.bedtype);
            additionStringMap.put(roomSurfaceKey, mAdditionInfo.roomSurface);
            additionStringMap.put(roomSurfaceUnitKey, mAdditionInfo.roomSurfaceUnit);
            additionStringMap.put(freeBreakfastKey, mAdditionInfo.freeBreakfast);
            additionStringMap.put(freeLunchKey, mAdditionInfo.freeLunch);
            additionStringMap.put(freeDinnerkey, mAdditionInfo.freeDinner);
            additionStringMap.put(freeAnimationKey, mAdditionInfo.freeAnimation);
            additionStringMap.put(yourOfferKey, mAdditionInfo.yourOffer);
            additionStringMap.put(shareInformationKey, msharingObjsBean.detailedInfo);
        }
        // Runs on both paths and replaces any stored sharingType with "6".
        additionStringMap.put(sharingTypeKey, "6");


    }

    /**
     * Copies the stored sharing into the widgets and reloads its photos into the shared selection
     * list that the grid shows.
     */
    private void initModifyView() {
        editName.setText(msharingObjsBean.sharingName);
        editAddress.setText(mAdditionInfo.address);
        // The position lookup runs as a Runnable posted to the application's shared handler. Its
        // result comes back through this activity's handler as message GET_ADDRESS (99), which
        // then sets tvLocation.
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // x and y are stored as strings and parsed as floats before the lookup.
                String address = CTopWnd.GetAddressByPosition(Float.parseFloat(msharingObjsBean.x), Float.parseFloat(msharingObjsBean.y));
                handler.sendMessage(handler.obtainMessage(GET_ADDRESS, address));
            }
        });
        tvCheckInDate.setText(msharingObjsBean.checkInDate);
        tvCheckOutDate.setText(msharingObjsBean.checkOutDate);
        // Only the check-in string is seeded; dateStrOut gets a value only after the check-out
        // calendar returns.
        dateStrIn = msharingObjsBean.checkInDate;
        editCamingPrice.setText(mAdditionInfo.totalPrice);
        editSharingPrice.setText(msharingObjsBean.sharingPrice);
        // Both unit labels show the stored sharing's currency. This replaces the symbols initView
        // chose from the current settings.
        tvSharePriceUnit.setText(UnitConvert.getPriceString(msharingObjsBean.currency));
        tvTotalPriceUnit.setText(UnitConvert.getPriceString(msharingObjsBean.currency));
        // Star codes "1" to "5" each map to their own label. Any other value, including null,
        // leaves tvStar as the layout set it.
        if(mAdditionInfo.star!=null&&mAdditionInfo.star.equals("1")){
            tvStar.setText(getResources().getText(com.dorlanor.R.string.sOneStarHotel));
        }
        if(mAdditionInfo.star!=null&&mAdditionInfo.star.equals("2")){
            tvStar.setText(getResources().getText(com.dorlanor.R.string.sTwoStarHotel));
        }
        if(mAdditionInfo.star!=null&&mAdditionInfo.star.equals("3")){
            tvStar.setText(getResources().getText(com.dorlanor.R.string.sThreeStarHotel));
        }
        if(mAdditionInfo.star!=null&&mAdditionInfo.star.equals("4")){
            tvStar.setText(getResources().getText(com.dorlanor.R.string.sFourStarHotel));
        }
        if(mAdditionInfo.star!=null&&mAdditionInfo.star.equals("5")){
            tvStar.setText(getResources().getText(com.dorlanor.R.string.sFiveStarHotel));
        }
        // Counts are shown as the number followed by the people label; a null count leaves the
        // text unchanged.
        if(mAdditionInfo.totalGuest!=null){
            tvCapacity.setText(mAdditionInfo.totalGuest + " " + getResources().getText(com.dorlanor.R.string.sPeople));
        }
        if(mAdditionInfo.offerPlace!=null){
            tvPlaceNumber.setText(mAdditionInfo.offerPlace + " " + getResources().getText(com.dorlanor.R.string.sPeople));
        }
        // Bed type codes "1" to "5" map to twin, queen, king, sofa and superposed labels. Other
        // values leave the text unchanged.
        if(mAdditionInfo.bedtype!=null&&mAdditionInfo.bedtype.equals("1")){
            tvBedType.setText(getResources().getText(com.dorlanor.R.string.sBedTypeTwinBed));
        }
        if(mAdditionInfo.bedtype!=null&&mAdditionInfo.bedtype.equals("2")){
            tvBedType.setText(getResources().getText(com.dorlanor.R.string.sBedTypeQueenBed));
        }
        if(mAdditionInfo.bedtype!=null&&mAdditionInfo.bedtype.equals("3")){
            tvBedType.setText(getResources().getText(com.dorlanor.R.string.sBedTypeKingBed));
        }
        if(mAdditionInfo.bedtype!=null&&mAdditionInfo.bedtype.equals("4")){
            tvBedType.setText(getResources().getText(com.dorlanor.R.string.sBedTypeSofa));
        }
        if(mAdditionInfo.bedtype!=null&&mAdditionInfo.bedtype.equals("5")){
            tvBedType.setText(getResources().getText(com.dorlanor.R.string.sBedTypeSuperposedBed));
        }
        editCamingSurface.setText(mAdditionInfo.roomSurface);
        if(mAdditionInfo.freeBreakfast!=null){
            tvFreeBreakfastValue.setText(mAdditionInfo.freeBreakfast + " " + getResources().getText(com.dorlanor.R.string.sPeople));
        }
        // TextUtils.equals returns false for a null value, so a missing gender checks no button.
        // The codes match the guest-type listener: 0 no limit, 1 male, 2 female.
        if (TextUtils.equals(mAdditionInfo.gender,"0"))
        {
            noRadioButton.setChecked(true);
        }
        if (TextUtils.equals(mAdditionInfo.gender,"1"))
        {
            maleRadioButton.setChecked(true);
        }
        if (TextUtils.equals(mAdditionInfo.gender,"2"))
        {
            femaleRadioButton.setChecked(true);
        }
        // Surface unit "1" checks square meters and "2" checks square feet, the same codes the
        // surface listener writes.
        if(TextUtils.equals(mAdditionInfo.roomSurfaceUnit,"1"))
        {
            roomSurfaceM2RadioButton.setChecked(true);
        }
        if(TextUtils.equals(mAdditionInfo.roomSurfaceUnit,"2"))
        {
            roomSurfaceFT2RadioButton.setChecked(true);
        }
        // For lunch, dinner and animation, "1" checks yes and "0" checks no; any other value
        // checks neither.
        if (TextUtils.equals(mAdditionInfo.freeLunch,"1"))
        {
            freeLunchYesRadioButton.setChecked(true);
        }
        if (TextUtils.equals(mAdditionInfo.freeLunch,"0"))
        {
            freeLunchNoRadioButton.setChecked(true);
        }
        if (TextUtils.equals(mAdditionInfo.freeDinner,"1"))
        {
            freeDinnerYesRadioButton.setChecked(true);
        }
        if (TextUtils.equals(mAdditionInfo.freeDinner,"0"))
        {
            freeDinnerNoRadioButton.setChecked(true);
        }
        if (TextUtils.equals(mAdditionInfo.freeAnimation,"1"))
        {
            freeAnimationYesRadioButton.setChecked(true);
        }
        if (TextUtils.equals(mAdditionInfo.freeAnimation,"0"))
        {
            freeAnimationNoRadioButton.setChecked(true);
        }
        editYourOffer.setText(mAdditionInfo.yourOffer);
        editShareInformation.setText(msharingObjsBean.detailedInfo);


        // mPhotoReturnUploadBean and mOidPictureDataList are created here and read nowhere else in
        // this activity.
        mPhotoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
        mOidPictureDataList = new ArrayList<>();


        // photos is a JSON array string of objects with "url" and "videoUrl" keys. Each entry
        // becomes an ImageItem flagged as re-edited, so the ImageItem event handler treats it as a
        // server photo.
        if (msharingObjsBean.photos != null) {
            // photoId stays the empty string for every parsed item. The edit publish step turns an
            // empty photoId into 888L.
            String photoId = "";
            JSONArray photos = null;
            try {
                photos = new JSONArray(msharingObjsBean.photos);
                for (int i = 0; i < photos.length(); i++) {
                    ImageItem mImageItem = new ImageItem();
                    JSONObject jsonObject = photos.getJSONObject(i);
                    String url = (String) jsonObject.get("url");
                    // The thumbnail URL is read from the same "url" key, so thumbnail and full URL
                    // are equal for reloaded photos.
                    String thumUrl = (String) jsonObject.get("url");
                    String videoUrl = (String) jsonObject.get("videoUrl");
                    mImageItem.setUrl(url);
                    mImageItem.setThumUrl(thumUrl);
                    mImageItem.setPhotoId(photoId);
                    mImageItem.setVideoUrl(videoUrl);
                    mImageItem.setmReedit(true);
                    // An entry with a non-empty videoUrl is marked as a video. A missing "url" or
                    // "videoUrl" key throws JSONException, which stops the loop and keeps only the
                    // items parsed before it.
                    if (!videoUrl.equals("")) {
                        mImageItem.setVideo(true);
                    }
                    oldSelectImage.add(mImageItem);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        // Bimp.tempSelectBitmap is a static list that the grid click handler also checks. It is
        // emptied and refilled with the stored photos before a new adapter is attached, so the
        // grid opens showing them.
        Bimp.tempSelectBitmap.clear();
        Bimp.tempSelectBitmap.addAll(oldSelectImage);
        // This adapter replaces the one initView attached, and notifyDataSetChanged then redraws
        // the grid.
        mAdapter = new ImgGridViewAdapter(this, 1);
        mCustomGridView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Binds every widget, sets the currency symbols, attaches the radio-group listeners, creates
     * additionStringMap and configures the photo grid.
     */
    private void initView() {
        topTitle=(MarqueeTextView) this.findViewById(com.dorlanor.R.id.top_bar_title);
        topTitle.setText(com.dorlanor.R.string.sCampingSharing);
        editShareInformation=(EditText) this.findViewById(R.id.edit_share_information);
        editName=(DelEditText) this.findViewById(R.id.edit_name);
        editAddress=(DelEditText) this.findViewById(R.id.edit_address);
        tvLocation=(TextView) this.findViewById(R.id.tv_loation_value);
        tvCheckInDate=(TextView) this.findViewById(R.id.tv_check_in_date_value);
        tvCheckOutDate=(TextView) this.findViewById(R.id.tv_check_out_date_value);
        editCamingPrice=(DelEditText) this.findViewById(R.id.edit_total_price);
        editSharingPrice=(DelEditText) this.findViewById(R.id.edit_sharing_price);
        tvStar=(TextView) this.findViewById(R.id.tv_star_value);
        // tvComingcapaCityvalue and tvCapacity further down both look up R.id.tv_capacity_value,
        // so they refer to the same view.
        tvComingcapaCityvalue=(TextView) this.findViewById(R.id.tv_capacity_value);
        tvOfferedPlacesNb=(TextView) this.findViewById(R.id.tv_offered_places_nb_value);

        tvTotalPriceUnit=(TextView) this.findViewById(R.id.tv_total_price_unit);
        tvSharePriceUnit=(TextView) this.findViewById(R.id.tv_share_price_unit);
        // Currency id 0 shows ¥, 1 $, 2 € and 3 £ on both price labels. Any other id keeps the
        // layout's text.
        currencyID= SettingUtil.getInstance().getCurrency();
        if(currencyID==0){
            tvTotalPriceUnit.setText("￥");
            tvSharePriceUnit.setText("￥");
        }else if (currencyID==1){
            tvTotalPriceUnit.setText("$");
            tvSharePriceUnit.setText("$");
        }else if (currencyID==2){
            tvTotalPriceUnit.setText("€");
            tvSharePriceUnit.setText("€");
        }else if (currencyID==3){
            tvTotalPriceUnit.setText("￡");
            tvSharePriceUnit.setText("￡");
        }
        femaleRadioButton = (MyRadioButtonView) findViewById(R.id.female_btn);
        maleRadioButton = (MyRadioButtonView) findViewById(R.id.male_btn);
        noRadioButton = (MyRadioButtonView) findViewById(R.id.no_limit);

        rediogroup_resort_guest_type = (RadioGroup) findViewById(R.id.rediogroup_guest_type);
        // The listeners below write into additionStringMap, which is only assigned further down in
        // initView. A check change made before that assignment would hit a null map.
        rediogroup_resort_guest_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // male_btn stores "1" and female_btn stores "2". Every other checked id, including
                // the no-limit button, stores "0".
                if (checkedId == R.id.male_btn) {
                    additionStringMap.put(guestTypeKey, "1");

                } else if (checkedId == R.id.female_btn) {

                    additionStringMap.put(guestTypeKey, "2");

                } else {

                    additionStringMap.put(guestTypeKey, "0");
                }
            }
        });
        tvBedType=(TextView) this.findViewById(R.id.tv_bed_type_value);
        editCamingSurface=(DelEditText) this.findViewById(R.id.edit_surface);

        roomSurfaceM2RadioButton = (MyRadioButtonView) findViewById(R.id.square_meter);
        roomSurfaceFT2RadioButton = (MyRadioButtonView) findViewById(R.id.square_ft);

        rediogroupCamingSurface = (RadioGroup) findViewById(R.id.rediogroup_room_surface);
        // Only the two unit ids are handled. Any other id leaves both roomSurfaceUnit and the map
        // unchanged.
        rediogroupCamingSurface.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.square_meter) {
                    roomSurfaceUnit = 1;
                    additionStringMap.put(roomSurfaceUnitKey, roomSurfaceUnit + "");
                } else if (checkedId == R.id.square_ft) {
                    roomSurfaceUnit = 2;
                    additionStringMap.put(roomSurfaceUnitKey, roomSurfaceUnit + "");
                }
            }
        });


        tvFreeBreakfastValue=(TextView) this.findViewById(R.id.tv_free_breakfast_value);

        freeLunchYesRadioButton = (MyRadioButtonView) findViewById(R.id.free_lunch_yes);
        freeLunchNoRadioButton = (MyRadioButtonView) findViewById(R.id.free_lunch_no);


        rediogroupCamingFreeLunch = (RadioGroup) findViewById(R.id.rediogroup_free_lunch);
        // Yes stores "1" and no stores "0". The dinner and animation groups below follow the same
        // pattern with their own keys.
        rediogroupCamingFreeLunch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.free_lunch_yes) {
                    freeLunch = 1;
                    additionStringMap.put(freeLunchKey, freeLunch + "");
                } else if (checkedId == R.id.free_lunch_no) {
                    freeLunch = 0;
                    additionStringMap.put(freeLunchKey, freeLunch + "");
                }
            }
        });

        freeDinnerYesRadioButton = (MyRadioButtonView) findViewById(R.id.free_dinner_yes);
        freeDinnerNoRadioButton = (MyRadioButtonView) findViewById(R.id.free_dinner_no);


        radiogroupCamingFreeDinner = (RadioGroup) findViewById(R.id.rediogroup_free_dinner);
        radiogroupCamingFreeDinner.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.free_dinner_yes) {
                    freeDinner = 1;
                    additionStringMap.put(freeDinnerkey, freeDinner + "");
                } else if (checkedId == R.id.free_dinner_no) {
                    freeDinner = 0;
                    additionStringMap.put(freeDinnerkey, freeDinner + "");
                }
            }
        });

        freeAnimationYesRadioButton = (MyRadioButtonView) findViewById(R.id.free_animation_yes);
        freeAnimationNoRadioButton = (MyRadioButtonView) findViewById(R.id.free_animation_no);
        radiogroup_resort_free_animation = (RadioGroup) findViewById(R.id.radioGroup_free_animation);
        radiogroup_resort_free_animation
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        if (checkedId == R.id.free_animation_yes) {
                            freeAnimation = 1;
                            additionStringMap.put(freeAnimationKey, freeAnimation
                                    + "");
                        } else if (checkedId == R.id.free_animation_no) {
                            freeAnimation = 0;
                            additionStringMap.put(freeAnimationKey, freeAnimation
                                    + "");
                        }

                    }
                });

        editYourOffer=(DelEditText) this.findViewById(R.id.edit_your_offer);
        // This is the same view as tvComingcapaCityvalue; the click listener is set on it, while
        // the capacity dialog writes through the other field.
        tvCapacity=(TextView) this.findViewById(R.id.tv_capacity_value);
        tvPlaceNumber=(TextView) this.findViewById(R.id.tv_places_number_value);
        btnPublish = (TextView) this.findViewById(R.id.btn_publish);
        // From here on the radio listeners, dialogs and event handlers can write parameters.
        additionStringMap=new HashMap<>();
        setClickListeners();

        mCustomGridView = (CustomGridView) findViewById(R.id.img_gridview);
        mCustomGridView.setOnTouchListener(listTouchListener);
        // Landscape shows 7 photo columns and portrait 4.
        if (Tools.isLandscape(this)) {
            mCustomGridView.setNumColumns(7);
        } else {
            mCustomGridView.setNumColumns(4);
        }

        mAdapter = new ImgGridViewAdapter(this, 1);
        mCustomGridView.setAdapter(mAdapter);
        mCustomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // When the static selection has reached Bimp.CAN_ADD_MAX_COUNT, every tap opens
                // the preview at that position. Otherwise the last grid position opens the local
                // image list with style 9 and a slide transition, and any other position opens the
                // preview.
                if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT)
                {
                    Intent intent = new Intent(PublishCampingSharingActivity.this, AlbumPreviewActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("isPreview", true);
                    startActivity(intent);
                } else if (position == mAdapter.getCount() - 1) {
                    Intent intent = new Intent(PublishCampingSharingActivity.this, LocalImageListActivity.class);
                    intent.putExtra("style", 9);
                    startActivity(intent);
                    PublishCampingSharingActivity.this.overridePendingTransition(com.dorlanor.R.anim.activity_translate_in, com.dorlanor.R.anim.activity_translate_out);

                } else {
                    Intent intent = new Intent(PublishCampingSharingActivity.this, AlbumPreviewActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("isPreview", true);
                    startActivity(intent);
                }


            }
        });
    }


    /**
     * Every registered view is handled in onClick by its id. The radio groups use their own
     * listeners instead.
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
        tvFreeBreakfastValue.setOnClickListener(this);

    }


    /**
     * Receives an uploaded photo or video. For a non-video the compression path is set to "", so
     * publish sends an empty videoUrl. A null event only resets the application state to default.
     */
    @Subscribe
    public void onEventMainThread(PhotoReturnBean mPhotoReturnBean) {
        if (mPhotoReturnBean != null) {
            if (!mPhotoReturnBean.isVideo()) {
                mPhotoReturnBean.setVideoCompression("");
            }
            photoReturnBeanList.add(mPhotoReturnBean);
        }
        SynoriaApplication.currState = Consts.STATE_DEFAULT;
    }

    /**
     * 取消的回传的照片
     *
     * @param imageItem
     */
    @Subscribe
    public void onEventMainThread(ImageItem imageItem) {
        // Re-edited items are server photos. When ismReServer is true the item is removed from
        // oldSelectImage, otherwise it is added back. Other items are locally picked uploads and
        // are recorded once in the cancelled list. remove and contains match through
        // ImageItem.equals.
        if (imageItem != null) {
            if (imageItem.ismReedit()) {
                //这个是已经存在服务器的照片
                if (imageItem.ismReServer()) {
                    Debuglog.i("取消的回传的照片", "用户修改++这个原来服务器的照片减少" + imageItem.getUrl());
                    oldSelectImage.remove(imageItem);
                } else {
                    Debuglog.i("取消的回传的照片", "用户修改++这个原来服务器的照片增加" + imageItem.getUrl());
                    oldSelectImage.add(imageItem);
                }
            } else {
                //这个你上传的照片
                Debuglog.i("取消的回传的照片", "这个你上传的照片取消的回传的照片" + imageItem.getSourcePath());
                if (!cancelPhotoReturnBeanList.contains(imageItem)) {
                    //不在集合中则加入到已经取消的上传的集合
                    cancelPhotoReturnBeanList.add(imageItem);
                }
            }
        }
        // Every delivery resets the application state, whatever the item was.
        SynoriaApplication.currState = Consts.STATE_DEFAULT;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the grid each time the activity comes back to the foreground, for example after
        // the picker or preview screens started from a grid click.
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onEventMainThread(SelectPosBean selectPosBean) {
        if (selectPosBean != null) {
            tvLocation.setText(selectPosBean.getName());
            additionStringMap.put(locationXKey, selectPosBean.getX()+"");
            additionStringMap.put(locationYKey, selectPosBean.getY()+"");
            isLocationSet=true;
        }
        SynoriaApplication.currState=Consts.STATE_DEFAULT;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_loation_value:
                // The state is set before the map screen opens, and the SelectPosBean handler sets
                // it back to default.
                SynoriaApplication.currState = Consts.STATE_ADDEXPERIENCE;
                Intent intent = new Intent(mContext, SelectFromMapActivity.class);
                intent.putExtra("isCanSearch", true);
                startActivity(intent);
                break;
            case R.id.tv_check_in_date_value:
                // Request code 0 means check-in and 1 means check-out; onActivityResult switches
                // on these codes.
                Intent checkInIntent = new Intent(mContext, TripCalendarActivity.class);
                checkInIntent.putExtra("date", date);
                startActivityForResult(checkInIntent, 0);

                break;
            case R.id.tv_check_out_date_value:
                Intent checkOutIntent = new Intent(mContext, TripCalendarActivity.class);
                checkOutIntent.putExtra("date", date);
                startActivityForResult(checkOutIntent, 1);

                break;
            case R.id.tv_capacity_value:
                // Cancel only dismisses. OK shows the dialog's display text and stores its int
                // value as totalGuest. The dialog is kept in a field so the callback can read the
                // selection.
                hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_ROOM_CAPACITY);
                hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                    @Override
                    public void onClickCallback(int id) {
                        switch (id) {
                            case R.id.btn_cancel:
                                hotelSharingDialog.dismiss();
                                break;
                            case R.id.btn_ok: {
                                tvComingcapaCityvalue.setText(hotelSharingDialog.getSelectedValue());
                                additionStringMap.put(resortCapacityKey, hotelSharingDialog.getSelectedIntValue() + "");
                                hotelSharingDialog.dismiss();
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
                break;
            case R.id.tv_bed_type_value:
                // Stores the selected int as "bedtype", the same codes initModifyView maps back to
                // labels.
                hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_BED_TYPE);

                hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                    @Override
                    public void onClickCallback(int id) {
                        switch (id) {
                            case R.id.btn_cancel:
                                hotelSharingDialog.dismiss();
                                break;
                            case R.id.btn_ok: {
                                tvBedType.setText(hotelSharingDialog.getSelectedValue());
                                additionStringMap.put(bedTypeKer, hotelSharingDialog.getSelectedIntValue() + "");
                                hotelSharingDialog.dismiss();
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
                break;
            case R.id.tv_free_breakfast_value:
                // Stores the selected int as freeBreakfast and shows the display text.
                hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_BREAKFAST);
                hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                    @Override
                    public void onClickCallback(int id) {
                        switch (id) {
                            case R.id.btn_cancel:
                                hotelSharingDialog.dismiss();
                                break;
                            case R.id.btn_ok: {
                                tvFreeBreakfastValue.setText(hotelSharingDialog.getSelectedValue());
                                additionStringMap.put(freeBreakfastKey,  hotelSharingDialog.getSelectedIntValue() + "");
                                hotelSharingDialog.dismiss();
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
                break;
            case R.id.btn_publish:
                // Checks run in order: name, location, check-in, check-out, total price, sharing
                // price, then the price comparison. The first failure shows a toast and breaks, so
                // nothing is sent.
                photoBeanList = new ArrayList<>();
                if (TextUtils.isEmpty(editName.getText().toString())) {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseInput) + " " + mContext.getString(com.dorlanor.R.string.sHotelName));
                    break;
                }
                if (TextUtils.isEmpty(tvLocation.getText().toString())) {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet) + " " + mContext.getString(com.dorlanor.R.string.sHotelLocation));
                    break;
                }
                if (TextUtils.isEmpty(tvCheckInDate.getText().toString())) {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet) + " " + mContext.getString(com.dorlanor.R.string.sCheckInDate));
                    break;
                }
                if (TextUtils.isEmpty(tvCheckOutDate.getText().toString())) {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet) + " " + mContext.getString(com.dorlanor.R.string.sCheckOutDate));
                    break;
                }
                if (TextUtils.isEmpty(editCamingPrice.getText().toString())) {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseInput) + " " + mContext.getString(com.dorlanor.R.string.sCampingPrice));
                    break;
                }
                if (TextUtils.isEmpty(editSharingPrice.getText().toString())) {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseInput) + " " + mContext.getString(com.dorlanor.R.string.sSharingPrice));
                    break;
                }
                // A true result from sharingPriceVSOriginalPrice stops publishing with the sharing
                // price tip.
                if (sharingPriceVSOriginalPrice(editSharingPrice.getText().toString(),editCamingPrice.getText().toString())) {
                    com.common.utils.tools.ToastUtils.showToast(mContext,mContext.getString(com.dorlanor.R.string.sSharingPriceTip));
                    break;
                }
                // Text fields are copied only after validation passes. Empty optional fields are
                // still put, as empty strings.
                additionStringMap.put(nameKey, editName.getText().toString());
                additionStringMap.put(addressKey, editAddress.getText().toString());
                additionStringMap.put(campingPriceKey, editCamingPrice.getText().toString());
                additionStringMap.put(campingPriceCurrencyKey, currencyID + "");
                additionStringMap.put(sharingPriceKey, editSharingPrice.getText().toString());
                additionStringMap.put(roomSurfaceKey, editCamingSurface.getText().toString());
                additionStringMap.put(yourOfferKey, editYourOffer.getText().toString());
                additionStringMap.put(shareInformationKey, editShareInformation.getText().toString());


                // Drops every upload whose old URL equals the zip path of a cancelled item. i--
                // after a removal makes the loop re-examine the index the next element shifted
                // into. For [A,B,C] with B cancelled, B is removed at i=1, i drops to 0, and the
                // loop then checks C at 1. getOldUrl must not return null.
                for (int i = 0; i < photoReturnBeanList.size(); i++) {

                    for (int m = 0; m < cancelPhotoReturnBeanList.size(); m++) {
                        if (photoReturnBeanList.get(i).getOldUrl().equals(cancelPhotoReturnBeanList.get(m).getZipPath())) {
                            photoReturnBeanList.remove(i);
                            i--;
                            break;
                        }
                    }
                }

                // Collapses uploads with equal ids, keeping the last occurrence. For [A1,B,A2]
                // where A1 and A2 share an id, k=0 finds A2 at j=2 and removes index 0. The list
                // becomes [B,A2], and k returns to 0 so B is checked next.
                for (int k = 0; k < photoReturnBeanList.size(); k++) {

                    for (int j = photoReturnBeanList.size() - 1; j > k; j--) {
                        //移除重复的元素
                        if (photoReturnBeanList.get(k).getId().equals(photoReturnBeanList.get(j).getId())) {
                            photoReturnBeanList.remove(k);
                            k--;
                            break;
                        }
                    }
                }
                // Both currency parameters are overwritten with the request currency string, or
                // when editing with the sharing's stored currency that the units show. This
                // replaces currencyID set above.
                String currency = isModify.equals("yes") && msharingObjsBean != null ? msharingObjsBean.currency : UnitConvert.getRequestCurrencyStr();
                additionStringMap.put(sharePriceCurrencyKey, currency);
                additionStringMap.put(campingPriceCurrencyKey, currency);
                // Copies only non-null, non-empty map values into the JSON bean, reading by
                // literal key names. A field the user left empty is therefore absent from
                // additionInfo rather than sent as "".
                if(additionStringMap.get("checkInTime")!=null&&!additionStringMap.get("checkInTime").equals("")){
                    sharingJsonBean.setCheckInTime(additionStringMap.get("checkInTime").toString());
                }
                if(additionStringMap.get("address")!=null&&!additionStringMap.get("address").equals("")){
                    sharingJsonBean.setAddress(additionStringMap.get("address").toString());
                }
                if(additionStringMap.get("totalPrice")!=null&&!additionStringMap.get("totalPrice").equals("")){
                    sharingJsonBean.setTotalPrice(additionStringMap.get("totalPrice").toString());
                }
                if(additionStringMap.get("totalPriceCurrency")!=null&&!additionStringMap.get("totalPriceCurrency").equals("")){
                    sharingJsonBean.setTotalPriceCurrency(additionStringMap.get("totalPriceCurrency").toString());
                }
                if(additionStringMap.get("star")!=null&&!additionStringMap.get("star").equals("")){
                    sharingJsonBean.setStar(additionStringMap.get("star").toString());
                }
                if(additionStringMap.get("totalGuest")!=null&&!additionStringMap.get("totalGuest").equals("")){
                    sharingJsonBean.setTotalGuest(additionStringMap.get("totalGuest").toString());
                }
                if(additionStringMap.get("offerPlace")!=null&&!additionStringMap.get("offerPlace").equals("")){
                    sharingJsonBean.setOfferPlace(additionStringMap.get("offerPlace").toString());
                }
                if(additionStringMap.get("gender")!=null&&!additionStringMap.get("gender").equals("")){
                    sharingJsonBean.setGender(additionStringMap.get("gender").toString());
                }
                if(additionStringMap.get("bedtype")!=null&&!additionStringMap.get("bedtype").equals("")){
                    sharingJsonBean.setBedtype(additionStringMap.get("bedtype").toString());
                }
                if(additionStringMap.get("roomName")!=null&&!additionStringMap.get("roomName").equals("")){
                    sharingJsonBean.setRoomName(additionStringMap.get("roomName").toString());
                }
                if(additionStringMap.get("roomSurface")!=null&&!additionStringMap.get("roomSurface").equals("")){
                    sharingJsonBean.setRoomSurface(additionStringMap.get("roomSurface").toString());
                }
                if(additionStringMap.get("roomSurfaceUnit")!=null&&!additionStringMap.get("roomSurfaceUnit").equals("")){
                    sharingJsonBean.setRoomSurfaceUnit(additionStringMap.get("roomSurfaceUnit").toString());
                }
                if(additionStringMap.get("freeBreakfast")!=null&&!additionStringMap.get("freeBreakfast").equals("")){
                    sharingJsonBean.setFreeBreakfast(additionStringMap.get("freeBreakfast").toString());
                }
                if(additionStringMap.get("freeLunch")!=null&&!additionStringMap.get("freeLunch").equals("")){
                    sharingJsonBean.setFreeLunch(additionStringMap.get("freeLunch").toString());
                }
                if(additionStringMap.get("freeDinner")!=null&&!additionStringMap.get("freeDinner").equals("")){
                    sharingJsonBean.setFreeDinner(additionStringMap.get("freeDinner").toString());
                }
                if(additionStringMap.get("freeAnimation")!=null&&!additionStringMap.get("freeAnimation").equals("")){
                    sharingJsonBean.setFreeAnimation(additionStringMap.get("freeAnimation").toString());
                }
                if(additionStringMap.get("yourOffer")!=null&&!additionStringMap.get("yourOffer").equals("")){
                    sharingJsonBean.setYourOffer(additionStringMap.get("yourOffer").toString());
                }


                // The extra fields travel twice: as flat parameters and as this JSON
                // "additionInfo" string.
                additionStringMap.put("additionInfo", new Gson().toJson(sharingJsonBean));
                // The loading dialog appears before the photo checks, and every early exit below
                // dismisses it again.
                DialogShowLogic.showDialog(this, "", false);
                // Edit path: the photo list is new uploads first, then the remaining server
                // photos.
                if (isModify.equals("yes")) {
                    for (int j = 0; j < photoReturnBeanList.size(); j++) {
                        photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                        String photoId = photoReturnBeanList.get(j).getId();
                        // Upload ids are parsed as longs; a non-numeric id throws
                        // NumberFormatException here.
                        long id = Long.parseLong(photoId);
                        photoReturnUploadBean.setPhotoId(id);
                        photoReturnUploadBean.setUrl(photoReturnBeanList.get(j).getPhotoUrl());
                        photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(j).getPhotoCompressUrl());
                        photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(j).getVideoCompression());
                        photoBeanList.add(photoReturnUploadBean);
                    }

                    for (int k = 0; k < oldSelectImage.size(); k++) {
                        photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                        String photoId = oldSelectImage.get(k).getPhotoId();
                        // Server photos reloaded in initModifyView always have an empty photoId,
                        // so they are sent with id 888L. A null videoUrl is sent as "".
                        if (photoId.equals("")) {
                            photoReturnUploadBean.setPhotoId(888L);
                        } else {
                            long id = Long.parseLong(photoId);
                            photoReturnUploadBean.setPhotoId(id);
                        }
                        photoReturnUploadBean.setUrl(oldSelectImage.get(k).getUrl());
                        photoReturnUploadBean.setThumUrl(oldSelectImage.get(k).getThumUrl());
                        if (oldSelectImage.get(k).getVideoUrl() == null) {
                            photoReturnUploadBean.setVideoUrl("");
                        } else {
                            photoReturnUploadBean.setVideoUrl(oldSelectImage.get(k).getVideoUrl());
                        }
                        photoBeanList.add(photoReturnUploadBean);
                    }

                    Debuglog.i("酒店分享修改", "photoReturnBeanList.size()" + photoReturnBeanList.size() + "====oldSelectImage.size()" + oldSelectImage.size());
                    // The update request identifies the sharing by its stored oid and uses the ids
                    // read in onCreate.
                    additionStringMap.put("userId", userId);
                    additionStringMap.put("loginId", loginId);
                    additionStringMap.put("sharingId", msharingObjsBean.oid);
                    additionStringMap.put("photos", new Gson().toJson(photoBeanList));

                    int picNum;
                    // A combined count of exactly 10 is treated as 9; any other count is used as
                    // is. For 4 new uploads plus 6 server photos, picNum is 9. Zero photos stops
                    // publishing with a toast.
                    if (photoReturnBeanList.size() + oldSelectImage.size() == 10) {
                        picNum = 9;
                    } else {
                        picNum = photoReturnBeanList.size() + oldSelectImage.size();
                    }
                    if (picNum < 1) {
                        ToastUtils.showToast(mContext, getResources().getString(com.dorlanor.R.string.sPleaseSet) + getResources().getString(com.dorlanor.R.string.sOnlyPhoto));
                        DialogShowLogic.dimissDialog();
                        break;
                    }
                    // The request is sent only when picNum equals the grid's item count minus one.
                    // With 5 grid cells, picNum must be 4; otherwise the loading-alert toast shows
                    // and nothing is sent.
                    if (picNum == mCustomGridView.getCount() - 1) {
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
                                // The edit share text holds the check-in label and date, followed
                                // by the offer on a new line when one was typed. It does not
                                // include the check-out date.
                                String shareContent;
                                if(editYourOffer.getText().toString().equals("")){
                                shareContent=getString(com.dorlanor.R.string.sHotelCheckIn) + dateStrIn ;
                                }else{
                                    shareContent=getString(com.dorlanor.R.string.sHotelCheckIn) + dateStrIn +",\n"+ editYourOffer.getText().toString();
                                }
                                try {
                                    JSONObject jsonObjectUpdate = new JSONObject(response);
                                    String webPageURL = jsonObjectUpdate.getString("webPageURL");
                                    WechatShareBean mWechatShareBean = new WechatShareBean();
                                    mWechatShareBean.setWebPageURL(webPageURL);
                                    mWechatShareBean.setSharingName(editName.getText().toString());
                                    // The picNum check guarantees at least one photo. When there
                                    // are no new uploads, oldSelectImage holds the first photo, so
                                    // one of the two branches always has an entry.
                                    if (photoReturnBeanList.size() > 0) {
                                        mWechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                    } else {
                                        mWechatShareBean.setUri(oldSelectImage.get(0).getUrl());
                                    }
                                    // The activity is registered with the application under the
                                    // "sharing" tag before the success screen opens.
                                    SynoriaApplication.addDestoryActivity(PublishCampingSharingActivity.this,"sharing");
                                    mWechatShareBean.setSharingContent(shareContent);
                                    Intent intent =new Intent(PublishCampingSharingActivity.this, PublishShareSuccessActivity.class);
                                    intent.putExtra("wechatShareBean", mWechatShareBean);
                                    startActivity(intent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    } else {
                        ToastUtils.showToast(this, getResources().getString(com.dorlanor.R.string.sAlertLoading));
                        DialogShowLogic.dimissDialog();
                        break;
                    }
                } else {

                    // New-sharing path: only this session's uploads count, and exactly 10 is
                    // treated as 9, as in the edit path.
                    int picNum;
                    if (photoReturnBeanList.size() == 10) {
                        picNum = 9;
                    } else {
                        picNum = photoReturnBeanList.size();
                    }
                    if (picNum < 1) {
                        ToastUtils.showToast(mContext, getResources().getString(com.dorlanor.R.string.sPleaseSet) + getResources().getString(com.dorlanor.R.string.sOnlyPhoto));
                        DialogShowLogic.dimissDialog();
                        break;
                    }
                    if (picNum == mCustomGridView.getCount() - 1) {

                        for (int j = 0; j < photoReturnBeanList.size(); j++) {
                            photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                            String photoId = photoReturnBeanList.get(j).getId();
                            long id = Long.parseLong(photoId);
                            photoReturnUploadBean.setPhotoId(id);
                            photoReturnUploadBean.setUrl(photoReturnBeanList.get(j).getPhotoUrl());
                            photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(j).getPhotoCompressUrl());
                            photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(j).getVideoCompression());
                            photoBeanList.add(photoReturnUploadBean);
                        }

                        // These locals shadow the fields and re-read the ids from the settings.
                        String userId = SettingUtil.getInstance().getUserId() + "";
                        String loginId = SettingUtil.getInstance().getLoginId() + "";
                        additionStringMap.put(sharingTypeKey, "6");
                        additionStringMap.put("userId", userId);
                        additionStringMap.put("loginId", loginId);
                        additionStringMap.put("photos", new Gson().toJson(photoBeanList));

                        // The release error callback dismisses the loading dialog.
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
                                String shareContent;
                                if(editYourOffer.getText().toString().equals("")){
                                    // The new-sharing share text has both check-in and check-out
                                    // dates, followed by the offer on its own line when one was
                                    // typed.
                                    shareContent=getString(com.dorlanor.R.string.sHotelCheckIn) + dateStrIn + "," + getString(com.dorlanor.R.string.sHotelCheckOut) + dateStrOut + "\n";
                                }else{
                                    shareContent=getString(com.dorlanor.R.string.sHotelCheckIn) + dateStrIn + "," + getString(com.dorlanor.R.string.sHotelCheckOut) + dateStrOut + "\n"+ editYourOffer.getText().toString();
                                }
                                try {
                                    JSONObject jsonObjectInsert = new JSONObject(response);
                                    String webPageURL = jsonObjectInsert.getString("webPageURL");
                                    // The value is discarded, but a response without "code" throws
                                    // here, so no success screen opens.
                                    jsonObjectInsert.getString("code");
                                    WechatShareBean mWechatShareBean = new WechatShareBean();
                                    mWechatShareBean.setWebPageURL(webPageURL);
                                    mWechatShareBean.setSharingName(editName.getText().toString());
                                    // picNum of at least 1 means this list is non-empty, so this
                                    // branch always sets the image URI.
                                    if (photoReturnBeanList.size() > 0) {
                                        mWechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                    }
                                    mWechatShareBean.setSharingContent(shareContent);
                                    SynoriaApplication.addDestoryActivity(PublishCampingSharingActivity.this,"sharing");
                                    Intent intent =new Intent(PublishCampingSharingActivity.this, PublishShareSuccessActivity.class);
                                    intent.putExtra("wechatShareBean", mWechatShareBean);
                                    startActivity(intent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                        break;
                    } else {
                        ToastUtils.showToast(this, getResources().getString(com.dorlanor.R.string.sAlertLoading));
                        DialogShowLogic.dimissDialog();
                        break;
                    }
                }


            // The offered-places count uses the same capacity dialog type and stores its int value
            // under offerPlace.
            case R.id.tv_places_number_value:
                hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_ROOM_CAPACITY);
                hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                    @Override
                    public void onClickCallback(int id) {
                        switch (id) {
                            case R.id.btn_cancel:
                                hotelSharingDialog.dismiss();
                                break;
                            case R.id.btn_ok: {
                                tvPlaceNumber.setText(hotelSharingDialog.getSelectedValue());
                                additionStringMap.put(offeredPlacesNbKey,  hotelSharingDialog.getSelectedIntValue() + "");
                                hotelSharingDialog.dismiss();
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
                break;
            // The star dialog maps ratings 1 to 5 to labels and any other rating to the no-star
            // label. The raw rating is stored as a string in every case, so 0 is stored as "0".
            case R.id.tv_star_value:

                hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_STAR);
                hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                    @Override
                    public void onClickCallback(int id) {
                        switch (id) {
                            case R.id.btn_cancel:
                                hotelSharingDialog.dismiss();
                                break;
                            case R.id.btn_ok: {
                                int hotelStar=hotelSharingDialog.getRatingStar();
                                if (hotelStar == 1) {
                                    tvStar.setText(com.dorlanor.R.string.sOneStarHotel);
                                } else if (hotelStar == 2) {
                                    tvStar.setText(com.dorlanor.R.string.sTwoStarHotel);
                                } else if (hotelStar == 3) {
                                    tvStar.setText(com.dorlanor.R.string.sThreeStarHotel);
                                } else if (hotelStar == 4) {
                                    tvStar.setText(com.dorlanor.R.string.sFourStarHotel);
                                } else if (hotelStar == 5) {
                                    tvStar.setText(com.dorlanor.R.string.sFiveStarHotel);
                                } else {
                                    tvStar.setText(com.dorlanor.R.string.sNoStarHotel);
                                }
                                additionStringMap.put(starKey, hotelStar + "");
                                hotelSharingDialog.dismiss();
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
                break;
            case R.id.btn_ok:
                // Reads the rating from whichever HotelSharingDialog was created most recently and
                // applies the same star mapping as the star dialog's OK callback.
                int hotelStar=hotelSharingDialog.getRatingStar();
                if (hotelStar == 1) {
                    tvStar.setText(com.dorlanor.R.string.sOneStarHotel);
                } else if (hotelStar == 2) {
                    tvStar.setText(com.dorlanor.R.string.sTwoStarHotel);
                } else if (hotelStar == 3) {
                    tvStar.setText(com.dorlanor.R.string.sThreeStarHotel);
                } else if (hotelStar == 4) {
                    tvStar.setText(com.dorlanor.R.string.sFourStarHotel);
                } else if (hotelStar == 5) {
                    tvStar.setText(com.dorlanor.R.string.sFiveStarHotel);
                } else {
                    tvStar.setText(com.dorlanor.R.string.sNoStarHotel);
                }
                additionStringMap.put(starKey, hotelStar + "");
                hotelSharingDialog.dismiss();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {

            switch (requestCode) {
                case 0:

                    date = (Date) data.getSerializableExtra("date");
                    SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Tools.getAppLocale());
                    dateStrIn = sdfDate.format(date);
                    tvCheckInDate.setText(sdfDate.format(date));
                    if (date != null) {
                        additionStringMap.put(checkInDateKey, dateStrIn + "");
                        isCheckInDateSet=true;
                    }
                    break;
                case 1:
                    date = (Date) data.getSerializableExtra("date");
                    SimpleDateFormat sdfDate1 = new SimpleDateFormat("yyyy-MM-dd", Tools.getAppLocale());
                    dateStrOut = sdfDate1.format(date);
                    tvCheckOutDate.setText(sdfDate1.format(date));
                    if (date != null) {
                        additionStringMap.put(checkOutDateKey, dateStrOut + "");
                        isCheckOutDateSet=true;
                    }
                    break;

            }
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        Bimp.tempSelectBitmap.clear();
    }


    @Override
    public void onClickBack(View v) {
        switch (v.getId())
            {
                case com.dorlanor.R.id.btnBack:
                    createExitDialog(mContext,additionStringMap);
			 break;
             }
        }

        @Override
        public void onBackPressed()
        {
            if(DialogShowLogic.isDialogShowing())
            {
            	DialogShowLogic.dimissDialog();
            }
            else
            {
                createExitDialog(mContext,additionStringMap);
            }
        }

}
