/*
 * Sends one presence packet with maximum size zero and policy OFFLINE through the message manager,
 * then completes the optional TimedResult: with a null value when the StatusResponse arrives, or
 * with an exception built from the result code and message on failure.
 */
package net.rim.protocol.im.service.contacts2;

import net.rim.protocol.im.service.msp30.ImSession;
import net.rim.protocol.im.service.msp30.SessionConfig;
import net.rim.protocol.im.service.conversation.PresenceType;
import net.rim.protocol.im.service.conversation.StatusResponse;
import net.rim.protocol.im.service.conversation.TransferSettings;
import net.rim.utility.executor.TimedResult;

public class ClearUserTileTask extends AbstractTask {

    /**
     * May be null; both completion paths then skip setting anything.
     */
    private final TimedResult result;

    public ClearUserTileTask(ImSession session, TimedResult result) {
        super(session);
        this.result = result;
    }

    @Override
    public void run() {
        SessionConfig sessionConfig = getConnection().getSessionConfig();
        TransferSettings packet = sessionConfig.getConnectionConfig().getPresenceFactory();
        // Unlike ContactPresenceTask, no min size, handler or feature flags are set; only these
        // fields and the policy are filled in.
        packet.setMaxSize(0L);
        packet.setAutoAccept(sessionConfig.isGroupChatSupported());
        packet.setNotifyOnStart(sessionConfig.isShareUserTile());
        packet.setPolicy(PresenceType.OFFLINE);
        getConnection().getMessageManager().sendAsync(packet, this);
    }

    public void onClearSuccess(StatusResponse packet) {
        if (result != null) {
            result.setValue(null);
        }
    }

    @Override
    public void onFailure(int resultCode, String message) {
        if (result != null) {
            StringBuilder buf = new StringBuilder();
            buf.append("Failed with result code ").append(resultCode).append(".");
            if (message != null && message.length() > 0) {
                buf.append(" ").append(message);
            }
            // For example, code 5 with message "busy" gives "Failed with result code 5. busy"; a
            // null or empty message leaves just "Failed with result code 5.".
            result.setException(new Exception(buf.toString()));
        }
    }

    @Override
    protected boolean isRepeatable() {
        return false;
    }

    @Override
    public void onResult(Object data) {
        // The cast assumes a StatusResponse for this packet; any other type throws
        // ClassCastException.
        onClearSuccess((StatusResponse) data);
    }
}
