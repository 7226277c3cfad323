/*
 * Adds nothing to HandlerBase; it exists only as a distinct type.
 */
package net.rim.ippp.a.b.g.m.x.y.z.tls;

import net.rim.ippp.platform.gateway.core.proxy.server.handler.support.HandlerBase;

public class TlsContext extends HandlerBase {

}
