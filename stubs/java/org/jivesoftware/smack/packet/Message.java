// Stand-in for Smack 3.2.1's Message packet, with the chat server's own message types callcenterchat and media.
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A message stanza: type, thread, language, and subjects and bodies kept by their language (the
 * message's own language, or Packet's default one, when none is given).
 */
public class Message extends Packet {

    private Type type = Type.normal;
    private String thread;
    private String language;
    private final Map<String, Subject> subjects = new LinkedHashMap<String, Subject>();
    private final Map<String, Body> bodies = new LinkedHashMap<String, Body>();

    public Message() {
    }

    public Message(String to) {
        setTo(to);
    }

    public Message(String to, Type type) {
        setTo(to);
        setType(type);
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        if (type == null) {
            throw new IllegalArgumentException("Type cannot be null.");
        }
        this.type = type;
    }

    public String getSubject() {
        return getSubject(null);
    }

    public String getSubject(String language) {
        synchronized (subjects) {
            Subject subject = subjects.get(languageOf(language));
            return subject == null ? null : subject.subject;
        }
    }

    public void setSubject(String subject) {
        if (subject == null) {
            synchronized (subjects) {
                subjects.remove(languageOf(null));
            }
        } else {
            addSubject(null, subject);
        }
    }

    public Subject addSubject(String language, String subject) {
        Subject added = new Subject(languageOf(language), subject);
        synchronized (subjects) {
            // One subject per language: a new one replaces the old. Smack keeps subjects in a set,
            // so two different texts of one language both stay there.
            subjects.put(added.language, added);
        }
        return added;
    }

    public String getBody() {
        return getBody(null);
    }

    public String getBody(String language) {
        synchronized (bodies) {
            Body body = bodies.get(languageOf(language));
            return body == null ? null : body.message;
        }
    }

    public void setBody(String body) {
        if (body == null) {
            synchronized (bodies) {
                bodies.remove(languageOf(null));
            }
        } else {
            addBody(null, body);
        }
    }

    public Body addBody(String language, String body) {
        Body added = new Body(languageOf(language), body);
        synchronized (bodies) {
            // As with subjects, a body replaces the last one of its language, while Smack's set
            // keeps bodies of one language that have different texts.
            bodies.put(added.language, added);
        }
        return added;
    }

    public String getThread() {
        return thread;
    }

    public void setThread(String thread) {
        this.thread = thread;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /** The given language, else the message's own, else Packet's default. */
    private String languageOf(String language) {
        if (language != null) {
            return language;
        }
        return this.language != null ? this.language : getDefaultLanguage();
    }

    public String toXML() {
        StringBuilder buf = new StringBuilder("<message");
        if (getXmlns() != null) {
            buf.append(" xmlns=\"").append(getXmlns()).append("\"");
        }
        if (language != null) {
            buf.append(" xml:lang=\"").append(language).append("\"");
        }
        if (getPacketID() != null) {
            buf.append(" id=\"").append(getPacketID()).append("\"");
        }
        if (getTo() != null) {
            buf.append(" to=\"").append(StringUtils.escapeForXML(getTo())).append("\"");
        }
        if (getFrom() != null) {
            buf.append(" from=\"").append(StringUtils.escapeForXML(getFrom())).append("\"");
        }
        if (type != Type.normal) {
            buf.append(" type=\"").append(type).append("\"");
        }
        buf.append(">");
        String own = languageOf(null);
        synchronized (subjects) {
            for (Subject subject : subjects.values()) {
                appendText(buf, "subject", subject.language, own, subject.subject);
            }
        }
        synchronized (bodies) {
            for (Body body : bodies.values()) {
                appendText(buf, "body", body.language, own, body.message);
            }
        }
        if (thread != null) {
            buf.append("<thread>").append(thread).append("</thread>");
        }
        if (type == Type.error && getError() != null) {
            buf.append(getError().toXML());
        }
        buf.append(getExtensionsXML());
        buf.append("</message>");
        return buf.toString();
    }

    private static void appendText(StringBuilder buf, String element, String language, String own, String text) {
        buf.append("<").append(element);
        if (!language.equals(own)) {
            buf.append(" xml:lang=\"").append(language).append("\"");
        }
        buf.append(">").append(StringUtils.escapeForXML(text)).append("</").append(element).append(">");
    }

    /** A subject in one language. */
    public static class Subject {
        private final String language;
        private final String subject;

        private Subject(String language, String subject) {
            if (subject == null) {
                throw new NullPointerException("Subject cannot be null.");
            }
            this.language = language;
            this.subject = subject;
        }

        public String getLanguage() {
            return language;
        }

        public String getSubject() {
            return subject;
        }
    }

    /** A body in one language. */
    public static class Body {
        private final String language;
        private final String message;

        private Body(String language, String message) {
            if (message == null) {
                throw new NullPointerException("Message cannot be null.");
            }
            this.language = language;
            this.message = message;
        }

        public String getLanguage() {
            return language;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * The message types: the standard ones of XMPP, and the chat server's callcenterchat
     * (call-centre and customer-service chat) and media (call signalling).
     */
    public enum Type {
        normal, chat, groupchat, headline, error, callcenterchat, media;

        /** The type of a type attribute, case-insensitive; normal when absent or unknown. */
        public static Type fromString(String name) {
            if (name != null) {
                for (Type type : values()) {
                    // Matching ignores case here; Smack 3.2.1 uses valueOf, so only the exact name
                    // matches there.
                    if (type.name().equalsIgnoreCase(name)) {
                        return type;
                    }
                }
            }
            return normal;
        }
    }
}
