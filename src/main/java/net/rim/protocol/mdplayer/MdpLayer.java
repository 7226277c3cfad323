/*
 * Protocol layer service that wires its upstream and downstream pipes into MdpState and runs the
 * threads that carry data through them. The constructor registers the instance as MdpState's
 * service. start clears the stopping flag and calls initialize, which reads configuration, creates
 * one ServicePipes and one listening thread per pipe name in each direction, builds fresh session
 * and routing tables and creates a timeout thread. start then launches all of these threads. The
 * threads share one thread group, which pause, resume and stop act on as a unit; stop sets the
 * stopping flag before interrupting the group.
 */
package net.rim.protocol.mdplayer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.protocol.ProtocolLayer;
import net.rim.protocol.mdplayer.logging.LogKeys;
import net.rim.protocol.mdplayer.logging.ProtocolLog;
import net.rim.protocol.mdplayer.packets.Packet;
import net.rim.protocol.mdplayer.threads.HigherLayerListeningThread;
import net.rim.protocol.mdplayer.threads.LowerLayerListeningThread;
import net.rim.protocol.mdplayer.threads.TimeoutThread;
import net.rim.service.ServiceLevel;
import net.rim.service.ServicePipes;
import net.rim.utility.jobpool.LoggingThreadGroup;
import net.rim.utility.jobpool.ThreadGroupUtil;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class MdpLayer
    extends ProtocolLayer
{
    /**
     * Constructor
     * 
     */
    public MdpLayer()
    {
        // Registered in the constructor so that MdpState.getService already works in initialize,
        // which reads the packet size through it.
        MdpState.setService(this);
    }
    
    
    /**
     * A new one-element vector is built on each call, so a caller changing it does not affect
     * later calls.
     */
    public Vector getInputNames()
    {
        Vector v = new Vector();
        v.addElement("DatagramStatus");
        return v;
    }


    /**
     * No output names are declared; the result is null, not an empty vector.
     */
    public Vector getOutputNames()
    {
        return null;
    }
    
    
    /**
     * Initializes the service.
     * 
     */
    public void initialize()
    {
    	LogKeys.logComponent = getServiceId().toString();
        // These enumerations are used up building the pipe tables, so fresh ones are taken later
        // for the threads, because an Enumeration can be walked only once.
        Enumeration higherLayerKeys = (getUpstreamPipes()).keys();
        Enumeration lowerLayerKeys = (getDownstreamPipes()).keys();
        
        // set up the context of the Layer
        
        try
        {
            // set the loadtest flag
            MdpState.setLoadTest(Boolean.valueOf(getProperties().getProperty(getServiceId() + ".loadtest", "false")).booleanValue());
        }
        catch (Throwable t)
        {
        }
        
        // As with the load-test flag above, any exception is swallowed and leaves the flag
        // unchanged. A missing property yields false, and Boolean.valueOf treats any text other
        // than "true", in any case, as false.
        try
        {
            // set the logging flag
            MdpState.setLogging(Boolean.valueOf(getProperties().getProperty(getServiceId() + ".logging", "false")).booleanValue());
        }
        catch (Throwable t)
        {
        }
        
        // Parsed with Integer.decode, so "512", "0x200" and "#200" all give 512. A missing
        // property makes decode throw, which falls back to 256.
        try
        {
            // set the packet size
            Packet.setPacketLength(Integer.decode(MdpState.getService().getProperties().getProperty("MDP.packet.size.max")).intValue());
        }
        catch (Throwable t)
        {
            // Also the fallback when the value is malformed or the properties lookup throws.
            Packet.setPacketLength(256);
        }
        
        // set up thread structure
        threadGroup = new LoggingThreadGroup(getServiceId().toString());
                
        // set up higher layer pipes 
        Hashtable tmpHashtable = new Hashtable();
        
        // One ServicePipes per upstream name, keyed by that name; the downstream loop below does
        // the same.
        while (higherLayerKeys.hasMoreElements())
        {
            String channel = (String) higherLayerKeys.nextElement();
            tmpHashtable.put(channel,new ServicePipes(this, channel));
        }
        
        // Each table replaces wholesale whatever an earlier initialize stored in MdpState.
        MdpState.setHigherLayerPipes(tmpHashtable);

        // set up lower layer pipes 
        tmpHashtable = new Hashtable();
        
        while (lowerLayerKeys.hasMoreElements())
        {
            String channel = (String) lowerLayerKeys.nextElement();
            
            tmpHashtable.put(channel, new ServicePipes(this, channel));
        }
        
        MdpState.setLowerLayerPipes(tmpHashtable);  
        
        // set up threads to listen to higher layer services
        higherLayerKeys = (getUpstreamPipes()).keys();
        
        // Threads are only created and set up here; start launches them after initialize returns.
        tmpHashtable = new Hashtable();
        
        while (higherLayerKeys.hasMoreElements())
        {
            String serviceName = (String) higherLayerKeys.nextElement();
        
            HigherLayerListeningThread hlt = new HigherLayerListeningThread(threadGroup, "MdpLayerHigherLayerListeningThread:" + serviceName);
            // setup binds the thread to its service name, and the thread is stored under that same
            // name, matching the pipe tables.
            hlt.setup(serviceName);
            
            tmpHashtable.put(serviceName, hlt);
        }
        
        MdpState.setHigherLayerThreads(tmpHashtable);        
        
        
        // set up threads to listen to lower level services
        lowerLayerKeys = (getDownstreamPipes()).keys();
        
        tmpHashtable = new Hashtable();
        
        while (lowerLayerKeys.hasMoreElements())
        {
            String serviceName = (String) lowerLayerKeys.nextElement();
            
            LowerLayerListeningThread llt = new LowerLayerListeningThread(threadGroup, "MdpLayerLowerLayerListeningThread:" + serviceName);
            llt.setup(serviceName);
            
            tmpHashtable.put(serviceName, llt);
        }
        
        MdpState.setLowerLayerThreads(tmpHashtable);           
        
        
        
        // create session table
        Hashtable sTable = new Hashtable();
        
        // Session and routing tables are recreated on every initialize, and start always calls
        // initialize, so each start begins with empty tables.
        MdpState.setSessionTable(sTable);
        
        
        // create routing table
        Hashtable rtable = new Hashtable();
        MdpState.setRoutingTable(rtable);
        
        
        // create timeout thread
        gcThread = new TimeoutThread(threadGroup, "MdpLayerDatagramGC");
        
        // The shared attribute is reset after each log entry so the next status begins from an
        // empty attribute.
        logAttribute.appendPair(LogKeys.statusKey, LogKeys.initialized);
        ProtocolLog.logAttribute(logAttribute);
        logAttribute.reset();
    }

    
    public void pause()
    {
        logAttribute.appendPair(LogKeys.statusKey, LogKeys.paused);
        ProtocolLog.logAttribute(logAttribute);
        logAttribute.reset();
        // Acts on every thread created in this group, the listeners and the timeout thread alike.
        ThreadGroupUtil.suspendAll(threadGroup);  
    }
    
    
    public void resume()
    {
        logAttribute.appendPair(LogKeys.statusKey, LogKeys.resumed);
        ProtocolLog.logAttribute(logAttribute);
        logAttribute.reset();        
        ThreadGroupUtil.resumeAll(threadGroup);
    }    
    
    
    public void start()
    {
        // Cleared before initialize, so threads created and started below do not see a stopping
        // flag left from an earlier stop.
        MdpState.setLayerStopping(false);

        // Initialize protocol layer
        initialize();
        
        logAttribute.appendPair(LogKeys.statusKey, LogKeys.started);
        ProtocolLog.logAttribute(logAttribute);
        logAttribute.reset();
        
        // Called on the group that initialize has just created, before any of its threads is
        // started.
        ThreadGroupUtil.resumeAll(threadGroup);
        
        // start the thread that listens for messages from the higher layer
        // services
        Enumeration hlt = (MdpState.getHigherLayerThreads()).elements();
        
        while (hlt.hasMoreElements())
        {
            Thread t = (Thread) hlt.nextElement();           
            t.start();
        }
        
        // start the thread that listens for messages from the lower layer
        // services
        Enumeration llt = (MdpState.getLowerLayerThreads()).elements();
        
        while (llt.hasMoreElements())
        {
            Thread t = (Thread) llt.nextElement();            
            t.start();
        }
        
        gcThread.start();
    }



    public void stop()
    {
        // The flag is set before the interrupt, so threads woken by it already see that the layer
        // is stopping.
        MdpState.setLayerStopping(true);
        logAttribute.appendPair(LogKeys.statusKey, LogKeys.stopped);
        ProtocolLog.logAttribute(logAttribute);
        logAttribute.reset();
        ThreadGroupUtil.interruptGroup(threadGroup);        
    }

    public int getPriority()
    {
        return ServiceLevel.LEVEL3.getValue();
    }
    
    /**
     * Created in initialize and started last in start, after all listening threads.
     */
    private TimeoutThread gcThread;
    /**
     * Replaced on each initialize; pause, resume and stop act on whichever group is current.
     */
    private ThreadGroup threadGroup;
    /**
     * One attribute shared by initialize, pause, resume, start and stop; each appends a status
     * pair, logs it and then resets it.
     */
    private PaneLogAttribute logAttribute = new PaneLogAttribute();
}
