package net.rim.protocol.im.service.security;

import javax.xml.namespace.QName;

/**
 * Elements of the security policy document.
 */
public interface PolicyNames
{
    /** The token template, which is left out of logged policies. */
    static final QName FILTERED_ELEMENT = new QName( "http://schemas.xmlsoap.org/ws/2005/07/securitypolicy", "RequestSecurityTokenTemplate" );
}
