/*
 * Loads the signed-in user's profile page from the server and shows it in an editable form, then
 * sends back only the parts the user changed. Three requests run side by side for general info,
 * photos with the info text, and products; their replies go through getBoobuzInfoHandler, and the
 * loading view hides once all three have arrived. Edits set "modified" flags. On submit, each
 * changed section starts its own request and each unchanged one is marked done at once.
 * sendBoobuzInfoHandler sets a "done" flag per section, and sendBoobuzInfoSuccess finishes when
 * all seven are set. Photo selections pass to and from the picker screens through the static Bimp
 * fields.
 */
package com.synoria.buz.login.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.buz.R;
import com.synoria.buz.login.activitys.AvatarSelectActivity;
import com.synoria.buz.login.activitys.ChangeSingleInfoActivity;
import com.synoria.buz.login.activitys.CountrySelectActivity;
import com.synoria.buz.login.activitys.SelectSingleActivty;
import com.synoria.map.LocalImageListActivity;
import com.synoria.map.Utils;
import com.synoria.map.adapters.PhotoGridViewAdapter;
import com.synoria.map.bean.BoobuzParamInfo;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.bean.ProfileBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.activitys.BoobuzInfoActivity;
import com.synoria.taxi.activitys.PoiPhotoImpreActivity;
import com.synoria.taxi.activitys.ProductEditActivity;
import com.synoria.taxi.adapters.ProductAdapter;
import com.synoria.taxi.bean.CountryBean;
import com.synoria.taxi.bean.ProductInfoBean;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.taxi.logic.IDDCodeUtils;
import com.synoria.utils.Bimp;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.DialogUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SendPhotoUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SocketServiceImp;
import com.synoria.utils.ToJsonUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CustomListView;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch serves every form row, the submit button and the host activity's text_submit
 * view. The two Handler fields below bring network callbacks back to the looper of the thread that
 * built the fragment, so the views and lists are updated there.
 */
public class UploadBoobuzFragment extends Fragment implements View.OnClickListener {
	private Button submit;
	private Button login;
	private CustomListView productListView;
	private RelativeLayout rl_difm;
	private RelativeLayout rl_info;
	private RelativeLayout rl_city;
	private RelativeLayout rl_language;
	private RelativeLayout rl_country;
	private RelativeLayout rl_avatar;
	private RelativeLayout rl_profile;
	private RelativeLayout loading_view;
	private TextView city_content;
	private TextView info_content;
	private TextView country_content;
	private TextView language_content;
	private TextView profile_content;
	private ImageView avatar;
	private Intent intent;
	private PhotoGridViewAdapter boobuzPhotoAdapter;
	private PhotoGridViewAdapter boobuzPhotoInfoAdapter;
	private ProductAdapter productAdapter;
	private GridView boobuzPhotosGridView;
	private GridView boobuzInfoPhotosGridView;
	/**
	 * Online photos the user removed on the viewer screens. They are queued here and sent in one
	 * delete call at submit, then cleared after a full success.
	 */
	private List<PhotoInfo> delBoobuzPhotos;
	private List<PhotoInfo> delBoobuzInfoPhotos;
	/**
	 * Local images picked but not yet uploaded. The grid adapters hold these exact list objects,
	 * so the code changes them in place with clear and addAll instead of replacing them.
	 */
	private List<ImageItem> localBoobuzPhotos;
	private List<ImageItem> localBoobuzInfoPhotos;
	/**
	 * Photos already on the server. The adapters read these lists too, and their sizes set how
	 * many more local photos may be added, up to 10 in total.
	 */
	private List<PhotoInfo> onlineBoobuzPhotos;
	private List<PhotoInfo> onlineBoobuzInfoPhotos;
	private PoiOnlineInfoBean onlinePoiInfoBean;
	/**
	 * Server ids of products deleted in the list. deletePro removes each id when the server
	 * confirms it, and an empty list signals that the last delete has finished.
	 */
	private List<Long> delProductIds;
	/**
	 * Work queues filled by submitProducts from the sendType of each product: 1 goes to
	 * addProducts and 2 goes to updateProducts. Callbacks drain them, and the success check waits
	 * until both are empty.
	 */
	private List<ProductInfoBean> addProducts;
	private List<ProductInfoBean> updateProducts;
	/**
	 * Current product list shown by productAdapter. It is replaced when products load, and edited
	 * in place by add, update and delete.
	 */
	private List<ProductInfoBean> products;
	private String city;
	private String brief;
	private String detail;
	private String languageType;
	private DialogUtil deleteProductDialog;
	/**
	 * Id of the profile record, taken from the photo response. It is passed to the info-photo
	 * viewer and is needed by delPoiInfoPhotos.
	 */
	private long inforId;
	/**
	 * Done flags, one per submit section. Each is set when its request succeeds or when there is
	 * nothing to send, and sendBoobuzInfoSuccess needs all seven before it reports success.
	 */
	private boolean bEditBoobuzInfor;
	private boolean bUpdateProducts;
	private boolean bAddBoobuzPhotos;
	private boolean bAddBoobuzInfoPhotos;
	private boolean bDeleteProduct;
	private boolean bDeleteBoobuzPhotos;
	private boolean bDeleteBoobuzInfoPhotos;
	/**
	 * In-flight guards. A send method does nothing while its flag is set, which stops a second tap
	 * from sending twice. Failure paths clear the flag so a later submit can retry.
	 */
	private boolean bSendingBoobuzPhotos;
	private boolean bSendingBoobuzInfoPhotos;
	private boolean bSendingUpdateBoobuzInfo;
	private boolean bSendingEditBoobuzInfo;
	private boolean bSendingAddProducts;
	private boolean bSendingUpdateProducts;
	private boolean bSendingDeleteProduct;
	private boolean bSendingDeleteBoobuzPhotos;
	private boolean bSendingDeleteBoobuzInfoPhotos;
	/**
	 * Tells onResume which grid opened a picker, so the selection left in Bimp.tempSelectBitmap is
	 * copied back into the right list.
	 */
	private boolean bBoobuzPhotosGridViewItemClick;
	private boolean bBoobuzInfoPhotosGridViewItemClick;
	private boolean bBoobuzPhotosModified;//本地照片是否被修改
	private boolean bBoobuzInfoPhotosModified;//个人信息照片是否被添加、删除
	private boolean bDeleteBoobuzPhotosModified;//在线照片是否被删除
	private boolean bDeleteBoobuzInfoPhotosModified;//在线个人信息照片是否被删除
	private boolean bEditBoobuzInfoModified;//个人信息是否被修改
	/**
	 * Set when a product is added or edited, which makes submit call submitProducts.
	 */
	private boolean bUpdateProListModified;
	/**
	 * Set when a product is deleted from the list, which makes submit call deleteProList.
	 */
	private boolean bDeleteProListModified;
	private boolean bMale;
	private boolean isVisible;
	/**
	 * 1-based index into avatarIds. setAvatar treats 0 as 1, and Constant.GetAvatarNoForServer
	 * turns it into sendAvatarId.
	 */
	private int avatarPosition = 1;
	/**
	 * Index into Constant.PROFILE_TYPE_ARR and into the profile labels. submit sends
	 * PROFILE_TYPE_ARR[profilePosition] as the category.
	 */
	private int profilePosition = 1;
	private View loginView;
	/**
	 * Avatar number sent to the server and stored in the saved user info. It is recomputed
	 * whenever avatarPosition or bMale changes.
	 */
	private int sendAvatarId;
	private View productTip;
	/**
	 * Country id sent at submit. It stays 0 unless the region code, the server reply or the
	 * country picker sets it.
	 */
	private int countryId;
	private int[] avatarIds;
	private int[] profileIds;
	private ViewPager viewPager;
	private UploadBoobuzSuccessCallBack uploadBoobuzSuccessCallBack;
	/**
	 * Request codes must all differ, because onActivityResult routes on them alone.
	 */
	private final int REQUEST_CITY_CODE = 902;
	private final int REQUEST_UPDATE_PRODUCT = 901;
	private final int REQUEST_ADD_PRODUCT = 903;
	private final int REQUEST_BOOBUZINFO_CODE = 904;
	private final int REQUEST_COUNTRY_CODE = 905;
	private final int REQUEST_AVATAR_CODE = 906;
	private final int REQUEST_LANGUAGE_CODE = 907;
	private final int REQUEST_PROFILE_CODE = 908;
	public final int REQUEST_DELETE_BOOBUZ_PHOTO = 505;
	public final int REQUEST_DELETE_BOOBUZINFO_PHOTO_CODE = 7206;
	/**
	 * One flag per load request. The loading view hides only when all three are true.
	 */
	private boolean boobuzInfo;
	private boolean boobuzPhoto;
	private boolean boobuzProduct;
	/**
	 * Stops a repeated toast. getBoobuzInfoFailure is never cleared here, so load errors show one
	 * toast per fragment. submitInformation clears sendBoobuzInfoFailure, so each submit attempt
	 * can show one failure toast.
	 */
	private boolean getBoobuzInfoFailure;
	private boolean sendBoobuzInfoFailure;
	//***********************************************获取信息
	private String getBoobuzInfoState = "getboobuzinfostate";
	/**
	 * These values overlap the HANDLER_SEND_* codes. That does no harm, because each set goes to
	 * its own Handler.
	 */
	private final int HANDLER_BOOBUZ_INFO = 101;
	private final int HANDLER_BOOBUZ_PHOTO = 102;
	private final int HANDLER_BOOBUZ_PRODUCT = 103;

	/**
	 * Handles load results. arg1 is 0 for a server reply and 1 for failure, and obj carries the
	 * response text. The isAdded check drops replies that arrive after the fragment has left its
	 * activity, when the views and resources below could not be used.
	 */
	private Handler getBoobuzInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isAdded()) {
				switch (msg.what) {
				case HANDLER_BOOBUZ_INFO:
					switch (msg.arg1) {
					case 0:
						JSONObject obj;
						try {
							// getString throws JSONException if any of these keys is missing, so
							// an incomplete reply ends in the catch and counts as a load failure.
							obj = new JSONObject((String) msg.obj);
							String city = obj.getString("city");
							String country = obj.getString("country");
							String language = obj.getString("language");
							String avatar = obj.getString("avatar");
							String category = obj.getString("category");
							String visible = obj.getString("visible");
							boobuzInfo = true;
							getBoobuzInfoSuccess();
							// A blank or non-numeric category leaves profileId at 0.
							int profileId=0;
							if(!TextUtils.isEmpty(category)){
								try {
									profileId=Integer.parseInt(category);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// Maps the category to its position. If category equals
							// PROFILE_TYPE_ARR[2], profilePosition becomes 2. With no match,
							// profilePosition keeps its previous value, which starts at 1.
							for (int i = 0; i < Constant.PROFILE_TYPE_ARR.length; i++) {
								if (Constant.PROFILE_TYPE_ARR[i]==profileId) {
									profilePosition = i;
								}
							}
							profile_content.setText(getCategory(profilePosition));
							
							// The server avatar number becomes a client position. sendAvatarId is
							// then rebuilt from that position and the current bMale, so a submit
							// without an avatar change sends a matching id.
							if(!TextUtils.isEmpty(avatar)){
								avatarPosition = getAvatarNoForClient(avatar);
							}
							sendAvatarId = getAvatarNoForServer(bMale, avatarPosition);
							setAvatar(avatarPosition);
							// Boolean.parseBoolean gives true only for "true" in any case, so any
							// other non-empty text sets isVisible to false.
							if(!TextUtils.isEmpty(visible)){
								isVisible = Boolean.parseBoolean(visible);
							}
							// A non-numeric country leaves countryId and the label as initData set
							// them from the phone region.
							if(Tools.isNumeric(country)){
								countryId = Integer.parseInt(country);
								int id = Tools.getCountryNameTextId(SynoriaApplication.getInstance().getResources(), countryId, SynoriaApplication.getInstance().getPackageName());
								country_content.setText(SynoriaApplication.getInstance().getString(id));
							}
							city_content.setText(city);
							languageType = language;
							// Finds the language position by comparing names without case. With no
							// match, the first entry of the language_type array is shown.
							int nLanPos = 0;
							for(int i=0; i<Constant.LANGUAGE_LIST.length; i++)
							{
								if( languageType.compareToIgnoreCase(Constant.LANGUAGE_LIST_STR[i]) == 0)
								{
									nLanPos = i;
									break;
								}
							}
							language_content.setText(getLanguage(nLanPos));
						} catch (JSONException e) {
							e.printStackTrace();
							Debuglog.i(getBoobuzInfoState,"getBoobuzInforJSONException=====" + e.toString());
							getBoobuzInfoFail(R.string.sGetFailed);
							return;
						}
						
						break;
					case 1:
						getBoobuzInfoFail(R.string.sGetFailed);
						break;
						default: break;
					}
					break;
				case HANDLER_BOOBUZ_PHOTO:
					switch (msg.arg1) {
					case 0:
						try {
							JSONObject obj = new JSONObject((String) msg.obj);
							// Only the first entry of "infor" is used. A missing or empty array
							// leaves all photo lists empty but still counts as a successful load.
							JSONArray array = obj.optJSONArray("infor");
							if (array != null && array.length() != 0) {
								JSONObject object = array.getJSONObject(0);
								onlinePoiInfoBean = new Gson().fromJson(object.toString(),
										PoiOnlineInfoBean.class);
								if (onlinePoiInfoBean.getProfile() != null) {
									inforId = onlinePoiInfoBean.getProfile().getInforId();
								}
								if (onlinePoiInfoBean.getPhotos() != null) {
									// Caps further additions at 10 minus the online count. For
									// example, 4 online photos allow 6 more, and 12 online photos
									// give 0 instead of a negative number.
									onlineBoobuzPhotos.addAll(onlinePoiInfoBean.getPhotos());
									int maxCount = 10 - onlineBoobuzPhotos.size() < 0 ? 0 : 10
											- onlineBoobuzPhotos.size();
									boobuzPhotoAdapter.setMaxCount(maxCount);
									boobuzPhotoAdapter.notifyDataSetChanged();
								}
								ProfileBean profileBean = onlinePoiInfoBean.getProfile();
								if (profileBean != null) {
									//添加个人信息
									info_content.setText(profileBean.getContent());
									// Kept so the info editor opens with the current text and so
									// sendPoiInfoPhoto can send it back.
									detail = profileBean.getContent();
									//添加个人信息照片
									if (profileBean.getPhotos() != null) {
										onlineBoobuzInfoPhotos.addAll(profileBean.getPhotos());
										int maxCount = 10 - onlineBoobuzInfoPhotos.size() < 0 ? 0 : 10
												- onlineBoobuzInfoPhotos.size();
										boobuzPhotoInfoAdapter.setMaxCount(maxCount);
										boobuzPhotoInfoAdapter.notifyDataSetChanged();
									}

								}
							}
							boobuzPhoto = true;
							getBoobuzInfoSuccess();
						} catch (JSONException e) {
							Debuglog.i(getBoobuzInfoState,"getOnlinePoiInforJSONException=====" + e.toString());
							e.printStackTrace();
							getBoobuzInfoFail(R.string.sGetFailed);
							return;
						}
						
						break;
					case 1:
						getBoobuzInfoFail(R.string.sGetFailed);
						break;
						default: break;
					}
					break;
				case HANDLER_BOOBUZ_PRODUCT:
					switch (msg.arg1) {
					case 0:
						String result = (String) msg.obj;
						if (result != null) {
							// ProductInfoBean serves as its own Comparator for the sort. If
							// parsing yields null, an empty list is used instead and the adapter
							// and tip are left as they were.
							products = ToJsonUtils.parseProductInfo(result);
							if (products != null) {
								if (products.size() == 0) {
									productTip.setVisibility(View.VISIBLE);
								}else {
									productTip.setVisibility(View.GONE);
								}
								ProductInfoBean comparator=new ProductInfoBean();
								Collections.sort(products, comparator);
								productAdapter.setProducts(products);
							} else {
								products = new ArrayList<ProductInfoBean>();
							}
							boobuzProduct = true;
							getBoobuzInfoSuccess();
						} else {
							getBoobuzInfoFail(R.string.sGetFailed);
						}
						break;
					case 1:
						getBoobuzInfoFail(R.string.sGetFailed);
						break;
						default: break;
					}
					break;
					default:break;
				}
			}
		}
	};
	
	//**********************************************编辑
	private String sendBoobuzInfoState = "sendboobuzinfostate";
	private final int HANDLER_SEND_BOOBUZ_INFO = 101;
	private final int HANDLER_SEND_BOOBUZ_PHOTO = 102;
	private final int HANDLER_SEND_BOOBUZ_DELETE_PHOTO = 1021;
	private final int HANDLER_SEND_BOOBUZ_INFO_PHOTO = 103;
	private final int HANDLER_SEND_BOOBUZ_INFO_DELETE_PHOTO = 1031;
	private final int HANDLER_SEND_BOOBUZ_ADD_PRODUCT = 104;
	private final int HANDLER_SEND_BOOBUZ_UPDATE_PRODUCT = 1041;
	private final int HANDLER_SEND_BOOBUZ_DELETE_PRODUCT = 1042;

	/**
	 * Handles submit results. Most callbacks post arg1 0 and signal failure with a null obj; only
	 * the general-info request uses arg1 1. A success sets that section's done flag and calls
	 * sendBoobuzInfoSuccess. A failure clears that section's in-flight flag and shows the failure
	 * toast.
	 */
	private Handler sendBoobuzInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_SEND_BOOBUZ_INFO:
				switch (msg.arg1) {
				case 0:
					// Clearing the modified flag means a retry after some other section fails does
					// not resend the general info.
					bEditBoobuzInfor = true;
					bEditBoobuzInfoModified = false;
					sendBoobuzInfoSuccess();
					break;
				case 1:
					bSendingEditBoobuzInfo = false;
					sendBoobuzInfoFailure(R.string.sSendFail);
					break;
					default:break;
				}
				break;
			case HANDLER_SEND_BOOBUZ_PHOTO:
				switch (msg.arg1) {
				case 0:
					// A null result is a failed upload. A reply with code 22 also fails, and code
					// 1 succeeds. Any other code changes no flag.
					String result = (String) msg.obj;
					if (result == null) {
						Debuglog.i(sendBoobuzInfoState,
								"sendBoobuzPhotoFailure=====" + result);
						bSendingBoobuzPhotos = false;
						sendBoobuzInfoFailure(R.string.sSendFail);
						return;
					}
					try {
						int resultCode = new JSONObject(result).getInt("code");
						if (resultCode==22) {
							Debuglog.i(sendBoobuzInfoState,
									"sendBoobuzPhotoFailure=====" + result);
							bSendingBoobuzPhotos = false;
							sendBoobuzInfoFailure(R.string.sSendFail);
							return;
						}else if(resultCode==1){
							Debuglog.i(sendBoobuzInfoState,"sendBoobuzPhotoSuccess=====" + result);
							bAddBoobuzPhotos = true;
							bBoobuzPhotosModified = false;
							sendBoobuzInfoSuccess();
						}
					} catch (JSONException e) {
						Debuglog.i(sendBoobuzInfoState,
								"sendBoobuzPhotoFailure=====" + e.toString());
						e.printStackTrace();
						bSendingBoobuzPhotos = false;
						sendBoobuzInfoFailure(R.string.sSendFail);
						return;
					}
					break;
					default:break;
				}
				break;
			case HANDLER_SEND_BOOBUZ_INFO_PHOTO:
				switch (msg.arg1) {
				case 0:
					// Any non-null result counts as success here. The response body is not
					// inspected.
					String result = (String) msg.obj;
					if (result != null) {
						Debuglog.i(sendBoobuzInfoState,
								"sendBoobuzInfoPhotoSuccess=====" + result);
						bAddBoobuzInfoPhotos = true;
						bBoobuzInfoPhotosModified = false;
						sendBoobuzInfoSuccess();
					} else {
						Debuglog.i(sendBoobuzInfoState,
								"sendBoobuzInfoPhotoFailure=====" + result);
						bSendingBoobuzInfoPhotos = false;
						sendBoobuzInfoFailure(R.string.sSendFail);
					}
					break;
					default:break;
				}
				break;
			case HANDLER_SEND_BOOBUZ_ADD_PRODUCT:
				switch (msg.arg1) {
				case 0:
					String result = (String) msg.obj;
					if (result != null) {
						Debuglog.i(sendBoobuzInfoState,
								"sendBoobuzAddProductSuccess=====" + result);
						// Success is reported only when addProducts and updateProducts are empty. A
						// batch sending several products relies on that check to finish once.
						if (addProducts.size()==0 && updateProducts.size()==0) {
							bUpdateProducts = true;
							sendBoobuzInfoSuccess();
						}
					} else {
						Debuglog.i(sendBoobuzInfoState,
								"sendBoobuzAddProductFailure=====" + result);
						bSendingAddProducts = false;
						sendBoobuzInfoFailure(R.string.sSendFail);
					}
					break;
					default:break;
				}
				break;
			// Only code 1 counts as a successful delete. Any other code, or text that is not JSON,
			// fails the submit.
			case HANDLER_SEND_BOOBUZ_DELETE_PHOTO:
				switch (msg.arg1) {
				case 0:
					String result = (String) msg.obj;
				if (result == null) {
					Debuglog.i(sendBoobuzInfoState,"sendBoobuzPhotoFailure=====" + result);
					bSendingDeleteBoobuzPhotos = false;
					sendBoobuzInfoFailure(R.string.sSendFail);
					return;
				}
				try {
					int resultCode = new JSONObject(result).getInt("code");
					if (resultCode==1) {
						Debuglog.i(sendBoobuzInfoState,"sendBoobuzPhotoSuccess=====" + result);
						bDeleteBoobuzPhotos = true;
						bDeleteBoobuzPhotosModified = false;
						sendBoobuzInfoSuccess();
					}else{
						Debuglog.i(sendBoobuzInfoState,"sendBoobuzPhotoFailure=====" + result);
						bSendingDeleteBoobuzPhotos = false;
						sendBoobuzInfoFailure(R.string.sSendFail);
					}
				} catch (JSONException e) {
					Debuglog.i(sendBoobuzInfoState,"sendBoobuzPhotoFailure=====" + e.toString());
					e.printStackTrace();
					bSendingDeleteBoobuzPhotos = false;
					sendBoobuzInfoFailure(R.string.sSendFail);
					return;
				}
				break;
			default:break;
			}
				break;
			case HANDLER_SEND_BOOBUZ_INFO_DELETE_PHOTO:
				switch (msg.arg1) {
				case 0:
					String result = (String) msg.obj;
					if (result == null) {
						Debuglog.i(sendBoobuzInfoState,"sendBoobuzInfoDeletePhotoFailure=====" + result);
						bSendingDeleteBoobuzInfoPhotos = false;
						sendBoobuzInfoFailure(R.string.sSendFail);
						return;
					}
					try {
						// Code 1 marks the info-photo delete done. Any other code, or text that is
						// not JSON, fails the submit.
						int resultCode=new JSONObject(result).getInt("code");
						if (resultCode==1) {
							Debuglog.i(sendBoobuzInfoState,"sendBoobuzInfoDeletePhotoSuccess=====" + result);
							bDeleteBoobuzInfoPhotos = true;
							sendBoobuzInfoSuccess();
						}else{
							Debuglog.i(sendBoobuzInfoState,"sendBoobuzInfoDeletePhotoFailure=====" + result);
							bSendingDeleteBoobuzInfoPhotos = false;
							sendBoobuzInfoFailure(R.string.sSendFail);
						}
					} catch (JSONException e) {
						Debuglog.i(sendBoobuzInfoState,"sendBoobuzInfoDeletePhotoFailure=====" + e.toString());
						bSendingDeleteBoobuzInfoPhotos = false;
						sendBoobuzInfoFailure(R.string.sSendFail);
						e.printStackTrace();
					}
					break;
					default:break;
				}
				break;
			case HANDLER_SEND_BOOBUZ_UPDATE_PRODUCT:
				switch (msg.arg1) {
				case 0:
					String result = (String) msg.obj;
					if (result != null) {
						Debuglog.i(sendBoobuzInfoState,
								"sendBoobuzUpdateProductSuccess=====" + result);
						// Replies for single products are only logged until both queues are empty.
						// The last confirmed add or update then sets bUpdateProducts.
						if (updateProducts.size()==0 && addProducts.size()==0) {
							bUpdateProducts = true;
							sendBoobuzInfoSuccess();
						}
					} else {
						Debuglog.i(sendBoobuzInfoState,
								"sendBoobuzUpdateProductFailure=====" + result);
						bSendingUpdateProducts = false;
						sendBoobuzInfoFailure(R.string.sSendFail);
					}
					break;
					default:break;
				}
				break;
			case HANDLER_SEND_BOOBUZ_DELETE_PRODUCT:
				switch (msg.arg1) {
				case 0:
					String result = (String) msg.obj;
					if (result != null) {
						Debuglog.i(sendBoobuzInfoState,
								"sendBoobuzDeleteProductSuccess=====" + result);
						// delProductIds shrinks as deletePro confirms each id, so the done flag is
						// set only on the reply that empties it.
						if (delProductIds.size()==0) {
							bDeleteProduct = true;
							bDeleteProListModified = false;
							sendBoobuzInfoSuccess();
						}
					} else {
						Debuglog.i(sendBoobuzInfoState,
								"sendBoobuzDeleteProductFailure=====" + result);
						bSendingDeleteProduct = false;
						sendBoobuzInfoFailure(R.string.sSendFail);
					}
					break;
					default:break;
				}
				break;
				default:break;
			}
		}
	};
	/**
	 * Shows the login prompt while there is no signed-in user, meaning a user id of 0 or less. It
	 * is public so the host can refresh the prompt after a login.
	 */
	public void showView() {
		if(loginView!=null){
			if (SettingUtil.getInstance().getUserId() > 0) {
				loginView.setVisibility(View.GONE);
			} else {
				loginView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * sendBoobuzInfoSuccess calls this callback directly, so it has to be set before a submit can
	 * finish.
	 */
	public void setUploadBoobuzSuccessCallBack(
			UploadBoobuzSuccessCallBack uploadBoobuzSuccessCallBack) {
		this.uploadBoobuzSuccessCallBack = uploadBoobuzSuccessCallBack;
	}

	/**
	 * Clears every done, in-flight and modified flag after a full success, so the next submit
	 * starts from a clean state and isNomodify reports no changes.
	 */
	private void resetFlag() {
		bAddBoobuzPhotos = false;
		bAddBoobuzInfoPhotos = false;
		bEditBoobuzInfor = false;
		bDeleteProduct = false;
		bUpdateProducts = false;
		bDeleteBoobuzPhotos = false;
		bDeleteBoobuzInfoPhotos = false;

		bSendingBoobuzPhotos = false;
		bSendingBoobuzInfoPhotos = false;
		bSendingUpdateBoobuzInfo = false;
		bSendingEditBoobuzInfo = false;
		bSendingAddProducts = false;
		bSendingUpdateProducts = false;
		bSendingDeleteProduct = false;
		bSendingDeleteBoobuzPhotos = false;
		bSendingDeleteBoobuzInfoPhotos = false;
		
		bBoobuzPhotosModified = false;
		bBoobuzInfoPhotosModified = false;
		bDeleteBoobuzPhotosModified = false;
		bDeleteBoobuzInfoPhotosModified = false;
		bEditBoobuzInfoModified = false;
		bUpdateProListModified = false;
		bDeleteProListModified = false;
	}
	
	/**
	 * Recomputes the add limit from the online photo count, for example 7 online photos leave 3.
	 * It then redraws the grid after a change to the local or online list.
	 */
	private void boobuzInfoPhotosNotifyDataSetChanged() {
		int maxCount = 10 - onlineBoobuzInfoPhotos.size() < 0 ? 0 : 10 - onlineBoobuzInfoPhotos.size();
		boobuzPhotoInfoAdapter.setMaxCount(maxCount);
		boobuzPhotoInfoAdapter.notifyDataSetChanged();
	}

	private void boobuzPhotosNotifyDataSetChanged() {
		int maxCount = 10 - onlineBoobuzPhotos.size() < 0 ? 0 : 10 - onlineBoobuzPhotos.size();
		boobuzPhotoAdapter.setMaxCount(maxCount);
		boobuzPhotoAdapter.notifyDataSetChanged();
	}

	/**
	 * True when none of the seven modified flags is set. submitInformation then shows a toast
	 * instead of sending.
	 */
	private boolean isNomodify() {
		return !(bBoobuzPhotosModified||bBoobuzInfoPhotosModified||bDeleteBoobuzPhotosModified||bDeleteBoobuzInfoPhotosModified||bEditBoobuzInfoModified||bUpdateProListModified||bDeleteProListModified);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with no parent, so its root layout params are not resolved
		// against the container.
		View view = inflater
				.inflate(R.layout.fragment_guide_upload_boobuz, null);
		initView(view);
		showView();
		return view;
	}

	/**
	 * Looks up R.id.viewpager, and in clickListener R.id.text_submit, in the host activity, so the
	 * host layout must contain both. The grids use 7 columns in landscape and 4 in portrait,
	 * matching onConfigurationChanged.
	 */
	private void initView(View view) {
		Bimp.MAX_VIDEO_COUNT = 3;
		viewPager = (ViewPager) getActivity().findViewById(R.id.viewpager);
		login = (Button) view.findViewById(R.id.login);
		loginView = view.findViewById(R.id.login_view);
		loading_view = (RelativeLayout) view.findViewById(R.id.loading_view);
		rl_info = (RelativeLayout) view.findViewById(R.id.rl_info);
		rl_difm = (RelativeLayout) view.findViewById(R.id.rl_difm);
		submit = (Button) view.findViewById(R.id.submit);
		productListView = (CustomListView) view.findViewById(R.id.pro_lv);
		rl_city = (RelativeLayout) view.findViewById(R.id.rl_city);
		city_content = (TextView) view.findViewById(R.id.city_content);
		country_content = (TextView) view.findViewById(R.id.country_content);
		rl_language = (RelativeLayout) view.findViewById(R.id.rl_language);
		rl_country = (RelativeLayout) view.findViewById(R.id.rl_country);
		info_content = (TextView) view.findViewById(R.id.info_content);
		boobuzPhotosGridView = (GridView) view.findViewById(R.id.recyclerview_top);
		boobuzInfoPhotosGridView = (GridView) view.findViewById(R.id.recyclerview_bottom);
		if (Tools.isLandscape(getActivity())) {
			boobuzPhotosGridView.setNumColumns(7);
			boobuzInfoPhotosGridView.setNumColumns(7);
		}else {
			boobuzPhotosGridView.setNumColumns(4);
			boobuzInfoPhotosGridView.setNumColumns(4);
		}
		language_content = (TextView) view.findViewById(R.id.language_content);
		profile_content = (TextView) view.findViewById(R.id.profile_content);
		rl_avatar = (RelativeLayout) view.findViewById(R.id.rl_avatar);
		avatar = (ImageView) view.findViewById(R.id.avatar);
		rl_profile = (RelativeLayout) view.findViewById(R.id.rl_profile);
		productTip = view.findViewById(R.id.product_tip);
		
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				getActivity());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		LinearLayoutManager layoutManager2 = new LinearLayoutManager(
				getActivity());
		layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);

		initData();
		clickListener();
	}

	/**
	 * Sets up the form before the server data arrives. Gender 1 selects the male avatar set, and
	 * any other value the female set. The adapters are built over the list fields created here,
	 * and loading starts only for a signed-in user.
	 */
	private void initData() {
		Bimp.isNewImageTextView = false;
		int gender = SettingUtil.getInstance().getGender();
		if (gender == 1) {
			bMale = true;
			avatarIds = Constant.boobuz_man_avatar;
		} else {
			avatarIds = Constant.boobuz_woman_avatar;
		}
		profileIds = Constant.PROFILE_TYPE_ARR;
		
		sendAvatarId = Constant.GetAvatarNoForServer(bMale, avatarPosition);
		setAvatar(avatarPosition);
		profile_content.setText(getCategory(profilePosition));
		
		// The region code is split at "=" and then at "-", so a value like "ab-cd=ef" gives the
		// abbreviation "ab". Only three country names set countryId; any other name leaves it at
		// its current value.
		String regionCodeMobile = SettingUtil.getInstance().getRegionCodeMobile();
		if (!regionCodeMobile.equals("")) {
			String[] region = regionCodeMobile.split("=");
			String[] nationals = region[0].split("-");
			String nationalAbb = nationals[0];
			String countryName = IDDCodeUtils.getDate(getActivity(), nationalAbb);
			if (countryName.equals(getString(R.string.sCountry_1))) {
				countryId = 1;
			}
			if (countryName.equals(getString(R.string.sCountry_2000000))) {
				countryId = 2000000;
			}
			if (countryName.equals(getString(R.string.sCountry_7000000))) {
				countryId = 7000000;
			}
			country_content.setText(countryName);
		}
		// The app language setting is the initial position. The server reply may replace it later
		// in getBoobuzInfoHandler.
		int nLanOptionPos = SettingUtil.getInstance().getLanguage();
		language_content.setText(getLanguage(nLanOptionPos));
		languageType = Constant.LANGUAGE_LIST_STR[nLanOptionPos];

		
		updateProducts = new ArrayList<ProductInfoBean>();
		addProducts = new ArrayList<ProductInfoBean>();
		products = new ArrayList<ProductInfoBean>();
		productAdapter = new ProductAdapter(getActivity(), products);
		productListView.setAdapter(productAdapter);
		delProductIds = new ArrayList<Long>();

		localBoobuzPhotos = new ArrayList<ImageItem>();
		localBoobuzInfoPhotos = new ArrayList<ImageItem>();
		onlineBoobuzPhotos = new ArrayList<PhotoInfo>();
		onlineBoobuzInfoPhotos = new ArrayList<PhotoInfo>();

		delBoobuzPhotos = new ArrayList<PhotoInfo>();
		delBoobuzInfoPhotos = new ArrayList<PhotoInfo>();

		boobuzPhotoAdapter = new PhotoGridViewAdapter(getActivity(),
				localBoobuzPhotos, onlineBoobuzPhotos);
		boobuzPhotoAdapter.setMaxCount(10);
		boobuzPhotoInfoAdapter = new PhotoGridViewAdapter(getActivity(),
				localBoobuzInfoPhotos, onlineBoobuzInfoPhotos);
		boobuzPhotoInfoAdapter.setMaxCount(10);
		boobuzPhotosGridView.setAdapter(boobuzPhotoAdapter);
		boobuzInfoPhotosGridView.setAdapter(boobuzPhotoInfoAdapter);
		
		if (SettingUtil.getInstance().getUserId() > 0) {
			getInformation();
		}
	}

	private void clickListener() {
		getActivity().findViewById(R.id.text_submit).setOnClickListener(this);
		submit.setOnClickListener(this);
		login.setOnClickListener(this);
		rl_info.setOnClickListener(this);
		rl_difm.setOnClickListener(this);
		rl_city.setOnClickListener(this);
		rl_language.setOnClickListener(this);
		rl_country.setOnClickListener(this);
		rl_avatar.setOnClickListener(this);
		rl_profile.setOnClickListener(this);
		
		
		// Before opening a picker, sets the shared Bimp limit to the free slots and copies the
		// current local photos into tempSelectBitmap, so the picker starts with them. Example: 3
		// online and 7 local photos fill the limit of 7, so any tap opens the viewer. With 2 local
		// photos, a tap on the last cell opens the image picker.
		boobuzPhotosGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				bBoobuzPhotosGridViewItemClick = true;
				int max = 10 - onlineBoobuzPhotos.size() < 0 ? 0 : 10 - onlineBoobuzPhotos.size();
				Bimp.CAN_ADD_MAX_COUNT = max;
				Bimp.MAX_VIDEO_COUNT = 3;
				Bimp.tempSelectBitmap.clear();
				Bimp.tempSelectBitmap.addAll(localBoobuzPhotos);
				if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
					Intent intent = new Intent(getActivity(),
							PoiPhotoImpreActivity.class);
					intent.putExtra("type", "PersonalPOIPhotos");
					intent.putExtra("poiId", SettingUtil.getInstance().getUserId());
					intent.putExtra("position", position);
					intent.putExtra("onlinePhotos",
							(Serializable) onlineBoobuzPhotos);
					intent.putExtra("title",
							getString(R.string.sPublishPersonalPage));
					startActivityForResult(intent, REQUEST_DELETE_BOOBUZ_PHOTO);
				} else {
					// When the grid is not full, the last cell is treated as the add button and
					// every other cell opens the viewer for that position.
					if (position == boobuzPhotoAdapter.getCount() - 1) {
						// add photo
						Intent intent = new Intent(getActivity(),
								LocalImageListActivity.class);
						// Started without a request code. onResume reads the selection back
						// through bBoobuzPhotosGridViewItemClick.
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.activity_translate_in,
								R.anim.activity_translate_out);
					} else {
						Intent intent = new Intent(getActivity(),
								PoiPhotoImpreActivity.class);
						intent.putExtra("poiId", SettingUtil.getInstance().getUserId());
						intent.putExtra("position", position);
						intent.putExtra("onlinePhotos",
								(Serializable) onlineBoobuzPhotos);
						intent.putExtra("title",
								getString(R.string.sPublishPersonalPage));
						intent.putExtra("type",
								"PersonalPOIPhotos");
						startActivityForResult(intent,
								REQUEST_DELETE_BOOBUZ_PHOTO);
					}
				}
			}
		});
		// Works like the photo grid, but for the info photos. It also passes inforId and marks the
		// viewer as an info-photo view, so deletions come back under
		// REQUEST_DELETE_BOOBUZINFO_PHOTO_CODE.
		boobuzInfoPhotosGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						bBoobuzInfoPhotosGridViewItemClick = true;
						int max = 10 - onlineBoobuzInfoPhotos.size() < 0 ? 0 : 10 - onlineBoobuzInfoPhotos.size();
						Bimp.CAN_ADD_MAX_COUNT = max;
						Bimp.MAX_VIDEO_COUNT = 3;
						Bimp.tempSelectBitmap.clear();
						Bimp.tempSelectBitmap.addAll(localBoobuzInfoPhotos);
						if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
							Intent intent = new Intent(getActivity(),
									PoiPhotoImpreActivity.class);
							intent.putExtra("poiId", SettingUtil.getInstance().getUserId());
							intent.putExtra("position", position);
							intent.putExtra("onlinePhotos",
									(Serializable) onlineBoobuzInfoPhotos);
							intent.putExtra("title",
									getString(R.string.sInformation));
							intent.putExtra("isInfoPhoto", true);
							intent.putExtra("infoType",
									"PersonalPOIInforPhotos");
							intent.putExtra("inforId", inforId);
							startActivityForResult(intent,
									REQUEST_DELETE_BOOBUZINFO_PHOTO_CODE);
						} else {
							if (position == boobuzPhotoInfoAdapter.getCount() - 1) {
								// add photo
								Intent intent = new Intent(getActivity(),
										LocalImageListActivity.class);
								startActivity(intent);
								getActivity().overridePendingTransition(
										R.anim.activity_translate_in,
										R.anim.activity_translate_out);
							} else {
								Intent intent = new Intent(getActivity(),
										PoiPhotoImpreActivity.class);
								intent.putExtra("poiId", SettingUtil.getInstance().getUserId());
								intent.putExtra("position", position);
								intent.putExtra("onlinePhotos",
										(Serializable) onlineBoobuzInfoPhotos);
								intent.putExtra("title",
										getString(R.string.sInformation));
								intent.putExtra("isInfoPhoto", true);
								intent.putExtra("inforId", inforId);
								intent.putExtra("infoType",
										"PersonalPOIInforPhotos");
								startActivityForResult(intent,
										REQUEST_DELETE_BOOBUZINFO_PHOTO_CODE);
							}
						}
					}
				});
		// 设置listview监听
		productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position travels with the product, and onActivityResult writes the edited
				// product back at that index.
				intent = new Intent(getActivity(), ProductEditActivity.class);
				intent.putExtra("productinfobean",
						(Serializable) products.get(position));
				intent.putExtra("position", position);
				startActivityForResult(intent, REQUEST_UPDATE_PRODUCT);
			}
		});
		// A long press asks for confirmation. On delete, the product's server id is queued and the
		// row is removed at once; the server call waits until submit. Returning true consumes the
		// press so the click listener does not also fire.
		productListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						int[] ids = { R.id.del_view, R.id.cancel_view };
						deleteProductDialog = new DialogUtil(getActivity(),
								R.layout.perpage_delprodialog, ids,
								Gravity.BOTTOM, 0, 0, 0, 0);
						deleteProductDialog.setTitle(getString(R.string.sDelete));
						deleteProductDialog
								.showDialog(new DialogUtil.DialogCallback() {

									@Override
									public void onClickBack(int id) {
										switch (id) {
										case R.id.cancel_view:
											deleteProductDialog.dismiss();
											break;
										case R.id.del_view:
											ProductInfoBean bean=products.get(position);
											long productId=bean.getId();
											delProductIds.add(productId);
											bDeleteProListModified = true;
											products.remove(position);
											if (products.size()==0) {
												productTip.setVisibility(View.VISIBLE);
											}else{
												productTip.setVisibility(View.GONE);
											}
											productAdapter.setProducts(products);
											deleteProductDialog.dismiss();
											break;
											default:break;
										}
									}
								});
						return true;
					}
				});
	}

	/**
	 * Runs when returning from a picker. At most one grid's selection is copied back, and the info
	 * grid is checked first. The section is marked modified only when the returned selection is
	 * not empty.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (bBoobuzInfoPhotosGridViewItemClick) {
			localBoobuzInfoPhotos.clear();
			localBoobuzInfoPhotos.addAll(Bimp.tempSelectBitmap);
			if(localBoobuzInfoPhotos.size()!=0){
				PhotoInfo u = new PhotoInfo();
				ArrayList<PhotoInfo> list = new ArrayList<PhotoInfo>();
				list.add(u);
				bBoobuzInfoPhotosModified = true;
			}
			bBoobuzInfoPhotosGridViewItemClick = false;
			boobuzInfoPhotosNotifyDataSetChanged();
		} else if (bBoobuzPhotosGridViewItemClick) {
			localBoobuzPhotos.clear();
			localBoobuzPhotos.addAll(Bimp.tempSelectBitmap);
			if(localBoobuzPhotos.size()!=0){
				PhotoInfo u = new PhotoInfo();
				ArrayList<PhotoInfo> list = new ArrayList<PhotoInfo>();
				list.add(u);
				bBoobuzPhotosModified = true;
			}
			bBoobuzPhotosGridViewItemClick = false;
			boobuzPhotosNotifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			submitInformation();
			break;
		case R.id.login:
			// Page 0 of the host ViewPager is the login page that this button switches to.
			viewPager.setCurrentItem(0);
			break;
		case R.id.rl_language:
			intent = new Intent(getActivity(), SelectSingleActivty.class);
			// Finds the current language position so the picker opens with it selected. It falls
			// back to 0 when nothing matches.
			int nLanPos = 0;
			for(int i=0; i<Constant.LANGUAGE_LIST.length; i++)
			{
				if( languageType.compareToIgnoreCase(Constant.LANGUAGE_LIST_STR[i]) == 0)
				{
					nLanPos = i;
					break;
				}
			}
			intent.putExtra("position",nLanPos);
			intent.putExtra("title", getString(R.string.sLanguage));
			intent.putExtra("list",
					(Serializable) Arrays.asList(getResources().getStringArray(
							R.array.language_type)));
			startActivityForResult(intent, REQUEST_LANGUAGE_CODE);
			break;
		case R.id.rl_city:
			intent = new Intent(getActivity(), ChangeSingleInfoActivity.class);
			intent.putExtra("title", getString(R.string.sCity));
			intent.putExtra("content", city_content.getText().toString().trim());
			intent.putExtra("hint", getString(R.string.sCity));
			startActivityForResult(intent, REQUEST_CITY_CODE);
			break;
		case R.id.rl_country:
			intent = new Intent(getActivity(), CountrySelectActivity.class);
			startActivityForResult(intent, REQUEST_COUNTRY_CODE);
			break;
		case R.id.rl_avatar:
			intent = new Intent(getActivity(), AvatarSelectActivity.class);
			intent.putExtra("position", avatarPosition);
			startActivityForResult(intent, REQUEST_AVATAR_CODE);
			break;
		case R.id.rl_profile:
			intent = new Intent(getActivity(), SelectSingleActivty.class);
			intent.putExtra("position", profilePosition);
			intent.putExtra("title", getString(R.string.sProfile));
			intent.putExtra("list", (Serializable) Arrays.asList(Constant.getProfiles(getActivity())));
			startActivityForResult(intent, REQUEST_PROFILE_CODE);
			break;
		case R.id.rl_info:
			// Prepares the shared Bimp state for the info editor, and passes the online info
			// photos and current text. The result comes back under REQUEST_BOOBUZINFO_CODE.
			int maxcount = 10 - onlineBoobuzInfoPhotos.size() >= 0 ? 10
					- onlineBoobuzInfoPhotos.size() : 0;
			Bimp.CAN_ADD_MAX_COUNT = maxcount;
			Bimp.MAX_VIDEO_COUNT = 3;
			Bimp.tempSelectBitmap.clear();
			Bimp.tempSelectBitmap.addAll(localBoobuzInfoPhotos);
			intent = new Intent(getActivity(), BoobuzInfoActivity.class);
			intent.putExtra("onlinePhotos",
					(Serializable) onlineBoobuzInfoPhotos);
			intent.putExtra("detail", detail);
			intent.putExtra("isBoobuz", true);
			intent.putExtra("brief", info_content.getText().toString().trim());
			startActivityForResult(intent, REQUEST_BOOBUZINFO_CODE);
			break;
		case R.id.rl_difm:
			// A new product may carry up to 5 images. The selection is cleared so no photos from
			// another screen are added to it.
			Bimp.CAN_ADD_MAX_COUNT = 5;
			Bimp.MAX_VIDEO_COUNT = 3;
			Bimp.tempSelectBitmap.clear();
			intent = new Intent(getActivity(), ProductEditActivity.class);
			intent.putExtra("productNum", products.size());
			startActivityForResult(intent, REQUEST_ADD_PRODUCT);
			break;
		case R.id.text_submit:
			submitInformation();
			break;
			default:break;
		}
	}

	private void isNomodifyDialog() {
		if (isNomodify()) {
			getActivity().finish();
		} else {
			AlertDialog exitDialog = new AlertDialog.Builder(getActivity())
					.setMessage(getString(R.string.sExitNoSaveTip))
					.setPositiveButton(getActivity().getString(R.string.sYes),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
									getActivity().finish();
								}
							})
					.setNegativeButton(getActivity().getString(R.string.sNo),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							}).create();
			exitDialog.show();
		}
	}

	/**
	 * Used on the loading dialog during submit. Back dismisses the dialog and closes the activity.
	 * It returns false, so the key event is not marked as handled.
	 */
	public class DialogOnKeyListener implements
			DialogInterface.OnKeyListener {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				dialog.dismiss();
				getActivity().finish();
			}
			return false;
		}
	}

	/**
	 * Puts the shared Bimp limit back to 4 and empties the shared selection. It then passes every
	 * local image still waiting, including those of products not yet sent, to Bimp.delSelectFile.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Bimp.CAN_ADD_MAX_COUNT = 4;
		Bimp.tempSelectBitmap.clear();
		if (localBoobuzPhotos != null) {
			Bimp.delSelectFile((ArrayList<ImageItem>) localBoobuzPhotos);
		}
		if (localBoobuzInfoPhotos != null) {
			Bimp.delSelectFile((ArrayList<ImageItem>) localBoobuzInfoPhotos);
		}
		if(addProducts!=null){
			for (int i = 0; i < addProducts.size(); i++) {
				Bimp.delSelectFile((ArrayList<ImageItem>)addProducts.get(i).getImages());
			}
		}
		if(updateProducts!=null){
			for (int i = 0; i < updateProducts.size(); i++) {
				Bimp.delSelectFile((ArrayList<ImageItem>)updateProducts.get(i).getImages());
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result returns here, so every case below reads data only from a result that
		// was not cancelled.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case REQUEST_AVATAR_CODE: {
			avatarPosition = data.getIntExtra("position", 0);
			// The gender flag comes from the avatar picker, so choosing an avatar from the other
			// set also changes bMale.
			bMale = data.getBooleanExtra("bMale", false);
			sendAvatarId = Constant.GetAvatarNoForServer(bMale, avatarPosition);
			setAvatar(avatarPosition);
			bEditBoobuzInfoModified = true;
			break;
		}
		case REQUEST_CITY_CODE: {
			String city = data.getStringExtra("content");
			// An empty city from the editor keeps the old value and does not count as a change.
			if (!TextUtils.isEmpty(city)) {
				city_content.setText(city);
				bEditBoobuzInfoModified = true;
			}
			break;
		}
		case REQUEST_COUNTRY_CODE: {
			CountryBean countryBean = (CountryBean) data
					.getSerializableExtra("country");
			countryId = countryBean.getId();
			country_content.setText(countryBean.getCountryName());
			bEditBoobuzInfoModified = true;
			break;
		}
		case REQUEST_LANGUAGE_CODE: {
			String lg = data.getStringExtra("content");
			languageType = Constant.LANGUAGE_LIST_STR[data.getIntExtra("position", 0)];
			language_content.setText(lg);
			bEditBoobuzInfoModified = true;
			break;
		}
		case REQUEST_PROFILE_CODE: {
			String pr = data.getStringExtra("content");
			profilePosition = data.getIntExtra("position", 0);
			profile_content.setText(pr);
			bEditBoobuzInfoModified = true;
			break;
		}
		case REQUEST_UPDATE_PRODUCT: {
			int pos = data.getIntExtra("position", 0);
			// A position past the end of the list is ignored, for example if the list changed
			// while the editor was open.
			if (products == null || pos >= products.size()) {
				break;
			}
			ProductInfoBean updateProduct = (ProductInfoBean) data
					.getSerializableExtra("productInfoBean");
			// A product still marked 1 (added and not yet sent) stays 1, so it is still added
			// rather than updated. Otherwise it becomes 2 and submitProducts will send it as an
			// update.
			if (updateProduct.getSendType()!=1) {
				updateProduct.setSendType(2);
			}
			bUpdateProListModified = true;
			products.set(pos, updateProduct);
			productAdapter.setProducts(products);
			break;
		}
		case REQUEST_ADD_PRODUCT: {
			bUpdateProListModified = true;
			ProductInfoBean product = (ProductInfoBean) data
					.getSerializableExtra("productInfoBean");
			if(products==null){
				products=new ArrayList<ProductInfoBean>();
			}
			// Marked 1 so submitProducts sends it as a new product. The list is never empty after
			// the add, so the empty tip is hidden.
			product.setSendType(1);
			products.add(product);
			if (products.size()==0) {
				productTip.setVisibility(View.VISIBLE);
			}else{
				productTip.setVisibility(View.GONE);
			}
			productAdapter.setProducts(products);
			break;
		}
		case REQUEST_BOOBUZINFO_CODE: {
			// Copies the editor's photo selection back. Online photos removed in the editor move
			// to the delete queue. The info section is marked modified every time, because
			// sendPoiInfoPhoto also sends the detail and brief text.
			int max = 10 - onlineBoobuzInfoPhotos.size() < 0 ? 0 : 10 - onlineBoobuzInfoPhotos.size();
			Bimp.CAN_ADD_MAX_COUNT = max;
			localBoobuzInfoPhotos.clear();
			localBoobuzInfoPhotos.addAll(Bimp.tempSelectBitmap);
			List<PhotoInfo> delPhotos = (List<PhotoInfo>) data
					.getSerializableExtra("data");
			if (delPhotos != null && delPhotos.size() > 0) {
				onlineBoobuzInfoPhotos.removeAll(delPhotos);
				delBoobuzInfoPhotos.addAll(delPhotos);
				bDeleteBoobuzInfoPhotosModified = true;
			}
			boobuzPhotoInfoAdapter.notifyDataSetChanged();
			detail = data.getStringExtra("detail");
			brief = data.getStringExtra("brief");
			bBoobuzInfoPhotosModified = true;
			if (!TextUtils.isEmpty(detail)) {
				info_content.setText(detail);
			}

			break;
		}
		// Photos removed in the viewer leave the online list at once and wait in
		// delBoobuzInfoPhotos for submit. An empty or missing list changes nothing.
		case REQUEST_DELETE_BOOBUZINFO_PHOTO_CODE: {
			List<PhotoInfo> deleteBoobuzInfoPhotos = (List<PhotoInfo>) data
					.getSerializableExtra("data");
			if (deleteBoobuzInfoPhotos != null
					&& deleteBoobuzInfoPhotos.size() > 0) {
				onlineBoobuzInfoPhotos.removeAll(deleteBoobuzInfoPhotos);
				delBoobuzInfoPhotos.addAll(deleteBoobuzInfoPhotos);
				boobuzInfoPhotosNotifyDataSetChanged();
				bDeleteBoobuzInfoPhotosModified = true;
			}
			break;
		}
		// Same as the info-photo case, for the main photo grid and its delete queue.
		case REQUEST_DELETE_BOOBUZ_PHOTO: {
			List<PhotoInfo> deleteBoobuzPhotos = (List<PhotoInfo>) data
					.getSerializableExtra("data");
			if (deleteBoobuzPhotos != null && deleteBoobuzPhotos.size() > 0) {
				onlineBoobuzPhotos.removeAll(deleteBoobuzPhotos);
				delBoobuzPhotos.addAll(deleteBoobuzPhotos);
				boobuzPhotosNotifyDataSetChanged();
				bDeleteBoobuzPhotosModified = true;
			}
			break;
		}
			default:break;
		}
	}

	/**
	 * Sends each product in the list at its list index. An empty list marks the product step done
	 * at once. The add-product in-flight flag stops a second batch while one is running.
	 */
	public void addProList(List<ProductInfoBean> list) {
		if (list.size() == 0) {
			bUpdateProducts = true;
		}
		if (!bSendingAddProducts) {
			bSendingAddProducts = true;
			for (int i = 0; i < list.size(); i++) {
				addPro(list.get(i), i);
			}
		}
	}

	/**
	 * Update counterpart of addProList. It shares bUpdateProducts as the done flag, and an empty
	 * list completes the step.
	 */
	public void updateProList(List<ProductInfoBean> list) {
		if (list.size() == 0) {
			bUpdateProducts = true;
		}
		if (!bSendingUpdateProducts) {
			bSendingUpdateProducts = true;
			for (int i = 0; i < list.size(); i++) {
				updatePro(list.get(i), i);
			}
		}
	}

	/**
	 * Avatar positions are 1-based, so position 3 shows avatarIds[2], and 0 is read as 1. An index
	 * outside the array is caught and ignored, which leaves the current image.
	 */
	private void setAvatar(int position) {
		try {
			if (position == 0) {
				position = 1;
			}
			avatar.setImageResource(avatarIds[position - 1]);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the empty string when no profile labels exist. A position outside the labels array
	 * would throw.
	 */
	private String getCategory(int position) {
		String[] profiles = Constant.getProfiles(getActivity());
		if (profiles!=null && profiles.length != 0) {
			return profiles[position];
		} else {
			return "";
		}
	}
	
	/**
	 * Reads the labels through the application instance, so it works even when the fragment is not
	 * attached.
	 */
	private String getLanguage(int position)
	{
		String[] languages = SynoriaApplication.getInstance().getApplicationContext().getResources().getStringArray(R.array.language_type);
		return languages[position];
	}

	private int getAvatarNoForClient(String avatar) {
		int avatarNoForClient = Constant.GetAvatarNoForClient(Integer.parseInt(avatar));
		return avatarNoForClient;
	}
	
	private int getAvatarNoForServer(boolean bMale, int checked) {
		int avatarNoForServer = Constant.GetAvatarNoForServer(bMale, checked);
		return avatarNoForServer;
	}
	
	/**
	 * Matches the column counts used in initView to the new orientation. It re-initialises an open
	 * delete dialog so it stays at the bottom.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (Tools.isLandscape(getActivity())) {
			boobuzPhotosGridView.setNumColumns(7);
			boobuzInfoPhotosGridView.setNumColumns(7);
		}else{
			boobuzPhotosGridView.setNumColumns(4);
			boobuzInfoPhotosGridView.setNumColumns(4);
		}
		if (deleteProductDialog!=null) {
			deleteProductDialog.initdialog(getActivity(), Gravity.BOTTOM, 0, 0, 0, 0);
		}
	}
	
	/**
	 * Starts the three load requests without waiting between them. The handler collects their
	 * results in any order, and getBoobuzInfoSuccess decides when loading is finished.
	 */
	public void getInformation() {
		getBoobuzInfor();
		getOnlinePoiInfor();
		getProducts();
	}

	/**
	 * Closes any progress dialog and hides the loading view on the first failure. Later failures
	 * only close the dialog.
	 */
	private void getBoobuzInfoFail(int id) {
		DialogShowLogic.dimissDialog();
		if (!getBoobuzInfoFailure) {
			Tools.showToast(id);
			getBoobuzInfoFailure = true;
			loading_view.setVisibility(View.GONE);
		}
	}

	public void getBoobuzInfoSuccess() {
		if(boobuzInfo&&boobuzPhoto&&boobuzProduct){
			loading_view.setVisibility(View.GONE);
		}
	}
	
	private void getBoobuzInfor(){
		// Sends only on Wi-Fi or when the 4G setting allows it. Otherwise the load fails at once
		// with a network-error toast.
		if (Utils.isWifiOk() || SettingUtil.getInstance().is4GLiveFuncOpen()) {
			HttpServicesImp.getInstance().getBoobuzInfor(SettingUtil.getInstance()
					.getUserId(), new HttpServicesImp.HttpRequestCallBack() {
				@Override
				public void onSuccess(String result, boolean isSuccess) {
					if (isSuccess) {
						Debuglog.i(getBoobuzInfoState,"getBoobuzInforSuccess=====" + result);
						Message message = getBoobuzInfoHandler.obtainMessage(HANDLER_BOOBUZ_INFO, 0, 0,result);
						getBoobuzInfoHandler.sendMessage(message);
					} else {
						Debuglog.i(getBoobuzInfoState,"getBoobuzInforFailure=====" + result);
						Message message = getBoobuzInfoHandler.obtainMessage(HANDLER_BOOBUZ_INFO, 1, 0,result);
						getBoobuzInfoHandler.sendMessage(message);
					}
				}
	
				@Override
				public void onFailure(HttpException exception, String result) {
					Debuglog.i(getBoobuzInfoState,"getBoobuzInforFailure=====" + result);
					Message message = getBoobuzInfoHandler.obtainMessage(HANDLER_BOOBUZ_INFO, 1, 0,result);
					getBoobuzInfoHandler.sendMessage(message);
				}
			});
		} else {
			Debuglog.i(getBoobuzInfoState,"getBoobuzInforNetError");
			getBoobuzInfoFail(R.string.sAlertNetError);
		}
	}

	private void getOnlinePoiInfor() {
		if (Utils.isWifiOk() || SettingUtil.getInstance().is4GLiveFuncOpen()) {
			// The request body is a JSON array with one entry that names this user and resource
			// type 3, matching the type used for photos and products elsewhere.
			List<BoobuzParamInfo> infoList = new ArrayList<BoobuzParamInfo>();
			BoobuzParamInfo info = new BoobuzParamInfo();
			info.setPoiId(SettingUtil.getInstance().getUserId());
			info.setPoiResourceType(3);
			infoList.add(info);
			HttpServicesImp.getInstance().getOnlinePoiInfoList3(SettingUtil.getInstance().getUserId(), new Gson()
					.toJson(infoList), new HttpServicesImp.HttpRequestCallBack2() {
				@Override
				public void onSuccess(final String result, boolean isSuccess) {
					if (isSuccess) {
						Debuglog.i(getBoobuzInfoState, "getOnlinePoiInforSuccess");
						// CTopWnd.RevertJSONPhotoSequence runs on a separate thread. Its output is
						// then posted to the handler, which parses it on the handler's thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								String resultStr = CTopWnd.RevertJSONPhotoSequence(result);
								Message message = getBoobuzInfoHandler.obtainMessage(HANDLER_BOOBUZ_PHOTO, 0, 0, resultStr);
								getBoobuzInfoHandler.sendMessage(message);
							}
						}).start();
					} else {
						Debuglog.i(getBoobuzInfoState,"getOnlinePoiInforFailure=====" + result);
						Message message = getBoobuzInfoHandler.obtainMessage(HANDLER_BOOBUZ_PHOTO, 1, 0, result);
						getBoobuzInfoHandler.sendMessage(message);
					}
				}
	
				@Override
				public void onFailure(HttpException exception, String result) {
					Debuglog.i(getBoobuzInfoState,"getOnlinePoiInforonFailure=====" + result);
					Message message = getBoobuzInfoHandler.obtainMessage(HANDLER_BOOBUZ_PHOTO, 1, 0, result);
					getBoobuzInfoHandler.sendMessage(message);
				}
			});
		} else {
			Debuglog.i(getBoobuzInfoState,"getOnlinePoiInforNetError");
			getBoobuzInfoFail(R.string.sAlertNetError);
		}
	}
	
	public void getProducts() {
		if (Utils.isWifiOk() || SettingUtil.getInstance().is4GLiveFuncOpen()) {
			HttpServicesImp.getInstance().getOnlinePoiProducts(SettingUtil.getInstance()
					.getUserId(), 3,
					new HttpServicesImp.HttpRequestCallBack2() {

						@Override
						public void onSuccess(String result, boolean isSuccess) {
							if (isSuccess) {
								Debuglog.i(getBoobuzInfoState,"getProductsSuccess");
								// A null result is passed on as it is, so the handler turns it
								// into a load failure.
								String s = result;
								if (result != null) {
									s = CTopWnd.RevertJSONPhotoSequence(result);
								}
								Message message = getBoobuzInfoHandler.obtainMessage(HANDLER_BOOBUZ_PRODUCT, 0, 0, s);
								getBoobuzInfoHandler.sendMessage(message);
							} else {
								Debuglog.i(getBoobuzInfoState,"getProductsFailure=====" + result);
								Message message = getBoobuzInfoHandler.obtainMessage(HANDLER_BOOBUZ_PRODUCT, 1, 0, result);
								getBoobuzInfoHandler.sendMessage(message);
							}
						}

						@Override
						public void onFailure(HttpException exception,
								String result) {
							Debuglog.i(getBoobuzInfoState,"getProductsFailure=====" + result);
							Message message = getBoobuzInfoHandler.obtainMessage(HANDLER_BOOBUZ_PRODUCT, 1, 0, result);
							getBoobuzInfoHandler.sendMessage(message);
						}
					});
		} else {
			Debuglog.i(getBoobuzInfoState,"getProductsNetError");
			getBoobuzInfoFail(R.string.sAlertNetError);
		}
	}

	/**
	 * Acts only when every section's done flag is set, so earlier replies fall through. It then
	 * resets all flags and notifies the host. It saves visibility, city and avatar into the stored
	 * user info, marking it filled when any online photo exists. Finally it empties the pending
	 * photo lists.
	 */
	public void sendBoobuzInfoSuccess() {
		if(bAddBoobuzPhotos&&bAddBoobuzInfoPhotos&&bEditBoobuzInfor&&bDeleteProduct&&bUpdateProducts&&bDeleteBoobuzPhotos&&bDeleteBoobuzInfoPhotos){
			resetFlag();
			uploadBoobuzSuccessCallBack.uploadBoobuzSuccess();
			Tools.showToast(R.string.sSendSuccess);
			UserInfoBean userInfoBean = SettingUtil.getInstance().getUserInfoBean();
			userInfoBean.setVisible(isVisible+"");
			userInfoBean.setCity(city);
			userInfoBean.setAvatar(sendAvatarId+"");
			if (onlineBoobuzPhotos.size()>0) {
				userInfoBean.setBoobuzFilled(true);
			}else {
				userInfoBean.setBoobuzFilled(false);
			}
			SettingUtil.getInstance().setUserInfoBean(userInfoBean);
			delBoobuzPhotos.clear();
			localBoobuzPhotos.clear();
			delBoobuzInfoPhotos.clear();
			localBoobuzInfoPhotos.clear();
			DialogShowLogic.dimissDialog();
		}
	}
	
	/**
	 * Closes the progress dialog on every failure, but shows the toast only once per submit
	 * attempt.
	 */
	public void sendBoobuzInfoFailure(int id) {
		DialogShowLogic.dimissDialog();
		if (!sendBoobuzInfoFailure) {
			Tools.showToast(id);
			sendBoobuzInfoFailure = true;
		}
	}
	
	/**
	 * Clears the failure flag so this attempt can show its own failure toast.
	 */
	private void submitInformation() {
		sendBoobuzInfoFailure=false;
		if (isNomodify()) {
			Tools.showToast(R.string.sNoModification);
		}else {
			submit();
		}
	}
	
	/**
	 * Handler messages are queued on the main thread, so no reply is handled until this method
	 * returns. Every done flag for an untouched section is therefore set before any success check
	 * runs. Each section then either starts its request or is marked done.
	 */
	private void submit(){
		DialogShowLogic.showDialog(getActivity(), getString(R.string.sLoading), false);
		DialogShowLogic.dialog.setOnKeyListener(new DialogOnKeyListener());
		city = city_content.getText().toString().trim();
		//修改boobuz信息
		if (bEditBoobuzInfoModified) {
			editBoobuzInfor(SettingUtil.getInstance().getUserId(), languageType, city, countryId+"", sendAvatarId+"", profileIds[profilePosition]+"", isVisible);
		}else {
			bEditBoobuzInfor=true;
		}
		//添加本地照片
		if (bBoobuzPhotosModified) {
			sendPoiPhoto();
		}else {
			bAddBoobuzPhotos=true;
		}
		//删除在线照片
		if (bDeleteBoobuzPhotosModified) {
			deletePOIPhotos();
		}else {
			bDeleteBoobuzPhotos=true;
		}
		//添加个人信息照片
		if (bBoobuzInfoPhotosModified) {
			sendPoiInfoPhoto();
		}else {
			bAddBoobuzInfoPhotos=true;
		}
		//删除个人信息照片
		if (bDeleteBoobuzInfoPhotosModified) {
			delPoiInfoPhotos();
		}else {
			bDeleteBoobuzInfoPhotos=true;
		}
		//删除产品
		if (bDeleteProListModified) {
			deleteProList();
		}else {
			bDeleteProduct=true;
		}
		//添加/修改产品
		if (bUpdateProListModified) {
			submitProducts();
		}else {
			bUpdateProducts=true;
		}
	}
	
	/**
	 * Sorts products into the add and update queues before sending any. Per-item callbacks can
	 * then tell when the last one finishes. Products with sendType 0 are skipped, and an empty
	 * list marks the step done.
	 */
	private void submitProducts(){
		if (products.size()==0) {
			bUpdateProducts=true;
		}
		if (!bSendingUpdateProducts) {
			bSendingUpdateProducts=true;
			addProducts.clear();
			updateProducts.clear();
			for (int i = 0; i < products.size(); i++) {
				if (products.get(i).getSendType()==1) {
					addProducts.add(products.get(i));
				} else if (products.get(i).getSendType()==2) {
					updateProducts.add(products.get(i));
				}
			}
			for (int i = 0; i < products.size(); i++) {
				ProductInfoBean product = products.get(i);
				switch (product.getSendType()) {
				case 1:
					addPro(product,i);
					break;
				case 2:
					updatePro(product,i);
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * The general info is sent as strings, with visibility as "true" or "false". The reply's
	 * success value decides whether arg1 is 0 or 1.
	 */
	private void editBoobuzInfor(long userId, String language, String city, String country, String avatar, String category, boolean isVisible){
		if (!bSendingEditBoobuzInfo) {
			bSendingEditBoobuzInfo=true;
			HttpServicesImp.getInstance().editBoobuzInfor(userId, language, city, country, avatar, category, isVisible+"", new HttpServicesImp.HttpRequestCallBack(){
				@Override
				public void onSuccess(String result, boolean isSuccess) {
					if (isSuccess) {
						Debuglog.i(sendBoobuzInfoState,"editBoobuzInforSuccess");
						Message message=sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_INFO, 0, 0, result);
						sendBoobuzInfoHandler.sendMessage(message);
					} else {
						Debuglog.i(sendBoobuzInfoState,"editBoobuzInforFailure=====" + result);
						Message message=sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_INFO, 1, 0, result);
						sendBoobuzInfoHandler.sendMessage(message);
					}
				}
				@Override
				public void onFailure(HttpException exception, String result) {
					Debuglog.i(sendBoobuzInfoState,"editBoobuzInforFailure=====" + result);
					Message message=sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_INFO, 1, 0, result);
					sendBoobuzInfoHandler.sendMessage(message);
				}
			});
		}
	}
	
	private void updateBoobuzGeneralInfor(long userId, String language, String city,int country, int avatar, int category, boolean isVisible) {
		if (!bSendingUpdateBoobuzInfo) {
			bSendingUpdateBoobuzInfo = true;
			HttpServicesImp.getInstance().updateBoobuzGeneralInfor(userId, language, city, country, avatar, category, isVisible, new HttpServicesImp.HttpRequestCallBack() {
						@Override
						public void onSuccess(String result, boolean isSuccess) {
							if (isSuccess) {
								Debuglog.i(sendBoobuzInfoState,"updateBoobuzGeneralInforSuccess=====" + result);
								Message message=sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_INFO, 0, 0, result);
								sendBoobuzInfoHandler.sendMessage(message);
							} else {
								Debuglog.i(sendBoobuzInfoState,"updateBoobuzGeneralInforFailure=====" + result);
								Message message=sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_INFO, 1, 0, result);
								sendBoobuzInfoHandler.sendMessage(message);
							}
						}
						@Override
						public void onFailure(HttpException exception, String result) {
							Debuglog.i(sendBoobuzInfoState,"updateBoobuzGeneralInforFailure=====" + result);
							Message message=sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_INFO, 1, 0, result);
							sendBoobuzInfoHandler.sendMessage(message);
						}
					});
		}
	}

	/**
	 * On a non-null result, the uploaded local images go to Bimp.delSelectFile and the returned
	 * photos join the online list. The result is posted either way, so the handler decides
	 * success.
	 */
	private void sendPoiPhoto() {
		if (!bSendingBoobuzPhotos) {
			bSendingBoobuzPhotos = true;
			HttpServicesImp.getInstance().addOnlinePoiPhoto(localBoobuzPhotos, 
					SettingUtil.getInstance().getUserId(), 3,
					new SocketServiceImp.SendServiceCallBack2() {
				@Override
				public void callback(String result,List<PhotoInfo> datas) {
					if (result != null) {
						Bimp.delSelectFile(localBoobuzPhotos);
						onlineBoobuzPhotos.addAll(datas);
					}
					Message message=sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_PHOTO, 0, 0, result);
					sendBoobuzInfoHandler.sendMessage(message);
				}
			});
		}
	}

	private void deletePOIPhotos() {
		if (!bSendingDeleteBoobuzPhotos) {
			bSendingDeleteBoobuzPhotos = true;
			// An empty delete queue marks the step done without any request. A failed reply is
			// posted as null, so the handler treats it as a failure.
			if (delBoobuzPhotos.size()!=0) {
				HttpServicesImp.getInstance().deleteOnlinePoiPhotos(delBoobuzPhotos, SettingUtil.getInstance().getUserId(),
						3, new HttpServicesImp.HttpRequestCallBack2() {
							@Override
							public void onSuccess(String result, boolean isSuccess) {
								if (isSuccess) {
									Message message=sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_DELETE_PHOTO, 0, 0,result);
									sendBoobuzInfoHandler.sendMessage(message);
								} else {
									Message message=sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_DELETE_PHOTO, 0, 0,null);
									sendBoobuzInfoHandler.sendMessage(message);
								}
							}
	
							@Override
							public void onFailure(HttpException exception,
									String result) {
								Message message=sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_DELETE_PHOTO, 0, 0,null);
								sendBoobuzInfoHandler.sendMessage(message);
							}
						});
			}else {
				bDeleteBoobuzPhotos = true;
			}
		}
	}

	private void sendPoiInfoPhoto() {
		if (!bSendingBoobuzInfoPhotos) {
			bSendingBoobuzInfoPhotos = true;
			// Null text is sent as empty strings. The local info photos, detail and brief travel
			// together in one request.
			if (brief==null) {
				brief="";
			}
			if (detail==null) {
				detail="";
			}
			HttpServicesImp.getInstance().updateOnlinePoiInfor((ArrayList<ImageItem>)localBoobuzInfoPhotos,
					SettingUtil.getInstance().getUserId(), 3,
					detail, brief, new SocketServiceImp.SendServiceCallBack2() {
						@Override
						public void callback(String result, List<PhotoInfo> datas) {
							if (result != null && datas != null) {
								onlineBoobuzInfoPhotos.addAll(datas);
							}
							Message message=sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_INFO_PHOTO, 0, 0,result);
							sendBoobuzInfoHandler.sendMessage(message);
						}
					});
		}
	}

	private void delPoiInfoPhotos() {
		if (!bSendingDeleteBoobuzInfoPhotos) {
			bSendingDeleteBoobuzInfoPhotos = true;
			// inforId ties the deleted photos to the profile record. An empty queue completes the
			// step at once.
			if (delBoobuzInfoPhotos.size()!=0) {
				HttpServicesImp.getInstance().deleteOnlinePoiInforPhoto(delBoobuzInfoPhotos, inforId, 3,
						new HttpServicesImp.HttpRequestCallBack2() {
							@Override
							public void onSuccess(String result, boolean isSuccess) {
								Message message=sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_INFO_DELETE_PHOTO, 0, 0,result);
								sendBoobuzInfoHandler.sendMessage(message);
							}
	
							@Override
							public void onFailure(HttpException exception,
									String result) {
								Message message=sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_INFO_DELETE_PHOTO, 0, 0,null);
								sendBoobuzInfoHandler.sendMessage(message);
							}
						});
			}else {
				bDeleteBoobuzInfoPhotos = true;
			}
		}
	}

	/**
	 * Uploads the product images before creating the product. Null entries are dropped, so fewer
	 * photos than images means an upload failed, and a null result then fails the submit. On
	 * success the product is marked 0 so a later submit does not add it again, and it leaves
	 * addProducts. The result is set to a non-null value when the queue is empty.
	 */
	public void addPro(final ProductInfoBean bean,final int position) {
		SendPhotoUtils.uploadPhotos(bean.getImages(), "product",
			new SendPhotoUtils.SendPhotoCallback() {
				@Override
				public void success(final List<PhotoInfo> datas) {
					datas.removeAll(Collections.singleton(null));
					if (datas.size()!=bean.getImages().size()) {
						Message message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_ADD_PRODUCT, 0, 0,null);
						sendBoobuzInfoHandler.sendMessage(message);
					}else {
						HttpServicesImp.getInstance().addOnlinePoiProduct(SettingUtil.getInstance().getUserId(), 3,
								bean.getOrderNum(), bean.getProductName(), bean.getKeyWords(), bean.getDescription(),
								datas, bean.getUrl(), bean.getCategory(), ToJsonUtils.getProductDetailsJson(bean.getProductDetails()).toString(), null, null, new HttpServicesImp.HttpRequestCallBack2() {
									@Override
									public void onSuccess(String result,boolean isSuccess) {
										if (isSuccess) {
											bean.getImages().clear();
											bean.getPhotos().addAll(datas);
											bean.setPhotos(bean.getPhotos());
											bean.setSendType(0);
											products.set(position, bean);
											addProducts.remove(bean);
											if (addProducts.size()==0) {
												result="  ";
											}
										} else {
											result=null;
										}
										Message message=sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_ADD_PRODUCT, 0, 0,result);
										sendBoobuzInfoHandler.sendMessage(message);
									}
		
									@Override
									public void onFailure(HttpException exception,String result) {
										Message message=sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_ADD_PRODUCT, 0, 0,result);
										sendBoobuzInfoHandler.sendMessage(message);
									}
								});
					}
				}
			});
	}

	/**
	 * One callback serves both paths. On success it removes the product from updateProducts, and a
	 * non-null result on the last one lets the handler finish the step. With no new images, the
	 * stored photos are sent as they are. Otherwise the new uploads come first in the photo list:
	 * 2 stored photos plus 1 new one gives [new, stored1, stored2].
	 */
	public void updatePro(final ProductInfoBean bean, final int position) {
		final HttpServicesImp.HttpRequestCallBack2 callBack=new HttpServicesImp.HttpRequestCallBack2() {
			@Override
			public void onSuccess(String result, boolean isSuccess) {
				if (isSuccess) {
					updateProducts.remove(bean);
					if (updateProducts.size()==0) {
						result="  ";
					}
					if(bean.getImages().size()!=0){
						new Thread(new Runnable() {
							@Override
							public void run() {
								Bimp.delSelectFile((ArrayList<ImageItem>) bean.getImages());
							}
						}).start();
					}
					products.set(position, bean);
				} else {
					result=null;
				}
				Message message=sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_UPDATE_PRODUCT, 0, 0,result);
				sendBoobuzInfoHandler.sendMessage(message);
			}
	
			@Override
			public void onFailure(HttpException exception,String result) {
				Message message=sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_UPDATE_PRODUCT, 0, 0,null);
				sendBoobuzInfoHandler.sendMessage(message);
			}
		};
		if (bean.getImages().size() == 0) {
			HttpServicesImp.getInstance().updateOnlinePoiProduct(SettingUtil.getInstance().getUserId(), 3,
					bean.getId(), bean.getProductName(), bean.getKeyWords(), bean.getDescription(), bean.getPhotos(), bean.getUrl(), bean.getCategory(),
					ToJsonUtils.getProductDetailsJson(bean.getProductDetails()).toString(), "", "", callBack);
		} else {
			SendPhotoUtils.uploadPhotos(bean.getImages(), "product",
					new SendPhotoUtils.SendPhotoCallback() {
						@Override
						public void success(List<PhotoInfo> datas) {
							datas.removeAll(Collections.singleton(null));
							if (datas.size()!=bean.getImages().size()) {
								Message message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_UPDATE_PRODUCT, 0, 0,null);
								sendBoobuzInfoHandler.sendMessage(message);
							}else {
								bean.getImages().clear();
								datas.addAll(bean.getPhotos());
								bean.setPhotos(datas);
								HttpServicesImp.getInstance().updateOnlinePoiProduct(SettingUtil.getInstance().getUserId(), 3,
										bean.getId(), bean.getProductName(), bean.getKeyWords(), bean.getDescription(), datas, bean.getUrl(), bean.getCategory(), 
										ToJsonUtils.getProductDetailsJson(bean.getProductDetails()).toString(), "", "", callBack);
							}
						}
					});
		}
	}
	
	/**
	 * Sends one delete per queued id. An empty queue marks the step done at once, and the
	 * in-flight flag stops a second batch.
	 */
	public void deleteProList() {
		if(delProductIds.size()==0){
			bDeleteProduct=true;
		}
		if (!bSendingDeleteProduct) {
			bSendingDeleteProduct = true;
			for (int i = 0; i < delProductIds.size(); i++) {
				deletePro(delProductIds.get(i));
			}
		}
	}

	public void deletePro(final long productId) {
		HttpServicesImp.getInstance().deleteOnlinePoiProduct(SettingUtil.getInstance().getUserId(), 3, productId,
				new HttpServicesImp.HttpRequestCallBack2() {

					@Override
					public void onSuccess(String result,boolean isSuccess) {
						if (isSuccess) {
							// Long.valueOf makes this call remove(Object). With a plain long, the
							// call would resolve to remove(int index).
							delProductIds.remove(Long.valueOf(productId));
							if (delProductIds.size()==0) {
								result=" ";
							}
						} else {
							result=null;
						}
						Message message=sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_DELETE_PRODUCT, 0, 0,result);
						sendBoobuzInfoHandler.sendMessage(message);
					}

					@Override
					public void onFailure(HttpException exception, String result) {
						Message message=sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_DELETE_PRODUCT, 0, 0,null);
						sendBoobuzInfoHandler.sendMessage(message);
					}
				});
	}
	
	/**
	 * Implemented by the host. It is called once after every changed section has been accepted by
	 * the server.
	 */
	public interface UploadBoobuzSuccessCallBack {
		void uploadBoobuzSuccess();
	}
}
