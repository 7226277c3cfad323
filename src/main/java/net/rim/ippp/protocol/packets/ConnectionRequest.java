/*
 * Models the CONNECTION-REQUEST packet with tag 1. readFromStream decodes a handler name, a
 * connection context read by PayloadReader, and all remaining available bytes as data.
 * writeToStream writes the same three parts after the base header. execute builds the key
 * "device:connectionId" and refuses a key already in the shared connection table. Otherwise it
 * creates an HttpConnection2 set up from this packet, then either opens it for connection-oriented
 * payloads or registers it and queues it on the job pool. Any failure, a duplicate key included,
 * is logged and sent to the device as error 127 through ErrorSender, and any context already made
 * is aborted and closed.
 */
package net.rim.ippp.protocol.packets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.proxy.server.protocol.ip.logging.ProxyLogger;
import net.rim.ippp.proxy.server.protocol.ip.logging.ResourceKeys;
import net.rim.ippp.server.core.proxy.service.protocol.context.ConnectionContext;
import net.rim.ippp.server.core.proxy.service.protocol.context.PayloadReader;
import net.rim.ippp.proxy.server.gateway.core.connection.HttpConnection2;
import net.rim.ippp.proxy.server.gateway.core.connection.ServerContext;
import net.rim.ippp.stream.ErrorSender;
import net.rim.ippp.threading.JobPoolManager;
import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.shared.StatisticsLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * A ConnectionRequest packet is a request to establish a new connection for a device.
 */
public class ConnectionRequest extends IPLayerPacket implements PayloadCarrier {

    // ///////////////////////////////////////////////////////////////////
    // // FIELDS
	
	private static boolean defaultHandlerEnabled = false;

    /** the handler name */
    private String handlerName;

    /**
     * Connection context decoded by readFromStream or given through setPayload. execute hands it
     * to the ServerContext, and replaces it when the default-handler conversion or header parsing
     * produces a new context.
     */
    private ConnectionContext payload;

    // ///////////////////////////////////////////////////////////////////
    // // CONSTRUCTORS

    /**
     * Constructs a CONNECTION-REQUEST packet.
     */
    public ConnectionRequest() {
        super();
        // Tag 1 is the index under which DefaultPacketFactory maps incoming packets to this class.
        setTag(1);
        setTagName("CONNECTION-REQUEST");
        setVersion((byte)0x10);
        
        // The flag is static, so each construction re-reads the property and the latest value
        // applies to every instance.
        defaultHandlerEnabled = RimPublicProperties.getInstance()
			.getBooleanProperty("application.handler.defaulthandler.channel", false);
    }

    /**
     * Given a stream, constructs a CONNECTION-REQUEST packet as specified in an IPPP packet.
     */
    public ConnectionRequest(DataInputStream in) throws IOException {
        // this() sets the tag, tag name, version and default-handler flag before the body is read.
        this();
        readFromStream(in);
    }


    // ///////////////////////////////////////////////////////////////////
    // // LOGGING ATTRIBUTES

    public void appendLogAttributes(PaneLogAttribute plog) {
        super.appendLogAttributes(plog);
        plog.append(ResourceKeys.connectionHandlerKey, this.getName());
        getPayload().appendLogAttributes(plog);
        plog.addCount(ResourceKeys.dataLengthKey, this.getData().length);
    }


    // ///////////////////////////////////////////////////////////////////
    // // CLONING METHODS

    public void copy(IPLayerPacket other) {
        super.copy(other);
        // Name and payload are copied only when the source is also a ConnectionRequest. The
        // payload reference is shared by both packets, not duplicated.
        if (other instanceof ConnectionRequest) {
            setName(((ConnectionRequest) other).getName());
            setPayload(((ConnectionRequest) other).getPayload());
        }
    }


    // ///////////////////////////////////////////////////////////////////////////
    // // REQUEST LIFESPAN

    /**
     * Create a new connection based on this packet.
     */
    public void execute() {
    	Hashtable conTbl = IPLayerSharedData.getConnections();
        ServerContext sc = null;
        StringBuffer connID = new StringBuffer();
        // For example, device string "D" and connection id 7 give the key "D:7". DisconnectOrder
        // and NotifyRequest build their keys in the same form.
        connID.append(getDeviceIdentificationString()).append(':').append(getConnectionId());
        String connectionId = connID.toString();
        String errStr = null;

        try {
            // An existing key is never replaced. It falls to the else branch and ends as an error
            // sent to the device.
            if (!conTbl.containsKey(connectionId)) {
                sc = new HttpConnection2(connectionId);
                ((HttpConnection2)sc).setLowerLayerId(getLowerLayerId());
                StatisticsLogger.increment("DeviceConnections");
                sc.setConnectionIds(getConnectionId(), getDeviceIdentificationString());
                // This marks the context as created by a connection request; NotifyRequest sets
                // false instead.
                sc.setNewConnection(true); //It is a new connection packet
                sc.setVersion(getVersion());
                sc.setPayload(getPayload());
                sc.setHandlerName(getName());

				// Conversion runs only when the property is on and the name is empty or
				// "defaulthandler". If conversion fails, the failure is logged and the original
				// payload is kept.
				if (defaultHandlerEnabled
					&& (getName().equals("") || getName().equals("defaulthandler"))) {
					try {
						ConnectionContext ctx = PayloadReader.convert(getPayload(), 7);
						if (ctx != null) {
							sc.setPayload(ctx);
							// Updating this packet as well means the isConnectionOriented check
							// and openConnection below work on the converted context.
							setPayload(ctx);
						}
					} catch (Throwable t) {
						ProxyLogger.log(
							100, 
							"Error in channel protocol:" + t.getMessage());
					}
				}

                // Connection-oriented payloads go through openConnection. All others are
                // processed, added to the table and queued as a job.
                if(getPayload().isConnectionOriented()) {
                	openConnection(sc, connectionId);
                }else {
                	registerConnection(sc, connectionId);
                }

                
                
            } else {
                StringBuffer errStrBuf = new StringBuffer();
                errStrBuf.append(ProxyLogger.getResource("OPEN_EXISTING_CONNECTION") + " ").append(connectionId);
                errStr = errStrBuf.toString();
            }

            // Throwing sends the duplicate-connection case down the same catch path as real
            // failures, so the device receives an error.
            if (errStr != null) {
                throw new Throwable(errStr);
            }

        } catch (Throwable t1) {
            try {
                ProxyLogger.logStackTraceOfThrowable(4, t1);
                ErrorSender es = new ErrorSender(getDeviceIdentificationString(), getConnectionId(), getLowerLayerId());
                // If the context was created, its state goes into the error and it is aborted and
                // closed. Otherwise state 0 is sent.
                if (sc != null) {
                    es.sendError(127, t1, sc.getState());
                    sc.abort();
                    sc.close();
                    sc = null;
                } else {
                    es.sendError(127, t1, 0);
                }

            } catch (IOException e) {
                // A failure to send the error is only logged; nothing further is attempted.
                ProxyLogger.logStackTraceOfThrowable(4, e);
            } //endtry
        } //endtry
    }
    
    /**
     * When the context uses established connections, it is put in the table before its first data
     * is processed and is not queued on the job pool here. Otherwise the payload header is parsed
     * first, and the context is registered the same way as a connectionless one.
     */
    private void openConnection(ServerContext sc, String connectionId)  throws IOException {
    
    	// Check if this protocol uses established connections.
        if (sc.usesEstablishedConnections()) {

            IPLayerSharedData.addConnection(connectionId, sc);
            sc.appendData(getData());
            sc.processData();

        } else {
        	//Here we allow the protocol to parse data that appears at the beginning of the payload.
        	
        	setPayload(PayloadReader.parseHeader(payload));
        	// The parsed payload must reach the context before registerConnection processes the
        	// data.
        	sc.setPayload(getPayload());
        	registerConnection(sc, connectionId);
 
        }
    }
    
    /**
     * Processes the initial data before publishing the context in the shared table, then schedules
     * it as a job. If processData throws an IOException, the context never enters the table, and
     * execute's catch aborts it.
     */
    private void registerConnection(ServerContext sc, String connectionId)  throws IOException {
    	
    	sc.appendData(getData());
        sc.processData();
        IPLayerSharedData.addConnection(connectionId, sc);
        JobPoolManager.getDefault().addJob(sc);
    }
 

    // ///////////////////////////////////////////////////////////////////
    // // ACCESSORS

    /**
     * Returns the name of the handler being used.
     */
    public String getName() {
        return this.handlerName;
    }

    /**
     * Returns the payload associated with this connection.
     */
    public ConnectionContext getPayload() {
        return payload;
    }


    // ///////////////////////////////////////////////////////////////////
    // // IO METHODS

    public void readFromStream(DataInputStream in) throws IOException {
        // Wire order is the UTF handler name, then the payload as PayloadReader reads it, then
        // every byte the stream reports as available, taken as the packet data.
        setName(in.readUTF());

        ConnectionContext ctx = null;
        try {
            ctx = PayloadReader.read(in);
            setPayload(ctx);

            // The data length is whatever available() reports at this point; there is no length
            // field in the packet.
            byte arr[] = new byte[in.available()];
            in.readFully(arr);
            setData(arr);
        }catch (Exception e) {
            // Any failure, a payload parse error included, is logged and rethrown as an
            // IOException with the same message.
            ProxyLogger.log(e.getMessage());
            throw new IOException(e.getMessage());
        }
    }

    public void setName(String name) {
        this.handlerName = name;
    }

    public void setPayload(ConnectionContext payload) {
        this.payload = payload;
    }

    /**
     * Mirrors readFromStream after the base header: name, then payload, then raw data with no
     * length prefix.
     */
    public void writeToStream(DataOutputStream out) throws IOException {
        super.writeToStream(out);
        out.writeUTF(getName());
        payload.writeTo(out);
        out.write(getData());
    }
}
