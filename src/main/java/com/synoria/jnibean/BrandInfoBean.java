/*
 * Holds one brand's ids, name and sort name, and a sponsor flag that defaults to true.
 */
package com.synoria.jnibean;

public class BrandInfoBean {
	public int	m_nBrandId = 0;
	public int	m_nSponsorId = 0;
	public int	m_nPoiTypePicId = 0;
	public String	m_sName = "";
	public boolean m_bSponsor = true;	//Exclusive or Sponsor?
	public String m_sSortName = "";
}
