package com.dorlanor.tablebean;

/**
 * One grid of the online map kept in the database: its position (x, y, zoom z), its data and
 * version (v), and the update version of the server when it was stored.
 */
public class Onlinemap {
    private int id;
    private int x;
    private int y;
    /**
     * The zoom is kept as text, unlike x and y.
     */
    private String z;
    private int v;
    /**
     * The server's update version at the time this grid was stored, as OnlineMapUpdateViersion
     * keeps it.
     */
    private int updateVersion;
    private byte[] mapData;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public String getZ() {
        return z;
    }

    public void setZ(String z) {
        this.z = z;
    }

    public int getV() {
        return v;
    }

    public void setV(int v) {
        this.v = v;
    }

    public int getUpdateVersion() {
        return updateVersion;
    }

    public void setUpdateVersion(int updateVersion) {
        this.updateVersion = updateVersion;
    }

    public byte[] getMapData() {
        return mapData;
    }

    /**
     * Keeps the caller's array, not a copy, so later changes to it show here.
     */
    public void setMapData(byte[] mapData) {
        this.mapData = mapData;
    }
}
