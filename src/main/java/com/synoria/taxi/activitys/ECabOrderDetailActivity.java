/*
 * Shows one taxi order passed in through the intent and lets the passenger act on it according to
 * its state string. onCreate binds the title and scroll view. getIntentData then reads the order
 * and picks which panels to reveal: a priced submit screen, a cancelled summary, a rating form for
 * a finished ride, or a read-only view of a comment fetched from the server. Each show method
 * looks up its own views and stores some of them in fields, which onClick and onRatingChanged
 * later rely on. The same search button either pre-pays a new order or posts a comment, depending
 * on the state.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.common.utils.CommonConstant;
import com.synoria.buz.R;
import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.ecabbean.ECabOrderBean;
import com.synoria.taxi.logic.ECabUtils;
import com.synoria.taxi.logic.OrderLogic;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks and rating changes; which panel is live depends on which show method ran,
 * and several view fields stay null until that method assigns them.
 */
public class ECabOrderDetailActivity  extends BaseActivity implements View.OnClickListener, RatingBar.OnRatingBarChangeListener{
    private static final String TAG = "ECabOrderDetailActivity";
    private TextView title;
    private View driverInfoView;
    private TextView driverNameTv;
    private TextView driverScoreTv;
    private TextView driverLicensePlateTv;
    private TextView driverCarryPassCountTv;
    private TextView complainText;
    private View searchBtn;
    private View orderCountView;
    private EditText textEdit;
    private View evaView;
    private TextView startPos;
    private TextView endPos;
    private TextView showOrderMoney;
    private TextView showPayInfo;
    private ECabOrderBean eCabOrderBean;
    private Context mContext;
    private TextView carBrand;
    private TextView carColor;
    private View cancelView;
    private View ratingView;
    private RatingBar selectRatingBar;//out rating bar
    private RatingBar driverStarRatingBar;//in driver info view 's rating bar
    /**
     * Grade sent with a comment; it stays 5 when the passenger never moves the bar, and
     * onRatingChanged pushes a zero back to one star.
     */
    private float rating = 5;
    private View startEndLayout;
    private float downY;//down Y when touch eidt,for record edit status
    /**
     * Hides the soft keyboard when the scroll view is touched or dragged, so the comment box does
     * not keep the keyboard open while the page scrolls.
     */
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()){
                case MotionEvent.ACTION_MOVE:
                    float moveY = event.getY();
                    float disY  = moveY - downY;
                    // Example: with downY at 100 px and 2 dp equal to 6 px on a density-3 screen,
                    // a move to 104 px does nothing and a move to 110 px hides the keyboard again.
                    if(Math.abs(disY) > Tools.dp2Px(ECabOrderDetailActivity.this, 2)){
                        Tools.hideKeyBoard(mContext);
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    Tools.hideKeyBoard(mContext);
                    break;
            }
            // Returning false leaves the event unconsumed, so the ScrollView still receives it and
            // scrolls.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        Log.d(TAG, "onCreate: debug");
        setContentView(R.layout.activity_ecab_order_detail);
        // initView must run before getIntentData because every state handler writes into the title
        // view looked up there.
        initView();
        getIntentData();
    }

    public void initView(){
        title = (TextView) findViewById(com.dorlanor.R.id.top_bar_title);
        ScrollView scrollView = (ScrollView) findViewById(com.dorlanor.R.id.scrollView);
        scrollView.setOnTouchListener(listTouchListener);
    }

    /**
     * Used for cancelled orders; it does nothing for a null bean, otherwise it fills the driver
     * and route panels and reveals the cancel notice.
     */
    private void showCancelView(ECabOrderBean mEcabOrderBean){
        if(mEcabOrderBean != null){
            showDriverView(mEcabOrderBean);
            showDepDesView(mEcabOrderBean);
            cancelView = findViewById(com.dorlanor.R.id.cancel_view);
            cancelView.setVisibility(View.VISIBLE);
        }
    }

    private void showDriverView(ECabOrderBean mEcabOrderBean){
        driverInfoView = findViewById(R.id.driver_info_view);
        driverInfoView.setOnClickListener(this);
        carBrand = (TextView) driverInfoView.findViewById(R.id.car_brand);
        carColor = (TextView) driverInfoView.findViewById(R.id.car_color);
        driverStarRatingBar = (RatingBar) driverInfoView.findViewById(R.id.show_star);
        driverScoreTv = (TextView) driverInfoView.findViewById(R.id.score_tv);
        driverLicensePlateTv = (TextView) driverInfoView.findViewById(R.id.license_plate_tv);
        driverCarryPassCountTv = (TextView) driverInfoView.findViewById(R.id.carry_passenger_count_tv);
        // The phone counts as missing when it is null, empty or the literal text "null"; then the
        // call and SMS rows are hidden, otherwise this activity receives their clicks.
        if(mEcabOrderBean.getDriverPhone()==null||
                TextUtils.isEmpty(mEcabOrderBean.getDriverPhone())||
                mEcabOrderBean.getDriverPhone().equals("null")){
            driverInfoView.findViewById(R.id.rl_call).setVisibility(View.GONE);
            driverInfoView.findViewById(R.id.rl_send_msg).setVisibility(View.GONE);
        }else{
            driverInfoView.findViewById(R.id.rl_call).setOnClickListener(this);
            driverInfoView.findViewById(R.id.rl_send_msg).setOnClickListener(this);
        }
        // The guard checks the activity's order field while the text comes from the passed bean;
        // brand and colour codes are turned into display strings by ECabUtils.
        if(eCabOrderBean != null){
            driverLicensePlateTv.setText(mEcabOrderBean.getCarRegistration());
            String carColorStr = ECabUtils.getECabCarColor(mContext, mEcabOrderBean.getCarColor());
            String carBrandStr = ECabUtils.getECabCarBrand(mContext, mEcabOrderBean.getCarBrand());
            carBrand.setText(carBrandStr);
            carColor.setText(carColorStr);
        }
    }

    /**
     * Shows the departure and destination addresses of the order.
     * @param eCabOrderBean
     */
    public void showDepDesView(ECabOrderBean eCabOrderBean){
        if(eCabOrderBean != null){
            startEndLayout = findViewById(R.id.start_end_layout);
            startEndLayout.setVisibility(View.VISIBLE);
            startPos = (TextView) findViewById(R.id.depatture_adress_tv);
            endPos = (TextView) findViewById(R.id.destination_adress_tv);
            // Each address is built as number, space, street, hyphen, city, e.g. "12 Rue
            // Haute-Lyon"; a null part shows as the text "null" because Java string concatenation
            // prints it that way.
            String startPosStr = eCabOrderBean.getDepStreetNum() +" "+eCabOrderBean.getDepStreetName()
                    +"-"+eCabOrderBean.getDepCity();
            String endPosStr = eCabOrderBean.getDesStreetNum() + " " + eCabOrderBean.getDesStreetName()
                    + "-" + eCabOrderBean.getDesCity();
            startPos.setText(startPosStr);
            endPos.setText(endPosStr);
        }
    }

    public void getIntentData() {
        // Expects the launching intent to carry the order under "eCabOrderBean" with its state
        // set, since the order is dereferenced at once and a switch on a null String throws
        // NullPointerException.
        eCabOrderBean = (ECabOrderBean) getIntent().getSerializableExtra("eCabOrderBean");
        // For PAYED and any state not listed, the title and panels are left as the layout inflated
        // them.
        switch (eCabOrderBean.geteCabOrderState()){
            case "NOT_CREATE":
                showDepDesView(eCabOrderBean);
                title.setText(mContext.getString(com.dorlanor.R.string.sSubmitOrder));
                showSubmitView(eCabOrderBean);
                break;
            case "PAYED":
                break;
            case "CANCELED":
                showDepDesView(eCabOrderBean);
                title.setText(mContext.getString(com.dorlanor.R.string.sCanceled));
                showCancelView(eCabOrderBean);
                // showCancelView has just assigned driverInfoView, so for a cancelled order the
                // driver panel is filled and then hidden.
                if(driverInfoView != null){
                    driverInfoView.setVisibility(View.GONE);
                }
                break;
            case "FINISHED":
                title.setText(mContext.getString(com.dorlanor.R.string.sAssessDriver));
                showDriverView(eCabOrderBean);
                showSendEvaView(eCabOrderBean);
                break;
            case "COMMENTED":
                title.setText(mContext.getString(com.dorlanor.R.string.sCompleted));
                showEvaView(eCabOrderBean);
                break;
        }
    }

    /**
     * Submit screen for an order not yet created: it shows the fare, lets the passenger pick a
     * rating, and hides the driver panel. It also turns the complain text into a cancel link
     * handled by OrderLogic; the search button then pre-pays in onClick.
     */
    private void showSubmitView(final ECabOrderBean eCabOrderBean){
        searchBtn = findViewById(R.id.search_btn);
        searchBtn.setOnClickListener(this);
        searchBtn.setVisibility(View.VISIBLE);
        showOrderMoney = (TextView) findViewById(R.id.show_order_money);
        selectRatingBar = (RatingBar)findViewById(R.id.select_rating_bar);
        // The bar allows whole stars from 0 to 5, and onRatingChanged lifts 0 to 1.
        selectRatingBar.setMax(5);
        selectRatingBar.setStepSize(1);  //最小移动量
        selectRatingBar.setOnRatingBarChangeListener(this);
        showPayInfo = (TextView) findViewById(R.id.show_pay_info_text);
        orderCountView = findViewById(R.id.order_count_view);
        orderCountView.setVisibility(View.VISIBLE);
        findViewById(R.id.driver_info_view).setVisibility(View.GONE);
        // The complain view is reused here as the cancel link, relabelled with the cancel string.
        TextView cancelText = (TextView) findViewById(R.id.complain);
        cancelText.setText(mContext.getString(com.dorlanor.R.string.sCancel));
        cancelText.setVisibility(View.VISIBLE);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderLogic.cancelECalOrder(mContext,eCabOrderBean);
            }
        });
        if(eCabOrderBean != null){
            showPayInfo.setText(mContext.getString(com.dorlanor.R.string.sSuccessPayment));
            // The shown fare is what Tools.operFloat returns for the fare amount with "0" and the
            // add operation, followed by a yen sign.
            String orderPrice = Tools.operFloat(eCabOrderBean.getFareAmount(), "0", CommonConstant.FLOATADD);
            showOrderMoney.setText(orderPrice + "￥");
        }
    }

    /**
     * Rating form for a finished ride. This is the only method that assigns textEdit, so onClick
     * posts a comment only after this one has run.
     */
    private void showSendEvaView(ECabOrderBean eCabOrerBean){
        evaView = findViewById(R.id.eva_text_container);
        evaView.setVisibility(View.VISIBLE);
        findViewById(R.id.rating_bar).setVisibility(View.VISIBLE);
        textEdit = (EditText) findViewById(R.id.text_edit);
        evaView = findViewById(R.id.eva_text_container);
        evaView.setVisibility(View.VISIBLE);
        ratingView = findViewById(R.id.rating_bar);
        searchBtn = findViewById(R.id.search_btn);
        searchBtn.setOnClickListener(this);
        searchBtn.setVisibility(View.VISIBLE);
        orderCountView = findViewById(R.id.order_count_view);
        orderCountView.setVisibility(View.VISIBLE);
        showPayInfo = (TextView) findViewById(R.id.show_pay_info_text);
        showOrderMoney = (TextView) findViewById(R.id.show_order_money);
        selectRatingBar = (RatingBar) findViewById(R.id.select_rating_bar);
        selectRatingBar.setMax(5);
        selectRatingBar.setStepSize(1);  //最小移动量
        selectRatingBar.setOnRatingBarChangeListener(this);
        if(eCabOrerBean != null){
            showPayInfo.setText(mContext.getString(com.dorlanor.R.string.sSuccessPayment));
            String orderPrice = Tools.operFloat(eCabOrerBean.getFareAmount(), "0", CommonConstant.FLOATADD);
            showOrderMoney.setText(orderPrice+ "¥");
        }
    }

    /**
     * Read-only view of a comment already sent. The bar is made an indicator so the user cannot
     * change it, and no rating listener is attached here. The comment text and grade arrive later
     * from the server.
     */
    private void showEvaView(final ECabOrderBean eCabOrderBean) {
        evaView = findViewById(R.id.eva_model);
        evaView.setVisibility(View.VISIBLE);
        findViewById(R.id.rating_bar).setVisibility(View.VISIBLE);
        TextView showEva = (TextView) findViewById(R.id.show_eva);
        showEva.setVisibility(View.VISIBLE);
        ratingView = findViewById(R.id.rating_bar);
        ratingView.setVisibility(View.VISIBLE);
        selectRatingBar = (RatingBar) findViewById(R.id.select_rating_bar);
        selectRatingBar.setStepSize(1);
        selectRatingBar.setIsIndicator(true);
        orderCountView = findViewById(R.id.order_count_view);
        orderCountView.setVisibility(View.VISIBLE);
        showPayInfo = (TextView) findViewById(R.id.show_pay_info_text);
        showOrderMoney = (TextView) findViewById(R.id.show_order_money);
        selectRatingBar = (RatingBar) findViewById(R.id.select_rating_bar);
        selectRatingBar.setMax(5);
        selectRatingBar.setStepSize(1);  //最小移动量
        if(eCabOrderBean != null){
            showPayInfo.setText(mContext.getString(com.dorlanor.R.string.sSuccessPayment));
            String orderPrice = Tools.operFloat(eCabOrderBean.getFareAmount(), "0", CommonConstant.FLOATADD);
            showOrderMoney.setText(orderPrice+ "¥");
        }
        showDriverView(eCabOrderBean);
        long userId = SettingUtil.getInstance().getUserId();
        // The request is keyed on the ride reference, the user id stored in settings and the
        // driver id sent as a string.
        HttpServicesImp.getInstance().getECabOrderComment(eCabOrderBean.getRideReference(), userId, "" + eCabOrderBean.getDriverId(), new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                Log.d(TAG, "onSuccess: -->"+result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Expects a body like {"root":[{"content":"...","grade":4}]}; only the first
                    // entry is used, and an absent or empty array leaves the views as they are. A
                    // missing grade reads as 0 through optInt, and any exception while parsing is
                    // caught with the views unchanged.
                    JSONArray jsonArray = jsonObject.optJSONArray("root");
                    if(jsonArray != null){
                        if(jsonArray.length()>0){
                            JSONObject childObject = (JSONObject)jsonArray.get(0);
                            String content = childObject.optString("content");
                            showEva.setText(content);
                            int grade = childObject.optInt("grade");
                            selectRatingBar.setRating(grade);
                        }
                    }
                }catch (Exception E1){

                }
            }

            @Override
            public void onFailure(HttpException error, String result) {
                Log.d(TAG, "onFailure: -->"+result);
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.search_btn:
                // The same button serves two states: NOT_CREATE pre-pays and opens the next
                // screen, any other state posts a comment.
                if(eCabOrderBean.geteCabOrderState().equals("NOT_CREATE")){
                    // The progress dialog is dismissed in both callbacks, including when the reply
                    // reports no success.
                    DialogShowLogic.showDialog(mContext, mContext.getString(com.dorlanor.R.string.sProcessing), true);
                    HttpServicesImp.getInstance().prePayECabRideSucceed(eCabOrderBean, new HttpServicesImp.HttpRequestCallBack() {
                        @Override
                        public void onSuccess(String result, boolean isSuccess) {
                            DialogShowLogic.dimissDialog();
                            if(isSuccess){
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // optString yields an empty string for a missing key, so
                                    // absent IDs are stored as "". The bean is switched to PAYED
                                    // before it is handed to the next screen.
                                    eCabOrderBean.setOrderID(jsonObject.optString("orderID"));
                                    eCabOrderBean.setRideReference(jsonObject.optString("rideReference"));
                                    String rideReferencePartner = jsonObject.optString("rideReferencePartner");
                                    eCabOrderBean.setRideReferencePartner(rideReferencePartner);
                                    eCabOrderBean.seteCabOrderState("PAYED");
                                    String orderID = jsonObject.optString("orderID");
                                    eCabOrderBean.setOrderID(orderID);
                                    Intent intent = new Intent(mContext, ECabReceiveOrderInfoActivity.class);
                                    intent.putExtra("eCabOrderBean", eCabOrderBean);
                                    mContext.startActivity(intent);
                                    // finish closes this screen so that going back from the next
                                    // one does not return to the submit form.
                                    finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else{
                                Tools.showToast(mContext.getString(com.dorlanor.R.string.sAlertSubmitOrderFail));
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String result) {
                            DialogShowLogic.dimissDialog();
                            Tools.showToast(mContext.getString(com.dorlanor.R.string.sAlertSubmitOrderFail));
                        }
                    });
                }else {
                    // textEdit is set only by showSendEvaView, so in other non-submit states a
                    // press does nothing.
                    if(textEdit != null){
                        String eva = textEdit.getText().toString().trim();
                        DialogShowLogic.showDialog(mContext, mContext.getString(com.dorlanor.R.string.sProcessing), true);
                        // The float rating is truncated to an int, e.g. 4.0 becomes 4; whole-star
                        // steps keep it integral anyway.
                        OrderLogic.addECabOrderComment(mContext,
                                eCabOrderBean, (int)rating, eva, new HttpServicesImp.HttpRequestCallBack() {
                                    @Override
                                    public void onSuccess(String result, boolean isSuccess) {
                                        DialogShowLogic.dimissDialog();
                                        // The screen closes only when isSuccess is true;
                                        // otherwise the send failure is shown.
                                        if(isSuccess){
                                            finish();
                                        }else{
                                            Tools.showToast(com.dorlanor.R.string.sSendFail);
                                        }
                                    }

                                    @Override
                                    public void onFailure(HttpException error, String result) {
                                        DialogShowLogic.dimissDialog();
                                        Tools.showToast(com.dorlanor.R.string.sSendFail);
                                    }
                                });
                    }

                }
                break;
            case R.id.driver_info_view:
                // Tapping the driver panel opens the comment list for this order, passing the same
                // bean.
                Intent intent = new Intent(this, ECabCommentListActivity.class);
                intent.putExtra("eCabOrderBean", eCabOrderBean);
                mContext.startActivity(intent);
                break;
            case R.id.rl_send_msg:
                // The phone is checked again here; the rows are clickable only when showDriverView
                // found a number.
                if(eCabOrderBean!=null && !TextUtils.isEmpty(eCabOrderBean.getDriverPhone())){
                    PhoneUtils.sendSMS(mContext,eCabOrderBean.getDriverPhone());
                }
                break;
            case R.id.rl_call:
                if(eCabOrderBean!=null && !TextUtils.isEmpty(eCabOrderBean.getDriverPhone())){
                    PhoneUtils.callPhoneNumber(mContext,eCabOrderBean.getDriverPhone());
                }

                break;

        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float lastRating, boolean fromUser) {
        // Reads from the bar passed in; only selectRatingBar registers this listener.
        rating = ratingBar.getRating();
        // A drag to zero stars is pushed back to one star, so the bar never rests at zero.
        if(rating == 0){
            selectRatingBar.setRating(1);
        }
    }
}
