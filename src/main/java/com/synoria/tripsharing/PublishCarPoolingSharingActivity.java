/*
 * Builds and submits a car-pooling sharing post, either as a new release or as an update of an
 * existing sharing that the application object holds. Form fields, radio groups, picker dialogs
 * and map-selection events all write into additionStringMap, the one shared map of request
 * parameters. Tapping the publish button checks the required views, copies the edit texts into
 * that map, serializes the optional fields into one additionInfo JSON string, builds the photo
 * list and posts the map over HTTP. Photos arrive through EventBus events: PhotoReturnBean for
 * results and ImageItem for removals or re-adds, while the grid shows the shared
 * Bimp.tempSelectBitmap list. A successful response opens PublishShareSuccessActivity with share
 * details taken from the form.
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
 * Every picker view and the publish button route their taps to onClick. createExitDialog, used on
 * back, comes from the parent class.
 */
public class PublishCarPoolingSharingActivity extends PublishBaseActivity implements View.OnClickListener {
	private Context mContext;
	private TextView tvLocation;
	private TextView tvCheckInDate;
	private TextView tvCheckInTime;
	private TextView tvPlaceNumber;
	private TextView tvSharePriceUnit;
	private MarqueeTextView topTitle;
	private int currencyID;
	private HotelSharingDialog hotelSharingDialog;
	private DelEditText editName, editAddress, editSharePrice, editYourOffer, editCategory, editDepartureAddress, editKm;
	private EditText editShareInformation;
	private TextView tvDepartureLoationValue;
	private TextView tvCpacityValue;
	private TextView tvDoorValue;
	/**
	 * Holds the parameters for the release or update call. It is keyed by the *Key constants plus
	 * userId, loginId, sharingId, photos and additionInfo. initView creates it, so nothing may
	 * write to it before initView runs.
	 */
	private Map<String, String> additionStringMap;
	/**
	 * These names serve both as map keys and, in edit mode, to preload the map from the stored
	 * sharing. The radio listeners write the literal names gender, suitcase and airCondition,
	 * which equal guestTypeKey, suitcaseKey and airConditioningKey.
	 */
	public final String sharingTypeKey = "sharingType";
	public final String nameKey = "sharingName";
	public final String addressKey = "address";
	public final String locationXKey = "posX";
	public final String locationYKey = "posY";
	public final String checkInDateKey = "checkInDate";
	public final String checkInTimeKey = "checkInTime";
	public final String sharePriceKey = "sharingPrice";
	public final String carCategoryKey = "carCategory";
	public final String totalGuestKey = "totalGuest";
	public final String offeredPlaceNBKey = "offerPlace";
	public final String guestTypeKey = "gender";
	public final String departureAddressKey = "depAddress";
	public final String departureLocationXKey = "depLocationX";
	public final String departureLocationYKey = "depLocationY";
	public final String suitcaseKey = "suitcase";
	public final String airConditioningKey = "airCondition";
	public final String doorKey = "door";
	public final String yourOfferKey = "yourOffer";
	public final String shareInformationKey = "detailedInfo";
	
	private String sharePriceCurrencyKey = "currency";
	/**
	 * Collects the optional fields that publish serializes with Gson into the single additionInfo
	 * parameter. It lives as long as the activity and its setters run only for non-empty values,
	 * so a field set by an earlier publish tap stays set in later taps.
	 */
	private SharingJsonBean sharingJsonBean = new SharingJsonBean();
	/**
	 * These are the message codes for handler. GET_ADDRESS fills tvLocation and GET_DEP_ADDRESS
	 * fills tvDepartureLoationValue.
	 */
	public final int GET_ADDRESS = 99;
	public final int GET_DEP_ADDRESS = 98;
	
	/**
	 * Receives the address strings that initModifyView looks up on
	 * SynoriaApplication.zorroHandler, so the TextViews are changed only on the looper this
	 * Handler was built on, which is the main thread. A null obj leaves the view unchanged.
	 */
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case GET_ADDRESS:
				if (null != msg.obj) {
					String address = msg.obj.toString();
					tvLocation.setText(address);
				}
				break;
			case GET_DEP_ADDRESS:
				if (null != msg.obj) {
					String address = msg.obj.toString();
					tvDepartureLoationValue.setText(address);
				}
				break;
			}
		}
		
	}; 
	
	
	private String userId;
	private String loginId;
	/**
	 * Photo results received by event during this screen. Publish removes the ones the user
	 * cancelled and the ones with repeated ids before it sends any.
	 */
	private List<PhotoReturnBean> photoReturnBeanList = new ArrayList<>();
	/**
	 * Non-reedit items that the user removed. Publish matches them to photoReturnBeanList by path.
	 */
	private List<ImageItem> cancelPhotoReturnBeanList = new ArrayList<>();
	private PhotoReturnBean.PhotoReturnUploadBean photoReturnUploadBean,mPhotoReturnUploadBean;
	private List<PhotoReturnBean.PhotoReturnUploadBean> photoBeanList,mOidPictureDataList;
	private TextView publishBtn;
	private CustomGridView mCustomGridView;
	/**
	 * Photos already stored for the edited sharing. They are parsed from its photos JSON and then
	 * adjusted by ImageItem events. In edit mode publish sends them after the new ones.
	 */
	private ArrayList<ImageItem> oldSelectImage;
	private ImgGridViewAdapter mAdapter;
	private RadioGroup radioGroupCarPoolingGuestType,radioGroupCarPoolingSuitcase,radioGroupCarPoolingAirConditioning;
	/**
	 * Radio values kept as ints. The release path writes them into the map even when no radio was
	 * touched, so 0 is then sent.
	 */
	private  int typeGuestType=0;
	private int suitcase=0;
	private int airCondition = 0;
	private MyRadioButtonView maleRadioButton, femaleRadioButton,suitcaseYesRadioButton,suitcaseNoRadioButton,airConditionYesRadioButton,airConditionNoRadioButton,noRadioButton;
	/**
	 * Only isCheckInDateSet is checked: the time picker stays closed until onActivityResult sets
	 * it.
	 */
	private boolean isLocationSet = false, isCheckInDateSet = false,isCheckInTimeSet = false;
	private Date date;
	/**
	 * Passed to the time dialog; true only when the chosen date is today.
	 */
	private boolean isToday = false;
	/**
	 * The chosen date as yyyy-MM-dd. Both success handlers put it into the share text.
	 */
	String dateStrIn;
	private MysharingBean.AdditionInfo mAdditionInfo;
	private MysharingBean.SharingObjs msharingObjsBean;
	private String isModify;
	
	/**
	 * Records the Y position of each touch-down on the photo grid.
	 */
	private float downY;
	private View.OnTouchListener listTouchListener = new View.OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
			{
			    downY = event.getY();
			    break;
			}
			}
			// Returning false lets the grid go on to process the same touch, item clicks included.
			return false;
		}
	};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_car_pooling_sharing);
		mContext = this;
		EventBus.getDefault().register(this);
		// Appending "" turns the stored ids into the strings the request map needs.
		userId = SettingUtil.getInstance().getUserId() + "";
		loginId = SettingUtil.getInstance().getLoginId() + "";
		msharingObjsBean=SynoriaApplication.getmApplicationSharingObjsBean();
		oldSelectImage=new ArrayList<>();
		initView();
		
		// The launching Intent must carry an isModify extra. Edit mode starts only for "yes"
		// together with a stored sharing.
		isModify=getIntent().getExtras().getString("isModify");
		if (isModify.equals("yes")&&msharingObjsBean!=null) {
			Debuglog.i("发布者修改", "发布者修改");
			// additionInfo is stored as a JSON string, so it is parsed into its own bean before
			// its fields are read.
			mAdditionInfo= new Gson().fromJson(msharingObjsBean.additionInfo, MysharingBean.AdditionInfo.class);
			initModifyView();
		 additionStringMap.put(sharingTypeKey, msharingObjsBean.sharingType);
	    	additionStringMap.put(nameKey, msharingObjsBean.sharingName);
	    	additionStringMap.put(addressKey,mAdditionInfo.address);
	    	additionStringMap.put(locationXKey, msharingObjsBean.x);
	    	additionStringMap.put(locationYKey, msharingObjsBean.y);
	    	additionStringMap.put(checkInDateKey, msharingObjsBean.checkInDate);
	    	additionStringMap.put(checkInTimeKey, mAdditionInfo.checkInTime);
	    	additionStringMap.put(sharePriceKey, msharingObjsBean.sharingPrice);
	    	additionStringMap.put(sharePriceCurrencyKey, msharingObjsBean.currency);
	    	additionStringMap.put(carCategoryKey, mAdditionInfo.carCategory);
	    	additionStringMap.put(totalGuestKey, mAdditionInfo.totalGuest);
	    	additionStringMap.put(offeredPlaceNBKey, mAdditionInfo.offerPlace);
	    	additionStringMap.put(guestTypeKey, mAdditionInfo.gender);
	    	additionStringMap.put(departureAddressKey, mAdditionInfo.depAddress);
	    	additionStringMap.put(departureLocationXKey, mAdditionInfo.depLocationX);
	    	additionStringMap.put(departureLocationYKey, mAdditionInfo.depLocationY);
	    	additionStringMap.put(suitcaseKey, mAdditionInfo.suitcase);
	    	additionStringMap.put(airConditioningKey, mAdditionInfo.airCondition);
	    	additionStringMap.put(doorKey, mAdditionInfo.door);
	    	additionStringMap.put(yourOfferKey, mAdditionInfo.yourOffer);
	    	additionStringMap.put(shareInformationKey, msharingObjsBean.detailedInfo);
		}
	}
	/**
	 * Fills every view from the stored sharing and rebuilds the photo grid from its photos JSON.
	 */
	private void initModifyView() {
		editName.setText(msharingObjsBean.sharingName);
		editAddress.setText(mAdditionInfo.address);
		// Both reverse-geocoding lookups run on zorroHandler and send their results back through
		// handler. The stored x/y and depLocationX/Y must be text that Float.parseFloat accepts.
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				String address = "";
				address = CTopWnd.GetAddressByPosition(Float.parseFloat(msharingObjsBean.x), Float.parseFloat(msharingObjsBean.y));
				handler.sendMessage(handler.obtainMessage(GET_ADDRESS, address));
			}
		});
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {

				String address = "";
				address = CTopWnd.GetAddressByPosition(Float.parseFloat(mAdditionInfo.depLocationX), Float.parseFloat(mAdditionInfo.depLocationY));
				
				handler.sendMessage(handler.obtainMessage(GET_DEP_ADDRESS, address));
			}
		});
		tvCheckInDate.setText(msharingObjsBean.checkInDate);
		// dateStrIn is kept so that a republish without a new date pick still has a date for the
		// share text.
		dateStrIn = msharingObjsBean.checkInDate;
		tvCheckInTime.setText(mAdditionInfo.checkInTime);
		editSharePrice.setText(msharingObjsBean.sharingPrice);
		tvSharePriceUnit.setText(UnitConvert.getPriceString(msharingObjsBean.currency));
		editCategory.setText(mAdditionInfo.carCategory);
		editDepartureAddress.setText(mAdditionInfo.depAddress);
		tvDoorValue.setText(mAdditionInfo.door);
		// The null checks stop a missing count from showing "null" before the unit text.
		if(mAdditionInfo.totalGuest != null){
			tvCpacityValue.setText(mAdditionInfo.totalGuest + " " + getResources().getText(com.dorlanor.R.string.sPeople));
		}
		if(mAdditionInfo.offerPlace != null){
			tvPlaceNumber.setText(mAdditionInfo.offerPlace + " " + getResources().getText(com.dorlanor.R.string.sPeople));
		}
		// Gender codes 0, 1 and 2 select the no-limit, male and female buttons, which are the same
		// codes the guest-type listener writes. Any other value leaves no button checked.
		if (TextUtils.equals(mAdditionInfo.gender, "0")) {
			noRadioButton.setChecked(true);
		}
		if (TextUtils.equals(mAdditionInfo.gender, "1")) {
			maleRadioButton.setChecked(true);
		}
		if (TextUtils.equals(mAdditionInfo.gender, "2")) {
			femaleRadioButton.setChecked(true);
		}
		
		// Suitcase and air-conditioning use 0 for no and 1 for yes. Any other value leaves both
		// buttons unchecked.
		if (TextUtils.equals(mAdditionInfo.suitcase, "0")) {
			suitcaseNoRadioButton.setChecked(true);
		}
		
		if (TextUtils.equals(mAdditionInfo.suitcase, "1")) {
			suitcaseYesRadioButton.setChecked(true);
		}
		
		if (TextUtils.equals(mAdditionInfo.airCondition, "0")) {
			airConditionNoRadioButton.setChecked(true);
		}
		
		if (TextUtils.equals(mAdditionInfo.airCondition, "1")) {
			airConditionYesRadioButton.setChecked(true);
		}
		
		editYourOffer.setText(mAdditionInfo.yourOffer);
		editShareInformation.setText(msharingObjsBean.detailedInfo);
		mPhotoReturnUploadBean=new PhotoReturnBean.PhotoReturnUploadBean();
		mOidPictureDataList=new ArrayList<PhotoReturnBean.PhotoReturnUploadBean>();
		// Each element must hold url and videoUrl keys. url fills both the full and the thumbnail
		// URL, and a non-empty videoUrl marks the item as video. photoId stays empty, so publish
		// gives these items the id 888. A missing key throws JSONException, which ends the loop
		// and keeps only the items already parsed.
		if (msharingObjsBean.photos!=null) {
			String url="",thumUrl="",photoId="",videoUrl="";
			
			try {
				JSONArray photos=new JSONArray(msharingObjsBean.photos);
				for (int i = 0; i < photos.length(); i++) {
					ImageItem mImageItem =new ImageItem();
					JSONObject jsonObject=photos.getJSONObject(i);
					url=(String) jsonObject.get("url");
					thumUrl=(String) jsonObject.get("url");
					videoUrl=(String) jsonObject.get("videoUrl");
					mImageItem.setUrl(url);
					mImageItem.setThumUrl(thumUrl);
					mImageItem.setPhotoId(photoId);
					mImageItem.setVideoUrl(videoUrl);
					mImageItem.setmReedit(true);
					if (!videoUrl.equals("")) {
						mImageItem.setVideo(true);
					}
					oldSelectImage.add(mImageItem);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		// Bimp.tempSelectBitmap is the shared static list behind the grid. It is replaced with the
		// stored photos here, and onDestroy clears it again.
		Bimp.tempSelectBitmap.clear();
		Bimp.tempSelectBitmap.addAll(oldSelectImage);
		// A fresh adapter replaces the one set up in initView, so the grid redraws from the
		// refilled list.
		mAdapter = new ImgGridViewAdapter(this,1);
		mCustomGridView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the shared list keeps these photos out of the next screen that uses it. The
		// unregister call pairs with the register in onCreate.
		Bimp.tempSelectBitmap.clear();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Looks up the views, sets the currency unit, attaches the radio and click listeners, creates
	 * additionStringMap and sets up the photo grid.
	 */
	private void initView() {
		topTitle = (MarqueeTextView) findViewById(com.dorlanor.R.id.top_bar_title);
		topTitle.setText(com.dorlanor.R.string.sMenuCarpooling);
		editName = (DelEditText) findViewById(R.id.edit_name);
		editAddress = (DelEditText) findViewById(R.id.edit_address);
		editSharePrice = (DelEditText) findViewById(R.id.edit_share_price);
		editCategory = (DelEditText) findViewById(R.id.edit_car_category);
		editDepartureAddress = (DelEditText) findViewById(R.id.edit_departure_address);
		editKm = (DelEditText) findViewById(R.id.edit_km);
		editYourOffer = (DelEditText) findViewById(R.id.edit_your_offer);
		editShareInformation = (EditText) findViewById(R.id.edit_share_information);
		tvDepartureLoationValue = (TextView) findViewById(R.id.tv_departure_loation_value);
		tvLocation = (TextView) findViewById(R.id.tv_loation_value);
		tvCheckInDate = (TextView) findViewById(R.id.tv_check_in_date_value);
		tvCheckInTime = (TextView) findViewById(R.id.tv_check_in_time_value);
		tvCpacityValue = (TextView) findViewById(R.id.tv_capacity_value);
		tvPlaceNumber = (TextView) findViewById(R.id.tv_places_number_value);
		tvDoorValue = (TextView) findViewById(R.id.tv_door_value);
		tvSharePriceUnit = (TextView) findViewById(R.id.tv_share_price_unit);
		publishBtn = (TextView) findViewById(R.id.btn_publish);
		// Currency IDs 0 to 3 each choose a unit symbol. Any other ID leaves the layout's own
		// text, and edit mode later replaces the text with the stored currency.
		currencyID = SettingUtil.getInstance().getCurrency();
		if (currencyID == 0) {
			tvSharePriceUnit.setText("\uffe5");
		} else if (currencyID == 1) {
			tvSharePriceUnit.setText("$");
		} else if (currencyID == 2) {
			tvSharePriceUnit.setText("\u20ac");
		} else if (currencyID == 3) {
			tvSharePriceUnit.setText("\uffe1");
		}
		femaleRadioButton = (MyRadioButtonView) findViewById(R.id.female_btn);
		maleRadioButton = (MyRadioButtonView) findViewById(R.id.male_btn);
		noRadioButton = (MyRadioButtonView) findViewById(R.id.no_limit);
		suitcaseYesRadioButton=(MyRadioButtonView) findViewById(R.id.suitcase_yes);
		suitcaseNoRadioButton=(MyRadioButtonView)findViewById(R.id.suitcase_no);
		airConditionYesRadioButton=(MyRadioButtonView) findViewById(R.id.air_conditioning_yes);
		airConditionNoRadioButton=(MyRadioButtonView)findViewById(R.id.air_conditioning_no);
		radioGroupCarPoolingGuestType=(RadioGroup) findViewById(R.id.rediogroup_guest_type);
		// Any checked id other than male or female counts as 0, so the no-limit button and any
		// other id both store "0".
		radioGroupCarPoolingGuestType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.male_btn) {
					typeGuestType=1;
					additionStringMap.put("gender", typeGuestType+"");
				}else if (checkedId == R.id.female_btn) {
					typeGuestType=2;
					additionStringMap.put("gender", typeGuestType+"");
				}else{
					typeGuestType=0;
					additionStringMap.put("gender", typeGuestType+"");
				}
				
			}
		});
		radioGroupCarPoolingSuitcase=(RadioGroup) findViewById(R.id.radioGroup_suitcase);
		// Only the yes and no ids change the value; any other id leaves the map as it was. The
		// air-conditioning listener below follows the same rule.
		radioGroupCarPoolingSuitcase.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId==R.id.suitcase_yes) {
					suitcase=1;
					additionStringMap.put("suitcase", suitcase+"");
				}else if(checkedId==R.id.suitcase_no) {
					suitcase=0;
					additionStringMap.put("suitcase", suitcase+"");
				}
			
			}
		});
		radioGroupCarPoolingAirConditioning=(RadioGroup) findViewById(R.id.radioGroup_air_conditioning);
		radioGroupCarPoolingAirConditioning.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) { 
				if (checkedId==R.id.air_conditioning_yes) {
					airCondition=1;
					additionStringMap.put("airCondition",airCondition+"");
				}else if(checkedId==R.id.air_conditioning_no) {
					airCondition=0;
					additionStringMap.put("airCondition",airCondition+"");
				}
			
			}
		});
	
		// 初始化map
		additionStringMap = new HashMap<String, String>();
		
		setClickListeners();
		
		mCustomGridView = (CustomGridView) findViewById(R.id.img_gridview);
		 mCustomGridView.setOnTouchListener(listTouchListener);
		// The grid uses 7 columns in landscape and 4 in portrait.
		if (Tools.isLandscape(this)) {
			mCustomGridView.setNumColumns(7);
		}else {
			mCustomGridView.setNumColumns(4);
		}
		mAdapter = new ImgGridViewAdapter(this,1);
		mCustomGridView.setAdapter(mAdapter);
		mCustomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// While the list holds CAN_ADD_MAX_COUNT items, every tap opens a preview. Otherwise
			// the last cell opens the local image picker with style 9, and any other cell opens a
			// preview at its position.
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// 选择相册或者进入预览
				if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
					// 进入预览
					Intent intent = new Intent(PublishCarPoolingSharingActivity.this, AlbumPreviewActivity.class);
		            intent.putExtra("position", position);
		            intent.putExtra("isPreview", true);
		            startActivity(intent);
				} else if (position == mAdapter.getCount() - 1) {
					// 选择相册
					Intent intent = new Intent(PublishCarPoolingSharingActivity.this, LocalImageListActivity.class);
					intent.putExtra("style", 9);
					startActivity(intent);
					overridePendingTransition(com.dorlanor.R.anim.activity_translate_in,
							com.dorlanor.R.anim.activity_translate_out);
				}else{
					Intent intent = new Intent(PublishCarPoolingSharingActivity.this, AlbumPreviewActivity.class);
		            intent.putExtra("position", position);
		            intent.putExtra("isPreview", true);
		            startActivity(intent);
				}
			
			}
		});
	}
	
	/**
	 * The editable fields need no listener. Every view registered here is handled by onClick.
	 */
	private void setClickListeners() {
		tvCpacityValue.setOnClickListener(this);
		tvDepartureLoationValue.setOnClickListener(this);
		tvDoorValue.setOnClickListener(this);
		tvLocation.setOnClickListener(this);
		tvPlaceNumber.setOnClickListener(this);
		tvCheckInDate.setOnClickListener(this);
		tvCheckInTime.setOnClickListener(this);
		publishBtn.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {

		super.onResume();
		// Redraws the grid whenever the screen comes back, for example after the picker or preview
		// screens.
		mAdapter.notifyDataSetChanged();
	}
	
	@Subscribe
	public void onEventMainThread(SelectPosBean selectPosBean) {
		if (selectPosBean != null) {
			if (selectPosBean.isType()) {
				tvDepartureLoationValue.setText(selectPosBean.getName());
				additionStringMap.put(departureLocationXKey, "" + selectPosBean.getX());
				additionStringMap.put(departureLocationYKey, "" + selectPosBean.getY());
				isLocationSet = true;
			} else {
				tvLocation.setText(selectPosBean.getName());
				additionStringMap.put(locationXKey, "" + selectPosBean.getX());
				additionStringMap.put(locationYKey, "" + selectPosBean.getY());
				isLocationSet = true;
			}
		}
		SynoriaApplication.currState = Consts.STATE_DEFAULT;
	}
	
	@Subscribe
	public void onEventMainThread(PhotoReturnBean mPhotoReturnBean){
		if (mPhotoReturnBean != null) {
			if (!mPhotoReturnBean.isVideo()) {
				mPhotoReturnBean.setVideoCompression("");
			}
			photoReturnBeanList.add(mPhotoReturnBean);
		}
		SynoriaApplication.currState = Consts.STATE_DEFAULT;
	}
	
	@Subscribe
	public void onEventMainThread(ImageItem imageItem){
		if (imageItem != null) {
			if (imageItem.ismReedit()) {
				if (imageItem.ismReServer()) {
					Debuglog.i("取消的回传的照片","用户修改++这个原来服务器的照片减少"+imageItem.getUrl());
					oldSelectImage.remove(imageItem);
				}else {
					Debuglog.i("取消的回传的照片","用户修改++这个原来服务器的照片增加"+imageItem.getUrl());
					oldSelectImage.add(imageItem);
				}
			}else{
				Debuglog.i("取消的回传的照片","这个你上传的照片取消的回传的照片"+imageItem.getSourcePath());
				if (!cancelPhotoReturnBeanList.contains(imageItem)) {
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
			SynoriaApplication.currState = Consts.STATE_ADDEXPERIENCE;
			Intent departureIntent1 = new Intent(mContext, SelectFromMapActivity.class);
			departureIntent1.putExtra("isCanSearch", true);
			// beanType false makes the map result come back as a location event rather than a
			// departure event.
			departureIntent1.putExtra("beanType", false);
			startActivity(departureIntent1);
			break;
		case R.id.tv_check_in_date_value:
			Intent checkInIntent = new Intent(mContext,TripCalendarActivity.class);  
			// date is null until the first pick; after that the calendar receives the last chosen
			// date.
			checkInIntent.putExtra("date", date);
			// Request code 0 is the only code that onActivityResult handles.
			startActivityForResult(checkInIntent, 0);
			break;	
		case R.id.tv_capacity_value:
			// The capacity picker uses the same place-number dialog as the offered-places picker.
			// The view gets the label and the map gets the integer value under totalGuest.
			hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_PLACE_NUMBER);
			hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {

				@Override
				public void onClickCallback(int id) {
					switch (id) {
					case R.id.btn_cancel:
						hotelSharingDialog.dismiss();
						break;
					case R.id.btn_ok:
						tvCpacityValue.setText(hotelSharingDialog.getSelectedValue());
						additionStringMap.put(totalGuestKey, hotelSharingDialog.getSelectedIntValue() + "");		
						hotelSharingDialog.dismiss();
						break;
					}

				}
			});
			break;
		 case R.id.btn_publish:
		        // photoBeanList is rebuilt on every tap, so a retry never sends photos twice.
		        photoBeanList=new ArrayList<PhotoReturnBean.PhotoReturnUploadBean>();
			// Checks run in this order and stop at the first empty field with a toast. They return
			// before anything is written to the map and before the loading dialog opens.
			if (TextUtils.isEmpty(editName.getText().toString())) {	
				   ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseInput)+ " " + mContext.getString(com.dorlanor.R.string.sHotelName));
				   return;
			}else if (TextUtils.isEmpty(tvLocation.getText().toString())) {				
				ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet) + " " + mContext.getString(com.dorlanor.R.string.sLocation));
				return;	
			}else if (TextUtils.isEmpty(tvDepartureLoationValue.getText().toString())) {	
				ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet) + " " + mContext.getString(com.dorlanor.R.string.sDepartureLocation));
				return;	
			}else if (TextUtils.isEmpty(tvCheckInDate.getText().toString())) {	
				ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet) + " " + mContext.getString(com.dorlanor.R.string.sCheckInDate));
				return;	
			}else if (TextUtils.isEmpty(tvCheckInTime.getText().toString())) {
				ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet) + " " + mContext.getString(com.dorlanor.R.string.sSportCheckInTime));
				return;	
			}else if (TextUtils.isEmpty(editSharePrice.getText().toString())) {
				ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseInput) + " " + mContext.getString(com.dorlanor.R.string.sSharingPrice));
				return;	
			}
			 additionStringMap.put(nameKey, editName.getText().toString());
		     additionStringMap.put(addressKey, editAddress.getText().toString());
		     additionStringMap.put(sharePriceKey, editSharePrice.getText().toString());
			// An edit keeps the stored currency that the unit shows.
			if (!(isModify.equals("yes") && msharingObjsBean != null)) {
				additionStringMap.put(sharePriceCurrencyKey, UnitConvert.getRequestCurrencyStr());
			}
		     additionStringMap.put(departureAddressKey, editDepartureAddress.getText().toString());
			 additionStringMap.put(yourOfferKey, editYourOffer.getText().toString());
			 additionStringMap.put(shareInformationKey, editShareInformation.getText().toString());
			 additionStringMap.put(carCategoryKey, editCategory.getText().toString());
			// Removes each new photo whose old URL equals a cancelled item's zip path. i-- makes
			// the loop look again at the item that moved into slot i. Example: with [A,B,C] and B
			// cancelled, B at index 1 is removed, i drops to 0 and then steps to 1, which is now
			// C.
			for(int i=0;i<photoReturnBeanList.size();i++){
				   for (int j=0;j<cancelPhotoReturnBeanList.size();j++) {
					   if (photoReturnBeanList.get(i).getOldUrl().equals(cancelPhotoReturnBeanList.get(j).getZipPath())) {
						   photoReturnBeanList.remove(i);
						   i--;
						   break;
					   }
				   }
			}
			//去除重复
			for (int i = 0; i < photoReturnBeanList.size(); i++) {
		        for (int j = photoReturnBeanList.size() - 1; j > i; j--) {
		            if (photoReturnBeanList.get(i).getId().equals(photoReturnBeanList.get(j).getId())) {
		            	photoReturnBeanList.remove(i);
		            	i--;
		            	break;
		            }
		        }
		    }
			Debuglog.i("最终回传的照片","最终回传的照片"+photoReturnBeanList.size());
		
			//自定义额外信息
			if (additionStringMap.get(carCategoryKey)!=null && !additionStringMap.get(carCategoryKey).equals("")) {
				sharingJsonBean.setCarCategory(additionStringMap.get(carCategoryKey).toString());
			}
			if (additionStringMap.get(checkInTimeKey)!=null && !additionStringMap.get(checkInTimeKey).equals("")) {
				sharingJsonBean.setCheckInTime(additionStringMap.get(checkInTimeKey).toString());
			}
			if (additionStringMap.get(addressKey)!=null && !additionStringMap.get(addressKey).equals("")) {
				sharingJsonBean.setAddress(additionStringMap.get(addressKey).toString());
			}
			if (additionStringMap.get(totalGuestKey)!=null && !additionStringMap.get(totalGuestKey).equals("")) {
				sharingJsonBean.setTotalGuest(additionStringMap.get(totalGuestKey).toString());
			}
			if (additionStringMap.get(offeredPlaceNBKey)!=null && !additionStringMap.get(offeredPlaceNBKey).equals("")) {
				sharingJsonBean.setOfferPlace(additionStringMap.get(offeredPlaceNBKey).toString());
			}
			if (additionStringMap.get(guestTypeKey)!=null && !additionStringMap.get(guestTypeKey).equals("")) {
				sharingJsonBean.setGender(additionStringMap.get(guestTypeKey).toString());
			}
			if (additionStringMap.get(suitcaseKey)!=null && !additionStringMap.get(suitcaseKey).equals("")) {
				sharingJsonBean.setSuitcase(additionStringMap.get(suitcaseKey).toString());
			}
			if (additionStringMap.get(airConditioningKey)!=null && !additionStringMap.get(airConditioningKey).equals("")) {
				sharingJsonBean.setAirCondition(additionStringMap.get(airConditioningKey).toString());
			}
			if (additionStringMap.get(yourOfferKey)!=null && !additionStringMap.get(yourOfferKey).equals("")) {
				sharingJsonBean.setYourOffer(additionStringMap.get(yourOfferKey).toString());
			}
			if (additionStringMap.get(departureAddressKey)!=null && !additionStringMap.get(departureAddressKey).equals("")) {
				sharingJsonBean.setDepAddress(additionStringMap.get(departureAddressKey).toString());
			}
			if (additionStringMap.get(departureLocationXKey)!=null && !additionStringMap.get(departureLocationXKey).equals("")) {
				sharingJsonBean.setDepLocationX(additionStringMap.get(departureLocationXKey).toString());
			}
			if (additionStringMap.get(departureLocationYKey)!=null && !additionStringMap.get(departureLocationYKey).equals("")) {
				sharingJsonBean.setDepLocationY(additionStringMap.get(departureLocationYKey).toString());
			}
			if (additionStringMap.get(doorKey)!=null && !additionStringMap.get(doorKey).equals("")) {
				sharingJsonBean.setDoor(additionStringMap.get(doorKey).toString());
			}
			String additionInfo=new Gson().toJson(sharingJsonBean);
			additionStringMap.put("additionInfo", additionInfo);
			// The loading dialog is open from here on, and every exit path below dismisses it.
			DialogShowLogic.showDialog(this, "", false);
			
			// In edit mode the new photo results are sent first and the stored photos after them,
			// together in one photos list.
			if (isModify.equals("yes")) {
				for (int i = 0; i < photoReturnBeanList.size(); i++) {
					photoReturnUploadBean=new PhotoReturnBean.PhotoReturnUploadBean();
					String photoId=photoReturnBeanList.get(i).getId();
					// Each result id must be numeric, because Long.parseLong reads it.
					photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
					photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
					photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
					photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
					photoBeanList.add(photoReturnUploadBean);
				}
				for (int i = 0; i < oldSelectImage.size(); i++) {
					photoReturnUploadBean=new PhotoReturnBean.PhotoReturnUploadBean();
					String photoId=oldSelectImage.get(i).getPhotoId();
					// Stored items with an empty photo id are sent with the id 888.
					if (photoId.equals("")) {
						photoReturnUploadBean.setPhotoId(888L);
					}else {
						photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
					}
					photoReturnUploadBean.setUrl(oldSelectImage.get(i).getUrl());
					photoReturnUploadBean.setThumUrl(oldSelectImage.get(i).getThumUrl());
					 // A null video URL is sent as an empty string.
					 if (oldSelectImage.get(i).getVideoUrl() == null) {
						 photoReturnUploadBean.setVideoUrl("");
					}else {
						photoReturnUploadBean.setVideoUrl(oldSelectImage.get(i).getVideoUrl());
					}
					photoBeanList.add(photoReturnUploadBean);
				}
				Debuglog.i("酒店分享修改", "photoReturnBeanList.size()"+photoReturnBeanList.size()+"====oldSelectImage.size()"+oldSelectImage.size());
			   
				   additionStringMap.put("userId", userId);
			       additionStringMap.put("loginId", loginId); 
			       // The stored sharing's oid tells the server which sharing to update.
			       additionStringMap.put("sharingId", msharingObjsBean.oid);
				   additionStringMap.put("photos", new Gson().toJson(photoBeanList));
				   int picNum;
					// The count is new plus stored photos, and a total of exactly 10 counts as 9.
					// Example: 3 new and 2 stored give 5. A count below 1 stops with a toast.
					if (photoReturnBeanList.size() + oldSelectImage.size() == 10) {
						picNum = 9;
					}else{
						picNum = photoReturnBeanList.size() + oldSelectImage.size();
					}
					if (picNum < 1) {
						ToastUtils.showToast(mContext, getResources().getString(com.dorlanor.R.string.sPleaseSet)+getResources().getString(com.dorlanor.R.string.sOnlyPhoto) );
						DialogShowLogic.dimissDialog();
						return;
					}
					// picNum must equal the grid's item count minus one. For example, a grid count
					// of 5 needs picNum 4; otherwise the loading toast shows and nothing is sent.
					if (picNum == mCustomGridView.getCount() - 1) { // 所有的图片都加载完毕
                HttpUtiils.queryTripSharingUpdate(additionStringMap, new StringCallback() {
					
					@Override
					public void onResponse(String response, int id) {
						DialogShowLogic.dimissDialog();
						Debuglog.i("PublishSportSharingActivity修改", "成功"+response);
						
						String shareContent = "";
						if (editYourOffer.getText().toString().equals("")) {
							shareContent = getString(com.dorlanor.R.string.sHotelCheckIn)+dateStrIn;
						} else {
							shareContent = getString(com.dorlanor.R.string.sHotelCheckIn)+dateStrIn+",\n"+editYourOffer.getText().toString();
						}
						try {
							JSONObject jsonobject=new JSONObject(response);
							String url=jsonobject.getString("webPageURL");
							WechatShareBean mWechatShareBean=new WechatShareBean();
							mWechatShareBean.setWebPageURL(url);
							mWechatShareBean.setSharingName(editName.getText().toString());
							if (photoReturnBeanList.size()>0) {
								mWechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl() );
							} else {
								// The picNum check above guarantees that oldSelectImage has an
								// item here whenever no new photo exists.
								mWechatShareBean.setUri(oldSelectImage.get(0).getUrl() );
							}
							// This activity is registered with the application under the sharing
							// tag before the success screen opens.
							SynoriaApplication.addDestoryActivity(PublishCarPoolingSharingActivity.this, "sharing");
							mWechatShareBean.setSharingContent(shareContent);
							Intent intent =new Intent(PublishCarPoolingSharingActivity.this,PublishShareSuccessActivity.class);
							intent.putExtra("wechatShareBean", mWechatShareBean);
							startActivity(intent);
						
						} catch (JSONException e) {
							e.printStackTrace();
						}
										
					}
					
					@Override
					public void onError(Call call, Exception e, int id) {
						Debuglog.i("PublishSportSharingActivity修改", "失敗");
						DialogShowLogic.dimissDialog();
					}
				});
					}else{
						ToastUtils.showToast(this, getResources().getString(com.dorlanor.R.string.sAlertLoading));
						DialogShowLogic.dimissDialog();
					}
			}else {
				   //发布时数据放置处
			int picNum;
			// A release counts only the new photos, and exactly 10 counts as 9.
			if (photoReturnBeanList.size() == 10) {
				picNum = 9;
			}else{
				picNum = photoReturnBeanList.size();
			}
			
			if (picNum < 1) {
				ToastUtils.showToast(mContext, getResources().getString(com.dorlanor.R.string.sPleaseSet)+getResources().getString(com.dorlanor.R.string.sOnlyPhoto));
				DialogShowLogic.dimissDialog();
				return;
			}
			
			if (picNum == mCustomGridView.getCount() - 1) { // 所有的图片都加载完毕
				for (int i = 0; i < photoReturnBeanList.size(); i++) {
					photoReturnUploadBean=new PhotoReturnBean.PhotoReturnUploadBean();
					String photoId=photoReturnBeanList.get(i).getId();
					photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
					photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
					photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
					photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
					photoBeanList.add(photoReturnUploadBean);
				}

				// These locals shadow the fields but read the same settings.
				String userId = SettingUtil.getInstance().getUserId() + "";
				String loginId = SettingUtil.getInstance().getLoginId() + "";
				
			     // The radio values go in as top-level parameters after additionInfo was
			     // serialized. A group that was never touched is sent here as 0 but is absent from
			     // additionInfo.
			     additionStringMap.put(guestTypeKey, typeGuestType+"");
			     additionStringMap.put(suitcaseKey, suitcase+"");
			     additionStringMap.put(airConditioningKey, airCondition+"");
				// A release sets a fixed sharing type, while an update sends the stored type that
				// onCreate preloaded.
				additionStringMap.put(sharingTypeKey, "8");
				   additionStringMap.put("userId", userId);
				   additionStringMap.put("loginId", loginId); 
				   additionStringMap.put("photos", new Gson().toJson(photoBeanList));
				   HttpUtiils.queryTripSharingRelease(additionStringMap, new StringCallback() {
					@Override
					public void onResponse(String response, int id) {
						DialogShowLogic.dimissDialog();
						Debuglog.i("PublishCarPoolingSharingActivity上传", "response"+response);
						
						String shareContent = "";
						if (editYourOffer.getText().toString().equals("")) {
							shareContent = getString(com.dorlanor.R.string.sHotelCheckIn)+dateStrIn;
						} else {
							shareContent = getString(com.dorlanor.R.string.sHotelCheckIn)+dateStrIn+"\n"+editYourOffer.getText().toString();
						}
						
						try {
							JSONObject mJSONObject=new JSONObject(response);
							String url=mJSONObject.getString("webPageURL");
							// webPageURL is read before the code, so a response without it stops
							// even when the code is "1". Any code other than "1" only dismisses
							// the dialog.
							if (mJSONObject.getString("code").equals("1")) {
								WechatShareBean mWechatShareBean=new WechatShareBean();
								mWechatShareBean.setWebPageURL(url);
								mWechatShareBean.setSharingName(editName.getText().toString());
								// With picNum at least 1, this list always has an item on this
								// path.
								if (photoReturnBeanList.size()>0) {
									mWechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl() );
								} 
								mWechatShareBean.setSharingContent(shareContent);
								SynoriaApplication.addDestoryActivity(PublishCarPoolingSharingActivity.this, "sharing");
								Intent intent =new Intent(PublishCarPoolingSharingActivity.this,PublishShareSuccessActivity.class);
								intent.putExtra("wechatShareBean", mWechatShareBean);
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					@Override
					public void onError(Call call, Exception e, int id) {
						Debuglog.i("PublishCarPoolingSharingActivity", "onError");
						DialogShowLogic.dimissDialog();
					}
				});
			} else {
				ToastUtils.showToast(this, getResources().getString(com.dorlanor.R.string.sAlertLoading));
				DialogShowLogic.dimissDialog();
			}
				
			}
			break;
			
		case R.id.tv_check_in_time_value:
			// The time picker needs a date first, because the dialog receives isToday.
			if (isCheckInDateSet) {
				hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_SELECT_TIME, isToday);
				hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {

					@Override
					public void onClickCallback(int id) {
						// Any button closes the dialog, but only OK stores the time.
						// isCheckInTimeSet is set either way.
						if (id == R.id.btn_ok) {
							tvCheckInTime.setText(hotelSharingDialog.getDateTextInfo());
							additionStringMap.put(checkInTimeKey, hotelSharingDialog.getDateTextInfo());
						}
						hotelSharingDialog.dismiss();
						isCheckInTimeSet = true;
					}
				});
			} else {
				ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet) + " " + mContext.getString(com.dorlanor.R.string.sSportCheckInDate));
			}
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
						// The view gets the label and the map gets the integer value under
						// offerPlace.
						additionStringMap.put(offeredPlaceNBKey, hotelSharingDialog.getSelectedIntValue() + "");		
						hotelSharingDialog.dismiss();
						break;
					}

				}
			});
			break;
		case R.id.tv_departure_loation_value:
			SynoriaApplication.currState = Consts.STATE_ADDEXPERIENCE;
			Intent departureIntent = new Intent(mContext, SelectFromMapActivity.class);
			departureIntent.putExtra("isCanSearch", true);
			// beanType true makes the map result come back as a departure event.
			departureIntent.putExtra("beanType", true);
			startActivity(departureIntent);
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
						tvDoorValue.setText(hotelSharingDialog.getSelectedValue());
						// The view shows the label while the map stores the dialog's integer value
						// under door.
						additionStringMap.put(doorKey, hotelSharingDialog.getSelectedIntValue() + "");		
						hotelSharingDialog.dismiss();	
						break;
					}

				}
			});
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			switch (requestCode) {
			case 0:
			// isToday is true only when the picked date is today's full date.
			date = (Date) data.getSerializableExtra("date");
			  SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd",Tools.getAppLocale());
			  dateStrIn =  sdfDate.format(date);
			  isToday = dateStrIn.equals(sdfDate.format(new Date()));
				tvCheckInDate.setText(sdfDate.format( date));
				if (date != null) {		
					additionStringMap.put(checkInDateKey, dateStrIn);
					// Setting this flag unlocks the check-in time picker.
					isCheckInDateSet = true;
				}
				break;
			default:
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
		default:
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
