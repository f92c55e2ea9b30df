/*
 * Collects hotel search criteria (location, stay dates, guests, star levels, price and distance
 * limits, sort order) and returns them to the calling screen as one JSON string. onCreate
 * registers with MapCenterLogic and reads the current position. initView then binds the views and
 * seeds the dates, and initData renders the first labels; initData reads both, so it must run
 * second. The calendar and guest pickers report back through onActivityResult, the map centre
 * through mDataChangeListener and the star view through chooseStarCallback. The search button
 * packs every field into a HotelFilterMsgBean.
 */
package com.synoria.map.logics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.buz.R;
import com.synoria.buz.utils.Consts;
import com.synoria.map.BaseActivity;
import com.synoria.map.CalendarActivity;
import com.synoria.map.ChooseStarCallback;
import com.synoria.map.HotelPeopleSetActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.CenterMapBean;
import com.synoria.map.bean.HotelFilterMsgBean;
import com.synoria.map.bean.HotelPeopleSetBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.HotelFilterDialog;
import com.synoria.views.HotelStarView;
import com.synoria.views.RangeBar.RangeBar;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

/**
 * 酒店筛选页面
 *
 */
public class HotelFilterMsgActivity extends BaseActivity implements View.OnClickListener,ChooseStarCallback {
	
	private TextView topTitle;
	private View btnBack;
	private TextView maxPriceTv;
	private TextView minPriceTv;
	private TextView maxPlaceTv;
	private TextView minPlaceTv;
	
	/**
	 * Upper price bound sent with the search; replaced by the price bar's right value whenever a
	 * thumb moves.
	 */
	private int maxPrice = 1000;

	private int minPrice = 0;

	/**
	 * Kilometres, matching the distance bar's maximum of 30, which the label shows as "30km+".
	 */
	private int maxDistance = 30;
	
	/**
	 * Search centre, read from CTopWnd at start and replaced when the map-centre listener fires;
	 * its x and y go into the result.
	 */
	private MPoint mPoint;
	private int childCount = 0;

	private int adultCount = 1;
	private SeekBar distanceBar;
	private RangeBar priceBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_filter_msg);
		// Removed again in onDestroy, so the singleton does not keep calling this activity after
		// it is gone.
		MapCenterLogic.getInstance().addListener(mDataChangeListener);
		mPoint = CTopWnd.GetPosition();
		// initView must come first because it binds the views and sets the default dates that
		// initData formats.
		initView();
		initData();
		
	}

	private TextView childTv;
	private TextView adultTv;
	/**
	 * Request code for CalendarActivity; it differs from PEOPLE_SELECT (1000), so onActivityResult
	 * can tell the two returns apart.
	 */
	private final int SET_DATE = 1;
	
	private final int SET_STAR = 2; 
	private TextView checkInTv;
	private TextView checkOutTv;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A return without an Intent leaves the current values untouched.
		if (data != null) {
			switch (requestCode) {
			case SET_DATE:
				@SuppressWarnings("unchecked")
				List<Date> dates = (List<Date>) data.getSerializableExtra("dates");
				// The calendar returns every selected day in order: the first is check-in, the
				// last is check-out, and nights are the count minus one, so three dates give 2
				// nights and the plural label.
				checkInValue = dates.get(0).getTime();
				checkInTv.setText(DateUtils.getHotelFilterStr(checkInValue));
				checkOutValue = dates.get(dates.size() - 1).getTime();
				checkOutTv.setText(DateUtils.getHotelFilterStr(checkOutValue));
				int selectDay = dates.size() - 1;
				selectDaysTv.setText(selectDay > 1 ? selectDay + " " + getString(com.dorlanor.R.string.sNights) : selectDay + " " + getString(com.dorlanor.R.string.sNight));
				selectDaysTv.setVisibility(View.VISIBLE);
				TypedArray typeArray = ThemeChangeLogic.getViewTyped(this);
				int color = checkInTv.getHintTextColors().getDefaultColor();
				checkInTv.setTextColor(color);
				checkOutTv.setTextColor(color);
				typeArray.recycle();
				break;

			case PEOPLE_SELECT:
				@SuppressWarnings("unchecked")
				List<HotelPeopleSetBean> mList = (List<HotelPeopleSetBean>) data.getSerializableExtra("people");
				
				// The returned list becomes the roomGroup string sent with the search and a count
				// pair in which index 0 is adults and index 1 is children.
				roomGroup = Tools.getRoomGroupStr(mList);
				int[] count = Tools.getChildAndAdultCount(mList);
				adultCount = count[0];
				childCount = count[1];
				adultTv.setText(adultCount+"");
				childTv.setText(childCount + "");
				break;

			default:
				break;
			}
		}
	}
	
	private void initView() {
		centerTv = (TextView) findViewById(R.id.textview_center);
		
		btnBack = findViewById(com.dorlanor.R.id.btnBack);
		topTitle = (TextView) findViewById(com.dorlanor.R.id.top_bar_title);
		topTitle.setText(com.dorlanor.R.string.sFilter);
		
		checkInTv = (TextView) findViewById(R.id.textview_checkIn);
		checkOutTv = (TextView) findViewById(R.id.textview_checkout);
		adultTv = (TextView) findViewById(com.dorlanor.R.id.txt_show_adultes_count);
		childTv = (TextView) findViewById(com.dorlanor.R.id.txt_show_child_count);
		distanceBar = (SeekBar) findViewById(R.id.place_seek);
		priceBar = (RangeBar) findViewById(R.id.price_seek);
		maxPriceTv = (TextView) findViewById(R.id.price_max_show);
		minPriceTv = (TextView) findViewById(R.id.price_min_show);
		maxPlaceTv = (TextView) findViewById(R.id.place_max_show);
		minPlaceTv = (TextView) findViewById(R.id.place_min_show);
		hotelStarTip = (TextView) findViewById(R.id.illegeStarTip);
		selectDaysTv = (TextView) findViewById(R.id.show_select_day);
		layout_popularity = (RelativeLayout) findViewById(R.id.layout_popularity);
		text_popularity = (TextView) findViewById(R.id.text_popularity);
		hotelStarView = (HotelStarView) findViewById(R.id.star_view);
		
		
		// The default stay is one night, check-in tomorrow and check-out the day after, both in
		// epoch milliseconds and keeping the current time of day.
		Date date = new Date();
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		calendar.add(Calendar.DATE, 1);
		checkInValue = calendar.getTime().getTime();
		calendar.add(Calendar.DATE, 1);
		checkOutValue = calendar.getTime().getTime();
		
		checkInTv.setText(DateUtils.getHotelFilterStr(checkInValue));
		checkOutTv.setText(DateUtils.getHotelFilterStr(checkOutValue));
		priceBar = Utils.initRangeBar(priceBar);
		priceBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {

			@Override
			public void onIndexChangeListener(RangeBar rangeBar,
					int leftThumbIndex, int rightThumbIndex) {
				// Utils.showRangebar updates the two price labels and returns [min, max] for the
				// thumb indexes; any other result leaves the previous bounds in place.
				List<Integer> integers = Utils.showRangebar(maxPriceTv, minPriceTv,
						leftThumbIndex, rightThumbIndex);
				if (integers == null || integers.size() != 2) {
					return;
				}
				minPrice = integers.get(0);
				maxPrice = integers.get(1);
			}
		});
		Utils.initRangeBarRange(priceBar);
		minPlaceTv.setText("0km");
		maxPlaceTv.setText("30km+");
		centerTv.setText(com.dorlanor.R.string.btnCurrentCar);
		clicklistener();
		
	}
	
	
	private void clicklistener() {
		findViewById(R.id.layout_center).setOnClickListener(this);
		btnBack.setOnClickListener(this);
		findViewById(R.id.choose_people_layout).setOnClickListener(this);
		findViewById(R.id.search_btn).setOnClickListener(this);
		// Max and progress are set before the listener is attached, so the starting value of 30
		// fires no onProgressChanged; maxDistance already starts at 30 to match.
		distanceBar.setMax(30);
		distanceBar.setProgress(30);
		distanceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				maxDistance = progress;
				// Only the top value gets the "+" suffix, the same as the initial "30km+" label.
				if (progress == 30) {
					maxPlaceTv.setText(progress + "km+");
				}else {
					maxPlaceTv.setText(progress + "km");
				}
			}
		});
		
		priceBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
			
			@Override
			public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex,
					int rightThumbIndex) {
				List<Integer> integers = Utils.showRangebar(maxPriceTv, minPriceTv, leftThumbIndex, rightThumbIndex);
				if (integers == null || integers.size() != 2) {
					return;
				}
				minPrice = integers.get(0);
				maxPrice = integers.get(1);
			}
		});
		findViewById(R.id.calendar).setOnClickListener(this);
		layout_popularity.setOnClickListener(this);
	}

	
	private void initData() {

		// The plural label is used only above one, so zero children reads "0" plus the singular
		// sChild.
		if (childCount > 1) {
			childTv.setText(childCount + " " + getString(com.dorlanor.R.string.sChildren));
		} else {
			childTv.setText(childCount + " " + getString(com.dorlanor.R.string.sChild));
		}
		if (adultCount > 1) {
			adultTv.setText(adultCount + " " + getString(com.dorlanor.R.string.sAdults));
		} else {
			adultTv.setText(adultCount + " " + getString(com.dorlanor.R.string.sAdult));
		}
		// The label is hidden only if a date is unset; initView sets both, so on first display the
		// nights label is shown.
		if (checkInValue == 0 || checkOutValue == 0) {
			selectDaysTv.setVisibility(View.GONE);
		} else {
			
			checkInTv.setText(DateUtils.getHotelFilterStr(checkInValue));
			checkOutTv.setText(DateUtils.getHotelFilterStr(checkOutValue));
			// Whole days between the timestamps, rounded so that a DST shift does not drop a night.
			long selectDay = DateUtils.getNights(checkInValue, checkOutValue);
			if (selectDay > 1) {
				selectDaysTv.setText(selectDay
						+ " " + getString(com.dorlanor.R.string.sNights));
			} else {
				selectDaysTv.setText(selectDay
						+ " " +  getString(com.dorlanor.R.string.sNight));
			}
		}
		// This activity is passed as the callback, so star changes reach chooseStarCallback and
		// update selectStar.
		hotelStarView.setData(context, selectStar, this);
	}
	
	/**
	 * 当前城市id
	 */
	private int cityId;

	/**
	 * 选中日期时间
	 */
	private long checkInValue;
	/**
	 * 退房日期时间
	 */
	private long checkOutValue;

	/**
	 * 隐藏或显示入住晚数
	 */
	private TextView selectDaysTv;
	/**
	 * 星级选择控件
	 */
	private HotelStarView hotelStarView;
	
	/**
	 * 隐藏或者显示请选择至少一种酒店类型
	 */
	private TextView hotelStarTip;
	/**
	 * 隐藏或者显示中心点
	 */
	private TextView centerTv;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MapCenterLogic.getInstance().removeListener(mDataChangeListener);
		// Puts back the default state, which the map-centre button changes to STATE_MAP_CENTER.
		SynoriaApplication.currState = Consts.STATE_DEFAULT;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both ids close the screen without setting a result.
		case com.dorlanor.R.id.btnBack:
		case com.dorlanor.R.id.viewId:
			this.finish();
			break;
		case R.id.layout_center: // 选择中心位置
			// The chosen centre comes back through MapCenterLogic and mDataChangeListener, so the
			// search screen is started with startActivity and no request code.
			SynoriaApplication.currState = Consts.STATE_MAP_CENTER;
			Intent mIn = new Intent(HotelFilterMsgActivity.this,SearchActivity.class);
			mIn.putExtra("isShowMapSelectedBtn", true);
			startActivity(mIn);
			break;
		case R.id.search_btn: // 开始搜索按钮
			Intent intent = new Intent();
			// The search is refused while the star selection fails Tools.isSelectStarAvailable:
			// the tip is shown and no result is set.
			boolean selectStarAvailable = Tools.isSelectStarAvailable(selectStar);
			if (!selectStarAvailable) {
				hotelStarTip.setVisibility(View.VISIBLE);
				return ;
			}
			HotelFilterMsgBean hotelFilterMsgBean = new HotelFilterMsgBean();
			hotelFilterMsgBean.setPointX(mPoint.x);
			hotelFilterMsgBean.setPointY(mPoint.y);
			hotelFilterMsgBean.setCheckIn(checkInValue);
			hotelFilterMsgBean.setCheckOut(checkOutValue);
			// Stars are joined with commas, so [3, 5] gives "3,5" and an empty list gives an empty
			// string.
			String starStr = "";
			if (selectStar != null && selectStar.size() != 0) {
				for (int i = 0; i < selectStar.size(); i++) {
					starStr += String.valueOf(selectStar.get(i));
					if (i != selectStar.size() -1) {
						starStr += ",";
					}
				}
			}
			hotelFilterMsgBean.setSelectStar(starStr);
			hotelFilterMsgBean.setRoomGroup(roomGroup);
			hotelFilterMsgBean.setMinPrice(minPrice);
			hotelFilterMsgBean.setMaxPrice(maxPrice);
			// The minimum distance is always 0; only the upper bound comes from the distance bar.
			hotelFilterMsgBean.setMinDistance(0);
			hotelFilterMsgBean.setMaxDistance(maxDistance);
			hotelFilterMsgBean.setSortType(sortType);
			hotelFilterMsgBean.setCurrencyCode(SettingUtil.getInstance().getCurrency());
			hotelFilterMsgBean.setType("msg_type_list_hotel");
			Gson gson = new Gson();
			String json = gson.toJson(hotelFilterMsgBean);
			// The caller receives the whole filter as one JSON string under "hotelfilter", with
			// RESULT_OK.
			intent.putExtra("hotelfilter",json);
			setResult(Activity.RESULT_OK,intent);
			this.finish();
			break;
		case R.id.calendar:
			Intent calender = new Intent(this, CalendarActivity.class);
			Bundle bundle = new Bundle();
			// The current dates are passed so the calendar opens on the existing stay.
			bundle.putSerializable("firstdate", new Date(checkInValue));
			bundle.putSerializable("lastdate", new Date(checkOutValue));
			calender.putExtras(bundle);
			startActivityForResult(calender, SET_DATE);
			
			break;
		case R.id.choose_people_layout:
			Intent peopleIntent = new Intent(this, HotelPeopleSetActivity.class);
			// The current roomGroup is expanded back into the list that the people screen edits.
			peopleIntent.putExtra("list", (Serializable) Tools.getPeoleListByRooms(roomGroup));
			startActivityForResult(peopleIntent, PEOPLE_SELECT);
			break;
		case R.id.layout_popularity:
			// A new dialog is built on each tap; every option sets the label and the sortType code
			// listed on that field, and cancel only dismisses it.
			hotelFilterDialog = new HotelFilterDialog(context);
			hotelFilterDialog.setOnDialogClickListener(new HotelFilterDialog.OnDialogClickListener() {
				
				@Override
				public void onDialogClick(int id) {
					switch (id) {
					case R.id.ll_popular:
						//热门
						text_popularity.setText(com.dorlanor.R.string.sPopularity);
						sortType = 0;
						hotelFilterDialog.dismiss();
						break;
					case R.id.ll_rank:
						//排名
						text_popularity.setText(com.dorlanor.R.string.sRank);
						hotelFilterDialog.dismiss();
						sortType = 1;
						break;
					case R.id.ll_hotel_nearby:
						//离我最近
						text_popularity.setText(com.dorlanor.R.string.sNearby);
						hotelFilterDialog.dismiss();
						sortType = 2;
						break;
					case R.id.ll_name:
						//名称
						text_popularity.setText(com.dorlanor.R.string.sNameAToZ);
						sortType = 7;
						hotelFilterDialog.dismiss();
						break;
					case R.id.ll_coupon:
						//促销
						text_popularity.setText(com.dorlanor.R.string.sDiscount);
						sortType = 3;
						hotelFilterDialog.dismiss();
						break;
					case R.id.ll_price_high:
						//价格从低到高
						text_popularity.setText(com.dorlanor.R.string.sPriceLowToHigh);
						sortType = 4;
						hotelFilterDialog.dismiss();
						break;
					case R.id.ll_price_low:
						//价格从高到低
						text_popularity.setText(com.dorlanor.R.string.sPriceHighToLow);
						sortType = 5;
						hotelFilterDialog.dismiss();
						break;
					case R.id.ll_star:
						//星级
						text_popularity.setText(com.dorlanor.R.string.sStar);
						sortType = 6;
						hotelFilterDialog.dismiss();
						break;
					case com.dorlanor.R.id.cancel:
						hotelFilterDialog.dismiss();
						break;

					}
				}
			});
			hotelFilterDialog.show();
			break;
		}
	
	}

	/**
	 * 所有选中的星级
	 */
	List<Integer> selectStar = new LinkedList<Integer>();
	
	@Override
	public void chooseStarCallback(List<Integer> currSelectStars) {
		
		// Copies the contents instead of keeping the caller's list, so the search button always
		// reads this same list object.
		selectStar.clear();
		selectStar.addAll(currSelectStars);
		
	}
	
	private Context context = this;

	private TextView text_popularity;

	private RelativeLayout layout_popularity;
	
	private HotelFilterDialog hotelFilterDialog;
	
	/**
	 * Starts as "1" and is sent unchanged until the people screen returns a new value.
	 */
	private String roomGroup = "1";
	
	/**
	 * 0 popular, 1 rank, 2 nearby, 3 discount, 4 and 5 price, 6 star, 7 name.
	 */
	private int sortType = 0;
	
	private final int PEOPLE_SELECT = 1000;
	
	
	/**
	 * Receives the centre picked after the map-centre button opens the search screen.
	 */
	private DataChangeListener mDataChangeListener = new DataChangeListener() {
		
		@Override
		public void onChange(Object o) {
			// Expects MapCenterLogic to notify with a CenterMapBean, since any other type fails
			// the cast. The point is written back to CTopWnd, the same source onCreate reads.
			SynoriaApplication.currState = Consts.STATE_DEFAULT;
			CenterMapBean bean = (CenterMapBean)o;
			mPoint = bean.mPoint;
			CTopWnd.SetPosition(mPoint.x, mPoint.y);
			centerTv.setText(bean.centerMapName);
		}
	};
	
}
