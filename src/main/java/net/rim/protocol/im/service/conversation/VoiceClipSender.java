/*
 * Collects an incoming voice clip stream into an in-memory buffer, then offers it to the device as
 * a file transfer. run attaches this object as listener, attaches a buffer sink to the stream and
 * starts reading. When the stream completes, onComplete finds the conversation by call id and
 * invites the device to a GSM audio transfer sized to the buffered bytes. The transfer's
 * VoiceClipListener later reads the same buffer, so the invite is sent only after buffering has
 * finished.
 */
package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.msp30.ImSession;
import net.rim.protocol.im.service.msp30.SessionConfig;
import net.rim.protocol.im.service.logging.MspLogger;
import net.rim.protocol.im.transfer.Connection2;
import net.rim.protocol.im.transfer.FileTransferItem;
import net.rim.utility.buffer.ExpandableBuffer;
import net.rim.utility.buffer2.Source2;
import net.rim.utility.buffer2.Stage;
import net.rim.utility.buffer2.TransferFactory;
import net.rim.utility.buffer2.TransferListenerAdapter;
import net.rim.shared.service.log.LogService;

/**
 * Buffers a voice clip and sends it as a GSM file transfer.
 */
class VoiceClipSender extends TransferListenerAdapter 
{

    final MessagingSession owner;
    final ExpandableBuffer buffer;
    private final String callId;
    private final String fromUser;
    private final Source2 stream;
    
    
    public VoiceClipSender(final MessagingSession owner, final String callId, final String fromUser, 
                                                                   final Source2 stream)
    {
        this.owner = owner;
        this.callId = callId;
        this.fromUser = fromUser;
        this.stream = stream;
        this.buffer = new ExpandableBuffer();
    }
    
    
    public void run()
    {       
        // With a null stream there is nothing to buffer, so no transfer is ever offered.
        if(stream == null)
        {
            return;
        }

        // The listener and the sink are attached before reading resumes, so the bytes read have a
        // destination and completion reaches onComplete.
        stream.addListener(this);
        final Stage sink = TransferFactory.createSink(buffer, SessionConfig.getBufferSize());
        stream.setSink(sink);
        stream.resumeRead();
    }
    
    
    
    public void onComplete()
    {
        final Conversation conversation = owner.getConversations().findByMspId(callId);
        // A clip for an unknown call id is dropped; it is logged only when debug logging is
        // enabled.
        if(conversation == null)
        {   
            if(MspLogger.isEnabled(LogService.LEVEL_DEBUG))
            {
                MspLogger.logConcatenated(LogService.LEVEL_DEBUG, "VoiceClipMessage", 
                                          "Recieved message from server for non-existing conversation.",
                                          " CallId=", callId, " From=", fromUser);        
            }   
            return; 
        }
        final String mspId = conversation.getConversationId();
        
        // Each clip takes the next value of the session's shared counter as its transfer id.
        final int transferId = owner.sequence.getAndIncrement();
        final FileTransferItem item = new FileTransferItem();
        
        item.setContentType("audio/x-gsm");
        // The length is the number of bytes buffered up to completion.
        item.setContentLength(buffer.size());
        item.setMessageType(2);
        item.setURI("VoiceClip.gsm");
        
        final ImSession session = owner.getOwner();

        final VoiceClipListener listener = new VoiceClipListener(this);
        final Connection2 transfer = new Connection2(session.getDeviceIdentificationString(), 
                                                     listener,
                                                     session.getServerListener(), 
                                                     session.getIMXferContainer());
        // The invite carries the sender and the conversation id. The clip bytes are sent only
        // after the listener sees an ACCEPT decision.
        transfer.invite(fromUser, mspId, Integer.valueOf(transferId), item);
    } 
    
    
    public void onError(final Throwable cause)
    {
        if(MspLogger.isEnabled(LogService.LEVEL_ALL))
        {
            MspLogger.log(LogService.LEVEL_ALL, "MessagingService", "Failed to voice clip");
            MspLogger.log(LogService.LEVEL_ALL, cause);
        }    
    } 
}
