/*
 * Shows the maps that are already on the device, plus downloaded voice (TTS) packages outside
 * update mode, and lets the user start, pause, delete, buy or open each map. flushListView
 * rebuilds the shared downloadInfoList from DownloadMapUtils, marks which maps have a newer online
 * package, sorts by the current language and tells the adapter to redraw. User actions never start
 * downloads here directly: they post MapDownloadEvent objects to MapUpdateLogic, whose callback
 * re-enters this fragment through mapUpdateListener to rebuild the list or redraw one row.
 * Download progress arrives through downloadingListener, and an "unzip_done" broadcast, registered
 * in onStart and unregistered in onDestroyView, reports finished installs. isUpdatePage must be
 * called before the fragment resumes, because it decides whether only maps needing an update are
 * listed.
 */
package com.common.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.adapters.MapDownloadedListViewAdapter;
import com.common.beans.CityItemInfo;
import com.common.beans.DownloadInfo;
import com.common.beans.MapDownloadEvent;
import com.synoria.map.adapters.ClickCallBack;
import com.common.download.DownloadLogic;
import com.common.download.DownloadMapUtils;
import com.common.download.DownloadQueueUtils;
import com.common.download.DownloadTTSUtils;
import com.common.download.MapUpdateLogic;
import com.common.utils.CommonConstant;
import com.common.utils.R;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.Tools;
import com.synoria.views.DeleteMapDialog;
import com.common.views.SelectDownloadMapDialog;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class MapDownloadedFragment extends Fragment implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
    private View view;
    private ListView downloadedListView;
    private List<DownloadInfo> downloadInfoList;
    private View noResultView;
    private TextView updateAllText,updateTipView;
    private Context mContext;
    private MapDownloadedListViewAdapter adapter;
    private View footerView,updateAllView,enterDownload;
    private List<DownloadInfo> mapUpdateList = new LinkedList<>();
    private DownloadedReceiver receiver;
    /**
     * Update mode flag, read by onResume, flushListView and the receiver; when true the list keeps
     * only maps whose local package is older than the online one.
     */
    boolean isUpdate = false;
    /**
     * Only stores the flag; it takes effect on the next flushListView, so call it before onResume.
     */
    public void isUpdatePage(boolean isUpdate){
        this.isUpdate = isUpdate;
    }
    /**
     * Recomputed by initUpdateAllBtn from the download and waiting queues and read by the
     * update-all click handler to pick its branch.
     */
    private boolean isUpdateAll = false;//true代表全部更新；false代表全部暂停
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_map_downloaded_common, container, false);
        // Created here but only registered in onStart, so broadcasts sent before the fragment
        // starts are not received.
        receiver = new DownloadedReceiver();

        // Progress callbacks go to downloadingListener, and queue events go to mapUpdateListener;
        // both are detached again in onDestroyView.
        DownloadLogic.getInstance().setDownloadListener(downloadingListener);
        MapUpdateLogic.getInstance().addMapUpdateListener(mapUpdateListener);
        // initView also sets mContext, which every later method uses, so it must run before any
        // listener callback can arrive.
        initView(view, inflater);
        return view;
    }

    public void initView(View view, LayoutInflater inflater) {
        updateTipView = (TextView) view.findViewById(R.id.no_update_tips);
        enterDownload = view.findViewById(R.id.enter_download);
        // Inflated with no parent; onResume adds it to the list only in update mode.
        footerView = inflater.inflate(R.layout.footer_view,null);
        footerView.setOnClickListener(null);
        mContext = this.getActivity();
        downloadedListView = (ListView) view.findViewById(R.id.downloaded_list_view);
        noResultView = view.findViewById(R.id.no_downloaded_view);
        // This single list instance is handed to the adapter below; flushListView clears and
        // refills it in place so the adapter keeps seeing the same data, and it must not be
        // reassigned.
        downloadInfoList = new LinkedList<>();
        downloadedListView.setOnItemLongClickListener(this);
        downloadedListView.setOnItemClickListener(this);
        // Only hides the keyboard during vertical drags; it returns false so the list still
        // scrolls and handles clicks.
        downloadedListView.setOnTouchListener(listTouchListener);
        adapter = new MapDownloadedListViewAdapter(mContext, downloadInfoList,downloadedListView);
        downloadedListView.setAdapter(adapter);
        adapter.setOnMapPurchaseClick(new MapDownloadedListViewAdapter.OnMapPurchaseClick() {
            @Override
            public void click(DownloadInfo downloadInfo) {
                DownloadMapUtils.buyMap(downloadInfo);
            }
        });
        // The row's update button goes through the same pauseStartDownload path as a tap on the
        // row.
        adapter.setOnMapUpdateClick(new MapDownloadedListViewAdapter.OnMapUpdateClick() {
            @Override
            public void click(DownloadInfo downloadInfo) {
                pauseStartDownload(downloadInfo);
            }
        });
        updateAllView = view.findViewById(R.id.update_all);
        updateAllText = (TextView)view.findViewById(R.id.update_all_text);
        updateAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isUpdateAll is true only when no listed map is downloading or waiting, so the
                // button starts every pending update; on a connection without Wi-Fi the user must
                // first confirm in the mobile data dialog.
                if(isUpdateAll){
                    if(!Tools.isWifiOk()){
                        DialogShowLogic.showUse4GDialog(R.string.sUsing4G, mContext, new ClickCallBack() {
                            @Override
                            public void onCallBack(int pp) {
                                // The dialog's argument is ignored; any call to this callback
                                // starts the updates.
                                updateAllAction();
                            }
                        });
                    }else {
                        updateAllAction();
                    }
                }else {
                    // Pause branch: stop all tasks, refresh the queue states, then send one
                    // pauseAll event per queued city so mapUpdateListener redraws each row and
                    // relabels this button.
                    DownloadMapUtils.pauseAllTask();
                    DownloadMapUtils.flushDownloadQueueState();
                    for(int i=0;i<CommonApplication.downloadQueue.size();i++){
                        MapDownloadEvent downloadEvent = new MapDownloadEvent();
                        downloadEvent.setCityId(CommonApplication.downloadQueue.get(i).getCityId());
                        downloadEvent.setPauseAll(true);
                        MapUpdateLogic.getInstance().notification(downloadEvent);
                    }
                }
            }
        });
    }

    /**
     * Collects the maps that should start and passes each to pauseStartDownload; nothing happens
     * if preDownloadJudge refuses.
     */
    private void updateAllAction(){
        // Reused between calls, so it is emptied first to avoid starting maps left over from an
        // earlier press.
        mapUpdateList.clear();
        boolean preDownloadJudge = DownloadMapUtils.preDownloadJudge(mContext);
        if (preDownloadJudge) {
            for (int i = 0; i < downloadInfoList.size(); i++) {
                // A map not in the download queue is added as it is; a queued map is added only
                // when its queue entry is idle or paused, so entries already waiting or
                // downloading are not sent again.
                int pos = DownloadQueueUtils.getDownloadQueuePos(downloadInfoList.get(i).getCityId());
                if (pos == -1) {
                    mapUpdateList.add(downloadInfoList.get(i));
                }else {
                    // The queue's own DownloadInfo is passed on, not the list item, so
                    // pauseStartDownload sees the live download state.
                    DownloadInfo downloadInfo = CommonApplication.downloadQueue.get(pos);
                    if(downloadInfo != null ){
                        int downloadState = downloadInfo.getDownloadState();
                        if(downloadState == CommonConstant.DOWNLOAD_STATE_DEFAULT
                                || downloadState == CommonConstant.DOWNLOAD_STATE_PAUSE){
                            mapUpdateList.add(downloadInfo);
                        }
                    }
                }
            }
            // Starting happens in a second pass so the candidate list is complete before any event
            // can change the queue.
            for (int i = 0; i < mapUpdateList.size(); i++) {
                pauseStartDownload(mapUpdateList.get(i));
            }
        }
    }

    /**
     * Sets the label and isUpdateAll from the queues: if any listed map is waiting or downloading
     * the button reads Pause All, otherwise Update All. Example: three maps with one waiting gives
     * Pause All; an empty list gives Update All.
     */
    public void initUpdateAllBtn(){
        boolean isHaveUpdate = false;
        for (int i = 0; i < downloadInfoList.size(); i++) {
            boolean waittingQueueExist = DownloadQueueUtils.isWaittingQueueExist(downloadInfoList.get(i).getCityId());
            boolean downloadQueueExist = DownloadQueueUtils.isDownloading(downloadInfoList.get(i).getCityId());
            if(waittingQueueExist || downloadQueueExist){
                isHaveUpdate = true;
            }

        }
        if(isHaveUpdate){
            //全部暂停
            isUpdateAll = false;
            updateAllText.setText(getString(R.string.sPauseAll));
        }else {
            isUpdateAll = true;
            updateAllText.setText(getString(R.string.sUpdateAll));
        }
    }

    /**
     * Redraws a single visible row in place from the queue state, without rebuilding the whole
     * list; rows are looked up by a view id equal to the city id.
     */
    public  void showDownloadView(int cityId){
        int downloadQueuePos = DownloadQueueUtils.getDownloadQueuePos(cityId);
        // Only rows currently on screen are found; if the row is scrolled away the method changes
        // nothing and the adapter draws it later from the list data.
        View view = downloadedListView.findViewById(cityId);
        // Theme attributes that supply the pause and download icons for the row button.
        TypedArray typeArrayed = Tools.getViewTyped(CommonApplication.mActivity);
        if (view != null) {
            ImageView downloadBtn = (ImageView) view.findViewById(R.id.download_map_btn);
            View buyBtn = view.findViewById(R.id.buy_map_btn);
            View updateBtn = view.findViewById(R.id.update_map_btn);
            TextView downloadUpdateText = (TextView) view.findViewById(R.id.update_download_text);
            View downloadingView = view.findViewById(R.id.downloading_layout);
            TextView downloadState = (TextView) view.findViewById(R.id.downloading_state_text);
            TextView downloadSizeText = (TextView) view.findViewById(R.id.downloading_size_text);
            TextView remainText = (TextView)view.findViewById(R.id.downloading_remain_time_text);
            View updateing = view.findViewById(R.id.updating);
            View cityListInfo1 = view.findViewById(R.id.city_list_info_1);
            View cityListInfo2 = view.findViewById(R.id.city_list_info_2);
            TextView mapSize = (TextView) view.findViewById(R.id.map_size_text);
            View dateView = view.findViewById(R.id.date);
            // Queued branch: the row shows a progress layout instead of the map size and date.
            if (downloadQueuePos != -1) {
                DownloadInfo downloadIno = DownloadQueueUtils.getDownloadQueueById(cityId);
                // A queued map with no entry, or one still in the default state, keeps its current
                // row.
                if (downloadIno == null || downloadIno.getDownloadState() == CommonConstant.DOWNLOAD_STATE_DEFAULT) {
                    return;
                }
                CityItemInfo cityItemInfo = downloadIno.getCityItemInfo();
                // Sizes are passed in kilobytes, bytes divided by 1024; for example 5,242,880
                // bytes gives 5120.
                String currentMb = DownloadMapUtils.getDownloadMapSize((int) (cityItemInfo.getCompleteSize() / 1024), true);
                String totalMb;
                // The total comes from the first source that is available: the byte total, then
                // the online size text, then the local map size with " MB" added.
                if(cityItemInfo.getTotalSize() != 0){
                    totalMb = DownloadMapUtils.getDownloadMapSize((int) (cityItemInfo.getTotalSize() / 1024), true);
                }else if(!TextUtils.isEmpty(cityItemInfo.getOnlineMapSize())){
                    totalMb = cityItemInfo.getOnlineMapSize();
                }else {
                    totalMb = cityItemInfo.getMapSize() + " MB";
                }
                String showMessage = " " + currentMb + " / " + totalMb;
                downloadUpdateText.setVisibility(View.GONE);
                updateing.setVisibility(View.VISIBLE);
                downloadingView.setVisibility(View.VISIBLE);
                mapSize.setVisibility(View.GONE);
                // Provisional label; the switch below sets the final text for each state.
                if (downloadIno.getDownloadState() == CommonConstant.DOWNLOAD_STATE_WAITING) {
                    downloadState.setText(mContext.getString(R.string.waiting));
                } else {
                    downloadState.setText(mContext.getString(R.string.downloading));
                }
                dateView.setVisibility(View.GONE);
                cityListInfo1.setVisibility(View.GONE);
                downloadBtn.setVisibility(View.VISIBLE);
                // The pause icon is the default here; only the paused state switches it back to
                // the download icon.
                downloadBtn.setImageDrawable(typeArrayed.getDrawable(R.styleable.myView_icon_map_pause));
                updateBtn.setVisibility(View.GONE);
                buyBtn.setVisibility(View.GONE);
                DownloadInfo downloadInfo = DownloadQueueUtils.getDownloadQueueById(cityId);
                if(downloadInfo != null && downloadState != null){
                    // A downloading row leaves the size text alone, because
                    // downloadingListener.loading keeps it current; paused and waiting rows show
                    // the stored size.
                    switch (downloadInfo.getDownloadState()) {
                        case CommonConstant.DOWNLOAD_STATE_DOWNLOADING:
                            remainText.setVisibility(View.GONE);
                            downloadState.setText(mContext.getString(R.string.downloading));
                            break;
                        case CommonConstant.DOWNLOAD_STATE_PAUSE:
                            remainText.setVisibility(View.GONE);
                            downloadState.setText(mContext.getString(R.string.paused));
                            downloadBtn.setImageDrawable(typeArrayed.getDrawable(R.styleable.myView_icon_map_download));
                            downloadSizeText.setVisibility(View.VISIBLE);
                            downloadSizeText.setText(showMessage);
                            break;
                        case CommonConstant.DOWNLOAD_STATE_WAITING:
                            remainText.setVisibility(View.GONE);
                            downloadState.setText(mContext.getString(R.string.waiting));
                            downloadSizeText.setVisibility(View.VISIBLE);
                            downloadSizeText.setText(showMessage);
                            break;
                    }
                }
            } else {
                // Not queued: show the size and date and hide all progress views.
                mapSize.setVisibility(View.VISIBLE);
                updateing.setVisibility(View.GONE);
                downloadBtn.setVisibility(View.GONE);
                downloadingView.setVisibility(View.GONE);
                dateView.setVisibility(View.VISIBLE);
                DownloadInfo downloadInfo = DownloadMapUtils.getDownloadInfoById(cityId);
                if (downloadInfo == null) {
                    return;
                }
                // isNewVersion is false when flushListView found a newer online package, so the
                // row offers the update button and the update date.
                if (!downloadInfo.isNewVersion()) {
                    cityListInfo1.setVisibility(View.VISIBLE);
                    cityListInfo2.setVisibility(View.GONE);
                    downloadUpdateText.setVisibility(View.VISIBLE);
                    if(!TextUtils.isEmpty(downloadInfo.getOnlineDate())){
                        // Uses the online date when there is one, otherwise a generic "update
                        // available" text.
                        String date = DownloadMapUtils.getDate(downloadInfo.getOnlineDate());
                        downloadUpdateText.setText(mContext.getString(R.string.sMapUpdateWithColon)+" "+date);
                    }else {
                        downloadUpdateText.setText(mContext.getString(R.string.sMapUpdateAvailable));
                    }
                    updateBtn.setVisibility(View.VISIBLE);
                    downloadBtn.setVisibility(View.GONE);
                    buyBtn.setVisibility(View.GONE);
                } else {
                    // Maps that are up to date show the buy button in place of the update button.
                    cityListInfo1.setVisibility(View.GONE);
                    cityListInfo2.setVisibility(View.VISIBLE);
                    downloadUpdateText.setVisibility(View.GONE);
                    downloadBtn.setVisibility(View.GONE);
                    updateBtn.setVisibility(View.GONE);
                    buyBtn.setVisibility(View.VISIBLE);
                }
            }
        }
        typeArrayed.recycle();
    }

    MapUpdateLogic.MapUpdateListener mapUpdateListener = new MapUpdateLogic.MapUpdateListener() {
        @Override
        public void mapUpdate(MapDownloadEvent event) {
            if(event.isFlushData() || event.isDeleteData()){
                flushListView();
            }else if(event.isPauseAll()){
                showDownloadView(event.getCityId());
            }
            else {
                showDownloadView(event.getCityId());
            }
            initUpdateAllBtn();
        }
    };
    DownloadLogic.Downloadinglistener downloadingListener = new DownloadLogic.Downloadinglistener() {
        @Override
        public void loading(int cityId, long current, long total,String time) {
            // Each byte count is cast to int and then divided by 1024 to get kilobytes for
            // display.
            String currentMb = DownloadMapUtils.getDownloadMapSize((int) current / 1024, true);
            String totalMb = DownloadMapUtils.getDownloadMapSize((int) total / 1024, true);

            // Voice package downloads share this listener but get no progress row here.
            if (DownloadMapUtils.isTTSId(cityId)) {
                return;
            }
            // Rows carry the city id as their view id, so this finds the row for this download.
            View downloadListView = downloadedListView.findViewById(cityId);
            if (downloadListView != null) {
                TextView downloadSizeText = (TextView) downloadListView.findViewById(R.id.downloading_size_text);
                TextView downloadState = (TextView)downloadListView.findViewById(R.id.downloading_state_text);
                TextView remainTimeText = (TextView) downloadListView.findViewById(R.id.downloading_remain_time_text);
                if(remainTimeText != null){
                    remainTimeText.setVisibility(View.VISIBLE);
                    remainTimeText.setText(time);
                }
                downloadState.setVisibility(View.VISIBLE);
                downloadState.setText(mContext.getString(R.string.sDownloading));
                downloadSizeText.setVisibility(View.VISIBLE);
                downloadSizeText.setText(currentMb + "/" + totalMb);
                ProgressBar downloadingProgressBar = (ProgressBar) downloadListView.findViewById(R.id.downloading_progressbar);
                if(downloadingProgressBar.getVisibility() == View.GONE){
                    downloadingProgressBar.setVisibility(View.VISIBLE);
                }
                if (downloadingProgressBar != null) {
                    downloadingProgressBar.setVisibility(View.VISIBLE);
                    // Progress is the ratio current/total; for example 30,000,000 of 120,000,000
                    // bytes fills a quarter of the bar.
                    downloadingProgressBar.setMax((int) total);
                    downloadingProgressBar.setProgress((int) current);
                }
            }
        }
    };

    /**
     * Handles "unzip_done" broadcasts, whose "cityId" extra names the map that finished
     * installing; a missing extra reads as -1.
     */
    class DownloadedReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int cityId = intent.getIntExtra("cityId",-1);
            if(action.equals("unzip_done")){
                // In update mode a finished map no longer needs an update, so its entries are
                // removed from the list and the empty view and update-all button are refreshed.
                if(isUpdate){
                    if(cityId != -1 && downloadInfoList != null){
                        for(int i=0;i<downloadInfoList.size();i++){
                            if(downloadInfoList.get(i).getCityId() == cityId){
                                // Removing at i shifts the next entry down to index i.
                                downloadInfoList.remove(i);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    if (noResultView != null) {
                        if (downloadInfoList != null && downloadInfoList.size() > 0) {
                            noResultView.setVisibility(View.GONE);
                            downloadedListView.setVisibility(View.VISIBLE);
                        } else {
                            noResultView.setVisibility(View.VISIBLE);
                            downloadedListView.setVisibility(View.GONE);
                        }
                    }
                    if (updateAllView != null) {
                        if (downloadInfoList.size() == 0) {
                            updateAllView.setVisibility(View.GONE);
                        } else {
                            updateAllView.setVisibility(View.VISIBLE);
                        }
                    }
                }else{
                    // Outside update mode the list is rebuilt, and the finished map is then forced
                    // to count as current so its row drops the update offer straight away.
                    flushListView();
                    if(cityId != -1 && downloadInfoList != null){
                        for(int i=0;i<downloadInfoList.size();i++){
                            if(downloadInfoList.get(i).getCityId() == cityId){
                                if(!downloadInfoList.get(i).isNewVersion()){
                                    downloadInfoList.get(i).setNewVersion(true);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
    @Override
    public void onResume() {
        if(!isUpdate){
            flushListView();
        }else{
            if(isUpdate){
                flushListView();
                if(updateTipView != null){
                    updateTipView.setText(mContext.getString(R.string.sNoUpdate));
                }
                if(enterDownload!=null){
                    enterDownload.setVisibility(View.GONE);
                }
            }
            // The footer count check stops the footer from being added again on each resume.
            if(downloadedListView.getFooterViewsCount() == 0){
                downloadedListView.addFooterView(footerView);
            }
            if(updateAllView != null){
                updateAllView.setVisibility(View.VISIBLE);
            }
            initUpdateAllBtn();
        }
        super.onResume();
    }
    /**
     * Rebuilds downloadInfoList from the downloaded map ids, setting version and queue flags, the
     * sort name and the order; then appends voice packages when not in update mode, toggles the
     * empty view and notifies the adapter.
     */
    public void flushListView() {

        if (downloadInfoList != null) {
            // Cleared in place because the adapter holds this same list.
            downloadInfoList.clear();
        }
        ArrayList<Integer> downloadedMapIdList = DownloadMapUtils.getDownloadedMaplist();
        for (int i=0;i<downloadedMapIdList.size();i++) {

            DownloadInfo downloadInfo = DownloadMapUtils.getDownloadInfoById(downloadedMapIdList.get(i));
            // Ids with no stored info or no city item are skipped.
            if (downloadInfo != null && downloadInfo.getCityItemInfo() != null) {
                int downloadQueuePos = DownloadQueueUtils.getDownloadQueuePos(downloadInfo.getCityId());
                String nativePackageVersionStr = downloadInfo.getNativePackageVersion();
                String onLinePackageVersionStr = downloadInfo.getPackageVersion();
                // Versions that are empty or not numeric count as 0. Example: local "3" and online
                // "5" means an update is available; local "abc" and online "2" also gives 0 < 2;
                // two empty strings give 0 < 0, so the map counts as current.
                int nativeVersion = 0,onlineVersion = 0;
                if(!TextUtils.isEmpty(nativePackageVersionStr)){
                    try {
                        nativeVersion = Integer.parseInt(nativePackageVersionStr);
                    }catch (Exception e){

                    }
                }
                if(!TextUtils.isEmpty(onLinePackageVersionStr)){
                    try {
                        onlineVersion = Integer.parseInt(onLinePackageVersionStr);
                    }catch (Exception e){

                    }
                }

                if (nativeVersion < onlineVersion) {
                    downloadInfo.setNewVersion(false);
                    // When an update is already queued, the row takes over the queue entry's state
                    // so it shows progress rather than an idle update button.
                    if (downloadQueuePos != -1) {
                        downloadInfo.setUpdateMap(true);
                        int downloadState = CommonApplication.downloadQueue.get(downloadQueuePos).getDownloadState();
                        downloadInfo.setDownloadState(downloadState);
                    }else{
                        downloadInfo.setUpdateMap(false);
                        downloadInfo.setDownloadState(CommonConstant.DOWNLOAD_STATE_DEFAULT);
                    }
                } else {
                    downloadInfo.setNewVersion(true);
                    downloadInfo.setUpdateMap(false);
                    downloadInfo.setDownloadState(CommonConstant.DOWNLOAD_STATE_DEFAULT);
                }
                // Sort name is the country alone when it equals the city title, otherwise "Country
                // - City"; getCountryName must not return null here.
                String countryName = downloadInfo.getCountryName();
                if (countryName.equals(downloadInfo.getCityItemInfo().getTitle())) {
                    downloadInfo.setPaiXunName(countryName);
                } else{
                    downloadInfo.setPaiXunName(countryName + " - " + downloadInfo.getCityItemInfo().getTitle());
                }
                // Update mode lists only maps with a newer online package.
                if(isUpdate){
                    if(!downloadInfo.isNewVersion()){
                        downloadInfoList.add(downloadInfo);
                    }
                }else {
                    downloadInfoList.add(downloadInfo);
                }
            }
        }

        if(downloadInfoList != null){
            // A value of -1 means no language is selected. Sorting is then skipped.
            int nLanOptionPos = CommonApplication.currentLanguage;
            int nLan = -1;
            if(nLanOptionPos != -1){
                // LANGUAGE_LIST maps the selected option position to a language constant; only
                // Chinese and English sort the list, so other languages keep the order in which
                // the ids were returned.
                nLan = CommonConstant.LANGUAGE_LIST[nLanOptionPos];
            }
            if (nLan == CommonConstant.langChinese) {
                // Chinese names are ordered by a locale-aware Collator for Locale.CHINA, and the
                // comparator reduces its result to -1, 0 or 1.
                Collator cmp = Collator.getInstance(Locale.CHINA);
                Collections.sort(downloadInfoList,new Comparator<DownloadInfo>() {
                    @Override
                    public int compare(DownloadInfo lhs, DownloadInfo rhs) {
                        return cmp.compare(lhs.getPaiXunName(), rhs.getPaiXunName()) > 0 ? 1 : cmp.compare(lhs.getPaiXunName(), rhs.getPaiXunName()) < 0 ? -1 : 0;
                    }

                });
            } else if(nLan == CommonConstant.langEnglish){
                Collections.sort(downloadInfoList,new Comparator<DownloadInfo>() {
                    @Override
                    public int compare(DownloadInfo lhs, DownloadInfo rhs) {
                        // English uses plain String.compareTo, which is case-sensitive; if either
                        // side or either name is null the comparator returns 1.
                        int ret = 1;
                        if(lhs != null && rhs != null && lhs.getPaiXunName() != null && rhs.getPaiXunName() != null){
                            ret = lhs.getPaiXunName().compareTo(rhs.getPaiXunName());
                        }
                        return ret;
                    }
                });
            }
        }
        // Voice packages are appended after sorting, so they always follow the maps, and they are
        // left out of update mode.
        if(!isUpdate){
            List<DownloadInfo> ttsList = DownloadTTSUtils.getDownloadedTTSInfo();
            if(downloadInfoList == null){
                downloadInfoList = new LinkedList<>();
            }
            downloadInfoList.addAll(ttsList);
        }
        if (noResultView != null) {
            if (downloadInfoList != null && downloadInfoList.size() > 0) {
                noResultView.setVisibility(View.GONE);
                downloadedListView.setVisibility(View.VISIBLE);
            } else {
                noResultView.setVisibility(View.VISIBLE);
                downloadedListView.setVisibility(View.GONE);
            }
        }

        // The update-all bar is managed only in update mode; it is hidden when nothing needs
        // updating.
        if(isUpdate){
            if(updateAllView != null){
                if(downloadInfoList.size() == 0){
                    updateAllView.setVisibility(View.GONE);
                }else {
                    updateAllView.setVisibility(View.VISIBLE);
                }
            }
        }

        // The adapter is notified last, once the list and all its flags are final.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        longClickListView(position);
        // Returning true consumes the long press so onItemClick does not also fire.
        return true;
    }

    /**
     * Opens the action dialog for the item at this list position and sends each chosen action to
     * the matching helper.
     */
    private void longClickListView(int i) {
        final SelectDownloadMapDialog dialog = new SelectDownloadMapDialog(mContext);
        final DownloadInfo downloadInfo = downloadInfoList.get(i);
        dialog.showDownloadedDialog(downloadInfo, new SelectDownloadMapDialog.DelDialogCallback() {
            @Override
            public void onClickBack(int id) {
                if (id == R.id.delete_view) {
                    DeleteMapDialog deleteDialog = new DeleteMapDialog(mContext, new ClickCallBack() {
                        @Override
                        public void onCallBack(int pos) {
                            // The delete confirmation reports 0 for cancel and 1 for confirm; on
                            // confirm the files are deleted, the city is handed to
                            // DownloadMapUtils.addCityItem, and the list is rebuilt before the
                            // dialog closes.
                            if (pos == 0) {
                                dialog.dismiss();
                            } else if (pos == 1) {
                                int cityId = downloadInfo.getCityItemInfo().getCityId();
                                DownloadMapUtils.deleteDownloadedCompleteItemById(mContext, cityId);
                                DownloadMapUtils.addCityItem(downloadInfo);
                                flushListView();
                                dialog.dismiss();
                            }
                        }
                    });
                    deleteDialog.show();
                } else if (id == R.id.cancel_view) {
                    dialog.dismiss();
                } else if (id == R.id.buy_view) {
                    DownloadMapUtils.buyMap(downloadInfo);
                    dialog.dismiss();
                }
                else if(id == R.id.view_map){
                    jump2Map(downloadInfo);
                    dialog.dismiss();
                }
                else if (id == R.id.update_view) {
                    // The mobile data prompt appears only when the action would start or resume a
                    // download; pausing an active one goes straight through.
                    if(!Tools.isWifiOk() && (downloadInfo.getDownloadState() == CommonConstant.DOWNLOAD_STATE_DEFAULT
                            || downloadInfo.getDownloadState() == CommonConstant.DOWNLOAD_STATE_PAUSE)){
                        DialogShowLogic.showUse4GDialog(R.string.sUsing4G, mContext, new ClickCallBack() {
                            @Override
                            public void onCallBack(int pp) {
                                pauseStartDownload(downloadInfo);
                            }
                        });
                    }else {
                        pauseStartDownload(downloadInfo);
                    }
                    dialog.dismiss();
                } else if (id == R.id.tour_view) {
                    dialog.dismiss();
                } else if (id == R.id.nav_view) {
                    dialog.dismiss();
                }
                else if (id == R.id.pause_start_view) {
                    // Here the dialog closes before the optional mobile data prompt, while the
                    // update action above closes it afterwards.
                    dialog.dismiss();
                    if(!Tools.isWifiOk() && (downloadInfo.getDownloadState() == CommonConstant.DOWNLOAD_STATE_DEFAULT
                            || downloadInfo.getDownloadState() == CommonConstant.DOWNLOAD_STATE_PAUSE)){
                        DialogShowLogic.showUse4GDialog(R.string.sUsing4G, mContext, new ClickCallBack() {
                            @Override
                            public void onCallBack(int pp) {
                                pauseStartDownload(downloadInfo);
                            }
                        });
                    }else {
                        pauseStartDownload(downloadInfo);
                    }
                }else if(id == R.id.cancel_download_view){
                    dialog.dismiss();
                    // Cancelling is reported as a delete event, which makes mapUpdateListener
                    // rebuild the list.
                    cancelDownloadInfo(downloadInfo);
                }
            }
        });
    }


    /**
     * Posts a delete event for this city to MapUpdateLogic; this fragment's own listener then
     * rebuilds the list through flushListView.
     */
    public void cancelDownloadInfo(DownloadInfo downloadInfo){
        MapDownloadEvent event = new MapDownloadEvent();
        event.setCityId(downloadInfo.getCityId());
        event.setDeleteData(true);
        MapUpdateLogic.getInstance().notification(event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        clickListView(position);
    }
    /**
     * Voice packages do nothing on tap; a current map opens in the map view, and a map with a
     * pending update starts or pauses that update.
     */
    private void clickListView(int position){
        DownloadInfo downloadInfo = downloadInfoList.get(position);
        if (DownloadMapUtils.isTTSId(downloadInfo.getCityId())) {//用于判断下载的是否为语音
            return;
        }
        if(downloadInfo.isNewVersion()){
            jump2Map(downloadInfo);
        }else {
            pauseStartDownload(downloadInfo);
        }
    }

    /**
     * Posts a plain event for a map that is not queued, or an existDownload event for one that is.
     * preDownloadJudge is checked only when a new download would start or a paused one resume, so
     * pausing an active download never checks it.
     */
    public void pauseStartDownload(DownloadInfo downloadInfo){
        int downloadQueuePos = DownloadQueueUtils.getDownloadQueuePos(downloadInfo.getCityId());
        if (downloadQueuePos == -1 || downloadInfo.getDownloadState() == CommonConstant.DOWNLOAD_STATE_PAUSE) {
            boolean preDownloadJudge = DownloadMapUtils.preDownloadJudge(mContext);
            if (!preDownloadJudge) {
                return;
            }
        }
        if (downloadQueuePos == -1) {
            MapDownloadEvent event = new MapDownloadEvent();
            event.setCityId(downloadInfo.getCityId());
            MapUpdateLogic.getInstance().notification(event);
        } else {
            MapDownloadEvent event = new MapDownloadEvent();
            event.setCityId(downloadInfo.getCityId());
            event.setExistDownload(true);
            MapUpdateLogic.getInstance().notification(event);
        }
    }

    /**
     * Voice packages cannot be shown on the map; otherwise the city id goes to the app-wide map
     * callback, and nothing happens if none is set.
     */
    public void jump2Map(DownloadInfo downLoadInfo){
        if(DownloadMapUtils.isTTSId(downLoadInfo.getCityId())){
            return;
        }
        if(CommonApplication.operMapCallBack != null) {
            CommonApplication.operMapCallBack.ViewMapCallBack(downLoadInfo.getCityId());
        }
    }

    @Override
    public void onDestroyView() {
        // The listeners are removed so callbacks no longer reach this fragment's destroyed views,
        // and the receiver registered in onStart is unregistered.
        super.onDestroyView();
        DownloadLogic.getInstance().removeListener(downloadingListener);
        MapUpdateLogic.getInstance().removeMapUpdateListener(mapUpdateListener);
        mContext.unregisterReceiver(receiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listens only for the "unzip_done" action handled by DownloadedReceiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("unzip_done");
        mContext.registerReceiver(receiver,intentFilter);
    }

    /**
     * Y position of the last touch-down, kept between touch events to measure drags.
     */
    private float downY;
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
                    // Any vertical movement beyond 2 dp, for example 4 px on a screen with density
                    // 2.0, hides the keyboard.
                    if (Math.abs(disY) > Tools.dp2Px(mContext, 2.0F)) {
                        Tools.hideKeyBoard(mContext);
                    }
                    break;
            }
            return false;
        }
    };
}
