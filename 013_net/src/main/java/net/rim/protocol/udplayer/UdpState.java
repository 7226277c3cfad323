package net.rim.protocol.udplayer;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Hashtable;

import net.rim.service.Service;

/** 
 * Container for UDP protocol state data.
 */
public class UdpState
{
	/** the socket */
    private static DatagramSocket socket;
    
    /** hashtable for all sessions */
    private static Hashtable sessions;
    
    /** hashtable for all connections */
    private static Hashtable connections;
    
    /** the address */
    private static InetAddress address;

    /** the port */
    private static int port;

    /** the service */
    private static Service service;
    
    /**
     * These times are only stored here; nothing in this class checks that endTime is not before
     * startTime.
     */
    private static long startTime;
    
    private static long endTime;
    
	/** active? */
    private static boolean active;
	
	/** activate debug mode */
	private static boolean debug;
	
    /** activate load testing */
    private static boolean loadTesting;
	
    /**
     * @return socket
     */
    public static DatagramSocket getSocket()
    {
        // Every field is static, so there is a single UDP state shared by all users of this class.
        // Getters return null, false or 0 until the matching setter has run.
        return socket;
    }

    /**
     * @return sessions
     */
    public static Hashtable getSessions()
    {
        // Returns the shared table itself, so changes made by a caller are seen by everyone. Each
        // Hashtable call is synchronized on its own, but a get followed by a put is not one atomic
        // step.
        return sessions;
    }

    /**
     * @return connections
     */
    public static Hashtable getConnections()
    {
        return connections;
    }

    /**
     * @return address
     */
    public static InetAddress getAddress()
    {
        return address;
    }

    /**
     * @return port
     */
    public static int getPort()
    {
        return port;
    }

    /**
     * @return service
     */
    public static Service getService()
    {
        return service;
    }

    /**
     * @return startTime
     */
    public static long getStartTime()
    {
        return startTime;
    }

    /**
     * @return endTime
     */
    public static long getEndTime()
    {
        return endTime;
    }

    /**
     * @return debug
     */
    public static boolean isDebug()
    {
        return debug;
    }

    /**
     * @return loadTesting
     */
    public static boolean isLoadTesting()
    {
        return loadTesting;
    }

    /**
     * @return active
     */
    public static boolean isActive()
    {
        return active;
    }

    /**
     * @param socket
     */
    public static void setSocket(DatagramSocket socket)
    {
        UdpState.socket = socket;
    }

    /**
     * @param sessions
     */
    public static void setSessions(Hashtable sessions)
    {
        // Replacing the table does not affect code still holding the previous one; it keeps using
        // the old entries.
        UdpState.sessions = sessions;
    }

    /**
     * @param connections
     */
    public static void setConnections(Hashtable connections)
    {
        UdpState.connections = connections;
    }

    /**
     * @param debug
     */
    public static void setDebug(boolean debug)
    {
        UdpState.debug = debug;
    }

    /**
     * @param loadTesting
     */
    public static void setLoadTesting(boolean loadTesting)
    {
        UdpState.loadTesting = loadTesting;
    }

    /**
     * @param active
     */
    public static void setActive(boolean active)
    {
        UdpState.active = active;
    }

    /**
     * @param address
     */
    public static void setAddress(InetAddress address)
    {
        UdpState.address = address;
    }

    /**
     * @param port
     */
    public static void setPort(int port)
    {
        // No range check is made; any int is stored as the port.
        UdpState.port = port;
    }

    /**
     * @param service
     */
    public static void setService(Service service)
    {
        UdpState.service = service;
    }

    /**
     * @param startTime
     */
    public static void setStartTime(long startTime)
    {
        UdpState.startTime = startTime;
    }

    /**
     * @param endTime
     */
    public static void setEndTime(long endTime)
    {
        UdpState.endTime = endTime;
    }

}
