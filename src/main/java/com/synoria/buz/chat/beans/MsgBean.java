/*
 * Holds one chat message as a flat record: the owning account and the other party, delivery and
 * read state, text and its translation, and paths, sizes and durations for a file, its original
 * and its thumbnail. Each field is reached through a plain getter and setter, with no checks or
 * derived values. The chat DAOs persist subclasses of it and filter rows by userId, fromUserId,
 * messageId, isComing, sendStatus and time. Being Serializable lets a bean travel as the "msg"
 * extra of the Intents those DAOs broadcast.
 */
package com.synoria.buz.chat.beans;

import java.io.Serializable;

/**
 * Serializable is what allows Intent.putExtra("msg", bean) in the DAOs, so every field here and in
 * subclasses must stay serializable for those broadcasts to work.
 */
public class MsgBean implements Serializable{
    /**
     * The DAOs compare this column with SettingUtil's current user id, so each row belongs to one
     * local account and room or conversation reads never mix accounts.
     */
    private long userId;
    private String userNickName;
    private String userImgUrl;
    /**
     * PrivateChatOperDb.getMsgs and deleteMsgs select a conversation by this column, so in private
     * chats it holds the other party's id.
     */
    private long fromUserId;
    private String fromUserNickName;
    private String fromUserImgUrl;
    private int loadIntId;
    private long loadLongId;
    private String loadStrId;
    /**
     * The DAOs' update(entity) and delete(entity) calls find the row through this key.
     * insertMsgSendB fills it through saveBindingId, while a bean stored with plain save keeps
     * whatever id it already had.
     */
    private int id;//数据库表的主键
    /**
     * Delete-by-message-id in all three DAOs matches this string column, not the numeric id.
     */
    private String messageId;//消息的id
    private String type;//样式
    /**
     * PrivateChatOperDb.getSendingMsgs selects rows with isComing 1 and sendStatus 0 for its
     * sending list.
     */
    private int isComing;//收到或发送
    /**
     * Ordering key: getLastMsg sorts it descending to take the newest row, and
     * PrivateChatOperDb.getMsgs sorts it ascending.
     */
    private long time;
    private int sendStatus;//发送状态
    private String downloadstate;//下载状态
    private int isReaded;//是否已读
    private String content;//内容
    private String fileUrl;//文件地址
    /**
     * fileNativePath and fileUrl are independent fields, and nothing here keeps the cached copy in
     * step with the remote address.
     */
    private String fileNativePath;//文件的缓存地址
    private long fileSize;//文件大小
    private long fileDuration;//视频和音频的时长
    private String originalFileUrl;//原文件地址
    private String originalFileNativePath;//原文件的缓存地址
    private long originalFileSize;//原文件大小
    private long originalFileDuration;//原文件视频和音频的时长
    private String fileThumbNativePath;//缩略图的缓存地址
    private String fileThumbUrl;//缩略图地址
    /**
     * Both dimensions start at 0 and stay 0 until a setter runs, so readers must treat 0 as never
     * set.
     */
    private int width=0;//图片的实际宽度
    private int height=0;//图片的实际高度
    /**
     * loadmax and loadprogress are public, so code may write them directly and bypass setLoadmax
     * and setLoadprogress. Nothing here keeps loadprogress at or below loadmax.
     */
    public long loadmax;// 下载上传进度的最大值
    public long loadprogress;// 下载上传进度的值
    /**
     * Set separately from content, so the untranslated text stays available alongside the
     * translation.
     */
    private String translatedText;//翻译之后的消息
    private boolean translateVisble;// 是否可见点击翻译按钮后获得正在翻译的进度条
    private String historyMsgId;
    private String fileName;
    private String specialStr;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getUserImgUrl() {
        return userImgUrl;
    }

    public void setUserImgUrl(String userImgUrl) {
        this.userImgUrl = userImgUrl;
    }

    public long getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(long fromUserId) {
        this.fromUserId = fromUserId;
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

    public int getLoadIntId() {
        return loadIntId;
    }

    public void setLoadIntId(int loadIntId) {
        this.loadIntId = loadIntId;
    }

    public long getLoadLongId() {
        return loadLongId;
    }

    public void setLoadLongId(long loadLongId) {
        this.loadLongId = loadLongId;
    }

    public String getLoadStrId() {
        return loadStrId;
    }

    public void setLoadStrId(String loadStrId) {
        this.loadStrId = loadStrId;
    }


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

    public int getIsComing() {
        return isComing;
    }

    public void setIsComing(int isComing) {
        this.isComing = isComing;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public String getDownloadstate() {
        return downloadstate;
    }

    public void setDownloadstate(String downloadstate) {
        this.downloadstate = downloadstate;
    }

    public int getIsReaded() {
        return isReaded;
    }

    public void setIsReaded(int isReaded) {
        this.isReaded = isReaded;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getFileDuration() {
        return fileDuration;
    }

    public void setFileDuration(long fileDuration) {
        this.fileDuration = fileDuration;
    }

    public String getOriginalFileUrl() {
        return originalFileUrl;
    }

    public void setOriginalFileUrl(String originalFileUrl) {
        this.originalFileUrl = originalFileUrl;
    }

    public long getOriginalFileSize() {
        return originalFileSize;
    }

    public void setOriginalFileSize(long originalFileSize) {
        this.originalFileSize = originalFileSize;
    }

    public long getOriginalFileDuration() {
        return originalFileDuration;
    }

    public void setOriginalFileDuration(long originalFileDuration) {
        this.originalFileDuration = originalFileDuration;
    }


    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getFileThumbUrl() {
        return fileThumbUrl;
    }

    public void setFileThumbUrl(String fileThumbUrl) {
        this.fileThumbUrl = fileThumbUrl;
    }

    public long getLoadprogress() {
        return loadprogress;
    }

    public void setLoadprogress(long loadprogress) {
        this.loadprogress = loadprogress;
    }

    public long getLoadmax() {
        return loadmax;
    }

    public void setLoadmax(long loadmax) {
        this.loadmax = loadmax;
    }

    public String getTranslatedText() {
        return translatedText;
    }

    public void setTranslatedText(String translatedText) {
        this.translatedText = translatedText;
    }

    public boolean isTranslateVisble() {
        return translateVisble;
    }

    public void setTranslateVisble(boolean translateVisble) {
        this.translateVisble = translateVisble;
    }

    public String getHistoryMsgId() {
        return historyMsgId;
    }

    public void setHistoryMsgId(String historyMsgId) {
        this.historyMsgId = historyMsgId;
    }

    public String getFileNativePath() {
        return fileNativePath;
    }

    public void setFileNativePath(String fileNativePath) {
        this.fileNativePath = fileNativePath;
    }

    public String getOriginalFileNativePath() {
        return originalFileNativePath;
    }

    public void setOriginalFileNativePath(String originalFileNativePath) {
        this.originalFileNativePath = originalFileNativePath;
    }

    public String getFileThumbNativePath() {
        return fileThumbNativePath;
    }

    public void setFileThumbNativePath(String fileThumbNativePath) {
        this.fileThumbNativePath = fileThumbNativePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSpecialStr() {
        return specialStr;
    }

    public void setSpecialStr(String specialStr) {
        this.specialStr = specialStr;
    }
}
