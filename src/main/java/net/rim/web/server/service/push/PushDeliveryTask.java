package net.rim.web.server.service.push;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;

/**
 * The delivery task used to schedule the delivery of pending pushes for an SRP.
 */
public class PushDeliveryTask implements Runnable {
    private String srpId;

    /**
     * Creates a new PushDeliveryTask
     * @param srpId The SRP identifier of the SRP to deliver the pending pushes for.
     */
    public PushDeliveryTask(String srpId) {
        this.srpId = srpId;
    }

    @Override
    public void run() {
        try {
            // The PUSH service is looked up anew on every run.
            PushService service = (PushService)IPProxyServiceApplication.getServiceBroker().acquireService("PUSH");

            // A run with no service, or one that is not ready, does nothing.
            if ((service != null) && (service.isReady())) {
                service.queuePendingPushes(srpId);
            }
        } catch (Exception ex) {}
    }
}
