/*
 * Shows the signed-in user's profile from the bean held by SettingUtil and lets the user edit
 * nickname, mobile, email and password through child activities started for a result. onCreateView
 * binds the views, registers this fragment as their click listener, then fills them from the
 * stored UserInfoBean. onActivityResult copies the returned value into the shared userInfoBean and
 * sends it to the server through UserLogic.editUserInfo or HttpServicesImp.modifyPassword. On
 * success the callback posts the bean to the handler. The handler updates the view, saves the bean
 * back to SettingUtil and, for nickname, mobile and email, broadcasts "user_info_change". Each
 * request code ties a launched screen to its result branch, and each handler code ties a server
 * success to its UI update.
 */
package com.synoria.buz.login.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.buz.login.activitys.ChangeMobileInfoActivity;
import com.synoria.buz.login.activitys.ChangePassActivity;
import com.synoria.buz.login.activitys.ChangeSingleInfoActivity;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.DialogUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoFragment extends Fragment implements View.OnClickListener {
    private CircleImageView header;
    private RelativeLayout rl_nickname,rl_mobile,rl_email,rl_changepassword,rl_publish_boobuz;
    private LinearLayout driver_info,ll_taxi_post,ll_taxi_lic;
    private TextView nick_content,mobile_content,email_content,gender_content,call_phone;
    private TextView txt_lastName,txt_firstName,txt_birthDate,txt_taxiDriverLic,txt_driverLicPost,txt_taxiLic,txt_taxiLicPost,txt_plateNumber;
    private TextView txt_constructor,txt_model, txt_company,txt_color,txt_passengerNum;
    private Button logout;
    private Intent intent;
    private UserInfoBean userInfoBean;
    /**
     * Filled only from the mobile screen's result and read later by the HANDLER_MOBILE branch. It
     * is assigned before editUserInfo is called, so it is set by the time that message arrives.
     */
    private String nationalAbb;
    private DialogUtil headerDialog;
    private long userId;
    private String sCountryCode,sMobile;
    /**
     * Two spaces between country code and number in the mobile row, e.g. code "12" and mobile
     * "345" display as "12  345". The handler rebuilds the same string, so both places must use
     * this field.
     */
    private String split="  ";
    /**
     * Distinct request codes let onActivityResult tell which child screen returned. A new screen
     * needs its own value and its own case there.
     */
    private final int MOBILE_REQUEST_CODE = 305;
    private final int NICK_REQUEST_CODE = 306;
    private final int EMAIL_REQUEST_CODE= 307;
    private final int CHANGEPASS_REQUEST_CODE= 308;

    /**
     * Message.what values that route each successful server call to its branch in handleMessage.
     */
    private final int HANDLER_MOBILE=103;
    private final int HANDLER_NICK=104;
    private final int HANDLER_EMAIL=105;
    private final int HANDLER_PASS=106;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_info, null);
        // The field first holds the host activity's intent. onClick replaces it with each launch
        // intent it builds.
        intent = getActivity().getIntent();
        // initView must run before initData, because setText writes into the views bound there.
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        header = (CircleImageView) view.findViewById(R.id.userHead);
        rl_nickname = (RelativeLayout) view.findViewById(R.id.rl_nickname);
        rl_mobile = (RelativeLayout) view.findViewById(R.id.rl_mobile);
        rl_email = (RelativeLayout) view.findViewById(R.id.rl_email);
        rl_changepassword = (RelativeLayout) view.findViewById(R.id.rl_changepassword);
        rl_publish_boobuz = (RelativeLayout) view.findViewById(R.id.rl_publish_boobuz);

        nick_content = (TextView) view.findViewById(R.id.nickname_content);
        mobile_content = (TextView) view.findViewById(R.id.mobile_content);
        email_content = (TextView) view.findViewById(R.id.email_content);
        gender_content = (TextView) view.findViewById(R.id.gender_content);

        txt_lastName = (TextView) view.findViewById(R.id.txt_lastName);
        txt_firstName = (TextView) view.findViewById(R.id.txt_firstName);
        txt_birthDate = (TextView) view.findViewById(R.id.txt_birthDate);
        txt_taxiDriverLic = (TextView) view.findViewById(R.id.txt_driver_license_num);
        txt_driverLicPost = (TextView) view.findViewById(R.id.txt_driver_license_post);
        txt_taxiLic = (TextView) view.findViewById(R.id.txt_taxi_license_num);
        txt_taxiLicPost = (TextView) view.findViewById(R.id.txt_taxi_license_post);
        txt_plateNumber = (TextView) view.findViewById(R.id.txt_plate_number);
        txt_constructor = (TextView) view.findViewById(R.id.txt_constructor);
        txt_model = (TextView) view.findViewById(R.id.txt_model);
        txt_company = (TextView) view.findViewById(R.id.txt_company);
        txt_color = (TextView) view.findViewById(R.id.txt_color);
        txt_passengerNum = (TextView) view.findViewById(R.id.txt_passenger_number);

        driver_info = (LinearLayout) view.findViewById(R.id.driver_info);
        logout = (Button) view.findViewById(R.id.logout);
        call_phone = (TextView) view.findViewById(R.id.call_phone);
        ll_taxi_lic = (LinearLayout) view.findViewById(R.id.ll_taxi_lic);
        ll_taxi_post= (LinearLayout) view.findViewById(R.id.ll_taxi_post);
        // Listeners are attached only after every clickable view above has been looked up, since a
        // view not yet found would be null here.
        clickListener();
    }

    public void initData() {
        // If nothing is stored the bean is null and the views keep their layout defaults.
        userInfoBean = SettingUtil.getInstance().getUserInfoBean();
        if (userInfoBean != null){
            setText(userInfoBean);
        }
    }

    private void clickListener() {
        rl_nickname.setOnClickListener(this);
        rl_mobile.setOnClickListener(this);
        rl_email.setOnClickListener(this);
        rl_changepassword.setOnClickListener(this);
        rl_publish_boobuz.setOnClickListener(this);
        call_phone.setOnClickListener(this);
        logout.setOnClickListener(this);
    }
    /**
     * Copies every displayed field from the bean. Empty nickname, mobile or email shows a "please
     * fill in" hint instead of text, so getText() on those rows stays empty.
     */
    private void setText(UserInfoBean user){
        if (TextUtils.isEmpty(user.getNickName())){
            nick_content.setHint(R.string.sPleaseFillIn);
        }else {
            nick_content.setText(user.getNickName());
        }
        // Country code and mobile are both required; if either is empty the row shows the hint
        // instead.
        if (!TextUtils.isEmpty(user.getCountryCode()) && !TextUtils.isEmpty(user.getMobile()))
            mobile_content.setText(user.getCountryCode()+split+user.getMobile());
        else {
            mobile_content.setHint(R.string.sPleaseFillIn);
        }
        if (TextUtils.isEmpty(user.getEmail())){
            email_content.setHint(R.string.sPleaseFillIn);
        }else {
            email_content.setText(user.getEmail());
        }
        // Gender codes are 0 for unknown, 1 for male and 2 for female. Any other value leaves the
        // view's previous text in place.
        if(user.getGender()==0)
            gender_content.setText(R.string.sUnknown);
        else if(user.getGender()==1){
            gender_content.setText(R.string.sMale);
        }else if (user.getGender()==2){
            gender_content.setText(R.string.sFemale);
        }
        txt_lastName.setText(user.getLastName());
        txt_firstName.setText(user.getFirstName());
        // The bean's birth date is rendered by DateUtils with the pattern yyyy-MM-dd.
        txt_birthDate.setText(DateUtils.getTimeStr(user.getBirthDate(),"yyyy-MM-dd"));

        txt_taxiDriverLic.setText(user.getDriverLicenseNum());
        txt_driverLicPost.setText(user.getDriverLicensePostcode());

        txt_taxiLic.setText(user.getTaxiLicenseNum());
        txt_taxiLicPost.setText(user.getTaxiLicensePostcode());

        txt_plateNumber.setText(user.getPlateNum());

        txt_constructor.setText(user.getConstructor());
        txt_model.setText(user.getModel());
        txt_company.setText(user.getCompany());
        txt_color.setText(user.getColor());
        // Appending "" makes the seat count a String. An int passed straight to setText would be
        // taken as a string resource id.
        txt_passengerNum.setText(user.getSeatNum()+"");

    }


    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view. Edit rows launch their screen with a request
        // code, and the other ids act right away.
        switch (v.getId()) {
            case R.id.rl_nickname:
                intent = new Intent(getActivity(), ChangeSingleInfoActivity.class);
                intent.putExtra("title", getString(R.string.sNickname));
                // Passes the currently shown nickname as prefill. When only the hint is showing,
                // this is an empty string.
                intent.putExtra("content",nick_content.getText().toString() );
                intent.putExtra("hint", getString(R.string.sNickname));
                startActivityForResult(intent,NICK_REQUEST_CODE);
                break;
            case R.id.rl_mobile:
                intent = new Intent(getActivity(), ChangeMobileInfoActivity.class);
                String mobile = mobile_content.getText().toString();
                // Sends the combined display string, e.g. "12  345", not the separate code and
                // number.
                intent.putExtra("codemobile", mobile);
                startActivityForResult(intent, MOBILE_REQUEST_CODE);

                break;
            case R.id.rl_email:
                intent = new Intent(getActivity(), ChangeSingleInfoActivity.class);
                intent.putExtra("title", getString(R.string.sEmail));
                // Asks the shared single-field editor for an email keyboard. The nickname launch
                // sends no inputType.
                intent.putExtra("inputType", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                intent.putExtra("content",email_content.getText().toString());
                intent.putExtra("hint", getString(R.string.sEmail));
                startActivityForResult(intent, EMAIL_REQUEST_CODE);

                break;
            case R.id.rl_changepassword:
                intent = new Intent(getActivity(), ChangePassActivity.class);
                startActivityForResult(intent,CHANGEPASS_REQUEST_CODE);
                break;
            case R.id.rl_publish_boobuz:
                Tools.jumpToPersonalPage(getActivity());
                break;
            case R.id.call_phone:
                // Whatever text the call_phone view shows, trimmed, is the number dialed.
                String number = call_phone.getText().toString().trim();
                PhoneUtils.callPhoneNumber(getActivity(),number);
                break;
            case R.id.logout:
                // Logout is delegated to the host activity by simulating a click on its loginOut
                // view. The activity's layout must contain that id.
                getActivity().findViewById(R.id.loginOut).performClick();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final Activity activity = getActivity();
        // Every result code other than RESULT_CANCELED is handled, not only RESULT_OK.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case MOBILE_REQUEST_CODE:
                    // The mobile screen returns three extras: et_content is the number, regionId
                    // is the country code, nationalAbb is the abbreviation used later by the
                    // handler.
                    String et_content = data.getStringExtra("et_content");
                    String regionId = data.getStringExtra("regionId");
                    nationalAbb = data.getStringExtra("nationalAbb");
                    // The bean is changed before the server answers. onFailure does nothing, so
                    // after a failed call the screen and stored settings keep the old values while
                    // this in-memory bean holds the new ones.
                    userInfoBean.setCountryCode(regionId);
                    userInfoBean.setMobile(et_content);
                    UserLogic.editUserInfo(getActivity(), userInfoBean, new UserLogic.EditUserInfoListener() {
                        @Override
                        public void onSuccess(String result, boolean isSuccess) {
                            // The result goes through the handler so that view updates and
                            // persistence run on the handler's thread rather than inside the
                            // network callback.
                            Message msg=handler.obtainMessage(HANDLER_MOBILE,userInfoBean);
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onFailure(String result) {

                        }
                    });
                    break;
                case NICK_REQUEST_CODE:
                    String nick = data.getStringExtra("content");
                    userInfoBean.setNickName(nick);
                    UserLogic.editUserInfo(getActivity(), userInfoBean, new UserLogic.EditUserInfoListener() {
                        @Override
                        public void onSuccess(String result, boolean isSuccess) {
                            Message msg=handler.obtainMessage(HANDLER_NICK,userInfoBean);
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onFailure(String result) {

                        }
                    });
                    break;

                case EMAIL_REQUEST_CODE:
                    // Email is the only branch that checks the result intent, the content extra
                    // and the bean for null. Any of them being null skips the update.
                    if (data != null) {
                        String email = data.getStringExtra("content");
                        if (email != null) {
                            if (userInfoBean != null) {
                                userInfoBean.setEmail(email);
                                UserLogic.editUserInfo(getActivity(), userInfoBean, new UserLogic.EditUserInfoListener() {
                                    @Override
                                    public void onSuccess(String result, boolean isSuccess) {
                                        Message msg=handler.obtainMessage(HANDLER_EMAIL,userInfoBean);
                                        handler.sendMessage(msg);
                                    }

                                    @Override
                                    public void onFailure(String result) {

                                    }
                                });

                            }
                        }
                    }
                    break;
                case CHANGEPASS_REQUEST_CODE:
                    // The password screen returns both the old and the new password. Both are sent
                    // to the server.
                    final String np = data.getStringExtra("new_password");
                    String op = data.getStringExtra("old_password");
                    modifyPassword(op, np);
            }
        }
    }

    /**
     * Shows a blocking progress dialog, then asks the server to change the password for the stored
     * user id. Both callbacks are meant to dismiss the dialog.
     */
    private void modifyPassword(String op, final String np) {
        DialogShowLogic.showDialog(getActivity(), getString(R.string.sAlertSubmiting), true);
                HttpServicesImp.getInstance().modifyPassword(SettingUtil.getInstance().getUserId(),op, np, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.getString("code");
                    // A response code of "04" adds a wrong-old-password toast. isSuccess still
                    // picks the success or failure toast below, so two toasts can appear.
                    if (code.equals("04")) {
                        Tools.showToast(R.string.sAlertWrongOldPassword);
                    }
                    if (isSuccess) {
                        // The new password is copied into the bean only when the server reports
                        // success, then persisted through HANDLER_PASS.
                        userInfoBean.setPassword(np);
                        Message msg=handler.obtainMessage(HANDLER_PASS,userInfoBean);
                        handler.sendMessage(msg);
                        Tools.showToast(R.string.sAlertModifySuccess);
                    } else {
                        Tools.showToast(R.string.sAlertModifyFail);
                    }
                    DialogShowLogic.dimissDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException exception, String result) {
                DialogShowLogic.dimissDialog();
                Tools.showToast(R.string.sAlertNetError);
            }
        });
    }

    /**
     * A Handler built without a Looper binds to the thread that creates this fragment, and
     * handleMessage runs there.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case HANDLER_MOBILE:
                    UserInfoBean mUser= (UserInfoBean) msg.obj;
                    // Rebuilds the mobile row in the same "code + split + number" form that
                    // setText uses.
                    String mobile=mUser.getCountryCode()+split+mUser.getMobile();
                    mobile_content.setText(mobile);
                    // The default mobile is stored as abbreviation, code and number joined by
                    // hyphens, e.g. "AB", "12", "345" become "AB-12-345".
                    SettingUtil.getInstance().setDefaultMobile(nationalAbb+"-"+mUser.getCountryCode()+"-"+mUser.getMobile());
                    SettingUtil.getInstance().setUserInfoBean(mUser);
                    // Broadcast through the application context with action "user_info_change"
                    // after the bean is saved, so receivers that reload from SettingUtil see the
                    // new value.
                    Intent mIntent=new Intent("user_info_change");
                    SynoriaApplication.getInstance().sendBroadcast(mIntent);
                    break;
                case HANDLER_NICK:
                    UserInfoBean nUser=(UserInfoBean)msg.obj;
                    nick_content.setText(nUser.getNickName());
                    SettingUtil.getInstance().setUserInfoBean(nUser);
                    Intent nIntent=new Intent("user_info_change");
                    SynoriaApplication.getInstance().sendBroadcast(nIntent);
                    break;
                case HANDLER_EMAIL:
                    UserInfoBean eUser=(UserInfoBean)msg.obj;
                    email_content.setText(eUser.getEmail());
                    SettingUtil.getInstance().setUserInfoBean(eUser);
                    Intent eIntent=new Intent("user_info_change");
                    SynoriaApplication.getInstance().sendBroadcast(eIntent);
                    break;
                // The password branch only persists the bean, because no view on this screen shows
                // the password.
                case HANDLER_PASS:
                    UserInfoBean np= (UserInfoBean) msg.obj;
                    SettingUtil.getInstance().setUserInfoBean(np);
                    break;
            }
        }
    };
}
