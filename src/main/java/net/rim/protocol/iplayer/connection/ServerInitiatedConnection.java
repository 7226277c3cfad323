package net.rim.protocol.iplayer.connection;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.protocol.iplayer.logging.IPLayerLogger;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.protocol.iplayer.push.ConnectionStatusListener;
import net.rim.protocol.iplayer.push.PushDeviceException;
import net.rim.protocol.iplayer.push.PushSender;
import net.rim.protocol.iplayer.queue.DeviceQueue;
import net.rim.protocol.iplayer.queue.IPLayerSendingQueueManager;
import net.rim.web.server.service.push.exception.GroupPushException;

/**
 * Push connection from the server to one or more devices. In single mode there is one device. In
 * group mode many devices share one push id, which gets one outcome. In multiple mode each device
 * has its own push id and outcome. Counts held in PushSender are given back as devices finish, and
 * disconnect returns whatever is left.
 */
public class ServerInitiatedConnection extends DeviceInitiatedConnection
{
    /** Listens for push connections being delivered */
    private ConnectionStatusListener listener = null;
    /** This connection's associated push ID */
    private String pushId;
    /** The overall number of packets to be ACK'd */
    private int outstandingPacketsCount = 0;
    /** When a device sends the last packet, this reflects
     * the remaining number of devices for which connections are active
     */
    private int deviceSentCount = 1;
    /** The overall number of connections using this ServerInitiatedConnection
     * This number is updated as packets are sent for it to reflect what the
     * counter in PushSender should be over all of the devices.
     */
    private int pushConnectionCount = 1;
    /** Indicates whether all packets for this push have been sent */
    private boolean allPacketsSent = false;
    /** True if this session should be closed by the device after 
     * confirmReceived() is called. False if it should be closed when the last ACK is received
     * from the device and decremented on each ACK.
     */
    private boolean deviceDisconnects = false;
    /** Indicates whether the device has confirmed sending the packet and disconnected */
    private boolean confirmed = false;
    /** Error code received from the device, if any */
    private String deviceErrorCode = null;
    /** An error status returned by the network for any of the packets belonging to this push */
    private String packetErrorStatus = null;
    /** The time before this packet is attempted to be sent */
    private long deliverBeforeTime = 0L;
    /** Determines whether a delay was specified or the default timeout is being used */
    private boolean usingDefaultTimeout = false;
    /** Determines whether the push has been cancelled */
    private boolean cancelled = false;
    
    private boolean usePushBack = false;
    
    /** Transfers to multiple devices */
    boolean multipleDeviceConnection = false;
    /**
     * Set when initialized with a list of more than one device.
     */
    boolean groupDestConnection = false;
    /**
     * Cleared by any device error or packet error, and read once when the last group device
     * settles.
     */
    boolean groupSuccess = true;
    /**
     * Devices still awaiting an outcome. Entries are removed as each device confirms, fails or is
     * cancelled, so an empty map means every device has settled.
     */
    private Map<String, String> deviceIdsToPushIds;
    /**
     * Network tag to device id. Created only in group and multiple modes.
     */
    private HashMap<Object, String> tagsToDeviceIds;
    /**
     * Per device, the tags not yet acked or failed.
     */
    private HashMap<String, Integer> deviceOutstandingTagCounts;
    /**
     * Per device, the packets queued but not yet reported complete. A key is removed once that
     * device has finished or been dropped.
     */
    private HashMap<String, Integer> deviceSentTagCounts;
    /**
     * Devices with at least one acked packet. Single mode stores "" as a marker. Any entry blocks
     * cancel.
     */
    private HashSet<String> packetAcked;
    


    /**
     * The default constructor.
     */
    public ServerInitiatedConnection()
    {
    }

    /**
     * @param deviceIdentificationString
     */
    public ServerInitiatedConnection( String deviceIdentificationString ) 
    {
        super( deviceIdentificationString );
    }

    /**
     * 
     * @param connectionId
     * @param deviceIds
     */
    public void initialize( int connectionId, List<String> deviceIds )
    {
        // A null list initializes nothing. One entry takes the single-device path, and more than
        // one makes a group.
        if(deviceIds != null) {
            if(deviceIds.size() == 1) {
                initialize(connectionId, deviceIds.get(0));
            }
            else {
                groupDestConnection = true;
                deviceIdsToPushIds = new HashMap<String, String>(deviceIds.size());
                for(String deviceId : deviceIds) {
                    // Copies the current pushId, so setPushId must be called first. A null value
                    // here makes confirmReceived and setPacketErrorStatus skip reporting for that
                    // device.
                    deviceIdsToPushIds.put(deviceId, pushId);
                }
                this.deviceIdentificationString = "GROUP";
                init(connectionId);
            }
            // Runs after the mode flag is set, because serverInit sizes its counters from it.
            serverInit();
        }
    }
    
    
    /**
     * Passes the map of deviceIds and pushIds to initialize 
     * @param connectionId
     * @param deviceIdsToPushIds
     */
    public void initialize( int connectionId, HashMap<String, String> deviceIdsToPushIds )
    {
        // A null map initializes nothing. The caller's map is kept and emptied as devices settle.
        if(deviceIdsToPushIds == null) return;
        multipleDeviceConnection = true;
        this.deviceIdsToPushIds = deviceIdsToPushIds;
        deviceIdentificationString = "MULTI";
        serverInit();
        init(connectionId);
    }
    
    /**
     * Example: with three devices in multiple mode, deviceSentCount and pushConnectionCount both
     * become 3. In group mode pushConnectionCount stays 1, because the group holds a single
     * PushSender count.
     */
    private void serverInit() {      
        //Initialize the necessary data structures of tags
        if(multipleDeviceConnection  || groupDestConnection) {
            tagsToDeviceIds = new HashMap<Object, String>();
            deviceSentCount = deviceIdsToPushIds.size();
            deviceOutstandingTagCounts = new HashMap<String, Integer>(deviceSentCount);
        }
        
        if(multipleDeviceConnection) {
            pushConnectionCount = deviceSentCount;
        }
        
        packetAcked = new HashSet<String>(deviceSentCount);
        deviceSentTagCounts = new HashMap<String, Integer>(deviceSentCount);
        if(deviceIdsToPushIds != null) {
            for (String deviceId : deviceIdsToPushIds.keySet()) {
                deviceSentTagCounts.put(deviceId, 0);
            }            
        }
        else {
            // Single mode keys the counter by the initialized device string, which
            // packetSendComplete matches against each packet's device string.
            deviceSentTagCounts.put(deviceIdentificationString, 0);
        }
    }
        
    /**
     * @see net.rim.protocol.iplayer.connection.Connection#getConnectionHandlerCategory()
     */
    public String getConnectionHandlerCategory()
    {
        return "server";
    }

    /**
     * Push connections perform no local host check.
     * @throws SecurityException
     */
    protected void checkLocalHost() throws SecurityException
    {
        
    }
    
    /**
     * Bypasses the last step of having the device authorize the connection.
     */
    public void defaultAuthorizeUser() throws SecurityException {}
        
    /**
     * Disconnect the connection, i.e. close the socket and input and output streams.
     */
    public synchronized void disconnect() throws IOException
    {
        // Tags are dropped, devices still pending get an error, and then each PushSender count
        // still held is returned.
        if(tagsToDeviceIds != null) {
            tagsToDeviceIds.clear();
            tagsToDeviceIds = null;
        }
        deviceOutstandingTagCounts = null;
        
        if(deviceIdsToPushIds != null) {
            if (!deviceIdsToPushIds.isEmpty()) {
                // Group mode reports one error under the shared push id. Multiple mode reports one
                // error per pending device.
                processError(new Exception(IPLayerLogger.getResource("PUSH_PACKET_ERROR")));
            }
            deviceIdsToPushIds = null;
        }
        
        // One decrement per count still held. The post-decrement leaves the field at -1.
        while(pushConnectionCount-- > 0) {
            PushSender.decrementPushConnectionCount();
        }
        
        if(deviceSentTagCounts != null) {
            deviceSentTagCounts.clear();
            deviceSentTagCounts = null;
        }
        
        // packetAcked is created only by serverInit, so it may still be null here.
        if(packetAcked != null) {
            packetAcked.clear();
            packetAcked = null;
        }
        
        // Push accounting completes before the base connection closes.
        super.disconnect();              
    }

    /**
     * Sets the listener that status callbacks are sent to.
     */
    public void setListener(ConnectionStatusListener listener)
    {
        this.listener = listener;
    }

    /**
     * @return the listener for this push.
     */
    public ConnectionStatusListener getListener()
    {
        return this.listener;
    }

    /**
     * @param pushID The pushID to set.
     */
    public void setPushId(String pushID)
    {
        this.pushId = pushID;
    }

    /**
     * @return Returns the pushID.
     */
    public String getPushId()
    {
        return this.pushId;
    }
    
    /**
     * @param value If the device disconnects
     */
    public void setDeviceDisconnects(boolean value)
    {
        this.deviceDisconnects = value;
    }

    /**
     * @return if the device disconnects
     */
    public boolean getDeviceDisconnects()
    {
        return deviceDisconnects;        
    }
    
    /**
     * Called by a session object when the device confirms receiving the packet and disconnects
     */
    public synchronized void confirmReceived(String deviceId, String deviceErrorCode) 
    {
        // Single mode only marks the connection confirmed. Otherwise only the first confirm per
        // device reports, since later removals return null. Group mode reports only once the map
        // is empty.
        this.deviceErrorCode = deviceErrorCode;
        if(!multipleDeviceConnection && !groupDestConnection)
        {
            setConfirmed();
        }
        else {
            String devicePushId = deviceIdsToPushIds.remove(deviceId);
            if(devicePushId != null) {
                if(deviceErrorCode != null) {
                    IPLayerLogger.log(5,
                            "connection " + getConnectionId() + " aborted by device " +
                            deviceId + " with code " + this.deviceErrorCode);
                    PushDeviceException cause = new PushDeviceException(IPLayerLogger.getResource("PUSH_ABORTED_BY_DEVICE"), deviceErrorCode);
                    if(!groupDestConnection) {
                        processError(cause, devicePushId, deviceId); 
                    }
                    else {
                        groupSuccess = false;
                        processGroupStatus();
                    }
                }
                else {
                    IPLayerLogger.log(5,
                            "connection " + getConnectionId() + " acknowledged for device " + deviceId);
                    if(!groupDestConnection) {
                        processSuccess(devicePushId);
                    }
                    else {
                        processGroupStatus();
                    }
                }
            }
            
            // Confirmed once every device has settled.
            if(deviceIdsToPushIds.size() == 0) {
                setConfirmed();
            }
        }
    }
    
    /**
     * Sets the connection as confirmed
     */
    public synchronized void setConfirmed() {
        confirmed = true;        
    }
    
    /**
     * @return if the connection has received an ISP confirmation that it was sent
     */
    public synchronized boolean isConfirmed() 
    {
        return confirmed;
    }
    
    /**
     * Called from the network when a packet has been ACKed.
     * @param tag The tag of the acknowledged packet
     */
    public synchronized void ackReceived(Object tag) 
    {
        // Every ack reduces the overall count.
        outstandingPacketsCount--;
        IPLayerLogger.log(5,
                "Outstanding Packets: " + outstandingPacketsCount);
        
        if(!multipleDeviceConnection && !groupDestConnection) 
        {
            // Marker so that cancel can see an ack has happened.
            packetAcked.add("");
            // Single mode is confirmed by acks only when the device does not disconnect itself,
            // the last packet is queued and nothing is outstanding.
            if(!deviceDisconnects && allPacketsSent && (outstandingPacketsCount == 0)) {
                setConfirmed();
            }
        }
        else {
            String deviceId = tagsToDeviceIds.get(tag);
            packetAcked.add(deviceId);
            // Success may be reported only while the device is still pending.
            removeTag(tag, deviceIdsToPushIds.get(deviceId) != null);
            if(deviceIdsToPushIds.size() == 0) {
                setConfirmed();
            }
        }
    }

    /**
     * @param packet
     */
    public synchronized void packetSendComplete(IPLayerPacket packet)
    {
        // When a device's sent count reaches 0 after the last packet is queued, that device is
        // done. Single and multiple modes return one PushSender count per device. A group returns
        // its one count only when its last device finishes; for a group of three, that happens on
        // the third.
        String deviceId = packet.getDeviceIdentificationString();
        
        // Devices already removed by cancel or error are skipped, so no count is returned twice.
        if(deviceSentTagCounts.get(deviceId) != null) {
            if((decrementDeviceTagCount(deviceId, deviceSentTagCounts) == 0) && allPacketsSent) {
                deviceSentTagCounts.remove(deviceId);
                deviceSentCount--;
                if(!groupDestConnection || (deviceSentCount == 0)) {
                    PushSender.decrementPushConnectionCount();
                    pushConnectionCount--;  
                }              
            }
        }
    }
    
    /**
     * Called when a packet is about to be sent.
     */
    public synchronized void beforeSendingPacket(String deviceIdentificationString, boolean lastPacket)
    {
        // allPacketsSent reflects only the most recent call's lastPacket flag.
        incrementDeviceTagCount(deviceIdentificationString, deviceSentTagCounts);
        outstandingPacketsCount++;
        allPacketsSent = lastPacket;
        IPLayerLogger.log(5,
                "Outstanding packet added: " + outstandingPacketsCount);
    }
    
    /**
     * @return if the connection has sent the last packet
     */
    public synchronized boolean isLastPacketSent()
    {
        return allPacketsSent;
    }

    /**
     * @return if the device has returned an error.
     */
    public synchronized String getDeviceErrorCode()
    {
        return deviceErrorCode;
    }

    /**
     * Marks the connection as being cancelled on the network
     * @param status
     * @param tag 
     */
    public synchronized void setPacketErrorStatus(String status, Object tag)
    {
        // Single mode only records the status. Group and multiple modes also settle the device.
        packetErrorStatus = status;
        
        if(multipleDeviceConnection || groupDestConnection) {
            groupSuccess = false;
            String deviceId = tagsToDeviceIds.get(tag);
            // Removing the device before reporting means it is reported once even if an ack for it
            // arrives later.
            String devicePushId = deviceIdsToPushIds.remove(deviceId);
            
            if(devicePushId != null) {
                Exception e = new Exception(IPLayerLogger.getResource("PUSH_PACKET_ERROR") + status);
                
                if(!groupDestConnection) {
                    processError(e, devicePushId, deviceId);
                }
                else {
                    processGroupStatus();
                }
            }
            
            // false so that no success is reported for a failed tag.
            removeTag(tag, false);
            // A failed tag leaves the outstanding total just as an ack does.
            outstandingPacketsCount--;
            IPLayerLogger.log(5,
                    "Outstanding Packets: " + outstandingPacketsCount);
            if(deviceIdsToPushIds.size() == 0) {
                setConfirmed();
            }
        }
    }
    
    /**
     * @return the status of the push packet
     */
    public synchronized String getPacketErrorStatus()
    {
        return packetErrorStatus;
    }

    /** 
     * Sets the time this push must be delivered before from now
     * @param deliverBeforeTime The time this push must be delivered before
     */
    public void setDeliverBeforeTime(long deliverBeforeTime)
    {
        this.deliverBeforeTime = deliverBeforeTime;
    }

    /**
     * @return Returns the time this push must be delivered before from now.
     */
    public long getDeliverBeforeTime()
    {
        return deliverBeforeTime;
    }
    
    /**
     * @param usingDefaultTimeout Whether the default timeout is being used instead of a specified delay.
     */
    public void setUsingDefaultTimeout(boolean usingDefaultTimeout)
    {
        this.usingDefaultTimeout = usingDefaultTimeout;
    }

    /**
     * @return Returns the status of usingDefaultTimeout.
     */
    public boolean getUsingDefaultTimeout()
    {
        return usingDefaultTimeout;
    }

    /**
     * @see net.rim.protocol.iplayer.connection.Connection#isFirstPacket()
     */
    public boolean isFirstPacket()
    {
        return false;
    } 


    
    /**
     * Called to cancel a connection.  Any outstanding packets will not be sent.
     * @return true if the connection was cancelled for the device
     */
    public synchronized boolean cancel(String deviceId)
    {
        // Multiple mode cancels per device unless that device has an acked packet. Group and
        // single modes cancel only when no ack has arrived at all. Returns false otherwise.
        if(multipleDeviceConnection) {
            if(!packetAcked.contains(deviceId)) {
                removePackets(deviceId);
                deviceIdsToPushIds.remove(deviceId);
                // The whole push counts as cancelled only when its last device is removed.
                cancelled = (deviceIdsToPushIds.size() == 0);
                if(deviceSentTagCounts.get(deviceId) != null) {
                    // Returns a PushSender count only if the device still held one.
                    PushSender.decrementPushConnectionCount();
                    pushConnectionCount--;
                }
                deviceSentTagCounts.remove(deviceId);
                return true;
            }
        }        
        else if(groupDestConnection) {
            if(packetAcked.size() == 0) {
                for (String id : deviceIdsToPushIds.keySet()) {
                    removePackets(id);
                }
                deviceSentTagCounts.clear();
                deviceIdsToPushIds.clear();
                cancelled = true;
                return true;
            }
        }
        else {
            if(packetAcked.size() == 0) {
                removePackets(deviceId);
                deviceSentTagCounts.remove(deviceId);
                cancelled = true;
                return true;
            }
        }
        return false;
    }

    /**
     * @param deviceId
     */
    private void removePackets(String deviceId)
    {
        IPLayerSendingQueueManager queueManager = IPLayerSharedData.getSendingQueueManager();
        // No queue for the device means nothing is waiting to be removed.
        DeviceQueue deviceQueue = (DeviceQueue) (DeviceQueue)queueManager.getDevicesQueues().get(deviceId);
        if (deviceQueue != null) {
            deviceQueue.removeForConnection(connectionId, deviceId);
        }        
    }

    /**
     * @return if the push has been cancelled
     */
    public synchronized boolean isCancelled()
    {
        return cancelled;
    }

    /**
     * @return whether push back is used
     */
    public boolean getUsePushBack()
    {
      return usePushBack;
    }

    /**
     * @param usePushBack 
     */
    public void setUsePushBack(boolean usePushBack)
    {
      this.usePushBack = usePushBack;
    }
    
    /**
     * Only valid in group and multiple modes, where the tag map exists. Must run before the tag
     * can be acked, or the ack finds no device.
     */
    public synchronized void addTagForDeviceId(Object tag, String deviceId) {
        tagsToDeviceIds.put(tag, deviceId);
        incrementDeviceTagCount(deviceId, deviceOutstandingTagCounts);
    }
    
    /**
     * A missing entry counts as 0. Returns the new value, so an absent device becomes 1.
     */
    private int incrementDeviceTagCount(String deviceId, HashMap<String, Integer> countMap) {
        Integer counter = countMap.get(deviceId);
        if (counter == null) {
            counter = 0;
        }
        Integer newCounter = counter;
        newCounter = counter.intValue() + 1;
        countMap.put(deviceId, newCounter);
        return newCounter;
    }
    
    /**
     * Never goes below 0, and a missing entry is written as 0. For example, 1 becomes 0 and 0
     * stays 0. Returns the stored value.
     */
    private int decrementDeviceTagCount(String deviceId, HashMap<String, Integer> countMap) {        
        Integer counter = countMap.get(deviceId);
        if (counter == null) {
            counter = 0;
        }
        if(counter > 0) {
            Integer newCounter = counter;
            counter = counter.intValue() - 1;
        }
        countMap.put(deviceId, counter);
        return counter;
    }
    
    public synchronized String getDeviceIdForTag(Object tag) {
        if ((tagsToDeviceIds == null) || (tag == null)) {
            return null;
        }
        return tagsToDeviceIds.get(tag);
    }
    
    private void removeTag(Object tag, boolean ackStatus) {
        if ((tagsToDeviceIds == null) || (tag == null)) {
            return;
        }
        String deviceId = tagsToDeviceIds.remove(tag);
        // Success is reported only when the device's last outstanding tag is acked, the device
        // does not disconnect itself and the last packet is queued. Otherwise the device waits for
        // confirmReceived.
        if(decrementDeviceTagCount(deviceId, deviceOutstandingTagCounts) == 0 && ackStatus) {
            if(!deviceDisconnects && allPacketsSent) {
                String devicePushId = deviceIdsToPushIds.remove(deviceId);
                if(devicePushId != null) {
                    IPLayerLogger.log(5,
                            "connection " + getConnectionId() + " acknowledged for device " + deviceId);
                    if(!groupDestConnection) {
                        processSuccess(devicePushId);
                    }
                    else {
                        processGroupStatus();
                    }
                }
            }
        }
    }
    
    /**
     * Handles the case when an error occurred while trying to deliver the push
     * to a device.
     * @param cause
     */
    public synchronized void processError(Throwable cause) {
        // In group mode the pending map is cleared first, so the call below reports one error
        // under the shared push id.
        if(groupDestConnection) {
            deviceIdsToPushIds.clear();
        }
        
        if(multipleDeviceConnection) {
            if(deviceIdsToPushIds != null) {
                for (String deviceId : deviceIdsToPushIds.keySet()) {
                    processError(cause, deviceIdsToPushIds.get(deviceId), deviceId);
                  }
                deviceIdsToPushIds.clear();
            }            
        }
        else {
            processError(cause, getPushId(), deviceIdentificationString);
        }
    }
    
    private void processError(Throwable cause, String pushId, String deviceId) {
        if(listener != null) {
            listener.connectionError(pushId, cause);            
        }
        // Group mode leaves PushSender counts to packetSendComplete and disconnect.
        if(!groupDestConnection && deviceSentTagCounts.get(deviceId) != null) {
            PushSender.decrementPushConnectionCount();
            pushConnectionCount--;
            deviceSentTagCounts.remove(deviceId);
        }        
    }
    
    /**
     * Handles the case when a packet is successfully delivered to the device
     */
    public void processSuccess() 
    {
        // Does nothing in multiple mode, where success is reported per device.
        if(!multipleDeviceConnection) {
            processSuccess(getPushId());
        }
    }
    
    private void processSuccess(String pushId) 
    {
        if(listener != null) {
            listener.connectionSuccess(pushId);            
        }
    }
    
    /**
     * The group's outcome is reported once, when its last device leaves the map. The null device
     * id causes no count change because group mode skips that step.
     */
    private void processGroupStatus() {
        if(deviceIdsToPushIds.size() == 0) {
            if(groupSuccess)
                processSuccess(pushId);
            else
                processError(new GroupPushException(), pushId, null);
        }
    }
    
    /**
     * Devices still pending, in HashMap order, or null when there is no map.
     */
    public synchronized String[] getDeviceIds() {
        String[] deviceIds = null;
        if(deviceIdsToPushIds != null) {
            deviceIds = new String[deviceIdsToPushIds.keySet().size()];
            int i = 0;
            for (String deviceId : deviceIdsToPushIds.keySet()) {
                deviceIds[i++] = deviceId;
            }
        }
        return deviceIds;
    }
    
    public boolean isMultipleDeviceConnection() {
        return multipleDeviceConnection;
    } 

    public boolean isGroupDestConnection() {
        return groupDestConnection;
    }
}
