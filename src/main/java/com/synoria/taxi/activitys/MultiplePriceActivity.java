package com.synoria.taxi.activitys;

import android.os.Bundle;
import android.view.View;

import com.synoria.taxi.bean.MultiplePriceEvent;
import com.synoria.taxi.bean.ProductDetail;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The price editor opened on its multiple-price tab. The prices sent are returned as the result
 * ("productDetails") and posted as a MultiplePriceEvent, for the product editor that opened the
 * single-price screen before this one.
 */
public class MultiplePriceActivity extends ProductOptionActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A List must be under "productDetails" before super.onCreate builds the screen. A missing
		// value or one of another type is replaced by an empty list.
		if (!(getIntent().getSerializableExtra("productDetails") instanceof List)) {
			getIntent().putExtra("productDetails", new ArrayList<ProductDetail>());
		}
		super.onCreate(savedInstanceState);
		// Tab 1 is the multiple-price tab.
		setCurrItem(1);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// ProductOptionActivity finishes only once the prices were accepted and put in the intent.
		if (v.getId() == com.dorlanor.R.id.send_btn && isFinishing()) {
			List<ProductDetail> details = (List<ProductDetail>) getIntent().getSerializableExtra("productDetails");
			// Read after super.onClick, so the event carries the list the base screen accepted.
			EventBus.getDefault().post(new MultiplePriceEvent(details));
		}
	}
}
