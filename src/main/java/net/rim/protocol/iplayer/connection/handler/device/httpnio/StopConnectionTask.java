/*
 * Runnable that calls stop on the channel and logs any IOException at error level through
 * LogHelper; unchecked exceptions propagate to whatever runs the task.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio;

import java.io.IOException;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.shared.service.log.LogService;

/**
 * Task to stop the connection
 */
class StopConnectionTask implements Runnable {
    final HttpNioChannel channel;
    
    StopConnectionTask(HttpNioChannel channel) {
        this.channel = channel;
    }
    
    @Override
    public void run() {
        try {
            channel.stop();
        } catch (IOException e) {
            LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);
        }
    }
}
