/*
 * Fills the window with a code-built list of three entries (balance, payment mode, bill) and opens
 * the matching screen when an entry is tapped. The tapped position picks the screen class from
 * TARGETS, so the entry texts and the targets are tied together by index.
 */
package com.synoria.taxi.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.synoria.map.BaseActivity;
import com.dorlanor.R;

/**
 * The account screen's "payment": the balance, the payment modes and the bill.
 */
public class MyPaymentActivity extends BaseActivity {
	/**
	 * Indexed by list position, so its order must match the entries array: 0 balance, 1 payment
	 * mode, 2 bill (DriverIncomeInfoActivity).
	 */
	private static final Class<?>[] TARGETS = { BalanceActivity.class, PaymentModeSettingActivity.class, DriverIncomeInfoActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.sPayment);
		ListView listView = new ListView(this);
		String[] entries = { getString(R.string.sAccountBalance), getString(R.string.sPaymentMode), getString(R.string.sBill) };
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, entries));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes TARGETS directly, so each entry must have a class at the same
				// index.
				startActivity(new Intent(MyPaymentActivity.this, TARGETS[position]));
			}
		});
		setContentView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
