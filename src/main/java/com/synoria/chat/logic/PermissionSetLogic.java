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

	public String getPermission(long id){
		IQ id1 =null;
		String value = null ;
		try {
			if(XmppTools.isConnected()){
			final String toUserJid = id+"@"+VersionDef.XMPP_SERVICE_NAME;
			id1 = new IQ() {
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
			id1.setType(IQ.Type.GET);
			id1.setFrom(SynoriaApplication.xmppConnection.getUser());
			PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(new PacketIDFilter(id1.getPacketID()));
			SynoriaApplication.xmppConnection.sendPacket(id1);
			id1 = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			collector.cancel();
			
			if(id1 ==null){
				return null;
			}else{
				if(id1.getError() !=null){
					return null;
				}else{
					return (String) id1.getProperty("jsonStr");
				}
			}
			}
		} catch (XMPPException e) {
			e.printStackTrace();
		}
		
		return value;
	}
	

public boolean updatePermission(long id,String value){
	Debuglog.i("updatePermission", "value="+value);
	IQ id1 =null;
	boolean isSuccess = false ;
	try {
		if(XmppTools.isConnected()){
			final String toUserJid = id+"@"+VersionDef.XMPP_SERVICE_NAME;
		id1 = new IQ() {
			@Override
			public String getChildElementXML() {
				StringBuffer buf = new StringBuffer();
				buf.append("<permission");
				buf.append(" xmlns=\"com.synoria.permission\" action=\"updatePermission\">");
				buf.append("{" + "\"userJid\":\"" + toUserJid
						+ "\",\"fromUserId\":" + SettingUtil.getInstance().getUserId()+",\"propValue\":"+value+"}");
				buf.append("</permission>");
				return buf.toString();
			}
		};
		id1.setType(IQ.Type.SET);
		id1.setFrom(SynoriaApplication.xmppConnection.getUser());
		Debuglog.i("id", id1.toXML());
		PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(new PacketIDFilter(id1.getPacketID()));
		SynoriaApplication.xmppConnection.sendPacket(id1);
		id1 = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		
		if(id1 ==null){
			isSuccess = false ;
		}else{
			if(id1.getError() !=null){
				isSuccess = false;
			}else{
				String jisSuccess = (String) id1.getProperty("jsonStr");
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
