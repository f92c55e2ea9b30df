/*
 * Collects an owner's last and first name, birth city, ID number, birth date and birth country,
 * then sends them as a CommercialTenantBean through HttpServicesImp. The birth date comes from a
 * BirthDateDialog and is kept only as "dd.MM.yyyy" text in dateTv. The country comes back from
 * CountrySelectActivity through onActivityResult, which fills both countryId and countryTv.
 * onClick handles every tap. Its submit branch first checks all six visible values, then shows a
 * loading dialog that each request callback dismisses. A successful send changes the stored user
 * type and closes the screen, while a failure leaves the entered values in place.
 */
package com.synoria.taxi.activitys;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.buz.R;
import com.synoria.buz.login.activitys.CountrySelectActivity;
import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.bean.CommercialTenantBean;
import com.synoria.taxi.bean.CountryBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.BirthDateDialog;
import com.lidroid.xutils.exception.HttpException;

import java.util.Calendar;
import java.util.Date;

public class OwnerRegisterActivity extends BaseActivity implements View.OnClickListener{

    private EditText lastNameEt, firstNameEt, cityEt, idEt;
    private TextView dateTv, countryTv;
    /**
     * Kept as a field rather than a local so that onConfigurationChanged can reapply the window to
     * a dialog still showing after rotation. Each birth-date tap replaces it.
     */
    private BirthDateDialog dialog;
    /**
     * Numeric id of the chosen birth country. It stays 0 until a result from CountrySelectActivity
     * arrives, and submit checks only countryTv's text, not this value.
     */
    private int countryId;
    private ScrollView mScrollView;

    /**
     * Request code that pairs the CountrySelectActivity launch with its result in
     * onActivityResult.
     */
    private final int BIRTHCOUNTYR_CODE = 201;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_register);
        initView();
    }

    private void initView() {
        lastNameEt = (EditText)findViewById(R.id.edittext_lastname);
        firstNameEt = (EditText)findViewById(R.id.edittext_firstname);
        cityEt = (EditText)findViewById(R.id.edittext_birthcity);
        idEt = (EditText)findViewById(R.id.edittext_id);
        findViewById(R.id.layout_birth_date).setOnClickListener(this);
        findViewById(R.id.layout_birth_country).setOnClickListener(this);
        findViewById(R.id.textview_submit).setOnClickListener(this);
        dateTv = (TextView)findViewById(R.id.textview_date_value);
        countryTv = (TextView)findViewById(R.id.textview_country_value);
        findViewById(R.id.layout_gray).setOnClickListener(this);
        mScrollView = (ScrollView)findViewById(R.id.mScrollView);
        ((TextView) findViewById(com.dorlanor.R.id.top_bar_title)).setText(com.dorlanor.R.string.sOwner);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.textview_submit:
                // Every field is required. In this class dateTv and countryTv are written only by
                // the date dialog and by onActivityResult, so their text shows whether a pick was
                // made.
                if(TextUtils.isEmpty(lastNameEt.getText()) || TextUtils.isEmpty(firstNameEt.getText())
                        || TextUtils.isEmpty(cityEt.getText()) || TextUtils.isEmpty(idEt.getText())
                        || TextUtils.isEmpty(dateTv.getText()) || TextUtils.isEmpty(countryTv.getText()))
                {
                    Toast.makeText(OwnerRegisterActivity.this, getString(com.dorlanor.R.string.sAlertContentNotNull), Toast.LENGTH_SHORT).show();
                }else
                {
                    CommercialTenantBean bean = new CommercialTenantBean();
                    bean.setFirstName(firstNameEt.getText().toString());
                    bean.setLastName(lastNameEt.getText().toString());
                    bean.setBirthCity(cityEt.getText().toString());
                    bean.setBirthCountry(countryId);
                    // The date is parsed back from the same "dd.MM.yyyy" text the dialog wrote, so
                    // the two patterns must stay identical. The bean receives epoch milliseconds.
                    bean.setBirthDate(DateUtils.getTime(dateTv.getText().toString(), "dd.MM.yyyy").getTime());
                    bean.setIDNum(idEt.getText().toString());
                    // Shown before the request starts. Both callbacks dismiss it, so any new path
                    // out of them must dismiss it too.
                    DialogShowLogic.showDialog(this, getString(com.dorlanor.R.string.sLoading), true);
                    HttpServicesImp.getInstance(). sendCommercialTenantInfo(bean, new HttpServicesImp.HttpRequestCallBack() {
                        @Override
                        public void onSuccess(String result, boolean isSuccess) {
                            Toast.makeText(OwnerRegisterActivity.this, getString(com.dorlanor.R.string.sSendSuccess), Toast.LENGTH_SHORT).show();
                            // The local user type is changed only after the server reports
                            // success.
                            SettingUtil.getInstance().saveUserType(8);
                            DialogShowLogic.dimissDialog();
                            OwnerRegisterActivity.this.finish();
                        }

                        @Override
                        public void onFailure(HttpException e, String msg) {
                            Toast.makeText(OwnerRegisterActivity.this, getString(com.dorlanor.R.string.sSendFail), Toast.LENGTH_SHORT).show();
                            // The activity is not finished, so the user can correct the fields and
                            // submit again.
                            DialogShowLogic.dimissDialog();
                        }
                    });
                }
                break;
            case R.id.layout_birth_date:
                dialog = new BirthDateDialog(this, false);
                Calendar calendar = Calendar.getInstance();
                if(!TextUtils.isEmpty(dateTv.getText()))
                {
                    // Reopening the picker starts from the date already chosen, parsed with the
                    // same pattern it was written in.
                    calendar.setTime(com.synoria.utils.DateUtils.getTime(dateTv.getText().toString(), "dd.MM.yyyy"));
                }else
                {
                    calendar.setTime(new Date());
                }
                // Calendar.MONTH is zero-based, so it is shifted by one for the dialog. For
                // example, 15.03.1990 gives MONTH 2, and the dialog receives 1990, 3, 15.
                dialog.setDisplayDate(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show(new BirthDateDialog.SelectDialogCallback() {
                    @Override
                    public void onClickCallback(int id) {
                        switch (id)
                        {
                            case R.id.btn_ok:
                                // Only OK writes the text. Cancel leaves any earlier date
                                // untouched.
                                dateTv.setText(dialog.getDisplayTime("dd.MM.yyyy"));
                                dialog.dismiss();
                                break;
                            case R.id.btn_cancel:
                                dialog.dismiss();
                                break;
                        }
                    }
                });
                break;
            case R.id.layout_birth_country:
                Intent intent = new Intent(this, CountrySelectActivity.class);
                startActivityForResult(intent, BIRTHCOUNTYR_CODE);
                break;
            case R.id.layout_gray:
                // Tapping the gray background only hides the soft keyboard.
                Tools.hideKeyBoard(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with another request code, or a cancelled selection, leave the previous country
        // in place.
        if(requestCode == BIRTHCOUNTYR_CODE && resultCode == RESULT_OK)
        {
            // CountrySelectActivity is expected to put a serializable CountryBean under the
            // "country" key.
            CountryBean countryBean = (CountryBean) data.getSerializableExtra("country");
            countryId = countryBean.getId();
            countryTv.setText(countryBean.getCountryName());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Stretches the activity window to the full display width under the new configuration,
        // because this handler runs in place of a restart.
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
        if(dialog != null)
        {
            dialog.setWindow(this);
        }
    }
}
