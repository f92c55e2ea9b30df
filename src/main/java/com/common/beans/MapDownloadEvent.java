/*
 * Carries a set of map download flags, a download state and a city id that are passed between
 * components. It only stores and returns them; nothing checks which combinations are valid.
 */
package com.common.beans;

public class MapDownloadEvent {
    /**
     * Like the two flags set explicitly below, these start false; several can be true at once.
     */
    private boolean isFlushData;
    private int downloadState;
    private boolean isExistDownload;
    private boolean isUpdate = false;
    private boolean isDeleteData = false;
    private boolean isPauseAll;
    /**
     * Defaults to 0 until setCityId runs.
     */
    private int cityId;

    public boolean isPauseAll() {
        return isPauseAll;
    }

    public void setPauseAll(boolean pauseAll) {
        isPauseAll = pauseAll;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public boolean isFlushData() {
        return isFlushData;
    }

    public void setFlushData(boolean flushData) {
        isFlushData = flushData;
    }

    public boolean isExistDownload() {
        return isExistDownload;
    }

    public void setExistDownload(boolean existDownload) {
        isExistDownload = existDownload;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }

    public boolean isDeleteData() {
        return isDeleteData;
    }

    public void setDeleteData(boolean deleteData) {
        isDeleteData = deleteData;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getCityId() {
        return cityId;
    }
}
