package net.rim.protocol.im.service;

import net.rim.protocol.im.IMLayerSettings;
import net.rim.protocol.im.threads.PacketProcessorThread;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.device.staterequest.StateRequestListener;

/**
 * Class responsible for receiving SRP notifications and taking appropriate
 * action.
 */
public class CoverageListener implements StateRequestListener {

    /**
     * A single action instance is shared by every service and every restore event.
     */
    private static final SessionAction notifyAction = new ListenerNotifyAction();

    /**
     * Constructor for CoverageListener.
     */
    public CoverageListener(PacketProcessorThread pkt) {
    }

    /**
     * Callback for a device coverage change; logs out the device's sessions when it is out of coverage.
     * @param srpId the id of the caller
     * @param pin the pin the coverage notification is for
     * @param isInCoverage true if the device is in coverage
     */
    @Override
    public void onEvent(String srpId, String pin, boolean isInCoverage) {
        // Acts only under SRP control, and only when a device leaves coverage.
        if (!IMLayerSettings.isSRPControl()) {
            return;
        }
        if (isInCoverage) {
            return;
        }

        // Any Throwable is swallowed so the caller never sees it. It also stops the loop over any
        // remaining services.
        try {
            // Every service is checked because one PIN may hold sessions in several services.
            ImService[] services = ServiceRegistry.getServices();

            for (int i = 0; i < services.length; i++) {
                ImServiceSession session = services[i].getSession(pin);
                if (session != null) {
                    SharedLogger.log(LogService.LEVEL_DEBUG, "coverage notification off for PIN: " + pin);
                    session.onLogout("TIMEOUT");
                    if (session.getServerListener() != null) {
                        // 303 is sent only when the session has a server listener.
                        session.getServerListener().sendStatus(303, "");
                    }
                }
            }

        } catch (Throwable err) {}

    }

    /**
     * Callback for when coverage is restored; runs the notify action on all sessions.
     * @param srpId the id of the caller
     */
    @Override
    public void onCancel(String srpId) {
        if (!IMLayerSettings.isSRPControl()) {
            return;
        }
        try {
            ImService[] services = ServiceRegistry.getServices();

            for (int i = 0; i < services.length; i++) {
                services[i].performTaskOnSessions(notifyAction);
            }
        } catch (Throwable err) {}
    }

    /**
     * @return false; this listener does not keep track of state changes
     */
    @Override
    public boolean isActive() {
        return false;
    }

}
