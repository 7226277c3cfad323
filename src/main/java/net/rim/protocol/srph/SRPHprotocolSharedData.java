package net.rim.protocol.srph;

import java.util.Hashtable;
import java.util.Properties;

import net.rim.protocol.srph.queue.SRPHSendingQueueManager;
import net.rim.protocol.srph.thread.DatagramPacketSender;
import net.rim.protocol.srph.thread.SendToClientThread;

/**
 * Class containing various shared resources used and initialized by the SRPH
 * protocol layer.
 */
public class SRPHprotocolSharedData
{
    //    Reference to the protocol layer implementation class.
    private static SRPHprotocol _protocol;

    //    Whether the layer is stopping or not.
    private static boolean layerStopping;

    //    Whether the layer is logging action or not.
    private static boolean loggingOn;

    //    Configuration paramaters for this protocol layer.
    private static Properties properties;

    //    Datagram synchronizer and sender.
    private static DatagramPacketSender datagramPacketSender;

    //    Management of communications and synchronization with thread
    //    SendToClientThread. 
    private static Hashtable sendToClientThreads;

    //    The flow control sending queue manager
    private static SRPHSendingQueueManager sendingQueueManager;
    
    /**
     * Created at class load so threads can be added, looked up and removed before any setter here
     * has run.
     */
    static
    {
        sendToClientThreads = new Hashtable();
    }
    
    /**
     * Set the SRPHprotocol layer reference.
     * 
     * @param protocol Reference to the protocol layer.
     */
    public static void setProtocol(SRPHprotocol protocol)
    {
        _protocol = protocol;
    }

    /**
     * @return Returns the communication protocol layer proxy.
     */
    public static SRPHprotocol getProtocol()
    {
        return _protocol;
    }

    public static boolean isLayerStopping()
    {
        return layerStopping;
    }

    public static boolean isLoggingOn()
    {
        return loggingOn;
    }

    public static void setLayerStopping(boolean layerStopping)
    {
        SRPHprotocolSharedData.layerStopping = layerStopping;
    }

    public static void setLoggingOn(boolean loggingOn)
    {
        SRPHprotocolSharedData.loggingOn = loggingOn;
    }

    /**
     * @return Returns the properties.
     */
    public static Properties getProperties()
    {
        return properties;
    }

    /**
     * @param properties The properties to set.
     */
    public static void setProperties(Properties properties)
    {
        // SRPHSendingQueueManager reads its window size from these when it is constructed, so set
        // them first. With null here the manager falls back to a window of -1.
        SRPHprotocolSharedData.properties = properties;
    }    

    /**
	 * @return Returns the datagramPacketSender.
	 */
	public static DatagramPacketSender getDatagramPacketSender(
	) {
		return datagramPacketSender;
	}
	
    /**
	 * @param datagramPacketSender The datagramPacketSender to set.
	 */
	public static synchronized void setDatagramPacketSender(
			DatagramPacketSender datagramPacketSender) {
		// SRPHSendingQueueManager copies this reference once in initialize(), so a sender set
		// later does not reach a manager that already exists.
		SRPHprotocolSharedData.datagramPacketSender = datagramPacketSender;
	}

	/**
     *     Add the specified thread to a list so that other threads may
     *     communicate with it.
     * 
     *     @param name The thread name.
	 *     @param sendToClientThread The thread.
     */
    public static void addSendToClientThread(String name, SendToClientThread sendToClientThread)
    {
    	// Hashtable rejects a null name or thread with NullPointerException. A second add under
    	// the same name replaces the first thread.
    	sendToClientThreads.put(name,sendToClientThread);
    }
    
    public static SendToClientThread getSendToClientThread(String name)
    {
    	// Returns null when no thread is registered under the name.
    	return (SendToClientThread) sendToClientThreads.get(name);
    }
    
    public static void removeSendToClientThread(String name)
    {
        sendToClientThreads.remove(name);
    }

	/**
	 * @return Returns the sendingQueueManager.
	 */
	public static SRPHSendingQueueManager getSendingQueueManager(
	) {
		return sendingQueueManager;
	}

	/**
	 * @param manager The sendingQueueManager to set.
	 */
	public static void setSendingQueueManager(
			SRPHSendingQueueManager manager) {
		sendingQueueManager = manager;
	}
    
}
