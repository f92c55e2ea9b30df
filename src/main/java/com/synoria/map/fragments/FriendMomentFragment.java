/*
 * Shows a list of moments, either one user's own or those of the users the signed-in user follows,
 * in a pull-to-refresh list that is first filled from a local database cache and then from the
 * network. After login, onActivityCreated calls getData, which reads the mode from the arguments;
 * getDataBaseData then shows cached rows and calls initMomentData, which builds requestUserString
 * and requests the first page. Most request callbacks post a message code to mHandler, and its
 * switch changes the adapter's list, the views and the cache. A refresh asks for moments newer
 * than the first item. Load-more first fetches ids older than the last item, then the full moments
 * for those ids. A refresh that finds nothing new, or fewer than a full page, syncs the shown
 * range with the server: moments the server no longer lists are dropped, and changed ones are
 * fetched again.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.DbFriendMomentBean;
import com.synoria.buz.R;
import com.synoria.buz.login.activitys.LoginActivity;
import com.synoria.chat.bean.ExperienceListener;
import com.synoria.chat.bean.SendExperienceSuccessEvent;
import com.synoria.chat.logic.ExperienceLogic;
import com.synoria.db.FollowerOperDb;
import com.synoria.db.FriendMomentOperDb;
import com.synoria.map.NewsEditActivity;
import com.synoria.map.adapters.BoobuzMomentAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.MomentBean;
import com.synoria.map.bean.MomentId;
import com.synoria.map.bean.MomentIdInfo;
import com.synoria.map.logics.MomentUtils;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.views.NetworkStatusView;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnNetWorkErrorListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the retry view, the send-moment button and the bottom bar.
 */
public class FriendMomentFragment extends Fragment implements View.OnClickListener {
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private BoobuzMomentAdapter dataAdapter;
    /**
     * Backing list handed to dataAdapter in initView; the rest of the code reaches the items
     * through dataAdapter.getDataList().
     */
    private List<MomentBean> mList=new ArrayList<>();
    private LRecyclerView lRecyclerView;
    private ProgressBar progView;
    private Activity mActivity;
    private View loadFailView;
    private View noResultView;
    /**
     * Page size sent with every request. It is also a threshold: a cache shorter than this
     * triggers an extra load-more, and a refresh returning at least this many items replaces the
     * whole list.
     */
    private int pageCount=10;
    /**
     * Registered in onCreateView and removed in onDestroy. isLoadMore is checked first, so an
     * event with both flags set only loads more.
     */
    ExperienceListener experienceListener = new ExperienceListener() {
        @Override
        public void sendExperience(SendExperienceSuccessEvent successEvent) {
            if (null != successEvent){
                if (successEvent.isLoadMore()){
                    loadMore();
                }else if (successEvent.isReceiveSuccess()){
                    pullRefresh();
                }

            }
        }
    };
    /**
     * Set from the arguments in getData. It selects how requestUserString is built and which
     * cached rows are read and tagged.
     */
    private boolean isPersonal = false;
     /**
      * User list sent with every moment request. It stays empty until initMomentData fills it, so
      * requests must not be made before that has run.
      */
     String requestUserString = "";
    private View bottomView;
    private View view;
    private TextView secondTooltipTv;
    private TextView firstTooltipTv;
    private NetworkStatusView networkStatusView;
    /**
     * Obtained in initView and recycled in onDestroy.
     */
    private TypedArray typedArray;
    /**
     * Read from the "userId" argument in getData. Personal mode uses it to build the request user
     * string.
     */
    private long userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        ExperienceLogic.getInstance().addExperienceListener(experienceListener);

        view = inflater.inflate(R.layout.friend_moment_layout, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (SettingUtil.getInstance().loginSuccess() > 0) {

            getData();
        }else {
            progView.setVisibility(View.GONE);
            noResultView.setVisibility(View.VISIBLE);
            lRecyclerView.setVisibility(View.GONE);
            firstTooltipTv.setText(com.dorlanor.R.string.sFriendLogin);
            secondTooltipTv.setVisibility(View.VISIBLE);
            secondTooltipTv.setText(com.dorlanor.R.string.sFriendLoginTip);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(SynoriaApplication.isExperienceChanged) {
            SynoriaApplication.isExperienceChanged = false;
            pullRefresh();
        }
        networkStatusView.setStatus();
    }

    /**
     * Copies the arguments into the fields before getDataBaseData, because that method and
     * initMomentData read isPersonal and userId. With no arguments nothing is loaded.
     */
    public void getData(){
        Bundle arguments = getArguments();
        if (arguments!=null){
            boolean isPersonal = arguments.getBoolean("isPersonal");
            long userId = arguments.getLong("userId");
            this.isPersonal = isPersonal;
            this.userId=userId;
            getDataBaseData();
        }
    }

    /**
     * dataAdapter is wrapped in an LRecyclerViewAdapter, which carries the network status header.
     * Pull-down calls pullRefresh and reaching the end calls loadMore.
     */
    private void initView(View view) {
        noResultView=view.findViewById(com.dorlanor.R.id.no_result_view);
        progView=(ProgressBar)view.findViewById(com.dorlanor.R.id.progress_img);
        lRecyclerView = (LRecyclerView) view.findViewById(R.id.friend_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        lRecyclerView.setLayoutManager(layoutManager);
        dataAdapter = new BoobuzMomentAdapter(mActivity,userId);

        dataAdapter.setDataList(mList);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(dataAdapter);
        lRecyclerView.setAdapter(lRecyclerViewAdapter);

        //add a HeaderView
        networkStatusView = new NetworkStatusView(mActivity);
        // A failure while setting the header's layout params is swallowed, and the header is added
        // either way.
        try {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            networkStatusView.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.toString();
        }
        lRecyclerViewAdapter.addHeaderView(networkStatusView);
        dataAdapter.setRecyclerAdapter(lRecyclerViewAdapter,null);
        lRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                pullRefresh();
            }
        });
        lRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        // Clicks on the failed view go to onClick, which calls resetData.
        loadFailView=view.findViewById(R.id.failed_layout);
        loadFailView.setOnClickListener(this);
        bottomView=view.findViewById(R.id.layout_bottom);
        view.findViewById(R.id.layout_send_moment).setOnClickListener(this);
        if (!isPersonal){
        }
        bottomView.setOnClickListener(this);
        typedArray=ThemeChangeLogic.getViewTyped(getActivity());
        firstTooltipTv = (TextView) view.findViewById(com.dorlanor.R.id.first_tooltip_tv);
        secondTooltipTv=(TextView)view.findViewById(com.dorlanor.R.id.second_tooltip_tv);

    }

    /**
     * Retry path from the failed view. It shows only the spinner and empties the list, so the
     * first-page response (createTime 0, INIT_FREINDS_DATA) rebuilds it from scratch.
     */
    private void resetData(){
        loadFailView.setVisibility(View.GONE);
        progView.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        lRecyclerView.setVisibility(View.GONE);
        if (dataAdapter!=null&&lRecyclerViewAdapter!=null){
            dataAdapter.getDataList().clear();
            lRecyclerViewAdapter.notifyDataSetChanged();
        }
        initMomentData(0L);
    }

    /**
     * Shows at most 20 cached moments: with 35 cached rows, the first 20 are added.
     * initMomentData(0) is called in both branches, and its first-page response later replaces
     * this cached content. When the cache is empty, the views are left unchanged until that
     * response arrives.
     */
    public void getDataBaseData(){
        List<DbFriendMomentBean> addFriendMoment = FriendMomentOperDb.getInstance().getAddFriendMoment(isPersonal);
        if (addFriendMoment!=null&&addFriendMoment.size()>0){
            progView.setVisibility(View.GONE);
            lRecyclerView.setVisibility(View.VISIBLE);
            List<MomentBean> momentBeen = new LinkedList<>();

            int size = 0;
            //只添加20条
            if (addFriendMoment.size()>20){
                size=20;
            }else {
                size=addFriendMoment.size();
            }
            for (int i = 0; i < size; i++) {
                momentBeen.add(addFriendMoment.get(i).getMoment());
            }
            if (dataAdapter!=null){
                dataAdapter.getDataList().addAll(momentBeen);
                lRecyclerViewAdapter.notifyDataSetChanged();
            }
            initMomentData(0L);
            // For example, 6 cached items are fewer than pageCount 10, so older ones are also
            // requested. initMomentData has already set requestUserString by this point.
            if (momentBeen.size()<pageCount){
                loadMore();
            }
        }else{
            initMomentData(0L);
        }
    }

    /**
     * The cursor is the createTime of the first item in the list. An empty list sends 0, which
     * reqeuestData treats as a first load (INIT_FREINDS_DATA) rather than a refresh.
     */
    private void pullRefresh() {
        List<MomentBean> dataList = dataAdapter.getDataList();
        if (null != dataList && dataList.size() > 0) {
            MomentBean momentBean = dataList.get(0);
            long createTime = momentBean.getCreateTime();
            reqeuestData(createTime);
        } else {
            reqeuestData(0);
        }
    }

    /**
     * Callers pass the oldest shown createTime as simeTime and the newest as untilTime. A response
     * with code 1 is turned into id, type and time records and passed straight to
     * updateMomentList, not through the handler. A parse error or a failed request posts
     * UPDATE_MOMENT_FAILED, which only ends the refresh animation.
     */
    public void updateData(long simeTime, long untilTime) {
        HttpServicesImp.getInstance().getMomentsBetweenByUserlist(simeTime, untilTime, requestUserString, new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                Log.i(TAG, "onSuccess: -->" + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    int code = obj.optInt("code");
                    if (code == 1) {
                        JSONArray momentArray = obj.optJSONArray("momentObjs");
                        List<MomentIdInfo> momentIdInfoList = new LinkedList<>();
                        if (null != momentArray) {
                            for (int i = 0; i < momentArray.length(); i++) {
                                MomentIdInfo updateBean = new MomentIdInfo();
                                JSONObject momentInfo = (JSONObject) momentArray.get(i);
                                long countTime = momentInfo.optLong("createTime");
                                long optLong = momentInfo.optLong("updateTime");
                                long momentId = momentInfo.optLong("momentId");
                                int momentType = momentInfo.optInt("momentType");
                                updateBean.setCreateTime(countTime);
                                updateBean.setMomentId(momentId);
                                updateBean.setMomentType(momentType);
                                updateBean.setUpdateTime(optLong);
                                momentIdInfoList.add(updateBean);
                            }
                            updateMomentList(momentIdInfoList);
                        }
                    }
                } catch (JSONException e) {
                        mHandler.sendEmptyMessage(UPDATE_MOMENT_FAILED);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                mHandler.sendEmptyMessage(UPDATE_MOMENT_FAILED);
                Log.i(TAG, "onFailure: -->" + msg);
            }
        });
    }

    /**
     * The first pass collects server entries whose id matches a shown moment but whose updateTime
     * differs; these are fetched again with the UPDATE_MOMENT flag.
     */
    public void updateMomentList(List<MomentIdInfo> momentUpdateBeen) {
        List<MomentIdInfo> updateMomentContentList = new LinkedList<>();
        if (null != dataAdapter && dataAdapter.getDataList().size() > 0) {
            for (int i = 0; i < momentUpdateBeen.size(); i++) {
                long momentId = momentUpdateBeen.get(i).getMomentId();
                long updateTime = momentUpdateBeen.get(i).getUpdateTime();
                for (int j = 0; j < dataAdapter.getDataList().size(); j++) {
                    MomentBean momentBean = dataAdapter.getDataList().get(j);
                    if (momentBean.getMomentId() == momentId && momentBean.getUpdateTime() != updateTime) {
                        updateMomentContentList.add(momentUpdateBeen.get(i));
                       Log.i(TAG, momentBean.getContent()+" have update");
                    }
                }
            }
            // Deletion only runs when the counts differ and the local list is longer. Example:
            // local ids [5,4,3] against server ids [5,3] removes 4 from the list and from the
            // database.
            if (dataAdapter.getDataList().size() != momentUpdateBeen.size()) {
                if (dataAdapter.getDataList().size() > momentUpdateBeen.size()) {
                    for (int i = 0; i < dataAdapter.getDataList().size(); i++) {
                        MomentBean momentBean = dataAdapter.getDataList().get(i);
                        boolean isContain = false;
                        for (int j = 0; j < momentUpdateBeen.size(); j++) {
                            if (momentBean.getMomentId() == momentUpdateBeen.get(j).getMomentId()) {
                                isContain = true;
                            }
                        }
                        if (!isContain) {

                            deleteMomentDb(momentBean);
                            dataAdapter.getDataList().remove(i);
                            // Stepping back keeps the index on the element that shifted into the
                            // removed slot, so no element is skipped.
                            i--;
                        }
                    }
                } else {
                   Log.i(TAG, "updateMomentList: 丢失了Moment"
                            + dataAdapter.getDataList().size() + " --" + momentUpdateBeen.size());
                }

                lRecyclerViewAdapter.notifyDataSetChanged();
            }
        }
        if (updateMomentContentList.size() > 0) {
            getMomentById(updateMomentContentList, UPDATE_MOMENT);
        }
        // Ends the refresh animation on every path through this method.
        lRecyclerView.refreshComplete();
    }

    /**
     * Uses the createTime of the last (oldest) item as the cursor. With an empty list, no request
     * is made.
     */
    private void loadMore() {
        if (dataAdapter.getDataList() != null && dataAdapter.getDataList().size() > 0) {
            MomentBean momentBean = dataAdapter.getDataList().get(dataAdapter.getDataList().size()-1);
            long createTime = momentBean.getCreateTime();
            loadMoreMoment(createTime);
        }

    }

    /**
     * Personal mode builds the user string for one user and requests at once. Follower mode reads
     * follower ids from the database, builds the string at once and requests from the handler.
     */
    private void initMomentData(final long createTime) {
        if (isPersonal) {
            requestUserString = MomentUtils.getPersonalUserString(userId,false);
            reqeuestData(createTime);
        } else {
            List<Long> userIdList = FollowerOperDb.getInstance().getMyFollowerIds();
            requestUserString = MomentUtils.getRequestUserString(userIdList);
            // Follower mode passes createTime through message.obj as a boxed Long; the
            // GET_FOLLOWER_SUCCESS case casts it back and calls reqeuestData.
            Message message = mHandler.obtainMessage();
            message.what = GET_FOLLOWER_SUCCESS;
            message.obj = createTime;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Requests up to pageCount moments from requestUserString relative to createTime. The response
     * is passed through CTopWnd.RevertJSONPhotoSequence before JSON parsing and Gson mapping. If
     * the response has no momentObjs array, no message is posted.
     */
    public void reqeuestData(final long createTime) {
        HttpServicesImp.getInstance().getNewMomentsByUserlist(requestUserString, createTime, 1, pageCount, new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                if (isSuccess) {
                    try {
                        result = CTopWnd.RevertJSONPhotoSequence(result);
                        JSONObject object = new JSONObject(result);
                        JSONArray momentObjs = object.optJSONArray("momentObjs");
                        if (null!=momentObjs){
                            List<MomentBean> bList = new Gson().fromJson(momentObjs.toString(), new TypeToken<List<MomentBean>>() {
                            }.getType());
                            Message message = mHandler.obtainMessage();
                            // A cursor of 0 means a first load, whose handler case replaces the
                            // list and the cache. Any other cursor is handled as a pull-down
                            // refresh.
                            if (createTime==0){
                                message.what=INIT_FREINDS_DATA;
                            }else {
                                message.what=PULL_DOWN_REFRESH;
                            }

                            message.obj = bList;
                            mHandler.sendMessage(message);
                        }

                    } catch (Exception e) {
                        Message message = mHandler.obtainMessage();
                        message.what = INIT_DATA_FAILED;
                        mHandler.sendMessage(message);
                    }
                } else {
                    Message message = mHandler.obtainMessage();
                    message.what = INIT_DATA_FAILED;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Message message = mHandler.obtainMessage();
                message.what = INIT_DATA_FAILED;
                mHandler.sendMessage(message);
            }
        });

    }
    /**
     * Load-more is two requests. This one returns only id records, which MomentUtils.getMomentInfo
     * extracts. getMomentById then fetches the full moments under LOAD_MORE_DATA. A null or empty
     * id list posts NO_MORE_DATA.
     */
    private void loadMoreMoment(final long createTime) {
        HttpServicesImp.getInstance().getMoreMomentsByUserlist(requestUserString, createTime, 1,pageCount, new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                if (isSuccess) {
                    List<MomentIdInfo> momentInfoList = MomentUtils.getMomentInfo(result);
                    if (null != momentInfoList && momentInfoList.size() > 0) {

                        getMomentById(momentInfoList, LOAD_MORE_DATA);
                    } else {
                        Message message = mHandler.obtainMessage();
                        message.what = NO_MORE_DATA;
                        mHandler.sendMessage(message);
                    }
                } else {
                    Message message = mHandler.obtainMessage();
                    message.what = LOAD_MORE_DATA_FAILED;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Message message = mHandler.obtainMessage();
                message.what = LOAD_MORE_DATA_FAILED;
                mHandler.sendMessage(message);
            }
        });

    }

    /**
     * Used by both the load-more path and the update path; flag selects the handler case for the
     * returned moments. An empty momentObjs array posts NO_MORE_DATA and any failure posts
     * LOAD_MORE_DATA_FAILED, whichever flag was given.
     */
    private void getMomentById(List<MomentIdInfo> momentInfoList, final int flag) {
        List<MomentId> momentIdList = new LinkedList<>();
        for (int i = 0; i < momentInfoList.size(); i++) {
            MomentId momentIdRequest = new MomentId();
            MomentIdInfo momentIdInfo = momentInfoList.get(i);
            momentIdRequest.momentId = momentIdInfo.getMomentId();
            momentIdRequest.momentType = momentIdInfo.getMomentType();
            momentIdList.add(momentIdRequest);
        }
        HttpServicesImp.getInstance().getMomentsByUserlist(momentIdList, new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                if (isSuccess) {
                    try {
                        result = CTopWnd.RevertJSONPhotoSequence(result);
                        JSONObject object = new JSONObject(result);
                        JSONArray momentObjs = object.optJSONArray("momentObjs");
                        // A response without momentObjs makes this call throw, which the catch
                        // below reports as LOAD_MORE_DATA_FAILED.
                        if (momentObjs.length() != 0) {
                            List<MomentBean> bList = new Gson().fromJson(momentObjs.toString(), new TypeToken<List<MomentBean>>() {
                            }.getType());
                            Message message = mHandler.obtainMessage();
                            message.obj = bList;
                            message.what = flag;
                            mHandler.sendMessage(message);
                        } else {
                            Message message = mHandler.obtainMessage();
                            message.what = NO_MORE_DATA;
                            mHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message message = mHandler.obtainMessage();
                        message.what = LOAD_MORE_DATA_FAILED;
                        mHandler.sendMessage(message);
                    }
                } else {
                    Message message = mHandler.obtainMessage();
                    message.what = LOAD_MORE_DATA_FAILED;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Message message = mHandler.obtainMessage();
                message.what = LOAD_MORE_DATA_FAILED;
                mHandler.sendMessage(message);
            }
        });
    }
    /**
     * Message codes for mHandler's switch. LOAD_MORE_DATA and UPDATE_MOMENT are also passed as the
     * flag to getMomentById, so every code must stay distinct.
     */
    private final int INIT_DATA_FAILED = 5;
    private final int GET_FOLLOWER_SUCCESS = 6;
    private final int NO_MORE_DATA = 7;
    private final int LOAD_MORE_DATA_FAILED = 8;
    private final int LOAD_MORE_DATA = 9;
    private final int INIT_FREINDS_DATA = 10;
    private final int PULL_DOWN_REFRESH = 11;
    private final int UPDATE_MOMENT = 12;
    private final int UPDATE_MOMENT_FAILED = 13;
    private static final String TAG = "!!@@";
    /**
     * Handler() with no looper argument binds to the looper of the thread that constructs the
     * fragment, and the list and view changes in every case run there.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what){
                case INIT_DATA_FAILED:
                    // Moments already shown stay visible and only the refresh animation ends. The
                    // failed view appears only when the list is empty.
                    if (dataAdapter != null && dataAdapter.getDataList().size() > 0) {
                        lRecyclerView.setVisibility(View.VISIBLE);
                        loadFailView.setVisibility(View.GONE);
                        progView.setVisibility(View.GONE);
                        noResultView.setVisibility(View.GONE);
                        lRecyclerView.refreshComplete();
                    } else {
                        lRecyclerView.setVisibility(View.GONE);
                        progView.setVisibility(View.GONE);
                        noResultView.setVisibility(View.GONE);
                        loadFailView.setVisibility(View.VISIBLE);
                    }
                    break;
                case GET_FOLLOWER_SUCCESS:
                    long createTime = 0;
                    // A missing obj falls back to 0, which requests the first page.
                    if (null != msg.obj) {
                         createTime = (Long) msg.obj;
                    }
                    reqeuestData(createTime);
                    break;
                case NO_MORE_DATA:
                    progView.setVisibility(View.GONE);
                    lRecyclerView.refreshComplete();
                    // Puts the list footer into its no-more-data state.
                    lRecyclerView.setNoMore(true);
                    break;
                case LOAD_MORE_DATA_FAILED:
                    lRecyclerView.refreshComplete();
                    // Registers a retry: the listener's reload calls loadMore again with the
                    // current last item as the cursor.
                    lRecyclerView.setOnNetWorkErrorListener(new OnNetWorkErrorListener() {
                        @Override
                        public void reload() {
                            loadMore();
                        }
                    });
                    break;
                case LOAD_MORE_DATA:
                    progView.setVisibility(View.GONE);
                    List<MomentBean> momentBeanList= (List<MomentBean>) msg.obj;
                    lRecyclerView.refreshComplete();

                    // The event carries the new moments as info bar items, built by PoiLogic from
                    // the moments and requestUserString, so ExperienceLogic listeners can use
                    // them.
                    SendExperienceSuccessEvent successEvent = new SendExperienceSuccessEvent();
                    successEvent.setLoadMoreSuccess(true);
                    if (momentBeanList!=null&&momentBeanList.size()>0){
                        List<InfoBarItem> mList=new LinkedList<>();
                        List<InfoBarItem> infoBarItemList = PoiLogic.getInstance().moment2InfobarList(momentBeanList, mActivity, "", requestUserString);
                        mList.addAll(infoBarItemList);
                        successEvent.setmInfoList(infoBarItemList);
                    }
                    // While the global SynoriaApplication.momentBeanList exists, new moments are
                    // appended there and not to this fragment's list.
                    if (null!=SynoriaApplication.momentBeanList){
                        SynoriaApplication.momentBeanList.addAll(momentBeanList);
                    }else if (null!=dataAdapter){
                        dataAdapter.getDataList().addAll(momentBeanList);
                        lRecyclerViewAdapter.notifyDataSetChanged();
                    }
                    ExperienceLogic.getInstance().notificationChange(successEvent);
                    // isInit false appends these moments to the cache without clearing it.
                    saveFriendMomentBean(momentBeanList, false);
                    break;
                // Replaces the whole list with the first page. isInit true clears the cache table
                // first, so the cache then holds only this page.
                case INIT_FREINDS_DATA:
                    List<MomentBean> infoList = (List<MomentBean>) msg.obj;
                    if (dataAdapter!=null){
                        dataAdapter.getDataList().clear();
                        dataAdapter.getDataList().addAll(infoList);
                        lRecyclerViewAdapter.notifyDataSetChanged();
                    }
                    lRecyclerView.refreshComplete();
                    lRecyclerView.setVisibility(View.VISIBLE);
                    loadFailView.setVisibility(View.GONE);
                    progView.setVisibility(View.GONE);
                    saveFriendMomentBean(infoList,true);
                    break;
                case PULL_DOWN_REFRESH:
                    List<MomentBean> momentInfoList=(List<MomentBean>)msg.obj;
                    // Nothing newer arrived, so the range from the oldest to the newest shown
                    // moment is synced with the server instead.
                    if (momentInfoList.size()==0){
                        long untilTime = dataAdapter.getDataList().get(0).getCreateTime();
                        long sinceTime = dataAdapter.getDataList().get(dataAdapter.getDataList().size() - 1).getCreateTime();
                        updateData(sinceTime, untilTime);
                        break;
                    }else {
                        // A full page (e.g. 10 results with pageCount 10) may not reach the
                        // moments already shown, so the list and its visible order are replaced
                        // instead of prepending.
                        if (momentInfoList.size()>=pageCount){
                            if (dataAdapter!=null){
                                dataAdapter.getDataList().clear();
                                dataAdapter.getDataList().addAll(momentInfoList);
                                lRecyclerViewAdapter.notifyDataSetChanged();
                                lRecyclerView.refreshComplete();
                                saveFriendMomentBean(momentInfoList, false);
                            }
                        }else {
                            if (dataAdapter!=null){
                                // A partial page fits in front of the existing items. The sync
                                // then runs over the widened range, from the last item's
                                // createTime to the new first item's createTime.
                                dataAdapter.getDataList().addAll(0,momentInfoList);
                                lRecyclerViewAdapter.notifyDataSetChanged();
                                long untilTime = dataAdapter.getDataList().get(0).getCreateTime();
                                long sinceTime = dataAdapter.getDataList().get(dataAdapter.getDataList().size() - 1).getCreateTime();
                                updateData(sinceTime, untilTime);
                                saveFriendMomentBean(momentInfoList, false);
                            }
                        }
                    }
                    loadFailView.setVisibility(View.GONE);
                    progView.setVisibility(View.GONE);

                    break;
                // A returned moment with updateTime 0 is taken as removed: it leaves the list and
                // the cache. Any other returned moment replaces the item with the same id in place
                // and is written to the cache again.
                case UPDATE_MOMENT:
                    List<MomentBean> momentUpdateBeans= (List<MomentBean>) msg.obj;
                    for (int i = 0; i < momentUpdateBeans.size(); i++) {
                        MomentBean bean = momentUpdateBeans.get(i);
                        if (dataAdapter!=null&&dataAdapter.getDataList().size()!=0){
                            List<MomentBean> dataList = dataAdapter.getDataList();
                            for (int j = 0; j <dataList.size() ; j++) {
                                if (bean.getUpdateTime()==0&&bean.getMomentId()==dataList.get(j).getMomentId()){
                                    dataAdapter.getDataList().remove(j);
                                    deleteMomentDb(bean);
                                } else if (bean.getMomentId() == dataList.get(j).getMomentId()) {
                                    dataAdapter.getDataList().set(j,bean);
                                    updateFriendDb(bean);
                                }
                            }

                        }
                        Log.i(TAG, "updateMomentContent:" + momentUpdateBeans.get(i).getContent());
                    }
                    lRecyclerView.refreshComplete();
                    lRecyclerViewAdapter.notifyDataSetChanged();
                    break;
                case UPDATE_MOMENT_FAILED:
                    lRecyclerView.refreshComplete();
            }
        }
    };
    /**
     * Wraps each moment in a DbFriendMomentBean, setting the personal flag only in personal mode.
     * A null or empty list returns before anything is cleared, so an empty first page leaves the
     * old cache in place.
     */
    public void saveFriendMomentBean(List<MomentBean> mList,boolean isInit) {
        if (null == mList || mList.size() == 0) {
            return;
        } else {
            List<DbFriendMomentBean>  dbWorldMomentBeanList=new ArrayList<DbFriendMomentBean>();
            for (int i = 0; i < mList.size(); i++) {
                DbFriendMomentBean dbWorldMomentBean=new DbFriendMomentBean();
                if (isPersonal){
                    dbWorldMomentBean.setPersonal(isPersonal);
                }
                dbWorldMomentBean.setMomentBean(mList.get(i));
                dbWorldMomentBeanList.add(dbWorldMomentBean);
            }
            // Clearing before saving makes an init save replace the cache rather than add to it.
            if (isInit){
               FriendMomentOperDb.getInstance().clearFriendMomentBean();
            }
            FriendMomentOperDb.getInstance().saveFriendMomentBeans(dbWorldMomentBeanList);
        }
    }

    /**
     * Writes one changed moment through the same save call used for lists.
     */
    public void updateFriendDb(MomentBean bean){

        DbFriendMomentBean dbWorldMomentBean=new DbFriendMomentBean();
        dbWorldMomentBean.setMomentBean(bean);
       List<DbFriendMomentBean> friendMomentBeen=new LinkedList<>();
        friendMomentBeen.add(dbWorldMomentBean);
       FriendMomentOperDb.getInstance().saveFriendMomentBeans(friendMomentBeen);
    }
    /**
     * Removes the cached row for this moment.
     */
    public void deleteMomentDb(MomentBean bean){
        FriendMomentOperDb.getInstance().deleteFriendMomentBean(bean);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.failed_layout:
                resetData();
                break;
            case R.id.layout_send_moment:
                if (SettingUtil.getInstance().getUserId()<=0){
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }else {
                    Intent cameraIntent = new Intent(getActivity(), NewsEditActivity.class);
                    cameraIntent.putExtra("style", 9);
                    startActivity(cameraIntent);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ExperienceLogic.getInstance().removeRecListener(experienceListener);
        typedArray.recycle();
        networkStatusView.recycle();
    }
}
