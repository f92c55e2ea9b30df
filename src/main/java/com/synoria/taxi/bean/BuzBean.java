/*
 * Holds a line, its final station, its station count and station names, with time defaulting to
 * "8:00" and style to "1".
 */
package com.synoria.taxi.bean;

import java.util.List;

public class BuzBean {
    private String finalStation;
    private String line;
    private int stationNum;
    private List<String> stations;
    private String time = "8:00";
    private String style = "1";


}
