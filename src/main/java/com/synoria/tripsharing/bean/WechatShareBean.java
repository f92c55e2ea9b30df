/*
 * Carries four strings as a serializable value, each behind a getter and setter that store and
 * return it without checks, so any field reads as null until set.
 */
package com.synoria.tripsharing.bean;

import java.io.Serializable;

public class WechatShareBean implements Serializable{
    private   String sharingContent;
    private   String sharingName;
    /**
     * webPageURL and uri are separate fields; setting one does not fill the other.
     */
    private   String webPageURL;
    private   String uri;

    public String getSharingContent() {
        return sharingContent;
    }

    public void setSharingContent(String sharingContent) {
        this.sharingContent = sharingContent;
    }

    public String getSharingName() {
        return sharingName;
    }

    public void setSharingName(String sharingName) {
        this.sharingName = sharingName;
    }

    public String getWebPageURL() {
        return webPageURL;
    }

    public void setWebPageURL(String webPageURL) {
        this.webPageURL = webPageURL;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
