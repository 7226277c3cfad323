package net.rim.protocol.auth.ticket;

/**
 * The {@link Token} interface is implemented by instances that represent an
 * authentication token for use by a client. A token is an opaque binary packet.
 */
public interface Token {

    /**
     * Gets the token kind.
     * @return The token kind.
     */
    int getKind();
    
    /**
     * Returns the GUID that the ticket is tagged with.
     * 
     * @return The ticket GUID.
     */
    public String getGuid();
  

    /**
     * Returns the client secret.
     * 
     * @return The secret key.
     */
    public byte[] getSecret();

    /**
     * Returns the time to live value of the ticket in milliseconds.
     * 
     * @return The time to live value of the ticket.
     * @see #getTimestamp()
     */
    public long getTimeToLive();

    /**
     * Returns the timestamp of the ticket indicating its date of issue.
     * 
     * @return The issue timestamp.
     * @see #getTimeToLive()
     */
    public long getTimestamp();

    /**
     * Returns the encoded version of the ticket which is intended for transmit
     * within network commands.
     * 
     * @return an array that represents the encoded version of the protocol
     *         ticket
     */
    public byte[] getEncoded();
}
