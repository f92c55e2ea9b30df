/*
 * Public-field record of a subway station: name, positions, offsets, segment id, line data and
 * visibility, with unset numbers at -1.
 */
package com.synoria.map.bean;

public class SubwayStationBean {
	public String strName = "";
	public float ptPosx = -1;
	public float ptPosy = -1;
	public float ptImagePosx = -1;
	public float ptImagePosy = -1;
	public float ptOffx = -1;
	public float ptOffy = -1;
	public int nSegId = -1;
	public String[] vLine = null;
	public String strLine = "";
	public boolean bVisible = false;

	@Override
	public String toString() {
		// vLine goes through String.valueOf, giving "null" when unset and the array's identity
		// text otherwise, not its elements.
		return strName + "," + ptPosx + "," + ptImagePosx + "," + ptImagePosy
				+ "," + ptOffx + "," + ptOffy + "," + nSegId + "," + String.valueOf(vLine)
				+ "," + strLine;
	}
}
