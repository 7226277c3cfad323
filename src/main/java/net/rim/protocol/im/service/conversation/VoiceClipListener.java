/*
 * Transfer callback that feeds a buffered voice clip into the connection once the receiver accepts
 * it. onEvent stores the connection, and a later onDecision hands that connection a source over
 * the sender's buffer. Abort and completion need no action.
 */
package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.transfer.ContentDecision;
import net.rim.protocol.im.transfer.Connection2;
import net.rim.protocol.im.transfer.TransferCallback;
import net.rim.utility.buffer2.Source2;
import net.rim.utility.buffer2.TransferFactory;

/**
 * Transfer callback.
 */
class VoiceClipListener implements TransferCallback 
{
    
    final VoiceClipSender sender;
    private Connection2 encoder;
    
    
    VoiceClipListener(final VoiceClipSender sender)
    {
        this.sender = sender;
    }
    
    
    
    public void onEvent(final Connection2 connection)
    {
        this.encoder = connection;
    }

    
    
    public void onDecision(final ContentDecision decision)
    {
        // A decision other than ACCEPT sends nothing. So does a decision that arrives before
        // onEvent has supplied a connection.
        if(decision != ContentDecision.ACCEPT)
        {
            return;
        }
        else
        if(encoder == null)
        {
            return;
        }
        final Source2 source = TransferFactory.toSourceAdapter(sender.buffer.toBlock(false));
        encoder.setSource(source);
    }

    
    
    public void onAbort()
    {
    }

    
    public void onComplete()
    {
    }
}
