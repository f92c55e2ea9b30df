/*
 * One traffic entry holding a distance and a flow type.
 */
package com.synoria.bean;

public class GuidanceTrafficBean {
    public int nDistance;
    public int nFlowType;
}
