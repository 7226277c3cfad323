package net.rim.ippp.protocol.packets;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import net.rim.ippp.proxy.server.protocol.ip.logging.ProxyLogger;
import net.rim.ippp.proxy.server.gateway.core.connection.ServerContext;
import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.protocol.iplayer.packet.v10.IPLayerData;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpResponse;

/**
 * A DisconnectOrder packet orders that the connection identified by the
 * DeviceIdentification and ConnectionID is to be terminated.
 */
public class DisconnectOrder extends IPLayerData {

    // ///////////////////////////////////////////////////////////////////
    // // CONSTRUCTORS

    /**
     * Constructs a DISCONNECT-ORDER packet.
     */
    public DisconnectOrder() {
        super();
        // The factory maps tag 4 to this class, so the tag must stay unique among registered
        // packets.
        setTag(4);
        setTagName("DISCONNECT-ORDER");
        setVersion((byte)0x10);
    }

    /**
     * Given a stream, constructs a DISCONNECT-ORDER packet as specified in an IPPP packet.
     */
    public DisconnectOrder(DataInputStream in) throws IOException {
        this();
        readFromStream(in);
    }


    // ///////////////////////////////////////////////////////////////////
    // // LOGGING ATTRIBUTES

    public void appendLogAttributes(PaneLogAttribute plog) {
        super.appendLogAttributes(plog);
    }


    // ///////////////////////////////////////////////////////////////////
    // // PROXY SPECIFIC METHODS

    public void execute() {
        ServerContext sc = null;
        Hashtable conTbl = IPLayerSharedData.getConnections();
        // Re-create device and connection IDs

        StringBuffer connID = new StringBuffer();
        // Device-keyed id, in the form "device:connectionId", matching how device connections are
        // registered.
        connID.append(getDeviceIdentificationString()).append(':').append(getConnectionId());
        String connectionId = connID.toString();

        try {

            // The device's outgoing queue is discarded before the final data is handed to the
            // connection.
            IPLayerSharedData.getSendingQueueManager().discardQueue(getDeviceIdentificationString(), getConnectionId());

            // Lets see if an existing device connection exists
             if (conTbl.containsKey(connectionId)) {
                sc = (ServerContext) conTbl.get(connectionId);

            } else {

                // Falls back to the bare numeric id, the key push connections are registered
                // under.
                String conId = String.valueOf(getConnectionId());

                // Just to make sure, lets checkout if a push connection exists
                if (conTbl.containsKey(conId)) {
                    sc = (ServerContext) conTbl.get(conId);
                }
            }

            if (sc != null) {
                try {

                   sc.setNewConnection(false);
                   // The packet's remaining data is processed before the connection is closed. An
                   // I/O failure here is logged and the connection is still closed.
                   sc.appendData(getData());
                   sc.processData();

                } catch (IOException e) {

                    ProxyLogger.logStackTraceOfThrowable(4, e);
                } finally {
                    sc.close();
                }
             }

        } catch (Throwable t) {
            ProxyLogger.logStackTraceOfThrowable(4, t);
            // On any other failure, the connection is closed and the entry under the device-keyed
            // id is removed.
            if (sc != null) {
                try {
                    sc.close();
                    conTbl.remove(connectionId);
                    sc = null;
                } catch (Throwable t1) {
                    ProxyLogger.logStackTraceOfThrowable(4, t1);
                }
            }
         }
        finally {
        	// The receiving queue is released on every path, keyed by the device-keyed id.
        	IPLayerSharedData.getReceivingQueueManager().releaseQueue(connectionId);
        }
    }
    
    /**
     * Parses the packet data as an HTTP response. Returns the X-Wap-Push-Status value unless it is
     * "400". Without that header, any status other than 200 yields "234". Status 200, a "400"
     * header or unparsable data yields null.
     */
    public String getStatus() {
    	String status = null;
    	try {
    		HttpResponse r = new HttpResponse(new ByteArrayInputStream(this.getData()));
    		HttpHeader wapPushStatusHeader = r.getHeader("X-Wap-Push-Status");
    		if (wapPushStatusHeader != null) {
                if (!"400".equals(wapPushStatusHeader.getValue())) { // ignore status 400
    				status = wapPushStatusHeader.getValue();
    			}
    		} else { // no error header, check for bad HTTP status
    			if (200 != r.getStatusAsInt()) {
    				// force the error status to be 234
    				status = "234";
    			}
    		}
    	} catch (Exception x) {
    		// ignore
    	}
        return status;
    }
}
