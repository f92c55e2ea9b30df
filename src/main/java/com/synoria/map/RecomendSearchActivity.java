/*
 * Runs a keyword search over recommended places for the categories passed in the launching Intent,
 * and shows the results in one of three panels: a history list built from stored records, an
 * inline grouped result list, or a RecommendSearchFragment with filter, sort and map controls.
 * searchMode picks which panel typed text feeds, and jumpMode keeps the launch mode so clearing
 * the text can restore it. CTopWnd calls are posted to SynoriaApplication.zorroHandler, and their
 * results come back to the UI as messages on mHandler. For category 3 a FilterConditionBean
 * holding check-in and check-out dates and guest counts is kept in step with FilterOperDb, with
 * the pickers launched from this screen and with FilterChangeBean events from the EventBus
 * registration that lives from onCreate to onDestroy.
 */
package com.synoria.map;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.db.FilterOperDb;
import com.synoria.db.shareSDDB.OperSDDb;
import com.synoria.jnibean.AdminInfo;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.adapters.CommonSearchAdapter;
import com.synoria.map.bean.AdressHistoryRecordBean;
import com.synoria.map.bean.BaseSearchItem;
import com.common.db.shareDb.bean.DBFilterBean;
import com.synoria.map.bean.FilterChangeBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.HotelPeopleSetBean;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.map.fragments.RecommendSearchFragment;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.dorlanor.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class RecomendSearchActivity extends BaseFragmentActivity implements View.OnClickListener{
    private TextView titleText;
    private View mClearButton;
    private View noResultView;
    private Context mContext;
    private TypedArray typedArray;
    private int bottom;
    private EditText searchEditText;
    /**
     * Keyword of the inline search now running; SEARCH_DATA results whose key differs from it are
     * dropped, and it is set to null when the box is emptied.
     */
    private String searchKeyWord;
    private CommonSearchAdapter mAdapter;
    private AdminInfo[] adminInfos;
    private List<Integer> categoryList;
    /**
     * Backing list of the inline result adapter; it is only cleared and refilled in place on the
     * UI thread, never reassigned.
     */
    private List<RecommendPOIBean> searchList = new ArrayList<>();
    public String centerName;
    public MPoint mPoint;
    public MPoint mapCenterPoint;
    private View searchResultLayout;
    private View dataBaseLayout;
    private ListView dataBaseListView;
    private View progressBar;
    private ListView searchResultList;
    private View filterLayout;
    private View fragmentLayout;
    private int category;
    private View filterBtn;
    private View sortBtn;
    private View mapBtn;
    private PopupWindow sortPopWindow;
    /**
     * Keyword handed to the fragment, taken from the Intent at launch and then from each non-empty
     * edit.
     */
    private String keyWord;
    private RecommendSearchFragment recommendFragment;
    /**
     * Filter state shared with the fragment and the filter pages; for category 3 it is rebuilt by
     * initFilterCondition, and the date, people and event handlers dereference it, so it must be
     * set before they run.
     */
    private FilterConditionBean filterBean;
    private View datePeopleFilterView;//date people filter
    private TextView checkInTv;
    private TextView checkOutTv;
    private TextView adultTv;
    private TextView childTv;
    private int cityId;
    public View halfTransparentView;
    private TextView popTv;
    private TextView discountTv;
    private TextView priceHighTv;
    private TextView priceLowTv;
    private TextView starTv;
    private TextView rankTv;
    private TextView nameTv;
    private TextView nearbyTv;
    /**
     * Index of the selected sort row in the popup (0 to 7), the same index getTextViewByPosition
     * and sort use; it starts at 0.
     */
    private int preSortPosition;
    /**
     * Set when the map button is tapped so that onResume, on return, can refresh the position and
     * switch to the nearby sort.
     */
    private boolean bClickMap = false;
    private View clearButton;
    private ImageView localImg;
    private boolean isShowLocalButton;
    private View searchBtn;
    /**
     * Launch value of searchMode, restored whenever the box is cleared so that a visit to mode 3
     * does not stick.
     */
    private int jumpMode =0;
    /**
     * 1 and 2 come from the Intent; 3 is set by showFragmentData and routes later edits to the
     * fragment, and any other value uses the inline search.
     */
    private int searchMode =0;
    /**
     * Filled on zorroHandler by showDataBaseData and read on the UI thread by GET_FAVORITE, which
     * is only sent after the list is filled.
     */
    private List<RecommendPOIBean> favoriteList = new LinkedList<>();
    private float downY;
    /**
     * Hides the keyboard once a touch on a list moves more than 2 dp up or down from where it went
     * down; returning false leaves scrolling to the list.
     */
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveY = event.getY();
                    float disY = moveY - downY;
                    // With a density of 2 the threshold is 4 px, so a touch down at y=100 that
                    // moves to y=105 hides the keyboard and one that moves to y=103 does not.
                    if (Math.abs(disY) > Tools.dp2Px(RecomendSearchActivity.this,2)){
                        Tools.hideKeyBoard(searchEditText,RecomendSearchActivity.this);

                    }
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            return false;
        }
    };
    /**
     * Request codes for the people picker, the calendar and the category filter pages, told apart
     * in onActivityResult.
     */
    private final int REQUEST_HOTEL_CODE = 1111;
    private final int SET_DATE = 2222;
    private final int FILTER_PAGE = 3333;

    /**
     * LOCAL_IMG and LOCAL_BUTTON are handled the same way in mHandler; initFragmentData sends
     * LOCAL_BUTTON.
     */
    private final int LOCAL_IMG =2;

    private final int LOCAL_BUTTON =5;

    private final int CHANGE_LOCAL =3;
    private final int INIT_DATA =4;
    private final int SEARCH_DATA =6;
    private final int GET_FAVORITE = 7;
    /**
     * Created on the thread that builds the activity, so these cases run on the UI thread and are
     * where zorroHandler work hands its results back to views.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what){
                // Shows the local-name switch only when isShowLocalButton, set in
                // initFragmentData, is true, and picks its icon from the saved setting.
                case LOCAL_IMG:
                    if (isShowLocalButton){
                        localImg.setVisibility(View.VISIBLE);
                        if (SettingUtil.getInstance().getShowLocalNameState()) {
                            localImg.setImageResource(R.drawable.icon_local_switch_on);
                        }else {
                            localImg.setImageResource(R.drawable.icon_local_switch_off);
                        }
                    }else {
                        localImg.setVisibility(View.GONE);
                    }
                    break;
                case LOCAL_BUTTON:
                    if (isShowLocalButton){
                        localImg.setVisibility(View.VISIBLE);
                        if (SettingUtil.getInstance().getShowLocalNameState()) {
                            localImg.setImageResource(R.drawable.icon_local_switch_on);
                        }else {
                            localImg.setImageResource(R.drawable.icon_local_switch_off);
                        }
                    }else {
                        localImg.setVisibility(View.GONE);
                    }
                    break;
                // Sent after the local-name preference is toggled, and reloads the fragment's data
                // without the filter flag.
                case CHANGE_LOCAL:
                    if (recommendFragment!=null){
                        recommendFragment.initData(keyWord,category,false);
                    }
                    break;
                // Sent after initFragmentData has filled cityId, adminInfos and mPoint, so
                // category 3 can build its filter and date and people bar before addFragment
                // passes filterBean to the new fragment.
                case INIT_DATA:
                    if (category == 3){
                        initFilterCondition(cityId);
                        initDatePeopleView();
                    }
                    addFragment();
                    break;
                case SEARCH_DATA:
                    String key =  msg.getData().getString("key");
                    // Drops results from an older keyword: if "ab" finishes after the user has
                    // typed "abc", its key "ab" no longer matches searchKeyWord and the views are
                    // left alone.
                    if (!TextUtils.equals(key,searchKeyWord)){
                        return;
                    }
                    // Updated in place rather than replaced, since searchList is the list passed
                    // to mAdapter's constructor.
                    searchList.clear();
                    searchList.addAll((List<RecommendPOIBean>) msg.obj);
                    progressBar.setVisibility(View.GONE);
                    if (searchList==null ||searchList.size()==0){
                        mClearButton.setVisibility(View.VISIBLE);
                        noResultView.setVisibility(View.VISIBLE);
                        searchResultLayout.setVisibility(View.GONE);
                    }else {
                        noResultView.setVisibility(View.GONE);
                        dataBaseLayout.setVisibility(View.GONE);
                        mClearButton.setVisibility(View.VISIBLE);
                        searchResultLayout.setVisibility(View.VISIBLE);
                    }
                        // Runs on both the empty and the non-empty branch, so the adapter is also
                        // told when a search finds nothing.
                        mAdapter.notifiData(searchKeyWord);

                    break;
                // Puts a new adapter over favoriteList each time, then leaves only the history
                // panel visible.
                case GET_FAVORITE:
                    if (favoriteList != null && favoriteList.size()>=0){
                        dataBaseLayout.setVisibility(View.VISIBLE);
                        CommonSearchAdapter mHistoryAdapter = new CommonSearchAdapter(mContext, favoriteList);
                        dataBaseListView.setAdapter(mHistoryAdapter);
                    }
                    fragmentLayout.setVisibility(View.GONE);
                    dataBaseLayout.setVisibility(View.VISIBLE);
                    searchResultLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };



    /**
     * Order matters: the Intent is read first because initCommomView uses searchMode and category
     * for the hint, and initCommomView must run before initSearchFunction because it finds
     * searchEditText and searchResultList.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_recommend_search);
        typedArray = ThemeChangeLogic.getViewTyped(this);
        // Paired with the unregister in onDestroy; this registration is what delivers
        // FilterChangeBean to onEventMainThread.
        EventBus.getDefault().register(this);
        getIntentData();
        initCommomView();
        initSearchFunction();


        // Mode 1 opens on the history panel; mode 2 also adds the filter bar and, through
        // initShowMoreView, fills in the launch keyword.
        if (searchMode == 1){
            showDataBaseData();
        }else if (searchMode==2){
            // Setting the keyword text here fires the TextWatcher, and because searchMode is 2
            // that edit shows the fragment panel and calls initFragmentData.
            initShowMoreView();
            searchResultLayout.setVisibility(View.GONE);
            showDataBaseData();

        }

    }

    /**
     * Sets up focus, the keyboard, the TextWatcher and the search action, then finds the result
     * views the watcher uses; the watcher cannot fire before those finds only because nothing
     * edits the text until this method returns.
     */
    private void initSearchFunction() {
        // Asks for the soft keyboard once, 500 ms later on the Timer's own thread, while focus is
        // requested at once below.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) searchEditText.getContext().getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchEditText, 0);
            }
        }, 500);
        // Without focusable in touch mode, requestFocus would not give the box focus on a touch
        // screen.
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.requestFocus();
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Outside fragment mode, an empty box brings back the history panel and the search
                // icon, and typing hides the icon.
                if (searchMode!=3){
                    if (charSequence.length()!=0){
                        searchBtn.setVisibility(View.GONE);
                    }else {
                        noResultView.setVisibility(View.GONE);
                        dataBaseLayout.setVisibility(View.VISIBLE);
                        searchResultLayout.setVisibility(View.GONE);
                        searchBtn.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the box restores the launch mode, cancels a pending inline search and
                // nulls searchKeyWord so any late result is dropped by SEARCH_DATA.
                if (TextUtils.isEmpty(editable.toString())) {
                    searchMode = jumpMode;
                    SynoriaApplication.zorroHandler.removeCallbacks(jniSearch);
                    searchKeyWord = null;
                    mClearButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    fragmentLayout.setVisibility(View.GONE);
                    searchResultLayout.setVisibility(View.GONE);
                    dataBaseLayout.setVisibility(View.VISIBLE);
                } else {
                    keyWord = editable.toString();
                    // Modes 2 and 3 send every non-empty edit to the fragment, creating it through
                    // initFragmentData on the first edit and reloading it with the new keyword
                    // after that.
                    if (searchMode==3||searchMode==2){
                        mClearButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        fragmentLayout.setVisibility(View.VISIBLE);
                        searchResultLayout.setVisibility(View.GONE);
                        dataBaseLayout.setVisibility(View.GONE);
                        if (recommendFragment ==null){
                            initFragmentData();
                        }else {
                            recommendFragment.initData(keyWord,category,false);
                        }
                    }else {
                        // The other modes run the inline search on each keystroke, with the
                        // spinner shown until SEARCH_DATA arrives.
                        mClearButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        dataBaseLayout.setVisibility(View.GONE);
                        searchResultLayout.setVisibility(View.VISIBLE);
                        search(editable.toString());
                    }
                }
            }
        });
        // The keyboard's search key runs the same search on the trimmed text; returning false
        // leaves the IME to do its default handling as well.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                //search key pressed
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if(!TextUtils.isEmpty(searchEditText.getText())){
                        String key = searchEditText.getText().toString();
                        search(key.trim());
                    }

                }

                return false;
            }
        });

        noResultView = findViewById(R.id.no_result_view);
        progressBar = findViewById(R.id.progress_img);
        mClearButton = findViewById(R.id.ivclearbutton);


        mClearButton.setOnClickListener(this);
        // Overwrites the searchBtn found in initCommomView, so from here on searchBtn refers to
        // left_image.
        searchBtn = findViewById(R.id.left_image);
        // The adapter gets searchList itself, which SEARCH_DATA later refills in place.
        mAdapter = new CommonSearchAdapter(RecomendSearchActivity.this,searchList);
        searchResultList.setAdapter(mAdapter);

    }

    /**
     * Fragment-side completion hook that stops the spinner and shows the clear button again.
     */
    public void fragmentSearchFinish(){
        mClearButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }
    /**
     * Wires the back and clear buttons and the search box, and picks the hint from searchMode and
     * category; a category other than 3, 5 or 8 keeps the layout's own hint.
     */
    private void initCommomView() {
        findViewById(R.id.btnBack).setOnClickListener(this);
        clearButton = findViewById(R.id.ivclearbutton);
        clearButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        searchResultLayout = findViewById(R.id.search_result_layout);
        dataBaseLayout = findViewById(R.id.database_layout);
        fragmentLayout = findViewById(R.id.fragment_layout);
        halfTransparentView = findViewById(R.id.viewId);
        searchBtn = findViewById(com.synoria.buz.R.id.image_search);
        findViewById(R.id.search_text_layout).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.search_textview);

        searchEditText = (EditText) findViewById(R.id.search_edit);
        // Mode 1 uses one hint for every category, so the category switch is only reached in other
        // modes.
        if (searchMode==1){
            searchEditText.setHint(getString(R.string.sBookingAPPSearchTip));
        }else {
            switch (category){
                case 3:
                    searchEditText.setHint(getString(R.string.sHotelSearchTip));
                    break;
                case 5:
                    searchEditText.setHint(getString(R.string.sAttractionSearchTip));
                    break;
                case 8:
                    searchEditText.setHint(getString(R.string.sTripSearchTip));
                    break;
            }
        }
        titleText.setVisibility(View.GONE);
        searchEditText.setVisibility(View.VISIBLE);
        // The inline result list gets the same keyboard-hiding touch listener as the history list.
        searchResultList = (ListView) findViewById(R.id.mList);
        searchResultList.setOnTouchListener(listTouchListener);
    }

    /**
     * Shows the filter, sort and map bar and the local-name switch; it can run more than once,
     * from onCreate in mode 2 and from each showFragmentData, and each run rebinds the same
     * listeners.
     */
    private void initShowMoreView() {
        filterLayout = findViewById(R.id.filterLayout);
        if (!TextUtils.isEmpty(keyWord)) {
            titleText.setText(keyWord);
            // setText fires the TextWatcher, so in modes 2 and 3 this line alone starts or reloads
            // the fragment search for the keyword.
            searchEditText.setText(keyWord);
            clearButton.setVisibility(View.VISIBLE);
            searchEditText.setSelection(keyWord.length());
        }

        filterLayout.setVisibility(View.VISIBLE);
        filterBtn = findViewById(R.id.layout_filter);
        sortBtn = findViewById(R.id.layout_sort);
        mapBtn = findViewById(R.id.layout_map);
        filterBtn.setOnClickListener(this);
        sortBtn.setOnClickListener(this);
        mapBtn.setOnClickListener(this);
        localImg = (ImageView) findViewById(R.id.local_img);
        // Flips the saved local-name setting and its icon at once, then applies the matching
        // CTopWnd preference on zorroHandler before CHANGE_LOCAL reloads the fragment.
        localImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SettingUtil.getInstance().getShowLocalNameState()) {
                    SettingUtil.getInstance().saveShowLocalNameState(false);
                    localImg.setImageResource(R.drawable.icon_local_switch_off);
                    // The preference is written on zorroHandler first, and the fragment reload is
                    // only requested after that write.
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.setPrefValue(4,0,false);
                            mHandler.sendEmptyMessage(CHANGE_LOCAL);

                        }
                    });
                }else {
                    SettingUtil.getInstance().saveShowLocalNameState(true);
                    localImg.setImageResource(R.drawable.icon_local_switch_on);
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.setPrefValue(4,1,false);
                            mHandler.sendEmptyMessage(CHANGE_LOCAL);
                        }
                    });
                }
            }
        });
    }

    /**
     * Collects stored history records for each category on the calling thread, then maps them to
     * recommendation data on zorroHandler and hands the result to GET_FAVORITE.
     */
    private void showDataBaseData() {
        dataBaseListView = (ListView) findViewById(R.id.database_listview);
        dataBaseListView.setOnTouchListener(listTouchListener);
        final List<BaseSearchItem> mHistoryList = new ArrayList<BaseSearchItem>();
        // A null or empty categoryList gives no records, and GET_FAVORITE then shows the history
        // panel over whatever favoriteList already holds.
        if (categoryList!=null&& categoryList.size()>0){
            for (int i = 0;i<categoryList.size();i++){
                int category = categoryList.get(i);
            List<AdressHistoryRecordBean> hotelHistory = OperSDDb.getInstance().getHistoryRecordsByType(category);
            if (hotelHistory != null) {
                mHistoryList.addAll(hotelHistory);
            }
            }
        }
        // Every item in mHistoryList is cast to AdressHistoryRecordBean, which holds because only
        // getHistoryRecordsByType results are added above.
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                List<Integer> poiIdList = new LinkedList<Integer>();
                for ( int i=0; i<mHistoryList.size(); i++) {
                    AdressHistoryRecordBean baseSearchItem = (AdressHistoryRecordBean) mHistoryList.get(i);
                    StaticPOIInfo staticPOIInfo = new StaticPOIInfo();
                    staticPOIInfo.m_nStaticLat = baseSearchItem.getM_nStaticLat();
                    staticPOIInfo.m_nStaticLng = baseSearchItem.getM_nStaticLng();
                    staticPOIInfo.m_sStaticName = baseSearchItem.getM_sStaticName();
                    int poiIDByStaticInfo = CTopWnd.GetPoiIDByStaticInfo(staticPOIInfo);
                    // A record whose lookup gives id 0 is skipped, so three records where one maps
                    // to 0 produce an array of two ids.
                    if (poiIDByStaticInfo !=0){
                        poiIdList.add(poiIDByStaticInfo);
                    }
                }
                // The LinkedList is copied into an int array because GetRecommendInfoByPoiIds
                // takes int[].
                int[] mPoiIds = new int[poiIdList.size()];
                for (int j=0;j<poiIdList.size();j++){
                    mPoiIds[j] = poiIdList.get(j);
                }
                RecommendPOIBean[] recommendPOIBeen = CTopWnd.GetRecommendInfoByPoiIds(mPoiIds);
                // favoriteList is replaced only on a non-null answer, so a null answer leaves the
                // previous contents on screen.
                if (recommendPOIBeen!=null){
                    List<RecommendPOIBean> mList = Arrays.asList(recommendPOIBeen);
                    favoriteList.clear();
                    favoriteList.addAll(mList);
                }
                // Sent whether or not the lookup found anything, so the history panel is always
                // shown.
                Message message = mHandler.obtainMessage();
                message.what = GET_FAVORITE;
                mHandler.sendMessage(message);

            }
        });

    }

    /**
     * Reads the launch options; jumpMode keeps the launch searchMode for later resets.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        categoryList = (List<Integer>) intent.getSerializableExtra("categoryList");
        searchMode = intent.getIntExtra("searchMode",0);
        jumpMode = searchMode;
        keyWord = intent.getStringExtra("keyWord");
        category = intent.getIntExtra("category",0);
        mPoint = (MPoint) intent.getSerializableExtra("point");
        filterBean = (FilterConditionBean) intent.getSerializableExtra("filter");
        // Either branch replaces the value just read from the "point" extra, so mPoint ends up as
        // the filter's point or the current position.
        if (filterBean !=null){
            mPoint = filterBean.getmPoint();
        }else {
            mPoint = CTopWnd.GetPosition();
        }
    }

    /**
     * Switches to fragment mode for the given category, shows the filter bar and either creates
     * the fragment or reloads it with the current box text.
     */
    public void showFragmentData(int category){
        searchMode = 3;
        searchResultLayout.setVisibility(View.GONE);
        dataBaseLayout.setVisibility(View.GONE);
        fragmentLayout.setVisibility(View.VISIBLE);
        // initShowMoreView runs while this.category still holds the old value, and the new
        // category is only stored after it.
        initShowMoreView();
        this.category = category;
        // The date and people bar exists only after initDatePeopleView has run; before that this
        // step is skipped and the bar is not shown.
        if (datePeopleFilterView !=null){
            if (category == 3){
                datePeopleFilterView.setVisibility(View.VISIBLE);
            }else {
                datePeopleFilterView.setVisibility(View.GONE);
            }
        }
        // The first call goes through initFragmentData, whose INIT_DATA later builds the fragment;
        // after that, the existing fragment is reloaded.
        if (recommendFragment ==null){
            initFragmentData();
        }else {
            recommendFragment.initData(searchEditText.getText().toString(), category,false);
        }
    }

    /**
     * Creates a new RecommendSearchFragment each time, with category, keyWord and filterBean as
     * arguments, and puts it in fragment_container in place of any earlier one.
     */
    private void addFragment() {
        fragmentLayout.setVisibility(View.VISIBLE);
        dataBaseLayout.setVisibility(View.GONE);
        searchResultLayout.setVisibility(View.GONE);
        recommendFragment = new RecommendSearchFragment();
        // The fragment gets filterBean as it stands now, so INIT_DATA builds the category 3 filter
        // before calling this.
        Bundle bundle = new Bundle();
        bundle.putInt("category",category);
        bundle.putString("keyWord",keyWord);
        bundle.putSerializable("filterBean",filterBean);
        recommendFragment.setArguments(bundle);
        //添加到主界面
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // replace drops any fragment already in the container, so calling this again leaves only
        // the newest fragment.
        transaction.replace(R.id.fragment_container,recommendFragment);
        transaction.commit();
    }

    /**
     * Re-reads the stored category 3 filter for the event's city and copies over any room, guest
     * or date change, reloading the fragment with the filter flag once for each part that changed.
     */
    @Subscribe
    @SuppressLint("NewApi")
    public void onEventMainThread(FilterChangeBean bean){
        // Events are ignored for other categories; for category 3, filterBean must already be set,
        // since it is dereferenced below.
        if (category == 3){
            DBFilterBean dbFilterBean = FilterOperDb.getInstance().getRecord(bean.cityId, 2);
            if (dbFilterBean !=null){
                // Objects.equals treats two null room groups as equal; when the groups match, the
                // people-changed flag is cleared.
                if (!Objects.equals(dbFilterBean.getRoomGroup(),filterBean.getRoomGroup())){
                    filterBean.setRoomGroup(dbFilterBean.getRoomGroup());
                    filterBean.setHotelPeopleChanged(true);
                    filterBean.setAdultCount(dbFilterBean.getAdultCount());
                    filterBean.setChildCount(dbFilterBean.getChildCount());
                    if (recommendFragment!=null){
                        recommendFragment.initData(keyWord,category,true);
                    }
                }else {
                    filterBean.setHotelPeopleChanged(false);
                }
                // Dates are compared as exact millisecond values, and a change to either one
                // copies both and sets the date-changed flag.
                if (!(filterBean.getCheckIn() == dbFilterBean.getCheckIn() && filterBean.getCheckOut() == dbFilterBean.getCheckOut())){
                    filterBean.setCheckIn(dbFilterBean.getCheckIn());
                    filterBean.setCheckOut(dbFilterBean.getCheckOut());
                    filterBean.setHotelDateChanged(true);
                    if (recommendFragment!=null){
                        recommendFragment.initData(keyWord,category,true);
                    }
                }else {
                    filterBean.setHotelDateChanged(false);
                }
            }
        }
    }

    /**
     * Runs after a return from the map view that the map button opened.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before use so a later resume does not repeat this; setCurrSortType
        // only re-sorts when nearby is not already selected.
        if (bClickMap){
            bClickMap = false;
            mPoint = CTopWnd.GetPosition();
            setCurrSortType(com.synoria.buz.R.id.ll_nearby);

        }
    }

    /**
     * On zorroHandler, reads the current position, makes it the search center and admin area, and
     * gathers the city, admin levels and local-button flag before sending LOCAL_BUTTON and then
     * INIT_DATA.
     */
    public void initFragmentData(){

        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                mPoint = CTopWnd.GetPosition();
                // mapCenterPoint gets the same object as mPoint, not a copy.
                mapCenterPoint = mPoint;
                CTopWnd.SetSearchCenter(mPoint.x, mPoint.y);
                CTopWnd.SetCurAdmin(mPoint.x, mPoint.y);
                centerName = CTopWnd.GetSearchCenterName();
                cityId = CTopWnd.GetCityIdByPosition(mPoint.x, mPoint.y);
                adminInfos = CTopWnd.GetAdminLevels();
                isShowLocalButton = CTopWnd.IsShowLocalAddressBtn();
                // These fields are written on zorroHandler and only read on the UI thread after
                // the two messages that follow.
                mHandler.sendEmptyMessage(LOCAL_BUTTON);
                mHandler.sendEmptyMessage(INIT_DATA);
            }
        });
    }

    /**
     * Shows the date and people bar for category 3 and fills it from filterBean, which must be
     * set, as INIT_DATA ensures by calling initFilterCondition first.
     */
    public void initDatePeopleView(){
        datePeopleFilterView = findViewById(R.id.date_people_filter);
        datePeopleFilterView.setVisibility(View.VISIBLE);
        checkInTv = (TextView) datePeopleFilterView.findViewById(R.id.show_pre_date);
        checkOutTv = (TextView) datePeopleFilterView.findViewById(R.id.show_lat_date);
        checkInTv.setText(DateUtils.getHotelFilterStr(filterBean.getCheckIn()));
        checkOutTv.setText(DateUtils.getHotelFilterStr(filterBean.getCheckOut()));

        adultTv = (TextView) datePeopleFilterView.findViewById(R.id.txt_show_adultes_count);
        childTv = (TextView) datePeopleFilterView.findViewById(R.id.txt_show_child_count);
        int childCount = filterBean.getChildCount();
        int adultCount = filterBean.getAdultCount();
        if (childCount>1){
            childTv.setText(""+childCount);
        }else {
            childTv.setText(""+childCount);
        }
        if (adultCount>1){
            adultTv.setText(""+adultCount);
        }else {
            adultTv.setText("" +adultCount);
        }

        //people clicked
        datePeopleFilterView.findViewById(R.id.layout_filter_people).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent peopleIntent = new Intent(mContext, HotelPeopleSetActivity.class);
                // The picker gets the current rooms turned into a people list, and its answer
                // comes back through onActivityResult under REQUEST_HOTEL_CODE.
                peopleIntent.putExtra("list",(Serializable)Tools.getPeoleListByRooms(filterBean.getRoomGroup()));
                startActivityForResult(peopleIntent, REQUEST_HOTEL_CODE);
            }
        });
        //date clicked
        datePeopleFilterView.findViewById(R.id.layout_filter_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent calender = new Intent(mContext, CalendarActivity.class);
                Bundle bundle = new Bundle();
                // The stored check-in and check-out milliseconds are sent to the calendar as Date
                // objects.
                bundle.putSerializable("firstdate",new Date(filterBean.getCheckIn()));
                bundle.putSerializable("lastdate",new Date(filterBean.getCheckOut()));
                calender.putExtras(bundle);
                startActivityForResult(calender,SET_DATE);
            }
        });
    }

    /**
     * Builds a new filter for the city from its stored record of type 2, creating and storing a
     * default record first when none exists, and replaces filterBean with it.
     */
    public void initFilterCondition(int cityId) {
        FilterConditionBean defautFilterBean = new FilterConditionBean();
        DBFilterBean dbFilterBean = FilterOperDb.getInstance().getRecord(cityId,2);
        // Default stay when nothing is stored: check-in one day after now and check-out two days
        // after now at the same time of day, for 2 adults, so at 15:00 on day D it is D+1 15:00 to
        // D+2 15:00.
        if (dbFilterBean == null){
            dbFilterBean = new DBFilterBean();
            Date date = new Date();
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            calendar.add(Calendar.DATE, 1);//把日期往后增加一天,整数往后推,负数往前移动
            long checkInDate = calendar.getTime().getTime(); //这个时间就是日期往后推一天的结果
            dbFilterBean.setCheckIn(checkInDate);
            calendar.add(Calendar.DATE, 1);//把日期往后增加一天,整数往后推,负数往前移动
            long checkOutDate = calendar.getTime().getTime();
            dbFilterBean.setCheckOut(checkOutDate);
            dbFilterBean.setAdultCount(2);
            FilterOperDb.getInstance().insert(dbFilterBean);
        }

        // Currency 0 gives a maximum price of 2000 and 1 to 3 give 300; any other value keeps the
        // bean's own default.
        int currency = SettingUtil.getInstance().getCurrency();
        switch (currency){
            case 0:
                defautFilterBean.setMaxPrice(2000);
                break;
            case 1:
            case 2:
            case 3:
                defautFilterBean.setMaxPrice(300);
                break;
        }

        // Any filter that came in the Intent is discarded here in favour of the stored record.
        defautFilterBean.setDbFilterBean(dbFilterBean);
        defautFilterBean.setCityId(cityId);
        filterBean = defautFilterBean;
        filterBean.setmPoint(mPoint);
        // When admin levels are known, the first one becomes the selected admin.
        if (adminInfos != null && adminInfos.length > 0) {
            filterBean.setAdminInfos(adminInfos);
            filterBean.setSelectAdmin(adminInfos[0]);
        }
    }

    /**
     * Handles back, clear, sort, map and filter taps.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnBack:
                finish();
                break;
            // Restores the launch mode and the history panel and empties the fragment, and only
            // then clears the text, so the TextWatcher's empty branch also runs and cancels any
            // pending inline search.
            case R.id.ivclearbutton:
                searchMode = jumpMode;
                dataBaseLayout.setVisibility(View.VISIBLE);
                fragmentLayout.setVisibility(View.GONE);
                searchResultLayout.setVisibility(View.GONE);
                if (recommendFragment!=null){
                    recommendFragment.clearData();
                }
                // setText("") fires afterTextChanged with empty text, which hides the clear button
                // and the spinner.
                searchEditText.setText("");
                break;
            case R.id.layout_sort:
                // The popup is built on the first tap, and sortPopWindow() shows it itself; later
                // taps only show it again with the overlay.
                if (sortPopWindow == null){
                    sortPopWindow();
                }else {

                    Tools.setHalfTransparentIsShow(halfTransparentView, true);
                    sortPopWindow.showAtLocation(sortBtn, Gravity.BOTTOM | Gravity.LEFT, 0, bottom);
                }
                break;
            case R.id.layout_map:
                // The flag is set even when the fragment has no list yet, so onResume still
                // applies the nearby sort.
                bClickMap = true;
                if (recommendFragment != null && recommendFragment.getRecommendList() != null){
                  MapLogic.showRecomPoiOnMapWithFilter(recommendFragment.getRecommendList(),this,-2, Constant.isNearbyKindSort(preSortPosition),filterBean);
                }
                break;
            case R.id.layout_filter:
                // The chosen filter page gets filterBean and answers under FILTER_PAGE.
                Intent mIntent = new Intent();
                // Categories other than 3–6 have no filter page, so the tap is ignored.
                switch (category){
                    case 3:
                        mIntent.setClass(RecomendSearchActivity.this, HotelFilterActivity.class);
                        break;
                    case 4:
                        mIntent.setClass(RecomendSearchActivity.this, RestaurantFilterActivity.class);
                        break;
                    case 5:
                        mIntent.setClass(RecomendSearchActivity.this, TicketFilterActivity.class);
                        break;
                    case 6:
                        mIntent.setClass(RecomendSearchActivity.this, CouponFilterActivity.class);
                        break;
                    default:
                        return;
                }
                mIntent.putExtra("filterBean", filterBean);
                startActivityForResult(mIntent, FILTER_PAGE);
                break;
        }
    }

    /**
     * Handles the three pickers; resultCode is not checked, so any return carrying data is
     * applied.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the adult and child totals decide whether people changed, so a different room split
        // with the same totals is treated as unchanged and neither applied nor stored.
        if (requestCode == REQUEST_HOTEL_CODE && data != null){
            List<HotelPeopleSetBean> selectPeopleBean = (List<HotelPeopleSetBean>) data.getSerializableExtra("people");
            String roomGroup = Tools.getRoomGroupStr(selectPeopleBean );
            // count[0] is adults and count[1] is children.
            int[] count = Tools.getChildAndAdultCount(selectPeopleBean);
            int adultCount = count[0];
            int childCount = count[1];
            if (filterBean.getChildCount() == childCount && filterBean.getAdultCount() == adultCount){
                filterBean.setHotelPeopleChanged(false);
            }else {
                filterBean.setHotelPeopleChanged(true);
                filterBean.setAdultCount(adultCount);
                filterBean.setChildCount(childCount);
                filterBean.setRoomGroup(roomGroup);
                flushPeopleCount(adultCount, childCount);
                if (recommendFragment !=null){
                    recommendFragment.filter(filterBean);
                }
                FilterOperDb.getInstance().insertFilterBean(filterBean);
            }
            // The center and admin flags are cleared after every people result, whether or not the
            // people changed.
            filterBean.setCenterChange(false);
            filterBean.setAdminChange(false);
        }else if (requestCode ==SET_DATE && data !=null){
            // The first and last dates in the list become check-in and check-out, so a picked
            // range of three dates runs from the first to the third; the list must not be empty.
            List<Date> dates = (List<Date>) data.getSerializableExtra("dates");
            long checkInValue = dates.get(0).getTime();
            long checkOutValue = dates.get(dates.size()-1).getTime();
            // Nothing is reloaded or stored when both dates equal the current ones.
            if (!(filterBean.getCheckIn() == checkInValue && filterBean.getCheckOut() == checkOutValue)){
                filterBean.setHotelDateChanged(true);
                filterBean.setCheckIn(checkInValue);
                filterBean.setCheckOut(checkOutValue);
                flushCheckDate(checkInValue, checkOutValue);
                if (recommendFragment !=null){
                    recommendFragment.filter(filterBean);
                }
                FilterOperDb.getInstance().insertFilterBean(filterBean);
            }
        }else if (requestCode == FILTER_PAGE && data !=null){
            // The returned bean replaces filterBean as a whole and is passed to the fragment but
            // not stored here; a null bean leaves the old filter in place.
            FilterConditionBean bean = (FilterConditionBean) data.getSerializableExtra("filterBean");
            if (bean !=null){
                filterBean = bean;
                if (recommendFragment !=null){
                    recommendFragment.filter(filterBean);
                }
            }
        }
    }

    /**
     * Writes the dates into filterBean and onto the bar, which must have been built by
     * initDatePeopleView.
     */
    public void flushCheckDate(long checkInDate,long checkOutDate){
        filterBean.setCheckIn(checkInDate);
        filterBean.setCheckOut(checkOutDate);
        checkInTv.setText(DateUtils.getHotelFilterStr(filterBean.getCheckIn()));
        checkOutTv.setText(DateUtils.getHotelFilterStr(filterBean.getCheckOut()));
    }
    /**
     * Writes the guest counts into filterBean and onto the bar; both branches show the plain
     * number.
     */
    public void flushPeopleCount(int adultCount,int childCount){
        filterBean.setAdultCount(adultCount);
        filterBean.setChildCount(childCount);
        if (childCount>1){
            childTv.setText(""+childCount);
        }else {
            childTv.setText(""+childCount);
        }
        if (adultCount>1){
            adultTv.setText(""+adultCount);
        }else {
            adultTv.setText("" +adultCount);
        }
    }
    /**
     * Adds no behaviour of its own; every key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stops any CTopWnd search first, even for an empty key, and then acts by mode: mode 2 only
     * stores the keyword and shows the fragment panel, mode 3 does nothing more, and other modes
     * start the inline search.
     */
    private void search(String key) {
        CTopWnd.StopSearch();
        if (key.length() == 0) {
            return;
        }
        if (searchMode==2){
            keyWord = key;
            fragmentLayout.setVisibility(View.VISIBLE);
            dataBaseLayout.setVisibility(View.GONE);
            searchResultLayout.setVisibility(View.GONE);
        }else if (searchMode != 3){
            // searchKeyWord is set before jniSearch is posted, since jniSearch reads it when it
            // runs and SEARCH_DATA compares against it.
            searchKeyWord =key;
            progressBar.setVisibility(View.VISIBLE);
            dataBaseLayout.setVisibility(View.GONE);
            noResultView.setVisibility(View.GONE);
            searchResultLayout.setVisibility(View.GONE);
            // Removing before posting keeps at most one pending inline search, for the newest
            // keyword.
            SynoriaApplication.zorroHandler.removeCallbacks(jniSearch);
            SynoriaApplication.zorroHandler.post(jniSearch);
        }
    }
    /**
     * Searches each category in turn and builds a grouped list: a header row for each category
     * with hits, then up to three of its results.
     */
    Runnable jniSearch = new Runnable() {
        @Override
        public void run() {
            // This runs on zorroHandler, not the UI thread, and builds a separate list. SEARCH_DATA
            // copies it into the adapter's searchList on the UI thread and calls notifiData.
            String key = searchKeyWord;
            List<RecommendPOIBean> found = new ArrayList<>();
            // With no categoryList the list stays empty, and SEARCH_DATA shows the no-result view.
            if (categoryList!=null) {
                for (int i = 0; i < categoryList.size(); i++) {
                    RecommendPOIBean[] recommends = CTopWnd.SearchRecommendPOIsByCategory(categoryList.get(i), key);
                    if (recommends != null) {
                        List<RecommendPOIBean> results = Arrays.asList(recommends);
                        RecommendPOIBean recommendPOIBean = new RecommendPOIBean();
                        // header row for this category
                        recommendPOIBean.viewType = 1;
                        recommendPOIBean.m_OrigPoitype = categoryList.get(i);
                        // For categories [3, 5] with 7 and 2 hits the list is header 3, its first
                        // three results, header 5 with searchResult 2, and its two results, seven
                        // rows in all; a category with no hits adds no header.
                        if (results.size()>3){
                            found.add(recommendPOIBean);
                            List<RecommendPOIBean>  beanList =  results.subList(0, 3);
                            found.addAll(beanList);
                        }else if (results.size()>0){
                            // Only groups of one to three results set searchResult on the header;
                            // a larger group keeps the header's default value.
                            recommendPOIBean.searchResult = results.size();
                            found.add(recommendPOIBean);
                            found.addAll(results);
                        }

                    }
                }
            }
            // The key travels with the results so SEARCH_DATA can tell whether it is still
            // current.
            Message message = mHandler.obtainMessage(SEARCH_DATA, found);
            message.getData().putString("key", key);
            mHandler.sendMessage(message);
        }

    };
    /**
     * Maps a popup position to its text view: 0 popular, 1 coupon, 2 price high, 3 price low, 4
     * star, 5 rank, 6 nearby, 7 name, and null for anything else; the views are only set after the
     * popup is built.
     */
    private TextView getTextViewByPosition(int position){
        TextView textView;
        switch (position) {
            case 0:
                textView = popTv;
                break;
            case 1:
                textView = discountTv;
                break;
            case 2:
                textView = priceHighTv;
                break;
            case 3:
                textView = priceLowTv;
                break;
            case 4:
                textView = starTv;
                break;
            case 5:
                textView = rankTv;
                break;
            case 6:
                textView = nearbyTv;
                break;
            case 7:
                textView = nameTv;
                break;
            default:
                textView = null;
                break;
        }
        return textView;
    }
    /**
     * Handles a tap in the sort popup: resets the old row's colour, moves preSortPosition to the
     * tapped row and sorts only when it changed, then colours the new row.
     */
    private void setSort(int id) {
        // Starting at position 0 and tapping price low recolours row 0 with theme entry 23, sets
        // position 3, calls sort(3), and colours row 3 with entry 98; tapping price low again
        // changes nothing.
        if (sortPopWindow !=null){
            getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(23,0xff000000));
        }
        switch (id) {
            case com.synoria.buz.R.id.ll_popular:
                if (preSortPosition != 0) {
                    preSortPosition = 0;
                    sort(preSortPosition);
                }
                break;
            case com.synoria.buz.R.id.ll_coupon:
                if (preSortPosition != 1) {
                    preSortPosition = 1;
                    sort(preSortPosition);
                }
                break;
            case com.synoria.buz.R.id.ll_price_high:
                if (preSortPosition != 2) {
                    preSortPosition = 2;
                    sort(preSortPosition);
                }
                break;
            case com.synoria.buz.R.id.ll_price_low:
                if (preSortPosition != 3) {
                    preSortPosition = 3;
                    sort(preSortPosition);
                }
                break;
            case com.synoria.buz.R.id.ll_star:
                if (preSortPosition != 4) {
                    preSortPosition = 4;
                    sort(preSortPosition);
                }
                break;
            case com.synoria.buz.R.id.ll_rank:
                if (preSortPosition != 5) {
                    preSortPosition = 5;
                    sort(preSortPosition);
                }
                break;
            case com.synoria.buz.R.id.ll_nearby:
                if (preSortPosition != 6) {
                    preSortPosition = 6;
                    sort(preSortPosition);
                }
                break;
            case com.synoria.buz.R.id.ll_name:
                // Here the name row only changes the position and does not call sort; the popup
                // hides this row, so it is not tapped from there.
                if (preSortPosition != 7) {
                    preSortPosition = 7;
                }
                break;
        }
        if (sortPopWindow !=null){
            getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(98,0xff000000));
        }
    }

    /**
     * Same as setSort but for callers outside the popup, such as onResume; the name row also calls
     * sort here, and colours change only once the popup exists.
     */
    public void setCurrSortType(int id) {
        if (sortPopWindow !=null){
            getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(23,0xff000000));
        }
        switch (id) {
            case com.synoria.buz.R.id.ll_popular:
                if (preSortPosition != 0) {
                    preSortPosition = 0;
                    sort(preSortPosition);
                }
                break;
            case com.synoria.buz.R.id.ll_coupon:
                if (preSortPosition != 1) {
                    preSortPosition = 1;
                    sort(preSortPosition);
                }
                break;
            case com.synoria.buz.R.id.ll_price_high:
                if (preSortPosition != 2) {
                    preSortPosition = 2;
                    sort(preSortPosition);
                }
                break;
            case com.synoria.buz.R.id.ll_price_low:
                if (preSortPosition != 3) {
                    preSortPosition = 3;
                    sort(preSortPosition);
                }
                break;
            case com.synoria.buz.R.id.ll_star:
                if (preSortPosition != 4) {
                    preSortPosition = 4;
                    sort(preSortPosition);
                }
                break;
            case com.synoria.buz.R.id.ll_rank:
                if (preSortPosition != 5) {
                    preSortPosition = 5;
                    sort(preSortPosition);
                }
                break;
            case com.synoria.buz.R.id.ll_nearby:
                if (preSortPosition != 6) {
                    preSortPosition = 6;
                    sort(preSortPosition);
                }
                break;
            case com.synoria.buz.R.id.ll_name:
                if (preSortPosition != 7) {
                    preSortPosition = 7;
                    sort(preSortPosition);
                }
                break;
        }
        if (sortPopWindow !=null){
            getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(98,0xff000000));
        }
    }
    /**
     * Turns a popup position into the fragment's sort type and does nothing until a fragment
     * exists; positions outside 0 to 7 fall back to type 3.
     */
    public void sort(final int preSortPosition) {
        if (recommendFragment!=null){
            // maps the popup position to the fragment's sort type
            int sortType = 3;
            switch (preSortPosition){
                case 0:
                    sortType = 0;
                    break;
                case 1:
                    sortType = 3;
                    break;
                case 2:
                    sortType = 5;
                    break;
                case 3:
                    sortType = 4;
                    break;
                case 4:
                    sortType = 6;
                    break;
                case 5:
                    sortType = 1;
                    break;
                case 6:
                    sortType = 2;
                    break;
                case 7:
                    sortType = 7;
                    break;
            }

            // Position 2 (price high) sends type 5 and position 3 (price low) sends type 4.
            recommendFragment.sort(sortType);
        }
    }
    /**
     * Builds and shows the sort popup on the first sort tap, binds its rows to setSort, and finds
     * the text views that getTextViewByPosition returns.
     */
    public void sortPopWindow() {
        sortPopWindow = new PopupWindow(this);
        View view = LayoutInflater.from(this).inflate(com.synoria.buz.R.layout.sort_dialog_layout, null);
        // bottom is stored in the field so the later shows in onClick use the same 50 dp offset
        // above the bottom edge.
        bottom = Tools.dip2px(this, 50);
        sortPopWindow.setWidth(Tools.dip2px(this,160));
        // In landscape the height is fixed at the screen height minus the 50 dp offset and 60 px;
        // in portrait it wraps its content.
        if (Configuration.ORIENTATION_LANDSCAPE==getResources().getConfiguration().orientation) {
            sortPopWindow.setHeight(Tools.getScreenHeight(this)-bottom-60);
        }else {
            sortPopWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // With focus, outside touches and a background all set, a tap outside closes the popup and
        // the dismiss listener clears the overlay.
        sortPopWindow.setFocusable(true);
        sortPopWindow.setTouchable(true);
        sortPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_transparent));
        sortPopWindow.setOutsideTouchable(true);
        sortPopWindow.setContentView(view);
        sortPopWindow.showAtLocation(sortBtn, Gravity.BOTTOM |
                Gravity.LEFT, 0, bottom);

        // Closes the popup before applying the sort, so the overlay is gone by the time the list
        // reorders.
        View.OnClickListener sortListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortPopWindow.dismiss();
                setSort(view.getId());
            }
        };
        // The star row is clickable only for category 3 and hidden for other categories.
        if (category == 3){
            view.findViewById(com.synoria.buz.R.id.ll_star).setOnClickListener(sortListener);
        }else {
            view.findViewById(com.synoria.buz.R.id.ll_star).setVisibility(View.GONE);
        }
        view.findViewById(com.synoria.buz.R.id.ll_popular).setOnClickListener(sortListener);
        view.findViewById(com.synoria.buz.R.id.ll_coupon).setOnClickListener(sortListener);
        View priceHighLayout = view.findViewById(com.synoria.buz.R.id.ll_price_high);
        priceHighLayout.setOnClickListener(sortListener);
        View priceLowLayout = view.findViewById(com.synoria.buz.R.id.ll_price_low);
        priceLowLayout.setOnClickListener(sortListener);
        view.findViewById(com.synoria.buz.R.id.ll_nearby).setOnClickListener(sortListener);
        view.findViewById(com.synoria.buz.R.id.ll_rank).setOnClickListener(sortListener);
        view.findViewById(com.synoria.buz.R.id.ll_name).setVisibility(View.GONE);
        popTv = (TextView) view.findViewById(com.synoria.buz.R.id.popTv);
        nearbyTv = (TextView)view.findViewById(com.synoria.buz.R.id.nearbyTv);
        // The first build highlights only positions 0 and 6; other positions get their colour on
        // the next selection.
        if (preSortPosition ==0){
            popTv.setTextColor(typedArray.getColor(98,0xff000000));
        } else if (preSortPosition ==6){
            nearbyTv.setTextColor(typedArray.getColor(98,0xff000000));
        }
        discountTv = (TextView) view.findViewById(com.synoria.buz.R.id.discountTv);
        priceHighTv = (TextView) view.findViewById(com.synoria.buz.R.id.priceHighTv);
        priceLowTv = (TextView) view.findViewById(com.synoria.buz.R.id.priceLowTv);
        starTv = (TextView) view.findViewById(com.synoria.buz.R.id.starTv);
        rankTv = (TextView) view.findViewById(com.synoria.buz.R.id.rankTv);
        nameTv = (TextView) view.findViewById(com.synoria.buz.R.id.nameTv);
        // The half-transparent overlay is shown with the popup and hidden again by the dismiss
        // listener below.
        Tools.setHalfTransparentIsShow(halfTransparentView, true);
        sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Tools.setHalfTransparentIsShow(halfTransparentView, false);
            }
        });
    }
    /**
     * Releases the theme array from onCreate and ends the EventBus registration, so
     * FilterChangeBean events stop.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        typedArray.recycle();
        EventBus.getDefault().unregister(this);
    }
}
