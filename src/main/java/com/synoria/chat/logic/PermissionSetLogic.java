/*
 * Fetches and updates one user's permission value through custom XMPP IQ requests in the
 * "com.synoria.permission" namespace, sent over the shared application connection. Both methods
 * build an anonymous IQ whose child element wraps a JSON-style body with the target JID, which is
 * the user id plus "@" and the service name. Each method then registers a collector keyed on the
 * packet ID and sends the request. It waits up to the Smack reply timeout for the answer and reads
 * the reply's "jsonStr" property. One lazily created shared instance is used.
 */
package com.synoria.chat.logic;

import com.synoria.chat.utils.XmppTools;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.VersionDef;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class PermissionSetLogic {
	public static PermissionSetLogic instance;
	private PermissionSetLogic() {
	}
	
	/**
	 * The first null check is unsynchronized; syncInit checks again under the class lock, so
	 * concurrent first callers still end up with one instance.
	 */
	public static PermissionSetLogic getInstance() {
		if (null == instance) {
			syncInit();
		}
		
		return instance;
	}

	private synchronized static void syncInit() {
		if (null == instance) {
			instance = new PermissionSetLogic();
		}
	}

	/**
	 * Returns the reply's "jsonStr" property as a string. It returns null when there is no
	 * connection, when no reply arrives before the timeout, when the reply carries an error, or
	 * after an XMPPException. For id 42 the body is {"userJid":"42@" plus the service name}.
	 */
	public String getPermission(long id){
		IQ iq =null;
		String value = null ;
		try {
			if(XmppTools.isConnected()){
			final String toUserJid = id+"@"+VersionDef.XMPP_SERVICE_NAME;
			iq = new IQ() {
				@Override
				public String getChildElementXML() {
					StringBuffer buf = new StringBuffer();
					buf.append("<permission");
					buf.append(" xmlns=\"com.synoria.permission\" action=\"getPermission\">");
					buf.append("{" + "\"userJid\":\"" + toUserJid
							+ "\"}");
					buf.append("</permission>");
					return buf.toString();
				}
			};
			iq.setType(IQ.Type.GET);
			iq.setFrom(SynoriaApplication.xmppConnection.getUser());
			// The collector must exist before sendPacket, otherwise a fast reply could arrive with
			// nothing listening for it; cancel then releases it.
			PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
			SynoriaApplication.xmppConnection.sendPacket(iq);
			iq = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			collector.cancel();
			
			if(iq ==null){
				return null;
			}else{
				if(iq.getError() !=null){
					return null;
				}else{
					return (String) iq.getProperty("jsonStr");
				}
			}
			}
		} catch (XMPPException e) {
			e.printStackTrace();
		}
		
		return value;
	}
	

/**
 * Returns true only when an error-free reply arrives whose "jsonStr" is exactly "succeed"; a
 * timeout, an error reply, no connection or an exception all give false.
 */
public boolean updatePermission(long id,String value){
	Debuglog.i("updatePermission", "value="+value);
	IQ iq =null;
	boolean isSuccess = false ;
	try {
		if(XmppTools.isConnected()){
			final String toUserJid = id+"@"+VersionDef.XMPP_SERVICE_NAME;
		iq = new IQ() {
			@Override
			public String getChildElementXML() {
				StringBuffer buf = new StringBuffer();
				buf.append("<permission");
				buf.append(" xmlns=\"com.synoria.permission\" action=\"updatePermission\">");
				// value is inserted without quotes, so it must already be a JSON value: "1" yields
				// "propValue":1, and a string needs its own quotes. fromUserId is read each time
				// this XML is built.
				buf.append("{" + "\"userJid\":\"" + toUserJid
						+ "\",\"fromUserId\":" + SettingUtil.getInstance().getUserId()+",\"propValue\":"+value+"}");
				buf.append("</permission>");
				return buf.toString();
			}
		};
		iq.setType(IQ.Type.SET);
		iq.setFrom(SynoriaApplication.xmppConnection.getUser());
		Debuglog.i("id", iq.toXML());
		PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
		SynoriaApplication.xmppConnection.sendPacket(iq);
		iq = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		
		if(iq ==null){
			isSuccess = false ;
		}else{
			if(iq.getError() !=null){
				isSuccess = false;
			}else{
				String jisSuccess = (String) iq.getProperty("jsonStr");
				if("succeed".equals(jisSuccess)){
					isSuccess = true ;
				}
				
			}
		}
		}
	} catch (XMPPException e) {
		
		e.printStackTrace();
	}
	return isSuccess;
}
}
