package net.rim.protocol.im.service.msp30.connection;

/**
 * An address a connector connects to or an acceptor binds: a host and port or a URL.
 */
public interface EndpointRequestBase
{
}
