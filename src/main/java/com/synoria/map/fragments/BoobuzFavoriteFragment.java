/*
 * Shows the signed-in user's contacts whose permission allows their position to be shown, as a
 * pull-to-refresh list with name search and a sort popup. initData reads contacts from the local
 * database and builds one BoobuzInfoBean and one request parameter per visible contact. It then
 * fetches like, talk, read, rank, profile and photo data from the server and merges it into those
 * beans by id. Results reach the views only through mHandler messages, which copy mFollowerList
 * into defaultList and sort it by name. filter, setSort, sortData and setSortType all reorder or
 * subset defaultList and hand the result to the adapter, with searchKey reapplied after every
 * reorder.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.db.ContactOperDb;
import com.synoria.map.MapActivity;
import com.synoria.map.adapters.BoobuzAdapter;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.BoobuzParamInfo;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.logics.BoobuzLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.dorlanor.R;
import com.pulltorefresh.library.ILoadingLayout;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the list's refresh listener and as the click handler for the sort and map-page
 * buttons in the bottom bar.
 */
public class BoobuzFavoriteFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener{
    private Activity mActivity;
    private PullToRefreshListView mListView;
    private BoobuzAdapter mAdapter;
    private ProgressBar mProgBar;
    private View noResultView;
    private TextView firstTooltipTv;
    private TextView secondTooltipTv;
    /**
     * Beans built by initData and enriched in place by the HTTP callback before INIT_DATA copies
     * them into defaultList; the item click handler reassigns it to the adapter's current data.
     */
    private List<BoobuzInfoBean> mFollowerList;
    private View loadFailView;
    private PopupWindow sortPopWindow;//排序弹框
    private TextView nearbyTv,recentTv,likeTv,viewTv,rankTv,nameTv;
    /**
     * Read only by setSortType's call to BoobuzLogic.sortBoobuz; the popup and sortData paths
     * track their order in preSortPosition instead.
     */
    private int sortType = 1;
    /**
     * Full, unfiltered and sorted list; filter derives what the adapter shows from it, so every
     * sort must reorder this list and then call filter(searchKey).
     */
    private List<BoobuzInfoBean> defaultList = new ArrayList<>();
    /**
     * Obtained in onActivityCreated and recycled in onDestroy; the color at index 98 marks the
     * active sort entry in the popup and index 23 the inactive ones.
     */
    private TypedArray typedArray;

    /**
     * Sorts defaultList in place and reapplies the current search key. The list is redrawn and
     * scrolled to the top only when the adapter exists and the list is non-empty.
     */
    public void setSortType(  int sortType){
        this.sortType = sortType;
        BoobuzLogic.getInstance().sortBoobuz(defaultList,sortType);
        if(mAdapter !=null && defaultList.size()>0){
            filter(searchKey);
            mListView.setSelection(0);
        }
    }

    /**
     * Message codes for mHandler; each code is one end state of a load and sets which of list,
     * progress bar, empty view and retry view is visible.
     */
    private final int INIT_DATA = 1;
    private final int LOAD_FAIL = 2;
    private final int NO_DATA = 3;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, so load
     * results change views on that thread whatever thread the HTTP callback runs on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Replaces defaultList with a fresh copy of mFollowerList, ordered by name as in
                // sort position 5, whatever sort was chosen before the reload.
                case INIT_DATA:
                    mListView.onRefreshComplete();
                    defaultList.clear();
                    defaultList=new ArrayList<>();
                    defaultList.addAll(mFollowerList);
                    // Lists of zero or one item need no sort and skip the comparator and its
                    // Tools.getPinYin calls.
                    if(defaultList!=null && defaultList.size()>1){
                        Collections.sort(defaultList,new Comparator<BoobuzInfoBean>() {
                            @Override
                            public int compare(BoobuzInfoBean lhs, BoobuzInfoBean rhs) {
                                // Ascending order of the lowercased string Tools.getPinYin returns
                                // for each nickname.
                                return Tools.getPinYin(lhs.getNickname()).toLowerCase().compareTo(Tools.getPinYin(rhs.getNickname()).toLowerCase());
                            }
                        });
                    }
                    mAdapter.addDatas(defaultList, false);
                    loadFailView.setVisibility(View.GONE);
                    noResultView.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mProgBar.setVisibility(View.GONE);
                    break;
                // Shows only the retry view; tapping it calls initData again.
                case LOAD_FAIL:
                    mListView.onRefreshComplete();
                    noResultView.setVisibility(View.GONE);
                    mListView.setVisibility(View.GONE);
                    mProgBar.setVisibility(View.GONE);
                    loadFailView.setVisibility(View.VISIBLE);
                    break;
                // Reached when there are no contacts, no visible contacts, or an unsuccessful
                // response with no info array; the empty view gets the no-buddy texts.
                case NO_DATA:
                    mListView.onRefreshComplete();
                    if(null!=mAdapter){
                        mAdapter.notifyDataSetChanged();
                    }
                    noResultView.setVisibility(View.VISIBLE);
                    firstTooltipTv.setText(R.string.sNoBuddy);
                    secondTooltipTv.setText(R.string.sNoBuddyTip);
                    mListView.setVisibility(View.GONE);
                    mProgBar.setVisibility(View.GONE);
                    loadFailView.setVisibility(View.GONE);
                    break;
            }
        }
    };
    /**
     * Last key passed to filter; null until filter first runs, and TextUtils.isEmpty treats null
     * like an empty key, so the full list shows.
     */
    private String searchKey;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity = getActivity();
        View view = inflater.inflate(com.synoria.buz.R.layout.fragment_followers, container, false);

        mListView = (PullToRefreshListView)view.findViewById(com.synoria.buz.R.id.listView);
        mListView.setOnRefreshListener(this);
        // Only the pull-down gesture is enabled, so onPullUpToRefresh is not driven by the list.
        mListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        // The proxy for the start (header) layout only, so these labels apply to the pull-down
        // indicator.
        ILoadingLayout startLabels = mListView .getLoadingLayoutProxy(
                true, false);
        startLabels.setPullLabel(mActivity.getString( R.string.pull_to_refresh_pull));
        startLabels.setReleaseLabel(mActivity.getString(R.string.pull_to_refresh_release));
        startLabels.setRefreshingLabel(mActivity.getString(R.string.pull_to_refresh_refreshing));

        mProgBar = (ProgressBar) view.findViewById(R.id.progress_img);
        firstTooltipTv = (TextView) view.findViewById(R.id.first_tooltip_tv);
        secondTooltipTv = (TextView) view.findViewById(R.id.second_tooltip_tv);

        // The adapter starts empty; rows arrive through INIT_DATA and filter.
        mAdapter = new BoobuzAdapter(mActivity,new ArrayList<BoobuzInfoBean>(),getString(R.string.sBoobuzProfile1));
        mListView .setAdapter(mAdapter);


        noResultView = view.findViewById(R.id.no_result_view);
        // The adapter rows are offset by one slot: position 0 is rejected and position p maps to
        // index p-1. With 3 rows, positions 1 to 3 map to indices 0 to 2, and position 4, the
        // footer, fails the size check.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                mFollowerList = mAdapter.getDatas();
                // 点击页脚时位置超出列表
                if (position < 1 || position > mFollowerList.size()) {
                    return;
                }
                // Passes the ids of every row now shown, so after a search only the filtered
                // contacts are included, together with the id of the tapped one.
                List<Long> userIdList = new ArrayList<>();
                for (int i = 0; i < mFollowerList.size(); i++) {
                    userIdList.add(mFollowerList.get(i).getId());
                }
                ContactLogic.getInstance();
                ContactLogic.jump2ContactInfopage(mActivity,userIdList,mFollowerList.get(position-1).getId(),null);
            }
        });

        loadFailView = view.findViewById(com.synoria.buz.R.id.layout_fail);
        // Retry: starts a new load and shows the progress bar until a handler message settles the
        // views.
        loadFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
                loadFailView.setVisibility(View.GONE);
                mProgBar.setVisibility(View.VISIBLE);
            }
        });

        // The bottom bar is hidden here but still serves as the anchor view for the sort popup.
        bottomView = view.findViewById(com.synoria.buz.R.id.layout_bottom);
        view.findViewById(com.synoria.buz.R.id.layout_my_page).setOnClickListener(this);
        view.findViewById(R.id.layout_sort).setOnClickListener(this);
        bottomView.setVisibility(View.GONE);
        // An empty footer with its divider hidden; its extra list position is what the item click
        // size check filters out.
        View footerView = LayoutInflater.from(mActivity).inflate(com.synoria.buz.R.layout.list_footer_view, null);
        ((TextView)footerView.findViewById(com.synoria.buz.R.id.more_text)).setText("");
        footerView.findViewById(R.id.bottom_divider).setVisibility(View.GONE);
         mListView.getRefreshableView().addFooterView(footerView);
        // Looked up in the host activity, not in this fragment's view; it is dimmed while the sort
        // popup is open.
        halfTransparentView = mActivity.findViewById(R.id.viewId);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A positive loginSuccess() counts as signed in; otherwise no load starts and the empty
        // view shows the sign-in texts.
        if (SettingUtil.getInstance().loginSuccess() > 0){
            initData();
        }else{
            mProgBar.setVisibility(View.GONE);
            noResultView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            firstTooltipTv.setText(R.string.sFriendLogin);
            secondTooltipTv.setText(R.string.sFriendLoginTip);
        }
        // Taken after initData starts, which is fine because load results arrive later through
        // mHandler; sortPopWindow and setSort depend on it.
        typedArray = ThemeChangeLogic.getViewTyped(getActivity());
    }

    /**
     * Builds mFollowerList and paramInfos together from the same filtered contacts, so both hold
     * one entry per visible contact in the same order. It ends in a handler message, or in direct
     * view changes when not signed in.
     */
    public void initData() {
        if (SettingUtil.getInstance().loginSuccess() > 0) {
            List<ContactBean> contactBeanList = ContactOperDb.getInstance().getAllContacts(SettingUtil.getInstance().getUserId());
            if (contactBeanList == null || contactBeanList.size() == 0) {
                mHandler.sendEmptyMessage(NO_DATA);
            } else {
                List<BoobuzParamInfo> paramInfos = new ArrayList<>();
                mFollowerList = new ArrayList<>();
                for (int i = 0; i < contactBeanList.size(); i++) {
                    ContactBean contactBean = contactBeanList.get(i);
                    // Contacts whose permission does not pass isShowPosition are left out of both
                    // the request and the list.
                    boolean isVisible = ContactOperDb.getInstance().isShowPosition(contactBean.getPermission());
                    if (isVisible) {
                        BoobuzParamInfo paramInfo = new BoobuzParamInfo();
                        paramInfo.setPoiId(contactBeanList.get(i).getUserId());
                        paramInfo.setPoiResourceType(3);
                        paramInfos.add(paramInfo);

                        BoobuzInfoBean boobuzInfoBean = new BoobuzInfoBean();
                        boobuzInfoBean.setId(contactBean.getUserId());
                        boobuzInfoBean.setImage(contactBean.getAvatarUrl());
                        boobuzInfoBean.setNickname(contactBean.getNickName());
                        boobuzInfoBean.setCategory(contactBean.getCategory());
                        boobuzInfoBean.setMiles(contactBean.getMiles());
                        boobuzInfoBean.setGender(contactBean.getGender());
                        // A reserved value that is null or not a number throws, and the bean keeps
                        // the update time it had when constructed.
                        try {
                            boobuzInfoBean.setUpdateTime(Long.parseLong(contactBean.getReserved()));
                        }catch (Exception e){}
                        mFollowerList.add(boobuzInfoBean);
                    }
                }
                // When every contact is hidden, no request is sent and NO_DATA is posted at once.
                if (paramInfos.size() == 0) {
                    mHandler.sendEmptyMessage(NO_DATA);
                } else {
                    HttpServicesImp.getInstance().getOnlinePoiInfoList3(SettingUtil.getInstance().getUserId(), new Gson().toJson(paramInfos).toString(), new HttpServicesImp.HttpRequestCallBack2() {
                        @Override
                        public void onSuccess(String result, boolean isSuccess) {
                            if (result != null) {
                                try {
                                    final String s = CTopWnd.RevertJSONPhotoSequence(result);
                                    JSONObject infoJsonObj = new JSONObject(s);
                                    // Each entry is matched to a bean by poiId with a linear scan,
                                    // and the loop stops at the first match. Entries whose poiId
                                    // matches no bean are ignored. Beans with no entry keep only
                                    // their local contact data.
                                    JSONArray infoJsonArr = infoJsonObj.optJSONArray("infor");
                                    if (infoJsonArr != null && infoJsonArr.length() > 0) {
                                        int infoLen = infoJsonArr.length();
                                        for (int i = 0; i < infoLen; i++) {
                                            JSONObject infoObj = infoJsonArr.optJSONObject(i);
                                            long boobuzid = infoObj.optLong("poiId");
                                            int size = mFollowerList.size();
                                            for(int m=0;m<size;m++){
                                                BoobuzInfoBean bean = mFollowerList.get(m);
                                                if (boobuzid == bean.getId()) {
                                                    bean.setLikeNum(infoObj.optInt("likeNum"));
                                                    bean.setTalkNum(infoObj.optInt("talkNum"));
                                                    bean.setReadNum(infoObj.optInt("readNum"));
                                                    bean.setRank((float) infoObj.optDouble("rank"));
                                                    JSONObject profileObj = infoObj.optJSONObject("profile");
                                                    if(profileObj!=null){
                                                        bean.setSummary(profileObj.optString("content"));
                                                    }
                                                    JSONArray array = infoObj.optJSONArray("poiPhotos");
                                                    if (array != null) {
                                                        List<PhotoInfo> photoList = new ArrayList<PhotoInfo>();
                                                        for (int j = 0; j < array.length(); j++) {
                                                            // getJSONObject throws on a non-object element,
                                                            // which sends the whole load to LOAD_FAIL even
                                                            // though earlier beans were already updated.
                                                            JSONObject obj = array.getJSONObject(j);
                                                            PhotoInfo photoInfo = new PhotoInfo();
                                                            photoInfo.setPhotoId(obj.optLong("photoId"));
                                                            photoInfo.setThumUrl(obj.optString("thumUrl"));
                                                            photoInfo.setUrl(obj.optString("url"));
                                                            photoInfo.setVideoUrl(obj.optString("videoUrl"));
                                                            photoList.add(photoInfo);
                                                        }
                                                        bean.setPhoto(photoList);
                                                    }
                                                    break;
                                                }
                                            }
                                        }

                                        // Sent once after the merge loop, not per entry.
                                        mHandler.sendEmptyMessage(INIT_DATA);
                                      } else {
                                        // With no info array, a successful call still shows the
                                        // local contact data, while an unsuccessful one shows the
                                        // empty view.
                                        if (isSuccess) {
                                            mHandler.sendEmptyMessage(INIT_DATA);
                                        } else {
                                            mHandler.sendEmptyMessage(NO_DATA);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    mHandler.sendEmptyMessage(LOAD_FAIL);
                                }
                            } else {
                                // A null body is treated like a network failure.
                                mHandler.sendEmptyMessage(LOAD_FAIL);
                            }
                        }

                        @Override
                        public void onFailure(HttpException exception, String result) {
                            mHandler.sendEmptyMessage(LOAD_FAIL);
                        }
                    });
                }
            }
        }else{
            noResultView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            mProgBar.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the key first, so later sorts can reapply it. An empty or null key shows all of
     * defaultList. Otherwise it keeps rows whose nickname contains the key in lowercase, so "an"
     * matches "Diana". Rows with an empty nickname never match. An empty defaultList shows the
     * empty view whatever the key.
     */
    public void filter(final String searchKey){
        this.searchKey = searchKey;
        if(defaultList!=null && defaultList.size()>=1){
            if(TextUtils.isEmpty(searchKey)){
                noResultView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mProgBar.setVisibility(View.GONE);
                mAdapter.setDatas(defaultList);
            }else{
                List<BoobuzInfoBean> filterList = new ArrayList<>();
                int allSize = defaultList.size();
                for (int i = 0; i < allSize; i++) {
                    BoobuzInfoBean boobuzInfoBean = defaultList.get(i);
                    String nickName = boobuzInfoBean.getNickname();
                    if (!TextUtils.isEmpty(nickName) && nickName.toLowerCase().contains(searchKey.toLowerCase())) {
                        filterList.add(boobuzInfoBean);
                    }
                    mAdapter.setDatas(filterList);
                    if(filterList.size()==0){
                        noResultView.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                        mProgBar.setVisibility(View.GONE);
                    }else{
                        noResultView.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        mProgBar.setVisibility(View.GONE);
                    }
                }
            }
        }else{
            noResultView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            mProgBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // After a 500 ms delay, both lists are cleared and initData reloads from the database and
        // server; the adapter keeps its rows until the next handler message.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mFollowerList!=null){
                    mFollowerList.clear();
                }
                defaultList.clear();
                initData();
            }
        }, 500);
    }

    /**
     * Left empty because the list mode allows only pull-down.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        
    }


    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.layout_sort://排序
                // The first tap builds the popup, and sortPopWindow() also shows it and dims the
                // page; later taps reuse the same instance.
                if (sortPopWindow == null) {
                    sortPopWindow();
                } else {
                    Tools.setHalfTransparentIsShow(halfTransparentView, true);
                    // Shown at the bottom-left, raised by bottom pixels; bottom is set in
                    // sortPopWindow(), so it already holds 50dp in pixels whenever this branch
                    // runs.
                    sortPopWindow.showAtLocation(bottomView, Gravity.BOTTOM|Gravity.LEFT, 0, bottom);
                }
                break;
            case com.synoria.buz.R.id.layout_my_page:
                intent = new Intent(mActivity, MapActivity.class);
                startActivity(intent);
                break;
            default:break;
        }
    }

    private View bottomView;
    /**
     * Vertical popup offset in pixels, 50dp converted by Tools.dip2px; zero until sortPopWindow()
     * first runs.
     */
    private int bottom;
    public View halfTransparentView;
    @Override
    public void onDestroy() {
        super.onDestroy();
        // typedArray is assigned in onActivityCreated, so this call expects that callback to have
        // run.
        typedArray.recycle();
    }

    /**
     * Builds the popup content, sizes and shows the popup, wires every sort entry to sortListener
     * and keeps their TextViews for later highlighting. It runs once per fragment because onClick
     * reuses the instance.
     */
    public void sortPopWindow() {
        sortPopWindow = new PopupWindow(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(com.synoria.buz.R.layout.sort_snapshot_dialog_layout, null);
        bottom = Tools.dip2px(getActivity(),50);
        sortPopWindow.setWidth(Tools.dip2px(getActivity(),160));
        if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation){
            // In landscape the height is capped to the screen height minus the offset and another
            // 60 pixels, so the popup fits above its raised position; in portrait it wraps its
            // content.
            sortPopWindow.setHeight(Tools.getScreenHeight(getActivity())-bottom-60);
        }else {
            sortPopWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        // With focus, outside touch and a background drawable set, a tap outside closes the popup,
        // and the dismiss listener below then removes the dim.
        sortPopWindow.setFocusable(true);
        sortPopWindow.setTouchable(true);
        sortPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_transparent));
        sortPopWindow.setOutsideTouchable(true);
        sortPopWindow.setContentView(view);
        sortPopWindow.showAtLocation(bottomView, Gravity.BOTTOM|Gravity.LEFT, 0, bottom);
        Tools.setHalfTransparentIsShow(halfTransparentView, true);
        sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Tools.setHalfTransparentIsShow(halfTransparentView, false);
            }
        });
        view.findViewById(com.synoria.buz.R.id.ll_nearby).setOnClickListener(sortListener);
        view.findViewById(com.synoria.buz.R.id.ll_recent).setOnClickListener(sortListener);
        view.findViewById(com.synoria.buz.R.id.ll_like).setOnClickListener(sortListener);
        view.findViewById(com.synoria.buz.R.id.ll_view).setOnClickListener(sortListener);
        view.findViewById(com.synoria.buz.R.id.ll_rank).setOnClickListener(sortListener);
        View nameView = view.findViewById(com.synoria.buz.R.id.ll_name);
        nameView.setOnClickListener(sortListener);
        // The name entry is made visible in this popup, and its listener is the same as for the
        // other entries.
        nameView.setVisibility(View.VISIBLE);
        //对应的Tv
        nearbyTv = (TextView) view.findViewById(com.synoria.buz.R.id.nearbyTv);
        recentTv = (TextView) view.findViewById(com.synoria.buz.R.id.recentTv);
        likeTv = (TextView) view.findViewById(com.synoria.buz.R.id.likeTv);
        viewTv = (TextView) view.findViewById(com.synoria.buz.R.id.viewTv);
        rankTv = (TextView) view.findViewById(com.synoria.buz.R.id.rankTv);
        nameTv = (TextView) view.findViewById(com.synoria.buz.R.id.nameTv);
        // The name entry starts highlighted because preSortPosition starts at 5, the name order
        // that INIT_DATA also applies.
        nameTv.setTextColor(typedArray.getColor(98, Color.BLACK));
    }

    /**
     * Closes the popup before sorting, so the dim is cleared by the dismiss listener before the
     * list is redrawn.
     */
    private View.OnClickListener sortListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sortPopWindow.dismiss();
            setSort(v.getId());
        }
    };

    /**
     * Current sort order, 0 to 5: 0 ascending distance to the map center, 1 newest update time
     * first, 2 most likes, 3 most reads, 4 highest rank, 5 ascending name key.
     */
    private int preSortPosition = 5;
    private boolean isVisibleToUser;
    /**
     * Set when sortData runs while the page is hidden; setUserVisibleHint applies the stored sort
     * and clears the flag.
     */
    private boolean isToRefresh;

    /**
     * The pending sort runs before the framework records the new hint, and only on the first
     * visible hint after it was stored.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
        if(isToRefresh && isVisibleToUser){
            isToRefresh = false;
            sortData(preSortPosition);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Applies an order without touching the popup highlight, unlike setSort. Every branch returns
     * early on an empty defaultList without calling filter. A value outside 0 to 5 sorts nothing
     * but still reapplies the search key.
     */
    public void sortData(int preSortPosition) {
        this.preSortPosition = preSortPosition;
        if(!isVisibleToUser){
            // The sort is recorded for later and applied once when the page becomes visible.
            isToRefresh = true;
        }else{
            switch (preSortPosition) {
                case 0:
                    if(defaultList==null || defaultList.size()==0) return;
                    Collections.sort(defaultList, new Comparator<BoobuzInfoBean>() {
                        @Override
                        public int compare(BoobuzInfoBean lhs, BoobuzInfoBean rhs) {
                            // Both beans are projected to Mercator points and ranked by
                            // SearchLogic's distance to its center, nearest first.
                            MPoint mPoint1 = MathLib.LatLon2Mercat(lhs.getLat(), lhs.getLng());
                            MPoint mPoint2 = MathLib.LatLon2Mercat(rhs.getLat(), rhs.getLng());
                            int a1 = SearchLogic.getInstance().toCenterDis(mPoint1.x, mPoint1.y);
                            int a2 = SearchLogic.getInstance().toCenterDis(mPoint2.x, mPoint2.y);
                            return a1 - a2;
                        }
                    });
                    break;
                case 1:
                    if(defaultList==null || defaultList.size()==0) return;
                    Collections.sort(defaultList, new Comparator<BoobuzInfoBean>() {
                        @Override
                        public int compare(BoobuzInfoBean lhs, BoobuzInfoBean rhs) {
                            // Descending by update time. The longs are compared explicitly because
                            // their difference may not fit in the int a comparator returns.
                            return rhs.getUpdateTime() > lhs.getUpdateTime() ? 1
                                    : (rhs.getUpdateTime() == lhs.getUpdateTime() ? 0
                                    : -1);
                        }
                    });
                    break;
                case 2:
                    if(defaultList==null || defaultList.size()==0) return;
                    Collections.sort(defaultList, new Comparator<BoobuzInfoBean>() {
                        @Override
                        public int compare(BoobuzInfoBean lhs, BoobuzInfoBean rhs) {
                            // Descending by like count: a positive result puts lhs after rhs when
                            // rhs has more likes.
                            return rhs.getLikeNum() - lhs.getLikeNum();
                        }
                    });
                    break;
                case 3:
                    if(defaultList==null || defaultList.size()==0) return;
                    Collections.sort(defaultList, new Comparator<BoobuzInfoBean>() {
                        @Override
                        public int compare(BoobuzInfoBean lhs, BoobuzInfoBean rhs) {
                            return rhs.getReadNum() - lhs.getReadNum();
                        }
                    });
                    break;
                case 4:
                    if(defaultList==null || defaultList.size()==0) return;
                    Collections.sort(defaultList, new Comparator<BoobuzInfoBean>() {
                        @Override
                        public int compare(BoobuzInfoBean lhs, BoobuzInfoBean rhs) {
                            // Descending by rank; rhs is passed first to Float.compare to reverse
                            // the natural order.
                            return Float.compare(rhs.getRank(), lhs.getRank());
                        }
                    });
                    break;
                case 5:
                    if(defaultList==null || defaultList.size()==0) return;
                    Collections.sort(defaultList, new Comparator<BoobuzInfoBean>() {
                        @Override
                        public int compare(BoobuzInfoBean lhs, BoobuzInfoBean rhs) {
                            // Same ascending name key as the INIT_DATA sort.
                            return Tools.getPinYin(lhs.getNickname()).toLowerCase().compareTo(Tools.getPinYin(rhs.getNickname()).toLowerCase());
                        }
                    });
                    break;
            }
            // Sorting is in place, and the current search key is reapplied to the sorted defaultList.
            filter(searchKey);
        }
    }

    /*
    * 设置排序
    *
    */
    private void setSort(int id) {
        // Resets the current entry to the inactive color, re-sorts only when a different entry was
        // tapped, then highlights the entry for the new position. With preSortPosition 5 and the
        // like entry tapped, nameTv turns inactive, defaultList is sorted by likes, filter
        // reapplies searchKey, and likeTv is highlighted. Tapping the active entry breaks out
        // early and only recolors it.
        getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(23, Color.BLACK));
        switch (id) {
            case com.synoria.buz.R.id.ll_nearby://最近
                if(preSortPosition==0) {
                    break;
                }else{
                    preSortPosition =0;
                }
                // preSortPosition is already updated before this check, so with an empty list the
                // new order is kept for later sortData calls but nothing is sorted or redrawn.
                if(defaultList==null || defaultList.size()==0) return;
                Collections.sort(defaultList, new Comparator<BoobuzInfoBean>() {
                    @Override
                    public int compare(BoobuzInfoBean lhs, BoobuzInfoBean rhs) {
                        MPoint mPoint1 = MathLib.LatLon2Mercat(lhs.getLat(), lhs.getLng());
                        MPoint mPoint2 = MathLib.LatLon2Mercat(rhs.getLat(), rhs.getLng());
                        int a1 = SearchLogic.getInstance().toCenterDis(mPoint1.x, mPoint1.y);
                        int a2 = SearchLogic.getInstance().toCenterDis(mPoint2.x, mPoint2.y);
                        return a1 - a2;
                    }
                });
                filter(searchKey);
                break;
            case com.synoria.buz.R.id.ll_name://名称
                if(preSortPosition==5) {
                    break;
                }else{
                    preSortPosition =5;
                }
                if(defaultList==null || defaultList.size()==0) return;
                Collections.sort(defaultList, new Comparator<BoobuzInfoBean>() {
                    @Override
                    public int compare(BoobuzInfoBean lhs, BoobuzInfoBean rhs) {
                        return Tools.getPinYin(lhs.getNickname()).toLowerCase().compareTo(Tools.getPinYin(rhs.getNickname()).toLowerCase());
                    }
                });
                filter(searchKey);
                break;
            case com.synoria.buz.R.id.ll_recent://最近
                if(preSortPosition==1) {
                    break;
                }else{
                    preSortPosition =1;
                }
                if(defaultList==null || defaultList.size()==0) return;
                Collections.sort(defaultList, new Comparator<BoobuzInfoBean>() {
                    @Override
                    public int compare(BoobuzInfoBean lhs, BoobuzInfoBean rhs) {
                        return rhs.getUpdateTime() > lhs.getUpdateTime() ? 1
                                : (rhs.getUpdateTime() == lhs.getUpdateTime() ? 0
                                : -1);
                    }
                });
                filter(searchKey);
                break;
            case com.synoria.buz.R.id.ll_like://最受欢迎
                if(preSortPosition==2) {
                    break;
                }else{
                    preSortPosition =2;
                }
                if(defaultList==null || defaultList.size()==0) return;
                Collections.sort(defaultList, new Comparator<BoobuzInfoBean>() {
                    @Override
                    public int compare(BoobuzInfoBean lhs, BoobuzInfoBean rhs) {
                        return rhs.getLikeNum() - lhs.getLikeNum();
                    }
                });
                filter(searchKey);
                break;
            case com.synoria.buz.R.id.ll_view://阅读最多
                if(preSortPosition==3) {
                    break;
                }else{
                    preSortPosition =3;
                }
                if(defaultList==null || defaultList.size()==0) return;
                Collections.sort(defaultList, new Comparator<BoobuzInfoBean>() {
                    @Override
                    public int compare(BoobuzInfoBean lhs, BoobuzInfoBean rhs) {
                        return rhs.getReadNum() - lhs.getReadNum();
                    }
                });
                filter(searchKey);
                break;
            case com.synoria.buz.R.id.ll_rank://排名最高
                if(preSortPosition==4) {
                    break;
                }else{
                    preSortPosition =4;
                }
                if(defaultList==null || defaultList.size()==0) return;
                Collections.sort(defaultList, new Comparator<BoobuzInfoBean>() {
                    @Override
                    public int compare(BoobuzInfoBean lhs, BoobuzInfoBean rhs) {
                        return Float.compare(rhs.getRank(), lhs.getRank());
                    }
                });
                filter(searchKey);
                break;
            default:
                break;

        }
        getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(98, Color.BLACK));
        if(preSortPosition==0){
        }
    }

    /**
     * Maps a sort position to its popup TextView. It returns null for values outside 0 to 5, and
     * for any position before sortPopWindow() has run, because the fields are set there.
     */
    private TextView getTextViewByPosition(int prePositiong) {
        TextView prePositionTv = null;
        switch (prePositiong) {
            case 0:
                prePositionTv = nearbyTv;
                break;
            case 1:
                prePositionTv = recentTv;
                break;
            case 2:
                prePositionTv = likeTv;
                break;
            case 3:
                prePositionTv = viewTv;
                break;
            case 4:
                prePositionTv = rankTv;
                break;
            case 5:
                prePositionTv = nameTv;
                break;
        }
        return prePositionTv;
    }
}
