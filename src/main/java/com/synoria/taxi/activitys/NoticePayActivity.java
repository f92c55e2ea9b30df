/*
 * Shows the departure and destination of the order passed as the "orderBean" extra, with one pay
 * button. Tapping it sends the driver's payment through PaymentLogic.driverPayForTakeOrder. On a
 * successful reply the same order goes to DriverOperMapActivity and this screen closes. A reply
 * with isSuccess false, or a failed request, leaves the screen open with nothing shown, so the
 * button can be tapped again.
 */
package com.synoria.taxi.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.map.BaseActivity;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.logic.PaymentLogic;
import com.synoria.utils.HttpServicesImp;
import com.lidroid.xutils.exception.HttpException;
import com.dorlanor.R;

/**
 * A driver's order in state 10: the order was chosen but the fee for taking it is not paid yet.
 * Paying takes the order (PaymentLogic.driverPayForTakeOrder) and opens it on the driver's map.
 */
public class NoticePayActivity extends BaseActivity {
	/**
	 * Read once in onCreate; without it the screen finishes at once and builds no views.
	 */
	private OrderBean orderBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderBean = (OrderBean) getIntent().getSerializableExtra("orderBean");
		if (orderBean == null) {
			finish();
			return;
		}
		setTitle(R.string.sPay);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// 16 dp converted to pixels, for example 32 px at density 2.0.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		TextView route = new TextView(this);
		// Both addresses are kept in their database string form and converted for display,
		// departure first, then destination after a line break.
		route.setText(CTopWnd.GetAddressFromDBstr(orderBean.getDepAdd()) + "\n" + CTopWnd.GetAddressFromDBstr(orderBean.getDesAdd()));
		layout.addView(route);
		Button payBtn = new Button(this);
		payBtn.setText(R.string.sPayNow);
		payBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PaymentLogic.driverPayForTakeOrder(NoticePayActivity.this, orderBean, new HttpServicesImp.HttpRequestCallBack() {
					@Override
					public void onSuccess(String result, boolean isSuccess) {
						// Only a successful payment moves on; otherwise the user stays here.
						if (isSuccess) {
							Intent intent = new Intent(NoticePayActivity.this, DriverOperMapActivity.class);
							intent.putExtra("orderBean", orderBean);
							startActivity(intent);
							// Finishing after the start means Back from the map does not return to
							// this pay screen.
							finish();
						}
					}

					@Override
					public void onFailure(HttpException exception, String result) {
					}
				});
			}
		});
		layout.addView(payBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
	}
}
