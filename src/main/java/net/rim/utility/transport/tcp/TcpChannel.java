/*
 * Opens a MINA TCP session to hostAddress:portNumber, or to the first configured proxy when
 * useProxy is set, and carries messages over it. connect() needs setCallback and setConnector to
 * have been called first. It gives a ChannelHandler to the connector and then either blocks on the
 * connect future or leaves the outcome to a ConnectListener, and failed attempts go through
 * retryConnect. Messages written before a connected session exists are queued until flushPending()
 * sends them. write, flushPending, disconnect and the state getters use the instance lock, which
 * ChannelHandler also takes when it stores the new session.
 */
package net.rim.utility.transport.tcp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.utility.ProxyUtil;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.transport.protocol.Protocol2;
import net.rim.web.httpproxy.AuthenticatedProxy;

import org.apache.mina.common.ConnectFuture;
import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoConnector;
import org.apache.mina.common.IoConnectorConfig;
import org.apache.mina.common.IoHandler;
import org.apache.mina.common.IoSession;

/**
 *<p>This class is a MINA based TCP connection
 *to an arbitrary server, optionally made through a proxy</p>
 */
public class TcpChannel implements Channel, Protocol2 {

    protected IoSession session;
    protected String hostAddress;
    protected int portNumber;
    protected long idleTimeout = 0;
    protected boolean connected;
    protected boolean closing;
    protected int suspendCount = 0;
    protected boolean readSuspended;
    protected ChannelCallback callback;
    protected IoConnector connector;
    /**
     * Holds messages written while no connected session exists. flushPending() sets it to null,
     * and after that such writes are dropped.
     */
    protected List pendingMessages;
    protected int connectTimeout;
    /**
     * When true, connect() returns at once and a ConnectListener handles the outcome; when false,
     * connect() blocks until the connect finishes.
     */
    protected boolean async = true;
    //proxy connection info
    boolean proxyDisabled = false;	//if true, no proxy connect request is sent
    boolean useProxy;
    private List proxyList;         //list of proxies
    private AuthenticatedProxy proxyInfo = null;
    private String proxySpec = null;
    String deviceIdentification = null;

    //retries
    protected int maxRetries;
    /**
     * Counts retries across every connect() on this instance; only the constructor sets it to
     * zero.
     */
    protected int retryCount;

    /**
     * The constructor for TcpChannel instances.
     */
    public TcpChannel() {
        pendingMessages = new ArrayList();

        RimPublicProperties rimproperties = RimPublicProperties.getInstance();

        connectTimeout = rimproperties.getIntProperty("application.handler.defaulthandler.channel.connection.timeout",
                3);

        // Get the proxy info
        proxySpec = rimproperties.getProperty("application.handler.tcp.connection.proxy");

        // The proxy is only used when falling back to a direct connection is disabled
        boolean proxyUseDirectIfFailed = rimproperties.getBooleanProperty("application.handler.http.proxyUseDirectIfFailed", true);
        // The proxy is used only when proxyUseForDeviceTLS is true and proxyUseDirectIfFailed is
        // false; with the defaults (false and true) it stays off.
        useProxy = rimproperties.getBooleanProperty("application.handler.tcp.proxyUseForDeviceTLS", false) && (!proxyUseDirectIfFailed);

        maxRetries = RimPublicProperties.getInstance().getIntProperty("handler.tcp.connection.retry", 3);
        retryCount = 0;
    }

    @Override
    public String getType() {
        return "tcpchannel";
    }

    @Override
    public boolean isSecure() {
        return true;
    }

    @Override
    public synchronized void write(Object message) {
        // A session that exists but is no longer connected also queues the message instead of
        // writing it.
        if (session == null || !session.isConnected()) {
            if (pendingMessages != null) {
                pendingMessages.add(message);
            }
        } else {
            session.write(message);
        }
    }

    @Override
    public void appendLogAttributes(PaneLogAttribute pairs) {
        pairs.appendPair("PROTOCOL", getType());
        pairs.appendPair("PARAMETERS", "[" + getHostAddress() + ':' + getPortNumber() + "]");
    }

    @Override
    public void setSocket(Object socket) {
    }

    /**
     * Connect to the server specified in the context parameters.
     */
    @Override
    public void connect() throws IOException {
        try {
            long initialTime = Calendar.getInstance().getTimeInMillis();

            // If a session already exists, don't bother to reconnect.
            if (session != null) {
                return;
            }

            if (callback == null) {
                throw new IOException("Must register a channel callback before calling connect() on a " + "TCPChannel!");
            }
            if (connector == null) {
                throw new IOException("Must register an ioConnector before calling connect() on a " + "TCPChannel!");
            }
            ((IoConnectorConfig) connector.getDefaultConfig()).setConnectTimeout(connectTimeout);

            // Start by connecting to the remote server.
            String address = null;
            int tmpPortNumber = 0;
            if (!useProxy) {
                address = hostAddress;
                tmpPortNumber = portNumber;
            } else {
                //get proxy(first) from list
                proxyList = ProxyUtil.parseProxyList(proxySpec);
                // Any exception from reading the proxy list reaches the Throwable handler below,
                // which disconnects and rethrows it as an IOException.
                proxyInfo = ProxyUtil.firstProxy(proxyList);
                SharedLogger.log(LogService.LEVEL_DEBUG, "Connecting to Proxy, " + proxyInfo.getHostname() + ":" + proxyInfo.getPort());
                address = proxyInfo.getHostname();
                tmpPortNumber = proxyInfo.getPort();
            }
            InetSocketAddress socketAddress = new InetSocketAddress(address, tmpPortNumber);
            // The handler keeps initialTime so it can log how long opening the session took.
            IoHandler handler = new ChannelHandler(this, callback, initialTime);
            ConnectFuture cfuture = connector.connect(socketAddress, handler);

            if (!async) {
                // Blocks until the connect succeeds or fails; in this mode retryConnect also
                // blocks on each retry.
                cfuture.join();

                if (!cfuture.isConnected()) {
                    // Attempts a reconnect connect if necessary
                    ConnectFuture future = retryConnect(cfuture, socketAddress, handler);
                    if (future != null) {
                        // In blocking mode a non-null future from retryConnect is always
                        // connected, so the idle timeout is applied here just as on a first
                        // success.
                        if (idleTimeout > 0) {
                            applyIdleTime(IdleType.BOTH_IDLE, idleTimeout);
                        }
                    } else {
                        // In this blocking path a failed connect is reported to the callback
                        // rather than thrown from connect().
                        callback.onException(this, new IOException("could not connect to " + address + ":" + tmpPortNumber));
                        disconnect();
                    }
                } else {
                    if (idleTimeout > 0) {
                        applyIdleTime(IdleType.BOTH_IDLE, idleTimeout);
                    }
                }
            } else {
                cfuture.addListener(new ConnectListener(this, socketAddress, handler, address, tmpPortNumber));
            }
        } catch (IOException e) {
            // Any failure leaves the channel disconnected, with closing set, before the exception
            // reaches the caller.
            disconnect();
            SharedLogger.log(LogService.LEVEL_ERROR, e.getMessage());
            throw e;
        } catch (Throwable t) {
            disconnect();
            SharedLogger.log(LogService.LEVEL_ERROR, t.getMessage() != null ? t.getMessage() : ".");
            throw new IOException(t.toString());
        }
    }

    @Override
    public synchronized void flushPending() {
        // Each queued message is written only if a connected session exists; otherwise it is
        // discarded when the list is cleared. The list is then set to null, so write() no longer
        // queues.
        if (!pendingMessages.isEmpty()) {
            for (Object obj : pendingMessages) {
                if (session != null && session.isConnected()) {
                    session.write(obj);
                }
            }
            pendingMessages.clear();
            pendingMessages = null;
        }
    }

    @Override
    public synchronized void disconnect() {
        // A repeat call finds no session and only sets the flags and logs again.
        if (session != null) {
            session.close();
            session = null;
        }
        setConnected(false);
        setClosing(true);
        SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("CHANNEL_CLOSED"));
    }

    @Override
    public synchronized IoSession getSession() {
        return session;
    }

    public DataInputStream getDataInputStream2() {
        return null;
    }

    public DataOutputStream getDataOutputStream2() {
        return null;
    }

    @Override
    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized boolean isClosing() {
        return closing;
    }

    @Override
    public String getHostAddress() {
        return hostAddress;
    }

    @Override
    public int getPortNumber() {
        return portNumber;
    }

    @Override
    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    @Override
    public void setPortNumber(int portNumber) {
        this.portNumber = portNumber;
    }

    @Override
    public long getTimeOut() {
        return idleTimeout;
    }

    @Override
    public void setTimeOut(long timeOut) {
        idleTimeout = timeOut;
        // If no session exists yet, applyIdleTime does nothing, and connect() applies idleTimeout
        // once the connect succeeds.
        applyIdleTime(IdleType.BOTH_IDLE, idleTimeout);
    }

    protected synchronized void setConnected(boolean connected) {
        this.connected = connected;
    }

    protected synchronized void setClosing(boolean closing) {
        this.closing = closing;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    @Override
    public void setCallback(ChannelCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setConnector(IoConnector connector) {
        this.connector = connector;
    }

    /**
     * separate marks a counted suspension; each call with true must be matched by
     * resumeReads(true) before reads resume.
     */
    @Override
    public synchronized void suspendReads(boolean separate) {
        if (session != null) {
            SharedLogger.log(LogService.LEVEL_ALL, "TCPChannel - suspending reads");
            session.suspendRead();
            readSuspended = true;
            if (separate) {
                suspendCount++;
            }
        }
    }

    @Override
    public synchronized void resumeReads(boolean separate) {
        if (session != null) {
            // Example: two suspendReads(true) calls give a count of 2. The first resumeReads(true)
            // drops it to 1 and leaves reads suspended, and the second reaches 0 and resumes.
            // resumeReads(false) resumes only when the count is already 0.
            if (separate && suspendCount > 0) {
                suspendCount--;
            }
            if (suspendCount == 0) {
                SharedLogger.log(LogService.LEVEL_ALL, "TCPChannel - resuming reads");
                session.resumeRead();
                readSuspended = false;
            }
        }
    }

    @Override
    public synchronized boolean isWritable() {
        return readSuspended;
    }

    final synchronized void applyIdleTime(IdleType type, long timeout) {
        // Does nothing before the session is stored, so a timeout set early only takes effect when
        // it is applied again later.
        if (session == null) {
            return;
        }
        if (IdleType.READ_IDLE.equals(type)) {
            // The cast binds before the division, so timeout is narrowed to int and then cut to
            // whole seconds: 30000 ms gives 30 and 999 ms gives 0.
            session.setIdleTime(IdleStatus.READER_IDLE, (int) timeout / 1000);
        } else if (IdleType.WRITE_IDLE.equals(type)) {
            session.setIdleTime(IdleStatus.WRITER_IDLE, (int) timeout / 1000);
        } else if (IdleType.BOTH_IDLE.equals(type)) {
            session.setIdleTime(IdleStatus.BOTH_IDLE, (int) timeout / 1000);
        }
    }

    public boolean isProxyDisabled() {
        return this.proxyDisabled;
    }

    public void setProxyDisabled(boolean disabled) {
        this.proxyDisabled = disabled;
    }

    public boolean isUseProxy() {
        return useProxy;
    }

    public void setUseProxy(boolean useProxy) {
        this.useProxy = useProxy;
    }

    public String getDeviceIdentificationString() {
        return deviceIdentification;
    }

    public void setDeviceIdentificationString(String deviceIdString) {
        this.deviceIdentification = deviceIdString;

    }

    /**
     *
     * @param future Original connect future, from which the cause of the failure is obtained
     * @param tmpAddress Address to connect to again
     * @param handler IoHandler
     * @return the future of the retried connect, or null if no retry was made
     */
    final ConnectFuture retryConnect(ConnectFuture future, SocketAddress tmpAddress, IoHandler handler) {
        Throwable tmpException = null;
        try {
            // For a failed connect, getSession() throws and the exception's cause holds the
            // underlying error. For a successful connect nothing is caught, so no retry follows.
            future.getSession();
        } catch (Exception e) {
            // Keep a reference to the cause of session never initialized exception.
            tmpException = e.getCause();
            SharedLogger.log(LogService.LEVEL_DEBUG, e);
        }

        try {
            //we only retry if the cause is exactly a SocketException
            if (maxRetries > 0 && tmpException != null && tmpException.getClass().equals(SocketException.class) && retryCount < maxRetries) {
                SharedLogger.log(LogService.LEVEL_DEBUG, "Retrying connection request. Retry counter:" + retryCount + ". address:" + ((InetSocketAddress) tmpAddress).getHostName() + ":" + ((InetSocketAddress) tmpAddress).getPort());
                ConnectFuture cfuture = connector.connect(tmpAddress, handler);
                retryCount++;
                if (async) {
                    // In async mode the new future is returned unfinished; ConnectListener
                    // registers on it and calls back here if it fails too.
                    return cfuture;
                } else {
                    cfuture.join();
                    if (!cfuture.isConnected()) {
                        // Recurses until a retry connects or the cause check or retry limit stops
                        // it, in which case null is returned.
                        return retryConnect(cfuture, tmpAddress, handler);
                    }
                    return cfuture;
                }
            } else {
                return null;
            }
        } catch (Exception ioe) {
            SharedLogger.log(LogService.LEVEL_DEBUG, "An exception occured during connection retry process");
            SharedLogger.log(LogService.LEVEL_DEBUG, ioe);
            return null;
        }
    }
}
