package net.rim.protocol.im.service.contacts2;

import java.util.concurrent.TimeUnit;

import net.rim.protocol.im.exception.CwaException;
import net.rim.protocol.im.service.msp30.ImSession;
import net.rim.protocol.im.service.msp30.SessionConfig;
import net.rim.protocol.im.service.logging.MspLogger;
import net.rim.protocol.im.service.contacts.ContactIdReceiver;
import net.rim.protocol.im.service.contacts.UserTileSource;
import net.rim.protocol.im.service.conversation.MessagingFault;
import net.rim.protocol.im.service.sync.SyncResponse;
import net.rim.utility.mime.MimeContent;
import net.rim.utility.mime.MimeTypes;
import net.rim.shared.service.log.LogService;

/**
 * Fetches one contact's user tile, then forwards it to the server listener in device format.
 */
public class UserTileTask extends BaseContactTask {

    private final String contactId;

    public UserTileTask(ImSession session, String contactId) {
        super(session);
        this.contactId = contactId;
    }

    @Override
    public void run() {
        // Create transaction packet.
        ContactIdReceiver packet = getConnection().getSessionConfig().getConnectionConfig().getEventFactory();
        packet.setContactId(contactId);

        // Send asynchronously.
        getConnection().getMediaManager().sendAsync(packet, this);
    }

    /**
     * Called from onResult with the server's UserTileSource.
     */
    public void runTileTask(UserTileSource tileSource) {
        // Run a task to fetch the user tile.
        new UserTileFetchTask(this, tileSource).run();
    }

    /**
     * Sends the avatar to the server listener.
     */
    void sendAvatar(String value, byte[] bits) {

        // The tile type depends on whether a value is given.
        int tileType = (value != null) ? 16 : 1;

        // Ensure the tile image is in a supported format.
        String contentType = MimeTypes.getMimeTypeByMagic(bits);
        // Bytes with unrecognised magic are dropped silently, and the listener is not called.
        if (contentType == null) {
            if (MspLogger.isEnabled(LogService.LEVEL_WARN)) {
                MspLogger.logConcatenated(LogService.LEVEL_WARN, "GetUserTile", "Could not identify avatar content type.", " Ignoring update message.");
            }
            return;
        }
        // Transcode the tile image to device format if necessary.
        MimeContent mediaContent = getConnection().transcodeToDevice(contentType, bits);
        // A null result from transcodeToDevice means the format cannot be converted. The update is
        // dropped rather than sent in the original format.
        if (mediaContent == null) {
            // If we were unable to transcode the tile image, just ignore this new image.
            if (MspLogger.isEnabled(LogService.LEVEL_WARN)) {
                MspLogger.logConcatenated(LogService.LEVEL_WARN, "GetUserTile", "Could not transcode client avatar to device format.", " Ignoring update message.");
            }
            return;
        }

        try {
            getConnection().getServerListener().onAvatarUpdate(
                    contactId,
                    value,
                    tileType,
                    mediaContent.getMimeType(),
                    mediaContent.getContent());
        } catch (CwaException e) {
            reportError(e);
        }
    }

    @Override
    public void onFault(SyncResponse response) {
        // Check for blocked fault.
        if (MessagingFault.CONTACT_BLOCKED.matches(response)) {
            if (MspLogger.isEnabled(LogService.LEVEL_DEBUG)) {
                MspLogger.log(LogService.LEVEL_DEBUG, "GetUserTile", "Contact is blocked. TransactionID=" + response.getRevision());
            }
            try {
                // Update listener.
                getConnection().getServerListener().updateContactBlocked(
                        0,
                        SessionConfig.defaultNullC,
                        getConnection().getMessageToken(),
                        contactId,
                        true);

            } catch (CwaException e) {
                // Log failure of delivering this notification.
                if (MspLogger.isEnabled(LogService.LEVEL_DEBUG)) {
                    // A failure to notify is only logged and does not stop the retry logic.
                    MspLogger.log(LogService.LEVEL_DEBUG, "GetUserTile", "Failed to update device of contact 'blocked' status. TransactionID=" + response.getRevision() + " Error: " + e.toString());
                }
            }
        }
        //re-schedule get tile task if errorCode>0
        int errCode = response.getErrorCode();
        // A positive error code is treated as a retry delay in milliseconds. For example, 5000
        // re-runs this task after 5 s. Zero or a negative value goes straight to the default fault
        // handling.
        if (errCode > 0) {
            // schedule returns false when the task cannot be queued. Only then does the fault fall
            // through to the superclass.
            if (!getConnection().getTaskExecutor().schedule(this, errCode, TimeUnit.MILLISECONDS)) {
                // If for some reason the task cannot be re-scheduled (e.g. scheduler
                // queue is full or has been shutdown), mark the task as failed.
                if (MspLogger.isEnabled(LogService.LEVEL_DEBUG)) {
                    MspLogger.logConcatenated(LogService.LEVEL_DEBUG, "GetUserTile", "Cannot re-schedule task - scheduler queue is full or has been shutdown.", "TransactionID=" + response.getRevision());
                }
                super.onFault(response);
            }
        } else {
            super.onFault(response);
        }
    }

    @Override
    public void onFailure(int i, String string) {
        // No action
    }

    @Override
    public void onResult(Object data) {
        // The result must be a UserTileSource. Any other type throws ClassCastException.
        runTileTask((UserTileSource) data);
    }
}
