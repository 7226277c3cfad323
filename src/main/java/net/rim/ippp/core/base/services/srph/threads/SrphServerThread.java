/*
 * Sets up the SRPH service and accepts client connections. The constructor puts a new
 * OutboundDispatcher and FlowControlSender into ConnectionRegistry, opens the "GME" input channel
 * and builds three helper threads, all of which needs the registry's protocol already set. run
 * starts the helpers, listens on a TCP port, and spawns one SrphClientHandler thread per accepted
 * socket until the stopping flag is seen or the server socket closes.
 */
package net.rim.ippp.core.base.services.srph.threads;

import java.net.ServerSocket;
import java.net.Socket;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.bridge.ServiceInputFilter;
import net.rim.ippp.proxy.core.srp.session.errors.StatusException;
import net.rim.ippp.core.base.services.srph.ConnectionRegistry;
import net.rim.ippp.server.core.protocols.srph.logging.LogHelper;
import net.rim.ippp.server.core.protocols.srph.logging.LogTags;
import net.rim.ippp.server.core.protocols.srph.flowcontrol.FlowControlSender;
import net.rim.protocol.srph.SRPHprotocol;

/**
 * Thread, running the main control logic of the service.
 * It initializes requested subsystems and runs ServerSocket, which is
 * listening connections from SRPH client. Incoming connections are served
 * in separate threads.
 *
 */
public class SrphServerThread extends Thread {
    private ThreadGroup group;
    private ServiceInputFilter protocolChannel;

    private FlowControlSender statusHandler;
    private ClientPacketListener clientListener;
    private DatagramStatusListener datagramListener;
    private QueueExpiryMonitor queuesManager;

    /**
     * Constructor, which creates all needed system specific functions.
     *
     * @param tg thread group
     * @param name of the thread
     *
     * @throws StatusException when the service state is illegal
     */
    public SrphServerThread(ThreadGroup tg, String name) throws StatusException {
        super(tg, name);

        // Any construction failure is rethrown as a StatusException carrying the cause's text.
        try {
            this.group = tg;
            SRPHprotocol protocol = ConnectionRegistry.getProtocol();

            // Set up the datagram message and status handling:
            ConnectionRegistry.setSender(new OutboundDispatcher());

            statusHandler = new FlowControlSender();
            ConnectionRegistry.setStatusHandler(statusHandler);

            protocolChannel = ServiceInputFilter.createInput(protocol, "GME", 1);

            clientListener = new ClientPacketListener(tg, "SRPHListenForClientsPackets");
            datagramListener = new DatagramStatusListener(tg, "SRPHListenOnDatagramStatus");
            queuesManager = new QueueExpiryMonitor(tg,"SRPHQueuesManager");                        
        } catch (Throwable t) {
            throw new StatusException(t.toString());
        }
    }

    /**
     * Overriden run-method, which does the real work.
     */
    @Override
    public void run() {
        LogHelper.logWithTag(4, getName(), LogTags.startedKey);
        // The port is read from the property SRPH.listen.port, with 3201 passed as the default.
        int port = RimPublicProperties.getInstance().getIntProperty("SRPH.listen.port", 3201);       
        ServerSocket ss;

        try {
        	// The helpers start before the socket is bound, so they keep running even if binding
        	// fails.
        	clientListener.start();
            datagramListener.start();
            queuesManager.start();
        	// A bind failure goes to the outer catch, and the thread ends after logging its stop.
        	ss = new ServerSocket(port);

            // The flag is checked only between accepts; a blocked accept keeps waiting until a
            // connection arrives or the socket closes.
            while (!ConnectionRegistry.isStopping()) {
                Socket sck = null;
                try {
                    // getLocalPort is the server's listening port, so every handler thread gets
                    // the same name, for example "SRPHClient3201".
                    sck = ss.accept();
                    (new SrphClientHandler(group, "SRPHClient" + sck.getLocalPort(), sck)).start();
                } catch (Exception connEx) {
                    // A failure with one connection must not stop serving others.
                    if (sck != null) {
                        // If handler creation fails, the accepted socket is closed so it is not
                        // left open.
                        try {
                            sck.close();
                        } catch (Exception closeEx) {
                            // Ignore.
                        }
                    }
                    // Once the server socket is closed, every accept fails, so the loop exits
                    // instead of spinning.
                    if (ss.isClosed()) {
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            // Do nothing.
        }
        // Logged on every exit path, including a bind failure.
        LogHelper.logWithTag(4, getName(), LogTags.stoppedKey);
    }
}
