/*
 * Holds an error's numeric id and a message for display, both readable only through getters.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class EanWsErrorBean implements Serializable {
    private int id;
    private String presentationMessage;

    public int getId() {
        return id;
    }

    public String getPresentationMessage() {
        return presentationMessage;
    }
}
