/*
 * Sets up this layer by filling the static MpakRegistry with one ByteStream and one listening
 * thread for each upper and each lower layer address. configure builds these inside a new thread
 * group. start clears the registry's stopped flag, calls configure and then starts every listener
 * it built, so each start works on new Thread objects. stop sets the flag and interrupts the
 * group, while prepare and cleanup pass the same group to ThreadUtils. Each lifecycle step reports
 * its state through one shared log attribute, cleared after every dispatch.
 */
package net.rim.protocol.mpaklayer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.ippp.internal.core.protocol.BaseLayer;
import net.rim.ippp.internal.core.protocol.mpaklayer.MpakRegistry;
import net.rim.ippp.internal.core.protocol.mpaklayer.thread.MpakHigherLayerListeningThread;
import net.rim.ippp.internal.core.protocol.mpaklayer.thread.MpakLowerLayerListeningThread;
import net.rim.ippp.internal.core.protocol.mpaklayer.util.MpakLayerConstants;
import net.rim.ippp.internal.core.protocol.mpaklayer.util.MpakLogDispatcher;
import net.rim.ippp.translation.ByteStream;
import net.rim.ippp.threading.LoggingThreadGroup;
import net.rim.ippp.threading.ThreadUtils;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class MpakLayer extends BaseLayer {

    /**
     * Replaced by each configure call, so it stays null until the first start has run configure.
     */
    private ThreadGroup threadGroup;
    
    /**
     * Reused by every lifecycle method: a state is added, dispatched, then cleared so the next
     * report starts empty.
     */
    private PaneLogAttribute logAttribute;


    public MpakLayer() {
        super();
        logAttribute = new PaneLogAttribute();
        // Registers this instance in the static registry.
        MpakRegistry.setLayer(this);

    }


    @Override
    public Vector getUpperLayerMessageTypes() {

        return null;
    }


    public ThreadGroup getThreadGroup() {

        return threadGroup;
    }


    @Override
    public Vector getLowerLayerMessageTypes() {

        return null;
    }


    public void configure() throws Throwable {

        // Static field, so it holds whichever layer id was configured last.
        MpakLayerConstants.layerName = getLayerId().toString();

        Enumeration upperLayerAddrEnumeration = getUpperLayers().keys();
        Enumeration lowerLayerAddrEnumeration = getLowerLayers().keys();

        // Created before the listener threads below so that each of them joins this group.
        setThreadGroup(new LoggingThreadGroup(getLayerId().toString()));

        try {

            // Only "true" in any letter case turns logging on; the default and other values leave
            // it off, and any exception is swallowed so configuration goes on.
            MpakRegistry.setLogging(
                Boolean.valueOf(
                    getProperties().getProperty(getLayerId() + ".logging",
                            "false")).booleanValue());

        } catch (Throwable x) {
            // do nothing
        }

        /**********************************************************************
         * Create registry data structures for the upper and lower layer      *
         * streams.                                                           *
         **********************************************************************/

        Hashtable hUpper = new Hashtable();
        String sUpperLayerAddr;

        // iterate through upper layers
        while (upperLayerAddrEnumeration.hasMoreElements()) {

            sUpperLayerAddr = (String) upperLayerAddrEnumeration.nextElement();

            // One stream per upper layer address, keyed by that address; lower layers are handled
            // the same way below.
            hUpper.put(sUpperLayerAddr, new ByteStream(this, sUpperLayerAddr));
        }

        MpakRegistry.setUpperLayerStreams(hUpper);

        Hashtable hLower = new Hashtable();
        String sLowerLayerAddr;

        // iterate through lower layers
        while (lowerLayerAddrEnumeration.hasMoreElements()) {

            sLowerLayerAddr = (String) lowerLayerAddrEnumeration.nextElement();

            hLower.put(sLowerLayerAddr, new ByteStream(this, sLowerLayerAddr));
        }

        MpakRegistry.setLowerLayerStreams(hLower);

        // rebuild standard lower and higher info
        upperLayerAddrEnumeration = getUpperLayers().keys();

        // The enumeration was used up by the stream loop, so it was fetched again for the listener
        // pass.
        Hashtable listenThreads = new Hashtable();
        MpakHigherLayerListeningThread listenThread;
        String sUpperProto;

        // iterate through upper layers
        while (upperLayerAddrEnumeration.hasMoreElements()) {

            sUpperProto = (String) upperLayerAddrEnumeration.nextElement();

            listenThread = new MpakHigherLayerListeningThread(
                getThreadGroup(),
                "MpakLayerHigherLayerListeningThread:" + sUpperProto);

            // Binds the listener to its address, which is also its key in the table.
            listenThread.setProtocol(sUpperProto);

            listenThreads.put(sUpperProto, listenThread);

        } // end of upper layer iteration

        MpakRegistry.setHigherLayerListeningThreads(listenThreads);

        // Fetched again for the same reason as the upper layer enumeration.
        lowerLayerAddrEnumeration = getLowerLayers().keys();

        Hashtable listenThreads2 = new Hashtable();
        MpakLowerLayerListeningThread listenThread2;
        String sLowerProto;

        // iterate through lower layers
        while (lowerLayerAddrEnumeration.hasMoreElements()) {

            sLowerProto = (String) lowerLayerAddrEnumeration.nextElement();

            listenThread2 = new MpakLowerLayerListeningThread(
                getThreadGroup(),
                "MpakLayerLowerLayerListeningThread:" + sLowerProto);

            listenThread2.setProtocol(sLowerProto);

            listenThreads2.put(sLowerProto, listenThread2);

        } // end of lower layer iteration

        MpakRegistry.setLowerLayerListeningThreads(listenThreads2);
        
        // Reported only after both listener tables are in the registry.
        logAttribute.add(MpakLayerConstants.LAYER_STATE,MpakLayerConstants.CONFIGURED);
        
        MpakLogDispatcher.dispatch(logAttribute);
        
        logAttribute.clear();       

    }


    @Override
    public void cleanup() throws Throwable {
        
        logAttribute.add(MpakLayerConstants.LAYER_STATE,MpakLayerConstants.CLEANED_UP);

        MpakLogDispatcher.dispatch(logAttribute);     

        logAttribute.clear();
        
        // Passes the group from the latest configure, or null if start never ran.
        ThreadUtils.cleanupGroup(getThreadGroup());
    }


    @Override
    public void prepare() throws Throwable {
        
        logAttribute.add(MpakLayerConstants.LAYER_STATE,MpakLayerConstants.PREPARED);

        MpakLogDispatcher.dispatch(logAttribute);
        
        logAttribute.clear();
        
        // Uses the same thread group as cleanup and stop.
        ThreadUtils.prepareGroup(getThreadGroup());
    }


    public void setThreadGroup(ThreadGroup tg) {
        this.threadGroup = tg;
    }


    @Override
    public void start() throws Throwable {

        // Cleared before configure builds the threads and before any of them starts.
        MpakRegistry.setStopped(false);

        // Builds the thread group and fresh Thread objects for the loops below to start.
        configure();
        
        logAttribute.add(MpakLayerConstants.LAYER_STATE,MpakLayerConstants.STARTED);

        MpakLogDispatcher.dispatch(logAttribute);
        
        logAttribute.clear();      

        // start new pool of upper and lower layer receiving threads
        Enumeration sUpperProtoEnumeration =
            MpakRegistry.getHigherLayerListeningThreads().elements();

        while (sUpperProtoEnumeration.hasMoreElements()) {

            // Each element is a listener placed in the registry by the configure call above.
            Thread aThread = (Thread) sUpperProtoEnumeration.nextElement();

            aThread.start();
        }

        Enumeration sLowerProtoEnumeration =
            MpakRegistry.getLowerLayerListeningThreads().elements();

        while (sLowerProtoEnumeration.hasMoreElements()) {
            Thread aThread = (Thread) sLowerProtoEnumeration.nextElement();
            aThread.start();
        }

    }


    @Override
    public void stop() throws Throwable {
        
        // Set first, so the stopped flag is already in the registry when the group's threads are
        // interrupted.
        MpakRegistry.setStopped(true);
        
        logAttribute.add(MpakLayerConstants.LAYER_STATE,MpakLayerConstants.STOPPED);

        MpakLogDispatcher.dispatch(logAttribute);
        
        logAttribute.clear();
        
        // Interrupts the threads in the group from the latest configure.
        ThreadUtils.interruptGroup(getThreadGroup());
    }
}
