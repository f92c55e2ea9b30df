package com.common.download;

import android.content.Context;

import com.common.file.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * Unpacks a downloaded navigation voice package ("<ttsId>.zip" in the zip folder) into the voice
 * folder, then takes it off the download queue and the offer list and tells the screens
 * ("unzip_done" with the id in "cityId").
 */
public class UnZipTTSThread extends Thread {
    private final int ttsId;

    /** context is the caller's; the work needs none of it. */
    public UnZipTTSThread(Context context, int ttsId) {
        this.ttsId = ttsId;
    }

    @Override
    public void run() {
        File zip = new File(DownloadMapUtils.getZipFolderPath() + ttsId + ".zip");
        if (!zip.exists()) {
            DownloadTTSUtils.downloadFailed(ttsId);
            return;
        }
        try {
            FileUtil.unZipFiles(zip, DownloadTTSUtils.getTTSFolderPath());
        } catch (IOException e) {
            e.printStackTrace();
            zip.delete();
            DownloadTTSUtils.downloadFailed(ttsId);
            return;
        }
        zip.delete();
        DownloadTTSUtils.deleteDownloadQueue(ttsId);
        DownloadTTSUtils.removeTTSItem(ttsId);
        DownloadMapUtils.sendBroadCast(ttsId, "unzip_done");
    }
}
