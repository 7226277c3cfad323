/*
 * Holds a server's X.509 certificate chain with its host and port, and turns the chain into text,
 * either as one token-separated string from toString or as a six-field array per certificate from
 * getCertStringArray. Both paths trim each field through processLine and use the same order:
 * issuer, subject, not after, not before, serial number and version.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnew;

import java.security.cert.X509Certificate;

import net.rim.protocol.iplayer.connection.handler.device.httpsnew.logging.HttpsHandlerLogger;
import net.rim.protocol.iplayer.base.LogHelper;

public class SSLVerificationException extends Exception 
{
  private X509Certificate[] certChain;
  /**
   * Default separator, kept by the three-argument constructor.
   */
  private String token = ";";
  private String certString;
  private final int  certFields = 6;
    
  private String hostName;
  private int port;
  
  public SSLVerificationException(X509Certificate[] certChain, String hostName, int port, String token)
  {
    this.certChain = certChain;
    this.hostName = hostName;
    this.port = port;
    this.token = token;
  }
  public int getNumCerts()
  {
    return this.certChain.length;
  }
  public int getNumFields()
  {
    return this.certFields;
  }
  public SSLVerificationException(X509Certificate[] certChain, String hostName, int port)
  {
    this.certChain = certChain;
    this.hostName = hostName;
    this.port = port;
  }
  public String getHostName()
  {
    return this.hostName;
  }  
  public int port()
  {
    return this.port;
  }
  private String convertToCertString(X509Certificate sslcert)
  {
    String retval = "";
    
    retval += processLine(sslcert.getIssuerDN().getName()) + token;
    retval += processLine(sslcert.getSubjectDN().getName()) + token;  
    retval += processLine(sslcert.getNotAfter().toString()) + token;
    retval += processLine(sslcert.getNotBefore().toString()) + token;
    retval += processLine(sslcert.getSerialNumber().toString()) + token;
    retval += sslcert.getVersion() + token;
    // A second token closes the certificate, so with ";" and version 3 the string ends in "3;;".
    retval += token;
    
    return retval;    
  }
  public String[] getCertStringArray(int cert)
  {
    String [] retval = null;
    // An out-of-range index yields null instead of throwing.
    if (cert >=0 && cert < this.certChain.length)
    {
      retval = new String[certFields];
      
      retval[0] = processLine(certChain[cert].getIssuerDN().getName());
      retval[1] = processLine(certChain[cert].getSubjectDN().getName());
      retval[2] = processLine(certChain[cert].getNotAfter().toString());
      retval[3] = processLine(certChain[cert].getNotBefore().toString());
      retval[4] = processLine(certChain[cert].getSerialNumber().toString());
      retval[5] = processLine(certChain[cert].getVersion());
      
    }
    return retval;
  }
  private String processLine(int in)
  {
    return "" + in;
  }
  private String processLine(String in)
  {
    // A null field becomes empty, so later fields keep their positions.
    if (in == null)
    {
      in = "";
    }
    return in.trim();
  }
  public String  toString()
  {
    String retval = null;
    
    // An empty chain gives null, not an empty string, and a null chain would throw here.
    if (this.certChain.length > 0)
    {
      retval = "";
      
      for (int i = 0; i < this.certChain.length; i++)
      {
        // The extra token makes each certificate end in ";;;" with the default separator.
        retval += this.convertToCertString(this.certChain[i]) + this.token;
          
        // This runs inside the loop, so a chain of three writes three identical entries.
        HttpsHandlerLogger.log(LogHelper.getResource("EV_CERTIFICATE_CHAIN_LENGTH") + " = " + this.certChain.length);
      }
    }
    return retval;
  }
}
