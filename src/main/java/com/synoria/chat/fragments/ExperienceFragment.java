/*
 * Shows a pull-to-refresh list of experience posts for the signed-in user and the contacts allowed
 * to see them, or for one user when showPersonalExp is used. Items are first read from the local
 * database (dealLocalContacts or showPersonalExp), then refreshed, paged and checked for server
 * changes through getExperience, which runs each HTTP call on a new thread. Each callback only
 * posts a message code to mHandler, whose switch changes the shared experienceBeans list on the
 * handler's thread and hands it to the adapter. Paging uses the createTime of the last item as a
 * cursor, not pageNumber. Events from ExperienceLogic reach the list through experienceListener,
 * which is registered in onCreateView and removed in onDestroy.
 */
package com.synoria.chat.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.chat.activitys.AddExperienceActivity;
import com.synoria.chat.adapters.ExperienceListAdapter;
import com.synoria.chat.bean.ExperienceBean;
import com.synoria.chat.bean.ExperienceInfo;
import com.synoria.chat.bean.ExperienceListener;
import com.synoria.chat.bean.ExperienceSaveBean;
import com.synoria.chat.bean.LoadMoreEvent;
import com.synoria.chat.bean.LoadMoreExpBean;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.chat.bean.SendExperienceSuccessEvent;
import com.synoria.chat.logic.ExperienceLogic;
import com.synoria.chat.logic.ExperienceUtils;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.db.OperDb;
import com.synoria.map.Utils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToJsonUtils;
import com.synoria.utils.Tools;
import com.lidroid.xutils.exception.HttpException;
import com.dorlanor.R;
import com.pulltorefresh.library.ILoadingLayout;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 体验列表
 */
public class ExperienceFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> ,View.OnClickListener {

    private Context mContext;
    /**
     * Holds the no_result_view from initView, not the list itself; handler cases show it when
     * there is nothing to list and hide it once items appear.
     */
    private View contentView;
    private View progressView;
    private View failedView;
    //我的好友的发的所有体验
    private List<ExperienceInfo> experienceBeans = new LinkedList<ExperienceInfo>();
    /**
     * Created in initView; handler cases that call onRefreshComplete on it without a null check
     * need onCreateView to have run.
     */
    private PullToRefreshListView mListView;
    private ListView refreshableView;
    private ExperienceListAdapter adapter;
    /**
     * Page size sent to the server. It also caps the database page, and in AUTO_FLUSH and
     * PULL_DOWN_FLUSH it is the threshold between replacing the list and prepending to it.
     */
    private int pageCount = 10;
    /**
     * Sent with each list request but not changed in this class; paging moves forward by
     * createTime instead.
     */
    private int pageNumber = 1;
    /**
     * The signed-in user's id first, then each contact that passes
     * ExperienceUtils.isCanSeeExperience; every change is followed by rebuilding userString from
     * it.
     */
    private List<Long> userIds = new LinkedList<Long>();
    /**
     * Collects the items converted from each database load; cleared when the failed view is
     * tapped.
     */
    private List<ExperienceInfo> dataBaseExpInfo = new LinkedList<ExperienceInfo>();
    private List<ExperienceSaveBean> allExperienceBean;
    /**
     * Set by showPersonalExp. initView reads it to hide the send entry and the footer divider, so
     * it only has that effect if showPersonalExp runs before onCreateView.
     */
    private boolean isPersonalExperience = false;
    /**
     * Contacts as of dealLocalContacts; dealContacts compares list sizes against it to tell
     * whether contacts were added or removed.
     */
    public List<ContactBean> localContact = new LinkedList<ContactBean>();
    /**
     * Contacts that fail the isCanSeeExperience check, handed to the adapter by dealContacts.
     */
    public List<Long> notSeeExpUserId = new LinkedList<Long>();
    /**
     * When true, GET_BY_ID posts a LoadMoreEvent after finishing a page and then clears the flag.
     */
    private boolean isLoadMoreData = false;
    /**
     * Set once a load-more request returns no ids; after that scrollLoadMore starts no further
     * loads.
     */
    private boolean isScrollBottom = false;
    /**
     * Set when the cached experiences were dropped after a contact was added; it makes
     * flushExpList request from time 0 and PULL_DOWN_FLUSH replace the whole list, which then
     * clears it.
     */
    private boolean isFriendsAdd = false;
    /**
     * Guards against overlapping load-more requests; LOAD_MORE_DATA and LOAD_FAILED clear it.
     */
    private boolean isLoadingMore = false;
    /**
     * The branches are tried in a fixed order, and one event runs only the first that matches:
     * receive success, friend added, contact deleted, load more, item deleted, and otherwise a
     * send-state update.
     */
    ExperienceListener experienceListener = new ExperienceListener() {
        @Override
        public void sendExperience(SendExperienceSuccessEvent successEvent) {
            if(successEvent != null){
                if(successEvent.isReceiveSuccess()){
                    receiveNotification();
                }
                else if(successEvent.isHaveFriendAdd()){
                    // The id comes from getDeleteUserId even in the friend-added case; it is
                    // appended without a duplicate check, and userString is rebuilt so the next
                    // request includes that user.
                    long deleteUserId = successEvent.getDeleteUserId();
                    userIds.add(deleteUserId);
                    userString = ToJsonUtils.getUserJsonArray(userIds).toString();
                }
                else if(successEvent.isDeleteContact()){
                    long deleteUserId = successEvent.getDeleteUserId();
                    // Items of a removed contact are marked deleted, not removed from the list,
                    // and no adapter call is made in this branch.
                    for (int i = 0;i < experienceBeans.size();i++){
                        if(experienceBeans.get(i).getUserId() == deleteUserId){
                            experienceBeans.get(i).setDelete(true);
                        }
                    }
                    if(userIds != null){
                        for (int i = 0;i < userIds.size();i++){
                            // userIds.get(i) is unboxed for the comparison with the long, so
                            // values are compared; only the first matching entry is removed.
                            if(userIds.get(i) == deleteUserId){
                                userIds.remove(i);
                                break;
                            }
                        }
                        userString = ToJsonUtils.getUserJsonArray(userIds).toString();
                    }
                }
                else if(successEvent.isLoadMore()){
                    // Set before loadMoreData so a scroll to the end during the 500 ms delay does
                    // not start a second load.
                    isLoadingMore = true;
                    loadMoreData();
                }else if(successEvent.isDelete()){
                    // Only the first item with the matching id is marked; notifyDataSetChanged
                    // needs the adapter created in initView.
                    for (int i = 0;i < experienceBeans.size(); i++){
                        if(experienceBeans.get(i).getId() == successEvent.getExpId()){
                            experienceBeans.get(i).setDelete(true);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }else{
                    // Any other event is a send-state update, so the empty and failed views are
                    // hidden and the list shown first, whatever the state.
                    contentView.setVisibility(View.GONE);
                    failedView.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    if(successEvent.getSendState() == 1){
                        if(adapter != null){
                            adapter.setData(experienceBeans);
                        }
                    }else if(successEvent.getSendState() == 0){
                        // State 0 means the send finished: the local placeholder, found by its
                        // flagTime, takes the server's id, createTime and photos, and
                        // receiveNotification then asks the server for newer items.
                        long flagTime = successEvent.getFlagTime();
                        for (int i = 0;i < experienceBeans.size(); i++){
                            if(experienceBeans.get(i).getFlagTime() == flagTime){
                                experienceBeans.get(i).setSendState(0);
                                experienceBeans.get(i).setCreateTime(successEvent.getCreateTime());
                                experienceBeans.get(i).setPhotoList(successEvent.getPhotoInfos());
                                experienceBeans.get(i).setId(successEvent.getExpId());
                                break;
                            }
                        }
                        if(adapter != null){
                            adapter.setData(experienceBeans);
                        }
                        receiveNotification();
                    }else if(successEvent.getSendState() == 2){
                        if(adapter != null){
                            adapter.setData(experienceBeans);
                        }
                    }
                }
            }

        }
    };
    /**
     * Ids of sent, non-deleted items, refilled by updateDataBaseExp each time it asks the server
     * for update times.
     */
    private List<Long> checkUpdateIds = new LinkedList<Long>();
    /**
     * addFooterView looks for a view with this tag to tell whether the footer is attached.
     */
    private String footerTag = "footerview";
    private View footerView;
    //用来存放数据库里面拿到的体验，避免直接去修改数据库拿到数据源
    List<ExperienceInfo> flushList = new LinkedList<ExperienceInfo>();
    //获取更多的体验id
    List<LoadMoreExpBean> moreExpBeans = new LinkedList<LoadMoreExpBean>();
    /**
     * Items resolved for the page being loaded, from the database in LOAD_MORE_DATA and from the
     * server in GET_BY_ID; a page is shown only when its size equals moreExpBeans.size().
     */
    List<ExperienceInfo> loadMoreBean = new LinkedList<ExperienceInfo>();
    /**
     * Pairs of id and updateTime that UPDATE_DATA compares against the shown items.
     */
    List<LoadMoreExpBean> checkDatabaseUpdate = new LinkedList<LoadMoreExpBean>();
    //初始化数据
    private final int INIT_DATA = 1;
    //没有体验
    private final int NO_DATA = 3;
    //加载更多数据
    private final int LOAD_MORE_DATA = 4;
    //从数据库拿数据
    private final int GET_DATABASE_DATA = 5;
    //网络加载失败
    private final int LOAD_FAILED = 6;
    //列表数据重新加载
    private final int AUTO_FLUSH = 7;
    //下拉刷新
    private final int PULL_DOWN_FLUSH = 8;
    //通过id获取体验
    private final int GET_BY_ID = 9;
    //更新本地对方发的体验(只要发生体验的修改就更新自己的本地存储)
    private final int UPDATE_DATA = 10;
    //根据修改的ids更新本地数据
    private final int UPDATE_DATA_BY_ID = 11;
    //加载更多失败
    private final int NET_ERROR = 12;
    //删除的用户，UI刷新
    private final int DELETE_USER = 13;
    /**
     * JSON array built from userIds by ToJsonUtils, sent as the user filter in list requests and
     * given to the adapter; flushExpList calls toString on it, so it must be set before a refresh
     * runs.
     */
    private String userString;
    private ExperienceBean onLineExpBean;
    private View sendExperienceLayout;
    /**
     * The handler is made without a Looper argument, so it is bound to the thread that creates the
     * fragment. The message codes are the same constants used as getExperience flags, which lets
     * getExperienceSuccess forward a flag as is.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case INIT_DATA:
                    //合并数据库和网上加载的数据
                    flushList = ExperienceUtils.add2Experiences(experienceBeans,flushList);
                    // An empty result shows the no-result view and hides both the list and the
                    // progress view.
                    if(flushList != null && flushList.size() > 0){
                        progressView.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        experienceBeans.addAll(flushList);
                        if(adapter != null){
                            adapter.setData(experienceBeans);
                        }
                        mListView.onRefreshComplete();
                        contentView.setVisibility(View.GONE);
                    }else{
                        contentView.setVisibility(View.VISIBLE);
                        progressView.setVisibility(View.GONE);
                        mListView.setVisibility(View.GONE);
                    }
                    break;
                case NO_DATA://没有体验
                    contentView.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    break;
                case LOAD_MORE_DATA://加载更多数据
                    // Cleared before any branch so that every outcome of this page allows the next
                    // scroll load.
                    isLoadingMore = false;
                    // No ids means the end was reached: isScrollBottom stops scroll loads and the
                    // footer shows the no-more-data text.
                    if(moreExpBeans == null || moreExpBeans.size() == 0){
                        isScrollBottom = true;
                        if(mContext != null) {
                            addFooterView(mContext.getString(R.string.sNoMoreData));
                        }
                        mListView.onRefreshComplete();
                    }else{
                        if(moreExpBeans.size() > 0){
                            loadMoreBean.clear();
                            List<Long> id = new LinkedList<Long>();
                            // Each id is classified against the database: missing ids are fetched,
                            // rows with exp1 == 1 are dropped from moreExpBeans (i-- keeps the
                            // next element from being skipped), rows whose createTime equals the
                            // server's updateTime are used as cached, and others are deleted and
                            // fetched again. For example, ids A (cached, same time), B (not
                            // stored) and C (exp1 == 1) give loadMoreBean [A], id [B] and
                            // moreExpBeans [A, B].
                            for (int i = 0;i < moreExpBeans.size(); i++){
                                LoadMoreExpBean loadMoreExpBean = moreExpBeans.get(i);
                                long updateId = loadMoreExpBean.getId();
                                long createTime = loadMoreExpBean.getUpdateTime();
                                ExperienceSaveBean experienceSaveBean = OperDb.getInstance().
                                        getExperienceById(updateId);
                                if(experienceSaveBean == null){
                                    id.add(updateId);
                                }
                                else if(experienceSaveBean.getExp1() == 1){
                                    moreExpBeans.remove(i);
                                    i--;
                                }
                                else if(experienceSaveBean.getCreateTime() == createTime){
                                    ExperienceInfo experienceInfo = ExperienceUtils.saveBean2ExpInfo(experienceSaveBean);
                                    loadMoreBean.add(experienceInfo);
                                }else{
                                    id.add(experienceSaveBean.getExpId());
                                    OperDb.getInstance().
                                            deleteExperienceById(experienceSaveBean.getExpId());
                                }
                            }
                            // The page is shown here only when every remaining id was found
                            // locally; otherwise GET_BY_ID finishes it after the fetch, using the
                            // same size check.
                            if(loadMoreBean.size() == moreExpBeans.size()){
                                Collections.sort(loadMoreBean, new Comparator<ExperienceInfo>() {
                                    @Override
                                    public int compare(ExperienceInfo lhs, ExperienceInfo rhs) {
                                        // Sorts newest first: an item with an older createTime is
                                        // placed after a newer one. Equal times return 0.
                                        return lhs.getCreateTime() < rhs.getCreateTime() ? 1 : (lhs.getCreateTime() > rhs.getCreateTime() ? -1 : 0);
                                    }
                                });
                                // Older items are appended at the end, after being sorted newest
                                // first.
                                loadMoreBean = ExperienceUtils.add2Experiences(experienceBeans, loadMoreBean);
                                experienceBeans.addAll(loadMoreBean);
                                if(adapter != null){
                                    adapter.setData(experienceBeans);
                                }
                                mListView.onRefreshComplete();
                            }
                            // The ids that were missing or stale are fetched with GET_BY_ID, whose
                            // handler completes the page.
                            if(id.size() > 0){
                                String flushIdString = ToJsonUtils.getFlushIdString(id);
                                getExperience(GET_BY_ID,0,flushIdString,"");
                            }
                        }else{
                            if(experienceBeans.size() > 0){
                                mListView.onRefreshComplete();
                            }
                        }
                    }
                    break;
                case GET_DATABASE_DATA://获取数据库体验
                    // Runs after a database load has put its page in flushList; it also runs when
                    // that page is empty.
                    if(progressView != null) {
                        progressView.setVisibility(View.GONE);
                    }
                    if(contentView != null) {
                        contentView.setVisibility(View.VISIBLE);
                    }
                    List<ExperienceSaveBean> allUnSendExperience = OperDb.getInstance().getAllUnSendExperience();
                    // && binds tighter than ||, so this branch runs when either the database page
                    // or the unsent drafts are non-empty, though only flushList is added here.
                    if(flushList != null && flushList.size() > 0 || allUnSendExperience != null && allUnSendExperience.size() > 0){
                        flushList = ExperienceUtils.add2Experiences(experienceBeans,flushList);
                        // Database items go to the top, and updateDataBaseExp then asks the server
                        // whether any of them changed.
                        experienceBeans.addAll(0,flushList);
                        if(adapter != null){
                            adapter.setData(experienceBeans);
                        }
                        updateDataBaseExp();
                    }else{
                        if(contentView!= null) {
                            contentView.setVisibility(View.VISIBLE);
                        }
                    }
                    // The personal page also refreshes from the network straight after its
                    // database load.
                    if(isPersonalExperience){
                        flushExperienceList();
                    }
                    break;
                case LOAD_FAILED://网络加载失败了
                    isLoadingMore = false;
                    // The footer shows the reload text, which addFooterView makes tappable to
                    // retry the load.
                    addFooterView(mContext.getString(R.string.sReload));
                    if(experienceBeans == null || experienceBeans.size() <= 0) {
                        failedView.setVisibility(View.VISIBLE);
                        contentView.setVisibility(View.GONE);
                        if (mListView != null) {
                            mListView.setVisibility(View.GONE);
                        }
                        progressView.setVisibility(View.GONE);
                        // This listener replaces the fragment's own onClick set in initView, so
                        // after a failure with an empty list, tapping the failed view retries with
                        // INIT_DATA.
                        failedView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getExperience(INIT_DATA,0,"","");
                            }
                        });
                    }else{
                        progressView.setVisibility(View.GONE);
                    }
                    break;
                case AUTO_FLUSH:
                    // An empty flushList changes nothing. A full page (pageCount or more, e.g. 12
                    // of 10) replaces the list, and fewer (e.g. 3) are merged and put on top.
                    if(flushList.size() == 0){

                    }else if(flushList.size() >= pageCount){
                        experienceBeans.clear();
                        experienceBeans.addAll(flushList);
                    }
                    else{
                        flushList = ExperienceUtils.add2Experiences(experienceBeans,flushList);
                        experienceBeans.addAll(0,flushList);
                    }
                    if(adapter != null){
                        adapter.setData(experienceBeans);
                    }
                    break;
                case PULL_DOWN_FLUSH:
                    // After a contact was added the cached items were dropped, so the fetched page
                    // replaces the list whatever its size.
                    if(isFriendsAdd){
                        isFriendsAdd = false;
                        experienceBeans.clear();
                        experienceBeans.addAll(flushList);
                    }else{
                        if(flushList.size() >= pageCount){
                            experienceBeans.clear();
                            experienceBeans.addAll(flushList);
                        }else{
                            flushList = ExperienceUtils.add2Experiences(experienceBeans,flushList);
                            experienceBeans.addAll(0,flushList);
                        }
                    }
                    if(experienceBeans.size() > 0){
                        if(contentView != null) {
                            contentView.setVisibility(View.GONE);
                        }
                    }
                    if(mListView != null) {
                        mListView.onRefreshComplete();
                        mListView.setVisibility(View.VISIBLE);
                    }
                    // The adapter is given the list only when the fetch returned items.
                    if(adapter != null && flushList.size() > 0){
                        adapter.setData(experienceBeans);
                    }
                    // A list shorter than one page, e.g. 4 items with pageCount 10, at once asks
                    // for the next page to fill the screen.
                    if(experienceBeans.size() < pageCount){
                        loadMoreData();
                    }
                    break;
                    // Completes a page started in LOAD_MORE_DATA: fetched items join the locally
                    // found ones, and the page is shown once their count equals
                    // moreExpBeans.size().
                    case GET_BY_ID:
                        if(flushList.size() > 0){
                            loadMoreBean.addAll(flushList);
                        }
                        if(loadMoreBean.size() == moreExpBeans.size()){
                            Collections.sort(loadMoreBean, new Comparator<ExperienceInfo>() {
                                @Override
                                    public int compare(ExperienceInfo lhs, ExperienceInfo rhs) {
                                    return lhs.getCreateTime() < rhs.getCreateTime() ? 1 : (lhs.getCreateTime() > rhs.getCreateTime() ? -1 : 0);
                                }
                            });
                            loadMoreBean = ExperienceUtils.add2Experiences(experienceBeans, loadMoreBean);
                            experienceBeans.addAll(loadMoreBean);
                            if(adapter != null){
                                adapter.setData(experienceBeans);
                            }
                            if(isLoadMoreData){
                                LoadMoreEvent event = new LoadMoreEvent();
                                if(loadMoreBean != null && loadMoreBean.size() > 0){

                                }
                                // Posted through the default EventBus; the shared
                                // SynoriaApplication.momentBeanList is then created if needed and
                                // emptied.
                                EventBus.getDefault().post(event);
                                isLoadMoreData = false;
                                if(SynoriaApplication.momentBeanList == null){
                                    SynoriaApplication.momentBeanList = new LinkedList<>();
                                }
                                SynoriaApplication.momentBeanList.clear();
                            }
                            if(mListView != null){
                                mListView.onRefreshComplete();
                            }
                        }
                        break;
                case UPDATE_DATA://更新数据库的体验(返回对比服务器已删除和页面还未删除的对象)
                        // The first pass removes items the server reports with updateTime 0 from
                        // both the database and the list, stopping at the first match for each id.
                        for (int i = 0;i < checkDatabaseUpdate.size(); i++){
                            //服务器上已经被删除
                            if(checkDatabaseUpdate.get(i).getUpdateTime() == 0){
                                for (int j = 0;j < experienceBeans.size(); j++){
                                    if(checkDatabaseUpdate.get(i).getId() == experienceBeans.get(j).getId()){
                                        OperDb.getInstance().deleteExperienceById(experienceBeans.get(j).getId());
                                        experienceBeans.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        // The second pass collects ids whose server updateTime differs from the
                        // shown item's; e.g. local 100 against server 120 marks that id to be
                        // fetched with UPDATE_DATA_BY_ID.
                        List<Long> updateIds = new LinkedList<Long>();
                        for (int i = 0;i < experienceBeans.size(); i++){
                            ExperienceInfo experienceInfo = experienceBeans.get(i);
                            for (int j = 0;j < checkDatabaseUpdate.size();j++){
                                LoadMoreExpBean loadMoreExpBean = checkDatabaseUpdate.get(j);
                                if(loadMoreExpBean.getId() == experienceInfo.getId() && loadMoreExpBean.getUpdateTime() != experienceInfo.getUpdateTime()){
                                    updateIds.add(loadMoreExpBean.getId());
                                }
                            }
                        }
                        if(updateIds.size() > 0){
                            String flushIdString = ToJsonUtils.getFlushIdString(updateIds);
                            getExperience(UPDATE_DATA_BY_ID,0,flushIdString,"");
                        }
                    break;
                case UPDATE_DATA_BY_ID://根据updateids更新本地存储
                    // Reads updateOnLineData; each returned item replaces its database row and
                    // every shown copy of it.
                    if(updateOnLineData.getExperienceInfos().size() > 0){
                        //先删除本地旧数据，再保存服务器返回的数据
                        for (int i = 0;i < updateOnLineData.getExperienceInfos().size(); i++) {
                            ExperienceInfo experienceInfo = updateOnLineData.getExperienceInfos().get(i);
                            //本地已标记删除的体验保持删除状态
                            ExperienceSaveBean experienceById = OperDb.getInstance().getExperienceById(experienceInfo.getId());
                            if(experienceById != null && experienceById.getExp1() == 1){
                                updateOnLineData.getExperienceInfos().get(i).setDelete(true);
                            }
                            OperDb.getInstance().deleteExperienceById(experienceInfo.getId());
                            for (int j = 0;j < experienceBeans.size(); j++) {
                                ExperienceInfo showExpList = experienceBeans.get(j);
                                if(showExpList.getId() == experienceInfo.getId()){
                                    experienceBeans.remove(j);
                                }
                            }
                        }
                    }
                    // All returned items are saved, merged into the list, and the list is sorted
                    // again because they were appended at the end.
                    List<ExperienceSaveBean> updateBeans = ExperienceUtils.expBean2ExpSaveBean(updateOnLineData);
                    ExperienceUtils.saveExperienceList(updateBeans);
                    List<ExperienceInfo> experienceInfos = ExperienceUtils.add2Experiences(experienceBeans, updateOnLineData.getExperienceInfos());
                    experienceBeans.addAll(experienceInfos);
                    Collections.sort(experienceBeans, new Comparator<ExperienceInfo>() {
                        @Override
                        public int compare(ExperienceInfo lhs, ExperienceInfo rhs) {
                            return lhs.getCreateTime() < rhs.getCreateTime() ? 1 : (lhs.getCreateTime() > rhs.getCreateTime() ? -1 : 0);
                        }
                    });
                    if(adapter != null){
                        adapter.setData(experienceBeans);
                    }
                    break;
                case NET_ERROR://网络加载失败
                    // The footer text is switched to the network-error string only if the footer
                    // has been inflated.
                    progressView.setVisibility(View.GONE);
                    mListView.onRefreshComplete();
                    if (footerView != null) {
                        TextView viewById = (TextView) footerView.findViewById(com.synoria.buz.R.id.more_text);
                        if (viewById != null) {
                            viewById.setText(mContext.getString(R.string.sAlertNetError));
                        }
                    }
                        break;
                case DELETE_USER://删除用户UI刷新
                    // Redraws after dealContacts removed the items of deleted contacts.
                    adapter.setData(experienceBeans);
                    break;
            }
        }
    };
    /**
     * 设置个人体验页面
     * @param userId
     */
    public void showPersonalExp(long userId){
        // Switches to one user's page; the id is added to userIds, which is not cleared first.
        isPersonalExperience = true;
        if(userIds == null){
            userIds = new LinkedList<Long>();
        }
        userIds.add(userId);
        userString = ToJsonUtils.getUserJsonArray(userIds).toString();
        initPersonalExperienceData(userId);
    }

    /**
     * 初始化个人体验数据
     * @param userId
     */
    private void initPersonalExperienceData(long userId){
        // Reads that user's stored rows, converts them with ExperienceUtils.saveExpBean2ExpInfo
        // using the page size, and puts them in flushList for GET_DATABASE_DATA.
        allExperienceBean = OperDb.getInstance().getExperienceByUser(userId);
        if(allExperienceBean != null && allExperienceBean.size() > 0){
            flushList.clear();
            List<ExperienceInfo> experienceInfos = ExperienceUtils.saveExpBean2ExpInfo(allExperienceBean, pageCount, true);
            dataBaseExpInfo.addAll(experienceInfos);
            flushList.addAll(experienceInfos);
        }
        // Sent even when nothing is stored, so GET_DATABASE_DATA still hides the progress view and
        // starts the network refresh.
        mHandler.sendEmptyMessage(GET_DATABASE_DATA);
    }

    /**
     * The server response that UPDATE_DATA_BY_ID applies to the database and the list.
     */
    ExperienceBean updateOnLineData;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(com.synoria.buz.R.layout.fragment_experience, null);
        mContext = getActivity();
        initView(view);
        // Paired with removeRecListener in onDestroy; events can arrive only between the two.
        ExperienceLogic.getInstance().addExperienceListener(experienceListener);
        footerView = inflater.inflate(com.synoria.buz.R.layout.list_footer_view, null);
        footerView.setTag(footerTag);
        return view;
    }
    /**
     * Position read from CTopWnd in onPause and restored in onResume.
     */
    public MPoint mapCenterPoint;
    @Override
    public void onResume() {
        super.onResume();
        if(mapCenterPoint != null){
            CTopWnd.SetPosition(mapCenterPoint.x, mapCenterPoint.y);
        }
        // A static flag in SynoriaApplication; when set, the shown items are checked against the
        // server and the flag is reset.
        if(SynoriaApplication.isExperienceChanged){
            updateDataBaseExp();
            SynoriaApplication.isExperienceChanged = false;
        }
    }

    /**
     * 从所有联系人里面把指定用户ids过滤出来
     * @param datas
     */
    public void dealContacts(List<ContactBean> datas){
        // Compares the new contact list with localContact by size. A larger list marks a contact
        // as added and refreshes. A smaller one finds the users in localContact but not in datas
        // (e.g. {1,2,3} against {1,3} gives [2]), then deletes their stored and shown items. Equal
        // sizes do neither.
        if(userIds == null){
            userIds = new LinkedList<Long>();
        }
        if(datas != null) {
            if(datas.size() > localContact.size()){
                SynoriaApplication.isHaveFriendsAdded = true;
                flushExperienceList();
            }else if(datas.size() < localContact.size()){
                List<Long> deleteUser = new LinkedList<Long>();
                for (int i = 0;i < localContact.size(); i++){
                    long userId = localContact.get(i).getUserId();
                    boolean isExist = false;
                    for (int j = 0;j < datas.size();j++){
                        if(datas.get(j).getUserId() == userId){
                            isExist = true;
                            break;
                        }
                    }
                    if(!isExist){
                        deleteUser.add(userId);
                    }
                }
                boolean isHasDelete = false;
                for (int i = 0;i < deleteUser.size(); i++){
                    OperDb.getInstance().deleteUserExperience(deleteUser.get(i));//删除被删除用户体验
                    for (int j = 0;j < experienceBeans.size();j++){
                        if(experienceBeans.get(j).getUserId() == deleteUser.get(i)){
                            isHasDelete = true;
                            experienceBeans.remove(j);
                            // j-- keeps the item that moved into the removed slot from being
                            // skipped.
                            j--;
                        }
                    }
                }
                if(isHasDelete){
                    mHandler.sendEmptyMessage(DELETE_USER);
                }
            }
            // userIds is rebuilt from the new list: the signed-in user first, then each contact
            // that passes the check.
            userIds.clear();
            long userId = SettingUtil.getInstance().getUserId();//自己的体验
            userIds.add(userId);
            if (datas.size() > 0) {
                for (int i = 0;i < datas.size(); i++){
                    ContactBean contactBean = datas.get(i);
                    boolean isCanSeeExperience = ExperienceUtils.isCanSeeExperience(contactBean, "isCanSeeExperience");
                    ExperienceUtils.isCanSeeExperience(contactBean,"isSeeOtherExperience");
                    if(isCanSeeExperience){
                        userIds.add(contactBean.getUserId());
                    }else{
                        notSeeExpUserId.add(contactBean.getUserId());
                    }
                }
            }
            userString = ToJsonUtils.getUserJsonArray(userIds).toString();
            if(adapter != null){
                adapter.setNotSeeExperienceUser(notSeeExpUserId);
                adapter.setUserString(userString);
            }
        }
        // Runs even when datas is null, with the userString from earlier calls.
        flushExpList();
    }

    /**
     * First contact load: the contacts are kept in localContact for later comparison, userIds and
     * userString are rebuilt, and the stored items for those users are loaded. With a null or
     * empty list, userIds keeps its earlier contents.
     */
    public void dealLocalContacts(List<ContactBean> datas){
        if(userIds == null){
            userIds = new LinkedList<Long>();
        }
        if(datas != null && datas.size() > 0) {
            localContact.addAll(datas);
            userIds.clear();
            long userId = SettingUtil.getInstance().getUserId();//自己的体验
            userIds.add(userId);
            for (int i = 0;i < datas.size(); i++){
                ContactBean contactBean = datas.get(i);
                boolean isCanSeeExperience = ExperienceUtils.isCanSeeExperience(contactBean, "isCanSeeExperience");
                ExperienceUtils.isCanSeeExperience(contactBean,"isSeeOtherExperience");
                if(isCanSeeExperience){
                    userIds.add(contactBean.getUserId());
                }
            }
        }
        userString = ToJsonUtils.getUserJsonArray(userIds).toString();
        if(adapter != null){
            adapter.setUserString(userString);
        }
        initDataBaseData();
    }
    @Override
    public void onPause() {
        super.onPause();
        mapCenterPoint = CTopWnd.GetPosition();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        ExperienceLogic.getInstance().removeRecListener(experienceListener);
    }

    /**
     * 判断是否有更新
     */
    public void flushExperienceList(){
        // When SynoriaApplication.isHaveFriendsAdded is set, the cached experiences are deleted
        // and isFriendsAdd makes the next refresh load a fresh first page; otherwise newer items
        // are fetched and the shown ones are checked for changes.
        if(SynoriaApplication.isHaveFriendsAdded){
            OperDb.getInstance().deleteExperienceByUser();
            isFriendsAdd = true;
            flushExpList();
        }else{
            flushExpList();
            updateDataBaseExp();
        }
    }
    //首页切换选择体验列表(获取最新数据)
    public void pageSelected(){
        flushExpList();
        updateDataBaseExp();
    }
    //发送或收到推送体验
    public void receiveNotification(){
        if(SynoriaApplication.isHaveFriendsAdded){
            OperDb.getInstance().deleteExperienceByUser();
            isFriendsAdd = true;
            flushExpList();
        }else{
            flushExpList();
            updateDataBaseExp();
        }
    }

    /**
     * Both calls are delayed 500 ms on mHandler, so the spinner stays until PULL_DOWN_FLUSH
     * finishes it.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshBase) {
        flushExpList();
        updateDataBaseExp();
    }
    /**
     * The list mode is PULL_FROM_START, so paging comes from the adapter's scroll callback
     * instead.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    }
    //加载更多数据
    public void loadMoreData(){
        // After 500 ms, the createTime of the last shown item is sent as the cursor; nothing is
        // requested when the list is empty.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(experienceBeans.size() > 0){
                    ExperienceInfo experienceInfo = experienceBeans.get(experienceBeans.size() - 1);
                    getExperience(LOAD_MORE_DATA, experienceInfo.getCreateTime(), "", "");
                }
            }
        }, 500);
    }
    //批量更新本地对方发的体验
    public void updateDataBaseExp(){
        // After 500 ms, only sent (sendState 0) and non-deleted items are checked, so drafts are
        // never sent to the server; an empty list sends nothing.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(experienceBeans.size() > 0) {
                    checkUpdateIds.clear();
                    for (int i = 0; i < experienceBeans.size(); i++) {
                        if(experienceBeans.get(i).getSendState() == 0 && !experienceBeans.get(i).isDelete()){
                            checkUpdateIds.add(experienceBeans.get(i).getId());
                        }
                    }
                    String idArray = ToJsonUtils.getFlushIdString(checkUpdateIds);
                    getExperience(UPDATE_DATA,0,idArray,"");
                }
            }
        },500);
    }
    //根据时间刷新列表
    public void flushExpList(){
        // The cursor is the createTime of the topmost sent item, skipping drafts; e.g. [draft,
        // sent 200, sent 150] gives 200. With an empty list, or after a contact was added, time 0
        // asks for the first page, but only if userString is not empty.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (experienceBeans.size() > 0 && !isFriendsAdd) {
                    long createTime = 0;
                    for (int i = 0; i < experienceBeans.size(); i++) {
                        if(experienceBeans.get(i).getSendState() == 0){
                            createTime = experienceBeans.get(i).getCreateTime();
                            break;
                        }
                    }
                    getExperience(PULL_DOWN_FLUSH, createTime, userString.toString(), "");
                } else {//第一页都没有数据
                    if(!TextUtils.isEmpty(userString.toString())) {
                        getExperience(PULL_DOWN_FLUSH, 0, userString.toString(), "");
                    }
                }
            }
        }, 500);
    }
    private void initView(View v){
        footerView = LayoutInflater.from(mContext).inflate(com.synoria.buz.R.layout.list_footer_view, null);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        // The divider is shown only for the main list, not the personal page.
        if(!isPersonalExperience) footerView.findViewById(R.id.bottom_divider).setVisibility(View.VISIBLE);

        contentView = v.findViewById(R.id.no_result_view);
        progressView = v.findViewById(com.synoria.buz.R.id.progress_view);
        failedView = v.findViewById(com.synoria.buz.R.id.load_failed);
        failedView.setOnClickListener(this);
        mListView = (PullToRefreshListView) v.findViewById(com.synoria.buz.R.id.experience_listview);
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setOnRefreshListener(this);
        refreshableView = mListView.getRefreshableView();
        Tools.configBitMapUtils(mContext,refreshableView);
        // The adapter is built on the same experienceBeans instance that all handler cases change.
        adapter = new ExperienceListAdapter(experienceBeans,mContext,isPersonalExperience,getString(R.string.sMoments));
        adapter.setUserString(userString);
        //下拉刷新文字设置
        ILoadingLayout startLabel = mListView.getLoadingLayoutProxy(
                true, false);
        startLabel.setPullLabel(mContext.getString(R.string.pull_to_refresh_pull));// 刚下拉时，显示的提示
        startLabel.setReleaseLabel(mContext.getString(R.string.pull_to_refresh_release));// 下拉到一定距离时，显示的提示
        startLabel.setRefreshingLabel(mContext
                .getString(R.string.pull_to_refresh_refreshing));// 刷新时
        //底层刷新文字设置
        ILoadingLayout endLabel = mListView.getLoadingLayoutProxy(false, true);
        endLabel.setPullLabel(mContext
                .getString(R.string.pull_to_refresh_pull));
        endLabel.setReleaseLabel(mContext
                .getString(R.string.pull_to_refresh_release));
        endLabel.setRefreshingLabel(mContext
                .getString(R.string.pull_to_refresh_refreshing));// 刷新时

        adapter.setListView(refreshableView);
        // Reaching the last row triggers a load-more attempt.
        adapter.setScrollListener(new ScrollToLastCallback() {
            @Override
            public void onScrollToLast(Integer pos) {
                scrollLoadMore();
            }
        });
        mListView.setAdapter(adapter);

        sendExperienceLayout = v.findViewById(com.synoria.buz.R.id.layout_send_experience);
        sendExperienceLayout.setOnClickListener(this);
        // The personal page has no entry for posting a new experience.
        if(isPersonalExperience)sendExperienceLayout.setVisibility(View.GONE);
    }

    /**滚动到底部，加载更多*/
    public void scrollLoadMore() {
        // Offline, the footer shows the network-error text and NET_ERROR stops the refresh
        // spinner. Online, a load starts only if none is running and the end has not been reached.
        if(Utils.isNetworkConnected()){
            if(!isLoadingMore && !isScrollBottom){
                isLoadingMore = true;
                addFooterView(mContext.getString(R.string.loading));
                loadMoreData();
            }
        }else{
            addFooterView(mContext.getString(R.string.sAlertNetError));
            mHandler.sendEmptyMessage(NET_ERROR);
        }
    }

    private void addFooterView(String text){
        // A footer scrolled off the list is not found by its tag, so it is removed before it is added.
        View viewWithTag = refreshableView.findViewWithTag(footerTag);
        if(viewWithTag == null){
            refreshableView.removeFooterView(footerView);
            refreshableView.addFooterView(footerView);
        }
        // The same footerView instance is reused, so its text shows the last state set: loading,
        // no more, reload or error.
        final TextView textView = (TextView)footerView.findViewById(com.synoria.buz.R.id.more_text);
        if(text != null){
            textView.setText(text);
        }
        // Only the reload text makes the footer tappable; the listener checks the current text, so
        // a tap after the text changed does nothing.
        if( text.equals(mContext.getString(R.string.sReload))){
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(textView.getText().toString().equals(mContext.getString(R.string.sReload))){
                        textView.setText(mContext.getString(R.string.sLoading));
                        scrollLoadMore();
                    }
                }
            });
        }
    }

    /**
     * 初始化本地数据库体验
     */
    private void initDataBaseData(){
        // Reads stored rows for every id in userIds, which dealLocalContacts must have filled, and
        // hands the converted page to GET_DATABASE_DATA.
        allExperienceBean = OperDb.getInstance().getAllExperienceBean(userIds);
        if(allExperienceBean != null && allExperienceBean.size() > 0){
            flushList.clear();
            List<ExperienceInfo> experienceInfos = ExperienceUtils.saveExpBean2ExpInfo(allExperienceBean, pageCount, true);
            dataBaseExpInfo.addAll(experienceInfos);
            flushList.addAll(experienceInfos);
        }
        mHandler.sendEmptyMessage(GET_DATABASE_DATA);
    }
    /**
     * 获取体验数据,初始化(当前两种情况：1、更新单条体验时；2、初始化数据，获取网络数据)
     * @param flag
     * @param time
     * @param idArray
     * @param expand
     */
    public void getExperience(final int flag,final long time,final String idArray,final String expand) {
        // Offline, no thread starts and NET_ERROR is posted instead of the flag.
        if (!Tools.isNetworkConnected()) {
            mHandler.sendEmptyMessage(NET_ERROR);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Three of the flags use the same list request; an empty success result posts
                // nothing for them, while the other requests treat an empty result as LOAD_FAILED.
                if (flag == INIT_DATA || flag == AUTO_FLUSH || flag == PULL_DOWN_FLUSH) {//初始化的时候从网络接口获取
                    HttpServicesImp.getInstance().getExperience(userString, pageNumber, pageCount, time, new HttpServicesImp.HttpRequestCallBack() {
                        @Override
                        public void onSuccess(String result, boolean isSuccess) {
                            if (!TextUtils.isEmpty(result)) {
                                String json = CTopWnd.RevertJSONPhotoSequence(result);
                                getExperienceSuccess(json, flag);
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            mHandler.sendEmptyMessage(LOAD_FAILED);
                        }
                    });
                } else if (flag == LOAD_MORE_DATA) {//获取更多的体验id
                    // Returns the ids for the page older than time; LOAD_MORE_DATA resolves them.
                    HttpServicesImp.getInstance().loadMoreExperience(userString, pageNumber, pageCount, time, new HttpServicesImp.HttpRequestCallBack() {
                        @Override
                        public void onSuccess(String result, boolean isSuccess) {
                            if (TextUtils.isEmpty(result)) {//没有返回数据,按加载失败处理
                                mHandler.sendEmptyMessage(LOAD_FAILED);
                            } else {//有更多id获取id，让后从本地和服务器获取
                                String json = CTopWnd.RevertJSONPhotoSequence(result);
                                getExperienceSuccess(json, flag);
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            //接口出错
                            mHandler.sendEmptyMessage(LOAD_FAILED);
                        }
                    });
                } else if (flag == UPDATE_DATA) {//检测数据库里面的数据更新
                    // Sends the ids of shown items and gets their server update times for
                    // UPDATE_DATA.
                    HttpServicesImp.getInstance().getExpUpdateTime(idArray, new HttpServicesImp.HttpRequestCallBack() {
                        @Override
                        public void onSuccess(String result, boolean isSuccess) {
                            if (TextUtils.isEmpty(result)) {
                                mHandler.sendEmptyMessage(LOAD_FAILED);
                            } else {
                                String json = CTopWnd.RevertJSONPhotoSequence(result);
                                getExperienceSuccess(json, flag);
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            mHandler.sendEmptyMessage(LOAD_FAILED);
                        }
                    });
                }else if(flag == GET_BY_ID || flag == UPDATE_DATA_BY_ID){//通过id从服务器获取数据(1)分页的时候获取网络体验;(2)批量更新本地存储和界面
                    // Used for both page completion (GET_BY_ID) and batch updates
                    // (UPDATE_DATA_BY_ID); the flag decides which handler case runs.
                    HttpServicesImp.getInstance().getExperienceById(idArray, new HttpServicesImp.HttpRequestCallBack() {
                        @Override
                        public void onSuccess(String result, boolean isSuccess) {
                            if (TextUtils.isEmpty(result)) {
                                mHandler.sendEmptyMessage(LOAD_FAILED);
                            } else {
                                String json = CTopWnd.RevertJSONPhotoSequence(result);
                                getExperienceSuccess(json, flag);
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            mHandler.sendEmptyMessage(LOAD_FAILED);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * @param result
     * @param flag 请求标识
     */
     public void getExperienceSuccess(String result, int flag) {
        // Only forwards the flag to mHandler, so the matching case runs on the handler's thread.
        mHandler.sendEmptyMessage(flag);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Clears the shown and collected items and asks for a fresh page; the progress view
            // stays until a handler case hides it.
            case com.synoria.buz.R.id.load_failed://页面加载失败，点击重新加载
                failedView.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                experienceBeans.clear();
                dataBaseExpInfo.clear();
                checkUpdateIds.clear();
                flushExpList();
                break;
            case com.synoria.buz.R.id.layout_send_experience://发送体验
                // Opens the screen for posting a new experience.
                startActivity(new Intent(getActivity() , AddExperienceActivity.class));
                break;
        }
    }
}
