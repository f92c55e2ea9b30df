/*
 * Provides one reusable text-editing screen whose title, hint, starting text and input rules all
 * come from the launching intent, and returns the edited text as "content". getIntentData must run
 * before initView, which applies the extras to the EditText. On send, empty text is refused and
 * unchanged text closes without a result. Otherwise the text is returned, after an email check
 * when the title is the email string or an emoji check when it is the nickname string.
 */
package com.synoria.buz.login.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.buz.R;
import com.synoria.map.BaseActivity;
import com.synoria.utils.Tools;

/**
 * Change single Information
 */
public class ChangeSingleInfoActivity extends BaseActivity implements View.OnClickListener {

    private EditText singleinfo_et;
    private TextView send_btn;
    private TextView topTitle;
    private Intent intent;
    private Context context;
    private String singleinfo;

    private int inputType;//输入类型（例如邮箱、电话、username），为0时不设置
    /**
     * Zero, the default for a missing extra, means no length filter and no minimum line count.
     */
    private int minLines,maxSize;
    private String content;
    private String hint;
    private String title;
    /**
     * Defaults to true when the extra is absent.
     */
    private boolean bSingleLine;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_single_info);
        getIntentData();
        initView();
    }
    private void getIntentData(){
        context=this;
        intent=getIntent();
        hint = intent.getStringExtra("hint");
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");

        inputType = intent.getIntExtra("inputType",0);
        minLines = intent.getIntExtra("minLines",0);
        maxSize = intent.getIntExtra("maxSize",0);
        bSingleLine = intent.getBooleanExtra("bSingleLine",true);
    }
    private void initView(){
        send_btn = (TextView)findViewById(R.id.send_btn);
        send_btn.setOnClickListener(this);
        send_btn.setVisibility(View.VISIBLE);
        singleinfo_et = (EditText)findViewById(R.id.singleinfo_et);

        topTitle=(TextView)findViewById(R.id.top_bar_title);
        topTitle.setText(title);
        // Given this order, an explicit inputType extra replaces the multi-line text type set by
        // setMinLines, and setSingleLine runs after both, so a multi-line field needs bSingleLine
        // false as well.
        if(maxSize != 0){
            setMaxSize(maxSize);
        }
        if(minLines != 0){
            setMinLines(minLines);
        }
        if(inputType != 0){
            singleinfo_et.setInputType(inputType);
        }
        singleinfo_et.setText(content);
        Tools.showSoftInput(context, singleinfo_et);
        if (!TextUtils.isEmpty(hint)){
            singleinfo_et.setHint(hint);
        }
        singleinfo_et.setSingleLine(bSingleLine);//false,多行显示

        findViewById(R.id.ll_changeinfo).setOnClickListener(this);
    }

    private void setMinLines(int minLines){
        singleinfo_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        singleinfo_et.setMinLines(minLines);
    }

    private void setMaxSize(int maxSize){
        // Replaces any filters already set on the field with a single limit of maxSize characters.
        singleinfo_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxSize)});
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_btn:
                singleinfo = singleinfo_et.getText().toString().trim();
                if (singleinfo.equals("")){
                    Toast.makeText(context, R.string.sAlertContentNotNull, Toast.LENGTH_SHORT).show();
                } else if(TextUtils.equals(singleinfo,content)){
                    finish();
                }else{
                    // The check is chosen by comparing the title with localized strings, so a
                    // caller must pass exactly that string as the title to get the email or
                    // nickname check.
                    if(title.equals(getString(R.string.sEmail))){
                        if(!Tools.isEmail(singleinfo)){
                            Toast.makeText(context, R.string.sAlertInputCorrectEmail, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        intent.putExtra("content", this.singleinfo);
                        Tools.hideKeyBoard(context);
                        setResult(RESULT_OK, intent);
                        finish();
                    }else if(title.equals(getString(R.string.sNickname))){
                        if(Tools.containsEmoji(singleinfo)){
                            Toast.makeText(context, R.string.sAlertInputNickname, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        intent.putExtra("content", this.singleinfo);
                        Tools.hideKeyBoard(context);
                        setResult(RESULT_OK, intent);
                        finish();
                    }else{
                        intent.putExtra("content", this.singleinfo);
                        Tools.hideKeyBoard(context);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
                break;
            case R.id.ll_changeinfo:
                Tools.hideKeyBoard(context);
                break;
        }
    }
}
