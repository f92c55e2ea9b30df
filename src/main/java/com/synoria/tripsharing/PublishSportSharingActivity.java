/*
 * Runs the form screen for publishing a new sport sharing or editing an existing one, collecting
 * fields, a location, a check-in date and time, and photos or videos. All values go into one
 * string map, additionStringMap, which initView creates and every picker, dialog and event handler
 * writes into. EventBus events add, cancel or restore photos in three lists: photoReturnBeanList,
 * cancelPhotoReturnBeanList and oldSelectImage. The publish click checks the required fields and
 * filters those lists. It then folds the map into a JSON "additionInfo" entry and sends either a
 * release or an update request. A successful response opens PublishShareSuccessActivity.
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

public class PublishSportSharingActivity extends PublishBaseActivity implements View.OnClickListener
{	
	private Context mContext;
	
	private MarqueeTextView topTitle;
	private EditText editShareInformation;
	private DelEditText editName;
	private DelEditText editAddress;
	private TextView tvLocation;
	private TextView tvCheckInDate;
	private TextView tvCheckInTime;
	private DelEditText editSharePrice;
	private TextView tvCategoryValue;
	private TextView tvTotalGuestValue;
	private TextView tvOfferedPlacesNbValue;
	private MyRadioButtonView noRadioButton;
	private MyRadioButtonView femaleRadioButton;
	private MyRadioButtonView maleRadioButton;
	private DelEditText editYourOffer;
	/**
	 * Keys under which form values are stored in additionStringMap, and the whole map is passed to
	 * the release or update request. guestTypeKey and genderTypeKey are both "gender", so the
	 * radio group and the release step write the same entry.
	 */
	public String nameKey="sharingName";
	public String addressKey="address";
	public String locationXKey="posX";
	public String locationYKey="posY";
	public String checkInDateKey="checkInDate";
	public String checkInTimeKey="checkInTime";
	public String sharingPriceKey="sharingPrice";
	private String roomPriceCurrencyKey="totalPriceCurrency";
	private final String sharePriceCurrencyKey="currency";
	private String categoryKey="shareCategory";
	private String guestTypeKey="gender";
	private String totalguestKey="totalGuest";
	private String offeredPlacesNbKey="offerPlace";
	private String genderTypeKey="gender";
	private String yourOfferKey="yourOffer";
	public String sharedetailedInfoKey="detailedInfo";
	private TextView tvSharePriceUnit;

	private RadioGroup rediogroupSportGuestType;

	/**
	 * Currency setting read in initView; ids 0 to 3 pick the symbol shown beside the share price,
	 * and any other id leaves the unit text as the layout sets it.
	 */
	private int currencyID;
	/**
	 * Central store of every form value, created in initView; onCreate must call initView before
	 * any put, or the edit branch would hit a null map.
	 */
	private Map<String,String> additionStringMap;
	private String userId;
	private String loginId;
	/**
	 * "yes" selects edit mode, which preloads the stored sharing and sends an update instead of a
	 * release.
	 */
	private String isModify;
	private MysharingBean.SharingObjs msharingObjsBean;
	private MysharingBean.AdditionInfo mAdditionInfo;
	private CustomGridView mCustomGridView;
	private ImgGridViewAdapter mAdapter;
	private TextView tvPublish;
	private Date date;
	private HotelSharingDialog hotelSharingDialog;
	/**
	 * Photos already on the server for the edited sharing; ImageItem events remove or re-add
	 * entries as the user edits the grid.
	 */
	private ArrayList<ImageItem> oldSelectImage;
	/**
	 * Check-in date as "yyyy-MM-dd", used in the share text after a successful publish; set from
	 * the stored sharing in edit mode or from the calendar result.
	 */
	String dateStrIn;
	private PhotoReturnBean.PhotoReturnUploadBean mPhotoReturnUploadBean;
	private List<PhotoReturnBean.PhotoReturnUploadBean> mOidPictureDataList;
	private PhotoReturnBean.PhotoReturnUploadBean photoReturnUploadBean;
	/**
	 * Upload descriptors built fresh on each publish press and serialized into the "photos" entry.
	 */
	private List<PhotoReturnBean.PhotoReturnUploadBean> photoBeanList;
	int typeGuestType=0;//0不限 1男，2女
	/**
	 * One instance reused across publish presses, so a value set on an earlier press stays set
	 * even if its map entry later becomes empty.
	 */
	private SharingJsonBean sharingJsonBean=new SharingJsonBean();
	/**
	 * Becomes true once a map position event arrives.
	 */
	private boolean isLocationSet=false;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_sport_sharing);
		mContext=this;
		// Registration lets the @Subscribe methods below receive location and photo events;
		// onDestroy unregisters.
		EventBus.getDefault().register(this);
		userId = SettingUtil.getInstance().getUserId()+"";
		loginId = ""+SettingUtil.getInstance().getLoginId();
		msharingObjsBean= SynoriaApplication.getmApplicationSharingObjsBean();
		oldSelectImage=new ArrayList<ImageItem>();

		initView();
		// Edit mode also needs msharingObjsBean from the application; without it the screen
		// behaves as a blank form but still sends an update on publish.
		isModify= getIntent().getExtras().getString("isModify");
		if (isModify.equals("yes")&&msharingObjsBean!=null) {
			Debuglog.i("发布者修改","发布者修改");
			// additionInfo is stored as a JSON string on the sharing and parsed here into its
			// fields for the form and the map.
			mAdditionInfo=new Gson().fromJson(msharingObjsBean.additionInfo, MysharingBean.AdditionInfo.class);
			initModifyView();
			// Seeding the map with the stored values lets an unchanged field still be sent on
			// update, because the publish step only overwrites entries the user edited or the text
			// fields hold.
			additionStringMap.put("sharingType",msharingObjsBean.sharingType);
			additionStringMap.put(nameKey,msharingObjsBean.sharingName);
			additionStringMap.put(addressKey,mAdditionInfo.address);
			additionStringMap.put(locationXKey,msharingObjsBean.x);
			additionStringMap.put(locationYKey,msharingObjsBean.y);
			additionStringMap.put(checkInDateKey,msharingObjsBean.checkInDate);
			dateStrIn=msharingObjsBean.checkInDate;
			additionStringMap.put(checkInTimeKey,mAdditionInfo.checkInTime);
			additionStringMap.put(sharingPriceKey,msharingObjsBean.sharingPrice);
			additionStringMap.put(totalguestKey,mAdditionInfo.totalGuest);
			additionStringMap.put(categoryKey,""+mAdditionInfo.shareCategory);
			additionStringMap.put(offeredPlacesNbKey,mAdditionInfo.offerPlace);
			additionStringMap.put(genderTypeKey,mAdditionInfo.gender);
			additionStringMap.put(yourOfferKey,mAdditionInfo.yourOffer);
			additionStringMap.put(sharedetailedInfoKey,msharingObjsBean.detailedInfo);
		}
	}
	/**
	 * Fills every view from msharingObjsBean and mAdditionInfo, so onCreate must parse
	 * mAdditionInfo first. It then rebuilds oldSelectImage from the stored "photos" JSON array and
	 * reloads the shared Bimp selection so the grid shows those photos.
	 */
	private void initModifyView() {
		editName.setText(msharingObjsBean.sharingName);
		editAddress.setText(mAdditionInfo.address);
		// The coordinate lookup runs on zorroHandler. The address comes back through handler as a
		// GET_ADDRESS message, so tvLocation is only touched on the thread that owns handler.
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				String address=CTopWnd.GetAddressByPosition(Float.parseFloat(msharingObjsBean.x),Float.parseFloat(msharingObjsBean.y));
				handler.sendMessage(handler.obtainMessage(GET_ADDRESS, address));
			}
		});
		tvCheckInDate.setText(msharingObjsBean.checkInDate);
		tvCheckInTime.setText(mAdditionInfo.checkInTime);
		editSharePrice.setText(msharingObjsBean.sharingPrice);
		// Category codes 401 to 405 each map to their own string resource; any other code leaves
		// tvCategoryValue empty.
		if ((mAdditionInfo.shareCategory==401)) {
			tvCategoryValue.setText(getResources().getText(com.dorlanor.R.string.sSportCategory401));
		}
		if ((mAdditionInfo.shareCategory==402)) {
			tvCategoryValue.setText(getResources().getText(com.dorlanor.R.string.sSportCategory402));
		}
		if ((mAdditionInfo.shareCategory==403)) {
			tvCategoryValue.setText(getResources().getText(com.dorlanor.R.string.sSportCategory403));
		}
		if ((mAdditionInfo.shareCategory==404)) {
			tvCategoryValue.setText(getResources().getText(com.dorlanor.R.string.sSportCategory404));
		}
		if ((mAdditionInfo.shareCategory==405)) {
			tvCategoryValue.setText(getResources().getText(com.dorlanor.R.string.sSportCategory405));
		}
		// Counts are shown with the people suffix, for example "3" becomes "3 " followed by the
		// sPeople text.
		if (mAdditionInfo.totalGuest!=null) {
			tvTotalGuestValue.setText(mAdditionInfo.totalGuest+" "+getResources().getText(com.dorlanor.R.string.sPeople));

		}
		if (mAdditionInfo.offerPlace!=null) {
			tvOfferedPlacesNbValue.setText(mAdditionInfo.offerPlace+" "+getResources().getText(com.dorlanor.R.string.sPeople));
		}
		// Gender "0", "1" and "2" check the no-limit, male and female buttons; any other value
		// checks none.
		if (TextUtils.equals(mAdditionInfo.gender,"0")) {
			noRadioButton.setChecked(true);
		}
		if (TextUtils.equals(mAdditionInfo.gender,"1")) {
			maleRadioButton.setChecked(true);
		}
		if (TextUtils.equals(mAdditionInfo.gender,"2")) {
			femaleRadioButton.setChecked(true);
		}
		editYourOffer.setText(mAdditionInfo.yourOffer);
		editShareInformation.setText(msharingObjsBean.detailedInfo);
		mPhotoReturnUploadBean=new PhotoReturnBean.PhotoReturnUploadBean();
		mOidPictureDataList=new ArrayList<PhotoReturnBean.PhotoReturnUploadBean>();
		if (msharingObjsBean.photos!=null) {
			ImageItem mImageItem;
			String url;
			String thumUrl;
			String videoUrl;
			// Stays empty for every item loaded here, so the publish step later sends these items
			// with the fixed id 888.
			String photoId="";
			try {
				JSONArray photos =  new JSONArray(msharingObjsBean.photos);
				for (int i = 0; i < photos.length(); i++) {
					mImageItem=new ImageItem();
					JSONObject jsonObject = photos.getJSONObject(i);
					url = (String) jsonObject.get("url");
					thumUrl = (String) jsonObject.get("url");
					videoUrl = (String) jsonObject.get("videoUrl");
					mImageItem.setUrl(url);
					mImageItem.setThumUrl(thumUrl);
					mImageItem.setPhotoId(photoId);
					mImageItem.setVideoUrl(videoUrl);
					// Marks the item as coming from the server, which routes its later ImageItem
					// events to oldSelectImage instead of the cancel list.
					mImageItem.setmReedit(true);
					// A non-empty videoUrl marks the item as a video. A missing "videoUrl" key throws
					// JSONException and ends the loop at that item.
					if (!videoUrl.equals("")) {
						mImageItem.setVideo(true);
					}
					oldSelectImage.add(mImageItem);
				}
			} catch ( JSONException e1) {
				e1.printStackTrace();
			}
		}
		// Bimp.tempSelectBitmap is a shared selection list, so it is cleared before the server
		// photos are added to keep images from another screen out of this grid.
		Bimp.tempSelectBitmap.clear();//清空照片
		Bimp.tempSelectBitmap.addAll(oldSelectImage);//将图片重新加载
		mAdapter=new ImgGridViewAdapter(this,1);
		mCustomGridView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}
	/**
	 * Message code for the address lookup result; handleMessage tests the literal 99, which equals
	 * this value.
	 */
	public int GET_ADDRESS=99;
	/**
	 * Created while the activity is constructed, so it handles messages on the main thread where
	 * the activity is built and may update views.
	 */
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 99: {
					// A null address from the lookup leaves the location text unchanged.
					if (msg.obj != null) {
						String address = msg.obj.toString();
						tvLocation.setText(address);
					}
					break;
				}
				default:break;
			}
		}
	};
	/**
	 * Binds all views, sets the currency symbol, wires the guest-type radio group and the photo
	 * grid, then registers click listeners. It also creates additionStringMap, so it must run
	 * before anything writes to the map.
	 */
	private void initView() 
	{
		topTitle = (MarqueeTextView) findViewById(com.dorlanor.R.id.top_bar_title);
		topTitle.setText(com.dorlanor.R.string.sSportSharing);
		editShareInformation = (EditText) findViewById(R.id.edit_share_information);
		editName = (DelEditText) findViewById(R.id.edit_name);
		editAddress = (DelEditText) findViewById(R.id.edit_address);
		tvLocation = (TextView) findViewById(R.id.tv_loation_value);
		tvCheckInDate = (TextView) findViewById(R.id.tv_check_in_date_value);
		tvCheckInTime = (TextView) findViewById(R.id.tv_check_in_time_value);
		editSharePrice = (DelEditText) findViewById(R.id.edit_share_price);
		tvCategoryValue = (TextView) findViewById(R.id.tv_category_value);
		tvTotalGuestValue = (TextView) findViewById(R.id.tv_total_guest_value);
		tvOfferedPlacesNbValue = (TextView) findViewById(R.id.tv_places_number_value);
		rediogroupSportGuestType = (RadioGroup) findViewById(R.id.rediogroup_sport_guest_type);
		tvPublish = (TextView) findViewById(R.id.btn_publish);
		tvSharePriceUnit = (TextView) findViewById(R.id.tv_share_price_unit);

		femaleRadioButton = (MyRadioButtonView) findViewById(R.id.female_btn);
        maleRadioButton = (MyRadioButtonView) findViewById(R.id.male_btn);
        noRadioButton = (MyRadioButtonView) findViewById(R.id.no_limit);
		currencyID = SettingUtil.getInstance().getCurrency();
		if (currencyID == 0) {
			tvSharePriceUnit.setText("￥");
		}else if(currencyID == 1)
			tvSharePriceUnit.setText("$");
		else if(currencyID == 2)
			tvSharePriceUnit.setText("€");
		else if(currencyID == 3){
			tvSharePriceUnit.setText("￡");
		}

		// Each change of the checked button stores 1 for male, 2 for female, and 0 for anything
		// else, including the no-limit button.
		rediogroupSportGuestType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.male_btn) {
					typeGuestType = 1;
					additionStringMap.put(guestTypeKey, "" + typeGuestType);
				}
				else if(checkedId == R.id.female_btn) {
					typeGuestType = 2;
					additionStringMap.put(guestTypeKey, "" + typeGuestType);
				}
				else {
					typeGuestType = 0;
					additionStringMap.put(guestTypeKey, "" + typeGuestType);
				}
			}
		});

		editYourOffer = (DelEditText) findViewById(R.id.edit_your_offer);
		additionStringMap=new HashMap<String, String>();
		mCustomGridView = (CustomGridView) findViewById(R.id.img_gridview);
		mCustomGridView.setOnTouchListener(listTouchListener);//监听拖动事件
		// 首次加载gridview
		if(Tools.isLandscape(this)){
			mCustomGridView.setNumColumns(7);
		}else{
			mCustomGridView.setNumColumns(4);
		}
		mAdapter=new ImgGridViewAdapter(this,1);
		mCustomGridView.setAdapter(mAdapter);
		mCustomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Once the selection holds Bimp.CAN_ADD_MAX_COUNT items, every cell opens the
				// preview. Below that limit, the last cell opens the local picker and the others
				// open the preview at their position.
				if(Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT){
					Intent intent = new Intent(PublishSportSharingActivity.this,AlbumPreviewActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("isPreview", true);
					startActivity(intent);
				}else{
					if(position == mAdapter.getCount()-1){
						//添加按钮
						Intent intent = new Intent(PublishSportSharingActivity.this, LocalImageListActivity.class);
						intent.putExtra("style", 9);
						startActivity(intent);
						PublishSportSharingActivity.this.overridePendingTransition(com.dorlanor.R.anim.activity_translate_in, com.dorlanor.R.anim.activity_translate_out);
					}
					else{
						Intent intent = new Intent(PublishSportSharingActivity.this,AlbumPreviewActivity.class);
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
	 * The pickers, dialogs and publish button all route to onClick, which switches on the view id.
	 */
	private void setClickListeners() 
	{
		tvLocation.setOnClickListener(this);
		tvCheckInDate.setOnClickListener(this);
		tvCheckInTime.setOnClickListener(this);
		tvCategoryValue.setOnClickListener(this);
		tvTotalGuestValue.setOnClickListener(this);
		tvOfferedPlacesNbValue.setOnClickListener(this);
		tvPublish.setOnClickListener(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the grid after returning from the picker or preview screens, which may have
		// changed the shared Bimp selection.
		mAdapter.notifyDataSetChanged();
	}
	@Subscribe
	public void onEventMainThread(SelectPosBean selectPosBean) {
		if (selectPosBean!=null) {
			tvLocation.setText(selectPosBean.getName());
			additionStringMap.put(locationXKey,""+selectPosBean.getX());
			additionStringMap.put(locationYKey,""+selectPosBean.getY());
			isLocationSet=true;
		}
		SynoriaApplication.currState = Consts.STATE_DEFAULT;
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.tv_loation_value:
			// The global state is switched before opening the map so the map screen can tell why
			// it was opened; both event handlers reset it to STATE_DEFAULT.
			SynoriaApplication.currState = Consts.STATE_ADDEXPERIENCE;
			Intent hotelLocationIntent=new Intent(mContext,SelectFromMapActivity.class);
			hotelLocationIntent.putExtra("isCanSearch", true);
			startActivity(hotelLocationIntent);
			break;
		case R.id.tv_check_in_date_value:
			Intent checkInIntent=new Intent(mContext,TripCalendarActivity.class);
			// Passes the last chosen date, null on first use, and request code 0 routes the result
			// to onActivityResult.
			checkInIntent.putExtra("date",date);
			startActivityForResult(checkInIntent, 0);
			break;
		case R.id.btn_publish:
			// Required fields are checked in order: name, location, date, then time. The first
			// empty one shows a toast and the break ends the click without sending anything.
			photoBeanList = new ArrayList<PhotoReturnBean.PhotoReturnUploadBean>();
			if(TextUtils.isEmpty(editName.getText().toString()))
			{
				ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseInput)+" "+mContext.getString(com.dorlanor.R.string.sHotelName));
				break;
			}
			if(TextUtils.isEmpty(tvLocation.getText().toString()))
			{
				ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet)+" "+mContext.getString(com.dorlanor.R.string.sHotelLocation));
				break;
			}
			if(TextUtils.isEmpty(tvCheckInDate.getText().toString()))
			{
				ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet)+" "+mContext.getString(com.dorlanor.R.string.sCheckInDate));
				break;

			}
			if(TextUtils.isEmpty(tvCheckInTime.getText().toString()))
			{
				ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet)+" "+mContext.getString(com.dorlanor.R.string.sSportCheckInTime));
				break;
			}

			StringBuffer mStringBuffer = new StringBuffer("{"+"\n");
			// The same request currency string is stored under both the share price and the total
			// price currency keys.
			additionStringMap.put(sharePriceCurrencyKey,UnitConvert.getRequestCurrencyStr());
			additionStringMap.put(roomPriceCurrencyKey,UnitConvert.getRequestCurrencyStr());
			additionStringMap.put(nameKey,editName.getText().toString());
			additionStringMap.put(addressKey,editAddress.getText().toString());
			additionStringMap.put(sharingPriceKey,editSharePrice.getText().toString());
			additionStringMap.put(sharedetailedInfoKey,editShareInformation.getText().toString());
			additionStringMap.put(yourOfferKey,editYourOffer.getText().toString());
			// Drops uploaded photos the user later cancelled, matching an upload's old URL to a
			// cancelled item's zip path. After a removal, i-- keeps the index on the element that
			// moved into slot i.
			for(int i=0;i<photoReturnBeanList.size();i++){
				for(int j=0;j<cancelPhotoReturnBeanList.size();j++){
					if (photoReturnBeanList.get(i).getOldUrl().equals(cancelPhotoReturnBeanList.get(j).getZipPath())) {
						photoReturnBeanList.remove(i);
						i--;
						break;
					}
				}
			}
			// Removes duplicate upload ids and keeps the last occurrence. For example, ids [a, b,
			// a]: at i=0, j=2 matches, so index 0 is removed giving [b, a], and i returns to 0; b
			// and a differ, so [b, a] remains.
			for(int i=0;i<photoReturnBeanList.size();i++) {
				for(int j=photoReturnBeanList.size()-1;j>i;j--) {
					if (photoReturnBeanList.get(i).getId().equals(photoReturnBeanList.get(j).getId())) {
						photoReturnBeanList.remove(i);
						i--;
						break;
					}
				}
			}

			Debuglog.i("最终回传的照片","最终回传的照片"+photoReturnBeanList.size());
			// Only non-null, non-empty entries are copied onto sharingJsonBean; its JSON becomes
			// the "additionInfo" entry sent with the other fields.
			if ((additionStringMap.get("shareCategory")!=null)&&(!additionStringMap.get("shareCategory").equals(""))) {
				sharingJsonBean.setShareCategory(additionStringMap.get("shareCategory").toString());
			}
			if ((additionStringMap.get("checkInTime")!=null)&&(!additionStringMap.get("checkInTime").equals(""))) {
				sharingJsonBean.setCheckInTime(additionStringMap.get("checkInTime").toString());
			}
			if ((additionStringMap.get("address")!=null)&&(!additionStringMap.get("address").equals(""))) {
				sharingJsonBean.setAddress(additionStringMap.get("address").toString());
			}
			if ((additionStringMap.get("totalPrice")!=null)&&(!additionStringMap.get("totalPrice").equals(""))) {
				sharingJsonBean.setTotalPrice(additionStringMap.get("totalPrice").toString());
			}
			if ((additionStringMap.get("totalPriceCurrency")!=null)&&(!additionStringMap.get("totalPriceCurrency").equals(""))) {
				sharingJsonBean.setTotalPriceCurrency(additionStringMap.get("totalPriceCurrency").toString());
			}
			if ((additionStringMap.get("star")!=null)&&(!additionStringMap.get("star").equals(""))) {
				sharingJsonBean.setStar(additionStringMap.get("star").toString());
			}
			if ((additionStringMap.get("totalGuest")!=null)&&(!additionStringMap.get("totalGuest").equals(""))) {
				sharingJsonBean.setTotalGuest(additionStringMap.get("totalGuest").toString());
			}
			if ((additionStringMap.get("offerPlace")!=null)&&(!additionStringMap.get("offerPlace").equals(""))) {
				sharingJsonBean.setOfferPlace(additionStringMap.get("offerPlace").toString());
			}
			if ((additionStringMap.get("gender")!=null)&&(!additionStringMap.get("gender").equals(""))) {
				sharingJsonBean.setGender(additionStringMap.get("gender").toString());
			}
			if ((additionStringMap.get("bedtype")!=null)&&(!additionStringMap.get("bedtype").equals(""))) {
				sharingJsonBean.setBedtype(additionStringMap.get("bedtype").toString());
			}
			if ((additionStringMap.get("roomName")!=null)&&(!additionStringMap.get("roomName").equals(""))) {
				sharingJsonBean.setRoomName(additionStringMap.get("roomName").toString());
			}
			if ((additionStringMap.get("roomSurface")!=null)&&(!additionStringMap.get("roomSurface").equals(""))) {
				sharingJsonBean.setRoomSurface(additionStringMap.get("roomSurface").toString());
			}
			if ((additionStringMap.get("roomSurfaceUnit")!=null)&&(!additionStringMap.get("roomSurfaceUnit").equals(""))) {
				sharingJsonBean.setRoomSurfaceUnit(additionStringMap.get("roomSurfaceUnit").toString());
			}
			if ((additionStringMap.get("freeBreakfast")!=null)&&(!additionStringMap.get("freeBreakfast").equals(""))) {
				sharingJsonBean.setFreeBreakfast(additionStringMap.get("freeBreakfast").toString());
			}
			if ((additionStringMap.get("yourOffer")!=null)&&(!additionStringMap.get("yourOffer").equals(""))) {
				sharingJsonBean.setYourOffer(additionStringMap.get("yourOffer").toString());
			}
			additionStringMap.put("additionInfo",new Gson().toJson(sharingJsonBean));
			// The progress dialog stays up until a response or error arrives, or until a check
			// below fails and dismisses it.
			DialogShowLogic.showDialog(PublishSportSharingActivity.this,"",false);
			if (isModify.equals("yes")) {
				// In edit mode, photoBeanList lists the newly uploaded items first, then the
				// remaining server items. Long.parseLong requires each upload id to be numeric.
				for(int i=0;i<photoReturnBeanList.size();i++){
					photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
					String photoId =photoReturnBeanList.get(i).getId();
					photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
					photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
					photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
					photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
					photoBeanList.add(photoReturnUploadBean);
				}
				for(int i=0;i<oldSelectImage.size();i++){
					photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
					String photoId=oldSelectImage.get(i).getPhotoId();
					// An empty photo id, as on every item loaded by initModifyView, is sent as
					// 888; any other id must parse as a long.
					if (photoId.equals(""))
						photoReturnUploadBean.setPhotoId(888L);
					else
						photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
					photoReturnUploadBean.setUrl(oldSelectImage.get(i).getUrl());
					photoReturnUploadBean.setThumUrl(oldSelectImage.get(i).getThumUrl());
					// A video thumbnail path takes precedence over the stored video URL when it is
					// present.
					if (oldSelectImage.get(i).getVideoThumbPath()==null) {
						photoReturnUploadBean.setVideoUrl(oldSelectImage.get(i).getVideoUrl());
					}else {
						photoReturnUploadBean.setVideoUrl(oldSelectImage.get(i).getVideoThumbPath());
					}
					photoBeanList.add(photoReturnUploadBean);
				}
				Debuglog.i("酒店分享修改","photoReturnBeanList.size()"+photoReturnBeanList.size()+"===="+"oldSelectImage.size()"+oldSelectImage.size());
				additionStringMap.put("userId", userId);
				additionStringMap.put("loginId", loginId);
				additionStringMap.put("sharingId",msharingObjsBean.oid);
				additionStringMap.put("photos",new Gson().toJson(photoBeanList));
				int picNum;
				// A combined total of 10 is counted as 9; any other total is used as is.
				if ((photoReturnBeanList.size()+oldSelectImage.size())== 10) {
					picNum = 9;
				}else
					picNum = photoReturnBeanList.size()+oldSelectImage.size();
				if (picNum < 1) {
					ToastUtils.showToast(mContext,getResources().getString(com.dorlanor.R.string.sPleaseSet)+""+getResources().getString(com.dorlanor.R.string.sOnlyPhoto));
					DialogShowLogic.dimissDialog();
				}
				else {
					// The request goes out only when the photo count equals the grid's cell count
					// minus one. For example, 3 photos with 4 grid cells gives 3 == 3 and sends;
					// otherwise the loading alert is shown.
					if(picNum == mCustomGridView.getCount()-1){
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
								// Share text is the check-in label plus the date, followed by
								// ",\n" and the offer text when an offer is entered.
								if (editYourOffer.getText().toString().equals("")) {
									shareContent= (getString(com.dorlanor.R.string.sHotelCheckIn)+dateStrIn);
								}else
									shareContent= (getString(com.dorlanor.R.string.sHotelCheckIn)+dateStrIn+",\n"+editYourOffer.getText().toString());
								try {
									JSONObject jsonObject = new JSONObject(response);
									String webPageURL = jsonObject.getString("webPageURL");
									WechatShareBean mWechatShareBean=new WechatShareBean();
									mWechatShareBean.setWebPageURL(webPageURL);
									mWechatShareBean.setSharingName(editName.getText().toString());
									// The share image is the first new upload's compressed URL,
									// otherwise the first server photo's URL; the second branch
									// needs oldSelectImage to be non-empty.
									if (photoReturnBeanList.size()>0) {
										mWechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
									}else {
										mWechatShareBean.setUri(oldSelectImage.get(0).getUrl());
									}
									// Registers this screen under "sharing" before the success
									// screen opens.
									SynoriaApplication.addDestoryActivity(PublishSportSharingActivity.this,"sharing");
									mWechatShareBean.setSharingContent(shareContent);
									Intent intent=new Intent(PublishSportSharingActivity.this,PublishShareSuccessActivity.class);
									intent.putExtra("wechatShareBean",mWechatShareBean);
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
				}
			}else {
				// A new sharing uses only the uploads that arrived through PhotoReturnBean events,
				// since there are no server photos to carry over.
				for(int i=0;i<photoReturnBeanList.size();i++){
					photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
					String photoId =photoReturnBeanList.get(i).getId();
					photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
					photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
					photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
					photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
					photoBeanList.add(photoReturnUploadBean);
				}

				int picNum;
				if (photoReturnBeanList.size() == 10) {
					picNum = 9;
				}else
					picNum = photoReturnBeanList.size();
				if (picNum < 1) {
					ToastUtils.showToast(mContext,getResources().getString(com.dorlanor.R.string.sPleaseSet)+""+getResources().getString(com.dorlanor.R.string.sOnlyPhoto));
					DialogShowLogic.dimissDialog();
				}
				else {
					if(picNum == mCustomGridView.getCount()-1){
						// Sharing type "14" is sent for a new sport sharing. The gender entry is
						// rewritten from typeGuestType so it is always present, as "0" when the
						// user never touched the radio group.
						additionStringMap.put("sharingType","14");
						additionStringMap.put("userId", userId);
						additionStringMap.put("loginId", loginId);
						additionStringMap.put("photos",new Gson().toJson(photoBeanList));
						additionStringMap.put(genderTypeKey,""+typeGuestType);
						HttpUtiils.queryTripSharingRelease(additionStringMap, new StringCallback() {
							@Override
							public void onError(Call call, Exception e, int id) {

								Debuglog.i("PublishSportSharingActivity上传","onError");
								DialogShowLogic.dimissDialog();
							}

							@Override
							public void onResponse(String response, int id) {
								Debuglog.i("PublishSportSharingActivity上传","response"+response);
								DialogShowLogic.dimissDialog();
								try {
									JSONObject jsonObject = new JSONObject(response);
									// Unlike the update path, the success screen opens only when
									// the response "code" is "1"; any other code just dismisses
									// the dialog.
									if (jsonObject.getString("code").equals("1")) {
										String shareContent;
										if (editYourOffer.getText().toString().equals("")) {
											shareContent= (getString(com.dorlanor.R.string.sHotelCheckIn)+dateStrIn);
										}else
											shareContent= (getString(com.dorlanor.R.string.sHotelCheckIn)+dateStrIn+"\n"+editYourOffer.getText().toString());
										String webPageURL = jsonObject.getString("webPageURL");
										WechatShareBean mWechatShareBean=new WechatShareBean();
										mWechatShareBean.setWebPageURL(webPageURL);
										mWechatShareBean.setSharingName(editName.getText().toString());
										if (photoReturnBeanList.size()>0) {
											mWechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
										}
										mWechatShareBean.setSharingContent(shareContent);
										Intent intent=new Intent(PublishSportSharingActivity.this,PublishShareSuccessActivity.class);
										SynoriaApplication.addDestoryActivity(PublishSportSharingActivity.this,"sharing");
										intent.putExtra("wechatShareBean",mWechatShareBean);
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
			}
			break;
		case R.id.tv_check_in_time_value:
			// The time dialog needs a date first, because the date decides isToday, which is
			// passed to the dialog.
			if (isCheckInDateSet) {
				hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_SELECT_TIME,isToday);
				hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
					@Override
					public void onClickCallback(int id) {
						// Only OK copies the chosen time into the view and the map. Cancel still
						// dismisses the dialog and sets isCheckInTimeSet.
						if(id == R.id.btn_ok)
						{
							tvCheckInTime.setText(hotelSharingDialog.getDateTextInfo());
							additionStringMap.put(checkInTimeKey,""+hotelSharingDialog.getDateTextInfo());
						}
						hotelSharingDialog.dismiss();
						isCheckInTimeSet=true;
					}
				});
			}else {
				ToastUtils.showToast(mContext, mContext.getString(com.dorlanor.R.string.sPleaseSet)+" "+mContext.getString(com.dorlanor.R.string.sSportCheckInDate));
			}
			break;
		case R.id.tv_category_value:
			hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_SPORT);
			hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
				@Override
				public void onClickCallback(int id) {
					switch (id)
					{
						case R.id.btn_cancel:
							hotelSharingDialog.dismiss();
							break;
						case R.id.btn_ok:
							tvCategoryValue.setText(hotelSharingDialog.getSelectedValue());
							// The category is stored as the dialog's integer value and shown as
							// its text, for example the value 401 paired with its label.
							additionStringMap.put(categoryKey,""+hotelSharingDialog.getSelectedIntValue());
							hotelSharingDialog.dismiss();
							break;
					}
				}
			});
			break;
		case R.id.tv_total_guest_value:
			// Total guests and offered places use the same place-number dialog type but write to
			// different keys and views.
			hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_PLACE_NUMBER);
			hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
				@Override
				public void onClickCallback(int id) {
					switch (id)
					{
						case R.id.btn_cancel:
							hotelSharingDialog.dismiss();
							break;
						case R.id.btn_ok:
							tvTotalGuestValue.setText(hotelSharingDialog.getSelectedValue());
							additionStringMap.put(totalguestKey,""+hotelSharingDialog.getSelectedIntValue());
							hotelSharingDialog.dismiss();
							break;
					}
				}
			});
			break;
		case R.id.tv_places_number_value:
			hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_PLACE_NUMBER);
			hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
				@Override
				public void onClickCallback(int id) {
					switch (id)
					{
						case R.id.btn_cancel:
							hotelSharingDialog.dismiss();
							break;
						case R.id.btn_ok:
							tvOfferedPlacesNbValue.setText(hotelSharingDialog.getSelectedValue());
							additionStringMap.put(offeredPlacesNbKey,""+hotelSharingDialog.getSelectedIntValue());
							hotelSharingDialog.dismiss();
							break;
					}
				}
			});
			break;
		}
		
	}

	@Subscribe
	public void onEventMainThread(final PhotoReturnBean mPhotoReturnBean) {
		if(mPhotoReturnBean != null) {
			if(!mPhotoReturnBean.isVideo())
				mPhotoReturnBean.setVideoCompression("");
			photoReturnBeanList.add(mPhotoReturnBean);
		}
		SynoriaApplication.currState = Consts.STATE_DEFAULT;
	}
	/**
	 * Uploads received this session, filtered at publish time against cancelPhotoReturnBeanList
	 * and for duplicate ids.
	 */
	private List<PhotoReturnBean> photoReturnBeanList=new ArrayList<PhotoReturnBean >();
	/**
	 * Newly added items the user removed before publishing.
	 */
	private List<ImageItem> cancelPhotoReturnBeanList=new ArrayList<ImageItem>();

	@Subscribe
	public void onEventMainThread(ImageItem imageItem) {
		if(imageItem != null) {
			if(imageItem.ismReedit()){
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
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Clears the shared selection so the next screen that uses Bimp starts empty.
		Bimp.tempSelectBitmap.clear();//清空照片
	}	
	private float downY;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// A null result, such as leaving the calendar without choosing, keeps the previous date.
		if (data==null) {
			return;
		}
		switch (requestCode){
			// Request code 0 is the calendar launched from the check-in date click.
			case 0:
				date = (Date) data.getSerializableExtra("date");
				final SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Tools.getAppLocale());
			     dateStrIn = sdfDate.format(date);
				// isToday is true only when the picked date is the current date.
				isToday=dateStrIn.equals(sdfDate.format(Calendar.getInstance().getTime()));
				tvCheckInDate.setText(sdfDate.format(date));
				if (date!=null) {
					// Stores the date under checkInDate and unlocks the time dialog.
					additionStringMap.put(checkInDateKey, dateStrIn);
					isCheckInDateSet=true;
				}
				break;

			default:
				break;
		}
	}

	private boolean isCheckInDateSet;
	private boolean isCheckInTimeSet;
	/**
	 * Records the Y of each touch-down on the grid and returns false, so the grid still handles
	 * clicks and scrolling.
	 */
	private View.OnTouchListener listTouchListener=new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					break;
				default:
					break;
			}

			return false;
		}

	};
	/**
	 * True when the chosen check-in date equals the current date in "yyyy-MM-dd" form.
	 */
	private boolean isToday;

	@Override
	public void onClickBack(View view)
	{
		switch (view.getId()) {
			case com.dorlanor.R.id.btnBack:
				// The top-bar back button hands the current map to createExitDialog instead of
				// closing the screen directly.
				createExitDialog(mContext,additionStringMap);
				break;
		}

	}

	@Override
	public void onBackPressed() {
		// The system back key first closes a visible progress dialog; only a second press reaches
		// the exit dialog.
		if(DialogShowLogic.isDialogShowing()){
			DialogShowLogic.dimissDialog();
		}else
			createExitDialog(mContext,additionStringMap);
	}
}
