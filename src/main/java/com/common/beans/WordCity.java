package com.common.beans;

import java.util.List;

/**
 * The whole offline map list read from the map list file: its version and its continents.
 */
public class WordCity {
    private String version;
    /**
     * Null until set; the getter returns the list itself, so changes to it show here.
     */
    private List<State> stateList;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<State> getStateList() {
        return stateList;
    }

    public void setStateList(List<State> stateList) {
        this.stateList = stateList;
    }
}
