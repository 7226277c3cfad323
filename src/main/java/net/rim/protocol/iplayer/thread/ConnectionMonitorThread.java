/*
 * Runs the per-connection timers and read wiring for the event-driven connection layer on one
 * shared JobExecutor. initInstance creates a single instance, and getInstance2 fetches it
 * afterwards. startConnection arms the read, handshake and ping timers, and each resulting future
 * is stored on the connection's ConnectionChannel so it can be rescheduled or cancelled later.
 * attachReader hooks a ConnectionReadTask to the data source, and reportError may notify the
 * device before scheduling a ConnectionCloseTask that leads to closeConnection. The thread itself
 * only waits for layer shutdown and then stops the executor.
 */
package net.rim.protocol.iplayer.thread;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.rim.protocol.iplayer.IPLayerRegistry;
import net.rim.protocol.iplayer.connection.AbstractConnection;
import net.rim.protocol.iplayer.connection.DeviceConnection;
import net.rim.protocol.iplayer.connection.handler.HttpAuthHandler;
import net.rim.protocol.iplayer.connection2.ConnectionChannel;
import net.rim.protocol.iplayer.connection2.ConnectionNotifier;
import net.rim.ippp.stream.error.CodedError;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.base.ResourceKeys;
import net.rim.utility.buffer2.Source2;
import net.rim.utility.executor.Cancellable;
import net.rim.utility.executor.ChainableFuture;
import net.rim.utility.executor.JobExecutor;
import net.rim.utility.executor.ManagedExecutor;
import net.rim.utility.executor.TimeSpan;
import net.rim.shared.service.log.LogService;

/**
 * Responsible for sending control packets back to client and for monitoring timeouts on incoming connections.
 *
 */
public class ConnectionMonitorThread extends AbstractConnectionThread implements ResponseCallback {

    public ManagedExecutor getExecutor() {
        return executor;
    }

    /**
     * Executor that runs the scheduled connection tasks
     */
    final ManagedExecutor executor;

    /**
     * Set once by initInstance; getInstance2 throws until then.
     */
    private static ConnectionMonitorThread instance;

    /**
     * Singleton instance
     */
    public static synchronized ConnectionMonitorThread initInstance(ThreadGroup tg, String name) {
        // Later calls ignore tg and name and return the instance created by the first call.
        if (instance == null)
            instance = new ConnectionMonitorThread(tg, name);
        return instance;
    }

    public static synchronized ConnectionMonitorThread getInstance2() {
        if (instance == null)
            throw new RuntimeException("getInstance(ThreadGroup group, String name) must be called by system init before system calls getInstance()");
        return instance;
    }

    /**
     * Cannot be instantiated
     *
     * @param group
     * @param name
     */
    private ConnectionMonitorThread(ThreadGroup group, String name) {
        super(group, name);

        // The executor is started in the constructor, so tasks can be scheduled as soon as the
        // instance exists, before run is ever entered.
        JobExecutor je = new JobExecutor("ConnectionsMonitorEventDrivenImpl-ScheduledExecutor");
        je.start();
        this.executor = je;


    }

    @Override
    public ThreadMode getThreadMode() {
        return ThreadMode.EVENT_DRIVEN;
    }

    /**
     * Waits until the layer is stopping or the thread is interrupted, then stops the executor
     */
    @Override
    public void run() {
        LogHelper.logThreadStatus(LogService.LEVEL_DEBUG, getName(), ResourceKeys.threadStartedKey);

        // The stopping flag is checked once a minute, so shutdown can take up to 60 s to be
        // noticed unless the thread is interrupted, which also ends the loop.
        while (!IPLayerRegistry.isLayerStopping()) {
            try {
                Thread.sleep(60000L);
            } catch (InterruptedException ex) {
                break;
            }
        }
        // Stopping the executor here ends the timers scheduled through this class.
        executor.stop();

        LogHelper.logThreadStatus(LogService.LEVEL_DEBUG, getName(), ResourceKeys.threadStoppedKey);

    }

    @Override
    public void startConnection(AbstractConnection connection) {
        // Every connection goes through the read-timeout path, which does nothing when
        // connectionTimeout is zero or less; handshake and ping timers are added only for device
        // connections in those states.
        scheduleReadTimeout(connection, connectionTimeout);

        if (connection instanceof DeviceConnection) {
            DeviceConnection dc = (DeviceConnection) connection;
            if (dc.isHandshakePending()) {
                scheduleHandshakeTimeout(dc);
            }
            if (connection.getHandler() instanceof HttpAuthHandler) {
               schedulePingTimeout(dc);
            }
        }
    }

    @Override
    public void cancelTasks(AbstractConnection connection) {
        // The request is cast to ConnectionChannel here and in the other scheduling methods, so
        // any other request type throws ClassCastException.
        ConnectionChannel session = (ConnectionChannel) connection.getRequest();

        session.cancelReadTask();
        session.cancelPingTask();
        session.cancelCloseTask();
        session.cancelWriteTask();

    }

    /**
     * Reschedules the write task of the session, creating it if it is not set
     *
     * @param session
     */
    @Override
    public void scheduleWrite(ConnectionChannel session) {
        // Keeps one write task per session: later calls push the stored future back with
        // reschedule instead of creating another PacketFlushTask.
        Cancellable writeTask = session.getWriteTask();
        if (writeTask != null) {
            ((ChainableFuture) writeTask).reschedule();
        } else {
            PacketFlushTask pft = new PacketFlushTask(this, session);
            // The future from scheduleTask is rescheduled before it is stored, the same sequence
            // used for the read timeout.
            ChainableFuture ft = executor.scheduleTask(pft, new TimeSpan(nagleTicks, TimeUnit.MILLISECONDS));
            ft.reschedule();
            session.setWriteTask(ft);
        }
    }

    /**
     * Schedules task to transmit response packet after a configured timeout
     *
     * @param connection
     */
    @Override
    public void schedulePingTimeout(DeviceConnection connection) {
        ResponseAckTask r = new ResponseAckTask(this, connection);
        // Unlike the read and write tasks this is a one-shot schedule; storing it as the ping task
        // lets cancelPing and cancelTasks stop it.
        Cancellable f = executor.schedule(r, new TimeSpan(pendingMessageTimeout, TimeUnit.MILLISECONDS));
        ConnectionChannel channel = (ConnectionChannel) connection.getRequest();
        channel.setPingTask(f);
    }

    /**
     * Cancel ping task if one's scheduled.
     *
     * @param session
     */
    @Override
    public void cancelPing(ConnectionChannel session) {
        Cancellable pingtask = session.getPingTask();
        if (pingtask != null)
            pingtask.cancel();
    }

    /**
     * Schedules a response sender task to execute after the handshake response timeout
     */
    @Override
    public void scheduleHandshakeTimeout(DeviceConnection connection) {
        ResponseSenderTask task = new ResponseSenderTask(this, connection);
        // Stored as the close task, so cancelTasks cancels it along with the others.
        Cancellable f = executor.schedule(task, new TimeSpan(handshakeResponseTimeout, TimeUnit.MILLISECONDS));
        ConnectionChannel session = (ConnectionChannel) connection.getRequest();
        session.setCloseTask(f);
    }

    /**
     * Schedule the timeout task itself if it has not been set, otherwise reschedule it
     *
     * @param connection
     * @param timeout
     */
    @Override
    public void scheduleReadTimeout(AbstractConnection connection, long timeout) {
        // A zero or negative timeout schedules nothing and leaves any existing read task
        // untouched.
        if (timeout <= 0) {
            return;
        }

        ConnectionChannel session = (ConnectionChannel) connection.getRequest();

        Cancellable timeoutTaskTemp = session.getReadTask();
        // Each call on an existing task restarts its countdown, so the connection times out only
        // after timeout ms pass without a call here; ConnectionReadTask calls this on every read.
        if (timeoutTaskTemp != null) {
            ((ChainableFuture) timeoutTaskTemp).reschedule();
        } else {
            ConnectionTimeoutTask timeoutTask = new ConnectionTimeoutTask(this, connection, session);
            ChainableFuture ft = executor.scheduleTask(timeoutTask, new TimeSpan(timeout, TimeUnit.MILLISECONDS));
            ft.reschedule();
            session.setReadTask(ft);
        }
    }

    /**
     * Attaches a read task for the connection to the source and resumes reading
     *
     * @param source
     * @param connection
     */
    @Override
    public void attachReader(Source2 source, AbstractConnection connection) {
        ConnectionChannel session = (ConnectionChannel) connection.getRequest();

        // A new task replaces the session worker even when source is null; reading resumes only
        // when a source is given.
        ConnectionReadTask task = new ConnectionReadTask(this, connection);
        session.setWorker(task);

        if (source != null) {
            // The sink is set before resumeRead so incoming bytes have a task to reach.
            source.setSink(task);
            source.resumeRead();
        }
    }

    /**
     * Reports an error on the connection and closes it unless the error is not permanent.
     *
     **/
    @Override
    public void reportError(IOException ie, ConnectionChannel session, AbstractConnection connection) {
        // Defaults to closing; only a CodedError that reports itself as not permanent keeps the
        // connection open.
        boolean remove = true;
        try {
            if (ie.getMessage() != null) {
                LogHelper.log(LogService.LEVEL_DEBUG, ie.getMessage());
            }
            // The status is narrowed to a byte, so larger values wrap, for example 300 becomes 44.
            byte status = (byte)connection.getStatus();
            // When no response is required the device is not notified, but the connection is still
            // closed.
            if (connection.isResponseRequired()) {
                ConnectionNotifier conNotifier = new ConnectionNotifier(session.getDeviceIdentificationString(), session.getPort(), connection.getLowerLayerId());
                String errorMessage = ie.getMessage();
                if (ie instanceof CodedError) {
                    CodedError cee = (CodedError) ie;
                    conNotifier.sendPacket(cee.getExceptionCode(), errorMessage, status);
                    connection.getSequenceNumber();
                    remove = cee.isPermanent();
                } else {
                    conNotifier.sendPacket(255, errorMessage, status);
                    connection.getSequenceNumber();
                }
            }
        } finally {
            // Runs in finally so the close is still scheduled if building or sending the
            // notification throws.
            if (remove) {
                ConnectionCloseTask task = new ConnectionCloseTask(this, connection);
                // Closing is handed to the executor with zero delay instead of running on the
                // caller's thread.
                executor.schedule(task, 0L, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Disconnects the connection and removes it from the registry
     *
     * @param connection
     */
    final void closeConnection(AbstractConnection connection) {
        // A failure in disconnect skips the registry removal; any Throwable is only logged at
        // debug level.
        try {
            connection.disconnect();
            IPLayerRegistry.removeConnection(connection.getLowerLayerName());
        } catch (Throwable t) {
            LogHelper.log(LogService.LEVEL_DEBUG, t.getMessage());
        }
    }

}
