package net.rim.http;

/**
 * Marks the stages that a ProxyConnection chains in front of its downstream handler.
 */
public interface Handler2
{
}
