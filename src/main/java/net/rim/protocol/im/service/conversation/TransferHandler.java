/*
 * Receives server-side callbacks for one file transfer that starts on the device. onInvite
 * resolves the conversation, then either refuses a blocked file or dispatches a request task with
 * the file's metadata. onTransfer and onCancel run their tasks inline on the calling thread. The
 * device invite id and the server transfer id kept here let findTransfer look up the pending
 * transfer in the session's transfer registry.
 */
package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.transfer.ContentDecision;
import net.rim.protocol.im.transfer.Endpoint;
import net.rim.protocol.im.transfer.FileTransferItem;
import net.rim.protocol.im.transfer.OutboundTransfer;
import net.rim.protocol.im.transfer.ServerReceiver;
import net.rim.protocol.im.transfer.TransferRegistry;

/**
 * Handles a file transfer between the device and the server.
 */
class TransferHandler implements ServerReceiver
{

    final MessagingSession owner;
    Conversation conversation;
    /**
     * Not assigned in this class. onCancel returns early while it is null, and findTransfer uses
     * it only when no device invite id was recorded.
     */
    Long serverTransferId;
    private Object deviceTransferId;
    
    
    TransferHandler(final MessagingSession owner)
    {
        this.owner = owner;
    }
    
    
    public void onInvite(final OutboundTransfer session)
    {
        deviceTransferId = session.getInviteId();
        this.conversation = owner.getConversations().getOrCreate(session.getDeviceId(), session.getRemoteAddress());
        if(conversation == null)
        {
            // When no conversation can be found or created, the transfer is failed through the
            // session and nothing is dispatched.
            session.onError(new Throwable("Invlid conversation: " + session.getDeviceId()));
            return;
        }
        
        final FileTransferItem[] fileItems = session.getFiles() ;
        // Only the first file item of the invite is considered.
        final FileTransferItem fileItem = fileItems[0];
        
        if(BlockedExtensions.getInstance().isBlockedExtension(fileItem.getURI()))

        {
            // A file whose URI has a blocked extension is refused at once, without any request to
            // the server.
            session.sendNextFile(ContentDecision.CONTENT_NOT_SUPPORTED);
        }
        else
        {
            final ObjectMeta item = new ObjectMeta();
            item.setClipType(ClipType.FILE);
            item.setSize(fileItem.getContentLength());
            
            item.setName(fileItem.getURI());

            // The size and name sent to the server come from the device item's content length and
            // URI.
            conversation.dispatch( new FileTransferRequestTask(this, conversation, item));

        }
    }
       
    
    public void onTransfer(final FileTransferItem item)
    {
        new FileTransferTask(this, item).run();
    }   
    
    
    public void onCancel()
    {
        if(serverTransferId == null)
        {
            return;
        }
        
        new TransferUpdateTask(owner, conversation.getMspId(), serverTransferId).run();

    }

    
   /**
    * Find pending OutboundTransfer instance for this TransferHandler.
    */
    final OutboundTransfer findTransfer()
    {
        OutboundTransfer transfer = null;
        final TransferRegistry registry = owner.getOwner().getIMXferContainer();
        if(deviceTransferId != null)
        {
            // The device id takes precedence, and the server id is consulted only when it is
            // absent. With neither id set, null is returned.
            transfer = registry.getSession(deviceTransferId, Endpoint.DEVICE);
        }
        else
        if(serverTransferId != null)
        {
            transfer = registry.getSession(serverTransferId, Endpoint.SERVER);
        }        
        return transfer;
    }
}
