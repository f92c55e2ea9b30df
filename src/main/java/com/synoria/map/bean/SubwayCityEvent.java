/*
 * Event wrapping one object of any type; getCityBean returns it uncast, so receivers must cast it.
 */
package com.synoria.map.bean;

public class SubwayCityEvent {

    private Object obj;

    public SubwayCityEvent(Object obj) {
        this.obj = obj;
    }

    public Object getCityBean(){
        return obj;
    }
}
