/*
 * Declares no members; all behaviour comes from HandlerResources.
 */
package net.rim.ippp.ldap2;

import net.rim.ippp.logging6.HandlerResources;

public class LdapHandler extends HandlerResources
{
}
