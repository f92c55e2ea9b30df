/*
 * Lets the user pick a subway station for the city passed in the intent, from the full station
 * list, a keyword search or a history list shown as the list header. Native queries (CTopWnd) and
 * OperDb writes are posted to SynoriaApplication.zorroHandler, and results come back as message
 * codes to mHandler, which was created with the activity on the main thread and updates the views.
 * The fields sublist, allList and historyList are written inside those runnables and read in
 * mHandler. Picking a station normally adds its id to RouteLogic, records it in history and
 * finishes. The five shortcut views (home, company, three favourites) either route to a saved
 * station or, once the user accepts the prompt, switch on isAddCommon so the next pick is saved as
 * that shortcut instead.
 */
package com.synoria.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.CTopWnd;
import com.synoria.bean.SubwayCityItemBean;
import com.synoria.bean.SubwayStationItemBean;
import com.synoria.db.OperDb;
import com.synoria.map.adapters.SubwayAdapter;
import com.common.db.shareDb.bean.CommonSubwayBean;
import com.synoria.map.bean.SubwayBean;
import com.synoria.map.bean.SubwayHistoryBean;
import com.synoria.map.logics.RouteLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.DelDialog;
import com.synoria.views.LetterListView;
import com.synoria.views.SortListView.LetterUtil;
import com.dorlanor.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SubwayListActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
	private ListView mListView;
	private SubwayAdapter mAdapter;
	private SubwayAdapter mHistoryAdapter;
	private View noResult;
	private LetterListView mLetterListView;
	/**
	 * First-letter index into allList, rebuilt on each INIT_DATA; letterChangedListener adds one
	 * to each position to skip the header view.
	 */
	private HashMap<Character, Integer> letterMap;
	private View backBtn;
	private View searchBtn;
	private EditText searchEt;
	private View delImg;
	/**
	 * Y of the last ACTION_DOWN on the station list, compared against each ACTION_MOVE to detect a
	 * drag.
	 */
	private float downY;
	/**
	 * Full station list, set only in INIT_DATA, so empty search text can restore it without
	 * another query.
	 */
	private List<SubwayBean> allList;
	/**
	 * Latest query result, either every station (initData) or search matches (loadDataByKey); each
	 * query replaces it with a new list.
	 */
	private List<SubwayBean> sublist;
	private List<SubwayBean> historyList;
	private ListView historyListView;
	private View topPagesView;
	private SubwayCityItemBean subwayCityBean;
	/**
	 * Shortcut type to save in add mode: 1 company, 2 home, 3 to 5 favourites, matching the codes
	 * in onClick.
	 */
	private int currCommonType;
	/**
	 * Set by the Yes button of showCommonDialog and cleared in SET_COMMON_FINISHED; while true,
	 * item clicks save a shortcut instead of routing.
	 */
	private boolean isAddCommon;
	private AlertDialog commSubwayDialog;
	private ImageView localImg;
	/**
	 * Written by the runnable posted in onResume and read when LOCAL_IMAGE arrives.
	 */
	private boolean isShowLocalButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.synoria.buz.R.layout.activity_subway);
		// Order matters: initData needs subwayCityBean from the intent and mAdapter from initView,
		// and loads nothing when the extra is missing.
		getIntentData();
		initView();
		initData();
	}

	private void getIntentData() {
		subwayCityBean = (SubwayCityItemBean) getIntent().getSerializableExtra("currSubwayCityBean");
	}

	private void initView() {
		searchBtn = findViewById(R.id.left_image);
		topPagesView = findViewById(com.synoria.buz.R.id.top_pages_view);

		View llSubwayHome = findViewById(com.synoria.buz.R.id.ll_subway_home);
		llSubwayHome.setOnClickListener(this);
		llSubwayHome.setOnLongClickListener(this);

		View llSubwayCompany = findViewById(com.synoria.buz.R.id.ll_subway_company);
		llSubwayCompany.setOnClickListener(this);
		llSubwayCompany.setOnLongClickListener(this);

		View llSubwayFav1 = findViewById(com.synoria.buz.R.id.ll_subway_fav1);
		llSubwayFav1.setOnClickListener(this);
		llSubwayFav1.setOnLongClickListener(this);

		View llSubwayFav2 = findViewById(com.synoria.buz.R.id.ll_subway_fav2);
		llSubwayFav2.setOnClickListener(this);
		llSubwayFav2.setOnLongClickListener(this);

		View llSubwayFav3 = findViewById(com.synoria.buz.R.id.ll_subway_fav3);
		llSubwayFav3.setOnClickListener(this);
		llSubwayFav3.setOnLongClickListener(this);

		mListView = (ListView) findViewById(com.synoria.buz.R.id.station_listview);
		noResult = findViewById(com.synoria.buz.R.id.no_result);
		searchEt = (EditText) findViewById(com.synoria.buz.R.id.search_et);
		// This watcher only toggles searchBtn; the search itself is driven by textWatcher, added
		// further down, and both run on every edit.
		searchEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 0) {
					searchBtn.setVisibility(View.VISIBLE);
				} else {
					searchBtn.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 3 is EditorInfo.IME_ACTION_SEARCH; returning false still lets the default editor
				// action run after the keyboard is hidden.
				if (actionId == 3) {
					Tools.hideKeyBoard(searchEt, SubwayListActivity.this);
					searchEt.clearFocus();
				}
				return false;
			}
		});
		backBtn = findViewById(R.id.btnBack);
		mLetterListView = (LetterListView) findViewById(com.synoria.buz.R.id.view_contacts_fitting_lettersview);
		// The boolean tells the letter bar whether the current orientation is portrait;
		// onConfigurationChanged repeats this call after rotation.
		mLetterListView.setHeight(mLetterListView.getHeight(), getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT, false);
		mLetterListView.setOnTouchingLetterChangedListener(letterChangedListener);

		View heardView = getLayoutInflater().inflate(com.synoria.buz.R.layout.subway_list_heard_view, null);
		historyListView = (ListView) heardView.findViewById(com.synoria.buz.R.id.subway_history_listview);
		// sublist is still null here; the adapter gets real data later through setData in
		// INIT_DATA.
		mAdapter = new SubwayAdapter(this, sublist);
		// The header goes in before setAdapter, as older ListView versions require, and it makes
		// every list position one higher than the adapter position.
		mListView.addHeaderView(heardView);
		mListView.setAdapter(mAdapter);
		searchEt.addTextChangedListener(textWatcher);
		delImg = findViewById(com.synoria.buz.R.id.del_img);
		mListView.setOnItemClickListener(subwayListListener);

		mHistoryAdapter = new SubwayAdapter(this, historyList);
		historyListView.setAdapter(mHistoryAdapter);
		historyListView.setOnItemClickListener(historyListListener);
		historyListView.setOnItemLongClickListener(historyLongListener);

		backBtn.setOnClickListener(this);
		delImg.setOnClickListener(this);
		mListView.setOnTouchListener(listTouchListener);

		localImg = (ImageView) findViewById(R.id.local_img);
		localImg.setOnClickListener(this);
	}

	private void initData() {
		// A LOCAL reload also comes through here, so old rows are cleared before the station list
		// is queried again.
		if (sublist != null) {
			sublist.clear();
		}
		if (allList != null) {
			allList.clear();
		}
		mAdapter.notifyDataSetChanged();
		if (subwayCityBean != null) {
			SynoriaApplication.zorroHandler.post(new Runnable() {

				@Override
				public void run() {
					SubwayStationItemBean[] stationAry = CTopWnd.GetSubwayStations();
					// The array is copied into an ArrayList so the adapter gets a resizable list.
					sublist = new ArrayList<SubwayBean>(Arrays.asList(stationAry));
					// The station list is shown before the history query, so it does not wait on
					// the database.
					mHandler.sendEmptyMessage(INIT_DATA);
					List<SubwayHistoryBean> historyBeans = OperDb.getInstance().getAllSubwayHistorys(subwayCityBean.nCityId);
					// An empty history result leaves historyList and the history adapter as they
					// were.
					if (historyBeans != null && historyBeans.size() > 0) {
						historyList = new ArrayList<SubwayBean>(historyBeans);
						mHandler.sendEmptyMessage(INIT_HISTORY_DATA);
					}
				}
			});

		}
	}

	/**
	 * A vertical drag of more than 2dp hides the keyboard; for example, if 2dp is 6px, a move from
	 * y=100 to y=107 hides it but a move to y=105 does not. Returning false lets the list still
	 * scroll.
	 */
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
				if (Math.abs(disY) > Tools.dp2Px(SubwayListActivity.this, 2)) {
					Tools.hideKeyBoard(SubwayListActivity.this);
				}
				break;
			}
			return false;
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

		}

		// Empty text shows the full list again with the letter bar and history. Other text hides
		// the letter bar and starts a search whose results arrive as UPDATE_UI.
		@Override
		public void afterTextChanged(Editable editable) {
			if (TextUtils.isEmpty(editable)) {
				delImg.setVisibility(View.GONE);
				if (noResult.getVisibility() == View.VISIBLE) {
					noResult.setVisibility(View.GONE);
				}
				mLetterListView.setVisibility(View.VISIBLE);
				historyListView.setVisibility(View.VISIBLE);
				mAdapter.setData(allList);
				mListView.setSelection(0);
			} else {
				delImg.setVisibility(View.VISIBLE);
				mLetterListView.setVisibility(View.GONE);
				loadDataByKey(editable.toString());
			}

		}
	};

	private LetterListView.OnTouchingLetterChangedListener letterChangedListener = new LetterListView.OnTouchingLetterChangedListener() {

		@Override
		public void onTouchingLetterChanged(final Character s) {
			Tools.hideKeyBoard(SubwayListActivity.this);
			// The arrow entry jumps to position 0, the history header. A letter jumps to its
			// mapped index plus one, so a letter mapped to 12 selects list position 13.
			if (s == '↑') {
				mListView.setSelection(0);
			} else {
				if (letterMap != null && letterMap.containsKey(s)) {
					mListView.setSelection(letterMap.get(s) + 1);
				}
			}
		}

	};
	/**
	 * Message codes sent from the posted runnables to mHandler so that view changes happen on the
	 * main thread.
	 */
	private static final int UPDATE_UI = 2;
	private static final int INIT_DATA = 1;
	private static final int INIT_HISTORY_DATA = 3;
	private static final int SET_COMMON_FINISHED = 4;
	private static final int LOCAL_IMAGE = 5;
	private static final int LOCAL = 6;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_DATA:
				// allList and sublist become the same list here; a later search assigns a new
				// sublist, so allList keeps the full set.
				allList = sublist;
				mAdapter.setData(allList);
				letterMap = LetterUtil.createLetterMap(allList);		
				if (allList == null || allList.size() < 1) {
					noResult.setVisibility(View.VISIBLE);
				} else {
					if (noResult.getVisibility() == View.VISIBLE) {
						noResult.setVisibility(View.GONE);
					}
				}
				break;
			case UPDATE_UI:
				// Search results hide the history header; it only comes back when the text is
				// emptied.
				historyListView.setVisibility(View.GONE);
				mAdapter.setData(sublist);
				if (sublist == null || sublist.size() < 1) {
					noResult.setVisibility(View.VISIBLE);
				} else {
					if (noResult.getVisibility() == View.VISIBLE) {
						noResult.setVisibility(View.GONE);
					}
				}
				break;
			case INIT_HISTORY_DATA:
				mHistoryAdapter.setData(historyList);
				break;
			case SET_COMMON_FINISHED:
				Toast.makeText(SubwayListActivity.this, R.string.sSetSuccess, Toast.LENGTH_SHORT).show();
				topPagesView.setVisibility(View.VISIBLE);
				isAddCommon = false;
				// Clearing the text fires textWatcher, which restores the full list after a
				// shortcut has been saved.
				searchEt.setText("");
				break;
			case LOCAL_IMAGE:
				if (isShowLocalButton) {
					localImg.setVisibility(View.VISIBLE);
					if (SettingUtil.getInstance().getShowLocalNameState()) {
						localImg.setImageResource(R.drawable.icon_local_switch_on);
					} else {
						localImg.setImageResource(R.drawable.icon_local_switch_off);
					}
				} else {
					localImg.setVisibility(View.GONE);
				}
				break;
			case LOCAL:
				// Sent after the local-name preference changes, so the station names are queried
				// again.
				initData();
				break;

			default:
				break;
			}
		};
	};
	private AdapterView.OnItemClickListener subwayListListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position 0 is the history header view
			final SubwayStationItemBean bean = (SubwayStationItemBean) mAdapter.getItem(position - 1);
			// In add mode the pick is saved as a shortcut of currCommonType and the activity stays
			// open until SET_COMMON_FINISHED resets the screen.
			if (isAddCommon) {
				SynoriaApplication.zorroHandler.post(new Runnable() {

					@Override
					public void run() {
						CommonSubwayBean commonBean = new CommonSubwayBean();
						commonBean.setMapPackageId(subwayCityBean.nCityId);
						commonBean.setStationId(bean.m_nId);
						commonBean.setSubwayName(bean.strName);
						commonBean.setType(currCommonType);
						OperDb.getInstance().saveCommonSubway(commonBean);
						mHandler.sendEmptyMessage(SET_COMMON_FINISHED);
					}
				});
			} else {
				// The route is updated at once on the main thread; the history record, with the
				// current time, is written in the posted runnable, which then calls finish.
				RouteLogic.getInstance().add(bean.m_nId);
				SynoriaApplication.zorroHandler.post(new Runnable() {

					@Override
					public void run() {
						SubwayHistoryBean historyBean = new SubwayHistoryBean();
						historyBean.setStationId(bean.m_nId);
						historyBean.setMapPackageId(subwayCityBean.nCityId);
						historyBean.setRecordTime(DateUtils.getCurrTime());
						historyBean.setSubwayName(bean.strName);
						OperDb.getInstance().updateOrSaveSubway(historyBean);
						finish();
					}
				});
			}
		}
	};

	private AdapterView.OnItemClickListener historyListListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The history ListView has no header, so position is used as is; the cast relies on
			// historyList being built from SubwayHistoryBean records.
			final SubwayHistoryBean bean = (SubwayHistoryBean) mHistoryAdapter.getItem(position);
			if (isAddCommon) {
				SynoriaApplication.zorroHandler.post(new Runnable() {

					@Override
					public void run() {
						CommonSubwayBean commonBean = new CommonSubwayBean();
						commonBean.setMapPackageId(subwayCityBean.nCityId);
						commonBean.setStationId(bean.getStationId());
						commonBean.setSubwayName(bean.getSubwayName());
						commonBean.setType(currCommonType);
						OperDb.getInstance().saveCommonSubway(commonBean);
						mHandler.sendEmptyMessage(SET_COMMON_FINISHED);
					}
				});
				
			} else {
				RouteLogic.getInstance().add(bean.getStationId());
				SynoriaApplication.zorroHandler.post(new Runnable() {

					@Override
					public void run() {
						// The existing history bean is reused with a fresh time, and
						// updateOrSaveSubway stores it again.
						bean.setMapPackageId(subwayCityBean.nCityId);
						bean.setRecordTime(DateUtils.getCurrTime());
						OperDb.getInstance().updateOrSaveSubway(bean);
						finish();
					}
				});
			}
		}
	};

	/**
	 * A long press asks before deleting a history entry; returning true consumes the press so no
	 * item click follows.
	 */
	private AdapterView.OnItemLongClickListener historyLongListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			SubwayBean bean = (SubwayBean) mHistoryAdapter.getItem(position);
			if (bean instanceof SubwayHistoryBean) {
				final SubwayHistoryBean historyBean = (SubwayHistoryBean) bean;
				final DelDialog delDialog = new DelDialog(SubwayListActivity.this);
				delDialog.showDelDialog(historyBean.getSubwayName(), new DelDialog.DelDialogCallback() {

					@Override
					public void onClickBack(int id) {
						switch (id) {
						case R.id.cancel_view:
							delDialog.dismiss();
							break;
						case com.synoria.buz.R.id.del_view:
							// The row is removed from the adapter and the record deleted from the
							// database, both on the main thread.
							mHistoryAdapter.remove(historyBean);
							OperDb.getInstance().delHistorySubway(historyBean);
							delDialog.dismiss();
							break;
						default:
							break;
						}
					}
				});
			}
			return true;
		}
	};

	/**
	 * Each edit posts a new search. Runnables on one Handler run in the order they were posted, so
	 * the last edit's results are the last to reach UPDATE_UI.
	 */
	private void loadDataByKey(final String key) {
		SynoriaApplication.zorroHandler.post(new Runnable() {

			@Override
			public void run() {
				SubwayStationItemBean[] results = CTopWnd.SearchSubwayStation(key);
				sublist = new ArrayList<SubwayBean>(Arrays.asList(results));
				mHandler.sendEmptyMessage(UPDATE_UI);
			}
		});

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mLetterListView != null) {
			// The letter bar is resized for the new orientation, as in initView.
			mLetterListView.setHeight(mLetterListView.getHeight(), getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT, false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.local_img:
			// The stored state and the icon change at once. The runnable then passes the new value
			// to CTopWnd.setPrefValue and sends LOCAL, which reloads the stations.
			if (SettingUtil.getInstance().getShowLocalNameState()) {
				SettingUtil.getInstance().saveShowLocalNameState(false);
				localImg.setImageResource(R.drawable.icon_local_switch_off);
				SynoriaApplication.zorroHandler.post(new Runnable() {

					@Override
					public void run() {
						CTopWnd.setPrefValue(4, 0, false);
						mHandler.sendEmptyMessage(LOCAL);
					}
				});
			} else {
				SettingUtil.getInstance().saveShowLocalNameState(true);
				localImg.setImageResource(R.drawable.icon_local_switch_on);
				SynoriaApplication.zorroHandler.post(new Runnable() {

					@Override
					public void run() {
						CTopWnd.setPrefValue(4, 1, false);
						mHandler.sendEmptyMessage(LOCAL);
					}
				});
			}
			break;
		case com.synoria.buz.R.id.del_img:
			// Clearing the text restores the full list through textWatcher, then the field takes
			// focus and the keyboard opens again.
			searchEt.setText("");
			searchEt.setFocusable(true);
			searchEt.requestFocus();
			Tools.showSoftInput(searchEt, this);
			break;
		case com.synoria.buz.R.id.ll_subway_home:
			// The type codes passed here (home 2, company 1, favourites 3 to 5) are the same ones
			// onLongClick uses for deletion.
			showCommonDialog(2,R.string.sPromptNoHome);
			break;
		case com.synoria.buz.R.id.ll_subway_company:
			showCommonDialog(1,R.string.sPromptNoCompany);
			break;
		case com.synoria.buz.R.id.ll_subway_fav1:
			showCommonDialog(3,R.string.sPromptNoFav);
			break;
		case com.synoria.buz.R.id.ll_subway_fav2:
			showCommonDialog(4,R.string.sPromptNoFav);
			break;
		case com.synoria.buz.R.id.ll_subway_fav3:
			showCommonDialog(5,R.string.sPromptNoFav);
			break;
		default:
			break;
		}
	}

	/**
	 * If a shortcut of this type exists for the city, its station is added to the route and the
	 * activity finishes. Otherwise a prompt asks to set one, and Yes switches on add mode and
	 * hides topPagesView. Without a city bean nothing happens. The database calls here run on the
	 * main thread.
	 */
	private void showCommonDialog(final int currType,int promptId) {
		if (subwayCityBean != null) {
			if (OperDb.getInstance().isExistCommonSubway(currType, subwayCityBean.nCityId)) {
				CommonSubwayBean commonBean = OperDb.getInstance().findCommonSubwayByType(currType,subwayCityBean.nCityId);
				if (commonBean != null) {
					RouteLogic.getInstance().add(commonBean.getStationId());
					finish();
				}
			} else {
				commSubwayDialog = new AlertDialog.Builder(this).setTitle("").setMessage(promptId).setPositiveButton(R.string.sYes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						isAddCommon = true;
						currCommonType = currType;
						topPagesView.setVisibility(View.GONE);
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.sNo, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).show();
			}
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so the local-name button follows the current CTopWnd state
		// each time the screen returns.
		SynoriaApplication.zorroHandler.post(new Runnable() {

			@Override
			public void run() {
				isShowLocalButton = CTopWnd.IsShowLocalAddressBtn();
				mHandler.sendEmptyMessage(LOCAL_IMAGE);
			}
		});
	}

	/**
	 * Each long press is consumed by returning true, so the view's click listener does not also
	 * fire.
	 */
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.local_img:
			if (SettingUtil.getInstance().getShowLocalNameState()) {
				SettingUtil.getInstance().saveShowLocalNameState(false);
				localImg.setImageResource(R.drawable.icon_local_switch_off);
				SynoriaApplication.zorroHandler.post(new Runnable() {

					@Override
					public void run() {
						CTopWnd.setPrefValue(4, 0, false);
						mHandler.sendEmptyMessage(LOCAL);
					}
				});
			} else {
				SettingUtil.getInstance().saveShowLocalNameState(true);
				localImg.setImageResource(R.drawable.icon_local_switch_on);
				SynoriaApplication.zorroHandler.post(new Runnable() {

					@Override
					public void run() {
						CTopWnd.setPrefValue(4, 1, false);
						mHandler.sendEmptyMessage(LOCAL);
					}
				});
			}
			break;
		case com.synoria.buz.R.id.ll_subway_home:
			longClickShowDelCommonDialog(2);
			break;
		case com.synoria.buz.R.id.ll_subway_company:
			longClickShowDelCommonDialog(1);
			break;
		case com.synoria.buz.R.id.ll_subway_fav1:
			longClickShowDelCommonDialog(3);
			break;
		case com.synoria.buz.R.id.ll_subway_fav2:
			longClickShowDelCommonDialog(4);
			break;
		case com.synoria.buz.R.id.ll_subway_fav3:
			longClickShowDelCommonDialog(5);
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * Offers deletion of the shortcut of the given type when one exists for the current city, and
	 * also offers deleting every favourite of that city after a second confirmation.
	 */
	private void longClickShowDelCommonDialog(final int type) {
		// Like showCommonDialog, nothing happens without a city bean.
		if (subwayCityBean != null && OperDb.getInstance().isExistCommonSubway(type, subwayCityBean.nCityId)) {
			final DelDialog delDialog = new DelDialog(this);
			// del_all_view is passed to setViewVisible; its click is handled in the callback
			// below.
			delDialog.setViewVisible(com.synoria.buz.R.id.del_all_view);
			delDialog.showDelDialog(getString(R.string.sFavourite), new DelDialog.DelDialogCallback() {

				@Override
				public void onClickBack(int id) {
					switch (id) {
					case R.id.cancel_view:
						delDialog.dismiss();
						break;
					case com.synoria.buz.R.id.del_view:
						// Only this type's shortcut for the current city is removed, and the
						// success toast is shown right after the call.
						OperDb.getInstance().delSubwayHomeOrComp(type, subwayCityBean.nCityId);
						Toast.makeText(SubwayListActivity.this, R.string.sDeleteSuccess, Toast.LENGTH_SHORT).show();
						delDialog.dismiss();
						break;
					case com.synoria.buz.R.id.del_all_view:
						AlertDialog dialog = new AlertDialog.Builder(SubwayListActivity.this).setMessage(R.string.sConfirmToDelete).setPositiveButton(R.string.sYes, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Deleting all favourites runs on a new thread rather than
								// zorroHandler, and nothing on screen is refreshed afterwards.
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										OperDb.getInstance().delAllSubwayFavByCityId(subwayCityBean.nCityId);
									}
								}).start();
								
								dialog.dismiss();
							}
						}).setNegativeButton(R.string.sNo, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
						dialog.show();
						// The delete dialog closes right away while the confirmation dialog stays
						// open.
						delDialog.dismiss();
						break;

					default:
						break;
					}
				}
			});
		}
	}
}
