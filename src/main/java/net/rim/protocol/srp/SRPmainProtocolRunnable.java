package net.rim.protocol.srp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InterruptedIOException;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.protocol.srp.connection.Connection;
import net.rim.protocol.srp.logging.SRPLogger;
import net.rim.protocol.srp.stream.SRPpacketInputStream;
import net.rim.protocol.srp.stream.SRPpacketOutputStream;
import net.rim.utility.threading.GeneralThreadGroup;

/**
 * This class is the runnable part of the protocol thread.  It creates an open
 * connection, an <I>SRPpacketOutputStream</I>, an <I>SRPpacketInputStream</I>,
 * and starts a new thread running an <I>SRPprotocolPacketManagerRunnable</I>.
 */
public class SRPmainProtocolRunnable implements Runnable {
    /**
     * Assigned in run() only after the connection is open. It stays null if run() returns early or
     * throws.
     */
    protected SRPprotocolPacketManagerRunnable aSRPprotocolPacketManagerRunnable;
    protected Thread aSRPprotocolPacketManagerThread;

    /**
     * The connection through which all communication with the SRP server passes.
     */
    private Connection connection;

    /**
     * The parent thread group of the thread group created here.
     */
    private ThreadGroup parentThreadGroup;

    /**
     * The thread group for this running thread.
     */
    private ThreadGroup threadGroup;

    /**
     * The srp server name that this thread instance's running for
     */
    private String srpServer;

    /**
     * Create a new <I>SRPmainProtocolRunnable</I> instance, assign the
     * parent thread group and create this object's own thread group.
     *
     * @param aThreadGroup The thread group specified to be the parent of the
     *                     newly created thread group.
     * @param srpServer Name of the SRP server this instance runs for
     */
    public SRPmainProtocolRunnable(ThreadGroup aThreadGroup, String srpServer) {
        super();
        setParentThreadGroup(aThreadGroup);
        // The child group is created from the parent stored on the line above, so
        // setParentThreadGroup must run first.
        setThreadGroup(new GeneralThreadGroup(getParentThreadGroup(),
                "SRPmainProtocolRunnableThreadGroup"));
        this.srpServer = srpServer;
    }

    /**
     * This method gets the parent thread group of this object.
     *
     * @return The parent thread group of this object.
     */
    public ThreadGroup getParentThreadGroup() {
        return parentThreadGroup;
    }

    /**
     * This method returns this thread's thread group.
     *
     * @return The thread group of this thread.
     */
    public ThreadGroup getThreadGroup() {
        return threadGroup;
    }

    /**
     * This is the runnable part of the thread.  The following is a step by step
     * of the server connection initialization:
     *
     * <NL>
     * <LI>Open a <I>Connection</I> to the configured host and port.</LI>
     * <LI>Open an <I>SRPpacketInputStream</I> on the input stream of the
     * connection.</LI>
     * <LI>Open an <I>SRPpacketOutputStream</I> on the output stream of the
     * connection.</LI>
     * <LI>Assign the <I>SRPpacketInputStream</I> to the <I>SRPprotocolSharedData</I>.</LI>
     * <LI>Assign the <I>SRPpacketOutputStream</I> to the <I>SRPprotocolSharedData</I>.</LI>
     * <LI>Assign the running <I>SRPmainProtocolRunnable</I> to the <I>SRPprotocolSharedData</I>.</LI>
     * <LI>Create a new <I>SRPprotocolPacketManagerRunnable</I> and start a new
     * thread running it to control the exchange of data with the SRP server.</LI>
     * </NL>
     */
    public void run() {
        try {
            // getTheInstance creates an empty entry for an unknown server name, so the host, port
            // and timeout read below may still be null.
            SRPprotocolSharedData protocolSharedData = SRPprotocolSharedData.getTheInstance(this.srpServer);

            String hostAddress = protocolSharedData.getHostAddress();
            String hostPort = protocolSharedData.getHostPort();

            // A missing host or port is logged, and the thread ends without connecting or starting
            // the packet manager.
            if (hostAddress == null) {
                SRPLogger.log(4, SRPLogger.getResource("MSRP_HOST"));
                return;
            }
            if (hostPort == null) {
                SRPLogger.log(4, SRPLogger.getResource("MSRP_PORT"));
                return;
            }

            // 0 marks both a port string that will not parse, such as "abc", and an explicit "0".
            int port = 0;
            try {
                port = Integer.parseInt(hostPort);
            }
            catch(NumberFormatException nfe) {
                // An invalid port leaves the value at 0, which is handled below.
            }

            // A zero or unparsable port asks the whole application to stop.
            if (port == 0) {
                SRPLogger.log(1, SRPLogger.getResource("SRP_PORT_NULL"));
                IPProxyServiceApplication.getApplication().stop();
            }

            connection = new Connection(this.srpServer, hostAddress, port);

            // The timeout string must parse as a long. A null or non-numeric value throws
            // NumberFormatException, which ends up in the Throwable handler below, and no
            // connection is made.
            connection.setTimeOut(Long.parseLong(protocolSharedData.getTimeout()));
            connection.lock();
            connection.connect();
            connection.unlock();

            DataInputStream ins = new DataInputStream(connection.getInputStream());
            DataOutputStream outs = new DataOutputStream(connection.getOutputStream());

            SRPpacketInputStream SRPins = new SRPpacketInputStream(ins);
            SRPpacketOutputStream SRPouts =
                new SRPpacketOutputStream(outs);

            // The streams must be stored in the shared data before the packet manager is
            // constructed, because its constructor reads them from there.
            protocolSharedData.setSRPpacketInputStream(SRPins);
            protocolSharedData.setSRPpacketOutputStream(SRPouts);

            protocolSharedData.setSRPmainProtocolRunnable(this);

            aSRPprotocolPacketManagerRunnable =
                new SRPprotocolPacketManagerRunnable(getThreadGroup(), this.srpServer);
            // The packet manager runs in this object's own thread group, not in the parent group.
            new Thread(getThreadGroup(), aSRPprotocolPacketManagerRunnable,
                "aSRPprotocolPacketManagerThread").start();
        }
        catch (InterruptedIOException flasher) {
        }
        catch (Throwable generic) {
            // An InterruptedIOException ends the thread without logging. Any other failure,
            // including a bad timeout, is logged at level 1 and also ends the thread.
            SRPLogger.logStackTraceOfThrowable(1, generic);
        }
    }

    /**
     * This method sets the <I>ThreadGroup</I> of this thread's parent
     * thread.
     *
     * @param threadGroup -  The parent's <I>ThreadGroup</I>.
     */
    public void setParentThreadGroup(ThreadGroup threadGroup) {
        parentThreadGroup = threadGroup;
    }

    /**
     * This method sets this thread's <I>ThreadGroup</I>.
     *
     * @param threadGroup The thread's <I>ThreadGroup</I>.
     */
    public void setThreadGroup(ThreadGroup threadGroup) {
        this.threadGroup = threadGroup;
    }

    /**
     * Null until run() has created the connection.
     */
    public Connection getConnection() {
        return connection;
    }
}
