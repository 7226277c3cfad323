package net.rim.protocol.iplayer.connection.handler.device.httpc;

/**
 * Adds nothing; all behaviour comes from the compressing HTTP handler of package httpcnew.
 */
public class Handler extends net.rim.protocol.iplayer.connection.handler.device.httpcnew.Handler
{
}
