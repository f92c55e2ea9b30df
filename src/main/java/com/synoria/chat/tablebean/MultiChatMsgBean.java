/*
 * Carries one group-chat message between the database, the message list and its adapter. Most
 * fields are stored values with plain accessors. setFromJid also fills roomJid from the sender's
 * address when no room is set yet, so the order of setFromJid and setRoomJid decides which value
 * wins. Alongside them the class holds an in-memory download state (downLoadMode, max, progress)
 * that the adapter updates while a media file loads, and the running download itself in the
 * transient httpHandler.
 */
package com.synoria.chat.tablebean;

import com.lidroid.xutils.http.HttpHandler;
import java.io.File;
import java.io.Serializable;

/**
 * One row of the group-chat message table. The field names are the column names that MultiChatOperDb and CallcenterChatOperDb
 * query (messageId, roomJid, date, toUserId, fromJid, isComing, isReaded, sendStatus).
 * downLoadMode, max and progress are the adapter's download state; httpHandler is the running
 * download and is neither stored nor serialized.
 */
public class MultiChatMsgBean implements Serializable {
    private int id;
    /**
     * The message's own id as text, one of the columns the message tables are queried by.
     */
    private String messageId;
    private String type;
    private String content;
    /**
     * The message time as a long; it is one of the queried columns, so sorting by time works on
     * this value.
     */
    private long date;
    private long roomID;
    private String roomJid;
    private String roomName;
    private String fromJid;
    private long sendUseId; // the sender's user id
    private String fromUserNativeImgUrl;
    private long uniqueTime;
    private String fromUserNickName;
    private String fromUserImgUrl;
    private long toUserId;
    private String toUserNickName;
    /**
     * Only 1 and 0 are described for this column; other values have no meaning shown here.
     */
    private int isComing; // 1 sent by this user, 0 received
    private int isReaded;
    private int sendStatus;
    private int voiceReaded;
    /**
     * Local file of the message's media; mediaThumbNativePath is its thumbnail, and the two are
     * set separately.
     */
    private String mediaNativePath;
    private String mediaThumbNativePath;
    private String fullPhotoPath;
    /**
     * A long, so sizes above 2 GB still fit.
     */
    private long fullPhotoSize;
    private String bak2;
    private String bak4;
    private String bak5;
    private String bak6;
    private String bak8;
    /**
     * These three are public and not transient, so unlike httpHandler they are kept when the bean
     * is serialized, and a copy can come back still marked as loading (3).
     */
    public int downLoadMode; // 0 not loaded, 1 loaded, 2 failed, 3 loading
    public int max;
    /**
     * Read against max: for example, progress 512 with max 2048 means a quarter is loaded.
     */
    public int progress;
    /**
     * Transient: a deserialized copy holds null, so a download started on the original cannot be
     * reached or cancelled through the copy.
     */
    private transient HttpHandler<File> httpHandler;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getRoomID() {
        return roomID;
    }

    public void setRoomID(long roomID) {
        this.roomID = roomID;
    }

    public String getRoomJid() {
        return roomJid;
    }

    public void setRoomJid(String roomJid) {
        this.roomJid = roomJid;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getFromJid() {
        return fromJid;
    }

    /** A group message comes from room@service/member; the room is read from it when not set. */
    public void setFromJid(String fromJid) {
        this.fromJid = fromJid;
        // Runs only when roomJid is still null, so a room set earlier is kept; calling setRoomJid
        // afterwards still overrides what was derived here.
        if (roomJid == null && fromJid != null) {
            // For example "room7@conference/bob" gives "room7@conference"; a jid without '/' is
            // taken whole, because split returns the full string as its first element.
            roomJid = fromJid.split("/")[0];
        }
    }

    public long getSendUseId() {
        return sendUseId;
    }

    public void setSendUseId(long sendUseId) {
        this.sendUseId = sendUseId;
    }

    public String getFromUserNativeImgUrl() {
        return fromUserNativeImgUrl;
    }

    public void setFromUserNativeImgUrl(String fromUserNativeImgUrl) {
        this.fromUserNativeImgUrl = fromUserNativeImgUrl;
    }

    public long getUniqueTime() {
        return uniqueTime;
    }

    public void setUniqueTime(long uniqueTime) {
        this.uniqueTime = uniqueTime;
    }

    public String getFromUserNickName() {
        return fromUserNickName;
    }

    public void setFromUserNickName(String fromUserNickName) {
        this.fromUserNickName = fromUserNickName;
    }

    public String getFromUserImgUrl() {
        return fromUserImgUrl;
    }

    public void setFromUserImgUrl(String fromUserImgUrl) {
        this.fromUserImgUrl = fromUserImgUrl;
    }

    public long getToUserId() {
        return toUserId;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    public String getToUserNickName() {
        return toUserNickName;
    }

    public void setToUserNickName(String toUserNickName) {
        this.toUserNickName = toUserNickName;
    }

    public int getIsComing() {
        return isComing;
    }

    public void setIsComing(int isComing) {
        this.isComing = isComing;
    }

    public int getIsReaded() {
        return isReaded;
    }

    public void setIsReaded(int isReaded) {
        this.isReaded = isReaded;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public int getVoiceReaded() {
        return voiceReaded;
    }

    public void setVoiceReaded(int voiceReaded) {
        this.voiceReaded = voiceReaded;
    }

    public String getMediaNativePath() {
        return mediaNativePath;
    }

    public void setMediaNativePath(String mediaNativePath) {
        this.mediaNativePath = mediaNativePath;
    }

    public String getMediaThumbNativePath() {
        return mediaThumbNativePath;
    }

    public void setMediaThumbNativePath(String mediaThumbNativePath) {
        this.mediaThumbNativePath = mediaThumbNativePath;
    }

    public String getFullPhotoPath() {
        return fullPhotoPath;
    }

    public void setFullPhotoPath(String fullPhotoPath) {
        this.fullPhotoPath = fullPhotoPath;
    }

    public long getFullPhotoSize() {
        return fullPhotoSize;
    }

    public void setFullPhotoSize(long fullPhotoSize) {
        this.fullPhotoSize = fullPhotoSize;
    }

    public String getBak2() {
        return bak2;
    }

    public void setBak2(String bak2) {
        this.bak2 = bak2;
    }

    public String getBak4() {
        return bak4;
    }

    public void setBak4(String bak4) {
        this.bak4 = bak4;
    }

    public String getBak5() {
        return bak5;
    }

    public void setBak5(String bak5) {
        this.bak5 = bak5;
    }

    public String getBak6() {
        return bak6;
    }

    public void setBak6(String bak6) {
        this.bak6 = bak6;
    }

    public String getBak8() {
        return bak8;
    }

    public void setBak8(String bak8) {
        this.bak8 = bak8;
    }

    public HttpHandler<File> getHttpHandler() {
        return httpHandler;
    }

    public void setHttpHandler(HttpHandler<File> httpHandler) {
        this.httpHandler = httpHandler;
    }
}
