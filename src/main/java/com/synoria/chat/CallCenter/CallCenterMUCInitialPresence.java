/*
 * Builds the XML of a Smack PacketExtension by hand. Callers use the default element and namespace
 * or pass their own pair, set the optional type and country code, and add invite and delete
 * members. toXML writes them in a fixed order: type, country code, every invite in insertion
 * order, then every delete. Unset parts are left out, so an empty instance serializes to just the
 * open and close tags.
 */
package com.synoria.chat.CallCenter;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The call centre's extension of presences and messages, after the MUC ones: in the join presence
 * ({@code <x xmlns="org.jingcailvtu.callcenter">}) the call centre type and country code; in a
 * message (element and namespace given, e.g. "x", "org.jingcailvtu.callcenter/#user") the users
 * invited to or removed from the room, each with a reason.
 */
public class CallCenterMUCInitialPresence implements PacketExtension {
    private final String elementName;
    private final String namespace;
    /**
     * -1 marks the type as unset and keeps the callcenterType element out of the XML, so -1 itself
     * can never be sent as a value.
     */
    private int callcenterType = -1;
    private String countryCode;
    /**
     * Final and only appended to; there is no removal, so one instance accumulates every member
     * added.
     */
    private final List<SpecialInvite> invites = new ArrayList<SpecialInvite>();
    private final List<SpecialDelete> deletes = new ArrayList<SpecialDelete>();

    public CallCenterMUCInitialPresence() {
        this("x", "org.jingcailvtu.callcenter");
    }

    public CallCenterMUCInitialPresence(String elementName, String namespace) {
        this.elementName = elementName;
        this.namespace = namespace;
    }

    public void setCallcenterType(int callcenterType) {
        this.callcenterType = callcenterType;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void addInvite(SpecialInvite invite) {
        invites.add(invite);
    }

    public void addDeleteMember(SpecialDelete delete) {
        deletes.add(delete);
    }

    public String getElementName() {
        return elementName;
    }

    public String getNamespace() {
        return namespace;
    }

    public String toXML() {
        StringBuilder buf = new StringBuilder();
        // elementName and namespace go into the markup unescaped, unlike the text values below, so
        // they must already be valid XML.
        buf.append("<").append(elementName).append(" xmlns=\"").append(namespace).append("\">");
        // Example: type 2 with country code "86" and no members gives an x element holding
        // <callcenterType>2</callcenterType><countryCode>86</countryCode>.
        if (callcenterType != -1) {
            buf.append("<callcenterType>").append(callcenterType).append("</callcenterType>");
        }
        if (countryCode != null) {
            buf.append("<countryCode>").append(StringUtils.escapeForXML(countryCode)).append("</countryCode>");
        }
        for (SpecialInvite invite : invites) {
            buf.append(invite.toXML());
        }
        for (SpecialDelete delete : deletes) {
            buf.append(delete.toXML());
        }
        buf.append("</").append(elementName).append(">");
        return buf.toString();
    }

    /** A user (JID) invited to the room, with the invitation text. */
    public static class SpecialInvite extends Member {
        public SpecialInvite() {
            super("invite");
        }
    }

    /** A user (JID) removed from the room, with the reason. */
    public static class SpecialDelete extends Member {
        public SpecialDelete() {
            super("delete");
        }
    }

    /**
     * Shared shape of invite and delete entries; each subclass only picks the element name, so
     * both serialize alike apart from the tag.
     */
    static class Member {
        private final String element;
        private String to;
        private String reason;

        Member(String element) {
            this.element = element;
        }

        public void setTo(String to) {
            this.to = to;
        }

        public String getTo() {
            return to;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public String getReason() {
            return reason;
        }

        /**
         * to is written as an attribute and reason as a child element, each escaped and each left
         * out when null; e.g. to "u1@host" with no reason gives <invite to="u1@host"></invite>.
         */
        String toXML() {
            StringBuilder buf = new StringBuilder();
            buf.append("<").append(element);
            if (to != null) {
                buf.append(" to=\"").append(StringUtils.escapeForXML(to)).append("\"");
            }
            buf.append(">");
            if (reason != null) {
                buf.append("<reason>").append(StringUtils.escapeForXML(reason)).append("</reason>");
            }
            buf.append("</").append(element).append(">");
            return buf.toString();
        }
    }
}
