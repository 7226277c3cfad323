/*
 * Reuses SslTunnelHandler unchanged under this package's Handler class name.
 */
package net.rim.protocol.iplayer.connection.handler.device.tls;

import net.rim.ippp.a.b.g.m.r.s.t.bt.ssl.SslTunnelHandler;

public class Handler extends SslTunnelHandler
{
}
