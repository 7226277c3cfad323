/*
 * Holds one process-wide map from profile name to X509 certificate chain, and turns a chain into a
 * list of DER byte arrays. The instance is created lazily by the synchronized getInstance. Callers
 * store and fetch chains through a PkcsRequestConfig, and only its profile name is used as the
 * key.
 */
package net.rim.protocol.iplayer.connection.handler.device.pkcs10;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import net.rim.protocol.iplayer.connection.handler.device.pkcs10.logging.CertLog;

/**
 * This class is the repository for all the certificate chains that have been retrieved
 * from the CA.
 */
public class CertChainCache
{

  /** The single instance of CertChainCache */
  private static CertChainCache instance;

  /**  
   * Hashtable that provides access to certificate chains. The names of the
   * profiles are the keys, and the certificate chains are the values. 
   */
  private Hashtable certificateChains;

  /** Constructor made private to avoid instantiation */
  private CertChainCache()
  {
    // Hashtable methods are synchronized, so concurrent put and get calls on the shared instance
    // cannot corrupt the map.
    certificateChains = new Hashtable();

  }

  /**
   * Provides global access to this class.
   * 
   * @return instance  the CertChainCache object
   */
  public synchronized static CertChainCache getInstance()
  {
    // getInstance is synchronized on the class, so two callers arriving together on first use
    // cannot create two instances.
    if(instance == null)
    {
      instance = new CertChainCache();
    }
    return instance;
  }

  /**
   * Adds the specified certificate chain to the cache. Associates the name of
   * the profile with this certificate chain.
   * 
   * @param profile  the certificate request profile
   * @param certificates  the certificate chain to be added
   */
  public void putCertificateChain(PkcsRequestConfig profile, X509Certificate[] certificates)
  {
    // Hashtable rejects null values, and a null profile would fail on getProfileName, so both
    // cases are refused with IllegalArgumentException before anything is stored.
    if(profile == null || certificates == null)
    {
      throw new IllegalArgumentException();
    }

    // A later chain for the same profile name replaces the earlier one. The String keys compare
    // case-sensitively.
    certificateChains.put(profile.getProfileName(), certificates);
    CertLog.log("Adding certificate chain for profile " + profile.getProfileName());
  }

  /**
   * Returns the certificate chain associated by the specified profile.
   * 
   * @param profile  the certificate request profile
   * 
   * @return X509Certificate[]  the certificate chain associated with the
   *   profile
   */
  public X509Certificate[] getCertificateChain(PkcsRequestConfig profile)
  {
    if(profile == null)
    {
      throw new IllegalArgumentException();
    }

    // Returns null when no chain has been stored under this profile name.
    return (X509Certificate[])certificateChains.get(profile.getProfileName());
  }

  /**
   * Generates a List of encoded certificates.
   * 
   * @param chain  the certificate chain to be encoded
   * 
   * @return the List containing the encoded certificates
   * @throws CertificateEncodingException if a certificate cannot be encoded
   */
  public List encodeCertificates(X509Certificate[] chain) throws CertificateEncodingException
  {
    // A null chain yields null, not an empty list; an empty array yields an empty list.
    if(chain == null)
    {
      return null;
    }

    List list = new ArrayList();
    X509Certificate cert = null;
    for(int j = 0; j < chain.length; j++)
    {
      cert = chain[j];
      // Each entry is the certificate's DER encoding, added in chain order. One certificate that
      // cannot be encoded aborts the whole call with CertificateEncodingException, and no partial
      // list is returned.
      byte[] der = cert.getEncoded();
      list.add(der);
    }
    return list;
  }
}
