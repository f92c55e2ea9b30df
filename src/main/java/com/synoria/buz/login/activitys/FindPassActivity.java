/*
 * Collects a phone number, its country calling code and an email address, checks them locally, and
 * sends them with forgotPassword to ask for a password reset. The region row and nationalAbb start
 * from the app locale or from the saved default mobile, and are replaced when IDDCodeActivity
 * returns a pick through onActivityResult. The calling code that is sent is cut from the region
 * text at submit time, so that text must keep its "name  +code" form. The server's reply code
 * selects which toast is shown, and only "00" closes the screen.
 */
package com.synoria.buz.login.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.buz.R;
import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.logic.IDDCodeUtils;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.lidroid.xutils.exception.HttpException;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPassActivity extends BaseActivity implements View.OnClickListener{
	
	private Context context=this;
	private TextView topTitle;
	private LinearLayout ll_region;
	private TextView txt_region;
	private Button submit;
	private EditText et_mobile;
	private EditText et_email;
	/**
	 * Country abbreviation passed to Tools.isPhoneNumber; it starts as the app locale's country,
	 * e.g. "US", and is replaced by the saved mobile's first part or by a region pick.
	 */
	private String nationalAbb;
	private String sCountryCode;
	/**
	 * Two spaces between name and code, the same separator IDDCodeActivity uses in its "info"
	 * extra.
	 */
	private String split="  ";
	private final int REGION_REQUEST_CODE=301;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pass);
		init();
	}

	private void init() {
		topTitle=(TextView) findViewById(R.id.top_bar_title);
		topTitle.setText(R.string.sRetrievePassword);
		ll_region=(LinearLayout) findViewById(R.id.ll_region);
		txt_region=(TextView) findViewById(R.id.txt_region);
		submit=(Button) findViewById(R.id.submit);
		et_mobile=(EditText) findViewById(R.id.et_mobile);
		Locale locale=Tools.getAppLocale();
		nationalAbb=locale.getCountry();
		String sDefaultMobile = SettingUtil.getInstance().getDefaultMobile();
		if (!TextUtils.isEmpty(sDefaultMobile)) {
			sDefaultMobile.replace("+", "-");
			// Expects three '-'-separated parts: abbreviation, calling code and number; with fewer
			// parts, reading arr[1] or arr[2] throws.
			String[] arr=sDefaultMobile.split("-");
			nationalAbb=arr[0];
			String countryName = IDDCodeUtils.getDate(context, nationalAbb);
			String countryCode = arr[1];
			String mobile = arr[2];
			// Gives the region text the same name, two spaces, code form that a pick from
			// IDDCodeActivity produces, so the submit branch can cut it at '+'.
			txt_region.setText(countryName+split+countryCode);
			et_mobile.setText(mobile);
		}
		et_email=(EditText) findViewById(R.id.et_email);
		et_email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		clickListener();
	}
	private void clickListener() {
		ll_region.setOnClickListener(this);
		submit.setOnClickListener(this);
		findViewById(R.id.ll_find_pass).setOnClickListener(this);
		// Only the digits 0-9 can be typed, which lets Long.parseLong below read the number; a
		// number too long for a long is refused before it is read.
		et_mobile.setKeyListener(new NumberKeyListener() {
			@Override
			protected char[] getAcceptedChars() {
				char[] numberChars = { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0' };
				return numberChars;
			}

			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			String regionText=txt_region.getText().toString().trim();
			// Takes everything from the first '+' onward, e.g. "Name  +44" gives "+44".
			sCountryCode=regionText.substring(regionText.indexOf("+"));
			
			
			String email=et_email.getText().toString().trim();
			String mobile=et_mobile.getText().toString().trim();
			if (mobile.equals("")) {
				Toast.makeText(context, R.string.sAlertInputMobile, Toast.LENGTH_SHORT).show();
				return;
			}
			// The number is checked against nationalAbb, so changing the region changes which
			// numbers pass.
			if(mobile.length()>18||!Tools.isPhoneNumber(nationalAbb,Long.parseLong(mobile))){
				Toast.makeText(context, R.string.sAlertInputMobile, Toast.LENGTH_SHORT).show();
				return;
			}
			if (email.equals("")||!Tools.isEmail(email)) {
				Toast.makeText(context, R.string.sAlertInputCorrectEmail, Toast.LENGTH_SHORT).show();
				return;
			}
			// Shown before the request is sent; both callbacks dismiss it.
			DialogShowLogic.showDialog(context, getString(R.string.sAlertSubmiting), true);
			HttpServicesImp.getInstance().forgotPassword(email, mobile,sCountryCode, new HttpServicesImp.HttpRequestCallBack() {

				@Override
				public void onSuccess(String result, boolean isSuccess) {
					try {
						JSONObject jo=new JSONObject(result);
						// "00" shows success and closes the screen, "01", "11" and "12" all show
						// the wrong mobile or email alert, and any other code shows the generic
						// failure alert.
						String code = jo.getString("code");
						if(code.equals("00")){
							Toast.makeText(context, R.string.sAlertFindPasswordSuccess, Toast.LENGTH_SHORT).show();
							finish();
						}else if (code.equals("01")) {
							Toast.makeText(context, R.string.sAlertWrongMobileEmail, Toast.LENGTH_SHORT).show();
						}else if (code.equals("11")) {
							Toast.makeText(context, R.string.sAlertWrongMobileEmail, Toast.LENGTH_SHORT).show();
						} else if (code.equals("12")) {
							Toast.makeText(context, R.string.sAlertWrongMobileEmail, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, R.string.sAlertFindPasswordFail, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Placed after the try, so the dialog is dismissed even when the reply is not
					// valid JSON or has no "code".
					DialogShowLogic.dimissDialog();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(context, R.string.sAlertNetError, Toast.LENGTH_SHORT).show();
					DialogShowLogic.dimissDialog();
				}
			});
			break;
		case R.id.ll_find_pass:
			Tools.hideKeyBoard(context);
			break;
		case R.id.ll_region:
			// The picked region comes back in onActivityResult under this request code.
			startActivityForResult(new Intent(context, IDDCodeActivity.class), REGION_REQUEST_CODE);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On RESULT_CANCELED data may be null, so returning here keeps getStringExtra
		// from being called on it.
		if(resultCode==RESULT_CANCELED)return;
		switch (requestCode) {
		case REGION_REQUEST_CODE:
			// "info" holds "name  +code", which the submit branch later cuts at '+'.
			txt_region.setText(data.getStringExtra("info"));
			nationalAbb=data.getStringExtra("nationalAbb");
			break;

		default:
			break;
		}
	}
	

}
