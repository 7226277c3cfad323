package net.rim.web.server.service.push;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;

/**
 * Hands an SRP ID to the push service so that its pending push messages
 * can be loaded.
 */
public class PendingPushLoader implements Runnable {
    private String srpId;

    public PendingPushLoader(String id) {
        srpId = id;
    }

    /**
     * Passes the SRP ID to the push service if the service is ready.
     */
    @Override
    public void run() {
        // Every failure is swallowed. A missing or not-ready service means the SRP ID is dropped,
        // and this task never retries it.
        try {
            PushService svc = (PushService)
                    IPProxyServiceApplication.getServiceBroker().acquireService("PUSH");
            if (svc != null && svc.isReady()) {
                svc.registerDevice(srpId);
            }
        } catch (Exception e) {
            // ignore
        }
    }
}
