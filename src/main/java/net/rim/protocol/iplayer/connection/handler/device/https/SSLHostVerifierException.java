package net.rim.protocol.iplayer.connection.handler.device.https;

/**
 * Exception thrown whenever the host name in the SSL URI does not match the host name in the server
 * certificate.
 */
public class SSLHostVerifierException extends Exception
{
}
