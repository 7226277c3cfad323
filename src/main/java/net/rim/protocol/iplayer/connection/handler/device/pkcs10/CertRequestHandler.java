package net.rim.protocol.iplayer.connection.handler.device.pkcs10;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.PasswordAuthentication;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import net.rim.protocol.iplayer.connection.handler.device.pkcs10.logging.CertLog;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.asn1.DerDecoder;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.asn1.ObjectIdentifier;

public abstract class CertRequestHandler
{
    protected final DataOutputStream output;
    protected PkcsRequestConfig profile;
    protected PasswordAuthentication credentials;
    protected String identity;
    protected boolean valid;
    private boolean hasIdentity;

    private static final int MODE_MULTIPLE = 2;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_NONE = 0;

    protected static final String UTF_8 = "UTF-8";
    protected static final String EMAIL_PREFIX = "EMAILADDRESS=";
    public static final ObjectIdentifier UPN_OID = new ObjectIdentifier("1.3.6.1.4.1.311.20.2.3");

    /**
     * Constructor that does not provide credentials.
     *
     * @param output the output stream for the response.
     * @param profile profile configuration for a profile id.
     * @param identity the identity of the request.
     */
    public CertRequestHandler(DataOutputStream output, PkcsRequestConfig profile, String identity)
    {
        this(output, profile, null, identity);
    }

    /**
     * Constructor that provides the credentials, if any.
     *
     * @param output the output stream for the response.
     * @param profile profile configuration for a profile id.
     * @param identity the identity of the request.
     * @param credentials the credentials, if any.
     */
    public CertRequestHandler(DataOutputStream output, PkcsRequestConfig profile, PasswordAuthentication credentials, String identity)
    {
        this.output = output;
        this.profile = profile;
        this.credentials = credentials;
        this.hasIdentity = identity != null;

        if(identity != null)
        {
            this.identity = identity;
        }
        else
        {
            if(profile != null && profile.getProfileName() != null)
            {
                this.identity = profile.getProfileName();
            }
            else
            {
                this.identity = new String("(null)");
            }
        }

        valid = true;

    }

    public abstract String getHandlerName();

    /**
     * Process a certificate chain request.
     *
     * @param authentication the user credentials.
     * @return an array of x509 certificates for the CA.
     */
    protected abstract X509Certificate[] fetchChain(PasswordAuthentication authentication);

    /**
     * Submit a request.
     *
     * @param authentication the user credentials.
     * @return the status of the request.
     */
    protected abstract int submitRequest(PasswordAuthentication authentication);

    /**
     * Process a certificate request for the given request data.
     *
     * @param request the request data.
     * @param authentication the user credentials.
     * @param requestId receives the request id.
     * @return X509Certificate.
     */
    protected abstract X509Certificate fetchCertificate(String request,
            PasswordAuthentication authentication, StringBuilder requestId);

    /**
     * Process a certificate request without request data.
     *
     * @param authentication the user credentials.
     * @param requestId receives the request id.
     * @return X509Certificate.
     */
    protected abstract X509Certificate fetchCertificate(PasswordAuthentication authentication,
            StringBuilder requestId);

    /**
     * Determine whether the certificate is valid.
     *
     * @param certificate x509 certificate.
     * @return boolean value indicating whether the certificate is valid.
     */
    protected boolean isCertificateValid(X509Certificate certificate)
    {
        boolean isValid = false;

        try
        {
            certificate.checkValidity();
            isValid = true;
        }
        catch (CertificateExpiredException ex)
        {
            reportError("Certificate has expired", 25);
        }
        catch (CertificateNotYetValidException ex)
        {
            reportError("Certificate not valid yet", 26);
        }

        return isValid;
    }

    /**
     * Validates the e-mail address of the certificate subject against the identity.
     *
     * @param certificate x509 certificate.
     * @return boolean value indicating whether the e-mail address matches the given identity.
     */
    protected boolean matchesIdentity(X509Certificate certificate)
    {
        boolean success = true;
        try
        {
            // no identity provided, no need to check
            if(!hasIdentity || identity == null)
            {
                valid = true;
                return true;
            }
        
            // If the DN or subject-alt-name contains an e-mail address,
            // the  usage of the certificate must be restricted to that address.
            String certIdentity = null;
        
            // This contains all DN-sets.(Ex. CN=x , DC=y,...)
            X500Principal x500Principal = certificate.getSubjectX500Principal();
        
            if (x500Principal == null)
            {
                valid = true;
                return true;
            }
        
            // Extracts e-mail address from the 'Distinguished Names' part of the certificate.
            // The OID used for 'Email Address' is mapped to the keyword EMAILADDRESS.
            Map map = new HashMap();
            map.put("1.2.840.113549.1.9.1"    , "EMAILADDRESS");
            // Distinguished Name of a certificate is obtained in String format.
            String dn = x500Principal.getName("RFC2253", map);
        
            if (dn == null)
            {
                valid = true;
                return true;
            }
        
            int start = dn.indexOf(EMAIL_PREFIX, 0);
        
            if(start >=0)   // dn contains EMAILADDRESS=
            {
                start += EMAIL_PREFIX.length();
                int end = dn.indexOf(',', start);
                if(end < 0)    // the address is the last part of the DN
                {
                    end = dn.length();
                }
                if(end > start)
                {
                    certIdentity = dn.substring(start, end);
                }
            }
            else
            {
                // Checks the subjectAlternateName from the certificate
                // and extracts the email address from it
        
                Collection altNames = certificate.getSubjectAlternativeNames();
        
                if (altNames == null)
                {
                    valid = true;
                    return true;
                }
                // Each list represent a row of data, each row represents a subjectAlternativeName.
                // Each list contains 2 objects.
                // The first object is an Integer which can be cast to int and defines the type of name.
                // The second object is a byte[] or a String representation of the name.
                // Only the first subjectAlternativeName is examined.
                Iterator it = altNames.iterator();
        
                if (it.hasNext())
                {
                    Object o_ASN1 = it.next();
        
                    if(o_ASN1 instanceof List)
                    {
                        List subjectAltName = (List)o_ASN1;
                        
                        if(subjectAltName.size() != 2)
                        {
                            valid = true;
                            return true;
                        }
                        
                        if (subjectAltName.get(0) instanceof Integer)
                        {
                            Integer altNameType = (Integer) subjectAltName.get(0);
        
                            if (subjectAltName.get(1) instanceof String)
                            {
                                certIdentity = altNameType.intValue() == 1 ? (String)subjectAltName.get(1) : null;
                            }
                            else if (subjectAltName.get(1) instanceof byte[])
                            {
                                byte[] certName = (byte[])subjectAltName.get(1);
                                if (certName == null)
                                {
                                    valid = true;
                                    return true;
                                }
                                
                                ByteArrayInputStream bais = new ByteArrayInputStream(certName);
                                DerDecoder derDecoder = new DerDecoder(bais);
                                if(derDecoder == null)
                                {
                                    valid = true;
                                    return true;
                                }
                                
                                if (altNameType.intValue() == 0)
                                {
                                    // The alt name is an Other Name type.
        
                                    // First tagged data needs to be decoded.
                                    DerDecoder derDecoder2 = derDecoder.readSequence();
                                    if(derDecoder2 == null)
                                    {
                                        valid = true;
                                        return true;
                                    }
                                    
                                    // First element in tagged sequence must be the OID.
                                    ObjectIdentifier oid = derDecoder2.readObjectIdentifier();
                                    if(oid == null)
                                    {
                                        valid = true;
                                        return true;
                                    }
                                    
                                    // If the OID is the UPN_OID, read next element
        
                                    if (oid.equals(UPN_OID))
                                    {
                                        // While tag is equal to 0, read the tagged stream.
                                        // Constructed with a tag number of 0.
                                        int tagNumber;
        
                                        while ((tagNumber = derDecoder2.getTagNumber()) == 0)
                                        {
                                            InputStream contentStream = derDecoder2.readTaggedStream(tagNumber);
                                            if(contentStream == null)
                                            {
                                                return true;
                                            }                                            
                                            derDecoder2 = new DerDecoder(contentStream);
                                        }
        
                                        certIdentity = derDecoder2.readTaggedStringOr(3, tagNumber, null);
                                    }
                                }
                                else if (altNameType.intValue() == 1)
                                {
                                    // The alt name is an email address.
                                    // Tagged data needs to be decoded.
                                    DerDecoder derDecoder2 = derDecoder.readSequence();
                                    if(derDecoder2 == null)
                                    {
                                        valid = true;
                                        return true;
                                    }
                                    
                                    certIdentity = derDecoder2.readTaggedStringOr(3, derDecoder2.getTagNumber(), null);
                                }
                            }
                        }
                        else
                        {
                            valid = true;
                            return true;
                        }
                    }
                    else
                    {
                        valid = true;
                        return true;
                    }
                }
            }
        
            // Check identity against the e-mail address of the certificate subject.
            if(!(certIdentity == null || certIdentity.equalsIgnoreCase(identity)))
            {
                success = false;
                valid = false;
                CertLog.log("Email address "+identity+" does not match address in the certificate: "+certIdentity);
            }
            else
            {
                success = true;
                valid = true;
            }
        }
        catch(Throwable ine)
        {
            success = false;
            valid = false;
            CertLog.logStackTraceOfThrowable(ine);
        }
        
        return success;
    }

    /**
     * Sends a status code to the output stream.
     *
     * @param message The error message.
     * @param code The status code.
     */
    protected void reportError(String message, int code)
    {
        CertLog.log("Request error for " + identity + " : " + message);

        // Send status code
        try
        {
            if (code > 0)
            {
                output.writeByte(code);
            }
            else
            {
                output.writeByte(0xff);
            }
        }
        catch (IOException ex)
        {
            CertLog.log("IO error for " + identity + " : " + message);
        }
    }

    /**
     * Retrieve the request PKI configuration.
     *
     * @return PkcsRequestConfig.
     */
    public synchronized PkcsRequestConfig getProfile()
    {
        return profile;
    }

    /**
     * Retrieve the user credentials.
     *
     * @return PasswordAuthentication, username and password.
     */
    public synchronized PasswordAuthentication getCredentials()
    {
        return credentials;
    }

    /**
     * Determine whether the last identity check succeeded.
     * 
     * @return false if the certificate did not match the identity,
     *  otherwise return true.
     */
    public boolean isValid()
    {
        return valid;
    }
}
