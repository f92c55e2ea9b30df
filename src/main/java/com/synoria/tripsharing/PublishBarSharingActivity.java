/*
 * Lets a user fill in a bar sharing form and then either publish it as a new sharing or update an
 * existing one, chosen by the "isModify" intent extra. As values are picked (from the map screen,
 * calendar, selection dialogs and radio group) they collect in additionStringMap. The publish tap
 * then copies in the text fields, builds the additionInfo JSON and the photos list, and sends the
 * map through HttpUtiils. Photos arrive as EventBus events: uploads as PhotoReturnBean and
 * removals or restores as ImageItem, while the grid shows the shared Bimp.tempSelectBitmap list.
 * In modify mode the form and that shared list are first filled from the sharing held by
 * SynoriaApplication, and a successful response opens PublishShareSuccessActivity with a
 * WechatShareBean.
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
 * Registered with EventBus from onCreate until onDestroy, so the three onEventMainThread handlers
 * only receive events while this screen exists.
 */
public class PublishBarSharingActivity extends PublishBaseActivity implements View.OnClickListener{
    private Context mContext;
    /**
     * Keys of additionStringMap, which becomes the request parameters. The publish code reads
     * several of them back by literal string (shareCategory, checkInTime, address, totalGuest,
     * offerPlace, gender, yourOffer), so each key here must stay equal to its literal there.
     */
    public String sharingTypeKey = "sharingType";
    public String nameKey = "sharingName";
    public String addressKey = "address";
    public String locationXKey = "posX", locationYKey = "posY";
    public String checkInDateKey = "checkInDate";
    public String checkInTimeKey = "checkInTime";
    public String sharingPriceKey = "sharingPrice";
    private String categoryKey = "shareCategory";
    private String totalguestKey = "totalGuest";
    private String offeredPlacesNbKey = "offerPlace";
    private String guestTypeKey = "gender";
    private String yourOfferKey = "yourOffer";
    public String shareInformationKey = "detailedInfo";

    /**
     * Both currency keys receive the same UnitConvert request currency at publish time.
     */
    private String roomPriceCurrencyKey = "totalPriceCurrency";;
    private String sharePriceCurrencyKey = "currency";;


    /**
     * Read in initView. Values 0 to 3 choose the symbol shown beside the price; any other value
     * leaves the unit text as laid out.
     */
    private int currencyID;
    private Date date;
    /**
     * Check-in date as yyyy-MM-dd, set from the calendar result or, in modify mode, from the
     * stored sharing. It is appended to the share text after a successful publish.
     */
    String dateStrIn;
    private float downY;
    private EditText editShareInformation;
    private DelEditText editName, editAddress, editBarSharePrice, editYourOffer;
    private TextView tvCheckInTime, tvPublish, topTitle, tvCategoryValue,
            tvTotalGuestValue, tvOfferedPlacesNbValue, tvSharePriceUnit;
    private TextView tvLocation, tvCheckInDate;
    private RadioGroup rediogroup_resort_guest_type;
    private MyRadioButtonView maleRadioButton,femaleRadioButton,noRadioButton;

    private HotelSharingDialog hotelSharingDialog;
    private String loginId;
    private String userId;
    /**
     * Sharing being edited, taken from SynoriaApplication in onCreate; its oid is sent as
     * sharingId on update.
     */
    private MysharingBean.SharingObjs msharingObjsBean;
    private MysharingBean.AdditionInfo mAdditionInfo;
    private CustomGridView mCustomGridView;
    private ImgGridViewAdapter mAdapter;
    /**
     * Value of the "isModify" extra. Only "yes" selects the update path; any other value publishes
     * a new sharing. It must be present, because onCreate and onClick call equals on it.
     */
    private String isModify;
    /**
     * Images already on the server in modify mode. It is filled from the stored photos JSON, then
     * shrunk or grown by ImageItem events, and sent again with the update.
     */
    private ArrayList<ImageItem> oldSelectImage;
    private PhotoReturnBean.PhotoReturnUploadBean mPhotoReturnUploadBean;
    private List<PhotoReturnBean.PhotoReturnUploadBean> mOidPictureDataList;
    /**
     * Upload list rebuilt on each publish tap and serialized by Gson into the "photos" parameter.
     */
    private List<PhotoReturnBean.PhotoReturnUploadBean> photoBeanList;
    private PhotoReturnBean.PhotoReturnUploadBean photoReturnUploadBean;
    /**
     * Photos uploaded from this screen, appended by PhotoReturnBean events and filtered on
     * publish.
     */
    private List<PhotoReturnBean> photoReturnBeanList = new ArrayList<PhotoReturnBean>();
    /**
     * Locally picked images the user removed. On publish, any uploaded photo whose old URL equals
     * one of their zip paths is dropped.
     */
    private List<ImageItem> cancelPhotoReturnBeanList=new ArrayList<ImageItem>();
    /**
     * Request parameters for the publish or update call. The map is created in initView, so
     * anything that writes to it must run after initView.
     */
    private Map<String,String> additionStringMap;

    /**
     * Guest gender as sent: 0 no limit, 1 male, 2 female, mirrored into the map under the gender
     * key.
     */
    private int typeGuestType=0;

    /**
     * Reused across publish taps. A field is only set when the map holds a non-empty value for it,
     * so values from an earlier tap stay in the bean.
     */
    private SharingJsonBean sharingJsonBean=new SharingJsonBean();

    /**
     * What code posted by the address lookup; it must equal the case 99 in handleMessage below.
     */
    public int GET_ADDRESS = 99;
    // Shows the address resolved on the background handler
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
                default:
                    break;
            }
        }
    };
    /**
     * Only records the Y coordinate of a press. Returning false leaves the touch to the grid, so
     * item clicks still fire.
     */
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    break;
                default:
                    break;
            }
            return false;
        }
    };
    /**
     * isCheckInDateSet gates the check-in time dialog; the other flags are set when their value is
     * picked.
     */
    private boolean isLocationSet = false;
    private boolean isCheckInDateSet = false;
    private boolean isCheckInTimeSet = false;
    /**
     * Passed to the time dialog together with TYPE_SELECT_TIME.
     */
    private boolean isToday = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_bar_sharing);
        mContext = this;
        EventBus.getDefault().register(this);
        initView();
        userId=SettingUtil.getInstance().getUserId()+"";
        loginId=SettingUtil.getInstance().getLoginId()+"";
        msharingObjsBean=SynoriaApplication.getmApplicationSharingObjsBean();
        oldSelectImage=new ArrayList<>();
        // getExtras() and the extra must both be non-null, otherwise this line or the next throws
        // a NullPointerException.
        isModify=this.getIntent().getExtras().getString("isModify");
        if (isModify.equals("yes")&&msharingObjsBean!=null){
            Debuglog.i("发布者修改","发布者修改");
            Gson gson=new Gson();
            // additionInfo is a JSON string inside the stored sharing. It is parsed into
            // AdditionInfo so its address, time, category, counts, gender and offer can prefill
            // the form.
            mAdditionInfo=gson.fromJson(msharingObjsBean.additionInfo,MysharingBean.AdditionInfo.class);
            initModifyView();
            // Seeds the map with every stored value, so an update that touches only some fields
            // still sends the rest. For example, editing just the price still sends the stored
            // checkInDate, posX and posY.
            additionStringMap.put(sharingTypeKey,msharingObjsBean.sharingType);
            additionStringMap.put(nameKey,msharingObjsBean.sharingName);
            additionStringMap.put(addressKey,mAdditionInfo.address);
            additionStringMap.put(locationXKey,msharingObjsBean.x);
            additionStringMap.put(locationYKey,msharingObjsBean.y);
            additionStringMap.put(checkInDateKey,msharingObjsBean.checkInDate);
            additionStringMap.put(checkInTimeKey,mAdditionInfo.checkInTime);
            additionStringMap.put(sharingPriceKey,msharingObjsBean.sharingPrice);
            additionStringMap.put(categoryKey,mAdditionInfo.shareCategory+"");
            additionStringMap.put(totalguestKey,mAdditionInfo.totalGuest);
            additionStringMap.put(offeredPlacesNbKey,mAdditionInfo.offerPlace);
            additionStringMap.put(guestTypeKey,mAdditionInfo.gender);
            additionStringMap.put(yourOfferKey,mAdditionInfo.yourOffer);
            additionStringMap.put(shareInformationKey,msharingObjsBean.detailedInfo);
        }
    }
    /**
     * Fills each view from the stored sharing and rebuilds the image list. Requires
     * msharingObjsBean and mAdditionInfo to be non-null, which onCreate ensures only for the
     * sharing itself.
     */
    private void initModifyView() {
        editName.setText(msharingObjsBean.sharingName);
        editAddress.setText(mAdditionInfo.address);
        // The address lookup from x and y runs as a Runnable on SynoriaApplication.zorroHandler,
        // and its result comes back through handler with GET_ADDRESS. Both x and y must parse as
        // floats.
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                String address = CTopWnd.GetAddressByPosition(Float.parseFloat(msharingObjsBean.x), Float.parseFloat(msharingObjsBean.y));
                handler.sendMessage(handler.obtainMessage(GET_ADDRESS,address));
            }
        });
        tvCheckInDate.setText(msharingObjsBean.checkInDate);
        dateStrIn = msharingObjsBean.checkInDate;
        tvCheckInTime.setText(mAdditionInfo.checkInTime);
        editBarSharePrice.setText(msharingObjsBean.sharingPrice);
        // Category codes 201 to 208 each map to a string resource; any other code leaves the label
        // as it was.
        if (mAdditionInfo.shareCategory==201){
            tvCategoryValue.setText(getResources().getText(com.dorlanor.R.string.sBarCategory201));
        }
        if (mAdditionInfo.shareCategory==202){
            tvCategoryValue.setText(getResources().getText(com.dorlanor.R.string.sBarCategory202));
        }
        if (mAdditionInfo.shareCategory==203){
            tvCategoryValue.setText(getResources().getText(com.dorlanor.R.string.sBarCategory203));
        }
        if (mAdditionInfo.shareCategory==204){
            tvCategoryValue.setText(getResources().getText(com.dorlanor.R.string.sBarCategory204));
        }
        if (mAdditionInfo.shareCategory==205){
            tvCategoryValue.setText(getResources().getText(com.dorlanor.R.string.sBarCategory205));
        }
        if (mAdditionInfo.shareCategory==206){
            tvCategoryValue.setText(getResources().getText(com.dorlanor.R.string.sBarCategory206));
        }
        if (mAdditionInfo.shareCategory==207){
            tvCategoryValue.setText(getResources().getText(com.dorlanor.R.string.sBarCategory207));
        }
        if (mAdditionInfo.shareCategory==208){
            tvCategoryValue.setText(getResources().getText(com.dorlanor.R.string.sBarCategory208));
        }
        // Counts are shown with the sPeople suffix; a stored "3" shows as "3", a space, then that
        // string.
        if (mAdditionInfo.totalGuest!=null){
            tvTotalGuestValue.setText(mAdditionInfo.totalGuest + " " + this.getResources().getText(com.dorlanor.R.string.sPeople));
        }
        if (mAdditionInfo.offerPlace!=null){
            tvOfferedPlacesNbValue.setText(mAdditionInfo.offerPlace + " " + this.getResources().getText(com.dorlanor.R.string.sPeople));
        }
        // Gender "0", "1" and "2" check no-limit, male and female. Checking a button runs the
        // group listener, which writes the gender into the map.
        if (TextUtils.equals(mAdditionInfo.gender, "0")) {
            noRadioButton.setChecked(true);
        }
        if (TextUtils.equals(mAdditionInfo.gender, "1")) {
            maleRadioButton.setChecked(true);
        }
        if (TextUtils.equals(mAdditionInfo.gender, "2")) {
            femaleRadioButton.setChecked(true);
        }
        editYourOffer.setText(mAdditionInfo.yourOffer);
        editShareInformation.setText(msharingObjsBean.detailedInfo);

        mPhotoReturnUploadBean=new PhotoReturnBean.PhotoReturnUploadBean();
        mOidPictureDataList=new ArrayList<>();
        // Each photo entry must hold "url" and "videoUrl". A missing key throws a JSONException
        // that is caught below, so entries read before it are kept and later ones are skipped.
        if (msharingObjsBean.photos!=null){
            String photoId="";
            try {
                JSONArray photos=new JSONArray(msharingObjsBean.photos);
                for (int i=0;i<photos.length();i++){
                    ImageItem mImageItem=new ImageItem();
                    JSONObject jsonObject = photos.getJSONObject(i);
                    String url = (String) jsonObject.get("url");
                    String thumUrl = (String) jsonObject.get("url");
                    String videoUrl = (String) jsonObject.get("videoUrl");
                    mImageItem.setUrl(url);
                    mImageItem.setThumUrl(thumUrl);
                    mImageItem.setPhotoId(photoId);
                    mImageItem.setVideoUrl(videoUrl);
                    // mReedit marks the item as a server photo, so a later ImageItem event for it
                    // changes oldSelectImage instead of the cancel list.
                    mImageItem.setmReedit(true);
                    // An entry with a non-empty videoUrl is marked as a video.
                    if (!videoUrl.equals("")) {
                        mImageItem.setVideo(true);
                    }
                    oldSelectImage.add(mImageItem);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        // The shared Bimp.tempSelectBitmap list is replaced by the server images so the grid
        // adapter shows them. Both lists then hold the same ImageItem objects.
        Bimp.tempSelectBitmap.clear();
        Bimp.tempSelectBitmap.addAll(oldSelectImage);
        // A new adapter replaces the one created in initView.
        mAdapter = new ImgGridViewAdapter(this, 1);
        mCustomGridView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Binds the views, sets the currency unit, wires the gender radio group and the photo grid,
     * and creates additionStringMap. Called from onCreate before any modify data is applied.
     */
    private void initView() {
        topTitle = (MarqueeTextView) findViewById(com.dorlanor.R.id.top_bar_title);
        topTitle.setText(com.dorlanor.R.string.sBarSharing);
        editShareInformation= (EditText) findViewById(R.id.edit_share_information);
        editName = (DelEditText) findViewById(R.id.edit_name);
        editAddress = (DelEditText) findViewById(R.id.edit_address);
        tvLocation = (TextView) findViewById(R.id.tv_loation_value);
        tvCheckInDate = (TextView) findViewById(R.id.tv_check_in_date_value);
        tvCheckInTime = (TextView) findViewById(R.id.tv_check_in_time_value);
        editBarSharePrice = (DelEditText) findViewById(R.id.edit_bar_share_price);
        tvCategoryValue = (TextView) findViewById(R.id.tv_category_value);
        tvTotalGuestValue = (TextView) findViewById(R.id.tv_total_guest_value);
        tvOfferedPlacesNbValue = (TextView) findViewById(R.id.tv_places_number_value);
        rediogroup_resort_guest_type = (RadioGroup) findViewById(R.id.rediogroup_bar_guest_type);
        tvPublish = (TextView) findViewById(R.id.btn_publish);
        tvSharePriceUnit = (TextView) findViewById(R.id.tv_share_price_unit);
        femaleRadioButton = (MyRadioButtonView) findViewById(R.id.female_btn);
        maleRadioButton = (MyRadioButtonView) findViewById(R.id.male_btn);
        noRadioButton = (MyRadioButtonView) findViewById(R.id.no_limit);

        currencyID = SettingUtil.getInstance().getCurrency();
        if (currencyID == 0){
            tvSharePriceUnit.setText("￥");
        }else if (currencyID ==1){
            tvSharePriceUnit.setText("$");
        }else if (currencyID ==2){
            tvSharePriceUnit.setText("€");
        }else if (currencyID ==3){
            tvSharePriceUnit.setText("￡");
        }
        // Any id other than male or female, including -1 when the group is cleared, counts as no
        // limit (0).
        rediogroup_resort_guest_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if ( checkedId== R.id.male_btn) {
                        typeGuestType=1;
                        additionStringMap.put(guestTypeKey,typeGuestType+"");
                } else if (checkedId== R.id.female_btn) {
                        typeGuestType=2;
                        additionStringMap.put(guestTypeKey,typeGuestType+"");
                } else {
                    // default
                        typeGuestType=0;
                    additionStringMap.put(guestTypeKey,typeGuestType+"");
                }
            }
        });
        editYourOffer = (DelEditText) findViewById(R.id.edit_your_offer);
        // Created after the radio listener is set but before initModifyView, the first code that
        // checks a button, so that listener finds a map.
        additionStringMap = new HashMap<>();
        mCustomGridView = (CustomGridView) findViewById(R.id.img_gridview);
        mCustomGridView.setOnTouchListener(listTouchListener);
        // The grid uses 7 columns in landscape and 4 in portrait.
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
                // When the shared list is at CAN_ADD_MAX_COUNT, every cell previews the image at
                // its position. Below that maximum, the last cell opens LocalImageListActivity to
                // add more, and the other cells preview.
                if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
                    Intent intent = new Intent(PublishBarSharingActivity.this, AlbumPreviewActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("isPreview", true);
                    startActivity(intent);
                } else {
                    if (position == mAdapter.getCount() - 1) {
                        Intent intent = new Intent(PublishBarSharingActivity.this, LocalImageListActivity.class);
                        intent.putExtra("style", 9);
                        startActivity(intent);
                        PublishBarSharingActivity.this.overridePendingTransition(com.dorlanor.R.anim.activity_translate_in, com.dorlanor.R.anim.activity_translate_out);
                    } else {
                        Intent intent = new Intent(PublishBarSharingActivity.this, AlbumPreviewActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("isPreview", true);
                        startActivity(intent);
                    }
                }
            }
        });
        setClickListeners();
    }



    /**
     * Every view registered here is dispatched by id in onClick, the publish button included.
     */
    private void setClickListeners() {
        tvLocation.setOnClickListener(this);
        tvCheckInDate.setOnClickListener(this);
        tvCheckInTime.setOnClickListener(this);
        tvCategoryValue.setOnClickListener(this);
        tvTotalGuestValue.setOnClickListener(this);
        tvOfferedPlacesNbValue.setOnClickListener(this);
        tvPublish.setOnClickListener(this);
    }

    /**
     * Receives a photo uploaded from the picker. Non-video photos get an empty video compression,
     * so their video URL is sent as an empty string. Every event, even a null one, resets
     * currState.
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
     * Receives a removed or restored image. Server images (mReedit) are removed from
     * oldSelectImage when mReServer is set and added back otherwise. Locally picked images go into
     * cancelPhotoReturnBeanList, with contains keeping out duplicates.
     */
    @Subscribe
    public void onEventMainThread(ImageItem imageItem) {
        if (imageItem != null) {
            if (imageItem.ismReedit()){
                if (imageItem.ismReServer()){
                    Debuglog.i("取消的回传的照片","用户修改++这个原来服务器的照片减少"+imageItem.getUrl());
                    oldSelectImage.remove(imageItem);
                }else{
                    Debuglog.i("取消的回传的照片","用户修改++这个原来服务器的照片增加"+imageItem.getUrl());
                    oldSelectImage.add(imageItem);
                }
            }else{
                Debuglog.i("取消的回传的照片","这个你上传的照片取消的回传的照片"+imageItem.getSourcePath());
                if(!cancelPhotoReturnBeanList.contains(imageItem)){
                    cancelPhotoReturnBeanList.add(imageItem);
                }
            }
        }
        SynoriaApplication.currState = Consts.STATE_DEFAULT;
    }
    /**
     * Redraws the grid on return, so that changes made to Bimp.tempSelectBitmap while another
     * screen was on top are shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Receives the place picked on the map screen opened from tv_loation_value. The name goes to
     * the label and the coordinates to posX and posY; currState, set when the map opened, is
     * reset.
     */
    @Subscribe
    public void onEventMainThread(SelectPosBean selectPosBean) {
        if (selectPosBean != null) {
            tvLocation.setText(selectPosBean.getName());
            additionStringMap.put(locationXKey, selectPosBean.getX() + "");
            additionStringMap.put(locationYKey, selectPosBean.getY() + "");
            isLocationSet = true;
        }
        SynoriaApplication.currState = Consts.STATE_DEFAULT;

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // currState is set before the map opens and returned to default when a SelectPosBean
            // event arrives.
            case R.id.tv_loation_value:
                SynoriaApplication.currState = Consts.STATE_ADDEXPERIENCE;
                Intent intent = new Intent(mContext, SelectFromMapActivity.class);
                intent.putExtra("isCanSearch",true);
                startActivity(intent);
                break;
            case R.id.tv_check_in_date_value:
                // Passes the last picked date, which is null before the first pick. The result
                // comes back in onActivityResult with request code 0.
                Intent checkInIntent = new Intent(mContext, TripCalendarActivity.class);
                checkInIntent.putExtra("date", date);
                startActivityForResult(checkInIntent, 0);
                break;
            case R.id.btn_publish:
                // Publish checks the required fields in order: name, location label, date, time.
                // The first empty one shows a toast and stops before anything else is written.
                photoBeanList = new ArrayList<>();
                if (TextUtils.isEmpty(editName.getText().toString())) {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseInput)+" " + mContext.getString(com.dorlanor.R.string.sHotelName));
                    return;
                }
                if (TextUtils.isEmpty(tvLocation.getText().toString())) {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet) +" " + mContext.getString(com.dorlanor.R.string.sHotelLocation));
                    return;
                }
                if (TextUtils.isEmpty(tvCheckInDate.getText().toString())) {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet) +" " + mContext.getString(com.dorlanor.R.string.sCheckInDate));
                    return;
                }
                if (TextUtils.isEmpty(tvCheckInTime.getText().toString())) {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet) +" " + mContext.getString(com.dorlanor.R.string.sSportCheckInTime));
                    return;
                }
                // Text fields are copied into the map only now, so typing needs no listeners.
                additionStringMap.put(nameKey,editName.getText().toString());
                additionStringMap.put(addressKey,editAddress.getText().toString());
                additionStringMap.put(sharingPriceKey,editBarSharePrice.getText().toString());
                additionStringMap.put(shareInformationKey,editShareInformation.getText().toString());
                additionStringMap.put(yourOfferKey,editYourOffer.getText().toString());
                additionStringMap.put(sharePriceCurrencyKey, UnitConvert.getRequestCurrencyStr());
                additionStringMap.put(roomPriceCurrencyKey, UnitConvert.getRequestCurrencyStr());
                // Drops uploaded photos that the user removed: an uploaded photo whose old URL
                // equals a cancelled item's zip path is removed. The i-- keeps the index on the
                // item that shifted into its place.
                for (int i=0;i<photoReturnBeanList.size();i++){
                    for (int j=0;j<cancelPhotoReturnBeanList.size();j++){
                        if (photoReturnBeanList.get(i).getOldUrl().equals(cancelPhotoReturnBeanList.get(j).getZipPath())){
                            photoReturnBeanList.remove(i);
                            i--;
                            break;
                        }
                    }
                }for (int i=0; i<photoReturnBeanList.size(); i++) {
                    for (int j=photoReturnBeanList.size()-1; j>i; j--) {  //从后往前遍历.
                        if (photoReturnBeanList.get(i).getId().equals(photoReturnBeanList.get(j).getId())) {
                            photoReturnBeanList.remove(i);  //如果发现两个id是相等的,就删除前面的一个.
                            i--;
                            break;
                        }
                    }
                }
                // Each value is copied to the bean only when present and non-empty. The bean is
                // then serialized as the additionInfo parameter, alongside the flat keys.
                if (additionStringMap.get("shareCategory") != null && !additionStringMap.get("shareCategory").equals("")){
                    sharingJsonBean.setShareCategory(additionStringMap.get("shareCategory").toString());
                }
                if (additionStringMap.get("checkInTime") != null && !additionStringMap.get("checkInTime").equals("")){
                    sharingJsonBean.setCheckInTime(additionStringMap.get("checkInTime").toString());
                }
                if (additionStringMap.get("address") != null && !additionStringMap.get("address").equals("")){
                    sharingJsonBean.setAddress(additionStringMap.get("address").toString());
                }
                if (additionStringMap.get("totalPrice") != null && !additionStringMap.get("totalPrice").equals("")){
                    sharingJsonBean.setTotalPrice(additionStringMap.get("totalPrice").toString());
                }
                if (additionStringMap.get("totalPriceCurrency") != null && !additionStringMap.get("totalPriceCurrency").equals("")){
                    sharingJsonBean.setTotalPriceCurrency(additionStringMap.get("totalPriceCurrency").toString());
                }
                if (additionStringMap.get("star") != null && !additionStringMap.get("star").equals("")){
                    sharingJsonBean.setStar(additionStringMap.get("star").toString());
                }
                if (additionStringMap.get("totalGuest") != null && !additionStringMap.get("totalGuest").equals("")){
                    sharingJsonBean.setTotalGuest(additionStringMap.get("totalGuest").toString());
                }
                if (additionStringMap.get("offerPlace") != null && !additionStringMap.get("offerPlace").equals("")){
                    sharingJsonBean.setOfferPlace(additionStringMap.get("offerPlace").toString());
                }
                if (additionStringMap.get("gender") != null && !additionStringMap.get("gender").equals("")){
                    sharingJsonBean.setGender(additionStringMap.get("gender").toString());
                }
                if (additionStringMap.get("bedtype") != null && !additionStringMap.get("bedtype").equals("")){
                    sharingJsonBean.setBedtype(additionStringMap.get("bedtype").toString());
                }
                if (additionStringMap.get("roomName") != null && !additionStringMap.get("roomName").equals("")){
                    sharingJsonBean.setRoomName(additionStringMap.get("roomName").toString());
                }
                if (additionStringMap.get("roomSurface") != null && !additionStringMap.get("roomSurface").equals("")){
                    sharingJsonBean.setRoomSurface(additionStringMap.get("roomSurface").toString());
                }
                if (additionStringMap.get("roomSurfaceUnit") != null && !additionStringMap.get("roomSurfaceUnit").equals("")){
                    sharingJsonBean.setRoomSurfaceUnit(additionStringMap.get("roomSurfaceUnit").toString());
                }
                if (additionStringMap.get("freeBreakfast") != null && !additionStringMap.get("freeBreakfast").equals("")){
                    sharingJsonBean.setFreeBreakfast(additionStringMap.get("freeBreakfast").toString());
                }
                if (additionStringMap.get("yourOffer") != null && !additionStringMap.get("yourOffer").equals("")){
                    sharingJsonBean.setYourOffer(additionStringMap.get("yourOffer").toString());
                }
                additionStringMap.put("additionInfo", new Gson().toJson(sharingJsonBean));
                // Update path: new uploads and the remaining server images are merged into one
                // photos list.
                if (isModify.equals("yes")){
                    for (int i=0;i<photoReturnBeanList.size();i++){
                        photoReturnUploadBean=new PhotoReturnBean.PhotoReturnUploadBean();
                        String photoId=photoReturnBeanList.get(i).getId();
                        // Photo ids must be numeric strings; Long.parseLong throws a
                        // NumberFormatException otherwise.
                        photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
                        photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
                        photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
                        photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
                        photoBeanList.add(photoReturnUploadBean);
                    }
                    for (int i=0;i<oldSelectImage.size();i++){
                        photoReturnUploadBean=new PhotoReturnBean.PhotoReturnUploadBean();
                        String photoId=oldSelectImage.get(i).getPhotoId();
                        // An empty server photo id is sent as the fixed id 888.
                        if (photoId.equals("")){
                            photoReturnUploadBean.setPhotoId(888L);
                        }else{
                            photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
                        }
                        photoReturnUploadBean.setUrl(oldSelectImage.get(i).getUrl());
                        photoReturnUploadBean.setThumUrl(oldSelectImage.get(i).getThumUrl());
                        // A null video URL is sent as an empty string.
                        if (oldSelectImage.get(i).getVideoUrl()==null){
                            photoReturnUploadBean.setVideoUrl("");
                        }else{
                            photoReturnUploadBean.setVideoUrl(oldSelectImage.get(i).getVideoUrl());
                        }
                        photoBeanList.add(photoReturnUploadBean);
                    }
                    Debuglog.i("酒店分享修改","photoReturnBeanList.size()"+photoReturnBeanList.size()+"===="+"oldSelectImage.size()"+oldSelectImage.size());
                    additionStringMap.put("userId",userId);
                    additionStringMap.put("loginId",loginId);
                    additionStringMap.put("sharingId",msharingObjsBean.oid);
                    additionStringMap.put("photos", new Gson().toJson(photoBeanList));
                    // The progress dialog opens before the count checks, so each early exit below
                    // dismisses it.
                    DialogShowLogic.showDialog(this,"",false);
                    // Total of new and server photos, with exactly 10 counted as 9. For example, 4
                    // new and 6 server photos give 9, while 3 and 2 give 5.
                    int picNum=photoReturnBeanList.size()+oldSelectImage.size()==10?9:photoReturnBeanList.size()+oldSelectImage.size();
                    if (picNum<1){
                        ToastUtils.showToast(mContext,getResources().getString(com.dorlanor.R.string.sPleaseSet)+getResources().getString(com.dorlanor.R.string.sOnlyPhoto));
                        DialogShowLogic.dimissDialog();
                        return;
                    }
                    // The request is sent only when that count equals the grid's item count minus
                    // one; for example, 5 photos need a grid count of 6. Otherwise a loading toast
                    // is shown, nothing is sent, and publish must be tapped again.
                    if (picNum==mCustomGridView.getCount()-1){
                        HttpUtiils.queryTripSharingUpdate(additionStringMap, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Debuglog.i("PublishSportSharingActivity修改","失敗");
                                DialogShowLogic.dimissDialog();
                            }
                            @Override
                            public void onResponse(String response, int id) {
                                DialogShowLogic.dimissDialog();
                                Debuglog.i("PublishSportSharingActivity修改","成功"+response);
                                String shareContent;
                                // Share text is the check-in label and date, followed by a comma,
                                // a newline and the offer when one was typed.
                                if (editYourOffer.getText().toString().equals("")) {
                                    shareContent = getString(com.dorlanor.R.string.sHotelCheckIn) + dateStrIn;
                                } else {
                                    shareContent = getString(com.dorlanor.R.string.sHotelCheckIn) + dateStrIn + ",\n" + editYourOffer.getText().toString();
                                }
                                try {
                                    JSONObject jsonObject=new JSONObject(response);
                                    String webPageURL=jsonObject.getString("webPageURL");
                                    WechatShareBean mWechatShareBean=new WechatShareBean();
                                    mWechatShareBean.setWebPageURL(webPageURL);
                                    mWechatShareBean.setSharingName(editName.getText().toString());
                                    // The cover image is the first new upload's compressed URL, or
                                    // else the first server image URL.
                                    if (photoReturnBeanList.size() > 0) {
                                        mWechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                    } else {
                                        mWechatShareBean.setUri(oldSelectImage.get(0).getUrl());
                                    }
                                    // Registers this screen under "sharing" through
                                    // addDestoryActivity before opening the success screen.
                                    SynoriaApplication.addDestoryActivity(PublishBarSharingActivity.this, "sharing");
                                    mWechatShareBean.setSharingContent(shareContent);
                                    Intent intent = new Intent(PublishBarSharingActivity.this, PublishShareSuccessActivity.class);
                                    intent.putExtra("wechatShareBean", mWechatShareBean);
                                    startActivity(intent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }else {
                        ToastUtils.showToast(this, getResources().getString(com.dorlanor.R.string.sAlertLoading));
                        DialogShowLogic.dimissDialog();
                    }
                }else{
                    // New sharing: only photos uploaded from this screen are sent.
                    for (int i=0;i<photoReturnBeanList.size();i++){
                        photoReturnUploadBean=new PhotoReturnBean.PhotoReturnUploadBean();
                        String photoId=photoReturnBeanList.get(i).getId();
                        photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
                        photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
                        photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
                        photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
                        photoBeanList.add(photoReturnUploadBean);
                    }
                    // Same mapping as the update path: a count of exactly 10 becomes 9.
                    int  picNum = photoReturnBeanList.size() == 10 ? 9 : photoReturnBeanList.size();
                    if (picNum < 1) {
                        ToastUtils.showToast(mContext, getResources().getString(com.dorlanor.R.string.sPleaseSet) + getResources().getString(com.dorlanor.R.string.sOnlyPhoto));
                        DialogShowLogic.dimissDialog();
                        return;
                    }
                    if (picNum == mCustomGridView.getCount() - 1) {
                        String userId = SettingUtil.getInstance().getUserId() + "";
                        String loginId = SettingUtil.getInstance().getLoginId() + "";
                        // Gender and sharing type 12 are set here, and the user and login ids are
                        // read again from SettingUtil.
                        additionStringMap.put(guestTypeKey,typeGuestType+"");
                        additionStringMap.put("sharingType", 12+"");
                        additionStringMap.put("userId", userId);
                        additionStringMap.put("loginId", loginId);
                        additionStringMap.put("photos", new Gson().toJson(photoBeanList));
                        HttpUtiils.queryTripSharingRelease(additionStringMap, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Debuglog.i("PublishBarSharingActivity", "onError");
                                DialogShowLogic.dimissDialog();
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                Debuglog.i("PublishBarSharingActivity上传", "response" + response);
                                DialogShowLogic.dimissDialog();
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // The success screen opens only when the response code is "1";
                                    // other codes just close the dialog. The cover is the first
                                    // upload, which the count check required to exist.
                                    if (jsonObject.getString("code").equals("1")) {
                                        String shareContent;
                                        if (editYourOffer.getText().toString().equals("")) {
                                            shareContent = getString(com.dorlanor.R.string.sHotelCheckIn) + dateStrIn;
                                        } else {
                                            shareContent = getString(com.dorlanor.R.string.sHotelCheckIn) + dateStrIn + "\n" + editYourOffer.getText().toString();
                                        }
                                        String webPageURL = jsonObject.getString("webPageURL");
                                        WechatShareBean mWechatShareBean = new WechatShareBean();
                                        mWechatShareBean.setWebPageURL(webPageURL);
                                        mWechatShareBean.setSharingName(editName.getText().toString());
                                        mWechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                        mWechatShareBean.setSharingContent(shareContent);
                                        SynoriaApplication.addDestoryActivity(PublishBarSharingActivity.this, "sharing");
                                        Intent intent = new Intent(PublishBarSharingActivity.this, PublishShareSuccessActivity.class);
                                        intent.putExtra("wechatShareBean", mWechatShareBean);
                                        startActivity(intent);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }else {
                        ToastUtils.showToast(this, getResources().getString(com.dorlanor.R.string.sAlertLoading));
                        DialogShowLogic.dimissDialog();
                    }
                }
                break;
            case R.id.tv_check_in_time_value:
                // The time picker needs a date first; isToday is passed on to the dialog.
                if (isCheckInDateSet) {
                    hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_SELECT_TIME, isToday);
                    hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                        @Override
                        public void onClickCallback(int id) {
                            if (id == R.id.btn_ok) {
                                // Only OK writes the time, but the dialog closes on any button and
                                // the time flag is set either way.
                                tvCheckInTime.setText(hotelSharingDialog.getDateTextInfo());
                                additionStringMap.put(checkInTimeKey, hotelSharingDialog.getDateTextInfo());
                            }
                            hotelSharingDialog.dismiss();
                            isCheckInTimeSet = true;
                        }
                    });
                } else {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet) +" " + mContext.getString(com.dorlanor.R.string.sSportCheckInDate));
                }
                break;
            case R.id.tv_category_value:
                // On OK, the category label is shown and its int value, not the label, is stored
                // under shareCategory.
                hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_BAR_CATEGORY);
                hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                    @Override
                    public void onClickCallback(int id) {
                        switch (id) {
                            case R.id.btn_cancel:
                                hotelSharingDialog.dismiss();
                                break;
                            case R.id.btn_ok:
                                tvCategoryValue.setText(hotelSharingDialog.getSelectedValue());
                                additionStringMap.put(categoryKey, hotelSharingDialog.getSelectedIntValue() + "");
                                hotelSharingDialog.dismiss();
                                break;
                        }
                    }
                });
                break;
            case R.id.tv_total_guest_value:
                // The same capacity dialog serves total guests here and offered places below; only
                // the target label and key differ.
                hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_ROOM_CAPACITY);
                hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                    @Override
                    public void onClickCallback(int id) {
                        switch (id) {
                            case R.id.btn_cancel:
                                hotelSharingDialog.dismiss();
                                break;
                            case R.id.btn_ok:
                                tvTotalGuestValue.setText(hotelSharingDialog.getSelectedValue());
                                additionStringMap.put(totalguestKey, hotelSharingDialog.getSelectedIntValue() + "");
                                hotelSharingDialog.dismiss();
                                break;
                        }
                    }
                });
                break;
            case R.id.tv_places_number_value:
                // Same dialog type as total guests; the selected int value goes under offerPlace.
                hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_ROOM_CAPACITY);
                hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                    @Override
                    public void onClickCallback(int id) {
                        switch (id) {
                            case R.id.btn_cancel:
                                hotelSharingDialog.dismiss();
                                break;
                            case R.id.btn_ok:
                                tvOfferedPlacesNbValue.setText(hotelSharingDialog.getSelectedValue());
                                additionStringMap.put(offeredPlacesNbKey, hotelSharingDialog.getSelectedIntValue() + "");
                                hotelSharingDialog.dismiss();
                                break;
                        }
                    }
                });
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        Bimp.tempSelectBitmap.clear();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            switch (requestCode) {
                case 0: {
                    // isToday is set each time a date is picked, and is true only when the picked
                    // date is today's full date.
                    date = (Date) data.getSerializableExtra("date");
                    SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Tools.getAppLocale());
                    // Dates are stored and sent as yyyy-MM-dd.
                    dateStrIn = sdfDate.format(date);
                    isToday = dateStrIn.equals(sdfDate.format(new Date()));
                    tvCheckInDate.setText(sdfDate.format(date));
                    if (date != null) {
                        // The check-in date key and the flag that unlocks the time picker are only
                        // set for a non-null date.
                        additionStringMap.put(checkInDateKey, dateStrIn);
                        isCheckInDateSet = true;
                    }
                }
                break;
            }
        }
    }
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
        if (DialogShowLogic.isDialogShowing()){
            DialogShowLogic.dimissDialog();
        }else {
            createExitDialog(mContext, additionStringMap);
        }
    }
}
