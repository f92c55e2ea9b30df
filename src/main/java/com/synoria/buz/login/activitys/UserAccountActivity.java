/*
 * Builds the user's account screen. initView binds the views, hides several sections and wires the
 * clicks, and initData fills the avatar, the nickname and the driver certification row. onResume
 * reloads those values from SettingUtil each time the screen comes back, so edits made on the
 * screens it opens show up on return. onClick sends each row to another screen or flips one of two
 * switches. The map switch pushes a rebuilt permission JSON for every stored contact, and the
 * visibility switch goes through setIsVisible; the two switches can trigger each other.
 */
package com.synoria.buz.login.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.buz.R;
import com.synoria.chat.logic.PermissionSetLogic;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.db.ContactOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.map.QrPreviewActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.receivers.PushReceiver;
import com.synoria.taxi.activitys.CarDriverSignActivity;
import com.synoria.taxi.activitys.ManagePlaceActivity;
import com.synoria.taxi.activitys.MyOrderActivity;
import com.synoria.taxi.activitys.MyPaymentActivity;
import com.synoria.taxi.activitys.OwnerInfoActivity;
import com.synoria.taxi.activitys.OwnerRegisterActivity;
import com.synoria.taxi.activitys.ProductEditActivity;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.utils.Bimp;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.MapVisibleTipDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAccountActivity extends BaseActivity implements View.OnClickListener{
	private Context context = this;
	private SimpleDraweeView header;
	private TextView nick, topTitle, txt_certify;
	private View rl_head_name, rl_payment, rl_taxi_driver, rl_myorder;
	private Intent intent;
	private UserInfoBean user;
	private ImageView contactPerImg, isPublic;
	private long userId;
	private RelativeLayout rl_manage_place, rl_personal_page,rl_upload_header, rl_my_avatar, rl_product_page, rl_visible;
	private LinearLayout ll_order, ll_payment, ll_manage_place, ll_taxi_driver, ownerInfoLayout;
	private LinearLayout ll_upload_header;
	/**
	 * Request code that onActivityResult matches to learn that the driver sign-up screen has
	 * returned.
	 */
	private final int REQUESTCODE_TAXI_DRIVER = 301;
	private ImageView driver_next;
	/**
	 * Mirrors the map switch icon; it is set from SettingUtil in initView and onResume and flipped
	 * in onClick.
	 */
	private boolean isShowMeOnMap;
	/**
	 * Set in onResume from isUserType(8); it decides whether the owner row opens the info screen
	 * or the register screen.
	 */
	private boolean bOwner;
	private TextView ownerInfoTv;
	private RelativeLayout rl_car_driver;
	private PushReceiver pushReceiver;
	/**
	 * Receives the driver-check push while the screen is resumed. It undoes the under-review
	 * state: certify goes back to 0, the row gets a click listener (which also makes it clickable
	 * again), the arrow returns and the status text is cleared.
	 */
	private PushReceiver.PushListener pushListener = new PushReceiver.PushListener() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("push.action.driver.check.no.passed")) {
				SettingUtil.getInstance().saveUserCertify(0);
				UserAccountActivity.this.rl_taxi_driver.setOnClickListener(UserAccountActivity.this);
				UserAccountActivity.this.driver_next.setVisibility(View.VISIBLE);
				UserAccountActivity.this.txt_certify.setText("");
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taxi_user_account);
		initView();
		initData();
	}
	
	private void initData() {
		intent = getIntent();
		SettingUtil.getInstance().getUserId();
		user=SettingUtil.getInstance().getUserInfoBean();
		if(user!=null&&!TextUtils.isEmpty(user.getImage())){
			ImageLoader.loadImage(header, user.getImage());
		}else{
				ImageLoader.loadDrawable(header, R.drawable.login_nophoto);
		}
		// Certify 0 leaves the driver row open for sign-up. Values 1 and 2 disable the row and
		// hide its arrow, and 2 also shows the under-review text. Any other value leaves the row
		// clickable but with no listener attached.
		int certify = SettingUtil.getInstance().getUserCertify();
		if (certify == 0) {
			rl_taxi_driver.setOnClickListener(this);
		}else{
			switch (certify) {
			case 1:
				rl_taxi_driver.setClickable(false);
				driver_next.setVisibility(View.GONE);
				break;
			case 2:
				txt_certify.setText(R.string.sUnderReview);
				rl_taxi_driver.setClickable(false);
				driver_next.setVisibility(View.GONE);
				break;
			}
		}
		if(user != null){
			nick.setText(user.getNickName());
		}
	}
	
	private void initView() {
		topTitle = (TextView) findViewById(R.id.top_bar_title);
		topTitle.setText(R.string.sMyAccount);
		header = (SimpleDraweeView) findViewById(R.id.userHead);
		nick = (TextView) findViewById(R.id.nickName);
		rl_head_name = findViewById(R.id.rl_head_name);
		rl_payment = findViewById(R.id.rl_payment);
		rl_taxi_driver = findViewById(R.id.rl_taxi_driver);
		txt_certify = (TextView) findViewById(R.id.certify);
		rl_myorder = findViewById(R.id.rl_myorder);
		driver_next = (ImageView) findViewById(R.id.driver_next);
		rl_personal_page = (RelativeLayout) findViewById(R.id.rl_personal_page);
		rl_manage_place = (RelativeLayout) findViewById(R.id.rl_manage_place);
		ll_order = (LinearLayout) findViewById(R.id.ll_order);
		ll_payment = (LinearLayout) findViewById(R.id.ll_payment);
		ll_manage_place = (LinearLayout) findViewById(R.id.ll_manage_place);
		ll_taxi_driver = (LinearLayout) findViewById(R.id.ll_taxi_driver);
		ownerInfoLayout = (LinearLayout) findViewById(R.id.ll_owner_info);
		ownerInfoLayout.setOnClickListener(this);
		ownerInfoTv = (TextView) findViewById(R.id.textview_owner_info);
		ll_upload_header = (LinearLayout) findViewById(R.id.ll_upload_header);
		rl_upload_header = (RelativeLayout) findViewById(R.id.rl_upload_header);
		rl_my_avatar = (RelativeLayout) findViewById(R.id.rl_my_avatar);
		rl_product_page = (RelativeLayout) findViewById(R.id.rl_product_page);
		isPublic = (ImageView) findViewById(R.id.isPublic);
		rl_visible = (RelativeLayout) findViewById(R.id.rl_visible);
		findViewById(R.id.imageview_qr).setOnClickListener(this);
		rl_car_driver = (RelativeLayout) findViewById(R.id.rl_car_driver);
		// The car-driver row is always hidden here, even though clickListener still wires it.
		rl_car_driver.setVisibility(View.GONE);
		contactPerImg=(ImageView) findViewById(R.id.imageview_contact_switch);
		// The visibility switch icon is only set when Tools.isVisible() holds; otherwise it keeps
		// its layout image.
		if(Tools.isVisible()){
			if(SettingUtil.getInstance().getIsPublic()){
				isPublic.setImageResource(R.drawable.assist_setting_switcher_on);
			}else{
				isPublic.setImageResource(R.drawable.assist_setting_switcher_off);
			}
		}
		if(Tools.isHaveHeader()){
			ll_upload_header.setVisibility(View.GONE);
			
		}
		if(SettingUtil.getInstance().isShowMeOnMap()){
			contactPerImg.setImageResource(R.drawable.assist_setting_switcher_on);
			isShowMeOnMap=true;
		}else{
			contactPerImg.setImageResource(R.drawable.assist_setting_switcher_off);
			isShowMeOnMap=false;
		}

		// These sections start hidden. ll_taxi_driver can be shown later by isShowTaxi, and the
		// others stay hidden in this class.
		ll_payment.setVisibility(View.GONE);
		ll_manage_place.setVisibility(View.GONE);
		
		ll_taxi_driver.setVisibility(View.GONE);

		ownerInfoLayout.setVisibility(View.GONE);

		// isShowTaxi runs before clickListener, but its answer comes back asynchronously through
		// mHandler.
		isShowTaxi();
		clickListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_contact:
			case R.id.imageview_contact_switch:{
				// The new state is set on the icon and saved first, then pushed to every contact.
				// Turning the switch off while the profile is public also makes the profile
				// private through setIsVisible(false), so a public profile is never left hidden
				// from the map.
				isShowMeOnMap=!isShowMeOnMap;
				if(isShowMeOnMap){
					contactPerImg.setImageResource(R.drawable.assist_setting_switcher_on);
				}else{
					contactPerImg.setImageResource(R.drawable.assist_setting_switcher_off);
					if(SettingUtil.getInstance().getIsPublic()){
						DialogShowLogic.showDialog(context, context.getString(R.string.sLoading), true);
						setIsVisible(false);
					}
				}
				SettingUtil.getInstance().setShowMeOnMap(isShowMeOnMap);
				List<ContactBean> contactBeanList=ContactOperDb.getInstance().getAllContacts(SettingUtil.getInstance().getUserId());
				// With no stored contacts, only the local setting changes and nothing is sent.
				if(contactBeanList==null||contactBeanList.size()<=0){
					return;
				}
				// Copies the state into a final local so each contact's thread sends the value it
				// had at click time, even if the switch flips again before the threads run.
				final boolean isShow =isShowMeOnMap;
				// Starts one thread per contact, so N contacts cause N separate permission updates
				// with no ordering between them.
				for(int i=0;i<contactBeanList.size();i++){
					final ContactBean bean = contactBeanList.get(i);
					new Thread(new Runnable() {
						@Override
						public void run() {
							// These defaults are used when the contact has no permission or has
							// "default". They are also used when parsing fails: getBoolean throws
							// on a missing key, and any flags read before that key keep their
							// parsed values.
							boolean bAllowChat = true;
							boolean bAllowExperience = true;
							boolean bAllowPosition = false;
							boolean bSeeExperience = true;
							boolean bSeeMapPhoto = true;
							String permission = bean.getPermissionToRoster();
							if (permission == null || permission.equals("default")) {
								bAllowChat = true;
								bAllowExperience = true;
								bAllowPosition = false;
								bSeeExperience = true;
							} else {
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(permission);
									bAllowChat = jsonObject.getBoolean("isCanChat");
									bAllowExperience = jsonObject.getBoolean("isCanSeeExperience");
									bAllowPosition = jsonObject.getBoolean("isCanSeePos");
									bSeeExperience = jsonObject.getBoolean("isSeeOtherExperience");
									// Only isSeeMapPhoto is optional. For example,
									// {"isCanChat":false,"isCanSeeExperience":true,"isCanSeePos":true,"isSeeOtherExperience":false}
									// yields isSeeMapPhoto true.
									bSeeMapPhoto = jsonObject.optBoolean("isSeeMapPhoto", true);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							try  {
								// The contact's other flags are written back unchanged, and only
								// isAllowContactsGetPosition takes the new switch value.
								JSONObject obj = new JSONObject();
								obj.put("isCanChat", bAllowChat);
								obj.put("isCanSeeExperience", bAllowExperience);
								obj.put("isCanSeePos", bAllowPosition);
								obj.put("isSeeOtherExperience", bSeeExperience);
								obj.put("isSeeMapPhoto", bSeeMapPhoto);
								obj.put("isAllowContactsGetPosition", isShow);

								PermissionSetLogic.getInstance().updatePermission(bean.getUserId(), obj.toString());
							} catch (Exception e) {
								Debuglog.i("userpermission",bean.getNickName() + "  失败 " + e.getMessage() );
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
			break;
			case R.id.rl_myorder:{
				intent = new Intent(context, MyOrderActivity.class);
				context.startActivity(intent);
				break;
			}
			case R.id.rl_head_name:{
				intent = new Intent(context, LoginActivity.class);
				// The header row passes the position chosen by Tools.getGuidePosition2, while the
				// upload row passes 2 with a string id, and the avatar and personal rows pass 3.
				int showPos = Tools.getGuidePosition2();
				intent.putExtra("showPos", showPos);
				context.startActivity(intent);
				break;
			}

			case R.id.rl_payment:{
				context.startActivity(new Intent(context, MyPaymentActivity.class));
				break;
			}

			case R.id.rl_taxi_driver:{
				intent = new Intent(context, CarDriverSignActivity.class);
				startActivityForResult(intent, REQUESTCODE_TAXI_DRIVER);
				break;
			}
			case R.id.rl_car_driver:{
				intent	= new Intent(this,CarDriverSignActivity.class);
				intent.putExtra("cardriver", "cardriver");
				intent.putExtra("title", context.getResources().getString(R.string.sBecomeCarD));
				startActivity(intent);
				break;
			}

			case R.id.imageview_qr:{
				intent = new Intent(this,QrPreviewActivity.class);
				// userId is filled in onResume, so it holds the value read on the last resume.
				intent.putExtra("userId", userId);
				startActivity(intent);
				break;
			}
			

			case R.id.rl_visible:{
				DialogShowLogic.showDialog(context, context.getString(R.string.sLoading), true);
				// Requests the opposite of the stored public flag. The flag and the icon only
				// change once the server confirms, inside setIsVisible.
				if(SettingUtil.getInstance().getIsPublic()){
					setIsVisible(false);
				}else{
					setIsVisible(true);
				}
				break;
			}
			case R.id.rl_upload_header:{
				intent = new Intent(context, LoginActivity.class);
				intent.putExtra("showPos", 2);
				intent.putExtra("id", R.string.sSetPhoto);
				context.startActivity(intent);
				break;
			}
			case R.id.rl_my_avatar:{
				intent = new Intent(context, LoginActivity.class);
				intent.putExtra("showPos", 3);
				context.startActivity(intent);
				break;
			}
			case R.id.rl_personal_page:{
				if (Tools.isNetworkConnected()) {
					intent = new Intent(context, LoginActivity.class);
					intent.putExtra("showPos", 3);
					context.startActivity(intent);
				} else {
					Tools.showToast(R.string.sGPRSNetException);
				}
				break;
			}
			case R.id.rl_product_page:{
				// Resets the static picker state (max 5 images, empty selection) before opening
				// the editor, so images picked on an earlier visit do not carry over.
				Bimp.CAN_ADD_MAX_COUNT = 5;
				Bimp.tempSelectBitmap.clear();
				intent = new Intent(context, ProductEditActivity.class);
				intent.putExtra("type", "personal");
				context.startActivity(intent);
				break;
			}
			case R.id.ll_look_personal_page:
				Tools.jump2BoobuzPage(this, userId);
				break;
			case R.id.ll_owner_info: {
				if (bOwner) {
					startActivity(new Intent(this, OwnerInfoActivity.class));
				} else {
					startActivity(new Intent(this, OwnerRegisterActivity.class));
				}
				break;
			}
			case R.id.rl_manage_place:
			{
				intent = new Intent(context, ManagePlaceActivity.class);
				startActivity(intent);
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_CANCELED from the driver sign-up counts as a submission.
		// Saving certify 2 makes initData show the same under-review state the next time the
		// screen is created.
		if(resultCode != RESULT_CANCELED){
			switch (requestCode) {
			case REQUESTCODE_TAXI_DRIVER:
				txt_certify.setText(R.string.sUnderReview);
				rl_taxi_driver.setClickable(false);
				driver_next.setVisibility(View.GONE);
				SettingUtil.getInstance().saveUserCertify(2);
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		userId = SettingUtil.getInstance().getUserId();
		// A negative stored id ends the screen. finish() does not return early, so the refresh
		// below still runs once.
		if(userId<0){
			finish();
		}
		user = SettingUtil.getInstance().getUserInfoBean();
		if(user != null){
			nick.setText(user.getNickName());
		}
		if(user!=null&&!TextUtils.isEmpty(user.getImage())){
			ImageLoader.loadImage(header, user.getImage());
		}else{
			ImageLoader.loadDrawable(header, R.drawable.login_nophoto);
		}
		// A new receiver is registered on every resume and unregistered in onPause, so the
		// driver-check push is only handled while this screen is in front.
		pushReceiver = new PushReceiver(pushListener);
		IntentFilter filterIntent = new IntentFilter();
		filterIntent.addAction("push.action.driver.check.no.passed");
		registerReceiver(pushReceiver, filterIntent);
		
		bOwner = SettingUtil.getInstance().isUserType(8);
		if (bOwner) {
			ownerInfoTv.setText(R.string.sManageMyBusinessInfo);
		} else {
			ownerInfoTv.setText(R.string.sBecomeBusinessOwner);
		}
		// onResume hides rl_upload_header, whereas initView hides the outer ll_upload_header.
		if(Tools.isHaveHeader()){
			rl_upload_header.setVisibility(View.GONE);
			
		}
		if(SettingUtil.getInstance().isShowMeOnMap()){
			contactPerImg.setImageResource(R.drawable.assist_setting_switcher_on);
			isShowMeOnMap=true;
		}else{
			contactPerImg.setImageResource(R.drawable.assist_setting_switcher_off);
			isShowMeOnMap=false;
		}
		if(Tools.isVisible()){
			if(SettingUtil.getInstance().getIsPublic()){
				isPublic.setImageResource(R.drawable.assist_setting_switcher_on);
			}else{
				isPublic.setImageResource(R.drawable.assist_setting_switcher_off);
			}
		}
	}
		
		@Override
		protected void onPause() {
			super.onPause();
			unregisterReceiver(pushReceiver);
		}
	
	/**
	 * Asks CTopWnd.IsTaxiAvailable on SynoriaApplication.zorroHandler and hands the boxed Boolean
	 * to mHandler, which touches the views. A true answer shows the driver section, and a false
	 * one leaves it hidden.
	 */
	private void isShowTaxi() {
		SynoriaApplication.zorroHandler.post(new Runnable() {

			@Override
			public void run() {
				boolean isAcailable = CTopWnd.IsTaxiAvailable();
				Message msg = new Message();
				msg.obj = isAcailable;
				mHandler.sendMessage(msg);
			}

		});
	}

	/**
	 * Holds the tip dialog's checkbox state. It is only saved through setVisibleTip when the agree
	 * button is pressed.
	 */
	private boolean visibletip = false;
	/**
	 * Created with no Looper argument while the activity is built, so handleMessage runs on the
	 * main thread and may change views.
	 */
	public Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			if ((Boolean) msg.obj) {
				ll_taxi_driver.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Changes visibility in two requests. It first fetches the current profile, then sends the
	 * same language, city, country, avatar and category back with isVisible as the string "true"
	 * or "false". The local public flag and the icon change only when the second request succeeds.
	 * The loading dialog is dismissed on each success or failure callback of both requests.
	 */
	public void setIsVisible(final boolean isVisible){
		HttpServicesImp.getInstance().getBoobuzInfor(SettingUtil.getInstance().getUserId(), new HttpServicesImp.HttpRequestCallBack() {

			@Override
			public void onSuccess(String result, boolean isSuccess) {
				try {
					JSONObject obj = new JSONObject(result);
					// When the fetch reports failure, nothing is resent, the loading dialog is
					// dismissed and a failure toast is shown.
					if(isSuccess){
						// The city from the fetch is also stored locally through setBoobuz before
						// the edit request is sent.
						String city = obj.getString("city");
						SettingUtil.getInstance().setBoobuz(city);
						String country =obj.getString("country");
						String language = obj.getString("language");
						String avatar = obj.getString("avatar");
						String category =obj.getString("category");
						//请求服务器修改Boobuz信息
						HttpServicesImp.getInstance().editBoobuzInfor(SettingUtil.getInstance().getUserId(), language, city, country, avatar, category, isVisible+"", new HttpServicesImp.HttpRequestCallBack() {

							@Override
							public void onSuccess(String result, boolean isSuccess) {
								if(isSuccess){
									if(isVisible){
										isPublic.setImageResource(R.drawable.assist_setting_switcher_on);
										SynoriaApplication.zorroHandler.post(new Runnable() {

											@Override
											public void run() {
												// The server has confirmed, so the same change is
												// mirrored through CTopWnd on zorroHandler, with 4
												// for visible and 3 for invisible.
												CTopWnd.ModifyMyselfBoobuz(userId, 4);
											}
										});
										Tools.showToast(R.string.sSetVisibleSuccess);
										// The tip dialog appears on each successful switch to
										// visible until the user presses agree with the box
										// checked.
										if(!SettingUtil.getInstance().getVisibleTip()){
											final MapVisibleTipDialog mapVisibleTipDialog = new MapVisibleTipDialog(context);
											mapVisibleTipDialog.show();
											mapVisibleTipDialog.setOnDialogCheckedChangeListener(new MapVisibleTipDialog.OnDialogCheckedChangeListener() {

												@Override
												public void onChecked(boolean check) {
													visibletip = check;
												}
											});
											mapVisibleTipDialog.setOnDialogClickListener(new MapVisibleTipDialog.OnDialogClickListener() {

												@Override
												public void onClick(int id) {
													switch(id){
														case R.id.agree:{
															SettingUtil.getInstance().setVisibleTip(visibletip);
															mapVisibleTipDialog.dismiss();
														}
														break;
													}
												}
											});
										}
										// being visible also turns on showing me on the map
										if(!isShowMeOnMap){
											// performClick runs the map-switch branch of onClick,
											// which flips isShowMeOnMap to true and pushes it to
											// all contacts.
											contactPerImg.performClick();
										}
									}else{
										isPublic.setImageResource(R.drawable.assist_setting_switcher_off);
										SynoriaApplication.zorroHandler.post(new Runnable() {

											@Override
											public void run() {
												CTopWnd.ModifyMyselfBoobuz(userId, 3);
											}
										});
										Tools.showToast(R.string.sSetInVisibleSuccess);
									}
									SettingUtil.getInstance().setIsPublic(isVisible);
									DialogShowLogic.dimissDialog();
								}else{
									Tools.showToast(R.string.sAlertModifyFail);
									DialogShowLogic.dimissDialog();
								}
							}

							@Override
							public void onFailure(HttpException exception, String result) {
								DialogShowLogic.dimissDialog();
								Tools.showToast(R.string.sGPRSNetException);
							}
						});
					}else{
						Tools.showToast(R.string.sAlertModifyFail);
						DialogShowLogic.dimissDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException exception, String result) {
				DialogShowLogic.dimissDialog();
				Tools.showToast(R.string.sGPRSNetException);
			}
		});
	}
	
	/**
	 * Wires every row to onClick. The driver and owner rows are wired in initData and initView
	 * instead, because their listeners depend on state.
	 */
	private void clickListener() {
		rl_head_name.setOnClickListener(this);
		rl_payment.setOnClickListener(this);
		rl_myorder.setOnClickListener(this);
		rl_personal_page.setOnClickListener(this);
		rl_manage_place.setOnClickListener(this);
		findViewById(R.id.ll_look_personal_page).setOnClickListener(this);
		rl_upload_header.setOnClickListener(this);
		rl_my_avatar.setOnClickListener(this);
		rl_product_page.setOnClickListener(this);
		rl_visible.setOnClickListener(this);
		rl_car_driver.setOnClickListener(this);
		findViewById(R.id.layout_contact).setOnClickListener(this);
		contactPerImg.setOnClickListener(this);
	}
}
