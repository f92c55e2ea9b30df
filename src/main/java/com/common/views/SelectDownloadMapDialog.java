/*
 * Shows a full-width bottom sheet of actions for one offline map, city or voice package. The two
 * show methods decide which action rows are visible from the item's id, from whether the download
 * queue holds an entry for that id, and from that entry's state. A tap on any action row goes back
 * to the caller through DelDialogCallback with the tapped view's id. Visibility changes stay on
 * this instance: rows that a call does not touch keep what the layout or an earlier call set them
 * to.
 */
package com.common.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.beans.DownloadInfo;
import com.common.download.DownloadMapUtils;
import com.common.download.DownloadQueueUtils;
import com.common.utils.CommonConstant;

public class SelectDownloadMapDialog extends Dialog implements View.OnClickListener {
    private View buyView,updateView,deleteView;
    private View switchStorage;
    private TextView titleTv,countryTitle;
    private View pauseStartView,cancelDownloadView;
    private View navView,tourView,cancelView,viewMap;
    private ImageView countryFlag;
    private TextView pauseStartTextView;
    private TextView updateTextView;
    private TextView cancelText;
    private TextView downloadTipsView;
    private Context mContext;
    private DelDialogCallback delCallback;

    /**
     * The context must be an Activity, because init casts it to get the WindowManager; an
     * application or service context throws ClassCastException.
     */
    public SelectDownloadMapDialog(Context context){
        super(context, com.common.utils.R.style.customDialog);
        mContext=context;
        init(context);
    }

    public void init(Context context){
        View mContentView = LayoutInflater.from(context).inflate(com.common.utils.R.layout.select_download_map_layout,null);
        countryTitle=(TextView)mContentView.findViewById(com.common.utils.R.id.country_title);
        Window window =getWindow();

        // Bottom gravity, zero decor padding and a width equal to the display width make the
        // dialog a sheet across the bottom of the screen.
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0,0,0,0);

        window.setWindowAnimations(com.common.utils.R.style.dialogAnim);

        WindowManager m = ((Activity)context).getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // The display width is read once, at construction, and nothing in this class sets the
        // window width again afterward.
        p.width = d.getWidth();
        getWindow().setAttributes(p);
        setContentView(mContentView);

        // Only the action rows get this class as click listener. The titles, the flag, the tips
        // text and switchStorage get none, so they never reach the callback.
        titleTv=(TextView)mContentView.findViewById(com.common.utils.R.id.title_tv);
        tourView=mContentView.findViewById(com.common.utils.R.id.tour_view);
        tourView.setOnClickListener(this);

        navView=mContentView.findViewById(com.common.utils.R.id.nav_view);
        navView.setOnClickListener(this);

        cancelView=mContentView.findViewById(com.common.utils.R.id.cancel_view);
        cancelView.setOnClickListener(this);
        cancelText=(TextView)mContentView.findViewById(com.common.utils.R.id.cancel_text);


        buyView=mContentView.findViewById(com.common.utils.R.id.buy_view);
        viewMap=mContentView.findViewById(com.common.utils.R.id.view_map);

        updateView=mContentView.findViewById(com.common.utils.R.id.update_view);
        updateTextView=(TextView)mContentView.findViewById(com.common.utils.R.id.update_textview);
        deleteView=mContentView.findViewById(com.common.utils.R.id.delete_view);
        deleteView.setOnClickListener(this);
        buyView.setOnClickListener(this);
        updateView.setOnClickListener(this);
        viewMap.setOnClickListener(this);
        pauseStartView=mContentView.findViewById(com.common.utils.R.id.pause_start_view);
        cancelDownloadView=mContentView.findViewById(com.common.utils.R.id.cancel_download_view);
        pauseStartView.setOnClickListener(this);
        cancelDownloadView.setOnClickListener(this);
        pauseStartTextView=(TextView)mContentView.findViewById(com.common.utils.R.id.pause_start_textview);
        downloadTipsView=(TextView)mContentView.findViewById(com.common.utils.R.id.download_tips_view);
        switchStorage=mContentView.findViewById(com.common.utils.R.id.switch_storage);
        countryFlag=(ImageView)mContentView.findViewById(com.common.utils.R.id.country_flag);

    }


    /**
     * Fills in and shows the dialog for an item already on the device. The callback is replaced on
     * each call, so only the most recent caller gets clicks.
     */
    public void showDownloadedDialog(DownloadInfo downloadInfo,DelDialogCallback callback){
        this.delCallback=callback;
        titleTv.setText(downloadInfo.getCityItemInfo().getTitle());
        downloadTipsView.setVisibility(View.GONE);
        // Ids that isTTSId accepts only offer delete; country title, flag, queue state and
        // view-map are all skipped for them.
        if (DownloadMapUtils.isTTSId(downloadInfo.getCityId())){
            updateView.setVisibility(View.GONE);
            deleteView.setVisibility(View.VISIBLE);
            tourView.setVisibility(View.GONE);
            navView.setVisibility(View.GONE);
            buyView.setVisibility(View.GONE);
        }else {
            // The "" + prefix turns the title into a String before comparing, so a null title
            // becomes "null". The country line appears only when its name differs from the city
            // title, which avoids showing the same text twice for a country-level package.
            if (!downloadInfo.getCountryName().equals(""+downloadInfo.getCityItemInfo().getTitle())){
                countryTitle.setVisibility(View.VISIBLE);
                countryTitle.setText(downloadInfo.getCountryName());
            }
            if(countryFlag != null && downloadInfo != null){
                DownloadMapUtils.addCountryIcon(mContext, countryFlag, DownloadMapUtils.getCountryIcon(downloadInfo));
            }
            // The queue entry, not the passed-in downloadInfo, supplies the live download state
            // and whether the job is an update.
            boolean downloadQueueExist = DownloadQueueUtils.isDownloadQueueExist(downloadInfo.getCityId());
                if (downloadQueueExist){
                    DownloadInfo info = DownloadQueueUtils.getDownloadQueueById(downloadInfo.getCityId());
                    // While an update is queued, the update row is hidden so that a second update
                    // cannot be started, and the cancel row is worded as cancelling the update.
                    if (info.isUpdateMap()){
                        updateView.setVisibility(View.GONE);
                        cancelText.setText(mContext.getString(com.common.utils.R.string.sCancelUpdate));
                    }else{
                        cancelText.setText(mContext.getString(com.common.utils.R.string.sCancelDownload));
                    }
                    pauseStartView.setVisibility(View.VISIBLE);
                    // Error and network-pause states hide pause/continue, because there is nothing
                    // to pause. Downloading or waiting offers pause, paused offers continue, and
                    // any other state hides the row. Each label is switched between update and
                    // download wording.
                    switch(info.getDownloadState()){
                        case CommonConstant.DOWNLOAD_STATE_ERROR:
                        case CommonConstant.DOWNLOAD_STATE_NET_ERROR_WAITTING_PAUSE:
                        case CommonConstant.DOWNLOAD_STATE_NET_ERROR_LOADING_PAUSE:
                            pauseStartView.setVisibility(View.GONE);
                            break;
                        case CommonConstant.DOWNLOAD_STATE_DOWNLOADING:
                        case CommonConstant.DOWNLOAD_STATE_WAITING:
                            if (info.isUpdateMap()){
                                pauseStartTextView.setText(mContext.getString(com.common.utils.R.string.sPauseUpdate));
                            }else{
                                pauseStartTextView.setText(mContext.getString(com.common.utils.R.string.sPauseDownload));
                            }
                            break;
                        case CommonConstant.DOWNLOAD_STATE_PAUSE:
                            if (info.isUpdateMap()){
                                pauseStartTextView.setText(mContext.getString(com.common.utils.R.string.sContinueUpdate));
                            }else{
                                pauseStartTextView.setText(mContext.getString(com.common.utils.R.string.sContinueDownload));
                            }
                            break;
                        default:
                            pauseStartView.setVisibility(View.GONE);
                            break;
                    }
                    cancelDownloadView.setVisibility(View.VISIBLE);
                    tourView.setVisibility(View.GONE);
                    navView.setVisibility(View.GONE);
                }else{
                    // With no queue entry, the update row is offered only when isNewVersion is
                    // false; delete and buy are always shown in this branch.
                    if (!downloadInfo.isNewVersion()){
                        updateView.setVisibility(View.VISIBLE);
                    }
                    deleteView.setVisibility(View.VISIBLE);
                    buyView.setVisibility(View.VISIBLE);
                }

                // View-map is shown for every non-TTS item, whether or not it is queued.
                viewMap.setVisibility(View.VISIBLE);
            }

            // show() runs after all visibility and text changes, so the sheet never appears half
            // configured.
            show();
        }

    /**
     * Same flow as showDownloadedDialog for an item still downloading. View-map is always hidden,
     * delete is shown for every id, and the pause/continue labels use only download wording. The
     * update row and the cancel-download row are not touched here.
     */
    public void showDownloadingDialog(DownloadInfo downloadInfo,DelDialogCallback callback){
        this.delCallback=callback;
        titleTv.setText(downloadInfo.getCityItemInfo().getTitle());
        downloadTipsView.setVisibility(View.GONE);
        viewMap.setVisibility(View.GONE);
        if (DownloadMapUtils.isTTSId(downloadInfo.getCityId())){
            updateView.setVisibility(View.GONE);
            deleteView.setVisibility(View.VISIBLE);
            tourView.setVisibility(View.GONE);
            navView.setVisibility(View.GONE);
            buyView.setVisibility(View.GONE);
        }else {

            if(countryFlag != null && downloadInfo != null){
                DownloadMapUtils.addCountryIcon(mContext, countryFlag, DownloadMapUtils.getCountryIcon(downloadInfo));
            }
            deleteView.setVisibility(View.VISIBLE);
            // The base package hides the flag and skips the country line. For example, an id equal
            // to BASEPACKAGE_ID still gets the flag loaded above, and then the flag is hidden.
            if (downloadInfo.getCityId()== CommonConstant.BASEPACKAGE_ID){
                countryFlag.setVisibility(View.GONE);
            }else {
                if (!downloadInfo.getCountryName().equals(""+downloadInfo.getCityItemInfo().getTitle())){
                    countryTitle.setVisibility(View.VISIBLE);
                    countryTitle.setText(downloadInfo.getCountryName());
                }
            }
            boolean downloadQueueExist = DownloadQueueUtils.isDownloadQueueExist(downloadInfo.getCityId());

            // Without a queue entry, the pause, tour and nav rows keep whatever visibility they
            // already had.
            if (downloadQueueExist){
                DownloadInfo info = DownloadQueueUtils.getDownloadQueueById(downloadInfo.getCityId());
                pauseStartView.setVisibility(View.VISIBLE);
                switch(info.getDownloadState()){
                    case CommonConstant.DOWNLOAD_STATE_ERROR:
                    case CommonConstant.DOWNLOAD_STATE_NET_ERROR_WAITTING_PAUSE:
                    case CommonConstant.DOWNLOAD_STATE_NET_ERROR_LOADING_PAUSE:
                        pauseStartView.setVisibility(View.GONE);
                        break;
                    case CommonConstant.DOWNLOAD_STATE_DOWNLOADING:
                    case CommonConstant.DOWNLOAD_STATE_WAITING:
                        pauseStartTextView.setText(mContext.getString(com.common.utils.R.string.sPauseDownload));
                        break;
                    case CommonConstant.DOWNLOAD_STATE_PAUSE:
                        pauseStartTextView.setText(mContext.getString(com.common.utils.R.string.sContinueDownload));
                        break;
                    default:
                        pauseStartView.setVisibility(View.GONE);
                        break;
                }
                tourView.setVisibility(View.GONE);
                navView.setVisibility(View.GONE);
            }

        }

        show();
    }



    /**
     * type is the id of the tapped view, such as R.id.delete_view, so implementations switch on
     * layout ids.
     */
    public interface DelDialogCallback {
        void onClickBack(int type);
    }

    /**
     * Clicks are dropped when no show method has set a callback. The dialog does not dismiss
     * itself here, so the callback must call dismiss when it is done.
     */
    public void onClick(View v) {
        if (delCallback != null){
            delCallback.onClickBack(v.getId());
        }

    }

}
