/*
 * Builds a one-field form in code for an account number. On submit, the number is stored in the
 * local database for the current user under the style taken from the intent. An empty entry, or a
 * number already stored for that user and style, is refused with a toast and the screen stays
 * open. With isSelect the caller also gets the new account back as a DefaultPaymentModeBean;
 * otherwise the screen only closes.
 */
package com.synoria.taxi.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.synoria.db.PaymentOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.taxi.bean.DefaultPaymentModeBean;
import com.synoria.taxi.bean.OrangePayBean;
import com.synoria.utils.SettingUtil;
import com.dorlanor.R;

/**
 * Binds a payment account (style 8 Orange Cash, 5 PayPal) to the user: the account number is kept
 * in the local database. With isSelect the new account comes back as the "payment" result.
 */
public class OrangePayBindActivity extends BaseActivity {
	private int style;
	private boolean isSelect;
	private EditText accountEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Style defaults to 8 when the caller passes none; any style other than 5 gets the Orange
		// Cash title.
		style = getIntent().getIntExtra("style", 8);
		isSelect = getIntent().getBooleanExtra("isSelect", false);
		setTitle(style == 5 ? R.string.sPaypal : R.string.sOrangeCash);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		accountEt = new EditText(this);
		accountEt.setHint(R.string.sAccountNumber);
		accountEt.setSingleLine(true);
		layout.addView(accountEt, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Button submit = new Button(this);
		submit.setText(R.string.sSubmit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bind();
			}
		});
		layout.addView(submit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
	}

	private void bind() {
		// The text is trimmed, so an entry of only spaces counts as empty.
		String accountNumber = accountEt.getText().toString().trim();
		if (TextUtils.isEmpty(accountNumber)) {
			Toast.makeText(this, getString(R.string.sPleaseEnter, getString(R.string.sAccountNumber)), Toast.LENGTH_SHORT).show();
			return;
		}
		long userId = SettingUtil.getInstance().getUserId();
		// The duplicate check uses user, style and number together, so the same number under a
		// different style is still added.
		if (PaymentOperDb.getInstance().isPaymentInLocalDB(userId, style, accountNumber)) {
			Toast.makeText(this, R.string.sAddedCard, Toast.LENGTH_SHORT).show();
			return;
		}
		OrangePayBean bean = new OrangePayBean();
		bean.setUserId(userId);
		bean.setAccountNumber(accountNumber);
		bean.setStyle(style);
		PaymentOperDb.getInstance().addPaymentToLocalDB(bean);
		// Without isSelect no result is set, so the caller receives RESULT_CANCELED even though
		// the account was saved.
		if (isSelect) {
			DefaultPaymentModeBean payment = new DefaultPaymentModeBean();
			payment.setUserId(userId);
			payment.setAccountNumber(accountNumber);
			payment.setStyle(style);
			Intent data = new Intent();
			data.putExtra("payment", payment);
			setResult(Activity.RESULT_OK, data);
		}
		finish();
	}
}
