/*
 * Declares a connector that sends a sync request for a device with its options, billing info,
 * session and transaction ids and handler, exposes its transport, and closes.
 */
package net.rim.protocol.im.service.sync;

import java.io.IOException;

import net.rim.protocol.im.service.security.PolicyDocument;
import net.rim.protocol.im.service.soap.BillingInfo;
import net.rim.protocol.im.service.soap.DeviceOptions2;

public interface SyncConnector {

    void send(String deviceId, DeviceOptions2 options, BillingInfo request, String sessionId, String transactionId, BaseHandler handler);

    /**
     * Get the transport underlying the connector.
     */
    PolicyDocument getTransport() throws IOException;

    void close();

}
