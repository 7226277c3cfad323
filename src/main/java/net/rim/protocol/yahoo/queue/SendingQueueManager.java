/*
 * Routes outgoing packets into one flow-control DeviceQueue per device and releases them to the
 * shared datagram sender only as fast as each queue's window allows. send looks up or creates the
 * queue for the packet's device identification string and adds the packet unless the queue is
 * already at the cap. It then sends whatever that queue's get hands back. Each sent packet id is
 * recorded against its device, so that ack, driven by delivery-status notifications, can find the
 * queue, free the slot and push the device's next packets. initialize must run before send or ack,
 * because it creates both maps and reads the window size.
 */
package net.rim.protocol.yahoo.queue;

import java.io.IOException;
import java.util.HashMap;

import net.rim.ippp.service.gateway.im.yahoo.YahooSharedData;
import net.rim.protocol.yahoo.logging.YahooLogConstants;
import net.rim.protocol.yahoo.logging.YahooLogger;
import net.rim.protocol.yahoo.packet.YahooPacket;
import net.rim.protocol.yahoo.thread.DatagramPacketSender;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

public class SendingQueueManager
{
    /**
     * Maps a packet id (as Integer) to its device identification string. Entries are added in
     * sendFromDeviceQueue and removed one per ack.
     */
    private HashMap mappingPacketIDToDevice;
    /**
     * Maps each device identification string to its DeviceQueue. Queues are created on the first
     * send for a device, and removeQueue only empties them.
     */
    private HashMap devicesQueues;
    /**
     * Window handed to every new DeviceQueue. It is -1 when the property cannot be read or parsed,
     * and DeviceQueue treats that as no window: one packet per get and no ack tracking.
     */
    private int windowSize;
    private DatagramPacketSender datagramPacketSender;
    /**
     * Per-device cap on queued plus pending-ack packets. A send that finds a queue already at 300
     * logs the packet as dropped and does not add it.
     */
    private static int maxOutStandingPackets = 300;

    public SendingQueueManager()
    {
        super();
        initialize();
    }

    public void ack(int id)
    {
        // An id with no mapping (never sent here, or already acked) is ignored. remove both
        // returns and clears the entry, so a repeated status for the same id does nothing.
        Integer PID = new Integer(id);
        if (mappingPacketIDToDevice.containsKey(PID))
        {
            Object deviceID = mappingPacketIDToDevice.remove(PID);
            if (deviceID != null)
            {
                DeviceQueue deviceQueue = (DeviceQueue) devicesQueues.get(deviceID);
                if (deviceQueue != null)
                {
                    deviceQueue.ack(id);
                    // The ack freed a window slot, so the device's next queued packets go out now
                    // instead of waiting for another send.
                    sendFromDeviceQueue(deviceQueue);
                }
            }
        }
    }

    /**
     * Returns the manager's own map, not a copy, so callers see and change the live queues.
     */
    public HashMap getDevicesQueues()
    {
        return devicesQueues;
    }

    public void initialize()
    {
        devicesQueues = new HashMap();
        mappingPacketIDToDevice = new HashMap();
        try
        {
            // Uses a window of 5 when the property is absent. A value such as "abc" throws, and
            // the catch below leaves -1.
            windowSize = Integer.parseInt(YahooSharedData.getProperties().getProperty(
                    "IPPP.queue.flowcontrol.window.size", "5"));
        }
        catch (Throwable t)
        {
            windowSize = -1;
        }
        datagramPacketSender = YahooSharedData.getDatagramPacketSender();
    }

    private void logCreateQueue(String devachID)
    {
        PaneLogAttribute attribute = null;
        attribute = new PaneLogAttribute();
        attribute.append(YahooLogConstants.Attribute_EVENT, YahooLogConstants.Value_CreatedQueue);
        attribute.append(YahooLogConstants.Attribute_DEVICEPIN, devachID);
        YahooLogger.log(LogService.LEVEL_DEBUG, attribute);
        attribute = null;
    }

    private void logDropped(YahooPacket packet)
    {
        PaneLogAttribute attribute = null;
        attribute = new PaneLogAttribute();
        packet.appendLogAttributes(
                YahooLogConstants.Value_Dropped, 
                attribute, 
                0);
        YahooLogger.log(LogService.LEVEL_DEBUG, attribute);
        attribute = null;
    }

    private void logRemoveQueue(String devachID)
    {
        PaneLogAttribute attribute = null;
        attribute = new PaneLogAttribute();
        attribute.append(YahooLogConstants.Attribute_EVENT, YahooLogConstants.Value_RemovedSendQueue);
        attribute.append(YahooLogConstants.Attribute_DEVICEPIN, devachID);
        attribute.append(YahooLogConstants.Attribute_QUEUESIZE, devicesQueues.size());
        YahooLogger.log(LogService.LEVEL_DEBUG, attribute);
        attribute = null;
    }

    public void removeQueue(String devachID)
    {
        if (devachID != null)
        {
            DeviceQueue deviceQueue = (DeviceQueue) devicesQueues.get(devachID);
            if (deviceQueue != null)
            {
                // The queue is emptied of queued and pending packets but stays in devicesQueues,
                // so a later send for the same device reuses it.
                deviceQueue.removeAll();
                if (YahooSharedData.isLoggingOn())
                {
                    logRemoveQueue(devachID);
                }
            }
        }
    }

    /**
    * Send a packet <p>
    * Basic algorithm: 
    * <ol>
    * <li>Find device queue for this packet</li>
    * <li>Place packet on the queue (using lock)</li>
    * <li>Send some packet from queue </li>
    * </ol>
    */
    public void send(YahooPacket packet)
    {
        Object devachID = null;
        long lastseen = 0;
        if (packet != null)
        {
            devachID = packet.getDeviceIdentificationString();
            DeviceQueue deviceQueue = null;
            // Lookup-or-create and add run under one lock on devicesQueues, so two concurrent
            // sends for a new device cannot create two queues.
            synchronized (devicesQueues)
            {
                if (!devicesQueues.containsKey(devachID))
                {
                    if (YahooSharedData.isLoggingOn())
                    {
                        logCreateQueue((String) devachID);
                    }
                    deviceQueue = new DeviceQueue(windowSize);
                    devicesQueues.put(devachID, deviceQueue);
                }
                else
                {
                    deviceQueue = (DeviceQueue) devicesQueues.get(devachID);
                }
                if (deviceQueue != null)
                {
                    // size counts queued and pending packets together. With 295 queued and 5
                    // awaiting acks, the next packet is dropped.
                    if (deviceQueue.size() < maxOutStandingPackets)
                    {
                        deviceQueue.add(packet);
                    }
                    else
                    {
                        logDropped(packet);
                    }
                }
            }
            // send what the device queue allows
            if (deviceQueue != null)
            {
                // Sending happens outside the devicesQueues lock. When the window is full, get
                // returns null and the packet waits for an ack to release it.
                sendFromDeviceQueue(deviceQueue);
            }
            deviceQueue = null;
        }
    }

    private void sendFromDeviceQueue(DeviceQueue deviceQueue)
    {
        {
            //if there is no pending packet and we can send some
            YahooPacket[] packets = deviceQueue.get();
            // null means the queue was empty, or every window slot is still awaiting an ack.
            if (packets != null)
            {
                //send a packet
                for (int i = 0; i < packets.length; i++)
                {
                    if (packets[i] != null)
                    {
                        // registered before the send, so that its ack finds the device queue
                        mappingPacketIDToDevice.put(new Integer(packets[i].getId()), packets[i].getDeviceIdentificationString());
                        try
                        {
                            // An IOException is only logged. The id stays in the mapping and in
                            // the queue's pending set until a status arrives for it.
                            datagramPacketSender.send(packets[i]);
                        }
                        catch (IOException ioe)
                        {
                            YahooLogger.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, ioe);
                        }
                    }
                }
            }
            packets = null;
        }
    }
}
