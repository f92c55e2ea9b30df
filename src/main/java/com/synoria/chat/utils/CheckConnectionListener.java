package com.synoria.chat.utils;

import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.OfflineMessageManager;

/**
 * Smack connection callbacks: they log connection drops and resend pending messages after a
 * reconnect.
 */
public class CheckConnectionListener implements ConnectionListener {

	@Override
	public void connectionClosed() {

	}

	@Override
	public void connectionClosedOnError(Exception e) {

		Tools.addDebuglog("connectionClosedOnError="+e.getMessage()+",networkInfo="+Tools.getNetworkInfo(),"AnalysisChatLog1.txt");
		Tools.addDebuglog("connectionClosedOnError="+e.getMessage()+",networkInfo="+Tools.getNetworkInfo(),"AsmackEx.txt");
		Debuglog.i("AnalysisChatLog","connectionClosedOnError="+e.getMessage()+",networkInfo="+Tools.getNetworkInfo());
		Debuglog.i("reconnectionSuccessful","connectionClosedOnError="+e.getMessage());
		Tools.addDebuglog("connectionClosedOnError="+e.getMessage(),"reconnectText.txt");
		// A stream conflict means another login took over this resource, so the connection is
		// closed instead of left to reconnect. A null exception message matches neither case.
		if ("stream:error (conflict)".equals(e.getMessage())) {
			XmppTools.closeConnected(false);
		} else if (e.getMessage() != null && e.getMessage().contains("Connection timed out")) {
		}
	}

	@Override
	public void reconnectingIn(int seconds) {

	}

	@Override
	public void reconnectionFailed(Exception exception) {
		Tools.addDebuglog("reconnectionFailed exception="+exception.getMessage(),"AnalysisChatLog1.txt");
		Debuglog.i("AnalysisChatLog","reconnectionFailed exception="+exception.getMessage());
		Tools.addDebuglog("reconnectionFailed ","AsmackEx.txt");
		Debuglog.i("asmackException","reconnectionFailed");
	}

	@Override
	public void reconnectionSuccessful() {
		Tools.addDebuglog("reconnectionSuccessful ","AsmackEx.txt");
		Debuglog.i("asmackException","reconnectionSuccessful");
		Tools.addDebuglog("reconnectionSuccessful","AnalysisChatLog1.txt");
		Debuglog.i("AnalysisChatLog","reconnectionSuccessful");
		// Network I/O is kept off the callback thread. Pending one-to-one, group and call center
		// messages are resent before presence is announced, then offline messages are fetched. A
		// failed resend still lets presence and the offline fetch run.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					ChatLogic.getInstance().reSendMsgs();
					MultiChatLogic.getInstance().reSendMultiMsgs();
					CallCenterLogic.getInstance().reSendCallcenterMsgs();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					Presence presence = new Presence(Presence.Type.available);
					SynoriaApplication.xmppConnection.sendPacket(presence);
					OfflineMessageManager offlineMessageManager = new OfflineMessageManager(
							SynoriaApplication.xmppConnection);
					offlineMessageManager.getMessages();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
