/*
 * Runs the sign-up form: it collects phone, email, nickname, gender, password, region and terms
 * consent, checks them in a fixed order, and sends a UserInfoBean to UserLogic.regist. The region
 * starts from the locale and can be replaced by a pick from IDDCodeActivity. Registration results
 * come back through a listener and are passed to the handler, which resets the form, re-enables
 * submit and reports to GuideRegistCallback. When a field gains focus, its top offset is sent to
 * MessageHandler, which scrolls the form to that field. setGuideRegistCallback must be called
 * before a result arrives, because both result branches call the callback directly.
 */
package com.synoria.buz.login.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.method.NumberKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.buz.R;
import com.synoria.buz.login.activitys.IDDCodeActivity;
import com.synoria.buz.login.activitys.UserAgreementActivity;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.chat.utils.XmppTools;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.StaticRecordLogic;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.taxi.logic.IDDCodeUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.DelEditText;

import java.util.Locale;

public class RegisterFragment extends Fragment implements View.OnClickListener{
	
	private RadioGroup regis_rg_gender;
	private DelEditText regis_et_phone,regis_et_nick,regis_et_pass,regis_et_email;
    private DelEditText regis_et_pass_confirm;
	private TextView register_submit;
	private TextView txt_region;
	private TextView txt_agree;
	/**
	 * These copies of the submitted values are set only on the success path of create, just before
	 * the bean is filled.
	 */
	private String sMobile,sEmail,sPassword,sNick,sCountryCode;
	/**
	 * iGender is 1 for male and 2 for female; any change in the gender group also sets flag, and
	 * create will not submit while flag is false.
	 */
	private int iGender;
	private boolean flag;
	private UserInfoBean bean;
	private Intent intent;
	/**
	 * Country code used to check the phone number and passed to UserLogic.regist; it comes from
	 * the locale or from the region picker.
	 */
	private String nationalAbb;
	private ScrollView top_scrollview;
	private View ll_region;
	private CheckBox cb;
	
	/**
	 * REGION is a request code for startActivityForResult; the other two are message codes for
	 * handler.
	 */
	private final int REGION = 301;
	private final int HANDLER_REGISTSUCCESS = 101;
	private final int HANDLER_REGISTFAILLURE = 102;
	private GuideRegistCallback guideRegistCallback;
	private Handler messageHandler;
	public void setGuideRegistCallback(GuideRegistCallback guideRegistCallback) {
		this.guideRegistCallback = guideRegistCallback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_register, null);
		initView(view);	
		return view;
	}

	private void initView(View view) {
		// The handler is bound to the looper of the thread running initView, which is the UI
		// thread both from onCreateView and from handler.
		Looper looper = Looper.myLooper();
		messageHandler = new MessageHandler(looper);
		cb = (CheckBox) view.findViewById(R.id.check);
		top_scrollview = (ScrollView) view.findViewById(R.id.top_scrollview);
		regis_et_phone = (DelEditText) view.findViewById(R.id.regis_et_phone);
		regis_et_nick = (DelEditText) view.findViewById(R.id.regis_et_nick);
		regis_et_pass = (DelEditText) view.findViewById(R.id.regis_et_pass);
		regis_et_pass_confirm = (DelEditText) view.findViewById(R.id.regis_et_pass_confirm);
		regis_et_pass.setTypeface(Typeface.DEFAULT);
		regis_et_pass.setTransformationMethod(new PasswordTransformationMethod());
		regis_et_pass_confirm.setTypeface(Typeface.DEFAULT);
		regis_et_pass_confirm.setTransformationMethod(new PasswordTransformationMethod());
		txt_agree = (TextView) view.findViewById(R.id.txt_agree);
		regis_et_email = (DelEditText) view.findViewById(R.id.regis_et_email);
		regis_rg_gender = (RadioGroup) view.findViewById(R.id.regis_rg_gender);
		register_submit = (TextView) view.findViewById(R.id.register_submit);
		ll_region = view.findViewById(R.id.ll_region);
		txt_region = (TextView) view.findViewById(R.id.txt_region);	
		// For the bare locale "en", getCountry is empty, so "US" is used; a locale such as "en_GB"
		// keeps "GB".
		Locale locale = Tools.getAppLocale();
		nationalAbb = locale.getCountry();
		if(locale.toString().equals("en")){
            nationalAbb = "US";
        }
		// The system locale's country wins if it appears in the IDD table, and the label becomes
		// its name, two spaces, then the dialling code. Otherwise the label keeps its layout text.
		String phoneCountry = android.content.res.Resources.getSystem().getConfiguration().locale.getCountry();
		if (IDDCodeUtils.country_to_indicative.containsKey(phoneCountry)) {
			nationalAbb = phoneCountry;
			txt_region.setText(IDDCodeUtils.getDate(getActivity(), phoneCountry) + "  " + IDDCodeUtils.country_to_indicative.get(phoneCountry));
		}
		clickListener(view);
	}

	private void clickListener(View view) {
		// Only the digits 0 to 9 are accepted, and the phone input type brings up a numeric
		// keyboard.
		regis_et_phone.setKeyListener(new NumberKeyListener() {
			@Override
			public int getInputType() {
				return android.text.InputType.TYPE_CLASS_PHONE;
			}
			
			@Override
			protected char[] getAcceptedChars() {
				char[] numberChars = {'1','2','3','4','5','6','7','8','9','0'};
				return numberChars;
			}
		});
		txt_agree.setOnClickListener(this);
		regis_rg_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Ids other than the two buttons leave iGender unchanged but still set flag.
				switch (checkedId) {
				case R.id.male_btn:
					iGender =1;
					break;
				case R.id.female_btn:
					iGender =2;
					break;
				}
				flag = true;			
			}
		});
		regis_et_pass_confirm.setOnEditTextFocusListener(onEditTextFocusListener);
		regis_et_pass.setOnEditTextFocusListener(onEditTextFocusListener);
		regis_et_nick.setOnEditTextFocusListener(onEditTextFocusListener);
		regis_et_phone.setOnEditTextFocusListener(onEditTextFocusListener);
		regis_et_email.setOnEditTextFocusListener(onEditTextFocusListener);
		regis_et_pass_confirm.setOnEditorActionListener(sregistListener);
		regis_et_pass.setOnEditorActionListener(sregistListener);
		regis_et_nick.setOnEditorActionListener(sregistListener);
		regis_et_phone.setOnEditorActionListener(sregistListener);
		regis_et_email.setOnEditorActionListener(sregistListener);
		register_submit.setOnClickListener(this);
		ll_region.setOnClickListener(this);
	    view.findViewById(R.id.rl_regis).setOnClickListener(this);
	}
	
	 /**
	  * Posts the focused field's top position in pixels to messageHandler, so the scroll happens
	  * in a later loop pass after focus handling.
	  */
	 private DelEditText.OnEditTextFocusListener onEditTextFocusListener = new DelEditText.OnEditTextFocusListener() {

	        @Override
	        public void onEditTextFocus(View v, boolean hasFocus) {
	            if(hasFocus){
	                Message message = Message.obtain();
	                message.obj= v.getTop();
	                messageHandler.sendMessage(message);
	            }
	        }
	    };

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_regis:
			Tools.hideKeyBoard(getActivity());
			break;
		case R.id.ll_region:
			intent = new Intent(getActivity(), IDDCodeActivity.class);
			startActivityForResult(intent, REGION);
			break;
		case R.id.txt_agree:
			intent = new Intent(getActivity(), UserAgreementActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		// Both txt_create and register_submit lead to the same validation and submit path.
		case R.id.txt_create:
			create();
			break;
		case R.id.register_submit:
			create();
			break;
		default:
			break;
		}
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Cancelled picks are ignored. IDDCodeActivity returns the label text as "info" and the
	    // country code as "nationalAbb".
	    if(resultCode!=Activity.RESULT_CANCELED){
	    	switch (requestCode) {
			case REGION:
				txt_region.setText(data.getStringExtra("info"));
				nationalAbb = data.getStringExtra("nationalAbb");
				break;
			default:
				break;
			}
	    }
	    super.onActivityResult(requestCode, resultCode, data);
	}
	private TextView.OnEditorActionListener sregistListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Either the IME Done action or a hardware Enter key in any of the five fields
			// submits; returning true consumes the event.
			if (actionId == EditorInfo.IME_ACTION_DONE
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				create();
				return true;
			}
			return false;
		}

	};

	/**
	 * Each check shows its own toast and stops at the first failure. For example, phone "12ab"
	 * fails isLong, and the password "abc12" (five characters) fails the length check.
	 */
	private void create() {
		Tools.hideKeyBoard(getActivity());
		String phone = regis_et_phone.getText().toString().trim();
		String pass = regis_et_pass.getText().toString().trim();
		String pass_confirm = regis_et_pass_confirm.getText().toString().trim();
		String email = regis_et_email.getText().toString().trim();
		String nick = regis_et_nick.getText().toString().trim();
		if("".equals(phone)){
			Toast.makeText(getActivity(), R.string.sAlertInputMobile, Toast.LENGTH_SHORT).show();
		}else if(!isLong(phone)||!Tools.isPhoneNumber(nationalAbb,Long.parseLong(phone))){
			Toast.makeText(getActivity(), R.string.sAlertInputMobile, Toast.LENGTH_SHORT).show();
		}else if("".equals(email)||(!Tools.isEmail(email))){
			Toast.makeText(getActivity(), R.string.sAlertInputCorrectEmail, Toast.LENGTH_SHORT).show();
		}else if("".equals(nick)||Tools.containsEmoji(nick)){
			Toast.makeText(getActivity(), R.string.sAlertInputNickname, Toast.LENGTH_SHORT).show();
		}else if(!flag){
			Toast.makeText(getActivity(), R.string.sAlertInputGender, Toast.LENGTH_SHORT).show();
		}else if("".equals(pass)){
			Toast.makeText(getActivity(), R.string.sAlertInputCorrectPassword, Toast.LENGTH_SHORT).show();
		}else if(pass.length()<6 || pass.length()>16){
			Toast.makeText(getActivity(), R.string.sAlertInputCorrectPassword, Toast.LENGTH_SHORT).show();
		}else if(!pass.equals(pass_confirm)){
			Toast.makeText(getActivity(), R.string.sAlertWrongPassword, Toast.LENGTH_SHORT).show();
		}else if(!cb.isChecked()){
		    Toast.makeText(getActivity(), R.string.sAlertAgreeTerms, Toast.LENGTH_SHORT).show();
		}else{
			bean = new UserInfoBean();
			String region = txt_region.getText().toString();
			// For the label "United States  +1", this gives "+1"; the code is everything from the
			// first plus sign onward.
			sCountryCode = region.substring(region.indexOf("+"));
			Debuglog.i("sCountryCode", sCountryCode);
			bean.setCountryCode(sCountryCode);
			// The bean gets the raw field text, not the trimmed strings checked above.
			sMobile = regis_et_phone.getText().toString();
			bean.setMobile(sMobile);
			sEmail = regis_et_email.getText().toString();
			bean.setEmail(sEmail);
			sNick = regis_et_nick.getText().toString();
			bean.setNickName(sNick);
			bean.setGender(iGender);
			// Only the output of SHA1Util.Md5 on the password text is stored in the bean.
			sPassword = SHA1Util.Md5(regis_et_pass.getText().toString());
			bean.setPassword(sPassword);
			// Submit stays disabled until either result branch in handler re-enables it, which
			// blocks a second request while one is pending.
			register_submit.setClickable(false);
			UserLogic.regist(bean, getActivity(),nationalAbb,new UserLogic.RegisterListener() {
				
				@Override
				public void registSuccess() {
					StaticRecordLogic.getInstance().addRecord(100000002);
					// Results go through handler so that view updates run on its looper instead of
					// in the listener's context.
					handler.sendMessage(handler.obtainMessage(HANDLER_REGISTSUCCESS));
				}

				@Override
				public void registFailure(boolean loginSuccess) {
					handler.sendMessage(handler.obtainMessage(HANDLER_REGISTFAILLURE, loginSuccess));
				}
			});
		}
	}
	
	/**
	 * Created with no looper argument, so it is bound to the thread that constructs the fragment.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_REGISTSUCCESS:
				// Clears the fields, then runs initView again to restore the default region label;
				// getView is null once the view is destroyed.
				clearData();
				View view = getView();
				if (view != null) initView(view);
				DialogShowLogic.dimissDialog();
				guideRegistCallback.registSuccess();
				register_submit.setClickable(true);
				XmppTools.startChatConnected();
				break;
			case HANDLER_REGISTFAILLURE:
				// msg.obj holds the Boolean given to registFailure, unboxed here.
				boolean loginSuccess = (boolean) msg.obj;	
				if(loginSuccess){
					clearData();
					View views = getView();
					if (views != null) initView(views);
				}
				// The stored user id is logged out on every failure, whether or not the login part
				// succeeded.
				UserLogic.loginOutSetting(getActivity(),SettingUtil.getInstance().getUserId());
				guideRegistCallback.registFailure(loginSuccess); 
				DialogShowLogic.dimissDialog();
				register_submit.setClickable(true);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Returns false for an empty string, any non-digit text, or a value outside the long range,
	 * such as a twenty-digit number.
	 */
	private static boolean isLong(String s) {
		try {
			Long.parseLong(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * The region label, the terms checkbox and the gender flag are not reset.
	 */
	private void clearData() {
		regis_et_phone.getText().clear();
		regis_et_nick.getText().clear();
		regis_et_pass.getText().clear();
		regis_et_pass_confirm.getText().clear();
		regis_et_email.getText().clear();
		regis_rg_gender.clearCheck();
	}
	
	
	public interface GuideRegistCallback{
		public void registSuccess();
		public void registFailure(boolean loginSuccess);
	}
	
	/**
	 * Scrolls top_scrollview to the field offset it receives. In portrait the offset is reduced by
	 * 100 pixels, so a field at 400 scrolls to 300 in portrait and to 400 in landscape.
	 */
	class MessageHandler extends Handler{

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            if(Tools.isLandscape(getActivity())){
                top_scrollview.scrollTo(0, ((Integer)msg.obj));
            }else{
                top_scrollview.scrollTo(0, ((Integer)msg.obj)-100);
            }
        }
    }
}
