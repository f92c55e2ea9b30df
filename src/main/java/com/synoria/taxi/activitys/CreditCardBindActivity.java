/*
 * Collects a card holder's first and last name, expiry month and two-digit year, security code and
 * card number, then stores the card in the local payment database. initView connects focus
 * listeners that swap each field's placeholder for a floating label (the UpHint views). It also
 * adds text watchers that show or hide per-field error hints and regroup the card number into
 * blocks of four digits. addCard treats those error hints as the validation state, re-checks empty
 * fields and the digit count, and writes a CreditCardBean unless the same card is already stored.
 * When the caller passed isSelect, the new card is also returned as a DefaultPaymentModeBean
 * result.
 */
package com.synoria.taxi.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.buz.R;
import com.synoria.db.PaymentOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.taxi.bean.CreditCardBean;
import com.synoria.taxi.bean.DefaultPaymentModeBean;
import com.synoria.utils.SettingUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CreditCardBindActivity extends BaseActivity implements View.OnFocusChangeListener{
	private EditText firstNameEt;
	private EditText lastNameEt;
	private EditText monthEt;
	private EditText yearEt;
	private EditText codeEt;
	private EditText cardEt;
	/**
	 * Payment kind taken from the "style" extra (0 when absent); it picks the title and is stored
	 * on the bean, and it is part of the duplicate lookup in addCard.
	 */
	private int style;
	private TextView topTitle;
	/**
	 * Error hints: each watcher and addCard make them visible for an empty or out-of-range field,
	 * and addCard refuses to save while any of them is visible.
	 */
	private TextView fNameHintTv;
	private TextView lNameHintTv;
	private TextView yearHintTv;
	private TextView monthHintTv;
	private TextView codeHintTv;
	/**
	 * Floating labels shown while a field has focus, and kept visible after focus leaves if the
	 * field holds text.
	 */
	private TextView fNameUpHintTv;
	private TextView lNameUpHintTv;
	private TextView yearUphintTv;
	private TextView monthUphintTv;
	private TextView codeUpHintTv;
	private DefaultPaymentModeBean defaultPaymentModeBean;
	/**
	 * Set from the "isSelect" extra; when true, addCard hands the new card back to the caller as
	 * the chosen payment.
	 */
	private boolean isSelect = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.activity_taxi_credit_card_bind);
		initView();
	}
	
	private void initView() {
		// The title starts as the generic credit card text and only styles 6, 9 and 10 replace it.
		style = getIntent().getIntExtra("style", 0);
		isSelect = getIntent().getBooleanExtra("isSelect", false);
		topTitle = (TextView) findViewById(com.dorlanor.R.id.top_bar_title);
		topTitle.setText(com.dorlanor.R.string.sCreditCard);
		switch(style) {
		case 6:
			topTitle.setText(com.dorlanor.R.string.sBindCreditCard);
			break;
		case 9:
			topTitle.setText(com.dorlanor.R.string.sMasterCard);
			break;
		case 10:
			topTitle.setText(com.dorlanor.R.string.sAMEX);
			break;
		}
		
		
		firstNameEt = (EditText) findViewById(R.id.firstNameEt);
		firstNameEt.setOnFocusChangeListener(this);
		
		lastNameEt = (EditText) findViewById(R.id.LastNameEt);
		lastNameEt.setOnFocusChangeListener(this);
		
		monthEt = (EditText) findViewById(R.id.monthEt);
		monthEt.setOnFocusChangeListener(this);
		yearEt = (EditText) findViewById(R.id.yearEt);
		yearEt.setOnFocusChangeListener(this);
		codeEt = (EditText) findViewById(R.id.codeEt);
		codeEt.setOnFocusChangeListener(this);
		// The card number field gets no focus listener, so onFocusChange never receives it and its
		// switches have no case for it.
		cardEt = (EditText) findViewById(R.id.cardEt);
		
		fNameHintTv = (TextView) findViewById(R.id.fNameHintTv);
		lNameHintTv = (TextView) findViewById(R.id.lNameHintTv);
		yearHintTv = (TextView) findViewById(R.id.yearHintTv);
		monthHintTv = (TextView) findViewById(R.id.monthHintTv);
		codeHintTv = (TextView) findViewById(R.id.codeHintTv);
		
		fNameUpHintTv = (TextView) findViewById(R.id.fNameUpHintTv);
		lNameUpHintTv = (TextView) findViewById(R.id.lNameUpHintTv);
		yearUphintTv = (TextView) findViewById(R.id.yearUpHintTv);
		monthUphintTv = (TextView) findViewById(R.id.monthUpHintTv);
		codeUpHintTv = (TextView) findViewById(R.id.codeUpHintTv);
		
		firstNameEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s) && fNameHintTv.getVisibility() == View.VISIBLE) {
					fNameHintTv.setVisibility(View.GONE);
				}
                if (TextUtils.isEmpty(s) && firstNameEt.getVisibility() == View.GONE) {
                	fNameHintTv.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		lastNameEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s) && lNameHintTv.getVisibility() == View.VISIBLE) {
					lNameHintTv.setVisibility(View.GONE);
				}
                if (TextUtils.isEmpty(s) && lastNameEt.getVisibility() == View.GONE) {
                	lNameHintTv.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		monthEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Month range check on every edit: "13" shows the hint, "12" or "0" hides it, and
				// clearing the field shows it again. Integer.parseInt throws on text that is not a
				// plain integer.
				if (s.toString().length() != 0) {
					if (Integer.parseInt(s.toString()) > 12) {
						monthHintTv.setVisibility(View.VISIBLE);
					}
					if (Integer.parseInt(s.toString()) <= 12) {
						monthHintTv.setVisibility(View.GONE);
					}
				}else {
					monthHintTv.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		yearEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Two-digit year check: "14" shows the hint and "15" or more hides it. addCard
				// later adds 2000 to this value.
				if (s.toString().length() != 0) {
					if (Integer.parseInt(s.toString()) < 15) {
						yearHintTv.setVisibility(View.VISIBLE);
					}
					if (Integer.parseInt(s.toString()) >= 15) {
						yearHintTv.setVisibility(View.GONE);
					}
				}else {
					yearHintTv.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		codeEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only emptiness is checked for the security code; its length is not.
				if(s.toString().length() != 0){
					codeHintTv.setVisibility(View.GONE);
				}else {
					codeHintTv.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Reformats the card number into groups of four digits separated by spaces
		cardEt.addTextChangedListener(new TextWatcher() {
			// Watcher state: beforeTextChanged records the old length and its space count
			// (konggeNumberB), and onTextChanged refills buffer with the new text. isChanged tells
			// afterTextChanged whether to regroup.
			int beforeTextLength = 0;
			int onTextLength = 0;
			boolean isChanged = false;
			int location = 0;
			private char[] tempChar;
			private StringBuffer buffer = new StringBuffer();
			int konggeNumberB = 0;
			@Override
			public void afterTextChanged(Editable s) {
				// The cursor position is read before the text is rebuilt so it can be shifted by
				// the number of spaces added.
				if (isChanged) {
					location = cardEt.getSelectionEnd();
		            int index = 0;
		            // Strips every space, so the regrouping below starts from digits only,
		            // wherever the user typed or deleted.
		            while (index < buffer.length()) {
		                if (buffer.charAt(index) == ' ') {
		                    buffer.deleteCharAt(index);
		                } else {
		                    index++;
		                }
		            }

		            index = 0;
		            int konggeNumberC = 0;
		            // Inserts a space wherever index % 5 == 4. The loop re-reads the buffer length
		            // after each insert. For example "123456789" becomes "1234 56789" and then
		            // "1234 5678 9".
		            while (index < buffer.length()) {
		                if ((index % 5 == 4)) {
		                    buffer.insert(index, ' ');
		                    konggeNumberC++;
		                }
		                index++;
		            }

		            // The cursor moves right only when spaces were added. For example, typing the
		            // fifth digit turns "1234" into "1234 5" and moves the cursor from 5 to 6.
		            // When spaces are removed, the cursor is left where it was.
		            if (konggeNumberC > konggeNumberB) {
		                location += (konggeNumberC - konggeNumberB);
		            }

		            tempChar = new char[buffer.length()];
		            buffer.getChars(0, buffer.length(), tempChar, 0);
		            String str = buffer.toString();
		            // Clamps the cursor into 0..length so that setSelection gets a valid index.
		            if (location > str.length()) {
		                location = str.length();
		            } else if (location < 0) {
		                location = 0;
		            }

		            // setText re-enters this watcher. The nested onTextChanged sees isChanged
		            // already true and resets it to false, so the nested afterTextChanged skips
		            // regrouping and no loop occurs.
		            cardEt.setText(str);
					Editable etable = cardEt.getText();
					Selection.setSelection(etable, location);
		            isChanged = false;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Clearing buffer here means it holds only the text produced by this edit when
				// onTextChanged appends to it.
				beforeTextLength = s.length();
                if (buffer.length() > 0) {
                    buffer.delete(0, buffer.length());
                }
                konggeNumberB = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ' ') {
                        konggeNumberB++;
                    }
                }
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Regrouping is requested only when the length changed and the new text is longer
				// than 3 characters, so the first four digits are left untouched.
				onTextLength = s.length();
		        buffer.append(s.toString());
		        if (onTextLength != beforeTextLength)
		        {
		            if (onTextLength > 3 && !isChanged)
		            {
		                isChanged = true;
		            } else
		            {
		                isChanged = false;
		            }
		        } else
		        {
		            isChanged = false;
		        }
			
			}
		});
		
	}
  
	public void back(View view) {
		finish();
	}
	
	public void addCard(View view) {
		// Despite its name, this flag becomes true when any required field is empty.
		boolean isCorrect = false;
		if (TextUtils.isEmpty(firstNameEt.getText())) {
			fNameHintTv.setVisibility(View.VISIBLE);
			isCorrect = true;
		} 
		if (TextUtils.isEmpty(lastNameEt.getText())) {
			lNameHintTv.setVisibility(View.VISIBLE);
			isCorrect = true;
		}
		if(TextUtils.isEmpty(yearEt.getText())) {
			yearHintTv.setVisibility(View.VISIBLE);
			isCorrect = true;
		} 
		if(TextUtils.isEmpty(monthEt.getText())) {
			monthHintTv.setVisibility(View.VISIBLE);
			isCorrect = true;
		}
		if (TextUtils.isEmpty(codeEt.getText())) {
			codeHintTv.setVisibility(View.VISIBLE);
			isCorrect = true;
		}
		
		// Rejects the form if any error hint is still showing, including those left by the
		// watchers such as a month of 13. It also rejects a card number with fewer than 16 digits
		// once spaces are removed, so "1234 5678 9012 345" (15 digits) fails. There is no upper
		// limit on the digit count.
		if (fNameHintTv.getVisibility() == View.VISIBLE || lNameHintTv.getVisibility() == View.VISIBLE 
				|| yearHintTv.getVisibility() == View.VISIBLE || monthHintTv.getVisibility() == View.VISIBLE
				|| codeHintTv.getVisibility() == View.VISIBLE || cardEt.getText().toString().replace(" ", "").length() < 16) {
			Toast.makeText(getApplicationContext(), getResources().getString(com.dorlanor.R.string.sWrongCardInfor), Toast.LENGTH_SHORT).show();
			return;
		}
		
	
		if (!isCorrect) {
			CreditCardBean bean = new CreditCardBean();
			int month = Integer.parseInt(monthEt.getText().toString());
			// The year is taken as two digits after 2000, so "27" with month "3" parses as
			// "2027-3". The expiry is stored as the epoch milliseconds of the start of that month
			// in the default time zone.
			int year = Integer.parseInt(yearEt.getText().toString()) + 2000;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
			Date dt = null;
			try {
				dt = sdf.parse(year+"-" + month);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			String accountNumber = cardEt.getText().toString().replace(" ", "");
			bean.setCardNum(accountNumber);
			bean.setCreatTime(0L);
			bean.setExpireTime(dt.getTime());
			bean.setFirstName(firstNameEt.getText().toString());
			bean.setLastName(lastNameEt.getText().toString());
			// The security code is stored as an int, so leading zeros are not kept ("012" becomes
			// 12).
			bean.setSecurityCode(Integer.parseInt(codeEt.getText().toString()));
			bean.setUpdateTime(0L);
			long userId = SettingUtil.getInstance().loginSuccess();
			bean.setUserId(userId);
			bean.setStyle(style);
			
			// A card counts as a duplicate when user id, style and card number all match. In that
			// case a toast is shown and the screen stays open.
			if (PaymentOperDb.getInstance().isPayment2InLocalDB(userId, style, bean.getCardNum()))
			{
				Toast.makeText(getApplicationContext(), getResources().getString(com.dorlanor.R.string.sAddedCard), Toast.LENGTH_SHORT).show();
				return;
				
			}else{
				
				// The new card is stored; only when the caller asked for a selection is it also
				// returned as the default payment, otherwise the screen closes with no result set.
				PaymentOperDb.getInstance().addPayment2ToLocalDB(bean);
				if (isSelect) {
					defaultPaymentModeBean = new DefaultPaymentModeBean();
					defaultPaymentModeBean.setAccountNumber(accountNumber);
					defaultPaymentModeBean.setStyle(style);
					defaultPaymentModeBean.setUserId(userId);
					Intent data = new Intent();
					data.putExtra("payment", defaultPaymentModeBean);
					setResult(Activity.RESULT_OK, data);
				} 
				finish();
			}
		}
	}
	
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// The cast holds because only the five EditTexts registered in initView use this listener.
		EditText mEditText = (EditText) view;
		// On focus gain the placeholder text is parked in the view's tag and cleared so that the
		// floating label takes its place. Focus loss reads the tag back, so it relies on a gain
		// having happened first.
		if(hasFocus) {
			String hint = mEditText.getHint().toString();
			mEditText.setTag(hint);
			mEditText.setHint("");
			switch (view.getId()) {
			case R.id.firstNameEt:
				fNameUpHintTv.setVisibility(View.VISIBLE);
				break;
			case R.id.LastNameEt:
				lNameUpHintTv.setVisibility(View.VISIBLE);
				break;
			case R.id.monthEt:
				monthUphintTv.setVisibility(View.VISIBLE);
				break;
			case R.id.yearEt:
				yearUphintTv.setVisibility(View.VISIBLE);
				break;
			case R.id.codeEt:
				codeUpHintTv.setVisibility(View.VISIBLE);
				break;
			}
		} else {
			String hint = mEditText.getTag(). toString();
			mEditText.setHint(hint);
			// A floating label is hidden again only when its field was left empty; entered text
			// keeps the label visible.
			if (TextUtils.isEmpty(mEditText.getText())) {
				switch (view.getId()) {
				case R.id.firstNameEt:
					fNameUpHintTv.setVisibility(View.INVISIBLE);
					break;
				case R.id.LastNameEt:
					lNameUpHintTv.setVisibility(View.INVISIBLE);
					break;
				case R.id.monthEt:
					monthUphintTv.setVisibility(View.INVISIBLE);
					break;
				case R.id.yearEt:
					yearUphintTv.setVisibility(View.INVISIBLE);
					break;
				case R.id.codeEt:
					codeUpHintTv.setVisibility(View.INVISIBLE);
					break;
				}
			}
		}
	}
	
}
