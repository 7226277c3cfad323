package net.rim.protocol.auth.ticket;

/**
 * The {@link TokenIssuer} interface is implemented by a class whose instances
 * can issue client authentication tickets or tokens.
 */
public interface TokenIssuer {
    /**
     * Issues an authentication token for use with the specified client.
     * 
     * @param clientId
     *            The client identifier.
     * @param kind
     *            The token kind.
     * @return The issued token.
     * @throws TokenException
     *            Thrown for generic authentication ticket errors.
     */
    public Token issueToken(String clientId, int kind) throws TokenException;
}
