package net.rim.protocol.im.service;

import net.rim.protocol.im.exception.ServerException;

/**
 * Represents a session handler that creates and handles instances of the common
 * application specific instant messaging callback interface.
 */
public interface IMSessionCallback {

    /**
     * Called when a user has requested from their client device to login to the
     * server.
     * 
     * @param reason -
     *            why this login is occurring
     * @param userId -
     *            the user id to login on behalf of
     * @param encpwd -
     *            the user's encrypted password
     * @param devicePin -
     *            the device's pin
     * @param location -
     *            the location of the device
     * @param imVersion -
     *            the version of the IM client on the device
     * @param imCapabilities -
     *            the capabilities of the IM client on the device
     * @param LocalTimeZone -
     *            the local time zone of the device
     * @throws ServerException the ServerException
     */
    public void onLoginRequest( int reason, String userId, String encpwd,
            String devicePin, String location, String imVersion,
            int imCapabilities, String LocalTimeZone ) throws ServerException;

    /**
     * Called by a user client to logout of the instant messaging system
     * 
     * @param onBehalfId -
     *            the device performing the logout on behalf of the user
     * @throws ServerException the ServerException
     */
    public void onLogout( String onBehalfId ) throws ServerException;

    /**
     * Implement specifically if you need to actually keep alive and not rely on
     * the Blackberry keep alive.
     * @throws ServerException the ServerException
     */
    public void onKeepAlive() throws ServerException;

    /**
     * Called by a user client to add a group to the instant messaging system
     * 
     * @param name -
     *            the name of the group to add to the server
     * @throws ServerException the ServerException
     */
    public void onAddGroupRequest( String name ) throws ServerException;

    /**
     * Called by a user client to remove a group to the instant messaging system
     * 
     * @param name -
     *            the name of the group to remove from the server
     * @param onBehalfId -
     *            the device performing the group removal on behalf of the user
     * @throws ServerException the ServerException
     */
    public void onRemoveGroupRequest( String name, String onBehalfId )
            throws ServerException;

    /**
     * Called by a user client to rename a group to the instant messaging system
     * 
     * @param name -
     *            the new name of the group to rename to the server
     * @param origName -
     *            the name of the original group
     * @param onBehalfId -
     *            the id the device is acting on behalf of
     * @throws ServerException the ServerException
     */
    public void onRenameGroupRequest( String name, String origName,
            String onBehalfId ) throws ServerException;

    /**
     * Called by a user client to add a contact to the instant messaging system
     * 
     * @param onBehalfId -
     *            the device performing the contact addition on behalf of the
     *            user
     * @param group -
     *            the name of the group in which the contact is to be added
     * @param contactId -
     *            the id of the contact to add to the server
     * @param name -
     *            the friendly name
     * @throws ServerException the ServerException
     */
    public void onAddContactRequest( String onBehalfId, String group,
            String contactId, String name ) throws ServerException;

    /**
     * Called by a user client to move a contact to another group in the instant
     * messaging system
     * 
     * @param onBehalfId -
     *            the device performing the contact move on behalf of the user
     * @param id -
     *            the id of the contact to add to the server
     * @param oldGrouopId -
     *            the id of the original group in which the contact is contained
     * @param newGrouopId -
     *            the id of the new group to which the contact is to be moved
     * @param name -
     *            the name of the contact to be moved
     * @throws ServerException the ServerException
     */
    public void onMoveContactRequest( String onBehalfId, String id,
            String oldGrouopId, String newGrouopId, String name )
            throws ServerException;

    /**
     * Called by a user client to auth a user when they request to add this user
     * as a contact
     * 
     * @param id -
     *            the id of the contact to respond to
     * @param accept -
     *            flag to indicate if the user was accepted or denied
     * @param onBehalf -
     *            the device performing the call on behalf of the user
     * @throws ServerException the ServerException
     */
    public void onAcceptContactResponse( String id, boolean accept,
            String onBehalf ) throws ServerException;

    /**
     * Called by a user client to remove a contact to the instant messaging
     * system
     * 
     * @param onBehalfId -
     *            the device performing the contact removal on behalf of the
     *            user
     * @param id -
     *            the id of the contact to remove
     * @param group -
     *            the name of the group in which the contact is contained
     * @throws ServerException the ServerException
     */
    public void onRemoveContactRequest( String onBehalfId, String id,
            String group ) throws ServerException;

    /**
     * Called by a user client to rename a contact in the instant messaging
     * system
     * 
     * @param id -
     *            the id of the contact to rename on the server
     * @param name -
     *            the new name of the contact
     * @throws ServerException the ServerException
     */
    public void onRenameContactRequest( String id,
            String name ) throws ServerException;

    /**
     * Called by a user client to block a contact in the instant messaging
     * system
     * 
     * @param id -
     *            the id of the contact to block on the server
     * @param block -
     *            block true or false
     * @throws ServerException the ServerException
     */
    public void onBlockContactRequest( String id,
            boolean block ) throws ServerException;

    /**
     * Called by Blackberry device to indicate presence status of the user
     * 
     * @param available -
     *            available true or false
     * @param presenceStr -
     *            the presence value to publish to other buddies
     * @param resource -
     *            the presence resource
     * @throws ServerException the ServerException
     */
    public void onSetPresence( boolean available,
            int presenceStr, String resource ) throws ServerException;

    /**
     * Called by Blackberry device to indicate typing status
     * 
     * @param id -
     *            the user id
     * @param typing -
     *            user is typing
     * @param onBehalfId -
     *            the device performing the call on behalf of the user
     * @throws ServerException the ServerException
     */
    public void onTyping( String id, boolean typing, String onBehalfId )
            throws ServerException;

    /**
     * Called by Blackberry device to message other users
     * 
     * @param recipientId -
     *            the id of the user to whom the message is being sent
     * @param originatorId -
     *            the id of the user sending the message
     * @param msg -
     *            the chat message
     * @param onBehalfId -
     *            the device performing the call on behalf of the user
     * @param sessionId -
     *            the session id of the conversation
     * @throws ServerException the ServerException
     */
    public void onMessage( String recipientId, String originatorId, String msg,
            String onBehalfId, String sessionId ) throws ServerException;

    /**
     * Called by server to multi- message other users
     * 
     * @param recipientId -
     *            the id of the user to whom the message is being sent
     * @param originatorId -
     *            the id of the user sending the message
     * @param recipients -
     *            the array of users to whom the server is sending the message
     * @param msg -
     *            the chat message
     * @param sessionId -
     *            the session id of the conversation
     * @throws ServerException the ServerException
     */
    public void onMultiMessage( String recipientId, String originatorId,
            String[] recipients, String msg, String sessionId )
            throws ServerException;

    /**
     * Called to notify receipient on behalf of receipient device to invite a
     * user into a conversation
     * 
     * @param at -
     *            the array of users to be in the multi-way conversation on
     *            behalf of the device
     * @param originatorId -
     *            the id of the user initiating the invitation
     * @param recipientId -
     *            the id of the user to invite
     * @param onBehalfId -
     *            the device performing the call on behalf of the user
     * @param invitaitonStr -
     *            the invitation string
     * @throws ServerException the ServerException
     */
    public void onInviteParticipantRequest( String[] at, String originatorId,
            String recipientId, String onBehalfId,
            String invitaitonStr ) throws ServerException;

    /**
     * Called to send the invitee's response to an invitation to enter a
     * multiparty chat to the server
     * 
     * @param originatorId -
     *            the users invited to the conversation
     * @param sessionId -
     *            the session id for the conversation the user is invited to
     * @param accept -
     *            whether or not the user accepts or rejects the invitation
     * @param invitationStr -
     *            the invitation string to be sent back to the server
     * @throws ServerException the ServerException
     */
    public void onAcceptInvitationResponse( String[] originatorId,
            String sessionId, boolean accept, String invitationStr )
            throws ServerException;

    /**
     * Called by a client to indicate to the server that smoeone has left the
     * conversation
     * 
     * @param originatorId -
     *            the user ids who left the conversation
     * @param sessionId -
     *            the session id who left the conversation
     * @param onBehalfId -
     *            the user id the client is acting on behalf of, if any
     * @throws ServerException the ServerException
     */
    public void onLeaveConversation( String[] originatorId, String sessionId,
            String onBehalfId ) throws ServerException;

    /**
     * Returns the server listener to use to send packets to the client listener
     * 
     * @return - the server listener to use to send packets to the client
     */
    public IMServerListener getServerListener();

    /**
     * Method isLoggedIn.
     * 
     * @return boolean - whether or not this session is logged or not.
     */
    public boolean isLoggedIn();

    /**
     * Method isTimedOut.
     * 
     * @return boolean - whether or not this session is timed out or not.
     */
    public boolean isTimedOut();

    /**
     * Method getLastDeviceAccess.
     * 
     * @return long - the last access time in ms.
     */
    public long getLastDeviceAccess();

    /**
     * Method setLastDeviceAccess.
     * 
     * @param currentTimeMillis - the time in ms of the last device access
     */
    public void setLastDeviceAccess( long currentTimeMillis );

}
