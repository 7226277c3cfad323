package net.rim.protocol.im.service.sametime;

import com.lotus.sametime.buddylist.STBLUser;
import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.filetransfer.FileTransfer;
import com.lotus.sametime.filetransfer.FileTransferEvent;
import com.lotus.sametime.filetransfer.FileTransferListener;

import java.io.IOException;

import net.rim.protocol.file.FragmentedFileInputStream;
import net.rim.protocol.file.FragmentedInputStream;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.transfer.ContentDecision;
import net.rim.protocol.im.transfer.FileTransferItem;
import net.rim.protocol.im.transfer.OutboundTransfer;
import net.rim.protocol.im.transfer.ServerReceiver;
import net.rim.protocol.im.transfer.TransferConfig;
import net.rim.protocol.im.transfer.TransferResult;
import net.rim.utility.buffer2.Source2;
import net.rim.utility.buffer2.Stage;
import net.rim.shared.service.log.LogService;

/**
 * Sends a file from the device to a Sametime user through a fragmented input stream and reports
 * the outcome of the transfer back to the device invite.
 */
public class DeviceFileTransferListener implements FileTransferListener, FragmentedInputStream.FragmentListener, ServerReceiver
{
    /**
     * fileTransfer and inputStream are set only by onInvite and stay null when it returns
     * early; onCancel checks fileTransfer for that case.
     */
    FileTransfer fileTransfer;
    FragmentedFileInputStream inputStream;
    private Source2 connection;
    int pendingCount;

    private SametimeImSession sessionContext;

    private OutboundTransfer deviceInvite;

    public DeviceFileTransferListener(SametimeImSession sessionContext)
    {
        this.sessionContext = sessionContext;
    }

    /**
     * We got the invitation. Start a file transfer and the listener.
     */
    @Override
    public void onInvite(OutboundTransfer invite)
    {
        BuddyListController bdc;
        // Without a file transfer service nothing can be started, so the invite is neither stored
        // nor answered.
        if (sessionContext.getFileTransferService() == null)
        {
            return;
        }
        deviceInvite = invite;
        bdc = sessionContext.getContactManager();
        STObject ent = bdc.lookupUser(invite.getRemoteAddress());
        if (ent == null)
        {
            if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
            {
                Logger2.log(LogService.LEVEL_ALL, "File Transfer , onDeviceInvite(), " + "cannot resolve a contact ");
            }
            return;
        }
        // supports only 1 file at the moment.
        if (ent instanceof STUser || ent instanceof STBLUser)
        {
            // Only the first file of the invite is sent. This line is outside the try block, so an
            // invite with no files throws to the caller.
            final FileTransferItem item = invite.getFiles()[0];
            try
            {
                // The stream is sized to the declared content length. Its window size and timeout
                // come from TransferConfig.
                inputStream = new FragmentedFileInputStream(item.getContentLength(), TransferConfig.getInstance()
                    .getWindowSize(), TransferConfig.getInstance().getTimeout());
                inputStream.setAvailableMeansRemaining(true);
                // With this object as fragment listener, the stream calls needMoreData and
                // haveEnoughData, which resume and suspend reading from the device connection.
                inputStream.setFragmentListener(this);
                fileTransfer = sessionContext.getFileTransferService().createFileTransfer((STUser) ent, this.inputStream,
                    item.getURI(), "file", item.getContentType(), invite.getInviteId());
                // The listener is added before start() so the started, completed, declined and
                // stopped events reach this object.
                fileTransfer.addFileTransferListener(this);
                if (Logger2.isLoggingEnabled(LogService.LEVEL_DEBUG))
                {
                    Logger2
                        .log(LogService.LEVEL_DEBUG, "---------------  " + " File Transfer , onDeviceInvite(), starting FT ");
                }
                fileTransfer.start();
            }
            catch (java.io.IOException e1)
            {
                // A failure here is only printed; the device invite gets no answer.
                e1.printStackTrace();
            }
        }
    }

    /**
     * Get the data source and set it in a sink rather than pushing all the data.
     */
    @Override
    public void onTransfer(FileTransferItem item)
    {
        this.connection = item.getHandle();
        // The sender becomes the sink of the device connection, so data is pulled into the stream
        // as fragments are needed rather than pushed all at once.
        FileFragmentSender fileFragmentSender = new FileFragmentSender(this);
        connection.setSink((Stage) fileFragmentSender);
    }

    @Override
    public void onCancel()
    {
        if (Logger2.isLoggingEnabled(LogService.LEVEL_DEBUG))
        {
            Logger2.log(LogService.LEVEL_DEBUG, "---------------  " + " STServerReceiver " + ", onCancel(), cancelling FT");
        }
        if (fileTransfer != null)
        {
            // The listener is removed before stopping, so stop events from this transfer no longer
            // reach deviceInvite.
            fileTransfer.removeFileTransferListener(this);
            try
            {
                // Ends the stream so nothing waits for further fragments. An IOException is
                // ignored, and the finally block still stops the transfer.
                this.inputStream.noMoreFragments();
            }
            catch (Exception e)
            {
            }
            finally
            {
                fileTransfer.stop();
            }
        }
    }

    /**
     * need more data
     */
    @Override
    public void needMoreData()
    {
        connection.resumeRead();
    }

    /**
     * Suspends reading from the connection until more data is needed.
     */
    @Override
    public void haveEnoughData()
    {
        connection.suspendRead();
    }

    /**
     * Called when the file transfer has started; accepts the file on the device invite.
     */
    public void fileTransferStarted(FileTransferEvent fte)
    {
        // The device sends the file only after the Sametime side has started, by accepting the
        // next file here.
        deviceInvite.sendNextFile(ContentDecision.ACCEPT);

    }

    /**
     * The FileTransfer component calls this service when a file transfer has completed
     * successfully.
     * 
     * @param fte
     *            the FileTransferEvent from which to retrieve the relevant objects.
     */
    public void fileTransferCompleted(FileTransferEvent fte)
    {
        try
        {
            // The result is reported before the transfer is stopped. Any exception in these steps
            // is only logged.
            deviceInvite.onServerResult(net.rim.protocol.im.transfer.TransferResult.SUCCESS);
            fileTransfer.removeFileTransferListener(this);
            fileTransfer.stop();
        }
        catch (Throwable t)
        {
            Logger2.log(LogService.LEVEL_DEBUG, "Tried to stop fileTransfer in fileTransferCompleted():  "  + t.getMessage());
        }
    }

    /**
     * The FileTransfer component calls this service when a file transfer is declined.
     * 
     * @param fte
     *            the FileTransferEvent from which to retrieve the relevant objects.
     */
    public void fileTransferDeclined(FileTransferEvent fte)
    {
        try
        {

            deviceInvite.sendNextFile(ContentDecision.DECLINE);
            fileTransfer.removeFileTransferListener(this);
            fileTransfer.stop();
        }

        catch (Throwable t)
        {
            Logger2.log(LogService.LEVEL_DEBUG, "Tried to stop fileTransfer in fileTransferDeclined():  "  + t.getMessage());
        }
    }

    /**
     * The FileTransfer component calls this service when a file transfer stops; the device
     * invite is aborted.
     * 
     * @param fte
     *            the FileTransferEvent from which to retrieve the relevant objects.
     */
    public void fileTransferStopped(FileTransferEvent fte)
    {
        try
        {
            deviceInvite.abort();
            fileTransfer.removeFileTransferListener(this);
            fileTransfer.stop();
        }
        catch (Throwable t)
        {
            Logger2.log(LogService.LEVEL_DEBUG, "Tried to stop fileTransfer in fileTransferStopped(): "  + t.getMessage());
        }
    }

    /**
     * The FileTransfer component calls this service to inform this client of incremental file
     * transfer progress. Not used.
     * 
     * @param fte
     *            the FileTransferEvent from which to retrieve the relevant objects.
     */
    public void bytesTransferredUpdate(FileTransferEvent fte)
    {
    }

}
