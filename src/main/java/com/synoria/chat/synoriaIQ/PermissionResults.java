/*
 * Smack IQ for permission data, with a provider that can update the local contact store while
 * parsing. The provider reads the "action" attribute and the element text. For "permissionChanged"
 * it parses the text as JSON, writes the sender id and the propValue object into a ContactBean,
 * saves it through ContactOperDb and returns null. For any other action it returns a
 * PermissionResults holding the text under "jsonStr".
 */
package com.synoria.chat.synoriaIQ;

import android.text.TextUtils;

import com.synoria.chat.tablebean.ContactBean;
import com.synoria.db.ContactOperDb;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class PermissionResults extends IQ {

	public PermissionResults() {

	}

	public String getChildElementXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<permission xmlns=\"jabber:iq:permission\">");
		buf.append(getExtensionsXML());
		buf.append("</permission >");
		return buf.toString();
	}

	public static class PermissionResultsProvider implements IQProvider {

		public PermissionResultsProvider() {

		}

		public IQ parseIQ(XmlPullParser parser) throws Exception {
			PermissionResults resultIQ = new PermissionResults();
			String methodName = parser.getAttributeValue("", "action");
			String jsonStr = parser.nextText();
			// TextUtils.isEmpty is true for null as well as "", so a missing action attribute goes
			// to the else branch and equals is never called on null.
			if (!TextUtils.isEmpty(methodName)
					&& methodName.equals("permissionChanged")) {
				// Malformed JSON makes this constructor throw a JSONException, which leaves
				// parseIQ through its throws clause.
				JSONObject jsonObj = new JSONObject(jsonStr);
				// optLong yields 0 when fromUserId is absent, so the update then targets user id
				// 0.
				long fromUserId = jsonObj.optLong("fromUserId");
				// The nested object is turned back into JSON text, so the contact stores
				// permissions as a string.
				String permissionInfo = jsonObj.optJSONObject("propValue")
						.toString();
				ContactBean bean = new ContactBean();
				bean.setUserId(fromUserId);
				bean.setPermission(permissionInfo);
				ContactOperDb.getInstance().updateContactPermissionInfo(bean);
				// After the database update no IQ object is returned, so callers of parseIQ get
				// null for this action.
				resultIQ = null;
			} else {
				resultIQ.setProperty("jsonStr", jsonStr);
			}
			return resultIQ;
		}
	}
}
