/*
 * Tracks one city map download and its display state: ids, list positions, versions, sizes, dates,
 * flags, the linked CityItemInfo and a View. It is a mutable holder with no logic; each getter
 * returns exactly what was last set. Several values such as cityId, mapSize, countryId and isTTS
 * also exist on CityItemInfo, and nothing here keeps the two copies in step.
 */
package com.common.beans;

import android.view.View;

import java.io.Serializable;

public class DownloadInfo implements Serializable{

    private int id;
    private int cityId;
    private int cityPos;
    private int statePos; // state 下标 判断是不是下载中还是下载完成的
    private int countryPos;//城市对应一级的列表下标 0 为 亚洲 1 为欧洲 2 为其它
    /**
     * Stored by reference; edits made through getCityItemInfo change the shared object, not a
     * copy.
     */
    private CityItemInfo cityItemInfo;
    private boolean isTTS = false;
    private String packageVersion; //地图版本
    /**
     * An int, while packageVersion and nativePackageVersion are strings, so the two kinds of
     * version are compared differently.
     */
    private int basePackageVersion; // 基础包版本
    private int downloadState;
    private int uploadState = 0;//是否需要upload map 的标识  0是默认的
    private boolean isNewVersion = true;//是否有 new Version map 的标识  默认为true

    /**
     * Both flags start false, like downloadState and the ids start at 0.
     */
    private boolean isUpdateMap = false;
    private boolean isStartDownload=false;
    private String mapSize;
    private String countryName;
    /**
     * Holding the View keeps it reachable for as long as this record is.
     */
    private View view;
    private String paiXunName;
    /**
     * Starts true; setShowIcon and setIsShowIcon both write it, and the later call wins.
     */
    private boolean isShowIcon = true;
    private String onlineDate;
    /**
     * Paired with onlineDate; both are unparsed strings that are stored and returned unchanged.
     */
    private String naviveDate;
    private int countryId;
    private String fromPackageName;
    public void setShowIcon(boolean isShowIcon) {
        this.isShowIcon = isShowIcon;
    }

    public String getFromPackageName() {
        return fromPackageName;
    }

    public void setFromPackageName(String fromPackageName) {
        this.fromPackageName = fromPackageName;
    }

    public String getTtsUrl() {
        return ttsUrl;
    }

    public void setTtsUrl(String ttsUrl) {
        this.ttsUrl = ttsUrl;
    }

    /**
     * Declared after its accessors, which Java allows; null until set.
     */
    private String ttsUrl;

    /**
     * Defaults to 0 until set.
     */
    private int currentMapCenterId;

    public int getCurrentMapCenterId() {
        return currentMapCenterId;
    }

    public void setCurrentMapCenterId(int currentMapCenterId) {
        this.currentMapCenterId = currentMapCenterId;
    }

    public String getNativePackageVersion() {
        return nativePackageVersion;
    }

    public void setNativePackageVersion(String nativePackageVersion) {
        this.nativePackageVersion = nativePackageVersion;
    }

    /**
     * Like ttsUrl, declared after its accessors; nothing here compares it with packageVersion.
     */
    private String nativePackageVersion;

    public String getOnlineDate() {
        return onlineDate;
    }

    public void setOnlineDate(String onlineDate) {
        this.onlineDate = onlineDate;
    }

    public String getNaviveDate() {
        return naviveDate;
    }

    public void setNaviveDate(String naviveDate) {
        this.naviveDate = naviveDate;
    }

    public boolean isStartDownload() {
        return isStartDownload;
    }

    public void setStartDownload(boolean startDownload) {
        isStartDownload = startDownload;
    }

    public String getMapSize() {
        return mapSize;
    }

    public void setMapSize(String mapSize) {
        this.mapSize = mapSize;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public String getPackageVersion() {
        return packageVersion;
    }

    public void setPackageVersion(String packageVersion) {
        this.packageVersion = packageVersion;
    }

    public int getBasePackageVersion() {
        return basePackageVersion;
    }

    public void setBasePackageVersion(int basePackageVersion) {
        this.basePackageVersion = basePackageVersion;
    }

    public boolean isUpdateMap() {
        return isUpdateMap;
    }

    public void setUpdateMap(boolean updateMap) {
        isUpdateMap = updateMap;
    }

    public boolean isNewVersion() {
        return isNewVersion;
    }

    public void setNewVersion(boolean newVersion) {
        isNewVersion = newVersion;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public int getUploadState() {
        return uploadState;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public boolean isTTS() {
        return isTTS;
    }

    public void setTTS(boolean TTS) {
        isTTS = TTS;
    }

    public boolean isShowIcon() {
        return isShowIcon;
    }

    public void setIsShowIcon(boolean isShowIcon) {
        this.isShowIcon = isShowIcon;
    }

    public String getPaiXunName() {
        return paiXunName;
    }

    public void setPaiXunName(String paiXunName) {
        this.paiXunName = paiXunName;
    }

    public int getCityPos() {
        return cityPos;
    }

    public void setCityPos(int cityPos) {
        this.cityPos = cityPos;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getStatePos() {
        return statePos;
    }

    public void setStatePos(int statePos) {
        this.statePos = statePos;
    }

    public int getCountryPos() {
        return countryPos;
    }

    public void setCountryPos(int countryPos) {
        this.countryPos = countryPos;
    }

    public CityItemInfo getCityItemInfo() {
        return cityItemInfo;
    }

    public void setCityItemInfo(CityItemInfo cityItemInfo) {
        this.cityItemInfo = cityItemInfo;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
