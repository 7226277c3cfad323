package net.rim.protocol.iplayer.thread;

import java.io.IOException;

import net.rim.protocol.iplayer.connection.AbstractConnection;
import net.rim.protocol.iplayer.connection.DeviceConnection;
import net.rim.protocol.iplayer.connection2.ConnectionChannel;
import net.rim.utility.buffer2.Source2;

/**
 * The manager of event driven connections: it schedules their timeouts, flushes, reads and
 * closes (see ConnectionMonitorThread).
 */
public interface ResponseCallback {

    /**
     * Starts the timers of a connection that has been registered.
     */
    void startConnection(AbstractConnection connection);

    /**
     * Cancels every task scheduled for a connection that is unregistered.
     */
    void cancelTasks(AbstractConnection connection);

    /**
     * Schedules the flush of what was written to the channel.
     */
    void scheduleWrite(ConnectionChannel session);

    void schedulePingTimeout(DeviceConnection connection);

    void cancelPing(ConnectionChannel session);

    void scheduleHandshakeTimeout(DeviceConnection connection);

    /**
     * Schedules (or pushes back) the read timeout of a connection.
     */
    void scheduleReadTimeout(AbstractConnection connection, long timeout);

    /**
     * Makes the connection read what the source delivers.
     */
    void attachReader(Source2 source, AbstractConnection connection);

    /**
     * Reports an error on the connection to the device and closes the connection unless the
     * error is not permanent.
     */
    void reportError(IOException exception, ConnectionChannel session, AbstractConnection connection);
}
