package com.common.download;

import java.util.List;

/**
 * The download JSON file of one app: its package name and the map packages it downloads.
 */
public class ApkDownloadMapInfo {
    private String packageName;
    /**
     * Null until set; together with packageName it tells which app queued each map package.
     */
    private List<MapDownloadFileInfo> mapInfos;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public List<MapDownloadFileInfo> getMapInfos() {
        return mapInfos;
    }

    public void setMapInfos(List<MapDownloadFileInfo> mapInfos) {
        this.mapInfos = mapInfos;
    }
}
