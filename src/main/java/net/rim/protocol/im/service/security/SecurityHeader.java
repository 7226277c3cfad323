/*
 * Gathers the qualified names shared by the code that writes and the code that matches WS-Security
 * elements. The prefixes matter only when writing, since QName equality compares only the
 * namespace and the local part.
 */
package net.rim.protocol.im.service.security;

import javax.xml.namespace.QName;

/**
 * The WS-Security elements of a message: the security header with its timestamp and token, and
 * the elements of the authentication response that carry the issued token.
 */
public interface SecurityHeader
{
    /**
     * This is the namespace of Security, of both kinds of token and of the issued-token parts.
     */
    static final String SECEXT_NAMESPACE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

    /**
     * MessageBase also uses it for the Id attribute, so changing it affects both.
     */
    static final String UTILITY_NAMESPACE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";

    static final QName SECURITY = new QName( SECEXT_NAMESPACE, "Security", "wsse" );

    static final QName TIMESTAMP = new QName( UTILITY_NAMESPACE, "Timestamp", "wsu" );

    static final QName EXPIRES = new QName( UTILITY_NAMESPACE, "Expires", "wsu" );

    static final QName BINARY_SECURITY_TOKEN = new QName( SECEXT_NAMESPACE, "BinarySecurityToken", "wsse" );

    /**
     * This token alone lives in its own namespace, unlike the other tokens here.
     */
    static final QName SECURITY_CONTEXT_TOKEN = new QName( "http://schemas.xmlsoap.org/ws/2005/02/sc", "SecurityContextToken", "wsc" );

    /** The local part is the encoding type of a binary token. */
    static final QName BASE64_BINARY = new QName( SECEXT_NAMESPACE, "Base64Binary" );

    /** The local part is the value type of a binary token. */
    static final QName TOKEN_VALUE_TYPE = new QName( SECEXT_NAMESPACE, "PassportCompact" );

    /** In an issued token: the policy it was issued under. */
    static final QName POLICY_ATTRIBUTE = new QName( SECEXT_NAMESPACE, "Policy", "wsse" );

    /** In an issued token: the token itself. */
    static final QName TOKEN = new QName( SECEXT_NAMESPACE, "Token", "wsse" );

    static final QName CIPHER_VALUE = new QName( SECEXT_NAMESPACE, "CipherValue", "wsse" );

    /**
     * This is the only name here in the trust namespace.
     */
    static final QName BINARY_SECRET = new QName( "http://schemas.xmlsoap.org/ws/2005/02/trust", "BinarySecret", "wst" );
}
