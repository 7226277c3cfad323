/*
 * Empty subclass of IPLayerEnvironment that adds no fields or methods.
 */
package net.rim.protocol.iplayer.environment;

public class IPLayerSendingEnvironment extends IPLayerEnvironment
{
}
