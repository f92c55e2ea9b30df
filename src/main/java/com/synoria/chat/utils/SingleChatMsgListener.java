/*
 * Handles one-to-one chat packets: an error type shows a toast, and a chat type goes to ChatLogic
 * with a last flag based on the time since the shared last chat-notification time. Non-Message
 * packets are ignored and do not reset that time.
 */
package com.synoria.chat.utils;

import com.synoria.chat.logic.ChatLogic;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.dorlanor.R;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class SingleChatMsgListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		long time = System.currentTimeMillis() - SettingUtil.getInstance().getLastShowChatNotiTime();
		if (packet instanceof Message) {
			Message message = (Message) packet;
			Message.Type type = message.getType();
			if (type == Message.Type.error ) {
				Tools.showToast(R.string.sError);
			} else if(type == Message.Type.chat ) {
				// The last argument is true only after more than 5000 ms since any chat listener
				// last handled a packet; e.g. 6000 ms passes true.
				if (time > 5000)
					ChatLogic.getInstance().dealSingleChatMsg(message, true, true, true);
				else
					ChatLogic.getInstance().dealSingleChatMsg(message, true, true, false);
			}
			SettingUtil.getInstance().setLastShowChatNotiTime(System.currentTimeMillis());
		}
	}

}
