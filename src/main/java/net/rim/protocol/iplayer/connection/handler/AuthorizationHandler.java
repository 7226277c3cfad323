/*
 * Callback run when a connection starts; authorizeUser returns normally to allow it and throws
 * SecurityException to refuse.
 */
package net.rim.protocol.iplayer.connection.handler;

public interface AuthorizationHandler {

    /**
     * Authorizes the user to proceed on the initiation of a connection.
     * Implementers should throw a SecurityException to signal that
     * the user is not authorized.
     *
     * @throws SecurityException in the event that the user should not proceed
     */
    void authorizeUser() throws SecurityException;
}
