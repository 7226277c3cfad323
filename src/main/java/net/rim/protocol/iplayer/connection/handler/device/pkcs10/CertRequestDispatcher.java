/*
 * Runs certificate requests for one identity and reports each outcome to the device as a single
 * status byte written to output. Each public operation first asks the subclass's createHandler for
 * a fresh CertRequestHandler and stores it in handler. It then hands the verify, chain or
 * certificate work to that handler. approveCertificate also treats requestId as an in-out value:
 * its length after the handler call picks the reported code, and it may be cleared before
 * returning. Write failures are only logged, so callers never see them as exceptions.
 */
package net.rim.protocol.iplayer.connection.handler.device.pkcs10;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.PasswordAuthentication;
import java.security.cert.X509Certificate;

import net.rim.protocol.iplayer.connection.handler.device.pkcs10.logging.CertLog;

public abstract class CertRequestDispatcher
{
    protected String identity;
    protected DataOutputStream output;
    /**
     * Replaced on every public call; approveCertificate reads it again for isValid after the
     * fetch.
     */
    protected CertRequestHandler handler;
    
    protected CertRequestDispatcher(DataOutputStream output, String identity)
    {
        this.output = output;
        this.identity = identity;
    }

    /**
     * Create the handler for a request.
     * 
     * @param profile pki profile.
     * @param identity the identity of the request.
     * @return the handler.
     */
    public abstract CertRequestHandler createHandler(PkcsRequestConfig profile, String identity);
    
    /**
     * Return a response indicating the verification status.
     * 
     * @param profile pki profile.
     * @param authentication user credentials.
     * @return the verification status.
     */
    public final int verify(PkcsRequestConfig profile, PasswordAuthentication authentication)
    {
        handler = createHandler(profile, identity);
        
        // verify writes nothing to output; the handler's result is returned unchanged.
        return handler.submitRequest(authentication);
    }
    
    /**
     * Return a response indicating whether the operation succeeded.
     * 
     * @param profile pki profile.
     * @param authentication user credentials.
     * @return the certificate chain.
     */
    public final X509Certificate[] fetchChain(PkcsRequestConfig profile, PasswordAuthentication authentication)
    {
        handler = createHandler(profile, identity);
        X509Certificate[] chain = handler.fetchChain(authentication);
        // Only failure is reported here, with code 30; a received chain writes nothing.
        if (chain != null)
        {
            CertLog.log("Received certificate chain for " + profile.getProfileName());
        }        
        else
        {
            CertLog.log("Certificate chain request failed for " + profile.getProfileName());
            
            try
            {
                output.writeByte(30);
            }
            catch (IOException ex)
            {
                CertLog.log("IO error for " + profile.getProfileName() + ": " + ex.getMessage());
            }
        }        
        return chain;
    }
    
    /**
     * Return a response indicating whether the operation succeeded.
     * 
     * @param profile pki profile.
     * @param pkcs10 PKCS10 data.
     * @param authentication user credentials.
     * @return the end entity certificate.
     */
    public final X509Certificate approveCertificate(PkcsRequestConfig profile, String pkcs10,
            PasswordAuthentication authentication, StringBuilder requestId)
    {
        X509Certificate cert = null;
        
        handler = createHandler(profile, identity);
        
        // A null pkcs10 selects the handler overload that takes no request data.
        if(pkcs10 != null)
            cert = handler.fetchCertificate(pkcs10, authentication, requestId);
        else
            cert = handler.fetchCertificate(authentication, requestId);
        
        if (cert != null)
        {
             CertLog.log("End entity certificate approved for " + profile.getProfileName() + ", request id " + requestId);
             try
             {
                output.writeByte(21);
             }
             catch (IOException ex)
             {
                CertLog.log("IO error for " + profile.getProfileName() + ": " + ex.getMessage());
             }           
             return cert;
        }
        else if (requestId.length() == 0)
        {
            // With no certificate and an empty request id, profile type 2 still reports 21, the
            // same code as success, while other types report 24.
            if(profile.getType() != 2)
            {
                CertLog.log("End entity certificate denied for " + profile.getProfileName() + ", request id " + requestId);
                try
                {
                    output.writeByte(24);
                }
                catch (IOException ex)
                {
                   CertLog.log("IO error for " + profile.getProfileName() + ": " + ex.getMessage());
                }                
            }
            else
            {
                try
                {
                    output.writeByte(21);
                }
                catch (IOException ex)
                {
                   CertLog.log("IO error for " + profile.getProfileName() + ": " + ex.getMessage());
                }                
            }
        }
        else        //check whether the certificate matched the identity
        {
            try
            {
                // An invalid result clears the request id before 31 is written, so the id is empty
                // even if the write fails; a valid one reports 21.
                if (!handler.isValid())
                {
                    requestId.setLength(0);
                    output.writeByte(31);
                }
                else
                    output.writeByte(21);
            }
            catch (IOException ex)
            {
               CertLog.log("IO error for " + profile.getProfileName() + ": " + ex.getMessage());
            }
        }
        
        // Reached only when no certificate came back, because success returns early. For type 2
        // profiles with PKCS10 data the request id is emptied whatever code was written. For
        // example, with type 2, pkcs10 given, id "42" and a valid handler, 21 is written and the
        // method returns null with an empty id.
        if(pkcs10 !=null)
        {
            if(profile.getType() == 2)
            {   
                requestId.setLength(0);
            }
        }
        return cert;
    }    
}
