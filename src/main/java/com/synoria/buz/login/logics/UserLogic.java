/*
 * Handles account work against the app's HTTP service: registration, login, filling in the stored
 * profile after login, avatar upload and download, logout cleanup, and fetching driver, passenger
 * or other user details. Every network call is asynchronous and reports back through the small
 * listener interfaces declared at the end. Registration chains into login, and login chains into
 * saveUserInfo. saveUserInfo fires three requests at once, and each one merges its fields into the
 * user JSON kept in SettingUtil. Three static flags track those replies, and whichever reply sets
 * the last flag reports success and clears them. Login and registration also attach a back-key
 * handler to the shared DialogShowLogic.dialog right after showing it.
 */
package com.synoria.buz.login.logics;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.synoria.CTopWnd;
import com.synoria.buz.R;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.utils.XmppTools;
import com.synoria.map.bean.BoobuzParamInfo;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.services.PushService;
import com.synoria.taxi.bean.ECabDriverInfoBean;
import com.synoria.taxi.bean.ShowUserInfoBean;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.taxi.interfaces.UserInfoListener;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.AmazonS3Util;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.FileUtils;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLogic {
	/**
	 * Completion flags for the three requests that saveUserInfo starts; each successful reply sets
	 * its own flag. Being static, they are shared by every saveUserInfo call, and each call resets
	 * them to false at its start.
	 */
	private static boolean boobuz;
	private static boolean boobuzPhoto;
	private static boolean userInfo;
	/**
	 * Returns an empty bean rather than null when the JSON is null, so callers always get an
	 * object. Absent keys fall back to the org.json opt defaults: NaN for the doubles, 0 for the
	 * ints and "" for the strings.
	 */
	public static ECabDriverInfoBean getECabDriverInfo(JSONObject objectJson) {
		ECabDriverInfoBean bean=new ECabDriverInfoBean();
		if (objectJson!=null) {
		  double taxiLat=objectJson.optDouble("taxiLat");
		  double taxiLng=objectJson.optDouble("taxiLng");
		  int taxiTimeWaiting=objectJson.optInt("taxiTimeWaiting");
		  int estimatedTimeOfArrival=objectJson.optInt("estimatedTimeOfArrival");
		  String updateDateTime=objectJson.optString("updateDateTime");
		  String carBrand=objectJson.optString("carBrand");
		  String carColor=objectJson.optString("carColor");
		  String carID=objectJson.optString("carID");
		  String carRegistration=objectJson.optString("carRegistration");
		  String driverPhone=objectJson.optString("driverPhone");
		  String driverId=objectJson.optString("driverId");
		  String currency=objectJson.optString("currency");
		  int fareAmount=objectJson.optInt("fareAmount");
		  bean.setTaxiLat(taxiLat);
		  bean.setTaxiLng(taxiLng);
		  bean.setTaxiTimeWaiting(taxiTimeWaiting);
		  bean.setEstimatedTimeOfArrival(estimatedTimeOfArrival);
		  bean.setUpdateDateTime(updateDateTime);
		  bean.setCarBrand(carBrand);
		  bean.setCarColor(carColor);
		  bean.setCarID(carID);
		  bean.setCarRegistration(carRegistration);
		  bean.setDriverPhone(driverPhone);
		  bean.setDriverId(driverId);
		  bean.setCurrency(currency);
		  // The int fare is stored as text, for example 1500 becomes "1500"; a missing key gives
		  // "0".
		  bean.setFareAmount(fareAmount+"");
		}
		return bean;
	}

	/**
	 * The listener is called only when the reply is OK and parses; on a rejected reply, a parse
	 * exception or a network failure, no callback is made at all.
	 */
	public static void getUserInfoById(final long userId, final UserInfoListener listener){
		HttpServicesImp.getInstance().getUserPhotoAndNameById(userId,new HttpServicesImp.HttpRequestCallBack() {
			
			@Override
			public void onSuccess(String result, boolean isOK) {
				if (isOK) {
					try {
						Gson gson= new Gson();
						UserInfoBean userBean=gson.fromJson(result, UserInfoBean.class);
						// The id comes from the argument, not from the reply. If Gson yields null
						// for an empty body, this call throws, and the catch ends the callback
						// without notifying the listener.
						userBean.setUserId(userId);
						if (listener!=null) {
							listener.getUserInfo(userBean);
						}
					} catch ( Exception e) {
					}
				}
			}
			
			@Override
			public void onFailure(HttpException exception, String msg) {
				
			}
		});
	}

	/**
	 * Creates the account, then logs in with the same credentials. The boolean passed to
	 * registFailure separates two cases: true when the account was created but the following login
	 * failed, and false when sign-up itself was rejected or the network failed.
	 */
	public static void regist(final UserInfoBean bean, final Context context, final String nationalAbb, final RegisterListener registerListener){
		DialogShowLogic.showDialog(context, context.getString(R.string.sAlertRegistering),true);
		// Must follow showDialog, because it uses the dialog that call just created. Back
		// dismisses the dialog, but returning false lets the key event go on to its default
		// handling.
		DialogShowLogic.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_BACK){
					dialog.dismiss();
				}
				return false;
			}
		});
		HttpServicesImp.getInstance().signIn(bean, new HttpServicesImp.HttpRequestCallBack() {

			@Override
			public void onSuccess(String result, boolean isOK) {
				if (isOK) {
					Tools.showToast(R.string.sAlertRegisterSucess);
					Debuglog.i("loginstate", "registsuccess");
					// Password, mobile and country code come from the bean just registered.
					// nationalAbb is passed through so login can store it with the user record.
					login(bean.getPassword(), bean.getMobile(), bean.getCountryCode(), nationalAbb, context, new LoginListener() {
						
						@Override
						public void loginSuccess() {
							registerListener.registSuccess();
						}
						
						@Override
						public void loginFailure(String code) {
							registerListener.registFailure(true);
						}
					});
				}else {
					// A missing "code" key gives "" through optString and falls through to the
					// generic failure toast. If the body is not JSON, no toast is shown, but
					// registFailure(false) still runs below.
					try {
						JSONObject object=new JSONObject(result);
						String code = object.optString("code");
						if (code.equals("04")) {
							Tools.showToast(R.string.sAlertMobileExist);
						}else if (code.equals("11")) {
							Tools.showToast(R.string.sAlertNickNameExist);
						} else {
							Tools.showToast(R.string.sAlertRegiserFail);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Debuglog.i("loginstate", "registfailure");
					registerListener.registFailure(false);
				}
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				Tools.showToast(R.string.sAlertNetError);
				Debuglog.i("loginstate", "registnetwrong");
				registerListener.registFailure(false);
			}
		});
	}
	
	/**
	 * On an OK reply, stores a base user record and a default mobile, then runs saveUserInfo. The
	 * listener is told of success only after all three of saveUserInfo's requests have succeeded.
	 * Each failure path here, apart from a saveUserInfo failure that only resets the stored user,
	 * also clears the stored user info to "".
	 */
	public static void login(final String password, final String mobile, final String countryCode, final String nationalAbb,final Context context, final LoginListener loginListener){
		DialogShowLogic.showDialog(context, context.getString(R.string.sAlertLogining),false);
		DialogShowLogic.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_BACK){
					dialog.dismiss();
				}
				return false;
			}
		});
		HttpServicesImp.getInstance().login(password, mobile, countryCode, new HttpServicesImp.HttpRequestCallBack() {
			@Override
			public void onSuccess(String result, boolean isOk) {
				if (isOk) {
					Debuglog.i("loginstate", "loginsuccess");
					try {
						JSONObject json=new JSONObject(result);
						String loginId = json.optString("loginId");
						// Unlike loginId, which uses optString and may be "", a missing "id"
						// throws here and leads to loginFailure("").
						long userId = json.getLong("id");
						UserInfoBean userInfoBean=new UserInfoBean();
						userInfoBean.setUserId(userId);
						userInfoBean.setLoginId(loginId);
						userInfoBean.setCountryCode(countryCode);
						userInfoBean.setMobile(mobile);
						userInfoBean.setImei(Tools.getIemi());
						userInfoBean.setPassword(password);
						userInfoBean.setNationalAbb(nationalAbb);
						Gson gson = new Gson();
						String user = gson.toJson(userInfoBean);
						// This record must be stored before saveUserInfo runs, because its three
						// replies read it back and merge fields into it. Each reply checks the
						// parsed record for null and skips its merge when nothing usable is
						// stored.
						SettingUtil.getInstance().setUserInfo(user);
						// The three parts are joined with dashes, for example "AB", "12" and
						// "3456" become "AB-12-3456".
						SettingUtil.getInstance().setDefaultMobile(nationalAbb+"-"+countryCode+"-"+mobile);
						saveUserInfo(userId, context,new SaveUserInfoListener() {
							
							@Override
							public void saveUserInfoSuccess() {
								// By this point all three merges are done, so the complete user
								// JSON is copied into the second slot; loginOutSetting empties
								// that slot.
								String userInfo = SettingUtil.getInstance().getUserInfo();
								SettingUtil.getInstance().setUserInfoWrite(userInfo);
								loginListener.loginSuccess();
							}
							
							@Override
							public void saveUserInfoFailure() {
								// Resetting the stored user drops the record that may have been
								// partly merged by the replies that did succeed.
								loginListener.loginFailure("");
								SettingUtil.getInstance().setUserInfo("");
							}
						});
					} catch (JSONException e) {
						Debuglog.i("loginstate", "loginjsonexception");
						loginListener.loginFailure("");
						SettingUtil.getInstance().setUserInfo("");
					}
				}else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// getString throws when "code" is absent, so the caller gets the server's
						// code only when the reply has one, and "" otherwise.
						String code = jsonObject.getString("code");
						loginListener.loginFailure(code);
					} catch (JSONException e) {
						Debuglog.i("loginstate", "loginjsonexception");
						loginListener.loginFailure("");
						e.printStackTrace();
					}
					SettingUtil.getInstance().setUserInfo("");
				}
				
			}
			@Override
			public void onFailure(HttpException exception, String result) {
				Debuglog.i("loginstate", "onFailure:"+result);
				// Network failures show their own toast here, while the rejection branch above
				// leaves any message to the caller based on the code.
				Tools.showToast(R.string.sAlertNetError);
				loginListener.loginFailure("");
				SettingUtil.getInstance().setUserInfo("");
			}
		});
	}
	
	/**
	 * The three requests start together with no order between them, so their replies can arrive in
	 * any order. Each success merges different fields into the stored user JSON. Any failure calls
	 * saveUserInfoFailure at once, without waiting for the other replies.
	 */
	public static void saveUserInfo(final long userId,final Context context,final SaveUserInfoListener saveUserInfoListener){
		// Failure paths never clear the flags, so resetting them here keeps flags left over from
		// an earlier failed run from counting toward this one.
		boobuz=false;
		boobuzPhoto=false;
		userInfo=false;
		getBoobuzInfor(userId,saveUserInfoListener);
		getOnlinePoiInfor(userId,saveUserInfoListener);
		HttpServicesImp.getInstance().getMyselfInfoById(userId, new HttpServicesImp.HttpRequestCallBack(){

			@Override
			public void onSuccess(String result, boolean isOk) {
				if (isOk) {
					Debuglog.i("loginstate", "saveinfosuccess");
					Gson gson=new Gson();
					UserInfoBean userInfoBean = gson.fromJson(result, UserInfoBean.class);
					String settingUser = SettingUtil.getInstance().getUserInfo();
					// When nothing usable is stored, settingBean is null: the merge is skipped,
					// but the flag below is still set.
					UserInfoBean settingBean = gson.fromJson(settingUser, UserInfoBean.class);
					if (settingBean!=null) {
						settingBean.setImage(userInfoBean.getImage());
						settingBean.setGender(userInfoBean.getGender());
						settingBean.setNickName(userInfoBean.getNickName());
						settingBean.setEmail(userInfoBean.getEmail());
						String user = gson.toJson(settingBean);
						SettingUtil.getInstance().setUserInfo(user);
					}
					// Posted to zorroHandler with 1; loginOutSetting posts the same call with 2
					// when the user logs out.
					SynoriaApplication.zorroHandler.post(new Runnable() {
						@Override
						public void run() {
							CTopWnd.ModifyMyselfBoobuz(userId,1);
						}
					});
					userInfo=true;
					// This same check appears in all three replies, and only the reply that
					// arrives last sees all three flags true.
					if (boobuz&&boobuzPhoto&&userInfo) {
						if (saveUserInfoListener!=null) {
							saveUserInfoListener.saveUserInfoSuccess();
						}
						boobuz=false;
						boobuzPhoto=false;
						userInfo=false;
					}
				}else {
					Debuglog.i("loginstate", "saveUserInfoFailure");
					if (saveUserInfoListener!=null) {
						saveUserInfoListener.saveUserInfoFailure();
					}
					// This branch shows its toast through the given context, while the
					// network-failure branch uses Tools.showToast.
					Toast.makeText(context, R.string.sAlertLoginFail, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				Debuglog.i("loginstate", "saveUserInfoonFailure:"+msg);
				if (saveUserInfoListener!=null) {
					saveUserInfoListener.saveUserInfoFailure();
				}
				Tools.showToast(R.string.sAlertNetError);
			}
		});
	}

	/**
	 * All three fields are read with getString, so any missing key throws. The JSONException
	 * branch then reports failure and leaves the boobuz flag false.
	 */
	public static void getBoobuzInfor(final long userId, final SaveUserInfoListener saveUserInfoListener){
		HttpServicesImp.getInstance().getBoobuzInfor(userId, new HttpServicesImp.HttpRequestCallBack() {
			@Override
			public void onSuccess(String result, boolean isOk) {
				if (isOk) { 
					Debuglog.i("loginstate", "getBoobuzInforSuccess");
					try {
						JSONObject obj=new JSONObject(result);
						String visible = obj.getString("visible");
						String city = obj.getString("city");
						String avatar = obj.getString("avatar");
						Gson gson=new Gson();
						String settingUser = SettingUtil.getInstance().getUserInfo();
						UserInfoBean settingBean = gson.fromJson(settingUser, UserInfoBean.class);
						if (settingBean!=null) {
							settingBean.setVisible(visible);
							settingBean.setCity(city);
							settingBean.setAvatar(avatar);
							String user = gson.toJson(settingBean);
							SettingUtil.getInstance().setUserInfo(user);
						}
						boobuz=true;
						if (boobuz&&boobuzPhoto&&userInfo) {
							if (saveUserInfoListener!=null) {
								saveUserInfoListener.saveUserInfoSuccess();
							}
							boobuz=false;
							boobuzPhoto=false;
							userInfo=false;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (saveUserInfoListener!=null) {
							saveUserInfoListener.saveUserInfoFailure();
						}
						Debuglog.i("loginstate", "getBoobuzInforJSONException");
					}
				}else {
					Debuglog.i("loginstate", "getBoobuzInforFailure");
					if (saveUserInfoListener!=null) {
						saveUserInfoListener.saveUserInfoFailure();
					}
				}
			}

			@Override
			public void onFailure(HttpException exception, String result) {
				Debuglog.i("loginstate", "getBoobuzInforonFailure:"+result);
				if (saveUserInfoListener!=null) {
					saveUserInfoListener.saveUserInfoFailure();
				}
			}
		});
	}

	/**
	 * The request body is a one-element JSON array built by Gson from a BoobuzParamInfo with
	 * resource type 3. That element's poi id comes from SettingUtil, not from the userId argument.
	 */
	public static void getOnlinePoiInfor(final long userId, final SaveUserInfoListener saveUserInfoListener){
		List<BoobuzParamInfo> infoList=new ArrayList<BoobuzParamInfo>();
		BoobuzParamInfo info=new BoobuzParamInfo();
		info.setPoiId(SettingUtil.getInstance().getUserId());
		info.setPoiResourceType(3);
		infoList.add(info);
		final String json=new Gson().toJson(infoList);
		HttpServicesImp.getInstance().getOnlinePoiInfoList3(userId,json, new HttpServicesImp.HttpRequestCallBack2() {
			@Override
			public void onSuccess(final String result, boolean isOk) {
				if (isOk) {
					// The reply is converted by RevertJSONPhotoSequence on a new thread, and its
					// result is then handled through mainHandler.
					new Thread(new Runnable() {
						@Override
						public void run() {
							final String resultStr = CTopWnd.RevertJSONPhotoSequence(result);
							// the stored user and the three done flags change on the main thread, as the other two replies change them
							SynoriaApplication.mainHandler.post(new Runnable() {
								@Override
								public void run() {
									// A null from that conversion is treated as a failed request.
									if (resultStr!=null) {
										Debuglog.i("loginstate", "getOnlinePoiInfoSuccess");
										try {
											JSONObject obj=new JSONObject(resultStr);
			                                JSONArray array = obj.optJSONArray("infor");
			                                // A missing or empty "infor" array is not a failure:
			                                // it marks the profile as not filled and still sets
			                                // the flag.
			                                if (array==null||array.length()==0) {
			    								SettingUtil.getInstance().setBoobuzFilled(false);
			                                    boobuzPhoto=true;
			        							if (boobuz&&boobuzPhoto&&userInfo) {
			        								if (saveUserInfoListener!=null) {
			        									saveUserInfoListener.saveUserInfoSuccess();
			        								}
			        								boobuz=false;
			        								boobuzPhoto=false;
			        								userInfo=false;
			        							}
			                                } else {
												// Only the first array element is examined, and the
												// profile counts as filled when it has at least one
												// photo. If Gson returns null, the filled setting is
												// left unchanged, but the flag is still set.
												JSONObject object = array.getJSONObject(0);
												PoiOnlineInfoBean onlinePoiInfoBean = new Gson().fromJson(object.toString(), PoiOnlineInfoBean.class);
												if (onlinePoiInfoBean!=null) {
													List<PhotoInfo> photos = onlinePoiInfoBean.getPhotos();
													if (photos!=null&&photos.size()>0) {
														SettingUtil.getInstance().setBoobuzFilled(true);
													}else {
														SettingUtil.getInstance().setBoobuzFilled(false);
													}
												}
												boobuzPhoto=true;
												if (boobuz&&boobuzPhoto&&userInfo) {
													if (saveUserInfoListener!=null) {
														saveUserInfoListener.saveUserInfoSuccess();
													}
													userInfo=false;
													boobuz=false;
													boobuzPhoto=false;
												}
			                                }
										} catch (JSONException e) {
											Debuglog.i("loginstate", "getOnlinePoiInfoJSONException");
											if (saveUserInfoListener!=null) {
												saveUserInfoListener.saveUserInfoFailure();
											}
											e.printStackTrace();
										}
									}else {
										Debuglog.i("loginstate", "getOnlinePoiInfoFailure");
										if (saveUserInfoListener!=null) {
											saveUserInfoListener.saveUserInfoFailure();
										}
									}
								}
							});
						}
					}).start();
				}else {
					Debuglog.i("loginstate", "getOnlinePoiInfoFailure");
					if (saveUserInfoListener!=null) {
						saveUserInfoListener.saveUserInfoFailure();
					}
				}
			}
			
			@Override
			public void onFailure(HttpException exception, String msg) {
				Debuglog.i("loginstate", "getOnlinePoiInfoNetWorong");
				if (saveUserInfoListener!=null) {
					saveUserInfoListener.saveUserInfoFailure();
				}
			}
		});
	}

	/**
	 * The S3 upload runs on this new thread, and only when it returns a non-empty URL is the
	 * avatar URL sent to the server. The stored user's image is updated only when the server
	 * accepts it. Every path ends with the listener receiving a single boolean.
	 */
	public static void upLoadUserHeader(final long userId,final String headerNativePath,final UpLoadUserHeaderListener upLoadUserHeaderListener){
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String userPhoteUrl=AmazonS3Util.newUploadFile(new File(headerNativePath), "s3_file_user_header");
				if(!TextUtils.isEmpty(userPhoteUrl)){
					HttpServicesImp.getInstance().editAvatar(userId, userPhoteUrl, new HttpServicesImp.HttpRequestCallBack() {
						@Override
						public void onSuccess(String result, boolean isOk) {
							if (isOk) {
								UserInfoBean userInfoBean=SettingUtil.getInstance().getUserInfoBean();
								userInfoBean.setImage(userPhoteUrl);
								SettingUtil.getInstance().setUserInfoBean(userInfoBean);
								Tools.showToast(R.string.sAlertModifySuccess);
							}else {
								Tools.showToast(R.string.sAlertModifyFail);
							}
							upLoadUserHeaderListener.uploadUserHeader(isOk);
						}

						@Override
						public void onFailure(HttpException exception, String msg) {
							Tools.showToast(R.string.sAlertNetError);
							upLoadUserHeaderListener.uploadUserHeader(false);
						}
					});
				}else {
					// The upload-failure result is posted through mainHandler, so on this branch
					// the listener runs on the main thread.
					SynoriaApplication.mainHandler.post(new Runnable() {
						@Override
						public void run() {
							upLoadUserHeaderListener.uploadUserHeader(false);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Local state is cleared by loginOutSetting whether the server call succeeds or fails; the two
	 * paths differ only in which listener method follows. onSuccess ignores isOk, so a rejected
	 * reply also leads to loginOutSuccess.
	 */
	public static void guideLoginOut(final long userId,final Context context,final LoginOutListener loginOutListener){
		synchronized (context) {
			HttpServicesImp.getInstance().loginout(userId, new HttpServicesImp.HttpRequestCallBack() {
				@Override
				public void onSuccess(String result, boolean isOk) {
					UserLogic.loginOutSetting(context,userId);
					loginOutListener.loginOutSuccess();
				}	
				@Override
				public void onFailure(HttpException exception, String msg) {
					UserLogic.loginOutSetting(context,userId);
					loginOutListener.loginOutFailure();
				}
			});
		}
	}

	/**
	 * Tears down the session in this order: close the XMPP connection, post ModifyMyselfBoobuz
	 * with 2, clear the contact and group flags, cancel notifications, clear friend photos and the
	 * written user info, send three broadcasts, then restart the push service.
	 */
	public static void loginOutSetting(Context context,final long userId){
		XmppTools.closeConnected(false);
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				CTopWnd.ModifyMyselfBoobuz(userId, 2);
			}
		});
		ContactLogic.getInstance().bGetContact=false;
		ContactLogic.getInstance().bGetGroup = false;
		Tools.cancelAllNotification(context);
		PositionLogic.clearUserFriendPhoto();
		SettingUtil.getInstance().setUserInfoWrite("");
		// One Intent is reused: setAction is changed before each sendBroadcast, so each broadcast
		// carries the action set just before it.
		Intent intent=new Intent();
		intent.setAction("user_id_change");
		context.sendBroadcast(intent);
		intent.setAction("db.notification.action.change");
		context.sendBroadcast(intent);
		intent.setAction("db.chat.action.unread.msg");
		context.sendBroadcast(intent);
		// Stopping before starting makes the push service start again rather than keep its earlier
		// run.
		PushService.actionStop();
		PushService.actionStart();
	}
	
	/**
	 * The dialog is dismissed in both callbacks before the result is forwarded. The raw reply
	 * string and isOk are passed through unparsed, so the listener does its own parsing.
	 */
	public static void editUserInfo(final Context context,UserInfoBean bean,final EditUserInfoListener editUserInfoListener){
		DialogShowLogic.showDialog(context, context.getString(R.string.sAlertSubmiting),true);
		HttpServicesImp.getInstance().editUserBaseInfo(bean, new HttpServicesImp.HttpRequestCallBack() {
			@Override
			public void onSuccess(String result, boolean isOk) {
				DialogShowLogic.dimissDialog();
				editUserInfoListener.onSuccess(result, isOk);
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				DialogShowLogic.dimissDialog();
				editUserInfoListener.onFailure(msg);
			}
		});
	}
	
	public interface EditUserInfoListener{
		void onSuccess(String result,boolean isSuccess);
		void onFailure(String result);
	}
	
	/**
	 * Follows the same pattern as editUserInfo, but takes the user id from SettingUtil instead of
	 * a parameter.
	 */
	private void modifyPassword(final Context context,String oldPass,String newPass,final ModifyPasswordListener modifyPasswordListener){
		DialogShowLogic.showDialog(context, context.getString(R.string.sAlertSubmiting),true);
		HttpServicesImp.getInstance().modifyPassword(SettingUtil.getInstance().getUserId(), oldPass, newPass,new HttpServicesImp.HttpRequestCallBack() {
			@Override
			public void onSuccess(String result, boolean isOk) {
				DialogShowLogic.dimissDialog();
				modifyPasswordListener.onSuccess(result, isOk);
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				DialogShowLogic.dimissDialog();
				modifyPasswordListener.onFailure(msg);
			}
		});
	}
	
	public interface ModifyPasswordListener{
		void onSuccess(String result,boolean isSuccess);
		void onFailure(String result);
	}
	
	/**
	 * Builds a user bean with user type 2, using the driverId argument and the driver fields from
	 * the reply. The listener gets a bean only on an OK reply; rejection and network failure only
	 * dismiss the shared dialog.
	 */
	public static void getDriverInfo(final long passengerId, final long driverId,final UserInfoListener listener) {
		HttpServicesImp.getInstance().getDriverInfor(passengerId, driverId, null, new HttpServicesImp.HttpRequestCallBack() {

			@Override
			public void onSuccess(String result,  boolean isOk) {
				if (isOk) {
					Gson gson=new Gson();
					ShowUserInfoBean driverInfoBean=gson.fromJson(result, ShowUserInfoBean.class);
					UserInfoBean userInfoBean=new UserInfoBean();
					userInfoBean.setUserId(driverId);
					userInfoBean.setUserType(2);
					userInfoBean.setRank(driverInfoBean.getRank());
					userInfoBean.setNickName(driverInfoBean.getNickName());
					userInfoBean.setCountryCode(driverInfoBean.getCountryCode());
					userInfoBean.setImage(driverInfoBean.getImage());
					userInfoBean.setRealName(driverInfoBean.getRealName());
					userInfoBean.setTrades(driverInfoBean.getTrades());
					userInfoBean.setPlateNum(driverInfoBean.getPlateNum());
					userInfoBean.setMobile(driverInfoBean.getMobile());
					if (listener!=null) {
						listener.getUserInfo(userInfoBean);
					}
				}else {
					DialogShowLogic.dimissDialog();
				}
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				DialogShowLogic.dimissDialog();
			}
		});
	}

	/**
	 * With a URL, deletes any file already at the user's target path, then downloads to that path.
	 * On success it records the local path in the bean and shows the bitmap, and it dismisses the
	 * dialog on every outcome. Without a URL, it shows the themed drawable at index 238 instead.
	 */
	public static void downloadAvatar(final Context context, String imageUrl, final UserInfoBean userBean,final CircleImageView photoImg) {
		if(!TextUtils.isEmpty(imageUrl)){
			final String targetPath = FileUtils.getPath(userBean.getUserId(), context);
			File file=new File(targetPath);
			if (file.exists()) {
				file.delete();
			}
			HttpServicesImp.getInstance().downloadAvatar(imageUrl, targetPath, new HttpServicesImp.HttpDownloadCallBack() {
				@Override
				public void onSuccess(Object object, boolean isOk) {
					if (isOk) {
						userBean.setNativeImageUrl(targetPath);
						// The download callback hands back the image as a plain Object, which is
						// cast to Bitmap here.
						Bitmap bitmap=(Bitmap) object;
						photoImg.setImageBitmap(bitmap);
					}else {
						Toast.makeText(context, R.string.sAlertGetUserInforFail, Toast.LENGTH_SHORT).show();
					}
					DialogShowLogic.dimissDialog();
				}

				@Override
				public void onFailure(HttpException exception, String msg) {
					DialogShowLogic.dimissDialog();
				}
			});
		}else {
			// This cast needs the context to be an Activity whenever imageUrl is empty.
			TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) context);
			photoImg.setImageDrawable(typedArray.getDrawable(238));
			// Recycling the TypedArray after reading its one drawable returns it for reuse.
			typedArray.recycle();
		}
	
	}
	
	/**
	 * Builds a user bean with user type 1, including gender where the driver version uses rank,
	 * trades and plate. No callback is made on a rejected reply or a network failure.
	 */
	public static void getPassengerInfo(final Context context, long driverId, final long passengerId,final UserInfoListener listener){
		HttpServicesImp.getInstance().getPassengerInfo(driverId, passengerId, new HttpServicesImp.HttpRequestCallBack() {
			
			@Override
			public void onSuccess(String result, boolean isOk) {
				if (isOk) {
					Gson gson=new Gson();
					ShowUserInfoBean showUserInfoBean=gson.fromJson(result, ShowUserInfoBean.class);
					UserInfoBean userInfoBean=new UserInfoBean();
					userInfoBean.setUserId(passengerId);
					userInfoBean.setUserType(1);
					userInfoBean.setNickName(showUserInfoBean.getNickName());
					userInfoBean.setCountryCode(showUserInfoBean.getCountryCode());
					userInfoBean.setImage(showUserInfoBean.getImage());
					userInfoBean.setGender(showUserInfoBean.getGender());
					userInfoBean.setRealName(showUserInfoBean.getRealName());
					userInfoBean.setMobile(showUserInfoBean.getMobile());
					if (listener!=null) {
						listener.getUserInfo(userInfoBean);
					}
				}
			}
			
			@Override
			public void onFailure(HttpException exception, String msg) {
				
			}
		});
	}
	
	public interface UpLoadUserHeaderListener{
		void uploadUserHeader(boolean isSuccess);
	}
	
	/**
	 * code is the server's error code for a rejected login, and "" for network failures, parse
	 * failures or a failed profile fetch.
	 */
	public interface LoginListener{
		void loginSuccess();
		void loginFailure(String code);
	}
	
	/**
	 * Success comes only after all three saveUserInfo requests succeed. Failure can come from any
	 * one of them.
	 */
	public interface SaveUserInfoListener{
		void saveUserInfoSuccess();
		void saveUserInfoFailure();
	}
	
	/**
	 * isFromLogic is true only when the account was created but the login after it failed.
	 */
	public interface RegisterListener{
		void registSuccess();
		void registFailure(boolean isFromLogic);
	}
	
	/**
	 * Both methods are called only after loginOutSetting has already cleared local state.
	 */
	public interface LoginOutListener{
		void loginOutSuccess();
		void loginOutFailure();
	}
}
