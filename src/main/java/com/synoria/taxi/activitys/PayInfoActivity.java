/*
 * Shows the static taxi payment information layout and has no logic beyond inflating it.
 */
package com.synoria.taxi.activitys;

import android.os.Bundle;

import com.synoria.buz.R;
import com.synoria.map.BaseActivity;

public class PayInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxi_pay_info);
    }
}
