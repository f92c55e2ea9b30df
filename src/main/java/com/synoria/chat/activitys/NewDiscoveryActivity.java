/*
 * Shows places or reviews for one user in a BoobuzPlaceView. The "isReview" extra picks both the
 * title and the mode passed to setUserId, 1 for reviews and 0 for places. The "userId" extra,
 * which is 0 when absent, picks the user.
 */
package com.synoria.chat.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.views.PoiDetailViews.BoobuzPlaceView;
import com.synoria.views.SwipeBackActivity;

public class NewDiscoveryActivity extends SwipeBackActivity {
    private BoobuzPlaceView placeView;
    private boolean isReview;
    private long userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_discovery);
        // Must run before initView and initData, since both read isReview and initData also reads
        // userId.
        getIntentData();
        initView();
        initData();
    }

    private void initView() {
        TextView titleTv = (TextView) findViewById(com.dorlanor.R.id.top_bar_title);
        if (isReview) {
            titleTv.setText(com.dorlanor.R.string.sReviews);
        } else {
            titleTv.setText(com.dorlanor.R.string.sPlaces);
        }
        placeView = (BoobuzPlaceView) findViewById(R.id.placeview);

    }

    private void getIntentData() {
        Intent intent = getIntent();
        isReview = intent.getBooleanExtra("isReview", false);
        userId = intent.getLongExtra("userId", 0);

    }

    private void initData() {
        // The mode comes from the same flag as the title, so the header and the content always
        // agree.
        if (isReview)
            placeView.setUserId(userId, 1);
        else
            placeView.setUserId(userId, 0);
    }
}
