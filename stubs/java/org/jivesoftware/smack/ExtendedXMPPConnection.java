// Stand-in for the chat server's XMPPConnection: Smack 3.2.1's, with reLoadRoster, a public notifyConnectionError and roster item permissions.
package org.jivesoftware.smack;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's connection. The chat server puts two attributes on a roster item, permission (what
 * the contact allows the user) and permissionToRoster (what the user allows the contact), each a
 * JSON object or "default". Smack's roster parser drops attributes it does not know, so the
 * connection reads them from the incoming stream itself, before Smack parses it, and keeps the
 * last ones of each JID for {@link RosterEntry#getPermission()} and
 * {@link RosterEntry#getPermissionToRoster()}.
 */
public class ExtendedXMPPConnection extends XMPPConnection {

    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");

    /** Bare JID (lower case) to {permission, permissionToRoster}. */
    private final Map<String, String[]> rosterPermissions = new ConcurrentHashMap<String, String[]>();

    public ExtendedXMPPConnection(ConnectionConfiguration config) {
        super(config);
    }

    /** Ends the connection as on a stream error: listeners hear connectionClosedOnError. */
    public void notifyConnectionError(Exception e) {
        packetReader.notifyConnectionError(e);
    }

    /**
     * Asks the server for the roster again and waits, at most Smack's packet reply timeout, until
     * the answer is in the roster; returns the roster.
     */
    public Roster reLoadRoster() {
        Roster roster = getRoster();
        synchronized (roster) {
            roster.rosterInitialized = false;
        }
        roster.reload();
        long timeout = SmackConfiguration.getPacketReplyTimeout();
        long end = System.currentTimeMillis() + timeout;
        synchronized (roster) {
            while (!roster.rosterInitialized && timeout > 0) {
                try {
                    roster.wait(timeout);
                } catch (InterruptedException e) {
                    break;
                }
                timeout = end - System.currentTimeMillis();
            }
        }
        return roster;
    }

    String[] getRosterPermissions(String jid) {
        return jid == null ? null : rosterPermissions.get(jid.toLowerCase());
    }

    /** Called each time Smack opens the reader of the socket (connect, TLS, compression). */
    @Override
    protected void initDebugger() {
        super.initDebugger();
        reader = new ItemReader(reader);
    }

    /** Keeps the permission attributes of an item start tag that has a jid. */
    private void itemTag(String tag) {
        Matcher matcher = ATTRIBUTE.matcher(tag);
        String jid = null;
        String[] permissions = new String[2];
        while (matcher.find()) {
            String value = unescape(matcher.group(2) != null ? matcher.group(2) : matcher.group(3));
            if (matcher.group(1).equals("jid")) {
                jid = value;
            } else if (matcher.group(1).equals("permission")) {
                permissions[0] = value;
            } else if (matcher.group(1).equals("permissionToRoster")) {
                permissions[1] = value;
            }
        }
        if (jid != null && (permissions[0] != null || permissions[1] != null)) {
            rosterPermissions.put(jid.toLowerCase(), permissions);
        }
    }

    private static String unescape(String value) {
        return value.replace("&quot;", "\"").replace("&apos;", "'").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&amp;", "&");
    }

    /** Passes the stream on unchanged, handing each complete item start tag to itemTag. */
    private class ItemReader extends FilterReader {
        private final StringBuilder tag = new StringBuilder();
        private boolean inTag;
        private char quote;

        ItemReader(Reader in) {
            super(in);
        }

        @Override
        public int read() throws IOException {
            int c = super.read();
            if (c >= 0) {
                scan((char) c);
            }
            return c;
        }

        @Override
        public int read(char[] buffer, int offset, int length) throws IOException {
            int count = super.read(buffer, offset, length);
            for (int i = 0; i < count; i++) {
                scan(buffer[offset + i]);
            }
            return count;
        }

        private void scan(char c) {
            if (!inTag) {
                if (c == '<') {
                    inTag = true;
                    quote = 0;
                    tag.setLength(0);
                }
                return;
            }
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '"' || c == '\'') {
                quote = c;
            } else if (c == '>') {
                inTag = false;
                if (tag.length() > 5 && tag.indexOf("item") == 0 && Character.isWhitespace(tag.charAt(4))) {
                    itemTag(tag.toString());
                }
                return;
            }
            // Only the start of an item tag is kept; other tags need just their quotes and end.
            if (tag.length() < 5 || tag.indexOf("item") == 0) {
                tag.append(c);
            }
        }
    }
}
