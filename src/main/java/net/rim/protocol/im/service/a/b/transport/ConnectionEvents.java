/*
 * Holds the XML namespace used for connection event registration.
 */
package net.rim.protocol.im.service.a.b.transport;

public interface ConnectionEvents
{
  String NAMESPACE =
    "http://schemas.live.com/mws/2006/10/proxy/ConnectionEventRegistration";
}
