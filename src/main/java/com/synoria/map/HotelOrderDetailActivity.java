/*
 * Shows the details of one hotel booking that arrives in the launching intent. onCreate reads the
 * order, binds the views, and then fills the screen in two passes: first from an itinerary cached
 * in the local order database, then from a network query. That query's JSON is normalized, parsed
 * with Gson, saved back to the database, and rendered into text fields and one room view per hotel
 * confirmation. A posted lookup resolves the hotel to a native POI record, which feeds the
 * thumbnail and the information and map rows. A draggable partner badge floats over the layout,
 * clamped to the size reported by the root layout and re-clamped after rotation.
 */
package com.synoria.map;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazonaws.com.google.gson.Gson;
import com.common.download.ParseJson;
import com.common.utils.CommonConstant;
import com.synoria.CTopWnd;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.buz.R;
import com.synoria.buz.login.activitys.UserAgreementActivity;
import com.synoria.db.OrderOperDb;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.bean.ExpediaOrderBean;
import com.synoria.map.bean.HotelConfirmationBean;
import com.synoria.map.bean.HotelDeitalInfoBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.ItineraryBean;
import com.synoria.map.bean.RateInfoBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.PhoneUtils;
import com.common.utils.tools.ToastUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.CustomRelativeLayout;
import com.synoria.views.HotelOrderRoomDetailView;
import com.synoria.views.SwipeBackActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is its own click listener, so every row registered in initView lands in onClick and
 * is told apart there by view id.
 */
public class HotelOrderDetailActivity extends SwipeBackActivity implements View.OnClickListener{

	private LinearLayout roomContainerView;
	private TextView nameTv, grandTotalTv, payStatusTv, addressTv, contentTv, cardHolderTv, billingAddressTv, telephoneTv;
	private TextView additionalBenefitTv, paymentInfoTipTv, hotelPhoneTv, giftTv;
	private SimpleDraweeView thumbImg;
	private ExpediaOrderBean expediaOrderBean;
	private View hotelInformationView, hotelOnMapView, checkInInstructionView, cancelLayout, hotelPhoneView, giftLayout;
	private Context mContext;
	/**
	 * It is replaced first by the cached itinerary's list and then by the network one; index 0 is
	 * read as the main confirmation for the address, phone, payment status and cancellation data.
	 */
	private List<HotelConfirmationBean> hotelConfirmation = new ArrayList<HotelConfirmationBean>();
	/**
	 * It stays null until a network response parses; the cancel-policy and check-in clicks read
	 * through it.
	 */
	ItineraryBean itineraryBean;
	/**
	 * It is filled by the posted native lookup in getNativeData, and only element 0 is read.
	 */
	private RecommendPOIBean recommendPOIBeen[];
	private String orderThumbUrl = "";
	private String hotelWholeAddress = "";
	/**
	 * Static, so another screen can raise it; onResume reloads the itinerary once and clears it.
	 */
	public static boolean needToRefresh = false;
	private View nonRefundableView;
	private TextView nonRefundableTv;
	private InfoBarItem infoBarItem;
	/**
	 * The SearchLogic calls in onClick take a list plus the selected item, so the single hotel
	 * item is also held in this list; each getNativeData run appends one entry.
	 */
	private List<InfoBarItem> infoBarItems = new ArrayList<InfoBarItem>();
	private String hotelPhoneNumber = "";



	public ImageButton alertWinImg;
	/**
	 * Set on each touch release: true when the pointer ended within 5 px of where it went down.
	 * onClick acts only then, because the click listener still fires after a drag.
	 */
	private boolean clickormove;

	private int screenWidth;//屏幕宽(像素，如：480px)
	private int screenHeight;//屏幕高(像素,如:800px)
	/**
	 * Along with maxTopMargin, this is the largest margin that keeps the 60 dp badge inside the
	 * layout. Both are recomputed in onSizeChanged and used after rotation.
	 */
	private int maxLeftMargin;//yabutton能够到达的最右侧。
	private int maxTopMargin;
	/**
	 * lastX and lastY hold the previous raw pointer position for move deltas; downX and downY keep
	 * the press position for the tap test.
	 */
	private int lastX;
	private int lastY;
	private int downX;
	private int downY;
	/**
	 * Null until the first touch release; onConfigurationChanged does nothing before then.
	 */
	private RelativeLayout.LayoutParams alertImgBtnParams;


	/**
	 * bExpedia selects both the badge image and the agreement type passed on tap, 5 for true and 6
	 * for false.
	 */
	public void showFloatButton(final boolean bExpedia){
		alertWinImg = (ImageButton) findViewById(R.id.alert_window_imagebtn);
		alertWinImg.setVisibility(View.VISIBLE);
		alertWinImg.setBackgroundResource(bExpedia?R.drawable.partner_expedia:R.drawable.partner_viator);

		alertWinImg.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int ea = event.getAction();   // 获取事件
				switch (ea) {
					case MotionEvent.ACTION_DOWN: //按下
						lastX= (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
						lastY = (int) event.getRawY();
						downX = lastX;
						downY = lastY;
						break;
					case MotionEvent.ACTION_MOVE:    //移动
						// 移动的位移
						int dx = (int) event.getRawX() - lastX;
						int dy = (int) event.getRawY() - lastY;
						// 当前点击控件的位移加上刚刚移动的位移即为新的左，上，右，下的位置
						int left = v.getLeft() + dx;
						int top = v.getTop() + dy;
						int right = v.getRight() + dx;
						int bottom = v.getBottom() + dy;
						// Each edge is clamped while keeping the view's size. With screenWidth
						// 1080 and width 180, a left of 950 gives right 1130, which is over the
						// limit, so right becomes 1080 and left becomes 900.
						if (left < 0) {
							left = 0;
							right = left + v.getWidth();
						}
						if (right > screenWidth) {
							right = screenWidth;
							left = right - v.getWidth();
						}
						if (top < 0) {
							top = 0;
							bottom = top + v.getHeight();
						}
						if (bottom > screenHeight) {
							bottom = screenHeight;
							top = bottom- v.getHeight();
						}
						// layout() moves the view without touching its LayoutParams, and a later
						// layout pass would put it back; ACTION_UP therefore copies the position
						// into margins.
						v.layout(left, top, right, bottom);
						lastX = (int) event.getRawX();
						lastY = (int) event.getRawY();
						break;
					case MotionEvent.ACTION_UP:
						//位移不超过5像素视为点击
						if(Math.abs((int)(event.getRawX() - downX)) <= 5 && Math.abs((int)(event.getRawY() - downY)) <= 5)
							clickormove = true;
						else
							clickormove = false;
						// New 60 dp square params are pinned by left and top margins to the
						// position where the drag ended, so the badge stays there through
						// relayouts.
						alertImgBtnParams = new RelativeLayout.LayoutParams(Tools.dip2px(HotelOrderDetailActivity.this, 60), Tools.dip2px(HotelOrderDetailActivity.this, 60));
						alertImgBtnParams.leftMargin = v.getLeft();
						alertImgBtnParams.topMargin = v.getTop();
						Debuglog.i("buttonmargin", "onTounch leftMargin=" + v.getLeft() +",topMargin=" + v.getTop());
						alertImgBtnParams.setMargins(v.getLeft(), v.getTop(), 0, 0);
						v.setLayoutParams(alertImgBtnParams);
						break;
				}
				// Returning false leaves the event unconsumed, so the view's own handling still
				// runs and delivers the click below.
				return false;
			}
		});
		alertWinImg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(clickormove)
				{
					Intent intent = new Intent(HotelOrderDetailActivity.this, UserAgreementActivity.class);
					intent.putExtra("type", bExpedia?5:6);
					startActivity(intent);
				}
			}
		});
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_attraction_detail);
		// getIntentData must run before initView and initData, because initData dereferences
		// expediaOrderBean and getNativeData reads orderThumbUrl.
		getIntentData();
		initView();
		initData();
	}

	private void getIntentData() {
		// The order bean is required. Its additional info may be null, and then orderThumbUrl
		// stays empty, so getNativeData falls back to the POI picture.
		expediaOrderBean = (ExpediaOrderBean) getIntent().getSerializableExtra("expediaOrderBean");
		if (expediaOrderBean.getAdditionalInfo() != null) {
			orderThumbUrl = expediaOrderBean.getAdditionalInfo().getHotelImgURL();
		}
		// This may be null or empty; TextUtils.isEmpty covers both, and the first hotel's address1
		// is used instead.
		hotelWholeAddress = getIntent().getStringExtra("hotelWholeAddress");
	}

	private void initView(){
		((TextView)findViewById(com.dorlanor.R.id.top_bar_title)).setText(com.dorlanor.R.string.sSharingOrderDetail);
		nameTv = (TextView) findViewById(R.id.tv_order_name);
		thumbImg = (SimpleDraweeView) findViewById(R.id.thumb_img);
		contentTv = (TextView) findViewById(com.dorlanor.R.id.textview_content);
		addressTv = (TextView) findViewById(R.id.tv_order_address);
		hotelPhoneTv = (TextView) findViewById(R.id.tv_phone_value);
		hotelPhoneView = findViewById(R.id.ll_hotel_phone);
		hotelPhoneView.setOnClickListener(this);
		giftTv = (TextView) findViewById(com.dorlanor.R.id.textview_boobuz_gift);
		payStatusTv = (TextView) findViewById(R.id.tv_payment_status);
		grandTotalTv = (TextView) findViewById(R.id.tv_grand_total);
		cardHolderTv = (TextView) findViewById(R.id.tv_card_holder_value);
		billingAddressTv = (TextView) findViewById(R.id.tv_billing_address_value);
		telephoneTv = (TextView) findViewById(R.id.tv_telephone_value);
		additionalBenefitTv = (TextView) findViewById(R.id.tv_additional_benefit_value);
		paymentInfoTipTv = (TextView) findViewById(R.id.tv_payment_info_tip);
		roomContainerView = (LinearLayout) findViewById(R.id.ll_room_container);

		// The voucher, amendment and issues rows are hidden for good here. Cancellation is hidden
		// until the network data shows a refundable rate.
		findViewById(R.id.layout_voucher).setVisibility(View.GONE);
		findViewById(R.id.layout_amendment).setVisibility(View.GONE);
		findViewById(R.id.fl_hotel_information).setOnClickListener(this);
		findViewById(R.id.fl_hotel_on_map).setOnClickListener(this);
		findViewById(R.id.fl_checkin_instruction).setOnClickListener(this);
		findViewById(R.id.fl_cancel_policy).setOnClickListener(this);
		cancelLayout = findViewById(R.id.layout_cancellation);
		cancelLayout.setOnClickListener(this);
		cancelLayout.setVisibility(View.GONE);
		findViewById(R.id.layout_issues).setVisibility(View.GONE);
		CustomRelativeLayout customRelativeLayout = (CustomRelativeLayout) findViewById(com.dorlanor.R.id.fragment_layout);
		// The layout's size is the bounds the drag code clamps to. With w 1080 and 60 dp at
		// density 3, which is 180 px, maxLeftMargin becomes 900.
		customRelativeLayout.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				screenWidth = w;
				screenHeight = h;
				maxLeftMargin = screenWidth - Tools.dip2px(HotelOrderDetailActivity.this, 60);
				maxTopMargin = screenHeight - Tools.dip2px(HotelOrderDetailActivity.this, 60);
			}
		});

		cancelLayout = findViewById(R.id.layout_cancellation);
		giftLayout = findViewById(R.id.layout_boobuz_gift);
		giftLayout.setOnClickListener(this);
		nonRefundableView = findViewById(R.id.layout_nonrefundable_tip);
		nonRefundableTv = (TextView) findViewById(R.id.tv_nonrefundable_tip);
		nonRefundableView.setOnClickListener(this);
		showFloatButton(true);
	}

	private void initData() {
		nameTv.setText(expediaOrderBean.getHotelName());
		if (expediaOrderBean != null && expediaOrderBean.getAdditionalInfo() != null) {
			// The stored coordinates are cast to int, dropping any fraction, before the native POI
			// id lookup.
			StaticPOIInfo staticPOIInfo = new StaticPOIInfo();
			staticPOIInfo.m_sStaticName = expediaOrderBean.getAdditionalInfo().getStaticName();
			staticPOIInfo.m_nStaticLat = (int) expediaOrderBean.getAdditionalInfo().getStaticLat();
			staticPOIInfo.m_nStaticLng = (int) expediaOrderBean.getAdditionalInfo().getStaticLng();
			getNativeData(staticPOIInfo);
		}
		// This label comes from the order bean alone; the cancellation row's visibility is decided
		// later from the first rate's own flag.
		if (!expediaOrderBean.isNonRefundable()) {
			nonRefundableTv.setText(com.dorlanor.R.string.sFreeCancellation);
		} else {
			nonRefundableTv.setText(com.dorlanor.R.string.sNonRefundable);
		}
		getExpediaOrderDetail();
	}

	public void getNativeData(final StaticPOIInfo staticPOIInfo){
		// The lookup is posted to the application's shared handler, so it completes after
		// onCreate; until then infoBarItem is null and the information and map rows ignore clicks.
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				int poiId = CTopWnd.GetPoiIDByStaticInfo(staticPOIInfo);
				int[] poiIds = new int[]{poiId};
				recommendPOIBeen = CTopWnd.GetRecommendInfoByPoiIds(poiIds);
				infoBarItem = PoiLogic.getInstance().recommendPOI2InfoBar(recommendPOIBeen[0], null, getString(com.dorlanor.R.string.sHotel), true);
				infoBarItems.add(infoBarItem);

				// The thumbnail source is tried in order: the order's own image URL, then a URL
				// built from the POI's relative path and picture id, then a placeholder drawable.
				if (!TextUtils.isEmpty(orderThumbUrl)) {
					ImageLoader.loadImage(thumbImg, orderThumbUrl, com.dorlanor.R.drawable.poiphoto_loading_s);
				} else {
					orderThumbUrl = Tools.getOnlinePicUrl(recommendPOIBeen[0].m_sOnlineRelativePath, "" + recommendPOIBeen[0].m_lPicId, false);
					if (!orderThumbUrl.isEmpty()) {
						ImageLoader.loadImage(thumbImg, orderThumbUrl, com.dorlanor.R.drawable.poiphoto_loading_s);
					} else {
						ImageLoader.loadDrawable(thumbImg, com.dorlanor.R.drawable.poiphoto_50);
					}
				}
			}
		});
	}

	// 从expedia服务器获取订单详情
	private void getExpediaOrderDetail() {
		// The cached itinerary is keyed by itinerary id and email and is rendered at once; a
		// successful network reply overwrites every field set here.
		ItineraryBean localItineraryBean = OrderOperDb.getInstance().getExpediaItinerary(expediaOrderBean.getItineraryId(), expediaOrderBean.getEmail());
		if (localItineraryBean == null) {
			Debuglog.i("!!!@@@", "本地itinerarybean为空");
		} else {
			Debuglog.i("!!!@@@", "11111111");
			hotelConfirmation = localItineraryBean.getHotelConfirmation();
			if (TextUtils.isEmpty(hotelWholeAddress)) {
				addressTv.setText(getString(com.dorlanor.R.string.sAddress) + " " + hotelConfirmation.get(0).getHotel().get(0).getAddress1());
			} else {
				addressTv.setText(getString(com.dorlanor.R.string.sAddress) + " " + hotelWholeAddress);
			}

			hotelPhoneNumber = localItineraryBean.getPhoneNumber();
			// The phone row is made visible only for a non-empty number; otherwise it keeps its
			// layout default.
			if (!TextUtils.equals(hotelPhoneNumber, "")) {
				hotelPhoneView.setVisibility(View.VISIBLE);
				hotelPhoneTv.setText(" " + localItineraryBean.getPhoneNumber());
			}

			contentTv.setText(localItineraryBean.getOrderInfo(this, expediaOrderBean.getNumberOfRoomsBooked()));

			grandTotalTv.setText(getString(com.dorlanor.R.string.sGrandTotalWithColon) +  " " + localItineraryBean.getGrandTotal());
			cardHolderTv.setText(" " + localItineraryBean.getCustomer().getFirstName() + " "+ localItineraryBean.getCustomer().getLastName());
			telephoneTv.setText(localItineraryBean.getReservationGuestInfo().getHomePhone());
		}
		// A loading dialog covers the query. Its key listener dismisses it and closes the screen
		// on back, and returns false so the key is not marked consumed.
		DialogShowLogic.showDialog(this, getString(com.dorlanor.R.string.sLoading), false);
		DialogShowLogic.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
				if(keyCode==KeyEvent.KEYCODE_BACK)
				{
					dialog.dismiss();
					finish();
				}
				return false;
			}
		});
		HttpServicesImp.getInstance().queryExpediaItineray(expediaOrderBean.getItineraryId(), expediaOrderBean.getEmail(), new HttpServicesImp.HttpRequestCallBack() {
			@Override
			public void onSuccess(String result, boolean isSuccess) {
				// Removes an at-sign that follows a quote, so a key written as "@size" becomes
				// "size" before the field names are matched.
				String unprefixed = result.replaceAll("\"@", "\"");
				// The text is passed through ParseJson.jsonToArray once per listed key, each
				// output feeding the next call, before Gson maps it onto ItineraryBean.
				String withReservationGuest = ParseJson.jsonToArray(unprefixed,"\\\"ReservationGuest\\\"");
				String withHotel = ParseJson.jsonToArray(withReservationGuest,"\\\"Hotel\\\"");
				String withHotelConfirmation = ParseJson.jsonToArray(withHotel,"\\\"HotelConfirmation\\\"");
				String withRateInfo = ParseJson.jsonToArray(withHotelConfirmation,"\\\"RateInfo\\\"");
				String withNightlyRate = ParseJson.jsonToArray(withRateInfo,"\\\"NightlyRate\\\"");
				String withSurcharge = ParseJson.jsonToArray(withNightlyRate,"\\\"Surcharge\\\"");
				String withHotelFee = ParseJson.jsonToArray(withSurcharge,"\\\"HotelFee\\\"");
				String withValueAdd = ParseJson.jsonToArray(withHotelFee,"\\\"ValueAdd\\\"");
				try {
					// The reply wraps the payload as a string under "response", so it is parsed
					// twice before descending through HotelItineraryResponse to Itinerary.
					JSONObject response = new JSONObject(withValueAdd);
					String response1 = response.getString("response");
					JSONObject response2 = new JSONObject(response1);
					JSONObject hotelItineraryResponse = response2.getJSONObject("HotelItineraryResponse");
					JSONObject Itinerary = hotelItineraryResponse.getJSONObject("Itinerary");
					Gson gson = new Gson();
					itineraryBean = gson.fromJson(Itinerary.toString(),ItineraryBean.class);

					if (itineraryBean != null) {
						hotelConfirmation = HotelOrderDetailActivity.this.itineraryBean.getHotelConfirmation();
						DialogShowLogic.dimissDialog();
						// The order's chargeable currency is copied in before saving, so the
						// cached copy renders with the same currency next time.
						itineraryBean.setCurrency(expediaOrderBean.getChargeableCurrency());
						OrderOperDb.getInstance().saveOrUpdateExpediaDetail(expediaOrderBean.getItineraryId(), expediaOrderBean.getEmail(), itineraryBean);
						if (TextUtils.isEmpty(hotelWholeAddress)) {
							addressTv.setText(getString(com.dorlanor.R.string.sAddress) + " " + hotelConfirmation.get(0).getHotel().get(0).getAddress1());
						} else {
							addressTv.setText(getString(com.dorlanor.R.string.sAddress) + " " + hotelWholeAddress);
						}
						//这里需要处理电话
						hotelPhoneNumber = itineraryBean.getPhoneNumber();
						// The first hotel's own phone replaces the itinerary-level number read on
						// the line above.
						hotelPhoneNumber = hotelConfirmation.get(0).getHotel().get(0).getPhone();
						if (!hotelPhoneNumber.equals("")) {
							hotelPhoneView.setVisibility(View.VISIBLE);
							hotelPhoneTv.setText(hotelPhoneNumber);
						}
						contentTv.setText(itineraryBean.getOrderInfo(HotelOrderDetailActivity.this, expediaOrderBean.getNumberOfRoomsBooked()));
						grandTotalTv.setText(getString(com.dorlanor.R.string.sGrandTotalWithColon) + " " + itineraryBean.getGrandTotal());
						// Payment status is shown only for confirmation status "CF". Rate type
						// "MerchantStandard" shows paid-now text; any other rate type shows
						// pay-at-hotel text.
						if (hotelConfirmation.get(0).getStatus().equals("CF")) {
							if (!TextUtils.equals(hotelConfirmation.get(0).getRateInfos().RateInfo.get(0).getRateType(), "MerchantStandard")) {
								payStatusTv.setVisibility(View.VISIBLE);
								payStatusTv.setText(com.dorlanor.R.string.sPayStatusPayAtHotel);
								paymentInfoTipTv.setText(com.dorlanor.R.string.sHotelOrderPricePayLaterTip);
							} else {
								payStatusTv.setVisibility(View.VISIBLE);
								payStatusTv.setText(com.dorlanor.R.string.sPayStatusPaid);
								paymentInfoTipTv.setText(com.dorlanor.R.string.sHotelOrderPricePayNowTip);
							}
						}

						cardHolderTv.setText(itineraryBean.getCustomer().getFirstName() + " " + itineraryBean.getCustomer().getLastName());
						billingAddressTv.setText(itineraryBean.getCustomer().getCustomerAddresses().getBillingAddress());
						telephoneTv.setText(itineraryBean.getCustomer().getHomePhone());

						int roomNumber = hotelConfirmation.size();
						// The old room views are cleared first, so a refresh from onResume does
						// not stack duplicates. Rooms are numbered from 1.
						roomContainerView.removeAllViews();
						for (int i = 0; i < roomNumber; i++) {
							HotelOrderRoomDetailView roomDetailView = new HotelOrderRoomDetailView(mContext, i + 1, hotelConfirmation.get(i), expediaOrderBean, itineraryBean, true);
							roomContainerView.addView(roomDetailView);
						}

						if (hotelConfirmation.get(0).getValueAdds() != null) {
							additionalBenefitTv.setText(hotelConfirmation.get(0).getValueAdds().getAdditioinalBenefits());
						}

						// The cancellation row is only ever made visible here, and only when the
						// first rate is refundable.
						if (!hotelConfirmation.get(0).getRateInfos().RateInfo.get(0).nonRefundable) {
							cancelLayout.setVisibility(View.VISIBLE);
						}
						float price = itineraryBean.getPrice();
						// A price of exactly 0 hides the gift row. Otherwise the price is combined
						// with 0.5 through Tools.operFloat and shown with the order's currency
						// unit.
						if (price != 0) {
							String priceStr = UnitConvert.getShowPriceWithUnit(Tools.operFloat(price, 0.5f, CommonConstant.FLOATMUL), UnitConvert.getCurrencyByStr(expediaOrderBean.getChargeableCurrency()), true, true);
							giftTv.setText(String.format(getString(com.dorlanor.R.string.sBoobuzGift), priceStr));
							giftTv.setVisibility(View.VISIBLE);
							giftLayout.setVisibility(View.VISIBLE);
						} else {
							giftTv.setVisibility(View.GONE);
							giftLayout.setVisibility(View.GONE);
						}
					} else {
						if (itineraryBean == null) {
							DialogShowLogic.dimissDialog();
							ToastUtils.showToast(mContext, getString(com.dorlanor.R.string.sWrongExpediaOrderTip));
							finish();
						}
					}
				} catch (Exception e) {
					Debuglog.i("!!!@@@", "666666" +e.toString());
					e.printStackTrace();
					DialogShowLogic.dimissDialog();
					ToastUtils.showToast(mContext, getString(com.dorlanor.R.string.sWrongExpediaOrderTip));
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				DialogShowLogic.dimissDialog();
				if (localItineraryBean == null) {
					finish();
				}
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		//这里要延时手剂悬浮窗位置，否则立即获取是转屏前的位置
		final Handler mHander = new Handler(); //得到handler实例
		mHander.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(alertImgBtnParams != null){
					int leftMargin = alertImgBtnParams.leftMargin;
					int topMargin = alertImgBtnParams.topMargin;
					Debuglog.i("buttonmargin", "leftMargin=" + leftMargin + ",topMargin=" + topMargin);
					if(maxTopMargin <= topMargin)
						alertImgBtnParams.topMargin = maxTopMargin;
					else
						alertImgBtnParams.topMargin = topMargin;
					if(maxLeftMargin <= leftMargin)
						alertImgBtnParams.leftMargin = maxLeftMargin;
					else
						alertImgBtnParams.leftMargin = leftMargin;
					Debuglog.i("buttonmargin","maxLeft=" + maxLeftMargin + ",maxTop=" + maxTopMargin + ",leftMargin=" + alertImgBtnParams.leftMargin + ",topMargin=" + alertImgBtnParams.topMargin);
					alertImgBtnParams.setMargins(alertImgBtnParams.leftMargin, alertImgBtnParams.topMargin, 0, 0);
					alertWinImg.setLayoutParams(alertImgBtnParams);
				}
			}
		}, 100);
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.ll_hotel_phone:
				// This uses whichever number was set last: the cached itinerary's number, or the
				// first hotel's phone from the network reply.
				PhoneUtils.callPhoneNumber(mContext, hotelPhoneNumber);
				break;
			case R.id.fl_hotel_information:
				if (infoBarItem != null) {
					// Both POI rows need infoBarItem from the native lookup and pass the one-item
					// list, with that item as the selection.
					SearchLogic.getInstance().clickItemHightShowFullPoiInfo((Activity)mContext, infoBarItems, infoBarItem, 2, 0, 0, infoBarItem.m_poiRecommendedType);
				}
				break;
			case R.id.fl_hotel_on_map:
				if (infoBarItem != null) {
					SearchLogic.getInstance().clickHightItemIntentLogic((Activity)mContext, infoBarItems, infoBarItem, 2, 0, 0, infoBarItem.m_poiRecommendedType);
				}
				break;
			case R.id.layout_boobuz_gift:
				Tools.jump2BoobuzSharingGiftInstruction(this, false);
				break;
			case R.id.layout_nonrefundable_tip:
			// Both the non-refundable tip and the policy row open a text-only web view with the
			// first rate's cancellation policy, read from the network itinerary.
			case R.id.fl_cancel_policy:
				Intent intentCancel = new Intent(mContext, TbWebViewActivity.class);
				intentCancel.putExtra("title", getString(com.dorlanor.R.string.sCancelPolicy));
				intentCancel.putExtra("text", itineraryBean.getHotelConfirmation().get(0).getRateInfos().getRateInfo().get(0).getCancellationPolicy());
				intentCancel.putExtra("isOnlyDisplay", true);
				startActivity(intentCancel);
				break;
			case R.id.fl_checkin_instruction:
				Intent intentCheckInInstruction = new Intent(mContext, TbWebViewActivity.class);
				intentCheckInInstruction.putExtra("title", getString(com.dorlanor.R.string.sCheckInInstruction));
				// The default check-in text is always included; when the hotel has special
				// instructions, they come before it, separated by a space.
				if(itineraryBean.getHotelConfirmation().get(0).getHotel().get(0).getSpecialCheckInInstructions()==null){
					intentCheckInInstruction.putExtra("text", getString(com.dorlanor.R.string.sHotelOrderDetailCheckInInstruction));
				}
				else{
					intentCheckInInstruction.putExtra("text", itineraryBean.getHotelConfirmation().get(0).getHotel().get(0).getSpecialCheckInInstructions() + " " + getString(com.dorlanor.R.string.sHotelOrderDetailCheckInInstruction));
				}
				intentCheckInInstruction.putExtra("isOnlyDisplay", true);
				startActivity(intentCheckInInstruction);
				break;
			case R.id.layout_amendment:
				intent.setClass(this, BrowserActivity.class);
				intent.putExtra("url", "https://www.expedia.com/");
				startActivity(intent);
				break;
			case R.id.layout_cancellation:
				intent.setClass(this, HotelCancellationActivity.class);
				// The cancellation screen receives the order, the first confirmation and the
				// network itinerary as extras.
				intent.putExtra("ExpediaOrderBean", expediaOrderBean);
				// the cancellation screen shows the room that it cancels: the first, as its room number defaults to 1
				intent.putExtra("HotelConfirmationBean", hotelConfirmation.get(0));
				intent.putExtra("ItineraryBean", itineraryBean);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The flag is cleared after the reload, so one raise triggers one refresh.
		if (needToRefresh) {
			getExpediaOrderDetail();
			needToRefresh = false;
		}
	}
}
