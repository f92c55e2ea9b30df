/*
 * Holds version information for an app package and its maps, as plain mutable fields with getters
 * and setters and no logic of its own. The top level keeps three int version and check values plus
 * two lists. LanguageInfo pairs a language type string with its update text, and MapVersionInfo
 * describes one map by id, version, size and date. Nothing here validates, parses or compares the
 * values.
 */
package com.common.beans;

import java.util.List;

public class ApkVersionInfo {
	
	/**
	 * Accessors for this field sit at the end of the class; like the other ints it reads 0 until
	 * set.
	 */
	private int basePackageVerson;
    private int apkVersion;
    /**
     * Kept as an int flag rather than a boolean; this class gives its values no meaning.
     */
    private int checkNewVersion;
    /**
     * Both lists stay null until set, and each getter returns the stored list itself, so a
     * caller's changes show through this object.
     */
    private List<LanguageInfo> updateInfos;
    private List<MapVersionInfo> mapVersionInfos;

    public List<MapVersionInfo> getMapVersionInfos() {
        return mapVersionInfos;
    }

    public void setMapVersionInfos(List<MapVersionInfo> mapVersionInfos) {
        this.mapVersionInfos = mapVersionInfos;
    }

    public List<LanguageInfo> getUpdateInfos() {
        return updateInfos;
    }

    public void setUpdateInfos(List<LanguageInfo> updateInfos) {
        this.updateInfos = updateInfos;
    }

    public int getCheckNewVersion() {
        return checkNewVersion;
    }

    public void setCheckNewVersion(int checkNewVersion) {
        this.checkNewVersion = checkNewVersion;
    }

    public int getApkVersion() {
        return apkVersion;
    }

    public void setApkVersion(int apkVersion) {
        this.apkVersion = apkVersion;
    }

    public static class LanguageInfo {
        /**
         * These fields are package-private, so code in the same package can read or write them
         * directly without the accessors.
         */
        String lanType;
        String updateInfo;

        public String getLanType() {
            return lanType;
        }

        public void setLanType(String lanType) {
            this.lanType = lanType;
        }

        public String getUpdateInfo() {
            return updateInfo;
        }

        public void setUpdateInfo(String updateInfo) {
            this.updateInfo = updateInfo;
        }
    }

    public static class MapVersionInfo {
        private int mapId;
        /**
         * Only the id is numeric; version, size and date stay strings, so any ordering or
         * arithmetic on them needs parsing elsewhere.
         */
        private String packageVersion;
        private String mapSize;
        private String date;

        public int getMapId() {
            return mapId;
        }

        public void setMapId(int mapId) {
            this.mapId = mapId;
        }

        public String getPackageVersion() {
            return packageVersion;
        }

        public void setPackageVersion(String packageVersion) {
            this.packageVersion = packageVersion;
        }

        public String getMapSize() {
            return mapSize;
        }

        public void setMapSize(String mapSize) {
            this.mapSize = mapSize;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }
    }

	/**
	 * @return the basePackageVerson
	 */
	public int getBasePackageVerson() {
		return basePackageVerson;
	}

	/**
	 * @param basePackageVerson the basePackageVerson to set
	 */
	public void setBasePackageVerson(int basePackageVerson) {
		this.basePackageVerson = basePackageVerson;
	}
}
