/*
 * Smack IQ for media signaling whose provider handles data as it arrives instead of building a
 * packet. Outgoing packets wrap extensions in a media element. The provider passes the element
 * text straight to the MediaLogic singleton and returns null whether or not that handling
 * succeeds.
 */
package com.synoria.chat.synoriaIQ;

import com.synoria.chat.logic.MediaLogic;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MediaJingleIQ extends IQ {

	public MediaJingleIQ() {

	}

	public String getChildElementXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<media xmlns=\"com.synoria.media\">");
		buf.append(getExtensionsXML());
		buf.append("</media >");
		return buf.toString();
	}

	public static class MediaJingleProvider implements IQProvider {

		public MediaJingleProvider() {

		}

		public IQ parseIQ(XmlPullParser parser) {
			try {
				// Any exception from reading the text or from dealMediaJsonStr is caught below, so
				// parseIQ itself never throws.
				String jsonStr = parser.nextText();
				MediaLogic.getInstance().dealMediaJsonStr(jsonStr);
			} catch (Exception e) {
			}
			return null;
		}
	}

}
