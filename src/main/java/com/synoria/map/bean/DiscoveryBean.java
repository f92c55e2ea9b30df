/*
 * Describes one entry pairing a point of interest with its position, name, address, photos, author
 * profile, comment, creation time and trip details, plus integer type codes for view and
 * processing. Most fields are read-only here; only the position, address, snapshot name, POI
 * photos, trip info and view type can be changed after the object is built.
 */
package com.synoria.map.bean;

import com.synoria.bean.TripPoiInfoBean;
import java.io.Serializable;
import java.util.List;

public class DiscoveryBean implements Serializable {
    /**
     * x and y are settable doubles, while poiLat and poiLng below are ints without setters, so the
     * two position pairs are stored independently and nothing here keeps them in step.
     */
    private double x;
    private double y;
    private String address;
    private NewCommentBean comment;
    private long createTimeUTC;
    private long objId;
    private int objType;
    private PoiGenInfoBean poiGenInfo;
    private int poiLat;
    private int poiLng;
    private String poiName;
    /**
     * The photo getters and setter hand out and store the list reference itself, so changes a
     * caller makes to a returned list show up in this bean.
     */
    private List<PhotoInfo> poiPhotos;
    private int processType;
    private ProfileBean profile;
    private List<PhotoInfo> profilePhotos;
    private String snapshotName;
    private TripPoiInfoBean tripInfo;
    private int viewType;

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public NewCommentBean getComment() {
        return comment;
    }

    public long getCreateTimeUTC() {
        return createTimeUTC;
    }

    public long getObjId() {
        return objId;
    }

    public int getObjType() {
        return objType;
    }

    public PoiGenInfoBean getPoiGenInfo() {
        return poiGenInfo;
    }

    public int getPoiLat() {
        return poiLat;
    }

    public int getPoiLng() {
        return poiLng;
    }

    public String getPoiName() {
        return poiName;
    }

    public List<PhotoInfo> getPoiPhotos() {
        return poiPhotos;
    }

    public void setPoiPhotos(List<PhotoInfo> poiPhotos) {
        this.poiPhotos = poiPhotos;
    }

    public int getProcessType() {
        return processType;
    }

    public ProfileBean getProfile() {
        return profile;
    }

    public List<PhotoInfo> getProfilePhotos() {
        return profilePhotos;
    }

    public String getSnapshotName() {
        return snapshotName;
    }

    public void setSnapshotName(String snapshotName) {
        this.snapshotName = snapshotName;
    }

    public TripPoiInfoBean getTripInfo() {
        return tripInfo;
    }

    public void setTripInfo(TripPoiInfoBean tripInfo) {
        this.tripInfo = tripInfo;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
