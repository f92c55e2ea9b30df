/*
 * Runs the map search screen. Text typed into searchEdit starts a keyword search: search() queues
 * jniSearch on SynoriaApplication.zorroHandler, which calls CTopWnd.Search and the favorite
 * lookup, while plain threads look up contacts and remote users by name. All of these report back
 * as messages to mUpdateHandler, which fills the result list, the favorite box and the user row.
 * While the field is empty, a five-page tab pager shows instead. A tapped result is routed by its
 * category, and OnClickAddressItem then acts on it according to SynoriaApplication.currState.
 * search() and jniSearch share m_strCurKeyWord and m_bDynamicSearch, and jniSearch passes mList to
 * fillContents.
 */
package com.synoria.map;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.beans.SearchResultClickEvent;
import com.synoria.CTopWnd;
import com.synoria.bean.CommUseAddrBean;
import com.synoria.bean.MPoint;
import com.synoria.bean.SearchResultItem;
import com.synoria.buz.R;
import com.synoria.buz.utils.Consts;
import com.synoria.chat.activitys.AddFriendActivity;
import com.synoria.chat.bean.SearchUserResultBean;
import com.synoria.chat.bean.SelectPosBean;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.utils.ChatUtils;
import com.synoria.chat.utils.XmppTools;
import com.synoria.db.ContactOperDb;
import com.synoria.db.shareSDDB.OperSDDb;
import com.synoria.map.adapters.FavoriteAdapter;
import com.synoria.map.adapters.PagerSlidingTabAdapter;
import com.synoria.map.adapters.SearchResultsAdapter;
import com.common.db.shareDb.bean.FavoriteBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.RouteBean;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.map.fragments.FavoriteFragment;
import com.synoria.map.fragments.HistoryFragment;
import com.synoria.map.fragments.NearbyBrandFragment;
import com.synoria.map.fragments.NearbyPlaceFragment;
import com.synoria.map.fragments.SecurityFragment;
import com.synoria.map.logics.CommonUseAddrLogic;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.map.logics.OwnPlaceLogic;
import com.synoria.map.logics.PoiFragmentLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.RouteLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.map.logics.TripLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CustomRelativeLayout;
import com.synoria.views.PagerSlidingTabStrip;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.jivesoftware.smack.XMPPException;

/**
 * Serves as its own click listener for the back, clear, local-switch and search-icon buttons and
 * for the user and favorite rows. It uses isDayNight, which it inherits, when building result
 * adapters.
 */
public class SearchActivity extends BaseFragmentActivity implements View.OnClickListener {
    private EditText searchEdit;
    private ImageView mClearButton;
    private ImageView localImg;
    private SearchResultsAdapter mResultAdapter;
    private ListView mSearchResultListView;
    private LayoutInflater mInflater;
    /**
     * Holds the trimmed keyword of the latest search() call. jniSearch reads it when it starts and
     * again when it finishes, and the two readings decide whether its results are still current.
     */
    private String m_strCurKeyWord = null;
    /**
     * Set to true when the search comes from typing and false when it comes from Enter or from the
     * keyboard closing. It is passed unchanged as the second argument of CTopWnd.Search.
     */
    private boolean m_bDynamicSearch = true;
    /**
     * Stays null until fillContents first builds it. The click listener reads it at position minus
     * one because of the list header.
     */
    private ArrayList<SearchResultItem> searchResultList;
    /**
     * Number of tabs that share the screen width. With the five tabs built here, portrait gives
     * each tab a fifth of the width, while landscape stays below 8 and leaves tab widths unset in
     * fillTabLayout.
     */
    public int landspaceNumber = 8;
    public int portraitNumber = 5;
    private LinearLayout tabLayoutContainer;
    private PagerSlidingTabAdapter slidTabAdapter;
    private PagerSlidingTabStrip slidingTabTrip;
    private ViewPager viewPager;
    private Activity mActivity;
    private List<Fragment> listFragments;
    private View backBtn;
    private TextView nearbyTitleTv;
    private View llNearbyTitle;
    /**
     * Position recorded in onPause and written back to CTopWnd in onResume.
     */
    private MPoint mPoint;
    private View progressBar;
    private View llOtherPartView;
    /**
     * Pager page to open first, taken from the "showPos" extra and defaulting to 0.
     */
    private int showPos;
    /**
     * Set in onPause so that onSizeChanged ignores the first size change after the screen goes
     * away. onResume and that listener clear it again.
     */
    private boolean isjump = false;
    /**
     * Read from CTopWnd.IsShowLocalAddressBtn in onCreate. Every place that shows localImg checks
     * it first.
     */
    private boolean isShowLocalButton;
    public static int currSetCommonAddressType = -1;

    private View searchBtn;

    private ImageView boobuzAvatarImg;
    private TextView nickNameTv;
    private View boobuzLayout;

    private ListView favoriteListView;
    private List<FavoriteBean> mList;
    private View favoriteLayout;
    private TextView favoriteMoreTv;

    private View topLayout;
    /**
     * Starts as the "key" extra that prefills the field. Later it holds the key of the latest
     * searchUser call, which that call's thread compares against to drop a stale match.
     */
    private String searchKey;
    /**
     * Filled by the thread in searchUser and cleared on every text change. AddFriendActivity
     * receives it only when it is non-null.
     */
    private List<SearchUserResultBean> boobuzList;
    private View ivClearSwitchView;
    /**
     * Id of the user shown in boobuzLayout, which is opened when that row is tapped.
     */
    private long curUserId;

    /**
     * Switches between the two screen modes. Non-empty text shows the result list, hides the tab
     * area, shrinks the top bar to 50dp and starts both a dynamic search and a local contact
     * lookup. Empty text cancels a queued search, restores the 75dp top bar and shows the tabs
     * again.
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable edit) {
            // Cleared first so that a user list found for earlier text is not handed to
            // AddFriendActivity for the new text.
            boobuzList = null;
            if (!TextUtils.isEmpty(edit.toString())) {
                mClearButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                mSearchResultListView.setVisibility(View.VISIBLE);
                llOtherPartView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
                params.height = Tools.dp2Px(mActivity, 50);
                topLayout.setLayoutParams(params);
                llNearbyTitle.setVisibility(View.GONE);
                search(edit.toString(), true);
                searchLocalUser(searchEdit.getEditableText().toString());
            } else {
                // Removes only a jniSearch that is queued but not yet running. A run already in
                // progress still reports, but fillContents leaves the list alone while the field
                // is empty.
                SynoriaApplication.zorroHandler.removeCallbacks(jniSearch);
                mClearButton.setVisibility(View.GONE);
                if (isShowLocalButton) {
                    localImg.setVisibility(View.VISIBLE);
                }

                progressBar.setVisibility(View.GONE);
                mSearchResultListView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
                params.height = Tools.dp2Px(mActivity, 75);
                topLayout.setLayoutParams(params);
                llOtherPartView.setVisibility(View.VISIBLE);
                llNearbyTitle.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Runs on zorroHandler. It performs the keyword search and the favorite lookup for the current
     * keyword, then hands the results and the has-results flag to mUpdateHandler in a Bundle under
     * "results" and "isHasResults".
     */
    private Runnable jniSearch = new Runnable() {

        @Override
        public void run() {
            // Keeps a copy of the keyword so the code can tell whether search() replaced it while
            // the engine call was running.
            final String tempKey = m_strCurKeyWord;
            final SearchResultItem[] results = CTopWnd.Search(m_strCurKeyWord, m_bDynamicSearch, true, -1);
            mList = OperSDDb.getInstance().searchFavoriteByKey(m_strCurKeyWord);
            final boolean isHasResult = CTopWnd.HasResultInLastSearch();
            // For example, if the user types "ca" and then "caf" quickly, the run for "ca" ends
            // after m_strCurKeyWord has become "caf", so it posts nothing and only the "caf" run
            // fills the list.
            if (tempKey.equals(m_strCurKeyWord)) {
                // Only one result update is pending at a time. A result that arrives while an
                // earlier one is still queued is dropped.
                boolean isHas = mUpdateHandler.hasMessages(MSG_UPDATE_RESULT);
                if (!isHas) {
                    Message msg = new Message();
                    msg.what = MSG_UPDATE_RESULT;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("results", results);
                    bundle.putBoolean("isHasResults", isHasResult);
                    msg.setData(bundle);
                    mUpdateHandler.sendMessage(msg);
                }
            }
        }
    };

    /**
     * Message codes that mUpdateHandler switches on. The handler runs every view change that work
     * on other threads asks for.
     */
    private final int MSG_UPDATE_RESULT = 0;
    private final int SET_NEARBY_TITLE = 2;
    private final int SEARCH_LIST = 3;
    private final int HIDE_PROGRESS = 4;
    private final int SHOW_LOCAL_BUTTON = 5;
    private final int SHOW_BOOBUZ = 6;
    private final int SHOW_LOCAL_BOOBUZ = 7;

    /**
     * Created in a field initializer while the activity is being constructed, so it is bound to
     * the main looper. Views are therefore touched only from here.
     */
    private Handler mUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_RESULT:
                    // When msg.obj is set, the has-results flag is missing from the Bundle, so the
                    // default of true is used. When msg.obj is null, the default is false.
                    Bundle data = msg.getData();
                    // The complementary search (category 2) hands its results in msg.obj, the
                    // keyword search in the Bundle.
                    fillContents(msg.obj != null ? (SearchResultItem[]) msg.obj : (SearchResultItem[]) data.getSerializable("results"),
                            data.getBoolean("isHasResults", msg.obj != null));
                    // Drops the message's reference to the result array once fillContents has
                    // copied it into the list.
                    msg.obj = null;
                    break;
                case SET_NEARBY_TITLE:
                    nearbyTitleTv.setText((String) msg.obj);
                    break;
                // Sent after the local-name switch changes. It reruns the search for the current
                // text, with isSoftKeyShow as the dynamic flag.
                case SEARCH_LIST:
                    search(searchEdit.getText().toString(), isSoftKeyShow);
                    break;
                case HIDE_PROGRESS:
                    progressBar.setVisibility(View.GONE);
                    break;
                case SHOW_LOCAL_BUTTON:
                    localImg.setVisibility(isShowLocalButton ? View.VISIBLE : View.GONE);
                    break;
                // Shows the remote user whose nickname exactly matched the key. The avatar is
                // loaded from its URL when one is present, and otherwise comes from the current
                // theme's typed array.
                case SHOW_BOOBUZ:
                    try {

                        boobuzLayout.setVisibility(View.VISIBLE);
                        SearchUserResultBean bean = (SearchUserResultBean) msg.obj;
                        curUserId = bean.getUserId();
                        nickNameTv.setText(bean.getNickName());
                        if (!TextUtils.isEmpty(bean.getAvatarUrl())) {
                            SynoriaApplication.userBitMapUtils.display(boobuzAvatarImg, bean.getAvatarUrl());
                        } else {
                            TypedArray typeArrayed = ThemeChangeLogic.getViewTyped(SearchActivity.this);
                            boobuzAvatarImg.setImageDrawable(typeArrayed.getDrawable(238));
                            // A TypedArray must be recycled after use, so it is released as soon
                            // as the one drawable has been read.
                            typeArrayed.recycle();
                        }
                    } catch (Exception e) {

                    }
                    break;
                // Same filling as SHOW_BOOBUZ, but for a ContactBean found in the local contact
                // database by searchLocalUser.
                case SHOW_LOCAL_BOOBUZ:
                    try {

                        boobuzLayout.setVisibility(View.VISIBLE);
                        ContactBean bean = (ContactBean) msg.obj;
                        curUserId = bean.getUserId();
                        nickNameTv.setText(bean.getNickName());
                        if (!TextUtils.isEmpty(bean.getAvatarUrl())) {
                            SynoriaApplication.userBitMapUtils.display(boobuzAvatarImg, bean.getAvatarUrl());
                        } else {
                            TypedArray typeArrayed = ThemeChangeLogic.getViewTyped(SearchActivity.this);
                            boobuzAvatarImg.setImageDrawable(typeArrayed.getDrawable(238));
                            typeArrayed.recycle();
                        }
                    } catch (Exception e) {

                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Set when Enter starts a search, so that the keyboard closing afterwards does not make
     * onSizeChanged start the same search a second time. That listener resets it.
     */
    private boolean isClickSearchKey = false;
    /**
     * Handles Enter on key-up only. With text present it runs a non-dynamic search, and in every
     * Enter case it hides the keyboard.
     */
    private View.OnKeyListener searchEditListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            if ((keyCode == KeyEvent.KEYCODE_ENTER)
                    && event.getAction() == KeyEvent.ACTION_UP) {
                if (!TextUtils.isEmpty(searchEdit.getText())) {
                    isClickSearchKey = true;
                    mClearButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    search(searchEdit.getEditableText().toString(), false);
                }
                Tools.hideKeyBoard(searchEdit, mActivity);
                // Consumes only the Enter key-up. Enter key-down and every other key fall through
                // to the default handling by returning false.
                return true;

            }
            return false;
        }
    };

    private View noResultView;
    private TextView noResultTipTv;
    /**
     * Counts the searches that found nothing, once one-character keys and the single-map case are
     * set aside. setShowTipByCount uses it to rotate the tips.
     */
    private int noSearchResultCount;


    private float downY;

    /**
     * Hides the keyboard once a drag moves vertically more than 2dp from where it started. It
     * returns false so the list and scroll view still scroll and receive clicks. It is attached to
     * both of them and exposed through getTounchListener.
     */
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveY = event.getY();
                    float disY = moveY - downY;
                    // For example, if dp2Px turns 2dp into 4px, a drag from y=100 to y=103 keeps
                    // the keyboard open and a drag to y=105 hides it.
                    if (Math.abs(disY) > Tools.dp2Px(mActivity, 2)) {
                        Tools.hideKeyBoard(searchEdit, mActivity);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Routes a tapped result by its m_eItemCategory. Some categories open MoreSearchActivity, some
     * open PlaceNearbyActivity, and the rest are saved to history and then handled by the switch
     * below.
     */
    private AdapterView.OnItemClickListener searchResultClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // the list has a header view, so result positions start at 1
            final SearchResultItem item = searchResultList
                    .get(position - 1);
            // A result in this set of categories opens MoreSearchActivity with its category and
            // the current field text.
            if (item.m_eItemCategory == 501
                    || item.m_eItemCategory == 502
                    || item.m_eItemCategory == 504
                    || item.m_eItemCategory == 505
                    || item.m_eItemCategory == 506
                    || item.m_eItemCategory == 507
                    || item.m_eItemCategory == 508
                    || item.m_eItemCategory == 509
                    || item.m_eItemCategory == 510
                    || item.m_eItemCategory == 551
                    || item.m_eItemCategory == 552
                    || item.m_eItemCategory == 554
                    || item.m_eItemCategory == 555
                    || item.m_eItemCategory == 556
                    || item.m_eItemCategory == 557
                    || item.m_eItemCategory == 558
                    || item.m_eItemCategory == 559
                    || item.m_eItemCategory == 560
                    || item.m_eItemCategory == 512
                    || item.m_eItemCategory == 513
                    || item.m_eItemCategory == 562
                    || item.m_eItemCategory == 563
                    || item.m_eItemCategory == 514
                    || item.m_eItemCategory == 515
                    || item.m_eItemCategory == 516
                    || item.m_eItemCategory == 564
                    || item.m_eItemCategory == 565
                    || item.m_eItemCategory == 566) {
                Intent intent = new Intent(SearchActivity.this, MoreSearchActivity.class);
                intent.putExtra("category", item.m_eItemCategory);
                intent.putExtra("keyWord", searchEdit.getText().toString());
                startActivity(intent);
            } else if (item.m_eItemCategory == 561 || item.m_eItemCategory == 511) {
                Intent intent = new Intent(SearchActivity.this,
                        PlaceNearbyActivity.class);
                InfoBarItem infoBarItem = new InfoBarItem();
                MPoint mPoint = CTopWnd.GetPosition();
                infoBarItem.m_fx = mPoint.x;
                infoBarItem.m_fy = mPoint.y;
                String strTemp = getString(getResources().getIdentifier(
                        "sMore509", "string", getPackageName()));
                infoBarItem.m_strSimpleName = strTemp;
                intent.putExtra("infoItem", infoBarItem);
                startActivity(intent);
            } else {
                // Categories 102, 103 and 104 are kept out of the search history.
                if (item.m_eItemCategory != 102
                        && item.m_eItemCategory != 103
                        && item.m_eItemCategory != 104) {
                    SearchLogic.getInstance().saveHistoryItem(item);
                }
                switch (item.m_eItemCategory) {
                    case 1:
                        // An address with a house number opens SearchChildActivity with the result
                        // index and the item. showTag is 1 when the house block is purely digits
                        // and 2 otherwise.
                        if (item.m_bContainHouseNumber) {
                            if (item.m_bPureDigitHouseBlock) {
                                Intent intent1 = new Intent(SearchActivity.this, SearchChildActivity.class);
                                intent1.putExtra("showTag", 1);
                                intent1.putExtra("bMainSearch", true);
                                intent1.putExtra("position", item.m_nNormalResultIndex);
                                intent1.putExtra("SearchResultItem", item);
                                startActivity(intent1);
                            } else {
                                Intent intent1 = new Intent(SearchActivity.this, SearchChildActivity.class);
                                intent1.putExtra("showTag", 2);
                                intent1.putExtra("bMainSearch", true);
                                intent1.putExtra("position", item.m_nNormalResultIndex);
                                intent1.putExtra("SearchResultItem", item);
                                startActivity(intent1);
                            }
                        } else {
                            // An address without a house number goes straight to
                            // OnClickAddressItem together with the whole result list.
                            OnClickAddressItem(item, searchResultList);
                        }
                        break;
                    case 2:
                        // The complementary search runs on the engine thread. Its results come
                        // back as MSG_UPDATE_RESULT.
                        SynoriaApplication.zorroHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                SearchResultItem[] results = CTopWnd.ComplementarySearch(searchEdit.getText().toString(), false, item.m_nNormalResultIndex, SynoriaApplication.currState == Consts.STATE_DEFAULT);
                                mUpdateHandler.sendMessage(mUpdateHandler.obtainMessage(MSG_UPDATE_RESULT, results));
                            }
                        });
                        break;
                    case 3:
                    case 11:
                        OnClickAddressItem(item, searchResultList);
                        break;
                    case 4:
                        // Opens the POI list page for the result's original POI type.
                        PoiFragmentLogic.getInstance().JumpToPoiListPage(SearchActivity.this, item.m_OrigPoitype, 0, 0);
                        break;
                    case 10:
                        // Opens the brand page, passing the original POI type twice along with the
                        // brand type and the result text.
                        PoiFragmentLogic.getInstance().ClickBrandJump(SearchActivity.this, item.m_OrigPoitype, item.m_OrigPoitype, item.m_brandtype, item.m_strResultText);
                        break;
                    case 103:
                        // Sets the POI type before the shared address path so that
                        // OnClickAddressItem and the converters it calls handle the item as a
                        // travel book.
                        item.m_OrigPoitype = Constant.POI_TYPE_TRAVELBOOK;
                        OnClickAddressItem(item, searchResultList);
                        break;
                    case 104:
                        // Same as above, but the item is marked as a trip.
                        item.m_OrigPoitype = Constant.POI_TYPE_TRIP;
                        OnClickAddressItem(item, searchResultList);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        // Hides the keyboard 500 ms after any page other than the first is selected. The delay is
        // posted on mUpdateHandler.
        @Override
        public void onPageSelected(int position) {
            if (position != 0) {
                mUpdateHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Tools.hideKeyBoard(searchEdit, mActivity);
                    }
                }, 500);
            }
        }
    };
    View ivclearSwitchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters here. Intent data must be read before fillTabLayout needs showPos,
        // views must exist before initListener attaches to them, and both text watchers must be in
        // place before the prefilled key is set at the end.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_search_layout);
        mActivity = this;
        mInflater = getLayoutInflater();
        getIntentData();
        initView();
        initListener();
        fillTabLayout();
        // On zorroHandler, this reads the current position and the local-button flag, makes the
        // position the search centre and current admin area, and builds the "search around" title
        // from the centre name. Both results go to mUpdateHandler.
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                MPoint point = CTopWnd.GetPosition();
                isShowLocalButton = CTopWnd.IsShowLocalAddressBtn();
                mUpdateHandler.sendEmptyMessage(SHOW_LOCAL_BUTTON);
                CTopWnd.SetSearchCenter(point.x, point.y);
                CTopWnd.SetCurAdmin(point.x, point.y);
                String centerTitle = Tools.formateString(com.dorlanor.R.string.sSearchAroundxxx,
                        new String[]{CTopWnd.GetSearchCenterName()});
                mUpdateHandler.sendMessage(mUpdateHandler.obtainMessage(
                        SET_NEARBY_TITLE, centerTitle));
            }
        });

        // When the screen opens on a tab other than the first, the title takes focus so that the
        // search field does not.
        if (showPos != 0) {
            nearbyTitleTv.setFocusable(true);
            nearbyTitleTv.setFocusableInTouchMode(true);
            // take focus away from the search field when opening on another tab
            nearbyTitleTv.requestFocus();
        }

        // Setting the text fires both watchers, so a key passed in the intent starts a dynamic
        // search and a contact lookup straight away.
        if (!TextUtils.isEmpty(searchKey)) {
            searchEdit.setText(searchKey);
        }


    }


    /**
     * Closes the screen when an event posted on the EventBus asks for it. Registration happens in
     * onCreate and ends in onDestroy.
     */
    @Subscribe
    public void onEventMainThread(SearchResultClickEvent bean) {
        if (bean != null) {
            if (bean.isFinish()) {
                finish();
            }
        }
    }

    /**
     * Refreshes the local-switch icon from the saved setting and clears isjump. It then writes
     * back the position recorded in onPause, undoing any change made while another screen was in
     * front, and resets the engine's search state on zorroHandler.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (SettingUtil.getInstance().getShowLocalNameState()) {
            localImg.setImageResource(com.dorlanor.R.drawable.icon_local_switch_on);
        } else {
            localImg.setImageResource(com.dorlanor.R.drawable.icon_local_switch_off);
        }

        isjump = false;
        if (mPoint != null) {
            CTopWnd.SetPosition(mPoint.x, mPoint.y);
        }
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.ResetSearchState();
            }
        });
    }

    /**
     * Marks the screen as left, so the layout change from the keyboard closing is ignored. It also
     * records the engine position for onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isjump = true;
        mPoint = CTopWnd.GetPosition();
        Tools.hideKeyBoard(searchEdit, mActivity);

    }

    /**
     * Drops any pending result message and any queued jniSearch and stops the engine search. This
     * keeps late results from reaching a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mUpdateHandler.removeMessages(MSG_UPDATE_RESULT);
        SynoriaApplication.zorroHandler.removeCallbacks(jniSearch);
        CTopWnd.StopSearch();
        if (listFragments != null && listFragments.size() > 0) {
            listFragments.clear();
            listFragments = null;
        }

    }

    private void getIntentData() {
        Intent turnIntent = getIntent();
        showPos = turnIntent.getIntExtra("showPos", 0);
        searchKey = turnIntent.getStringExtra("key");

    }

    /**
     * Finds the views and attaches the listeners that depend on them. The non-selectable header is
     * added before setAdapter, as ListView requires, and it shifts every result position by one.
     */
    private void initView() {
        findViewById(R.id.scrollview).setOnTouchListener(listTouchListener);
        topLayout = findViewById(com.dorlanor.R.id.top_layout);
        llOtherPartView = findViewById(R.id.ll_other_part_view);
        mSearchResultListView = (ListView) findViewById(R.id.search_result_listView);
        ivclearSwitchView = findViewById(com.dorlanor.R.id.iv_clear_switch_view);


        mSearchResultListView.addHeaderView(initNoResultView(), null, false);
        // Starts out with searchResultList, which is still null at this point. fillContents later
        // replaces both the list and the adapter.
        mResultAdapter = new SearchResultsAdapter(this, searchResultList,
                isDayNight);
        mSearchResultListView.setAdapter(mResultAdapter);

        mClearButton = (ImageView) findViewById(com.dorlanor.R.id.ivclearbutton);
        localImg = (ImageView) findViewById(com.dorlanor.R.id.local_img);
        searchEdit = (EditText) findViewById(com.dorlanor.R.id.search_edit);
        // In map-centre mode the hint asks for a location instead of a search term.
        if (SynoriaApplication.currState == Consts.STATE_MAP_CENTER) {
            searchEdit.setHint(getString(com.dorlanor.R.string.sSetLocationTip));
        }

        // Single-line text, shown in capitals, with the keyboard's suggestions turned off.
        searchEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        backBtn = findViewById(com.dorlanor.R.id.btnBack);
        progressBar = findViewById(com.dorlanor.R.id.progress_img);
        llNearbyTitle = findViewById(com.dorlanor.R.id.ll_nearby_title);
        nearbyTitleTv = (TextView) findViewById(com.dorlanor.R.id.nearby_title);
        slidingTabTrip = (PagerSlidingTabStrip) findViewById(R.id.sliding_tab_strip);
        slidingTabTrip.setOnPageChangeListener(pageChangeListener);
        tabLayoutContainer = (LinearLayout) findViewById(com.dorlanor.R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.search_viewpager);
        // With a limit of 5, all five tab fragments stay alive while the user switches pages.
        viewPager.setOffscreenPageLimit(5);

        CustomRelativeLayout searchLayout = (CustomRelativeLayout) findViewById(R.id.cus_rel_layout);


        // A second watcher on the same field. It hides the user row and the favorite box on every
        // change until new results fill them, and it shows the search icon only while the field is
        // empty.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                boobuzLayout.setVisibility(View.GONE);
                favoriteLayout.setVisibility(View.GONE);
                if (charSequence.length() != 0) {
                    searchBtn.setVisibility(View.GONE);
                } else {
                    searchBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        // Guesses the keyboard's state from the layout's height. A height that grows from a
        // non-zero value, such as 1200 to 1800, means the keyboard closed, and the current text is
        // then searched without the dynamic flag unless Enter has already searched it. Any other
        // change marks the keyboard as shown.
        searchLayout.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {

            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                if (!isjump) {
                    if (oldh != 0 && oldh < h) {
                        isSoftKeyShow = false;
                        if (!TextUtils.isEmpty(searchEdit.getText())) {
                            if (!isClickSearchKey) {
                                mClearButton.setVisibility(View.GONE);
                                progressBar.setVisibility(View.VISIBLE);
                                if (isShowLocalButton) {
                                    localImg.setVisibility(View.VISIBLE);
                                }
                                search(searchEdit.getEditableText().toString(), false);
                            } else {
                                isClickSearchKey = false;
                            }

                        }
                    } else {
                        isSoftKeyShow = true;
                    }
                } else {
                    isjump = false;
                }
            }
        });


        searchBtn = findViewById(com.dorlanor.R.id.left_image);
        searchBtn.setOnClickListener(this);

        // When the keyboard's editor action arrives with action id 3 and text present, this hides
        // the keyboard and looks the text up as a remote user name. It returns false so the
        // editor's default handling still runs.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == 3 && !TextUtils.isEmpty(searchEdit.getText())) {
                    Tools.hideKeyBoard(searchEdit, SearchActivity.this);
                    final String key = searchEdit.getText().toString();
                    searchUser(key);
                }
                return false;
            }
        });

        boobuzLayout = findViewById(R.id.layout_boobuz);
        boobuzAvatarImg = (ImageView) findViewById(R.id.imageview_avart);
        nickNameTv = (TextView) findViewById(R.id.textview_boobuz_search);
        favoriteLayout = findViewById(R.id.layout_favorite);
        favoriteListView = (ListView) findViewById(R.id.listview_favirate);
        // The user row and the favorite box share one layout, so each gets its own heading text.
        favoriteMoreTv = (TextView) favoriteLayout.findViewById(R.id.textview_view_more);
        ((TextView) boobuzLayout.findViewById(R.id.textview_search)).setText(com.dorlanor.R.string.sBoobuzNickName);
        ((TextView) favoriteLayout.findViewById(R.id.textview_search)).setText(com.dorlanor.R.string.sFavourite);

        findViewById(R.id.layout_more_favorite).setOnClickListener(this);
        findViewById(R.id.layout_more_boobuz).setOnClickListener(this);
        findViewById(R.id.layout_boobuz_content).setOnClickListener(this);

    }

    /**
     * Inflates the list header and keeps references to the part fillContents shows or hides and to
     * the text that setNoRestTipText fills.
     */
    private View initNoResultView() {
        View noSearchResultView = getLayoutInflater().inflate(R.layout.no_search_result_view, null);
        noResultView = noSearchResultView.findViewById(R.id.ll_no_result_view);
        noResultTipTv = (TextView) noSearchResultView.findViewById(R.id.no_search_result_tip_tv);
        return noSearchResultView;
    }

    private void initListener() {
        mSearchResultListView.setOnItemClickListener(searchResultClickListener);
        mSearchResultListView.setOnTouchListener(listTouchListener);
        searchEdit.addTextChangedListener(searchTextWatcher);
        searchEdit.setOnKeyListener(searchEditListener);
        mClearButton.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        localImg.setOnClickListener(this);
    }

    /**
     * Builds the five tab fragments, one icon set chosen by DateUtils.isDayNight, and five title
     * strings. The icon and string arrays are indexed in step with listFragments, so all three
     * must keep the same order and length.
     */
    private void fillTabLayout() {
        listFragments = new ArrayList<Fragment>();
        historyFragment = new HistoryFragment();
        listFragments.add(historyFragment);
        listFragments.add(new FavoriteFragment());
        listFragments.add(new NearbyPlaceFragment());
        listFragments.add(new NearbyBrandFragment());
        listFragments.add(new SecurityFragment());
        int[] imgIds = null;
        if (DateUtils.isDayNight()) {
            imgIds = new int[]{com.dorlanor.R.drawable.search_selector_recent,
                    com.dorlanor.R.drawable.search_selector_favorite,
                    R.drawable.search_selector_placenearby,
                    R.drawable.search_selector_brand_nearby,
                    R.drawable.search_selector_security_nearby};

        } else {
            imgIds = new int[]{com.dorlanor.R.drawable.search_selector_recent_night,
                    com.dorlanor.R.drawable.search_selector_favorite_night,
                    R.drawable.search_selector_placenearby_night,
                    R.drawable.search_selector_brand_nearby_night,
                    R.drawable.search_selector_security_nearby_night};

        }
        int[] strIds = new int[]{com.dorlanor.R.string.sSearchRecent,
                com.dorlanor.R.string.sSearchFavorite, com.dorlanor.R.string.sSearchPlace,
                com.dorlanor.R.string.sSearchBrand, com.dorlanor.R.string.sSecurity};
        int size = listFragments.size();
        for (int i = 0; i < size; i++) {
            View view = mInflater.inflate(com.dorlanor.R.layout.nearby_tab_title_item, null);
            // In portrait each tab gets the screen width divided by portraitNumber, for example
            // 1080 / 5 = 216 px. In landscape with fewer than eight tabs no width is set here.
            if (size >= portraitNumber && !isLandspace()) {
                view.setLayoutParams(new LinearLayout.LayoutParams(Tools.getScreenWidth(mActivity) / portraitNumber, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            if (size >= landspaceNumber && isLandspace()) {
                view.setLayoutParams(new LinearLayout.LayoutParams(Tools.getScreenWidth(mActivity) / landspaceNumber, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            TextView tabName = (TextView) view.findViewById(com.dorlanor.R.id.tab_name);
            ImageView tabImg = (ImageView) view.findViewById(com.dorlanor.R.id.tab_img);
            // A zero string id leaves that tab without a title.
            if (strIds[i] != 0) {
                tabName.setText(strIds[i]);
            }
            tabImg.setImageResource(imgIds[i]);
            tabLayoutContainer.addView(view);
        }
        slidTabAdapter = new PagerSlidingTabAdapter(
                getSupportFragmentManager(), listFragments);
        viewPager.setAdapter(slidTabAdapter);
        slidingTabTrip.setViewPager(viewPager);
        // Opens the page requested through the intent, scrolling to it smoothly.
        viewPager.setCurrentItem(showPos, true);
    }

    public boolean isLandspace() {
        Configuration mConfiguration = getResources().getConfiguration();
        return mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        lp.width = display.getWidth();
        getWindow().setAttributes(lp);

        int size = tabLayoutContainer.getChildCount();
        for (int i = 0; i < size; i++) {
            if (size >= portraitNumber && !isLandspace()) {
                tabLayoutContainer.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(Tools.getScreenWidth(mActivity) / portraitNumber, LinearLayout.LayoutParams.MATCH_PARENT));
            } else if (size >= landspaceNumber && isLandspace()) {
                tabLayoutContainer.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(Tools.getScreenWidth(mActivity) / landspaceNumber, LinearLayout.LayoutParams.MATCH_PARENT));
            } else {
                tabLayoutContainer.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * Handles the buttons and rows registered in initView and initListener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.dorlanor.R.id.btnBack:
                // Cancels both the queued search and the engine search before closing, so that no
                // result is delivered afterwards.
                SynoriaApplication.zorroHandler.removeCallbacks(jniSearch);
                CTopWnd.StopSearch();
                finish();
                break;
            case com.dorlanor.R.id.ivclearbutton:
                // Clearing the text runs the empty-text branch of both watchers, which brings the
                // tab area back.
                searchEdit.setText("");
                Tools.showSoftInput(searchEdit, this);
                break;
            case com.dorlanor.R.id.left_image:
                searchEdit.requestFocus();
                Tools.showSoftInput(searchEdit, mActivity);
                break;
            // Flips the saved local-name setting and its icon, then sets the engine preference on
            // zorroHandler. If the field has text, the search reruns through SEARCH_LIST;
            // otherwise the progress indicator is hidden.
            case com.dorlanor.R.id.local_img:
                if (!TextUtils.isEmpty(searchEdit.getText())) {
                    progressBar.setVisibility(View.VISIBLE);
                    mClearButton.setVisibility(View.GONE);
                    if (isShowLocalButton) {
                        localImg.setVisibility(View.VISIBLE);
                    }
                }

                if (SettingUtil.getInstance().getShowLocalNameState()) {
                    SettingUtil.getInstance().saveShowLocalNameState(false);
                    localImg.setImageResource(com.dorlanor.R.drawable.icon_local_switch_off);
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.setPrefValue(4, 0, false);
                            if (!TextUtils.isEmpty(searchEdit.getText())) {
                                mUpdateHandler.sendEmptyMessage(SEARCH_LIST);
                            } else {
                                mUpdateHandler.sendEmptyMessage(HIDE_PROGRESS);
                            }
                        }
                    });
                } else {
                    SettingUtil.getInstance().saveShowLocalNameState(true);
                    localImg.setImageResource(com.dorlanor.R.drawable.icon_local_switch_on);
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.setPrefValue(4, 1, false);
                            if (!TextUtils.isEmpty(searchEdit.getText())) {
                                mUpdateHandler.sendEmptyMessage(SEARCH_LIST);
                            } else {
                                mUpdateHandler.sendEmptyMessage(HIDE_PROGRESS);
                            }
                        }
                    });
                }
                break;
            case R.id.layout_more_boobuz:
                Intent intent = new Intent(this, AddFriendActivity.class);
                // Passes the trimmed key, and also the user list when searchUser has filled one
                // for the current text.
                intent.putExtra("key", searchEdit.getText().toString().trim());
                if (boobuzList != null) {
                    intent.putExtra("list", (Serializable) boobuzList);
                }
                startActivity(intent);
                break;
            case R.id.layout_boobuz_content:
                // Opens the contact page for the user currently shown in the row.
                ContactLogic.getInstance().jump2contactInfoPage(this, curUserId, null, null, 0);
                break;
            case R.id.layout_more_favorite:
                // Opens the full favorite results for the current text.
                intent = new Intent(this, MoreSearchActivity.class);
                intent.putExtra("bFavorite", true);
                intent.putExtra("keyWord", searchEdit.getText().toString());
                startActivity(intent);
                break;
        }
    }

    /**
     * Empties the shown list and stops any running engine search. It then stores the trimmed
     * keyword, so "  cafe " becomes "cafe", along with the flag. The old queued jniSearch is
     * replaced by a new post, so at most one search waits for the latest keyword.
     */
    private void search(String keyword, boolean bDynamicSearch) {
        if (searchResultList != null) {
            searchResultList.clear();
            if (mResultAdapter != null) {
                mResultAdapter.notifyDataSetChanged();
            }
        }
        CTopWnd.StopSearch();
        m_strCurKeyWord = keyword.trim();
        m_bDynamicSearch = bDynamicSearch;
        SynoriaApplication.zorroHandler.removeCallbacks(jniSearch);
        SynoriaApplication.zorroHandler.post(jniSearch);
    }

    private HistoryFragment historyFragment;

    /**
     * Turns one result into a one-entry info list and opens the full POI view for it. The trip id
     * is copied only when the item is not a travel book.
     */
    public void jumpToMap(SearchResultItem item, boolean isTravelBook) {

        List<InfoBarItem> infoBarItems = new LinkedList<InfoBarItem>();
        InfoBarItem infoBarItem = PoiLogic.getInstance().searchResult2Inforbar(item, 0, "");
        if (!isTravelBook) {
            infoBarItem.m_lTripId = item.m_lTripId;
        }
        infoBarItems.add(infoBarItem);
        SearchLogic.getInstance().clickItemShowFullPoiInfo(this, infoBarItems, infoBarItem, 1, 0);
    }

    /**
     * Runs on the main thread from MSG_UPDATE_RESULT and changes the list only while the field has
     * text. Results replace the list and adapter, and a false has-results flag still shows the
     * no-result header with a tip. Null or empty results put an empty list into the existing
     * adapter. The favorite box then follows mList.
     */
    private void fillContents(final SearchResultItem[] contents, boolean isHasResults) {
        if (searchEdit != null) {
            if (!TextUtils.isEmpty(searchEdit.getText())) {
                if (contents != null && contents.length > 0) {
                    searchResultList = new ArrayList<SearchResultItem>(
                            Arrays.asList(contents));
                    mResultAdapter = new SearchResultsAdapter(mActivity,
                            searchResultList, isDayNight);
                    mSearchResultListView.setAdapter(mResultAdapter);
                    if (isHasResults) {
                        noResultView.setVisibility(View.GONE);
                    } else {
                        noResultView.setVisibility(View.VISIBLE);
                        setNoRestTipText(searchEdit.getText().toString());
                    }
                } else {
                    setNoRestTipText(searchEdit.getText().toString());
                    noResultView.setVisibility(View.VISIBLE);
                    searchResultList = new ArrayList<SearchResultItem>();
                    mResultAdapter.setData(searchResultList);
                }
                mClearButton.setVisibility(View.VISIBLE);
            }
            if (isShowLocalButton) {
                localImg.setVisibility(View.VISIBLE);
            }

            progressBar.setVisibility(View.GONE);
        }

        if (mList != null && mList.size() > 0) {
            favoriteLayout.setVisibility(View.VISIBLE);
            FavoriteAdapter mAdapter = new FavoriteAdapter(this, mList);
            mAdapter.setHighKey(searchEdit.getText().toString());
            mAdapter.setDisplayCount(6);
            favoriteListView.setAdapter(mAdapter);
            favoriteMoreTv.setVisibility(View.VISIBLE);
            // Shows at most six favorites. Six or more reads "view more", exactly one reads "1
            // result", and three, for example, uses the sMoreResults format with 3.
            if (mList.size() >= 6) {
                favoriteMoreTv.setText(com.dorlanor.R.string.sViewMore);
            } else if (mList.size() == 1) {
                favoriteMoreTv.setText(com.dorlanor.R.string.s1Result);
            } else {
                favoriteMoreTv.setText(String.format(getString(com.dorlanor.R.string.sMoreResults), mList.size()));
            }
        } else {
            favoriteLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A one-character key, or having exactly one downloaded map, always gets the first tip. Any
     * other miss increases the counter and rotates through the remaining tips.
     */
    private void setNoRestTipText(String editStr) {
        if (editStr.length() == 1) {
            noResultTipTv.setText(com.dorlanor.R.string.sSearchTip1);
        } else {
            if (Tools.GetDownloadedMaplist().size() == 1) {
                noResultTipTv.setText(com.dorlanor.R.string.sSearchTip1);
            } else {
                noSearchResultCount++;
                setShowTipByCount(noSearchResultCount);
            }
        }
    }

    private void setShowTipByCount(int noResultCount) {
        // The tip follows the counter modulo 5: a count of 1 gives Tip2, 4 gives Tip5, 5 gives
        // Tip6, and 6 wraps back to Tip2.
        int tip = noResultCount % 5;
        switch (tip) {
            case 0:
                noResultTipTv.setText(com.dorlanor.R.string.sSearchTip6);
                break;
            case 1:
                noResultTipTv.setText(com.dorlanor.R.string.sSearchTip2);
                break;
            case 2:
                noResultTipTv.setText(com.dorlanor.R.string.sSearchTip3);
                break;
            case 3:
                noResultTipTv.setText(com.dorlanor.R.string.sSearchTip4);
                break;
            case 4:
                noResultTipTv.setText(com.dorlanor.R.string.sSearchTip5);
                break;
            default:
                break;
        }
    }


    public EditText getSearchEdit() {
        return searchEdit;
    }

    public View.OnTouchListener getTounchListener() {
        return listTouchListener;
    }

    /**
     * Acts on a chosen address according to SynoriaApplication.currState. The default state opens
     * MapActivity, while the other states pass the place to the flow that opened this screen and
     * then close it. When a permission check fails, a toast is shown and the screen stays open.
     */
    private void OnClickAddressItem(SearchResultItem item, List<SearchResultItem> resultList) {
        switch (SynoriaApplication.currState) {
            case Consts.STATE_DEFAULT:
                // Clears an existing map stack first, so that MapActivity opens fresh with the
                // search result.
                if (ActivityUtils.isExist2Map()) {
                    ActivityUtils.clearMap2Map();
                }
                Intent turnIntent = new Intent(mActivity, MapActivity.class);
                turnIntent.setAction("search_result");
                List<InfoBarItem> infoList = null;
                InfoBarItem infoItem = null;
                // Only a category 1 result with a non-zero POI id sends the whole trimmed result
                // list to the map. Every other result sends a list holding just itself.
                if (item.m_eItemCategory == 1 && item.m_poiId != 0) {
                    infoList = PoiLogic.getInstance().searchResult2InforbarList(SearchLogic.getInstance().getTrimList(resultList), 0, "");
                    infoItem = PoiLogic.getInstance().searchResult2Inforbar(item, 0, "");
                } else {
                    infoList = new ArrayList<InfoBarItem>();
                    infoItem = PoiLogic.getInstance().searchResult2Inforbar(item, 0, "");
                    infoList.add(infoItem);
                }
                turnIntent.putExtra("InfoBarItem", infoItem);
                turnIntent.putExtra("InfoBarList", (Serializable) infoList);
                turnIntent.putExtra("poitypeName", searchEdit.getText().toString());
                turnIntent.putExtra("mode", 1);
                turnIntent.putExtra("poiHighLight", 1);
                startActivity(turnIntent);
                break;
            case Consts.STATE_ROUTEPLAN:
                RouteBean routeBean = new RouteBean();
                routeBean.setX(item.m_fx);
                routeBean.setY(item.m_fy);
                routeBean.setName(item.m_strResultText);
                routeBean.setPoiId(item.m_poiId);
                // Adds the place as a route point and returns to route planning.
                RouteLogic.getInstance().add(routeBean);
                finish();
                break;
            case Consts.STATE_CREATETRIP:
                // Places that may not be added to a trip stop here with a toast, and the screen
                // stays open.
                if (!Constant.isAllowAddToTrip(item.m_poiId, item.m_OrigPoitype)) {
                    Tools.showToast(com.dorlanor.R.string.sCanNotAddTrip);
                    return;
                }
                TripDetailBean tripDetail = new TripDetailBean();
                tripDetail.setPointx(item.m_fx);
                tripDetail.setPointy(item.m_fy);
                tripDetail.setM_PoiId(item.m_poiId);
                tripDetail.setM_OrigPoitype(item.m_OrigPoitype);

                tripDetail.setM_poiRecommendedType(item.m_poiRecommendedType);
                tripDetail.setM_poiSponsorType(item.m_poiSponsorType);

                tripDetail.setName(item.m_strResultText);
                tripDetail.setSimpleName(item.m_strSimpleName);
                tripDetail.setM_nPackageId(item.m_nPackageId);
                tripDetail.setM_sZipFullPath(item.m_sZipFullPath);
                TripLogic.getInstance().addTravel(tripDetail);

                finish();
                break;
            case Consts.STATE_ADDFAV:
                if (!Constant.isAllowSetCommAddr(item.m_poiId, item.m_OrigPoitype)) {
                    Tools.showToast(com.dorlanor.R.string.sCanNotSetCommAddr);
                    return;
                }
                // The state is reset to default before the address is saved, so later searches
                // behave normally.
                SynoriaApplication.currState = Consts.STATE_DEFAULT;
                CommUseAddrBean commUseBean = new CommUseAddrBean();
                commUseBean.setPointx(item.m_fx);
                commUseBean.setPointy(item.m_fy);
                commUseBean.setRecordTime(DateUtils.getCurrTime());
                commUseBean.setsPlaceName(item.m_strResultText);
                commUseBean.setM_PoiId(item.m_poiId);
                commUseBean.setM_OrigPoitype(item.m_OrigPoitype);
                commUseBean.setM_poiRecommendedType(item.m_poiRecommendedType);
                commUseBean.setM_poiSponsorType(item.m_poiSponsorType);
                commUseBean.setSimpleName(item.m_strSimpleName);
                commUseBean.setM_nPackageId(item.m_nPackageId);
                commUseBean.setM_nSmallPicId(item.m_lSmallPicId);
                commUseBean.setM_sZipFullPath(item.m_sZipFullPath);
                CommonUseAddrLogic.getInstance().add(commUseBean);
                closeSpecial();

                break;
            case Consts.STATE_OWNPLACE:
                if (!Constant.isAllowOwnByUser(item.m_poiId, item.m_OrigPoitype)) {
                    Tools.showToast(com.dorlanor.R.string.sCanNotOwnByUser);
                    return;
                }
                // Passes the place, converted to an InfoBarItem, to OwnPlaceLogic's change
                // notification.
                OwnPlaceLogic.getInstance().notifyChange(PoiLogic.getInstance().searchResult2Inforbar(item, 0, ""));
                closeSpecial();
                break;
            case Consts.STATE_ADDEXPERIENCE:
                SelectPosBean selectPosBean = new SelectPosBean();
                selectPosBean.setX(item.m_fx);
                selectPosBean.setY(item.m_fy);
                selectPosBean.setName(item.m_strResultText);
                selectPosBean.setPoiId(item.m_poiId);
                selectPosBean.setPoiType(item.m_OrigPoitype);
                // The selected position is passed back to whoever is listening by posting it on
                // the EventBus.
                EventBus.getDefault().post(selectPosBean);
                finish();
                ActivityUtils.closeSpecial();
                break;
            case Consts.STATE_MAP_CENTER:
                // Moves the map centre to the item through MapCenterLogic, a change event and
                // CTopWnd.SetPosition, then closes the screen.
                MapCenterLogic.getInstance().notifyChange(SearchLogic.getInstance().conve2Mpoint(item));
                closeSpecial();
                Tools.sendChangeMapCenterEvent(item.m_fx, item.m_fy, true);
                CTopWnd.SetPosition(item.m_fx, item.m_fy);
                finish();
                break;
            case Consts.STATE_SEND_LOCATION:
                InfoBarItem infoBarItem = new InfoBarItem();
                // A result without a POI id carries its own coordinates and names. A result with a
                // POI id sends only that id.
                if (item.m_poiId == 0) {
                    infoBarItem.m_nPoiId = item.m_poiId;
                    infoBarItem.m_OrigPoitype = item.m_OrigPoitype;
                    infoBarItem.m_strSimpleName = item.m_strSimpleName;
                    infoBarItem.m_strResultText = item.m_strResultText;
                    infoBarItem.m_fx = item.m_fx;
                    infoBarItem.m_fy = item.m_fy;
                } else {
                    infoBarItem.m_nPoiId = item.m_poiId;
                }
                ChatUtils.getSendLocationJson(this, infoBarItem);
                finish();
                ActivityUtils.closeSpecial();
                break;
            case Consts.STATE_SHOW_RECOMMEND_POI:
                finish();
                ActivityUtils.closeSpecial();
                InfoBarItem showInfo = PoiLogic.getInstance().searchResult2Inforbar(item, 0, "");
                // Closes the screen first and then posts the converted place on the EventBus for
                // the recommendation view.
                EventBus.getDefault().post(showInfo);
                break;
            default:
                break;
        }
    }

    @Override
    public void landscape() {
        super.landscape();
    }

    @Override
    public void portrait() {
        super.portrait();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SynoriaApplication.zorroHandler.removeCallbacks(jniSearch);
            CTopWnd.StopSearch();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Searches local contacts on a new thread and reports the first contact whose nickname equals
     * the key, ignoring case, so "Ann" matches "ann". The result is sent only if the field still
     * holds that key, and the loop stops at the first match either way.
     */
    private void searchLocalUser(final String key) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ContactBean> list = ContactOperDb.getInstance().searchContactByKey(key);
                if (list == null || list.size() == 0) {
                    return;
                }
                for (int i = 0; i < list.size(); i++) {
                    ContactBean bean = list.get(i);
                    if (bean.getNickName() != null
                            && bean.getNickName().toLowerCase().equals(key.toLowerCase())) {
                        if (TextUtils.equals(key, searchEdit.getText().toString())) {
                            Message message = mUpdateHandler.obtainMessage();
                            message.what = SHOW_LOCAL_BOOBUZ;
                            message.obj = bean;
                            mUpdateHandler.sendMessage(message);
                        }
                        break;
                    }
                }

            }
        }).start();
    }

    /**
     * Written by onSizeChanged and true while the keyboard is taken to be open. SEARCH_LIST uses
     * it as the dynamic-search flag.
     */
    boolean isSoftKeyShow;

    /**
     * Looks the key up as a remote user name. It returns at once if the user row is already
     * showing, for example from a local contact match.
     */
    private void searchUser(final String key) {
        if (boobuzLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        // Recording the key lets the thread below discard its match if a newer lookup has started
        // in the meantime.
        searchKey = key;

        new Thread() {
            @Override
            public void run() {
                try {
                    // Returns without a result when XMPP is not connected or the connection check
                    // throws.
                    if (!XmppTools.isConnected()) {
                        return;
                    }
                } catch (XMPPException e) {
                    return;
                }
                boobuzList = ContactLogic.getInstance().searchUsers(key);
                if (boobuzList == null || boobuzList.size() == 0) {
                    return;
                }
                // Sends only the first exact nickname match, ignoring case, and only when
                // searchKey still equals this call's key.
                for (int i = 0; i < boobuzList.size(); i++) {
                    SearchUserResultBean bean = boobuzList.get(i);
                    if (bean.getNickName() != null
                            && bean.getNickName().toLowerCase().equals(key.toLowerCase())) {
                        if (TextUtils.equals(key, searchKey)) {
                            Message message = mUpdateHandler.obtainMessage();
                            message.what = SHOW_BOOBUZ;
                            message.obj = bean;
                            mUpdateHandler.sendMessage(message);
                        }
                        break;
                    }
                }
            }
        }.start();
    }
}
