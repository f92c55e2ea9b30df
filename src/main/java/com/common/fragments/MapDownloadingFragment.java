/*
 * Shows map, voice (TTS) and other-app download tasks as rows in a header above an expandable list
 * of states and countries taken from CommonApplication.showWordCity. Creating the view registers a
 * progress listener with DownloadLogic, builds rows from the shared queues in CommonApplication,
 * and registers a broadcast receiver and a MapUpdateLogic listener; onDestroyView undoes each of
 * these. Each row's view id is its cityId, which the progress callback and the unzip broadcast use
 * to find it. When an item gets a row it is removed from the list and the adapter is refreshed,
 * and deleting a task adds the item back.
 */
package com.common.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.adapters.ExpandListViewAdapter;
import com.common.beans.AppJumpInfoBean;
import com.common.beans.Country;
import com.common.beans.DownloadInfo;
import com.common.beans.MapDownloadEvent;
import com.common.beans.WordCity;
import com.common.utils.CommonConstant;
import com.synoria.map.adapters.ClickCallBack;
import com.common.callback.DownloadingViewClickBack;
import com.common.callback.ExpandleListViewCallback;
import com.common.callback.ListViewClickCallback;
import com.common.download.DownloadLogic;
import com.common.download.DownloadMapUtils;
import com.common.download.DownloadQueueUtils;
import com.common.download.DownloadTTSUtils;
import com.common.download.MapUpdateLogic;
import com.common.utils.R;
import com.synoria.map.logics.DialogShowLogic;
import com.common.utils.tools.SwitchAppUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CustomListView;
import com.common.views.SelectDownloadMapDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Implements both list callbacks so that the adapter built in initView, which receives this
 * fragment twice, reports TTS clicks and map clicks straight back here.
 */
public class MapDownloadingFragment extends Fragment implements ExpandleListViewCallback, ListViewClickCallback {

    /**
     * Vertical stacks placed in the list header: map rows, TTS rows and rows for downloads started
     * by other apps. Each child's id equals its task's cityId.
     */
    private LinearLayout downloadingMapContainer;
    private LinearLayout ttsContainer;
    private LinearLayout otherDownloadContainer;

    private Context mContext;
    private DownloadMapReceiver receiver;
    private ExpandableListView cityListView;
    private ExpandListViewAdapter cityListViewAdapter;
    /**
     * Static, so it is shared by every instance; initView reassigns it from
     * CommonApplication.showWordCity each time a view is created.
     */
    private static WordCity city;

    /**
     * Last country picked through expandleListViewClickPos; public and static, so other code can
     * read it with no instance, also through getCountry.
     */
    public static Country country = null;
    /**
     * Y coordinate of the last ACTION_DOWN, which listTouchListener compares against during
     * ACTION_MOVE.
     */
    private float downY;

    /**
     * statePosPos and countryPosPso record the state and country indexes of the last
     * expandleListViewClickPos call.
     */
    private int statePosPos, countryPosPso, cityPosPos;

    /**
     * 当前下载地图的cityId
     */
    private int currentMapId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Every view, dialog and receiver registration here uses this activity context, so
        // onCreateView depends on onAttach having run first.
        this.mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_downloading_common, container, false);

        // Registered once per created view and removed in onDestroyView, so progress reaches only
        // a live view.
        DownloadLogic.getInstance().setDownloadListener(downloadingListener);
        // Must run before initDownloadQueueData, which adds rows to the containers and refreshes
        // the adapter that initView creates.
        initView(view);

        // 初始化下载队列数据
        initDownloadQueueData();

        // The receiver has to exist before initReceiver passes it to registerReceiver.
        receiver = new DownloadMapReceiver();
        initReceiver();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. initOtherApkDownloadQueue clears and refills its container, so
        // changes made to otherApkDownloadQueue while paused appear here.
        initOtherApkDownloadQueue();
    }

    /**
     * 从首图上加入地图完成
     *
     * @param mapId  点击的mapId
     * @return 新加入的下载view，未加入时为null
     */
    public View addMapCenterMap(int mapId) {
        // Recorded even when the method later returns null and adds no row.
        currentMapId = mapId;
        DownloadInfo info = DownloadMapUtils.getDownloadInfoById(mapId);

        if (info != null) {
            boolean isDownloadQueueExist = DownloadQueueUtils.isDownloadQueueExist(info.getCityId());
            boolean isMapDownloaded = DownloadMapUtils.isMapDownloaded(mapId);
            // A row is added only if the map is neither queued nor already downloaded, so a second
            // call for the same id adds no duplicate row and returns null.
            if (!isDownloadQueueExist && !isMapDownloaded) {
                View view = DownloadMapUtils.getMapDownloadingView(mContext, info, mapDownloadingViewClick);
                // The id lets downloadingListener and DownloadMapReceiver find this row with
                // findViewById(cityId).
                view.setId(mapId);
                downloadingMapContainer.addView(view);

                // Removes the map from the city list, but the adapter is not refreshed here.
                DownloadMapUtils.removeCityItemById(mapId);

                return view;
            }
        }
        return null;
    }

    private void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // 更新下载
        MapUpdateLogic.getInstance().addMapUpdateListener(mapUpdateListener);

        //解压完成
        intentFilter.addAction("unzip_done");
        intentFilter.addAction("unzip_error");
        // Registered on the activity context. onDestroyView unregisters it on the same context.
        mContext.registerReceiver(receiver, intentFilter);
    }

    /**
     * 初始化view
     */
    public void initView(View view) {
        cityListView = view.findViewById(R.id.downloading_expand_listView);
        // A null indicator removes the default expand arrow from group rows.
        cityListView.setGroupIndicator(null);

        // 部分添加布局
        LinearLayout topContainer = new LinearLayout(mContext);
        topContainer.setOrientation(LinearLayout.VERTICAL);

        downloadingMapContainer = new LinearLayout(mContext);
        downloadingMapContainer.setOrientation(LinearLayout.VERTICAL);
        topContainer.addView(downloadingMapContainer);
        // Published through a static field for use outside this fragment. onDestroyView sets it
        // back to null.
        CommonApplication.mapDownloadingContainer = downloadingMapContainer;

        ttsContainer = new LinearLayout(mContext);
        ttsContainer.setOrientation(LinearLayout.VERTICAL);
        topContainer.addView(ttsContainer);
        CommonApplication.ttsDownloadingContainer = ttsContainer;

        otherDownloadContainer = new LinearLayout(mContext);
        otherDownloadContainer.setOrientation(LinearLayout.VERTICAL);
        topContainer.addView(otherDownloadContainer);

        // Adding the containers as a header makes the download rows scroll together with the list,
        // above the first group.
        cityListView.addHeaderView(topContainer);

        city = CommonApplication.showWordCity;
        // The fragment is passed twice, once for each callback interface it implements.
        cityListViewAdapter = new ExpandListViewAdapter(mContext, city, this, this);
        cityListView.setAdapter(cityListViewAdapter);
        cityListView.setOnTouchListener(listTouchListener);

        cityListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int position, long l) {
                Tools.hideKeyBoard(mContext);
                // Returning false leaves the default expand or collapse in place after the
                // keyboard is hidden.
                return false;
            }
        });

    }

    /**
     * 初始化下载队列数据
     */
    public void initDownloadQueueData() {
        // Set when any removal from the list succeeds, so the adapter is refreshed once at the end
        // and not once per item.
        boolean flush = false;

        if (CommonApplication.downloadQueue != null && CommonApplication.downloadQueue.size() > 0) {
            for (int i = 0; i < CommonApplication.downloadQueue.size(); i++) {
                DownloadInfo downloadInfo = CommonApplication.downloadQueue.get(i);

                View downloadingView = DownloadMapUtils.getMapDownloadingView(mContext, downloadInfo, mapDownloadingViewClick);
                downloadingView.setId(downloadInfo.getCityId());
                // The base package row is added but not removed from the city list.
                // deleteDownloadView likewise never adds it back.
                if (downloadInfo.getCityId() == CommonConstant.BASEPACKAGE_ID) {
                    downloadingMapContainer.addView(downloadingView);
                } else {
                    downloadingMapContainer.addView(downloadingView);
                    boolean deleteFlag = DownloadMapUtils.removeCityItemById(downloadInfo.getCityId());
                    if (deleteFlag) {
                        flush = true;
                    }
                }
            }
        }

        if (CommonApplication.ttsDownloadQueue != null && CommonApplication.ttsDownloadQueue.size() > 0) {
            for (int i = 0; i < CommonApplication.ttsDownloadQueue.size(); i++) {
                DownloadInfo downloadInfo = CommonApplication.ttsDownloadQueue.get(i);

                View downloadingView = DownloadMapUtils.getMapDownloadingView(mContext, downloadInfo, mapDownloadingViewClick);
                downloadingView.setId(downloadInfo.getCityId());
                ttsContainer.addView(downloadingView);

                // TTS rows take their item out of the TTS part of the list through
                // DownloadTTSUtils and not DownloadMapUtils.
                boolean deleteFlag = DownloadTTSUtils.removeTTSItem(downloadInfo.getCityId());
                if (deleteFlag) {
                    flush = true;
                }
            }
        }

        // Maps that are already downloaded also leave the list, so after this loop the list holds
        // only maps that are neither queued nor downloaded.
        ArrayList<Integer> downloadedMaplist = DownloadMapUtils.getDownloadedMaplist();
        for (int i = 0; i < downloadedMaplist.size(); i++) {
            boolean isDelete = DownloadMapUtils.removeCityItemById(downloadedMaplist.get(i));
            if (isDelete) {
                flush = true;
            }
        }

        if (flush) {
            cityListViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化其它apk下载队列
     */
    public void initOtherApkDownloadQueue() {

        // Null until initView has run, so there is nothing to rebuild before the view exists.
        if (otherDownloadContainer != null) {
            // Clearing first keeps repeated onResume calls from stacking duplicate rows.
            otherDownloadContainer.removeAllViews();
            boolean flush = false;

            if (CommonApplication.otherApkDownloadQueue != null && CommonApplication.otherApkDownloadQueue.size() > 0) {
                for (int i = 0; i < CommonApplication.otherApkDownloadQueue.size(); i++) {
                    DownloadInfo downloadInfo = CommonApplication.otherApkDownloadQueue.get(i);

                    // These rows use otherApkDownloadClick, so tapping one opens the app that
                    // started the download and does not pause or resume it here.
                    View downloadingView = DownloadMapUtils.getOtherApkDownloadView(mContext, downloadInfo, otherApkDownloadClick);
                    downloadingView.setId(downloadInfo.getCityId());
                    // Base package entries in this queue get a view, but it is never added to the
                    // container.
                    if (downloadInfo.getCityId() != CommonConstant.BASEPACKAGE_ID) {
                        otherDownloadContainer.addView(downloadingView);
                        boolean deleteFlag = DownloadMapUtils.removeCityItemById(downloadInfo.getCityId());
                        if (deleteFlag) {
                            flush = true;
                        }
                    }
                }
            }

            if (flush) {
                cityListViewAdapter.notifyDataSetChanged();
            }
        }

    }

    public static Country getCountry() {
        return country;
    }

    @Override
    public void expandleListViewClickPos(int statePos, int countryPos, CustomListView listView, boolean isTTS) {
        // Stores the picked country and its indexes for any click, but only a TTS click starts a
        // download.
        if (statePos <= city.getStateList().size() && countryPos <= city.getStateList().get(statePos).getCountryList().size()) {
            country = city.getStateList().get(statePos).getCountryList().get(countryPos);
            statePosPos = statePos;
            countryPosPso = countryPos;

            //开始TTS下载
            if (isTTS) {
                DownloadInfo ttsDownloadInfo = DownloadTTSUtils.getTTSDownloadInfo(country.getCountryId());
                View ttsDownloadingView = DownloadMapUtils.getMapDownloadingView(mContext, ttsDownloadInfo, mapDownloadingViewClick);
                ttsContainer.addView(ttsDownloadingView);
                // The id is set before startDownloadTTS, so the first progress callback can
                // already find this row in ttsContainer.
                ttsDownloadingView.setId(ttsDownloadInfo.getCityId());

                // The adapter is refreshed only if the TTS item was actually in the list.
                boolean deleteFlag = DownloadTTSUtils.removeTTSItem(ttsDownloadInfo.getCityId());
                if (deleteFlag) {
                    cityListViewAdapter.notifyDataSetChanged();
                }
                // Started after the row exists so that progress has a view to update.
                DownloadTTSUtils.startDownloadTTS(ttsDownloadInfo);
            }
        }
    }

    @Override
    public void getClickInfo(int cityId) {
        // Scrolls to the top, where the header with the new row is shown.
        cityListView.setSelection(0);

        DownloadInfo downloadInfo = DownloadMapUtils.getDownloadInfoById(cityId);

        // 下载基础安装包
        if (!DownloadMapUtils.isBasePackageDownloaded()) {
            DownloadMapUtils.addBasePackageView(mContext, mapDownloadingViewClick);
            DownloadMapUtils.downloadBasePackage(DownloadMapUtils.getBasePacakgeDownloadInfo());
        }

        if (downloadInfo != null) {
            // clickMapItem supplies the DownloadInfo used from here on. Its isStartDownload flag
            // decides whether the download actually starts.
            downloadInfo = DownloadMapUtils.clickMapItem(downloadInfo);
            View detailView = DownloadMapUtils.getMapDownloadingView(mContext, downloadInfo, mapDownloadingViewClick);
            detailView.setId(cityId);
            downloadingMapContainer.addView(detailView);
            if (downloadInfo.isStartDownload()) {
                DownloadMapUtils.startDownload(downloadInfo);
            }
        }
    }


    /** 下载进度回调 */
    DownloadLogic.Downloadinglistener downloadingListener = new DownloadLogic.Downloadinglistener() {
        @Override
        public void loading(int cityId, long current, long total, String time) {
            // Byte counts are divided by 1024 before formatting, so getDownloadMapSize receives
            // kilobytes.
            String completeSize = DownloadMapUtils.getDownloadMapSize((int) current / 1024, true);
            String totalSize = DownloadMapUtils.getDownloadMapSize((int) total / 1024, true);

            DownloadInfo downloadInfo;
            View downloadView;
            // TTS ids are tracked in ttsDownloadQueue and ttsContainer, and every other id in
            // downloadQueue and downloadingMapContainer.
            if (DownloadMapUtils.isTTSId(cityId)) {
                int pos = DownloadTTSUtils.getDownloadQueuePos(cityId);
                // A position of -1 means the task is not queued, for example after it was deleted,
                // so the progress is dropped.
                if (pos == -1) {
                    return;
                }

                // A report of zero bytes does not overwrite the sizes already stored, so saved
                // progress survives a reconnect that starts at zero.
                if (current != 0) {
                    CommonApplication.ttsDownloadQueue.get(pos).getCityItemInfo().setCompleteSize(current);
                    CommonApplication.ttsDownloadQueue.get(pos).getCityItemInfo().setTotalSize(total);
                }

                downloadInfo = CommonApplication.ttsDownloadQueue.get(pos);
                downloadView = ttsContainer.findViewById(cityId);

            } else {

                int pos = DownloadQueueUtils.getDownloadQueuePos(cityId);
                if (pos == -1) {
                    return;
                }

                if (current != 0) {
                    CommonApplication.downloadQueue.get(pos).getCityItemInfo().setCompleteSize(current);
                    CommonApplication.downloadQueue.get(pos).getCityItemInfo().setTotalSize(total);
                }

                downloadInfo = CommonApplication.downloadQueue.get(pos);
                downloadView = downloadingMapContainer.findViewById(cityId);
            }

            // The row can be missing, for example after an unzip_done broadcast removed it, in
            // which case nothing is updated.
            if (downloadInfo != null && downloadView != null) {
                TextView statetext = downloadView.findViewById(R.id.downloading_state_text);

                TextView mapSizeTextView = downloadView.findViewById(R.id.downloading_size_text);
                mapSizeTextView.setVisibility(View.VISIBLE);

                TextView timeTextView = downloadView.findViewById(R.id.downloading_remain_time_text);
                timeTextView.setVisibility(View.VISIBLE);
                timeTextView.setText(time);

                // For example, current 1500 shows connecting, and the size text is made visible
                // but keeps its old text. Current 524288 with total 1048576 shows the sizes for
                // 512 and 1024 KB and a half-filled bar.
                if (current < 2000) {
                    statetext.setText(mContext.getString(R.string.connecting));
                } else {
                    statetext.setText(mContext.getString(R.string.downloading) + " ");
                    mapSizeTextView.setText(completeSize + "/" + totalSize);
                    ProgressBar progressBar = (ProgressBar) downloadView.findViewById(R.id.downloading_progressbar);
                    progressBar.setVisibility(View.VISIBLE);
                    // The bar uses the raw totals cast to int as its max and progress, so the fill
                    // is the ratio current/total.
                    progressBar.setMax((int) total);
                    progressBar.setProgress((int) current);
                }
            }
        }
    };


    /**
     * 在下载列表中点击地图操作之后，刷新UI
     */
    DownloadingViewClickBack mapDownloadingViewClick = new DownloadingViewClickBack() {
        @Override
        public void onClick(DownloadInfo downloadInfo, boolean isShow4GDialog) {
            // Stays true for TTS ids. A map is checked with preDownloadJudge when it is not queued
            // or when its state is default or paused, that is, when the click would start it.
            boolean bDownload = true;
            if (!DownloadMapUtils.isTTSId(downloadInfo.getCityId())) {
                DownloadInfo info = DownloadQueueUtils.getDownloadQueueById(downloadInfo.getCityId());
                if (info == null || downloadInfo.getDownloadState() == CommonConstant.DOWNLOAD_STATE_DEFAULT || downloadInfo.getDownloadState() == CommonConstant.DOWNLOAD_STATE_PAUSE) {
                    bDownload = DownloadMapUtils.preDownloadJudge(mContext);
                }
            }

            if (!bDownload) {
                return;
            }

            // Asks for confirmation only when Wi-Fi is not available and the click would start or
            // resume. The download action then runs from the dialog callback.
            if (isShow4GDialog) {
                if (!Tools.isWifiOk() && (downloadInfo.getDownloadState() == CommonConstant.DOWNLOAD_STATE_DEFAULT
                        || downloadInfo.getDownloadState() == CommonConstant.DOWNLOAD_STATE_PAUSE)) {
                    DialogShowLogic.showUse4GDialog(R.string.sUsing4G, mContext, new ClickCallBack() {
                        @Override
                        public void onCallBack(int position) {
                            clickDownloadAction(downloadInfo);

                        }
                    });
                } else {
                    clickDownloadAction(downloadInfo);
                }
            } else {
                clickDownloadAction(downloadInfo);
            }
        }

        private void clickDownloadAction(DownloadInfo downloadInfo) {
            boolean isTTS = DownloadMapUtils.isTTSId(downloadInfo.getCityId());
            // TTS clicks skip the base package check and the EventBus event and only toggle the
            // TTS task.
            if (isTTS) {
                DownloadTTSUtils.clickDownloadingView(downloadInfo);
                DownloadMapUtils.flushDownloadQueueState();
            } else {

                // 9999 为基础包，下载其它地图前需先下载基础包
                if (downloadInfo.getCityId() != CommonConstant.BASEPACKAGE_ID) {
                    // Before any map other than the base package, the base package is downloaded
                    // first. Its row is added only if it is not already shown, and this callback
                    // is passed so its clicks come back here too.
                    boolean isBasePkgDownload = DownloadMapUtils.isBasePackageDownloaded();
                    if (!isBasePkgDownload) {
                        boolean isBaseExist = DownloadMapUtils.isBaseViewExist();
                        if (!isBaseExist) {
                            DownloadMapUtils.addBasePackageView(mContext, this);
                        }
                        DownloadMapUtils.downloadBasePackage(DownloadMapUtils.getBasePacakgeDownloadInfo());
                    }
                }
                // The clicked task is toggled only after the base package has been started.
                DownloadMapUtils.clickDownloadingView(downloadInfo);


                // Posts the clicked cityId on the default EventBus so that subscribers elsewhere
                // learn of the change.
                MapDownloadEvent downloadEve = new MapDownloadEvent();
                downloadEve.setCityId(downloadInfo.getCityId());
                EventBus.getDefault().post(downloadEve);

                DownloadMapUtils.flushDownloadQueueState();
            }
        }

        @Override
        public void onLongClick(DownloadInfo downloadInfo) {
            // Long press opens a dialog whose delete, cancel and pause/start buttons are handled
            // by id below.
            SelectDownloadMapDialog dialog = new SelectDownloadMapDialog(mContext);
            dialog.showDownloadingDialog(downloadInfo, new SelectDownloadMapDialog.DelDialogCallback() {
                @Override
                public void onClickBack(int id) {
                    if (id == R.id.delete_view) {
                        // Delete removes the auto-download task first, then the row and zip
                        // package, and adds the item back to the list.
                        DownloadMapUtils.deleteAutoDownloadTask(downloadInfo.getCityId());
                        deleteDownloadView(downloadInfo);
                        dialog.dismiss();

                    } else if (id == R.id.cancel_view) {
                        dialog.dismiss();
                    } else if (id == R.id.pause_start_view) {

                        // Pause/start follows the same Wi-Fi rule as onClick, but toggles through
                        // clickDownloadingView without preDownloadJudge or the base package step.
                        if (!Tools.isWifiOk() && (downloadInfo.getDownloadState() == CommonConstant.DOWNLOAD_STATE_DEFAULT
                                || downloadInfo.getDownloadState() == CommonConstant.DOWNLOAD_STATE_PAUSE)) {
                            DialogShowLogic.showUse4GDialog(R.string.sUsing4G, mContext, new ClickCallBack() {
                                @Override
                                public void onCallBack(int position) {
                                    DownloadMapUtils.clickDownloadingView(downloadInfo);
                                }
                            });

                        } else {
                            DownloadMapUtils.clickDownloadingView(downloadInfo);
                        }
                        // Closes the selection dialog right away, even while the mobile-data
                        // dialog is still waiting for an answer.
                        dialog.dismiss();
                    }
                }
            });
        }
    };

    /**
     * Handles rows in otherDownloadContainer. A long press does nothing.
     */
    DownloadingViewClickBack otherApkDownloadClick = new DownloadingViewClickBack() {
        @Override
        public void onClick(DownloadInfo downloadInfo, boolean bPop4GDialog) {
            // 跳转到来自APP

            AppJumpInfoBean infoBean = new AppJumpInfoBean();
            infoBean.setAction("click_map_download_jump");
            infoBean.setClickJumpMapId(downloadInfo.getCityId());

            // Sends the jump action and this row's map id to the app named by the task's
            // fromPackageName.
            SwitchAppUtils.jump2OtherAppWithContent(mContext, downloadInfo.getFromPackageName(), infoBean);
        }

        @Override
        public void onLongClick(DownloadInfo downloadInfo) {
        }
    };


    /**
     * 删除地图或者TTS
     *
     * @param downloadInfo 下载任务
     */
    private void deleteDownloadView(DownloadInfo downloadInfo) {
        // 删除地图zip包
        if (!downloadInfo.isTTS()) {
            // Map tasks, including the base package, lose their row and their zip package.
            DownloadMapUtils.deleteDownloadingView(downloadInfo);
            DownloadMapUtils.deleteZipPackage(downloadInfo);

            // 基础包不加入城市列表
            if (downloadInfo.getCityId() != CommonConstant.BASEPACKAGE_ID) {
                // addCityItem reports whether the list changed, and the adapter is refreshed only
                // then.
                boolean isFlush = DownloadMapUtils.addCityItem(downloadInfo);
                if (isFlush) {
                    cityListViewAdapter.notifyDataSetChanged();
                }

                // Tells MapUpdateLogic listeners that data was deleted. No cityId is set on this
                // event.
                MapDownloadEvent downloadEve = new MapDownloadEvent();
                downloadEve.setDeleteData(true);
                MapUpdateLogic.getInstance().notification(downloadEve);
            }
        } else {
            // TTS tasks go back into the list through addTTSItemInfo, and the adapter is always
            // refreshed.
            DownloadTTSUtils.deleteDownloadingView(downloadInfo);
            DownloadTTSUtils.addTTSItemInfo(mContext, downloadInfo.getCityId());
            cityListViewAdapter.notifyDataSetChanged();
        }
    }

    MapUpdateLogic.MapUpdateListener mapUpdateListener = new MapUpdateLogic.MapUpdateListener() {
        @Override
        public void mapUpdate(MapDownloadEvent event) {
            int mapId = event.getCityId();
            // 删除
            if (event.isDeleteData()) {
                // Only a map that is still in downloadQueue is deleted. An unknown id is ignored.
                DownloadInfo delDownload = DownloadQueueUtils.getDownloadQueueById(event.getCityId());
                if (delDownload != null) {
                    deleteDownloadView(delDownload);
                }
            } else if (event.isExistDownload()) {
                // 已在下载队列中，按点击处理
                DownloadInfo info = DownloadQueueUtils.getDownloadQueueById(mapId);
                mapDownloadingViewClick.onClick(info, false);

            } else if (!event.isPauseAll()) {
                // Any other event that is not a pause-all is handled as a new click through
                // getClickInfo, which adds a row and may start the download.
                getClickInfo(event.getCityId());
            }
        }
    };

    class DownloadMapReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // Falls back to -10 when the broadcast has no cityId extra.
                int cityId = intent.getIntExtra("cityId", -10);

                switch (action) {
                    // The container is chosen by whether the id is a TTS id. The row is removed
                    // without refreshing the list.
                    case "unzip_done": //解压完成，刷新列表
                        if (DownloadMapUtils.isTTSId(cityId)) {
                            View view = ttsContainer.findViewById(cityId);
                            if (view != null) {
                                ttsContainer.removeView(view);
                            }
                        } else {
                            View view = downloadingMapContainer.findViewById(cityId);
                            if (view != null) {
                                downloadingMapContainer.removeView(view);
                            }
                        }

                        break;
                }
            }
        }
    }

    /**
     * 列表滑动隐藏软键盘
     */
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveY = ev.getY();
                    float dis = moveY - downY;
                    // Hides the keyboard once the finger has moved more than 2 dp, converted to
                    // pixels by Tools.dp2Px, up or down from where it went down.
                    if (Math.abs(dis) > Tools.dp2Px(mContext, 2.0f)) {
                        Tools.hideKeyBoard(mContext);
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            // Returning false leaves the event to the list, so scrolling and clicks still work.
            return false;

        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the static references so that nothing outside keeps reaching the containers of a
        // destroyed view.
        CommonApplication.mapDownloadingContainer = null;
        CommonApplication.ttsDownloadingContainer = null;

        // Pairs with registerReceiver in initReceiver, on the same context.
        mContext.unregisterReceiver(receiver);

        // Removes both listeners added during onCreateView, so later callbacks do not touch this
        // fragment's views.
        DownloadLogic.getInstance().removeListener(downloadingListener);
        MapUpdateLogic.getInstance().removeMapUpdateListener(mapUpdateListener);
    }

}
