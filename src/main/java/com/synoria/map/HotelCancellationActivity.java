/*
 * Shows the cancellation screen for one booked hotel room and sends its cancellation request. The
 * order and confirmation beans come from the intent and are read without null checks. The screen
 * shows the policy text, a room detail view and an estimated refund. The estimate picks the first
 * or last cancel policy entry by how many hours remain before arrival, and subtracts that entry's
 * penalty from the room's chargeable total. Submitting calls the cancel service with the room's
 * confirmation number and the typed reason, and reports success only for a code-200 reply that
 * carries no error object.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.bean.CancelPolicyInfo;
import com.synoria.map.bean.ExpediaOrderBean;
import com.synoria.map.bean.HotelConfirmationBean;
import com.synoria.map.bean.ItineraryBean;
import com.synoria.map.bean.NightlyRateBean;
import com.synoria.map.bean.RateInfo;
import com.synoria.map.bean.RateInfoBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.HotelOrderRoomDetailView;
import com.synoria.views.SwipeBackActivity;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

import org.json.JSONObject;

public class HotelCancellationActivity extends SwipeBackActivity implements View.OnClickListener{

    private ExpediaOrderBean bean;
    private HotelConfirmationBean hotelConfirmationBean;
    private ItineraryBean itineraryBean;

    private int roomNumber;
    private TextView nameTv;
    private TextView infoTv;

    private TextView requestTitleTv;
    private TextView skipTv;
    private TextView giftTv;
    private TextView refundTv;
    private EditText reasonEt;

    private LinearLayout roomInfoContainerView;
    private View giftLayout;

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viator_amendment);
        mContext = this;
        getIntentData();
        initView();
        initData();
    }

    private void getIntentData(){
        Intent intent = getIntent();
        bean = (ExpediaOrderBean) intent.getSerializableExtra("ExpediaOrderBean");
        hotelConfirmationBean = (HotelConfirmationBean) intent.getSerializableExtra("HotelConfirmationBean");
        itineraryBean = (ItineraryBean) intent.getSerializableExtra("ItineraryBean");
        // Defaults to 1 when the caller sends no room number.
        roomNumber = intent.getIntExtra("roomNumber",1);
    }

    private void initView(){
        ((TextView) findViewById(com.dorlanor.R.id.top_bar_title)).setText(com.dorlanor.R.string.sCancellation);
        nameTv = (TextView) findViewById(R.id.amendment_title);
        infoTv = (TextView) findViewById(R.id.order_detail);
        requestTitleTv = (TextView) findViewById(R.id.request_amendment);
        skipTv = (TextView) findViewById(R.id.amendment_policy);
        giftTv = (TextView) findViewById(com.dorlanor.R.id.textview_boobuz_gift);
        refundTv = (TextView) findViewById(R.id.textview_refunds);

        roomInfoContainerView = (LinearLayout) findViewById(R.id.ll_room_info_container);

        findViewById(R.id.submit).setOnClickListener(this);
        reasonEt = (EditText) findViewById(R.id.edittext);
        giftLayout = findViewById(R.id.layout_boobuz_gift);
        giftLayout.setOnClickListener(this);
    }

    private void initData(){
        nameTv.setText(String.format(getString(com.dorlanor.R.string.sAmendmentRequestFor), bean.getHotelName()));
        requestTitleTv.setText(com.dorlanor.R.string.sCancelPolicy);
        // Any "&amp;" in the policy text is shown as a plain "&".
        String cancellationPolicyStr = bean.getCancellationPolicy().replace("&amp;","&");;
        skipTv.setText(cancellationPolicyStr);

        roomInfoContainerView.addView(new HotelOrderRoomDetailView(mContext,roomNumber, hotelConfirmationBean,
                bean,itineraryBean,false));
        // the refund that the order's cancel policy gives for this room, cancelled now
        if (bean.getCancelPolicyInfoList() != null && bean.getCancelPolicyInfoList().getCancelPolicyInfo().size() > 0) {
            // The arrival date is parsed with the pattern MM/dd/yyyy into milliseconds; the guard
            // above keeps the estimate from reading the last entry of an empty list.
            float refund = estimateRefundAmountWithRoomRateInfo(DateUtils.timeStr2Millisecond(bean.getArrivalDate(), "MM/dd/yyyy"));
            refundTv.setText(UnitConvert.getShowPriceWithUnit(refund, UnitConvert.getCurrencyByStr(bean.getChargeableCurrency()), false, true));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.submit:
                // The loading dialog is dismissed in both callbacks.
                DialogShowLogic.showDialog(mContext,getString(com.dorlanor.R.string.sLoading),false);
                // Cancels the room that was handed in, by its own confirmation number.
                HttpServicesImp.getInstance().cancelExpediaReservation(bean.getOrderId(), "Expedia",hotelConfirmationBean.getConfirmationNumber()
                , reasonEt.getText().toString(), new HttpServicesImp.HttpRequestCallBack() {

                    @Override
                    public void onSuccess(String result, boolean isSuccess) {
                        if (DialogShowLogic.isDialogShowing())
                            DialogShowLogic.dimissDialog();

                        Debuglog.i("cancel", result);
                        // Stays false unless every step below succeeds, so a malformed reply, a
                        // missing HotelRoomCancellationResponse or a JSON parse error all end in
                        // the failure toast.
                        boolean isSuc = false;

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String code = jsonObject.optString("code");
                            if (TextUtils.equals(code, "200")) {
                                // The response field is itself a JSON string and is parsed a
                                // second time.
                                String jsonStr = jsonObject.optString("response");
                                JSONObject obj = new JSONObject(jsonStr);
                                JSONObject retObj = obj.optJSONObject("HotelRoomCancellationResponse");
                                JSONObject errorObj = retObj.optJSONObject("EanWsError");
                                if (errorObj == null) {
                                    isSuc = true;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (isSuc) {
                            Tools.showToast(com.dorlanor.R.string.sAlertCancelSuccess);
                            // Flags the order detail screen to reload; this screen does not finish
                            // here.
                            HotelOrderDetailActivity.needToRefresh = true;
                        } else {
                            Tools.showToast(com.dorlanor.R.string.sAlertCancelFail);
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String responseStr) {
                        Debuglog.i("cancel", responseStr);
                        Tools.showToast(com.dorlanor.R.string.sAlertCancelFail);

                        if (DialogShowLogic.isDialogShowing())
                            DialogShowLogic.dimissDialog();

                    }
                });
            break;
            case R.id.layout_boobuz_gift:
                Tools.jump2BoobuzSharingGiftInstruction(this,false);
                break;
        }
    }

    /**
     * 取消规定里算出的应还的钱
     */
    private float getRefuseMoney(boolean needLast) {
        // needLast picks the last policy entry instead of the first. A positive fixed amount is
        // added either to a percent of the chargeable rate or to a night-based part. Without an
        // amount, a percent applies to the room's chargeable total; otherwise the night-based part
        // alone is used.
        float surchargeTotal = 0.0f, nightlyRateTotal = 0.0f, rate = 0.0f, total = 0.0f;
        List<CancelPolicyInfo> list = bean.getCancelPolicyInfoList().getCancelPolicyInfo();
        if (list.size() == 0) {
            return 0.0f;
        }
        CancelPolicyInfo cancelInfo = null;
        if (needLast)
            cancelInfo = list.get(list.size() - 1);
        else
            cancelInfo = list.get(0);
        if(cancelInfo!=null) {
            RateInfo roomRateInfo = hotelConfirmationBean.getRateInfos();
            RateInfoBean roomRateinfoBean = roomRateInfo.RateInfo.get(0);
            if (cancelInfo.getAmount() > 0) {
                total += cancelInfo.getAmount();
                if (cancelInfo.getPercent() > 0) {
                    total += bean.getChargeableRate() * cancelInfo.getPercent();
                } else if (cancelInfo.getNightCount() > 0) {
                    // Nightly rates are summed only when the policy's night count equals the
                    // number of nightly entries; otherwise rate stays 0.
                    if (cancelInfo.getNightCount() == roomRateInfo.RateInfo.get(0).ChargeableRateInfo.getNightlyRatesPerRoom().NightlyRate.size()) {
                        for (int i = 0; i < cancelInfo.getNightCount(); i++) {
                            NightlyRateBean nightlyRateBean = roomRateInfo.RateInfo.get(0).ChargeableRateInfo.getNightlyRatesPerRoom().NightlyRate.get(i);
                            rate += Float.parseFloat(nightlyRateBean.getRate());
                        }
                    }
                    surchargeTotal = Float.parseFloat(roomRateInfo.RateInfo.get(0).ChargeableRateInfo.getSurchargeTotal());
                    nightlyRateTotal = Float.parseFloat(roomRateInfo.RateInfo.get(0).ChargeableRateInfo.getNightlyRateTotal());
                    // Surcharges are shared out in proportion to the charged nights; for example,
                    // two nights of 100, nightlyRateTotal 200 and surchargeTotal 30 give 200 + 30
                    // × 200 / 200 = 230.
                    total += rate + surchargeTotal * rate / nightlyRateTotal;
                }
            } else if (cancelInfo.getPercent() > 0) {
                // Here the percent is multiplied by the room's chargeable total, whereas the
                // amount branch above multiplies bean.getChargeableRate().
                total = roomRateinfoBean.ChargeableRateInfo.getTotal() * cancelInfo.getPercent();
            } else {
                if (cancelInfo.getNightCount() > 0) {
                    if (cancelInfo.getNightCount() == roomRateinfoBean.ChargeableRateInfo.getNightlyRatesPerRoom().NightlyRate.size()) {
                        for (int i = 0; i < cancelInfo.getNightCount(); i++) {
                            NightlyRateBean nightlyRateBean = roomRateinfoBean.ChargeableRateInfo.getNightlyRatesPerRoom().NightlyRate.get(i);
                            rate += Float.parseFloat(nightlyRateBean.getRate());
                        }
                    }
                    surchargeTotal = Float.parseFloat(roomRateinfoBean.ChargeableRateInfo.getSurchargeTotal());
                    nightlyRateTotal = Float.parseFloat(roomRateinfoBean.ChargeableRateInfo.getNightlyRateTotal());
                    total += rate + surchargeTotal * rate / nightlyRateTotal;
                }
            }
        }
            return total;
    }

    /**
     * 估算应退的钱
     * @param checkInTime 入住时间
     * @return 估算的钱
     */
    float estimateRefundAmountWithRoomRateInfo(long checkInTime){
        // Both the time window and the cancel time come from the last policy entry, so the caller
        // must ensure the list is not empty.
        float amount;
        List<CancelPolicyInfo> list = bean.getCancelPolicyInfoList().getCancelPolicyInfo();
        RateInfo roomRateInfo = hotelConfirmationBean.getRateInfos();
        RateInfoBean roomRateinfoBean = roomRateInfo.RateInfo.get(0);
        long nowtTime = System.currentTimeMillis();
        //seconds
        long diff = (checkInTime-nowtTime)/1000;

        CancelPolicyInfo cancelInfo = list.get(list.size() - 1);
        String cancelTime = cancelInfo.getCancelTime();
        // A cancel time in h:m:s form is added to the gap as seconds; any other form adds nothing.
        String[] hour = cancelTime.split(":");
        if(hour.length==3){
            long plusTime = Integer.parseInt(hour[0])*60*60+Integer.parseInt(hour[1])*60+Integer.parseInt(hour[2]);
            diff += plusTime;
        }
        //hour
        long diffInHour = diff/60/60;

        // Integer division truncates. For example, arrival 50 hours away plus a cancel time of
        // 12:00:00 gives 180000 + 43200 = 223200 seconds, or 62 hours. With startWindowHours 72,
        // the first entry's penalty is used; otherwise the last entry's is.
        if(diffInHour<cancelInfo.getStartWindowHours()) {
            // The refund is the room's chargeable total minus the chosen entry's penalty.
            amount = roomRateinfoBean.ChargeableRateInfo.getTotal()-getRefuseMoney(false);
        }else {
            amount = roomRateinfoBean.ChargeableRateInfo.getTotal()-getRefuseMoney(true);
        }
        return amount;
    }

}
