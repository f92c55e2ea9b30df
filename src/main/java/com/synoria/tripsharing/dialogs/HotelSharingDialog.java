/*
 * A full-width dialog that lets the user pick one value for a form field, chosen by a type code
 * passed to the constructor. The type code sets the title and picks the control to show: a star
 * RatingBar, a time wheel from SelectTimeWheelView, or a WheelView fed by the inner WheelAdapter.
 * WheelAdapter maps the same code to one of several fixed int arrays for the item count, the label
 * and the numeric value. Callers build the dialog and open it with show(callback), so OK and
 * Cancel clicks reach them by view id. They then read the choice through the getter that fits the
 * type.
 */
package com.synoria.tripsharing.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.tripsharing.View.SelectTimeWheelView;
import com.synoria.utils.DateUtils;
import com.dorlanor.R;

import java.util.ArrayList;

import com.common.utils.views.wheelview.OnWheelChangedListener;
import com.common.utils.views.wheelview.OnWheelScrollListener;
import com.common.utils.views.wheelview.WheelView;
import com.common.utils.views.wheelview.adapters.AbstractWheelTextAdapter;

/**
 * The class is its own touch, click and rating listener, so each handler relies on fields that
 * initView fills during construction.
 */
public class HotelSharingDialog extends Dialog implements View.OnTouchListener, View.OnClickListener, RatingBar.OnRatingBarChangeListener {
	/**
	 * Codes 0 to 16 must stay distinct, because initView and the three adapter methods match
	 * selectType against them with ==.
	 */
	public static int TYPE_STAR = 0;
	public static int TYPE_ROOM_CAPACITY = 1;
	public static int TYPE_PLACE_NUMBER = 2;
	public static int TYPE_BED_TYPE = 3; 
	public static int TYPE_BREAKFAST = 4;
	public static int TYPE_SPORT_CAPACITY = 5;
	public static int TYPE_SPORT_TOTAL_GUEST = 6;
	public static int TYPE_BAR_CATEGORY = 7;
	public static int TYPE_RESTAURANT_CATEGORY = 8;
	public static int TYPE_CAR_DOOR  = 10;
	public static int TYPE_SHOP_TOUR_CATEGORY = 9;
	public static int TYPE_ROOM_TO_SLEEP = 11;
	public static int TYPE_SELECT_TIME = 12;
	public static int TYPE_SPORT = 13;
	public static int TYPE_CLUB = 14;
	public static int TYPE_TOTALGUEST = 15;
	public static int TYPE_CARCAPACITY = 16;
	/**
	 * Set once in a constructor; the default of 0 equals TYPE_STAR.
	 */
	private int selectType = 0;
	/**
	 * Only passed on to SelectTimeWheelView, and only for TYPE_SELECT_TIME.
	 */
	private boolean isToday = false;
	/**
	 * Wheel position i maps to element i of the array for the current type; roomCapacity also
	 * serves the sport capacity, sport total guest, total guest and car capacity types.
	 */
	private int[] roomCapacity = {1, 2, 3, 4, 5, 6, 7, 8};
	private int[] offerdPlaceNumber = {1, 2, 3, 4, 5, 6, 7, 8};
	/**
	 * This list starts at 0, so it has nine items and 0 is a selectable value.
	 */
	private int[] freeBreakfastNumber = {0, 1, 2, 3, 4, 5, 6, 7, 8};
	private int[] roomToSleep = {1, 2, 3, 4, 5, 6, 7, 8};
	/**
	 * Parallel to bedTypesStr by index: position 2 shows sBedTypeKingBed and returns value 3, so
	 * both arrays must keep the same length and order.
	 */
	private int[] bedTypes = {1, 2, 3, 4, 5};
	private int[] carDoors = {2, 3, 4, 5};
	private int[] bedTypesStr = {R.string.sBedTypeTwinBed, R.string.sBedTypeQueenBed,
			R.string.sBedTypeKingBed, R.string.sBedTypeSofa, R.string.sBedTypeSuperposedBed}; 
	/**
	 * These codes are both the value returned for a pick and the suffix of the string resource
	 * name that getItemText looks up.
	 */
	private int[] barCategory = {201, 202, 203, 204, 205, 206, 207, 208};
	private int[] restaurantCategory = {101, 102, 103, 104, 105, 106, 107};
	private int[] shopTourCategory = {1, 2, 3, 4, 5, 6, 7};
	private int[] clubCategory = {301, 302, 303, 304};
	private int[] sportCategory = {401, 402, 403, 404, 405};
	/**
	 * Overwritten on each call to getDateTextInfo or getMinutes.
	 */
	private int min, hour;
	private WheelView wheelView;
	private WheelAdapter mAdapter;
	private SelectTimeWheelView selectTimeWheelView;
	private View view;
	private Context mContext;
	private RatingBar starRatingBar;
	private TextView tvStarHotel;
	/**
	 * currentColor marks the item whose text matches the centred one after a scroll; defaultColor
	 * is used for every other item.
	 */
	private int currentColor, defaultColor;
	private LinearLayout selectTimeView;
	
	/**
	 * The colours must be set before initView, because initView builds WheelAdapter, whose
	 * constructor passes both colours to its superclass; isToday stays false here.
	 */
	public HotelSharingDialog(Context context, int selectType) {
		super(context, R.style.customDialog);
		this.selectType = selectType;
		mContext = context;
		
		if(DateUtils.isDayNight())
			currentColor = Color.parseColor("#464646");
		else
			currentColor = Color.parseColor("#ffffff");
		
		defaultColor = Color.parseColor("#898989");
		
		initView();
	}
	
	/**
	 * Same as the two-argument constructor, except that isToday is stored first so initView can
	 * hand it to SelectTimeWheelView.
	 */
	public HotelSharingDialog(Context context, int selectType, boolean isToday) {
		super(context, R.style.customDialog);
		this.isToday = isToday;
		this.selectType = selectType;
		mContext = context;
		
		if(DateUtils.isDayNight())
			currentColor = Color.parseColor("#464646");
		else
			currentColor = Color.parseColor("#ffffff");
		
		defaultColor = Color.parseColor("#898989");
		
		initView();
	}
	
	private void initView() {
		Window window = this.getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setWindowAnimations(R.style.dialogAnim);
		// mContext must be an Activity, or this cast throws ClassCastException.
		WindowManager wm = ((Activity) mContext).getWindowManager();
		Display d = wm.getDefaultDisplay();
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// Sets the dialog window to the full display width, with the decor padding already zeroed
		// above.
		lp.width = d.getWidth();
		this.getWindow().setAttributes(lp);
		
		view = LayoutInflater.from(mContext).inflate(com.synoria.buz.R.layout.dialog_hotel_sharing, null);
		// Touches on the root layout go to onTouch, which dismisses the dialog on a release above
		// the content.
		view.setOnTouchListener(this);
		
		// Neither button closes the dialog here; both only forward their ids through onClick to
		// the caller's callback.
		view.findViewById(com.synoria.buz.R.id.btn_cancel).setOnClickListener(this);
		view.findViewById(com.synoria.buz.R.id.btn_ok).setOnClickListener(this);
		
		starRatingBar = (RatingBar) view.findViewById(com.synoria.buz.R.id.rating_bar_star_hotel);
		starRatingBar.setOnRatingBarChangeListener(this);
		tvStarHotel = (TextView)view.findViewById(com.synoria.buz.R.id.tv_star_hotel);
		wheelView = (WheelView) view.findViewById(com.synoria.buz.R.id.wheelview_room_capacity);

		final TextView titleTv = (TextView)view.findViewById(R.id.textview_title);
		selectTimeView = (LinearLayout)view.findViewById(com.synoria.buz.R.id.ll_select_time);
		// Only the title and the visible control depend on the type; the wheel and its adapter are
		// still set up below for every type, including TYPE_STAR and TYPE_SELECT_TIME.
		if(selectType == TYPE_ROOM_CAPACITY){
			titleTv.setText(R.string.sCapacity);
			wheelView.setVisibility(View.VISIBLE);
		}else if(selectType == TYPE_SPORT_CAPACITY){
			titleTv.setText(R.string.sCapacity);
			wheelView.setVisibility(View.VISIBLE);
		}else if(selectType == TYPE_BAR_CATEGORY){
			titleTv.setText(R.string.sCategory);
			wheelView.setVisibility(View.VISIBLE);
		}else if(selectType == TYPE_RESTAURANT_CATEGORY){
			titleTv.setText(R.string.sCategory);
			wheelView.setVisibility(View.VISIBLE);
		}else if(selectType == TYPE_SHOP_TOUR_CATEGORY){
			titleTv.setText(R.string.sCategory);
			wheelView.setVisibility(View.VISIBLE);
		}else if(selectType == TYPE_SPORT_TOTAL_GUEST){
			titleTv.setText(R.string.sCapacity);
			wheelView.setVisibility(View.VISIBLE);
		}else if(selectType == TYPE_BED_TYPE){
			titleTv.setText(R.string.sBedType);
			wheelView.setVisibility(View.VISIBLE);
		}else if(selectType == TYPE_PLACE_NUMBER){
			titleTv.setText(R.string.sOfferedPlacesNB);
			wheelView.setVisibility(View.VISIBLE);
		}else if(selectType == TYPE_BREAKFAST){
			titleTv.setText(R.string.sFreeBreakfast);
			wheelView.setVisibility(View.VISIBLE);
		}else if(selectType == TYPE_STAR){
			titleTv.setText(R.string.sStar);
			view.findViewById(com.synoria.buz.R.id.select_star_ll).setVisibility(View.VISIBLE);
		}else if(selectType == TYPE_CAR_DOOR){
			titleTv.setText(R.string.sCarDoor);
			wheelView.setVisibility(View.VISIBLE);
		}else if(selectType == TYPE_ROOM_TO_SLEEP){
			titleTv.setText(R.string.sApartmentRoomToSleep);
			wheelView.setVisibility(View.VISIBLE);
		}else if(selectType == TYPE_SELECT_TIME){

			// The time wheel is created only for this type, so selectTimeWheelView stays null for
			// every other type.
			selectTimeView.setVisibility(View.VISIBLE);
			selectTimeWheelView = new SelectTimeWheelView(mContext, isToday);
			selectTimeView.addView(selectTimeWheelView.getWheelView());
			titleTv.setText(R.string.sSelectTime);
		}else if(selectType == TYPE_SPORT){
			titleTv.setText(R.string.sSportSharing);
			wheelView.setVisibility(View.VISIBLE);
		}else if(selectType == TYPE_CLUB){
			titleTv.setText(R.string.sClubSharing);
			wheelView.setVisibility(View.VISIBLE);
		}else if(selectType == TYPE_TOTALGUEST){
			titleTv.setText(R.string.sTotalGuest);
			wheelView.setVisibility(View.VISIBLE);
		}else if(selectType == TYPE_CARCAPACITY){
			titleTv.setText(R.string.sCarCapacity);
			wheelView.setVisibility(View.VISIBLE);
		}
			
		// Styling is applied before the adapter is attached; the changing listener does nothing.
		setWheelView(wheelView);
		
		wheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				
			}
		});

		// Built after the colours are known, since the adapter constructor reads currentColor and
		// defaultColor.
		mAdapter = new WheelAdapter(mContext);
		wheelView.setViewAdapter(mAdapter);

		wheelView.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Appending an empty string turns the CharSequence label into a String, so it can
				// be compared with the text of each item view.
				String currentText = mAdapter.getItemText(wheel.getCurrentItem()) + "";
				setTextViewColor(currentText, mAdapter);
			}
		});
		
		setContentView(view);
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

		// The float rating is bucketed by upper bound: 3.5 falls in the range above 3 and up to 4
		// and shows sFourStarHotel. 0, and anything above 5, shows sNoStarHotel.
		if (rating > 0 && rating <= 1) {
			tvStarHotel.setText(R.string.sOneStarHotel);
		} else if (rating > 1 && rating <= 2) {
			tvStarHotel.setText(R.string.sTwoStarHotel);
		} else if (rating > 2 && rating <= 3) {
			tvStarHotel.setText(R.string.sThreeStarHotel);
		} else if (rating > 3 && rating <= 4) {
			tvStarHotel.setText(R.string.sFourStarHotel);
		} else if (rating > 4 && rating <= 5) {
			tvStarHotel.setText(R.string.sFiveStarHotel);
		} else {
			tvStarHotel.setText(R.string.sNoStarHotel);
		}

	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The top of poplll and the event Y are both measured in the root view's coordinates,
		// because the listener is attached to the root.
		int h = view.findViewById(com.synoria.buz.R.id.poplll).getTop();
		int y = (int) event.getY();
		// dismiss when the touch is released above the popup content
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (y < h) {
				dismiss();
			}
		}
		// Returning true consumes every touch on the root view, including those that do not
		// dismiss.
		return true;
	}
	
	/**
	 * Gets the id of the clicked button, so callers can tell btn_ok from btn_cancel.
	 */
	public interface SelectDialogCallback{
		public void onClickCallback(int viewId);
	}
	private SelectDialogCallback sdCallback;
	@Override
	public void onClick(View view) {
		// sdCallback is set only by show(SelectDialogCallback); after a plain show(), clicks do
		// nothing.
		if(sdCallback != null)
			sdCallback.onClickCallback(view.getId());
	}
	
	/**
	 * Recolours the item views by comparing their text, not their position, so any item whose
	 * label equals the centred label also gets currentColor. Each view from getTestViews must be a
	 * TextView, or the cast throws.
	 */
	private void setTextViewColor(String currentItem, WheelAdapter adapter) {
		ArrayList<View> arrayList = new ArrayList<View>();
		arrayList.addAll(adapter.getTestViews());
		
		int size = arrayList.size();
		TextView mTextView;
		String currentText;
		for (int i = 0; i < size; i++) {
			mTextView = (TextView) arrayList.get(i);
			currentText = mTextView.getText().toString();
			if(currentItem.equals(currentText))
				mTextView.setTextColor(currentColor);
			else
				mTextView.setTextColor(defaultColor);
		}
	}
	
	
	/**
	 * Uses three fully transparent shadow colours, a non-cyclic list and three visible rows, so
	 * the wheel stops at its first and last items.
	 */
	private void setWheelView(WheelView wheel) {
		wheel.setWheelBackground(R.drawable.wheel_bg);
		wheel.setShadowColor(Color.argb(0, 255, 255, 255), Color.argb(0, 255, 255, 255),
				Color.argb(0, 255, 255, 255));
		wheel.setWheelForeground(R.drawable.wheel_val);
		wheel.setCyclic(false);
		wheel.setVisibleItems(3);
	}
	
	/**
	 * Only valid for TYPE_SELECT_TIME, because selectTimeWheelView is null for other types. For
	 * example, hour 9 and minute 5 give "09:05".
	 */
	public String getDateTextInfo() {
		min = selectTimeWheelView.getMin();
		hour = selectTimeWheelView.getHour();
		StringBuilder dateTextBuffer = new StringBuilder();
		dateTextBuffer.append(pad(hour)).append(":").append(pad(min));
		return dateTextBuffer.toString();
	}
	/**
	 * Minutes since midnight: hour 9 and minute 5 give 5 + 9 * 60 = 545. Like getDateTextInfo, it
	 * needs TYPE_SELECT_TIME.
	 */
	public int getMinutes() {
		min = selectTimeWheelView.getMin();
		hour = selectTimeWheelView.getHour();
		int minutes = min + hour * 60;
		return minutes;
	}
	
	/**
	 * Left-pads single digits only, so 7 gives "07" and 12 gives "12".
	 */
	private static String pad(int c) {
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}
	
	/**
	 * Returns the label shown at the wheel's current position, such as "3 " followed by the
	 * sPeople text for a capacity type.
	 */
	public String getSelectedValue(){
		return mAdapter.getItemText(wheelView.getCurrentItem()).toString();
	}
	
	/**
	 * Returns the numeric value behind the current label; types that getItemValue does not handle
	 * give 0.
	 */
	public int getSelectedIntValue(){
		return mAdapter.getItemValue(wheelView.getCurrentItem());
	}
	
	/**
	 * Uses the same buckets as onRatingChanged, so 3.5 returns 4, and 0 or an out-of-range rating
	 * returns 0.
	 */
	public int getRatingStar(){
		float rating = starRatingBar.getRating();
		int star = 0;
		if(rating > 0 && rating <= 1){
			star = 1;
		}else if(rating > 1 && rating <= 2){
			star = 2;
		}else if(rating > 2 && rating <= 3){
			star = 3;
		}else if(rating > 3 && rating <= 4){
			star = 4;
		}else if(rating > 4 && rating <= 5){
			star = 5;
		}
		return star;
	}
	
	/**
	 * Stores the callback before showing, so the first button click already reaches it.
	 */
	public void show(SelectDialogCallback sdCallback){
		this.sdCallback = sdCallback;
		show();
	}
	
	/**
	 * An inner, non-static class, so it reads the dialog's selectType, arrays, context and colours
	 * directly. getItemText, getItemValue and getItemsCount must handle the same types with the
	 * same arrays, or an index may fall outside the array in use.
	 */
	public class WheelAdapter extends AbstractWheelTextAdapter{

		protected WheelAdapter(Context c) {
			super(c, 0,10,10,currentColor,defaultColor);
		}
		
		@Override
		protected CharSequence getItemText(int index) {
			// Builds a label from the array element at the wheel index; number types append the
			// sPeople or sCarDoor text.
			if(selectType == TYPE_ROOM_CAPACITY || selectType == TYPE_SPORT_CAPACITY || selectType == TYPE_SPORT_TOTAL_GUEST){
				return roomCapacity[index] + " " + mContext.getString(R.string.sPeople);
			}else if(selectType == TYPE_BED_TYPE){
				return mContext.getString(bedTypesStr[index]);
			}else if(selectType == TYPE_PLACE_NUMBER){
				return offerdPlaceNumber[index] + " " + mContext.getString(R.string.sPeople);
			}else if(selectType == TYPE_BREAKFAST){
				return freeBreakfastNumber[index] + " " + mContext.getString(R.string.sPeople);
			}else if(selectType == TYPE_BAR_CATEGORY){
				// Builds a resource name from the code, so index 2 looks up "sBarCategory203"
				// among the app's strings; getIdentifier returns 0 when no such name exists.
				String temp = "sBarCategory" + barCategory[index];
				int id = mContext.getResources().getIdentifier(temp, "string", mContext.getPackageName());		
				return mContext.getString(id);
			}else if(selectType == TYPE_RESTAURANT_CATEGORY){
				String temp = "sRestaurantCategory" + restaurantCategory[index];
				int id = mContext.getResources().getIdentifier(temp, "string", mContext.getPackageName());		
				return mContext.getString(id);
			}else if(selectType == TYPE_CAR_DOOR){
				return carDoors[index] + " " + mContext.getString(R.string.sCarDoor);
			}else if(selectType == TYPE_SHOP_TOUR_CATEGORY){
				String temp = "sVisitTourCategory" + shopTourCategory[index];
				int id = mContext.getResources().getIdentifier(temp, "string", mContext.getPackageName());		
				return mContext.getString(id);
			}else if(selectType == TYPE_ROOM_TO_SLEEP){
				return roomToSleep[index] + "";
			}else if(selectType == TYPE_SPORT){
				String temp = "sSportCategory" + sportCategory[index];
				int id = mContext.getResources().getIdentifier(temp, "string", mContext.getPackageName());		
				return mContext.getString(id);
			}else if(selectType == TYPE_CLUB){
				String temp = "sClubCategory" + clubCategory[index];
				int id = mContext.getResources().getIdentifier(temp, "string", mContext.getPackageName());		
				return mContext.getString(id);
			}else if(selectType == TYPE_TOTALGUEST){
				return roomCapacity[index] + " " + mContext.getString(R.string.sPeople);
			}else if(selectType == TYPE_CARCAPACITY){
				return roomCapacity[index] + " " + mContext.getString(R.string.sPeople);
			}
			// Types without a branch, such as TYPE_STAR and TYPE_SELECT_TIME,
			// fall through to here. For those types getItemsCount returns
			// 0, so the wheel has no items to show.
			return "No value at them moment";
		}
		
		/**
		 * Returns the raw array element, so for category types the caller gets the code (for
		 * example 203) rather than the displayed text.
		 */
		protected int getItemValue(int index) {
			if(selectType == TYPE_ROOM_CAPACITY || selectType == TYPE_SPORT_CAPACITY || selectType == TYPE_SPORT_TOTAL_GUEST){
				return roomCapacity[index];
			}else if(selectType == TYPE_BED_TYPE){
				return bedTypes[index];
			}else if(selectType == TYPE_PLACE_NUMBER){
				return offerdPlaceNumber[index];
			}else if(selectType == TYPE_BREAKFAST){
				return freeBreakfastNumber[index];
			}else if(selectType == TYPE_CAR_DOOR){
				return carDoors[index];
			}else if(selectType == TYPE_ROOM_TO_SLEEP){
				return roomToSleep[index];
			}else if(selectType == TYPE_SPORT){
				return sportCategory[index];
			}else if(selectType == TYPE_CLUB){
				return clubCategory[index];
			}else if(selectType == TYPE_TOTALGUEST){
				return roomCapacity[index];
			}else if(selectType == TYPE_CARCAPACITY){
				return roomCapacity[index];
			}else if(selectType == TYPE_BAR_CATEGORY){
				return barCategory[index];
			}else if(selectType == TYPE_RESTAURANT_CATEGORY){
				return restaurantCategory[index];
			}else if(selectType == TYPE_SHOP_TOUR_CATEGORY){
				return shopTourCategory[index];
			}
			return 0;
		}

		@Override
		public int getItemsCount() {
			if(selectType == TYPE_ROOM_CAPACITY || selectType == TYPE_SPORT_CAPACITY || selectType == TYPE_SPORT_TOTAL_GUEST){
				return roomCapacity.length;
			}else if(selectType == TYPE_BED_TYPE){
				return bedTypes.length;
			}else if(selectType == TYPE_PLACE_NUMBER){
				return offerdPlaceNumber.length;
			}else if(selectType == TYPE_BREAKFAST){
				return freeBreakfastNumber.length;
			}else if(selectType == TYPE_BAR_CATEGORY){
				return barCategory.length;
			}else if(selectType == TYPE_RESTAURANT_CATEGORY){
				return restaurantCategory.length;
			}else if(selectType == TYPE_CAR_DOOR){
				return carDoors.length;
			}else if(selectType == TYPE_SHOP_TOUR_CATEGORY){
				return shopTourCategory.length;
			}else if(selectType == TYPE_ROOM_TO_SLEEP){
				return roomToSleep.length;
			}else if(selectType == TYPE_SPORT){
				return sportCategory.length;
			}else if(selectType == TYPE_CLUB){
				return clubCategory.length;
			}else if(selectType == TYPE_TOTALGUEST){
				return roomCapacity.length;
			}else if(selectType == TYPE_CARCAPACITY){
				return roomCapacity.length;
			}
			return 0;
		}
		
	}
}
