/*
 * Manages the app's dialogs through static fields that hold one reference per kind of dialog, and
 * a new show replaces that reference. A shared Handler runs delayed runnables: the exit dialog
 * closes itself after 5 seconds, and the avoid question answers "yes" by itself after 10 seconds
 * unless a button press cancels that timer. Answers to the avoid question go to
 * CTopWnd.AnswerAvoidHW through the application's zorroHandler. The GPS dialog appears only when
 * GPS is off. Either choice runs the version and map-update checks, and the first choice also
 * opens the location settings.
 */
package com.synoria.map.logics;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.synoria.CTopWnd;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.views.ShowGpsDialog;
import com.dorlanor.R;

public class DialogShowLogic {

    /**
     * The generic progress dialog used by showDialog, dimissDialog and isDialogShowing.
     */
    public static ProgressDialog dialog = null;

    private static ProgressDialog loadPoiDataDialog = null;
    private static AlertDialog exitDialog;
    private static AlertDialog deleteMapDialog;
    private static AlertDialog askAvoidDialog;
    private static AlertDialog user4GDialog;


    /**
     * A Handler made without a Looper binds to the thread that first loads this class, so that
     * thread must have a looper. Its handleMessage does nothing; the handler only schedules the
     * auto-dismiss runnables.
     */
    static Handler handler = new Handler() {
        public void handleMessage(Message msg) {

        }
    };
    /**
     * Returns early for a finishing Activity, since a window cannot be shown for it. Any dialog
     * still showing is dismissed before its replacement appears. Exceptions are swallowed, so
     * callers never see a failed show.
     */
    public static void showDialog(Context context, String mesg,boolean isCancel){
        try {
            if(context instanceof Activity && ((Activity) context).isFinishing())
                return;
            if(dialog!=null && dialog.isShowing()){
                dialog.dismiss();
            }
            dialog = new ProgressDialog(context);
            dialog.setMessage(mesg);
            dialog.setCancelable(isCancel);
            dialog.show();
        }catch (Exception ex){

        }
    }
    public static void showLoadPoiDialog(Context context, String mesg) {

        // Unlike showDialog, a load dialog that is already showing is kept and the new message is
        // ignored.
        if (loadPoiDataDialog == null || !loadPoiDataDialog.isShowing()) {
            loadPoiDataDialog = new ProgressDialog(context);
            loadPoiDataDialog.setMessage(mesg);
            loadPoiDataDialog.show();
        }
    }
    public static void dimissLoadPoiDialog(){
        // The reference is cleared so the next show builds a fresh dialog.
        if(loadPoiDataDialog != null) {
            loadPoiDataDialog.dismiss();
            loadPoiDataDialog = null;
        }
    }
    public static void dimissDialog() {
        try {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }catch (Exception ex){

        }
    }
    /**
     * The pending timer is removed before the dismissal runs right away, so it cannot fire later
     * against a newer exit dialog.
     */
    public static void dimissExitDialog() {
        handler.removeCallbacks(dimissExitDialogRunnable);
        dimissExitDialogRunnable.run();
    }
    public static void showGpsDialog(final Context context) {
        // Nothing happens while a GPS dialog is already showing or while GPS is enabled.
        if (SynoriaApplication.showGpsDialog == null || !SynoriaApplication.showGpsDialog.isShowing()) {
            boolean bStatus = Tools.isGpsEnable();
            if (!bStatus) {

                SynoriaApplication.showGpsDialog = new ShowGpsDialog(context, new ClickCallBack() {
                    public void onCallBack(int pos) {

                        // Both branches do the same follow-up work. The version and map checks run
                        // once, guarded by the application flag isCheckVersion. The package id is
                        // then fetched only when positioning has succeeded and isCheckNewVersion
                        // returns true. Only position 0 also opens the settings.
                        if (pos == 0) {
                            if (SynoriaApplication.isCheckVersion) {
                                Tools.checkNewVersion((Activity)context);
                                SynoriaApplication.isCheckVersion = false;
                                Tools.checkMapUpdate(context);
                            }
                            boolean isNewer = Tools.isCheckNewVersion(context);
                            if (SynoriaApplication.isPositionSuccess) {
                                if (isNewer) {
                                    Tools.GetCurrentGPSPackageId();
                                }
                            }

                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // NEW_TASK is needed because the intent is started from the
                            // application context, not from an Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                SynoriaApplication.getInstance().startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // If the device has no location-settings screen, the general
                                // settings screen is opened instead.
                                intent.setAction(android.provider.Settings.ACTION_SETTINGS);
                                SynoriaApplication.getInstance().startActivity(intent);

                            }
                            SynoriaApplication.showGpsDialog.dismiss();
                            SynoriaApplication.showGpsDialog = null;
                        } else {
                            SynoriaApplication.showGpsDialog.dismiss();
                            SynoriaApplication.showGpsDialog = null;
                            if (SynoriaApplication.isCheckVersion) {
                                Tools.checkNewVersion((Activity)context);
                                SynoriaApplication.isCheckVersion = false;
                                Tools.checkMapUpdate(context);
                            }
                            boolean isNewer = Tools.isCheckNewVersion(context);
                            if (SynoriaApplication.isPositionSuccess) {
                                if (isNewer) {
                                    Tools.GetCurrentGPSPackageId();
                                }
                            }
                        }
                    }
                });
                SynoriaApplication.showGpsDialog.show();
            }
        }
    }
    /**
     * The id parameter is a string resource for the message.
     */
    public static void showExitDialog(final int id, final Context context, final ClickCallBack callback) {
        exitDialog = new AlertDialog.Builder(context)
                .setMessage(id)
                .setPositiveButton(context.getString(R.string.sYes), new DialogInterface.OnClickListener() {
                    // Inside this listener, id is the clicked button's value and shadows the
                    // resource id parameter, so the callback receives
                    // DialogInterface.BUTTON_POSITIVE (-1). The timer is cancelled first so the
                    // auto-dismiss cannot act after the user has answered.
                    public void onClick(DialogInterface dialog, int id) {
                        handler.removeCallbacks(dimissExitDialogRunnable);
                        if(callback != null) {
                            callback.onCallBack(id);
                        }
                        SynoriaApplication.isMobileDownload = true;
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(context.getString(R.string.sNo), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        handler.removeCallbacks(dimissExitDialogRunnable);

                    }
                }).create();
        exitDialog.show();
        // If the user does not answer within 5000 ms, the runnable closes the dialog.
        handler.postDelayed(dimissExitDialogRunnable, 5000);
    }
    public static void showDeleteMapDialog(Context mContext, final ClickCallBack callBack) {

        deleteMapDialog = new AlertDialog.Builder(mContext)
                .setMessage(R.string.sMapDeletedTip)
                .setPositiveButton(mContext.getText(R.string.sConfirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callBack != null) {
                            // The callback always receives 0 for this single confirm button.
                            callBack.onCallBack(0);
                        }
                        deleteMapDialog.dismiss();
                    }
                }).create();
        deleteMapDialog.show();
    }
    /**
     * Has the same buttons and the same shadowed button id as showExitDialog but posts no timer.
     * Its button handlers still remove any pending exit-dialog timer.
     */
    public static void showUse4GDialog(final int id, final Context context, final ClickCallBack callback){
        user4GDialog = new AlertDialog.Builder(context)
                .setMessage(id)
                .setPositiveButton(context.getString(R.string.sYes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        handler.removeCallbacks(dimissExitDialogRunnable);
                        if(callback != null) {
                            callback.onCallBack(id);
                        }
                        SynoriaApplication.isMobileDownload = true;
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(context.getString(R.string.sNo), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        handler.removeCallbacks(dimissExitDialogRunnable);
                    }
                }).create();
        user4GDialog.show();
    }
    /**
     * This is the timeout path for the avoid question. It closes the dialog and answers "yes",
     * exactly as pressing OK would.
     */
    private static Runnable dimissDialogRunnable = new Runnable() {

        @Override
        public void run() {
            dimissAskAvoidDialog();
            SynoriaApplication.zorroHandler.post(new Runnable() {

                @Override
                public void run() {
                    CTopWnd.AnswerAvoidHW(true);
                }
            });
        }
    };
    private static Runnable dimissExitDialogRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                // The isShowing check skips a dialog that has already been closed. Exceptions are
                // swallowed, for example when its window has already gone.
                if (exitDialog != null && exitDialog.isShowing()) {
                    exitDialog.dismiss();
                    exitDialog = null;
                }
            }catch (Exception ex){

            }
        }
    };
    public static void showAskAvoidDialog(Context context, String title, String msg) {

        // The title parameter is not used; the title is fixed.
        askAvoidDialog = new AlertDialog.Builder(context)
                .setTitle("synoria")
                .setMessage(msg)

                .setPositiveButton(R.string.sOK, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SynoriaApplication.zorroHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                CTopWnd.AnswerAvoidHW(true);
                            }
                        });
                        // Cancelling the timer ensures an automatic "yes" never follows a manual
                        // answer.
                        handler.removeCallbacks(dimissDialogRunnable);
                    }
                })
                .setNegativeButton(R.string.sCancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SynoriaApplication.zorroHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                CTopWnd.AnswerAvoidHW(false);
                            }
                        });
                        handler.removeCallbacks(dimissDialogRunnable);
                    }
                }).create();
        askAvoidDialog.show();
        // Without an answer, the runnable closes the dialog after 10000 ms and answers "yes".
        handler.postDelayed(dimissDialogRunnable, 10000);
    }
    public static void dimissAskAvoidDialog() {
        if (askAvoidDialog != null && askAvoidDialog.isShowing()) {
            askAvoidDialog.dismiss();
            askAvoidDialog = null;
        }
    }
    /**
     * Reports only the generic progress dialog, not the other dialog kinds.
     */
    public static boolean isDialogShowing(){
        return dialog!=null && dialog.isShowing();
    }
}
