/*
 * Checked exception for a failed certificate chain. It holds the chain, a description and a
 * position, and always reports type code 6. Its string form logs the chain length through
 * HttpsLogger, then renders the certificates with CertificateFormatter.
 */
package net.rim.ippp.platform.server.gateway.engine.runtime.service.security.certificate;

import java.security.cert.X509Certificate;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.ippp.a.b.g.m.r.s.t.au.httplog.HttpsLogger;

/*
 * Certificate chain error carrying the certificates of the chain,
 * a description and a position.
 */

public class CertificateChainException extends Exception 
{ 
	private static final int TYPE_CODE = 6;

    private X509Certificate[] certificates;
    private String description;
    private int position;    
    
    public CertificateChainException(X509Certificate[] certificates,
    		String description, int position){
    	this.certificates = certificates;
    	this.description = description;
    	this.position = position;
    }
    
    public int getCertificateCount(){
    	return certificates.length;
    }
    
    public int getTypeCode(){
    	return TYPE_CODE;
    }
    
    public String getDescription(){
    	return description;
    }
    public int getPosition(){
    	return position;
    }
    @Override
    public String toString(){
        // A null or empty chain returns null and skips the log, because
        // CertificateFormatter.format throws IllegalArgumentException for such arrays.
        if( certificates == null || certificates.length <= 0 ) return null;
        HttpsLogger.log(LogHelper.getResource("EV_CERTIFICATE_CHAIN_LENGTH") + " = "  + certificates.length);
        return CertificateFormatter.format(certificates);
    }
}
