/*
 * Shows nearby points of interest that have photos in a paged list, with a sort popup and a button
 * that opens a photo-posting screen. initData and loadData fetch batches on
 * SynoriaApplication.zorroHandler and pass the results back through mHandler, whose messages
 * update the list, the footer and the views. The adapter calls the scroll-to-last callback at the
 * end of the list, which fetches the next batch until NO_MORE_DATA is reached. fRange carries the
 * search range from one fetch to the next, and preSortPosition is the sort order that the list,
 * the popup highlight and any deferred sort share.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.NewsEditActivity;
import com.synoria.map.adapters.PhotoNearbyAdapter;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.dorlanor.R;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoNearbyFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener{
    /**
     * Search range passed to each fetch; after every fetch it is replaced by
     * CTopWnd.GetLastNearbySearchRange(), and loadData stops paging once it reaches 50.
     */
    private float fRange=0;
    private List<RecommendPOIBean> mList;//加载的包含照片的poi数据
    private Activity mActivity;
    private PhotoNearbyAdapter mAdapter;
    /**
     * Tag that addFooterView uses with findViewWithTag to tell whether the footer is already
     * attached.
     */
    private String footerTag = "footerview";
    private View footerView;
    //滑动到底部时加载更多
    ScrollToLastCallback callback = new ScrollToLastCallback() {
        @Override
        public void onScrollToLast(Integer pos) {
            // isLoadingMore blocks a second fetch while one is pending, and isScrollBottom blocks
            // all fetches after NO_MORE_DATA.
            if(!isLoadingMore && !isScrollBottom){
                isLoadingMore = true;
                addFooterView(mActivity.getString(R.string.loading));
                //加载更多数据
                loadData();
            }
        }
    };
    //是否滑动到底部标志
    private boolean isScrollBottom = false;
    //是否正在加载，true:正在加载
    private boolean isLoadingMore = false;
    private PullToRefreshListView refreshListView;
    private ListView refreshableView;
    private View noResultView;
    private ProgressBar progView;
    /**
     * Message codes for mHandler; each is sent from a runnable on zorroHandler, and the matching
     * branch updates the views.
     */
    private final int INIT_DATA_LIST = 1;//加载数据
    private final int LOAD_DATA = 3;//加载更多数据成功
    private final int NO_MORE_DATA = 4;//没有更多数据了
    /**
     * Built with no Looper argument, so it runs messages on the thread that created the fragment.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case INIT_DATA_LIST:
                    // The adapter is attached only when the first batch has rows; otherwise only
                    // the no-result view stays visible.
                    if(mList!=null&&mList.size()>0){
                        refreshListView.setAdapter(mAdapter);
                        progView.setVisibility(View.GONE);
                        refreshListView.setVisibility(View.VISIBLE);
                        noResultView.setVisibility(View.GONE);
                        mAdapter.setData(mList);
                    }else{
                        progView.setVisibility(View.GONE);
                        noResultView.setVisibility(View.VISIBLE);
                        refreshListView.setVisibility(View.GONE);
                    }
                    break;
                case LOAD_DATA:
                    // Clearing the flag lets the next scroll to the end start another fetch.
                    isLoadingMore = false;
                    mAdapter.addDatas(loadList);
                    refreshListView.onRefreshComplete();
                    // Appended rows arrive in fetch order, so any other sort is dropped and the
                    // list is put back to order 0, with the popup highlight moved by reset.
                    if (preSortPosition!=0) {
                        List<RecommendPOIBean> mList = mAdapter.getList();
                        reset();
                        PoiLogic.getInstance().sortPhotoNearby(mList, 0);
                        mAdapter.notifyDataSetChanged();
                        // Each change of the stack-from-bottom flag asks the ListView to lay out
                        // again; the flag always ends false.
                        if (!refreshableView.isStackFromBottom()) {
                            refreshableView.setStackFromBottom(true);
                        }
                        refreshableView.setStackFromBottom(false);
                    }
                    break;
                case NO_MORE_DATA:
                    // Nothing in this class clears this flag, so once set, later scrolls to the
                    // end never fetch again.
                    isScrollBottom = true;
                    addFooterView(mActivity.getString(R.string.sNoMoreData));
                    refreshListView.onRefreshComplete();
                    break;
            }
        }
    };
    /**
     * Latest fetched batch, first the initial list; loadData uses its size to decide whether
     * another page exists.
     */
    private List<RecommendPOIBean> loadList;
    private PopupWindow sortPopWindow;
    private View bottomView;
    /**
     * Vertical offset for showing the popup, set to 50dp in pixels when the popup is first built.
     */
    private int bottom;
    /**
     * Set when a sort is requested while the fragment is hidden; setUserVisibleHint applies it on
     * the next show.
     */
    private boolean isToRefresh=false;
    private String onlineName;
    private View.OnClickListener sortListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sortPopWindow.dismiss();
            setSort(v.getId());
        }
    };
    /**
     * Current sort order, 0 to 4, matching the rows nearby, recent, like, view and rank in the
     * popup; 0 is the order used after paging.
     */
    private int preSortPosition=0;
    private TextView nearbyTv;
    private TextView recentTv;
    private TextView likeTv;
    private TextView viewTv;
    private TextView rankTv;
    private TypedArray typedArray;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        View view = inflater.inflate(com.synoria.buz.R.layout.photo_nearby_fragment, container, false);
        footerView = LayoutInflater.from(mActivity).inflate(com.synoria.buz.R.layout.list_footer_view, null);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        noResultView = view.findViewById(R.id.no_result_view);
        progView = (ProgressBar) view.findViewById(R.id.progress_img);
        refreshListView = (PullToRefreshListView) view.findViewById(com.synoria.buz.R.id.photo_refresh_list);
        refreshableView = refreshListView.getRefreshableView();
        refreshListView.setOnRefreshListener(this);
        // Pull gestures are off; paging comes from the adapter's scroll-to-last callback instead,
        // though onRefreshComplete is still called after each page.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.sPushToRefresh));
        refreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
        bottomView = view.findViewById(com.synoria.buz.R.id.layout_bottom);
        view.findViewById(com.synoria.buz.R.id.layout_send_snapshot).setOnClickListener(this);
        bottomView.setOnClickListener(this);
        view.findViewById(R.id.layout_sort).setOnClickListener(this);
        // Recycled in onDestroy, so color lookups must not run after that.
        typedArray = ThemeChangeLogic.getViewTyped(getActivity());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mList is still null here because initData fills it later; rows reach the adapter through
        // setData in the INIT_DATA_LIST branch.
        mAdapter = new PhotoNearbyAdapter(mActivity, mList, getString(R.string.sMenuPhoto));
        mAdapter.setCallback(callback);
        mAdapter.setListView(refreshableView);
        onlineName = getString(R.string.sPhotoNearby);
        initData();
    }

    private void addFooterView(String message) {
        // The footer is found by its tag while shown and removed before it is added, so it is in
        // the list only once. A null message keeps the text already shown.
        View tagView = refreshableView.findViewWithTag(footerTag);
        if (tagView == null) {
            refreshableView.removeFooterView(footerView);
            refreshableView.addFooterView(footerView);
        }
        TextView textView = (TextView) footerView.findViewById(com.synoria.buz.R.id.more_text);
        if (message != null) {
            textView.setText(message);
        }
    }

    /**
     * 加载首次展示的数据
     */
    private void initData(){
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // The range read before this call is the one used for the fetch; the new value
                // only serves the next fetch.
                RecommendPOIBean[] list = CTopWnd.GetOfflinePhotos(fRange);
                fRange = CTopWnd.GetLastNearbySearchRange();//重新获取搜索范围
                mList = list != null ? new ArrayList<RecommendPOIBean>(Arrays.asList(list)) : new ArrayList<RecommendPOIBean>();
                // loadList points at the same list as mList, so the first call to loadData judges
                // by the size of the initial batch.
                loadList = mList;
                mHandler.sendMessage(mHandler.obtainMessage(INIT_DATA_LIST, mList));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        typedArray.recycle();
    }

    /**
     * 加载后续数据
     */
    private void loadData(){
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // Fewer than 10 rows in the last batch is taken as the end of the data; for
                // example, an initial batch of 8 makes the first scroll to the end show the
                // no-more-data footer without fetching.
                if(fRange>=50||loadList.size()<10){
                    mHandler.sendEmptyMessage(NO_MORE_DATA);
                    return;
                }
                RecommendPOIBean[] list = CTopWnd.GetOfflinePhotos(fRange);
                fRange = CTopWnd.GetLastNearbySearchRange();
                // An empty or null result sends no message, so the loading flag and the loading
                // footer stay as they were.
                if(list!=null && list.length>0){
                    loadList = new ArrayList<>(Arrays.asList(list));
                    mHandler.sendEmptyMessage(LOAD_DATA);
                }
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Opens NewsEditActivity with the integer extra "style" set to 9.
            case com.synoria.buz.R.id.layout_send_snapshot:
                Intent cameraIntent = new Intent(getActivity(), NewsEditActivity.class);
                cameraIntent.putExtra("style", 9);
                startActivity(cameraIntent);
                break;
            case R.id.layout_sort:
                // The first tap builds the popup, which also shows it; later taps show the same
                // instance again at the same offset.
                if (sortPopWindow==null) {
                    sortPopWindow();
                }else{
                    sortPopWindow.showAtLocation(bottomView, Gravity.BOTTOM|Gravity.LEFT, 0,bottom);
                }
                break;
        }
    }
    private boolean isVisibleToUser;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
        // A sort deferred by sortData while the fragment was hidden runs as soon as it becomes
        // visible, using the last requested order.
        if (isToRefresh && isVisibleToUser){
            isToRefresh = false;
            sortData(preSortPosition);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void sortData(int position){
        // The order is stored even when the sort is deferred, so setUserVisibleHint can apply it
        // later.
        preSortPosition = position;
        if(!isVisibleToUser){
            isToRefresh = true;
            return;
        }
        // Before onActivityCreated there is no adapter; the stored order is then the only effect.
        if (mAdapter!=null) {
            List<RecommendPOIBean> mList = mAdapter.getList();
            PoiLogic.getInstance().sortPhotoNearby(mList, position);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void sortPopWindow(){
        sortPopWindow = new PopupWindow(getActivity());
        View sortView = LayoutInflater.from(getActivity()).inflate(com.synoria.buz.R.layout.sort_snapshot_dialog_layout, null);
        // The 50dp height also becomes the offset from the bottom of the window, so the popup
        // opens above the bottom bar.
        int height = Tools.dip2px(getActivity(), 50);
        bottom = height;
        sortPopWindow.setWidth(Tools.dip2px(getActivity(), 160));

        // 2 is the value of Configuration.ORIENTATION_LANDSCAPE; there the popup height is fixed
        // to the screen height minus 50dp and 60 more pixels, e.g. 1080 - 150 - 60 = 870 if 50dp
        // converts to 150 px, and otherwise it wraps its content.
        if (2==getResources().getConfiguration().orientation) {
            sortPopWindow.setHeight(Tools.getScreenHeight(getActivity()) - height - 60);
        } else {
            sortPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Focusable and outside-touchable with a background set lets a tap outside the popup
        // dismiss it.
        sortPopWindow.setFocusable(true);
        sortPopWindow.setTouchable(true);
        sortPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_transparent));
        sortPopWindow.setOutsideTouchable(true);
        sortPopWindow.setContentView(sortView);
        sortPopWindow.showAtLocation(bottomView, Gravity.BOTTOM|Gravity.LEFT, 0,bottom);
        sortView.findViewById(com.synoria.buz.R.id.ll_nearby).setOnClickListener(sortListener);
        sortView.findViewById(com.synoria.buz.R.id.ll_recent).setOnClickListener(sortListener);
        sortView.findViewById(com.synoria.buz.R.id.ll_like).setOnClickListener(sortListener);
        sortView.findViewById(com.synoria.buz.R.id.ll_view).setOnClickListener(sortListener);
        sortView.findViewById(com.synoria.buz.R.id.ll_rank).setOnClickListener(sortListener);
        nearbyTv = (TextView)sortView.findViewById(com.synoria.buz.R.id.nearbyTv);
        // Only the nearby row is highlighted when the popup is built, whatever order is current at
        // that moment.
        nearbyTv.setTextColor(typedArray.getColor(98,Color.BLACK));
        recentTv = (TextView)sortView.findViewById(com.synoria.buz.R.id.recentTv);
        likeTv = (TextView)sortView.findViewById(com.synoria.buz.R.id.likeTv);
        viewTv = (TextView)sortView.findViewById(com.synoria.buz.R.id.viewTv);
        rankTv = (TextView)sortView.findViewById(com.synoria.buz.R.id.rankTv);
    }

    private void setSort(int id){
        // The current row loses its highlight first; the new row gets it after the switch, so with
        // an unchanged choice the same row is simply restored.
        getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(23,Color.BLACK));
        switch(id){
            case com.synoria.buz.R.id.ll_nearby:
                // Each case sorts only when the order actually changes, so choosing the current
                // order again does not resort the list.
                if (preSortPosition != 0) {
                    preSortPosition = 0;
                    if (mAdapter != null) {
                        List<RecommendPOIBean> mList = mAdapter.getList();
                        PoiLogic.getInstance().sortPhotoNearby(mList, preSortPosition);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case com.synoria.buz.R.id.ll_recent:
                if (preSortPosition != 1) {
                    preSortPosition = 1;
                    if (mAdapter != null) {
                        List<RecommendPOIBean> mList = mAdapter.getList();
                        PoiLogic.getInstance().sortPhotoNearby(mList, preSortPosition);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case com.synoria.buz.R.id.ll_like:
                if (preSortPosition != 2) {
                    preSortPosition = 2;
                    if (mAdapter != null) {
                        List<RecommendPOIBean> mList = mAdapter.getList();
                        PoiLogic.getInstance().sortPhotoNearby(mList, preSortPosition);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case com.synoria.buz.R.id.ll_view:
                if (preSortPosition != 3) {
                    preSortPosition = 3;
                    if (mAdapter != null) {
                        List<RecommendPOIBean> mList = mAdapter.getList();
                        PoiLogic.getInstance().sortPhotoNearby(mList, preSortPosition);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case com.synoria.buz.R.id.ll_rank:
                if (preSortPosition != 4) {
                    preSortPosition = 4;
                    if (mAdapter != null) {
                        List<RecommendPOIBean> mList = mAdapter.getList();
                        PoiLogic.getInstance().sortPhotoNearby(mList, preSortPosition);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
        getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(98,Color.BLACK));
        if (preSortPosition==0) {
        }
    }

    private TextView getTextViewByPosition(int position){
        // Returns null for any position outside 0 to 4, and for every position until sortPopWindow
        // has built the text views.
        TextView textView = null;
        switch(position){
            case 0:
                textView = nearbyTv;
                break;
            case 1:
                textView = recentTv;
                break;
            case 2:
                textView = likeTv;
                break;
            case 3:
                textView = viewTv;
                break;
            case 4:
                textView = rankTv;
                break;
        }
        return textView;
    }

    private void reset(){
        // The text views are null until the popup is built; the catch absorbs the exception that
        // getTextViewByPosition's null result then causes.
        try {
            getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(23,Color.BLACK));
            preSortPosition = 0;
            getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(98,Color.BLACK));
        } catch (Exception e) {
        }
    }
}
