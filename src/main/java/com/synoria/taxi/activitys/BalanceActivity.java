/*
 * Shows the signed-in user's account balance and opens ChargeActivity from either of two rows, one
 * for topping up and one for withdrawing. The balance is read from PaymentOperDb on every resume,
 * not once at creation.
 */
package com.synoria.taxi.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.db.PaymentOperDb;
import com.synoria.utils.SettingUtil;
import com.synoria.views.SwipeBackActivity;

public class BalanceActivity extends SwipeBackActivity implements View.OnClickListener {
    private View chargeLayout, getMoneyLayout, accountLayout;
    private TextView balanceTextView;
    private TextView topTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_layout);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on each resume, so the figure is current again after returning from
        // ChargeActivity.
        long userId = SettingUtil.getInstance().getUserId();
        float balance = PaymentOperDb.getInstance().getBalance(userId);
        // Concatenating with an empty string uses the default float text, so 12.5f shows as "12.5"
        // and 20f as "20.0".
        balanceTextView.setText("" + balance);
    }

    private void initView() {
        topTitle = (TextView) findViewById(com.dorlanor.R.id.top_bar_title);
        topTitle.setText(com.dorlanor.R.string.sAccountBalance);
        chargeLayout = findViewById(R.id.charge_layout);
        chargeLayout.setOnClickListener(this);
        getMoneyLayout = findViewById(R.id.get_money);
        getMoneyLayout.setOnClickListener(this);
        balanceTextView = (TextView) findViewById(R.id.txt_balance);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.charge_layout:
                intent = new Intent();
                intent.setClass(this, ChargeActivity.class);
                // The same screen serves both rows, and this flag chooses the mode: true here for
                // the charge row, false below for the get-money row.
                intent.putExtra("isCharge", true);
                startActivity(intent);
                break;
            case R.id.get_money:
                intent = new Intent();
                intent.setClass(this, ChargeActivity.class);
                intent.putExtra("isCharge", false);
                startActivity(intent);
                break;
        }
    }
}
