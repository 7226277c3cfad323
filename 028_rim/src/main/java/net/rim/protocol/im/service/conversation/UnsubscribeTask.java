package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.contacts2.AbstractTask;

/**
 * Builds a presence update carrying the contact id as status text. The reply and failure callbacks
 * do nothing.
 */
final class UnsubscribeTask extends AbstractTask
{
    final MessageManager owner;
    private final String contactId;

    UnsubscribeTask(MessageManager owner, String contactId)
    {
        super(owner.getSession());
        this.owner = owner;
        this.contactId = contactId;
    }

    public void onResponse(EndConversationResponse response)
    {
    }

    @Override
    public void onFailure(int reason, String message)
    {
    }

    @Override
    public void run()
    {
        PresenceUpdate request = owner.getSession().getSessionConfig().getConnectionConfig().createPresenceUpdate();
        request.setStatusText(contactId);
    }

    @Override
    public void onResult(Object response)
    {
        // Any reply that is not an EndConversationResponse throws ClassCastException.
        onResponse((EndConversationResponse)response);
    }
}
