package net.rim.protocol.srph.queue;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;

import net.rim.protocol.gme.implementation.parsing.GmeMessage;
import net.rim.protocol.srp.command.StatusCommand;
import net.rim.protocol.srp.packet.SrpPacket;
import net.rim.protocol.srp.packet.element.IntegerElement;
import net.rim.protocol.srph.SRPHprotocolSharedData;
import net.rim.protocol.srph.logging.SRPHLogConstants;
import net.rim.protocol.srph.logging.SRPHLogger;
import net.rim.protocol.srph.thread.DatagramPacketSender;
import net.rim.protocol.srph.thread.SendToClientThread;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

/**
 * Keeps one DeviceQueue per destination and maps each sent TID to "source:destination" so
 * acks can be routed.
 */
public class SRPHSendingQueueManager
{

    /** Holds all the device queues for each device separate. */
    private HashMap devicesQueues; 
    
    /** Maps each transaction ID to "source:destination" for ACKs.*/
    private Hashtable mappingPacketIDToDevice;

    /** Flow control window size of the device queues, read from the
     * properties; -1 if it cannot be read. */
    private int windowSize;

    /** Datagram synchronizer and sender. */
	private DatagramPacketSender datagramPacketSender; 
	
	/** Maximum number of packets held in a device queue. */
	private static int maxOutStandingPackets = 300;

    /**
     * Default constructor.
     */
	public SRPHSendingQueueManager()
	{
	    // Reads SRPHprotocolSharedData here, so its properties and datagram sender must be set
	    // before construction.
	    initialize();
	}

    /**
     * Acknowledge the reception of a packet.
     * 
     *     @param tID The TID of the packet successfully transfered.
     *     @param status The status to report to the client.
     */
    public void ack(int tID, int status)
    {
        Integer TID = new Integer(tID);

        // An unknown TID is ignored and no status is sent.
        if (mappingPacketIDToDevice.containsKey(TID))
        {
            String concatenatedPIN;
            
            // Removing the entry makes a repeated ack for the same TID do nothing.
            concatenatedPIN = (String) mappingPacketIDToDevice.remove(TID);
            
            if (concatenatedPIN != null)
            {
                String deviceIdentifier;
                String destination;
                int firstColon;

                // Splits at the first colon: "123:a:b" gives "123" and "a:b".
                firstColon = concatenatedPIN.indexOf(':');

                destination       = concatenatedPIN.substring(0, firstColon);
                deviceIdentifier  = concatenatedPIN.substring(firstColon + 1);

            	//  Update the queue.
                DeviceQueue deviceQueue;
                
            	synchronized (devicesQueues)
            	{
            	    deviceQueue = (DeviceQueue) devicesQueues.get(deviceIdentifier);
            	}

            	if (deviceQueue != null)
            	{	
                   	// An ack frees a window slot, so queued packets are sent right away.
                   	deviceQueue.ack(tID);
                    
                   	// See if there are any other packets in the queue wating
                   	// for our approval before sending them. 
                	sendFromDeviceQueue(deviceQueue);
            	}

                {
                    SendToClientThread sendToClientThread;
                    
                    sendToClientThread =     
                        SRPHprotocolSharedData.getSendToClientThread(destination);

                    // With no thread registered under that name, the status is not delivered.
                    if (sendToClientThread != null)
                    {
                        SrpPacket packet;
                        
                        //  Create the SRPstatus command, and send it to the
                        //      client.
                        packet = new SrpPacket();

                        // Field order is version 1, STATUS command, TID, then status.
                        packet.setVersion((byte)1);
                    
                        packet.setCommand(StatusCommand.getInstance());

                        packet.addElement(
                            new IntegerElement(tID));

                        packet.addElement(
                            new IntegerElement(status));

                        sendToClientThread.send(packet);
                        
                    }
                }
            }
        }
    }

	/**
	 * @return Returns the devicesQueues.
	 */
	public HashMap getDevicesQueues() 
	{
		return this.devicesQueues;
	}

	/**
	 * Initialize instance variables.
	 */
    public void initialize()
    {
       devicesQueues          = new HashMap();
       mappingPacketIDToDevice = new Hashtable();

       try
       {
           // Defaults to "5" when the property is absent. Missing properties or a non-numeric
           // value give -1, which DeviceQueue treats as no window.
           windowSize = Integer.parseInt(SRPHprotocolSharedData.getProperties()
               .getProperty("SRPH.queue.flowcontrol.window.size", "5"));
       }
       catch (Throwable t)
       {
           windowSize = -1;
       }

       // Captured once. A null sender makes sendFromDeviceQueue throw NullPointerException, which
       // its IOException catch does not handle.
       datagramPacketSender = SRPHprotocolSharedData.getDatagramPacketSender();
    }
        
    private void logCreateQueue(String deviceIdentifier)
    {
        PaneLogAttribute msg = new PaneLogAttribute();

        msg.append(SRPHLogConstants.Attribute_EVENT, SRPHLogConstants.Value_CreatedQueue);
        msg.append(SRPHLogConstants.Attribute_DEVICEPIN, deviceIdentifier);

        SRPHLogger.log(LogService.LEVEL_DEBUG, msg);

        msg = null;
    }
       
    private void logDropped(GmeMessage packetToDrop)
    {
        PaneLogAttribute msg = new PaneLogAttribute();

    	msg.append(SRPHLogConstants.Attribute_EVENT, SRPHLogConstants.Value_Dropped);

        SRPHLogger.log(LogService.LEVEL_DEBUG, msg);

        msg = null;
    }

    /**
     * Send the selected packet, and schedule some tasks.
     * 
     *     @param payloadToSend The actual packet to send, in a ready for sending format.
     *     @param packetToSend The actual packet to send.
     */
	public void send(byte[] payloadToSend, GmeMessage packetToSend)
	{
		DeviceQueue deviceQueue = null;
	
		if (packetToSend != null)
		{
		    String destination;
		    
			destination = new String(packetToSend.get_destination());
			
			if (destination != null)
			{
			  synchronized (devicesQueues)
			  {
			    if (!devicesQueues.containsKey(destination))
                {
                    if (SRPHprotocolSharedData.isLoggingOn())
                    {
                        logCreateQueue(destination);
                    }

    			// Every new queue gets the window size read in initialize().
    			deviceQueue = new DeviceQueue(windowSize);

					devicesQueues.put(destination, deviceQueue);
				}
				else
                {
					deviceQueue = (DeviceQueue) devicesQueues.get(destination);
                }
			  }
			}

			if (deviceQueue != null)
            {
        		// The cap of 300 counts waiting plus unacknowledged packets. At the cap the packet
        		// is only logged as dropped, and no status goes to the client.
        		if (deviceQueue.size() < maxOutStandingPackets)
       			{
					deviceQueue.add(packetToSend);
				}
				else
				{
					logDropped(packetToSend);
				}
				
				// Runs even after a drop, sending whatever the window now allows.
				sendFromDeviceQueue(deviceQueue);
			}
		}
	}

    private void sendFromDeviceQueue(DeviceQueue deviceQueue) 
	{
		GmeMessage[] packetsToSend = null;
		int i = 0;
		try
		{
		     // Get the ready packets.
		    packetsToSend = deviceQueue.get(); 

			if (packetsToSend != null)
			{
				for (i = 0; i < packetsToSend.length; i++)
                {
                    if (packetsToSend[i] != null)
                    {
    		            // The mapping is stored before sending, so an ack arriving quickly finds
    		            // it.
    		            mappingPacketIDToDevice.put(
                            new Integer(packetsToSend[i].get_transactionIdentifier()),
                            new String(packetsToSend[i].get_source()) + ':' + 
                            new String(packetsToSend[i].get_destination()));
    					datagramPacketSender.send(packetsToSend[i]);
    				}
    			}
    		}
		}
		catch (IOException ioException)
		{
		    // An IOException ends the loop. The remaining packets of this batch have already left
		    // the queue and are not sent; their window slots and ack mappings are released and each
		    // is logged as dropped.
		    SRPHLogger.logStackTraceOfThrowable(
		        LogService.LEVEL_ERROR,
		        ioException);
		    for (int j = i; packetsToSend != null && j < packetsToSend.length; j++)
		    {
		        if (packetsToSend[j] == null)
		        {
		            continue;
		        }
		        mappingPacketIDToDevice.remove(new Integer(packetsToSend[j].get_transactionIdentifier()));
		        deviceQueue.ack(packetsToSend[j].get_transactionIdentifier());
		        logDropped(packetsToSend[j]);
		    }
		}
	}

}
