/*
 * Runs a worker thread that takes connection keys from a shared queue in turn, reads whatever
 * bytes each connection's input stream holds, cuts them into size-limited chunks and hands them as
 * IP layer packets to the shared sending queue manager. Connections started by a device, pushes to
 * one device, and pushes to several devices or a group each take their own path, which picks the
 * packet type from the sequence number and from whether the chunk ends the stream. A path that
 * finishes, fails or times out closes the stream, disconnects the connection and removes it from
 * the shared map, and run then drops its key; otherwise the key goes back to the end of the queue.
 * Static tables shared by all instances map sent packet IDs to their push connection, and map
 * devices to a push flow-control status. initialize sets the queue manager, timeouts and size
 * limits that every path reads, so it needs to run before run handles any connection.
 */
package net.rim.protocol.iplayer.thread;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;

import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.protocol.iplayer.TimeoutException;
import net.rim.protocol.iplayer.connection.Connection;
import net.rim.protocol.iplayer.connection.DeviceInitiatedConnection;
import net.rim.protocol.iplayer.connection.ServerInitiatedConnection;
import net.rim.protocol.iplayer.device.IPLayerErrorPacket;
import net.rim.protocol.iplayer.device.exception.DeviceExceptionInterface;
import net.rim.protocol.iplayer.exception.IPLayerException;
import net.rim.protocol.iplayer.logging.IPLayerLogConstants;
import net.rim.protocol.iplayer.logging.IPLayerLogger;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.protocol.iplayer.packet.IPLayerPacketFactory;
import net.rim.protocol.iplayer.packet.v10.IPLayerConnectionRequest;
import net.rim.protocol.iplayer.packet.v10.IPLayerData;
import net.rim.protocol.iplayer.packet.v10.IPLayerDisconnectionOrder;
import net.rim.protocol.iplayer.packet.v10.IPLayerNotify;
import net.rim.protocol.iplayer.push.ConnectionStatus;
import net.rim.protocol.iplayer.push.ExpiredException;
import net.rim.protocol.iplayer.push.PushDeviceException;
import net.rim.protocol.iplayer.queue.IPLayerSendingQueueManager;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.utility.StampGenerator;
import net.rim.utility.streaming.VectorPipedInputStream;

/**
 * Extends Thread directly; the per-instance timeouts, delay and push flag stay at zero or false
 * until initialize is called.
 */
public class ConnectionsInputStreamesReader extends Thread {
    // Max packet size & Default Packet Size set to 29 KB & 8 KB
    private static int   maxPacketSize          = 29 * 1024;

    // Minimum packet size set to 2 KB
    private static int   minPacketSize          = 2 * 1024;

    // Default size set to 8 KB
    private static int   defPacketSize          = 8 * 1024;

    /**
     * These limits start at the defaults and are overwritten by initialize; because they are
     * static, a call on any instance changes them for every instance.
     */
    private static int   maxSizeOfIPPPDataPacket                  = defPacketSize;
    /**
     * Limit applied when getMaxSizeOfIPPPDataPacket is asked for a first packet; 2 KB unless
     * configured.
     */
    private static int   maxSizeOfIPPPData1Packet                 = minPacketSize;
    /**
     * Limit used for multi-device pushes and whenever a device has no stored profile.
     */
    private static int   maxSizeCPPOfIPPPDataPacket               = defPacketSize;

    /**
     * Queue that every built packet is passed to; it is set only in initialize.
     */
    private IPLayerSendingQueueManager datagramPacketSender;

    /**
     * Idle limit in milliseconds for device-initiated connections: if no bytes arrive for this
     * long, the connection fails with a timeout error.
     */
    private long         ipppConnectionTimeOut;
    /**
     * Span in milliseconds added to the current time when a push arrives without its own
     * deliver-before time.
     */
    private long         defaultFlowControlTimeout;
    /**
     * Milliseconds the run loop sleeps between two keys.
     */
    private long         delay;
    /**
     * When true, single-device pushes go through a per-device ConnectionStatus that can hold
     * packets back.
     */
    private boolean      pushControl                              = false;

    /**
     * Maps a device identification string to its ConnectionStatus; an entry is created on the
     * first single-device push to that device while pushControl is on, and this class only ever
     * adds to it.
     */
    private static Hashtable _deviceIdentificationToConnectionsStatus = new Hashtable();
    /**
     * Maps a packet ID (as Integer) to the push connection that sent it; filled by addPushPacketId
     * and emptied one entry at a time through removePushPacketId.
     */
    private static Hashtable _tagToConnection                         = new Hashtable();

    /**
     * Each constructor only forwards to the matching Thread constructor; none reads configuration,
     * so initialize is still required.
     */
    public ConnectionsInputStreamesReader() {
    }

    public ConnectionsInputStreamesReader(Runnable runnable) {
        super(runnable);
    }

    public ConnectionsInputStreamesReader(Runnable runnable, String name) {
        super(runnable, name);
    }

    public ConnectionsInputStreamesReader(String name) {
        super(name);
    }

    // the group is not passed on to the thread
    public ConnectionsInputStreamesReader(ThreadGroup group) throws IPLayerException {
    }

    public ConnectionsInputStreamesReader(ThreadGroup group, Runnable runnable) {
        super(group, runnable);
    }

    public ConnectionsInputStreamesReader(ThreadGroup group, Runnable runnable, String name) {
        super(group, runnable, name);
    }

    public ConnectionsInputStreamesReader(ThreadGroup group, String name) {
        super(group, name);
    }

    /**
     * Clamps the CPP limit into [minPacketSize, maxPacketSize], but an out-of-range value falls
     * back to 8 KB instead of the nearest bound. Example: a configured 40 KB (40960) is above
     * 29696 and gives 8192; 1 KB (1024) is below 2048 and also gives 8192; 16 KB stays 16384.
     */
    private int getDefaultSizeOfIPPPDataPacket() {
        int maxSize = (maxSizeCPPOfIPPPDataPacket > maxPacketSize) ? defPacketSize
                : (maxSizeCPPOfIPPPDataPacket < minPacketSize ? defPacketSize : maxSizeCPPOfIPPPDataPacket);

        return maxSize;
    }

    /**
     * This method is used to get maximum data size of packet
     * 
     * @param deviceId unique identifier of device
     * @param isFirstPacket indicates if packet is first or any other packet
     */
    public int getMaxSizeOfIPPPDataPacket(final String deviceId, final boolean isFirstPacket) {
        // The result depends only on whether a profile exists: missing storage, a missing record
        // or null record data fall back to the CPP default, while a present profile selects the
        // first-packet or the regular limit below.
        DeviceStorage deviceStorage = DeviceStorage.getDeviceStorageFor(deviceId);

        if(deviceStorage == null) {
            return getDefaultSizeOfIPPPDataPacket();
        }

        DeviceStorageRecord record = deviceStorage.get("DeviceProfile");

        if(record == null) {
            return getDefaultSizeOfIPPPDataPacket();
        }

        // The record data is cast to String; any other type raises ClassCastException, which both
        // callers catch in their general Throwable handler and then close the connection.
        String data = (String) record.getData();

        if(data == null) {
            return getDefaultSizeOfIPPPDataPacket();
        }

        int maxSize = 0;

        // The first-packet limit falls back to the 2 KB minimum when out of range: 40 KB gives
        // 2048, 1 KB gives 2048, and 4 KB stays 4096.
        if(isFirstPacket) {
            maxSize = (maxSizeOfIPPPData1Packet > maxPacketSize) ? minPacketSize
                    : (maxSizeOfIPPPData1Packet < minPacketSize ? minPacketSize : maxSizeOfIPPPData1Packet);
        }
        else {
            // The regular limit follows the same rule as getDefaultSizeOfIPPPDataPacket but uses
            // the non-CPP value, so out-of-range settings give 8192.
            maxSize = (maxSizeOfIPPPDataPacket > maxPacketSize) ? defPacketSize
                    : (maxSizeOfIPPPDataPacket < minPacketSize ? defPacketSize : maxSizeOfIPPPDataPacket);
        }

        return maxSize;
    }

    /**
     * This method is used to initialize the queue reader by getting required parameters
     */
    public void initialize() {
        // Any parse failure below lands in the catch, which replaces every value set so far with
        // its default.
        try {
            // Getting Properties one by one
            ipppConnectionTimeOut = Long.parseLong(IPLayerSharedData.getProperties().getProperty("IPPP.connection.timeout", "2")) * 1000 * 60;

            // The flow-control timeout is read in milliseconds (600000 is 10 minutes). The
            // connection timeout just above is read in minutes and multiplied by 60000, so the
            // default 2 becomes 120000 ms.
            defaultFlowControlTimeout = Long.parseLong(IPLayerSharedData.getProperties().getProperty("IPPP.queue.flowcontrol.timeout", "600000")); // 10
                                                                                                                                                   // mins

            String maxsizeofIPPPDataPacket1 = IPLayerSharedData.getProperties().getProperty("IPPP.Datagram.Maxsize.1Packet", String.valueOf(2));
            // Size properties are in kilobytes and are multiplied by 1024 below; no range check
            // happens here, only later when the limits are read.
            String maxsizeofIPPPDataPacket = IPLayerSharedData.getProperties().getProperty("IPPP.Datagram.Maxsize", String.valueOf(8));
            String maxsizeCPPOfIPPPDataPacket = IPLayerSharedData.getProperties().getProperty("IPPP.DatagramCPP.Maxsize", String.valueOf(8));

            // Fetched before the sizes are parsed, so it keeps its value even if a later parse
            // throws.
            datagramPacketSender = IPLayerSharedData.getSendingQueueManager();

            // A value such as 12 becomes 12288 bytes; a non-numeric value throws
            // NumberFormatException into the catch.
            maxSizeOfIPPPDataPacket = Integer.parseInt(maxsizeofIPPPDataPacket) * 1024;
            maxSizeCPPOfIPPPDataPacket = Integer.parseInt(maxsizeCPPOfIPPPDataPacket) * 1024;
            maxSizeOfIPPPData1Packet = Integer.parseInt(maxsizeofIPPPDataPacket1) * 1024;

            // Read as a plain millisecond count for Thread.sleep in run.
            delay = Long.parseLong(IPLayerSharedData.getProperties().getProperty("IPPP.inputstreamsreader.delay", "5"));

            // default is false if not specified
            pushControl = Boolean.valueOf(IPLayerSharedData.getProperties().getProperty("IPPP.queue.flowcontrol.push.active", "false")).booleanValue();
        }
        catch(Throwable t) {
            // After logging, the defaults are restored; pushControl is not touched here and keeps
            // whatever value it already had.
            IPLayerLogger.logStackTraceOfThrowable(1, t);

            // Initializing to default values
            maxSizeCPPOfIPPPDataPacket = defPacketSize;
            maxSizeOfIPPPData1Packet = minPacketSize;
            maxSizeOfIPPPDataPacket = defPacketSize;
            // 10 minutes and 2 minutes in milliseconds, matching the property defaults above.
            defaultFlowControlTimeout = 10 * 60 * 1000;
            ipppConnectionTimeOut = 2 * 60 * 1000;
            // 5 ms, the same as the property default.
            delay = 5;
        }
    }

    /**
     * Reads Data from the input stream and sends data packets to destination
     * 
     * @param deviceConnection the DeviceConnection object
     * @return true if the connection was closed and removed, otherwise false
     */
    private boolean processDeviceInitiatedConnection(final DeviceInitiatedConnection deviceConnection) {
        // Becomes true when the connection has to be closed. The finally block acts on it, and it
        // is returned so run drops the key instead of re-queuing it.
        boolean cleanup = false;
        InputStream input = null;

        // The outer catch only handles I/O errors thrown outside the inner handlers, such as from
        // getInputStream or from close in the finally block.
        try {
            // At most one chunk is handled per call; run calls again on a later turn of the queue
            // for the rest of the buffered data.
            input = deviceConnection.getInputStream();

            String deviceIdentificationString = deviceConnection.getDeviceConnection().getDeviceIdentificationString();
            boolean isResponseRequired = deviceConnection.isResponseRequired();
            int connectionId = deviceConnection.getConnectionId();

            // Stays null unless a reply packet is built; the send block below tests for that.
            IPLayerPacket packet = null;
            byte[] temp = null;
            int seq = 0;
            boolean isPriority = deviceConnection.getDeviceConnection().isPriority();

            try {
                // Get number of bytes available to be read
                int available = input.available();

                // Zero buffered bytes means the connection is either still waiting for data or
                // idle for too long; the else branch checks the idle limit.
                if(available != 0) {
                    // Getting Maximum Size of the ipppData Packet
                    final int size = getMaxSizeOfIPPPDataPacket(deviceIdentificationString, deviceConnection.isFirstPacket());
                    // The chunk is the smaller of the buffered count and the limit. Example: 20000
                    // bytes buffered with an 8192 limit gives 8192 now and leaves 11808 for later
                    // turns.
                    int arraySize = available > size ? size : available;

                    // The budget is compared against everything buffered, not just this chunk:
                    // with 1000 bytes of budget left and 1500 buffered, the connection fails even
                    // though the chunk might be smaller.
                    if(deviceConnection.getNumberOfBytesLeftToSend() < available) {
                        StatisticsLogger.logValue("ConnectionsTruncated", new Integer(1));
                        throw new IOException(IPLayerLogger.getResource("NUM_OF_BYTES_EXCEEDED"));
                    }
                    else if(deviceConnection.getNumberOfBytesLeftToSend() <= 0) {
                        StatisticsLogger.logValue("ConnectionsTruncated", new Integer(1));
                        throw new IOException(IPLayerLogger.getResource("NUM_OF_BYTES_EXCEEDED"));
                    }

                    // The packet always carries the whole array of arraySize bytes.
                    temp = new byte[arraySize];

                    input.read(temp, 0, temp.length);

                    // Restarts the idle timer on every chunk, so the idle limit measures the time
                    // since the last data rather than since the connection opened.
                    deviceConnection.resetStartTime();

                    // Lowers the budget by the chunk length, so the check above sees the remaining
                    // allowance on the next call.
                    deviceConnection.setNumberOfBytesLeftToSend(deviceConnection.getNumberOfBytesLeftToSend() - temp.length);

                    // Without a required response, no packet is built for this chunk, and the
                    // connection is closed in finally after this single read.
                    if(isResponseRequired) {
                        // Takes the next sequence number, advancing it, only when a reply will be
                        // sent.
                        seq = deviceConnection.getSequenceNumber();

                        // if last packet
                        if(available == temp.length) {
                            // When the chunk drains everything buffered, a second available() call
                            // probes for end of stream. An EOFException from it means the stream
                            // is finished, so a disconnection order goes out instead of data and
                            // the connection is cleaned up; either non-throwing result sends data.
                            try {
                                if(input.available() == 0) {
                                    // the packet is exactly the last packet for the connection
                                    // so send a datareply to indicate that we sent it and let the
                                    // end streams get closed and the connection freed up
                                    packet = new IPLayerData();
                                }
                                else {
                                    // there are more packets to process in the input stream
                                    packet = new IPLayerData();
                                }
                            }
                            catch(final EOFException eofe) {
                                // send disconnect
                                packet = new IPLayerDisconnectionOrder();
                                cleanup = true;
                            }
                        }
                        else {
                            // A partial chunk leaves bytes buffered, so data is sent and the
                            // connection stays open.
                            packet = new IPLayerData();
                        }

                    }
                    else {
                        // no response required, so the connection can be cleaned up
                        cleanup = true;
                    }

                    // Fills in the header fields and queues the packet; packet is null only when
                    // no response is required.
                    if(packet != null) {
                        // Set All parameters
                        packet.setID(StampGenerator.getStamp());
                        packet.setDeviceIdentificationString(deviceIdentificationString);
                        packet.setConnectionId(connectionId);
                        packet.setSequenceNumber(seq);
                        packet.setData(temp);
                        packet.setPriority(isPriority);
                        packet.setLowerLayerId(deviceConnection.getLowerLayerId());

                        // If send throws, the statistics below are skipped and the catch blocks
                        // decide whether the connection is closed.
                        datagramPacketSender.send(packet);

                        // update the connection statistics
                        deviceConnection.addPacketSize(temp.length);

                        StatisticsLogger.increment("DeviceConnectionPacketCount");
                    }
                }
                else {
                    // Idle case: the connection fails once the gap since the last reset reaches
                    // ipppConnectionTimeOut. Example: data last arrived at time t and it is now
                    // t+125000; 125000 >= 120000 with the default, so a timeout error is raised.
                    if((System.currentTimeMillis() - deviceConnection.getStartTime()) >= ipppConnectionTimeOut) {
                        // Length didn't increase since ipppConnectionTimeOut, throw timeout exception...close connection
                        deviceConnection.resetStartTime();
                        // Counted before the throw so the statistic records every idle timeout,
                        // including those that get no error packet.
                        StatisticsLogger.increment("ConnectionTimeout");
                        throw new IOException(IPLayerLogger.getResource("CONNECTION_TIMED_OUT"));
                    }
                }
            }
            catch(final EOFException eofe) {
                // send disconnect and close

                cleanup = true;

                // End of stream was found by available() or read(). A disconnection order carrying
                // the next sequence number tells the device the data is complete; without a
                // required response nothing is sent, but cleanup still happens.
                if(isResponseRequired) {
                    IPLayerDisconnectionOrder packet2 = new IPLayerDisconnectionOrder();

                    packet2.setID(StampGenerator.getStamp());
                    packet2.setDeviceIdentificationString(deviceIdentificationString);
                    packet2.setConnectionId(connectionId);
                    packet2.setSequenceNumber(deviceConnection.getSequenceNumber());
                    packet2.setLowerLayerId(deviceConnection.getLowerLayerId());

                    datagramPacketSender.send(packet2);

                    // update the connection statistics
                    StatisticsLogger.increment("DeviceConnectionPacketCount");
                    packet2 = null;
                }
            }
            catch(final IOException ioe) {
                // Any I/O failure, including the byte budget and idle timeout raised above, closes
                // the connection unless a device exception marks the condition as temporary.
                cleanup = true;

                // Peeks rather than takes, so the error packet reuses the sequence number the next
                // data packet would have had; the getSequenceNumber calls below then consume it.
                byte sequence = (byte) deviceConnection.peekSequenceNumber();

                // update the connection statistics
                StatisticsLogger.increment("DeviceConnectionPacketCount");

                if(isResponseRequired) {
                    // send error
                    IPLayerErrorPacket packet2 = new IPLayerErrorPacket(deviceIdentificationString, connectionId, deviceConnection.getLowerLayerId());

                    String m = ioe.getMessage();

                    // Device exceptions carry their own code and a permanence flag; any other I/O
                    // error is reported with code 0xFF and always closes the connection.
                    if(ioe instanceof DeviceExceptionInterface) {
                        DeviceExceptionInterface de = (DeviceExceptionInterface) ioe;

                        // send the error
                        packet2.send(de.getExceptionCode(), m, sequence);

                        deviceConnection.getSequenceNumber();

                        // if the devexcept condition is temporary, we will not close the connection
                        if(!de.isPermanent()) {
                            // Temporary condition: the connection stays in the map and run
                            // re-queues its key.
                            cleanup = false;
                        }
                    }
                    else {
                        // send the error
                        packet2.send(0xFF, m, sequence);

                        deviceConnection.getSequenceNumber();
                    }

                    packet2 = null;
                    packet = null;
                }
            }
            catch(final Throwable t) {
                // Unexpected errors close the connection without notifying the device.
                cleanup = true;

                IPLayerLogger.logStackTraceOfThrowable(4, t);
            }
            finally {
                // Cleanup order: record the content size divided by 1024, close the stream,
                // disconnect, then remove the map entry so run's next lookup by this key finds
                // nothing.
                if(cleanup) {
                    StatisticsLogger.logValue("DeviceConnectionContentSize", new Double(deviceConnection.getContentSize() / 1024));

                    if(input != null) {
                        // If close throws IOException, it escapes to the outer catch and the
                        // disconnect and removal after it do not run.
                        input.close();
                    }

                    deviceConnection.disconnect();
                    IPLayerSharedData.getConnections().remove(deviceConnection.getConnectionKey());
                }
            }
        }
        catch(final IOException ioe) {
            // Logs failures of the cleanup steps; cleanup is still returned as set, so run drops
            // the key when it was true.
            IPLayerLogger.logStackTraceOfThrowable(4, ioe);
        }

        return cleanup;
    }

    /**
     * Reads Data from the input stream and sends data packets to destination
     * 
     * @param serverConnection the ServerInitiatedConnection object
     * @return true if the connection was closed and removed, otherwise false
     */
    private boolean processServerInitiatedConnection(final ServerInitiatedConnection serverConnection) {
        int connectionId = serverConnection.getConnectionId();
        // True when the push is finished, failed or cancelled; it drives the cleanup in finally
        // and is the return value.
        boolean doRemove = false;

        IPLayerPacket packet = null;
        InputStream input = null;
        byte[] temp = null;
        int seq = 0;

        // set when the end of the stream follows right after the chunk being sent
        boolean endOfStream = false;

        // The outer catch only handles I/O errors thrown outside the inner handlers, such as from
        // getInputStream or from close in the finally block.
        try {
            // the flow control status object
            ConnectionStatus cs = null;

            input = serverConnection.getInputStream();

            String destination = serverConnection.getDeviceConnection().getDeviceIdentificationString();

            // With push flow control on, every single-device push to one device shares one
            // ConnectionStatus, which is created from the first such connection seen for that
            // device.
            if(pushControl) {
                cs = (ConnectionStatus) _deviceIdentificationToConnectionsStatus.get(destination);

                if(cs == null) {
                    cs = new ConnectionStatus(serverConnection);

                    _deviceIdentificationToConnectionsStatus.put(destination, cs);
                }
            }

            // check the cancel status of our running connection
            // if the cancel status is set, we'll assume that we are done

            if(serverConnection.isCancelled()) {
                // do nothing further on this packet
                doRemove = true;
            }
            else if(cs != null) {
                // The status object can hold this connection back; returning false here skips all
                // processing and cleanup, so run re-queues the key and asks again on a later turn.
                if(!cs.allowNextPacket(serverConnection)) {
                    return doRemove;
                }
            }

            // Set by the branches below to the cause of failure; when it is non-null at the end,
            // processError is called with it.
            Throwable throwable = null;

            try {
                // A cancelled connection skips straight to the cleanup in finally, and no error is
                // reported.
                if(!doRemove) {
                    // initialize any connection flow control timeouts etc

                    if(serverConnection.peekSequenceNumber() == 0) {
                        // set deliver before time if it is not already set
                        if(serverConnection.getDeliverBeforeTime() == 0) {
                            // Sequence 0 means nothing has been sent yet. With no deadline given,
                            // the default window is used (now plus 600000 ms by default), and the
                            // flag marks it as a default so that a later timeout counts as a
                            // timeout rather than an expiry.
                            serverConnection.setUsingDefaultTimeout(true);
                            serverConnection.setDeliverBeforeTime(System.currentTimeMillis() + defaultFlowControlTimeout);
                        }
                        else
                        // check deliverbeforetime for first packet
                        if(serverConnection.getDeliverBeforeTime() <= System.currentTimeMillis()) {
                            // A caller-supplied deadline that has already passed fails the push
                            // before any packet goes out.
                            IPLayerLogger.log(4, IPLayerLogger.getResource("PUSH_EXPIRED") + ": " + connectionId);
                            throw new ExpiredException(IPLayerLogger.getResource("PUSH_EXPIRED"));
                        }
                    }

                    // if the confirmed status is set, our connection is done
                    if(serverConnection.isConfirmed()) {
                        // all packets are acknowledged, we are done.
                        doRemove = true;

                        // Confirmed means the device acknowledged the whole push. A device error
                        // code on the connection turns the outcome into a PushDeviceException
                        // passed to processError; without one, processSuccess reports success.
                        String devError = serverConnection.getDeviceErrorCode();

                        // we have errors, so process them now
                        if(devError != null) {
                            IPLayerLogger.log(5, "connection " + serverConnection.getConnectionId() + " aborted by device with code " + devError);

                            throwable = new PushDeviceException(IPLayerLogger.getResource("PUSH_ABORTED_BY_DEVICE"), devError);
                        }
                        else {
                            IPLayerLogger.log(5, "connection " + serverConnection.getConnectionId() + " acknowledged");
                            serverConnection.processSuccess();
                        }
                    }
                    else {
                        // if an error status hasn't been set, then process
                        // the next packet.
                        if(serverConnection.getPacketErrorStatus() != null) {
                            // an error occurred in relation to this connection,
                            // so the connection is aborted.
                            doRemove = true;

                            // The packet error status is checked only while the push is
                            // unconfirmed; its value is appended to the message of the exception
                            // passed to processError.
                            throwable = new Exception(IPLayerLogger.getResource("PUSH_PACKET_ERROR") + serverConnection.getPacketErrorStatus());
                        }
                        else {
                            // has the packet timed out
                            if(serverConnection.getIsTimedOut()) {
                                long currentTime = System.currentTimeMillis();

                                // Timed out with a caller-supplied deadline that has passed gives
                                // ExpiredException. With the default deadline, or a caller
                                // deadline still ahead, it gives TimeoutException.
                                if(!serverConnection.getUsingDefaultTimeout() && currentTime > serverConnection.getDeliverBeforeTime()) {
                                    IPLayerLogger.log(4, IPLayerLogger.getResource("PUSH_EXPIRED") + ": " + connectionId);
                                    throw new ExpiredException(IPLayerLogger.getResource("PUSH_EXPIRED"));
                                }
                                else {
                                    StatisticsLogger.increment("ConnectionTimeout");
                                    IPLayerLogger.log(4, IPLayerLogger.getResource("CONNECTION_TIMED_OUT") + ": " + connectionId);
                                    throw new TimeoutException(IPLayerLogger.getResource("CONNECTION_TIMED_OUT")); // protocol handler can decide if retry is necessary.
                                }
                            }
                            else // we have more packets that we can send, so send them.
                            {
                                // Once the last packet is sent, nothing more is read; the
                                // connection waits in the queue for confirmation, an error or a
                                // timeout.
                                if(!serverConnection.isLastPacketSent()) {
                                    // get number of bytes available to be read
                                    int available = input.available();

                                    if(available != 0) {
                                        // Getting Maximum Size of the ipppData Packet
                                        int size = getMaxSizeOfIPPPDataPacket(destination, false);

                                        // Single-device pushes always ask for the regular limit
                                        // (isFirstPacket false), so even the first chunk can be 8
                                        // KB rather than 2 KB. Example: 5000 bytes buffered with
                                        // an 8192 limit gives a 5000-byte chunk.
                                        int arraySize = available > size ? size : available;

                                        // Same budget check as for device-initiated connections:
                                        // it compares against all buffered bytes, not the chunk.
                                        if(serverConnection.getNumberOfBytesLeftToSend() < available) {
                                            StatisticsLogger.logValue("ConnectionsTruncated", new Integer(1));
                                            throw new IOException(IPLayerLogger.getResource("NUM_OF_BYTES_EXCEEDED"));
                                        }
                                        else if(serverConnection.getNumberOfBytesLeftToSend() <= 0) {
                                            StatisticsLogger.logValue("ConnectionsTruncated", new Integer(1));
                                            throw new IOException(IPLayerLogger.getResource("NUM_OF_BYTES_EXCEEDED"));
                                        }

                                        temp = new byte[arraySize];

                                        input.read(temp, 0, temp.length);

                                        serverConnection.setNumberOfBytesLeftToSend(serverConnection.getNumberOfBytesLeftToSend() - temp.length);

                                        // get/check the sequence number
                                        int seqRead = serverConnection.getSequenceNumber();

                                        // check if first packet from protocol
                                        if(seqRead == 0) {
                                            // first packet from protocol, it must be created as connection request
                                            // packet
                                            if(available == temp.length) {
                                                // When this chunk empties the buffer, probing
                                                // available() separates more-to-come from end of
                                                // stream. At end of stream, a device that does not
                                                // disconnect by itself gets an IPLayerNotify, which
                                                // is assignable to IPLayerConnectionRequest, so the
                                                // casts below hold for both types.
                                                try {
                                                    // an EOFException here means this chunk is the last one
                                                    input.available();

                                                    packet = new IPLayerConnectionRequest();
                                                }
                                                catch(EOFException eofe) {
                                                    // Marks this chunk as the final one for the
                                                    // connection's own flow-control accounting in
                                                    // beforeSendingPacket.
                                                    endOfStream = true;

                                                    if(!serverConnection.getDeviceDisconnects()) {
                                                        packet = new IPLayerNotify();
                                                    }
                                                    else {
                                                        packet = new IPLayerConnectionRequest();
                                                    }
                                                }
                                            }
                                            else {
                                                // there are more packets to process in the input stream
                                                packet = new IPLayerConnectionRequest();
                                            }

                                            // add all required fields to this packet
                                            ((IPLayerConnectionRequest) packet).setConnectionHandlerName(serverConnection.getConnectionHandlerName());
                                            ((IPLayerConnectionRequest) packet).setProtocolConnection(serverConnection.getProtocolConnection());
                                            ((IPLayerConnectionRequest) packet).setAbsoluteFlowControlTimeout(serverConnection.getDeliverBeforeTime(), true);
                                            // Copies the timeout and start time worked out by the
                                            // request back into the connection, so its timeout
                                            // tracking matches what the request carries.
                                            serverConnection.setTimeout(((IPLayerConnectionRequest) packet).getFlowControlTimeoutMillis());
                                            serverConnection.setStartTime(((IPLayerConnectionRequest) packet).getStartTime());

                                        }
                                        else {
                                            // not the first packet, so send it as data
                                            if(available == temp.length) {
                                                // Later chunks: at end of stream a device that does
                                                // not disconnect by itself gets a disconnection
                                                // order; otherwise the chunk goes as plain data.
                                                try {
                                                    // an EOFException here means this chunk is the last one
                                                    input.available();

                                                    packet = new IPLayerData();
                                                }
                                                catch(EOFException eofe) {
                                                    endOfStream = true;

                                                    if(!serverConnection.getDeviceDisconnects()) {
                                                        packet = new IPLayerDisconnectionOrder();
                                                    }
                                                    else {
                                                        packet = new IPLayerData();
                                                    }
                                                }
                                            }
                                            else {
                                                // A partial chunk leaves bytes buffered, so it goes
                                                // as plain data.
                                                packet = new IPLayerData();
                                            }

                                            // set flow control fields
                                            packet.setAbsoluteFlowControlTimeout(serverConnection.getAbsoluteTimeout(), false);
                                        }

                                        // add all required fields to this packet
                                        packet.setID(StampGenerator.getStamp());

                                        packet.setDeviceIdentificationString(destination);
                                        packet.setConnectionId(connectionId);
                                        packet.setSequenceNumber(seqRead);
                                        packet.setData(temp);

                                        // track push flow control packet size
                                        if(cs != null) {
                                            cs.beforeSendingPacket(packet);
                                        }

                                        // track connection flow control packet size
                                        serverConnection.beforeSendingPacket(destination, endOfStream);

                                        // Registers the packet ID so that a later reply carrying
                                        // this tag can be mapped back to this connection through
                                        // removePushPacketId.
                                        addPushPacketId(new Integer(packet.getID()), serverConnection);

                                        packet.setUsePushBack(serverConnection.getUsePushBack());

                                        packet.setLowerLayerId(serverConnection.getLowerLayerIdForDevice(destination));

                                        datagramPacketSender.send(packet);

                                        // update the connection statistics
                                        serverConnection.addPacketSize(temp.length);
                                        StatisticsLogger.increment("PushConnectionPacketCount");
                                    }
                                    else {
                                        // Nothing buffered and nothing sent yet: a connection
                                        // request is sent with temp still null, so the device
                                        // learns of the connection. For later sequence numbers an
                                        // empty buffer does nothing, and the push waits for more
                                        // data.
                                        if(serverConnection.peekSequenceNumber() == 0) {
                                            // Takes sequence 0, so this branch can run only once
                                            // per connection.
                                            seq = serverConnection.getSequenceNumber();

                                            // need to notify the client that the connection is created ONLY.
                                            packet = new IPLayerConnectionRequest();

                                            // add all required fields to this
                                            ((IPLayerConnectionRequest) packet).setConnectionHandlerName(serverConnection.getConnectionHandlerName());
                                            ((IPLayerConnectionRequest) packet).setProtocolConnection(serverConnection.getProtocolConnection());
                                            packet.setID(StampGenerator.getStamp());
                                            packet.setDeviceIdentificationString(destination);
                                            packet.setConnectionId(connectionId);
                                            packet.setSequenceNumber(seq);
                                            packet.setData(temp);
                                            packet.setAbsoluteFlowControlTimeout(serverConnection.getDeliverBeforeTime(), true);

                                            serverConnection.setTimeout(((IPLayerConnectionRequest) packet).getFlowControlTimeoutMillis());
                                            serverConnection.setStartTime(((IPLayerConnectionRequest) packet).getStartTime());

                                            // track push flow control packet size
                                            if(cs != null) {
                                                cs.beforeSendingPacket(packet);
                                            }

                                            // track connection flow control packet size
                                            serverConnection.beforeSendingPacket(destination, endOfStream);

                                            addPushPacketId(new Integer(packet.getID()), serverConnection);

                                            packet.setUsePushBack(serverConnection.getUsePushBack());

                                            packet.setLowerLayerId(serverConnection.getLowerLayerIdForDevice(destination));

                                            datagramPacketSender.send(packet);

                                            // update the connection statistics
                                            StatisticsLogger.increment("PushConnectionPacketCount");
                                        }

                                        // nothing to do.
                                    }
                                }
                            } // end else.. not a flow control timeout...
                        } // end else... not no error status
                    } // end else.. not confirmed
                }
            }
            catch(final EOFException eofe) {
                // all content is sent.

                // If Protocol handler 1st packet then ConnectionRequest
                int seqRead = serverConnection.getSequenceNumber();

                // An EOFException from available() or read() in the try means all content is gone.
                // The sequence number picks the closing packet: 0 means no packet went out yet, so
                // a Notify or ConnectionRequest is sent; otherwise a DisconnectionOrder or Data
                // closes the stream. setData is not called on it.
                if(seqRead == 0) {
                    // send a ConnectionRequest as there might be no data sent
                    // by protocol
                    IPLayerConnectionRequest packet2 = null;

                    if(!serverConnection.getDeviceDisconnects()) {
                        packet2 = new IPLayerNotify();
                    }
                    else {
                        packet2 = new IPLayerConnectionRequest();
                    }

                    packet2.setConnectionHandlerName(serverConnection.getConnectionHandlerName());
                    packet2.setProtocolConnection(serverConnection.getProtocolConnection());

                    packet2.setAbsoluteFlowControlTimeout(serverConnection.getDeliverBeforeTime(), true);
                    serverConnection.setTimeout(packet2.getFlowControlTimeoutMillis());
                    serverConnection.setStartTime(packet2.getStartTime());

                    packet = packet2;
                }
                else {
                    // End of stream on connection request... done...
                    if(!serverConnection.getDeviceDisconnects()) {
                        packet = new IPLayerDisconnectionOrder();
                    }
                    else {
                        packet = new IPLayerData();
                    }

                    // set flow control fields
                    packet.setAbsoluteFlowControlTimeout(serverConnection.getAbsoluteTimeout(), false);
                }

                // add all required fields to this packet
                packet.setID(StampGenerator.getStamp());
                packet.setDeviceIdentificationString(destination);
                packet.setConnectionId(connectionId);
                packet.setSequenceNumber(seqRead);

                // track push flow control packet size
                if(cs != null) {
                    cs.beforeSendingPacket(packet);
                }

                // track connection flow control packet size
                serverConnection.beforeSendingPacket(destination, true);

                addPushPacketId(new Integer(packet.getID()), serverConnection);

                packet.setUsePushBack(serverConnection.getUsePushBack());

                packet.setLowerLayerId(serverConnection.getLowerLayerIdForDevice(destination));

                // The connection is not removed on this path; doRemove stays false, so it stays
                // queued until the device confirms or it times out.
                datagramPacketSender.send(packet);

                // update the connection statistics
                StatisticsLogger.increment("PushConnectionPacketCount");
                packet = null;
            }
            catch(final IOException ioe) {
                // Stores the I/O error for processError and marks the connection for removal,
                // unless a temporary device exception clears both below.
                throwable = ioe;

                doRemove = true;

                byte sequence = (byte) serverConnection.peekSequenceNumber();

                // An error packet is sent only when the peeked sequence number is above zero, that
                // is, after at least one packet has taken a number.
                if(sequence > 0) {
                    IPLayerErrorPacket packet2 = null;

                    // send error
                    packet2 = new IPLayerErrorPacket(destination, connectionId, serverConnection.getLowerLayerIdForDevice(destination));

                    String m = ioe.getMessage();

                    if(ioe instanceof DeviceExceptionInterface) {
                        DeviceExceptionInterface de = (DeviceExceptionInterface) ioe;

                        // send the error
                        packet2.send(de.getExceptionCode(), m, sequence);

                        serverConnection.getSequenceNumber();

                        // if the devexcept condition is temporary, we will not close the connection
                        if(!de.isPermanent()) {
                            // Temporary device condition: processError is not called and the
                            // connection is not removed, so the push continues on a later turn.
                            doRemove = false;
                            throwable = null;
                        }
                    }
                    else {
                        // send the error
                        packet2.send(0xFF, m, sequence);

                        serverConnection.getSequenceNumber();
                    }

                    packet2 = null;

                    packet = null;
                }
            }
            catch(final Throwable t) {
                // Any other failure is logged and ends the push, with processError called in
                // finally.
                doRemove = true;
                throwable = t;
                IPLayerLogger.logStackTraceOfThrowable(1, throwable);
            }
            finally {
                if(throwable != null) {
                    serverConnection.processError(throwable);
                }

                // On removal, the shared device status is reset only when it is tracking this
                // connection; it is left alone when it belongs to another push to the same device.
                if(doRemove) {
                    // if we have just sent or about to delete the packet we are currently running..
                    if(cs != null && connectionId == cs.getConnectionId()) {
                        cs.reset();
                    }

                    StatisticsLogger.logValue("PushConnectionContentSize", new Double(serverConnection.getContentSize() / 1024));

                    if(input != null) {
                        input.close();
                    }

                    serverConnection.disconnect();
                    // After this, run's lookup by key returns null, and run drops the key.
                    IPLayerSharedData.getConnections().remove(serverConnection.getConnectionKey());

                    IPLayerLogger.log(4, IPLayerLogger.getResource("REMOVED_PUSH_CONNECTION") + connectionId);
                }
            }
        }
        catch(final IOException ioe) {
            // Logs I/O errors from outside the inner handlers, such as from closing the stream;
            // the return value still reflects doRemove.
            IPLayerLogger.logStackTraceOfThrowable(1, ioe);
        }

        return doRemove;
    }

    /**
     * Reads Data from the input stream and sends data packets to all destination devices
     * 
     * @param serverConnection the ServerInitiatedConnection object
     * @return true if the connection was closed and removed, otherwise false
     */
    private boolean processServerInitiatedConnectionForMultiple(final ServerInitiatedConnection serverConnection) {
        int connectionId = serverConnection.getConnectionId();
        boolean doRemove = false;

        IPLayerPacket packet = null;
        InputStream input = null;
        byte[] temp = null;
        int seq = 0;

        // set when the end of the stream follows right after the chunk being sent
        boolean endOfStream = false;

        // The outer catch only handles I/O errors thrown outside the inner handlers, such as from
        // getInputStream or from close in the finally block.
        try {
            input = serverConnection.getInputStream();

            // Every destination in this array gets its own copy of each packet; this path has no
            // push flow-control status.
            String[] destination = serverConnection.getDeviceIds();

            Throwable throwable = null;

            try {
                // A cancelled connection goes straight to the cleanup in finally, and no error is
                // reported.
                doRemove = serverConnection.isCancelled();

                if(!doRemove) {
                    // initialize any connection flow control timeouts etc

                    if(serverConnection.peekSequenceNumber() == 0) {
                        // set deliver before time if it is not already set
                        if(serverConnection.getDeliverBeforeTime() == 0) {
                            // Same deadline setup as on the single-device path: the default window
                            // applies when no deadline was given.
                            serverConnection.setUsingDefaultTimeout(true);
                            serverConnection.setDeliverBeforeTime(System.currentTimeMillis() + defaultFlowControlTimeout);
                        }
                        else
                        // check deliverbeforetime for first packet
                        if(serverConnection.getDeliverBeforeTime() <= System.currentTimeMillis()) {
                            IPLayerLogger.log(4, IPLayerLogger.getResource("PUSH_EXPIRED") + ": " + connectionId);
                            throw new ExpiredException(IPLayerLogger.getResource("PUSH_EXPIRED"));
                        }
                    }

                    // if the confirmed status is set, our connection is done
                    if(serverConnection.isConfirmed()) {
                        // all packets are acknowledged, we are done.
                        doRemove = true;
                    }
                    else {
                        // has the connection timed out
                        if(serverConnection.getIsTimedOut()) {
                            long currentTime = System.currentTimeMillis();

                            // Same rule as for single-device pushes: an expired caller deadline
                            // gives ExpiredException, anything else gives TimeoutException.
                            if(!serverConnection.getUsingDefaultTimeout() && currentTime > serverConnection.getDeliverBeforeTime()) {
                                IPLayerLogger.log(4, IPLayerLogger.getResource("PUSH_EXPIRED") + ": " + connectionId);
                                throw new ExpiredException(IPLayerLogger.getResource("PUSH_EXPIRED"));
                            }
                            else {
                                StatisticsLogger.increment("ConnectionTimeout");
                                IPLayerLogger.log(4, IPLayerLogger.getResource("CONNECTION_TIMED_OUT") + ": " + connectionId);
                                throw new TimeoutException(IPLayerLogger.getResource("CONNECTION_TIMED_OUT")); // protocol handler can decide if retry is necessary.
                            }
                        }
                        else // we have more packets that we can send, so send them.
                        {
                            if(!serverConnection.isLastPacketSent()) {
                                // get number of bytes available to be read
                                int available = input.available();

                                if(available != 0) {
                                    // Getting Maximum Size of the ipppData Packet
                                    int size = getDefaultSizeOfIPPPDataPacket();

                                    // Every chunk uses the CPP default limit, since the limit
                                    // cannot depend on one device's profile. Example: 12000 bytes
                                    // buffered with an 8192 limit gives 8192 now and 3808 on the
                                    // next turn.
                                    int arraySize = available > size ? size : available;

                                    // The budget is compared against everything buffered, as on
                                    // the other paths.
                                    if(serverConnection.getNumberOfBytesLeftToSend() < available) {
                                        StatisticsLogger.logValue("ConnectionsTruncated", new Integer(1));
                                        throw new IOException(IPLayerLogger.getResource("NUM_OF_BYTES_EXCEEDED"));
                                    }
                                    else if(serverConnection.getNumberOfBytesLeftToSend() <= 0) {
                                        StatisticsLogger.logValue("ConnectionsTruncated", new Integer(1));
                                        throw new IOException(IPLayerLogger.getResource("NUM_OF_BYTES_EXCEEDED"));
                                    }

                                    temp = new byte[arraySize];

                                    input.read(temp, 0, temp.length);

                                    // The budget drops once per chunk, not once per destination.
                                    serverConnection.setNumberOfBytesLeftToSend(serverConnection.getNumberOfBytesLeftToSend() - temp.length);

                                    // get/check the sequence number
                                    int seqRead = serverConnection.getSequenceNumber();

                                    // check if first packet from protocol
                                    if(seqRead == 0) {
                                        // first packet from protocol, it must be created as connection request
                                        // packet
                                        if(available == temp.length) {
                                            // Same packet type choice as the single-device path:
                                            // the first chunk is a connection request, or a Notify
                                            // when it also ends the stream and the device does not
                                            // disconnect by itself.
                                            try {
                                                // an EOFException here means this chunk is the last one
                                                input.available();

                                                packet = new IPLayerConnectionRequest();
                                            }
                                            catch(EOFException eofe) {
                                                endOfStream = true;

                                                if(!serverConnection.getDeviceDisconnects()) {
                                                    packet = new IPLayerNotify();
                                                }
                                                else {
                                                    packet = new IPLayerConnectionRequest();
                                                }
                                            }
                                        }
                                        else {
                                            // there are more packets to process in the input stream
                                            packet = new IPLayerConnectionRequest();
                                        }

                                        // add all required fields to this packet
                                        ((IPLayerConnectionRequest) packet).setConnectionHandlerName(serverConnection.getConnectionHandlerName());
                                        ((IPLayerConnectionRequest) packet).setProtocolConnection(serverConnection.getProtocolConnection());
                                        ((IPLayerConnectionRequest) packet).setAbsoluteFlowControlTimeout(serverConnection.getDeliverBeforeTime(), true);
                                        serverConnection.setTimeout(((IPLayerConnectionRequest) packet).getFlowControlTimeoutMillis());
                                        serverConnection.setStartTime(((IPLayerConnectionRequest) packet).getStartTime());

                                    }
                                    else {
                                        // not the first packet, so send it as data
                                        if(available == temp.length) {
                                            // Later chunks as on the single-device path:
                                            // DisconnectionOrder or Data at end of stream, Data
                                            // otherwise.
                                            try {
                                                // an EOFException here means this chunk is the last one
                                                input.available();

                                                packet = new IPLayerData();
                                            }
                                            catch(EOFException eofe) {
                                                endOfStream = true;

                                                if(!serverConnection.getDeviceDisconnects()) {
                                                    packet = new IPLayerDisconnectionOrder();
                                                }
                                                else {
                                                    packet = new IPLayerData();
                                                }
                                            }
                                        }
                                        else {
                                            packet = new IPLayerData();
                                        }

                                        // set flow control fields
                                        packet.setAbsoluteFlowControlTimeout(serverConnection.getAbsoluteTimeout(), false);
                                    }

                                    // add all required fields to this packet

                                    packet.setConnectionId(connectionId);
                                    // The connection id, sequence number, data and push-back flag
                                    // are set once; only the ID, device and lower layer id change
                                    // per destination.
                                    packet.setSequenceNumber(seqRead);
                                    packet.setData(temp);
                                    packet.setUsePushBack(serverConnection.getUsePushBack());

                                    // Each destination gets a fresh stamp, so every copy has its
                                    // own ID in both the static tag table and the connection's
                                    // tag-to-device map. Example: with three devices, three stamps
                                    // are registered and three packets are queued, all with the
                                    // same sequence number.
                                    for(int i = 0; i < destination.length; i++) {
                                        packet.setID(StampGenerator.getStamp());
                                        packet.setDeviceIdentificationString(destination[i]);

                                        Integer id = new Integer(packet.getID());
                                        ConnectionsInputStreamesReader.addPushPacketId(id, serverConnection);
                                        // Records which device this ID went to, so a reply tag
                                        // identifies the device as well as the connection.
                                        serverConnection.addTagForDeviceId(id, destination[i]);

                                        // track connection flow control packet size
                                        serverConnection.beforeSendingPacket(destination[i], endOfStream);

                                        packet.setLowerLayerId(serverConnection.getLowerLayerIdForDevice(destination[i]));

                                        datagramPacketSender.send(packet);

                                        // update the connection statistics
                                        StatisticsLogger.increment("PushConnectionPacketCount");

                                        // The next destination is filled in on the packet returned
                                        // by IPLayerPacketFactory.create(packet), not on the
                                        // instance just passed to send.
                                        packet = IPLayerPacketFactory.create(packet);
                                    }

                                    // update the connection statistics
                                    serverConnection.addPacketSize(temp.length);
                                }
                                else {
                                    // Nothing buffered and nothing sent yet: a connection request
                                    // with no data is sent to every destination so each device
                                    // learns of the connection; later empty reads do nothing.
                                    if(serverConnection.peekSequenceNumber() == 0) {
                                        seq = serverConnection.getSequenceNumber();

                                        // need to notify the client that the connection is created ONLY.
                                        packet = new IPLayerConnectionRequest();

                                        // add all required fields to this
                                        ((IPLayerConnectionRequest) packet).setConnectionHandlerName(serverConnection.getConnectionHandlerName());
                                        ((IPLayerConnectionRequest) packet).setProtocolConnection(serverConnection.getProtocolConnection());
                                        ((IPLayerConnectionRequest) packet).setConnectionId(connectionId);
                                        ((IPLayerConnectionRequest) packet).setSequenceNumber(seq);
                                        ((IPLayerConnectionRequest) packet).setData(temp);
                                        ((IPLayerConnectionRequest) packet).setAbsoluteFlowControlTimeout(serverConnection.getDeliverBeforeTime(), true);

                                        serverConnection.setTimeout(((IPLayerConnectionRequest) packet).getFlowControlTimeoutMillis());
                                        serverConnection.setStartTime(((IPLayerConnectionRequest) packet).getStartTime());

                                        ((IPLayerConnectionRequest) packet).setUsePushBack(serverConnection.getUsePushBack());

                                        // Queues one connection request per destination, each with
                                        // its own stamp and tag entry.
                                        for(int i = 0; i < destination.length; i++) {
                                            packet.setID(StampGenerator.getStamp());
                                            packet.setDeviceIdentificationString(destination[i]);

                                            Integer id = new Integer(packet.getID());
                                            ConnectionsInputStreamesReader.addPushPacketId(id, serverConnection);
                                            serverConnection.addTagForDeviceId(id, destination[i]);

                                            // track connection flow control packet size
                                            serverConnection.beforeSendingPacket(destination[i], endOfStream);

                                            packet.setLowerLayerId(serverConnection.getLowerLayerIdForDevice(destination[i]));

                                            datagramPacketSender.send(packet);

                                            // update the connection statistics
                                            StatisticsLogger.increment("PushConnectionPacketCount");

                                            // make new packet
                                            packet = (IPLayerConnectionRequest) IPLayerPacketFactory.create(packet);
                                        }

                                    }
                                    // nothing to do.
                                }
                            }
                        } // end else.. not a flow control timeout...
                    } // end else.. not confirmed
                }
            }
            catch(final EOFException eofe) {
                // all content is sent.

                // If Protocol handler 1st packet then ConnectionRequest
                int seqRead = serverConnection.getSequenceNumber();

                // Same closing packet choice as the single-device end-of-stream handler, but sent
                // to every destination.
                if(seqRead == 0) {
                    // send a ConnectionRequest as there might be no data sent
                    // by protocol
                    IPLayerConnectionRequest packet2 = null;

                    if(!serverConnection.getDeviceDisconnects()) {
                        packet2 = new IPLayerNotify();
                    }
                    else {
                        packet2 = new IPLayerConnectionRequest();
                    }

                    packet2.setConnectionHandlerName(serverConnection.getConnectionHandlerName());
                    packet2.setProtocolConnection(serverConnection.getProtocolConnection());

                    packet2.setAbsoluteFlowControlTimeout(serverConnection.getDeliverBeforeTime(), true);
                    serverConnection.setTimeout(packet2.getFlowControlTimeoutMillis());
                    serverConnection.setStartTime(packet2.getStartTime());

                    packet = packet2;
                }
                else {
                    // End of stream on connection request... done...
                    if(!serverConnection.getDeviceDisconnects()) {
                        packet = new IPLayerDisconnectionOrder();
                    }
                    else {
                        packet = new IPLayerData();
                    }

                    // set flow control fields
                    packet.setAbsoluteFlowControlTimeout(serverConnection.getAbsoluteTimeout(), false);
                }

                // add all required fields to this packet
                packet.setConnectionId(connectionId);
                packet.setSequenceNumber(seqRead);
                packet.setUsePushBack(serverConnection.getUsePushBack());

                // Each destination gets its own ID and tag entry, and beforeSendingPacket is told
                // that every copy ends the stream.
                for(int i = 0; i < destination.length; i++) {
                    packet.setID(StampGenerator.getStamp());
                    packet.setDeviceIdentificationString(destination[i]);

                    Integer id = new Integer(packet.getID());
                    ConnectionsInputStreamesReader.addPushPacketId(id, serverConnection);
                    serverConnection.addTagForDeviceId(id, destination[i]);

                    // track connection flow control packet size
                    serverConnection.beforeSendingPacket(destination[i], true);

                    packet.setLowerLayerId(serverConnection.getLowerLayerIdForDevice(destination[i]));

                    datagramPacketSender.send(packet);

                    // update the connection statistics
                    StatisticsLogger.increment("PushConnectionPacketCount");

                    packet = IPLayerPacketFactory.create(packet);
                }

                packet = null;
            }
            catch(final IOException ioe) {
                // Stores the I/O error for processError and marks the connection for removal,
                // unless a temporary device exception clears both below.
                throwable = ioe;

                doRemove = true;

                byte sequence = (byte) serverConnection.peekSequenceNumber();

                // Error packets are sent only when the peeked sequence number is above zero, that
                // is, after some packet has taken a number.
                if(sequence > 0) {
                    IPLayerErrorPacket packet2 = null;

                    String m = ioe.getMessage();

                    // One error packet is sent per destination, and getSequenceNumber is called
                    // after each send, so with three destinations the sequence advances by three.
                    // The exception is the same on every pass, so doRemove and throwable end up
                    // the same as after the first.
                    for(int i = 0; i < destination.length; i++) {
                        // send error
                        packet2 = new IPLayerErrorPacket(destination[i], connectionId, serverConnection.getLowerLayerIdForDevice(destination[i]));

                        if(ioe instanceof DeviceExceptionInterface) {
                            DeviceExceptionInterface de = (DeviceExceptionInterface) ioe;

                            // send the error
                            packet2.send(de.getExceptionCode(), m, sequence);

                            serverConnection.getSequenceNumber();

                            // if the devexcept condition is temporary, we will not close the connection
                            if(!de.isPermanent()) {
                                doRemove = false;
                                throwable = null;
                            }
                        }
                        else {
                            // send the error
                            packet2.send(0xFF, m, sequence);

                            serverConnection.getSequenceNumber();
                        }
                    }

                    packet2 = null;

                    packet = null;
                }
            }
            catch(final Throwable t) {
                doRemove = true;
                throwable = t;
                IPLayerLogger.logStackTraceOfThrowable(1, throwable);
            }
            finally {
                if(throwable != null) {
                    serverConnection.processError(throwable);
                }

                // Cleanup as on the single-device path, except there is no flow-control status to
                // reset.
                if(doRemove) {
                    StatisticsLogger.logValue("PushConnectionContentSize", new Double(serverConnection.getContentSize() / 1024));

                    if(input != null) {
                        input.close();
                    }

                    serverConnection.disconnect();
                    IPLayerSharedData.getConnections().remove(serverConnection.getConnectionKey());

                    IPLayerLogger.log(4, IPLayerLogger.getResource("REMOVED_PUSH_CONNECTION") + connectionId);
                }
            }
        }
        catch(final IOException ioe) {
            IPLayerLogger.logStackTraceOfThrowable(1, ioe);
        }

        return doRemove;
    }

    /**
     * This method is used to add the incomming tags to lookup table
     * 
     * @param id the tag added
     * @param oconn the ServerInitiatedConnection
     */
    public static void addPushPacketId(final Integer id, final ServerInitiatedConnection oconn) {
        // Hashtable put replaces any connection already stored under the same ID; each add logs
        // the table size at level 5.
        _tagToConnection.put(id, oconn);

        IPLayerLogger.log(5, "ConnectionsInputStreamesReader._tagToConnection.size() = " + _tagToConnection.size());
    }

    /**
     * This method is used to remove a tag from the lookup table
     * 
     * @param tag the tag to remove
     * @return the ServerInitiatedConnection associated w/ this id
     */
    public static ServerInitiatedConnection removePushPacketId(final Object tag) {
        ServerInitiatedConnection ret = null;

        // Returns null for an unknown or already removed tag, and logs the size only when an entry
        // was actually removed.
        ret = (ServerInitiatedConnection) _tagToConnection.remove(tag);

        if(ret != null) {
            IPLayerLogger.log(5, "ConnectionsInputStreamesReader._tagToConnection.size() = " + _tagToConnection.size());
        }

        return ret;
    }

    /**
     * This method is used to return the flow control status object associated with the deviceIdentificationString
     * 
     * @param destination the deviceIdentificationString to check.
     * @return the status object for this device.
     */
    public static ConnectionStatus getConnectionStatus(String destination) {
        ConnectionStatus ret = null;

        // Null when pushControl is off or no single-device push has yet gone to that device, since
        // entries are only created in processServerInitiatedConnection.
        ret = (ConnectionStatus) _deviceIdentificationToConnectionsStatus.get(destination);

        return ret;
    }

    /**
     * Start the Queue Thread
     */
    @Override
    public void run() {
        IPLayerLogger.logThreadStatus(4, getName(), IPLayerLogConstants.Value_Started);

        // The map holds connections by key, and the list is the work queue of keys; the list is
        // also the lock and the wait monitor.
        Hashtable connections = IPLayerSharedData.getConnections();
        List keys = IPLayerSharedData.getConnectionKeys();

        // Holds the key handled on the previous pass; a non-null value means it goes back on the
        // queue.
        String key = null;

        while(!IPLayerSharedData.isLayerStopping()) {
            try {
                try {
                    synchronized(keys) {
                        // Round robin: the previous key goes to the tail before the head is taken.
                        // Example: with the queue [A, B], A is taken and handled; the next pass
                        // adds A to give [B, A] and takes B.
                        if(key != null) {
                            keys.add(key);
                        }

                        key = null;

                        // Waits in 60-second slices while the queue is empty, checking again after
                        // each wake-up.
                        while(keys.size() == 0) {
                            keys.wait(60000);
                        }

                        key = (String) keys.remove(0);
                    }
                }
                catch(final InterruptedException ie) {
                }

                // An interrupt during the wait leaves key null, so that pass only sleeps.
                if(key != null) {
                    Connection conn = (Connection) connections.get(key);

                    if(conn != null) {
                        // The cast requires every connection's stream to be a
                        // VectorPipedInputStream; its 50 ms timeout is set again on each pass.
                        VectorPipedInputStream msg = (VectorPipedInputStream) conn.getInputStream();

                        msg.setTimeOut(50);

                        boolean cleanup = false;

                        // A connection that has not started is skipped but keeps its key, so it is
                        // re-queued and checked again on a later turn.
                        if(conn.isStarted()) {
                            if(conn instanceof ServerInitiatedConnection) {
                                ServerInitiatedConnection oconn = (ServerInitiatedConnection) conn;

                                // Multi-device and group pushes share the per-destination loop,
                                // other pushes take the single-device path, and every other
                                // connection is treated as device-initiated.
                                if(oconn.isMultipleDeviceConnection() || oconn.isGroupDestConnection()) {
                                    cleanup = processServerInitiatedConnectionForMultiple(oconn);
                                }
                                else {
                                    cleanup = processServerInitiatedConnection(oconn);
                                }
                            }
                            else {
                                cleanup = processDeviceInitiatedConnection((DeviceInitiatedConnection) conn);
                            }

                            // A true result means the connection was removed, so the key is
                            // dropped instead of re-queued.
                            if(cleanup) {
                                key = null;
                            }
                        }
                    }
                    else {
                        // A key with no connection in the map is dropped for good.
                        key = null;
                    }
                }

                try {
                    // Sleeps delay milliseconds (5 by default) between passes, whether or not a
                    // key was handled.
                    Thread.sleep(delay); // Default is 5 milliseconds
                }
                catch(final InterruptedException ie) {
                    // Restores the thread's interrupt flag after the sleep is interrupted; the
                    // loop still continues until isLayerStopping returns true.
                    interrupt();
                }

            }
            catch(final Throwable e) {
                // Keeps the thread alive on any error; key keeps its value, so a key taken before
                // the error is put back on the next pass.
                IPLayerLogger.logStackTraceOfThrowable(1, e);
            }
        }

        // Reached only once the shared layer reports it is stopping.
        IPLayerLogger.logThreadStatus(4, getName(), IPLayerLogConstants.Value_Stopped);
    }
}
