package net.rim.protocol.iplayer.response;

/**
 * Thrown when a service of the graph cannot start.
 */
public class ServiceStartException extends Exception
{
}
