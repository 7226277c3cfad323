package net.rim.protocol.im.service;

import java.io.IOException;

import net.rim.device.apps.internal.qm.proxy.GroupBase;
import net.rim.device.apps.internal.qm.proxy.IMPacket;
import net.rim.protocol.im.exception.ServerException;
import net.rim.protocol.im.thread.IMPacketProcessor;

/**
 * Listener to send responses/requests back to the device
 */
public abstract class IMServerListener {

    /**
     * Every packet is sent through this processor. The constructor does not check it, so a null
     * processor fails with a NullPointerException on the first send.
     */
    protected IMPacketProcessor processor = null;
    /**
     * Used as the address of every packet this listener creates. One listener instance serves
     * exactly one device.
     */
    protected String devicePin;
    /**
     * Copied onto every packet before it is built, so replies go back over the same gateway
     * connection the device used.
     */
    protected String lowerLayerId;

    /**
     * Creates a listener based on the client's pin and the processor responsible
     * for the communication.
     * 
     * @param lowerLayerId - the id of the device's gateway connection
     * @param devicePin - the pin of the device we are communicating with
     * @param processor - the packet processor used to send packets to the device
     */
    public IMServerListener( String lowerLayerId, String devicePin, IMPacketProcessor processor ) {
        // Fields are only assigned here and never reassigned, so a listener stays bound to one
        // device and connection for its lifetime.
        this.processor = processor;
        this.devicePin = devicePin;
        this.lowerLayerId = lowerLayerId;
    }

    /**
     * Sends an accept contact request to the device.
     * 
     * @param id - the id of the contact
     * @param name - the name of the contact
     * @throws ServerException the ServerException
     */
    public void onAcceptContactRequest( String id, String name )
            throws ServerException {

        // create the packet
        IMPacket serverContactPacket = IMPacket.create( devicePin );
        // The lower layer id is set before the packet body is built. All other methods here follow
        // the same order: create, set the id, build, then send.
        serverContactPacket.setLowerLayerId( lowerLayerId );

        // build the packet
        serverContactPacket.onAcceptContactRequest( id, name );

        // Only the send is guarded. Anything thrown by IMPacket.create or by the build call
        // propagates to the caller unchanged.
        try {

            /* send the response packet */
            processor.sendMessage( serverContactPacket );

        } catch ( IOException e ) {
            // The IOException is rethrown as a ServerException carrying only its message text, not
            // the original exception.
            throw new ServerException( e.getMessage() );
        }
    }

    /**
     * Creates a server response for brokered server notification
     * 
     * @param e -
     *            the exception is any
     * @param onBehalfId -
     *            the on behalf of user id
     * @param name -
     *            the name of the contact
     * @param contactId -
     *            the id of the contact
     * @param group -
     *            the group of the contact
     * @param subscription -
     *            the group for the auth request
     * @param promptText -
     *            the prompt text for the auth request
     * @param inviteText -
     *            the invite text
     * @throws ServerException the ServerException
     */
    public void onAddContactResponse( int e, String onBehalfId, String name,
            String contactId, String group, String subscription,
            String promptText, String inviteText ) throws ServerException {

        // create the packet
        IMPacket serverAuthPacket = IMPacket.create( devicePin );
        // The packet must carry the same lower layer id as the device's connection. Otherwise the
        // processor has nothing tying the response to that connection.
        serverAuthPacket.setLowerLayerId( lowerLayerId );
        // build the packet
        serverAuthPacket.onAddContactResponse( e, onBehalfId, name, contactId,
                group, subscription, promptText, inviteText );
        // The result code e and the texts are already inside the packet. A failed send just means
        // the device never sees the add contact result.
        try {
            processor.sendMessage( serverAuthPacket );
        } catch ( IOException ex ) {
            throw new ServerException( ex.getMessage() );
        }

    }

    /**
     * Creates a server request response for group addition.
     * 
     * @param e - the exception if any
     * @param onBehalfId - the on behalf of id
     * @param groupName - the name of the group
     * @param origGroupId - the original group id
     * @param name - the name
     * @throws ServerException the ServerException
     */
    public void onAddGroupResponse( int e, String onBehalfId,
            String groupName, String origGroupId, String name )
            throws ServerException {

        // create the packet
        IMPacket serverGroupPacket = IMPacket.create( devicePin );
        // Same create, set id and build sequence as the other responses. The original group id
        // lets the device match this reply to its own request.
        serverGroupPacket.setLowerLayerId( lowerLayerId );

        // build the packet
        serverGroupPacket.onAddGroupResponse( e, onBehalfId, groupName,
                origGroupId, name );

        // Send failures surface to the caller as ServerException. The device is not informed
        // through any other path here.
        try {

            /* send the response packet */
            processor.sendMessage( serverGroupPacket );

        } catch ( IOException ex ) {
            throw new ServerException( ex.getMessage() );
        }

    }

    /**
     * Creates a server response for blocking server notification
     * 
     * @param e -
     *            the exception if any
     * @param onBehalfId -
     *            the on behalf of id
     * @param contactId -
     *            the id of the contact
     * @param group -
     *            the group of the contact
     * @param block -
     *            whether to block or unblock the contact
     * @throws ServerException the ServerException
     */
    public void onBlockContactResponse( int e, String onBehalfId,
            String contactId, String group, boolean block )
            throws ServerException {

        // create the packet
        IMPacket serverContactPacket = IMPacket.create( devicePin );
        // The block flag travels inside the packet. True and false produce the same packet type
        // with different content.
        serverContactPacket.setLowerLayerId( lowerLayerId );
        // build the packet
        serverContactPacket.onBlockContactResponse( e, onBehalfId, contactId,
                group, block );
        // Only I/O failures from sending are converted. A failure while building the packet
        // escapes as whatever the packet code throws.
        try {
            processor.sendMessage( serverContactPacket );
        } catch ( IOException ex ) {
            throw new ServerException( ex.getMessage() );
        }

    }

    /**
     * Creates a server request response for contacts.
     * 
     * @param onBehalfId -
     *            the on behalf of id
     * @param contacts -
     *            the list of contacts
     * @throws ServerException the ServerException
     */
    public void onContactListUpdate( String onBehalfId, GroupBase[] contacts )
            throws ServerException {

        // create the packet
        IMPacket serverContactPacket = IMPacket.create( devicePin );
        // The whole group array goes into one packet. A large contact list is therefore delivered
        // in a single send.
        serverContactPacket.setLowerLayerId( lowerLayerId );

        // build the contact list
        serverContactPacket.onContactListUpdate( onBehalfId, contacts );

        // An empty or null groups array is passed straight to the packet builder. Nothing in this
        // method filters it.
        try {

            /* send the response packet */
            processor.sendMessage( serverContactPacket );

        } catch ( IOException ex ) {
            throw new ServerException( ex.getMessage() );
        }

    }

    /**
     * Creates a multiparty invite to the device
     * 
     * @param onBehalfId -
     *            the on behalf of id
     * @param chatId -
     *            the id of the chat
     * @param timeout -
     *            the timeout for the invitation
     * @param name -
     *            the name of the conversation
     * @param text -
     *            the text of the invitation
     * @throws ServerException the ServerException
     */
    public void onInviteParticipantRequestBroadcast( String onBehalfId,
            String chatId, String timeout, String name, String text )
            throws ServerException {

        // create the packet
        IMPacket serverChatPacket = IMPacket.create( devicePin );
        // The chat id identifies the conversation on the device, and the timeout is passed through
        // as a string without parsing.
        serverChatPacket.setLowerLayerId( lowerLayerId );

        // build the chat
        serverChatPacket.onInviteParticipantRequestBroadcast( onBehalfId,
                chatId, timeout, name, text );

        // This broadcast is sent only to this listener's device. Other participants are reached
        // through their own listeners.
        try {

            processor.sendMessage( serverChatPacket );

        } catch ( IOException ex ) {
            throw new ServerException( ex.getMessage() );
        }

    }

    /**
     * Invite client response
     * 
     * @param e -
     *            the exception if any
     * @param onBehalfId -
     *            the on behalf of id
     * @param chatId -
     *            the chat id
     * @param chatTitle -
     *            the chat title
     * @param inviteText -
     *            the invite text
     * @throws ServerException the ServerException
     */
    public void onInviteParticipantResponse( int e, String onBehalfId,
            String chatId, String chatTitle, String inviteText )
            throws ServerException {

        // create the packet
        IMPacket serverChatPacket = IMPacket.create( devicePin );
        // The chat id and title are copied into the packet as given. They are not validated here.
        serverChatPacket.setLowerLayerId( lowerLayerId );
        // build the packet
        serverChatPacket.onInviteParticipantResponse( e, onBehalfId, chatId,
                chatTitle, inviteText );
        // The same IOException-to-ServerException conversion applies as for every other response
        // in this class.
        try {
            processor.sendMessage( serverChatPacket );
        } catch ( IOException ex ) {
            throw new ServerException( ex.getMessage() );
        }

    }

    /**
     * Creates a server response for the login packet. Failures are ignored.
     * 
     * @param e -
     *            the exception if any
     * @param onBehalfId -
     *            the on behalf of id
     * @param imVersion -
     *            the IM version
     * @param filterDescriptions -
     *            the filter descriptions
     * @throws ServerException the ServerException
     */
    public void onLoginResponse( int e, String onBehalfId, String imVersion,
            String filterDescriptions ) throws ServerException {

        // Unlike the other methods, creating and building the packet are inside the try. Any
        // Exception from any step is dropped, so no Exception from the login response reaches the
        // caller.
        try {

            // create the packet
            IMPacket serverLoginPacket = IMPacket.create( devicePin );
            serverLoginPacket.setLowerLayerId( lowerLayerId );

            // build the response
            serverLoginPacket.onLoginResponse( e, onBehalfId, imVersion,
                    filterDescriptions );
            // send the response packet
            processor.sendMessage( serverLoginPacket );

        } catch ( Exception ex ) {
            // The caller gets no signal that the login response was not delivered.
            return;
        }

    }

    /**
     * Creates a server response for remove contacts.
     * 
     * @param e -
     *            the exception if any
     * @param onBehalfId -
     *            the on behalf of id
     * @param contact -
     *            the contact id
     * @param group -
     *            the group of the contact
     * @param type -
     *            the type
     * @param resource -
     *            the resource of the contact
     * @throws ServerException the ServerException
     */
    public void onRemoveContactResponse( int e, String onBehalfId,
            String contact, String group, String type, String resource )
            throws ServerException {

        // create the packet
        IMPacket serverContactPacket = IMPacket.create( devicePin );
        // The resource identifies the contact's specific endpoint. It is passed through unchanged.
        serverContactPacket.setLowerLayerId( lowerLayerId );
        // build the packet
        serverContactPacket.onRemoveContactResponse( e, onBehalfId, contact,
                group, type, resource );
        // The removal already happened before this call. A failed send leaves the device's view
        // out of step with the server.
        try {
            processor.sendMessage( serverContactPacket );
        } catch ( IOException ex ) {
            throw new ServerException( ex.getMessage() );
        }

    }

    /**
     * Creates a server response for removing a group.
     * 
     * @param e -
     *            the exception if any
     * @param onBehalfId -
     *            the on behalf of id
     * @param name -
     *            the name of the group
     * @param groupId -
     *            the id of the group
     * @param type -
     *            the type of the group
     * @throws ServerException the ServerException
     */
    public void onRemoveGroupResponse( int e, String onBehalfId, String name,
            String groupId, String type ) throws ServerException {

        // create the packet
        IMPacket serverGroupPacket = IMPacket.create( devicePin );
        // Group id and type are passed along with the name, so the device can identify the group
        // even if names repeat.
        serverGroupPacket.setLowerLayerId( lowerLayerId );
        // build the packet
        serverGroupPacket.onRemoveGroupResponse( e, onBehalfId, name, groupId,
                type );
        // The ServerException keeps only the message of the underlying IOException.
        try {
            processor.sendMessage( serverGroupPacket );
        } catch ( IOException ex ) {
            throw new ServerException( ex.getMessage() );
        }
    }

    /**
     * Creates a server response for renaming server notification
     * 
     * @param e -
     *            the exception if any
     * @param onBehalfId -
     *            the on behalf of id
     * @param name -
     *            the new name contact name
     * @param origName -
     *            the old contact name
     * @throws ServerException the ServerException
     */
    public void onRenameContactResponse( int e, String onBehalfId,
            String name, String origName ) throws ServerException {

        // create the packet
        IMPacket serverContactPacket = IMPacket.create( devicePin );
        // Both old and new names go into the packet, so the device can locate the entry under its
        // previous name.
        serverContactPacket.setLowerLayerId( lowerLayerId );

        // build the packet
        serverContactPacket.onRenameContactResponse( e, onBehalfId, name,
                origName );

        // A send failure leaves the device still showing the old name.
        try {
            processor.sendMessage( serverContactPacket );
        } catch ( IOException ex ) {
            throw new ServerException( ex.getMessage() );
        }
    }

    /**
     * Creates a server response for renaming groups.
     * 
     * @param e -
     *            the exception if any
     * @param onBehalfId -
     *            the on behalf of id
     * @param newGroupName -
     *            the new group name
     * @param origGroupName -
     *            the original group name
     * @param groupId -
     *            the group id
     * @param type -
     *            the group type
     * @throws ServerException the ServerException
     */
    public void onRenameGroupResponse( int e, String onBehalfId,
            String newGroupName, String origGroupName, String groupId,
            String type ) throws ServerException {

        // create the packet
        IMPacket serverGroupPacket = IMPacket.create( devicePin );
        // Carries the original name, the new name and the group id, so the device can match the
        // group either way.
        serverGroupPacket.setLowerLayerId( lowerLayerId );

        // build the packet
        serverGroupPacket.onRenameGroupResponse( e, onBehalfId, newGroupName,
                origGroupName, groupId, type );

        // Send errors are rethrown as ServerException with the I/O message only.
        try {
            processor.sendMessage( serverGroupPacket );
        } catch ( IOException ex ) {
            throw new ServerException( ex.getMessage() );
        }
    }

    /**
     * Notifies device of the server logout
     * 
     * @param reason - the exception if any
     * @param onBehalfId - the on behalf id
     * @throws ServerException the ServerException
     */
    public void onServerLogout( int reason, String onBehalfId )
            throws ServerException {

        // create the packet
        IMPacket serverLogoutPacket = IMPacket.create( devicePin );
        // IMService uses this with reason 303 when it forces sessions off, right after calling
        // onLogout on the session.
        serverLogoutPacket.setLowerLayerId( lowerLayerId );
        // build the packet
        serverLogoutPacket.onServerLogout( reason, onBehalfId );
        // IMService callers ignore the ServerException thrown here. The forced logout goes ahead
        // whether or not the device was told.
        try {
            processor.sendMessage( serverLogoutPacket );

        } catch ( IOException e ) {
            throw new ServerException( e.getMessage() );
        }
    }

    /**
     * Received a message packet from the server.
     * 
     * @param sender - the sender of the message.
     * @param recipient - the intended recipient.
     * @param message - the text of the message.
     * @param onBehalfId - if sent on behalf of a user/device, the originator.
     * @param convId - the converstaion id
     * @throws ServerException the ServerException
     */
    public void onServerMessage( String sender, String recipient,
            String message, String onBehalfId, String convId )
            throws ServerException {

        // create the packet
        IMPacket serverMessagePacket = IMPacket.create( devicePin );
        // The onBehalfId and conversation id are copied as given. A null value is handed to the
        // packet builder unchanged.
        serverMessagePacket.setLowerLayerId( lowerLayerId );
        // build the packet
        serverMessagePacket.onServerMessage( sender, recipient, message,
                onBehalfId, convId );

        // A single message produces exactly one packet and one send to this device.
        try {

            processor.sendMessage( serverMessagePacket );

        } catch ( IOException e ) {
            throw new ServerException( e.getMessage() );
        }
    }

    /**
     * Received a message packet from the server.
     * 
     * @param sender - the sender of the message.
     * @param onBehalfId - if sent on behalf of a user/device, the originator.
     * @param recipients - the intended recipients.
     * @param message - the text of the message.
     * @param convId - the converstaion id
     * @throws ServerException the ServerException
     */
    public void onServerMultiMessage( String sender, String onBehalfId,
            String[] recipients, String message, String convId )
            throws ServerException {
        // create the packet
        IMPacket serverMessagePacket = IMPacket.create( devicePin );
        // The recipients array goes into a single packet rather than one packet per recipient.
        serverMessagePacket.setLowerLayerId( lowerLayerId );
        // build the packet
        serverMessagePacket.onServerMultiMessage( sender, onBehalfId,
                recipients, message, convId );

        // Either the whole multi-recipient message is sent or a ServerException is thrown. There
        // is no per-recipient result.
        try {

            processor.sendMessage( serverMessagePacket );

        } catch ( IOException e ) {
            throw new ServerException( e.getMessage() );
        }
    }

    /**
     * Received a typing packet from the server.
     * 
     * @param sender - the sender of the message.
     * @param typingStatus - the typing status value.
     * @param onBehalfId - if sent on behalf of a user/device, the originator.
     * @throws ServerException the ServerException
     */
    public void onServerTyping( String sender, boolean typingStatus,
            String onBehalfId ) throws ServerException {
        // create the packet
        IMPacket serverMessagePacket = IMPacket.create( devicePin );
        // The typing flag is sent as is, so start and stop notifications use this same path.
        serverMessagePacket.setLowerLayerId( lowerLayerId );
        // build the packet
        serverMessagePacket.onServerTyping( sender, typingStatus, onBehalfId );

        // Typing notices get no retry. A failed send simply throws.
        try {
            processor.sendMessage( serverMessagePacket );
        } catch ( IOException e ) {
            throw new ServerException( e.getMessage() );
        }
    }

    /**
     * Creates a server response for move contacts.
     * 
     * @param e -
     *            the exception if any
     * @param onBehalfId -
     *            the on behalf of id
     * @param name -
     *            the name of the contact
     * @param contact -
     *            the contact id
     * @param group -
     *            the group of the contact
     * @param type -
     *            the type of the contact
     * @param resource -
     *            the resource of the contact
     * @param presenceResource -
     *            the presence resource
     * @throws ServerException the ServerException
     */
    public void onMoveContactResponse( int e, String onBehalfId, String name,
            String contact, String group, String type, String resource,
            String presenceResource ) throws ServerException {

        // create the packet
        IMPacket serverContactPacket = IMPacket.create( devicePin );
        // Name, group, type and both resources describe the contact after the move. The device
        // replaces its entry from these values.
        serverContactPacket.setLowerLayerId( lowerLayerId );

        // build the packet
        serverContactPacket.onMoveContactResponse( e, onBehalfId, name,
                contact, group, type, resource, presenceResource );

        // Send failures become ServerException with the I/O message only.
        try {
            processor.sendMessage( serverContactPacket );
        } catch ( IOException ex ) {
            throw new ServerException( ex.getMessage() );
        }

    }

    /**
     * Creates a update presence response for contacts.
     * 
     * @param onBehalfId -
     *            the on behalf of id
     * @param type -
     *            the type of presence update
     * @param isAvailable -
     *            the availability of the user
     * @param text -
     *            the online text
     * @param resource -
     *            the resource of the contact
     * @throws ServerException the ServerException
     */
    public void onUpdatePresence( String onBehalfId, boolean type,
            boolean isAvailable, int text, String resource )
            throws ServerException {

        // create the packet
        IMPacket serverPresencePacket = IMPacket.create( devicePin );
        // The presence value is an int and is passed to the packet unchanged. This class gives no
        // meaning to its values.
        serverPresencePacket.setLowerLayerId( lowerLayerId );

        // build the presence
        serverPresencePacket.onUpdatePresence( onBehalfId, type,
                isAvailable, text, resource );

        // Every presence change produces its own packet and send. Nothing is coalesced here.
        try {
            processor.sendMessage( serverPresencePacket );
        } catch ( IOException ex ) {
            throw new ServerException( ex.getMessage() );
        }

    }

    /**
     * Creates and sends the multiparty leave client broadcast packet
     * 
     * @param onBehalfId -
     *            the on behalf of id
     * @param chatId -
     *            the chat id
     * @throws ServerException the ServerException
     */
    public void onLeaveConversationBroadcast( String onBehalfId, String chatId )
            throws ServerException {

        // create the packet
        IMPacket serverChatPacket = IMPacket.create( devicePin );
        // Only the chat id and onBehalfId are sent. The device identifies which chat ended from
        // the chat id.
        serverChatPacket.setLowerLayerId( lowerLayerId );

        // build the chat
        serverChatPacket.onLeaveConversationBroadcast( onBehalfId, chatId );

        // A failed send leaves the device still believing it is in the chat.
        try {

            processor.sendMessage( serverChatPacket );

        } catch ( IOException e ) {
            throw new ServerException( e.getMessage() );
        }
    }

    /**
     * Sends the response to a client having accepted an invitation
     * 
     * @param recipients - the list of recipients of the invitation.
     * @param wrappedData - the data to be included
     * @param onBehalfId - the user for whom another is acting
     * @param name - the name of the chat
     * @param inviteStr - the text of the invitation
     * @param groupId - the group id to invite to the chat
     * @throws ServerException the ServerException
     */
    public void onAcceptInvitationRequest( String[] recipients,
            String[] wrappedData, String onBehalfId, String name,
            String inviteStr, String groupId ) throws ServerException {

        // create the packet
        IMPacket serverChatPacket = IMPacket.create( devicePin );
        // The recipients and wrappedData arrays are passed through together. Their pairing is left
        // to the packet builder.
        serverChatPacket.setLowerLayerId( lowerLayerId );

        // build the chat
        serverChatPacket.onAcceptInvitationRequest( recipients, wrappedData,
                onBehalfId, name, inviteStr, groupId );

        // Send failures are rethrown as ServerException.
        try {

            // send the response packet
            processor.sendMessage( serverChatPacket );

        } catch ( IOException e ) {
            throw new ServerException( e.getMessage() );
        }
    }

    /**
     * Creates the server keep alive packet and sends it to the device
     * 
     * @throws ServerException the ServerException
     */
    public void onServerKeepAlive() throws ServerException {

        // create the packet
        IMPacket serverKeepAlive = IMPacket.create( devicePin );
        // Keep-alive packets carry no body beyond what onServerKeepAlive builds. The lower layer
        // id is still required for routing.
        serverKeepAlive.setLowerLayerId( lowerLayerId );

        // build the packet
        serverKeepAlive.onServerKeepAlive();

        // A failed keep-alive reaches the caller as a ServerException.
        try {

            // send the response packet
            processor.sendMessage( serverKeepAlive );

        } catch ( IOException e ) {
            throw new ServerException( e.getMessage() );
        }
    }
}
