/*
 * MessageSender with no added behaviour; each JabberSession builds one to send result codes back
 * to its client.
 */
package net.rim.ippp.jabber.session;

import net.rim.ippp.a.b.g.w.messaging.MessageSender;
import net.rim.ippp.im.service.ImProcessorThread;

public class DefaultConnector extends MessageSender {
    public DefaultConnector(String remoteAddress, String nodeId, ImProcessorThread processor) {
        super(remoteAddress, nodeId, processor);
    }
}
