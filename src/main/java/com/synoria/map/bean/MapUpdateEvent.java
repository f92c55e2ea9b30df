/*
 * Carries a city id and three independent flags. An event with nothing set reports all three flags
 * false and city id 0. No flag depends on another, so any combination can be set.
 */
package com.synoria.map.bean;

public class  MapUpdateEvent {
    private boolean isDeleteData =false;
    private boolean isUpdate =false;
    private boolean isTourData;

    private int cityId;

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }

    public boolean isDeleteData() {
        return isDeleteData;
    }

    public void setDeleteData(boolean deleteData) {
        isDeleteData = deleteData;
    }

    public boolean isTourData() {
        return isTourData;
    }

    public void setTourData(boolean tourData) {
        isTourData = tourData;
    }

    public  void setCityId(int cityId){
        this.cityId =cityId;
    }
    public int getCityId(){
        return cityId;
    }
}
