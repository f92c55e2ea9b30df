// Stand-in for Smack's smackx.receipts.DeliveryReceipt (not in smackx 3.2.1): a message receipt packet extension.
package org.jivesoftware.smackx.receipts;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Receipt for a delivered message: {@code <received xmlns="urn:xmpp:received" id="..."/>}, the
 * element and namespace that the chat logic looks for with Message.getExtension.
 */
public class DeliveryReceipt implements PacketExtension {
    public static final String ELEMENT = "received";
    /**
     * Smack's DeliveryReceipt uses the namespace urn:xmpp:receipts instead.
     */
    public static final String NAMESPACE = "urn:xmpp:received";

    private final String id;

    public DeliveryReceipt(String id) {
        this.id = id;
    }

    /** The id of the message that this receipt acknowledges. */
    public String getId() {
        return id;
    }

    public String getElementName() {
        return ELEMENT;
    }

    public String getNamespace() {
        return NAMESPACE;
    }

    public String toXML() {
        return "<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\" id=\"" + StringUtils.escapeForXML(id) + "\"/>";
    }
}
