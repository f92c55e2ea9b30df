/*
 * Static helpers that act on the app-wide XMPP chat state kept in SynoriaApplication statics. They
 * check whether the shared connection is usable, and they stop or restart the MsfService chat
 * service with intents that carry action strings. They also end an active real-time location
 * share. Only isConnected is synchronized; the other methods read and reset the shared statics
 * with no locking of their own.
 */
package com.synoria.chat.utils;

import android.content.Intent;

import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.chat.services.MsfService;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class XmppTools {

	/**
	 * Returns true only when the network is up, the shared connection is non-null and it reports
	 * connected or authenticated; when there is no network or no connection the result is false
	 * and the connection is never queried. The lock is on the class, so concurrent checks run one
	 * at a time.
	 */
	public synchronized static boolean isConnected() throws XMPPException {
		boolean isConnected = false;
		if (Tools.isNetworkConnected() && SynoriaApplication.xmppConnection != null) {
			isConnected = SynoriaApplication.xmppConnection.isConnected() || SynoriaApplication.xmppConnection.isAuthenticated();
		}

		return isConnected;
	}

	public static void closeConnected(boolean isStartChatService) {
		// The flag is only written to the debug log; the method behaves the same for true and
		// false.
		Tools.addDebuglog("closeConnected isStartChatService=" + isStartChatService, "chatUnavailable.txt");
		String ServiceName = "com.synoria.chat.services.MsfService";
		// Nothing is sent when Tools.checkSericeIsStart does not report the service as running.
		if (Tools.checkSericeIsStart(ServiceName)) {
			// Deliver the stop action to the running service before stopping it
			Intent intent = new Intent(SynoriaApplication.getInstance(),MsfService.class);
			intent.setAction("action.stop.chat.service");
			SynoriaApplication.getInstance().startService(intent);
			
			// This intent carries no action and only stops the service; the stop-action start
			// request above is sent first.
			Intent i = new Intent(SynoriaApplication.getInstance(),MsfService.class);
			SynoriaApplication.getInstance().stopService(i);
		}
	}
	
	/**
	 * A realTimeLocId of 0 means no share is active. The type "singlechat" takes the one-to-one
	 * path; any other type takes the group path through the current room. Both paths send an end
	 * message, cancel and drop the timer, clear userIds, reset the id and leave the navigation
	 * share when that system is initialised.
	 */
	public static void closeRealTimeLoc() {
		if (SynoriaApplication.realTimeLocId != 0) {
			if (SynoriaApplication.realTimeLocType.equals("singlechat")) {
				ChatLogic.getInstance().sendRealTimeLocation("real_time_location_end", SynoriaApplication.realTimeLocId, SynoriaApplication.realTimeNickName, null);
				if (SynoriaApplication.timer != null) {
					SynoriaApplication.timer.cancel();
					SynoriaApplication.timer = null;
				}
				if (SynoriaApplication.getInstance().userIds != null) {
					SynoriaApplication.getInstance().userIds.clear();
				}
				// Resetting to 0 makes any later call a no-op until a new share sets the id again.
				SynoriaApplication.realTimeLocId = 0;
				if (Constant.bInitNavSystem) {
					PositionLogic.exitChatShareLocation();
				}
			} else {
				MultiUserChat muc = new MultiUserChat(SynoriaApplication.xmppConnection, SynoriaApplication.roomJid);
				// The group end message goes to the stored room JID and carries the room name
				// where the single chat sends the nickname.
				MultiChatLogic.getInstance().sendRealTimeLocation(SynoriaApplication.roomJid, SynoriaApplication.realTimeLocId, "real_time_location_end", SynoriaApplication.roomName, null);
				if (SynoriaApplication.timer != null) {
					SynoriaApplication.timer.cancel();
					SynoriaApplication.timer = null;
				}
				if (SynoriaApplication.getInstance().userIds != null) {
					SynoriaApplication.getInstance().userIds.clear();
				}
				SynoriaApplication.realTimeLocId = 0;
				if (Constant.bInitNavSystem) {
					PositionLogic.exitChatShareLocation();
				}
			}

		}
	}

	/**
	 * Any running MsfService is stopped first, and then a start intent with the start action is
	 * always sent, so calling this restarts the chat service instead of only starting it.
	 */
	public static void startChatConnected() {
		String serviceName = "com.synoria.chat.services.MsfService";
		if (Tools.checkSericeIsStart(serviceName)) {
			Intent i = new Intent(SynoriaApplication.getInstance(),MsfService.class);
			SynoriaApplication.getInstance().stopService(i);
		} 
		
		Intent intent = new Intent(SynoriaApplication.getInstance(),MsfService.class);
		intent.setAction("action.start.chat.service");
		SynoriaApplication.getInstance().startService(intent);
	}

}
