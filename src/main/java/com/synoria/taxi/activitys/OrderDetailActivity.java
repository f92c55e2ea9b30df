/*
 * Shows one taxi order's detail page, with the layout and setup chosen by a page code from the
 * launching intent: rating the trip, a canceled order, waiting for payment, or a finished trip.
 * The order comes as a serialized extra or is fetched by id, and is kept in mOrderBean for later
 * clicks and pushes. Each page shows the route, a fare split into time and distance, and the other
 * party's card: the driver's card for a passenger, or the passenger's card for a driver. A push
 * receiver, registered only while the activity is resumed, updates the page when this order is
 * paid or canceled.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;

import com.common.utils.CommonConstant;
import com.synoria.CTopWnd;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.db.TaxiOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.receivers.PushReceiver;
import com.synoria.receivers.PushReceiver.PushListener;
import com.synoria.taxi.bean.EvaBean;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.bean.PaymentBean;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.taxi.interfaces.OrderBeanListener;
import com.synoria.taxi.interfaces.UserInfoListener;
import com.synoria.taxi.logic.OrderLogic;
import com.synoria.taxi.logic.PaymentLogic;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.CircleImageView;
import com.dorlanor.R;

import java.math.BigDecimal;

public class OrderDetailActivity extends BaseActivity implements OnClickListener, OnRatingBarChangeListener  {
	private TextView startPos,endPos;
	private TextView showPayInfo,title,showOrderMoney;
	private View searchBtn;
	private EditText textEdit;
	private TextView dirverName,userScore,liscenseNo,trades;
	private ImageView passengerGender;
	private TextView passengerName;
	private RatingBar ratingBar,selectRatingBar;
	private CircleImageView userPhoto;
	private View telView,msgView,startEndView ,passengerCancelOrderView,showOrderMsgView,timeDistanceView;
	private PushReceiver pushReceiver;
	/**
	 * Order carried by the latest payment push; changeTextFinished reads it right after the
	 * listener assigns it.
	 */
	private OrderBean receiveBean;
	/**
	 * Last value read from selectRatingBar, cast to int when the comment is sent.
	 */
	private float rating;
	private Context context;
	/**
	 * True when settings say the driver UI is active; it picks the passenger card over the driver
	 * card and sets the trip titles.
	 */
	private boolean isDriver;
	/**
	 * Optional fare breakdown from the intent; when null, initTimeDistanceView works out an
	 * estimate from the order price.
	 */
	private PaymentBean mPaymentBean;
	/**
	 * Set from the "cash" extra; only initDriverPayView reads it.
	 */
	private boolean isCash;
	/**
	 * Order shown on this page; onClick and the push listener read it, so it must be set before
	 * any page is built.
	 */
	private OrderBean mOrderBean;
	private TextView complain;
	private boolean isClickNoti;
	/**
	 * Selects the layout in showView; -1 when the intent has no "pageCode" extra.
	 */
	private int pageCode;
	boolean isCar = false;
	private int orderState;
	/**
	 * No layout is set here: getIntentData picks it through showView, either right away or when
	 * the fetched order arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		getIntentData();
		
	}
	/**
	 * A new receiver is built and registered on every resume, and onPause unregisters it, so
	 * pushes are handled only while the page is in front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		pushReceiver = new PushReceiver(pushListener);
		IntentFilter filterIntent = new IntentFilter();
		filterIntent.addAction("push.action.passenger.success.pay.trip");
		filterIntent.addAction("push.action.order.canceled");
		// From API 33 a runtime receiver must declare whether other apps may reach it;
		// RECEIVER_NOT_EXPORTED limits it to this app's own broadcasts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(pushReceiver, filterIntent, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(pushReceiver, filterIntent);
		}
	}
	/**
	 * Loads the order and builds the page. With an order extra, the page and the party card are
	 * built at once. Otherwise it loads the order by "orderId" and builds the page in the
	 * callback.
	 */
	private void getIntentData()
	{
		Intent intent = getIntent();
		isCash = intent.getBooleanExtra("cash", false);
		isDriver = SettingUtil.getInstance().isDriverUI();
		mOrderBean = (OrderBean) intent.getSerializableExtra("orderBean");
		mPaymentBean = (PaymentBean) intent.getSerializableExtra("paymentBean");

		// Read before the order branch, because the async callback below also uses it to pick the
		// layout.
		pageCode = intent.getIntExtra("pageCode", -1);
		if (mOrderBean != null && mOrderBean.getMessage() != null&&mOrderBean.getMessage() != null && mOrderBean.getMessage().startsWith("Car driver order ")) {
			isCar = true;
		}
		isCar =false;
		if(mOrderBean!=null){
			showView(pageCode, mOrderBean);
			if(isDriver){
				showPassengerInfo(mOrderBean);
			}else{
				showDriverInfo(mOrderBean);
			}
		}else{
			// -1 means no id was passed; then no layout is set and the page stays empty.
			long id = intent.getLongExtra("orderId", -1);
			if(id!=-1){
				// The callback stores the order in mOrderBean before showView, because
				// initTimeDistanceView reads the field rather than its argument.
				OrderLogic.getOrderBeanByOrderId(this, SettingUtil.getInstance().getUserId(), id, new OrderBeanListener() {
					
					@Override
					public OrderBean setOrderBean(OrderBean orderBean) {
						if(orderBean!=null){
							mOrderBean = orderBean;
							showView(pageCode, orderBean);
						}
						return null;
					}
				});
			}
		}
	}
	/**
	 * setContentView must run before each init method, since they all look up views in the new
	 * layout. Codes 4 and 5 share one layout and differ only in setup.
	 */
	public void showView(int pageCode,OrderBean orderBean){
		switch (pageCode) {
		case 2:
			setContentView(com.synoria.buz.R.layout.activity_taxi_evaluate);

			initEvaPage(orderBean);
			break;
		case 3:
			setContentView(com.synoria.buz.R.layout.order_canceled_layout);

			initCancelOrderPage(orderBean);
			break;
		case 4:
			setContentView(com.synoria.buz.R.layout.activity_driver_check_order_layout);

			initDriverPayView(orderBean);
			break;
		case 5:
			setContentView(com.synoria.buz.R.layout.activity_driver_check_order_layout);

			initOrderFinished(orderBean);
			break;

		// Any other code, including -1, sets no layout and builds nothing.
		default:
			break;
		}
	}
	/**
	 * Finished-trip page: shows the order price with its currency unit, marks payment completed,
	 * and sets a role-based title before the party card.
	 */
	private void initOrderFinished(OrderBean orderBean){
		title = (TextView) findViewById(R.id.top_bar_title);
		
        startPos = (TextView) findViewById(com.synoria.buz.R.id.depatture_adress_tv);
        endPos = (TextView) findViewById(com.synoria.buz.R.id.destination_adress_tv);
        showPayInfo =(TextView) findViewById(com.synoria.buz.R.id.show_pay_info_text);
        showOrderMoney = (TextView)findViewById(com.synoria.buz.R.id.show_order_money);
        if(mPaymentBean!=null){
        	String showPriceWithUnit = UnitConvert.getShowPriceWithUnit(orderBean.getPrice(), orderBean.getCurrency(), true, true);
    		showOrderMoney.setText(showPriceWithUnit);

        }else{
        	String showPriceWithUnit = UnitConvert.getShowPriceWithUnit(orderBean.getPrice(), orderBean.getCurrency(), true, true);
    		showOrderMoney.setText(showPriceWithUnit);
        }
        showPayInfo.setText(getText(R.string.sCompleted));
        // Tapping the complaint view goes through onClick to CancelOrderActivity.
        View complain = findViewById(com.synoria.buz.R.id.complain);
    	complain.setOnClickListener(this);
        if(isDriver){
        	title.setText(getText(R.string.sTripEnd));
        	showPassengerInfo(orderBean);
        }else{
        	title.setText(getText(R.string.sTripDetail));
        	showDriverInfo(orderBean);
        }
         // Addresses are stored in a database string form, and CTopWnd converts them to display
         // text.
         endPos.setText(CTopWnd.GetAddressFromDBstr(orderBean.getDesAdd()));
         startPos.setText(CTopWnd.GetAddressFromDBstr(orderBean.getDepAdd()));
         timeDistanceView = findViewById(com.synoria.buz.R.id.time_distance_view);
        initTimeDistanceView(timeDistanceView);
        if(isCar){
        	timeDistanceView.setVisibility(View.VISIBLE);
        }
	}
	/**
	 * Rating page. State 62 lets the user pick stars and enter text. State 71 shows the stored
	 * review read-only, from the local table if present, otherwise fetched by OrderLogic into the
	 * same views.
	 */
	private void initEvaPage(OrderBean orderBean) {
		title = ((TextView) findViewById(R.id.top_bar_title));
		View complain = findViewById(com.synoria.buz.R.id.complain);
		complain.setOnClickListener(this);
		selectRatingBar = (RatingBar) findViewById(com.synoria.buz.R.id.select_rating_bar);
		// Max 5 with step 1 keeps ratings whole, so the int cast in onClick loses nothing.
		selectRatingBar.setMax(5);
		selectRatingBar.setStepSize(1);
		// The listener is attached before setRating(5) below, so for state 62 the rating field
		// already holds 5 if the user never touches the stars.
		selectRatingBar.setOnRatingBarChangeListener(this);

		final int orderState = orderBean.getState();
		searchBtn = findViewById(com.synoria.buz.R.id.search_btn);
		textEdit =(EditText) findViewById(com.synoria.buz.R.id.text_edit);
		showOrderMoney =(TextView) findViewById(com.synoria.buz.R.id.show_order_money);
		TextView complain1 = (TextView) findViewById(com.synoria.buz.R.id.complain);
		final View editContainer=findViewById(com.synoria.buz.R.id.eva_text_container);


		TextView showEvaTextView = (TextView) findViewById(com.synoria.buz.R.id.show_eva);
		if (orderState == 62) {
			title.setText(getText(R.string.sAssessDriver));
			selectRatingBar.setRating(5);
			Tools.getDisplayPrice(orderBean.getPrice());
			UnitConvert.getPriceUnit(orderBean.getCurrency());
			String showPriceWithUnit = UnitConvert.getShowPriceWithUnit(orderBean.getPrice(), orderBean.getCurrency(), true, true);
			showOrderMoney.setText(showPriceWithUnit);
		} else if (orderState == 71) {
			// Read-only mode: the text box and submit button are hidden and the stars become an
			// indicator.
			showEvaTextView.setVisibility(View.VISIBLE);
			editContainer.setVisibility(View.GONE);
			title.setText(getText(R.string.sCheckEvaluation));
			searchBtn.setVisibility(View.GONE);
			textEdit.setHint("");
			selectRatingBar.setIsIndicator(true);
			String showPriceWithUnit = UnitConvert.getShowPriceWithUnit(orderBean.getPrice(), orderBean.getCurrency(), true, true);
			showOrderMoney.setText(showPriceWithUnit);
			// The local table is checked first; a network fetch runs only when no review is stored
			// for this order id.
			EvaBean evaBean = TaxiOperDb.getInstance().getOrderEvaByOrderId(orderBean.getOrderId());
			if(isDriver){
				title.setText(getText(R.string.sTripEnd));
				showPassengerInfo(orderBean);
			}else{
				title.setText(getText(R.string.sTripDetail));
				showDriverInfo(orderBean);
			}
			if (evaBean == null) {
				OrderLogic.getOrderComment(this, orderBean, showEvaTextView, selectRatingBar);
			} else {
				showEvaTextView.setText("");
				showEvaTextView.setText(evaBean.getContent());
				selectRatingBar.setRating(evaBean.getGrade());

			}
		}
		// The listener is attached for every state, but in state 71 the button is hidden, so only
		// a 62 page can submit.
		View view=findViewById(com.synoria.buz.R.id.search_btn);
		view.setOnClickListener(this);
		complain1.setOnClickListener(this);

		startPos = (TextView) findViewById(com.synoria.buz.R.id.depatture_adress_tv);
		endPos = (TextView) findViewById(com.synoria.buz.R.id.destination_adress_tv);
			endPos.setText(CTopWnd.GetAddressFromDBstr(orderBean.getDesAdd()));
			startPos.setText(CTopWnd.GetAddressFromDBstr(orderBean.getDepAdd()));
		startEndView =  findViewById(com.synoria.buz.R.id.start_end_layout);
			startEndView.setVisibility(View.VISIBLE);
			// Hides the keyboard when the user touches or drags the scroll area, so the comment
			// box gives way to scrolling.
			ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
			scrollView.setOnTouchListener(listTouchListener);
		timeDistanceView = findViewById(com.synoria.buz.R.id.time_distance_view);
		initTimeDistanceView(timeDistanceView);
		if(isCar){
			timeDistanceView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Waiting-for-payment page. Later writes override earlier ones: the state check at the end can
	 * replace the role-based title and the cash amount.
	 */
	private void initDriverPayView(OrderBean orderBean){
		title = ((TextView) findViewById(R.id.top_bar_title));
		title.setText(getText(R.string.sWaitForPay));
		View complain = findViewById(com.synoria.buz.R.id.complain);
    	complain.setOnClickListener(this);
        startPos = (TextView) findViewById(com.synoria.buz.R.id.depatture_adress_tv);
        endPos = (TextView) findViewById(com.synoria.buz.R.id.destination_adress_tv);
        showPayInfo =(TextView) findViewById(com.synoria.buz.R.id.show_pay_info_text);
        showOrderMoney = (TextView)findViewById(com.synoria.buz.R.id.show_order_money);
		endPos.setText(CTopWnd.GetAddressFromDBstr(orderBean.getDesAdd()));
		startPos.setText(CTopWnd.GetAddressFromDBstr(orderBean.getDepAdd()));
		timeDistanceView = findViewById(com.synoria.buz.R.id.time_distance_view);
		initTimeDistanceView(timeDistanceView);
		if(isCar){
			timeDistanceView.setVisibility(View.VISIBLE);

		}
		if(isDriver){
			showPassengerInfo(orderBean);
			title.setText(getText(R.string.sTripEnd));
		}else{
			showDriverInfo(mOrderBean);
			title.setText(getText(R.string.sTripDetail));
		}
		// For cash orders the amount starts at zero with the unit; state 60 then writes the order
		// price over it.
		if(isCash==true){
			showOrderMoney.setText("0.0"+Tools.getShowUnit());
		}
		// State 60 shows the wait text and the price, and 62 or 71 show completed. Any other state
		// shows a literal English wait message.
		int orderState = orderBean.getState();
		if(orderState==60){
			title.setText(getText(R.string.sWaitForPay));
			showPayInfo.setText(getText(R.string.sWaitForPay));
			if(mPaymentBean!=null){
				String showPriceWithUnit = UnitConvert.getShowPriceWithUnit(orderBean.getPrice(), orderBean.getCurrency(), true, true);
	    		showOrderMoney.setText(showPriceWithUnit);
	
			}else{
				String showPriceWithUnit = UnitConvert.getShowPriceWithUnit(orderBean.getPrice(), orderBean.getCurrency(), true, true);
	    		showOrderMoney.setText(showPriceWithUnit);
			}
		}else if(orderState==62||orderState==71){
			showPayInfo.setText(getText(R.string.sCompleted));

		}else{
			showPayInfo.setText("Waitting for the payment");
		}

		// Kept as fields so the cancel push can show and hide them; pages other than this one
		// leave them null, and the listener checks for that.
		passengerCancelOrderView = findViewById(com.synoria.buz.R.id.cancel_order_layout);
		showOrderMsgView =findViewById(com.synoria.buz.R.id.show_order_message_view);

	}
	/**
	 * Fills the four fare views: minutes and kilometres each times a per-unit rate, plus the two
	 * subtotals. Both text lines are placed into the sTimeFee and sDistanceFee format strings.
	 */
	public void initTimeDistanceView(View view){
		TextView taxiTime = (TextView) view.findViewById(com.synoria.buz.R.id.taxi_time);
		TextView distance = (TextView) view.findViewById(com.synoria.buz.R.id.taxi_distance);
		TextView timePriceText = (TextView) view.findViewById(com.synoria.buz.R.id.time_price);
		TextView distancePriceText = (TextView) view.findViewById(com.synoria.buz.R.id.distance_price);
		// With a payment bean, time, distance and both subtotals come from the server values in
		// that bean's currency.
		if(mPaymentBean!=null){
			// Driver time is turned into minutes by Tools.getMinute before it is shown next to the
			// per-minute rate.
			float minute=Tools.getMinute(mPaymentBean.getDriverTime());
			String time = minute + "min * " + Tools.getShowUnit() + " " + Tools.getCurLanTimePrice() + "/min";
			String errMessage=getResources().getString(R.string.sTimeFee, time);
			taxiTime.setText(errMessage);

			String distanceText = UnitConvert.ChangeUnit(mPaymentBean.getDriverDistance()) + " * " + Tools.getShowUnit() + " " + Tools.getCurLanDistancePrice() + "/km";
			String distanceMsg=getResources().getString(R.string.sDistanceFee, distanceText);
			distance.setText(distanceMsg);

			String showPriceWithUnit = UnitConvert.getShowPriceWithUnit(mPaymentBean.getTimePrice(), mPaymentBean.getCurrency(), true, true);
			timePriceText.setText(showPriceWithUnit);
			String distancePrice = UnitConvert.getShowPriceWithUnit(mPaymentBean.getDistancePrice(), mPaymentBean.getCurrency(), true, true);
			distancePriceText.setText(distancePrice);


		}else{
			// No payment details: split the order price into distance and time parts
			float price = mOrderBean.getPrice();
			// Converts the stored price into the shown amount for the order's currency before the
			// split.
			price=Tools.getShowPrice(price,mOrderBean.getCurrency() );
			// Distance gets 75% and time gets the rest. If the FLOATMUL and FLOATSUB operations
			// multiply and subtract as named, a shown price of 20 gives 15 for distance and 5 for
			// time.
			float distancePrice = Tools.operFloat(price, 0.75f, CommonConstant.FLOATMUL);
			float timePrice =Tools.operFloat(price, distancePrice, CommonConstant.FLOATSUB);
			timePriceText.setText(Tools.getShowUnit()+timePrice);
			distancePriceText.setText(Tools.getShowUnit()+distancePrice);

			// Quantities are worked back from the current rates. Continuing the example, at 3 per
			// km and 0.5 per minute this shows 5 km and 10 min.
			float distanceKm=Tools.operFloat(distancePrice, Tools.getCurLanDistancePrice(), CommonConstant.FLOATDIV);
			float timeMinute=Tools.operFloat(timePrice, Tools.getCurLanTimePrice(), CommonConstant.FLOATDIV);
			String time = timeMinute + " min * " + Tools.getShowUnit() + " " + Tools.getCurLanTimePrice() + "/min";
			String errMessage=getResources().getString(R.string.sTimeFee, time);
			taxiTime.setText(errMessage);
			String distanceText = distanceKm + " km * " + Tools.getShowUnit() + " " + Tools.getCurLanDistancePrice() + "/km";
			String distanceMsg=getResources().getString(R.string.sDistanceFee, distanceText);
			distance.setText(distanceMsg);

		}

	}
	/**
	 * Driver card. With no driver on the order (toUserId 0) the card is hidden and nothing is
	 * loaded. When the signed-in user is that driver, the local profile fills the card at once; a
	 * remote lookup then overwrites it when it returns.
	 */
	public void showDriverInfo(final OrderBean orderBean){
		 View driverInfoLayout = findViewById(com.synoria.buz.R.id.driver_info_layout);
		 View passengerInfoLayout =  findViewById(com.synoria.buz.R.id.passenger_info_layout);
		 passengerInfoLayout.setVisibility(View.GONE);
		 driverInfoLayout.setVisibility(View.VISIBLE);
		 dirverName = (TextView) findViewById(com.synoria.buz.R.id.name_tv);
		 userScore = (TextView) findViewById(com.synoria.buz.R.id.score_tv);
		 liscenseNo = (TextView) findViewById(com.synoria.buz.R.id.license_plate_tv);
		 trades = (TextView) findViewById(com.synoria.buz.R.id.carry_passenger_count_tv);
		 ratingBar = (RatingBar) findViewById(com.synoria.buz.R.id.show_star);
		 userPhoto = (CircleImageView) findViewById(com.synoria.buz.R.id.user_photo);
		 telView = findViewById(com.synoria.buz.R.id.rl_call);
		 msgView = findViewById(com.synoria.buz.R.id.rl_send_msg);
		 // Step 0.1 lets the stars show fractional ranks such as 4.3.
		 ratingBar.setMax(5);
		 ratingBar.setStepSize(0.1f);
		 if(orderBean.getToUserId()==0){
			 driverInfoLayout.setVisibility(View.GONE);
		 }else{
			 final UserInfoBean dbUserInfo = SettingUtil.getInstance().getUserInfoBean();
				// The local profile is used only when its user id matches the order's driver, so
				// another user's data is never shown here.
				if(dbUserInfo!=null && SettingUtil.getInstance().getUserId()==orderBean.getToUserId()){
					dirverName.setText(dbUserInfo.getNickName());
					int count = dbUserInfo.getTrades();
					// Counts above 1 use the plural string; 0 and 1 both use the singular one.
					trades.setText(count>1?Tools.formateString(R.string.sTrades, count):Tools.formateString(R.string.sTrade, count));
					liscenseNo.setText(dbUserInfo.getPlateNum());
					float rank = dbUserInfo.getRank();
		    		// new BigDecimal(float) keeps the float's exact binary value, so 4.25 rounds
		    		// HALF_UP to 4.3, while 4.35f, stored just below 4.35, rounds to 4.3 as well.
		    		float newRank = new BigDecimal(rank).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
					userScore.setText(""+newRank);
					ratingBar.setRating(newRank);
					String nativeImgUrl = dbUserInfo.getNativeImageUrl();
					if(!TextUtils.isEmpty(nativeImgUrl)){
						Bitmap bitmap = BitmapFactory.decodeFile(nativeImgUrl);
						userPhoto.setImageBitmap(bitmap);
					}
					telView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							PhoneUtils.callPhoneNumber(context,dbUserInfo.getMobileWithCountryCode() );
							
						}
					});
					msgView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							PhoneUtils.sendSMS(context, dbUserInfo.getMobileWithCountryCode());

							
						}
					});

				}
			 // Opens the driver's review list for this order.
			 driverInfoLayout.setOnClickListener(new OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 Intent intent = new Intent(OrderDetailActivity.this, DriverEvaListActivity.class);
					 intent.putExtra("orderBean", orderBean);
					 startActivity(intent);
				 }
			 });

			 // Runs even when the local profile filled the card; when it returns, its values and
			 // call and SMS targets replace the local ones.
			 UserLogic.getDriverInfo(orderBean.getFromUserId(), orderBean.getToUserId(), new UserInfoListener() {

				 @Override
				 public void getUserInfo(Object obj) {
					 final UserInfoBean driverInfoBean = (UserInfoBean)obj;
					 if(driverInfoBean!=null){
						 dirverName.setText(driverInfoBean.getNickName());
						 float rank = driverInfoBean.getRank();
						 float newRank = new BigDecimal(rank).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
						 userScore.setText(""+newRank);
						 ratingBar.setRating(newRank);
						 int count = driverInfoBean.getTrades();
						 trades.setText(count>1? Tools.formateString(R.string.sTrades, count): Tools.formateString(R.string.sTrade, count));
						 liscenseNo.setText(driverInfoBean.getPlateNum());
						 ratingBar.setRating(driverInfoBean.getRank());
						 ratingBar.setStepSize(0.1f);
						 ratingBar.setIsIndicator(true);
						 // The avatar is downloaded only when the remote profile has an image
						 // reference.
						 if(driverInfoBean.getImage()!=null){
							 UserLogic.downloadAvatar(context,driverInfoBean.getImage(),driverInfoBean,userPhoto);
						 }
						 telView.setOnClickListener(new OnClickListener() {

							 @Override
							 public void onClick(View v) {
								 PhoneUtils.callPhoneNumber(context,driverInfoBean.getMobileWithCountryCode() );

							 }
						 });
						 msgView.setOnClickListener(new OnClickListener() {

							 @Override
							 public void onClick(View v) {
								 PhoneUtils.sendSMS(context, driverInfoBean.getMobileWithCountryCode());


							 }
						 });

					 }
				 }
			 });


		 }


	}
	/**
	 * Passenger card, the mirror of showDriverInfo. The local profile fills it when the signed-in
	 * user placed the order, then getPassengerInfo overwrites it. Unlike the driver card, the
	 * remote lookup runs even when the order has no driver.
	 */
	public void showPassengerInfo(final OrderBean orderBean){
		 View driverInfoLayout =   findViewById(com.synoria.buz.R.id.driver_info_layout);
		 View passengerInfoLayout =   findViewById(com.synoria.buz.R.id.passenger_info_layout);
		 userPhoto = (CircleImageView) findViewById(com.synoria.buz.R.id.passenger_photo);
		 telView = findViewById(com.synoria.buz.R.id.call_img);
		 msgView = findViewById(com.synoria.buz.R.id.send_msg_img);
		passengerInfoLayout.setVisibility(View.VISIBLE);
		driverInfoLayout.setVisibility(View.GONE);
		 passengerGender = (ImageView) findViewById(com.synoria.buz.R.id.passenger_gender_img);
		 passengerName =(TextView) findViewById(com.synoria.buz.R.id.passenger_name);
		 final UserInfoBean dbUserInfo = SettingUtil.getInstance().getUserInfoBean();
		// Matched on fromUserId, the id the order is placed under, so only the passenger's own
		// profile is used.
		if(dbUserInfo!=null && SettingUtil.getInstance().getUserId()==orderBean.getFromUserId()){
			passengerName.setText(dbUserInfo.getNickName());
			// Gender 1 selects the male icon and 2 the female icon; any other value leaves the
			// layout's default image.
			if(dbUserInfo.getGender()==1){
				passengerGender.setImageResource(R.drawable.icon_male);
			}else if(dbUserInfo.getGender()==2){
				passengerGender.setImageResource(R.drawable.icon_female);
			}
			telView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					PhoneUtils.callPhoneNumber(context,dbUserInfo.getMobileWithCountryCode() );

				}
			});
			msgView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					PhoneUtils.sendSMS(context, dbUserInfo.getMobileWithCountryCode());


				}
			});
			String nativeImgUrl = dbUserInfo.getNativeImageUrl();
			if(!TextUtils.isEmpty(nativeImgUrl)){
				Bitmap bitmap = BitmapFactory.decodeFile(nativeImgUrl);
				userPhoto.setImageBitmap(bitmap);
			}

		}
		UserLogic.getPassengerInfo(this, orderBean.getToUserId(), orderBean.getFromUserId(), new UserInfoListener() {

			 @Override
			 public void getUserInfo(Object obj) {
				final UserInfoBean driverInfoBean = (UserInfoBean)obj;
					 if(driverInfoBean!=null) {
						 // Downloads only when the profile has a remote image and no local file
						 // path, so a cached local image is not fetched again.
						 if(driverInfoBean.getImage()!=null&& TextUtils.isEmpty(driverInfoBean.getNativeImageUrl())){
							 UserLogic.downloadAvatar(context, driverInfoBean.getImage(), driverInfoBean, userPhoto);
						 }
						 passengerName.setText(driverInfoBean.getNickName());
						 if (driverInfoBean.getGender() == 1) {
							 passengerGender.setImageResource(R.drawable.icon_male);
						 } else if (driverInfoBean.getGender() == 2) {
							 passengerGender.setImageResource(R.drawable.icon_female);
						 }
						 telView.setOnClickListener(new OnClickListener() {

							 @Override
							 public void onClick(View v) {
								 PhoneUtils.callPhoneNumber(context, driverInfoBean.getMobileWithCountryCode());

							 }
						 });
						 msgView.setOnClickListener(new OnClickListener() {

							 @Override
							 public void onClick(View v) {
								 PhoneUtils.sendSMS(context, driverInfoBean.getMobileWithCountryCode());


							 }
						 });
					 }
			 }
		 });

	}
	
	/**
	 * Canceled-order page. State 100 and state 110 each set their own cancel-reason string; other
	 * states leave the layout's default text.
	 */
	private void initCancelOrderPage(final OrderBean orderBean){
		title = (TextView) findViewById(R.id.top_bar_title);
		title.setText(getText(R.string.sCanceled));
		View complain = findViewById(com.synoria.buz.R.id.complain);
    	complain.setOnClickListener(this);
		TextView cancelText = (TextView) findViewById(R.id.cancel_text);
		int state = orderBean.getState();
		if(state==100){
			cancelText.setText(context.getText(R.string.sCanceledByPassenger));
		}else if(state==110){
			cancelText.setText(context.getText(R.string.sCanceledByDriver));
		}
		 startPos = (TextView) findViewById(com.synoria.buz.R.id.depatture_adress_tv);
         endPos = (TextView) findViewById(com.synoria.buz.R.id.destination_adress_tv);
         endPos.setText(CTopWnd.GetAddressFromDBstr(orderBean.getDesAdd()));
         startPos.setText(CTopWnd.GetAddressFromDBstr(orderBean.getDepAdd()));
		final View driverInfoLayout = findViewById(com.synoria.buz.R.id.driver_info_layout);
		View passengerInfoLayout = findViewById(com.synoria.buz.R.id.passenger_info_layout);
		 driverInfoLayout.setOnClickListener(new OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 Intent intent = new Intent(OrderDetailActivity.this, DriverEvaListActivity.class);
				 intent.putExtra("orderBean", orderBean);
				 startActivity(intent);
			 }
		 });
		// A state-100 order with no driver (toUserId 0) hides both party cards and the complaint
		// entry.
		if(state==100&&orderBean.getToUserId()==0){
			passengerInfoLayout.setVisibility(View.GONE);
			driverInfoLayout.setVisibility(View.GONE);
			complain.setVisibility(View.GONE);
		}
		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
		scrollView.setOnTouchListener(listTouchListener);
	}
	/**
	 * Handles back, comment submit and complaint. All three use mOrderBean, so they depend on the
	 * order having been loaded.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		new Intent();
		switch (id) {
		case R.id.btnBack:
			finish();
			break;
		case com.synoria.buz.R.id.search_btn:
			String inputEva = textEdit.getText().toString().trim();
			// textEdit is only set on the rating page, the only layout where this button is wired.
			OrderLogic.addOrderComment(this, mOrderBean, (int)rating, inputEva);
			break;
		case com.synoria.buz.R.id.complain:
			// The isCom flag opens CancelOrderActivity in complaint mode for the current order.
			Intent complainIntent = new Intent();
			complainIntent.putExtra("orderBean", mOrderBean);
			complainIntent.putExtra("isCom", true);
			complainIntent.setClass(this, CancelOrderActivity.class);
			startActivity(complainIntent);
			break;

		default:
			break;
		}
	}
	/**
	 * Pairs with the registration in onResume; each pause removes the receiver created on the last
	 * resume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(pushReceiver);
	}
	/**
	 * Handles pushes for both registered actions. A push for another order, or arriving before any
	 * order is loaded, starts the intent carried in its "realIntent" extra. A push for this order
	 * updates the page in place.
	 */
	private PushListener pushListener = new PushListener() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			OrderBean orderBean = (OrderBean) intent.getSerializableExtra("orderBean");
			if (orderBean != null) {
				// Orders are matched by id, not by object, because the pushed bean is a separately
				// deserialized copy.
				if(mOrderBean==null||orderBean.getOrderId()!=mOrderBean.getOrderId()){
					Intent realIntent = (Intent) intent.getParcelableExtra("realIntent");
					context.startActivity(realIntent);
				}else{
					// action is never null here, since the filter only admits these two actions.
					if (action.equals("push.action.passenger.success.pay.trip")) {
						PaymentLogic.notifyChange(mOrderBean.getOrderId());
						receiveBean = (OrderBean) intent.getSerializableExtra("orderBean");
						if (receiveBean != null) {
							// Only states 62 and 71 switch the page to its paid wording; other
							// states only trigger the payment notification.
							if(receiveBean.getState()==62||receiveBean.getState()==71){
								changeTextFinished();

							}
						}
					}  else if (action.equals("push.action.order.canceled")) {
						// Retitles to canceled, reveals the cancel panel and hides the order
						// message view, each only where the current layout provided it.
						OrderLogic.notifyCancelOrderChange(mOrderBean.getOrderId());
						title = (TextView) findViewById(R.id.top_bar_title);
						title.setText(getText(R.string.sCanceled));
						if(passengerCancelOrderView!=null)
							passengerCancelOrderView.setVisibility(View.VISIBLE);
						if(showOrderMsgView!=null)
							showOrderMsgView.setVisibility(View.GONE);
					}
				}
			}
		}
	};
	/**
	 * Acts only when showPayInfo exists, that is on pages 4 or 5. It shows the pushed order's
	 * price, converted for its currency, followed by the unit.
	 */
	public void changeTextFinished(){
		if(showPayInfo!=null){
			showPayInfo.setText(getText(R.string.sSuccessPayment));
			title = (TextView) findViewById(R.id.top_bar_title);

			title.setText(getText(R.string.sTripEnd));
			Tools.getDisplayPrice(receiveBean.getPrice());
			showOrderMoney.setText(Tools.getShowPrice(receiveBean.getPrice(), receiveBean.getCurrency())+Tools.getShowUnit());
		}
	}
	
	
	

	/**
	 * Stores each new value. A value of 0 is pushed back to 1, and because setting the rating in
	 * code calls this listener again, the field ends at 1, so a rating is never below one star.
	 */
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		this.rating = ratingBar.getRating();
		if(this.rating == 0){
			selectRatingBar.setRating(1);
		}
	}
	/**
	 * Y position of the last finger-down, used to measure drag distance.
	 */
	private float downY;
	/**
	 * Shared by the rating and cancel pages' scroll views.
	 */
	private View.OnTouchListener listTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float disY;
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downY = event.getY();
					Tools.hideKeyBoard(context);
					break;
				case MotionEvent.ACTION_MOVE:
					float moveY = event.getY();
					disY = moveY-downY;
					// A vertical move of more than 2dp from the down point counts as scrolling and
					// closes the keyboard; smaller jitter is ignored.
					if(Math.abs(disY)>Tools.dp2Px(OrderDetailActivity.this, 2.0f)){
						Tools.hideKeyBoard(context);
					}
					break;
				default:
					break;
			}

			// Returning false leaves the event unconsumed, so the ScrollView still scrolls and
			// children still get taps.
			return false;
		}
	};
}
