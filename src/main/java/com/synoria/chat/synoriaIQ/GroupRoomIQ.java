/*
 * Smack IQ for group-room data, built the same way as the call-center IQ with its own namespace.
 * Outgoing packets wrap their extensions in a data element, and the provider copies the incoming
 * element's text into the "jsonStr" property of a new GroupRoomIQ.
 */
package com.synoria.chat.synoriaIQ;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class GroupRoomIQ extends IQ {

	public GroupRoomIQ() {

	}

	public String getChildElementXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<data xmlns=\"com.synoria.multi.room\">");
		buf.append(getExtensionsXML());
		buf.append("</data >");
		return buf.toString();
	}

	public static class GroupRoomProvider implements IQProvider {

		public GroupRoomProvider() {
		}

		public IQ parseIQ(XmlPullParser parser) throws Exception {
			GroupRoomIQ roomIq = new GroupRoomIQ();
			parser.getAttributeValue("", "action");
			// The whole text body becomes one string; this provider does not parse the JSON.
			String jsonStr=parser.nextText();
			roomIq.setProperty("jsonStr", jsonStr);
			return roomIq;
		}
	}
}
