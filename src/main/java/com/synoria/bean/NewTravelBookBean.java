/*
 * Serializable record of public fields for one travel book listing; Strings start as "" and
 * numbers at 0.
 */
package com.synoria.bean;

import java.io.Serializable;

public class NewTravelBookBean implements Serializable
{

	public int m_nId = 0;
	public String m_strTitle = "";
	public String m_strUser = "";
	public String m_strCity = "";
	public String m_strSummary = "";
	public int m_nPicId = 0;
	public long m_lDateTime = 0;
	public int m_nUserId = 0;
	/**
	 * This is a long despite its n prefix, unlike the int m_nUserId.
	 */
	public long m_nUserPhotoPicId =0;  
    public int m_nPackageId = 0;
    public float m_fRank = 0;		
    public int  m_nLikeNumber = 0;
    public int  m_nReadNumber = 0;	
    public int  m_nReviewNumber = 0;	
    public String  m_sZipFullPath = "";	
}
