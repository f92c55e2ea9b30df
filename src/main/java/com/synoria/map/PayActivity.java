/*
 * Payment screen for one or more orders passed in as a serialized list. getIntentData adds up the
 * orders' amounts and packs the orders into a single NewOrderInfoBean with the current user id.
 * initView then shows the total and wires two pay buttons. Each button hands the bean to
 * PayUtils.pay with a different pay type and a callback, and a result of 3 opens
 * PublishOrderDetailActivity and closes this screen. onRestart also closes the screen when the
 * application's WeChat callback value is 4.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.taxi.bean.NewOrderBean;
import com.synoria.taxi.bean.NewOrderInfoBean;
import com.synoria.tripsharing.PublishOrderDetailActivity;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PayUtils;
import com.synoria.utils.SettingUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PayActivity extends BaseActivity implements View.OnClickListener {
    private float totalPrice = 0;
    private String currency;
    /**
     * One id per order, in list order.
     */
    private List<Long> idList = new ArrayList<Long>();
    private NewOrderInfoBean orderInfoBean;
    private Context mContext;
    /**
     * onClick ignores taps while this is false, and each payment callback sets it back to true.
     */
    public boolean isOnclic = true;
    String orderType;
    /**
     * Running total kept as a decimal string. It stays null until the first order is read, so an
     * empty list leaves it null.
     */
    String totalAmount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // Must come before initView, which displays totalAmount.
        getIntentData();
        initView();
    }

    @SuppressWarnings("unchecked")
    private void getIntentData() {
        // The "list" extra is required here: without it mList is null and the loop throws.
        List<NewOrderBean> mList = (List<NewOrderBean>) getIntent().getSerializableExtra("list");
        for (int i = 0; i < mList.size(); i++) {
            NewOrderBean newOrderBean = mList.get(i);
            // Each order overwrites these fields, so the last order's currency and type are the
            // ones sent. Amounts are added up into the total.
            currency = newOrderBean.getCurrency();
            orderType = newOrderBean.getOrderType();
            idList.add(newOrderBean.getId());
            String amount = newOrderBean.getTotalAmount();
            // Adding with BigDecimal on the strings avoids float rounding. For example, "12.50"
            // then "7.25" gives "19.75", and toPlainString keeps it out of exponent form. Each
            // amount must parse as a decimal, or a NumberFormatException is thrown.
            totalAmount = totalAmount == null ? amount
                    : new BigDecimal(totalAmount).add(new BigDecimal(amount)).toPlainString();
        }
        orderInfoBean = new NewOrderInfoBean();
        orderInfoBean.setCurrency(currency);
        orderInfoBean.setList(mList);
        orderInfoBean.setOrderType(orderType);
        orderInfoBean.setUserId(SettingUtil.getInstance().getUserId());
        orderInfoBean.setTotalAmount(totalAmount);
        // The receipt amount is set to the same summed total.
        orderInfoBean.setReceiptAmount(totalAmount);


    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On coming back to this screen, it closes itself instead of showing again when the
        // application-wide WeChat callback value is 4.
        if (SynoriaApplication.getWxCallBack() == 4) {
            finish();
        }
    }


    private void initView() {
        findViewById(R.id.textview_ali).setOnClickListener(this);
        findViewById(R.id.textview_wechat).setOnClickListener(this);
        TextView titleTv = (TextView) findViewById(com.dorlanor.R.id.top_bar_title);
        titleTv.setText(com.dorlanor.R.string.sPayment);
        TextView totalPriceTv = (TextView) findViewById(R.id.textview_price_des);
        // Shows the summed string as is, with no currency or formatting; a null total from an
        // empty list shows as empty text.
        totalPriceTv.setText(totalAmount);

    }

    @Override
    public void onClick(View v) {
        if (isOnclic) {
            switch (v.getId()) {
                case R.id.textview_wechat:
                    // The WeChat button passes pay type 4 along with the combined order bean.
                    PayUtils.pay(PayActivity.this, 4, orderInfoBean, new PayUtils.PayCallBack() {
                        @Override
                        public void payResult(int payType, int result) {
                            Debuglog.i("sddsd", payType + "," + result);
                            PayActivity.this.isOnclic = true;
                            // result 3: payment succeeded, show the order details
                            if (result == 3) {
                                // The detail screen gets "type" set to "pay" through the bundle
                                // and "pushType" set to "nopush". finish() then removes this
                                // payment screen, so Back does not return to it.
                                Intent mIntent = new Intent(PayActivity.this, PublishOrderDetailActivity.class);
                                Bundle bundle=new Bundle();
                                bundle.putString("type","pay");
                                mIntent.putExtras(bundle);
                                mIntent.putExtra("pushType","nopush");
                                startActivity(mIntent);
                                finish();
                            }
                        }
                    });
                    break;
                case R.id.textview_ali:
                    // The Alipay button passes pay type 3. Its callback is the same as the WeChat
                    // one apart from logging, and the two extras use distinct keys, so the order
                    // in which they are added does not change the intent.
                    PayUtils.pay(PayActivity.this, 3, orderInfoBean, new PayUtils.PayCallBack() {
                        @Override
                        public void payResult(int payType, int result) {
                            PayActivity.this.isOnclic = true;
                            if (result == 3) {
                                Intent mIntent = new Intent(PayActivity.this, PublishOrderDetailActivity.class);
                                Bundle bundle=new Bundle();
                                bundle.putString("type","pay");
                                mIntent.putExtra("pushType","nopush");
                                mIntent.putExtras(bundle);
                                startActivity(mIntent);
                                finish();
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

}
