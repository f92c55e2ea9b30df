/*
 * Shows and edits the owner's personal details: first and last name, birth date, birth country and
 * city, and an ID number. onCreate loads the current record from the server into getBean and the
 * text views. Each row then opens ChangeSingleInfoActivity, CountrySelectActivity or
 * BirthDateDialog, and onActivityResult or the dialog callback writes the new value back into its
 * view. Submit rebuilds a CommercialTenantBean from the views plus countryId. It closes the screen
 * when that bean equals getBean and otherwise sends an update. The views serve as the working
 * copy, while countryId holds the country as a number because its view shows only the name.
 */
package com.synoria.taxi.activitys;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.buz.R;
import com.synoria.buz.login.activitys.ChangeSingleInfoActivity;
import com.synoria.buz.login.activitys.CountrySelectActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.bean.CommercialTenantBean;
import com.synoria.taxi.bean.CountryBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.Tools;
import com.synoria.views.BirthDateDialog;
import com.synoria.views.SwipeBackActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.util.Calendar;
import java.util.Date;

public class OwnerInfoActivity extends SwipeBackActivity implements View.OnClickListener{
	private TextView firstNameTv;
	private TextView lastNameTv;
	private TextView birthDateTv;
	private TextView birthCountryTv;
	private TextView birthCityTv;
	private TextView idTv;
	private TextView submitTv;
	private TextView topTitle;
	/**
	 * The record as loaded from the server, kept for the comparison on submit so that an unchanged
	 * form sends nothing.
	 */
	CommercialTenantBean getBean;
	/**
	 * Numeric birth country sent on submit; it is kept apart from birthCountryTv, which holds only
	 * the display name.
	 */
	private int countryId;

	/**
	 * Kept in a field so that onConfigurationChanged can refit an open date picker to the new
	 * window.
	 */
	private BirthDateDialog dialog;
	/**
	 * Request codes that tell onActivityResult which single-field editor, or the country picker,
	 * has returned.
	 */
	private int LASTNAME_CODE = 101;
	private int FIRSTNAME_CODE = 102;
	private int BIRTHCOUNTYR_CODE = 105;
	private int BIRTHCITY_CODE = 104;
	private int ID_CODE = 103;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_owner_info);
		// Starts as the resource id of the sFrance string and is replaced only when the server's
		// country resolves to a name or the user picks a country.
		countryId = com.dorlanor.R.string.sFrance;
		initView();
		getData();
	}

	private void initView()
	{
		lastNameTv = (TextView) findViewById(R.id.textview_last_name);
		firstNameTv = (TextView) findViewById(R.id.textview_first_name);
		birthDateTv = (TextView) findViewById(R.id.textview_birth_date);
		birthCountryTv = (TextView) findViewById(R.id.textview_birth_country);
		birthCityTv = (TextView) findViewById(R.id.textview_birth_city);
		idTv = (TextView) findViewById(R.id.textview_id);
		
		topTitle = (TextView) findViewById(com.dorlanor.R.id.top_bar_title);
		topTitle.setText(com.dorlanor.R.string.sOwner);
		
		findViewById(R.id.layout_last_name).setOnClickListener(this);
		findViewById(R.id.layout_first_name).setOnClickListener(this);
		findViewById(R.id.layout_birth_date).setOnClickListener(this);
		findViewById(R.id.layout_birth_country).setOnClickListener(this);
		findViewById(R.id.layout_birth_city).setOnClickListener(this);
		findViewById(R.id.layout_id).setOnClickListener(this);
		findViewById(com.dorlanor.R.id.btnBack).setOnClickListener(this);
		submitTv = (TextView) findViewById(com.dorlanor.R.id.send_btn);
		submitTv.setVisibility(View.VISIBLE);
		submitTv.setText(com.dorlanor.R.string.sSubmit);
		submitTv.setOnClickListener(this);
	}

	private void getData()
	{
		// The loading dialog is dismissed on every path of the callback, including the early
		// return for a null bean.
		DialogShowLogic.showDialog(this, getString(com.dorlanor.R.string.sLoading), true);
		HttpServicesImp.getInstance().getCommercialTenantInfo(new HttpServicesImp.HttpRequestCallBack() {
			
			@Override
			public void onSuccess(String result, boolean isSuccess) {
				Debuglog.i("result", "su"+result);
				if (result != null) {
					Gson gson =new Gson();
					// Gson yields null for an empty body, and that case ends the fill without
					// touching the views.
					getBean = gson.fromJson(result, CommercialTenantBean.class);
					if (getBean == null) {
						DialogShowLogic.dimissDialog();
						return;
					}
					// birth city
					if (getBean.getBirthCity() != null) {
						birthCityTv.setText(getBean.getBirthCity());
					}
					
					// last name
					if (getBean.getLastName() != null) {
						lastNameTv.setText(getBean.getLastName());
					}
					// first name
					if (getBean.getFirstName() != null) {
						firstNameTv.setText(getBean.getFirstName());
					}
					// The name is set before countryId is assigned, so if the lookup throws, both
					// the view and countryId keep their previous values.
					try {
						birthCountryTv.setText(Tools.getCountryNameTextId(getResources(), getBean.getBirthCountry(), getPackageName()));
						countryId = getBean.getBirthCountry();
					} catch (Exception e) {
						
					}
					
					if (getBean.getBirthCity() != null) {
						birthCityTv.setText(getBean.getBirthCity());
					}
				
					// birthdate
					birthDateTv.setText(DateUtils.getTimeStr(getBean.getBirthDate(),"dd.MM.yyyy"));
					// id
					if (getBean.getIDNum() != null) {
						idTv.setText(getBean.getIDNum());
					}
				}
				DialogShowLogic.dimissDialog();
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed load closes the screen instead of leaving an empty form.
				finish();
				DialogShowLogic.dimissDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_first_name:
				// Declared in the first case but usable in the later ones, because the whole
				// switch body is one scope.
				Intent intent=null;
				intent = new Intent(this, ChangeSingleInfoActivity.class);
				intent.putExtra("title", getString(com.dorlanor.R.string.sFirstName));
				intent.putExtra("hint", getString(com.dorlanor.R.string.sFirstName));
				intent.putExtra("content",firstNameTv.getText().toString());
				// One editor serves four fields; title, hint, current text and inputType configure
				// it, and its answer comes back under the request code passed here.
				intent.putExtra("inputType", 0);
				startActivityForResult(intent, FIRSTNAME_CODE);
				break;
			case R.id.layout_last_name:
				intent = new Intent(this, ChangeSingleInfoActivity.class);
				intent.putExtra("title", getString(com.dorlanor.R.string.sLastName));
				intent.putExtra("hint", getString(com.dorlanor.R.string.sLastName));
				intent.putExtra("content", lastNameTv.getText().toString());
				intent.putExtra("inputType", 0);
				startActivityForResult(intent, LASTNAME_CODE);
				break;
			case R.id.layout_birth_date:
				dialog = new BirthDateDialog(this, false);
				Calendar calendar = Calendar.getInstance();
				// The picker opens on the date in the field, or on today when the field is empty.
				if (!TextUtils.isEmpty(birthDateTv.getText())) {
					calendar.setTime(DateUtils.getTime(birthDateTv.getText().toString(), "dd.MM.yyyy"));
				}else {
					calendar.setTime(new Date());
			   	}
				// Calendar months count from zero, so the dialog receives 1 to 12; for 05.03.1990,
				// MONTH is 2 and 3 is passed.
				dialog.setDisplayDate(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DAY_OF_MONTH));
			   	dialog.show(new BirthDateDialog.SelectDialogCallback() {
			   		@Override
			   		public void onClickCallback(int id) {
			   			switch (id) {
			   			case R.id.btn_cancel:
			   				dialog.dismiss();
			   				break;
			   			case R.id.btn_ok:
			   			   	// Only OK copies the picked date into the view, and nothing is sent
			   			   	// until submit.
			   			   	birthDateTv.setText(dialog.getDisplayTime("dd.MM.yyyy"));
			   				dialog.dismiss();
			   				break;
			   			default:
			   				break;
			   			}
			   		}
			   	});
				break;
			case R.id.layout_birth_country:
				intent = new Intent(this, CountrySelectActivity.class);
				startActivityForResult(intent, BIRTHCOUNTYR_CODE);
				break;
			case R.id.layout_birth_city:
				intent = new Intent(this, ChangeSingleInfoActivity.class);
				intent.putExtra("title", getString(com.dorlanor.R.string.sBirthCity));
				intent.putExtra("hint", getString(com.dorlanor.R.string.sBirthCity));
				intent.putExtra("content",birthCityTv.getText().toString());
				intent.putExtra("inputType", 0);
				startActivityForResult(intent, BIRTHCITY_CODE);
				break;
			case R.id.layout_id:
				intent = new Intent(this, ChangeSingleInfoActivity.class);
				intent.putExtra("title", getString(com.dorlanor.R.string.sID));
				intent.putExtra("hint", getString(com.dorlanor.R.string.sID));
				intent.putExtra("content",idTv.getText().toString());
				intent.putExtra("inputType", 32);
				startActivityForResult(intent, ID_CODE);
				break;
			case com.dorlanor.R.id.send_btn:
				
				// All six views must be non-empty; otherwise only the content-required toast is
				// shown.
				if (!TextUtils.isEmpty(firstNameTv.getText()) && !TextUtils.isEmpty(lastNameTv.getText()) && 
						!TextUtils.isEmpty(birthCityTv.getText()) && !TextUtils.isEmpty(idTv.getText()) 
						&& !TextUtils.isEmpty(birthCountryTv.getText()) && !TextUtils.isEmpty(birthDateTv.getText())) {
					CommercialTenantBean bean = new CommercialTenantBean();
					bean.setFirstName(firstNameTv.getText().toString());
					bean.setLastName(lastNameTv.getText().toString());
					bean.setBirthCity(birthCityTv.getText().toString());
					bean.setBirthCountry(countryId);
					// The displayed date is parsed back with the display pattern into milliseconds
					// for the bean.
					bean.setBirthDate(DateUtils.getTime(birthDateTv.getText().toString(), "dd.MM.yyyy").getTime());
					bean.setIDNum(idTv.getText().toString());
					// CommercialTenantBean.equals decides whether anything changed since the load;
					// with no loaded record an update is always sent.
					if (getBean!= null &&  getBean.equals(bean)) {
						finish();
					}else {
						DialogShowLogic.showDialog(OwnerInfoActivity.this, getString(com.dorlanor.R.string.sLoading), true);
						HttpServicesImp.getInstance().updateCommercialTenantInfo(bean, new HttpServicesImp.HttpRequestCallBack() {
							
							@Override
							public void onSuccess(String result, boolean isSuccess) {
								Toast.makeText(OwnerInfoActivity.this, getString(com.dorlanor.R.string.sSendSuccess), Toast.LENGTH_SHORT).show();
								DialogShowLogic.dimissDialog();
								// Only a successful update closes the screen; on failure the form
								// stays open with its edits.
								finish();
							}
							
							@Override
							public void onFailure(HttpException error, String msg) {
								Toast.makeText(OwnerInfoActivity.this, getString(com.dorlanor.R.string.sSendFail), Toast.LENGTH_SHORT).show();
								DialogShowLogic.dimissDialog();
							}
						});
					}
				}else {
					Toast.makeText(OwnerInfoActivity.this, getString(com.dorlanor.R.string.sAlertContentNotNull), Toast.LENGTH_SHORT).show();
				}
				break;
				
			case com.dorlanor.R.id.btnBack:
				finish();
				break;
		default:
			break;
		}	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch requires RESULT_OK, so a cancelled editor leaves the field unchanged; the
		// text editors return their value in the content extra.
		if (requestCode == LASTNAME_CODE && resultCode == RESULT_OK) {
			lastNameTv.setText(data.getStringExtra("content"));
		}else if (requestCode == FIRSTNAME_CODE && resultCode == RESULT_OK) {
			firstNameTv.setText(data.getStringExtra("content"));
		}else if (requestCode == ID_CODE && resultCode == RESULT_OK) {
			idTv.setText(data.getStringExtra("content"));
		}else if (requestCode == BIRTHCITY_CODE && resultCode == RESULT_OK) {
			birthCityTv.setText(data.getStringExtra("content"));
		}else if (requestCode == BIRTHCOUNTYR_CODE && resultCode == RESULT_OK) {
			// The picker returns a CountryBean whose id goes to countryId and whose name goes to
			// the view, so the two stay in step.
			CountryBean countryBean = (CountryBean) data.getSerializableExtra("country");
			countryId = countryBean.getId();
			birthCountryTv.setText(countryBean.getCountryName());
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// After a configuration change the window is stretched to the display width, and an open
		// date dialog is laid out again for the new size.
		WindowManager wm = this.getWindowManager();  
	    Display display = wm.getDefaultDisplay();  
	    WindowManager.LayoutParams lp = getWindow().getAttributes();  
	    lp.width = display.getWidth();// 设置宽度  
	    getWindow().setAttributes(lp);  
	    if (dialog != null) {
			dialog.setWindow(this);
		}
	}
}
