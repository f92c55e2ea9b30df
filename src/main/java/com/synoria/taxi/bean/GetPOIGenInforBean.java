/*
 * Wraps a POIGenInforBean result and an int code in public fields.
 */
package com.synoria.taxi.bean;

public class GetPOIGenInforBean {

        public POIGenInforBean information;
        public int code;
}
