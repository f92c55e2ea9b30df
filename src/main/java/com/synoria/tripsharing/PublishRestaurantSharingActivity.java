/*
 * Runs the form for publishing a restaurant sharing post, or editing one already published, and
 * submits it to the server. Input from text fields, picker dialogs, activity results and EventBus
 * events is gathered into additionStringMap, which becomes the request parameters. Pressing
 * publish validates the form and reconciles the photo lists. It then packs the extra fields into
 * an additionInfo JSON string and calls either the release or the update endpoint; on success it
 * opens a share screen. Photo selection is shared with other screens through the static
 * Bimp.tempSelectBitmap list, and map picking uses SynoriaApplication.currState. initView must run
 * before the edit-mode prefill, because it creates the map.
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
import com.synoria.map.CuisineListActivity;
import com.synoria.map.LocalImageListActivity;
import com.synoria.map.SelectFromMapActivity;
import com.synoria.map.TripCalendarActivity;
import com.synoria.map.adapters.ImgGridViewAdapter;
import com.synoria.map.bean.CuisineFilterBean;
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

import java.io.Serializable;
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
 * The activity is its own click listener for the form labels and the publish button. It also
 * subscribes to EventBus for location and photo events, so it must stay registered for its whole
 * life.
 */
public class PublishRestaurantSharingActivity extends PublishBaseActivity implements View.OnClickListener{
    private Context mContext;

    private EditText editShareInformation;
    private DelEditText editName, editAddress, editTotalPrice,edit_share_price, editYourOffer;
    private TextView tvLocation, tvCheckInTime, tvCheckInDate,tvCategoryValue, tvTotalGuestValue, tvOfferedPlacesNbValue,
            tvPublish, tvCuisineValue, tvTotalPriceUnit, tvSharePriceUnit;
    private MyRadioButtonView femaleRadioButton,maleRadioButton,noRadioButton;
    private HotelSharingDialog hotelSharingDialog;
    /**
     * Images already attached to the post being edited. ImageItem events remove or re-add entries,
     * and on update they are sent again together with any new uploads.
     */
    private ArrayList<ImageItem> oldSelectImage;
    private CustomGridView mCustomGridView;
    private ImgGridViewAdapter mAdapter;
    /**
     * Request code for the cuisine picker, matched in onActivityResult. The check-in calendar uses
     * request code 0.
     */
    public static final int REQUEST_CODE_CUISINE = 999;
    private RadioGroup rediogroup_restaurant_guest_type;
    /**
     * Currency index read from settings; values 0 to 3 choose the unit symbol shown next to both
     * price fields.
     */
    private int currencyID;
    /**
     * Last check-in date picked. It is passed back to the calendar so the calendar can start from
     * it, and it stays null until the first pick.
     */
    private Date date;
    private List<PhotoReturnBean.PhotoReturnUploadBean> mOidPictureDataList;
    private PhotoReturnBean.PhotoReturnUploadBean mPhotoReturnUploadBean;
    /**
     * Upload descriptors that are rebuilt on every publish press and serialised to JSON as the
     * "photos" parameter.
     */
    private List<PhotoReturnBean.PhotoReturnUploadBean> photoBeanList;
    /**
     * Holds the "isModify" intent extra. The value "yes" selects edit mode, which prefills the
     * form and sends an update instead of a release.
     */
    private String isModify;
    /**
     * Sharing being edited, read from the application-wide holder. mAdditionInfo is parsed from
     * its additionInfo JSON string.
     */
    private MysharingBean.SharingObjs msharingObjsBean;
    private MysharingBean.AdditionInfo mAdditionInfo;

    private String userId, loginId;

    /**
     * Request parameters keyed by the names below. It is created in initView and filled by every
     * picker, by the edit prefill and by the publish step.
     */
    private Map<String, String> additionStringMap;
    /**
     * The key values double as server parameter names. The publish step reads several of them back
     * by their literal strings ("cusine", "shareCategory", "checkInTime" and others), so renaming
     * a key here also means changing those lookups.
     */
    public String sharingTypeKey = "sharingType", nameKey="sharingName", addressKey = "address", locationXKey = "posX", locationYKey = "posY",
            checkInDateKey =  "checkInDate", checkInTimeKey = "checkInTime", totalPriceKey = "totalPrice", sharingPriceKey = "sharingPrice";
    private String categoryKey = "shareCategory", totalguestKey = "totalGuest", offeredPlacesNbKey = "offerPlace", guestTypeKey = "gender",
            cuisineKey = "cusine", yourOfferKey = "yourOffer";
    public String shareInformationKey = "detailedInfo";
    private String totalPriceCurrencyKey = "totalPriceCurrency", sharePriceCurrencyKey = "currency";
    /**
     * Guest restriction chosen in the radio group: 1 for male, 2 for female and 0 for any other
     * choice. On a new release it is written to the gender key.
     */
    private int typeGuestType = 0;
    /**
     * Message code for the resolved-address message. It must match the case value 99 that the
     * handler below switches on.
     */
    public int GET_ADDRESS = 99;
    /**
     * Kept as a field, so values copied into it on one publish press remain on the bean for later
     * presses.
     */
    private SharingJsonBean sharingJsonBean = new SharingJsonBean();

    /**
     * Created with the no-argument constructor while the activity is being built, so it handles
     * messages on the main thread. That lets the background address lookup hand its result to
     * tvLocation safely.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 99:
                    if(msg.obj != null){
                        String address = msg.obj.toString();
                        tvLocation.setText(address);

                    }
                    break;
            }}
    };

    private MarqueeTextView topTitle;
    private PhotoReturnBean.PhotoReturnUploadBean photoReturnUploadBean;
    /**
     * Check-in date as a yyyy-MM-dd string, used in the share text after publishing. In edit mode
     * it starts as the stored checkInDate.
     */
    String dateStrIn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: EventBus registration and initView come first, because the edit
        // branch below writes into views and into additionStringMap, which initView creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_restaurant_sharing);
        mContext = this;
        EventBus.getDefault().register(this);
        // Prefixing with "" turns the stored ids into strings for the request parameters.
        userId = "" + SettingUtil.getInstance().getUserId();
        loginId = "" + SettingUtil.getInstance().getLoginId();
        msharingObjsBean = SynoriaApplication.getmApplicationSharingObjsBean();
        oldSelectImage = new ArrayList<>();
        initView();
        // The launching intent must carry extras with an "isModify" string, since equals is called
        // on the result with no null check.
        isModify = getIntent().getExtras().getString("isModify");
        // Edit mode needs both the "yes" flag and a sharing in the application holder; otherwise
        // the form starts empty as a new release.
        if (isModify.equals("yes") && msharingObjsBean != null) {
            Debuglog.i("发布者修改", "发布者修改");
            mAdditionInfo = new Gson().fromJson(msharingObjsBean.additionInfo,MysharingBean.AdditionInfo.class);
            initModifyView();
            // Prefilling the map with the stored values lets a publish press without changes still
            // send every field. Later picks overwrite individual keys.
            additionStringMap.put(sharingTypeKey, msharingObjsBean.sharingType);
            additionStringMap.put(nameKey, msharingObjsBean.sharingName);
            additionStringMap.put(addressKey, mAdditionInfo.address);
            additionStringMap.put(locationXKey, msharingObjsBean.x);
            additionStringMap.put(locationYKey, msharingObjsBean.y);
            additionStringMap.put(checkInDateKey, msharingObjsBean.checkInDate);
            dateStrIn = msharingObjsBean.checkInDate;
            additionStringMap.put(checkInTimeKey, mAdditionInfo.checkInTime);
            additionStringMap.put(totalPriceKey, mAdditionInfo.totalPrice);
            additionStringMap.put(sharingPriceKey, msharingObjsBean.sharingPrice);
            // shareCategory is numeric in the parsed info, so it is turned into a string for the
            // map.
            additionStringMap.put(categoryKey, ""+mAdditionInfo.shareCategory);
            additionStringMap.put(totalguestKey, mAdditionInfo.totalGuest);
            additionStringMap.put(offeredPlacesNbKey, mAdditionInfo.offerPlace);
            additionStringMap.put(guestTypeKey, mAdditionInfo.gender);
            additionStringMap.put(yourOfferKey, mAdditionInfo.yourOffer);
            additionStringMap.put(shareInformationKey, msharingObjsBean.detailedInfo);
            additionStringMap.put(cuisineKey, mAdditionInfo.cusine);
        }
    }

    /**
     * Fills every form view from the stored sharing and its parsed addition info. It also starts
     * an address lookup and turns the stored photos JSON into ImageItems for the grid.
     */
    private void initModifyView() {
        editName.setText(msharingObjsBean.sharingName);
        editAddress.setText(mAdditionInfo.address);
        // The position-to-address lookup runs on the zorroHandler thread. Its result is sent to
        // handler with code GET_ADDRESS, which sets tvLocation on the main thread. The stored x
        // and y must parse as floats, or parseFloat throws.
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                String address = CTopWnd.GetAddressByPosition(Float.parseFloat(msharingObjsBean.x), Float.parseFloat(msharingObjsBean.y));
                handler.sendMessage(handler.obtainMessage(GET_ADDRESS, address));
            }
        });
        tvCheckInDate.setText(msharingObjsBean.checkInDate);
        tvCheckInTime.setText(mAdditionInfo.checkInTime);
        editTotalPrice.setText(mAdditionInfo.totalPrice);
        edit_share_price.setText(msharingObjsBean.sharingPrice);
        // Both price units follow the currency the post was stored with, replacing the symbols
        // initView chose from the user's setting.
        tvSharePriceUnit.setText(UnitConvert.getPriceString(msharingObjsBean.currency));
        tvTotalPriceUnit.setText(UnitConvert.getPriceString(msharingObjsBean.currency));
        // Categories 101 to 107 each map to their own label. Any other value leaves the category
        // label as it was.
        if(mAdditionInfo.shareCategory == 101){
        	tvCategoryValue.setText(getResources().getText(com.dorlanor.R.string.sRestaurantCategory101));
        }
        if(mAdditionInfo.shareCategory == 102){
			tvCategoryValue.setText(getResources().getText(com.dorlanor.R.string.sRestaurantCategory102));
		}
        if(mAdditionInfo.shareCategory == 103){
			tvCategoryValue.setText(getResources().getText(com.dorlanor.R.string.sRestaurantCategory103));
		}
        if(mAdditionInfo.shareCategory == 104){
			tvCategoryValue.setText(getResources().getText(com.dorlanor.R.string.sRestaurantCategory104));
		}
        if(mAdditionInfo.shareCategory == 105){
			tvCategoryValue.setText(getResources().getText(com.dorlanor.R.string.sRestaurantCategory105));
		}
        if(mAdditionInfo.shareCategory == 106){
			tvCategoryValue.setText(getResources().getText(com.dorlanor.R.string.sRestaurantCategory106));
		}
        if(mAdditionInfo.shareCategory == 107){
			tvCategoryValue.setText(getResources().getText(com.dorlanor.R.string.sRestaurantCategory107));
		}
        // The count gets a space and the people suffix; for example, a stored "3" shows as "3 "
        // followed by that word.
        if(mAdditionInfo.totalGuest != null){
        	 tvTotalGuestValue.setText(mAdditionInfo.totalGuest + " "+ getResources().getText(com.dorlanor.R.string.sPeople));
        }
        if(mAdditionInfo.offerPlace != null){
        	tvOfferedPlacesNbValue.setText(mAdditionInfo.offerPlace+" "+getResources().getText(com.dorlanor.R.string.sPeople));
        }
        // Gender "0", "1" and "2" check the no-limit, male and female buttons; any other value
        // checks none.
        if(TextUtils.equals(mAdditionInfo.gender, "0")){
        	noRadioButton.setChecked(true);
        }
        if(TextUtils.equals(mAdditionInfo.gender, "1")){
        	maleRadioButton.setChecked(true);
        }
        if(TextUtils.equals(mAdditionInfo.gender, "2")){
        	femaleRadioButton.setChecked(true);
        }
        tvCuisineValue.setText(mAdditionInfo.cusine);
        editYourOffer.setText(mAdditionInfo.yourOffer);
        editShareInformation.setText(msharingObjsBean.detailedInfo);
        mPhotoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
        mOidPictureDataList = new ArrayList<>();
        // Each array element must have "url" and "videoUrl" string fields. Both the full and
        // thumbnail URLs come from "url". A JSONException stops the loop, but items added before
        // it are kept.
        if (msharingObjsBean.photos != null) {
            // photoId stays empty for every parsed item. On update, publish replaces an empty id
            // with a fixed number before sending.
            String photoId = "";
            try {
                JSONArray jsonArray = new JSONArray(msharingObjsBean.photos);
                for (int i = 0; i < jsonArray.length(); i++) {
                    ImageItem mImageItem = new ImageItem();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String url = (String) jsonObject.get("url");
                    String thumUrl = (String) jsonObject.get("url");
                    String videoUrl = (String) jsonObject.get("videoUrl");
                    mImageItem.setUrl(url);
                    mImageItem.setThumUrl(thumUrl);
                    mImageItem.setPhotoId(photoId);
                    mImageItem.setVideoUrl(videoUrl);
                    mImageItem.setmReedit(true);
                    // A non-empty video URL marks the item as a video.
                    if (!videoUrl.equals("")) {
                        mImageItem.setVideo(true);
                    }
                    oldSelectImage.add(mImageItem);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        // The shared static selection list is replaced by the server photos, so the grid and the
        // preview screens start from the post's existing images.
        Bimp.tempSelectBitmap.clear();
        Bimp.tempSelectBitmap.addAll(oldSelectImage);
        mAdapter = new ImgGridViewAdapter(this, 1);
        mCustomGridView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Binds the views, sets the currency symbols and the guest-type listener, creates the
     * parameter map and sets up the photo grid and its click routing.
     */
    private void initView(){
        topTitle = (MarqueeTextView) findViewById(com.dorlanor.R.id.top_bar_title);
        topTitle.setText(com.dorlanor.R.string.sRestaurantSharing);
        editShareInformation = (EditText)findViewById(R.id.edit_share_information);
        editName = (DelEditText)findViewById(R.id.edit_name);
        editAddress = (DelEditText)findViewById(R.id.edit_address);
        tvLocation = (TextView)findViewById(R.id.tv_loation_value);
        tvCheckInDate = (TextView)findViewById(R.id.tv_check_in_date_value);
        tvCheckInTime = (TextView)findViewById(R.id.tv_check_in_time_value);
        editTotalPrice = (DelEditText)findViewById(R.id.edit_total_price);
        edit_share_price= (DelEditText)findViewById(R.id.edit_share_price);
        tvCategoryValue = (TextView)findViewById(R.id.tv_category_value);
        tvTotalGuestValue = (TextView)findViewById(R.id.tv_total_guest_value);
        tvOfferedPlacesNbValue = (TextView)findViewById(R.id.tv_places_number_value);
        tvPublish = (TextView)findViewById(R.id.btn_publish);
        tvCuisineValue = (TextView)findViewById(R.id.tv_cuisine_value);
        tvTotalPriceUnit = (TextView) findViewById(R.id.tv_total_price_unit);
        tvSharePriceUnit = (TextView) findViewById(R.id.tv_share_price_unit);
        // Currency ids 0 to 3 give the yuan, dollar, euro and pound signs. Any other id leaves the
        // unit views as the layout defines them.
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

        rediogroup_restaurant_guest_type = (RadioGroup)findViewById(R.id.rediogroup_restaurant_guest_type);
        femaleRadioButton = (MyRadioButtonView)findViewById(R.id.female_btn);
        maleRadioButton = (MyRadioButtonView)findViewById(R.id.male_btn);
        noRadioButton = (MyRadioButtonView)findViewById(R.id.no_limit);
		// The listener writes into additionStringMap, which is only created further down, so the
		// checked state must not change before that point. A checked id other than male or female
		// counts as no limit (0).
		rediogroup_restaurant_guest_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId){
				case R.id.male_btn:
					typeGuestType = 1;
					additionStringMap.put(guestTypeKey, "" + typeGuestType);
					break;
					
				case R.id.female_btn:
					typeGuestType = 2;
					additionStringMap.put(guestTypeKey, "" + typeGuestType);
					break;
				default:
					typeGuestType = 0;
					additionStringMap.put(guestTypeKey, "" + typeGuestType);
					break;
				}
			}
		});
        editYourOffer = (DelEditText)findViewById(R.id.edit_your_offer);
        // From here on the map exists. The edit prefill in onCreate and every click handler rely
        // on it being non-null.
        additionStringMap = new HashMap<>();
        setClickListeners();
        mCustomGridView = (CustomGridView) findViewById(R.id.img_gridview);
        // The touch listener only records where a touch began and returns false, so the grid still
        // gets its own scrolling and item clicks.
        mCustomGridView.setOnTouchListener(listTouchListener);
        // Seven columns in landscape and four in portrait.
        if(Tools.isLandscape(this)){
            mCustomGridView.setNumColumns(7);
        }else{
            mCustomGridView.setNumColumns(4);
        }
        mAdapter = new ImgGridViewAdapter(this,1);
        mCustomGridView.setAdapter(mAdapter);
        mCustomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// When the shared selection has reached Bimp.CAN_ADD_MAX_COUNT, every cell opens
				// the preview. Otherwise the last cell opens the local image picker (style 9) and
				// the other cells open the preview at their position.
				if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
					Intent intent = new Intent(PublishRestaurantSharingActivity.this, AlbumPreviewActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("isPreview", true);
					startActivity(intent);
				} else if (position == mAdapter.getCount() - 1) {
					Intent intent = new Intent(PublishRestaurantSharingActivity.this, LocalImageListActivity.class);
					intent.putExtra("style", 9);
					startActivity(intent);
					overridePendingTransition(com.dorlanor.R.anim.activity_translate_in, com.dorlanor.R.anim.activity_translate_out);
				} else {
					Intent intent = new Intent(PublishRestaurantSharingActivity.this, AlbumPreviewActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("isPreview", true);
					startActivity(intent);
				}
            }
        });
    }
    private void setClickListeners()
    {
        // Each of these views is handled by onClick, which switches on the view id.
        tvLocation.setOnClickListener(this);
        tvCheckInDate.setOnClickListener(this);
        tvCheckInTime.setOnClickListener(this);
        tvCategoryValue.setOnClickListener(this);
        tvTotalGuestValue.setOnClickListener(this);
        tvOfferedPlacesNbValue.setOnClickListener(this);
        tvPublish.setOnClickListener(this);
        tvCuisineValue.setOnClickListener(this);
    }
	@Override
	public void onResume() {
		super.onResume();
		// The picker and preview screens can change the shared selection while this screen is
		// hidden, so the grid is refreshed on return.
		mAdapter.notifyDataSetChanged();

	}
	private float downY;
	private View.OnTouchListener listTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {

				downY = event.getY();
			}
				break;
			}
			return false;
		}
	};
    private boolean isLocationSet = false;
    /**
     * Receives the place chosen on the map screen. It shows the place name and stores its x and y
     * as strings for the posX and posY parameters. currState is reset to the default even when the
     * event carries null.
     */
    @Subscribe
    public void onEventMainThread(SelectPosBean selectPosBean){
        if(selectPosBean != null){
            tvLocation.setText(selectPosBean.getName());
            additionStringMap.put(locationXKey, selectPosBean.getX() + "" );
            additionStringMap.put(locationYKey, selectPosBean.getY() + "" );
            isLocationSet = true;
        }
        SynoriaApplication.currState = Consts.STATE_DEFAULT;
    }
    private List<PhotoReturnBean> photoReturnBeanList = new ArrayList<>();
    private List<ImageItem> cancelPhotoReturnBeanList = new ArrayList<>();
    @Subscribe
    public void onEventMainThread(PhotoReturnBean mPhotoReturnBean) {
        if (mPhotoReturnBean!= null) {
            if (!mPhotoReturnBean.isVideo())
                mPhotoReturnBean.setVideoCompression("");
            photoReturnBeanList.add(mPhotoReturnBean);
        }
        SynoriaApplication.currState = Consts.STATE_DEFAULT;
    }
    @Subscribe
    public void onEventMainThread(ImageItem imageItem) {
        if (imageItem != null) {
            if (imageItem.ismReedit()){
            	if(imageItem.ismReServer()){
            		Debuglog.i("取消的回传的照片", "用户修改++这个原来服务器的照片减少"+imageItem.getUrl());
                    oldSelectImage.remove(imageItem);
            	}else {
            		Debuglog.i("取消的回传的照片", "用户修改++这个原来服务器的照片增加"+imageItem.getUrl());
                    oldSelectImage.add(imageItem);
				}
            }else {
    			Debuglog.i("取消的回传的照片", "这个你上传的照片取消的回传的照片"+imageItem.getSourcePath());
				if(!cancelPhotoReturnBeanList.contains(imageItem)){
					cancelPhotoReturnBeanList.add(imageItem);
				}
			}
         }
        SynoriaApplication.currState = Consts.STATE_DEFAULT;
    }
    /**
     * isCheckInDateSet gates the time dialog. isToday is handed to the time dialog and is
     * recomputed each time a date is picked.
     */
    private boolean isCheckInDateSet, isCheckInTimeSet, isToday = false; 
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_loation_value:
                // Sets the application state before opening the map screen. The SelectPosBean
                // handler resets it to the default.
                SynoriaApplication.currState = Consts.STATE_ADDEXPERIENCE;
                Intent intent = new Intent(mContext, SelectFromMapActivity.class);
                intent.putExtra("isCanSearch", true);
                startActivity(intent);
                break;
            case R.id.tv_check_in_date_value:
                Intent checkInIntent = new Intent(mContext, TripCalendarActivity.class);
                checkInIntent.putExtra("date", date);
                startActivityForResult(checkInIntent, 0);
                break;
            case R.id.tv_check_in_time_value:
            	// A check-in time can only be chosen after a date, because the time dialog needs
            	// to know whether that date is today.
            	if(isCheckInDateSet)
            	{
	                hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_SELECT_TIME, isToday);
	                hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
	                    @Override
	                    public void onClickCallback(int viewID) {
	                        if(viewID == R.id.btn_ok)
	                        {
	                            tvCheckInTime.setText(hotelSharingDialog.getDateTextInfo());
	                            additionStringMap.put(checkInTimeKey, hotelSharingDialog.getDateTextInfo());
	                        }
	                        hotelSharingDialog.dismiss();
	                        // Set after the if, so closing the dialog by any other button also
	                        // marks the time as set, even though no time was stored.
	                        isCheckInTimeSet = true;
	                    }
	                });
            	}
                else
                {
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet) + " " + mContext.getString(com.dorlanor.R.string.sSportCheckInDate));
                }
                break;
            case R.id.tv_category_value:
                // The dialog's label goes into the view, and its integer value goes into the map
                // under shareCategory.
                hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_RESTAURANT_CATEGORY);
                hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                    @Override
                    public void onClickCallback(int viewID) {
                        switch (viewID){
                            case R.id.btn_cancel:
                                hotelSharingDialog.dismiss();
                                break;
                            case R.id.btn_ok:
                                tvCategoryValue.setText(hotelSharingDialog.getSelectedValue());
                                additionStringMap.put(categoryKey, "" + hotelSharingDialog.getSelectedIntValue());
                                hotelSharingDialog.dismiss();
                                break;
                        }
                    }
                });
                break;
            case R.id.tv_total_guest_value:
                // Total guests and offered places use the same capacity dialog but store their
                // values under separate keys.
                hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_ROOM_CAPACITY);
                hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                    @Override
                    public void onClickCallback(int viewID) {
                        switch (viewID){
                            case R.id.btn_cancel:
                                hotelSharingDialog.dismiss();
                                break;
                            case R.id.btn_ok:
                                tvTotalGuestValue.setText(hotelSharingDialog.getSelectedValue());
                                additionStringMap.put(totalguestKey, "" + hotelSharingDialog.getSelectedIntValue());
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
                    public void onClickCallback(int viewID) {
                        switch (viewID){
                            case R.id.btn_cancel:
                                hotelSharingDialog.dismiss();
                                break;
                            case R.id.btn_ok:
                                tvOfferedPlacesNbValue.setText(hotelSharingDialog.getSelectedValue());
                                additionStringMap.put(offeredPlacesNbKey, "" + hotelSharingDialog.getSelectedIntValue());
                                hotelSharingDialog.dismiss();
                                break;
                        }
                    }
                });
                break;
            case R.id.tv_cuisine_value:
                // An empty preselection is passed every time, so the picker does not start from
                // the previous choice.
                List<CuisineFilterBean> selectedList= new ArrayList<>();
                Intent cuisineIntent = new Intent(this, CuisineListActivity.class);
                cuisineIntent.putExtra("selectedCuisinesRadio", (Serializable)selectedList);
                startActivityForResult(cuisineIntent, REQUEST_CODE_CUISINE);
                break;
            case R.id.btn_publish:
                // The checks run in order (name, location, date, time, total price, then share
                // price against total price). The first failure shows a toast and leaves the
                // switch, so nothing is sent.
                photoBeanList = new ArrayList<PhotoReturnBean.PhotoReturnUploadBean>();
                if(TextUtils.isEmpty(editName.getText().toString())){
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseInput) + " " + mContext.getString(com.dorlanor.R.string.sHotelName));
                    break;
                }
                if(TextUtils.isEmpty(tvLocation.getText().toString())){
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet) + " " + mContext.getString(com.dorlanor.R.string.sHotelLocation));
                    break;
                }

                if(TextUtils.isEmpty(tvCheckInDate.getText().toString())){
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet) + " " + mContext.getString(com.dorlanor.R.string.sCheckInDate));
                    break;
                }
                if(TextUtils.isEmpty(tvCheckInTime.getText().toString())){
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet) + " " + mContext.getString(com.dorlanor.R.string.sRestaurantCheckInTime));
                    break;
                }
                if(TextUtils.isEmpty(editTotalPrice.getText().toString())){
                    ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet) + " " + mContext.getString(com.dorlanor.R.string.sTotalPrice));
                    break;
                }

                // When the inherited comparison of share price against total price returns true, a
                // tip is shown and publishing stops.
                if(sharingPriceVSOriginalPrice(edit_share_price.getText().toString(), editTotalPrice.getText().toString())){
                    com.common.utils.tools.ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sSharingPriceTip));
                    break;
                }

                // Text fields are copied into the map only now, so typing needs no listeners and
                // the last text on screen is what gets sent.
                additionStringMap.put(nameKey, editName.getText().toString());
                additionStringMap.put(addressKey, editAddress.getText().toString());
                additionStringMap.put(sharingPriceKey, edit_share_price.getText().toString());
                additionStringMap.put(yourOfferKey, editYourOffer.getText().toString());
                additionStringMap.put(shareInformationKey, editShareInformation.getText().toString());
                additionStringMap.put(totalPriceKey, editTotalPrice.getText().toString());
                // Drops each upload whose old URL equals the zip path of a cancelled image. i is
                // stepped back after a removal because the next element has moved into index i.
                for (int i = 0; i < photoReturnBeanList.size(); i++) {
                    for (int j = 0; j < cancelPhotoReturnBeanList.size(); j++) {
                        if(photoReturnBeanList.get(i).getOldUrl().equals(cancelPhotoReturnBeanList.get(j).getZipPath())){
                            photoReturnBeanList.remove(i);
                            i--;
                            break;
                        }
                    }
                }
                // For each index i, a later entry with the same id removes the entry at i, and i
                // is checked again, so only the last entry for each id stays. For ids [x, y, x]
                // the first x goes, leaving [y, x].
                for (int i = 0; i <photoReturnBeanList.size(); i++) {
                    for (int j = photoReturnBeanList.size()-1; j >i;j--) {
                       	if(photoReturnBeanList.get(i).getId().equals(photoReturnBeanList.get(j).getId())){
                            photoReturnBeanList.remove(i);
                            i--;
                            break;
                        }
                    }
                }
                Debuglog.i("最终回传的照片", "最终回传的照片"+photoReturnBeanList.size());
                // Both prices are sent in the currency the request currently uses, except when
                // editing, where they keep the currency the post was made with.
                String currency = isModify.equals("yes") && msharingObjsBean != null ? msharingObjsBean.currency : UnitConvert.getRequestCurrencyStr();
                additionStringMap.put(sharePriceCurrencyKey, currency);
                additionStringMap.put(totalPriceCurrencyKey, currency);
                // Only keys with a non-empty value are copied onto the bean. Keys this screen
                // never sets are simply skipped.
                if(additionStringMap.get("cusine") != null&&!additionStringMap.get("cusine").equals("")){
        			sharingJsonBean.setCusine(additionStringMap.get("cusine").toString());
        		}
        		if(additionStringMap.get("shareCategory") != null&&!additionStringMap.get("shareCategory").equals("")){
        			sharingJsonBean.setShareCategory(additionStringMap.get("shareCategory").toString());
        		}
        		if(additionStringMap.get("checkInTime") != null&&!additionStringMap.get("checkInTime").equals("")){
        			sharingJsonBean.setCheckInTime(additionStringMap.get("checkInTime").toString());
        		}
        		if(additionStringMap.get("address") != null&&!additionStringMap.get("address").equals("")){
        			sharingJsonBean.setAddress(additionStringMap.get("address").toString());
        		}
        		if(additionStringMap.get("totalPrice") != null&&!additionStringMap.get("totalPrice").equals("")){
        			sharingJsonBean.setTotalPrice(additionStringMap.get("totalPrice").toString());
        		}
        		if(additionStringMap.get("totalPriceCurrency") != null&&!additionStringMap.get("totalPriceCurrency").equals("")){
        			sharingJsonBean.setTotalPriceCurrency(additionStringMap.get("totalPriceCurrency").toString());
        		}
        		if(additionStringMap.get("star") != null&&!additionStringMap.get("star").equals("")){
        			sharingJsonBean.setStar(additionStringMap.get("star").toString());
        		}
        		if(additionStringMap.get("totalGuest") != null&&!additionStringMap.get("totalGuest").equals("")){
        			sharingJsonBean.setTotalGuest(additionStringMap.get("totalGuest").toString());
        		}
        		if(additionStringMap.get("offerPlace") != null&&!additionStringMap.get("offerPlace").equals("")){
        			sharingJsonBean.setOfferPlace(additionStringMap.get("offerPlace").toString());
        		}
        		if(additionStringMap.get("gender") != null&&!additionStringMap.get("gender").equals("")){
        			sharingJsonBean.setGender(additionStringMap.get("gender").toString());
        		}
        		if(additionStringMap.get("bedtype") != null&&!additionStringMap.get("bedtype").equals("")){
        			sharingJsonBean.setBedtype(additionStringMap.get("bedtype").toString());
        		}
        		if(additionStringMap.get("roomName") != null&&!additionStringMap.get("roomName").equals("")){
        			sharingJsonBean.setRoomName(additionStringMap.get("roomName").toString());
        		}
        		if(additionStringMap.get("roomSurface") != null&&!additionStringMap.get("roomSurface").equals("")){
        			sharingJsonBean.setRoomSurface(additionStringMap.get("roomSurface").toString());
        		}
        		if(additionStringMap.get("roomSurfaceUnit") != null&&!additionStringMap.get("roomSurfaceUnit").equals("")){
        			sharingJsonBean.setRoomSurfaceUnit(additionStringMap.get("roomSurfaceUnit").toString());
        		}
        		if(additionStringMap.get("freeBreakfast") != null&&!additionStringMap.get("freeBreakfast").equals("")){
        			sharingJsonBean.setFreeBreakfast(additionStringMap.get("freeBreakfast").toString());
        		}
        		if(additionStringMap.get("yourOffer") != null&&!additionStringMap.get("yourOffer").equals("")){
        			sharingJsonBean.setYourOffer(additionStringMap.get("yourOffer").toString());
        		}
        		// The bean is sent as JSON under additionInfo, alongside the flat keys already in
        		// the map.
        		additionStringMap.put("additionInfo", new Gson().toJson(sharingJsonBean));
                // On update the photos parameter lists the new uploads first, then the images kept
                // from the original post.
                if (isModify.equals("yes")) {
                    for (int i = 0; i < photoReturnBeanList.size(); i++) {
                        photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                        String photoId = photoReturnBeanList.get(i).getId();
                        // Upload ids must be numeric strings; any other value makes parseLong
                        // throw.
                        photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
                        photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
                        photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
                        photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
                        photoBeanList.add(photoReturnUploadBean);
                    }
                    for (int i = 0; i < oldSelectImage.size(); i++) {
                        photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                        String photoId = oldSelectImage.get(i).getPhotoId();
                        // Items built from the stored photos JSON carry an empty id, so they are
                        // sent with the fixed id 888.
                        if (photoId.equals("")) {
                            photoReturnUploadBean.setPhotoId(888L);
                        } else {
                            photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
                        }
                        photoReturnUploadBean.setUrl(oldSelectImage.get(i).getUrl());
                        photoReturnUploadBean.setThumUrl(oldSelectImage.get(i).getThumUrl());
                        // A video thumbnail path, when present, is sent as the video URL;
                        // otherwise the item's own video URL is used.
                        if (oldSelectImage.get(i).getVideoThumbPath()==null){
                            photoReturnUploadBean.setVideoUrl(oldSelectImage.get(i).getVideoUrl());
                        }else {
                            photoReturnUploadBean.setVideoUrl(oldSelectImage.get(i).getVideoThumbPath());
                        }
                        photoBeanList.add(photoReturnUploadBean);
                    }
                    Debuglog.i("酒店分享修改", "photoReturnBeanList.size()" + photoReturnBeanList.size() + "====oldSelectImage.size()" + oldSelectImage.size());
                    additionStringMap.put("userId", userId);
                    additionStringMap.put("loginId", loginId);
                    additionStringMap.put("sharingId", msharingObjsBean.oid);
                    additionStringMap.put("photos", new Gson().toJson(photoBeanList));
                    // The progress dialog opens before the photo count check, so each branch below
                    // that does not send a request closes it again.
                    DialogShowLogic.showDialog(this, "", false);
                    int picNum;
                    // The photo count is new uploads plus kept images, with a total of 10 counted
                    // as 9. A count below 1 asks for a photo. The request is sent only when the
                    // count equals the grid's item count minus one; any other count shows the
                    // loading alert. For example, 2 uploads and 1 kept image against a grid of 4
                    // items sends the update.
                    if (photoReturnBeanList.size() + oldSelectImage.size() == 10) {
                        picNum = 9;
                    } else {
                        picNum = photoReturnBeanList.size() + oldSelectImage.size();
                    }
                    if (picNum < 1) {
                        ToastUtils.showToast(mContext, getResources().getString(com.dorlanor.R.string.sPleaseSet) + getResources().getString(com.dorlanor.R.string.sOnlyPhoto));
                        DialogShowLogic.dimissDialog();
                    } else if (picNum == mCustomGridView.getCount() - 1) {
                        HttpUtiils.queryTripSharingUpdate(additionStringMap, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int i) {
                                Debuglog.i("PublishSportSharingActivity修改", "失敗");
                                DialogShowLogic.dimissDialog();
                            }
				
				            @Override
		                    public void onResponse(String response, int i) {
                                DialogShowLogic.dimissDialog();
                                Debuglog.i("PublishSportSharingActivity修改", "成功" + response);
                                String shareContent;
                                if(editYourOffer.getText().toString().equals("")) {
                                    shareContent = getString(com.dorlanor.R.string.sHotelCheckIn) + dateStrIn;
                                }
                                else
                                {
                                    shareContent = getString(com.dorlanor.R.string.sHotelCheckIn)  + dateStrIn + ",\n" + editYourOffer.getText().toString();
                                }
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String webPageURL = jsonObject.getString("webPageURL");
                                    WechatShareBean mWechatShareBean = new WechatShareBean();
                                    mWechatShareBean.setWebPageURL(webPageURL);
                                    mWechatShareBean.setSharingName(editName.getText().toString());
                                    if (photoReturnBeanList.size()>0){
                                        mWechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                    }else {
                                        mWechatShareBean.setUri(oldSelectImage.get(0).getUrl());
                                    }
                                    // Registers this activity under the "sharing" tag with the
                                    // application before the success screen opens.
                                    SynoriaApplication.addDestoryActivity(PublishRestaurantSharingActivity.this, "sharing");
                                    mWechatShareBean.setSharingContent(shareContent);

                                    Intent intent = new Intent(PublishRestaurantSharingActivity.this, PublishShareSuccessActivity.class);
                                    intent.putExtra("wechatShareBean",mWechatShareBean);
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
                    // On a new release only fresh uploads count, with 10 counted as 9 as in edit
                    // mode. The same grid-count test decides between sending and the loading
                    // alert.
                    int picNum;
                    if (photoReturnBeanList.size() == 10) {
                        picNum = 9;
                    } else {
                        picNum = photoReturnBeanList.size();
                    }
                    if (picNum < 1) {
                        ToastUtils.showToast(mContext, getResources().getString(com.dorlanor.R.string.sPleaseSet) + getResources().getString(com.dorlanor.R.string.sOnlyPhoto));
                        DialogShowLogic.dimissDialog();
                    } else if (picNum == mCustomGridView.getCount() - 1) {
                        for (int i = 0; i < photoReturnBeanList.size(); i++) {
                            photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                            String photoId = photoReturnBeanList.get(i).getId();
                            photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
                            photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
                            photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
                            photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
                            photoBeanList.add(photoReturnUploadBean);
                        }

                        // These locals shadow the fields and read the ids from settings again at
                        // send time.
                        String userId = "" + SettingUtil.getInstance().getUserId();
                        String loginId = "" + SettingUtil.getInstance().getLoginId();

                        // The guest type is always written on release, so a form whose radio group
                        // was never touched sends 0.
                        additionStringMap.put(guestTypeKey, "" + typeGuestType);
                        // A new post is always sent with sharing type "11".
                        additionStringMap.put(sharingTypeKey, "11");
                        additionStringMap.put("userId", userId);
                        additionStringMap.put("loginId", loginId);
                        additionStringMap.put("photos", new Gson().toJson(photoBeanList));
                        DialogShowLogic.showDialog(this, "", false);
                        HttpUtiils.queryTripSharingRelease(additionStringMap, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int i) {
                                Debuglog.i("PublishRestaurantSharingActivity", "onError");
                                DialogShowLogic.dimissDialog();
                            }

                            // The share screen opens only when the response code is "1"; other
                            // codes close the progress dialog without feedback. Here the offer is
                            // joined with a plain line break, without the comma used for updates.
                            @Override
                            public void onResponse(String response, int i) {
                                DialogShowLogic.dimissDialog();
                                Debuglog.i("PublishRestaurantSharingActivity上传", "response" + response);
                                String shareContent;
                                if(editYourOffer.getText().toString().equals("")) {
                                    shareContent = getString(com.dorlanor.R.string.sHotelCheckIn)  + dateStrIn;
                                }
                                else
                                {
                                    shareContent = getString(com.dorlanor.R.string.sHotelCheckIn)  + dateStrIn  + "\n" + editYourOffer.getText().toString();
                                }
                                try {
                                    JSONObject jsobjet = new JSONObject(response);
                                    String webPageURL =  jsobjet.getString("webPageURL");
                                    String code = jsobjet.getString("code");

                                    if (code.equals("1")) {
                                        WechatShareBean mWechatShareBean = new WechatShareBean();
                                        mWechatShareBean.setWebPageURL(webPageURL);
                                        mWechatShareBean.setSharingName(editName.getText().toString());
                                        if (photoReturnBeanList.size()>0){
                                            mWechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                        }else {
                                            mWechatShareBean.setUri(oldSelectImage.get(0).getUrl());
                                        }
                                        mWechatShareBean.setSharingContent(shareContent);
                                        SynoriaApplication.addDestoryActivity(PublishRestaurantSharingActivity.this, "sharing");
                                        Intent intent = new Intent(PublishRestaurantSharingActivity.this, PublishShareSuccessActivity.class);
                                        intent.putExtra("wechatShareBean",mWechatShareBean);
                                        startActivity(intent);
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
        }
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(null != data)
        {
            switch (requestCode) {
                case 0:
                    // The picked date is formatted as yyyy-MM-dd in the app locale. That one
                    // string fills the label, dateStrIn and the checkInDate parameter.
                    date = (Date) data.getSerializableExtra("date");
                    SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Tools.getAppLocale());
                    dateStrIn = sdfDate.format(date);
                    // isToday is true only when the picked date is the current date.
                    isToday = dateStrIn.equals(sdfDate.format(Calendar.getInstance().getTime()));
                    tvCheckInDate.setText(sdfDate.format(date));
                    if(date != null)
                    {
                        additionStringMap.put(checkInDateKey, dateStrIn);
                        isCheckInDateSet = true;
                    }
                    break;
                case REQUEST_CODE_CUISINE:
                    List<CuisineFilterBean> selectedCuisines = (List<CuisineFilterBean>)data.getSerializableExtra("selectedCuisines");
                    // Only the first selected cuisine is used, for both the label and the "cusine"
                    // parameter, so the returned list must hold at least one entry.
                    tvCuisineValue.setText(selectedCuisines.get(0).getName());
                    additionStringMap.put(cuisineKey, selectedCuisines.get(0).getName());
                    break;
            }
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Bimp.tempSelectBitmap.clear();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClickBack(View v){
        switch (v.getId()){
            case com.dorlanor.R.id.btnBack:
                createExitDialog(mContext, additionStringMap);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (DialogShowLogic.isDialogShowing())
        {
            DialogShowLogic.dimissDialog();
            return;
        }
        createExitDialog(mContext, additionStringMap);

    }

}
