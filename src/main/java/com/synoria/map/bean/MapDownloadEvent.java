/*
 * Holds a city id, an int download state and a flush flag, each read and written through plain
 * accessors with no checks.
 */
package com.synoria.map.bean;

public class MapDownloadEvent {
    /**
     * All three fields stay false or 0 until set.
     */
    private boolean  isFlushList;
    private int cityId;
    private int downloadState;

    public boolean isFlushList() {
        return isFlushList;
    }

    public void setFlushList(boolean flushList) {
        isFlushList = flushList;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }
}
