/*
 * Loads a list of RecommendPOIBean items from CTopWnd the first time the fragment becomes visible,
 * then shows them in a ListView through TripTravelBookListAdapter. initData posts the native call
 * to SynoriaApplication.zorroHandler, stores the result in mLoadList and sends INIT_DATA_LIST or
 * NO_DATA to mHandler, which updates the views. When flagType is 1, the loaded items are also
 * added to mAllList, so that filter() and sort() can re-filter and re-sort locally around mPoint
 * without reloading. Call setFlagType before onCreateView, because the flag picks the adapter
 * setup and whether the filterBean argument is read.
 */
package com.synoria.map.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.TripFragmentActivity;
import com.synoria.map.adapters.TripTravelBookListAdapter;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.logics.FilterLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.utils.SynoriaApplication;
import com.dorlanor.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FriendsFragment extends Fragment {

    private boolean isTrip = false;
    private TripTravelBookListAdapter mAdapter;
    private List<RecommendPOIBean> mAdapterList = new ArrayList<>();
    private View footerView;
    private String footerTag = "footerview";
    private ListView listView;
    private FilterConditionBean filterBean;
    private MPoint mPoint;
    private final int INIT_DATA_LIST = 1;
    private final int NO_DATA = 2;
    private View noResultView;
    private TextView firstToolTipTv, secondToolTipTv;
    private TripFragmentActivity mActivity;
    private ProgressBar loadingBar;
    private List<RecommendPOIBean> mLoadList;
    /**
     * Handler created with the no-argument constructor, so it delivers on the looper of the thread
     * that builds the fragment; view updates happen there, not on the zorroHandler thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A detached fragment has no views to update; clearing isLoad lets the next visibility
            // change start a fresh load.
            if (getActivity() == null) {
                isLoad = false;
                return;
            }
            switch (msg.what) {
                case INIT_DATA_LIST:
                    loadingBar.setVisibility(View.GONE);
                    noResultView.setVisibility(View.GONE);

                    // When flagType is 1, the newly loaded page is sorted with the current
                    // sortType before it is appended to mAllList, and the whole accumulated list
                    // is then filtered again with filterBean.
                    if (flagType == 1) {
                        if (mPoint == null) {
                            mPoint = CTopWnd.GetPosition();
                        }
                        PoiLogic.getInstance().sortTrip(sortType, mLoadList, mPoint);
                        mAllList.addAll(mLoadList);
                        mFilterList = FilterLogic.filterTrip(mAllList, filterBean);
                        mAdapter.addDatas(mFilterList, filterBean, mPoint);
                        noResultView.setVisibility(View.GONE);
                        if (mFilterList == null || mFilterList.size() < 1) {
                            listView.setVisibility(View.GONE);
                            firstToolTipTv.setText(R.string.sNoInformation);
                            noResultView.setVisibility(View.VISIBLE);
                        }else {
                            listView.setVisibility(View.VISIBLE);
                            noResultView.setVisibility(View.GONE);
                        }
                    }else {
                        // In any other mode the loaded list goes straight to the adapter, with no
                        // sorting or filtering.
                        if (mLoadList != null && mLoadList.size() > 0) {
                            noResultView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        } else {
                            noResultView.setVisibility(View.VISIBLE);
                        }
                        mAdapter.addDatas(mLoadList, filterBean, null);

                    }

                    // Shown after every successful load, so each response ends with the same
                    // footer text.
                    addFooterView(getActivity().getString(R.string.sNoMoreData));
                    break;
                case NO_DATA:
                    loadingBar.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    firstToolTipTv.setText(R.string.sNoInformation);
                    noResultView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Set by initData before the background request and cleared only when a message arrives while
     * detached; it stops repeat loads and makes filter() act only once data has been requested.
     */
    private boolean isLoad;

    private int flagType;

    public FriendsFragment() {
    }

    public void setFlagType(int type) {
        this.flagType = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.synoria.buz.R.layout.fragment_list_view, container, false);
        listView = (ListView) view.findViewById(com.synoria.buz.R.id.listView);
        noResultView = view.findViewById(R.id.no_result_view);
        firstToolTipTv = (TextView) view.findViewById(R.id.first_tooltip_tv);
        secondToolTipTv = (TextView) view.findViewById(R.id.second_tooltip_tv);

        // The filterBean argument and TripFragmentActivity cast are only used when flagType is 1;
        // in other modes filterBean stays null until filter() is called.
        if (flagType == 1) {

            mActivity = (TripFragmentActivity) getActivity();

            filterBean = (FilterConditionBean) getArguments().getSerializable("filterBean");
            if (filterBean != null) {
                mPoint = filterBean.getmPoint();
            }

            isTrip = true;
            mAdapter = new TripTravelBookListAdapter(mActivity, mAdapterList, filterBean, getString(R.string.sFriends));
            mAdapter.setTrip(true);
            listView.setAdapter(mAdapter);
        } else {
            isTrip = false;
            mAdapter = new TripTravelBookListAdapter(getActivity(), mAllList, filterBean, getString(R.string.sFriends));
            listView.setAdapter(mAdapter);
        }

        // Inflated with no parent, and only added to the list by addFooterView after data arrives.
        footerView = LayoutInflater.from(getActivity()).inflate(com.synoria.buz.R.layout.list_footer_view, null);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);

        return view;
    }


    private void addFooterView(String msg) {
        // The tag lookup and the footer count stop repeated loads from stacking several footers onto the list.
        View viewWithTag = listView.findViewWithTag(footerTag);
        if (viewWithTag == null && listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView);
        }
        TextView moreText = (TextView) footerView.findViewById(com.synoria.buz.R.id.more_text);
        if (msg != null) {
            moreText.setText(msg);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible() needs the view to exist, because initData touches loadingBar and listView;
        // before that point onActivityCreated does the first load instead.
        if (!isLoad && isVisibleToUser && isVisible()) {
            initData(false);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!isLoad && getUserVisibleHint()) {
            initData(false);
        }
    }

    /**
     * needRefresh empties mAllList first, because the INIT_DATA_LIST handler appends to it;
     * without the clear, a reload would show every item twice.
     */
    private void initData(boolean needRefresh) {
        loadingBar.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        isLoad = true;
        if (needRefresh) {
            mAllList.clear();
            // A refresh resets the sort to 0 and has the activity mark ll_popular as current, so
            // the view of the sort stays in step with sortType; mActivity is only set when
            // flagType is 1.
            if (flagType == 1 && sortType != 0) {
                sortType = 0;
                mActivity.setCurrSortType(com.synoria.buz.R.id.ll_popular);
            }
        }

        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                RecommendPOIBean[] list = null;
                if (flagType == 1) {
                    if (mPoint == null) {
                        mPoint = CTopWnd.GetPosition();
                    }
                    // If neither filterBean nor an earlier call supplied a point, the current
                    // position from CTopWnd is used and kept in mPoint for later sorting.
                    list = CTopWnd.GetTripsByPageType(mPoint.x, mPoint.y, 4);
                } else {
                    list = CTopWnd.GetTravelbookByPageType(5);
                }

                if (list != null) {
                    // Copied into an ArrayList because Arrays.asList is fixed-size and the list is
                    // sorted in place in the handler.
                    mLoadList = new ArrayList<>(Arrays.asList(list));
                    mHandler.sendEmptyMessage(INIT_DATA_LIST);
                } else {
                    mHandler.sendEmptyMessage(NO_DATA);
                }
            }
        });

    }

    private List<RecommendPOIBean> mFilterList;
    private ArrayList<RecommendPOIBean> mAllList = new ArrayList<>();
    private int sortType = 0;

    /**
     * sortType is stored even when nothing is shown yet; for example sort(2) before the first
     * response makes the INIT_DATA_LIST handler sort the loaded page with 2.
     */
    public void sort(int sortId) {
        sortType = sortId;
        if (mFilterList != null && mFilterList.size() > 0) {
            if (mPoint == null) {
                mPoint = CTopWnd.GetPosition();
            }
            PoiLogic.getInstance().sortTrip(sortId, mFilterList, mPoint);
            mAdapter.addDatas(mFilterList, filterBean, mPoint);
            listView.setSelection(0);
        }

    }

    public void filter(FilterConditionBean bean) {
        if (bean != null) {

            filterBean = bean;
            // A new center makes distances stale, so the data is fetched again around the new
            // point; if no load has started yet, the first load simply uses the new mPoint.
            if (filterBean.isCenterChange()) {
                mPoint = filterBean.getmPoint();
                if (isLoad) {
                    initData(true);
                }

            } else {
                // Without a center change, the items already in mAllList are filtered locally and
                // re-sorted with the current sortType by calling sort().
                mFilterList = FilterLogic.filterTrip(mAllList, bean);
                if (mFilterList != null && mFilterList.size() > 0) {
                    sort(sortType);
                    listView.setVisibility(View.VISIBLE);
                    noResultView.setVisibility(View.GONE);
                } else {
                    // The no-result tooltips are only set after a load has begun, so a filter
                    // applied before any data exists does not show the empty view over the loading
                    // state.
                    if (isLoad) {
                        firstToolTipTv.setText(R.string.sNoSearchResult);
                        secondToolTipTv.setText(R.string.sTryAnotherPOI);
                        noResultView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        mAdapter.addDatas(mFilterList, filterBean, mPoint);
                    }

                }
            }


        }
    }

    public void resetData() {
        initData(true);
    }
}
