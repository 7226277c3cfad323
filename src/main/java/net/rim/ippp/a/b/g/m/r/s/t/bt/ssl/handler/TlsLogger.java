/*
 * An empty subclass that adds nothing to HandlerResources.
 */
package net.rim.ippp.a.b.g.m.r.s.t.bt.ssl.handler;

import net.rim.ippp.logging6.HandlerResources;

public class TlsLogger extends HandlerResources {
}
