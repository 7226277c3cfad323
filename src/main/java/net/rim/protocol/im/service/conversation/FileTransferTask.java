/*
 * Uploads one outbound file item for a transfer handler. run fills a progress request with the
 * conversation's server id, the server transfer id, the item handle and its length, and sends it
 * tracked. Server results, faults and failures go to the OutboundTransfer looked up again through
 * the handler at reply time, and each path skips it when it is gone.
 */
package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.contacts2.AbstractTask;
import net.rim.protocol.im.service.session.ServiceFault;
import net.rim.protocol.im.service.session.SyncServiceFault;
import net.rim.protocol.im.transfer.FileTransferItem;
import net.rim.protocol.im.transfer.OutboundTransfer;
import net.rim.protocol.im.transfer.TransferResult;

class FileTransferTask extends AbstractTask
{
    final TransferHandler transfer;
    private final FileTransferItem transferSource;

    public FileTransferTask(TransferHandler transfer, FileTransferItem fileItem)
    {
        super(transfer.owner.getOwner());
        this.transfer = transfer;
        this.transferSource = fileItem;
    }

    @Override
    public void run()
    {
        TransferProgress progress = transfer.owner.getOwner().getSessionConfig().getConnectionConfig().getDataFactory();
        progress.setLabel(transfer.conversation.getMspId());
        progress.setLength(transfer.serverTransferId);

        int length = transferSource.getContentLength();
        // A zero content length is sent as -1; other lengths pass through unchanged.
        if (length == 0)
            length = -1;

        progress.reportProgress(transferSource.getHandle(), length);
        transfer.owner.sendTracked(progress, this);
    }

    public void onTransferResponse(ResultResponse response)
    {
        // Any result code other than SUCCESS maps to FAIL.
        TransferResult result = response.getResult() == ResultCode.SUCCESS ? TransferResult.SUCCESS : TransferResult.FAIL;
        // The transfer may already be gone, for example after removeByDevice when the
        // conversation ended. In that case the reply is ignored.
        OutboundTransfer trans = transfer.findTransfer();
        if (trans != null)
            trans.onServerResult(result);
    }

    @Override
    protected boolean handleFault(ServiceFault fault)
    {
        boolean handled = false;

        OutboundTransfer trans = transfer.findTransfer();
        if (trans == null)
        {
            // A fault for a vanished transfer counts as handled so the base class does not act on
            // it; faults other than FILE_TOO_LARGE fall through to the base handler.
            handled = true;
        }
        else if (fault == SyncServiceFault.FILE_TOO_LARGE)
        {
            trans.onServerResult(TransferResult.FILE_TOO_LARGE);
            handled = true;
        }

        return (handled || super.handleFault(fault));
    }

    @Override
    public void onFailure(int reason, String message)
    {
        OutboundTransfer trans = transfer.findTransfer();
        if (trans == null)
            return;

        // Example: message "quota" yields "Transfer failed. quota", and a null message yields
        // "Transfer failed".
        String msg = message == null ? "Transfer failed" : "Transfer failed. " + message;
        trans.onError(new Exception(msg));
    }

    @Override
    public void onResult(Object response)
    {
        // Any reply that is not a ResultResponse throws ClassCastException.
        onTransferResponse((ResultResponse)response);
    }
}
