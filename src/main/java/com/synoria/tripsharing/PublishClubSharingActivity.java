/*
 * Lets the user fill in a club sharing form (name, address, map location, check-in date and time,
 * price, category, guest counts, gender limit, offer text, details and photos) and send it to the
 * server. It creates a new sharing, or updates an existing one when the intent extra "isModify" is
 * "yes". Pickers, dialogs and EventBus events each write their value into additionStringMap as
 * they return. The publish button then copies in the text fields, packs selected keys into an
 * additionInfo JSON through SharingJsonBean, builds the photo list and calls the release or update
 * request. Photos come from the static Bimp.tempSelectBitmap list shown by the grid, from
 * PhotoReturnBean events for uploaded files and from ImageItem events for removals. A successful
 * reply opens PublishShareSuccessActivity with a WechatShareBean.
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
 * Inherits createExitDialog and the onClickBack hook from PublishBaseActivity; both back paths at
 * the end of this class hand additionStringMap to that exit dialog.
 */
public class PublishClubSharingActivity extends PublishBaseActivity implements View.OnClickListener {

    /**
     * Set to this in onCreate and used for intents, toasts and the picker dialogs.
     */
    private Context mContext;
    private MarqueeTextView topTitle;
    private DelEditText editName, editAddress, editSharePrice, editYourOffer;
    private EditText editShareInformation;
    private TextView tvLocation, tvCheckInDate, tvCheckInTime;
    private TextView tvSharePriceUnit, tvCategoryValue, tvTotalGuestValue, tvOfferedPlacesNbValue;
    private RadioGroup rediogroup_club_guest_type;
    private MyRadioButtonView femaleRadioButton, maleRadioButton, noRadioButton;
    private TextView tvPublish;

    private CustomGridView mCustomGridView;
    private ImgGridViewAdapter mAdapter;

    /**
     * Request parameters keyed by the *Key fields and by literal names. Created in initView, so
     * initView has to run before onCreate's modify prefill and before any listener writes into it.
     */
    private Map<String, String> additionStringMap;
    /**
     * A single field shared by every picker dialog: each callback reads the selection through it,
     * so opening another dialog replaces the reference the callback sees.
     */
    private HotelSharingDialog hotelSharingDialog;

    /**
     * These values are the parameter names sent to the server. The publish step looks several of
     * them up by literal string ("shareCategory", "checkInTime", "address", "totalGuest",
     * "offerPlace", "gender", "yourOffer"), so the literals must match these values.
     */
    public String sharingTypeKey = "sharingType";
    public String nameKey = "sharingName";
    public String addressKey = "address";
    public String locationXKey = "posX";
    public String locationYKey = "posY";
    public String checkInDateKey = "checkInDate";
    public String checkInTimeKey = "checkInTime";
    public String sharingPriceKey = "sharingPrice";
    private String categoryKey = "shareCategory";
    private String totalguestKey = "totalGuest";
    private String offeredPlacesNbKey = "offerPlace";
    private String genderTypeKey = "gender";
    private String yourOfferKey = "yourOffer";
    public String sharedetailedInfoKey = "detailedInfo";

    /**
     * Both currency keys get the same UnitConvert.getRequestCurrencyStr() value on each publish
     * tap.
     */
    private String roomPriceCurrencyKey = "totalPriceCurrency";
    private String sharePriceCurrencyKey = "currency";

    /**
     * Gender limit from the radio group: 0 no limit, 1 male, 2 female. It starts at 0, so a new
     * sharing with no button touched is sent as "0".
     */
    public int typeGuestType = 0;
    /**
     * The Message.what for address lookups; it must stay equal to the case label in handleMessage.
     */
    public int GET_ADDRESS = 99;

    /**
     * Currency setting read once in initView; values 0 to 3 select the unit symbol, and any other
     * value leaves the layout's default text.
     */
    private int currencyID;

    /**
     * Created once per activity. Publish only sets fields whose map value is non-blank, so a value
     * set by an earlier tap stays in the bean.
     */
    private SharingJsonBean sharingJsonBean = new SharingJsonBean();

    /**
     * Runs on the main thread so it can update views with results computed on
     * SynoriaApplication.zorroHandler. Case 99 must stay equal to GET_ADDRESS.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only case 99 is handled; any other what value is ignored.
            switch (msg.what){
                case 99:
                    // A null lookup result leaves the location text unchanged.
                    if(msg.obj != null){
                        String addressString = msg.obj.toString();
                        tvLocation.setText(addressString);
                    }
                    break;
            }
        }
    };

    private String loginId;
    private String userId;
    /**
     * Check-in date as yyyy-MM-dd, taken from the existing sharing in modify mode or from the
     * calendar result; the success screen's share text is built from it.
     */
    String dateStrIn;
    /**
     * Sharing being edited, read from the application object; only the modify path uses it.
     */
    private MysharingBean.SharingObjs msharingObjsBean;
    private PhotoReturnBean.PhotoReturnUploadBean photoReturnUploadBean;
    /**
     * Rebuilt on each publish tap, so a retried tap does not send duplicate photo entries.
     */
    private List<PhotoReturnBean.PhotoReturnUploadBean> photoBeanList;
    private MysharingBean.AdditionInfo mAdditionInfo;
    private float downY;
    /**
     * Returns false so the grid still gets its own touch and item-click handling after the down
     * position is recorded.
     */
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:          //按下的起点
                    downY = event.getY();
                    break;
            }
            return false;
        }
    };
    /**
     * Taken from the launching intent, which must carry the extra: equals is called on it directly
     * in onCreate and again on publish.
     */
    private String isModify;

    /**
     * Uploaded photos reported through EventBus, in arrival order; publish filters it against
     * cancelled items and duplicate ids before sending.
     */
    private List<PhotoReturnBean> photoReturnBeanList = new ArrayList<PhotoReturnBean>();
    /**
     * Newly picked images the user later removed; publish matches their zipPath against each
     * upload's oldUrl to drop those uploads.
     */
    private List<ImageItem> cancelPhotoReturnBeanList = new ArrayList<ImageItem>();
    /**
     * Photos that came with the sharing being edited; ImageItem events add to it or remove from it
     * as the user edits the grid.
     */
    private ArrayList<ImageItem> oldSelectImage;
    /**
     * Last date picked in the calendar. It stays null until the first pick and is passed back to
     * the calendar on each later open.
     */
    private Date date;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_club_sharing);
        mContext = this;
        // Registered before the views exist so that events posted by picker activities reach this
        // screen while it is in the background; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // The "" prefix turns the ids into strings for the parameter map, e.g. an id of 42 becomes
        // "42".
        this.userId = "" + SettingUtil.getInstance().getUserId();
        this.loginId = "" + SettingUtil.getInstance().getLoginId();
        msharingObjsBean = SynoriaApplication.getmApplicationSharingObjsBean();
        oldSelectImage = new ArrayList<ImageItem>();
        // Must come before the modify block: it binds the views that initModifyView fills and
        // creates additionStringMap.
        initView();
        isModify = getIntent().getExtras().getString("isModify");
        // Prefill runs only when both hold. Copying the stored values into the map means an
        // unchanged field is still re-sent on update even if its picker is never opened.
        if (isModify.equals("yes") && msharingObjsBean != null) {
            Debuglog.i("发布者修改", "发布者修改");
            // additionInfo is stored as a JSON string and parsed here into AdditionInfo; the
            // prefill below reads several fields from it.
            mAdditionInfo = new Gson().fromJson(msharingObjsBean.additionInfo, MysharingBean.AdditionInfo.class);
            initModifyView();
            additionStringMap.put(sharingTypeKey, msharingObjsBean.sharingType);
            additionStringMap.put(nameKey, msharingObjsBean.sharingName);
            additionStringMap.put(addressKey, mAdditionInfo.address);
            additionStringMap.put(locationXKey, msharingObjsBean.x);
            additionStringMap.put(locationYKey, msharingObjsBean.y);
            additionStringMap.put(checkInDateKey, msharingObjsBean.checkInDate);
            additionStringMap.put(checkInTimeKey, mAdditionInfo.checkInTime);
            additionStringMap.put(sharingPriceKey, msharingObjsBean.sharingPrice);
            // shareCategory is numeric, so "" turns e.g. 301 into "301" for the string map.
            additionStringMap.put(categoryKey, mAdditionInfo.shareCategory+"");
            additionStringMap.put(totalguestKey, mAdditionInfo.totalGuest);
            additionStringMap.put(offeredPlacesNbKey, mAdditionInfo.offerPlace);
            additionStringMap.put(genderTypeKey, mAdditionInfo.gender);
            additionStringMap.put(yourOfferKey, mAdditionInfo.yourOffer);
            additionStringMap.put(sharedetailedInfoKey, msharingObjsBean.detailedInfo);
        }

    }

    /**
     * Fills the form from the sharing being edited, resolves its coordinates to an address in the
     * background, and loads its photos into oldSelectImage and the shared grid list.
     */
    private void initModifyView() {
        editName.setText(msharingObjsBean.sharingName);
        editAddress.setText(mAdditionInfo.address);
        // The address lookup runs on zorroHandler and its result comes back through handler. x and
        // y are stored as strings and parsed here, so a non-numeric value throws inside the
        // runnable.
        SynoriaApplication.zorroHandler.post(new Runnable() {

            @Override
            public void run() {
                String addressString = CTopWnd.GetAddressByPosition(Float.parseFloat(msharingObjsBean.x), Float.parseFloat(msharingObjsBean.y));
                handler.sendMessage(handler.obtainMessage(GET_ADDRESS, addressString));
            }
        });
        tvCheckInDate.setText(msharingObjsBean.checkInDate);
        dateStrIn = msharingObjsBean.checkInDate;
        tvCheckInTime.setText(mAdditionInfo.checkInTime);
        editSharePrice.setText(msharingObjsBean.sharingPrice);
        // Category codes 301 to 304 each map to one label; any other code leaves the category text
        // as the layout set it.
        if (mAdditionInfo.shareCategory==301) {
            tvCategoryValue.setText(getResources().getText(com.dorlanor.R.string.sClubCategory301));
        }
        if (mAdditionInfo.shareCategory==302) {
            tvCategoryValue.setText(getResources().getText(com.dorlanor.R.string.sClubCategory302));
        }
        if (mAdditionInfo.shareCategory==303) {
            tvCategoryValue.setText(getResources().getText(com.dorlanor.R.string.sClubCategory303));
        }
        if (mAdditionInfo.shareCategory==304) {
            tvCategoryValue.setText(getResources().getText(com.dorlanor.R.string.sClubCategory304));
        }
        // Counts are shown with the people label, e.g. "3 " plus the label; a null count leaves
        // the view empty.
        if (mAdditionInfo.totalGuest != null) {
            tvTotalGuestValue.setText(mAdditionInfo.totalGuest + " " + getResources().getText(com.dorlanor.R.string.sPeople));
        }
        if (mAdditionInfo.offerPlace != null) {
            tvOfferedPlacesNbValue.setText(mAdditionInfo.offerPlace + " " + getResources().getText(com.dorlanor.R.string.sPeople));
        }
        // Gender strings "0", "1" and "2" check the no-limit, male and female buttons.
        // TextUtils.equals accepts a null gender, which checks none. Checking a button fires the
        // group listener, which also sets typeGuestType and the gender map entry.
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

        // The photos field is a JSON array of objects with "url" and "videoUrl". Each becomes an
        // ImageItem marked mReedit, so a later removal event for it is routed to oldSelectImage.
        // photoId stays "" for every item.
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
                    mImageItem.setPhotoId(photoId);
                    mImageItem.setVideoUrl(videoUrl);
                    mImageItem.setmReedit(true);
                    // A non-empty videoUrl marks the item as a video. "videoUrl" must be present in
                    // each object, or get() throws.
                    if (!videoUrl.equals("")) {
                        mImageItem.setVideo(true);
                    }
                    oldSelectImage.add(mImageItem);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        // tempSelectBitmap is the static list the grid adapter and picker activities share.
        // Clearing it before the copy makes the grid show exactly the existing photos.
        Bimp.tempSelectBitmap.clear();
        Bimp.tempSelectBitmap.addAll(oldSelectImage);
        // A fresh adapter is set after the list is filled, replacing the one initView created.
        mAdapter = new ImgGridViewAdapter(this, 1);
        mCustomGridView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Binds the views, sets the currency symbol, wires the gender group and click listeners,
     * creates the parameter map and sets up the photo grid with its preview and add-photo
     * behaviour.
     */
    private void initView() {
        topTitle = (MarqueeTextView) findViewById(com.dorlanor.R.id.top_bar_title);
        topTitle.setText(com.dorlanor.R.string.sClubSharing);
        editShareInformation = (EditText) findViewById(R.id.edit_share_information);
        editName = (DelEditText) findViewById(R.id.edit_name);
        editAddress = (DelEditText) findViewById(R.id.edit_address);
        tvLocation   = (TextView) findViewById(R.id.tv_loation_value);
        tvCheckInDate= (TextView) findViewById(R.id.tv_check_in_date_value);
        tvCheckInTime= (TextView) findViewById(R.id.tv_check_in_time_value);
        editSharePrice= (DelEditText) findViewById(R.id.edit_share_price);
        tvCategoryValue = (TextView) findViewById(R.id.tv_category_value);
        tvTotalGuestValue = (TextView) findViewById(R.id.tv_total_guest_value);
        tvOfferedPlacesNbValue = (TextView) findViewById(R.id.tv_places_number_value);

        rediogroup_club_guest_type = (RadioGroup) findViewById(R.id.rediogroup_club_guest_type);
        tvPublish = (TextView) findViewById(R.id.btn_publish);
        tvSharePriceUnit   = (TextView) findViewById(R.id.tv_share_price_unit);
        femaleRadioButton = (MyRadioButtonView) findViewById(R.id.female_btn);
        maleRadioButton = (MyRadioButtonView) findViewById(R.id.male_btn);
        noRadioButton = (MyRadioButtonView) findViewById(R.id.no_limit);
        currencyID = SettingUtil.getInstance().getCurrency();
        // Currency 0 shows ￥, 1 $, 2 €, 3 ￡.
        if(currencyID == 0){
            tvSharePriceUnit.setText("￥");
        }else if(currencyID == 1){
            tvSharePriceUnit.setText("$");
        }else if(currencyID == 2){
            tvSharePriceUnit.setText("€");
        }else if(currencyID == 3){
            tvSharePriceUnit.setText("￡");
        }

        // Male stores 1 and female 2. Any other checked id, including the no-limit button, stores
        // 0. The value is kept both in typeGuestType and as a string in the map.
        rediogroup_club_guest_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.male_btn) {
                    typeGuestType = 1;
                    additionStringMap.put(genderTypeKey, typeGuestType + "");
                } else if (checkedId == R.id.female_btn) {
                    typeGuestType = 2;
                    additionStringMap.put(genderTypeKey, typeGuestType + "");
                } else {
                    typeGuestType = 0;
                    additionStringMap.put(genderTypeKey, typeGuestType + "");
                }
            }
        });

        editYourOffer = (DelEditText) findViewById(R.id.edit_your_offer);
        // The map is created after the listener is set, but the listener only fires on later check
        // changes, so it never sees a null map.
        additionStringMap = new HashMap<String, String>();

        setClickListeners();

        //加载选择图片的GridView
        mCustomGridView = (CustomGridView) findViewById(R.id.img_gridview);
        // Records the touch-down Y of the grid; the listener passes every event on.
        mCustomGridView.setOnTouchListener(listTouchListener);
        // The grid uses 7 columns in landscape and 4 in portrait.
        if(Tools.isLandscape(this)){
            mCustomGridView.setNumColumns(7);
        }else {
            mCustomGridView.setNumColumns(4);
        }
        mAdapter = new ImgGridViewAdapter(this, 1);
        mCustomGridView.setAdapter(mAdapter);
        mCustomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // When the shared list is at Bimp.CAN_ADD_MAX_COUNT, every cell opens the preview
                // at that position.
                if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
                    Intent intent = new Intent(PublishClubSharingActivity.this, AlbumPreviewActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("isPreview", true);
                    startActivity(intent);
                } else {
                    // Below the limit, the last grid position is treated as the add cell and opens
                    // the local image list with style 9; any other position opens the preview at
                    // that index.
                    if (position == mAdapter.getCount() - 1) {
                        Intent intent = new Intent(PublishClubSharingActivity.this, LocalImageListActivity.class);
                        intent.putExtra("style", 9);
                        startActivity(intent);
                        overridePendingTransition(com.dorlanor.R.anim.activity_translate_in, com.dorlanor.R.anim.activity_translate_out);
                    } else {
                        Intent intent = new Intent(PublishClubSharingActivity.this, AlbumPreviewActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("isPreview", true);
                        startActivity(intent);
                    }
                }
            }
        });

    }

    /**
     * All tappable value fields and the publish button route to onClick; the edit fields take
     * typed input and need no listener.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        Bimp.tempSelectBitmap.clear();
    }

    //是否留下操作过的照片
    @Subscribe
    public void onEventMainThread(PhotoReturnBean mPhotoReturnBean) {
        if (mPhotoReturnBean != null) {
            if (!mPhotoReturnBean.isVideo()) {
                mPhotoReturnBean.setVideoCompression("");
            }
            photoReturnBeanList.add(mPhotoReturnBean);
        }
        // Each event handler here resets the application state that onClick raised before starting
        // a picker.
        SynoriaApplication.currState = Consts.STATE_DEFAULT;
    }
    @Subscribe
    public void onEventMainThread(ImageItem imageItem) {
        if (imageItem != null) {
            if (imageItem.ismReedit()) {
                if (imageItem.ismReServer()) {
                    Debuglog.i("取消的回传的照片", "用户修改++这个原来服务器的照片减少" + imageItem.getUrl());
                    oldSelectImage.remove(imageItem);
                } else {
                    Debuglog.i("取消的回传的照片", "用户修改++这个原来服务器的照片增加" + imageItem.getUrl());
                    oldSelectImage.add(imageItem);
                }
            } else {
                Debuglog.i("取消的回传的照片", "这个你上传的照片取消的回传的照片" + imageItem.getSourcePath());
                if (!cancelPhotoReturnBeanList.contains(imageItem)) {
                    cancelPhotoReturnBeanList.add(imageItem);
                }
            }
        }
        SynoriaApplication.currState = Consts.STATE_DEFAULT;
    }

    @Override
    public void onResume() {
        super.onResume();
        mAdapter.notifyDataSetChanged();
    }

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
            case R.id.tv_loation_value:
                // The state is raised before the map picker starts; the SelectPosBean handler sets
                // it back to the default.
                SynoriaApplication.currState = Consts.STATE_ADDEXPERIENCE;
                Intent intent = new Intent(mContext, SelectFromMapActivity.class);
                intent.putExtra("isCanSearch", true);
                startActivity(intent);
                break;
            case R.id.tv_check_in_date_value:
                Intent checkInIntent = new Intent(mContext, TripCalendarActivity.class);
                // Passes the last picked date (null the first time); the result comes back to
                // onActivityResult with request code 0.
                checkInIntent.putExtra("date", date);
                startActivityForResult(checkInIntent, 0);
                break;
            // Checks name, location, check-in date and check-in time in that order. The first
            // empty one shows a toast and returns before any state changes or a progress dialog
            // appears.
            case R.id.btn_publish:
                photoBeanList = new ArrayList<PhotoReturnBean.PhotoReturnUploadBean>();
                if (TextUtils.isEmpty(editName.getText().toString())) {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseInput)+" "+mContext.getString(com.dorlanor.R.string.sHotelName));
                    return;
                }
                if(TextUtils.isEmpty(tvLocation.getText().toString())) {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet)+" "+mContext.getString(com.dorlanor.R.string.sHotelLocation));
                    return;
                }
                if(TextUtils.isEmpty(tvCheckInDate.getText().toString())) {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet)+" "+mContext.getString(com.dorlanor.R.string.sCheckInDate));
                    return;
                }
                if(TextUtils.isEmpty(tvCheckInTime.getText().toString())) {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet)+" "+mContext.getString(com.dorlanor.R.string.sSportCheckInTime));
                    return;
                }

                StringBuffer stringBuffer = new StringBuffer("{" +
                        "\n");
                // Copies the typed fields now, so the map holds the latest edits even if no picker
                // ran after typing.
                additionStringMap.put(sharePriceCurrencyKey, UnitConvert.getRequestCurrencyStr());
                additionStringMap.put(roomPriceCurrencyKey, UnitConvert.getRequestCurrencyStr());
                additionStringMap.put(nameKey, editName.getText().toString());
                additionStringMap.put(addressKey, editAddress.getText().toString());
                additionStringMap.put(sharingPriceKey, editSharePrice.getText().toString());
                additionStringMap.put(yourOfferKey,  editYourOffer.getText().toString());
                additionStringMap.put(sharedetailedInfoKey, editShareInformation.getText().toString());

                // Each key is copied into the bean only if it is non-null and non-empty; a blank
                // value leaves that bean field as it was.
                if (additionStringMap.get("shareCategory") != null && !(additionStringMap.get("shareCategory").equals(""))) {
                    sharingJsonBean.setShareCategory(additionStringMap.get("shareCategory").toString());
                }
                if (additionStringMap.get("checkInTime") != null && !(additionStringMap.get("checkInTime").equals(""))) {
                    sharingJsonBean.setCheckInTime(additionStringMap.get("checkInTime").toString());
                }
                if (additionStringMap.get("address") != null && !(additionStringMap.get("address").equals(""))) {
                    sharingJsonBean.setAddress(additionStringMap.get("address").toString());
                }
                if (additionStringMap.get("totalPrice") != null && !(additionStringMap.get("totalPrice").equals(""))) {
                    sharingJsonBean.setTotalPrice(additionStringMap.get("totalPrice").toString());
                }
                if (additionStringMap.get("totalPriceCurrency") != null && !(additionStringMap.get("totalPriceCurrency").equals(""))) {
                    sharingJsonBean.setTotalPriceCurrency(additionStringMap.get("totalPriceCurrency").toString());
                }
                if (additionStringMap.get("star") != null && !(additionStringMap.get("star").equals(""))) {
                    sharingJsonBean.setStar(additionStringMap.get("star").toString());
                }
                if (additionStringMap.get("totalGuest") != null && !(additionStringMap.get("totalGuest").equals(""))) {
                    sharingJsonBean.setTotalGuest(additionStringMap.get("totalGuest").toString());
                }
                if (additionStringMap.get("offerPlace") != null && !(additionStringMap.get("offerPlace").equals(""))) {
                    sharingJsonBean.setOfferPlace(additionStringMap.get("offerPlace").toString());
                }
                if (additionStringMap.get("gender") != null && !(additionStringMap.get("gender").equals(""))) {
                    sharingJsonBean.setGender(additionStringMap.get("gender").toString());
                }
                if (additionStringMap.get("bedtype") != null && !(additionStringMap.get("bedtype").equals(""))) {
                    sharingJsonBean.setBedtype(additionStringMap.get("bedtype").toString());
                }
                if (additionStringMap.get("roomName") != null && !(additionStringMap.get("roomName").equals(""))) {
                    sharingJsonBean.setRoomName(additionStringMap.get("roomName").toString());
                }
                if (additionStringMap.get("roomSurface") != null && !(additionStringMap.get("roomSurface").equals(""))) {
                    sharingJsonBean.setRoomSurface(additionStringMap.get("roomSurface").toString());
                }
                if (additionStringMap.get("roomSurfaceUnit") != null && !(additionStringMap.get("roomSurfaceUnit").equals(""))) {
                    sharingJsonBean.setRoomSurfaceUnit(additionStringMap.get("roomSurfaceUnit").toString());
                }
                if (additionStringMap.get("freeBreakfast") != null && !(additionStringMap.get("freeBreakfast").equals(""))) {
                    sharingJsonBean.setFreeBreakfast(additionStringMap.get("freeBreakfast").toString());
                }
                if (additionStringMap.get("yourOffer") != null && !(additionStringMap.get("yourOffer").equals(""))) {
                    sharingJsonBean.setYourOffer(additionStringMap.get("yourOffer").toString());
                }

                // The bean is serialised with Gson and sent as one additionInfo string next to the
                // flat parameters.
                additionStringMap.put("additionInfo",new Gson().toJson(sharingJsonBean));

                // Drops each upload whose oldUrl equals a cancelled item's zipPath. i-- makes the
                // loop check the element that moved into the removed slot; e.g. with [A, B] and B
                // cancelled, index 1 goes and the loop ends at size 1.
                for (int i = 0; i < photoReturnBeanList.size(); i++) {
                    for (int j = 0; j < cancelPhotoReturnBeanList.size(); j++) {
                        if (photoReturnBeanList.get(i).getOldUrl().equals(cancelPhotoReturnBeanList.get(j).getZipPath())) {
                            photoReturnBeanList.remove(i);
                            i--;
                            break;
                        }
                    }
                }
                // When a later entry has the same id, the earlier one is removed, so the last
                // occurrence wins; e.g. ids [5, 7, 5] become [7, 5].
                for (int i = 0; i < photoReturnBeanList.size(); i++) {
                    for (int j = photoReturnBeanList.size() - 1; j > i; j--) {
                        if (photoReturnBeanList.get(i).getId().equals(photoReturnBeanList.get(j).getId())) {
                            photoReturnBeanList.remove(i);
                            i--;
                            break;
                        }
                    }
                }
                // Progress dialog shown for the request; each failure and rejection path below
                // dismisses it.
                DialogShowLogic.showDialog(this,"",false);

                Debuglog.i("最终回传的照片", "最终回传的照片" + photoReturnBeanList.size());
                if (isModify.equals("yes")) {
                    // New uploads come first: id parsed as a long (it must be numeric), photoUrl
                    // as url, the compressed URL as thumbnail, and videoCompression as the video
                    // URL.
                    for (int i = 0; i < photoReturnBeanList.size(); i++) {
                        photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                        String photoId = photoReturnBeanList.get(i).getId();
                        photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
                        photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
                        photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
                        photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
                        photoBeanList.add(photoReturnUploadBean);
                    }
                    // Then the photos kept from the existing sharing. An empty photoId is sent as
                    // the fixed id 888 rather than parsed, and a null videoUrl becomes "".
                    for (int i = 0; i < oldSelectImage.size(); i++) {
                        photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                        String photoId = oldSelectImage.get(i).getPhotoId();
                        if (photoId.equals("")) {
                            photoReturnUploadBean.setPhotoId(888L);
                        } else {
                            photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
                        }
                        photoReturnUploadBean.setUrl(oldSelectImage.get(i).getUrl());
                        photoReturnUploadBean.setThumUrl(oldSelectImage.get(i).getThumUrl());
                        if (oldSelectImage.get(i).getVideoUrl() == null) {
                            photoReturnUploadBean.setVideoUrl("");
                        } else {
                            photoReturnUploadBean.setVideoUrl(oldSelectImage.get(i).getVideoUrl());
                        }
                        photoBeanList.add(photoReturnUploadBean);
                    }
                    Debuglog.i("酒店分享修改", "photoReturnBeanList.size()" + photoReturnBeanList.size() + "====oldSelectImage.size()" + oldSelectImage.size());
                    // The update request also carries the user, the login and the oid of the
                    // sharing being changed.
                    additionStringMap.put("userId", userId);
                    additionStringMap.put("loginId", loginId);
                    additionStringMap.put("sharingId", msharingObjsBean.oid);
                    additionStringMap.put("photos", new Gson().toJson(photoBeanList));

                    // A total of 10 is reduced to 9 before the checks. Zero photos shows the
                    // photo-required toast and stops.
                    int picNum = photoReturnBeanList.size() + oldSelectImage.size();
                    if (picNum == 10) {
                        picNum = 9;
                    }
                    if (picNum < 1) {
                        ToastUtils.showToast(mContext,
                                getResources().getString(com.dorlanor.R.string.sPleaseSet)
                                        + getResources().getString(com.dorlanor.R.string.sOnlyPhoto));
                        DialogShowLogic.dimissDialog();
                        return;
                    }
                    // The request is sent only when picNum equals the grid's item count minus one;
                    // e.g. 3 counted photos need a grid reporting 4 items. Otherwise the loading
                    // toast is shown and nothing is sent, so the user can tap again.
                    if (picNum == mCustomGridView.getCount() - 1) {
                        Debuglog.i("酒店分享修改", "酒店分享修改");
                        HttpUtiils.queryTripSharingUpdate(additionStringMap, new StringCallback() {

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Debuglog.i("酒店分享修改", "失敗");
                                DialogShowLogic.dimissDialog();
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                Debuglog.i("酒店分享修改", "成功"+response);
                                // Share text is the check-in label plus dateStrIn, with the offer
                                // text on a second line when it is not empty.
                                String shareContent = "";
                                if(editYourOffer.getText().toString().equals("")){
                                    shareContent = getString(com.dorlanor.R.string.sHotelCheckIn)+dateStrIn;
                                }else{
                                    shareContent = getString(com.dorlanor.R.string.sHotelCheckIn)+dateStrIn+"\n" + editYourOffer.getText().toString();
                                }
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String webPageURL = jsonObject.getString("webPageURL");
                                    WechatShareBean mWechatShareBean = new WechatShareBean();
                                    mWechatShareBean.setWebPageURL(webPageURL);
                                    mWechatShareBean.setSharingName(editName.getText().toString());
                                    // The share image is the first new upload's compressed URL, or
                                    // else the first kept photo's URL.
                                    if(photoReturnBeanList.size()>0){
                                        mWechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                    }else{
                                        mWechatShareBean.setUri(oldSelectImage.get(0).getUrl());
                                    }
                                    mWechatShareBean.setSharingContent(shareContent);

                                    // Registers this activity under the "sharing" tag before the
                                    // success screen starts.
                                    SynoriaApplication.addDestoryActivity(PublishClubSharingActivity.this, "sharing");
                                    Intent intent = new Intent(PublishClubSharingActivity.this, PublishShareSuccessActivity.class);
                                    intent.putExtra("wechatShareBean", mWechatShareBean);
                                    startActivity(intent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    } else {
                        ToastUtils.showToast(this, getResources().getString(com.dorlanor.R.string.sAlertLoading));
                        DialogShowLogic.dimissDialog();
                    }
                } else {
                    // A new sharing sends only the uploads reported in this session; there are no
                    // kept server photos to add.
                    for (int i = 0; i < photoReturnBeanList.size(); i++) {
                        photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                        String photoId = photoReturnBeanList.get(i).getId();
                        photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
                        photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
                        photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
                        photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
                        photoBeanList.add(photoReturnUploadBean);
                    }

                    int picNum = photoReturnBeanList.size();
                    if (picNum == 10) {
                        picNum = 9;
                    }
                    if (picNum < 1) {
                        ToastUtils.showToast(mContext,
                                getResources().getString(com.dorlanor.R.string.sPleaseSet)
                                        + getResources().getString(com.dorlanor.R.string.sOnlyPhoto));
                        DialogShowLogic.dimissDialog();
                        return;
                    }
                    if (picNum == mCustomGridView.getCount() - 1) {
                        // Reads the ids from settings again into locals that shadow the fields of
                        // the same name.
                        final String userId = "" + SettingUtil.getInstance().getUserId();
                        final String loginId = "" + SettingUtil.getInstance().getLoginId();
                        // Writes the gender from typeGuestType again, so "0" is sent if no button
                        // was ever touched, and sets the sharing type this screen publishes.
                        additionStringMap.put(genderTypeKey, typeGuestType + "");
                        additionStringMap.put("sharingType", "13");
                        additionStringMap.put("userId", userId);
                        additionStringMap.put("loginId", loginId);
                        additionStringMap.put("photos", new Gson().toJson(photoBeanList));
                        HttpUtiils.queryTripSharingRelease(additionStringMap, new StringCallback() {

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Debuglog.i("PublishClubSharingActivity", "onError");
                                DialogShowLogic.dimissDialog();
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                Debuglog.i("PublishClubSharingActivity上传", "response" + response);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String code = jsonObject.getString("code");
                                    // Only code "1" opens the success screen; any other code just
                                    // dismisses the progress dialog.
                                    if (code.equals("1")) {
                                        String shareContent = "";
                                        if(editYourOffer.getText().toString().equals("")){
                                            shareContent = getString(com.dorlanor.R.string.sHotelCheckIn)+dateStrIn;
                                        }else{
                                            shareContent = getString(com.dorlanor.R.string.sHotelCheckIn)+dateStrIn+"\n" + editYourOffer.getText().toString();
                                        }
                                        String webPageURL = jsonObject.getString("webPageURL");
                                        WechatShareBean mWechatShareBean = new WechatShareBean();
                                        mWechatShareBean.setWebPageURL(webPageURL);
                                        mWechatShareBean.setSharingName(editName.getText().toString());
                                        // Unlike the update path, no other image is tried, so the
                                        // share bean's URI stays unset when no upload is left.
                                        if(photoReturnBeanList.size()>0){
                                            mWechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                        }
                                        mWechatShareBean.setSharingContent(shareContent);

                                        SynoriaApplication.addDestoryActivity(PublishClubSharingActivity.this, "sharing");
                                        Intent intent = new Intent(PublishClubSharingActivity.this, PublishShareSuccessActivity.class);
                                        intent.putExtra("wechatShareBean", mWechatShareBean);
                                        startActivity(intent);
                                    } else {
                                        DialogShowLogic.dimissDialog();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        ToastUtils.showToast(this, getResources().getString(com.dorlanor.R.string.sAlertLoading));
                        DialogShowLogic.dimissDialog();
                    }
                }
                break;

            case R.id.tv_check_in_time_value:
                // The time picker needs a picked date, and isToday from that pick is passed to it.
                // In modify mode the flag starts false, so a date has to be re-picked before the
                // time can change.
                if (isCheckInDateSet) {
                    hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_SELECT_TIME, isToday);
                    hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                        @Override
                        public void onClickCallback(int id) {
                            // Only OK stores the time; any button closes the dialog and sets
                            // isCheckInTimeSet.
                            if (id == R.id.btn_ok) {
                                tvCheckInTime.setText(hotelSharingDialog.getDateTextInfo());
                                additionStringMap.put(checkInTimeKey, hotelSharingDialog.getDateTextInfo());
                            }
                            hotelSharingDialog.dismiss();
                            isCheckInTimeSet = true;
                        }
                    });
                } else {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet)+" "+mContext.getString(com.dorlanor.R.string.sSportCheckInDate));
                }
                break;
            // OK shows the selected label and stores the dialog's int value as a string under
            // shareCategory; cancel only closes.
            case R.id.tv_category_value:
                hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_CLUB);
                hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                    @Override
                    public void onClickCallback(int id) {
                        switch (id) {
                            case R.id.btn_cancel:
                                hotelSharingDialog.dismiss();
                                break;
                            case R.id.btn_ok:
                                tvCategoryValue.setText(hotelSharingDialog.getSelectedValue());
                                additionStringMap.put(categoryKey, hotelSharingDialog.getSelectedIntValue()+"");
                                hotelSharingDialog.dismiss();
                                break;
                        }
                    }
                });
                break;
            // Total guests and offered places use the same capacity dialog; each writes its own
            // key, e.g. a selection of 4 is stored as "4".
            case R.id.tv_total_guest_value:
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
                                additionStringMap.put(totalguestKey, hotelSharingDialog.getSelectedIntValue()+"");
                                hotelSharingDialog.dismiss();
                                break;
                        }
                    }
                });
                break;
            case R.id.tv_places_number_value:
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
                                additionStringMap.put(offeredPlacesNbKey, hotelSharingDialog.getSelectedIntValue()+"");
                                hotelSharingDialog.dismiss();
                                break;
                        }
                    }
                });
                break;
        }
    }

    /**
     * True only when the last picked date is today's date; it stays false until a date is picked.
     */
    private boolean isToday = false;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picker closed without result data leaves every field unchanged; resultCode is not
        // checked.
        if (data == null) {
            return;
        }
        // Only the calendar request (code 0) is handled.
        switch (requestCode) {
            case 0:
                date = (Date) data.getSerializableExtra("date");
                SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Tools.getAppLocale());
                // dateStrIn uses yyyy-MM-dd, for example 2024-03-07. The same string is used in the
                // share text after publishing, and isToday is true only for today's full date.
                dateStrIn = sdfDate.format(date);
                isToday = dateStrIn.equals(sdfDate.format(new Date()));
                tvCheckInDate.setText(sdfDate.format(date));
                // Stores checkInDate and sets the flag the time picker checks.
                if (date != null) {
                    additionStringMap.put(checkInDateKey, dateStrIn);
                    isCheckInDateSet = true;
                }
                break;
        }

    }


    /**
     * Each flag starts false: isCheckInDateSet gates the time picker, and the other two are set
     * when a location or a time is chosen.
     */
    private boolean isLocationSet = false;
    private boolean isCheckInDateSet = false;
    private boolean isCheckInTimeSet = false;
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
            createExitDialog(mContext,additionStringMap);
        }
    }

}
