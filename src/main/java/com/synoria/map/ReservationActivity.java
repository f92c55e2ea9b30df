/*
 * Shows the bookable products or rooms of one place passed in through the launching Intent, and
 * lets the user change the date and party filters before opening a product. onCreate reads the
 * Intent into productIntentBean and filterConditionBean, initView and initHeadView wire up the
 * views and the list header, and initData fills the adapter. For hotel-type places, rooms are
 * split into pay-now and pay-later lists, and bPayNow picks which list the adapter shows and which
 * list click positions index. Filter screens report back through onActivityResult into
 * setDateAndPeople, which stores changed hotel filters, posts a FilterChangeBean on EventBus and
 * calls getExpediaAvailableRoom to reload the rooms asynchronously. A draggable floating button is
 * kept inside the bounds reported by CustomRelativeLayout.
 */
package com.synoria.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.buz.R;
import com.synoria.buz.login.activitys.UserAgreementActivity;
import com.synoria.db.CartOperDb;
import com.synoria.db.FilterOperDb;
import com.synoria.map.adapters.ProductAdapter;
import com.synoria.map.bean.CartBean;
import com.common.db.shareDb.bean.DBFilterBean;
import com.synoria.map.bean.FilterChangeBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.HotelPeopleSetBean;
import com.synoria.map.bean.HotelRoomCallBackBean;
import com.synoria.map.bean.ProductIntentBean;
import com.synoria.map.logics.HotelLogic;
import com.synoria.utils.CartUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.Tools;
import com.synoria.views.AddCountView;
import com.synoria.views.CustomRelativeLayout;
import com.synoria.views.HotelPaySelectView;
import com.synoria.views.SelectDialog;
import com.synoria.views.SwipeBackActivity;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 预定界面
 *
 */
public class ReservationActivity extends SwipeBackActivity implements
		OnClickListener {

	private Context mContext;

	private ListView productListView;

	private ProductAdapter productAdapter;

	/**
	 * Every product from the Intent or the last successful reload; hotel-type clicks index
	 * payNowList or payLaterList instead, so positions always match the list the adapter was
	 * given.
	 */
	private List<POIDetailBookInfoBean> productList;

	private TextView preDateTv;
	private TextView nextDateTv;
	private TextView childTv;
	private TextView adultTv;
	private LinearLayout filterLayout;
	private ImageView childImage;
	private TextView lineTv;
	private TextView reservationTv;
	private HotelPaySelectView paySelectView;

	private ProductIntentBean productIntentBean;

	private FilterConditionBean filterConditionBean;
	private DBFilterBean dbFilterBean;

	private View loadingView;

	private View loadFailView;

	private View noVacancyView;

	private String checkInStructionStr;

	private int cityId;

	/**
	 * Bounds used to clamp the dragged floating button, filled by the size listener set in
	 * initView.
	 */
	private int screenWidth;
	private int screenHeight;

	/**
	 * Pay mode currently shown; it starts from the Intent and may be flipped by initData, the pay
	 * selector or a room reload.
	 */
	private boolean bPayNow;
	/**
	 * Both pay lists are cleared before each reload and then replaced whole by the lists from
	 * HotelRoomCallBackBean.
	 */
	private List<POIDetailBookInfoBean> payNowList = new ArrayList<POIDetailBookInfoBean>();
	private List<POIDetailBookInfoBean> payLaterList = new ArrayList<POIDetailBookInfoBean>();
	private View headView;
	public ImageButton alertWinImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reservation);
		mContext = this;
		// Must run before initView, because initView and initHeadView read
		// productIntentBean.poiRecommendedType.
		getIntentData();
		initView();
		initData();
	}

	/**
	 * Shows the floating button with one of two partner drawables and makes it draggable. A tap,
	 * meaning a gesture that moved no more than 5 px on each axis, opens UserAgreementActivity.
	 */
	public void showFloatButton(final boolean bExpedia) {
		alertWinImg = (ImageButton) findViewById(R.id.alert_window_imagebtn);
		alertWinImg.setVisibility(View.VISIBLE);
		alertWinImg.setBackgroundResource(bExpedia ? R.drawable.partner_expedia
				: R.drawable.partner_viator);
		alertWinImg.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// The raw press point is kept twice: lastX/lastY for the per-move delta, and
					// downX/downY to tell a tap from a drag on release.
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();// 记录按下的X,Y坐标
					downX = lastX;
					downY = lastY;
					break;
				case MotionEvent.ACTION_MOVE:
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;
					// Shifts the view by the distance moved since the last event, then clamps each
					// edge to the screen while keeping the width and height. Example: left 10,
					// width 60, dx -30 gives left -20, which is clamped to left 0 and right 60.
					int left = v.getLeft() + dx;
					int top = v.getTop() + dy;
					int right = v.getRight() + dx;
					int bottom = v.getBottom() + dy;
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
						top = bottom - v.getHeight();
					}
					// lastX/lastY are refreshed after each move so the next delta is relative, not
					// measured from the press point.
					v.layout(left, top, right, bottom);
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					int x = (int) (event.getRawX() - downX);
					int y = (int) (event.getRawY() - downY);
					// Example: released 3 px right and 4 px down of the press point counts as a
					// tap; 6 px on either axis counts as a drag.
					if (Math.abs(x) <= 5 && Math.abs(y) <= 5) {
						clickormove = true;
					} else {
						clickormove = false;
					}

					// Pins the current position into 60dp layout params, so the next layout pass
					// keeps the button where it was dropped instead of moving it back to its XML
					// position.
					alertImgBtnParams = new RelativeLayout.LayoutParams(Tools
							.dip2px(ReservationActivity.this, 60), Tools
							.dip2px(ReservationActivity.this, 60));
					alertImgBtnParams.leftMargin = v.getLeft();
					alertImgBtnParams.topMargin = v.getTop();
					Debuglog.i("buttonmargin", "onTounch leftMargin="
							+ v.getLeft() + ",topMargin=" + v.getTop());

					alertImgBtnParams.setMargins(v.getLeft(), v.getTop(), 0, 0);
					v.setLayoutParams(alertImgBtnParams);
					break;
				}
				// Returning false leaves the event to the view's own handling, which is what later
				// calls the click listener below.
				return false;
			}

		});
		alertWinImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// clickormove was set on ACTION_UP just before this click is delivered, so a drag
				// that ends on the button does not open the screen.
				if (clickormove) {
					Intent intent = new Intent(ReservationActivity.this,
							UserAgreementActivity.class);
					// The type extra, 5 or 6, follows the same flag that chose the drawable.
					intent.putExtra("type", bExpedia ? 5 : 6);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Largest margins that keep the 60dp button inside the layout; set by the size listener and
	 * applied after configuration changes.
	 */
	private int maxLeftMargin;
	private int maxTopMargin;
	private int lastX, lastY;
	private int downX, downY;
	private boolean clickormove;
	private RelativeLayout.LayoutParams alertImgBtnParams;

	/**
	 * Requires the productIntentBean extra, which is dereferenced at once. For hotel-type places,
	 * a stored filter record for this city with type 2 replaces the date and party values in
	 * filterConditionBean.
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		productIntentBean = (ProductIntentBean) intent
				.getSerializableExtra("productIntentBean");
		checkInStructionStr = intent.getStringExtra("checkInStructionStr");
		filterConditionBean = productIntentBean.filterBean;
		cityId = productIntentBean.cityId;
		bPayNow = productIntentBean.bPayNow;
		if (Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)) {
			dbFilterBean = FilterOperDb.getInstance().getRecord(cityId, 2);
			if (dbFilterBean != null) {
				filterConditionBean.setDbFilterBean(dbFilterBean);
			}
		}
	}

	/**
	 * An absent or empty product array hides the list and the pay selector and returns early,
	 * before any adapter or listener is set. Otherwise the array is copied into a mutable
	 * ArrayList.
	 */
	private void initData() {
		if (productIntentBean != null && productIntentBean.bookInfoBeans != null
				&& productIntentBean.bookInfoBeans.length != 0) {
			productList = new ArrayList<POIDetailBookInfoBean>(Arrays.asList(productIntentBean.bookInfoBeans));
		} else {
			productListView.setVisibility(View.GONE);
			paySelectView.setVisibility(View.GONE);
			return;
		}

		if (productList.size() > 0) {
			if (Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)) {
				// A room with both rate kinds goes into both lists; a room with neither goes into
				// none.
				for (int i = 0; i < productList.size(); i++) {
					POIDetailBookInfoBean poiDetailBookInfoBean = productList.get(i);
					if (poiDetailBookInfoBean.getRateInfoBean(true) != null) {
						payNowList.add(poiDetailBookInfoBean);
					}
					if (poiDetailBookInfoBean.getRateInfoBean(false) != null) {
						payLaterList.add(poiDetailBookInfoBean);
					}
				}
				// only one pay mode has rooms: switch to it so its rooms are shown
				if ((bPayNow ? payNowList : payLaterList).size() == 0
						&& (bPayNow ? payLaterList : payNowList).size() != 0) {
					bPayNow = !bPayNow;
					paySelectView.setPayStatus(bPayNow);
				}
				if (bPayNow) {
					productAdapter = new ProductAdapter(mContext, payNowList);
					if (payNowList.size() == 0) {
						noVacancyView.setVisibility(View.VISIBLE);
						productListView.setVisibility(View.GONE);
					}
				} else {
					productAdapter = new ProductAdapter(mContext, payLaterList);
					if (payLaterList.size() == 0) {
						noVacancyView.setVisibility(View.VISIBLE);
						productListView.setVisibility(View.GONE);
					}
				}
				// The selector only makes sense when both modes have rooms, so it is hidden if
				// either list is empty.
				if (payNowList.size() == 0 || payLaterList.size() == 0) {
					paySelectView.setVisibility(View.GONE);
				} else {
					paySelectView.setVisibility(View.VISIBLE);
				}
				productAdapter.setbPayNow(bPayNow);
			} else {
				productAdapter = new ProductAdapter(mContext, productList);
			}
			productAdapter.setProductIntentBean(productIntentBean);
			productListView.setVisibility(View.VISIBLE);
			productAdapter.setHotelId(productIntentBean.expediaBookingId);
			productAdapter.setPoiType(productIntentBean.poiRecommendedType);
			productListView.setAdapter(productAdapter);
			// The same list choice as the adapter's is used to resolve position, so a click maps
			// to the row the user sees.
			productAdapter.setOnItemViewClickListerner(new ProductAdapter.OnItemViewClickListerner() {
				@Override
				public void viewClick(int position, boolean bButton) {
					if (productList == null || productList.size() == 0) {
						return;
					}
					POIDetailBookInfoBean poiDetailBookInfoBean;
					if (Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)) {
						if (bPayNow) {
							poiDetailBookInfoBean = payNowList.get(position);
						} else {
							poiDetailBookInfoBean = payLaterList.get(position);
						}
					} else {
						poiDetailBookInfoBean = productList.get(position);
					}

					Intent intent = new Intent();

					// The button with a non-empty booking id opens the price display. Otherwise, a
					// flagged room with no check-in date turns the date labels red as a prompt
					// instead of opening details.
					if (bButton && !TextUtils.isEmpty(poiDetailBookInfoBean.m_sBookingId)) {
						intent.setClass(mContext, ViatorPriceDisplayActivity.class);
						intent.putExtra("productCode", poiDetailBookInfoBean.m_sBookingId);
						intent.putExtra("tripName", poiDetailBookInfoBean.m_PartnerName);
						intent.putExtra("pictureId", poiDetailBookInfoBean.m_lBigPicId);
						intent.putExtra("path", poiDetailBookInfoBean.m_sZipFullPath);
						startActivity(intent);
					} else {
						if (poiDetailBookInfoBean.m_bIsExpedia && filterConditionBean.getCheckIn() == 0) {
							preDateTv.setTextColor(getResources().getColor(
									com.dorlanor.R.color.red));
							nextDateTv.setTextColor(getResources().getColor(
									com.dorlanor.R.color.red));
						} else {
							intent.setClass(mContext, ProductDetailActivity.class);
							// The chosen bean travels inside productIntentBean, so
							// ProductDetailActivity gets both the filter and the selected item.
							productIntentBean.currBookInfoBean = poiDetailBookInfoBean;
							intent.putExtra("productIntentBean", productIntentBean);
							intent.putExtra("position", position);
							startActivity(intent);
						}
					}
				}
			});
			productAdapter.setOnCountChangedListener(new ProductAdapter.OnCountChangedListener() {
				@Override
				public void countChange(AddCountView addCountView, POIDetailBookInfoBean infoBean, CartBean cartBean, int showCount, boolean bSubTract) {
					// With no check-in date, the count is written back to the view and the bean
					// from showCount and bSubTract. Example: showCount 2 with bSubTract true sets
					// 1.
					if (infoBean.m_bIsExpedia && filterConditionBean.getCheckIn() == 0) {
						preDateTv.setTextColor(getResources().getColor(
								com.dorlanor.R.color.red));
						nextDateTv.setTextColor(getResources().getColor(
								com.dorlanor.R.color.red));
						int realNum = bSubTract ? showCount - 1 : showCount + 1;
						addCountView.setCount(realNum);
						infoBean.m_nSelectCount = realNum;
					} else {
						if (Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)) {
							// For hotel-type places, the cart entry is labelled type 1 with the
							// place title and keeps the room bean.
							cartBean.setType(1);
							cartBean.setName(productIntentBean.title);
							cartBean.poiDetailBookInfoBean = infoBean;
						}
					}
				}
			});
		} else {
			productListView.setVisibility(View.GONE);
		}

		// The filter header is hidden with no filter. Restaurants skip this whole block, so their
		// header gets no values or click handlers here.
		if (filterConditionBean == null) {
			filterLayout.setVisibility(View.GONE);
		} else if (filterConditionBean != null
				&& !Constant.IsRecom_RESTAURANT(productIntentBean.poiRecommendedType)) {
			// Hotels show the header; attractions and trips keep the layout's own visibility;
			// every other type hides it.
			if (Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)) {
				filterLayout.setVisibility(View.VISIBLE);
			} else if (!Constant.IsRecom_ATTRACTION(productIntentBean.poiRecommendedType)
				&& productIntentBean.origPoitype != Constant.POI_TYPE_TRIP) {
				filterLayout.setVisibility(View.GONE);
			}

			// Placeholder string ids used when no date is chosen yet; 0 means the label already
			// holds a formatted date.
			int preResId = 0, lasResId = 0;
			if (Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)) {
				if (filterConditionBean.getCheckIn() == 0) {
					preResId = com.dorlanor.R.string.sHotelCheckIn;
					lasResId = com.dorlanor.R.string.sHotelCheckOut;
				} else {
					preDateTv.setText(DateUtils.longToStr(filterConditionBean.getCheckIn(), DateUtils.TIME_FORMAT_TWO));
					nextDateTv.setText(DateUtils.longToStr(filterConditionBean.getCheckOut(), DateUtils.TIME_FORMAT_TWO));
				}
				adultTv.setText("" + filterConditionBean.getAdultCount());
				childTv.setText("" + filterConditionBean.getChildCount());

			} else if (Constant.IsRecom_RESTAURANT(productIntentBean.poiRecommendedType)) {
				if (filterConditionBean.getCheckIn() == 0) {
					preResId = com.dorlanor.R.string.sRestaurantCheckIn;
				} else {
					preDateTv.setText(DateUtils.longToStr(filterConditionBean.getCheckIn(), DateUtils.TIME_FORMAT_ONE));
				}
				adultTv.setText("" + filterConditionBean.getPeopleCount());
			} else if (Constant.IsRecom_ATTRACTION(productIntentBean.poiRecommendedType)) {
				if (filterConditionBean.getCheckIn() == 0) {
					preResId = com.dorlanor.R.string.sAttractionCheckIn;
				} else {
					preDateTv.setText(DateUtils.longToStr(filterConditionBean.getCheckIn(), DateUtils.TIME_FORMAT_TWO));
				}
				adultTv.setText("" + filterConditionBean.getPeopleCount());
			} else if (productIntentBean.origPoitype == Constant.POI_TYPE_TRIP) {
				if (filterConditionBean.getCheckIn() == 0) {
					preResId = com.dorlanor.R.string.sTravelDate;
				} else {
					preDateTv.setText(DateUtils.longToStr(filterConditionBean.getCheckIn(), DateUtils.TIME_FORMAT_TWO));
				}
				adultTv.setText("" + filterConditionBean.getPeopleCount());
			}
			if (preResId != 0) {
				preDateTv.setText(preResId);
			}
			if (lasResId != 0) {
				nextDateTv.setText(lasResId);
			}
			// Hotels open CalendarActivity with the current check-in and check-out as Dates, and
			// non-restaurant types open TripCalendarActivity. Both results return through
			// onActivityResult under their request codes.
			findViewById(com.dorlanor.R.id.layout_filter_date)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									CalendarActivity.class);
							if (Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)){
								Bundle bundle = new Bundle();
								bundle.putSerializable("firstdate", new Date(
										filterConditionBean.getCheckIn()));
								bundle.putSerializable("lastdate", new Date(
										filterConditionBean.getCheckOut()));
								intent.putExtras(bundle);
								((Activity) mContext).startActivityForResult(
										intent, HOTEL_FILTER);
							} else if (Constant.IsRecom_RESTAURANT(productIntentBean.poiRecommendedType)) {
								final SelectDialog dateDialog = new SelectDialog(
										mContext, SelectDialog.STYLE_DATE_WITHOUT_NOW);
								dateDialog
										.showDialog(new SelectDialog.SelectDialogCallback() {
											@Override
											public void onClickCallback(int resId) {
												if (resId == R.id.btn_ok) {
													preDateTv.setText(DateUtils
															.longToStr(
																	dateDialog.getDateTime(),
																	DateUtils.TIME_FORMAT_TWO));
													filterConditionBean
															.setCheckIn(dateDialog
																	.getDateTime());
												}
												dateDialog.dismiss();
											}
										});
							} else {
								Intent intent2 = new Intent(mContext,
										TripCalendarActivity.class);
								intent2.putExtra("date", new Date(
										filterConditionBean.getCheckIn()));
								((Activity) mContext).startActivityForResult(
										intent2, TICKET_FILTER);
							}
						}
					});
			findViewById(com.dorlanor.R.id.layout_filter_people)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Hotels edit per-room parties in HotelPeopleSetActivity, starting
							// from the stored room group string; other types pick one head count
							// in a dialog, which is saved and shown only on OK.
							if (Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)) {
								Intent intent = new Intent(mContext,
										HotelPeopleSetActivity.class);
								intent.putExtra("list",
										(Serializable) Tools.getPeoleListByRooms(filterConditionBean
												.getRoomGroup()));
								((Activity) mContext).startActivityForResult(
										intent, PEOPLE_SELECT);
							} else {
								final SelectDialog peopleDialog = new SelectDialog(
										mContext, SelectDialog.STYLE_PEOPLE, 12);
								peopleDialog.setCurrentItem(
										filterConditionBean.getPeopleCount(), 0);
								peopleDialog
										.showDialog(new SelectDialog.SelectDialogCallback() {
											@Override
											public void onClickCallback(int resId) {
												if (resId == R.id.btn_ok) {
													int peopleCount = peopleDialog
															.getPeopleCount();
													filterConditionBean
															.setPeopleCount(peopleCount);
													adultTv.setText(""
															+ peopleDialog
																	.getPeopleCount());
												}
												peopleDialog.dismiss();
											}
										});
							}
						}
					});

		}
	}

	/**
	 * Needs productIntentBean already read from the Intent.
	 */
	private void initView() {
		TextView topBarTitleTv = (TextView) findViewById(com.dorlanor.R.id.top_bar_title);
		if (Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)) {
			topBarTitleTv.setText(com.dorlanor.R.string.sRoomBooking);
		} else {
			topBarTitleTv.setText(com.dorlanor.R.string.sShop);
		}
		findViewById(com.dorlanor.R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.textview_total);
		// productListView must be assigned before initHeadView, which adds the header to it.
		productListView = (ListView) findViewById(R.id.listview_product);
		initHeadView();

		loadingView = findViewById(com.dorlanor.R.id.progress_img);
		loadFailView = findViewById(R.id.textview_load_failed);
		loadFailView.setOnClickListener(this);
		noVacancyView = findViewById(R.id.textview_no_vacancy);

		// Each size change records the new bounds and the largest margins that still fit the 60dp
		// button, for dragging and for onConfigurationChanged.
		CustomRelativeLayout customRelativeLayout = (CustomRelativeLayout) findViewById(com.dorlanor.R.id.fragment_layout);
		customRelativeLayout
				.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
					@Override
					public void onSizeChanged(int w, int h, int oldw, int oldh) {
						screenWidth = w;
						screenHeight = h;
						maxLeftMargin = w - Tools.dip2px(ReservationActivity.this, 60);
						maxTopMargin = h - Tools.dip2px(ReservationActivity.this, 60);
					}
				});
	}

	/**
	 * Builds the list header holding the filter row and the pay selector, and decides from the
	 * place type whether the floating button and the selector appear.
	 */
	private void initHeadView() {
		headView = LayoutInflater.from(mContext).inflate(
				R.layout.headview_reservation, null);
		preDateTv = (TextView) headView
				.findViewById(com.dorlanor.R.id.show_pre_date);
		nextDateTv = (TextView) headView
				.findViewById(com.dorlanor.R.id.show_lat_date);
		adultTv = (TextView) headView
				.findViewById(com.dorlanor.R.id.txt_show_adultes_count);
		childTv = (TextView) headView
				.findViewById(com.dorlanor.R.id.txt_show_child_count);
		filterLayout = (LinearLayout) headView
				.findViewById(com.dorlanor.R.id.filter_layout);
		lineTv = (TextView) headView.findViewById(com.dorlanor.R.id.lineview);
		childImage = (ImageView) headView
				.findViewById(com.dorlanor.R.id.child_left_img);
		filterLayout.setOnClickListener(this);
		reservationTv = (TextView) headView.findViewById(R.id.reservation_text);
		if (!Constant
				.IsRecommendedPoiType(productIntentBean.poiRecommendedType)) {
			reservationTv.setText(getString(com.dorlanor.R.string.sShop));
		}
		paySelectView = (HotelPaySelectView) headView
				.findViewById(R.id.layout_pay_select);
		paySelectView.setPayStatus(bPayNow);
		// Switching mode swaps the adapter data to the matching list; an empty list shows the
		// no-vacancy view and leaves the selector visible so the user can switch back.
		paySelectView
				.setOnHotelPayModeChangeListener(new HotelPaySelectView.OnHotelPayModeChangeListener() {
					@Override
					public void payModeChange(boolean isPayNow) {
						bPayNow = isPayNow;
						productAdapter.setbPayNow(bPayNow);
						if (bPayNow) {
							productAdapter.addDatas(payNowList);
							if (payNowList.size() == 0) {
								loadingView.setVisibility(View.GONE);
								noVacancyView.setVisibility(View.VISIBLE);
								loadFailView.setVisibility(View.GONE);
								return;
							}
						} else {
							productAdapter.addDatas(payLaterList);
							if (payLaterList.size() == 0) {
								loadingView.setVisibility(View.GONE);
								noVacancyView.setVisibility(View.VISIBLE);
								loadFailView.setVisibility(View.GONE);
								return;
							}
						}
						loadingView.setVisibility(View.GONE);
						noVacancyView.setVisibility(View.GONE);
						loadFailView.setVisibility(View.GONE);
						paySelectView.setVisibility(View.VISIBLE);
					}
				});
		if (Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)) {
			showFloatButton(true);
			paySelectView.setVisibility(View.VISIBLE);
		} else if (Constant.IsRecom_ATTRACTION(productIntentBean.poiRecommendedType)) {
			showFloatButton(false);
		}
		// Added here, before initData calls setAdapter, which older ListView versions require for
		// header views.
		productListView.addHeaderView(headView);
	}

	/**
	 * Back closes the screen, the load-failed view retries the room search, and the price and buy
	 * views open the checkout screen.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case com.dorlanor.R.id.btnBack:
			finish();
			break;
		case R.id.textview_load_failed:
			getExpediaAvailableRoom();
			break;
		case R.id.layout_price:
		case R.id.button_buy:
			Intent intent = new Intent(this, CheckOutActivity.class);
			startActivity(intent);
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The shared cart list in CartUtils is saved on a worker thread so the database write does
		// not block the main thread while the screen closes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				CartOperDb.getInstance().saveAll(CartUtils.cartBeanList);
			}
		}).start();
	}

	/**
	 * Request codes matched in onActivityResult; each picks a branch of setDateAndPeople.
	 */
	private final int TICKET_FILTER = 201;
	private final int HOTEL_FILTER = 202;
	private final int PEOPLE_SELECT = 1000;
	private boolean isFirst = true;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A null result Intent, as from a cancelled picker, leaves the filters unchanged.
		if ((requestCode == HOTEL_FILTER || requestCode == TICKET_FILTER
				|| requestCode == PEOPLE_SELECT)
				&& intent != null) {
			setDateAndPeople(requestCode, intent);
		}
	}

	/**
	 * Applies a picker result to the filter and the header labels; hotel changes are also stored
	 * and trigger a room reload.
	 */
	public void setDateAndPeople(int resId, Intent data) {
		if (resId == HOTEL_FILTER) {// 酒店筛选
			@SuppressWarnings("unchecked")
			List<Date> list = (List<Date>) data.getSerializableExtra("dates");
			// Resets the colours to the hint colours, undoing the red prompt set when a room was
			// tapped without dates.
			preDateTv.setTextColor(preDateTv.getHintTextColors());
			nextDateTv.setTextColor(nextDateTv.getHintTextColors());

			SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Tools.getAppLocale());
			// The first and last dates of the returned list are check-in and check-out. Example: a
			// list for the 12th, 13th and 14th gives check-in on the 12th and check-out on the
			// 14th.
			Date tempStartDate = list.get(0);
			Date tempEndDate = list.get(list.size() - 1);
			long checkIn = tempStartDate.getTime();
			long checkOut = tempEndDate.getTime();
			// Nothing is stored or reloaded if both dates are unchanged.
			if (filterConditionBean.getCheckIn() != checkIn
					|| filterConditionBean.getCheckOut() != checkOut) {
				// A missing record is created with this city and type 2, the same key
				// getIntentData reads, so the dates are found again next time.
				if (dbFilterBean == null) {
					dbFilterBean = new DBFilterBean();
					dbFilterBean.setCityId(cityId);
					dbFilterBean.setType(2);
				}
				dbFilterBean.setCheckIn(checkIn);
				dbFilterBean.setCheckOut(checkOut);
				FilterOperDb.getInstance().insert(dbFilterBean);

				FilterChangeBean filterChangeBean = new FilterChangeBean();
				filterChangeBean.cityId = cityId;
				// Tells other listeners on EventBus that this city's filter changed.
				EventBus.getDefault().post(filterChangeBean);

				filterConditionBean.setCheckOut(checkOut);
				filterConditionBean.setCheckIn(checkIn);
				preDateTv.setText(formatter.format(tempStartDate));
				nextDateTv.setText(formatter.format(tempEndDate));
				getExpediaAvailableRoom();
			}
		} else if (resId == TICKET_FILTER) {// vitaor
			Date date = (Date) data.getSerializableExtra("date");
			long travelTime = date.getTime();
			filterConditionBean.setCheckIn(travelTime);
			SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
			preDateTv.setText(formatter.format(travelTime));
		} else if (PEOPLE_SELECT == resId && data != null) {
			@SuppressWarnings("unchecked")
			List<HotelPeopleSetBean> mList = (List<HotelPeopleSetBean>) data
					.getSerializableExtra("people");
			// The party is compared as a room group string; an unchanged group skips the update
			// and the reload.
			String group = Tools.getRoomGroupStr(mList);
			if (!TextUtils.equals(group, filterConditionBean.getRoomGroup())) {
				// countArray holds the adult count at index 0 and the child count at index 1.
				int[] countArray = Tools.getChildAndAdultCount(mList);
				filterConditionBean.setAdultCount(countArray[0]);
				filterConditionBean.setChildCount(countArray[1]);

				adultTv.setText("" + countArray[0]);
				childTv.setText("" + countArray[1]);
				filterConditionBean.setRoomGroup(group);
				// Party changes are stored only once a check-in date exists; the room search runs
				// either way.
				if (filterConditionBean.getCheckIn() != 0) {
					if (dbFilterBean == null) {
						dbFilterBean = new DBFilterBean();
						dbFilterBean.setCityId(cityId);
						dbFilterBean.setType(2);
					}
					dbFilterBean.setAdultCount(countArray[0]);
					dbFilterBean.setChildCount(countArray[1]);
					dbFilterBean.setRoomGroup(group);
					FilterOperDb.getInstance().insert(dbFilterBean);
					FilterChangeBean filterChangeBean = new FilterChangeBean();
					filterChangeBean.cityId = cityId;
					EventBus.getDefault().post(filterChangeBean);
				}
				getExpediaAvailableRoom();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool = false;
		// Only the first back press finishes; repeats from a held key and all other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			bool = true;
		} else {
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Waits 100 ms so the size listener has the new bounds first, then pulls the button's
		// margins back inside them. Example: maxLeftMargin 900 and a stored leftMargin of 1500
		// give a leftMargin of 900.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (alertImgBtnParams != null) {
					int leftMargin = alertImgBtnParams.leftMargin;
					int topMargin = alertImgBtnParams.topMargin;
					Debuglog.i("buttonmargin", "leftMargin=" + leftMargin
							+ ",topMargin=" + topMargin);
					if (maxTopMargin <= topMargin) {
						alertImgBtnParams.topMargin = maxTopMargin;
					} else {
						alertImgBtnParams.topMargin = topMargin;
					}
					if (maxLeftMargin <= leftMargin) {
						alertImgBtnParams.leftMargin = maxLeftMargin;
					} else {
						alertImgBtnParams.leftMargin = leftMargin;
					}
					Debuglog.i("buttonmargin", "maxLeft=" + maxLeftMargin
							+ ",maxTop=" + maxTopMargin
							+ ",leftMargin=" + alertImgBtnParams.leftMargin
							+ ",topMargin=" + alertImgBtnParams.topMargin);
					alertImgBtnParams.setMargins(alertImgBtnParams.leftMargin,alertImgBtnParams.topMargin,0,0);
					alertWinImg.setLayoutParams(alertImgBtnParams);
				}
			}
		},100);
	}
	
	/**
	 * Shows the loading view, hides the others, and asks HotelLogic for rooms under the current
	 * dates and room group. With no check-in date it searches tomorrow through the day after,
	 * without storing those dates in the filter.
	 */
	private void getExpediaAvailableRoom() {
		paySelectView.setVisibility(View.GONE);
		noVacancyView.setVisibility(View.GONE);
		loadFailView.setVisibility(View.GONE);

		loadingView.setVisibility(View.VISIBLE);
		productListView.setVisibility(View.GONE);

		long checkIn = 0;
		long checkOut = 0;
		if (filterConditionBean != null) {
			checkIn = filterConditionBean.getCheckIn();
			checkOut = filterConditionBean.getCheckOut();
		}
		String roomGroup = filterConditionBean.getRoomGroup();
		if (checkIn == 0) {
			Date now = new Date();
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(now);
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			checkIn = calendar.getTime().getTime();
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			checkOut = calendar.getTime().getTime();
		}
		payLaterList.clear();
		payNowList.clear();
		HotelLogic.getInstance().searchAvailableRoom(
				productIntentBean.expediaBookingId, checkIn, checkOut,
				roomGroup, productIntentBean.title, "",
				new HotelLogic.HotelRoomCallBack() {
					@Override
					public void callBack(final boolean isSuccess,
							final HotelRoomCallBackBean hotelRoomCallBackBean) {
						// The callback may come off the main thread, so the views are updated
						// through runOnUiThread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (isSuccess) {
									productIntentBean.bookInfoBeans = hotelRoomCallBackBean.rooms;
									// A successful search with no room array is shown as no
									// vacancy, with an empty adapter.
									if (productIntentBean.bookInfoBeans == null) {
										productList = null;
										productAdapter.notifyDataSetChanged();
										loadingView.setVisibility(View.GONE);
										noVacancyView.setVisibility(View.VISIBLE);
										loadFailView.setVisibility(View.GONE);
										productListView.setVisibility(View.VISIBLE);
										productAdapter.addDatas(null);
										return;
									}
									productList = new ArrayList<POIDetailBookInfoBean>(Arrays.asList(productIntentBean.bookInfoBeans));
									payNowList = hotelRoomCallBackBean.payNowList;
									payLaterList = hotelRoomCallBackBean.payLaterList;
									// Both modes have rooms: the selector is shown and the current
									// mode is kept.
									if (payNowList.size() != 0 && payLaterList.size() != 0) {
										paySelectView.setVisibility(View.VISIBLE);
										if (bPayNow) {
											productAdapter.addDatas(payNowList);
										} else {
											productAdapter.addDatas(payLaterList);
										}
									} else {
										paySelectView.setVisibility(View.GONE);
										// only one pay mode has rooms: switch to it so clicks index the shown list
										if (payNowList.size() == 0
												&& payLaterList.size() != 0) {
											// When only one mode has rooms, bPayNow and the
											// selector move to that mode, matching what initData
											// does on first load.
											bPayNow = false;
											paySelectView.setPayStatus(bPayNow);
											productAdapter.addDatas(payLaterList);
										}
										if (payNowList.size() != 0
												&& payLaterList.size() == 0) {
											bPayNow = true;
											paySelectView.setPayStatus(bPayNow);
											productAdapter.addDatas(payNowList);
										}
									}
									loadingView.setVisibility(View.GONE);
									noVacancyView.setVisibility(View.GONE);
									loadFailView.setVisibility(View.GONE);
									productListView.setVisibility(View.VISIBLE);
								} else {
									// On failure the list is emptied and the load-failed view is
									// shown; tapping it retries through onClick.
									productIntentBean.bookInfoBeans = null;
									productList = null;
									productListView.setVisibility(View.VISIBLE);
									productAdapter.addDatas(null);
									productAdapter.notifyDataSetChanged();
									loadingView.setVisibility(View.GONE);
									noVacancyView.setVisibility(View.GONE);
									loadFailView
											.setVisibility(View.VISIBLE);
								}
							}
						});
					}
				});
	}
}
