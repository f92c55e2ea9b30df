/*
 * Lets the user create or edit one product (name, keywords, description, URL, category, price
 * options and photos) and then either hand it back to the caller or post it to the server. Each
 * field row opens an editor screen for a result, and onActivityResult writes the returned value
 * both to the screen and to editBean, a field-by-field copy of the incoming bean that
 * isNomodifyDialog compares against on exit. Newly picked photos travel through the static
 * Bimp.tempSelectBitmap list, which onResume copies into selectImgList and selectBitmapClear
 * empties before the screen closes. For the "personal" type, the Done button starts a chain run
 * through mHandler: fetch the existing products, upload the local photos, then add the product.
 * Categories are read from an asset file before the views are set up, because initData turns the
 * stored category indices into a name.
 */
package com.synoria.taxi.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.utils.CommonConstant;
import com.synoria.CTopWnd;
import com.synoria.buz.login.activitys.CategoryActivity;
import com.synoria.buz.login.activitys.ChangeSingleInfoActivity;
import com.synoria.map.BaseActivity;
import com.synoria.map.LocalImageListActivity;
import com.synoria.map.adapters.PhotoGridViewAdapter;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.bean.MultiplePriceEvent;
import com.synoria.taxi.bean.ProductDetail;
import com.synoria.taxi.bean.ProductInfoBean;
import com.synoria.utils.Bimp;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.ReadAssetUtils;
import com.synoria.utils.SendPhotoUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToJsonUtils;
import com.synoria.utils.Tools;
import com.lidroid.xutils.exception.HttpException;
import com.dorlanor.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A single onClick switch handles the back button, the Done button and every field row.
 */
public class ProductEditActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * One map per ProductDetail, holding its price as a string under "price" and its size
	 * description under "option"; filled only when an existing bean is passed in.
	 */
	private List<Map<String,Object>> contents;
	private TextView name_content;
	private TextView key_content;
	private TextView des_content;
	private TextView url_content;
	private TextView category_content;
	private TextView price_option_content;
	private TextView topTitle;
	private GridView mGridView;
	private Intent intent;
	/**
	 * Products fetched from the server in the personal flow; only its size is used, to work out
	 * the new order number.
	 */
	private List<ProductInfoBean> list;
	/**
	 * Photos already on the server; they start from the bean, shrink when the preview screen
	 * reports deletions, and count against maxProductPhotos.
	 */
	private List<PhotoInfo> onlineImgList;
	private List<ProductDetail>productlist;
	private List<PhotoInfo> delImgList;
	private PhotoGridViewAdapter photoAdapter;
	/**
	 * Rebuilt from Bimp.tempSelectBitmap on every onResume, so it always mirrors the shared
	 * selection.
	 */
	private List<ImageItem> selectImgList;
	/**
	 * Holds the bean's not-yet-uploaded images until the first onResume moves them into the shared
	 * selection; on send it is refilled from selectImgList and given to the bean.
	 */
	private List<ImageItem> localImgList;
	/**
	 * Category as "group" and "child" indices joined by "q" or "-", for example "1q3"; sent to
	 * CategoryActivity and stored on the bean.
	 */
	private String categoryPosition;
	private Context context=this;
	/**
	 * Parallel to childs: groups.get(i) is the header of the child list childs.get(i).
	 */
	private List<String> groups = new ArrayList<String>();  // 组列表
	private List<List<String>> childs =new ArrayList<List<String>>();// 子列表
	
	/**
	 * Request codes 301 to 308 keep each editor's result apart in onActivityResult.
	 */
	private final int NAME_REQUEST_CODE=301;
	private final int KEY_REQUEST_CODE=NAME_REQUEST_CODE+1;
	private final int DES_REQUEST_CODE=NAME_REQUEST_CODE+2;
	private final int URL_REQUEST_CODE=NAME_REQUEST_CODE+3;
	private final int POIINFOPHOTO_CODE=NAME_REQUEST_CODE+4;
	private final int PRICEOPTION_REQUEST_CODE=NAME_REQUEST_CODE+5;
	private final int CATEGORY_REQUEST_CODE=NAME_REQUEST_CODE+6;
	private final int OWNER_CATEGORY_REQUEST_CODE=NAME_REQUEST_CODE+7;
	/**
	 * Cap on online plus new photos; new picks allowed = 10 minus the online count, floored at 0,
	 * so 7 online photos leave room for 3.
	 */
	private int maxProductPhotos=10;
	private String type;
	private LinearLayout ll_category,ll_keyword,ll_price_option;
	private int productNum;
	/**
	 * bean is the product as received (or a fresh one) and is what gets saved; editBean collects
	 * each editor's result so that leaving can detect changes.
	 */
	private ProductInfoBean bean,editBean;
	private int orderNum;
	/**
	 * Read once when the activity is constructed and used for both server calls.
	 */
	private long userId=SettingUtil.getInstance().getUserId();
	/**
	 * Index passed in by the caller and returned unchanged with the edited bean.
	 */
	private int position;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.synoria.buz.R.layout.activity_product_edit);
		// Registered so that onEventMainThread receives price updates; unregistered in onDestroy.
		EventBus.getDefault().register(this);
		// Must run before initView, because initData looks up the category name in childs.
		getProductCategory();
		initView();
	}
	private void initView() {
		editBean=new ProductInfoBean();
		name_content=(TextView) findViewById(com.synoria.buz.R.id.name_content);
		key_content=(TextView) findViewById(com.synoria.buz.R.id.key_content);
		des_content=(TextView) findViewById(com.synoria.buz.R.id.des_content);
		url_content=(TextView) findViewById(com.synoria.buz.R.id.url_content);
		category_content=(TextView) findViewById(com.synoria.buz.R.id.category_content);
		price_option_content=(TextView) findViewById(com.synoria.buz.R.id.price_option_content);
		TextView send_btn = (TextView) findViewById(R.id.send_btn);
		send_btn.setText(R.string.sDone);
		send_btn.setVisibility(View.VISIBLE);
        mGridView=(GridView) findViewById(com.synoria.buz.R.id.grid_view);
        // Landscape uses 7 photo columns and portrait 4; onConfigurationChanged applies the same
        // rule.
        if(Tools.isLandscape(this)){
        	mGridView.setNumColumns(7);
        }else{
        	mGridView.setNumColumns(4);
        }
        ll_category=(LinearLayout) findViewById(com.synoria.buz.R.id.ll_category);
        ll_keyword=(LinearLayout) findViewById(com.synoria.buz.R.id.ll_keyword);
        ll_price_option=(LinearLayout) findViewById(com.synoria.buz.R.id.ll_price_option);
        // These rows start hidden, though their click handlers are still set in clickListener.
        ll_category.setVisibility(View.GONE);
        ll_keyword.setVisibility(View.GONE);
    	ll_price_option.setVisibility(View.GONE);
        topTitle=(TextView) findViewById(R.id.top_bar_title);
        topTitle.setText(R.string.sNewProduct);
        // Runs after every view is found, since it fills their text and sets the grid adapter.
        initData();
        clickListener();
	}
	/**
	 * Reads the launch extras; with a bean it copies every field into editBean and fills the
	 * screen, and without one it starts from an empty bean.
	 */
	private void initData() {
		contents=new ArrayList<Map<String, Object>>();
		productlist=new ArrayList<ProductDetail>();
		 onlineImgList = new ArrayList<PhotoInfo>();
		 localImgList=new ArrayList<ImageItem>();
		 selectImgList = new ArrayList<ImageItem>();
		 delImgList= new ArrayList<PhotoInfo>();
		intent=getIntent();
		productNum=intent.getIntExtra("productNum",0);
		bean=(ProductInfoBean) intent.getSerializableExtra("productinfobean");
		type=intent.getStringExtra("type");
		position=intent.getIntExtra("position", 0);
		// Copying field by field leaves editBean holding the same values as bean, so later editor
		// results change only editBean.
		if(bean!=null){
			editBean.setPoiId(bean.getPoiId());
			editBean.setPoiResourceType(bean.getPoiResourceType());
			editBean.setRank(bean.getRank());
			editBean.setProductName(bean.getProductName());
			editBean.setKeyWords(bean.getKeyWords());
			editBean.setOrderNum(bean.getOrderNum());
			editBean.setDescription(bean.getDescription());
			editBean.setPhotos(bean.getPhotos());
			editBean.setImages(bean.getImages());
			editBean.setUrl(bean.getUrl());
			editBean.setCategory(bean.getCategory());
			editBean.setProductDetails(bean.getProductDetails());
			editBean.setCurrency(bean.getCurrency());
			editBean.setSailed(bean.getSailed());
			editBean.setLikeNum(bean.getLikeNum());
			editBean.setId(bean.getId());
			editBean.setProductType(bean.getProductType());
			editBean.setBrand(bean.getBrand());
			editBean.setAdd(bean.isAdd());
			topTitle.setText(bean.getProductName());
			name_content.setText(bean.getProductName());
			key_content.setText(bean.getKeyWords());
			des_content.setText(bean.getDescription());
			url_content.setText(bean.getUrl());
			// productlist now refers to the bean's own detail list, which also drives the price
			// summary below.
			productlist = bean.getProductDetails();
			for (int i = 0; i <productlist.size(); i++) {
				Map<String,Object>map=new HashMap<String,Object>();
				map.put("price", productlist.get(i).getPrice()+"");
				map.put("option", productlist.get(i).getSize_desc());
				contents.add(map);
			}
			onlineImgList.clear();
			if (bean.getPhotos()!=null) {
				onlineImgList.addAll(bean.getPhotos());
			}
			localImgList.clear();
			if (bean.getImages()!=null) {
				localImgList.addAll(bean.getImages());
			}
			categoryPosition=bean.getCategory();
			if(categoryPosition!=null){
				// Example: "1q3" becomes "1-3" and splits to ["1","3"], giving the name
				// childs.get(1).get(3).
				String[] s=categoryPosition.replace("q", "-").split("-");
				String category="";
				 // A bad number, a missing part or an index out of range leaves the category text
				 // empty.
				 try {
					category=childs.get(Integer.parseInt(s[0])).get(Integer.parseInt(s[1]));
				} catch (Exception e) {
				}
					 
				category_content.setText(category);
			}
		}else{
			bean=new ProductInfoBean();
		}
		photoAdapter=new PhotoGridViewAdapter(context, selectImgList, onlineImgList);
		// Same cap formula as onResume and the grid click handler, for example 10 minus 12 online
		// photos gives 0.
		int maxPhotos = maxProductPhotos - onlineImgList.size() < 0 ? 0 : maxProductPhotos - onlineImgList.size();
		photoAdapter.setMaxCount(maxPhotos);		
		mGridView.setAdapter(photoAdapter);
		// Finds the lowest and highest option price, converts both with the bean's currency, and
		// shows one value for one option or "min - max" plus the unit for more.
		if(productlist.size()!=0){
			float[] prices=new float[productlist.size()];
			for (int i = 0; i < productlist.size(); i++) {
				prices[i]=productlist.get(i).getPrice();
			}
			float maxPrice=prices[0];
			float minPrice=prices[0];
			for(float s:prices){
			  if (maxPrice<s) {
			      maxPrice=s;
			   }
			   if (minPrice>s) {
			      minPrice=s;
			   }
			}
			float maxTwo = Tools.getPriceByUnit(maxPrice, bean.getCurrency());
			float minTwo = Tools.getPriceByUnit(minPrice, bean.getCurrency());
			String sMaxTwo = Tools.operFloat(maxTwo + "", "0", CommonConstant.FLOATADD);
			String sMinTwo = Tools.operFloat(minTwo + "", "0", CommonConstant.FLOATADD);
			if(productlist.size()==1){
				price_option_content.setText(sMinTwo+" "+Tools.getShowUnit());
			}
		 if(productlist.size()>1){
			price_option_content.setText(sMinTwo+" - "+sMaxTwo+" "+Tools.getShowUnit());
		  }
		}
	}

	/**
	 * Runs after every return to this screen, including from the photo picker, and rebuilds the
	 * grid from the shared selection.
	 */
	@Override
	protected void onResume() {
		super.onResume();
        selectImgList.clear();
        // The bean's local images are pushed into the shared list once and then cleared, so later
        // resumes do not add them again.
        if (localImgList.size()!=0) {
			Bimp.tempSelectBitmap.addAll(localImgList);
			localImgList.clear();
		}
        selectImgList.addAll(Bimp.tempSelectBitmap);
        // An empty selection leaves editBean's images as they were copied from the bean.
        if(selectImgList.size()>0){
        	editBean.setImages(selectImgList);
        }
		int maxPhotos = maxProductPhotos - onlineImgList.size() < 0 ? 0 : maxProductPhotos - onlineImgList.size();
		photoAdapter.setMaxCount(maxPhotos);		
		photoAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Price update posted from another screen; unlike initData it shows the raw prices with two
	 * decimals and no currency conversion, so 5 and 12.5 display as "5.00-12.50".
	 */
	@Subscribe
    public void onEventMainThread(MultiplePriceEvent event){
		productlist = event.getMutiplePrice();
		if(productlist.size()!=0){
			float[] prices=new float[productlist.size()];
			for (int i = 0; i < productlist.size(); i++) {
				prices[i]=productlist.get(i).getPrice();
			}
			float maxPrice=prices[0];
			float minPrice=prices[0];
			for(float s:prices){
			  if (maxPrice<s) {
			      maxPrice=s;
			   }
			  if (minPrice>s) {
			      minPrice=s;
			   }
			}
			String sMinPrice=String.format("%.2f", minPrice);
			String sMaxPrice=String.format("%.2f", maxPrice);
		 if(productlist.size()==1){
			price_option_content.setText(sMinPrice+" "+Tools.getShowUnit());
		 }
		 if(productlist.size()>1){
			price_option_content.setText(sMinPrice+"-"+sMaxPrice+" "+Tools.getShowUnit());
		  }
		}
    }
	
	/**
	 * Back opens the exit check rather than finishing right away; the method returns false for
	 * every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			isNomodifyDialog();
		}
		return false;
	}
	private void clickListener() {
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(com.synoria.buz.R.id.rl_des).setOnClickListener(this);
		findViewById(com.synoria.buz.R.id.rl_price_option).setOnClickListener(this);
		findViewById(R.id.send_btn).setOnClickListener(this);
		findViewById(com.synoria.buz.R.id.rl_category).setOnClickListener(this);
		findViewById(com.synoria.buz.R.id.rl_name).setOnClickListener(this);
		findViewById(com.synoria.buz.R.id.rl_keyword).setOnClickListener(this);
		findViewById(com.synoria.buz.R.id.rl_url).setOnClickListener(this);
		// Taps on photo cells open the preview, and a tap on the last cell opens the picker unless
		// the selection is already full.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				int count=0;
				if(onlineImgList==null){
					count=0;
				}else{
					count=onlineImgList.size();
				}
				// Example: 6 online photos give a cap of 4; with 4 already picked, every cell
				// opens the preview.
				int maxCount = maxProductPhotos - count < 0 ? 0 : maxProductPhotos - count;
				// Static value read by the picker and preview screens; selectBitmapClear resets it
				// to 4.
				Bimp.CAN_ADD_MAX_COUNT = maxCount;
				if (Bimp.tempSelectBitmap.size()==Bimp.CAN_ADD_MAX_COUNT) {
					Intent previewIntent = new Intent(context, PoiPhotoImpreActivity.class);
				    previewIntent.putExtra("position", position);
				    previewIntent.putExtra("onlinePhotos", (Serializable) onlineImgList);
				    startActivityForResult(previewIntent,POIINFOPHOTO_CODE);
				}else if (position == photoAdapter.getCount() - 1) {
					Intent intent = new Intent(context, LocalImageListActivity.class);
					// Started without a result: the picks come back through Bimp.tempSelectBitmap,
					// which onResume reads.
					startActivity(intent);
					overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
				} else {
					Intent previewIntent = new Intent(context, PoiPhotoImpreActivity.class);
				    previewIntent.putExtra("position", position);
				    previewIntent.putExtra("onlinePhotos", (Serializable) onlineImgList);
				    startActivityForResult(previewIntent,POIINFOPHOTO_CODE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			isNomodifyDialog();
			break;
		case com.synoria.buz.R.id.rl_name:
			// Reassigns the intent field, which until now held the launch intent; the Done branch
			// later puts its result extras on whichever Intent this field holds.
			intent = new Intent(context, ChangeSingleInfoActivity.class);
			intent.putExtra("title", getString(R.string.sEditProductName));
			String sName = name_content.getText().toString();
			intent.putExtra("content", sName);
			intent.putExtra("hint", getString(R.string.sEditProductName));
			intent.putExtra("minLines", 1);
			intent.putExtra("maxSize", 100);
			intent.putExtra("bSingleLine", false);
			startActivityForResult(intent, NAME_REQUEST_CODE);
			break;
		case com.synoria.buz.R.id.rl_category:
			intent = new Intent(context, CategoryActivity.class);
			intent.putExtra("group", (Serializable) groups);
			intent.putExtra("child", (Serializable) childs);
			intent.putExtra("position", categoryPosition);
			 startActivityForResult(intent, CATEGORY_REQUEST_CODE);
			break;
		case com.synoria.buz.R.id.rl_keyword:
			intent = new Intent(context, ChangeSingleInfoActivity.class);
			intent.putExtra("title", getString(R.string.sKeyWords));
			String sKey = key_content.getText().toString();
			intent.putExtra("content", sKey);
			intent.putExtra("hint", getString(R.string.sKeyWordsTip));
			intent.putExtra("minLines", 1);
			intent.putExtra("maxSize", 100);
			intent.putExtra("bSingleLine", false);
			 startActivityForResult(intent, KEY_REQUEST_CODE);
			break;
		case com.synoria.buz.R.id.rl_des:
			intent = new Intent(context, ChangeSingleInfoActivity.class);
			intent.putExtra("title", getString(R.string.sDescription));
			String sDes = des_content.getText().toString();
			intent.putExtra("content", sDes);
			intent.putExtra("hint", getString(R.string.sDescription));
			intent.putExtra("minLines", 1);
			intent.putExtra("maxSize", 300);
			intent.putExtra("bSingleLine", false);
			startActivityForResult(intent, DES_REQUEST_CODE);
			break;
		case com.synoria.buz.R.id.rl_price_option:
			// More than one option opens MultiplePriceActivity, otherwise PriceOptionActivity;
			// both reply under PRICEOPTION_REQUEST_CODE.
			if (productlist.size()>1) {
				intent = new Intent(context, MultiplePriceActivity.class);
				intent.putExtra("productDetails", (Serializable) productlist);
				intent.putExtra("currency", bean.getCurrency());
			}else {
				intent = new Intent(context, PriceOptionActivity.class);
				intent.putExtra("productDetails", (Serializable) productlist);
				intent.putExtra("currency", bean.getCurrency());
			}
			startActivityForResult(intent, PRICEOPTION_REQUEST_CODE);
			break;
		case com.synoria.buz.R.id.rl_url:
			intent = new Intent(context, ChangeSingleInfoActivity.class);
			intent.putExtra("title", getString(R.string.sURL));
			String sUrl = url_content.getText().toString();
			intent.putExtra("content", sUrl);
			intent.putExtra("hint", getString(R.string.sURL));
			intent.putExtra("minLines", 1);
			intent.putExtra("maxSize", 300);
			intent.putExtra("bSingleLine", false);
			startActivityForResult(intent, URL_REQUEST_CODE);
			break;
		case R.id.send_btn:
			String name=name_content.getText().toString();	
			String des=des_content.getText().toString();	
			String keyWords=key_content.getText().toString();
			String url=url_content.getText().toString();
			// Checks run in order (at least one photo, then name, then description), and the first
			// failure shows a toast and stops.
			if (selectImgList.size() + onlineImgList.size() == 0) {
				Tools.showToast(getString(R.string.sPleaseEnter, getString(R.string.sProductPhoto)));
				return;
			}
			if(name.equals("")){
				Tools.showToast(getString(R.string.sPleaseEnter, getString(R.string.sName)));
				return;
			}
			if(des.equals("")){
				Tools.showToast(getString(R.string.sPleaseEnter, getString(R.string.sDescription)));
				return;
			}
			if(bean==null)
			  bean=new ProductInfoBean();
			bean.setProductName(name);
			bean.setKeyWords(keyWords);
			bean.setDescription(des);
			bean.setUrl(url);
			bean.setProductDetails(productlist);
			bean.setPhotos(onlineImgList);
			bean.setCategory(categoryPosition);
			// Default order is productNum + 1; in the personal flow the handler replaces it with
			// the server's product count + 1.
			bean.setOrderNum(productNum+1);
			// New photos are copied into localImgList, so the bean carries every local image that
			// still needs uploading.
			localImgList.clear();
			localImgList.addAll(selectImgList);
			bean.setImages(localImgList);
			// "personal" posts the product to the server; any other type returns the bean to the
			// caller with RESULT_OK.
			if(type!=null&&type.equals("personal")){
				addPro(bean);
			}else{
				intent.putExtra("productInfoBean", bean) ;
				intent.putExtra("position", position) ;
				setResult(RESULT_OK, intent);
				// The shared selection is emptied before finishing so the next screen that uses it
				// starts empty.
				selectBitmapClear();
				Tools.hideKeyBoard(context);
				finish();
				
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Finishes at once when bean equals editBean; otherwise it asks for confirmation, and only
	 * "Yes" clears the selection and finishes.
	 */
	private void isNomodifyDialog() {
		if(bean.equals(editBean)){
			selectBitmapClear();
			Tools.hideKeyBoard(context);
			finish();
		}else{
			AlertDialog exitDialog = new AlertDialog.Builder(context).setMessage(getString(R.string.sExitNoSaveTip)).
					setPositiveButton(context.getString(R.string.sYes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					selectBitmapClear();
					Tools.hideKeyBoard(context);
					finish();
				}
			}).setNegativeButton(context.getString(R.string.sNo), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create();
			exitDialog.show();
		}
	}

	/**
	 * Every request except the photo preview reads data without a null check, relying on a result
	 * that is not RESULT_CANCELED.
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled editor changes nothing.
		if (resultCode==RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case NAME_REQUEST_CODE:
			final String productName=data.getStringExtra("content");
			// An empty reply keeps the old text on screen, yet editBean still receives the empty
			// or null value.
			if (!TextUtils.isEmpty(productName)) {
				name_content.setText(productName);
			}
			editBean.setProductName(productName);
			break;
		case KEY_REQUEST_CODE:
			final String keyWords=data.getStringExtra("content");
			if (!TextUtils.isEmpty(keyWords)) {
				key_content.setText(keyWords);
			}
			editBean.setKeyWords(keyWords);
			break;
		case DES_REQUEST_CODE:
			final String description=data.getStringExtra("content");
			if (!TextUtils.isEmpty(description)) {
				des_content.setText(description);
			}
			editBean.setDescription(description);
			break;
		case URL_REQUEST_CODE:
			final String url=data.getStringExtra("content");
			if (!TextUtils.isEmpty(url)) {
				url_content.setText(url);
			}
			editBean.setUrl(url);
			break;
		// The preview returns the online photos to delete under "data"; removing them frees slots,
		// and onResume, which runs after this, recomputes the cap.
		case POIINFOPHOTO_CODE:
			if (data != null) {
				List<PhotoInfo> delList = (List<PhotoInfo>) data.getSerializableExtra("data");
				if (delList != null && delList.size() > 0) {
					delImgList.clear();
					delImgList.addAll(delList);
					onlineImgList.removeAll(delImgList);
					photoAdapter.notifyDataSetChanged();
				}
				editBean.setPhotos(onlineImgList);
			}
			break;
		case PRICEOPTION_REQUEST_CODE:
			// Formats the prices to two decimals before passing them through Tools.operFloat; one
			// option shows the value with the unit appended directly, and several show "min-max"
			// and the unit.
			productlist=(List<ProductDetail>) data.getSerializableExtra("productDetails");
			if(productlist.size()!=0){
				float[] prices=new float[productlist.size()];
				for (int i = 0; i < productlist.size(); i++) {
					prices[i]=productlist.get(i).getPrice();
				}
				float maxPrice=prices[0];
				float minPrice=prices[0];
				for(float s:prices){
				  if (maxPrice<s) {
				      maxPrice=s;
				   }
				   if (minPrice>s) {
				      minPrice=s;
				   }
				}
				String sMinPrice=String.format("%.2f", minPrice);
				String sMaxPrice=String.format("%.2f", maxPrice);
			 if(productlist.size()==1){
				 String sMin=Tools.operFloat(sMinPrice+"", "0", CommonConstant.FLOATADD);
				price_option_content.setText(sMin+Tools.getShowUnit());
			 }
			 if(productlist.size()>1){
				 String sMin=Tools.operFloat(sMinPrice+"", "0", CommonConstant.FLOATADD);
				 String sMax=Tools.operFloat(sMaxPrice+"", "0", CommonConstant.FLOATADD);
				price_option_content.setText(sMin+"-"+sMax+" "+Tools.getShowUnit());
			  }
			 editBean.setProductDetails(productlist);
			}
			break;
		// CategoryActivity returns the chosen child name for display and the index string that is
		// saved.
		case CATEGORY_REQUEST_CODE:
			category_content.setText(data.getStringExtra("child"));
			categoryPosition=data.getStringExtra("position");
			editBean.setCategory(categoryPosition);
			break;
		case OWNER_CATEGORY_REQUEST_CODE:
			final String content2 = data.getStringExtra("content");
			break;
		default:
			break;
		}
	}
	/**
	 * Resets the static pick cap to 4 and empties the shared selection; called on every path that
	 * closes this screen or fails an upload.
	 */
	public void selectBitmapClear() {
		Bimp.CAN_ADD_MAX_COUNT = 4;
		Bimp.tempSelectBitmap.clear();
	}
	// groups are separated by blank lines; the first line of each group is its name, the rest are its children
	private void getProductCategory(){
		// Example: "Food\n•Fruit\n•Bread\n\nDrinks\n•Tea" gives groups [Food, Drinks] and childs
		// [[Fruit, Bread], [Tea]], with every "•" removed.
		String data=ReadAssetUtils.readAssetFile(context);
		String[]groupBlocks=data.split("\n\n");
		String[][] groupLines=new String[groupBlocks.length][];
		for (int i = 0; i < groupBlocks.length; i++) {
			String[] lines = groupBlocks[i].split("\n");
			groupLines[i]=new String[lines.length];
			List<String> list=new ArrayList<String>();
			for(int j=0;j < lines.length;j++){
				groupLines[i][j]=lines[j].toString().replace("•","");
				list.add(groupLines[i][j].toString());	
			}
			// Dropping the header makes index 0 the first child, matching the indices stored in
			// categoryPosition.
			list.remove(0);
			childs.add(list);
			groups.add(groupLines[i][0].toString()); 
		}
	}
	/**
	 * Message codes used only inside mHandler, so sharing numbers with the request codes causes no
	 * clash.
	 */
	public final int ADDPRO_CODE=307;
	public final int GETDIFMINFO_CODE=308;
	/**
	 * Created in a field initializer on the main thread, so handleMessage runs there; the network
	 * and upload callbacks post their results here.
	 */
	public Handler mHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result=(String) msg.obj;
		  switch (msg.what) {
		// A non-null result means the product was added, and the screen finishes; null closes the
		// dialog, clears the selection and stays open with a failure toast.
		case ADDPRO_CODE:
			if (result != null) {
				Tools.showToast(R.string.sSendSuccess);
				DialogShowLogic.dimissDialog();
				selectBitmapClear();
				Tools.hideKeyBoard(context);
	            finish();
			}else{
				DialogShowLogic.dimissDialog();
				selectBitmapClear();
				Tools.showToast(R.string.sSendFail);
			}
			break;
		// Sets the order number to the fetched count + 1 (3 existing products give 4, and an
		// unparsable list gives 1), then uploads the local photos.
		case GETDIFMINFO_CODE:
			if (result != null) {
				list = ToJsonUtils.parseProductInfo(result);
				if (list==null){
					orderNum=1;
				}else{
					orderNum=list.size()+1;
				}
				bean.setOrderNum(orderNum);
				SendPhotoUtils.uploadPhotos(bean.getImages(), "product", new SendPhotoUtils.SendPhotoCallback() {
					
					@Override
					public void success(List<PhotoInfo> datas) {
						// Null entries are dropped; if fewer photos came back than were sent (for
						// example 2 of 3), the add is skipped and reported as a failure.
						datas.removeAll(Collections.singleton(null));
						if(datas.size()!=bean.getImages().size()){
							mHandler.sendMessage(mHandler.obtainMessage(ADDPRO_CODE, null));
							return;
						}
						// Sends the uploaded photo infos and the details as JSON; a false
						// isSuccess is turned into a null result so the handler takes the failure
						// branch.
						HttpServicesImp.getInstance().addOnlinePoiProduct(userId, 3, bean.getOrderNum(), bean.getProductName(), bean.getKeyWords(), bean.getDescription(), datas, bean.getUrl(), bean.getCategory(), ToJsonUtils.getProductDetailsJson(bean.getProductDetails()).toString(), null, null, new HttpServicesImp.HttpRequestCallBack2() {
							@Override
							public void onSuccess(String result,boolean isSuccess) {
								if (!isSuccess){
									result=null;
								}else{
					    			// Local image files are deleted on a background thread only
					    			// after the server confirms the add.
					    			new Thread(new Runnable() {										
										@Override
										public void run() {
											Bimp.delSelectFile((ArrayList) bean.getImages());									
										}
									}).start();
								}
								mHandler.sendMessage(mHandler.obtainMessage(ADDPRO_CODE, result));
							}								
							@Override
							public void onFailure(HttpException error, String msg) {
								mHandler.sendMessage(mHandler.obtainMessage(ADDPRO_CODE, null));
							}
						});
					}
				});
			}else{
				DialogShowLogic.dimissDialog();
				Tools.showToast(R.string.sSendFail);
			}		
			break;

		default:
			break;
		}
		}
	};
	/**
	 * Fetches the user's existing products; a failure or a false isSuccess posts null, and a good
	 * result is passed through CTopWnd.RevertJSONPhotoSequence first.
	 */
	public void getDIFM(){
		HttpServicesImp.getInstance().getOnlinePoiProducts(userId, 3, new HttpServicesImp.HttpRequestCallBack2() {
			@Override
			public void onSuccess(String result,boolean isSuccess) {
				if (!isSuccess){
					result=null;
				}
				if (result!=null) {
					result=CTopWnd.RevertJSONPhotoSequence(result);
				}				
				mHandler.sendMessage(mHandler.obtainMessage(GETDIFMINFO_CODE, result));
			}			
			@Override
			public void onFailure(HttpException error, String msg) {
				mHandler.sendMessage(mHandler.obtainMessage(GETDIFMINFO_CODE, null));
			}
		});
	}
	/**
	 * Shows a loading dialog that the handler closes on every outcome, then starts the fetch,
	 * upload and add chain, which reads the bean field.
	 */
	public void addPro(final ProductInfoBean bean){
		DialogShowLogic.showDialog(context,getString(R.string.sLoading), true);
		getDIFM();
	}
	@Override 
	public void onConfigurationChanged(Configuration newConfig) {
	   super.onConfigurationChanged(newConfig);
	   if(Tools.isLandscape(this)){
		 mGridView.setNumColumns(7);
	   }else{
		 mGridView.setNumColumns(4);
	   }
	}
}
