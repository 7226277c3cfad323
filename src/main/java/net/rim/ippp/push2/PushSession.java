/*
 * Tracks one push to a single device, to a group of devices that share one outcome, or to a
 * multi-device map with an outcome per device. sendGroup or sendMulti must run first, because
 * prepare builds the per-key counters that the later callbacks use. mapKey and addPending register
 * each packet. onSent, onError, onAborted, onAcknowledged and acknowledge then retire packets and
 * devices, report results to the PushCallback sink and release push connections through
 * PushConnectionManager. close reports any devices still pending as failed and releases the
 * connections still held.
 */
package net.rim.ippp.push2;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.rim.ippp.core.engine.services.protocol.push.request.error.PushUndeliverableException;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.ippp.server.core.mds.runtime.flowcontrol.FlowControlQueue;
import net.rim.ippp.a.b.g.m.push.PushConnectionManager;
import net.rim.ippp.a.b.g.m.push.PushException;
import net.rim.ippp.a.b.g.m.push.PushCallback;
import net.rim.ippp.lowerlayer.LowerLayerRegistry;
import net.rim.protocol.iplayer.packet.IPLayerPacket;

public class PushSession extends DeviceConnection {
    private PushCallback sink;
    private String address;
    /**
     * Packets added by addPending and not yet reported by onSent or onError.
     */
    private int outstanding;
    /**
     * Keys still waiting for acknowledgement: 1 by default and the device count for group and
     * multi; onAcknowledged decrements it.
     */
    private int pendingCount;
    /**
     * Push connections this session still has to release: 1 by default and one per device for
     * multi. Each release decrements it, and close releases whatever remains.
     */
    private int remainingAcks;
    /**
     * Set from the most recent addPending call.
     */
    private boolean ackRequired;
    private boolean paused;
    private boolean done;
    private String abortReason;
    private String lastError;
    private long timeout2;
    private boolean retry;
    private boolean allSent;
    private boolean suspended;
    public boolean isMulti;
    public boolean isGroup;
    public boolean resultOk;
    /**
     * Device key to address. For a group every pin maps to the session address; for multi the
     * caller's map is kept by reference, so removals here also change that map.
     */
    private Map devices;
    /**
     * Packet to device key, filled by mapKey and emptied by onDone.
     */
    private HashMap keyByPacket;
    /**
     * Per key, the packets mapped by mapKey and not yet finished by onDone.
     */
    private HashMap countByKey;
    /**
     * Per key, the packets added and not yet acknowledged; a key that is still present also marks
     * a connection not yet released for it.
     */
    private HashMap pendingByKey;
    /**
     * Keys with at least one packet sent; a single-device session records the empty string. An
     * empty set means nothing has been sent yet.
     */
    private HashSet acked;

    public PushSession() {
        sink = null;
        outstanding = 0;
        pendingCount = 1;
        remainingAcks = 1;
        ackRequired = false;
        paused = false;
        done = false;
        abortReason = null;
        lastError = null;
        timeout2 = 0;
        retry = false;
        allSent = false;
        suspended = false;
        isMulti = false;
        isGroup = false;
        resultOk = true;
    }

    public PushSession(String server) {
        super(server);
        sink = null;
        outstanding = 0;
        pendingCount = 1;
        remainingAcks = 1;
        ackRequired = false;
        paused = false;
        done = false;
        abortReason = null;
        lastError = null;
        timeout2 = 0;
        retry = false;
        allSent = false;
        suspended = false;
        isMulti = false;
        isGroup = false;
        resultOk = true;
    }

    /**
     * A one-pin list is opened as a single-device session. A null list returns before prepare, so
     * the counters are never built.
     */
    public void sendGroup(int type, List<String> pins) {
        if (pins == null) {
            return;
        }

        if (pins.size() == 1) {
            open(type, pins.get(0));
        } else {
            isGroup = true;
            devices = new HashMap<>(pins.size());
            for (String string: pins) {
                // Every pin maps to the address already set; completeIfEmpty later reports the
                // group's single outcome to that address.
                devices.put(string, address);
            }
            handlerName = "GROUP";
            reserveConnections(type);
        }
        prepare();
    }

    /**
     * The caller's map supplies each device key and its own address, which are used for the
     * per-device callbacks.
     */
    public void sendMulti(int type, HashMap multiMap) {
        if (multiMap == null) {
            return;
        }
        isMulti = true;
        devices = multiMap;
        handlerName = "MULTI";
        prepare();
        reserveConnections(type);
    }

    /**
     * Sizes the counters. pendingCount becomes the device count for group and multi. remainingAcks
     * follows it only for multi, because a multi session releases one connection per device while
     * a group releases one in total. Without a device map the single key is handlerName.
     */
    private void prepare() {
        if (isMulti || isGroup) {
            keyByPacket = new HashMap<>();
            pendingCount = devices.size();
            countByKey = new HashMap<>(pendingCount);
        }
        if (isMulti) {
            remainingAcks = pendingCount;
        }
        acked = new HashSet<>(pendingCount);
        pendingByKey = new HashMap<String, Integer>(pendingCount);

        if (devices != null) {
            for (Iterator diter = devices.keySet().iterator(); diter.hasNext();) {
                pendingByKey.put((String) diter.next(), 0);
            }
        } else {
            pendingByKey.put(handlerName, 0);
        }
    }

    @Override
    public String getConnectionKind() {
        return "server";
    }

    @Override
    public void checkLoopbackAccess() throws SecurityException {
    }

    public void activate() throws SecurityException {
    }

    @Override
    public synchronized void close() throws IOException {
        // onFailure runs while pendingByKey still exists, because notifyFailure reads it. It also
        // runs before the release loop, so a connection it releases is not released again. The
        // post-decrement loop releases once per remaining count: from 2 it releases twice and
        // leaves -1.
        if (keyByPacket != null) {
            keyByPacket.clear();
            keyByPacket = null;
        }
        countByKey = null;

        if (devices != null) {
            if (!devices.isEmpty()) {
                onFailure(new Exception(LogHelper.getResource("PUSH_PACKET_ERROR")));
            }
            devices = null;
        }

        // Release the remaining push connections
        while (remainingAcks-- > 0) {
            PushConnectionManager.releaseConnection();
        }
        if (pendingByKey != null) {
            pendingByKey.clear();
            pendingByKey = null;
        }

        // acked is created only by prepare(), so it may still be null if sendGroup or sendMulti
        // never reached it.
        if (acked != null) {
            acked.clear();
            acked = null;
        }
        super.close();
    }

    public void setSink(PushCallback sink) {
        this.sink = sink;
    }

    public PushCallback getSink() {
        return this.sink;
    }

    public void setAddress(String string) {
        this.address = string;
    }

    public String getAddress() {
        return this.address;
    }

    public void setPaused(boolean flag) {
        this.paused = flag;
    }

    public boolean isPaused() {
        return this.paused;
    }

    /**
     * A null message means the device acknowledged. A single-device session is only marked done.
     * Otherwise the device is removed, and only if it was still pending does a multi session
     * report it per device, while a group folds it into its one outcome. abortReason is
     * overwritten on every call.
     */
    public synchronized void onAborted(String device, String message) {
        abortReason = message;

        if (!isMulti && !isGroup) {
            markDone();
        } else {
            String address = (String) devices.remove(device);

            if (address != null) {
                if (message != null) {
                    LogHelper.log(5, "connection " + getSessionId() + " aborted by device " + device + " with code " + abortReason);
                    PushException ex = new PushException(LogHelper.getResource("PUSH_ABORTED_BY_DEVICE"), message);
                    if (!isGroup) {
                        notifyFailure(ex, address, device);
                    } else {
                        resultOk = false;
                        completeIfEmpty();
                    }
                } else {
                    LogHelper.log(5, "connection " + getSessionId() + " acknowledged for device " + device);
                    if (!isGroup) {
                        deliver(address);
                    } else {
                        completeIfEmpty();
                    }
                }
            }
            // Done once no device remains, whatever way each one left.
            if (devices.size() == 0) {
                markDone();
            }
        }
    }

    public synchronized void markDone() {
        done = true;
    }

    public synchronized boolean isDone() {
        return done;
    }

    /**
     * For a single device, sending counts as success once nothing is outstanding, acknowledgements
     * are required and the session is not paused. Otherwise the packet's key is marked sent, and
     * onDone counts it as a success only if the device is still pending.
     */
    public synchronized void onSent(Object packet) {
        outstanding--;
        LogHelper.log(5, "Outstanding Packets: " + outstanding);

        if (!isMulti && !isGroup) {
            acked.add("");
            if (!paused && ackRequired && outstanding == 0) {
                markDone(); // Assume send = success
            }
        } else {
            String key = (String) keyByPacket.get(packet);
            acked.add(key);
            onDone(packet, devices.get(key) != null);

            if (devices.size() == 0) {
                markDone(); // Assume send = success
            }
        }
    }

    /**
     * Decrements the device's pending count only if its key is tracked. When the count reaches 0
     * and acknowledgements are required, the key is dropped and a connection is released: per key
     * for multi or single, but only for the last key of a group.
     */
    public synchronized void onAcknowledged(IPLayerPacket pkt) {
        String device = pkt.getDeviceIdentificationString();
        Integer n = (Integer) pendingByKey.get(device);
        if (n != null && decrementCount(device, pendingByKey) == 0 && ackRequired) {
            pendingByKey.remove(device);
            pendingCount--;
            if (!isGroup || pendingCount == 0) {
                PushConnectionManager.releaseConnection();
                remainingAcks--;
            }
        }
    }

    /**
     * Each call overwrites ackRequired, so the last caller's value decides.
     */
    public synchronized void addPending(String key, boolean isAckRequired) {
        incrementCount(key, pendingByKey);
        outstanding++;
        ackRequired = isAckRequired;
        LogHelper.log(5, "Outstanding packet added: " + outstanding);
    }

    public synchronized boolean isAckRequired() {
        return ackRequired;
    }

    public synchronized String getAbortReason() {
        return abortReason;
    }

    /**
     * For a single device the error is only recorded. For group and multi, the session result is
     * marked failed and the device is removed and reported. onDone then retires the packet without
     * counting it as delivered.
     */
    public synchronized void onError(String error, Object receipt) {
        lastError = error;

        if (isMulti || isGroup) {
            resultOk = false;
            String key = (String) keyByPacket.get(receipt);
            String address = (String) devices.remove(key);
            if (address != null) {
                Exception ex = new Exception(LogHelper.getResource("PUSH_PACKET_ERROR") + error);
                if (!isGroup) {
                    notifyFailure(ex, address, key);
                } else {
                    completeIfEmpty();
                }
            }
            onDone(receipt, false);
            outstanding--;
            LogHelper.log(5, "Outstanding Packets: " + outstanding);
            if (devices.size() == 0) {
                markDone();
            }
        }
    }

    public synchronized String getLastError() {
        return lastError;
    }

    public void setTimeout2(long value) {
        timeout2 = value;
    }

    public long getTimeout2() {
        return timeout2;
    }

    public void setRetry(boolean yes) {
        retry = yes;
    }

    public boolean isRetry() {
        return retry;
    }

    @Override
    public boolean isUnused() {
        return false;
    }

    /**
     * Cancels queued packets for a key and returns true if it did. In a multi session this happens
     * only for a device with nothing sent yet, and that device's connection is released if still
     * pending. In group and single sessions it happens only when no packet at all has been sent; a
     * group cancels for every device. Neither group nor single releases a connection here.
     */
    public synchronized boolean acknowledge(String key) {
        boolean result = false;

        if (isMulti) {
            if (!acked.contains(key)) {
                notifyListener(key);
                devices.remove(key);
                allSent = (devices.size() == 0);

                if (pendingByKey.get(key) != null) {
                    PushConnectionManager.releaseConnection();
                    remainingAcks--;
                }
                pendingByKey.remove(key);
                result = true;
            }
        } else if (isGroup) {
            if (acked.size() == 0) {
                for (Iterator iter = devices.keySet().iterator(); iter.hasNext();) {
                    // The parameter is reused to walk every device key, so the passed key plays no
                    // part for a group.
                    key = (String) iter.next();
                    notifyListener(key);
                }
                pendingByKey.clear();
                devices.clear();
                allSent = true;
                result = true;
            }
        } else if (acked.size() == 0) {
            notifyListener(key);
            pendingByKey.remove(key);
            allSent = true;
            result = true;
        }
        return result;
    }

    /**
     * Drops this session's queued packets from the flow-control queue registered under the key.
     */
    private void notifyListener(String key) {
        FlowControlQueue queue = (FlowControlQueue) LowerLayerRegistry.getInstance().getQueues().get(key);

        // It's possible the queue has been removed; ignore and return if so
        if (queue == null) {
            return;
        }

        queue.discardConnectionPackets(sessionId.intValue(), key);
    }

    public synchronized boolean isAllSent() {
        return allSent;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public void setSuspended(boolean suspend) {
        suspended = suspend;
    }

    public synchronized void mapKey(Object packet, String key) {
        keyByPacket.put(packet, key);
        incrementCount(key, countByKey);
    }

    /**
     * A missing key counts as 0, so its first increment stores 1.
     */
    private int incrementCount(String key, HashMap counts) {
        Integer n = (Integer) counts.get(key);
        if (n == null) {
            n = 0;
        }
        n = n + 1;
        counts.put(key, n);
        return n;
    }

    /**
     * A missing key counts as 0 and a count never goes below 0. The result is always stored back,
     * so a missing key ends up present with 0.
     */
    private int decrementCount(String key, HashMap counts) {
        Integer n = (Integer) counts.get(key);
        if (n == null) {
            n = 0;
        }
        if (n > 0) {
            n = n - 1;
        }

        counts.put(key, n);
        return n;
    }

    /**
     * Returns null when either argument is null, as for a single-device session, which has no
     * packet map.
     */
    public synchronized String keyFor(Object packet) {
        return (keyByPacket == null || packet == null) ? null : (String) keyByPacket.get(packet);
    }

    /**
     * Forgets the packet. When it was the key's last mapped packet, it succeeded, acknowledgements
     * are required and the session is not paused, the device is treated as acknowledged: a multi
     * session delivers to its address and a group checks for completion.
     */
    private void onDone(Object packet, boolean success) {
        if (keyByPacket != null && packet != null) {
            String key = (String) keyByPacket.remove(packet);
            if (decrementCount(key, countByKey) == 0 && success && !paused && ackRequired) {
                String address = (String) devices.remove(key);
                if (address != null) {
                    LogHelper.log(5, "connection " + getSessionId() + " acknowledged for device " + key);
                    if (!isGroup) {
                        deliver(address); // Simulate receipt of acknowledgment from device
                    } else {
                        completeIfEmpty();
                    }
                }
            }
        }
    }

    /**
     * For a group, the devices are cleared and one failure is reported for the session address.
     * For multi, each remaining device gets its own failure and release before the map is cleared.
     * For a single device, the failure uses handlerName, the key prepare registered, so its
     * connection is released.
     */
    public synchronized void onFailure(Throwable cause) {
        if (isGroup) {
            devices.clear();
        }
        if (isMulti) {
            if (devices != null) {
                for (Iterator iter = devices.keySet().iterator(); iter.hasNext();) {
                    String key = (String) iter.next();
                    notifyFailure(cause, (String) devices.get(key), key);
                }
                devices.clear();
            }
        } else {
            notifyFailure(cause, getAddress(), handlerName);
        }
    }

    /**
     * Releases at most once per key, because the key is removed right after the release; a group
     * never releases here.
     */
    private void notifyFailure(Throwable cause, String address, String key) {
        if (sink != null) {
            sink.onError(address, cause);
        }
        
        if (!isGroup && pendingByKey.get(key) != null) {
            PushConnectionManager.releaseConnection();
            remainingAcks--;
            pendingByKey.remove(key);
        }
    }

    /**
     * Does nothing for multi; otherwise delivers to the session address.
     */
    public void notifyAck() {
        if (!isMulti) {
            deliver(getAddress());
        }
    }

    private void deliver(String address) {
        if (sink != null) {
            sink.onMessage(address);
        }
    }

    /**
     * Once the last device of a group has left, success goes to the session address if nothing
     * failed. Otherwise a PushUndeliverableException with no key is reported, which releases
     * nothing.
     */
    private void completeIfEmpty() {
        if (devices.size() == 0) {
            if (resultOk) {
                deliver(address);
            } else {
                notifyFailure(new PushUndeliverableException(), address, null);
            }
        }
    }

    /**
     * Snapshot of the device keys still pending; null when there is no device map, as for a
     * single-device session.
     */
    public synchronized String[] getKeys() {
        String[] result = null;

        if (devices != null) {
            result = new String[devices.keySet().size()];

            int index = 0;
            for (Iterator iter = devices.keySet().iterator(); iter.hasNext();) {
                result[index++] = (String) iter.next();
            }
        }
        return result;
    }

    public boolean isMulti() {
        return isMulti;
    }

    public boolean isGroup() {
        return isGroup;
    }
}
