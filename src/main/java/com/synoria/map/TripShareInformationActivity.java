/*
 * Shows a trip-sharing text from the "tripShareInformation" extra in a CustomUrlTextView under a
 * fixed information title, with the same text bound to its long-press handling.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.common.CommonApplication;
import com.synoria.buz.R;
import com.synoria.tripsharing.bean.TripSharBean;
import com.synoria.views.CustomUrlTextView;
import com.synoria.views.SwipeBackActivity;

public class TripShareInformationActivity extends SwipeBackActivity implements View.OnClickListener {
  private String tripShareInformation;
  private TripSharBean tripSharBean;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_trip_share_information);
    // CommonApplication.mContext is pointed at this activity on each create.
    CommonApplication.mContext = this;
    // getIntentData fills tripShareInformation before initView shows it; without the extra the
    // field stays null.
    getIntentData();
    initView();
  }

  private void initView() {
    TextView titleView = (TextView)this.findViewById(com.dorlanor.R.id.top_bar_title);
    // The title view is null-checked because it may be missing from this layout; the content view
    // is used without a check.
    if (titleView != null) {
      titleView.setText(com.dorlanor.R.string.sInformation);
    }
    CustomUrlTextView content = (CustomUrlTextView)this.findViewById(R.id.information_desc);
    content.setText(tripShareInformation);
    content.setTextLongClick(tripShareInformation);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
  }

  @Override public void onClick(View v) {

  }

  private void getIntentData() {
    Intent intent = this.getIntent();
    if (intent != null) {
      tripShareInformation = intent.getStringExtra("tripShareInformation");
    }
  }
}
