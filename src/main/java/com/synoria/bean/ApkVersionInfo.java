/*
 * Carries one version-check result: the app build number, a base package number, a new-version
 * flag, per-language update notes and per-map package versions. Every member is a plain getter or
 * setter with no validation, so ints start at 0 and lists at null until set. Setters keep the list
 * given to them, so later changes to that list show through the getters. The two nested static
 * classes describe the list entries.
 */
package com.synoria.bean;

import java.util.List;

public class ApkVersionInfo {
	/**
	 * apk版本
	 */
	private int apkVersion;
	/**
	 * 基础包版本
	 */
	private int basePackageVerson;
	/**
	 * 是否有新版本.1是，0否
	 */
	private int checkNewVersion;
	/**
	 * apk版本更新内容
	 */
	private List<LanguageInfo> updateInfos;
	/**
	 * 地图版本
	 */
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

	/**
	 * Returns the raw int. Nothing here limits it to the 1 and 0 named in the field comment, so
	 * any other value passes through unchanged.
	 */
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

	public int getBasePackageVerson() {
		return basePackageVerson;
	}

	public void setBasePackageVerson(int basePackageVerson) {
		this.basePackageVerson = basePackageVerson;
	}

	/**
	 * One entry per map id, pairing an offline map package version and an offline navigation
	 * package version with their sizes. The sizes and the date stay as strings and are never
	 * parsed here.
	 */
	public static class MapVersionInfo {
		/**
		 * 包版本
		 */
		private int tourMapVersion;
		/**
		 * 更新日期
		 */
		private String date;
		/**
		 * 地图id
		 */
		private int mapId;
		/**
		 * 离线导航包版本号
		 */
		private int navMapVersion;
		/**
		 * 离线导航大小
		 */
		private String navSize;
		/**
		 * 离线地图大小
		 */
		private String tourSize;

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public int getTourMapVersion() {
			return tourMapVersion;
		}

		public void setTourMapVersion(int tourMapVersion) {
			this.tourMapVersion = tourMapVersion;
		}

		public int getMapId() {
			return mapId;
		}

		public void setMapId(int mapId) {
			this.mapId = mapId;
		}

		public int getNavMapVersion() {
			return navMapVersion;
		}

		public void setNavMapVersion(int navMapVersion) {
			this.navMapVersion = navMapVersion;
		}

		public String getNavSize() {
			return navSize;
		}

		public void setNavSize(String navSize) {
			this.navSize = navSize;
		}

		public String getTourSize() {
			return tourSize;
		}

		public void setTourSize(String tourSize) {
			this.tourSize = tourSize;
		}
	}

	/**
	 * The fields have package access, so code in this package can read them directly as well as
	 * through the getters.
	 */
	public static class LanguageInfo {
		/**
		 * 语言
		 */
		String lanType;
		/**
		 * 更新信息
		 */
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
}
