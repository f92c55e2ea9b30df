/*
 * Keeps a static list of map-update listeners behind a lazily created singleton and passes each
 * MapDownloadEvent to every registered listener in the order they were added.
 */
package com.common.download;

import com.common.beans.MapDownloadEvent;

import java.util.LinkedList;
import java.util.List;

/***
 * 地图包升级监听管理
 * 
 */
public class MapUpdateLogic {
    /*** 更新监听 */
    public static List<MapUpdateListener> mapUpdateListeners = new LinkedList<MapUpdateListener>();
    public static MapUpdateLogic.MapUpdateListener listener;
    public static MapUpdateLogic instance;

    public static MapUpdateLogic getInstance() {
        // Creation is not synchronized, so two threads calling it at once could each make an
        // instance; the listener list is static either way.
        if (instance == null) {
            instance = new MapUpdateLogic();
        }
        return instance;
    }

    /**
     * 添加地图包升级监听事件
     * 
     * @param _listener
     *            监听对象
     */
    public void addMapUpdateListener(MapUpdateListener _listener) {
        mapUpdateListeners.add(_listener);
    }

    /**
     * 移除地图包升级监听事件
     * 
     * @param _listener
     *            监听对象
     */
    public void removeMapUpdateListener(MapUpdateListener _listener) {
        mapUpdateListeners.remove(_listener);
    }

    // 自定义的回调
    public interface MapUpdateListener {
        void mapUpdate(MapDownloadEvent event);
    }

    /**
     * 地图更新监听回调,通知各监听器
     * 
     * @param mapDownloadEvent
     *            事件对象
     */
    public void notification(MapDownloadEvent mapDownloadEvent) {
        // Uses an index loop over the shared list, so a listener that adds or removes another
        // during a callback changes which listeners are reached.
        for (int i = 0; i < mapUpdateListeners.size(); i++) {
            mapUpdateListeners.get(i).mapUpdate(mapDownloadEvent);
        }
    }
}
