// Stand-in for a type of the JCSI Kerberos/SSO library, which is not served. AuthorizationServiceImpl
// reaches the library by reflection and names this type only in casts and parameter lists; the
// members it looks up are absent here, so integrated Kerberos stays off.
package com.dstc.security.kerberos;

public class ActiveDirectorySiteMapper {
}
