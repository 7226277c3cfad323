package net.rim.protocol.auth.message;

import net.rim.protocol.keynego.auth.AuthToken;

/**
 * Common interface for all auth responses.
 * 
 */
public interface Response extends AuthToken
{
    /**
     * Checks if response contains error message. If so, then the records have to be sent
     * using <code>AuthRequest.sendError(AuthToken)</code> instead of
     * <code>AuthRequest.sendResponse(AuthToken)</code>.
     * 
     * @return true if this record is an error record
     */
    boolean isError();
}
