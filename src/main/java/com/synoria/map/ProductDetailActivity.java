/*
 * Shows a swipeable pager of product detail pages built from booking-info beans passed in the
 * launching intent. It keeps only entries flagged as products with no trip id, and opens on the
 * entry matching the current bean. Each page change calls stopAutoPlayThread on the page left and
 * startAutoPlayThread on the page entered, and updates the title. Results from the date and people
 * pickers update the shared filter, persist it, post a change event and start a room search, whose
 * results go to every page on the UI thread. For hotel or attraction kinds, a draggable partner
 * badge floats over the layout and opens an agreement screen on a tap.
 */
package com.synoria.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.buz.R;
import com.synoria.buz.login.activitys.UserAgreementActivity;
import com.synoria.db.CartOperDb;
import com.synoria.db.FilterOperDb;
import com.synoria.map.adapters.ProductDetailAdapter;
import com.synoria.map.bean.CartBean;
import com.common.db.shareDb.bean.DBFilterBean;
import com.synoria.map.bean.FilterChangeBean;
import com.synoria.map.bean.HotelPeopleSetBean;
import com.synoria.map.bean.HotelRoomCallBackBean;
import com.synoria.map.bean.ProductIntentBean;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.map.fragments.ProductDetailFragment;
import com.synoria.map.logics.HotelLogic;
import com.synoria.utils.CartUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.Tools;
import com.synoria.views.CustomRelativeLayout;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

public class ProductDetailActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener
{
	
	private ViewPager viewPager;
	/**
	 * Index of the page shown first, set by initData to the entry matching currBookInfoBean, or 0
	 * when none matches.
	 */
	private int currentPos = 0;
	/**
	 * Page selected last, so onPageSelected knows which fragment to stop before starting the new
	 * one.
	 */
	private int prePosition;
	private ProductDetailAdapter adapter;
	private List<Fragment> fragmentList;
	private ProductIntentBean productIntentBean;
	private List<POIDetailBookInfoBean> productList;
	private TextView topTitleTv;
	public ImageButton alertWinImg;
	/**
	 * Stored filter record of type 2 for the city; loaded in initData for hotel kinds only,
	 * otherwise created on first use in setDateAndPeople.
	 */
	private DBFilterBean dbFilterBean;
	/**
	 * Badge layout params saved at the end of each drag, so onConfigurationChanged can clamp and
	 * reapply the position; null until the badge is first released.
	 */
	private RelativeLayout.LayoutParams alertImgBtnParams;
	/**
	 * True when the last touch moved at most 5 px on both axes from where it started; the badge
	 * click acts only then.
	 */
	private boolean clickormove;
	/**
	 * lastX/lastY hold the raw coordinates of the previous touch event, downX/downY those of the
	 * press, the max margins the container size less 60 dp, and position the intent index.
	 */
	private int lastX,lastY,downX,downY,maxLeftMargin,maxTopMargin,position;
	/**
	 * Container size from the size-change callback; both stay 0 until the first layout reports a
	 * size.
	 */
	private int screenWidth,screenHeight;
	private Context mContext;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail_layout);
		// The cart starts empty on each opening; onDestroy later saves CartUtils.cartBeanList.
		CartUtils.clearCart();
		mContext = this;
		// Must run before initView, which reads productIntentBean and position; initView in turn
		// must run before initData, which needs viewPager.
		getIntentData();
		initView();
		initData();
	}

	private void initView(){
		viewPager=(ViewPager)findViewById(R.id.product_viepager); 
		CustomRelativeLayout customRelativeLayout = (CustomRelativeLayout) findViewById(com.dorlanor.R.id.fragment_layout);
		// Limits are recomputed on every size change, such as rotation, so the drag clamp and the
		// margin clamp follow the current container size.
		customRelativeLayout.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				screenWidth = w;
				screenHeight = h;
				// 60 dp is the badge size set on release, so a margin of at most this value keeps
				// the whole badge inside the container.
				maxLeftMargin = w - Tools.dip2px(ProductDetailActivity.this, 60);
				maxTopMargin = h - Tools.dip2px(ProductDetailActivity.this, 60);
			}
		});

		// Hotel kinds get the Expedia badge and attraction kinds the other partner badge; for any
		// other kind the badge keeps its layout visibility.
		if(Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)){
			showFloatButton(true);
		}

		else if (Constant.IsRecom_ATTRACTION(productIntentBean.poiRecommendedType)){
			showFloatButton(false);
		}


		topTitleTv = (TextView) findViewById(R.id.product_name);
		// The title is taken from the unfiltered array at the intent position; later page changes
		// take it from the filtered productList instead.
		topTitleTv.setText(productIntentBean.bookInfoBeans[position].m_PartnerName);
		findViewById(com.dorlanor.R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void getIntentData(){
		productIntentBean = (ProductIntentBean) this.getIntent().getSerializableExtra("productIntentBean");
		// Defaults to 0 when the intent carries no position.
		position = getIntent().getIntExtra("position",0);
	}
	
	@SuppressWarnings("unchecked")
	private void initData(){
		if(productIntentBean != null && productIntentBean.bookInfoBeans != null)
		{
			// Copied into an ArrayList because the list from Arrays.asList is fixed size, and the
			// removal loop below would throw UnsupportedOperationException on it.
			productList = new ArrayList(Arrays.asList(productIntentBean.bookInfoBeans));
		}
		
		if(productList !=null)
		{
			//去掉非自由行的产品
			for(int i = 0;i < productList.size();i++) 
			{
				POIDetailBookInfoBean bean = productList.get(i);
				// Only entries with m_bIsProduct set and a trip id of 0 are kept.
				if(!bean.m_bIsProduct || bean.m_lTripId != 0) 
				{
					productList.remove(bean);
					if(currentPos != 0)
					{
						currentPos = currentPos -1;
					}
					// Removal shifts the next element into slot i, so i is stepped back to check
					// it; for [A,B,C] with B removed at i=1, C moves to slot 1 and is checked
					// next.
					i--;
				}
			}
			for(int i = 0;i < productList.size();i++) 
			{
				POIDetailBookInfoBean bean = productList.get(i);
				// Non-Expedia entries match on product id, Expedia entries on both rateCode and
				// roomTypeCode (TextUtils.equals counts two nulls as equal). If several match, the
				// last one wins.
				if ((!productIntentBean.currBookInfoBean.m_bIsExpedia && productIntentBean.currBookInfoBean.m_lProductId == bean.m_lProductId) ||
					(productIntentBean.currBookInfoBean.m_bIsExpedia &&
					TextUtils.equals(bean.rateCode, productIntentBean.currBookInfoBean.rateCode) &&
					TextUtils.equals(bean.roomTypeCode, productIntentBean.currBookInfoBean.roomTypeCode))) 
				{
					currentPos = i;
				}
			}
			
			
			// Each page gets its own bundle holding the shared POI data, its own bean and index,
			// and currPos, so every fragment knows which page opens first.
			fragmentList = new ArrayList<>();
			for(int i = 0; i< productList.size();i++)
			{
				POIDetailBookInfoBean bean = productList.get(i);
				ProductDetailFragment fragment= new ProductDetailFragment();
				Bundle bundle = new Bundle();
				// bBoobuz is true only when poiResourceType is 3.
				bundle.putBoolean("bBoobuz", productIntentBean.poiResourceType == 3);
				bundle.putInt("currPos", currentPos);
				bundle.putInt("position", i);
				bundle.putLong("userId",productIntentBean.poiId);
				bundle.putInt("poiType",productIntentBean.poiRecommendedType);
				bundle.putInt("packageId", productIntentBean.packageId);
				bundle.putInt("packageId", productIntentBean.packageId);
				bundle.putString("iconName", productIntentBean.iconName);
				bundle.putLong("pictureId", productIntentBean.smallPicId);
				bundle.putDouble("staticLat", productIntentBean.staticLat);
				bundle.putDouble("staticLng", productIntentBean.staticLng);
				bundle.putString("staticName", productIntentBean.staticName);
				bundle.putString("hotelPhoneNumber",productIntentBean.hotelPhoneNumber);
				bundle.putString("hotelImgURL",productIntentBean.hotelImgURL);
				bundle.putSerializable("bookInfoBean", bean);
				fragment.setArguments(bundle);
				fragmentList.add(fragment);
			}
		}
		
		// Seeded with the opening page so the first swipe stops that page's auto-play.
		prePosition = currentPos;
		adapter = new ProductDetailAdapter(getSupportFragmentManager(), fragmentList);
		viewPager.setAdapter(adapter);  
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(currentPos);
		if(Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType))
		{
			// Only hotel kinds read the stored filter for the city; setDateAndPeople creates the
			// record if it is still null.
			dbFilterBean = FilterOperDb.getInstance().getRecord(productIntentBean.cityId,2);
		}
	}

	@Override
	public void onPageScrolled(int i, float v, int i1) {
	}

	@Override
	public void onPageSelected(int position) {
		// Relies on prePosition still holding the page being left; it is updated only after both
		// fragments are handled.
		Fragment itemFragment = fragmentList.get(prePosition);
		
		if (itemFragment != null && itemFragment instanceof ProductDetailFragment) {
			ProductDetailFragment fragment = (ProductDetailFragment)itemFragment;
			fragment.stopAutoPlayThread();
		}
		
		Fragment selectedFragment = fragmentList.get(position);
		if (selectedFragment != null && selectedFragment instanceof ProductDetailFragment) {
			ProductDetailFragment fragment = (ProductDetailFragment)selectedFragment;
			fragment.startAutoPlayThread();
		}
		
		prePosition = position;
		topTitleTv.setText(productList.get(position).m_PartnerName);
	}


	@Override
	public void onPageScrollStateChanged(int i) {
	}
	
	@Override
	public Resources getResources()
	{
		// Resources come from the in-app locale given by Tools.getAppLocale rather than the system
		// one, so every resource lookup in this activity follows the app's language.
		return Tools.getResource(Tools.getAppLocale());
	}
	
	/**
	 * Callback that receives the id of the view that was tapped.
	 */
	public interface ClickListener{
		public void selectPos(int id);
	}


	/**
	 * Only the two arrow ids are handled; the left arrow does nothing on the first page and the
	 * right arrow nothing on the last, so the index never leaves the list range.
	 */
	ClickListener clickListener = new ClickListener() {
		@Override
		public void selectPos(int id) {
			switch (id) {
			case R.id.detail_slide_left_button:
					// Both arrows step relative to the page that is currently visible.
					if(viewPager.getCurrentItem() != 0){
						viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
					}
				break;
			case R.id.detail_slide_right_button:
				if(viewPager.getCurrentItem() != productList.size()-1){
					viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
				}
				break;
			}
		}
	};

	/**
	 * Returned to the caller as the result extra cartBeans when back is pressed.
	 */
	public List<CartBean> cartBeans = new LinkedList<CartBean>();
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();  
		// A LinkedList is Serializable, so the cast holds for the list created above.
		intent.putExtra("cartBeans",(Serializable)cartBeans);  
	        // The result is set only on a system back press; the on-screen back button calls
	        // finish without setting one.
	        this.setResult(RESULT_OK, intent);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The save of the shared cart list runs on a new thread, after the activity has started
		// tearing down.
		new Thread(new Runnable() {
			@Override
			public void run() {
				CartOperDb.getInstance().saveAll(CartUtils.cartBeanList);
			}
		}).start();
	}

	/**
	 * Request codes this activity expects from its pickers; onActivityResult forwards only these,
	 * and only with non-null data.
	 */
	private final int TICKET_FILTER = 201;
	private final int HOTEL_FILTER = 202;
	private final int PEOPLE_SELECT = 203;
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if((requestCode == HOTEL_FILTER||requestCode == TICKET_FILTER||requestCode == PEOPLE_SELECT)&&data!=null)
        	setDateAndPeople(requestCode, data);
	}
	
	@SuppressWarnings("unchecked")
	public void setDateAndPeople(int requestCode,Intent data){
        if(requestCode==HOTEL_FILTER){
        	// The first and last picked dates become check-in and check-out; for picks [d1,d2,d3]
        	// check-in is d1 and check-out d3, both in epoch milliseconds.
        	List<Date> dates=(List<Date>) data.getSerializableExtra("dates");
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy",Tools.getAppLocale());
            Date startDate = dates.get(0);
            Date endDate = dates.get(dates.size() - 1);
            long checkin = startDate.getTime();
            long checkout = endDate.getTime();
            // Nothing is saved, posted or searched unless at least one of the two dates differs
            // from the current filter.
            if (productIntentBean.filterBean.getCheckIn() != checkin || productIntentBean.filterBean.getCheckOut() != checkout) {
	            if (dbFilterBean == null) 
	            {
	            	dbFilterBean = new DBFilterBean();
	            	dbFilterBean.setCityId(productIntentBean.cityId);
					dbFilterBean.setType(2);
				}
	        	dbFilterBean.setCheckIn(checkin);
	        	dbFilterBean.setCheckOut(checkout);
				FilterOperDb.getInstance().insert(dbFilterBean);
				FilterChangeBean filterChangeBean = new FilterChangeBean();
				filterChangeBean.cityId = productIntentBean.cityId;
				// Listeners of FilterChangeBean learn which city's filter changed.
				EventBus.getDefault().post(filterChangeBean);
	        	productIntentBean.filterBean.setCheckOut(checkout);
	        	productIntentBean.filterBean.setCheckIn(checkin);
	        	getExpediaAvailableRoom();
		    }
        }
        else if(PEOPLE_SELECT == requestCode&&data!=null){
        	List<HotelPeopleSetBean> people=(List<HotelPeopleSetBean>) data.getSerializableExtra("people");
            // The room group string is the change test: equal people settings produce no update
            // and no search.
            String str=Tools.getRoomGroupStr(people);
			if(!TextUtils.equals(str,productIntentBean.filterBean.getRoomGroup()))
            {
				// counts[0] holds adults and counts[1] children.
				int[] counts=Tools.getChildAndAdultCount(people);
				productIntentBean.filterBean.setAdultCount(counts[0]);
            	productIntentBean.filterBean.setChildCount(counts[1]);
            	productIntentBean.filterBean.setRoomGroup(str);
            	// The filter is persisted and announced only when a check-in date is already set,
            	// but the room search below runs either way.
            	if(productIntentBean.filterBean.getCheckIn()!=0){
    	            if(dbFilterBean==null){
    	            	dbFilterBean=new DBFilterBean();
    	            	dbFilterBean.setCityId(productIntentBean.cityId);
    					dbFilterBean.setType(2);
    				}
    	        	dbFilterBean.setAdultCount(counts[0]);
    	        	dbFilterBean.setChildCount(counts[1]);
    	        	dbFilterBean.setRoomGroup(str);
    				FilterOperDb.getInstance().insert(dbFilterBean);
    				FilterChangeBean filterChangeBean = new FilterChangeBean();
    				filterChangeBean.cityId = productIntentBean.cityId;
    				EventBus.getDefault().post(filterChangeBean);
            	}
            	getExpediaAvailableRoom();
			}
        }
	}
	
	/**
	 * Resolves dates and room group from the filter, calls getNewRoomInfo on every page, then
	 * starts one search whose result is delivered to all pages.
	 */
	public void getExpediaAvailableRoom(){
		long checkInDate = 0,checkOutDate = 0;
		if(productIntentBean.filterBean != null){
			checkInDate = productIntentBean.filterBean.getCheckIn();
			checkOutDate = productIntentBean.filterBean.getCheckOut();
		}
		final String roomGrounp = productIntentBean.filterBean.getRoomGroup();
		// With no check-in set, the search runs from tomorrow to the day after at the current
		// clock time; on day D this gives check-in D+1 and check-out D+2.
		if(checkInDate == 0){
			Date date = new Date();
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(date);
			calendar.add(Calendar.DATE, 1);
			checkInDate = calendar.getTime().getTime();
			calendar.add(Calendar.DATE, 1);
			checkOutDate = calendar.getTime().getTime();
		}
		for(int i = 0;i<fragmentList.size();i++){
			ProductDetailFragment fragment = (ProductDetailFragment)fragmentList.get(i);
			fragment.getNewRoomInfo();
		}
		// Final copies so the callback can capture the resolved dates.
		final long checkIn = checkInDate;
		final long chectOut = checkOutDate;
		HotelLogic.getInstance().searchAvailableRoom(productIntentBean.expediaBookingId, checkInDate, checkOutDate, roomGrounp, productIntentBean.title,"",new HotelLogic.HotelRoomCallBack() {
					@Override
					public void callBack(boolean isSuccess, HotelRoomCallBackBean hotelRoomCallBackBean) {
						if (isSuccess) {
							POIDetailBookInfoBean[] poiDetailBookInfoBean = hotelRoomCallBackBean.rooms;
							List<POIDetailBookInfoBean> mList = new ArrayList<POIDetailBookInfoBean>();
							// A success with no rooms gives every page an empty list, while a
							// failure passes null.
							if(poiDetailBookInfoBean != null){
								mList = Arrays.asList(poiDetailBookInfoBean);
								mList = new ArrayList<POIDetailBookInfoBean>(mList);
							}
							for(int i =0;i<fragmentList.size();i++){
								final ProductDetailFragment fragment = (ProductDetailFragment)fragmentList.get(i);
								final List<POIDetailBookInfoBean> finalMList = mList;
								// The callback may arrive off the main thread, so each loadList
								// call is posted to the UI thread; all pages share the same list
								// instance.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										fragment.loadList(roomGrounp,checkIn,chectOut,finalMList);
									}
								});

							}
						} else {
							for(int i =0;i<fragmentList.size();i++){
								final ProductDetailFragment fragment = (ProductDetailFragment)fragmentList.get(i);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										fragment.loadList(roomGrounp,checkIn,chectOut,null);
									}
								});

							}
						}
					}
				});
	}


	@SuppressLint("ClickableViewAccessibility")
	public void showFloatButton(final boolean bExpedia) {
		alertWinImg = (ImageButton) findViewById(R.id.alert_window_imagebtn);
		alertWinImg.setVisibility(View.VISIBLE);
		alertWinImg.setBackgroundResource(bExpedia ? R.drawable.partner_expedia : R.drawable.partner_viator);
		alertWinImg.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Positions are tracked in raw screen coordinates, so moving the view during the
				// drag does not disturb the deltas.
				int ea = event.getAction();
				
				switch(ea){
				case MotionEvent.ACTION_DOWN:
					lastX = (int) event.getRawX();
					lastY = (int)event.getRawY();
					downX = lastX;
					downY = lastY;
					break;
				case MotionEvent.ACTION_MOVE:
					// The view moves by the distance since the previous event, then is clamped
					// into the container while keeping its size; with width 1080 and a 180 px
					// badge whose left is 950, dx 100 gives right 1230, clamped to 1080 with left
					// 900.
					int dx = (int)event.getRawX() - lastX;
					int dy = (int)event.getRawY() - lastY;
					
					int left = v.getLeft() + dx;
					int top = v.getTop() + dy;
					int right = v.getRight() + dx;
					int bottom = v.getBottom() + dy;
					if(left < 0){
						left = 0;
						right = left + v.getWidth();
					}
					if(right>screenWidth){
						right = screenWidth;
						left = right - v.getWidth();
					}
					if(top < 0){
						top = 0;
						bottom = top + v.getHeight();
					}
					if(bottom>screenHeight){
						bottom = screenHeight;
						top = bottom - v.getHeight();
					}
					
					// layout moves the view without changing its layout params, so ACTION_UP
					// writes the final position into params to keep it across later layout passes.
					v.layout(left,top,right,bottom);
					
					lastX = (int) event.getRawX();
					lastY = (int)event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					// A move of more than 5 px on either axis from the press point counts as a
					// drag, which suppresses the click.
					if(Math.abs((int)(event.getRawX() - downX))>5 || Math.abs((int)(event.getRawY() - downY))>5){
						clickormove = false;
					}else{
						clickormove = true;
					}
					alertImgBtnParams = new RelativeLayout.LayoutParams(Tools.dip2px(ProductDetailActivity.this,60), Tools.dip2px(ProductDetailActivity.this,60));
					alertImgBtnParams.leftMargin = v.getLeft();
					alertImgBtnParams.topMargin = v.getTop();
					Debuglog.i("buttonmargin", "onTounch leftMargin="+v.getLeft()+",topMargin="+v.getTop());
					alertImgBtnParams.setMargins(v.getLeft(),v.getTop(), 0, 0);
					v.setLayoutParams(alertImgBtnParams);
					break;
					default:
						break;
				}
				// Returning false lets the view's own handling run after this listener, so the
				// click fires after ACTION_UP has already set clickormove.
				return false;
			}
		});
		alertWinImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (clickormove) {
					Intent intent = new Intent(ProductDetailActivity.this, UserAgreementActivity.class);
					// Type 5 is sent for the Expedia badge and 6 for the other partner.
					intent.putExtra("type", bExpedia ? 5 : 6);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// The 100 ms delay gives the relayout time to report its new size, so the max margins are
		// current before the saved position is clamped to them; nothing happens if the badge was
		// never dragged.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(alertImgBtnParams!=null){
					int leftMargin = alertImgBtnParams.leftMargin;
					int topMargin = alertImgBtnParams.topMargin;

					Debuglog.i("buttonmargin", "leftMargin="+leftMargin+",topMargin="+topMargin);

					if(maxTopMargin<=topMargin){
						alertImgBtnParams.topMargin = maxTopMargin;
					}
					else{
						alertImgBtnParams.topMargin = topMargin;
					}
					if(maxLeftMargin<=leftMargin)
					{
						alertImgBtnParams.leftMargin = maxLeftMargin;
					}
					else{
						alertImgBtnParams.leftMargin = leftMargin;
					}
					Debuglog.i("buttonmargin", "maxLeft="+maxLeftMargin+",maxTop="+maxTopMargin+",leftMargin="+alertImgBtnParams.leftMargin+",topMargin="+alertImgBtnParams.topMargin);
					alertImgBtnParams.setMargins(alertImgBtnParams.leftMargin, alertImgBtnParams.topMargin, 0, 0);
					alertWinImg.setLayoutParams(alertImgBtnParams);
				}

			}
		},100);
	}
}
