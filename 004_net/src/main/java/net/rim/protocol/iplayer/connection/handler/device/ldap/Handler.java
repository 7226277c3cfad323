package net.rim.protocol.iplayer.connection.handler.device.ldap;

/**
 * This class represents an Handler that handles connections involving LDAP
 * protocol.
 * 
 */
public class Handler extends LdapCore
{
}
