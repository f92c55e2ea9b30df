/*
 * Lets the user send a free-text amendment or cancellation request for a booked attraction order.
 * Intent extras choose the mode and supply two order objects: the summary object drives the title,
 * the gift amount and the request ids, while the detail object only supplies the info text.
 * initView runs after the extras are read because its title choice already needs isCancel.
 * Submitting posts the text through HttpServicesImp and shows a loading dialog that either
 * callback dismisses. The screen closes only on a "200" reply whose nested response has an empty
 * responseObj.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.common.utils.CommonConstant;
import com.synoria.bean.viator.ViatorOrderDetailBean;
import com.synoria.buz.R;
import com.synoria.map.bean.MyOrderBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.SwipeBackActivity;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class AttractionCancellationActivity extends SwipeBackActivity implements View.OnClickListener {
    private TextView nameTv;
    private TextView infoTv;
    private TextView requestTitleTv;
    private TextView skipTv;
    private TextView giftTv;
    private EditText mEditText;
    private MyOrderBean bean;
    /**
     * Detail object handed over by the calling screen; here it is used only for the order info
     * text.
     */
    private ViatorOrderDetailBean viatorOrderDetailBean;
    /**
     * False when the extra is missing, so the screen defaults to amendment mode; it also selects
     * "CANCEL" or "AMEND" for the request.
     */
    private boolean isCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viator_amendment);

        getIntentData();
        initView();
        initData();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        bean = (MyOrderBean) intent.getSerializableExtra("MyOrderBean");
        viatorOrderDetailBean = (ViatorOrderDetailBean) intent.getSerializableExtra("ViatorOrderDetailBean");
        isCancel = intent.getBooleanExtra("isCancel", false);
    }

    private void initView(){
        TextView topBarTitle = (TextView) findViewById(com.dorlanor.R.id.top_bar_title);
        topBarTitle.setText(isCancel ? com.dorlanor.R.string.sCancellation : com.dorlanor.R.string.sAmendment);
        nameTv = (TextView) findViewById(R.id.amendment_title);
        infoTv = (TextView) findViewById(R.id.order_detail);
        requestTitleTv = (TextView) findViewById(R.id.request_amendment);
        skipTv = (TextView) findViewById(R.id.amendment_policy);
        giftTv = (TextView) findViewById(com.dorlanor.R.id.textview_boobuz_gift);
        mEditText = (EditText) findViewById(R.id.edittext);

        findViewById(R.id.layout_boobuz_gift).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
    }

    private void initData(){
        // Only the first item summary is read; an empty list would throw IndexOutOfBoundsException
        // here.
        nameTv.setText(String.format(getString(com.dorlanor.R.string.sAmendmentRequestFor), bean.getViator().getItemSummaries().get(0).getProductTitle()));
        infoTv.setText(viatorOrderDetailBean.getOrderInfo(this));
        requestTitleTv.setText(isCancel ? com.dorlanor.R.string.sRequestCancellation : com.dorlanor.R.string.sRequestAmendment);
        // Unlike AttractionAmendmentActivity, the gift uses the order's own total price and
        // currency code rather than the user's currency setting. The total is passed with
        // 0.100000024f and FLOATMUL to Tools.operFloat.
        float price = Tools.operFloat(bean.getViator().getTotalPrice(), 0.100000024f, CommonConstant.FLOATMUL);
        int currency = UnitConvert.getCurrencyByStr(bean.getViator().getCurrencyCode());
        String gift = UnitConvert.getShowPriceWithUnit(price, currency, false, true);
        giftTv.setText(String.format(getString(com.dorlanor.R.string.sBoobuzGift), gift));
        giftTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_boobuz_gift:
                Tools.jump2BoobuzGiftInstruction(this, false);
                break;
            case R.id.submit:
                // Empty request text stops here, before any dialog or network call.
                if(TextUtils.isEmpty(mEditText.getText())){
                    Tools.showToast(com.dorlanor.R.string.sAlertContentNotNull);
                    return;
                }
                // The dialog is shown before the request starts, and both callbacks below dismiss
                // it.
                DialogShowLogic.showDialog(this, getString(com.dorlanor.R.string.sLoading), true);
                // The itinerary id and the first item's id identify the booking; the typed text is
                // sent unchanged.
                HttpServicesImp.getInstance().bookMybookingsMsg(bean.getViator().getItineraryId(), bean.getViator().getItemSummaries().get(0).getItemId()
                        ,isCancel ? "CANCEL" : "AMEND", mEditText.getText().toString(),new HttpServicesImp.HttpRequestCallBack() {
                    @Override
                    public void onSuccess(String result, boolean isSuccess) {
                        Debuglog.i("@@@", result);
                        DialogShowLogic.dimissDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String code = jsonObject.optString("code");
                            // The code must equal the string "200", and the "response" value is
                            // itself a JSON string that is parsed a second time. When its
                            // "responseObj" is empty, the "data" message is toasted and the screen
                            // closes, and the return skips the failure toast below.
                            if(TextUtils.equals(code, "200")){
                                JSONObject data = new JSONObject(jsonObject.optString("response"));
                                if(TextUtils.isEmpty(data.optString("responseObj"))){
                                    String msg = data.optString("data");
                                    Tools.showToast(msg);
                                    finish();
                                    return;
                                }
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        Tools.showToast(com.dorlanor.R.string.sFailed);
                    }

                    @Override
                    public void onFailure(HttpException exception, String result) {
                        // On a transport failure the screen stays open with the typed text, so the
                        // user can submit again.
                        Tools.showToast(com.dorlanor.R.string.sFailed);
                        DialogShowLogic.dimissDialog();
                        Debuglog.i("@@@", result);
                    }
                });
                break;
            default:
                break;
        }
    }
}
