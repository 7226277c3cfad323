/*
 * Task bound to a messaging session and a contact id. run takes a status request from the
 * connection config's status factory and sets the contact id as its status text. Both the reply
 * handler and the failure handler take no action.
 */
package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.contacts2.AbstractTask;

final class UnsubscribeTask extends AbstractTask
{
    final MessagingSession owner;
    private final String contactId;

    UnsubscribeTask(MessagingSession owner, String contactId)
    {
        super(owner.getOwner());
        this.owner = owner;
        this.contactId = contactId;
    }

    public void onResponse(StatusReply response)
    {
    }

    @Override
    public void onFailure(int reason, String message)
    {
    }

    @Override
    public void run()
    {
        PresenceUpdate request = owner.getOwner().getSessionConfig().getConnectionConfig().getStatusFactory();
        request.setStatusText(contactId);
    }

    @Override
    public void onResult(Object response)
    {
        // Any reply that is not an StatusReply throws ClassCastException.
        onResponse((StatusReply)response);
    }
}
