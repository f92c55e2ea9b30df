/*
 * Describes one indoor floor by its number and name, linked back to its indoor id.
 */
package com.synoria.jnibean;

import java.io.Serializable;

public class IndoorMapFloorBean implements Serializable {
    public int nFloorNumber = 0;
    public String strFloorName = "";
    public int nIndoorId = 0;
}
