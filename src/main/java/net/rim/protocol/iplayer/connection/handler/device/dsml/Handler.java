package net.rim.protocol.iplayer.connection.handler.device.dsml;

import net.rim.protocol.iplayer.connection.handler.device.ldap.LdapRequestHandler;

/**
 * Directory searches; the LDAP request handler sends them over DSML where a DSML server is set.
 */
public class Handler extends LdapRequestHandler {
}
