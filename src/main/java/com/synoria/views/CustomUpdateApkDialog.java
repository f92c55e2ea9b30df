/*
 * Shows a confirmation dialog in one of three modes: an app update, a new map, or an expired
 * navigation licence. The constructor builds the views with the app-update defaults.
 * showUpdateNote or showMapExpiredDialog then switch the mode by setting a flag, and onClick reads
 * that flag. In app-update mode the "now" button starts download(), which fetches the APK from
 * VersionDef.NEW_APK_URL into a temp file and shows a progress notification with id 101. When the
 * download finishes, that notification is cancelled, the package installer is opened, and the
 * result is reported through the updateDialogCallBack.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.download.DownloadMapUtils;
import com.synoria.map.MapActivity;
import com.synoria.map.SplashActivity;
import com.synoria.map.Utils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.worldlist.MapDownloadActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorlanor.R;

import java.io.File;

public class CustomUpdateApkDialog extends Dialog implements View.OnClickListener {

    private TextView updateTitle;
    private TextView updateContent;
    private TextView updateNote;
    private TextView updateBtn;
    private TextView cancelBtn;
    private Context mContext;
    private View view;
    /**
     * Set by showUpdateNote; when both this and isMapExpired are false, the "now" button downloads
     * the APK.
     */
    private boolean isUploadMap =false;
    /**
     * Set by showMapExpiredDialog; onClick tests it before isUploadMap, so expired mode wins if
     * both are set.
     */
    private boolean isMapExpired=false;
    /**
     * Receives success or cancel; the download callbacks check it for null before calling it.
     */
    private SplashActivity.updateDialogCallBack callBack;

    /**
     * initView runs here, so every view field exists before any show method is called; the context
     * must be an Activity because initView casts it.
     */
    public CustomUpdateApkDialog(Context context,SplashActivity.updateDialogCallBack callBack) {
        super(context, R.style.customDialog);
        this.mContext = context;
        this.callBack=callBack;
        initView();
    }

    /**
     * Switches to map-update mode; the info text replaces the APK update text that initView put in
     * updateContent and makes it visible.
     */
    public void showUpdateNote(String info)
    {
        updateNote.setText(mContext.getString(R.string.sUpdateMapTip));
        updateTitle.setText(mContext.getString(R.string.sNewMapAvailable));
        updateBtn.setText(mContext.getString(R.string.sCheckNow));
        updateContent.setText(info);
        updateNote.setVisibility(View.VISIBLE);
        updateContent.setVisibility(View.VISIBLE);
        isUploadMap=true;
    }

    /**
     * Reuses the two buttons as buy-now and buy-later, and shows the blue divider that initView
     * hid.
     */
    public void showMapExpiredDialog()
    {
        isMapExpired=true;
        updateTitle.setVisibility(View.GONE);
        updateNote.setVisibility(View.GONE);
        updateContent.setText(R.string.sNavigationExpireTip);
        updateContent.setVisibility(View.VISIBLE);
        updateBtn.setText(R.string.sBuyNow);
        cancelBtn.setText(R.string.sBuyLater);
        view.findViewById(com.synoria.buz.R.id.blue_divider).setVisibility(View.VISIBLE);
    }

    /**
     * Reapplies the same padding, animation and full-screen width that initView sets; if anything
     * throws, such as the Activity cast, the exception is ignored and the window keeps its
     * previous settings.
     */
    public void setWindow(Context context)
    {
        try {
            Window window = getWindow();
            // Padding is in pixels, so the content sits 100 px inside each side of the full-width
            // window.
            window.getDecorView().setPadding(100, 0, 100, 0);
            //设置窗体弹出动画
            window.setWindowAnimations(R.style.dialogAnim);
            //获取窗体管理器
            WindowManager m = ((Activity)context).getWindowManager();

            Display d = m.getDefaultDisplay();  //为获取屏幕宽、高

            //获取当前窗体布局参数对象
            WindowManager.LayoutParams p = getWindow().getAttributes();

            //设置宽度
            p.width = d.getWidth();    //宽度设置为屏幕

            //设置该窗体布局参数
            getWindow().setAttributes(p);
        }catch (Exception e)
        {

        }
    }


    /**
     * Returns "" when there is no version info or its update list is empty. Otherwise it maps the
     * language setting to a code and returns the text of the matching entry.
     */
    public String getUpdateString() {
        String ret = "";
        if (CommonApplication.apkVersionInfo != null) {
            if (CommonApplication.apkVersionInfo.getUpdateInfos().size() == 0) {
                return ret;
            }
            // The setting index is mapped as 0 to CN, 1 to EN and 2 to FR; any other value falls
            // back to EN.
            int nLanOptionPos = SettingUtil.getInstance().getLanguage();
            String language = "";
            switch (nLanOptionPos) {
                case 0:// 中文
                    language = "CN";
                    break;
                case 1:// 英文
                    language = "EN";
                    break;
                case 2:
                    language = "FR";
                    break;

                default:
                    language = "EN";
                    break;
            }


            // The loop does not stop at the first match, so if several entries share a language
            // the last one wins; with no match the result stays "". Example: setting 2 with
            // entries [EN, FR] returns the FR text.
            for (int i = 0; i < CommonApplication.apkVersionInfo.getUpdateInfos().size(); i++) {
                if (CommonApplication.apkVersionInfo.getUpdateInfos().get(i).getLanType().equals(language)) {

                    ret = CommonApplication.apkVersionInfo.getUpdateInfos().get(i).getUpdateInfo();
                }
            }
        }

        return ret;

    }

    /**
     * Inflates the layout and hides the divider, note and content by default. In app-update mode
     * the update text is set but stays hidden unless a show method makes the content visible.
     */
    private void initView() {
        view = LayoutInflater.from(mContext).inflate(com.synoria.buz.R.layout.dialog_update, null);
        updateTitle = (TextView) view.findViewById(com.synoria.buz.R.id.update_title);
        updateContent = (TextView) view.findViewById(R.id.update_content);
        updateNote=(TextView)view.findViewById(com.synoria.buz.R.id.update_note);

        view.findViewById(com.synoria.buz.R.id.blue_divider).setVisibility(View.GONE);
        updateNote.setVisibility(View.GONE);
        updateContent.setVisibility(View.GONE);

        if(CommonApplication.apkVersionInfo!=null) {
            String updateString = getUpdateString();
            updateContent.setText(updateString);
            int versionCode = Tools.getVersionCode();
            // The update notice is shown only when the installed version code is lower than the
            // server's APK version, for example 41 against 42.
            if (versionCode < CommonApplication.apkVersionInfo.getApkVersion()) {
                view.findViewById(com.synoria.buz.R.id.update_notice).setVisibility(View.VISIBLE);
            }
        }
        updateBtn = (TextView) view.findViewById(com.synoria.buz.R.id.update_now);
        updateBtn.setOnClickListener(this);
        cancelBtn = (TextView) view.findViewById(com.synoria.buz.R.id.update_later);
        cancelBtn.setOnClickListener(this);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(100, 0, 100, 0);
        //设置窗体弹出动画
        window.setWindowAnimations(R.style.dialogAnim);
        //获取窗体管理器
        WindowManager m = ((Activity)mContext).getWindowManager();

        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高

        //获取当前窗体布局参数对象
        WindowManager.LayoutParams p = getWindow().getAttributes();

        //设置宽度
        p.width = d.getWidth();    //宽度设置为屏幕

        //设置该窗体布局参数
        getWindow().setAttributes(p);
        // The window attributes are set before the content view is attached.
        setContentView(view);
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the dialog. In expired mode they only report success or cancel to the
        // callback; otherwise "now" opens the map download screen or starts the APK download.
        switch (v.getId()) {
            case com.synoria.buz.R.id.update_now:
                if(isMapExpired)
                {
                    callBack.success();
                    dismiss();
                    // This break leaves the switch, so the map and APK branches below never run in
                    // expired mode.
                    break;
                }
                if(isUploadMap) {
                    Intent jumpMapPage = new Intent();
                    jumpMapPage.setClass(mContext, MapDownloadActivity.class);
                    // MapDownloadActivity receives currentItem set to 1.
                    jumpMapPage.putExtra("currentItem",1);
                    mContext.startActivity(jumpMapPage);
                }else {
                    Tools.GetCurrentGPSPackageId();
                    download();
                }
                // The dialog is dismissed right after download() starts; the download callbacks
                // keep running and still use mContext and the notification fields.
                dismiss();
                break;

            case com.synoria.buz.R.id.update_later:
                if(isMapExpired)
                {
                    callBack.cancel();
                    dismiss();
                    break;
                }
                Tools.GetCurrentGPSPackageId();
                dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * These notification fields are null until the download's onStart calls
     * showUpdateApkNotification. onLoading then updates view_custom and reposts notify.
     */
    NotificationManager manager;
    NotificationCompat.Builder mBuilder;
    RemoteViews view_custom;
    Notification notify;

    /**
     * Posts notification 101 with a custom layout whose progress bar is indeterminate at first
     * (max 100, progress 50). onLoading makes it determinate, and onSuccess and onFailure cancel
     * the same id.
     */
    public void showUpdateApkNotification()
    {
        manager = ( NotificationManager )mContext. getSystemService(Context. NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(mContext);
        view_custom = new RemoteViews(mContext.getPackageName(), R.layout.tts_notification_layout);
        view_custom.setImageViewResource(R.id.city_icon, com.synoria.buz.R.drawable.icon);
        view_custom.setTextViewText(R.id.city_name, mContext.getString(R.string.sUpdating));
        view_custom.setProgressBar(R.id.progressbar, 100, 50,
                true);
        view_custom.setViewVisibility(R.id.city_down, View.GONE);
        mBuilder = new NotificationCompat.Builder(mContext);
        mBuilder.setContent(view_custom)
                .setContentIntent(getDefalutIntent(mContext)).setWhen(0)
                .setTicker("apk "+ mContext.getString(R.string.sUpdating))// 设置在status bar上显示的提示文字
                .setSmallIcon(com.synoria.buz.R.drawable.icon);

        notify = mBuilder.build();
        // Setting contentView directly after build makes the posted notification use view_custom,
        // the same RemoteViews object that onLoading changes later.
        notify.contentView = view_custom;
        manager.notify(101, notify); // 发动通知去
    }

    /**
     * Tapping the notification opens MapActivity as a launcher-style MAIN intent. NEW_TASK is
     * needed because the intent is started from outside an activity. With request code 0 and
     * FLAG_UPDATE_CURRENT, any existing matching PendingIntent is reused and its extras are
     * replaced.
     */
    public PendingIntent getDefalutIntent(Context mContext) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(mContext, MapActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return PendingIntent.getActivity(mContext,	0 /* no requestCode */, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Downloads the new APK asynchronously through xUtils. The callbacks drive the notification,
     * then hand the file to the installer and report the result to callBack.
     */
    public void download()
    {
        HttpUtils http = new HttpUtils();
        String url = VersionDef.NEW_APK_URL;
        final String unZipTempPath= Utils.getUnZipTempPath();
        // The name is appended directly, so the temp path must already end with a separator.
        final  String fileName=unZipTempPath+"Update.apk";
        File file =new File(fileName);
        // Any earlier Update.apk is deleted first, so the download starts with no old file at that
        // path.
        if(file.exists())
        {
            file.delete();
        }
        http.download(url,fileName, true, false,new RequestCallBack<File>() {
            @Override
            public void onStart() {
                showUpdateApkNotification();
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // The progress notification is removed before the installer opens.
                Tools.cancelNotification(101,mContext);
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // A file URI with the package-archive MIME type asks the system installer to
                    // open the APK; if startActivity throws, the callback gets cancel instead of
                    // success.
                    i.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
                    mContext.startActivity(i);
                    dismiss();
                    if(callBack!=null)
                        callBack.success();
                }catch (Exception e)
                {
                    if(callBack!=null)
                        callBack.cancel();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Tools.cancelNotification(101,mContext);
                if(callBack!=null)
                    callBack.cancel();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Both sizes are formatted by DownloadMapUtils.kb2Mb for the "done/total" label.
                String total_size= DownloadMapUtils.kb2Mb(total);
                String download_size= DownloadMapUtils.kb2Mb(current);
                view_custom.setTextViewText(R.id.download_message, download_size+"/"+total_size);
                // The longs are cast to int for the progress bar, so only their ratio matters.
                // Example: total 20,000,000 and current 5,000,000 fill 25 percent. Values above
                // Integer.MAX_VALUE overflow.
                view_custom.setProgressBar(R.id.progressbar,(int)total  , (int)current,false);
                // The same notify object is reposted under id 101, so the changed RemoteViews are
                // shown.
                if(manager!=null)
                    manager.notify(101,notify);

            }
        });
    }
}
