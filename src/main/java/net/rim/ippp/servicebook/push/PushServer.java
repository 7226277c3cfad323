/*
 * Runs the push listener. The constructor maps each upstream and downstream link name of the
 * service to a ServiceConnection. run() opens the configured port, starts one DatagramStatusReader
 * on the first downstream connection, and hands every accepted client to its own
 * ProtocolClientHandler thread. All handlers share that one connection and notifier, so status
 * reports for records from any client flow back through the same reader. Interrupting the run
 * thread stops accepting, interrupts the reader thread and closes the listening socket.
 */
package net.rim.ippp.servicebook.push;

import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import net.rim.ippp.bridge.ServiceConnection;
import net.rim.ippp.internal.core.services.sbpusher.logging.Log;
import net.rim.ippp.internal.core.services.sbpusher.SBPusherState;
import net.rim.service.Service;

public class PushServer implements Runnable {
    private Hashtable serviceContexts;
    private Hashtable pushContexts;
    private DatagramStatusReader notifier;

    /**
     * Any failure while reading the links is discarded. If it happens before the tables exist,
     * they stay null; run() then logs the resulting exception at the pushContexts lookup and
     * returns.
     */
    public PushServer(ThreadGroup group) throws Throwable {
        try {
            Service service = SBPusherState.getService();
            this.serviceContexts = new Hashtable();
            this.pushContexts = new Hashtable();
            Enumeration keys = service.getUpstreamLinks().keys();
            Enumeration enumeration = service.getDownstreamLinks().keys();
            for (; keys.hasMoreElements(); ) {
                String key = (String) keys.nextElement();
                ServiceConnection info
                    = new ServiceConnection(service, key);
                this.serviceContexts.put(key, info);
            }
            for (; enumeration.hasMoreElements(); ) {
                String key = (String) enumeration.nextElement();
                ServiceConnection info
                    = new ServiceConnection(service, key);
                this.pushContexts.put(key, info);
            }
        } catch (Throwable rimexception) {
            /* empty */
        }
    }

    public DatagramStatusReader getNotifier() {
        return this.notifier;
    }

    @Override
    public void run() {
        Object object = null;
        Object otherObject = null;
        Properties properties = SBPusherState.getProperties();
        ServerSocket serverSocket;
        try {
            // The port comes from SERVICE_BOOK.Push.Port and defaults to 5000. A non-numeric value
            // or a failed bind is logged and run returns without listening.
            int port = (Integer.parseInt
                            (properties.getProperty
                                 ("SERVICE_BOOK.Push.Port", "5000")));
            serverSocket = new ServerSocket(port);
        } catch (Throwable e) {
            Log.logException(e);
            return;
        }
        ServiceConnection info;
        try {
            Enumeration enumeration = this.pushContexts.keys();
            // With no downstream link there is no connection to hand to clients, so the socket is
            // closed and nothing is served.
            if (!enumeration.hasMoreElements()) {
                serverSocket.close();
                return;
            }
            // Hashtable enumeration order is not defined, so when there are several downstream
            // links, which one gets used is not fixed.
            Object key = enumeration.nextElement();
            info
                = (ServiceConnection) this.pushContexts
                                                                        .get(key);
        } catch (Throwable e) {
            Log.logException(e);
            return;
        }
        DatagramStatusReader reader
            = new DatagramStatusReader();
        reader.setConnection(info);
        // The reader is stored as notifier before the accept loop starts, so every handler
        // receives the same non-null notifier.
        this.setNotifier(reader);
        Thread thread = new Thread(reader, "SBNotiferThread");
        thread.start();
        while (!Thread.currentThread().isInterrupted()) {
            try {
                Socket client = serverSocket.accept();
                // Client reads time out after 120000 ms, and a timeout ends that handler's read
                // loop.
                client.setSoTimeout(120000);
                String hostName
                    = client.getInetAddress().getHostName();
                ProtocolClientHandler handler
                    = new ProtocolClientHandler(client, info,
                						getNotifier());
                new Thread(handler, ("SBPProtocolClientServerRunnable:" + hostName))
                    .start();
            } catch (InterruptedIOException interruptedioexception) {
                // Re-asserts the interrupt so the loop condition sees it and the listener shuts
                // down.
                Thread.currentThread().interrupt();
            } catch (Throwable e) {
                Log.logException(e);
            }
        }
        try {
            // Stopping the reader thread here ends status callbacks for every handler created by
            // this server.
            thread.interrupt();
            serverSocket.close();
        } catch (InterruptedIOException interruptedioexception) {
            /* empty */
        } catch (Throwable e) {
            Log.logException(e);
        }
    }

    public void setNotifier(DatagramStatusReader dsreader) {
        this.notifier = dsreader;
    }
}
