package net.rim.protocol.iplayer.response;

/**
 * Thrown while a device connection is checked when the device user has to authenticate with
 * SecurID before the connection may go on.
 */
public class SecurIdAuthRequired extends Exception
{
}
