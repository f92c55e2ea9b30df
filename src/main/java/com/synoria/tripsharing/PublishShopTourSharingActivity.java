/*
 * Builds and submits a shop-tour sharing post, either as a new post or as an edit of an existing
 * one when the intent extra "isModify" is "yes" and the application holds a sharing object. Form
 * values collect in additionStringMap under request parameter names: text fields are copied at
 * publish time, while dialogs, the calendar result, the guest radio group and map-position events
 * write into the map as they happen. Photos come in through EventBus: upload results land in
 * photoReturnBeanList, and removals land in cancelPhotoReturnBeanList or change oldSelectImage. On
 * publish, required fields are checked in a fixed order, the photo lists are reconciled, the extra
 * fields are packed into a JSON string, and then an update or a release request is sent; a
 * successful reply opens the success screen. The grid uses the static Bimp.tempSelectBitmap list,
 * which is filled in edit mode and cleared when the activity is destroyed.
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
 * Screen for publishing or editing a shop-tour sharing; it handles its own view clicks through
 * onClick and receives photo, image-removal and position events on the main thread while
 * registered with EventBus.
 */
public class PublishShopTourSharingActivity extends PublishBaseActivity implements View.OnClickListener{
    private Context mContext;
    private MarqueeTextView topTitle;
    private EditText editShareInformation;
    private DelEditText editName,editAddress,editSharePrice,editYourOffer;
    private TextView tvLocation;
    private TextView tvCheckInDate;
    private TextView tvCategoryValue;
    private TextView tvTotalGuestValue;
    private TextView tvOfferedPlacesNbValue;
    private TextView tvPublish;
    private TextView tvCheckInTime,tvSharePriceUnit;

    /**
     * Each key string below is the parameter name a value is stored under in additionStringMap,
     * and that map is sent as the request parameters.
     */
    public String sharingTypeKey = "sharingType";
    public String nameKey = "sharingName";
    public String addressKey = "address";//地址是人为写的
    public String locationXKey = "posX";
    public String locationYKey = "posY";
    public String checkInDateKey = "checkInDate";
    public String checkInTimeKey = "checkInTime";
    public String sharingPriceKey = "sharingPrice";
    private String categoryKey = "shareCategory";
    private String totalguestKey = "totalGuest";
    private String offeredPlacesNbKey = "offerPlace";
    private String guestTypeKey = "gender";

    private String yourOfferKey = "yourOffer";
    public String shareInformationKey = "detailedInfo";

    public String totalPriceKey = "totalPrice";
    private String roomPriceCurrencyKey = "totalPriceCurrency";
    private String sharePriceCurrencyKey = "currency";

    /**
     * Holds every request parameter for the publish or update call. It is created in initView, so
     * nothing may write to it before initView runs. It is also handed to createExitDialog when the
     * user backs out.
     */
    private Map<String,String> additionStringMap;
    /**
     * Currency setting read in initView: 0 to 3 choose the ¥, $, € and £ symbols, and any other
     * value leaves the unit label as the layout has it.
     */
    private int currencyID;
    /**
     * Reused for every picker (time, category, total guests, places); each click replaces it, and
     * the callbacks read the selection from whichever dialog is current.
     */
    private HotelSharingDialog hotelSharingDialog;
    /**
     * Sent as a string under the "gender" key; the radio listener keeps it in step with the
     * checked button.
     */
    private int typeGuestType = 0;//0表示不限 1表示男 2表示女

    private RadioGroup rediogroupShopTourGuestType;
    private MyRadioButtonView femaleRadioButton, maleRadioButton, noRadioButton;
    private String userId,loginId;
    /**
     * Last check-in date returned by the calendar. It is null until the first pick and is passed
     * back to the calendar as its starting value.
     */
    private Date date;
    /**
     * Check-in date as a year-month-day string. It is placed at the end of the share text built
     * after a successful request.
     */
    public String dateStrIn;
    /**
     * Message code shared by the address lookup in initModifyView and the handler's case 99.
     */
    public int GET_ADDRESS = 99;
    /**
     * Builds the JSON stored under "additionInfo". It lives as long as the activity, so a field
     * set on an earlier publish click keeps its value when a later click finds that key empty.
     */
    private SharingJsonBean sharingJsonBean = new SharingJsonBean();
    private CustomGridView mCustomGridView;
    private ImgGridViewAdapter mAdapter;
    /**
     * Created without a looper argument, so it runs on the thread that builds the activity. It
     * takes the address string that initModifyView resolves on another thread and shows it in the
     * location field; a null result leaves the field unchanged.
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
                default:
                    break;
            }
        }
    };

    /**
     * Read from the intent extras in onCreate. Only the exact value "yes" selects the edit paths,
     * and the extra must be present because equals is called on it directly.
     */
    private String isModify;
    /**
     * Sharing being edited, taken from an application-level holder; when it is null, onCreate
     * treats the screen as a new post.
     */
    private MysharingBean.SharingObjs msharingObjsBean ;
    private MysharingBean.AdditionInfo mAdditionInfo;
    /**
     * Server-side photos of the post being edited. Each one is rebuilt from the stored photos
     * JSON, and ImageItem events remove items from this list or put them back.
     */
    private ArrayList<ImageItem> oldSelectImage;//同图片选择路径
    private PhotoReturnBean.PhotoReturnUploadBean mPhotoReturnUploadBean;
    private  List<PhotoReturnBean.PhotoReturnUploadBean> mOidPictureDataList;
    private PhotoReturnBean.PhotoReturnUploadBean photoReturnUploadBean;
    /**
     * Upload entries sent as the "photos" JSON; the list is rebuilt from scratch on every publish
     * click.
     */
    private List<PhotoReturnBean.PhotoReturnUploadBean> photoBeanList;
    /**
     * Y position of the last touch-down on the photo grid, recorded by listTouchListener.
     */
    private float downY;
    //监听发布信息是否完整
    private boolean isLocationSet = false, isCheckInDateSet = false, isCheckInTimeSet = false,isToday = false;


    /**
     * Sets up the views and data for either mode. initView must run before the edit branch,
     * because it creates additionStringMap and the radio listener that the branch relies on.
     * Registering with EventBus here pairs with unregistering in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_shop_tour_sharing);
        mContext = this;
        EventBus.getDefault().register(this);
        // Both ids are turned into strings by concatenation so they can go straight into the
        // request map.
        userId = SettingUtil.getInstance().getUserId()+"";
        loginId = SettingUtil.getInstance().getLoginId()+"";

        msharingObjsBean = SynoriaApplication.getmApplicationSharingObjsBean();

        oldSelectImage = new ArrayList<>();
        initView();
        //判断是否是修改页面，传递条件
         isModify = getIntent().getExtras().getString("isModify");
        // Edit mode needs both the "yes" flag and a stored sharing object; otherwise the form
        // starts empty and publishing takes the release path.
        if (isModify.equals("yes")&&msharingObjsBean!=null) {
            Debuglog.i("发布者修改","发布者修改");
            //附加信息
            mAdditionInfo = new Gson().fromJson(msharingObjsBean.additionInfo, MysharingBean.AdditionInfo.class);
            initModifyView();
            //append
            additionStringMap.put(sharingTypeKey,msharingObjsBean.sharingType);
            additionStringMap.put(nameKey,msharingObjsBean.sharingName);
            additionStringMap.put(addressKey,mAdditionInfo.address);
            additionStringMap.put(locationXKey,msharingObjsBean.x);
            additionStringMap.put(locationYKey,msharingObjsBean.y);
            additionStringMap.put(checkInDateKey,msharingObjsBean.checkInDate);
            additionStringMap.put(checkInTimeKey,mAdditionInfo.checkInTime);
            additionStringMap.put(sharingPriceKey,msharingObjsBean.sharingPrice);
            // shareCategory is numeric on AdditionInfo; appending "" stores it as its decimal
            // string, the same form the category dialog writes.
            additionStringMap.put(categoryKey,mAdditionInfo.shareCategory+"");
            additionStringMap.put(totalguestKey,mAdditionInfo.totalGuest);
            additionStringMap.put(offeredPlacesNbKey,mAdditionInfo.offerPlace);
            additionStringMap.put(guestTypeKey,mAdditionInfo.gender);
            additionStringMap.put(yourOfferKey,mAdditionInfo.yourOffer);
            additionStringMap.put(shareInformationKey,msharingObjsBean.detailedInfo);
            // The check-in date is seeded, and dateStrIn starts from it until a new date is picked.
            dateStrIn = msharingObjsBean.checkInDate;
            // The stored currency is seeded here, and the publish step does not overwrite it in
            // edit mode.
            additionStringMap.put(sharePriceCurrencyKey,msharingObjsBean.currency);
        }
    }
    /**
     * Fills every widget from the sharing being edited, resolves the location name on another
     * thread, and rebuilds the photo grid from the stored photos JSON.
     */
    private void initModifyView() {
        editName.setText(msharingObjsBean.sharingName);
        editAddress.setText(mAdditionInfo.address);
        // The address lookup runs on the application's zorroHandler thread and posts its result
        // back through handler. The x and y fields are strings, so a non-numeric value throws
        // NumberFormatException inside the runnable and the location stays blank.
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                String address = CTopWnd.GetAddressByPosition(Float.parseFloat(msharingObjsBean.x), Float.parseFloat(msharingObjsBean.y));
                handler.sendMessage(handler.obtainMessage(GET_ADDRESS, address));
            }
        });
        tvCheckInDate.setText(msharingObjsBean.checkInDate);
        tvCheckInTime.setText(mAdditionInfo.checkInTime);
        editSharePrice.setText(msharingObjsBean.sharingPrice);
        tvSharePriceUnit.setText(UnitConvert.getPriceString(msharingObjsBean.currency));
        // Categories 1 to 7 each select their own label string; any other number leaves the
        // category label unchanged.
        if(mAdditionInfo.shareCategory==1)
        {
            tvCategoryValue.setText(getResources().getText (com.dorlanor.R.string.sVisitTourCategory1));
        }
        if(mAdditionInfo.shareCategory==2)
        {
            tvCategoryValue.setText(getResources().getText(com.dorlanor.R.string.sVisitTourCategory2));
        }
        if(mAdditionInfo.shareCategory==3)
        {
            tvCategoryValue.setText(getResources().getText(com.dorlanor.R.string.sVisitTourCategory3));
        }
        if(mAdditionInfo.shareCategory==4)
        {
            tvCategoryValue.setText(getResources().getText(com.dorlanor.R.string.sVisitTourCategory4));
        }
        if(mAdditionInfo.shareCategory==5)
        {
            tvCategoryValue.setText(getResources().getText(com.dorlanor.R.string.sVisitTourCategory5));
        }
        if(mAdditionInfo.shareCategory==6)
        {
            tvCategoryValue.setText(getResources().getText(com.dorlanor.R.string.sVisitTourCategory6));
        }
        if(mAdditionInfo.shareCategory==7)
        {
            tvCategoryValue.setText(getResources().getText(com.dorlanor.R.string.sVisitTourCategory7));
        }
        // The count and the people label are joined with a space; for example, totalGuest "3"
        // shows as "3" followed by a space and the label.
        if (mAdditionInfo.totalGuest!=null){
            tvTotalGuestValue.setText(mAdditionInfo.totalGuest + " " + getResources().getText(com.dorlanor.R.string.sPeople));
        }
        if (mAdditionInfo.offerPlace!=null){
            tvOfferedPlacesNbValue.setText(mAdditionInfo.offerPlace + " " + getResources().getText(com.dorlanor.R.string.sPeople));
        }
        // Gender "0", "1" and "2" check the no-limit, male and female buttons. Checking a button
        // fires the radio listener, which also writes guestTypeKey to the map.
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
        //图片
        mPhotoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
        mOidPictureDataList = new ArrayList<PhotoReturnBean.PhotoReturnUploadBean>();
        // Each element of the photos array must have "url" and "videoUrl" keys. A missing key
        // throws JSONException, which ends the loop, so items already added are kept and the rest
        // are skipped.
        if(msharingObjsBean.photos!=null) {
            String photoId = "";

            try {
                JSONArray photos = new JSONArray(msharingObjsBean.photos);
                for (int i = 0; i < photos.length(); i++) {
                    ImageItem mImageItem = new ImageItem();
                    JSONObject jsonObject = photos.getJSONObject(i);
                    String url = (String) jsonObject.get("url");
                    // The thumbnail URL is filled from the same "url" value as the full image.
                    String thumUrl = (String) jsonObject.get("url");
                    String videoUrl = (String) jsonObject.get("videoUrl");
                    mImageItem.setUrl(url);
                    mImageItem.setThumUrl(thumUrl);
                    // Every rebuilt item gets an empty photoId, so at publish time each one takes
                    // the empty-id branch of the server-photo loop.
                    mImageItem.setPhotoId(photoId);
                    mImageItem.setVideoUrl(videoUrl);
                    // The re-edit flag marks the item as one of the server's photos, so an
                    // ImageItem event for it updates oldSelectImage rather than the cancel list.
                    mImageItem.setmReedit(true);
                    // A non-empty videoUrl marks the item as a video.
                    if (!videoUrl.equals("")) {
                        mImageItem.setVideo(true);
                    }

                    oldSelectImage.add(mImageItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The static selection list is replaced with the server photos, and a new adapter is
        // attached so the grid shows them. Because the list is static, onDestroy clears it again.
        Bimp.tempSelectBitmap.clear();
        Bimp.tempSelectBitmap.addAll(oldSelectImage);
        mAdapter = new ImgGridViewAdapter(this,1);
        mCustomGridView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Unregisters from EventBus and empties the static selection list, so the next screen that
     * uses Bimp starts with no photos.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        Bimp.tempSelectBitmap.clear();
    }

    /**
     * Looks up all views, sets the currency symbol, installs the guest-type listener, creates the
     * parameter map, wires the click handlers, and sets up the photo grid and its item clicks.
     */
    private void initView() {
        topTitle = (MarqueeTextView)findViewById(com.dorlanor.R.id.top_bar_title);
        topTitle.setText(com.dorlanor.R.string.sShopTourSharing);
        editShareInformation = (EditText)findViewById(R.id.edit_share_information);
        editName = (DelEditText)findViewById(R.id.edit_name);
        editAddress = (DelEditText)findViewById(R.id.edit_address);
        tvLocation = (TextView)findViewById(R.id.tv_loation_value);
        tvCheckInDate = (TextView)findViewById(R.id.tv_check_in_date_value);
        tvCheckInTime = (TextView)findViewById(R.id.tv_check_in_time_value);
        editSharePrice = (DelEditText)findViewById(R.id.edit_share_price);
        tvCategoryValue = (TextView)findViewById(R.id.tv_category_value);
        tvTotalGuestValue = (TextView)findViewById(R.id.tv_total_guest_value);
        tvOfferedPlacesNbValue = (TextView)findViewById(R.id.tv_places_number_value);
        tvPublish = (TextView)findViewById(R.id.btn_publish);
        tvSharePriceUnit = (TextView)findViewById(R.id.tv_share_price_unit);

        // The symbol comes from the app-wide currency setting. In edit mode, initModifyView later
        // replaces it with the symbol of the sharing's own currency.
        currencyID = SettingUtil.getInstance().getCurrency();
        if (currencyID == 0){
            tvSharePriceUnit.setText("￥");
        } else if (currencyID == 1){
            tvSharePriceUnit.setText("$");
        } else if (currencyID == 2){
            tvSharePriceUnit.setText("€");
        }else if (currencyID == 3){
            tvSharePriceUnit.setText("￡");
        }

        femaleRadioButton = (MyRadioButtonView) findViewById(R.id.female_btn);
        maleRadioButton = (MyRadioButtonView) findViewById(R.id.male_btn);
        noRadioButton = (MyRadioButtonView) findViewById(R.id.no_limit);

        rediogroupShopTourGuestType = (RadioGroup) findViewById(R.id.rediogroup_shop_tour_guest_type);
        // male_btn maps to 1, female_btn to 2, and any other id, including no_limit, to 0; the
        // value is stored as a string under "gender". The listener uses additionStringMap, which
        // is created further down in this method, and no button changes before that point.
        rediogroupShopTourGuestType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.male_btn) {
                    typeGuestType = 1;
                    additionStringMap.put(guestTypeKey, typeGuestType+"");
                }
                else if(checkedId == R.id.female_btn){
                    typeGuestType = 2;
                    additionStringMap.put(guestTypeKey, typeGuestType+"");
                }
                else{
                    typeGuestType = 0;
                    additionStringMap.put(guestTypeKey, typeGuestType+"");
                }
            }
        });
        editYourOffer = (DelEditText)findViewById(R.id.edit_your_offer);

        additionStringMap = new HashMap<String , String>();
        setClickListeners();
        mCustomGridView = (CustomGridView) this.findViewById(R.id.img_gridview);
        // The touch listener only records the touch-down Y and returns false, so the grid still
        // receives its clicks and scrolling.
        mCustomGridView.setOnTouchListener(listTouchListener);
        // The grid uses 7 columns in landscape and 4 in portrait.
        if (Tools.isLandscape(this)) {
            mCustomGridView.setNumColumns(7);
        } else {
            mCustomGridView.setNumColumns(4);
        }
        mAdapter = new ImgGridViewAdapter(this,1);
        mCustomGridView.setAdapter(mAdapter);
        mCustomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // When the selection already holds Bimp.CAN_ADD_MAX_COUNT items, every cell opens
                // the preview. Otherwise the last cell opens the local image list and any other
                // cell opens the preview at its position.
                if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
                    Intent intent = new Intent(PublishShopTourSharingActivity.this, AlbumPreviewActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("isPreview", true);
                    startActivity(intent);
                } else if (position == mAdapter.getCount() - 1) {
                    Intent intent = new Intent(PublishShopTourSharingActivity.this, LocalImageListActivity.class);
                    intent.putExtra("style", 9);
                    startActivity(intent);
                    PublishShopTourSharingActivity.this.overridePendingTransition(com.dorlanor.R.anim.activity_translate_in,
                            com.dorlanor.R.anim.activity_translate_out);
                } else {
                    Intent intent = new Intent(PublishShopTourSharingActivity.this, AlbumPreviewActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("isPreview", true);
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * Every tappable value field and the publish button go to onClick, which switches on the view
     * id.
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
     * Locally chosen items the user removed. At publish time, upload results whose old URL equals
     * one of these items' zip path are dropped.
     */
    private List<ImageItem> cancelPhotoReturnBeanList = new ArrayList<>();
    /**
     * Upload results received as events. The publish step filters this list, and its entries
     * become the new photos in the request.
     */
    private List<PhotoReturnBean> photoReturnBeanList = new ArrayList<>();

    /**
     * For a non-video upload, the video URL is blanked, so its upload entry later carries an empty
     * videoUrl. Each event also resets the app state to STATE_DEFAULT.
     */
    @Subscribe
    public void onEventMainThread(PhotoReturnBean mPhotoReturnBean) {
        if (mPhotoReturnBean!=null) {
            if (!mPhotoReturnBean.isVideo()){
                mPhotoReturnBean.setVideoCompression("");
            }
            photoReturnBeanList.add(mPhotoReturnBean);//要发到服务器的照片
        }
        SynoriaApplication.currState = Consts.STATE_DEFAULT;
    }

    @Subscribe
    public void onEventMainThread(ImageItem imageItem) {
        if (imageItem!=null) {
            if (imageItem.ismReedit()){
                if (imageItem.ismReServer()){
                    Debuglog.i("取消的回传的照片","用户修改++这个原来服务器的照片减少"+imageItem.getUrl());
                    oldSelectImage.remove(imageItem);
                }else {
                    Debuglog.i("取消的回传的照片","用户修改++这个原来服务器的照片增加"+imageItem.getUrl()); //用户取消的修改还原这个显示
                    oldSelectImage.add(imageItem);
                }
            }else {
                Debuglog.i("取消的回传的照片","这个你上传的照片取消的回传的照片"+imageItem.getSourcePath());
                if (!cancelPhotoReturnBeanList.contains(imageItem)){
                    cancelPhotoReturnBeanList.add(imageItem);//要取消发到服务器的照片，和photoReturnBeanList对比，然后在删除
                }
            }
        }
        SynoriaApplication.currState = Consts.STATE_DEFAULT;
    }

    /**
     * The grid adapter is refreshed each time the screen returns to the front, after the picker or
     * preview screens may have changed the selection list.
     */
    @Override
    public void onResume() {
        super.onResume();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The chosen place name is shown, and its coordinates are stored as strings under posX and
     * posY. Every event, including a null one, resets the app state.
     */
    @Subscribe
    public void onEventMainThread(SelectPosBean selectPosBean) {
        if (selectPosBean != null) {
            tvLocation.setText(selectPosBean.getName());
            additionStringMap.put(locationXKey, selectPosBean.getX()+"");
            additionStringMap.put(locationYKey, selectPosBean.getY()+"");
            isLocationSet = true;
        }
        SynoriaApplication.currState = Consts.STATE_DEFAULT;
    }

    /**
     * Each field opens its own picker, and the picker writes the chosen value into the view and
     * the map. The publish button validates the form and sends the request.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_loation_value:
                // The app state is set to STATE_ADDEXPERIENCE before the map screen opens; the
                // SelectPosBean handler sets it back to default.
                SynoriaApplication.currState = Consts.STATE_ADDEXPERIENCE;
                Intent intent = new Intent(mContext, SelectFromMapActivity.class);
                intent.putExtra("isCanSearch",true);
                startActivity(intent);
                break;
            case R.id.tv_check_in_date_value:
                Intent checkInIntent = new Intent(mContext, TripCalendarActivity.class);
                // date is null before the first pick, so the calendar then receives no starting
                // date.
                checkInIntent.putExtra("date", date);
                // Request code 0 is the only one onActivityResult handles.
                startActivityForResult(checkInIntent, 0);
                break;
            case R.id.tv_check_in_time_value:
                // A time can be chosen only after a date has been picked on this screen. In edit
                // mode the seeded date does not set the flag, so a new date has to be picked
                // first. isToday lets the dialog know the date is the current day.
                if (isCheckInDateSet){
                    hotelSharingDialog = new HotelSharingDialog(mContext,HotelSharingDialog.TYPE_SELECT_TIME,isToday);
                    hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                        @Override
                        public void onClickCallback(int id) {
                            if (id ==R.id.btn_ok){
                                tvCheckInTime.setText(hotelSharingDialog.getDateTextInfo());
                                additionStringMap.put(checkInTimeKey,hotelSharingDialog.getDateTextInfo());
                            }
                            hotelSharingDialog.dismiss();
                            // The flag is set on any button, including cancel, while the text and
                            // the map change only on btn_ok.
                            isCheckInTimeSet = true;
                        }
                    });
                }else {
                    ToastUtils.showToast(mContext,mContext.getString(com.dorlanor.R.string.sPleaseSet)+" "+mContext.getString(com.dorlanor.R.string.sSportCheckInDate));
                }
                break;
            case R.id.tv_category_value:
                // The dialog's display text goes to the label, and its numeric value is stored as
                // a string under shareCategory.
                hotelSharingDialog = new HotelSharingDialog(mContext,HotelSharingDialog.TYPE_SHOP_TOUR_CATEGORY);
                hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                    @Override
                    public void onClickCallback(int id) {
                        switch (id){
                            case R.id.btn_ok:
                                tvCategoryValue.setText(hotelSharingDialog.getSelectedValue());
                                additionStringMap.put(categoryKey, hotelSharingDialog.getSelectedIntValue()+"");
                                hotelSharingDialog.dismiss();
                                break;
                            case R.id.btn_cancel:
                                hotelSharingDialog.dismiss();
                                break;
                            default:break;
                        }
                    }
                });
                break;
            case R.id.tv_total_guest_value:
                // The total-guest dialog works the same way: display text to the label, and the
                // integer as a string under totalGuest.
                hotelSharingDialog = new HotelSharingDialog(mContext,HotelSharingDialog.TYPE_TOTALGUEST);
                hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                    @Override
                    public void onClickCallback(int id) {
                        switch (id){
                            case R.id.btn_ok:
                                tvTotalGuestValue.setText(hotelSharingDialog.getSelectedValue());
                                additionStringMap.put(totalguestKey, hotelSharingDialog.getSelectedIntValue()+"");
                                hotelSharingDialog.dismiss();
                                break;
                            case R.id.btn_cancel:
                                hotelSharingDialog.dismiss();
                                break;
                            default:break;
                        }
                    }
                });
                break;
            case R.id.tv_places_number_value:
                // The offered-places dialog stores its integer as a string under offerPlace.
                hotelSharingDialog = new HotelSharingDialog(mContext,HotelSharingDialog.TYPE_PLACE_NUMBER);
                hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                    @Override
                    public void onClickCallback(int id) {
                        switch (id){
                            case R.id.btn_ok:
                                tvOfferedPlacesNbValue.setText(hotelSharingDialog.getSelectedValue());
                                additionStringMap.put(offeredPlacesNbKey, hotelSharingDialog.getSelectedIntValue()+"");
                                hotelSharingDialog.dismiss();
                                break;
                            case R.id.btn_cancel:
                                hotelSharingDialog.dismiss();
                                break;
                            default:break;
                        }
                    }
                });
                break;
            case R.id.btn_publish:
                // A new list is started on each click, so a second attempt does not send entries
                // from the first.
                photoBeanList = new ArrayList<>();
                // The checks run in order: name, location text, date text, time text, share price.
                // Only the first empty one shows a toast, and nothing is sent. The checks read
                // what the views display, not the isXxxSet flags.
                if (TextUtils.isEmpty(editName.getText().toString())){
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseInput) + " " + mContext.getString(com.dorlanor.R.string.sHotelName));
                }else if (TextUtils.isEmpty(tvLocation.getText().toString())){
                    ToastUtils.showToast(mContext,mContext.getString(com.dorlanor.R.string.sPleaseSet)+" "+mContext.getString(com.dorlanor.R.string.sHotelLocation));
                }else if (TextUtils.isEmpty(tvCheckInDate.getText().toString())){
                    ToastUtils.showToast(mContext,mContext.getString(com.dorlanor.R.string.sPleaseSet)+" "+mContext.getString(com.dorlanor.R.string.sCheckInDate));
                }else if (TextUtils.isEmpty(tvCheckInTime.getText().toString())){
                    ToastUtils.showToast(mContext,mContext.getString(com.dorlanor.R.string.sPleaseSet)+" "+mContext.getString(com.dorlanor.R.string.sSportCheckInTime));
                }else if (TextUtils.isEmpty(editSharePrice.getText().toString())){
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet) + " " + mContext.getString(com.dorlanor.R.string.sTotalPrice));
                } else{
                    // Free-text fields are copied only now, so their latest text is what gets
                    // sent.
                    additionStringMap.put(nameKey,editName.getText().toString());
                    additionStringMap.put(addressKey,editAddress.getText().toString());
                    additionStringMap.put(sharingPriceKey,editSharePrice.getText().toString());
                    additionStringMap.put(shareInformationKey,editShareInformation.getText().toString());
                    additionStringMap.put(yourOfferKey,editYourOffer.getText().toString());
                    // The total price is the same as the share price entered. The currency
                    // parameter comes from the current app setting, except when editing, where
                    // the sharing keeps its own currency.
                    additionStringMap.put(totalPriceKey,editSharePrice.getText().toString());
                    if (!(isModify.equals("yes") && msharingObjsBean != null)) {
                        additionStringMap.put(sharePriceCurrencyKey, UnitConvert.getRequestCurrencyStr());
                    }
                    //去除取消的照片！！！！！！
                    for (int i = 0; i < photoReturnBeanList.size(); i++) {
                        // Drops each upload result whose old URL matches the zip path of a
                        // canceled item. After a removal, i is stepped back so the element that
                        // shifted into slot i is checked too. For example, [A, B, C] with B
                        // canceled: index 1 is removed and i returns to 0, then advances to 1,
                        // which is now C.
                        for (int j = 0; j < cancelPhotoReturnBeanList.size(); j++) {
                            if (photoReturnBeanList.get(i).getOldUrl().equals(cancelPhotoReturnBeanList.get(j).getZipPath())) {
                                photoReturnBeanList.remove(i);//等于删除的就要去掉
                                i--;
                                break;
                            }
                        }
                    }
                    //去除id重复的照片
                    for (int i = 0; i < photoReturnBeanList.size(); i++) {
                        // For each entry, scans from the end back to i+1. If a later entry has the
                        // same id, the earlier one at i is removed, so the last occurrence stays.
                        // For example, ids [5, 7, 5] become [7, 5]. Each pass removes at most one
                        // entry before restarting from the same index.
                        for (int j = photoReturnBeanList.size()-1; j >i ; j--) {
                            if (photoReturnBeanList.get(i).getId().equals(photoReturnBeanList.get(j).getId())) {
                                photoReturnBeanList.remove(i);//等于删除的就要去掉
                                i--;
                                break;
                            }
                        }
                    }
                    Debuglog.i("最终回传的照片","最终回传的照片"+photoReturnBeanList.size());
                    // Each bean field is set only when the map holds a non-null, non-empty string
                    // under that key; otherwise the field keeps its previous value.
                    if (additionStringMap.get("shareCategory")!=null&&!additionStringMap.get("shareCategory").equals("")) {
                        sharingJsonBean.setShareCategory(additionStringMap.get("shareCategory").toString());
                    }
                    if (additionStringMap.get("checkInTime")!=null&&!additionStringMap.get("checkInTime").equals("")) {
                        sharingJsonBean.setCheckInTime(additionStringMap.get("checkInTime").toString());
                    }
                    if (additionStringMap.get("address")!=null&&!additionStringMap.get("address").equals("")) {
                        sharingJsonBean.setAddress(additionStringMap.get("address").toString());
                    }

                    if (additionStringMap.get("totalPrice")!=null&&!additionStringMap.get("totalPrice").equals("")) {
                        sharingJsonBean.setTotalPrice(additionStringMap.get("totalPrice").toString());
                    }
                    if (additionStringMap.get("totalPriceCurrency")!=null&&!additionStringMap.get("totalPriceCurrency").equals("")) {
                        sharingJsonBean.setTotalPriceCurrency(additionStringMap.get("totalPriceCurrency").toString());
                    }
                    if (additionStringMap.get("star")!=null&&!additionStringMap.get("star").equals("")) {
                        sharingJsonBean.setStar(additionStringMap.get("star").toString());
                    }
                    if (additionStringMap.get("totalGuest")!=null&&!additionStringMap.get("totalGuest").equals("")) {
                        sharingJsonBean.setTotalGuest(additionStringMap.get("totalGuest").toString());
                    }
                    if (additionStringMap.get("offerPlace")!=null&&!additionStringMap.get("offerPlace").equals("")) {
                        sharingJsonBean.setOfferPlace(additionStringMap.get("offerPlace").toString());
                    }
                    if (additionStringMap.get("gender")!=null&&!additionStringMap.get("gender").equals("")) {
                        sharingJsonBean.setGender(additionStringMap.get("gender").toString());
                    }
                    if (additionStringMap.get("bedtype")!=null&&!additionStringMap.get("bedtype").equals("")) {
                        sharingJsonBean.setBedtype(additionStringMap.get("bedtype").toString());
                    }
                    if (additionStringMap.get("roomName")!=null&&!additionStringMap.get("roomName").equals("")) {
                        sharingJsonBean.setRoomName(additionStringMap.get("roomName").toString());
                    }
                    if (additionStringMap.get("roomSurface")!=null&&!additionStringMap.get("roomSurface").equals("")) {
                        sharingJsonBean.setRoomSurface(additionStringMap.get("roomSurface").toString());
                    }
                    if (additionStringMap.get("roomSurfaceUnit")!=null&&!additionStringMap.get("roomSurfaceUnit").equals("")) {
                        sharingJsonBean.setRoomSurfaceUnit(additionStringMap.get("roomSurfaceUnit").toString());
                    }
                    if (additionStringMap.get("freeBreakfast")!=null&&!additionStringMap.get("freeBreakfast").equals("")) {
                        sharingJsonBean.setFreeBreakfast(additionStringMap.get("freeBreakfast").toString());
                    }
                    if (additionStringMap.get("yourOffer")!=null&&!additionStringMap.get("yourOffer").equals("")) {
                        sharingJsonBean.setYourOffer(additionStringMap.get("yourOffer").toString());
                    }
                    // The packed JSON is sent under "additionInfo", and the flat keys stay in the
                    // map beside it.
                    additionStringMap.put("additionInfo", new Gson().toJson(sharingJsonBean));
                    // A blocking progress dialog is shown here, and each path below dismisses it
                    // on validation failure, error or response.
                    DialogShowLogic.showDialog(this, "", false);

                    // Edit path: new uploads come first in the photo list, followed by the
                    // remaining server photos.
                    if (isModify.equals("yes")){
                        for (int i = 0; i < photoReturnBeanList.size(); i++) {
                            photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                            String photoId = photoReturnBeanList.get(i).getId();
                            // The upload id must be a decimal number, or Long.parseLong throws.
                            photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
                            //封装photoBeanList photoId
                            photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
                            photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());//压缩
                            photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
                            photoBeanList.add(photoReturnUploadBean);
                        }
                        //服务器的照片
                        for (int i = 0; i < oldSelectImage.size(); i++) {
                            photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                            String photoId = oldSelectImage.get(i).getPhotoId();
                            // Rebuilt server photos always have an empty id, so they are sent with
                            // the fixed id 888 instead of a parsed one.
                            if (photoId.equals("")){
                                photoReturnUploadBean.setPhotoId(888L);
                            }else {
                                photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
                            }
                            //封装photoBeanList photoId
                            photoReturnUploadBean.setUrl(oldSelectImage.get(i).getUrl());
                            photoReturnUploadBean.setThumUrl(oldSelectImage.get(i).getThumUrl());//压缩
                            // The video field uses the item's video thumbnail path when one is
                            // set, and otherwise its stored video URL.
                            if (oldSelectImage.get(i).getVideoThumbPath()==null){
                                photoReturnUploadBean.setVideoUrl(oldSelectImage.get(i).getVideoUrl());
                            }else {
                                photoReturnUploadBean.setVideoUrl(oldSelectImage.get(i).getVideoThumbPath());
                            }
                            photoBeanList.add(photoReturnUploadBean);
                        }
                        Debuglog.i("酒店分享修改","photoReturnBeanList.size()"+photoReturnBeanList.size()+"====oldSelectImage.size()"+oldSelectImage.size());
                        additionStringMap.put("userId",userId);
                        additionStringMap.put("loginId",loginId);
                        additionStringMap.put("sharingId",msharingObjsBean.oid);
                        additionStringMap.put("photos",new Gson().toJson(photoBeanList));
                        // picNum is the number of new plus remaining server photos, except that a
                        // total of 10 counts as 9. For example, 4 new and 3 old give 7. At least
                        // one photo is required, and picNum must equal the grid's item count minus
                        // one; otherwise the "still loading" toast shows and nothing is sent.
                        int picNum = 0;
                        if (photoReturnBeanList.size() + oldSelectImage.size() == 10) {
                            picNum = 9;
                        } else {
                            picNum = photoReturnBeanList.size() + oldSelectImage.size();
                        }
                        if (picNum<1){
                            ToastUtils.showToast(mContext,getResources().getString(com.dorlanor.R.string.sPleaseSet)+getResources().getString(com.dorlanor.R.string.sOnlyPhoto));
                            DialogShowLogic.dimissDialog();
                            return;
                        }
                        if (picNum == mCustomGridView.getCount() - 1) {
                            // On error the progress dialog is only dismissed and the screen stays
                            // open for another try.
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
                                    // The share text is the check-in label followed by the date
                                    // string; when an offer was typed, a comma, a line break and
                                    // the offer are added.
                                    if (editYourOffer.getText().toString().equals("")) {
                                        shareContent = getString(com.dorlanor.R.string.sHotelCheckIn) + dateStrIn;
                                    } else {
                                        shareContent = getString(com.dorlanor.R.string.sHotelCheckIn) + dateStrIn + "," + "\n" + editYourOffer.getText().toString();
                                    }
                                    try {
                                        // The reply must contain "webPageURL", or JSONException is
                                        // printed and the success screen does not open. The share
                                        // image is the first new upload's compressed URL, or the
                                        // first server photo's URL when there are no new uploads.
                                        JSONObject jsonObject = new JSONObject(response);
                                        String webPageURL = jsonObject.getString("webPageURL");
                                        WechatShareBean mWechatShareBean = new WechatShareBean();
                                        mWechatShareBean.setWebPageURL(webPageURL);
                                        mWechatShareBean.setSharingName(editName.getText().toString());
                                        if (photoReturnBeanList.size() > 0) {
                                            mWechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                        } else {
                                            mWechatShareBean.setUri(oldSelectImage.get(0).getUrl());
                                        }
                                        // The activity is registered with the application under
                                        // the tag "sharing" before the success screen is started.
                                        SynoriaApplication.addDestoryActivity(PublishShopTourSharingActivity.this,"sharing");
                                        mWechatShareBean.setSharingContent(shareContent);
                                        Intent intent = new Intent(PublishShopTourSharingActivity.this, PublishShareSuccessActivity.class);
                                        intent.putExtra("wechatShareBean", mWechatShareBean);
                                        startActivity(intent);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }else {
                            ToastUtils.showToast(this,getResources().getString(com.dorlanor.R.string.sAlertLoading));
                            DialogShowLogic.dimissDialog();
                        }
                    }else {//首发布
                        // Release path: only the upload results count as photos, with the same
                        // 10-to-9 rule and the same grid-count check as the edit path.
                        for (int i = 0; i < photoReturnBeanList.size(); i++) {
                            photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                            String photoId = photoReturnBeanList.get(i).getId();
                            photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
                            //封装photoBeanList photoId
                            photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
                            photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());//压缩
                            photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
                            photoBeanList.add(photoReturnUploadBean);
                        }
                        int picNum = 0;
                        if (photoReturnBeanList.size() ==10) {
                            picNum = 9;
                        } else {
                            picNum = photoReturnBeanList.size() ;
                        }
                        if (picNum<1){
                            ToastUtils.showToast(mContext,getResources().getString(com.dorlanor.R.string.sPleaseSet)+getResources().getString(com.dorlanor.R.string.sOnlyPhoto));
                            DialogShowLogic.dimissDialog();
                            return;
                        }
                        if (picNum == mCustomGridView.getCount() - 1) {
                            // These locals shadow the fields and re-read both ids from settings
                            // just before the request.
                            String userId = SettingUtil.getInstance().getUserId()+"";
                            String loginId = SettingUtil.getInstance().getLoginId()+"";
                            // Gender is written again from typeGuestType, and the sharing type is
                            // fixed at "10" for this screen.
                            additionStringMap.put(guestTypeKey, typeGuestType+"");
                            additionStringMap.put(sharingTypeKey,"10");
                            additionStringMap.put("userId",userId);
                            additionStringMap.put("loginId",loginId);
                            additionStringMap.put("photos", new Gson().toJson(photoBeanList));
                            HttpUtiils.queryTripSharingRelease(additionStringMap, new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    Debuglog.i("PublishShopTourSharingActivity", "onError");
                                    DialogShowLogic.dimissDialog();
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    DialogShowLogic.dimissDialog();
                                    Debuglog.i("PublishShopTourSharingActivity上传", "response" + response);
                                    String shareContent;
                                    if (editYourOffer.getText().toString().equals("")) {
                                        shareContent = getString(com.dorlanor.R.string.sHotelCheckIn) + dateStrIn;
                                    } else {
                                        shareContent = getString(com.dorlanor.R.string.sHotelCheckIn) + dateStrIn + "\n" + editYourOffer.getText().toString();
                                    }
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // The success screen opens only when "code" is "1"; any
                                        // other code just leaves the progress dialog dismissed.
                                        // The share image is set only when at least one photo was
                                        // uploaded.
                                        if (jsonObject.getString("code").equals("1")) {
                                            String webPageURL = jsonObject.getString("webPageURL");
                                            WechatShareBean mWechatShareBean = new WechatShareBean();
                                            mWechatShareBean.setWebPageURL(webPageURL);
                                            mWechatShareBean.setSharingName(editName.getText().toString());
                                            if (photoReturnBeanList.size() > 0) {
                                                mWechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                            }
                                            mWechatShareBean.setSharingContent(shareContent);
                                            SynoriaApplication.addDestoryActivity(PublishShopTourSharingActivity.this,"sharing");
                                            Intent intent = new Intent(PublishShopTourSharingActivity.this, PublishShareSuccessActivity.class);
                                            intent.putExtra("wechatShareBean", mWechatShareBean);
                                            startActivity(intent);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }else {
                            // Shown when the photo count does not match the grid count minus one;
                            // the progress dialog is dismissed and nothing is sent.
                            com.common.utils.tools.ToastUtils.showToast(this,"正在上传照片，请稍候。");
                            DialogShowLogic.dimissDialog();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Results without data are ignored, so canceling the calendar leaves the previous date and
        // flags as they were.
        if (data!=null) {
            switch (requestCode){
                case 0:
                    // isToday is true only when the picked date is the current date.
                    Calendar calendar = Calendar.getInstance();
                    date = (Date) data
                            .getSerializableExtra("date");
                    // The pattern gives a four-digit year, a two-digit month and a two-digit day,
                    // joined by hyphens and formatted with the app's locale. The same string feeds
                    // the label, the map and the share text.
                    SimpleDateFormat sdfDate = new SimpleDateFormat(
                            "yyyy-MM-dd", Tools.getAppLocale());
                    dateStrIn = sdfDate.format(date);
                    isToday = sdfDate.format(calendar.getTime()).equals(dateStrIn);
                    tvCheckInDate.setText(sdfDate.format(date));
                    if (date != null) {
                        // The map entry and the flag that unlocks the time picker are set only for
                        // a non-null date.
                        additionStringMap.put(checkInDateKey, dateStrIn);
                        isCheckInDateSet = true;
                    }
                    break;
            }
        }
    }

    //添加点击返回dailog
    @Override
    public void onClickBack(View view) {
        // Only the top-bar back button is handled; it shows the exit dialog with the current
        // parameters.
        switch (view.getId()) {
            case com.dorlanor.R.id.btnBack:
                createExitDialog(this,additionStringMap);
                break;
        }
    }

    /**
     * A first back press closes an open progress dialog; otherwise it shows the exit dialog. super
     * is never called here, so whether the screen closes depends on that dialog.
     */
    @Override
    public void onBackPressed(){
        if (DialogShowLogic.isDialogShowing()){
            DialogShowLogic.dimissDialog();
        }else {
            createExitDialog(this,additionStringMap);
        }
    }



    /**
     * Stores the Y of each touch-down and returns false, so the grid's own click and scroll
     * handling still runs.
     */
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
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

}
