/*
 * Sends a passport-editor packet with the passport name and the enabled flag as its blocked value
 * through the media manager, then reports the outcome to the server listener through
 * updateContactBlocked. On success it passes result 0, the message token and the requested flag;
 * on failure it passes the server's code and message, a null token and false. Listener exceptions
 * go to reportError.
 */
package net.rim.protocol.im.service.contacts2;

import net.rim.protocol.im.exception.CwaException;
import net.rim.protocol.im.service.msp30.ImSession;
import net.rim.protocol.im.service.msp30.SessionConfig;
import net.rim.protocol.im.service.contacts.RoleMapNotification;
import net.rim.protocol.im.service.contacts.ContactPassportEditor;

/**
 * Sends a request for the given passport name and reports the result to the
 * server listener.
 */
public class ContactLookupTask extends BaseContactTask {

    private final String passportName;
    /**
     * Sent as the packet's blocked value and echoed back to the listener only on success.
     */
    private final boolean enabled;

    /**
     * Constructs this task.
     */
    public ContactLookupTask(String passportName, boolean enabled, ImSession session) {
        super(session);
        this.passportName = passportName;
        this.enabled = enabled;

    }

    @Override
    public void run() {
        // Create and send packet.
        ContactPassportEditor packet = getConnection().getSessionConfig().getConnectionConfig().getPolicyFactory();
        packet.setPassportName(passportName);
        packet.setBlocked(enabled);
        // This task is passed as the callback for the response.
        getConnection().getMediaManager().sendAsync(packet, this);
    }

    public void onLookupResult(RoleMapNotification packet) {
        try {
            getConnection().getServerListener().updateContactBlocked(
                    0,
                    SessionConfig.defaultNullC,
                    getConnection().getMessageToken(),
                    passportName,
                    enabled);
        } catch (CwaException e) {
            reportError(e);
        }
    }

    @Override
    public void onFailure(int resultCode, String message) {
        try {
            // On failure the blocked state is always reported as false, whatever was requested.
            getConnection().getServerListener().updateContactBlocked(resultCode,
                    message,
                    null,
                    passportName,
                    false);
        } catch (CwaException e) {
            reportError(e);
        }
    }

    @Override
    public void onResult(Object data) {
        // The cast assumes a RoleMapNotification; any other type throws ClassCastException.
        onLookupResult((RoleMapNotification) data);
    }

}
