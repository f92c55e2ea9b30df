/*
 * Handles results that the WeChat SDK sends back to the app. onCreate and onNewIntent pass the
 * incoming intent to IWXAPI.handleIntent, which calls onReq or onResp. onResp records an outcome
 * code through SynoriaApplication.setWxCallBack: 1 for denied, 0 for cancelled, 4 for OK and 3 for
 * anything else. A successful auth response trades its code for a user record through
 * HttpServicesImp.weChatLogin, stores that record and broadcasts "action_wechat_login". Any other
 * successful response is counted as a share in StaticRecordLogic.
 */
package com.synoria.buz.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.synoria.map.logics.StaticRecordLogic;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Set in onCreate; onNewIntent relies on it already being created.
     */
    private IWXAPI api;


    @Override
	public void onReq(BaseReq baseReq) {
		// Requests are only logged; nothing else reacts to them.
		Debuglog.i("eeee","222-->"+baseReq.getType());
	}



	@Override
	public void onResp(BaseResp baseResp) {
		Debuglog.i("eeee","333-->"+baseResp.getType());

		// Every listed branch finishes the activity; the OK branch may still be waiting on the
		// login request.
		switch (baseResp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			// 用户拒绝授权
			SynoriaApplication.setWxCallBack(1);
			finish();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			// 用户取消
			SynoriaApplication.setWxCallBack(0);
			finish();
			break;
		case BaseResp.ErrCode.ERR_OK:
			SynoriaApplication.setWxCallBack(4);
			// 用户同意
			if(baseResp instanceof SendAuth.Resp){
				SendAuth.Resp resp=(SendAuth.Resp) baseResp;
				String code=resp.code;
				// The device identifier from Tools.getIemi is sent twice, once as is and once with
				// a "nav/" prefix; the result arrives later in the callback.
				HttpServicesImp.getInstance().weChatLogin(code,"wx_app_id_placeholder","","", Tools.getIemi(),"nav/"+Tools.getIemi(),"1",new HttpServicesImp.HttpRequestCallBack() {

					@Override
					public void onSuccess(String result, boolean isSuccess) {
						if(isSuccess)
						{
							try {
								// getInt, getLong and getString throw on a missing userType, id or
								// nickName, which moves control to the catch; the opt fields fall
								// back to an empty string or 0 instead.
								JSONObject jsonObject=new JSONObject(result);
								String loginId = jsonObject.optString("loginId");
								int sameDevice = jsonObject.optInt("sameDevice");
								int userType = jsonObject.getInt("userType");
								long userId = jsonObject.getLong("id");
								String nick = jsonObject.getString("nickName");

								int userCertify = jsonObject.optInt("certify");
								String passwordstr = jsonObject.optString("pwd");
								// The stored password is SHA1Util.Md5 of the server's pwd field,
								// not the raw text.
								String password = SHA1Util.Md5(passwordstr);
								String imageUrl = jsonObject.optString("imageurl");
								int sex = jsonObject.optInt("sex");

								UserInfoBean user = new UserInfoBean();
								user.setLoginId(loginId);
								user.setUserType(userType);
								user.setUserId(userId);
								user.setNickName(nick);
								user.setCertify(userCertify);
								user.setPassword(password);
								user.setImage(imageUrl);
								user.setGender(sex);
								// The bean is saved as JSON through setUserInfoWrite so later code
								// can read the logged-in user.
								Gson gson = new Gson();
								String userinfo=gson.toJson(user);
								SettingUtil.getInstance().setUserInfoWrite(userinfo);
								// Only this path sends login=true; every other outcome sends false
								// on the same action.
								Intent intentRecv = new Intent("action_wechat_login");
								intentRecv.putExtra("login",true);
								SynoriaApplication.getInstance().sendBroadcast(intentRecv);
								finish();
								Debuglog.i("result","wechat login succeeded");
							} catch (JSONException e) {
								e.printStackTrace();
								// When parsing fails, the raw response text is written as the user
								// info before the failure broadcast.
								SettingUtil.getInstance().setUserInfoWrite(result);
								Intent intentRecv = new Intent("action_wechat_login");
								intentRecv.putExtra("login", false);
								SynoriaApplication.getInstance().sendBroadcast(intentRecv);
								finish();
							}
						}else{
							// The server answered but flagged the request as unsuccessful.
							Intent intentRecv = new Intent("action_wechat_login");
							intentRecv.putExtra("login",false);
							SynoriaApplication.getInstance().sendBroadcast(intentRecv);
							finish();
						}
					}

					@Override
					public void onFailure(HttpException failCode, String errorMsg) {
						// The request itself failed, so only the message is logged.
						Debuglog.i("failed",errorMsg);
						Intent intentRecv = new Intent("action_wechat_login");
						intentRecv.putExtra("login", false);
						SynoriaApplication.getInstance().sendBroadcast(intentRecv);
						finish();
					}
				});
			}else{
				// 分享成功统计
				if (Constant.bShareWechatFriends){
					// 100000009 is recorded when Constant.bShareWechatFriends is true; otherwise
					// 100000010 is recorded.
					StaticRecordLogic.getInstance().addRecord(100000009);
				}else {
					StaticRecordLogic.getInstance().addRecord(100000010);
				}
			}

			break;
		default:
			// 其他错误
			SynoriaApplication.setWxCallBack(3);
			// Covers every errCode other than denied, cancelled and OK.
			finish();
			break;
		}
		finish();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The API is created with signature checking off and registered before handleIntent
		// dispatches the intent to this handler.
		api = WXAPIFactory.createWXAPI(this,"wx_app_id_placeholder", false);
		api.registerApp("wx_app_id_placeholder");
		try {
			// If handleIntent throws, the exception is only printed and the activity stays open.
			api.handleIntent(getIntent(), this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newest intent rather than the launch
		// one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}
}
