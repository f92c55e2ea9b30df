/*
 * Shows how long the navigation and traffic (tmc) data for one country stay paid, loads package
 * prices from a server, builds the list of packages the user can buy, and runs the payment.
 * onCreate reads the country from the intent. initData then starts a worker thread for the expiry
 * dates and a price query that fills priceMap. Both post messages to mHandler, which updates the
 * views on the main thread; GET_SUCCESS turns priceMap into priceList through createPriceList.
 * Tapping a row pays, records the purchase through MapPurchaseLogic, then re-reads expiry and
 * rebuilds the list before PURCHASE_SUCCESS swaps in a new adapter.
 */
package com.synoria.map;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.SkuDetails;
import com.synoria.billing.AlipayUtils;
import com.synoria.billing.GooglePlayLogic;
import com.synoria.db.MapExpireTimeOperDb;
import com.synoria.map.adapters.NewMapPriceAdapter;
import com.synoria.map.bean.MapExpireTimeBean;
import com.synoria.map.bean.MapPriceBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.MapPurchaseLogic;
import com.synoria.utils.CountryId;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.lidroid.xutils.exception.HttpException;
import com.dorlanor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapPurchaseActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Traffic purchase group for this country, set in initData; 0 and 7 mean no traffic offer, so
	 * the traffic layout is hidden and getExpireTime skips the traffic lookup.
	 */
	private int tmcId;
	/**
	 * Expiry values written by the worker thread in getExpireTime, each the later of the two
	 * values the database returns, and read by the handler on SUCCESS.
	 */
	private long tmcTime;
	private long naviTime;
	private View tmcLayout;
	private TextView naviTv,tmcTv;
	private ListView mListView;
	private int countryId;
	/**
	 * Server price id to price; createPriceList reads fixed ids 1 to 20 by group, so an id the
	 * server did not send comes back as null.
	 */
	private Map<Integer, Float> priceMap = new HashMap<>();
	private String countryName;
	/**
	 * Recomputed in createPriceList: a flag turns false once the matching record is perpetual,
	 * which marks the rows built from it as not buyable.
	 */
	private boolean canBuySingNavi = true;
	private boolean canBuyMultiNavi = true;
	private boolean canBuyTmc = true;
	/**
	 * Backs the list adapter and is indexed by the clicked position, so it is rebuilt and given a
	 * new adapter after each price load or purchase.
	 */
	private List<MapPriceBean> priceList = new ArrayList<>();
	/**
	 * Message codes for mHandler; FAIL has no case and falls to default.
	 */
	private final int FAIL = 1;
	private final int SUCCESS = 2;
	private final int PURCHASE_FAIL = 3;
	private final int PURCHASE_SUCCESS = 4;
	private final int GET_FAIL = 5;
	private final int GET_SUCCESS = 6;
	/**
	 * Created on the main thread, so messages sent from the worker thread and the network
	 * callbacks run their view updates there.
	 */
	private Handler mHandler = new Handler(){
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				// A perpetual expiry is shown as the paid-forever text, any other value as a
				// yyyy-MM-dd date.
				if (tmcTime != -1) {
					if (MapPurchaseLogic.getInstance().isPerpetual(tmcTime)){
						tmcTv.setText(R.string.sPerpetualPaid);
					} else {
						tmcTv.setText(DateUtils.getTimeStr(tmcTime, "yyyy-MM-dd"));
					}
				}
				if (naviTime != -1) {
					if (MapPurchaseLogic.getInstance().isPerpetual(naviTime)){
						naviTv.setText(R.string.sPerpetualPaid);
					} else {
						naviTv.setText(DateUtils.getTimeStr(naviTime, "yyyy-MM-dd"));
					}
				}
				break;
			case PURCHASE_FAIL:
				Toast.makeText(MapPurchaseActivity.this, getString(R.string.sPurchaseFail), Toast.LENGTH_SHORT).show();
				break;
			case PURCHASE_SUCCESS:
				Toast.makeText(MapPurchaseActivity.this, getString(R.string.sPurchaseSuccess), Toast.LENGTH_SHORT).show();
				mListView.setAdapter(new NewMapPriceAdapter(MapPurchaseActivity.this, priceList));
				break;
			case GET_FAIL:
				// The price response can arrive after the activity is gone, so it is checked
				// first; isDestroyed needs a newer API level, hence the SuppressLint.
				if (!isDestroyed())
				{
					if (DialogShowLogic.isDialogShowing())DialogShowLogic.dimissDialog();
					// Without prices nothing can be bought, so the screen closes and the toast
					// explains why.
					finish();
					Toast.makeText(MapPurchaseActivity.this, getString(R.string.sGetBuyInfoFail), Toast.LENGTH_SHORT).show();
				}
				break;
			case GET_SUCCESS:
				if (!isDestroyed())
				{
					if (DialogShowLogic.isDialogShowing())DialogShowLogic.dimissDialog();
					// priceMap is already filled when GET_SUCCESS is posted, so the rows get their
					// prices here.
					createPriceList();
					mListView.setAdapter(new NewMapPriceAdapter(MapPurchaseActivity.this, priceList));
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.synoria.buz.R.layout.activity_map_purchase);
		// initView must come first because initData hides tmcLayout, and getIntentData must come
		// before initData because both lookups need countryId.
		initView();
		getIntentData();
		initData();
	}

	private void initView(){
		tmcLayout = findViewById(com.synoria.buz.R.id.layout_tmc);
		naviTv = (TextView)findViewById(com.synoria.buz.R.id.textview_navi_expiretime);
		tmcTv = (TextView)findViewById(com.synoria.buz.R.id.textview_tmc_expiretime);
		findViewById(R.id.btnBack).setOnClickListener(this);
		((TextView)findViewById(R.id.top_bar_title)).setText(R.string.sMapPurchase);
		mListView = (ListView)findViewById(com.synoria.buz.R.id.mlistview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long arg3) {
				// Safe to index directly because the adapter was built from this same list.
				final MapPriceBean bean = priceList.get(position);
				// Rows already covered by a perpetual purchase only show a toast instead of
				// starting a payment.
				if (!bean.isbCanBuy()) {
					Toast.makeText(MapPurchaseActivity.this, getString(R.string.sPerpetualPaid), Toast.LENGTH_SHORT).show();
				} else {
					float price = bean.getPrice();
					AlipayUtils.alipayNoService(MapPurchaseActivity.this, bean.getOrderName(), price, new AlipayUtils.PayCallBack() {
						@Override
						public void callback(String result, boolean bSuccess) {
							// A failed or cancelled payment does nothing here, with no message
							// shown.
							if (bSuccess) {
								// Option type is 0 for navigation and 1 for traffic, and days are
								// 90, 360 or 36000, as createPriceList set them.
								MapPurchaseLogic.getInstance().updatePurchaseRecord(bean.getPackageId(), bean.getOptionType(), bean.getPrice(), bean.getDays(), "支付宝", new MapPurchaseLogic.CallBack() {
									@Override
									public void callback(int result) {
										// A result of 0 means the record was saved; expiry is
										// re-read on a worker thread, which updates the labels
										// later through SUCCESS, while the list is rebuilt before
										// PURCHASE_SUCCESS sets the new adapter.
										if (result == 0) {
											getExpireTime();
											createPriceList();
											mHandler.sendEmptyMessage(PURCHASE_SUCCESS);
										} else {
											mHandler.sendEmptyMessage(PURCHASE_FAIL);
										}
									}
								});
							}
						}
					});
				}
			}
		});
	}

	private void getIntentData(){
		Intent intent = getIntent();
		// A missing extra gives country 0.
		countryId = intent.getIntExtra("countryId", 0);
		countryName = intent.getStringExtra("countryName");
	}

	private void getExpireTime() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Same group test as initData, which sets tmcId before calling this method.
				if (tmcId != 0 && tmcId != 7){
					// The flag picks the record kind, false for traffic and true for navigation;
					// Math.max keeps the later of the two expiries.
					long[] tmc = MapExpireTimeOperDb.getInstance().getExpireTimeByCountryId(countryId, false);
					tmcTime = Math.max(tmc[0], tmc[1]);
				}
				long[] nav = MapExpireTimeOperDb.getInstance().getExpireTimeByCountryId(countryId, true);
				naviTime = Math.max(nav[0], nav[1]);
				mHandler.sendEmptyMessage(SUCCESS);
			}
		}).start();
	}

	private void initData(){
		// For example, a group of 7 hides the traffic layout, and createPriceList then adds no
		// traffic rows.
		tmcId = CountryId.GetCountryPurchaseGroup(countryId, false);
		if (tmcId == 0 || tmcId == 7){
			tmcLayout.setVisibility(View.GONE);
		}
		getExpireTime();
		// The loading dialog is dismissed in onSuccess, in the handler, or in onDestroy.
		DialogShowLogic.showDialog(this, getString(R.string.sLoading), true);
		HttpServicesImp.getInstance().queryPrice(new HttpServicesImp.HttpRequestCallBack() {
			@SuppressLint("NewApi")
			@Override
			public void onSuccess(String result, boolean bSuccess) {
				DialogShowLogic.dimissDialog();
				if (bSuccess) {
					try {
						JSONObject jObject = new JSONObject(result);
						// A missing "infor" array throws JSONException, which is caught and ends
						// in GET_FAIL; for example {"infor":[{"id":1,"price":9.9}]} stores 1 ->
						// 9.9f.
						JSONArray jsonArray = jObject.getJSONArray("infor");
						if (jsonArray != null && jsonArray.length() > 0){
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject singleInfo = (JSONObject) jsonArray.get(i);
								float price = (float)singleInfo.getDouble("price");
								int type = singleInfo.getInt("id");
								priceMap.put(type, price);
							}
						}
						// The return keeps the GET_FAIL send below from also running.
						mHandler.sendEmptyMessage(GET_SUCCESS);
						return;
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				// Reached when the server reports failure or the JSON cannot be parsed.
				mHandler.sendEmptyMessage(GET_FAIL);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mHandler.sendEmptyMessage(GET_FAIL);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog that is still showing when the activity goes away.
		if (DialogShowLogic.isDialogShowing()) DialogShowLogic.dimissDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Rebuilds priceList from priceMap and the stored purchase records, in this order:
	 * single-country navigation, group navigation, then group traffic. Each row holds a package
	 * id, a label, a price, an option type (0 for navigation, 1 for traffic), a day count (90,
	 * 360, or 36000 for perpetual) and whether it can be bought.
	 */
	public void createPriceList() {
		priceList.clear();
		MapExpireTimeBean countryBean = MapExpireTimeOperDb.getInstance().getRecordByPackageId("country_"+countryId, 0);
		// When no record exists, the current time is passed as the expiry, so a country never
		// bought is judged as expiring now.
		canBuySingNavi = !MapPurchaseLogic.getInstance().isPerpetual(countryBean == null ? System.currentTimeMillis() : countryBean.getExpireTime());
		int naviGroupId = CountryId.GetCountryPurchaseGroup(countryId, true);
		MapExpireTimeBean groupNaviBean = MapExpireTimeOperDb.getInstance().getRecordByPackageId("countrygroup_" + naviGroupId, 0);
		canBuyMultiNavi = !MapPurchaseLogic.getInstance().isPerpetual(groupNaviBean == null?System.currentTimeMillis():groupNaviBean.getExpireTime());

		//创建单国导航列表
		if (naviGroupId == 1) {
			// Single-country rows are buyable only while neither the country nor its group has a
			// perpetual purchase.
			priceList.add(new MapPriceBean("country_" + countryId, String.format(getString(R.string.sNav3Month), countryName), priceMap.get(1), 0, 90, canBuySingNavi && canBuyMultiNavi));
			priceList.add(new MapPriceBean("country_" + countryId, String.format(getString(R.string.sNav12Month), countryName), priceMap.get(2), 0, 360, canBuySingNavi && canBuyMultiNavi));
			priceList.add(new MapPriceBean("country_" + countryId, String.format(getString(R.string.sNavPerpetual), countryName), priceMap.get(3), 0, 36000, canBuySingNavi && canBuyMultiNavi));
		} else if (naviGroupId == 2){
			// Country 1 in group 2 gets only a perpetual row, with a fixed price of 19 instead of
			// a server price.
			if (countryId != 1){
				priceList.add(new MapPriceBean("country_" + countryId, String.format(getString(R.string.sNav3Month), countryName), priceMap.get(7), 0, 90, canBuySingNavi && canBuyMultiNavi));
				priceList.add(new MapPriceBean("country_" + countryId, String.format(getString(R.string.sNav12Month), countryName), priceMap.get(8), 0, 360, canBuySingNavi && canBuyMultiNavi));
				priceList.add(new MapPriceBean("country_" + countryId, String.format(getString(R.string.sNavPerpetual), countryName), priceMap.get(9), 0, 36000, canBuySingNavi && canBuyMultiNavi));
			} else {
				priceList.add(new MapPriceBean("country_" + countryId, String.format(getString(R.string.sNavPerpetual), countryName), 19, 0, 36000, canBuySingNavi && canBuyMultiNavi));
			}
		}
		//创建国家组导航列表
		if (naviGroupId == 1) {
			String groupName = getString(R.string.sCountryGroup_1);
			priceList.add(new MapPriceBean("countrygroup_" + naviGroupId, String.format(getString(R.string.sNav3Month), groupName), priceMap.get(4), 0, 90, canBuyMultiNavi));
			priceList.add(new MapPriceBean("countrygroup_" + naviGroupId, String.format(getString(R.string.sNav12Month), groupName), priceMap.get(5), 0, 360, canBuyMultiNavi));
			priceList.add(new MapPriceBean("countrygroup_" + naviGroupId, String.format(getString(R.string.sNavPerpetual), groupName), priceMap.get(6), 0, 36000, canBuyMultiNavi));
		} else if (naviGroupId == 2) {
			String groupName = getString(R.string.sCountryGroup_2);
			priceList.add(new MapPriceBean("countrygroup_" + naviGroupId, String.format(getString(R.string.sNav3Month), groupName), priceMap.get(10), 0, 90, canBuyMultiNavi));
			priceList.add(new MapPriceBean("countrygroup_" + naviGroupId, String.format(getString(R.string.sNav12Month), groupName), priceMap.get(11), 0, 360, canBuyMultiNavi));
			priceList.add(new MapPriceBean("countrygroup_" + naviGroupId, String.format(getString(R.string.sNavPerpetual), groupName), priceMap.get(12), 0, 36000, canBuyMultiNavi));
			// Country 1 is also offered the group 1 packages, with their own perpetual check
			// against the group 1 record.
			if (countryId == 1){
				MapExpireTimeBean groupNaviBean2 = MapExpireTimeOperDb.getInstance().getRecordByPackageId("countrygroup_1", 0);
				boolean canBuyMultiNavi2 = !MapPurchaseLogic.getInstance().isPerpetual(groupNaviBean2 == null ? System.currentTimeMillis() : groupNaviBean2.getExpireTime());
				priceList.add(new MapPriceBean("countrygroup_1", String.format(getString(R.string.sNav3Month), getString(R.string.sCountryGroup_1)), priceMap.get(4), 0, 90, canBuyMultiNavi2));
				priceList.add(new MapPriceBean("countrygroup_1", String.format(getString(R.string.sNav12Month), getString(R.string.sCountryGroup_1)), priceMap.get(5), 0, 360, canBuyMultiNavi2));
				priceList.add(new MapPriceBean("countrygroup_1", String.format(getString(R.string.sNavPerpetual), getString(R.string.sCountryGroup_1)), priceMap.get(6), 0, 36000, canBuyMultiNavi2));
			}
		}
		//创建国家组实时信息列表
		int tmcGroupId = CountryId.GetCountryPurchaseGroup(countryId, false);
		// The second argument 1 picks the traffic record for the group; the navigation lookups
		// above pass 0.
		MapExpireTimeBean grouptmcBean = MapExpireTimeOperDb.getInstance().getRecordByPackageId("countrygroup_"+tmcGroupId, 1);
		canBuyTmc = !MapPurchaseLogic.getInstance().isPerpetual(grouptmcBean == null?System.currentTimeMillis():grouptmcBean.getExpireTime());
		if (tmcGroupId == 0 || tmcGroupId == 7) {

		} else if (tmcGroupId == 3) {
			priceList.add(new MapPriceBean("countrygroup_" + tmcGroupId, String.format(getString(R.string.sTraffic12Month), getString(R.string.sCountryGroup_3)), priceMap.get(13), 1, 360, canBuyTmc));
			priceList.add(new MapPriceBean("countrygroup_" + tmcGroupId, String.format(getString(R.string.sTrafficPerpetual), getString(R.string.sCountryGroup_3)), priceMap.get(14), 1, 36000, canBuyTmc));
		} else if (tmcGroupId == 4) {
			priceList.add(new MapPriceBean("countrygroup_" + tmcGroupId, String.format(getString(R.string.sTraffic12Month), getString(R.string.sCountryGroup_4)), priceMap.get(15), 1, 360, canBuyTmc));
			priceList.add(new MapPriceBean("countrygroup_" + tmcGroupId, String.format(getString(R.string.sTrafficPerpetual), getString(R.string.sCountryGroup_4)), priceMap.get(16), 1, 36000, canBuyTmc));
		} else if (tmcGroupId == 5) {
			priceList.add(new MapPriceBean("countrygroup_" + tmcGroupId, String.format(getString(R.string.sTraffic12Month), getString(R.string.sCountryGroup_5)), priceMap.get(17), 1, 360, canBuyTmc));
			priceList.add(new MapPriceBean("countrygroup_" + tmcGroupId, String.format(getString(R.string.sTrafficPerpetual), getString(R.string.sCountryGroup_5)), priceMap.get(18), 1, 36000, canBuyTmc));
		} else if (tmcGroupId == 6) {
			priceList.add(new MapPriceBean("countrygroup_" + tmcGroupId, String.format(getString(R.string.sTraffic12Month), getString(R.string.sCountryGroup_6)), priceMap.get(19), 1, 360, canBuyTmc));
			priceList.add(new MapPriceBean("countrygroup_" + tmcGroupId, String.format(getString(R.string.sTrafficPerpetual), getString(R.string.sCountryGroup_6)), priceMap.get(20), 1, 36000, canBuyTmc));
		}
	}

	/**
	 * Asks the billing helper for the details of 20 fixed product ids. It stores each localized
	 * price string in googlePriceMap under its product id, then posts GET_FAIL or GET_SUCCESS the
	 * same way the server price query does.
	 */
	public void getGooglePlayPrice(){
		List<String> skuList = new ArrayList<>();
		skuList.add("eucountry3monthsnav");
		skuList.add("eucountry12monthsnav");
		skuList.add("eucountryperpetualnav");
		skuList.add("noneucountry3monthsnav");
		skuList.add("noneucountry12monthsnav");
		skuList.add("noneucountryperpetualnav");
		skuList.add("euregion3monthsnav");
		skuList.add("euregion12monthsnav");
		skuList.add("euregionperpetualnav");
		skuList.add("noneuregion3monthsnav");
		skuList.add("noneuregion12monthsnav");
		skuList.add("noneuregionperpetualnav");
		skuList.add("agroupcountries12monthstmc");
		skuList.add("agroupcountriesperpetualtmc");
		skuList.add("bgroupcountries12monthstmc");
		skuList.add("bgroupcountriesperpetualtmc");
		skuList.add("usacan12monthstmc");
		skuList.add("usacanperpetualtmc");
		skuList.add("euregion12monthstmc");
		skuList.add("euregionperpetualtmc");

		GooglePlayLogic.getInstance().queryInventoryAsync(true, skuList, new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inv) {
				if (result.isFailure()){
					mHandler.sendEmptyMessage(GET_FAIL);
				} else {
					for (int i = 0; i < skuList.size(); i++) {
						String sku = skuList.get(i);
						SkuDetails skuDetails = inv.getSkuDetails(sku);
						// Product ids missing from the inventory are skipped, so the map can hold
						// fewer than 20 entries.
						if (skuDetails != null){
							googlePriceMap.put(sku, skuDetails.getPrice());
						}
					}
					// GET_SUCCESS builds the rows from priceMap, not from googlePriceMap.
					mHandler.sendEmptyMessage(GET_SUCCESS);
				}
			}
		});
	}

	private Map<String, String> googlePriceMap = new HashMap<>();

	private static final int CODE_BUY = 1;

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		try {
			// The base class gets the result only when the billing helper exists and does not
			// handle it, or when handling throws; if the helper is null, neither is called.
			if (SynoriaApplication.mIabHelper != null && !SynoriaApplication.mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}
		} catch (final Exception e) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
