package net.rim.protocol.mdplayer;

import java.util.Hashtable;

import net.rim.protocol.mdplayer.queue.PacketQueue;
import net.rim.service.Service;

/**
 * The MDP layer state data and accessor methods. <code>MdpState</code>
 * encapsulates the variables used by threads in the MDP layer.
 * 
 */
public class MdpState
{
    /**
     * Get the container hashtable for the threads responsible for listening
     * for data from higher layer services.
     * 
     * @return       The container object.
     */
    public static Hashtable getHigherLayerThreads()
    {
        return higherLayerThreads;
    }  
    
    
    /**
     * Get the container hashtable for the pipes to higher layer services.
     * 
     * @return        The container object.
     */
    public static Hashtable getHigherLayerPipes()
    {
        return higherLayerPipes;
    }
   
    
    /**
     * Get the container hashtable for the threads responsible for listening
     * for data from lower layer services.
     * 
     * @return       The container object.
     */
    public static Hashtable getLowerLayerThreads()
    {
        return lowerLayerThreads;
    }  
    
    
    /**
     * Get the container hashtable for the pipes to lower layer services.
     * 
     * @return        The container object.
     */
    public static Hashtable getLowerLayerPipes()
    {
        return lowerLayerPipes;
    }    
    
    
    /**
     * Get the datagram handler.
     * 
     * @return      The datagram handler.
     */
    public static PacketQueue getDatagramHandler()
    {
        return datagramHandler;
    }
    
    
    /**
     * Get the session table.
     * 
     * @return      The hashtable containing the sessions.
     */
    public static Hashtable getSessionTable()
    {
        return sessionTable;
    }
    
  
    /**
     * Get the next id, wrapping back to 1 on reaching 127.
     * 
     * @return   The next id.
     */
    public static synchronized byte nextId()
    {
        // idCounter starts at 1, so the first id is 2. After 126 the counter reaches 127 and is
        // reset, giving 1, 2, and so on; 127 and 0 are never returned. Synchronized because the
        // static increment is not atomic.
        MdpState.idCounter++;
        
        if (MdpState.idCounter == 127)
        {
            MdpState.idCounter = 1;
        }
        
        return MdpState.idCounter;
    }     
    
    
    /**
     * Returns the routing table.
     * 
     * @return  The routing table.
     */
    public static Hashtable getRoutingTable()
    {
        return routingTable;
    }
    
    
    /**
     * Get the running service.
     * 
     * @return      The service instance.
     */
    public static Service getService()
    {
        return MdpState.service;
    }
    
    
    /**
     * Returns <code>true</code> if the service is stopping.
     * 
     * @return      The layer stopping state.
     */
    public static boolean isLayerStopping()
    {
        // MdpLayer.start() sets this false and stop() sets it true.
        return layerStopping;
    }
    
    
    /**
     * Returns <code>true</code> if the service is configured for load testing.
     * 
     * @return      The load test state.
     */
    public static boolean isLoadTest()
    {
        return loadTest;
    }
    
    
    /**
     * Returns <code>true</code> if the service is configured for logging.
     * 
     * @return      The logging state.
     */
    public static boolean isLogging()
    {
        return logging;
    } 
    
    
    /**
     * Set the container hashtable for the threads responsible for listening
     * for data from higher layer services.
     * 
     * @param hlt   The container object.
     */
    public static void setHigherLayerThreads(Hashtable hlt)
    {
        higherLayerThreads = hlt;
    }
    
    
    /**
     * Set the container hashtable for the pipes to higher layer services.
     * 
     * @param hlp   The container object.
     */
    public static void setHigherLayerPipes(Hashtable hlp)
    {
        higherLayerPipes = hlp;
    }    
    
    
    
    /**
     * Sets the layer stopping state.
     * 
     * @param set    The new layer stopping state.
     */
    public static void setLayerStopping(boolean set)
    {
       MdpState.layerStopping = set;
    }
    
    
    /**
     * Sets the load test state.
     * 
     * @param set    The new load test state.
     */
    public static void setLoadTest(boolean set)
    {
       MdpState.loadTest = set;
    }
    
    
    /**
     * Sets the logging state.
     * 
     * @param set    The new logging state.
     */
    public static void setLogging(boolean set)
    {
       MdpState.logging = set;
    }
    
    
    /**
     * Set the container hashtable for the threads responsible for listening
     * for data from lower layer services.
     * 
     * @param hashtable   The container object.
     */
    public static void setLowerLayerThreads(Hashtable hashtable)
    {
        MdpState.lowerLayerThreads = hashtable;
    }
    
    
    /**
     * Set the container hashtable for the pipes to lower layer services.
     * 
     * @param hashtable   The container object.
     */
    public static void setLowerLayerPipes(Hashtable hashtable)
    {
        MdpState.lowerLayerPipes = hashtable;
    }
    
    
    /**
     * Set the datagram handler.
     * 
     * @param handler      The packet queue.
     */
    public static void setDatagramHandler(PacketQueue handler)
    {
        MdpState.datagramHandler = handler;
    }
    
    
    /**
     * Set the session table.
     * 
     * @param table      The sessions table.
     */
    public static void setSessionTable(Hashtable table)
    {
        MdpState.sessionTable = table;
    }
    
    
    /**
     * Sets the routing table.
     * 
     * @param table      The routing table.
     */
    public static void setRoutingTable(Hashtable table)
    {
        MdpState.routingTable = table;
    }
    
    
    /**
     * Sets the active service.
     * 
     * @param s   The active service.  
     */
    public static void setService(Service s)
    {
        MdpState.service = s;
    }
    
    
    /**
     * All state is static, so it is shared by every user of this class. MdpLayer points it at the
     * most recently constructed instance.
     */
    private static Service service;
    private static byte idCounter = 1;    
    /**
     * The pipe, thread, session and routing tables are null until MdpLayer.initialize() assigns
     * them.
     */
    private static Hashtable higherLayerPipes;
    private static Hashtable lowerLayerPipes;
    private static Hashtable higherLayerThreads;
    private static Hashtable lowerLayerThreads;
    private static Hashtable sessionTable;
    private static Hashtable routingTable;    
    /**
     * Assigned only through setDatagramHandler(); null until then.
     */
    private static PacketQueue datagramHandler;
    private static boolean logging;
    private static boolean layerStopping;
    private static boolean loadTest;
}
