package net.rim.protocol.iplayer.connection.handler.device.pgp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.handler.device.ldap.logging.LdapLogger;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.LdapLookup;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.ProxyStatusProvider;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.StatusListener2;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.StatusSource;
import net.rim.protocol.iplayer.connection.handler.device.pgp.logging.PgpLog;
import net.rim.shared.service.admin.AdminConfigEntry;
import net.rim.shared.service.admin.ProtocolType;

/**
 * Answers PGP key status requests by searching each LDAP URL for each requested cert id. Per key,
 * the strongest status wins: REVOKED over GOOD over UNKNOWN, then the newer creation time.
 */
public class PGPProxyStatusProvider extends ProxyStatusProvider {

  private static final long serialVersionUID = -5040597249237244723L;
  private static final int TYPE_URLS = 1;
  private static final int TYPE_CERT_ID = 2;
  private static final int TYPE_KEY = 3;
  private static final int TYPE_CERTIFICATE = 4;
  private static final int TYPE_CERT_CHANGED = 5;

  public static final int UNKNOWN = -1;
  public static final int GOOD = 0;
  public static final int REVOKED = 1;

  private static final String ATTR_PGP_KEY = "pgpkey";
  private static final String ATTR_USER_ID = "pgpuserid";
  private static final String ATTR_CERT_ID = "pgpcertid";
  private static final String ATTR_KEY_TYPE = "pgpkeytype";
  private static final String ATTR_KEY_SIZE = "pgpkeysize";
  private static final String ATTR_REVOKED = "pgprevoked";
  private static final String ATTR_DISABLED = "pgpdisabled";
  private static final String ATTR_KEY_CREATE_TIME = "pgpkeycreatetime";
  private static final String ATTR_EXPIRE_TIME = "pgpexpiretime";
  private static final String ATTR_KEY_ID = "pgpkeyid";

  private static final String[] ATTRS_REVOKED_AND_CREATE = { ATTR_REVOKED, ATTR_KEY_CREATE_TIME };
  private static final String[] ATTRS_WITH_KEY = { ATTR_REVOKED, ATTR_KEY_CREATE_TIME, ATTR_PGP_KEY };

  private RimPublicProperties prop;

  public PGPProxyStatusProvider() {
    super(serialVersionUID);
    try {
      prop = RimPublicProperties.getInstance();
    } catch (Throwable e) {
      PgpLog.log(LogHelper.getResource("EV_PGP_CONF_INSTANCE"));
    }
  }

  @Override
  public boolean processStatusRequest(StatusSource source, StatusListener2 listener) {
    System.out.println(LogHelper.getResource("EV_PGP_START_REQUEST"));
    PgpLog.log(LogHelper.getResource("EV_PGP_START_REQUEST"));
    boolean debug = Boolean.valueOf(prop.getProperty("application.handler.pgp.logging")).booleanValue();
    int i;
    int size;

    // decode urls from global data
    String[] urls = null;
    try {
      // An unreadable URL block fails the whole request before any lookup is made.
      urls = decodeURLs(source.getGlobalData(TYPE_URLS));
    } catch (IOException e) {
      return false;
    }

    /*
     * Hold on to the times for available certs. If we receive a more recent cert, it will be
     * overwritten.
     */
    Hashtable certStatus = new Hashtable();
    Hashtable certificates = new Hashtable();

    int[] keys = source.getStatusKeys();
    size = keys.length;
    byte[][] certIds = new byte[size][];
    byte[][] certs = new byte[size][];

    for (i = 0; i < size; ++i) {
      certIds[i] = source.getDataItem(keys[i], TYPE_CERT_ID);
      certs[i] = source.getDataItem(keys[i], TYPE_CERTIFICATE);

      // Each key is seeded with a record built only from its id, so a key that no server returns
      // still gets a status below.
      addStatus(certStatus, keys[i], new PgpKeyRecord(certIds[i]));
    }

    /*
     * for each pgp url: for each requested cert status: do an ldap look up and have matched keys, check if these
     * matched key is the most recent one to their requested key
     */
    for (int j = 0, length = urls.length; j < length; j++) {
      for (int k = 0; k < size; k++) {
        LdapLookup lookup = new LdapLookup();
        String[] attrs;
        // The key attribute is fetched only when the device sent a certificate value, because only
        // then can hasCertificateChanged compare anything.
        if (certs[k] != null) {
          attrs = ATTRS_WITH_KEY;
        } else {
          attrs = ATTRS_REVOKED_AND_CREATE;
        }
        // Example: cert id bytes {0x1F, 0xA0} give the filter "(pgpcertid=1fa0)".
        String filter = "(" + ATTR_CERT_ID + '=' + convertToString(certIds[k]) + ')';
        NamingEnumeration e = lookup.ldapSearch(PgpLog.getName(), urls[j], attrs, filter);
        // A NamingException ends only this URL/key pair, and the loops go on with the next one. N
        // URLs and M keys mean N*M searches.
        try {
          if (e != null) {
            while (e.hasMore()) {
              SearchResult sr = (SearchResult) e.next();
              PgpKeyRecord record = getPGPStatus(certIds[k], sr);

              addStatus(certStatus, keys[k], record);
              if (hasCertificateChanged(certs[k], record)) {
                addCertificate(certificates, keys[k], record);
              }
            }// while
          }
        }
        catch (NamingException e2) {
          System.out.println("NamingException: " + e2);
        }
      }// for k

    }// for j

    /*
     * Take status information set them at their corresponding index for it
     */
    Enumeration e = certStatus.keys();
    Integer key;
    byte[] cert;
    while (e.hasMoreElements()) {
      try {
        key = (Integer) e.nextElement();
        cert = (byte[]) certStatus.get(key);
        if (cert != null) {
          ByteArrayInputStream bais = new ByteArrayInputStream(cert);
          DataInputStream dis = new DataInputStream(bais);
          int status;
          // Each value in certStatus is the 12-byte record from getCertStatus, so the leading int
          // is the status. GOOD maps to 0, REVOKED to 1, and anything else to 2.
          switch (dis.readInt()) {
            case GOOD:
              status = 0;
              break;
            case REVOKED:
              status = 1;
              break;
            default:
              status = 2;
              break;
          }

          listener.onStatus(key.intValue(), status);
          // Item used to store last known status
          listener.onDataItem(key.intValue(), TYPE_KEY, cert);
          listener.setPriority(30);
          /*
           * add this cert to status if it has changed
           */
          byte[] prevCert = (byte[]) certificates.get(key);
          // Holds key data found over LDAP whose SHA-1 differed from the value the device sent.
          if (prevCert != null) {
            listener.onDataItem(key.intValue(), TYPE_CERT_CHANGED, prevCert);
          }
        }
      } catch (IOException e2) {
      }
    }
    return true;
  }

  /*
   * update status for the current record IFF it is different than just default status
   */
  private void addStatus(Hashtable certStatus, int key, PgpKeyRecord curRcrd) {
    Integer iKey = new Integer(key);

    try {
      byte[] oldStatus = (byte[]) certStatus.get(iKey);

      // The first record for a key is always stored, whatever its status.
      if (oldStatus == null) {
        certStatus.put(iKey, getCertStatus(curRcrd));
        return;
      }

      ByteArrayInputStream bais = new ByteArrayInputStream(oldStatus);
      DataInputStream dis = new DataInputStream(bais);

      // Layout must match getCertStatus: a 4-byte status followed by an 8-byte creation time.
      int oldStat = dis.readInt();
      long oldTime = dis.readLong();

      int newStat = curRcrd.getStatus();

      // A higher status number ranks higher, so a REVOKED record is never replaced by a GOOD one,
      // however new.
      if (newStat < oldStat) {
        return; // don't change old status since ranking is higher
      }
      if (newStat > oldStat) {
        // override status since ranking is not higher
        certStatus.put(iKey, getCertStatus(curRcrd));
        return;
      }

      // ranking is same so we need to check time stamp
      long curTime = curRcrd.getCreationTime();

      if (curTime < oldTime) {
        return; // don't change old status since newer time exists
      }
      if (curTime > oldTime) {
        // override status since there is a newer time available
        certStatus.put(iKey, getCertStatus(curRcrd));
        return;
      }

      // they have same status and time stamp, so the info is not updated

    } catch (IOException e) {
      // If the stored record cannot be read, it is replaced outright. A failure to write the new
      // one leaves the key without an entry.
      try {
        certStatus.put(iKey, getCertStatus(curRcrd));
      } catch (IOException e1) {
      }
      return;
    }

  }

  private String[] decodeURLs(byte[] data) throws IOException {
    ByteArrayInputStream bais = new ByteArrayInputStream(data);
    DataInputStream dis = new DataInputStream(bais);
    // Expected layout: a 4-byte count, then each URL as a DataOutput UTF string (2-byte length
    // plus bytes).
    int num = dis.readInt();
    // each encoded URL takes at least its two-byte length prefix
    if (num < 0 || num > dis.available() / 2) {
      throw new IOException("Invalid URL count: " + num);
    }
    String urls[] = new String[num];

    for (int i = 0; i < num; i++) {
      // Spaces become %20. For example, "a b" becomes "a%20b".
      urls[i] = handleSpaces(dis.readUTF());
      PgpLog.log("URL[" + i + "]: " + urls[i]);
    }

    /*
     * Get the original url query and use it anywhere else
     */
    String query = null;
    // The query of the first URL, including its '?', is reused on every default server URL.
    if (num > 0) {
      int index = urls[0].indexOf("?");
      if (index > -1) {
        // found query so get it and use it
        query = urls[0].substring(index);
      }
    }

    /*
     * get all the default key servers defined in the MDS configuration and try to look up their
     * certificate
     */
    String[] defaultServers = getDefaultServers(query);
    String[] newUrls;
    // Default servers are appended after the device's URLs, so those are searched first.
    if (defaultServers != null && defaultServers.length > 0) {
      newUrls = new String[num + defaultServers.length];
      System.arraycopy(urls, 0, newUrls, 0, num);
      System.arraycopy(defaultServers, 0, newUrls, num, defaultServers.length);
    } else {
      newUrls = urls;
    }

    return newUrls;
  }

  private static String[] getDefaultServers(String query) {
    String[] urls = null;
    List configs = RimPublicProperties.getInstance().getMDSConfiguration().getConfig(ProtocolType.LDAP);

    // No LDAP configuration gives null, and decodeURLs then returns the device URLs alone.
    if (configs != null) {
      LdapLogger.log(LogHelper.getResource("EV_NUMBER_OF_DEFAULT_SERVERS") + ": '" + configs.size() + '\'');
      urls = new String[configs.size()];
      ListIterator configLi = configs.listIterator();
      int index = 0;
      while (configLi.hasNext()) {
        AdminConfigEntry config = (AdminConfigEntry) configLi.next();
        StringBuilder sb = new StringBuilder();
        boolean useTLS = config.getMDSPropertyConverter().getBooleanProperty("application.handler.ldap.DEFAULT_USE_SSL_TLS", false);
        if (useTLS) {
          sb.append("ldaps://");
        } else {
          sb.append("ldap://");
        }
        String serverName = config.getPropertyValue("application.handler.ldap.DEFAULT_SERVER");
        if (serverName != null && serverName.length() > 0) {
          String port = config.getPropertyValue("application.handler.ldap.DEFAULT_PORT");
          if (port != null && port.length() > 0) {
            sb.append(serverName + ":" + port);
          } else {
            sb.append(serverName);
          }
        }
        String queryname = config.getPropertyValue("application.handler.ldap.DEFAULT_QUERY");
        if (queryname != null && queryname.length() > 0) {
          sb.append("/" + encodeBlanks(queryname));
        } else {
          sb.append("/");
        }
        if (query != null) {
          sb.append(query);
        } else {
          sb.append("?");
        }
        PgpLog.log("Default URL: " + sb.toString());
        urls[index++] = sb.toString();
      }
    }

    return urls;
  }

  /**
   * Produces 12 bytes, a big-endian int status then a long time. The readers in addStatus and
   * processStatusRequest depend on this order.
   */
  private byte[] getCertStatus(PgpKeyRecord certRecord) throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream daos = new DataOutputStream(baos);
    daos.writeInt(certRecord.getStatus());
    daos.writeLong(certRecord.getCreationTime());

    daos.close();
    baos.close();
    return baos.toByteArray();
  }

  private PgpKeyRecord getPGPStatus(byte[] id, SearchResult result) {
    PgpKeyRecord ret = null;
    try {
      Attributes attrs = result.getAttributes();
      Attribute revoked = attrs.get(ATTR_REVOKED);
      Attribute time = attrs.get(ATTR_KEY_CREATE_TIME);
      Attribute key = attrs.get(ATTR_PGP_KEY);
      if (revoked == null || time == null) {
        return new PgpKeyRecord(id);
      }

      String isRevoked = (String) revoked.get();
      String createTime = (String) time.get();
      byte[] data = null;
      // The key attribute is optional. If it is missing or its armor does not decode, the record
      // has no trust data, and no change is reported for it.
      if (key != null) {
        String encodedKey = (String) key.get();
        byte[] b = encodedKey.getBytes();

        try {
          data = PgpArmor.decode(b);
        } catch (IOException ioe) {
          data = null;
        }
      }
      ret = new PgpKeyRecord(id, isRevoked, createTime, data);
    } catch (NamingException e2) {
      System.out.println("NamingException: " + e2);
      ret = new PgpKeyRecord(id);
    }
    return ret;
  }

  private static String handleSpaces(String url) {
    if (url == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    String replacement = "%20";
    int index;
    while ((index = url.indexOf(' ')) != -1) {
      sb.append(url.substring(0, index));
      sb.append(replacement);
      url = url.substring(index + 1);
    }
    sb.append(url);
    return sb.toString();
  }

  /*
   * check to see if there is any new certificate that we are not aware of so we need to add it to
   * status
   */
  private boolean hasCertificateChanged(byte[] orgCert, PgpKeyRecord rcrd) {
    byte[] newCert = rcrd.getTrustData();

    // With nothing to compare, the key is treated as unchanged.
    if (orgCert == null || newCert == null) {
      return false;
    }

    try {

      /*
       * compare the sha1 value of the new certificate with the one we have
       */
      MessageDigest digest = MessageDigest.getInstance("SHA");
      digest.update(newCert);
      // orgCert is compared with the SHA-1 digest of the new key data, so the device value must be
      // that digest, not the key itself.
      return !Arrays.equals(orgCert, digest.digest());

    } catch (NoSuchAlgorithmException e) {
      // Without SHA-1 available, no change is ever reported.
      return false;
    }
  }

  private void addCertificate(Hashtable certificates, int key, PgpKeyRecord rcrd) {
    byte[] cert = rcrd.getTrustData();
    if (cert != null) {
      // Only one changed certificate is kept per key; a later match overwrites it.
      certificates.put(new Integer(key), cert);
    }
  }

  private String convertToString(byte[] data) {
    StringBuilder sb = new StringBuilder();

    int numBytes = data.length;

    for (int i = 0; i < numBytes; ++i) {
      // data[i] >>> 4 sign-extends negative bytes, and intToHexDigit masks to the low nibble.
      // Example: 0xAB (-85) becomes 0x0FFFFFFA, giving 'a', then 'b'.
      sb.append(intToHexDigit(data[i] >>> 4));
      sb.append(intToHexDigit(data[i]));
    }

    return sb.toString();
  }

  /**
   * convert integer (in range 0..15) to a hex digit (0..f).
   */
  private static char intToHexDigit(int digit) {
    // The mask makes any int usable, keeping only bits 0..3.
    digit &= 0xf;
    if (digit < 10) {
      return (char) ('0' + digit);
    } else {
      return (char) ('a' + digit - 10);
    }
  }

  private static String encodeBlanks(String str) {
    int len = str.length();
    // Early exit if string is empty or has no blanks
    if (len == 0 || str.indexOf(' ') == -1) {
      return str;
    }

    // Guess string length
    StringBuilder sb = new StringBuilder(len * 2);

    // Copy chars up to first blank
    int index = str.indexOf(' ');
    sb.append(str, 0, index);

    // Copy remaining chars encoding blanks
    for (int i = index; i < len; ++i) {
      // Example: "o=My Org" becomes "o=My%20Org".
      char c = str.charAt(i);
      if (c == ' ') {
        sb.append('%');
        sb.append('2');
        sb.append('0');
      } else {
        sb.append(c);
      }
    }

    return sb.toString();
  }
}
