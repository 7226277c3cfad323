/*
 * Empty class with no members; ResponseRecord's package constructor takes one as an argument.
 */
package net.rim.protocol.iplayer.connection.handler.device.ocsp;

class OcspReserved
{
}
