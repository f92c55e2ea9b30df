/*
 * Holds the state of one WebRTC call: whether the caller's response has arrived, whether the ICE
 * connection is up, the room number, and a queue of pending WebRTC messages as string maps. Adding
 * and clearing the queue lock on this object; getWebrtcInfoList returns the list itself, not a
 * copy, and takes no lock.
 */
package com.synoria.chat.logic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * webrtc信息封装
 */
public class CallInfo {

    /**
     * Both flags start false until a caller sets them.
     */
    private boolean isReceivedCallerResponse = false;
    private boolean isIceConnectioned;

    private String roomNumber;


    public boolean isReceivedCallerResponse() {
        return isReceivedCallerResponse;
    }


    public boolean isIceConnectioned() {
        return isIceConnectioned;
    }

    public void setIceConnectioned(boolean iceConnectioned) {
        isIceConnectioned = iceConnectioned;
    }

    public void setReceivedCallerResponse(boolean receivedCallerResponse) {
        isReceivedCallerResponse = receivedCallerResponse;
    }


    public String getRoomNumber() {
        return roomNumber;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }

    /**
     * 缓存的WebRtcInfo队列
     */
    private List<Map<String, String>> webrtcInfoMap = new ArrayList<Map<String, String>>();

    /**
    * 向集合中缓存webRtc消息
    */
    public synchronized void addWebrtcInfo(Map<String, String> map) {

        if (webrtcInfoMap != null) {
            webrtcInfoMap.add(map);
        }

    }


    /**
     * The returned list is the live queue, so a later clearWebrtcInfoMap empties what the caller
     * holds.
     */
    public List<Map<String, String>> getWebrtcInfoList(){
        return webrtcInfoMap;
    }


    public synchronized void clearWebrtcInfoMap(){
        if(webrtcInfoMap != null){
            webrtcInfoMap.clear();
        }
    }

}
