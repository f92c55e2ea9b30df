/*
 * Callback interface with one no-argument onScale method.
 */
package com.synoria.map.adapters;

public interface ScaleCallBack {
    void onScale();
}
