/*
 * When a successful ping signals a resend, starts a new thread that resends pending single, group
 * and call-center messages in that order, the same sequence run after login. Without the flag,
 * nothing happens.
 */
package com.synoria.chat.utils;

import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.utils.Debuglog;

import org.jivesoftware.smackx.ping.PingSuccessListener;

public class ChatPingSuccessListener implements PingSuccessListener {

	@Override
	public void pingSuccess(boolean isNeedResend) {

		if(isNeedResend){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Debuglog.i("asmack", "ping-success-resend message--");
                    ChatLogic.getInstance().reSendMsgs();
                    MultiChatLogic.getInstance().reSendMultiMsgs();
                    CallCenterLogic.getInstance().reSendCallcenterMsgs();
                }
            }).start();
		}
	}
}
