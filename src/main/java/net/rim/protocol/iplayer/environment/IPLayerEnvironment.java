/*
 * Empty base type shared by the receiving and sending environment classes.
 */
package net.rim.protocol.iplayer.environment;

public class IPLayerEnvironment
{
}
