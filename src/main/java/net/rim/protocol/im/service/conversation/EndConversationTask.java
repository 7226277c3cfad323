/*
 * Sends an end request for a conversation: a status request from the connection config carries the
 * server id as its status text, and replies and failures are ignored.
 */
package net.rim.protocol.im.service.conversation;

class EndConversationTask extends ConversationTask
{
    final Conversation conversation;

    EndConversationTask(Conversation conversation)
    {
        super(conversation);
        this.conversation = conversation;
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
        PresenceUpdate request = conversation.owner.getOwner().getSessionConfig().getConnectionConfig().getStatusFactory();
        request.setStatusText(conversation.mspId);

        // Uses sendAsync, unlike the tracked sends of the other conversation requests.
        conversation.owner.sendAsync(request, this);
    }

    @Override
    public void onResult(Object response)
    {
        onResponse((StatusReply)response);
    }
}
