/*
 * Tracks bytes queued for the socket in the channel's shared pendingBytes counter to throttle the
 * device. onRequest adds requested bytes and suspends the device at or above highWriteWaterMark.
 * onCredit subtracts acknowledged bytes and resumes the device at or below lowWriteWaterMark.
 * Neither method locks the channel.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.utility.buffer2.TransferListenerAdapter;
import net.rim.shared.service.log.LogService;

/**
 * Tracks the bytes written to the socket for flow control
 *
 */
class WriteWindowListener extends TransferListenerAdapter {

    final HttpNioChannel channel;

    WriteWindowListener(HttpNioChannel channel) {
        this.channel = channel;
    }

    /*
     * Counts the pending bytes and suspends the device once the high water mark is reached
     */
    @Override
    public void onRequest(int requested) {

        // Example: 6000 pending plus a 3000-byte request gives 9000, which suspends the device
        // when the high mark is 8192.
        channel.pendingBytes += requested;

        // Flow Control
        if (channel.pendingBytes >= channel.highWriteWaterMark) {
            if (LogHelper.isLoggingEnabled(LogService.LEVEL_ALL)) {
                LogHelper.log(LogService.LEVEL_ALL, "HTTPNIO - numUnackedBytesSentToSocket(" + channel.pendingBytes
                           + ") > highWriteWaterMark (" + channel.highWriteWaterMark
                           + "), CONNECTIONID=" + channel.connectionId);
            }
            // This call repeats on every request while the count stays at or above the mark, not
            // only when the mark is first crossed.
            channel.suspendDevice();
        }
    }

    /*
     * Releases the acknowledged bytes and resumes the device once the low water mark is reached
     */
    @Override
    public void onCredit(int credit) {

        channel.pendingBytes -= credit;

        // Flow Control
        if (channel.pendingBytes <= channel.lowWriteWaterMark) {
            if (LogHelper.isLoggingEnabled(LogService.LEVEL_ALL)) {
                LogHelper.log(LogService.LEVEL_ALL, "HTTPNIO - numUnackedBytesSentToSocket(" + channel.pendingBytes
                        + ") < lowWriteWaterMark (" + channel.lowWriteWaterMark
                        + "), CONNECTIONID=" + channel.connectionId);
            }
            // This call repeats on every credit while the count stays at or below the low mark.
            channel.resumeDevice();
        }
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onComplete() {
        if (LogHelper.isLoggingEnabled(LogService.LEVEL_ALL))
            LogHelper.log(LogService.LEVEL_ALL, "HTTPNIO REQC:" + channel.httpHandler.getBytesReadSent()
                       + " REQB:" + channel.httpHandler.getBytesRequestedSent()
                       + ", CONNECTIONID=" + channel.connectionId);
    }

    @Override
    public void onError(Throwable t) {
        LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR, t);
        // The stop is handed to a scheduled task rather than run on this callback's thread.
        channel.scheduleStop();
    }
}
