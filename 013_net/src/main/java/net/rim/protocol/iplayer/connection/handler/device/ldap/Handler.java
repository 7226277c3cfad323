/*
 * Device-side ldap connection handler whose behaviour all comes from LdapConnectionBase.
 */
package net.rim.protocol.iplayer.connection.handler.device.ldap;

public class Handler extends LdapConnectionBase
{
}
