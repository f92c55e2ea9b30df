/*
 * Collects the old password and a new password typed twice, checks them, and returns both as
 * hashes for the caller to apply. Each field is masked. The inputs are trimmed and hashed with
 * SHA1Util.Md5 before any check. Only a fully valid form sets RESULT_OK with the "new_password"
 * and "old_password" extras; invalid input shows a toast and keeps the screen open.
 */
package com.synoria.buz.login.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.buz.R;
import com.synoria.map.BaseActivity;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.Tools;

/**
 * boobuz Change password
 */
public class ChangePassActivity extends BaseActivity implements View.OnClickListener {
    private Intent intent;

    private EditText et_old_password;
    private EditText et_new_password;
    private EditText et_renew_password;
    private Button submit;
    private Context context;
    private String old_password;
    private String new_password;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass);
        context=this;
        intent=getIntent();
        init();
    }
    private void init(){
        TextView top_bar_title = (TextView)findViewById(R.id.top_bar_title);
        top_bar_title.setText(R.string.sChangePassword);

        submit = (Button)findViewById(R.id.submit) ;
        et_old_password = (EditText)findViewById(R.id.et_old_password) ;
        et_new_password = (EditText)findViewById(R.id.et_new_password);
        et_renew_password = (EditText)findViewById(R.id.et_renew_password);

        // Each field keeps the default typeface while a PasswordTransformationMethod hides the
        // typed characters.
        et_old_password.setTypeface(Typeface.DEFAULT);
        et_old_password.setTransformationMethod(new PasswordTransformationMethod());

        et_new_password.setTypeface(Typeface.DEFAULT);
        et_new_password.setTransformationMethod(new PasswordTransformationMethod());

        et_renew_password.setTypeface(Typeface.DEFAULT);
        et_renew_password.setTransformationMethod(new PasswordTransformationMethod());

        clickListener();
    }
    private void clickListener(){
        submit.setOnClickListener(this);
        findViewById(R.id.ll_changepass).setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit:
                String str_old = et_old_password.getText().toString().trim();
                String str_new = et_new_password.getText().toString().trim();
                String str_renew = et_renew_password.getText().toString().trim();

                // Hashes are computed before validation, but they are used only when every check
                // below passes.
                old_password = SHA1Util.Md5(str_old);
                new_password = SHA1Util.Md5(str_new);
                // Both passwords must be 6 to 16 characters after trimming; for example, a
                // 5-character old password stops here with the same toast as a bad new one.
                if(str_old==null||str_old.length()<6||str_old.length()>16){
                    Toast.makeText(context, R.string.sAlertInputCorrectPassword, Toast.LENGTH_SHORT).show();
                }else if(str_new==null||str_new.length()<6||str_new.length()>16){
                    Toast.makeText(context, R.string.sAlertInputCorrectPassword, Toast.LENGTH_SHORT).show();
                }else if(!str_new.equals(str_renew)){
                    Toast.makeText(context,R.string.sAlertWrongPassword, Toast.LENGTH_SHORT).show();
                }else {//校验通过
                    intent.putExtra("new_password",new_password);
                    intent.putExtra("old_password",old_password);
                    Tools.hideKeyBoard(context);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            // Tapping the background layout only hides the keyboard.
            case R.id.ll_changepass:
                Tools.hideKeyBoard(context);
                break;
        }
    }
}
