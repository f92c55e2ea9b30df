/*
 * Event payload pairing a place id with complete and playing flags. Both flags start false, and
 * the id starts at 0, until the setters change them.
 */
package com.synoria.bean;

public class DetailInfoEventBean {
    private boolean isComplete = false;
    private boolean isPlaying;
    private long poiId;

    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    public long getPoiId() {
        return poiId;
    }

    public void setPoiId(long poiId) {
        this.poiId = poiId;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }
}
