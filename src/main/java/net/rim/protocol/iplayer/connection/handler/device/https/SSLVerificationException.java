package net.rim.protocol.iplayer.connection.handler.device.https;

import java.security.cert.X509Certificate;

import net.rim.protocol.iplayer.connection.handler.device.https.logging.HttpsHandlerLogger;
import net.rim.protocol.iplayer.base.LogHelper;

/**
 * Exception used to allow access to the X509 Certificate.
 *
 */
public class SSLVerificationException extends Exception
{
    private X509Certificate[] _certChain;
    private String _hostName;
    private int _port;
    /**
     * Six fields per certificate: issuer, subject, not after, not before, serial number and
     * version, in the order CertificateUtilities writes them.
     */
    private static final int CERTIFICATE_FIELDS = 6;
    
    public SSLVerificationException(X509Certificate[] certChain, String hostName, int port)
    {
        _certChain = certChain;
        _hostName = hostName;
        _port = port;
    }
    
    /**
    * Returns the number of certificates in the chain associated with this exception.
    * @return The number of certificates.
    */
    public int getNumCerts()
    {
        // The chain must not be null here.
        return _certChain.length;
    }
    
    /**
    * Returns the number of certificate fields.
    * @return The number of certificate fields.
    */
    public int getNumFields()
    {
        return CERTIFICATE_FIELDS;
    }
    
    public String getHostName()
    {
        return _hostName;
    }
    
    public int port()
    {
        return _port;
    }

    /**
     * Returns the string representation of the certificate chain.
     * @return A string representation of the X509 Certificates, or null if there are none.
     */
    public String toString()
    {
        // A null or empty chain yields null. CertificateUtilities.convert would throw
        // IllegalArgumentException for it instead.
        if(_certChain != null && _certChain.length > 0)
        {
            // The chain length is logged on every call.
            HttpsHandlerLogger.log(LogHelper.getResource("EV_CERTIFICATE_CHAIN_LENGTH") + " = " + _certChain.length); //$NON-NLS-1$
            return CertificateUtilities.convert(_certChain);
        }
        return null;
    }
}
