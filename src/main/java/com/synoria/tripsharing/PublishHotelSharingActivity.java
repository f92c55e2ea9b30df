/*
 * Collects the details of a shared hotel room (name, address, map position, stay dates, prices,
 * star, capacity, bed type, breakfast, guest gender, surface, offer text and photos) and posts
 * them to the server. Every value gathers in additionStringMap under the server's key names. The
 * map is filled first from a stored sharing being edited or from a booking passed in the launch
 * intent, and then by the user's edits, dialog picks and picker results. Booking data is resolved
 * through native POI lookups posted to SynoriaApplication.zorroHandler and returned through
 * mHandler, while address lookups return through handler. Photo and position results arrive as
 * EventBus events, and the publish button validates the form, prunes the photo lists and sends one
 * of three requests.
 */
package com.synoria.tripsharing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.common.utils.CommonConstant;
import com.synoria.CTopWnd;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.buz.utils.Consts;
import com.synoria.chat.bean.SelectPosBean;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.AlbumPreviewActivity;
import com.synoria.map.LocalImageListActivity;
import com.synoria.map.SelectFromMapActivity;
import com.synoria.map.TripCalendarActivity;
import com.synoria.map.adapters.ImgGridViewAdapter;
import com.synoria.map.bean.CheckOutBean;
import com.synoria.map.bean.ExpediaOrderBean;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.tripsharing.bean.MysharingBean;
import com.synoria.tripsharing.bean.PhotoReturnBean;
import com.synoria.tripsharing.bean.PhotoReturnBean.PhotoReturnUploadBean;
import com.synoria.tripsharing.bean.SharingJsonBean;
import com.synoria.tripsharing.bean.WechatShareBean;
import com.synoria.tripsharing.dialogs.HotelSharingDialog;
import com.synoria.utils.Bimp;
import com.synoria.utils.DateUtils;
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
import com.dorlanor.R;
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
 * 酒店分享发布界面
 */
public class PublishHotelSharingActivity extends PublishBaseActivity implements View.OnClickListener {
	/**
	 * Set to this activity in onCreate and used as the context for dialogs, toasts and intents.
	 */
	private Context mContext;
	private DelEditText editHotelName, editHotelAddress, editRoomName, editYourOffer;
	private EditText editHotelShareInformation;
	private TextView tvHotelLocation, tvCheckInDate, tvCheckOutDate,
			tvStar, tvRoomCapacity, tvPlaceNumber, 
			tvBedType, tvFreeBreakfast, btnPublish, tvTotalPriceUnit, tvSharePriceUnit;
	private DelEditText editRoomPrice, editSharePrice, editRoomSurface;
	private HotelSharingDialog hotelSharingDialog;
	/**
	 * Last date returned by the calendar screen, or null before any pick. Both the check-in and
	 * the check-out launches pass it as the starting date, so the check-out calendar opens on the
	 * check-in date just chosen.
	 */
	private Date date;
	
	private MarqueeTextView topTitle;
	
	//平方米
	private String surfaceUnitID = 1+"";
	//人民币 美元 欧元 英镑
	private int currencyID ;
	
	
	/**
	 * Launch mode read from the intent extras: "yes" edits a stored sharing, and "credit" and
	 * "expediaBean" prefill from a booking. mHandler overwrites it with "yes" once a booking
	 * lookup succeeds, so publishing then takes the edit branch.
	 */
	String isModify;//标记是修改分享还是新建分享
	
	private RadioGroup guestTypeRadioGroup, roomSurfaceRadioGroup;
	private MyRadioButtonView femaleRadioButton, maleRadioButton, noRadioButton;
	
	//服务器返回的分享发布modify信息
	private MysharingBean.SharingObjs msharingObjsBean;
	/**
	 * The stored sharing's additionInfo JSON, parsed with Gson in onCreate; it is non-null only in
	 * edit mode.
	 */
	private MysharingBean.AdditionInfo mAdditionInfo;
	
	/**
	 * Request parameters for every publish call, keyed by the constants below. Values written
	 * earlier stay in the map unless a later step overwrites them, so stored or prefilled values
	 * are resent when the user leaves a field untouched.
	 */
	private Map<String, String> additionStringMap = new HashMap<String, String>();
    
	/**
	 * Message code that the posted POI lookup sends to mHandler when at least one recommendation
	 * record came back.
	 */
	public static final int GET_DATA_SUCCESS = 1;
	/**
	 * Message code for address lookups. handler switches on the literal 99, so this value and that
	 * case must match.
	 */
	public int GET_ADDRESS = 99;
	/**
	 * Set to true only by mHandler after a booking lookup. In the edit branch it selects
	 * queryTripSharingHotal instead of queryTripSharingUpdate.
	 */
	private boolean isHotel;
	/**
	 * Filled field by field from additionStringMap in the edit branch of publish and serialized
	 * with Gson as the additionInfo parameter.
	 */
	private SharingJsonBean sharingJsonBean = new SharingJsonBean();
	/**
	 * Check-in text used in the share content after a successful send. It is set by initModifyView
	 * or by a calendar result; the booking prefill in mHandler writes the labels and the map but
	 * not these two strings.
	 */
	String dateStrIn;
	String dateStrOut;
	
	/**
	 * User and login ids from settings, turned into strings by concatenation; they are added to
	 * the request only in the edit branch.
	 */
	String userId, loginId;
	
	/**
	 * Photos already on the server: the stored sharing's photos or the booking hotel's picture.
	 * ImageItem events remove and re-add entries, and the edit branch of publish turns each
	 * remaining entry into an upload bean.
	 */
	private ArrayList<ImageItem> oldSelectImage;
	private CheckOutBean mCheckOutBean;
	private ExpediaOrderBean mExpediaOrderBean;
	/**
	 * Photo grid; its item count is compared with the photo total before sending.
	 */
	private CustomGridView mCustomGridView;
	private ImgGridViewAdapter mAdapter;
	
	
	/**
	 * Server parameter names. Several of them are read back by literal strings in the edit branch
	 * of publish and in the star handlers, so renaming one here needs the matching literal changed
	 * too.
	 */
	private final String sharingTypeKey = "sharingType";
	private final String hotelNameKey = "sharingName";
	private final String hotelAddressKey = "address";
	private final String locationXKey = "posX";
	private final String locationYKey = "posY";
	private final String checkInDateKey = "checkInDate";
	private final String checkOutDateKey = "checkOutDate";
	private final String roomPriceKey = "totalPrice";
	private final String roomPriceCurrencyKey = "totalPriceCurrency";
	private final String sharePriceKey = "sharingPrice";
	private final String sharePriceCurrencyKey = "currency";
	private final String starKey = "star";
	private final String roomCapacityKey = "totalGuest";
	private final String offeredPlaceNBKey = "offerPlace";
	private final String guestTypeKey = "gender";
	private final String bedTypeKey = "bedtype";
	private final String roomNameKey = "roomName";
	private final String roomSurfaceKey = "roomSurface";
	private final String roomSurfaceUnitKey = "roomSurfaceUnit";
	private final String freeBreakfastKey = "freeBreakfast";
	private final String yourOfferKey = "yourOffer";
	private final String hotelInformationKey = "detailedInfo";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.synoria.buz.R.layout.activity_publish_hotel_sharing);
		
		// Both ids are read once here; later changes to the settings are not seen by this screen.
		userId = SettingUtil.getInstance().getUserId()+"";
		loginId = SettingUtil.getInstance().getLoginId()+"";

		mContext = PublishHotelSharingActivity.this;
		// Registers the three onEventMainThread subscribers for position, uploaded-photo and
		// removed-photo events; onDestroy unregisters them.
		EventBus.getDefault().register(this);
		
		// The stored sharing to edit, held on the application object; it is null when no sharing
		// was handed over.
		msharingObjsBean = SynoriaApplication.getmApplicationSharingObjsBean();
		
		oldSelectImage = new ArrayList<ImageItem>();
		
		// The views must exist before initModifyView and the booking handler write into them.
		initView();
		
		//sharingType 1 表示酒店
		additionStringMap.put(sharingTypeKey, 1+"");
		
		// The launch intent must carry extras with an "isModify" string, because each equals call
		// below dereferences it.
		Bundle bundle = getIntent().getExtras();
		isModify = bundle.getString("isModify");
		// Edit mode needs both the "yes" flag and a stored sharing; "yes" without a stored sharing
		// falls through to a new sharing with empty fields.
		if(isModify.equals("yes")&&msharingObjsBean!=null){
			Debuglog.i("发布者修改", "发布者修改");

			// The stored additionInfo is a JSON string, so the star, bed type, prices and the rest
			// are parsed from it here before initModifyView reads them.
			mAdditionInfo = new Gson().fromJson(msharingObjsBean.additionInfo, MysharingBean.AdditionInfo.class);
			initModifyView();
			
			// Seeds the map with every stored value so an unchanged field is sent back as it was.
			// Name, position, dates, sharing price, currency and detail text come from the
			// top-level bean; the rest come from additionInfo.
			additionStringMap.put(sharingTypeKey, msharingObjsBean.sharingType);
			additionStringMap.put(hotelNameKey, msharingObjsBean.sharingName);
			
			additionStringMap.put(hotelAddressKey, mAdditionInfo.address);
			//这个是发布时候记录下
			additionStringMap.put(locationXKey, msharingObjsBean.x);
			additionStringMap.put(locationYKey, msharingObjsBean.y);
			additionStringMap.put(checkInDateKey, msharingObjsBean.checkInDate);
			additionStringMap.put(checkOutDateKey, msharingObjsBean.checkOutDate);
			additionStringMap.put(roomPriceKey, mAdditionInfo.totalPrice);
			additionStringMap.put(roomPriceCurrencyKey, mAdditionInfo.totalPriceCurrency);
			additionStringMap.put(sharePriceKey, msharingObjsBean.sharingPrice);
			additionStringMap.put(sharePriceCurrencyKey, msharingObjsBean.currency);
			additionStringMap.put(starKey, mAdditionInfo.star);
			additionStringMap.put(roomCapacityKey, mAdditionInfo.totalGuest);
			additionStringMap.put(offeredPlaceNBKey, mAdditionInfo.offerPlace);
			additionStringMap.put(guestTypeKey, mAdditionInfo.gender);
			additionStringMap.put(bedTypeKey, mAdditionInfo.bedtype);
			additionStringMap.put(roomNameKey, mAdditionInfo.roomName);
			additionStringMap.put(roomSurfaceKey, mAdditionInfo.roomSurface);
			additionStringMap.put(roomSurfaceUnitKey, mAdditionInfo.roomSurfaceUnit);
			additionStringMap.put(freeBreakfastKey, mAdditionInfo.freeBreakfast);
			additionStringMap.put(yourOfferKey, mAdditionInfo.yourOffer);
			additionStringMap.put(hotelInformationKey, msharingObjsBean.detailedInfo);
		}
		
		if (isModify.equals("credit")) {
			
			// A booking bean passed as a serializable extra. Its name and coordinates identify the
			// hotel in the native POI data.
			mCheckOutBean = (CheckOutBean) getIntent().getSerializableExtra("checkOutBean");
			if (mCheckOutBean!=null) {
				StaticPOIInfo staticPOIInfo = new StaticPOIInfo();
				staticPOIInfo.m_sStaticName = mCheckOutBean.getStaticName();
				// The casts to int drop any fractional part of the coordinates before the lookup.
				staticPOIInfo.m_nStaticLat = (int)mCheckOutBean.getStaticLat();
				staticPOIInfo.m_nStaticLng = (int)mCheckOutBean.getStaticLng();
				// The lookup runs later on zorroHandler, so the form is filled only when mHandler
				// receives GET_DATA_SUCCESS.
				getNativeData(staticPOIInfo);
			}
		}
		
		if (isModify.equals("expediaBean")) {

			mExpediaOrderBean = (ExpediaOrderBean) getIntent().getSerializableExtra("expediaOrderBean");
			
			// The booking is used only when it also carries additional info, which holds the name
			// and coordinates.
			if (mExpediaOrderBean!=null&&mExpediaOrderBean.getAdditionalInfo() != null) {
				StaticPOIInfo staticPOIInfo = new StaticPOIInfo();
				staticPOIInfo.m_sStaticName = mExpediaOrderBean.getAdditionalInfo().getStaticName();
				staticPOIInfo.m_nStaticLat = (int)mExpediaOrderBean.getAdditionalInfo().getStaticLat();
				staticPOIInfo.m_nStaticLng = (int)mExpediaOrderBean.getAdditionalInfo().getStaticLng();
				getNativeData(staticPOIInfo);
			}
			
		}
		
	}
	
	/**
	 * Posts the lookup to zorroHandler. The runnable resolves a POI id from the static name and
	 * coordinates, fetches the recommendation records for that one id and the intro text bytes,
	 * then hands the first record and the text to mHandler.
	 */
	public void getNativeData(final StaticPOIInfo staticPOIInfo){
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				int poiId = CTopWnd.GetPoiIDByStaticInfo(staticPOIInfo);
				int[] poiIds = {poiId};
				RecommendPOIBean[]recommendPOIBeen = CTopWnd.GetRecommendInfoByPoiIds(poiIds);
				String description = "";
				byte[] bytes = CTopWnd.GetPoiTTSIntroById(poiId);
				if(bytes!=null){
					// Decodes with the platform default charset; a null byte array leaves the
					// description empty.
					description = new String(bytes);
				}
				// With no record nothing is sent, so neither the hotel fields nor the booking
				// dates and prices get prefilled.
				if(recommendPOIBeen!=null && recommendPOIBeen.length > 0){
					Message message = mHandler.obtainMessage();
					message.what = GET_DATA_SUCCESS;
					Bundle bundle = new Bundle();
					bundle.putString("description", description);
					bundle.putSerializable("recommendBean", recommendPOIBeen[0]);
					message.setData(bundle);
					mHandler.sendMessage(message);
				}
			}
		});
	}
	/**
	 * Created with the no-argument constructor, so it delivers on the looper of the thread that
	 * builds the activity; that lets the lookup results touch the views.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DATA_SUCCESS:
				// Marks the form as a booking-derived edit: publish then takes the edit branch and
				// calls queryTripSharingHotal.
				isHotel = true;
				isModify = "yes";
				Bundle bundle = msg.getData();
				final  String description = bundle.getString("description");
				final RecommendPOIBean recommendPOIBean = (RecommendPOIBean) bundle.getSerializable("recommendBean");

				if (recommendPOIBean!=null) {
					ImageItem mImageItem = new ImageItem();
					editHotelName.setText(recommendPOIBean.m_strTitle);
					editHotelAddress.setText(recommendPOIBean.m_strAddress);
					// The readable address needs another native call, so it is posted to
					// zorroHandler and comes back through handler with GET_ADDRESS to fill the
					// location label.
					SynoriaApplication.zorroHandler.post(new Runnable() {
						@Override
						public void run() {
							String address = CTopWnd.GetAddressByPosition(recommendPOIBean.m_fPtX, recommendPOIBean.m_fPtY);
							handler.sendMessage(handler.obtainMessage(GET_ADDRESS, address));
						}
					});

                    // Sets the star label from m_nStarCuisine; values outside 0 to 5 leave the
                    // label as it was.
                    if(recommendPOIBean.m_nStarCuisine == 0){
						tvStar.setText(getResources().getText(R.string.sOneStarHotel));
					}
					if(recommendPOIBean.m_nStarCuisine == 1){
						tvStar.setText(getResources().getText(R.string.sNoStarHotel));
					}
					if(recommendPOIBean.m_nStarCuisine == 2){
						tvStar.setText(getResources().getText(R.string.sTwoStarHotel));
					}
					if(recommendPOIBean.m_nStarCuisine == 3){
						tvStar.setText(getResources().getText(R.string.sThreeStarHotel));
					}
					if(recommendPOIBean.m_nStarCuisine == 4){
						tvStar.setText(getResources().getText(R.string.sFourStarHotel));
					}
					if(recommendPOIBean.m_nStarCuisine == 5){
						tvStar.setText(getResources().getText(R.string.sFiveStarHotel));
					}
					editHotelShareInformation.setText(description);
					// Thumbnail URL, requested with the false flag; it is kept in a field because
					// the hotel send uses it as the share image.
					hotelThumUrl = Tools.getOnlinePicUrl(recommendPOIBean.m_sOnlineRelativePath,
							recommendPOIBean.m_lPicId+"", false);
					
					String url = Tools.getOnlinePicUrl(recommendPOIBean.m_sOnlineRelativePath, 
							recommendPOIBean.m_lPicId+"", true);
					// The full-size URL, requested with the true flag, goes into the grid item
					// with the thumbnail beside it.
					mImageItem.setUrl(url);
					mImageItem.setPhotoId("888888888");
					mImageItem.setThumUrl(hotelThumUrl);
					// Marked as a re-edit item, so a later removal event treats it as a server
					// photo in oldSelectImage rather than a new upload.
					mImageItem.setmReedit(true);
					
					oldSelectImage.add(mImageItem);
					// Bimp.tempSelectBitmap is the list the grid adapter draws, so the picture is
					// added there as well as to oldSelectImage.
					Bimp.tempSelectBitmap.addAll(oldSelectImage);
					
					// A new adapter is set so the grid redraws from the updated shared list.
					mAdapter = new ImgGridViewAdapter(PublishHotelSharingActivity.this, 1);
					mCustomGridView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
					
					additionStringMap.put(hotelNameKey, recommendPOIBean.m_strTitle);
					additionStringMap.put(hotelAddressKey, recommendPOIBean.m_strAddress);
					
					// Coordinates are stored as their float string forms, which is how the request
					// sends them.
					additionStringMap.put(locationXKey, recommendPOIBean.m_fPtX+"");
					additionStringMap.put(locationYKey, recommendPOIBean.m_fPtY+"");
					
					// The literal "star" is the same key as starKey; the native star number is
					// sent as is.
					additionStringMap.put("star", recommendPOIBean.m_nStarCuisine+"");
					additionStringMap.put(hotelInformationKey, description);
					
				}
				
				if (mExpediaOrderBean!=null) {
					
					Debuglog.i("时间格式的转换", "时间格式的转换"+DateUtils.strToDa(mExpediaOrderBean.getArrivalDate()));
					tvCheckInDate.setText(DateUtils.strToDa(mExpediaOrderBean.getArrivalDate()));
					tvCheckOutDate.setText(DateUtils.strToDa(mExpediaOrderBean.getDepartureDate()));
					
					editRoomPrice.setText(mExpediaOrderBean.getChargeableRate()+"");
					tvTotalPriceUnit.setText(UnitConvert.getPriceString(mExpediaOrderBean.getChargeableCurrency()));
					// Share price is the booking rate cut to an int and halved with integer
					// division: a rate of 199.9 becomes 199, then 99.
					editSharePrice.setText(((int)mExpediaOrderBean.getChargeableRate())/2+"");
					tvSharePriceUnit.setText(UnitConvert.getPriceString(mExpediaOrderBean.getChargeableCurrency()));
					
					
					// The dates are converted by DateUtils.strToDa so that the label and the
					// request carry the same text.
					additionStringMap.put(checkInDateKey, DateUtils.strToDa(mExpediaOrderBean.getArrivalDate()));
					additionStringMap.put(checkOutDateKey, DateUtils.strToDa(mExpediaOrderBean.getDepartureDate()));
					additionStringMap.put(roomPriceKey, mExpediaOrderBean.getChargeableRate()+"");
					additionStringMap.put(roomPriceCurrencyKey, mExpediaOrderBean.getChargeableCurrency());
					additionStringMap.put(sharePriceKey, ((int)mExpediaOrderBean.getChargeableRate())/2+"");
					additionStringMap.put(sharePriceCurrencyKey, mExpediaOrderBean.getChargeableCurrency());

				}
				
				if (mCheckOutBean!=null) {
					String checkIn = DateUtils.second2Str(mCheckOutBean.getCheckIn(), DateUtils.ZH_TIME_FORMAT_TWO);
					String checkOut = DateUtils.second2Str(mCheckOutBean.getCheckOut(), DateUtils.ZH_TIME_FORMAT_TWO);
					// Room price is base price plus tax plus online gross profit, added with
					// Tools.operFloat; for example 100 + 12 + 8 gives 120, and the share price
					// becomes 120 / 2 = 60.0.
					float price = Tools.operFloat(mCheckOutBean.getPrice(), mCheckOutBean.getTaxFeePrice(), CommonConstant.FLOATADD);
					price = Tools.operFloat(price, mCheckOutBean.getGrossProfitOnline(), CommonConstant.FLOATADD);
					
					tvCheckInDate.setText(""+checkIn);
					tvCheckOutDate.setText(""+checkOut);
					editRoomPrice.setText(""+price);
					// Both unit calls set the share price label; the total price label keeps the
					// unit initView gave it.
					tvSharePriceUnit.setText(UnitConvert.getPriceUnit(mCheckOutBean.getUnit()));
					editSharePrice.setText(""+Tools.operFloat(price, 2f, CommonConstant.FLOATDIV));
					tvSharePriceUnit.setText(UnitConvert.getPriceUnit(mCheckOutBean.getUnit()));
					
					additionStringMap.put(checkInDateKey, ""+checkIn);
					additionStringMap.put(checkOutDateKey, ""+checkOut);
					additionStringMap.put(roomPriceKey, price+"");
					// The request currency is derived from the booking unit, separately from the
					// symbol shown on screen.
					additionStringMap.put(roomPriceCurrencyKey, UnitConvert.getCurrencySrting(mCheckOutBean.getUnit()));
					additionStringMap.put(sharePriceKey, Tools.operFloat(price, 2f, CommonConstant.FLOATDIV)+"");
					additionStringMap.put(sharePriceCurrencyKey, UnitConvert.getCurrencySrting(mCheckOutBean.getUnit()));
				}
			
				Debuglog.i("!!@@", "descrption-->"+description+ " recommendPoIBean-->"+recommendPOIBean);
				// Sets the sharing type back to "1" after the booking values are in.
				additionStringMap.put(sharingTypeKey, 1+"");
				
				break;
			}
		};
	};
	
	/**
	 * Receives address strings from the native lookups. The location label it fills is what the
	 * publish check tests, so a lookup that returns null leaves the label empty and blocks
	 * publishing until a position is picked on the map.
	 */
	public Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 99:
				
				if(msg.obj != null){
					String address = msg.obj.toString();
					tvHotelLocation.setText(address);
				}
				
				break;
			}
		};
	};

	private void initModifyView(){
		// Clears the shared selection first so photos from an earlier screen are not mixed with
		// the stored ones.
		Bimp.tempSelectBitmap.clear();
		// Both unit labels use the stored sharing's currency, in place of the settings-based
		// symbol set in initView.
		tvSharePriceUnit.setText(UnitConvert.getPriceString(msharingObjsBean.currency));
		tvTotalPriceUnit.setText(UnitConvert.getPriceString(msharingObjsBean.currency));
		editHotelName.setText(msharingObjsBean.sharingName);
		editHotelAddress.setText(mAdditionInfo.address);
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				// Float.parseFloat requires the stored x and y to be numeric strings; the parse
				// runs inside the posted runnable.
				String address = CTopWnd.GetAddressByPosition(Float.parseFloat(msharingObjsBean.x), Float.parseFloat(msharingObjsBean.y));
				handler.sendMessage(handler.obtainMessage(GET_ADDRESS, address));
			}
		});
		editHotelShareInformation.setText(msharingObjsBean.detailedInfo);
		tvCheckInDate.setText(msharingObjsBean.checkInDate);
		tvCheckOutDate.setText(msharingObjsBean.checkOutDate);
		// Keeps the stored dates for the share text in case the user does not pick new ones.
		dateStrIn = msharingObjsBean.checkInDate;
		dateStrOut = msharingObjsBean.checkOutDate;
		
		editRoomPrice.setText(mAdditionInfo.totalPrice);
		editSharePrice.setText(msharingObjsBean.sharingPrice);
		
		// Only the strings "1" to "5" set a star label; other values keep the layout default.
		try {
			if(mAdditionInfo.star!=null&&mAdditionInfo.star.equals("1")){
				tvStar.setText(getResources().getText(R.string.sOneStarHotel));
			}
			if(mAdditionInfo.star!=null&&mAdditionInfo.star.equals("2")){
				tvStar.setText(getResources().getText(R.string.sTwoStarHotel));
			}
			if(mAdditionInfo.star!=null&&mAdditionInfo.star.equals("3")){
				tvStar.setText(getResources().getText(R.string.sThreeStarHotel));
			}
			if(mAdditionInfo.star!=null&&mAdditionInfo.star.equals("4")){
				tvStar.setText(getResources().getText(R.string.sFourStarHotel));
			}
			if(mAdditionInfo.star!=null&&mAdditionInfo.star.equals("5")){
				tvStar.setText(getResources().getText(R.string.sFiveStarHotel));
			}
		} catch (NullPointerException e) {
		}
		
		// The count is shown with a people suffix, while the map keeps the bare number seeded in
		// onCreate.
		if(mAdditionInfo.totalGuest!=null){
			tvRoomCapacity.setText(mAdditionInfo.totalGuest+" "+getResources().getText(R.string.sPeople));
		}

		if(mAdditionInfo.offerPlace!=null){
			tvPlaceNumber.setText(mAdditionInfo.offerPlace+" "+getResources().getText(R.string.sPeople));
		}
		
		// Bed type codes "1" to "5" select the twin, queen, king, sofa and superposed bed labels;
		// any other code leaves the label unchanged.
		try {
			if(mAdditionInfo.bedtype!=null&&mAdditionInfo.bedtype.equals("1")){
				tvBedType.setText(getResources().getText(R.string.sBedTypeTwinBed));
			}
			
			if(mAdditionInfo.bedtype!=null&&mAdditionInfo.bedtype.equals("2")){
				tvBedType.setText(getResources().getText(R.string.sBedTypeQueenBed));
			}
			
			if(mAdditionInfo.bedtype!=null&&mAdditionInfo.bedtype.equals("3")){
				tvBedType.setText(getResources().getText(R.string.sBedTypeKingBed));
			}
			
			if(mAdditionInfo.bedtype!=null&&mAdditionInfo.bedtype.equals("4")){
				tvBedType.setText(getResources().getText(R.string.sBedTypeSofa));
			}
			
			if(mAdditionInfo.offerPlace!=null&&mAdditionInfo.bedtype.equals("5")){
				tvBedType.setText(getResources().getText(R.string.sBedTypeSuperposedBed));
			}
		} catch (NullPointerException e) {
		}
		
		editRoomName.setText(mAdditionInfo.roomName);
		editRoomSurface.setText(mAdditionInfo.roomSurface);
		
		if(mAdditionInfo.freeBreakfast!=null){
			tvFreeBreakfast.setText(mAdditionInfo.freeBreakfast+" "+getResources().getText(R.string.sPeople));
		}
		
		// Gender "1" checks male, "2" female and "0" no limit. Each test has its own try so a null
		// gender skips all three without stopping the method.
		try {
			if (mAdditionInfo.gender.equals("1")) {
				maleRadioButton.setChecked(true);
			}
		} catch (NullPointerException e) {
		}
		
		try {
			if (mAdditionInfo.gender.equals("2")) {
				femaleRadioButton.setChecked(true);
			}
		} catch (NullPointerException e) {
		}
		

		try {
			if (mAdditionInfo.gender.equals("0")) {
				noRadioButton.setChecked(true);
			}
		} catch (NullPointerException e) {
		}
		
		editYourOffer.setText(mAdditionInfo.yourOffer);
		
		
		mPhotoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
		mOidPictureDataList = new ArrayList<PhotoReturnUploadBean>();
		
		// photos is a JSON array whose entries need "url" and "videoUrl" keys; a JSONException
		// stops the loop, and the entries added before it stay in the list.
		if (msharingObjsBean.photos!=null) {
			String photoId = "";
			try {
				JSONArray photos = new JSONArray(msharingObjsBean.photos);
				for (int i = 0; i < photos.length(); i++) {
					ImageItem mImageItem = new ImageItem();
					JSONObject jsonObject = photos.getJSONObject(i);
					String  url = (String) jsonObject.get("url");
					String  thumUrl = (String) jsonObject.get("url");
					String  videoUrl = (String) jsonObject.get("videoUrl");
					mImageItem.setUrl(url);
					mImageItem.setThumUrl(thumUrl);
					// photoId stays empty for these items, which sends them through the empty-id
					// case when publishing.
					mImageItem.setPhotoId(photoId);
					mImageItem.setVideoUrl(videoUrl);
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
		
		// Hands the stored photos to the shared list that the adapter reads.
		Bimp.tempSelectBitmap.addAll(oldSelectImage);

		mAdapter = new ImgGridViewAdapter(this,1);
		mCustomGridView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		
	}

	private void initView() {
		
		topTitle = (MarqueeTextView)findViewById(R.id.top_bar_title);
		topTitle.setText(R.string.sHotelSharing);
		editHotelShareInformation = (EditText) findViewById(com.synoria.buz.R.id.edit_share_information);
		editHotelName = (DelEditText) findViewById(com.synoria.buz.R.id.edit_name);
		// Writes to the map only while the field is empty. The typed name itself is written at
		// publish.
		editHotelName.setOnEditTextFocusListener(new DelEditText.OnEditTextFocusListener() {

			@Override
			public void onEditTextFocus(View v, boolean hasFocus) {
				
				if (TextUtils.isEmpty(editHotelName.getText().toString())) {
					additionStringMap.put(hotelNameKey, editHotelName.getText().toString());
				}
			}
		});
		editHotelAddress = (DelEditText) findViewById(com.synoria.buz.R.id.edit_address);
		// Like the name listener, this stores a value only while the field is empty; publish
		// writes the final address.
		editHotelAddress.setOnEditTextFocusListener(new DelEditText.OnEditTextFocusListener() {
			
			@Override
			public void onEditTextFocus(View v, boolean hasFocus) {
				
				if (TextUtils.isEmpty(editHotelAddress.getText().toString())) {
					additionStringMap.put(hotelAddressKey, editHotelAddress.getText().toString());
				}
			}
		});
		editRoomPrice = (DelEditText) findViewById(com.synoria.buz.R.id.edit_total_price);
		editSharePrice= (DelEditText) findViewById(com.synoria.buz.R.id.edit_share_price);
		editRoomName = (DelEditText) findViewById(com.synoria.buz.R.id.edit_room_name);
		editRoomSurface = (DelEditText) findViewById(com.synoria.buz.R.id.edit_surface);
		editYourOffer = (DelEditText) findViewById(com.synoria.buz.R.id.edit_your_offer);
		
		tvHotelLocation = (TextView) findViewById(com.synoria.buz.R.id.tv_loation_value);
		tvCheckInDate = (TextView) findViewById(com.synoria.buz.R.id.tv_check_in_date_value);
		tvCheckOutDate = (TextView) findViewById(com.synoria.buz.R.id.tv_check_out_date_value);
		tvStar = (TextView) findViewById(com.synoria.buz.R.id.tv_star_value);
		tvRoomCapacity = (TextView) findViewById(com.synoria.buz.R.id.tv_capacity_value);
		tvPlaceNumber = (TextView) findViewById(com.synoria.buz.R.id.tv_places_number_value);
		tvBedType = (TextView) findViewById(com.synoria.buz.R.id.tv_bed_type_value);
		tvFreeBreakfast = (TextView) findViewById(com.synoria.buz.R.id.tv_free_breakfast_value);
		tvTotalPriceUnit = (TextView)findViewById(com.synoria.buz.R.id.tv_total_price_unit);
		tvSharePriceUnit = (TextView)findViewById(com.synoria.buz.R.id.tv_share_price_unit);
		
		btnPublish = (TextView) findViewById(com.synoria.buz.R.id.btn_publish);
		
		
		// The gender radio group starts with nothing written to the map; a change writes "1" for
		// male, "2" for female and "0" for anything else.
		guestTypeRadioGroup = (RadioGroup) findViewById(com.synoria.buz.R.id.radioGroup_guest_type);
		femaleRadioButton = (MyRadioButtonView) findViewById(com.synoria.buz.R.id.female_btn);
		maleRadioButton = (MyRadioButtonView) findViewById(com.synoria.buz.R.id.male_btn);
		noRadioButton = (MyRadioButtonView) findViewById(com.synoria.buz.R.id.no_limit);
		Tools.getPriceUnitByLanguage();
		
		guestTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group,
					@IdRes int checkedId) {
				if(checkedId==com.synoria.buz.R.id.male_btn){
					additionStringMap.put(guestTypeKey, 1+"");
				}else if(checkedId==com.synoria.buz.R.id.female_btn){
					additionStringMap.put(guestTypeKey, 2+"");
				}else{
					additionStringMap.put(guestTypeKey, 0+"");
				}
			}
			
		});
		
		
		
		roomSurfaceRadioGroup = (RadioGroup) findViewById(com.synoria.buz.R.id.rediogroup_surface);
		roomSurfaceRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group,
					@IdRes int checkedId) {
				// Only the two known buttons change the unit; any other id keeps the previous
				// value.
				if(checkedId==com.synoria.buz.R.id.square_meter){
					surfaceUnitID = 1+"";
				}else if(checkedId==com.synoria.buz.R.id.square_ft){
					surfaceUnitID = 2+"";
				}
			}
			
		});
		
		

		// Chooses the price unit symbol from the settings currency; initModifyView runs later and
		// replaces it with the stored currency when editing.
		currencyID = SettingUtil.getInstance().getCurrency();
		if(currencyID == 0){
			tvTotalPriceUnit.setText("￥");
			tvSharePriceUnit.setText("￥");
		}else if(currencyID == 1){
			tvTotalPriceUnit.setText("$");
			tvSharePriceUnit.setText("$");
		}else if(currencyID == 2){
			tvTotalPriceUnit.setText("€");
			tvSharePriceUnit.setText("€");
		}else if(currencyID == 3){
			tvTotalPriceUnit.setText("￡");
			tvSharePriceUnit.setText("￡");
		}
		
		// Routes the clickable labels and the publish button to onClick.
		setClickListeners();
		
		
		mCustomGridView = (CustomGridView) findViewById(com.synoria.buz.R.id.img_gridview);
		mCustomGridView.setOnTouchListener(listTouchListener);
		
		// Seven columns in landscape and four in portrait.
		if(Tools.isLandscape(this)){
			mCustomGridView.setNumColumns(7);
		}else {
			mCustomGridView.setNumColumns(4);
		}
		
		mAdapter = new ImgGridViewAdapter(this,1);
		mCustomGridView.setAdapter(mAdapter);
		
		mCustomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// When the shared list holds the maximum count, every cell opens the preview.
				// Otherwise the last cell opens the local image list and the other cells open the
				// preview at their position.
				if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
					Intent intent = new Intent(PublishHotelSharingActivity.this,
							AlbumPreviewActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("isPreview", true);
					startActivity(intent);
				}else {
					
					if (position == mAdapter.getCount() - 1) {
						// 选择照片
						Intent intent = new Intent(PublishHotelSharingActivity.this,
								LocalImageListActivity.class);
						intent.putExtra("style", 9);
						startActivity(intent);
						overridePendingTransition(R.anim.activity_translate_in,
								R.anim.activity_translate_out);
					}else {
						// 预览图片;
						Intent intent = new Intent(PublishHotelSharingActivity.this,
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
	 * Records the y coordinate of a touch-down on the grid and returns false so the grid still
	 * gets the event for scrolling and clicks.
	 */
	private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				downY = event.getY();
				break;
			}

			default:
				break;
			}
			return false;
		}
	};
	
	private float downY;
	
	/**
	 * The edit fields are not registered here; their text is read at publish.
	 */
	private void setClickListeners() {
		tvHotelLocation.setOnClickListener(this);
		tvRoomCapacity.setOnClickListener(this);
		tvStar.setOnClickListener(this);
		tvPlaceNumber.setOnClickListener(this);
		tvBedType.setOnClickListener(this);
		tvFreeBreakfast.setOnClickListener(this);
		
		tvCheckInDate.setOnClickListener(this);
		tvCheckOutDate.setOnClickListener(this);
		
		btnPublish.setOnClickListener(this);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The photo picker and preview screens change Bimp.tempSelectBitmap while this screen is
		// in the background, so the grid redraws each time it comes back.
		mAdapter.notifyDataSetChanged();
		
	}

	/**
	 * Receives the position chosen in SelectFromMapActivity; it sets the label and the coordinates
	 * sent as posX and posY, and keeps the choice on the application object.
	 */
	@Subscribe
	public void onEventMainThread(SelectPosBean selectPosBean){
		if (selectPosBean!=null) {
			tvHotelLocation.setText(selectPosBean.getName());
			additionStringMap.put(locationXKey, selectPosBean.getX()+"");
			additionStringMap.put(locationYKey, selectPosBean.getY()+"");
			isLocationSet = true;	
			SynoriaApplication.setmSelectPosBean(selectPosBean);
		}
		// Resets the state set before the map picker was opened, even when the event is null.
		SynoriaApplication.currState = Consts.STATE_DEFAULT;
	}
	
	
	private List<PhotoReturnUploadBean>  photoBeanList;
	PhotoReturnUploadBean mPhotoReturnUploadBean;
	/**
	 * Receives each uploaded photo. Non-video photos get an empty compression URL so the upload
	 * bean later carries an empty video URL.
	 */
	@Subscribe
	public void onEventMainThread(PhotoReturnBean mPhotoReturnBean){
		if (mPhotoReturnBean!=null) {
			if (!mPhotoReturnBean.isVideo()) {
				mPhotoReturnBean.setVideoCompression("");
			}
			// Appended without a duplicate check; publish removes duplicates by id and drops
			// cancelled ones.
			photoReturnBeanList.add(mPhotoReturnBean);
			
		}
		SynoriaApplication.currState = Consts.STATE_DEFAULT;
	}
	
	private PhotoReturnUploadBean photoReturnUploadBean ;
	List<PhotoReturnUploadBean> mOidPictureDataList;
	/**
	 * Receives photos removed or restored in the grid. Server photos (re-edit items) go out of or
	 * back into oldSelectImage; new uploads are recorded once each in the cancel list, which
	 * publish matches against photoReturnBeanList.
	 */
	@Subscribe
	public void onEventMainThread(ImageItem imageItem){
		if (imageItem!=null) {
			if (imageItem.ismReedit()) {
				if (imageItem.ismReServer()) {
					Debuglog.i("取消的回传的照片", "用户修改++"+"这个原来服务器的照片减少"+imageItem.getUrl());
					// remove and contains use ImageItem.equals to find the entry.
					oldSelectImage.remove(imageItem);
				}else {
					Debuglog.i("取消的回传的照片", "用户修改++"+"这个原来服务器的照片增加"+imageItem.getUrl());
					oldSelectImage.add(imageItem);
				}
				
			}else {
				Debuglog.i("取消的回传的照片", "这个你上传的照片取消的回传的照片"+imageItem.getSourcePath());
				if (!cancelPhotoReturnBeanList.contains(imageItem)) {
					cancelPhotoReturnBeanList.add(imageItem);
				}
				
			}
			
		}
		SynoriaApplication.currState = Consts.STATE_DEFAULT;
	}
	private List<PhotoReturnBean> photoReturnBeanList = new ArrayList<PhotoReturnBean>();
	private List<ImageItem> cancelPhotoReturnBeanList = new ArrayList<ImageItem>();
	/**
	 * true表示地图选点已经设置
	 */
	private boolean isLocationSet = false;
	/**
	 * true表示入住时间已经设置
	 */
	private boolean isCheckInDateSet = false;
	/**
	 * true表示离店日期已经设置
	 */
	public boolean isCheckOutDateSet = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.synoria.buz.R.id.tv_loation_value:
			// Sets the application state before opening the map picker; the SelectPosBean
			// subscriber sets it back to default.
			SynoriaApplication.currState = Consts.STATE_ADDEXPERIENCE;
			Intent intentSelected = new Intent(mContext, SelectFromMapActivity.class);
			intentSelected.putExtra("isCanSearch", true);
			startActivity(intentSelected);
			
			break;
		case com.synoria.buz.R.id.tv_check_in_date_value:
			Intent checkInIntent = new Intent(mContext, TripCalendarActivity.class);
			// Request code 0 marks check-in and 1 marks check-out, matching the cases in
			// onActivityResult.
			checkInIntent.putExtra("date", date);
			this.startActivityForResult(checkInIntent, 0);
			
			break;
		case com.synoria.buz.R.id.tv_check_out_date_value:
			Intent checkOutIntent = new Intent(mContext, TripCalendarActivity.class);
			checkOutIntent.putExtra("date", date);
			this.startActivityForResult(checkOutIntent, 1);
			
			break;
		case com.synoria.buz.R.id.tv_capacity_value:
			// A new dialog is stored in the field for each click, and the callback reads that
			// field to get the picked label and number.
			hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_ROOM_CAPACITY);
			hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
				
				@Override
				public void onClickCallback(int id) {
					switch (id) {
					case com.synoria.buz.R.id.btn_ok:
						tvRoomCapacity.setText(hotelSharingDialog.getSelectedValue());
						// The label shows the dialog's display text while the map gets its integer
						// value.
						additionStringMap.put(roomCapacityKey, hotelSharingDialog.getSelectedIntValue()+"");
						hotelSharingDialog.dismiss();
						break;
					case com.synoria.buz.R.id.btn_cancel:
						hotelSharingDialog.dismiss();
						break;
					}
				}
			});
			break;
		case com.synoria.buz.R.id.tv_bed_type_value:
			hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_BED_TYPE);
			hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
				
				@Override
				public void onClickCallback(int id) {
					switch (id) {
					case com.synoria.buz.R.id.btn_ok:
						tvBedType.setText(hotelSharingDialog.getSelectedValue());
						additionStringMap.put(bedTypeKey, hotelSharingDialog.getSelectedIntValue()+"");
						hotelSharingDialog.dismiss();
						break;
					case com.synoria.buz.R.id.btn_cancel:
						hotelSharingDialog.dismiss();
						break;
					}
				}
			});
			break;
		case com.synoria.buz.R.id.tv_free_breakfast_value:
			hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_BREAKFAST);
			hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
				
				@Override
				public void onClickCallback(int id) {
					switch (id) {
					case com.synoria.buz.R.id.btn_ok:
						
						tvFreeBreakfast.setText(hotelSharingDialog.getSelectedValue());
						additionStringMap.put(freeBreakfastKey, hotelSharingDialog.getSelectedIntValue()+"");
						hotelSharingDialog.dismiss();
						break;
					case com.synoria.buz.R.id.btn_cancel:
						hotelSharingDialog.dismiss();
						break;
					}
				}
			});
			break;
		case com.synoria.buz.R.id.btn_publish:
			
			// The upload bean list is rebuilt on every press, so earlier failed attempts leave
			// nothing behind.
			photoBeanList = new ArrayList<PhotoReturnBean.PhotoReturnUploadBean>();
			// The checks run in order and the first missing value shows a toast and returns before
			// anything is sent. The location check reads the label, which the map picker or an
			// address lookup fills.
			if (TextUtils.isEmpty(editHotelName.getText().toString())) {
				ToastUtils.showToast(mContext, mContext.getString(R.string.sPleaseInput)+" "+mContext.getString(R.string.sHotelName));
				return;
			}
			
			if (TextUtils.isEmpty(tvHotelLocation.getText().toString())) {
				ToastUtils.showToast(mContext, mContext.getString(R.string.sPleaseSet)+" "+mContext.getString(R.string.sHotelLocation));
				return;
			}
			
			if (TextUtils.isEmpty(tvCheckInDate.getText().toString())) {
				ToastUtils.showToast(mContext, mContext.getString(R.string.sPleaseSet)+" "+mContext.getString(R.string.sCheckInDate));
				return;
			}
			if (TextUtils.isEmpty(tvCheckOutDate.getText().toString())) {
				
				ToastUtils.showToast(mContext, mContext.getString(R.string.sPleaseSet)+" "+mContext.getString(R.string.sCheckOutDate));
				return;
			}
			
			if (TextUtils.isEmpty(editRoomPrice.getText().toString())) {
				ToastUtils.showToast(mContext, mContext.getString(R.string.sPleaseInput)+" "+mContext.getString(R.string.sRoomPrice));
				return;
			}
			if (TextUtils.isEmpty(editSharePrice.getText().toString())) {
				ToastUtils.showToast(mContext, mContext.getString(R.string.sPleaseInput)+" "+mContext.getString(R.string.sSharingPrice));
				return;
			}
			
			// When the base-class comparison of the share price against the room price returns
			// true, publishing stops with the sharing price tip.
			if (sharingPriceVSOriginalPrice(editSharePrice.getText().toString(),editRoomPrice.getText().toString())) {
				
				ToastUtils.showToast(mContext, mContext.getString(R.string.sSharingPriceTip));
				return;
			}
			
			// Overwrites the map with the final field text, replacing any stored or prefilled
			// value.
			additionStringMap.put(hotelNameKey, editHotelName.getText().toString());
			additionStringMap.put(hotelAddressKey, editHotelAddress.getText().toString());
			
			additionStringMap.put(roomPriceKey, editRoomPrice.getText().toString());
			additionStringMap.put(sharePriceKey, editSharePrice.getText().toString());
			// Both currencies are taken from the current app setting at send time, not from any
			// prefilled booking currency. An edit of a stored sharing keeps the stored currencies,
			// whose unit is shown; the launch extra tells it from a booking, which also sets "yes".
			if (!("yes".equals(getIntent().getStringExtra("isModify")) && msharingObjsBean != null)) {
				additionStringMap.put(roomPriceCurrencyKey, UnitConvert.getRequestCurrencyStr());
				additionStringMap.put(sharePriceCurrencyKey, UnitConvert.getRequestCurrencyStr());
			}
			
			// The room name is always written, even when empty.
			additionStringMap.put(roomNameKey, editRoomName.getText().toString());

			Debuglog.i("回传的照片", "回调删除的图片"+cancelPhotoReturnBeanList.size());
			// Removes uploaded photos whose old URL equals the zip path of a cancelled item. The
			// i-- after a removal makes the next pass check the element that moved into slot i;
			// for example with [A, B, C] and B cancelled, B is removed and C is checked next.
			for (int i = 0;i < photoReturnBeanList.size() ; i++) {
				for (int j = 0; j < cancelPhotoReturnBeanList.size(); j++) {
					if (photoReturnBeanList.get(i).getOldUrl().equals(
							cancelPhotoReturnBeanList.get(j).getZipPath())) {
						photoReturnBeanList.remove(i);
						i--;
						break;
					}
				}
			}
			
			// Removes duplicate ids, keeping the last copy: for [p1 id 7, p2 id 9, p3 id 7], i = 0
			// meets j = 2, p1 is removed and the list becomes [p2, p3].
			for (int i = 0; i < photoReturnBeanList.size(); i++) {
				for (int j = photoReturnBeanList.size()-1; j > i; j--) {
					if (photoReturnBeanList.get(i).getId().equals(photoReturnBeanList.get(j).getId())) {
						photoReturnBeanList.remove(i);
						i--;
						break;
					}
				}
			}
			
			
			Debuglog.i("回传的照片", "最终回传的照片"+photoReturnBeanList.size());		
			// An empty surface field sends no new surface or unit, so in edit mode the values
			// seeded in onCreate are sent again.
			if(!TextUtils.isEmpty(editRoomSurface.getText().toString())){
				additionStringMap.put(roomSurfaceKey, editRoomSurface.getText().toString());
				additionStringMap.put(roomSurfaceUnitKey, surfaceUnitID);
			}
			additionStringMap.put(yourOfferKey, editYourOffer.getText().toString());
			additionStringMap.put(hotelInformationKey, editHotelShareInformation.getText().toString());
			
			// The progress dialog shown here is dismissed on the failed checks below and inside
			// the request callbacks.
			DialogShowLogic.showDialog(this, "", false);
			
			// Also taken after a booking lookup, because mHandler sets isModify to "yes".
			if(isModify.equals("yes")){
				for (int i = 0; i < photoReturnBeanList.size(); i++) {
					photoReturnUploadBean = new PhotoReturnUploadBean();
					// Long.parseLong needs each uploaded photo id to be numeric, or a
					// NumberFormatException is thrown.
					Long photoId = Long.parseLong(photoReturnBeanList.get(i).getId());
					photoReturnUploadBean.setPhotoId(photoId);
					photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
					photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
					photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
					photoBeanList.add(photoReturnUploadBean);
				}
				
				// Server photos follow the new uploads in the list, so new uploads come first in
				// the sent photos.
				for (int i = 0; i < oldSelectImage.size(); i++) {
					photoReturnUploadBean = new PhotoReturnUploadBean();
					String photoId = oldSelectImage.get(i).getPhotoId();
					// Photos with an empty id get a fixed numeric id; the others parse their
					// stored id.
					if (photoId.equals("")){
						photoReturnUploadBean.setPhotoId(2222L);
					}else {
						photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
					}
					
					photoReturnUploadBean.setUrl(oldSelectImage.get(i).getUrl());
					photoReturnUploadBean.setThumUrl(oldSelectImage.get(i).getThumUrl());
					photoReturnUploadBean.setVideoUrl(oldSelectImage.get(i).getVideoUrl());
					photoBeanList.add(photoReturnUploadBean);
				}
				
				Debuglog.i("酒店分享修改", "photoReturnBeanList.size()"+photoReturnBeanList.size()+"====oldSelectImage.size()"+oldSelectImage.size());
				additionStringMap.put("userId", userId);
		    	additionStringMap.put("loginId", loginId);
		    	
		    	// Each additionInfo field is copied from the map only when present and not empty.
		    	// A missing key returns null, the NullPointerException is caught and the field is
		    	// set to "". For example, no bed type picked for a booking gives setBedtype(""),
		    	// while an empty string leaves the bean field unchanged.
		    	try {
					if(!additionStringMap.get("address").equals("")){
						sharingJsonBean.setAddress(additionStringMap.get("address").toString());
					}
				} catch (NullPointerException e) {
					sharingJsonBean.setAddress("");
				}
				
				try {
					if(!additionStringMap.get("totalPrice").equals("")){
						sharingJsonBean.setTotalPrice(additionStringMap.get("totalPrice").toString());
					}
				} catch (NullPointerException e) {
					sharingJsonBean.setTotalPrice("");
				}
				
				
				try {
					if(!additionStringMap.get("totalPriceCurrency").equals("")){
						sharingJsonBean.setTotalPriceCurrency(additionStringMap.get("totalPriceCurrency").toString());
					}
				} catch (NullPointerException e) {
					sharingJsonBean.setTotalPriceCurrency("");
				}
				
				
				try {
					if(!additionStringMap.get("star").equals("")){
						sharingJsonBean.setStar(additionStringMap.get("star").toString());
					}
				} catch (NullPointerException e) {
					sharingJsonBean.setStar("");
				}
				
				try {
					if(!additionStringMap.get("totalGuest").equals("")){
						sharingJsonBean.setTotalGuest(additionStringMap.get("totalGuest").toString());
					}
				} catch (NullPointerException e) {
					sharingJsonBean.setTotalGuest("");
				}
				
				
				try {
					if(!additionStringMap.get("gender").equals("")){
						sharingJsonBean.setGender(additionStringMap.get("gender").toString());
					}
				} catch (NullPointerException e) {
					sharingJsonBean.setGender("");
				}
				
				
				try {
					if(!additionStringMap.get("bedtype").equals("")){
						sharingJsonBean.setBedtype(additionStringMap.get("bedtype").toString());
					}
				} catch (NullPointerException e) {
					sharingJsonBean.setBedtype("");
				}
				
				
				try {
					if(!additionStringMap.get("roomName").equals("")){
						sharingJsonBean.setRoomName(additionStringMap.get("roomName").toString());
					}
				} catch (NullPointerException e) {
					sharingJsonBean.setRoomName("");
				}

				try {
					// equals runs before containsKey, so a missing key still throws and lands in
					// the catch.
					if(!additionStringMap.get("offerPlace").equals("")&&additionStringMap.containsKey("offerPlace")){

						sharingJsonBean.setOfferPlace(additionStringMap.get("offerPlace").toString());
					}
				} catch (NullPointerException e) {
					sharingJsonBean.setOfferPlace("");
				}
				
				
				try {
					if(additionStringMap.containsKey("roomSurface")&&!additionStringMap.get("roomSurface").equals("")){

						sharingJsonBean.setRoomSurface(additionStringMap.get("roomSurface").toString());
					}
				} catch (NullPointerException e) {
					sharingJsonBean.setRoomSurface("");
				}
				

				
				try {
					// The unit is copied whenever the key exists, even when its value is empty.
					if(additionStringMap.containsKey("roomSurfaceUnit")){

						sharingJsonBean.setRoomSurfaceUnit(additionStringMap.get("roomSurfaceUnit").toString());
					}
				} catch (NullPointerException e) {
					sharingJsonBean.setRoomSurfaceUnit("");
				}
				
				
				try {
					if(!additionStringMap.get("freeBreakfast").equals("")){
						sharingJsonBean.setFreeBreakfast(additionStringMap.get("freeBreakfast").toString());
					}
				} catch (NullPointerException e) {
					sharingJsonBean.setFreeBreakfast("");
				}
				
				
				try {
					if(!additionStringMap.get("yourOffer").equals("")){
						sharingJsonBean.setYourOffer(additionStringMap.get("yourOffer").toString());
					}
				} catch (NullPointerException e) {
					sharingJsonBean.setYourOffer("");
				}
				
				
				
				additionStringMap.put("additionInfo", new Gson().toJson(sharingJsonBean));
				
				// The sharing id comes from the stored sharing, so the booking path sends no
				// sharingId.
				if(msharingObjsBean!=null){
					additionStringMap.put("sharingId", msharingObjsBean.oid);
				}
				
				additionStringMap.put("additionInfo", new Gson().toJson(sharingJsonBean));
				
				// The merged upload beans (new uploads first, then server photos) are sent as one
				// JSON array.
				additionStringMap.put("photos", new Gson().toJson(photoBeanList));
				int picNum;
				// A total of 10 photos is counted as 9; for example 6 new plus 4 old gives 9.
				if ((photoReturnBeanList.size() + oldSelectImage.size()) == 10) {
					picNum = 9; 
				}else {
					picNum = photoReturnBeanList.size() + oldSelectImage.size();
				}
				
				
				// At least one photo is required; the dialog is closed and the form stays open.
				if (picNum < 1) {//至少一张才可以上传
					com.common.utils.tools.ToastUtils.showToast(mContext,getResources().getString(R.string.sPleaseSet)+
							getResources().getString(R.string.sOnlyPhoto));
					DialogShowLogic.dimissDialog();
				}else {
					
					// The count must equal the grid item count minus one; otherwise the dialog is
					// closed with the loading message and the user has to press publish again. For
					// example 3 photos with a grid count of 4 proceeds.
					if (picNum==mCustomGridView.getCount()-1) {
						Debuglog.i("酒店分享修改", "酒店分享修改或者发布酒店跳转的分享");
						
						// Booking-derived sharings go to queryTripSharingHotal, and edits of
						// stored sharings go to queryTripSharingUpdate.
						if (isHotel) {
							HttpUtiils.queryTripSharingHotal(additionStringMap, new StringCallback() {

								@Override
								public void onError(Call call, Exception e, int id) {
									Debuglog.i("酒店跳转分享", "失敗");
									DialogShowLogic.dimissDialog();
									ToastUtils.showToast(PublishHotelSharingActivity.this, PublishHotelSharingActivity.this.getString(R.string.sAlertNetError));
								}

								@Override
								public void onResponse(String response, int id) {
									Debuglog.i("酒店跳转分享", "成功"+response);
									DialogShowLogic.dimissDialog();
									try {
										JSONObject jsonObject = new JSONObject(response);
										
										// A "code" of "1" means success, and the response then
										// carries webPageURL for the share screen.
										if (jsonObject.getString("code").equals("1")) {
											
											String webPageURL = jsonObject.getString("webPageURL");
											String shareContent;
											// The share text is the check-in and check-out lines,
											// followed by the offer text when it is not empty.
											if (editYourOffer.getText().toString().equals("")) {
												shareContent =PublishHotelSharingActivity.this.getString(R.string.sHotelCheckIn) + ": " + dateStrIn + ","
														+PublishHotelSharingActivity.this.getString(R.string.sHotelCheckOut) + ": " + dateStrOut +"\n";
											}else {
												shareContent =PublishHotelSharingActivity.this.getString(R.string.sHotelCheckIn) + ": " + dateStrIn + ","
														+PublishHotelSharingActivity.this.getString(R.string.sHotelCheckOut) + ": " + dateStrOut +"\n" + editYourOffer.getText().toString();
											}
											
											
											

											WechatShareBean mWechatShareBean = new WechatShareBean();
											mWechatShareBean.setWebPageURL(webPageURL);
											mWechatShareBean.setSharingName(editHotelName.getText().toString());
											// The share image is the booking hotel's thumbnail
											// kept by mHandler.
											mWechatShareBean.setUri(hotelThumUrl);
											mWechatShareBean.setSharingContent(shareContent);
											
											Intent intent = new Intent(PublishHotelSharingActivity.this, PublishShareSuccessActivity.class);
											intent.putExtra("wechatShareBean", mWechatShareBean);
											PublishHotelSharingActivity.this.startActivity(intent);
											// This path closes the form after opening the success
											// screen.
											PublishHotelSharingActivity.this.finish();
										}else {
											
											DialogShowLogic.dimissDialog();
											ToastUtils.showToast(PublishHotelSharingActivity.this, getResources().getString(R.string.sSendFailClickAgain));
										}
										
									} catch (JSONException e) {
										// Malformed JSON is only logged; the dialog was already
										// dismissed at the start of onResponse.
										e.printStackTrace();
									}
								}
							});
						}else {
							
							HttpUtiils.queryTripSharingUpdate(additionStringMap, new StringCallback() {

								@Override
								public void onError(Call call, Exception e, int id) {
									// A failed update only closes the dialog and logs, with no
									// toast.
									DialogShowLogic.dimissDialog();
									Debuglog.i("酒店分享修改", "失敗");
								}

								@Override
								public void onResponse(String response, int id) {
									DialogShowLogic.dimissDialog();
									Debuglog.i("酒店分享修改", "成功"+response);
									try {
										JSONObject jsonObject = new JSONObject(response);
										if (jsonObject.getString("code").equals("1")) {
											
											String webPageURL = jsonObject.getString("webPageURL");
											
											String shareContent;
											if (editYourOffer.getText().toString().equals("")) {
												shareContent =PublishHotelSharingActivity.this.getString(R.string.sHotelCheckIn) + ": " + dateStrIn + ","
														+PublishHotelSharingActivity.this.getString(R.string.sHotelCheckOut) + ": " + dateStrOut +"\n";
											}else {
												shareContent =PublishHotelSharingActivity.this.getString(R.string.sHotelCheckIn) + ": " + dateStrIn + ","
														+PublishHotelSharingActivity.this.getString(R.string.sHotelCheckOut) + ": " + dateStrOut +"\n" + editYourOffer.getText().toString();
											}

											WechatShareBean mWechatShareBean = new WechatShareBean();
											mWechatShareBean.setWebPageURL(webPageURL);
											mWechatShareBean.setSharingName(editHotelName.getText().toString());
											// The share image is the first new upload's compressed
											// URL, or else the first server photo. The photo-count
											// check before sending required at least one photo in
											// the two lists.
											if (photoReturnBeanList.size() > 0) {
												mWechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
											}else {
												mWechatShareBean.setUri(oldSelectImage.get(0).getUrl());
											}
											mWechatShareBean.setSharingContent(shareContent);
											// Registers the activity under "sharing" in the
											// application instead of finishing it here.
											SynoriaApplication.addDestoryActivity(PublishHotelSharingActivity.this, "sharing");
											Intent intent = new Intent(PublishHotelSharingActivity.this, PublishShareSuccessActivity.class);
											intent.putExtra("wechatShareBean", mWechatShareBean);
											PublishHotelSharingActivity.this.startActivity(intent);
											
										}
										
										
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}else {
						
						DialogShowLogic.dimissDialog();
						ToastUtils.showToast(this, getResources().getString(R.string.sAlertLoading));
					}
					
				}
			}else {
				
				// A new sharing counts only the photos uploaded on this screen, with the same
				// 10-to-9 rule.
				int picNum;
				if (photoReturnBeanList.size() == 10) {
					picNum = 9;
				}else {
					picNum = photoReturnBeanList.size();
				}
				
				if (picNum < 1) {//至少一张才可以上传
					com.common.utils.tools.ToastUtils.showToast(mContext,getResources().getString(R.string.sPleaseSet)+
							getResources().getString(R.string.sOnlyPhoto));
					DialogShowLogic.dimissDialog();
				}else {
					
					if (picNum==mCustomGridView.getCount()-1) {
						Debuglog.i("酒店分享", "开始");
						// Sends the map and the uploaded photo beans directly; the merged photos
						// JSON is built only in the edit branch.
						HttpUtiils.hotelSharingActivitySend(additionStringMap, photoReturnBeanList,	new StringCallback() {

							@Override
							public void onError(Call call, Exception e, int id) {
								DialogShowLogic.dimissDialog();
								Debuglog.i("酒店分享", "失敗");
								ToastUtils.showToast(PublishHotelSharingActivity.this, PublishHotelSharingActivity.this.getString(R.string.sAlertNetError));
							}

							@Override
							public void onResponse(String response, int id) {
								DialogShowLogic.dimissDialog();
								Debuglog.i("酒店分享", "成功"+response);
								try {
									JSONObject jsonObject = new JSONObject(response);
									if (jsonObject.getString("code").equals("1")) {
										
										String webPageURL = jsonObject.getString("webPageURL");
										String shareContent;
										if (editYourOffer.getText().toString().equals("")) {
											shareContent =PublishHotelSharingActivity.this.getString(R.string.sHotelCheckIn) + ": " + dateStrIn + ","
													+PublishHotelSharingActivity.this.getString(R.string.sHotelCheckOut) + ": " + dateStrOut +"\n";
										}else {
											shareContent =PublishHotelSharingActivity.this.getString(R.string.sHotelCheckIn) + ": " + dateStrIn + ","
													+PublishHotelSharingActivity.this.getString(R.string.sHotelCheckOut) + ": " + dateStrOut +"\n" + editYourOffer.getText().toString();
										}

										WechatShareBean mWechatShareBean = new WechatShareBean();
										mWechatShareBean.setWebPageURL(webPageURL);
										mWechatShareBean.setSharingName(editHotelName.getText().toString());
										// The count check above required at least one uploaded
										// photo, so the first branch applies when sending.
										if (photoReturnBeanList.size() > 0) {
											mWechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
										}else {
											mWechatShareBean.setUri(oldSelectImage.get(0).getUrl());
										}
										mWechatShareBean.setSharingContent(shareContent);

										SynoriaApplication.addDestoryActivity(PublishHotelSharingActivity.this, "sharing");
										Intent intent = new Intent(PublishHotelSharingActivity.this, PublishShareSuccessActivity.class);
										intent.putExtra("wechatShareBean", mWechatShareBean);
										PublishHotelSharingActivity.this.startActivity(intent);
										
										
									}else {
										ToastUtils.showToast(PublishHotelSharingActivity.this, getResources().getString(R.string.sSendFailClickAgain));
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							

						});
					}else {
						
						DialogShowLogic.dimissDialog();
						ToastUtils.showToast(this, getResources().getString(R.string.sAlertLoading));
					}
				}
			}
			
			
			
			break;
			
		case com.synoria.buz.R.id.tv_places_number_value:
			
			// Stores the picked number of offered places as offerPlace, with the dialog's text on
			// the label.
			hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_PLACE_NUMBER);
			hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
				
				@Override
				public void onClickCallback(int id) {
					switch (id) {
					case com.synoria.buz.R.id.btn_ok:
						tvPlaceNumber.setText(hotelSharingDialog.getSelectedValue());
						additionStringMap.put(offeredPlaceNBKey, hotelSharingDialog.getSelectedIntValue()+"");
						hotelSharingDialog.dismiss();
						break;
					case com.synoria.buz.R.id.btn_cancel:
						hotelSharingDialog.dismiss();
						break;
					}
				}
			});
			break;
			
		case com.synoria.buz.R.id.tv_star_value:
			
			hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_STAR);
			hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
				
				@Override
				public void onClickCallback(int id) {
					switch (id) {
					case com.synoria.buz.R.id.btn_ok:
						// Ratings 1 to 5 set the matching label and any other value shows the
						// no-star label; the rating is stored as its number either way.
						int hotelStar = hotelSharingDialog.getRatingStar();
						if(hotelStar==1){
							tvStar.setText(R.string.sOneStarHotel);
						}else if(hotelStar==2){
							tvStar.setText(R.string.sTwoStarHotel);
						}else if(hotelStar==3){
							tvStar.setText(R.string.sThreeStarHotel);
						}else if(hotelStar==4){
							tvStar.setText(R.string.sFourStarHotel);
						}else if(hotelStar==5){
							tvStar.setText(R.string.sFiveStarHotel);
						}else{
							tvStar.setText(R.string.sNoStarHotel);
						}
						additionStringMap.put("star", hotelStar+"");
						hotelSharingDialog.dismiss();
						break;
					case com.synoria.buz.R.id.btn_cancel:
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
		// A calendar closed without a result intent leaves the dates unchanged.
		if (data != null) {
			switch (requestCode) {
			case 0:
				// The picked date also becomes the starting date for the next calendar launch.
				date = (Date) data.getSerializableExtra("date");
				// Formats as year-month-day with four-digit year and two-digit month and day,
				// using the app locale; the same text goes to the label, the share text and the
				// map.
				SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Tools.getAppLocale());
				dateStrIn= sdfDate.format(date);
				tvCheckInDate.setText(sdfDate.format(date));
				if (date!=null) {
					additionStringMap.put("checkInDate", dateStrIn);
					isCheckInDateSet = true;
				}
				break;
			// The check-out date is stored without being compared with the check-in date.
			case 1:
				date = (Date) data.getSerializableExtra("date");
				SimpleDateFormat sdfDate1 = new SimpleDateFormat("yyyy-MM-dd", Tools.getAppLocale());
				dateStrOut = sdfDate1.format(date);
				tvCheckOutDate.setText(sdfDate1.format(date));
				if (date!=null) {
					additionStringMap.put("checkOutDate", dateStrOut);
					isCheckOutDateSet = true;
				}
				break;
			default:
				break;
			}
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops event delivery, then clears the shared photo list so the next form starts with an
		// empty grid.
		EventBus.getDefault().unregister(this);
		Bimp.tempSelectBitmap.clear();
	}

	@Override
	public void onNetChange(int netMobile) {
		// Network changes are only logged; a pending publish is not affected.
		Debuglog.i("网络变化", "netMobile"+netMobile);
		
	}

	@Override
	public void onClickBack(View view) {
		
		switch (view.getId()) {
		case R.id.btnBack:
			// The top-bar back button hands the collected map to the base-class exit dialog.
			createExitDialog(mContext,additionStringMap);
			break;

		default:
			break;
		}
		
	}
	
	@Override
    public void onBackPressed() {
		// While the progress dialog is showing, back closes it instead of asking to leave; a
		// request already sent still runs and its callback can still open the success screen.
		if (DialogShowLogic.isDialogShowing()) {
            DialogShowLogic.dimissDialog();
        } else {
        	createExitDialog(mContext,additionStringMap);
        }
    }
	
	/**
	 * Thumbnail URL of the booking hotel, set in mHandler and used as the share image in the
	 * queryTripSharingHotal callback; it stays null on the other paths.
	 */
	private String hotelThumUrl;

	
	
	

}
