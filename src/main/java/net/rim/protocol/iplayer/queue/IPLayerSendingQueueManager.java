package net.rim.protocol.iplayer.queue;

import java.io.IOException;
import java.util.HashMap;

import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.protocol.iplayer.logging.IPLayerLogConstants;
import net.rim.protocol.iplayer.logging.IPLayerLogger;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.protocol.iplayer.thread.DatagramPacketSender;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Each device has its own sending queue.Each of these queues have fixed number of packets in the air. The number of
 * these is determined from IPPP.queue.flowcontrol.window.size property.
 * <p>
 * When an ACK package comes in, this class receives a call to its ack(int) method. If this 'sequence number to be
 * acked' is in its hash-map, then the corresponding queue is notified, so that it removes this packet, and new packets
 * are sent from the device's queue into the air (into the asynchronous S2S socket of course).
 */

public class IPLayerSendingQueueManager {
    /**
     * Device queues keyed by the packet's device identification string. send() creates and fills
     * them while holding this map's lock.
     */
    private HashMap devicesQueues;

    /**
     * For implementing the flow control. All outgoing packets have an ID. On the return from BES, the ACK packet has
     * the ID of that outgoing packet that corresponds to the ACK packet. So, a packet ID, that is being sent, is
     * registered in this hashtable. When an ACK packet arrives from BES, the 'packet to be ACKed' is looked up in this
     * map.
     */
    private HashMap mappingPacketIDToDevice;

    /**
     * Given to every new DeviceQueue as its flow-control window. initialize() caps it at 5.
     */
    private int windowSize;

    private DatagramPacketSender datagramPacketSender;

    /**
     * Static, so it is shared by all instances and every initialize() overwrites it. A device
     * queue that already holds this many packets drops new ones.
     */
    private static int maxOutStandingPackets = 200;

    public IPLayerSendingQueueManager()
    {
        initialize();
    }

    /**
     * The sequence number is matched against the packet IDs registered in sendFromDeviceQueue().
     * Unknown IDs are ignored. A second ACK for the same ID finds nothing, because the first one
     * removed the entry.
     */
    public void ack( int aSequenceNumberToBeAcked )
    {
        Integer aKey = new Integer( aSequenceNumberToBeAcked );

        Object deviceThatSentThisPacket = null;
        synchronized( mappingPacketIDToDevice ) {
            deviceThatSentThisPacket = mappingPacketIDToDevice.remove( aKey );
        }
        // The value is the device identification string stored at send time. It is null for an
        // unknown ID or if the packet had none.
        if( deviceThatSentThisPacket != null ) {
            DeviceQueue aDeviceQueue;
            aDeviceQueue = (DeviceQueue) devicesQueues.get( deviceThatSentThisPacket );
            if( aDeviceQueue != null ) {
                aDeviceQueue.ack( aSequenceNumberToBeAcked );
                // the ACK frees room in the window, so send whatever
                // the queue now allows
                sendFromDeviceQueue( aDeviceQueue );
            }
        }
    }

    /**
     * Returns the live map, not a copy; changes made through it reach this manager.
     */
    public HashMap getDevicesQueues()
    {
        return devicesQueues;
    }

    /**
     * Resets the queues and reads the window size and the per-device queue limit from the properties.
     */
    public void initialize()
    {

        // New maps throw away every queued packet and every pending ACK registration. ACKs for
        // packets sent before this call are then ignored.
        devicesQueues = new HashMap();
        mappingPacketIDToDevice = new HashMap();

        try {
            windowSize = Integer.parseInt( IPLayerSharedData.getProperties().getProperty( "IPPP.queue.flowcontrol.window.size",
                                                                                          "5" ) );
            // Values above 5 are cut to 5; lower values are kept as given.
            if( windowSize > 5 ) {
                windowSize = 5;
            }
            maxOutStandingPackets = Integer.parseInt( IPLayerSharedData.getProperties().getProperty( "IPPP.queue.sending.max.size",
                                                                                                     "200" ) );
            // Anything over 500 falls back to 200, not to 500. For example, 600 gives 200, while
            // 500 stays 500.
            if( maxOutStandingPackets > 500 ) {
                // Let's not be too greedy
                maxOutStandingPackets = 200;
            }
            IPLayerLogger.log( 3,
                               IPLayerLogger.getResource( "SEND_QUEUE_LIMIT_PER_DEVICE" ) + maxOutStandingPackets );
        } catch( Throwable ex ) {
            // Any failure sets the window to 5, even a bad queue size after a good window size.
            // maxOutStandingPackets keeps its previous value, and the limit is not logged.
            windowSize = 5;
        }

        // The sender must already be in IPLayerSharedData. IPLayerProtocolMainThread sets it
        // before creating this manager.
        datagramPacketSender = IPLayerSharedData.getDatagramPacketSender();

    }

    private void logCreateQueue( String aDeviceIdentificationString )
    {
        PaneLogAttribute aPaneLogAttribute;
        aPaneLogAttribute = new PaneLogAttribute();
        aPaneLogAttribute.append( IPLayerLogConstants.Attribute_EVENT, IPLayerLogConstants.Value_CreatedQueue );

        if( aDeviceIdentificationString != null && aDeviceIdentificationString.length() > 0 ) {
            DeviceMappings deviceMappings;
            deviceMappings = DeviceMappings.getInstance();
            String pin;
            pin = deviceMappings.getPin( aDeviceIdentificationString, false );
            if( pin != null && pin.length() > 0 ) {
                aPaneLogAttribute.append( IPLayerLogConstants.Attribute_DEVICEPIN, pin );
            }
            String userId;
            userId = deviceMappings.getUserId( aDeviceIdentificationString, false );
            if( userId != null && userId.length() > 0 ) {
                aPaneLogAttribute.append( IPLayerLogConstants.Attribute_USERID, userId );
            }
            // The raw identification string is logged as the PIN only when both lookups returned
            // null. Empty results do not trigger this.
            if( pin == null && userId == null && aDeviceIdentificationString != null ) {
                aPaneLogAttribute.append( IPLayerLogConstants.Attribute_DEVICEPIN, aDeviceIdentificationString );
            }
        }

        IPLayerLogger.log( 4, aPaneLogAttribute );
        aPaneLogAttribute = null;
    }

    private void logQueueSize( String aDeviceIdentificationString, int aSize )
    {
        PaneLogAttribute aPaneLogAttribute;
        aPaneLogAttribute = new PaneLogAttribute();
        aPaneLogAttribute.append( IPLayerLogConstants.Attribute_EVENT, IPLayerLogConstants.Value_QueueSize );

        if( aDeviceIdentificationString != null && aDeviceIdentificationString.length() > 0 ) {
            DeviceMappings deviceMappings;
            deviceMappings = DeviceMappings.getInstance();
            String pin;
            pin = deviceMappings.getPin( aDeviceIdentificationString, false );
            if( pin != null && pin.length() > 0 ) {
                aPaneLogAttribute.append( IPLayerLogConstants.Attribute_DEVICEPIN, pin );
            }
            String userId;
            userId = deviceMappings.getUserId( aDeviceIdentificationString, false );
            if( userId != null && userId.length() > 0 ) {
                aPaneLogAttribute.append( IPLayerLogConstants.Attribute_USERID, userId );
            }
        }

        aPaneLogAttribute.append( IPLayerLogConstants.Attribute_SENDINGQUEUE, aSize );

        IPLayerLogger.log( 4, aPaneLogAttribute );
        aPaneLogAttribute = null;
    }

    private void logDropped( IPLayerPacket aPacket )
    {
        PaneLogAttribute aPaneLogAttribute;
        aPaneLogAttribute = new PaneLogAttribute();
        aPaneLogAttribute.append( IPLayerLogConstants.Attribute_EVENT, IPLayerLogConstants.Value_Dropped );

        aPacket.appendLogAttributes( aPaneLogAttribute );
        IPLayerLogger.log( 4, aPaneLogAttribute );
        aPaneLogAttribute = null;
    }

    private void logRemoveQueue( String aDeviceIdentificationString, int aConnectionID )
    {
        PaneLogAttribute aPaneLogAttribute;
        aPaneLogAttribute = new PaneLogAttribute();
        aPaneLogAttribute.append( IPLayerLogConstants.Attribute_EVENT, IPLayerLogConstants.Value_RemovedSendQueue );

        if( aDeviceIdentificationString != null && aDeviceIdentificationString.length() > 0 ) {
            DeviceMappings deviceMappings;
            deviceMappings = DeviceMappings.getInstance();
            String pin;
            pin = deviceMappings.getPin( aDeviceIdentificationString, false );
            if( pin != null && pin.length() > 0 ) {
                aPaneLogAttribute.append( IPLayerLogConstants.Attribute_DEVICEPIN, pin );
            }
            String userId;
            userId = deviceMappings.getUserId( aDeviceIdentificationString, false );
            if( userId != null && userId.length() > 0 ) {
                aPaneLogAttribute.append( IPLayerLogConstants.Attribute_USERID, userId );
            }
        }

        aPaneLogAttribute.append( IPLayerLogConstants.Attribute_CONNECTIONID, aConnectionID );
        // Logs the number of device queues, not packets. removeQueue() does not take the device's
        // queue out of the map.
        aPaneLogAttribute.append( IPLayerLogConstants.Attribute_QUEUESIZE, devicesQueues.size() );

        IPLayerLogger.log( 4, aPaneLogAttribute );
        aPaneLogAttribute = null;
    }

    /**
     * Unknown or null devices are ignored. The DeviceQueue stays in devicesQueues after its
     * connection's entries are removed.
     */
    public void removeQueue( String aDeviceIdentificationString, int aConnectionID )
    {
        if( aDeviceIdentificationString != null ) {
            DeviceQueue aDeviceQueue;
            aDeviceQueue = (DeviceQueue) devicesQueues.get( aDeviceIdentificationString );
            if( aDeviceQueue != null ) {
                aDeviceQueue.removeAll( aConnectionID );
                logRemoveQueue( aDeviceIdentificationString, aConnectionID );
            }
        }
    }

    /**
     * Puts the packet on its device's queue, creating the queue if needed, and sends what the flow-control window
     * allows. Packets beyond the per-device limit are dropped.
     */
    public void send( IPLayerPacket aPacket )
    {
        DeviceQueue aDeviceQueue = null;
        IPLayerReceivingQueueManager receivingQueueManager;

        long flowControlTimeout = 0;

        if( aPacket != null ) {
            String deviceId = aPacket.getDeviceIdentificationString();
            int connId = aPacket.getConnectionId();
            // Same "device:connection" key format that ListenForClientsPackets uses for receiving
            // queues. For example, device X with connection 7 gives "X:7".
            String queueID = deviceId + ":" + connId;
            receivingQueueManager = IPLayerSharedData.getReceivingQueueManager();
            flowControlTimeout = receivingQueueManager.getFlowControlTimeoutFor( queueID );
            // Zero or a negative timeout leaves the packet unchanged.
            if( flowControlTimeout > 0 ) {
                // the remote client needs to pause himself for
                // flowControlTimeout msecs
                aPacket.setFlowControlTimeout( flowControlTimeout );
            }

            // Lookup, creation and add happen under one lock, so two senders for the same device
            // cannot create two queues. The actual sending happens outside the lock.
            synchronized( devicesQueues ) {
                if( !devicesQueues.containsKey( deviceId ) ) {
                    logCreateQueue( deviceId );
                    aDeviceQueue = new DeviceQueue( windowSize );
                    devicesQueues.put( deviceId, aDeviceQueue );
                } else {
                    aDeviceQueue = (DeviceQueue) devicesQueues.get( deviceId );
                    // A packet with sequence number 0 on an existing queue triggers a log of that
                    // queue's current size.
                    if( aPacket != null && aPacket.getSequenceNumber() == 0 ) {
                        logQueueSize( deviceId, aDeviceQueue.size() );
                    }
                }
                if( aDeviceQueue != null ) {
                    // The limit check is a strict less-than. With the default of 200, the 201st
                    // queued packet is logged as dropped and not added.
                    if( aDeviceQueue.size() < maxOutStandingPackets ) {
                        aDeviceQueue.add( aPacket );
                    } else {
                        logDropped( aPacket );
                    }
                }
            }

            // Runs even when the packet was dropped, so a full queue still gets a chance to send.
            if( aDeviceQueue != null ) {
                // send what the window allows now; the rest goes out from ack()
                sendFromDeviceQueue( aDeviceQueue );
            }
        }
    }

    private void sendFromDeviceQueue( DeviceQueue aDeviceQueue )
    {

        {
            IPLayerPacket[] packetsBatchForSending = aDeviceQueue.get();
            if( packetsBatchForSending != null ) {
                for( int i = 0; i < packetsBatchForSending.length; i++ ) {
                    if( packetsBatchForSending[i] != null ) {
                        // register the packet id so that its ACK can be matched back to the device
                        synchronized( mappingPacketIDToDevice ) {
                            mappingPacketIDToDevice.put( new Integer( packetsBatchForSending[i].getID() ),
                                                         packetsBatchForSending[i].getDeviceIdentificationString() );
                        }
                        // The ID goes into the map before the write, so an ACK arriving right
                        // after the write finds it. If the write throws, that entry stays and the
                        // rest of the batch is still written.
                        try {
                            datagramPacketSender.send( packetsBatchForSending[i] );
                        } catch( IOException ex1 ) {
                            IPLayerLogger.logStackTraceOfThrowable( 4, ex1 );
                        }
                    }
                }
            }
        }
    }
}
