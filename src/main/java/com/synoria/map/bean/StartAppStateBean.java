/*
 * Adds a message type to MenuBean's serializable data; it has a getter and no setter.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class StartAppStateBean extends MenuBean implements Serializable {
    private int msgType;

    public int getMsgType() {
        return msgType;
    }
}
