/*
 * Lets the user move the app's data directory between the first storage root (shown as internal)
 * and the second (shown as SD card) in StorageManager.paths. The screen shows free and total space
 * for each root and marks the current choice from SettingUtil. After the user confirms, it checks
 * that the source data fits in the target's free space. One worker thread then copies through
 * FileUtils.copyMap, while a second polls the target's size and posts progress to copyHandler on
 * the main thread. The global SynoriaApplication.isChangeStoragePosition flag marks a move in
 * progress and stops the poller once cleared. A successful copy empties the source before success
 * is reported; a cancel empties the partial target.
 */
package com.synoria.worldlist;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.View;
import android.widget.TextView;

import com.common.utils.CommonConstant;
import com.synoria.map.StorageManager;
import com.synoria.map.Utils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.ChangeStorageDialog;
import com.synoria.views.ConfirmChangeStorageDialog;
import com.synoria.views.SwipeBackActivity;
import com.synoria.worldlist.cityinfo.FileUtils;
import com.dorlanor.R;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;

public class ChangeStorageActivity extends SwipeBackActivity implements View.OnClickListener{

    private Context mContext;
    private View innerStorageView;
    private View sdCardView;
    private TextView innerSizeText;
    private TextView sdCaredSizeText;
    private View innerImg;
    private View sdCradImg;
    private TextView innerStoragePath;
    private TextView sdCardStoragePath;
    /**
     * Index into paths of the storage in use: 0 for the first root, 1 for the second, and -1 until
     * fillData reads the saved value.
     */
    private int selectPos = -1;
    private String[] paths;
    /**
     * Free bytes on paths[1], read in fillData and checked in copy2SdCard; it stays 0 when only
     * one root exists.
     */
    private long sdCardSpaceSize = 0;
    private long innerSpaceSize = 0;
    String resourceSize = "";
    /**
     * Byte size of the source data being moved. It is the divisor for progress, and while it is 0
     * no progress is shown.
     */
    long resource = 0;
    ChangeStorageDialog dialog;

    /**
     * Direction markers stored through putChangeStorageInfo while a move runs; copyHandler resets
     * the stored value to an empty string on success or failure.
     */
    public static String  outside2Inside = "outSide2Inside";
    public static String inside2Outside = "inside2Outside";

    ConfirmChangeStorageDialog confirmDialog;

    /**
     * Runs when the user cancels from the progress dialog. Clearing the busy flag also ends the
     * progress poller's loop, and the target's contents copied so far are deleted, except a
     * top-level files folder.
     */
    ChangeStorageDialog.ChangeStorageCallBack callBack = new ChangeStorageDialog.ChangeStorageCallBack() {
        @Override
        public void cancel() {
            if (dialog!=null){
                dialog.dismiss();
            }
            SynoriaApplication.isChangeStoragePosition=false;
            deleteMapDirectory(targetPathProgress,false);
            Tools.showToast(R.string.sCanceled);
        }
    };
    /**
     * Target directory of the current move, read by the poller and the cancel callback. It is
     * empty before any move, and deleteMapDirectory returns at once for an empty path because no
     * such file exists.
     */
    private String targetPathProgress = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.buz.R.layout.activity_change_storage);
        mContext = this;
        initView();
    }

    /**
     * Reapplies the dialogs' window settings when the configuration changes without the activity
     * being recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (dialog!=null){
            dialog.setWindow(mContext);
        }
        if (confirmDialog!=null){
            confirmDialog.setWindow(mContext);
        }
    }

    private void initView(){
        ((TextView)findViewById(R.id.top_bar_title)).setText(R.string.sStoragePosition);

        innerStorageView = findViewById(com.synoria.buz.R.id.innerstorage_layout);
        innerStorageView.setOnClickListener(this);
        sdCardView =findViewById(com.synoria.buz.R.id.sd_storage_layout);
        sdCardView.setOnClickListener(this);
        innerSizeText = (TextView)findViewById(com.synoria.buz.R.id.innner_storage_size);
        sdCaredSizeText =(TextView)findViewById(com.synoria.buz.R.id.sd_storage_size);
        innerImg = findViewById(com.synoria.buz.R.id.inner_select_img);
        sdCradImg = findViewById(com.synoria.buz.R.id.sd_select_img);
        innerStoragePath = (TextView)findViewById(com.synoria.buz.R.id.inner_storage_path);
        sdCardStoragePath=(TextView)findViewById(com.synoria.buz.R.id.sdcard_storage_path);
        fillData();

    }

    /**
     * Both size values are divided by 1024 before UnitConvert formats them, so the text shows
     * free/total in kilobyte-based units.
     */
    private void fillData(){
         selectPos = SettingUtil.getInstance().getSelectPos();
        paths = StorageManager.paths;
        // With no storage roots, no sizes or paths are filled in and the selection marks keep
        // their layout state.
        if (paths==null||paths.length==0){
            return;
        }

        innerStoragePath.setText(paths[0]+"/Android/data/"+ Utils.getPackageName(mContext)+"/");

        innerSpaceSize = Utils.getAvailableSpaceBytes(paths[0]);
        File file = new File(paths[0]);
        long innerTotalSize = getMemoryInfo(file)/1024;
        String innerSizeStr = UnitConvert.getFileSizeStr((int)innerTotalSize, true);
        String innerSpaceSizeStr =UnitConvert.getFileSizeStr(innerSpaceSize/1024,true);
        innerSizeText.setText(innerSpaceSizeStr +"/"+innerSizeStr);

        // The SD card row appears only when a second root exists; otherwise it is hidden and
        // sdCardSpaceSize stays 0.
        if(paths.length>1){
            sdCardStoragePath.setText(paths[1] + "/Android/data/" + Utils.getPackageName(mContext) + "/");
            sdCardView.setVisibility(View.VISIBLE);
            sdCardSpaceSize = Utils.getAvailableSpaceBytes(paths[1]);
            File file1 = new File(paths[1]);
            long sdcardTotalSize = getMemoryInfo(file1)/1024;
            String SdcardSpaceStr = UnitConvert.getFileSizeStr(sdcardTotalSize,true);
            String sdcardAvailSpaceStr = UnitConvert.getFileSizeStr(sdCardSpaceSize/1024,true);
            sdCaredSizeText.setText(sdcardAvailSpaceStr+"/"+SdcardSpaceStr);
        }else {
            sdCardView.setVisibility(View.GONE);
        }
        // Any other selectPos, such as -1, leaves both marks unchanged.
        if (selectPos==0){
            innerImg.setVisibility(View.VISIBLE);
            sdCradImg.setVisibility(View.GONE);
        }else if (selectPos==1){
            innerImg.setVisibility(View.GONE);
            sdCradImg.setVisibility(View.VISIBLE);
        }
    }




    @Override
    public void onClick(View v) {
        // Tapping the row already in use, or any row while a move runs, does nothing. Otherwise a
        // confirm dialog names the target, and only its confirm button starts the copy.
        int id=v.getId();
        switch (id){
            case com.synoria.buz.R.id.innerstorage_layout:
                if (selectPos==0||SynoriaApplication.isChangeStoragePosition){
                    return;
                }
                confirmDialog = new ConfirmChangeStorageDialog(mContext, mContext.getString(R.string.sInternalStorageNoColon), new ConfirmChangeStorageDialog.ConfirmDialogCallBack() {
                        @Override
                        public void onClick(int id) {
                            switch (id){
                                case R.id.cancel:
                                    confirmDialog.dismiss();
                                    break;
                                case com.synoria.buz.R.id.confirm:
                                    confirmDialog.dismiss();
                                    copy2InnerSotrage();
                                    break;
                            }
                        }
                });
                confirmDialog.show();
                break;
            case com.synoria.buz.R.id.sd_storage_layout:
                if (selectPos==1||SynoriaApplication.isChangeStoragePosition){
                    return;
                }

                confirmDialog = new ConfirmChangeStorageDialog(mContext, mContext.getString(R.string.sOuterStorageNoColon), new ConfirmChangeStorageDialog.ConfirmDialogCallBack() {
                        @Override
                        public void onClick(int id) {
                            switch (id){
                                case R.id.cancel:
                                    confirmDialog.dismiss();
                                    break;
                                case com.synoria.buz.R.id.confirm:
                                    confirmDialog.dismiss();

                                    copy2SdCard();
                                    break;
                            }
                        }
                });
                confirmDialog.show();

                break;
        }
    }

    /**
     * Copies the data directory under the configured storage root to paths[0]. It returns silently
     * when there are no roots or the source directory is missing. A source larger than
     * innerSpaceSize, the free space read in fillData, only shows a not-enough-space toast; for
     * example, a 3 GB source against 2 GB free stops here.
     */
    public void copy2InnerSotrage(){
        String[] paths =  StorageManager.paths;
        String resourcePath = Utils.getConfig("storageDiskBoobuz")+"/Android/data/"+ Utils.getPackageName(mContext)+"/";
        if(paths==null||paths.length==0){
            return;
        }
        File resourseFile = new File(resourcePath);
        if (!resourseFile.exists())
        {
            return;
        }
        resource = Tools.getMapFileSize(resourseFile);
        if (resource>innerSpaceSize){
            Tools.showToast(R.string.sNotEnoughSpace);
            return;
        }else {
            resourceSize = UnitConvert.getFileSizeStr(resource/1024,true);
        }
        final String targetPath = paths[0]+"/Android/data/"+Utils.getPackageName(mContext)+"/";
        // The busy flag is set before the copy threads start, as they stop once it is cleared; the
        // persisted direction is then set before the progress dialog opens.
        SynoriaApplication.isChangeStoragePosition=true;
        copyFile(targetPath, resourcePath);
        SettingUtil.getInstance().putChangeStorageInfo(outside2Inside);
        dialog = new ChangeStorageDialog(mContext,callBack);
        dialog.show();
    }

    /**
     * Same steps as copy2InnerSotrage, with paths[1] as target, sdCardSpaceSize as the limit and
     * inside2Outside as the stored direction.
     */
    public void copy2SdCard(){
        String[] paths =  StorageManager.paths;
        String resourcePath = Utils.getConfig("storageDiskBoobuz")+"/Android/data/"+ Utils.getPackageName(mContext)+"/";
        if(paths==null||paths.length==0){
            return;
        }
        File resourseFile = new File(resourcePath);
        if (!resourseFile.exists())
        {
            return;
        }
        resource = Tools.getMapFileSize(resourseFile);
        if (resource>sdCardSpaceSize){
            Tools.showToast(R.string.sNotEnoughSpace);
            return;
        }else {
            resourceSize = UnitConvert.getFileSizeStr(resource/1024,true);
        }
        final String targetPath = paths[1]+"/Android/data/"+Utils.getPackageName(mContext)+"/";
        SynoriaApplication.isChangeStoragePosition=true;
        copyFile(targetPath, resourcePath);
        SettingUtil.getInstance().putChangeStorageInfo(inside2Outside);
        dialog = new ChangeStorageDialog(mContext,callBack);
        dialog.show();
    }

    /**
     * Starts two threads that share targetPathProgress: one copies, the other reports progress.
     * targetPathProgress is set before either starts, so the poller and the cancel callback see
     * this move's target.
     */
    public void copyFile(final String targetPath,final String resourcePath){
        targetPathProgress = targetPath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // copySuccess empties the source, and that step then posts COPY_SUCCESS, which
                    // ends the move. copyCancel only empties the partial target and posts nothing.
                    FileUtils.copyMap(resourcePath, targetPath, new FileUtils.CopyMapCallBack() {
                        @Override
                        public void copySuccess() {
                            deleteMapDirectory(resourcePath,true);
                        }

                        @Override
                        public void copyCancel() {
                            deleteMapDirectory(targetPath,false);
                        }
                    });
                } catch (IOException e) {
                    // The failure log always goes under the first root's Android/data directory,
                    // whichever way the move was going.
                    String writeLogPath = paths[0] + "/Android/data/";
                    Utils.writeLog("Copy Failed-" + Tools.getTime() + "-->" + e.toString(), "copyDataLog.txt", writeLogPath);
                    e.printStackTrace();
                    // Posting to copyHandler moves the dialog update and the flag reset onto the
                    // main thread.
                    copyHandler.sendEmptyMessage(COPY_FAILED);
                }
            }
        }).start();
        // Reports the size copied so far while the storage change is running
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Samples back to back, with no pause, until success, failure or cancel clears the
                // flag. Each sample walks the whole target tree through getMapFileSize, and a size
                // is posted only once the target exists.
                while (SynoriaApplication.isChangeStoragePosition) {
                    File file = new File(targetPathProgress);
                    long curSize = Tools.getMapFileSize(file);
                    if (file.exists()) {
                        copyHandler.sendMessage(copyHandler.obtainMessage(COPYING, curSize));
                    }
                }
            }
        }).start();
    }

    /**
     * Message codes for copyHandler; COPYING carries the copied byte count as a Long in obj.
     */
    public final int COPY_SUCCESS = 1;
    public final int COPY_FAILED = 2;
    public final int COPYING = 3;
    /**
     * Created on the activity's main thread, so handleMessage runs there and may touch the dialog;
     * the worker threads only post messages to it.
     */
    Handler copyHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COPY_SUCCESS:
                    try {
                        if (dialog != null) {
                            dialog.setProgress("Success");
                        }
                        // Clearing the stored direction and the busy flag ends the poller's loop
                        // and lets a new move start.
                        SettingUtil.getInstance().putChangeStorageInfo("");
                        SynoriaApplication.isChangeStoragePosition=false;
                    }catch (Exception e){
                    }
                    break;
                case COPY_FAILED:
                    try {
                        if (dialog != null) {
                            dialog.setProgress("Failed");
                        }
                        SettingUtil.getInstance().putChangeStorageInfo("");
                        SynoriaApplication.isChangeStoragePosition=false;
                    }catch (Exception e){
                    }
                    break;
                case COPYING:
                    long curSize = (Long) msg.obj;
                    // A resource of 0 skips the update, so no progress is computed against an
                    // empty size.
                    if (resource != 0) {
                        NumberFormat numberFormat = NumberFormat.getInstance();
                        numberFormat.setMaximumFractionDigits(0);
                        float p = Tools.operFloat(Tools.operFloat(curSize, resource, CommonConstant.FLOATDIV), 100F, CommonConstant.FLOATMUL);
                        // The float becomes text by concatenation, so a value such as 25.0 reaches
                        // the dialog as "25.0".
                        String progress = p + "";
                        if (dialog != null) {
                            dialog.setProgress(progress);
                        }
                    }
                    break;
            }
        }


    };

    /**
     * Empties sPath on a background thread and keeps the directory itself and any top-level
     * subdirectory named files. Deleting stops at the first file or directory that fails. With
     * isSuccess true, COPY_SUCCESS is posted after the loop even if a deletion failed, but only
     * when listFiles returned a listing and sPath exists.
     */
    public void deleteMapDirectory(final String sPath, final boolean isSuccess) {
        File file = new File(sPath);
        if (!file.exists()) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String mSPath = sPath;
                if (!mSPath.endsWith(File.separator)) {
                    mSPath = mSPath + File.separator;
                }
                File dirFile = new File(mSPath);
                if (!dirFile.exists() || !dirFile.isDirectory()) {
                    return;
                }
                File[] files = dirFile.listFiles();
                if (files != null) {
                    boolean mboolean = true;
                    for (int i = 0; i < files.length && mboolean; i++) {
                        if (files[i].isFile()) {
                            mboolean = FileUtils.deleteFile(files[i].getAbsolutePath());
                        } else if (files[i].getName().equals("files")) {
                            // the "files" directory is kept
                        } else
                            mboolean = FileUtils.deleteDirectory(files[i].getAbsolutePath());
                    }
                    if (isSuccess) {
                        copyHandler.sendEmptyMessage(COPY_SUCCESS);
                    }
                }

            }
        }).start();
    }
    /**
     * Total capacity in bytes of the filesystem holding path, as block size times block count; for
     * example, 4096 × 1,000,000 gives 4,096,000,000. Both factors are long, so the product does
     * not overflow int range.
     */
    private long getMemoryInfo(File path) {

        StatFs fs = new StatFs(path.getPath());
        long blockSize = fs.getBlockSize();
        long blockCount = fs.getBlockCount();
        return blockSize * blockCount;
    }
}
