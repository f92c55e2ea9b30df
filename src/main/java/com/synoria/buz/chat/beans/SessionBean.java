/*
 * Adds nothing to NoticeBean; the chat DAOs set its type to "clear" after deleting a conversation.
 */
package com.synoria.buz.chat.beans;

public class SessionBean extends NoticeBean {
}
