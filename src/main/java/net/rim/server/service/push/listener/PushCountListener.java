package net.rim.server.service.push.listener;

/**
 * Told when push connections end, so that the count of open push connections can be lowered.
 */
public interface PushCountListener {

    /**
     * @param count the number of connections released
     * @param pushId the push they belonged to
     * @param pin the device, or "multi" for several devices
     */
    void releaseConnections(int count, String pushId, String pin);
}
