/*
 * Shows an "other issue" screen for one attraction order, reusing the amendment layout. The order
 * arrives as a serialized intent extra. onCreate inflates the layout, then reads the order, then
 * binds the views, then fills them. initData needs both the order and the bound views, so that
 * order of calls must be kept. The order's name and info, a policy text and a gift amount are
 * written into the views. The gift amount comes from the order price and the user's currency
 * setting. The question block is made visible, with this activity as its click listener.
 */
package com.synoria.map;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.common.utils.CommonConstant;
import com.synoria.buz.R;
import com.synoria.map.bean.AttractionOrderBean;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.SwipeBackActivity;

public class AttractionOtherIssueActivity extends SwipeBackActivity implements View.OnClickListener {
    private AttractionOrderBean bean;
    private TextView nameTv;
    private TextView infoTv;
    private TextView requestTitleTv;
    private TextView skipTv;
    private TextView giftTv;
    private View otherIssueLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viator_amendment);
        // Must run before initData, which dereferences bean. If the "AttractionOrderBean" extra is
        // absent, bean stays null and initData throws a NullPointerException.
        getIntentData();
        initView();
        initData();
    }

    private void getIntentData(){
        bean = (AttractionOrderBean)getIntent().getSerializableExtra("AttractionOrderBean");
    }

    private void initView(){
        ((TextView)findViewById(com.dorlanor.R.id.top_bar_title)).setText(com.dorlanor.R.string.sOtherIssue);
        nameTv = (TextView)findViewById(R.id.amendment_title);
        infoTv = (TextView)findViewById(R.id.order_detail);
        requestTitleTv =(TextView) findViewById(R.id.request_amendment);
        skipTv = (TextView)findViewById(R.id.amendment_policy);
        // The question block is forced visible here, and clicks on it are routed to this
        // activity's onClick.
        otherIssueLayout = findViewById(R.id.other_issue_question_about);
        otherIssueLayout.setVisibility(View.VISIBLE);
        otherIssueLayout.setOnClickListener(this);
        giftTv = findViewById(com.dorlanor.R.id.textview_boobuz_gift);
    }

    private void initData(){
        nameTv.setText(String.format(getString(com.dorlanor.R.string.sAmendmentRequestFor),bean.getAttractionName()));
        infoTv.setText(bean.getOrderInfo(this));
        requestTitleTv.setText(com.dorlanor.R.string.sOtherIssue);
        skipTv.setText(String.format(getString(com.dorlanor.R.string.sOtherIssuePolicy),"help@vendor.example"));
        // The gift amount is the order price passed to Tools.operFloat with the factor 0.13f and
        // the FLOATMUL operation. It is then formatted with the currency from SettingUtil. The two
        // boolean flags go to UnitConvert unchanged.
        float strOriPrice = Tools.operFloat(bean.getPrice(), 0.13f, CommonConstant.FLOATMUL);
        String curPrice = UnitConvert.getShowPriceWithUnit(strOriPrice, SettingUtil.getInstance().getCurrency(), false, true);
        giftTv.setText(String.format(getString(com.dorlanor.R.string.sBoobuzGift),curPrice));
        // The gift line is made visible only after its text has been set.
        giftTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }
}
