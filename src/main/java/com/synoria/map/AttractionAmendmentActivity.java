/*
 * Shows a read-only amendment request screen for an attraction order passed in through the
 * launching Intent. onCreate runs three steps in a fixed order: it reads the order from the
 * Intent, looks up the views, then fills them from the order. The filling step dereferences both
 * the order field and the view fields, so it must come last.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.common.utils.CommonConstant;
import com.synoria.buz.R;
import com.synoria.map.bean.AttractionOrderBean;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.SwipeBackActivity;

public class AttractionAmendmentActivity extends SwipeBackActivity {
    private TextView nameTv;
    private TextView infoTv;
    private TextView requestTitleTv;
    private TextView skipTv;
    private EditText mEditText;
    private TextView giftTv;
    /**
     * Order read from the "AttractionOrderBean" extra; initData assumes it is non-null.
     */
    private AttractionOrderBean bean;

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
        // The extra must be an AttractionOrderBean instance, otherwise this cast throws
        // ClassCastException.
        bean = (AttractionOrderBean) intent.getSerializableExtra("AttractionOrderBean");
    }

    private void initView(){
        TextView topBarTitle = (TextView) findViewById(com.dorlanor.R.id.top_bar_title);
        topBarTitle.setText(com.dorlanor.R.string.sAmendment);
        nameTv = (TextView) findViewById(R.id.amendment_title);
        infoTv = (TextView) findViewById(R.id.order_detail);
        requestTitleTv = (TextView) findViewById(R.id.request_amendment);
        skipTv = (TextView) findViewById(R.id.amendment_policy);
        mEditText = (EditText) findViewById(R.id.edittext);
        giftTv = (TextView) findViewById(com.dorlanor.R.id.textview_boobuz_gift);
    }

    private void initData(){
        nameTv.setText(String.format(getString(com.dorlanor.R.string.sAmendmentRequestFor), bean.getAttractionName()));
        infoTv.setText(bean.getOrderInfo(this));
        requestTitleTv.setText(com.dorlanor.R.string.sRequestAmendment);
        skipTv.setText(String.format(getString(com.dorlanor.R.string.sAmendmentPolicy), "bookings@partner.example"));
        // The gift amount comes from Tools.operFloat applied to the order price, 0.13f and
        // CommonConstant.FLOATMUL. It is formatted in the user's currency from SettingUtil, not in
        // a currency stored on the order.
        String gift = UnitConvert.getShowPriceWithUnit(Tools.operFloat(bean.getPrice(), 0.13f, CommonConstant.FLOATMUL),SettingUtil.getInstance().getCurrency(), false, true);
        giftTv.setText(String.format(getString(com.dorlanor.R.string.sBoobuzGift), gift));
        // The gift line is made visible whatever amount was computed.
        giftTv.setVisibility(View.VISIBLE);
    }
}
