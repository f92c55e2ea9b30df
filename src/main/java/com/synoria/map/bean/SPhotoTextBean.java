/*
 * Public-field record for a photo-and-text entry with rank, title, content, photos, author, time,
 * position and status flags.
 */
package com.synoria.map.bean;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SPhotoTextBean {
	public int id;
	public long nPoiId;
	public int nRank;
	public String sTitle;
	public String sContent;
	public String[] sPhotos;
	public long[] nPhotoLiveIds;
	public int nType;
	public String sPhotosString = "";
	public String sVideoThum = "";
	/**
	 * Starts as an empty LinkedList, so callers can add to it without a null check unless it is
	 * replaced.
	 */
	public List<PhotoInfo> uploadImageBeans=new LinkedList<PhotoInfo>();
	public long m_nUserId = 0;
	public String m_StrTime;
	public String poiName;
	public boolean isReply = false;
	public int m_nStaticLat = 0;
	public int m_nStaticLng = 0;
	public String nickName;
	public int m_nType;
	public boolean isOnLine;
	public long lDateTime;
	public long parentId;
	public SPhotoTextBean() {
		super();
	}

	@Override
	public String toString() {
		return "SPhotoTextBean [id=" + id + ", nPoiId=" + nPoiId + ", nRank="
				+ nRank + ", sTitle=" + sTitle + ", sContent=" + sContent
				+ ", sPhotos=" + Arrays.toString(sPhotos) + ", nType=" + nType
				+ ", sPhotosString=" + sPhotosString + "]";
	}

}
