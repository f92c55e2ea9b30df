package com.common.download;

/**
 * One map package that an app has queued or downloaded, as written to that app's download JSON file.
 */
public class MapDownloadFileInfo {
    private int cityId;
    /**
     * The version is kept as text, as written to the JSON file; nothing here compares versions.
     */
    private String packageVersion;
    private String title;

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getPackageVersion() {
        return packageVersion;
    }

    public void setPackageVersion(String packageVersion) {
        this.packageVersion = packageVersion;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
