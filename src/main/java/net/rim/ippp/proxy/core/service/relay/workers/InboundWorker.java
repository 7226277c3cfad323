/*
 * Thread that reads packets from a user's session connection and dispatches each one to a
 * LocalRoute. connect(user) must run before start(). It looks up the session connection by user
 * name, picks a peer from the request table, and builds the route with the peer's writer as source
 * and the session's writer as destination. run() then reads packets until the registry reports
 * stopped, records each packet's source id against its label in the shared response table, logs
 * the packet when logging is on, and dispatches it to the route.
 */
package net.rim.ippp.proxy.core.service.relay.workers;

import java.io.InterruptedIOException;
import java.util.Enumeration;
import java.util.Hashtable;

import net.rim.ippp.bridge.ServiceConnection;
import net.rim.ippp.bridge.ServiceInputFilter;
import net.rim.ippp.proxy.core.service.relay.ServiceRegistry;
import net.rim.ippp.proxy.core.bridge.logging.LogKeys;
import net.rim.ippp.logging3.Logger2;
import net.rim.ippp.proxy.core.service.relay.packets.Packet;
import net.rim.ippp.service.gateway.im.common.protocol.packets.values.BinaryValue;
import net.rim.ippp.routing.LocalRoute;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class InboundWorker extends Thread {

    /**
     * User name passed to connect, used as the key into the session table.
     */
    private String localName;
    /**
     * The request-table key picked in connect, which is the first one the enumeration yields.
     */
    private String remoteName;
    private ServiceConnection inputChannel;
    private ServiceConnection outputChannel;
    /**
     * Built only when the request table has an entry; otherwise it stays null.
     */
    private LocalRoute session;
    /**
     * Created in connect only when logging is on; run() reuses this one instance for every packet.
     */
    private PaneLogAttribute logAttribute;

    public InboundWorker() {
        super();
    }

    public InboundWorker(Runnable target) {
        super(target);
    }

    public InboundWorker(Runnable target, String name) {
        super(target, name);
    }

    public InboundWorker(String name) {
        super(name);
    }

    public InboundWorker(ThreadGroup group, Runnable target) {
        super(group, target);
    }

    public InboundWorker(ThreadGroup group, Runnable target, String name) {
        super(group, target, name);
    }

    public InboundWorker(ThreadGroup group, String name) {
        super(group, name);
    }

    public String getRemoteName() {
        return remoteName;
    }

    public ServiceConnection getOutputChannel() {
        return outputChannel;
    }

    public String getLocalName() {
        return localName;
    }

    public ServiceConnection getInputChannel() {
        return inputChannel;
    }

    public void connect(String user) {
        setLocalName(user);
        // A user absent from the session table leaves the input channel null, and run() then
        // throws NullPointerException at getReader.
        setInputChannel((ServiceConnection) ServiceRegistry.getSessionTable().get(getLocalName()));
        // Hashtable enumeration order is unspecified, so with several requests the chosen peer is
        // arbitrary; only the first key is used.
        Enumeration e = ServiceRegistry.getRequestTable().keys();
        // With an empty request table, the remote name, output channel, route and log attribute
        // all stay null.
        if (e.hasMoreElements()) {
            setRemoteName((String) e.nextElement());
            setOutputChannel((ServiceConnection) ServiceRegistry.getRequestTable().get(getRemoteName()));
            session = new LocalRoute();
            session.setSource(getOutputChannel().getWriter());
            session.setDestination(getInputChannel().getWriter());
            // The logging flag is read once here to decide the allocation, while run() rereads it
            // for each packet, so it needs to be set before connect.
            if (ServiceRegistry.isLogging()) {
                logAttribute = new PaneLogAttribute();
            }
        }
    }

    @Override
    public void run() {
        Logger2.logFrom(getName(), LogKeys.startedKey);
        ServiceInputFilter reader = getInputChannel().getReader();
        // Held as a final local, so every iteration writes to the same table even if the registry
        // is later given a new one.
        final Hashtable table = ServiceRegistry.getResponseTable();
        // The stop flag is checked only between packets, so a blocked read delays shutdown until a
        // packet arrives or the read throws.
        while (!ServiceRegistry.isStopped()) {
            try {
                Packet packet = null;
                packet = (Packet) reader.read();
                BinaryValue id = packet.getSource();
                // Packets with no source id leave the table unchanged; a repeated id overwrites
                // its earlier label.
                if (id != null) {
                    table.put(id, packet.getLabel());
                }
                if (ServiceRegistry.isLogging()) {
                    logAttribute.append(LogKeys.layerKey, LogKeys.receivingKey);
                    packet.addLogAttributes(logAttribute);
                    Logger2.logAttribute(logAttribute);
                    // Reset so the next packet's record does not accumulate this one's attributes.
                    logAttribute.reset();
                }
                packet.dispatch(session);
            } catch (InterruptedIOException exception) {
                // An interrupted read only sets this thread's interrupt flag; the loop goes on
                // while the registry is not stopped.
                interrupt();
            } catch (Throwable throwable) {
                // Any other failure, such as a ClassCastException from a non-Packet read, is
                // logged, and the loop moves on to the next packet.
                Logger2.logThrowable(throwable);
            }
        }
        Logger2.logFrom(getName(), LogKeys.stoppedKey);
    }

    public void setRemoteName(String remoteName) {
        this.remoteName = remoteName;
    }

    public void setOutputChannel(ServiceConnection outputChannel) {
        this.outputChannel = outputChannel;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public void setInputChannel(ServiceConnection inputChannel) {
        this.inputChannel = inputChannel;
    }
}
