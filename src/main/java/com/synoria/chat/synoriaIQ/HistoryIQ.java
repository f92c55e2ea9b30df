/*
 * Smack IQ for history queries and results. Outgoing packets wrap their extensions in a history
 * element under a fixed namespace. The provider reads the incoming element's text and stores it
 * twice, as the "jsonStr" property and in resultStr, so both getProperty and getResult return the
 * same string.
 */
package com.synoria.chat.synoriaIQ;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class HistoryIQ extends IQ {

	public HistoryIQ() {
	
	}

    /**
     * Returns null on an instance built directly unless setResultStr was called; only the provider
     * fills it automatically.
     */
    public String getResult() {
        return resultStr;
    }

    public void setResultStr(String resultStr) {
        this.resultStr = resultStr;
    }

    private String resultStr;
	public String getChildElementXML() {
		StringBuffer buf = new StringBuffer();

		buf.append("<history xmlns=\"com.synoria.history\">");
		buf.append(getExtensionsXML());
		buf.append("</history>");
		return buf.toString();
	}

	public static class HistoryResultsProvider implements IQProvider {

		public HistoryResultsProvider() {
			
		}

		public IQ parseIQ(XmlPullParser parser) throws Exception {
			HistoryIQ resultIQ = new HistoryIQ();
            parser.getAttributeValue("", "action");
            String jsonStr=parser.nextText();
            resultIQ.setProperty("jsonStr", jsonStr);
            // Storing the text again here lets callers read it through a typed getter instead of
            // casting the property value.
            resultIQ.setResultStr(jsonStr);

            return resultIQ;
		}
	}
}
