/*
 * Shows the fare for a ride order handed over in the launching Intent, and lets the user pay it by
 * WeChat, Alipay or cash, or cancel the order. On creation it shows the fare from the Intent, then
 * asks the server for the ride and refreshes the bean's car, driver, fare, currency, state and id
 * fields and the shown amount. Each payment path builds its request from the shared bean through
 * getOrderBean. A wallet payment that reports result 3 goes on to submitOrder, which records the
 * payment on the server and opens the next screen. The bean is the state that every callback reads
 * and updates, and it is passed on to the next activity.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.common.utils.CommonConstant;
import com.synoria.buz.R;
import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.bean.NewOrderBean;
import com.synoria.taxi.bean.NewOrderInfoBean;
import com.synoria.taxi.ecabbean.ECabOrderBean;
import com.synoria.taxi.logic.OrderLogic;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.NoDoubleClickUtils;
import com.synoria.utils.PayUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.lidroid.xutils.exception.HttpException;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ECabPayActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "!!ECabPayActivity";
    private TextView payAmount;
    private Context mContext;
    // when set, orders are charged a fixed amount of 0.01
    private boolean bTest = false;
    /**
     * Order read from the Intent extra "eCabOrderBean"; the server callbacks update it in place
     * and pass it on as the extra of the next activity.
     */
    private ECabOrderBean eCabOrderBean;
    private TextView currencyText;
    /**
     * Hidden or shown by the layout at first; after a failed submitOrder the wallet buttons are
     * hidden and this is shown, so the only action left is submitting again without paying again.
     */
    private View submitBtn;
    private View aliPay;
    private View weChatPay;

    @Override
    protected void onCreate( Bundle savedInstanceState )
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecab__pay);
        mContext = this;

        // Must run before the bean is read below, since it is the only place the bean is assigned.
        getIntentData();
        TextView textView = (TextView)findViewById(com.dorlanor.R.id.top_bar_title);
        textView.setText(mContext.getString(com.dorlanor.R.string.sPayment));
        weChatPay = findViewById(R.id.wechatpay);
        weChatPay.setOnClickListener(this);
        aliPay = findViewById(R.id.alipay);
        aliPay.setOnClickListener(this);
        findViewById(R.id.in_cash_btn).setOnClickListener(this);

        findViewById(R.id.cancel_order_text).setOnClickListener(this);

        payAmount = (TextView) findViewById(R.id.enter_pay);
        currencyText = (TextView) findViewById(R.id.currency_text);

        submitBtn = findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(this);

        // Adds zero to the fare string through Tools.operFloat to get the amount text; the same
        // step runs again once the server reply brings the current fare.
        String strAmount = Tools.operFloat(eCabOrderBean.getFareAmount(), "0",CommonConstant.FLOATADD);
        payAmount.setText(strAmount);
        if(eCabOrderBean != null){
            // Looks up the ride by user id and ride reference; only a reply with isSuccess true
            // changes anything, and a failed request keeps the fare from the Intent on screen.
            HttpServicesImp.getInstance().queryECabRide(eCabOrderBean.getUserId(), eCabOrderBean.getRideReference(),
                new HttpServicesImp.HttpRequestCallBack() {
                    @Override
                    public void onSuccess(String result, boolean isSuccess) {
                        if(isSuccess){
                            try{
                                JSONObject jsonObject = new JSONObject(result);
                                JSONObject rideObj = jsonObject.optJSONObject("ride");
                                String state = rideObj.optString("state");
                                // The server's state string is turned into the app's own order
                                // state by OrderLogic before it is stored on the bean.
                                String orderState = OrderLogic.getECabOrderState(state);
                                String carBrand = rideObj.optString("carBrand");
                                String carColor = rideObj.optString("carColor");
                                String carId = rideObj.optString("carID");
                                String driverPhote = rideObj.optString("driverPhone");
                                String driverId = rideObj.optString("driverId");
                                String fareAmount = rideObj.optString("fareAmount");
                                String currency = rideObj.optString("currency");
                                // optLong yields 0 when "oid" is absent; this value later becomes
                                // the order line id in getOrderBean.
                                long oid = rideObj.optLong("oid");
                                eCabOrderBean.setOid(oid);
                                eCabOrderBean.setCurrency(currency);
                                eCabOrderBean.setFareAmount(fareAmount);
                                eCabOrderBean.seteCabOrderState(orderState);
                                eCabOrderBean.setCarBrand(carBrand);
                                eCabOrderBean.setCarColor(carColor);
                                eCabOrderBean.setCarId(carId);
                                eCabOrderBean.setDriverPhone(driverPhote);
                                eCabOrderBean.setDriverId(driverId);

                                // Redisplays the amount so the screen shows the fare from the
                                // server rather than the one from the Intent.
                                String strAmount = Tools.operFloat(eCabOrderBean.getFareAmount(), "0",CommonConstant.FLOATADD);
                                payAmount.setText(strAmount);
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    @Override
                    public void onFailure(HttpException exception, String result) {

                    }
                });
        }
	}

    /**
     * getSerializableExtra returns null when the caller did not put the "eCabOrderBean" extra.
     */
    public void getIntentData() {
        Intent mIntent = getIntent();
        eCabOrderBean = (ECabOrderBean) mIntent.getSerializableExtra("eCabOrderBean");
    }

    /**
     * Builds the payment request for all three payment paths: one top-level record plus one order
     * line, both in CNY and typed "Ecab". Amounts come from the bean's fare unless bTest is set.
     * For example, a fare of "25.50" puts 25.50 into both total and receipt at both levels, with
     * the line id taken from the bean's oid. The user id comes from SettingUtil, not from the
     * bean.
     */
    public NewOrderInfoBean getOrderBean(){
        long userId = SettingUtil.getInstance().getUserId();
        NewOrderInfoBean wxInfoBean = new NewOrderInfoBean();
        wxInfoBean.setCurrency("CNY");
        if(!bTest){
            wxInfoBean.setReceiptAmount(eCabOrderBean.getFareAmount());
            wxInfoBean.setTotalAmount(eCabOrderBean.getFareAmount());
        }else {
            wxInfoBean.setReceiptAmount("0.01");
            wxInfoBean.setTotalAmount("0.01");
        }
        // The list holds a single line for this ride, so its amounts match the top-level totals.
        List<NewOrderBean> orderBeanList = new LinkedList<NewOrderBean>();
        NewOrderBean orderBean = new NewOrderBean();
        orderBean.setCurrency("CNY");
        if(!bTest){
            orderBean.setTotalAmount(eCabOrderBean.getFareAmount());
            orderBean.setReceiptAmount(eCabOrderBean.getFareAmount());
        }else {
            orderBean.setTotalAmount("0.01");
            orderBean.setReceiptAmount("0.01");
        }
        orderBean.setId(eCabOrderBean.getOid());
        orderBean.setOrderType("Ecab");
        orderBeanList.add(orderBean);
        wxInfoBean.setList(orderBeanList);
        wxInfoBean.setUserId(userId);
        wxInfoBean.setOrderType("Ecab");
        return wxInfoBean;
    }

    @Override
    public void onClick( View v )
	{
		switch (v.getId()) {
            case R.id.cancel_order_text:
                // Cancellation is left entirely to OrderLogic, which receives this activity and
                // the current bean.
                OrderLogic.cancelECalOrder(this, eCabOrderBean);
                break;
            case R.id.wechatpay:
                // Only the WeChat path is guarded by NoDoubleClickUtils, so a quick second tap
                // does not start a second payment.
                if(!NoDoubleClickUtils.isDoubleClick()){
                    DialogShowLogic.showDialog(mContext, mContext.getString(com.dorlanor.R.string.sProcessing), true);
                    NewOrderInfoBean wxOrderInfoBean = getOrderBean();
                    PayUtils.pay(mContext, 4, wxOrderInfoBean, new PayUtils.PayCallBack() {
                        @Override
                        public void payResult(int total, int result) {
                            // The progress dialog is closed before the result is checked, so it is
                            // gone in every outcome.
                            DialogShowLogic.dimissDialog();
                            Log.i(TAG, "payResult: WeChat-->" + result);
                            // Result 1 shows the no-WeChat message, 3 is taken as paid and records
                            // the payment through submitOrder, and any other value shows the
                            // payment failure message.
                            if(result == 1){
                                Tools.showToast(com.dorlanor.R.string.sNoWechat);
                            }else if( result == 3){
                                submitOrder();
                            }else {
                                Tools.showToast(com.dorlanor.R.string.sPaymentFail);
                            }
                        }
                    });

                }
                break;
            // Unlike WeChat, this path has no double-click guard and no separate result 1 case:
            // only result 3 leads to submitOrder.
            case R.id.alipay:
                NewOrderInfoBean newOrderInfoBean = getOrderBean();
                DialogShowLogic.showDialog(mContext, mContext.getString(com.dorlanor.R.string.sProcessing), true);
                PayUtils.pay(mContext, 3, newOrderInfoBean, new PayUtils.PayCallBack() {
                    @Override
                    public void payResult(int total, int result) {
                        DialogShowLogic.dimissDialog();
                        Log.i(TAG, "payResult: AliPay-->" + result);
                        if( result == 3){
                            submitOrder();
                        }else {
                            Tools.showToast(com.dorlanor.R.string.sPaymentFail);
                        }
                    }
                });
                break;
            // Cash payment skips the wallet and submitOrder; the request from getOrderBean goes
            // straight to payEcabByCash.
            case R.id.in_cash_btn:
                DialogShowLogic.showDialog(mContext, mContext.getString(com.dorlanor.R.string.sProcessing), true);
                NewOrderInfoBean cashOrderBean = getOrderBean();
                HttpServicesImp.getInstance().payEcabByCash(cashOrderBean, new HttpServicesImp.HttpRequestCallBack() {
                    @Override
                    public void onSuccess(String result, boolean isSuccess) {
                        DialogShowLogic.dimissDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String code = jsonObject.optString("code");
                            // Success is judged by the "code" field being "00", not by the
                            // isSuccess flag; on success the bean is marked PAYED and the detail
                            // screen opens, and finish() removes this screen so Back does not
                            // return to it.
                            if(code.equals("00")){
                                Intent mIntent = new Intent(ECabPayActivity.this, ECabOrderDetailActivity.class);
                                eCabOrderBean.seteCabOrderState("PAYED");
                                mIntent.putExtra("eCabOrderBean", eCabOrderBean);
                                mContext.startActivity(mIntent);
                                finish();
                            }else {
                                Tools.showToast(com.dorlanor.R.string.sPaymentFail);
                            }
                        } catch (JSONException e) {
                            Tools.showToast(com.dorlanor.R.string.sPaymentFail);
                            e.printStackTrace();
                        }
                        Log.i(TAG, "onSuccess Cash:-->" + result);
                    }
                    @Override
                    public void onFailure(HttpException exception, String result) {
                        // The dialog shown before the request is closed on the failure path too.
                        DialogShowLogic.dimissDialog();
                        Tools.showToast(com.dorlanor.R.string.sPaymentFail);
                        Log.i(TAG, "onFailure: cash:-->" + result);
                    }
                });
                break;
            case R.id.submit_btn:
                submitOrder();
                break;
            default:
                break;
        }
    }

    /**
     * Called after a wallet payment reports result 3 and from the submit button. It sends the bean
     * to prePayECabRideSucceed; on success it copies orderID, rideReference and
     * rideReferencePartner from the reply into the bean, marks it PAYED and opens
     * ECabReceiveOrderInfoActivity.
     */
    public void submitOrder(){
        DialogShowLogic.showDialog(mContext, mContext.getString(com.dorlanor.R.string.sProcessing), true);
        HttpServicesImp.getInstance().prePayECabRideSucceed(eCabOrderBean,new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                DialogShowLogic.dimissDialog();
                // Each failure branch below (isSuccess false, unparsable reply, request failure)
                // shows the submit-failed message and switches the screen to show only the submit
                // button.
                if(isSuccess){
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String orderId = jsonObject.optString("orderID");
                        String rideReference = jsonObject.optString("rideReference");
                        String rideReferencePartner = jsonObject.optString("rideReferencePartner");
                        eCabOrderBean.setOrderID(orderId);
                        eCabOrderBean.setRideReference(rideReference);
                        eCabOrderBean.setRideReferencePartner(rideReferencePartner);
                        eCabOrderBean.seteCabOrderState("PAYED");
                        Intent mIntent = new Intent(mContext, ECabReceiveOrderInfoActivity.class);
                        mIntent.putExtra("eCabOrderBean", eCabOrderBean);
                        mContext.startActivity(mIntent);
                        finish();
                    } catch (JSONException e) {
                        Tools.showToast(mContext.getString(com.dorlanor.R.string.sAlertSubmitOrderFail));
                        e.printStackTrace();
                        weChatPay.setVisibility(View.INVISIBLE);
                        aliPay.setVisibility(View.INVISIBLE);
                        submitBtn.setVisibility(View.VISIBLE);
                    }
                }else {
                    Tools.showToast(mContext.getString(com.dorlanor.R.string.sAlertSubmitOrderFail));
                    weChatPay.setVisibility(View.INVISIBLE);
                    aliPay.setVisibility(View.INVISIBLE);
                    submitBtn.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onFailure(HttpException exception, String result) {
                DialogShowLogic.dimissDialog();
                Tools.showToast(mContext.getString(com.dorlanor.R.string.sAlertSubmitOrderFail));
                weChatPay.setVisibility(View.INVISIBLE);
                aliPay.setVisibility(View.INVISIBLE);
                submitBtn.setVisibility(View.VISIBLE);
            }
        });

    }


    /**
     * Sets the order state to "PAYED" on the server, using the bean's rideReferencePartner as the
     * order id; it does nothing when no bean was received.
     */
    public void eCabPay() {
        if(eCabOrderBean != null){
            String orderID = eCabOrderBean.getRideReferencePartner();
            HttpServicesImp.getInstance().changeEcabOrderState( orderID, "PAYED", new HttpServicesImp.HttpRequestCallBack() {
                @Override
                public void onSuccess(String result, boolean isSuccess) {
                    Tools.showToast(com.dorlanor.R.string.sPaySuccessfully);
                    finish();
                }
                @Override
                public void onFailure(HttpException exception, String result) {
                    Tools.showToast("Pay Failed");
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
