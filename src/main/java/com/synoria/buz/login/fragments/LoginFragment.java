/*
 * Shows either a phone-and-password login form or a logged-in panel with avatar, nickname and
 * logout, choosing between them by whether the stored user id is positive. A login starts from the
 * login button or the keyboard's done/enter key. Either path checks the input, hashes the password
 * and calls UserLogic.login. On success it refreshes followers, cart, push and chat, then posts a
 * message to the handler, which swaps the panels; logout works the same way. The host must
 * register a LoginListener before any login or logout completes, since the callbacks call it
 * without a null check.
 */
package com.synoria.buz.login.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.NumberKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.utils.tools.ToastUtils;
import com.common.utils.tools.WxTools;
import com.synoria.bean.FollowerBean;
import com.synoria.buz.R;
import com.synoria.buz.login.activitys.FindPassActivity;
import com.synoria.buz.login.activitys.IDDCodeActivity;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.chat.utils.XmppTools;
import com.synoria.db.FollowerOperDb;
import com.synoria.map.logics.BoobuzLogic;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.services.PushService;
import com.synoria.taxi.logic.IDDCodeUtils;
import com.synoria.utils.CartUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;

import java.util.List;
import java.util.Locale;

public class LoginFragment extends Fragment implements View.OnClickListener
{

	private EditText mobileEt;// 用户名
	private EditText passwordEt;// 密码
	private TextView txt_countryCode;
	private Button login;
	private Button wx_login;
	private Button loginOut;
	private Button forget_password;
	/**
	 * Separator between country name and dial code in txt_countryCode; the login paths later cut
	 * the dial code from the first "+", so "Name  +44" yields "+44".
	 */
	private String split="  ";
	private Button register;
	/************************************** 变量 ***********************************************/
	private final int REGION = 301;
	/** 密码显示标志 */
	private boolean mbDisplayFlg;
	/**
	 * Country abbreviation sent with each login; set by setPhoneNumber and replaced when a region
	 * is picked.
	 */
	private String nationalAbb;
	private ImageView icon_show_password;
	private LinearLayout ll_countryCode;
	private SimpleDraweeView userHead;
	private TextView nickName;
	private LinearLayout view_login;
	private RelativeLayout view_loginout;
	private ViewPager viewPager;
	
	/************************************** 常量 ******************************************/
	private final int HANDLER_LOGIN_SUCCESS = 101;			// 登录验证成功处理
	private final int HANDLER_LOGIN_FAILURE = 102;			// 登录验证失败处理
	private final int HANDLER_LOGINOUT_SUCCESS = 103;			// 登出验证成功处理
	private final int HANDLER_LOGINOUT_FAILURE = 104;			// 登出验证失败处理

	/**
	 * 消息处理器
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_LOGIN_SUCCESS:
				login.setClickable(true);
				DialogShowLogic.dimissDialog();
				view_login.setVisibility(View.GONE);
				view_loginout.setVisibility(View.VISIBLE);
				setHeader();
				setNickName();
				passwordEt.getText().clear();
				break;
			// Re-enables the button that the login button path disables, and runs
			// UserLogic.loginOutSetting for the stored user id.
			case HANDLER_LOGIN_FAILURE:{
				login.setClickable(true);
				UserLogic.loginOutSetting(SynoriaApplication.getInstance(), SettingUtil.getInstance().getUserId());
             	DialogShowLogic.dimissDialog();
			}
					break;
			// Logout success and failure run the same steps: show the login form and tell the host
			// the user is logged out.
			case HANDLER_LOGINOUT_SUCCESS:{
				view_login.setVisibility(View.VISIBLE);
				view_loginout.setVisibility(View.GONE);
				loginListener.loginOut();
               	DialogShowLogic.dimissDialog();
			}
         	break;
			case HANDLER_LOGINOUT_FAILURE:{
				view_login.setVisibility(View.VISIBLE);
				view_loginout.setVisibility(View.GONE);
				loginListener.loginOut();
             	DialogShowLogic.dimissDialog();
			}
         	break;
			default:
				break;
			}
		}
	};
	private LoginListener loginListener;
	public void setGuideLoginSuccessCallback(LoginListener loginListener) {
		this.loginListener = loginListener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 重写onCreateView 初始化界面
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 初始化界面
		View view = inflater.inflate(R.layout.fragment_guide_login, null);
		initView(view);
		return view;
	}
	
	/**
	 * Treats a stored user id above zero as logged in; avatar and nickname are refreshed in both
	 * cases.
	 */
	public void loginSuccessView(){
		if(SettingUtil.getInstance().getUserId()>0){
			view_login.setVisibility(View.GONE);
			view_loginout.setVisibility(View.VISIBLE);
		}else{
			view_login.setVisibility(View.VISIBLE);
			view_loginout.setVisibility(View.GONE);
		}
		setHeader();
		setNickName();
	}

	/**
	 * 初始化界面
	 */
	private void initView(View view){
		// The pager is looked up in the host activity, not in this fragment's layout; the register
		// button uses it.
		viewPager=((ViewPager)getActivity().findViewById(R.id.viewpager));
		view_login=((LinearLayout)view.findViewById(R.id.view_login));
		view_loginout=((RelativeLayout)view.findViewById(R.id.view_loginout));
		userHead=((SimpleDraweeView)view.findViewById(R.id.userHead));
		nickName=((TextView)view.findViewById(R.id.nickName));
		loginOut=((Button)view.findViewById(R.id.loginOut));
		register=((Button)view.findViewById(R.id.register));
		forget_password=((Button)view.findViewById(R.id.forget_password));
		// Runs only after view_login, view_loginout, userHead and nickName are bound, because it
		// writes to all four.
		loginSuccessView();
		icon_show_password = (ImageView) view.findViewById(R.id.icon_show_password);
		ll_countryCode = (LinearLayout) view.findViewById(R.id.ll_region);
		txt_countryCode = (TextView) view.findViewById(R.id.txt_region);
		
		/****************************** 用户ID、密码输入框 **************************/
		mobileEt = (EditText) view.findViewById(R.id.et_username);
		mobileEt.setOnEditorActionListener(sloginListener);
		
		// Must run after mobileEt and txt_countryCode are bound, since it may fill both.
		setPhoneNumber();
		
		passwordEt = (EditText) view.findViewById(R.id.et_password);
		passwordEt.setTypeface(Typeface.DEFAULT);
		passwordEt.setTransformationMethod(new PasswordTransformationMethod());
		passwordEt.setOnEditorActionListener(sloginListener);
		login = (Button) view.findViewById(R.id.login);
		wx_login = (Button) view.findViewById(R.id.wx_login);
		register = (Button) view.findViewById(R.id.register);
		
		clickListener(view);
	}

	public void setHeader(){
		String userImgUrl = SettingUtil.getInstance().getUserImgUrl();
		if (!TextUtils.isEmpty(userImgUrl)) {
			ImageLoader.loadImage(userHead, userImgUrl);
		}else{
			ImageLoader.loadDrawable(userHead, R.drawable.login_nophoto);
		}
	}

	/**
	 * Picks nationalAbb in three steps, each overriding the one before: the app locale's country,
	 * then the system locale's country if IDDCodeUtils knows a dial code for it, then the first
	 * field of the stored default mobile. If that field is empty, it falls back to the app locale.
	 */
	public void setPhoneNumber(){
		Locale locale = Tools.getAppLocale();
		nationalAbb = locale.getCountry();
		String defaultMobile = SettingUtil.getInstance().getDefaultMobile();
		String phoneCountry = Resources.getSystem().getConfiguration().locale.getCountry();
		if (IDDCodeUtils.country_to_indicative.containsKey(phoneCountry)) {
			nationalAbb = phoneCountry;
			txt_countryCode.setText(IDDCodeUtils.getDate(getActivity(), phoneCountry) + split + IDDCodeUtils.country_to_indicative.get(phoneCountry));
		}
		if(!TextUtils.isEmpty(defaultMobile)){
			
			defaultMobile.replace("+", "-");
			// Expects the stored value as abbreviation-dialcode-number; indices 0, 1 and 2 are
			// read.
			String[] defaultMobileArr = defaultMobile.split("-");
			nationalAbb = defaultMobileArr[0];
			if (TextUtils.isEmpty(nationalAbb)) {
				nationalAbb = locale.getCountry();
			}
			String countryName=IDDCodeUtils.getDate(getActivity(), nationalAbb);
			String countryCode = defaultMobileArr[1];
			String mobile = defaultMobileArr[2];
			// The label is changed only when a country name is found for the abbreviation; the
			// number is filled in either way.
			if(countryName!=null){
				txt_countryCode.setText(countryName+split+countryCode);
			}
			mobileEt.setText(mobile);
		}
	}

	public void setNickName(){
		if(SettingUtil.getInstance().getUserId()>0){
			String nick = SettingUtil.getInstance().getUserNick();
			// An empty stored nickname leaves the label as it is.
			if(!TextUtils.isEmpty(nick)){
				nickName.setText(nick);
			}
		}else{
			nickName.setText(R.string.sNickname);
		}
		
	}
	
	/**
	 * 绑定界面监听器
	 */
	private void clickListener(View view){
		forget_password.setOnClickListener(this);
		icon_show_password.setOnClickListener(this);
		ll_countryCode.setOnClickListener(this);
		// Lets only digits be typed into the mobile field, while the soft keyboard opens in phone
		// layout.
		mobileEt.setKeyListener(new NumberKeyListener() {

			@Override
			protected char[] getAcceptedChars() {
				// 手机号码输入框只输入数字
				char[] numberChars = { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0' };
				return numberChars;
			}

			@Override
			public int getInputType() {
				return android.text.InputType.TYPE_CLASS_PHONE;
			}
		});
		login.setOnClickListener(this);
		wx_login.setOnClickListener(this);
		loginOut.setOnClickListener(this);
		register.setOnClickListener(this);
		view.findViewById(R.id.txt_forgetpass).setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Activity activity=getActivity();
		// A cancelled pick returns here, before the result intent is read.
		if (resultCode == activity.RESULT_CANCELED) {// 取消返回标志
			return;
		}
		switch (requestCode) {
		case REGION: {
			// The picker returns its own label text and abbreviation; the label must contain "+"
			// for the login paths to cut out the dial code.
			txt_countryCode.setText(data.getStringExtra("info"));
			nationalAbb = data.getStringExtra("nationalAbb");
		}
			break;
		default:
			break;
		}
	}

	private TextView.OnEditorActionListener sloginListener = new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			// Runs on the IME done action, or on an Enter key event when the action id is
			// something else.
			if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				/** 获取用户ID，密码 **/
				String countryCode=txt_countryCode.getText().toString().trim();
				// Keeps everything from the first "+" onward; the label must contain "+" or
				// substring receives -1 and throws.
				countryCode=countryCode.substring(countryCode.indexOf("+"));
				
				
				String ed_userid = mobileEt.getText().toString().trim();
				String ed_pswd = passwordEt.getText().toString().trim();

				/** 验证输入合法性 **/
				if (TextUtils.isEmpty(ed_userid)) {
					Toast.makeText(getActivity(), R.string.sAlertInputMobile, Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(ed_pswd)) {
					Toast.makeText(getActivity(), R.string.sAlertInputCorrectPassword, Toast.LENGTH_SHORT).show();
				} else if (ed_pswd.length() < 6 || ed_pswd.length() > 16) {
					Toast.makeText(getActivity(), R.string.sAlertInputCorrectPassword, Toast.LENGTH_SHORT).show();
				} else {
					Tools.hideKeyBoard(getActivity());
					UserLogic.login(SHA1Util.Md5(ed_pswd), ed_userid,countryCode, nationalAbb,getActivity(), new UserLogic.LoginListener() {
						
						@Override
						public void loginSuccess() {
							// Followers are fetched and saved to the local database; a null result
							// saves nothing.
							BoobuzLogic.getInstance().getMyFollowers(new BoobuzLogic.FollowCallBack() {
								@Override
								public void onCallback(Object res) {
									if (res!= null) {
										List<FollowerBean> mList=(List<FollowerBean>)res;
										FollowerOperDb.getInstance().saveOrUpdateAll(mList);
									}
									
								}
							});
							CartUtils.getCartList();
							// Push is stopped and then started so it runs again for the new login.
							PushService.actionStop();
							PushService.actionStart();
							XmppTools.startChatConnected();
							
							Tools.showToast(R.string.sAlertLoginSuccess);
							loginListener.loginSuccess();
							// The panel swap and password clearing run through the handler, after
							// the host's loginSuccess.
							Message msg = handler.obtainMessage(HANDLER_LOGIN_SUCCESS);
							handler.sendMessage(msg);
						}
						
						@Override
						public void loginFailure(String mobh) {
							loginListener.loginFailure(mobh);
							// Codes "02" and "05" show the wrong-login message; any other code
							// shows the general failure message.
							if(mobh.equals("02")||mobh.equals("05")){
								Tools.showToast(R.string.sAlertWrongLogin);
							}else{
								Tools.showToast(R.string.sAlertLoginFail);
							}
							Message msg = handler.obtainMessage(HANDLER_LOGIN_FAILURE);
							handler.sendMessage(msg);
						}
					});
				}
				// The event is consumed whenever the action matches, even if validation failed and
				// no login was sent.
				handled = true;
			}
			return handled;

		}

	};
	@Override
	public void onClick(View v)
	{
		Activity activity=getActivity();
		switch (v.getId())
		{
		case R.id.ll_region:
			Intent bandList=new Intent(activity,IDDCodeActivity.class);
			startActivityForResult(bandList, REGION);
			break;
		case R.id.ll_login:
			Tools.hideKeyBoard(activity);
			break;
		case R.id.register:
			// Page 1 of the activity's pager is the register page.
			viewPager.setCurrentItem(1);
			break;
		case R.id.icon_show_password:
			if (false == mbDisplayFlg) {
				// 显示密码
				passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				// Puts the cursor back at the end of the text after the transformation method is
				// swapped.
				passwordEt.setSelection(passwordEt.getText().length());
				icon_show_password.setImageResource(R.drawable.icon_show_password);
			} else {
				// 密码隐藏
				passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
				passwordEt.setSelection(passwordEt.getText().length());
				icon_show_password.setImageResource(R.drawable.icon_show_password_open);
			}
			mbDisplayFlg = !mbDisplayFlg;
			break;
		case R.id.login:
			Tools.hideKeyBoard(activity);
			String countryCode=txt_countryCode.getText().toString().trim();
			countryCode=countryCode.substring(countryCode.indexOf("+"));
			String mobileStr = mobileEt.getText().toString().trim();
			try {
				Long.parseLong(mobileStr);
			} catch (Exception e) {
			}
			String ed_pswd = passwordEt.getText().toString().trim();
			if (TextUtils.isEmpty(mobileStr)) {
				Toast.makeText(getActivity(), R.string.sAlertInputMobile, Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(ed_pswd)) {
				Toast.makeText(getActivity(), R.string.sAlertInputCorrectPassword, Toast.LENGTH_SHORT).show();
			} else if (ed_pswd.length() < 6 || ed_pswd.length() > 16) {
				Toast.makeText(getActivity(), R.string.sAlertInputCorrectPassword, Toast.LENGTH_SHORT).show();
			} else {
				// The button stays unclickable until the handler gets HANDLER_LOGIN_SUCCESS or
				// HANDLER_LOGIN_FAILURE.
				login.setClickable(false);
				UserLogic.login(SHA1Util.Md5(ed_pswd), mobileStr,countryCode, nationalAbb,getActivity(), new UserLogic.LoginListener() {
					
					@Override
					public void loginSuccess() {
						
						BoobuzLogic.getInstance().getMyFollowers(new BoobuzLogic.FollowCallBack() {
							@Override
							public void onCallback(Object res) {
								if (res!= null) {
									List<FollowerBean> mList=(List<FollowerBean>)res;
									FollowerOperDb.getInstance().saveOrUpdateAll(mList);
								}
								
							}
						});
						CartUtils.getCartList();
						PushService.actionStop();
						PushService.actionStart();
						XmppTools.startChatConnected();
						Tools.showToast(R.string.sAlertLoginSuccess);
						loginListener.loginSuccess();
						Message msg = handler.obtainMessage(HANDLER_LOGIN_SUCCESS);
						handler.sendMessage(msg);
					}
					
					@Override
					public void loginFailure(String mobi) {
						// Here the toast is shown before the host is told; the keyboard path tells
						// the host first.
						if(mobi.equals("02")||mobi.equals("05")){
							Tools.showToast(R.string.sAlertWrongLogin);
						}else{
							Tools.showToast(R.string.sAlertLoginFail);
						}
						loginListener.loginFailure(mobi);
						Message msg = handler.obtainMessage(HANDLER_LOGIN_FAILURE);
						handler.sendMessage(msg);
					}
				});
			}
			break;
		case R.id.loginOut:
			long userId=SettingUtil.getInstance().getUserId();
			// The progress dialog shown here is dismissed by both logout handler cases.
			DialogShowLogic.showDialog(getActivity(), getActivity().getString(R.string.sAlertLogouting),false);
			UserLogic.guideLoginOut(userId, getActivity(), new UserLogic.LoginOutListener() {
				
				@Override
				public void loginOutSuccess() {

					handler.sendMessage(handler.obtainMessage(HANDLER_LOGINOUT_SUCCESS));
				}
				
				@Override
				public void loginOutFailure() {
					handler.sendMessage(handler.obtainMessage(HANDLER_LOGINOUT_FAILURE));
				}
			});
			break;
		case R.id.wx_login:
			boolean wxAppInstalled = WxTools.getInstance(activity, "YOUR_WECHAT_APP_ID")
			.isWXAppInstalled();
			// WeChat login starts only if WxTools reports the app installed; otherwise a toast
			// tells the user.
			if (wxAppInstalled) {
				WxTools.getInstance(activity, "YOUR_WECHAT_APP_ID")
						.wxLogin();
			} else {
				ToastUtils.showToast(activity, R.string.sNoWechat);
			}
			break;
		case R.id.forget_password:
			getActivity().startActivity(new Intent(getActivity(), FindPassActivity.class));
			break;

		default:
			break;
		}
	}
	
	/** 登录接口 **/
	public interface LoginListener {
        public void loginSuccess();
        public void loginOut();	
		public void loginFailure(String mobh);
	}


}
