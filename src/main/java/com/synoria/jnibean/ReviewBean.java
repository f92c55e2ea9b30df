/*
 * Holds one review whose user, title and content arrive as raw bytes and become text through the
 * three getters. Each getter returns an empty string when its array is null.
 */
package com.synoria.jnibean;

import java.io.Serializable;

public class ReviewBean implements Serializable {
	public byte[] m_byteUser = null;
	public long m_nUserPhotoPicId  = 0;
	public String m_sUserPhotoZipFullPath = "";
	public byte[] m_byteTitle = null;
	public byte[] m_byteContent  = null;
	public float m_fRank = 0.0f;
	public int m_nPackageId = 0;
	public String m_sZipFullPath = "";
	public String m_sOnlineRelativePath = "";
	public int m_nLikeNumber = 0;
	public long m_lDateTime = 0;
	public long[] m_lLocalPhotoIds = null;
	
	public String GetUserName()
	{
		if (m_byteUser == null) {
			return "";
		}
		// The platform default charset decodes these bytes, so text stored in another encoding
		// will read wrongly.
		return new String(m_byteUser);
	}
	public String GetTitle()
	{
		if (m_byteTitle == null) {
			return "";
		}
		return new String(m_byteTitle);
	}
	public String GetContent()
	{
		if (m_byteContent == null) {
			return "";
		}
		return new String(m_byteContent);
	}
}
