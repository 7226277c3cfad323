/*
 * Checked exception with no members of its own; it behaves exactly as Exception.
 */
package net.rim.protocol.iplayer.connection.handler.device.ocsp;

public class OcspException extends Exception
{
}
