/*
 * A background thread that, until the IM layer stops, sleeps for a configurable interval and then
 * asks every registered IM service to run a NotificationCheckTask on each of its sessions. The
 * service array is fetched once in the constructor and reused for every round. Each task passes on
 * the refresh rate read here. An error in a round is logged and the loop goes on; an interrupt
 * during the sleep ends the thread.
 */
package net.rim.protocol.im.threads;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.im.IMLayerSettings;
import net.rim.protocol.im.service.ImService;
import net.rim.protocol.im.service.ServiceRegistry;
import net.rim.protocol.im.logging.Logger2;
import net.rim.service.support.ResourceKeys;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

/**
 * Invokes "checkNewNotifications" which checks each server connection for
 * incoming notifications.
 */
public class NewNotificationsThread extends Thread {
    private static final long DEFAULT_POLL_FREQUENCY = 60*1000;   //milliseconds
    private static final long DEFAULT_REFRESH_RATE = 60*1000*5; //milliseconds
    private ImService[] servers;
    /**
     * Read once when the class loads and never re-read; the default is 60000 ms.
     */
    private static final long pollFrequency = RimPublicProperties.getInstance().getLongProperty("improxy.new.notifications.poll.freq", DEFAULT_POLL_FREQUENCY);
    /**
     * Package-private so NotificationCheckTask can pass it to each session; the default is 300000
     * ms, five minutes.
     */
    static final long refreshRate = RimPublicProperties.getInstance().getLongProperty("improxy.new.notifications.refresh.rate", DEFAULT_REFRESH_RATE);

    public NewNotificationsThread(ThreadGroup group, String name) {
        super(group, name);
        servers = ServiceRegistry.getImServices();

    }

    @Override
    public void run() {
        Logger2.logThreadStatus(LogService.LEVEL_DEBUG, this.getName(), ResourceKeys.STARTED_KEY);

        while (!IMLayerSettings.isLayerStopping()) {
            try {
                try {
                    // The sleep comes before the check, so the first poll happens one full
                    // interval after the thread starts.
                    Thread.sleep(pollFrequency);
                } catch (InterruptedException e) {
                    // An interrupt ends the loop at once, even while the layer is not stopping.
                    break;
                }

                for (int i = 0; i < servers.length; i++) {
                    // Each server gets a new task, and the service applies it to each of its
                    // sessions.
                    servers[i].performTaskOnSessions(new NotificationCheckTask(this));
                }
            } catch (Throwable e) {
                // Only the message is logged, without the stack trace, and it may be null.
                SharedLogger.log(LogService.LEVEL_ERROR, e.getMessage());
            }
        }
        Logger2.logThreadStatus(LogService.LEVEL_DEBUG, this.getName(), ResourceKeys.STOPPED_KEY);
    }
}
