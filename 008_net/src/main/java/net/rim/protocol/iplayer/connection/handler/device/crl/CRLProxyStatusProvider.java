/*
 * Answers revocation status requests that arrive as a channel-framed request, one channel per
 * certificate. It decodes a list of CRL locations and a flag that allows unverified CRLs, then
 * reads each channel's serial number, issuer name and optional key blob. It takes CRLs from the
 * shared CrlCache or fetches them over HTTP or LDAP. Each CRL whose issuer matches a channel is
 * checked against that channel's serial number, after a signature check that uses the key blob or
 * an issuer certificate found in the cache or over LDAP. Per-channel results are merged by
 * precedence and written into the ResultCache.
 */
package net.rim.protocol.iplayer.connection.handler.device.crl;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;
import javax.security.auth.x500.X500Principal;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.platform.base.gateway.service.logging.AppLog;
import net.rim.ippp.proxy.server.layers.lowerlayer.push.protocol.handlers.crl.logging.CrlLog;
import net.rim.ippp.proxy.server.layers.lowerlayer.push.protocol.handlers.crl.CertificateCache;
import net.rim.ippp.proxy.server.layers.lowerlayer.push.protocol.handlers.crl.CrlRecord;
import net.rim.ippp.proxy.server.layers.lowerlayer.push.protocol.handlers.crl.CrlCache;
import net.rim.ippp.frame.ChannelReader;
import net.rim.ippp.frame.ResultCache;
import net.rim.ippp.frame.LdapLookup;
import net.rim.ippp.asn.stream.Asn1Exception;
import net.rim.ippp.asn.stream.DerDecoder;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.ProxyStatusProvider;

public class CRLProxyStatusProvider extends ProxyStatusProvider {

  private static final long providerUid = -2255283056435802812L;

  /**
   * Field numbers within the request: url and unverified are read as control data, while serial,
   * issuer and key are read per channel; status is the slot written back into the result cache.
   */
  private static final int urlFieldId = 1;
  private static final int serialFieldId = 2;
  private static final int statusFieldId = 3;
  private static final int issuerFieldId = 4;
  private static final int keyFieldId = 5;
  private static final int unverifiedFieldId = 6;

  /**
   * The ordering matters: addStatus treats a numerically larger value as stronger, so unknown (-1)
   * loses to good (0), which loses to revoked (1).
   */
  public static final int unknownStatus = -1;
  public static final int goodStatus = 0;
  public static final int revokedStatus = 1;

  private static final String crlAttribute = "certificaterevocationlist";
  private static final String crlBinaryAttribute = "certificaterevocationlist;binary";
  private static final String arlAttribute = "authorityrevocationlist";
  private static final String arlBinaryAttribute = "authorityrevocationlist;binary";
  private static final String caCertAttribute = "cacertificate";
  private static final String caCertBinaryAttribute = "cacertificate;binary";

  /**
   * Attributes asked for in the LDAP CRL search; caCertAttributeNames are asked for when fetching
   * issuer certificates. getAttribute checks names in its own fixed order, not this array's.
   */
  private static final String[] crlAttributeNames =
    { crlAttribute, crlBinaryAttribute, arlAttribute, arlBinaryAttribute };
  private static final String[] caCertAttributeNames =
    { caCertAttribute, caCertBinaryAttribute };

  /**
   * Filter that matches any entry at the searched LDAP location.
   */
  private static final String objectClassFilter = "(objectclass=*)";

  /**
   * Read by decodeURLs for the default CRL URL; it stays unassigned when the constructor's lookup
   * throws.
   */
  private RimPublicProperties properties;

  public CRLProxyStatusProvider()
  {
    super(providerUid);

    // A failure to load the properties is logged rather than thrown, so the provider is still
    // constructed.
    try {
      properties = RimPublicProperties.getInstance();
    } catch (Throwable e) {
      CrlLog.log(AppLog.getResource("EV_CRL_CONF_INSTANCE"));
    }
  }


  /**
   * Returns false only when the URL list or the unverified flag can't be decoded; otherwise true.
   * A channel that matched no CRL issuer gets no status written at all.
   */
  @Override
  public boolean processStatusRequest(ChannelReader requestData, ResultCache statusCache)
  {
    CrlLog.log(AppLog.getResource("EV_CRL_STARTING_REQUEST"));

    String[] urls = null;
    boolean allowUnverified = false;

    try {
      // Load data
      urls = decodeURLs(requestData.getControlData(urlFieldId));

      // The flag is set only when the field is exactly one byte equal to 1; a missing field, any
      // other length or any other value leaves it false.
      byte[] allowUnverifiedBytes = requestData.getControlData(unverifiedFieldId);
      if ((allowUnverifiedBytes != null) && (allowUnverifiedBytes.length == 1)) {
        if (allowUnverifiedBytes[0] == 1) {
          allowUnverified = true;
        }
      }
    } catch (IOException ioe) {
      return false;
    }

    CrlLog.log(MessageFormat.format(AppLog.getResource("EV_CRL_ALLOW_UNVERIFIED_CRLS"), Boolean.toString(allowUnverified)));

    // Build table to contain the status for each request, by msg id
    Hashtable statusTable = new Hashtable();

    CrlCache cache = CrlCache.getInstance();

    // Parse out serial numbers, load them into an array, create a table for fetched status,
    // get the CRLs and check the serial number of each against those CRLs.

    int[] channelId = requestData.getChannelIds();
    // These arrays are indexed by position k in channelId, not by the channel id itself;
    // channelId[k] maps back to the id.
    int numChannels = channelId.length;
    byte[][] serialNum = new byte[numChannels][];
    byte[][] issuerName = new byte[numChannels][];
    byte[][] publicKey = new byte[numChannels][];
    for (int k = 0; k < numChannels; k++) {
      serialNum[k] = requestData.getChannelData(channelId[k], serialFieldId);
      issuerName[k] = requestData.getChannelData(channelId[k], issuerFieldId);
      publicKey[k] = requestData.getChannelData(channelId[k], keyFieldId);
    }

    // Every URL's CRLs are checked against every channel, so one channel can collect several
    // candidate statuses, which addStatus merges.
    int numUrls = urls.length;
    for (int m = 0; m < numUrls; m++) {
      // A null result means nothing is cached for this URL. fetchCRLs never returns null, so an
      // empty array is what gets handed to cacheCrls when nothing could be fetched.
      X509CRL[] crls = cache.getCachedCrls(urls[m]);
      if (crls == null) {
        crls = fetchCRLs(urls[m]);
        cache.cacheCrls(urls[m], crls);
      }
      int numCrls = crls.length;
      for (int n = 0; n < numCrls; n++) {
        X509CRL crl = crls[n];
        X500Principal issuerPrincipal = crl.getIssuerX500Principal();
        for (int k = 0; k < numChannels; k++) {
          // The issuer bytes are turned into a string with the platform charset and parsed as a
          // distinguished name. principalEquals ignores the order of the name's components.
          if (principalEquals(issuerPrincipal, new X500Principal(new String(issuerName[k])))) {
            boolean verified = false;
            // Verify the CRL signature
            if (publicKey[k] != null) {
              // A key blob sent with the request takes priority; without one, the issuer
              // certificate is looked up in the certificate cache or over LDAP.
              verified = verifyCRL(urls[m], crl, publicKey[k]);
            } else {
              verified = fetchIssuerAndVerifyCRL(urls[m], crl, issuerPrincipal);
            }
            // With allowUnverified, a CRL whose signature couldn't be checked still yields good or
            // revoked, but the record carries verified=false.
            if (verified || allowUnverified) {
              // Now ready to check for a revocation entry.
              X509CRLEntry crlEntry = crl.getRevokedCertificate(new BigInteger(serialNum[k]));
              if (crlEntry != null) {
                CrlLog.log(MessageFormat.format(AppLog.getResource("EV_CRL_CERTIFICATE_REVOKED"),
                                                Integer.toString(k), urls[m]));
                addStatus(statusTable, channelId[k], revokedStatus, urls[m], crl, crlEntry, verified);
              } else {
                CrlLog.log(MessageFormat.format(AppLog.getResource("EV_CRL_CERTIFICATE_GOOD"), Integer.toString(k),
                                                urls[m]));
                addStatus(statusTable, channelId[k], goodStatus, urls[m], crl, crlEntry, verified);
              }
            } else {
              CrlLog.log(MessageFormat.format(AppLog.getResource("EV_CRL_CERTIFICATE_UNKNOWN"), Integer.toString(k),
                                              urls[m]));
              // Without a verified signature and without permission to use unverified CRLs, the
              // channel is marked unknown; no entry is passed, since none was looked up.
              addStatus(statusTable, channelId[k], unknownStatus, urls[m], crl, null, verified);
            }
          }
        }
      }
    }

    // Compile responses, put them in the status cache.

    for (Enumeration e = statusTable.keys(); e.hasMoreElements();) {
      Integer id = (Integer) e.nextElement();
      CrlRecord record = (CrlRecord) statusTable.get(id);
      // A record whose toBytes returns null is skipped, so nothing is written for that channel.
      byte[] statusBlob = record.toBytes();
      if (statusBlob != null) {
        int iplayerStatus;
        // Maps record types to result codes: good to 0, revoked to 1, and anything else, including
        // unknown (-1), to 2.
        switch (record.getType()) {
        case goodStatus:
          iplayerStatus = 0;
          break;
        case revokedStatus:
          iplayerStatus = 1;
          break;
        default:
          iplayerStatus = 2;
        }
        statusCache.setStatus(id, iplayerStatus);
        statusCache.writeSlot(id.intValue(), statusFieldId, statusBlob);

        // This is called once per record, so the value that remains comes from the last record
        // enumerated; Hashtable enumeration order is not defined.
        statusCache.setMaximumEntries(record.isEnabled() ? 20 : 40);
      }
    }
    return true;
  }


  // Given a blob of data, return an array of public keys
  private PublicKey[] getPublicKeys(byte[] b)
  {
    if (b == null) {
      throw new IllegalArgumentException();
    }

    try {
      ByteArrayInputStream byteIn = new ByteArrayInputStream(b);
      DataInputStream in = new DataInputStream(byteIn);
      int numHandheldKeys = in.readInt();
      PublicKey[] handheldKeys = new PublicKey[numHandheldKeys];
      for (int i = 0; i < numHandheldKeys; i++) {
        byte[] pk = new byte[in.readInt()];
        in.readFully(pk);
        // Try interpreting this public key both ways
        try {
          X509EncodedKeySpec keySpec = new X509EncodedKeySpec(pk);
          handheldKeys[i] = KeyFactory.getInstance("RSA").generatePublic(keySpec);
          // On success the DSA attempt is skipped.
          if (handheldKeys[i] != null) {
            continue;
          }
        } catch (InvalidKeySpecException ikse) {
        } catch (NoSuchAlgorithmException nsae) {
        }
        try {
          X509EncodedKeySpec keySpec = new X509EncodedKeySpec(pk);
          handheldKeys[i] = KeyFactory.getInstance("DSA").generatePublic(keySpec);
          if (handheldKeys[i] != null) {
            continue;
          }
        } catch (InvalidKeySpecException ikse) {
        } catch (NoSuchAlgorithmException nsae) {
        }
      }
      return handheldKeys;
    } catch (IOException e) {
    }
    return null;
  }


  /**
   * Decodes the blob into keys and returns true on the first key that verifies the CRL; a blob
   * with no usable key returns false.
   */
  private boolean verifyCRL(String url, X509CRL crl, byte[] publicKeys)
  {
    if ((crl == null) || (publicKeys == null)) {
      throw new IllegalArgumentException();
    }

    PublicKey[] handheldKeys = getPublicKeys(publicKeys);

    // A key blob that could not be read yields no keys
    int numKeys = (handheldKeys == null) ? 0 : handheldKeys.length;
    for (int i = 0; i < numKeys; i++) {
      if (verifyCRL(url, crl, handheldKeys[i])) {
        CrlLog.log(MessageFormat.format(AppLog.getResource("EV_CRL_VERIFIED_CRL_WITH_HANDHELD_KEY"), url));
        return true;
      }
    }
    CrlLog.log(MessageFormat.format(AppLog.getResource("EV_CRL_COULD_NOT_VERIFY_CRL_WITH_HANDHELD_KEY"), url));
    return false;
  }


  /**
   * Every checked verification exception is reported as false; only unchecked exceptions escape.
   */
  private boolean verifyCRL(String url, X509CRL crl, PublicKey key)
  {
    try {
      crl.verify(key);
      return true;
    } catch (InvalidKeyException e) {
    } catch (NoSuchProviderException e) {
    } catch (SignatureException e) {
    } catch (CRLException e) {
    } catch (NoSuchAlgorithmException e) {
    }
    return false;
  }


  /**
   * Builds the stored record. A CRL without a nextUpdate gives 0, and revocation time and reason
   * stay 0 unless the type is revoked.
   */
  private CrlRecord getCertStatus(int type, X509CRL crl, X509CRLEntry crlEntry, boolean verified)
    throws IOException
  {
    long updateTime = crl.getThisUpdate().getTime();
    long nextUpdateTime = (crl.getNextUpdate() == null) ? 0 : crl.getNextUpdate().getTime();

    long revocationTime = 0;
    int revocationReason = 0;

    if (type == revokedStatus) {
      // Callers pass revokedStatus only together with the non-null entry that
      // getRevokedCertificate returned.
      revocationTime = crlEntry.getRevocationDate().getTime();
      if (crlEntry.hasExtensions()) {
        // CRL reason code extension
        byte[] x = crlEntry.getExtensionValue("2.5.29.21");
        if ((x != null) && (x.length > 0)) {
          try {
            revocationReason = (new DerDecoder(x)).readEnumerated();
          } catch (Asn1Exception ex) {
          }
        }
      }
    }

    return new CrlRecord(type, updateTime, nextUpdateTime, revocationTime, revocationReason, verified);
  }


  /**
   * Merges one candidate status into the table for a channel. For example, if the table holds good
   * (0), an incoming unknown (-1) is dropped and an incoming revoked (1) replaces it. Between
   * equal types, the CRL whose thisUpdate is later than the stored record's getCreatedTime wins.
   */
  private void addStatus(Hashtable statusTable, int channelId, int type, String url, X509CRL crl,
                         X509CRLEntry crlEntry, boolean verified)
  {
    Integer key = new Integer(channelId);
    try {
      CrlRecord in = (CrlRecord) statusTable.get(key);

      if (in == null) {
        statusTable.put(key, getCertStatus(type, crl, crlEntry, verified));
        CrlLog.log(MessageFormat.format(AppLog.getResource("EV_CRL_USING_STATUS"), Integer.toString(channelId), url));
        return;
      }

      int inType = in.getType();
      long inTime = in.getCreatedTime();

      // A revoked status has higher precedence than a good or an unknown.
      // A good status has higher precedence than an unknown.
      if (type < inType) {
        CrlLog.log(MessageFormat.format(AppLog.getResource("EV_CRL_NOT_USING_STATUS"), Integer.toString(channelId), url));
        return;
      }

      // Similarly, a revoked status has a higher precedence.
      if (type > inType) {
        statusTable.put(key, getCertStatus(type, crl, crlEntry, verified));
        CrlLog.log(MessageFormat.format(AppLog.getResource("EV_CRL_USING_STATUS"), Integer.toString(channelId), url));
        return;
      }

      // Same state, but more recent time.
      if (crl.getThisUpdate().getTime() > inTime) {
        statusTable.put(key, getCertStatus(type, crl, crlEntry, verified));
        CrlLog.log(MessageFormat.format(AppLog.getResource("EV_CRL_USING_STATUS"), Integer.toString(channelId), url));
        return;
      }

      // Same state, incoming is older.
      CrlLog.log(MessageFormat.format(AppLog.getResource("EV_CRL_NOT_USING_STATUS"), Integer.toString(channelId), url));
    } catch (IOException e) {
      // If building or reading a record threw, the same getCertStatus call is tried once more; a
      // second failure leaves the table as it was.
      try {
        statusTable.put(key, getCertStatus(type, crl, crlEntry, verified));
      } catch (IOException ie) {
      }
    }
  }


  private String[] decodeURLs(byte[] b) throws IOException
  {
    ByteArrayInputStream byteIn = new ByteArrayInputStream(b);
    DataInputStream in = new DataInputStream(byteIn);

    int numUrls = in.readInt();
    String[] urls = new String[numUrls];
    for (int i = 0; i < numUrls; i++) {
      urls[i] = in.readUTF();
      urls[i] = handleSpaces(urls[i]);
      CrlLog.log("URL[" + i + "]: " + urls[i]);
    }

    // Try to get a default URL from the properties
    String defaultUrl = properties.getProperty("application.handler.crl.DEFAULT_URL");
    if ((defaultUrl != null) && (defaultUrl.length() > 0)) {
      CrlLog.log("Default URL: " + defaultUrl);

      // Insert a default here, at the end
      String[] urlsWithDefault = new String[1 + numUrls];
      System.arraycopy(urls, 0, urlsWithDefault, 0, numUrls);
      urlsWithDefault[numUrls] = defaultUrl;
      urls = urlsWithDefault;
    }

    // Make the list of unique URLs
    urls = removeDuplicates(urls);
    CrlLog.log(MessageFormat.format(AppLog.getResource("EV_CRL_TRIMMED_LIST"), Integer.toString(urls.length)));

    return urls;
  }


  // Inexpensively trim down an array of URLs and return them.
  private String[] removeDuplicates(String[] in)
  {
    if ((in != null) && (in.length > 1)) {
      Hashtable urls = new Hashtable();
      int numUrls = in.length;
      for (int i = 0; i < numUrls; i++) {
        String url = in[i];
        urls.put(url, url);
      }

      int len = urls.size();
      if (len == numUrls) {
        return in;
      }

      String[] out = new String[len];
      int i = 0;
      for (Enumeration e = urls.elements(); e.hasMoreElements();) {
        out[i++] = (String) e.nextElement();
      }
      return out;
    }
    return in;
  }


  /**
   * Returns only the first attribute present, in the order CRL, CRL binary, ARL, ARL binary, CA
   * certificate, CA certificate binary; a result holding both a CRL and an ARL yields only the
   * CRL.
   */
  private Attribute getAttribute(Attributes attrs)
  {
    // Certificate revocation list entry
    Attribute a = attrs.get(crlAttribute);
    if (a != null) {
      return a;
    }

    a = attrs.get(crlBinaryAttribute);
    if (a != null) {
      return a;
    }

    // Authority revocation list entry
    a = attrs.get(arlAttribute);
    if (a != null) {
      return a;
    }

    a = attrs.get(arlBinaryAttribute);
    if (a != null) {
      return a;
    }

    // Certificate
    a = attrs.get(caCertAttribute);
    if (a != null) {
      return a;
    }

    a = attrs.get(caCertBinaryAttribute);
    if (a != null) {
      return a;
    }

    return null;
  }


  // Compare two X500 principals.
  public static boolean principalEquals(X500Principal p, X500Principal q)
  {
    if ((p == null) || (q == null)) {
      return ((p == null) && (q == null));
    }

    String ps = p.getName(X500Principal.RFC2253);
    Vector hashMap = parseString(ps);
    String qs = q.getName(X500Principal.RFC2253);
    return checkEquality(qs, hashMap);
  }


  /**
   * Trace for "CN=A,O=B": getPair gives (CN,A) and returns 5, then (O,B) and returns 9; the next
   * call finds no '=' and returns the length 8, which ends the loop.
   */
  private static Vector parseString(String name)
  {
    Vector components = new Vector();
    Pair pair;
    int i = 0;

    while (true) {
      pair = new Pair();
      i = getPair(name, i, pair);
      if (i == name.length()) {
        break;
      }
      components.addElement(pair);
    }

    return components;
  }


  /**
   * Every pair of name must be found in components by Pair.equals, and the number of pairs must
   * match the size of components.
   */
  private static boolean checkEquality(String name, Vector components)
  {
    Pair pair;
    int i = 0;
    int count = 0;

    while (true) {
      pair = new Pair();
      i = getPair(name, i, pair);
      if (i == name.length()) {
        break;
      }
      if (components.contains(pair) == false) {
        return false;
      }
      count++;
    }

    return count == components.size();
  }


  /**
   * Fills pair with the text from i up to the next '=' and from there to the next comma or the
   * end, and returns the index after that comma. It returns name.length() once no '=' remains,
   * which is the stop signal for both loops.
   */
  private static int getPair(String name, int i, Pair pair)
  {
    if (pair == null) {
      throw new IllegalArgumentException();
    }

    int equalIndex = name.indexOf((int) '=', i);
    int commaIndex = name.indexOf((int) ',', i);
    if (equalIndex == -1) {
      return name.length();
    }
    if (commaIndex == -1) {
      commaIndex = name.length();
    }
    pair.set(name.substring(i, equalIndex), name.substring(equalIndex + 1, commaIndex));

    return commaIndex + 1;
  }


  // Replace each space in the URL with "%20".
  private static String handleSpaces(String url)
  {
    if (url == null) {
      return null;
    }

    StringBuffer sb = new StringBuffer();
    int index;
    while ((index = url.indexOf((int) ' ')) != -1) {
      sb.append(url.substring(0, index));
      sb.append("%20");
      url = url.substring(index + 1);
    }
    sb.append(url);

    return sb.toString();
  }


  /**
   * Dispatches on the URL prefix, logs any Throwable, and always returns an array, empty when
   * nothing was fetched.
   */
  private X509CRL[] fetchCRLs(String url)
  {
    X509CRL[] crls = null;
    try {
      if (isHTTP(url)) {
        crls = fetchCRLsHTTP(url);
      } else if (isLDAP(url)) {
        crls = fetchCRLsLDAP(url);
      } else {
        CrlLog.log(AppLog.getResource("EV_CRL_PROTOCOL_UNSUPPORTED") + "--> " + url);
      }
    } catch (Throwable t) {
      CrlLog.logException(t);
    }
    if (crls == null) {
      crls = new X509CRL[0];
    }
    CrlLog.log(MessageFormat.format(AppLog.getResource("EV_CRL_FETCHED_CRLS"), Integer.toString(crls.length), url));
    return crls;
  }


  /**
   * The match is a case-insensitive prefix test, so "https" URLs also take this path; isLDAP
   * likewise accepts "ldaps".
   */
  private boolean isHTTP(String url)
  {
    return url.toLowerCase().startsWith("http");
  }

  private boolean isLDAP(String url)
  {
    return url.toLowerCase().startsWith("ldap");
  }


  /**
   * Expects a single CRL in the response body; any certificate, CRL or I/O failure gives an empty
   * array.
   */
  private X509CRL[] fetchCRLsHTTP(String url)
  {
    CrlLog.log(MessageFormat.format(AppLog.getResource("EV_CRL_FETCHING_HTTP"), url));
    try {
      URL u = new URL(url);
      HttpURLConnection conn = (HttpURLConnection) u.openConnection();
      conn.setDoOutput(true);
      conn.connect();
      InputStream in = conn.getInputStream();
      CertificateFactory cf = CertificateFactory.getInstance("X509");
      CRL crl = cf.generateCRL(in);
      conn.disconnect();
      if (crl instanceof X509CRL) {
        CrlLog.log(MessageFormat.format(AppLog.getResource("EV_CRL_RECEIVED_HTTP"), url));
        return new X509CRL[] { (X509CRL) crl };
      }
    } catch (CertificateException ce) {
    } catch (CRLException ce) {
    } catch (IOException ioe) {
    }
    return new X509CRL[0];
  }


  /**
   * Each search result gives at most one CRL, parsed from the first value of the attribute
   * getAttribute picks. A CRL, certificate or naming exception discards every CRL collected so far
   * and returns an empty array.
   */
  private X509CRL[] fetchCRLsLDAP(String url)
  {
    CrlLog.log(MessageFormat.format(AppLog.getResource("EV_CRL_FETCHING_LDAP"), url));
    try {
      Vector v = new Vector();

      LdapLookup lookup = new LdapLookup();
      NamingEnumeration namingEnum = lookup.search(url, crlAttributeNames, objectClassFilter);
      if (namingEnum == null) {
        return new X509CRL[0];
      }

      while (namingEnum.hasMore()) {
        SearchResult result = (SearchResult) namingEnum.next();
        Attributes attrs = result.getAttributes();
        Attribute attr = getAttribute(attrs);

        if (attr == null) {
          continue;
        }

        byte[] b = (byte[]) attr.get();

        CertificateFactory cf = CertificateFactory.getInstance("X509");
        CRL crl = cf.generateCRL(new ByteArrayInputStream(b));
        if (crl instanceof X509CRL) {
          CrlLog.log(MessageFormat.format(AppLog.getResource("EV_CRL_RECEIVED_LDAP"), url));
          v.addElement(crl);
        }
      }
      return (X509CRL[]) v.toArray(new X509CRL[0]);
    } catch (CertificateException ce) {
    } catch (CRLException ce) {
    } catch (NamingException nex) {
    }
    return new X509CRL[0];
  }


  /**
   * Tries the cached issuer certificate first. If it is absent or fails, the code falls back to
   * the CA certificates found over LDAP, and the first one that verifies is added to the
   * certificate cache.
   */
  private boolean fetchIssuerAndVerifyCRL(String url, X509CRL crl, X500Principal crlIssuer)
  {
    if ((url == null) || (crl == null)) {
      throw new IllegalArgumentException();
    }

    CertificateCache certCache = CertificateCache.getInstance();

    X509Certificate cachedCert = certCache.findCertificate(crlIssuer);
    if (cachedCert != null) {
      if (verifyCRL(url, crl, cachedCert.getPublicKey())) {
        CrlLog.log(MessageFormat.format(AppLog.getResource("EV_CRL_VERIFIED_CRL_WITH_CACHED_KEY"), url));
        return true;
      } else {
        CrlLog.log(MessageFormat.format(AppLog.getResource("EV_CRL_COULD_NOT_VERIFY_CRL_WITH_CACHED_KEY"), url));
      }
    }

    // The issuer certificate can only be fetched from an LDAP URL.

    if (url.startsWith("ldap://") == false) {
      CrlLog.log(MessageFormat.format(AppLog.getResource("EV_CRL_CANNOT_FETCH_ISSUER_CERT"), url));
      return false;
    }

    // Take everything up to and including the first '?'
    int index = url.indexOf("?");
    String certUrl = url.substring(0, index + 1);
    CrlLog.log(MessageFormat.format(AppLog.getResource("EV_CRL_FETCHING_ISSUER"), certUrl));

    // Get all the CA certificates in this URL, and see if any can verify the CRL.

    LdapLookup lookup = new LdapLookup();
    NamingEnumeration namingEnum = lookup.search(certUrl, caCertAttributeNames, objectClassFilter);
    if (namingEnum == null) {
      return false;
    }

    byte[] caCertBytes = null;
    X509Certificate caCert = null;

    try {
      while (namingEnum.hasMore()) {
        SearchResult result = (SearchResult) namingEnum.next();
        Attributes attrs = result.getAttributes();
        Attribute attr = getAttribute(attrs);

        if (attr == null) {
          continue;
        }

        // Every value of the chosen attribute is tried, and a value that isn't a parseable
        // certificate is skipped.
        int count = attr.size();
        for (int n = 0; n < count; n++) {
          caCertBytes = (byte[]) attr.get(n);

          try {
            CertificateFactory cf = CertificateFactory.getInstance("X509");

            // Paranoid check
            if (cf == null) {
              CrlLog.log(AppLog.getResource("EV_CRL_FACTORY_AVAILABLE"));
              return false;
            }
            caCert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(caCertBytes));
          } catch (CertificateException e) {
            continue;
          }

          if (verifyCRL(url, crl, caCert.getPublicKey())) {
            CrlLog.log(MessageFormat.format(AppLog.getResource("EV_CRL_VERIFIED_CRL_WITH_FETCHED_KEY"), url));
            certCache.addCertificate(caCert);
            return true;
          }
        }
      }
    } catch (NamingException nex) {
      CrlLog.log(AppLog.getResource("EV_CRL_FETCH_VERIFY_NAMING_EXCEPTION") + nex);
    }

    CrlLog.log(MessageFormat.format(AppLog.getResource("EV_CRL_COULD_NOT_VERIFY_CRL_WITH_FETCHED_KEY"), url));
    return false;
  }


  // Attribute type and value taken from a distinguished name
  private static class Pair
  {

    /**
     * The attribute type and its value, both unset until set is called; getPair always calls set
     * before a Pair is compared or stored.
     */
    private String first;
    private String second;


    private Pair()
    {
      first = null;
      second = null;
    }

    /**
     * Vector.contains relies on this. The comparison is exact and case-sensitive, so both names
     * must come from the same RFC 2253 rendering to match.
     */
    @Override
    public boolean equals(Object o)
    {
      if (o instanceof Pair) {
        Pair p = (Pair) o;
        if ((p.first.equals(first)) && (p.second.equals(second))) {
          return true;
        }
      }
      return false;
    }


    public void set(String f, String g)
    {
      first = f;
      second = g;
    }
  }
}
