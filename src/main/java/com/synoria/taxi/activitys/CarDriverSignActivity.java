/*
 * Collects a driver's registration details from a form, checks them one at a time in a fixed
 * order, copies them into the stored user profile and submits it through HttpServicesImp, marking
 * local settings as a driver when the server accepts it. The "cardriver" intent extra hides the
 * taxi licence fields and later fills them with a placeholder so the checks still pass. A
 * birth-date dialog sets both the visible date text and milliSecond, which is the value actually
 * submitted. Giving focus to any edit field posts that field's top offset to a Handler, which
 * scrolls the form so the field is in view.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.buz.R;
import com.synoria.buz.login.activitys.UserAgreementActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.BirthDateDialog;
import com.synoria.views.DelEditText;
import com.synoria.views.SwipeBackActivity;
import com.lidroid.xutils.exception.HttpException;

import java.util.Calendar;

public class CarDriverSignActivity extends SwipeBackActivity implements View.OnClickListener {
    private DelEditText dri_lis,dri_post,taxi_lis,taxi_post,constructor,plate,color,model,first,last,passenger_num,classification;
    private CheckBox cb;//复选
    private TextView register_submit,txt_agree,topTitle,birth;//提交按钮、同意
    private UserInfoBean user;
    /**
     * Both come from the launching intent; car_driver equal to "cardriver" selects the variant
     * without taxi licence fields, and a non-empty title replaces the default bar title.
     */
    private String car_driver,title;
    /**
     * milliSecond is written only in the birth dialog callback, at the same moment the birth text
     * is set, so it stays 0 until a date is picked.
     */
    private long userId,milliSecond;
    private Handler messageHandler;
    private Context context;
    private Intent intent;
    /**
     * Kept as a field so onConfigurationChanged can re-apply the window to a dialog that is still
     * open after rotation.
     */
    private BirthDateDialog dialog;
    private View taxi_lis_divider,taxi_post_divider;
    private ScrollView top_scrollview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        // The extras must be read before initView, because initView uses title and car_driver to
        // decide the bar title and which fields to hide.
        intent =getIntent();
        car_driver=intent.getStringExtra("cardriver");
        title = intent.getStringExtra("title");
        setContentView(R.layout.activity_taxi_car_driver_sign);
        initView();
        // The profile is loaded here and held for the whole screen; submit writes the form values
        // into this same object before sending it.
        userId=SettingUtil.getInstance().getUserId();
        user =SettingUtil.getInstance().getUserInfoBean();
    }

    private void initView() {
        // Called from onCreate, so this is the main looper and the scroll in MessageHandler runs
        // on the UI thread.
        Looper looper = Looper.myLooper();
        messageHandler = new MessageHandler(looper);
        top_scrollview = (ScrollView) findViewById(R.id.top_scrollview);
        topTitle=(TextView)findViewById(com.dorlanor.R.id.top_bar_title);
        topTitle.setText(com.dorlanor.R.string.sBecomeTaxiD);
        if(title!=null&&!title.equals("")){
            topTitle.setText(title);
        }
        last=(DelEditText)findViewById(R.id.last);
        first=(DelEditText)findViewById(R.id.first);
        birth=(TextView)findViewById(R.id.birth);
        dri_lis=(DelEditText)findViewById(R.id.dri_lis);
        dri_post=(DelEditText)findViewById(R.id.dri_post);
        taxi_lis=(DelEditText)findViewById(R.id.taxi_lis);
        taxi_post=(DelEditText)findViewById(R.id.taxi_post);
        taxi_lis_divider = findViewById(R.id.taxi_lis_divider);
        taxi_post_divider = findViewById(R.id.taxi_post_divider);
        plate=(DelEditText)findViewById(R.id.plate);
        constructor=(DelEditText)findViewById(R.id.constructor);
        model=(DelEditText)findViewById(R.id.model);
        classification=(DelEditText)findViewById(R.id.classification);
        color=(DelEditText)findViewById(R.id.color);
        passenger_num=(DelEditText)findViewById(R.id.passenger_num);
        register_submit=(TextView)findViewById(R.id.register_submit);
        txt_agree =(TextView) findViewById(R.id.txt_agree);
        cb=(CheckBox)findViewById(R.id.check);

        // Hides both taxi licence fields and their dividers; the matching placeholder values are
        // filled in at submit time.
        if (  car_driver!=null) {
            if (  car_driver.equals("cardriver")) {
                taxi_lis.setVisibility(View.GONE);
                taxi_post.setVisibility(View.GONE);
                taxi_lis_divider.setVisibility(View.GONE);
                taxi_post_divider.setVisibility(View.GONE);
            }
        }
        clickListener();
    }
    private void clickListener() {
        txt_agree.setOnClickListener(this);
        register_submit.setOnClickListener(this);
        birth.setOnClickListener(this);
        // Tapping the background layout only hides the soft keyboard.
        findViewById(R.id.rl_driversign).setOnClickListener(this);

        // All twelve fields share one focus listener, so any of them scrolls the form the same
        // way.
        last.setOnEditTextFocusListener(onEditTextFocusListener);
        first.setOnEditTextFocusListener(onEditTextFocusListener);
        dri_lis.setOnEditTextFocusListener(onEditTextFocusListener);
        dri_post.setOnEditTextFocusListener(onEditTextFocusListener);
        taxi_lis.setOnEditTextFocusListener(onEditTextFocusListener);
        taxi_post.setOnEditTextFocusListener(onEditTextFocusListener);
        plate.setOnEditTextFocusListener(onEditTextFocusListener);
        constructor.setOnEditTextFocusListener(onEditTextFocusListener);
        model.setOnEditTextFocusListener(onEditTextFocusListener);
        classification.setOnEditTextFocusListener(onEditTextFocusListener);
        color.setOnEditTextFocusListener(onEditTextFocusListener);
        passenger_num.setOnEditTextFocusListener(onEditTextFocusListener);
    }

    /**
     * Returns -1 for any text Integer.parseInt rejects, e.g. "" or "abc" or "99999999999" (too
     * large for int) all give -1, while "7" gives 7; -1 then fails the 1 to 10 range check.
     */
    private int parsePassengerNum(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.rl_driversign:
                Tools.hideKeyBoard(context);
                break;
            case R.id.register_submit://注册司机提交信息
                String sLast=last.getText().toString().trim();
                String sFirst=first.getText().toString().trim();
                String sBirth = birth.getText().toString().trim();
                String sDri_lis=dri_lis.getText().toString().trim();
                String sDri_post=dri_post.getText().toString().trim();
                String sTaxi_lis=taxi_lis.getText().toString().trim();
                String sTaxi_post=taxi_post.getText().toString().trim();
                String sPlate=plate.getText().toString().trim();
                String sConstructor=constructor.getText().toString().trim();
                String sModel=model.getText().toString().trim();
                String sClassification = classification.getText().toString().trim();
                String sColor=color.getText().toString().trim();
                String sPassenger_num=passenger_num.getText().toString().trim();
                // Parsed before the checks so the range test below can use the number without
                // throwing.
                int passengerNum = parsePassengerNum(sPassenger_num);

                // Substitutes a placeholder for the hidden taxi fields so their empty checks pass
                // and the placeholder is what gets stored on the profile.
                if (  car_driver!=null) {
                    if (  car_driver.equals("cardriver")) {
                        sTaxi_lis="cardriver";
                        sTaxi_post="cardriver";
                    }
                }

                // Only the first failing check shows a toast, in this order: names, birth date,
                // driver licence, taxi licence, plate, maker, model, colour, passenger count,
                // count range, agreement box; the request is sent only from the final else.
                if(sLast.equals("")){
                    Tools.showToast(getString(com.dorlanor.R.string.sPleaseEnter,this.getString(com.dorlanor.R.string.sLastName)));
                }else if (sFirst.equals("")){
                    Tools.showToast(getString(com.dorlanor.R.string.sPleaseEnter,this.getString(com.dorlanor.R.string.sFirstName)));
                }else if(sBirth.equals("")){
                    Tools.showToast(getString(com.dorlanor.R.string.sPleaseEnter,this.getString(com.dorlanor.R.string.sBirthDate)));
                }else if (sDri_lis.equals("")){
                    Tools.showToast(getString(com.dorlanor.R.string.sPleaseEnter,this.getString(com.dorlanor.R.string.sDriverLicenseNum)));
                }else if (sDri_post.equals("")){
                    Tools.showToast(getString(com.dorlanor.R.string.sPleaseEnter,this.getString(com.dorlanor.R.string.sDriverLicenseAttributionPostcode)));
                } else if (sTaxi_lis.equals("")){
                    Tools.showToast(getString(com.dorlanor.R.string.sPleaseEnter,this.getString(com.dorlanor.R.string.sTaxiLicenseNum)));
                } else if (sTaxi_post.equals("")){
                    Tools.showToast(getString(com.dorlanor.R.string.sPleaseEnter,this.getString(com.dorlanor.R.string.sTaxiLicenseAttributionPostcode)));
                }else if (sPlate.equals("")){
                    Tools.showToast(getString(com.dorlanor.R.string.sPleaseEnter,this.getString(com.dorlanor.R.string.sPlateNum)));
                }else if (sConstructor.equals("")){
                    Tools.showToast(getString(com.dorlanor.R.string.sPleaseEnter,this.getString(com.dorlanor.R.string.sConstructor)));
                }else if (sModel.equals("")){
                    Tools.showToast(getString(com.dorlanor.R.string.sPleaseEnter,this.getString(com.dorlanor.R.string.sModel)));
                }else if (sColor.equals("")){
                    Tools.showToast(getString(com.dorlanor.R.string.sPleaseEnter,this.getString(com.dorlanor.R.string.sColor)));
                }else if (sPassenger_num.equals("")){
                    Tools.showToast(getString(com.dorlanor.R.string.sPleaseEnter,this.getString(com.dorlanor.R.string.sPassengerNum)));
                } else if (!(passengerNum>=1 && passengerNum<=10 )){
                    Tools.showToast(com.dorlanor.R.string.sAlertInputPassengerNum);
                }else if (cb.isChecked()==false){
                    Tools.showToast(com.dorlanor.R.string.sAlertAgreeTerms);
                }else{
                    user.setLastName(sLast);
                    user.setFirstName(sFirst);
                    // The birth date goes out as milliseconds from the dialog, not as the text
                    // shown in the field.
                    user.setBirthDate(milliSecond);
                    user.setDriverLicenseNum(sDri_lis);
                    user.setDriverLicensePostcode(sDri_post);
                    user.setTaxiLicenseNum(sTaxi_lis);
                    user.setTaxiLicensePostcode(sTaxi_post);
                    user.setPlateNum(sPlate);
                    user.setConstructor(sConstructor);
                    user.setModel(sModel);
                    user.setCompany("synoria");
                    user.setColor(sColor);
                    // Cannot throw here, since reaching this branch means parsePassengerNum
                    // already parsed the same string to a value from 1 to 10.
                    user.setSeatNum(Integer.parseInt(sPassenger_num));
                    // The progress dialog opened here is closed in both onSuccess and onFailure,
                    // so each outcome clears it.
                    DialogShowLogic.showDialog(context, getString(com.dorlanor.R.string.sAlertSubmiting), true);
                    HttpServicesImp.getInstance().upgrateDriver(user, new HttpServicesImp.HttpRequestCallBack() {

                        @Override
                        public void onSuccess(String result, boolean isSusccess) {

                            // On acceptance, settings are marked as a driver with certify value 1
                            // and user type 2; a false flag only shows the failure toast and
                            // changes no settings.
                            if (isSusccess == true) {
                                Toast.makeText(context, com.dorlanor.R.string.sAlertWaitForReview, Toast.LENGTH_SHORT).show();
                                SettingUtil.getInstance().setIsDriver(true);
                                SettingUtil.getInstance().saveUserCertify(1);
                                SettingUtil.getInstance().saveUserType(2);
                            } else {
                                Toast.makeText(context, com.dorlanor.R.string.sAlertApplyFail, Toast.LENGTH_SHORT).show();
                            }

                            DialogShowLogic.dimissDialog();
                        }

                        @Override
                        public void onFailure(HttpException exception,
                                              String msg) {
                            // Transport errors show a network toast; the profile object keeps the
                            // values already written into it.
                            Toast.makeText(context,com.dorlanor.R.string.sAlertNetError, Toast.LENGTH_SHORT).show();
                            DialogShowLogic.dimissDialog();
                        }
                    });
                }
                break;
            case R.id.txt_agree:
                // Reuses the intent field for the agreement screen; the launching extras were
                // already read in onCreate, so replacing the reference does not affect them.
                intent = new Intent(context,UserAgreementActivity.class);
                intent.putExtra("type",4);
                context.startActivity(intent);
                break;

            case R.id.birth:
                // A new dialog is built on each tap and starts at today's date; Calendar.MONTH is
                // zero-based, so March reads as 2 and is passed as 3.
                dialog = new BirthDateDialog(context, false);
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH) + 1;
                int day = cal.get(Calendar.DAY_OF_MONTH);
                dialog.setDisplayDate(year, month, day);
                dialog.show(new BirthDateDialog.SelectDialogCallback() {

                    @Override
                    public void onClickCallback(int index) {
                        // The index is ignored; the chosen date is read as text, e.g.
                        // "1990-05-17", and the same pattern converts it to milliseconds so text
                        // and value always match.
                        String time = dialog.getDisplayTime("yyyy-MM-dd");
                        birth.setText(time);
                        milliSecond = DateUtils.timeStr2Millisecond(time, "yyyy-MM-dd");
                        dialog.dismiss();
                    }

                });
                break;
        }

    }

    /**
     * Only gaining focus posts a message; getTop gives the field's offset inside its parent, boxed
     * into msg.obj as an Integer for the handler.
     */
    private DelEditText.OnEditTextFocusListener onEditTextFocusListener = new DelEditText.OnEditTextFocusListener() {
        @Override
        public void onEditTextFocus(View v, boolean hasFocus) {
            if (hasFocus) {
                Message message = Message.obtain();
                message.obj = v.getTop();
                messageHandler.sendMessage(message);
            }
        }
    };

    class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if(Tools.isLandscape(context)) {
                // Landscape scrolls the field's top to the top edge; portrait scrolls 100 less,
                // e.g. a top of 640 gives scrollTo(0, 540).
                top_scrollview.scrollTo(0, (Integer) msg.obj);
            }else {
                top_scrollview.scrollTo(0, (Integer) msg.obj - 100);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // After a rotation, stretches the window to the display width and re-attaches the open
        // birth dialog to this activity's window.
        super.onConfigurationChanged(newConfig);
        //设置宽度全屏
        WindowManager wm = this.getWindowManager();

        Display display = wm.getDefaultDisplay();

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = display.getWidth();
        this.getWindow().setAttributes(lp);

        if (dialog != null) {
            dialog.setWindow(this);
        }
    }
}
