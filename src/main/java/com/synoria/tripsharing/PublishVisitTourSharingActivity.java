/*
 * Collects a visit-tour sharing post (name, address, map position, check-in date and time, price,
 * category, guest counts, gender limit, offer text, details and photos or videos) and sends it to
 * the server as a new release or as an update. Values build up in additionStringMap as the user
 * picks them through dialogs, the calendar activity and EventBus events from the map and photo
 * screens. The publish tap copies the remaining text fields, packs extra fields into an
 * additionInfo JSON and photos into a photos JSON, then calls HttpUtiils. Modify mode, chosen by
 * the isModify extra, first fills the views and the map from the application's shared sharing
 * object. Photo selection is shared through the static Bimp.tempSelectBitmap list, which is reset
 * when editing starts and on destroy.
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
import com.zhy.http.okhttp.OkHttpUtils;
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
 * Clicks on the form fields all arrive in onClick; the top-bar back button and the system back key
 * both go to createExitDialog from PublishBaseActivity with the current map.
 */
public class PublishVisitTourSharingActivity extends PublishBaseActivity implements View.OnClickListener {
	
	/**
	 * One field reused by every selection dialog; each click makes a new instance, and the
	 * callbacks read back from whichever dialog was assigned last.
	 */
	private HotelSharingDialog hotelSharingDialog;
	private EditText editShareInformation;
	private TextView tvPublish, tvLocation, tvCheckInDate, tvCheckInTime, tvCategoryValue;
	private TextView tvTotalGuestValue, tvOfferedPlacesNbValue, tvSharePriceUnit;
	private DelEditText editName, editAddress, editSharePrice, editYourOffer;
	private RadioGroup radiogroupVisitTourGuestType;

	private MyRadioButtonView maleRadioButton, femaleRadioButton, noRadioButton;

	/**
	 * Check-in date returned by the calendar, passed back to it as the "date" extra; null until
	 * the user picks one on this screen.
	 */
	private Date date;
	/**
	 * yyyy-MM-dd check-in string, from the calendar or from the loaded sharing in modify mode;
	 * used to build the share text after publishing.
	 */
	String dateStrIn;
	String dateStrOut;

	/**
	 * Keys under which values are stored in additionStringMap, the map handed to the HttpUtiils
	 * request and to createExitDialog.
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
	private String guestTypeKey = "gender";		//0无限制1男2女
	private String yourOfferKey = "yourOffer";		//给Guest的反馈
	public String shareInformationKey = "detailedInfo";
	private String sharePriceCurrencyKey = "currency";

	/**
	 * Currency setting read in initView and mapped to a symbol: 0 ￥, 1 $, 2 €, 3 ￡; any other
	 * value leaves the unit label as the layout set it.
	 */
	private int currencyID;
	private int typeGuestType = 0;//默认为不限制，1=仅限男生，2=仅限女生
	/**
	 * Message code that matches case 99 in handler, used to deliver the looked-up address.
	 */
	public  int GET_ADDRESS                   =99;

	/**
	 * Kept for the whole activity, so a second publish tap starts from the values the first one
	 * set; fields whose map entry is empty are never overwritten.
	 */
	private SharingJsonBean sharingJsonBean = new SharingJsonBean();
	private Context mContext;
	private MarqueeTextView topTitle;

	private MysharingBean.SharingObjs msharingObjsBean;
	private MysharingBean.AdditionInfo mAdditionInfo;
	private String userId;	//发布者id
	private String loginId;	//发布者登录id
	private String isModify;	//判断是不是修改

	/**
	 * In modify mode, the images already on the server; ImageItem events remove or re-add entries,
	 * and every entry is sent again in photos on update.
	 */
	private ArrayList<ImageItem> oldSelectImage;
	private PhotoReturnBean.PhotoReturnUploadBean photoReturnUploadBean;
	/**
	 * Rebuilt from scratch on each publish tap so repeated taps do not duplicate entries.
	 */
	private List<PhotoReturnBean.PhotoReturnUploadBean> photoBeanList;
	private List<PhotoReturnBean.PhotoReturnUploadBean> mOidPictureDataList;
	private CustomGridView mCustomGridView;
	private ImgGridViewAdapter mAdapter;
	private PhotoReturnBean.PhotoReturnUploadBean mPhotoReturnUploadBean;
	/**
	 * Created in initView, so anything that writes to it before initView has run would throw
	 * NullPointerException.
	 */
	private Map<String, String> additionStringMap;//要传文字的个内容

	/**
	 * Built with the no-argument constructor during activity construction, so it runs on the UI
	 * thread; it shows the address that initModifyView's background lookup sends, and a null
	 * address leaves the label unchanged.
	 */
	public Handler handler = new Handler() {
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
	private float downY;
	/**
	 * Records the Y position of each touch-down on the photo grid and returns false so the grid
	 * still handles the touch and its item clicks.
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

	/**
	 * Every upload result received through EventBus, in arrival order, including ones the user
	 * later cancels; the publish tap filters it before sending.
	 */
	private List<PhotoReturnBean> photoReturnBeanList = new ArrayList<>();

	/**
	 * Newly added items the user removed again; on publish, uploads whose oldUrl equals one of
	 * these items' zipPath are dropped.
	 */
	private List<ImageItem> cancelPhotoReturnBeanList = new ArrayList<>();

	private boolean isLocationSet = false;
	/**
	 * isCheckInDateSet only becomes true in onActivityResult, so a date must be picked on this
	 * screen before the time dialog opens; isToday is passed to that dialog.
	 */
	private boolean isCheckInDateSet = false;
	private boolean isCheckInTimeSet = false;
	private boolean isToday = false;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_publish_visit_tour_sharing);

		mContext = this;
		// Registered before any picker can be opened so map and photo results are not missed;
		// unregistered in onDestroy.
		EventBus.getDefault().register(this);

		userId = "" + SettingUtil.getInstance().getUserId();
		loginId = "" + SettingUtil.getInstance().getLoginId();
		msharingObjsBean = SynoriaApplication.getmApplicationSharingObjsBean();
		oldSelectImage = new ArrayList<>();
		
		// Must run before the map puts below, because initView is where additionStringMap is
		// created.
		initView();

		isModify = getIntent().getExtras().getString("isModify");

		// Modify mode needs both the "yes" extra and the shared sharing object; otherwise the form
		// starts empty.
		if(isModify.equals("yes") && msharingObjsBean!=null) {
			//初始化修改页面
			Debuglog.i("发布者修改", "发布者修改");
			// additionInfo is itself a JSON string inside the shared object; its parsed fields
			// feed initModifyView and the map below.
			mAdditionInfo = new Gson().fromJson(msharingObjsBean.additionInfo, MysharingBean.AdditionInfo.class);

			//将要修改的内容拿出来
			initModifyView();

			//初始化Map
			additionStringMap.put(sharingTypeKey, msharingObjsBean.sharingType);
			additionStringMap.put(nameKey, msharingObjsBean.sharingName);
			additionStringMap.put(addressKey, mAdditionInfo.address);
			additionStringMap.put(locationXKey, msharingObjsBean.x);
			additionStringMap.put(locationYKey, msharingObjsBean.y);
			additionStringMap.put(checkInDateKey, msharingObjsBean.checkInDate);
			// Set here so the share text after an update still has a date when the user does not
			// pick one again.
			dateStrIn = msharingObjsBean.checkInDate;
			additionStringMap.put(checkInTimeKey, mAdditionInfo.checkInTime);
			additionStringMap.put(sharingPriceKey, msharingObjsBean.sharingPrice);
			additionStringMap.put(sharePriceCurrencyKey, msharingObjsBean.currency);
			// shareCategory is numeric on AdditionInfo, so it is turned into a string for the map.
			additionStringMap.put(categoryKey, mAdditionInfo.shareCategory + "");
			additionStringMap.put(totalguestKey, mAdditionInfo.totalGuest);
			additionStringMap.put(offeredPlacesNbKey, mAdditionInfo.offerPlace);
			additionStringMap.put(guestTypeKey, mAdditionInfo.gender);
			additionStringMap.put(yourOfferKey, mAdditionInfo.yourOffer);
			additionStringMap.put(shareInformationKey, msharingObjsBean.detailedInfo);
		}
		// Runs after the modify block, so the sharing type sent is always "4" even when a
		// different value was loaded.
		additionStringMap.put(sharingTypeKey, "4");
	}

	/**
	 * Fills every form view from msharingObjsBean and mAdditionInfo, which onCreate must set
	 * first, and loads the stored photos into the shared selection list.
	 */
	private void initModifyView() {
		editName.setText(msharingObjsBean.sharingName);
		editAddress.setText(mAdditionInfo.address);

		// The address lookup from x and y runs on zorroHandler, and the result comes back through
		// handler as a GET_ADDRESS message so the label is only touched on the UI thread.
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

		//观光tour分类
		if (mAdditionInfo.shareCategory == 1) {
			tvCategoryValue.setText(getResources().getText(com.dorlanor.R.string.sVisitTourCategory1));
		}
		if (mAdditionInfo.shareCategory == 2) {
			tvCategoryValue.setText(getResources().getText(com.dorlanor.R.string.sVisitTourCategory2));
		}
		if (mAdditionInfo.shareCategory == 3) {
			tvCategoryValue.setText(getResources().getText(com.dorlanor.R.string.sVisitTourCategory3));
		}
		if (mAdditionInfo.shareCategory == 4) {
			tvCategoryValue.setText(getResources().getText(com.dorlanor.R.string.sVisitTourCategory4));
		}
		if (mAdditionInfo.shareCategory == 5) {
			tvCategoryValue.setText(getResources().getText(com.dorlanor.R.string.sVisitTourCategory5));
		}
		if (mAdditionInfo.shareCategory == 6) {
			tvCategoryValue.setText(getResources().getText(com.dorlanor.R.string.sVisitTourCategory6));
		}
		if (mAdditionInfo.shareCategory == 7) {
			tvCategoryValue.setText(getResources().getText(com.dorlanor.R.string.sVisitTourCategory7));
		}
		//总人数
		if (mAdditionInfo.totalGuest != null) {
			// Shows the count followed by the people label, for example "3 " plus sPeople; a null
			// count leaves the label unchanged.
			tvTotalGuestValue.setText(mAdditionInfo.totalGuest + " " + getResources().getText(com.dorlanor.R.string.sPeople));
		}

		if (mAdditionInfo.offerPlace != null) {
			tvOfferedPlacesNbValue.setText(mAdditionInfo.offerPlace + " " + getResources().getText(com.dorlanor.R.string.sPeople));
		}
//		字符串转为类型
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

		mPhotoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
		mOidPictureDataList = new ArrayList<>();
		// 图片
		if (msharingObjsBean.photos != null) {
			String url ;
			String thumUrl;
			String videoUrl ;
			String photoId = "";
			try {
				JSONArray photos = new JSONArray(msharingObjsBean.photos);

				for (int i = 0; i < photos.length(); i++) {
					ImageItem mImageItem = new ImageItem();
					JSONObject jsonObject = photos.getJSONObject(i);
					 url = (String) jsonObject.get("url");
					 // The thumbnail is also read from "url", and photoId stays "" for every
					 // loaded item, which sends these items down the empty-id branch on publish.
					 thumUrl = (String) jsonObject.get("url");
					videoUrl = (String) jsonObject.get("videoUrl");
					mImageItem.setUrl(url);
					mImageItem.setThumUrl(thumUrl);
					mImageItem.setPhotoId(photoId);
					mImageItem.setVideoUrl(videoUrl);
					//标记为原服务器返回的照片
					mImageItem.setmReedit(true);
					// Items whose videoUrl is non-empty are flagged as video, and their video URL
					// is kept on the item.
					if(!videoUrl.equals("")){
						//视频的photoId为空
						mImageItem.setVideo(true);
					}
					oldSelectImage.add(mImageItem);
				}
			} catch (JSONException e1) {
				// Malformed JSON or a missing key ends the loop here; items added before the
				// failure stay in oldSelectImage.
				e1.printStackTrace();
			}
		}
		// Replaces the shared static selection with the loaded images so the grid, its preview and
		// its picker all start from the stored photos.
		Bimp.tempSelectBitmap.clear();
		Bimp.tempSelectBitmap.addAll(oldSelectImage);
		// A new adapter is set after the list is refilled, replacing the one initView created.
		mAdapter = new ImgGridViewAdapter(this,1);
		mCustomGridView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	private void initView() {
		topTitle = (MarqueeTextView) findViewById(com.dorlanor.R.id.top_bar_title);
		topTitle.setText(com.dorlanor.R.string.sVisitTourSharing);

		editShareInformation =(EditText) findViewById(R.id.edit_share_information);
		editName=(DelEditText) findViewById(R.id.edit_name);
		editAddress=(DelEditText) findViewById(R.id.edit_address);
		tvLocation=(TextView) findViewById(R.id.tv_loation_value);
		tvCheckInDate=(TextView) findViewById(R.id.tv_check_in_date_value);
		tvCheckInTime=(TextView) findViewById(R.id.tv_check_in_time_value);
		editSharePrice=(DelEditText)findViewById(R.id.edit_share_price);
		tvCategoryValue=(TextView)findViewById(R.id.tv_category_value);
		tvTotalGuestValue=(TextView)findViewById(R.id.tv_total_guest_value);
		tvOfferedPlacesNbValue=(TextView)findViewById(R.id.tv_places_number_value);
		tvSharePriceUnit=(TextView)findViewById(R.id.tv_share_price_unit);
		tvPublish=(TextView)findViewById(R.id.btn_publish);
		femaleRadioButton=(MyRadioButtonView)findViewById(R.id.female_btn);
		maleRadioButton=(MyRadioButtonView)findViewById(R.id.male_btn);
		noRadioButton=(MyRadioButtonView)findViewById(R.id.no_limit);

		currencyID = SettingUtil.getInstance().getCurrency();
		if (currencyID == 0){
			tvSharePriceUnit.setText("￥");
		} else if (currencyID == 1){
			tvSharePriceUnit.setText("$");
		} else if (currencyID == 2){
			tvSharePriceUnit.setText("€");
		} else if (currencyID == 3){
			tvSharePriceUnit.setText("￡");
		}

		// Male maps to 1, female to 2 and any other checked id to 0, stored as a string under
		// gender in the map.
		radiogroupVisitTourGuestType=(RadioGroup)findViewById(R.id.rediogroup_visit_tour_guest_type);
		radiogroupVisitTourGuestType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				if (checkedId == R.id.male_btn)
				{
					typeGuestType = 1;
					additionStringMap.put(guestTypeKey, typeGuestType+"");
				} else if (checkedId == R.id.female_btn)
				{
					typeGuestType = 2;
					additionStringMap.put(guestTypeKey, typeGuestType+"");
					
				}else
				{
					typeGuestType = 0;
					additionStringMap.put(guestTypeKey, typeGuestType+"");
				}

			}
		});

		editYourOffer=(DelEditText)findViewById(R.id.edit_your_offer);

		// Created before setClickListeners, so no click handler can run before the map exists.
		additionStringMap = new HashMap<String, String>();
		setClickListeners();


		mCustomGridView = (CustomGridView) findViewById(R.id.img_gridview);
		mCustomGridView.setOnTouchListener(listTouchListener);

		// Seven columns in landscape, four in portrait.
		if (Tools.isLandscape(this)) {
			mCustomGridView.setNumColumns(7);//横屏
		} else {
			mCustomGridView.setNumColumns(4);//坚屏
		}
		mAdapter = new ImgGridViewAdapter(this,1);
		mCustomGridView.setAdapter(mAdapter);
		mCustomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Once the selection reaches Bimp.CAN_ADD_MAX_COUNT every cell opens the preview;
				// below it, the last cell opens the local image picker and the others open the
				// preview at their position.
				if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
					Intent intent = new Intent(PublishVisitTourSharingActivity.this, AlbumPreviewActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("isPreview", true);
					startActivity(intent);
				} else {
					if (position == mAdapter.getCount() - 1) {
						Intent intent = new Intent(PublishVisitTourSharingActivity.this, LocalImageListActivity.class);
						intent.putExtra("style", 9);
						startActivity(intent);
						overridePendingTransition(com.dorlanor.R.anim.activity_translate_in, com.dorlanor.R.anim.activity_translate_out);
					} else {
						Intent intent = new Intent(PublishVisitTourSharingActivity.this, AlbumPreviewActivity.class);
						intent.putExtra("position", position);
						intent.putExtra("isPreview", true);
						startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * Each listener routes to onClick, which switches on the view id.
	 */
	private void setClickListeners() {
		tvPublish.setOnClickListener(this);
		tvLocation.setOnClickListener(this);
		tvCheckInDate.setOnClickListener(this);
		tvCheckInTime.setOnClickListener(this);
		tvCategoryValue.setOnClickListener(this);
		tvTotalGuestValue.setOnClickListener(this);
		tvOfferedPlacesNbValue.setOnClickListener(this);
	}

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
	@Subscribe
	public void onEventMainThread(PhotoReturnBean mPhotoReturnBean) {
		if (mPhotoReturnBean != null) {
			if( !mPhotoReturnBean.isVideo())
				mPhotoReturnBean.setVideoCompression("");
			photoReturnBeanList.add(mPhotoReturnBean);
		}
		SynoriaApplication.currState = Consts.STATE_DEFAULT;
	}
	@Subscribe
	public void onEventMainThread(ImageItem imageItem) {
		if (imageItem != null) {
			if (imageItem.ismReedit()) {
				if (imageItem.ismReServer()) {
					//标记为再服务器返回的照片，再次点击做减的处理
					//从源集合中减去
					Debuglog.i("取消的回传的照片", "用户修改++这个原来服务器的照片减少" + imageItem.getUrl());
					oldSelectImage.remove(imageItem);
				} else {
					//标记为不是再服务器返回的照片，再次点击做加的处理
					//把源集合都添加，带减的不处理
					Debuglog.i("取消的回传的照片", "用户修改++这个原来服务器的照片增加" + imageItem.getUrl());
					oldSelectImage.add(imageItem);
				}
			} else {
				Debuglog.i("取消的回传的照片", "这个你上传的照片取消的回传的照片" + imageItem.getSourcePath());
				//取消对应的触发回调
				if (!cancelPhotoReturnBeanList.contains(imageItem)) {
					cancelPhotoReturnBeanList.add(imageItem);
				}
			}
		}
		SynoriaApplication.currState = Consts.STATE_DEFAULT;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the grid on return from the picker and preview activities started from it.
		mAdapter.notifyDataSetChanged();

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels OkHttp requests tagged "ss", then empties the static selection so the next
		// publish screen does not inherit these photos.
		OkHttpUtils.getInstance().cancelTag("ss");
		Bimp.tempSelectBitmap.clear();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.tv_loation_value:
			// Set before opening the map so the SelectPosBean handler can reset it to
			// STATE_DEFAULT when the result arrives.
			SynoriaApplication.currState = Consts.STATE_ADDEXPERIENCE;
			intent = new Intent(mContext, SelectFromMapActivity.class);
			intent.putExtra("isCanSearch", true);
			startActivity(intent);
			break;
			
		case R.id.tv_check_in_date_value:
			intent = new Intent(mContext, TripCalendarActivity.class);
			intent.putExtra("date", date);
			// Request code 0 is the one onActivityResult handles.
			startActivityForResult(intent, 0);
			
			break;
		case R.id.btn_publish:
			photoBeanList = new ArrayList<>();
			String photoId = "";
			// Checks run in order name, location, date, time and price; the first empty one shows
			// a toast and returns before the loading dialog or any map changes.
			if (TextUtils.isEmpty(editName.getText().toString())){
				ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseInput) + " " + mContext.getString(com.dorlanor.R.string.sHotelName));
				return;
			}
			if (TextUtils.isEmpty(tvLocation.getText().toString())){
				ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet) + " " + mContext.getString(com.dorlanor.R.string.sHotelLocation));
				return;
			}
			if (TextUtils.isEmpty(tvCheckInDate.getText().toString())){
				ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet) + " " + mContext.getString(com.dorlanor.R.string.sCheckInDate));
				return;
			}
			if (TextUtils.isEmpty(tvCheckInTime.getText().toString())){
				ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet) + " " + mContext.getString(com.dorlanor.R.string.sSportCheckInTime));
				return;
			}
			if (TextUtils.isEmpty(editSharePrice.getText().toString())){
				ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet) + " " + mContext.getString(com.dorlanor.R.string.sSharingPrice));
				return;
			}
			
			additionStringMap.put(nameKey, editName.getText().toString());
			additionStringMap.put(addressKey, editAddress.getText().toString());
			additionStringMap.put(sharingPriceKey, editSharePrice.getText().toString());
			// The currency comes from UnitConvert's request currency at publish time; an edit keeps
			// the value loaded in modify mode.
			if (!(isModify.equals("yes") && msharingObjsBean != null)) {
				additionStringMap.put(sharePriceCurrencyKey, UnitConvert.getRequestCurrencyStr());
			}
			additionStringMap.put(shareInformationKey, editShareInformation.getText().toString());
			additionStringMap.put(yourOfferKey, editYourOffer.getText().toString());





//			处理要传回给服务器照片的显示
			for (int i = 0; i < photoReturnBeanList.size(); i++) {
				//去除原图上传成功后又被取消的照片
				for (int j = 0; j < cancelPhotoReturnBeanList.size(); j++) {
					if (photoReturnBeanList.get(i).getOldUrl().equals(cancelPhotoReturnBeanList.get(j).getZipPath())) {

						photoReturnBeanList.remove(i);
						i--;
						break;
					}
				}

			}

			//去除photoId相同的
			for (int i = 0; i < photoReturnBeanList.size(); i++) {
				//去除重复上传成功的照片
				for (int j = photoReturnBeanList.size() -1; j > i ; j--) {
					if (photoReturnBeanList.get(i).getId().equals(photoReturnBeanList.get(j).getId())) {
						photoReturnBeanList.remove(i);
						i--;
						break;
					}

				}

			}

			Debuglog.i("最终回传的照片","最终回传的照片"+ photoReturnBeanList.size());





			// Each extra field is copied into sharingJsonBean only when its map value is non-null
			// and non-empty; skipped fields keep whatever the bean already held.
			if(additionStringMap.get("shareCategory") != null && !additionStringMap.get("shareCategory").equals("")) {
				sharingJsonBean.setShareCategory(additionStringMap.get("shareCategory").toString());
			}
			if(additionStringMap.get("checkInTime") != null && !additionStringMap.get("checkInTime").equals("")) {
				sharingJsonBean.setCheckInTime(additionStringMap.get("checkInTime").toString());
			}
			if(additionStringMap.get("address") != null && !additionStringMap.get("address").equals("")) {
				sharingJsonBean.setAddress(additionStringMap.get("address").toString());
			}
			if(additionStringMap.get("totalPrice") != null && !additionStringMap.get("totalPrice").equals("")) {
				sharingJsonBean.setTotalPrice(additionStringMap.get("totalPrice").toString());
			}
			if(additionStringMap.get("totalPriceCurrency") != null && !additionStringMap.get("totalPriceCurrency").equals("")) {
				sharingJsonBean.setTotalPriceCurrency(additionStringMap.get("totalPriceCurrency").toString());
			}
			if(additionStringMap.get("star") != null && !additionStringMap.get("star").equals("")) {
				sharingJsonBean.setStar(additionStringMap.get("star").toString());
			}
			if(additionStringMap.get("totalGuest") != null && !additionStringMap.get("totalGuest").equals("")) {
				sharingJsonBean.setTotalGuest(additionStringMap.get("totalGuest").toString());
			}
			if(additionStringMap.get("offerPlace") != null && !additionStringMap.get("offerPlace").equals("")) {
				sharingJsonBean.setOfferPlace(additionStringMap.get("offerPlace").toString());
			}
			if(additionStringMap.get("gender") != null && !additionStringMap.get("gender").equals("")) {
				sharingJsonBean.setGender(additionStringMap.get("gender").toString());
			}
			if(additionStringMap.get("bedtype") != null && !additionStringMap.get("bedtype").equals("")) {
				sharingJsonBean.setBedtype(additionStringMap.get("bedtype").toString());
			}
			if(additionStringMap.get("roomName") != null && !additionStringMap.get("roomName").equals("")) {
				sharingJsonBean.setRoomName(additionStringMap.get("roomName").toString());
			}
			if(additionStringMap.get("roomSurface") != null && !additionStringMap.get("roomSurface").equals("")) {
				sharingJsonBean.setRoomSurface(additionStringMap.get("roomSurface").toString());
			}
			if(additionStringMap.get("roomSurfaceUnit") != null && !additionStringMap.get("roomSurfaceUnit").equals("")) {
				sharingJsonBean.setRoomSurfaceUnit(additionStringMap.get("roomSurfaceUnit").toString());
			}
			if(additionStringMap.get("freeBreakfast") != null && !additionStringMap.get("freeBreakfast").equals("")) {
				sharingJsonBean.setFreeBreakfast(additionStringMap.get("freeBreakfast").toString());
			}
			if(additionStringMap.get("yourOffer") != null && !additionStringMap.get("yourOffer").equals("")) {
				sharingJsonBean.setYourOffer(additionStringMap.get("yourOffer").toString());
			}

			// The bean is sent as one JSON string under additionInfo beside the plain map fields.
			additionStringMap.put("additionInfo", new Gson().toJson(sharingJsonBean));
			
			// Every branch below dismisses this dialog, either at once or in the request
			// callbacks.
			DialogShowLogic.showDialog(this, "", false);

			if (isModify.equals("yes")) {
				// Update photos list: new uploads first, then the images kept from the server.
				for (int i = 0; i < photoReturnBeanList.size(); i++) {
					photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
					photoId = photoReturnBeanList.get(i).getId();
					photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
					photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
					photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
					photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
					photoBeanList.add(photoReturnUploadBean);
				}
				for (int i = 0; i < oldSelectImage.size(); i++) {
					photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
					photoId = oldSelectImage.get(i).getPhotoId();
					// An empty photoId is sent as 2222, since Long.parseLong("") would throw
					// NumberFormatException; every image loaded from the server has an empty id.
					if(photoId.equals("")){
						photoReturnUploadBean.setPhotoId(2222L);
					}else {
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
				// sharingId identifies the sharing to update and is added only when the shared
				// object is present.
				if (msharingObjsBean!=null){additionStringMap.put("sharingId", msharingObjsBean.oid);}
				additionStringMap.put("photos", new Gson().toJson(photoBeanList));

				int picNum = 0;
				// A total of 10 counts as 9; a total below 1 shows sOnlyPhoto and stops.
				if (photoReturnBeanList.size() + oldSelectImage.size() == 10) {
					picNum = 9;
				} else {
					picNum = photoReturnBeanList.size() + oldSelectImage.size();
				}
				if (picNum < 1) {
					ToastUtils.showToast(mContext, getResources().getString(com.dorlanor.R.string.sPleaseSet) + getResources().getString(com.dorlanor.R.string.sOnlyPhoto));
					DialogShowLogic.dimissDialog();
				}else {
					// Sends only when the photo count equals the grid's cell count minus one, for
					// example 3 photos with 4 cells; any other count shows sAlertLoading and
					// stops.
					if (picNum == mCustomGridView.getCount() - 1) {
						HttpUtiils.queryTripSharingUpdate(additionStringMap, new StringCallback() {
							@Override
							public void onError(Call call, Exception e, int id) {
								DialogShowLogic.dimissDialog();
								Debuglog.i("酒店分享修改", "失敗");
							}

							@Override
							public void onResponse(String response, int id) {
								DialogShowLogic.dimissDialog();
								Debuglog.i("酒店分享修改", "成功"+response);
								try {
									JSONObject jsonObject =new JSONObject(response);
									String code=jsonObject.getString("code");
									// Only code "1" opens the success screen; other codes just
									// leave the dismissed dialog.
									if (code.equals("1")) {
										String webPageURL = jsonObject.getString("webPageURL");
										String shareContent = "";
										if (editYourOffer.getText().toString().equals("")) {
											// Share text is the check-in label, ": " and the date,
											// plus the offer text on a second line when it is not
											// empty.
											shareContent = getString(com.dorlanor.R.string.sHotelCheckIn) + ": " + dateStrIn;
										} else {
											shareContent = getString(com.dorlanor.R.string.sHotelCheckIn) + ": " + dateStrIn + "\n" + editYourOffer.getText().toString();
										}
										WechatShareBean mWechatShareBean = new WechatShareBean();
										mWechatShareBean.setWebPageURL(webPageURL);
										mWechatShareBean.setSharingName(editName.getText().toString());
										// Share image is the first new upload's compressed URL,
										// otherwise the first kept server image's url.
										if (photoReturnBeanList.size() > 0) {
											mWechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
										} else {
											mWechatShareBean.setUri(oldSelectImage.get(0).getUrl());
										}
										mWechatShareBean.setSharingContent(shareContent);

										// Adds this activity to the "sharing" group before the
										// success screen starts.
										SynoriaApplication.addDestoryActivity(PublishVisitTourSharingActivity.this, "sharing");

										Intent intent = new Intent(PublishVisitTourSharingActivity.this, PublishShareSuccessActivity.class);
										intent.putExtra("wechatShareBean", mWechatShareBean);
										startActivity(intent);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						});
					}else {
						ToastUtils.showToast(this,getResources().getString(com.dorlanor.R.string.sAlertLoading));
						DialogShowLogic.dimissDialog();
					}
				}


			} else {
				// A new release counts only new uploads; 10 counts as 9 and fewer than 1 stops
				// with sOnlyPhoto.
				int picNum2 = 0;
				if (photoReturnBeanList.size() == 10) {
					picNum2 = 9;
				} else {
					picNum2 = photoReturnBeanList.size();
				}
				if (picNum2 < 1) {
					ToastUtils.showToast(mContext, getResources().getString(com.dorlanor.R.string.sPleaseSet) + getResources().getString(com.dorlanor.R.string.sOnlyPhoto));
					DialogShowLogic.dimissDialog();
				}else {
					// Same cell-count check as the update path.
					if (picNum2 == mCustomGridView.getCount() - 1) {
						// Local copies reread the user and login ids and hide the fields of the
						// same names.
						String userId = "" + SettingUtil.getInstance().getUserId();
						String loginId = "" + SettingUtil.getInstance().getLoginId();
						// Gender and sharing type are written again just before sending, so the
						// release always carries typeGuestType and type 4.
						additionStringMap.put(guestTypeKey, typeGuestType+"");
						additionStringMap.put(sharingTypeKey, "" + 4);
						additionStringMap.put("userId", userId);
						additionStringMap.put("loginId", loginId);

						for (int i = 0; i < photoReturnBeanList.size(); i++) {
							photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
							photoId = photoReturnBeanList.get(i).getId();
							photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
							photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
							photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
							photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
							photoBeanList.add(photoReturnUploadBean);
						}
						additionStringMap.put("photos", new Gson().toJson(photoBeanList));
						HttpUtiils.queryTripSharingRelease(additionStringMap, new StringCallback() {
							@Override
							public void onError(Call call, Exception e, int id) {
								DialogShowLogic.dimissDialog();
								Debuglog.i("PublishVisitTourSharingActivity", "onError");
							}

							@Override
							public void onResponse(String response, int id) {
								DialogShowLogic.dimissDialog();
								Debuglog.i("PublishVisitTourSharingActivity发布", "response"+response);
                                // Unlike the update path, the label and date are joined without ":
                                // ".
                                String shareContent = "";
								if (editYourOffer.getText().toString().equals("")) {
									shareContent = getString(com.dorlanor.R.string.sHotelCheckIn) + dateStrIn;
								} else {
									shareContent = getString(com.dorlanor.R.string.sHotelCheckIn) + dateStrIn + "\n" + editYourOffer.getText().toString();
								}
								try {
									JSONObject jsonObject = new JSONObject(response);
									// Both keys are read before the code check; if either is
									// missing the JSONException is printed and no success screen
									// opens.
									String webPageURL = jsonObject.getString("webPageURL");
									String code = jsonObject.getString("code");
									if (code.equals("1")) {

										WechatShareBean mWechatShareBean = new WechatShareBean();
										mWechatShareBean.setWebPageURL(webPageURL);
										mWechatShareBean.setSharingName(editName.getText().toString());
										// The picNum2 check above ensures at least one upload, so
										// the uri is always set on this path.
										if (photoReturnBeanList.size() > 0) {
											mWechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
										}
										mWechatShareBean.setSharingContent(shareContent);

										Intent intent = new Intent(PublishVisitTourSharingActivity.this, PublishShareSuccessActivity.class);
										intent.putExtra("wechatShareBean", mWechatShareBean);
										startActivity(intent);
										SynoriaApplication.addDestoryActivity(PublishVisitTourSharingActivity.this, "sharing");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});


					}else {
						DialogShowLogic.dimissDialog();
						ToastUtils.showToast(this,getResources().getString(com.dorlanor.R.string.sAlertLoading));
					}
				}



			}
			
			break;
		case R.id.tv_check_in_time_value:
			if (isCheckInDateSet){
				// isToday comes from onActivityResult and is handed to the time dialog with the
				// select-time type.
				hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_SELECT_TIME, isToday);
				hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
					@Override
					public void onClickCallback(int id) {
						if (id == R.id.btn_ok) {
							tvCheckInTime.setText(hotelSharingDialog.getDateTextInfo());
							// Only OK stores the time; any button dismisses the dialog and sets
							// isCheckInTimeSet.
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

		case R.id.tv_category_value:
			// Stores the dialog's integer value, the same 1 to 7 values initModifyView maps back
			// to category labels.
			hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_SHOP_TOUR_CATEGORY);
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
					default:
						break;
					}
				}
			});
			break;
		case R.id.tv_total_guest_value:
			// Total guests and offered places both use the room-capacity dialog and store its
			// integer value as a string.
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
					default:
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
						additionStringMap.put(offeredPlacesNbKey , hotelSharingDialog.getSelectedIntValue()+"");
						hotelSharingDialog.dismiss();
						break;
					default:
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent, as when the calendar is left without choosing, changes nothing.
		if (data != null) {
			switch (requestCode) {
			case 0:// 入住日期，选择的是今天时标记isToday
				Calendar ca = Calendar.getInstance();

				date = (Date) data.getSerializableExtra("date");
				// Formats with the app locale as yyyy-MM-dd.
				SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Tools.getAppLocale());
				dateStrIn = sdfDate.format(date);

				// Compares formatted strings, so any time on today's date sets isToday.
				isToday = sdfDate.format(ca.getTime()).equals(dateStrIn);

				tvCheckInDate.setText(sdfDate.format(date));
				if (date != null) {
					// The map entry and the flag that unlocks the time dialog are set together.
					additionStringMap.put(checkInDateKey, dateStrIn);
					isCheckInDateSet = true;
				}
				
				break;

			}
		}
	}
	@Override
	public void onClickBack(View view) {
		switch (view.getId()) {
			case com.dorlanor.R.id.btnBack:
					
					// Hands the current map to createExitDialog so it can act on what was entered.
					createExitDialog(mContext, additionStringMap);
					
				break;

			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// With the loading dialog up, the first back press only closes it; otherwise the exit
		// dialog opens.
		if (DialogShowLogic.isDialogShowing())
			DialogShowLogic.dimissDialog();
		else
			createExitDialog(mContext, additionStringMap);
	}
}
