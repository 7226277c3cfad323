/*
 * Carries out the HTTP exchange with an RSA CA for one user and profile. It builds
 * commons-httpclient GET and POST methods whose URLs are the profile host plus fixed form paths,
 * and it decodes replies with the X.509 CertificateFactory. Its methods override CaHttpConnection,
 * whose inherited helpers execute methods and report response media types. Submitting a signing
 * request never yields a certificate; it only marks the caller's StringBuilder when the CA
 * accepts. The polling overload then looks a certificate up by a non-empty id or, without one, by
 * searching on the user's email address.
 */
package net.rim.protocol.iplayer.connection.handler.device.pkcs10;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.PasswordAuthentication;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import net.rim.protocol.iplayer.connection.handler.device.pkcs10.logging.CertLog;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * This class is used to make HTTP connections to an RSA CA.
 */
public class RsaCaRequest extends CaHttpConnection
{
  /** The message returned by the CA when a request is approved */
  protected static final String AUTHORIZED_MESSAGE = "certificate request has been authorized";

  /**
   * Form field names and values posted to the CA. The domain id field always carries
   * profile.getCertificateSecret, and the CA field carries profile.getCertificateName.
   */
  private static final String DOMAIN_ID_PARAM = "domainID";
  private static final String CA_PARAM = "CA";

  /**
   * Each path is appended directly to the profile host, so the host must not end with a slash for
   * the URL to have a single one.
   */
  private static final String SEND_CA_CERT_PATH = "/send-ca-cert.xuda?";
  private static final String ADD_PKCS10_REQUEST_PATH = "/add-pkcs10-request.xuda?";
  private static final String GET_END_ENTITY_CERT_PATH = "/get-endEntity-cert.xuda?";
  private static final String CERT_SEARCH_RESULTS_PATH = "/cert-search-results.xuda?";

  private static final String CERT_FORMAT_PARAM = "certFormat";
  private static final String P7_CHAIN_FORMAT = "P7-CHAIN";
  private static final String ACTION_TYPE_PARAM = "actionType";
  private static final String SAVE_CA_CERT_ACTION = "Save CA Cert...";

  private static final String OCTET_STREAM_TYPE = "application/octet-stream";

  /** request parameters */
  private static final String PKCS10_INPUT_PARAM = "pkcs10_input";
  private static final String SUBMIT_BUTTON_PARAM = "btnSubmitP10Request";
  private static final String SUBMIT_PKCS10_ACTION = "Submit PKCS #10 Request";
  private static final String PRO_PARAM = "PRO";  //profile param for request
  private static final String NO_EXTENSIONS_VALUE = "No Extensions";

  /** certificate request was accepted text */
  private static final String REQUEST_ACCEPTED_TEXT = "Request Accepted";

  /** certificate search results parameters */
  private static final String MD5_PARAM = "md5";
  private static final String MATCH_FIELD_PARAM = "matchfield0";
  private static final String EMAIL_FIELD_VALUE = "email";
  private static final String MATCH_TYPE_PARAM = "matchtype0";
  private static final String IS_MATCH_VALUE = "is";
  private static final String MATCH_ON_PARAM = "matchon0";


  /**
   * Constructor.
   * 
   * @param output  the stream to write responses to
   * @param profile  the request profile
   * @param identity  the user's email address
   */
  RsaCaRequest(DataOutputStream output, PkcsRequestConfig profile, String identity)
  {
    super(output, profile, identity);
  }

  /**
   * Gets the name of the handler.
   * 
   * @return name  the name of the handler
   */
  @Override
  public String getHandlerName()
  {
    return "RSAHTTP";
  }

  /**
   * Creates a <code>GetMethod</code> to ping the CA to see if it is
   * available.
   * 
   * @param profile  profile containing type, ca host
   * @return ping  GetMethod object to ping the CA
   */
  @Override
  protected GetMethod createPingMethod(PkcsRequestConfig profile )
  {
    // The ping is a plain GET on the host URL, with no path or parameters.
    String url = profile.getHost();
    return new GetMethod(url);  
  }
 
  /**
   * Creates a <code>PostMethod</code> to request the CA certificate chain.
   * 
   * @param profile  profile containing profile name, type and CA host
   * @return chain  the PostMethod to perform the request
   */
  @Override
  protected PostMethod createChainMethod(PkcsRequestConfig profile)
  {
    String url = profile.getHost();
    // Requests the CA chain in P7-CHAIN format, naming the CA and domain.
    PostMethod post = new PostMethod(url + SEND_CA_CERT_PATH);
    post.addParameter(CA_PARAM, profile.getCertificateName());
    post.addParameter(CERT_FORMAT_PARAM, P7_CHAIN_FORMAT);
    post.addParameter(DOMAIN_ID_PARAM,profile.getCertificateSecret());
    post.addParameter(ACTION_TYPE_PARAM, SAVE_CA_CERT_ACTION);
      
    // The inherited extra parameter is added only when both its name and value are set. The same
    // rule applies to every POST built here.
    if (httpParamName != null && httpParamValue != null)
    {
      post.addParameter(httpParamName,httpParamValue);
    }
    return post;
  }

  /**
   * Decodes the bytes of PKCS#7 encoded certificates.
   * 
   * @param payload  the raw bytes of PKCS#7 encoded certificates
   * @return certificates  an array containing the decoded X509 certificates
   */
  @Override
  public X509Certificate[] parseCertChain(byte[] payload)
  {
    X509Certificate[] chainArray = null;
    CertLog.log("Retrieving certificate chain from RSA CA for " + identity);
    try
    {
      // generateCertificates reads every certificate in the stream, so one call decodes a whole
      // PKCS#7 chain.
      CertificateFactory factory = CertificateFactory.getInstance("X509");
      Collection chain = factory.generateCertificates(new ByteArrayInputStream(payload));
      if (chain != null && chain.size() > 0) 
      {
        Collection newChain = new ArrayList();
        for (Iterator it = chain.iterator(); it.hasNext();)
        {
          Certificate cert = (Certificate)it.next();
         // Certificates of other types are skipped. The result is null, never an empty array, when
         // none remain or decoding fails.
         if (cert instanceof X509Certificate) 
          {
            newChain.add((X509Certificate)cert);
          }
        }
        if (newChain.size() > 0)
        {
          // The array keeps the order in which the factory returned the certificates.
          chainArray = (X509Certificate[])newChain.toArray(new X509Certificate[newChain.size()]);
        }
      }
    }
    catch (CertificateException ce) 
    {
      CertLog.log("Exception occurred retrieving certificate chain from the RSA CA " + "for " + identity + ": " + ce.getMessage());
    }
    return chainArray;
  }

  /**
   * Submits the request to the CA and determines the response for the
   * authorization request.
   * 
   * @param requestData  the certificate signing request
   * @param credentials  the authentication data used to access the CA
   * @param requestId a StringBuilder to be populated with a request number
   * 
   * @return X509Certificate  the end entity certificate (always null for RSA CAs)
   */
  @Override
  protected X509Certificate fetchCertificate(String requestData, PasswordAuthentication credentials, StringBuilder requestId)
  {
    // The credentials are stored in the inherited field before the request is executed, since
    // executeForBody takes no credentials argument.
    this.credentials = credentials;
    CertLog.log("Requestinng end entity certificate for " + getHandlerName() + ","
        + "user " + identity + ", profile " + profile.getProfileName());

    X509Certificate certificate = null;      
    byte[] content;
    PostMethod method;
    
    try
    {
      // Builds the PKCS#10 submission POST. An encoding failure is logged and returns null without
      // contacting the CA.
      method = createChainMethodForUrl(profile, requestData);        
    }
    catch(UnsupportedEncodingException e)
    {
      CertLog.log("Unsupported encoding exception occurred for " + identity + ": " + e.getMessage());
      return null;
    }

    content = executeForBody(method);
    
    if (content != null)
    {
      // A reply that is not HTML returns null and leaves requestId untouched.
      if (!responseMediaType(method).equalsIgnoreCase(CONTENT_TYPE_HTML))
      {
        return null;
      }
      
      // The bytes are decoded with the platform default charset before the text search.
      String contentHtml=new String(content);
      // indexOf must be greater than zero, so the accepted text counts only past the first
      // character. A match appends "0", making the caller's id non-empty, while the certificate
      // returned stays null.
      if(contentHtml.indexOf(REQUEST_ACCEPTED_TEXT,0)>0)
      {
          requestId.append("0");
      }
    }

    return certificate;
  }

  /**
   * Polls the CA to check whether an end entity certificate has been issued.
   * 
   * @param credentials  the authentication data used to access the CA
   * @param requestId certificate request id
   * 
   * @return X509Certificate  the end entity certificate if a certificate is
   *   issued else null
   */
  @Override
  protected X509Certificate fetchCertificate(PasswordAuthentication credentials, StringBuilder requestId)
  {
    // This overload only polls. It never submits a request, and its credentials are stored the
    // same way as on submission.
    this.credentials = credentials;
    CertLog.log("Requestinng end entity certificate for " + getHandlerName() + ","
        + "user " + identity + ", profile " + profile.getProfileName());

    X509Certificate certificate = null;      
    HttpMethod method = null;
    byte[] content = null;
    {
    	 // With no id, the user's certificate is searched for by email and an HTML page is
    	 // expected. With an id, that id is fetched directly and a PKCS#7 chain response is
    	 // expected.
    	 if(requestId == null || requestId.length() == 0 )
         {
           method = createSearchMethod(profile);
           if(method == null) return null;
           
           content = executeForBody(method);
           if (content == null || !responseMediaType(method).equalsIgnoreCase(CONTENT_TYPE_HTML))
           {
             return null;
           }
          // The search page body goes through extractCertificateData, and its result is what
          // parseCertificate decodes.
          content = extractCertificateData(content);
        }
        else
        {
          method = createGetEndEntityMethod(profile, requestId.toString());        
          if(method  == null) return null;
          
          content = executeForBody(method);
          if (content == null || !responseMediaType(method).equalsIgnoreCase(CONTENT_TYPE_PKCS7_CHAIN))
          {
            return null;
          }
        }
    
        // Both branches end here. A null or unmatched body gives null.
        certificate = parseCertificate(content);
    }

    return certificate;
  }

  /**
   * Returns a <code>PostMethod</code> for the HTTP connection to the CA.
   * 
   * @param profile  request profile
   * @param requestData  the certificate signing request
   * @return PostMethod  the method used to connect to the CA
   */
  @Override
  protected PostMethod createChainMethodForUrl(PkcsRequestConfig profile, String requestData) throws UnsupportedEncodingException
  {
    String url = profile.getHost();
    
    PostMethod method = new PostMethod(url + ADD_PKCS10_REQUEST_PATH);

    method.addParameter(CA_PARAM, profile.getCertificateName());
    method.addParameter(DOMAIN_ID_PARAM,profile.getCertificateSecret());
    method.addParameter(PRO_PARAM, NO_EXTENSIONS_VALUE);
    method.addParameter(PKCS10_INPUT_PARAM, requestData);
    method.addParameter(SUBMIT_BUTTON_PARAM, SUBMIT_PKCS10_ACTION);
    
    if (httpParamName != null && httpParamValue != null)
    {
      method.addParameter(httpParamName,httpParamValue);
    }

    return method;  
  }

  /**
   * Creates a <code>PostMethod</code> that searches the CA for the user's
   * certificate by email address.
   * 
   * @param profile  the request profile
   * @return method  create <code>PostMethod</code> for request
   */
  protected PostMethod createSearchMethod(PkcsRequestConfig profile)
  {
    // Without an identity there is nothing to search on, so null is returned and the polling
    // caller returns null without a request.
    if(identity == null)
    {
      return null;
    }
    String url = profile.getHost();
    
    PostMethod method = new PostMethod(url+ CERT_SEARCH_RESULTS_PATH);

    method.addParameter(CA_PARAM, profile.getCertificateName());
    method.addParameter(DOMAIN_ID_PARAM,profile.getCertificateSecret());
    // Asks for an exact match ("is") on the email field against the user's identity.
    method.addParameter(MATCH_FIELD_PARAM, EMAIL_FIELD_VALUE);
    method.addParameter(MATCH_TYPE_PARAM, IS_MATCH_VALUE);
    method.addParameter(MATCH_ON_PARAM, identity);

    if (httpParamName != null && httpParamValue != null)
    {
      method.addParameter(httpParamName,httpParamValue);
    }

    return method;
  }

  /**
   * Decodes the bytes for an end entity certificate.
   * 
   * @param certificateData  the raw bytes of end entity certificate
   * @return certificate  the decoded X509 end entity certificate
   */
  @Override
  public X509Certificate parseCertificate(byte[] certificateData)
  {
    CertLog.log("Retrieving end entity certificate from the MS CA for " + identity);
    X509Certificate certificate = null;
    if(certificateData != null)
    {
      try
      {
        // The first X509 certificate that passes matchesIdentity is returned. Each non-matching
        // certificate before it is logged.
        CertificateFactory factory = CertificateFactory.getInstance("X509");
        Collection chain = factory.generateCertificates(new ByteArrayInputStream(certificateData));
        if (chain != null && chain.size() > 0) 
        {
          for (Iterator it = chain.iterator(); it.hasNext();)
          {
            Certificate cert = (Certificate)it.next();
            if (cert instanceof X509Certificate) 
            {
              X509Certificate eeCert = (X509Certificate)cert;
              if(matchesIdentity(eeCert))
              {
                certificate = eeCert;
                break;
              }
              else
              {
                CertLog.log("Invalid MS CA certificate chain for " + identity);
              }
            }
          }
        }
      }
      catch (CertificateException ce) 
      {
        CertLog.log("Exception occurred retrieving certificate chain from the MS CA " + "for " + identity + ": " + ce.getMessage());
      }
    }

    // Logged for any null outcome: null input, a decode error, or no certificate matching the
    // identity.
    if (certificate == null)
    {
      CertLog.log("There was an error parsing data for the end entity certificate.  "
          + "Please see the CA log for more details.");
    }
    return certificate;
  }

  /**
   * Method that will return the content type for the request
   * @return the content type for the request
   */
  @Override
  protected String getContentType() 
  {
    // The content type this handler reports for its requests.
    return OCTET_STREAM_TYPE;
  }

  /**
   * Fetches an issued certificate by posting the request id as the md5 field with the domain id. A
   * null or empty id returns null so no request is made.
   */
  protected PostMethod createGetEndEntityMethod(PkcsRequestConfig profile, String requestId)
  {
    if (requestId == null || requestId.length() == 0)
    {
      return null;
    }
    
    String url = profile.getHost();


    PostMethod method = new PostMethod(url + GET_END_ENTITY_CERT_PATH);

    method.addParameter(MD5_PARAM, requestId);
    method.addParameter(DOMAIN_ID_PARAM, profile.getCertificateSecret());

    if (httpParamName != null && httpParamValue != null)
    {
      method.addParameter(httpParamName,httpParamValue);
    }

    return method; 
  }

protected byte[] extractCertificateData(byte[] certificateData)
{
  return null;
}

}
