/*
 * Runs a proxy-service layer that binds each higher- and lower-layer channel key to a
 * ServiceConnection and a worker thread, all held in the static SessionState. start clears the
 * secure flag and calls init. init reads settings and builds connections, PageReaderThreads for
 * higher keys, SenderThreads for lower keys and a datagram expiry thread, all in a fresh
 * LoggingThreadGroup. start then starts those threads. Because init runs inside start, each start
 * creates new Thread objects, which matters because a Java Thread can be started only once. stop
 * sets the secure flag and stops the whole group.
 */
package net.rim.protocol.mdplayer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.ippp.bridge.ServiceConnection;
import net.rim.ippp.proxy.core.service.ProxyService;
import net.rim.ippp.session2.SessionState;
import net.rim.ippp.server.core.layer.mdp.logging.LogKeys;
import net.rim.ippp.session2.log.LogUtil;
import net.rim.ippp.a.b.g.z.packet.Packet;
import net.rim.ippp.session2.thread.ExpiryThread;
import net.rim.ippp.session2.thread.PageReaderThread;
import net.rim.ippp.server.core.layer.mdp.threads.SenderThread;
import net.rim.ippp.app.common.util.threads.LoggingThreadGroup;
import net.rim.ippp.app.common.util.threads.ThreadGroupUtils;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class MdpLayer extends ProxyService {
    private ThreadGroup threadGroup;
    private PaneLogAttribute logAttribute = new PaneLogAttribute();

    private ExpiryThread datagramGc = null;

    /**
     * Registers this instance in the static SessionState at construction, so the shared state
     * knows the layer before init or start runs.
     */
    public MdpLayer() {
        SessionState.setLayer(this);
    }

    @Override    
    public Vector getProvidedServices() {
        // Advertises a single service name, "DatagramStatus".
        Vector result = new Vector();
        result.addElement("DatagramStatus");
        return result;
    }

    @Override    
    public Vector getRequiredServices() {
        // Returns null, not an empty Vector, so callers must handle null.
        return null;
    }

    public ThreadGroup getThreadGroup() {
        return threadGroup;
    }

    public void init() throws Throwable {

        LogKeys.label = getName().toString();

        // The loops below use up both enumerations, which is why fresh ones are fetched again
        // before the threads are built.
        Enumeration sendChannels = getHigherLayers().keys();
        Enumeration receiveChannel = getLowerLayers().keys();

        try {
            // Reads "<name>.loadtest", defaulting to "false", into setLoggedIn. Boolean.valueOf is
            // true only for "true" in any case, so "yes" gives false. Any Throwable is swallowed
            // and startup goes on.
            SessionState.setLoggedIn(Boolean.valueOf(getProperties().getProperty(getName() + ".loadtest", "false")).booleanValue());
        } catch (Throwable e) {
        }

        try {
            // Same pattern: "<name>.logging", default "false", feeds setInitialized, and a failure
            // is ignored.
            SessionState.setInitialized(Boolean.valueOf(getProperties().getProperty(getName() + ".logging", "false")).booleanValue());
        } catch (Throwable e) {
        }
        try
        {
            // Integer.decode accepts decimal, 0x hex or leading-zero octal, so "0x200" gives 512.
            // This reads the service's properties, not this layer's. A missing key makes
            // decode(null) throw, and that or a malformed value drops to the 256 fallback.
            Packet.setMaxLength(Integer.decode(SessionState.getService().getProperties().getProperty("MDP.packet.size.max")).intValue());
        }catch (Throwable e){
            Packet.setMaxLength(256);           
        }

        // A new group is made on each init, and every thread below is created in it, so the
        // group-wide calls in pause, resume and stop reach all of them.
        setThreadGroup(new LoggingThreadGroup(getName().toString()));
        Hashtable connectionRegistry = new Hashtable();
        String configId;
        while (sendChannels.hasMoreElements()) {
            // Keys must be Strings or this cast throws ClassCastException.
            configId = (String) sendChannels.nextElement();
            connectionRegistry.put(configId, new ServiceConnection(this, configId));
        }
        SessionState.setSessions(connectionRegistry);

        connectionRegistry = new Hashtable();
        while (receiveChannel.hasMoreElements()) {
            configId = (String) receiveChannel.nextElement();
            connectionRegistry.put(configId, new ServiceConnection(this, configId));
        }
        SessionState.setPending(connectionRegistry);

        sendChannels = getHigherLayers().keys();
        Hashtable routedQueues = new Hashtable();
        while (sendChannels.hasMoreElements()) {
            String s = (String) sendChannels.nextElement();
            // A key "relay" gives the thread name "MdpLayerHigherLayerListeningThread:relay".
            PageReaderThread listenerThreadHigh = new PageReaderThread(getThreadGroup(), "MdpLayerHigherLayerListeningThread:" + s);
            listenerThreadHigh.setup(s);
            routedQueues.put(s, listenerThreadHigh);
        }
        SessionState.setListeners(routedQueues);

        receiveChannel = getLowerLayers().keys();
        routedQueues = new Hashtable();
        while (receiveChannel.hasMoreElements()) {
            String s = (String) receiveChannel.nextElement();
            SenderThread listenerThreadLow = new SenderThread(getThreadGroup(), "MdpLayerLowerLayerListeningThread:" + s);
            listenerThreadLow.init(s);
            routedQueues.put(s, listenerThreadLow);
        }
        SessionState.setCache(routedQueues);
        
        
        SessionState.setRegistry(new Hashtable());
        
        SessionState.setTokens(new Hashtable());

        // The expiry thread joins the same group but is kept only in datagramGc, so start has to
        // start it separately from the two thread tables.
        datagramGc = new ExpiryThread(getThreadGroup(), "MdpLayerDatagramGC");

        // Each state change sets the one shared attribute, logs it, then resets it.
        logAttribute.setAttribute(LogKeys.STATE, LogKeys.INITIALIZED);
        LogUtil.logAttribute(logAttribute);
        logAttribute.reset();

    }
    @Override    
    public void pause() throws Throwable {
        logAttribute.setAttribute(LogKeys.STATE, LogKeys.PAUSED);
        LogUtil.logAttribute(logAttribute);
        logAttribute.reset();
        // Logs, then releases the group; resume makes the same release call.
        ThreadGroupUtils.releaseGroup(getThreadGroup());
    }
    @Override    
    public void resume() throws Throwable {

        logAttribute.setAttribute(LogKeys.STATE, LogKeys.RESUMED);
        LogUtil.logAttribute(logAttribute);
        logAttribute.reset();

        ThreadGroupUtils.releaseGroup(getThreadGroup());
    }

    public void setThreadGroup(ThreadGroup threadGroup) {
        this.threadGroup = threadGroup;
    }

    @Override
    public void start() throws Throwable {
        // Start clears the secure flag that stop sets to true.
        SessionState.setSecure(false);
        init();
        logAttribute.setAttribute(LogKeys.STATE, LogKeys.STARTED);
        LogUtil.logAttribute(logAttribute);
        logAttribute.reset();

        // The group is released before any of its threads is started.
        ThreadGroupUtils.releaseGroup(getThreadGroup());
        Enumeration routeIds = SessionState.getListeners().elements();
        while (routeIds.hasMoreElements()) {
            // Stored listeners are cast to Thread, so every value put in the listener table must
            // be a Thread.
            Thread currentThread = ((Thread) routeIds.nextElement());

            currentThread.start();
        }

        // Higher-layer readers start first, then the lower-layer senders, then the expiry thread.
        routeIds = SessionState.getCache().elements();
        while (routeIds.hasMoreElements()) {
            Thread currentThread = ((Thread) routeIds.nextElement());
            currentThread.start();
        }
        datagramGc.start();
    }

    @Override
    public void stop() throws Throwable {
        SessionState.setSecure(true);
        logAttribute.setAttribute(LogKeys.STATE, LogKeys.STOPPED);
        LogUtil.logAttribute(logAttribute);
        logAttribute.reset();
        ThreadGroupUtils.releaseGroup(getThreadGroup());
        // Logs, releases, then stops every thread in the group. A later start reruns init and
        // builds new threads.
        ThreadGroupUtils.stopAll(getThreadGroup());
    }
}
