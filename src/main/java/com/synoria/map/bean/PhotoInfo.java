/*
 * Serializable record for one media item: remote urls, local paths, an id, a local flag, an index
 * and full-size url and size. equals compares seven fields, while hashCode uses photoId alone.
 * That stays consistent, because any two equal objects share photoId and so share a hash.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class PhotoInfo implements Serializable {

	/**
	 * Starts at -1 rather than 0, and equals compares it, so a bean whose index was never set
	 * differs from one set to 0.
	 */
	private int picIndex = -1;
	public String url;
	public String thumUrl;
	public String videoUrl;
	private String photoPath;
	/**
	 * Public, so it can also change without setPhotoId; changing it alters hashCode, so a bean
	 * inside a HashSet should not be changed this way.
	 */
	public long photoId;
	private boolean bLocal = false;
	private String fullPhotoUrl;
	private long fullPhotoSize;

	private String videoPath;


	public String getFullPhotoUrl() {
		return fullPhotoUrl;
	}

	public void setFullPhotoUrl(String fullPhotoUrl) {
		this.fullPhotoUrl = fullPhotoUrl;
	}

	public long getFullPhotoSize() {
		return fullPhotoSize;
	}

	public void setFullPhotoSize(long fullPhotoSize) {
		this.fullPhotoSize = fullPhotoSize;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public long getPhotoId() {
		return photoId;
	}

	public boolean isbLocal() {
		return bLocal;
	}

	public void setbLocal(boolean bLocal) {
		this.bLocal = bLocal;
	}

	public void setPhotoId(long photoId) {
		this.photoId = photoId;
	}


	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumUrl() {
		return thumUrl;
	}

	public void setThumUrl(String thumUrl) {
		this.thumUrl = thumUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public int getPicIndex() {
		return picIndex;
	}

	public void setPicIndex(int picIndex) {
		this.picIndex = picIndex;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit id into an int by XORing its high and low halves, then adds 31*1. For
		// example, photoId 5 gives 31 + 5 = 36.
		result = prime * result + (int) (photoId ^ (photoId >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match rather than instanceof, so an instance of a subclass never equals a
		// plain PhotoInfo.
		if (getClass() != obj.getClass())
			return false;
		PhotoInfo other = (PhotoInfo) obj;
		if (picIndex != other.picIndex)
			return false;
		// Each string field matches only an equal string, or null against null.
		if (photoPath == null) {
			if (other.photoPath != null)
				return false;
		} else if (!photoPath.equals(other.photoPath))
			return false;
		if (photoId != other.photoId)
			return false;
		if (bLocal != other.bLocal)
			return false;
		if (videoPath == null) {
			if (other.videoPath != null)
				return false;
		} else if (!videoPath.equals(other.videoPath))
			return false;
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;
		if (thumUrl == null) {
			if (other.thumUrl != null)
				return false;
		} else if (!thumUrl.equals(other.thumUrl))
			return false;
		if (videoUrl == null) {
			if (other.videoUrl != null)
				return false;
		} else if (!videoUrl.equals(other.videoUrl))
			return false;
		// fullPhotoUrl and fullPhotoSize are never compared, so items that differ only there are
		// equal.
		return true;
	}

	@Override
	public String toString() {
		// Leaves out videoPath, fullPhotoUrl and fullPhotoSize.
		return "PhotoInfo{picIndex=" + picIndex + ", photoPath='" + photoPath + "', photoId=" + photoId + ", bLocal="
				+ bLocal + ", url='" + url + "', thumUrl='" + thumUrl + "', videoUrl='" + videoUrl + "'}";
	}

}
