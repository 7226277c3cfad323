/*
 * Thread that reads packets from a user's request connection, restores each packet's label from
 * the shared response table and dispatches it through a RemoteRoute. connect(user) must run before
 * start(). It finds the user's connection in the request table, takes the first session-table key
 * as the peer, and wires the route with the peer's writer as destination and the user's writer as
 * source. run() loops until the registry is stopped, logging each packet when enabled and counting
 * it for load tests.
 */
package net.rim.ippp.proxy.core.service.relay.workers;

import java.io.InterruptedIOException;
import java.util.Enumeration;
import java.util.Hashtable;

import net.rim.application.ipproxyservice.LoadTestResults;
import net.rim.ippp.bridge.ServiceConnection;
import net.rim.ippp.bridge.ServiceInputFilter;
import net.rim.ippp.proxy.core.service.relay.ServiceRegistry;
import net.rim.ippp.proxy.core.bridge.logging.LogKeys;
import net.rim.ippp.logging3.Logger2;
import net.rim.ippp.proxy.core.service.relay.packets.Packet;
import net.rim.ippp.service.gateway.im.common.protocol.packets.values.BinaryValue;
import net.rim.ippp.routing.RemoteRoute;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class OutboundWorker extends Thread {

    private String localName;
    private String remoteName;
    private ServiceConnection inputChannel;
    private ServiceConnection outputChannel;
    /**
     * run() fetches this through getEncoder for every packet, so a route set with setEncoder after
     * connect applies to later packets.
     */
    private RemoteRoute encoder;
    private PaneLogAttribute logAttribute;
    /**
     * Registered once per instance by the field initializer, which runs before any constructor
     * body; inc() counts against this id.
     */
    private int loadTestId = LoadTestResults.register("GPAK");

    public OutboundWorker() {
        super();
    }

    public OutboundWorker(Runnable target) {
        super(target);
    }

    public OutboundWorker(Runnable target, String name) {
        super(target, name);
    }

    public OutboundWorker(String name) {
        super(name);
    }

    public OutboundWorker(ThreadGroup group, Runnable target) {
        super(group, target);
    }

    public OutboundWorker(ThreadGroup group, Runnable target, String name) {
        super(group, target, name);
    }

    public OutboundWorker(ThreadGroup group, String name) {
        super(group, name);
    }

    public RemoteRoute getEncoder() {
        return encoder;
    }

    public String getLocalName() {
        return localName;
    }

    public String getRemoteName() {
        return remoteName;
    }

    public ServiceConnection getOutputChannel() {
        return outputChannel;
    }

    public ServiceConnection getInputChannel() {
        return inputChannel;
    }

    public void connect(String user) {
        setLocalName(user);
        // A user missing from the request table leaves the input channel null, and connect then
        // throws NullPointerException when building the route.
        setInputChannel((ServiceConnection) ServiceRegistry.getRequestTable().get(getLocalName()));
        Enumeration e = ServiceRegistry.getSessionTable().keys();
        // With an empty session table the output channel stays null, and the unconditional route
        // setup below throws NullPointerException.
        if (e.hasMoreElements()) {
            setRemoteName((String) e.nextElement());
            setOutputChannel((ServiceConnection) ServiceRegistry.getSessionTable().get(getRemoteName()));
        }
        encoder = new RemoteRoute();
        encoder.setDestination(getOutputChannel().getWriter());
        encoder.setSource(getInputChannel().getWriter());
        if (ServiceRegistry.isLogging()) {
            logAttribute = new PaneLogAttribute();
        }
    }

    @Override
    public void run() {
        Logger2.logFrom(getName(), LogKeys.startedKey);
        ServiceInputFilter reader = getInputChannel().getReader();
        // Local copy of the table reference, so lookups use the table that was present when the
        // thread started.
        Hashtable table = ServiceRegistry.getResponseTable();
        while (!ServiceRegistry.isStopped()) {
            try {
                Packet packet = null;
                packet = (Packet) reader.read();
                // For example, if the inbound worker saw source id X with label L, an outbound
                // packet addressed to X leaves labelled L. A null id makes Hashtable.containsKey
                // throw, and that packet is dropped.
                BinaryValue id = packet.getDestination();
                // Unknown destinations get a placeholder label.
                if (table.containsKey(id)) {
                    packet.setLabel((String) table.get(id));
                } else {
                    packet.setLabel("?:?");
                }
                if (ServiceRegistry.isLogging()) {
                    // Outbound records are tagged EVENT=SENDING.
                    logAttribute.append(LogKeys.eventKey, LogKeys.sendingKey);
                    packet.addLogAttributes(logAttribute);
                    Logger2.logAttribute(logAttribute);
                    logAttribute.reset();
                }
                packet.dispatch(getEncoder());
                // Counted only after dispatch returns normally, so a packet whose dispatch throws
                // is not counted.
                if (ServiceRegistry.isLoadTest()) {
                    LoadTestResults.inc(loadTestId);
                }
            } catch (InterruptedIOException exception) {
                // An interrupted read only sets this thread's interrupt flag; the loop continues
                // while the registry is not stopped.
                interrupt();
            } catch (Throwable throwable) {
                // Other failures are logged and that packet is dropped; the loop keeps running.
                Logger2.logThrowable(throwable);
            }
        }
        Logger2.logFrom(getName(), LogKeys.stoppedKey);
    }

    public void setEncoder(RemoteRoute encoder) {
        this.encoder = encoder;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public void setRemoteName(String remoteName) {
        this.remoteName = remoteName;
    }

    public void setOutputChannel(ServiceConnection outputChannel) {
        this.outputChannel = outputChannel;
    }

    public void setInputChannel(ServiceConnection inputChannel) {
        this.inputChannel = inputChannel;
    }
}
