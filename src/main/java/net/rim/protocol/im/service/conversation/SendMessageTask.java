/*
 * Request that sends one chat message through Conversation.dispatch. run builds a request from the
 * connection config's error factory with the conversation's server id and the text, and sends it
 * tracked. Failures reach the server listener with the reason and main participant, while
 * successful replies are cast and ignored.
 */
package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.exception.CwaException;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.msp30.ImSession;
import net.rim.shared.service.log.LogService;

class SendMessageTask extends ConversationRequest
{
    private final String messageText;
    final Conversation conversation;

    SendMessageTask(Conversation conversation, String message)
    {
        super(conversation.owner, conversation);
        this.conversation = conversation;
        this.messageText = message;
    }

    public void onResponse(StatusResponse response)
    {
    }

    @Override
    public void onFailure(int reason, String message)
    {
        ImSession session = conversation.owner.getOwner();
        try
        {
            // Passes the task's own reason code, so the listener sees whatever the send layer
            // reported.
            session.getServerListener().onMessageFailed(reason, conversation.conversationId, conversation.mainParticipantId);
        }
        catch (CwaException ce)
        {
            if (Logger2.isEnabled(LogService.LEVEL_DEBUG))
                conversation.logEvent(LogService.LEVEL_DEBUG, "MessageFailedResponse", ce);
        }
    }

    @Override
    public void run()
    {
        MessageRequest2 request = conversation.owner.getOwner().getSessionConfig().getConnectionConfig().getErrorFactory();
        // Read at run time, after queued tasks are flushed by onRegistered or a sync.
        request.setConversationId(conversation.getMspId());
        request.setMessage(messageText);

        conversation.owner.sendTracked(request, this);
    }

    @Override
    public void onResult(Object response)
    {
        onResponse((StatusResponse)response);
    }
}
