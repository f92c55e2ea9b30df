/*
 * Shows one product's detail page. The page has a photo pager that advances on a timer, the price
 * after its coupon, an optional grid of options that picks a price entry, and add-to-cart controls
 * that read and change the static cart state in CartUtils (cartBeanList, cartCount, cartPrice).
 * onCreateView reads the arguments before building views, because initCartBean and initView both
 * dereference bookInfoBean. onActivityCreated then adds the reviews view and the avatar. onResume
 * syncs the cart controls with the shared cart, and onDestroyView stops the photo timer. Vendor
 * strips built by addVenderView open other products in a new BoobuzProductDetailActivity.
 */
package com.synoria.map.fragments;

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
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.utils.tools.ToastUtils;
import com.synoria.bean.OnLineRecoJsonBean;
import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.bean.RecommendationBean;
import com.synoria.buz.R;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.chat.adapters.ExperienceRecyclerAdapter;
import com.synoria.map.BoobuzProductDetailActivity;
import com.synoria.map.BoobuzProductListActivity;
import com.synoria.map.CalendarActivity;
import com.synoria.map.HotelPeopleSetActivity;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.ProductDetailActivity;
import com.synoria.map.RecommendationsActivity;
import com.synoria.map.ShowImageGridViewActivity;
import com.synoria.map.TbWebViewActivity;
import com.synoria.map.adapters.CartAdapter;
import com.synoria.map.adapters.CartAdapter.OnCountChangedListener;
import com.synoria.map.adapters.PoiViewPagerAdapter;
import com.synoria.map.adapters.ProductMultiPriceSpecAdapter;
import com.synoria.map.adapters.ProductOptionsAdapter;
import com.synoria.map.adapters.ProductSinglePriceSpeAdapter;
import com.synoria.map.bean.CartBean;
import com.synoria.map.bean.HotelPeopleSetBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.ProductIntentBean;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.bean.ProductDetail;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.taxi.interfaces.UserInfoListener;
import com.synoria.utils.CartUtils;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.utils.ViewHolder;
import com.synoria.views.AddCountView;
import com.synoria.views.CircleImageView;
import com.synoria.views.CustomGridView;
import com.synoria.views.CustomHorizontalScrollView;
import com.synoria.views.CustomLayoutManager;
import com.synoria.views.CustomScrollView;
import com.synoria.views.MaxHeightListView;
import com.synoria.views.PoiDetailViews.ReviewsView;
import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The cart bar, the popup list and the add/counter controls all mirror CartUtils static fields
 * that other screens also change, so every cart handler here updates the shared counters and then
 * redraws those views from them.
 */
@SuppressLint("ValidFragment")
public class BoobuzProductDetailFragment extends Fragment implements
        OnClickListener, CustomScrollView.ScrollChangedListener {
    /**
     * Log tag used when fillShopProduct drops the current product from the same-vendor list.
     */
    private static final String TAG = "!!ProductDetailFragment";
    /**
     * Id of the user whose avatar fills productIcon; fillBoobuzProduct loads it only when the
     * value is positive.
     */
    private long userId;
    /**
     * This fragment's index among its siblings; auto-play starts only when it equals
     * currentPosition.
     */
    private int pos;
    /**
     * Index of the page the host shows first, from the "currPos" argument; it is also handed to
     * poiAdapter on every page selection.
     */
    private int currentPosition;
    /**
     * Passed to getCancellationPolicyStr to pick the cancellation text; it is not reassigned in
     * this class.
     */
    private boolean bPayNow = true;
    /**
     * The product on show; nearly every method dereferences it, so the "bookInfoBean" argument
     * must be present.
     */
    private POIDetailBookInfoBean bookInfoBean;// 当前商店
    /**
     * Sibling products from the "bookInfoBeans" argument; getArgumentData replaces this empty
     * default, so it is null when that key is missing.
     */
    private List<POIDetailBookInfoBean> bookInfoBeans = new LinkedList<POIDetailBookInfoBean>();
    /**
     * Products from other vendors; they feed the other-vendor strip and the intents it launches.
     */
    private List<POIDetailBookInfoBean> otherVenderBeans = new LinkedList<POIDetailBookInfoBean>();

    /**
     * picId, iconName, poiType and packageId come from the arguments and are only copied into the
     * ProductIntentBean of the screens opened from here.
     */
    private long picId;
    private String iconName;
    private int poiType;
    private int packageId;


    // 全局
    private Context mContext;
    /**
     * Root view inflated in onCreateView; later lookups in createCartsView and fillBoobuzProduct
     * search under it.
     */
    private View view;
    private LayoutInflater mInflater;

    /**
     * Badge showing the discount as "-N%".
     */
    private TextView couponValueTv;
    private CircleImageView productIcon;
    private ImageView preImg, nextImg;
    /**
     * Full-width photo pager whose height is set to 9/16 of the screen width in initView.
     */
    private ViewPager poiViewPager;
    private PoiViewPagerAdapter poiAdapter;
    private TextView contentTv;//内容
    private TextView priceTv;//现价
    private TextView originalPriceTv;//原价

    /**
     * addCountView and addCartTv are shown one at a time: the button while this product has no
     * units in the cart, the counter once it has some.
     */
    private AddCountView addCountView;
    private TextView addCartTv;
    /**
     * Stock count; filled from the product, or from the chosen option's ProductDetail.
     */
    private TextView stockTv;
    private TextView quantityValueTv;
    /**
     * Grid holding ProductOptionsAdapter, one column per row, when the product has options.
     */
    private CustomGridView mGridView;
    private WebView mWebView;
    private ProductMultiPriceSpecAdapter multiPriceSpecAdapter;
    private ProductSinglePriceSpeAdapter singlePriceSpeAdapter;


    /**
     * Hotel filter row with check-in and check-out dates and adult and child counts; made visible
     * only for Expedia products.
     */
    private View filterLayout;
    private TextView checkInTv;
    private TextView checkOutTv;
    private TextView adultTv;
    private TextView childTv;

    private View optionView;
    // 预订相关
    private View sameVenderLayout;
    private View sameVenderLeftBtn;
    private View sameVenderRightBtn;
    private View otherVenderLayout;
    private View loadingBar;
    private View failView;
    private View noVacancyView;
    /**
     * Horizontal strips for same-vendor and other-vendor items; addVenderView gives each its item
     * count and item width.
     */
    private CustomHorizontalScrollView sameVenderScrollView;
    private CustomHorizontalScrollView otherVenderScrollView;

    private View otherVenderLeftBtn;
    private View otherVenderRightBtn;
    private View priceLayout;
    // 购物车
    private MaxHeightListView cartListView;
    private CartAdapter cartAdapter;
    /**
     * cartView (count and total) and cartEmptyView swap visibility according to whether
     * CartUtils.cartCount is zero.
     */
    private View cartView, cartEmptyView;
    private TextView cartCountTv;
    private TextView cartPriceTv;
    /**
     * Popup panel holding the cart list; hidden whenever the cart empties.
     */
    private View cartsView;
    // 填充
    private RatingBar recRatingBar;
    private TextView recoScoreTextView;
    private ProgressBar terribleRating;
    private ProgressBar goodRating;
    private ProgressBar averageRating;
    private ProgressBar poorRating;
    private ProgressBar excellentRating;
    private TextView terribleText, goodText, averageText, poorText, excellentText;
    private TextView terribleNum, goodNum, averageNum, poorNum, excellentNum;


    // View
    private View cartLayout;
    // 变量
    private boolean bBoobuz;

    private TextView giftTv;

    private String zipFullPath;
    /**
     * Lookup key built from this product; resetCart asks CartUtils how many units match it.
     */
    private CartBean newCartBean;
    /**
     * Base price of the currently selected option's ProductDetail, before its discount.
     */
    private float priceValue;
    /**
     * Cart display name; with options it becomes the partner name plus the option string in
     * parentheses, such as "Tea(Red;S)".
     */
    private String name;
    /**
     * Option string last chosen, options joined by ';'.
     */
    private String selectOptionStr;
    private long productId;
    private ImageView cancelTipImageView;
    /**
     * Container that receives the ReviewsView.
     */
    private LinearLayout recomdContainer;

    // 数据
    private RecommendationBean[] recommendationBeans;
    private OnLineRecoJsonBean onLineRecommendations;

    private ReviewsView cusReviewView;
    // Animation
    private AutoPlayTask autoTask;
    private Timer timer = new Timer();
    private boolean isPlaying = false;
    private int pagePosition;

    /**
     * Runs on the Timer's background thread, so instead of touching the pager it posts PAGE_CODE
     * to mRefreshHandler. The handler runs on the looper of the thread that built the fragment.
     */
    public class AutoPlayTask extends TimerTask {

        @Override
        public void run() {
            // The target page is the tick count modulo the total photo count. Example: 2 local
            // plus 3 online photos give 5, so tick 7 shows page 7 % 5 = 2. startAutoPlayThread
            // schedules this only when the total exceeds 1, so the divisor is never zero here.
            mRefreshHandler.sendMessage(mRefreshHandler.obtainMessage(
                    PAGE_CODE, pagePosition
                            % ((bookInfoBean.m_lLocalPhotoIds == null ? 0
                            : bookInfoBean.m_lLocalPhotoIds.length) + (bookInfoBean.m_strOnlineUrl == null ? 0
                            : bookInfoBean.m_strOnlineUrl.size())), 0));
            // Incremented after posting, so the first tick shows page 0.
            ++pagePosition;

        }

    }

    BitmapUtils bUtils;
    /**
     * Message code for the auto-play page change; arg1 carries the page index.
     */
    private final int PAGE_CODE = 202;

    /**
     * Applies page changes posted by AutoPlayTask on the handler's thread.
     */
    private final Handler mRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PAGE_CODE:
                    // Guards against a tick arriving when the pager is null.
                    if (poiViewPager != null) {
                        poiViewPager.setCurrentItem(msg.arg1);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private boolean isLoad = false;

    /**
     * Reads every argument this fragment needs. getArguments() must be non-null, and
     * "bookInfoBeans" must hold a serialized List of POIDetailBookInfoBean for the unchecked cast
     * to work on use.
     */
    private void getArgumentData() {
        Bundle bundle = getArguments();
        bBoobuz = bundle.getBoolean("bBoobuz");
        bookInfoBean = (POIDetailBookInfoBean) bundle
                .getSerializable("bookInfoBean");
        // Replaces the empty default list, so a missing key leaves this null; fillShopProduct
        // checks for that.
        bookInfoBeans = (List<POIDetailBookInfoBean>) bundle.getSerializable("bookInfoBeans");
        userId = bundle.getLong("userId");
        currentPosition = bundle.getInt("currPos");
        pos = bundle.getInt("position");
        picId = bundle.getLong("pictureId");
        iconName = bundle.getString("iconName");
        poiType = bundle.getInt("poiType");
        packageId = bundle.getInt("packageId");
        zipFullPath = bundle.getString("zipFullPath");
    }

    /**
     * Runs in this order: arguments first, then the reference cart bean, then views. initCartBean
     * and initView both read bookInfoBean, which only getArgumentData sets.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        getArgumentData();
        // Inflated with a null parent, so the root element's layout_* attributes are not applied
        // until the fragment manager attaches the view.
        view = inflater.inflate(R.layout.fragment_boobuz_product_detail, null);
        initCartBean();
        initView(view);

        return view;
    }


    /**
     * Fills the product after onCreateView, because fillBoobuzProduct uses recomdContainer,
     * stockTv and view, which initView binds.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    /**
     * Only the product fill runs here; review scores, recommendations and vendor strips have their
     * own methods.
     */
    private void initData() {
        fillBoobuzProduct();
    }

    /**
     * This is the reference bean for this product, used only to look up how many units are already
     * in the shared cart. The first entry of m_strOnlineUrl, when there is one, supplies the
     * thumbnail. The saved selection count is copied only when it is positive.
     */
    private void initCartBean() {
        newCartBean = new CartBean();
        newCartBean.setProductId(bookInfoBean.m_lProductId);
        newCartBean.setType(0);
        newCartBean.setUnit(bookInfoBean.m_nUnit);
        newCartBean.setName(bookInfoBean.m_PartnerName);
        newCartBean.setPrice(bookInfoBean.m_fPrice);
        if (bookInfoBean.m_strOnlineUrl != null && !bookInfoBean.m_strOnlineUrl.isEmpty()) {
            newCartBean.setRoomUrl(bookInfoBean.m_strOnlineUrl.get(0).getThumUrl());
        }
        newCartBean.setBookInfoStr(bookInfoBean.m_Detailinfo);
        newCartBean.setCoupon(bookInfoBean.m_nCoupon);
        newCartBean.setPoiDetailBookInfoBean(bookInfoBean);
        if (bookInfoBean.m_nSelectCount > 0) {
            newCartBean.setCount(bookInfoBean.m_nSelectCount);
        }
    }

    /**
     * Binds the views, computes the shown prices, and wires the pager, the cart controls, the
     * option grid and the hotel filter from bookInfoBean.
     */
    private void initView(View view) {


        isLoad = true;
        mInflater = LayoutInflater.from(mContext);
        productIcon = (CircleImageView) view
                .findViewById(R.id.product_icon);

        // The reviews container doubles as the target for the ReviewsView added in
        // fillBoobuzProduct.
        recomdContainer = (LinearLayout) ViewHolder.get(view, R.id.reviews_container);
        preImg = (ImageView) ViewHolder.get(view, R.id.preImg);
        preImg.setOnClickListener(this);
        nextImg = (ImageView) ViewHolder.get(view, R.id.nextImg);
        nextImg.setOnClickListener(this);
        poiViewPager = (ViewPager) ViewHolder.get(view, R.id.poi_pager);

        contentTv = (TextView) ViewHolder.get(view, R.id.textview_product_content);

        addCountView = (AddCountView) view.findViewById(R.id.add_count_view);
        quantityValueTv = (TextView) ViewHolder.get(view, R.id.tv_quantity_value);
        addCartTv = (TextView) ViewHolder.get(view, R.id.textview_add);
        stockTv = (TextView) ViewHolder.get(view, R.id.textview_stock);
        // First add of this product: builds a fresh cart entry with count 1, hands it to
        // CartUtils.addCartBean, swaps the button for the counter at 1, then redraws the cart bar
        // from CartUtils.cartCount and cartPrice.
        addCartTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                CartBean cartBean = new CartBean();
                // The shared product bean records the selection too; it is stored in the cart
                // entry through setPoiDetailBookInfoBean.
                bookInfoBean.m_nSelectCount = 1;
                cartBean.setProductId(bookInfoBean.m_lProductId);
                cartBean.setType(0);
                cartBean.setUnit(bookInfoBean.m_nUnit);
                // Uses name rather than the partner name, so an entry for a product with options
                // carries its option string.
                cartBean.setName(name);
                cartBean.setPrice(bookInfoBean.m_fPrice);
                if (bookInfoBean.m_strOnlineUrl != null && !bookInfoBean.m_strOnlineUrl.isEmpty()) {
                    cartBean.setRoomUrl(bookInfoBean.m_strOnlineUrl.get(0).getThumUrl());
                }
                cartBean.setBookInfoStr(bookInfoBean.m_Detailinfo);
                cartBean.setCoupon(bookInfoBean.m_nCoupon);
                cartBean.setPoiDetailBookInfoBean(bookInfoBean);
                cartBean.setCount(1);

                CartUtils.addCartBean(cartBean);
                v.setVisibility(View.GONE);
                addCountView.setVisibility(View.VISIBLE);
                addCountView.setCount(1);
                // A non-zero shared count shows the bar with count and total; zero shows the
                // empty-cart view instead.
                if (CartUtils.cartCount != 0) {
                    if (cartEmptyView.getVisibility() == View.VISIBLE) {
                        cartEmptyView.setVisibility(View.GONE);
                    }
                    if (cartView.getVisibility() == View.GONE) {
                        cartView.setVisibility(View.VISIBLE);
                    }

                    cartCountTv.setText("" + CartUtils.cartCount);
                    Tools.setPrice(mContext, cartPriceTv, CartUtils.cartPrice, UnitConvert.getCurrentCurrency(), false, true, true);
                } else {
                    if (cartEmptyView.getVisibility() == View.GONE) {
                        cartEmptyView.setVisibility(View.VISIBLE);
                    }
                    if (cartView.getVisibility() == View.VISIBLE) {
                        cartView.setVisibility(View.GONE);
                    }
                }


            }
        });
        // 16:9 banner: height = screen width × 0.5625. Example: 1080 px wide gives (int) 607.5 =
        // 607 px.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) poiViewPager.getLayoutParams();
        params.height = (int) (Tools.getScreenWidth(mContext) * 0.5625);
        poiViewPager.setLayoutParams(params);
        poiViewPager.setOnPageChangeListener(viewPageChangeListener);
        // Any touch stops auto-play; returning false leaves the event to the pager, so swiping
        // still works.
        poiViewPager.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                stopAutoPlayThread();
                return false;
            }
        });


        optionView = view.findViewById(R.id.layout_specification);

        // Tapping the product icon closes the host; mContext must be an Activity for the cast.
        productIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Activity activity = (Activity) mContext;
                activity.finish();
            }
        });
        TextView proName = (TextView) view.findViewById(R.id.product_name);
        proName.setText(bookInfoBean.m_PartnerName);
        priceTv = (TextView) view.findViewById(R.id.tv_product_price);
        originalPriceTv = (TextView) view.findViewById(R.id.tv_original_price);
        originalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        couponValueTv = (TextView) view.findViewById(R.id.coupon_value);
        initTopPictures();
        // Only the fragment at the host's starting position auto-plays, so sibling pages built
        // alongside it stay still.
        if (currentPosition == pos) {
            startAutoPlayThread();
        }

        float originalPrice = bookInfoBean.m_fPrice;
        // The coupon here is a percent off. Example: price 80 with coupon 25 gives (100 − 25) × 80
        // / 100 = 60 as the current price, and 80 shown struck through.
        float priceAfterCoupon = (100 - bookInfoBean.m_nCoupon) * originalPrice / 100;
        Tools.setPrice(mContext, originalPriceTv, originalPrice, bookInfoBean.m_nUnit, false, false, true);
        Tools.setPrice(mContext, priceTv, priceAfterCoupon, bookInfoBean.m_nUnit, false, false, true);
        // The badge appears only for coupons above 1; otherwise it keeps whatever visibility the
        // layout gives it.
        if (bookInfoBean.m_nCoupon > 1) {
            couponValueTv.setVisibility(View.VISIBLE);
            couponValueTv.setText("-" + bookInfoBean.m_nCoupon + "%");
        }


        // The description header is shown or hidden together with the description text.
        View descName = view.findViewById(R.id.description_name);
        if (!TextUtils.isEmpty(bookInfoBean.m_Detailinfo)) {
            contentTv.setText(bookInfoBean.m_Detailinfo);
            descName.setVisibility(View.VISIBLE);
        } else {
            contentTv.setVisibility(View.GONE);
            descName.setVisibility(View.GONE);
        }
        // Counter change: builds an entry with the new count and moves the shared totals by one
        // unit at the discounted price. It drops any equal entry from cartBeanList, then re-adds
        // it with the new count unless the count reached zero.
        addCountView.setOnCountSelectedListener(new AddCountView.OnCountSelectedListener() {

            @Override
            public void countSelect(int count, boolean bAdd) {
                CartBean cartBean = new CartBean();
                bookInfoBean.m_nSelectCount = count;
                cartBean.setProductId(bookInfoBean.m_lProductId);
                cartBean.setType(0);
                cartBean.setUnit(bookInfoBean.m_nUnit);
                cartBean.setName(name);
                cartBean.setPrice(bookInfoBean.m_fPrice);
                if (bookInfoBean.m_strOnlineUrl != null && !bookInfoBean.m_strOnlineUrl.isEmpty()) {
                    cartBean.setRoomUrl(bookInfoBean.m_strOnlineUrl.get(0).getThumUrl());
                }
                cartBean.setBookInfoStr(bookInfoBean.m_Detailinfo);
                cartBean.setCoupon(bookInfoBean.m_nCoupon);
                cartBean.setPoiDetailBookInfoBean(bookInfoBean);
                cartBean.setCount(count);


                if (bAdd) {
                    CartUtils.cartCount++;
                    // One unit at the discounted price. Example: price 80 and coupon 25 add or
                    // subtract 80 × 75 / 100 = 60.
                    CartUtils.cartPrice += (bookInfoBean.m_fPrice * (100 - bookInfoBean.m_nCoupon) / 100);
                } else {
                    CartUtils.cartCount--;
                    CartUtils.cartPrice -= (bookInfoBean.m_fPrice * (100 - bookInfoBean.m_nCoupon) / 100);
                }
                // List.remove(Object) uses CartBean.equals, so the stored entry is dropped only
                // when it compares equal to this freshly built one.
                CartUtils.cartBeanList.remove(cartBean);
                // At zero the counter hides and the add button returns, and nothing is re-added.
                if (count == 0) {
                    addCountView.setVisibility(View.GONE);
                    addCartTv.setVisibility(View.VISIBLE);
                } else {
                    cartBean.setCount(count);
                    CartUtils.cartBeanList.add(cartBean);
                }

                if (CartUtils.cartCount != 0) {
                    if (cartEmptyView.getVisibility() == View.VISIBLE) {
                        cartEmptyView.setVisibility(View.GONE);
                    }
                    if (cartView.getVisibility() == View.GONE) {
                        cartView.setVisibility(View.VISIBLE);
                    }

                    cartCountTv.setText("" + CartUtils.cartCount);
                    Tools.setPrice(mContext, cartPriceTv, CartUtils.cartPrice, UnitConvert.getCurrentCurrency(), false, true, true);
                } else {
                    if (cartEmptyView.getVisibility() == View.GONE) {
                        cartEmptyView.setVisibility(View.VISIBLE);
                    }
                    if (cartView.getVisibility() == View.VISIBLE) {
                        cartView.setVisibility(View.GONE);
                    }
                }
            }
        });
        // The back button closes the host Activity.
        view.findViewById(com.dorlanor.R.id.btn_back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Activity activity = (Activity) mContext;
                activity.finish();

            }
        });
        // Cached for the option listener and for the reviews' InfoBarItem.
        productId = bookInfoBean.m_lProductId;
        mGridView = (CustomGridView) view
                .findViewById(R.id.griview_specification);
        // The option grid is used only for non-local products that have a non-null options list.
        if (bookInfoBean.m_bHasOptions && !bookInfoBean.m_bIsLocal && bookInfoBean.options != null) {
            mGridView.setNumColumns(1);
            ProductOptionsAdapter optionsAdapter = new ProductOptionsAdapter(bookInfoBean.options, mContext);
            optionsAdapter
                    .setOnOptionsChangedListener(new ProductOptionsAdapter.OnOptionsChangedListener() {

                        @Override
                        public void changed(String options) {
                            // On each option change: rebuild name, show the counter with the
                            // cart's stored count if an entry with this name and product id
                            // exists, then redraw price, badge and stock from the matching
                            // ProductDetail.
                            CartBean cartBean = new CartBean();
                            name = bookInfoBean.m_PartnerName + "(" + options + ")";
                            selectOptionStr = options;
                            cartBean.setName(name);
                            cartBean.setProductId(productId);
                            if (CartUtils.cartBeanList.contains(cartBean)) {
                                addCountView.setVisibility(View.VISIBLE);
                                addCartTv.setVisibility(View.GONE);
                                int count = CartUtils.getProductCount(cartBean);
                                addCountView.setCount(count);
                            } else {
                                addCountView.setVisibility(View.GONE);
                                addCartTv.setVisibility(View.VISIBLE);
                            }
                            ProductDetail detail = getDetailByOption(options);
                            if (detail != null) {
                                priceValue = detail.getPrice();
                                // Here the discount is the percent paid. Example: price 50 and
                                // discount 80 show 50 × 80 / 100 = 40 and the badge "-20%".
                                Tools.setPrice(mContext, priceTv, priceValue * detail.getDiscount() / 100,
                                        UnitConvert.getCurrentCurrency(), false, false, true);
                                couponValueTv.setText("-" + (100 - detail.getDiscount()) + "%");
                                stockTv.setText("" + detail.getCount());
                            }
                        }
                    });
            // Default selection is the first value of each option group joined by ';'. Example:
            // groups [[Red, Blue], [S, M]] give "Red;S". Each group must be non-empty for get(0).
            String options = "";
            if (bookInfoBean.options != null) {
                for (int i = 0; i < bookInfoBean.options.size(); i++) {
                    if (i == bookInfoBean.options.size() - 1) {
                        options += bookInfoBean.options.get(i).get(0);
                    } else {
                        options += bookInfoBean.options.get(i).get(0) + ";";
                    }
                }
            }
            selectOptionStr = options;
            mGridView.setAdapter(optionsAdapter);
            name = bookInfoBean.m_PartnerName + "(" + options + ")";
            // Same price lookup as the listener, applied to the default selection.
            ProductDetail detail = getDetailByOption(options);
            if (detail != null) {
                priceValue = detail.getPrice();
                Tools.setPrice(mContext, priceTv, priceValue * detail.getDiscount() / 100, UnitConvert.getCurrentCurrency(), false, false, true);
                couponValueTv.setText("-" + (100 - detail.getDiscount()) + "%");
                stockTv.setText("" + detail.getCount());
            }
        } else {
            // Without options the cart name is the plain partner name.
            name = bookInfoBean.m_PartnerName;
        }
        // The cart views are bound after the listeners above are created; those listeners read
        // them only when tapped, by which time they are set.
        cartView = view.findViewById(R.id.layout_cart);
        cartEmptyView = view.findViewById(R.id.layout_cart_empty);

        view.findViewById(R.id.imageview).setOnClickListener(this);
        view.findViewById(R.id.layout_delall).setOnClickListener(this);
        view.findViewById(R.id.view_translucent).setOnClickListener(this);
        cartPriceTv = (TextView) view
                .findViewById(R.id.textview_price);
        view.findViewById(R.id.textview_total);
        view.findViewById(R.id.layout_price).setOnClickListener(this);
        TextView buyTv = (TextView) view.findViewById(R.id.button_buy);
        buyTv.setOnClickListener(this);
        cartCountTv = (TextView) view
                .findViewById(R.id.textview_count2);
        cartsView = view.findViewById(R.id.cart_list);
        view.findViewById(R.id.button_buy).setOnClickListener(this);
        loadingBar = view.findViewById(com.dorlanor.R.id.progress_img);
        failView = view.findViewById(R.id.textview_load_failed);
        failView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ((ProductDetailActivity) mContext).getExpediaAvailableRoom();
            }
        });
        noVacancyView = view.findViewById(R.id.textview_no_vacancy);
        priceLayout = view.findViewById(R.id.layout_hotel_price);
        filterLayout = view.findViewById(com.dorlanor.R.id.filter_layout);
        checkInTv = (TextView) view.findViewById(com.dorlanor.R.id.show_pre_date);
        checkOutTv = (TextView) view.findViewById(com.dorlanor.R.id.show_lat_date);
        adultTv = (TextView) view
                .findViewById(R.id.textview_adult_count);
        childTv = (TextView) view
                .findViewById(R.id.textview_child_count);
        // For Expedia products the filter shows the stored check-in and check-out dates, and the
        // adult and child counts of the first room from roomGroup, which defaults to "2" when
        // null.
        if (bookInfoBean.m_bIsExpedia) {
            filterLayout.setVisibility(View.VISIBLE);

            checkInTv.setText(DateUtils.getTimeStr(bookInfoBean.checkIn,
                    DateUtils.TIME_FORMAT_TWO));
            checkOutTv.setText(DateUtils.getTimeStr(bookInfoBean.checkOut,
                    DateUtils.TIME_FORMAT_TWO));
            List<HotelPeopleSetBean> list;
            list = Tools
                    .getPeoleListByRooms(bookInfoBean.roomGroup == null ? "2"
                            : bookInfoBean.roomGroup);

            // Only the first room's counts are shown.
            HotelPeopleSetBean bean = list.get(0);
            adultTv.setText("" + bean.getAdultCount());
            childTv.setText("" + bean.getChildCount());
        }

        // Opens CalendarActivity through the host Activity with request code 202, so the result
        // goes to the Activity's onActivityResult, not to this fragment.
        view.findViewById(com.dorlanor.R.id.layout_filter_date).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        CalendarActivity.class);

                Bundle bundle = new Bundle();
                bundle.putSerializable("firstdate", new Date(bookInfoBean.checkIn));
                bundle.putSerializable("lastdate", new Date(bookInfoBean.checkOut));

                intent.putExtras(bundle);
                ((Activity) mContext).startActivityForResult(
                        intent, 202);
            }
        });
        // Opens the people picker with the room list parsed from roomGroup, request code 203, also
        // through the host Activity.
        view.findViewById(com.dorlanor.R.id.layout_filter_people).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent peopleIntent = new Intent(mContext,
                        HotelPeopleSetActivity.class);
                peopleIntent.putExtra(
                        "list",
                        (java.io.Serializable) Tools
                                .getPeoleListByRooms(bookInfoBean.roomGroup));
                ((Activity) mContext).startActivityForResult(
                        peopleIntent, 203);
            }
        });
        cartLayout = view.findViewById(R.id.layout_cart_ee);
        view.findViewById(R.id.imageView_cancel_tip).setOnClickListener(this);
    }


    /*
      生命周期
     */
    @Override
    public void onResume() {
        super.onResume();
        resetCart();

    }

    /**
     * Sets the add/counter controls from the cart count for newCartBean and the bar from the
     * shared totals. Any exception, such as a view still null when called before onCreateView, is
     * swallowed and the views stay as they were.
     */
    public void resetCart() {
        try {
            int count = CartUtils.getProductCount(newCartBean);
            if (count == 0) {
                addCartTv.setVisibility(View.VISIBLE);
                addCountView.setVisibility(View.GONE);
            } else {
                addCartTv.setVisibility(View.GONE);
                addCountView.setVisibility(View.VISIBLE);
                addCountView.setCount(count);
            }
            if (CartUtils.cartCount != 0) {
                if (cartEmptyView.getVisibility() == View.VISIBLE) {
                    cartEmptyView.setVisibility(View.GONE);
                }
                if (cartView.getVisibility() == View.GONE) {
                    cartView.setVisibility(View.VISIBLE);
                }

                cartCountTv.setText("" + CartUtils.cartCount);
                Tools.setPrice(mContext, cartPriceTv, CartUtils.cartPrice, UnitConvert.getCurrentCurrency(), false, true, true);
            } else {
                if (cartEmptyView.getVisibility() == View.GONE) {
                    cartEmptyView.setVisibility(View.VISIBLE);
                }
                if (cartView.getVisibility() == View.VISIBLE) {
                    cartView.setVisibility(View.GONE);
                }
                // An empty cart also closes the popup list.
                cartsView.setVisibility(View.GONE);

            }
        } catch (Exception e) {
        }

    }

    /**
     * Fills one vendor strip. It tells the scroll view the item count, fits 6 items across in
     * landscape or 3 in portrait, and wires the arrows. It then inflates one item per product
     * entry, each opening that product's detail screen.
     */
    private void addVenderView(View view, List<POIDetailBookInfoBean> mList, boolean isSameVender) {
        int len = mList.size();

        if (isSameVender) {
            sameVenderScrollView = (CustomHorizontalScrollView) view
                    .findViewById(R.id.same_vender_scrollview);
            sameVenderScrollView.setItemNum(len);
        } else {
            otherVenderScrollView = (CustomHorizontalScrollView) view
                    .findViewById(R.id.reservation_scrollview);
            otherVenderScrollView.setItemNum(len);
        }


        Configuration mConfiguration = mContext.getResources()
                .getConfiguration();
        int ori = mConfiguration.orientation;
        // Example: portrait with 5 items caps len at 3. A 1080 px screen at density 3 gives 1080 −
        // 180 = 900 px, so each item is 300 px wide.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            if (len > 6) {
                len = 6;
            }
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            if (len > 3) {
                len = 3;
            }
        }

        // Keeps the width division below from dividing by zero on an empty list.
        if (len == 0) {
            len = 1;
        }

        int screenWidth = Tools.getScreenWidth(mContext);

        LinearLayout reseContainer = (LinearLayout) ViewHolder.get(view,
                R.id.reservation_container);
        int scrollViewWidth = screenWidth - Tools.dp2Px(mContext, 60);
        int imageWidth = scrollViewWidth / len;
        if (isSameVender) {
            sameVenderScrollView.setItemWidth(imageWidth);
        } else {
            otherVenderScrollView.setItemWidth(imageWidth);
        }
        TextView resTitleView, resPriceView;
        ImageView resPic;
        if (isSameVender) {
            sameVenderLeftBtn = view
                    .findViewById(R.id.same_vender_left_btn);
            sameVenderRightBtn = view
                    .findViewById(R.id.same_vender_right_btn);
            sameVenderRightBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (sameVenderScrollView != null) {
                        sameVenderScrollView.scrollRight();
                    }
                }
            });
            sameVenderLeftBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (sameVenderScrollView != null) {
                        sameVenderScrollView.scrollLeft();
                    }
                }
            });
            sameVenderScrollView.setLeftView(sameVenderLeftBtn);
            sameVenderScrollView.setRightView(sameVenderRightBtn);
            // Arrows appear only when there are more than 3 items, whatever the orientation; the
            // left arrow starts hidden and the scroll view receives both to manage.
            if (mList.size() > 3) {
                sameVenderRightBtn.setVisibility(View.VISIBLE);
            } else {
                sameVenderRightBtn.setVisibility(View.GONE);
                sameVenderLeftBtn.setVisibility(View.GONE);
            }
        } else {
            otherVenderLeftBtn = view.findViewById(R.id.res_left_btn);
            otherVenderRightBtn = view
                    .findViewById(R.id.res_right_btn);
            otherVenderRightBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (otherVenderScrollView != null) {
                        otherVenderScrollView.scrollRight();
                    }
                }
            });
            otherVenderLeftBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (otherVenderScrollView != null) {
                        otherVenderScrollView.scrollLeft();
                    }
                }
            });
            otherVenderScrollView.setLeftView(otherVenderLeftBtn);
            otherVenderScrollView.setRightView(otherVenderRightBtn);
            if (mList.size() > 3) {
                otherVenderRightBtn.setVisibility(View.VISIBLE);
            } else {
                otherVenderRightBtn.setVisibility(View.GONE);
                otherVenderLeftBtn.setVisibility(View.GONE);
            }
        }

        // Entries that are not products are removed from mList itself, so the caller's list
        // shrinks; i-- keeps the next entry from being skipped.
        for (int i = 0; i < mList.size(); i++) {
            final POIDetailBookInfoBean detailBookInfoBean = mList.get(i);
            if (!detailBookInfoBean.m_bIsProduct) {
                mList.remove(i);
                i--;
                continue;
            }
            View resView = mInflater.inflate(
                    R.layout.reservation_item_layout, null);
            resTitleView = (TextView) ViewHolder.get(resView,
                    R.id.reservation_name);
            resPriceView = (TextView) ViewHolder.get(resView,
                    R.id.reservation_price);
            resPic = (ImageView) ViewHolder.get(resView, R.id.reservation_pic);

            Tools.setPrice(mContext, resPriceView, detailBookInfoBean.m_fPrice, detailBookInfoBean.m_nUnit, false, true, true);

            resTitleView.setText(detailBookInfoBean.m_PartnerName);

            TextView couponText = (TextView) ViewHolder.get(resView, com.dorlanor.R.id.coupon_text);
            if (detailBookInfoBean.m_nCoupon != 100) {
            }
            couponText.setVisibility(View.GONE);
            resPriceView.setVisibility(View.GONE);
            name = detailBookInfoBean.m_PartnerName;
            name.replace(".", "_");

            Bitmap bookInfoBitmap;
            if (detailBookInfoBean.m_bIsProduct) {
                // The bitmap comes from the product's zip at the display density truncated to int.
                // Example: 2.625 becomes 2.
                bookInfoBitmap = Tools.getZipPicByZipPath(detailBookInfoBean.m_lSmallPicId, detailBookInfoBean.m_sZipFullPath, (int) mContext.getResources().getDisplayMetrics().density);
            } else {
                bookInfoBitmap = Tools.getZipPartnerPicByZipPath(detailBookInfoBean.m_lSmallPicId, detailBookInfoBean.m_sZipFullPath, (int) mContext.getResources().getDisplayMetrics().density);
            }
            if (resPic != null && bookInfoBitmap != null) {
                resPic.setImageBitmap(bookInfoBitmap);
            }


            // Added to the container before its layout params are read, because a view inflated
            // with a null parent has none until LinearLayout.addView supplies defaults.
            reseContainer.addView(resView);
            LayoutParams layoutParams;
            layoutParams = resView.getLayoutParams();
            layoutParams.width = imageWidth;
            resView.setLayoutParams(layoutParams);

            // Opens the tapped product. A same-vendor item passes the sibling list plus the
            // other-vendor list, while an other-vendor item passes only the other-vendor list. The
            // resource type is 3 in Boobuz mode and 1 otherwise.
            resView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent reserIntent = new Intent(mContext,
                            BoobuzProductDetailActivity.class);
                    ProductIntentBean bean = new ProductIntentBean();
                    if (isSameVender) {
                        bean.bookInfoBeans = bookInfoBeans.toArray(new POIDetailBookInfoBean[bookInfoBeans.size()]);
                        if (otherVenderBeans != null) {
                            bean.otherBookInfoBeans = otherVenderBeans.toArray(new POIDetailBookInfoBean[otherVenderBeans.size()]);
                        }
                    } else {
                        bean.bookInfoBeans = otherVenderBeans.toArray(new POIDetailBookInfoBean[otherVenderBeans.size()]);
                        bean.otherBookInfoBeans = null;
                    }

                    bean.iconName = iconName;
                    bean.packageId = packageId;
                    bean.poiResourceType = bBoobuz ? 3 : 1;

                    bean.smallPicId = picId;
                    bean.poiRecommendedType = poiType;
                    bean.currBookInfoBean = detailBookInfoBean;
                    bean.title = bookInfoBean.m_PartnerName;

                    reserIntent.putExtra("productIntentBean", bean);
                    mContext.startActivity(reserIntent);
                }
            });

        }
    }

    /**
     * Loads each info photo id from the zip into an 80 dp square image inside one inflated item.
     */
    private void addDescImage(LinearLayout container, POIDetailBookInfoBean bookInfoBean) {
        View view;
        ImageView imageView;

        view = mInflater.inflate(R.layout.show_image_item, null);
        imageView = (ImageView) view.findViewById(R.id.show_image);
        for (int i = 0; i < bookInfoBean.m_localInfoPhotoIds.length; i++) {

            final int picId = bookInfoBean.m_localInfoPhotoIds[i];
            Bitmap bitmap = Tools.getZipPicByZipPath(picId, bookInfoBean.m_sZipFullPath, (int) mContext.getResources().getDisplayMetrics().density);
            imageView.setImageBitmap(bitmap);
            LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = Tools.dp2Px(mContext, 80);
            layoutParams.height = Tools.dp2Px(mContext, 80);
            imageView.setLayoutParams(layoutParams);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent imagIntent = new Intent(mContext, ImgPreviewActivity.class);
                    imagIntent.putExtra("clickPos", 0);
                    imagIntent.putExtra("isSnap", false);
                    // The preview always opens the product's big picture, whichever thumbnail was
                    // tapped.
                    imagIntent.putExtra("localPictures", new long[]{bookInfoBean.m_lBigPicId});
                    imagIntent.putExtra("title", bookInfoBean.m_PartnerName);

                    imagIntent.putExtra("zipFullPath", bookInfoBean.m_sZipFullPath);
                    startActivity(imagIntent);

                }
            });
            container.addView(view);
        }


    }

    /**
     * Single click handler for the ids registered with this.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // layout_price and imageview both toggle the cart popup; the first open builds the
            // list lazily.
            case R.id.layout_price:
                if (cartListView == null) {
                    createCartsView();
                    cartsView.setVisibility(View.VISIBLE);

                } else {
                    if (cartsView.getVisibility() == View.GONE) {
                        cartsView.setVisibility(View.VISIBLE);
                        // Refreshes on reopen so entries changed elsewhere in the shared list are
                        // shown.
                        cartAdapter.notifyDataSetChanged();
                    } else if (cartsView.getVisibility() == View.VISIBLE) {
                        cartsView.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.imageview:
                if (cartListView == null) {
                    createCartsView();
                    cartsView.setVisibility(View.VISIBLE);

                } else {
                    if (cartsView.getVisibility() == View.GONE) {
                        cartsView.setVisibility(View.VISIBLE);
                        cartAdapter.notifyDataSetChanged();
                    } else if (cartsView.getVisibility() == View.VISIBLE) {
                        cartsView.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.button_buy:
                // Buying only shows a not-supported toast.
                ToastUtils.showToast(mContext, com.dorlanor.R.string.sBuyNotSupport);
                break;
            // Previous photo: the timer is cancelled first so auto-play does not override the
            // jump. Java's % keeps the sign, so from page 0 the target is -1, which ViewPager
            // clamps to 0.
            case R.id.preImg:
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
                poiViewPager.setCurrentItem((poiViewPager.getCurrentItem() - 1) % ((bookInfoBean.m_lLocalPhotoIds != null ? bookInfoBean.m_lLocalPhotoIds.length : 0) + bookInfoBean.m_strOnlineUrl.size()));
                break;
            case R.id.nextImg:
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
                // Next photo wraps around. Example: with 5 photos, page 4 gives (4 + 1) % 5 = 0.
                poiViewPager.setCurrentItem((poiViewPager.getCurrentItem() + 1) % ((bookInfoBean.m_lLocalPhotoIds != null ? bookInfoBean.m_lLocalPhotoIds.length : 0) + bookInfoBean.m_strOnlineUrl.size()));
                break;

            // Tapping the translucent backdrop closes the popup.
            case R.id.view_translucent:
                if (cartsView.getVisibility() == View.VISIBLE) {
                    cartsView.setVisibility(View.GONE);
                }
                break;
            case R.id.layout_delall:
                deleteCart();
                break;

            // Opens the cancellation policy text in TbWebViewActivity, display only, when the
            // policy string is non-empty.
            case R.id.imageView_cancel_tip:
                String cancelStr = bookInfoBean.getCancellationPolicyStr(bPayNow);
                if (!TextUtils.isEmpty(cancelStr)) {
                    Intent intent = new Intent(mContext, TbWebViewActivity.class);
                    intent.putExtra("title", mContext.getString(com.dorlanor.R.string.sCancelPolicy));
                    intent.putExtra("text", cancelStr);
                    intent.putExtra("isOnlyDisplay", true);
                    mContext.startActivity(intent);
                }
                break;
            // Opens the full same-vendor product list with the same context fields the strip items
            // pass.
            case R.id.same_vender_title:
                Intent resIntent = new Intent(mContext,
                        BoobuzProductListActivity.class);
                ProductIntentBean bean = new ProductIntentBean();
                bean.bookInfoBeans = bookInfoBeans.toArray(new POIDetailBookInfoBean[bookInfoBeans.size()]);
                bean.iconName = iconName;
                bean.packageId = packageId;
                bean.poiResourceType = bBoobuz ? 3 : 1;
                bean.smallPicId = picId;
                bean.poiRecommendedType = poiType;
                bean.title = bookInfoBean.m_PartnerName;

                resIntent.putExtra("productIntentBean", bean);
                startActivity(resIntent);

                break;
            // Opens the full other-vendor list; no second list is passed.
            case R.id.other_vender_title:
                Intent venderIntent = new Intent(mContext,
                        BoobuzProductListActivity.class);
                ProductIntentBean productIntentBean = new ProductIntentBean();
                productIntentBean.bookInfoBeans = otherVenderBeans.toArray(new POIDetailBookInfoBean[otherVenderBeans.size()]);
                productIntentBean.iconName = iconName;
                productIntentBean.packageId = packageId;
                productIntentBean.poiResourceType = bBoobuz ? 3 : 1;
                productIntentBean.smallPicId = picId;
                productIntentBean.poiRecommendedType = poiType;
                productIntentBean.title = bookInfoBean.m_PartnerName;
                productIntentBean.otherBookInfoBeans = null;

                venderIntent.putExtra("productIntentBean", productIntentBean);
                startActivity(venderIntent);
                break;
            // Opens every review of this product as a product, not a POI.
            case R.id.ll_recommend_top_view:
                Intent recomdIntent = new Intent(mContext,
                        RecommendationsActivity.class);
                recomdIntent.putExtra("poiId", Long.parseLong(bookInfoBean.m_lProductId + ""));
                recomdIntent.putExtra("isPoi", false);
                recomdIntent.putExtra("bProduct", true);
                recomdIntent.putExtra("title", bookInfoBean.m_PartnerName);
                recomdIntent.putExtra("poiDetailBean", bookInfoBean);
                recomdIntent.putExtra("poiType", 0);
                mContext.startActivity(recomdIntent);
                break;
        }
    }

    /**
     * Stops the photo timer and the reviews loader when the view goes away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recycleView();

    }

    /**
     * Scroll changes need no reaction here.
     */
    @Override
    public void onScollChanged(int l, int t, int oldl, int oldt) {

    }

    /**
     * Adds a ReviewsView for this product id to the reviews container, with no POI data.
     */
    private void fillReview() {
        InfoBarItem mInfobarItem = new InfoBarItem();
        mInfobarItem.bProduct = true;
        mInfobarItem.productId = productId;
        cusReviewView = new ReviewsView(mContext, mInfobarItem);
        cusReviewView.setPoiInfoBeanData(null);

        recomdContainer.addView(cusReviewView);


    }

    /**
     * Every rank bar's maximum is the total review count and its progress is that rank's total.
     * Ranks 1–5 map to terrible, poor, average, good and excellent. A rank with zero reviews gets
     * its label and number grayed.
     */
    private void fillScoreContent(POIDetailBookInfoBean poiDetailInfoBean) {
        terribleRating.setMax(poiDetailInfoBean.m_nReviewNumber);
        goodRating.setMax(poiDetailInfoBean.m_nReviewNumber);
        averageRating.setMax(poiDetailInfoBean.m_nReviewNumber);
        poorRating.setMax(poiDetailInfoBean.m_nReviewNumber);
        excellentRating.setMax(poiDetailInfoBean.m_nReviewNumber);
        recRatingBar.setRating(poiDetailInfoBean.m_fRank);
        String avis = mContext.getString(com.dorlanor.R.string.sAvis);
        recoScoreTextView.setText(poiDetailInfoBean.m_nReviewNumber + avis);
        if (poiDetailInfoBean.m_nRank1Total == 0) {
            terribleText.setTextColor(mContext.getApplicationContext()
                    .getResources().getColor(com.dorlanor.R.color.gray2));
            terribleNum.setTextColor(mContext.getApplicationContext()
                    .getResources().getColor(com.dorlanor.R.color.gray2));
        }
        if (poiDetailInfoBean.m_nRank2Total == 0) {
            poorText.setTextColor(mContext.getApplicationContext()
                    .getResources().getColor(com.dorlanor.R.color.gray2));
            poorNum.setTextColor(mContext.getApplicationContext().getResources()
                    .getColor(com.dorlanor.R.color.gray2));
        }
        if (poiDetailInfoBean.m_nRank3Total == 0) {
            averageText.setTextColor(mContext.getApplicationContext()
                    .getResources().getColor(com.dorlanor.R.color.gray2));
            averageNum.setTextColor(mContext.getApplicationContext()
                    .getResources().getColor(com.dorlanor.R.color.gray2));
        }
        if (poiDetailInfoBean.m_nRank4Total == 0) {
            goodText.setTextColor(mContext.getApplicationContext().getResources()
                    .getColor(com.dorlanor.R.color.gray2));
            goodNum.setTextColor(mContext.getApplicationContext().getResources()
                    .getColor(com.dorlanor.R.color.gray2));
        }
        if (poiDetailInfoBean.m_nRank5Total == 0) {
            excellentText.setTextColor(mContext.getApplicationContext()
                    .getResources().getColor(com.dorlanor.R.color.gray2));
            excellentNum.setTextColor(mContext.getApplicationContext()
                    .getResources().getColor(com.dorlanor.R.color.gray2));
        }

        excellentNum.setText(poiDetailInfoBean.m_nRank5Total + "");
        goodNum.setText(poiDetailInfoBean.m_nRank4Total + "");
        averageNum.setText(poiDetailInfoBean.m_nRank3Total + "");
        poorNum.setText(poiDetailInfoBean.m_nRank2Total + "");
        terribleNum.setText(poiDetailInfoBean.m_nRank1Total + "");

        excellentRating.setProgress(poiDetailInfoBean.m_nRank5Total);
        goodRating.setProgress(poiDetailInfoBean.m_nRank4Total);
        averageRating.setProgress(poiDetailInfoBean.m_nRank3Total);
        poorRating.setProgress(poiDetailInfoBean.m_nRank2Total);
        terribleRating.setProgress(poiDetailInfoBean.m_nRank1Total);
    }

    /**
     * Shows up to 5 recommendations, or hides the container when there are none. Online entries
     * get their author and avatar filled remotely; local entries load the avatar from the zip and
     * fall back to a theme drawable.
     */
    private void addRecommendation(ViewGroup container,
                                   RecommendationBean[] recommBeans) {
        if (recommBeans == null || recommBeans.length <= 0) {
            recomdContainer.setVisibility(View.GONE);
            return;
        } else {
            recomdContainer.setVisibility(View.VISIBLE);
        }
        int len = recommBeans.length;
        if (len > 5) {
            len = 5;
        }
        for (int i = 0; i < len; i++) {
            RecommendationBean bean = recommBeans[i];
            View recommView = mInflater.inflate(
                    R.layout.recommendations_item_layout, null);
            TextView titleView = (TextView) ViewHolder.get(recommView,
                    R.id.rec_title);
            TextView nameView = (TextView) ViewHolder.get(recommView,
                    R.id.rec_name);
            TextView timeView = (TextView) ViewHolder.get(recommView,
                    R.id.rec_time);
            TextView tecInfoView = (TextView) ViewHolder.get(recommView,
                    R.id.rec_info);
            RecyclerView recyclerView = (RecyclerView) recommView.findViewById(R.id.rec_recycler);
            CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            // Each row's horizontal recycler starts with an empty image list.
            ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(new ArrayList<String>(), mContext);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            CircleImageView imageView = (CircleImageView) ViewHolder.get(
                    recommView, R.id.rec_image);
            RatingBar ratingBar = (RatingBar) ViewHolder.get(recommView,
                    R.id.rec_score);
            ratingBar.setRating(bean.m_fRank);
            titleView.setText(bean.m_strTitle);
            nameView.setText(bean.m_strUser);

            // Online timestamps are divided by 1000 before formatting, while local ones are passed
            // as they are. Example: 1,500,000 from an online entry becomes 1,500.
            if (bean.isOnLineReco) {
                timeView.setText(Tools.getShowTimeString(mContext,
                        bean.m_lDateTime / 1000));
            } else {
                timeView.setText(Tools.getShowTimeString(mContext,
                        bean.m_lDateTime));
            }
            tecInfoView.setText(bean.m_strContent);

            if (bean.isOnLineReco) {
                Tools.fillUserInfo(mContext, bean.m_nUserId, nameView, imageView, null);
            } else {
                Bitmap bitmap = Tools.getZipPicByZipPath((int) bean.m_nUserPhotoPicId, bookInfoBean.m_sZipFullPath, (int) mContext.getResources().getDisplayMetrics().density);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    TypedArray typedArray = ThemeChangeLogic.getViewTyped(
                            (Activity) mContext);
                    imageView.setImageBitmap(null);
                    imageView.setImageDrawable(typedArray
                            .getDrawable(238));
                    // The TypedArray is recycled after reading, as its API requires.
                    typedArray.recycle();
                }

            }

            recommView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent recomdIntent = new Intent(mContext,
                            RecommendationsActivity.class);
                    recomdIntent.putExtra("poiId", Long.parseLong(bookInfoBean.m_lProductId + ""));
                    recomdIntent.putExtra("isPoi", false);
                    recomdIntent.putExtra("title", bookInfoBean.m_PartnerName);
                    recomdIntent.putExtra("bProduct", true);
                    recomdIntent.putExtra("poiDetailBean", bookInfoBean);
                    recomdIntent.putExtra("poiType", 0);
                    mContext.startActivity(recomdIntent);

                }
            });
            container.addView(recommView);

        }
    }

    /**
     * Acts only while playing. A cancelled Timer cannot be scheduled again, which is why
     * startAutoPlayThread builds a new one.
     */
    public void stopAutoPlayThread() {
        if (isPlaying) {
            isPlaying = false;
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * Starts only with more than one photo and when not already playing. It restarts from page 0
     * and ticks immediately, then every 1500 ms.
     */
    public void startAutoPlayThread() {
        if (bookInfoBean != null && (bookInfoBean.m_lLocalPhotoIds == null ? 0
                : bookInfoBean.m_lLocalPhotoIds.length)
                + bookInfoBean.m_strOnlineUrl.size() > 1
                && !isPlaying) {
            isPlaying = true;
            pagePosition = 0;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            timer = new Timer();
            autoTask = new AutoPlayTask();
            timer.schedule(autoTask, (long) (0), (long) (1500));
        }
    }

    /**
     * Builds the popup list, at most half the screen height, over CartUtils.cartBeanList itself,
     * so notifyDataSetChanged shows changes made to that shared list.
     */
    private void createCartsView() {
        cartListView = (MaxHeightListView) view.findViewById(R.id.mListView);
        cartListView.setListViewHeight(Tools.getScreenHeight(mContext) * 1 / 2);
        cartAdapter = new CartAdapter(mContext, CartUtils.cartBeanList);
        cartAdapter.setOnCountChangedListener(new OnCountChangedListener() {

            // A row's count changed. A bean for this fragment's product is built so the row can be
            // compared with it; only on a match are this page's add/counter controls updated. The
            // shared count moves by one, and the total shown is CartUtils.cartPrice as it stands.
            @Override
            public void countChange(CartBean datas, int count, boolean bAdd) {
                CartBean cartBean = new CartBean();
                bookInfoBean.m_nSelectCount = count;
                cartBean.setProductId(bookInfoBean.m_lProductId);
                cartBean.setType(0);
                cartBean.setUnit(bookInfoBean.m_nUnit);
                cartBean.setName(bookInfoBean.m_PartnerName);
                cartBean.setPrice(bookInfoBean.m_fPrice);
                if (bookInfoBean.m_strOnlineUrl != null && !bookInfoBean.m_strOnlineUrl.isEmpty()) {
                    cartBean.setRoomUrl(bookInfoBean.m_strOnlineUrl.get(0).getThumUrl());
                }
                cartBean.setBookInfoStr(bookInfoBean.m_Detailinfo);
                cartBean.setCoupon(bookInfoBean.m_nCoupon);
                cartBean.setCount(count);
                if (count == 0) {
                    // A row at zero leaves the shared list and the popup.
                    CartUtils.cartBeanList.remove(datas);
                    cartAdapter.notifyDataSetChanged();
                }
                if (datas.equals(cartBean)) {
                    if (count == 0) {
                        addCartTv.setVisibility(View.VISIBLE);
                        addCountView.setVisibility(View.GONE);
                    } else {
                        addCartTv.setVisibility(View.GONE);
                        addCountView.setVisibility(View.VISIBLE);
                        addCountView.setCount(count);
                    }
                }
                if (bAdd) {
                    CartUtils.cartCount++;
                } else {
                    CartUtils.cartCount--;
                }
                cartCountTv.setText("" + CartUtils.cartCount);
                Tools.setPrice(mContext, cartPriceTv, CartUtils.cartPrice, UnitConvert.getCurrentCurrency(), false, true, true);
                // An empty cart closes the popup and shows the empty view; otherwise the bar is
                // shown.
                if (CartUtils.cartCount == 0) {
                    if (cartsView.getVisibility() == View.VISIBLE) {
                        cartsView.setVisibility(View.GONE);
                    }
                    if (cartView.getVisibility() == View.VISIBLE) {
                        cartView.setVisibility(View.GONE);
                    }
                    if (cartEmptyView.getVisibility() == View.GONE) {
                        cartEmptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (cartEmptyView.getVisibility() == View.VISIBLE) {
                        cartEmptyView.setVisibility(View.GONE);
                    }
                    if (cartView.getVisibility() == View.GONE) {
                        cartView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        cartListView.setAdapter(cartAdapter);
    }

    /**
     * Empties the shared cart and zeroes its totals. cartAdapter must already exist, so this needs
     * createCartsView to have run first.
     */
    public void deleteCart() {
        CartUtils.cartBeanList.clear();
        cartAdapter.notifyDataSetChanged();
        if (cartsView.getVisibility() == View.VISIBLE) {
            cartsView.setVisibility(View.GONE);
        }
        if (cartView.getVisibility() == View.VISIBLE) {
            cartView.setVisibility(View.GONE);
        }
        if (cartEmptyView.getVisibility() == View.GONE) {
            cartEmptyView.setVisibility(View.VISIBLE);
        }
        CartUtils.cartCount = 0;
        CartUtils.cartPrice = 0;
        addCartTv.setVisibility(View.VISIBLE);
        addCountView.setVisibility(View.GONE);
    }

    /**
     * Linear search of m_priceInfoBeans for the entry whose size description equals the option
     * string, such as "Red;S"; returns null when none matches. The array must be non-null.
     */
    private ProductDetail getDetailByOption(String option) {
        ProductDetail detail = null;
        for (int i = 0; i < bookInfoBean.m_priceInfoBeans.length; i++) {
            detail = bookInfoBean.m_priceInfoBeans[i];
            if (detail.getSize_desc().equals(option)) {
                return detail;
            }
        }
        return null;
    }

    /**
     * Cancels the photo timer and the reviews view's pending loader.
     */
    public void recycleView() {

        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        if (cusReviewView != null) {
            cusReviewView.removeLoadRunnable();
        }

    }

    /**
     * Rebuilds the lookup bean without a selection count or product bean, then sets the
     * add/counter controls from the cart count it finds.
     */
    private void resetCartBean() {

        newCartBean = new CartBean();
        newCartBean.setProductId(bookInfoBean.m_lProductId);
        newCartBean.setType(0);
        newCartBean.setUnit(bookInfoBean.m_nUnit);
        newCartBean.setName(bookInfoBean.m_PartnerName);
        newCartBean.setPrice(bookInfoBean.m_fPrice);
        if (bookInfoBean.m_strOnlineUrl != null && !bookInfoBean.m_strOnlineUrl.isEmpty()) {
            newCartBean.setRoomUrl(bookInfoBean.m_strOnlineUrl.get(0).getThumUrl());
        }
        newCartBean.setBookInfoStr(bookInfoBean.m_Detailinfo);
        newCartBean.setCoupon(bookInfoBean.m_nCoupon);
        int count = CartUtils.getProductCount(newCartBean);
        if (count == 0) {
            addCartTv.setVisibility(View.VISIBLE);
            addCountView.setVisibility(View.GONE);
        } else {
            addCountView.setCount(count);
            addCartTv.setVisibility(View.GONE);
            addCountView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Adds the reviews view, hides the price and stock rows, and for a positive userId fills the
     * icon, then replaces it with the avatar downloaded once the user info arrives.
     */
    private void fillBoobuzProduct() {

        InfoBarItem mInfobarItem = new InfoBarItem();
        mInfobarItem.bProduct = true;
        mInfobarItem.productId = productId;
        cusReviewView = new ReviewsView(mContext, mInfobarItem);
        cusReviewView.setPoiInfoBeanData(null);
        recomdContainer.addView(cusReviewView);
        stockTv.setText("" + bookInfoBean.m_nCount);// 库存
        view.findViewById(R.id.llPrice).setVisibility(View.GONE);
        view.findViewById(R.id.layout_stock).setVisibility(View.GONE);

        if (userId > 0) {
            Tools.fillUserInfo(mContext, userId, null, productIcon, null);
            UserLogic.getUserInfoById(userId, new UserInfoListener() {
                @Override
                public void getUserInfo(Object obj) {
                    UserInfoBean userInfoBean = (UserInfoBean) obj;
                    UserLogic.downloadAvatar(mContext, userInfoBean.getImage(), userInfoBean, productIcon);
                }
            });
        }

    }

    /**
     * Here the coupon is the percent paid. 100 hides the badge; 80 shows "-20%". The vendor strips
     * then list the siblings and other vendors, each without the current product.
     */
    private void fillShopProduct() {
        priceValue = bookInfoBean.m_fPrice;//价格
        if (bookInfoBean.m_nCoupon == 100) {
            couponValueTv.setVisibility(View.GONE);
        } else {
            couponValueTv.setVisibility(View.VISIBLE);
            couponValueTv.setText("-" + (100 - bookInfoBean.m_nCoupon) + "%");
        }
        optionView.setVisibility(View.GONE);
        sameVenderLayout = ViewHolder.get(view, R.id.same_vender);
        otherVenderLayout = ViewHolder.get(view, R.id.other_vender);
        if (bookInfoBeans != null && bookInfoBeans.size() != 0 && bookInfoBean.m_bIsLocal) {

            View sameVendar = view.findViewById(R.id.same_vender_scroll);
            // View.findViewById returns the view itself when its own id matches, so this is the
            // same view as sameVendar.
            View sameVendarView = sameVendar.findViewById(R.id.same_vender_scroll);

            //从bookInfoBeans中找出不相等的
            List<POIDetailBookInfoBean> sameVenderBeans = new LinkedList<>();
            // Filtering works on a copy so bookInfoBeans, which the strip's intents still send
            // whole, is not changed.
            sameVenderBeans.addAll(bookInfoBeans);
            for (int i = 0; i < sameVenderBeans.size(); i++) {
                POIDetailBookInfoBean poiDetailBookInfoBean = sameVenderBeans.get(i);
                if (poiDetailBookInfoBean.m_lProductId == bookInfoBean.m_lProductId) {
                    Log.i(TAG, "removeVenderView-->: " + i + " name: " + poiDetailBookInfoBean.m_PartnerName);
                    sameVenderBeans.remove(i);
                    i--;
                }
            }

            if (sameVenderBeans.size() == 0) {
                sameVenderLayout.setVisibility(View.GONE);
            } else {
                addVenderView(sameVendarView, sameVenderBeans, true);
                sameVendar.setVisibility(View.VISIBLE);
            }

        } else {
            ViewHolder.get(view, R.id.layout_vender).setVisibility(View.GONE);
        }

        // 其他供应商
        if (otherVenderBeans != null && otherVenderBeans.size() != 0) {

            View otherVender = view.findViewById(R.id.other_vender_scroll);
            View otherVendarView = otherVender.findViewById(R.id.other_vender_scroll);
            otherVender.setVisibility(View.VISIBLE);

            List<POIDetailBookInfoBean> otherBeans = new LinkedList<>();
            otherBeans.addAll(otherVenderBeans);
            for (int i = 0; i < otherBeans.size(); i++) {
                POIDetailBookInfoBean poiDetailBookInfoBean = otherBeans.get(i);
                if (poiDetailBookInfoBean.m_lProductId == bookInfoBean.m_lProductId) {
                    otherBeans.remove(i);
                    i--;
                }
            }
            if (otherBeans.size() == 0) {
                otherVenderLayout.setVisibility(View.GONE);
            } else {
                addVenderView(otherVendarView, otherVenderBeans, false);
            }

        } else {

            ViewHolder.get(view, R.id.other_vender_title).setVisibility(View.GONE);
        }
    }

    /**
     * 最上面的图片
     */
    private void initTopPictures() {
        poiAdapter = new PoiViewPagerAdapter(mContext, bookInfoBean.m_lLocalPhotoIds, bookInfoBean.m_nPackageId, bookInfoBean.m_strOnlineUrl);
        poiAdapter.setZipFullPath(bookInfoBean.m_sZipFullPath);
        poiAdapter.setOnlineRelativePath(bookInfoBean.m_sOnlineRelativePath);
        int size = (bookInfoBean.m_lLocalPhotoIds == null ? 0 : bookInfoBean.m_lLocalPhotoIds.length) + bookInfoBean.m_strOnlineUrl.size();
        if (size > 1) {
            nextImg.setVisibility(View.VISIBLE);
        }
        if (size == 0) {
            int resId = getResources().getIdentifier("defaultroom", "drawable", mContext.getPackageName());
            poiAdapter.setNoPic(true, resId);
        }
        poiViewPager.setAdapter(poiAdapter);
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
                if (!bDoubleClick) {
                    Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                    intent.putExtra("clickPos", position);
                    intent.putExtra("isSnap", false);
                    intent.putExtra("title", bookInfoBean.m_PartnerName);
                    intent.putExtra("packageId", bookInfoBean.m_nPackageId);
                    intent.putExtra("localPictures", bookInfoBean.m_lLocalPhotoIds);
                    intent.putExtra("linePictures", (Serializable) onlinePictures);
                    intent.putExtra("zipFullPath", bookInfoBean.m_sZipFullPath);
                    intent.putExtra("OnlineRelativePath", bookInfoBean.m_sOnlineRelativePath);
                    mContext.startActivity(intent);
                } else {
                    Intent flIntent = new Intent(mContext, ShowImageGridViewActivity.class);
                    flIntent.putExtra("isSnap", false);
                    flIntent.putExtra("title", bookInfoBean.m_PartnerName);
                    flIntent.putExtra("packageId", bookInfoBean.m_nPackageId);
                    flIntent.putExtra("localPictures", bookInfoBean.m_lLocalPhotoIds);
                    flIntent.putExtra("linePictures", (Serializable) onlinePictures);
                    flIntent.putExtra("zipFullPath", bookInfoBean.m_sZipFullPath);
                    flIntent.putExtra("OnlineRelativePath", bookInfoBean.m_sOnlineRelativePath);
                    mContext.startActivity(flIntent);
                }

            }
        });

    }


    /**
     * Sets the arrows for the selected page: the last page hides next, page 0 hides previous, and
     * any other page shows both. With a single photo, page 0 equals the last index (1 − 1), so
     * next is hidden and previous is shown.
     */
    private OnPageChangeListener viewPageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {

            if (position == (bookInfoBean.m_lLocalPhotoIds == null ? 0 : bookInfoBean.m_lLocalPhotoIds.length) + (bookInfoBean.m_strOnlineUrl == null ? 0 : bookInfoBean.m_strOnlineUrl.size()) - 1) {
                nextImg.setVisibility(View.GONE);
                preImg.setVisibility(View.VISIBLE);
            } else if (position == 0) {
                nextImg.setVisibility(View.VISIBLE);
                preImg.setVisibility(View.GONE);
            } else {
                nextImg.setVisibility(View.VISIBLE);
                preImg.setVisibility(View.VISIBLE);
            }

            //在页面选中时设置position
            poiAdapter.setCurrentPosition(currentPosition);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };


}
