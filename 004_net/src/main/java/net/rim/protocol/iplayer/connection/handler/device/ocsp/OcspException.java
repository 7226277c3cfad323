package net.rim.protocol.iplayer.connection.handler.device.ocsp;

/**
 * Exception class which indicates an OCSP failure
 */
public class OcspException extends Exception
{
}
