/*
 * Connection-level runnable for one named SRP target. The constructor gives it a child thread
 * group, sets its id, starts it in ERROR_STATE and registers it with SrpRegistry. run reads the
 * host and port from the session and opens an SrpConnection. It then wires the input stream, a
 * SessionTable writer and itself into the session. Finally it starts a PacketManager on its own
 * thread and moves to BUSY_STATE. The handler has to be wired before the PacketManager is built,
 * because the PacketManager takes the writer in its constructor.
 */
package net.rim.protocol.srp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InterruptedIOException;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.protocol.srp.connection.SrpConnection;
import net.rim.protocol.srp.io.SessionTable;
import net.rim.protocol.srp.io.SrpInputStream;
import net.rim.protocol.srp.logging.SrpLogger;
import net.rim.shared.srp.ConnectionState;
import net.rim.shared.srp.SrpConnectionImpl;
import net.rim.shared.srp.SrpRegistry;
import net.rim.utility.jobpool.LoggingThreadGroup;
import net.rim.shared.service.log.LogService;

/*
 * Class that handles SRP protocol.
 */
public class SrpProtocol extends SrpConnectionImpl implements Runnable {
    protected PacketManager packetManager;
    private ThreadGroup threadGroup;
    private String targetName;
    private SrpConnection socket;

    public SrpProtocol(ThreadGroup threadGroup, String targetName) {
        // The stored group is a new child of the one passed in, and getThreadGroup returns that
        // child.
        setThreadGroup(new LoggingThreadGroup(threadGroup, "SRPmainProtocolRunnableThreadGroup"));

        this.targetName = targetName;

        this.setId("SRP Protocol");
        // Stays in ERROR_STATE unless run reaches the BUSY_STATE step at its end.
        restoreState(ConnectionState.ERROR_STATE);
        SrpRegistry.addConnection(this);
    }

    public ThreadGroup getThreadGroup() {
        return threadGroup;
    }

    /*
     * Connects the socket to the SRP host of the session and starts
     * the packet manager for it.
     */
    public void run() {
        try {
            SRPSession session = SRPSession.getSession(targetName);
            String address = session.getHostAddress();
            String port = session.getPeerName();
            // A missing host or port logs at debug level and returns before any socket is made.
            if (address == null) {
                SrpLogger.log(LogService.LEVEL_DEBUG, SrpLogger.getResource("MSRP_HOST"));
                return;
            }
            else if (port == null) {
                SrpLogger.log(LogService.LEVEL_DEBUG, SrpLogger.getResource("MSRP_PORT"));
                return;
            }
            int targetPort = 0;
            // Text that does not parse leaves targetPort at 0. Example: "abc" gives 0, so the
            // error below is logged and the application is asked to stop.
            try {
                targetPort = Integer.parseInt(port);
            }
            catch (NumberFormatException nfe) {
            }
            if (targetPort == 0) {
                SrpLogger.log(LogService.LEVEL_ERROR, SrpLogger.getResource("SRP_PORT_NULL"));
                IPProxyServiceApplication.getApplication().stop(true);
            }

            SrpLogger.log(LogService.LEVEL_DEBUG, "Connecting to [" + targetName + "] : [" + address + ":" + targetPort + "]");
            socket = new SrpConnection(targetName, address, targetPort);
            // The region string is parsed as the timeout. A non-numeric value throws
            // NumberFormatException, which the Throwable catch logs.
            socket.setTimeOut(Long.parseLong(session.getRegion()));
            // connect runs while the connection is locked.
            socket.lock();
            socket.connect();
            socket.unlock();

            SrpInputStream stream = new SrpInputStream(new DataInputStream(socket.getInputStream()));
            SessionTable writer = new SessionTable(new DataOutputStream(socket.getOutputStream()));
            // Stream, writer and transport are set on the session before PacketManager is built,
            // since its constructor reads the handler.
            session.setCallback(stream);
            session.setHandler(writer);
            session.setTransport(this);

            packetManager = new PacketManager(this.getThreadGroup(), targetName);
            // The thread name carries the session identity, so each target's manager thread can be
            // told apart.
            new Thread(this.getThreadGroup(), packetManager, "SRPprotocolPacketManagerThread-" + session.getIdentity()).start();
            setState(ConnectionState.BUSY_STATE);
        }
        catch (InterruptedIOException e) {
        }
        catch (Throwable ioe) {
            // Reached for any Throwable other than InterruptedIOException, which ends run without
            // logging.
            SrpLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR, ioe);
        }
    }

    public void setThreadGroup(ThreadGroup threadGroup) {
        this.threadGroup = threadGroup;
    }

    public SrpConnection getSocket() {
        return socket;
    }

    public PacketManager getPacketManager() {
        return packetManager;
    }
}
