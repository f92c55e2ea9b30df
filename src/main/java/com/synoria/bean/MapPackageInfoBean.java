/*
 * Plain public fields describing one downloadable package; the Strings start null, the numbers at
 * 0 and the flags false.
 */
package com.synoria.bean;

public class MapPackageInfoBean
{
	public String m_packageName = null;
	public String m_cityList = null;
	public int m_nFileSizeInKB = 0;
	public int m_nPackageId = 0;
	public boolean isDownloaded = false;
	public boolean isTourDownloaded = false;
	public String navSize;
	public String tourSize;
}
