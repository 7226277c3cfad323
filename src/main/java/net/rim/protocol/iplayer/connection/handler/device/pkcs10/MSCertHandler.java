/*
 * Runs certificate enrollment over HTTP against a Microsoft certsrv site. A request is posted to
 * certfnsh.asp and the returned HTML is scraped. If it holds the issued-certificate link, that
 * certificate is fetched and parsed. If it holds a request id or a pending or refused marker, the
 * two-argument fetchCertificate polls with the id. The CA chain is fetched separately, from a
 * certnew.p7b URL built from the renewal count on certcarc.asp, or from a configured property when
 * that fails. Both fetch paths store the caller's credentials in the shared credentials field
 * before any request, and URLs are resolved through getHost.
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

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.handler.device.pkcs10.logging.CertLog;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * Talks to the CA's certsrv web pages over HTTP and scrapes the returned HTML for chain renewal
 * counts, request ids and the issued-certificate link.
 */
public class MSCertHandler extends CaHttpConnection {
   /**
    * Property key that createChainMethod reads when the certcarc.asp page yields no chain URL.
    */
   private static final String CHAIN_URL_PROPERTY = "application.handler.pkcs10.mscachainurl";
   private static final String SAVE_CERT_PARAM = "SaveCert";
   private static final String TARGET_STORE_FLAGS_PARAM = "TargetStoreFlags";
   private static final String THUMBPRINT_PARAM = "ThumbPrint";
   private static final String FRIENDLY_TYPE_PARAM = "FriendlyType";
   private static final String CERT_TEMPLATE_PREFIX = "CertificateTemplate:";
   private static final String CERT_ATTRIB_PARAM = "CertAttrib";
   private static final String CERT_REQUEST_PARAM = "CertRequest";
   private static final String MODE_PARAM = "Mode";
   /**
    * Order matters because config flags index this array directly: 0 is ClientAuth, 1 Machine, 2
    * SmartcardUser, 3 User.
    */
   private static final String[] CERT_TEMPLATES = new String[]{"ClientAuth", "Machine", "SmartcardUser", "User"};
   /**
    * Index into CERT_TEMPLATES used when no flags are set for a type 0 request; 3 selects "User".
    */
   private static int DEFAULT_TEMPLATE_INDEX = 3;
   private static final String CERTSRV_PATH = "/certsrv/";
   private static final String FINISH_PAGE = "certfnsh.asp";
   private static final String CHAIN_PAGE = "certcarc.asp";
   private static final String CA_CERT_PATH = "certnew.p7b?ReqID=CACert&Renewal=";
   private static final String CERT_PATH = "certnew.cer?ReqID=";
   private static final String ENC_BIN = "Enc=bin";
   private static final String ENC_B64 = "Enc=b64";
   private static final String REQ_ID_PARAM = "ReqID";
   private static final String LOC_INFO_REQ_ID = "locInfoReqID";
   private static final String LOC_INFO_CHK_PND = "locInfoChkPnd";
   private static final String LOC_INFO_REQ_ID_REASON = "locInfoReqIDandReason";
   private static final String MODE_NEW_REQ = "newreq";
   private static final String MODE_CHK_PND = "chkpnd";
   private static final String AMPERSAND = "&";
   private static final String RENEWALS_PREFIX = "var nRenewals=";
   private static final String SEMICOLON = ";";
   private static final String GET_CERT_FUNCTION = "function handleGetCert()";
   private static final String X509_TYPE = "X.509";

   MSCertHandler(DataOutputStream output, PkcsRequestConfig config, String user) {
      super(output, config, user);
   }

   @Override
   public String getHandlerName() {
      // Appears in the request log lines of both fetchCertificate overloads.
      return "MSHTTP";
   }

   @Override
   protected GetMethod createPingMethod(PkcsRequestConfig config) {
      // The ping goes to the host with "/certsrv/" appended by getHost().
      String url = new String(this.getHost());
      return new GetMethod(url);
   }

   @Override
   protected HttpMethod createChainMethod(PkcsRequestConfig config) {
      // Scraping certcarc.asp comes first because it gives the current renewal count; the
      // configured property is used only when that fails.
      String chainUrl = null;

      {
         // getHost() supplies the certsrv path, so the page name is appended directly.
         String pageUrl = this.getHost() + "certcarc.asp";
         GetMethod pageMethod = new GetMethod(pageUrl);
         if (pageMethod != null) {
            byte[] body = this.executeForBody(pageMethod);
            if (body != null) {
               String page = new String(body);
               // buildChainUrl gives null when the renewal variable is missing or malformed; the
               // whole page is then logged before falling back to the property.
               chainUrl = this.buildChainUrl(page);
               if (chainUrl == null) {
                  CertLog.log("Failed to construct the chain URL from:\n" + page);
               }
            }
         }
      }

      // fall back to the configured chain URL
      if (chainUrl == null) {
         chainUrl = RimPublicProperties.getInstance().getProperty("application.handler.pkcs10.mscachainurl");
      }

      // A null return means neither the scraped page nor the property produced a URL.
      if (chainUrl != null) {
         return new GetMethod(chainUrl);
      } else {
         CertLog.log("Failed to construct and retrieve the chain URL for " + this.identity);
         return null;
      }
   }

   /**
    * Returns only the X.509 certificates that pass isCertificateValid. Non-X.509 entries are
    * skipped silently and invalid ones are logged and dropped. Returns null when none remain or
    * parsing fails.
    */
   @Override
   public X509Certificate[] parseCertChain(byte[] data) {
      X509Certificate[] chain = null;
      CertLog.log("Retrieving certificate chain from MS CA for " + this.identity);

      try {
         CertificateFactory factory = CertificateFactory.getInstance("X.509");
         // CertificateFactory for X.509 accepts a PKCS#7 bundle, such as the certnew.p7b response,
         // as well as concatenated certificates.
         Collection certificates = factory.generateCertificates(new ByteArrayInputStream(data));
         if (certificates != null && certificates.size() > 0) {
            Collection validCertificates = new ArrayList();
            Iterator iterator = certificates.iterator();

            while(iterator.hasNext()) {
               Certificate certificate = (Certificate)iterator.next();
               if (certificate instanceof X509Certificate) {
                  if (this.isCertificateValid((X509Certificate)certificate)) {
                     validCertificates.add((X509Certificate)certificate);
                  } else {
                     CertLog.log("Invalid MS CA certificate chain for " + this.identity);
                  }
               }
            }

            if (validCertificates.size() > 0) {
               // Order follows the factory's collection, minus the dropped entries.
               chain = (X509Certificate[])validCertificates.toArray(new X509Certificate[validCertificates.size()]);
            }
         }
      } catch (CertificateException e) {
         CertLog.log("Exception occurred retrieving certificate chain from the MS CA for " + this.identity + ": " + e.getMessage());
      }

      return chain;
   }

   @Override
   protected X509Certificate fetchCertificate(String request, PasswordAuthentication auth, StringBuilder requestId) {
      // Stored before any request so the HTTP calls below run with this user's credentials.
      this.credentials = auth;
      CertLog.log("Requestinng end entity certificate for " + this.getHandlerName() + ",user " + this.identity + ", profile " + this.profile.getProfileName());
      HttpMethod requestMethod = null;

      try {
         // A null profile makes createChainMethodForUrl throw IllegalArgumentException, which is
         // logged here and becomes a null result.
         requestMethod = this.createChainMethodForUrl(this.profile, request);
      } catch (UnsupportedEncodingException e) {
         CertLog.log("Unsupported encoding exception occurred for " + this.identity + ": " + e.getMessage());
         return null;
      } catch (IllegalArgumentException e) {
         CertLog.log("Illegal argument exception occurred for " + this.identity + ": " + e.getMessage());
         return null;
      }

      // A null body ends the attempt with no further requests.
      byte[] body = this.executeForBody(requestMethod);
      if (body != null) {
         // The submit page must come back as HTML because the issued-certificate link is scraped
         // from it.
         if (!responseMediaType(requestMethod).equalsIgnoreCase(CONTENT_TYPE_HTML)) {
            return null;
         } else {
            // new String(body) decodes with the platform default charset.
            String page = new String(body);
            HttpMethod fetchMethod = null;

            try {
               // Besides building the GET, this call may clear or fill requestId, which is how the
               // pending case reaches the poll below.
               fetchMethod = this.createCertFetchMethod(this.profile, page, requestId);
               // the certificate was not issued right away; poll for the pending request
               if (fetchMethod == null) {
                  // Delegates to the polling overload with the same builder. A filled id is
                  // checked once right away. A cleared id, meaning refused, returns null without
                  // another request.
                  return this.fetchCertificate(auth, requestId);
               }
            } catch (UnsupportedEncodingException e) {
               CertLog.log("Unsupported encoding exception occurred for " + this.identity + ": " + e.getMessage());
               return null;
            }

            body = this.executeForBody(fetchMethod);
            if (body != null) {
               // Both the certificate MIME type and text/html are passed to the parser;
               // parseCertificate decides whether the bytes hold a certificate.
               String type = responseMediaType(fetchMethod);
               if (type.equalsIgnoreCase(CONTENT_TYPE_X509_CERT) || type.equalsIgnoreCase(CONTENT_TYPE_HTML)) {
                  return this.parseCertificate(body);
               }

               // Reached only for a body of some other media type; a null body returns null
               // without this log line.
               CertLog.log("There was an error fetching the end entity certificate.  Please see the CA log for more details.");
            }

            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * Polls a pending request by id. An empty or null id means there is nothing to poll and returns
    * null without any request.
    */
   @Override
   protected X509Certificate fetchCertificate(PasswordAuthentication auth, StringBuilder requestId) {
      if (requestId != null && requestId.length() != 0) {
         this.credentials = auth;
         CertLog.log("Requestinng end entity certificate for " + this.getHandlerName() + ",user " + this.identity + ", profile " + this.profile.getProfileName());
         HttpMethod fetchMethod;

         try {
            // The status query goes to certfnsh.asp with the stored id, and the answer must again
            // be an HTML page.
            HttpMethod pendingMethod = this.createCheckPendingMethod(this.profile, requestId.toString());
            byte[] body = this.executeForBody(pendingMethod);
            if (body == null || !responseMediaType(pendingMethod).equalsIgnoreCase(CONTENT_TYPE_HTML)) {
               CertLog.log("There was an error making a request for the end entity certificate.  Please see the CA log for more details.");
               return null;
            }

            String page = new String(body);
            // The status page is scraped exactly like a submission response, so this call can
            // clear requestId (refused) or rewrite it (still pending).
            fetchMethod = this.createCertFetchMethod(this.profile, page, requestId);
            // Still pending or refused; the caller keeps whatever requestId now holds for the next
            // poll.
            if (fetchMethod == null) {
               return null;
            }
         } catch (UnsupportedEncodingException e) {
            CertLog.log("End entity request exception for " + this.getHandlerName() + ",user " + this.identity + ", profile " + this.profile.getProfileName() + " : " + e.getMessage());
            return null;
         }

         byte[] body = this.executeForBody(fetchMethod);
         if (body != null) {
            String type = responseMediaType(fetchMethod);
            if (type.equalsIgnoreCase(CONTENT_TYPE_X509_CERT) || type.equalsIgnoreCase(CONTENT_TYPE_HTML)) {
               return this.parseCertificate(body);
            }

            CertLog.log("There was an error fetching the pending end entity certificate.  Please see the CA log for more details.");
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * Template precedence: config tag, then flags as an index into CERT_TEMPLATES, then "User" for
    * type 0. Example: no tag and flags 1 sends CertAttrib "CertificateTemplate:Machine". An index
    * outside 0..3 sends no CertAttrib.
    */
   @Override
   protected PostMethod createChainMethodForUrl(PkcsRequestConfig config, String request) throws UnsupportedEncodingException {
      if (config == null) {
         throw new IllegalArgumentException();
      } else {
         // The host comes from the config argument rather than this.profile. Mode newreq marks a
         // fresh submission, and CertRequest carries the request text as given.
         PostMethod method = new PostMethod(this.getHost(config.getHost()) + "certfnsh.asp");
         int templateIndex = -1;
         method.addParameter("Mode", "newreq");
         method.addParameter("CertRequest", request);
         // Flags of 0 or more always win over the type, so a type 0 config with flags 2 gets
         // SmartcardUser. Negative flags with a type other than 0 leave the index at -1, so only a
         // tag can add a template.
         if (config.getFlags() >= 0) {
            templateIndex = config.getFlags();
         } else if (config.getType() == 0) {
            templateIndex = DEFAULT_TEMPLATE_INDEX;
         }

         String template = null;
         // The tag is used verbatim and replaces any choice made from the index.
         if (config.getTag() != null) {
            template = config.getTag();
         } else if (templateIndex >= 0 && templateIndex < CERT_TEMPLATES.length) {
            template = CERT_TEMPLATES[templateIndex];
         }

         if (template != null) {
            method.addParameter("CertAttrib", "CertificateTemplate:" + template);
         }

         // The extra form field is added only when both its name and value are set.
         if (this.httpParamName != null && this.httpParamValue != null) {
            method.addParameter(this.httpParamName, this.httpParamValue);
         }

         return method;
      }
   }

   /**
    * Asks certfnsh.asp for the status of a request submitted earlier, identified by ReqID.
    */
   protected PostMethod createCheckPendingMethod(PkcsRequestConfig config, String requestId) throws UnsupportedEncodingException {
      // Like the submission, this takes the host from config. The id string is sent as given, with
      // SaveCert and TargetStoreFlags fixed.
      PostMethod method = new PostMethod(this.getHost(config.getHost()) + "certfnsh.asp");
      method.addParameter("Mode", "chkpnd");
      method.addParameter("ReqID", requestId);
      method.addParameter("SaveCert", "yes");
      method.addParameter("TargetStoreFlags", "0");
      return method;
   }

   @Override
   public X509Certificate parseCertificate(byte[] data) {
      CertLog.log("Retrieving end entity certificate from the MS CA for " + this.identity);
      if (data != null) {
         try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            // generateCertificate reads the first certificate in the bytes. Data that is not a
            // certificate, such as an HTML page, ends in CertificateException and the null result.
            Certificate certificate = factory.generateCertificate(new ByteArrayInputStream(data));
            // A parsed certificate is returned only when it matches this handler's identity; any
            // other outcome logs and returns null.
            if (certificate instanceof X509Certificate && this.matchesIdentity((X509Certificate)certificate)) {
               return (X509Certificate)certificate;
            }
         } catch (CertificateException e) {
            CertLog.log("Exception occurred retrieving end entity certificate from the MS CA for " + this.identity + ": " + e.getMessage());
         }
      }

      CertLog.log("There was an error parsing data for the end entity certificate.  Please see the CA log for more details.");
      return null;
   }

   @Override
   protected String getContentType() {
      // Matches the PKCS#7 chain that buildChainUrl points at through certnew.p7b.
      return "application/x-pkcs7-certificates";
   }

   // Reads the pending request id that follows "is" up to the next '.' in the CA page.
   protected boolean extractRequestId(String page, StringBuilder requestId) {
      if (page == null) {
         return false;
      } else {
         // Only text after the first locInfoReqID marker is searched, so an earlier "is" or '.' on
         // the page is ignored.
         int markerIndex = page.indexOf("locInfoReqID", 0);
         if (markerIndex < 0) {
            return false;
         } else {
            int start = page.indexOf("is", markerIndex);
            // Skips the two characters of "is". Example: "locInfoReqID ... is 17." yields "17". On
            // success the builder's previous contents are replaced; on failure they are left as
            // they were.
            start += 2;
            int end = page.indexOf('.', start);
            if (end < 0) {
               return false;
            } else {
               requestId.setLength(0);
               requestId.append(page.substring(start, end).trim());
               return true;
            }
         }
      }
   }

   /**
    * Returns a GET for the issued certificate, or null when the page shows no issued link. In that
    * case requestId tells the caller which case applies: cleared means refused, filled means
    * pending.
    */
   protected GetMethod createCertFetchMethod(PkcsRequestConfig config, String page, StringBuilder requestId) throws UnsupportedEncodingException {
      // The handleGetCert script marks a page that offers the issued certificate. The refused,
      // pending-id and pending checks run only when it is missing.
      int functionIndex = page.indexOf("function handleGetCert()", 0);
      if (functionIndex < 0) {
         // Checked before extractRequestId because this page also carries a request id, which
         // would otherwise be taken as pending.
         if (this.hasRequestReasonMarker(page)) {
            requestId.setLength(0);
            CertLog.log("Certificate not issued for " + this.identity);
            return null;
         }

         if (this.extractRequestId(page, requestId)) {
            return null;
         }

         // A pending marker without a readable id still means pending, and requestId is left as
         // the caller passed it.
         if (this.hasPendingMarker(page)) {
            return null;
         }
      }

      // When the function marker is absent, functionIndex is -1 and String.indexOf treats that as
      // a search from the start of the page.
      int start = page.indexOf("certnew.cer?ReqID=", functionIndex);
      // No link after the marker, or none anywhere when the marker is absent, also means there is
      // nothing to fetch.
      if (start == -1) {
         return null;
      } else {
         // 18 is the length of "certnew.cer?ReqID=". Example: "certnew.cer?ReqID=42&..." builds
         // host + "/certsrv/certnew.cer?ReqID=42&Enc=bin".
         start += 18;
         int end = page.indexOf("&", start);
         if (end < 0) {
            return null;
         } else {
            // Ids longer than ten characters are rejected before parsing.
            if (end - start > 10) {
               return null;
            } else {
               // The id is parsed and appended again, so leading zeros are dropped: "007" becomes
               // ReqID=7.
               int issuedId = Integer.parseInt(page.substring(start, end));
               StringBuilder url = new StringBuilder();
               url.append(this.getHost());
               url.append("certnew.cer?ReqID=");
               url.append(issuedId);
               url.append("&");
               url.append("Enc=bin");
               return new GetMethod(url.toString());
            }
         }
      }
   }

   /**
    * True when the page contains locInfoChkPnd anywhere; a null page counts as not pending.
    */
   protected boolean hasPendingMarker(String page) {
      if (page == null) {
         return false;
      } else {
         return page.indexOf("locInfoChkPnd", 0) < 0 ? false : true;
      }
   }

   /**
    * createCertFetchMethod treats this marker as a refusal. The marker begins with "locInfoReqID",
    * so such a page would also satisfy extractRequestId; that is why this check runs first.
    */
   protected boolean hasRequestReasonMarker(String page) {
      if (page == null) {
         return false;
      } else {
         return page.indexOf("locInfoReqIDandReason", 0) < 0 ? false : true;
      }
   }

   /**
    * Builds the chain download URL from the renewal count that certcarc.asp declares in a script
    * variable. Returns null when the variable or its closing semicolon is missing.
    */
   protected String buildChainUrl(String page) {
      if (page == null) {
         return null;
      } else {
         int start = page.indexOf("var nRenewals=", 0);
         if (start == -1) {
            return null;
         } else {
            // 14 is the length of "var nRenewals=". Example: "var nRenewals=2;" gives host +
            // "/certsrv/certnew.p7b?ReqID=CACert&Renewal=2&Enc=bin". Counts longer than three
            // characters give null.
            start += 14;
            int end = page.indexOf(";", start);
            if (end == -1) {
               return null;
            } else {
               if (end - start > 3) {
                  return null;
               } else {
                  // Parsing and appending again normalizes the count, so "02" becomes Renewal=2.
                  int renewals = Integer.parseInt(page.substring(start, end));
                  StringBuilder url = new StringBuilder();
                  url.append(this.getHost());
                  url.append("certnew.p7b?ReqID=CACert&Renewal=");
                  url.append(renewals);
                  url.append("&");
                  url.append("Enc=bin");
                  return url.toString();
               }
            }
         }
      }
   }

   /**
    * Resolves the current profile's host. Every URL uses it except the two POST builders, which
    * take the host from a config.
    */
   protected String getHost() {
      return this.getHost(this.profile.getHost());
   }

   protected String getHost(String host) {
      return host != null && host.indexOf("/certsrv/") < 0 ? host + "/certsrv/" : host;
   }
}
