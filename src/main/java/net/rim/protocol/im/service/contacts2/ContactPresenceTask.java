/*
 * Announces a chosen presence mode: run copies session start, expiry, login template, feature set
 * and the group chat and user tile flags from the session config into a presence packet, sets its
 * policy to the mode and sends it through the message manager. A StatusResponse sets the session
 * state to that same mode. Two server faults go to the login listener, other faults to the base
 * handling, and failures are ignored.
 */
package net.rim.protocol.im.service.contacts2;

import net.rim.protocol.im.service.msp30.ImSession;
import net.rim.protocol.im.service.msp30.SessionConfig;
import net.rim.protocol.im.service.session.ServiceFault;
import net.rim.protocol.im.service.conversation.MessagingFault;
import net.rim.protocol.im.service.conversation.PresenceType;
import net.rim.protocol.im.service.conversation.StatusResponse;
import net.rim.protocol.im.service.conversation.TransferSettings;
import net.rim.protocol.im.service.sync.SyncResponse;

public class ContactPresenceTask extends AbstractTask {

    /**
     * Held so the state applied on success is exactly the mode that was sent.
     */
    private final PresenceType mode;

    public ContactPresenceTask(ImSession session, PresenceType mode) {
        super(session);
        this.mode = mode;
    }

    @Override
    public void run() {
        // Create a transaction packet.
        SessionConfig sessionConfig = getConnection().getSessionConfig();
        TransferSettings packet = sessionConfig.getConnectionConfig().getPresenceFactory();
        packet.setMinSize(sessionConfig.getSessionStart());
        packet.setHandler(sessionConfig.getLoginRequestTemplate());
        packet.setMaxSize(sessionConfig.getSessionExpiry());
        packet.setAutoAccept(sessionConfig.isGroupChatSupported());
        packet.setNotifyOnStart(sessionConfig.isShareUserTile());
        packet.setFlags(sessionConfig.getFeatureSet());
        packet.setPolicy(mode);
        // Send asynchronously.
        getConnection().getMessageManager().sendAsync(packet, this);
    }

    public void onPresenceResult(StatusResponse packet) {
        // Set the state from the passed value, not the connection value.
        getConnection().setSessionState(mode);
    }

    @Override
    public void onFault(SyncResponse response) {
        // Get embedded fault.
        ServiceFault fault = ServiceFault.fromResponse(response);

        // Faults are compared by identity; for these two the code and namespace go to the login
        // listener and super.onFault is not called.
        if (fault == MessagingFault.SERVER_TOO_BUSY || fault == MessagingFault.REGISTRATION_EXPIRED) {
            // Relay this to login handler.
            getConnection().getLoginListener().onSessionFault(fault.getCode(), fault.getNamespace());
        } else {
            super.onFault(response);
        }
    }

    @Override
    public void onFailure(int status, String reason) {
        // No action.
    }

    @Override
    public void onResult(Object data) {
        onPresenceResult((StatusResponse) data);
    }
}
