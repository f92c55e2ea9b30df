/*
 * Describes a place's indoor map: whether it exists, its id, its default floor, and a floor array
 * that is null until filled.
 */
package com.synoria.jnibean;

import java.io.Serializable;

public class IndoorMapBean implements Serializable {
    public boolean bHasIndoorMap = false;
    public int nIndoorId = 0;
    public int nDefaultFloor = 0;
    public IndoorMapFloorBean[] vtFloors =null;
}
