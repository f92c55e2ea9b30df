/*
 * Shows the booking confirmation screen after a hotel room reservation and turns the reservation
 * response plus intent extras into an order record. onCreate reads the extras and, when a response
 * is present, builds the ExpediaOrderBean. initView then fills in the gift text and registers this
 * activity as the click handler for the five action views. Clicks share the order, open the trip
 * sharing list, open the order detail, or add the place to the user's trips.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.common.utils.tools.Jump2TripUtils;
import com.synoria.map.bean.CancelPolicyInfo;
import com.synoria.map.bean.ExpediaOrderAdditionalBean;
import com.synoria.map.bean.ExpediaOrderBean;
import com.synoria.map.bean.HotelRoomReservationResponseBean;
import com.synoria.map.bean.RateInfoBean;
import com.synoria.tripsharing.PublishHotelSharingActivity;
import com.synoria.tripsharing.TripSharListActivity;
import com.synoria.views.MarqueeTextView;
import com.dorlanor.R;

public class BookingSuccessActivity extends BaseActivity implements View.OnClickListener {
	private View bookAnotherRoomView;
	private View checkMyOrderView;
	private View storeToTripView;
	private Context mContext;
	private HotelRoomReservationResponseBean hotelRoomReservationResponseBean;
	private String hotelID;
	private String guestEmail;
	private String hotelImgURL = "";
	private String guestPhone = "";
	private String hotelWholeAddress = "";
	private String price;
	private MarqueeTextView topTitle;
	private TextView tvShareThisRoom;
	private TextView tvCheckMyOrder;
	private TextView tvboobuzGift;

	/**
	 * Latitude and longitude of the booked place, 0 when the intent lacks them.
	 */
	private double staticLan;
	private double staticLng;
	private String staticName;
	
	/**
	 * Stays null when the intent carried no reservation response, and is passed on in that state
	 * to the share and order screens.
	 */
	private ExpediaOrderBean expediaOrderBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booking_succeed);
		mContext = this;
		getIntentData();
		initView();
		
	}
	private void getIntentData() {
		Intent intent = getIntent();
		// The string fields' initial values are replaced here, with null for any extra that is
		// missing.
		hotelRoomReservationResponseBean = (HotelRoomReservationResponseBean)getIntent().getSerializableExtra("HotelRoomReservationResponseBean");
		hotelID = intent.getStringExtra("hotelId");
		guestEmail = intent.getStringExtra("guestEmail");
		guestPhone = intent.getStringExtra("guestPhone");
		hotelImgURL = intent.getStringExtra("orderThumb");
		hotelWholeAddress = intent.getStringExtra("hotelWholeAddress");
		staticLan = intent.getDoubleExtra("staticLan", 0d);
		staticLng = intent.getDoubleExtra("staticLng", 0d);
		staticName = intent.getStringExtra("staticName");
		price = intent.getStringExtra("price");
		// The order record is built only when a reservation response is present.
		if (hotelRoomReservationResponseBean!=null) {
			setExpediaOrderBean();
		}
	}
	/**
	 * Copies the response's itinerary, hotel and stay fields, the guest email and the intent's
	 * hotel id into a new order record, and sets the state or province to an empty string.
	 */
	private void setExpediaOrderBean() {
		expediaOrderBean = new ExpediaOrderBean();
		expediaOrderBean.setItineraryId(hotelRoomReservationResponseBean.getItineraryId());
		expediaOrderBean.setEmail(guestEmail);
		expediaOrderBean.setSupplierType(hotelRoomReservationResponseBean.getSupplierType());
		expediaOrderBean.setConfirmationNumbers(hotelRoomReservationResponseBean.getConfirmationNumbers());
		expediaOrderBean.setProcessedWithConfirmation(hotelRoomReservationResponseBean.getProcessedWithConfirmation());
		expediaOrderBean.setReservationStatusCode(hotelRoomReservationResponseBean.getReservationStatusCode());
		expediaOrderBean.setExistingItinerary(hotelRoomReservationResponseBean.getExistingItinerary());
		expediaOrderBean.setNumberOfRoomsBooked(hotelRoomReservationResponseBean.getNumberOfRoomsBooked());
		expediaOrderBean.setCheckInInstructions(hotelRoomReservationResponseBean.getCheckInInstructions());
		expediaOrderBean.setArrivalDate(hotelRoomReservationResponseBean.getArrivalDate());
		expediaOrderBean.setDepartureDate(hotelRoomReservationResponseBean.getDepartureDate());
		expediaOrderBean.setHotelId(hotelID);
		expediaOrderBean.setHotelName(hotelRoomReservationResponseBean.getHotelName());
		expediaOrderBean.setHotelAddress(hotelRoomReservationResponseBean.getHotelAddress());
		expediaOrderBean.setHotelCity(hotelRoomReservationResponseBean.getHotelCity());
		expediaOrderBean.setHotelStateProvinceCode("");
		expediaOrderBean.setHotelCountryCode(hotelRoomReservationResponseBean.getHotelCountryCode());
		expediaOrderBean.setHotelPostalCode(hotelRoomReservationResponseBean.getHotelPostalCode());
		expediaOrderBean.setRoomDescription(hotelRoomReservationResponseBean.getRoomDescription());
		expediaOrderBean.setRateOccupancyPerRoom(hotelRoomReservationResponseBean.getRateOccupancyPerRoom());
		// All rate fields come from the first rate info. Any exception stops the copy at that line
		// and leaves the later fields unset. For example, an empty cancel policy list still sets
		// the rate type, cancellation policy and policy list, but not the currency, gross profit
		// or non-refundable flag.
		try {
			expediaOrderBean.setRateType(hotelRoomReservationResponseBean.getRateInfos().getRateInfo().get(0).getRateType());
			expediaOrderBean.setCancellationPolicy(hotelRoomReservationResponseBean.getRateInfos().getRateInfo().get(0).getCancellationPolicy());
			expediaOrderBean.setCancelPolicyInfoList(hotelRoomReservationResponseBean.getRateInfos().getRateInfo().get(0).getCancelPolicyInfoList());
			expediaOrderBean.setChargeableCurrency(hotelRoomReservationResponseBean.getRateInfos().getRateInfo().get(0).getCancelPolicyInfoList().getCancelPolicyInfo().get(0).getCurrencyCode());
			expediaOrderBean.setGrossProfitOnline(hotelRoomReservationResponseBean.getRateInfos().getRateInfo().get(0).getConvertedRateInfo().getGrossProfitOnline());
			expediaOrderBean.setNonRefundable(hotelRoomReservationResponseBean.getRateInfos().getRateInfo().get(0).isNonRefundable());
		} catch (Exception e) {
		}
		// Adds display data that the response does not hold: the thumbnail, the guest phone, and
		// the place's coordinates and name.
		ExpediaOrderAdditionalBean expediaOrderAdditionalBean = new ExpediaOrderAdditionalBean();
		expediaOrderAdditionalBean.setHotelImgURL(hotelImgURL);
		expediaOrderAdditionalBean.setGuestPhone(guestPhone);
		expediaOrderAdditionalBean.setStaticLat(staticLan);
		expediaOrderAdditionalBean.setStaticLng(staticLng);
		expediaOrderAdditionalBean.setStaticName(staticName);
		expediaOrderBean.setAdditionalInfo(expediaOrderAdditionalBean);
	}
	
	private void initView() {
		tvShareThisRoom = (TextView) findViewById(R.id.tv_share_room);
		tvCheckMyOrder = (TextView) findViewById(R.id.tv_check_my_order);
		topTitle =  (MarqueeTextView) findViewById(R.id.top_bar_title);
		tvboobuzGift = (TextView)findViewById(R.id.tv_boobuz_gift);
		topTitle.setText(R.string.sBookingSuccess);
		bookAnotherRoomView = findViewById(R.id.ll_book_another_room);
		checkMyOrderView = findViewById(R.id.ll_check_my_order);
		storeToTripView = findViewById(R.id.ll_store_to_my_trip);
		tvboobuzGift.setVisibility(View.VISIBLE);
		// price goes into the gift string exactly as it arrived in the intent.
		tvboobuzGift.setText(String.format(getString(R.string.sBoobuzGift), price));
		setListener();
	}

	private void setListener() {
		tvShareThisRoom.setOnClickListener(this);
		tvCheckMyOrder.setOnClickListener(this);
		bookAnotherRoomView.setOnClickListener(this);
		checkMyOrderView.setOnClickListener(this);
		storeToTripView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both the text and the row for checking the order lead to the same detail screen.
		switch (v.getId()) {
		case R.id.tv_share_room:
			// Passes the order record, plus the "isModify" value "expediaBean" in a separate
			// bundle.
			Intent intent = new Intent(mContext, PublishHotelSharingActivity.class);
			intent.putExtra("expediaOrderBean", expediaOrderBean);
			Bundle bundle = new Bundle();
			bundle.putString("isModify", "expediaBean");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.ll_book_another_room:
			Intent intent2 = new Intent(mContext,
					TripSharListActivity.class);
			startActivity(intent2);
			break;
		case R.id.tv_check_my_order:
		case R.id.ll_check_my_order:
			// The detail screen receives the order record together with the thumbnail and the full
			// address.
			Intent intent3 = new Intent(this, HotelOrderDetailActivity.class);
			intent3.putExtra("expediaOrderBean", expediaOrderBean);
			intent3.putExtra("orderThumb", hotelImgURL);
			intent3.putExtra("hotelWholeAddress", hotelWholeAddress);
			startActivity(intent3);
			break;
		case R.id.ll_store_to_my_trip:
			// Coordinates are cast to long, which drops the fraction, so 31.23 becomes 31 before
			// it reaches the trip screen.
			Jump2TripUtils.jump2TripAddTrip(mContext, (long)staticLan, (long)staticLng, staticName);
			break;
		default:
			break;
		}
	}
}
