/*
 * Describes a transit line for one entry: a time, an nDistance value, a type, the line name, its
 * final station, an int color and the list of StationInfo stops. The only constructor sets all
 * seven fields at once, and the setters can replace any of them later.
 */
package com.synoria.taxi.bean;

import java.util.List;

public class StationBook {
    private long time;
    private int nDistance;
    private int type;
	private String line;
    private String finalStation;
    private int stationcolor;
    private List<StationInfo> stations;

    /**
     * The station list is kept by reference, so later changes to the caller's list show through
     * getStations.
     */
    public StationBook(long time, int nDistance, int type, String line, String finalStation,int stationcolor, List<StationInfo> stations) {
        this.time = time;
        this.nDistance = nDistance;
        this.type = type;
        this.line = line;
        this.finalStation = finalStation;
        this.stationcolor=stationcolor;
        this.stations = stations;
    }
    
    public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public int getnDistance() {
		return nDistance;
	}
	public void setnDistance(int nDistance) {
		this.nDistance = nDistance;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getLine() {
		return line;
	}
	public void setLine(String line) {
		this.line = line;
	}
	public String getFinalStation() {
		return finalStation;
	}
	public void setFinalStation(String finalStation) {
		this.finalStation = finalStation;
	}
	public int getStationcolor() {
		return stationcolor;
	}

	public void setStationcolor(int stationcolor) {
		this.stationcolor = stationcolor;
	}

	public List<StationInfo> getStations() {
		return stations;
	}
	public void setStations(List<StationInfo> stations) {
		this.stations = stations;
	}
	

}
