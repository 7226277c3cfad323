/*
 * Flow control for data sent to the device. Each credit from the transfer is added to the
 * channel's unacked byte count and to the request context's acked-sent total. Once that count
 * reaches the channel's high water mark with flow control on, reading from the source is suspended
 * and the channel is marked readSuspended. Completion logs the byte totals. An error logs its
 * stack trace and schedules the channel to stop.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.AbstractConnection;
import net.rim.utility.buffer2.TransferListenerAdapter;
import net.rim.shared.service.log.LogService;

/**
 * Tracks the bytes sent to the device for flow control
 *
 */
class ReadWindowListener extends TransferListenerAdapter {

    final HttpNioChannel channel;

    ReadWindowListener(HttpNioChannel channel) {
        this.channel = channel;
    }

    /*
     * Counts the bytes sent to the device and suspends reading once the high water mark is reached
     */
    @Override
    public void onCredit(int credit) {

        // Any Throwable raised while updating counters or suspending is swallowed, so a credit
        // notification never throws back into the transfer.
        try {

            // The counter update and the suspend decision happen under the channel's lock. The
            // threshold is inclusive, e.g. with a high water mark of 8192, a credit that brings
            // the count to exactly 8192 suspends reading.
            synchronized (channel) {
                channel.unackedBytesSentToDevice += credit;
                channel.httpHandler.addBytesAckedSent(credit);

                // Flow Control
                if (channel.unackedBytesSentToDevice >= channel.highReadWaterMark && channel.flowControlEnabled) {

                    if (LogHelper.isLoggingEnabled(LogService.LEVEL_ALL))
                        LogHelper.log(LogService.LEVEL_ALL, "HTTPNIO - numUnackedBytesSentToDevice(" + channel.unackedBytesSentToDevice
                                   + ") > highReadWaterMark (" + channel.highReadWaterMark
                                   + "), CONNECTIONID=" + channel.connectionId);

                    AbstractConnection c = channel.getChannel();

                    // Suspension needs both the read channel and the connection; if either is
                    // null, the count keeps growing and the check repeats on the next credit.
                    if (channel.readChannel != null && c != null) {
                        channel.readChannel.suspendRead();
                        c.resetStatus();
                        channel.readSuspended = true;
                    }
                }
            }
        } catch (Throwable t) {
        }
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onComplete() {
        try {
            if (LogHelper.isLoggingEnabled(LogService.LEVEL_ALL)) {
                // RESC is the total bytes read from the response source, and RESB is the total
                // acked as sent to the device, both taken from the request context.
                LogHelper.log(LogService.LEVEL_ALL, "HTTPNIO RESC:" + channel.httpHandler.getBytesReadReceived()
                           + " RESB:" + channel.httpHandler.getBytesAckedSent()
                           + ", CONNECTIONID=" + channel.connectionId);
            }
        } catch (Throwable t) {
        }
    }

    @Override
    public void onError(Throwable t) {
        LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR, t);
        // The stop is left to scheduleStop rather than done inline inside this transfer callback.
        channel.scheduleStop();
    }
}
