/*
 * General contact details for a point of interest: email, property, telephone and web site, each
 * with a getter and setter, plus x and y double coordinates that have getters only. Since x and y
 * lack setters, they stay 0.0 unless filled through deserialization or reflection.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class PoiGenInfoBean implements Serializable {
    private String email;
    private String property;
    private String telephone;
    private String webSite;
    private double x;
    private double y;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getWebSite() {
        return webSite;
    }

    public void setWebSite(String webSite) {
        this.webSite = webSite;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
