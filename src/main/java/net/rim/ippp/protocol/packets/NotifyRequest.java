/*
 * NOTIFY-REQUEST packet with tag 5. It reuses ConnectionRequest's stream format and payload fields
 * but has its own execute. For a new device:connectionId key, execute creates an HttpConnection2
 * marked as not new and publishes it in the shared table before processing the first data. It then
 * switches the context to notify mode and queues it on the job pool. An existing key or any
 * failure sends error 127 to the device and aborts and closes any context already created.
 */
package net.rim.ippp.protocol.packets;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import net.rim.ippp.proxy.server.protocol.ip.logging.ProxyLogger;
import net.rim.ippp.proxy.server.gateway.core.connection.HttpConnection2;
import net.rim.ippp.proxy.server.gateway.core.connection.ServerContext;
import net.rim.ippp.stream.ErrorSender;
import net.rim.ippp.threading.JobPoolManager;
import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.shared.StatisticsLogger;

public class NotifyRequest extends ConnectionRequest {

    /**
     * Constructs a NOTIFY-REQUEST packet.
     */
    public NotifyRequest() {
        super();
        // super() has already set tag 1. Changing it to 5 is what makes the factory register this
        // class under tag 5.
        setTag(5);
        setTagName("NOTIFY-REQUEST");
        setVersion((byte)0x10);
    }

    /**
     * Given a stream, constructs a NOTIFY-REQUEST packet as specified in an IPPP packet.
     */
    public NotifyRequest(DataInputStream in) throws IOException {
        this();
        readFromStream(in);
    }

    /**
     * Create a new connection based on this packet.
     */
    public void execute() {
    	Hashtable conTbl = IPLayerSharedData.getConnections();
        ServerContext sc = null;

        StringBuffer connID = new StringBuffer();
        connID.append(getDeviceIdentificationString()).append(':').append(getConnectionId());

        String connectionId = connID.toString();
        String errStr = null;

        try {
            if (!conTbl.containsKey(connectionId)) {
                // it's a new connection
                sc = new HttpConnection2(connectionId);

                ((HttpConnection2)sc).setLowerLayerId(getLowerLayerId());
                StatisticsLogger.increment("DeviceConnections");
                
                sc.setConnectionIds(getConnectionId(), getDeviceIdentificationString());
                sc.setVersion(getVersion());
                sc.setPayload(getPayload());
                sc.setHandlerName(getName());
                // False here, unlike ConnectionRequest. There is no default-handler conversion and
                // no connection-oriented branch.
                sc.setNewConnection(false);
                
                // The context is published before its initial data is processed, the reverse of
                // ConnectionRequest.registerConnection.
                IPLayerSharedData.addConnection(connectionId, sc);

                sc.appendData(getData());
                sc.processData();

                // Notify mode is switched on only after the initial data has been processed.
                sc.setNotifyMode(true);

                JobPoolManager.getDefault().addJob(sc);

            } else {
                // This appends to connID, so the message begins with the key, then the resource
                // text, then the key in brackets, as in "D:7<text>[D:7]".
                connID.append(ProxyLogger.getResource("OPEN_EXISTING_CONNECTION") + "[").append(connectionId).append(']');
                errStr = connID.toString();

            }

            if (errStr != null) {
                throw new Throwable(errStr);
            }
        } catch (Throwable t) {
            ProxyLogger.logStackTraceOfThrowable(4, t);

            try {
                ErrorSender es = new ErrorSender(getDeviceIdentificationString(), getConnectionId(), getLowerLayerId());

                if (sc != null) {
                    // The state is narrowed to a byte before sending, whereas ConnectionRequest
                    // passes it unchanged.
                    byte se = (byte)sc.getState();
                    es.sendError(127, t, se);
                    sc.abort();
                    sc.close();
                    sc = null;
                } else {
                    es.sendError(127, t, 0);
                }

            } catch (IOException e) {
                ProxyLogger.logStackTraceOfThrowable(4, e);
            } //endtry
        } //endtry
    }
}
