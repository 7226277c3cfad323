/*
 * Keeps one authenticated TCP socket to the configured SRP host and exposes it as a self-healing
 * byte stream. The available, read, write, flush, skip and reset calls loop: on any failure they
 * call handleError, which marks the link lost and updates session, admin and IM state, then call
 * lock(), connect() and unlock() and try again; the read calls give up with InterruptedIOException
 * when the layer stops or the session is missing or stalled. connect() opens the socket, runs the
 * SrpAuthenticator handshake and, on success, sets connected, stamps the session start time and
 * starts a PacketSenderThread. The InputStream and OutputStream handed to callers delegate back
 * here, so they stay valid across reconnects.
 */
package net.rim.protocol.srp.connection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.MDSMode;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.im.service.ImService;
import net.rim.protocol.im.service.ServiceRegistry;
import net.rim.protocol.srp.SRPprotocol;
import net.rim.protocol.srp.SRPSession;
import net.rim.protocol.srp.auth.SrpAuthenticator;
import net.rim.protocol.srp.exception.SrpException;
import net.rim.protocol.srp.logging.SrpLogger;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.service.ServiceBroker;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.admin.AdminService;
import net.rim.shared.service.monitor.OperationResult;
import net.rim.shared.service.monitor.ServiceType;
import net.rim.shared.srp.ConnectionState;
import net.rim.shared.srp.SrpConnectionImpl;
import net.rim.shared.srp.SrpRegistry;
import net.rim.shared.service.log.LogService;

/**
 * Socket implementation of SRP connection.
 *
 */
public class SrpConnection extends SrpConnectionImpl implements ContactStore {

    /** the socket */
    private Socket socket;

    /** Host name */
    private String hostName;

    /** Host port */
    private int port;

    /** Connected */
    private boolean connected;

    /** If disconnect() is called */

    private boolean disconnecting = false;

    /** Socket read timeout */
    private long timeout;

    /** Input stream */
    private DataInputStream dataInput;

    /** Output stream */
    private DataOutputStream dataOutput;

    /**
     * Handed out by getInputStream(). It is null until the first successful handshake and is then
     * reused on every reconnect, because it forwards to this object rather than to a socket.
     */
    private InputStream wrappedInput;

    /**
     * Same lifetime as wrappedInput; it is returned by getOutputStream().
     */
    private OutputStream wrappedOutput;

    /** Lock count  */
    private int lockCount = 0;

    /** SRP connection name */
    String connectionName;

    /**
     * Static and shared by all instances: it maps a connection name to its last recorded Boolean
     * status and feeds the "Is Connected" status variable.
     */
    private static HashMap connectionStates;

    /**
     * Constructor.
     *
     * @param connectionName SRP connection name
     * @param host Host name
     * @param port Host port
     */
    public SrpConnection(String connectionName, String host, int port) {
        this.hostName = host;
        this.port = port;
        this.connectionName = connectionName;
        // Each constructor replaces the shared map with an empty one, so it holds only statuses
        // recorded since the last SrpConnection was built.
        connectionStates = new HashMap();

        setId("SRP Connection");
        // Starts in ACTIVE_STATE; connect() moves to IDLE_STATE after a handshake and
        // handleError() sets ACTIVE_STATE again when the link is lost.
        restoreState(ConnectionState.ACTIVE_STATE);

        SrpRegistry.addConnection(this);
    }

    /**
     * To record connectivity status
     * @param connectionName the connection whose status changed
     * @param isConnected whether the connection is connected
     * @return all recorded statuses as name=value pairs separated by commas
     */
    private static String recordStatus(String connectionName, boolean isConnected) {
        // The put comes first, so the map is never empty when the string is built. For example,
        // with {A=true} on record, recordStatus("B", false) yields "A=true,B=false", in HashMap
        // iteration order, which is unspecified.
        connectionStates.put(connectionName, isConnected);
        StringBuilder sb = new StringBuilder();
        for (Iterator it = connectionStates.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            sb.append(key);
            sb.append('=');
            sb.append(connectionStates.get(key));
            sb.append(',');
        }

        // remove the last comma ','.
        if (sb.length() > 0)
            sb.setLength(sb.length() - 1);

        return (sb.toString());
    }

    /**
     * Initializes and runs the authenticator.
     *
     * @return True if the handshake was successful.
     */
    private boolean authenticate(DataInputStream input, DataOutputStream output) throws SrpException {
        // Must get the streams of the socket just opened in connect(). An SrpException thrown here
        // lands in connect()'s Throwable catch, where it counts as an exception failure followed
        // by a 60 s wait.
        SrpAuthenticator authenticator = new SrpAuthenticator(connectionName, input, output);
        authenticator.authenticate();
        return authenticator.isAuthenticated();
    }

    /**
     * Loops until a count is returned. A null dataInput, before the first connect, throws
     * NullPointerException, which is caught like any other error and leads to a reconnect.
     */
    public int available() throws InterruptedIOException {
        do {
            try {
                return (dataInput.available());
            }
            catch (Throwable e) {
                // Retry (to reconnect).
                handleError(e);
                lock();
                connect();
                unlock();
            }
        }
        while (true);
    }

    /**
     * Closes connection.
     */
    public void close() throws IOException {
        // Closes only the input stream and the socket; connected and dataOutput keep their values.
        // Closing the socket also closes its streams.
        if (socket != null) {
            dataInput.close();
            socket.close();
        }
    }

    public synchronized void connect() throws InterruptedIOException {
        // Only a caller that is the sole holder of the lock count runs the reconnect loop. With
        // two threads between lock() and unlock() the count is 2, so the caller waits up to 500
        // ms, which releases this monitor, and returns so that its own retry loop calls again.
        if (lockCount != 1) {
            try {
                wait(500);
            }
            catch (InterruptedException ie) {
                // An interrupt while stopping the service is only logged, and the method returns
                // without connecting.
                if (IPProxyServiceApplication.getApplication().isStop()) {
                    SrpLogger
                        .log(
                            LogService.LEVEL_DEBUG,
                            "Connection lost due to shutting down the service. InterruptedIOException shouldn't be thrown.");
                }
                else {
                    throw new InterruptedIOException();
                }
            }
            return;
        }

        // Exits when connected, when the session is missing or stalled, on a host mismatch, or
        // when InterruptedIOException is thrown. The sleeps below keep this monitor, so other
        // threads calling lock() or connect() block for that time.
        while (!connected) {
            // Don't attempt a connection for a missing or stalled session.
            SRPSession session = SRPSession.findSession(connectionName, false);
            if (session == null || session.isStalled()) {
                break;
            }
            try {
                String localHostName = InetAddress.getLocalHost().getHostName();
                // The default is the local name, so when the property is unset the check below
                // always passes.
                String currentHostName =
                    RimPublicProperties.getInstance().getProperty("CurrentHostName", localHostName);

                // Only connect from the configured host; otherwise stop the service.
                if (currentHostName.equalsIgnoreCase(localHostName)
                    || currentHostName.equalsIgnoreCase(InetAddress.getLocalHost().getCanonicalHostName())) {
                    Date nowDate = new Date();
                    StatisticsLogger.setStatusVariable("LastConnectionAttempt", nowDate.toString());
                    // Leftovers from a lost or failed connection are closed and nulled before a
                    // new socket is opened.
                    if (dataOutput != null) {
                        dataOutput.close();
                        dataOutput = null;
                    }
                    if (dataInput != null) {
                        dataInput.close();
                        dataInput = null;
                    }
                    if (socket != null) {
                        socket.close();
                        socket = null;
                    }
                    // Stop if the session is gone or stalled.
                    SRPSession s = SRPSession.findSession(connectionName, false);
                    if ((s == null) || s.isStalled()) {
                        return;
                    }
                    // Wait longer before connecting if the session was started
                    // less than 15 seconds ago
                    if (System.currentTimeMillis() > s.getStartTime()
                        && System.currentTimeMillis() - s.getStartTime() < 15000) {
                        Thread.sleep(15000);
                    }
                    else {
                        Thread.sleep(5000);
                    }

                    /*
                     * Open socket connection
                     */
                    socket = new Socket();
                    InetSocketAddress addr = new InetSocketAddress(this.hostName, this.port);
                    final int DEFAULT_CONNECT_TIMEOUT = 10000; // 10 secs
                    // SRP.connect.timeout in milliseconds bounds only the TCP connect; the default
                    // is 10000 (10 s).
                    final int CONNECT_TIMEOUT =
                        RimPublicProperties.getInstance().getIntProperty("SRP.connect.timeout",
                            DEFAULT_CONNECT_TIMEOUT);
                    socket.connect(addr, CONNECT_TIMEOUT);

                    // Uses the value from setTimeOut() as it was at this connect. A read that
                    // blocks longer throws SocketTimeoutException, which read() and read(byte[])
                    // retry in place. Per Socket, 0 means no timeout.
                    socket.setSoTimeout((int) timeout);
                    dataInput = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                    dataOutput = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));

                    /*
                     * Perform authentication protocol
                     */
                    if (authenticate(dataInput, dataOutput)) {
                        // Created once and then kept, so code holding earlier stream objects keeps
                        // working after a reconnect.
                        wrappedInput = wrappedInput == null ? new ConnectionInputStream(this) : wrappedInput;
                        wrappedOutput = wrappedOutput == null ? new ConnectionOutputStream(this) : wrappedOutput;

                        //connection has been established
                        connected = true;

                        SRPSession newSession = SRPSession.getSession(connectionName);

                        // by default, disable the automatic push.
                        newSession.setPushEnabled(false);
                        // This stamp makes handleError() ignore errors for the next 15 s and also
                        // sets the next connect's delay.
                        newSession.setStartTime(System.currentTimeMillis());

                        // Queued packets are sent on a separate thread so that connect() returns
                        // without waiting for them.
                        if (newSession.getDispatcher() != null) {
                            final PacketSenderThread senderThread = new PacketSenderThread(this, newSession);
                            senderThread.start();
                        }
                        StatisticsLogger.increment("SRPConnectionSuccesses");
                        StatisticsLogger.setStatusVariable("Is Connected", recordStatus(connectionName, true));
                        StatisticsLogger.logConnectionEvents(ServiceType.SRP, connectionName, OperationResult.SUCCESS,
                            0, null);
                        DeviceStorage.resetDeviceCoverages(connectionName);
                        // IDLE_STATE marks the link usable; handleError() switches back to
                        // ACTIVE_STATE.
                        setState(ConnectionState.IDLE_STATE);
                    }
                    else {
                        //log connection error;
                        StatisticsLogger.increment("SRPConnectionFailures");
                        StatisticsLogger.setStatusVariable("Is Connected", recordStatus(connectionName, false));
                        StatisticsLogger.logConnectionEvents(ServiceType.SRP, connectionName, OperationResult.FAILURE,
                            1000, null);
                        // The handshake was rejected. The next pass closes dataOutput and
                        // dataInput, and closing a socket's stream closes the socket.
                        socket = null;
                        Thread.sleep(30 * 1000); // retry every 30 secs
                        StringBuilder logMsg = new StringBuilder();
                        logMsg.append("Trying to connect to ").append(this.hostName).append(':').append(this.port);
                        SrpLogger.log(LogService.LEVEL_DEBUG, logMsg.toString());
                    }
                }
                else {
                    // A host other than CurrentHostName stops the whole application, and no
                    // connection is made.
                    IPProxyServiceApplication.getApplication().stop(true);
                    return;
                }
            }
            catch (Throwable e) {
                // This also catches InterruptedException from the sleeps above and SrpException
                // from the handshake; each counts as a failure and is followed by a 60 s wait.
                try {
                    StatisticsLogger.increment("SRPConnectionFailures");
                    StatisticsLogger.setStatusVariable("Is Connected", recordStatus(connectionName, false));
                    StatisticsLogger.logConnectionEvents(ServiceType.SRP, connectionName, OperationResult.EXCEPTION,
                        2000, e.getMessage());
                    Thread.sleep(60 * 1000); // retry every minute
                    StringBuilder logMsg = new StringBuilder();
                    logMsg.append("Trying to connect to ").append(this.hostName).append(':').append(this.port);
                    SrpLogger.log(LogService.LEVEL_DEBUG, logMsg.toString());
                }
                catch (InterruptedException ie) {
                    // While the service is stopping, an interrupt here is only logged and the
                    // while loop goes on.
                    if (IPProxyServiceApplication.getApplication().isStop()) {
                        SrpLogger
                            .log(
                                LogService.LEVEL_DEBUG,
                                "Connection lost due to shutting down the service. InterruptedIOException shouldn't be thrown.");
                    }
                    else {
                        throw new InterruptedIOException();
                    }
                }
            }
        } // end while
    }

    /**
     * Disconnects from server.
     */
    public synchronized void disconnect() throws IOException {
        // Nothing in this class resets this flag. After it is set, a read error throws
        // InterruptedIOException instead of reconnecting; the write, flush, skip and reset loops
        // do not check it.
        disconnecting = true;
        // close only when connected
        if (connected) {
            if (dataOutput != null) {
                dataOutput.close();
                dataOutput = null;
            }
            if (dataInput != null) {
                dataInput.close();
                dataInput = null;
            }
            if (socket != null) {
                socket.close();
                socket = null;
            }

            // With a null throwable, handleError() logs only the service-stop message. It returns
            // early, leaving connected true, if the session is missing or stalled or was stamped
            // less than 15 s ago.
            handleError(null);
            StatisticsLogger.logConnectionEvents(ServiceType.SRP, connectionName, OperationResult.DISCONNECTED, 0, "");
        }
    }

    /**
     * Flushes the output stream.
     */
    public void flush() throws InterruptedIOException {
        // dataOutput is buffered, so written bytes reach the socket only here or when the buffer
        // fills. When not connected, the loop goes straight to a reconnect.
        do {
            try {
                if (connected) {
                    dataOutput.flush();
                    return;
                }
            }
            catch (Throwable e) {
                // retry (re-connect);
                handleError(e);
            }
            lock();
            connect();
            unlock();
        }
        while (true);
    }

    /**
     * Null until the first successful handshake.
     */
    public InputStream getInputStream() {
        return wrappedInput;
    }

    public OutputStream getOutputStream() {
        return wrappedOutput;
    }

    /**
     * Answers true if connected.
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * Prevents other threads from re-entering this class.
     */
    public synchronized void lock() {
        // Only increments the counter that connect() checks; it does not block callers by itself.
        // Each call needs a matching unlock().
        lockCount++;
    }

    /**
     * No retry here. dataInput is null before the first connect, and a reconnect replaces it, so a
     * mark does not survive a reconnect.
     */
    public void mark(int readLimit) {
        dataInput.mark(readLimit);
    }

    public boolean markSupported() {
        return dataInput.markSupported();
    }

    /**
     * The outer loop re-checks the layer and session on every pass, and the inner loop below keeps
     * reading through socket timeouts.
     */
    public int read() throws InterruptedIOException {

        // Loop until available excluding timeouts (i.e. retry on timeout).
        while (!SRPSession.isLayerStopping()) {
            // Don't attempt a connection for a missing or stalled session.
            SRPSession session = SRPSession.findSession(connectionName, false);
            if (session == null || session.isStalled()) {
                break;
            }
            try {

                // Retry (to reconnect/handshake).
                if (connected) {
                    while (!SRPSession.isLayerStopping()) {
                        try {
                            int res = dataInput.read();
                            if (res == -1) {
                                // End of stream is turned into an exception so that it goes
                                // through handleError() and a reconnect like any other error.
                                throw new EOFException();
                            }
                            return res;
                        }
                        catch (java.net.SocketTimeoutException ste) {
                            // re-try
                        }
                    }
                }
            }
            catch (Throwable t) {
                // Here handleError() runs before the disconnecting check, whereas the array reads
                // check disconnecting first.
                handleError(t);
                if (disconnecting) {
                    throw new InterruptedIOException();
                }
                try {
                    // A 60 s pause before reconnecting; an interrupt only cuts it short.
                    Thread.sleep(1 * 60 * 1000);
                }
                catch (InterruptedException e) {
                }
            }
            lock();
            connect();
            unlock();
        }
        // Reached when the layer is stopping or the session is missing or stalled.
        throw new InterruptedIOException();
    }

    public int read(byte[] b) throws InterruptedIOException {
        // Loop until available excluding timeouts (i.e. retry on timeout).
        while (!SRPSession.isLayerStopping()) {
            // Don't attempt a connection for a missing or stalled session.
            SRPSession session = SRPSession.findSession(connectionName, false);
            if (session == null || session.isStalled()) {
                break;
            }
            try {
                // Retry (to reconnect/handshake).
                if (connected) {
                    while (!SRPSession.isLayerStopping()) {
                        try {
                            // A zero-length array returns 0 without blocking; -1 is converted to
                            // EOFException as in read().
                            int res = dataInput.read(b, 0, b.length);
                            if (res == -1) {
                                throw new EOFException();
                            }
                            return res;
                        }
                        catch (java.net.SocketTimeoutException ste) {
                            // re-try
                        }
                    }
                } // not connected

            }
            catch (Throwable t) {
                if (disconnecting) {
                    throw new InterruptedIOException();
                }
                handleError(t);
                try {
                    Thread.sleep(1 * 60 * 1000);
                }
                catch (InterruptedException e) {
                }
            }
            lock();
            connect();
            unlock();
        }
        throw new InterruptedIOException();
    }

    /**
     * Unlike the other two reads, a SocketTimeoutException here is not retried in place; it falls
     * to the outer catch, goes through handleError() and a 60 s pause.
     */
    public int read(byte[] b, int off, int len) throws InterruptedIOException {
        // Loop until available excluding timeouts (i.e. retry on timeout).
        while (!SRPSession.isLayerStopping()) {
            // Don't attempt a connection for a missing or stalled session.
            SRPSession session = SRPSession.findSession(connectionName, false);
            if (session == null || session.isStalled()) {
                break;
            }
            try {
                // Retry (to reconnect/handshake).
                if (connected) {
                    int res = dataInput.read(b, off, len);
                    if (res == -1) {
                        throw new EOFException();
                    }
                    return res;
                }

            }
            catch (Throwable t) {
                if (disconnecting) {
                    throw new InterruptedIOException();
                }
                handleError(t);
                try {
                    Thread.sleep(1 * 60 * 1000);
                }
                catch (InterruptedException e) {
                }
            }
            lock();
            connect();
            unlock();
        }
        throw new InterruptedIOException();
    }

    /**
     * Resets the current dataInput only; a mark set before a reconnect belongs to the old stream.
     */
    public void reset() throws InterruptedIOException {
        do {
            try {
                if (connected) {
                    dataInput.reset();
                    return;
                }
            }
            catch (Throwable e) {
                // retry (re-connect);
                handleError(e);
            }
            lock();
            connect();
            unlock();
        }
        while (true);
    }

    /**
     * Takes effect at the next connect(); it is cast to int there for setSoTimeout.
     */
    public void setTimeOut(long TimeOut) {
        this.timeout = TimeOut;
    }

    /**
     * Returns the count dataInput actually skipped, which may be less than n.
     */
    public long skip(long n) throws InterruptedIOException {
        do {
            try {
                if (connected) {
                    return dataInput.skip(n);
                }
            }
            catch (Throwable e) {
                // retry (re-connect);
                handleError(e);
            }
            lock();
            connect();
            unlock();
        }
        while (true);
    }

    /**
     * Frees other threads to re-enter this class.
     */
    public synchronized void unlock() {
        // The count must return to exactly 1 for another caller's connect() to proceed.
        lockCount--;
    }

    /**
     * On a retry the whole array is written again to the new connection; bytes stay buffered until
     * flush().
     */
    public void write(byte[] b) throws InterruptedIOException {
        do {
            try {
                if (connected) {
                    dataOutput.write(b);
                    return;
                }
            }
            catch (Throwable e) {
                // retry (re-connect);
                handleError(e);
            }
            lock();
            connect();
            unlock();
        }
        while (true);
    }

    public void write(byte[] b, int off, int len) throws InterruptedIOException {
        do {
            try {
                if (connected) {
                    // Same retry rule as write(byte[]): the whole range is written again after a
                    // reconnect.
                    dataOutput.write(b, off, len);
                    return;
                }
            }
            catch (Throwable e) {
                // retry (re-connect);
                handleError(e);
            }
            lock();
            connect();
            unlock();
        }
        while (true);
    }

    public void write(int b) throws InterruptedIOException {
        do {
            try {
                if (connected) {
                    dataOutput.write(b);
                    return;
                }
            }
            catch (Throwable e) {
                // retry (re-connect);
                handleError(e);
            }
            lock();
            connect();
            unlock();
        }
        while (true);
    }

    /**
     * Marks the connection as lost, logs the cause and updates the dependent services.
     */
    private synchronized void handleError(Throwable throwable) {

        // A missing or stalled session leaves every flag and state unchanged.
        SRPSession session = SRPSession.findSession(connectionName, false);
        if ((session == null) || session.isStalled()) {
            return;
        }

        // Ignore the connections that are established less than 15 seconds back
        final int MIN_DURATION = 15000;
        // Example: with the session stamped at t, an error at t+10000 ms is ignored and connected
        // stays true; one at t+20000 ms is handled.
        if (System.currentTimeMillis() - session.getStartTime() < MIN_DURATION) {
            return;
        }

        // Cleared before any service updates, so the loops in the stream methods go to connect()
        // on their next pass.
        connected = false;
        StringBuilder logMsg;
        if (IPProxyServiceApplication.getApplication().isStop()) {
            logMsg = new StringBuilder();
            logMsg.append("The service stopped, SRP Connection closed to [").append(connectionName).append(']');
            SrpLogger.log(LogService.LEVEL_WARN, logMsg.toString());
        }
        else if (null != throwable) {
            // EOF is logged as a normal close at WARN; other errors are logged at ERROR with the
            // throwable text.
            if (throwable instanceof EOFException) {
                logMsg = new StringBuilder();
                logMsg.append("SRP Connection closed to [").append(connectionName).append(']');
                SrpLogger.log(LogService.LEVEL_WARN, logMsg.toString());
            }
            else {
                logMsg = new StringBuilder();
                logMsg.append("SRP Connection error [").append(connectionName).append("] ").append(throwable.toString());
                SrpLogger.log(LogService.LEVEL_ERROR, logMsg.toString());
            }
        }
        setState(ConnectionState.ACTIVE_STATE);
        // In BES mode the admin service is polled, the protocol's update() is run with its errors
        // ignored, and a session with a connection id of 1 or more is deactivated.
        if (MDSMode.isBES()) {
            updateAdminService();
            SRPprotocol p = SRPSession.getProtocol();
            if (p != null) {
                try {
                    p.update();
                }
                catch (Throwable e) {
                }
            }
            if ((session != null) && (session.getConnectionId() >= 1)) {
                session.deactivate();
            }
        }
        // Runs only when BBIM features are on and SRP.connection.logout is true; it then enables
        // push on the session and logs out every registered IM service's sessions.
        if (Features.hasBBIMFeatures()
            && RimPublicProperties.getInstance().getBooleanProperty("SRP.connection.logout", false)) {
            ImService[] imServices = ServiceRegistry.getServices();
            if ((imServices != null) && imServices.length > 0) {
                // The connection just got closed; log out the IM sessions.
                SRPSession.getSession(connectionName).setPushEnabled(true);
                for (ImService imService : imServices) {
                    imService.sessionsLogout();
                }
            }
        }
    }

    private void updateAdminService() {
        if (MDSMode.isBES()) {
            // Don't force connecting to the admin service when we are already in the timer task for the admin service
            if (!(Thread.currentThread().getName().equals("AdminTimerTask"))) {
                ServiceBroker broker = IPProxyServiceApplication.getServiceBroker();
                AdminService adminService;
                try {
                    adminService = (AdminService) broker.acquireService("Admin");
                    if (adminService != null) {
                        adminService.checkStatus(false);
                        adminService.isConnected();
                    }
                }
                catch (ServiceException2 e1) {
                }
            }
        }
    }

}
