package net.rim.protocol.iplayer.connection.handler.device.ldap.logging;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogConstants;

/**
 * Constants associated with logging for the LDAP Handler.
 */
public class LdapHandlerLogConstants extends HandlerLogConstants
{
  // No constants in this class.
}
