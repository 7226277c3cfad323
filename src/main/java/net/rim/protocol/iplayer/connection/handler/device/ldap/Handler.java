package net.rim.protocol.iplayer.connection.handler.device.ldap;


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
