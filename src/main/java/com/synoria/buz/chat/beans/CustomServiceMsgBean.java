/*
 * Extends GroupMsgBean with reply state and an integer sender role. The reply state is two flags
 * plus the replied-to user's id and nickname. CustomServiceChatOperDb stores and reads these
 * beans, and the accessors copy values without checks.
 */
package com.synoria.buz.chat.beans;

public class CustomServiceMsgBean extends GroupMsgBean {
    private int senderRole;//发送者角色
    private boolean isByReply;
    private String replyNickName;
    private long replyUserId;
    private boolean isReplyMsg;

    public boolean isReplyMsg() {
        return isReplyMsg;
    }

    /**
     * Accessor names drop the "is" prefix of the boolean fields, so isReplyMsg is written through
     * setReplyMsg and isByReply through setByReply.
     */
    public void setReplyMsg(boolean replyMsg) {
        isReplyMsg = replyMsg;
    }

    public long getReplyUserId() {
        return replyUserId;
    }

    public void setReplyUserId(long replyUserId) {
        this.replyUserId = replyUserId;
    }

    public int getSenderRole() {
        return senderRole;
    }

    public void setSenderRole(int senderRole) {
        this.senderRole = senderRole;
    }

    public boolean isByReply() {
        return isByReply;
    }

    public void setByReply(boolean byReply) {
        isByReply = byReply;
    }

    public String getReplyNickName() {
        return replyNickName;
    }

    public void setReplyNickName(String replyNickName) {
        this.replyNickName = replyNickName;
    }
}
