package com.synoria.bean.viator;

import java.io.Serializable;

/**
 * The booking status of one Viator order item; text is what the order screens show.
 */
public class ViatorBookingStatus implements Serializable {
    /**
     * The server's status code, kept apart from text, which the order screens show.
     */
    private String status;
    private String text;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
