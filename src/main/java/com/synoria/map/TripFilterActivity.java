/*
 * Reads the incoming filter in loadData, shows it in initView, and lets the user change it through
 * a date picker activity, a people dialog, a discount seek bar and a price range bar. The seek
 * bar, range bar and date picker only update this activity's fields, which onClick copies into the
 * bean when search is pressed; the people dialog writes its counts into the bean at once.
 * Meanwhile onCreate posts a search-center lookup to SynoriaApplication.zorroHandler whose title
 * text reaches the screen through mHandler.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.LocomotionFilterBean;
import com.synoria.bean.MPoint;
import com.synoria.buz.R;
import com.synoria.buz.utils.Consts;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.views.RangeBar.RangeBar;
import com.synoria.views.SelectDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Edits the FilterConditionBean received as "filterBean" (dates, guests, price and discount) and
 * returns it as "filterBean" when search is pressed, with the caller's "requestCode" extra as the
 * result code (RESULT_OK for 1000 or without one).
 */
public class TripFilterActivity extends BaseActivity implements View.OnClickListener {
	private TextView showPreWeek;
	private TextView showLatWeek;
	private TextView showPreDate;
	private TextView showLatDate;
	private RelativeLayout calendar;
	private RelativeLayout choosePeopleLayout;
	private RelativeLayout chooseDateLayout;
	private RelativeLayout chooseStarLayout;
	private List<Date> dates;
	private Intent calender;
	private RangeBar priceSeek;
	private boolean isUp;
	private int highStar;
	private int lowStar;
	public static int RESULT_CODE;
	private int requestCode;
	private int filterBeanAdultsCount;
	private int filterBeanChildsCount;
	private TextView showAdultsCount;
	private TextView showChilsCount;
	private int adultsNewValue;
	private int childsNewValue;

	private int mYear;
	private int mMonth;
	private int mDay;
	private int mWeek;
	private TextView dividerTextView;
	private View showOnMap;
	private String adult;
	private String adults;
	private String child;
	private String children;

	Calendar dateStart = Calendar.getInstance();
	private boolean isBuxian;
	private TextView topTitle;
	private FilterConditionBean filterBean;

	private List<Integer> currSelectStars = new ArrayList<Integer>();
	/**
	 * Check-in and check-out as epoch milliseconds; a 0 from the bean means unset, and initView
	 * then falls back to initData's tomorrow and day-after range.
	 */
	private long endDateMillion;
	private long startDateMillion;

	private TextView showSelectStar;

	private SeekBar zheKouSeek;

	private TextView showMaxPrice;

	private TextView showMaxZhekou;

	private TextView showMinPrice;

	private TextView showMinZheKou;

	/**
	 * Discount bounds in percent; only minPercent is changed here, by the seek bar, while
	 * maxPercent keeps the bean's value.
	 */
	private int maxPercent = 100;

	private int minPercent = 0;

	private int maxPrice = 0;

	private int minPrice = 0;
	private Date firstdate;
	private Date lastdate;

	private Bundle bundle = new Bundle();

	/**
	 * Nights shown; the default of one matches initData's one-day range, and a date pick sets it
	 * to the picked list size minus one.
	 */
	private int selectDay = 1;

	private Context context = this;

	private SelectDialog adultDialog;

	private TextView showSelectDay;

	private final int SET_NEARBY_TITLE = 1;

	private TextView nearbyTitleView;

	/**
	 * Built as a field on the main thread, so handleMessage runs there; the message is handled
	 * only after onCreate returns, when initView has already set nearbyTitleView.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SET_NEARBY_TITLE:
					nearbyTitleView.setText((String) msg.obj);
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tirp_filter);
		// The position and search-center calls run on zorroHandler; only the formatted title
		// string comes back through mHandler.
		SynoriaApplication.zorroHandler.post(new Runnable() {

			@Override
			public void run() {
				MPoint zpoint = CTopWnd.GetPosition();
				CTopWnd.SetSearchCenter(zpoint.x, zpoint.y);
				CTopWnd.SetCurAdmin(zpoint.x, zpoint.y);
				String nearBy = Tools.formateString(com.dorlanor.R.string.sSearchAroundxxx,
						new String[] { CTopWnd.GetSearchCenterName() });
				mHandler.sendMessage(mHandler.obtainMessage(SET_NEARBY_TITLE,
						nearBy));
			}
		});

		// loadData must run before initView, which displays the counts, dates and discount it has
		// read.
		loadData();

		initView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (adultDialog != null) {
			adultDialog.setWindow(context);
		}

	}

	private void loadData() {
		filterBean = (FilterConditionBean) getIntent().getSerializableExtra(
				"filterBean");
		requestCode = getIntent().getIntExtra("requestCode", RESULT_OK);
		// With no bean every field keeps its default: zero counts and dates, discount 0 to 100,
		// prices 0.
		if (filterBean != null) {
			filterBeanAdultsCount = filterBean.getAdultCount();
			filterBeanChildsCount = filterBean.getChildCount();

			startDateMillion = filterBean.getCheckIn();
			endDateMillion = filterBean.getCheckOut();
			maxPercent = filterBean.getMaxDiscount();
			minPercent = filterBean.getMinDiscount();

			maxPrice = filterBean.getMaxPrice();
			minPrice = filterBean.getMinPrice();
			isBuxian = filterBean.isBuxian();
			minPrice = filterBean.getMinPrice();
			maxPrice = filterBean.getMaxPrice();

			selectLocomotionss = filterBean.getLocomotionFilterBeanList();

		}

	}

	private void initView() {
		View backView = this.findViewById(com.dorlanor.R.id.btnBack);
		backView.setOnClickListener(this);
		topTitle = (TextView) this.findViewById(com.dorlanor.R.id.title);
		nearbyTitleView = (TextView) findViewById(com.dorlanor.R.id.nearby_title);
		topTitle.setText(com.dorlanor.R.string.sFilter);
		showOnMap = findViewById(com.dorlanor.R.id.map_btn);
		showOnMap.setVisibility(View.GONE);

		this.findViewById(com.dorlanor.R.id.viewId).setOnClickListener(this);
		showPreDate = (TextView) findViewById(com.dorlanor.R.id.show_pre_date);
		showLatDate = (TextView) findViewById(com.dorlanor.R.id.show_lat_date);
		showPreWeek = (TextView) findViewById(R.id.show_pre_week);
		showLatWeek = (TextView) findViewById(R.id.show_lat_week);

		choosePeopleLayout = (RelativeLayout) findViewById(R.id.choose_people_layout);
		choosePeopleLayout.setOnClickListener(this);

		showAdultsCount = (TextView) findViewById(com.dorlanor.R.id.txt_show_adultes_count);
		showChilsCount = (TextView) findViewById(com.dorlanor.R.id.txt_show_child_count);
		showSelectStar = (TextView) findViewById(R.id.txt_cuisines_select);

		View searchBtn = findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(this);
		zheKouSeek = (SeekBar) findViewById(R.id.coupon_seek);
		priceSeek = (RangeBar) findViewById(R.id.price_seek);

		showMaxPrice = (TextView) findViewById(R.id.price_max_show);
		showMinPrice = (TextView) findViewById(R.id.price_min_show);

		showMaxZhekou = (TextView) findViewById(R.id.coupon_max_show);
		showMinZheKou = (TextView) findViewById(R.id.coupon_min_show);
		showSelectDay = (TextView) findViewById(R.id.show_select_day);

		zheKouSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Example: progress 3 shows and keeps 0%, progress 4 shows 4%.
				minPercent = progress;
				// values below 4% snap to zero
				if (minPercent < 4) {
					minPercent = 0;
				}
				showMinZheKou.setText(minPercent + "%");

			}
		});

		priceSeek = Utils.initRangeBar(priceSeek);
		

		priceSeek.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
			@Override
			public void onIndexChangeListener(RangeBar rangeBar, int nLeftThumbIndex, int nRightThumbIndex) {
				// The thumb indices are kept for search, where they become the bean's thumb
				// indices; prices are taken only when Utils.showRangebar returns exactly two
				// values, min first.
				leftIndex = nLeftThumbIndex;
				rightIndex = nRightThumbIndex;
				List<Integer> priceList = Utils.showRangebar(showMaxPrice, showMinPrice, nLeftThumbIndex, nRightThumbIndex);
				if (priceList != null && priceList.size() == 2) {
					minPrice = priceList.get(0);
					maxPrice = priceList.get(1);
				}
			}
		});

		// The plural label is used only above one, so 0 and 1 get the singular label; the leading
		// number and space are what the people dialog later parses back.
		if (filterBeanChildsCount > 1) {
			showChilsCount.setText(filterBeanChildsCount + " "
					+ getString(com.dorlanor.R.string.sChildren));
		} else {
			showChilsCount.setText(filterBeanChildsCount + " "
					+ getString(com.dorlanor.R.string.sChild));
		}
		if (filterBeanAdultsCount > 1) {
			showAdultsCount.setText(filterBeanAdultsCount + " "
					+ getString(com.dorlanor.R.string.sAdults));
		} else {
			showAdultsCount.setText(filterBeanAdultsCount + " "
					+ getString(com.dorlanor.R.string.sAdult));
		}

		// Both dates must be set to be shown; if either is 0, initData replaces both with tomorrow
		// and the day after.
		if (startDateMillion != 0 && endDateMillion != 0) {
			Date checkInDate = new Date(startDateMillion);
			firstdate = checkInDate;
			SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
			SimpleDateFormat sdf = new SimpleDateFormat("E", Tools.getAppLocale());
			String preDateWeek = sdf.format(checkInDate);
			String preDate = formatter.format(checkInDate);

			showPreDate.setText(preDate);
			showPreWeek.setText(preDateWeek);

			Date checkDate = new Date(endDateMillion);
			lastdate = checkDate;
			String lastDateWeek = sdf.format(checkDate);
			String lastDate = formatter.format(checkDate);
			showLatWeek.setText(lastDateWeek);
			showLatDate.setText(lastDate);

		} else {
			initData();
		}

		if (selectDay > 1) {
			showSelectDay.setText(selectDay + getString(com.dorlanor.R.string.sNights));
		} else {
			showSelectDay.setText(selectDay + getString(com.dorlanor.R.string.sNight));
		}

		// After Utils.getFilterBean the returned bean's price bounds replace those read in
		// loadData, and its thumb indices position the range bar.
		filterBean = Utils.getFilterBean(filterBean, showMaxPrice);

		maxPrice = filterBean.getMaxPrice();
		minPrice = filterBean.getMinPrice();

		priceSeek = Utils.initRangeBar(priceSeek);
		priceSeek.setThumbIndices(filterBean.getThumbLeftIndex(), filterBean.getThumbRightIndex());
		zheKouSeek.setProgress(minPercent);
		showMinZheKou.setText(minPercent + "%");
		showMaxZhekou.setText("100%");

		calendar = (RelativeLayout) findViewById(R.id.calendar);
		calendar.setOnClickListener(this);

	}

	/**
	 * Defaults to a one-night stay from tomorrow: run on the 10th, check-in is the 11th and
	 * check-out the 12th; both millisecond fields are set too, so search sends these dates.
	 */
	private void initData() {
		Date dateTo = new Date();
		Calendar cal = new GregorianCalendar();
		cal.setTime(dateTo);
		cal.add(Calendar.DAY_OF_MONTH, 1);
		firstdate = cal.getTime();
		cal.add(Calendar.DAY_OF_MONTH, 1);
		lastdate = cal.getTime();

		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy",
				Tools.getAppLocale());
		SimpleDateFormat sdf = new SimpleDateFormat("E", Tools.getAppLocale());
		String datePre = formatter.format(firstdate);
		showPreWeek.setText(sdf.format(firstdate));
		String dateLast = formatter.format(lastdate);
		showLatWeek.setText(sdf.format(lastdate));
		showLatDate.setText(dateLast);

		// For request code 1000 the check-in date text is left unset, while its weekday and the
		// check-out texts are still shown.
		if (requestCode != 1000) {
			showPreDate.setText(datePre);
		}
		adult = getResources().getString(com.dorlanor.R.string.sAdult);
		adults = getResources().getString(com.dorlanor.R.string.sAdults);
		child = getResources().getString(com.dorlanor.R.string.sChild);
		children = getResources().getString(com.dorlanor.R.string.sChildren);

		startDateMillion = firstdate.getTime();
		endDateMillion = lastdate.getTime();
	}

	/**
	 * A null result, e.g. a cancelled picker, changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		switch (requestCode) {
		case SET_DATE:
			// The first returned date becomes check-in and the last check-out, so the list must
			// hold at least one date.
			dates = (List<Date>) data.getSerializableExtra("dates");
			SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy", Tools.getAppLocale());
			SimpleDateFormat sdfWeek = new SimpleDateFormat("E", Tools.getAppLocale());

			firstdate = dates.get(0);
			startDateMillion = firstdate.getTime();
			String firstWeek = sdfWeek.format(firstdate);
			String first = sdfDate.format(firstdate);

			lastdate = dates.get(dates.size() - 1);
			endDateMillion = lastdate.getTime();
			String lastWeek = sdfWeek.format(lastdate);
			String last = sdfDate.format(lastdate);

			showPreDate.setText(first);
			showLatDate.setText(last);
			showPreWeek.setText(firstWeek);
			showLatWeek.setText(lastWeek);

			// Nights are dates minus one: three dates, the 11th to the 13th, give two nights and
			// the plural label; a single date gives zero nights.
			selectDay = dates.size() - 1;

			if (selectDay > 1) {
				showSelectDay.setText(selectDay + " "
						+ getString(com.dorlanor.R.string.sNights));
			} else {
				showSelectDay.setText(selectDay + " "
						+ getString(com.dorlanor.R.string.sNight));
			}
			break;
		default:
			break;
		}

	}

	/**
	 * They stay 0 unless the range bar listener fires, and are written to the bean as thumb
	 * indices on search.
	 */
	private int leftIndex = 0;
	private int rightIndex = 0;
	/**
	 * Not reassigned anywhere here, so search always marks all locomotion types as selected.
	 */
	private boolean isSelectAll = true;

	private List<LocomotionFilterBean> selectLocomotionss;
	/**
	 * Request code for the date picker, matched in onActivityResult.
	 */
	private final int SET_DATE = 1;
	private final int SET_LOCOMOTION = 2;

	@Override
	public void onClick(View v) {
		// The intent is built on every click but started only for the calendar row.
		calender = new Intent(this, CalendarActivity.class);
		switch (v.getId()) {

		case R.id.calendar:
			// The current range is passed so the picker can preselect it; the shared bundle is
			// reused on each tap, replacing both keys.
			bundle.putSerializable("firstdate", firstdate);
			bundle.putSerializable("lastdate", lastdate);
			calender.putExtras(bundle);
			startActivityForResult(calender, SET_DATE);
			break;
		case R.id.search_btn:
			Intent intent = new Intent();
			// The edited values are copied into the received bean right before it is returned; the
			// people counts were already set by the dialog callback.
			filterBean.setCheckIn(startDateMillion);
			filterBean.setCheckOut(endDateMillion);
			filterBean.setMaxPrice(maxPrice);
			filterBean.setMinPrice(minPrice);
			filterBean.setMaxDiscount(maxPercent);
			filterBean.setMinDiscount(minPercent);
			filterBean.setIsBuxian(isBuxian);
			filterBean.setSelectedAllLocomotion(isSelectAll);
			filterBean.setThumbLeftIndex(leftIndex);
			filterBean.setThumbRightIndex(rightIndex);
			filterBean.setLocomotionFilterBeanList(selectLocomotionss);
			intent.putExtra("filterBean", filterBean);

			if (requestCode == 1000) {
				setResult(RESULT_OK, intent);
			} else {
				setResult(requestCode, intent);
			}
			finish();

			break;

		// These close without setResult, so the caller gets RESULT_CANCELED with no bean.
		case com.dorlanor.R.id.viewId:
		case com.dorlanor.R.id.btnBack:
			finish();
			break;
		case R.id.choose_people_layout:

			// A new dialog is made on each tap and starts from the displayed counts: a text of 2,
			// a space and the label yields 2, so each text must begin with its number and a space.
			adultDialog = new SelectDialog(context,
					SelectDialog.STYLE_ADULT_CHILD);
			// counts are the leading numbers of the displayed "N label" texts
			adultDialog.setCurrentItem(
					Integer.parseInt(showAdultsCount.getText().toString()
							.substring(0, showAdultsCount.getText().toString().indexOf(" "))), Integer.parseInt(showChilsCount.getText().toString()
							.substring(0, showChilsCount.getText().toString().indexOf(" "))));
			adultDialog
					.showDialog(new SelectDialog.SelectDialogCallback() {

						@Override
						public void onClickCallback(int id) {
							// OK updates the labels, the fields and the bean together; cancel only
							// dismisses, leaving all of them unchanged.
							if (id == R.id.btn_ok) {
								showAdultsCount.setText(adultDialog
										.getAdultInfo());
								showChilsCount.setText(adultDialog
										.getChildInfo());
								filterBeanChildsCount = adultDialog
										.getChildCount();
								filterBeanAdultsCount = adultDialog
										.getAdultCount();
								filterBean.setAdultCount(filterBeanAdultsCount);
								filterBean.setChildCount(filterBeanChildsCount);
								adultDialog.dismiss();
							} else if(id == R.id.btn_cancel){
								adultDialog.dismiss();
							}

						}
					});

			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared application state to Consts.STATE_DEFAULT whenever this screen is
		// destroyed.
		SynoriaApplication.currState = Consts.STATE_DEFAULT;
	}
}
