/*
 * Adds nothing of its own; everything comes from HandlerResources.
 */
package net.rim.ippp.proxy.server.layers.lowerlayer.push.protocol.handlers.crl.logging;

import net.rim.ippp.logging6.HandlerResources;

public class CrlLogSupport extends HandlerResources
{
}
