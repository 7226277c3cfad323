/*
 * Runs a proxy-service layer that binds each higher- and lower-layer channel key to a
 * ServiceConnection and a worker thread, held in the static ChannelRegistry. start clears the
 * stopped flag and calls init. init creates a fresh LoggingThreadGroup, reads the logging setting,
 * and builds the connection tables. It then builds a SenderThread per higher key and a
 * ReceiverThread per lower key. start then starts both thread tables. pause releases the group,
 * resume resets it, and stop sets the stopped flag and stops every thread in the group.
 */
package net.rim.protocol.mpaklayer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.ippp.bridge.ServiceConnection;
import net.rim.ippp.proxy.core.service.ProxyService;
import net.rim.ippp.transport.ChannelRegistry;
import net.rim.ippp.transport.logging.Log;
import net.rim.ippp.server.core.layer.mpak.logging.LogKeys;
import net.rim.ippp.transport.thread.ReceiverThread;
import net.rim.ippp.server.core.layer.mpak.threads.SenderThread;
import net.rim.ippp.app.common.util.threads.LoggingThreadGroup;
import net.rim.ippp.app.common.util.threads.ThreadGroupUtils;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class MpakLayer extends ProxyService {
    private ThreadGroup threadGroup;
    private PaneLogAttribute logAttribute = new PaneLogAttribute();

    public MpakLayer() {
        // Registers this instance in the static ChannelRegistry at construction.
        ChannelRegistry.setLayer(this);
    }

    @Override    
    public Vector getProvidedServices() {
        // Both service lists are null, not empty Vectors.
        return null;
    }

    @Override    
    public Vector getRequiredServices() {
        return null;
    }

    public ThreadGroup getThreadGroup() {
        return threadGroup;
    }

    public void init() throws Throwable {
        LogKeys.ENTRY = getName().toString();
        // Both enumerations are used up by the connection loops, so fresh ones are fetched before
        // the threads are built.
        Enumeration enumSend = getHigherLayers().keys();
        Enumeration enumReceive = getLowerLayers().keys();
        // The group is created before any thread so that every thread below joins it.
        setThreadGroup(new LoggingThreadGroup(getName().toString()));

        try {
            // "<name>.logging", default "false", feeds setLogging. Only "true" in any case turns
            // it on, and any Throwable is ignored.
            ChannelRegistry.setLogging(Boolean.valueOf(getProperties().getProperty(getName() + ".logging", "false")).booleanValue());
        } catch (Throwable e) {
        }

        Hashtable connectionRegistry = new Hashtable();
        String configId;
        while (enumSend.hasMoreElements()) {
            configId = (String) enumSend.nextElement();
            // Higher-layer connections go to setSendRoutes and lower-layer ones to setSendConfig.
            // Keys must be Strings or the cast throws.
            connectionRegistry.put(configId, new ServiceConnection(this, configId));
        }
        ChannelRegistry.setSendRoutes(connectionRegistry);

        connectionRegistry = new Hashtable();
        while (enumReceive.hasMoreElements()) {
            configId = (String) enumReceive.nextElement();
            connectionRegistry.put(configId, new ServiceConnection(this, configId));
        }
        ChannelRegistry.setSendConfig(connectionRegistry);

        enumSend = getHigherLayers().keys();
        Hashtable routedQueues = new Hashtable();
        while (enumSend.hasMoreElements()) {
            String s = (String) enumSend.nextElement();
            // Higher-layer keys get SenderThreads stored through setReceiveRoutes, so start finds
            // them under getReceiveRoutes.
            SenderThread listenerThreadHigh = new SenderThread(getThreadGroup(), "MpakLayerHigherLayerListeningThread:" + s);
            listenerThreadHigh.configure(s);
            routedQueues.put(s, listenerThreadHigh);
        }
        ChannelRegistry.setReceiveRoutes(routedQueues);

        enumReceive = getLowerLayers().keys();
        routedQueues = new Hashtable();
        while (enumReceive.hasMoreElements()) {
            String s = (String) enumReceive.nextElement();
            // Lower-layer keys get ReceiverThreads stored through setReceiveConfig.
            ReceiverThread listenerThreadLow = new ReceiverThread(getThreadGroup(), "MpakLayerLowerLayerListeningThread:" + s);
            listenerThreadLow.configure(s);
            routedQueues.put(s, listenerThreadLow);
        }
        ChannelRegistry.setReceiveConfig(routedQueues);

        logAttribute.setAttribute(LogKeys.STATE, LogKeys.INITIALIZED);
        Log.logAttributes(logAttribute);
        logAttribute.reset();
    }
    @Override    
    public void pause() throws Throwable {
        logAttribute.setAttribute(LogKeys.STATE, LogKeys.PAUSED);
        Log.logAttributes(logAttribute);
        logAttribute.reset();
        ThreadGroupUtils.releaseGroup(getThreadGroup());
    }
    @Override    
    public void resume() throws Throwable {

        logAttribute.setAttribute(LogKeys.STATE, LogKeys.RESUMED);
        Log.logAttributes(logAttribute);
        logAttribute.reset();
        // Resume calls resetGroup, while pause calls releaseGroup.
        ThreadGroupUtils.resetGroup(getThreadGroup());
    }

    public void setThreadGroup(ThreadGroup threadGroup) {
        this.threadGroup = threadGroup;
    }

    @Override    
    public void start() throws Throwable {
        // The flag is cleared before init and set again by stop.
        ChannelRegistry.setStopped(false);
        init();
        logAttribute.setAttribute(LogKeys.STATE, LogKeys.STARTED);
        Log.logAttributes(logAttribute);
        logAttribute.reset();

        // Each stored value is cast to Thread and started, higher-layer senders first, then
        // lower-layer receivers.
        Enumeration routeIds = ChannelRegistry.getReceiveRoutes().elements();
        while (routeIds.hasMoreElements()) {
            Thread currentThread = ((Thread) routeIds.nextElement());
            currentThread.start();
        }

        routeIds = ChannelRegistry.getReceiveConfig().elements();
        while (routeIds.hasMoreElements()) {
            Thread currentThread = ((Thread) routeIds.nextElement());
            currentThread.start();
        }
    }

    @Override
    public void stop() throws Throwable {
        ChannelRegistry.setStopped(true);
        logAttribute.setAttribute(LogKeys.STATE, LogKeys.STOPPED);
        Log.logAttributes(logAttribute);
        logAttribute.reset();

        // Stops the whole group. A later start reruns init and builds new threads, since finished
        // threads cannot be restarted.
        ThreadGroupUtils.stopAll(getThreadGroup());
    }
}
