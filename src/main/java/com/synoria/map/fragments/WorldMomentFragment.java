/*
 * Shows a pull-to-refresh list of world moments around the current map position, with a seek bar
 * that picks the search radius and a popup that picks one of five sort orders. Each fresh load
 * stores a new timestamp in the field time, and every network callback drops its result unless the
 * stamp it captured still matches, so only the latest request reaches the screen. Network
 * callbacks and the local-database thread never touch views directly: they post message codes to
 * mHandler, which updates the list, the footer and the progress, empty and fail views. The nearby
 * sort first fetches every moment position inside a rectangle and then requests details in batches
 * of count, while the other sorts page the server directly. Locally saved moments are shown at
 * start-up, and every successful first page is saved back to the database.
 */
package com.synoria.map.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.CTopWnd;
import com.synoria.bean.DbWorldMomentBean;
import com.synoria.bean.MPoint;
import com.synoria.bean.MRect;
import com.synoria.buz.login.activitys.LoginActivity;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.db.WorldMomentOperDb;
import com.synoria.map.NewsEditActivity;
import com.synoria.map.Utils;
import com.synoria.map.adapters.MomentAdapter;
import com.synoria.map.bean.MomentBean;
import com.synoria.map.bean.MomentId;
import com.synoria.map.bean.MomentObj;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.NetworkStatusView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.dorlanor.R;
import com.pulltorefresh.library.ILoadingLayout;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own pull-to-refresh listener and its own click listener for the sort,
 * snapshot and zoom buttons, all routed through onClick.
 */
public class WorldMomentFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {
    private TypedArray typedArray;
    private MPoint mPoint;
    private Activity mActivity;
    private PullToRefreshListView refreshListView;
    private ListView refreshableView;
    private MomentAdapter mAdapter;
    private NetworkStatusView networkStatusView;
    public View halfTransparentView;

    private View seekLayout;
    private View loadFailView;
    private View noResultView;
    private ProgressBar progView;

    private SeekBar seekBar;
    private ImageView increaseBtn;
    private ImageView discreaseBtn;

    /**
     * Highest seek bar progress, so progress runs from 0 to 9. Progress p stands for map level
     * MAX_ZOOM + 18 - p, which gives levels 27 down to 18.
     */
    private final int MAX_ZOOM = 9;

    /**
     * Backing list of the adapter, which is handed this same object in onActivityCreated. It is
     * therefore changed in place with clear and addAll, followed by notifyDataSetChanged, and
     * never reassigned.
     */
    private List<MomentBean> mList = new ArrayList<>();
    /**
     * page is the 1-based page number used only by the non-nearby sorts. count is the batch size
     * both for those pages and for each nearby detail request.
     */
    private int page = 1;
    private int count = 20;
    /**
     * Tag set on footerView so addFooterView can ask the list, through findViewWithTag, whether
     * the footer is currently attached.
     */
    private String footerTag = "footerview";
    /**
     * isLoadingMore blocks a second load-more while one is pending. isLoadingBottom is set once
     * the server reports no more items, and it stops scroll loading until loadData or resetData
     * clears it.
     */
    private boolean isLoadingMore = false;
    private boolean isLoadingBottom = false;
    /**
     * Stays true until the first INIT_ONLINE_DATA message. While it is true, scrollToLoadMore
     * returns at once, so reaching the end of the locally cached rows never starts paging.
     */
    private boolean isLocal = true;//判断是否是请求的本地数据

    /**
     * The adapter calls this when the list reaches its last row. Together with the reload footer
     * in addFooterView, it is one of the two callers of scrollToLoadMore.
     */
    ScrollToLastCallback scrollToLastCallback = new ScrollToLastCallback() {
        @Override
        public void onScrollToLast(Integer pos) {
            scrollToLoadMore();
        }
    };

    /**
     * Message codes handled by mHandler. Only their distinctness matters, not their order.
     */
    private final int INIT_ONLINE_DATA = 1;//初始请求数据成功（也包含了本地数据的刷新）
    private final int NO_ONLINE_DATA = 2;//请求之后无数据显示
    private final int LOAD_MORE_ONLINE_DATA = 3;//加载更多成功
    private final int NO_MORE_ONLINE_DATA = 4;//无更多数据
    private final int LOAD_FAIL = 6;//请求数据失败
    private final int LOAD_MORE_DATA_FAIL = 5;//加载更多失败
    private final int SHOW_TOAST = 7;//显示提示信息
    private final int LOCAL_DATA = 8;//显示本地数据
    private final int LOAD_MOMENTOBJ = 9;//请求MomentObj

    /**
     * Created with the no-argument constructor while the fragment object is built, so it runs on
     * the looper of that thread, the main thread. The HTTP callbacks and the database thread reach
     * the views only by sending these codes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_ONLINE_DATA:
                    /******************************************************************
                     * 当初始状态是load failed的时候，点击重新加载成功后要显示出来语句seekLayout.setVisibility(View.VISIBLE)
                     * **************************************************************/
                    seekLayout.setVisibility(View.VISIBLE);
                    // From here on, scroll-to-end may trigger load-more.
                    isLocal = false;
                    isLoadingMore = false;
                    refreshListView.onRefreshComplete();
                    loadFailView.setVisibility(View.GONE);
                    noResultView.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    progView.setVisibility(View.GONE);
                    // First page of results: already sorted by distance for the nearby sort, in
                    // server order for the others.
                    List<MomentBean> momentBeanList = (List<MomentBean>) msg.obj;
                    /*****************************************************************
                     * 保存数据到本地数据库
                     * **************************************************************/
                    if (momentBeanList != null && momentBeanList.size() != 0) {
                        // Each bean is wrapped in a DbWorldMomentBean and saved with
                        // saveOrUpdateAll, so that showLocalMoment can show it at the next start.
                        List<DbWorldMomentBean> dbWorldMomentBeanList = new ArrayList<DbWorldMomentBean>();
                        for (int i = 0; i < momentBeanList.size(); i++) {
                            DbWorldMomentBean dbWorldMomentBean = new DbWorldMomentBean();
                            dbWorldMomentBean.setMomentBean(momentBeanList.get(i));
                            dbWorldMomentBeanList.add(dbWorldMomentBean);
                        }
                        WorldMomentOperDb.getInstance().saveOrUpdateAll(dbWorldMomentBeanList);
                    }
                    // Clearing before addAll makes a refresh replace, not append to, whatever
                    // local or earlier online rows were on screen.
                    mList.clear();
                    mList.addAll(momentBeanList);
                    mAdapter.notifyDataSetChanged();
                    break;

                // Empty result: the no-result view replaces the list. mList itself is left as it
                // was.
                case NO_ONLINE_DATA:
                    seekLayout.setVisibility(View.VISIBLE);
                    refreshListView.onRefreshComplete();
                    loadFailView.setVisibility(View.GONE);
                    progView.setVisibility(View.GONE);
                    noResultView.setVisibility(View.VISIBLE);
                    refreshListView.setVisibility(View.GONE);
                    break;

                case LOAD_MORE_ONLINE_DATA:
                    // On success the footer is removed. The next scroll to the end brings it back
                    // through addFooterView.
                    isLoadingMore = false;
                    if (footerView != null)
                        refreshableView.removeFooterView(footerView);
                    List<MomentBean> list = (List<MomentBean>) msg.obj;
                    mList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                    refreshListView.onRefreshComplete();
                    break;

                case NO_MORE_ONLINE_DATA:
                    // Marks the end of data, so scrollToLoadMore stops requesting until loadData
                    // or resetData clears the flag. The footer keeps the no-more text.
                    isLoadingBottom = true;
                    addFooterView(mActivity.getString(R.string.sNoMoreData));
                    refreshListView.onRefreshComplete();
                    break;

                case LOAD_MORE_DATA_FAIL:
                    // Clears isLoadingMore so that a retry is allowed. The footer switches to the
                    // reload text, whose click handler, set in addFooterView, starts that retry.
                    isLoadingMore = false;
                    addFooterView(mActivity.getString(R.string.sReload));
                    refreshListView.onRefreshComplete();
                    Toast.makeText(SynoriaApplication.getInstance(), R.string.sLoadFailed, Toast.LENGTH_SHORT).show();
                    break;

                case LOAD_FAIL:
                    seekLayout.setVisibility(View.VISIBLE);
                    isLoadingMore = false;
                    refreshListView.onRefreshComplete();
                    progView.setVisibility(View.GONE);
                    noResultView.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.GONE);
                    // When items are already shown, a failed refresh leaves the fail view hidden.
                    // The list view is shown again in that case.
                    if (mList.size() == 0)
                        loadFailView.setVisibility(View.VISIBLE);
                    else
                        refreshListView.setVisibility(View.VISIBLE);
                    break;
                case LOCAL_DATA:
                    // Cached rows are appended without clearing, and the footer shows the loading
                    // text while the online request is still pending. When the database had
                    // nothing, sendEmptyMessage leaves msg.obj null, so only the refresh mode
                    // changes.
                    refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    List<MomentBean> momentBeenList = (List<MomentBean>) msg.obj;
                    if (momentBeenList != null && momentBeenList.size() != 0) {
                        loadFailView.setVisibility(View.GONE);
                        mList.addAll(momentBeenList);
                        mAdapter.notifyDataSetChanged();
                        refreshListView.setVisibility(View.VISIBLE);
                        progView.setVisibility(View.GONE);
                        addFooterView(mActivity.getString(R.string.sLoading));
                    }
                    break;
                case SHOW_TOAST:
                    Toast.makeText(SynoriaApplication.getInstance(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                // Second step of the nearby path. The distance-sorted positions are read from the
                // Bundle rather than msg.obj and replace momentObjList. initNearByData then checks
                // the carried stamp against time before asking for details. The local mList here
                // is the MomentObj list and hides the field of the same name inside this case.
                case LOAD_MOMENTOBJ:
                    Bundle bundle = msg.getData();
                    long time = bundle.getLong("time");
                    List<MomentObj> mList = (List<MomentObj>) bundle.getSerializable("momentObjs");
                    momentObjList.clear();
                    momentObjList.addAll(mList);
                    initNearByData(time);
                    break;
            }
        }
    };

    /**
     * Shared by all five rows of the sort popup. It closes the popup first, then setSort maps the
     * row id to a sort position.
     */
    private View.OnClickListener sortListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sortPopWindow.dismiss();
            setSort(v.getId());
        }
    };

    /**
    *这个类里面包括了所有Sort处理逻辑，切换Sort的时候，只需要改变这个值，
    * 就可以了。
    *
    * 0-nearBy 1-recent 2-like 3-view 4-rank
    */
    private int preSortPosition = 0;


    /**
     * Set by sortData when the fragment is not visible. setUserVisibleHint consumes it the next
     * time the fragment becomes visible.
     */
    private boolean isToRefresh = false;

    /**
     * 当用户选择Sort的时候，如果ViewPager没有到达这个Fragment，就不去重新拉去数据，
     * 就给isToRefresh赋值为true，等到下次Fragment可见的时候刷新，默认给false就可以
     */
    private boolean isVisibleToUser;

    @SuppressLint(value = "ResourceAsColor")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity = getActivity();
        // The map position is captured once here. Nearby queries, the distance comparators and the
        // adapter all use it, and resetData reads it again.
        mPoint = CTopWnd.GetPosition();
        View view = inflater.inflate(com.synoria.buz.R.layout.photo_nearby_fragment, container,
                false);
        // 设置Footer view
        footerView = inflater.inflate(com.synoria.buz.R.layout.list_footer_view, null);
        // footerView is inflated once without a parent and reused for every footer state. The tag
        // is how addFooterView finds it inside the list.
        footerView.setTag(footerTag);
        initView(view);
        return view;
    }

    /**
     * 初始化界面控件
     */
    private void initView(View view) {
        View bottomDivider = footerView.findViewById(R.id.bottom_divider);
        if (bottomDivider != null)
            bottomDivider.setVisibility(View.VISIBLE);
        noResultView = view.findViewById(R.id.no_result_view);
        progView = (ProgressBar) view.findViewById(R.id.progress_img);
        refreshListView = (PullToRefreshListView) view.findViewById(com.synoria.buz.R.id.photo_refresh_list);
        // The list starts in pull-down-only mode. The end-side labels below only matter if the
        // mode later includes pulling from the end.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        refreshListView.setOnRefreshListener(this);
        ILoadingLayout proxy = refreshListView.getLoadingLayoutProxy(true, false);
        proxy.setPullLabel(mActivity.getString(R.string.pull_to_refresh_pull));
        proxy.setReleaseLabel(mActivity.getString(R.string.pull_to_refresh_release));
        proxy.setRefreshingLabel(mActivity.getString(R.string.pull_to_refresh_refreshing));
        refreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getContext().getString(R.string.sPushToRefresh));
        refreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
        refreshableView = refreshListView.getRefreshableView();

        networkStatusView = new NetworkStatusView(mActivity);
        // The network status view is a list header, so it scrolls with the rows. It is added here,
        // before setAdapter runs in onActivityCreated, which older ListView versions require for
        // headers.
        refreshableView.addHeaderView(networkStatusView);

        loadFailView = view.findViewById(com.synoria.buz.R.id.layout_fail);
        view.findViewById(R.id.layout_sort).setOnClickListener(this);

        // Tapping the fail view restarts loading from scratch.
        loadFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetData();
            }
        });

        bottomView = view.findViewById(com.synoria.buz.R.id.layout_bottom);
        view.findViewById(com.synoria.buz.R.id.layout_send_snapshot).setOnClickListener(this);  //点击拍摄照片
        bottomView.setOnClickListener(this);

        typedArray = ThemeChangeLogic.getViewTyped(getActivity());

        seekLayout = view.findViewById(com.synoria.buz.R.id.layout_seek);
        discreaseBtn = (ImageView) view.findViewById(com.synoria.buz.R.id.desc_btn);
        discreaseBtn.setOnClickListener(this);
        increaseBtn = (ImageView) view.findViewById(com.synoria.buz.R.id.incr_btn);
        increaseBtn.setOnClickListener(this);
        seekBar = (SeekBar) view.findViewById(com.synoria.buz.R.id.sBar);

        seekBar.setMax(MAX_ZOOM);

        // The zoom buttons change progress in onClick, which the view performs only after this
        // touch listener returns false. The 200 ms delay lets that change land before progress is
        // compared with preProgress. A reload happens only when the value differs.
        increaseBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (preProgress != seekBar.getProgress()) {
                                    preProgress = seekBar.getProgress();
                                    resetData();
                                }
                            }
                        }, 200);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        discreaseBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (preProgress != seekBar.getProgress()) {
                                    preProgress = seekBar.getProgress();
                                    resetData();
                                }
                            }
                        }, 200);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });


        /*
         * 滑动Seekbar之后，手指抬起之后，刷新数据
         */
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The same delayed comparison follows a drag on the bar itself. Returning false
                // leaves the drag to the SeekBar, and a tap that ends on the same value causes no
                // reload.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (preProgress != seekBar.getProgress()) {
                                    preProgress = seekBar.getProgress();
                                    resetData();
                                }
                            }
                        }, 200);
                        break;
                    default:
                        break;
                }

                return false;
            }
        });

        CTopWnd m_topWnd = SynoriaApplication.m_topWnd;
        float zoom = m_topWnd.GetLevel();
        // Map levels below 18 are treated as 18, so progress starts at most at MAX_ZOOM.
        if (zoom < 18) {
            zoom = 18;
        }
        seekBar.setMax(MAX_ZOOM);
        // Example: map level 20 gives 9 - 20 + 18 = 7, and level 18 gives 9. preProgress gets the
        // same value, so a first touch that leaves the bar unchanged does not reload.
        int position = MAX_ZOOM - (int) zoom + 18;
        preProgress = position;
        seekBar.setProgress(position);

        // This view is looked up in the host activity, not in the fragment layout. The sort popup
        // dims and undims the screen through it.
        halfTransparentView = mActivity.findViewById(R.id.viewId);

    }

    /**
     * Full restart of the current sort. It reads the position again, clears the paging flags and
     * mList, shows only the progress bar, then calls loadData. The fail view, radius changes and
     * sort changes all come here.
     */
    public void resetData() {
        mPoint = CTopWnd.GetPosition();
        isLoadingBottom = false;
        isLoadingMore = false;
        // Ends with the list stacked from the top whatever its previous setting was.
        if (!refreshableView.isStackFromBottom())
            refreshableView.setStackFromBottom(true);
        mList.clear();
        refreshableView.setStackFromBottom(false);
        // The seek layout stays hidden during the load. INIT_ONLINE_DATA, NO_ONLINE_DATA and
        // LOAD_FAIL each show it again.
        seekLayout.setVisibility(View.GONE);
        loadFailView.setVisibility(View.GONE);
        progView.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.GONE);
        loadData();

    }

    /**
     * Puts the one shared footer at the end of the list with the given text. findViewWithTag only
     * sees views that are currently laid out, so a footer scrolled out of sight may not be found.
     * Removing it before adding keeps it from being attached twice.
     */
    private void addFooterView(String text) {
        View footView = refreshableView.findViewWithTag(footerTag);
        if (footView == null) {
            refreshableView.removeFooterView(footerView);
            refreshableView.addFooterView(footerView);
        }
        final TextView textView = (TextView) footerView.findViewById(com.synoria.buz.R.id.more_text);
        if (text != null) {
            textView.setText(text);
        }
        // Only the reload text gets a click handler. It acts only while the text still reads
        // reload and switches it to loading first, so one tap starts one retry.
        if (text.equals(mActivity.getString(R.string.sReload))) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (textView.getText().toString().equals(mActivity.getString(R.string.sReload))) {
                        textView.setText(mActivity.getString(R.string.sLoading));
                        scrollToLoadMore();
                    }
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built here rather than in onCreateView because it needs refreshableView
        // and mPoint, which onCreateView sets.
        mAdapter = new MomentAdapter(mActivity, mList, mPoint);
        mAdapter.setListView(refreshableView);
        mAdapter.setScrollListener(scrollToLastCallback);
        refreshListView.setAdapter(mAdapter);
        // Cached rows are read on a background thread while the online request starts at the same
        // time. Both results arrive through mHandler.
        showLocalMoment();//直接显示之前保存的数据
        loadData();
    }

    /**
     * Entry point for paging, reached from the last-row callback or a reload tap.
     */
    private void scrollToLoadMore() {
        // Paging starts only after online data has been shown.
        if (isLocal) return;
        if (Utils.isNetworkConnected()) {
            // Both flags must be clear. isLoadingMore is set before the request, so repeated
            // last-row callbacks start a single request.
            if (!isLoadingMore && !isLoadingBottom) {
                isLoadingMore = true;
                addFooterView(mActivity.getString(R.string.sLoading));
                loadMoreData();
            }
        } else {
            addFooterView(mActivity.getString(R.string.sAlertNetError));
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The reload runs after 1000 ms on mHandler. It uses loadData rather than resetData, so
        // the current rows stay visible until INIT_ONLINE_DATA replaces them.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 1000);

    }

    /**
     * Intentionally empty: paging is driven by scrolling, not by pull-up.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    /**
     * 显示之前本地保存数据
     */
    private void showLocalMoment() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The database lookup and the sort run off the main thread. Only the posted
                // message touches views.
                List<DbWorldMomentBean> mList = WorldMomentOperDb.getInstance().findAroundMoment(mPoint);
                if (mList != null && mList.size() != 0) {
                    List<MomentBean> momentBeanList = new ArrayList<MomentBean>();
                    for (int i = 0; i < mList.size(); i++) {
                        momentBeanList.add(mList.get(i).getMoment());
                    }

                    // Nearest first. The comparator returns the difference of the distances in
                    // meters. For example, 120 m against 450 m gives -330, so the 120 m moment
                    // sorts first.
                    Collections.sort(momentBeanList, new Comparator<MomentBean>() {
                        @Override
                        public int compare(MomentBean lhs, MomentBean rhs) {
                            int a = Tools.CalMeterDist(lhs.getPosX(), lhs.getPosY(), mPoint.x, mPoint.y);
                            int b = Tools.CalMeterDist(rhs.getPosX(), rhs.getPosY(), mPoint.x, mPoint.y);
                            return a - b;
                        }
                    });
                    Message message = mHandler.obtainMessage();
                    message.what = LOCAL_DATA;
                    message.obj = momentBeanList;
                    mHandler.sendMessage(message);
                } else mHandler.sendEmptyMessage(LOCAL_DATA);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_sort:
                // The popup is built lazily on the first tap. sortPopWindow() shows it itself, so
                // only later taps reach showAtLocation here, and they must turn the dimming on
                // first.
                if (sortPopWindow == null) {
                    sortPopWindow();
                } else {
                    Tools.setHalfTransparentIsShow(halfTransparentView, true);
                    // The popup sits bottom-left, raised by the 50 dp in bottom.
                    sortPopWindow.showAtLocation(bottomView, Gravity.BOTTOM | Gravity.LEFT, 0, bottom);
                }

                break;
            case com.synoria.buz.R.id.layout_send_snapshot:
                // A user id of zero or less counts as not logged in and opens the login screen.
                // Otherwise the editor opens with extra style set to 9.
                if (SettingUtil.getInstance().getUserId() <= 0) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    Intent cameraIntent = new Intent(getActivity(), NewsEditActivity.class);
                    cameraIntent.putExtra("style", 9);
                    startActivity(cameraIntent);
                }
                break;
            case com.synoria.buz.R.id.desc_btn:
                // Steps progress down by one, never below 0. The reload comes from the delayed
                // check in the touch listener, not from here.
                curZoom = seekBar.getProgress();
                if (curZoom != 0) {
                    curZoom--;
                    seekBar.setProgress(curZoom);
                }
                break;
            case com.synoria.buz.R.id.incr_btn:
                // Steps progress up by one, never above MAX_ZOOM.
                curZoom = seekBar.getProgress();
                if (curZoom != MAX_ZOOM) {
                    curZoom++;
                    seekBar.setProgress(curZoom);
                }
                break;
        }
    }

    /**
     * Only used as a working value by the zoom buttons.
     */
    private int curZoom;//当前缩放等级

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // typedArray is recycled here, so setSort and the popup colours cannot run after
        // destruction.
        typedArray.recycle();
        networkStatusView.recycle();
    }

    @Override
    public void onResume() {
        super.onResume();
        networkStatusView.setStatus();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Records visibility for sortData. A sort chosen while hidden is applied the first time
        // the fragment becomes visible again.
        this.isVisibleToUser = isVisibleToUser;
        if (isToRefresh && isVisibleToUser) {
            isToRefresh = false;
            sortData(preSortPosition);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 按着界面上的Sort进行排序刷新数据
     */
    public void sortData(int position) {
        // Public way to change the sort position (0 to 4). Unlike setSort, it reloads even when
        // the position is unchanged and leaves the popup row colours alone.
        preSortPosition = position;
        if (!isVisibleToUser) {
            isToRefresh = true;
        } else {
            resetData();
        }
    }

    private PopupWindow sortPopWindow;
    private View bottomView;
    private int bottom;
    private TextView nearbyTv, recentTv, likeTv, viewTv, rankTv;

    /**
     * Builds the sort popup and shows it. bottom holds 50 dp in pixels and is kept for later calls
     * to showAtLocation in onClick.
     */
    public void sortPopWindow() {
        sortPopWindow = new PopupWindow(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(com.synoria.buz.R.layout.sort_snapshot_dialog_layout, null);
        bottom = Tools.dip2px(getActivity(), 50);
        sortPopWindow.setWidth(Tools.dip2px(getActivity(), 160));
        // In landscape the height is fixed to the screen height minus bottom minus 60 px. In
        // portrait it wraps its content.
        if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
            sortPopWindow.setHeight(Tools.getScreenHeight(getActivity()) - bottom - 60);
        } else {
            sortPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Focusable and outside-touchable together with a background drawable let a tap outside
        // the popup dismiss it.
        sortPopWindow.setFocusable(true);
        sortPopWindow.setTouchable(true);
        sortPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_transparent));
        // Dimming is turned on before showing. The dismiss listener turns it off for every way the
        // popup closes: a row tap or an outside tap.
        Tools.setHalfTransparentIsShow(halfTransparentView, true);
        sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Tools.setHalfTransparentIsShow(halfTransparentView, false);
            }
        });
        sortPopWindow.setOutsideTouchable(true);
        sortPopWindow.setContentView(view);
        sortPopWindow.showAtLocation(bottomView, Gravity.BOTTOM | Gravity.LEFT, 0, bottom);
        view.findViewById(com.synoria.buz.R.id.ll_nearby).setOnClickListener(sortListener);
        view.findViewById(com.synoria.buz.R.id.ll_recent).setOnClickListener(sortListener);
        view.findViewById(com.synoria.buz.R.id.ll_like).setOnClickListener(sortListener);
        view.findViewById(com.synoria.buz.R.id.ll_view).setOnClickListener(sortListener);
        view.findViewById(com.synoria.buz.R.id.ll_rank).setOnClickListener(sortListener);
        nearbyTv = (TextView) view.findViewById(com.synoria.buz.R.id.nearbyTv);
        // A freshly built popup highlights the nearby row with the colour at index 98 of
        // typedArray. setSort moves the highlight later.
        nearbyTv.setTextColor(typedArray.getColor(98, Color.BLACK));
        recentTv = (TextView) view.findViewById(com.synoria.buz.R.id.recentTv);
        likeTv = (TextView) view.findViewById(com.synoria.buz.R.id.likeTv);
        viewTv = (TextView) view.findViewById(com.synoria.buz.R.id.viewTv);
        rankTv = (TextView) view.findViewById(com.synoria.buz.R.id.rankTv);
    }

    private void setSort(int id) {
        // The old row goes back to the colour at index 23, then the newly chosen row gets the
        // colour at index 98. Tapping the current row reloads nothing but reapplies its highlight.
        getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(23, Color.BLACK));
        switch (id) {
            case com.synoria.buz.R.id.ll_rank:
                // Each case reloads only when the position actually changes.
                if (preSortPosition != 4) {
                    preSortPosition = 4;
                    resetData();
                }
                break;
            case com.synoria.buz.R.id.ll_recent:
                if (preSortPosition != 1) {
                    preSortPosition = 1;
                    resetData();
                }
                break;
            case com.synoria.buz.R.id.ll_nearby:
                if (preSortPosition != 0) {
                    preSortPosition = 0;
                    resetData();
                }
                break;
            case com.synoria.buz.R.id.ll_like:
                if (preSortPosition != 2) {
                    preSortPosition = 2;
                    resetData();
                }
                break;
            case com.synoria.buz.R.id.ll_view:
                if (preSortPosition != 3) {
                    preSortPosition = 3;
                    resetData();
                }
                break;
        }
        getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(98, Color.BLACK));
    }

    /**
     * Maps sort positions 0 to 4 to the popup rows. Any other value gives null. The rows exist
     * only after sortPopWindow() has run.
     */
    private TextView getTextViewByPosition(int position) {
        TextView textView = null;
        switch (position) {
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

    /**
     * Progress for which data was last requested. The delayed touch checks compare against it to
     * decide whether to reload.
     */
    private int preProgress;

    /**
     * First step of the nearby sort: ask for every moment position inside a rectangle around
     * mPoint.
     */
    private void getWorldMomentPosByRect() {
        page = 1;
        // Radius index = nMapZoom - 18 = 9 - preProgress. For example, preProgress 7 gives map
        // level 20 and index 2 into Constant.RADIUS_WORLDSNAPSHOT.
        int nZoom = MAX_ZOOM + 18;
        int nMapZoom = nZoom - preProgress;
        MRect rect = MathLib.GetRectByPtRadius(mPoint, Constant.RADIUS_WORLDSNAPSHOT[nMapZoom - 18]);
        final float xMin = rect.m_xMin;
        final float yMin = rect.m_yMin;
        final float xMax = rect.m_xMax;
        final float yMax = rect.m_yMax;
        final long requestTime = System.currentTimeMillis();
        // A new stamp. Any earlier pending callback, whether an initial load or a load-more, now
        // fails its time check and is dropped.
        time = requestTime;
        HttpServicesImp.getInstance().getWorldMomentPosByRect(xMin, yMin, xMax, yMax, new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                if (isSuccess) {
                    try {
                        JSONObject object = new JSONObject(result);
                        JSONArray array = object.optJSONArray("momentObjs");
                        if (array == null || array.length() == 0) {
                            // An empty answer becomes NO_ONLINE_DATA, but only if no newer request
                            // has started.
                            if (time != requestTime) return;
                            mHandler.sendEmptyMessage(NO_ONLINE_DATA);
                            return;
                        }
                        Gson gson = new Gson();
                        final List<MomentObj> momentObjs = gson.fromJson(array.toString(), new TypeToken<List<MomentObj>>() {
                        }.getType());
                        if (momentObjs != null && momentObjs.size() > 0) {
                            if (time != requestTime) return;
                            // Sorted nearest first before posting, so that initNearByData requests
                            // the nearest details first and loadMoreNearbyData continues in the
                            // same order.
                            Collections.sort(momentObjs, new Comparator<MomentObj>() {
                                @Override
                                public int compare(MomentObj lhs, MomentObj rhs) {
                                    int a = Tools.CalMeterDist(lhs.getPosX(), lhs.getPosY(), mPoint.x, mPoint.y);
                                    int b = Tools.CalMeterDist(rhs.getPosX(), rhs.getPosY(), mPoint.x, mPoint.y);
                                    return a - b;
                                }
                            });
                            Message message = mHandler.obtainMessage();
                            message.what = LOAD_MOMENTOBJ;
                            message.obj = momentObjs;
                            // The request stamp travels with the list in the Bundle, so
                            // initNearByData can check again on the main thread that no newer
                            // request has started.
                            Bundle bundle = new Bundle();
                            bundle.putLong("time", requestTime);
                            bundle.putSerializable("momentObjs", (Serializable) momentObjs);
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                        } else {
                            if ((array == null || array.length() == 0) && time == requestTime) {
                                mHandler.sendEmptyMessage(NO_ONLINE_DATA);
                            }
                        }

                    } catch (JSONException e) {
                        // Malformed JSON is reported as a load failure for the current request.
                        e.printStackTrace();
                        if (time != requestTime) return;
                        mHandler.sendEmptyMessage(LOAD_FAIL);
                    }

                } else {
                    // Here a non-success answer and a network failure both end as LOAD_FAIL.
                    if (time != requestTime) return;
                    mHandler.sendEmptyMessage(LOAD_FAIL);
                }
            }

            @Override
            public void onFailure(HttpException error, String strMsg) {
                if (time != requestTime) return;
                mHandler.sendEmptyMessage(LOAD_FAIL);
            }
        });
    }

    private void loadMoreData() {
        // Reuses the current stamp instead of making a new one, so a reset or pull-down started
        // meanwhile makes this result stale.
        final long requestTime = time;
        if (preSortPosition == 0) {
            loadMoreNearbyData(requestTime);//加载更多NearBy数据
        } else {
            // sortType equals the sort position for positions 1 to 4, and falls back to 1.
            int sortType = 1;//1(recent),  2(Like), 3(View), 4(Rank)
            switch (preSortPosition) {
                case 1:
                    sortType = 1;
                    break;
                case 2:
                    sortType = 2;
                    break;
                case 3:
                    sortType = 3;
                    break;
                case 4:
                    sortType = 4;
                    break;
            }
            int nZoom = MAX_ZOOM + 18;
            int nMapZoom = nZoom - preProgress;
            // page is advanced before the request and rolled back when the request fails.
            page++;//请求page加加
            // Same radius index as in loadData, so the radius stays fixed while paging.
            HttpServicesImp.getInstance().getNearbyWorldMoments(mPoint.x, mPoint.y, Constant.RADIUS_WORLDSNAPSHOT[nMapZoom - 18], page, count,
                    sortType, new HttpServicesImp.HttpRequestCallBack2() {
                        @Override
                        public void onSuccess(String result, boolean isSuccess) {
                            if (isSuccess) {
                                try {
                                    // The response passes through CTopWnd.RevertJSONPhotoSequence
                                    // before parsing, as every MomentBean response in this class
                                    // does.
                                    result = CTopWnd.RevertJSONPhotoSequence(result);
                                    JSONObject object = new JSONObject(result);
                                    JSONArray array = object.optJSONArray("momentObjs");
                                    if (array.length() != 0) {
                                        Gson gson = new Gson();
                                        List<MomentBean> momentBeanList = gson.fromJson(array.toString(), new TypeToken<List<MomentBean>>() {
                                        }.getType());
                                        if (requestTime != time) return;
                                        // Drops items that are already shown, using MomentBean's
                                        // equality in contains and remove. For example, 20
                                        // returned with 3 already shown leaves 17 to post.
                                        if (mList != null && mList.size() != 0) {
                                            for (int i = 0; i < mList.size(); i++) {
                                                MomentBean bean = mList.get(i);
                                                if (momentBeanList.contains(bean))
                                                    momentBeanList.remove(bean);
                                            }
                                        }
                                        // If the whole page was duplicates, the next page is
                                        // requested at once. page is already advanced, so each
                                        // round moves one page on.
                                        if (momentBeanList.size() == 0) {
                                            loadMoreData();
                                        } else {
                                            Message message = mHandler.obtainMessage();
                                            message.obj = momentBeanList;
                                            message.what = LOAD_MORE_ONLINE_DATA;
                                            mHandler.sendMessage(message);
                                        }
                                    } else {
                                        // An empty page means the end of the list.
                                        if (requestTime != time) return;
                                        Message message = mHandler.obtainMessage();
                                        message.what = NO_MORE_ONLINE_DATA;
                                        mHandler.sendMessage(message);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (requestTime != time) return;
                                    Message message = mHandler.obtainMessage();
                                    message.what = LOAD_MORE_DATA_FAIL;
                                    mHandler.sendMessage(message);
                                }
                            } else {
                                // A non-success answer is treated as the end of the data, not as a
                                // failure. page stays advanced in this branch.
                                if (requestTime != time) return;
                                Message message = mHandler.obtainMessage();
                                message.what = NO_MORE_ONLINE_DATA;
                                mHandler.sendMessage(message);
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String strMsg) {
                            if (requestTime != time) return;
                            page--;
                            Message message = mHandler.obtainMessage();
                            message.what = LOAD_MORE_DATA_FAIL;
                            mHandler.sendMessage(message);
                        }
                    });
        }
    }

    private void loadMoreNearbyData(final long requstTime) {
        // mList.size() serves as the index of the next position to fetch. Example: 45 positions
        // and 20 shown collects unrequested ids from index 20 on, up to count of them. Equal sizes
        // mean everything has been loaded.
        if (momentObjList.size() != mList.size()) {//判断momentObjList的size和mList的size是否相等，来判断是否加载更多
            final List<MomentId> momentIdList = new ArrayList<>();
            OutLoop:
            for (int i = mList.size(); i < momentObjList.size(); i++) {
                // Entries already sent in an earlier batch are skipped.
                if (!momentObjList.get(i).isRequested()) {
                    MomentId momentId = new MomentId();
                    momentId.momentType = 2;
                    momentId.momentId = momentObjList.get(i).getMomentId();
                    momentIdList.add(momentId);
                    // The batch stops at count ids.
                    if (momentIdList.size() == count)
                        break OutLoop;
                }
            }
            // Asks for full details of this batch of ids.
            HttpServicesImp.getInstance().getMomentsByUserlist(momentIdList, new HttpServicesImp.HttpRequestCallBack2() {
                @Override
                public void onSuccess(String result, boolean isSuccess) {
                    if (isSuccess) {
                        try {
                            // Every id in the batch is marked requested before the response is
                            // parsed, so a parse failure still counts them as requested.
                            for (int i = 0; i < momentObjList.size(); i++) {
                                MomentObj momentObj = momentObjList.get(i);
                                for (int j = 0; j < momentIdList.size(); j++) {
                                    if (momentObj.getMomentId() == momentIdList.get(j).momentId) {
                                        momentObj.setRequested(true);
                                        break;
                                    }
                                }
                            }

                            result = CTopWnd.RevertJSONPhotoSequence(result);
                            JSONObject object = new JSONObject(result);
                            JSONArray array = object.optJSONArray("momentObjs");
                            if (array.length() != 0) {
                                Gson gson = new Gson();
                                List<MomentBean> momentBeanList = gson.fromJson(array.toString(), new TypeToken<List<MomentBean>>() {
                                }.getType());
                                // Stale results are dropped after parsing and before posting.
                                if (requstTime != time) return;
                                // Details come back in server order and are sorted nearest first
                                // again before being appended.
                                Collections.sort(momentBeanList, new Comparator<MomentBean>() {
                                    @Override
                                    public int compare(MomentBean lhs, MomentBean rhs) {
                                        int a = Tools.CalMeterDist(lhs.getPosX(), lhs.getPosY(), mPoint.x, mPoint.y);
                                        int b = Tools.CalMeterDist(rhs.getPosX(), rhs.getPosY(), mPoint.x, mPoint.y);
                                        return a - b;
                                    }
                                });
                                Message message = mHandler.obtainMessage();
                                message.obj = momentBeanList;
                                message.what = LOAD_MORE_ONLINE_DATA;
                                mHandler.sendMessage(message);
                            } else {
                                if (requstTime != time) return;
                                Message message = mHandler.obtainMessage();
                                message.what = NO_MORE_ONLINE_DATA;
                                mHandler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (requstTime != time) return;
                            Message message = mHandler.obtainMessage();
                            message.what = LOAD_MORE_DATA_FAIL;
                            mHandler.sendMessage(message);
                        }
                    } else {
                        // As in loadMoreData, a non-success answer ends paging instead of offering
                        // a retry.
                        if (requstTime != time) return;
                        Message message = mHandler.obtainMessage();
                        message.what = NO_MORE_ONLINE_DATA;
                        mHandler.sendMessage(message);
                    }
                }

                @Override
                public void onFailure(HttpException error, String strMsg) {
                    if (requstTime != time) return;
                    Message message = mHandler.obtainMessage();
                    message.what = LOAD_MORE_DATA_FAIL;
                    mHandler.sendMessage(message);
                }
            });
        } else {
            // Sizes match: no positions are left to fetch.
            mHandler.sendEmptyMessage(NO_MORE_ONLINE_DATA);
        }
    }

    /**
     * Stamp of the latest initial request. Only getWorldMomentPosByRect and loadData set it, and
     * every callback compares its own captured copy against it.
     */
    private long time;
    private View footerView;
    /**
     * Replaced by each LOAD_MOMENTOBJ message. The requested flag on each entry records whether
     * its details have already been asked for.
     */
    private List<MomentObj> momentObjList = new ArrayList<>();//NearBy根据地址信息拿到的数据（有多少就全部添加进来，但是没有加载详细信息和网络图片）


    private void initNearByData(final long requstTime) {
        // Checked again because this runs after a hop through the message queue, during which a
        // newer request may have started.
        if (time != requstTime) return;
        // No positions inside the rectangle means the no-result view.
        if (momentObjList.size() == 0) {
            Message message = mHandler.obtainMessage();
            message.what = NO_ONLINE_DATA;
            mHandler.sendMessage(message);
            return;
        }
        // First batch: up to count unrequested ids from the start of the sorted positions. For
        // example, 45 positions give ids 0 to 19, and 12 positions give all 12.
        final List<MomentId> momentIdList = new ArrayList<>();
        OutLoop:
        for (int i = 0; i < momentObjList.size(); i++) {
            if (!momentObjList.get(i).isRequested()) {
                MomentId momentId = new MomentId();
                momentId.momentType = 2;
                momentId.momentId = momentObjList.get(i).getMomentId();
                momentIdList.add(momentId);
                if (momentIdList.size() == count)
                    break OutLoop;
            }
        }
        HttpServicesImp.getInstance().getMomentsByUserlist(momentIdList, new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                if (isSuccess) {
                    try {
                        // Same marking of requested ids as in loadMoreNearbyData.
                        for (int i = 0; i < momentObjList.size(); i++) {
                            MomentObj momentObj = momentObjList.get(i);
                            for (int j = 0; j < momentIdList.size(); j++) {
                                if (momentObj.getMomentId() == momentIdList.get(j).momentId) {
                                    momentObj.setRequested(true);
                                    break;
                                }
                            }
                        }

                        result = CTopWnd.RevertJSONPhotoSequence(result);
                        JSONObject object = new JSONObject(result);
                        JSONArray array = object.optJSONArray("momentObjs");
                        // The details go out as INIT_ONLINE_DATA, which replaces mList with this
                        // first batch.
                        if (array.length() != 0) {
                            Gson gson = new Gson();
                            List<MomentBean> momentBeanList = gson.fromJson(array.toString(), new TypeToken<List<MomentBean>>() {
                            }.getType());
                            if (requstTime != time) return;
                            Collections.sort(momentBeanList, new Comparator<MomentBean>() {
                                @Override
                                public int compare(MomentBean lhs, MomentBean rhs) {
                                    int a = Tools.CalMeterDist(lhs.getPosX(), lhs.getPosY(), mPoint.x, mPoint.y);
                                    int b = Tools.CalMeterDist(rhs.getPosX(), rhs.getPosY(), mPoint.x, mPoint.y);
                                    return a - b;
                                }
                            });
                            Message message = mHandler.obtainMessage();
                            message.obj = momentBeanList;
                            message.what = INIT_ONLINE_DATA;
                            mHandler.sendMessage(message);
                        } else {
                            if (requstTime != time) return;
                            Message message = mHandler.obtainMessage();
                            message.what = NO_ONLINE_DATA;
                            mHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (requstTime != time) return;
                        Message message = mHandler.obtainMessage();
                        message.what = LOAD_FAIL;
                        mHandler.sendMessage(message);
                    }
                } else {
                    // In this step a non-success answer and a network failure both show the
                    // no-result view rather than the fail view. Only a parse exception gives
                    // LOAD_FAIL.
                    if (requstTime != time) return;
                    Message message = mHandler.obtainMessage();
                    message.what = NO_ONLINE_DATA;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(HttpException error, String strMsg) {
                if (requstTime != time) return;
                Message message = mHandler.obtainMessage();
                message.what = NO_ONLINE_DATA;
                mHandler.sendMessage(message);
            }
        });
    }

    private void loadData() {
        // Loads a first page for the current sort. It clears the paging flags and then dispatches
        // by sort position: 0 takes the two-step rectangle path, any other value takes the paged
        // server request.
        isLoadingMore = false;
        isLoadingBottom = false;
        if (preSortPosition == 0) {
            getWorldMomentPosByRect();
        } else {
            // Paging restarts at 1, and loadMoreData increments it from here.
            page = 1;//page设为1，表示请求第一页
            int sortType = 1;//1(recent),  2(Like), 3(View), 4(Rank)
            switch (preSortPosition) {
                case 1:
                    sortType = 1;
                    break;
                case 2:
                    sortType = 2;
                    break;
                case 3:
                    sortType = 3;
                    break;
                case 4:
                    sortType = 4;
                    break;
            }
            int nZoom = MAX_ZOOM + 18;
            int nMapZoom = nZoom - preProgress;
            final long requestTime = System.currentTimeMillis();
            // A new stamp that makes every older pending callback stale.
            time = requestTime;
            HttpServicesImp.getInstance().getNearbyWorldMoments(mPoint.x, mPoint.y, Constant.RADIUS_WORLDSNAPSHOT[nMapZoom - 18], page, count,
                    sortType, new HttpServicesImp.HttpRequestCallBack2() {
                        @Override
                        public void onSuccess(String result, boolean isSuccess) {
                            if (isSuccess) {
                                try {
                                    result = CTopWnd.RevertJSONPhotoSequence(result);
                                    JSONObject object = new JSONObject(result);
                                    JSONArray array = object.optJSONArray("momentObjs");
                                    if (array.length() != 0) {
                                        Gson gson = new Gson();
                                        List<MomentBean> momentBeanList = gson.fromJson(array.toString(), new TypeToken<List<MomentBean>>() {
                                        }.getType());
                                        // These results keep the server's order. Unlike the nearby
                                        // path, there is no distance sort.
                                        if (requestTime != time) return;
                                        Message message = mHandler.obtainMessage();
                                        message.obj = momentBeanList;
                                        message.what = INIT_ONLINE_DATA;
                                        mHandler.sendMessage(message);
                                    } else {
                                        if (requestTime != time) return;
                                        Message message = mHandler.obtainMessage();
                                        message.what = NO_ONLINE_DATA;
                                        mHandler.sendMessage(message);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (requestTime != time) return;
                                    Message message = mHandler.obtainMessage();
                                    message.what = LOAD_FAIL;
                                    mHandler.sendMessage(message);
                                }
                            } else {
                                // A non-success answer shows the no-result view. Only exceptions
                                // and network failures give LOAD_FAIL.
                                if (requestTime != time) return;
                                Message message = mHandler.obtainMessage();
                                message.what = NO_ONLINE_DATA;
                                mHandler.sendMessage(message);
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String strMsg) {
                            if (requestTime != time) return;
                            Message message = mHandler.obtainMessage();
                            message.what = LOAD_FAIL;
                            mHandler.sendMessage(message);
                        }
                    });
        }

    }
}
