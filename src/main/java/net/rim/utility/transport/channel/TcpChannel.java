package net.rim.utility.transport.channel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

import org.apache.mina.common.ConnectFuture;
import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoConnector;
import org.apache.mina.common.IoConnectorConfig;
import org.apache.mina.common.IoSession;

/**
 * <p>
 * A concrete channel implementation that uses NIO (through MINA) for TCP endpoints. The Channel also supports
 * suspending and resuming reads on the session and keeps a pending write queue for write requests made before the
 * Channel is connected.
 * 
 */
public class TcpChannel implements Channel, net.rim.utility.transport.channel.TransportChannel {

    // The IoSession associated with this channel
    protected IoSession session;
    // The host that this channel will try to connect to
    protected String host;
    // The port that this channel will try to connect to
    protected int port;

    /**
     * Idle timeout in milliseconds. 0 means no idle time is applied on connect.
     */
    protected long timeOut = 0;

    // Flag that indicates the connected state of the channel
    protected boolean connected;
    // Flag that indicates the disconnected state of the channel
    protected boolean disconnected;

    // Suspend read request count
    protected int suspendCount = 0;
    // Suspend read state
    protected boolean readSuspended;

    // The ChannelHandler implementation associated with this channel
    protected ChannelHandler handler;
    // The IoConnector implementation associated with this channel
    protected IoConnector connector;
    // The pending write queue for pending write requests before a Channel is able to connect successfully
    protected List pendingMessages;
    // The timeout time from connection attempt to connection established
    protected int connectTimeout;

    // Flag that specifies connects should be performed asynchronously
    protected boolean async = true;

    /**
     * The constructor that initializes the pendingMessages queue.
     */
    public TcpChannel() {
        // Collects writes made before the session is connected. flushPending sets it to null after
        // sending.
        pendingMessages = new ArrayList();
        // The connect timeout is read once per channel, defaulting to 3 when the property is
        // unset.
        connectTimeout = RimPublicProperties.getInstance().getIntProperty(
                "application.handler.defaulthandler.channel.connection.timeout", 3);
    }

    /**
     * Gets the protocol type for this channel, "tcpchannel" string will be returned.
     * 
     * @return The protocol type string.
     */
    @Override
    public String getType() {
        return "tcpchannel";
    }

    /**
     * Always returns true for this channel.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * Writes a request to the NIO session. The pending write queue will be populated if the channel was not yet
     * connected at the time this write is invoked.
     * 
     * @param req The request buffer to be sent.
     */
    @Override
    public synchronized void write(Object req) {
        // The write goes to the session only when it exists and is connected. Otherwise it is
        // queued.
        if (session != null && session.isConnected()) {
            session.write(req);
        } else {
            // After the first flushPending the queue is null, so writes made while not connected
            // are discarded.
            if (pendingMessages != null) {
                pendingMessages.add(req);
            }
        }
    }

    /**
     * For adding channel specific attributes to the pane logs.
     * 
     * @param attribute Thd log attributes
     */
    @Override
    public void appendLogAttributes(PaneLogAttribute attribute) {
        attribute.setAttribute("PROTOCOL", this.getType());
        attribute.setAttribute("PARAMETERS", "[" + this.getHostAddress() + ':' + this.getPortNumber() + ']');
    }

    /**
     * Empty mehtod.
     * 
     * @param protocol
     */
    @Override
    public void setProtocol(Object protocol) {

    }

    /**
     * Opens the channel for communication on the specified host and port. This may be performed synchronously or
     * asynchronously. If the connection cannot be established, the channel handler {@code onException} is notified and
     * the channel is disconnected. The channel can be disconnected at any time by {@link TcpChannel#disconnect}
     * 
     */
    @Override
    public void connect() {
        // If a session already exists, connect does nothing.
        try {
            long connectStartMillis = Calendar.getInstance().getTimeInMillis();
            if (session == null) {
                if (handler == null) {
                    // Thrown here so the catch below disconnects the channel and logs before
                    // rethrowing.
                    throw new IOException(
                            "Must register a channel callback before calling connect() on a TCPChannel!");
                }
                if (connector == null) {
                    throw new IOException(
                            "Must register an ioConnector before calling connect() on a TCPChannel!");
                }
                ((IoConnectorConfig) connector.getDefaultConfig()).setConnectTimeout(connectTimeout);
                // The session handler carries the start time so elapsed connect time can be logged
                // later.
                ConnectFuture future = connector.connect(new InetSocketAddress(host, port),
                        new ChannelSessionHandler(this, handler, connectStartMillis));
                // With async, this call returns at once and ConnectFutureListener handles the
                // result.
                if (async) {
                    future.addListener(new ConnectFutureListener(this));
                } else {
                    // wait for connection to finish or timeout
                    future.join();

                    // Same handling as ConnectFutureListener: notify the handler, disconnect, then
                    // apply the idle timeout on success.
                    if (!future.isConnected()) {
                        // notify of exception if it gets here
                        handler.onException(this, new IOException("could not connect to "
                                + this.getHostAddress() + ":" + this.getPortNumber()));
                        disconnect();
                    } else {
                        // apply the timeout if connected
                        if (timeOut > 0) {
                            applyIdleTimeout(IdleState.BOTH_IDLE, timeOut);
                        }
                    }

                }
            }
        } catch (IOException e) {
            // Every failure leaves the channel marked disconnected before the exception reaches
            // the caller.
            disconnect();
            SharedLogger.log(1, e.getMessage());
            // Rethrows the IOException undeclared, since connect() declares no checked exceptions.
            throw sneakyThrow(e);
        } catch (Throwable t) {
            disconnect();
            SharedLogger.log(1, t.getMessage() != null ? t.getMessage() : ".");
            // Non-IO failures reach the caller as an IOException carrying the original's
            // toString().
            throw sneakyThrow(new IOException(t.toString()));
        }
    }

    /**
     * Writes the pending messages to the session when the channel is connected and clears the pending messages queue.
     */
    @Override
    public synchronized void flushPending() {
        // Messages go out in the order they were queued. They are dropped if the session is gone
        // or not connected.
        if (!pendingMessages.isEmpty()) {
            for (Object pendingMessage : pendingMessages) {
                if (session != null && session.isConnected()) {
                    session.write(pendingMessage);
                }
            }
            pendingMessages.clear();
            // Called again after this point, the isEmpty check would throw NullPointerException.
            pendingMessages = null;
        }
    }

    @Override
    public synchronized void disconnect() {

        // First close the session and drop the reference to it
        if (session != null) {
            // Closing the session may fire sessionClosed, which calls disconnect again. A second
            // call only resets the flags.
            session.close();
            session = null;
        }

        setConnected(false);
        // Set even when no session exists yet, so a session created later is closed in
        // sessionCreated.
        setDisconnected(true);

        SharedLogger.log(4, SharedLogger.getResource("CHANNEL_CLOSED"));
    }

    // ---------------------- Getters and setters ---------------------

    /**
     * Gets the IoSession associated with this channel.
     * 
     * @return The IoSession associated with this channel.
     */
    @Override
    public synchronized IoSession getSession() {
        return session;
    }

    /**
     * Gets the input stream for this channel. This feature is not available for the TcpChannel.
     * 
     * @return The input stream associated with this channel, null for the TcpChannel.
     */

    public DataInputStream getInputStream() {
        return null;
    }

    /**
     * Gets the output stream for this channel. This feature is not available for the TcpChannel.
     * 
     * @return The output stream associated with this channel, null for the TcpChannel.
     */

    public DataOutputStream getOutputStream() {
        return null;
    }

    /**
     * Method to check if this channel is currently connected.
     * 
     * @return true if the channel is connected, false otherwise
     */
    @Override
    public synchronized boolean isConnected() {
        return connected;
    }

    /**
     * Method to check is this method is currently disconnected
     * 
     * @return True if the disconnect is called when and before the channel is connected
     */
    public synchronized boolean isDisconnected() {
        return disconnected;
    }

    /**
     * Method to get the host address of this channel.
     * 
     * @return The host address.
     */
    @Override
    public String getHostAddress() {
        return host;
    }

    /**
     * Method to get the port number of this channel.
     * 
     * @return The port number.
     */
    @Override
    public int getPortNumber() {
        return port;
    }

    /**
     * Method to the host address for this channel.
     * 
     * @param host The host address to set.
     */
    @Override
    public void setHostAddress(String host) {
        this.host = host;
    }

    /**
     * Method to the port number for this channel.
     * 
     * @param port The port number to set.
     */
    @Override
    public void setPortNumber(int port) {
        this.port = port;
    }

    /**
     * Gets the idle socket time out for this requester.
     * 
     * @return The idle socket time out.
     */
    @Override
    public long getTimeOut() {
        return timeOut;
    }

    /**
     * Sets the idle socket time out for this requester.
     * 
     * @param timeOut The idle socket time out.
     */
    @Override
    public void setTimeOut(long timeOut) {
        this.timeOut = timeOut;
        // Set the idle time for this new connection
        applyIdleTimeout(IdleState.BOTH_IDLE, this.timeOut);
    }

    /**
     * Sets the connected flag for this channel
     * 
     * @param connected Connected flag.
     */
    protected synchronized void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * Sets the disconnected flag for this channel
     * 
     * Having separate connected and disconnected fields makes it possible to determine if disconnect has been called
     * before the channel is actually connected, so that the disconnected state takes precedence when the session is
     * created.
     * 
     * @param disconnected Disconnected flag
     */
    protected synchronized void setDisconnected(boolean disconnected) {
        this.disconnected = disconnected;
    }

    /**
     * Controls whether {@code connect} will be performed asynchronously or synchronously.
     * 
     * @param async {@code true} to perform connects asynchronously, {@code false} otherwise
     */
    public void setAsync(boolean async) {
        this.async = async;
    }

    /**
     * Sets the ChannelHandler implementation for this channel to be used for the callback
     * 
     * @param handler The ChannelHandler implementation
     */
    @Override
    public void setHandler(ChannelHandler handler) {
        this.handler = handler;
    }

    /**
     * Method to set the ioConnector associated with this channel.
     * 
     * @param connector The IoConnector implementation to be set for this channel.
     */
    @Override
    public void setConnector(IoConnector connector) {
        this.connector = connector;
    }

    /**
     * If the channel has a session, the session will suspend reads. If count is true, suspendCount will be
     * incremented and reads will only resume when suspendCount is back to 0.
     * 
     * @param count If true, suspendCount will be incremented. If false, suspendCount is left unchanged.
     */
    @Override
    public synchronized void suspendRead(boolean count) {
        // Without a session nothing is suspended and nothing is counted.
        if (session != null) {
            SharedLogger.log(100, "TCPChannel - suspending reads");
            session.suspendRead();
            readSuspended = true;
            if (count) {
                // Example: two counted suspends need two counted resumes before reads continue.
                suspendCount++;
            }
        }
    }

    /**
     * If count is true and suspendCount is positive, suspendCount is decremented. Reads are resumed once suspendCount
     * is 0.
     * 
     * @param count If true, suspendCount is decremented before checking whether reads can be resumed. This presumes
     *        suspendRead was called with count = true
     */
    @Override
    public synchronized void resumeRead(boolean count) {
        if (session != null) {
            // A counted resume never takes suspendCount below 0.
            if (count && suspendCount > 0) {
                suspendCount--;
            }
            // An uncounted resume, or one with no counted suspends outstanding, resumes reads at
            // once.
            if (suspendCount == 0) {
                SharedLogger.log(100, "TCPChannel - resuming reads");
                session.resumeRead();
                readSuspended = false;
            }
        }
    }

    /**
     * Check current state of read channel
     * 
     * @return true if suspended, false otherwise
     */
    @Override
    public synchronized boolean isReadSuspended() {
        return this.readSuspended;
    }

    /**
     * Sets the idle time of the session for the given idle state. If the idle state is not recognized, nothing is set.
     * 
     * @param idleState The idle state to set the idle time for.
     * @param timeOut The idle timeout in milliseconds, applied to the session in seconds
     */
    final synchronized void applyIdleTimeout(IdleState idleState, long timeOut) {
        // Without a session the timeout is not applied.
        if (session != null) {
            if (IdleState.READ_IDLE.equals(idleState)) {
                // Milliseconds are converted to whole seconds, for example 30000 becomes 30 and
                // 999 becomes 0.
                session.setIdleTime(IdleStatus.READER_IDLE, (int) timeOut / 1000);
            } else if (IdleState.WRITE_IDLE.equals(idleState)) {
                session.setIdleTime(IdleStatus.WRITER_IDLE, (int) timeOut / 1000);
            } else if (IdleState.BOTH_IDLE.equals(idleState)) {
                session.setIdleTime(IdleStatus.BOTH_IDLE, (int) timeOut / 1000);
            }
        }
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception escape through methods that do not declare
        // it.
        throw (T) thrown;
    }

}
