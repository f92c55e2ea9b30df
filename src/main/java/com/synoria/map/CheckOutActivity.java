/*
 * Shows a checkout screen listing cart entries, with a total price and item count read from the
 * static state shared in CartUtils. A cart panel, built on first tap and toggled afterwards, lets
 * counts be changed; each change updates the shared cart and rebuilds the checkout list through
 * initData. checkOut starts one asynchronous booking chain per entry: type 1 entries go through a
 * hotel record-then-reserve pair of requests, and every other type goes through a tour
 * price-calculate-then-book pair. Each chain reports through CheckOutResultCallBack, and checkOut
 * counts those reports before handing over to checkResult, which decides success by comparing
 * successes to entries.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.bean.viator.CalculateItem;
import com.synoria.bean.viator.Traveller;
import com.synoria.bean.viator.ViatorBookerBean;
import com.synoria.bean.viator.ViatorCartBean;
import com.synoria.bean.viator.ViatorItemBean;
import com.synoria.bean.viator.ViatorPayDetailBean;
import com.synoria.bean.viator.ViatorTraveller;
import com.synoria.buz.R;
import com.synoria.map.adapters.CartAdapter;
import com.synoria.map.adapters.CheckOutAdapter;
import com.synoria.map.bean.CartBean;
import com.synoria.map.bean.CheckOutBean;
import com.synoria.map.bean.HotelPeopleSetBean;
import com.synoria.map.bean.ReservationInfo;
import com.synoria.map.bean.RoomInfo;
import com.synoria.map.bean.TravellerAgeBandsBean;
import com.synoria.map.bean.ViatorCalculateBean;
import com.synoria.map.bean.ViatorCalculateItem;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.bean.NewOrderBean;
import com.synoria.utils.CartUtils;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.MaxHeightListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckOutActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Checkout rows, one per shown cart entry, refilled in place by initData; its size is also the
     * number of replies checkOut waits for.
     */
    private List<CheckOutBean> mList;
    private ListView mListView;
    private TextView totalPriceTv;
    /**
     * Single entry taken from the "cart" intent extra by getIntentData; when null, initData lists
     * every entry of CartUtils.cartBeanList instead.
     */
    private CartBean cartBean;
    private TextView cartCountTv;
    /**
     * Collects the order bean of each successful reply; checkResult treats the run as successful
     * only when this list is as long as mList.
     */
    private List<NewOrderBean> orderBeanList = new ArrayList<>();
    /**
     * Replies received so far in the current checkOut run; reset to 0 at the start of each run.
     */
    private int count = 0;
    private MaxHeightListView cartListView;
    private CartAdapter cartAdapter;
    private View cartListLayout;
    /**
     * True until the cart panel has been built by the first tap on the price or cart area; later
     * taps only toggle its visibility.
     */
    private boolean isFirst = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_out);
        // initView must run first because initData writes into totalPriceTv, cartCountTv and
        // mListView, which initView looks up.
        initView();
        initData();
    }

    private void getIntentData(){
        cartBean = (CartBean)getIntent().getSerializableExtra("cart");
    }

    private void initView(){
        mListView = (ListView) findViewById(R.id.listview);
        TextView title = (TextView)findViewById(com.dorlanor.R.id.top_bar_title);
        title.setText(com.dorlanor.R.string.sPurchaseCheckout);
        findViewById(com.dorlanor.R.id.btnBack).setOnClickListener(this);
        totalPriceTv = (TextView)findViewById(R.id.textview_price);
        TextView payTv = (TextView)findViewById(R.id.button_buy);
        payTv.setOnClickListener(this);
        payTv.setText(com.dorlanor.R.string.sPay);
        cartCountTv = (TextView)findViewById(R.id.textview_count2);
        cartListView = (MaxHeightListView)findViewById(R.id.mListView);
        findViewById(R.id.layout_cart).setOnClickListener(this);
        findViewById(R.id.view_translucent).setOnClickListener(this);
        cartListLayout = findViewById(R.id.cart_list);
        findViewById(R.id.delete_all).setOnClickListener(this);
        findViewById(R.id.layout_price).setOnClickListener(this);
        findViewById(R.id.layout_billing_info).setOnClickListener(this);
    }

    /**
     * Can be called repeatedly, including from the cart panel's count listener, so it clears and
     * refills the same list and sets a fresh adapter each time.
     */
    private void initData(){
        if(null == mList){
            mList = new ArrayList<>();
        }
        mList.clear();
        if(null == cartBean){
            for (int i = 0;i < CartUtils.cartBeanList.size();i++){
                CheckOutBean bean = new CheckOutBean();
                bean.setCartBean(CartUtils.cartBeanList.get(i));
                mList.add(bean);
            }
            // The total and currency come from CartUtils in both branches, not from the rows built
            // here.
            Tools.setPrice(this, totalPriceTv, CartUtils.getCheckOutTotalPrice(), UnitConvert.getCurrentCurrency(), false, true, true);
        }else {
            CheckOutBean checkOutBean = new CheckOutBean();
            checkOutBean.setCartBean(cartBean);
            mList.add(checkOutBean);
            Tools.setPrice(this, totalPriceTv, CartUtils.getCheckOutTotalPrice(), UnitConvert.getCurrentCurrency(), false, true, true);
        }
        CheckOutAdapter mAdapter = new CheckOutAdapter(this,mList);
        // The count label shows the shared cart count, not mList's size.
        cartCountTv.setText(CartUtils.cartCount + "");
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case com.dorlanor.R.id.btnBack:
                finish();
                break;
            // The price area and the cart area share the same handling.
            case R.id.layout_price:
            case R.id.layout_cart:
                // The first tap builds the panel and shows it; after that each tap flips it
                // between visible and gone.
                if(isFirst){
                    createCartsView();
                    cartListLayout.setVisibility(View.VISIBLE);
                }else {
                    if(cartListLayout.getVisibility() == View.VISIBLE){
                        cartListLayout.setVisibility(View.GONE);
                    }else {
                        cartListLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.layout_billing_info:
                Intent intent = new Intent(this, CreditCardEditActivity.class);
                // Opens card editing with request code 0x6f; onActivityResult below only passes
                // the result on to super.
                startActivityForResult(intent, 0x6f);
                break;
            case R.id.button_buy:
                Tools.showToast(com.dorlanor.R.string.sBuyNotSupport);
                break;
            case R.id.view_translucent:
                // This view only hides an open panel; it never shows one.
                if(cartListLayout.getVisibility() == View.VISIBLE){
                    cartListLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.delete_all:
                // Empties the shared cart state directly (count, price and list), then closes the
                // screen.
                CartUtils.cartCount = 0;
                CartUtils.cartPrice = 0;
                CartUtils.cartBeanList.clear();
                finish();
                break;
        }
    }

    /**
     * Builds one RoomInfo per booked room, so getGuestList must hold at least getCount entries,
     * and Tools.getPeoleListByRooms must return at least one group, because each room takes its
     * adult count, child count and child ages from the first group.
     */
    private void checkExpediaRoomPayment(final CheckOutBean bean, final CheckOutResultCallBack callBack){
        String roomGroup = bean.getRoomGroup();
        final List<HotelPeopleSetBean> mList = Tools.getPeoleListByRooms(roomGroup);
        final List<RoomInfo> roomInfoList = new ArrayList<>();
        for (int i = 0;i < bean.getCount();i++){
            RoomInfo roomInfo = new RoomInfo();
            roomInfo.setLastName(bean.getGuestList().get(i).getLastName());
            roomInfo.setFirstName(bean.getGuestList().get(i).getFirstName());
            roomInfo.setBedTypeId(bean.getBedTypeBean().getId());
            roomInfo.setChildAges(mList.get(0).getChildAge());
            roomInfo.setNumberOfAdults(mList.get(0).getAdultCount());
            roomInfo.setNumberOfChildren(mList.get(0).getChildCount());
            roomInfo.setSmokingPreference("S");
            roomInfoList.add(roomInfo);
        }
        // Check-in and check-out values are divided by 1000 before formatting as MM/dd/yyyy;
        // pay-now entries send "MerchantStandard", all others "DirectAgency".
        HttpServicesImp.getInstance().submitExpediaHotelRecord(bean.getHotelId(), DateUtils.showDate(bean.getCheckIn()/1000,"MM/dd/yyyy"), DateUtils.showDate(bean.getCheckOut()/1000,"MM/dd/yyyy"), bean.getSupplierType(), bean.isbPayNow() ? "MerchantStandard" : "DirectAgency"
                , bean.getCount(), roomInfoList, bean.getRateCode(), bean.getRoomTypeCode()
                , System.currentTimeMillis() ,SettingUtil.getInstance().getUserId(), new ReservationInfo(), "", new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.optString("code");
                    // Only a "200" reply moves on: its orderInfo is parsed into a NewOrderBean
                    // whose amount, currency, id and type are passed to the reservation call, so
                    // the second request depends on the first.
                    if (code.equals("200")) {
                        String orderInfo = object.optString("orderInfo");
                        NewOrderBean newOrderBean = new Gson().fromJson(orderInfo.toString(), new TypeToken<NewOrderBean>(){}.getType());
                        HttpServicesImp.getInstance().reservExpediaHotelDirect(bean.getHotelId(), DateUtils.showDate(bean.getCheckIn()/1000,"MM/dd/yyyy"), DateUtils.showDate(bean.getCheckOut()/1000,"MM/dd/yyyy"), bean.getSupplierType(), bean.isbPayNow() ? "MerchantStandard" : "DirectAgency"
                                , bean.getCount(), roomInfoList, bean.getRateCode(), bean.getRoomTypeCode()
                                , System.currentTimeMillis() ,SettingUtil.getInstance().getUserId(), new ReservationInfo(), bean.getRateKey(), null,newOrderBean.getReceiptAmount()+"",newOrderBean.getCurrency(), newOrderBean.getId(), newOrderBean.getOrderType(),new HttpServicesImp.HttpRequestCallBack2() {
                            @Override
                            public void onSuccess(String result, boolean isSuccess) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    String code = jsonObject.optString("code");
                                    if (code.equals("200")) {
                                        // Success is reported with a null order bean; checkOut
                                        // still adds it to orderBeanList, so only the number of
                                        // successes matters to checkResult.
                                        callBack.result(true,null);
                                        return;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                callBack.result(false,null);
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                callBack.result(false,null);
                            }
                        });
                        // Returning here hands the callback to the reservation request and keeps
                        // the failure report below from also firing for this entry.
                        return;
                    } else if (code.equals("201")) {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached for any code other than "200", including "201", and for a JSON parse
                // error; all of these end as a failure.
                if (callBack != null) {
                    callBack.result(false,null);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (callBack != null) {
                    callBack.result(false,null);
                }
            }
        });
    }


    /**
     * Creates one Traveller per unit counted in each age band: a map of band 1 with count 2 and
     * band 2 with count 1 gives three travellers with band ids 1, 1 and 2. These go into a single
     * CalculateItem with the product code, the room type code as tour grade and the travel date as
     * yyyy-MM-dd.
     */
    private void bookCalculateprice(final CheckOutBean bean, final CheckOutResultCallBack callBack){
        Map<Long, ViatorCartBean> bandMap = bean.getViatorCartBeanMap();
        List<Traveller> travellers = new ArrayList<>();
        CalculateItem item = new CalculateItem();
        List<CalculateItem> calculateItemList = new ArrayList<>();
        for (Long bandId:bandMap.keySet()){
            ViatorCartBean viatorCartBean = bandMap.get(bandId);
            for (int i = 0;i < viatorCartBean.getCount();i++){
                Traveller traveller = new Traveller();
                traveller.bandId = bandId;
                travellers.add(traveller);
            }
        }
        item.travellers = travellers;
        item.tourGradeCode = bean.getRoomTypeCode();
        item.productCode = bean.getProductCode();
        item.travelDate = DateUtils.getTimeStr(bean.getTravelDate(),"yyyy-MM-dd");
        calculateItemList.add(item);
        HttpServicesImp.getInstance().bookCalculateprice(calculateItemList, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    // The "response" field is itself a JSON string, so it is parsed again before
                    // data.itinerary is read and mapped to ViatorCalculateBean.
                    if(TextUtils.equals("200",code)) {
                        String response = jsonObject.getString("response");
                        JSONObject data = new JSONObject(response);
                        JSONObject itinerary = data.getJSONObject("data").getJSONObject("itinerary");
                        ViatorCalculateBean calculateBean = new Gson().fromJson(itinerary.toString(),ViatorCalculateBean.class);
                        if(null != calculateBean){
                            List<ViatorItemBean> mList = new ArrayList<>();
                            // Turns each returned item summary into one booking item. It uses the
                            // product code, date and tour grade the server returned rather than
                            // the ones sent.
                            for (int i = 0;i < calculateBean.getItemSummaries().size();i++){
                                ViatorCalculateItem calculateItem = calculateBean.getItemSummaries().get(i);
                                ViatorItemBean bookItem = new ViatorItemBean();
                                bookItem.setLanguageOptionCode(Tools.getHotelLocale());
                                bookItem.setProductCode(calculateItem.getProductCode());
                                bookItem.setSpecialReservation(false);
                                bookItem.setLanguageOptionCode("en/SERVICE_GUIDE");
                                bookItem.setTravelDate(calculateItem.getTravelDate());
                                // An empty tour grade from the server is sent as "DEFAULT".
                                if(!TextUtils.isEmpty(calculateItem.getTourGradeCode())){
                                    bookItem.setTourGradeCode(calculateItem.getTourGradeCode());
                                }else {
                                    bookItem.setTourGradeCode("DEFAULT");
                                }
                                List<ViatorTraveller> viatorTravellers = new ArrayList<>();
                                for (int j = 0;j < calculateItem.getTravellerAgeBands().size();j++) {
                                    TravellerAgeBandsBean traveller = calculateItem.getTravellerAgeBands().get(j);
                                    ViatorTraveller viatorTraveller = new ViatorTraveller();
                                    viatorTraveller.setBandId(traveller.getAgeBandId());
                                    // The traveller built from the first age band is marked as the
                                    // lead traveller; all others keep the default.
                                    if(j == 0){
                                        viatorTraveller.setLeadTraveller(true);
                                    }
                                    viatorTraveller.setFirstname("Homer");
                                    viatorTraveller.setSurname("Simpson Test");
                                    viatorTravellers.add(viatorTraveller);
                                }
                                bookItem.setTravellers(viatorTravellers);
                                mList.add(bookItem);
                            }
                            // The booking request is sent with newly created booker and payment
                            // beans; only a "200" reply counts as success.
                            HttpServicesImp.getInstance().bookTourgrades(new ViatorBookerBean(), new ViatorPayDetailBean(),mList,new HttpServicesImp.HttpRequestCallBack() {
                                @Override
                                public void onSuccess(String result, boolean isSuccess) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        String code = jsonObject.optString("code");
                                        if (code.equals("200")) {
                                            callBack.result(true,null);
                                            return;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    callBack.result(false,null);
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    Debuglog.i("@@@!!!",msg);
                                    callBack.result(false,null);
                                }
                            });
                            // Returning here leaves reporting to the booking request, so the
                            // failure report at the end does not also fire.
                            return;
                        }else {
                            Debuglog.i("dd","dd");
                        }
                    }else {
                        // A non-"200" code from the calculation step is reported as a failure at
                        // once.
                        callBack.result(false,null);
                        return;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Reached when calculateBean is null or any exception was caught; both end as a
                // failure.
                Debuglog.i("!!!",result);
                callBack.result(false,null);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Debuglog.i("!!!",msg);
            }
        });
    }

    /**
     * Resets the counters, shows a loading dialog, then starts every entry's request without
     * waiting. Replies can come back in any order; each one adds to count, and the one that brings
     * count up to mList.size() calls checkResult exactly once.
     */
    private void checkOut(){
        count = 0;
        orderBeanList.clear();
        DialogShowLogic.showDialog(this, getString(com.dorlanor.R.string.sLoading), true);
        for (int i = 0;i < mList.size();i++){
            final CheckOutBean checkOutBean = mList.get(i);
            CheckOutResultCallBack checkOutResultCallBack = new CheckOutResultCallBack() {
                @Override
                public void result(boolean bSuccess,NewOrderBean orderBean) {
                    count ++;
                    if(bSuccess){
                        orderBeanList.add(orderBean);
                    }
                    if(count == mList.size()){
                        checkResult();
                    }
                }
            };
            // Type 1 entries take the hotel flow; every other type takes the tour flow.
            if(checkOutBean.getType() == 1) {
                checkExpediaRoomPayment(checkOutBean,checkOutResultCallBack);
            }else {
                bookCalculateprice(checkOutBean,checkOutResultCallBack);
            }
        }
    }

    /**
     * Closes the loading dialog, then succeeds only if every entry reported success. For example,
     * 3 entries with 2 successes leave orderBeanList at size 2, so the failure toast shows and the
     * cart stays. On full success the cart is cleared and the screen closes.
     */
    private synchronized void checkResult(){
        DialogShowLogic.dimissDialog();
        if(mList.size() != orderBeanList.size()){
            Tools.showToast(com.dorlanor.R.string.sFailed);
        }else {
            CartUtils.clearCart();
            Tools.showToast(com.dorlanor.R.string.sSuccessPayment);
            finish();
        }


    }

    /**
     * Reports one entry's outcome; both booking flows in this class pass null for orderBean.
     */
    public interface CheckOutResultCallBack{
        void result(boolean bSuccess,NewOrderBean orderBean);
    }

    /**
     * Caps the panel at half the screen height (a 1920-pixel screen gives 960). The adapter works
     * on the shared CartUtils.cartBeanList, so edits in the panel change the cart directly.
     */
    private void createCartsView(){
        cartListView = (MaxHeightListView) findViewById(R.id.mListView);
        cartListView.setListViewHeight(Tools.getScreenHeight(this)*1/2);
        isFirst = false;
        cartAdapter = new CartAdapter(this, CartUtils.cartBeanList);
        cartAdapter.setOnCountChangedListener(new CartAdapter.OnCountChangedListener() {
            @Override
            public void countChange(CartBean datas, int count,boolean bAdd) {
                // An entry whose count drops to 0 is removed from the shared list and the panel is
                // refreshed.
                if(count == 0){
                    CartUtils.cartBeanList.remove(datas);
                    cartAdapter.notifyDataSetChanged();
                }
                // Each change moves the shared total count by exactly one in the given direction.
                if(bAdd){
                    CartUtils.cartCount ++;
                }else {
                    CartUtils.cartCount --;
                }
                cartCountTv.setText(CartUtils.cartCount + "");
                // When the cart becomes empty the screen closes; otherwise initData rebuilds the
                // checkout rows and total from the updated cart.
                if(CartUtils.cartCount == 0){
                    finish();
                }else {
                    initData();
                }
            }
        });
        cartListView.setAdapter(cartAdapter);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


}
