package net.rim.protocol.im.service.conversation;

/**
 * Registers a conversation with the server.
 */
class ConversationRegistration extends ConversationTask
{

    /**
     * Constructs an object that handles the registration of the specified conversation.
     * 
     * @param conversation
     *            The conversation.
     */
    ConversationRegistration( final Conversation conversation )
    {
        super( conversation );

        // The owner field is set after super returns, so run and the callbacks can rely on it.
        owner = conversation;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFailure( final int errorCode, final String errorMsg )
    {
        final String msgText;
        if( errorMsg == null )
        {
            msgText = "Failed to register conversation.";
        }
        else
        {
            msgText = "Failed to register conversation. " + errorMsg;
        }

        reportError( new Exception( msgText ) );

        // A failed registration always closes the owning conversation, whether or not the server
        // sent a message.
        owner.close();
    }

    @Override
    public void run()
    {
        // The request is addressed to the main participant, and this task receives the result or
        // the error.
        final InviteTarget request = owner.owner.getOwner().getSessionConfig().getConnectionConfig().getNotificationFactory();
        request.setTo( owner.mainParticipantId );

        owner.owner.sendAsync( request, this );
    }

    //Javadoc inherited
    @Override
    public void onResult( final Object result )
    {
        // Any result other than a RegisterReply fails here with a ClassCastException.
        handleResponse( (RegisterReply)result );
    }

    public void handleResponse( final RegisterReply response )
    {
        owner.onRegistered( response.getId() );
    }

    final Conversation owner;
}
