package net.rim.protocol.im.service;

/**
 * Specialized chat interface for when the IM service provider supports
 * n-way chat.
 * 
 */

public interface NWayChat extends Chat {

    /**
     * Called to allow a client to invite another client to an existing chat.
     * 
     * @param ourId -
     *            the id of our client user
     * @param inviteText -
     *            the text to present to the invited user
     * @param ids -
     *            the list of user ids in the chat to invite
     */
    public void invite( String ourId, String inviteText, String[] ids );

    /**
     * Called to allow clients to accept or reject an invitation.
     * 
     * @param includeOurselves -
     *            a boolean indication of whether this
     *            client's invitation response should
     *            be sent to all invitees every invitee 
     *            should be sent their own response
     * @param reason -
     *            the reason for rejection
     */
    public void acceptInvitation( boolean includeOurselves, 
            String reason );

}
