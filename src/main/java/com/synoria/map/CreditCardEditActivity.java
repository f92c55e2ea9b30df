/*
 * Shows name, card number, CCV and expiry fields under a credit card title. The done button closes
 * the screen with RESULT_OK and no result data.
 */
package com.synoria.map;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.synoria.buz.R;

/**
 * 添加或者编辑信用卡
 */

public class CreditCardEditActivity extends BaseActivity implements View.OnClickListener{

    private EditText firstNameEt;
    private EditText lastNameEt;
    private EditText cardEt;
    private EditText ccvEt;
    private EditText dateEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creditcard_edit);
        initView();
        initData();
    }


    /**
     * The shared top bar's send button is reused as the done button and made visible here.
     */
    private void initView(){
        firstNameEt = (EditText) findViewById(R.id.edittext_first_name);
        lastNameEt = (EditText) findViewById(R.id.edittext_last_name);
        cardEt = (EditText) findViewById(R.id.edittext_credit_card);
        ccvEt = (EditText) findViewById(R.id.edittext_ccv);
        dateEt = (EditText) findViewById(R.id.edittext_expiry_date);
        TextView doneTv = (TextView) findViewById(com.dorlanor.R.id.send_btn);
        doneTv.setOnClickListener(this);
        doneTv.setVisibility(View.VISIBLE);
    }

    private void initData(){
        SetTitleText(com.dorlanor.R.string.sCreditCard);
    }

    private void getIntentData(){

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The entered values are neither read nor returned; the caller only learns that the
            // screen finished with RESULT_OK.
            case com.dorlanor.R.id.send_btn:
                setResult(RESULT_OK,null);
                finish();
                break;
        }
    }
}
