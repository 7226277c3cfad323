/*
 * Runs this protocol layer as a service. It registers itself in LayerRegistry when constructed,
 * and each start builds fresh pipes and forwarding threads for every upstream and downstream pipe
 * name, stores them in the registry and starts them. The threads all live in one thread group, so
 * pause, resume and stop act on the whole group at once. Every lifecycle step also writes one
 * event to the log through the shared attribute, which is reset after each write so pairs do not
 * pile up.
 */
package net.rim.protocol.mpaklayer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.protocol.ProtocolLayer;
import net.rim.protocol.mpaklayer.logging.LogConstants;
import net.rim.protocol.mpaklayer.logging.Logger2;
import net.rim.protocol.mpaklayer.threads.PrimaryForwardThread;
import net.rim.protocol.mpaklayer.threads.SecondaryForwardThread;
import net.rim.service.ServiceLevel;
import net.rim.service.ServicePipes;
import net.rim.utility.jobpool.LoggingThreadGroup;
import net.rim.utility.jobpool.ThreadGroupUtil;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class MpakLayer extends ProtocolLayer {
    private ThreadGroup threadGroup;
    /**
     * Reused for every lifecycle event; each use appends one pair, logs, then resets it.
     */
    private PaneLogAttribute logAttribute = new PaneLogAttribute();

    public MpakLayer() {
        LayerRegistry.setService(this);
    }

    @Override
    public Vector getInputNames() {
        return null;
    }

    public ThreadGroup getThreadGroup() {
        return threadGroup;
    }

    @Override
    public Vector getOutputNames() {
        return null;
    }

    public void initialize() {
        LogConstants.appName = getServiceId().toString();
        Enumeration inputs = getUpstreamPipes().keys();
        Enumeration outputs = getDownstreamPipes().keys();
        String key = null;

        setThreadGroup(new LoggingThreadGroup(getServiceId().toString()));

        try {
            // Reads the property "<serviceId>.logging" with a default of false; Boolean.valueOf
            // yields true only for "true" in any letter case, and any exception leaves the
            // previous flag in place.
            LayerRegistry.setLoggingEnabled(Boolean.valueOf(getProperties().getProperty(getServiceId() + ".logging", "false")));
        } catch (final Throwable e) {
        }

        final Hashtable higherLayerPipes = new Hashtable();
        while (inputs.hasMoreElements()) {
            key = (String) inputs.nextElement();
            // Each pipe name gets its own ServicePipes bound to this service; upstream names fill
            // the higher table and downstream names fill the lower one.
            higherLayerPipes.put(key, new ServicePipes(this, key));
        }
        LayerRegistry.setHigherPipes(higherLayerPipes);

        final Hashtable lowerLayerPipes = new Hashtable();
        while (outputs.hasMoreElements()) {
            key = (String) outputs.nextElement();
            lowerLayerPipes.put(key, new ServicePipes(this, key));
        }
        LayerRegistry.setLowerPipes(lowerLayerPipes);

        // A new enumeration is taken because the first pass over the upstream keys used up the
        // earlier one.
        inputs = getUpstreamPipes().keys();
        final Hashtable higherLayerThreads = new Hashtable();
        while (inputs.hasMoreElements()) {
            key = (String) inputs.nextElement();
            final PrimaryForwardThread thread = new PrimaryForwardThread(getThreadGroup(), "MpakLayerHigherLayerListeningThread:" + key);
            // Each thread is configured with its pipe name before it starts, and the thread name
            // carries the same pipe name for the logs.
            thread.configure(key);
            higherLayerThreads.put(key, thread);
        }
        LayerRegistry.setHigherThreads(higherLayerThreads);

        outputs = getDownstreamPipes().keys();
        final Hashtable lowerLayerThreads = new Hashtable();
        while (outputs.hasMoreElements()) {
            key = (String) outputs.nextElement();
            final SecondaryForwardThread thread = new SecondaryForwardThread(getThreadGroup(), "MpakLayerLowerLayerListeningThread:" + key);
            thread.configure(key);
            lowerLayerThreads.put(key, thread);
        }
        LayerRegistry.setLowerThreads(lowerLayerThreads);

        logAttribute.appendPair(LogConstants.EVENT_KEY, LogConstants.INITIALIZATION_KEY);
        Logger2.logAttribute(logAttribute);
        logAttribute.reset();
    }

    @Override
    public void pause() {
        logAttribute.appendPair(LogConstants.EVENT_KEY, LogConstants.PAUSED_KEY);
        Logger2.logAttribute(logAttribute);
        logAttribute.reset();
        ThreadGroupUtil.suspendAll(getThreadGroup());
    }

    @Override
    public void resume() {
        logAttribute.appendPair(LogConstants.EVENT_KEY, LogConstants.RESUMED_KEY);
        Logger2.logAttribute(logAttribute);
        logAttribute.reset();
        ThreadGroupUtil.resumeAll(getThreadGroup());
    }

    public void setThreadGroup(final ThreadGroup group) {
        threadGroup = group;
    }

    @Override
    public void start() {
        LayerRegistry.setLayerStopping(false);
        // Because initialize runs on every start, each start gets new Thread objects, which
        // matters since a Java Thread cannot be started twice.
        initialize();

        logAttribute.appendPair(LogConstants.EVENT_KEY, LogConstants.STARTED_KEY);
        Logger2.logAttribute(logAttribute);
        logAttribute.reset();

        final Enumeration higherThreads = LayerRegistry.getHigherThreads().elements();
        while (higherThreads.hasMoreElements()) {
            final Thread thread = (Thread) higherThreads.nextElement();
            thread.start();
        }

        final Enumeration lowerThreads = LayerRegistry.getLowerThreads().elements();
        while (lowerThreads.hasMoreElements()) {
            final Thread thread = (Thread) lowerThreads.nextElement();
            thread.start();
        }
    }

    @Override
    public int getPriority() {
        return ServiceLevel.LEVEL2.getValue();
    }

    @Override
    public void stop() {
        // The flag is set before the group is interrupted, so a thread woken by the interrupt that
        // checks the flag already sees the layer stopping.
        LayerRegistry.setLayerStopping(true);
        logAttribute.appendPair(LogConstants.EVENT_KEY, LogConstants.STOPPED_KEY);
        Logger2.logAttribute(logAttribute);
        logAttribute.reset();
        ThreadGroupUtil.interruptGroup(getThreadGroup());
    }
}
