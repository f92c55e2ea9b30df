/*
 * Lists the cart items held in the static CartUtils state, shows the cart total, and opens
 * checkout from the buy button. When the adapter reports a quantity change, the global item count
 * moves by one and the total text is redrawn from CartUtils.cartPrice. An item whose count reaches
 * zero is dropped from the shared list, and the list is refreshed.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.adapters.CartAdapter;
import com.synoria.map.bean.CartBean;
import com.synoria.utils.CartUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;

import java.math.BigDecimal;

public class ShoppingCartActivity extends BaseActivity implements View.OnClickListener {

	private ListView mListView;
	private CartAdapter adapter;
	private TextView totalPriceTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart);
		initView();
		initData();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.listview);
		TextView title_tv = (TextView) findViewById(com.dorlanor.R.id.top_bar_title);
		title_tv.setText(com.dorlanor.R.string.sShoppingCart);
		findViewById(com.dorlanor.R.id.btnBack).setOnClickListener(this);
		totalPriceTv = (TextView) findViewById(R.id.textview_total_price);
		findViewById(R.id.button_buy).setOnClickListener(this);

		// The initial total comes straight from the shared CartUtils.cartPrice, so it reflects
		// whatever value other code left there.
		Tools.setPrice(this, totalPriceTv, CartUtils.cartPrice, UnitConvert.getCurrentCurrency(), false, true, true);
	}

	private void initData() {
		// The adapter works directly on the shared cartBeanList, so the removal below also changes
		// the list that other screens read.
		adapter = new CartAdapter(this, CartUtils.cartBeanList);
		adapter.setOnCountChangedListener(new CartAdapter.OnCountChangedListener() {
			
			@Override
			public void countChange(CartBean datas, int count, boolean bAdd) {

				// The unit price depends on the item type: type 1 uses getPrice, type 2 uses the
				// display price, and any other type leaves the price at 0.
				float price = 0;
				if (datas.getType() == 1) {
					price = datas.getPrice();
				} else if (datas.getType() == 2) {
					price = datas.getViatorDisplayPrice();
				}

				BigDecimal price_decimal = new BigDecimal(
						Float.toString(price));
				BigDecimal result_decimal = new BigDecimal(
						Float.toString(CartUtils.cartPrice));
				// bAdd gives the direction of the change, and cartCount moves by exactly one per
				// callback.
				if (bAdd) {
					CartUtils.cartCount++;
				} else {
					CartUtils.cartCount--;
				}

				Tools.setPrice(ShoppingCartActivity.this, totalPriceTv, CartUtils.cartPrice, UnitConvert.getCurrentCurrency(), false, true, true);
				// At zero the item leaves the shared list. notifyDataSetChanged is needed because
				// the adapter holds that same list, which has just shrunk.
				if (count == 0) {
					CartUtils.cartBeanList.remove(datas);
					adapter.notifyDataSetChanged();
				}
			}
		});
		mListView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.dorlanor.R.id.btnBack:
			this.finish();
			break;
		case R.id.button_buy:
			startActivity(new Intent(this, CheckOutActivity.class));
			break;

		default:
			break;
		}
	}
}
