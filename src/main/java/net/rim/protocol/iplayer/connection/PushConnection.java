package net.rim.protocol.iplayer.connection;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.rim.protocol.iplayer.IPLayerRegistry;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.base.ResourceKeys;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.protocol.iplayer.push.PushListener;
import net.rim.protocol.iplayer.push.errors.DeviceAbortException;
import net.rim.protocol.iplayer.push.errors.DeviceCloseException;
import net.rim.protocol.iplayer.push.errors.IllegalPacketException;
import net.rim.protocol.iplayer.push.errors.ReturnedException;
import net.rim.protocol.iplayer.queue.FlowControlQueue;
import net.rim.server.service.push.listener.PushCountListener;
import net.rim.web.server.service.push.exception.UndeliverableException;
import net.rim.shared.service.log.LogService;

/**
 * This class extends DeviceConnection by adding push notification capability.
 */
public class PushConnection extends DeviceConnection {
    /**
     * Listener for the notification message delivery status for this
     * connection.
     */
    private PushListener connectionListener = null;
    /**
     * The push id for the notification messages.
     */
    private String pushId = null;

    /** Number of outstanding packets sent for this push connection. */
    private int outstandingPackets = 0;

    /** Number of pins to which this push notification shall be delivered. */
    private int pinCount = 1;

    /**
     * Number of devices to whom a notification has not been delivered.
     */
    private int remainingCount = 1;

    /**
     * Indicates whether this push connection is still awaiting the
     * acknowledgement(s) from device(s).
     */
    private boolean awaitingAcks = false;

    /**
     * Set to true for a send-only push.
     */
    private boolean sendOnly = false;

    /** Set once the push connection has finished. */
    private boolean finished = false;
    /**
     * Each device response overwrites this, including a null code for an acknowledgement, so it
     * holds only the latest response.
     */
    private String abortCode = null;
    private String lastStatus = null;

    /** When the push expires (its deliver-before time), or 0 for none given */
    private long connectionStartTime = 0;

    /** Set to true if this connection has been suspended. */
    private boolean suspended = false;

    /**
     * Set to true if this connection has been cancelled.
     */
    private boolean cancelled = false;

    /** Does this push use pushback */
    private boolean pushBackEnabled = false;
    /**
     * listMode is set by startWithList and mapMode by startWithMap. With neither set, the push
     * goes to a single destination and is tracked under the destination key.
     */
    private boolean mapMode = false;
    boolean listMode = false;
    /** If true, this push is acknowledged once its target list is empty; cleared on any failure */
    boolean ackOnEmpty = true;

    /** Holds the target pins, indexed by PIN */
    private Map pinMap;
    /** Holds the alias list indexed by PIN */
    private HashMap aliasMap;
    /** Holds the device of each outstanding packet, indexed by packetToken. */
    private HashMap packetToDevice;
    /** Holds outstanding packet counts for each device */
    private HashMap deviceOutstandingCounts;

    /** Holds the pending counts for this connection. */
    private HashMap pendingCounts;

    /**
     * Records devices whose packets have completed. cancelDevice refuses to cancel once a device,
     * or for list and single pushes any entry, is in this set.
     */
    private HashSet acknowledgedSet;

    /**
     * Holds the device ids marked as suppressed for this connection.
     */
    private HashSet suppressedSet;

    /**
     * Once set, onPacketDelivered ignores further deliveries.
     */
    private boolean closed = false;


    /**
     * Stays null with the no-argument constructor, yet disconnect and the count paths call it
     * without a null check.
     */
    private PushCountListener countListener = null;  

    /** The key the push is tracked under: the device of a single push, MODE_MULTI or MODE_GROUP */
    private String destination;

    // possible values of destination for multi and group pushes
    public static String MODE_MULTI = "MULTI";
    public static String MODE_GROUP = "GROUP";

    /**
     * Creates a push connection without a count listener.
     */
    public PushConnection() {
    }

    /**
     * @param zoneId The zone Id
     */
    public PushConnection(String zoneId, PushCountListener countListener) {
        super(zoneId);
        // The count listener is required because every settled or cancelled device is reported to
        // it.
        if (countListener == null) {
            throw new RuntimeException("The pushConnectionsCountChangeListener cannot be null");
        }
        this.countListener = countListener;
    }

    /**
     * Initializes this Push Connection from a list of target pins.
     * 
     * @param messageType A byte value indicating the message content type
     *        and protocol variant to be sent to the Handheld wireless
     *        device.
     * @param list A list of pins of the target handheld devices
     * @param target The target of the message.
     * @throws IOException
     */
    public void startWithList(int messageType, List list, String target)
    throws IOException {
        /*
         * Compute the pin mapping before starting the push.
         */
        this.handlerName = target;
        // A null list leaves the connection without tracking and not active.
        if (list != null) {
            // A single pin goes through sendMessage with listMode left false and pinMap left null,
            // so it is tracked as a single-destination push.
            if (list.size() == 1) {
                /*
                 * If the list size is 1, then just degrade it to individual
                 * mode.
                 */
                sendMessage(messageType, (String) list.get(0), target);
            } else {
                listMode = true;
                pinMap = new HashMap(list.size());
                for (Iterator i = list.iterator(); i.hasNext();) {
                    // Every value is the pushId as it stands now. removeDevice treats a null value
                    // as already removed, so setPushId must run before this.
                    pinMap.put((String) i.next(), pushId);
                }
                destination = MODE_GROUP;
                /* Start the push */
                init(messageType);
            }
            initTracking();
        }
    }

    /**
     * Initializes this Push Connection from a map of target pins.
     * 
     * @param messageType A byte value indicating the message content type
     *        and protocol variant to be sent to the Handheld wireless
     *        device.
     * @param map A map of pins for the target handheld devices along with additional
     *            information about a device.
     * @param target The target of the message.
     * @throws IOException
     */
    public void startWithMap(int messageType, HashMap map, String target)
    throws IOException {
        this.handlerName = target;
        // A null map returns before init, so the connection is never started or marked active.
        if (map == null) {
            return;
        }
        mapMode = true;
        // The caller's map is held by reference, so devices removed here are also removed from the
        // caller's map. Its values are passed to the listener as the pin.
        pinMap = map;

        // Start the push
        destination = MODE_MULTI;
        init(messageType);
        initTracking();
    }

    /**
     * Sets up the per-device bookkeeping once the push has been started. Every target starts with
     * a pending count of 0, and addOutstandingPacket raises it.
     */
    private void initTracking() {
        /* Mark this connection as active */
        setActive(true);

        if (mapMode  || listMode) {
            packetToDevice = new HashMap();
            // Duplicate pins in a list collapse in the HashMap. For example, [A, B, A] gives a
            // pinCount of 2.
            pinCount = pinMap.size();
            deviceOutstandingCounts = new HashMap(pinCount);
        }
        // Only map mode tracks one remaining count per device. List mode keeps 1 because it
        // reports a single decrease when its last pin settles.
        if(mapMode) {
            remainingCount = pinCount;
        }
        acknowledgedSet = new HashSet(pinCount);

        pendingCounts = new HashMap(pinCount);
        if (pinMap != null) {
            for (Iterator i = pinMap.keySet().iterator(); i.hasNext();) {
                pendingCounts.put((String) i.next(), 0);
            }
        } else {
            // Without a pin map, the single destination is the only pending key.
            pendingCounts.put(destination, 0);
        }
    }

    /**
     * Gets the connection type.
     * 
     */
    @Override
    public String getConnectionType()
    {
        return "server";
    }

    /**
     * No-op for push connections.
     * 
     */
    protected void onStart()
    {
        // No Op
    }

    public void onReady()
    {
        // No Op
    }

    /**
     * Disconnects this connection.
     * 
     */
    @Override
    synchronized public void disconnect()
    {
        // acknowledgedSet is checked like the other tracking fields, so this also runs before
        // tracking was set up, or a second time.
        if (packetToDevice != null)
        {
            packetToDevice.clear();
            packetToDevice = null;
        }
        deviceOutstandingCounts = null;
        if(pinMap != null) {
            // fail runs while pendingCounts still exists, so notifyError removes and counts each
            // pending device individually. Only what is left is then reported in bulk below, and
            // nothing is counted twice.
            if(!pinMap.isEmpty()) {
                // Since the packet hasn't been delivered
                this.fail(new Exception(ResourceKeys.pushPacketErrorKey));
            }
            pinMap = null;
        }
        if(remainingCount > 0) {
            // Reports every device not yet accounted for, then zeroes the count so a later path
            // cannot report it again.
            countListener.releaseConnections(remainingCount,
                    pushId,
            "multi");
            remainingCount = 0;
        }
        if(pendingCounts != null) {
            pendingCounts.clear();
            pendingCounts = null;
        }

        if (acknowledgedSet != null) {
            acknowledgedSet.clear();
            acknowledgedSet = null;
        }
        super.disconnect();
    }

    /**
     * Sets the notification listener for this connection.
     * 
     * @param connectionListener
     *            Holds the listener of the notification responses of this
     *            connection.
     */
    public void setConnectionListener(PushListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public PushListener getConnectionListener() {
        return connectionListener;
    }

    /**
     * Sets the push id of this connection.
     * 
     * @param pushId
     *            Contains the push id of this connection.
     */
    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    /**
     * Gets the push id of this connection.
     * 
     */
    public String getPushId() {
        return pushId;
    }

    public void setSendOnly(boolean sendOnly) {
        this.sendOnly = sendOnly;

    }

    public boolean getSendOnly() {
        return sendOnly;
    }
    
    /**
     * Notifies that the disposition of a packet is received.
     * 
     * @param code
     *            the disposition code
     */
    synchronized public void onDeviceResponse(String deviceIdString, String code) {
        abortCode = code;

        // A single-destination push finishes on its first device response, whatever the code.
        if ((!(mapMode || listMode))) {
            markFinished();
        } else {
            String pin = removeDevice(deviceIdString);
            // A null pin means the device was already removed (failed, cancelled or acknowledged),
            // so the response changes no outcome.
            if(pin != null) {
                if (code != null) {
                    if (LogHelper.isLoggingEnabled(LogService.LEVEL_ALL)) {
                        LogHelper
                        .log(LogService.LEVEL_ALL, "connection " + getId()
                                + " aborted by device " + deviceIdString
                                + " with code " + abortCode);
                    }

                    Exception ex = null;
                    
                    // Code "4502" maps to a closed-port error and any other non-null code maps to
                    // a device abort. The exception is only reported in map mode.
                    if (code.equals("4502")) {
                        ex = new DeviceCloseException(
                                ResourceKeys.pushPortClosedKey, code);
                    } else {
                        ex = new DeviceAbortException(
                                ResourceKeys.pushAbortedByDeviceKey, code);
                    }

                    // List mode reports no single device. It records the failure and lets
                    // completeIfEmpty report one aggregate result when the last pin is gone.
                    if(listMode) {
                        ackOnEmpty = false; // There was an error
                        completeIfEmpty();
                    } else {
                        notifyError(ex, pin, deviceIdString);
                    }
                } else {
                    if (LogHelper.isLoggingEnabled(LogService.LEVEL_ALL)) {
                        LogHelper.log(LogService.LEVEL_ALL, "connection "
                                + getId() + " acknowledged for device "
                                + deviceIdString);
                    }
                    // Notify acknowledgement if no failures
                    if(listMode) {
                        completeIfEmpty();
                    } else {
                        notifyAck(pin);
                    }
                }
            }
            if (pinMap.size() == 0) {
                markFinished();
            }
        }
    }

    /**
     * Called when push connection has finished its operation.
     * 
     */
    synchronized public void markFinished() {
        finished = true;
    }

    /**
     * Indicates whether this connection has finished all its operation.
     * 
     */
    synchronized public boolean getFinished() {
        return finished;
    }

    /**
     * Notifies that the socket controller has completed processing the packet.
     * 
     * @param packetToken
     *            Packet token
     */
    synchronized public void onPacketCompleted(Object packetToken) {
        // Decremented for every completion, before any mode check.
        outstandingPackets--;

        if (LogHelper.isLoggingEnabled(LogService.LEVEL_ALL)) {
            LogHelper.log(LogService.LEVEL_ALL, "Outstanding Packets: " + outstandingPackets);
        }

        if ((!(mapMode || listMode))) {
            if (acknowledgedSet != null)
                acknowledgedSet.add("");
            // Send-only pushes, and pushes not awaiting acknowledgements, are not finished here.
            if (!(sendOnly) && awaitingAcks && (outstandingPackets == 0)
                    ) {
                markFinished();
            }
        } else {
            String deviceId = (String) packetToDevice.get(packetToken);
            if (acknowledgedSet != null)
                acknowledgedSet.add(deviceId);
            // The packet counts as successful only if its device is still a target. releasePacket
            // acknowledges the device only when its last outstanding packet completes.
            releasePacket(packetToken, pinMap.get(deviceId) != null);
            if (pinMap.size() == 0) {
                markFinished();
            }
        }
    }

    /**
     * Called when this push notification for one packet has been delivered.
     * 
     * @param packet
     *            The delivered packet.
     */
    synchronized public void onPacketDelivered(IPLayerPacket packet)
    {

        // Deliveries after a cancel or close must not change the counts.
        if ((packet == null) || cancelled || closed)
        {
            return;
        }

        String deviceId = packet.getDeviceIdentificationString();

        if ((deviceId != null) && (pendingCounts != null) &&
                pendingCounts.containsKey(deviceId))
        {
            // A device settles only when its pending count reaches zero while acknowledgements are
            // awaited. For example, two packets to A take the count 2 → 1 → 0, and A settles on
            // the second delivery.
            if (decrementCount(deviceId,pendingCounts) == 0 && awaitingAcks)  //Decrement count and compare
            {
                pendingCounts.remove(deviceId);
                pinCount--;

                // List mode reports a single decrease when its last pin settles. For three pins,
                // the first two deliveries report nothing and the third reports 1. Map and single
                // pushes report each device.
                if(!listMode || (pinCount == 0)) {
                    // Notify count and pin-based value is deleted
                    countListener.releaseConnections(1,
                            pushId, deviceId);
                    remainingCount--; // Decrement to indicate count changed
                }
            }
        }
    }

    /**
     * Notifies that a packet has been sent.
     * 
     * @param deviceId
     *            the device the packet was sent to.
     * @param awaitAck
     *            whether acknowledgements are awaited.
     */
    synchronized public void addOutstandingPacket(String deviceId, boolean awaitAck)  {

        // Add counts if not delivered yet
        incrementCount(deviceId, pendingCounts);

        outstandingPackets++;
        // Reflects only the most recent packet added.
        awaitingAcks = awaitAck;

        if (LogHelper.isLoggingEnabled(LogService.LEVEL_ALL)) {
            LogHelper.log(LogService.LEVEL_ALL, "Outstanding packet added: " + outstandingPackets);
        }
    }

    public long getExpiryTime() {
        return connectionStartTime;
    }

    public void setExpiryTime(long expiryTime) {
        this.connectionStartTime = expiryTime;
    }

    /**
     * The earliest time the next packet of this push may be sent: at once, unless packets are
     * still waiting for their acks, then not before an ack comes (the flow controller resets the
     * time when it does).
     */
    synchronized public long getNextSendTime() {
        return getAwaitingAcks() ? Long.MAX_VALUE : System.currentTimeMillis();
    }

    /**
     * Gets the value of awaitingAcks.
     * 
     */
    synchronized public boolean getAwaitingAcks() {
        return awaitingAcks;
    }

    /**
     * Gets the abort code when this connection aborts due to device-error. If
     * not set or no abort error encountered, returns null.
     * 
     * @return the Abort Code
     */
    synchronized public String getAbortCode() {
        return abortCode;
    }

    /**
     * Notifies if this packet encounters error.
     * 
     * @param error
     *            the error status
     * @param packetToken
     *            notify packet
     */
    synchronized public void onPacketFailed(String error, Object packetToken) {

        // In single-destination mode a failure only records the status.
        lastStatus = error;

        if (mapMode || listMode) {
            ackOnEmpty = false; // There was an error
            // The error string must be non-null here, since equals is called on it.
            String deviceId = (String) packetToDevice.get(packetToken);
            String pin = removeDevice(deviceId);

            // If this device has already failed, we don't need to do anything else here
            if(pin != null) {
                Exception ex = null;

                if (error.equals("RETURNED")) {
                    ex = new ReturnedException(ResourceKeys.outOfCoverageKey + error);
                } else if (error.equals("ILLEGAL")) {
                    ex = new IllegalPacketException(ResourceKeys.pushPacketErrorKey + error);
                } else {
                    ex = new Exception(ResourceKeys.pushPacketErrorKey + error);
                }
                if(listMode) {
                    completeIfEmpty();
                } else {

                    // Notify event
                    notifyError(ex, pin, deviceId);
                }

            }
            // Release the packet even if this device has already encountered an error
            releasePacket(packetToken, false);
            // The outstanding count is decremented here only for map and list pushes.
            outstandingPackets--;
            if (LogHelper.isLoggingEnabled(LogService.LEVEL_ALL)) {
                LogHelper.log(LogService.LEVEL_ALL, "Outstanding Packets: " + outstandingPackets);
            }
            if (pinMap.size() == 0) {
                markFinished();
            }
        }
    }

    /**
     * Gets the error status of this packet.
     * 
     */
    synchronized public String getLastStatus() {
        return lastStatus;
    }

    public void setConnectionStartTime(long connectionStartTime) {
        this.connectionStartTime = connectionStartTime;
    }

    public long getConnectionStartTime() {
        return connectionStartTime;
    }

    /**
     * Indicates whether this connection has been suspended.
     * 
     * @param suspended
     *            value to set
     */
    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    /**
     * Gets the flag indicating if this connection has been suspended or not.
     * 
     */
    public boolean getSuspended() {
        return suspended;
    }

    /**
     * Used to indicate if no response should be requested for the this
     * Connection.
     */
    @Override
    public boolean isNotifyOnly()
    {
        return false;
    }
    
    /**
     * Cancel the push delivery for a device if it hasn't been delivered.
     * 
     * @param deviceId
     *            the device to be cancelled
     * @return true if cancelled; false if the packet has already been delivered
     */
    synchronized public boolean cancelDevice(String deviceId) {

        // A map device can be cancelled only until one of its packets completes. The pendingCounts
        // check keeps an already settled device from being counted down twice.
        if (mapMode) {
            if (!acknowledgedSet.contains(deviceId)) {
                notifyQueueDone(deviceId);

                removeDevice(deviceId);
                cancelled = (pinMap.size() == 0);
                if (pendingCounts.get(deviceId) != null) {
                    countListener.releaseConnections(1,
                            pushId,deviceId);
                    remainingCount--;
                }
                pendingCounts.remove(deviceId);
                return true;
            }
        } else if (listMode) {
            // A list push is cancelled as a whole and only before any packet completes. The
            // deviceId argument is ignored.
            if (acknowledgedSet.size() == 0) {
                for (Iterator i = pinMap.keySet().iterator(); i.hasNext();) {
                    notifyQueueDone((String) i.next());
                }
                pendingCounts.clear();
                pinMap.clear();
                cancelled = true;
                return true;
            }
        } else {
            if (acknowledgedSet.size() == 0) {
                notifyQueueDone(deviceId);

                pendingCounts.remove(deviceId);
                cancelled = true;
                return true;
            }
        }
        return false;
    }

    public boolean getClosed() {
        return closed;
    }

    public void markClosed() {
        closed = true;
    }
    
    /**
     * Queues are told the connection ended unacknowledged. Any failure is logged and not thrown,
     * so the purge always returns.
     */
    synchronized public void purge() {
        LogHelper.log(LogService.LEVEL_DEBUG, "Canceling connection "
                + connectionId
                + ", total # of pins:"
                + ((pinMap == null)?"1":""+pinMap.size()));
        try {
            if (mapMode && pinMap != null) {
                // Counts only devices still pending, since settled ones were already reported. For
                // example, 5 pins with 2 settled gives a decrease of 3.
                int deviceCount = 0;
                for (Iterator iter = pinMap.keySet().iterator(); iter.hasNext();) {
                    String key = (String) iter.next();
                    // Notify the callback that the delivery is done
                    notifyQueue(key, false);
                    if (pendingCounts.get(key) != null) {
                        deviceCount++;
                    }
                }
                if(deviceCount > 0) {
                    countListener.releaseConnections(deviceCount,
                            pushId, "multi");
                    // Reduce the remaining count by the cancelled devices
                    remainingCount -= deviceCount;
                }
                pinMap.clear();
                pendingCounts.clear();
            } else if (listMode && pinMap != null) {
                for (Iterator iter = pinMap.keySet().iterator(); iter.hasNext();) {
                    String key = (String) iter.next();
                    // Notify the callback that the delivery is done
                    notifyQueue(key, false);
                }
                pendingCounts.clear();
                pinMap.clear();
            } else {
                // Notify the callback that delivery is done.
                notifyQueue(destination, false);
                pendingCounts.remove(destination);
            }
        } catch(Throwable t) {
            LogHelper.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, t);
        } finally {
            LogHelper.log(LogService.LEVEL_DEBUG, "Done canceling connection " + connectionId);
        }
    }
    
    /** Tells the queue of the given device to discard this connection. */
    private void notifyQueue(String pin, boolean acknowledged) {
        // A device with no receive queue needs no notification.
        FlowControlQueue q = IPLayerRegistry.getReceiveQueue().getQueue(pin);
        if (q != null) {
            q.discardConnection(connectionId, pin, acknowledged);
        }
    }
    
    private void notifyQueueDone(String pin) {
        notifyQueue(pin, true);
    }

    public synchronized boolean isCancelled() {
        return cancelled;
    }

    public boolean getUsePushBack() {
        return pushBackEnabled;
    }

    public void setUsePushBack(boolean pushBackEnabled) {
        this.pushBackEnabled = pushBackEnabled;
    }

    /**
     * Valid only for map and list pushes after tracking is set up, because packetToDevice is null
     * otherwise.
     */
    synchronized public void registerPacket(Object token, String deviceId) {
        packetToDevice.put(token, deviceId);
        incrementCount(deviceId, deviceOutstandingCounts);
    }

    /**
     * A missing key counts as 0, so an unknown device gains an entry with count 1.
     */
    private int incrementCount(String key, HashMap map) {
        Integer countI = (Integer)map.get(key);
        if(countI == null) {
            countI = Integer.valueOf(0);
        }
        countI = Integer.valueOf(countI.intValue() + 1);
        map.put(key, countI);
        return countI.intValue();
    }

    /**
     * The count never drops below 0, and the key is always written back, so an absent key ends up
     * stored as 0.
     */
    private int decrementCount(String key, HashMap map) {
        Integer countI = (Integer)map.get(key);
        if(countI == null) {
            countI = Integer.valueOf(0);
        }
        if(countI.intValue() > 0) {
            countI = Integer.valueOf(countI.intValue() - 1);
        }
        map.put(key, countI);
        return countI.intValue();
    }

    synchronized public String getDeviceForPacket(Object token) {
        if (packetToDevice != null && token != null) {
            return (String) packetToDevice.get(token);
        } else {
            return null;
        }
    }

    /**
     * A device is acknowledged only when its last outstanding packet is released, the packet
     * succeeded, the push is not send-only and acknowledgements are awaited.
     */
    private void releasePacket(Object token, boolean ok) {
        if (packetToDevice != null && token != null) {
            String deviceId = (String) packetToDevice.remove(token);

            if(decrementCount(deviceId, deviceOutstandingCounts) == 0 &&
                    ok && !(sendOnly) && awaitingAcks) {
                String pin = removeDevice(deviceId);
                if(pin != null) {
                    if (LogHelper.isLoggingEnabled(LogService.LEVEL_ALL)) {
                        LogHelper.log(LogService.LEVEL_ALL, "connection "
                                + getId() + " acknowledged for device "
                                + deviceId);
                    }
                    // Notify acknowledgement if no failures
                    if(listMode) {
                        completeIfEmpty();
                    } else {
                        notifyAck(pin);
                    }
                }
            }
        }
    }

    synchronized public void fail(Throwable error) {
        // A list push drops its pins without per-device reports. It then falls through to the
        // single report below, which changes no counts in list mode.
        if(listMode) {
            pinMap.clear();
        }
        if (mapMode) {
            if(pinMap != null) {
                for (Iterator iter = pinMap.keySet().iterator(); iter.hasNext();) {
                    String key = (String) iter.next();
                    notifyError(error, (String) pinMap.get(key), key);
                }

                pinMap.clear();
            }

        } else {
            notifyError(error, getPushId(), destination);
        }
    }


    private synchronized void notifyError(Throwable cause, String pin, String deviceId) {
        // Once cancelled, no failure is reported and no count changes.
        if(cancelled) {
            // Don't look at any errors generated because we were successfully cancelled.
            return;
        }
        if (connectionListener != null) {
            connectionListener.reportFailure(pin, cause);
        }
        // Only a device still pending is counted down and removed, so each device is reported at
        // most once. List mode never changes counts here.
        if(!listMode && pendingCounts.containsKey(deviceId)) {
            countListener.releaseConnections(1,
                    pushId, deviceId);
            remainingCount--;
            pendingCounts.remove(deviceId);
        }
    }
    
    public void acknowledge() {
       // Map pushes are acknowledged per device through releasePacket and onDeviceResponse
       // instead.
       if (!mapMode) {
           notifyAck(getPushId());
       }
    }
    
    private void notifyAck(String pin) {
        if (connectionListener != null) {
            connectionListener.reportStatus(pin);
        }
    }

    /**
     * Gives a list push one aggregate outcome once its last pin is gone. It acknowledges if no
     * failure was recorded; otherwise it reports an UndeliverableException with no device id.
     */
    private void completeIfEmpty() {
        if(pinMap.size() == 0) {
            if(ackOnEmpty) {
                notifyAck(pushId);
            } else {
                Exception ex = new UndeliverableException();
                notifyError(ex, pushId, null);               
            }
        }
    }

    /**
     * Returns a copy of the current targets, or null for a single-destination push.
     */
    synchronized public String[] getPins() {
        if(pinMap != null) {
            String[] pins = new String[pinMap.keySet().size()];
            int i = 0;
            for (Iterator iter = pinMap.keySet().iterator(); iter.hasNext();) {
                String key = (String) iter.next();
                pins[i++] = key;
            }
            return pins; 
        }
        return null;
    }


    public boolean getMapMode() {
        return mapMode;
    }

    public boolean getListMode() {
        return listMode;
    }

    /**
     * True once the device has left pendingCounts, and also for any id that was never a target.
     */
    public synchronized boolean isDeviceSettled(String deviceId) {
        return !pendingCounts.containsKey(deviceId);
    }

    public void setAliasMap(HashMap aliasMap) {
        this.aliasMap = aliasMap;
    }

    public String getAlias(String pin) {
        if(aliasMap == null) {
            return null;
        } else {
            return (String)aliasMap.get(pin);     
        }
    }

    /**
     * Returns the pinMap value for the device, or null if it is no longer a target. Alias and
     * suppression entries are dropped either way.
     */
    private String removeDevice(String deviceIdString) {
        if(aliasMap != null) {
            aliasMap.remove(deviceIdString);
        }
        if(suppressedSet != null) {
            suppressedSet.remove(deviceIdString);
        }
        return (String) pinMap.remove(deviceIdString);
    }

    public void setSuppressedSet(HashSet h) {
        suppressedSet = h;
    }

    public boolean isSuppressed(String deviceIdString) {
        if(suppressedSet == null) {
            return false;
        }
        return suppressedSet.contains(deviceIdString);
    }
}
