/*
 * Adds nothing to MsgBean; PrivateChatOperDb uses it as the type of the private chat table.
 */
package com.synoria.buz.chat.beans;

public class PrivateMsgBean extends MsgBean {
}
