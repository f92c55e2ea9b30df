/*
 * Smack IQ for call-center data. When sent, getChildElementXML wraps any packet extensions in a
 * data element carrying a fixed namespace. The nested provider turns an incoming element into a
 * new CallCenterIQ whose "jsonStr" property holds the element's text.
 */
package com.synoria.chat.synoriaIQ;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CallCenterIQ extends IQ {

	public CallCenterIQ() {
		
	}

	public String getChildElementXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<data xmlns=\"org.jingcailvtu.callcenter.iq\">");
		buf.append(getExtensionsXML());
		// XML allows whitespace before the closing bracket of an end tag, so "</data >" is a valid
		// close.
		buf.append("</data >");
		return buf.toString();
	}

	public static class CallCenterIQProvider implements IQProvider {

		public CallCenterIQProvider() {
		
		}

		public IQ parseIQ(XmlPullParser parser) throws Exception {
			CallCenterIQ roomIq = new CallCenterIQ();
			parser.getAttributeValue("", "action");
			// nextText reads text-only content and leaves the parser on the matching end tag; a
			// child element inside would make it throw.
			String jsonStr=parser.nextText();
			roomIq.setProperty("jsonStr", jsonStr);
			return roomIq;
		}
	}
	
}
