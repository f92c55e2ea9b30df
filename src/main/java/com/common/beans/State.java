package com.common.beans;

import java.util.List;

/**
 * A continent of the offline map list (or the navigation voice group), holding its countries.
 */
public class State {
    private String stateName;
    /**
     * Null until set; the getter hands out the list itself, not a copy, so changes show in this
     * State.
     */
    private List<Country> countryList;

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public List<Country> getCountryList() {
        return countryList;
    }

    public void setCountryList(List<Country> countryList) {
        this.countryList = countryList;
    }
}
