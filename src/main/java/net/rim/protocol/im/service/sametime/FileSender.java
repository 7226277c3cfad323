/*
 * Relays a file that arrives through a Sametime FileTransfer to a device-side Connection2. The
 * constructor subscribes to the transfer. The transfer framework then passes a connection to
 * onEvent and the device's answer to onDecision. On acceptance, the Sametime transfer writes into
 * a FragmentedOutputStream. Its fragments reach fragmentReceived and are written to the
 * destination sink, which FileSenderSource installs once it is attached to the connection.
 * Declines, stops and completion each detach this listener and stop the Sametime transfer, and a
 * Sametime decline or stop also cancels the device connection.
 */
package net.rim.protocol.im.service.sametime;

import com.lotus.sametime.filetransfer.FileTransfer;
import com.lotus.sametime.filetransfer.FileTransferEvent;
import com.lotus.sametime.filetransfer.FileTransferListener;

import net.rim.protocol.file.FragmentedOutputStream;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.transfer.Connection2;
import net.rim.protocol.im.transfer.ContentDecision;
import net.rim.protocol.im.transfer.Endpoint;
import net.rim.protocol.im.transfer.TransferCallback;
import net.rim.protocol.im.transfer.TransferConfig;
import net.rim.utility.buffer2.BufferSink;
import net.rim.utility.buffer2.Source2;
import net.rim.utility.buffer2.TransferFactory;
import net.rim.shared.service.log.LogService;

public class FileSender implements FileTransferListener, FragmentedOutputStream.FragmentListener, TransferCallback
{
    SametimeImSession context;

    FileTransfer fileTransfer;

    /**
     * Device connection: set by onEvent, replaced in onDecision, and cancelled when the Sametime
     * side ends the transfer.
     */
    Connection2 xfer;

    /**
     * Assigned by FileSenderSource.initDestination; fragmentReceived throws until it is set.
     */
    BufferSink destination;

    FragmentedOutputStream outputStream;

    /**
     * Running total of fragment bytes, compared with fileSize to decide when the destination is
     * finished.
     */
    int bytesReceived;

    int fileSize;

    String chatId;

    public FileSender( FileTransferEvent evt, String chatId, SametimeImSession sContext )
    {
        this.fileTransfer = evt.getFileTransfer();
        // Registered at once, so Sametime events can arrive before onDecision has built any
        // stream.
        this.fileTransfer.addFileTransferListener( this );

        this.context = sContext;
        this.chatId = chatId;
    }

    //----------------------Interface FileTransferListener Implementation------------------------------------
    public void fileTransferCompleted( final FileTransferEvent evt )
    {
    }

    public void fileTransferDeclined( final FileTransferEvent evt )
    {
        // Acts only once a device connection exists; without one the event changes nothing here.
        if ( xfer != null )
        {
            try
            {
                fileTransfer.removeFileTransferListener( this );
                fileTransfer.stop();
            }
            catch ( Throwable thr )
            {
                Logger2.log( LogService.LEVEL_DEBUG,( "Tried to stop fileTransfer in Sender's fileTransferDeclined():  " + thr.getMessage() ) );
            }
            // The listener is removed before stop, so this sender receives no events from its own
            // stop call. cancel still runs even if stop threw.
            xfer.cancel();
        }
    }

    public void fileTransferStarted( FileTransferEvent evt )
    {
    }

    public void fileTransferStopped( final FileTransferEvent evt )
    {
        // Handled exactly like a decline.
        if ( xfer != null )
        {
            try
            {
                fileTransfer.removeFileTransferListener( this );
                fileTransfer.stop();
            }
            catch ( Throwable thr )
            {
                Logger2.log( LogService.LEVEL_DEBUG,( "Tried to stop fileTransfer in Sender's fileTransferStopped():  " + thr.getMessage() ) );
            }
            xfer.cancel();
        }
    }

    public void bytesTransferredUpdate( FileTransferEvent evt )
    {
    }

    //----------------------Interface FragmentedOutputStream.FragmentListener Implementation

    public void fragmentReceived( byte[] fragment )
    {
        // Suppose fragments of 400, 400 and 200 bytes arrive for a 1000-byte file: the third
        // brings bytesReceived to 1000, and the destination is finished after that write.
        if ( destination == null )
            throw new IllegalStateException( "XferDestination was not initialized" );
        bytesReceived += fragment.length;
        // A closed stream that has delivered fewer bytes than announced means the transfer ended
        // short. In that case the Sametime side is stopped and the destination is cancelled
        // instead of written.
        if ( outputStream.isClosed() && bytesReceived < fileSize )
        {
            try
            {
                fileTransfer.removeFileTransferListener( this );
                fileTransfer.stop();
            }
            catch ( Throwable thr )
            {
                Logger2.log( LogService.LEVEL_DEBUG,( "Tried to stop fileTransfer:  " + thr.getMessage() ) );
            }
            destination.cancel();
        }
        else
        {
            destination.getOutput().write( fragment );
            // Uses >= rather than ==, so a total above fileSize still finishes the destination.
            if ( bytesReceived >= fileSize )
            {
                destination.finish();
            }
        }
    }
    
    //----------------------Interface TransferCallback Implementation------------------------------------
    
    public void onEvent(Connection2 connection )
    {
        this.xfer = connection;
    }
    
    public void onDecision( ContentDecision decision  )
    {
        if ( decision == ContentDecision.ACCEPT )
        {
            if ( Logger2.isLoggingEnabled( LogService.LEVEL_DEBUG ) )
                Logger2.log( LogService.LEVEL_DEBUG, "---------------   STServerSender , onDeviceAccept(), Device accepts FT" );
            // fileSize and outputStream are set before accept starts the data flow, because
            // fragmentReceived reads both.
            fileSize = fileTransfer.getFileSize();

            outputStream = new FragmentedOutputStream( this, TransferConfig.getInstance().getPacketSize(), TransferConfig.getInstance().getTimeout() );
            
            
            Source2 source = TransferFactory.toSourceAdapter( new FileSenderSource( this ) );
            // The connection looked up by chat id replaces the one from onEvent. If none is found,
            // onComplete stops the Sametime transfer and nothing is accepted.
            xfer = context.getIMXferContainer().getConnection( chatId, Endpoint.SERVER );
            if ( xfer == null )
            {
                onComplete();
                return;
            }
            // The source is attached before accept starts the Sametime data flow.
            xfer.setSource( source );
            fileTransfer.accept( outputStream );
        }
        else
        {
            // Any other decision declines and stops the Sametime transfer. Failures here are only
            // logged.
            try
            {
                fileTransfer.removeFileTransferListener( this );
                fileTransfer.decline();
                fileTransfer.stop();
            }
            catch ( Throwable thr )
            {
                Logger2.log( LogService.LEVEL_DEBUG,( "Tried to stop fileTransfer in onDeviceAccept():  " + thr.getMessage() ) );
            }
        }
    }
    
    /**
     * Also called by onDecision when no connection is found. It does nothing to the transfer if
     * fileTransfer is null.
     */
    public void onComplete()
    {
        if ( Logger2.isLoggingEnabled( LogService.LEVEL_DEBUG ) )
            Logger2.log( LogService.LEVEL_DEBUG, "---------------   STServerSender , onCancel(), Device cancels FT" );
        try
        {
        	if ( fileTransfer != null )
        	{
        		fileTransfer.removeFileTransferListener( this );
        		fileTransfer.stop();
        	}
        }
        catch ( Throwable thr )
        {
            Logger2.log(  LogService.LEVEL_DEBUG,( "Tried to stop fileTransfer in onCancel():  " + thr.getMessage() ) );
        }
    }
    
    public void onAbort() {}
    
}
