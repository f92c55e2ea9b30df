/*
 * Lists the current user's own published sharings in a pull-to-refresh list that is reloaded from
 * the server as one page. getData sends the user and login ids from SettingUtil with pageNum 1 and
 * count 50. On a "1" code it refills mysharingList in place, which is the same list instance the
 * adapter renders, and then notifies the adapter. getData runs from initView during onCreate,
 * again on every onResume and on every pull-down, so a first launch sends two requests. One footer
 * view is attached at most once, and its text changes between blank, a loading text and a
 * no-more-data text.
 */
package com.synoria.tripsharing;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazonaws.com.google.gson.Gson;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.BaseActivity;
import com.synoria.tripsharing.adapter.MysharingAdapter;
import com.synoria.tripsharing.bean.MysharingBean;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpUtiils;
import com.synoria.utils.SettingUtil;
import com.synoria.views.MarqueeTextView;
import com.dorlanor.R;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *我自己发布的分享的集合
 */
public class PublishMysharingsActivity extends BaseActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ListView>{
	private Context mContext;
	private PullToRefreshListView refreshListView;
	private ListView refreshableView;
	private MysharingAdapter mAdapter;
	private View footerView;
	private ImageView btnBack;
	private MarqueeTextView TopBarTitle;
	private View loadFailView;
	private View noResultView;
	private ProgressBar loadingBar;
	/**
	 * Shared with MysharingAdapter by reference; getData clears and refills it in place, so the
	 * adapter sees the new rows after notifyDataSetChanged.
	 */
	private List<MysharingBean.SharingObjs> mysharingList = new ArrayList<>();
	/**
	 * A page size, not a page index: getData sets it to 50, sends it as count and compares the
	 * number of returned rows with it.
	 */
	int page;
	/**
	 * Stays true until onScrollToLast first shows the loading text; nothing in this class sets it
	 * back.
	 */
	private boolean isFooter = true;
	/**
	 * Set once a response returns fewer rows than page; after that the scroll callback no longer
	 * shows the loading text.
	 */
	private boolean isScrollBottom = false;
	private LinearLayout linNoMoreResultTip;
	private boolean isFooterAdded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.synoria.buz.R.layout.activity_mysharings);
		mContext = this;
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}

	private void initView(){
		// Inflated once and added once; isFooterAdded records it, so addFooterView can tell whether
		// it is already attached. The null click listener leaves the footer with no click action.
		footerView = LayoutInflater.from(mContext).inflate(com.synoria.buz.R.layout.list_footer_view, null);
		footerView.setOnClickListener(null);

		refreshListView = (PullToRefreshListView) findViewById(com.synoria.buz.R.id.refresh_list_view);
		// Only pulling from the top is enabled, so onPullDownToRefresh is the gesture that reloads
		// and onPullUpToRefresh stays empty.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setOnRefreshListener(this);
		refreshableView = refreshListView.getRefreshableView();

		noResultView = findViewById(R.id.no_result_view);
		loadingBar = (ProgressBar) findViewById(R.id.progress_img);
		loadFailView = findViewById(com.synoria.buz.R.id.layout_fail);
		loadFailView.setOnClickListener(this);

		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		TopBarTitle = (MarqueeTextView) findViewById(R.id.top_bar_title);
		TopBarTitle.setText(getResources().getText(R.string.sMySharings));
		linNoMoreResultTip = (LinearLayout) findViewById(R.id.lin_no_more_data);

		initData();
		getData();
	}

	private void initData(){
		// The adapter receives the shared list and the inner ListView, and is given the scroll
		// callback defined at the bottom of the class.
		mAdapter = new MysharingAdapter(this,mysharingList,refreshableView);
		mAdapter.setCallback(callback);
		refreshListView.setAdapter(mAdapter);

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

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Blanks the footer text, attaching the footer if needed, so an earlier no-more-data text
		// is cleared before the reload decides again.
		addFooterView("");
		getData();

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}
	/**
	 * Attaches the footer only when it has not been added yet, so repeated calls never add it
	 * twice. A null string keeps the current text, and "" blanks it.
	 */
	private void addFooterView(String str) {
		if (!isFooterAdded){
			refreshableView.addFooterView(footerView);
			isFooterAdded = true;
		}

		TextView moreTip  = (TextView) footerView.findViewById(com.synoria.buz.R.id.more_text);
		if (str != null) {
			moreTip.setText(str);
		}
	}

	private void getData(){
		page = 50;
		String userId = "" + SettingUtil.getInstance().getUserId();
		String loginId = "" + SettingUtil.getInstance().getLoginId();

		Map<String, String> map = new HashMap<>();
		map.put("userId", userId);
		map.put("loginId", loginId);
		map.put("pageNum", "1");
		map.put("count", "" + page);

		Debuglog.i("卖家发布的Sharing的接口数据参数", userId + "====" + loginId);
		// The refresh indicator is closed after a fixed 2000 ms, whether or not the request has
		// answered by then.
		refreshListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshListView.onRefreshComplete();
			}
		}, 2000);

		HttpUtiils.queryTripSharingObtainRelease(map, new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				Debuglog.i("卖家发布的Sharing的接口数据", "onError");
				// On a network failure the list is hidden and the no-more-data layout is shown;
				// the rows already in mysharingList are left untouched.
				loadingBar.setVisibility(View.GONE);
				linNoMoreResultTip.setVisibility(View.VISIBLE);
				refreshListView.setVisibility(View.GONE);
			}
			@Override
			public void onResponse(String response, int id) {
				Debuglog.i("卖家发布的Sharing的接口数据", response);
				// 判断得到的数据是否有值
				JSONObject jo = null;
				try {
					jo = new JSONObject(response);
					// Only code "1" counts as success. A body without "code", or one that is not
					// JSON, throws JSONException, which is only printed, so the views keep their
					// current visibility.
					if (jo.getString("code").equals("1")) {
						loadingBar.setVisibility(View.GONE);
						linNoMoreResultTip.setVisibility(View.GONE);
						refreshListView.setVisibility(View.VISIBLE);

						MysharingBean mMysharingBean = new Gson().fromJson(response, MysharingBean.class);
						// Clearing first makes the list mirror the latest response instead of
						// growing, since every request asks for page 1.
						mysharingList.clear();
						for (int i = 0; i < mMysharingBean.sharingObjs.size(); i++) {
							mysharingList.add(mMysharingBean.sharingObjs.get(i));
						}
						// Example: 12 returned rows gives 12 < 50, so isScrollBottom becomes true
						// and the footer shows the no-more-data text; 50 rows leaves the footer
						// text unchanged.
						if (mysharingList.size() < page){
							isScrollBottom = true;
							addFooterView((String) getText(R.string.sNoMoreData));
						}
						mAdapter.notifyDataSetChanged();
					} else {
						loadingBar.setVisibility(View.GONE);
						linNoMoreResultTip.setVisibility(View.VISIBLE);
						refreshListView.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}
	/**
	 * Registered with the adapter in initData; it shows the loading text only the first time the
	 * last row is reached, and only while no short page has arrived.
	 */
	ScrollToLastCallback callback = new ScrollToLastCallback() {
		@Override
		public void onScrollToLast(Integer pos) {
			if (!isScrollBottom && isFooter){
				isFooter = false;
				addFooterView(getString(R.string.loading));
			}
		}
	};
}
