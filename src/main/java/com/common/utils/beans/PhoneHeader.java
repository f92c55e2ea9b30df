/*
 * A plain mutable holder of device, app-version and network details. It does no lookups itself:
 * each value has to be gathered elsewhere and set one by one. The setters store their values
 * unchecked, and toString prints them all.
 */
package com.common.utils.beans;

/**
 * What the app tells the booking services about the device and the network it uses.
 */
public class PhoneHeader {
    private String ipAddress;
    private String manufacturer;
    private String model;
    /**
     * The SDK level is held as a short, so a caller with an int API level has to cast it.
     */
    private short sdk;
    private String client;
    private String device;
    /**
     * versionCode and versionName are separate fields; setting one does not fill in the other.
     */
    private int versionCode;
    private String versionName;
    private String customerSessionId;
    /**
     * imei, osId and mac may stay null when they are filled from DeviceUtils, whose lookups return
     * null when the system withholds an id.
     */
    private String imei;
    private String osId;
    private String mac;
    /**
     * netType and apnType are free strings; nothing here limits them to the values of
     * NetworkUtil's NetType or ApnType.
     */
    private String netType;
    private String apnType;

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public short getSdk() {
        return sdk;
    }

    public void setSdk(short sdk) {
        this.sdk = sdk;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getCustomerSessionId() {
        return customerSessionId;
    }

    public void setCustomerSessionId(String customerSessionId) {
        this.customerSessionId = customerSessionId;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getOsId() {
        return osId;
    }

    public void setOsId(String osId) {
        this.osId = osId;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getNetType() {
        return netType;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public String getApnType() {
        return apnType;
    }

    public void setApnType(String apnType) {
        this.apnType = apnType;
    }

    /**
     * Lists all fourteen fields in declaration order; string concatenation turns an unset field
     * into the text "null" instead of failing.
     */
    @Override
    public String toString() {
        return "PhoneHeader{ipAddress=" + ipAddress + ", manufacturer=" + manufacturer + ", model=" + model
                + ", sdk=" + sdk + ", client=" + client + ", device=" + device + ", versionCode=" + versionCode
                + ", versionName=" + versionName + ", customerSessionId=" + customerSessionId + ", imei=" + imei
                + ", osId=" + osId + ", mac=" + mac + ", netType=" + netType + ", apnType=" + apnType + "}";
    }
}
