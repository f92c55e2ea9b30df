// Stand-in for smackx 3.2.1's OfflineMessageManager, adding deleteMessage(String) for one message: XEP-0013 offline messages.
package org.jivesoftware.smackx;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.packet.OfflineMessageRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Fetches the messages that the server kept while the user was offline, and removes one of them
 * from the server's store by its node, with the offline request IQ of
 * http://jabber.org/protocol/offline.
 */
public class OfflineMessageManager {

    private final Connection connection;

    public OfflineMessageManager(Connection connection) {
        this.connection = connection;
    }

    /**
     * Asks the server for all offline messages and returns those that arrived before its answer.
     * The server keeps them until they are deleted.
     */
    public Iterator<Message> getMessages() throws XMPPException {
        PacketCollector messages = connection.createPacketCollector(new AndFilter(
                new PacketExtensionFilter("offline", "http://jabber.org/protocol/offline"),
                new PacketTypeFilter(Message.class)));
        try {
            OfflineMessageRequest request = new OfflineMessageRequest();
            request.setFetch(true);
            send(request, IQ.Type.GET);
            List<Message> result = new ArrayList<Message>();
            Message message;
            // Takes only messages already collected; Smack's getMessages waits up to the reply
            // timeout for each further one.
            while ((message = (Message) messages.pollResult()) != null) {
                result.add(message);
            }
            return result.iterator();
        } finally {
            messages.cancel();
        }
    }

    /** Removes the offline message of the given node from the server's store. */
    public void deleteMessage(String node) throws XMPPException {
        OfflineMessageRequest request = new OfflineMessageRequest();
        OfflineMessageRequest.Item item = new OfflineMessageRequest.Item(node);
        item.setAction("remove");
        request.addItem(item);
        send(request, IQ.Type.SET);
    }

    /** Sends the request and waits for its answer; no answer or an error answer throws. */
    private void send(IQ request, IQ.Type type) throws XMPPException {
        request.setType(type);
        PacketCollector answers = connection.createPacketCollector(new PacketIDFilter(request.getPacketID()));
        connection.sendPacket(request);
        IQ answer = (IQ) answers.nextResult(SmackConfiguration.getPacketReplyTimeout());
        answers.cancel();
        if (answer == null) {
            throw new XMPPException("No response from server.");
        }
        if (answer.getError() != null) {
            throw new XMPPException(answer.getError());
        }
    }
}
