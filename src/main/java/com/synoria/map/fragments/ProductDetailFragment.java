/*
 * Shows one bookable product or hotel room as a detail page: a swiping photo header, a
 * description, options and price, and for rate-based rooms (m_bIsExpedia) a pay-now/pay-later
 * price breakdown that feeds a CartBean sent to checkout. onCreateView reads the arguments Bundle
 * into fields, initView binds every view and listener and sets isLoad, and onActivityCreated then
 * fills the rate section and builds the cart bean. The host activity drives later refreshes
 * through getNewRoomInfo, which shows the spinner, and loadList, which swaps in the matching room
 * and rebuilds the price section and cart bean. A Timer and mRefreshHandler share pagePosition to
 * auto-advance photos, and a background thread extracts description images and then asks the same
 * handler to reload them in the WebView.
 */
package com.synoria.map.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.utils.CommonConstant;
import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.buz.R;
import com.synoria.buz.login.activitys.LoginActivity;
import com.synoria.map.CalendarActivity;
import com.synoria.map.ExpediaCheckOutActivity;
import com.synoria.map.HotelPeopleSetActivity;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.ProductDetailActivity;
import com.synoria.map.ShowImageGridViewActivity;
import com.synoria.map.TbWebViewActivity;
import com.synoria.map.adapters.CartAdapter;
import com.synoria.map.adapters.PoiViewPagerAdapter;
import com.synoria.map.adapters.ProductOptionsAdapter;
import com.synoria.map.bean.CartBean;
import com.synoria.map.bean.HotelFeeBean;
import com.synoria.map.bean.HotelPeopleSetBean;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.Surcharge;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.bean.ProductDetail;
import com.synoria.utils.CartUtils;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.utils.ViewHolder;
import com.synoria.views.AddCountView;
import com.synoria.views.CircleImageView;
import com.synoria.views.CustomGridView;
import com.synoria.views.CustomScrollView;
import com.synoria.views.HotelPaySelectView;
import com.synoria.views.MaxHeightListView;
import com.synoria.views.PoiDetailViews.ReviewsView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles clicks for the pager arrows, the buy button, the translucent overlay and the
 * cancellation tip in one switch; the scroll callback has no body.
 */
@SuppressLint("ValidFragment")
public class ProductDetailFragment extends Fragment implements View.OnClickListener, CustomScrollView.ScrollChangedListener{
	private View view;
	private Context mContext;
	private CircleImageView productIcon;

	private ViewPager poiViewPager;
	private PoiViewPagerAdapter poiAdapter;
	private TextView contentTv,stockTv,webTv;
	private String selectOptionStr;
	private TextView buyTv,checkInTv,checkOutTv,adultTv,childTv; 
	 private CustomGridView mGridView;
	 private TextView cartCountTv;
	 private String iconName,name ;
	 private LayoutInflater mInflater;
	 private TextView addCartTv;
	 private View cartView;
	 private View cartEmptyView;
	 private View loadingBar,noVacancyView,priceLayout;
	 private TextView priceTv,couponValueTv,giftTv;
	 
	 private LinearLayout recomdContainer;
	 private ImageView preImg,nextImg;
	  private ReviewsView cusReviewView;
	  private AddCountView addCountView;
	  private long productId;
	  private View cartsView,failView;
	  private int packageId;
	  private double staticLat,staticLng;
	  private int poiType;
	  private WebView mWebView;
	  
	  private String staticName;
	  private View filterLayout,cartLayout;
	  private long picId;
	  private TextView cartPriceTv;
	  private CartAdapter cartAdapter;
	  private MaxHeightListView cartListView;
	  //酒店图片链接
	  private String hotelImgURL;
	  private String hotelPhoneNumber;
	  private float priceValue;
	  /**
	   * currPos and position from the arguments; photo auto-play starts only when the two are
	   * equal.
	   */
	  private int currentPosition,pos;
	  
	  /**
	   * Room or product on show, read from the arguments and replaced by loadList when a refreshed
	   * list holds one with the same roomTypeCode and rateCode, so every later read sees the new
	   * bean.
	   */
	  private POIDetailBookInfoBean bookInfoBean;
	  private boolean bBoobuz;
	  /**
	   * Built by initCartBean or resetCartBean from bookInfoBean and bPayNow; the count view
	   * writes its count here and the buy button sends it to checkout, so it is rebuilt whenever
	   * the bean or pay mode changes.
	   */
	  private CartBean cartBean;
	  private long userId;
	  private HotelPaySelectView paySelectView;
	  
	  private List<POIDetailBookInfoBean> bookInfoBeans = new LinkedList<>();
	  
	  /**
	   * Replaced by a mutable ArrayList copy when the arguments carry an otherBookInfoBeans array;
	   * stays an empty list otherwise.
	   */
	  private List<POIDetailBookInfoBean> otherVenderBeans = new LinkedList<>();
	  
	/**
	 * Tick counter for AutoPlayTask: reset to 0 on each start and only incremented, with the shown
	 * page taken modulo the photo count.
	 */
	private int pagePosition;
	private AutoPlayTask autoTask;
	/**
	 * A cancelled Timer cannot schedule again, so startAutoPlayThread builds a new one instead of
	 * reusing this.
	 */
	private Timer timer = new Timer();
	private boolean isPlaying = false;
	 
    /**
     * Selected payment mode, true meaning pay-now rates; fillExpediaView may force it to the only
     * mode that has a rate, and every rate getter on the bean is called with it.
     */
    private boolean bPayNow = true;
    /**
     * Set by initView; loadList and getNewRoomInfo return early until then because the views they
     * touch are still null.
     */
    private boolean isLoad = false;
	 
	/**
	 * Created on the thread that builds the fragment, so messages posted from the Timer and unzip
	 * threads reach the WebView and ViewPager on that thread's looper.
	 */
	private final Handler mRefreshHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0://定时刷新
				// Setting each img src to its own value and forcing display:block makes the
				// WebView fetch the images again and reveals the ones getData hid until their
				// files were extracted.
				mWebView.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\");for(var i=0;i<objs.length;i++)  {"
                    + "    var imgSrc =objs[i].getAttribute(\"src\"); " 
                    + "    objs[i].setAttribute(\"src\",imgSrc);"
                    + "    objs[i].setAttribute(\"style\",\"display:block;\");"
                    + "}})()");
				Debuglog.i("pic", "加载图片");
				break;
			// Auto-play tick; arg1 already holds the wrapped page index.
			case PAGE_CODE:
				if (poiViewPager != null) {
					poiViewPager.setCurrentItem(msg.arg1);
				}
				break;
			default:
				break;
				
			}
		}
	};

	private final int PAGE_CODE = 202;
	/**
	 * Runs on the Timer thread every 1500 ms and only posts a message; arg1 is pagePosition modulo
	 * local plus online photo count, so with 3 photos the ticks give pages 0, 1, 2, 0, 1 and so
	 * on.
	 */
	public class AutoPlayTask extends TimerTask {
		public void run() {
			mRefreshHandler.sendMessage(mRefreshHandler.obtainMessage(
					PAGE_CODE, pagePosition
							% (((bookInfoBean.m_lLocalPhotoIds == null) ? 0: bookInfoBean.m_lLocalPhotoIds.length)
									+ ((bookInfoBean.m_strOnlineUrl == null) ? 0: bookInfoBean.m_strOnlineUrl.size())), 0));
			++pagePosition;
		}
	}
	
	/**
	 * Cancels and purges only while playing; the cancelled Timer object cannot be rescheduled
	 * afterwards.
	 */
	public void stopAutoPlayThread() {
		if (isPlaying) {
			isPlaying = false;
			timer.cancel();
			timer.purge();
		}
	}

	/**
	 * Starts only with at least two photos and when not already playing; any old timer is
	 * cancelled and replaced because a cancelled Timer rejects new tasks, and the delay of 0 shows
	 * page 0 at once.
	 */
	public void startAutoPlayThread() {//初始化POI后再进行操作

		if ((bookInfoBean != null)) {
			if(((bookInfoBean.m_lLocalPhotoIds == null) ? 0: bookInfoBean.m_lLocalPhotoIds.length)
					+ bookInfoBean.m_strOnlineUrl.size() > 1){
				if (!isPlaying) {
					isPlaying = true;
					pagePosition = 0;
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					timer = new Timer();
					autoTask = new AutoPlayTask();
					timer.schedule(autoTask, 0, 1500);
				}
			}
		}
	}
	 
	/**
	 * getArgumentData must run before initView, which reads bookInfoBean and the other argument
	 * fields throughout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		getArgumentData();
		view =inflater.inflate(R.layout.fragment_product_detail, null);
		initView(view);
		// For rate-based rooms the cart list, cart price and add button are hidden and the count
		// view, with a minimum of 1, takes their place; the cart bean is built here because
		// initView has just set name.
		if(bookInfoBean.m_bIsExpedia){
			addCountView.setMinCount(1);
			cartsView.setVisibility(View.GONE);
			cartEmptyView.setVisibility(View.GONE);
			cartView.setVisibility(View.VISIBLE);
			view.findViewById(R.id.layout_price).setVisibility(View.GONE);
			 view.findViewById(R.id.textview_count2).setVisibility(View.GONE);
        	 view.findViewById(R.id.imageview).setVisibility(View.GONE);
        	 addCartTv.setVisibility(View.GONE);
        	 addCountView.setVisibility(View.VISIBLE);
        	 initCartBean();
		}
		
		 
		return view;
	}

	/**
	 * Bundle getters give false, 0 or null for absent keys; bookInfoBean has to be present since
	 * initView dereferences it straight away.
	 */
	private void getArgumentData(){
		Bundle bundle = getArguments();
		bBoobuz = bundle.getBoolean("bBoobuz");
		bookInfoBean = (POIDetailBookInfoBean) bundle.getSerializable("bookInfoBean");
		bookInfoBeans = (List<POIDetailBookInfoBean>) bundle.getSerializable("bookInfoBeans");
		userId = bundle.getLong("userId");
		currentPosition = bundle.getInt("currPos");
		pos = bundle.getInt("position");
		picId = bundle.getLong("pictureId");
		iconName = bundle.getString("iconName");
	
		poiType = bundle.getInt("poiType");
		packageId = bundle.getInt("packageId");
		staticLat = bundle.getDouble("staticLat");
		staticLng = bundle.getDouble("staticLng");
		staticName = bundle.getString("staticName");
		
		hotelPhoneNumber = bundle.getString("hotelPhoneNumber");
		hotelImgURL = bundle.getString("hotelImgURL");
		// Copied into an ArrayList because Arrays.asList returns a fixed-size view of the array.
		POIDetailBookInfoBean [] infoBeans = (POIDetailBookInfoBean[]) bundle.getSerializable("otherBookInfoBeans");
		if(infoBeans != null){
			otherVenderBeans = new ArrayList<POIDetailBookInfoBean>(Arrays.asList(infoBeans));
		}
	}
	
	
	 
	 /**
	  * Runs after onCreateView, so fillExpediaView finds the views initView bound.
	  */
	 @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}
	 
	
	 /**
	  * Only rate-based rooms need the price breakdown and cart bean; other products are filled
	  * entirely in initView.
	  */
	 private void initData(){
		 if(bookInfoBean.m_bIsExpedia){
			 fillExpediaView();
			 initCartBean();
		 }
	 }
	 
	 
	
	/**
	 * Snapshots the current bookInfoBean under the current bPayNow into a new CartBean with count
	 * 1; it reads name, set in initView, and hotelImgURL and hotelPhoneNumber from the arguments,
	 * so it must run after both.
	 */
	private void initCartBean(){
		cartBean = new CartBean();
		
		cartBean.setHotelId(bookInfoBean.hotelId);
		cartBean.setHotelPhoneNumber(hotelPhoneNumber);
		cartBean.setName(bookInfoBean.hotelName);
		cartBean.setType(1);
		cartBean.setCheckIn(bookInfoBean.checkIn);
		cartBean.setCheckOut(bookInfoBean.checkOut);
		cartBean.setRoomName(name);
		cartBean.setAddress(bookInfoBean.hotelAddress);
		cartBean.setPrice(bookInfoBean.getHotelBasePrice(bPayNow));
		cartBean.setRateCode(bookInfoBean.rateCode);
		//小图片，购物车显示
		cartBean.setRoomUrl(hotelImgURL);
		cartBean.setTaxPrice(bookInfoBean.getSurchargeTotal(bPayNow));
		//按晚还是天
		cartBean.setUnit(bookInfoBean.getHotelUnit(bPayNow));
		
		cartBean.setRoomTypeCode(bookInfoBean.roomTypeCode);
		cartBean.setBedTypeBean(bookInfoBean.bedTypeBean);
		cartBean.setSupplierType(bookInfoBean.supplierType);
		cartBean.setSmokingPreferences(bookInfoBean.smokingPreferences);
		cartBean.setRoomGroup(bookInfoBean.roomGroup);
		cartBean.setbPayNow(bPayNow);
		cartBean.setBasePrice(bookInfoBean.getHotelBasePrice(bPayNow));
		cartBean.setCoupon(bookInfoBean.getHotelCoupon(bPayNow));
		cartBean.setbFreeCancel(!bookInfoBean.isNonRefundable(bPayNow));
		cartBean.setCancellationPolicyStr(bookInfoBean.getCancellationPolicyStr(bPayNow));
		cartBean.setSurchargeList(bookInfoBean.getSurchargeList(bPayNow));
		cartBean.setGrossProfitOnline(bookInfoBean.getGrossProfitOnline(bPayNow));
		cartBean.setCheckInInstruction(bookInfoBean.checkInInstruction);
		cartBean.setRoomArea(bookInfoBean.roomArea);
		cartBean.setRateKey(bookInfoBean.getRateKey(bPayNow));
		cartBean.setHotelFeeBeanList(bookInfoBean.getHotelFeeList(bPayNow));

		// Pay-now carts store the display price as price; pay-later carts store price 0 and put
		// the display price in the pay-later field instead.
		if(bPayNow){
			cartBean.setPrice(bookInfoBean.getHotelDisplayPrice(bPayNow));
		}else{
			cartBean.setPrice(0);
			cartBean.setPayLaterPrice(bookInfoBean.getHotelDisplayPrice(bPayNow));
		}

		cartBean.setCurrencyCode(bookInfoBean.getHotelCurrency(bPayNow));
		cartBean.setBedTypeBeanList(bookInfoBean.bedTypeList);
		// Keeps a reference to the whole bean next to the copied fields.
		cartBean.poiDetailBookInfoBean = bookInfoBean;
		cartBean.setCount(1);
	}
	 
	 
	/**
	 * Binds and configures every view and listener from bookInfoBean; isLoad marks that the views
	 * exist for loadList and getNewRoomInfo.
	 */
	private void initView(View view){
		isLoad = true;
		mInflater = LayoutInflater.from(mContext);
		productIcon = (CircleImageView)view.findViewById(R.id.product_icon);
		recomdContainer = ViewHolder.get(view, R.id.reviews_container);
		preImg = ViewHolder.get(view, R.id.preImg);
		preImg.setOnClickListener(this);
		nextImg = ViewHolder.get(view, R.id.nextImg);
		nextImg.setOnClickListener(this);
		poiViewPager = ViewHolder.get(view, R.id.poi_pager);
		contentTv = ViewHolder.get(view, R.id.textview_product_content);
		addCartTv = ViewHolder.get(view, R.id.textview_add);
		stockTv = ViewHolder.get(view, R.id.textview_stock);
		webTv = (TextView) view.findViewById(R.id.textview_web);
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) poiViewPager.getLayoutParams();
		// 0.5625 is 9/16, giving a 16:9 header; on a 1080 px wide screen params.height is (int)
		// 607.5 = 607.
		params.height = (int) (Tools.getScreenWidth(mContext) * 0.5625);
		poiViewPager.setLayoutParams(params);
		poiViewPager.setOnPageChangeListener(viewPageChangeListener);
		// Any touch stops auto-play; returning false lets the pager still handle the swipe.
		poiViewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				stopAutoPlayThread();
				return false;
			}
		});
		productIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Activity activity = (Activity) mContext;
             
                activity.finish();
			}
		});
        
        TextView proName = (TextView)view.findViewById(R.id.product_name);
        proName.setText(bookInfoBean.m_PartnerName);
        priceTv = (TextView)view.findViewById(R.id.price_value);
    
        couponValueTv = (TextView) view.findViewById(R.id.coupon_value);
		// image
	    poiAdapter = new PoiViewPagerAdapter(mContext,
	    		 bookInfoBean.m_lLocalPhotoIds, bookInfoBean.m_nPackageId, bookInfoBean.m_strOnlineUrl);
	    poiAdapter.setZipFullPath(bookInfoBean.m_sZipFullPath);
	    poiAdapter.setOnlineRelativePath(bookInfoBean.m_sOnlineRelativePath);
	    // Photo count is local ids plus online URLs; the next arrow shows only for two or more,
	    // and with none the adapter gets the defaultroom drawable as a placeholder.
	    int size = ((bookInfoBean.m_lLocalPhotoIds == null) ? 0 : bookInfoBean.m_lLocalPhotoIds.length)
                + bookInfoBean.m_strOnlineUrl.size();//图片个数
	    if(size > 1){
	    	nextImg.setVisibility(View.VISIBLE);
	    }
	    if(size == 0){
	    	//默认图片
	    	int resId = this.getResources().getIdentifier("defaultroom", "drawable",mContext.getPackageName());
			poiAdapter.setNoPic(true,  resId);
	    }
	    poiViewPager.setAdapter(poiAdapter);
	    // Starting a video in the pager stops auto-play so the page does not slide away under it.
	    poiAdapter.setOnVideoPlayListener(new PoiViewPagerAdapter.OnVideoPlayListener() {
			
			@Override
			public void play() {
				stopAutoPlayThread();
			}
		});
	    poiAdapter.setOnImageClickListener(new PoiViewPagerAdapter.OnImageClickListener() {
			
			@Override
			public void imageClick(boolean bDoubleClick, int position, List<PhotoInfo> onlinePictures) {
				stopAutoPlayThread();
				
				// A single tap opens the full preview at the tapped position; a double tap opens
				// the grid of all photos, both with the same picture sources.
				if (!bDoubleClick) {
					// 大图预览
					Intent intent = new Intent(
							mContext,
							ImgPreviewActivity.class);
					intent.putExtra("clickPos", position);
					intent.putExtra("isSnap", false);
					intent.putExtra("title", bookInfoBean.m_PartnerName);
					intent.putExtra("packageId", bookInfoBean.m_nPackageId);
					intent.putExtra("localPictures", bookInfoBean.m_lLocalPhotoIds);
					intent.putExtra("linePictures", (Serializable)onlinePictures);
					intent.putExtra("zipFullPath", bookInfoBean.m_sZipFullPath);
					intent.putExtra("OnlineRelativePath", bookInfoBean.m_sOnlineRelativePath);
					mContext.startActivity(intent);

				} else {
					// 图片链表预览
					Intent flIntent = new Intent(
							mContext,
							ShowImageGridViewActivity.class);
					flIntent.putExtra("isSnap", false);
					flIntent.putExtra("title", bookInfoBean.m_PartnerName);
					flIntent.putExtra("packageId", bookInfoBean.m_nPackageId);
					flIntent.putExtra("localPictures", bookInfoBean.m_lLocalPhotoIds);
					flIntent.putExtra("linePictures", (Serializable)onlinePictures);
					flIntent.putExtra("zipFullPath", bookInfoBean.m_sZipFullPath);
					flIntent.putExtra("OnlineRelativePath", bookInfoBean.m_sOnlineRelativePath);
					mContext.startActivity(flIntent);
				}
			
			}
		});
	    
	    // Only the page whose position matches the current one auto-plays.
	    if(currentPosition == pos){
	    	startAutoPlayThread();
		}
	    
		View descName = view.findViewById(R.id.description_name);
        if(!TextUtils.isEmpty(bookInfoBean.m_Detailinfo)){
        	// HTML goes to the WebView when it is local content starting with <Html> or when the
        	// room is rate-based; anything else is set as plain text on contentTv.
        	if((bookInfoBean.m_bIsLocal&&bookInfoBean.m_Detailinfo.startsWith("<Html>"))||bookInfoBean.m_bIsExpedia){
        		mWebView  = (WebView) view.findViewById(R.id.wvDescriptionContent);
    			mWebView.getSettings().setJavaScriptEnabled(true);
    			mWebView.setWebViewClient(new WebViewClient());
    			mWebView.setBackgroundColor(Color.TRANSPARENT);
    			mWebView.setVisibility(View.VISIBLE);
    			// Rate-based content is wrapped by Tools.convertHtmlWithHeader and themed; local
    			// content goes through getData, which also points its images at extracted files.
    			if(bookInfoBean.m_bIsExpedia){
    				 mWebView.loadDataWithBaseURL("", ThemeChangeLogic.setWebviewTextColor(Tools.convertHtmlWithHeader(bookInfoBean.m_Detailinfo)), "text/html","UTF-8", "");
    			}else{
    				getData(bookInfoBean.m_Detailinfo,bookInfoBean.m_nPackageId);
    			}
        		
			}else{
				contentTv.setText(bookInfoBean.m_Detailinfo);
			}
			 descName.setVisibility(View.VISIBLE);
        }else{
        	contentTv.setVisibility(View.GONE);
        	descName.setVisibility(View.GONE);
        }
        
        if (!TextUtils.isEmpty(bookInfoBean.m_url)){
			View websiteLayout = view.findViewById(R.id.webSite);
			websiteLayout.setVisibility(View.VISIBLE);
			webTv.setText(bookInfoBean.m_url);
			websiteLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PhoneUtils.openWebPage(mContext,bookInfoBean.m_url);
				}
			});
        }
        
        
        addCountView = (AddCountView) view.findViewById(R.id.add_count_view);
        // The chosen count goes straight into cartBean; while no cart bean exists it is held only
        // by the view.
        addCountView.setOnCountSelectedListener(new AddCountView.OnCountSelectedListener() {
			
			@Override
			public void countSelect(int count, boolean bAdd) {
				if(cartBean != null){
					cartBean.setCount(count);
				}
			}
		});
        addCountView.setCount(1);
        
		view.findViewById(com.dorlanor.R.id.btn_back).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Activity activity = (Activity) mContext;
                activity.finish();
			}
		});
		productId = bookInfoBean.m_lProductId;
		mGridView = (CustomGridView)view.findViewById(R.id.griview_specification);
		// Options show only for non-local products that declare them; the default selection is the
		// first value of each option group.
		if (bookInfoBean.m_bHasOptions&&!bookInfoBean.m_bIsLocal&&bookInfoBean.options!=null) {
			mGridView.setNumColumns(1);
			
			
			ProductOptionsAdapter opAdapter = new ProductOptionsAdapter(bookInfoBean.options, mContext);
			opAdapter.setOnOptionsChangedListener(new ProductOptionsAdapter.OnOptionsChangedListener() {
				@Override
				public void changed(String options) {
				}
			});
			
			// Joins the first value of each group with a semicolon, e.g. groups [Red, Blue] and
			// [L, M] give Red;L, which must equal a price entry's size_desc for a price to show.
			String options = "";
			if(bookInfoBean.options!=null){
				for(int i = 0;i < bookInfoBean.options.size();i++){
					if(i == bookInfoBean.options.size()-1){
						options += bookInfoBean.options.get(i).get(0);
					}else{
						options += bookInfoBean.options.get(i).get(0)+ ";";
					}
				}
			}
			selectOptionStr = options;
			mGridView.setAdapter(opAdapter);
			
			// The cart room name carries the default options, e.g. Tee(Red;L).
			name = bookInfoBean.m_PartnerName+"("+options+")";
			
			ProductDetail detail = getDetailByOption(options);
			if(detail != null){
				priceValue = detail.getPrice();
				priceTv.setText(Tools.getDisplayPrice(detail.getPrice()));				
				// The discount is shown as its distance from 100, e.g. 80 gives -20%.
				couponValueTv.setText("-"+(100-detail.getDiscount())+"%");
				stockTv.setText(""+detail.getCount());	
			}
		}else {
			name = bookInfoBean.m_PartnerName;
		}
		cartView = view.findViewById(R.id.layout_cart);
        cartEmptyView = view.findViewById(R.id.layout_cart_empty);
        view.findViewById(R.id.imageview).setOnClickListener(this);
        view.findViewById(R.id.layout_delall).setOnClickListener(this);
        view.findViewById(R.id.view_translucent).setOnClickListener(this);
        cartPriceTv = (TextView) view.findViewById(R.id.textview_price);
        view.findViewById(R.id.textview_total);
        view.findViewById(R.id.layout_price).setOnClickListener(this);
        buyTv = (TextView) view.findViewById(R.id.button_buy);
        buyTv.setOnClickListener(this);
        cartCountTv = (TextView) view.findViewById(R.id.textview_count2);
        cartsView = view.findViewById(R.id.cart_list);
        loadingBar = view.findViewById(com.dorlanor.R.id.progress_img);
        failView = view.findViewById(R.id.textview_load_failed);
        // Retry asks the host to fetch rooms again; this cast needs mContext to be a
        // ProductDetailActivity.
        failView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ProductDetailActivity)mContext).getExpediaAvailableRoom();
			}
		});
        noVacancyView = view.findViewById(R.id.textview_no_vacancy);
        priceLayout = view.findViewById(R.id.layout_hotel_price);
        filterLayout = view.findViewById(com.dorlanor.R.id.filter_layout);
        checkInTv = (TextView) view.findViewById(com.dorlanor.R.id.show_pre_date);
        checkOutTv = (TextView) view.findViewById(com.dorlanor.R.id.show_lat_date);
        adultTv = (TextView) view.findViewById(R.id.textview_adult_count);
        childTv = (TextView) view.findViewById(R.id.textview_child_count);
        // Rate-based rooms hide the filter bar and show the booked dates plus the first room's
        // adults and children, parsing the group string 2 when roomGroup is null.
        if (bookInfoBean.m_bIsExpedia){
        	filterLayout.setVisibility(View.GONE);
        	checkInTv.setText(DateUtils.getTimeStr(bookInfoBean.checkIn, DateUtils.TIME_FORMAT_TWO));
    		checkOutTv.setText(DateUtils.getTimeStr(bookInfoBean.checkOut, DateUtils.TIME_FORMAT_TWO));
    		HotelPeopleSetBean hotelPeopleSetBean = Tools.getPeoleListByRooms(bookInfoBean.roomGroup==null?"2":bookInfoBean.roomGroup).get(0);
    		adultTv.setText(""+ hotelPeopleSetBean.getAdultCount());
    		childTv.setText(""+ hotelPeopleSetBean.getChildCount());
        }
        // Started from the host activity with PAGE_CODE (202) as request code, so the result
        // reaches the activity's onActivityResult rather than this fragment's.
        view.findViewById(com.dorlanor.R.id.layout_filter_date).setOnClickListener(new View.OnClickListener() {

        	@Override
        	public void onClick(View v) {
        		Intent intent = new Intent(mContext, CalendarActivity.class);
        		Bundle bundle = new Bundle();
        		bundle.putSerializable("firstdate", new Date(bookInfoBean.checkIn));
        		bundle.putSerializable("lastdate", new Date(bookInfoBean.checkOut));
        		intent.putExtras(bundle);
        		((Activity) mContext).startActivityForResult(intent, PAGE_CODE);
        	}
        });
        // Same pattern for the guest picker with request code 203; the list sent is parsed from
        // the current roomGroup.
        view.findViewById(com.dorlanor.R.id.layout_filter_people).setOnClickListener(new View.OnClickListener() {

        	@Override
        	public void onClick(View v) {
        		Intent peopleIntent = new Intent(mContext,  HotelPeopleSetActivity.class);
        		List<HotelPeopleSetBean> list = Tools.getPeoleListByRooms(bookInfoBean.roomGroup);
        		peopleIntent.putExtra("list",(Serializable) list);
        		((Activity) mContext).startActivityForResult(peopleIntent, 203);
        	}
        });
        cartLayout  = view.findViewById(R.id.layout_cart_ee);
        
        paySelectView = (HotelPaySelectView) view.findViewById(R.id.layout_pay_select);
        // Only a real change rebuilds: the price section is refilled for the new mode, the count
        // resets to 1 and a fresh cart bean is made so the cart matches the new mode's prices.
        paySelectView.setOnHotelPayModeChangeListener(new HotelPaySelectView.OnHotelPayModeChangeListener() {
			@Override
			public void payModeChange(boolean bPayNow) {
				if(ProductDetailFragment.this.bPayNow != bPayNow){
					ProductDetailFragment.this.bPayNow = bPayNow;
					fillExpediaView();
					addCountView.setCount(1);
					initCartBean();
				}
			}
		});

        view.findViewById(R.id.imageView_cancel_tip).setOnClickListener(this);
	}
	
	/**
	 * Hides the previous arrow on page 0 and the next arrow on the last page; the count uses the
	 * same null-safe sum as AutoPlayTask.
	 */
	private ViewPager.OnPageChangeListener viewPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			if(position == ((bookInfoBean.m_lLocalPhotoIds == null ? 0
					: bookInfoBean.m_lLocalPhotoIds.length)
                    + (bookInfoBean.m_strOnlineUrl == null ? 0
                    : bookInfoBean.m_strOnlineUrl.size()))-1){
				nextImg.setVisibility(View.GONE);
				preImg.setVisibility(View.VISIBLE);
			}else if(position == 0){
				nextImg.setVisibility(View.VISIBLE);
				preImg.setVisibility(View.GONE);
			}else{
				nextImg.setVisibility(View.VISIBLE);
				preImg.setVisibility(View.VISIBLE);
			}
			
			// Passes this fragment's currPos to the adapter, not the selected page.
			poiAdapter.setCurrentPosition(currentPosition);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	
	
	/**
	 * Decodes each local info photo from the package zip at the integer screen density, so 2.625
	 * becomes 2, sizes the image 80 dp square and adds the row to container; a click previews
	 * m_lBigPicId.
	 */
	private void addDescImage(LinearLayout container,
			final POIDetailBookInfoBean bookInfoBean){
		
		View view = mInflater.inflate(R.layout.show_image_item, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.show_image);
		for (int i = 0; i < bookInfoBean.m_localInfoPhotoIds.length; i++) {
			int picId = bookInfoBean.m_localInfoPhotoIds[i];
			Bitmap bitmap = Tools.getZipPicByZipPath(picId, bookInfoBean.m_sZipFullPath,
					(int)mContext.getResources().getDisplayMetrics().density);
			
			imageView.setImageBitmap(bitmap);
			ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
	        layoutParams.width= Tools.dp2Px(mContext, 80);
	        layoutParams.height= Tools.dp2Px(mContext, 80);
	        imageView.setLayoutParams(layoutParams);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent imagIntent = new Intent(mContext, ImgPreviewActivity.class);
					imagIntent.putExtra("clickPos", 0);
					imagIntent.putExtra("isSnap", false);
					imagIntent.putExtra("localPictures", new long[]{bookInfoBean.m_lBigPicId});
					imagIntent.putExtra("title", bookInfoBean.m_PartnerName);
					imagIntent.putExtra("zipFullPath", bookInfoBean.m_sZipFullPath);
					startActivity(imagIntent);
				}
			});
			container.addView(view);
		}
		
	}

	@Override
	public void onClick(View view) {
		 // The arrows stop auto-play by cancelling the timer directly, then step one page back or
		 // forward.
		 switch (view.getId()) {
		case R.id.preImg:
			if(timer!=null){
				timer.cancel();
				timer.purge();
			}
			poiViewPager.setCurrentItem((poiViewPager
					.getCurrentItem() - 1)
					% ((bookInfoBean.m_lLocalPhotoIds != null ? bookInfoBean.m_lLocalPhotoIds.length
							: 0)
							+ bookInfoBean.m_strOnlineUrl.size()));
			break;
			
		case R.id.nextImg:
			if(timer!=null){
				timer.cancel();
				timer.purge();
			}
			poiViewPager.setCurrentItem((poiViewPager
					.getCurrentItem() + 1)
					% ((bookInfoBean.m_lLocalPhotoIds != null ? bookInfoBean.m_lLocalPhotoIds.length
							: 0)
							+ bookInfoBean.m_strOnlineUrl.size()));
			break;
			
		// Tapping the translucent overlay closes the cart list if it is open.
		case R.id.view_translucent://点透明部分
			if(cartsView.getVisibility()==View.VISIBLE){
				cartsView.setVisibility(View.GONE);	
			}
			break;
		case R.id.button_buy:
			    // A negative stored user id means no login: open the login screen and return
			    // without checking out.
			    if(SettingUtil.getInstance().getUserId()<0){//未登录
		        		Intent intent = new Intent(mContext, LoginActivity.class);
						intent.putExtra("showPos", 0);
						intent.putExtra("finish", true);
						mContext.startActivity(intent);
						return;
		        	}else{
		        		
		        		 // The static place name and coordinates from the arguments are put on the
		        		 // cart bean just before it is sent as the cart extra.
		        		 Intent checkIntent = new Intent();
				            checkIntent.setClass(mContext, ExpediaCheckOutActivity.class);
				    		cartBean.setStaticName(staticName);
				    		cartBean.setStaticLat(staticLat);
				    		cartBean.setStaticLng(staticLng);
				            checkIntent.putExtra("cart", cartBean);
				            startActivity(checkIntent);
				            return;
		        	}
			
		case R.id.imageView_cancel_tip:

			// The policy screen opens only when the current pay mode has a policy text.
			String cancelStr = bookInfoBean.getCancellationPolicyStr(bPayNow);
			if(!TextUtils.isEmpty(cancelStr)){

				Intent intent = new Intent(mContext, TbWebViewActivity.class);
				intent.putExtra("title", mContext.getString(com.dorlanor.R.string.sCancelPolicy));
				intent.putExtra("text", cancelStr);
				intent.putExtra("isOnlyDisplay", true);
				mContext.startActivity(intent);
			}

			break;

		}
		
	}
	
	

	/**
	 * Returns the first price entry whose size_desc equals the joined option string exactly, or
	 * null if none does; m_priceInfoBeans must be non-null.
	 */
	private ProductDetail getDetailByOption(String options){
		for(int i = 0 ;i <bookInfoBean.m_priceInfoBeans.length;i++){
			ProductDetail detail = bookInfoBean.m_priceInfoBeans[i];
			if(detail.getSize_desc().equals(options)){
				return detail;
			}
		}
		return null;
	}
	
	/**
	 * Stopping the timer here keeps auto-play ticks from reaching a pager whose view is gone.
	 */
	@Override
	public void onDestroyView() {
		
		super.onDestroyView();
		recycleView();
	}
	 
	 
	
	/** 获取html文件图片路径 */
	private void getData(String sourcecontent,int nPackageId) {
		// Paragraph tags become line breaks and the text is themed before the image tags are
		// rewritten.
		String newcontent = sourcecontent.replace("<p>", "");
		newcontent = newcontent.replace("</p>", "<br>");
		newcontent = ThemeChangeLogic.setWebviewTextColor(newcontent);
		// Extracted images live in a per-package folder under the app's external files directory.
		String unzippicfolder = Tools.getTourUnzipPath(mContext.getExternalFilesDir(null).getAbsolutePath(), nPackageId);

		int nPicIdStart = 0;
		int nPicMiddle;
		String sPicIdStartTag = "<img src";
		String sPicIdMiddleTag = "\"";
		String sPicIdEndTag = ".jpg\"/>";
		String strPicIdString = "";
		int nPicIdEnd = 0;
		ArrayList<String> tourRoutePic = new ArrayList<String>();
		// Each pass handles a tag such as <img src="12.jpg"/>: the id between the first quote and
		// .jpg"/> gives 12.jpg, and the tag is replaced by one pointing at unzippicfolder plus
		// 12.jpg, at full width if the file exists, otherwise queued for extraction and hidden.
		while ((nPicIdStart = newcontent.indexOf(sPicIdStartTag, nPicIdStart)) >= 0) {
			nPicMiddle = newcontent.indexOf(sPicIdMiddleTag, nPicIdStart) + 1;
			nPicIdEnd = newcontent.indexOf(sPicIdEndTag, nPicIdStart);
			strPicIdString = newcontent.substring(nPicMiddle, nPicIdEnd)+".jpg";
			String imghtml = null;
			//判断解压缩目录里是否已经解压缩了
			File filePic = new File(unzippicfolder+strPicIdString);
			if (filePic.exists()) {
				//如果图片之前解压缩过
				imghtml = "<img src=\"file://" + unzippicfolder+strPicIdString + "\" width=100%/>";
			}else {
				tourRoutePic.add(strPicIdString);
				imghtml = "<img src=\"file://" + unzippicfolder+strPicIdString + "\" width=100% style=\"display:none;\"/>";
			}

			newcontent = newcontent.substring(0, nPicIdStart)+imghtml+newcontent.substring(nPicIdEnd + sPicIdEndTag.length());
			// Searching resumes after the inserted tag, so the new tag, which also starts with
			// <img src, is not matched again.
			nPicIdStart = nPicIdStart+imghtml.length();
		}
		// The page loads at once; hidden images appear only after the extract thread triggers
		// reloads.
		mWebView.loadDataWithBaseURL("", newcontent, "text/html","UTF-8", "");
		if (!tourRoutePic.isEmpty()) {
			//解压缩图片，然后重新加载网页数据
			new unzipThread(tourRoutePic, unzippicfolder,nPackageId).start();
		}
	}
	
	
	/**
	 * Extracts the queued pictures from the package zip off the UI thread, then posts reload
	 * message 0 to mRefreshHandler three times.
	 */
	private class unzipThread extends Thread{
		
		private ArrayList<String> m_picnames;
		private String m_unzippicfolder;
		private int m_nPackageId;
		
		public unzipThread(ArrayList<String> picnames, String unzippicfolder,int nPackageId) {
			m_picnames = picnames;
			m_unzippicfolder = unzippicfolder;
			m_nPackageId = nPackageId;
		}

		@Override
		public void run() {
			Debuglog.i("pic", "进入解压图片");
			Tools.UnZipPicturesByPath(m_picnames, m_unzippicfolder, bookInfoBean.m_sZipFullPath);
			try{
				// Delays add up, so the reloads land about 100, 600 and 1600 ms after extraction;
				// an interrupt skips any reloads not yet sent.
				Thread.sleep(100);
				mRefreshHandler.sendEmptyMessage(0);
				Thread.sleep(500);
				mRefreshHandler.sendEmptyMessage(0);
				Thread.sleep(1000);
				mRefreshHandler.sendEmptyMessage(0);
			}catch(InterruptedException e){
				e.printStackTrace();
			}
			Debuglog.i("pic", "完成解压图片");
		}
		
	}
	
	@Override
	public void onScollChanged(int left, int top, int oldLeft, int oldTop) {
	}
	
	/**
	 * Public so the host can stop auto-play itself; also removes the review view's pending load
	 * when that view is set.
	 */
	public void recycleView(){
		if(timer!=null){
			timer.cancel();
		    timer.purge();
		}
	
		if(cusReviewView != null){
			cusReviewView.removeLoadRunnable();
		}
		
	}
	
	/**
	 * Picks the pay mode and fills the price section for it: with both rates the selector shows,
	 * with one bPayNow is forced to that mode and the selector hides, with neither bPayNow keeps
	 * its value.
	 */
	private void fillExpediaView(){
		if (bookInfoBean.getRateInfoBean(true) != null && bookInfoBean.getRateInfoBean(false) != null){
			paySelectView.setVisibility(View.VISIBLE);
		}else{
			if (bookInfoBean.getRateInfoBean(true) != null){
				bPayNow = true;
				paySelectView.setPayStatus(bPayNow);
			}else if (bookInfoBean.getRateInfoBean(false) != null){
				bPayNow = false;
				paySelectView.setPayStatus(bPayNow);
			}
			paySelectView.setVisibility(View.GONE);
		}

		// The rest needs a rate for the chosen mode; without one only the no-vacancy text shows.
		if (bookInfoBean.getRateInfoBean(bPayNow) == null){
			noVacancyView.setVisibility(View.VISIBLE);
			priceLayout.setVisibility(View.GONE);
		}else{
			noVacancyView.setVisibility(View.GONE);
			priceLayout.setVisibility(View.VISIBLE);
			view.findViewById(R.id.layout_expedia).setVisibility(View.VISIBLE);
			TextView adultCountTv = (TextView) view.findViewById(com.dorlanor.R.id.txt_show_adultes_count);
			adultCountTv.setText(""+ bookInfoBean.m_nMaxPeople);
			TextView childCountTv = (TextView) view.findViewById(com.dorlanor.R.id.txt_show_child_count);
			childCountTv.setText(""+ bookInfoBean.m_nMaxChild);
			TextView freeServer = (TextView) view.findViewById(R.id.textview_free);
			if(!TextUtils.isEmpty(bookInfoBean.m_sFreeServer)){
				freeServer.setVisibility(View.VISIBLE);
				freeServer.setText(bookInfoBean.m_sFreeServer);
			}else{
				freeServer.setVisibility(View.GONE);
			}
			TextView nameTv = (TextView) view.findViewById(R.id.type_name);
			nameTv.setText(com.dorlanor.R.string.sRoomPriceWithColon);

			List<Surcharge> surcharges = bookInfoBean.getSurchargeList(bPayNow);
			LinearLayout tlayout = (LinearLayout) view.findViewById(R.id.layout_tax_price);
			// Each surcharge becomes a row titled from its type; an unknown type gets an empty
			// title but still shows its amount.
			if (surcharges == null || surcharges.size() == 0){
				tlayout.setVisibility(View.GONE);
			}else{
				tlayout.removeAllViews();
				tlayout.setVisibility(View.VISIBLE);
				for (int i = 0; i < surcharges.size(); i++) {
					Surcharge surcharge = surcharges.get(i);
					View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_hotel_fee, null);
					TextView titleTv = (TextView) itemView.findViewById(com.dorlanor.R.id.textview_title);
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleTv.getLayoutParams();
					layoutParams.leftMargin = 0;
					titleTv.setLayoutParams(layoutParams);
					TextView contentTv = (TextView) itemView.findViewById(com.dorlanor.R.id.textview_content);
					String type = "";
					switch (surcharge.getType()){
						case "TaxAndServiceFee":
							type = getString(com.dorlanor.R.string.sTaxRecoveryChargeAndServiceFeeWithColon);
							break;

						case "ExtraPersonFee":
							type = getString(com.dorlanor.R.string.sExtraPersonFeeWithColon);
							break;

						case "Tax":
							type = getString(com.dorlanor.R.string.sTaxWithColon);
							break;

						case "ServiceFee":
							type = getString(com.dorlanor.R.string.sServiceFeeWithColon);
							break;

						case "SalesTax":
							type = getString(com.dorlanor.R.string.sSalesTaxWithColon);
							break;

						case "HotelOccupancyTax":
							type = getString(com.dorlanor.R.string.sHotelOccupancyTaxWithColon);
							break;

						case "PropertyFee":
							type = getString(com.dorlanor.R.string.sPropertyFeeWithColon);
							break;

						default:
							break;
					}
					titleTv.setText(type);
					// The amount is divided by getNights(), e.g. 90 over 3 nights shows 30.
					Tools.setPrice(mContext, contentTv, surcharge.getAmount() / bookInfoBean.getNights(), bookInfoBean.getHotelUnit(bPayNow), false, false, true);
					tlayout.addView(itemView);
				}
			}

			LinearLayout hotelFeeLayout = (LinearLayout) view.findViewById(R.id.layout_hotel_fee);
			List<HotelFeeBean> hotelFeeBeans = bookInfoBean.getHotelFeeList(bPayNow);
			if (hotelFeeBeans == null || hotelFeeBeans.size() == 0){
				hotelFeeLayout.setVisibility(View.GONE);
			}else{
				hotelFeeLayout.setVisibility(View.VISIBLE);
				hotelFeeLayout.removeAllViews();
				for (int i = 0; i < hotelFeeBeans.size(); i++) {
					HotelFeeBean hotelFeeBean = hotelFeeBeans.get(i);
					View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_hotel_fee, null);
					TextView titleTv = (TextView) itemView.findViewById(com.dorlanor.R.id.textview_title);
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleTv.getLayoutParams();
					layoutParams.leftMargin = 0;
					titleTv.setLayoutParams(layoutParams);
					TextView contentTv = (TextView) itemView.findViewById(com.dorlanor.R.id.textview_content);
					// The title comes from the fee's own string resource id; the amount is divided
					// by nights as above.
					titleTv.setText(hotelFeeBean.getDescriptionResourceId());
					Tools.setPrice(mContext, contentTv, hotelFeeBean.getAmount() / bookInfoBean.getNights(), bookInfoBean.getHotelUnit(bPayNow), false, false, true);
					hotelFeeLayout.addView(itemView);
				}
			}

			TextView tvTotal = (TextView) view.findViewById(R.id.textview_pay_later_1);
			giftTv = (TextView) view.findViewById(com.dorlanor.R.id.textview_boobuz_gift);
			giftTv.setVisibility(View.VISIBLE);
			View giftsLayout = view.findViewById(R.id.layout_boobuz_gift);
			giftsLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Tools.jump2BoobuzSharingGiftInstruction(mContext, false);
				}
			});
			// The gift line uses the display price passed through Tools.operFloat with 2 and
			// FLOATDIV, formatted in the user's chosen currency.
			float giftAmount =  Tools.operFloat(bookInfoBean.getHotelDisplayPrice(bPayNow),2,CommonConstant.FLOATDIV);
			String priceStr = UnitConvert.getShowPriceWithUnit(giftAmount, SettingUtil.getInstance().getCurrency(),false, true);
			giftTv.setText(String.format(mContext.getString(com.dorlanor.R.string.sBoobuzGift), priceStr));
			giftsLayout.setVisibility(View.VISIBLE);
			Tools.setPrice(mContext, priceTv, bookInfoBean.getHotelDisplayPrice(bPayNow), bookInfoBean.getHotelUnit(bPayNow), false, false, true);
			if (bPayNow){
				tvTotal.setVisibility(View.GONE);
			}else{
				tvTotal.setVisibility(View.VISIBLE);
			}
			TextView descriptionTv = (TextView) view.findViewById(R.id.textview_expedia_description);
			if(!TextUtils.isEmpty(bookInfoBean.m_strDescption)){
				descriptionTv.setText(bookInfoBean.m_strDescption);
				descriptionTv.setVisibility(View.VISIBLE);
			}else{
				descriptionTv.setVisibility(View.GONE);
			}
			TextView originalPriceTv = (TextView) view.findViewById(com.dorlanor.R.id.textview_original_price);
			int couponInt = bookInfoBean.getHotelCoupon(bPayNow);
			// A coupon of 0 or 100 hides the struck-out base price and the discount; otherwise
			// e.g. 85 shows -15% next to the base price.
			if (couponInt == 0 || couponInt == 100){
				originalPriceTv.setVisibility(View.GONE);
				couponValueTv.setVisibility(View.GONE);
			}else{
				originalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG );
				originalPriceTv.setVisibility(View.VISIBLE);
				Tools.setPrice(mContext, originalPriceTv, bookInfoBean.getHotelBasePrice(bPayNow), bookInfoBean.getHotelUnit(bPayNow), false, false, true);
				couponValueTv.setText("-"+(100-couponInt)+"%");
			}

			// The remaining-room line appears for any nonzero allotment below 5, with its own
			// singular string for exactly 1.
			int currAllotment = bookInfoBean.getCurrentAlloment(bPayNow);
			if (currAllotment != 0){
				if (currAllotment < 5){
					TextView roomRemainTv = (TextView) view.findViewById(com.dorlanor.R.id.textview_room_remain);
					roomRemainTv.setVisibility(View.VISIBLE);
					if (currAllotment != 1){
						roomRemainTv.setText(String.format(mContext.getString(com.dorlanor.R.string.sRoomRemain), currAllotment));
					}else{
						roomRemainTv.setText(com.dorlanor.R.string.s1RoomRemain);
					}
				}
			}

			View cancelLayout = view.findViewById(R.id.layout_cancel);
			TextView cancelTv = (TextView) view.findViewById(R.id.textview_free_cancellation);
			cancelLayout.setVisibility(View.VISIBLE);
			// The cancellation line always shows once a rate exists; its text follows
			// isNonRefundable for the current mode.
			if (bookInfoBean.isNonRefundable(bPayNow)){
				cancelTv.setText(com.dorlanor.R.string.sNonRefundable);
			}else{
				cancelTv.setText(com.dorlanor.R.string.sFreeCancellation);
			}
		}
	}

	/**
	 * Called by the host with fresh search results. A null list means the fetch failed and shows
	 * retry; an empty list or no entry with the same roomTypeCode and rateCode shows no vacancy; a
	 * match replaces bookInfoBean and rebuilds the price section and cart bean.
	 */
	public void loadList(String roomGroup, long checkIn, long checkOut, List<POIDetailBookInfoBean> bookInfoBeans){
		if (!isLoad){
			return ;
		}
		// The shown guest counts come from the first room parsed from roomGroup.
		HotelPeopleSetBean hotelPeopleSetBean = Tools.getPeoleListByRooms(roomGroup).get(0);
		checkInTv.setText(DateUtils.getTimeStr(checkIn, DateUtils.TIME_FORMAT_TWO));
		checkOutTv.setText(DateUtils.getTimeStr(checkOut, DateUtils.TIME_FORMAT_TWO));
		adultTv.setText(""+ hotelPeopleSetBean.getAdultCount());
		childTv.setText(""+ hotelPeopleSetBean.getChildCount());
		loadingBar.setVisibility(View.GONE);
		filterLayout.setVisibility(View.GONE);
		cartLayout.setVisibility(View.GONE);
		bookInfoBean.roomGroup = roomGroup;
		if (bookInfoBeans == null){
			failView.setVisibility(View.VISIBLE);
			priceLayout.setVisibility(View.GONE);
		}else{
			if (bookInfoBeans.size() != 0) {
				boolean bHasRoom = false;
				POIDetailBookInfoBean tempBookInfoBean = null;
				for (int i = 0; i < bookInfoBeans.size(); i++) {
					POIDetailBookInfoBean poiDetailBookInfoBean = bookInfoBeans.get(i);
					if (TextUtils.equals(poiDetailBookInfoBean.roomTypeCode, bookInfoBean.roomTypeCode) && TextUtils.equals(poiDetailBookInfoBean.rateCode, bookInfoBean.rateCode)) {
						tempBookInfoBean = poiDetailBookInfoBean;
						bHasRoom = true;
						break;
					}
				}
				if (bHasRoom) {
					this.bookInfoBean = tempBookInfoBean;
					priceLayout.setVisibility(View.VISIBLE);
					cartLayout.setVisibility(View.VISIBLE);
					// fillExpediaView runs before resetCartBean so bPayNow is settled for the new
					// bean's rates first.
					fillExpediaView();
					resetCartBean();
				} else {
					priceLayout.setVisibility(View.GONE);
					noVacancyView.setVisibility(View.VISIBLE);
				}
			} else {
				noVacancyView.setVisibility(View.VISIBLE);
				priceLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Puts the page into its loading state ahead of loadList, hiding every result view; does
	 * nothing before initView has run.
	 */
	public void getNewRoomInfo(){
		if (!isLoad){
			return ;
		}
		paySelectView.setVisibility(View.GONE);
		loadingBar.setVisibility(View.VISIBLE);
		noVacancyView.setVisibility(View.GONE);
		priceLayout.setVisibility(View.GONE);
		failView.setVisibility(View.GONE);
		filterLayout.setVisibility(View.GONE);
	}

	/**
	 * Unlike initCartBean, the room image is taken from the bean, the phone number and unit are
	 * not set, and the count comes from the cart when the room is already in it.
	 */
	private void resetCartBean(){
		cartBean = new CartBean();

		cartBean.setHotelId(bookInfoBean.hotelId);
		cartBean.setName(bookInfoBean.hotelName);
		cartBean.setRoomGroup(bookInfoBean.roomGroup);
		cartBean.setType(1);
		cartBean.setCheckIn(bookInfoBean.checkIn);
		cartBean.setCheckOut(bookInfoBean.checkOut);
		cartBean.setRoomName(name);
		cartBean.setRateCode(bookInfoBean.rateCode);
		cartBean.setRoomTypeCode(bookInfoBean.roomTypeCode);
		cartBean.setTaxPrice(bookInfoBean.getSurchargeTotal(bPayNow));

		cartBean.setRoomUrl(bookInfoBean.roomUrl);
		cartBean.setBedTypeBean(bookInfoBean.bedTypeBean);
		cartBean.setSupplierType(bookInfoBean.supplierType);
		cartBean.setSmokingPreferences(bookInfoBean.smokingPreferences);

		cartBean.setAddress(bookInfoBean.hotelAddress);

		cartBean.poiDetailBookInfoBean = bookInfoBean;


		// Every mode-dependent field uses the bPayNow that fillExpediaView just settled.
		cartBean.setbPayNow(bPayNow);
		cartBean.setBasePrice(bookInfoBean.getHotelBasePrice(bPayNow));
		cartBean.setCoupon(bookInfoBean.getHotelCoupon(bPayNow));
		cartBean.setbFreeCancel(!bookInfoBean.isNonRefundable(bPayNow));
		cartBean.setCancellationPolicyStr(bookInfoBean.getCancellationPolicyStr(bPayNow));
		cartBean.setSurchargeList(bookInfoBean.getSurchargeList(bPayNow));
		cartBean.setGrossProfitOnline(bookInfoBean.getGrossProfitOnline(bPayNow));
		cartBean.setCheckInInstruction(bookInfoBean.checkInInstruction);
		cartBean.setBedTypeBeanList(bookInfoBean.bedTypeList);
		cartBean.setRoomArea(bookInfoBean.roomArea);
		cartBean.setRateKey(bookInfoBean.getRateKey(bPayNow));
		cartBean.setHotelFeeBeanList(bookInfoBean.getHotelFeeList(bPayNow));

		if(bPayNow){
			cartBean.setPrice(bookInfoBean.getHotelDisplayPrice(bPayNow));
		}else{
			cartBean.setPrice(0);
			cartBean.setPayLaterPrice(bookInfoBean.getHotelDisplayPrice(bPayNow));
		}

		cartBean.setCurrencyCode(bookInfoBean.getHotelCurrency(bPayNow));

		// When the room is already in the cart its count is shown in the count view; otherwise the
		// count defaults to 1 and the add button shows instead.
		int count = CartUtils.getProductCount(cartBean);
		cartBean.setCount(count == 0 ? 1 : count);
		if (count == 0) {
			addCartTv.setVisibility(View.VISIBLE);
			addCountView.setVisibility(View.GONE);
		} else {
			addCountView.setCount(count);
			addCartTv.setVisibility(View.GONE);
			addCountView.setVisibility(View.VISIBLE);
		}
	}

}
