/*
 * Holds a poi id and three boolean flags, bPoiPhotoModify, bPoiInfoModify and bPoiGeneInfoModify,
 * all false until set. Nothing links the flags, so any combination can be set. Readers must check
 * each flag on its own.
 */
package com.synoria.map.bean;

public class PoiFlushBean {
    private long poiId;
    private boolean bPoiPhotoModify;
    private boolean bPoiInfoModify;
    private boolean bPoiGeneInfoModify;

    public long getPoiId() {
        return poiId;
    }

    public void setPoiId(long poiId) {
        this.poiId = poiId;
    }

    public boolean isbPoiPhotoModify() {
        return bPoiPhotoModify;
    }

    public void setbPoiPhotoModify(boolean bPoiPhotoModify) {
        this.bPoiPhotoModify = bPoiPhotoModify;
    }

    public boolean isbPoiInfoModify() {
        return bPoiInfoModify;
    }

    public void setbPoiInfoModify(boolean bPoiInfoModify) {
        this.bPoiInfoModify = bPoiInfoModify;
    }

    public boolean isbPoiGeneInfoModify() {
        return bPoiGeneInfoModify;
    }

    public void setbPoiGeneInfoModify(boolean bPoiGeneInfoModify) {
        this.bPoiGeneInfoModify = bPoiGeneInfoModify;
    }
}
