package net.rim.protocol.udplayer;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Hashtable;

import net.rim.service.Service;

/**
 * The <code>UdpState</code> class is responsible for keeping track of the 
 * <code> UdpLayer </code> internal states.
 */
public class UdpState
{
    /** The layer's listening socket. */
    private static DatagramSocket socket;
    
    /** 
     * All sender threads used by the layer, keyed by service name.
     */
    private static Hashtable senderThreads;

    /**
     * The pipes used to communicate with the layers that connect to this 
     * layer.
     */
    private static Hashtable pipes;

    /** The destination address for outgoing UDP Packets. */
    private static InetAddress remoteAddress;
    
    /** The remote destination port to send UDP Packets. */
    private static int remotePort;

    /** 
     * The service state.  If this is true, then this layer is shutting down 
     * and all threads should stop.
     */
    private static boolean layerStopping;
    
    /** In load test mode outgoing packets are only counted, not sent. */
    private static boolean loadTest;
    
    /** Logging mode */
    private static boolean logging;

    /** Service reference for this Layer */
    private static Service service;
    
    
    /**
     * Provides access to the socket.
     * @return the socket.
     */
    static public DatagramSocket getSocket()
    {
        // Null until UdpLayer.initialize has run.
        return socket;
    }
    
    /**
     * Provides access to the sender threads.
     * @return the senderThreads.
     */
    static public Hashtable getSenderThreads()
    {
        return senderThreads;
    }

    /**
     * Provides access to the stored pipes.
     * @return the pipes.
     */
    static public Hashtable getPipes()
    {
        return pipes;
    }

    /**
     * Provides access to the destination address.
     * @return the remoteAddress.
     */
    static public InetAddress getRemoteAddress()
    {
        return remoteAddress;
    }
    
    /**
     * Provides access to the destination port.
     * @return the remotePort.
     */
    static public int getRemotePort()
    {
        return remotePort;
    }
    
    /**
     * Gets the service object for this layer.
     * 
     * @return Service  reference to this layer.
     */
    static public Service getService()
    {
        return service;
    }
    
    /**
     * Bits per second, i.e. the configured Kbit/s times 1024. Zero disables the send delay.
     */
    static private long bandwidth;
    /**
     * Milliseconds. Half of it is added to each send delay. Zero disables the delay.
     */
    static private long rtt;
    
    /**
     * @return the bandwidth used to delay outgoing packets
     */
    static public long getBandwidth()
    {
        return bandwidth;
    }

    /**
     * @return the round trip time used to delay outgoing packets
     */
    static public long getRtt()
    {
        return rtt;
    }

    /**
     * @return the layer stopping state.
     */
    static public boolean isLayerStopping()
    {
        // Polled by ReceiverThread and SenderThread once per loop pass. A thread blocked in a read
        // only notices it after that read returns or throws.
        return layerStopping;
    }
    
    /**
     * @return load test mode
     */
    static public boolean isLoadTest()
    {
        return loadTest;
    }
    
    /**
     * @return the logging mode state
     */
    static public boolean isLogging()
    {
        return logging;
    }

    /**
     * @param datagramSocket the layer's socket
     */
    static public void setSocket(DatagramSocket datagramSocket)
    {
        // Shared by ReceiverThread for receiving and by UdpPacket.dispatch for sending.
        socket = datagramSocket;
    }

    /**
     * @param hashtable the sender threads
     */
    static public void setSenderThreads(Hashtable hashtable)
    {
        senderThreads = hashtable;
    }

    /**
     * @param hashtable the pipes
     */
    static public void setPipes(Hashtable hashtable)
    {
        // Keys are upstream service names, and values are ServicePipes.
        // SenderThread.initializeSender and ReceiverThread.initialize read this map.
        pipes = hashtable;
    }

    /**
     * Tell all threads to stop.
     * @param state stop threads?
     */
    static public void setLayerStopping(boolean state)
    {
        // UdpLayer.start sets this to false and UdpLayer.stop sets it to true.
        layerStopping = state;
    }
    
    /** 
     * Set the mode of our operation
     * @param newLoadTest new load test state
     */
    static public void setLoadTest( final boolean newLoadTest )
    {
        loadTest = newLoadTest;
    }
    
    /** 
     * Set the logging mode of this service
     * @param newLogging new logging state
     */
    static public void setLogging( final boolean newLogging )
    {
        logging = newLogging;
    }
    
    /**
     * @param inetAddress the destination address
     */
    static public void setRemoteAddress(InetAddress inetAddress)
    {
        remoteAddress = inetAddress;
    }

    /**
     * @param i the destination port
     */
    static public void setRemotePort(int i)
    {
        remotePort = i;
    }
    
    /**
     * Set the service object for this layer
     * 
     * @param a_service the service
     */
    static public void setService(Service a_service)
    {
        // All state is static, so every thread and packet in the class loader sees the last layer
        // registered here.
        service = a_service;
    }

    /**
     * @param l the bandwidth
     */
    public static void setBandwidth( long l )
    {
        bandwidth = l;
    }

    /**
     * @param l the round trip time
     */
    public static void setRtt( long l )
    {
        rtt = l;
    }
}
