/*
 * Shows nearby POIs of one poiType, or of one brand when brandId is positive, in a list that pages
 * as the user scrolls. CTopWnd searches run on SynoriaApplication.zorroHandler and return results
 * to mHanler as messages tagged with loadToken, so a reset drops stale answers. initData makes the
 * first query from range 0. When the adapter reports the last row, loadData queries again from the
 * range the previous search reached and appends the rows. Paging stops once the range reaches 50
 * or a page has fewer than 10 rows. An empty first result shows a map header and a no-data footer.
 * The setters must be called before onActivityCreated, which starts the first search.
 */
package com.synoria.map.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.SearchResultItem;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.NewNearbyFragmentActivity;
import com.synoria.map.adapters.NearFragmentAdapter;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.CurrentMapView;
import com.synoria.views.NoDataView;
import com.dorlanor.R;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NearFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
    private NewNearbyFragmentActivity mActivity;
    private NearFragmentAdapter mAdapter;
    private ProgressBar loadingBar;
    private PullToRefreshListView refreshListView;
    private ListView refreshableView;
    private View view;
    private List<SearchResultItem> mList;
    private int poiType;
    /**
     * Zero or less selects the plain POI search; a positive value selects the brand search.
     */
    private int brandId = 0;
    /**
     * Range the last CTopWnd search ended at, fed back as the starting range of the next page.
     */
    private float retRange = 0;
    private View footerView;

    /**
     * Set once no more pages can come; it blocks the scroll callback until resetDate clears it.
     */
    private boolean isScrollBottom = false;
    /**
     * True while a page request is pending, so repeated scroll-to-last calls start only one.
     */
    private boolean isLoadingMore = false;
    private String footerTag = "footerview";
    private NoDataView noDataView;
    private CurrentMapView currentMapView;

    private View noResultView;
    /**
     * The most recent page; its size decides whether another page is requested.
     */
    private List<SearchResultItem> loadList;
    private Runnable initRunnable;
    /**
     * Incremented by each initData; handler messages carrying an older value are ignored.
     */
    private int loadToken = 0;

    private String categoryName;

    public void setPoiType(int poiType) {
        this.poiType = poiType;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }


    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_near_view, container, false);
        mActivity = (NewNearbyFragmentActivity) getActivity();
        initView(view);
        return view;
    }


    private void initView(View view) {
        isScrollBottom = false;
        isLoadingMore = false;
        // The footer is inflated once and tagged, so addFooterView can tell whether it is still
        // attached.
        footerView = LayoutInflater.from(mActivity).inflate(R.layout.list_footer_view, null);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.refresh_list);
        noResultView = view.findViewById(R.id.no_result_view);
        refreshListView.setOnItemClickListener(this);
        // Pull gestures are disabled, so more rows load only through the adapter's scroll-to-last
        // callback.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshListView.setOnRefreshListener(this);
        mAdapter = new NearFragmentAdapter(mActivity, mActivity.isDayNight);
        mAdapter.setScrollBottomCallBack(callback);
        refreshableView = refreshListView.getRefreshableView();
        mAdapter.setListView(refreshableView);
        refreshListView.setAdapter(mAdapter);
    }

    /**
     * Adds the shared footer only once (removed first when its tag lookup misses it, as when
     * scrolled off), and then just updates its text; null text keeps the current wording.
     */
    private void addFooterView(String text) {
        View view = refreshableView.findViewWithTag(footerTag);
        if (view == null) {
            refreshableView.removeFooterView(footerView);
            refreshableView.addFooterView(footerView);
        }
        TextView textView = (TextView) footerView.findViewById(R.id.more_text);
        if (text != null) {
            textView.setText(text);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData(poiType, brandId);
    }

    private void initData(final int poitype, final int brandId) {
        // The token drops the results of loads started before this one.
        final int token = ++loadToken;
        // Kept in initRunnable so removeRunable can cancel it while it is still queued.
        initRunnable = new Runnable() {

            @Override
            public void run() {
                Debuglog.i("fragmentname", "poiType==" + poiType + "brandId=" + brandId);
                Debuglog.i("near", poiType + "," + brandId + ",start-->" + System.currentTimeMillis());
                Debuglog.i("time", "0-->" + System.currentTimeMillis());
                SearchResultItem[] results;
                if (brandId > 0) {
                    // A starting range of 0.0 makes the first search begin at the current
                    // position.
                    results = CTopWnd.GetNearbyBrandByType(poiType, brandId, (float) 0.0);
                } else {
                    results = CTopWnd.GetNearbyPoiByType(poiType, (float) 0.0);
                }

                Debuglog.i("time", "1-->" + System.currentTimeMillis());
                Debuglog.i("near", poiType + "," + brandId + ",end  -->" + System.currentTimeMillis());
                // Saved so loadData can continue from where this search stopped.
                retRange = CTopWnd.GetLastNearbySearchRange();
                if (results != null && results.length > 0) {
                    mList = new ArrayList<SearchResultItem>(Arrays.asList(results));
                    // loadList refers to the same list object as mList until the first extra page
                    // replaces it.
                    loadList = mList;
                    mHanler.sendMessage(mHanler.obtainMessage(INIT_DATA, token, 0, mList));
                } else {
                    // An empty result still sends INIT_DATA, which then shows the empty-state
                    // views.
                    mList = new ArrayList<SearchResultItem>();
                    mHanler.sendMessage(mHanler.obtainMessage(INIT_DATA, token, 0, mList));
                }
            }
        };
        SynoriaApplication.zorroHandler.post(initRunnable);
    }


    private final int INIT_DATA = 1;
    private final int LOAD_DATA = 2;
    private final int NO_MORE_DATA = 3;
    private Handler mHanler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 carries the token of the load that sent the message; anything from an earlier
            // initData is dropped.
            if (msg.arg1 != loadToken)
                return;
            switch (msg.what) {
                case INIT_DATA:
                    // With rows: hide the progress bar and empty view, remove any header and
                    // footer left by an earlier empty result, show the rows, and attach the
                    // footer.
                    if (mList != null && mList.size() > 0) {
                        loadingBar.setVisibility(View.GONE);
                        noResultView.setVisibility(View.GONE);
                        refreshListView.setVisibility(View.VISIBLE);
                        if (noDataView != null) {
                            refreshableView.removeFooterView(noDataView);
                        }
                        if (currentMapView != null) {
                            refreshableView.removeHeaderView(currentMapView);
                        }
                        mAdapter.setData(mList);
                        addFooterView(mActivity.getString(R.string.sNoMoreData));
                    } else {
                        // Without rows: isScrollBottom blocks paging. A new NoDataView and
                        // CurrentMapView replace earlier ones, the map view is given the no-data
                        // view's tip text view, and they are added as header and footer.
                        isScrollBottom = true;
                        loadingBar.setVisibility(View.GONE);
                        refreshListView.setVisibility(View.VISIBLE);
                        if (noDataView != null) {
                            refreshableView.removeFooterView(noDataView);
                        }
                        if (currentMapView != null) {
                            refreshableView.removeHeaderView(currentMapView);
                        }
                        noDataView = new NoDataView(mActivity);
                        TextView textView = noDataView.getTipTextView();
                        currentMapView = new CurrentMapView(mActivity, textView);
                        refreshableView.addHeaderView(currentMapView);
                        refreshableView.addFooterView(noDataView);
                        noResultView.setVisibility(View.GONE);
                    }
                    refreshListView.onRefreshComplete();
                    break;
                case LOAD_DATA:
                    // Clearing isLoadingMore lets the next scroll-to-last request another page;
                    // the new rows are appended, not replaced.
                    isLoadingMore = false;
                    mAdapter.addDatas((List<SearchResultItem>) msg.obj);
                    refreshListView.onRefreshComplete();
                    break;
                case NO_MORE_DATA:
                    // isLoadingMore stays true here; isScrollBottom alone stops further requests
                    // until resetDate clears both flags.
                    isScrollBottom = true;
                    addFooterView(mActivity.getString(R.string.sNoMoreData));
                    refreshListView.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }

    };

    private void loadData() {
        // Reuses the current token without incrementing it, so the page belongs to the last
        // initData and is dropped if resetDate starts a new load meanwhile.
        final int token = loadToken;
        SynoriaApplication.zorroHandler.post(new Runnable() {

            @Override
            public void run() {
                // stop paging once the search range is wide enough or the last page was short
                if ((retRange >= 50) || loadList.size() < 10) {
                    mHanler.obtainMessage(NO_MORE_DATA, token, 0).sendToTarget();
                } else {
                    // Example: the first search returns 25 rows and reaches range 12, so this call
                    // searches from 12. If it returns 7 rows, the next call sends NO_MORE_DATA
                    // because 7 is below 10.
                    SearchResultItem[] results;
                    if (brandId > 0) {
                        results = CTopWnd.GetNearbyBrandByType(poiType, brandId, retRange);
                    } else {
                        results = CTopWnd.GetNearbyPoiByType(poiType, retRange);
                    }

                    retRange = CTopWnd.GetLastNearbySearchRange();
                    if (results != null && results.length > 0) {
                        // The new page replaces loadList, so the size rule checks only the latest
                        // page.
                        loadList = new ArrayList<SearchResultItem>(Arrays.asList(results));
                        mHanler.sendMessage(mHanler.obtainMessage(LOAD_DATA, token, 0, loadList));
                    } else {
                        mHanler.obtainMessage(NO_MORE_DATA, token, 0).sendToTarget();
                    }
                }
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    /**
     * Pull-up only schedules an empty task one second later; paging does not go through this
     * callback.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

        mHanler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 1000);

    }

    ScrollToLastCallback callback = new ScrollToLastCallback() {
        @Override
        public void onScrollToLast(Integer pos) {
            // The adapter calls this when the last row shows. The flags make it start at most one
            // request, and none after the end is reached.
            if (!isLoadingMore && !isScrollBottom) {
                isLoadingMore = true;
                addFooterView(mActivity.getString(R.string.loading));
                loadData();
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is shifted by the pull-to-refresh header
        SearchResultItem itemSearchLists = mList.get(position - 1);
        // Both the full list and the clicked row are converted to info bar items, tagged with
        // categoryName, before the search logic handles the click.
        SearchLogic.getInstance().clickHightItemIntentLogic(mActivity, PoiLogic.getInstance().searchResult2InforbarList(mList, 0l, categoryName), PoiLogic.getInstance().searchResult2Inforbar(itemSearchLists, 0l, categoryName), 2, position, brandId, poiType);
    }

    public List<SearchResultItem> getNearbyList() {
        return mList;
    }


    /**
     * Cancels the first search if it is still queued and drops pending INIT_DATA and NO_MORE_DATA
     * messages. Pending LOAD_DATA messages are not removed here.
     */
    public void removeRunable() {
        SynoriaApplication.zorroHandler.removeCallbacks(initRunnable);
        mHanler.removeMessages(INIT_DATA);
        mHanler.removeMessages(NO_MORE_DATA);
        initRunnable = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mList = null;
        removeRunable();
    }

    /**
     * Starts the list over for the same type and brand: it empties the last page, clears both
     * paging flags, shows the loading bar and an empty list, then runs initData with a new token.
     * If no extra page has loaded since the last initData, loadList is the same object as mList,
     * so clear empties mList as well.
     */
    public void resetDate() {
    	  try{
              if (loadList != null) {
                  loadList.clear();
              }

              isScrollBottom = false;
              isLoadingMore = false;
              noResultView.setVisibility(View.GONE);
              loadingBar.setVisibility(View.VISIBLE);
              mAdapter.setData(loadList);
              initData(poiType, brandId);

              // toggling stack-from-bottom resets the list's scroll position
              try{
                  ListView mlist = refreshListView.getRefreshableView();
                  if (!mlist.isStackFromBottom()) {
                      mlist.setStackFromBottom(true);
                  }
                  mlist.setStackFromBottom(false);
              }catch(Exception e){}

              // The list stays hidden until INIT_DATA makes it visible again; any exception thrown
              // in this method is swallowed.
              refreshListView.setVisibility(View.GONE);
          }catch(Exception e){}
    }
}
