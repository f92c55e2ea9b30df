/*
 * Lets the user edit a hotel search filter: a maximum search distance on a seek bar, a price range
 * on a range bar, and a set of star ratings, starting from a FilterConditionBean passed in the
 * launching intent. onCreate reads that bean into fields (loadData), wires the views and their
 * listeners (initView), then pushes the bean's values back onto the controls (initData). initData
 * needs both the views and the bean to exist, so this order is required. The listeners keep
 * maxDistance, minPrice, maxPrice, leftIndex, rightIndex and selectStar current as the user moves
 * the controls. On search these values are saved as a new DBFilterBean row, copied into the bean,
 * returned as the activity result and posted on the EventBus.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.buz.utils.Consts;
import com.synoria.db.FilterOperDb;
import com.common.db.shareDb.bean.DBFilterBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.HotelStarView;
import com.synoria.views.RangeBar.RangeBar;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

public class HotelFilterActivity extends BaseActivity implements View.OnClickListener, ChooseStarCallback {
	private SeekBar distanceSeek;
	private RangeBar priceBar;
	private TextView maxPriceTv, minPriceTv;
	private TextView distanceMaxShow, distanceMinShow;
	/**
	 * Defaults used when no bean arrives. The distance seek bar tops out at 30, and the label
	 * shows that step as "30km+".
	 */
	private int maxDistance = 30, minDistance = 0;
	private int maxPrice = 1000, minPrice = 0;
	private boolean isBuxian;
	private HotelStarView hotelStarView;
	private FilterConditionBean filterBean;
	private int cityId;
	private Context context = this;
	/**
	 * Range bar thumb positions, saved with the filter so the bar can be restored later. They stay
	 * 0 until the user moves a thumb.
	 */
	private int leftIndex = 0, rightIndex = 0;
	/**
	 * Handed to HotelStarView in initData and refilled in place by chooseStarCallback. When a bean
	 * arrives, loadData replaces it with the list the bean returns.
	 */
	List<Integer> selectStar = new LinkedList<Integer>(); 
	private TextView hotelStarTip;
	private TextView topTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_filter);
		// Null when the caller passes no "filterBean" extra; loadData then creates an empty bean.
		filterBean = (FilterConditionBean) getIntent().getSerializableExtra("filterBean");
		loadData();
		initView();
		initData();
	}

	private void loadData() {
		if(filterBean != null){
			maxDistance = filterBean.getSearchDistance();
			// A stored distance of 100 is mapped to 30, the seek bar maximum, in both the field
			// and the bean, so the bar and its label in initData agree.
			if(maxDistance == 100){
				maxDistance = 30;
				filterBean.setSearchDistance(30);
			}
			minDistance = 0;
			maxPrice = filterBean.getMaxPrice();
			minPrice = filterBean.getMinPrice();
			isBuxian = filterBean.isBuxian();
			minPrice = filterBean.getMinPrice();
			maxPrice = filterBean.getMaxPrice();
			cityId = filterBean.getCityId();
			selectStar = filterBean.getSelectStar();
		}else{
			filterBean = new FilterConditionBean();
		}
	}

	private void initView() {
		View btnBack = findViewById(com.dorlanor.R.id.btnBack);
		btnBack.setOnClickListener(this);
		topTitle = (TextView) findViewById(com.dorlanor.R.id.top_bar_title);
		topTitle.setText(com.dorlanor.R.string.sFilter);
		findViewById(com.dorlanor.R.id.viewId).setOnClickListener(this);
		findViewById(R.id.search_btn).setOnClickListener(this);
		distanceSeek = (SeekBar) findViewById(R.id.distance_seek);
		priceBar = (RangeBar) findViewById(R.id.price_seek);
		maxPriceTv = (TextView) findViewById(R.id.price_max_show);
		minPriceTv = (TextView) findViewById(R.id.price_min_show);
		distanceMaxShow = (TextView) findViewById(R.id.distance_max_show);
		distanceMinShow = (TextView) findViewById(R.id.distance_min_show);
		distanceMinShow.setText("0km");
		distanceSeek.setMax(30);
		distanceSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 0 is treated as 1, so the search radius is never zero even though the
				// thumb can rest at 0. For example, dragging to 0 gives maxDistance 1 and the
				// label "1km".
				if(progress == 0)
					progress = 1;
				maxDistance = progress;
				if(progress == 30){
					distanceMaxShow.setText(progress + "km+");	
				}else{
					distanceMaxShow.setText(progress + "km");
				}
			}
		});
		// Utils.initRangeBar returns the bar to use, so the field is reassigned from its result.
		priceBar = Utils.initRangeBar(priceBar);
		priceBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
			
			@Override
			public void onIndexChangeListener(RangeBar rangeBar,
					int leftThumbIndex, int rightThumbIndex) {
				leftIndex = leftThumbIndex;
				rightIndex = rightThumbIndex;
				// Utils.showRangebar updates both price labels for the thumb indices and returns
				// the min and max prices. The prices change only when exactly two values come
				// back; otherwise the previous ones are kept.
				List<Integer> integers = Utils.showRangebar(maxPriceTv, minPriceTv, leftThumbIndex, rightThumbIndex);
				if(integers != null && integers.size() == 2){
					minPrice = integers.get(0);
					maxPrice = integers.get(1);
				}
			}
		});
		hotelStarView = (HotelStarView) findViewById(R.id.star_view);
		hotelStarTip = (TextView) findViewById(R.id.illegeStarTip);
		
	}

	private void initData() {
		// The prices read from the bean Utils.getFilterBean returns override those taken in
		// loadData, and its thumb indices position the bar.
		filterBean = Utils.getFilterBean(filterBean, maxPriceTv);
		minPrice = filterBean.getMinPrice();
		maxPrice = filterBean.getMaxPrice();
		priceBar = Utils.initRangeBar(priceBar);
		priceBar.setThumbIndices(filterBean.getThumbLeftIndex(), filterBean.getThumbRightIndex());
		
		distanceSeek.setMax(30);
		// setProgress fires onProgressChanged when the value changes, which also updates
		// maxDistance.
		distanceSeek.setProgress(filterBean.getSearchDistance());
		if(filterBean.getSearchDistance() == 30)
			distanceMaxShow.setText(filterBean.getSearchDistance() + "km+");
		else
			distanceMaxShow.setText(filterBean.getSearchDistance() + "km");

		// Passing this registers chooseStarCallback to receive changes to the star selection.
		hotelStarView.setData(context, selectStar, this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resets the application-wide state flag however the screen closes.
		SynoriaApplication.currState = Consts.STATE_DEFAULT;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.search_btn:
			// If the star selection fails Tools.isSelectStarAvailable, the tip is shown and
			// nothing is saved or returned. chooseStarCallback hides the tip again once the
			// selection passes.
			boolean isSelectStarAvailable = Tools.isSelectStarAvailable(selectStar);
			if(!isSelectStarAvailable){
				hotelStarTip.setVisibility(View.VISIBLE);
				return;
			}
			Intent intent = new Intent();
			DBFilterBean dbFilterBean = new DBFilterBean();
			dbFilterBean.setCheckIn(filterBean.getCheckIn());
			dbFilterBean.setCheckOut(filterBean.getCheckOut());
			dbFilterBean.setCityId(cityId);
			dbFilterBean.setAdultCount(filterBean.getAdultCount());
			dbFilterBean.setChildCount(filterBean.getChildCount());
			dbFilterBean.setMaxPrice(maxPrice);
			dbFilterBean.setMinPrice(minPrice);
			// The distance range is stored in the coupon fields of DBFilterBean.
			dbFilterBean.setMaxCoupon(maxDistance);
			dbFilterBean.setMinCoupon(minDistance);
			dbFilterBean.setRoomGroup(filterBean.getRoomGroup());
			dbFilterBean.setCurrencyCode(SettingUtil.getInstance().getCurrency());
			// Stars are joined with commas and no trailing comma, so [3, 4, 5] becomes "3,4,5".
			// With no stars selected, the string is left unset.
			if(selectStar != null && selectStar.size() != 0){
				String s = "";
				for(int i = 0; i < selectStar.size(); i++){
					s += (String.valueOf(selectStar.get(i)));
					if(i != selectStar.size() - 1)
						s += ",";
				}
				dbFilterBean.setStarListStr(s);
			}
			dbFilterBean.setLeftIndex(leftIndex);
			dbFilterBean.setRightIndex(rightIndex);
			dbFilterBean.setType(2);
			FilterOperDb.getInstance().insert(dbFilterBean);
			filterBean.setMaxPrice(maxPrice);
			filterBean.setMinPrice(minPrice);
			filterBean.setSearchDistance(maxDistance);
			filterBean.setMinDiscount(minDistance);
			filterBean.setIsBuxian(isBuxian);
			filterBean.setCityId(cityId);
			filterBean.setThumbRightIndex(rightIndex);
			filterBean.setThumbLeftIndex(leftIndex);
			filterBean.setSelectStar(selectStar);
			// The updated bean goes back both as the activity result and, after finish, as an
			// EventBus event, so callers using either path see the same values.
			intent.putExtra("filterBean", filterBean);
			setResult(RESULT_OK, intent);
			finish();
			EventBus.getDefault().post(filterBean);
			break;
		// Both of these views close the screen without setting a result, leaving the caller's
		// filter as it was.
		case com.dorlanor.R.id.btnBack:
		case com.dorlanor.R.id.viewId:
			finish();
			break;
		}
	}

	@Override
	public void chooseStarCallback(List<Integer> currSelectStars) {
		// Cleared and refilled rather than replaced, so the list object handed to hotelStarView
		// stays the same one.
		selectStar.clear();
		selectStar.addAll(currSelectStars);
		boolean isSelectStarAvailable = Tools.isSelectStarAvailable(selectStar);
		if(isSelectStarAvailable)
			hotelStarTip.setVisibility(View.GONE);
	}
	
}
