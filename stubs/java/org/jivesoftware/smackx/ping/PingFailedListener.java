// Stand-in for Smack's smackx.ping.PingFailedListener (not in smackx 3.2.1).
package org.jivesoftware.smackx.ping;

/** Listens for pings that got no answer from the server. */
public interface PingFailedListener {

    /** Called when a ping to the server got no reply in time. */
    void pingFailed();
}
