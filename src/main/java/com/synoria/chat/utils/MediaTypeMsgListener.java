/*
 * Handles XMPP message packets: an error-type message shows an error toast, and a media-type
 * message is passed to MediaLogic with true. Every packet then stores the current time as the last
 * chat-notification time.
 */
package com.synoria.chat.utils;

import com.synoria.chat.logic.MediaLogic;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.dorlanor.R;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class MediaTypeMsgListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		long time = System.currentTimeMillis() - SettingUtil.getInstance().getLastShowChatNotiTime();
		// The cast expects every packet given to this listener to be a Message; any other packet
		// throws ClassCastException.
		Message message = (Message) packet;
		Message.Type type = message.getType();
		if (type == Message.Type.error) {
			Tools.showToast(R.string.sError);
		} else if (type == Message.Type.media) {
			MediaLogic.getInstance().dealMediaMsg(message, true);
		}
		// The timestamp is shared with the other chat listeners, so their 5000 ms gap is also
		// measured from media and error packets.
		SettingUtil.getInstance().setLastShowChatNotiTime(System.currentTimeMillis());
	}

}
