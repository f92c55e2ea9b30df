/*
 * Edits a phone number together with its country calling code and returns both to the caller once
 * they pass validation. When the "codemobile" extra is non-empty, the stored default mobile is
 * split on '-' into a country abbreviation, a calling code and the number. These prefill the label
 * and the input and are kept as the originals. The region row opens IDDCodeActivity for a result
 * that replaces the label text and the abbreviation. On send, the code is cut from the label text;
 * an unchanged pair just closes the screen, while a new valid number is returned with its
 * abbreviation and code.
 */
package com.synoria.buz.login.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.buz.R;
import com.synoria.map.BaseActivity;
import com.synoria.taxi.logic.IDDCodeUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;

import java.util.Locale;

/**
 * Change Mobile Information
 * */
public class ChangeMobileInfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView country_region_content;

    private EditText singleinfo_et;
    private TextView send_btn;
    private RelativeLayout rl_country_region;
    private TextView topTitle;
    private Intent intent;
    private Context context=this;
    private String singleinfo;
    /**
     * Country abbreviation used to validate the number; it starts as the app locale's country and
     * is replaced by the stored number or by a region pick.
     */
    private String nationalAbb;

    /**
     * Code and number as loaded at start; both begin as empty strings so isEquals never sees null,
     * and onActivityResult leaves them unchanged.
     */
    private String countryCode;
    private String mobile;//手机号
    private String sCountryCode;
    private String split = "  ";

    private final int REGION_REQUEST_CODE = 301;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mobile_info);
        initView();
    }

    private void initView(){
        topTitle=(TextView)findViewById(R.id.top_bar_title);
        topTitle.setText(R.string.sModifyMobile);
        rl_country_region = (RelativeLayout)findViewById(R.id.rl_country_region);
        country_region_content = (TextView)findViewById(R.id.country_region_content);

        send_btn = (TextView)findViewById(R.id.send_btn);
        send_btn.setVisibility(View.VISIBLE);
        singleinfo_et = (EditText)findViewById(R.id.singleinfo_et);
        Locale locale = Tools.getAppLocale();
        nationalAbb = locale.getCountry();
        intent = getIntent();

        countryCode = "";
        mobile = "";
        final String codemobile = intent.getStringExtra("codemobile");
        if(!TextUtils.isEmpty(codemobile)){
            String mobile = SettingUtil.getInstance().getDefaultMobile();
            if(!TextUtils.isEmpty(mobile)){
                mobile.replace("+","-");
                String[] arr=mobile.split("-");
                nationalAbb = arr[0];
                String countryName =  IDDCodeUtils.getDate(context,nationalAbb);
                countryCode = arr[1];
                this.mobile = arr[2];
                country_region_content.setText(countryName+split+countryCode);
                singleinfo_et.setText(this.mobile);
            }

        }
        Tools.showSoftInput(context, singleinfo_et);
        clickListener();
    }
    private void clickListener(){
        rl_country_region.setOnClickListener(this);
        send_btn.setOnClickListener(this);
        // Only digits can be typed, and the phone input type asks for a phone keypad.
        singleinfo_et.setKeyListener(new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                return new char[] { '1', '2', '3', '4', '5', '6', '7', '8', '9','0' };
            }

            @Override
            public int getInputType() {
                return android.text.InputType.TYPE_CLASS_PHONE;
            }
        });
        findViewById(R.id.ll_changemobile).setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_country_region:

                intent = new Intent(context,IDDCodeActivity.class);
                startActivityForResult(intent, REGION_REQUEST_CODE);

                break;

            case R.id.send_btn:
                singleinfo = singleinfo_et.getText().toString().trim();
                sCountryCode = country_region_content.getText().toString().trim();
                // Everything from the first '+' is taken as the code, so a label like "X  +33"
                // yields "+33".
                int loc = sCountryCode.indexOf("+");
                sCountryCode = sCountryCode.substring(loc);
                if (singleinfo.equals("")){
                    Toast.makeText(context, R.string.sAlertContentNotNull, Toast.LENGTH_SHORT).show();
                }  else if(isEquals()){
                    finish();
                } else if(singleinfo.length()>18||!Tools.isPhoneNumber(nationalAbb,Long.parseLong(singleinfo))){//验证是否是电话格式
                    Toast.makeText(context, R.string.sAlertInputMobile, Toast.LENGTH_SHORT).show();
                } else{
                    intent.putExtra("et_content", singleinfo);
                    intent.putExtra("nationalAbb",nationalAbb);
                    intent.putExtra("regionId",sCountryCode);
                    setResult(RESULT_OK,intent);
                    finish();
                }
                break;
            case R.id.ll_changemobile:
                Tools.hideKeyBoard(context);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick keeps the previous label and abbreviation.
        if(resultCode == RESULT_CANCELED) {
            return;
        }
        switch(requestCode) {
            case REGION_REQUEST_CODE:
                // This local shadows the field, so the originally loaded code used by isEquals
                // stays as it was; the returned text becomes the label that send later parses.
                String countryCode = data.getStringExtra("info");
                nationalAbb = data.getStringExtra("nationalAbb");
                country_region_content.setText(countryCode);
                break;
        }
    }
    private boolean isEquals(){
        return countryCode.equals(sCountryCode) && mobile.equals(singleinfo);
    }
}
