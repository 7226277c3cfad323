/*
 * Carries a StatusCode and a message, and optionally the underlying cause, passing them all to
 * StatusException. The serialVersionUID is fixed at 1, so the serialized form keeps a single
 * version number.
 */
package net.rim.protocol.im.service.security;

import net.rim.protocol.im.service.status.StatusCode;
import net.rim.protocol.im.service.status.StatusException;

/**
 * The security session could not be established or verified; the status tells why.
 */
public class SecurityVerificationException extends StatusException
{
    private static final long serialVersionUID = 1L;

    public SecurityVerificationException( StatusCode status, String message )
    {
        super( status, message );
    }

    public SecurityVerificationException( StatusCode status, String message, Throwable cause )
    {
        super( status, message, cause );
    }
}
