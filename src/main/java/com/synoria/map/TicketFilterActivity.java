/*
 * Collects ticket-search filters and returns them to the caller: a discount floor, a price range,
 * the people count, a check-in date, a map center and an admin area. getIntentData copies a
 * serialized FilterConditionBean into fields, initView finds and wires the widgets, and initData
 * fills them in. onCreate must run these in that order because initData writes into views that
 * initView looks up. Map-center changes arrive through a listener registered with MapCenterLogic.
 * Native lookups run on SynoriaApplication.zorroHandler and report back to the UI thread as
 * mHandler messages. Search requires a date, stores a DBFilterBean, writes the fields back into
 * the bean and finishes with RESULT_OK.
 */
package com.synoria.map;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.buz.R;
import com.synoria.buz.utils.Consts;
import com.synoria.db.FilterOperDb;
import com.synoria.jnibean.AdminInfo;
import com.synoria.map.bean.CenterMapBean;
import com.common.db.shareDb.bean.DBFilterBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.logics.DataChangeListener;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.RangeBar.RangeBar;
import com.synoria.views.SelectAdminDialog;
import com.synoria.views.SelectDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TicketFilterActivity extends BaseActivity implements View.OnClickListener {
	private SeekBar zheSeek;
	
	private TextView priceMinPercent;
	private TextView priceMaxPercent;
	private TextView maxDiscountTv;
	private TextView minDiscountTv;
	private RangeBar priceSeek;
	private  TextView peopleTv;

	private int peopleCount;
	private int cityId;
	
	/**
	 * Discount bounds copied from the bean; once zheSeek moves, minPercent becomes its progress (0
	 * to 50) and maxPercent is pinned to 50.
	 */
	private int minPercent = 0;
	private int maxPercent = 100;
	/**
	 * Price bounds are replaced in initData by Utils.getFilterBean and again by Utils.showRangebar
	 * whenever the range-bar thumbs move.
	 */
	private int pMaxPrice = 0;
	private int pMinPrice = 0;
	private TextView checkInTv;
	private TextView topTitle;
	private TextView centerTv;
	private TextView adminTv;
	private View adminLayout;
	private MPoint mPoint;
	/**
	 * Check-in date in epoch milliseconds; 0 means no date has been chosen, and that blocks the
	 * search button.
	 */
	private long checkInValue;
	
	private FilterConditionBean filterBean;
	private SelectDialog dateDialog;
	/**
	 * Picks the date label in initView and the record type (3 or 4) stored on search.
	 */
	private boolean isTrip=false;
	/**
	 * Set on the zorroHandler thread when the admin levels differ, then read and cleared on the UI
	 * thread by SET_ADMIN.
	 */
	private boolean bChangeAdmin=false;
	private AdminInfo[] adminInfos;
	private SelectAdminDialog adminDialog;
	private AdminInfo selectAdminInfo;

	private SelectDialog peopleDialog;
	private DataChangeListener mDataChangeListener = new DataChangeListener() {

		@Override
		public void onChange(Object o) {
			SynoriaApplication.currState=Consts.STATE_DEFAULT;
			final CenterMapBean bean = (CenterMapBean) o;
			// mPoint may be null if the incoming bean carried none, and then it counts as moved. The
			// center-change flag is true only when the point really moved.
			if (mPoint != null && mPoint.equals(bean.mPoint)) {
				filterBean.setCenterChange(false);
			} else {
				filterBean.setCenterChange(true);
				mPoint = bean.mPoint;
				filterBean.setmPoint(mPoint);
				CTopWnd.SetPosition(mPoint.x, mPoint.y);
			}
			// The native queries run on zorroHandler, not the UI thread; views are touched only
			// after SET_ADMIN reaches mHandler.
			SynoriaApplication.zorroHandler.post(new Runnable() {

				@Override
				public void run() {
					cityId = CTopWnd.GetCityIdByPosition(mPoint.x, mPoint.y);
					AdminInfo[] newAdminInfo = CTopWnd.GetAdminLevels();
					// Arrays.equals compares element by element with AdminInfo.equals, and two
					// null arrays count as equal, so no change is signalled.
					bChangeAdmin=!Arrays.equals(newAdminInfo, adminInfos);
					adminInfos = newAdminInfo;
					if (adminInfos == null || adminInfos.length == 0) {
						selectAdminInfo = null;
					}else {
						selectAdminInfo = adminInfos[0];
					}
					mHandler.sendEmptyMessage(SET_ADMIN);
				}
			});
			// The name label is updated at once, before the posted lookups finish.
			centerTv.setText(bean.centerMapName);
		}
	};
	/**
	 * Last thumb indices reported by the range-bar listener; they stay 0 unless that listener
	 * fires, and are written into the bean on search.
	 */
	private int leftIndex=0;
	private int rightIndex=0;
	
	private final int SET_NEARBY_TITLE = 1;//获取位置回调
	private final int SET_ADMIN=2;
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// msg.obj is the center name that getCenterName resolved on the worker thread.
			case SET_NEARBY_TITLE:
				centerTv.setText((String) msg.obj);
				break;
			case SET_ADMIN:
				// This hides the row when the list becomes empty and shows it again when a later
				// list is non-empty.
				if(bChangeAdmin){
					if(adminInfos==null||adminInfos.length==0){
						adminLayout.setVisibility(View.GONE);
					}else{
						adminLayout.setVisibility(View.VISIBLE);
						// Any changed list resets the selection to its first level and drops the
						// earlier choice.
						selectAdminInfo=adminInfos[0];
						filterBean.setSelectAdmin(selectAdminInfo);
						if(selectAdminInfo!=null&&selectAdminInfo.m_sAdminName!=null){
							adminTv.setText(selectAdminInfo.m_sAdminName);
						}
					}
				}
				// Cleared so that a later SET_ADMIN with an unchanged list leaves the row as it
				// is.
				bChangeAdmin=false;
				break;

			default:
				break;
			}
		};
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_filter);
		getIntentData();
		initView();
		initData();
	}

	/**
	 * On zorroHandler, sets the search center and current admin from the point, then sends the
	 * resolved center name to mHandler.
	 */
	private void getCenterName(final MPoint mPoint) {
		SynoriaApplication.zorroHandler.post(new Runnable() {
			public void run() {
				CTopWnd.SetSearchCenter(mPoint.x, mPoint.y);
				CTopWnd.SetCurAdmin(mPoint.x, mPoint.y);
				mHandler.sendMessage(mHandler.obtainMessage(
						SET_NEARBY_TITLE,
						CTopWnd.GetSearchCenterName()));
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addListener in initData, so MapCenterLogic no longer calls into this activity
		// and its views once it is destroyed.
		MapCenterLogic.getInstance().removeListener(mDataChangeListener);
		SynoriaApplication.currState=Consts.STATE_DEFAULT;
	}
	
	/**
	 * With no bean in the intent, a fresh FilterConditionBean supplies the defaults; a people
	 * count of 0 is treated as unset and becomes 2.
	 */
	private void getIntentData(){
		Intent intent=getIntent();
		filterBean=(FilterConditionBean) intent.getSerializableExtra("filterBean");
		if(filterBean==null){
			filterBean=new FilterConditionBean();
		}
		isTrip=intent.getBooleanExtra("isTrip",false);
		pMinPrice = filterBean.getMinPrice();
		pMaxPrice = filterBean.getMaxPrice();
		maxPercent=filterBean.getMaxDiscount();
		minPercent=filterBean.getMinDiscount();
		peopleCount=filterBean.getPeopleCount();
		if(peopleCount == 0){
			peopleCount = 2;
		}
		cityId = filterBean.getCityId();
		mPoint = filterBean.getmPoint(); 
		checkInValue = filterBean.getCheckIn();
		selectAdminInfo=filterBean.getSelectAdmin();
		adminInfos=filterBean.getAdminInfos();
	}
	private void initData() {
		MapCenterLogic.getInstance().addListener(mDataChangeListener);
		
		minDiscountTv.setText(minPercent+"%");
		zheSeek.setProgress(minPercent);
		priceMinPercent.setText(""+pMinPrice);

		// Uses the seek listener's format: a floor of 10 shows ">-10%", a floor of 0 shows ">0%".
		if(filterBean.getMinDiscount()!=0){
			minDiscountTv.setText(">-"+filterBean.getMinDiscount()+"%");
		}else{
			minDiscountTv.setText(">"+filterBean.getMinDiscount()+"%");
		}
		// The bean may be replaced here, so the price bounds are read again from the returned one.
		filterBean=Utils.getFilterBean(filterBean, priceMaxPercent);
		pMaxPrice=filterBean.getMaxPrice();
		pMinPrice=filterBean.getMinPrice();
		
		priceSeek=Utils.initRangeBar(priceSeek);
		priceSeek.setThumbIndices(filterBean.getThumbLeftIndex(), filterBean.getThumbRightIndex());
		// The "count space label" format is what the people case in onClick parses back.
		peopleTv.setText(peopleCount + " " + getString(com.dorlanor.R.string.sPeople));
		if(checkInValue !=0){
			checkInTv.setText(DateUtils.getTimeStr(checkInValue, "dd-MM-yyyy"));
		}
		
		// A stored center name is reused; otherwise, given a point, the name is resolved
		// asynchronously.
		if(filterBean.getCenterName() != null){
			centerTv.setText(filterBean.getCenterName());
		}else{
			if(mPoint != null){
				getCenterName(mPoint);
			}
		}
		// The admin row is hidden when there are no levels; otherwise it shows the stored
		// selection.
		if(adminInfos==null||adminInfos.length==0){
			adminLayout.setVisibility(View.GONE);
		}else{
			if(selectAdminInfo!=null&&selectAdminInfo.m_sAdminName!=null){
				adminTv.setText(selectAdminInfo.m_sAdminName);
			}
		}

	}

	private void initView() {
		adminTv = (TextView) findViewById(R.id.textview_admin);
		adminLayout = findViewById(R.id.layout_admin);
		adminLayout.setOnClickListener(this);
		
		centerTv = (TextView) findViewById(R.id.textview_center);
		findViewById(R.id.layout_center).setOnClickListener(this);
		
		peopleTv = (TextView) findViewById(R.id.txt_show_people_count);
		checkInTv = (TextView) findViewById(R.id.show_date);
		// Until a date is chosen, the date view shows a prompt string for trip or attraction.
		if (isTrip) {
			checkInTv.setText(com.dorlanor.R.string.sTravelDate);
		} else {
			checkInTv.setText(com.dorlanor.R.string.sAttractionCheckIn);
		}
		topTitle = (TextView) findViewById(com.dorlanor.R.id.top_bar_title);
		topTitle.setText(com.dorlanor.R.string.sFilter);
		maxDiscountTv = (TextView) findViewById(R.id.zhe_max_show);
		maxDiscountTv.setText("-50%");
		minDiscountTv = (TextView) findViewById(R.id.zhe_min_show);
		priceMinPercent = (TextView) findViewById(R.id.price_min_show);
		priceMaxPercent = (TextView) findViewById(R.id.price_max_show);
		findViewById(com.dorlanor.R.id.viewId).setOnClickListener(this);

		zheSeek = (SeekBar) findViewById(R.id.zhe_kou_seek);
		// A range of 0 to 50 matches the fixed "-50%" maximum label.
		zheSeek.setMax(50);
		priceSeek = (RangeBar) findViewById(R.id.price_seek);
		priceSeek.setTickHeight(0f);
		zheSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Any movement pins maxPercent to 50 and replaces the value that came from the
				// bean.
				maxPercent=50;
				minPercent=progress;
				if(minPercent!=0){
					minDiscountTv.setText(">-"+minPercent+"%");
				}else{
					minDiscountTv.setText(">"+minPercent+"%");
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
		});
		Utils.initRangeBar(priceSeek);
		priceSeek.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
			@Override
			public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
				leftIndex=leftThumbIndex;
				rightIndex=rightThumbIndex;
				// Utils.showRangebar updates both labels and returns [min, max]; for any other
				// result the previous prices stay.
				List<Integer> integers=Utils.showRangebar(priceMaxPercent, priceMinPercent, leftThumbIndex, rightThumbIndex);
				if(integers!=null&&integers.size()==2){
					pMinPrice=integers.get(0);
					pMaxPrice=integers.get(1);
				}
			}
		});
		Calendar.getInstance();
		findViewById(com.dorlanor.R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.searchBtn).setOnClickListener(this);
		findViewById(R.id.calendar_layout).setOnClickListener(this);
		findViewById(R.id.people_layout).setOnClickListener(this);
		
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case com.dorlanor.R.id.btnBack:
		case com.dorlanor.R.id.viewId:
			finish();
			break;
		case R.id.layout_center:
			// The state marks a pending center pick; the listener resets it to the default when
			// the chosen center arrives.
			SynoriaApplication.currState = Consts.STATE_MAP_CENTER;
			Intent mIn = new Intent(TicketFilterActivity.this, SearchActivity.class);
			mIn.putExtra("isShowMapSelectedBtn", true);
			startActivity(mIn);
			break;
		case R.id.layout_admin:
			adminDialog = new SelectAdminDialog(this, adminInfos);
			adminDialog.setSelectAdmin(selectAdminInfo);
			adminDialog.showDialog(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					// position indexes adminInfos directly, so the dialog's rows must keep the
					// array's order.
					selectAdminInfo=adminInfos[position];
					filterBean.setSelectAdmin(selectAdminInfo);
					adminTv.setText(selectAdminInfo.m_sAdminName);
					adminDialog.dismiss();
				}

			});
			break;
		case R.id.calendar_layout:
			// Request code 100 is the one onActivityResult checks.
			Intent calendarIntent=new Intent(this, TripCalendarActivity.class);
			calendarIntent.putExtra("date", new Date(checkInValue));
			startActivityForResult(calendarIntent, 100);
			break;
		case R.id.people_layout:
			peopleDialog = new SelectDialog(TicketFilterActivity.this,SelectDialog.STYLE_PEOPLE,12);

			// Reads the current count back from the label by taking the text before its first
			// space: "2 People" gives 2.
			peopleDialog.setCurrentItem(Integer.parseInt(peopleTv.getText().toString().substring(0, peopleTv.getText().toString().indexOf(" "))),0);
			peopleDialog.showDialog(new SelectDialog.SelectDialogCallback() {
				@Override
				public void onClickCallback(int id) {
					if(id==R.id.btn_ok){
						peopleTv.setText(peopleDialog.getPeopelInfo());
						peopleCount=peopleDialog.getPeopleCount();
						filterBean.setPeopleCount(peopleCount);
						peopleDialog.dismiss();
					}else if(id==R.id.btn_cancel) {
						peopleDialog.dismiss();
					}
				}
			});
			break;
		case R.id.searchBtn:
			// With no date, search stops and the date label turns red; onActivityResult restores
			// the normal color.
			if(checkInValue==0){
				checkInTv.setTextColor(getResources().getColor(com.dorlanor.R.color.red));
				return;
			}

			DBFilterBean dbFilterBean=new DBFilterBean();
			dbFilterBean.setCheckIn(checkInValue);
			dbFilterBean.setCityId(cityId);
			dbFilterBean.setAdultCount(peopleCount);
			if (isTrip) {
				dbFilterBean.setType(3);
			} else {
				dbFilterBean.setType(4);
			}
			// The record is inserted before the result is returned; type 3 marks a trip and 4
			// anything else.
			FilterOperDb.getInstance().insert(dbFilterBean);

			Intent intent=new Intent();
			filterBean.setMaxDiscount(maxPercent);
			filterBean.setMinDiscount(minPercent);
			filterBean.setMaxPrice(pMaxPrice);
			filterBean.setMinPrice(pMinPrice);
			filterBean.setmPoint(mPoint);
			filterBean.setCheckIn(checkInValue);
			// The center name saved is whatever the label currently shows, whether it came from
			// the bean, getCenterName or the listener.
			filterBean.setCenterName(centerTv.getText().toString());
			filterBean.setCityId(cityId);
			filterBean.setAdminInfos(adminInfos);
			filterBean.setSelectAdmin(selectAdminInfo);
			filterBean.setThumbRightIndex(rightIndex);
			filterBean.setThumbLeftIndex(leftIndex);
			intent.putExtra("filterBean", filterBean);
			setResult(RESULT_OK,intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (dateDialog != null && dateDialog.isShowing()) {
			dateDialog.setWindow(this);
		}
		if (peopleDialog != null && peopleDialog.isShowing()) {
			peopleDialog.setWindow(this);
		}
		if (adminDialog != null && adminDialog.isShowing()) {
			adminDialog.setWindow(this);
		}
	};
	public static final int INTENT_COUPON = 1;
	public static final int INTENT_TICKET = 2;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request 100 is handled; the "date" extra must be a Date, and it is
		// shown as dd-MM-yyyy.
		if(resultCode==RESULT_OK&&requestCode==100){
			checkInValue=((Date)data.getSerializableExtra("date")).getTime();
			checkInTv.setText(new SimpleDateFormat("dd-MM-yyyy").format(checkInValue));
			// Resets the text to the hint's default color, which undoes the red set by the search
			// check.
			int color=checkInTv.getHintTextColors().getDefaultColor();
			checkInTv.setTextColor(color);
		}
	}

}
