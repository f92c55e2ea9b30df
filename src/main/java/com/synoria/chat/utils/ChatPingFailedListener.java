/*
 * Reports a failed server ping as an XMPPException connection error on the shared application
 * connection.
 */
package com.synoria.chat.utils;

import com.synoria.utils.SynoriaApplication;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.ping.PingFailedListener;

public class ChatPingFailedListener implements PingFailedListener {

	@Override
	public void pingFailed() {
		XMPPException tXMPPException = new XMPPException("ping server failed");
		SynoriaApplication.xmppConnection.notifyConnectionError(tXMPPException);
	}

}
