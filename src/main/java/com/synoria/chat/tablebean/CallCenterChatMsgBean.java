/*
 * Plain data holder that adds reply details (nickname, user id and two flags) and a sender role to
 * MultiChatMsgBean; the accessors only read and write fields, with no checks.
 */
package com.synoria.chat.tablebean;

public class CallCenterChatMsgBean extends MultiChatMsgBean {
    private String replyNickName;
    private boolean isReplyMsg;
    private long replyUserId;
    private int senderRole;
    private boolean isByReply;

    public String getReplyNickName() {
        return replyNickName;
    }

    public void setReplyNickName(String replyNickName) {
        this.replyNickName = replyNickName;
    }

    public boolean isReplyMsg() {
        return isReplyMsg;
    }

    /**
     * The boolean setters drop the "is" prefix, so JavaBeans tools see the properties as replyMsg
     * and byReply.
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
}
