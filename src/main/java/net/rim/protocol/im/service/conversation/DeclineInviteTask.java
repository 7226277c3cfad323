/*
 * Request queued through Conversation.dispatch after an invite. It sends a tracked request, built
 * from the connection config's unsubscribe factory and addressed to the invited contact, under the
 * conversation's server id. A failure is reported to the listener as a participant change with
 * code 100, and a reply is cast and passed to an empty handler.
 */
package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.exception.CwaException;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.msp30.SessionConfig;
import net.rim.shared.service.log.LogService;

class DeclineInviteTask extends ConversationRequest
{
    final Conversation conversation;
    private final String contactId;

    DeclineInviteTask(Conversation conversation, String contactId)
    {
        super(conversation.owner, conversation);
        this.conversation = conversation;
        this.contactId = contactId;
    }

    public void onInviteResponse(RegisterResponse2 response)
    {
    }

    @Override
    public void onFailure(int reason, String message)
    {
        try
        {
            // Code 100 with no nickname; listener errors are only logged at debug.
            conversation.owner.getOwner().getServerListener().onParticipantChanged(100, null, conversation.conversationId, contactId, null);
        }
        catch (CwaException ce)
        {
            if (Logger2.isEnabled(LogService.LEVEL_DEBUG))
                conversation.logEvent(LogService.LEVEL_DEBUG, "ContactDeclinedInvite", ce);
        }
    }

    @Override
    public void run()
    {
        ReferRequestSource request = conversation.owner.getOwner().getSessionConfig().getConnectionConfig().getUnsubscribeFactory();
        request.setTo(contactId);
        // mspId is read when the task runs, so a queued task picks up the id set by onRegistered.
        request.setCallId(conversation.mspId);

        conversation.owner.sendTracked(request, this);
    }

    @Override
    public void onResult(Object response)
    {
        onInviteResponse((RegisterResponse2)response);
    }
}
