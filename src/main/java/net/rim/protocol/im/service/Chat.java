package net.rim.protocol.im.service;

/**
 * Represents a chat that the user can participate in.
 */
public interface Chat {

    /**
     * Called to allow a client to leave the chat in progress
     * 
     * @param name -
     *            the contact leaving the chat in progress
     */
    public void leave( String name );

    /**
     * Gets the unique id for the chat in progress
     * 
     * @return - the unique id for the chat in progress
     */
    public String getChatId();

    /**
     * Gets the display name for the chat in progress
     * 
     * @return - the display name for the chat in progress
     */
    public String getChatName();

    /**
     * Called to allow clients to send a message to the multiple participants of
     * the chat
     * 
     * @param msg -
     *            the message to send
     */
    public void sendMessage( String msg );

    /**
     * Called to send a user is typing notification to all members of the chat
     * 
     * @param isTyping -
     *            a flag indicating if the user is typing
     */
    public void sendTyping( boolean isTyping );

    /**
     * Closes the chat and clears the instance. Releases any server side
     * resources that are in use for the chat.
     */
    public void cleanup();

}
