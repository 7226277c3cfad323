/*
 * Turns an incoming file offer into a transfer connection. It finds the conversation the offering
 * partner belongs to and builds a request id from it. It then connects a Connection2 that wraps a
 * FileSender, describing the file with a FileTransferItem that holds its size and name. If no
 * conversation can be found, the offer is logged at the finest level and dropped without an
 * answer.
 */
package net.rim.protocol.im.service.sametime.listeners;

import com.lotus.sametime.filetransfer.FileTransferEvent;
import com.lotus.sametime.filetransfer.FileTransferServiceListener;

import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.sametime.FileSender;
import net.rim.protocol.im.service.sametime.SametimeImSession;
import net.rim.protocol.im.service.sametime.SametimeService;
import net.rim.protocol.im.transfer.Connection2;
import net.rim.protocol.im.transfer.FileTransferItem;
import net.rim.shared.service.log.LogService;

/**
 * When implemented, the class receives notification of incoming (File Transfer) file offers.
 */
public class FileTransferListener2 implements FileTransferServiceListener
{

    protected SametimeImSession session;

    /**
     * Creates the file transfer listener.
     */
    public FileTransferListener2( SametimeImSession session )
    {
        this.session = session;
    }

    /**
     * Called if another user wishes to send the user a file.
     */
    public void FileTransferInitiated( FileTransferEvent event )
    {
        String toId = event.getFileTransfer().getPartner().getId().getId();
        String chatId = null;

        // Tries the chat cache lookup up to 10 times back to back with no pause between tries,
        // stopping at the first non-null id.
        for( int counter = 0; ( chatId == null ) && ( counter < 10 ); counter++ )
        {
            chatId = findConversationId( toId );
        }
        if( chatId == null )
        {
            // Fallback when the chat cache finds no chat: the session's resolveConvId is asked for
            // the partner's id instead.
            chatId = session.resolveConvId( toId );
            if( chatId == null )
            {
                // //Log
                if( Logger2.isLoggingEnabled( LogService.LEVEL_ALL ) )
                {
                    Logger2.log( LogService.LEVEL_ALL, "FileTransferInitiated() , cannot find conversation Id " );
                }
                return;
            }
        }

        // The request id is the conversation id, an underscore and the session's next request id;
        // for example chat id "c1" with next id 7 gives "c1_7".
        String requestId = chatId + "_" + session.nextRequestId();
        // Set up the desired transfer mapping.
        FileSender t2 = new FileSender( event, requestId, session );
        Connection2 c = new Connection2( session.getDeviceIdentificationString(), t2, session.getServerListener(), session.getIMXferContainer() );
        FileTransferItem file = new FileTransferItem();
        file.setContentLength( event.getFileTransfer().getFileSize() );
        file.setURI( event.getFileTransfer().getFileName() );
        file.setMessageType( 1 );
        // The partner id, conversation id and request id are all handed to connect together with
        // the file description built above.
        c.connect( toId, chatId, requestId, file );

    }

    /**
     * find converstion id
     */
    private String findConversationId( String toId )
    {
        // Looks for a cached chat whose participants are the session's login id and the partner,
        // and returns that chat's user id as the conversation id, or null when none matches.
        net.rim.protocol.im.service.sametime.BuddyListAccess chat = SametimeService.getInstance().getChatCache().findChatByParticipants( session.getLoginId(),
                toId );
        if( chat != null )
        {
            return chat.getUserId();
        }
        return null;
    }

}
