/*
 * Receives file-transfer events for the spaces service. An invite is accepted at once and its
 * transfer callback kept; each transferred file is then uploaded through an ImageUploadTask that
 * reports to that callback, and a cancel aborts it. The invite must arrive before transfers or
 * cancels take effect.
 */
package net.rim.protocol.im.service.spaces;

import net.rim.protocol.im.service.logging.MspLogger;
import net.rim.protocol.im.transfer.ContentDecision;
import net.rim.protocol.im.transfer.FileTransferItem;
import net.rim.protocol.im.transfer.OutboundTransfer;
import net.rim.protocol.im.transfer.ServerReceiver;
import net.rim.shared.service.log.LogService;

/**
 * Callback for file transfers.
 */
final class FileTransferHandler implements ServerReceiver
{
    private OutboundTransfer callback;
    final SpacesService owner;


    /**
     * Constructs the handler.
     * @param service The SpacesService that owns this object.
     */
    FileTransferHandler(final SpacesService service)
    {
        owner = service;
    }

    //Javadoc inherited
    @Override
    public void onInvite(final OutboundTransfer callback)
    {
        // Each invite replaces the stored callback, so later transfers report to the latest
        // invite.
        this.callback = callback;
        callback.sendNextFile(ContentDecision.ACCEPT);
    }

    //Javadoc inherited
    @Override
    public void onTransfer(final FileTransferItem transfer)
    {
         // A transfer that arrives before any invite is dropped and noted only in debug logs.
         if(callback == null)
         {
             if (MspLogger.isEnabled(LogService.LEVEL_DEBUG))
             {
                owner.getOwner().log(LogService.LEVEL_DEBUG, "Error", "File transfer failed. Transfer event recieved before invite event");
             }
         }
         else
         {
             // run only builds and sends the request; the result arrives later through the task's
             // handlers.
             new ImageUploadTask(owner, callback, transfer).run();
         }
    }

    //Javadoc inherited
    @Override
    public void onCancel()
    {
         if(callback == null)
        {
            return;
        }
         callback.abort();
    }
}
