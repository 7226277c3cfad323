/*
 * Runs a UDP transport service: it reads bandwidth, round-trip time and the receive port from the
 * service properties and binds one shared datagram socket. It builds one ServiceConnection and one
 * sender WorkerThread per upstream link, plus a single ReceiveThread, and publishes all of them
 * through static setters on UdpContext so the threads can reach them. start() always calls
 * loadConfig() before starting any thread. stop() raises the stopped flag, stops the whole thread
 * group and closes the socket.
 */
package net.rim.protocol.udplayer;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.ippp.bridge.ServiceConnection;
import net.rim.ippp.proxy.core.service.ProxyService;
import net.rim.ippp.udp.UdpContext;
import net.rim.ippp.udp.thread.ReceiveThread;
import net.rim.ippp.udp.thread.WorkerThread;
import net.rim.ippp.udp.log.Log;
import net.rim.ippp.impl.core.service.udp.logging.LogKeys;
import net.rim.ippp.app.common.util.threads.LoggingThreadGroup;
import net.rim.ippp.app.common.util.threads.ThreadGroupUtils;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class UdpLayer extends ProxyService
{
    /**
     * Reused for every state log entry: set, logged, then cleared, so one state's attribute never
     * carries into the next entry.
     */
    private PaneLogAttribute logAttribute = new PaneLogAttribute();
    public UdpLayer() {
        super();
        // Registers this instance in UdpContext as soon as it is built, before any configuration
        // is loaded.
        UdpContext.setService(this);
    }

    @Override
    public Vector getMonitorItems(){
        return null;
    }

    @Override
    public Vector getConfigKeys() {
        return null;
    }

    /**
     * Created in loadConfig() and null until then; all sender and receiver threads live in it, so
     * updateConfig, resetConfig and stop act on them as one group.
     */
    private ThreadGroup threadGroup;

    public ThreadGroup getThreadGroup() {
        return threadGroup;
    }

    public void loadConfig()
        throws Throwable {
        LogKeys.separator = getName().toString();
        // This enumeration is used up by the ServiceConnection loop below, which is why the
        // endpoint loop fetches the keys again.
        Enumeration endpointNames = getUpstreamLinks().keys();

        setThreadGroup(new LoggingThreadGroup(getName().toString()));

        long bandwidth = 19200;
        try {
            // The property is scaled by 1000 and truncated: "19.2" gives 19200 and "9.65" gives
            // 9650. An unparsable value keeps the default of 19200.
            bandwidth = (long)(Double.parseDouble(getProperties().getProperty("Transport.bandwidth", "19.2"))
                               * 1000.0);
        }
        catch(Throwable e) {
        }
        long latency = 5;
        try {
            // An unparsable RTT keeps the default of 5.
            latency = Long.parseLong(getProperties().getProperty("Transport.RTT", "5"));
        }
        catch(Throwable e) {
        }
        UdpContext.setBandwidth(bandwidth);
        UdpContext.setLatency(latency);
        int receivePort = 19781;
        try {
            // Integer.decode also accepts hex and octal forms, so "0x10" gives 16 and "010" gives
            // 8. A bad value keeps 19781.
            receivePort = Integer.decode(getProperties().getProperty("UDP.receive.port", "19781"))
                .intValue();
        }
        catch(Throwable e) {
        }

        // The socket is created unbound so that SO_REUSEADDR can be set before bind. The address
        // binds the wildcard interface. A bind failure escapes loadConfig(), so start() then
        // starts no threads.
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(receivePort));
        UdpContext.setSocket(socket);

        Object overrideService = null;

        boolean loadtest = false;
        try {
            // The key is prefixed with the service name. Boolean.valueOf is true only for "true",
            // ignoring case.
            loadtest = Boolean.valueOf(getProperties().getProperty(getName() + ".loadtest", "false"));
        }
        catch(Throwable e) {
        }
        UdpContext.setLoadTest(loadtest);

        boolean enableLogging = false;
        try {
            enableLogging = Boolean.valueOf(getProperties().getProperty(getName() + ".logging", "false"));
        }
        catch(Throwable e) {
        }
        UdpContext.setLoggingEnabled(enableLogging);

        Hashtable serviceConnections = new Hashtable();
        while(endpointNames.hasMoreElements()) {
            String endpointName = (String)endpointNames.nextElement();
            // One ServiceConnection per upstream link, keyed by the link name.
            ServiceConnection newConnection = new ServiceConnection(this, endpointName);
            serviceConnections.put(endpointName, newConnection);
        }
        UdpContext.setSessions(serviceConnections);

        // endpoints
        endpointNames = getUpstreamLinks().keys();
        // A second pass over the link names creates one sender per link; each is init()ed here and
        // started later in start().
        Hashtable endpoints = new Hashtable();
        while(endpointNames.hasMoreElements()) {
            String endpointName = (String)endpointNames.nextElement();
            WorkerThread sender = new WorkerThread(getThreadGroup(), "UdpLayerSenderThread:" + endpointName);
            sender.init(endpointName);
            endpoints.put(endpointName, sender);
        }
        UdpContext.setEndpoints(endpoints);

        // Created now but started only in start(), after the senders.
        receiverThread = new ReceiveThread(getThreadGroup(), "UdpLayerReceiverThread");

        logAttribute.setAttribute(LogKeys.STATE, LogKeys.INITIALIZED);
        Log.log(logAttribute);
        logAttribute.clear();
    }

    @Override
    public void updateConfig()
        throws Throwable {
        logAttribute.setAttribute(LogKeys.STATE, LogKeys.UPDATED);
        Log.log(logAttribute);
        logAttribute.clear();
        // Only logs and refreshes the thread group; the properties are not read again.
        ThreadGroupUtils.refreshGroup(getThreadGroup());
    }

    @Override
    public void resetConfig()
        throws Throwable {
        logAttribute.setAttribute(LogKeys.STATE, LogKeys.RESET);
        Log.log(logAttribute);
        logAttribute.clear();
        ThreadGroupUtils.resetGroup(getThreadGroup());
    }

    private ReceiveThread receiverThread;

    private void setThreadGroup(ThreadGroup aThreadGroup) {
        threadGroup = aThreadGroup;
    }

    @Override
    public void start()
        throws Throwable {
        // Cleared before loadConfig() and before any thread starts, so a true flag left over from
        // an earlier stop() does not reach the new threads.
        UdpContext.setStopped(false);
        loadConfig();
        logAttribute.setAttribute(LogKeys.STATE, LogKeys.RUNNING);
        Log.log(logAttribute);
        logAttribute.clear();

        Enumeration enumeration = UdpContext.getEndpoints().elements();
        while(enumeration.hasMoreElements()) {
            Thread thread = (Thread)enumeration.nextElement();
            thread.start();
        }
        // The receiver starts last, after every sender is running.
        receiverThread.start();

    }

    @Override
    public void stop()
        throws Throwable {
        logAttribute.setAttribute(LogKeys.STATE, LogKeys.HALTING);
        Log.log(logAttribute);
        logAttribute.clear();
        // The flag is raised before the threads are stopped. The socket is closed last, and that
        // makes any receive blocked on it throw.
        UdpContext.setStopped(true);
        ThreadGroupUtils.stopAll(getThreadGroup());
        UdpContext.getSocket().close();
    }


}
