package com.synoria.jnibean;

import java.io.Serializable;

public class PublicRoadbookBean implements Serializable {
	/**
	 * Path indexes and mode have no initializer, so they are zero until set; the mode picture name
	 * is resolved under the assets folder.
	 */
	public int nPathBeginIndex;//*<how many path sengment use this instruction
	public int nPathEndIndex;
	public int nModeType; //0:walk 1:bus 2:rail
	public String strlinename; //text of line name
	public int nTime; //how much time will take after use this instruction
	public int nDistance; //how much distance will take after use this instruction
	public PublicStationBean[] stations;
	public int nLineColor;
	public String strDirection;
	public int nIndex = 0;
	public String strModePic;//located in assets "public_traffic/"
}
