/*
 * Shows recommended places for one category as a list: it searches by keyword and, for hotels,
 * fetches live room rates so entries can be hidden by price and vacancy. onCreateView reads the
 * arguments, builds the views and an adapter for the category over searchList, and then initData
 * posts jniSearch to a background handler. Its result comes back through mHandler, which shows the
 * list or the no-result view, sorts, and for category 3 starts getPriceByList. The price callback
 * attaches summaries to entries, drops filtered ones and sends FLUSH_LIST or LOAD_FAILED, and
 * either message clears isLoading. filter applies new hotel conditions either locally from
 * recommendList or by pulling down to refresh the prices.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.bean.MPoint;
import com.synoria.buz.R;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.RecomendSearchActivity;
import com.synoria.map.adapters.CouponAdapter;
import com.synoria.map.adapters.HotelAdapter;
import com.synoria.map.adapters.RestaurantAdapter;
import com.synoria.map.adapters.TicketAdapter;
import com.synoria.map.adapters.TripTravelBookListAdapter;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.HotelSummary;
import com.synoria.map.logics.FilterLogic;
import com.synoria.map.logics.HotelLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;

public class RecommendSearchFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView refreshListView;
    public View halfTransparentView;
    private View proBar;
    private ListView searchListView;
    private BaseAdapter mAdapter;
    private LatLngPoint latLngPoint;
    /**
     * Y of the last ACTION_DOWN, the point that listTouchListener measures a drag from.
     */
    private float downY;
    /**
     * roomGroup, bFilterNoVancy, the dates, days and the price bounds hold the hotel conditions as
     * initSearchCondition last derived them; getPriceByList reads its own locals of the same names
     * from filterConditionBean instead.
     */
    private String roomGroup;
    private boolean bFilterNoVancy;
    private long checkInDate;
    private long checkOutDate;
    private int days;
    /**
     * Map position used as the center for adapter distances and as the reference for sort; set
     * from CTopWnd.GetPosition when the view is created and replaced in filter.
     */
    private MPoint mPoint;
    private int minPrice;
    private int maxPrice;
    /**
     * searchKeyWord and searchCategory are the query jniSearch reads; initData writes both just
     * before posting, so the background run sees the latest pair.
     */
    private String searchKeyWord;
    private String keyWord;
    private int searchCategory;
    private boolean bClickMap = false;
    /**
     * Backing list of the adapter: every adapter built in initAdapter receives this same instance,
     * so it is cleared and refilled, never reassigned.
     */
    private List<RecommendPOIBean> searchList = new ArrayList<RecommendPOIBean>();
    /**
     * Read from the arguments; it selects the adapter, enables pull-down only for 3, and limits
     * price loading to 3.
     */
    public int category;
    /**
     * Full native result wrapped by Arrays.asList, so it is fixed-size but can be sorted in place;
     * sort and filter rebuild searchList from it. It stays null until a search returns a non-empty
     * array.
     */
    private List<RecommendPOIBean> recommendList;
    private boolean isShowLocalButton;
    /**
     * Kept in a field so initData can remove a queued run before posting a new one.
     */
    private Runnable jniSearch = new Runnable() {
        public void run() {
            // Runs on SynoriaApplication.zorroHandler, not the UI thread. The result is handed to
            // mHandler, which fills the lists the adapter reads and touches the views.
            final RecommendPOIBean[] object = CTopWnd.SearchRecommendPOIsByCategory(RecommendSearchFragment.this.searchCategory, RecommendSearchFragment.this.searchKeyWord);
            RecommendSearchFragment.this.mHandler.post(new Runnable() {
                public void run() {
                    // Cleared before the check, so a null or empty result also leaves the shown
                    // list empty while the no-result view appears.
                    RecommendSearchFragment.this.searchList.clear();
                    if (object != null && object.length != 0) {
                        RecommendSearchFragment.this.recommendList = Arrays.asList(object);
                        // Every case, default included, copies the whole result into searchList,
                        // so the category makes no difference to this step.
                        switch(category) {
                            case 3:
                                RecommendSearchFragment.this.searchList.addAll(RecommendSearchFragment.this.recommendList);
                                break;
                            case 4:
                                RecommendSearchFragment.this.searchList.addAll(RecommendSearchFragment.this.recommendList);
                                break;
                            case 5:
                                RecommendSearchFragment.this.searchList.addAll(RecommendSearchFragment.this.recommendList);
                                break;
                            case 6:
                                RecommendSearchFragment.this.searchList.addAll(RecommendSearchFragment.this.recommendList);
                                break;
                            default:
                                RecommendSearchFragment.this.searchList.addAll(RecommendSearchFragment.this.recommendList);
                                break;
                        }
                        // Message 1 is the show-results case in mHandler; the keyword travels
                        // along as obj.
                        RecommendSearchFragment.this.mHandler.sendMessage(RecommendSearchFragment.this.mHandler.obtainMessage(1, RecommendSearchFragment.this.searchKeyWord));
                    } else {
                        // NO_DATA covers both a null result and an empty array.
                        RecommendSearchFragment.this.mHandler.sendMessage(RecommendSearchFragment.this.mHandler.obtainMessage(NO_DATA, RecommendSearchFragment.this.searchKeyWord));
                    }
                }
            });
        }
    };
    private View loadingView;
    private View noResultView;
    private TextView noResultText;
    private Activity mActivity;
    /**
     * GET_PRICE has the same value 1 as the search-success message, which itself ends by loading
     * prices.
     */
    public static final int GET_PRICE = 1;
    public static final int FLUSH_LIST = 2;
    public static final int LOAD_FAILED = 3;
    public static final int NO_DATA = 4;
    private FilterConditionBean filterConditionBean;
    /**
     * True while a price request is out. getPriceByList sets it, and only FLUSH_LIST or
     * LOAD_FAILED clear it, so pulls and the load after a search cannot start a second request.
     */
    private boolean isLoading = false;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the fragment; list and view changes from the search and price paths are routed
     * through it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1:
                    ((RecomendSearchActivity)mActivity).fragmentSearchFinish();
                    RecommendSearchFragment.this.noResultView.setVisibility(View.GONE);
                    RecommendSearchFragment.this.refreshListView.setVisibility(View.VISIBLE);
                    RecommendSearchFragment.this.searchListView.setVisibility(View.VISIBLE);
                    RecommendSearchFragment.this.loadingView.setVisibility(View.GONE);
                    // sort(0) refills searchList from recommendList, so the price pass that
                    // follows sees the full sorted result.
                    RecommendSearchFragment.this.sort(0);
                    msg.obj.toString();
                    RecommendSearchFragment.this.mAdapter.notifyDataSetChanged();
                    getPriceByList();
                    break;
                case FLUSH_LIST://update current list
                    // Ends a price round: it allows the next request, stops the pull spinner and
                    // redraws with the attached summaries and removals.
                    isLoading = false;
                    RecommendSearchFragment.this.refreshListView.onRefreshComplete();
                    RecommendSearchFragment.this.mAdapter.notifyDataSetChanged();
                    break;
                case LOAD_FAILED:
                    // A failed price call only ends the round; the list keeps what it showed.
                    isLoading = false;
                    RecommendSearchFragment.this.refreshListView.onRefreshComplete();
                    break;
                case NO_DATA:
                    ((RecomendSearchActivity)mActivity).fragmentSearchFinish();
                    // Hides the whole pull-to-refresh container, not just the inner list.
                    RecommendSearchFragment.this.refreshListView.setVisibility(View.GONE);
                    RecommendSearchFragment.this.loadingView.setVisibility(View.GONE);
                    RecommendSearchFragment.this.noResultView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
    private int preSortPosition;
    /**
     * Hides the soft keyboard once a drag moves more than 2 dp up or down from where it began;
     * returning false leaves the event to the list, so it still scrolls.
     */
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = motionEvent.getY(); // real down in Y
                    break;
                case MotionEvent.ACTION_MOVE:
                    float y = motionEvent.getY(); // this event in Y
                    float scrollY = y - downY; // scroll in Y
                    if(Math.abs(scrollY) > Tools.dp2Px(mActivity,2.0f)){
                        //hide keyboard when scroll up or down.
                        Tools.hideKeyBoard(mActivity);
                    }
                    break;
            }
            return false;
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the adapters, the keyboard helpers and the cast in mHandler.
        mActivity = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rec_search, container, false);
        // Order matters: mPoint must be set before initAdapter centers on it, category must be
        // read before initView and initAdapter branch on it, and initData needs loadingView from
        // initView.
        mPoint = CTopWnd.GetPosition();
        getArgumentData();
        initView(view);
        initAdapter();
        initData(keyWord,category,false);
        return view;
    }

    public void initView(View view) {
        // Only the hotel list (category 3) can be pulled down, and only then is this fragment
        // registered as the refresh listener.
        this.refreshListView = (PullToRefreshListView) view.findViewById(com.dorlanor.R.id.mList);
        if (category == 3) {
            this.refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            this.refreshListView.setOnRefreshListener(this);
        }else{
            this.refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        // The inner ListView owned by the pull wrapper receives the adapter and the touch
        // listener.
        this.searchListView = refreshListView.getRefreshableView();
        this.searchListView.setOnTouchListener(listTouchListener);
        this.searchListView.setVisibility(View.VISIBLE);
        this.loadingView = view.findViewById(R.id.loading);
        this.noResultView = view.findViewById(com.dorlanor.R.id.no_result_view);
        this.noResultText = (TextView) view.findViewById(com.dorlanor.R.id.first_tooltip_tv);

    }

    private void getArgumentData() {
        // Without arguments the fields keep their defaults, keyWord null and category 0, a value
        // no adapter case handles.
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.keyWord = bundle.getString("keyWord");
            this.category = bundle.getInt("category");
            filterConditionBean = (FilterConditionBean) bundle.getSerializable("filterBean");
        }

    }

    private void initAdapter() {

        // Each case passes searchList itself to its adapter and centers distances on mPoint; the
        // numeric arguments are passed as they stand. Values other than 1 to 6 and 8 leave
        // mAdapter null, and no adapter is set on the list.
        switch (this.category) {
            case 3:
                this.mAdapter = new HotelAdapter(this.mActivity, this.searchList, new FilterConditionBean(), 15244, this.getString(com.dorlanor.R.string.sHotel));
                ((HotelAdapter) this.mAdapter).setCenter(this.mPoint.x, this.mPoint.y);
                break;
            case 4:
                this.mAdapter = new RestaurantAdapter(this.mActivity, this.searchList, new FilterConditionBean(), 15243, this.getString(com.dorlanor.R.string.sRestaurant));
                ((RestaurantAdapter) this.mAdapter).setCenter(this.mPoint.x, this.mPoint.y);
                break;
            case 5:
                this.mAdapter = new TicketAdapter(this.mActivity, this.searchList, new FilterConditionBean(), 15242, this.getString(com.dorlanor.R.string.sNightEvent));
                ((TicketAdapter) this.mAdapter).setCenter(this.mPoint.x, this.mPoint.y);
                break;
            case 6:
                this.mAdapter = new CouponAdapter(this.mActivity, this.searchList, 15246, this.getString(com.dorlanor.R.string.sOutletStores));
                ((CouponAdapter) this.mAdapter).setCenter(this.mPoint.x, this.mPoint.y);
                break;
            case 8:
                this.mAdapter = new TripTravelBookListAdapter(this.mActivity, this.searchList, new FilterConditionBean(), this.getString(com.dorlanor.R.string.sTrip));
                ((TripTravelBookListAdapter) this.mAdapter).setCenter(this.mPoint.x, this.mPoint.y);
                break;
            // Categories 2 and 1 share TripTravelBookListAdapter with an empty title and differ
            // only in setTrip true or false.
            case 2:
                mAdapter = new TripTravelBookListAdapter(mActivity, searchList, new FilterConditionBean(), "");
                ((TripTravelBookListAdapter) mAdapter).setTrip(true);
                ((TripTravelBookListAdapter) mAdapter).setCenter(mPoint.x, mPoint.y);
                break;
            case 1:
                mAdapter = new TripTravelBookListAdapter(mActivity, searchList, new FilterConditionBean(), "");
                ((TripTravelBookListAdapter) mAdapter).setTrip(false);
                ((TripTravelBookListAdapter) mAdapter).setCenter(mPoint.x, mPoint.y);
                break;
        }
        if (mAdapter != null) {
            this.searchListView.setAdapter(mAdapter);
        }
    }

    /**
     * Starts a background search for key. An empty key returns before anything changes, and key
     * must not be null. The category argument sets only the query category; this.category, which
     * picks the adapter, stays as it was.
     */
    public void initData(String key, int category, boolean isFilterData) {
        if (key.length() == 0) {
            return;
        }
            this.keyWord = key;
            this.searchKeyWord = key;
            this.searchCategory = category;
            // The running native search is stopped, and a queued jniSearch that has not started is
            // removed, so repeated calls leave one pending search for the latest key.
            CTopWnd.StopSearch();
            this.loadingView.setVisibility(View.VISIBLE);
            SynoriaApplication.zorroHandler.removeCallbacks(this.jniSearch);
            SynoriaApplication.zorroHandler.post(this.jniSearch);
    }

    /**
     * Empties the shown list and the keyword but keeps recommendList, so a later sort brings the
     * old results back.
     */
    public void clearData(){
        searchList.clear();
        keyWord = "";
        mAdapter.notifyDataSetChanged();
    }

    /**
     * pull down to refresh: reloads the hotel prices
     *
     * @param refreshView
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Skipped while a price request is out; getPriceByList checks isLoading as well.
        if (!isLoading) {
            getPriceByList();
        }
    }

    /**
     * pull up to refresh
     *
     * @param refreshView
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    }


    /**
     * Requires KitKat because of java.util.Objects. A null conditionBean does nothing; otherwise
     * filterConditionBean must already be set, because the old and new stars and prices are
     * compared.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void filter(final FilterConditionBean conditionBean) {
        if (conditionBean != null) {
            // mPoint is taken from the stored bean before conditionBean replaces it.
            mPoint = filterConditionBean.getmPoint();
            boolean bStarFilterChange = !Objects.equals(conditionBean.getSelectStar(), filterConditionBean.getSelectStar());
            boolean bPriceFilterChange = conditionBean.getMinPrice() != filterConditionBean.getMinPrice() || conditionBean.getMaxPrice() != filterConditionBean.getMaxPrice();
                filterConditionBean = conditionBean;
                initSearchCondition();
                // A star or price change is applied locally, with FilterLogic.filterHotel choosing
                // again from the full recommendList and no new rates fetched. Only when neither
                // changed do people, date or center changes start the pull-down refresh.
                if (bPriceFilterChange || bStarFilterChange) {
                    List<RecommendPOIBean> list = FilterLogic.filterHotel(recommendList, filterConditionBean);
                    searchList.clear();
                    searchList.addAll(list);
                    // The no-result text is set in both branches, so a non-empty result puts the
                    // default message back.
                    if (searchList.size() == 0) {//if no poi list
                        RecommendSearchFragment.this.noResultView.setVisibility(View.VISIBLE);
                        RecommendSearchFragment.this.searchListView.setVisibility(View.GONE);
                        noResultText.setText("Sorry, we did not find any offer corresponding to your request");
                    } else {//if have, not show noResult madol
                        RecommendSearchFragment.this.noResultView.setVisibility(View.GONE);
                        RecommendSearchFragment.this.searchListView.setVisibility(View.VISIBLE);
                        noResultText.setText(getString(com.dorlanor.R.string.sNoSearchResult));
                    }
                    mAdapter.notifyDataSetChanged();

                } else if (conditionBean.isHotelPeopleChanged() || conditionBean.isHotelDateChanged() || conditionBean.isCenterChange()) {
                    refreshListView.autoRefresh();
                }
        }
    }

    /**
     * Copies the new bean into the hotel fields. When check-in is 0, it uses now plus one day and
     * now plus two days, a 1-night stay starting tomorrow at the current time of day.
     */
    private void initSearchCondition() {
        latLngPoint = MathLib.Mercat2LatLon(filterConditionBean.getmPoint());
        checkInDate = filterConditionBean.getCheckIn();
        checkOutDate = filterConditionBean.getCheckOut();
        // True when hotels without vacancy should be hidden.
        bFilterNoVancy = !filterConditionBean.isShowNoVancy();
        if (checkInDate == 0) {
            Date date = new Date();
            Calendar d = new GregorianCalendar();
            d.setTime(date);
            d.add(Calendar.DATE, 1);
            checkInDate = d.getTime().getTime();
            d.add(Calendar.DATE, 1);
            checkOutDate = d.getTime().getTime();
        }
        roomGroup = filterConditionBean.getRoomGroup();
        // Whole days between the two times, rounded to the nearest day. For example,
        // 172,800,000 ms / 86,400,000 gives 2 nights.
        days = DateUtils.getNights(checkInDate, checkOutDate);
        minPrice = filterConditionBean.getMinPrice();
        maxPrice = filterConditionBean.getMaxPrice();
        int resultCurrency = SettingUtil.getInstance().getCurrency();
        // The values 2000 for currency 0 and 300 for currencies 1 to 3 are treated as open-ended
        // and stored as 0 here; other currencies keep the bound as given.
        switch (resultCurrency) {
            case 0:
                if (maxPrice == 2000)
                    maxPrice = 0;
                break;
            case 1:
            case 2:
            case 3:
                if (maxPrice == 300)
                    maxPrice = 0;
                break;
        }
    }

    /**
     * Runs only for hotels (category 3) with a filter bean, a non-empty list and no request out;
     * otherwise it returns without touching isLoading, so no FLUSH_LIST follows.
     */
    private void getPriceByList() {
        if (category != 3 || filterConditionBean == null || searchList == null || searchList.size() == 0 || isLoading)
            return;
        isLoading = true;
        String hotelIds = "";
        final List<String> hotelIdList = new ArrayList<>();
        // Entries without a booking id are skipped. The rest are joined with commas, so ids 11 and
        // 22 give 11,22, and each is also kept in hotelIdList for the checks in the callback.
        for (int i = 0; i < searchList.size(); i++) {
            if (TextUtils.isEmpty(searchList.get(i).GetExpediaBookingId()))
                continue;
            String hotelIdStr = searchList.get(i).GetExpediaBookingId();
            hotelIds += hotelIdStr;
            hotelIdList.add(hotelIdStr);
            if (i != searchList.size() - 1)
                hotelIds += ",";
        }

        // Dates and limits are recomputed from filterConditionBean into locals that shadow the
        // fields, with the same tomorrow default as initSearchCondition.
        long checkInDate = filterConditionBean.getCheckIn();
        long checkOutDate = filterConditionBean.getCheckOut();
        boolean bFilterNoVancy = !filterConditionBean.isShowNoVancy();
        if (checkInDate == 0) {
            Date date = new Date();
            Calendar d = new GregorianCalendar();
            d.setTime(date);
            d.add(Calendar.DATE, 1);
            checkInDate = d.getTime().getTime();
            d.add(Calendar.DATE, 1);
            checkOutDate = d.getTime().getTime();
        }
        String roomGroup = filterConditionBean.getRoomGroup();
        final int minPrice = filterConditionBean.getMinPrice();
        int maxPrice = filterConditionBean.getMaxPrice();
        int resultCurrency = SettingUtil.getInstance().getCurrency();
        // Here the same open-ended values become large limits, 20000000 or 300000, so every rate
        // passes the upper check. For example, currency 1 with a range of 50 to 300 keeps a
        // lowRate of 120.5 and drops 40.
        switch (resultCurrency) {
            case 0:
                if (maxPrice == 2000)
                    maxPrice = 20000000;
                break;
            case 1:
            case 2:
            case 3:
                if (maxPrice == 300)
                    maxPrice = 300000;
                break;
        }
        final int days = DateUtils.getNights(checkInDate, checkOutDate);
        final int maxPriceValue = maxPrice;
        // Dates go to DateUtils.showDate in seconds, hence the division by 1000, formatted as
        // MM/dd/yyyy; the other arguments are passed as they stand.
        HotelLogic.getInstance().getHotelPriceByList(hotelIds, DateUtils.showDate(checkInDate / 1000, "MM/dd/yyyy"), DateUtils.showDate(checkOutDate / 1000, "MM/dd/yyyy"), 100, roomGroup, days, new HotelLogic.HotelPriceCallBack() {
            @Override
            public void callBack(final boolean isSuccess, final List<HotelSummary> hotellist) {
                // The callback may come on a worker thread. It runs again on mHandler's thread,
                // which the list view reads the lists on, before they are changed.
                if (Looper.myLooper() != mHandler.getLooper()) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            callBack(isSuccess, hotellist);
                        }
                    });
                    return;
                }
                if (isSuccess) {
                    if (hotellist != null && hotellist.size() != 0) {
                        int i = 0;
                        for (i = 0; i < hotellist.size(); i++) {
                            // Each summary goes to the first entry whose booking id equals the
                            // hotel id as text, so 12345 matches "12345", and it records the night
                            // count.
                            long hotelId = hotellist.get(i).getHotelId();
                            hotellist.get(i).setDays(days);
                            for (int j = 0; j < searchList.size(); j++) {
                                RecommendPOIBean recommendPOIBean = searchList.get(j);
                                if (recommendPOIBean.GetExpediaBookingId().equals(hotelId + "")) {
                                    recommendPOIBean.hotelSummary = hotellist.get(i);
                                    Debuglog.i("hotelId", hotelId + "-->" + recommendPOIBean.m_strTitle);
                                    break;
                                }
                            }
                        }

                        // Removes entries from the adapter's list: entries without a booking id
                        // when no-vacancy hotels are hidden, requested entries with no returned
                        // summary, and priced entries whose lowRate lies outside minPrice to
                        // maxPriceValue. Entries with no summary are also marked bNoVacancy. After
                        // a successful removal the index steps back, so that when the adapter list
                        // is searchList the entry shifted into slot i is still visited.
                        for (i = 0; i < searchList.size(); i++) {
                            RecommendPOIBean recommendPOIBean = searchList.get(i);
                            String hotelId = recommendPOIBean.GetExpediaBookingId();
                            if (bFilterNoVancy && TextUtils.isEmpty(hotelId)) {
                                List<RecommendPOIBean> hotelAdapterList = ((HotelAdapter) mAdapter).getmList();
                                if (hotelAdapterList != null) {
                                    boolean isRemvoe = hotelAdapterList.remove(recommendPOIBean);
                                    if (isRemvoe) {
                                        i--;
                                    }
                                    hotelAdapterList.remove(recommendPOIBean);
                                }
                            } else if (hotelIdList.contains(hotelId)) {
                                List<RecommendPOIBean> hotelAdapterList = ((HotelAdapter) mAdapter).getmList();
                                if (recommendPOIBean.hotelSummary == null) {
                                    recommendPOIBean.bNoVacancy = true;
                                    if (bFilterNoVancy && hotelAdapterList != null) {
                                        boolean isRemvoe = hotelAdapterList.remove(recommendPOIBean);
                                        if (isRemvoe) {
                                            i--;
                                        }
                                        hotelAdapterList.remove(recommendPOIBean);
                                    }
                                } else {
                                    // lowRate is parsed with Float.parseFloat, so it must be
                                    // numeric text.
                                    float price = Float.parseFloat(recommendPOIBean.hotelSummary.getLowRate());
                                    if (price < minPrice || price > maxPriceValue) {
                                        boolean isRemvoe = hotelAdapterList.remove(recommendPOIBean);
                                        if (isRemvoe) {
                                            i--;
                                        }
                                        hotelAdapterList.remove(recommendPOIBean);
                                    }
                                }
                            }
                        }
                    }
                    // Sent whenever the call succeeded, even with an empty list.
                    mHandler.sendEmptyMessage(FLUSH_LIST);
                } else {
                    mHandler.sendEmptyMessage(LOAD_FAILED);
                }
            }
        });
    }

    /**
     * Sorts recommendList in place through PoiLogic with mPoint as the reference, copies it all
     * into searchList and scrolls to the top, so entries dropped by filter or the price pass
     * reappear. Does nothing until a search has returned a non-empty result.
     */
    public void sort(int sortType) {
        if (recommendList != null && recommendList.size() > 0) {
            PoiLogic.getInstance().sortSearchListHotel(sortType, recommendList, mPoint);
            searchList.clear();
            searchList.addAll(recommendList);
            refreshListView.setSelection(0);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list the adapter shows, which is neither recommendList nor a copy.
     */
    public List<RecommendPOIBean> getRecommendList(){
        return searchList;
    }
}
