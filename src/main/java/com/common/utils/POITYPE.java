/*
 * Classifies POI type codes: isTripSharingType accepts codes above 2000 up to 2014, so 2000 itself
 * is false and 2001 through 2014 are true.
 */
package com.common.utils;

public class POITYPE {
	public static final int TRIPSHARING_BASE = 2000;
	public static final int TRIPSHARING_MAX = 2014;
	
	public static final boolean isTripSharingType(int nPoiType){
		boolean bShare = false;
		final int nMinTrip = TRIPSHARING_BASE;
		final int nTripSharingCount = 14;
		int nMaxTrip =  nMinTrip + nTripSharingCount;
		if(nPoiType > nMinTrip && nPoiType <= nMaxTrip){
			bShare = true;
		}
		return bShare;
	}
}
