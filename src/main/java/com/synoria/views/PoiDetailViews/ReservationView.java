/*
 * Builds the booking strip on a POI detail screen: a header, a horizontal row of bookable items
 * (hotel rooms, tickets, store products), and date and guest filters for hotels. Items come from
 * three sources. Hotel rooms come from HotelLogic.searchAvailableRoom, split into pay-now and
 * pay-later lists. Offline products come from CTopWnd.GetProducts, run on
 * SynoriaApplication.zorroHandler. Online products are fetched through HttpServicesImp and parsed
 * on SynoriaApplication.serviceHandler. Background results reach the UI through mHandler messages
 * or runOnUiThread, and all of them end in fillGoodsView and fillItemView, which inflate one item
 * view per bean. Filter edits return through setDateAndPeople, are saved in FilterOperDb and
 * broadcast with EventBus; onEventMainThread in views for the same city reloads them and repeats
 * the room search.
 */
package com.synoria.views.PoiDetailViews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.utils.CommonUtils;
import com.synoria.CTopWnd;
import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.buz.R;
import com.synoria.db.FilterOperDb;
import com.synoria.jnibean.PoiPriceBean;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.BoobuzProductDetailActivity;
import com.synoria.map.BoobuzProductListActivity;
import com.synoria.map.CalendarActivity;
import com.synoria.map.HotelPeopleSetActivity;
import com.synoria.map.ProductDetailActivity;
import com.synoria.map.ReservationActivity;
import com.synoria.map.TbWebViewActivity;
import com.synoria.map.TripCalendarActivity;
import com.synoria.map.Utils;
import com.synoria.map.ViatorPriceDisplayActivity;
import com.synoria.map.adapters.DetailViewCallBack;
import com.common.db.shareDb.bean.DBFilterBean;
import com.synoria.map.bean.FilterChangeBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.HotelPeopleSetBean;
import com.synoria.map.bean.HotelRoomCallBackBean;
import com.synoria.map.bean.HotelSummary;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.ProductIntentBean;
import com.synoria.map.bean.ServiceRunnable;
import com.synoria.map.logics.HotelLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.bean.ProductInfoBean;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.ExpediaUrlUtils;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToJsonUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CustomHorizontalScrollView;
import com.synoria.views.DetailInfoItemView;
import com.synoria.views.HotelPaySelectView;
import com.synoria.views.SelectDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements OnClickListener so that one onClick switch serves the header, the bottom book button,
 * the scroll arrows, the check-in instructions row and the retry text. Item views get their own
 * anonymous listeners in fillItemView.
 */
public class ReservationView extends LinearLayout implements View.OnClickListener
{
	/**
	 * The view passed here is cast to DetailInfoItemView when prices are pushed to it. The
	 * room-search callback checks it for null, but the GET_DATA_SUCCESS branch of mHandler does
	 * not, so it must be set before offline products with at least one entry arrive.
	 */
	public  void setDetailItemView(View detailItemView)
	{
		this.detailItemView = detailItemView;
	}
	private Context mContext;
	private LayoutInflater mInflater;
	private BitmapUtils bitmapUtils;
	private View view;
	/**
	 * reservationLayout is the header row, cancalLayout the cancel-policy row shown with online
	 * items, and checkInStructionLayout the row that opens the check-in instructions text.
	 */
	private View reservationLayout, cancalLayout, checkInStructionLayout;
	private View reservationGoodsView;
	private TextView reservationTitleTv;
	private Button reservationBtn;
	/**
	 * Holds one inflated child per shown item. fillItemView only appends, so every redisplay must
	 * clear it first, as payModeChange and resetExpediaData do.
	 */
	private LinearLayout reservationContainer;
	private CustomHorizontalScrollView horizontalScrollView;
	private POIDetailInfoBean mPoiDetailInfoBean;
	private POIDetailBookInfoBean mPoiDetailBookInfoBean;
	private InfoBarItem mInfoItem;
	private FilterConditionBean mFilterBean;
	private TextView preDateTv,nextDateTv,adultTv,childTv;
	private TextView tipTv,lineTv;
	/**
	 * cancelPolicyStr is set only by a successful room search. checkInStructionStr starts as an
	 * empty string and is passed to booking activities, so those activities never receive null
	 * from this view.
	 */
	private String cancelPolicyStr, checkInStructionStr = "";
	private ImageView childImage;
	private DetailViewCallBack detailCallBack;
	private DetailInfoItemView detailView;
	/**
	 * Three mutually exclusive state views for the room search: progressBar while loading,
	 * loadFailView after a failed request (clicking it retries), and noVacancyView when the result
	 * has no rooms for the chosen pay mode.
	 */
	private View progressBar,loadFailView,noVacancyView;
	private HotelPaySelectView paySelectView;
	/**
	 * Supplied by setBottomView. It stays unclickable until setOnlineData or
	 * fillOfflineReservation has items to show.
	 */
	private View bottomBookView;
	private View detailItemView;
	/**
	 * Persisted hotel filter record for cityId with type 2. It is null until FilterOperDb has a
	 * record, and setDateAndPeople creates one on first change.
	 */
	private DBFilterBean dbFilterBean;
	/**
	 * Registers with EventBus so that onEventMainThread receives FilterChangeBean posts.
	 * removeLoadRunnable performs the matching unregister.
	 */
	public ReservationView(Context context)
	{
		super(context);
		mContext = context;
		EventBus.getDefault().register(this);
		initView();
	}
	/**
	 * Used when the view is inflated from XML. It builds the same layout but does not register
	 * with EventBus, so only instances made by the one-argument constructor receive filter-change
	 * events.
	 */
	public ReservationView(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		mContext = context;
		initView();
	}
	/**
	 * Free-cancellation flag from the latest successful room search. It is reset to false when
	 * each search starts and selects the tipTv text in setOnlineData.
	 */
	private boolean isCancel;
	/**
	 * Chooses the loading path from the POI type. A trip with a booking id shows the header with a
	 * view-booking button at once. A hotel with a room booking id shows the filters and starts the
	 * room search. Every non-hotel POI, trips included, loads offline products on a background
	 * handler. Requires mInfoItem and mPoiDetailInfoBean, which setOfflineData sets first.
	 */
	public void getData(){
        if (mInfoItem.m_OrigPoitype==Constant.POI_TYPE_TRIP
                && !TextUtils.isEmpty(mPoiDetailInfoBean.m_sBookingId))
        {
            reservationBtn = (Button)view.findViewById(R.id.reservation_btn);
            reservationBtn.setOnClickListener(this);
            reservationLayout.setVisibility(View.VISIBLE);
            reservationBtn.setText(com.dorlanor.R.string.sViewbooking);
            reservationTitleTv.setText(com.dorlanor.R.string.sBooking);
        }
		 if(Constant.IsRecom_HOTEL(mInfoItem.m_poiRecommendedType))
		 {

			 // An empty id leaves the hotel header hidden and starts no search.
			 String expediaBookingId = mPoiDetailInfoBean.GetExpediaBookingId();
			 if(!TextUtils.isEmpty(expediaBookingId))
			 {
				 reservationTitleTv.setText(com.dorlanor.R.string.sRoomBooking);
	             reservationLayout.setVisibility(View.VISIBLE);
	             initFilterView();
	             getExpediaAvailableRoom();

			 }

		 }else
		 {
		        // Runs on the thread behind SynoriaApplication.zorroHandler. It writes
		        // bookInfoBeans and mPoiDetailInfoBean there, then hands the rest to mHandler,
		        // created on the thread that constructed this view, so views are touched only in
		        // handleMessage.
		        loadOfflineRunnable = new Runnable() {
	                public void run() {
	                    bookInfoBeans = CTopWnd.GetProducts(mInfoItem.m_nPoiId,mInfoItem.m_OrigPoitype,mInfoItem.m_poiRecommendedType);
	                    if(bookInfoBeans!=null && bookInfoBeans.length!=0)
	                    {
	                        ArrayList<POIDetailBookInfoBean> bookList = new ArrayList<POIDetailBookInfoBean>(Arrays.asList(bookInfoBeans));
	                        // Removes non-product entries in place. The i-- step makes the element
	                        // that shifts into slot i get checked too. Example: for [product,
	                        // partner, partner, product], the first partner is removed at i=1, i
	                        // drops back to 0 and becomes 1 again, and the second partner is
	                        // checked and removed.
	                        for (int i = 0; i < bookList.size(); i++)
	                        {
	                            POIDetailBookInfoBean poiDetailBookInfoBean = bookList.get(i);
	                            if (!poiDetailBookInfoBean.m_bIsProduct)
	                            {
	                                bookList.remove(i);
	                                i--;
	                            }
	                        }
	                        bookList.removeAll(Collections.singleton(null));
	                        // Only attractions are sorted, by ascending m_fPrice, so
	                        // GET_DATA_SUCCESS reads the cheapest ticket from index 0. Example:
	                        // prices 12.5 and 9.0 compare as 1, which puts 9.0 first.
	                        if (Constant.IsRecom_ATTRACTION(mInfoItem.m_poiRecommendedType)&&bookList!=null&&bookList.size()!=0)
	                        {
	                            Collections.sort(bookList,new Comparator<POIDetailBookInfoBean>()
	                            {
	                                public int compare(POIDetailBookInfoBean v1, POIDetailBookInfoBean v2)
	                                {
	                                    return (v1.m_fPrice < v2.m_fPrice) ? -1 : ((v1.m_fPrice == v2.m_fPrice) ? 0 : 1);
	                                }
	                            });
	                        }
	                        // Replaces the field with the filtered array. A null or empty
	                        // GetProducts result skips this block and is still stored and reported
	                        // with GET_DATA_SUCCESS, and fillOfflineReservation then falls back to
	                        // online products.
	                        bookInfoBeans = bookList.toArray(new POIDetailBookInfoBean[bookList.size()]);

	                    }
	                    // Shared on the detail bean so that click handlers pass the same array to
	                    // ProductIntentBean.bookInfoBeans.
	                    mPoiDetailInfoBean.m_bookinfoBeans = bookInfoBeans;
	                    Message message = mHandler.obtainMessage();
	                    message.what = GET_DATA_SUCCESS;
	                    // Placed at the front of the queue, so the offline result is handled
	                    // before messages already waiting in mHandler.
	                    mHandler.sendMessageAtFrontOfQueue(message);
	                }
	            };

		        // Posted at the front of the background queue and kept in loadOfflineRunnable so
		        // that removeLoadRunnable can cancel it if it has not started yet.
		        SynoriaApplication.zorroHandler.postAtFrontOfQueue(loadOfflineRunnable);
		 }
	}
	private Runnable loadOfflineRunnable;
	private ServiceRunnable onlineProductRunnable;
	/**
	 * Inflates the layout with a null parent and adds it as this LinearLayout's only child. It
	 * caches the header, state and pay-mode views that the loaders use later.
	 */
	private void initView()
	{
		mInflater = LayoutInflater.from(mContext);
		view = mInflater.inflate(R.layout.poi_reservation_layout_temp, null);
		addView(view);
		view.findViewById(R.id.reservation_layout).setOnClickListener(this);
		reservationTitleTv = (TextView)view.findViewById(R.id.reservation_title);
		reservationLayout = view.findViewById(R.id.reservation_top_layout);
		reservationLayout.setOnClickListener(this);

		progressBar  = view.findViewById(com.dorlanor.R.id.progress_img);
		loadFailView  = view.findViewById(R.id.textview_load_failed);
		loadFailView.setOnClickListener(this);
		noVacancyView = view.findViewById(R.id.textview_no_vacancy);
		paySelectView = (HotelPaySelectView) view.findViewById(R.id.layout_pay_select);
		// Acts only on a real change of mode. It clears the shown items and redraws from the
		// pay-now or pay-later list cached by the last room search, without a new request; an
		// empty list shows noVacancyView instead.
		paySelectView.setOnHotelPayModeChangeListener(new HotelPaySelectView.OnHotelPayModeChangeListener() {
			@Override
			public void payModeChange(boolean isPayNow) {
				if(bPayNow!=isPayNow)
				{
					if (reservationContainer!=null)
					{
						reservationContainer.removeAllViews();
					}
					if (reservationGoodsView!=null)
					{
						reservationGoodsView.setVisibility(View.GONE);
					}
					bPayNow = isPayNow;
					if(bPayNow){
						if(payNowList.size() != 0){
							setOnlineData(payNowList.toArray(new POIDetailBookInfoBean[payNowList.size()]));
						}else {
							progressBar.setVisibility(View.GONE);
							loadFailView.setVisibility(View.GONE);
							noVacancyView.setVisibility(View.VISIBLE);
						}
					}else {
						if(payLaterList.size() != 0){
							setOnlineData(payLaterList.toArray(new POIDetailBookInfoBean[payLaterList.size()]));
						}else {
							progressBar.setVisibility(View.GONE);
							loadFailView.setVisibility(View.GONE);
							noVacancyView.setVisibility(View.VISIBLE);
						}
					}
				}

			}
		});

		// The cancel-policy row and the check-in instructions row stay hidden until a room search
		// succeeds.
		cancalLayout = view.findViewById(R.id.layout_cancel);
		tipTv = (TextView) view.findViewById(R.id.textview_free_cancellation);
		checkInStructionLayout = view.findViewById(R.id.layout_checkin_instructions);
		checkInStructionLayout.setOnClickListener(this);
	}
	private int cityId;
	/**
	 * The isLoaded guard means only the first call per instance does anything. The filterBean
	 * argument is not read: mFilterBean starts as a new FilterConditionBean, and for hotels it is
	 * seeded from the stored FilterOperDb record of the POI's city. Trip, store and ticket POIs go
	 * through getData; POI_TYPE_BOOBUZ POIs load online products only when they have a positive
	 * user id.
	 */
	public void setOfflineData(POIDetailInfoBean poiDetailInfoBean,
			InfoBarItem infoItem,BitmapUtils bitmapUtils,DetailViewCallBack detailCallBack,
			DetailInfoItemView detailView,FilterConditionBean filterBean)
	{
		if(!isLoaded)
		{
			isLoaded = true;
			this.detailCallBack = detailCallBack;
			this.detailView = detailView;
			mPoiDetailInfoBean = poiDetailInfoBean;
			mInfoItem = infoItem;
			this.bitmapUtils = Utils.configBitmapUtil(SynoriaApplication.getInstance(), bitmapUtils, true, Tools.getPhotoPath(SynoriaApplication.getInstance()));
           	mFilterBean = new FilterConditionBean();
			if (Constant.IsRecom_HOTEL(mInfoItem.m_poiRecommendedType))
			{
				cityId = mPoiDetailInfoBean.m_nCityId;
                // Type 2 is the key used for hotel filter records here, in getOnLineHotel,
                // onEventMainThread and setDateAndPeople. Records from other types are never read
                // by this view.
                dbFilterBean = FilterOperDb.getInstance().getRecord(cityId, 2);
				if(dbFilterBean!=null)
				{
					mFilterBean.setDbFilterBean(dbFilterBean);
				}
			}

			if (Constant.POI_TYPE_BOOBUZ==mInfoItem.m_OrigPoitype) {
				if (poiDetailInfoBean.m_lBoobuzUserId>0) {
					getOlineProducts();
				}else{
					// Without a user id there is nothing to request, so the header is hidden.
					if (reservationLayout!=null) {
						reservationLayout.setVisibility(View.GONE);
					}
				}
			} else {
				getData();		
			}
		}
	}


	
	/**
	 * Rereads the stored record into dbFilterBean and starts a new room search. mFilterBean is
	 * replaced with a fresh bean and the record is not applied to it, so the dates come from that
	 * new bean; when its check-in is 0, getExpediaAvailableRoom uses its default one-night stay.
	 */
	public void getOnLineHotel() {
		dbFilterBean = FilterOperDb.getInstance().getRecord(cityId, 2);
		mFilterBean = new FilterConditionBean();
		getExpediaAvailableRoom();
	}
	
	/**
	 * Shows a list of online items. It is used both for hotel rooms of one pay mode and for
	 * products from getOlineProducts. With a null or empty array it only hides the three state
	 * views, so nothing new appears.
	 */
	private void setOnlineData(POIDetailBookInfoBean[] productArrs)
	{
		if (Constant.POI_TYPE_BOOBUZ==mInfoItem.m_OrigPoitype) {
			cancalLayout.setVisibility(View.GONE);
		} else {
			cancalLayout.setVisibility(View.VISIBLE);
		}
		// Replaces any earlier listener on each call. Clicks do nothing until a room search has
		// stored a non-empty cancel policy.
		cancalLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(cancelPolicyStr)) {
					Intent intent = new Intent(mContext, TbWebViewActivity.class);
					intent.putExtra("title", mContext.getString(com.dorlanor.R.string.sCancelPolicy));
					intent.putExtra("text", cancelPolicyStr);
					intent.putExtra("isOnlyDisplay", true);
					mContext.startActivity(intent);
				}
			}
		});
		if(isCancel) {
			tipTv.setText(com.dorlanor.R.string.sFreeCancellation);
		} else {
			tipTv.setText(com.dorlanor.R.string.sNonRefundable);
		}
		progressBar.setVisibility(View.GONE);
		loadFailView.setVisibility(View.GONE);
		noVacancyView.setVisibility(View.GONE);
		if (productArrs!=null&&productArrs.length>0)
		{
            if (bottomBookView != null) {
            	bottomBookView.setClickable(true);
            	// Reads a themed background from the activity's TypedArray and recycles it right
            	// after. This needs mContext to be an Activity.
            	TypedArray typeArray = ThemeChangeLogic
    					.getViewTyped((Activity) mContext);
            	bottomBookView.setBackgroundDrawable(typeArray
						.getDrawable(337));
                bottomBookView.setOnClickListener(this);
                typeArray.recycle();
            }
            reservationLayout.setVisibility(View.VISIBLE);
            setVisibility(View.VISIBLE);
            fillGoodsView(productArrs);
			
		}
	}
	
	/**
	 * The stored bean is replaced by the first setOfflineData call, so this only has an effect
	 * when called after it.
	 */
	public void setFilterBean(FilterConditionBean filterBean) {
		this.mFilterBean = filterBean;
	}
	/**
	 * Sets up the date and guest filter row, for hotels only. Labels are filled by initDate. The
	 * date row opens CalendarActivity with the current stay, and the guest row opens
	 * HotelPeopleSetActivity; both return through the host activity's onActivityResult, which must
	 * forward to setDateAndPeople.
	 */
	private void initFilterView()
	{

		if(Constant.IsRecom_HOTEL(mInfoItem.m_poiRecommendedType))
		{
            view.findViewById(com.dorlanor.R.id.filter_layout).setVisibility(View.VISIBLE);
            preDateTv = (TextView)view.findViewById(com.dorlanor.R.id.show_pre_date);
            nextDateTv = (TextView)view.findViewById(com.dorlanor.R.id.show_lat_date);
            lineTv = (TextView)view.findViewById(com.dorlanor.R.id.lineview);
            adultTv = (TextView)view.findViewById(com.dorlanor.R.id.txt_show_adultes_count);
            childTv = (TextView)view.findViewById(com.dorlanor.R.id.txt_show_child_count);
            childImage = (ImageView)view.findViewById(com.dorlanor.R.id.child_left_img);

            if(!Constant.IsRecom_HOTEL(mInfoItem.m_poiRecommendedType))
            {
                childTv.setVisibility(View.GONE);
                childImage.setVisibility(View.GONE);
                lineTv.setVisibility(View.GONE);
                nextDateTv.setVisibility(View.GONE);
            }
            initDate(preDateTv, nextDateTv,adultTv, childTv);

			view.findViewById(com.dorlanor.R.id.layout_filter_date).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent calendar = new Intent(mContext, CalendarActivity.class);
					
					if(Constant.IsRecom_HOTEL(mInfoItem.m_poiRecommendedType))
					{
			            detailCallBack.getChildView(detailView);
						Bundle mbundle=new Bundle();
						// With no date chosen, getCheckIn() is 0, so the calendar receives the
						// epoch instant rather than null.
						mbundle.putSerializable("firstdate", new Date(mFilterBean.getCheckIn()));
						mbundle.putSerializable("lastdate", new Date(mFilterBean.getCheckOut()));
						// HOTEL_FILTER tells setDateAndPeople to read the "dates" list from the
						// result.
						calendar.putExtras(mbundle);	        			        		
						((Activity)mContext).startActivityForResult(calendar, HOTEL_FILTER);
					}
					else if(Constant.IsRecom_RESTAURANT(mInfoItem.m_poiRecommendedType))
					{
						// The restaurant picker changes only the check-in and its label. It saves
						// nothing and does not search again.
						final SelectDialog dateDialog = new SelectDialog(mContext, SelectDialog.STYLE_DATE_WITHOUT_NOW);
						
						dateDialog.showDialog(new SelectDialog.SelectDialogCallback() {

							@SuppressLint("NewApi")
							@Override
							public void onClickCallback(int id) {
								if(id==R.id.btn_ok){
									preDateTv.setText(DateUtils.longToStr(dateDialog.getDateTime(), DateUtils.TIME_FORMAT_ONE));
							        mFilterBean.setCheckIn(dateDialog.getDateTime());
								}
								dateDialog.dismiss();
							}
						});
					}
					else
					{
						detailCallBack.getChildView(detailView);
						Intent calendarIntent = new Intent(mContext, TripCalendarActivity.class);
						// The result comes back under TICKET_FILTER, and setDateAndPeople then
						// reads a single "date" extra.
						calendarIntent.putExtra("date", new Date(mFilterBean.getCheckIn()));
						((Activity)mContext).startActivityForResult(calendarIntent, TICKET_FILTER);
					}

				}
			});
			view.findViewById(com.dorlanor.R.id.layout_filter_people).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(Constant.IsRecom_HOTEL(mInfoItem.m_poiRecommendedType))
					{
						detailCallBack.getChildView(detailView);
						Intent peopleIntent = new Intent(mContext, HotelPeopleSetActivity.class);
						// The current room group string is turned into a per-room people list for
						// the picker; the result comes back under PEOPLE_SELECT.
						peopleIntent.putExtra("list", (Serializable)Tools.getPeoleListByRooms(mFilterBean.getRoomGroup()));
						((Activity)mContext).startActivityForResult(peopleIntent, PEOPLE_SELECT);
					}
					else
					{
						final SelectDialog peopleDialog = new SelectDialog(mContext, SelectDialog.STYLE_PEOPLE, 12);
						// The picker starts at the current people count, and OK writes the new
						// count to both the bean and the label.
						peopleDialog.setCurrentItem(mFilterBean.getPeopleCount(), 0);
						peopleDialog.showDialog(new SelectDialog.SelectDialogCallback() {
							
							@Override
							public void onClickCallback(int id) {
								if(id == R.id.btn_ok) {
									int peopleCount = peopleDialog.getPeopleCount();
									mFilterBean.setPeopleCount(peopleCount);
									adultTv.setText("" + peopleDialog.getPeopleCount());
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
	 * Fills the date and count labels from mFilterBean. A zero check-in means no date has been
	 * picked yet, and a placeholder string is shown instead. checkInStrId and checkOutStrId stay 0
	 * when no placeholder is needed, which works because a resource id is never 0. Example: a
	 * hotel with check-in 0 gets the sHotelCheckIn and sHotelCheckOut placeholders, while its
	 * adult and child counts are always shown.
	 */
	private void initDate(TextView preDateTv,TextView nextDateTv,TextView adultTv,TextView childTv)
	{
		// Covers a null set through setFilterBean.
		if (mFilterBean==null)
		{
			mFilterBean = new FilterConditionBean();
		}
		int checkInStrId = 0,checkOutStrId = 0;
		if(Constant.IsRecom_HOTEL(mInfoItem.m_poiRecommendedType))
		{
			if(mFilterBean.getCheckIn() == 0)
			{
				checkInStrId = com.dorlanor.R.string.sHotelCheckIn;
				checkOutStrId = com.dorlanor.R.string.sHotelCheckOut;
			}
			else {
				preDateTv.setText(DateUtils.longToStr(mFilterBean.getCheckIn(), DateUtils.TIME_FORMAT_TWO));
				nextDateTv.setText(DateUtils.longToStr(mFilterBean.getCheckOut(), DateUtils.TIME_FORMAT_TWO));
			}
			adultTv.setText("" + mFilterBean.getAdultCount());
			childTv.setText("" + mFilterBean.getChildCount());
		}
		else if(Constant.IsRecom_RESTAURANT(mInfoItem.m_poiRecommendedType))
		{
			if(mFilterBean.getCheckIn() == 0)
			{
				checkInStrId = com.dorlanor.R.string.sRestaurantCheckIn;
			}
			else{
				preDateTv.setText(DateUtils.longToStr(mFilterBean.getCheckIn(), DateUtils.TIME_FORMAT_ONE));
			}
			adultTv.setText(""+mFilterBean.getPeopleCount());
		}
		else if (Constant.IsRecom_ATTRACTION(mInfoItem.m_poiRecommendedType))
		{
			
			if(mFilterBean.getCheckIn() == 0)
			{
				checkInStrId = com.dorlanor.R.string.sAttractionCheckIn;
			}
			else{
				preDateTv.setText(DateUtils.longToStr(mFilterBean.getCheckIn(), DateUtils.TIME_FORMAT_TWO));
			}
			adultTv.setText(""+mFilterBean.getPeopleCount());
		}
		else if (Constant.POI_TYPE_TRIP==mInfoItem.m_OrigPoitype) {
			if(mFilterBean.getCheckIn() == 0) {
				checkInStrId = com.dorlanor.R.string.sTravelDate;
			} else {
				preDateTv.setText(DateUtils.longToStr(mFilterBean.getCheckIn(), DateUtils.TIME_FORMAT_TWO));
			}
			adultTv.setText(""+mFilterBean.getPeopleCount());
		}

		if(checkInStrId!=0)
		{
			preDateTv.setText(checkInStrId);
		}
		if(checkOutStrId!=0)
		{
			nextDateTv.setText(checkOutStrId);
		}
	}
	/**
	 * bookInfoBeans is the last offline product result, read by mHandler on GET_DATA_SUCCESS.
	 */
	POIDetailBookInfoBean[] bookInfoBeans;
	POIDetailBookInfoBean[] nextBookInfoBeans;
	/**
	 * Request codes for startActivityForResult. They must stay distinct because setDateAndPeople
	 * tells results apart only by these values.
	 */
	private final int HOTEL_FILTER = 101;
	private final int TICKET_FILTER = 102;
	private final int PEOPLE_SELECT = 103;
	/**
	 * True means pay-now rooms are shown. It decides which hotel price, unit and coupon each item
	 * shows and is copied into ProductIntentBean.
	 */
	private boolean bPayNow = true;
	/**
	 * Replaced by the lists from each successful room search, not copied, and cleared when a new
	 * search starts.
	 */
	private List<POIDetailBookInfoBean> payNowList = new ArrayList<POIDetailBookInfoBean>();
	private List<POIDetailBookInfoBean> payLaterList = new ArrayList<POIDetailBookInfoBean>();
	/**
	 * Shows offline products the same way setOnlineData does, but without the cancel row. With no
	 * items it hides the whole view and asks getOlineProducts for online products; if those
	 * arrive, setOnlineData makes the view visible again.
	 */
	public void fillOfflineReservation(POIDetailBookInfoBean[] poiDetails)
	{
		
		if (poiDetails!=null&&poiDetails.length>0)
		{
			if (bottomBookView != null) {
				bottomBookView.setClickable(true);
				TypedArray typeArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
				bottomBookView.setOnClickListener(this);
            	bottomBookView.setBackgroundDrawable(typeArray.getDrawable(337));
            	typeArray.recycle();
            }
			reservationLayout.setVisibility(View.VISIBLE);
			fillGoodsView(poiDetails);
			
		}
		else
		{
			 setVisibility(View.GONE);
			getOlineProducts();
		}
	}
	/**
	 * Builds the header and the horizontal strip. The first matching type picks the button and
	 * title text, so POI_TYPE_BOOBUZ wins over the recommended-type checks. It needs a non-empty
	 * array; both callers check this first.
	 */
	private void fillGoodsView(POIDetailBookInfoBean[] poiDetails)
	{
		
        reservationLayout.setVisibility(View.VISIBLE);
        if (reservationGoodsView==null)
        {
        	reservationGoodsView = view.findViewById(R.id.reservation_goods_layout);
        }
		reservationGoodsView.setVisibility(View.VISIBLE);
		reservationBtn = (Button)view.findViewById(R.id.reservation_btn);
		reservationBtn.setOnClickListener(this);
		if (Constant.POI_TYPE_BOOBUZ==mInfoItem.m_OrigPoitype)
        {
            reservationBtn.setText(com.dorlanor.R.string.sShop);
            reservationTitleTv.setText(com.dorlanor.R.string.sShop);
        }
		else if (Constant.IsRecom_HOTEL(mInfoItem.m_poiRecommendedType))
        {
			reservationBtn.setText(com.dorlanor.R.string.sRoomBooking);
			reservationTitleTv.setText(com.dorlanor.R.string.sRoomBooking);
        }
		else if (Constant.IsRecom_SHOPPING(mInfoItem.m_poiRecommendedType))
        {
			reservationBtn.setText(com.dorlanor.R.string.sViewStore);
			reservationTitleTv.setText(com.dorlanor.R.string.sStore);
        }
		else if (Constant.IsRecom_ATTRACTION(mInfoItem.m_poiRecommendedType))
        {
			reservationBtn.setText(com.dorlanor.R.string.sViewTheTicket);
			reservationTitleTv.setText(com.dorlanor.R.string.sTicket);
        }
		else if (Constant.POI_TYPE_TRIP==mInfoItem.m_OrigPoitype)
        {
			reservationBtn.setText(com.dorlanor.R.string.sViewbooking);
			reservationTitleTv.setText(com.dorlanor.R.string.sBooking);

        }
        else if(!Constant.IsRecommendedPoiType(mInfoItem.m_poiRecommendedType))
        {
        	reservationBtn.setText(com.dorlanor.R.string.sStore);
			reservationTitleTv.setText(com.dorlanor.R.string.sStore);
        	
        }
		
		int len = poiDetails.length;
        horizontalScrollView = (CustomHorizontalScrollView) reservationGoodsView.findViewById(R.id.reservation_scrollview);
        reservationContainer = (LinearLayout) reservationGoodsView.findViewById(R.id.reservation_container);
        // The scroll view gets the full item count, before the visible-slot cap below.
        horizontalScrollView.setItemNum(len);
        
        Configuration mConfiguration= mContext.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        // At most 6 items fit across in landscape and 3 in portrait. Any other orientation value
        // leaves len at the full count.
        if(ori == Configuration.ORIENTATION_LANDSCAPE){
        	if (len > 6) {
				len = 6;
			}
	     }else if(ori == Configuration.ORIENTATION_PORTRAIT){
	     	if (len > 3) {
				len = 3;
			}
	     }
        int screenWidth = Tools.getScreenWidth(mContext);
        int scrollViewWidth = screenWidth - Tools.dp2Px(mContext, 60);
        
        // Each item gets an equal share of the screen width minus 60dp. Example: a 1080px screen
        // at density 3 loses 180px, leaving 900px; five items in portrait are capped to 3 slots,
        // so each item is 300px wide.
        int imageWidth = scrollViewWidth / len;
        horizontalScrollView.setItemWidth(imageWidth);
        
        View resLeftBtn = reservationGoodsView.findViewById(R.id.res_left_btn);
        View resRightBtn = reservationGoodsView.findViewById(R.id.res_right_btn);
        resLeftBtn.setOnClickListener(this);
        resRightBtn.setOnClickListener(this);
        horizontalScrollView.setLeftView(resLeftBtn);
        horizontalScrollView.setRightView(resRightBtn);
        
        // The threshold of 3 is used in both orientations. This first check uses the array length;
        // the check after fillItemView uses the real child count, because null entries add no
        // view.
        if(poiDetails!=null&&poiDetails.length > 3) {
			resRightBtn.setVisibility(View.VISIBLE);
		} else {
			resRightBtn.setVisibility(View.GONE);
			resLeftBtn.setVisibility(View.GONE);
		}
        
        fillItemView(poiDetails, imageWidth);
        if(reservationContainer!=null&&reservationContainer.getChildCount() > 3) {
			resRightBtn.setVisibility(View.VISIBLE);
		} else {
			resRightBtn.setVisibility(View.GONE);
			resLeftBtn.setVisibility(View.GONE);
		}
        
	}
	/**
	 * Inflates and binds one item per non-null bean: price and coupon, name, people icon, picture,
	 * product options, width and click target. It also changes the beans themselves (m_fPrice,
	 * option flags, hotelPhoneNumber), and because these are the arrays kept in m_bookinfoBeans,
	 * the changes are visible elsewhere.
	 */
	private void fillItemView(final POIDetailBookInfoBean[] poiDetails,
			int imageWidth) {
		
		int len = poiDetails.length;
		for (int i = 0; i < len; i++) {
			final POIDetailBookInfoBean detailBookInfoBean = poiDetails[i];
			if (null==detailBookInfoBean) {
				continue;
			}
			View itemView = mInflater.inflate(R.layout.reservation_item_layout, null);
			reservationContainer.addView(itemView);	
	    	 TextView resTitleView = (TextView) itemView.findViewById(R.id.reservation_name);
			 TextView resPriceTv = (TextView) itemView.findViewById(R.id.reservation_price);
			 final ImageView resPicImg = (ImageView)itemView.findViewById(R.id.reservation_pic);
			 ImageView   view1 = (ImageView) itemView.findViewById(R.id.imageview_play_video);
			View couponLayout = itemView.findViewById(R.id.layout_coupon);
			TextView origalPriceTv = (TextView) itemView.findViewById(com.dorlanor.R.id.textview_original_price);
			TextView couponText = (TextView) itemView.findViewById(com.dorlanor.R.id.coupon_text);
			origalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
	    	// The coupon is a percentage of the base price that is kept. Hotel-rate items read it
	    	// for the current pay mode, other sources read it from their own fields.
	    	int coupon;
			if(detailBookInfoBean.m_bIsExpedia){
				coupon = detailBookInfoBean.getHotelCoupon(bPayNow);
			}
			else if (Tools.IsViatorPOI(mInfoItem.m_poiRecommendedType, mInfoItem.m_OrigPoitype)) {
				coupon = detailBookInfoBean.getViatorCoupon();
			}
			else{
				coupon = detailBookInfoBean.m_nCoupon;
			}
			resPicImg.setImageResource(com.dorlanor.R.drawable.poiphoto_loading_s);
			 // Online items show no price text or coupon badge.
			 if (detailBookInfoBean.isOnLine) {
				resPriceTv.setVisibility(View.GONE);
				couponText.setVisibility(View.GONE);
			} else {
				if(!detailBookInfoBean.m_bIsExpedia) {
					if (Tools.IsViatorPOI(mInfoItem.m_poiRecommendedType, mInfoItem.m_OrigPoitype)) {
						Tools.setPrice(mContext, resPriceTv,
								detailBookInfoBean.getViatorShowPrice(),
								detailBookInfoBean.m_nUnit, true, false, true);
					}else{
						Tools.setPrice(mContext, resPriceTv, detailBookInfoBean.m_fPrice, detailBookInfoBean.m_nUnit, true, false, true);
					}
				} else {
					Tools.setPrice(mContext, resPriceTv,
							detailBookInfoBean.getHotelDisplayPrice(bPayNow),
							detailBookInfoBean.getHotelUnit(bPayNow), false,
							false, true);
					// Hotel prices are read for the current bPayNow, and in pay-later mode the
					// pay-later tip is shown as well.
					if(!bPayNow) {
						itemView.findViewById(R.id.textview_pay_later_tip).setVisibility(View.VISIBLE);
					}
				}

				// A value of 0 or 100 means no discount and hides the badge. Otherwise the badge
				// shows the discount and the struck-through base price. Example: coupon 80 gives
				// "-20%".
				if (coupon == 0 || coupon == 100) {
					couponLayout.setVisibility(View.GONE);
				} else {
					couponText.setVisibility(View.VISIBLE);
					couponText.setText("-" + (100 - coupon) + "%");
					if(detailBookInfoBean.m_bIsExpedia) {
						Tools.setPrice(mContext, origalPriceTv, detailBookInfoBean.getHotelBasePrice(bPayNow),
								detailBookInfoBean.getHotelUnit(bPayNow), false, false, true);

					}
					else if (Tools.IsViatorPOI(mInfoItem.m_poiRecommendedType, mInfoItem.m_OrigPoitype)) {
						Tools.setPrice(mContext, origalPriceTv, detailBookInfoBean.getViatorOriPrice(), detailBookInfoBean.m_nUnit, false, false, true);
					}else{
						Tools.setPrice(mContext, origalPriceTv, detailBookInfoBean.m_fPrice, detailBookInfoBean.m_nUnit, false, false, true);
					}
				}

			 }
			 resTitleView.setText(detailBookInfoBean.m_PartnerName);

			 // The people icon is looked up by resource name and capped at 6. Example:
			 // m_nMaxPeople 9 loads icon_hotel_people_num6, and 0 shows no people row at all.
			 if(detailBookInfoBean.m_nMaxPeople != 0) {
				 int peopleIconNum;
				 if(detailBookInfoBean.m_nMaxPeople > 6) {
					 peopleIconNum = 6;
				 } else {
					 peopleIconNum = detailBookInfoBean.m_nMaxPeople;
				 }
				 itemView.findViewById(R.id.layout_people).setVisibility(View.VISIBLE);
				 ImageView peopleImg = (ImageView) itemView.findViewById(R.id.imageview_people);
				 peopleImg.setImageResource(mContext.getResources().getIdentifier("icon_hotel_people_num" + peopleIconNum,"drawable", mContext.getPackageName()));
			 }
						 // Local products load their picture from the zip asynchronously into the
						 // image. Local non-products decode a bitmap on this thread and fall back
						 // to the first online URL when it is null. Non-local items use the first
						 // online URL or the default room drawable; when bitmapUtils is null, only
						 // hotel-rate items get the default drawable.
						 if (detailBookInfoBean.m_bIsLocal) {
							Bitmap bookInfoBitmap = null;
							if (detailBookInfoBean.m_bIsProduct)
							{
								Tools.getPoiZipPicByPathInTask(resPicImg, detailBookInfoBean.m_lSmallPicId,
										detailBookInfoBean.m_sZipFullPath, (int)mContext.getResources().getDisplayMetrics().density,
					     				com.dorlanor.R.drawable.poiphoto_loading_s);
							}
							else
							{
							    bookInfoBitmap = Tools.getZipPartnerPicByZipPath(detailBookInfoBean.m_lSmallPicId,detailBookInfoBean.m_sZipFullPath, (int)mContext.getResources().getDisplayMetrics().density);
							}
							
							if (resPicImg!=null) {
								if (bookInfoBitmap!=null) {
									
									resPicImg.setImageBitmap(bookInfoBitmap);
								}else if(detailBookInfoBean.m_strOnlineUrl!=null){
									if (detailBookInfoBean.m_strOnlineUrl!=null&&detailBookInfoBean.m_strOnlineUrl.size()!=0)  {
										
										bitmapUtils.display(resPicImg, detailBookInfoBean.m_strOnlineUrl.get(0).getUrl());
									} 
								}
							}
						} else if (null==resPicImg||null==bitmapUtils) {
							if (null!=resPicImg) {
								//不管是否有网络，直接加载默认图片
								if (detailBookInfoBean.m_bIsExpedia) {
									resPicImg.setImageDrawable(mContext.getResources().getDrawable(com.dorlanor.R.drawable.defaultroom));
								}
							}	
						} else {
							if (detailBookInfoBean.m_strOnlineUrl!=null&&detailBookInfoBean.m_strOnlineUrl.size()!=0)  {
								bitmapUtils.display(resPicImg, detailBookInfoBean.m_strOnlineUrl.get(0).getUrl());
							} else {
								resPicImg.setImageDrawable(mContext.getResources().getDrawable(com.dorlanor.R.drawable.defaultroom));
							}
						}
						
						
						// For products, a single price entry sets m_fPrice and parses its size
						// description; any option row with more than one value marks the item as
						// having multiple options. With several price entries, m_fPrice drops to
						// the lowest price below its current value, and that index is recorded.
						// Example: m_fPrice 50 with prices [40, 30, 45] ends at 30 with position
						// 1. All of this runs after the price label above was set.
						if (detailBookInfoBean.m_bIsProduct) {
							int flag = 1;
							String[][] options = null;
							if(null!=detailBookInfoBean.m_priceInfoBeans){
								if (detailBookInfoBean.m_priceInfoBeans.length==1) {
									String sizeString = detailBookInfoBean.m_priceInfoBeans[0].getSize_desc();
									detailBookInfoBean.m_fPrice = detailBookInfoBean.m_priceInfoBeans[0].getPrice();
									if (null != sizeString) {
										options= Tools.strToArray(sizeString);
										for (int j = 0; j < options.length; j++) {
											if (null==options[j]||options[j].length <= 1) {
												continue;
											}else {
												flag = 2;
												break;
											}
										}
									}
								}else if (detailBookInfoBean.m_priceInfoBeans.length!=0) {
									detailBookInfoBean.m_bHasMultiPrice = true;
									for (int m = 0; m < detailBookInfoBean.m_priceInfoBeans.length; m++) {
										if (detailBookInfoBean.m_priceInfoBeans[m].getPrice()<detailBookInfoBean.m_fPrice) {
											detailBookInfoBean.m_fPrice = detailBookInfoBean.m_priceInfoBeans[m].getPrice();
											detailBookInfoBean.m_nLowPricePosition = m;
										}
									}
								}
								
								if (flag == 2) {
									detailBookInfoBean.m_bHasMultiOptions = true;
									detailBookInfoBean.m_MultiOptionsArray = options;
								}
							}
						}
						 
						// This must follow addView: the container has given the child default
						// LayoutParams, so the call does not return null.
						ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
						layoutParams.width = imageWidth;
						itemView.setLayoutParams(layoutParams);
					 	// Runs for each item to resolve hotelSummary before any click handler
					 	// reads it.
					 	getOnlineHotelInfo();
						// Items tied to a trip open the full POI view for that trip, and the whole
						// item is clickable. Other items respond only in their content area.
						if (detailBookInfoBean.m_lTripId!=0)
						{
							itemView.setOnClickListener(new OnClickListener() {
							
							    @Override
							    public void onClick(View view) {
								     List<RecommendPOIBean> mList = new LinkedList<RecommendPOIBean>();
								     RecommendPOIBean recommenBean =  PoiLogic.getInstance().bookInfo2Recommend(detailBookInfoBean);
								     mList.add(recommenBean);
								     SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)mContext, PoiLogic.getInstance().recommendPOI2InfoBarList(mList,null,"Recommendation",true), PoiLogic.getInstance().recommendPOI2InfoBar(recommenBean, null, "Recommendation", true), 1, 0);
								
							    }
							});
						}else
						{
							itemView.findViewById(R.id.reservation_content_layout).setOnClickListener(new OnClickListener() {
								
								@SuppressLint("ResourceAsColor")
								@Override
								public void onClick(View view) {
									Intent intent = new Intent();
									// A non-product with a URL on a non-hotel POI opens a browser
									// page with a URL built from the filter, and stops there.
									// Hotel rows fall through to the booking flow below.
									if(!detailBookInfoBean.m_bIsProduct && !TextUtils.isEmpty(detailBookInfoBean.m_url)){
										String m_url = detailBookInfoBean.m_url;
										if(!Constant.IsRecom_HOTEL(mInfoItem.m_poiRecommendedType)) {
											String strURL = ExpediaUrlUtils.getExpediaUrl(mInfoItem.m_poiRecommendedType, mFilterBean, detailBookInfoBean.m_url);
											PhoneUtils.openWebPage(mContext, strURL);
											return;
										}
									}
									if (Constant.POI_TYPE_TRIP==mInfoItem.m_OrigPoitype) {
										if (!TextUtils.isEmpty(mPoiDetailInfoBean.m_sBookingId)) {
											Intent viatorIntent = new Intent(mContext, ViatorPriceDisplayActivity.class);
											viatorIntent.putExtra("productCode", mPoiDetailInfoBean.m_sBookingId);
											viatorIntent.putExtra("pictureId", mInfoItem.m_nSmallPicId);
											viatorIntent.putExtra("tripName", mInfoItem.m_strSimpleName);
											viatorIntent.putExtra("path", mInfoItem.m_sZipFullPath);
											mContext.startActivity(viatorIntent);
										}
									} else {
										// ProductIntentBean carries everything the detail and
										// booking screens need. For POI_TYPE_BOOBUZ the id is the
										// user id narrowed to int, with resource type 3; otherwise
										// it is the POI id with type 1.
										ProductIntentBean bean = new ProductIntentBean();
										bean.cityId = cityId;
										bean.bPayNow = bPayNow;
										bean.expediaBookingId = mPoiDetailInfoBean.GetExpediaBookingId();
										bean.bookInfoBeans = mPoiDetailInfoBean.m_bookinfoBeans;
										bean.filterBean = mFilterBean;
										bean.iconName = mInfoItem.m_iconName;
                                      if (Constant.POI_TYPE_BOOBUZ==mInfoItem.m_OrigPoitype) {
                                        bean.poiResourceType = 3;
                                        bean.poiId = (int) mPoiDetailInfoBean.m_lBoobuzUserId;
	                                    }else{
	                                    	bean.poiId = mInfoItem.m_nPoiId;
	                                    	bean.poiResourceType = 1;
	                                    } 
										bean.packageId = mInfoItem.m_nPackageId;
										bean.origPoitype = mInfoItem.m_OrigPoitype;
										bean.poiRecommendedType = mInfoItem.m_poiRecommendedType;
										bean.poiSponsorType = mInfoItem.m_poiSponsorType;
										bean.smallPicId = mInfoItem.m_nSmallPicId;
										bean.title = mInfoItem.m_strSimpleName;
										bean.m_lTripId = mInfoItem.m_lTripId;

										bean.staticLng = mInfoItem.m_nStaticLng;
										bean.staticLat = mInfoItem.m_nStaticLat;
										bean.staticName = mInfoItem.m_sStaticName;
										// For POIs loaded online, the coordinates and name come
										// from hotelSummary, which getOnlineHotelInfo set if it
										// found a matching hotel id.
										if(mInfoItem.isLoadOnLineInfo){
											bean.staticLng = hotelSummary.getLongitude();
											bean.staticLat = hotelSummary.getLatitude();
											bean.staticName = hotelSummary.getName();
										}
										bean.bPayNow = bPayNow;
										detailBookInfoBean.hotelPhoneNumber = mPoiDetailInfoBean.m_telephone;
										bean.currBookInfoBean = detailBookInfoBean;
										bean.hotelPhoneNumber = mPoiDetailInfoBean.m_telephone;
										if(detailBookInfoBean.m_bIsProduct)
										{
											// && binds tighter than ||, so non-hotel-rate products
											// open without dates, while hotel-rate products need
											// both dates. Example: a ticket with check-in 0 still
											// opens, but a room with check-out 0 turns both date
											// labels red instead.
											if(mFilterBean.getCheckIn() != 0 && mFilterBean.getCheckOut() != 0 || !detailBookInfoBean.m_bIsExpedia)
											{
												if (Constant.POI_TYPE_BOOBUZ==mInfoItem.m_OrigPoitype) {
													intent.setClass(mContext, BoobuzProductDetailActivity.class);
												}else{
													// The hotel image URL comes from the first local
													// photo id; the summary thumbnail is used only when
													// no such URL was built.
													if (mPoiDetailInfoBean.m_lLocalPhotoIds.length > 0) {
														bean.hotelImgURL = Tools.getOnlinePicUrl(mPoiDetailInfoBean.m_sOnlineRelativePath, mPoiDetailInfoBean.m_lLocalPhotoIds[0]+"", true);
													}
													if(bean.hotelImgURL==null && hotelSummary!=null)
													{
														bean.hotelImgURL = CommonUtils.getExpediaPicUrl(hotelSummary.getThumbNailUrl(),true);
													}
													intent.setClass(mContext, ProductDetailActivity.class);
												}
												
												bean.currBookInfoBean = detailBookInfoBean;
												intent.putExtra("productIntentBean", bean);
												mContext.startActivity(intent);
											}
											else
											{
												preDateTv.setTextColor(getResources().getColor(com.dorlanor.R.color.red));
											    nextDateTv.setTextColor(getResources().getColor(com.dorlanor.R.color.red));
											}
											
										}
										else if(Constant.IsRecom_HOTEL(mInfoItem.m_poiRecommendedType))
										{
											if(mFilterBean.getCheckIn() != 0 && mFilterBean.getCheckOut() != 0)
											{
												intent.putExtra("productIntentBean", bean);
												intent.putExtra("checkInStructionStr", checkInStructionStr);
												intent.setClass(mContext, ReservationActivity.class);
												mContext.startActivity(intent);
											}
											else
											{
												preDateTv.setTextColor(getResources().getColor(com.dorlanor.R.color.red));
											    nextDateTv.setTextColor(getResources().getColor(com.dorlanor.R.color.red));
											}
										}
									}
								}
							});
						}
					}
			 
		}
		
		

	/**
	 * Online products are requested only for POIs with a server id or of type POI_TYPE_BOOBUZ.
	 * Even then it returns silently, sending no message, unless Wi-Fi is up or the 4G setting
	 * allows it. POIs without such an id get LOAD_COMPLEMENT at once.
	 */
	public void getOlineProducts()
	{
		if ((mPoiDetailInfoBean!=null&&mPoiDetailInfoBean.m_lServerPoiId!=0)
                ||Constant.POI_TYPE_BOOBUZ==mInfoItem.m_OrigPoitype)
        {
            if (!Utils.isWifiOk()&&!SettingUtil.getInstance().is4GLiveFuncOpen())
            {
                return;
            }
        }
		else
        {
            mHandler.sendEmptyMessage(LOAD_COMPLEMENT);
            return;
        }
		
		HttpServicesImp.HttpRequestCallBack2 httpRequestCallBack = new HttpServicesImp.HttpRequestCallBack2() {

			@Override
			public void onSuccess(final String callResult, final boolean isSuccess) {
                if (mPoiDetailInfoBean==null)
                {
                    mHandler.sendEmptyMessage(LOAD_COMPLEMENT);
                    return;
                }
                // Parsing runs on SynoriaApplication.serviceHandler. The runnable is kept in
                // onlineProductRunnable so that removeLoadRunnable can drop it. Every empty or
                // failed stage ends in LOAD_COMPLEMENT.
                onlineProductRunnable = new ServiceRunnable(System.currentTimeMillis() + "" + LOAD_PRODUCT) {
                    public void run() {
                        String result = callResult;
                        if(isSuccess==false){
                            result = null;
                        }
                        if(!TextUtils.isEmpty(result))
                        {
                        	String jsonStr = CTopWnd.RevertJSONPhotoSequence(result);
                            List<ProductInfoBean> list = ToJsonUtils.parseProductInfo(jsonStr);
                            if (list!=null&&list.size()>0)
                            {
                                list.removeAll(Collections.singleton(null));
                                if(list.size()>0)
                                {
                                    POIDetailBookInfoBean[] bookInfoBeans = PoiUtils.getProductOptions2(list);
                                    if (bookInfoBeans!=null&&bookInfoBeans.length>0)
                                    {
                                        // Stored before the message is sent, so that header clicks
                                        // see the same items that LOAD_PRODUCT draws.
                                        mPoiDetailInfoBean.m_bookinfoBeans = bookInfoBeans;
                                        mHandler.sendMessage(mHandler.obtainMessage(LOAD_PRODUCT, bookInfoBeans));
                                    } else {
                                        mHandler.sendEmptyMessage(LOAD_COMPLEMENT);
                                    }
                                }else {
                                    mHandler.sendEmptyMessage(LOAD_COMPLEMENT);
                                }
                            }else {
                                mHandler.sendEmptyMessage(LOAD_COMPLEMENT);
                            }
                        }else {
                            mHandler.sendEmptyMessage(LOAD_COMPLEMENT);
                        }
                    }
                };
                SynoriaApplication.serviceHandler.post(onlineProductRunnable);
			}
			
			@Override
			public void onFailure(HttpException exception, String result) {
                mHandler.sendEmptyMessage(LOAD_COMPLEMENT);
			}
		};
		// A POI_TYPE_BOOBUZ POI with a user id requests that user's products with resource type 3.
		// Other POIs not marked online search by static name and coordinates. Online POIs send no
		// request, so neither callback runs.
		if (Constant.POI_TYPE_BOOBUZ==mInfoItem.m_OrigPoitype&&mPoiDetailInfoBean.m_lBoobuzUserId!=0) {
			HttpServicesImp.getInstance().getOnlinePoiProducts(mPoiDetailInfoBean.m_lBoobuzUserId, 3, httpRequestCallBack);
		}else if(!mPoiDetailInfoBean.m_bOnlinePOI){
            HttpServicesImp.getInstance().getOfflinePoiProducts(mPoiDetailInfoBean.m_sStaticName, mPoiDetailInfoBean.m_nStaticLat, mPoiDetailInfoBean.m_nStaticLng, httpRequestCallBack);
		}
	}
    /**
     * Message codes for mHandler. LOAD_PRODUCT carries the product array in obj, LOAD_COMPLEMENT
     * reports that nothing could be loaded, and GET_DATA_SUCCESS reports that the offline load is
     * done.
     */
    private final int LOAD_PRODUCT = 13;
    private final int LOAD_COMPLEMENT = 14;
    private final int GET_DATA_SUCCESS = 15;

    /**
     * Created with the looper of the constructing thread, so background loaders reach the UI
     * through its messages.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case LOAD_PRODUCT:

                    POIDetailBookInfoBean[] productArrs = (POIDetailBookInfoBean[])msg.obj;

                        setOnlineData(productArrs);

                    break;
            case LOAD_COMPLEMENT:
				// When nothing loads, only POI_TYPE_BOOBUZ POIs hide their header; other types
				// keep whatever is already shown.
				if ((Constant.POI_TYPE_BOOBUZ==mInfoItem.m_OrigPoitype
						&&null!=reservationLayout)){
					reservationLayout.setVisibility(View.GONE);
				}

				break;
				case GET_DATA_SUCCESS:
					// Sets up the filters, then shows the offline items or falls back to online
					// products, then pushes the first item's price to the detail view.
					initFilterView();
                    fillOfflineReservation(bookInfoBeans);
					if(bookInfoBeans!=null&&bookInfoBeans.length > 0)
					{
						PoiPriceBean poiPriceBean = new PoiPriceBean();
						// The float price is truncated to int. Example: 19.99 becomes 19. For
						// attractions, index 0 is the cheapest item after the sort in getData.
						poiPriceBean.m_nPrice = (int) bookInfoBeans[0].m_fPrice;
						poiPriceBean.m_nCoupon = bookInfoBeans[0].m_nCoupon;
						poiPriceBean.m_nUnit = bookInfoBeans[0].m_nUnit;
						((DetailInfoItemView)detailItemView).setViatorPrice(poiPriceBean);
					}

					break;
            }
        }
    };
	private HotelSummary hotelSummary;
	private boolean isLoaded = false;
	/**
	 * Finds the first entry in the app-wide hotel summary list with this POI's hotel id. It caches
	 * it in hotelSummary and copies its thumbnail URL into mInfoItem. With no match, hotelSummary
	 * keeps its old value.
	 */
	private void getOnlineHotelInfo()
	{
		if (mInfoItem.isLoadOnLineInfo)
        {
            for (int i = 0; i < SynoriaApplication.hotelSummaryList.size(); i++)
            {
               if (SynoriaApplication.hotelSummaryList.get(i).getHotelId() == mInfoItem.hotelId)
               {
            	  hotelSummary = SynoriaApplication.hotelSummaryList.get(i);
                  mInfoItem.onLineHotelUrl = hotelSummary.getThumbNailUrl();
                  return;
               }
            }
        }

	}
	/**
	 * Start time of the newest room search. Callbacks whose captured time differs from it are
	 * ignored.
	 */
	private long lastTime;
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		ProductIntentBean bean = new ProductIntentBean();
		bean.cityId = cityId;
		switch (v.getId()) {
		case R.id.reservation_top_layout:			
		case R.id.layout_bottom_book:
			if(Constant.POI_TYPE_TRIP==mInfoItem.m_OrigPoitype) {
				if (!TextUtils.isEmpty(mPoiDetailInfoBean.m_sBookingId)) {
					Intent viatorIntent = new Intent(mContext, ViatorPriceDisplayActivity.class);
					viatorIntent.putExtra("productCode", mPoiDetailInfoBean.m_sBookingId);
					viatorIntent.putExtra("tripName", mInfoItem.m_strSimpleName);
					viatorIntent.putExtra("pictureId", mInfoItem.m_nSmallPicId);
					viatorIntent.putExtra("path", mInfoItem.m_sZipFullPath);
					mContext.startActivity(viatorIntent);
				}
				return;
			}
			if (Constant.IsRecom_HOTEL(mInfoItem.m_poiRecommendedType)) {
				if (null==mPoiDetailInfoBean.m_bookinfoBeans
						||mPoiDetailInfoBean.m_bookinfoBeans.length==0) {
					return;
				}
			}
			bean.bookInfoBeans = mPoiDetailInfoBean.m_bookinfoBeans;
			bean.filterBean = mFilterBean;
			bean.iconName = mInfoItem.m_iconName;
            if (Constant.POI_TYPE_BOOBUZ==mInfoItem.m_OrigPoitype) {
            	bean.poiResourceType = 3;
            	bean.poiId = (int) mPoiDetailInfoBean.m_lBoobuzUserId;
            	intent.setClass(mContext, BoobuzProductListActivity.class);
            }else{
            	bean.poiId = mInfoItem.m_nPoiId;
            	bean.poiResourceType = 1;
            } 
			bean.packageId = mInfoItem.m_nPackageId;
			bean.origPoitype = mInfoItem.m_OrigPoitype;
			bean.poiRecommendedType = mInfoItem.m_poiRecommendedType;
			bean.poiSponsorType = mInfoItem.m_poiSponsorType;
			bean.smallPicId = mInfoItem.m_nSmallPicId;
			bean.title = mInfoItem.m_strSimpleName;
			bean.m_lTripId = mInfoItem.m_lTripId;
			bean.expediaBookingId = mPoiDetailInfoBean.GetExpediaBookingId();
			bean.bPayNow = bPayNow;
			bean.hotelPhoneNumber = mPoiDetailInfoBean.m_telephone;

			bean.staticLng = mInfoItem.m_nStaticLng;
			bean.staticLat = mInfoItem.m_nStaticLat;
			bean.staticName = mInfoItem.m_sStaticName;
			if(mInfoItem.isLoadOnLineInfo){
				bean.staticLng = hotelSummary.getLongitude();
				bean.staticLat = hotelSummary.getLatitude();
				bean.staticName = hotelSummary.getName();
			}



			if (Constant.POI_TYPE_BOOBUZ==mInfoItem.m_OrigPoitype) {
				intent.setClass(mContext, BoobuzProductListActivity.class);
			}else{
				if (mPoiDetailInfoBean.m_lLocalPhotoIds.length > 0) {
					bean.hotelImgURL = Tools.getOnlinePicUrl(mPoiDetailInfoBean.m_sOnlineRelativePath, mPoiDetailInfoBean.m_lLocalPhotoIds[0]+"", true);
				}
				if(bean.hotelImgURL==null && hotelSummary!=null)
				{
					bean.hotelImgURL = CommonUtils.getExpediaPicUrl(hotelSummary.getThumbNailUrl(),true);
				}
				intent.setClass(mContext, ReservationActivity.class);
			}
			intent.putExtra("productIntentBean", bean);
			intent.putExtra("checkInStructionStr", checkInStructionStr);
			// Example: a hotel with check-in set but check-out 0 marks both labels red, and the
			// intent built above is dropped.
			if(Constant.IsRecom_HOTEL(mInfoItem.m_poiRecommendedType) && (mFilterBean.getCheckIn() == 0 || mFilterBean.getCheckOut() == 0))
			{
				preDateTv.setTextColor(getResources().getColor(com.dorlanor.R.color.red));
				nextDateTv.setTextColor(getResources().getColor(com.dorlanor.R.color.red));
				
			}
			else 
			{
				mContext.startActivity(intent);
			}
			break;
		case R.id.res_left_btn:
			horizontalScrollView.scrollLeft();
			break;
		case R.id.res_right_btn:
			horizontalScrollView.scrollRight();
			break;
		case R.id.layout_checkin_instructions:
			Intent instructionIntent = new Intent(mContext, TbWebViewActivity.class);
			instructionIntent.putExtra("title", mContext.getString(com.dorlanor.R.string.sCheckInInstruction));
			instructionIntent.putExtra("text", checkInStructionStr);
			instructionIntent.putExtra("isOnlyDisplay", true);
			mContext.startActivity(instructionIntent);
			break;
		// Retries the room search after a failed request.
		case R.id.textview_load_failed:
			resetExpediaData();
			break;
		}
	}
	/**
	 * Receives filter changes posted for any city. cityId is only set for hotels, and preDateTv
	 * only after initFilterView, so other views return here. For the same city it reloads the
	 * stored record, redraws the labels and repeats the room search. The event posted by
	 * setDateAndPeople can also reach the view that posted it; that view's own later
	 * resetExpediaData call starts a newer search, and lastTime makes the older callback drop out.
	 */
	@Subscribe
	public void onEventMainThread(FilterChangeBean bean) {
		if(cityId == 0 || bean == null || preDateTv == null) {
			return;
		}
		if(bean.cityId == cityId) {
            DBFilterBean dbFilterBean = FilterOperDb.getInstance().getRecord(cityId, 2);
            this.dbFilterBean = dbFilterBean;
			if(dbFilterBean!=null) {
				mFilterBean.setDbFilterBean(dbFilterBean);
			}
			// Dates are formatted as dd-MM-yyyy in the app locale here, while initDate uses
			// DateUtils.TIME_FORMAT_TWO.
			SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy", Tools.getAppLocale());
			preDateTv.setText(sdfDate.format(new Date(mFilterBean.getCheckIn())));
			nextDateTv.setText(sdfDate.format(new Date(mFilterBean.getCheckOut())));
			adultTv.setText("" + mFilterBean.getAdultCount());
			childTv.setText("" + mFilterBean.getChildCount());
			resetExpediaData();
		}
	}

	/**
	 * Must be called when the view is discarded. It unregisters from EventBus and drops pending
	 * GET_DATA_SUCCESS and LOAD_PRODUCT messages, as well as queued loader runnables that have not
	 * started.
	 */
	public void removeLoadRunnable()
	{
		EventBus.getDefault().unregister(this);
		mHandler.removeMessages(GET_DATA_SUCCESS);
		mHandler.removeMessages(LOAD_PRODUCT);
		if(loadOfflineRunnable!=null)SynoriaApplication.zorroHandler.removeCallbacks(loadOfflineRunnable);
		if(onlineProductRunnable!=null)SynoriaApplication.serviceHandler.removeCallbacks(onlineProductRunnable);
	}
	/**
	 * The host activity forwards onActivityResult here. HOTEL_FILTER uses the first and last dates
	 * of the chosen list as check-in and check-out; if they changed, it saves them, broadcasts a
	 * FilterChangeBean and searches again. Example: three picked days d1, d2 and d3 give check-in
	 * d1 and check-out d3. TICKET_FILTER only sets check-in and its label. PEOPLE_SELECT acts only
	 * when the room group string changed.
	 */
	public void setDateAndPeople(int requestCode, Intent intent) 
	{
		if(HOTEL_FILTER == requestCode) {
			List<Date> dates = (List<Date>) intent.getSerializableExtra("dates");
			// Resets the red warning color from the click handlers back to the hint color before
			// the early return for unchanged dates.
			preDateTv.setTextColor(preDateTv.getHintTextColors());
			nextDateTv.setTextColor(nextDateTv.getHintTextColors());
			Date firstDate = dates.get(0);
			Date lastDate = dates.get(dates.size() - 1);

			long checkIn = firstDate.getTime();
			long checkOut = lastDate.getTime();
			if(mFilterBean.getCheckIn() == checkIn 
					                                          && mFilterBean.getCheckOut() == checkOut){
				return;
			}
			if(dbFilterBean == null)
			{
				dbFilterBean = new DBFilterBean();
				dbFilterBean.setCityId(cityId);
				dbFilterBean.setType(2);
			}
			dbFilterBean.setCheckIn(checkIn);
			dbFilterBean.setCheckOut(checkOut);
			FilterOperDb.getInstance().insert(dbFilterBean);
			FilterChangeBean filterChangeBean = new FilterChangeBean();
			filterChangeBean.cityId = cityId;
			// Posted before mFilterBean is updated. By then the stored record already holds the
			// new dates, and that record is what receivers apply.
			EventBus.getDefault().post(filterChangeBean);
			mFilterBean.setCheckOut(checkOut);
			mFilterBean.setCheckIn(checkIn);
		    SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy", Tools.getAppLocale());
		    preDateTv.setText(sdfDate.format(firstDate));
		    nextDateTv.setText(sdfDate.format(lastDate));
		    resetExpediaData();
		}
		else if(TICKET_FILTER == requestCode)
		{
			Date date = (Date) intent.getSerializableExtra("date");
			long dateTime = date.getTime();
			mFilterBean.setCheckIn(dateTime);
			// This label uses the default locale, unlike the hotel labels, and no search follows.
			preDateTv.setText(new SimpleDateFormat("dd-MM-yyyy").format(dateTime));
		}
		else if (PEOPLE_SELECT == requestCode&&intent!=null)
		{
			List<HotelPeopleSetBean> mList = (List<HotelPeopleSetBean>) intent.getSerializableExtra("people");
			String roomGroup = Tools.getRoomGroupStr(mList);
			if(TextUtils.equals(roomGroup, mFilterBean.getRoomGroup())) {
				return;
			}
			// The count array is ordered as adults, then children.
			int[] count = Tools.getChildAndAdultCount(mList);
			mFilterBean.setAdultCount(count[0]);
			mFilterBean.setChildCount(count[1]);
			adultTv.setText("" + count[0]);
			childTv.setText("" + count[1]);
			mFilterBean.setRoomGroup(roomGroup);
			// Guest counts are saved and broadcast only once a check-in exists, but the room
			// search always reruns after a change.
			if(mFilterBean.getCheckIn() != 0) {
				if(dbFilterBean == null)
				{
					dbFilterBean = new DBFilterBean();
					dbFilterBean.setCityId(cityId);
					dbFilterBean.setType(2);
				}
				dbFilterBean.setAdultCount(count[0]);
				dbFilterBean.setChildCount(count[1]);
				dbFilterBean.setRoomGroup(roomGroup);
				FilterOperDb.getInstance().insert(dbFilterBean);
				FilterChangeBean filterChangeBean = new FilterChangeBean();
				filterChangeBean.cityId = cityId;
				EventBus.getDefault().post(filterChangeBean);	
			}
			resetExpediaData();
		}
	}
	/**
	 * Keeps the button disabled until items are shown. A null view is ignored.
	 */
	public void setBottomView(View view)
	{
		if(view!=null)
		{
			bottomBookView = view;
			bottomBookView.setOnClickListener(ReservationView.this);
			bottomBookView.setClickable(false);
		}
	}
	/**
	 * Clears the cached pay lists and state, then searches rooms for the current filter. When
	 * check-in is 0 it uses a default one-night stay: tomorrow to the day after, at the current
	 * time of day. Example: called at 15:00, it searches from 15:00 tomorrow to 15:00 the next
	 * day. These defaults are not written back to mFilterBean, so click handlers still require the
	 * user to pick dates.
	 */
	private void getExpediaAvailableRoom() {
		payLaterList.clear();
		payNowList.clear();
		paySelectView.setVisibility(GONE);
		progressBar.setVisibility(View.VISIBLE);
		cancalLayout.setVisibility(View.GONE);
		checkInStructionLayout.setVisibility(View.GONE);
		noVacancyView.setVisibility(View.GONE);
		isCancel = false;
		long checkInDate = 0;
		long checkOutDate = 0;
		if (mFilterBean != null)
		{
			checkInDate = mFilterBean.getCheckIn();
			checkOutDate = mFilterBean.getCheckOut();
		}
        if (checkInDate ==  0)
        {
			Date date = new Date();
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(date);
			calendar.add(Calendar.DATE, 1);
			date = calendar.getTime();
			checkInDate = date.getTime();
			calendar.add(Calendar.DATE, 1);
			date = calendar.getTime();
			checkOutDate = date.getTime();
		}
		long checkIn = checkInDate, chectOut = checkOutDate;
		String roomGroup = mFilterBean.getRoomGroup();

		// Each search captures its own start time, which the callback compares with lastTime.
		final long time = System.currentTimeMillis();
		lastTime = time;

		HotelLogic.getInstance().searchAvailableRoom(mPoiDetailInfoBean.GetExpediaBookingId(), checkIn, chectOut, roomGroup,
                mInfoItem.m_strSimpleName, mPoiDetailInfoBean.m_strAddress, new HotelLogic.HotelRoomCallBack() {

                    @Override
                    public void callBack(final boolean isSuccess, final HotelRoomCallBackBean bean) {
                        // ignore results of an older search
                        if (time != lastTime) {
                            return;
                        }
                        ((Activity) mContext).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (isSuccess) {
                                    isCancel = bean.isCancel;
                                    cancelPolicyStr = bean.cancelPolicy;

                                    // A successful search with no rooms shows no vacancy.
                                    if (bean.rooms == null) {
                                        progressBar.setVisibility(View.GONE);
                                        loadFailView.setVisibility(View.GONE);
                                        noVacancyView.setVisibility(View.VISIBLE);
                                    } else {
                                        checkInStructionStr = bean.checkInInstructions;
                                        if(!TextUtils.isEmpty(checkInStructionStr)) {
                                            checkInStructionLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            checkInStructionLayout.setVisibility(View.GONE);
                                        }
                                        if(detailItemView!=null) {
                                            // The detail header price comes from the first room,
                                            // preferring its pay-now rate when one exists.
                                            POIDetailBookInfoBean bookInfoBean = bean.rooms[0];
                                            if(bookInfoBean.getRateInfoBean(true)!=null) {
                                                ((DetailInfoItemView)detailItemView).setHotelPrice(bookInfoBean.getHotelDisplayPrice(true), bookInfoBean.getGrossProfitOnline(true), bookInfoBean.getHotelUnit(true));
                                            } else {
                                                ((DetailInfoItemView)detailItemView).setHotelPrice(bookInfoBean.getHotelDisplayPrice(false), bookInfoBean.getGrossProfitOnline(false), bookInfoBean.getHotelUnit(false));
                                            }
                                        }
                                        mPoiDetailInfoBean.m_bookinfoBeans = bean.rooms;
                                        payNowList = bean.payNowList;
                                        payLaterList = bean.payLaterList;
										// When both pay modes have rooms, the toggle is shown and
										// the current mode is kept. When only one mode has rooms,
										// bPayNow and the toggle are forced to it. When both lists
										// are empty, no branch runs and the progress bar stays as
										// it was.
										if(payNowList.size() != 0 && payLaterList.size() != 0) {
											paySelectView.setVisibility(View.VISIBLE);
											if(bPayNow){
												setOnlineData(payNowList.toArray(new POIDetailBookInfoBean[payNowList.size()]));
											}else {
												setOnlineData(payLaterList.toArray(new POIDetailBookInfoBean[payLaterList.size()]));
											}
											progressBar.setVisibility(View.GONE);
											loadFailView.setVisibility(View.GONE);
											noVacancyView.setVisibility(View.GONE);
										} else if(payNowList.size() == 0 && payLaterList.size() != 0) {
											bPayNow = false;
											paySelectView.setPayStatus(false);
											setOnlineData(payLaterList.toArray(new POIDetailBookInfoBean[payLaterList.size()]));
											progressBar.setVisibility(View.GONE);
											loadFailView.setVisibility(View.GONE);
											noVacancyView.setVisibility(View.GONE);
										} else if(payLaterList.size() == 0 && payNowList.size() != 0) {
											bPayNow = true;
											paySelectView.setPayStatus(true);
											setOnlineData(payNowList.toArray(new POIDetailBookInfoBean[payNowList.size()]));
											progressBar.setVisibility(View.GONE);
											loadFailView.setVisibility(View.GONE);
											noVacancyView.setVisibility(View.GONE);
										}
                                    }
                                } else {
                                    // On failure, the header price is reset to zero in the current
                                    // currency setting and the retry text is shown.
                                    if(detailItemView!=null) {
                                        ((DetailInfoItemView)detailItemView).setHotelPrice(0, 0, SettingUtil.getInstance().getCurrency());
                                    }
                                    progressBar.setVisibility(View.GONE);
                                    loadFailView.setVisibility(View.VISIBLE);
                                    noVacancyView.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                });

	}
	/**
	 * Clears the shown rooms and nulls m_bookinfoBeans, so that hotel header clicks return early
	 * until new rooms arrive. Then it starts a new search. Used after filter changes and on retry.
	 */
	private void resetExpediaData() {
		progressBar.setVisibility(View.VISIBLE);
		if (reservationBtn != null) {
			reservationBtn.setVisibility(View.GONE);
		}
		loadFailView.setVisibility(View.GONE);
		noVacancyView.setVisibility(View.GONE);
		mPoiDetailInfoBean.m_bookinfoBeans = null;
		if (null!=reservationContainer) {
			reservationContainer.removeAllViews();
		}
		if(reservationGoodsView!=null) {
			reservationGoodsView.setVisibility(View.GONE);
		}

		getExpediaAvailableRoom();
	}

}
