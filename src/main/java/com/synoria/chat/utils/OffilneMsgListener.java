/*
 * Handles each incoming packet on a new thread. When the packet is a Message with an
 * offline-message extension, it is given to OfflineMsgLogic with false. The message is then
 * removed from the server's offline store by its node, through the application's shared XMPP
 * connection.
 */
package com.synoria.chat.utils;

import com.synoria.chat.logic.OfflineMsgLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.packet.OfflineMessageInfo;

public class OffilneMsgListener implements PacketListener {

	@Override
	public void processPacket(final Packet packet) {
		// A new thread per packet keeps the network delete off the caller's thread, but packets
		// may be handled in any order relative to each other.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				if (packet instanceof Message) {
					Message message = (Message) packet;
					Debuglog.i("asmack","OffilneMsgListener"+" message="+message.toXML());

					// The extension is looked up by element "offline" in the XMPP offline-message
					// namespace; other messages are logged and skipped.
					PacketExtension extension = message.getExtension("offline",
							"http://jabber.org/protocol/offline");
					try {
						if (extension instanceof OfflineMessageInfo) {
							OfflineMessageManager offlineMessageManager = new OfflineMessageManager(
									SynoriaApplication.xmppConnection);
							OfflineMessageInfo offlineMessageInfo = (OfflineMessageInfo) extension;
							// The server copy is deleted only after dealOfflineMsg returns, so an
							// exception there leaves the message stored on the server.
							OfflineMsgLogic.getInstance().dealOfflineMsg(
									message, false);

							if (offlineMessageInfo != null) {
								offlineMessageManager
										.deleteMessage(offlineMessageInfo
												.getNode());
							}
							Debuglog.i("asmack","OfflineMessageInfo remove-----");
						}
					} catch (XMPPException e) {
						e.printStackTrace();
					}
				}
			}
		});
		thread.start();
	}

}
