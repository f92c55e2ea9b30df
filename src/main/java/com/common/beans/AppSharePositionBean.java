/*
 * Records the last map view state shared between packages: source package name, centre point, map
 * mode, zoom, angle and position style. It only stores and returns these values.
 */
package com.common.beans;

public class AppSharePositionBean {
    private String lastPackageName;
    /**
     * Stored by reference, so the getter returns the same point object and changes through it
     * alter this bean's state.
     */
    private CommonMPoint lastPoint;
    /**
     * Mode and style are bare int codes, not defined here; 0 is also the unset value.
     */
    private int lastMapMode;
    private float lastZoomLevel;
    private float lastAngle; 
    private int lastPosStyle;
    
    public String getLastPackageName() {
        return lastPackageName;
    }
    public void setLastPackageName(String lastPackageName) {
        this.lastPackageName = lastPackageName;
    }
    public CommonMPoint getLastPoint() {
        return lastPoint;
    }
    public void setLastPoint(CommonMPoint lastPoint) {
        this.lastPoint = lastPoint;
    }
    public int getLastMapMode() {
        return lastMapMode;
    }
    public void setLastMapMode(int lastMapMode) {
        this.lastMapMode = lastMapMode;
    }
    public float getLastZoomLevel() {
        return lastZoomLevel;
    }
    public void setLastZoomLevel(float lastZoomLevel) {
        this.lastZoomLevel = lastZoomLevel;
    }
    public float getLastAngle() {
        return lastAngle;
    }
    public void setLastAngle(float lastAngle) {
        this.lastAngle = lastAngle;
    }
    public int getLastPosStyle() {
        return lastPosStyle;
    }
    public void setLastPosStyle(int lastPosStyle) {
        this.lastPosStyle = lastPosStyle;
    }
 
}
