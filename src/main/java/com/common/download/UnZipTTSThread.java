package com.common.download;

import android.content.Context;

/**
 * Unpacks a downloaded navigation voice package ("<ttsId>.zip" in the zip folder) into the voice
 * folder: UnZipMapPackageThread's unZipTTS, or its zipError when the package is missing or broken.
 */
public class UnZipTTSThread extends UnZipMapPackageThread {

    public UnZipTTSThread(Context context, int ttsId) {
        // The download info for this voice id tells the parent thread which zip to unpack.
        super(context, DownloadTTSUtils.getTTSDownloadInfo(ttsId));
    }
}
