/*
 * Runs a polling loop that takes connection keys from pendingQueue, looks each one up in userMap
 * and turns whatever its input stream has buffered into IP layer packets on queue. Push
 * connections go to processConnection for a single device, or to processMultiDeviceConnection in
 * map or list mode. Any other connection goes to readLegacyConnection. Each of the three returns
 * true when its connection has ended, after its own finally block has closed, disconnected and
 * unregistered it. A key is put back on pendingQueue at the start of the next pass unless its
 * connection ended or was missing from userMap, so live connections keep coming round. The push
 * handlers set a shared FlagHolder on the paths that send, fail or end a push, and run skips its
 * sleep after such a pass. Bytes go out once a full message is buffered or nagleTicks have passed
 * since the last send. An EOFException from available() marks the end of a stream and turns the
 * last packet into a closing or notify packet.
 */
package net.rim.protocol.iplayer.thread;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.protocol.iplayer.packet.IPLayerPacketFactory;
import net.rim.protocol.iplayer.packet.PacketSink;
import net.rim.shared.StatisticsLogger;
import net.rim.utility.StampGenerator;
import net.rim.utility.streaming.VectorPipedInputStream;
import net.rim.shared.service.log.LogService;

/**
 * Polls the pending connections for available data and forwards it to the devices as IP layer packets.
 */
class PollingThread extends AbstractConnectionThread {
    /**
     * Passes the thread group and name straight to the parent thread class; no polling state is
     * set up here.
     */
    public PollingThread(ThreadGroup group, String threadName) {
        super(group, threadName);
    }

    /**
     * Reports this thread as the polling kind; the value is a constant and does not depend on any
     * state.
     */
    @Override
    public ThreadMode getThreadMode() {
        return ThreadMode.POLLING;
    }

    /**
     * Handles one pass over a DeviceConnection. It may time the connection out, queue a handshake,
     * or forward up to one message of buffered bytes as a DataPacket; at end of stream it sends a
     * DisconnectOrderPacket. Returns true when the connection must be dropped, after the finally
     * block has closed its stream, disconnected it and removed it from IPLayerRegistry. Returns
     * false to keep it queued for another pass.
     */
    private boolean readLegacyConnection(net.rim.protocol.iplayer.connection.DeviceConnection connection) {
        // Set to true on every path that ends the connection. It goes back to false only for a
        // non-permanent CodedError, which keeps the connection for a retry.
        boolean superceded = false;

        try {
            InputStream is = connection.getInputStream();

            // Address, id and response flag are read once up front because the catch blocks below
            // reuse them to build closing and error packets.
            String addr = connection.getRequest().getDeviceIdentificationString();
            boolean response = connection.isResponseRequired();
            int connectionId = connection.getId();
            // Stays 0 unless a response is required; data packets then take the connection's
            // current sequence number.
            int sequenceNumber = 0;

            // The request's priority is copied onto every packet this pass builds.
            boolean isPriority = connection.getRequest().isPriority();
            IPLayerPacket packet = null;
            try {
                // The catches here treat an EOFException from available() as the end of the
                // stream, so this first call can already route the pass into the EOFException
                // catch.
                int available = is.available();

                // Idle connection: only the timeout check and the optional handshake run, and
                // nothing is read.
                if (available == 0) {
                    long currentTime = System.currentTimeMillis();
                    long startTime = connection.getStartTime();
                    net.rim.protocol.iplayer.connection.handler.ConnectionHandler connectionHandler =
                        connection.getHandler();
                    // A handler that exists and reports itself readable selects
                    // suspendedConnectionTimeout instead of the normal connectionTimeout.
                    boolean feedback = (connectionHandler != null) &&
                                       (connectionHandler.isReadable());

                    long connectionTimeout = (feedback)
                                             ? suspendedConnectionTimeout
                                             : this.connectionTimeout;

                    // Age is measured from the connection's start time, not from its last send.
                    // Example: start 10000, now 40000 and a timeout of 30000 give 30000 >= 30000,
                    // so the connection times out.
                    if (currentTime - startTime >= connectionTimeout) {
                        // The status is reset and the timed-out flag set before the throw, so the
                        // IOException catch reads the reset status when it builds the retry byte
                        // for its notice.
                        connection.resetStatus();
                        connection.setTimedOut(true);
                        StatisticsLogger.increment("ConnectionTimeout");
                        // Thrown as a plain IOException so that the IOException catch below ends
                        // the connection and, when a response is required, notifies the device.
                        throw new IOException(net.rim.protocol.iplayer.base.LogHelper
                            .getResource("CONNECTION_TIMED_OUT"));
                    }

                    // A handshake is only considered while no data is waiting, handshakes are
                    // enabled and a response is required. It reuses the current sequence number
                    // and carries emptyBytes as its data.
                    if (connection.isHandshakeRequired() && response) {
                        if (connection.isHandshakePending()) {
                            net.rim.protocol.iplayer.base.LogHelper.log("Send IPPP handshake packet");
                            packet = new net.rim.protocol.iplayer.packet.control.DataPacket();
                            packet.setID(StampGenerator.getStamp());
                            packet.setDeviceIdentificationString(addr);
                            packet.setConnectionId(connectionId);
                            packet.setSequenceNumber(connection.getSequenceNumber());
                            packet.setData(emptyBytes);
                            packet.setPriority(isPriority);
                            packet.setLowerLayerId(connection.getLowerLayerId());
                            // Nothing here clears isHandshakePending, so the handshake is queued
                            // again on any later idle pass where it still reports true.
                            queue.add(packet);
                        }
                    }
                } else {
                    // Message size comes from getBufferSize for this device and the request's
                    // priority flag.
                    int numOfBytesPerMessage = getBufferSize(addr, connection.getRequest().isPriority());
                    long currentTime = System.currentTimeMillis();
                    // Batching rule: send when a full message is buffered, or when nagleTicks
                    // milliseconds have passed since the last send. Example: size 1024, 300 bytes
                    // waiting and a last send 120 ago with nagleTicks 200 means wait; at 200 or
                    // more the 300 bytes go out.
                    if ((available >= numOfBytesPerMessage) || (currentTime - connection.getLastSendTime() >= nagleTicks)) {
                        // The send time is recorded before the byte checks below, so a pass that
                        // then throws still counts as a send.
                        connection.setLastSendTime(currentTime);
                        // At most one message is taken per pass. Example: with 3000 bytes waiting
                        // and a size of 1024, min is 1024 and the remaining 1976 wait for later
                        // passes.
                        int min = (available <= numOfBytesPerMessage)
                                  ? available
                                  : numOfBytesPerMessage;

                        // The value from getRetryCount is checked against all bytes waiting, not
                        // just this chunk. If it is smaller, or if it is zero or less, the pass
                        // throws NUM_OF_BYTES_EXCEEDED and the IOException catch ends the
                        // connection.
                        if (connection.getRetryCount() < available) {
                            StatisticsLogger.increment("ConnectionsTruncated");
                            throw new IOException(net.rim.protocol.iplayer.base.LogHelper
                                .getResource("NUM_OF_BYTES_EXCEEDED"));
                        }
                        if (connection.getRetryCount() <= 0) {
                            StatisticsLogger.increment("ConnectionsTruncated");
                            throw new IOException(net.rim.protocol.iplayer.base.LogHelper
                                .getResource("NUM_OF_BYTES_EXCEEDED"));
                        }
                        byte[] buffer = new byte[min];
                        // min never exceeds what available() reported, and the whole buffer is
                        // then treated as sent.
                        is.read(buffer, 0, buffer.length);
                        // The status is reset and then set to the getRetryCount value minus the
                        // bytes taken. Example: 5000 and a 1024-byte chunk store 3976.
                        connection.resetStatus();
                        connection.setStatus(connection.getRetryCount() -
                                                                buffer.length);

                        // Without a required response nothing is queued: the bytes just read are
                        // dropped, and the connection is marked for closing in finally.
                        if (response) {
                            sequenceNumber = connection.getSequenceNumber();
                            // When this chunk drains everything that was waiting, available() is
                            // called again only as an end-of-stream probe. An EOFException means
                            // this is the last chunk, so it goes out as a DisconnectOrderPacket
                            // carrying the data, and the connection then ends.
                            if (available == buffer.length) {
                                try {
                                    is.available();
                                    packet = new net.rim.protocol.iplayer.packet.control.DataPacket();
                                } catch (EOFException eofe) {
                                    packet = new net.rim.protocol.iplayer.packet.control.DisconnectOrderPacket();
                                    superceded = true;
                                }
                            } else {
                                packet = new net.rim.protocol.iplayer.packet.control.DataPacket();
                            }
                        } else {
                            superceded = true;
                        }

                        // packet is null only when no response is required, and then nothing is
                        // queued.
                        if (packet != null) {
                            packet.setID(StampGenerator.getStamp());
                            packet.setDeviceIdentificationString(addr);
                            packet.setConnectionId(connectionId);
                            packet.setSequenceNumber(sequenceNumber);
                            packet.setData(buffer);
                            packet.setPriority(isPriority);
                            packet.setLowerLayerId(connection.getLowerLayerId());
                            // buffer is never null at this point, so the flow-controlled size is
                            // the chunk length.
                            int flowControlledDataSize = (buffer == null) ? 0 : buffer.length;

                            // With a positive flow-control window (the property defaults to 5), a
                            // handler that is a PacketSink is attached as the packet's listener
                            // together with the chunk size.
                            if (RimPublicProperties.getInstance().getIntProperty(
                                "IPPP.queue.flowcontrol.window.size",
                                5) > 0) {
                                net.rim.protocol.iplayer.connection.handler.ConnectionHandler dpl =
                                    connection.getHandler();
                                if (dpl
                                     instanceof PacketSink) {
                                    packet.setIPLayerPacketListener((PacketSink)dpl,
                                        flowControlledDataSize);
                                }
                            }
                            // The content size is recorded per chunk and overwrites the value from
                            // the previous chunk.
                            connection.setContentSize(flowControlledDataSize);
                            queue.add(packet);
                        }
                    }
                }
            } catch (EOFException eofe) {
                // End of stream from the first available() or from a read. The connection ends,
                // and a response-required connection first gets a DisconnectOrderPacket with no
                // data at the current sequence number.
                superceded = true;

                if (response) {
                    // send the response packet before closing the connection
                    packet = new net.rim.protocol.iplayer.packet.control.DisconnectOrderPacket();
                    packet.setID(StampGenerator.getStamp());
                    packet.setDeviceIdentificationString(addr);
                    packet.setConnectionId(connectionId);
                    packet.setSequenceNumber(connection.getSequenceNumber());
                    packet.setLowerLayerId(connection.getLowerLayerId());
                    queue.add(packet);
                }
            } catch (IOException e) {
                // Any IOException, including the timeout and byte-count errors thrown above, ends
                // the connection unless the notice below finds a non-permanent CodedError.
                superceded = true;

                if (e.getMessage() != null) {
                    net.rim.protocol.iplayer.base.LogHelper.log(LogService.LEVEL_DEBUG,
                                                                e.getMessage());
                }

                // The status is narrowed to a byte for the notice. The cast keeps the low eight
                // bits, so 300 becomes 44 and 200 becomes -56.
                byte maxRetuses =
                    (byte)connection.getStatus();
                // Unlike the push paths, the notice goes out whenever a response is required,
                // whatever that byte value is.
                if (response) {
                    net.rim.protocol.iplayer.connection2.ConnectionNotifier cc =
                        new net.rim.protocol.iplayer.connection2.ConnectionNotifier(addr,
                            connectionId,
                            connection.getLowerLayerId());
                    String errorMessage = e.getMessage();
                    // A CodedError supplies its own exception code; any other IOException is
                    // reported with code 255.
                    if (e instanceof net.rim.ippp.stream.error.CodedError) {
                        net.rim.ippp.stream.error.CodedError ce =
                            (net.rim.ippp.stream.error.CodedError)e;
                        cc.sendPacket(ce.getExceptionCode(),
                                      errorMessage,
                                      maxRetuses);
                        connection.getSequenceNumber();
                        // keep retrying unless specifically excluded
                        if (ce.isPermanent() == false) {
                            // The connection stays open for a retry, and its error notice has
                            // already been queued.
                            superceded = false;
                        }
                    } else {
                        cc.sendPacket(255,
                                      errorMessage,
                                      maxRetuses);
                        connection.getSequenceNumber();
                    }
                }
            } catch (Throwable t) {
                // Any other failure ends the connection and is logged only at debug level.
                superceded = true;
                net.rim.protocol.iplayer.base.LogHelper
                    .logStackTraceOfThrowable(LogService.LEVEL_DEBUG,
                                              t);
            } finally {
                // Cleanup runs for every path that left superceded true, so run can drop the key
                // once true comes back.
                if (superceded) {
                    if (is != null) {
                        is.close();
                    }
                    connection.disconnect();
                    net.rim.protocol.iplayer.IPLayerRegistry.removeConnection(connection.getLowerLayerName());
                } //if
            } //finally
        } catch (IOException e) {
            // Catches an IOException that escapes the inner block, such as one from closing the
            // stream. It is logged, and the current superceded value is still returned.
            net.rim.protocol.iplayer.base.LogHelper.logStackTraceOfThrowable(LogService.LEVEL_DEBUG,
                                                                             e);
        }

        return superceded;
    }

    /**
     * Handles one pass over a single-device push. It applies the expiry and timeout rules, reports
     * device answers, then forwards buffered bytes: a ConnectionRequestPacket or
     * NotifyRequestPacket opens the push at sequence 0, and DataPackets follow. flowControlled is
     * set on the paths that send, fail, end the push or first register a FlowController, and stays
     * as it was when the pass only waits. Returns true when the push has been failed or finished
     * and cleaned up. Returns false to keep polling it, including when its FlowController refuses
     * it this time.
     */
    private boolean processConnection(net.rim.protocol.iplayer.connection.PushConnection pushConnection,
                                      FlagHolder flowControlled) {
        // Reset to false only when a non-permanent CodedError is reported; all other failures and
        // finishes leave it true.
        boolean superceded = false;
        // Becomes true when the stream has ended with the packet being built, and is passed to
        // addOutstandingPacket together with that packet.
        boolean free = false;
        int connectionId =
            pushConnection.getId();

        net.rim.protocol.iplayer.push.FlowController flowController = null;

        try {
            InputStream is = pushConnection.getInputStream();
            String addr =
                pushConnection.getRequest().getDeviceIdentificationString();
            // Stays null unless bytes are read, so empty opening and closing packets carry null
            // data and a content size of 0.
            byte[] buffer = null;
            IPLayerPacket packet = null;
            int sequenceNumber = 0;

            // With push flow control on, sessionsByName keeps one FlowController per device
            // address. The first push to an address creates it with this connection, and that
            // counts as activity for the pass.
            if (flowControlPushActive) {
                flowController =
                    (net.rim.protocol.iplayer.push.FlowController)sessionsByName.get(addr);

                if (flowController == null) {
                    flowControlled.setValue(true);
                    flowController =
                        new net.rim.protocol.iplayer.push.FlowController(pushConnection);

                    sessionsByName.put(addr, flowController);
                }
            }

            // A cancelled push skips all sending and goes straight to cleanup. The later
            // isCancelled branch is only reached if cancellation arrives between these two checks.
            if (pushConnection.isCancelled()) {
                superceded = true;
                flowControlled.setValue(true);
            } else if (flowController != null && !flowController.allowConnection(pushConnection)) {
                // Refused by the flow controller: the method returns false before the inner try is
                // entered, so no cleanup or fail call runs and the key is polled again later.
                return false;
            }
            // Holds the failure to report; finally passes it to pushConnection.fail.
            Throwable outgoingException = null;
            // Read once per pass. When isDeviceSettled is true, packets for this address go
            // through queue.addPacket(packet, 1) instead of queue.add. A send-only push then also
            // splits its last opening chunk into an empty request and a separate DataPacket.
            boolean doomed = pushConnection.isDeviceSettled(addr);
            try {
                if (!superceded) {
                    // Before anything is sent, a push without an expiry gets one of now plus
                    // flowControlTimeout and is marked suspended (it then times out rather than
                    // expires). A push whose expiry has passed throws. Example: expiry 6000 and a
                    // pass at 6000 expires.
                    if (pushConnection.getStatus() == 0) {
                        if (pushConnection.getExpiryTime() == 0) {
                            flowControlled.setValue(true);
                            pushConnection.setSuspended(true);
                            pushConnection.setExpiryTime(System.currentTimeMillis() +
                                flowControlTimeout);
                        } else if (pushConnection.getExpiryTime() <= System
                            .currentTimeMillis()) {
                            flowControlled.setValue(true);
                            net.rim.protocol.iplayer.base.LogHelper
                                .log(LogService.LEVEL_DEBUG,
                                     net.rim.protocol.iplayer.base.ResourceKeys.pushExpiredKey +
                                     ": " + connectionId);
                            throw
                                new net.rim.protocol.iplayer.push.errors
                                .PushExpiredException(net.rim.protocol.iplayer.base.ResourceKeys.pushExpiredKey);
                        }
                    }
                    // A finished push (last packet completed, or the device answered) always ends
                    // the connection. Code "4502" is reported as
                    // PortClosedException, any other code as DeviceAbortException, and a null code
                    // counts as a plain acknowledgement.
                    if (pushConnection.getFinished()) {
                        superceded = true;
                        flowControlled.setValue(true);
                        String s = pushConnection.getAbortCode();

                        if (s != null) {
                            if (s
                                 .equals("4502")) {
                                if (net.rim.protocol.iplayer.base.LogHelper.isLoggingEnabled(LogService.LEVEL_ALL)) {
                                net.rim.protocol.iplayer.base.LogHelper.log(LogService.LEVEL_ALL,
                                                                            "connection " +
                                                                            pushConnection.getId() +
                                                                            " closed by device due to application not listening, code=" +
                                                                            s);
                                }
                                // Both abort cases set outgoingException instead of throwing, so
                                // the push is failed in finally after the log line.
                                outgoingException =
                                        new net.rim.protocol.iplayer.push.errors
                                            .DeviceCloseException(net.rim.protocol.iplayer.base.ResourceKeys
                                            .pushPortClosedKey,
                                               s);
                            } else {
                                if (net.rim.protocol.iplayer.base.LogHelper.isLoggingEnabled(LogService.LEVEL_ALL)) {
                                net.rim.protocol.iplayer.base.LogHelper.log(LogService.LEVEL_ALL,
                                                                            "connection " +
                                                                            pushConnection.getId() +
                                                                            " aborted by device with code " +
                                                                            s);
                                }
                                outgoingException =
                                        new net.rim.protocol.iplayer.push.errors
                                            .DeviceAbortException(net.rim.protocol.iplayer.base.ResourceKeys
                                            .pushAbortedByDeviceKey,
                                               s);
                            }
                        } else {
                            if (net.rim.protocol.iplayer.base.LogHelper.isLoggingEnabled(LogService.LEVEL_ALL)) {
                            net.rim.protocol.iplayer.base.LogHelper.log(LogService.LEVEL_ALL,
                                                                        "connection " +
                                                                        pushConnection.getId() +
                                                                        " acknowledged");
                            }
                            // Only an answer with no abort code acknowledges the push.
                            // outgoingException stays null, so fail is not called.
                            pushConnection.acknowledge();
                        }
                    } else if (pushConnection.getLastStatus() != null) {
                        // A non-null last status ends the push. RETURNED becomes a
                        // ReturnedException and anything else a generic Exception, both with the
                        // status appended to the message key.
                        flowControlled.setValue(true);
                        superceded = true;
                        if (pushConnection.getLastStatus().equals("RETURNED")) {
                            outgoingException =
                                    new net.rim.protocol.iplayer.push.errors
                                        .ReturnedException(net.rim.protocol.iplayer.base.ResourceKeys
                                        .outOfCoverageKey +
                                           pushConnection.getLastStatus());
                        } else {
                            outgoingException =
                                    new Exception(net.rim.protocol.iplayer.base.ResourceKeys
                                        .pushPacketErrorKey +
                                                  pushConnection.getLastStatus());
                        }
                    } else if (pushConnection.isPersistent()) {
                        // Reaching this branch always ends the push with an exception; being
                        // persistent never lets it wait here.
                        flowControlled.setValue(true);
                        long currentTime = System.currentTimeMillis();
                        // A push with its own expiry that has passed is reported as expired.
                        // Otherwise the timeout is a FlowControlTimeoutException, whose stack trace the
                        // catch at 626 does not log.
                        if (!pushConnection.getSuspended() &&
                            currentTime >
                            pushConnection.getExpiryTime()) {
                            net.rim.protocol.iplayer.base.LogHelper
                                .log(LogService.LEVEL_DEBUG,
                                     net.rim.protocol.iplayer.base.ResourceKeys.pushExpiredKey +
                                     ": " + connectionId);
                            throw
                                new net.rim.protocol.iplayer.push.errors
                                .PushExpiredException(net.rim.protocol.iplayer.base.ResourceKeys.pushExpiredKey);
                        } else {
                            // Example: a suspended push whose expiry was set to now plus
                            // flowControlTimeout lands here even before that time, because
                            // suspended pushes never take the expiry branch.
                            StatisticsLogger.increment("ConnectionTimeout");
                            net.rim.protocol.iplayer.base.LogHelper
                                .log(LogService.LEVEL_DEBUG,
                                     net.rim.protocol.iplayer.base.ResourceKeys.connectionTimedOutKey +
                                     ": " + connectionId);
                            throw
                                new net.rim.protocol.iplayer.FlowControlTimeoutException(net.rim.protocol.iplayer.base.ResourceKeys
                                    .connectionTimedOutKey);
                        }
                    } else if (pushConnection.isCancelled()) {
                        flowControlled.setValue(true);
                        // purge runs first; the connection is then marked so that finally closes
                        // and unregisters it.
                        pushConnection.purge();
                        superceded = true;

                    } else if (!pushConnection.getAwaitingAcks()) {
                        // Reading stops once the last packet has been queued.
                        int available = is.available();

                        // Nothing buffered: the only possible action is the empty opening request,
                        // sent while the status is still 0. Otherwise the pass just waits.
                        if (available == 0) {
                            if (pushConnection.getStatus() == 0) {
                                flowControlled.setValue(true);
                                int sequenceNumber2 = pushConnection.getSequenceNumber();

                                net.rim.protocol.iplayer.packet.control.ConnectionRequestPacket req =
                                    new net.rim.protocol.iplayer.packet.control.ConnectionRequestPacket();
                                req.setHandlerName(pushConnection.getHandlerName());
                                req.setOptions(pushConnection.getPacketInfo());
                                req.setID(StampGenerator.getStamp());
                                req.setDeviceIdentificationString(addr);
                                req.setGuid(pushConnection.getAlias(addr));
                                req.setConnectionId(connectionId);
                                // The empty request takes the connection's current sequence number
                                // and null data.
                                req.setSequenceNumber(sequenceNumber2);
                                req.setData(buffer);
                                req
                                    .setAbsoluteFlowControlTimeout(pushConnection.getExpiryTime(),
                                                                   true);
                                // The connection's timeout and start time are taken back from the
                                // request after it has been given the absolute expiry.
                                pushConnection.setTimeout(req.getFlowControlTimeoutMillis());
                                pushConnection.setStartTime(req.getStartTime());
                                // The flow controller is told about each packet before it is
                                // queued.
                                if (flowController != null) {
                                    flowController.onPacketSent(req);
                                }

                                // Each packet is recorded as outstanding for the address and
                                // registered under its stamp ID before the queue is tried.
                                pushConnection.addOutstandingPacket(addr, free);
                                registerConnection(new Integer(req.getID()),
                                                                pushConnection);

                                req.setUsePushBack(pushConnection.getUsePushBack());
                                req.setLowerLayerId(pushConnection.getLowerLayerId());
                                pushConnection.setContentSize((buffer == null) ? 0L : buffer.length);

                                // Holds whether the queue accepted the packet. Settled devices go
                                // through addPacket with 1 and others through add, and a false
                                // result from either throws DROPPED.
                                boolean isPriority =
                                    (doomed && queue.addPacket(req, 1)) ||
                                    (!doomed && queue.add(req));

                                // The refusal becomes an IOException, which the IOException catch
                                // reports and which ends the push.
                                if (!isPriority) {
                                    throw new IOException("Packet " +
                                                          net.rim.protocol.iplayer.base.LogHelper
                                        .getResource("DROPPED"));
                                }
                            }
                        } else {
                            // Unlike readLegacyConnection, the chunk size is looked up with
                            // priority false.
                            int numOfBytesPerMessage = getBufferSize(addr, false);
                            long currentTime = System.currentTimeMillis();
                            // Same batching rule as the device path: wait until a full message is
                            // buffered or nagleTicks have passed since the last send.
                            if ((available >= numOfBytesPerMessage) ||
                                (currentTime -
                                 pushConnection.getLastSendTime() >=
                                 nagleTicks)) {
                                flowControlled.setValue(true);
                                pushConnection.setLastSendTime(currentTime);
                                int min = (available <= numOfBytesPerMessage)
                                          ? available
                                          : numOfBytesPerMessage;
                                // If the getRetryCount value is below all bytes waiting, the push
                                // ends with NUM_OF_BYTES_EXCEEDED. Otherwise the status becomes
                                // that value minus the chunk; for example 4096 and a 1024-byte
                                // chunk store 3072.
                                if (pushConnection.getRetryCount() < available) {
                                    StatisticsLogger.increment("ConnectionsTruncated");
                                    throw new IOException(net.rim.protocol.iplayer.base.LogHelper.getResource("NUM_OF_BYTES_EXCEEDED"));
                                }
                                buffer = new byte[min];
                                is.read(buffer, 0, buffer.length);

                                pushConnection.setStatus(pushConnection.getRetryCount() - buffer.length);

                                sequenceNumber = pushConnection.getSequenceNumber();
                                // set when the connect packet goes out without data and a separate data packet follows
                                boolean sendDataPacket = false;
                                // Sequence number 0 means nothing has been sent yet, so this chunk
                                // opens the push with a request packet; later chunks become
                                // DataPackets.
                                if (sequenceNumber == 0) {
                                    // When this chunk drains what was waiting, available() is
                                    // probed again. An EOFException means the whole push fits in
                                    // this one request.
                                    if (available == buffer.length) {
                                        try {
                                            is.available();
                                            packet = new net.rim.protocol.iplayer.packet.control.ConnectionRequestPacket();
                                        } catch (EOFException eofe) {
                                            free = true;
                                            // if the device doesn't explicitly
                                            // want an acknowledgement, just
                                            // notify

                                            if (!pushConnection.getSendOnly()) {
                                                // A notify request is still a
                                                // ConnectionRequestPacket, as the cast below
                                                // requires.
                                                packet = new net.rim.protocol.iplayer.packet.control.NotifyRequestPacket();
                                            } else {
                                                packet = new net.rim.protocol.iplayer.packet.control.ConnectionRequestPacket();
                                                // For a send-only push to a settled device, the
                                                // request goes out without data and the bytes follow
                                                // in a separate DataPacket.
                                                if (doomed) {
                                                    sendDataPacket = true;
                                                }
                                            }
                                        }
                                    } else {
                                        packet = new net.rim.protocol.iplayer.packet.control.ConnectionRequestPacket();
                                    }

                                    // Every packet built in this branch is a
                                    // ConnectionRequestPacket or a NotifyRequestPacket, so the
                                    // cast holds.
                                    net.rim.protocol.iplayer.packet.control.ConnectionRequestPacket req =
                                        (net.rim.protocol.iplayer.packet.control.ConnectionRequestPacket)packet;

                                    req.setHandlerName(pushConnection.getHandlerName());
                                    req.setOptions(pushConnection.getPacketInfo());

                                    // An opening request uses the push expiry as an absolute
                                    // timeout (flag true). Later data packets use
                                    // getDeadline() (the request's absolute timeout) with the flag false.
                                    req
                                        .setAbsoluteFlowControlTimeout(pushConnection.getExpiryTime(),
                                                                       true);
                                    pushConnection.setTimeout(req.getFlowControlTimeoutMillis());
                                    pushConnection.setStartTime(req.getStartTime());
                                } else {
                                    // On later chunks the probe picks the closing packet. A push
                                    // that expects an answer ends with a DisconnectOrderPacket
                                    // carrying the data, a send-only push with a plain DataPacket,
                                    // and free marks either one as the last.
                                    if (available == buffer.length) {
                                        try {
                                            is.available();
                                            packet =
                                                    new net.rim.protocol.iplayer.packet.control.DataPacket();
                                        } catch (EOFException eofe) {
                                            free = true; // signal Connection Closed
                                            if (!pushConnection.getSendOnly()) {
                                                packet =
                                                        new net.rim.protocol.iplayer.packet.control.DisconnectOrderPacket();
                                            } else {
                                                packet =
                                                        new net.rim.protocol.iplayer.packet.control.DataPacket();
                                            }
                                        }
                                    } else {
                                        packet = new net.rim.protocol.iplayer.packet.control.DataPacket();
                                    }
                                    packet
                                        .setAbsoluteFlowControlTimeout(pushConnection.getDeadline(),
                                                                       false);
                                }

                                // Common fields are filled in after the type is chosen, and each
                                // packet gets a fresh stamp from StampGenerator.
                                packet.setID(StampGenerator.getStamp());
                                packet.setDeviceIdentificationString(addr);
                                packet.setGuid(pushConnection.getAlias(addr));
                                packet.setConnectionId(connectionId);
                                packet.setSequenceNumber(sequenceNumber);

                                // In the split case the request carries null data, and the content
                                // size is set later by the DataPacket.
                                if (sendDataPacket) {
                                    packet.setData(null);
                                } else {
                                    packet.setData(buffer);
                                    pushConnection.setContentSize(buffer.length);
                                }
                                if (flowController != null) {
                                    flowController.onPacketSent(packet);
                                }
                                // The empty request of a split is recorded with false; the
                                // DataPacket that follows is recorded with true instead.
                                pushConnection.addOutstandingPacket(addr, sendDataPacket ? false : free);
                                registerConnection(new Integer(packet.getID()),
                                                                pushConnection);

                                packet.setUsePushBack(pushConnection.getUsePushBack());
                                packet.setLowerLayerId(pushConnection.getLowerLayerId());
                                // Queue result, chosen the same way as for the empty request:
                                // settled devices use addPacket with 1.
                                boolean isPriority2 =
                                    (doomed && queue.addPacket(packet, 1)) ||
                                    (!doomed && queue.add(packet));

                                if (!isPriority2) {
                                    throw new IOException("Packet " +
                                                          net.rim.protocol.iplayer.base.LogHelper
                                        .getResource("DROPPED"));
                                }

                                // The follow-up DataPacket takes a fresh getSequenceNumber and the
                                // deadline with flag false. It is queued with plain add even
                                // though the device is settled.
                                if (sendDataPacket) {
                                    packet = new net.rim.protocol.iplayer.packet.control.DataPacket();
                                    packet
                                        .setAbsoluteFlowControlTimeout(pushConnection.getDeadline(),
                                                                       false);
                                    packet.setID(StampGenerator.getStamp());
                                    packet.setDeviceIdentificationString(addr);
                                    packet.setGuid(pushConnection.getAlias(addr));
                                    packet.setConnectionId(connectionId);
                                    packet
                                        .setSequenceNumber(pushConnection.getSequenceNumber());
                                    packet.setData(buffer);
                                    pushConnection.setContentSize(buffer.length);
                                    if (flowController != null) {
                                        flowController.onPacketSent(packet);
                                    }
                                    pushConnection
                                        .addOutstandingPacket(addr, true);
                                    registerConnection(new Integer(packet.getID()),
                                                                    pushConnection);

                                    packet.setUsePushBack(pushConnection.getUsePushBack());
                                    packet
                                        .setLowerLayerId(pushConnection.getLowerLayerId());

                                    if (!queue.add(packet)) {
                                        throw new IOException("Packet " +
                                                              net.rim.protocol.iplayer.base.LogHelper
                                            .getResource("DROPPED"));
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (EOFException eofe) {
                // Reached when an available() call outside the inner probes reports end of stream.
                // The push closes with an empty packet: a notify or connection request if nothing
                // was sent yet, otherwise a DisconnectOrderPacket, or a DataPacket for a send-only
                // push.
                flowControlled.setValue(true);
                int sequenceNumber2 = pushConnection.getSequenceNumber();
                free = true;
                // Sequence 0 means the push never started, so the closing packet is also the
                // opening request and carries the expiry as its absolute timeout.
                if (sequenceNumber2 == 0) {

                    net.rim.protocol.iplayer.packet.control.ConnectionRequestPacket req;
                    if (!pushConnection.getSendOnly()) {
                        req =
                                new net.rim.protocol.iplayer.packet.control.NotifyRequestPacket();
                    } else {
                        req =
                                new net.rim.protocol.iplayer.packet.control.ConnectionRequestPacket();
                    }
                    req.setHandlerName(pushConnection.getHandlerName());
                    req.setOptions(pushConnection.getPacketInfo());
                    req
                        .setAbsoluteFlowControlTimeout(pushConnection.getExpiryTime(),
                                                       true);

                    pushConnection.setTimeout(req.getFlowControlTimeoutMillis());

                    pushConnection.setStartTime(req.getStartTime());
                    packet = req;
                } else {
                    if (!pushConnection.getSendOnly()) {
                        packet =
                                new net.rim.protocol.iplayer.packet.control.DisconnectOrderPacket();
                    } else {
                        packet = new net.rim.protocol.iplayer.packet.control.DataPacket();
                    }
                    packet
                        .setAbsoluteFlowControlTimeout(pushConnection.getDeadline(),
                                                       false);
                }

                packet.setID(StampGenerator.getStamp());
                packet.setDeviceIdentificationString(addr);
                packet.setGuid(pushConnection.getAlias(addr));
                packet.setConnectionId(connectionId);
                packet.setSequenceNumber(sequenceNumber2);

                if (flowController != null) {
                    flowController.onPacketSent(packet);
                }

                pushConnection.addOutstandingPacket(addr, free);
                registerConnection(new Integer(packet.getID()),
                                                pushConnection);

                packet.setUsePushBack(pushConnection.getUsePushBack());
                packet.setLowerLayerId(pushConnection.getLowerLayerId());

                // When the end was found before any read, buffer is null and the content size is
                // 0.
                pushConnection.setContentSize((buffer == null) ? 0L : buffer.length);

                boolean isPriority =
                    (doomed && queue.addPacket(packet, 1)) ||
                    (!doomed && queue.add(packet));

                // This refusal is thrown from inside a catch block, so the IOException catch below
                // never sees it. finally finds superceded still false and does no cleanup, the
                // outer catch logs it, and the method returns false.
                if (!isPriority) {
                    throw new IOException("Packet " +
                                          net.rim.protocol.iplayer.base.LogHelper
                        .getResource("DROPPED"));
                }
            } catch (IOException ioe) {
                // Failures end the push and are passed to fail in finally, unless they are cleared
                // below.
                flowControlled.setValue(true);
                outgoingException = ioe;
                superceded = true;

                // A FlowControlTimeoutException is the one IOException logged here without a stack
                // trace.
                if (!(ioe instanceof net.rim.protocol.iplayer.FlowControlTimeoutException)) {
                    net.rim.protocol.iplayer.base.LogHelper
                        .logStackTraceOfThrowable(LogService.LEVEL_ERROR,
                                                  ioe);
                }

                // The status narrowed to a byte both gates and parameterises the notice: only a
                // positive byte sends one. Example: status 3 sends with 3, while status 0, or 200
                // (which narrows to -56), sends nothing.
                byte maxRetries =
                    (byte)pushConnection.getStatus();
                if (maxRetries > 0) {
                    net.rim.protocol.iplayer.connection2.ConnectionNotifier cc =
                        new net.rim.protocol.iplayer.connection2.ConnectionNotifier(addr,
                            connectionId,
                            pushConnection.getLowerLayerId());
                    String errorMessage = ioe.getMessage();
                    if (ioe instanceof net.rim.ippp.stream.error.CodedError) {
                        cc.sendPacket(((net.rim.ippp.stream.error.CodedError)ioe)
                            .getExceptionCode(),
                                      errorMessage,
                                      maxRetries);
                        pushConnection.getSequenceNumber();
                        // keep retrying unless specifically excluded
                        if (((net.rim.ippp.stream.error.CodedError)ioe)
                            .isPermanent() ==
                            false) {
                            // A non-permanent CodedError keeps the push alive: nothing is failed
                            // or cleaned up, and run polls it again.
                            superceded = false;
                            outgoingException = null;
                        }
                    } else {
                        cc.sendPacket(255,
                                      errorMessage,
                                      maxRetries);
                        pushConnection.getSequenceNumber();
                    }
                }

            } catch (Throwable t) {
                flowControlled.setValue(true);
                outgoingException = t;
                superceded = true;
                net.rim.protocol.iplayer.base.LogHelper
                    .logStackTraceOfThrowable(LogService.LEVEL_ERROR,
                                              t);
            } finally {
                // fail runs before the cleanup below and also on paths that keep the connection
                // open.
                if (outgoingException != null) {
                    pushConnection.fail(outgoingException);
                }

                if (superceded) {
                    flowControlled.setValue(true);
                    // The shared FlowController is reset only when it belongs to this connection;
                    // a controller created for another push to the same address is left alone.
                    if ((flowController != null) &&
                        (connectionId ==
                         flowController.getConnectionId())) {
                        flowController.reset();
                    }
                    if (is != null) {
                        is.close();
                    }

                    pushConnection.disconnect();

                    // The log line records whether IPLayerRegistry still held the connection, and
                    // a null result adds ": false".
                    if (net.rim.protocol.iplayer.IPLayerRegistry.removeConnection(pushConnection.getLowerLayerName()) != null) {
                        net.rim.protocol.iplayer.base.LogHelper
                            .log(LogService.LEVEL_DEBUG,
                                 net.rim.protocol.iplayer.base.ResourceKeys.connectionRemovedKey +
                                 connectionId);
                    } else {
                        net.rim.protocol.iplayer.base.LogHelper
                            .log(LogService.LEVEL_DEBUG,
                                 net.rim.protocol.iplayer.base.ResourceKeys.connectionRemovedKey +
                                 connectionId + ": false");
                    }
                } //if
            } //finally
        } catch (IOException e) {
            // Catches an IOException that escapes the inner block, such as one from closing the
            // stream or a refusal inside the EOFException catch, and logs it at error level.
            net.rim.protocol.iplayer.base.LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR,
                                                                             e);
        }
        return superceded;
    }

    /**
     * Runs the same expiry, timeout and batching rules as processConnection, but sends each packet
     * once per address from getPins and skips suppressed addresses. No FlowController is involved,
     * and abort codes and last status are not read. Each copy gets its own stamp and is registered
     * with both registerConnection and registerPacket. The next address then works on the object
     * returned by IPLayerPacketFactory.create. doomedResetFlag plays the role of flowControlled
     * and tells run the pass did work. Returns true when the push has been failed or finished and
     * cleaned up.
     */
    private boolean processMultiDeviceConnection(net.rim.protocol.iplayer.connection.PushConnection pushConnection,
                                                 FlagHolder doomedResetFlag) {
        boolean superceded = false;
        boolean free = false;
        int connectionId =
            pushConnection.getId();

        try {
            InputStream is = pushConnection.getInputStream();
            byte[] buffer = null;
            IPLayerPacket packet;
            int sequenceNumber = 0;
            Throwable outgoingException = null;

            try {
                // Cancellation found here skips straight to cleanup.
                if (pushConnection.isCancelled()) {
                    superceded = true;
                    doomedResetFlag.setValue(true);
                }


                if (!superceded) {
                    // Same expiry rule as processConnection: a push without an expiry gets now
                    // plus flowControlTimeout and is marked suspended, and an expiry already
                    // passed throws PushExpiredException.
                    if (pushConnection.getStatus() == 0) {
                        if (pushConnection.getExpiryTime() == 0) {
                            doomedResetFlag.setValue(true);
                            pushConnection.setSuspended(true);
                            pushConnection.setExpiryTime(System.currentTimeMillis() +
                                flowControlTimeout);
                        } else if (pushConnection.getExpiryTime() <= System
                            .currentTimeMillis()) {
                            doomedResetFlag.setValue(true);
                            net.rim.protocol.iplayer.base.LogHelper
                                .log(LogService.LEVEL_DEBUG,
                                     net.rim.protocol.iplayer.base.ResourceKeys.pushExpiredKey +
                                     ": " + connectionId);
                            throw
                                new net.rim.protocol.iplayer.push.errors
                                .PushExpiredException(net.rim.protocol.iplayer.base.ResourceKeys.pushExpiredKey);
                        }
                    }

                    // A finished push is closed without reading an abort code or acknowledging it.
                    if (pushConnection.getFinished()) {
                        superceded = true;
                        doomedResetFlag.setValue(true);
                    } else if (pushConnection.isCancelled()) {
                        pushConnection.purge();
                        superceded = true;
                        doomedResetFlag.setValue(true);

                    } else if (pushConnection.isPersistent()) {
                        // As in processConnection, reaching this branch always throws:
                        // PushExpiredException when the push is unsuspended and past its expiry,
                        // otherwise FlowControlTimeoutException.
                        doomedResetFlag.setValue(true);
                        long currentTime = System.currentTimeMillis();
                        if (!pushConnection.getSuspended() &&
                            currentTime >
                            pushConnection.getExpiryTime()) {
                            net.rim.protocol.iplayer.base.LogHelper
                                .log(LogService.LEVEL_DEBUG,
                                     net.rim.protocol.iplayer.base.ResourceKeys.pushExpiredKey +
                                     ": " + connectionId);
                            throw
                                new net.rim.protocol.iplayer.push.errors
                                .PushExpiredException(net.rim.protocol.iplayer.base.ResourceKeys.pushExpiredKey);
                        } else {
                            StatisticsLogger.increment("ConnectionTimeout");
                            net.rim.protocol.iplayer.base.LogHelper
                                .log(LogService.LEVEL_DEBUG,
                                     net.rim.protocol.iplayer.base.ResourceKeys.connectionTimedOutKey +
                                     ": " + connectionId);
                            throw
                                new net.rim.protocol.iplayer.FlowControlTimeoutException(net.rim.protocol.iplayer.base.ResourceKeys
                                    .connectionTimedOutKey);
                        }
                    } else if (!pushConnection.getAwaitingAcks()) {
                        // Reading stops once the last packet has been queued.
                        int available = is.available();

                        if (available == 0) {
                            // The empty opening request is built once with the shared fields; ID,
                            // address and alias are set per address inside the loop.
                            if (pushConnection.getStatus() == 0) {
                                doomedResetFlag.setValue(true);
                                int sequenceNumber2 = pushConnection.getSequenceNumber();

                                net.rim.protocol.iplayer.packet.control.ConnectionRequestPacket req =
                                    new net.rim.protocol.iplayer.packet.control.ConnectionRequestPacket();
                                req.setHandlerName(pushConnection.getHandlerName());
                                req.setOptions(pushConnection.getPacketInfo());

                                req.setConnectionId(connectionId);
                                req.setSequenceNumber(sequenceNumber2);
                                req.setData(buffer);
                                req
                                    .setAbsoluteFlowControlTimeout(pushConnection.getExpiryTime(),
                                                                   true);
                                pushConnection.setTimeout(req.getFlowControlTimeoutMillis());
                                pushConnection.setStartTime(req.getStartTime());

                                req.setUsePushBack(pushConnection.getUsePushBack());
                                // Suppressed addresses get no packet, only a log line; the rest
                                // each get their own copy of the request.
                                for (String address : pushConnection.getPins()) {
                                    if (!pushConnection
                                        .isSuppressed(address)) {
                                        // Each address gets a fresh stamp, registered both as a
                                        // connection key and as a packet-to-address mapping on the
                                        // push.
                                        req.setID(StampGenerator.getStamp());
                                        req
                                            .setDeviceIdentificationString(address);
                                        req
                                            .setGuid(pushConnection.getAlias(address));

                                        Integer stampID =
                                            new Integer(req.getID());
                                        registerConnection(stampID,
                                                                        pushConnection);
                                        pushConnection.registerPacket(stampID,
                                            address);
                                        pushConnection.addOutstandingPacket(address,
                                            free);
                                        req.setLowerLayerId(pushConnection.getLowerLayerId());
                                        pushConnection.setContentSize((buffer == null) ? 0L : buffer.length);
                                        // The settled check is made per address here, so each
                                        // device can take a different queue method.
                                        boolean deviceDoomed =
                                                pushConnection.isDeviceSettled(address);

                                        boolean isPriority =
                                                (deviceDoomed && queue.addPacket(req, 1)) ||
                                                (!deviceDoomed &&
                                                 queue.add(req));

                                        // A refused copy throws and leaves the loop, so later
                                        // addresses get nothing this pass and the push ends in the
                                        // IOException catch.
                                        if (!isPriority) {
                                            throw new IOException("Packet " +
                                                                  net.rim.protocol.iplayer.base.LogHelper
                                                .getResource("DROPPED"));
                                        }
                                        // The queued request is not touched again; the next
                                        // address fills in the object returned by
                                        // IPLayerPacketFactory.create.
                                        req =
                                                (net.rim.protocol.iplayer.packet.control.ConnectionRequestPacket)IPLayerPacketFactory
                                            .create(req);
                                    } else {
                                        if (net.rim.protocol.iplayer.base.LogHelper.isLoggingEnabled(LogService.LEVEL_ALL)) {
                                    StringBuilder message =
                                        new StringBuilder();

                                    message.append("Dropped packet for connection: ");
                                    message.append(pushConnection.getLowerLayerName());
                                    message.append(" due to doomed device: ");
                                    message.append(address);
                                    net.rim.protocol.iplayer.base.LogHelper
                                        .log(LogService.LEVEL_ALL,
                                             message.toString());
                                        }
                                    }
                                }
                            }
                        } else {
                            // Chunk size is the default and is not looked up per device, because
                            // one chunk goes to every address.
                            int intBytesPerMessage = getDefaultBufferSize();
                            long currentTime = System.currentTimeMillis();
                            if ((available >= intBytesPerMessage) ||
                                (currentTime -
                                 pushConnection.getLastSendTime() >=
                                 nagleTicks)) {
                                pushConnection.setLastSendTime(currentTime);
                                doomedResetFlag.setValue(true);
                                final int min = (available <= intBytesPerMessage)
                                                ? available
                                                : intBytesPerMessage;
                                // Both byte checks apply: a getRetryCount value below the bytes
                                // waiting, or one of zero or less, ends the push with
                                // NUM_OF_BYTES_EXCEEDED.
                                if (pushConnection.getRetryCount() < available) {
                                    StatisticsLogger.increment("ConnectionsTruncated");
                                    throw new IOException(net.rim.protocol.iplayer.base.LogHelper.getResource("NUM_OF_BYTES_EXCEEDED"));
                                }
                                if (pushConnection.getRetryCount() <= 0) {
                                    StatisticsLogger.increment("ConnectionsTruncated");
                                    throw new IOException(net.rim.protocol.iplayer.base.LogHelper.getResource("NUM_OF_BYTES_EXCEEDED"));
                                }
                                buffer = new byte[min];
                                is.read(buffer, 0, buffer.length);
                                pushConnection
                                    .setStatus(pushConnection.getRetryCount() -
                                                        buffer.length);
                                sequenceNumber = pushConnection.getSequenceNumber();
                                // set when the connect packet goes out without data and a separate data packet follows
                                boolean sendDataPacket = false;

                                // Sequence 0 opens the push with a request. Later chunks become
                                // DataPackets, or at end of stream a DisconnectOrderPacket for
                                // pushes that expect answers.
                                if (sequenceNumber == 0) {
                                    if (available == buffer.length) {
                                        try {
                                            is.available();
                                            packet = new net.rim.protocol.iplayer.packet.control.ConnectionRequestPacket();
                                        } catch (EOFException eofe) {
                                            free = true;
                                            // if the device doesn't explicitly
                                            // want an acknowledgement, just
                                            // notify

                                            if (!pushConnection.getSendOnly()) {
                                                packet = new net.rim.protocol.iplayer.packet.control.NotifyRequestPacket();
                                            } else {
                                                packet = new net.rim.protocol.iplayer.packet.control.ConnectionRequestPacket();
                                                // Here sendDataPacket is set for any send-only push
                                                // at end of stream; whether the split actually
                                                // happens is decided per address below.
                                                sendDataPacket = true; // signal
                                                // the
                                                // DataPacket
                                            }
                                        }
                                    } else {
                                        packet = new net.rim.protocol.iplayer.packet.control.ConnectionRequestPacket();
                                    }

                                    net.rim.protocol.iplayer.packet.control.ConnectionRequestPacket req =
                                        (net.rim.protocol.iplayer.packet.control.ConnectionRequestPacket)packet;
                                    req
                                        .setHandlerName(pushConnection.getHandlerName());
                                    req.setOptions(pushConnection.getPacketInfo());

                                    req
                                        .setAbsoluteFlowControlTimeout(pushConnection.getExpiryTime(),
                                                                       true);
                                    pushConnection
                                        .setTimeout(req.getFlowControlTimeoutMillis());
                                    pushConnection
                                        .setStartTime(req.getStartTime());
                                } else {
                                    if (available == buffer.length) {
                                        try {
                                            is.available();
                                            packet = new net.rim.protocol.iplayer.packet.control.DataPacket();
                                        } catch (EOFException eofe) {
                                            free = true; // signal Connection Closed
                                            if (!pushConnection.getSendOnly()) {
                                                packet = new net.rim.protocol.iplayer.packet.control.DisconnectOrderPacket();
                                            } else {
                                                packet = new net.rim.protocol.iplayer.packet.control.DataPacket();
                                            }
                                        }
                                    } else {
                                        packet = new net.rim.protocol.iplayer.packet.control.DataPacket();
                                    }
                                    packet
                                        .setAbsoluteFlowControlTimeout(pushConnection.getDeadline(),
                                                                       false);
                                }

                                // Connection id, sequence number and push-back flag are set once,
                                // before the per-address loop.
                                packet.setConnectionId(connectionId);
                                packet.setSequenceNumber(sequenceNumber);
                                packet
                                    .setUsePushBack(pushConnection.getUsePushBack());

                                for (String address : pushConnection.getPins()) {
                                    if (!pushConnection
                                        .isSuppressed(address)) {
                                        packet.setID(StampGenerator.getStamp());
                                        packet
                                            .setDeviceIdentificationString(address);
                                        packet
                                            .setGuid(pushConnection.getAlias(address));
                                        Integer stampID =
                                            new Integer(packet.getID());
                                        registerConnection(stampID,
                                                                        pushConnection);

                                        pushConnection.registerPacket(stampID,
                                            address);
                                        boolean deviceDoomed =
                                                pushConnection.isDeviceSettled(address);

                                        // Only settled addresses get the split: an empty request
                                        // recorded with false, then a DataPacket with the chunk.
                                        // Other addresses get the chunk inside the request itself,
                                        // recorded with free.
                                        if (deviceDoomed && sendDataPacket) {
                                            packet.setData(null);
                                            pushConnection.addOutstandingPacket(address,
                                                false);
                                        } else {
                                            packet.setData(buffer);
                                            pushConnection.setContentSize(buffer.length);
                                            pushConnection.addOutstandingPacket(address,
                                                free);
                                        }

                                        packet
                                            .setLowerLayerId(pushConnection.getLowerLayerId());
                                        boolean isPriority =
                                            (deviceDoomed && queue.addPacket(packet,
                                                1)) ||
                                            (!deviceDoomed &&
                                             queue.add(packet));

                                        if (!isPriority) {
                                            throw new IOException("Packet " +
                                                                  net.rim.protocol.iplayer.base.LogHelper
                                                .getResource("DROPPED"));
                                        }

                                        // The follow-up DataPacket uses sequenceNumber + 1 instead
                                        // of asking the connection again. Example: an opening
                                        // request at 0 is followed by data at 1.
                                        if (deviceDoomed && sendDataPacket) {
                                            net.rim.protocol.iplayer.packet.control.DataPacket dataPacket =
                                                    new net.rim.protocol.iplayer.packet.control.DataPacket();
                                            dataPacket
                                                .setAbsoluteFlowControlTimeout(pushConnection.getDeadline(),
                                                                               false);
                                            dataPacket
                                                .setConnectionId(connectionId);
                                            dataPacket
                                                .setSequenceNumber(sequenceNumber +
                                                                   1);
                                            dataPacket.setData(buffer);
                                            pushConnection
                                                .setContentSize(buffer.length);
                                            dataPacket
                                                .setUsePushBack(pushConnection.getUsePushBack());
                                            dataPacket
                                                .setID(StampGenerator.getStamp());
                                            dataPacket
                                                .setDeviceIdentificationString(address);
                                            dataPacket
                                                .setGuid(pushConnection.getAlias(address));

                                            stampID = new Integer(dataPacket.getID());
                                            registerConnection(stampID,
                                                                            pushConnection);

                                            pushConnection
                                                .registerPacket(stampID, address);
                                            pushConnection
                                                    .addOutstandingPacket(address,
                                                                          true);

                                            dataPacket
                                                    .setLowerLayerId(pushConnection.getLowerLayerId());
                                            // The follow-up is queued with plain add even for a
                                            // settled address, and a refusal throws DROPPED.
                                            isPriority =
                                                    queue.add(dataPacket);

                                            if (!isPriority) {
                                                throw new IOException("Packet " +
                                                                      net.rim.protocol.iplayer.base.LogHelper
                                                    .getResource("DROPPED"));
                                            }
                                        }
                                        packet =
                                                IPLayerPacketFactory.create(packet);
                                    } else {
                                    StringBuilder message =
                                        new StringBuilder();

                                    message.append("Dropped packet for connection: ");
                                    message.append(pushConnection.getLowerLayerName());
                                    message.append(" due to doomed device: ");
                                    message.append(address);

                                        if (net.rim.protocol.iplayer.base.LogHelper.isLoggingEnabled(LogService.LEVEL_ALL)) {
                                    net.rim.protocol.iplayer.base.LogHelper
                                        .log(LogService.LEVEL_ALL,
                                             message.toString());
                                        }
                                    }
                                } //for
                            } //if
                        }
                    }
                }
            } catch (EOFException eofe) {
                // End of stream before any chunk: one closing packet goes to each non-suppressed
                // address, chosen by sequence number as in processConnection.
                doomedResetFlag.setValue(true);
                int sequenceNumber2 = pushConnection.getSequenceNumber();
                free = true;
                // if the device doesn't explicitly
                // want an acknowledgement, just
                // notify

                if (sequenceNumber2 == 0) {

                    net.rim.protocol.iplayer.packet.control.ConnectionRequestPacket req;
                    if (!pushConnection.getSendOnly()) {
                        req =
                                new net.rim.protocol.iplayer.packet.control.NotifyRequestPacket();
                    } else {
                        req =
                                new net.rim.protocol.iplayer.packet.control.ConnectionRequestPacket();
                    }
                    req.setHandlerName(pushConnection.getHandlerName());
                    req.setOptions(pushConnection.getPacketInfo());
                    req
                        .setAbsoluteFlowControlTimeout(pushConnection.getExpiryTime(),
                                                       true);

                    pushConnection.setTimeout(req.getFlowControlTimeoutMillis());
                    pushConnection.setStartTime(req.getStartTime());
                    packet = req;
                } else {
                    if (!pushConnection.getSendOnly()) {
                        packet =
                                new net.rim.protocol.iplayer.packet.control.DisconnectOrderPacket();
                    } else {
                        packet = new net.rim.protocol.iplayer.packet.control.DataPacket();
                    }
                    packet
                        .setAbsoluteFlowControlTimeout(pushConnection.getDeadline(),
                                                       false);

                }

                // These fields are set once, before the loop over addresses.
                packet.setConnectionId(connectionId);
                packet.setSequenceNumber(sequenceNumber2);
                packet.setUsePushBack(pushConnection.getUsePushBack());

                for (String address : pushConnection.getPins()) {
                    if (!pushConnection.isSuppressed(address)) {
                        packet.setID(StampGenerator.getStamp());
                        packet.setDeviceIdentificationString(address);
                        packet.setGuid(pushConnection.getAlias(address));

                        Integer stampID = new Integer(packet.getID());
                        registerConnection(stampID,
                                                        pushConnection);

                        pushConnection.registerPacket(stampID, address);
                        pushConnection.addOutstandingPacket(address, free);
                        packet.setLowerLayerId(pushConnection.getLowerLayerId());

                        pushConnection.setContentSize((buffer == null) ? 0L : buffer.length);
                        boolean deviceDoomed = pushConnection.isDeviceSettled(address);

                        boolean isPriority =
                                (deviceDoomed && queue.addPacket(packet, 1)) ||
                                (!deviceDoomed && queue.add(packet));

                        // This refusal is thrown from inside a catch block, so no cleanup runs in
                        // finally, the outer catch logs it, and the method returns false.
                        if (!isPriority) {
                            throw new IOException("Packet " +
                                                  net.rim.protocol.iplayer.base.LogHelper
                                .getResource("DROPPED"));
                        }
                        packet =
                                IPLayerPacketFactory.create(packet);
                    } else {
                    StringBuilder message = new StringBuilder();

                    message.append("Dropped packet for connection: ");
                    message.append(pushConnection.getLowerLayerName());
                    message.append(" due to doomed device: ");
                    message.append(address);
                        if (net.rim.protocol.iplayer.base.LogHelper.isLoggingEnabled(LogService.LEVEL_ALL)) {
                    net.rim.protocol.iplayer.base.LogHelper
                        .log(LogService.LEVEL_ALL,
                             message.toString());
                        }
                    }
                }
            } catch (IOException ioe) {
                // Failures end the push unless a non-permanent CodedError is found below.
                doomedResetFlag.setValue(true);
                outgoingException = ioe;
                superceded = true;

                if (!(ioe instanceof net.rim.protocol.iplayer.FlowControlTimeoutException)) {
                    net.rim.protocol.iplayer.base.LogHelper
                        .logStackTraceOfThrowable(LogService.LEVEL_ERROR,
                                                  ioe);
                }

                byte maxRetries =
                    (byte)pushConnection.getStatus();
                // Only a positive status byte sends notices, one per address from getPins, with no
                // suppression check.
                if (maxRetries > 0) {
                    String errorMessage = ioe.getMessage();
                    for (String address : pushConnection.getPins()) {
                        net.rim.protocol.iplayer.connection2.ConnectionNotifier cc =
                            new net.rim.protocol.iplayer.connection2.ConnectionNotifier(address,
                                connectionId,
                                pushConnection
                            .getLowerLayerId());
                        if (ioe instanceof net.rim.ippp.stream.error.CodedError) {
                            cc.sendPacket(((net.rim.ippp.stream.error.CodedError)ioe)
                                .getExceptionCode(),
                                          errorMessage,
                                          maxRetries);
                            pushConnection.getSequenceNumber();
                            // keep retrying unless specifically excluded
                            if (((net.rim.ippp.stream.error.CodedError)ioe)
                                .isPermanent() ==
                                false) {
                                // A non-permanent CodedError clears the failure so the push stays
                                // and is polled again; the same result is reached for each
                                // address.
                                superceded = false;
                                outgoingException = null;
                            }
                        } else {
                            cc.sendPacket(255,
                                          errorMessage,
                                          maxRetries);
                            pushConnection.getSequenceNumber();
                        }
                    } //for
                } //if
            } catch (Throwable t) {
                outgoingException = t;
                superceded = true;
                doomedResetFlag.setValue(true);
                net.rim.protocol.iplayer.base.LogHelper
                    .logStackTraceOfThrowable(LogService.LEVEL_ERROR,
                                              t);
            } finally {
                if (outgoingException != null) {
                    pushConnection.fail(outgoingException);
                }

                // Cleanup closes the stream, disconnects and unregisters the push, then logs the
                // removal without checking the registry's result.
                if (superceded) {
                    if (is != null) {
                        is.close();
                    }

                    pushConnection.disconnect();
                    net.rim.protocol.iplayer.IPLayerRegistry.removeConnection(pushConnection.getLowerLayerName());
                    net.rim.protocol.iplayer.base.LogHelper
                        .log(LogService.LEVEL_DEBUG,
                             net.rim.protocol.iplayer.base.ResourceKeys.connectionRemovedKey +
                             connectionId);
                } //if
            } //finally
        } catch (IOException e) {
            net.rim.protocol.iplayer.base.LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR,
                                                                             e);
        }
        return superceded;
    }

    /**
     * Loops until IPLayerRegistry reports the layer stopping. Each pass requeues the key kept from
     * the last pass, waits for the next key and dispatches its connection to one of the three
     * handlers. It then sleeps for delay unless a push handler reported work.
     */
    @Override
    public void run() {
        net.rim.protocol.iplayer.base.LogHelper.logThreadStatus(LogService.LEVEL_DEBUG,
                                                                getName(),
                                                                net.rim.protocol.iplayer.base.ResourceKeys.STARTED_KEY);
        // Key of the connection handled in the previous pass; it stays non-null while that
        // connection should be polled again.
        String responseGuid = null;
        // One holder is reused across passes; it is set to false before each push pass and read
        // afterwards to decide on sleeping.
        FlagHolder flowControlled = new FlagHolder(this);
        while (!net.rim.protocol.iplayer.IPLayerRegistry.isLayerStopping()) {
            boolean doSleep = true;
            try {
                try {
                    // The previous key goes back into pendingQueue before the next poll, so an
                    // unfinished connection keeps coming round.
                    if (responseGuid != null) {
                        pendingQueue.add(responseGuid);
                    }

                    // Waits in 60-second slices until a key arrives; isLayerStopping is not
                    // checked while waiting.
                    do {
                        responseGuid =
                                (String)pendingQueue.poll(60000L,
                                                          TimeUnit.MILLISECONDS);
                    } while (null == responseGuid);
                } catch (InterruptedException ie) {
                    // nothing polled this round
                }

                if (responseGuid != null) {
                    net.rim.protocol.iplayer.connection.AbstractConnection connection =
                        (net.rim.protocol.iplayer.connection.AbstractConnection)userMap.get(responseGuid);
                    if (connection != null) {
                        ((VectorPipedInputStream)connection.getInputStream()).setTimeOut(50L);
                        // A connection that has not started is skipped, but its key is kept, so it
                        // is requeued on the next pass.
                        if (connection.isStarted()) {
                            boolean superceded;
                            if (connection instanceof net.rim.protocol.iplayer.connection.PushConnection) {
                                flowControlled.setValue(false);
                                net.rim.protocol.iplayer.connection.PushConnection pushConnection =
                                    (net.rim.protocol.iplayer.connection.PushConnection)connection;
                                // Map or list mode selects the per-address fan-out; otherwise the
                                // single-device handler runs.
                                if (!pushConnection.getMapMode() &&
                                    !pushConnection.getListMode()) {
                                    superceded = processConnection(pushConnection,
                                        flowControlled);
                                } else {
                                    superceded =
                                            processMultiDeviceConnection(pushConnection,
                                                                         flowControlled);
                                }
                                // The sleep is skipped after a push pass that did work, so busy
                                // pushes drain without delay; passes over device connections keep
                                // doSleep true.
                                doSleep = !flowControlled.getValue();
                            } else {
                                superceded =
                                        readLegacyConnection((net.rim.protocol.iplayer.connection.DeviceConnection)connection);
                            }
                            // A connection that ended has its key dropped instead of requeued.
                            if (superceded) {
                                responseGuid = null;
                            }
                        } //if
                    } else {
                        // A key with no connection in userMap is dropped.
                        responseGuid = null;
                    }
                } //if
            } catch (Throwable t) {
                // Any failure in the pass is logged, and the loop carries on.
                net.rim.protocol.iplayer.base.LogHelper
                    .logStackTraceOfThrowable(LogService.LEVEL_ERROR,
                                              t);
            } finally {
                // delay is also slept after a pass that polled nothing usable or that failed.
                if (doSleep) {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException ie) {
                        interrupt(); // restore the interrupt flag and continue
                    }
                }
            } //finally
        }
        net.rim.protocol.iplayer.base.LogHelper.logThreadStatus(LogService.LEVEL_DEBUG,
                                                                getName(),
                                                                net.rim.protocol.iplayer.base.ResourceKeys.STOPPED_KEY);
    }
}
