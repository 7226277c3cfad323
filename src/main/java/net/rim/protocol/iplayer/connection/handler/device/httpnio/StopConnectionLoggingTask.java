/*
 * Runnable that stops the channel; an IOException from stop is logged through HttpLog at ALL
 * level, only when that level is enabled, and is otherwise dropped.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio;

import java.io.IOException;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpLog;
import net.rim.shared.service.log.LogService;

/**
 * Task to stop the connection
 */
class StopConnectionLoggingTask implements Runnable {
    final HttpNioChannel channel;

    StopConnectionLoggingTask(HttpNioChannel channel) {
        this.channel = channel;
    }

    @Override
    public void run() {
        try {
            // Only IOException is caught; unchecked exceptions from stop propagate to whatever
            // runs the task.
            channel.stop();
        } catch (IOException e) {
            if (LogHelper.isLoggingEnabled(LogService.LEVEL_ALL)) {
                HttpLog.logStackTraceOfThrowable(LogService.LEVEL_ALL, e);
            }
        }
    }
}
