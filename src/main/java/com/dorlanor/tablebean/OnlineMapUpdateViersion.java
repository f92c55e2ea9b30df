package com.dorlanor.tablebean;

/**
 * The last update version of the online map that the server announced (a single row).
 */
public class OnlineMapUpdateViersion {
    /**
     * The row key. The table holds a single row.
     */
    private int id;
    /**
     * The last update version the server announced.
     */
    private int updateVersion;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUpdateVersion() {
        return updateVersion;
    }

    public void setUpdateVersion(int updateVersion) {
        this.updateVersion = updateVersion;
    }
}
