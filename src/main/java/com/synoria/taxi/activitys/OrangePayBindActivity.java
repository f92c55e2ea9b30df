package com.synoria.taxi.activitys;

import com.synoria.map.BaseActivity;

public class OrangePayBindActivity extends BaseActivity {
}
