/*
 * Shows a pickup-hotel picker for the product code passed in the launching intent, and returns the
 * choice to the caller. onCreate reads the code, wires up the list and spinner, then requests the
 * hotels. The success callback either binds the parsed list or, when nothing was parsed, falls
 * back to three fixed choices. Picking the "notListed" choice opens a free-text editor, and
 * onActivityResult turns the typed text into the result before finishing. selectBean and content
 * carry state between the click handler and that callback.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.common.download.ParseJson;
import com.synoria.buz.R;
import com.synoria.buz.login.activitys.ChangeSingleInfoActivity;
import com.synoria.map.adapters.PickupHotelListAdapter;
import com.synoria.map.bean.PickupHotelBean;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PickupHotelListActivity extends BaseActivity {

	/**
	 * Hotel rows behind the list; null until a response is parsed or the fixed fallback is built.
	 */
	private List<PickupHotelBean> mList;
	private final String TAG = "PickupHotelListActivity";
	private View loadBar;
	private String productCode;
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * Row picked last; onActivityResult sends it back together with the typed name.
	 */
	private PickupHotelBean selectBean;
	/**
	 * Text last returned by the editor, passed back in when the editor is reopened so earlier
	 * input shows again.
	 */
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_pickup_list);

		getIntentData();
		initView();
		initData();

	}

	private void initView() {
		loadBar = findViewById(com.dorlanor.R.id.progress_img);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		TextView titleTextView = (TextView) findViewById(com.dorlanor.R.id.top_bar_title);
		titleTextView.setText(com.dorlanor.R.string.sHotelPickUp);
		// The spinner stays up until the success callback hides it; the failure path finishes the
		// activity instead.
		loadBar.setVisibility(View.VISIBLE);
		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the pull-to-refresh header takes position 0
				selectBean = mList.get(position - 1);
				Intent intent = new Intent();
				// Only the "notListed" row needs free text; every other row is returned as-is,
				// with its name under "hotel".
				if(TextUtils.equals(selectBean.getId(), "notListed")){
					intent.setClass(PickupHotelListActivity.this, ChangeSingleInfoActivity.class);
					intent.putExtra("content", content);
					intent.putExtra("title", getString(com.dorlanor.R.string.sHotelPickUp));
					// Request code 111 is matched in onActivityResult.
					startActivityForResult(intent, 111);
				}else{
					intent.putExtra("PickupHotelBean", selectBean);
					intent.putExtra("hotel", selectBean.getName());
					setResult(RESULT_OK, intent);
				}
			}
		});

	}

	private void initData() {
		HttpServicesImp.getInstance().pickupHotels(productCode, new HttpServicesImp.HttpRequestCallBack() {

			@Override
			public void onSuccess(String result, boolean isQuick) {
				try {
					JSONObject json = new JSONObject(result);
					String response = json.optString("response");
					// An empty or missing "response" field skips parsing and leaves mList null, so
					// the fixed choices are shown instead.
					if (!TextUtils.isEmpty(response)) {
						response = ParseJson.jsonToArray(result, "\\\"langServices\\\"");
						json = new JSONObject(response);
						JSONObject datas = json.optJSONObject("data");
						if (datas != null) {
							Gson gson = new Gson();
							mList = gson.fromJson(datas.toString(), new TypeToken<List<PickupHotelBean>>() {
							}.getType());
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}

				Debuglog.i(TAG, result);
				// Null means no rows were parsed, e.g. a reply without "data"; an empty but
				// non-null list is bound as is, with no fallback rows added.
				if (null == mList) {
					mList = new ArrayList<PickupHotelBean>();
					createLocalList();
				} else {
					pullToRefreshListView.setAdapter(new PickupHotelListAdapter(PickupHotelListActivity.this, mList));
				}

				loadBar.setVisibility(View.GONE);

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Debuglog.i(TAG, msg);
				Tools.showToast(com.dorlanor.R.string.sFailed);
				// No list can be shown without data, so the activity closes right after the toast.
				finish();
			}
		});

	}

	private void getIntentData() {
		productCode = getIntent().getStringExtra("productCode");
	}

	/**
	 * Appends the fixed choices and binds the adapter to them.
	 */
	private void createLocalList() {
		// Callers see these ids in the returned bean; only "notListed" leads to the editor when
		// picked.
		PickupHotelBean bean = new PickupHotelBean();
		bean.setName("I live locally / I'm staying with friends, relatives");
		bean.setId("local");
		mList.add(bean);

		bean = new PickupHotelBean();
		bean.setName("My hotel is not yet booked");
		bean.setId("notBooked");
		mList.add(bean);

		bean = new PickupHotelBean();
		bean.setName("My hotel is not listed");
		bean.setId("notListed");
		mList.add(bean);

		pullToRefreshListView.setAdapter(new PickupHotelListAdapter(this, mList));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled editor (any result other than RESULT_OK) leaves this screen open with no
		// result set.
		if(requestCode == 111 && resultCode == RESULT_OK){
			Intent intent = new Intent();
			content = data.getStringExtra("content");
			// The typed text replaces the hotel name, while the bean returned is still the
			// "notListed" row.
			intent.putExtra("hotel", content);
			intent.putExtra("PickupHotelBean", selectBean);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
