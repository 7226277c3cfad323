/*
 * Runs the client side of a virtual connection over a lower connection. A single reentrant lock
 * guards the state, the connection id, the server address and the pending frame queue. connect
 * sends a connect or reconnect request; the visit methods handle the server's replies and errors
 * and advance the state. send, close and the lower-connection callbacks act according to the
 * current state. Upper-layer messages pass through only while CONNECTED, are queued while
 * RECONNECTING and are dropped in every other state.
 */
package net.rim.protocol.im.service.vc.connection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.rim.protocol.im.service.binding.toplayer.TopLayerAdapter;
import net.rim.protocol.im.service.header.CapabilityHeader;
import net.rim.protocol.im.service.header.DidHeader;
import net.rim.protocol.im.service.header.DirectIpHeader;
import net.rim.protocol.im.service.header.Pdu;
import net.rim.protocol.im.service.header.ProtocolError;
import net.rim.protocol.im.service.header.ProxyUrlHeader;
import net.rim.protocol.im.service.header.SessionHeader;
import net.rim.protocol.im.service.header.TimeToLiveHeader;
import net.rim.protocol.im.service.header.VcidHeader;
import net.rim.protocol.im.service.msp30.connection.Connection2;
import net.rim.protocol.im.service.logging.MspLogger;
import net.rim.utility.GuidUtil;
import net.rim.shared.service.log.LogService;

/**
 * A virtual connection layered on top of a lower connection. It connects, reconnects and disconnects the virtual
 * connection and handles the replies and errors of the server.
 */
public class VirtualConnection extends TopLayerAdapter {
    /**
     * FLAG is always true. It fixes keepAlive, is compared with the lower connection's
     * isConnected, and is the value the visit methods return for each PDU they handle.
     */
    private static final boolean FLAG = true;
    /**
     * The writer idle time is this fraction of the time to live, truncated to an int: a time to
     * live of 900 gives 720.
     */
    private static final double TIMEOUT_RATIO = 0.8;

    public static final int DEFAULT_TIME_TO_LIVE = 15 * 60;

    /**
     * Read and changed only while the lock is held.
     */
    private ConnectionState state;
    private final Lock lock;
    private final byte[] serviceIdBytes;
    /**
     * Taken from the connect reply and sent back in reconnect and disconnect requests. A
     * disconnect reply is accepted only if it carries the same bytes.
     */
    private byte[] virtualConnectionId;
    private final boolean keepAlive;
    private int timeToLive;
    /**
     * Stays null until a connect reply or a wrong-server error carries a type 9 header. Whatever
     * value it holds at that point, null included, is what reconnectTo receives.
     */
    private String serverAddress;
    private final int channel;
    private final VirtualConnectionListener listener;
    /**
     * Pdu frames queued while RECONNECTING. The list is guarded by lock and flushed in order by
     * visitReconnect.
     */
    private final List pendingFrames;

    /**
     * The service id is parsed once here and sent in the Did header of every initial connect
     * request. keepAlive is always FLAG.
     */
    VirtualConnection(String serviceId, int channel, int timeToLive, VirtualConnectionListener listener) {
        this.serviceIdBytes = GuidUtil.parseGuid(serviceId);
        this.channel = channel;
        this.listener = listener;
        this.keepAlive = FLAG;
        this.timeToLive = timeToLive;
        this.state = ConnectionState.CREATED;
        this.lock = new ReentrantLock();
        this.pendingFrames = new ArrayList();
    }

    /**
     * Sends the given message. While reconnecting the message is queued; if the connection is not connected, the
     * message is ignored.
     */
    @Override
    public void send(Object message) {
        lock.lock();
        try {
            // A dropped connection is revived lazily. The first send asks the listener to
            // reconnect and then queues its message, like any other message sent while
            // RECONNECTING.
            if (state == ConnectionState.CONNECTION_DROPPED) {
                listener.reconnectTo(serverAddress);
                state = ConnectionState.RECONNECTING;
            }

            if (state == ConnectionState.RECONNECTING) {
                // The cast means only Pdu messages can be queued. Any other object throws
                // ClassCastException here, and the finally block still releases the lock.
                pendingFrames.add((Pdu) message);
                return;
            }

            // In any other state, such as CONNECTING or DISCONNECTED, the message is discarded,
            // leaving only a debug log written by isInState.
            if (!isInState(ConnectionState.CONNECTED)) {
                return;
            }

            getConnection().send(message);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sends a disconnect request when connected, otherwise closes the lower connection.
     */
    @Override
    public void close() {
        lock.lock();
        try {
            // A close while connected sends a command 3 PDU carrying the current id. The
            // connection then waits in DISCONNECTING for visitDisconnect to finish the teardown.
            if (state == ConnectionState.CONNECTED) {
                Pdu pdu = new Pdu((short) 3);
                VcidHeader header = new VcidHeader();
                header.setVcid(virtualConnectionId);
                pdu.addHeader(header);

                state = ConnectionState.DISCONNECTING;
                getConnection().send(pdu);
            } else if (getConnection().isConnected() == FLAG) {
                state = ConnectionState.DISCONNECTING;
                getConnection().close();
            } else {
                // Checking for DISCONNECTED means repeated closes notify the upper listener only
                // once.
                if (state != ConnectionState.DISCONNECTED) {
                    state = ConnectionState.DISCONNECTED;
                    getUpperListener().connectionClosed();
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Determines whether the virtual connection is established.
     * 
     * @return Whether the state is connected
     */
    @Override
    public boolean isConnected() {
        lock.lock();
        try {
            return state == ConnectionState.CONNECTED;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Starts the handshake only from CREATED or RECONNECTING and ignores any other state. The
     * writer idle time is set from the current time to live before anything is sent.
     */
    @Override
    protected void connect(Connection2 lowerConnection) {
        lock.lock();
        try {
            if (!isInState(ConnectionState.CREATED, ConnectionState.RECONNECTING)) {
                return;
            }

            lowerConnection.setWriterIdleTime((int) (timeToLive * TIMEOUT_RATIO));

            // A reconnect reuses the stored id, with the channel as its capability. The state
            // stays RECONNECTING until visitReconnect sees the reply.
            if (state == ConnectionState.RECONNECTING) {
                Pdu pdu = new Pdu((short) 2);

                VcidHeader vcidHeader = new VcidHeader();
                vcidHeader.setVcid(virtualConnectionId);
                pdu.addHeader(vcidHeader);

                CapabilityHeader capabilityHeader = new CapabilityHeader();
                capabilityHeader.setCapability(channel);
                pdu.addHeader(capabilityHeader);

                getConnection().send(pdu);

                state = ConnectionState.RECONNECTING;
            } else {
                // A fresh connect carries the service id, the keep-alive flag with the time to
                // live, and the channel. Moving to CONNECTING is what lets visitConnect accept the
                // reply.
                Pdu pdu = new Pdu((short) 1);

                DidHeader didHeader = new DidHeader();
                didHeader.setDid(serviceIdBytes);
                pdu.addHeader(didHeader);

                TimeToLiveHeader ttlHeader = new TimeToLiveHeader();
                ttlHeader.setFlagBit(keepAlive);
                ttlHeader.setTimeToLive(timeToLive);
                pdu.addHeader(ttlHeader);

                CapabilityHeader capabilityHeader = new CapabilityHeader();
                capabilityHeader.setCapability(channel);
                pdu.addHeader(capabilityHeader);

                getConnection().send(pdu);

                state = ConnectionState.CONNECTING;
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Does nothing once DISCONNECTED. If keepAlive is set or a disconnect was in progress, the
     * upper listener is told the connection closed. Otherwise the state becomes
     * CONNECTION_DROPPED, and a later send or onOpen asks for a reconnect.
     */
    @Override
    public void connectionClosed() {
        lock.lock();
        try {
            if (state != ConnectionState.DISCONNECTED) {
                if (keepAlive == FLAG || state == ConnectionState.DISCONNECTING) {
                    state = ConnectionState.DISCONNECTED;
                    getUpperListener().connectionClosed();
                } else {
                    state = ConnectionState.CONNECTION_DROPPED;
                }
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void onOpen() {
        // The PDU is built before the lock is taken and is sent only while CONNECTED.
        Pdu pdu = new Pdu((short) 4);

        TimeToLiveHeader header = new TimeToLiveHeader();
        header.setFlagBit(keepAlive);
        header.setTimeToLive(timeToLive);
        pdu.addHeader(header);

        lock.lock();
        try {
            if (state == ConnectionState.CONNECTION_DROPPED) {
                listener.reconnectTo(serverAddress);
                state = ConnectionState.RECONNECTING;
            } else if (isInState(ConnectionState.CONNECTED)) {
                getConnection().send(pdu);
            }
        } finally {
            lock.unlock();
        }

        // Runs after the lock is released and in every state, so a time to live changed through
        // setTimeToLive takes effect here.
        getConnection().setWriterIdleTime((int) (timeToLive * TIMEOUT_RATIO));
    }

    @Override
    public void onResult(Object object, Throwable e) {
        exceptionCaught(e);
    }

    @Override
    public void onFailure(Throwable e) {
        exceptionCaught(e);
    }

    /**
     * onResult and onFailure both come here. A live lower link is closed from DISCONNECTING;
     * otherwise the state becomes DISCONNECTED and the upper listener is notified once.
     */
    @Override
    public void exceptionCaught(Throwable t) {
        lock.lock();
        try {
            if (getConnection().isConnected() == FLAG) {
                state = ConnectionState.DISCONNECTING;
                getConnection().close();
            } else {
                if (state != ConnectionState.DISCONNECTED) {
                    state = ConnectionState.DISCONNECTED;
                    getUpperListener().connectionClosed();
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Handles the reply to a connect request and returns FLAG on every path. If the state is wrong
     * or a required header is missing, the state stays CONNECTING.
     */
    @Override
    public boolean visitConnect(Pdu pdu) {
        lock.lock();
        try {
            if (!isInState(ConnectionState.CONNECTING)) {
                return FLAG;
            }

            getConnection().setWriterIdleTime((int) (timeToLive * TIMEOUT_RATIO));

            VcidHeader vcidHeader = pdu.getType2Header();
            if (vcidHeader == null) {
                logMissingHeader(pdu.getCommand(), (short) 2);
                return FLAG;
            }

            // The id is stored before it is checked, so a null or empty id from a bad reply stays
            // in the field.
            this.virtualConnectionId = vcidHeader.getVcid();
            if (virtualConnectionId == null || virtualConnectionId.length == 0) {
                logInvalidHeader((short) 129, (short) 2, "VirtualConnectionId",
                        virtualConnectionId == null ? "null" : "empty");
                return FLAG;
            }

            if (pdu.getType5Header() != null) {
                // Present but not used
            }

            // Required headers are checked in the order 2, 6, 8. The proxy URL goes to the upper
            // listener before header 8 is checked, so a reply that lacks header 8 still sets it.
            ProxyUrlHeader proxyUrlHeader = pdu.getType6Header();
            if (proxyUrlHeader == null) {
                logMissingHeader(pdu.getCommand(), (short) 6);
                return FLAG;
            }

            // Pass the proxy url to the upper layer
            getUpperListener().setAction(proxyUrlHeader.getProxyUrl());

            CapabilityHeader capabilityHeader = pdu.getType8Header();
            if (capabilityHeader == null) {
                logMissingHeader(pdu.getCommand(), (short) 8);
                return FLAG;
            }

            // The reply's capability value is reported as the negotiated time to live, narrowed to
            // a short.
            listener.onTimeToLiveNegotiated((short) capabilityHeader.getCapability());

            DirectIpHeader directIpHeader = pdu.getType9Header();
            if (directIpHeader != null) {
                serverAddress = directIpHeader.getIpAddress();
            }

            // The virtual connection is open
            state = ConnectionState.CONNECTED;
            // The state becomes CONNECTED, and the upper listener receives this connection, only
            // after every required header has been found.
            getUpperListener().send(this);

            return FLAG;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean visitReconnect(Pdu pdu) {
        lock.lock();
        try {
            if (!isInState(ConnectionState.RECONNECTING)) {
                return FLAG;
            }

            // Setting CONNECTED and flushing the queue happen within one hold of the lock, so a
            // concurrent send waits and cannot overtake the queued frames. The frames go straight
            // to the lower connection in the order they were queued.
            state = ConnectionState.CONNECTED;

            Iterator it = pendingFrames.iterator();
            while (it.hasNext()) {
                getConnection().send((Pdu) it.next());
            }
            pendingFrames.clear();
        } finally {
            lock.unlock();
        }

        return FLAG;
    }

    /**
     * Accepts the reply only in DISCONNECTING, and only when its id matches the stored id byte for
     * byte. connectionClosed then re-enters the reentrant lock and moves the state to
     * DISCONNECTED.
     */
    @Override
    public boolean visitDisconnect(Pdu pdu) {
        lock.lock();
        try {
            if (!isInState(ConnectionState.DISCONNECTING)) {
                return FLAG;
            }

            VcidHeader vcidHeader = pdu.getType2Header();
            if (vcidHeader == null) {
                logMissingHeader(pdu.getCommand(), (short) 2);
                return FLAG;
            }

            if (Arrays.equals(virtualConnectionId, vcidHeader.getVcid()) == false) {
                logInvalidHeader((short) 131, (short) 2,
                        "VirtualConnectionId", vcidHeader.getVcid());
                return FLAG;
            }

            // The virtual connection is closed
            connectionClosed();
        } finally {
            lock.unlock();
        }

        return FLAG;
    }

    @Override
    public boolean visitIdle(Pdu pdu) {
        return FLAG;
    }

    /**
     * Handles error replies that carry a type 254 session header, matching the error by identity
     * against the ProtocolError constants. Returns false only for errors not handled below.
     */
    @Override
    public boolean visitError(Pdu pdu) {
        SessionHeader sessionHeader = pdu.getType254Header();

        if (sessionHeader == null) {
            return FLAG;
        }

        ProtocolError error = sessionHeader.getStatus();
        if (error == ProtocolError.VC_NOT_ESTABLISHED) {
            this.failWith(error);
        } else if (error == ProtocolError.INVALID_VIRTUAL_CONNECTION) {
            lock.lock();

            try {
                // During a reconnect, a rejected id resets the state to CREATED, so the next
                // connect sends a fresh connect request instead of reusing the stale id. In any
                // other state the error closes the connection.
                if (this.state == ConnectionState.RECONNECTING) {
                    if (MspLogger.isEnabled(LogService.LEVEL_DEBUG)) {
                        MspLogger.log(LogService.LEVEL_DEBUG, "VirtualConnection",
                                "MSP server rejected virtual connection ID. Attempting to reconnect.");
                    }
                    this.state = ConnectionState.CREATED;
                    listener.reconnectTo(serverAddress);
                } else {
                    this.failWith(error);
                }
            } finally {
                lock.unlock();
            }
        } else if (error == ProtocolError.WRONG_SERVER) {
            // A wrong-server error that carries a type 9 header stores the new address and
            // requests a reconnect. Without that header the connection is closed.
            DirectIpHeader directIpHeader = pdu.getType9Header();
            if (directIpHeader != null) {
                lock.lock();

                try {
                    serverAddress = directIpHeader.getIpAddress();
                    this.state = ConnectionState.RECONNECTING;
                    listener.reconnectTo(serverAddress);
                } finally {
                    lock.unlock();
                }
            } else {
                this.failWith(error);
            }
        } else if (error == ProtocolError.EXTENSION_HEADER_EMPTY) {
            this.failWith(error);
        } else {
            return false;
        }

        return FLAG;
    }

    /**
     * Not locked. The new value is used by later connect, onOpen and visitConnect calls.
     */
    void setTimeToLive(int timeToLive) {
        this.timeToLive = timeToLive;
    }

    /**
     * Returns true if the current state is one of those given. Otherwise it logs at debug level,
     * for example "Expected states: CREATED,RECONNECTING,. Actual state: CONNECTED", and returns
     * false.
     */
    private boolean isInState(ConnectionState... expectedState) {
        ConnectionState current = this.state;

        for (int i = 0; i < expectedState.length; ++i) {
            if (current == expectedState[i]) {
                return true;
            }
        }

        if (MspLogger.isEnabled(LogService.LEVEL_DEBUG)) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < expectedState.length; ++i) {
                builder.append(expectedState[i].name()).append(",");
            }

            MspLogger.logConcatenated(LogService.LEVEL_DEBUG, "VirtualConnection", " Illegal State. Expected states: ",
                    builder.toString(), ". Actual state: ", current.name());
        }

        return false;
    }

    private void logMissingHeader(short cmdId, short missingHeaderId) {
        if (MspLogger.isEnabled(LogService.LEVEL_DEBUG)) {
            MspLogger.logConcatenated(LogService.LEVEL_DEBUG, "VirtualConnection", "Missing header. ", "Cmd=",
                    Integer.toHexString(cmdId), " Hdr=", Integer.toHexString(missingHeaderId));
        }
    }

    private void logInvalidHeader(short cmdId, short headerId, String fieldName, Object value) {
        if (MspLogger.isEnabled(LogService.LEVEL_DEBUG)) {
            MspLogger.logConcatenated(LogService.LEVEL_DEBUG, "VirtualConnection", "Invalid header value: ", "Cmd=",
                    Integer.toHexString(cmdId), " Hdr=", Integer.toHexString(headerId), " Field=", fieldName, " Value=",
                    value.toString());
        }
    }
    
    /**
     * Unrecoverable errors go through close, which, depending on the state, sends a disconnect,
     * closes the lower link or marks the connection DISCONNECTED.
     */
    private void failWith(ProtocolError error) {
        if (MspLogger.isEnabled(LogService.LEVEL_DEBUG)) {
            MspLogger.logConcatenated(LogService.LEVEL_DEBUG, "VirtualConnection", "Could not recover from error. ",
                    error.toString(), " Closing connection");
        }
        this.close();        
    }
}
