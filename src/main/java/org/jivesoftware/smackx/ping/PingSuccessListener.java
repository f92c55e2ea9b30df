package org.jivesoftware.smackx.ping;

/**
 * Listens for successful pings.
 * 
 */
public interface PingSuccessListener {
	
	/**
     * Called when a ping succeeds.
     *
     * @param pingResponseReceived boolean
     * 
     */
    public void pingSuccess(boolean pingResponseReceived);
}
