/*
 * Answers certificate-status requests by checking each requested certificate against CRLs fetched
 * from HTTP or LDAP URLs. processStatusRequest decodes the URL list, plus an optional configured
 * default, and reads each entry's serial, issuer name and optional verify keys from the source.
 * For each URL it reads CRLs from CrlCache, or fetches and caches them. Each CRL whose issuer
 * matches an entry has its signature checked, either with keys sent in the request or with the
 * issuer's CA certificate from CaCertCache or LDAP, and the serial is then looked up in it.
 * Results for each entry are merged in a table by addStatus, and the surviving status per entry is
 * written to the sink.
 */
package net.rim.protocol.iplayer.connection.handler.device.crl;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigInteger;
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
import net.rim.ippp.proxy.server.protocol.ip.logging.ProxyLogger;
import net.rim.ippp.core.base.gateway.mds.handler.device.security.crl.CaCertCache;
import net.rim.ippp.core.base.gateway.mds.handler.device.security.crl.CertStatus;
import net.rim.ippp.core.base.gateway.mds.handler.device.security.crl.CrlCache;
import net.rim.ippp.core.base.gateway.mds.handler.device.security.crl.debug.DebugLog;
import net.rim.ippp.ocsp.CertDataSource;
import net.rim.ippp.ocsp.CertStoreSink;
import net.rim.ippp.core.base.gateway.mds.handler.device.security.status.LdapSearcher;
import net.rim.ippp.core.base.gateway.mds.handler.device.security.status.transport.CrlReasonExtension;
import net.rim.ippp.core.base.gateway.mds.handler.device.security.status.transport.ExtensionException;
import net.rim.ippp.transport.HttpFetcher;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.ProxyStatusProvider;

public class CRLProxyStatusProvider extends ProxyStatusProvider {
    /**
     * Filter that matches every entry, used by both the CRL search and the issuer-certificate LDAP
     * search.
     */
    private static final String ALL_OBJECTS_FILTER = "(objectclass=*)";
    private static final String ARL_ATTR = "authorityrevocationlist";
    private static final String ARL_ATTR_BINARY = "authorityrevocationlist;binary";
    private static final String CA_CERT_ATTR = "cacertificate";
    private static final String CA_CERT_ATTR_BINARY = "cacertificate;binary";
    private static final String CRL_ATTR = "certificaterevocationlist";
    private static final String CRL_ATTR_BINARY = "certificaterevocationlist;binary";
    private static final String PROPERTY_DEFAULT_URL = "application.handler.crl.DEFAULT_URL";
    private static final String PROPERTY_USE_DEVICE_RESPONDERS = "application.handler.crl.USE_DEVICE_RESPONDERS";
    /**
     * The same value is passed to the superclass constructor.
     */
    private static final long SERIAL_VERSION_UID = -2255283056435802812L;
    /**
     * Tag numbers for the source records, the entry fields and the sink data; the methods below
     * use the matching literal numbers rather than these names.
     */
    private static final int TAG_ISSUER_DN = 7;
    private static final int TAG_ISSUER_DN_LEGACY = 4;
    private static final int TAG_RESULT = 3;
    private static final int TAG_SERIAL = 2;
    private static final int TAG_UNVERIFIED_FLAG = 6;
    private static final int TAG_URLS = 1;
    private static final int TAG_VERIFY_KEY = 5;
    /**
     * Loaded once in the constructor; decodeURLs reads the device-responder switch and the default
     * URL from it.
     */
    private RimPublicProperties properties;
    /**
     * Status values passed to addStatus and stored in CertStatus. They are ordered so that a
     * larger value wins when results are merged: unknown < good < revoked.
     */
    public static final int STATUS_UNKNOWN = -1;
    public static final int STATUS_GOOD = 0;
    public static final int STATUS_REVOKED = 1;
    /**
     * Attribute names requested in the LDAP CRL search; the ARL names cover authority revocation
     * lists as well as ordinary CRLs.
     */
    private static final String[] CRL_ATTRIBUTES = {CRL_ATTR, CRL_ATTR_BINARY, ARL_ATTR, ARL_ATTR_BINARY};
    private static final String[] CA_CERT_ATTRIBUTES = {CA_CERT_ATTR, CA_CERT_ATTR_BINARY};
    /**
     * Attribute types compared by principalEqualsRFC2253; attributes of any other type are not
     * compared at all.
     */
    private static final String[] RFC2253_PREFIXES = {"CN=", "C=", "L=", "ST=", "O=", "OU=", "DC="};

    public CRLProxyStatusProvider() {
        super(-2255283056435802812L);
        try {
            // If this fails, the failure is logged and properties stays null.
            this.properties = RimPublicProperties.getInstance();
        } catch (Throwable th) {
            DebugLog.log(ProxyLogger.getResource("EV_CRL_CONF_INSTANCE"));
        }
    }

    /**
     * Returns true once the collected statuses are written, even when no CRL matched any entry;
     * only an IOException makes it return false.
     */
    @Override // net.rim.protocol.iplayer.connection.handler.device.ocsp.ProxyStatusProvider
    public boolean processStatusRequest(CertDataSource source, CertStoreSink sink) {
        DebugLog.log(ProxyLogger.getResource("EV_CRL_STARTING_REQUEST"));
        boolean allowUnverifiedCrls = false;
        try {
            // Record 1 (TAG_URLS) holds the device's URL list; decodeURLs may append the
            // configured default URL and drops duplicates.
            String[] urls = decodeURLs(source.getRecord(1));
            byte[] unverifiedFlag = source.getRecord(6);
            // Only a single byte equal to 1 in record 6 (TAG_UNVERIFIED_FLAG) lets statuses come
            // from CRLs whose signature could not be checked.
            if (unverifiedFlag != null && unverifiedFlag.length == 1 && unverifiedFlag[0] == 1) {
                allowUnverifiedCrls = true;
            }
            DebugLog.log(MessageFormat.format(ProxyLogger.getResource("EV_CRL_ALLOW_UNVERIFIED_CRLS"), Boolean.toString(allowUnverifiedCrls)));
            // Maps each entry id (Integer) to the CertStatus chosen so far; addStatus decides
            // which result replaces which.
            Hashtable statusTable = new Hashtable();
            CrlCache cache = CrlCache.getInstance();
            int[] ids = source.getEntryIds();
            int size = ids.length;
            byte[][] serials = new byte[size][];
            byte[][] issuerDNs = new byte[size][];
            byte[][] verifyKeys = new byte[size][];
            byte[][] issuerDNsLegacy = new byte[size][];
            // Per-entry fields are read once into parallel arrays indexed like ids: serial (tag
            // 2), encoded issuer DN (tag 7), verify keys (tag 5) and string issuer DN (tag 4).
            for (int i = 0; i < size; i++) {
                serials[i] = source.getEntryData(ids[i], 2);
                issuerDNs[i] = source.getEntryData(ids[i], 7);
                verifyKeys[i] = source.getEntryData(ids[i], 5);
                issuerDNsLegacy[i] = source.getEntryData(ids[i], 4);
            }
            for (String url : urls) {
                X509CRL[] crls = cache.getCrls(url);
                // A failed fetch returns an empty array, and that array is cached like any other
                // result.
                if (crls == null) {
                    crls = fetchCRLs(url);
                    cache.putCrls(url, crls);
                }
                int crlCount = crls.length;
                for (int i2 = 0; i2 < crlCount; i2++) {
                    X509CRL crl = crls[i2];
                    X500Principal issuer = crl.getIssuerX500Principal();
                    // Every entry is tested against every CRL, so one entry can gather several
                    // results across CRLs and URLs; addStatus keeps the best of them.
                    for (int i3 = 0; i3 < size; i3++) {
                        boolean matched = false;
                        // The encoded issuer DN is compared exactly with the CRL issuer. Only when
                        // it is absent is the string DN compared, attribute by attribute, after
                        // both sides are rendered as RFC 2253 text. An entry with neither form is
                        // never matched.
                        if (issuerDNs[i3] != null) {
                            DebugLog.log(MessageFormat.format(ProxyLogger.getResource("EV_CRL_COMPARING_DNS"), Integer.toString(ids[i3]), url));
                            matched = new X500Principal(issuerDNs[i3]).equals(issuer);
                        } else if (issuerDNsLegacy[i3] != null) {
                            DebugLog.log(MessageFormat.format(ProxyLogger.getResource("EV_CRL_COMPARING_DNS_LEGACY"), Integer.toString(ids[i3]), url));
                            matched = principalEqualsRFC2253(issuer.getName(X500Principal.RFC2253), new X500Principal(new String(issuerDNsLegacy[i3])).getName(X500Principal.RFC2253));
                        }
                        if (matched) {
                            DebugLog.log(MessageFormat.format(ProxyLogger.getResource("EV_CRL_DNS_MATCH"), Integer.toString(ids[i3]), url));
                            // Keys sent with the entry take priority; without them the CA
                            // certificate is looked up in the cache or over LDAP. A failed check
                            // gives unknown, unless unverified CRLs are allowed; then the serial
                            // lookup still goes ahead, but the status keeps verified false.
                            boolean verified = verifyKeys[i3] != null ? verifyCRL(url, crl, verifyKeys[i3]) : fetchIssuerAndVerifyCRL(url, crl, issuer);
                            if (verified || allowUnverifiedCrls) {
                                // The serial bytes are read as a signed big-endian integer. A
                                // matching CRL entry means revoked; no entry means good.
                                X509CRLEntry entry = crl.getRevokedCertificate(new BigInteger(serials[i3]));
                                if (entry != null) {
                                    DebugLog.log(MessageFormat.format(ProxyLogger.getResource("EV_CRL_CERTIFICATE_REVOKED"), Integer.toString(ids[i3]), url));
                                    addStatus(statusTable, ids[i3], 1, url, crl, entry, verified);
                                } else {
                                    DebugLog.log(MessageFormat.format(ProxyLogger.getResource("EV_CRL_CERTIFICATE_GOOD"), Integer.toString(ids[i3]), url));
                                    addStatus(statusTable, ids[i3], 0, url, crl, entry, verified);
                                }
                            } else {
                                DebugLog.log(MessageFormat.format(ProxyLogger.getResource("EV_CRL_CERTIFICATE_UNKNOWN"), Integer.toString(ids[i3]), url));
                                addStatus(statusTable, ids[i3], -1, url, crl, null, verified);
                            }
                        } else {
                            DebugLog.log(MessageFormat.format(ProxyLogger.getResource("EV_CRL_DNS_DO_NOT_MATCH"), Integer.toString(ids[i3]), url));
                            DebugLog.log(MessageFormat.format(ProxyLogger.getResource("EV_CRL_CERTIFICATE_UNKNOWN"), Integer.toString(ids[i3]), url));
                            // A CRL from another issuer still records unknown, so every requested
                            // entry has some status once any CRL has been examined.
                            addStatus(statusTable, ids[i3], -1, url, crl, null, false);
                        }
                    }
                }
            }
            // Entries are written in the Hashtable's enumeration order, not in request order.
            Enumeration keys = statusTable.keys();
            while (keys.hasMoreElements()) {
                Integer id = (Integer) keys.nextElement();
                CertStatus status = (CertStatus) statusTable.get(id);
                byte[] encoded = status.getEncoded();
                // Entries whose status has no encoding are left out of the sink entirely.
                if (encoded != null) {
                    // Statuses 0 and 1 pass through unchanged; unknown (-1) and any other value
                    // reach the sink as 2.
                    int ippsStatus = 2;
                    switch (status.getStatus()) {
                        case 0:
                            ippsStatus = 0;
                            break;
                        case 1:
                            ippsStatus = 1;
                            break;
                    }
                    sink.putEntryStatus(id, ippsStatus);
                    sink.putEntryData(id.intValue(), 3, encoded);
                    // A verified result passes 20 and an unverified one 40; setTimeout is called
                    // once for each written entry.
                    sink.setTimeout(status.isVerified() ? 20 : 40);
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // Compares two RFC 2253 names attribute by attribute, ignoring the order of the RDNs.
    private boolean principalEqualsRFC2253(String dn1, String dn2) {
        // For each prefix, every value in dn1 that starts with it is collected. Each matching
        // value in dn2 must then remove one equal collected value, and anything missing or left
        // over means not equal. Example: "CN=A,O=B" against "O=B,CN=A" collects and removes
        // "CN=A", then "O=B", and gives true. "CN=A,CN=A" against "CN=A" leaves one "CN=A" behind
        // and gives false.
        int length1 = dn1.length();
        int length2 = dn2.length();
        int numRDNCandidates = RFC2253_PREFIXES.length;
        Vector attributeValues = new Vector();
        int i = 0;
        while (i < numRDNCandidates) {
            String candidate = RFC2253_PREFIXES[i];
            int pos = 0;
            while (pos < length1) {
                int pos2 = dn1.indexOf(candidate, pos);
                if (pos2 == -1) {
                    break;
                }
                // The value runs to the next unescaped, unquoted comma, so escaped or quoted
                // commas stay inside the value.
                int end = findAttributeValueEnd(dn1, pos2);
                attributeValues.addElement(dn1.substring(pos2, end));
                pos = end;
            }
            int pos3 = 0;
            while (pos3 < length2) {
                int pos4 = dn2.indexOf(candidate, pos3);
                if (pos4 == -1) {
                    break;
                }
                int end2 = findAttributeValueEnd(dn2, pos4);
                String value = dn2.substring(pos4, end2);
                if (!attributeValues.contains(value)) {
                    return false;
                }
                attributeValues.removeElement(value);
                pos3 = end2;
            }
            // The vector is empty again before the next prefix, so each attribute type is compared
            // on its own.
            if (attributeValues.size() <= 0) {
                i++;
            } else {
                return false;
            }
        }
        return true;
    }

    // Returns the index of the first unescaped, unquoted comma from pos, or the string length.
    private int findAttributeValueEnd(String dn, int pos) {
        boolean lastWasEscape = false;
        boolean lastWasQuote = false;
        int length = dn.length();
        for (int i = pos; i < length; i++) {
            // A backslash makes the following character be skipped, so an escaped quote or comma
            // neither toggles quoting nor ends the value. Example: in CN=a\,b,O=c, starting at 0,
            // the comma at index 5 is skipped and 7 is returned.
            if (!lastWasEscape) {
                char c = dn.charAt(i);
                if (c == '\\') {
                    lastWasEscape = true;
                } else if (c == '\"') {
                    lastWasQuote = !lastWasQuote;
                } else if (c == ',' && !lastWasQuote) {
                    return i;
                }
            } else {
                lastWasEscape = false;
            }
        }
        return length;
    }

    /**
     * Parses a 4-byte key count, then for each key a 4-byte length and that many X.509-encoded
     * bytes. Each key is tried as RSA and then as DSA; a key that decodes as neither stays null in
     * the array. Any read failure, or a bad count or length, returns null.
     */
    private PublicKey[] getPublicKeys(byte[] data) {
        if (data == null) {
            throw new IllegalArgumentException();
        }
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            int numKeys = dis.readInt();
            // Each key needs at least its 4-byte length field, so the count cannot exceed the
            // remaining bytes divided by 4. Example: with 20 bytes left, at most 5 keys are
            // accepted.
            if (numKeys < 0 || numKeys > dis.available() / 4) {
                throw new IOException("Invalid key count: " + numKeys);
            }
            PublicKey[] keys = new PublicKey[numKeys];
            for (int i = 0; i < numKeys; i++) {
                int encodedLength = dis.readInt();
                // The length must fit in the remaining bytes, so readFully cannot run past the
                // end, and a negative length is rejected before the array is allocated.
                if (encodedLength < 0 || encodedLength > dis.available()) {
                    throw new IOException("Invalid key length: " + encodedLength);
                }
                byte[] encoded = new byte[encodedLength];
                dis.readFully(encoded);
                try {
                    X509EncodedKeySpec pubSpec = new X509EncodedKeySpec(encoded);
                    KeyFactory kf = KeyFactory.getInstance("RSA");
                    keys[i] = kf.generatePublic(pubSpec);
                    // Once RSA decoding succeeds, continue skips the DSA attempt.
                    if (keys[i] != null) {
                        continue;
                    }
                } catch (InvalidKeySpecException e) {
                } catch (NoSuchAlgorithmException e2) {
                }
                try {
                    X509EncodedKeySpec pubSpec2 = new X509EncodedKeySpec(encoded);
                    KeyFactory kf2 = KeyFactory.getInstance("DSA");
                    keys[i] = kf2.generatePublic(pubSpec2);
                    if (keys[i] != null) {
                    }
                } catch (InvalidKeySpecException e3) {
                } catch (NoSuchAlgorithmException e4) {
                }
            }
            return keys;
        } catch (IOException e5) {
            return null;
        }
    }

    /**
     * Tries each key from the request in order and stops at the first one that verifies the CRL
     * signature. A malformed key list, where getPublicKeys returns null, counts as not verified.
     */
    private boolean verifyCRL(String url, X509CRL crl, byte[] verifyKeyBytes) {
        if (crl == null || verifyKeyBytes == null) {
            throw new IllegalArgumentException();
        }
        PublicKey[] keys = getPublicKeys(verifyKeyBytes);
        if (keys != null) {
            for (PublicKey key : keys) {
                if (verifyCRL(url, crl, key)) {
                    DebugLog.log(MessageFormat.format(ProxyLogger.getResource("EV_CRL_VERIFIED_CRL_WITH_HANDHELD_KEY"), url));
                    return true;
                }
            }
        }
        DebugLog.log(MessageFormat.format(ProxyLogger.getResource("EV_CRL_COULD_NOT_VERIFY_CRL_WITH_HANDHELD_KEY"), url));
        return false;
    }

    /**
     * Each of the caught verify exceptions means not verified; only a normal return from verify
     * counts as success.
     */
    private boolean verifyCRL(String url, X509CRL crl, PublicKey key) {
        try {
            crl.verify(key);
            return true;
        } catch (InvalidKeyException e) {
            return false;
        } catch (NoSuchProviderException e2) {
            return false;
        } catch (SignatureException e3) {
            return false;
        } catch (CRLException e4) {
            return false;
        } catch (NoSuchAlgorithmException e5) {
            return false;
        }
    }

    /**
     * Builds a CertStatus from the CRL times in milliseconds; a CRL without nextUpdate gives 0.
     * Revocation time and reason are filled only for status 1, which needs a non-null entry;
     * otherwise both stay 0.
     */
    private CertStatus getCertStatus(int status, X509CRL crl, X509CRLEntry entry, boolean verified) throws IOException {
        long thisUpdate = crl.getThisUpdate().getTime();
        long nextUpdate = crl.getNextUpdate() != null ? crl.getNextUpdate().getTime() : 0;
        long revocationTime = 0;
        int revocationReason = 0;
        if (status == 1) {
            revocationTime = entry.getRevocationDate().getTime();
            if (entry.hasExtensions()) {
                // The extension value is handed to CrlReasonExtension; if parsing fails, the
                // reason stays 0.
                byte[] extension = entry.getExtensionValue("2.5.29.21");
                if (extension != null && extension.length > 0) {
                    try {
                        CrlReasonExtension crlReason = new CrlReasonExtension(extension);
                        revocationReason = crlReason.getReasonCode();
                    } catch (ExtensionException e) {
                    }
                }
            }
        }
        return new CertStatus(status, thisUpdate, nextUpdate, revocationTime, revocationReason, verified);
    }

    /**
     * Merges a new result into statusTable. Revoked (1) beats good (0), which beats unknown (-1),
     * and on equal status the CRL with the later thisUpdate wins. Example: a good result from a
     * CRL issued at time 100 is replaced by a good one from a CRL issued at 200. A new unknown
     * never replaces a good result.
     */
    private void addStatus(Hashtable statusTable, int certId, int status, String url, X509CRL crl, X509CRLEntry entry, boolean verified) {
        Integer id = new Integer(certId);
        try {
            CertStatus existingStatus = (CertStatus) statusTable.get(id);
            if (existingStatus == null) {
                statusTable.put(id, getCertStatus(status, crl, entry, verified));
                DebugLog.log(MessageFormat.format(ProxyLogger.getResource("EV_CRL_USING_STATUS"), Integer.toString(certId), url));
                return;
            }
            int existingStatusValue = existingStatus.getStatus();
            long existingThisUpdate = existingStatus.getThisUpdateMillis();
            if (status < existingStatusValue) {
                DebugLog.log(MessageFormat.format(ProxyLogger.getResource("EV_CRL_NOT_USING_STATUS"), Integer.toString(certId), url));
            } else if (status > existingStatusValue) {
                statusTable.put(id, getCertStatus(status, crl, entry, verified));
                DebugLog.log(MessageFormat.format(ProxyLogger.getResource("EV_CRL_USING_STATUS"), Integer.toString(certId), url));
            } else {
                long newThisUpdate = crl.getThisUpdate().getTime();
                if (newThisUpdate > existingThisUpdate) {
                    statusTable.put(id, getCertStatus(status, crl, entry, verified));
                    DebugLog.log(MessageFormat.format(ProxyLogger.getResource("EV_CRL_USING_STATUS"), Integer.toString(certId), url));
                } else {
                    DebugLog.log(MessageFormat.format(ProxyLogger.getResource("EV_CRL_NOT_USING_STATUS"), Integer.toString(certId), url));
                }
            }
        } catch (IOException e) {
            // If building or reading a status fails, a fresh status is stored anyway and
            // overwrites the existing one; if that fails too, the table is left unchanged.
            try {
                statusTable.put(id, getCertStatus(status, crl, entry, verified));
            } catch (IOException e2) {
            }
        }
    }

    /**
     * Record layout: a 4-byte count followed by that many strings in writeUTF form. When
     * USE_DEVICE_RESPONDERS (default true) is off, the record is not read and only the default URL
     * can be used.
     */
    private String[] decodeURLs(byte[] urlBytes) throws IOException {
        String[] urls;
        int numUrls = 0;
        if (this.properties.getBooleanProperty(PROPERTY_USE_DEVICE_RESPONDERS, true)) {
            ByteArrayInputStream in = new ByteArrayInputStream(urlBytes);
            DataInputStream dataIn = new DataInputStream(in);
            numUrls = dataIn.readInt();
            // Each readUTF string takes at least 2 bytes for its length, so a count above half the
            // remaining bytes is rejected before the array is allocated.
            if (numUrls < 0 || numUrls > dataIn.available() / 2) {
                throw new IOException("Invalid URL count: " + numUrls);
            }
            urls = new String[numUrls];
            for (int i = 0; i < numUrls; i++) {
                // Spaces are encoded as %20 before the URL is used.
                urls[i] = handleSpaces(dataIn.readUTF());
                DebugLog.log("URL[" + i + "]: " + urls[i]);
            }
        } else {
            urls = new String[0];
        }
        String defaultUrl = this.properties.getProperty(PROPERTY_DEFAULT_URL);
        if (defaultUrl != null && defaultUrl.length() > 0) {
            DebugLog.log("Default URL: " + defaultUrl);
            String[] oldUrls = urls;
            // The default URL is always appended last. numUrls is 0 when device URLs are off,
            // which gives a one-element array; two device URLs plus a default give three.
            urls = new String[numUrls + 1];
            System.arraycopy(oldUrls, 0, urls, 0, numUrls);
            urls[numUrls] = defaultUrl;
        }
        // Removing duplicates may change the order of the list.
        String[] urls2 = removeDuplicates(urls);
        DebugLog.log(MessageFormat.format(ProxyLogger.getResource("EV_CRL_TRIMMED_LIST"), Integer.toString(urls2.length)));
        return urls2;
    }

    /**
     * Returns the input array itself when it has at most one element or no duplicates. Otherwise
     * it returns the distinct URLs in Hashtable enumeration order rather than input order; for
     * example, {a, b, a} yields a new two-element array.
     */
    private String[] removeDuplicates(String[] urls) {
        if (urls == null || urls.length <= 1) {
            return urls;
        }
        Hashtable ht = new Hashtable();
        int length = urls.length;
        for (int i = 0; i < length; i++) {
            ht.put(urls[i], urls[i]);
        }
        int cleanedCount = ht.size();
        if (cleanedCount == length) {
            return urls;
        }
        String[] cleaned = new String[cleanedCount];
        int index = 0;
        Enumeration values = ht.elements();
        while (values.hasMoreElements()) {
            cleaned[index] = (String) values.nextElement();
            index++;
        }
        return cleaned;
    }

    /**
     * Returns the first attribute present in a fixed order: CRL, CRL binary, ARL, ARL binary, then
     * CA certificate and its binary form. Returns null when none of them is present.
     */
    private Attribute getAttribute(Attributes attrs) {
        Attribute attr = attrs.get(CRL_ATTR);
        if (attr != null) {
            return attr;
        }
        Attribute attr2 = attrs.get(CRL_ATTR_BINARY);
        if (attr2 != null) {
            return attr2;
        }
        Attribute attr3 = attrs.get(ARL_ATTR);
        if (attr3 != null) {
            return attr3;
        }
        Attribute attr4 = attrs.get(ARL_ATTR_BINARY);
        if (attr4 != null) {
            return attr4;
        }
        Attribute attr5 = attrs.get(CA_CERT_ATTR);
        if (attr5 != null) {
            return attr5;
        }
        Attribute attr6 = attrs.get(CA_CERT_ATTR_BINARY);
        if (attr6 != null) {
            return attr6;
        }
        return null;
    }

    private static String handleSpaces(String url) {
        if (url == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        while (true) {
            int index = url.indexOf(' ');
            if (index == -1) {
                break;
            }
            sb.append(url.substring(0, index));
            sb.append("%20");
            url = url.substring(index + 1);
        }
        sb.append(url);
        return sb.toString();
    }

    /**
     * Chooses the transport by scheme prefix. An unsupported scheme, or any Throwable during the
     * fetch, yields an empty array, so one bad URL never stops the request.
     */
    private X509CRL[] fetchCRLs(String url) {
        X509CRL[] crls;
        try {
            if (isHTTP(url)) {
                crls = fetchCRLsHTTP(url);
            } else if (isLDAP(url)) {
                crls = fetchCRLsLDAP(url);
            } else {
                DebugLog.log(ProxyLogger.getResource("EV_CRL_PROTOCOL_UNSUPPORTED") + "--> " + url);
                crls = new X509CRL[0];
            }
        } catch (Throwable throwable) {
            DebugLog.logThrowable(throwable);
            crls = new X509CRL[0];
        }
        DebugLog.log(MessageFormat.format(ProxyLogger.getResource("EV_CRL_FETCHED_CRLS"), Integer.toString(crls.length), url));
        return crls;
    }

    /**
     * The prefix check ignores case and also accepts https.
     */
    private boolean isHTTP(String url) {
        return url.toLowerCase().startsWith("http");
    }

    /**
     * The prefix check ignores case and also accepts ldaps.
     */
    private boolean isLDAP(String url) {
        return url.toLowerCase().startsWith("ldap");
    }

    /**
     * Parses one CRL from the HTTP body. A null body or a CRL that is not X.509 gives an empty
     * array, while parse errors propagate to fetchCRLs.
     */
    private X509CRL[] fetchCRLsHTTP(String url) throws CertificateException, CRLException, IOException {
        DebugLog.log(MessageFormat.format(ProxyLogger.getResource("EV_CRL_FETCHING_HTTP"), url));
        byte[] bytes = HttpFetcher.fetch(url);
        if (bytes == null) {
            return new X509CRL[0];
        }
        CertificateFactory cf = CertificateFactory.getInstance("X509");
        CRL crl = cf.generateCRL(new ByteArrayInputStream(bytes));
        if (crl instanceof X509CRL) {
            DebugLog.log(MessageFormat.format(ProxyLogger.getResource("EV_CRL_RECEIVED_HTTP"), url));
            return new X509CRL[]{(X509CRL) crl};
        }
        return new X509CRL[0];
    }

    /**
     * Collects at most one CRL per search result. A parse error propagates and discards any CRLs
     * already collected in this call.
     */
    private X509CRL[] fetchCRLsLDAP(String url) throws CertificateException, CRLException, NamingException {
        DebugLog.log(MessageFormat.format(ProxyLogger.getResource("EV_CRL_FETCHING_LDAP"), url));
        Vector vector = new Vector();
        LdapSearcher searcher = new LdapSearcher();
        NamingEnumeration namingEnumeration = searcher.search(url, CRL_ATTRIBUTES, ALL_OBJECTS_FILTER);
        if (namingEnumeration == null) {
            return new X509CRL[0];
        }
        while (namingEnumeration.hasMore()) {
            SearchResult result = (SearchResult) namingEnumeration.next();
            Attribute attr = getAttribute(result.getAttributes());
            if (attr != null) {
                // attr.get() returns only the first value of the attribute.
                byte[] bytes = (byte[]) attr.get();
                CertificateFactory cf = CertificateFactory.getInstance("X509");
                CRL crl = cf.generateCRL(new ByteArrayInputStream(bytes));
                if (crl instanceof X509CRL) {
                    DebugLog.log(MessageFormat.format(ProxyLogger.getResource("EV_CRL_RECEIVED_LDAP"), url));
                    vector.addElement(crl);
                }
            }
        }
        return (X509CRL[]) vector.toArray(new X509CRL[0]);
    }

    private boolean fetchIssuerAndVerifyCRL(String url, X509CRL crl, X500Principal issuer) {
        if (url == null || crl == null) {
            throw new IllegalArgumentException();
        }
        CaCertCache cache = CaCertCache.getInstance();
        X509Certificate caCert = cache.getCertificate(issuer);
        if (caCert != null) {
            if (verifyCRL(url, crl, caCert.getPublicKey())) {
                DebugLog.log(MessageFormat.format(ProxyLogger.getResource("EV_CRL_VERIFIED_CRL_WITH_CACHED_KEY"), url));
                return true;
            }
            DebugLog.log(MessageFormat.format(ProxyLogger.getResource("EV_CRL_COULD_NOT_VERIFY_CRL_WITH_CACHED_KEY"), url));
        }
        // This check is case-sensitive, unlike isLDAP, so an uppercase LDAP URL is not searched
        // here.
        if (!url.startsWith("ldap://")) {
            DebugLog.log(MessageFormat.format(ProxyLogger.getResource("EV_CRL_CANNOT_FETCH_ISSUER_CERT"), url));
            return false;
        }
        String issuerURL = url.substring(0, url.indexOf("?") + 1);
        DebugLog.log(MessageFormat.format(ProxyLogger.getResource("EV_CRL_FETCHING_ISSUER"), issuerURL));
        LdapSearcher searcher = new LdapSearcher();
        NamingEnumeration namingEnumeration = searcher.search(issuerURL, CA_CERT_ATTRIBUTES, ALL_OBJECTS_FILTER);
        if (namingEnumeration == null) {
            return false;
        }
        try {
            while (namingEnumeration.hasMore()) {
                SearchResult result = (SearchResult) namingEnumeration.next();
                Attribute attr = getAttribute(result.getAttributes());
                if (attr != null) {
                    int numCerts = attr.size();
                    // Every value of the attribute is tried, since one entry may hold several CA
                    // certificates; values that fail to parse are skipped.
                    for (int i = 0; i < numCerts; i++) {
                        byte[] bytes = (byte[]) attr.get(i);
                        try {
                            CertificateFactory cf = CertificateFactory.getInstance("X509");
                            if (cf == null) {
                                DebugLog.log(ProxyLogger.getResource("EV_CRL_FACTORY_AVAILABLE"));
                                return false;
                            }
                            X509Certificate caCert2 = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(bytes));
                            if (verifyCRL(url, crl, caCert2.getPublicKey())) {
                                DebugLog.log(MessageFormat.format(ProxyLogger.getResource("EV_CRL_VERIFIED_CRL_WITH_FETCHED_KEY"), url));
                                cache.addCertificate(caCert2);
                                return true;
                            }
                        } catch (CertificateException e) {
                        }
                    }
                }
            }
        } catch (NamingException e2) {
            // A naming failure ends the search, and the CRL counts as not verified.
            DebugLog.log(ProxyLogger.getResource("EV_CRL_FETCH_VERIFY_NAMING_EXCEPTION") + e2);
        }
        DebugLog.log(MessageFormat.format(ProxyLogger.getResource("EV_CRL_COULD_NOT_VERIFY_CRL_WITH_FETCHED_KEY"), url));
        return false;
    }
}
