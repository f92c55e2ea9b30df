/*
 * Shows the bookable products of a point of interest that the launching Intent passes in as a
 * ProductIntentBean. A list header holds the date, guest and pay-mode filters, and a cart bar is
 * backed by the static CartUtils list and counters. onCreate must read the intent bean first, then
 * build the views, then fill the list, because initHeadView reads productIntentBean and initData
 * writes into the header's text views. A quantity change in the product list or in the cart popup
 * updates CartUtils.cartBeanList and cartCount, then switches between the empty bar, the cart bar
 * and the popup. Results from the filter screens come back through setDateAndPeople, which saves
 * hotel filters with FilterOperDb and posts a FilterChangeBean to EventBus.
 */
package com.synoria.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.utils.tools.ToastUtils;
import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.buz.R;
import com.synoria.buz.login.activitys.UserAgreementActivity;
import com.synoria.db.CartOperDb;
import com.synoria.db.FilterOperDb;
import com.synoria.map.adapters.BoobuzProductAdapter;
import com.synoria.map.adapters.CartAdapter;
import com.synoria.map.bean.CartBean;
import com.common.db.shareDb.bean.DBFilterBean;
import com.synoria.map.bean.FilterChangeBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.HotelPeopleSetBean;
import com.synoria.map.bean.ProductIntentBean;
import com.synoria.utils.CartUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.AddCountView;
import com.synoria.views.CustomRelativeLayout;
import com.synoria.views.HotelPaySelectView;
import com.synoria.views.MaxHeightListView;
import com.synoria.views.SelectDialog;
import com.synoria.views.SwipeBackActivity;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Handles its own clicks for the back button, cart bar, popup backdrop, delete-all and load-failed
 * views through the switch in onClick.
 */
public class BoobuzProductListActivity extends SwipeBackActivity implements View.OnClickListener {
    private Context mContext;

    private View headView;
    private TextView preDateTv;
    private TextView nextDateTv;
    private TextView adultTv;
    private TextView childTv;


    /**
     * Found only in createCartsView, so it stays null until the cart popup is first opened.
     */
    private MaxHeightListView cartListView;

    private TextView cartCountTv, cartPriceTv,checkOutTv;
    private View cartView,cartEmptyView, cartsView,loadingView,loadFailView,noVacancyView;

    private ListView productListView;

    private BoobuzProductAdapter productAdapter;
    /**
     * Resizable copy of the intent's bookInfoBeans. The bean objects are shared with the intent
     * array, so m_nSelectCount changes made here also show on productIntentBean.bookInfoBeans.
     */
    private List<POIDetailBookInfoBean> productList;
    private CartAdapter cartAdapter;
    private LinearLayout filterLayout;
    private TextView lineTv;
    private ImageView childImage;
    /**
     * Saved hotel filter for cityId with record type 2. It stays null until it is loaded in
     * getIntentData or created on the first saved filter change.
     */
    private DBFilterBean dbFilterBean;
    private FilterConditionBean filterConditionBean;
    private int cityId;
    private TextView reservationTv;
    private HotelPaySelectView paySelectView;
    private boolean bPayNow;
    /**
     * Swapped into the adapter when the pay mode changes. An empty list makes the header show the
     * no-vacancy view instead of products.
     */
    private List<POIDetailBookInfoBean> payNowList=new ArrayList<POIDetailBookInfoBean>();
    private List<POIDetailBookInfoBean> payLaterList=new ArrayList<POIDetailBookInfoBean>();
    /**
     * Request codes that tell onActivityResult which picker is replying: the trip/ticket calendar,
     * the hotel range calendar, and the hotel room/people screen.
     */
    private final int TICKET_FILTER = 201;
    private final int HOTEL_FILTER = 202;
    private final int PEOPLE_SELECT = 1000;
    private ProductIntentBean productIntentBean;
    /**
     * Stays true until createCartsView has built the cart popup on its first opening. After that
     * the popup is only shown or hidden.
     */
    private boolean isFirst=true;
    public ImageButton alertWinImg;

    /**
     * Raw screen coordinates of the previous touch event. Each ACTION_MOVE moves the button by the
     * offset from these, then overwrites them.
     */
    private int lastX,
            lastY;
    /**
     * Raw coordinates at ACTION_DOWN. ACTION_UP compares against them to tell a tap from a drag.
     */
    private int downX, downY;
    /**
     * Container size taken from the CustomRelativeLayout size callback. It bounds how far the
     * floating button can be dragged.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * True when the last gesture moved no more than 5 px on each axis, which lets the click
     * listener open the partner agreement page.
     */
    private boolean clickormove;
    private RelativeLayout.LayoutParams alertImgBtnParams;// 悬浮按钮的属性
    private int maxTopMargin;
    private int maxLeftMargin;


    /**
     * The call order matters: initView runs initHeadView, which reads productIntentBean and
     * bPayNow set by getIntentData, and initData then fills the header views that initView
     * created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boobuz_product_list);
        mContext = this;
        getIntentData();
        initView();
        initData();
    }

    /**
     * Shows the partner button as a draggable overlay. The touch listener moves it and decides tap
     * versus drag; the click listener acts only on taps. Because the touch listener returns false,
     * the view still handles the event itself and fires the click after ACTION_UP, so clickormove
     * is already set when onClick runs.
     */
    public void showFloatButton(final boolean bExpedia) {
        alertWinImg = (ImageButton) findViewById(R.id.alert_window_imagebtn);
        alertWinImg.setVisibility(View.VISIBLE);
        // Picks the Expedia artwork for hotels and the other partner artwork otherwise. The same
        // flag later selects the agreement type.
        alertWinImg.setBackgroundResource(
                bExpedia ? R.drawable.partner_expedia : R.drawable.partner_viator);
        alertWinImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int ea = event.getAction();
                switch (ea) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
                        lastY = (int) event.getRawY();
                        // Keeps the press point apart from lastX/lastY, which keep moving during
                        // the drag.
                        downX = lastX;
                        downY = lastY;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Total movement from press to release. For example, a 4 px right and 3 px
                        // down movement is within the 5 px threshold, so it counts as a tap; 6 px
                        // on either axis counts as a drag.
                        int moveX = (int) (event.getRawX() - downX);
                        int moveY = (int) (event.getRawY() - downY);
                        if (Math.abs(moveX) > 5 || Math.abs(moveY) > 5) {
                            clickormove = false;
                        } else {
                            clickormove = true;
                        }
                        // 设置元素平放距离边框的位置；
                        alertImgBtnParams = new RelativeLayout.LayoutParams(com.synoria.utils.Tools.dip2px(BoobuzProductListActivity.this, 60), com.synoria.utils.Tools.dip2px(BoobuzProductListActivity.this, 60));
                        // Copies the dragged position into the layout margins. A position set only
                        // by v.layout would be lost on the next layout pass; with margins, a
                        // RelativeLayout keeps the button where it was dropped, at a fixed 60 dp
                        // square.
                        alertImgBtnParams.leftMargin = v.getLeft();
                        alertImgBtnParams.topMargin = v.getTop();
                        Debuglog.i("buttonmargin","onTounch leftMargin="+v.getLeft()+",topMargin="+v.getTop());
                        alertImgBtnParams.setMargins(v.getLeft(), v.getTop(), 0, 0);
                        v.setLayoutParams(alertImgBtnParams);
                        break;
                    case MotionEvent.ACTION_MOVE:// 触摸移动
                        // 获取手指在移动时跟上次触摸位置的差值
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;

                        // Shifts all four edges by the step since the last move event, keeping the
                        // button's size.
                        int left = v.getLeft() + dx;
                        int top = v.getTop() + dy;
                        int right = v.getRight() + dx;
                        int bottom = v.getBottom() + dy;
                        // 表示左面和上面超出边界，进行处理
                        if (left < 0) {
                            // After clamping one edge, the opposite edge is recomputed from the
                            // width so the button is not squashed. For example, with screenWidth
                            // 1080 and a 180 px wide button whose right edge would reach 1100,
                            // right becomes 1080 and left becomes 900.
                            left = 0;
                            right = left + v.getWidth();
                        }
                        // 表示右面和底下超出边界，进行处理
                        if (right > screenWidth) {
                            right = screenWidth;
                            left = right - v.getWidth();
                        }
                        // Applies the same clamping vertically, against the top edge and
                        // screenHeight.
                        if (top < 0) {
                            top = 0;
                            bottom = top + v.getHeight();
                        }
                        if (bottom > screenHeight) {
                            bottom = screenHeight;
                            top = bottom - v.getHeight();
                        }
                        // Moves the view at once without requesting a layout. ACTION_UP later
                        // turns this position into margins.
                        v.layout(left, top, right, bottom);
                        // Updating the reference point each step makes the next offset
                        // incremental, not measured from the press point.
                        lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
                        lastY = (int) event.getRawY();
                        break;
                }
                // Not consuming the event lets the button's normal press and click handling run
                // alongside the drag.
                return false;
            }
        });
        alertWinImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A drag that ends over the button must not open the page, so only a gesture
                // marked as a tap continues.
                if (clickormove) {
                    Intent intent = new Intent(BoobuzProductListActivity.this, UserAgreementActivity.class);
                    // The agreement screen's type extra is 5 for the Expedia button and 6 for the
                    // other partner.
                    intent.putExtra("type", bExpedia ? 5 : 6);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Expects a ProductIntentBean under the "productIntentBean" extra. initHeadView reads its
     * poiRecommendedType without a null check.
     */
    private void getIntentData() {
        productIntentBean = (ProductIntentBean) getIntent().getSerializableExtra("productIntentBean");
        filterConditionBean = productIntentBean.filterBean;
        cityId = productIntentBean.cityId;
        bPayNow=productIntentBean.bPayNow;
        // For hotels, overlays the filter saved earlier for this city (type 2, the same type
        // setDateAndPeople writes) onto the intent's filter, so dates and guests chosen before
        // appear again.
        if (Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)){
            dbFilterBean = FilterOperDb.getInstance().getRecord(cityId, 2);
            if (dbFilterBean!=null){
                filterConditionBean.setDbFilterBean(dbFilterBean);
            }
        }
    }


    /**
     * Builds the product list and its two adapter callbacks, then fills the header filter row from
     * filterConditionBean and wires the date and people pickers. With no products, only the list
     * view is hidden and no filter handlers are attached.
     */
    private void initData() {
        if (productIntentBean!=null&&productIntentBean.bookInfoBeans!=null&&productIntentBean.bookInfoBeans.length!=0){
            // Arrays.asList gives a fixed-size view over the array, so it is wrapped in an
            // ArrayList to get an independent, resizable list.
            productList = new ArrayList<>(Arrays.asList(productIntentBean.bookInfoBeans));
            if (productList.size() > 0) {
                productAdapter = new BoobuzProductAdapter(mContext, productList);
                productAdapter.setProductIntentBean(productIntentBean);
                productListView.setVisibility(View.VISIBLE);
                productAdapter.setHotelId(productIntentBean.expediaBookingId);
                productAdapter.setPoiType(productIntentBean.poiRecommendedType);
                productListView.setAdapter(productAdapter);

                // Opens the detail screen with the whole intent bean, its currBookInfoBean set to
                // the tapped product, so the detail screen sees the same filters and city.
                productAdapter.setOnItemViewClickListerner(new BoobuzProductAdapter.OnItemViewClickListerner() {

                    @Override
                    public void viewClick(int position, boolean bButton) {
                        // Guards against a tap arriving when there are no products to index.
                        if (productList==null||productList.size()==0){
                            return;
                        }
                        POIDetailBookInfoBean bean = productList.get(position);
                        Intent intent = new Intent();
                        intent.setClass(mContext, BoobuzProductDetailActivity.class);
                        productIntentBean.currBookInfoBean = bean;
                        intent.putExtra("productIntentBean", productIntentBean);
                        intent.putExtra("position", position);
                        startActivity(intent);
                    }


                });

                // Runs after the row's AddCountView has already changed its count. count is the
                // new quantity and bAdd tells whether it went up or down by one.
                productAdapter.setOnCountChangedListener(new BoobuzProductAdapter.OnCountChangedListener() {

                    @Override
                    public void countChange(AddCountView addCountView,POIDetailBookInfoBean bean, CartBean datas, int count, boolean bAdd) {
                        // An Expedia product cannot be added before a check-in date is chosen. The
                        // dates turn red as a prompt and the row's count is put back: a press that
                        // raised it to 1 resets it to 0, and one that lowered it to 2 resets it to
                        // 3. The cart is left alone.
                        if(bean.m_bIsExpedia&&filterConditionBean.getCheckIn()==0)
                        {
                            preDateTv.setTextColor(getResources().getColor(com.dorlanor.R.color.red));
                            nextDateTv.setTextColor(getResources().getColor(com.dorlanor.R.color.red));
                            int i = 0;
                            if (bAdd)
                            {
                                i = count-1;
                            }
                            else
                            {
                                i = count+1;
                            }
                            addCountView.setCount(i);
                            bean.m_nSelectCount = i;
                        }
                        else
                        {
                            // Hotel cart entries are tagged with type 1, the POI title and the
                            // full booking info so the cart can show them.
                            if (Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)){
                                datas.setType(1);
                                datas.setName(productIntentBean.title);
                                datas.poiDetailBookInfoBean = bean;
                            }


                            // Relies on CartBean equality for contains and indexOf. A new positive
                            // quantity adds the entry, a quantity that drops to zero removes it,
                            // and any other change updates the stored count.
                            if (count > 0 && !CartUtils.cartBeanList.contains(datas)) {


                                CartUtils.cartBeanList.add(datas);


                            } else if (count == 0 && CartUtils.cartBeanList.contains(datas)) {


                                CartUtils.cartBeanList.remove(datas);


                            } else {
                                CartUtils.cartBeanList.get(CartUtils.cartBeanList.indexOf(datas)).setCount(count);
                            }
                            // cartCount moves by one per callback, so it counts units across all
                            // lines, not distinct lines.
                            if (bAdd) {
                                CartUtils.cartCount++;
                            } else {
                                CartUtils.cartCount--;
                            }
                            cartCountTv.setText(CartUtils.cartCount + "");
                            // Shows CartUtils.cartPrice in the current currency. This callback
                            // does not change cartPrice itself.
                            com.synoria.utils.Tools.setPrice(mContext, cartPriceTv, CartUtils.cartPrice, com.synoria.utils.UnitConvert.getCurrentCurrency(), false , true, true);

                            // At zero units, the empty-cart bar replaces both the cart bar and the
                            // open popup. Otherwise the cart bar is shown and the empty bar
                            // hidden.
                            if (CartUtils.cartCount == 0) {

                                if (cartEmptyView.getVisibility() == View.GONE) {
                                    cartEmptyView.setVisibility(View.VISIBLE);
                                }
                                if (cartsView.getVisibility() == View.VISIBLE) {
                                    cartsView.setVisibility(View.GONE);
                                }
                                if (cartView.getVisibility() == View.VISIBLE) {
                                    cartView.setVisibility(View.GONE);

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
                    }
                });
            }else{
                productListView.setVisibility(View.GONE);
            }
            // A null filter hides the whole filter row. Restaurants skip the block below entirely.
            if (filterConditionBean==null){

                filterLayout.setVisibility(View.GONE);
            } else if (filterConditionBean != null && !Constant.IsRecom_RESTAURANT(productIntentBean.poiRecommendedType)) {
                if (Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)){

                    filterLayout.setVisibility(View.VISIBLE);

                }else if (!Constant.IsRecom_ATTRACTION(productIntentBean.poiRecommendedType)&&productIntentBean.origPoitype!=Constant.POI_TYPE_TRIP){

                    filterLayout.setVisibility(View.GONE);
                }
                // String resources used as placeholders when no date is set. Zero means the text
                // was already filled with a formatted date.
                int preDateId=0,lastDateId=0;
                if (Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)){
                    // A check-in of 0 means no date has been chosen yet, so the check-in/check-out
                    // labels appear instead of dates.
                    if (filterConditionBean.getCheckIn() == 0) {
                        preDateId=com.dorlanor.R.string.sHotelCheckIn;
                        lastDateId=com.dorlanor.R.string.sHotelCheckOut;
                    } else {
                        preDateTv.setText(DateUtils.longToStr(filterConditionBean.getCheckIn(), DateUtils.TIME_FORMAT_TWO));
                        nextDateTv.setText(DateUtils.longToStr(filterConditionBean.getCheckOut(), DateUtils.TIME_FORMAT_TWO));
                    }
                    // Hotels split guests into adults and children. The other types show one
                    // people count in the adult text view.
                    adultTv.setText("" + filterConditionBean.getAdultCount());
                    childTv.setText("" + filterConditionBean.getChildCount());
                }else if (Constant.IsRecom_RESTAURANT(productIntentBean.poiRecommendedType)){
                    if (filterConditionBean.getCheckIn() == 0) {
                        preDateId=com.dorlanor.R.string.sRestaurantCheckIn;
                    } else {
                        preDateTv.setText(DateUtils.longToStr(filterConditionBean.getCheckIn(), DateUtils.TIME_FORMAT_ONE));
                    }
                    adultTv.setText("" + filterConditionBean.getPeopleCount());

                }else if (Constant.IsRecom_ATTRACTION(productIntentBean.poiRecommendedType)){

                    if (filterConditionBean.getCheckIn() == 0) {
                        preDateId=com.dorlanor.R.string.sAttractionCheckIn;
                    } else {
                        preDateTv.setText(DateUtils.longToStr(filterConditionBean.getCheckIn(), DateUtils.TIME_FORMAT_TWO));
                    }
                    adultTv.setText("" + filterConditionBean.getPeopleCount());
                }else if (productIntentBean.origPoitype==Constant.POI_TYPE_TRIP){

                    if (filterConditionBean.getCheckIn() == 0) {
                        preDateId=com.dorlanor.R.string.sTravelDate;
                    } else {
                        preDateTv.setText(DateUtils.longToStr(filterConditionBean.getCheckIn(), DateUtils.TIME_FORMAT_TWO));
                    }
                    adultTv.setText("" + filterConditionBean.getPeopleCount());
                }
                // setText(int) resolves a string resource, which is why a zero id must be skipped.
                if (preDateId!=0){
                    preDateTv.setText(preDateId);
                }
                if (lastDateId!=0){
                    nextDateTv.setText(lastDateId);
                }
                // The picker depends on the type. Hotels use the range CalendarActivity with
                // request code HOTEL_FILTER, and everything else except restaurants uses the
                // single-date TripCalendarActivity with TICKET_FILTER. Both reply through
                // onActivityResult.
                findViewById(com.dorlanor.R.id.layout_filter_date).setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, CalendarActivity.class);
                        if (Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("firstdate", new Date(filterConditionBean.getCheckIn()));
                            bundle.putSerializable("lastdate", new Date(filterConditionBean.getCheckOut()));
                            intent.putExtras(bundle);
                            ((Activity) mContext).startActivityForResult(intent, HOTEL_FILTER);
                        }else if (Constant.IsRecom_RESTAURANT(productIntentBean.poiRecommendedType)){
                            // The restaurant date dialog writes straight into the filter and the
                            // text view, with no activity result and no saving.
                            final SelectDialog dateDialog = new SelectDialog(mContext, SelectDialog.STYLE_DATE_WITHOUT_NOW);
                            dateDialog.showDialog(new SelectDialog.SelectDialogCallback() {
                                @Override
                                public void onClickCallback(int id) {
                                    if (id == R.id.btn_ok) {
                                        preDateTv.setText(DateUtils.longToStr(dateDialog.getDateTime(), DateUtils.TIME_FORMAT_TWO));
                                        filterConditionBean.setCheckIn(dateDialog.getDateTime());
                                    }
                                    dateDialog.dismiss();
                                }
                            });
                        }else {
                            // Replaces the hotel calendar intent built above with one for the
                            // single-date trip calendar.
                            intent=new Intent(mContext, TripCalendarActivity.class);
                            intent.putExtra("date", new Date(filterConditionBean.getCheckIn()));
                            ((Activity) mContext).startActivityForResult(intent, TICKET_FILTER);
                        }
                    }
                });
                // Hotels edit rooms and guests in HotelPeopleSetActivity, which is seeded from the
                // roomGroup string. Other types use a people-count dialog.
                findViewById(com.dorlanor.R.id.layout_filter_people).setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if (Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)) {
                            Intent intent = new Intent(mContext, HotelPeopleSetActivity.class);
                            intent.putExtra("list", (Serializable) Tools.getPeoleListByRooms(filterConditionBean.getRoomGroup()));
                            ((Activity) mContext).startActivityForResult(intent, PEOPLE_SELECT);
                        }else {
                            final SelectDialog peopleDialog = new SelectDialog(mContext, SelectDialog.STYLE_PEOPLE, 12);
                            // Preselects the current people count so the dialog opens at the
                            // filter's value.
                            peopleDialog.setCurrentItem(filterConditionBean.getPeopleCount(), 0);
                            peopleDialog.showDialog(new SelectDialog.SelectDialogCallback() {
                                @Override
                                public void onClickCallback(int id) {
                                    // Only the OK button applies the choice; the dialog is
                                    // dismissed whichever button was pressed.
                                    if (id == R.id.btn_ok) {
                                        int peopleCount=peopleDialog.getPeopleCount();
                                        filterConditionBean.setPeopleCount(peopleCount);
                                        adultTv.setText("" + peopleDialog.getPeopleCount());
                                    }
                                    peopleDialog.dismiss();
                                }
                            });
                        }
                    }
                });
            }


        }else{
            productListView.setVisibility(View.GONE);
        }


    }


    /**
     * initHeadView must run after productListView is found, because it adds the header to that
     * list.
     */
    private void initView() {
        ((TextView) findViewById(com.dorlanor.R.id.top_bar_title)).setText(com.dorlanor.R.string.sShop);
        findViewById(com.dorlanor.R.id.btnBack).setOnClickListener(this);

        cartView = findViewById(R.id.layout_cart);
        cartEmptyView = findViewById(R.id.layout_cart_empty);
        findViewById(R.id.imageview).setOnClickListener(this);
        findViewById(R.id.layout_delall).setOnClickListener(this);
        findViewById(R.id.view_translucent).setOnClickListener(this);
        cartPriceTv = (TextView) findViewById(R.id.textview_price);
        findViewById(R.id.textview_total);
        findViewById(R.id.layout_price).setOnClickListener(this);
        cartCountTv = (TextView) findViewById(R.id.textview_count2);
        productListView = (ListView) findViewById(R.id.listview_product);
        initHeadView();

        cartsView = findViewById(R.id.cart_list);
        checkOutTv = (TextView) findViewById(R.id.button_buy);
        checkOutTv.setOnClickListener(this);
        loadingView = findViewById(com.dorlanor.R.id.progress_img);
        loadFailView = findViewById(R.id.textview_load_failed);
        loadFailView.setOnClickListener(this);
        noVacancyView=findViewById(R.id.textview_no_vacancy);

        // The container's size is only known after layout, so screenWidth and screenHeight are
        // filled in here for the drag clamping.
        CustomRelativeLayout customRelativeLayout=(CustomRelativeLayout) findViewById(com.dorlanor.R.id.fragment_layout);
        customRelativeLayout.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                screenWidth=w;
                screenHeight=h;
                maxLeftMargin = w - Tools.dip2px(BoobuzProductListActivity.this, 60);
                maxTopMargin = h - Tools.dip2px(BoobuzProductListActivity.this, 60);
            }
        });


    }
    /**
     * The header is inflated with no parent and added as a ListView header. It scrolls with the
     * products and takes position 0 of the list, which is why row lookups elsewhere add 1. It is
     * added before initData sets the adapter, as older ListView versions require.
     */
    private void initHeadView() {

        headView = LayoutInflater.from(mContext).inflate(R.layout.headview_reservation, null);
        preDateTv = (TextView) headView.findViewById(com.dorlanor.R.id.show_pre_date);
        nextDateTv = (TextView) headView.findViewById(com.dorlanor.R.id.show_lat_date);
        adultTv = (TextView) headView.findViewById(com.dorlanor.R.id.txt_show_adultes_count);
        childTv = (TextView) headView.findViewById(com.dorlanor.R.id.txt_show_child_count);
        filterLayout = (LinearLayout) headView.findViewById(com.dorlanor.R.id.filter_layout);
        lineTv = (TextView) headView.findViewById(com.dorlanor.R.id.lineview);
        childImage= (ImageView) headView.findViewById(com.dorlanor.R.id.child_left_img);

        filterLayout.setOnClickListener(this);
        reservationTv = (TextView) headView.findViewById(R.id.reservation_text);
        // Types that are not recommended POIs show the shop label in place of the layout's
        // reservation text.
        if(!Constant.IsRecommendedPoiType(productIntentBean.poiRecommendedType))
        {
            reservationTv.setText(getString(com.dorlanor.R.string.sShop));
        }
        paySelectView=(HotelPaySelectView)headView.findViewById(R.id.layout_pay_select);
        // Starts the selector in the pay mode carried by the intent.
        paySelectView.setPayStatus(bPayNow);
        paySelectView.setOnHotelPayModeChangeListener(new HotelPaySelectView.OnHotelPayModeChangeListener() {
            @Override
            public void payModeChange(boolean isPayNow) {
                bPayNow=isPayNow;
                // productAdapter is only created in initData when there are products, so it may
                // be null here when the product list is empty.
                if (productAdapter != null) {
                    productAdapter.setbPayNow(bPayNow);
                    productAdapter.addDatas(bPayNow ? payNowList : payLaterList);
                }
                // If the chosen pay mode has no products, the no-vacancy view is shown and the
                // method returns before the selector's visibility is touched.
                if (bPayNow){
                    if (payNowList.size()==0){
                        loadingView.setVisibility(View.GONE);
                        noVacancyView.setVisibility(View.VISIBLE);
                        loadFailView.setVisibility(View.GONE);
                        return;
                    }

                }else {
                    if (payLaterList.size()==0){
                        loadingView.setVisibility(View.GONE);
                        noVacancyView.setVisibility(View.VISIBLE);
                        loadFailView.setVisibility(View.GONE);
                        return;
                    }
                }
                // With products available, all status views are hidden and the pay selector is
                // kept visible.
                loadingView.setVisibility(View.GONE);
                noVacancyView.setVisibility(View.GONE);
                loadFailView.setVisibility(View.GONE);
                paySelectView.setVisibility(View.VISIBLE);

            }
        });
        // Hotels get the Expedia button and the pay-mode selector. Attractions get only the other
        // partner button.
        if (Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)){
            showFloatButton(true);
            paySelectView.setVisibility(View.VISIBLE);
        }else  if (Constant.IsRecom_ATTRACTION(productIntentBean.poiRecommendedType)){
            showFloatButton(false);
        }


        // Adds the header after it is fully set up, before initData attaches the adapter.
        productListView.addHeaderView(headView);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.dorlanor.R.id.btnBack:
                finish();
                break;
            case R.id.textview_load_failed:
                // Tapping the load-failed text calls getExpediaAvailableRoom again.
                getExpediaAvailableRoom();
                break;
            case R.id.layout_price:
            // The cart icon and the price area both toggle the popup. The first tap builds it, and
            // later taps show or hide it.
            case R.id.imageview:
                if (isFirst) {
                    createCartsView();
                    cartsView.setVisibility(View.VISIBLE);
                } else {
                    if (cartsView.getVisibility() == View.GONE) {
                        cartsView.setVisibility(View.VISIBLE);
                        // Refreshes when the popup reopens, since list-side quantity changes edit
                        // the shared cart list while it is hidden.
                        cartAdapter.notifyDataSetChanged();
                    } else if (cartsView.getVisibility() == View.VISIBLE) {
                        cartsView.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.button_buy:
                // The buy button only shows a not-supported toast.
                ToastUtils.showToast(mContext,com.dorlanor.R.string.sBuyNotSupport);
                break;
            // Tapping the translucent backdrop behind the popup closes it.
            case R.id.view_translucent:
                if (cartsView.getVisibility() == View.VISIBLE) {
                    cartsView.setVisibility(View.GONE);
                }
                break;
            case R.id.layout_delall:
                deleteCart();
                break;
            default:
                break;
        }
    }

    /**
     * Saves the static CartUtils list on a separate thread after the activity is torn down. The
     * thread reads the shared list as it is when it runs.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        new Thread(new Runnable() {


            public void run() {
                CartOperDb.getInstance().saveAll(CartUtils.cartBeanList);
            }
        }).start();
    }


    /**
     * Only the three picker request codes with a non-null result Intent are handled. resultCode is
     * not checked, so any reply that carries data is applied.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (( requestCode == HOTEL_FILTER ||  requestCode == TICKET_FILTER || requestCode == PEOPLE_SELECT )&& null != data){
            setDateAndPeople(requestCode, data);
        }
    }

    /**
     * Applies a picker result. Hotel dates and hotel rooms are saved and announced only when they
     * differ from the current filter, while a ticket date is only stored in memory and shown.
     */
    public void setDateAndPeople(int requestCode, final Intent intent){
        if ( requestCode == HOTEL_FILTER ){
            // Assumes a non-empty list. The first and last dates form the range, so a list of the
            // 3rd, 4th and 5th gives check-in on the 3rd and check-out on the 5th.
            List<Date> dates = (List<Date>)intent.getSerializableExtra("dates");
            // Resets the red prompt color set when an Expedia item was added without dates, using
            // the hint colors.
            preDateTv.setTextColor(preDateTv.getHintTextColors());
            nextDateTv.setTextColor(nextDateTv.getHintTextColors());
            SimpleDateFormat sdfDate=new SimpleDateFormat("dd-MM-yyyy",com.synoria.utils.Tools.getAppLocale());
            Date firstDate = dates.get(0);
            Date lastDate = dates.get(dates.size()-1);
            long checkIn = firstDate.getTime();
            long checkOut = lastDate.getTime();
            // Leaving an unchanged range alone avoids a database write, an event and a new
            // availability request.
            if (filterConditionBean.getCheckIn() != checkIn
                    || filterConditionBean.getCheckOut() != checkOut){
                // Creates the city's type-2 filter record when none was loaded in getIntentData.
                if (dbFilterBean==null){
                    dbFilterBean=new DBFilterBean();
                    dbFilterBean.setCityId(cityId);
                    dbFilterBean.setType(2);
                }
                dbFilterBean.setCheckIn(checkIn);
                dbFilterBean.setCheckOut(checkOut);
                FilterOperDb.getInstance().insert(dbFilterBean);
                FilterChangeBean filterChangeBean=new FilterChangeBean();
                filterChangeBean.cityId=cityId;
                // Posts a FilterChangeBean carrying only the city id to the default EventBus after
                // the record is saved.
                EventBus.getDefault().post(filterChangeBean);
                filterConditionBean.setCheckOut(checkOut);
                filterConditionBean.setCheckIn(checkIn);
                preDateTv.setText(sdfDate.format(firstDate));
                nextDateTv.setText(sdfDate.format(lastDate));
                getExpediaAvailableRoom();
            }
        }else if ( requestCode == TICKET_FILTER ){
            Date date = (Date) intent.getSerializableExtra("date");
            long checkIn= date.getTime();
            filterConditionBean.setCheckIn(checkIn);
            // The ticket date uses a SimpleDateFormat with the default locale, unlike the hotel
            // branch, which uses the app locale.
            preDateTv.setText(new SimpleDateFormat("dd-MM-yyyy").format(checkIn));
        }else if (PEOPLE_SELECT == requestCode && intent != null){
            List<HotelPeopleSetBean> mList = (List<HotelPeopleSetBean>) intent.getSerializableExtra("people");
            // The room/guest list is reduced to a roomGroup string, and a change is detected by
            // comparing strings.
            String roomGroup = Tools.getRoomGroupStr(mList);
            if (!TextUtils.equals(roomGroup, filterConditionBean.getRoomGroup())){
                // count[0] holds the adults and count[1] the children, taken from the returned
                // room list.
                int[] count = Tools.getChildAndAdultCount(mList);
                filterConditionBean.setAdultCount(count[0]);
                filterConditionBean.setChildCount(count[1]);
                adultTv.setText(count[0] + "");
                childTv.setText(count[1] + "");
                filterConditionBean.setRoomGroup(roomGroup);
                // Rooms and guests are saved and announced only once a check-in date exists.
                // Before that they live only in filterConditionBean.
                if (filterConditionBean.getCheckIn() != 0){
                    if (dbFilterBean==null){
                        dbFilterBean=new DBFilterBean();
                        dbFilterBean.setCityId(cityId);
                        dbFilterBean.setType(2);
                    }
                    dbFilterBean.setAdultCount(count[0]);
                    dbFilterBean.setChildCount(count[1]);
                    dbFilterBean.setRoomGroup(roomGroup);
                    FilterOperDb.getInstance().insert(dbFilterBean);
                    FilterChangeBean filterChangeBean=new FilterChangeBean();
                    filterChangeBean.cityId=cityId;
                    EventBus.getDefault().post(filterChangeBean);
                }
                getExpediaAvailableRoom();
            }
        }
    }


    /**
     * The first back press finishes the screen. Repeated key events from a held button go to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the cart popup once, capping its height at half the screen height (960 px on a 1920
     * px screen). The adapter works directly on the shared CartUtils.cartBeanList.
     */
    private void createCartsView() {
        cartListView = (MaxHeightListView) findViewById(R.id.mListView);
        cartListView.setListViewHeight(Tools.getScreenHeight(mContext) * 1 / 2);
        isFirst = false;
        cartAdapter = new CartAdapter(this, CartUtils.cartBeanList);

        cartAdapter.setOnCountChangedListener(new CartAdapter.OnCountChangedListener() {


            // Mirrors a quantity change made in the cart popup onto the matching product row.
            // Non-hotel products match by product id; hotel rooms match by rate code, room type
            // code, and check-in/out equal to the current filter.
            public void countChange(CartBean datas, int count, boolean bAdd) {
                try {
                    int position = 0;
                    List<POIDetailBookInfoBean> mList=productAdapter.getBookInfos();
                    for (int i = 0; i <mList.size() ; i++) {
                        POIDetailBookInfoBean bean=mList.get(i);
                        if (!Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)) {
                            if (bean.m_lProductId == datas.getProductId()) {
                                mList.get(i).m_nSelectCount = count;

                                position = i;
                                break;
                            }
                        }else {
                            if ( !TextUtils.equals(bean.rateCode, datas.getRateCode()) ||
                                    !TextUtils.equals(bean.roomTypeCode, datas.getRoomTypeCode()) ||
                                    filterConditionBean.getCheckIn() != bean.checkIn ||
                                    filterConditionBean.getCheckOut() != bean.checkOut)
                                continue;
                            mList.get(i).m_nSelectCount = count;
                            position = i;
                            break;
                        }
                    }

                    // +1 skips the list header view
                    View view = productListView.getChildAt(position + 1 - productListView.getFirstVisiblePosition());

                    if (view != null) {
                        AddCountView cartView = (AddCountView) view.findViewById(R.id.cartview);
                        if (cartView != null) {
                            cartView.setCount(count);
                        }
                    }
                } catch (Exception e) {
                }

                // Unlike the list-side callback, the cart side only removes entries here. Adding
                // and updating counts are left to CartAdapter.
                if (count == 0){
                    CartUtils.cartBeanList.remove(datas);
                    cartAdapter.notifyDataSetChanged();
                }

                // The same unit counter as on the list side, moved by one per step.
                if (bAdd) {
                    CartUtils.cartCount++;
                } else {
                    CartUtils.cartCount--;
                }
                cartCountTv.setText(CartUtils.cartCount + "");
                Tools.setPrice(mContext, cartPriceTv, CartUtils.cartPrice, UnitConvert.getCurrentCurrency(), false, true, true);
                // The same visibility rules as in the list-side callback, so both entry points
                // leave the bars in the same state.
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
     * Empties the cart, zeroes every product's selected count, switches to the empty-cart bar, and
     * finally resets the static unit and price totals.
     */
    public void deleteCart() {
        CartUtils.cartBeanList.clear();
        if (productList != null) {
            for (int i = 0; i < productList.size(); i++) {
                if (productList.get(i).m_nSelectCount != 0) {
                    productList.get(i).m_nSelectCount =0;
                }
            }
        }
        productAdapter.notifyDataSetChanged();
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
    }

    /**
     * Copies cart quantities back onto the products by product id. Products with no cart entry
     * keep their current count.
     */
    public void setListCart(){
        for (int i = 0; i < CartUtils.cartBeanList.size(); i++)
        {
            CartBean bean = CartUtils.cartBeanList.get(i);
            long productId = bean.getProductId();
            if (productList!=null){
                for (int j = 0; j < productList.size(); j++) {
                    if (productList.get(j).m_lProductId == productId)
                        productList.get(j).m_nSelectCount = bean.getCount();
                }
            }
        }
        if (productAdapter!=null){
            productAdapter.notifyDataSetChanged();
        }
    }
    /**
     * CartUtils is static, so cart changes made on other screens, such as the detail page, appear
     * here on return. Both the rows and the bar are rebuilt from it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setListCart();
        if (CartUtils.cartCount != 0) {
            if (cartEmptyView.getVisibility() == View.VISIBLE) {
                cartEmptyView.setVisibility(View.GONE);
            }
            if (cartView.getVisibility() == View.GONE) {
                cartView.setVisibility(View.VISIBLE);
            }
            cartCountTv.setText(CartUtils.cartCount + "");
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
    private void getExpediaAvailableRoom() {

    }
}
