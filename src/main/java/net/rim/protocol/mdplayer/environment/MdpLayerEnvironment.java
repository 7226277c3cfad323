package net.rim.protocol.mdplayer.environment;

/*
 * Defines the environment that is needed to execute some commands and functions upon. 
 */
public class MdpLayerEnvironment 
{
}
