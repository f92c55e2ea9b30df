// Stand-in for Smack's smackx.ping.PingManager (not in smackx 3.2.1): XEP-0199 pings on an interval.
package org.jivesoftware.smackx.ping;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Sends a ping IQ ({@code <ping xmlns="urn:xmpp:ping"/>}) to the server of one connection every
 * ping interval while the connection is authenticated. A ping with no reply within Smack's packet
 * reply timeout is reported to the PingFailedListeners; an answered one to the
 * PingSuccessListeners, with the flag given to {@link #setPingIntervall(int, boolean)}.
 */
public class PingManager {
    public static final String NAMESPACE = "urn:xmpp:ping";

    private static final Map<XMPPConnection, PingManager> INSTANCES = new WeakHashMap<XMPPConnection, PingManager>();
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "Smack Ping");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final XMPPConnection connection;
    private final Set<PingFailedListener> failedListeners = new CopyOnWriteArraySet<PingFailedListener>();
    private final Set<PingSuccessListener> successListeners = new CopyOnWriteArraySet<PingSuccessListener>();
    private int pingInterval = -1;
    private boolean needResend;
    private ScheduledFuture<?> nextPing;
    private int scheduled;

    private PingManager(XMPPConnection connection) {
        // Only keeps the connection; Smack's PingManager also answers the server's own pings,
        // which this stub never does.
        this.connection = connection;
    }

    public static synchronized PingManager getInstanceFor(XMPPConnection connection) {
        PingManager manager = INSTANCES.get(connection);
        if (manager == null) {
            manager = new PingManager(connection);
            INSTANCES.put(connection, manager);
        }
        return manager;
    }

    /** Pings every pingInterval seconds from now on; 0 or less stops the pings. */
    public synchronized void setPingIntervall(int pingInterval) {
        this.pingInterval = pingInterval;
        schedule(pingInterval);
    }

    /**
     * Sends one ping after delay seconds; its success is reported with needResend. Then the
     * regular interval of {@link #setPingIntervall(int)} goes on.
     */
    public synchronized void setPingIntervall(int delay, boolean needResend) {
        this.needResend = needResend;
        schedule(delay);
    }

    public int getPingIntervall() {
        return pingInterval;
    }

    public void registerPingFailedListener(PingFailedListener listener) {
        failedListeners.add(listener);
    }

    public void unregisterPingFailedListener(PingFailedListener listener) {
        failedListeners.remove(listener);
    }

    public void registerPingSuccessListener(PingSuccessListener listener) {
        successListeners.add(listener);
    }

    public void unregisterPingSuccessListener(PingSuccessListener listener) {
        successListeners.remove(listener);
    }

    private synchronized void schedule(int delay) {
        if (nextPing != null) {
            nextPing.cancel(false);
            nextPing = null;
        }
        final int number = ++scheduled;
        if (delay > 0) {
            nextPing = SCHEDULER.schedule(new Runnable() {
                public void run() {
                    pingAndReport(number);
                }
            }, delay, TimeUnit.SECONDS);
        }
    }

    private void pingAndReport(int number) {
        boolean resend;
        synchronized (this) {
            resend = needResend;
            needResend = false;
        }
        if (connection.isConnected() && connection.isAuthenticated()) {
            if (pingServer(SmackConfiguration.getPacketReplyTimeout())) {
                for (PingSuccessListener listener : successListeners) {
                    listener.pingSuccess(resend);
                }
            } else {
                for (PingFailedListener listener : failedListeners) {
                    listener.pingFailed();
                }
            }
        }
        synchronized (this) {
            if (number == scheduled) {
                nextPing = null;
                schedule(pingInterval);
            }
        }
    }

    /** Sends one ping to the server and waits up to timeout ms for any reply to it. */
    public boolean pingServer(long timeout) {
        Ping ping = new Ping(connection.getServiceName());
        PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(ping.getPacketID()));
        try {
            connection.sendPacket(ping);
            Packet reply = collector.nextResult(timeout);
            return reply != null;
        } catch (RuntimeException e) {
            return false;
        } finally {
            collector.cancel();
        }
    }

    /** The ping IQ of XEP-0199. */
    static class Ping extends IQ {
        Ping(String to) {
            setType(IQ.Type.GET);
            setTo(to);
        }

        @Override
        public String getChildElementXML() {
            return "<ping xmlns=\"" + NAMESPACE + "\"/>";
        }
    }
}
