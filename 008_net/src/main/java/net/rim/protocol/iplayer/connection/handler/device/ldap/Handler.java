package net.rim.protocol.iplayer.connection.handler.device.ldap;

import net.rim.ippp.ldap.LdapRequestHandler;

/**
 * This class is extended from {@link LdapRequestHandler}.
 */
public class Handler extends LdapRequestHandler
{
  /** Constructor. */
  public Handler()
  {
  }
}
