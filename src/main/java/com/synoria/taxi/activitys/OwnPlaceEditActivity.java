/*
 * Edits a user-created place: it loads the place's general info, profile text, two photo albums
 * and product list, lets the user change them in child activities, and submits each change to the
 * server keyed by the original name, latitude and longitude. Loading runs through getPOIFullInfor
 * and getDIFM, whose replies reach mHandler on the main thread; the loading dialog closes once
 * both load flags are set. Child results land in onActivityResult, which fills the pending lists
 * and sets copyPickedPhotosOnResume to tell onResume whether to copy the shared Bimp photo
 * selection into the album last chosen. send starts eight independent requests, and isSendSuccess
 * finishes the screen once all eight success flags are set.
 */
package com.synoria.taxi.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.CTopWnd;
import com.synoria.buz.login.activitys.ChangeSingleInfoActivity;
import com.synoria.map.BaseActivity;
import com.synoria.map.HorairesActivity;
import com.synoria.map.LocalImageListActivity;
import com.synoria.map.adapters.PhotoGridViewAdapter;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.bean.OfflinePoiParamInfo;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.PoiFlushBean;
import com.synoria.map.bean.PoiGenInfoBean;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.bean.ProfileBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.POIOnlineDataLogic;
import com.synoria.taxi.adapters.PoiInfoPhotoAdapter;
import com.synoria.taxi.adapters.ProductAdapter;
import com.synoria.taxi.bean.ProductInfoBean;
import com.synoria.utils.Bimp;
import com.synoria.utils.DialogUtil;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SendPhotoUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SocketServiceImp;
import com.synoria.utils.ToJsonUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CustomListView;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.dorlanor.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自建地点编辑界面
 */
public class OwnPlaceEditActivity extends BaseActivity implements View.OnClickListener, PoiInfoPhotoAdapter.RvOnItemClickListener {

	private TextView infoTv;// 文本详情
	private List<ProductInfoBean> productList;
	private CustomListView productListView;
	private TextView telTv;// 电话
	private TextView emailTv;// 邮箱
	private TextView webTv;// 网址
	private TextView horaireTv;
	private TextView submitTv;//提交
	private TextView titleTv;
	private DialogUtil delDialog;
	private PhotoGridViewAdapter photoAdapter;// 第一次加载的poi相册适配器，列出所有的POI图片
	private PhotoGridViewAdapter infoPhotoAdapter;//该poi详情中的poi相册适配器，列出本条POI信息对应的POI图片
	private ProductAdapter productAdapter;

	/**
	 * Name shown as the title and passed to child screens; server calls use staticPoiName instead.
	 */
	private String poiName;// poi名称
	private String content;// 该poi的详细描述信息
	private String summary;// 该poi的摘要信息
	/**
	 * Summary as loaded, kept so isSendSuccess can tell whether summary changed and must be
	 * returned to the caller.
	 */
	private String modifySummary;// 保存最原始的summary
	/**
	 * Current opening-hours JSON: loadInfo sets it equal to openTimeJson, and a HorairesActivity
	 * result replaces it, so any difference between the two marks the general info as modified.
	 */
	private String json;// 编辑后的营业时间
	private String openTimeJson;// 原始营业时间
	private PhotoInfo firstPhotos;

	private PoiGenInfoBean poiGenInforBean;// poi通用信息
	private ProfileBean poiInfoBean;// poi详细信息对象
	private PoiOnlineInfoBean poiOnlineInfoBean;

	private ArrayList<ImageItem> poiLocalPhotos;// 用来存放通过手机本地相册选择的poi图片的列表
	private ArrayList<ImageItem>  infoLocalPhotos;// 用来存放通过手机本地相册选择的該条poi图片的列表
	private List<PhotoInfo> poiOnlinePhotos;// 用来存放Pio第一次加载的图片
	private List<PhotoInfo> infoOnlinePhotos;//用来存放通过第一次条件获取的该条POI信息中所有的POI图片列表

	//更新标志，保证都更新完了才finish
	private boolean bAddPOIPhotos = false;
	/**
	 * These eight flags stay set once a step is done (nothing to send, or a reply with code 1);
	 * nothing here clears them, so on a repeated submit the steps that test their own flag are not
	 * sent again.
	 */
	private boolean bUpdatePOIInfor = false;
	private boolean bUpdatePOIGenInfor = false;
	private boolean bDeletePOIInforPhotos = false;
	private boolean bDeletePOIPhotos = false;
	private boolean bAddProducts = false;
	private boolean bUpdateProducts = false;
	private boolean bDeleteProduct = false;
	/**
	 * Passed to PoiPhotoImpreActivity and PoiFlushBean; the server update calls key on
	 * staticPoiName, staticLat and staticLng instead.
	 */
	private long poiId;
	/**
	 * Profile id filled by loadInfo; the info album passes it to PoiPhotoImpreActivity under the
	 * "poiId" extra.
	 */
	private long inforId;

	private int count = 10;// 图片显示数量
	private int page = 1;// 当前页

	private GridView poiGridView;// 第一个相册gridview，显示全部图片
	private GridView infoGridView;// 第二个相册gridview，显示调出的不同于第一个相册中的图片

	/**
	 * Message codes for mHandler, not activity request codes; GETPOIINFO_CODE makes the handler
	 * run loadInfo.
	 */
	public final int ADDPOIPHOTOS_CODE = 201;
	public final int UPDATEPOIINFO_CODE=202;
	public final int UPDATEPOIGENINFOR_CODE=203;
	public final int GETPOIINFO_CODE=205;
	
	/**
	 * Filled from POIPHOTO_CODE results; a non-empty list makes deletePOIPhotos send a request and
	 * counts as a POI photo change.
	 */
	private List<PhotoInfo> delPoiPhotos = new ArrayList<PhotoInfo>();// 用来存放第一相册中已删除的图片
	private List<PhotoInfo> delInfoPhotos = new ArrayList<PhotoInfo>();// 用来存放第二相册中已删除的图片
	/**
	 * Pending product edits; an edited product that is still in addProducts is replaced there
	 * instead of being queued here.
	 */
	private List<ProductInfoBean> updateProducts;
	private List<ProductInfoBean> addProducts;
	/**
	 * The list backing productAdapter; products loaded from the server and products added or
	 * edited here all go into it.
	 */
	private List<ProductInfoBean> products;
	private List<ProductInfoBean> delProducts;
	/**
	 * Categories handed to ProductEditActivity when adding a product; a CATEGORY_CODE result
	 * replaces the list.
	 */
	private List<String> categorys;

	/**
	 * Coordinates come from the intent as ints; with staticPoiName they are the key for every load
	 * and submit request.
	 */
	private int staticLat;//原始Lat
	private int staticLng;//原始Lng
	private String staticPoiName;//原始Name
	private boolean bEditInfo;
	private boolean bEditPhoto;
	/**
	 * When false the product section is hidden, products are not loaded, and a successful submit
	 * also flushes the POI list through POIOnlineDataLogic.
	 */
	private boolean bShowProduct;
	
	/**
	 * Request codes for startActivityForResult; the new-product screen uses the literal 19
	 * instead.
	 */
	private int TEL_CODE=301;
	private int WEB_CODE=302;
	private int EMAIL_CODE=303;
	private int INFO_CODE=304;
	private int POIPHOTO_CODE=305;
	private int POIINFOPHOTO_CODE=306;
	private final int DELPOIINFOPHOTOS_CODE=307;
	private final int DELPOIPHOTOS_CODE=308;
	private final int ADDPRO_CODE=309;
	private final int GETDIFMINFO_CODE=310;
	private final int UPDATEPRO_CODE=311;
	private final int DELPRO_CODE=312;
	private final int LIST_CODE=313;
	private final int HORAIRE_CODE=315;
	private final int CATEGORY_CODE=316;
	private final int SELECTPHOTO_CODE=314;
	/**
	 * 0 until the first failed reply of a submit round; that reply dismisses the dialog and shows
	 * the failure toast, and later failures in the same round stay silent. send resets it to 0.
	 */
	private int failFlag=0;
	/**
	 * Once true, later code-22 replies show no toast; it is only ever set to true here, so the
	 * no-authority toast appears at most once per activity instance.
	 */
	private boolean isShowNoRightTip = false;
	/**
	 * Runs on the main thread; msg.what names the step and msg.obj carries the raw reply text, or
	 * null when the request failed.
	 */
	public Handler mHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This local json shadows the opening-hours field of the same name, so inside
			// handleMessage it means the reply text.
			String json=(String) msg.obj;
			switch (msg.what) {
			// Null reply means a transport failure; code 1 marks the step done, code 22 shows the
			// no-authority toast, and any other code is a failure.
			case ADDPOIPHOTOS_CODE:
				if(json==null)
				{
					firstPhotos = null;
					if (failFlag == 0)
					{
						DialogShowLogic.dimissDialog();
						Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendFail), Toast.LENGTH_SHORT).show();
					}
					failFlag = 1;
					break;
				}
				
				try {
					// A reply with no "code" key throws here and is only logged, so the flag stays
					// unset and isSendSuccess cannot pass for this round.
					JSONObject jsonObject=new JSONObject(json);
					int resultCode=jsonObject.getInt("code");
					if(resultCode == 22)
					{
						DialogShowLogic.dimissDialog();
						firstPhotos = null;
						if(!isShowNoRightTip)
						{
							Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sNoAuthorityToModifyInfo), Toast.LENGTH_SHORT).show();
							isShowNoRightTip = true;
						}
						break;
					}
					if (resultCode == 1) {
						bAddPOIPhotos = true;
						Bimp.delSelectFile(poiLocalPhotos);
						// isSendSuccess has already set the activity result when it returns true,
						// so whichever reply arrives last triggers the toast and finish.
						if (isSendSuccess()){
							Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendSuccess), Toast.LENGTH_SHORT).show();
							DialogShowLogic.dimissDialog();
							finish();
						}
					} else {
						firstPhotos = null;
						if (failFlag == 0)
						{
							DialogShowLogic.dimissDialog();
							Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendFail), Toast.LENGTH_SHORT).show();
						}
						failFlag = 1;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case UPDATEPOIINFO_CODE:
				if(json==null)
				{
					if (failFlag == 0)
					{
						Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendFail), Toast.LENGTH_SHORT).show();
						DialogShowLogic.dimissDialog();
					}
					failFlag = 1;
					break;
				}
				// Defaults to 0, so an unparsable reply falls through to the failure branch rather
				// than the success branch.
				int upinfo_resultCode = 0;
				try {
					upinfo_resultCode = new JSONObject(json).getInt("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Code 22 dismisses the dialog without setting the step flag, so a later submit
				// sends this step again.
				if (upinfo_resultCode == 22)
				{
					DialogShowLogic.dimissDialog();
					firstPhotos = null;
					if(!isShowNoRightTip)
					{
						Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sNoAuthorityToModifyInfo), Toast.LENGTH_SHORT).show();
						isShowNoRightTip = true;
					}
					break;
				}
				if (upinfo_resultCode == 1) {
					bUpdatePOIInfor = true;
					if (isSendSuccess())
					{
						Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendSuccess), Toast.LENGTH_SHORT).show();
						DialogShowLogic.dimissDialog();
						finish();
					}
				} else {
					if (failFlag == 0)
					{
						Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendFail), Toast.LENGTH_SHORT).show();
						DialogShowLogic.dimissDialog();
					}
					failFlag = 1;
				}
				break;
			case UPDATEPOIGENINFOR_CODE:
				if(json==null)
				{
					if (failFlag == 0)
					{
						Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendFail), Toast.LENGTH_SHORT).show();
						DialogShowLogic.dimissDialog();
					}
					failFlag = 1;
					break;
				}
				int upgene_resultCode = 0;
				try {
					upgene_resultCode = new JSONObject(json).getInt("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (upgene_resultCode == 22)
				{
					DialogShowLogic.dimissDialog();
					firstPhotos = null;
					if(!isShowNoRightTip)
					{
						Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sNoAuthorityToModifyInfo), Toast.LENGTH_SHORT).show();
						isShowNoRightTip = true;
					}
					break;
				}
				if (upgene_resultCode == 1) {
					bUpdatePOIGenInfor = true;
					if (isSendSuccess()){
						Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendSuccess), Toast.LENGTH_SHORT).show();
						DialogShowLogic.dimissDialog();
						finish();
					}
					
				} else {
					if (failFlag == 0)
					{
						Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendFail), Toast.LENGTH_SHORT).show();
						DialogShowLogic.dimissDialog();
					}
					failFlag = 1;
				}
				break;

			// Posted from the background thread in getPOIFullInfor after poiOnlineInfoBean is
			// assigned, so loadInfo touches the views on the main thread.
			case GETPOIINFO_CODE:
				loadInfo();
				break;
			case DELPOIINFOPHOTOS_CODE:
				if(json==null)
				{
					if (failFlag == 0)
					{
						DialogShowLogic.dimissDialog();
						Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendFail), Toast.LENGTH_SHORT).show();
					}
					failFlag = 1;
					break;
				}
				
				try {
					// Same code handling as the POI photo delete below: 1 is success, 22 is no
					// authority, anything else is a failure.
					int del_pro_code=new JSONObject(json).getInt("code");
					if (del_pro_code==1) {
						bDeletePOIInforPhotos = true;
						if (isSendSuccess())
						{
							Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendSuccess), Toast.LENGTH_SHORT).show();
							DialogShowLogic.dimissDialog();
							finish();
						}
					}else if(del_pro_code==22)
					{
						DialogShowLogic.dimissDialog();
						if (!isShowNoRightTip)
						{
							Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sNoAuthorityToModifyInfo), Toast.LENGTH_SHORT).show();
							isShowNoRightTip = true;
						}
					}else {
						if (failFlag == 0)
						{
							DialogShowLogic.dimissDialog();
							Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendFail), Toast.LENGTH_SHORT).show();
							failFlag = 1;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case DELPOIPHOTOS_CODE:
				if(json==null)
				{
					if (failFlag == 0)
					{
						DialogShowLogic.dimissDialog();
						Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendFail), Toast.LENGTH_SHORT).show();
					}
					failFlag = 1;
					break;
				}
				
				try {
					int del_pro_code=new JSONObject(json).getInt("code");
					if (del_pro_code==1) {
						bDeletePOIPhotos = true;
						if (isSendSuccess())
						{
							Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendSuccess), Toast.LENGTH_SHORT).show();
							DialogShowLogic.dimissDialog();
							finish();
						}
					}else if(del_pro_code==22)
					{
						DialogShowLogic.dimissDialog();
						if (!isShowNoRightTip)
						{
							Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sNoAuthorityToModifyInfo), Toast.LENGTH_SHORT).show();
							isShowNoRightTip = true;
						}
					}else {
						if (failFlag == 0)
						{
							DialogShowLogic.dimissDialog();
							Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendFail), Toast.LENGTH_SHORT).show();
							failFlag = 1;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case ADDPRO_CODE:
				// Any add code other than 1 or 22 counts as a failure.
				if (json != null) {
					int add_pro_code = 0;
					try {
						add_pro_code = new JSONObject(json).getInt("code");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (add_pro_code == 1) {
						bAddProducts = true;
						if (isSendSuccess())
						{
							Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendSuccess), Toast.LENGTH_SHORT).show();
							DialogShowLogic.dimissDialog();
							finish();
						}
					}else if(add_pro_code == 22)
					{
						DialogShowLogic.dimissDialog();
						if (!isShowNoRightTip)
						{
							Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sNoAuthorityToModifyInfo), Toast.LENGTH_SHORT).show();
							isShowNoRightTip = true;
						}
					}else {
						if (failFlag == 0)
						{
							DialogShowLogic.dimissDialog();
							Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendFail), Toast.LENGTH_SHORT).show();
						}
						failFlag = 1;
					}
				}else {
					if (failFlag == 0)
					{
						DialogShowLogic.dimissDialog();
						Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendFail), Toast.LENGTH_SHORT).show();
						failFlag = 1;
					}
				}
				break;
			// Product list reply; a null reply only closes the dialog and leaves bGetDIFMInfor
			// unset.
			case GETDIFMINFO_CODE:
				if (json!=null) {
					productList=ToJsonUtils.parseProductInfo(json);
					if (productList!=null) {
						// Drops null entries from the parsed list before they reach the adapter.
						productList.removeAll(Collections.singleton(null));
						products.addAll(productList);
						ProductInfoBean productInfoBean = new ProductInfoBean();
						// A fresh ProductInfoBean serves as the Comparator, so the display order
						// is whatever ProductInfoBean's compare method defines.
						Collections.sort(products, productInfoBean);
						productAdapter.notifyDataSetChanged();
					}
					// Set even when parsing returned null, so the dialog can still close with an
					// empty product list.
					bGetDIFMInfor = true;
					if (isGetSuccess())
					{
						DialogShowLogic.dimissDialog();
					}
				}else {
					DialogShowLogic.dimissDialog();
				}
				break;
			case UPDATEPRO_CODE:
				if(json!=null)
				{
					int update_pro_code=0;
					try {
						update_pro_code = new JSONObject(json).getInt("code");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Same branch layout as the add reply: 1 marks the step done, 22 shows the
					// no-authority toast, anything else is a failure.
					if (update_pro_code==1) {
						bUpdateProducts = true;
						if (isSendSuccess())
						{
							Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendSuccess), Toast.LENGTH_SHORT).show();
							DialogShowLogic.dimissDialog();
							finish();
						}
					}else if(update_pro_code==22)
					{
						if (!isShowNoRightTip)
						{
							DialogShowLogic.dimissDialog();
							Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sNoAuthorityToModifyInfo), Toast.LENGTH_SHORT).show();
							isShowNoRightTip = true;
						}
					}else {
						if (failFlag == 0)
						{
							DialogShowLogic.dimissDialog();
							Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendFail), Toast.LENGTH_SHORT).show();
						}
						failFlag = 1;
					}
				}else {
					if (failFlag == 0)
					{
						DialogShowLogic.dimissDialog();
						Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendFail), Toast.LENGTH_SHORT).show();
						failFlag = 1;
					}
				}
				break;
			case DELPRO_CODE:
				// The delete reply counts as success only when its code is 1.
				if(json!=null)
				{
					// Parsed with ToJsonUtils.getResultCode; there is no separate no-authority
					// branch here, so code 22 goes down the failure path.
					int del_product_code = ToJsonUtils.getResultCode(json);
					if (del_product_code == 1) {
						bDeleteProduct = true;
						if (isSendSuccess())
						{
							Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendSuccess), Toast.LENGTH_SHORT).show();
							DialogShowLogic.dimissDialog();
							finish();
						}
					} else if (failFlag == 0)
					{
						DialogShowLogic.dimissDialog();
						Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendFail), Toast.LENGTH_SHORT).show();
						failFlag = 1;
					}
				}else {
					if (failFlag == 0)
					{
						DialogShowLogic.dimissDialog();
						Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendFail), Toast.LENGTH_SHORT).show();
						failFlag = 1;
					}
				}
			default:
				break;
			}
		};
	};
	
	/**
	 * Load flags read by isGetSuccess; the loading dialog closes once both are true.
	 */
	private boolean bGetPOIFullInfor = false;
	private boolean bGetDIFMInfor = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getIntentData must run first because initView reads bShowProduct and poiName, and
		// initData needs the grid and list views that initView finds.
		super.onCreate(savedInstanceState);
		setContentView(com.synoria.buz.R.layout.activity_ownplace_edit);
		
		getIntentData();
		initView();
		initData();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		// poiId falls back to 0 when the extra is missing.
		poiId = intent.getLongExtra("poiId", 0);
		bEditInfo = intent.getBooleanExtra("bEditInfo", false);
		bEditPhoto = intent.getBooleanExtra("bEditPhoto", false);
		staticPoiName = intent.getStringExtra("staticPoiName");
		staticLng = intent.getIntExtra("staticLng", 0);
		staticLat = intent.getIntExtra("staticLat", 0);
		poiName = intent.getStringExtra("poiName");
		// Products are shown unless the caller passes false explicitly.
		bShowProduct = intent.getBooleanExtra("bShowProduct", true);//是否显示产品
		// When the caller supplies this bean, getPOIFullInfor uses it and skips the network
		// request.
		poiOnlineInfoBean = (PoiOnlineInfoBean) intent.getSerializableExtra("poiOnlineInfo");//有可能由本地提交信息可以直接显示
		
		// Loading dialog for the two loads; mHandler, loadInfo or getInformation dismisses it.
		DialogShowLogic.showDialog(this, getString(R.string.sLoading), false);
		// Back while loading closes the dialog and leaves the screen; returning false lets the key
		// event continue.
		DialogShowLogic.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK)  
				{
					dialog.dismiss();
					OwnPlaceEditActivity.this.finish();
				} 
				return false;
			}
		});
		
	    // bEditPhoto opens the photo picker straight away; bPoiPhoto is set so that onResume
	    // copies the picked photos into poiLocalPhotos. The limit is 10 because no online photos
	    // are counted yet.
	    if (bEditPhoto){
	    	bPoiPhoto = true;
			Bimp.CAN_ADD_MAX_COUNT = 10;
	    	Bimp.tempSelectBitmap.clear();
			Intent mIntent = new Intent(OwnPlaceEditActivity.this, LocalImageListActivity.class);
            startActivityForResult(mIntent, SELECTPHOTO_CODE);
            overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
		}
	}
	/**
	 * These two flags tell onResume which local album gets Bimp.tempSelectBitmap; the grid and
	 * info clicks set exactly one of them, and the product button clears both.
	 */
	private boolean bInfoPhoto;// 当前选择的是详情相册
	private boolean bPoiPhoto;// 当前选择的是poi相册

	private void initData() {
		// Bimp is static state shared with other screens, so this activity resets the fields it
		// relies on before use.
		Bimp.isNewImageTextView = false;
		poiLocalPhotos = new ArrayList<ImageItem>();
		infoLocalPhotos=new ArrayList<ImageItem>();
		poiOnlinePhotos = new ArrayList<PhotoInfo>();
		infoOnlinePhotos=new ArrayList<PhotoInfo>();
		// The adapters keep these list objects, so later code mutates them in place and calls
		// notifyDataSetChanged; assigning new lists to the fields would leave the adapters showing
		// the old ones.
		photoAdapter = new PhotoGridViewAdapter(this,poiLocalPhotos,poiOnlinePhotos);
		photoAdapter.setMaxCount(10);
		infoPhotoAdapter=new PhotoGridViewAdapter(this, infoLocalPhotos,infoOnlinePhotos);
		infoPhotoAdapter.setMaxCount(10);
		poiGridView.setAdapter(photoAdapter);
		infoGridView.setAdapter(infoPhotoAdapter);
		poiGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				bPoiPhoto = true;
				bInfoPhoto = false;
				// Room left for local photos is 10 minus online photos, floored at 0; with 3
				// online photos, 7 may be added.
				int max=0;
				if (10-poiOnlinePhotos.size()>=0) {
					max = 10-poiOnlinePhotos.size();
				}
				Bimp.CAN_ADD_MAX_COUNT=max;
				Bimp.tempSelectBitmap.clear();
				Bimp.tempSelectBitmap.addAll(poiLocalPhotos);
				// When the local selection already fills the room, every cell opens the viewer;
				// with 3 online and 7 local photos, 7 equals 7, so even the last cell opens
				// PoiPhotoImpreActivity.
				if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
					Intent intent = new Intent(OwnPlaceEditActivity.this,
							PoiPhotoImpreActivity.class);
					intent.putExtra("poiId", poiId);
					intent.putExtra("position", position);
					intent.putExtra("onlinePhotos", (Serializable) poiOnlinePhotos);
					intent.putExtra("title",poiName);
					startActivityForResult(intent, POIPHOTO_CODE);
				} else if (position == photoAdapter.getCount() - 1) {
					Intent intent = new Intent(OwnPlaceEditActivity.this,
							LocalImageListActivity.class);
					startActivityForResult(intent, SELECTPHOTO_CODE);
					overridePendingTransition(R.anim.activity_translate_in,
							R.anim.activity_translate_out);
				} else {
					Intent intent = new Intent(OwnPlaceEditActivity.this,
							PoiPhotoImpreActivity.class);
					intent.putExtra("poiId", poiId);
					intent.putExtra("position", position);
					intent.putExtra("onlinePhotos", (Serializable) poiOnlinePhotos);
					intent.putExtra("title",poiName);
					startActivityForResult(intent, POIPHOTO_CODE);
				}
			}
		});

		// Mirrors the POI album but works on infoOnlinePhotos, passes inforId and returns its
		// result as POIINFOPHOTO_CODE.
		infoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int max=0;
				if (10-infoOnlinePhotos.size()<0) {
					max =0;
				}else {
					max = 10-infoOnlinePhotos.size();
				}
				bPoiPhoto = false;
				bInfoPhoto = true;
				Bimp.CAN_ADD_MAX_COUNT = max;
				Bimp.tempSelectBitmap.clear();
				Bimp.tempSelectBitmap.addAll(infoLocalPhotos);
				if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
					Intent intent = new Intent(OwnPlaceEditActivity.this,
							PoiPhotoImpreActivity.class);
					intent.putExtra("poiId", inforId);
					intent.putExtra("position", position);
					intent.putExtra("onlinePhotos", (Serializable) infoOnlinePhotos);
					intent.putExtra("title",poiName);
					startActivityForResult(intent, POIINFOPHOTO_CODE);
				} else if (position == infoPhotoAdapter.getCount() - 1) {
					Intent intent = new Intent(OwnPlaceEditActivity.this,
							LocalImageListActivity.class);
					startActivityForResult(intent, SELECTPHOTO_CODE);
					overridePendingTransition(R.anim.activity_translate_in,
							R.anim.activity_translate_out);
				} else {
					Intent intent = new Intent(OwnPlaceEditActivity.this,
							PoiPhotoImpreActivity.class);
					intent.putExtra("poiId", inforId);
					intent.putExtra("position", position);
					intent.putExtra("title",poiName);
					intent.putExtra("onlinePhotos", (Serializable) infoOnlinePhotos);
					startActivityForResult(intent, POIINFOPHOTO_CODE);
				}
			}
		});
		
		// Product lists are created before getInformation so that the load replies have a list and
		// adapter to fill.
		updateProducts = new ArrayList<ProductInfoBean>();
		addProducts = new ArrayList<ProductInfoBean>();
		products=new ArrayList<ProductInfoBean>();
		delProducts=new ArrayList<ProductInfoBean>();
		categorys=new ArrayList<String>();
		
		productAdapter=new ProductAdapter(this, products);
		productListView.setAdapter(productAdapter);
		getInformation();
	}

	/**
	 * Finds the views and wires click handlers; the product row is hidden and left without a
	 * listener when bShowProduct is false.
	 */
	private void initView() {
		infoTv = (TextView) findViewById(com.synoria.buz.R.id.textview_info_content);
		telTv = (TextView) findViewById(com.synoria.buz.R.id.textview_tel_info);
		emailTv = (TextView) findViewById(com.synoria.buz.R.id.textview_email_info);
		webTv = (TextView) findViewById(com.synoria.buz.R.id.textview_web_info);
		productListView=(CustomListView) findViewById(com.synoria.buz.R.id.pro_lv);
		findViewById(com.synoria.buz.R.id.layout_info).setOnClickListener(this);
		findViewById(com.synoria.buz.R.id.layout_tel).setOnClickListener(this);
		findViewById(com.synoria.buz.R.id.layout_web).setOnClickListener(this);
		findViewById(com.synoria.buz.R.id.layout_email).setOnClickListener(this);
		View productView = findViewById(com.synoria.buz.R.id.layout_product);
		if(!bShowProduct){
			productView.setVisibility(View.GONE);
		}else {
			productView.setOnClickListener(this);
		}
		
		findViewById(R.id.btnBack).setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.top_bar_title);
		
		poiGridView = (GridView) findViewById(com.synoria.buz.R.id.recyclerview_top);
		infoGridView = (GridView) findViewById(com.synoria.buz.R.id.recyclerview_bottom);
		// Seven columns in landscape, four in portrait; onConfigurationChanged applies the same
		// rule after rotation.
		if (Tools.isLandscape(this)) {
			poiGridView.setNumColumns(7);
			infoGridView.setNumColumns(7);
		}else {
			poiGridView.setNumColumns(4);
			infoGridView.setNumColumns(4);
		}
		View horaireView = findViewById(com.synoria.buz.R.id.layout_horaire);
		horaireView.setOnClickListener(this);
		horaireView.setVisibility(View.VISIBLE);
		horaireTv = (TextView) findViewById(com.synoria.buz.R.id.textview_horaire_info);
		if (poiName!=null) {
			titleTv.setText(poiName);
		}
		
		submitTv = (TextView) findViewById(R.id.send_btn);
		submitTv.setVisibility(View.VISIBLE);
		submitTv.setText(R.string.sSubmit);
		submitTv.setOnClickListener(this);
			
		// 点击产品进入编辑
		productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(OwnPlaceEditActivity.this, ProductEditActivity.class);
				intent.putExtra("productinfobean", (Serializable)products.get(position));
				intent.putExtra("position", position);
				startActivityForResult(intent, LIST_CODE);
			}
		});
		
		productListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Builds a bottom delete dialog from the perpage_delprodialog layout, with delete
				// and cancel views as its clickable ids.
				int[] resId={com.synoria.buz.R.id.del_view,R.id.cancel_view};
				delDialog=new DialogUtil(OwnPlaceEditActivity.this, com.synoria.buz.R.layout.perpage_delprodialog, resId, 80, 0, 0, 0, 0);
				delDialog.setTitle(getString(R.string.sDelete));
				delDialog.showDialog(new DialogUtil.DialogCallback() {
					
					@Override
					public void onClickBack(int id) {
						switch (id) {
						case R.id.cancel_view:
							delDialog.dismiss();
							break;
						case com.synoria.buz.R.id.del_view:
							// Removes by index from the shown list, queues the product for
							// deletion and drops it from the pending add and update lists, which
							// match by equals.
							ProductInfoBean removeFormList=products.remove(position);
							delProducts.add(removeFormList);
							
							if (addProducts.contains(removeFormList)) {
								addProducts.remove(removeFormList);
							}
							if (updateProducts.contains(removeFormList)) {
								updateProducts.remove(removeFormList);
							}
							productAdapter.notifyDataSetChanged();
							delDialog.dismiss();
							break;

						default:
							break;
						}
					}
				});
				
				// Returning true consumes the long press so no item click follows it.
				return true;
			}
		});

	}


	@Override
	protected void onResume() {
		super.onResume();
		// copyPickedPhotosOnResume tells onResume whether to copy the picker's selection back into the album that was
		// last chosen. Text edits set it to false so the picked photos are not overwritten.
		if (copyPickedPhotosOnResume)
		{
			// The info album is checked first; the selection replaces the local list, which was
			// seeded from that same list before the picker opened. With 4 online info photos the
			// limit becomes 10 - 4 = 6.
			if (bInfoPhoto)
			{
				infoLocalPhotos.clear();
				infoLocalPhotos.addAll(Bimp.tempSelectBitmap);
				int maxCount = 0;
				if (10-infoOnlinePhotos.size()>=0)
				{
					maxCount = 10-infoOnlinePhotos.size();
				}
				infoPhotoAdapter.setMaxCount(maxCount);
				infoPhotoAdapter.notifyDataSetChanged();
			}
			else if (bPoiPhoto)
			{
				poiLocalPhotos.clear();
				poiLocalPhotos.addAll(Bimp.tempSelectBitmap);
				int maxCount = 0;
				if(10-poiOnlinePhotos.size()>=0){
					maxCount=10-poiOnlinePhotos.size();
				}
				photoAdapter.setMaxCount(maxCount);
				photoAdapter.notifyDataSetChanged();
			}
		}
		// copyPickedPhotosOnResume is always set back to true, so only the single resume right after an edit skips
		// the photo copy.
		copyPickedPhotosOnResume = true;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btnBack:
			showAlert();
			break;
		case com.synoria.buz.R.id.layout_horaire:
			// The hours editor receives openTimeJson, the hours as loaded, not the edited json
			// value.
			Intent mIntent = new Intent(OwnPlaceEditActivity.this, HorairesActivity.class);
			mIntent.putExtra("json", openTimeJson);
			startActivityForResult(mIntent, HORAIRE_CODE);
			break;
		case com.synoria.buz.R.id.layout_info:
			// Seeds the shared selection with the info album's local photos, so photos added in
			// BoobuzInfoActivity come back into infoLocalPhotos through onResume.
			Bimp.CAN_ADD_MAX_COUNT = (10-infoOnlinePhotos.size()) < 0 ? 0:(10-infoOnlinePhotos.size());
			bInfoPhoto = true;
			bPoiPhoto = false;
			Bimp.tempSelectBitmap.clear();
			Bimp.tempSelectBitmap.addAll(infoLocalPhotos);
			intent = new Intent(OwnPlaceEditActivity.this,
					BoobuzInfoActivity.class);
			intent.putExtra("poiName",poiName);
			intent.putExtra("brief",infoTv.getText());
			// The detail extra is left out when content is null or empty.
			if (!TextUtils.isEmpty(content)) {
				intent.putExtra("detail",content);	
			}
			intent.putExtra("onlinePhotos", (Serializable) infoOnlinePhotos);
			OwnPlaceEditActivity.this.startActivityForResult(intent, INFO_CODE);
			break;
		case com.synoria.buz.R.id.layout_tel:// 电话
			intent = new Intent(OwnPlaceEditActivity.this,
					ChangeSingleInfoActivity.class);
			intent.putExtra("hint", getString(R.string.sTel));
			intent.putExtra("title", getString(R.string.sTel));
			intent.putExtra("content", telTv.getText().toString());
			intent.putExtra("inputType", InputType.TYPE_CLASS_PHONE);
			// Limits for the single-field editor are 30 characters for the phone number, 500 for
			// the web address and 100 for the email.
			intent.putExtra("maxSize", 30);
			startActivityForResult(intent, TEL_CODE);
			break;
		case com.synoria.buz.R.id.layout_web:// 网址
			intent = new Intent(OwnPlaceEditActivity.this,
					ChangeSingleInfoActivity.class);
			intent.putExtra("hint", getString(R.string.sWeb));
			intent.putExtra("title", getString(R.string.sWeb));
			intent.putExtra("content", webTv.getText().toString());
			intent.putExtra("inputType", 208);
			intent.putExtra("bSingleLine", false);
			intent.putExtra("maxSize", 500);
			startActivityForResult(intent, WEB_CODE);
			break;
		case com.synoria.buz.R.id.layout_email:// 邮箱
			intent = new Intent(OwnPlaceEditActivity.this,
					ChangeSingleInfoActivity.class);
			intent.putExtra("hint", getString(R.string.sEmail));
			intent.putExtra("title", getString(R.string.sEmail));
			intent.putExtra("content", emailTv.getText().toString());
			intent.putExtra("inputType", 208);
			intent.putExtra("maxSize", 100);
			startActivityForResult(intent, EMAIL_CODE);
			break;
		case com.synoria.buz.R.id.layout_product://新增产品
			// Both album flags are cleared so onResume copies no selection into either album; a
			// new product may carry up to 5 photos and returns under request 19.
			bPoiPhoto = false;
			bInfoPhoto = false;
			Bimp.CAN_ADD_MAX_COUNT = 5;
			Bimp.tempSelectBitmap.clear();
			intent = new Intent(OwnPlaceEditActivity.this, ProductEditActivity.class);
			intent.putExtra("ownplace_category", (Serializable)categorys);
			startActivityForResult(intent, 19);
			break;

		case R.id.send_btn:
			// send runs only when Tools.sendRule reports true through its callback.
			Tools.sendRule(OwnPlaceEditActivity.this, true, true, false, new SendPhotoUtils.RuleCallBack() {
				
				@Override
				public void callback(boolean bSend) {
					if (bSend) {
						send();
					}
				}
			});
			
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Bimp's limit and selection are static and outlive this activity, so they are reset here,
		// and the files behind both local albums are removed.
		super.onDestroy();
		Bimp.CAN_ADD_MAX_COUNT=4;
		Bimp.tempSelectBitmap.clear();
		Bimp.delSelectFile(poiLocalPhotos);
		Bimp.delSelectFile(infoLocalPhotos);
	}
	/**
     * 正在发送
     */
 	
	public void send() {
		// Without a network the submit stops before the dialog opens and no flag changes.
		if (!Tools.isNetworkConnected()){
            Toast.makeText(this, getString(R.string.sGPRSNetException), Toast.LENGTH_SHORT).show();
            return;
        }
		DialogShowLogic.showDialog(this, getString(R.string.sLoading), true);
		// Reset so that the first failure in this round shows a toast.
		failFlag = 0;
		// The eight steps start independently; each either marks its flag at once when it has
		// nothing to send or sends a request whose reply is handled by mHandler.
		addPoiPhotos();
		updatePoiInfo();
		updatePoiGeneInfo();
		deletePOIPhotos();
		delPoiInfoPhotos();	
		deleteProList(delProducts);
		addProList(addProducts);
		updateProList(updateProducts);
		// If nothing was edited, every step marks itself done synchronously, so the screen
		// finishes here with RESULT_OK and no request sent.
		if (isSendSuccess()) {
			DialogShowLogic.dimissDialog();
			finish();
		}
	}

	/**
	 * Copies poiOnlineInfoBean into the views and lists; with no bean it only closes the dialog
	 * and leaves bGetPOIFullInfor unset.
	 */
	private void loadInfo() {
		if (poiOnlineInfoBean == null)
		{
			DialogShowLogic.dimissDialog();
			return;
		}
		
		// The flag is set before the views are filled; the dialog closes now if products have also
		// finished loading.
		bGetPOIFullInfor = true;
		if (isGetSuccess())
		{
			DialogShowLogic.dimissDialog();
		}
		//poiOnlinePhotos
		List<PhotoInfo> newPhotos = poiOnlineInfoBean.getPhotos();
		if (newPhotos != null)
		{
			newPhotos.removeAll(Collections.singleton(null));
		}
		
		if (newPhotos!=null&&newPhotos.size()!=0) {
			poiOnlinePhotos.addAll(newPhotos);
			// Same room rule as the grids; with 12 online photos 10 - 12 is negative, so the limit
			// is 0.
			int maxCount = 10-poiOnlinePhotos.size()<0?0:(10-poiOnlinePhotos.size());
			photoAdapter.setMaxCount(maxCount);
			photoAdapter.notifyDataSetChanged();
		}
		
		//poiGenInforBean
		poiGenInforBean = poiOnlineInfoBean.getGenInfo();
		if (poiGenInforBean!=null) {
			emailTv.setText(poiGenInforBean.getEmail());
			telTv.setText(poiGenInforBean.getTelephone());
			webTv.setText(poiGenInforBean.getWebSite());
			try {
				// Opening hours sit under "openTime" in the property JSON; json and openTimeJson
				// start equal, so the hours count as unmodified until HorairesActivity returns a
				// different value.
				if (poiGenInforBean.getProperty()!=null) {
					String property = poiGenInforBean.getProperty().toString();
					JSONObject propertyObject = new JSONObject(property.toString());
					json = propertyObject.getJSONObject("openTime").toString();
					openTimeJson = json;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Shows the edited label only when opening hours were loaded.
			if (!TextUtils.isEmpty(openTimeJson)) {
				horaireTv.setText(R.string.sEdited);
			}
		}
		
		//poiBoobuzBean
		poiInfoBean = poiOnlineInfoBean.getProfile();
		if (poiInfoBean!=null) {
			// inforId, content and summary come from the profile; modifySummary keeps the loaded
			// summary to compare later.
			inforId=poiInfoBean.getInforId();
			content = poiInfoBean.getContent();
			summary = poiInfoBean.getSummary();
			modifySummary = poiInfoBean.getSummary();
			infoTv.setText(content);
			// Null entries are removed from the profile photo list itself before it is copied into
			// infoOnlinePhotos.
			if (poiInfoBean.getPhotos()!=null) {
				poiInfoBean.getPhotos().removeAll(Collections.singleton(null));
				if (poiInfoBean.getPhotos().size()!=0) {
					infoOnlinePhotos.addAll(poiInfoBean.getPhotos());
					int maxCount=10-infoOnlinePhotos.size()<0?0:(10-infoOnlinePhotos.size());
					infoPhotoAdapter.setMaxCount(maxCount);
					infoPhotoAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * True only when all eight step flags are set; in that case it also sets RESULT_OK with any
	 * changed summary and the first online POI photo.
	 */
	public boolean isSendSuccess() {
		boolean bSucceed = bAddPOIPhotos&&bUpdatePOIGenInfor&&bUpdatePOIInfor&&bDeletePOIInforPhotos&&bDeletePOIPhotos
				&&bDeleteProduct&&bAddProducts&&bUpdateProducts;
		if (bSucceed)
		{
			Intent intent = new Intent();
			// The summary extra is added only when summary differs from the loaded value.
			if (!TextUtils.equals(modifySummary, summary)){
				intent.putExtra("summary", summary);
			}
			if (poiOnlinePhotos.size()!=0) {
				intent.putExtra("photo", poiOnlinePhotos.get(0));
			}
	        setResult(RESULT_OK, intent);
			// With products hidden, the POI list is flushed with one flag per changed part; info
			// counts as changed also when an info photo was deleted.
			if (!bShowProduct) {
				PoiFlushBean poiFlushBean = new PoiFlushBean();
				poiFlushBean.setPoiId(poiId);
				poiFlushBean.setbPoiGeneInfoModify(isGeneInfoModify());
				poiFlushBean.setbPoiInfoModify(isInfoModify()||delInfoPhotos.size() != 0);
				poiFlushBean.setbPoiPhotoModify(isPoiPhotoModify());
				POIOnlineDataLogic.getInstance().flushRecList(poiFlushBean);
			}
		}
		return bSucceed;
	}
	
	private boolean isGetSuccess() {
		return bGetPOIFullInfor&&bGetDIFMInfor;	
	}
	/**
	 * Starts both loads; when the bean came from the intent and products are hidden, both flags
	 * are set synchronously and the dialog closes here.
	 */
	private void getInformation() {	
		getPOIFullInfor();
		getDIFM();
		if (isGetSuccess())
			DialogShowLogic.dimissDialog();
	}

	/**
	 * 获取poi完整信息
	 */
	public void getPOIFullInfor() {
		// A bean supplied by the caller is used directly, with no request.
		if (poiOnlineInfoBean != null)
		{
			bGetPOIFullInfor = true;
			loadInfo();
			return;
		}
		// The lookup sends a one-element list holding the original name and coordinates.
		OfflinePoiParamInfo offlinePoiParamInfo = new OfflinePoiParamInfo();
		List<OfflinePoiParamInfo> mList = new ArrayList<OfflinePoiParamInfo>();
		offlinePoiParamInfo.setPoiLat(staticLat);
		offlinePoiParamInfo.setPoiLng(staticLng);
		offlinePoiParamInfo.setPoiName(staticPoiName);
		mList.add(offlinePoiParamInfo);
		HttpServicesImp.getInstance().getOfflinePoiInfoList2(
				SettingUtil.getInstance().getUserId(),
				new Gson().toJson(mList),
				new HttpServicesImp.HttpRequestCallBack2() {

					@Override
					public void onSuccess(final String result, final boolean isSuccess) {
						if(result != null)
						{
							// Reordering and parsing run off the main thread; only the handler
							// message touches the UI.
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									String newResult=CTopWnd.RevertJSONPhotoSequence(result);
									JSONObject jsonObject;
									try {
										jsonObject = new JSONObject(newResult);
										JSONArray infoArr = jsonObject.optJSONArray("infor");
										// Only the first element of "infor" is used; an absent or
										// empty array still posts the message, and loadInfo then
										// sees no bean.
										if (infoArr != null && infoArr.length() != 0){
											JSONObject jsonObj = infoArr.getJSONObject(0);
											poiOnlineInfoBean = new Gson().fromJson(jsonObj.toString(), PoiOnlineInfoBean.class);
											mHandler.sendEmptyMessage(GETPOIINFO_CODE);
											return;
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									mHandler.sendEmptyMessage(GETPOIINFO_CODE);
								}
							}).start();
						}
						else
						{
							// A null reply or a failed request leaves the screen with a failure
							// toast.
							DialogShowLogic.dimissDialog();
							Tools.showToast(R.string.sGetFailed);
							finish();
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						DialogShowLogic.dimissDialog();
						Tools.showToast(R.string.sGetFailed);
						finish();
					}
				});
	}

	private void addPoiPhotos() {
		// A step already done in an earlier round is not uploaded again.
		if (bAddPOIPhotos)
		{
			return;
		}
		if (poiLocalPhotos.size() == 0)
		{
			bAddPOIPhotos = true;
			return;
		}
		// Uploads the locally picked POI photos under the original name and coordinates; the reply
		// goes to mHandler as ADDPOIPHOTOS_CODE.
		HttpServicesImp.getInstance().addOfflinePoiPhotos(staticPoiName, staticLat, staticLng, poiLocalPhotos, new SocketServiceImp.SendServiceCallBack(){

			@Override
			public void callback(String result) {
				// The local files are deleted by the handler once the upload succeeds.
				mHandler.sendMessage(mHandler.obtainMessage(ADDPOIPHOTOS_CODE,result));		
			}
		});
	}

	private void updatePoiInfo() {
		// An unchanged profile counts as done without a request.
		if (!isInfoModify())
		{
			bUpdatePOIInfor = true;
		}
		if (bUpdatePOIInfor)
		{
			return;
		}
		// Empty or null text is sent as an empty string, together with the local info photos.
		if (TextUtils.isEmpty(content))
		{
			content = "";
		}
		if (TextUtils.isEmpty(summary))
		{
			summary = "";
		}
		HttpServicesImp.getInstance().updateOfflinePoiInfor(staticPoiName, staticLat, staticLng, infoLocalPhotos, content, summary, new SocketServiceImp.SendServiceCallBack(){

			@Override
			public void callback(String result) {
				mHandler.sendMessage(mHandler.obtainMessage(UPDATEPOIINFO_CODE,result));		
			}
		});
	}

	private void updatePoiGeneInfo() {
		// An unchanged general info counts as done without a request.
		if (!isGeneInfoModify())
		{
			bUpdatePOIGenInfor = true;
		}
		if (bUpdatePOIGenInfor)
		{
			return;
		}
		// Only changed fields are sent, unchanged ones stay null; if only the email differs from
		// the loaded email, tel and web are sent as null.
		String email = null;
		String tel = null;
		String web = null;
		if (poiGenInforBean == null || !TextUtils.equals(emailTv.getText().toString(), poiGenInforBean.getEmail()))
		{
			email = emailTv.getText().toString();
		}
		if (poiGenInforBean == null || !TextUtils.equals(telTv.getText().toString(), poiGenInforBean.getTelephone()))
		{
			tel = telTv.getText().toString();
		}
		if (poiGenInforBean == null || !TextUtils.equals(webTv.getText().toString(), poiGenInforBean.getWebSite()))
		{
			web = webTv.getText().toString();
		}
		JSONObject jsonObject = null;
		// Hours are sent only when they differ from the loaded ones; JSON that cannot be parsed is
		// sent as null.
		if (!TextUtils.equals(openTimeJson, json))
		{
			try {
				jsonObject = json == null ? null:new JSONObject(json);
			} catch (Exception e) {
				jsonObject = null;
			}
		}
		// An exception while starting the request is swallowed, so bUpdatePOIGenInfor stays unset
		// and the round cannot finish.
		try {
			HttpServicesImp.getInstance().updateOfflinePoiGenInfor(staticPoiName, staticLat, staticLng, tel, web, email, jsonObject, new HttpServicesImp.HttpRequestCallBack2(){
				@Override
				public void onSuccess(final String result, final boolean isSuccess) {
					// Both outcomes forward the reply text; the handler decides by its code, and
					// onFailure sends null.
					if(isSuccess)
					{
						mHandler.sendMessage(mHandler.obtainMessage(UPDATEPOIGENINFOR_CODE,result));
					}
					else
					{
						mHandler.sendMessage(mHandler.obtainMessage(UPDATEPOIGENINFOR_CODE,result));
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					mHandler.sendMessage(mHandler.obtainMessage(UPDATEPOIGENINFOR_CODE,null));
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * This step does not test bDeletePOIPhotos first, so a non-empty delete list is sent on every
	 * submit; an empty list marks it done.
	 */
	private void deletePOIPhotos() {
		if (delPoiPhotos.size() != 0)
		{
			HttpServicesImp.getInstance().deleteOfflinePoiPhotos(staticPoiName, staticLat, staticLng, delPoiPhotos, new HttpServicesImp.HttpRequestCallBack2(){
				@Override
				public void onSuccess(String result, boolean isSuccess) {
					if(isSuccess)
					{
						mHandler.sendMessage(mHandler.obtainMessage(DELPOIPHOTOS_CODE,result));
					}
					else
					{
						mHandler.sendMessage(mHandler.obtainMessage(DELPOIPHOTOS_CODE,result));
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					mHandler.sendMessage(mHandler.obtainMessage(DELPOIPHOTOS_CODE,null));
				}
			});
		}
		else {
			bDeletePOIPhotos = true;
		}
		
	}

    /**
     * Same pattern for deleted info photos: a request only when the list is non-empty, otherwise
     * the step is marked done.
     */
    private void delPoiInfoPhotos() {
        if (delInfoPhotos.size() != 0) {
        	HttpServicesImp.getInstance().deleteOfflinePoiInfoPhotos(staticPoiName, staticLat, staticLng, delInfoPhotos, new HttpServicesImp.HttpRequestCallBack2(){
				@Override
				public void onSuccess(final String result, final boolean isSuccess) {
					mHandler.sendMessage(mHandler.obtainMessage(DELPOIINFOPHOTOS_CODE,result));	
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					mHandler.sendMessage(mHandler.obtainMessage(DELPOIINFOPHOTOS_CODE,null));	
				}
			});
        } else {
			bDeletePOIInforPhotos = true;
		}
    }

	@Override
	public void onItemClick(int position) {
		
	}
		
	/**
	 * 获取DIFM
	 */
	
	public void getDIFM(){
		// With products hidden, nothing is requested and the product load counts as done.
		if (bShowProduct){
			HttpServicesImp.getInstance().getOfflinePoiProducts(staticPoiName, staticLat, staticLng, new HttpServicesImp.HttpRequestCallBack2() {
				
				@Override
				public void onSuccess(String result, boolean isSuccess) {
					if(result != null){
						// The reply passes through CTopWnd.RevertJSONPhotoSequence before it
						// reaches the handler.
						result=CTopWnd.RevertJSONPhotoSequence(result);
					}
					mHandler.sendMessage(mHandler.obtainMessage(GETDIFMINFO_CODE,result));
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					mHandler.sendMessage(mHandler.obtainMessage(GETDIFMINFO_CODE,null));
				}
			});
		}else {
			bGetDIFMInfor = true;
		}
	}

	/**
	 * 增加poi产品
	 * @param list
	 */
	public void addProList(List<ProductInfoBean> list){
		// An empty list marks the step done; otherwise a request goes out unless an earlier round
		// already succeeded.
		if (list.size()==0) {
			bAddProducts=true;
		}
		if (!bAddProducts) {
			SocketServiceImp.addOfflinePoiProducts(staticPoiName, staticLat, staticLng, list, new SocketServiceImp.SendServiceCallBack() {
				
				@Override
				public void callback(String json) {
					mHandler.sendMessage(mHandler.obtainMessage(ADDPRO_CODE, json));
				}
			});
		}
	}

	/**
	 * Starts true so that the first onResume after a picker copies its selection.
	 */
	private boolean copyPickedPhotosOnResume=true;
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Text edits clear the flag so the next onResume leaves the local albums as they are.
		if (requestCode==TEL_CODE&&resultCode==RESULT_OK) {
			telTv.setText(intent.getStringExtra("content"));
			copyPickedPhotosOnResume = false;
		}else if (requestCode==WEB_CODE&&resultCode==RESULT_OK) {
			webTv.setText(intent.getStringExtra("content"));
			copyPickedPhotosOnResume = false;
		}else if (requestCode==EMAIL_CODE&&resultCode==RESULT_OK) {
			emailTv.setText(intent.getStringExtra("content"));
			copyPickedPhotosOnResume = false;
		}else if(requestCode==INFO_CODE){
			if (resultCode == RESULT_OK)
			{
				content = intent.getStringExtra("detail");
				infoTv.setText(content);
				List<PhotoInfo> list = (List<PhotoInfo>) intent.getSerializableExtra("data");
				if (list != null && list.size()>0){
					// Removal matches by PhotoInfo.equals; the removed photos are queued for
					// deletion on submit.
					infoOnlinePhotos.removeAll(list);
					delInfoPhotos.addAll(list);
				}
				copyPickedPhotosOnResume = true;
			}
			else if (resultCode == RESULT_CANCELED)
			{
				copyPickedPhotosOnResume = false;
			}
		}else if(requestCode==POIPHOTO_CODE&&resultCode==RESULT_OK){//第一个相册的gridview位置更新
			// Photos removed in the viewer leave poiOnlinePhotos and are queued in delPoiPhotos.
			if (intent!=null) {
				List<PhotoInfo> list =  (List<PhotoInfo>) intent.getSerializableExtra("data");
				if (list != null && list.size()>0){
					poiOnlinePhotos.removeAll(list);
					delPoiPhotos.addAll(list);
				}
			}
			copyPickedPhotosOnResume = true;
		}else if(requestCode==POIINFOPHOTO_CODE&&resultCode==RESULT_OK){
			if (intent!=null) {
				List<PhotoInfo> list =  (List<PhotoInfo>) intent.getSerializableExtra("data");
				if (list != null && list.size()>0){
					delInfoPhotos.addAll(list);
					infoOnlinePhotos.removeAll(list);
				}
			}
			copyPickedPhotosOnResume = true;
		}else if (requestCode==19&&resultCode!=RESULT_CANCELED) {
			if (intent!=null) {
				ProductInfoBean productInfoBean=(ProductInfoBean) intent.getSerializableExtra("productInfoBean");
				products.add(productInfoBean);
				addProducts.add(productInfoBean);
				productAdapter.notifyDataSetChanged();
			}
			copyPickedPhotosOnResume = false;
		}else if(requestCode==LIST_CODE&&resultCode!=RESULT_CANCELED){
			// The returned index is checked against the current list size; a missing index
			// defaults to 0.
			if (intent!=null && intent.getIntExtra("position", 0) < products.size()) {
				int pos=intent.getIntExtra("position", 0);
				ProductInfoBean productInfoBean=(ProductInfoBean) intent.getSerializableExtra("productInfoBean");				
								
					// The edited product replaces the item at the returned position. A product not yet
					// added replaces its entry in the add list; any other is queued for update. Editing
					// the same item twice queues it twice.
					ProductInfoBean oldProduct = products.set(pos, productInfoBean);
					int addIndex = addProducts.indexOf(oldProduct);
					
					if (addIndex >= 0) {
						addProducts.set(addIndex, productInfoBean);
					} else {
						updateProducts.add(productInfoBean);
					}
					
				productAdapter.notifyDataSetChanged();
			}
			copyPickedPhotosOnResume = false;
		}else if(requestCode==SELECTPHOTO_CODE){
			copyPickedPhotosOnResume = true;
			
		}else if (requestCode == HORAIRE_CODE && resultCode == RESULT_OK) {
			// The label follows the editor's bEdit flag, while json takes the returned hours that
			// isGeneInfoModify compares with openTimeJson.
			boolean bEdit = intent.getBooleanExtra("bEdit", false);
			if (bEdit) {
				horaireTv.setText(R.string.sEdited);
			} else {
				horaireTv.setText(R.string.sUnedited);
			}
			json = intent.getStringExtra("json");
		}else if(requestCode==CATEGORY_CODE&&resultCode==RESULT_OK){
			// The returned list replaces the categories passed to the next new-product screen.
			categorys=(List<String>) intent.getSerializableExtra("ownplace_category");
			if (categorys.size()>0) {
			}
		}
	}

	/**
	 *   修改POI产品
	 * @param list
	 */
	public void updateProList(final List<ProductInfoBean> list){
		// Same pattern as addProList, for edited products.
		if (list.size() == 0)
		{
			bUpdateProducts = true;
		}
		if (!bUpdateProducts)
		{
			SocketServiceImp.updateOfflinePoiProducts(staticPoiName, staticLat, staticLng, list, new SocketServiceImp.SendServiceCallBack() {
				
				@Override
				public void callback(String json) {
					mHandler.sendMessage(mHandler.obtainMessage(UPDATEPRO_CODE, json));
				}
			});
		}
	}

	/**
	 * 删除POI产品
	 * @param datas
	 */
	public void deleteProList(final List<ProductInfoBean> datas){
		// Same pattern as addProList, for deleted products.
		if (datas.size()==0) {
			bDeleteProduct = true;
		}
		if (!bDeleteProduct) {
			SocketServiceImp.delOfflinePoiProducts(staticPoiName, staticLat, staticLng, datas, new SocketServiceImp.SendServiceCallBack() {
				
				@Override
				public void callback(String json) {
					mHandler.sendMessage(mHandler.obtainMessage(DELPRO_CODE, json));
				}
			});
		}
	}
	
	/**
	 * With no loaded profile, any summary, content or local info photo counts as a change;
	 * otherwise text is compared with the loaded profile and any local photo counts.
	 */
	private boolean isInfoModify() {
		boolean bInfoModify = false;
		if (poiInfoBean == null)
		{
			if (!TextUtils.isEmpty(summary) || !TextUtils.isEmpty(content) || infoLocalPhotos.size() != 0)
			{
				bInfoModify = true;
			}
		}
		else if (infoLocalPhotos.size() != 0 || !TextUtils.equals(content, poiInfoBean.getContent()) || !TextUtils.equals(summary, poiInfoBean.getSummary()))
		{
			bInfoModify = true;
		}
		return bInfoModify;
	}
	
	/**
	 * Deleted or newly picked POI photos count as a change.
	 */
	private boolean isPoiPhotoModify() {
		return delPoiPhotos.size() != 0 || poiLocalPhotos.size() != 0;
	}
	
	/**
	 * With no loaded general info, any non-empty field or changed hours count; otherwise each
	 * field is compared with its loaded value, so changing a phone number from one value to
	 * another marks a change.
	 */
	private boolean isGeneInfoModify() {
		boolean bGeneInfoModify = false;
		if (poiGenInforBean == null)
		{
			if (!TextUtils.isEmpty(emailTv.getText()) || !TextUtils.isEmpty(telTv.getText()) || !TextUtils.isEmpty(webTv.getText())
					|| !TextUtils.equals(openTimeJson, json))
			{
				bGeneInfoModify = true;
			}
		}
		else if (!TextUtils.equals(emailTv.getText(), poiGenInforBean.getEmail()) || !TextUtils.equals(telTv.getText(), poiGenInforBean.getTelephone())
				|| !TextUtils.equals(webTv.getText(), poiGenInforBean.getWebSite()) || !TextUtils.equals(openTimeJson, json))
		{
			bGeneInfoModify = true;
		}
		return bGeneInfoModify;
	}
	
	/**
	 * Any pending add, update or delete counts as a product change.
	 */
	private boolean isProductModify() {
		return addProducts.size() != 0 || delProducts.size() != 0 || updateProducts.size() != 0;
	}
	
	private boolean isModify() {
		return isInfoModify() || isPoiPhotoModify() || isGeneInfoModify() || isProductModify();
	}
	
	/**
	 * Leaves at once when nothing changed; otherwise it asks first, and confirming deletes the
	 * picked local files before finishing.
	 */
	private void showAlert() {
		if (!isModify())
		{
			finish();
			return;
		}
		AlertDialog exitDialog = new AlertDialog.Builder(this)
        .setMessage(getString(R.string.sExitNoSaveTip))
        .setPositiveButton(getString(R.string.sYes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.dismiss();
                        if (poiLocalPhotos != null && poiLocalPhotos.size() != 0) {
							Bimp.delSelectFile(poiLocalPhotos);
						}
				        if (infoLocalPhotos != null && infoLocalPhotos.size() != 0) {
							Bimp.delSelectFile(infoLocalPhotos);
						}
                        finish();
                    }
                }).setNegativeButton(getString(R.string.sNo),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.dismiss();

                    }
                }).create();
		exitDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showAlert();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (Tools.isLandscape(this)) {
			poiGridView.setNumColumns(7);
			infoGridView.setNumColumns(7);
		}else {
			poiGridView.setNumColumns(4);
			infoGridView.setNumColumns(4);
		}
		// An existing delete dialog is rebuilt for the new configuration, anchored at the bottom.
		if(null != delDialog)
			delDialog.initdialog(this, Gravity.BOTTOM, 0, 0, 0, 0);
	}
}
