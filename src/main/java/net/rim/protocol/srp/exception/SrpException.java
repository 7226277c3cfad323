/*
 * Carries one message string describing a failed SRP authentication or an SRP packet that could
 * not be parsed.
 */
package net.rim.protocol.srp.exception;

/**
 * Thrown when an SRP connection cannot be authenticated or an SRP packet cannot be understood.
 */
public class SrpException extends Exception
{
    public SrpException(String message)
    {
        super(message);
    }
}
