/*
 * Serializable description of a call-center room: numeric and text identifiers, type, role,
 * country code, and the user the room is addressed to. That user defaults to the current user id
 * from settings when the object is constructed. getShowRoomName turns the stored name into display
 * text through the app's string resources.
 */
package com.synoria.chat.tablebean;

import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;

import java.io.Serializable;

public class CallCenterRoomBean implements Serializable {
    private int id;
    private long callcenterID;
    private int callcenterType;
    private String callcenterName;
    private String callcenterJID;
    private long toUserId;
    private int callcenterRole;
    private String callcenterCountryCode;

    public CallCenterRoomBean(){
        toUserId = SettingUtil.getInstance().getUserId();
    }

    public long getToUserId() {
        return toUserId;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The country code accessors drop the callcenter prefix but read and write
     * callcenterCountryCode.
     */
    public String getCountryCode() {
        return callcenterCountryCode;
    }

    public void setCountryCode(String countryCode) {
        this.callcenterCountryCode = countryCode;
    }

    public int getCallcenterType() {
        return callcenterType;
    }

    public void setCallcenterType(int callcenterType) {
        this.callcenterType = callcenterType;
    }

    public String getCallcenterJID() {
        return callcenterJID;
    }

    public void setCallcenterJID(String callcenterJID) {
        this.callcenterJID = callcenterJID;
    }

    public String getCallcenterName() {
        return callcenterName;
    }

    public void setCallcenterName(String callcenterName) {
        this.callcenterName = callcenterName;
    }

    public long getCallcenterID() {
        return callcenterID;
    }

    public void setCallcenterID(long callcenterID) {
        this.callcenterID = callcenterID;
    }

    public int getCallcenterRole() {
        return callcenterRole;
    }

    public void setCallcenterRole(int callcenterRole) {
        this.callcenterRole = callcenterRole;
    }

    /**
     * Treats callcenterName as the name of a string resource in the app package and returns its
     * text. If no such resource exists, getIdentifier returns 0 and getString throws, so the catch
     * leaves the empty default and the method returns "".
     */
    public String getShowRoomName(){
        String roomName="";
        try{
            roomName= SynoriaApplication.getInstance().getString(SynoriaApplication.getInstance().getResources().getIdentifier(callcenterName, "string", SynoriaApplication.getInstance().getPackageName()));
        }catch (Exception e){}
        return roomName;
    }
}
