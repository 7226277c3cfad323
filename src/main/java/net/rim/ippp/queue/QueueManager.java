/*
 * Keeps one PacketWindow per device id and pushes packets through it to the shared PacketSender.
 * enqueue finds or creates the window, drops the packet if the window already holds maxQueueSize
 * entries, then flushes. acknowledge maps a packet number to its device key through keysByAck,
 * frees the slot in that window and flushes it again. loadConfig must run before any other call,
 * as the constructor ensures, because it creates both maps and reads the window size.
 */
package net.rim.ippp.queue;

import java.io.IOException;
import java.util.HashMap;

import net.rim.ippp.service.gateway.im.yahoo.YahooSharedData;
import net.rim.ippp.logging4.LogKeys;
import net.rim.ippp.logging4.ProxyLog;
import net.rim.ippp.packet.DevicePacket;
import net.rim.ippp.threads.PacketSender;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * This class manages all outbound PacketWindow instances. Each device key has
 * one instance. This allows us to queue outbound packets even if there
 * isn't a connection to the server.
 * <p>
 * This class also limits the number of packets sent to the server based on the
 * acknowledgements received.
 * 
 */

public class QueueManager
{
    /**
     * The number of unacknowledged packets that can be outstanding per PacketWindow
     */
    private int windowSize;
    /**
     * Maps DevicePIN to a PacketWindow instance.
     */
    private HashMap queues;
    /**
     * Maps packet numbers to a device key.
     */
    private HashMap keysByAck;
    /**
     * Cap on pending plus in-flight packets per window; with 300 already held, the next packet is
     * logged as dropped instead of queued.
     */
    private static int maxQueueSize = 300;
    
    private PacketSender sender;
    
    /**
     * Constructs a new instance. Class members are all populated immediately.
     */
    public QueueManager()
    {
        loadConfig();
    }
    /**
     * Acknowledges that the server received a particular packet.
     */
    public void acknowledge( int number )
    {
		Integer outgoing = new Integer( number );
        // Numbers with no recorded device key are ignored; a found key is removed, so a repeated
        // acknowledgement does nothing.
        if (keysByAck.containsKey(outgoing))
        {
        	Object key = keysByAck.remove(outgoing);
        	
        	if(key != null)
        	{
        		PacketWindow window = (PacketWindow)queues.get(key);
        		if(window != null)
        		{
        			window.acknowledge(number);
	                // The freed slot is used at once to send more queued packets.
	                flushWindow(window);
        		}
        	}
        }
    }
    /**
     * Returns the map of device keys to PacketWindow instances.
     */
    public HashMap getQueues()
    {
        return queues;
    }
    /**
     * Loads the following settings from the configuration file:
     *  <table>
     *  <tr> <td><b>Key</b> <td><b>Description</b>
     *  <tr><td><b><i>IPPP.queue.flowcontrol.window.size</i></b><td>Sets the maximum
     *  number of unacknowledged packets.
     *  </table>
     */
    public void loadConfig()
    {
        queues = new HashMap();
        keysByAck = new HashMap();
        
        
        try
        {
            // Defaults to 5 when the property is absent. A non-numeric value, or any failure
            // reading the properties, gives -1, and like any value of zero or below this makes
            // every window hand out packets without tracking them.
            this.windowSize = Integer.parseInt(YahooSharedData.getProperties().getProperty("IPPP.queue.flowcontrol.window.size", "5"));
        }
        catch (Throwable  t)
        {
        	this.windowSize = -1; // no flow control
        }
        
        // The listener reference is taken once here and kept for every later flush.
        sender = YahooSharedData.getListener();
    }
    
    private void logQueueCreated(String sessionId)
    {
    	PaneLogAttribute logAttribute = new PaneLogAttribute();
        logAttribute.append( LogKeys.eventKey, LogKeys.createdQueue );
        logAttribute.append( LogKeys.devicePin, sessionId );
		
		ProxyLog.log( 4, logAttribute);

		logAttribute = null;
    }
    
    private void logDropped(DevicePacket packet)
    {
    	PaneLogAttribute logAttribute = new PaneLogAttribute();
    	
    	packet.fillLogAttribute(LogKeys.dropped, logAttribute,0);
		
		ProxyLog.log( 4, logAttribute);

		logAttribute = null;
    }
    
    private void logQueueRemoved(String sessionId)
    {
    	PaneLogAttribute logAttribute = new PaneLogAttribute();
        logAttribute.append( LogKeys.eventKey, LogKeys.removedSendQueue );		
        logAttribute.append( LogKeys.devicePin, sessionId );		
        logAttribute.append( LogKeys.queueSize, queues.size() );		

	    ProxyLog.log( 4, logAttribute);

		logAttribute = null;
    }

    /**
     * Empties the device's window but keeps it in the map, so later packets for that key reuse the
     * same window.
     */
    public void clearQueue(String key)
    {
    	if(key != null)
    	{
    		PacketWindow window = (PacketWindow)queues.get(key);
    		if(window != null)
    		{
    	        window.clear();

    			if(YahooSharedData.isSessionActive())
    			{
    				logQueueRemoved(key);
    			}
    		}
    	}
    }
    
    

    /**
     * Enqueues the given packet for sending to the server.
     */
    public void enqueue( DevicePacket packet )
    {
		DevicePacket rc[] = null;
		PacketWindow queue = null;
		long lastActivity = 0;
        if(packet != null)
        {
	        String deviceKey = packet.getDeviceId();
	        // Lookup, creation and the size check run under the map lock, so two threads cannot
	        // create separate windows for one device.
	        synchronized( queues )
	        {            
	            if(!queues.containsKey( deviceKey ))
	            {
	            	if(YahooSharedData.isSessionActive())
	            	{
	            		logQueueCreated(deviceKey);
	            	}
	            	
	                queue = new PacketWindow(windowSize);
	                queues.put( deviceKey, queue );
	            }
	            else
	            {
	                queue = (PacketWindow)queues.get( deviceKey );
	            }
	            
		        if(queue != null)
		        {
					 if (queue.size() < maxQueueSize)
				     {
				         queue.enqueue( packet );
				     }
				     else
				     {
				     	logDropped(packet);
				     }
		        }
	        }
	        
	        // Flushed outside the map lock; a dropped packet still triggers a flush of what is
	        // already queued.
	        if(queue != null)
	            flushWindow(queue);
        }
    }

    /**
     * Sends every packet that dequeue releases, skipping null slots; an IOException from the
     * sender is logged and ends this batch.
     */
    private void flushWindow( PacketWindow queue )
    {
        try
        {
            DevicePacket packets[] = queue.dequeue();
            if(packets != null)
            {
                for( int j = 0; j < packets.length; j++ ) 
                {
                    if(packets[ j ] != null)
                    	sender.send( packets[ j ] );
                }
            }
        }
        catch( IOException exp )
        {
            ProxyLog.log(4, exp );
        }
    }
}
