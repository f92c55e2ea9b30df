package com.synoria.taxi.bean;

/**
 * The full information of a place (text and photos) as the map PoiInfoBean holds it.
 */
public class PoiInfoBean extends com.synoria.map.bean.PoiInfoBean {
}
