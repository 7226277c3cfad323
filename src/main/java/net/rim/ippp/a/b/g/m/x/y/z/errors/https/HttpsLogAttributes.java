/*
 * Gives HttpsLog HttpLogEvent's direction, host, port and line keys.
 */
package net.rim.ippp.a.b.g.m.x.y.z.errors.https;

import net.rim.ippp.platform.gateway.core.proxy.server.handler.protocols.http.support.HttpLogEvent;

public class HttpsLogAttributes extends HttpLogEvent {

}

// eof
