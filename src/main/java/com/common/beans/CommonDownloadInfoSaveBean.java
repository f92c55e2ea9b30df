/*
 * Flat record for saving one map download: ids, list positions, sizes, version, names, state and a
 * TTS flag. Unlike DownloadInfo it holds no view or nested city object, only plain values. Its
 * toString builds a readable summary from part of the fields.
 */
package com.common.beans;

public class CommonDownloadInfoSaveBean {
    private int id;
    private int cityId;
    private long totalSize;
    private long completeSize;
    /**
     * Like the other ints, it defaults to 0 until set; nothing checks its range.
     */
    private int statePos; // state 下标 判断是不是下载中还是下载完成的
    private int countryPos;//城市对应一级的 0 为 亚洲 1 为欧洲 2 为其它
    /**
     * An index like the other position fields; nothing here checks it against any list size.
     */
    private int cityPos;
    private String mapSize;
    private String title;
    private int downloadState;
    private String packageVersion; //地图版本
    private String countryName;
    private String cityList;
    /**
     * Starts false and is left out of toString.
     */
    private boolean isTTS = false;


    public boolean isTTS() {
        return isTTS;
    }

    public void setTTS(boolean TTS) {
        isTTS = TTS;
    }

    public String getCityList() {
        return cityList;
    }

    public void setCityList(String cityList) {
        this.cityList = cityList;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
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

    public int getCityPos() {
        return cityPos;
    }

    public void setCityPos(int cityPos) {
        this.cityPos = cityPos;
    }

    public String getMapSize() {
        return mapSize;
    }

    public void setMapSize(String mapSize) {
        this.mapSize = mapSize;
    }

    public String getPackageVersion() {
        return packageVersion;
    }

    public void setPackageVersion(String packageVersion) {
        this.packageVersion = packageVersion;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public long getCompleteSize() {
        return completeSize;
    }

    public void setCompleteSize(long completeSize) {
        this.completeSize = completeSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Prints title, cityId, countryName, mapSize, packageVersion, downloadState, completeSize
        // and totalSize; id, the three position fields, cityList and isTTS are left out. Nulls
        // print as "null", and packageVersion has no quotes around it, unlike the other strings.
        // For example, title "A", cityId 3 and no other values set give "title='A', cityId=3,
        // countryName='null', mapSize='null', packageVersion=null, downloadState=0,
        // completeSize=0, totalSize=0".
        return "title='" + title + '\'' +
                ", cityId=" + cityId +
                ", countryName='" + countryName + '\'' +
                ", mapSize='" + mapSize + '\'' +
                ", packageVersion=" + packageVersion +
                ", downloadState=" + downloadState +
                ", completeSize=" + completeSize +
                ", totalSize=" + totalSize;
    }
}
