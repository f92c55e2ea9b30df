/*
 * Header for the booking and trip main page: a photo sized to 16:9 of the screen width, above
 * groups of shortcut buttons. The photo and every button route clicks to onClick, which forwards
 * the clicked id to a MainPageClickBack. setLayoutType chooses which button groups are visible, so
 * callers set the callback and layout type after construction. Until then, clicks are dropped and
 * all groups keep their inflated visibility.
 */
package com.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.common.callback.MainPageClickBack;
import com.common.utils.CommonConstant;
import com.common.utils.R;
import com.common.utils.tools.CommonTools;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;

public class BookingTripTopView extends LinearLayout implements View.OnClickListener
{

	private Context mContext;
	private LayoutInflater mInflater;
	private SimpleDraweeView topPhotoImage;
	private MainPageClickBack clickBack;
	private  View tripView1,bookingView,buzzView,tripView2;
	/**
	 * Holds the last value given to setLayoutType.
	 */
	int layoutType; 
	
	public BookingTripTopView(Context context) {
		super(context);
		initView(context);
	}

	public BookingTripTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public BookingTripTopView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}
	
	/**
	 * All three constructors come here, so the header is inflated and wired once per instance.
	 */
	public void initView(Context context){
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		View view = mInflater.inflate(R.layout.common_top_view, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		topPhotoImage = (SimpleDraweeView)  view.findViewById(R.id.book_trip_top_photo);
		// Height follows a 9/16 ratio with integer division: a 1080-pixel-wide screen gives
		// 1080*9/16 = 607.
		int imageHeight = CommonTools.getScreenWidth(mContext)*9/16;
		ViewGroup.LayoutParams imageParam = topPhotoImage.getLayoutParams();
		imageParam.height = imageHeight;
		topPhotoImage.setLayoutParams(imageParam);
		topPhotoImage.setOnClickListener(this);
		view.findViewById(R.id.my_trip_btn).setOnClickListener(this);
		view.findViewById(R.id.travel_book_btn).setOnClickListener(this);
		view.findViewById(R.id.diy_tour_btn).setOnClickListener(this);
		view.findViewById(R.id.sightseeing_btn).setOnClickListener(this);
		view.findViewById(R.id.sleep_btn).setOnClickListener(this);
		view.findViewById(R.id.restaurant_btn).setOnClickListener(this);
		view.findViewById(R.id.visit_btn).setOnClickListener(this);
		view.findViewById(R.id.shopping_btn).setOnClickListener(this);
		view.findViewById(R.id.hotel_btn).setOnClickListener(this);
		// ll_trip_sharing is a layout rather than a button, but it is wired the same way.
		view.findViewById(R.id.ll_trip_sharing).setOnClickListener(this);
		view.findViewById(R.id.attrcation_btn).setOnClickListener(this);
		view.findViewById(R.id.todo_list_btn).setOnClickListener(this);
		view.findViewById(R.id.tour_btn).setOnClickListener(this);
		// These four groups are kept in fields so setLayoutType can switch them without searching
		// the view tree again.
		tripView1 = view.findViewById(R.id.ll_trip_1);
		tripView2 = view.findViewById(R.id.ll_trip_2);
		bookingView = view.findViewById(R.id.ll_booking);
		buzzView = view.findViewById(R.id.ll_buzz);
		addView(view);
	}

	/**
	 * Skips loading if the image view is missing; defaultResource is handed to the loader along
	 * with the URL.
	 */
	public void setTopPhoto(String imageUrl , int defaultResource){
		
		if (topPhotoImage != null) {
			ImageLoader.loadImage(topPhotoImage, imageUrl, defaultResource);
		}
	}
	
	/**
	 * Loads a drawable resource instead of a URL, with the same null check.
	 */
	public void setDefaultPhoto(int picId){
		if (topPhotoImage != null) {
			ImageLoader.loadDrawable(topPhotoImage, picId);
		}
	}
	
	/**
	 * Clicks reach the page only after this is called; BookingTripMainView sets it with each photo
	 * change.
	 */
	public void setClickBack(MainPageClickBack clickBack) {
		this.clickBack = clickBack;
	}
	
	/**
	 * Trip type shows both trip rows, booking type shows only the booking row, and buzz type shows
	 * only the buzz row. Any other value leaves visibility as it was but is still stored.
	 */
	public void setLayoutType(int layoutType){
		this.layoutType = layoutType;
		switch (layoutType) {
		case CommonConstant.TRIP_TOP_VIEW_TYPE:
			tripView1.setVisibility(View.VISIBLE);
			tripView2.setVisibility(View.VISIBLE);
			bookingView.setVisibility(View.GONE);
			buzzView.setVisibility(View.GONE);
			break;
		case CommonConstant.BOOKING_TOP_VIEW_TYPE:
			bookingView.setVisibility(View.VISIBLE);
			tripView1.setVisibility(View.GONE);
			tripView2.setVisibility(View.GONE);
			buzzView.setVisibility(View.GONE);
			break;
		case CommonConstant.BUZZ_TOP_VIEW_TYPE:
			tripView1.setVisibility(View.GONE);
			tripView2.setVisibility(View.GONE);
			bookingView.setVisibility(View.GONE);
			buzzView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Each known id is passed back unchanged with 0 as the second argument; clicks on ids not
	 * listed here, or any click before setClickBack, are ignored.
	 */
	@Override
	public void onClick(View v) {
		if (clickBack != null) {
			if (v.getId() == R.id.book_trip_top_photo) {
				clickBack.clickBack(R.id.book_trip_top_photo, 0);
			}else if (v.getId() == R.id.my_trip_btn ) {
				clickBack.clickBack(R.id.my_trip_btn, 0);
			}else if(v.getId() == R.id.travel_book_btn){
				clickBack.clickBack(R.id.travel_book_btn, 0);
			}else if(v.getId() == R.id.diy_tour_btn){
				clickBack.clickBack(R.id.diy_tour_btn, 0);
			}else if(v.getId()==R.id.sightseeing_btn){
				clickBack.clickBack(R.id.sightseeing_btn, 0);
			}else if(v.getId()==R.id.sleep_btn){
				clickBack.clickBack(R.id.sleep_btn, 0);
			}else if(v.getId()==R.id.restaurant_btn){
				clickBack.clickBack(R.id.restaurant_btn, 0);
			}else if(v.getId()==R.id.visit_btn){
				clickBack.clickBack(R.id.visit_btn, 0);
			}else if(v.getId()==R.id.shopping_btn){
				clickBack.clickBack(R.id.shopping_btn, 0);
			}else if(v.getId()==R.id.ll_trip_sharing){
				clickBack.clickBack(R.id.ll_trip_sharing, 0);
			}else if(v.getId()==R.id.hotel_btn){
				clickBack.clickBack(R.id.hotel_btn, 0);
			}else if(v.getId()==R.id.attrcation_btn){
				clickBack.clickBack(R.id.attrcation_btn, 0);
			}else if(v.getId()==R.id.todo_list_btn){
				clickBack.clickBack(R.id.todo_list_btn, 0);
			}else if(v.getId()==R.id.tour_btn){
				clickBack.clickBack(R.id.tour_btn, 0);
			}
		}
	}
}
