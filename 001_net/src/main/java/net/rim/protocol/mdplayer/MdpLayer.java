/*
 * Sets up this layer by filling the static MdpRegistry with one ByteStream and one listening
 * thread for each upper and each lower layer address, plus empty datagram tables and a datagram GC
 * thread. configure builds all of these inside a new thread group. start clears the registry's
 * stopped flag, calls configure and then starts every thread configure built, so each start works
 * on new Thread objects. stop sets the flag, then cleans up and interrupts the group. Each
 * lifecycle method reports its state through one shared log attribute that is cleared after every
 * dispatch.
 */
package net.rim.protocol.mdplayer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.ippp.internal.core.protocol.BaseLayer;
import net.rim.ippp.internal.core.protocol.mdplayer.MdpRegistry;
import net.rim.ippp.internal.core.protocol.mdplayer.packet.MdpPacketSizeConfig;
import net.rim.ippp.internal.core.protocol.mdplayer.thread.MdpDatagramGcThread;
import net.rim.ippp.internal.core.protocol.mdplayer.thread.MdpHigherLayerListeningThread;
import net.rim.ippp.internal.core.protocol.mdplayer.thread.MdpLowerLayerListeningThread;
import net.rim.ippp.internal.core.protocol.mdplayer.util.LogDispatcher;
import net.rim.ippp.internal.core.protocol.mdplayer.util.MdpLayerConstants;
import net.rim.ippp.translation.ByteStream;
import net.rim.ippp.threading.LoggingThreadGroup;
import net.rim.ippp.threading.ThreadUtils;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class MdpLayer extends BaseLayer {

    /**
     * Replaced by every configure call, so cleanup, prepare and stop act on the group made by the
     * latest start; it stays null until configure first runs.
     */
    private ThreadGroup threadGroup;

    /**
     * Built in configure but started only at the end of start; a new one is made on each configure
     * because a Thread object can be started only once.
     */
    private MdpDatagramGcThread datagramGc;
    
    /**
     * Shared by every lifecycle method: a state is added, dispatched, then cleared so the next
     * report starts empty.
     */
    private PaneLogAttribute logAttribute;   

    public MdpLayer() {
        logAttribute = new PaneLogAttribute();
        // Registers this instance in the static registry; configure later reads the maximum packet
        // size through MdpRegistry.getLayer() rather than through this.
        MdpRegistry.setLayer(this);
    }


    @Override
    public Vector getUpperLayerMessageTypes() {

        Vector v = new Vector();
        // The only message type this layer declares toward its upper layers.
        v.addElement("DatagramStatus");
        return v;
    }


    public ThreadGroup getThreadGroup() {

        return threadGroup;
    }


    @Override
    public Vector getLowerLayerMessageTypes() {

        return null;
    }


    public void configure() throws Throwable {

        // The name goes into a static field, so it holds whichever layer id was configured last.
        MdpLayerConstants.layerName = getLayerId().toString();

        Enumeration upperLayerAddrEnumeration = getUpperLayers().keys();
        Enumeration lowerLayerAddrEnumeration = getLowerLayers().keys();

        try {

            // Boolean.valueOf gives true only for "true" in any letter case, so the default and
            // any other value leave load testing off; an exception here is swallowed and
            // configuration continues.
            MdpRegistry.setLoadTest(
                Boolean
                    .valueOf(
                        getProperties().getProperty(
                            getLayerId() + ".loadtest",
                            "false"))
                    .booleanValue());
        } catch (Throwable x) {
            // do nothing
        }

        try {

            MdpRegistry.setLogging(
                Boolean
                    .valueOf(
                        getProperties().getProperty(
                            getLayerId() + ".logging",
                            "false"))
                    .booleanValue());
        } catch (Throwable x) {
            // do nothing
        }
        
        try { 
            
            // Integer.decode accepts decimal, hex ("0x200" gives 512) and leading-zero octal. A
            // missing property makes getProperty return null and decode throw, so the catch falls
            // back to 256, as it does for any value that cannot be parsed.
            MdpPacketSizeConfig.setMaxPacketSize(Integer.decode(MdpRegistry.getLayer().getProperties().getProperty("MDP.packet.size.max")).intValue());
            
        }catch(Throwable t ){
            
            MdpPacketSizeConfig.setMaxPacketSize(256);
        }         
        
        // Must come before any thread is built, so that every listening thread and the GC thread
        // created below join this new group.
        setThreadGroup(new LoggingThreadGroup(getLayerId().toString()));

        /**********************************************************************
         * Create registry data structures for the upper and lower layer      *
         * streams.                                                           *
         **********************************************************************/

        Hashtable hUpper = new Hashtable();
        String sUpperLayerAddr;

        // iterate through upper layers
        while (upperLayerAddrEnumeration.hasMoreElements()) {

            sUpperLayerAddr = (String) upperLayerAddrEnumeration.nextElement();

            // One stream per upper layer address, keyed by that address; lower layers get the same
            // treatment below.
            hUpper.put(sUpperLayerAddr, new ByteStream(this, sUpperLayerAddr));
        }

        MdpRegistry.setUpperLayerStreams(hUpper);

        Hashtable hLower = new Hashtable();
        String sLowerLayerAddr;

        // iterate through lower layers
        while (lowerLayerAddrEnumeration.hasMoreElements()) {

            sLowerLayerAddr = (String) lowerLayerAddrEnumeration.nextElement();

            hLower.put(sLowerLayerAddr, new ByteStream(this, sLowerLayerAddr));
        }

        MdpRegistry.setLowerLayerStreams(hLower);

        // rebuild standard lower and higher info
        upperLayerAddrEnumeration = getUpperLayers().keys();

        // The first pass used up the address enumeration, so it was fetched again before building
        // one listener per address.
        Hashtable listenThreads = new Hashtable();
        MdpHigherLayerListeningThread listenThread;
        String sUpperProto;

        // iterate through upper layers
        while (upperLayerAddrEnumeration.hasMoreElements()) {

            sUpperProto = (String) upperLayerAddrEnumeration.nextElement();

            listenThread =
                new MdpHigherLayerListeningThread(
                    getThreadGroup(),
                    "MdpLayerHigherLayerListeningThread:" + sUpperProto);

            // Ties the listener to its address; the thread is stored under that same key, as its
            // stream was.
            listenThread.setProtocol(sUpperProto);

            listenThreads.put(sUpperProto, listenThread);

        } // end of upper layer iteration

        MdpRegistry.setHigherLayerListeningThreads(listenThreads);

        // Fetched again because the stream loop used up the first enumeration.
        lowerLayerAddrEnumeration = getLowerLayers().keys();

        Hashtable listenThreads2 = new Hashtable();
        MdpLowerLayerListeningThread listenThread2;
        String sLowerProto;

        // iterate through lower layers
        while (lowerLayerAddrEnumeration.hasMoreElements()) {

            sLowerProto = (String) lowerLayerAddrEnumeration.nextElement();

            listenThread2 =
                new MdpLowerLayerListeningThread(
                    getThreadGroup(),
                    "MdpLayerLowerLayerListeningThread:" + sLowerProto);

            listenThread2.setProtocol(sLowerProto);

            listenThreads2.put(sLowerProto, listenThread2);

        } // end of lower layer iteration

        MdpRegistry.setLowerLayerListeningThreads(listenThreads2);

        // Both datagram tables start empty on every configure, so a restart drops whatever the
        // registry tracked before.
        MdpRegistry.setOutgoingDatagrams(new Hashtable());
        MdpRegistry.setIncomingDatagrams(new Hashtable());

        // Joins the current thread group; start launches it after the listeners.
        datagramGc =
            new MdpDatagramGcThread(
                getThreadGroup(),
                "MdpLayerDatagramGC");
        
        logAttribute.add(MdpLayerConstants.LAYER_STATE,MdpLayerConstants.CONFIGURED);
        
        LogDispatcher.dispatch(logAttribute);
        
        logAttribute.clear();
        
    }


    @Override
    public void cleanup() throws Throwable {
        
        logAttribute.add(MdpLayerConstants.LAYER_STATE,MdpLayerConstants.CLEANED_UP);
        
        LogDispatcher.dispatch(logAttribute);
        
        logAttribute.clear();

        ThreadUtils.cleanupGroup(getThreadGroup());
    }


    @Override
    public void prepare() throws Throwable {
        
        logAttribute.add(MdpLayerConstants.LAYER_STATE,MdpLayerConstants.PREPARED);
        
        LogDispatcher.dispatch(logAttribute);
        
        logAttribute.clear();

        ThreadUtils.cleanupGroup(getThreadGroup());
    }


    public void setThreadGroup(ThreadGroup tg) {
        this.threadGroup = tg;
    }


    @Override
    public void start() throws Throwable {

        // Cleared before configure and before any thread is started.
        MdpRegistry.setStopped(false);

        // Rebuilds the thread group, streams and Thread objects, which the loops below then start.
        configure();

        logAttribute.add(MdpLayerConstants.LAYER_STATE,MdpLayerConstants.STARTED);
        
        LogDispatcher.dispatch(logAttribute);
        
        logAttribute.clear();

        // destroy all our threads because we re-initialized
        ThreadUtils.cleanupGroup(getThreadGroup());

        // start new pool of upper and lower layer receiving threads
        Enumeration sUpperProtoEnumeration =
            MdpRegistry.getHigherLayerListeningThreads().elements();

        while (sUpperProtoEnumeration.hasMoreElements()) {

            // Each element is a listener thread placed in the registry by the configure call just
            // above.
            Thread aThread = (Thread) sUpperProtoEnumeration.nextElement();

            aThread.start();
        }

        Enumeration sLowerProtoEnumeration = MdpRegistry.getLowerLayerListeningThreads().elements();

        while (sLowerProtoEnumeration.hasMoreElements()) {
            Thread aThread = (Thread) sLowerProtoEnumeration.nextElement();
            aThread.start();
        }

        // start the datagram gc thread
        datagramGc.start();
    }


    @Override
    public void stop() throws Throwable {
        
        // Set first, so the stopped flag is already in the registry by the time the group is
        // cleaned up and its threads are interrupted.
        MdpRegistry.setStopped(true);
        
        logAttribute.add(MdpLayerConstants.LAYER_STATE,MdpLayerConstants.STOPPED);
        
        LogDispatcher.dispatch(logAttribute);
        
        logAttribute.clear();
       
        ThreadUtils.cleanupGroup(getThreadGroup());
        
        ThreadUtils.interruptGroup(getThreadGroup());
    }
}
