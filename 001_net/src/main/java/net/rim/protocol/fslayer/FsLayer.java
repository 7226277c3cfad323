/*
 * Runs a protocol layer as a set of threads: one sender thread per higher-layer key plus one
 * receiver thread, all in one thread group that suspend, resume and stop act on as a unit. The
 * layer registers itself with ProtocolRegistry when constructed. initialize publishes into that
 * registry the per-key byte streams, the sender threads and the logging switch. startLayer runs
 * initialize before starting any thread, so each start builds a fresh set of streams and threads.
 * Each status change is logged through one reused log attribute.
 */
package net.rim.protocol.fslayer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.ippp.platform.core.layer.BaseLayer;
import net.rim.ippp.platform.core.layer.fs.threads.ReceiverThread;
import net.rim.ippp.platform.core.layer.fs.threads.SenderThread;
import net.rim.ippp.platform.core.layer.fs.logging.LogConstants;
import net.rim.ippp.platform.core.layer.fs.logging.LogManager;
import net.rim.ippp.platform.core.layer.fs.ProtocolRegistry;
import net.rim.ippp.threading.LoggingThreadGroup;
import net.rim.ippp.threading.ThreadUtils;
import net.rim.ippp.translation.ByteStream;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class FsLayer extends BaseLayer {
    private ReceiverThread receiverThread;

    /** Thread group of the sender and receiver threads. */
    private ThreadGroup threadGroup;

    public FsLayer() {
        // register this layer with the protocol registry
        ProtocolRegistry.register(this);
    }

    /**
     * Returns null; this layer requires no event types.
     */
    @Override
    public Vector getLowerEventTypes() {
        return null;
    }

    /**
     * Method to get the thread group.
     */
    public ThreadGroup getThreadGroup() {
        return threadGroup;
    }

    /**
     * Returns null; this layer requires no event types.
     */
    @Override
    public Vector getHigherEventTypes() {
        return null;
    }

    /**
     * Creates the streams and the sender and receiver threads of this layer.
     * <p>
     * 
     * @exception Throwable
     */
    public void initialize() throws Throwable {

        // Stored in a static field shared by every user of LogConstants, so the layer that
        // initializes last decides the name.
        LogConstants.layerName = getLayerName().toString();

        Enumeration eo = getHigherLayers().keys();

        // Created before the sender and receiver threads so both belong to it; suspendLayer,
        // resumeLayer and stopLayer reach the threads only through this group.
        setThreadGroup(new LoggingThreadGroup(getLayerName().toString()));

        try {
            // Logging is on only when the "<layer>.logging" property reads "true" in any case; a
            // missing key or any other text gives false. Any exception leaves the registry setting
            // unchanged.
            ProtocolRegistry.setLoggingEnabled(Boolean.valueOf(getProperties().getProperty(getLayerName() + ".logging", "false")).booleanValue());
        } catch (Throwable t) {
        }

        Hashtable hashtable = new Hashtable();

        while (eo.hasMoreElements()) {

            String key = (String) eo.nextElement();

            // Each higher-layer key gets its own ByteStream. The sender loop below enumerates the
            // same keys again, so streams and sender threads match one to one by key.
            hashtable.put(key, new ByteStream(this, key));
        }

        ProtocolRegistry.setStreams(hashtable);

        eo = getHigherLayers().keys();

        hashtable = new Hashtable();

        SenderThread senderThread;

        while (eo.hasMoreElements()) {

            String key = (String) eo.nextElement();

            // The name carries the key: key "http" gives "FsLayerSenderThread:http".
            senderThread = new SenderThread(getThreadGroup(), "FsLayerSenderThread:" + key);
            senderThread.setKey(key);
            hashtable.put(key, senderThread);
        }
        ProtocolRegistry.setSenderThreads(hashtable);

        receiverThread = new ReceiverThread(getThreadGroup(), "FsLayerReceiverThread");

        // The attribute is cleared after every log call, so the next status entry starts empty
        // instead of repeating this one's values.
        logAttribute.add(LogConstants.STATUS, LogConstants.INITIALIZED);
        LogManager.log(logAttribute);
        logAttribute.clear();
    }

    @Override
    public void suspendLayer() throws Throwable {

        logAttribute.add(LogConstants.STATUS, LogConstants.SUSPENDED);
        LogManager.log(logAttribute);
        logAttribute.clear();

        ThreadUtils.suspendAll(getThreadGroup());
    }

    @Override
    public void resumeLayer() throws Throwable {

        logAttribute.add(LogConstants.STATUS, LogConstants.RESUMED);
        LogManager.log(logAttribute);
        logAttribute.clear();

        ThreadUtils.resumeAll(getThreadGroup());
    }

    /**
     * Method to set the thread group.
     * 
     * @param threadGroup
     */
    private void setThreadGroup(final ThreadGroup threadGroup) {
        this.threadGroup = threadGroup;
    }

    @Override
    public void startLayer() throws Throwable {
        // Cleared before any thread exists, undoing the true that an earlier stopLayer left in the
        // registry.
        ProtocolRegistry.setStopped(false);

        // initialize runs on every start. A Java Thread can be started only once, so a restart
        // after stopLayer needs these newly built threads.
        initialize();

        logAttribute.add(LogConstants.STATUS, LogConstants.STARTED);
        LogManager.log(logAttribute);
        logAttribute.clear();

        // Senders are started from the map that initialize just published, and all of them start
        // before the receiver.
        Enumeration eo = ProtocolRegistry.getSenderThreads().elements();

        while (eo.hasMoreElements()) {

            ((Thread) eo.nextElement()).start();
        }

        receiverThread.start();
    }

    @Override
    public void stopLayer() throws Throwable {
        ProtocolRegistry.setStopped(true);

        logAttribute.add(LogConstants.STATUS, LogConstants.STOPPED);
        LogManager.log(logAttribute);
        logAttribute.clear();

        ThreadUtils.stopAll(getThreadGroup());
    }

    /**
     * Field initializers run before the constructor body, so this exists for every method despite
     * its place at the end. The one instance is reused by all status logs.
     */
    private PaneLogAttribute logAttribute = new PaneLogAttribute();
}
