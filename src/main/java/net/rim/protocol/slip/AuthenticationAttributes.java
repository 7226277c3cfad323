/*
 * Holds the credentials carried by a SLIP exchange: a client username and password, a client
 * certificate and a server certificate, each optional and fixed once the object is built.
 * SlipEngineImpl.generateSlipResponse reads every field through the getters and serializes it into
 * the secure token. getSlipAttributes rebuilds an instance with the four-argument constructor from
 * the decoded token. Any field a constructor leaves out stays null, and the getters return the
 * stored references as they are.
 */
package net.rim.protocol.slip;

import java.security.cert.X509Certificate;

/**
 * Instance of <code>AuthenticationAttributes</code> is created from the message
 * of SLIP protocol after the Authentication phase.
 */
public class AuthenticationAttributes
{
    /**
     * Client username.
     */
    private String _clientUsername;
    
    /**
     * Client password.
     */
    private String _clientPassword;
    
    /**
     * Client certificate.
     */
    private X509Certificate _clientCertificate;
    
    /**
     * Server certificate.
     */
    private X509Certificate _serverCertificate;
    
    /**
     * Constructs <code>AuthenticationAttributes</code> with client username,
     * client password and server certificate.
     *
     * @param  clientUsername    Client username
     * @param  clientPassword    Client password
     * @param  serverCertificate Server certificate
     */
    public AuthenticationAttributes(final String          clientUsername,
                                    final String          clientPassword,
                                    final X509Certificate serverCertificate)
    {
        super();
        
        // The client certificate stays null here, so generateSlipResponse passes null to
        // writeBytes for it.
        this._clientUsername    = clientUsername;
        this._clientPassword    = clientPassword;
        this._serverCertificate = serverCertificate;
    }
    
    /**
     * Constructs <code>AuthenticationAttributes</code> with client certificate
     * and server certificate.
     *
     * @param  clientCertificate Client certificate
     * @param  serverCertificate Server certificate
     */
    public AuthenticationAttributes(final X509Certificate clientCertificate,
                                    final X509Certificate serverCertificate)
    {
        super();
        
        // Username and password stay null here, and generateSlipResponse hands these nulls
        // straight to writeString.
        this._clientCertificate = clientCertificate;
        this._serverCertificate = serverCertificate;
    }
    
    /**
     * Constructs <code>AuthenticationAttributes</code> with client username,
     * client password, client certificate and server certificate.
     *
     * @param  clientUsername    Client username
     * @param  clientPassword    Client password
     * @param  clientCertificate Client certificate
     * @param  serverCertificate Server certificate
     */
    public AuthenticationAttributes(final String          clientUsername,
                                    final String          clientPassword,
                                    final X509Certificate clientCertificate,
                                    final X509Certificate serverCertificate)
    {
        super();
        
        // getSlipAttributes uses this constructor, and any certificate decoded from a null or
        // empty byte array arrives here as null.
        this._clientUsername    = clientUsername;
        this._clientPassword    = clientPassword;
        this._clientCertificate = clientCertificate;
        this._serverCertificate = serverCertificate;
    }
    
    /**
     * Returns client username.
     *
     * @return Client username
     */
    public String getClientUsername()
    {
        return this._clientUsername;
    }
    
    /**
     * Returns client password.
     *
     * @return Client password
     */
    public String getClientPassword()
    {
        return this._clientPassword;
    }
    
    /**
     * Returns client certificate.
     *
     * @return Client certificate
     */
    public X509Certificate getClientCertificate()
    {
        return this._clientCertificate;
    }
    
    /**
     * Returns server certificate.
     *
     * @return Server certificate
     */
    public X509Certificate getServerCertificate()
    {
        // This may be null when the instance was built without a server certificate or the token
        // carried none.
        return this._serverCertificate;
    }
}
