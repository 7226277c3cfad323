/*
 * Checked exception carrying only a message, thrown by the SSL setup and socket creation code.
 */
package net.rim.security.ssl;

public class SslException extends Exception
{
    public SslException()
    {
    }
    public SslException(String msg)
    {
        super(msg);
    }
}
