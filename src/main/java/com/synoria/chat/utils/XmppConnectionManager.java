package com.synoria.chat.utils;

import com.synoria.chat.synoriaIQ.CallCenterIQ;
import com.synoria.chat.synoriaIQ.GroupRoomIQ;
import com.synoria.chat.synoriaIQ.HistoryIQ;
import com.synoria.chat.synoriaIQ.MediaJingleIQ;
import com.synoria.chat.synoriaIQ.PermissionResults;
import com.synoria.utils.VersionDef;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ExtendedXMPPConnection;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * Builds the connection to the chat server (VersionDef.XMPP_HOST, XMPP_PORT, XMPP_SERVICE_NAME)
 * and registers the parsers of the app's own IQs, so their answers reach the chat logic with
 * their "jsonStr" property. ChatLoginUtil connects and logs in; it sends the presence itself and
 * reconnects itself.
 */
public class XmppConnectionManager {
    private static XmppConnectionManager instance;

    private XmppConnectionManager() {
    }

    /**
     * Synchronized so that two threads calling this at once cannot each create an instance.
     */
    public static synchronized XmppConnectionManager getInstance() {
        if (instance == null) {
            instance = new XmppConnectionManager();
        }
        return instance;
    }

    /** A new, not yet connected connection. */
    public ExtendedXMPPConnection init() {
        // The parsers are registered before the connection exists, so even the first answers to
        // these IQs are parsed.
        ProviderManager providers = ProviderManager.getInstance();
        providers.addIQProvider("data", "org.jingcailvtu.callcenter.iq", new CallCenterIQ.CallCenterIQProvider());
        providers.addIQProvider("data", "com.synoria.multi.room", new GroupRoomIQ.GroupRoomProvider());
        providers.addIQProvider("history", "com.synoria.history", new HistoryIQ.HistoryResultsProvider());
        providers.addIQProvider("media", "com.synoria.media", new MediaJingleIQ.MediaJingleProvider());
        providers.addIQProvider("permission", "jabber:iq:permission", new PermissionResults.PermissionResultsProvider());

        ConnectionConfiguration config = new ConnectionConfiguration(VersionDef.XMPP_HOST, VersionDef.XMPP_PORT,
                VersionDef.XMPP_SERVICE_NAME);
        // Off because ChatLoginUtil reconnects itself; leaving this on as well would mean two
        // reconnect paths.
        config.setReconnectionAllowed(false);
        // ChatLoginUtil sends the presence after login, so the connection must not send one on its
        // own.
        config.setSendPresence(false);
        // The Android system CA store needs no file path or password, so both are set to null.
        config.setTruststoreType("AndroidCAStore");
        config.setTruststorePassword(null);
        config.setTruststorePath(null);
        return new ExtendedXMPPConnection(config);
    }
}
