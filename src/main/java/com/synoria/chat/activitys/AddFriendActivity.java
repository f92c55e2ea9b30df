/*
 * Searches users by keyword and shows the results in a list that loads more pages as the user
 * scrolls. Each search runs on a background thread through HttpServicesImp.searchUser with the
 * key, a page number and a request counter. The callback parses the JSON into searchUserResultBeen
 * and posts a message to mHandler, which updates the list, footer and tip text on the main thread.
 * The starting key and results can come from the launching intent. The keyboard search action
 * starts a fresh search, and the adapter's last-row callback fetches the next page with the same
 * key.
 */
package com.synoria.chat.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.chat.adapters.SearchFriendAdapter;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.chat.bean.SearchUserResultBean;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.map.BaseActivity;
import com.synoria.map.QRScanActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.Tools;
import com.dorlanor.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendActivity extends BaseActivity implements View.OnClickListener {
	private ListView mListView;
	private SearchFriendAdapter friendAdapter;
	private TypedArray typedArray;
	private EditText searchEditText;

	/**
	 * Read from the "bBoobuz" intent extra, default false; when false, initData shows the scan
	 * button.
	 */
	private boolean bBoobuz;
	private Context mContext;
	/**
	 * Y position of the last ACTION_DOWN on the list; each move event is measured against it.
	 */
	private float downY;
	private TextView tipTv;
	private View scollView;
	private View searchBtn;
	private View clearButton;
	private String intentKey;

	/**
	 * Backs the adapter: filled from the intent list, replaced on INIT_DATA and appended to on
	 * LOAD_MORE_DATA.
	 */
	private List<SearchUserResultBean> newFriendList = new ArrayList<SearchUserResultBean>();
	private View footerView;
	private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float moveY = event.getY();
				float disY = moveY - downY;
				// A drag of more than 2dp, converted to pixels by Tools.dp2Px, hides the keyboard;
				// returning false leaves scrolling and clicks to the list.
				if (Math.abs(disY) > Tools.dp2Px(AddFriendActivity.this, 2)) {
					Tools.hideKeyBoard(searchEditText, AddFriendActivity.this);
				}
				break;
			}
			return false;
		}
	};
	/**
	 * Message codes for mHandler. The search flag itself is posted as the message code, so these
	 * four values must stay distinct.
	 */
	private final int NO_DATA = 3;
	private final int NET_ERROR = 4;
	/**
	 * Zero-based page sent to the server: reset to 0 by each new search and incremented before
	 * each load-more.
	 */
	private int pageNum = 0;
	private final int INIT_DATA = 0x01;
	private final int LOAD_MORE_DATA = 0x02;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.synoria.buz.R.layout.activity_add_frind);
		mContext = this;
		// The order matters: initData needs the views from initView and the key and list read by
		// getIntentData.
		initView();
		getIntentData();
		initData();
	}

	private void initView() {
		// The footer is inflated once and reused; its tag lets addFooterView tell whether it is
		// currently shown.
		footerView = LayoutInflater.from(mContext).inflate(
				com.synoria.buz.R.layout.list_footer_view, null);
		footerView.findViewById(R.id.bottom_divider).setVisibility(View.GONE);
		footerView.setTag(footerTag);
		footerView.setOnClickListener(null);
		scollView = findViewById(com.synoria.buz.R.id.mScrollView);

		searchBtn = findViewById(com.synoria.buz.R.id.image_search);
		searchEditText = (EditText) findViewById(com.synoria.buz.R.id.edit_search);
		mListView = (ListView) findViewById(R.id.mList);
		findViewById(R.id.btnBack).setOnClickListener(this);
		clearButton = findViewById(R.id.ivclearbutton);
		clearButton.setOnClickListener(this);
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Non-empty text swaps the search icon for the clear button; empty text swaps them
				// back.
				if (!TextUtils.isEmpty(s)) {
					searchBtn.setVisibility(View.GONE);
					clearButton.setVisibility(View.VISIBLE);
				} else {
					searchBtn.setVisibility(View.VISIBLE);
					clearButton.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		tipTv = (TextView) findViewById(com.synoria.buz.R.id.textview_tip);
	}

	private void initData() {
		typedArray = ThemeChangeLogic.getViewTyped(this);

		friendAdapter = new SearchFriendAdapter(this, newFriendList, typedArray);
		friendAdapter.setHighKey(intentKey);
		friendAdapter.setCallback(callback);
		friendAdapter.setListView(mListView);
		mListView.setAdapter(friendAdapter);

		if (!bBoobuz) {
			View scanView = findViewById(com.synoria.buz.R.id.imageview_scan);
			scanView.setVisibility(View.VISIBLE);
			scanView.setOnClickListener(this);
		}
		if (!TextUtils.isEmpty(intentKey)) {
			searchEditText.setText(intentKey);
			searchEditText.setSelection(searchEditText.getText().toString()
					.length());
			// A list passed in the intent is shown as-is with no request; only an empty list
			// triggers a search for the key.
			if (newFriendList.size() == 0) {
				// Cleared so that scrolling to the end can request further pages of the new
				// search.
				isScrollBottom = false;
				searchUser(intentKey, INIT_DATA);
			} else {
				mListView.setVisibility(View.VISIBLE);
				scollView.setVisibility(View.VISIBLE);
			}

		}
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// An empty box is ignored. Returning false leaves the IME's default handling
					// of the action in place.
					if (!TextUtils.isEmpty(searchEditText.getText())) {
						String key = searchEditText.getText().toString();
						isScrollBottom = false;
						searchUser(key, INIT_DATA);
					}
				}
				return false;
			}
		});
		mListView.setOnTouchListener(listTouchListener);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				SearchUserResultBean searchUserResultBean = newFriendList
						.get(position);
				// The ids of all listed users are passed along with the tapped user's id.
				List<Long> userIdList = new ArrayList<Long>();
				for (int i = 0; i < newFriendList.size(); i++) {
					userIdList.add(newFriendList.get(i).getUserId());
				}
				ContactLogic.getInstance().jump2ContactInfopage(
						AddFriendActivity.this, userIdList,
						searchUserResultBean.getUserId(), null);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void getIntentData() {
		Intent intent = getIntent();
		bBoobuz = intent.getBooleanExtra("bBoobuz", false);
		intentKey = intent.getStringExtra("key");
		List<SearchUserResultBean> intentList = (List<SearchUserResultBean>) intent
				.getSerializableExtra("list");
		// A null or empty list leaves newFriendList empty, which makes initData run a search.
		if (intentList != null && intentList.size() != 0) {
			newFriendList.addAll(intentList);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.ivclearbutton:
			searchEditText.getText().clear();
			clearButton.setVisibility(View.INVISIBLE);
			break;
		case com.synoria.buz.R.id.imageview_scan:
			startActivity(new Intent(this, QRScanActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (DialogShowLogic.isDialogShowing()) {
			DialogShowLogic.dimissDialog();
		}
		// Nulled after recycling; NO_DATA checks typedArray for null and skips the tip once the
		// screen is destroyed.
		typedArray.recycle();
		typedArray = null;
	}

	/**
	 * Created with the activity, so messages run on the main thread, where views may be touched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_DATA:
				DialogShowLogic.dimissDialog();
				isLoading = false;
				// NO_DATA is queued and handled after this case finishes, so it hides the list
				// that the code below has just cleared.
				if (searchUserResultBeen.size() == 0) {
					mHandler.sendEmptyMessage(NO_DATA);
				}
				if (mListView != null && friendAdapter != null) {
					tipTv.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					scollView.setVisibility(View.VISIBLE);
					newFriendList.clear();
					// Pages hold up to 50 results. For example, 30 results mark the end and add
					// the no-more-data footer; exactly 50 keep load-more enabled.
					if (searchUserResultBeen.size() < 50) {
						isScrollBottom = true;
						addFooterView(mContext
								.getString(R.string.sNoMoreData));
					}
					newFriendList.addAll(searchUserResultBeen);
					friendAdapter.setHighKey(intentKey);
					friendAdapter.notifyDataSetChanged();
				}
				break;
			case LOAD_MORE_DATA:
				isLoading = false;
				// Same end-of-data test as INIT_DATA, but results are appended without clearing.
				if (searchUserResultBeen.size() < 50) {
					isScrollBottom = true;
					addFooterView(mContext.getString(R.string.sNoMoreData));
				}
				newFriendList.addAll(searchUserResultBeen);
				friendAdapter.setHighKey(intentKey);
				friendAdapter.notifyDataSetChanged();
				break;
			case NO_DATA:
				if (DialogShowLogic.isDialogShowing()) {
					DialogShowLogic.dimissDialog();
				}
				if (mListView != null && typedArray != null) {
					tipTv.setVisibility(View.VISIBLE);
					// The key is wrapped in quotes, and the highlight range runs from just after
					// the first quote to just before the last one. For example, key ann with the
					// opening quote at index 5 gives {6, 8}.
					String tipStr = String.format(
							getString(R.string.sChatSearchNoResult), "\""
									+ intentKey + "\"");
					tipTv.setText(SearchLogic.getInstance().highLight(
							tipStr,
							new int[] { tipStr.indexOf("\"") + 1,
									tipStr.lastIndexOf("\"") - 1 },
							typedArray.getColor(181, Color.BLUE)));
					mListView.setVisibility(View.GONE);
					scollView.setVisibility(View.GONE);
				}
				break;
			case NET_ERROR:
				isLoading = false;
				if (DialogShowLogic.isDialogShowing()) {
					DialogShowLogic.dimissDialog();
				}
				if (mListView != null) {
					tipTv.setVisibility(View.VISIBLE);
					tipTv.setText(R.string.sAlertNetError);
					mListView.setVisibility(View.GONE);
					scollView.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * One page of parsed results, written by the background thread and read by mHandler; cleared
	 * before each parse.
	 */
	List<SearchUserResultBean> searchUserResultBeen = new LinkedList<SearchUserResultBean>();
	/**
	 * Incremented on each request and echoed back as responseFlag, so replies to superseded
	 * requests are dropped.
	 */
	int requestFlag = 0;
	/**
	 * isScrollBottom marks the last page and isLoading marks a request in flight; onScrollToLast
	 * fetches only when both are false.
	 */
	private boolean isScrollBottom = false;
	private boolean isLoading = false;

	private void searchUser(final String key, final int flag) {
		// The raw key goes into intentKey, which later load-more calls use, so every page is
		// requested with the same key. The handler also highlights with it.
		intentKey = key;
		isLoading = true;
		// Load-more keeps the current list. A new search shows the loading dialog, drops the
		// footer, empties the list and restarts at page 0.
		if (flag == LOAD_MORE_DATA) {
			pageNum++;
		} else {
			DialogShowLogic.showDialog(mContext,
					mContext.getString(R.string.sLoading), true);
			removeFooterView();
			newFriendList.clear();
			friendAdapter.notifyDataSetChanged();
			pageNum = 0;
		}
		// Network work runs off the main thread; its results reach the views only through
		// mHandler.
		new Thread() {
			public void run() {
				requestFlag++;
				HttpServicesImp.getInstance().searchUser(key, pageNum,
						requestFlag, new HttpServicesImp.SearchUserCallBack() {

							@Override
							public void searchUserCallBack(boolean isSuccess,
									String result, int responseFlag) {
								// only the response to the latest request is used
								if (isSuccess && requestFlag == responseFlag) {
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										// Only code "00" is treated as success; any other code
										// shows the network error tip.
										if (TextUtils.equals(jsonObject
												.optString("code"), "00")) {
											JSONArray jsonArray = jsonObject
													.getJSONArray("results");
											// An empty or missing results array still posts the
											// flag; for INIT_DATA the handler then posts NO_DATA.
											searchUserResultBeen.clear();
											if (null != jsonArray
													&& jsonArray.length() > 0) {
												Debuglog.i("!!@@",
														"pageNum-->"
																+ pageNum
																+ "  count "
																+ result.length());
												for (int i = 0; i < jsonArray
														.length(); i++) {
													SearchUserResultBean searchUserResultBean = new SearchUserResultBean();
													JSONObject item = (JSONObject) jsonArray
															.get(i);
													long id = item
															.optLong("id");
													String dispName = item
															.optString("nickname");
													String image = item
															.optString("image");
													searchUserResultBean
															.setUserId(id);
													searchUserResultBean
															.setNickName(dispName);
													searchUserResultBean
															.setAvatarUrl(image);
													searchUserResultBeen
															.add(searchUserResultBean);
												}
											}
											mHandler.sendEmptyMessage(flag);
										} else {
											mHandler.sendEmptyMessage(NET_ERROR);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else if (requestFlag == responseFlag) {
									mHandler.sendEmptyMessage(NET_ERROR);
								}
							}
						});
			};
		}.start();
	}

	/**
	 * The adapter calls this when the last row is shown. It adds a loading footer and fetches the
	 * next page with the current key.
	 */
	ScrollToLastCallback callback = new ScrollToLastCallback() {

		@Override
		public void onScrollToLast(Integer pos) {
			if (!isScrollBottom && !isLoading) {
				addFooterView(mContext.getString(R.string.sLoading));
				searchUser(intentKey, LOAD_MORE_DATA);
			}
		}

	};
	private String footerTag = "footerview";

	private void addFooterView(String text) {
		// A footer scrolled off the list is not found by its tag, so it is removed before it is added.
		View viewWithTag = mListView.findViewWithTag(footerTag);
		// Remove-then-add keeps exactly one copy of the footer attached.
		if (viewWithTag == null) {
			mListView.removeFooterView(footerView);
			mListView.addFooterView(footerView);
		}
		final TextView textView = (TextView) footerView
				.findViewById(com.synoria.buz.R.id.more_text);
		if (text != null) {
			textView.setText(text);
		}

		// With the reload text, tapping the footer changes its text to loading. With any other
		// text the footer gets no click listener.
		if (text.equals(SynoriaApplication.getInstance().getApplicationContext()
				.getString(R.string.sReload))) {
			footerView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					textView.setText(getString(R.string.sLoading));
				}
			});
		} else {
			footerView.setOnClickListener(null);
		}
	}

	/**
	 * Called at the start of every new search so the previous search's end or loading footer does
	 * not linger.
	 */
	private void removeFooterView() {
		mListView.removeFooterView(footerView);
	}

}
