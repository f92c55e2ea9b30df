/*
 * Handles group-chat message packets: an error type shows a toast, and a groupchat type goes to
 * MultiChatLogic. The last flag depends on how long ago any chat listener last stored its
 * timestamp, and that timestamp is reset after every packet.
 */
package com.synoria.chat.utils;

import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.dorlanor.R;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class MultiUserChatMsgListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		// Milliseconds since the shared last chat-notification time, which is also written by the
		// single-chat and media listeners.
		long time = System.currentTimeMillis() - SettingUtil.getInstance().getLastShowChatNotiTime();
		Message message = (Message) packet;
		Message.Type type = message.getType();
		if (type == Message.Type.error) {
			Tools.showToast(R.string.sError);
		} else if (type == Message.Type.groupchat) {
			// The last argument is true only when more than 5000 ms have passed; e.g. a previous
			// packet 3000 ms ago passes false.
			if (time > 5000)
				MultiChatLogic
						.getInstance()
						.dealGroupChat(message, true,
                                true, true);
			else
				MultiChatLogic
						.getInstance()
						.dealGroupChat(message, true,
                                true, false);

		}
		SettingUtil.getInstance().setLastShowChatNotiTime(System.currentTimeMillis());
	}

}
