package com.dorlanor.bean;

/**
 * A point of interest in an online object response (OnlineObjBean.poilist); nothing reads its
 * fields yet.
 */
public class PoiBean {
}
